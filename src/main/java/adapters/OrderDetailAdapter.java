/*
 * Renders cart lines for an order: line total, returned quantity, product image, a name cut down
 * to fit the screen, notes and quantity. Quantity and price are stored as strings and parsed on
 * each bind, so a non-numeric value throws there. The name is cut by fixed character counts that
 * depend on whether the device is a tablet and whether any quantity was returned. setOrders swaps
 * the list, and setFilter changes the symbol and the search text passed to
 * AppUtils.formatCurrency; both redraw every row. Labels for "Return" and "Delete" come from the
 * "MI_Pref" shared preferences.
 */
package adapters;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.InputFilter;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.timetracker.R;

import app.detail.AppUtils;
import app.model.CartItem;

import java.util.ArrayList;

public class OrderDetailAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public ArrayList<CartItem> orders;
    private String searchText = "",locale,currency,currencyCode,currencySymbol;
    private Context context;
    public OrderDetailListener listener;
    private SharedPreferences sharedPreferences;

    public OrderDetailAdapter(ArrayList<CartItem> orders, String locale, String currencyCode, String currency, String currencySymbol, Context context, OrderDetailListener listener) {
        this.orders = orders;
        this.locale = locale;
        this.currencyCode = currencyCode;
        this.currency = currency;
        this.currencySymbol = currencySymbol;
        this.context = context;
        this.sharedPreferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        this.listener = listener;
    }

    public static interface OrderDetailListener {

    }

    @Override
    public int getItemCount() {
        return orders.size();
    }

    public void setOrders(ArrayList<CartItem> orders) {
        this.orders = orders;
        notifyDataSetChanged();
    }

    /**
     * searchText is handed to formatCurrency for every row, so changing it means binding all rows
     * again.
     */
    public void setFilter(String currencySymbol,String searchText) {
        this.currencySymbol = currencySymbol;
        this.searchText = searchText;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        // A position past the end of the list returns early and leaves the view as it was.
        if(orders.size()<=position) return;

        CartItem order = orders.get(position);
        OrderDetailViewHolder viewHolder = (OrderDetailViewHolder) holder;
        // The line total is quantity times unit price; for example "2" and "3.50" give 7.0 before
        // formatting.
        double totalamount =(Double.parseDouble(order.getQuantity()) * Double.parseDouble(order.getPrice()));
        viewHolder.priceHeader.setText(String.valueOf(AppUtils.formatCurrency(String.valueOf(totalamount), searchText,true,false,currencySymbol,true,"", currency,currencyCode,locale)));

        // The return label is hidden when nothing was returned. Otherwise it reads like "( 1
        // Return )", using the translated label.
        if(order.getReturnedQuantity() == 0 ){
            viewHolder.returnText.setVisibility(View.GONE);
        }else{
            viewHolder.returnText.setVisibility(View.VISIBLE);
            viewHolder.returnText.setText("( "+AppUtils.formatAmountWithSymbol(order.getReturnedQuantity(),currency,currencyCode,locale)+" "+sharedPreferences.getString("ReturnKey","Return")+" )");
        }

        // A null URL first clears any pending Glide load, so a recycled view is not overwritten by
        // an earlier row's image.
        if(order.getImageUrl() == null){
            Glide.with(context).clear(viewHolder.productImage);
            viewHolder.productImage.setImageResource(R.drawable.chocolate);
        }else{
            // Memory and disk caching are both turned off, so each bind loads the image again.
            RequestOptions glidOption=new RequestOptions()
                    .placeholder(R.drawable.chocolate)
                    .skipMemoryCache(true)
                    .diskCacheStrategy(DiskCacheStrategy.NONE);

            Glide.with(context).load(order.getImageUrl()).apply(glidOption).into(viewHolder.productImage);
        }

        // With a blank product name, the notes stand in as the name and the notes line is cleared,
        // so they are not shown twice.
        if(order.getProductName().trim().equalsIgnoreCase("")){
            viewHolder.notesText.setText("");
            SpannableString productName = new SpannableString(order.getNotes() != null ? String.valueOf(order.getNotes()) : "");
            productName.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), 0, productName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


            // On phones this branch uses the 10-character cut whatever the returned quantity.
            if (!AppUtils.isTablet(context)) {
                if (productName.toString().length() > 10) {
                    String str = productName.toString();
                    String truncatedText = str.substring(0, 10) + "\n" + str.substring(10, Math.min(str.length(), 10 + 5)) + "...";
                    viewHolder.productName.setText(truncatedText);
                } else {
                    viewHolder.productName.setText(productName);
                }
            }else{
                // The 100-character length filter caps whatever text the view is given on tablets.
                InputFilter[] editFilters = new InputFilter[1];
                editFilters[0] = new InputFilter.LengthFilter(100);
                viewHolder.productName.setFilters(editFilters);

                if(order.getReturnedQuantity() != 0) {
                    if (productName.toString().length() > 15) {
                        String str = productName.toString();
                        String truncatedText = str.substring(0, 15) + "\n" + str.substring(15, Math.min(str.length(), 15 + 10)) + "...";
                        viewHolder.productName.setText(truncatedText);
                    } else {
                        viewHolder.productName.setText(productName);
                    }
                }else{
                    // Names of 23 to 25 characters pass through whole; only a name longer than 25
                    // is cut at 22, followed by up to 15 more characters and "...".
                    if (productName.toString().length() > 25) {
                        String str = productName.toString();
                        String truncatedText = str.substring(0, 22) + "\n" + str.substring(22, Math.min(str.length(), 22 + 15)) + "...";
                        viewHolder.productName.setText(truncatedText);
                    } else {
                        viewHolder.productName.setText(productName);
                    }
                }
            }
        }else {
            // The black span only survives when the name is set whole; a cut name is set as a
            // plain string.
            SpannableString productName = new SpannableString(String.valueOf(order.getProductName()));
            productName.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), 0, productName.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

            if (!AppUtils.isTablet(context)) {
                if(order.getReturnedQuantity() != 0) {
                    // With a return shown, phones leave the least room. For example, "Strawberry"
                    // becomes "Strawb", a line break, "er" and "...".
                    if (productName.toString().length() > 5) {
                        String str = productName.toString();
                        String truncatedText = str.substring(0, 6) + "\n" + str.substring(6, Math.min(str.length(), 6 + 2)) + "...";
                        viewHolder.productName.setText(truncatedText);
                    } else {
                        viewHolder.productName.setText(productName);
                    }
                }else{
                    // For example, "Chocolate Cake Slice" becomes "Chocolate ", a line break,
                    // "Cake " and "...".
                    if (productName.toString().length() > 10) {
                        String str = productName.toString();
                        String truncatedText = str.substring(0, 10) + "\n" + str.substring(10, Math.min(str.length(), 10 + 5)) + "...";
                        viewHolder.productName.setText(truncatedText);
                    } else {
                        viewHolder.productName.setText(productName);
                    }
                }
            }else{
                InputFilter[] editFilters = new InputFilter[1];
                editFilters[0] = new InputFilter.LengthFilter(100);
                viewHolder.productName.setFilters(editFilters);

                if(order.getReturnedQuantity() != 0) {
                    if (productName.toString().length() > 15) {
                        String str = productName.toString();
                        String truncatedText = str.substring(0, 15) + "\n" + str.substring(15, Math.min(str.length(), 15 + 10)) + "...";
                        viewHolder.productName.setText(truncatedText);
                    } else {
                        viewHolder.productName.setText(productName);
                    }
                }else{
                    if (productName.toString().length() > 25) {
                        String str = productName.toString();
                        String truncatedText = str.substring(0, 22) + "\n" + str.substring(22, Math.min(str.length(), 22 + 15)) + "...";
                        viewHolder.productName.setText(truncatedText);
                    } else {
                        viewHolder.productName.setText(productName);
                    }
                }
            }

            // Notes are set in both branches, so a recycled view never keeps another row's text.
            if (order.getNotes() != null) {
                viewHolder.notesText.setText(order.getNotes());
            } else {
                viewHolder.notesText.setText("");
            }

        }

        // For quantity
        SpannableString product = new SpannableString("  x  "+AppUtils.formatAmountWithSymbol(Double.parseDouble(order.getQuantity()),currency,currencyCode,locale));
        product.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.pos_50_alpha)),0 , product.length(),Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        // The quantity is parsed again and formatted with the currency settings, for example "x
        // 2".
        viewHolder.quantityText.setText("x  "+AppUtils.formatAmountWithSymbol(Double.parseDouble(order.getQuantity()),currency,currencyCode,locale));
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_detail_layout_adapter, parent, false);
        return new OrderDetailAdapter.OrderDetailViewHolder(view);
    }

    /**
     * Non-static because it reads the adapter's shared preferences for the delete label.
     */
    class OrderDetailViewHolder extends RecyclerView.ViewHolder  {

        View rootView;
        TextView productName,quantityText,priceText,priceHeader,notesText,returnText,deleteText;
        ImageView productImage;
        public OrderDetailViewHolder(View v) {
            super(v);
            this.rootView = v;
            productName = rootView.findViewById(R.id.tvProductName);
            quantityText = rootView.findViewById(R.id.tvQty);
            priceHeader = rootView.findViewById(R.id.tvPriceHeader);
            notesText = rootView.findViewById(R.id.tvNotes);
            productImage = rootView.findViewById(R.id.imgProduct);
            returnText = rootView.findViewById(R.id.tvReturn);
            deleteText = rootView.findViewById(R.id.tvDelete);
            priceText = rootView.findViewById(R.id.tvPrice);
            // The unit price view is always hidden; only the line total in priceHeader is shown.
            priceText.setVisibility(View.GONE);

            deleteText.setText(sharedPreferences.getString("backupActionSheetDelete","Delete"));
        }
    }
}
