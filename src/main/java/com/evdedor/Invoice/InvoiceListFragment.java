/*
 * Runs one list screen for all document categories. Its arguments pick the category, an optional
 * customer (peoplePk) and a starting status filter; family() sorts the category into invoices,
 * estimate-type documents, credit/debit notes or expenses. InvoiceLoadTask3 loads that family's
 * rows in the background into that family's field, and showRows filters them by status and search
 * text into the family's adapter, creating it on first use with a category-specific row listener.
 * The selection lives in selectedInvoiceIds, which is handed to every adapter. Menu callbacks go
 * through run(), which passes a copy of the selection to the family's engine with a per-family
 * action code; afterAction then clears the selection and reloads.
 */
package com.evdedor.Invoice;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.PopupMenu;

import androidx.annotation.NonNull;
import androidx.appcompat.widget.SearchView;
import androidx.fragment.app.FragmentActivity;
import androidx.recyclerview.widget.LinearLayoutManager;

import com.evdedor.Activity.TabletActivity;
import com.evdedor.Expense.ExpenseActivity;
import com.evdedor.Expense.ExpenseDetailFragment;
import com.evdedor.timetracker.R;

import java.util.ArrayList;
import java.util.Locale;

import app.adapter.CreditNoteAdapter;
import app.adapter.EstimateAdapter;
import app.adapter.ExpenseAdapter;
import app.adapter.InvoiceListAdapter;
import app.databinding.InvoiceListFragmentBinding;
import app.detail.AppUtils;
import app.detail.ClientInfo;
import app.detail.CreditDetailLoader;
import app.detail.EstimateDetail;
import app.detail.EstimateDetailLoader;
import app.detail.ExpenseDetailStore;
import app.detail.InvoiceDetailStore;
import app.detail.MediaItem;
import app.detail.PaymentDetails;
import app.document.BaseAsyncTask;
import app.menus.InvoiceActionListener;
import app.menus.PopupMenus;
import app.sidemenu.SortFilterSheet;
import app.template.settings.ScannerFragment;
import constants.AppConstants;
import dashboard.ActivityResultHelper;
import database.DatabaseHelper;
import database.DatabaseHelper2;

/**
 * One list screen for every document type (category 1, 2, 3, 4, 11, 13, 14, 16, 17, 18): loads the
 * rows through the detail loaders, filters them by status and search text, and runs the row and
 * multi-select actions through the document engines. The row listeners keep the selection state here.
 */
public class InvoiceListFragment extends ScannerFragment implements CompoundButton.OnCheckedChangeListener, InvoiceActionListener {
    private InvoiceListFragmentBinding binding;
    /**
     * pageCount holds the comingFrom argument (7 hides the add button, 15 reads the filter from
     * "Status"); actionType picks the retry after a storage grant (0 e-mail, else print);
     * totalCount3 is the stored thermal-print flag.
     */
    private int invoiceType = 1, pageCount = 0, actionType = 0, totalCount3 = 0;
    /**
     * An empty statusFilter shows every loaded row and the localized trash label selects trashed
     * rows; an empty sortBy keeps the loaders' own order.
     */
    private String statusFilter = "", searchQuery = "", selectedPk = "", peoplePk = "", duplicatePk = "", isDCPk = "", sortBy = "", sortOrder = AppConstants.ORDER_DESC;
    /**
     * selectAll2 mirrors the footer's select-all checkbox.
     */
    private boolean selectionMode, selectAll2, locked, recurring, draft;
    /**
     * Menu flags recomputed from a row's status by bindItemView before each row menu opens, and
     * passed to PopupMenus.
     */
    public boolean printed, loading, emailed, shared, editable = true, selectable = true;
    /**
     * selectedInvoiceIds is the live selection shared with the adapters; pendingIds is only read
     * and written through the accessors below.
     */
    private ArrayList<String> selectedInvoiceIds = new ArrayList<>(), pendingIds = new ArrayList<>();
    /**
     * Rows loaded for the invoice family; only the list for the current family() is refilled on
     * each load.
     */
    private ArrayList<PaymentDetails> invoiceDetails = new ArrayList<>(), invoiceList2 = new ArrayList<>();
    private ArrayList<EstimateDetail> estimateDetails = new ArrayList<>();
    private ArrayList<ClientInfo> originalList = new ArrayList<>();
    private ArrayList<MediaItem> expenseDetails = new ArrayList<>();
    private InvoiceListAdapter invoiceListingAdapter;
    private EstimateAdapter estimateAdapter;
    private CreditNoteAdapter creditNoteAdapter;
    private ExpenseAdapter expenseAdapter;
    private ActivityResultHelper activityResultHelper;
    private View menuAnchor;
    /**
     * Handed to InvoiceListCallbacks; reloads themselves each create a new task.
     */
    private final InvoiceLoadTask3 loadTask = new InvoiceLoadTask3();

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = InvoiceListFragmentBinding.inflate(inflater, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        // The category decides the family, the adapter, the row listener and the menus.
        invoiceType = args.getInt("category", 1);
        pageCount = args.getInt("comingFrom", 0);
        peoplePk = args.getString("peoplePk", "");
        duplicatePk = args.getString("duplicatePk", "");
        isDCPk = args.getString("isDCPk", "");
        // Coming from page 15 the initial filter is read from "Status", otherwise from "state".
        statusFilter = args.getString(pageCount == 15 ? "Status" : "state", "");
        activityResultHelper = new ActivityResultHelper(requireActivity());
        // The filter icon shows only when the caller asks for it.
        binding.toolBar.filterImage.setVisibility(args.getBoolean("isFilterVisible", false) ? View.VISIBLE : View.GONE);
        binding.toolBar.filterImage.setOnClickListener(this::showStatusMenu);
        binding.toolBar.editImage.setOnClickListener(v -> setSelectionMode(true, false));
        binding.toolBar.actionDoneImage.setOnClickListener(v -> setSelectionMode(false, true));
        // In selection mode the overflow opens the menu for the whole selection, otherwise the
        // status filter menu.
        binding.toolBar.moreOptionsImage.setOnClickListener(v -> { if (selectionMode) bindItemView(v); else showStatusMenu(v); });
        binding.filterContainer.setOnClickListener(v -> showSortSheet());
        binding.toolBar.searchView.setOnQueryTextListener(new SearchView.OnQueryTextListener() {
            @Override public boolean onQueryTextSubmit(String q) { filterInvoices(q); return true; }
            // Every keystroke refilters the rows already loaded; nothing is reloaded.
            @Override public boolean onQueryTextChange(String q) { filterInvoices(q); return true; }
        });
        binding.footer.footerCheckbox.setOnCheckedChangeListener(this);
        binding.addInvoiceButton.setOnClickListener(v -> openEditor("", false));
        binding.addInvoiceButton.setVisibility(pageCount == 7 ? View.GONE : View.VISIBLE);
        // The spinner is stopped at once; the reload runs on its own task.
        binding.refreshLayout.setOnRefreshListener(() -> { binding.refreshLayout.setRefreshing(false); onReloadDocuments(); });
        binding.invoiceRecyclerView.setLayoutManager(new LinearLayoutManager(requireActivity()));
        return binding.getRoot();
    }

