/*
 * Handles taps, checkbox changes and row actions from a CreditNoteAdapter showing credit notes,
 * and keeps no state of its own: every read and write goes to the owning InvoiceListFragment. A
 * tap either returns the tapped row to the calling screen as an activity result, highlights and
 * filters on it on landscape tablets, or applies a status filter. Selection callbacks keep four
 * things in step: selectedInvoiceIds, the rows' active flags, the select-all checkbox and the
 * adapter's selected keys. Each row action first narrows the selection to the one note. It then
 * checks trash state, email verification and the creditnote_limit, and either runs
 * InvoiceCopyHelper or launches PermissionChecker for storage access.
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
 * The only field is the fragment reference, so the fragment's pageCount, invoiceType,
 * selectedInvoiceIds, originalList and creditNoteAdapter must already be set when the adapter
 * calls back.
 */
class CreditNoteSelectionListener(private val fragment: InvoiceListFragment) :
    CreditNoteAdapter.CreditNoteListener {

    override fun onItemClick(position: Int) {

        // Only this exact pair, pageCount 7 with invoiceType 4, ends the screen on a tap; any
        // other combination goes to the filtering branch.
        if (fragment.pageCount == 7 && fragment.invoiceType == 4) {

            // Picker mode: hand the chosen credit note back to the calling screen
            val intent = Intent()

            // position indexes the adapter's displayedList, not originalList, and no range check
            // is made here, so it must be a valid index into that list.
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

            // setResult has to come before finish, because the result is handed back to the caller
            // when the activity finishes.
            fragment.requireActivity().setResult(Activity.RESULT_OK, intent)

            fragment.requireActivity().finish()

        } else {
            // All three must hold: a tablet, hosted by TabletActivity, in landscape. A phone, or a
            // tablet in portrait, gets the status filter instead.
            if (AppUtils.isTablet(fragment.requireActivity()) && fragment.requireActivity() is TabletActivity && fragment.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {

                // The pk is stored in sortKey2 first so the adapter highlight and applyFilter both
                // use the same key. 4 is passed on, the same number invoiceType is tested against
                // above.
                fragment.sortKey2 = fragment.creditNoteAdapter.displayedList[position].pk
                fragment.creditNoteAdapter.setSelectedPk(fragment.sortKey2)
                fragment.applyFilter(fragment.sortKey2, 4)

            } else {
                fragment.applyStatusFilter(fragment.creditNoteAdapter.displayedList[position].pk, 4)
            }
        }
    }

    /**
     * A pk already in the selection is removed and a new one is added, so repeated taps on the
     * same row alternate between selected and not.
     */
    override fun onSelectionToggled(pk: String, position: Int) {
        if (fragment.selectedInvoiceIds.contains(pk)) {
            fragment.selectedInvoiceIds.remove(pk)
        } else {
            fragment.selectedInvoiceIds.add(pk)
        }

        // The listener is detached while isChecked is set, so this change from code doesn't reach
        // the fragment's select-all handler and rebuild the selection; it is reattached right
        // after. Example: with 5 rows in originalList and 4 selected, toggling the fifth gives 5
        // == 5 and the box turns checked.
        fragment.selectAllCheckbox.setOnCheckedChangeListener(null)
        fragment.selectAllCheckbox.isChecked = fragment.selectedInvoiceIds.size == fragment.originalList.size
        fragment.selectAllCheckbox.setOnCheckedChangeListener(fragment)

        // Copies the new state onto every originalList row with this pk, so the rows' active flags
        // agree with selectedInvoiceIds.
        fragment.originalList.filter { it.pk == pk }.forEach {
            it.setActive(fragment.selectedInvoiceIds.contains(pk))
        }

        // The tapped position is passed along with the full key set.
        fragment.creditNoteAdapter.updateSelectedPksAt(fragment.selectedInvoiceIds, position)

        // While selection mode is on, each toggle also clears the search query.
        if(fragment.isSelectionMode) {
            fragment.setSearchQuery("")
        }
    }

    override fun onActionClick(
        position: Int,
        creditNoteDetails: ClientInfo,
        textView: View
    ) {
        // A fresh one-item list replaces the selection, so whatever was multi-selected before is
        // dropped and the action applies to this note only.
        fragment.selectedInvoiceIds = ArrayList()
        fragment.selectedInvoiceIds.add(creditNoteDetails.pk)

        // Here position is the index of the action chosen for the row, 0, 1 or 2, not a list
        // index; any other value does nothing.
        when (position) {
            0 -> {
                // isTrash is compared with the trash menu label to tell whether the list is
                // showing trashed notes.
                if (fragment.isTrash == fragment.resources.getString(R.string.menu_trash)) {

                    if (AppUtils.checkDirectorForTrash()) {

                        // Helper codes 4 and 0 act on the single selected id. On completion the
                        // list reloads, other screens are notified and selection mode is switched
                        // off.
                        InvoiceCopyHelper(
                            fragment.requireActivity(),
                            4,
                            0,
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

                    // Outside trash the first code is 0, and the callback notifies before
                    // reloading, without leaving selection mode.
                    InvoiceCopyHelper(
                        fragment.requireActivity(),
                        0,
                        0,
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

                    // In trash, action 1 checks the creditnote_limit key, where action 0 used
                    // checkDirectorForTrash; a false result only shows the limit dialog.
                    if (AppUtils.checkDirectorOrNot(fragment.requireActivity(), 0, 0, "creditnote_limit")) {

                        InvoiceCopyHelper(
                            fragment.requireActivity(),
                            5,
                            0,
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
                    // email_verified falls back to DEFAULT_VERIFY_EMAIL when never stored; an
                    // unverified user sees the verify dialog and no action runs.
                    if (!fragment.preferences
                            .getBoolean(
                                ("email_verified"), AppConstants.DEFAULT_VERIFY_EMAIL
                            )
                    ) {
                        fragment.showVerifyEmailDialog()
                    } else {
                        if (AppUtils.checkDirectorOrNot(fragment.requireActivity(), 0, 0, "creditnote_limit")) {

                            // The pending action is recorded before the permission screen opens,
                            // so it is already set when the result returns through
                            // handleActivityResult under request code 1333.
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

                            // If activityResultHelper is null, nothing launches, yet the pending
                            // action set above remains.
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
                    if (AppUtils.checkDirectorOrNot(fragment.requireActivity(), 0, 0, "creditnote_limit")) {

                        // Same path as action 1 outside trash, but it records pending action 2 and
                        // does not depend on trash state.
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
     * Rebuilds the selection from listItem. When selecting, rows not yet active are marked active
     * and every row's pk is collected, so 3 rows give 3 ids. When clearing, active rows are reset
     * and the selection stays empty.
     */
    override fun onSelectAll(selected: Boolean, listItem: ArrayList<ClientInfo>) {
        fragment.selectedInvoiceIds = ArrayList()
        if (selected) {
            listItem.filter { !it.isActive() }.forEach { it.setActive(selected) }
            if (fragment.invoiceType == 4 && fragment.pageCount == 4) {
                fragment.selectedInvoiceIds.addAll(listItem.filter { it.isActive() }
                    .map { it.pk })
            }else {
                fragment.selectedInvoiceIds.addAll(listItem.filter { it.isActive() }
                    .map { it.pk })
            }
        } else {
            listItem.filter { it.isActive() }.forEach { it.setActive(selected) }
        }

        // The adapter receives the new key set and then a full refresh, since any row's checkbox
        // may have changed.
        fragment.creditNoteAdapter.setSelectedPks(fragment.selectedInvoiceIds)
        fragment.creditNoteAdapter.notifyDataSetChanged()
    }

}
