/*
 * Shows one document's lines and totals and applies the status and menu actions its detail screen
 * offers. loadInvoiceDetails asks InvoiceTotalsCalculator for a SummaryData and redraws the
 * labels, tax rows and line rows; most actions pass it as their completion callback, so the screen
 * refreshes after each change. Invoices, sales receipts and bills (categories 1, 14, 17) go
 * through InvoiceActionTask with a docType, and the estimate family (2, 3, 13, 16) through
 * DocumentToInvoiceConverter with a kind, both derived from the category. The fragment keeps the
 * pk and category from its arguments and the last menu anchor for follow-up menus.
 */
package com.evdedor.Invoice;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.evdedor.Models.TaskProductData;
import com.evdedor.Models.TaxModel;
import com.evdedor.timetracker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.detail.AppUtils;
import app.menus.InvoiceActionListener;
import app.menus.PopupMenus;
import app.summary.InvoiceTotalsCalculator;
import app.summary.SummaryData;
import constants.AppConstants;
import database.ActivityConstants;
import database.DatabaseHelper;
import databinding.InvoiceBinding;

/**
 * A document's detail (lines and totals as InvoiceTotalsCalculator computes them) and its status
 * change: sent, paid, void, draft; "edit" swaps in NewEditFragment. The toolbar opens the
 * document's menu (PopupMenus' invoice or estimate detail menu) and the credit-note options.
 */