    @Override
    public void onViewCreated(@NonNull View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        onReloadDocuments();
        // A document duplicated or a challan converted from elsewhere opens once the list is shown.
        if (!duplicatePk.isEmpty()) applyStatusFilter(duplicatePk, invoiceType);
        else if (!isDCPk.isEmpty()) openEditor("", false);
    }

    /** Loads the rows of this category in the background and shows them. */
    public class InvoiceLoadTask3 extends BaseAsyncTask<Void, Void, Void> {
        @Override
        public Void doInBackground(Void... voids) {
            FragmentActivity a = getActivity();
            // The fragment may be detached by the time the task runs; then nothing is loaded.
            if (a == null) return null;
            // Only the trash filter changes what is loaded: it passes the localized trash state to
            // the loaders; other status filters are applied later in showRows.
            boolean trash = getString(R.string.menu_trash).equals(statusFilter);
            // With a customer set the loaders are asked for that customer's rows ("PEOPLE"),
            // otherwise "no".
            String state = trash ? getString(R.string.trash) : "", filter = peoplePk.isEmpty() ? "no" : "PEOPLE";
            switch (family()) {
                case 0: invoiceDetails = new InvoiceDetailStore().loadInvoiceDetails(a, peoplePk, "ALL", state, filter, sortColumn(), sortOrder, invoiceType); break;
                case 1:
                    ArrayList<EstimateDetail> loaded = new EstimateDetailLoader().loadEstimateDetails(a, peoplePk, "ALL", kind(), state, filter);
                    // Estimate rows are sorted here only when a sort key has been chosen.
                    if (!sortBy.isEmpty()) loaded.sort(estimateOrder());
                    estimateDetails = loaded;
                    break;
                // Without a customer the note loader gets "1" for debit notes (18) and "0" for
                // credit notes in place of peoplePk.
                case 2: originalList = new CreditDetailLoader().loadCreditDetails(a, peoplePk.isEmpty() ? (invoiceType == 18 ? "1" : "0") : peoplePk, "ALL", state, filter, sortColumn(), sortOrder); break;
                default: expenseDetails = new ExpenseDetailStore().loadExpenseDetails(a, peoplePk, "ALL", state, filter, "", "");
            }
            // Also runs on the background thread, so the print mode is fresh after every reload.
            readPrintPreferencesOf();
            return null;
        }

        @Override
        public void onPostExecute(Void v) {
            // Skipped when the view or fragment is gone before the load finishes.
            if (binding != null && isAdded()) showRows();
        }

        /** The print mode saved on the printer screen: 0 normal (system print), 1 thermal. */
        public void readPrintPreferencesOf() {
            FragmentActivity a = getActivity();
            if (a == null) return;
            DatabaseHelper2 db = new DatabaseHelper2(a);
            db.open();
            // The thermal_print flag under type 4 is looked up for setting category 0, then 1;
            // when neither is stored it is 0.
            totalCount3 = db.hasSetting(0, 4, "thermal_print") ? db.getSetting(0, 4, "thermal_print")
                    : db.hasSetting(1, 4, "thermal_print") ? db.getSetting(1, 4, "thermal_print") : 0;
            db.close();
        }
    }

    /** 0 invoice/sales receipt/bill, 1 estimate/PO/proforma/challan, 2 credit/debit note, 3 expense. */
    private int family() {
        // Categories 2, 3, 13, 16 are family 1, 4 and 18 family 2, 11 family 3; every other
        // category, 1, 14 and 17 included, is family 0.
        switch (invoiceType) {
            case 2: case 3: case 13: case 16: return 1;
            case 4: case 18: return 2;
            case 11: return 3;
            default: return 0;
        }
    }

    /**
     * Purchase order 3 gives 1, proforma 13 gives 2, challan 16 gives 3, else 0, as the converter
     * expects.
     */
    private int kind() { return invoiceType == 3 ? 1 : invoiceType == 13 ? 2 : invoiceType == 16 ? 3 : 0; }

    /** SortFilterSheet's documents options (its "Invoice" setting, by category); the choice comes back as request 1339. */
    private void showSortSheet() {
        SortFilterSheet sheet = new SortFilterSheet();
        // The choice comes back as request 1339 through onActivityResult into
        // handleActivityResult.
        sheet.setTargetFragment(this, 1339);
        Bundle args = new Bundle();
        // The sheet opens on date when no sort has been chosen yet.
        args.putString("sortByFilter", sortBy.isEmpty() ? AppConstants.FILTER_DATE : sortBy);
        args.putBoolean("isAscending", sortOrder.equals(AppConstants.ORDER_ASC));
        args.putInt("category", invoiceType);
        args.putString("comingFrom", "Invoice");
        sheet.setArguments(args);
        requireActivity().getSupportFragmentManager().beginTransaction().add(sheet, "sortFilter").commitAllowingStateLoss();
    }

    /** The sheet's sort key as the invoice and note loaders' column ("" keeps their own order). */
    private String sortColumn() {
        // Maps the sheet's key to a column name; the due column is named differently for invoices
        // (family 0) than for notes, and unknown keys, "" included, pass through as they are.
        switch (sortBy) {
            case AppConstants.FILTER_DATE: return "entrydate";
            case AppConstants.FILTER_STATUS: case AppConstants.FILTER_STATUS_OTHER: return "invoicestatus";
            case AppConstants.FILTER_DUE: return family() == 0 ? "ammuntdue" : "amountdue";
            case AppConstants.FILTER_PAID: return "ammountpaid";
            case AppConstants.FILTER_CUSTOMER: case AppConstants.FILTER_VENDOR: return "organization";
            default: return sortBy;
        }
    }

