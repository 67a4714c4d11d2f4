/*
 * Binds sliding-menu entries into rows of an icon and a label, tints the icon with the stored
 * theme color, and forwards taps as the entry's defaultName to a
 * DashboardMenuAdapter.MenuItemClickListener. Each holder reads "MI_Pref" and builds its own
 * AppUtils from the adapter's context, which therefore has to be an Activity.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.content.ContextWrapper
import android.graphics.Color
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.SummaryFloatingChildBinding
import app.detail.AppUtils
import com.evdedor.Models.SlidingMenuModel
import com.evdedor.timetracker.R

class SlidingMenuAdapter2(
    val context: Context,
    private val menuItems: ArrayList<SlidingMenuModel>,
    val itemClick: DashboardMenuAdapter.MenuItemClickListener
) : RecyclerView.Adapter<SlidingMenuAdapter2.MenuViewHolder>() {

    inner class MenuViewHolder(private val binding: SummaryFloatingChildBinding) :
        RecyclerView.ViewHolder(binding.root) {
        private var preferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        /**
         * The cast throws ClassCastException when the adapter is built with a context that is not
         * an Activity.
         */
        private var mUtils = AppUtils(context as Activity)

        fun bind() {
            val menuItem = menuItems[absoluteAdapterPosition]

            // An empty preferenceKey gives a blank row, with image resource 0 clearing the icon.
            // Otherwise the label shows preferenceKey itself as text.
            if (menuItem.preferenceKey == "") {
                binding.bottomText.text = ""
                binding.image.setImageResource(0)
            } else {
                binding.bottomText.text = menuItem.preferenceKey
                binding.image.setImageResource(menuItem.image)
            }
            // This red filter stays only when the black theme is active and no Activity is found
            // below. Every other path overwrites it.
            binding.image.setColorFilter(ContextCompat.getColor(context, R.color.red))

            // The black theme takes its color from getThemeColor on the Activity unwrapped from
            // the view's context. Other themes parse the stored color, defaulting to "#007aff"
            // when none is stored; both paths apply it with SRC_ATOP.
            if (preferences.getString("themeSelectedColor", "") == AppUtils.BLACK) {
                val activity = itemView.context.findActivity()
                if (activity != null) {
                    binding.image.setColorFilter(
                        mUtils.getThemeColor(activity), PorterDuff.Mode.SRC_ATOP
                    )
                }
            } else {
                binding.image.setColorFilter(
                    Color.parseColor(
                        preferences.getString(
                            "themeSelectedColor",
                            "#007aff"
                        )
                    ),
                    PorterDuff.Mode.SRC_ATOP
                )
            }

            // Entries with an empty defaultName ignore taps.
            itemView.setOnClickListener {
                if (menuItem.defaultName != "") {
                    itemClick.onItemSelected(menuItem.defaultName)
                }
            }
        }

        // Unwraps ContextWrapper layers until an Activity is found
        private fun Context.findActivity(): Activity? {
            // The loop walks down through baseContext links and ends with null once it reaches a
            // context that is neither an Activity nor a ContextWrapper.
            var context: Context? = this
            while (context != null) {
                if (context is Activity) return context
                context = (context as? ContextWrapper)?.baseContext
            }
            return null
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): MenuViewHolder {
        val binding = SummaryFloatingChildBinding.inflate(
            LayoutInflater.from(parent.context),
            parent,
            false
        )
        return MenuViewHolder(binding)
    }

    override fun getItemCount() = menuItems.size

    override fun onBindViewHolder(holder: MenuViewHolder, position: Int) {
        holder.bind()
    }

}
