/*
 * Shows one circular swatch per colour string and borders the swatch that matches the stored
 * themeSelectedColor, unless systemDefaultSelected is true. All drawing happens in
 * ColorViewHolder.bindColor. A tap only reports the position and colour to OnColorClickListener.
 * The border follows the stored preference, so it moves only after that preference changes and the
 * rows are rebound.
 */
package app.adapter

import android.app.Activity
import android.content.Context
import android.graphics.Color
import android.graphics.drawable.GradientDrawable
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.ThemeSelectorRowBinding
import app.detail.AppUtils
import com.evdedor.timetracker.R

class ThemeColorAdapter(
    val context: Context,
    val colorList: ArrayList<String>,
    val clickListener: OnColorClickListener,
) : RecyclerView.Adapter<ThemeColorAdapter.ColorViewHolder>() {


    override fun getItemCount(): Int {
        return colorList.size
    }

    override fun onBindViewHolder(holder: ColorViewHolder, position: Int) {
        holder.bindColor()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): ColorViewHolder {
        val binding = ThemeSelectorRowBinding.inflate(LayoutInflater.from(parent.context),parent,false)
        return ColorViewHolder(binding)
    }

    inner class ColorViewHolder(private val binding: ThemeSelectorRowBinding) : RecyclerView.ViewHolder(binding.root){

        private val preferences =
            context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

        private val helper = AppUtils(context as Activity)


        fun bindColor() {

            val color = colorList[absoluteAdapterPosition]

            binding.image.setBackgroundResource(0)
            // mutate() gives this row its own copy of the drawable, so setColor below does not
            // tint other swatches that share the same resource.
            binding.image.background =
                context.let { ContextCompat.getDrawable(it, R.drawable.theme_round)?.mutate() }

            // The cast fails if theme_round does not inflate to a GradientDrawable or if
            // getDrawable returned null.
            val drawableCircle = binding.image.background as GradientDrawable

            // The match is exact: "#ffffff" gets its own background drawable, while "#FFFFFF"
            // takes the else branch and is filled white.
            if (color == "#ffffff") {
                binding.image.background =
                    context.let { ContextCompat.getDrawable(it, R.drawable.white_theme_color_bg) }
            } else {
                drawableCircle.setColor(Color.parseColor(color))
                binding.image.background = drawableCircle
            }


            // With nothing stored, "#007aff" is the default, so a "#007aff" swatch is bordered
            // unless system default is chosen.
            if (color == preferences.getString("themeSelectedColor", "#007aff") && !preferences.getBoolean("systemDefaultSelected", false)) {
                binding.imageLayout.background =
                    context.let { ContextCompat.getDrawable(it, R.drawable.company_logo_border) }
            } else {
                // A recycled holder may still carry the border from an earlier row, so it is
                // cleared explicitly.
                binding.imageLayout.setBackgroundResource(0)
            }


            binding.container.setOnClickListener {
                // The position is read when the tap happens, but the colour is the one captured at
                // bind time.
                clickListener.onColorClick(absoluteAdapterPosition, color)
            }

        }
    }

    /**
     * Implemented by the screen that owns the list, which receives the tapped row's position and
     * colour string.
     */
    interface OnColorClickListener {
        fun onColorClick(position: Int, colorString: String)

    }
}
