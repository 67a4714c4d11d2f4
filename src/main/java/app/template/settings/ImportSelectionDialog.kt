/*
 * Shows a dialog whose "visibility" argument picks its mode. In mode 0 it shows a radio list of
 * import sources, and OK calls the matching method on the hosting ImportExportActivity with the
 * "selection" argument. In mode 1 it shows a list of date formats and returns the chosen one to
 * the target fragment as RESULT_OK under "selectedDateFormat". onAttach stores the context and
 * onCreate loads the preferences; setupViews, called from onCreateView, depends on both. Labels
 * are read from stored strings with English fallbacks.
 */
package app.template.settings

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.RadioButton
import android.widget.RadioGroup
import android.widget.TextView
import androidx.fragment.app.DialogFragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.DateFormatAdapter
import app.detail.AppUtils
import com.evdedor.ImportExport.ImportExportActivity
import com.evdedor.timetracker.R

class ImportSelectionDialog: DialogFragment() {
    /**
     * Set in onAttach; mode 1 uses it for string resources and the layout manager.
     */
    lateinit var appContext: Context
    /**
     * Passed unchanged to whichever import method runs; it is 0 when the argument is absent.
     */
    private var selection = 0
    /**
     * 0 shows import sources and 1 shows date formats; any other value leaves both views at their
     * layout defaults, and OK only dismisses.
     */
    private var mode = 0
    /**
     * The format highlighted at first; the argument replaces it when present, and the adapter's
     * current pick replaces it on OK.
     */
    private var selectedFormat = "dd-MM-yyyy"
    private lateinit var dateFormatList: RecyclerView
    private lateinit var dateFormatAdapter: DateFormatAdapter
    private lateinit var preferences: SharedPreferences

    private fun setupViews(view: View) {
        arguments?.let {
            selection = it.getInt("selection")
            mode = it.getInt("visibility")
            it.getString("selectedFormat")?.let { format -> selectedFormat = format }
        }

        val tvHeader = view.findViewById<TextView>(R.id.tvHeader)
        val OK = view.findViewById<TextView>(R.id.tvOK)
        val cancel = view.findViewById<TextView>(R.id.tvCancel)
        val radioGroup = view.findViewById<RadioGroup>(R.id.radioGroup)
        dateFormatList = view.findViewById(R.id.recyclerViewDateFormat)
        val rbDocuments = view.findViewById<RadioButton>(R.id.rbDocuments)
        val rbDropBox = view.findViewById<RadioButton>(R.id.rbDropBox)
        val rbComputer = view.findViewById<RadioButton>(R.id.rbComputer)
        val rbURL = view.findViewById<RadioButton>(R.id.rbUrl)
        val rbDrive = view.findViewById<RadioButton>(R.id.rbDrive)


        rbDocuments.text = preferences.getString("DocumentsHeaderKey", "Documents")
        rbDropBox.text = preferences.getString("DropBoxHeaderKey", "Dropbox")
        rbComputer.text = preferences.getString("ComputerWIFIHeaderKey", "Computer (Wi-Fi)")
        rbURL.text = preferences.getString("URLHeaderKey", "URL")
        rbDrive.text = preferences.getString("DriveTitleKey", "Drive")

        OK.text = preferences.getString("OkeyKey", "OK")
        cancel.text = preferences.getString("CancelKey", "Cancel")

        if (mode == 0) {
            tvHeader.text = preferences.getString("ImportFromHeaderKey", "Import from")
            radioGroup.visibility = View.VISIBLE
            dateFormatList.visibility = View.GONE
        } else if (mode == 1) {
            tvHeader.text = preferences.getString("DateKey", "Date")
            radioGroup.visibility = View.GONE
            dateFormatList.visibility = View.VISIBLE

            val dateFormatsArray = appContext.resources.getStringArray(R.array.date_format)
            // Copied into a mutable list for the adapter; this local name shadows the field, which
            // is why the next lines use this.
            val dateFormatList = ArrayList(dateFormatsArray.asList())
            dateFormatAdapter = DateFormatAdapter(dateFormatList, selectedFormat)
            this.dateFormatList.layoutManager = LinearLayoutManager(appContext)
            this.dateFormatList.adapter = dateFormatAdapter
        }

        OK.setOnClickListener {

            // The dialog closes before the chosen action runs; in mode 0 with no radio button
            // checked, nothing else happens.
            dismiss()
            if (mode == 0) {
                if (radioGroup.checkedRadioButtonId == R.id.rbDocuments) {
                    // Every mode 0 branch casts the host to ImportExportActivity, so the dialog
                    // must be shown from that activity.
                    val activity = activity as ImportExportActivity
                    activity.pickFile(selection)
                } else if (radioGroup.checkedRadioButtonId == R.id.rbDropBox) {
                    val activity = activity as ImportExportActivity
                    activity.startDropboxImport(selection)
                } else if (radioGroup.checkedRadioButtonId == R.id.rbComputer) {
                    val activity = activity as ImportExportActivity
                    activity.startWebUpload(selection)
                } else if (radioGroup.checkedRadioButtonId == R.id.rbUrl) {
                    val activity = activity as ImportExportActivity
                    activity.showUrlDialog(selection)
                } else if (radioGroup.checkedRadioButtonId == R.id.rbDrive) {
                    val activity = activity as ImportExportActivity
                    activity.startDriveImport(selection)
                }
            } else if (mode == 1) {
                // Mode 1 needs a target fragment; the result is delivered by calling its
                // onActivityResult directly.
                val resultIntent = Intent()
                selectedFormat = dateFormatAdapter.selectedDateFormat
                resultIntent.putExtra("selectedDateFormat", selectedFormat)
                targetFragment!!.onActivityResult(targetRequestCode, Activity.RESULT_OK, resultIntent)
            }
        }

        cancel.setOnClickListener {
            dismiss()
        }

        // The special theme turns the cancel text and the OK background black; other themes keep
        // the layout's colors.
        if (preferences.getString("themeSelectedColor", "") == AppUtils.SPECIAL_THEME_COLOR) {
            cancel.setTextColor(resources.getColor(R.color.black))
            OK.setBackgroundColor(resources.getColor(R.color.black))
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        appContext = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded before onCreateView, because setupViews reads the preferences as soon as the view
        // is inflated.
        preferences = requireActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.import_selection_layout, container, false)
        setupViews(view)
        return view
    }
}
