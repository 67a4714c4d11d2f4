/*
 * Builds one row per option, each with a label read from MI_Pref and a value taken from string
 * resources. A row starts ticked when its label or its value equals the statusFilter argument.
 * StatusAdapter shows the rows. Apply and Reset both go through returnSelection, which delivers
 * the chosen row and always dismisses the sheet.
 */
package app.sidemenu

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import androidx.appcompat.app.AppCompatActivity
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.StatusFilterBottomsheetBinding
import com.evdedor.Models.MultipleStatusModel
import com.evdedor.Taxes.NewTaxListActivity
import com.evdedor.timetracker.R
import com.google.android.material.bottomsheet.BottomSheetDialogFragment

/**
 * Bottom sheet for the status chip (Active / Archive) or, from "Product_Edit_Menu", the action on
 * the selected products. Apply returns "preferenceName" (label) and "defaultName" (value) to the
 * target fragment, or to NewTaxListActivity under 1338.
 */
class StatusFilterDialog : BottomSheetDialogFragment() {

    /**
     * This is set in onCreateView. onViewCreated runs after it and relies on it with !!.
     */
    private var binding: StatusFilterBottomsheetBinding? = null
    /**
     * Apply reads isChecked from these same model objects, so rows ticked through StatusAdapter
     * show up there.
     */
    private val items = ArrayList<MultipleStatusModel>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = StatusFilterBottomsheetBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val prefs = requireActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE)
        val current = arguments?.getString("statusFilter", "") ?: ""
        val comingFrom = arguments?.getString("comingFrom", "") ?: ""
        // In each pair, the first part is the label shown to the user and the second is the value
        // returned. The Duplicate row's value is the literal "Duplicate" and does not come from a
        // resource.
        val options = if (comingFrom == "Product_Edit_Menu") arrayListOf(
            prefs.getString("ArchiveKey", "Archive")!! to getString(R.string.menu_archive),
            prefs.getString("UnarchiveKey", "Unarchive")!! to getString(R.string.menu_unarchive),
            prefs.getString("DuplicateKey", "Duplicate")!! to "Duplicate",
            prefs.getString("DeleteKey", "Delete")!! to getString(R.string.menu_delete))
        else arrayListOf(
            prefs.getString("ActiveSTRKey", "Active")!! to getString(R.string.active),
            prefs.getString("ArchiveTitleKey", "Archive")!! to getString(R.string.menu_archive))
        // Example: with statusFilter "Archive" in status mode, the Archive row matches by label
        // and starts ticked, while Active starts unticked.
        for ((label, value) in options) items.add(MultipleStatusModel(label, R.color.black, value, label == current || value == current))
        binding!!.txtStatus.text = prefs.getString("StatusKey", "Status")
        binding!!.statusRecyclerView.layoutManager = LinearLayoutManager(requireActivity())
        val adapter = StatusAdapter(requireActivity(), items, object : StatusAdapter.OnItemClickListener {})
        binding!!.statusRecyclerView.adapter = adapter
        binding!!.applyBtn.setOnClickListener {
            // A newly ticked row wins over the one that was preselected.
            val checked = items.filter { it.isChecked() }
            // Example: current is "Active" and both rows are ticked, so Archive is returned. If
            // only the preselected row is ticked, that row is returned. If nothing is ticked, null
            // is passed and the sheet just closes.
            returnSelection(checked.firstOrNull { it.preferenceKey != current && it.defaultName != current } ?: checked.firstOrNull())
        }
        // Reset always returns the first row: Active in status mode, or the Archive action from
        // the product edit menu.
        binding!!.resetBtn.setOnClickListener { returnSelection(items[0]) }
    }

    private fun returnSelection(item: MultipleStatusModel?) {
        // The isAdded check keeps requireActivity from throwing on a detached fragment. With a
        // null item, nothing is delivered.
        if (item != null && isAdded) {
            val returnIntent = Intent()
            returnIntent.putExtra("preferenceName", item.preferenceKey)
            returnIntent.putExtra("defaultName", item.defaultName)
            val act = requireActivity()
            // NewTaxListActivity gets the result through forwardActivityResult under 1338. Every
            // other host relies on the target fragment, and nothing is delivered when there is
            // none.
            if (act is NewTaxListActivity) act.forwardActivityResult(1338, AppCompatActivity.RESULT_OK, returnIntent)
            else targetFragment?.onActivityResult(targetRequestCode, AppCompatActivity.RESULT_OK, returnIntent)
        }
        dismiss()
    }
}
