/*
 * Handles row taps, selection toggles, select-all and row action buttons from the invoice list
 * adapter for an InvoiceListFragment, reading and writing that fragment's fields directly. The
 * selection lives in the fragment's selectedInvoiceIds. It is mirrored onto each row's isVerified
 * flag and, when invoiceType is 14 and pageCount is 7, into invoiceList2. After each selection
 * change, the selected rows are counted by status: their reference is matched against the
 * localized draft, sent, void and paid strings. Those counts set the fragment's isPrinted,
 * isLoading, isEmailed, isShared, isEditable and isSelectable flags. Action clicks first add their
 * row to the selection, then run an InvoiceActionTask, a limit or verification check, or a
 * storage-permission request whose result comes back through handleActivityResult with 1333.
 */
package com.evdedor.Invoice

import android.Manifest
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import app.adapter.InvoiceListAdapter
import constants.AppConstants
import app.detail.AppUtils
import app.detail.PaymentDetails
import constants.AppConstants as AppDefaults
import com.evdedor.Activity.TabletActivity
import com.evdedor.Utility.PermissionChecker
import com.evdedor.timetracker.R
import dashboard.ActivityResultHelper



    /**
     * Keeps no state of its own: every value it reads or changes belongs to listFragment, so the
     * fragment must be attached (requireActivity, resources) whenever a callback arrives.
     */
    class InvoiceSelectionListener(private val listFragment: InvoiceListFragment) :
        InvoiceListAdapter.ActionListener {

        override fun onItemClick(position: Int) {
            // The two-pane branch applies only on a tablet, in landscape, inside a TabletActivity;
            // every other case passes the row's accountId and 14 to applyStatusFilter instead.
            if (AppUtils.isTablet(listFragment.requireActivity()) &&
                listFragment.requireActivity() is TabletActivity &&
                listFragment.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE
            ) {
                // Only a non-negative position is acted on in the two-pane branch.
                if (position >= 0) {
                    // selectedPk is stored on the fragment before the adapter and applyFilter get
                    // it, so all three use the same key.
                    listFragment.selectedPk = listFragment.invoiceListingAdapter.getItems()[position].accountId
                    listFragment.invoiceListingAdapter.setSelectedPk(listFragment.selectedPk)
                    listFragment.applyFilter(listFragment.selectedPk, 14)
                }
            } else {
                listFragment.applyStatusFilter(
                    listFragment.invoiceListingAdapter.getItems()[position].accountId,
                    14
                )
            }
        }

        override fun onItemSelected(pk: String, position: Int) {
            // Toggles pk, so a second call with the same pk removes it again; add runs only when
            // pk is absent, so this path never puts an id in twice.
            if (listFragment.selectedInvoiceIds.contains(pk)) listFragment.selectedInvoiceIds.remove(pk) else listFragment.selectedInvoiceIds.add(
                pk
            )

            // Every row in invoiceDetails with this accountId gets isVerified matching its
            // membership, which keeps the row flags and the id list in step.
            listFragment.invoiceDetails.filter { it.accountId == pk }.forEach { itemData ->
                itemData.isVerified = listFragment.selectedInvoiceIds.contains(pk)
            }
            // Hands the adapter the updated id list together with the position of the row that
            // changed.
            listFragment.invoiceListingAdapter.setSelectedKeysForItem(
                listFragment.selectedInvoiceIds,
                position
            )

            // invoiceList2 gets the same toggle only when invoiceType is 14 and pageCount is 7: an
            // entry with this accountId is removed; otherwise, every adapter row with that
            // accountId is appended.
            if (listFragment.invoiceType == 14 && listFragment.pageCount == 7) {
                val index =
                    listFragment.invoiceList2.indexOfFirst { data -> data.accountId == pk }
                if (index >= 0) {
                    listFragment.invoiceList2.removeAt(index)
                } else {
                    listFragment.invoiceList2.addAll(
                        listFragment.invoiceListingAdapter.getItems().filter { data ->
                            data.accountId == pk
                        }
                    )
                }
            }

            // All action flags are reset before the status counts below turn some on; isEditable
            // starts true.
            listFragment.isPrinted = false
            listFragment.isLoading = false
            listFragment.isEmailed = false
            listFragment.isShared = false
            listFragment.isEditable = true

            // The listener is detached while isChecked is set, so this programmatic change does
            // not call back into the fragment; it is reattached right after.
            listFragment.selectAllCheckBox.setOnCheckedChangeListener(null)
            // Checked only when the number of selected ids equals the number of rows in
            // invoiceDetails.
            listFragment.selectAllCheckBox.isChecked =
                listFragment.selectedInvoiceIds.size == listFragment.invoiceDetails.size
            listFragment.selectAllCheckBox.setOnCheckedChangeListener(listFragment)

            // Count the selected invoices per status to decide which actions are available
            val list = listFragment.invoiceListingAdapter.getItems()
                .filter { listFragment.selectedInvoiceIds.contains(it.accountId) }
            // The counts come from the adapter's current rows, but the rules compare them with
            // selectedInvoiceIds.size. A selected id missing from those rows, or a row whose
            // reference matches none of the four strings, therefore makes every equality rule
            // fail.
            val draft = list.filter {
                it.reference == listFragment.resources.getString(
                    R.string.draft
                )
            }.size
            val sent = list.filter {
                it.reference == listFragment.resources.getString(
                    R.string.menu_sent
                )
            }.size
            val void = list.filter {
                it.reference == listFragment.resources.getString(
                    R.string.void_status
                )
            }.size

            val paid = list.filter {
                it.reference == listFragment.resources.getString(
                    R.string.paid
                )
            }.size

            // The rules run in order and later ones override earlier ones. Example: 2 drafts and 1
            // sent (size 3) match only draft+sent, so isEmailed and isEditable end true while
            // isPrinted and isLoading stay false. With nothing selected, every count equals 0 and
            // the first four rules all match: 794 clears isEditable and 798 sets it back to true.
            if (draft == listFragment.selectedInvoiceIds.size) {
                listFragment.isPrinted = true
                listFragment.isEmailed = true
                listFragment.isEditable = true
            }
            if (sent == listFragment.selectedInvoiceIds.size) {
                listFragment.isLoading = true
                listFragment.isEmailed = true
                listFragment.isEditable = true
            }
            if (void == listFragment.selectedInvoiceIds.size) {
                listFragment.isEditable = false
                listFragment.isLoading = true
            }
            if (draft + sent == listFragment.selectedInvoiceIds.size) {
                listFragment.isEditable = true
                listFragment.isEmailed = true
            }

            // A mix of sent and at least one void row blocks editing and turns isLoading on; a mix
            // of draft and void only blocks editing.
            if (sent + void == listFragment.selectedInvoiceIds.size && void > 0) {
                listFragment.isEditable = false
                listFragment.isLoading = true
            }
            if (draft + void == listFragment.selectedInvoiceIds.size && void > 0) {
                listFragment.isEditable = false
            }
            // A single void or paid row blocks editing, whatever the rules above set.
            if (void > 0 || paid > 0) {
                listFragment.isEditable = false
            }

            // One void row makes the selection non-selectable; sharing needs no void and no paid
            // rows.
            listFragment.isSelectable = void == 0
            if (void == 0 && paid == 0) {
                listFragment.isShared = true
            }

            // In selection mode, every toggle also clears the search query.
            if (listFragment.isSelectionMode) {
                listFragment.setSearchQuery("")
            }
        }

        override fun onSelectAllChanged(
            selectAll: Boolean,
            items: ArrayList<PaymentDetails>
        ) {
            // Both lists are replaced with new empty lists before the selection changes.
            listFragment.selectedItems = ArrayList()
            listFragment.pendingItems = ArrayList()


            if (selectAll) {
                // Flags every passed item that is not yet flagged. Only accountIds not already in
                // selectedInvoiceIds are then added, so repeating select-all adds no duplicates.
                items.filter { !it.isVerified }.forEach {
                    it.isVerified = selectAll
                }

                // Ids are added for every flagged item after the loop, skipping items that are
                // already selected.
                listFragment.selectedInvoiceIds.addAll(items.filter { it.isVerified && !listFragment.selectedInvoiceIds.contains(it.accountId) }
                    .map { it.accountId })

                if (listFragment.invoiceType == 14 && listFragment.pageCount == 7) {
                    // Likewise, only flagged items whose accountId invoiceList2 does not already
                    // hold are appended.
                    listFragment.invoiceList2.addAll(items.filter { item -> item.isVerified && listFragment.invoiceList2.none { it.accountId == item.accountId } })
                }

            } else {
                // Unselecting clears isVerified on the passed items and, in the 14/7 case, empties
                // invoiceList2.
                items.filter { it.isVerified }.forEach {
                    it.isVerified = selectAll
                }
                if (listFragment.invoiceType == 14 && listFragment.pageCount == 7) {
                    listFragment.invoiceList2.clear()
                }
            }

            // The flag rules from here to isShared repeat those in onItemSelected. The two copies
            // must stay identical, or a toggle and a select-all will give different action flags
            // for the same selection.
            listFragment.isPrinted = false
            listFragment.isLoading = false
            listFragment.isEmailed = false
            listFragment.isShared = false
            listFragment.isEditable = true

            // Count the selected invoices per status to decide which actions are available
            val list = listFragment.invoiceListingAdapter.getItems()
                .filter { listFragment.selectedInvoiceIds.contains(it.accountId) }

            val draft = list.filter {
                it.reference == listFragment.resources.getString(
                    R.string.draft
                )
            }.size
            val sent = list.filter {
                it.reference == listFragment.resources.getString(
                    R.string.menu_sent
                )
            }.size
            val void = list.filter {
                it.reference == listFragment.resources.getString(
                    R.string.void_status
                )
            }.size
            val paid = list.filter {
                it.reference == listFragment.resources.getString(
                    R.string.paid
                )
            }.size

            if (draft == listFragment.selectedInvoiceIds.size) {
                listFragment.isPrinted = true
                listFragment.isEmailed = true
                listFragment.isEditable = true
            }
            if (sent == listFragment.selectedInvoiceIds.size) {
                listFragment.isLoading = true
                listFragment.isEmailed = true
                listFragment.isEditable = true
            }
            if (void == listFragment.selectedInvoiceIds.size) {
                listFragment.isEditable = false
                listFragment.isLoading = true
            }
            if (draft + sent == listFragment.selectedInvoiceIds.size) {
                listFragment.isEditable = true
                listFragment.isEmailed = true
            }
            if (sent + void == listFragment.selectedInvoiceIds.size && void > 0) {
                listFragment.isEditable = false
                listFragment.isLoading = true
            }
            if (draft + void == listFragment.selectedInvoiceIds.size && void > 0) {
                listFragment.isEditable = false
            }
            if (void > 0 || paid > 0) {
                listFragment.isEditable = false
            }

            listFragment.isSelectable = void == 0

            if (void == 0 && paid == 0) {
                listFragment.isShared = true
            }

            // The adapter gets the whole id set, then every row is redrawn on the UI thread;
            // activity!! throws if the fragment has been detached.
            listFragment.invoiceListingAdapter.setSelectedKeys(listFragment.selectedInvoiceIds)
            listFragment.activity!!.runOnUiThread {
                listFragment.invoiceListingAdapter.notifyDataSetChanged()
            }
        }

        /**
         * position here is the index of the action button, not a row. The tapped row's accountId
         * is added first, so each task acts on the whole selection including that row.
         */
        override fun onActionClick(
            position: Int,
            parcelableInvoiceDetail: PaymentDetails,
            view: View
        ) {
            listFragment.pendingItems = ArrayList()
            if (!listFragment.selectedInvoiceIds.contains(parcelableInvoiceDetail.accountId)) listFragment.selectedInvoiceIds.add(parcelableInvoiceDetail.accountId)
            when (position) {
                // In the trash filter, the task runs with 8 only when canPerformAction allows,
                // otherwise the upgrade dialog shows; outside the trash, it runs with 0. The wait
                // message is put in pendingProgressMessage before the task starts. Both callbacks
                // reload documents and dismiss the progress dialog; only the trash one also leaves
                // selection mode.
                0 -> {
                    if (listFragment.currentFilter == listFragment.resources.getString(
                            R.string.menu_trash
                        )
                    ) {
                        if (AppUtils.canPerformAction()) {
                            AppConstants.pendingProgressMessage =
                                listFragment.preferences.getString("PleaseWaitMsg", "Please Wait...")

                            InvoiceActionTask(
                                listFragment.requireActivity(),
                                8,
                                1,
                                0,
                                listFragment.selectedInvoiceIds
                            ) {
                                listFragment.onReloadDocuments()
                                AppUtils.dismissProgressDialog(listFragment.requireActivity())
                                listFragment.setSelectionMode(false, true)
                            }
                        } else {
                            listFragment.showUpgradeDialog()
                        }
                    } else {
                        AppConstants.pendingProgressMessage =
                            listFragment.preferences.getString("PleaseWaitMsg", "Please Wait...")
                        InvoiceActionTask(
                            listFragment.requireActivity(),
                            0,
                            1,
                            0,
                            listFragment.selectedInvoiceIds
                        ) {
                            AppUtils.dismissProgressDialog(listFragment.requireActivity())
                            listFragment.onReloadDocuments()
                        }
                    }
                }

                1 -> {
                    if (listFragment.currentFilter == listFragment.resources.getString(
                            R.string.menu_trash
                        )
                    ) {
                        // In the trash, the sales_receipt_limit check must pass before the task
                        // runs with 7; on failure, the method returns after the upgrade dialog.
                        if (!AppUtils.isWithinLimit(
                                listFragment.requireActivity(),
                                0,
                                0,
                                "sales_receipt_limit"
                            )
                        ) {
                            listFragment.showUpgradeDialog()
                            return
                        }
                        InvoiceActionTask(
                            listFragment.requireActivity(),
                            7,
                            1,
                            0,
                            listFragment.selectedInvoiceIds
                        ) {
                            listFragment.onReloadDocuments()
                            AppUtils.dismissProgressDialog(listFragment.requireActivity())
                        }
                    } else {
                        // Outside the trash, an unverified email stops the action before the limit
                        // is checked.
                        if (!listFragment.preferences.getBoolean("email_verified", AppDefaults.DEFAULT_VERIFY_EMAIL)) {
                            listFragment.showUnverifiedAlert()
                            return
                        }

                        if (AppUtils.isWithinLimit(
                                listFragment.requireActivity(),
                                0,
                                0,
                                "sales_receipt_limit"
                            )
                        ) {
                            // actionType is stored on the fragment before the launch, so it is
                            // already set when the result comes back through handleActivityResult
                            // with 1333.
                            listFragment.actionType = 0
                            val permissionIntent = Intent(
                                listFragment.requireActivity(),
                                PermissionChecker::class.java
                            )
                            permissionIntent.putExtra(
                                "requestPermission", arrayOf(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                )
                            )
                            // Nothing is launched when activityResultHelper is null.
                            listFragment.activityResultHelper?.launch(
                                1333,
                                permissionIntent
                            ) { resultCode, data ->
                                listFragment.handleActivityResult(
                                    1333,
                                    resultCode,
                                    data
                                )
                            }
                        } else {
                            listFragment.showUpgradeDialog()
                        }
                    }
                }

                2 -> {
                    // The tapped view and its row go to the fragment's bindItemView.
                    listFragment.bindItemView(view, parcelableInvoiceDetail)
                }

                3 -> {
                    // Passes the same limit check as action 1, but skips the email-verification
                    // check, before taking the permission path.
                    if (!AppUtils.isWithinLimit(
                            listFragment.requireActivity(),
                            0,
                            0,
                            "sales_receipt_limit"
                        )
                    ) {
                        listFragment.showUpgradeDialog()
                        return
                    }

                    // actionType 2 tells the shared 1333 result handler which action to continue
                    // with.
                    listFragment.actionType = 2
                    val permissionIntent = Intent(listFragment.requireActivity(), PermissionChecker::class.java)
                    permissionIntent.putExtra(
                        "requestPermission", arrayOf(
                            Manifest.permission.READ_EXTERNAL_STORAGE,
                            Manifest.permission.WRITE_EXTERNAL_STORAGE
                        )
                    )
                    listFragment.activityResultHelper?.launch(
                        1333,
                        permissionIntent
                    ) { resultCode, data -> listFragment.handleActivityResult(1333, resultCode, data) }
                }
            }
        }
    }
