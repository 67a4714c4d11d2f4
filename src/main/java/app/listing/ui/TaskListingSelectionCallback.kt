/*
 * Handles TaskAdapter events for a TaskListFragment by mutating the fragment's selection and state
 * directly. A row click does one of three things, depending on comingFrom and the device layout:
 * it returns the task to the caller, opens the tablet detail pane, or starts TaskDetailActivity
 * for a result. Checkbox events keep selectedIds, each item's selected flag, the adapter and the
 * footer checkbox in agreement. Row menu actions first make the tapped row the only selection.
 * They then check linked documents before deleting, check the task limit before adding, or apply a
 * status change.
 */
package app.listing.ui

import android.content.Intent
import android.content.res.Configuration
import android.view.View
import app.adapter.TaskAdapter
import database.DatabaseHelper
import app.detail.AppUtils
import app.detail.ProjectItem
import com.evdedor.Activity.TabletActivity
import com.evdedor.ProjectTask.TaskDetailActivity
import com.evdedor.timetracker.R

class TaskListingSelectionCallback(
    private val fragment: TaskListFragment,
) : TaskAdapter.Listener {

    override fun onItemClick(position: Int, parcelableTaskDetail: ProjectItem) {
        // In single-task selection mode the tapped task is handed back, and no detail screen
        // opens.
        if (fragment.comingFrom == "selectSingleTask") {
            fragment.runReturnSelectedTask(parcelableTaskDetail)
        } else if (fragment.comingFrom == "servicesList" &&
            AppUtils.isTablet(fragment.requireActivity()) && fragment.requireActivity() is TabletActivity &&
            fragment.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        ) {
            // The detail opens only if at least one of locked, inactive or defaultService is true.
            // Otherwise the click does nothing, and the same gate applies in the launch branch
            // below.
            if (fragment.locked || fragment.inactive || fragment.defaultService) {
                fragment.selectedTaskPk = parcelableTaskDetail.pk
                fragment.taskListAdapter.setSelectedPk(fragment.selectedTaskPk)
                fragment.runOpenTaskDetail()
            }
        } else {
            if (fragment.locked || fragment.inactive || fragment.defaultService) {
                val intent = Intent(fragment.requireActivity(), TaskDetailActivity::class.java)
                intent.putExtra("comingFrom", fragment.comingFrom)
                intent.putExtra("PK", parcelableTaskDetail.pk)
                // The currency comes from the first companyDetails entry, or "" when there are
                // none.
                val currencyCode = if (fragment.companyDetails.size > 0) {
                    fragment.companyDetails[0].selectedCurrency
                } else {
                    ""
                }
                intent.putExtra("CURRENCY", currencyCode)
                intent.putExtra("TASKTOPROJECT", fragment.projectPk)
                // REORDER_TO_FRONT brings an existing TaskDetailActivity forward instead of
                // stacking a new one.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                // If launcher is null, nothing is launched. Request code 101 is passed back
                // together with the result to forwardActivityResult.
                fragment.launcher?.launch(101, intent) { resultCode, data ->
                    fragment.forwardActivityResult(101, resultCode, data)
                }
            }
        }
    }

    override fun onItemCheckedChanged(pk: String, position: Int) {
        if (fragment.selectedIds.contains(pk)) {
            fragment.selectedIds.remove(pk)
        } else {
            fragment.selectedIds.add(pk)
        }

        // Every task with this pk takes the new membership, for example all are set to false once
        // "a" is removed.
        val taskItem = fragment.taskList.filter { it.pk == pk }
        taskItem.forEach {
            it.selected = fragment.selectedIds.contains(pk)
        }

        fragment.taskListAdapter.updateSelectedPks(fragment.selectedIds, position)
        // The fragment's listener is removed while isChecked is set, so this change does not
        // trigger its select-all handling.
        fragment.footerCheckbox.setOnCheckedChangeListener(null)
        fragment.footerCheckbox.isChecked = fragment.selectedIds.size == fragment.taskList.size
        fragment.footerCheckbox.setOnCheckedChangeListener(fragment)
        // The count label is refreshed only in edit mode.
        if (fragment.editMode) fragment.runUpdateTaskCountLabel()
    }

    override fun onSelectAll(
        selected: Boolean,
        items: ArrayList<ProjectItem>
    ) {
        // The selection is rebuilt from items. After selecting, every item's pk is added; after
        // deselecting, it stays empty.
        fragment.selectedIds = arrayListOf()
        if (selected) {
            items.filter { !it.selected }.forEach { it.selected = selected }
            fragment.selectedIds.addAll(items.filter { it.selected }.map { it.pk }.toMutableList())
        } else {
            items.filter { it.selected }.forEach { it.selected = selected }
        }
        fragment.taskListAdapter.setSelectedPks(fragment.selectedIds)
        fragment.taskListAdapter.notifyDataSetChanged()
    }

    override fun onItemMenuAction(
        position: Int,
        parcelableTaskDetail: ProjectItem,
        view: View?
    ) {
        // Here position is a menu action code, not a row index. Codes other than 1 to 4 are
        // ignored.
        when (position) {
            1 -> {
                // The tapped task replaces any existing multi-selection, so only it is checked for
                // linked documents.
                fragment.selectedIds = ArrayList()
                fragment.selectedIds.add(parcelableTaskDetail.pk)
                // The database is opened before the linked-document checks and closed after both
                // branches have run.
                val dbHelper = DatabaseHelper(fragment.activity)
                dbHelper.openDatabase()
                // Count the selected tasks that are already linked to documents
                var lockTaskIFH = 0
                // With the single id selected above, lockTaskIFH ends as 0 or 1.
                for (holder in fragment.selectedIds.indices) {
                    if (fragment.checkLinkedDocuments(
                            dbHelper,
                            fragment.selectedIds[holder]
                        )
                    ) {
                        lockTaskIFH++
                    }
                }

                // When every selected task is linked (for example 1 of 1), an alert replaces the
                // delete confirmation.
                if (lockTaskIFH == fragment.selectedIds.size) {
                    val runnable = Runnable {
                        val alertMsg = fragment.preferences().getString(
                            "TaskAlreadyInUseMsg",
                            "The selected Task('s) can’t be deleted because it’s already in use."
                        )
                        val releaseTitle = fragment.preferences().getString("AlertKey", "Alert")

                        // An Archive button is offered only when statusFilter is not the archive
                        // menu string. Inside the archive view, its label is "" and its flag is
                        // false. The Archive button calls forwardApplyTaskStatusChange(true,
                        // false).
                        fragment.alertHelper().showAlertDialog(
                            fragment.activity,
                            releaseTitle,
                            alertMsg,
                            fragment.preferences().getString("OkeyKey", "OK"),
                            if (fragment.statusFilter == fragment.resources.getString(R.string.menu_archive)) {
                                ""
                            } else {
                                fragment.preferences().getString("ArchiveTitleKey", "Archive")
                            },
                            false,
                            fragment.statusFilter != fragment.resources.getString(R.string.menu_archive),
                            "no",
                            { dialog, _ ->
                                dialog.cancel()
                            },
                            { _, _ ->
                                fragment.forwardApplyTaskStatusChange(true, false)
                            },
                            null,
                            false
                        )
                    }
                    // The alert is posted to the UI thread. activity!! throws if the fragment is
                    // no longer attached.
                    fragment.activity!!.runOnUiThread(runnable)

                } else {
                    // With no linked tasks the confirmation gets false. With some but not all
                    // linked, it gets true.
                    if (lockTaskIFH == 0) {
                        fragment.forwardDeleteConfirmation(
                            fragment.selectedIds.size,
                            false,
                            true
                        )
                    } else {
                        fragment.forwardDeleteConfirmation(
                            fragment.selectedIds.size,
                            true,
                            true
                        )
                    }
                }

                dbHelper.closeDatabase()
            }

            // If isWithinLimit returns false for "task_limit", the purchase screen opens instead
            // of adding.
            2 -> {
                if (!AppUtils.isWithinLimit(
                        fragment.requireActivity(),
                        0,
                        0,
                        "task_limit"
                    )
                ) {
                    fragment.openPurchaseScreen()
                } else {
                    // The tapped task is passed to addTaskToDatabase with both isLink and
                    // isCheckLimit set to true.
                    fragment.addTaskToDatabase(
                        taskDetail = parcelableTaskDetail,
                        activity = fragment.activity,
                        isLink = true,
                        isCheckLimit = true,
                    )

                }
            }

            // Codes 3 and 4 act the same: the tapped task alone is selected, then the change is
            // applied with (true, true).
            3, 4 -> {
                fragment.selectedIds = ArrayList()
                fragment.selectedIds.add(parcelableTaskDetail.pk)
                fragment.forwardApplyTaskStatusChange(true, true)
            }
        }
    }
}
