/*
 * Handles ProjectSelectionAdapter events for a ProjectTaskListingFragment by reading and writing
 * the fragment's fields directly. Toggling one row or all rows keeps four things in agreement:
 * fragment.selectedPks, each item's selected flag, the adapter's copy of the selection, and, for
 * single toggles, the footer select-all checkbox. A row click opens the project in one of two
 * ways. On a tablet hosted by a TabletActivity in landscape it opens an in-place detail pane.
 * Otherwise it starts TaskListingActivityNew with the item's fields as string extras.
 */
package app.listing.ui

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import app.adapter.ProjectSelectionAdapter
import app.detail.AppUtils
import app.detail.ItemSummary
import com.evdedor.Activity.TabletActivity
import com.evdedor.ProjectTask.TaskListingActivityNew

class ProjectTaskSelectionCallback(
    private val fragment: ProjectTaskListingFragment,
) : ProjectSelectionAdapter.OnProjectSelectionListener {

    override fun onItemNameChanged(
        position: Int,
        peopleName: String,
        parcelableProjectTaskDetail: ItemSummary,
    ) {
        fragment.showProjectDialog(false, peopleName, parcelableProjectTaskDetail)
    }

    /**
     * Membership is flipped. For example, selectedPks ["a","b"] toggled with "a" becomes ["b"],
     * and every item coded "a" is then marked unselected.
     */
    override fun onItemToggled(pk: String, position: Int) {
        if (fragment.selectedPks.contains(pk)) {
            fragment.selectedPks.remove(pk)
        } else {
            fragment.selectedPks.add(pk)
        }

        // Every item with this code takes the new membership, so rows sharing a code stay in step.
        fragment.projectTaskList.filter { it.code == pk }.forEach {
            it.selected = fragment.selectedPks.contains(pk)
        }

        fragment.projectTaskListingAdapter.updateSelectedPks(fragment.selectedPks, position)
        // The fragment is detached as the checkbox listener while isChecked is set, so this change
        // does not reach the fragment's select-all handling. It is reattached right after.
        fragment.footerCheckbox.setOnCheckedChangeListener(null)
        // The box is checked only when the counts match, for example 5 selected of 5 rows. An
        // empty list with no selections also gives 0 == 0 and checks it.
        fragment.footerCheckbox.isChecked = fragment.selectedPks.size == fragment.projectTaskList.size
        fragment.footerCheckbox.setOnCheckedChangeListener(fragment)
        if (fragment.isEditMode) fragment.refreshListUi()
    }

    override fun onSelectAllChanged(
        selected: Boolean,
        items: ArrayList<ItemSummary>,
    ) {
        // The list is replaced, not cleared, so the selection is rebuilt from items alone. A
        // deselect-all leaves it empty.
        fragment.selectedPks = arrayListOf()
        if (selected) {
            items.filter { !it.selected }.forEach { it.selected = selected }
            // After the flag pass every item is selected, so this adds the code of every entry in
            // items.
            fragment.selectedPks.addAll(items.filter { it.selected }.map { it.code }.toMutableList())
        } else {
            items.filter { it.selected }.forEach { it.selected = selected }
        }
        fragment.projectTaskListingAdapter.setSelectedPks(fragment.selectedPks)
        // A full refresh is used because every row's checked state may have changed.
        fragment.projectTaskListingAdapter.notifyDataSetChanged()
    }

    override fun onItemClick(position: Int, parcelableProjectTaskDetail: ItemSummary) {
        if (AppUtils.isTablet(fragment.requireActivity()) && fragment.requireActivity() is TabletActivity) {
            // Only landscape highlights the row and opens the detail pane in place. Portrait
            // tablets take the same activity launch as phones.
            if (fragment.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
                fragment.selectedProjectPk = parcelableProjectTaskDetail.code
                fragment.projectTaskListingAdapter.updateSelectedPk(fragment.selectedProjectPk)
                // Arguments go in the order code, amount, extra (null becomes ""), type, status.
                fragment.openProjectDetail(
                    fragment.selectedProjectPk,
                    parcelableProjectTaskDetail.amount,
                    parcelableProjectTaskDetail.extra ?: "",
                    parcelableProjectTaskDetail.type,
                    parcelableProjectTaskDetail.status
                )

            } else {
                // The extra keys map unevenly: extra goes under "peopleName", type under
                // "hourlyRate", amount under "projectName" and status under "peoplePk".
                val intent = Intent(fragment.activity, TaskListingActivityNew::class.java)
                val bundle = Bundle()
                bundle.putString("comingFrom", "projectList")
                bundle.putString("projectPk", parcelableProjectTaskDetail.code)
                bundle.putString("peopleName", parcelableProjectTaskDetail.extra)
                bundle.putString("hourlyRate", parcelableProjectTaskDetail.type)
                bundle.putString("projectName", parcelableProjectTaskDetail.amount)
                bundle.putString("peoplePk", parcelableProjectTaskDetail.status)
                bundle.putString("project_status", fragment.projectStatus)
                intent.putExtras(bundle)
                fragment.startActivity(intent)
            }
        } else {
            // Non-tablets, and tablets whose activity is not a TabletActivity, launch with the
            // same extras as the portrait tablet case.
            val intent = Intent(fragment.activity, TaskListingActivityNew::class.java)
            val bundle = Bundle()
            bundle.putString("comingFrom", "projectList")
            bundle.putString("projectPk", parcelableProjectTaskDetail.code)
            bundle.putString("peopleName", parcelableProjectTaskDetail.extra)
            bundle.putString("hourlyRate", parcelableProjectTaskDetail.type)
            bundle.putString("projectName", parcelableProjectTaskDetail.amount)
            bundle.putString("peoplePk", parcelableProjectTaskDetail.status)
            bundle.putString("project_status", fragment.projectStatus)
            intent.putExtras(bundle)
            fragment.startActivity(intent)
        }
    }


}
