/*
 * Handles taps, checkbox changes and row actions from a CreditNoteAdapter listing debit notes,
 * acting only on fields of the owning InvoiceListFragment. A tap with pageCount 7 and invoiceType
 * 18 returns the row to the caller. Otherwise it highlights and filters on landscape tablets or
 * applies a status filter with 18. Selection callbacks keep selectedInvoiceIds, the rows' active
 * flags, the select-all checkbox and the adapter's keys consistent. Row actions narrow the
 * selection to the tapped note. They then check trash state, email verification and the
 * debitnote_limit before calling InvoiceCopyHelper with second argument 1 or launching
 * PermissionChecker.
 */
package com.evdedor.Invoice

import app.adapter.CreditNoteAdapter
import android.Manifest
import android.app.Activity
import android.content.Intent
import android.content.res.Configuration
import android.view.View
import com.evdedor.Activity.TabletActivity
import com.evdedor.Utility.PermissionChecker
import com.evdedor.timetracker.R
import constants.AppConstants
import app.detail.AppUtils
import app.detail.ClientInfo

/**
 * Implements the credit-note adapter's listener interface, so that adapter class also serves debit
 * notes. Beyond the fragment reference this class holds no state.
 */
class DebitNoteSelectionListener(private val fragment: InvoiceListFragment) :
    CreditNoteAdapter.CreditNoteListener {

    override fun onItemClick(position: Int) {
        // A negative position is ignored, so displayedList is never indexed with it; an index past
        // the end is not guarded.
        if (position > -1) {
            // Both values must match. With pageCount 7 and invoiceType 4, for example, the tap
            // goes to the filtering branch instead.
            if (fragment.pageCount == 7 && fragment.invoiceType == 18) {

                // Picker mode: hand the chosen debit note back to the calling screen
                val intent = Intent()

                // All three extras come from the same displayedList row: its sync id, its pk, and
                // getTaskName under the key peoplePk.
                intent.putExtra(
                    "creditNumber",
                    fragment.creditNoteAdapter.displayedList[position].getSyncId()
                )

                intent.putExtra(
                    "creditPK",
                    fragment.creditNoteAdapter.displayedList[position].pk
                )

                intent.putExtra(
                    "peoplePk",
                    fragment.creditNoteAdapter.displayedList[position].getTaskName()
                )

                // The result must be set before finish, since it travels to the caller when the
                // activity finishes.
                fragment.requireActivity().setResult(Activity.RESULT_OK, intent)

                fragment.requireActivity().finish()

            } else {

                // Filtering in place needs a tablet, a TabletActivity host and landscape
                // orientation together; any other setup uses the status filter.
                if (AppUtils.isTablet(fragment.requireActivity()) && fragment.requireActivity() is TabletActivity && fragment.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                    // sortKey2 is assigned before use so the highlight and applyFilter share one
                    // key, passed with 18.
                    fragment.sortKey2 = fragment.creditNoteAdapter.displayedList[position].pk
                    fragment.creditNoteAdapter.setSelectedPk(fragment.sortKey2)
                    fragment.applyFilter(fragment.sortKey2, 18)

                } else {
                    fragment.applyStatusFilter(fragment.creditNoteAdapter.displayedList[position].pk, 18)
                }
            }
        }
    }

    /**
     * Presence of pk decides the direction: present means remove, absent means add, so the set
     * never holds it twice from this path.
     */
    override fun onSelectionToggled(pk: String, position: Int) {
        if (fragment.selectedInvoiceIds.contains(pk)) {
            fragment.selectedInvoiceIds.remove(pk)
        } else {
            fragment.selectedInvoiceIds.add(pk)
        }

        // Detaching the fragment as listener stops this assignment from triggering its select-all
        // logic. Example: 3 rows in originalList with 2 selected; toggling the third gives 3 == 3
        // and ticks the box quietly.
        fragment.selectAllCheckbox.setOnCheckedChangeListener(null)
        fragment.selectAllCheckbox.isChecked = fragment.selectedInvoiceIds.size == fragment.originalList.size
        fragment.selectAllCheckbox.setOnCheckedChangeListener(fragment)

        // Every originalList row with this pk gets its active flag set from the updated selection.
        fragment.originalList.filter { it.pk == pk }.forEach {
            it.setActive(fragment.selectedInvoiceIds.contains(pk))
        }

        // Sends the whole key set plus the toggled row's position to the adapter.
        fragment.creditNoteAdapter.updateSelectedPksAt(fragment.selectedInvoiceIds, position)

        // In selection mode the search text is reset to empty after each toggle.
        if(fragment.isSelectionMode) {
            fragment.setSearchQuery("")
        }
    }

    override fun onActionClick(
        position: Int,
        creditNoteDetails: ClientInfo,
        textView: View
    ) {
        // Any earlier multi-selection is discarded; the action works on a new list holding just
        // this note's pk.
        fragment.selectedInvoiceIds = ArrayList()
        fragment.selectedInvoiceIds.add(creditNoteDetails.pk)

        // The value is an action index (0, 1 or 2); unmatched values fall through with no effect.
        when (position) {
            0 -> {
                // Matching the trash menu label means the list currently shows trashed notes.
                if (fragment.isTrash == fragment.resources.getString(R.string.menu_trash)) {

                    if (AppUtils.checkDirectorForTrash()) {

                        // Codes 4 and 1 here. Completion reloads, notifies and ends selection
                        // mode, in that order.
                        InvoiceCopyHelper(
                            fragment.requireActivity(),
                            4,
                            1,
                            fragment.selectedInvoiceIds,
                            creditNoteDetails.getSyncId()
                        )
                        {
                            fragment.onReloadDocuments()
                            AppUtils.notifyDataChanged(fragment.requireActivity())
                            fragment.setSelectionMode(false,true)
                        }

                    } else {

                        fragment.showLimitDialog()
                    }

                } else {

                    // The non-trash copy uses code 0 and notifies before reloading, leaving
                    // selection mode unchanged.
                    InvoiceCopyHelper(
                        fragment.requireActivity(),
                        0,
                        1,
                        fragment.selectedInvoiceIds,
                        creditNoteDetails.getSyncId()
                    )
                    {
                        AppUtils.notifyDataChanged(fragment.requireActivity())
                        fragment.onReloadDocuments()
                    }
                }
            }

            1 -> {
                if (fragment.isTrash == fragment.resources.getString(R.string.menu_trash)) {

                    // Passing the debitnote_limit check runs the helper with codes 5 and 1;
                    // failing it shows the limit dialog.
                    if (AppUtils.checkDirectorOrNot(fragment.requireActivity(), 0, 0, "debitnote_limit")) {

                        InvoiceCopyHelper(
                            fragment.requireActivity(),
                            5,
                            1,
                            fragment.selectedInvoiceIds,
                            ""
                        )
                        {
                            fragment.onReloadDocuments()
                            AppUtils.notifyDataChanged(fragment.requireActivity())
                        }

                    } else {
                        fragment.showLimitDialog()
                    }

                } else {
                    // Without a stored email_verified value, DEFAULT_VERIFY_EMAIL decides; false
                    // stops here with the verify dialog.
                    if (!fragment.preferences
                            .getBoolean(
                                ("email_verified"), AppConstants.DEFAULT_VERIFY_EMAIL
                            )
                    ) {
                        fragment.showVerifyEmailDialog()
                    } else {
                        if (AppUtils.checkDirectorOrNot(fragment.requireActivity(), 0, 0, "debitnote_limit")) {

                            // Pending action 0 is stored first because the permission outcome is
                            // handled later by handleActivityResult with request code 1333.
                            fragment.setPendingAction(0)

                            val intent = Intent(
                                fragment.requireActivity(),
                                PermissionChecker::class.java
                            )
                            intent.putExtra(
                                "requestPermission", arrayOf(
                                    Manifest.permission.READ_EXTERNAL_STORAGE,
                                    Manifest.permission.WRITE_EXTERNAL_STORAGE
                                )
                            )

                            // With a null activityResultHelper no screen opens, though the pending
                            // action stays recorded.
                            fragment.activityResultHelper?.launch(1333,intent){
                                resultCode,data-> fragment.handleActivityResult(1333,resultCode,data)
                            }
                        } else {
                            fragment.showLimitDialog()
                        }
                    }
                }
            }

            2 -> {
                if (!fragment.preferences
                        .getBoolean(
                            ("email_verified"), AppConstants.DEFAULT_VERIFY_EMAIL
                        )
                ) {
                    fragment.showVerifyEmailDialog()
                } else {
                    if (AppUtils.checkDirectorOrNot(fragment.requireActivity(), 0, 0, "debitnote_limit")) {

                        // Action 2 follows the same gate as action 1 outside trash, in or out of
                        // trash, but stores pending action 2.
                        fragment.setPendingAction(2)

                        val intent = Intent(
                            fragment.requireActivity(),
                            PermissionChecker::class.java
                        )
                        intent.putExtra(
                            "requestPermission", arrayOf(
                                Manifest.permission.READ_EXTERNAL_STORAGE,
                                Manifest.permission.WRITE_EXTERNAL_STORAGE
                            )
                        )

                        fragment.activityResultHelper?.launch(1333,intent){
                                resultCode,data-> fragment.handleActivityResult(1333,resultCode,data)
                        }
                    } else {
                        fragment.showLimitDialog()
                    }
                }


            }
        }

    }

    /**
     * Each call starts an empty list. Example: selecting all on 4 rows activates any inactive ones
     * and collects 4 values; deselecting clears their flags and leaves the list empty.
     */
    override fun onSelectAll(selected: Boolean, listItem: ArrayList<ClientInfo>) {
        fragment.selectedInvoiceIds = ArrayList()

        if (selected) {
            listItem.filter { !it.isActive() }.forEach { it.setActive(selected) }
            // When invoiceType and pageCount are both 18, each row's getRemarks value is collected
            // instead of its pk, so selectedInvoiceIds then holds those strings.
            if (fragment.invoiceType == 18 && fragment.pageCount == 18) {
                fragment.selectedInvoiceIds.addAll(listItem.filter { it.isActive() }
                    .map { it.getRemarks() })
            }else {
                fragment.selectedInvoiceIds.addAll(listItem.filter { it.isActive() }
                    .map { it.pk })
            }
        } else {
            listItem.filter { it.isActive() }.forEach { it.setActive(selected) }
        }

        // Hands the adapter the rebuilt keys and redraws every row, since all checkboxes may have
        // changed.
        fragment.creditNoteAdapter.setSelectedPks(fragment.selectedInvoiceIds)
        fragment.creditNoteAdapter.notifyDataSetChanged()
    }

}
