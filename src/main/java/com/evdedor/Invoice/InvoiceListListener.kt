/*
 * Handles the invoice list adapter's callbacks for a fragment, turning row clicks, checkbox
 * toggles, select-all and per-row action buttons into changes on that fragment. All state lives on
 * the fragment: the selected-ID list, the invoice details, a secondary invoice list, and a set of
 * toggles (printed, loading, emailed, shared, editable, selectable). Both selection callbacks
 * reset those toggles to a baseline and then recompute them by counting the selected rows per
 * status. Action clicks first add the row to the selection, then run an InvoiceActionTask, request
 * storage permissions through the fragment's activity-result helper, or delegate view binding.
 */
package com.evdedor.Invoice

import app.adapter.InvoiceListAdapter as InvoiceListingAdapter
import android.Manifest
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import com.evdedor.Activity.TabletActivity
import com.evdedor.Utility.PermissionChecker
import com.evdedor.timetracker.R
import app.detail.AppUtils
import app.detail.PaymentDetails
import constants.AppConstants

/**
 * Holds only the fragment reference; every read and write goes through the fragment, so the
 * fragment must stay attached while callbacks arrive.
 */
class InvoiceListListener(
    private val fragment: InvoiceListFragment
): InvoiceListingAdapter.ActionListener {
    /**
     * Chooses between two paths: the tablet-in-landscape path inside a TabletActivity, and the
     * path used everywhere else. Negative positions are ignored. Non-negative positions index
     * getItems() directly, so they must be within the adapter's items.
     */
    override fun onItemClick(position: Int) {
        if (AppUtils.isTablet(fragment.requireActivity()) && fragment.requireActivity() is TabletActivity && fragment.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            if (position >= 0) {
                // Stores the clicked row's accountId on the fragment. The adapter highlight and
                // the filter on the next two lines then read fragment.sortKey2 rather than that
                // accountId.
                fragment.setSelectedPk(fragment.invoiceListingAdapter.getItems()[position].accountId)
                fragment.invoiceListingAdapter.setSelectedPk(fragment.sortKey2)
                fragment.applyFilter(fragment.sortKey2, 17)
            }
        } else {
            if (position >= 0) {
                // Outside tablet landscape, the accountId goes straight to applyStatusFilter.
                fragment.applyStatusFilter(fragment.invoiceListingAdapter.getItems()[position].accountId, 17)
            }
        }
    }

    /**
     * Toggles pk in the selected-ID list; the contains check keeps an id from being added twice by
     * this path.
     */
    override fun onItemSelected(pk: String, position: Int) {
        if (fragment.getSelectedInvoiceIds().contains(pk)) {
            fragment.getSelectedInvoiceIds().remove(pk)
        } else {
            fragment.getSelectedInvoiceIds().add(pk)
        }
        // Every detail row sharing this accountId gets a verified flag equal to the new
        // membership, so duplicate rows stay in step.
        fragment.getInvoiceDetails().filter { it.accountId == pk }.forEach { item ->
            item.setVerified(fragment.getSelectedInvoiceIds().contains(pk))
        }
        fragment.invoiceListingAdapter.setSelectedKeysForItem(fragment.getSelectedInvoiceIds(),position)
        // Mirrors the toggle in the secondary list for type 17 on page count 7. Only the first
        // match is removed, and break stops the loop before the shifted indices are read. If
        // nothing matched, every adapter item with that accountId is appended.
        if (fragment.getInvoiceType() == 17 && fragment.getPageCount() == 7) {
            // Toggle the matching invoice in the secondary list
            var exists = false
            for (i in 0 until fragment.getInvoiceList2().size) {
                if (fragment.getInvoiceList2()[i].accountId == pk) {
                    fragment.getInvoiceList2().removeAt(i)
                    exists = true
                    break
                }
            }
            if (!exists) {
                fragment.getInvoiceList2().addAll(fragment.invoiceListingAdapter.getItems()
                    .filter { it.accountId == pk }
                )
            }
        }
        // Baseline before the status rules: printed, loading, emailed and shared off, editable on.
        // The rules below only change toggles from here, and later rules override earlier ones.
        fragment.setPrinted(false)
        fragment.setLoading(false)
        fragment.setEmailed(false)
        fragment.setShared(false)
        fragment.setEditable(true)
        // Setting isChecked with the listener attached would invoke the fragment's checked-change
        // callback, so the listener is removed and reattached around the assignment.
        fragment.selectAllCheckbox.setOnCheckedChangeListener(null)
        // True when counts match, for example 3 of 3. An empty selection over an empty details
        // list also gives 0 == 0 and checks the box.
        fragment.selectAllCheckbox.isChecked =
            fragment.getSelectedInvoiceIds().size == fragment.getInvoiceDetails().size
        fragment.selectAllCheckbox.setOnCheckedChangeListener(fragment)
        // Statuses are matched by comparing reference to localized strings, so a row whose
        // reference fits none of the four counts in no bucket.
        val selectedInvoices = fragment.invoiceListingAdapter.getItems()
            .filter { it.accountId in fragment.getSelectedInvoiceIds() }
        val draftCount = selectedInvoices.filter { it.reference == fragment.resources.getString(
            R.string.draft) }.size
        val sentCount =
            selectedInvoices.filter { it.reference == fragment.resources.getString(
                R.string.menu_sent) }.size
        val voidCount =
            selectedInvoices.filter { it.reference == fragment.resources.getString(
                R.string.void_status) }.size
        val paidCount =
            selectedInvoices.filter { it.reference == fragment.resources.getString(
                R.string.paid) }.size
        // Example with 2 drafts and 1 sent (size 3): only the draft+sent rule matches, so editable
        // and emailed turn on. Printed and loading stay off, and selectable and shared turn on.
        // With an empty selection every count is 0, so each equality rule fires and all toggles
        // end on.
        if (draftCount == fragment.getSelectedInvoiceIds().size) {
            fragment.setPrinted(true)
            fragment.setEmailed(true)
            fragment.setEditable(true)
        }
        if (sentCount == fragment.getSelectedInvoiceIds().size) {
            fragment.setLoading(true)
            fragment.setEmailed(true)
            fragment.setEditable(true)
        }
        if (voidCount == fragment.getSelectedInvoiceIds().size) {
            fragment.setEditable(false)
            fragment.setLoading(true)
        }
        if ((draftCount + sentCount) == fragment.getSelectedInvoiceIds().size) {
            fragment.setEditable(true)
            fragment.setEmailed(true)
        }
        // The voidCount > 0 guard keeps an all-sent selection out of this rule, so all-sent stays
        // editable.
        if ((sentCount + voidCount) == fragment.getSelectedInvoiceIds().size && voidCount > 0) {
            fragment.setEditable(false)
            fragment.setLoading(true)
        }
        if ((draftCount + voidCount) == fragment.getSelectedInvoiceIds().size && voidCount > 0) {
            fragment.setEditable(false)
        }
        // Any void or paid row forces editable off, whatever the earlier rules set.
        if (voidCount > 0 || paidCount > 0) {
            fragment.setEditable(false)
        }
        if(voidCount == 0){
            fragment.setSelectable(true)
        } else {
            fragment.setSelectable(false)
        }
        if (voidCount == 0 && paidCount == 0) {
            fragment.setShared(true)
        }
        // In selection mode the row position, as text, is passed to setSearchQuery.
        if (fragment.isSelectionMode()) {
            fragment.setSearchQuery(position.toString())
        }
    }

    /**
     * Replaces the fragment's selected-invoice and selected-item lists with new empty lists. For
     * type 17 on page count 7 it also clears the secondary list before rebuilding it.
     */
    override fun onSelectAllChanged(selected: Boolean, items: ArrayList<PaymentDetails>) {
        fragment.setSelectedInvoices(ArrayList())
        fragment.setSelectedItems(ArrayList())
        if (fragment.getInvoiceType() == 17 && fragment.getPageCount() == 7) {
            fragment.getInvoiceList2().clear()
        }
        if (selected) {
            // Only rows not yet verified are flipped. The id add below skips ids already present,
            // so repeating select-all adds no duplicates.
            items.filter { !it.isVerified() }.forEach { item ->
                item.setVerified(selected)
            }
            fragment.getSelectedInvoiceIds().addAll(
                items
                    .filter { it.isVerified() && it.accountId !in fragment.getSelectedInvoiceIds() }
                    .map { it.accountId }
            )
            if (fragment.getInvoiceType() == 17 && fragment.getPageCount() == 7) {
                // The secondary list is rebuilt from every verified row in items.
                fragment.getInvoiceList2().addAll(items.filter { it.isVerified() })
            }
        } else {
            // Deselecting only clears the verified flags on the passed rows.
            items.filter { it.isVerified() }.forEach { item ->
                item.setVerified(selected)
            }
        }

        // Same baseline and status rules as onItemSelected, computed from the adapter items whose
        // ids are currently selected.
        fragment.setPrinted(false)
        fragment.setLoading(false)
        fragment.setEmailed(false)
        fragment.setShared(false)
        fragment.setEditable(true)
        val selectedInvoices = fragment.invoiceListingAdapter.getItems()
            .filter { it.accountId in fragment.getSelectedInvoiceIds() }
        val draftCount = selectedInvoices.filter { it.reference == fragment.resources.getString(
            R.string.draft) }.size
        val sentCount =
            selectedInvoices.filter { it.reference == fragment.resources.getString(
                R.string.menu_sent) }.size
        val voidCount =
            selectedInvoices.filter { it.reference == fragment.resources.getString(
                R.string.void_status) }.size
        val paidCount =
            selectedInvoices.filter { it.reference == fragment.resources.getString(
                R.string.paid) }.size
        if (draftCount == fragment.getSelectedInvoiceIds().size) {
            fragment.setPrinted(true)
            fragment.setEmailed(true)
            fragment.setEditable(true)
        }
        if (sentCount == fragment.getSelectedInvoiceIds().size) {
            fragment.setLoading(true)
            fragment.setEmailed(true)
            fragment.setEditable(true)
        }
        if (voidCount == fragment.getSelectedInvoiceIds().size) {
            fragment.setEditable(false)
            fragment.setLoading(true)
        }
        if ((draftCount + sentCount) == fragment.getSelectedInvoiceIds().size) {
            fragment.setEditable(true)
            fragment.setEmailed(true)
        }
        if ((sentCount + voidCount) == fragment.getSelectedInvoiceIds().size && voidCount > 0) {
            fragment.setEditable(false)
            fragment.setLoading(true)
        }
        if ((draftCount + voidCount) == fragment.getSelectedInvoiceIds().size && voidCount > 0) {
            fragment.setEditable(false)
        }
        if (voidCount > 0 || paidCount > 0) {
            fragment.setEditable(false)
        }
        fragment.setSelectable(voidCount == 0)
        if (voidCount == 0 && paidCount == 0) {
            fragment.setShared(true)
        }
        // Hands the id list to the adapter and posts the refresh through runOnUiThread. activity!!
        // throws if the fragment is no longer attached.
        fragment.invoiceListingAdapter.setSelectedKeys(fragment.getSelectedInvoiceIds())
        fragment.activity!!.runOnUiThread {
            fragment.invoiceListingAdapter.notifyDataSetChanged()
        }
    }

    /**
     * Clears the selected items and adds the clicked row's accountId to the selection if it is
     * absent, so the tasks below include that row along with any earlier selection. Action codes
     * other than 0 to 3 fall through the when and only leave that id added.
     */
    override fun onActionClick(action: Int, parcelableInvoiceDetail: PaymentDetails, view: View) {
        fragment.setSelectedItems(ArrayList())
        if (parcelableInvoiceDetail.accountId !in fragment.getSelectedInvoiceIds()) fragment.getSelectedInvoiceIds().add(parcelableInvoiceDetail.accountId)
        when (action) {
            // Action 0 with the trash menu selected requires a pro user, otherwise it shows the
            // upgrade dialog. The progress text is stored in AppConstants before the task starts,
            // falling back to the default string when the preference is missing.
            0 -> {
                if (fragment.getSelectedAction() == fragment.resources.getString(R.string.menu_trash)) {
                    if (AppUtils.isProUser()) {
                        AppConstants.pendingProgressMessage = fragment.preferences.getString("PleaseWaitMsg", "Please Wait...")
                        InvoiceActionTask(fragment.requireActivity(),8,3,0,fragment.getSelectedInvoiceIds()) {
                            fragment.onReloadDocuments()
                            AppUtils.notifyDocumentsChanged(fragment.requireActivity())
                            // Only this trash path leaves selection mode after the reload.
                            fragment.setSelectionMode(false,true)
                        }
                    } else {
                        fragment.showUpgradeDialog()
                    }
                } else {
                    AppConstants.pendingProgressMessage = fragment.preferences.getString("PleaseWaitMsg", "Please Wait...")
                    InvoiceActionTask(fragment.requireActivity(),0,3,0,fragment.getSelectedInvoiceIds()) {
                        AppUtils.notifyDocumentsChanged(fragment.requireActivity())
                        fragment.onReloadDocuments()
                    }
                }
            }
            // Action 1 with the trash menu selected checks bill_limit before the task. Otherwise
            // the checks run in order: email verification, then bill_limit, then network. An
            // unverified email therefore shows its alert even when the limit is exceeded.
            1 -> {
                if (fragment.getSelectedAction() == fragment.resources.getString(R.string.menu_trash)) {
                    if (AppUtils.isWithinLimit(fragment.requireActivity(), 0, 0, "bill_limit")) {
                        InvoiceActionTask(fragment.requireActivity(),7,3,0,fragment.getSelectedInvoiceIds()) {
                            fragment.onReloadDocuments()
                            AppUtils.notifyDocumentsChanged(fragment.requireActivity())
                        }
                    } else {
                        fragment.showUpgradeDialog()
                    }
                } else {
                    if (!fragment.preferences.getBoolean("email_verified", AppConstants.DEFAULT_VERIFY_EMAIL)) {
                        fragment.showUnverifiedAlert()
                    } else if (AppUtils.isWithinLimit(fragment.requireActivity(), 0, 0, "bill_limit")) {
                        if (AppUtils.isNetworkAvailable(fragment.requireActivity())) {
                            // Stores action type 0 before launching. Action 3 stores 2 and uses
                            // the same request code 1333 and the same handler, so the stored type
                            // is the only difference between the two launches.
                            fragment.setActionType(0)
                            val intent = Intent(fragment.requireActivity(), PermissionChecker::class.java).apply {
                                putExtra("requestPermission", arrayOf(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                ))
                            }
                            // activityResultHelper is nullable; when it is null, nothing launches
                            // and no message is shown.
                            fragment.activityResultHelper?.launch(1333, intent) { resultCode, data ->
                                fragment.handleActivityResult(1333, resultCode, data)
                            }
                        } else {
                            // Without a network, shows an alert whose texts come from preferences
                            // with English fallbacks; its button cancels the dialog.
                            fragment.allFunction.showAlertDialog(fragment.requireActivity(), fragment.preferences.getString("AlertKey", "Alert"), fragment.preferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."), fragment.preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialog, _ -> dialog.cancel() }, null, null, false)
                        }
                    } else {
                        fragment.showUpgradeDialog()
                    }
                }
            }
            // Action 2 passes the tapped view and row to the fragment for binding.
            2 -> fragment.bindItemView(view, parcelableInvoiceDetail)
            // Action 3 runs the same limit, network and permission steps as non-trash action 1. It
            // skips the trash and email-verification checks and stores action type 2.
            3 -> {
                if (AppUtils.isWithinLimit(fragment.requireActivity(), 0, 0, "bill_limit")) {
                    if (AppUtils.isNetworkAvailable(fragment.requireActivity())) {
                        fragment.setActionType(2)
                        val intent = Intent(fragment.requireActivity(), PermissionChecker::class.java).apply {
                            putExtra("requestPermission", arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            ))
                        }
                        fragment.activityResultHelper?.launch(1333, intent) { resultCode, data ->
                            fragment.handleActivityResult(1333, resultCode, data)
                        }
                    } else {
                        fragment.allFunction.showAlertDialog(fragment.requireActivity(), fragment.preferences.getString("AlertKey", "Alert"), fragment.preferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."), fragment.preferences.getString("OkeyKey", "OK"), "no", false, false, "no", { dialog, _ -> dialog.cancel() }, null, null, false)
                    }
                } else {
                    fragment.showUpgradeDialog()
                }
            }
        }
    }
}