    /** The estimate loader has no sort: its rows are ordered here by the same key. */
    private java.util.Comparator<EstimateDetail> estimateOrder() {
        // Totals and entry dates are parsed as numbers, names compared as strings; for example
        // totals 5 and 20 in descending order list 20 first.
        java.util.Comparator<EstimateDetail> c;
        switch (sortBy) {
            case AppConstants.FILTER_TOTAL: c = java.util.Comparator.comparingDouble(d -> AppUtils.parseAmount(d.getTotal())); break;
            case AppConstants.FILTER_INVOICE_ESTI_PO_NUMBER: c = java.util.Comparator.comparing(EstimateDetail::getDocNumber); break;
            case AppConstants.FILTER_STATUS_OTHER: c = java.util.Comparator.comparing(EstimateDetail::getStatus); break;
            case AppConstants.FILTER_CUSTOMER: case AppConstants.FILTER_VENDOR: c = java.util.Comparator.comparing(d -> d.getDisplayName() + d.getFirstName() + d.getLastName()); break;
            default: c = java.util.Comparator.comparingDouble(d -> AppUtils.parseAmount(d.getEntryDate()));
        }
        // Descending order simply reverses the comparator.
        return sortOrder.equals(AppConstants.ORDER_DESC) ? c.reversed() : c;
    }

    private boolean matches(String q, String... parts) {
        // An empty or null query matches every row.
        if (q == null || q.isEmpty()) return true;
        // Case-insensitive substring match on any non-null part: "abc" matches "xABCy".
        for (String p : parts) if (p != null && p.toLowerCase(Locale.ROOT).contains(q.toLowerCase(Locale.ROOT))) return true;
        return false;
    }

    private boolean statusShown(String status) {
        // Under the trash filter every loaded row is shown, because the loader was already asked
        // for trashed rows only.
        return statusFilter.isEmpty() || statusFilter.equals(getString(R.string.menu_trash)) || statusFilter.equals(status);
    }

    private void showRows() {
        // Rows are filtered from the loaded lists on every call, so search and status filters
        // never reload.
        Activity a = requireActivity();
        String q = searchQuery;
        int count;
        switch (family()) {
            case 0: {
                ArrayList<PaymentDetails> rows = new ArrayList<>();
                for (PaymentDetails d : invoiceDetails)
                    if (statusShown(d.getCategory()) && matches(q, d.company, d.getFirstName(), d.getLastName(), d.priority)) rows.add(d);
                if (invoiceListingAdapter == null) {
                    // The row listener depends on the category: invoices, sales receipts and every
                    // other family-0 category each get their own.
                    InvoiceListAdapter.ActionListener l = invoiceType == 1 ? new InvoiceListCallbacks(this, loadTask)
                            : invoiceType == 14 ? new InvoiceSelectionListener(this) : new InvoiceListListener(this);
                    invoiceListingAdapter = new InvoiceListAdapter(a, invoiceType, rows, getNumberFormat(), getLanguageCode(), getCountryCode(), selectedPk, true, false, selectedInvoiceIds, l);
                } else invoiceListingAdapter.setItems(rows);
                binding.invoiceRecyclerView.setAdapter(invoiceListingAdapter);
                count = rows.size();
                break;
            }
            case 1: {
                ArrayList<EstimateDetail> rows = new ArrayList<>();
                for (EstimateDetail d : estimateDetails)
                    if (statusShown(d.getStatus()) && matches(q, d.getDisplayName(), d.getFirstName(), d.getLastName(), d.getDocNumber())) rows.add(d);
                if (estimateAdapter == null) {
                    // Each estimate-type category has its own row listener; estimates, and any
                    // other family-1 category, use EstimateSelectionListener.
                    EstimateAdapter.OnEstimateActionListener l = invoiceType == 3 ? new PurchaseOrderItemListener(this)
                            : invoiceType == 13 ? new ProformaInvoiceItemListener(this)
                            : invoiceType == 16 ? new DeliveryChallanItemListener(this) : new EstimateSelectionListener(this);
                    estimateAdapter = new EstimateAdapter(a, rows, invoiceType, selectedPk, getNumberFormat(), getLanguageCode(), getCountryCode(), false, selectedInvoiceIds, l);
                } else estimateAdapter.setItems(rows);
                binding.invoiceRecyclerView.setAdapter(estimateAdapter);
                count = rows.size();
                break;
            }
            case 2: {
                ArrayList<ClientInfo> rows = new ArrayList<>();
                // Notes match on sync id, amount and remarks; the status filter is not applied to
                // them.
                for (ClientInfo d : originalList) if (matches(q, d.getSyncId(), d.getAmount(), d.getRemarks())) rows.add(d);
                if (creditNoteAdapter == null) {
                    CreditNoteAdapter.CreditNoteListener l = invoiceType == 18 ? new DebitNoteSelectionListener(this) : new CreditNoteSelectionListener(this);
                    creditNoteAdapter = new CreditNoteAdapter(a, rows, invoiceType, pageCount, getNumberFormat(), getLanguageCode(), getCountryCode(), selectedPk, false, selectedInvoiceIds, l);
                } else creditNoteAdapter.submitList(rows);
                binding.invoiceRecyclerView.setAdapter(creditNoteAdapter);
                count = rows.size();
                break;
            }
            default: {
                ArrayList<MediaItem> rows = new ArrayList<>();
                // Expenses match on four text fields; the status filter is not applied to them
                // either.
                for (MediaItem d : expenseDetails) if (matches(q, d.name, d.author, d.summary, d.subtitle)) rows.add(d);
                if (expenseAdapter == null)
                    expenseAdapter = new ExpenseAdapter(a, rows, getNumberFormat(), getLanguageCode(), getCountryCode(), selectedPk, false, selectedInvoiceIds, new ExpenseSelectionListener(this));
                else expenseAdapter.setDisplayedItems(rows);
                binding.invoiceRecyclerView.setAdapter(expenseAdapter);
                count = rows.size();
            }
        }
        // The empty view and the footer count both use the filtered count, not the loaded one.
        binding.noRecordLayout.setVisibility(count == 0 ? View.VISIBLE : View.GONE);
        binding.footer.tvTotalInvoices.setText(String.valueOf(count));
    }

    public void onReloadDocuments() {
        // Skipped once the view is destroyed or the fragment detached.
        if (binding != null && isAdded()) new InvoiceLoadTask3().execute();
    }

    /** Filters the loaded rows by text; "" shows them all again. */
    public void filterInvoices(String text) {
        // Null is stored as "", which shows every row again.
        searchQuery = text == null ? "" : text;
        if (binding != null && isAdded()) showRows();
    }

    /** Called by the row listeners after each selection change: refreshes the selection bar. */
    public void setSearchQuery(String query) {
        // Writes the number of selected ids into the header while selection mode is on; outside it
        // the header is left alone.
        if (selectionMode && binding != null) binding.toolBar.headerText.setText(String.valueOf(selectedInvoiceIds.size()));
    }

    public String getSearchQuery() { return searchQuery; }

