/*
 * Lists the customers or vendors chosen by the "category" argument, with their balances, and lets
 * the user filter, open, multi-select, trash or archive them. loadContacts loads contacts,
 * invoices, credits, estimates and payments, then builds a new PeopleLedgerAdapter from them, the
 * current selection mode and the saved search. Taps and checkbox changes from the adapter come
 * back through SelectionListener, which edits the shared selectedNames list of primary keys. Row
 * actions hand that list to ContactActions, and its listener's onDone clears the selection and
 * reloads. Both selection-mode entry points and every completed action end in loadContacts, so the
 * adapter is rebuilt from the current fields each time.
 */
package app.contact.ui

import android.content.res.Configuration
import app.adapter.PeopleLedgerAdapter
import app.detail.AppUtils
import app.detail.PeopleDetail
import com.evdedor.Activity.TabletActivity
import android.content.Intent
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.CheckBox
import android.widget.CompoundButton
import androidx.appcompat.widget.SearchView
import androidx.recyclerview.widget.LinearLayoutManager
import app.databinding.ContactListFragmentBinding
import app.detail.PeopleDetailStore
import app.detail.CreditDetailLoader
import app.detail.EstimateDetailLoader
import app.detail.InvoiceDetailStore
import app.detail.PaymentDetailLoader
import app.template.settings.ScannerFragment
import com.evdedor.Customers.ContactActivity
import constants.AppConstants
import java.util.Locale

/**
 * Customers (category 0) or vendors (1) with their balances; ContactListFragment is the same
 * screen. Rows open the contact detail (tablet pane or ContactActivity); the footer box selects
 * all; the row panels trash (0) or archive (1) the selected contacts through ContactActions. The
 * toolbar's edit control turns selection mode on, its done control off; its search filters the rows.
 */
class ContactListFragment2 : ScannerFragment(), CompoundButton.OnCheckedChangeListener {

