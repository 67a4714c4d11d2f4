/*
 * Shows the cart as RecyclerView rows, one per CartItem, with the name, line total, unit price,
 * quantity and image. The list passed in is held by reference, not copied. A swipe dismissal
 * through onItemDismiss removes the item from that same list and then calls onCartChanged. A tap
 * reports the tapped item through onItemClick, and setItems swaps in a new list and rebinds
 * everything. Amounts are formatted by AppUtils with the separators and number format given at
 * construction, and the currency symbol is reread from AppConstants on every bind.
 */
package adapters;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.bumptech.glide.load.engine.DiskCacheStrategy;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import app.detail.AppUtils;
import app.model.CartItem;

import com.evdedor.timetracker.R;

import constants.AppConstants;
import helper.ItemTouchAdapter;

import java.util.ArrayList;

public class CartAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements ItemTouchAdapter {

    public ArrayList<CartItem> items;
    private Context context;
    private String currencySymbol,numberFormat, thousandsSeparator, decimalSeparator;
    public CartAdapterListener listener;
    private SharedPreferences preferences;

    public CartAdapter(Context context, ArrayList<CartItem> items, String currency, String numberFormat,
                       String thousandsSeparator, String decimalSeparator, CartAdapterListener listener) {
        this.items = items;
        this.listener = listener;
        this.context = context;
        this.numberFormat = numberFormat;
        this.thousandsSeparator = thousandsSeparator;
        this.decimalSeparator = decimalSeparator;
        this.currencySymbol = currency;
        // Labels are read from the private "MI_Pref" preferences file; in this class only the
        // delete label uses it.
        preferences = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
    }

    @Override
    public void onItemDismiss(int position) {
        // A position at or past the end is ignored, so nothing is removed and the listener is not
        // told.
        if (items.size() > position) {
            items.remove(position);
            notifyItemRemoved(position);
            listener.onCartChanged();
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public long getItemId(int position) {
        // Ids are just positions, so they change whenever a row is removed or the list is
        // replaced.
        return position;
    }

    @Override
    public boolean onItemMove(int fromPosition, int toPosition) {
        // Returns false and leaves the list order untouched, so cart rows are never reordered
        // here.
        return false;
    }

    public interface CartAdapterListener {
        void onCartChanged();
        void onItemClick(CartItem item);
    }

    public class CartViewHolder extends RecyclerView.ViewHolder {

        View rootView;
        TextView nameText;
        TextView priceText,notesText,deleteText,quantityText;
        ImageView imageView;
        public LinearLayout mainLayout;

        public CartViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            nameText = itemView.findViewById(R.id.tvProductName);
            priceText = itemView.findViewById(R.id.tvPrice);
            notesText=itemView.findViewById(R.id.tvNotes);
            imageView = itemView.findViewById(R.id.imgProduct);
            mainLayout = itemView.findViewById(R.id.mainLayout);
            deleteText=itemView.findViewById(R.id.tvDelete);
            quantityText=itemView.findViewById(R.id.tvQuantity);

            // Uses "Delete" when the preference key is absent.
            deleteText.setText(preferences.getString("backupActionSheetDelete","Delete"));

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The item is looked up when the click happens rather than captured at bind
                    // time. NO_POSITION is dropped, and so is an index past the end of the list,
                    // which can happen after a removal that is not yet laid out.
                    int position = getBindingAdapterPosition();
                    if (position == RecyclerView.NO_POSITION || position >= items.size()) {
                        return;
                    }
                    listener.onItemClick(items.get(position));
                }
            });

        }

    }

    /**
     * Keeps the given list by reference; later dismissals edit this new list.
     */
    public void setItems(ArrayList<CartItem> items) {
        this.items = items;
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        if (items.size() > position) {
            CartItem cartItem = items.get(position);

            CartViewHolder cartViewHolder = (CartViewHolder) holder;
            // Raises mainLayout above its sibling views inside the row on every bind.
            cartViewHolder.mainLayout.bringToFront();

            // A name that is empty or only spaces falls back to getItemName. getName must not
            // return null here, since trim would throw.
            if (cartItem.getName().trim().equalsIgnoreCase("")) {
                cartViewHolder.nameText.setText(cartItem.getItemName());
            } else {
                cartViewHolder.nameText.setText(cartItem.getName());
            }

            // The line total is quantity times unit price, both parsed from strings. For example,
            // quantity "2" and price "3.5" give 7.0, which is passed on as the text "7.0". A
            // non-numeric string throws NumberFormatException.
            Double priceDouble =  (Double.parseDouble(cartItem.getQuantity())*(Double.parseDouble(cartItem.getPrice())));

            // Replaces the symbol given to the constructor with the first element parsed from the
            // app-wide currency details, on every bind.
            currencySymbol= AppUtils.parseCurrency(AppConstants.currencyDetails)[0];

            cartViewHolder.priceText.setText(String.valueOf(AppUtils.formatAmount(String.valueOf(priceDouble),"",false,false,currencySymbol,true,"",
                    decimalSeparator,thousandsSeparator,numberFormat)));

           // The notes line shows the price of one unit, not the line total.
           cartViewHolder.notesText.setText(AppUtils.formatAmount((cartItem.getPrice()),"",false,false,currencySymbol,true,"",
                    decimalSeparator,thousandsSeparator,numberFormat));

            // For example, quantity "2" is shown as " x  " followed by 2.0 formatted with the
            // configured separators.
            cartViewHolder.quantityText.setText(" x  "+AppUtils.formatNumber((Double.parseDouble(cartItem.getQuantity()))
                    ,decimalSeparator,thousandsSeparator,numberFormat));

            // The tag on nameText remembers the image this holder last requested, so binding the
            // same image again sends no new Glide request.
            if (cartViewHolder.nameText.getTag() == null || !cartViewHolder.nameText.getTag().equals(cartItem.getImage())) {
                // With no image, the bundled drawable is loaded and the tag set to "default" only
                // if the holder previously showed some other image. A fresh holder, whose tag is
                // still null, keeps whatever its layout shows.
                if (cartItem.getImage() == null) {
                    if (cartViewHolder.nameText.getTag() != null && !cartViewHolder.nameText.getTag().equals("default")) {
                        cartViewHolder.nameText.setTag("default");
                        Glide.with(context)
                                .load(context.getDrawable(R.drawable.chocolate))
                                .apply(new RequestOptions()
                                        .placeholder(R.drawable.chocolate)
                                        .skipMemoryCache(true)
                                        .diskCacheStrategy(DiskCacheStrategy.NONE)
                                        .override(500, 500)
                                )
                                .into(cartViewHolder.imageView);
                    }
                }else{
                    cartViewHolder.nameText.setTag(cartItem.getImage());
                    // Loads at a fixed 500 by 500 size with memory and disk caching both turned
                    // off, so each new image is fetched again.
                    Glide.with(context)
                            .load(cartItem.getImage())
                            .apply(new RequestOptions()
                                    .placeholder(R.drawable.chocolate)
                                    .skipMemoryCache(true)
                                    .diskCacheStrategy(DiskCacheStrategy.NONE)
                                    .override(500, 500)
                            )
                            .into(cartViewHolder.imageView);
                }


            }
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {

        View root = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.cart_adapter_layout, parent, false);
        return new CartViewHolder(root);
    }
}