    public void setSelectionMode(boolean on, boolean clear) {
        selectionMode = on;
        // Clearing empties the selection and the invoiceList2 list and resets each loaded row's
        // own selected flag, for every family.
        if (clear) {
            selectedInvoiceIds.clear();
            invoiceList2.clear();
            for (PaymentDetails d : invoiceDetails) d.setVerified(false);
            for (EstimateDetail d : estimateDetails) d.setSelected(false);
            for (ClientInfo d : originalList) d.setActive(false);
            for (MediaItem d : expenseDetails) d.setReady(false);
        }
        // Adapters not yet created are skipped; existing ones get the mode and, when clearing,
        // forget their selected keys.
        if (invoiceListingAdapter != null) { if (clear) invoiceListingAdapter.clearSelectedKeys(); invoiceListingAdapter.setSelectionMode(on); }
        if (estimateAdapter != null) { if (clear) estimateAdapter.clearSelectedPks(); estimateAdapter.setSelectionMode(on); }
        if (creditNoteAdapter != null) { if (clear) creditNoteAdapter.clearSelectedPks(); creditNoteAdapter.setSelectionMode(on); }
        if (expenseAdapter != null) { if (clear) expenseAdapter.clearSelectedPks(); expenseAdapter.setSelectionMode(on); }
        if (binding == null) return;
        CheckBox all = binding.footer.footerCheckbox;
        // The listener is detached while the box is unchecked, so onCheckedChanged does not fire
        // and clear the selection a second time.
        all.setOnCheckedChangeListener(null);
        if (clear) all.setChecked(false);
        all.setOnCheckedChangeListener(this);
        all.setVisibility(on ? View.VISIBLE : View.GONE);
        binding.toolBar.actionDoneImage.setVisibility(on ? View.VISIBLE : View.GONE);
        binding.toolBar.editImage.setVisibility(on ? View.GONE : View.VISIBLE);
        // The add button stays hidden in selection mode and on page 7.
        binding.addInvoiceButton.setVisibility(on || pageCount == 7 ? View.GONE : View.VISIBLE);
        setSearchQuery(searchQuery);
    }

    public void updateSelectionMode(boolean on, boolean clear) { setSelectionMode(on, clear); }

    @Override
    public void onCheckedChanged(CompoundButton button, boolean checked) {
        // Unchecking clears the ids here; checking leaves filling them to the adapter's selectAll.
        selectAll2 = checked;
        if (!checked) selectedInvoiceIds.clear();
        // Each family's adapter has its own select-all call.
        switch (family()) {
            case 0: if (invoiceListingAdapter != null) invoiceListingAdapter.selectAll(checked); break;
            case 1: if (estimateAdapter != null) estimateAdapter.selectAll(checked); break;
            case 2: if (creditNoteAdapter != null) creditNoteAdapter.notifySelectionChanged(checked); break;
            default: if (expenseAdapter != null) expenseAdapter.notifySelectAll(checked);
        }
        // Refreshes the selection count in the header.
        setSearchQuery(searchQuery);
    }

    private boolean twoPane() {
        // Two panes need a tablet, a TabletActivity host and landscape orientation; anything else
        // opens a full screen.
        return AppUtils.isTablet(requireActivity()) && requireActivity() instanceof TabletActivity
                && getResources().getConfiguration().orientation == Configuration.ORIENTATION_LANDSCAPE;
    }

    /** Two-pane tablet: the document's detail beside the list. */
    public void applyFilter(String pk, int type) {
        selectedPk = pk;
        // Without two panes this falls back to the detail screen.
        if (!twoPane()) { applyStatusFilter(pk, type); return; }
        Bundle b = new Bundle();
        b.putString("PK", pk);
        b.putInt("category", type);
        androidx.fragment.app.Fragment f = type == 11 ? ExpenseDetailFragment.Companion.newInstance(pk) : new InvoiceDetailFragment();
        // The expense fragment receives its pk through newInstance; the invoice detail fragment
        // through the bundle.
        if (type != 11) f.setArguments(b);
        ((TabletActivity) requireActivity()).replaceTwoPaneFragment(f);
    }

    /** Opens the document's detail screen. */
    public void applyStatusFilter(String pk, int type) {
        selectedPk = pk;
        // Expenses open in ExpenseActivity, every other category in InvoiceActivity, flagged as a
        // detail view.
        Intent i = new Intent(requireActivity(), type == 11 ? ExpenseActivity.class : InvoiceActivity.class);
        i.putExtra("PK", pk).putExtra("category", type).putExtra("isDetail", true);
        // Request 1; its result reloads the list through handleActivityResult.
        activityResultHelper.launch(1, i, (r, d) -> handleActivityResult(1, r, d));
    }

    private void openEditor(String pk, boolean detail) {
        Intent i = new Intent(requireActivity(), invoiceType == 11 ? ExpenseActivity.class : InvoiceActivity.class);
        // The customer is passed on, so a new document from a customer's list starts with that
        // customer.
        i.putExtra("PK", pk).putExtra("category", invoiceType).putExtra("isDetail", detail).putExtra("peoplePk", peoplePk);
        // isDCPk is forwarded once and cleared, so later new documents do not carry it.
        if (!isDCPk.isEmpty()) i.putExtra("isDCPk", isDCPk);
        isDCPk = "";
        activityResultHelper.launch(2, i, (r, d) -> handleActivityResult(2, r, d));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        handleActivityResult(requestCode, resultCode, data);
    }

    /** 1333: storage granted for e-mail (actionType 0) or print/export (actionType 2); 1339: the sort sheet's choice; 1340: the return sheet's quantities; else reload. */
    public void handleActivityResult(int code, int result, Intent data) {
        // Cancelled or failed results change nothing.
        if (result != Activity.RESULT_OK) return;
        if (code == 1333) {
            // After a storage grant the pending action is retried: e-mail codes when actionType is
            // 0, print codes otherwise.
            if (actionType == 0) run(1, 1, 1, 6);
            else run(11, 3, 3, 5);
        } else if (code == 1340 && data != null) {
            // Request 1340 carries the return sheet's map from line pk to quantity.
            saveReturnedQuantities((java.util.HashMap<String, Double>) data.getSerializableExtra("returnQty"));
        } else {
            if (code == 1339 && data != null) {
                // A missing extra keeps the previous sort key or order.
                sortBy = data.getStringExtra("defaultName") == null ? sortBy : data.getStringExtra("defaultName");
                sortOrder = data.getStringExtra("sortFilterOrder") == null ? sortOrder : data.getStringExtra("sortFilterOrder");
            }
            // Every other successful result, including the sort choice, reloads the list.
            onReloadDocuments();
        }
    }

    /**
     * Permission results take the same path as activity results.
     */
    public void onPermissionResult(int code, int result, Intent data) { handleActivityResult(code, result, data); }

