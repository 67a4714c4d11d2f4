/*
 * Lists checkout products in a RecyclerView, optionally followed by a footer row with edit-menu
 * and add-item controls. It supports search filtering, drag reordering, and deletion while
 * editing. Two fields hold the data: products is the full set and filteredProducts is what is
 * shown. Both point to one list object until a non-empty search publishes a separate list, and
 * setProducts points both at a new list again. Binding, moves, deletes and clicks index
 * filteredProducts, while the footer's state depends on products. Row and footer events go to
 * CheckoutListener, and each move carries selectedId, which is set when a row holder is selected.
 */
package adapters;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.timetracker.R;

import app.detail.AppUtils;
import app.detail.ProductDetail;
import app.document.HighlightHolder;
import helper.ItemTouchAdapter;
import constants.AppConstants;
import database.ActivityConstants;

import java.util.ArrayList;
import java.util.Collections;

public class CheckoutAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchAdapter, Filterable {

    public ArrayList<ProductDetail> products;
    public ArrayList<ProductDetail> filteredProducts;
    /**
     * Holds the product code of the row last selected, or an empty string after onItemClear; it is
     * passed with each onItemMoved.
     */
    private String selectedId = "";
    private Activity activity;

    /**
     * While true, each product row shows its delete icon and the footer offers Done Editing and a
     * visible Add Item area.
     */
    private boolean editing;
    private String currencySymbol, thousandsSeparator, decimalSeparator;

    private SharedPreferences preferences;

    CheckoutListener listener;


    public interface CheckoutListener {
        void onItemMoved(int fromPosition, int toPosition, String selectedId);

        void onItemDeleted(String id);

        void onSelectionCleared();

        void onItemClick(ProductDetail addedProduct, ImageView copyImage);

        void onEditMenuClick();

        void onAddItemClick();
    }

    public CheckoutAdapter(Activity activity,
                           ArrayList<ProductDetail> products, String decimalSeparator, String thousandsSeparator, String currencySymbol,
                           CheckoutListener listener) {
        // Both fields start as the same list, so a change through one shows in the other until a
        // filter publishes a separate list.
        this.products = products;
        this.filteredProducts = products;
        this.activity = activity;
        this.decimalSeparator = decimalSeparator;
        this.thousandsSeparator = thousandsSeparator;
        this.currencySymbol = currencySymbol;
        this.listener = listener;
        // Footer labels come from the private "MI_Pref" preferences, each with an English
        // fallback.
        preferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
    }

    /**
     * Swipe dismissal is a no-op in this adapter.
     */
    @Override
    public void onItemDismiss(int position) {

    }

    @Override
    public Filter getFilter() {
        // Copies products when getFilter is called, so a Filter obtained earlier keeps searching
        // the items as they were at that moment.
        final ArrayList<ProductDetail> source = new ArrayList<>(products);
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<ProductDetail> filterdNames = new ArrayList<>();
                // A query that is empty or only whitespace skips matching and returns the products
                // list itself, not a copy.
                if (!constraint.toString().trim().equalsIgnoreCase("")) {
                    for (ProductDetail name : source) {
                        // Null text fields are replaced with empty strings on the product objects
                        // themselves, so the contains checks below cannot meet null. The change
                        // stays on those products afterwards.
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

                        // Case-insensitive substring match against brand, model, category name or
                        // item code; one matching field is enough. For example, the query "cho"
                        // matches a brand "Chocolate".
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
                // Only a separate result list is trimmed. retainAll drops any product removed from
                // products since the snapshot was taken. When the result is products itself, the
                // check is skipped.
                if (filteredProducts != products) {
                    filteredProducts.retainAll(products);
                }
                notifyDataSetChanged();
            }
        };
    }