    /**
     * Non-null from onCreateView onward; every view access here uses it.
     */
    private var binding: ContactListFragmentBinding? = null
    /**
     * Replaced with a new instance on every loadContacts, so nothing should keep the old one.
     */
    lateinit var contactListAdapter: PeopleLedgerAdapter
    lateinit var footerCheckbox: CheckBox
    /**
     * Primary keys of the checked rows, not display names. Ending selection mode or finishing an
     * action replaces it with a new list, and loadContacts passes the current list to the next
     * adapter.
     */
    var selectedNames = ArrayList<String>()
    /**
     * Renames the generated setter on the JVM so it does not clash with the explicit
     * setParcelablePeopleDetails below.
     */
    @set:JvmName("assignParcelablePeopleDetails")
    var parcelablePeopleDetails = ArrayList<PeopleDetail>()
    /**
     * Key of the row highlighted in the tablet pane; loadContacts passes it to each new adapter.
     */
    private var selectedPk = ""
    /**
     * Kept here so a reload can restore the adapter's selection mode.
     */
    private var selectionActive = false
    /**
     * 0 means customers; any other value is treated as vendors by loadContacts.
     */
    private var category = 0
    /**
     * The full, unfiltered contact list; filterContacts always filters from this list, never from
     * the rows on screen.
     */
    private var people = ArrayList<PeopleDetail>()
    /**
     * Remembered so a reload shows the same filtered rows.
     */
    private var searchQuery = ""

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        binding = ContactListFragmentBinding.inflate(inflater, container, false)
        return binding!!.root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // Missing arguments or key fall back to 0, which is customers.
        category = arguments?.getInt("category", 0) ?: 0
        footerCheckbox = binding!!.footerBinding.footerCheckbox
        footerCheckbox.setOnCheckedChangeListener(this)
        binding!!.contactRecyclerView.layoutManager = LinearLayoutManager(requireActivity())
        // loadContacts runs before the spinner is hidden, so the spinner goes away as soon as the
        // reload call returns.
        binding!!.refreshLayout.setOnRefreshListener { loadContacts(); binding!!.refreshLayout.isRefreshing = false }
        binding!!.addContactButton.setOnClickListener {
            // Opens an empty contact form (blank key, not detail mode), but only when
            // AppUtils.hasPermission returns true.
            if (AppUtils.hasPermission(requireActivity(), 0, 0, "contact")) openContact("", false)
        }
        // Entering selection mode keeps the current adapter and only switches its mode.
        binding!!.toolbarBinding.editImage.setOnClickListener { setSelectionMode(true, false) }
        // Leaving selection mode clears the selection and rebuilds the list.
        binding!!.toolbarBinding.actionDoneImage.setOnClickListener { setSelectionMode(false, true) }
        binding!!.toolbarBinding.searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(q: String?): Boolean { filterContacts(q); return true }
            override fun onQueryTextChange(q: String?): Boolean { filterContacts(q); return true }
        })
        loadContacts()
    }

    /** Loads the customers ("1") or vendors ("2") of the current company. */
    private fun loadContacts() {
        // The shared AppConstants.isLoading flag stays true while the five loads below run.
        AppConstants.isLoading = true
        // The contact type code is "1" for category 0 and "2" for anything else.
        people = PeopleDetailStore().loadPeopleDetails(requireActivity(), if (category == 0) "1" else "2", "ALL", "no")
        // Balance per currency: invoices (customers) or estimates (vendors), less credit notes and payments
        val invoices = InvoiceDetailStore().loadInvoiceDetails(requireActivity(), "1", "ALL", "", "no", "", "", 0)
        val credits = CreditDetailLoader().loadCreditDetails(requireActivity(), "1", "ALL", "", "no", "", "")
        val estimates = EstimateDetailLoader().loadEstimateDetails(requireActivity(), "", "ALL", 1, "", "no")
        // A null result becomes an empty list, so the adapter always gets a list.
        val payments = PaymentDetailLoader().getCreditNotes(requireActivity(), "ALL", "", "", "", "") ?: ArrayList()
        AppConstants.isLoading = false
        contactListAdapter = PeopleLedgerAdapter(requireActivity(), people, invoices, credits, estimates, payments,
            category, firstValue, thirdValue, secondValue, selectedPk, false, selectedNames, SelectionListener(this))
        // Restores the selection mode on the new adapter, for example after a refresh in the
        // middle of a multi-select.
        contactListAdapter.setSelectionMode(selectionActive)
        binding!!.contactRecyclerView.adapter = contactListAdapter
        binding!!.noRecordLayout.visibility = if (people.isEmpty()) View.VISIBLE else View.GONE
        binding!!.footerBinding.tvTotalInvoices.text = people.size.toString()
        if (searchQuery.isNotEmpty()) filterContacts(searchQuery)
    }

    /** Shows the rows whose name, first name or company contains the text; "" shows them all again. */
    fun filterContacts(text: String?) {
        // Null becomes "", and "" matches every row, since every string contains "".
        searchQuery = text ?: ""
        // Locale.ROOT keeps the case-folding the same on every device locale.
        val q = searchQuery.lowercase(Locale.ROOT)
        // Matches on street, firstName or company, with null fields treated as "". For example,
        // "ann" matches a company named "Annex Ltd".
        val rows = ArrayList(people.filter { p -> listOf(p.street, p.firstName, p.company).any { (it ?: "").lowercase(Locale.ROOT).contains(q) } })
        contactListAdapter.setDisplayedPeople(rows)
        binding!!.footerBinding.tvTotalInvoices.text = rows.size.toString()
    }

    fun setParcelablePeopleDetails(list: ArrayList<PeopleDetail>) { parcelablePeopleDetails = list }
    fun setSelectedName(pk: String) { selectedPk = pk }
    fun getSelectedPk(): String = selectedPk
    fun isSelectionActive(): Boolean = selectionActive

    /**
     * Sets the button and checkbox visibility. With reload it rebuilds through loadContacts, which
     * reads selectionActive; without reload it only switches the current adapter's mode.
     */
    fun toggleSelectionMode(active: Boolean, reload: Boolean) {
        selectionActive = active
        footerCheckbox.visibility = if (active) View.VISIBLE else View.GONE
        binding!!.toolbarBinding.actionDoneImage.visibility = if (active) View.VISIBLE else View.GONE
        binding!!.toolbarBinding.editImage.visibility = if (active) View.GONE else View.VISIBLE
        if (reload) loadContacts() else contactListAdapter.setSelectionMode(active)
    }

    fun setSelectionMode(active: Boolean, reload: Boolean) {
        // The old selection is dropped only when turning selection off; turning it on keeps any
        // existing keys.
        if (!active) selectedNames = ArrayList()
        toggleSelectionMode(active, reload)
    }

    /**
     * Same as the done control: clears the selection, leaves selection mode and reloads.
     */
    fun cancelOperation() = setSelectionMode(false, true)

    private fun openContact(pk: String, isDetail: Boolean) {
        val intent = Intent(requireActivity(), ContactActivity::class.java)
        intent.putExtra("peoplePk", pk)
        intent.putExtra("selectedContactType", category)
        intent.putExtra("statusFilter", getString(com.evdedor.timetracker.R.string.active))
        intent.putExtra("isDetail", isDetail)
        // Request code 1; onActivityResult reloads the list whatever the code or result.
        startActivityForResult(intent, 1)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Skips the reload once the fragment is detached or has no view, since loadContacts would
        // need both.
        if (isAdded && binding != null) loadContacts()
    }

    override fun onCheckedChanged(button: CompoundButton?, isChecked: Boolean) {
        // isPressed limits select-all to user taps, so setting isChecked from code does not select
        // or clear every row.
        if (button?.isPressed == true) contactListAdapter.selectAll(isChecked)
    }

    /**
     * Receives adapter callbacks and works on the fragment through its public and private members.
     */
    private class SelectionListener(
        private val fragment: ContactListFragment2
    ) : PeopleLedgerAdapter.ItemActionListener {

        override fun onRowClick(position: Int) {
            // Ignores a negative position, such as an adapter position for a row no longer bound.
            if (position < 0) return

            // Two-pane layout: tablet activity in landscape
            val isTablet = (AppUtils.isTablet(fragment.requireActivity())
                    && fragment.requireActivity() is TabletActivity
                    && fragment.resources.configuration.orientation == Configuration.ORIENTATION_LANDSCAPE)

            // The position indexes displayedPeople, the filtered rows, not the full people list.
            if (isTablet) {
                // Stores the key and highlights the row before the detail pane replaces the frame,
                // so the list shows which contact is open.
                fragment.setSelectedName(fragment.contactListAdapter.displayedPeople[position].pk ?: "")
                fragment.contactListAdapter.setSelectedPk(fragment.getSelectedPk())
                applySearchText(fragment,
                    fragment.contactListAdapter.displayedPeople[position].pk ?: "")
            } else {
                // On phones, or in portrait, the contact opens in ContactActivity in detail mode.
                applySearchText2(fragment,
                    fragment.contactListAdapter.displayedPeople[position].pk ?: "")
            }
        }

        override fun onRowCheckChanged(pk: String, position: Int) {
            // Toggles the key, so a repeated callback for the same row unselects it instead of
            // adding it twice.
            if (fragment.selectedNames.contains(pk)) fragment.selectedNames.remove(pk)
            else fragment.selectedNames.add(pk)

            // Keeps the selected flag of any matching entries in parcelablePeopleDetails in line
            // with the toggle.
            fragment.parcelablePeopleDetails
                .filter { it.pk == pk }
                .forEach { it.selected = fragment.selectedNames.contains(pk) }

            fragment.contactListAdapter.updateMultipleSelectionAt(fragment.selectedNames, position)

            // Update the footer checkbox without triggering its listener
            fragment.footerCheckbox.setOnCheckedChangeListener(null)
            // Checked only when the count matches the displayed rows. For example, 3 shown with 3
            // selected checks it; 0 shown with 0 selected leaves it unchecked because of
            // isNotEmpty.
            fragment.footerCheckbox.isChecked = fragment.selectedNames.isNotEmpty() &&
                fragment.selectedNames.size == fragment.contactListAdapter.displayedPeople.size
            // Reattaches this fragment as listener, the same one onViewCreated set.
            fragment.footerCheckbox.setOnCheckedChangeListener(fragment)

            // While selecting, the footer number shows the selected count instead of the row
            // total.
            if (fragment.isSelectionActive()) reloadData(fragment)
        }

        override fun onSelectAllChanged(selectAll: Boolean, items: ArrayList<PeopleDetail>) {
            fragment.setParcelablePeopleDetails(ArrayList())
            if (selectAll) {
                // Only items whose flag has to change are touched.
                items.filter { !it.selected }.forEach { it.selected = selectAll }
                // Adds each key once, skipping keys already held. For example, items A and B with
                // A already selected add only B.
                fragment.selectedNames.addAll(
                    items.filter { it.selected }.map { it.pk ?: "" }.distinct().filter { it !in fragment.selectedNames }
                )
            } else {
                items.filter { it.selected }.forEach { it.selected = selectAll }
                // Removes every given item's key, and a null key maps to "", the same as on
                // insertion.
                fragment.selectedNames.removeAll(items.map { it.pk ?: "" }.toSet())
            }
            // The adapter gets the updated selection, and notifyDataSetChanged redraws every row.
            fragment.contactListAdapter.setMultipleSelectionPk(fragment.selectedNames)
            fragment.contactListAdapter.notifyDataSetChanged()
        }

        override fun onActionClick(actionId: Int, parcelablePeopleDetail: PeopleDetail) {
            fragment.setParcelablePeopleDetails(ArrayList())
            // The row's own key is added to whatever is already selected, so the action covers
            // both.
            fragment.selectedNames.add(parcelablePeopleDetail.pk ?: "")
            // Action 0 runs ContactActions with code 2 and DeleteConfirmListener; action 1 runs
            // code 1 with ExportConfirmListener; other ids do nothing.
            when (actionId) {
                0 -> setEmptyState(fragment, false)
                1 -> setLoadingState(fragment, false)
            }
        }
    }

    private class ImportConfirmListener(
        private val wasInSelection: Boolean,
        private val fragment: ContactListFragment2
    ) : ContactActions.ActionListener {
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
    ) : ContactActions.ActionListener {
        /**
         * Re-enters selection mode with a reload only if asked, then dismisses the progress
         * display and clears the selection with another reload.
         */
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
    ) : ContactActions.ActionListener {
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
    ) : ContactActions.ActionListener {
        override fun onDone() {
            if (wasInSelection) fragment.toggleSelectionMode(true, true)
            kotlin.run { AppUtils.dismissProgress(fragment.requireActivity()) }
            refreshSearchState(fragment)
        }
        override fun onFailed() { fragment.cancelOperation() }
    }

    private class ExportConfirmListener(
        private val wasInSelection: Boolean,
        private val fragment: ContactListFragment2
    ) : ContactActions.ActionListener {
        /**
         * Same completion path as DeleteConfirmListener: optional return to selection mode,
         * progress dismissed, selection cleared and list reloaded.
         */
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
    ) : ContactActions.ActionListener {
        override fun onDone() {
            if (wasInSelection) fragment.toggleSelectionMode(true, true)
            kotlin.run { AppUtils.dismissProgress(fragment.requireActivity()) }
            refreshSearchState(fragment)
        }
        override fun onFailed() {}
    }

    companion object {
        /** Tablet pane: shows the contact beside the list. */
        private fun applySearchText(fragment: ContactListFragment2, pk: String) {
            // Gets the same three values that openContact puts into its Intent.
            val detail = ContactDetailFragment()
            detail.arguments = Bundle().apply {
                putString("peoplePk", pk)
                putInt("selectedContactType", fragment.category)
                putString("statusFilter", fragment.getString(com.evdedor.timetracker.R.string.active))
            }
            // Registers this fragment as target with request code 1, the same code openContact
            // uses.
            detail.setTargetFragment(fragment, 1)
            // Replaces whatever is in frameContainer, so only one contact pane is shown at a time.
            fragment.requireActivity().supportFragmentManager.beginTransaction()
                .replace(com.evdedor.timetracker.R.id.frameContainer, detail).commit()
        }

        private fun applySearchText2(fragment: ContactListFragment2, pk: String) = fragment.openContact(pk, true)

        private fun reloadData(fragment: ContactListFragment2) {
            // Safe calls leave the text unchanged when the view is gone.
            fragment.binding?.footerBinding?.tvTotalInvoices?.text = fragment.selectedNames.size.toString()
        }

        /** Row delete panel: moves the chosen contacts to trash after confirmation. */
        private fun setEmptyState(fragment: ContactListFragment2, keepSelection: Boolean) {
            // Hands ContactActions the live selectedNames list and passes the category twice;
            // keepSelection false means onDone will not re-enter selection mode.
            ContactActions(fragment.requireActivity(), fragment.selectedNames, 2, fragment.category, fragment.category,
                DeleteConfirmListener(keepSelection, fragment))
        }

        /** Row archive panel: moves the chosen contacts to Archive after confirmation. */
        private fun setLoadingState(fragment: ContactListFragment2, keepSelection: Boolean) {
            ContactActions(fragment.requireActivity(), fragment.selectedNames, 1, fragment.category, fragment.category,
                ExportConfirmListener(keepSelection, fragment))
        }

        private fun refreshSearchState(fragment: ContactListFragment2) {
            // A fresh list drops all keys even when the fragment is detached and no reload
            // follows.
            fragment.selectedNames = ArrayList()
            if (fragment.isAdded) fragment.loadContacts()
        }
    }
}
