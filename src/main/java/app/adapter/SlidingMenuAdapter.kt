/*
 * Fills a RecyclerView of menu slots from SlidingMenuModel items. An entry with an empty
 * preferenceKey is drawn as a blank slot with a thin white border. Any other entry shows its label
 * and image inside a thicker border. The image tint follows the saved theme color. A tap reports
 * the entry's defaultName through SlidingMenuCallback, but only when that name is non-empty.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.graphics.Color
import android.graphics.PorterDuff
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.SummaryFloatingDialogBinding
import app.detail.AppUtils
import com.evdedor.Models.SlidingMenuModel
import com.evdedor.timetracker.R

class SlidingMenuAdapter(val context: Context,private val items:ArrayList<SlidingMenuModel>,val itemClick: SlidingMenuCallback): RecyclerView.Adapter<SlidingMenuAdapter.ViewHolder>() {

    /**
     * Walks the ContextWrapper chain until it reaches an Activity; it returns null if the chain
     * ends without one.
     */
    private fun Context.findActivity(): Activity? = when (this) {
        is Activity -> this
        is ContextWrapper -> baseContext.findActivity()
        else -> null
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: ViewHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ViewHolder {
        val binding = SummaryFloatingDialogBinding.inflate(LayoutInflater.from(parent.context), parent, false)
        return ViewHolder(binding)
    }

    inner class ViewHolder(private val binding: SummaryFloatingDialogBinding): RecyclerView.ViewHolder(binding.root){

        private val prefs: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        private val utils = AppUtils(context as Activity)

        fun bind(){

            val details = items[absoluteAdapterPosition]
            // mutate gives this row its own drawable state, so changing the stroke doesn't alter
            // other views that share the same background.
            val gradientDrawable = binding.mainLayout.background.mutate() as GradientDrawable
            if (details.preferenceKey == "") {
                gradientDrawable.setStroke(1, Color.WHITE)
                binding.bottomText.text = ""
                binding.image.setImageResource(0)
            } else {
                gradientDrawable.setStroke(4, ContextCompat.getColor(context,R.color.default_background_color))
                binding.bottomText.text = details.preferenceKey
                binding.image.setImageResource(details.image)
            }
            binding.mainLayout.background = gradientDrawable
            // This red tint survives only when the theme is black and no Activity is found; every
            // other path overwrites it below.
            binding.image.setColorFilter(ContextCompat.getColor(context,R.color.red))
            if (prefs.getString("themeSelectedColor", "")==AppUtils.themeBlack) {
                (itemView.context.findActivity())?.let {
                    binding.image.setColorFilter(utils.getThemeColor(it), PorterDuff.Mode.SRC_ATOP)
                }
            }
            else {
                // The "#007aff" default applies when no theme color has been saved.
                binding.image.setColorFilter(Color.parseColor(prefs.getString("themeSelectedColor", "#007aff")), PorterDuff.Mode.SRC_ATOP)
            }

            itemView.setOnClickListener {
                // Blank slots have an empty defaultName, so tapping them does nothing.
                if (details.defaultName != ""){
                    itemClick.onItemSelected(details.defaultName)
                }
            }
        }
    }


    interface SlidingMenuCallback{
        fun onItemSelected(name:String)
    }
}
