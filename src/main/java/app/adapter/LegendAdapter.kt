/*
 * Renders legend rows in a RecyclerView, each pairing a label from legendTextList with a swatch
 * tinted by the color at the same index in legendColorList. Both lists come in through the
 * constructor, and the activity supplies the text color and font.
 */
package app.adapter

import android.app.Activity
import android.graphics.PorterDuff
import android.view.LayoutInflater
import android.view.ViewGroup
import androidx.core.content.ContextCompat
import androidx.core.content.res.ResourcesCompat
import androidx.recyclerview.widget.RecyclerView
import app.databinding.LegendRowBinding
import com.evdedor.timetracker.R

class LegendAdapter(val activity:Activity, legendTextList:ArrayList<String>, legendColorList:ArrayList<Int>) : RecyclerView.Adapter<LegendAdapter.LegendViewHolder>() {

    var legendTextList: ArrayList<String> = legendTextList
        private set

    var legendColorList: ArrayList<Int> = legendColorList
        private set

    override fun getItemCount(): Int {
        // Only the text list sets the count, so legendColorList needs at least as many entries or
        // binding a row throws IndexOutOfBoundsException.
        return legendTextList.size
    }

    override fun onBindViewHolder(holder: LegendViewHolder, position: Int) {
        holder.bind()
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): LegendViewHolder {
        return LegendViewHolder(LegendRowBinding.inflate(LayoutInflater.from(parent.context),parent,false))
    }

    inner class LegendViewHolder(private val binding : LegendRowBinding) : RecyclerView.ViewHolder(binding.root) {
        fun bind() {

            // SRC_ATOP paints the color only where the background drawable already has pixels, so
            // the swatch keeps its shape.
            binding.imgLegend.background.setColorFilter(legendColorList[absoluteAdapterPosition], PorterDuff.Mode.SRC_ATOP)

            binding.tvLegend.setTextColor(ContextCompat.getColor(activity, R.color.dash_bar_graph_text))

            binding.tvLegend.typeface = ResourcesCompat.getFont(activity, R.font.product_sans_l)

            binding.tvLegend.text = legendTextList[absoluteAdapterPosition]

        }
    }
}
