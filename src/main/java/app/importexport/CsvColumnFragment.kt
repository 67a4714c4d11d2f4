/*
 * Shows the CSV header names passed in its arguments as a list and returns the tapped one to the
 * fragment that opened it. onAttach stores the context, and onCreateView then builds the adapter
 * and list through initViews. onResume reads the title from the preferences that initViews loaded,
 * so initViews must have run before onResume. A tap sends the row index back through the target
 * fragment's onActivityResult and then closes this screen through the host activity's back press.
 */
package app.importexport

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.content.SharedPreferences
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import com.evdedor.ImportExport.ImportExportActivity
import com.evdedor.timetracker.R
import app.adapter.CsvColumnAdapter

class CsvColumnFragment : Fragment() {
    private var attachedContext: Context? = null
    private lateinit var recyclerViewComparing: RecyclerView
    private var adapter: CsvColumnAdapter? = null

    private var preferences: SharedPreferences? = null
    /**
     * Replaced in initViews by the arguments' allHeaders list, which leaves it null if that key is
     * absent.
     */
    private var headers: ArrayList<String>? = ArrayList()
    private var selectedPosition:String ?= null

    private fun initViews(view: View) {
        preferences =
            attachedContext!!.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)

        val bundle = arguments
        headers = ArrayList()
        if (bundle != null) {
            headers = bundle.getSerializable("allHeaders") as ArrayList<String>?
            selectedPosition = bundle.getString("selectedPosition")
        }


        //---------------------------------------On touch header item---------------------------------------
        adapter =
            CsvColumnAdapter(
                attachedContext!!,
                headers,
                object : CsvColumnAdapter.OnItemClickListener {
                    // The index travels as a string extra, so row 2 arrives as "2" under the same
                    // selectedPosition key it was read from.
                    override fun onItemClick(index: Int) {
                        val intent = Intent().apply {
                            putExtra("selectedPosition", index.toString())
                        }
                        // Called directly rather than through the fragment manager, so the caller
                        // must have set a target fragment. The result is delivered before the back
                        // press removes this screen.
                        targetFragment!!.onActivityResult(
                            targetRequestCode,
                            Activity.RESULT_OK,
                            intent
                        )
                        val activity = activity as ImportExportActivity
                        activity.onBackPressed()
                    }
                }
                ,selectedPosition!!
            )

        recyclerViewComparing = view.findViewById(R.id.recyclerViewPDFSetting)

        val layoutManager = LinearLayoutManager(attachedContext)
        recyclerViewComparing.layoutManager = layoutManager
        recyclerViewComparing.adapter = adapter
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        attachedContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater, container: ViewGroup?,
        savedInstanceState: Bundle?
    ): View? {
        val view = inflater.inflate(R.layout.csv_import, container, false)
        initViews(view)
        return view
    }

    override fun onResume() {
        super.onResume()
        (activity as ImportExportActivity).setTitle(
            preferences!!.getString(
                "CSVColumnTitleKey",
                "CSV Column"
            )
        )
        (activity as ImportExportActivity).setImportMenuVisible(false)
    }
}
