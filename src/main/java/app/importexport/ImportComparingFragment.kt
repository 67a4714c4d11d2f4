/*
 * Lets the user match each field of one import target against a column of an already parsed CSV
 * file, then checks that mapping and filters the rows before passing them on. The field template
 * is read from a bundled JSON asset in onCreate, while the headers, rows, file name and target
 * kind (selection) come from the fragment arguments in setupViews. Tapping a row opens
 * CsvColumnFragment, and the chosen column comes back through onActivityResult with code 20.
 * Tapping the header opens a date format dialog, whose answer comes back with code 21 and replaces
 * the shared pattern. onProceed runs validateInput, which rewrites allData, and then either moves
 * to ExpenseDetailLoader or shows an alert.
 */
package app.importexport

import android.app.Activity
import android.content.Context
import android.content.DialogInterface
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.fragment.app.Fragment
import androidx.fragment.app.FragmentManager
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.ImportComparingAdapter
import app.detail.AppUtils
import app.model.ExportField
import app.template.settings.ImportSelectionDialog
import com.google.gson.Gson
import com.evdedor.ImportExport.ImportExportActivity
import com.evdedor.timetracker.R
import java.io.InputStream
import java.text.ParseException
import java.text.SimpleDateFormat
import java.util.Date

class ImportComparingFragment : Fragment() {

    companion object {
        /**
         * Kept in the companion, so one pattern is shared by every instance. A code 21 result
         * replaces it, and it is handed to the date dialog, to the date check in validateInput and
         * on to ExpenseDetailLoader.
         */
        private var dateFormatPattern: String? = "dd-MM-yyyy"
        fun getDateFormat(): String? {
            return dateFormatPattern
        }
    }

    /**
     * Own copy of the host context, set in onAttach. The !! uses in setupViews and loadExportList
     * rely on onAttach having run first, which the fragment lifecycle orders before onCreate and
     * onCreateView.
     */
    private var context: Context? = null
    /**
     * Chooses which field list of the template is in use: 0 and 1 both use contactFields, 2 uses
     * projectFields, 3 itemFields and 4 timeLogFields. Any other value matches no branch in
     * onItemClick, validateInput or onActivityResult.
     */
    private var selection = 0
    private lateinit var recyclerViewComparing: RecyclerView
    private var adapter: ImportComparingAdapter? = null
    private var allHeaders: ArrayList<String>? = null
    /**
     * Holds the template as a one-element list. Every mapping read or write goes through element
     * 0, and the same list object is given to the adapter.
     */
    private var exportLists: ArrayList<ExportField>? = null
    /**
     * Each inner list is one CSV row indexed by column number. Mapped columns are stored as
     * strings and turned into indexes into these rows with toInt.
     */
    private var allData: ArrayList<ArrayList<String>>? = null
    private lateinit var sharedPreferences: SharedPreferences
    private var alertHelper: AppUtils? = null
    private var fileName: String? = ""
    /**
     * Row index of the last tapped field, stored as a string. onItemClick must set it before a
     * code 20 result arrives, because onActivityResult converts it with toInt, which an empty
     * string cannot pass.
     */
    private var selectedPosition = ""

