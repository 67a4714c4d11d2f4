/*
 * Handles the invoice list adapter's callbacks: row taps, single selection toggles, select-all,
 * and per-row action buttons. Every handler writes its results back into the shared
 * InvoiceListFragment: its selected id list, each item's verified flag, the invoiceList2 mirror,
 * and the printed/loading/emailed/shared/editable/selectable flags. Those flags are recomputed
 * from the status counts of the selected invoices. Actions either start an InvoiceActionTask with
 * a numeric action code and a completion callback, or launch PermissionChecker through the
 * fragment's activityResultHelper. In the second case the result is routed to one of the private
 * handlers below.
 */
package com.evdedor.Invoice

import android.Manifest
import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import android.widget.Toast
import app.adapter.InvoiceListAdapter as InvoiceListingAdapter
import constants.AppConstants
import constants.AppConstants as AppDefaults
import app.detail.AppUtils
import app.detail.PaymentDetails
import com.evdedor.Activity.TabletActivity
import com.evdedor.Utility.PermissionChecker
import com.evdedor.timetracker.R

/**
 * Holds the fragment whose state every callback reads and mutates; loadTask is used only by action
 * 3 to read print preferences.
 */
class InvoiceListCallbacks(
    private val fragment: InvoiceListFragment,
    private val loadTask: InvoiceListFragment.InvoiceLoadTask3
) : InvoiceListingAdapter.ActionListener {

    /** Adapter + async actions **/
    private fun refreshAdapter(f: InvoiceListFragment) = f.invoiceListingAdapter.notifyDataSetChanged()
    /**
     * Used after the trash action (code 8): reloads the documents, hides the loader, then turns
     * selection mode off via setSelectionMode(false, true).
     */
    private fun reloadInvoices(f: InvoiceListFragment) {
        f.onReloadDocuments()
        AppUtils.hideLoader(f.requireActivity())
        f.setSelectionMode(false, true)
    }
    /**
     * The next two helpers make the same two calls in opposite order; neither one touches
     * selection mode.
     */
    private fun hideProgressAndReset(f: InvoiceListFragment) { AppUtils.hideLoader(f.requireActivity()); f.onReloadDocuments() }
    private fun resetSelectionAndHide(f: InvoiceListFragment) { f.onReloadDocuments(); AppUtils.hideLoader(f.requireActivity()) }

    /** Activity result handlers **/
    private fun handleDownload(f: InvoiceListFragment, result: Int, data: Intent?) =
        f.handleActivityResult(1333, result, data)

    /**
     * Forwards with the fixed request code 1333, the same code handleDownload uses, so the
     * fragment tells the two flows apart by its own state (set through setActionType) rather than
     * by the code.
     */
    private fun onExportPermissionResult(f: InvoiceListFragment, result: Int, data: Intent?) =
        f.handleActivityResult(1333, result, data)

    /**
     * Nothing happens unless the permission activity returns RESULT_OK; on success, task code 10
     * runs over the current selection.
     */
    private fun onLocationPermissionResult(f: InvoiceListFragment, result: Int, data: Intent?) {
        if (result == Activity.RESULT_OK) {
            InvoiceActionTask(f.requireActivity(), 10, 0, f.selectedInvoiceIds) {
                // Show the pending message once the task has finished, then clear it
                if (!AppConstants.pendingProgressMessage.equals("", ignoreCase = true)) {
                    // The Toast and the reset of the shared message are both posted to the
                    // activity's UI thread.
                    f.requireActivity().runOnUiThread {
                        Toast.makeText(f.requireActivity(), AppConstants.pendingProgressMessage!!, Toast.LENGTH_SHORT).show()
                        AppConstants.pendingProgressMessage = ""
                    }
                }
            }
        }
    }

    /** Dialogs **/
    private fun dismissNetworkAlert(d: DialogInterface, i: Int) = d.cancel()

    /** Main overrides **/
    override fun onItemClick(position: Int) {
        val f = fragment
        // Two-pane layout applies only when all three hold: a large screen, a TabletActivity host
        // and landscape orientation.
        if (AppUtils.isLargeScreen(f.requireActivity()) && f.requireActivity() is TabletActivity &&
            f.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
        ) {
            // A negative position, such as one from a row no longer bound, is ignored in both
            // branches.
            if (position < 0) return
            // The tapped row's accountId is stored in currentPk, while the highlight and the
            // filter both use sortKey2.
            f.currentPk = f.invoiceListingAdapter.items[position].accountId
            f.invoiceListingAdapter.setSelectedPk(f.sortKey2)
            f.applyFilter(f.sortKey2, 1)
        } else if (position >= 0) {
            // In single-pane layout the tapped row's accountId is passed to applyStatusFilter
            // instead.
            f.applyStatusFilter(f.invoiceListingAdapter.items[position].accountId, 1)
        }
    }

    override fun onItemSelected(pk: String, position: Int) {
        val f = fragment
        val id = pk

        // Tapping the same id twice selects it and then deselects it.
        if (f.selectedInvoiceIds.contains(id)) f.selectedInvoiceIds.remove(id) else f.selectedInvoiceIds.add(id)

        // Every detail entry sharing the id gets a verified flag matching its new membership, so
        // duplicates stay in step.
        val selected = f.invoiceDetails.filter { it.accountId == id }
        selected.forEach {
            it.verified = f.selectedInvoiceIds.contains(id)
        }

        // The position is passed along so the adapter can update that one row instead of redrawing
        // the list.
        f.invoiceListingAdapter.setSelectedKeysForItem(f.selectedInvoiceIds, position)

        // Toggle the invoice in the tracked list
        if (f.invoiceType == 1 && f.pageCount == 7) {
            // invoiceList2 tracks the selection only on this invoice type and page; removal drops
            // the first match by accountId.
            val invoices =f.invoiceList2
            val idx = invoices.indexOfFirst { it.accountId == id }

            if (idx != -1) {

                invoices.removeAt(idx)

            } else {
                // On add, every adapter row with that id is appended, so duplicated rows are all
                // added.
                invoices.addAll(f.invoiceListingAdapter.items.filter { it.accountId == id })
            }
        }

        // ---- STATE TRACKING ----
        f.printed = false
        // All action flags start false except editable; the rules below then switch them on in
        // order, and a later rule overrides an earlier one.
        f.loading = false
        f.emailed = false
        f.shared = false
        f.editable = true

        // The listener is detached so that setting isChecked programmatically does not fire the
        // fragment's own checked-change callback.
        f.selectAllCheckBox.setOnCheckedChangeListener(null)
        // The box is checked only when the sizes match, e.g. 3 selected ids out of 3 details.
        f.selectAllCheckBox.isChecked = (f.selectedInvoiceIds.size == f.invoiceDetails.size)
        f.selectAllCheckBox.setOnCheckedChangeListener(f)

        // Statuses are counted from the adapter's items by comparing reference with the localized
        // status strings.
        val selectedInvoices = f.invoiceListingAdapter.items.filter {
            f.selectedInvoiceIds.contains(it.accountId)
        }

        val draftCount = selectedInvoices.filter { it.reference == f.getString(R.string.draft) }.size
        val sentCount  = selectedInvoices.filter { it.reference == f.getString(R.string.menu_sent) }.size
        val voidCount  = selectedInvoices.filter { it.reference == f.getString(R.string.void_status) }.size
        val paidCount  = selectedInvoices.filter { it.reference == f.getString(R.string.paid) }.size
        // Example: 2 drafts plus 1 void (size 3) match only the draft+void rule and the void>0
        // rule, leaving every flag false. With an empty selection, all counts are 0 == 0, so the
        // draft, sent and void rules all fire.
        if (draftCount == f.selectedInvoiceIds.size) {
            f.printed = true
            f.emailed = true
            f.editable = true
        }

        if (sentCount == f.selectedInvoiceIds.size) {
            f.loading = true
            f.emailed = true
            f.editable = true
        }

        if (voidCount == f.selectedInvoiceIds.size) {
            f.editable = false
            f.loading = true
        }

        // For an empty selection this rule runs after the void rule and sets editable back to
        // true.
        if (draftCount + sentCount == f.selectedInvoiceIds.size) {
            f.editable = true
            f.emailed = true
        }

        if (sentCount + voidCount == f.selectedInvoiceIds.size && voidCount > 0) {
            f.editable = false
            f.loading = true
        }

        if (draftCount + voidCount == f.selectedInvoiceIds.size && voidCount > 0) {
            f.editable = false
        }

        if (voidCount > 0 || paidCount > 0) {
            f.editable = false
        }

        // Any void invoice in the selection makes it non-selectable.
        f.selectable = voidCount == 0

        // shared is allowed only when nothing selected is void or paid.
        if (voidCount == 0 && paidCount == 0) {
            f.shared = true
        }
        // In selection mode, the row position is passed to setSearchQuery as a string.
        if (f.isSelectionMode) f.setSearchQuery(position.toString())
    }

    override fun onSelectAllChanged(allSelected: Boolean,items: ArrayList<PaymentDetails>) {
        val f = fragment

        // Both pending lists are replaced with new empty lists, not cleared in place.
        f.pendingIds = arrayListOf()
        f.pendingItems= arrayListOf()

        if (allSelected) {

            // Only items not yet verified are flipped; the next step then adds their ids without
            // duplicating ids already selected.
            items.filter { !it.verified }.forEach {
                it.verified = allSelected
            }

            f.selectedInvoiceIds.addAll(
                items.filter { it.verified && !f.selectedInvoiceIds.contains(it.accountId) }.map { it.accountId }
            )
            if(f.invoiceType == 1 && f.pageCount == 7){
                // An item is appended only if no entry in invoiceList2 already has its accountId.
                f.invoiceList2.addAll(items.filter { item -> item.verified && f.invoiceList2.none { it.accountId == item.accountId } })
            }

        } else {
            // Deselecting clears the verified flags; selectedInvoiceIds itself is not emptied
            // here.
            items.filter { it.verified }.forEach {
                it.verified = allSelected
            }
            if(f.invoiceType == 1 && f.pageCount == 7){
                // The tracked list is emptied completely rather than filtered by item.
                f.invoiceList2.clear()
            }
        }
        // These are the same flag rules as in onItemSelected, so any change to one copy must be
        // made in the other.
        f.printed = false
        f.loading = false
        f.emailed = false
        f.shared = false
        f.editable = true

        val selectedInvoices = f.invoiceListingAdapter.items.filter {
            f.selectedInvoiceIds.contains(it.accountId)
        }

        val draftCount = selectedInvoices.filter { it.reference == f.getString(R.string.draft) }.size
        val sentCount  = selectedInvoices.filter { it.reference == f.getString(R.string.menu_sent) }.size
        val voidCount  = selectedInvoices.filter { it.reference == f.getString(R.string.void_status) }.size
        val paidCount  = selectedInvoices.filter { it.reference == f.getString(R.string.paid) }.size

        if (draftCount == f.selectedInvoiceIds.size) {
            f.printed = true
            f.emailed = true
            f.editable = true
        }

        if (sentCount == f.selectedInvoiceIds.size) {
            f.loading = true
            f.emailed = true
            f.editable = true
        }

        if (voidCount == f.selectedInvoiceIds.size) {
            f.editable = false
            f.loading = true
        }

        if (draftCount + sentCount == f.selectedInvoiceIds.size) {
            f.editable = true
            f.emailed = true
        }

        if (sentCount + voidCount == f.selectedInvoiceIds.size && voidCount > 0) {
            f.editable = false
            f.loading = true
        }

        if (draftCount + voidCount == f.selectedInvoiceIds.size && voidCount > 0) {
            f.editable = false
        }

        if (voidCount > 0 || paidCount > 0) {
            f.editable = false
        }

        f.selectable = voidCount == 0

        if (voidCount == 0 && paidCount == 0) {
            f.shared = true
        }

        // Unlike the single toggle, the adapter gets the whole id set and then a full
        // notifyDataSetChanged posted to the UI thread.
        f.invoiceListingAdapter.setSelectedKeys(f.selectedInvoiceIds)

        f.activity!!.runOnUiThread {
            refreshAdapter(f)
        }
    }

    override fun onActionClick(notifyType: Int, parcelableInvoiceDetail: PaymentDetails, view: View) {
        val f = fragment
        f.pendingItems = arrayListOf()
        // The clicked row's id is added if missing, so the action covers it together with any
        // existing selection.
        if (!f.selectedInvoiceIds.contains(parcelableInvoiceDetail.accountId)) f.selectedInvoiceIds.add(parcelableInvoiceDetail.accountId)

        when (notifyType) {
            // Action 0: in the trash view it needs a network (task code 8, then a reload);
            // elsewhere it runs task code 0 with no network check.
            0 -> if (f.statusFilter == f.resources.getString(R.string.menu_trash)) {
                if (AppUtils.isNetworkAvailable()) {
                    // The message is read from preferences, with "Please Wait..." as the fallback,
                    // and stored in the shared AppConstants field.
                    AppConstants.pendingProgressMessage = f.preferences.getString("PleaseWaitMsg", "Please Wait...")
                    InvoiceActionTask(f.requireActivity(), 8, 0, f.selectedInvoiceIds) { reloadInvoices(f) }
                } else f.allFunction.showAlertDialog(f.requireActivity(), f.preferences.getString("AlertKey", "Alert"),
                    f.preferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."),
                    f.preferences.getString("OkeyKey", "OK"), "no", false, false, "no", ::dismissNetworkAlert, null, null, false)
            } else {
                AppConstants.pendingProgressMessage = f.preferences.getString("PleaseWaitMsg", "Please Wait...")
                InvoiceActionTask(f.requireActivity(), 0, 0, f.selectedInvoiceIds) { hideProgressAndReset(f) }
            }
            // Action 1: in trash it runs task code 7 if the invoice limit allows; elsewhere an
            // unverified email is checked before the limit.
            1 -> if (f.statusFilter == f.resources.getString(R.string.menu_trash)) {
                if (AppUtils.checkLimit(f.requireActivity(), 0, 0, "invoice_limit")) {
                    InvoiceActionTask(f.requireActivity(), 7, 0, f.selectedInvoiceIds) { resetSelectionAndHide(f) }
                } else f.showUpgradeDialog()
            } else if (!f.preferences.getBoolean("email_verified", AppDefaults.DEFAULT_VERIFY_EMAIL)) {
                f.showUnverifiedAlert()
            } else if (AppUtils.checkLimit(f.requireActivity(), 0, 0, "invoice_limit")) {
                f.setActionType(0)
                val intent = Intent(f.requireActivity(), PermissionChecker::class.java).apply {
                    putExtra("requestPermission", arrayOf(
                        Manifest.permission.READ_EXTERNAL_STORAGE,
                        Manifest.permission.WRITE_EXTERNAL_STORAGE
                    ))
                }
                // If activityResultHelper is null, nothing is launched and nothing is reported.
                f.activityResultHelper?.launch(1333, intent) { r, d -> handleDownload(f, r, d) }
            } else f.showUpgradeDialog()
            // Action 2 only binds the tapped row's view.
            2 -> f.bindItemView(view, parcelableInvoiceDetail)
            3 -> {
                // Print preferences are read before the limit check, whatever the count turns out
                // to be.
                loadTask.readPrintPreferencesOf()
                if (!AppUtils.checkLimit(f.requireActivity(), 0, 0, "invoice_limit")) f.showUpgradeDialog()
                else if (f.getTotalCount3() == 0) {
                    f.setActionType(2)
                    val intent = Intent(f.requireActivity(), PermissionChecker::class.java).apply {
                        putExtra("requestPermission", arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        ))
                    }
                    f.activityResultHelper?.launch(1333, intent) { r, d -> onExportPermissionResult(f, r, d) }
                } else if (f.getTotalCount3() == 1) {
                    val intent = Intent(f.requireActivity(), PermissionChecker::class.java).apply {
                        putExtra("requestPermission", arrayOf(Manifest.permission.ACCESS_COARSE_LOCATION))
                    }
                    // The location request uses code 9999, and its OK result starts task code 10.
                    f.activityResultHelper?.launch(9999, intent) { r, d -> onLocationPermissionResult(f, r, d) }
                }
            }
        }
    }
}
