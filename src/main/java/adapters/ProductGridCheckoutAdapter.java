/*
 * Shows checkout products as grid cards, with search filtering, drag reordering, and deletion
 * while selection mode is on. products holds every item and filteredProducts holds what is shown.
 * They share one list object until a non-empty search publishes a separate list, and setProducts
 * points both at a new list. Positions always index filteredProducts. A card's delete icon removes
 * its product from both lists before telling GridCheckoutListener. selectedId records the code of
 * the card last selected and is passed with every move.
 */
package adapters;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.timetracker.R;

import app.detail.AppUtils;
import app.detail.ProductDetail;
import app.document.HighlightHolder;
import helper.ItemTouchAdapter;
import constants.AppConstants;

import java.util.ArrayList;
import java.util.Collections;

public class ProductGridCheckoutAdapter extends RecyclerView.Adapter<ProductGridCheckoutAdapter.GridItemViewHolder> implements ItemTouchAdapter, Filterable {

    public ArrayList<ProductDetail> products;
    public ArrayList<ProductDetail> filteredProducts;
    /**
     * Holds the product code of the card last selected, or an empty string after onItemClear.
     */
    private String selectedId = "";
    private Activity activity;

    private String currencySymbol, thousandsSeparator, decimalSeparator;

    GridCheckoutListener listener;

    /**
     * While true, each card shows its delete icon; it is changed through setSelectionEnabled.
     */
    private boolean selectionEnabled;

    public ProductGridCheckoutAdapter(Activity activity,
                                     ArrayList<ProductDetail> products, String decimalSeparator, String thousandsSeparator, String currencySymbol, GridCheckoutListener listener) {
        this.products = products;
        // Both fields start as the same list, so a change through one shows in the other until a
        // filter publishes a separate list.
        this.filteredProducts = products;
        this.activity = activity;
        this.listener = listener;
        this.decimalSeparator = decimalSeparator;
        this.thousandsSeparator = thousandsSeparator;
        this.currencySymbol = currencySymbol;
    }