    private void afterAction() {
        // The engine's callback can arrive after the fragment is gone; then nothing is touched.
        if (!isAdded()) return;
        AppUtils.hideLoader(requireActivity());
        // Clears the selection before reloading, since the acted-on rows may have changed or
        // disappeared.
        setSelectionMode(false, true);
        onReloadDocuments();
    }

    /** Runs the selected ids through this family's engine with its action code (-1: not offered). */
    private void run(int inv, int doc, int note, int exp) {
        // One code per family in argument order: invoice, estimate-type, note, expense; -1 means
        // the family does not offer the action. For example run(8, 7, 4, 1) deletes for good in
        // each family.
        Activity a = requireActivity();
        // A copy, so clearing the selection later does not change the list the engine is working
        // on.
        ArrayList<String> ids = new ArrayList<>(selectedInvoiceIds);
        // With nothing selected nothing runs and afterAction is not called.
        if (ids.isEmpty()) return;
        switch (family()) {
            // docType for InvoiceActionTask: sales receipt 1, bill 3, other invoice categories 0.
            case 0: if (inv >= 0) new InvoiceActionTask(a, inv, invoiceType == 14 ? 1 : invoiceType == 17 ? 3 : 0, 0, ids, this::afterAction); break;
            case 1: if (doc >= 0) new DocumentToInvoiceConverter(a, 0, doc, kind(), ids, "", this::afterAction); break;
            // Notes pass 1 for debit notes (18) and 0 for credit notes.
            case 2: if (note >= 0) new InvoiceCopyHelper(a, note, invoiceType == 18 ? 1 : 0, ids, "", this::afterAction); break;
            default: if (exp >= 0) new ExpenseBatchHandler(a, exp, ids, this::afterAction);
        }
    }

    /** Invoice duplicate (0) or copy as estimate (1), proforma (3), challan (4), credit/debit note (5). */
    private void copyInvoice(int as) {
        // Only invoice-family lists with a selection copy this way; the code 'as' chooses the
        // target type.
        if (family() == 0 && !selectedInvoiceIds.isEmpty())
            new InvoiceActionTask(requireActivity(), 2, invoiceType == 14 ? 1 : invoiceType == 17 ? 3 : 0, as, new ArrayList<>(selectedInvoiceIds), this::afterAction);
    }

    /** The list's copy item (Duplicate): the type's copy menu, whose entry of the list's own type duplicates. */
    private void showCopyMenu() {
        Activity a = requireActivity();
        // Menus open at the last row anchor, or at the toolbar's overflow when none has been set.
        View v = menuAnchor == null ? binding.toolBar.moreOptionsImage : menuAnchor;
        switch (invoiceType) {
            case 14: PopupMenus.Companion.showSalesReceiptCopyMenu(a, v, this); break;
            case 2: PopupMenus.Companion.showEstimateConvertMenu(a, v, this); break;
            case 16: PopupMenus.Companion.showEstimateCopyMenu(a, v, this); break;
            case 3: PopupMenus.Companion.showPurchaseOrderCopyMenu(a, v, this); break;
            case 13: PopupMenus.Companion.showProformaCopyMenu(a, v, this); break;
            default: PopupMenus.Companion.showInvoiceCopyMenu(a, invoiceType, v, this);
        }
    }

    /** An estimate, PO, proforma or challan copied as a new document of the category: the editor, prefilled from the selected one (copyPk). */
    private void copyDocument(int category) {
        // Only the first selected document is copied; copyModule tells the editor which category
        // it came from.
        if (family() != 1 || selectedInvoiceIds.isEmpty()) return;
        Intent i = new Intent(requireActivity(), InvoiceActivity.class);
        i.putExtra("PK", "").putExtra("category", category).putExtra("copyPk", selectedInvoiceIds.get(0)).putExtra("copyModule", invoiceType);
        // The selection is cleared before the editor opens, so the list comes back unselected.
        setSelectionMode(false, true);
        activityResultHelper.launch(2, i, (r, d) -> handleActivityResult(2, r, d));
    }

    /** Set Status: the statuses the detail offers an estimate, PO or proforma (Sent, Draft), for the selected ones. */
    private void setDocumentStatus() {
        // Offers only Sent and Draft, the statuses the estimate detail also sets.
        PopupMenu menu = new PopupMenu(requireActivity(), menuAnchor == null ? binding.toolBar.moreOptionsImage : menuAnchor);
        menu.getMenu().add(0, 0, 0, getString(R.string.menu_sent));
        menu.getMenu().add(0, 1, 1, getString(R.string.draft));
        menu.setOnMenuItemClickListener(item -> {
            DatabaseHelper db = new DatabaseHelper(requireActivity());
            db.open();
            // The menu item's title is stored as the status, so it matches the localized strings
            // the filters compare with.
            for (String pk : selectedInvoiceIds) db.updateEstimateStatus(pk, item.getTitle().toString());
            db.close();
            afterAction();
            return true;
        });
        menu.show();
    }

    /** Create Expense from a purchase order: the expense editor for its vendor. */
    private void createExpense() {
        // Only estimate-type lists with a selection qualify; the first selected order supplies the
        // vendor.
        if (family() != 1 || selectedInvoiceIds.isEmpty()) return;
        DatabaseHelper db = new DatabaseHelper(requireActivity());
        db.open();
        com.evdedor.db.model.TableEstimateInfo order = db.getEstimateInfo(selectedInvoiceIds.get(0));
        db.close();
        // An order that cannot be read opens the expense editor with no vendor.
        Intent i = new Intent(requireActivity(), ExpenseActivity.class).putExtra("PK", "").putExtra("peoplePK", order == null ? "" : order.getEstimateToPeople());
        setSelectionMode(false, true);
        activityResultHelper.launch(2, i, (r, d) -> handleActivityResult(2, r, d));
    }

