/*
 * Handles the estimate list's row taps, checkbox toggles, select-all and per-row action menu for
 * InvoiceListFragment, and keeps no state of its own. Every handler reads and writes the
 * fragment's fields directly. selectedInvoiceIds is the shared list of selected pks, mirrored into
 * each EstimateDetail's isSelected flag and pushed into estimateAdapter. Row actions first add the
 * tapped row's pk to that selection. They then either run DocumentToInvoiceConverter over the
 * whole selection with a reload callback, or pass email, limit and network checks before launching
 * PermissionChecker, whose result goes back to the fragment.
 */
package com.evdedor.Invoice

import android.Manifest.permission.READ_EXTERNAL_STORAGE
import android.Manifest.permission.WRITE_EXTERNAL_STORAGE
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import app.adapter.EstimateAdapter
import constants.AppConstants
import app.detail.AppUtils
import app.detail.EstimateDetail
import com.evdedor.Activity.TabletActivity
import com.evdedor.Utility.PermissionChecker
import com.evdedor.timetracker.R

class EstimateSelectionListener(
    private val fragment: InvoiceListFragment
) : EstimateAdapter.OnEstimateActionListener {

    /**
     * Only a tablet in landscape inside TabletActivity takes the first branch, which marks the
     * tapped pk as selected and filters with sortKey2. Every other case passes the pk straight to
     * applyStatusFilter, and both branches pass 2 as the second argument. The position must be
     * valid in estimateAdapter.items, or the lookup throws.
     */
    override fun onItemClick(position: Int) {

        val isTablet = AppUtils.isTablet(fragment.requireActivity())
        val isTabletActivity = fragment.requireActivity() is TabletActivity
        val isLandscape = fragment.resources.configuration.orientation ==
                Configuration.ORIENTATION_LANDSCAPE

        if (isTablet && isTabletActivity && isLandscape) {
            fragment.setSelectedKey(fragment.estimateAdapter.items[position].pk)
            // sortKey2 is read only after setSelectedKey has run, so this call and the filter
            // below both use whatever value the fragment holds at that point.
            fragment.estimateAdapter.setSelectedPk(fragment.sortKey2)
            fragment.applyFilter(fragment.sortKey2, 2)
        } else {
            fragment.applyStatusFilter(fragment.estimateAdapter.items[position].pk, 2)
        }

    }

    /**
     * Toggles pk in the shared selection: a present pk is removed and an absent one is added, so
     * two calls with the same pk restore the original state.
     */
    override fun onCheckChanged(pk: String, position: Int) {

        if (fragment.selectedInvoiceIds.contains(pk))
            fragment.selectedInvoiceIds.remove(pk)
        else
            fragment.selectedInvoiceIds.add(pk)

        // Every detail with this pk gets the same flag, so duplicate pks in estimateDetails stay
        // in step with the selection.
        fragment.estimateDetails
            .filter { it.pk == pk }
            .forEach { it.isSelected = fragment.selectedInvoiceIds.contains(pk) }

        fragment.estimateAdapter.updateSelectedPks(fragment.selectedInvoiceIds, position)

        // The listener is detached while isChecked is set, because setting it would otherwise call
        // the fragment's own onCheckedChanged and start a select-all or deselect-all. With 3
        // details and 3 selected pks the box becomes checked; with 2 of 3 it becomes unchecked.
        fragment.selectAllCheckBox.setOnCheckedChangeListener(null)
        fragment.selectAllCheckBox.isChecked = fragment.selectedInvoiceIds.size == fragment.estimateDetails.size
        fragment.selectAllCheckBox.setOnCheckedChangeListener(fragment)

        // isSelectAll2 starts true and turns false as soon as any selected pk in the adapter
        // belongs to an item whose status equals the invoiced string.
        fragment.isSelectAll2 = true
        for (i in 0 until fragment.estimateAdapter.items.size) {
            if (fragment.selectedInvoiceIds.contains(fragment.estimateAdapter.items[i].pk) &&
                fragment.estimateAdapter.items[i].status == fragment.resources.getString(R.string.invoiced)) {

                fragment.isSelectAll2 = false
                break
            }
        }

        if (fragment.isSelectionMode) {
            fragment.searchQuery = ""
        }
    }

    /**
     * selectedPks is replaced with a new empty list on every call. Selecting marks each item and
     * adds only pks not already in selectedInvoiceIds, so a repeated select-all adds no
     * duplicates; deselecting clears only the isSelected flags.
     */
    override fun onSelectAll(selected: Boolean, items: ArrayList<EstimateDetail>) {

        fragment.selectedPks = ArrayList<String>()
        if (selected) {
            items
                .filter { !it.isSelected }
                .forEach { it.isSelected = selected }
            fragment.selectedInvoiceIds.addAll(items.filter { it.isSelected && !fragment.selectedInvoiceIds.contains(it.pk) }.map { it.pk })
        } else {
            items
                .filter { it.isSelected }
                .forEach { it.isSelected = selected }
        }

        // This scan can only set isSelectAll2 to false, which happens when a selected adapter item
        // has the invoiced status; otherwise the flag keeps its earlier value.
        for (i in 0 until fragment.estimateAdapter.items.size) {
            if (fragment.estimateAdapter.items[i].isSelected &&
                fragment.estimateAdapter.items[i].status == fragment.resources.getString(R.string.invoiced)) {
                fragment.isSelectAll2 = false
                break
            }
        }

        fragment.estimateAdapter.setSelectedPks(fragment.selectedInvoiceIds)
        fragment.estimateAdapter.notifyDataSetChanged()
    }

    /**
     * The tapped row's pk joins the selection if it is absent, so every branch acts on that row
     * plus any rows already checked. Positions other than 0, 1 and 2 do nothing beyond this.
     */
    override fun onActionClick(position: Int, parcelableEstimateDetail: EstimateDetail, view: View) {

        fragment.selectedPks = ArrayList<String>()
        if (!fragment.selectedInvoiceIds.contains(parcelableEstimateDetail.pk)) fragment.selectedInvoiceIds.add(parcelableEstimateDetail.pk)

        when (position) {
            0 -> {
                // In the trash view a paid plan is required. The converter then gets 7 instead of
                // 0, and its callback also leaves selection mode, while the non-trash path only
                // reloads and clears pending state.
                if (fragment.statusFilter == fragment.resources.getString(R.string.menu_trash)) {
                    if (AppUtils.isPaidPlan()) {
                        DocumentToInvoiceConverter(fragment.requireActivity(), 0, 7, 0, fragment.selectedInvoiceIds, parcelableEstimateDetail.displayName) {
                            fragment.onReloadDocuments()
                            AppUtils.clearPending(fragment.requireActivity())
                            fragment.setSelectionMode(false, true)
                        }
                    } else {
                        fragment.showUpgradeDialog()
                    }
                } else {
                    DocumentToInvoiceConverter(fragment.requireActivity(), 0, 0, 0, fragment.selectedInvoiceIds, parcelableEstimateDetail.displayName) {
                        fragment.onReloadDocuments()
                        AppUtils.clearPending(fragment.requireActivity())
                    }
                }
            }

            1 -> {
                // In the trash view only the estimate limit is checked, and the converter gets 8
                // with an empty display name.
                if (fragment.statusFilter == fragment.resources.getString(R.string.menu_trash)) {

                    if (!AppUtils.checkLimit(fragment.requireActivity(), 0, 0,"estimate_limit")) {
                        fragment.showUpgradeDialog()
                    } else {
                        DocumentToInvoiceConverter(fragment.requireActivity(), 0, 8, 0, fragment.selectedInvoiceIds, "") {
                            fragment.onReloadDocuments()
                            AppUtils.clearPending(fragment.requireActivity())
                        }
                    }
                } else {
                    // The checks run in order: email, limit, network. The first one that fails
                    // shows its alert and stops.
                    if (!fragment.preferences.getBoolean("email_verified", AppConstants.DEFAULT_VERIFY_EMAIL)) {
                        fragment.showUnverifiedAlert()
                    } else if (!AppUtils.checkLimit(fragment.requireActivity(), 0, 0,"estimate_limit")) {
                        fragment.showUpgradeDialog()
                    } else if (AppUtils.isNetworkAvailable(fragment.requireActivity())) {
                        // actionType is set to 0 before the launch, so it already holds that value
                        // when the callback calls handleActivityResult; position 2 sets 2 on the
                        // same path. If activityResultHelper is null, nothing is launched.
                        fragment.actionType = 0
                        val intent = Intent(fragment.requireActivity(), PermissionChecker::class.java)
                        intent.putExtra("requestPermission", arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE))

                        // 1333 is the storage permission request code
                        fragment.activityResultHelper?.launch(1333, intent) { resultCode, data ->
                            fragment.handleActivityResult(1333, resultCode, data)
                        }
                    } else {
                        // Without a network this path shows only the network alert, which its OK
                        // button dismisses.
                        fragment.dialogHelper.showAlertDialog(
                            fragment.requireActivity(),
                            fragment.preferences.getString("AlertKey", "Alert"),
                            fragment.preferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."),
                            fragment.preferences.getString("OkeyKey", "OK"),
                            "no",
                            false, false, "no",
                            { dialog, _ -> dialog.cancel() },
                            null, null, false
                        )
                    }
                }
            }

            // Runs the same email, limit and network chain as the non-trash case of position 1,
            // but whatever the statusFilter, and records actionType 2.
            2 -> {
                if (!fragment.preferences.getBoolean("email_verified", AppConstants.DEFAULT_VERIFY_EMAIL)) {
                    fragment.showUnverifiedAlert()
                } else if (!AppUtils.checkLimit(fragment.requireActivity(), 0, 0,"estimate_limit")) {
                    fragment.showUpgradeDialog()
                } else if (AppUtils.isNetworkAvailable(fragment.requireActivity())) {
                    fragment.actionType = 2
                    val intent = Intent(fragment.requireActivity(), PermissionChecker::class.java)
                    intent.putExtra("requestPermission", arrayOf(READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE))

                    // 1333 is the storage permission request code
                    fragment.activityResultHelper?.launch(1333, intent) { resultCode, data ->
                        fragment.handleActivityResult(1333, resultCode, data)
                    }
                } else {
                    fragment.dialogHelper.showAlertDialog(
                        fragment.requireActivity(),
                        fragment.preferences.getString("AlertKey", "Alert"),
                        fragment.preferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."),
                        fragment.preferences.getString("OkeyKey", "OK"),
                        "no",
                        false, false, "no",
                        { dialog, _ -> dialog.cancel() },
                        null, null, false
                    )
                }
            }
        }
    }
}
