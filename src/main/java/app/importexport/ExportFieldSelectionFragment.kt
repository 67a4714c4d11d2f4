/*
 * Reads the field definitions from the bundled asset ImportExport/ExportListFile.json with Gson
 * into a one-element list. That list goes to PdfSettingAdapter on the layout's RecyclerView,
 * together with the selection argument, which defaults to 0. If the asset cannot be read or
 * parsed, the stack trace is printed and the adapter gets an empty list. onResume sets the title
 * from preferences and shows the activity's export menu.
 */
package app.importexport

import android.content.Context
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.LinearLayoutManager
import androidx.recyclerview.widget.RecyclerView
import app.adapter.PdfSettingAdapter
import app.model.ExportField
import com.evdedor.ImportExport.ImportExportActivity
import com.evdedor.timetracker.R
import com.google.gson.Gson

/**
 * Lists the fields of the chosen record kind ("selection": 0 customers ... 4 time logs) with a
 * switch each; the export menu then writes the switched-on fields. PdfSettingAdapter keeps the
 * choice where the export task reads it.
 */
class ExportFieldSelectionFragment : Fragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val view = inflater.inflate(R.layout.csv_import, container, false)
        val fields = ArrayList<ExportField>()
        try {
            // use closes the asset stream even when reading or parsing throws.
            requireContext().assets.open("ImportExport/ExportListFile.json").use {
                fields.add(Gson().fromJson(String(it.readBytes(), Charsets.UTF_8), ExportField::class.java))
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
        val list = view.findViewById<RecyclerView>(R.id.recyclerViewPDFSetting)!!
        list.layoutManager = LinearLayoutManager(context)
        list.adapter = PdfSettingAdapter(requireContext(), fields, arguments?.getInt("selection") ?: 0)
        return view
    }

    override fun onResume() {
        super.onResume()
        // Uses the MI_Pref value when present and the English default otherwise.
        requireActivity().title = requireContext().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
            .getString("SelectFieldsKey", "Select Fields to Export")
        (requireActivity() as ImportExportActivity).setExportMenuVisible(true)
    }
}