    /** Return Items of a delivery challan, Cancel Items of a purchase order: ItemQuantityDialog over the document's lines; its quantities come back as request 1340. */
    private void showReturnItems() {
        // Works on the first selected document only.
        if (family() != 1 || selectedInvoiceIds.isEmpty()) return;
        DatabaseHelper db = new DatabaseHelper(requireActivity());
        db.open();
        ArrayList<com.evdedor.Models.TaskProductData> lines = new ArrayList<>();
        // Each item line becomes a TaskProductData with amount quantity × rate: 3 at 4.5 gives
        // 13.5; a null description or unit becomes "".
        for (com.evdedor.db.model.TableItemLineInfo l : db.getItemLineInfo(selectedInvoiceIds.get(0)))
            lines.add(new com.evdedor.Models.TaskProductData(selectedInvoiceIds.get(0), l.getPk(), l.getDescription() == null ? "" : l.getDescription(), "",
                    AppUtils.parseAmount(l.getQuantity()), AppUtils.parseAmount(l.getRate()), AppUtils.parseAmount(l.getQuantity()) * AppUtils.parseAmount(l.getRate()),
                    new ArrayList<>(), 0.0, "", "", false, new ArrayList<>(), false, "", l.getUnit() == null ? "" : l.getUnit(), "", ""));
        db.close();
        app.sidemenu.ItemQuantityDialog dialog = new app.sidemenu.ItemQuantityDialog();
        Bundle args = new Bundle();
        args.putInt("category", invoiceType);
        args.putString("mainPK", selectedInvoiceIds.get(0));
        args.putString("langCountry", getCountryCode());
        args.putString("getDecimal", getNumberFormat());
        args.putSerializable("itemLineDetailList", lines);
        dialog.setArguments(args);
        // The dialog returns its quantities as request 1340.
        dialog.setTargetFragment(this, 1340);
        dialog.show(requireActivity().getSupportFragmentManager(), "returnItems");
    }

    /** The returned (challan) or cancelled (purchase order) quantity of each line, kept as its return value. */
    private void saveReturnedQuantities(java.util.HashMap<String, Double> quantities) {
        // A null map means nothing was returned and nothing is written.
        if (quantities == null) return;
        DatabaseHelper db = new DatabaseHelper(requireActivity());
        db.open();
        // Keys are item line pks; each value is written to that line's returnvalue column.
        for (java.util.Map.Entry<String, Double> e : quantities.entrySet()) {
            android.content.ContentValues v = new android.content.ContentValues();
            v.put("returnvalue", e.getValue());
            db.getWritableDatabase().update("itemlineinfo", v, "pk=?", new String[]{e.getKey()});
        }
        db.close();
        // The selection is cleared and the list reloaded afterwards, as for any other action.
        afterAction();
    }

    /** The phone of the first selected invoice's customer, which the WhatsApp upload sends to. */
    private String customerPhone() {
        // Needs a non-empty selection, since it reads the first selected invoice.
        DatabaseHelper db = new DatabaseHelper(requireActivity());
        db.open();
        com.evdedor.db.model.TableInvoiceInfo invoice = db.getInvoiceInfo(selectedInvoiceIds.get(0));
        java.util.List<com.evdedor.db.model.additional.PeopleDue> people = db.dao.getSpecificPeopleDue(invoice == null ? "" : invoice.getInvoiceToPeople(), "");
        db.close();
        // Empty when the customer has no due record or no phone.
        return people.isEmpty() || people.get(0).getPhone() == null ? "" : people.get(0).getPhone();
    }

    private boolean inTrash() { return getString(R.string.menu_trash).equals(statusFilter); }

    /**
     * In the trash view the action deletes for good (8, 7, 4, 1); elsewhere it moves to trash (0
     * for every family).
     */
    private void trash() { if (inTrash()) run(8, 7, 4, 1); else run(0, 0, 0, 0); }

    private void markSent() {
        // Marks every selected invoice sent, with an activity row for each, then clears and
        // reloads.
        InvoiceDetailFragment.setSent(requireActivity(), selectedInvoiceIds, invoiceType);
        afterAction();
    }

    private void showStatusMenu(View anchor) {
        PopupMenu menu = new PopupMenu(requireActivity(), anchor);
        Menu m = menu.getMenu();
        // The first item is "All", which clears the filter.
        m.add(getPreferences().getString("AllKey", "All"));
        // Only the invoice family gets status entries; every family gets Trash.
        if (family() == 0) for (int s : new int[]{R.string.draft, R.string.menu_sent, R.string.paid, R.string.void_status}) m.add(getString(s));
        m.add(getString(R.string.menu_trash));
        menu.setOnMenuItemClickListener(item -> {
            // "All" is recognised as the first item with the same title; any other title becomes
            // the filter, compared against row statuses in showRows.
            statusFilter = item.getOrder() == 0 && item.getTitle().toString().equals(m.getItem(0).getTitle().toString()) ? "" : item.getTitle().toString();
            // Changing the filter leaves selection mode and reloads, since the trash filter
            // changes what is loaded.
            setSelectionMode(false, true);
            onReloadDocuments();
            return true;
        });
        menu.show();
    }

    /** The row menu (or, in selection mode, the menu for the whole selection). */
    public void bindItemView(View view) {
        Activity a = requireActivity();
        // multi means more than one id selected and single exactly one, both only in selection
        // mode.
        boolean multi = selectionMode && selectedInvoiceIds.size() > 1, single = selectionMode && selectedInvoiceIds.size() == 1;
        menuAnchor = view;
        switch (invoiceType) {
            case 14: PopupMenus.Companion.showSalesReceiptMenu(a, view, true, statusFilter, multi, single, this, true, emailed); break;
            // Estimates and challans share one menu; two flags depend on the category being a
            // challan and on the selection being single.
            case 2: case 16: PopupMenus.Companion.showEstimateMenu(a, view, editable, statusFilter, multi, single, this, emailed, loading, false, invoiceType == 16 && !multi, !multi); break;
            case 3: PopupMenus.Companion.showPurchaseOrderMenu(a, view, editable, statusFilter, multi, single, this, false, !multi, emailed); break;
            case 13: PopupMenus.Companion.showProformaMenu(a, view, editable, statusFilter, multi, single, this, true, emailed); break;
            case 4: case 18: PopupMenus.Companion.showCreditNoteMenu(a, view, statusFilter, multi, single, this, true, false, true, invoiceType); break;
            case 11: PopupMenus.Companion.showExpenseMenu(a, view, statusFilter, multi, single, this); break;
            // Editing is offered only when the row is both selectable and editable.
            default: PopupMenus.Companion.showInvoiceMenu(a, view, shared, !multi, printed, loading, selectable && editable, shared, statusFilter, multi, single, emailed, this, false);
        }
    }

    public void bindItemView(View view, PaymentDetails d) {
        String s = d.getCategory();
        // Share is offered unless the invoice is paid or void; for example a paid invoice sets
        // shared to false.
        emailed = true; shared = !getString(R.string.paid).equals(s) && !getString(R.string.void_status).equals(s);
        // printed is true for drafts and loading for sent invoices; both feed the invoice menu's
        // options.
        printed = getString(R.string.draft).equals(s); loading = getString(R.string.menu_sent).equals(s);
        // A void invoice can be neither edited nor selected from the menu.
        editable = selectable = !getString(R.string.void_status).equals(s);
        bindItemView(view);
    }

