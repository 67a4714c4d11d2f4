/*
 * Handles the expense list's row taps, checkbox toggles, select-all and per-row action menu for
 * InvoiceListFragment, and keeps no state of its own. Expenses are keyed by MediaItem.title, which
 * is the value stored in the shared selectedInvoiceIds list. Each item's ready flag mirrors
 * whether its title is in that list. Row actions add the tapped title to the selection and, after
 * plan or limit checks, hand a list of titles to ExpenseBatchHandler. Its callback clears pending
 * state and, in every case except the invoice conversion, reloads the fragment.
 */
package com.evdedor.Invoice

import android.content.res.Configuration
import android.view.View
import app.adapter.ExpenseAdapter
import app.config.AppConstants2
import app.detail.AppUtils
import app.detail.MediaItem
import com.evdedor.Activity.TabletActivity

class ExpenseSelectionListener(
    private val fragment: InvoiceListFragment
): ExpenseAdapter.Listener {
    /**
     * Follows the same two-pane rule as the estimate list. On a landscape tablet in TabletActivity
     * the title is marked selected and filtered with sortKey2; otherwise it goes to
     * applyStatusFilter. Both branches pass 11.
     */
    override fun onItemSelected(position: Int) {
        val isTablet = AppUtils.isTablet(fragment.requireActivity())
        val isTabletActivity = fragment.requireActivity() is TabletActivity
        val isLandscape = fragment.resources.configuration.orientation ==
                Configuration.ORIENTATION_LANDSCAPE

        if (isTablet && isTabletActivity && isLandscape) {
            fragment.setSelectedKey(fragment.expenseAdapter.getDisplayedItems()[position].title)
            fragment.expenseAdapter.selectedPk = fragment.sortKey2
            fragment.applyFilter(fragment.sortKey2, 11)
        } else {
            fragment.applyStatusFilter(fragment.expenseAdapter.getDisplayedItems()[position].title, 11)
        }
    }

    /**
     * Toggles the title in the selection, then sets select-all with its listener detached so the
     * fragment is not called back. The box is checked only when the selection size equals
     * expenseDetails.size, for example 4 of 4.
     */
    override fun onSelectionToggled(pk: String, position: Int) {
        if (fragment.selectedInvoiceIds.contains(pk))
            fragment.selectedInvoiceIds.remove(pk)
        else
            fragment.selectedInvoiceIds.add(pk)

        fragment.selectAllCheckBox.setOnCheckedChangeListener(null)
        fragment.selectAllCheckBox.isChecked = (fragment.selectedInvoiceIds.size == fragment.expenseDetails.size)
        fragment.selectAllCheckBox.setOnCheckedChangeListener(fragment)

        fragment.expenseDetails.filter { it.title == pk }.forEach { it.ready = fragment.selectedInvoiceIds.contains(pk) }
        fragment.expenseAdapter.setSelectedPksAndRefresh(fragment.selectedInvoiceIds, position)
        if (fragment.isSelectionMode) {
            fragment.searchQuery = ""
        }
    }

    /**
     * Mirrors the estimate select-all: selectedPks is reset, selecting adds only titles not yet
     * present, and deselecting clears only the ready flags. Unlike the estimate version, it does
     * not touch isSelectAll2.
     */
    override fun onSelectionChanged(selected: Boolean, items: java.util.ArrayList<MediaItem>) {
        fragment.selectedPks = ArrayList()

        if (selected) {
            items
                .filter { !it.ready }
                .forEach { it.ready = selected }
            // The title of every ready item is added, unless it is already present.
            fragment.selectedInvoiceIds.addAll(items.filter { it.ready && !fragment.selectedInvoiceIds.contains(it.title) }.map { it.title })
        } else {
            items
                .filter { it.ready }
                .forEach { it.ready = selected }
        }
        fragment.expenseAdapter.setSelectedPks(fragment.selectedInvoiceIds)
        fragment.expenseAdapter.notifyDataSetChanged()
    }

    /**
     * The tapped title joins the selection if it is absent, so positions 0 and 1 act on every
     * selected expense, while position 2 acts on this item only.
     */
    override fun onItemActionClicked(position: Int, parcelableExpenseDetail: MediaItem, view: View) {
        fragment.selectedPks = ArrayList()
        if (!fragment.selectedInvoiceIds.contains(parcelableExpenseDetail.title))
            fragment.selectedInvoiceIds.add(parcelableExpenseDetail.title)
        when (position) {
            0 -> {
                // For a deleted item, the handler runs with 1 whenever the limit check on the
                // selection size passes. It also runs when the check fails on a paid plan, so only
                // a free plan over the limit sees the upgrade dialog. Both of those runs also
                // leave selection mode.
                if (parcelableExpenseDetail.coverUrl == "deleted") {
                    if (!AppUtils.checkLimit(fragment.requireActivity(), 0, fragment.selectedInvoiceIds.size,"expense_limit")) {
                        if (!AppUtils.isPaidPlan()) {
                            fragment.showUpgradeDialog()
                        } else {
                            ExpenseBatchHandler(fragment.requireActivity(), 1, fragment.selectedInvoiceIds) {
                                AppUtils.clearPending(fragment.requireActivity())
                                fragment.onReloadDocuments()
                                fragment.setSelectionMode(false, true)
                            }
                        }
                    } else {
                        ExpenseBatchHandler(fragment.requireActivity(), 1, fragment.selectedInvoiceIds) {
                            AppUtils.clearPending(fragment.requireActivity())
                            fragment.onReloadDocuments()
                            fragment.setSelectionMode(false, true)
                        }
                    }
                } else {
                    ExpenseBatchHandler(fragment.requireActivity(), 0, fragment.selectedInvoiceIds) {
                        AppUtils.clearPending(fragment.requireActivity())
                        fragment.onReloadDocuments()
                    }
                }
            }
            1 -> {
                if (AppUtils.checkLimit(fragment.requireActivity(), 0, fragment.selectedInvoiceIds.size,"expense_limit")) {
                    ExpenseBatchHandler(fragment.requireActivity(), 2, fragment.selectedInvoiceIds) {
                        AppUtils.clearPending(fragment.requireActivity())
                        fragment.onReloadDocuments()
                    }
                } else {
                    fragment.showUpgradeDialog()
                }

            }
            2 -> {
                if (parcelableExpenseDetail.coverUrl != "deleted") {
                    // Deleted items do nothing here. The invoice limit is checked for one
                    // document, and the handler gets a fresh list holding only this title, so
                    // other checked expenses are not converted; its callback does not reload.
                    if (AppUtils.checkLimit(fragment.requireActivity(), 0, 1,"invoice_limit")) {
                        AppUtils.logEvent(fragment.requireActivity(), AppConstants2.EventType.expenseToInvoiceEvent())
                        val invoiceEstimateIdsSelected = ArrayList<String>()
                        invoiceEstimateIdsSelected.add(parcelableExpenseDetail.title)

                        ExpenseBatchHandler(fragment.requireActivity(), 4, invoiceEstimateIdsSelected) {
                            AppUtils.clearPending(fragment.requireActivity())
                        }
                    } else {
                        fragment.showUpgradeDialog()
                    }
                }
            }
        }
    }
}
