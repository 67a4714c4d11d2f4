/*
 * Lets the user pick which kind of record to import or export: customers, vendors, tasks, products
 * or time logs, with row labels read from shared preferences. initViews hides rows based on the
 * host package name and the IS_FROM argument, then registers this fragment as the click listener
 * for every row. onClick turns the tapped row into a selection number from 0 to 4 and hands it to
 * the host ImportExportActivity. That activity's static importOrExportMode picks the next screen,
 * and onResume uses the same mode to choose the title.
 */
package app.importexport

import android.content.Context
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import androidx.fragment.app.Fragment
import com.evdedor.ImportExport.ImportExportActivity
import com.evdedor.timetracker.R

class MainSelectionFragment : Fragment(), View.OnClickListener {

    private var attachedContext: Context? = null

    private lateinit var llCustomer: LinearLayout
    private lateinit var llVendor: LinearLayout
    private lateinit var llTasks: LinearLayout
    private lateinit var llProducts: LinearLayout
    private lateinit var llTimeLog: LinearLayout

    private lateinit var tvCustomer: TextView
    private lateinit var tvVendor: TextView
    private lateinit var tvTasks: TextView
    private lateinit var tvProducts: TextView
    private lateinit var tvTimeLog: TextView

    private lateinit var taskView: View
    private lateinit var timeLogView: View
    private lateinit var llVendorView: View
    private lateinit var llProductView: View

    /**
     * -1 means no IS_FROM argument was given. Other values follow the selection numbering used in
     * onClick, from 0 for customers through 4 for time logs.
     */
    private var isFrom: Int = -1
    private lateinit var sharedPreferences: SharedPreferences

