/*
 * Provides the create-or-edit screen for one document, picking the invoice, estimate or
 * credit-note tables from the "category" argument and holding its lines in memory as nine-slot
 * string arrays until save. onCreateView reads the arguments and either mints a new prefixed pk or
 * loads the stored rows. For a new document it may also seed lines from a source estimate, time
 * logs or expenses. Each layout row opens a dialog or a sub-activity through ActivityResultHelper,
 * and the callback updates shared fields such as lines, shipping, discount, address, dates,
 * recurrence and attachments. save reads those fields, writes the document, lines, taxes and
 * attachments, then recomputes totals from the stored rows and writes them back.
 */
package com.evdedor.Invoice;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evdedor.Models.TaskProductData;
import com.evdedor.Models.TaxModel;
import com.evdedor.Product.ProductListActivity;
import com.evdedor.ProjectTask.TaskListingActivity;
import com.evdedor.db.model.TableCreditNoteInfo;
import com.evdedor.db.model.TableEstimateInfo;
import com.evdedor.db.model.TableInvoiceInfo;
import com.evdedor.db.model.TableItemLineInfo;
import com.evdedor.db.model.TableTaskLineInfo;
import com.evdedor.timetracker.R;

import java.util.ArrayList;
import java.util.Locale;
import java.util.UUID;

import org.json.JSONObject;

import app.databinding.NewEditFragmentBinding;
import app.detail.AppUtils;
import app.detail.CompanyDetailLoader;
import app.detail.CompanyInfo;
import app.detail.PeopleDetail;
import app.detail.PeopleDetailStore;
import app.detail.ProjectItem;
import app.detail.TaxItem;
import app.detail.TaxLoader;
import app.summary.InvoiceTotalsCalculator;
import app.summary.SummaryData;
import constants.AppConstants;
import dashboard.ActivityResultHelper;
import database.DatabaseHelper;

/**
 * Creates or edits one document of InvoiceActivity's category: customer or vendor
 * (SubNewInvoiceActivity), item and task lines (quantity or hours, rate, discount %, company tax;
 * typed or picked from ProductListActivity / TaskListingActivity), shipping, an invoice's discount
 * (SubNewInvoiceActivity's discount page) and recurrence (RecurringActivity), terms and notes; saves the rows through DatabaseHelper and stores
 * the totals InvoiceTotalsCalculator computes from them.
 */
public class NewEditFragment extends Fragment {
    /**
     * Set in onCreateView; every click handler and result callback reads it, so none of them can
     * run before the view exists.
     */
    private NewEditFragmentBinding binding;
    private SharedPreferences preferences;
    /**
     * One helper per view creation; the request codes passed to it (109 to 117) keep the
     * sub-screens apart.
     */
    private ActivityResultHelper resultHelper;
    /**
     * pk is the document key: empty in the arguments means a new document, and onCreateView then
     * replaces it with a prefixed random UUID. peoplePk is the chosen customer or vendor, and save
     * refuses to run while it is empty.
     */
    private String pk = "", peoplePk = "";
    /**
     * Read from the arguments with default 1; family() and subType() derive the table group and
     * the subtype from it.
     */
    private int category = 1;
    /**
     * True exactly when no PK argument was given; pickDates, openRecurring and save use it to
     * choose between fresh defaults and the loaded row.
     */
    private boolean isNew = true;
    /**
     * Loaded columns in a fixed order: entry date, due date, amount paid, status, number, state,
     * currency, header. It stays empty for a new document and when no stored row is found, so each
     * read of it here sits behind an isNew check.
     */
    private Object[] row = new Object[0];
    /**
     * Source document for copied lines, from "copyPk" or else "isDCPk"; save marks it invoiced
     * only when this document is in the invoice family.
     */
    private String copyPk = "";
    /**
     * Time log pks, filled only when comingFrom is 6; each becomes a task line and is linked to
     * this document on save.
     */
    private String[] timelogs = new String[0];
    /** pk, "1" task / "0" item, name, quantity or hours, rate, discount %, "1" removed, tax pks (comma list), product / task pk */
    private final ArrayList<String[]> lines = new ArrayList<>();
    /**
     * Edited in editShipping and shown with two decimals.
     */
    private double shipping = 0;
    /** An invoice's discount before tax from SubNewInvoiceActivity's discount page: "P" percent or "A" amount, and its value */
    private String discountMode = "P";
    /**
     * Read according to discountMode; save stores the mode plus "|N" only when the value is
     * non-zero, and load takes back just the first character.
     */
    private double discount = 0;
    /** RecurringActivity's choice: isrecurring, end date, interval in days and its unit */
    private int isRecurring = 0;
    /**
     * Milliseconds; 0 means no end date and is saved as an empty string.
     */
    private long recurringEndDate = 0;
    /**
     * Sent back to RecurringActivity only when the text form is non-empty, so a stored day count
     * without its text is not prefilled.
     */
    private String recurringIntervalInDay = "", recurringIntervalInString = "";
    /**
     * All company taxes, loaded once per view; used for the spinner labels, for expanding groups
     * and for the used-tax rows written on save.
     */
    private ArrayList<TaxItem> taxes = new ArrayList<>();
    /** The document's addresses as folder holds them for PaymentDetails: "Billing" / "Secondary" ("1" shown) and their "Billing_Add" / "Secondary_Add" */
    private JSONObject address = new JSONObject();
    /** Entry and due date picked on the detail row (0: as before, now and the terms' days) */
    private long entryDate = 0, dueDate = 0;
    /** Files attached in this edit (their local paths), saved as imageinfo rows of type "4" */
    private final ArrayList<String> attachments = new ArrayList<>();

