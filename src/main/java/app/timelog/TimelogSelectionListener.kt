/*
 * Turns row events from the time log adapter into actions on the owning TimelogListFragment, using
 * its public fields and methods. The handlers share the fragment's selectedIds list of keys.
 * Delete, select-all and row toggles rewrite that list, the limit check reads its size, and the
 * adapter and footer checkbox are then synced from it. Other handlers gate saving behind trial,
 * purchase and subscription checks, and open the invoice screen through the fragment's result
 * launcher. On landscape tablets inside TabletActivity, a tapped row filters by its key instead of
 * running a search.
 */
package app.timelog

import android.content.Intent
import android.content.res.Configuration
import android.os.Bundle
import android.view.View
import app.adapter.TimelogAdapter
import constants.AppConstants
import app.detail.AppUtils
import app.detail.ParcelableTimelogDetail
import com.evdedor.Activity.TabletActivity
import com.evdedor.Invoice.InvoiceActivity
import com.evdedor.Models.TimelogDetail
import com.evdedor.Models.TimelogDetailItem
import java.util.Locale

class TimelogSelectionListener(private val fragment: TimelogListFragment) : TimelogAdapter.TimelogActionListener {

    override fun onItemActionClicked(
        id: Int,
        parcelableTimelogDetail: ParcelableTimelogDetail,
        view: View
    ) {
        when (id) {
            // Ask before deleting this time log
            1 -> {
                // The selection is replaced by a one-element list, so deleteSelected acts on this
                // row only and any earlier multi-selection is dropped; a null key is stored as an
                // empty string.
                fragment.selectedIds = arrayListOf()
                fragment.selectedIds.add(parcelableTimelogDetail.getPk() ?: "")
                // Texts come from preferences with built-in fallbacks, and "%lu" becomes "this".
                // The positive action deletes the row and then re-enables selection, while the
                // negative action only cancels the dialog.
                fragment.appUtils.showAlertDialog(
                    fragment.activity,
                    fragment.preferences.getString("AlertKey", "Alert"),
                    fragment.preferences.getString("AskForDeleteTimeLogMsg", "Are you sure you want to delete %lu time log?")!!
                        .replace("%lu", "this"),
                    fragment.preferences.getString("YesKey", "Yes"),
                    fragment.preferences.getString("NoKey", "No"),
                    false,
                    true,
                    "no",
                    { _, _ -> fragment.deleteSelected(); fragment.setSelectionEnabled(true) },
                    { dialog, _ -> dialog.cancel() },
                    null,
                    true
                )

            }

            2 -> {
                val currentNumberOfTimelogs = fragment.appUtils.getTimelogCount(fragment.activity)

                // The checks run in order. The limit screen shows when there are 5 or more time
                // logs, the trial is taken, and there is no purchase and no active subscription.
                // With no trial, no purchase and no subscription, the free-trial popup shows
                // instead. Otherwise the save still depends on isWithinLimit.
                if (currentNumberOfTimelogs >= 5 && fragment.preferences.getBoolean("trial_taken", false) &&
                    !fragment.preferences.getBoolean("purchase_found", false) && !AppUtils.hasActiveSubscription()) {

                    val limitKeyText = fragment.preferences.getString(
                        "FreeUserTimelogsLimitKey", "You've %@ timelogs and as per free version allowing 5 timelogs, kindly purchase the plan required for the data to continue."
                    )

                    // With 7 time logs, the fallback text reads "You've 7 timelogs ...". The
                    // message and type are stored before showUpgradeScreen is called.
                    AppConstants.limitMessage = limitKeyText!!.replace(
                        "%@",
                        "$currentNumberOfTimelogs"
                    )

                    AppConstants.messageType = "limit"

                    fragment.showUpgradeScreen()
                } else if (!fragment.preferences.getBoolean("purchase_found", false) &&
                    !fragment.preferences.getBoolean("trial_taken", false) && !AppUtils.hasActiveSubscription()) {

                    fragment.openFreeTrialPopup(
                        fragment.preferences.getString("TimeLogtitleKey", "Time Log")!!
                            .lowercase(Locale.ROOT)
                    )
                } else {

                    // The number of currently selected ids is passed as the count to check against
                    // "timelog_limit".
                    if (!AppUtils.isWithinLimit(fragment.requireActivity(), 0, fragment.selectedIds.size, "timelog_limit")) {

                        fragment.showUpgradeScreen()

                    } else {

                        // A null or missing id becomes 0.
                        fragment.saveTimelogDetail(parcelableTimelogDetail, parcelableTimelogDetail.getId()?.toInt() ?: 0, false, true, false)

                    }
                }
            }

            // Open a new invoice for this time log
            3 -> {
                fragment.setSelectedFilter("3")
                // The one key travels as the "timelogPk" string array, while "PK" stays empty.
                val pkList: ArrayList<String> = arrayListOf()
                pkList.add(parcelableTimelogDetail.getPk() ?: "")

                val b = Bundle()
                b.putString("PK", "")
                b.putInt("comingFrom", 6)
                b.putInt("category", 1)
                b.putInt("IS_FROM", 6)
                b.putStringArray("timelogPk", pkList.toTypedArray())
                b.putBoolean("isDetail", false)

                val intent = Intent(fragment.activity, InvoiceActivity::class.java)
                // With REORDER_TO_FRONT, an InvoiceActivity already in the task is brought forward
                // instead of being stacked again.
                intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT)
                intent.putExtras(b)

                // If resultLauncher is null, nothing is launched. The result is handed back to the
                // fragment under the same code, 1340.
                fragment.resultLauncher?.launch(1340, intent) { resultCode, data ->
                    fragment.forwardActivityResult(1340, resultCode, data)
                }
            }
        }
    }

    override fun onSelectionStateChanged(selected: Boolean, items: ArrayList<TimelogDetail>) {
        // The whole selection is rebuilt. Selecting adds the key of every TimelogDetailItem row,
        // while deselecting leaves the list empty. Rows of other types are skipped.
        fragment.selectedIds = arrayListOf()
        val timelogDetailItems = fragment.timelogDetailTypes.filterIsInstance<TimelogDetailItem>()

        timelogDetailItems.forEach {

            // The !! throws if an item row has no detail attached.
            it.parcelableTimelogDetailArrayList!!.setSelected(selected)
            if (selected) fragment.selectedIds.add(it.parcelableTimelogDetailArrayList!!.getPk() ?: "")
        }

        fragment.timelogListingAdapter.setMultipleSelectionPks(fragment.selectedIds)
        fragment.timelogListingAdapter.notifyDataSetChanged()
    }

    override fun onItemSelectionToggled(pk: String, position: Int) {
        // This flips the key's membership, so a second tap on the same row removes it again.
        if (fragment.selectedIds.contains(pk)) {
            fragment.selectedIds.remove(pk)
        } else {
            fragment.selectedIds.add(pk)
        }
        // position indexes timelogDetailTypes, and only TimelogDetailItem rows carry a selected
        // flag.
        val item = fragment.timelogDetailTypes[position]
        if (item is TimelogDetailItem) item.parcelableTimelogDetailArrayList!!.setSelected(fragment.selectedIds.contains(pk))
        fragment.timelogListingAdapter.updateMultipleSelectionAt(fragment.selectedIds, position)

        // The listener is detached so that setting isChecked here does not call the fragment's own
        // handler. The box is checked only when every item row is selected, so 3 of 4 leaves it
        // unchecked.
        fragment.footerCheckbox.setOnCheckedChangeListener(null)
        fragment.footerCheckbox.isChecked = (fragment.selectedIds.size == fragment.timelogDetailTypes.filterIsInstance<TimelogDetailItem>().size)
        fragment.footerCheckbox.setOnCheckedChangeListener(fragment)

        // Totals are recomputed only while a filter is applied.
        if(fragment.isFilterApplied()) fragment.refreshTotals()
    }

    override fun onTimelogAdded(success: Boolean) {
        if (success) {
            // In view mode with a project, a blank record is built and saved with type "1", an
            // empty key, the fragment's parentId and status "0". In the other cases the list is
            // reloaded and the change is broadcast.
            if (fragment.isFromViewMode() && fragment.projectId.isNotEmpty()) {
                val newTimelog = ParcelableTimelogDetail().apply {
                    setType("1")
                    setPk("")
                    setParentId(fragment.parentId)
                    setStatus("0")
                }

                val newId = newTimelog.getId()
                fragment.saveTimelogDetail(newTimelog, newId?.toInt() ?: 0, true, true, false)
            } else {
                fragment.reloadData()
                AppUtils.notifyDataChanged(fragment.activity)
            }
        } else {
            // A failed add always leads to the upgrade screen.
            fragment.showUpgradeScreen()
        }
    }

    override fun onPurchaseRequired(shouldShowDialog: Boolean) {
        if (shouldShowDialog) {
            fragment.openFreeTrialPopup(
                fragment.preferences.getString("TimeLogtitleKey", "Time Log")!!
                    .lowercase(Locale.ROOT)
            )
        }
    }

    override fun onTimerAction(
        pk: String,
        position: Int,
        lastInTime: String,
        accumulativeHour: Long,
        time: String,
        pageState: Int,
        isRefreshing: Boolean
    ) {
        // The page state is set both before and after saveTimelogEntry, so it equals pageState
        // when this method returns.
        fragment.setPageState(pageState)
        fragment.saveTimelogEntry(
            pk,
            position,
            lastInTime,
            accumulativeHour,
            time
        )

        fragment.setPageState(pageState)
        fragment.isRefreshing = isRefreshing
        // The redraw runs on the UI thread and targets fragment.scrollPosition rather than the
        // position argument.
        fragment.requireActivity().runOnUiThread {
            fragment.binding.recyclerviewTimelogList.adapter?.notifyItemChanged(fragment.scrollPosition)
        }

        // Outside view mode, on a landscape tablet in TabletActivity, the timed row becomes the
        // selected key and the filter is applied to it.
        if (!fragment.isFromViewMode() && AppUtils.isTablet(fragment.requireActivity()) &&
            fragment.requireActivity() is TabletActivity && fragment.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fragment.filterType = pk
            fragment.timelogListingAdapter.setSelectedPk(fragment.filterType)
            fragment.applyFilterText(fragment.filterType)
        }
    }

    override fun onItemClicked(
        position: Int,
        parcelableTimelogDetailArrayList: ParcelableTimelogDetail
    ) {
        // On a landscape tablet in TabletActivity, the tapped row is highlighted and used as a
        // filter. Everywhere else, its key is passed to applySearchText.
        if(AppUtils.isTablet(fragment.requireActivity()) && fragment.requireActivity() is TabletActivity &&
            fragment.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fragment.filterType = parcelableTimelogDetailArrayList.getPk() ?: ""
            fragment.timelogListingAdapter.setSelectedPk(fragment.filterType)
            fragment.applyFilterText(parcelableTimelogDetailArrayList.getPk() ?: "")
        } else {
            fragment.applySearchText(parcelableTimelogDetailArrayList.getPk() ?: "")
        }
    }
}