    private fun setupViews(view: View) {
        val bundle = arguments
        // Overwritten below when arguments exist; if the "allHeaders" key is missing it becomes
        // null.
        allHeaders = ArrayList()
        alertHelper = AppUtils(activity)
        // The labels and messages in this class are read from these preferences, with English
        // fallbacks when a key is absent.
        sharedPreferences =
            context!!.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        if (bundle != null) {
            selection = bundle.getInt("selection")
            fileName = bundle.getString("fileName")
            allHeaders = bundle.getSerializable("allHeaders") as ArrayList<String>?
            allData = bundle.getSerializable("allData") as ArrayList<ArrayList<String>>?
        }

        val tvDBColumn = view.findViewById<TextView>(R.id.tvDBColumn)
        tvDBColumn.text = sharedPreferences.getString("DBColumnTitleKey", "DB Column")

        val tvCSVColumn = view.findViewById<TextView>(R.id.tvCSVColumn)
        tvCSVColumn.text = sharedPreferences.getString("CSVColumnTitleKey", "CSV Column")

        recyclerViewComparing = view.findViewById(R.id.recyclerViewComparing)
        // exportLists is already filled here, because onCreate runs before onCreateView.
        adapter =
            ImportComparingAdapter(
                context!!,
                exportLists,
                selection,
                allHeaders,
                object : ImportComparingAdapter.OnItemClickListener {
                    override fun onItemClick(position: Int) {
                        // Remembers the tapped row for the code 20 result that onActivityResult
                        // handles later.
                        selectedPosition = position.toString()
                        val bundle = Bundle()
                        bundle.putSerializable("allHeaders", allHeaders)
                        when (selection) {
                            1 -> {
                                // Under the key "selectedPosition" the bundle carries the row's
                                // current mapped column, not the row index. The field with the
                                // same name keeps the index.
                                bundle.putString("selectedPosition", exportLists!![0].contactFields[position].getMappedColumn())
                            }
                            2 -> {
                                bundle.putString("selectedPosition", exportLists!![0].projectFields[position].selectedColumn)
                            }
                            3 -> {
                                bundle.putString("selectedPosition", exportLists!![0].itemFields[position].selectedColumn)
                            }
                            4 -> {
                                bundle.putString("selectedPosition", exportLists!![0].timeLogFields[position].selectedColumn)
                            }
                            // Selection 0 reads the same contact list as selection 1.
                            0 -> {
                                bundle.putString("selectedPosition", exportLists!![0].contactFields[position].getMappedColumn())
                            }
                        }

                        (activity as ImportExportActivity).replaceFragmentWithTarget(
                            CsvColumnFragment(),
                            "CSV Column",
                            bundle,
                            true,
                            this@ImportComparingFragment
                        )
                    }

                    override fun onHeaderClick() {
                        val bundle = Bundle()
                        bundle.putInt("selection", selection)
                        bundle.putInt("visibility", 1)
                        // The current shared pattern goes to the dialog along with the selection
                        // and visibility 1.
                        bundle.putString("selectedFormat", getDateFormat())
                        val fm: FragmentManager = activity!!.supportFragmentManager
                        val aSettingDateFormatFragment = ImportSelectionDialog()
                        // With cancelable off, back presses and outside touches do not close the
                        // dialog, so it can close only through its own controls.
                        aSettingDateFormatFragment.isCancelable = false
                        aSettingDateFormatFragment.arguments = bundle
                        // Request code 21 sends the dialog's answer to the date branch of
                        // onActivityResult.
                        aSettingDateFormatFragment.setTargetFragment(
                            this@ImportComparingFragment,
                            21
                        )
                        aSettingDateFormatFragment.show(fm, "Dialog Fragment")
                    }
                })
        val mLayoutManager = LinearLayoutManager(context)
        recyclerViewComparing.layoutManager = mLayoutManager
        recyclerViewComparing.adapter = adapter
    }

    /**
     * Parses the bundled template into a list. On any read or parse failure the exception is
     * printed and an empty list is returned; the rest of the class reads element 0 of it without a
     * check.
     */
    private fun loadExportList(): ArrayList<ExportField> {
        val exportLists = ArrayList<ExportField>()
        try {
            val input: InputStream = context!!.assets.open("ImportExport/ExportListFile.json")
            // Sizes the buffer from available() and reads once, so the whole asset is expected to
            // arrive in that single read.
            val size = input.available()
            val buffer = ByteArray(size)
            input.read(buffer)
            input.close()

            val json = String(buffer, Charsets.UTF_8)
            val gson = Gson()
            // Gson maps the whole JSON object onto one ExportField, so the list holds exactly one
            // element on success.
            val exportList = gson.fromJson(json, ExportField::class.java)
            exportLists.add(exportList)
        } catch (exception: Exception) {
            exception.printStackTrace()
        }
        return exportLists
    }