    public void bindItemView(View view, EstimateDetail d) {
        // An already invoiced document is not editable.
        editable = !getString(R.string.invoiced).equals(d.getStatus());
        emailed = true; loading = getString(R.string.menu_sent).equals(d.getStatus());
        bindItemView(view);
    }

    /**
     * Notes and expenses have no status-dependent flags; their menus use the current values.
     */
    public void bindItemView(View view, ClientInfo d) { bindItemView(view); }

    public void bindItemView(View view, MediaItem d) { bindItemView(view); }

    // Menu actions, each through the engine of the list's family.
    @Override public void onInvoiceDelete() { trash(); }
    /**
     * Every delete, trash and remove callback goes through trash(), which picks trash or permanent
     * delete from the current filter.
     */
    @Override public void onInvoiceDetailDelete() { trash(); }
    @Override public void onInvoiceDetailTrash() { trash(); }
    @Override public void onSalesReceiptDelete() { trash(); }
    @Override public void onSalesReceiptTrash() { trash(); }
    @Override public void onSalesReceiptRemove() { trash(); }
    @Override public void onEstimateTrash() { trash(); }
    @Override public void onEstimateDelete() { trash(); }
    @Override public void onEstimateRemove() { trash(); }
    @Override public void onPurchaseOrderTrash() { trash(); }
    @Override public void onPurchaseOrderDelete() { trash(); }
    @Override public void onPurchaseOrderRemove() { trash(); }
    @Override public void onProformaTrash() { trash(); }
    @Override public void onProformaDelete() { trash(); }
    @Override public void onProformaRemove() { trash(); }
    @Override public void onCreditNoteTrash() { trash(); }
    @Override public void onCreditNoteDelete() { trash(); }
    @Override public void onCreditNoteRemove() { trash(); }
    @Override public void onExpenseDelete() { trash(); }
    /**
     * Restore codes per family: 7 invoice, 8 estimate-type, 5 note, 2 expense.
     */
    @Override public void onInvoiceMoveToActive() { run(7, 8, 5, 2); }
    @Override public void onSalesReceiptMoveToActive() { run(7, 8, 5, 2); }
    @Override public void onEstimateMoveToActive() { run(7, 8, 5, 2); }
    @Override public void onPurchaseOrderMoveToActive() { run(7, 8, 5, 2); }
    @Override public void onProformaMoveToActive() { run(7, 8, 5, 2); }
    @Override public void onCreditNoteMoveToActive() { run(7, 8, 5, 2); }
    @Override public void onExpenseMoveToActive() { run(7, 8, 5, 2); }
    /**
     * E-mail codes per family: 1 for invoices, documents and notes, 6 for expenses.
     */
    @Override public void onInvoiceEmail() { run(1, 1, 1, 6); }
    @Override public void onSalesReceiptEmail() { run(1, 1, 1, 6); }
    @Override public void onEstimateEmail() { run(1, 1, 1, 6); }
    @Override public void onPurchaseOrderEmail() { run(1, 1, 1, 6); }
    @Override public void onProformaEmail() { run(1, 1, 1, 6); }
    @Override public void onCreditNoteEmail() { run(1, 1, 1, 6); }
    @Override public void onWhatsApp() {
        // Outside the invoice family only notes support this, through code 8.
        if (family() != 0) { run(-1, -1, 8, -1); return; }
        if (selectedInvoiceIds.isEmpty()) return;
        // The upload (module 16) has no completion call: the selection is left here.
        new InvoiceActionTask(requireActivity(), 16, 0, new ArrayList<>(selectedInvoiceIds), customerPhone(), invoiceType == 14 ? 1 : invoiceType == 17 ? 3 : 0, this::afterAction);
        setSelectionMode(false, true);
    }
    /**
     * Preview codes: 6 for invoices, 3 for documents and notes, 5 for expenses.
     */
    @Override public void onPreview() { run(6, 3, 3, 5); }
    @Override public void onSalesReceiptPreview() { run(6, 3, 3, 5); }
    @Override public void onEstimatePreview() { run(6, 3, 3, 5); }
    @Override public void onPurchaseOrderPreview() { run(6, 3, 3, 5); }
    @Override public void onProformaPreview() { run(6, 3, 3, 5); }
    @Override public void onCreditNotePreview() { run(6, 3, 3, 5); }
    /**
     * Packing slips exist only for the invoice family.
     */
    @Override public void onPackingSlip() { run(5, -1, -1, -1); }
    @Override public void onEstimateSetStatus() { setDocumentStatus(); }
    @Override public void onPurchaseOrderSetStatus() { setDocumentStatus(); }
    @Override public void onProformaSetStatus() { setDocumentStatus(); }
    @Override public void onCreateExpense() { createExpense(); }
    /**
     * Delivery notes likewise only for the invoice family, with code 12.
     */
    @Override public void onDeliveryNote() { run(12, -1, -1, -1); }
    @Override public void onReturnItems() { showReturnItems(); }
    /**
     * Print uses 11 for invoices, and the same codes as preview for the other families.
     */
    @Override public void onPrint() { run(11, 3, 3, 5); }
    /**
     * Draft (9) and void (13) apply only to the invoice family.
     */
    @Override public void onMarkAsDraft() { run(9, -1, -1, -1); }
    @Override public void onMarkAsVoid() { run(13, -1, -1, -1); }
    /**
     * Sent is written directly here rather than through an engine.
     */
    @Override public void onMarkAsSent() { if (family() == 0) markSent(); }
    /**
     * Adding a payment is offered only for the invoice family.
     */
    @Override public void onAddPayment() { run(4, -1, -1, -1); }
    @Override public void onMarkAsPaid() {
        // Marks the selection paid with code 14 and the "Cash" method name from preferences.
        if (family() == 0 && !selectedInvoiceIds.isEmpty())
            new InvoiceActionTask(requireActivity(), 14, invoiceType == 14 ? 1 : invoiceType == 17 ? 3 : 0, 0, true,
                    getPreferences().getString("CashKey", "Cash"), new ArrayList<>(selectedInvoiceIds), this::afterAction);
    }
    /**
     * Duplicate opens the category's copy menu; its choices come back through the copy callbacks
     * below.
     */
    @Override public void onInvoiceDuplicate() { showCopyMenu(); }
    @Override public void onSalesReceiptDuplicate() { showCopyMenu(); }
    @Override public void onEstimateDuplicate() { showCopyMenu(); }
    @Override public void onPurchaseOrderDuplicate() { showCopyMenu(); }
    @Override public void onProformaDuplicate() { showCopyMenu(); }
    /**
     * Invoice-family copies: 0 duplicate, 1 estimate, 3 proforma, 4 challan, 5 credit/debit note.
     */
    @Override public void onCopyAsInvoice() { copyInvoice(0); }
    @Override public void onCopyAsSalesReceipt() { copyInvoice(0); }
    /**
     * Estimate-type copies open the editor prefilled from the first selected document, with the
     * target category.
     */
    @Override public void onEstimateCopyAsEstimate() { copyDocument(invoiceType); }
    @Override public void onEstimateCopyAsProformaInvoice() { copyDocument(13); }
    @Override public void onCopyAsPurchaseOrder() { copyDocument(3); }
    @Override public void onProformaCopyAsProformaInvoice() { copyDocument(13); }
    @Override public void onProformaCopyAsEstimate() { copyDocument(2); }
    @Override public void onCopyAsEstimate() { copyInvoice(1); }
    @Override public void onCopyAsProformaInvoice() { copyInvoice(3); }
    @Override public void onCopyAsDeliveryChallan() { copyInvoice(4); }
    @Override public void onCopyAsCreditNote() { copyInvoice(5); }
    @Override public void onInvoiceCreditNote() { copyInvoice(5); }
    /**
     * Notes and expenses duplicate through their own engines with code 2 and 3.
     */
    @Override public void onCreditNoteDuplicate() { run(-1, -1, 2, -1); }
    @Override public void onExpenseDuplicate() { run(-1, -1, -1, 3); }
    @Override public void onExpenseCreateInvoice() { run(-1, -1, -1, 4); }
    /**
     * Converting an estimate-type document uses the converter's code 5, which opens the invoice or
     * bill editor.
     */
    @Override public void onConvert() { run(-1, 5, -1, -1); }
    @Override public void onEstimateCopyAsInvoice() { run(-1, 5, -1, -1); }
    @Override public void onProformaConvertToInvoice() { run(-1, 5, -1, -1); }
    @Override public void onProformaCopyAsInvoice() { run(-1, 5, -1, -1); }