    /**
     * Swipe dismissal does nothing here.
     */
    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public Filter getFilter() {
        // Copies products when getFilter is called, so a Filter obtained earlier searches the
        // items as they were then.
        final ArrayList<ProductDetail> source = new ArrayList<>(products);
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<ProductDetail> filterdNames = new ArrayList<>();
                // A query that is empty or only whitespace returns the products list itself rather
                // than a copy.
                if (!constraint.toString().trim().equalsIgnoreCase("")) {
                    for (ProductDetail name : source) {
                        // Null fields are set to empty strings on the products themselves so the
                        // matching below cannot meet null; the change persists.
                        if (name.getItemCode() == null) {
                            name.setItemCode("");
                        }

                        if (name.getBrand() == null) {
                            name.setBrand("");
                        }

                        if (name.getModel() == null) {
                            name.setModel("");
                        }

                        if (name.getCategoryName() == null) {
                            name.setCategoryName("");
                        }

                        // Case-insensitive substring match on brand, model, category name or item
                        // code; any one field matching keeps the product.
                        if (name.getBrand().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                name.getModel().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                name.getCategoryName().toLowerCase().contains(constraint.toString().toLowerCase()) ||
                                name.getItemCode().toLowerCase().contains(constraint.toString().toLowerCase())) {
                            filterdNames.add(name);
                        }
                    }
                } else {
                    filterdNames = products;
                }
                results.values = filterdNames;
                return results;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                filteredProducts = (ArrayList<ProductDetail>) results.values;
                // A separate result list is trimmed to products that still exist, dropping any
                // deleted since the snapshot. It is left as is when it is products itself.
                if (filteredProducts != products) {
                    filteredProducts.retainAll(products);
                }
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {
        // There is no footer, only one cell per visible product.
        return filteredProducts.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they shift after any removal or reorder.
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // The layout resource id serves as the only view type; onCreateViewHolder always inflates
        // that layout regardless of the type.
        return R.layout.product_grid_checkout_adapter;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Swaps only within filteredProducts; products changes too only when both fields are the
        // same list.
        Collections.swap(filteredProducts, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        listener.onItemMoved(fromPosition, toPosition, selectedId);
        return true;
    }

    public class GridItemViewHolder extends RecyclerView.ViewHolder implements HighlightHolder {

        View rootView;
        TextView nameText, priceText;
        CardView cardView;
        LinearLayout changeLayout;
        ImageView deleteImage,productImage;
        ImageView productImageCopy;


        public GridItemViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameText = itemView.findViewById(R.id.tvProductName);
            priceText = itemView.findViewById(R.id.tvPrice);
            cardView = itemView.findViewById(R.id.cardView);
            changeLayout = itemView.findViewById(R.id.layoutChange);
            deleteImage = itemView.findViewById(R.id.imgDelete);
            productImage = itemView.findViewById(R.id.imgProduct);
            productImageCopy = itemView.findViewById(R.id.imgProductCopy);


            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    int position = getAbsoluteAdapterPosition(); // gets item position
                    if (position < 0) return; // holder has no adapter position
                    // Passes productImageCopy along with the tapped product.
                    listener.onItemClick(filteredProducts.get(position), productImageCopy);
                }
            });

        }

        @Override
        public void onItemClear() {
            selectedId = "";
            itemView.setBackgroundColor(0);
            itemView.setElevation(0);
            // Restores the grid_layout color on changeLayout, which is where onItemSelected puts
            // the highlight.
            changeLayout.setBackgroundColor(activity.getResources().getColor(R.color.grid_layout));

            listener.onSelectionCleared();
        }

        @Override
        public void onItemSelected() {

            // With an empty list, selectedId and the colors stay as they were.
            if (filteredProducts.size() > 0) {
                selectedId = filteredProducts.get(getAbsoluteAdapterPosition()).productCode;
                changeLayout.setBackgroundColor(activity.getResources().getColor(R.color.selected_background));
            }

        }
    }

    @Override
    public GridItemViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.product_grid_checkout_adapter, parent, false);
        return new GridItemViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final GridItemViewHolder holder, final int position) {

        if (filteredProducts.size() > position) {

            // Any exception while binding is caught and printed, leaving the card partly bound
            // rather than stopping the list.
            try{
                // A null or empty brand leaves nameText showing whatever text it already had,
                // which on a recycled card is the earlier product's name.
                if (filteredProducts.get(position).getBrand() != null && !filteredProducts.get(position).getBrand().isEmpty()) {
                    holder.nameText.setText(filteredProducts.get(position).getBrand());
                }

                if (selectionEnabled) {
                    holder.deleteImage.setVisibility(View.VISIBLE);
                } else {
                    holder.deleteImage.setVisibility(View.GONE);
                }

                // A tax rate of exactly "0" shows AppConstants.defaultAmount. Any other value is
                // itself formatted as the amount.
                if (filteredProducts.get(position).getTaxRate() != null && filteredProducts.get(position).getTaxRate().equals("0")) {
                    // The currency is the first element parsed from the product's size field when
                    // it is non-empty, otherwise AppConstants.defaultCurrency.
                    if (filteredProducts.get(position).size != null && !filteredProducts.get(position).size.equalsIgnoreCase("")) {
                        String[] sizeArray = AppUtils.parseCurrency(filteredProducts.get(position).size);
                        String amount = AppUtils.formatAmount(AppConstants.defaultAmount, "", false,
                                false, sizeArray[0], true, "",
                                currencySymbol, thousandsSeparator, decimalSeparator);

                        holder.priceText.setText(amount);

                    } else {
                        String amount = AppUtils.formatAmount(AppConstants.defaultAmount, "", false,
                                false, AppConstants.defaultCurrency, true, "",
                                currencySymbol, thousandsSeparator, decimalSeparator);

                        holder.priceText.setText(amount);
                    }
                } else {
                    if (filteredProducts.get(position).size != null && !filteredProducts.get(position).size.equalsIgnoreCase("")) {
                        String[] sizeArray = AppUtils.parseCurrency(filteredProducts.get(position).size);
                        String amount = AppUtils.formatAmount(filteredProducts.get(position).getTaxRate(), "", false,
                                false, sizeArray[0], true, "",
                                currencySymbol, thousandsSeparator, decimalSeparator);

                        holder.priceText.setText(amount);
                    } else {
                        String amount = AppUtils.formatAmount(filteredProducts.get(position).getTaxRate(), "", false,
                                false, AppConstants.defaultCurrency, true, "",
                                currencySymbol, thousandsSeparator, decimalSeparator);

                        holder.priceText.setText(amount);
                    }
                }

                // Images load with Glide's default caching. Even the bundled drawable goes through
                // Glide, so it replaces any earlier request still bound to these views.
                if (filteredProducts.get(position).getImage() == null) {

                    Glide.with(activity).load(activity.getDrawable(R.drawable.chocolate))
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.chocolate)
                            ).into(holder.productImage);

                    Glide.with(activity).load(activity.getDrawable(R.drawable.chocolate))
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.chocolate)
                            ).into(holder.productImageCopy);


                } else {
                    Glide.with(activity).load(filteredProducts.get(position).getImage())
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.chocolate)
                            ).into(holder.productImage);

                    Glide.with(activity).load(filteredProducts.get(position).getImage())
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.chocolate)
                            ).into(holder.productImageCopy);
                }

                // A fresh listener is set on every bind; the position is read when the click
                // happens because earlier removals shift the cards.
                holder.deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int currentPosition = holder.getAbsoluteAdapterPosition();
                        if (currentPosition < 0) return; // holder has no adapter position
                        ProductDetail removeProduct = filteredProducts.get(currentPosition);

                        // Removes from both lists. When they are the same list, the second remove
                        // finds nothing.
                        filteredProducts.remove(removeProduct);
                        products.remove(removeProduct);

                        listener.onItemDeleted(removeProduct.productCode);

                        notifyItemRemoved(currentPosition);
                        // Rebinds the rows after the removed one.
                        notifyItemRangeChanged(currentPosition, filteredProducts.size());

                    }
                });

            }catch (Exception e){
                e.printStackTrace();
            }


        }
    }

    /**
     * Drops any active filter, since both fields now point to the given list.
     */
    public void setProducts(ArrayList<ProductDetail> products) {
        this.products = products;
        this.filteredProducts = products;
        notifyDataSetChanged();
    }


    /**
     * Rebinds every card so the delete icons match the new mode.
     */
    public void setSelectionEnabled(boolean selectionEnabled) {
        this.selectionEnabled = selectionEnabled;
        notifyDataSetChanged();
    }

    /**
     * Receives card events; onItemClick also gets the tapped card's copy image view.
     */
    public interface GridCheckoutListener {
        void onItemMoved(int fromPosition, int toPosition, String selectedId);

        void onItemDeleted(String id);

        void onSelectionCleared();

        void onItemClick(ProductDetail addedProduct, ImageView copy);
    }
}