    /**
     * Returns a two-slot array. Slot 0 is "true" or "false" as text, and slot 1 is the message
     * onProceed shows when slot 0 is not "true". The local isError is the go-ahead: it is true
     * when the fields that the selection requires have a column. Each branch also replaces allData
     * with the rows that pass its filter. The unfiltered rows are kept only in a local, so a later
     * call filters whatever the previous call left.
     */
    private fun validateInput(): Array<String?> {
        val arr = arrayOfNulls<String>(2)
        val alreadyMapped = ArrayList<String>()

        var isError = false
        var errorMessage: String? = ""
        when (selection) {
            0 -> {
                // The flag turns true as soon as any of the first three contact fields has a
                // column; mapped fields past index 2 are scanned but change nothing. Example:
                // mappings "", "4", "" set it at index 1.
                for (i in 0..exportLists!![0].contactFields.size - 1) {
                    if (!exportLists!![0].contactFields[i].getMappedColumn().equals("", ignoreCase = true)) {
                        if (i == 0 || i == 1 || i == 2) {
                            isError = true
                            break
                        }
                    }
                }
                val tempList = allData
                // allData is emptied before filtering, so when none of the three fields is mapped
                // the row list ends up empty.
                allData = ArrayList()

                if (isError) {
                    if (!exportLists!![0].contactFields[0].getMappedColumn().equals("", ignoreCase = true)
                        || !exportLists!![0].contactFields[1].getMappedColumn().equals("", ignoreCase = true)
                        || !exportLists!![0].contactFields[2].getMappedColumn().equals("", ignoreCase = true)
                    ) {
                        for (i in 0..tempList!!.size - 1) {
                            // a row is skipped when one of its mapped name cells is blank
                            if (!exportLists!![0].contactFields[0].getMappedColumn().equals("", ignoreCase = true)
                                && tempList[i].size > exportLists!![0].contactFields[0].getMappedColumn()!!.toInt()
                                && tempList[i][exportLists!![0].contactFields[0].getMappedColumn()!!.toInt()].trim { it <= ' ' }
                                    .equals("", ignoreCase = true)
                            ) {
                                continue
                            }
                            if (!exportLists!![0].contactFields[1].getMappedColumn().equals("", ignoreCase = true)
                                && tempList[i].size > exportLists!![0].contactFields[1].getMappedColumn()!!.toInt()
                                && tempList[i][exportLists!![0].contactFields[1].getMappedColumn()!!.toInt()].trim { it <= ' ' }
                                    .equals("", ignoreCase = true)
                            ) {
                                continue
                            }
                            // The third field decides whether the row is added. The row is kept
                            // when that field's cell is non-blank, when the cell lies past the
                            // row's end, or when the field is unmapped. Example: fields 0 and 2
                            // mapped to "3" and "5". A four-cell row with " " at index 3 is
                            // skipped, and a three-cell row is kept because both indexes lie past
                            // its end.
                            if (!exportLists!![0].contactFields[2].getMappedColumn().equals("", ignoreCase = true)) {
                                if (tempList[i].size > exportLists!![0].contactFields[2].getMappedColumn()!!.toInt()) {
                                    if (!tempList[i][exportLists!![0].contactFields[2].getMappedColumn()!!.toInt()].trim { it <= ' ' }
                                            .equals("", ignoreCase = true)
                                    ) {
                                        allData!!.add(tempList[i])
                                    }
                                } else {
                                    allData!!.add(tempList[i])
                                }
                            } else {
                                allData!!.add(tempList[i])
                            }
                        }
                    }
                }

                arr[0] = isError.toString()
                // The message is stored in every case, but onProceed shows it only when slot 0 is
                // "false".
                arr[1] = sharedPreferences.getString("FillAtleastOneKey", "You must fill one field either Company Name or First Name or Last Name.")
            }
            1 -> {
                // Same required-field test as selection 0. The filter below checks the three
                // mappings directly instead of isError, and both give the same outcome.
                for (i in 0..exportLists!![0].contactFields.size - 1) {
                    if (!exportLists!![0].contactFields[i].getMappedColumn().equals("", ignoreCase = true)) {
                        if (i == 0 || i == 1 || i == 2) {
                            isError = true
                            break
                        }
                    }
                }
                val unfilteredData = allData
                allData = ArrayList()
                if ((!exportLists!![0].contactFields[0].getMappedColumn().equals("", ignoreCase = true))
                    || (!exportLists!![0].contactFields[1].getMappedColumn().equals("", ignoreCase = true))
                    || (!exportLists!![0].contactFields[2].getMappedColumn().equals("", ignoreCase = true))
                ) {
                    for (i in 0..unfilteredData!!.size - 1) {
                        // As in selection 0, a blank mapped name cell drops a row. Rows
                        // shorter than a mapped index are kept.
                        if (!exportLists!![0].contactFields[0].getMappedColumn().equals("", ignoreCase = true)
                            && unfilteredData[i].size > exportLists!![0].contactFields[0].getMappedColumn()!!.toInt()
                            && unfilteredData[i][exportLists!![0].contactFields[0].getMappedColumn()!!.toInt()].trim { it <= ' ' }
                                .equals("", ignoreCase = true)
                        ) {
                            continue
                        }
                        if (!exportLists!![0].contactFields[1].getMappedColumn().equals("", ignoreCase = true)
                            && unfilteredData[i].size > exportLists!![0].contactFields[1].getMappedColumn()!!.toInt()
                            && unfilteredData[i][exportLists!![0].contactFields[1].getMappedColumn()!!.toInt()].trim { it <= ' ' }
                                .equals("", ignoreCase = true)
                        ) {
                            continue
                        }
                        if (!exportLists!![0].contactFields[2].getMappedColumn().equals("", ignoreCase = true)) {
                            if (unfilteredData[i].size > exportLists!![0].contactFields[2].getMappedColumn()!!.toInt()) {
                                if (!unfilteredData[i][exportLists!![0].contactFields[2].getMappedColumn()!!.toInt()].trim { it <= ' ' }
                                        .equals("", ignoreCase = true)
                                ) {
                                    allData!!.add(unfilteredData[i])
                                }
                            } else {
                                allData!!.add(unfilteredData[i])
                            }
                        } else {
                            allData!!.add(unfilteredData[i])
                        }
                    }
                }

                arr[0] = isError.toString()
                arr[1] = sharedPreferences.getString("FillAtleastOneKey", "You must fill one field either Company Name or First Name or Last Name.")
            }
            2 -> {
                // Only the first project field is required. Example: projectFields[0] mapped to
                // "2" sets the flag whatever the other fields hold.
                for (i in 0..exportLists!![0].projectFields.size - 1) {
                    if (!exportLists!![0].projectFields[i].selectedColumn.equals("", ignoreCase = true)) {
                        if (i == 0) {
                            isError = true
                            break
                        }
                    }
                }
                val unfilteredData = allData
                allData = ArrayList()

                if (!exportLists!![0].projectFields[0].selectedColumn.equals("", ignoreCase = true)) {
                    for (i in 0..unfilteredData!!.size - 1) {

                        // Unlike the contact filter, a row too short to reach the mapped column is
                        // dropped, as is a row whose cell is blank after trimming.
                        if (unfilteredData[i].size > exportLists!![0].projectFields[0].selectedColumn!!.toInt() && !unfilteredData[i][exportLists!![0].projectFields[0].selectedColumn!!.toInt()].trim { it <= ' ' }.equals("", ignoreCase = true)) {

                            allData!!.add(unfilteredData[i])
                        }
                    }
                }

                arr[0] = isError.toString()
                arr[1] = sharedPreferences.getString("NameRequired", "Name is Required.")
            }
            3 -> {
                // Only item field index 2 is required.
                for (i in 0..exportLists!![0].itemFields.size - 1) {
                    if (!exportLists!![0].itemFields[i].selectedColumn.equals("", ignoreCase = true)) {
                        if (i == 2) {
                            isError = true
                            break
                        }
                    }
                }

                val unfilteredData = allData
                allData = ArrayList()

                // The row filter runs only at j == 2, so rows are filtered on that one column.
                // When it is unmapped, allData ends up empty.
                for (j in 0..exportLists!![0].itemFields.size - 1) {
                    if (!exportLists!![0].itemFields[j].selectedColumn.equals("", ignoreCase = true)) {
                        if (j == 2) {

                            for (i in 0..unfilteredData!!.size - 1) {
                                if (unfilteredData[i].size > exportLists!![0].itemFields[j].selectedColumn!!.toInt()
                                    && !unfilteredData[i][exportLists!![0].itemFields[j].selectedColumn!!.toInt()].trim { it <= ' ' }.equals("", ignoreCase = true)
                                ) {
                                    allData!!.add(unfilteredData[i])
                                }
                            }
                        }
                    }

                }

                arr[0] = isError.toString()
                arr[1] = sharedPreferences.getString("NameRequired", "Name is Required.")
            }
            4 -> {
                // A mapped field sets the flag and the scan goes on; an unmapped field 0 or 3
                // clears it, sets its message and stops. So the flag ends true only when both
                // field 0 (date) and field 3 (hours) are mapped. Other unmapped fields change
                // nothing.
                for (i in 0..exportLists!![0].timeLogFields.size - 1) {
                    if (!exportLists!![0].timeLogFields[i].selectedColumn.equals("", ignoreCase = true)) {
                        isError = true
                    } else {
                        if (i == 0) {
                            isError = false
                            errorMessage =
                                sharedPreferences.getString("DataRequiredMsg", "Date is required.")
                            break
                        } else if (i == 3) {
                            isError = false
                            errorMessage =
                                sharedPreferences.getString("EnterHoursKey", "Hours is required.")
                            break
                        }
                    }
                }

                if (isError) {
                    val dataToCheck = exportLists!![0].timeLogFields[0].selectedColumn
                    try {
                        // Building the formatter inside the try means a bad or null pattern throws
                        // here and leads to the date format message instead of escaping the
                        // method.
                        val simpleDateFormat = SimpleDateFormat(dateFormatPattern)
                        if (!dataToCheck.equals("", ignoreCase = true)) {
                            // Every row's date cell must round-trip through the pattern, and the
                            // first failing row clears the flag. A row shorter than the date
                            // column throws IndexOutOfBoundsException, which the catch below turns
                            // into the same message.
                            for (i in 0..allData!!.size - 1) {
                                if (!isValidDate(
                                        dateFormatPattern,
                                        allData!![i][dataToCheck!!.toInt()]
                                    )
                                ) {
                                    isError = false
                                    errorMessage =
                                        sharedPreferences.getString(
                                            "validDateFormatKey",
                                            "Please select valid date format"
                                        )
                                    break
                                }
                            }
                        } else {
                            isError = false
                            errorMessage = "Please check your csv file."
                        }
                    } catch (e: Exception) {
                        errorMessage = sharedPreferences.getString(
                            "validDateFormatKey",
                            "Please select valid date format"
                        )
                        isError = false
                    }
                    // Row filtering runs whenever the field check passed, even if the date check
                    // then cleared the flag.
                    val unfilteredData = allData
                    allData = ArrayList()


                    if (!exportLists!![0].timeLogFields[0].selectedColumn.equals("", ignoreCase = true)) {
                        if (!exportLists!![0].timeLogFields[3].selectedColumn.equals("", ignoreCase = true)) {
                            for (i in 0..unfilteredData!!.size - 1) {
                                // Rows long enough for both columns are kept when the date cell is
                                // non-blank or, failing that, the hours cell is. Rows too short
                                // for either column are kept without a check. Example: date mapped
                                // to "0" and hours to "3". The row "", "x", "y", "2" is kept by
                                // its hours cell, and a two-cell row is kept as it is.
                                if (unfilteredData[i].size > exportLists!![0].timeLogFields[0].selectedColumn!!.toInt()
                                    && unfilteredData[i].size > exportLists!![0].timeLogFields[3].selectedColumn!!.toInt()
                                ) {
                                    if (!unfilteredData[i][exportLists!![0].timeLogFields[0].selectedColumn!!.toInt()].trim { it <= ' ' }
                                            .equals("", ignoreCase = true)
                                    ) {
                                        allData!!.add(unfilteredData[i])
                                    } else {
                                        if (!unfilteredData[i][exportLists!![0].timeLogFields[3].selectedColumn!!.toInt()].trim { it <= ' ' }
                                                .equals("", ignoreCase = true)
                                        ) {
                                            allData!!.add(unfilteredData[i])
                                        }
                                    }
                                } else {
                                    allData!!.add(unfilteredData[i])
                                }
                            }
                        }
                    }
                }


                arr[0] = isError.toString()
                // errorMessage is still "" when both required fields are mapped and every date
                // parses.
                arr[1] = errorMessage
            }
        }
        return arr
    }