    private fun initViews(view: View) {
        if (arguments != null && requireArguments().containsKey("IS_FROM")) {
            isFrom = requireArguments().getInt("IS_FROM", -1)
        }
        sharedPreferences =
            attachedContext!!.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

        llCustomer = view.findViewById(R.id.llCustomer)
        llVendor = view.findViewById(R.id.llVendor)
        llTasks = view.findViewById(R.id.llTasks)
        llProducts = view.findViewById(R.id.llProducts)
        llTimeLog = view.findViewById(R.id.llTimeLog)
        tvCustomer = view.findViewById(R.id.tvCustomer)
        tvVendor = view.findViewById(R.id.tvVendor)
        tvTasks = view.findViewById(R.id.tvTasks)
        tvProducts = view.findViewById(R.id.tvProducts)
        tvTimeLog = view.findViewById(R.id.tvTimeLog)
        taskView = view.findViewById(R.id.taskView)
        timeLogView = view.findViewById(R.id.timeLogView)
        llVendorView = view.findViewById(R.id.llVendorView)
        llProductView = view.findViewById(R.id.llProductView)

        //App wise views hide and show
        if (requireActivity().packageName == "com.evdedor.posandroid") {
            // Under this package the task and time-log rows are always hidden. IS_FROM 3 also
            // hides customers and vendors, IS_FROM 0 or 1 hides products, and any other value
            // leaves the remaining rows as laid out.
            llTasks.visibility = View.GONE
            taskView.visibility = View.GONE
            llTimeLog.visibility = View.GONE
            timeLogView.visibility = View.GONE
            if (isFrom == 3) {
                llCustomer.visibility = View.GONE
                llVendor.visibility = View.GONE
            }else if (isFrom == 0 || isFrom == 1) {
                llProducts.visibility = View.GONE
            }
        } else if (requireActivity().packageName == "com.evdedor.timetracker" && (isFrom == 0 || isFrom == 1)) {
            // IS_FROM 0 or 1 here leaves only the customer row among the five.
            llVendor.visibility = View.GONE
            taskView.visibility = View.GONE
            llTasks.visibility = View.GONE
            llProducts.visibility = View.GONE
            timeLogView.visibility = View.GONE
            llTimeLog.visibility = View.GONE
        } else if (requireActivity().packageName == "com.evdedor.timetracker" && isFrom == 4){
            // IS_FROM 4 leaves the time-log row as the only one of the five not hidden.
            llVendor.visibility = View.GONE
            llTasks.visibility = View.GONE
            llCustomer.visibility = View.GONE
            taskView.visibility = View.GONE
            llProducts.visibility = View.GONE
            timeLogView.visibility = View.GONE
        }else if (isFrom == -1){
            // Reached with no IS_FROM under the second checked package or any other package. Tasks
            // and time logs are forced visible while the other rows keep their layout state.
            llTasks.visibility = View.VISIBLE
            taskView.visibility = View.VISIBLE
            llTimeLog.visibility = View.VISIBLE
            timeLogView.visibility = View.VISIBLE
        } else{
            // Any remaining IS_FROM value first hides every row and its companion view, then shows
            // only the row matching the number. For example, IS_FROM 2 leaves just the tasks row,
            // and a value above 4 leaves none.
            llCustomer.visibility = View.GONE
            llVendor.visibility = View.GONE
            llVendorView.visibility = View.GONE
            llTasks.visibility = View.GONE
            taskView.visibility = View.GONE
            llProducts.visibility = View.GONE
            llProductView.visibility = View.GONE
            llTimeLog.visibility = View.GONE
            timeLogView.visibility = View.GONE

            if (isFrom == 0) {
                llCustomer.visibility = View.VISIBLE
            } else if (isFrom == 1) {
                llVendor.visibility = View.VISIBLE
            } else if (isFrom == 2) {
                llTasks.visibility = View.VISIBLE
            } else if (isFrom == 3) {
                llProducts.visibility = View.VISIBLE
            } else if (isFrom == 4) {
                llTimeLog.visibility = View.VISIBLE
            }
        }

        llCustomer.setOnClickListener(this)
        llVendor.setOnClickListener(this)
        llTasks.setOnClickListener(this)
        llProducts.setOnClickListener(this)
        llTimeLog.setOnClickListener(this)

        // Labels come from preferences with English fallbacks, so a stored value overrides the
        // default text.
        tvCustomer.text = sharedPreferences.getString("CustomersKey", "Customers")
        tvVendor.text = sharedPreferences.getString("VendorsKey", "Vendors")
        tvTasks.text = sharedPreferences.getString("TasksKey", "Tasks")
        tvProducts.text = sharedPreferences.getString("ProductItemsKey", "Products/Items")
        tvTimeLog.text = sharedPreferences.getString("TimeLogsKey", "Time Logs")
    }


    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedContext = context
    }


    override fun onClick(v: View) {
        // Starts at 0, so a click from a view whose id is not matched below is treated as the
        // customer row.
        var selection = 0
        when (v.id) {
            R.id.llCustomer -> {
                selection = 0
            }

            R.id.llVendor -> {
                selection = 1
            }

            R.id.llTasks -> {
                selection = 2
            }

            R.id.llProducts -> {
                selection = 3
            }

            R.id.llTimeLog -> {
                selection = 4
            }
        }
        val bundle = Bundle()
        bundle.putInt("selection", selection)
        // Mode 1 opens export field selection with the chosen record type in the bundle. Any other
        // mode adds visibility 0 and passes the bundle to showFragmentDelayed.
        if (ImportExportActivity.importOrExportMode == 1) {
            (activity as ImportExportActivity).replaceFragment(
                ExportFieldSelectionFragment(),
                "Select Fields to Export",
                bundle,
                true
            )
        } else {
            bundle.putInt("visibility", 0)
            (activity as ImportExportActivity).showFragmentDelayed(bundle, false, null)
        }

    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view: View = inflater.inflate(R.layout.main_selection_fragment, container, false)
        initViews(view)
        return view
    }

    /**
     * Mode 0 selects the import title and any other mode the export title. Both of the activity's
     * menu items are hidden while this list is shown.
     */
    override fun onResume() {
        super.onResume()

        var title: String?
        if (ImportExportActivity.importOrExportMode == 0){
            title = sharedPreferences.getString("ImportCSVTitle", "Import CSV")
        }else{
            title = sharedPreferences.getString("ExportCSVTitle", "Export CSV")
        }
        requireActivity().title = title
        (requireActivity() as ImportExportActivity).setExportMenuVisible(false)

        (requireActivity() as ImportExportActivity).setImportMenuVisible(false)
    }

}
