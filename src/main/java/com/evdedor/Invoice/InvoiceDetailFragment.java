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
import com.evdedor.timetracker.R;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.UUID;

import app.detail.AppUtils;
import app.summary.InvoiceTotalsCalculator;
import app.summary.SummaryData;
import constants.AppConstants;
import database.ActivityConstants;
import database.DatabaseHelper;
import databinding.InvoiceBinding;

/**
 * A document's detail (lines and totals as InvoiceTotalsCalculator computes them) and its status
 * change: sent, paid, void, draft; "edit" swaps in NewEditFragment.
 */
public class InvoiceDetailFragment extends Fragment {
    private InvoiceBinding binding;
    private String pk = "";
    private int category = 1;

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        binding = InvoiceBinding.inflate(inflater, container, false);
        Bundle args = getArguments() == null ? new Bundle() : getArguments();
        pk = args.getString("PK", "");
        category = args.getInt("category", 1);
        binding.headerLayout.setOnClickListener(this::showStatusMenu);
        // The amount paid opens the document's payments (comingFrom 1 an invoice's, 17 a bill's).
        binding.tvAmountPaidValue.setOnClickListener(v -> startActivity(new Intent(requireActivity(), com.evdedor.Payment.PaymentListingActivity.class)
                .putExtra("comingFrom", category == 17 ? 17 : 1).putExtra("invoicePk", pk)));
        loadInvoiceDetails();
        return binding.getRoot();
    }

    private String money(double v) { return String.format(Locale.ROOT, "%.2f", v); }

    public void loadInvoiceDetails() {
        if (binding == null || getActivity() == null) return;
        String[] f = AppUtils.toDecimalPlacesRoundID().split(",");
        SummaryData s = new InvoiceTotalsCalculator(requireActivity(), category, pk, f[2], f[1], f[0]).computeTotals();
        binding.tvSubTotalValue.setText(money(s.getSubTotal()));
        binding.tvDiscountValue.setText(money(s.getDiscount()));
        binding.tvShippingCostValue.setText(money(s.getShippingCost()));
        binding.tvTotalValue.setText(money(s.getRoundedOffTotal() != 0 ? s.getRoundedOffTotal() : s.getTotal()));
        binding.tvAmountPaidValue.setText(money(s.getAmountPaid()));
        binding.tvAmountDueValue.setText(money(s.getAmountDue()));
        binding.layoutProduct.removeAllViews();
        List<TaskProductData> lines = new ArrayList<>(s.getTaskLineList());
        lines.addAll(s.getItemLineList());
        for (TaskProductData l : lines) {
            TextView row = new TextView(requireActivity());
            row.setText(l.getName() + "  " + l.getQuantity() + " x " + money(l.getRate()) + " = " + money(l.getTotal()));
            binding.layoutProduct.addView(row);
        }
    }

    private boolean invoiceFamily() { return category == 1 || category == 14 || category == 17; }

    private void showStatusMenu(View anchor) {
        PopupMenu menu = new PopupMenu(requireActivity(), anchor);
        menu.getMenu().add(0, 0, 0, getString(R.string.menu_sent));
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
        int docType = category == 14 ? 1 : category == 17 ? 3 : 0;
        if (which == 4) { if (a instanceof InvoiceActivity) ((InvoiceActivity) a).loadFragment(new NewEditFragment()); return; }
        if (!invoiceFamily()) {
            DatabaseHelper db = new DatabaseHelper(a);
            db.open();
            db.updateEstimateStatus(pk, getString(which == 0 ? R.string.menu_sent : R.string.draft));
            db.close();
            loadInvoiceDetails();
        } else if (which == 0) { setSent(a, ids, category); loadInvoiceDetails(); }
        else if (which == 1) new InvoiceActionTask(a, 14, docType, 0, true, a.getSharedPreferences("MI_Pref", 0).getString("CashKey", "Cash"), ids, this::loadInvoiceDetails);
        else new InvoiceActionTask(a, which == 2 ? 13 : 9, docType, 0, ids, this::loadInvoiceDetails);
    }

    /** Marks invoices sent, with an activity row for each (the engines do the same for draft and void). */
    static void setSent(Activity a, List<String> ids, int category) {
        DatabaseHelper db = new DatabaseHelper(a);
        db.open();
        int type = category == 17 ? ActivityConstants.Companion.getBillActivityType() : category == 14
                ? ActivityConstants.Companion.getSalesReceiptActivityType() : ActivityConstants.Companion.getInvoiceActivityType();
        for (String id : ids) {
            db.updateStatus(id, a.getString(R.string.menu_sent));
            db.insertActivity("ACT-" + UUID.randomUUID(), a.getSharedPreferences("MI_Pref", 0).getString(AppConstants.companyIdKey, "1"), id, type,
                    ActivityConstants.Companion.getSent(), "", "", "", "", "", 0, 0, System.currentTimeMillis(), 0, false, 0);
        }
        db.close();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK) loadInvoiceDetails();
    }
}
