/*
 * Handles row events from the estimate adapter by changing state on an InvoiceListFragment, which
 * holds the selection list, status flags and menu context that every callback reads and writes.
 * Checkbox and select-all events update fragment.selectedInvoiceIds and the isSelected flags on
 * items. Each then recomputes the fragment's flags from the statuses of the selected adapter
 * items. Action clicks first add the clicked row to the same selection. Each then either starts a
 * DocumentToInvoiceConverter, whose completion listener reloads documents and refreshes the menu,
 * or launches PermissionChecker through activityResultHelper, whose result returns to
 * handleActivityResult.
 */
package com.evdedor.Invoice

import app.adapter.EstimateAdapter
import android.Manifest
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import com.evdedor.Activity.TabletActivity
import com.evdedor.Utility.PermissionChecker
import com.evdedor.timetracker.R
import constants.AppConstants
import app.detail.AppUtils
import app.detail.EstimateDetail

/**
 * Keeps no state of its own besides callback values; everything it reads or changes lives on the
 * fragment passed in.
 */
internal class DeliveryChallanItemListener(
    private val fragment: InvoiceListFragment,
) : EstimateAdapter.OnEstimateActionListener {

    override fun onItemClick(position: Int) {
        // The branch taken depends on the layout: only a tablet hosted by TabletActivity in
        // landscape goes through setCurrentPk plus adapter highlighting, where sortKey2 is read
        // after setCurrentPk runs; any other layout sends the clicked row's pk straight to
        // applyStatusFilter.
        if (AppUtils.isTablet(fragment.requireActivity()) && fragment.requireActivity() is TabletActivity && fragment.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fragment.setCurrentPk(fragment.estimateAdapter.items[position].pk)
            fragment.estimateAdapter.setSelectedPk(fragment.sortKey2)
            fragment.applyFilter(fragment.sortKey2, 16)
        } else
            fragment.applyStatusFilter(fragment.estimateAdapter.items[position].pk, 16)

    }

    override fun onCheckChanged(pk: String, position: Int) {

        // Toggles membership, so a pk is never added twice and a second click on the same row
        // removes it.
        if (!fragment.selectedInvoiceIds.contains(pk)) fragment.selectedInvoiceIds.add(pk) else fragment.selectedInvoiceIds.remove(pk)

        // Mirrors the new membership onto every detail sharing this pk, so the flag and the id
        // list agree.
        fragment.estimateDetails.filter { it.pk == pk }.forEach {
            it.isSelected = fragment.selectedInvoiceIds.contains(pk)
        }
        fragment.estimateAdapter.updateSelectedPks(fragment.selectedInvoiceIds, position)

        // Detaching the listener keeps the programmatic isChecked change from firing the
        // fragment's own select-all callback; e.g. with 3 of 3 details selected the box is ticked
        // silently, then the listener is reattached.
        fragment.selectAllCheckBox.setOnCheckedChangeListener(null)
        fragment.selectAllCheckBox.isChecked = fragment.selectedInvoiceIds.size == fragment.estimateDetails.size
        fragment.selectAllCheckBox.setOnCheckedChangeListener(fragment)
        // selectAll2 starts true and is cleared by the loop below if any selected adapter item has
        // the invoiced status.
        fragment.setSelectAll2(true)

        for (i in 0 until fragment.estimateAdapter.items.size) {
            if (fragment.selectedInvoiceIds.contains(fragment.estimateAdapter.items[i].pk) && fragment.estimateAdapter.items[i].status == fragment.resources.getString(
                    R.string.invoiced
                )
            ) {
                fragment.setSelectAll2(false)
                break
            }
        }

        // All four flags are reset first so that only the single-selection check below can turn
        // them on.
        fragment.setLoading(false)
        fragment.setDraft(false)
        fragment.setRecurring(false)
        fragment.setLocked(false)

        // Each count uses the items whose pk is selected; the variable names do not match the
        // status strings they count, e.g. loadingList counts draft items.
        val filteredList = fragment.estimateAdapter.items.filter { fragment.selectedInvoiceIds.contains(it.pk) }
        val loadingList = filteredList.filter { it.status == fragment.resources.getString(R.string.draft) }.size
        val draftList = filteredList.filter { it.status == fragment.resources.getString(R.string.menu_open) }.size
        val recurringList = filteredList.filter { it.status == fragment.resources.getString(R.string.menu_delivered) }.size
        val editableList = filteredList.filter { it.status == fragment.resources.getString(R.string.menu_returned) }.size

        // Flags are set only for exactly one selected id; e.g. a single returned item gives
        // editableList 1, so locked becomes true and selectAll2 false, while with two ids selected
        // every flag stays false.
        if (fragment.selectedInvoiceIds.size == 1) {
            if (loadingList == fragment.selectedInvoiceIds.size) fragment.setLoading(true)
            if (draftList == fragment.selectedInvoiceIds.size) fragment.setDraft(true)
            if (recurringList == fragment.selectedInvoiceIds.size) fragment.setRecurring(true)
            if (editableList == fragment.selectedInvoiceIds.size) {
                fragment.setLocked(true)
                fragment.setSelectAll2(false)
            }
        }

        // In selection mode the search query is reset to empty after every toggle.
        if (fragment.isSelectionMode)
            fragment.setSearchQuery("")

    }

    /**
     * On select, every passed item is marked selected and only pks not already present are
     * appended, so repeated select-all adds no duplicates; on deselect only the isSelected flags
     * are cleared and selectedInvoiceIds is not changed here.
     */
    override fun onSelectAll(selected: Boolean, items: ArrayList<EstimateDetail>) {

        fragment.setTempSelectedIds(arrayListOf())
        if (selected) {
            items.filter { !it.isSelected }.forEach { it.isSelected = selected }
            fragment.selectedInvoiceIds.addAll(items.filter { it.isSelected == selected && !fragment.selectedInvoiceIds.contains(it.pk) }.map { it.pk })
        } else {
            items.filter { it.isSelected }.forEach { it.isSelected = selected }
        }

        // Unlike onCheckChanged, this checks the items' isSelected flags rather than the id list,
        // and selectAll2 is not set back to true beforehand.
        for (i in 0..fragment.estimateAdapter.items.size - 1) {
            if (fragment.estimateAdapter.items[i].isSelected && fragment.estimateAdapter.items[i].status == fragment.resources.getString(
                    R.string.invoiced
                )
            ) {
                fragment.setSelectAll2(false)
                break
            }
        }

        fragment.setLoading(false)
        fragment.setDraft(false)
        fragment.setRecurring(false)
        fragment.setLocked(false)
        // Select-all also sets editable to true, which the single-checkbox path does not touch.
        fragment.setEditable(true)

        val filteredList = fragment.estimateAdapter.items.filter { fragment.selectedInvoiceIds.contains(it.pk) }

        val loadingList = filteredList.filter {
            it.status == fragment.resources.getString(R.string.draft)
        }.size
        val draftList = filteredList.filter {
            it.status == fragment.resources.getString(R.string.menu_open)
        }.size
        val recurringList = filteredList.filter {
            it.status == fragment.resources.getString(R.string.menu_delivered)
        }.size
        val editableList = filteredList.filter {
            it.status == fragment.resources.getString(R.string.menu_returned)
        }.size

        if (fragment.selectedInvoiceIds.size == 1) {
            if (loadingList == fragment.selectedInvoiceIds.size) {
                fragment.setLoading(true)
            }
            if (draftList == fragment.selectedInvoiceIds.size) {
                fragment.setDraft(true)
            }
            if (recurringList == fragment.selectedInvoiceIds.size) {
                fragment.setRecurring(true)
            }
            if (editableList == fragment.selectedInvoiceIds.size) {
                fragment.setLocked(true)
                fragment.setSelectAll2(false)
            }
        }

        // The adapter gets the whole id list and a full redraw, since any number of rows may have
        // changed.
        fragment.estimateAdapter.setSelectedPks(fragment.selectedInvoiceIds)
        fragment.estimateAdapter.notifyDataSetChanged()

    }

    // 1333 is the request code used for the storage permission check
    private val onDefaultStorageResult: ((Int, Intent?) -> Unit) =
        { resultCode, data ->
            fragment.handleActivityResult(1333, resultCode, data)
        }

    /**
     * Used as the button callback of the offline alert; it only cancels the dialog.
     */
    private val cancelDefaultDialog: (dialog: DialogInterface, which: Int) -> Unit = { dialog, _ ->
        dialog.cancel()
    }

    /**
     * Reloads the list and refreshes the activity menu once the converter finishes;
     * finishTrashAction has the same body.
     */
    private val finishDeleteAction = DocumentToInvoiceConverter.CompletionListener {
        fragment.onReloadDocuments()
        AppUtils.refreshMenu(fragment.requireActivity())

    }

    private val finishTrashAction = DocumentToInvoiceConverter.CompletionListener {
        fragment.onReloadDocuments()
        AppUtils.refreshMenu(fragment.requireActivity())
    }

    /**
     * Does the same reload and refresh, and also leaves selection mode through setSelectionMode.
     */
    private val finishDeleteAndRefresh = DocumentToInvoiceConverter.CompletionListener {
        fragment.onReloadDocuments()
        AppUtils.refreshMenu(fragment.requireActivity())
        fragment.setSelectionMode(false, true)
    }

    /**
     * Has the same body as onDefaultStorageResult, so only the fragment's actionType, set just
     * before launch (0 or 2), tells the two permission results apart.
     */
    private val onExportStorageResult: ((Int, Intent?) -> Unit) =
        { resultCode, data ->
            fragment.handleActivityResult(1333, resultCode, data)
        }

    /**
     * position chooses the action branch; the clicked row's pk is added to the selection first, so
     * the action covers it along with any rows already checked.
     */
    override fun onActionClick(position: Int, parcelableEstimateDetail: EstimateDetail, view: View) {

        fragment.setTempSelectedIds(arrayListOf())
        if (!fragment.selectedInvoiceIds.contains(parcelableEstimateDetail.pk)) fragment.selectedInvoiceIds.add(parcelableEstimateDetail.pk)

        when (position) {

            0 -> {
                    // In the trash menu, action 0 needs a network connection; when offline, an
                    // alert is built from preference strings with English fallbacks and no
                    // converter is started.
                    if (fragment.currentMenu == fragment.resources.getString(R.string.menu_trash)) {
                        if (AppUtils.isNetworkAvailable()) {
                            DocumentToInvoiceConverter(fragment.requireActivity(), 0, 7, 3, fragment.selectedInvoiceIds, parcelableEstimateDetail.displayName, finishDeleteAndRefresh)
                        } else {
                            fragment.alertHelper.showAlertDialog(fragment.requireActivity(),
                                fragment.preferences.getString("AlertKey", "Alert"),
                                fragment.preferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."),
                                fragment.preferences.getString("OkeyKey", "OK"),
                                "no",
                                false,
                                false,
                                "no",
                                cancelDefaultDialog,
                                null,
                                null,
                                false
                            )
                        }
                    } else {
                        // Outside the trash menu, action 0 starts the converter with no network
                        // check and reloads through finishTrashAction.
                        DocumentToInvoiceConverter(fragment.requireActivity(), 0, 0, 3, fragment.selectedInvoiceIds, parcelableEstimateDetail.displayName, finishTrashAction)
                    }

            }

            1 -> {
                    if (fragment.currentMenu == fragment.resources.getString(R.string.menu_trash)) {
                        // In the trash menu, action 1 is gated only by access to
                        // "deliverychallan"; without access the upgrade dialog is shown instead.
                        if (AppUtils.hasAccess(fragment.requireActivity(), 0, 0, "deliverychallan")) {
                            DocumentToInvoiceConverter(fragment.requireActivity(), 0, 8, 3, fragment.selectedInvoiceIds, "", finishDeleteAction)
                        } else {
                            fragment.showUpgradeDialog()
                        }
                    } else {
                        // Outside the trash menu, action 1 checks email verification
                        // (AppConstants.DEFAULT_VERIFY_EMAIL when unset), then access, and only
                        // then requests storage permissions.
                        if (fragment.preferences.getBoolean("email_verified", AppConstants.DEFAULT_VERIFY_EMAIL)) {
                            if (AppUtils.hasAccess(fragment.requireActivity(), 0, 0, "deliverychallan")) {
                                fragment.actionType = 0
                                val intent = Intent(fragment.requireActivity(), PermissionChecker::class.java)
                                intent.putExtra("requestPermission", arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                                // activityResultHelper is nullable, so when it is null nothing is
                                // launched and the callback never runs.
                                fragment.activityResultHelper?.launch(1333, intent, onDefaultStorageResult)
                            } else {
                                fragment.showUpgradeDialog()
                            }
                        } else {
                            fragment.showUnverifiedAlert()
                        }
                    }

            }

            // Action 2 goes through the same verification and access checks in every menu, but
            // sets actionType to 2 and uses onExportStorageResult.
            2 -> {
                if (fragment.preferences.getBoolean("email_verified", AppConstants.DEFAULT_VERIFY_EMAIL)) {
                    if (AppUtils.hasAccess(fragment.requireActivity(), 0, 0, "deliverychallan")) {
                        fragment.actionType = 2
                        val intent = Intent(fragment.requireActivity(), PermissionChecker::class.java)
                        intent.putExtra("requestPermission", arrayOf(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE))
                        fragment.activityResultHelper?.launch(1333, intent, onExportStorageResult)
                    } else {
                        fragment.showUpgradeDialog()
                    }
                } else {
                    fragment.showUnverifiedAlert()
                }
            }

        }

    }
}