public class InvoiceDetailFragment extends Fragment implements InvoiceActionListener {
    /**
     * Set in onCreateView; loadInvoiceDetails returns early while it is null.
     */
    private InvoiceBinding binding;
    /**
     * The document's key from the "PK" argument; every action works on this single id.
     */
    private String pk = "";
    /**
     * The document's category; 1 is used when the argument is absent.
     */
    private int category = 1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = InvoiceBinding.inflate(inflater, container, false);
        // Missing arguments are treated as an empty bundle, so pk stays "" and category 1.
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        pk = args.getString("PK", "");
        category = args.getInt("category", 1);
        binding.headerLayout.setOnClickListener(this::showStatusMenu);
        binding.toolBarLayoutPhone.setOnClickListener(this::showDetailMenu);
        // The amount paid opens the document's payments (comingFrom 1 an invoice's, 17 a bill's).
        binding.tvAmountPaidValue.setOnClickListener(v -> startActivity(new Intent(requireActivity(), com.evdedor.Payment.PaymentListingActivity.class)
                .putExtra("comingFrom", category == 17 ? 17 : 1).putExtra("invoicePk", pk)));
        // Fills the screen before the view is returned; binding is already set, so the guard in
        // loadInvoiceDetails passes.
        loadInvoiceDetails();
        return binding.getRoot();
    }

    /**
     * Two decimals with Locale.ROOT, so the separator is always a dot: 12.5 becomes "12.50".
     */
    private String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    public void loadInvoiceDetails() {
        // Guards reloads that arrive after the view or activity is gone, for example from an
        // engine's completion callback.
        if (binding == null || getActivity() == null) return;
        // The helper's string is split on commas and needs at least three parts; they go to the
        // calculator in reverse order.
        String[] f = AppUtils.toDecimalPlacesRoundID().split(",");
        SummaryData s = new InvoiceTotalsCalculator(requireActivity(), category, pk, f[2], f[1], f[0]).computeTotals();
        // the totals' words, as the PDF's labels take them
        android.content.SharedPreferences p = requireActivity().getSharedPreferences("MI_Pref", 0);
        binding.tvSubTotalHeader.setText(p.getString("SubTotalKey", "Sub Total"));
        binding.tvDiscountHeader.setText(p.getString("DiscountKey", "Discount"));
        binding.tvShippingCostHeader.setText(p.getString("ShippingCostKey", "Shipping Cost"));
        binding.tvTotal.setText(p.getString("TotalKey", "Total"));
        binding.tvAmountPaidHeader.setText(p.getString("AmountPaidKey", "Amount Paid"));
        binding.tvAmountDueHeader.setText(p.getString("AmountDueKey", "Amount Due"));
        binding.tvSubTotalValue.setText(money(s.getSubTotal()));
        binding.tvDiscountValue.setText(money(s.getDiscount()));
        binding.tvShippingCostValue.setText(money(s.getShippingCost()));
        // A non-zero rounded-off total wins; when it is 0 the unrounded total is shown.
        binding.tvTotalValue.setText(money(s.getRoundedOffTotal() != 0 ? s.getRoundedOffTotal() : s.getTotal()));
        binding.tvAmountPaidValue.setText(money(s.getAmountPaid()));
        binding.tvAmountDueValue.setText(money(s.getAmountDue()));
        // Tax rows are rebuilt from scratch, so a reload does not duplicate them.
        binding.layoutTax.removeAllViews();
        for (TaxModel t : s.getTaxList()) {
            TextView row = new TextView(requireActivity());
            row.setText(t.getTaxName() + "  " + money(t.getTotal()));
            binding.layoutTax.addView(row);
        }
        binding.layoutProduct.removeAllViews();
        // Task lines come first, then item lines, each shown as one text row.
        List<TaskProductData> lines = new ArrayList<>(s.getTaskLineList());
        lines.addAll(s.getItemLineList());
        for (TaskProductData l : lines) {
            // the calculator's slots: a line's name, or a typed item line's in notes; discount is the line's own, taken off
            // quantity x rate as the subtotal does
            String name = l.getName().isEmpty() ? l.getNotes() : l.getName();
            // For example quantity 2 at rate 50 gives gross 100; a "P" discount of 10 takes 10%
            // and leaves 90, while any other type subtracts 10 as a flat amount, also leaving 90.
            double gross = l.getQuantity() * l.getRate(), amount = gross - ("P".equals(l.getDiscountType()) ? gross * l.getDiscount() / 100 : l.getDiscount());
            TextView row = new TextView(requireActivity());
            // Each row reads name, quantity, "x", rate, "=" and the discounted amount.
            row.setText(name + "  " + AppUtils.formatQuantity(l.getQuantity()) + " x " + money(l.getRate()) + " = " + money(amount));
            binding.layoutProduct.addView(row);
        }
    }

    /**
     * True for invoices (1), sales receipts (14) and bills (17), the categories that have paid and
     * void states and use InvoiceActionTask.
     */
    private boolean invoiceFamily() { return category == 1 || category == 14 || category == 17; }

    private void showStatusMenu(View anchor) {
        PopupMenu menu = new PopupMenu(requireActivity(), anchor);
        // The menu item ids 0-4 are the which codes setStatus understands.
        menu.getMenu().add(0, 0, 0, getString(R.string.menu_sent));
        // Paid and Void appear only for the invoice family; the estimate family gets Sent, Draft
        // and Edit.
        if (invoiceFamily()) {
            menu.getMenu().add(0, 1, 1, getString(R.string.paid));
            menu.getMenu().add(0, 2, 2, getString(R.string.void_status));
        }
        menu.getMenu().add(0, 3, 3, getString(R.string.draft));
        menu.getMenu().add(0, 4, 4, requireActivity().getSharedPreferences("MI_Pref", 0).getString("EditKey", "Edit"));
        menu.setOnMenuItemClickListener(item -> { setStatus(item.getItemId()); return true; });
        menu.show();
    }

    /** 0 sent, 1 paid (records the amount due), 2 void, 3 draft, 4 edit. */
    private void setStatus(int which) {
        Activity a = requireActivity();
        ArrayList<String> ids = new ArrayList<>();
        ids.add(pk);
        // Same mapping as docType(): sales receipt 1, bill 3, anything else 0.
        int docType = category == 14 ? 1 : category == 17 ? 3 : 0;
        // Edit swaps in NewEditFragment only when the host is an InvoiceActivity; elsewhere it
        // does nothing.
        if (which == 4) { if (a instanceof InvoiceActivity) ((InvoiceActivity) a).loadFragment(new NewEditFragment()); return; }
        if (!invoiceFamily()) {
            DatabaseHelper db = new DatabaseHelper(a);
            db.open();
            // The estimate family only has Sent and Draft here: which 0 stores the localized Sent
            // string, any other code the Draft string.
            db.updateEstimateStatus(pk, getString(which == 0 ? R.string.menu_sent : R.string.draft));
            db.close();
            loadInvoiceDetails();
        } else if (which == 0) { setSent(a, ids, category); loadInvoiceDetails(); }
        else if (which == 1) new InvoiceActionTask(a, 14, docType, 0, true, a.getSharedPreferences("MI_Pref", 0).getString("CashKey", "Cash"), ids, this::loadInvoiceDetails);
        else new InvoiceActionTask(a, which == 2 ? 13 : 9, docType, 0, ids, this::loadInvoiceDetails);
    }

    private int docType() { return category == 14 ? 1 : category == 17 ? 3 : 0; }

    /**
     * The single-element list the engines expect for this one document.
     */
    private ArrayList<String> ids() { ArrayList<String> ids = new ArrayList<>(); ids.add(pk); return ids; }

    /** The document's state, status, customer and currency as stored. */
    private String[] stored() {
        // Reads the invoice or estimate table depending on the category; a missing row leaves all
        // four values "".
        DatabaseHelper db = new DatabaseHelper(requireActivity());
        db.open();
        String[] r = {"", "", "", ""};
        if (invoiceFamily()) {
            com.evdedor.db.model.TableInvoiceInfo i = db.getInvoiceInfo(pk);
            if (i != null) r = new String[]{i.getState(), i.getInvoiceStatus(), i.getInvoiceToPeople(), i.getSelectedCurrency()};
        } else {
            com.evdedor.db.model.TableEstimateInfo e = db.getEstimateInfo(pk);
            if (e != null) r = new String[]{e.getState(), e.getEstimateStatus(), e.getEstimateToPeople(), e.getSelectedCurrency()};
        }
        db.close();
        // Nulls become "", so callers can compare and pass the values without checks.
        for (int k = 0; k < r.length; k++) if (r[k] == null) r[k] = "";
        return r;
    }

    /**
     * Set by showDetailMenu and reused by the status and credit-note menus opened from it; null
     * until the detail menu has been shown once.
     */
    private View menuAnchor;

    /**
     * Categories outside both families show no menu.
     */
    private void showDetailMenu(View anchor) {
        menuAnchor = anchor;
        String[] r = stored();
        if (invoiceFamily())
            PopupMenus.Companion.showInvoiceDetailMenu(requireActivity(), anchor, r[0], r[1], false, false, 0, 0, true, category, this);
        else if (category == 2 || category == 3 || category == 13 || category == 16)
            PopupMenus.Companion.showEstimateDetailMenu(requireActivity(), anchor, category != 3, "deleted".equals(r[0]) ? getString(R.string.menu_trash) : "",
                    false, false, this, true, true);
    }

    @Override public void onMarkAsSent() { setStatus(0); }
    @Override public void onMarkAsPaid() { setStatus(1); }
    @Override public void onMarkAsVoid() { setStatus(2); }
    @Override public void onMarkAsDraft() { setStatus(3); }
    /**
     * Reopens the status menu at the anchor the detail menu used.
     */
    @Override public void onEstimateSetStatus() { showStatusMenu(menuAnchor); }
    /**
     * Action 4 adds a payment for this one document.
     */
    @Override public void onAddPayment() { new InvoiceActionTask(requireActivity(), 4, docType(), 0, ids(), this::loadInvoiceDetails); }
    /** Signature request (17) and payment reminder (18): the e-mail engine renders the PDF and mails it with the document's link. */
    @Override public void onSignatureRequest() { new InvoiceActionTask(requireActivity(), 17, docType(), 0, ids(), this::loadInvoiceDetails); }
    /**
     * Uses the same InvoiceActionTask path as the signature request, with code 18.
     */
    @Override public void onPaymentReminder() { new InvoiceActionTask(requireActivity(), 18, docType(), 0, ids(), this::loadInvoiceDetails); }
    @Override public void onInvoiceCreditNote() {
        // The credit-note menu gets the stored status, currency and customer (indexes 1, 3 and 2
        // of stored()).
        String[] r = stored();
        PopupMenus.Companion.showCreditNoteOptionsMenu(requireActivity(), r[1], r[3], menuAnchor, r[2], pk, category, this);
    }
    /** A credit (bill: debit) note copied from this invoice, as the list's "copy as credit note". */
    @Override public void onCreateNewCreditNote() { new InvoiceActionTask(requireActivity(), 2, docType(), 5, ids(), this::loadInvoiceDetails); }
    /**
     * InvoiceActionTask codes: 0 trash, 8 delete, 7 restore.
     */
    @Override public void onInvoiceDetailTrash() { new InvoiceActionTask(requireActivity(), 0, docType(), 0, ids(), this::loadInvoiceDetails); }
    @Override public void onInvoiceDetailDelete() { new InvoiceActionTask(requireActivity(), 8, docType(), 0, ids(), this::loadInvoiceDetails); }
    @Override public void onInvoiceMoveToActive() { new InvoiceActionTask(requireActivity(), 7, docType(), 0, ids(), this::loadInvoiceDetails); }
    /**
     * DocumentToInvoiceConverter codes: 0 trash, 7 delete, 8 restore, 5 convert, 3 view PDF, 1
     * share PDF.
     */
    @Override public void onEstimateTrash() { new DocumentToInvoiceConverter(requireActivity(), 0, 0, kind(), ids(), "", this::loadInvoiceDetails); }
    @Override public void onEstimateDelete() { new DocumentToInvoiceConverter(requireActivity(), 0, 7, kind(), ids(), "", this::loadInvoiceDetails); }
    @Override public void onEstimateMoveToActive() { new DocumentToInvoiceConverter(requireActivity(), 0, 8, kind(), ids(), "", this::loadInvoiceDetails); }
    @Override public void onConvert() { new DocumentToInvoiceConverter(requireActivity(), 0, 5, kind(), ids(), "", this::loadInvoiceDetails); }
    /**
     * Preview on the detail opens the PDF settings screen rather than rendering.
     */
    @Override public void onPreview() { openPdfSettings(); }
    /** The estimate detail menu is printable: Print & Preview and Email run as the list's do. */
    @Override public void onEstimatePreview() { new DocumentToInvoiceConverter(requireActivity(), 0, 3, kind(), ids(), "", this::loadInvoiceDetails); }
    /**
     * Code 1 renders the PDF and opens the share chooser.
     */
    @Override public void onEstimateEmail() { new DocumentToInvoiceConverter(requireActivity(), 0, 1, kind(), ids(), "", this::loadInvoiceDetails); }

    /**
     * Purchase order 3 gives 1, proforma 13 gives 2, challan 16 gives 3, anything else 0; the same
     * mapping as the converter's preview constructor.
     */
    private int kind() { return category == 3 ? 1 : category == 13 ? 2 : category == 16 ? 3 : 0; }

    /** InnerSettingActivity's column flags (its extras in and out) and the PDF settings (type 1 of the category) they are kept under. */
    private static final String[][] COLUMNS = {{"sku", "item_codes"}, {"serialNumber", "serial_no"}, {"tax", "Tax_Column"}, {"totalOutstanding", "Include_Outstanding"}};

    /** "PDF & Print Settings": InnerSettingActivity for this document (PK), the company's template and the stored column flags. */
    private void openPdfSettings() {
        Activity a = requireActivity();
        // Company id "1" is used when none is stored.
        String companyId = a.getSharedPreferences("MI_Pref", 0).getString(AppConstants.companyIdKey, "1");
        java.util.ArrayList<app.detail.CompanyInfo> company = new app.detail.CompanyDetailLoader().loadCompanyDetail(a, companyId, "ONE");
        // An empty template name is passed when the company has no record or no template.
        String template = company.isEmpty() || company.get(0).getTemplateName() == null ? "" : company.get(0).getTemplateName();
        Intent i = new Intent(a, InnerSettingActivity.class).putExtra("PK", pk).putExtra("templateName", template)
                .putExtra("settingCategory", category);
        database.DatabaseHelper2 db = new database.DatabaseHelper2(a);
        db.open();
        // Only flags already stored for this category and company (setting type 1) are passed;
        // others are left out of the intent.
        for (String[] c : COLUMNS) if (db.hasSetting(category, 1, c[1], companyId)) i.putExtra(c[0], db.getSettingValue(category, 1, c[1], companyId));
        db.close();
        // Its result arrives as request 127 in onActivityResult.
        startActivityForResult(i, 127);
    }

    /** Marks invoices sent, with an activity row for each (the engines do the same for draft and void). */
    static void setSent(Activity a, List<String> ids, int category) {
        DatabaseHelper db = new DatabaseHelper(a);
        db.open();
        // The activity type follows the category: 17 bill, 14 sales receipt, anything else
        // invoice.
        int type = category == 17 ? ActivityConstants.Companion.getBillActivityType() : category == 14
                ? ActivityConstants.Companion.getSalesReceiptActivityType() : ActivityConstants.Companion.getInvoiceActivityType();
        for (String id : ids) {
            // The status saved is the localized Sent string, the same one the status filters
            // compare against.
            db.updateStatus(id, a.getString(R.string.menu_sent));
            db.insertActivity("ACT-" + UUID.randomUUID(), a.getSharedPreferences("MI_Pref", 0).getString(AppConstants.companyIdKey, "1"), id, type,
                    ActivityConstants.Companion.getSent(), "", "", "", "", "", 0, 0, System.currentTimeMillis(), 0, false, 0);
        }
        db.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // The flags returned from InnerSettingActivity are saved before the reload below.
        super.onActivityResult(requestCode, resultCode, data);
        // the columns chosen on "PDF & Print Settings" are kept where the PDF reads them
        if (requestCode == 127 && resultCode == Activity.RESULT_OK && data != null)
            for (String[] c : COLUMNS) com.evdedor.Settings.PdfSettingsFragment.saveSetting(requireActivity(), category, 1, c[1], Integer.parseInt(data.getStringExtra(c[0])));
        // Any successful result reloads the totals, since the editor or settings may have changed
        // them.
        if (resultCode == Activity.RESULT_OK) loadInvoiceDetails();
    }
}
