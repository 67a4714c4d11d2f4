/*
 * Fills the CSV option form with labels from MI_Pref and defaults of a comma separator, a
 * double-quote delimiter and quoted fields on. The quoted box shows or hides the delimiter field.
 * OK dismisses the dialog and sends the three values to the hosting activity.
 */
package app.template.settings

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.CheckBox
import android.widget.EditText
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import com.evdedor.timetracker.R

/**
 * CSV options for an import or export: column separator, text delimiter and whether fields are
 * quoted. The host gets [separator, delimiter, "true"/"false"].
 */
class FilePickerDialog : DialogFragment() {

    /**
     * Only the hosting activity is checked for this interface. A host that does not implement it
     * gets no result.
     */
    interface OnFilesSelectedListener {
        fun onFilesSelected(array: Array<String>)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.customer_csv_export_option_layout, container, false)
        val prefs = requireContext().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        val separator = view.findViewById<EditText>(R.id.csv_columnseparator)!!
        val delimiter = view.findViewById<EditText>(R.id.csvtextdelimiter)!!
        val quoted = view.findViewById<CheckBox>(R.id.csvquatedfield)!!
        view.findViewById<TextView>(R.id.txtColumnSeparator)!!.text = prefs.getString("ColumnSeparatorKey", "Column separator")
        view.findViewById<TextView>(R.id.txtViewDelimiter)!!.text = prefs.getString("TextDelimiterKey", "Text delimiter")
        view.findViewById<TextView>(R.id.txtQuotedField)!!.text = prefs.getString("QuotedFieldKey", "Quoted field")
        separator.setText(",")
        delimiter.setText("\"")
        // The box is ticked before its listener is attached, so setting this default does not
        // change the delimiter field's visibility.
        quoted.isChecked = true
        // The delimiter only applies to quoted fields.
        quoted.setOnCheckedChangeListener { _, checked -> delimiter.visibility = if (checked) View.VISIBLE else View.INVISIBLE }
        view.findViewById<Button>(R.id.cancel)!!.apply {
            text = prefs.getString("CancelKey", "Cancel")
            setOnClickListener { dismiss() }
        }
        view.findViewById<Button>(R.id.export)!!.apply {
            text = prefs.getString("OkeyKey", "OK")
            setOnClickListener {
                // Example: separator " ; " with quoted unticked sends [";", "", "false"]. A blank
                // separator becomes ",", and a blank delimiter with quoted ticked is sent as "".
                dismiss()
                (activity as? OnFilesSelectedListener)?.onFilesSelected(arrayOf(
                    separator.text.toString().trim().ifEmpty { "," },
                    if (quoted.isChecked) delimiter.text.toString().trim() else "",
                    quoted.isChecked.toString()))
            }
        }
        return view
    }
}