    @Override
    public int getItemCount() {

        // The checkout invoice type gets no footer. Any other type adds one row at the end for it,
        // so 3 products give 4 rows.
        if (AppConstants.appSettings.getInvoice() ==
                ActivityConstants.ActivityTypeCodes.getCheckoutType()) {
            return filteredProducts.size();
        }

        // for footer
        return filteredProducts.size() + 1;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getItemViewType(int position) {
        // Type 1 is a product row and type 2 the footer. The footer sits just past the last
        // product, e.g. position 3 of 3 products. In the checkout type that position would be
        // typed 1, but getItemCount never reaches it there.
        if (filteredProducts.size() == 0 || filteredProducts.size() == position) {
            // for footer
            if (AppConstants.appSettings.getInvoice() ==
                    ActivityConstants.ActivityTypeCodes.getCheckoutType()) {
                return 1;
            } else {
                return 2;
            }

        }
        return 1;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {

        // Swaps only within filteredProducts; products changes as well only when both fields are
        // the same list.
        Collections.swap(filteredProducts, fromPosition, toPosition);
        notifyItemMoved(fromPosition, toPosition);
        // Passes along the selectedId recorded by the most recent onItemSelected.
        listener.onItemMoved(fromPosition, toPosition, selectedId);
        return true;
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
     * Rebinds every row so the delete icons and the footer reflect the new mode.
     */
    public void setEditing(boolean editing) {
        this.editing = editing;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {

        if (holder instanceof ProductViewHolder) {
            // product holder
            ProductViewHolder productHolder = (ProductViewHolder) holder;
            // A position past the filtered list leaves the row as it was last bound.
            if (filteredProducts.size() > position) {
                productHolder.nameText.setText(filteredProducts.get(position).getBrand());
                if (editing) {
                    productHolder.deleteImage.setVisibility(View.VISIBLE);
                } else {
                    productHolder.deleteImage.setVisibility(View.GONE);
                }

                productHolder.notesText.setText(filteredProducts.get(position).getModel());

                // A tax rate of exactly "0" shows AppConstants.defaultAmount instead. Otherwise
                // the tax-rate string itself is formatted as the amount.
                if (filteredProducts.get(position).getTaxRate()!= null && filteredProducts.get(position).getTaxRate().equals("0")) {


                    // The currency is the first element parsed out of the product's size field
                    // when that field is non-empty, otherwise AppConstants.defaultCurrency.
                    if(filteredProducts.get(position).size!= null && !filteredProducts.get(position).size.equalsIgnoreCase("")){
                        String[] sizeArray = AppUtils.parseCurrency(filteredProducts.get(position).size);
                        String amount = AppUtils.formatAmount(AppConstants.defaultAmount, "", false,
                                false, sizeArray[0], true, "",
                                currencySymbol, thousandsSeparator, decimalSeparator);
                        productHolder.priceText.setText(amount);

                    }else{
                        String amount = AppUtils.formatAmount(AppConstants.defaultAmount, "", false,
                                false, AppConstants.defaultCurrency, true, "",
                                currencySymbol, thousandsSeparator, decimalSeparator);
                        productHolder.priceText.setText(amount);
                    }

                } else {

                    if(filteredProducts.get(position).size!= null && !filteredProducts.get(position).size.equalsIgnoreCase("")){
                        String[] sizeArray = AppUtils.parseCurrency(filteredProducts.get(position).size);
                        String amount = AppUtils.formatAmount(filteredProducts.get(position).getTaxRate(), "", false,
                                false, sizeArray[0], true, "",
                                currencySymbol, thousandsSeparator, decimalSeparator);
                        productHolder.priceText.setText(amount);

                    }else{
                        String amount = AppUtils.formatAmount(filteredProducts.get(position).getTaxRate(), "", false,
                                false, AppConstants.defaultCurrency, true, "",
                                currencySymbol, thousandsSeparator, decimalSeparator);
                        productHolder.priceText.setText(amount);
                    }
                }

                if (filteredProducts.get(position).getImage() == null) {

                    // Clearing cancels any Glide load still pending from an earlier binding of
                    // this recycled holder, so it cannot overwrite the drawable set next.
                    Glide.with(activity).clear(productHolder.productImage);
                    Glide.with(activity).clear(productHolder.copyImage);
                    productHolder.productImage.setImageResource(R.drawable.chocolate);
                    productHolder.copyImage.setImageResource(R.drawable.chocolate);

                } else {

                    // The same image goes into both views, and copyImage is the one handed to
                    // onItemClick. Memory and disk caching are both off.
                    Glide.with(activity).load(filteredProducts.get(position).getImage())
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.chocolate)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                            ).into(productHolder.productImage);

                    Glide.with(activity).load(filteredProducts.get(position).getImage())
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.chocolate)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                            ).into(productHolder.copyImage);
                }

                // A new listener is attached on every bind. It reads the holder's position at
                // click time because earlier deletions shift the rows.
                productHolder.deleteImage.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int currentPosition = productHolder.getAdapterPosition();
                        if (currentPosition == RecyclerView.NO_POSITION) {
                            return;
                        }
                        ProductDetail removeProduct = filteredProducts.get(currentPosition);
                        // Removing from both lists keeps them in step while a filter is active.
                        // When they are the same list, the second remove finds nothing and returns
                        // false.
                        filteredProducts.remove(removeProduct);
                        products.remove(removeProduct);

                        // The listener receives only the product code, after the product has left
                        // both lists.
                        listener.onItemDeleted(removeProduct.productCode);

                        notifyItemRemoved(currentPosition);
                        // Rebinds the rows after the removed one.
                        notifyItemRangeChanged(currentPosition, filteredProducts.size());

                    }
                });

            }

        } else if (holder instanceof FooterViewHolder) {
            FooterViewHolder footerViewHolder = (FooterViewHolder) holder;
            // The footer checks the full products list, not the filtered one, so a search with no
            // matches still shows the edit controls.
            if (products.size() > 0) {
                // In edit mode the label reads Done Editing and the add-item area is shown and
                // enabled. Otherwise that area is hidden and disabled.
                if (editing) {
                    footerViewHolder.editMenuText.setText(preferences.getString("DoneEditingKey", "Done Editing"));
                    footerViewHolder.editMenuText.setTextColor(activity.getResources().getColor(R.color.pos_bottom_icon));
                    footerViewHolder.addItemLayout.setVisibility(View.VISIBLE);
                    footerViewHolder.addItemLayout.setEnabled(true);

                } else {
                    footerViewHolder.editMenuText.setText(preferences.getString("EditMenuKey", "Edit Menu"));
                    footerViewHolder.addItemLayout.setEnabled(false);
                    footerViewHolder.editMenuText.setTextColor(activity.getResources().getColor(R.color.blue));
                    footerViewHolder.addItemLayout.setVisibility(View.INVISIBLE);
                }
            } else {
                // With no products the label reads Add Item and the add-item area stays hidden. A
                // tap on menuChangeLayout still goes to onEditMenuClick.
                footerViewHolder.editMenuText.setText(preferences.getString("AddItemTitleKey", "Add Item"));
                footerViewHolder.addItemLayout.setEnabled(false);
                footerViewHolder.editMenuText.setTextColor(activity.getResources().getColor(R.color.blue));
                footerViewHolder.addItemLayout.setVisibility(View.INVISIBLE);
            }

        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {


        // Type 1 inflates a product row; any other type, which getItemViewType only makes 2,
        // inflates the footer.
        if (1 == viewType) {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.product_list_checkout_adapter, parent, false);

            return new ProductViewHolder(view);

        } else {
            View view = LayoutInflater.from(parent.getContext())
                    .inflate(R.layout.checkout_adapter_footer_layout, parent, false);

            return new FooterViewHolder(view);
        }
    }


    public class FooterViewHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        public TextView editMenuText;
        public LinearLayout menuChangeLayout;
        public LinearLayout addItemLayout;

        public FooterViewHolder(View itemView) {
            super(itemView);

            editMenuText = itemView.findViewById(R.id.tvEditMenu);
            menuChangeLayout = itemView.findViewById(R.id.layoutMenuChange);
            addItemLayout = itemView.findViewById(R.id.layoutAddItem);

            menuChangeLayout.setOnClickListener(this);
            addItemLayout.setOnClickListener(this);
        }

        @Override
        public void onClick(View v) {
            // Picks the callback by the id of the clicked layout.
            switch (v.getId()) {
                case R.id.layoutMenuChange:
                    listener.onEditMenuClick();
                    break;
                case R.id.layoutAddItem:
                    listener.onAddItemClick();
                    break;
            }
        }
    }

    public class ProductViewHolder extends RecyclerView.ViewHolder implements HighlightHolder {

        View rootView;
        TextView nameText, priceText, notesText;
        ImageView deleteImage, productImage;
        ImageView copyImage;

        public ProductViewHolder(View itemView) {
            super(itemView);
            rootView = itemView;
            nameText = itemView.findViewById(R.id.tvProductName);
            priceText = itemView.findViewById(R.id.tvPrice);
            notesText = itemView.findViewById(R.id.tvNotes);
            deleteImage = itemView.findViewById(R.id.imgDelete);
            productImage = itemView.findViewById(R.id.imgProduct);
            copyImage = itemView.findViewById(R.id.imgProductCopy);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {

                    // The position is read at click time. NO_POSITION means the row has no current
                    // place in the adapter, so the click is dropped.
                    int position = getAdapterPosition();
                    if (position == RecyclerView.NO_POSITION) {
                        return;
                    }
                    listener.onItemClick(filteredProducts.get(position),copyImage);
                }
            });
        }

        @Override
        public void onItemClear() {
            // Clears the selection recorded by onItemSelected and removes the highlight color and
            // any elevation before telling the listener.
            selectedId = "";
            itemView.setBackgroundColor(0);
            itemView.setElevation(0);
            listener.onSelectionCleared();
        }

        @Override
        public void onItemSelected() {

            // Records the product code under this holder so the next onItemMoved reports it, then
            // highlights the row.
            selectedId = filteredProducts.get(getAdapterPosition()).productCode;
            itemView.setBackgroundColor(activity.getResources().getColor(R.color.selected_background));
        }

    }
}
