/*
 * Displays SlidingMenuModel entries as rows with a text label and a check image, built from view
 * binding. A nonzero model.image marks a row whose check is shown tinted with the theme colour. A
 * zero image takes the visibility passed to the constructor instead. Tapping a row passes its
 * preferenceKey and defaultName to ItemClickListener.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.content.SharedPreferences
import android.graphics.Color
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.recyclerview.widget.RecyclerView
import app.databinding.TemplateFontSelectionBinding
import app.detail.AppUtils
import com.evdedor.Models.SlidingMenuModel
import com.evdedor.timetracker.R

class SlidingMenuAdapter3(val context: Context, private val models: ArrayList<SlidingMenuModel>,
                          val preferences: SharedPreferences, val imageVisibility : Int,
                          val itemClickListener: ItemClickListener) :
    RecyclerView.Adapter<SlidingMenuAdapter3.MenuViewHolder>() {

    override fun getItemCount(): Int {
        return models.size
    }

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {

        val binding = TemplateFontSelectionBinding.inflate(LayoutInflater.from(parent.context), parent, false)


        return MenuViewHolder(binding)
    }

    inner class MenuViewHolder(private val binding: TemplateFontSelectionBinding) : RecyclerView.ViewHolder(binding.root) {

        /**
         * The adapter's context must be an Activity; the cast throws ClassCastException otherwise,
         * and this runs for each holder created.
         */
        private var themeUtils = AppUtils(context as Activity)

        // Unwraps context wrappers until the hosting activity is reached.
        private fun findActivity(context: Context): Activity? {
            var current: Context? = context
            while (current !is Activity && current is ContextWrapper) {
                current = current.baseContext
            }
            return current as Activity?
        }

        fun bind() {
            // Reads the model at bind time through absoluteAdapterPosition rather than the
            // position passed to onBindViewHolder.
            val model = models[absoluteAdapterPosition]
            binding.tvFont.text = model.preferenceKey


            // Set the image
            binding.selectionImage.setImageResource(R.drawable.ic_check_white)


            // Rows with image 0 take the visibility supplied by the caller and have their tint
            // reset to colour 0, so a recycled row does not keep a previous tint.
            if (model.image == 0) {
                binding.selectionImage.visibility = imageVisibility
                binding.selectionImage.setColorFilter(0)
            }else {
                binding.selectionImage.visibility = View.VISIBLE
                // The dark theme takes its tint from AppUtils.getThemeColor on the hosting
                // activity; other themes parse the stored colour, defaulting to "#007aff".
                if (preferences.getString("themeSelectedColor", "") == AppUtils.DARK_THEME) {
                    binding.selectionImage.setColorFilter(themeUtils.getThemeColor(findActivity(itemView.context)))
                }else {
                    binding.selectionImage.setColorFilter(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))
                }
            }


            // Set the click listener
            itemView.setOnClickListener {itemClickListener.onItemSelected(
                model.preferenceKey,
                model.defaultName
            )}
        }
    }

    interface ItemClickListener {
        fun onItemSelected(preferenceKey : String,defaultName : String)
    }
}