    /**
     * Limit and verification prompts come from ScannerFragment's own dialogs.
     */
    public void showLimitDialog() { showUpgradeDialog(); }
    public void showVerifyEmailDialog() { showUnverifiedAlert(); }
    public void showEmailVerificationDialog() { showUnverifiedAlert(); }

    // Accessors the row listeners use; synonyms read and write one field.
    public AppUtils getAlertHelper() { return getAllFunction(); }
    public AppUtils getDialogHelper() { return getAllFunction(); }
    public ActivityResultHelper getActivityResultHelper() { return activityResultHelper; }
    /**
     * Valid only while the view exists; binding is null before onCreateView.
     */
    public CheckBox getSelectAllCheckBox() { return binding.footer.footerCheckbox; }
    public CheckBox getSelectAllCheckbox() { return getSelectAllCheckBox(); }
    public InvoiceListAdapter getInvoiceListingAdapter() { return invoiceListingAdapter; }
    public EstimateAdapter getEstimateAdapter() { return estimateAdapter; }
    public CreditNoteAdapter getCreditNoteAdapter() { return creditNoteAdapter; }
    public ExpenseAdapter getExpenseAdapter() { return expenseAdapter; }
    public ArrayList<PaymentDetails> getInvoiceDetails() { return invoiceDetails; }
    public ArrayList<PaymentDetails> getInvoiceList2() { return invoiceList2; }
    public ArrayList<EstimateDetail> getEstimateDetails() { return estimateDetails; }
    public ArrayList<MediaItem> getExpenseDetails() { return expenseDetails; }
    public ArrayList<ClientInfo> getOriginalList() { return originalList; }
    public ArrayList<String> getSelectedInvoiceIds() { return selectedInvoiceIds; }
    /**
     * Replaces the list object itself; the adapters keep whatever list they were given at
     * creation.
     */
    public void setSelectedInvoiceIds(ArrayList<String> ids) { selectedInvoiceIds = ids; }
    public ArrayList<String> getPendingIds() { return pendingIds; }
    public void setPendingIds(ArrayList<String> ids) { pendingIds = ids; }
    public ArrayList<String> getPendingItems() { return pendingIds; }
    public void setPendingItems(ArrayList<String> ids) { pendingIds = ids; }
    public ArrayList<String> getSelectedItems() { return pendingIds; }
    public void setSelectedItems(ArrayList<String> ids) { pendingIds = ids; }
    public ArrayList<String> getSelectedPks() { return pendingIds; }
    public void setSelectedPks(ArrayList<String> ids) { pendingIds = ids; }
    public void setSelectedInvoices(ArrayList<String> ids) { pendingIds = ids; }
    public void setTempSelectedIds(ArrayList<String> ids) { pendingIds = ids; }
    public String getStatusFilter() { return statusFilter; }
    public String getCurrentFilter() { return statusFilter; }
    public String getCurrentMenu() { return statusFilter; }
    public String getIsTrash() { return statusFilter; }
    public String getSelectedAction() { return statusFilter; }
    public String getSortKey2() { return selectedPk; }
    public void setSortKey2(String pk) { selectedPk = pk; }
    public String getCurrentPk() { return selectedPk; }
    public void setCurrentPk(String pk) { selectedPk = pk; }
    public String getSelectedPk() { return selectedPk; }
    public void setSelectedPk(String pk) { selectedPk = pk; }
    public void setSelectedKey(String pk) { selectedPk = pk; }
    public void setSelectedDocumentPk(String pk) { selectedPk = pk; }
    public int getActionType() { return actionType; }
    public void setActionType(int type) { actionType = type; }
    public void setPendingAction(int type) { actionType = type; }
    public int getInvoiceType() { return invoiceType; }
    public int getPageCount() { return pageCount; }
    /**
     * The thermal-print flag read on the last load; 0 when none is stored.
     */
    public int getTotalCount3() { return totalCount3; }
    public boolean isSelectionMode() { return selectionMode; }
    public boolean isSelectAll2() { return selectAll2; }
    public void setSelectAll2(boolean b) { selectAll2 = b; }
    public void setRecurring(boolean b) { recurring = b; }
    public void setLocked(boolean b) { locked = b; }
    public void setDraft(boolean b) { draft = b; }
    public boolean isPrinted() { return printed; }
    public void setPrinted(boolean b) { printed = b; }
    public boolean isLoading() { return loading; }
    public void setLoading(boolean b) { loading = b; }
    public boolean isEmailed() { return emailed; }
    public void setEmailed(boolean b) { emailed = b; }
    public boolean isShared() { return shared; }
    public void setShared(boolean b) { shared = b; }
    public boolean isEditable() { return editable; }
    public void setEditable(boolean b) { editable = b; }
    public boolean isSelectable() { return selectable; }
    public void setSelectable(boolean b) { selectable = b; }
}
