package app.contact.ui

import android.content.res.Configuration
import app.adapter.PeopleLedgerAdapter
import app.detail.AppUtils
import app.detail.PeopleDetail
import com.evdedor.Activity.TabletActivity

class ContactListFragment2 {

    /**
     * Forwards row clicks, checkbox toggles, select-all and row actions from the adapter into the
     * fragment's selection state.
     */
    private class SelectionListener(
        private val fragment: ContactListFragment2
    ) : PeopleLedgerAdapter.ItemActionListener {

        override fun onRowClick(position: Int) {
            // Negative positions are dropped before they are used to index displayedPeople.
            if (position < 0) return

            // Two-pane layout: tablet activity in landscape
            val isTablet = (AppUtils.isTablet(fragment.requireActivity())
                    && fragment.requireActivity() is TabletActivity
                    && fragment.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

            if (isTablet) {
                // A null pk is stored as the empty string.
                fragment.setSelectedName(fragment.contactListAdapter.displayedPeople[position].pk ?: "")
                fragment.contactListAdapter.setSelectedPk(fragment.getSelectedPk())
                applySearchText(fragment,
                    fragment.contactListAdapter.displayedPeople[position].pk ?: "")
            } else {
                applySearchText2(fragment,
                    fragment.contactListAdapter.displayedPeople[position].pk ?: "")
            }
        }

        override fun onRowCheckChanged(pk: String, position: Int) {
            // Toggles membership. A second check on the same pk removes it again.
            if (fragment.selectedNames.contains(pk)) fragment.selectedNames.remove(pk)
            else fragment.selectedNames.add(pk)

            // Every detail sharing this pk gets a flag matching the new membership, not just the
            // clicked row.
            fragment.parcelablePeopleDetails
                .filter { it.pk == pk }
                .forEach { it.selected = fragment.selectedNames.contains(pk) }

            fragment.contactListAdapter.updateMultipleSelectionAt(fragment.selectedNames, position)

            // Update the footer checkbox without triggering its listener
            fragment.footerCheckbox.setOnCheckedChangeListener(null)
            // The footer is checked only when every detail is selected, e.g. 3 selected out of 3.
            // At 2 of 3 it is unchecked.
            fragment.footerCheckbox.isChecked =
                fragment.selectedNames.size == fragment.parcelablePeopleDetails.size
            fragment.footerCheckbox.setOnCheckedChangeListener(fragment)

            // Data is reloaded only while selection mode is on.
            if (fragment.isSelectionActive()) reloadData(fragment)
        }

        override fun onSelectAllChanged(selectAll: Boolean, items: ArrayList<PeopleDetail>) {
            fragment.setParcelablePeopleDetails(ArrayList())
            if (selectAll) {
                // Only unselected items are flipped. Their pks join selectedNames, with a null pk
                // added as "".
                items.filter { !it.selected }.forEach { it.selected = selectAll }
                fragment.selectedNames.addAll(
                    items.filter { it.selected }.map { it.pk ?: "" }
                )
            } else {
                items.filter { it.selected }.forEach { it.selected = selectAll }
            }
            fragment.contactListAdapter.setMultipleSelectionPk(fragment.selectedNames)
            fragment.contactListAdapter.notifyDataSetChanged()
        }

        override fun onRowAction(actionId: Int, parcelablePeopleDetail: PeopleDetail) {
            fragment.setParcelablePeopleDetails(ArrayList())
            // The pk is recorded for every actionId. Only 0 and 1 change the view state.
            fragment.selectedNames.add(parcelablePeopleDetail.pk ?: "")
            when (actionId) {
                0 -> setEmptyState(fragment, false)
                1 -> setLoadingState(fragment, false)
            }
        }
    }

    /**
     * After a confirmed action, selection mode is restored if it was on, progress is dismissed and
     * the search state refreshed. Failure is ignored.
     */
    private class ImportConfirmListener(
        private val wasInSelection: Boolean,
        private val fragment: ContactListFragment2
    ) : ConfirmDialog.ConfirmCallback {
        override fun onDone() {
            if (wasInSelection) fragment.toggleSelectionMode(true, true)
            kotlin.run { AppUtils.dismissProgress(fragment.requireActivity()) }
            refreshSearchState(fragment)
        }
        override fun onFailed() {}
    }

    private class DeleteConfirmListener(
        private val wasInSelection: Boolean,
        private val fragment: ContactListFragment2
    ) : ConfirmDialog.ConfirmCallback {
        override fun onDone() {
            if (wasInSelection) fragment.toggleSelectionMode(true, true)
            kotlin.run { AppUtils.dismissProgress(fragment.requireActivity()) }
            refreshSearchState(fragment)
        }
        override fun onFailed() {}
    }

    private class MergeConfirmListener(
        private val wasInSelection: Boolean,
        private val fragment: ContactListFragment2
    ) : ConfirmDialog.ConfirmCallback {
        override fun onDone() {
            if (wasInSelection) fragment.toggleSelectionMode(true, true)
            kotlin.run { AppUtils.dismissProgress(fragment.requireActivity()) }
            refreshSearchState(fragment)
        }
        override fun onFailed() {}
    }

    private class CancelableConfirmListener(
        private val wasInSelection: Boolean,
        private val fragment: ContactListFragment2
    ) : ConfirmDialog.ConfirmCallback {
        override fun onDone() {
            if (wasInSelection) fragment.toggleSelectionMode(true, true)
            kotlin.run { AppUtils.dismissProgress(fragment.requireActivity()) }
            refreshSearchState(fragment)
        }
        /**
         * This is the only confirm listener that reacts to failure, by cancelling the operation.
         */
        override fun onFailed() { fragment.cancelOperation() }
    }

    private class ExportConfirmListener(
        private val wasInSelection: Boolean,
        private val fragment: ContactListFragment2
    ) : ConfirmDialog.ConfirmCallback {
        override fun onDone() {
            if (wasInSelection) fragment.toggleSelectionMode(true, true)
            kotlin.run { AppUtils.dismissProgress(fragment.requireActivity()) }
            refreshSearchState(fragment)
        }
        override fun onFailed() {}
    }

    private class RetryConfirmListener(
        private val wasInSelection: Boolean,
        private val fragment: ContactListFragment2
    ) : ConfirmDialog.ConfirmCallback {
        override fun onDone() {
            if (wasInSelection) fragment.toggleSelectionMode(true, true)
            kotlin.run { AppUtils.dismissProgress(fragment.requireActivity()) }
            refreshSearchState(fragment)
        }
        override fun onFailed() {}
    }

}