    /**
     * Accepts a value only if parsing it and formatting it again give the identical string. This
     * rejects values that the lenient parser would roll over, or that are padded differently, such
     * as a day written without its leading zero against dd. Only ParseException is caught here, so
     * other exceptions from the formatter reach the caller.
     */
    fun isValidDate(format: String?, value: String): Boolean {
        var date: Date? = null
        try {
            val sdf = SimpleDateFormat(format)
            date = sdf.parse(value)
            if (value != sdf.format(date)) {
                date = null
            }
        } catch (ex: ParseException) {
            ex.printStackTrace()
        }
        return date != null
    }

    /**
     * Only results carrying data with RESULT_OK are handled. Code 21 carries a new date pattern,
     * and code 20 carries a column for the row held in selectedPosition.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (data != null && resultCode == Activity.RESULT_OK) {
            when (requestCode) {
                21 -> {
                    if (data.getStringExtra("selectedDateFormat") != null) {
                        dateFormatPattern = data.getStringExtra("selectedDateFormat")
                        // Only a redraw is requested, because this result leaves the template
                        // lists unchanged.
                        adapter!!.notifyDataSetChanged()
                    }
                }

                20 -> {
                    if (data.getStringExtra("selectedPosition") != null) {
                        when (selection) {
                            1 -> {
                                // Mapping contact field 2 marks fields 1 and 0 as not required,
                                // and mapping field 1 marks field 0. Mapping field 0 leaves the
                                // others alone. The required value is written as the string "0".
                                exportLists!![0].contactFields[this.selectedPosition.toInt()].setMappedColumn(data.getStringExtra("selectedPosition"))
                                if (this.selectedPosition.toInt() == 2) {
                                    exportLists!![0].contactFields[this.selectedPosition.toInt() - 1].setRequired("0")
                                    exportLists!![0].contactFields[this.selectedPosition.toInt() - 2].setRequired("0")
                                } else if (this.selectedPosition.toInt() == 1) {
                                    exportLists!![0].contactFields[this.selectedPosition.toInt() - 1].setRequired("0")
                                }
                            }
                            2 -> {
                                exportLists!![0].projectFields[this.selectedPosition.toInt()].selectedColumn = data.getStringExtra("selectedPosition")
                            }
                            3 -> {
                                exportLists!![0].itemFields[this.selectedPosition.toInt()].selectedColumn = data.getStringExtra("selectedPosition")
                            }
                            4 -> {
                                exportLists!![0].timeLogFields[this.selectedPosition.toInt()].selectedColumn = data.getStringExtra("selectedPosition")
                            }
                            0 -> {
                                exportLists!![0].contactFields[this.selectedPosition.toInt()].setMappedColumn(data.getStringExtra("selectedPosition"))
                                if (this.selectedPosition.toInt() == 2) {
                                    exportLists!![0].contactFields[this.selectedPosition.toInt() - 1].setRequired("0")
                                    exportLists!![0].contactFields[this.selectedPosition.toInt() - 2].setRequired("0")
                                } else if (this.selectedPosition.toInt() == 1) {
                                    exportLists!![0].contactFields[this.selectedPosition.toInt() - 1].setRequired("0")
                                }
                            }
                        }
                        // The edited list goes back to the adapter. When the extra is missing, the
                        // whole result is ignored.
                        adapter!!.updateLists(exportLists!!)
                    }
                }

            }
        }
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        this.context = context
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Loaded once per fragment instance rather than in onCreateView, so mappings set by
        // results survive a rebuild of the view.
        exportLists = loadExportList()
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.import_comparing_fragment, container, false)
        // The views and adapter are wired up on every view creation, reusing the same exportLists.
        setupViews(view!!)
        return view
    }

    override fun onResume() {
        // Each time the screen returns, it shows the file name as title, shows the preview menu
        // item and hides the check-all and import items.
        super.onResume()
        (activity as ImportExportActivity).setTitle(fileName)
        (activity as ImportExportActivity).setPreviewMenuVisible(true)
        (activity as ImportExportActivity).setCheckAllMenuVisible(false)
        (activity as ImportExportActivity).setImportMenuVisible(false)
    }

    /**
     * validateInput must run first, because it also replaces allData with the filtered rows that
     * go into the bundle. A slot 0 of "true" moves on with the current selection, file name,
     * pattern, headers, rows and mapping. Anything else shows slot 1 in an alert.
     */
    fun onProceed() {
        val arr = validateInput()
        val isError = arr[0]
        if (isError.equals("true", ignoreCase = true)) {

            val bundle = Bundle()
            bundle.putInt("selection", selection)
            bundle.putString("fileName", fileName)
            bundle.putString("selectedDateFormat", dateFormatPattern)
            bundle.putSerializable("allHeaders", allHeaders)
            bundle.putSerializable("allData", allData)
            bundle.putSerializable("exportLists", exportLists)
            (activity as ImportExportActivity).replaceFragment(
                ExpenseDetailLoader(),
                "",
                bundle,
                true
            )
        } else {
            // The alert body is the message chosen by validateInput, and its OK button runs
            // dismissDialog.
            alertHelper!!.showAlertDialog(
                context,
                sharedPreferences.getString("AlertKey", "Alert"),
                arr[1],
                sharedPreferences.getString("OkeyKey", "OK"),
                "no",
                false,
                false,
                "no",
                ::dismissDialog,
                null,
                null,
                false
            )
        }
    }

    /**
     * OK callback of the alert; cancelling only closes it and leaves the mapping and rows as
     * validateInput left them.
     */
    private fun dismissDialog(dialogInterface: DialogInterface, which: Int) {
        dialogInterface.cancel()
    }
}
