/*
 * Lists date format strings as rows with a radio button and keeps the chosen format in the public
 * selectedDateFormat field. Tapping a row or its button stores that row's string and rebinds every
 * row, and binding checks only the rows whose text equals the stored selection.
 */
package app.adapter

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.RadioButton
import androidx.recyclerview.widget.RecyclerView
import com.evdedor.timetracker.R

class DateFormatAdapter(
    dateFormat: ArrayList<String>,
    @JvmField var selectedDateFormat: String
) : RecyclerView.Adapter<DateFormatAdapter.DateViewHolder>() {

    /**
     * Copies the caller's list, so later changes to that list do not change the rows shown.
     */
    private val dateFormats = ArrayList<String>(dateFormat)

    inner class DateViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val radioButton: RadioButton = view.findViewById(R.id.radioButton)
        private val mainLayout: LinearLayout = view.findViewById(R.id.mainLayout)

        init {
            radioButton.setOnClickListener {
                selectedDateFormat = dateFormats[adapterPosition]
                // The buttons sit in separate rows with no shared group, so every row must be
                // rebound to uncheck the one that was checked before.
                notifyDataSetChanged()
            }
            mainLayout.setOnClickListener {
                selectedDateFormat = dateFormats[adapterPosition]
                notifyDataSetChanged()
            }
        }
    }

    override fun getItemCount(): Int = dateFormats.size

    /**
     * Duplicate format strings all appear checked together, and if the selection matches no entry
     * then no row is checked.
     */
    override fun onBindViewHolder(myViewHolder: DateViewHolder, position: Int) {
        // Case-sensitive, since formats differing only in case mean different formats.
        myViewHolder.radioButton.isChecked = dateFormats[position] == selectedDateFormat
        myViewHolder.radioButton.text = dateFormats[position]
    }

    override fun onCreateViewHolder(parent: ViewGroup, i: Int): DateViewHolder {
        val itemView = LayoutInflater.from(parent.context)
            .inflate(R.layout.radiobutton, parent, false)
        return DateViewHolder(itemView)
    }
}
