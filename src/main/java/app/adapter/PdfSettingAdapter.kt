/*
 * Shows a list of on/off switches for PDF export settings. Each switch is labelled with the text
 * stored in shared preferences under the item's key, or with the item's default value when none is
 * stored. The items and the current mode are kept in companion fields, so every instance shares
 * them and constructing an adapter replaces both. The mode picks which item list of the first
 * ExportField is shown and edited: 0 and 1 use fieldItems, 2 optionItems, 3 switchItems and 4
 * headerItems. Toggling a switch writes its checked flag back into that list and redraws every
 * row.
 */
package app.adapter

import android.annotation.SuppressLint
import android.content.Context
import android.content.SharedPreferences
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CompoundButton
import android.widget.LinearLayout
import android.widget.TextView
import androidx.appcompat.widget.SwitchCompat
import androidx.recyclerview.widget.RecyclerView
import com.evdedor.timetracker.R
import app.model.ExportField

class PdfSettingAdapter(context: Context, list: ArrayList<ExportField>, mode: Int) :
    RecyclerView.Adapter<PdfSettingAdapter.PdfSettingViewHolder>() {
    private val preferences: SharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

    init {
        // Only the first ExportField is read, so for modes 0 to 4 the list must not be empty, or
        // getItemCount throws.
        settingSections = ArrayList(list)
        // The qualified name is needed because the mode parameter shadows the companion field.
        PdfSettingAdapter.mode = mode
    }

    inner class PdfSettingViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val headerText: TextView = view.findViewById(R.id.textViewHeaderPDFSetting)
        val switchView: SwitchCompat = view.findViewById(R.id.switchPDFSetting)
        private val linearLayout: LinearLayout = view.findViewById(R.id.linPdfSetting)

        init {
            // setPadding takes raw pixels, so this spacing does not scale with screen density.
            linearLayout.setPadding(25, 25, 25, 25)
        }
    }

    /**
     * The adapter passed in is the one that set the listener. Its full refresh rebinds every row
     * from the updated flags.
     */
    private fun onSwitchChanged(position: Int, adapter: PdfSettingAdapter, button: CompoundButton, isChecked: Boolean) {
        when (mode) {
            0, 1 -> settingSections[0].fieldItems[position].checked = isChecked
            2 -> settingSections[0].optionItems[position].checked = isChecked
            3 -> settingSections[0].switchItems[position].checked = isChecked
            4 -> settingSections[0].headerItems[position].checked = isChecked
        }

        adapter.notifyDataSetChanged()
    }

    companion object {
        @JvmField
        var settingSections: ArrayList<ExportField> = ArrayList()
        @JvmField
        var mode: Int = 0
    }

    override fun getItemCount(): Int {
        // A mode outside 0 to 4 shows no rows.
        return when (mode) {
            0, 1 -> settingSections[0].fieldItems.size
            2 -> settingSections[0].optionItems.size
            3 -> settingSections[0].switchItems.size
            4 -> settingSections[0].headerItems.size
            else -> {
                0
            }
        }
    }

    override fun onBindViewHolder(holder: PdfSettingViewHolder, @SuppressLint("RecyclerView") position: Int) {
        // The listener is removed before isChecked is set. Otherwise a recycled switch would fire
        // the old row's listener and overwrite that row's flag.
        holder.switchView.setOnCheckedChangeListener(null)

        when (mode) {
            0, 1 -> {
                holder.headerText.text =
                    preferences.getString(settingSections[0].fieldItems[position].key, settingSections[0].fieldItems[position].defaultValue)
                holder.switchView.isChecked = settingSections[0].fieldItems[position].checked
            }
            2 -> {
                holder.headerText.text =
                    preferences.getString(settingSections[0].optionItems[position].key, settingSections[0].optionItems[position].defaultValue)
                holder.switchView.isChecked = settingSections[0].optionItems[position].checked
            }
            3 -> {
                holder.headerText.text =
                    preferences.getString(settingSections[0].switchItems[position].key, settingSections[0].switchItems[position].defaultValue)
                holder.switchView.isChecked = settingSections[0].switchItems[position].checked
            }
            4 -> {
                holder.headerText.text =
                    preferences.getString(settingSections[0].headerItems[position].key, settingSections[0].headerItems[position].defaultValue)
                holder.switchView.isChecked = settingSections[0].headerItems[position].checked
            }
        }

        // The position is captured at bind time; every change triggers notifyDataSetChanged, which
        // rebinds all rows and keeps the captured position current.
        holder.switchView.setOnCheckedChangeListener { button, isChecked ->
            onSwitchChanged(position, this, button, isChecked)
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): PdfSettingViewHolder {
        val itemView = LayoutInflater.from(parent.context).inflate(R.layout.pdf_setting_adapter_layout, parent, false)
        return PdfSettingViewHolder(itemView)
    }
}
