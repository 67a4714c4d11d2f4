/*
 * Forwards EstimateAdapter row callbacks to InvoiceListFragment in the same way as the proforma
 * listener. It uses filter code 3, converter document code 1 and the "po_limit" quota key. All
 * selection state lives in the fragment, so each callback reads and writes the fragment's id list,
 * details and checkbox. Email checks here return early instead of nesting.
 */
package com.evdedor.Invoice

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

class PurchaseOrderItemListener(private val fragment: InvoiceListFragment) :
    EstimateAdapter.OnEstimateActionListener {

    override fun onItemClick(position: Int) {
        // On a tablet in TabletActivity and in landscape, the fragment records the pk and filters
        // on getSortKey2. Otherwise the clicked pk itself goes to applyStatusFilter. Both paths
        // use code 3.
        if (AppUtils.isTablet(fragment.requireActivity()) && fragment.requireActivity() is TabletActivity && fragment.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE) {
            fragment.setSelectedDocumentPk((fragment.getEstimateAdapter().getItems()[position] as EstimateDetail).pk)
            fragment.getEstimateAdapter().setSelectedPk(fragment.getSortKey2())
            fragment.applyFilter(fragment.getSortKey2(), 3)
        } else {
            fragment.applyStatusFilter((fragment.getEstimateAdapter().getItems()[position] as EstimateDetail).pk, 3)
        }
    }

    /**
     * Adds the pk if it is absent and removes it if present, then sets isSelected on every detail
     * with that pk to match.
     */
    override fun onCheckChanged(pk: String, position: Int) {
        if (fragment.getSelectedInvoiceIds().contains(pk)) {
            fragment.getSelectedInvoiceIds().remove(pk)
        } else {
            fragment.getSelectedInvoiceIds().add(pk)
        }

        fragment.getEstimateDetails().filter { it.pk == pk }.forEach {
            it.isSelected = fragment.getSelectedInvoiceIds().contains(pk)
        }

        fragment.getEstimateAdapter().updateSelection(fragment.getSelectedInvoiceIds(), position)
        // The listener is removed while isChecked changes, because the fragment is that listener
        // and would otherwise be called back. The box ends up checked only when ids and details
        // have equal counts, for example 2 of 2.
        fragment.getSelectAllCheckBox().setOnCheckedChangeListener(null)
        fragment.getSelectAllCheckBox().isChecked = fragment.getSelectedInvoiceIds().size == fragment.getEstimateDetails().size
        fragment.getSelectAllCheckBox().setOnCheckedChangeListener(fragment)


        // The flag is reset to true on each toggle and cleared by the first selected adapter row
        // marked with the localized "invoiced" status. The break ends the scan there.
        fragment.setSelectAll2(true)

        for (i in 0 until fragment.getEstimateAdapter().getItems().size) {
            if (fragment.getSelectedInvoiceIds().contains((fragment.getEstimateAdapter().getItems()[i] as EstimateDetail).pk)) {
                if ((fragment.getEstimateAdapter().getItems()[i] as EstimateDetail).status == fragment.resources.getString(R.string.invoiced)) {
                    fragment.setSelectAll2(false)
                    break
                }
            }
        }
        // Each toggle clears the search query while selection mode is active.
        if (fragment.isSelectionMode()) {
            fragment.setSearchQuery("")
        }
    }

    /**
     * Unlike onCheckChanged, select-all here never touches setSelectAll2. It only rebuilds the id
     * list, which is full or empty depending on selectAll, and syncs the row flags.
     */
    override fun onSelectAll(selectAll: Boolean, items: ArrayList<EstimateDetail>) {
        fragment.setSelectedInvoiceIds(arrayListOf())

        if (selectAll) {
            items.filterNot { it.isSelected }.forEach {
                it.isSelected = selectAll
            }
            fragment.getSelectedInvoiceIds().addAll(items.filter { it.isSelected }.map { it.pk })
        } else {
            items.filter { it.isSelected }.forEach {
                it.isSelected = selectAll
            }
        }

        // The adapter receives the fragment's list object itself, and notifyDataSetChanged redraws
        // every row.
        fragment.getEstimateAdapter().setSelectedIds(fragment.getSelectedInvoiceIds())
        fragment.getEstimateAdapter().notifyDataSetChanged()
    }

    override fun onActionClick(
        action: Int,
        parcelableEstimateDetail: EstimateDetail,
        view: View
    ) {

        // Whatever was selected before, an action applies only to the clicked row's pk.
        fragment.setSelectedInvoiceIds(arrayListOf())
        fragment.getSelectedInvoiceIds().add(parcelableEstimateDetail.pk)

        when (action) {
            // Inside the trash menu, action 0 requires a premium user and its callback also ends
            // selection mode. Outside the trash it passes 0 instead of 7 and calls
            // notifyDocumentsChanged before the reload.
            0 -> if (fragment.getCurrentMenu() == fragment.resources.getString(R.string.menu_trash)) {
                if (AppUtils.isPremiumUser()) {
                    DocumentToInvoiceConverter(
                        fragment.requireActivity(),
                        0,
                        7,
                        1,
                        fragment.getSelectedInvoiceIds(),
                        parcelableEstimateDetail.docNumber
                    ) {
                        fragment.onReloadDocuments()
                        AppUtils.notifyDocumentsChanged(fragment.requireActivity())
                        fragment.updateSelectionMode(false, true)
                    }
                } else {
                    fragment.showUpgradeDialog()
                }
            } else {
                DocumentToInvoiceConverter(
                    fragment.requireActivity(),
                    0,
                    0,
                    1,
                    fragment.getSelectedInvoiceIds(),
                    parcelableEstimateDetail.docNumber
                ) {
                    AppUtils.notifyDocumentsChanged(fragment.requireActivity())
                    fragment.onReloadDocuments()
                }
            }

            // Inside the trash, action 1 checks only the "po_limit" quota and passes an empty
            // document number with code 8.
            1 -> if (fragment.getCurrentMenu() == fragment.resources.getString(R.string.menu_trash)) {
                if (AppUtils.isWithinLimit(fragment.requireActivity(), 0, 0, "po_limit")) {
                    DocumentToInvoiceConverter(
                        fragment.requireActivity(),
                        0,
                        8,
                        1,
                        fragment.getSelectedInvoiceIds(),
                        ""
                    ) {
                        fragment.onReloadDocuments()
                        AppUtils.notifyDocumentsChanged(fragment.requireActivity())
                    }
                } else {
                    fragment.showUpgradeDialog()
                }
            } else {
                // Outside the trash an unverified email ends the call here, so the quota and
                // network checks never run.
                if (!fragment.getPreferences().getBoolean("email_verified", AppConstants.DEFAULT_VERIFY_EMAIL)) {
                    fragment.showEmailVerificationDialog()
                    return
                }
                if (AppUtils.isWithinLimit(fragment.requireActivity(), 0, 0, "po_limit")) {
                    if (AppUtils.isNetworkAvailable(fragment.requireActivity())) {
                        // Action type 0 is stored on the fragment before PermissionChecker is
                        // launched with both storage permissions. The result returns under code
                        // 1333, and the launch is skipped when the helper is null.
                        fragment.setActionType(0)
                        val intent = Intent(
                            fragment.requireActivity(),
                            PermissionChecker::class.java
                        )
                        intent.putExtra(
                            "requestPermission",
                            arrayOf(
                                "android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE"
                            )
                        )
                        fragment.getActivityResultHelper()?.launch(1333, intent) { resultCode, data ->
                            fragment.onPermissionResult(1333, resultCode, data)
                        }
                    } else {
                        // With no network, only an alert built from preference strings and their
                        // fallbacks is shown, and its handler cancels it.
                        fragment.getDialogHelper().showAlertDialog(
                            fragment.requireActivity(),
                            fragment.getPreferences().getString("AlertKey", "Alert"),
                            fragment.getPreferences().getString(
                                "NetworkErrorKeyMessage",
                                "The Internet connection not available."
                            ),
                            fragment.getPreferences().getString("OkeyKey", "OK"),
                            "no",
                            false,
                            false,
                            "no",
                            { dialog, _ -> dialog.cancel() },
                            null,
                            null,
                            false
                        )
                    }
                } else
                    fragment.showUpgradeDialog()
            }

            // Action 2 runs the same checks in every menu: email, then quota, then network. The
            // only differences are the stored action type 2 and the early return on an unverified
            // email.
            2 -> if (!fragment.getPreferences().getBoolean("email_verified", AppConstants.DEFAULT_VERIFY_EMAIL)) {
                fragment.showEmailVerificationDialog()
                return
            } else {
                if (!AppUtils.isWithinLimit(fragment.requireActivity(), 0, 0, "po_limit")) {
                    fragment.showUpgradeDialog()
                } else {
                    if (AppUtils.isNetworkAvailable(fragment.requireActivity())) {
                        fragment.setActionType(2)
                        val intent = Intent(
                            fragment.requireActivity(),
                            PermissionChecker::class.java
                        )
                        intent.putExtra(
                            "requestPermission",
                            arrayOf(
                                "android.permission.READ_EXTERNAL_STORAGE",
                                "android.permission.WRITE_EXTERNAL_STORAGE"
                            )
                        )
                        fragment.getActivityResultHelper()?.launch(1333, intent) { resultCode, data ->
                            fragment.onPermissionResult(1333, resultCode, data)
                        }
                    } else {
                        fragment.getDialogHelper().showAlertDialog(
                            fragment.requireActivity(),
                            fragment.getPreferences().getString("AlertKey", "Alert"),
                            fragment.getPreferences().getString(
                                "NetworkErrorKeyMessage",
                                "The Internet connection not available."
                            ),
                            fragment.getPreferences().getString("OkeyKey", "OK"),
                            "no",
                            false,
                            false,
                            "no",
                            { dialog, _ -> dialog.cancel() },
                            null,
                            null,
                            false
                        )
                    }
                }
            }

            else -> {}
        }
    }

}
