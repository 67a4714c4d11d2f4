/*
 * Lists either the taxes or the discounts of an invoice, never both, as name and amount rows. The
 * showTaxes flag picks which of the two map lists sets the row count and the text on each row.
 * Amounts are formatted by AppUtils with the invoice date, currency code and currency format
 * values given to the constructor. Inclusive taxes are dimmed, and other amounts turn blue when
 * highlightValues is set.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.detail.AppUtils;

import com.evdedor.timetracker.R;

import java.util.ArrayList;
import java.util.HashMap;

public class TaxDiscountAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    /**
     * Each map is read through the keys TAX_NAME, TAX_AMOUNT and IS_INCLUSIVE.
     */
    private ArrayList<HashMap<String, String>> taxes;
    private Context context;
    /**
     * Each map is read through the keys DISCOUNT_NAME and DISCOUNT_AMOUNT.
     */
    private ArrayList<HashMap<String, String>> discounts;
    private String invoiceDate, currencyDecimal, currencyGrouping, currencyCode;
    private boolean highlightValues, showTaxes;

    public TaxDiscountAdapter(Context context,ArrayList<HashMap<String, String>>  taxes, ArrayList<HashMap<String, String>> discounts, String invoiceDate, String currencyDecimal, String currencyGrouping, String currencyCode ,boolean showTaxes, boolean highlightValues) {
        this.taxes = taxes;
        this.context = context;
        this.discounts = discounts;
        this.invoiceDate = invoiceDate;
        this.currencyDecimal = currencyDecimal;
        this.currencyGrouping = currencyGrouping;
        this.showTaxes = showTaxes;
        this.highlightValues = highlightValues;
        this.currencyCode = currencyCode;
    }

    @Override
    public int getItemCount() {
        // The list that is not selected is never read, so it only has to be non-null when its mode
        // is chosen.
        return showTaxes ? taxes.size() : discounts.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof TaxDiscountViewHolder) {
            if(showTaxes) {
                ((TaxDiscountViewHolder) holder).nameView.setText(taxes.get(position).get("TAX_NAME"));
                ((TaxDiscountViewHolder) holder).valueView.setText(AppUtils.formatAmount(String.valueOf(taxes.get(position).get("TAX_AMOUNT")), "", false, true, currencyCode, true, "Invoices", invoiceDate, currencyDecimal, currencyGrouping));

                // IS_INCLUSIVE is matched against "Y" without regard to case. An inclusive tax
                // draws both name and amount in the dim color whether or not highlightValues is
                // set; a missing key throws NullPointerException.
                if (taxes.get(position).get("IS_INCLUSIVE").equalsIgnoreCase("Y")) {
                    ((TaxDiscountViewHolder) holder).nameView.setTextColor(context.getResources().getColor(R.color.pos_30_alpha));
                    ((TaxDiscountViewHolder) holder).valueView.setTextColor(context.getResources().getColor(R.color.pos_30_alpha));
                } else {
                    ((TaxDiscountViewHolder) holder).nameView.setTextColor(context.getResources().getColor(R.color.black));

                    // Only the amount of an exclusive tax is highlighted; its name always stays
                    // black.
                    if (highlightValues) {
                        ((TaxDiscountViewHolder) holder).valueView.setTextColor(context.getResources().getColor(R.color.blue));
                    } else {
                        ((TaxDiscountViewHolder) holder).valueView.setTextColor(context.getResources().getColor(R.color.black));
                    }
                }
            } else {
                ((TaxDiscountViewHolder) holder).nameView.setText(discounts.get(position).get("DISCOUNT_NAME"));
                ((TaxDiscountViewHolder) holder).valueView.setText(String.format("-%s",AppUtils.formatAmount(String.valueOf(discounts.get(position).get("DISCOUNT_AMOUNT")), "", false, true, currencyCode, true, "Invoices", invoiceDate, currencyDecimal, currencyGrouping)));

                // Discount rows set only the amount color; the name keeps whatever color the
                // layout or an earlier binding gave it.
                if (highlightValues) {
                    ((TaxDiscountViewHolder) holder).valueView.setTextColor(context.getResources().getColor(R.color.blue));
                } else {
                    ((TaxDiscountViewHolder) holder).valueView.setTextColor(context.getResources().getColor(R.color.black));
                }
            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.tax_discount_adapter_layout,parent,false);
        return new TaxDiscountViewHolder(view);
    }

    /**
     * Holds the name and amount TextViews found once per inflated row.
     */
    class TaxDiscountViewHolder extends RecyclerView.ViewHolder {
        TextView nameView, valueView;

        public TaxDiscountViewHolder(@NonNull View itemView) {
            super(itemView);
            nameView = itemView.findViewById(R.id.tvName);
            valueView = itemView.findViewById(R.id.tvValue);
        }
    }
}
