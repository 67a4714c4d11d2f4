/*
 * Lists products for picking, each row showing name and item code, a price line, model notes and
 * stock, and reports the clicked row's productCode to OnProductClickListener. Rows whose
 * productCode is in selectedIds are drawn at 40 percent opacity but still take clicks. The
 * currency symbol and separators are read once in the constructor from
 * AppUtils.getNumberFormatSettings and used for every row.
 */
package adapters;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.timetracker.R;

import constants.AppConstants;
import app.detail.AppUtils;
import app.detail.ProductDetail;

import java.util.ArrayList;

public class ProductSelectionAdapter extends RecyclerView.Adapter<ProductSelectionAdapter.ProductViewHolder> {
    
    /**
     * formatString holds the comma-separated settings; index 0 is the currency symbol, 1 the group
     * separator and 2 the decimal separator.
     */
    String currencySymbol = "", decimalSeparator = "", groupSeparator = "", formatString[] = new String[0];
    private SharedPreferences preferences;
    private Context context;
    public interface OnProductClickListener{
        void onProductClick(String productCode);
    }
    private OnProductClickListener listener;
    private ArrayList<ProductDetail> products;
    private ArrayList<String> selectedIds;
    
    public ProductSelectionAdapter(ArrayList<ProductDetail> products, Activity activity, ArrayList<String> selectedIds, OnProductClickListener listener) {
        this.products = products;
        this.context = activity;
        this.listener = listener;
        this.preferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        // selectedIds is copied, so later changes to the caller's list only take effect through
        // setSelectedIds.
        this.selectedIds = new ArrayList<>(selectedIds);
        new AppUtils(activity);
        // The settings string must split into at least three parts; for A,B,C the symbol is A, the
        // group separator B and the decimal separator C.
        formatString = AppUtils.getNumberFormatSettings().split(",");
        currencySymbol = formatString[0];
        decimalSeparator = formatString[2];
        groupSeparator = formatString[1];
    }
    
    @Override
    public int getItemCount() {
        return products.size();
    }
    
    @Override
    public void onBindViewHolder(@NonNull ProductViewHolder holder, int position) {
        if (products.size() > position) {
            ProductDetail viewModel = products.get(position);
            // A non-empty item code is appended in parentheses, so brand B with code X1 shows as B
            // (X1).
            if (viewModel.getItemCode() != null && !viewModel.getItemCode().equalsIgnoreCase(""))
                holder.nameLabel.setText(viewModel.getBrand() + " (" + viewModel.getItemCode() + ")");
            else
                holder.nameLabel.setText(viewModel.getBrand());
            // The first part of splitValue on size is passed to formatAmount in the currency-code
            // position for the second half of the price line.
            String[] splitFormatString = AppUtils.splitValue(viewModel.size);
            // The price line reads price x taxRate; a price or taxRate that is exactly the string
            // 0 is replaced by AppConstants.DEFAULT_NUMBER, while a value such as 0.0, or a null
            // taxRate, goes to the formatter as it is.
            if (viewModel.getPrice().equals("0")) {
                if (viewModel.getTaxRate() != null && viewModel.getTaxRate().equals("0")) {
                    holder.priceLabel.setText(AppUtils.formatNumber(Double.parseDouble(AppConstants.DEFAULT_NUMBER ), currencySymbol, groupSeparator, decimalSeparator) + " x " + AppUtils.formatAmount(AppConstants.DEFAULT_NUMBER , "", false, false, splitFormatString[0], true, "", currencySymbol, groupSeparator, decimalSeparator));
                } else {
                    holder.priceLabel.setText(AppUtils.formatNumber(Double.parseDouble(AppConstants.DEFAULT_NUMBER ), currencySymbol, groupSeparator, decimalSeparator) + " x " + AppUtils.formatAmount(viewModel.getTaxRate(), "", false, false, splitFormatString[0], true, "", currencySymbol, groupSeparator, decimalSeparator));
                }
            } else {
                if (viewModel.getTaxRate() != null && viewModel.getTaxRate().equals("0")) {
                    holder.priceLabel.setText(AppUtils.formatNumber(Double.parseDouble(viewModel.getPrice()), currencySymbol, groupSeparator, decimalSeparator) + " x " + AppUtils.formatAmount(AppConstants.DEFAULT_NUMBER , "", false, false, splitFormatString[0], true, "", currencySymbol, groupSeparator, decimalSeparator));
                } else {
                    holder.priceLabel.setText(AppUtils.formatNumber(Double.parseDouble(viewModel.getPrice()), currencySymbol, groupSeparator, decimalSeparator) + " x " + AppUtils.formatAmount(viewModel.getTaxRate(), "", false, false, splitFormatString[0], true, "", currencySymbol, groupSeparator, decimalSeparator));
                }
            }
            holder.notesLabel.setText(viewModel.getModel());
            // displayPrice is shown as the stock quantity; null or the string 0 falls back to
            // DEFAULT_NUMBER, and any other value must parse as a double.
            if (viewModel.displayPrice != null && !viewModel.displayPrice.equals("0")) {
                holder.stockLabel.setText(preferences.getString("InStockKey", "Stock") + ": " + AppUtils.formatQuantity(Double.parseDouble(viewModel.displayPrice), currencySymbol, groupSeparator, decimalSeparator));
            } else {
                holder.stockLabel.setText(preferences.getString("InStockKey", "Stock") + ": " + AppUtils.formatQuantity(Double.parseDouble(AppConstants.DEFAULT_NUMBER ), currencySymbol, groupSeparator, decimalSeparator));
            }
            // The listener is set again on every bind so a reused holder reports the product it
            // now shows.
            holder.mainLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    listener.onProductClick(viewModel.productCode);
                }
            });

            // Alpha is set in both branches because a reused holder keeps its previous opacity.
            if (selectedIds.contains(viewModel.productCode)) {
                holder.mainLayout.setAlpha(0.4f);
            } else {
                holder.mainLayout.setAlpha(1.0f);
            }
        }
    }
    
    @NonNull
    @Override
    public ProductViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        @SuppressLint("InflateParams") View v = LayoutInflater.from(parent.getContext()).inflate(R.layout.product_selection_list_adapter, parent, false);
        return new ProductViewHolder(v);
    }
    
    public class ProductViewHolder extends RecyclerView.ViewHolder {
        TextView nameLabel, priceLabel, notesLabel, stockLabel;
        LinearLayout mainLayout;
        View rootView;
        public ProductViewHolder(View v) {
            super(v);
            rootView = v;
            nameLabel = v.findViewById(R.id.tvProductName);
            mainLayout = v.findViewById(R.id.mainLayout);
            priceLabel = v.findViewById(R.id.tvPrice);
            notesLabel = v.findViewById(R.id.tvNotes);
            stockLabel = v.findViewById(R.id.tvStocks);
        }
    }

    /**
     * Copies the ids and redraws all rows so the dimming matches the new set.
     */
    public void setSelectedIds(ArrayList<String> selectedIds) {
        this.selectedIds = new ArrayList<>(selectedIds);
        notifyDataSetChanged();
    }

    static OnProductClickListener getListener(ProductSelectionAdapter adapter) {
        return adapter.listener;
    }
}