    /**
     * The order matters: category and pk must be set before family() and load() run, and copyPk
     * and timelogs must be set before copyLines reads them. Lines are only shown at the end, after
     * loading or copying has filled them.
     */
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = NewEditFragmentBinding.inflate(inflater, container, false);
        preferences = requireActivity().getSharedPreferences("MI_Pref", Activity.MODE_PRIVATE);
        resultHelper = new ActivityResultHelper(requireActivity());
        setHasOptionsMenu(true);
        // A missing arguments bundle becomes an empty one, so every lookup below falls back to its
        // default: category 1, empty pk (a new document), no copy source.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        category = args.getInt("category", 1);
        pk = args.getString("PK", "");
        peoplePk = args.getString("peoplePk", "");
        isNew = pk.isEmpty();
        // Family 0 gives "INV-", family 1 "EST-", family 2 "CN-"; an existing pk instead triggers
        // load(), which also fills the text fields.
        if (isNew) pk = (family() == 0 ? "INV-" : family() == 1 ? "EST-" : "CN-") + UUID.randomUUID();
        else load();
        // "copyPk" wins when it is non-empty; otherwise "isDCPk" is used, and a null there becomes
        // "".
        copyPk = args.getString("copyPk", "").isEmpty() ? s(args.getString("isDCPk", "")) : args.getString("copyPk", "");
        // Both conditions are needed: comingFrom must be exactly 6 and the array must be present,
        // else no time logs are taken.
        timelogs = args.getInt("comingFrom") == 6 && args.getStringArray("timelogPk") != null ? args.getStringArray("timelogPk") : new String[0];
        // Copying happens only for new documents. Expense data is read only when comingFrom is 11
        // and is cast to a list without a check.
        if (isNew) copyLines(args.getInt("comingFrom") == 11 ? (ArrayList<?>) args.get("expenseData") : null);
        // The field takes no typing, so the shown name changes only through pickCustomer, together
        // with peoplePk.
        binding.autoCustomerName.setFocusable(false);
        binding.autoCustomerName.setOnClickListener(v -> pickCustomer());
        // A new line template has the nine slots of lines: empty pk (not yet in lines), "0" item
        // or "1" task, empty name, quantity "1", zero rate and discount, not removed, no taxes, no
        // link.
        binding.layoutAddProduct.setOnClickListener(v -> editLine(new String[]{"", "0", "", "1", "0", "0", "0", "", ""}));
        binding.layoutAddTask.setOnClickListener(v -> editLine(new String[]{"", "1", "", "1", "0", "0", "0", "", ""}));
        binding.layoutShippingCostSummary.setOnClickListener(v -> editShipping());
        // Only invoice-family documents get a discount row handler; estimates and credit notes
        // never change discount from 0.
        if (family() == 0) binding.layoutDiscountSummary.setOnClickListener(v -> pickDiscount());
        binding.layoutAddress.setOnClickListener(v -> pickAddress(true));
        binding.layoutBillingShipping.setOnClickListener(v -> pickAddress(false));
        binding.layoutDetail.setOnClickListener(v -> pickDates());
        binding.layoutAttachment.setOnClickListener(v -> pickAttachment());
        taxes = new TaxLoader().loadTaxItems(requireActivity(), "ALL", "", "");
        // Locale.ROOT keeps the dot as decimal separator on every device, matching the
        // comma-to-dot parsing used on input.
        binding.tvShippingCostValue.setText(String.format(Locale.ROOT, "%.2f", shipping));
        showLines();
        return binding.getRoot();
    }

    /**
     * Maps category to a table group: 2, 3, 13 and 16 use the estimate tables (1), 4 and 18 the
     * credit-note tables (2), and every other value, including the default 1 and 17, the invoice
     * tables (0).
     */
    private int family() {
        switch (category) {
            case 2: case 3: case 13: case 16: return 1;
            case 4: case 18: return 2;
            default: return 0;
        }
    }

    /**
     * Subtype within the family, passed to number lookups and inserts. Examples: 14 gives 1, 17
     * gives 3, 18 gives 1, 3 gives 1, 13 gives 2, 16 gives 3; any other category in its family
     * gives 0.
     */
    private int subType() {
        if (family() == 0) return category == 14 ? 1 : category == 17 ? 3 : 0;
        if (family() == 2) return category == 18 ? 1 : 0;
        return category == 3 ? 1 : category == 13 ? 2 : category == 16 ? 3 : 0;
    }

    /**
     * Null becomes "", anything else its toString, so later isEmpty and split calls never see
     * null.
     */
    private static String s(Object o) { return o == null ? "" : o.toString(); }

    /**
     * Opens one connection, reads the header row and task lines of the document's family, then
     * item lines by pk for any family, and closes before touching the views. When no header row is
     * found, row stays empty and the fields keep their defaults.
     */
    private void load() {
        DatabaseHelper db = new DatabaseHelper(requireActivity());
        db.open();
        String notes = "", terms = "", name = "", folder = "";
        if (family() == 0) {
            TableInvoiceInfo i = db.getInvoiceInfo(pk);
            if (i != null) { peoplePk = s(i.getInvoiceToPeople()); notes = s(i.getNotes()); terms = s(i.getTerms()); folder = s(i.getFolder());
                row = new Object[]{i.getEntryDate(), i.getDueDate(), i.getAmmountPaid(), i.getInvoiceStatus(), i.getNumber(), i.getState(), i.getSelectedCurrency(), i.getInvoiceHeader()};
                // Only the first character of the stored discount is kept, so "A|N" gives "A" and
                // an empty value gives "P"; null numbers become 0.
                discountMode = s(i.getDiscount()).isEmpty() ? "P" : s(i.getDiscount()).substring(0, 1); discount = i.getDiscountDec() == null ? 0 : i.getDiscountDec();
                shipping = i.getShippingCost() == null ? 0 : i.getShippingCost(); isRecurring = i.isRecurring() == null ? 0 : i.isRecurring();
                // The stored end date goes through parseAmount and is cast to long, so a
                // non-numeric value yields whatever parseAmount returns for it.
                recurringEndDate = (long) AppUtils.parseAmount(i.getRecurringEndDate()); recurringIntervalInDay = s(i.getRecurringIntervalInDay()); recurringIntervalInString = s(i.getRecurringIntervalInString()); }
            // When several people rows come back, the name from the last one stays.
            for (com.evdedor.db.model.additional.TableInvoiceInfoPeople p : db.getInvoiceDetail(pk)) name = name(p.getOrganization(), p.getFirstName(), p.getLastName());
            for (TableTaskLineInfo t : db.GetInvoiceTasklineDetail(pk)) lines.add(task(t));
        } else if (family() == 1) {
            java.util.List<TableEstimateInfo> found = db.getSpecificEstimateDetail(pk);
            // Only the first matching estimate row is used.
            TableEstimateInfo e = found.isEmpty() ? null : found.get(0);
            if (e != null) { name = name(e.getOrganization(), e.getFirstName(), e.getLastName()); peoplePk = s(e.getEstimateToPeople()); notes = s(e.getNotes()); terms = s(e.getTerms()); folder = s(e.getFolder());
                row = new Object[]{e.getEntryDate(), e.getEntryDate(), e.getAmountPaid(), e.getEstimateStatus(), e.getNumber(), e.getState(), e.getSelectedCurrency(), e.getEstimateHeader()}; }
            for (TableTaskLineInfo t : db.GetEstimateTasklineDetail(pk)) lines.add(task(t));
        } else {
            TableCreditNoteInfo c = db.getCreditNoteInfo(pk);
            if (c != null) { peoplePk = s(c.getCreditToPeople()); notes = s(c.getNotes()); terms = s(c.getTerms()); folder = s(c.getFolder());
                row = new Object[]{c.getEntryDate(), c.getDueDate(), c.getAmmountPaid(), c.getInvoiceStatus(), c.getNumber(), c.getStatus(), c.getSelectedCurrency(), c.getCreditHeader()}; }
            for (com.evdedor.db.model.additional.CreditNotePeople p : db.GetSpecificCreditDetail(pk)) name = name(p.getOrganixation(), p.getFirstname(), p.getLastname());
            for (TableTaskLineInfo t : db.GetCreditNoteTasklineDetail(pk)) lines.add(task(t));
        }
        // Loaded item lines start not removed; their tax slot holds the stored comma list of tax
        // pks and the last slot the product link.
        for (TableItemLineInfo l : db.getItemLineInfo(pk))
            lines.add(new String[]{l.getPk(), "0", s(l.getDescription()), s(l.getQuantity()), s(l.getRate()), s(l.getDiscount()), "0", s(l.getItemLineToTax()), s(l.getItemLineToItem())});
        db.close();
        binding.edtNotes.setText(notes);
        binding.edtTermsCondition.setText(terms);
        binding.autoCustomerName.setText(name);
        // The folder column is parsed only when it starts with "{"; a parse failure or any other
        // text keeps the empty address object.
        try { address = folder.startsWith("{") ? new JSONObject(folder) : address; } catch (Exception ignored) { }
    }

    /** A new invoice from an estimate/PO/proforma/challan (copyPk, isDCPk), time logs (comingFrom 6) or expenses (11). */
    private void copyLines(ArrayList<?> expenses) {
        // Copies the source estimate's customer, notes, terms and name, then its lines with fresh
        // "TL-" and "IL-" pks so the source rows stay untouched. Time logs and expenses are
        // appended after that, each as a new line.
        DatabaseHelper db = new DatabaseHelper(requireActivity());
        db.open();
        for (TableEstimateInfo e : db.getSpecificEstimateDetail(copyPk)) {
            peoplePk = s(e.getEstimateToPeople()); binding.edtNotes.setText(s(e.getNotes())); binding.edtTermsCondition.setText(s(e.getTerms()));
            binding.autoCustomerName.setText(name(e.getOrganization(), e.getFirstName(), e.getLastName()));
        }
        // With an empty copyPk the line queries are skipped; the estimate detail lookup above
        // still runs with the empty key.
        for (TableTaskLineInfo t : copyPk.isEmpty() ? new ArrayList<TableTaskLineInfo>() : db.GetEstimateTasklineDetail(copyPk)) { String[] l = task(t); l[0] = "TL-" + UUID.randomUUID(); lines.add(l); }
        for (TableItemLineInfo l : copyPk.isEmpty() ? new ArrayList<TableItemLineInfo>() : db.getItemLineInfo(copyPk))
            lines.add(new String[]{"IL-" + UUID.randomUUID(), "0", s(l.getDescription()), s(l.getQuantity()), s(l.getRate()), s(l.getDiscount()), "0", s(l.getItemLineToTax()), s(l.getItemLineToItem())});
        // Every stored time log is scanned and kept only when its pk is in timelogs. Hours are
        // seconds over 3600, so 5400 seconds become 1.5 hours at the log's rate, with no discount
        // and no tax.
        for (com.evdedor.db.model.TableTimeLogInfo t : db.getAllTimeLogs())
            if (java.util.Arrays.asList(timelogs).contains(t.getPk()))
                lines.add(new String[]{"TL-" + UUID.randomUUID(), "1", s(t.getTaskname()), String.valueOf(AppUtils.parseAmount(t.getSecond()) / 3600), s(t.getRate()), "0", "0", "", ""});
        // Each expense entry is a map whose "expensePk" selects the expense rows. The customer
        // comes from the first expense only while peoplePk is still empty, and each row becomes an
        // item of quantity 1 at the expense's total amount, described by the map's "notes".
        for (Object o : expenses == null ? new ArrayList<>() : expenses)
            for (com.evdedor.db.model.additional.ExpensePeople x : db.GetSpecificExpenseDetail(s(((java.util.Map<?, ?>) o).get("expensePk")))) {
                if (peoplePk.isEmpty()) peoplePk = s(x.getExpenseToPeople());
                lines.add(new String[]{"IL-" + UUID.randomUUID(), "0", s(((java.util.Map<?, ?>) o).get("notes")), "1", s(x.getTotalAmount()), "0", "0", "", ""});
            }
        db.close();
    }

    /**
     * A non-empty organization wins; otherwise first and last name are joined and trimmed, so a
     * null first name with last name "B" gives "B" with no leading space.
     */
    private static String name(String org, String first, String last) { return org != null && !org.isEmpty() ? org : (s(first) + " " + s(last)).trim(); }

    /**
     * Puts a stored task line into the nine-slot layout of lines, with hours in the quantity slot
     * and the removed flag "0".
     */
    private String[] task(TableTaskLineInfo t) {
        return new String[]{t.getPk(), "1", s(t.getTaskname()), s(t.getHours()), s(t.getRate()), s(t.getDiscountvalue()), "0", s(t.getTasklinetotax()), s(t.getTasklinetotask())};
    }

    /**
     * Only a RESULT_OK result with data changes anything; a missing "peoplePK" extra leaves
     * peoplePk empty, which save then rejects.
     */
    private void pickCustomer() {
        // TYPE picks customers or vendors (the literal names SubNewInvoiceActivity.loadItems compares), VAL the current name
        String type = category == 3 || category == 17 || category == 18 ? "Purchase Orders" : category == 13 ? "Proforma Invoices"
                : family() == 1 ? "Estimates" : family() == 2 ? getString(R.string.creditnotes) : "Invoices";
        Intent i = new Intent(requireActivity(), SubNewInvoiceActivity.class).putExtra("NAME", getString(R.string.customer))
                .putExtra("TYPE", type).putExtra("VAL", binding.autoCustomerName.getText().toString());
        resultHelper.launch(109, i, (result, data) -> {
            if (result != Activity.RESULT_OK || data == null) return;
            peoplePk = s(data.getStringExtra("peoplePK"));
            binding.autoCustomerName.setText(s(data.getStringExtra("get_name_val")));
        });
    }

    /**
     * Rebuilds both containers from lines on every call. Removed lines are skipped here but stay
     * in the list, so save still writes them with the removed flag.
     */
    private void showLines() {
        LinearLayout items = binding.layoutProduct, tasks = binding.layoutTask;
        items.removeAllViews();
        tasks.removeAllViews();
        for (String[] l : lines) {
            if ("1".equals(l[6])) continue;
            TextView v = new TextView(requireActivity());
            // Example: name "Widget", quantity 2, rate 5, discount 10 shows "Widget  2 x 5  -10%";
            // a zero discount drops the suffix.
            v.setText(l[2] + "  " + l[3] + " x " + l[4] + (AppUtils.parseAmount(l[5]) != 0 ? "  -" + l[5] + "%" : ""));
            // The listener captures the array itself, so editLine changes the entry in lines in
            // place.
            v.setOnClickListener(x -> editLine(l));
            // A long press sets the removed flag and redraws; the line vanishes from view and
            // nothing here clears the flag again.
            v.setOnLongClickListener(x -> { l[6] = "1"; showLines(); return true; });
            ("1".equals(l[1]) ? tasks : items).addView(v);
        }
    }

    /** Name, quantity (hours for a task), rate, discount % and the company tax of one line; a new line may come from the product or service list instead. */
    private void editLine(String[] l) {
        // The four fields map to slots 2 to 5 of the line. Hint keys drop " %", so "Discount %"
        // looks up "DiscountKey", and only the name field accepts free text.
        LinearLayout form = new LinearLayout(requireActivity());
        form.setOrientation(LinearLayout.VERTICAL);
        EditText[] f = new EditText[4];
        String[] hints = {"Name", "1".equals(l[1]) ? "Hours" : "Quantity", "Rate", "Discount %"};
        for (int i = 0; i < 4; i++) {
            f[i] = new EditText(requireActivity());
            f[i].setHint(preferences.getString(hints[i].replace(" %", "") + "Key", hints[i]));
            f[i].setText(l[i + 2]);
            if (i > 0) f[i].setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
            form.addView(f[i]);
        }
        ArrayList<String> taxNames = new ArrayList<>();
        taxNames.add(preferences.getString("NoTaxKey", "No Tax"));
        int chosen = 0;
        // The split parts are passed to formatGroupTaxAmount by index 0, 2 and 1.
        String[] format = AppUtils.toDecimalPlacesRoundID().split(",");
        for (TaxItem t : taxes) {
            // a group's rate is its members' sum, as the tax list shows it
            taxNames.add(t.getName() + " " + ("G".equals(t.getPercentage()) ? AppUtils.formatGroupTaxAmount(taxes, "", format[0], format[2], format[1], t.getExtra1())
                    : t.getPercentageDec() + ("P".equals(t.getPercentage()) ? "%" : "")));
            // Only the first pk in the line's tax list drives the preselection; the index is one
            // past the tax's position because "No Tax" sits at 0.
            if (l[7].split(",")[0].equals(t.getId())) chosen = taxNames.size() - 1;
        }
        Spinner tax = new Spinner(requireActivity());
        tax.setAdapter(new ArrayAdapter<>(requireActivity(), android.R.layout.simple_spinner_dropdown_item, taxNames));
        tax.setSelection(chosen);
        form.addView(tax);
        int first = chosen;
        AlertDialog.Builder dialog = new AlertDialog.Builder(requireActivity()).setView(form)
                .setPositiveButton(preferences.getString("OkeyKey", "OK"), (d, w) -> {
                    // Commas become dots, so "2,5" is later parsed as 2.5; the values stay text
                    // until shown or saved.
                    for (int i = 0; i < 4; i++) l[i + 2] = f[i].getText().toString().trim().replace(",", ".");
                    // a line keeps the taxes it came with (a product's several) until another is chosen here
                    if (tax.getSelectedItemPosition() != first) l[7] = tax.getSelectedItemPosition() == 0 ? "" : taxes.get(tax.getSelectedItemPosition() - 1).getId();
                    // Only a line with an empty pk is appended, after getting a new prefixed pk;
                    // existing lines are already in the list. Cancelling a new template leaves
                    // lines unchanged.
                    if (l[0].isEmpty()) { l[0] = ("1".equals(l[1]) ? "TL-" : "IL-") + UUID.randomUUID(); lines.add(l); }
                    showLines();
                })
                .setNegativeButton(preferences.getString("CancelKey", "Cancel"), null);
        // The extra button appears only for new lines and opens the picker instead of saving; the
        // values typed in the dialog are dropped, and the picker adds its own lines.
        if (l[0].isEmpty())
            dialog.setNeutralButton("1".equals(l[1]) ? preferences.getString("ServicesTitleKey", "Services") : preferences.getString("ProductsKey", "Products"),
                    (d, w) -> { if ("1".equals(l[1])) pickTask(); else pickProduct(); });
        dialog.show();
    }

    /** ProductListActivity's pick (comingFrom "selectProduct"): one line per returned product, with its taxes. */
    private void pickProduct() {
        // TYPE is the PO string for category 3, bills for 17, debit notes for 18, and empty
        // otherwise.
        Intent i = new Intent(requireActivity(), ProductListActivity.class).putExtra("comingFrom", "selectProduct").putExtra("peoplePk", peoplePk)
                .putExtra("TYPE", category == 3 ? getString(R.string.po) : category == 17 ? getString(R.string.bills) : category == 18 ? getString(R.string.debitnotes) : "");
        resultHelper.launch(110, i, (result, data) -> {
            if (result != Activity.RESULT_OK || data == null || data.getSerializableExtra("productArrayList") == null) return;
            for (Object o : (ArrayList<?>) data.getSerializableExtra("productArrayList")) {
                TaskProductData p = (TaskProductData) o;
                ArrayList<String> ids = new ArrayList<>();
                for (TaxModel t : p.getTax()) ids.add(t.getTaxName());   // the pick hands the tax pk in taxName
                // Each product becomes its own new item line; a quantity of 0 or less becomes 1,
                // and the product's tax pks are joined with commas into the tax slot.
                lines.add(new String[]{"IL-" + UUID.randomUUID(), "0", p.getName(), String.valueOf(p.getQuantity() > 0 ? p.getQuantity() : 1), String.valueOf(p.getRate()),
                        String.valueOf(p.getDiscount()), "0", android.text.TextUtils.join(",", ids), p.getParentPk()});
            }
            showLines();
        });
    }

    /** TaskListingActivity's pick (comingFrom "selectSingleTask", taskDetail): a task line of the service's hours, rate and tax. */
    private void pickTask() {
        Intent i = new Intent(requireActivity(), TaskListingActivity.class).putExtra("comingFrom", "selectSingleTask").putExtra("peoplePk", peoplePk);
        resultHelper.launch(111, i, (result, data) -> {
            if (result != Activity.RESULT_OK || data == null || data.getParcelableExtra("taskDetail") == null) return;
            ProjectItem t = data.getParcelableExtra("taskDetail");   // TaskLoader's slots: name in address, hours in lastName, rate in email, tax in state
            // Hours that are not positive fall back to "1"; the rate is passed through parseAmount
            // and written back as text.
            lines.add(new String[]{"TL-" + UUID.randomUUID(), "1", t.address, AppUtils.parseAmount(t.lastName) > 0 ? t.lastName : "1", String.valueOf(AppUtils.parseAmount(t.email)),
                    "0", "0", t.state, t.getPk()});
            showLines();
        });
    }

    /**
     * An existing zero shows as an empty field; the typed text is parsed after commas become dots,
     * and the row shows two decimals.
     */
    private void editShipping() {
        EditText amount = new EditText(requireActivity());
        amount.setInputType(InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL);
        amount.setHint(preferences.getString("ShippingCostKey", "Shipping Cost"));
        amount.setText(shipping == 0 ? "" : String.valueOf(shipping));
        new AlertDialog.Builder(requireActivity()).setView(amount)
                .setPositiveButton(preferences.getString("OkeyKey", "OK"), (d, w) -> {
                    shipping = AppUtils.parseAmount(amount.getText().toString().trim().replace(",", "."));
                    binding.tvShippingCostValue.setText(String.format(Locale.ROOT, "%.2f", shipping));
                })
                .setNegativeButton(preferences.getString("CancelKey", "Cancel"), null).show();
    }

    /** SubNewInvoiceActivity's discount page (percent up to 100, an amount up to the lines' total). */
    private void pickDiscount() {
        // TOTAL is the sum over lines not removed of quantity times rate less the line discount.
        // Example: 2 x 50 at 10% plus 1 x 20 gives 90 + 20 = 110.
        double total = 0;
        for (String[] l : lines)
            if (!"1".equals(l[6])) total += AppUtils.parseAmount(l[3]) * AppUtils.parseAmount(l[4]) * (1 - AppUtils.parseAmount(l[5]) / 100);
        AppConstants.discountSwitchType = discountMode;   // the page sets its percent / amount switch from it
        Intent i = new Intent(requireActivity(), SubNewInvoiceActivity.class).putExtra("NAME", getString(R.string.disbefore))
                .putExtra("VAL", String.valueOf(discount)).putExtra("TOTAL", total).putExtra("isPer", "P".equals(discountMode));
        resultHelper.launch(114, i, (result, data) -> {
            if (result != Activity.RESULT_OK || data == null) return;
            // The value comes back in "get_fax_val"; the mode is "A" only when "temp_disSwitch"
            // equals "A", anything else gives "P".
            discount = AppUtils.parseAmount(s(data.getStringExtra("get_fax_val")));
            discountMode = "A".equals(data.getStringExtra("temp_disSwitch")) ? "A" : "P";
            binding.tvDiscountValue.setText(String.format(Locale.ROOT, "%.2f", discount) + ("P".equals(discountMode) ? "%" : ""));
        });
    }

    /** SubNewInvoiceActivity's billing (result 1100) or shipping (1101) address page; the shipping page may copy the billing address ("T" extras). */
    private void pickAddress(boolean billing) {
        // Example: billing uses key "Billing", request 115 and result extras "get_bill_val" and
        // "get_billing_city_editText"; shipping uses "Secondary", 116 and the "get_shipping_"
        // names. The page is prefilled from the stored address and also gets the billing address
        // under the "T" keys.
        String key = billing ? "Billing" : "Secondary", page = billing ? "billing" : "shipping";
        JSONObject existing = address.optJSONObject(key + "_Add") == null ? new JSONObject() : address.optJSONObject(key + "_Add"),
                bill = address.optJSONObject("Billing_Add") == null ? new JSONObject() : address.optJSONObject("Billing_Add");
        Intent i = new Intent(requireActivity(), SubNewInvoiceActivity.class).putExtra("NAME", getString(billing ? R.string.hint_bill_address : R.string.hint_ship_address))
                .putExtra("CONTACT", category == 3 || category == 17 || category == 18 ? "vendor" : "customer").putExtra(billing ? "UPDATE_CONTACT_BILLING" : "UPDATE_CONTACT_SHIPPING", "0")
                .putExtra("VAL", existing.optString("Street1")).putExtra("STREET2", existing.optString("Street2")).putExtra("CITY", existing.optString("City"))
                .putExtra("STATE", existing.optString("State")).putExtra("ZIP", existing.optString("Zip")).putExtra("COUNTRY", existing.optString("Country"))
                .putExtra("TVAL", bill.optString("Street1")).putExtra("TSTREET2", bill.optString("Street2")).putExtra("TCITY", bill.optString("City"))
                .putExtra("TSTATE", bill.optString("State")).putExtra("TZIP", bill.optString("Zip")).putExtra("TCOUNTRY", bill.optString("Country"));
        resultHelper.launch(billing ? 115 : 116, i, (result, data) -> {
            // The result is stored whenever the street extra is present; the result code is not
            // checked.
            if (data == null || data.getStringExtra(billing ? "get_bill_val" : "get_ship_val") == null) return;
            try {
                // The "1" flag marks the address as set, and the whole "_Add" object is replaced.
                address.put(key, "1").put(key + "_Add", new JSONObject().put("Street1", data.getStringExtra(billing ? "get_bill_val" : "get_ship_val"))
                        .put("Street2", s(data.getStringExtra("get_" + page + "_street2_editText"))).put("City", s(data.getStringExtra("get_" + page + "_city_editText")))
                        .put("State", s(data.getStringExtra("get_" + page + "_state_editText"))).put("Zip", s(data.getStringExtra("get_" + page + "_zip_editText")))
                        .put("Country", s(data.getStringExtra("get_" + page + "_counrty_editText"))));
            } catch (org.json.JSONException ignored) { }
            // The row then shows "street, city" from the returned extras.
            show(billing ? binding.layoutAddress : binding.layoutBillingShipping, data.getStringExtra(billing ? "get_bill_val" : "get_ship_val") + ", "
                    + s(data.getStringExtra("get_" + page + "_city_editText")));
        });
    }

    /** folder as stored: "" while no address was picked. */
    private String folder() { return address.length() == 0 ? "" : address.toString(); }

    /** One line of text as the only child of a row. */
    private void show(LinearLayout row, String text) {
        // Replaces everything in the row with the single text view.
        TextView v = new TextView(requireActivity());
        v.setText(text);
        row.removeAllViews();
        row.addView(v);
    }

    /** The entry date, then the due date (DatePickerDialogs from the detail row). */
    private void pickDates() {
        // Two chained dialogs: the due-date picker opens only after an entry date is chosen. Each
        // starts from a date picked earlier, else now for a new document, else the stored value.
        java.util.Calendar c = java.util.Calendar.getInstance();
        c.setTimeInMillis(entryDate > 0 ? entryDate : isNew ? System.currentTimeMillis() : (long) AppUtils.parseAmount(s(row[0])));
        new android.app.DatePickerDialog(requireActivity(), (p, y, m, d) -> {
            // Calendar.set keeps the previous time of day, so stored dates carry the current clock
            // time rather than midnight.
            c.set(y, m, d);
            entryDate = c.getTimeInMillis();
            // A new document's default due date is the entry date plus the terms' days; 30 days
            // add 2,592,000,000 ms.
            c.setTimeInMillis(dueDate > 0 ? dueDate : isNew ? entryDate + dueDays() * 86400000L : (long) AppUtils.parseAmount(s(row[1])));
            new android.app.DatePickerDialog(requireActivity(), (p2, y2, m2, d2) -> {
                c.set(y2, m2, d2);
                dueDate = c.getTimeInMillis();
                // Both dates are shown as yyyy-MM-dd once the due date is picked; cancelling that
                // dialog keeps the new entry date without updating the row.
                show(binding.layoutDetail, AppUtils.getDataFromMillis(String.valueOf(entryDate), "yyyy-MM-dd") + " - " + AppUtils.getDataFromMillis(String.valueOf(dueDate), "yyyy-MM-dd"));
            }, c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH)).show();
        }, c.get(java.util.Calendar.YEAR), c.get(java.util.Calendar.MONTH), c.get(java.util.Calendar.DAY_OF_MONTH)).show();
    }

    /** A file from the system's picker, copied or resolved to a local path (UriPathResolver) and listed under the attachments. */
    private void pickAttachment() {
        // Accepts any openable file type. The resolved path is appended and its file name listed;
        // nothing is written until save.
        resultHelper.launch(117, new Intent(Intent.ACTION_GET_CONTENT).setType("*/*").addCategory(Intent.CATEGORY_OPENABLE), (result, data) -> {
            if (result != Activity.RESULT_OK || data == null || data.getData() == null) return;
            attachments.add(app.document.UriPathResolver.getPath2(requireActivity(), data.getData()));
            TextView v = new TextView(requireActivity());
            v.setText(new java.io.File(attachments.get(attachments.size() - 1)).getName());
            binding.layoutAttachment2.addView(v);
        });
    }

    /** RecurringActivity for a result: its interval and end date are kept with the invoice. */
    private void openRecurring() {
        // The entry date sent is the stored or current one, not a date picked in pickDates during
        // this edit.
        Intent i = new Intent(requireActivity(), RecurringActivity.class).putExtra("isRecurring", isRecurring == 1)
                .putExtra("entryDate", isNew ? System.currentTimeMillis() : (long) AppUtils.parseAmount(s(row[0])));
        if (recurringEndDate > 0) i.putExtra("recurringEndDate", recurringEndDate);
        if (!recurringIntervalInString.isEmpty()) i.putExtra("recurringIntervalInDay", recurringIntervalInDay).putExtra("recurringIntervalInString", recurringIntervalInString);
        resultHelper.launch(112, i, (result, data) -> {
            if (result != Activity.RESULT_OK || data == null) return;
            // A RESULT_OK with data always turns recurrence on; missing extras give a 0 end date
            // and empty intervals.
            isRecurring = 1;
            recurringEndDate = data.getLongExtra("recurringEndDate", 0);
            recurringIntervalInDay = s(data.getStringExtra("recurringIntervalInDay"));
            recurringIntervalInString = s(data.getStringExtra("recurringIntervalInString"));
        });
    }

    @Override
    public void onCreateOptionsMenu(@NonNull Menu menu, @NonNull MenuInflater inflater) {
        // Item 1 (Save) is always on the bar; item 2 (Recurring) exists only for the invoice
        // family.
        menu.add(0, 1, 0, preferences.getString("SaveKey", "Save")).setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS);
        if (family() == 0) menu.add(0, 2, 1, preferences.getString("RecurringKey", "Recurring"));
    }

    @Override
    public boolean onOptionsItemSelected(@NonNull MenuItem item) {
        // Unknown ids go to the superclass; both handled ids report the event as consumed.
        if (item.getItemId() == 2) { openRecurring(); return true; }
        if (item.getItemId() != 1) return super.onOptionsItemSelected(item);
        save();
        return true;
    }

    /** Writes the document and its lines, then the totals computed from the stored rows. */
    public void save() {
        // An empty peoplePk shows an alert and returns before any database work.
        Activity a = requireActivity();
        if (peoplePk.isEmpty()) {
            new AppUtils(a).showAlertDialog(a, preferences.getString("AlertKey", "Alert"), preferences.getString("SelectCustomerKey", "Please select a customer."),
                    preferences.getString("OkeyKey", "OK"), "no", false, false, "no", (d, w) -> d.cancel(), null, null, false);
            return;
        }
        long now = System.currentTimeMillis();
        String user = preferences.getString("current_user_id", ""), notes = s(binding.edtNotes.getText()), terms = s(binding.edtTermsCondition.getText());
        DatabaseHelper db = new DatabaseHelper(a);
        db.open();
        int t = subType();
        // For a new document: entry now, due now plus the terms' days, paid 0.0, the draft status
        // string, state "active", the first part of the default currency, empty header. An
        // existing one keeps its row values except dates picked in this edit.
        Object entry = entryDate > 0 ? entryDate : isNew ? now : row[0], due = dueDate > 0 ? dueDate : isNew ? now + dueDays() * 86400000L : row[1], paid = isNew ? 0.0 : row[2], status = isNew ? getString(R.string.draft) : row[3],
                state = isNew ? "active" : row[5], currency = isNew ? AppUtils.getDefaultCurrency().split(",")[0] : row[6], header = isNew ? "" : row[7];
        // A new document takes the next number for its family and subtype; an existing one keeps
        // its stored number.
        Object number = isNew ? String.valueOf(family() == 0 ? db.getNextInvoiceNumber(t) : family() == 1 ? db.getNextEstimateNumber(t) : db.getCreditNoteNumber(t)) : row[4];
        // The discount is stored as mode plus "|N" only when non-zero; load reads back just the
        // first character.
        if (family() == 0)
            db.insertInvoice(pk, 0, 0, 0, isRecurring, peoplePk, entry, due, 0.0, paid, discount, 0.0, 0.0, discount == 0 ? "" : discountMode + "|N", notes, folder(), status, "", number, "", state, "", terms, currency,
                    user, "", now, false, shipping, header, "", "", "", "", "", "", recurringIntervalInString, t, recurringEndDate == 0 ? "" : String.valueOf(recurringEndDate),
                    (int) AppUtils.parseAmount(recurringIntervalInDay));
        else if (family() == 1)
            db.insertEstimate(pk, 0, 0, 0, t, peoplePk, entry, 0.0, paid, 0.0, 0.0, 0.0, "", notes, status, folder(), "", number, "", state, "", terms, currency, user, 0, now, 0, 0.0, header, "", now, 0);
        else
            db.insertCreditNote(pk, 0, 0, 0, 0, 0, peoplePk, entry, due, paid, 0.0, 0.0, "", 0.0, currency, "", "", "", folder(), header, notes, status, terms, number, "", "", "",
                    state, 0.0, "", "", "", user, 0, now, 0, now, 0, t);
        // The order counter is shared by task and item lines, so it follows the order of the lines
        // list across both kinds.
        int order = 0;
        for (String[] l : lines) {
            // Removed lines are still written, with the removed flag set to 1.
            int removed = "1".equals(l[6]) ? 1 : 0;
            double qty = AppUtils.parseAmount(l[3]), rate = AppUtils.parseAmount(l[4]), disc = AppUtils.parseAmount(l[5]);
            // Only the column of this document's family gets the pk; the other two stay empty.
            String inv = family() == 0 ? pk : "", est = family() == 1 ? pk : "", cn = family() == 2 ? pk : "";
            // The task total is hours times rate less the discount: 1.5 hours at 40 with 10% gives
            // 54.
            if ("1".equals(l[1]))
                db.insertTaskLine(l[0], 0, 0, order++, est, cn, inv, l[8], qty, rate, disc, qty * rate * (1 - disc / 100), "", l[2], "", "", removed, "", "", "", "", "", 1, "");
            else
                db.insertItemLine(l[0], 0, 0, order++, "1", est, inv, l[2], l[5], l[3], "", l[4], l[8], cn, "", user, "", now, removed, "", "", "", now, 0.0, "");
            db.updateInvoiceTaxes(l[0], l[7], "");
            // each company tax a line carries, and each member of a group it carries (the totals charge a group through
            // its members among the document's taxes), is kept with the document once (InvoiceActionTask.saveTaxEntry's columns)
            java.util.List<String> carried = new ArrayList<>(java.util.Arrays.asList(l[7].split(",")));
            // A group tax on the line adds its members' parent tax pks to carried, so the members
            // are matched against the tax list below.
            for (TaxItem g : taxes)
                if ("G".equals(g.getPercentage()) && carried.contains(g.getId()))
                    for (TaxModel m : new AppUtils(a).expandGroupTax(g.getExtra1(), taxes, "")) carried.add(m.getParentTaxPk());
            // Lines marked removed add no used-tax rows. The id combines the document pk and the
            // tax id, so the same tax on several lines maps to one id.
            for (TaxItem x : taxes)
                if (removed == 0 && carried.contains(x.getId()))
                    db.insertUsedTax("UTAX-" + pk + "-" + x.getId(), "", preferences.getString(AppConstants.companyIdKey, "1"), cn, "", inv, est, x.getId(),
                            AppUtils.parseAmount(x.getPercentageDec()), x.getName(), x.getPercentage(), x.getType(), "", String.valueOf(now), user, now, String.valueOf(now), 0, false,
                            x.getExtra1(), x.getExtra3(), 0L, 0L);
        }
        // attachments as InvoiceActionTask's copies keep them: type "4", the file in imagedata
        for (String file : attachments)
            db.insertImageInfo("IMGINFO-" + UUID.randomUUID(), 1, 1, preferences.getString(AppConstants.companyIdKey, ""), family() == 2 ? pk : "", family() == 1 ? pk : "",
                    family() == 0 ? pk : "", "", "", "", "", "4", file, user, 0, "", "", false, 0L, 0L);
        // only a conversion into an invoice or bill marks its source; a copy kept as an estimate, PO or proforma leaves it as it was
        if (!copyPk.isEmpty() && family() == 0) db.updateEstimateStatus(copyPk, getString(R.string.invoiced));
        // Each linked time log gets this document's pk and the "YES" flag.
        for (String log : timelogs) db.updateTimelogInvoice(log, pk, "YES");
        // Totals are computed after the rows are written and the connection is closed; the
        // calculator works from the stored rows, so it sees this save's lines.
        db.close();
        String[] f = AppUtils.toDecimalPlacesRoundID().split(",");
        // The format parts are passed to the calculator by index 2, 1 and 0.
        SummaryData sum = new InvoiceTotalsCalculator(a, category, pk, f[2], f[1], f[0]).computeTotals();
        db = new DatabaseHelper(a);
        db.open();
        // Estimates and invoices get paid, subtotal and total; credit notes get paid, amount due
        // and status, then the total in a separate call.
        if (family() == 1) db.updateEstimateAmounts(pk, sum.getAmountPaid(), sum.getSubTotal(), sum.getTotal());
        else if (family() == 0) db.updateInvoiceAmounts(pk, sum.getAmountPaid(), sum.getSubTotal(), sum.getTotal());
        else { db.updateCreditNote(pk, sum.getAmountPaid(), sum.getAmountDue(), status); db.updateCreditNoteTotal(pk, sum.getTotal()); }
        // The tax total is the sum of each tax's amount in the summary; each tax is also listed,
        // and the sum is stored with two decimals for invoices and credit notes only.
        double tax = 0;
        binding.layoutTaxMain.removeAllViews();
        for (TaxModel x : sum.getTaxList()) {
            tax += x.getTotal();
            TextView v = new TextView(a);
            v.setText(x.getTaxName() + "  " + String.format(Locale.ROOT, "%.2f", x.getTotal()));
            binding.layoutTaxMain.addView(v);
        }
        if (family() == 0) db.updateTaxTotal(pk, String.format(Locale.ROOT, "%.2f", tax));
        else if (family() == 2) db.updateCreditNoteTaxTotal(pk, String.format(Locale.ROOT, "%.2f", tax));
        db.close();
        binding.tvSubTotalValue.setText(String.format(Locale.ROOT, "%.2f", sum.getSubTotal()));
        binding.tvTotalValue.setText(String.format(Locale.ROOT, "%.2f", sum.getTotal()));
        // A result is returned only when the host is InvoiceActivity; other hosts are left as they
        // are after saving.
        if (a instanceof InvoiceActivity) ((InvoiceActivity) a).returnResult(false, false);
    }

    /** Days to the due date: the customer's payment terms (people.extra1's payment_terms), else the company's (CompanyInfo.dueDate). */
    private long dueDays() {
        // The customer's "payment_terms" from its JSON data wins; when empty, the company's due
        // date is used. The result is clamped at 0, so "15" gives 15 days and a negative value
        // gives 0.
        String days = "";
        ArrayList<PeopleDetail> people = new PeopleDetailStore().loadPeopleDetails(requireActivity(), peoplePk, "ONE", "no");
        if (!people.isEmpty()) try { days = new JSONObject(s(people.get(0).dataJson)).optString("payment_terms"); } catch (Exception ignored) { }
        if (days.isEmpty()) {
            ArrayList<CompanyInfo> company = new CompanyDetailLoader().loadCompanyDetail(requireActivity(), preferences.getString(AppConstants.companyIdKey, "1"), "ONE");
            if (!company.isEmpty()) days = s(company.get(0).getDueDate());
        }
        return Math.max(0, (long) AppUtils.parseAmount(days));
    }

    /** After the sub-screen (request 109) the lines are shown again. */
    public void refreshAfterResult() { if (binding != null) showLines(); }

    /** Back at the root of InvoiceActivity: closes without saving. */
    public void handleBack() {
        // Nothing is saved here; a result is returned only when the host is InvoiceActivity.
        if (getActivity() instanceof InvoiceActivity) ((InvoiceActivity) getActivity()).returnResult(true, false);
    }
}
