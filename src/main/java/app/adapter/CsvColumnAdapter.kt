/*
 * Shows a list of column names with one checkbox per row, where at most one row is checked: the
 * one whose index matches the selection string passed in. onCreateViewHolder inflates an
 * ItemViewHolder. onBindViewHolder fills in its text and check state, and sends taps on the row or
 * the checkbox to OnItemClickListener with that row's position.
 */
package app.adapter

import android.content.Context
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.appcompat.widget.AppCompatCheckBox
import androidx.recyclerview.widget.RecyclerView
import com.evdedor.timetracker.R
import java.util.ArrayList

class CsvColumnAdapter(
    private val context: Context,
    list: ArrayList<String>?,
    private val listener: OnItemClickListener,
    private var selectedPosition: String
) :
    RecyclerView.Adapter<RecyclerView.ViewHolder>() {
    private val items: ArrayList<String>

    init {
        items = ArrayList(list)
    }

    override fun getItemCount(): Int {
        return items.size
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        if (holder is ItemViewHolder) {
            holder.textView.text = items[position]

            // An empty selection string leaves every row unchecked. Otherwise it is read as a row
            // index, so "2" checks only the third row.
            if (selectedPosition.equals("", true)){
                holder.checkBox.isChecked = false
            } else {
                if (selectedPosition.toInt() == position){
                    holder.checkBox.isChecked = true
                } else {
                    holder.checkBox.isChecked = false
                }
            }

            // The checkbox and the whole row report the same bound position, so the listener
            // cannot tell which of the two was tapped.
            holder.checkBox.setOnClickListener {
                listener.onItemClick(position)
            }
            holder.itemView.setOnClickListener {
                listener.onItemClick(position)
            }
        }
    }

    interface OnItemClickListener {
        fun onItemClick(position: Int)
    }


    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(parent.context).inflate(R.layout.csv_column_adapter_layout, parent, false)
        return ItemViewHolder(view)
    }

    inner class ItemViewHolder(view: View) :
        RecyclerView.ViewHolder(view) {
        val textView: TextView = view.findViewById(R.id.tvBottom)
        val checkBox: AppCompatCheckBox = view.findViewById(R.id.imgTick)
    }

}
