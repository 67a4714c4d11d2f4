/*
 * Shows the cart items picked for return in a RecyclerView, one row per item with name, quantity,
 * total price and image, plus a delete button. The adapter reads the shared items list and never
 * edits it. A tap on delete is passed to the OnItemDeleteListener with the item's id and row
 * position, and the listener must remove the item and notify the adapter. Amounts and quantities
 * are formatted by AppUtils with the currency symbol and separators given to the constructor.
 */
package adapters;

import android.content.Context;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import app.detail.AppUtils;
import app.model.CartItem;

import com.evdedor.timetracker.R;

import java.util.ArrayList;

public class ReturnItemsAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private Context context;
    ArrayList<CartItem> items;
    /**
     * Public and called from every row's delete button, so it must be set before the user can tap
     * one.
     */
    public OnItemDeleteListener listener;

    private String currencySymbol, thousandsSeparator, decimalSeparator;

    public ReturnItemsAdapter(ArrayList<CartItem> items, String currencySymbol, String decimalSeparator, String thousandsSeparator, Context context, OnItemDeleteListener listener) {
        this.items = items;
        this.currencySymbol = currencySymbol;
        this.decimalSeparator = decimalSeparator;
        this.thousandsSeparator = thousandsSeparator;
        this.context = context;
        this.listener = listener;
    }


    /**
     * Non-static, so its click handler reads the adapter's current items list and listener when
     * the tap happens.
     */
    public class ReturnItemViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView productNameView;
        TextView priceView;
        ImageView productImage;
        ImageView deleteButton;

        public ReturnItemViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.productNameView = itemView.findViewById(R.id.tvProductName);
            this.priceView = itemView.findViewById(R.id.tvPrice);
            this.productImage = itemView.findViewById(R.id.imgProduct);
            this.deleteButton = itemView.findViewById(R.id.imgDelete);

            deleteButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                   // The position can be NO_POSITION while the row is being removed or the layout
                   // is pending; without the return, items.get(-1) would throw.
                   int position = getAdapterPosition();
                   if (position == RecyclerView.NO_POSITION) {
                       return;
                   }
                   listener.onItemDelete(items.get(position).getId(), position);
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Rows with a position outside the list are left as they were and are not bound.
        if (items.size() > position) {
            if (holder instanceof ReturnItemViewHolder) {

                // The line total is return quantity times the parsed unit price, e.g. 2 × "3.50"
                // gives 7.0, which is passed to formatAmount as the string "7.0"; a price string
                // that is not a number throws NumberFormatException.
                Double price = items.get(position).getReturnQuantity() * Double.parseDouble(items.get(position).getPrice());
                ((ReturnItemViewHolder) holder).priceView.setText(AppUtils.formatAmount(String.valueOf(price), "", false, false, items.get(position).getCurrencyCode(), true, "", thousandsSeparator, decimalSeparator, currencySymbol));
                // Fall back to the alternate name when the item has no name
                String text = items.get(position).getName();
                if (text.trim().equalsIgnoreCase("")) {
                    text = items.get(position).getAlternateName();
                }

                // The name is drawn in black, and the quantity is then appended in a lighter color
                // to the same TextView, giving text such as "Tea  x  2".
                SpannableString nameText = new SpannableString(text);
                nameText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.black)), 0, nameText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((ReturnItemViewHolder) holder).productNameView.setText(nameText);

                SpannableString quantityText = new SpannableString("  x  " + AppUtils.formatQuantity(items.get(position).getReturnQuantity(), thousandsSeparator, decimalSeparator, currencySymbol));
                quantityText.setSpan(new ForegroundColorSpan(context.getResources().getColor(R.color.pos_50_alpha)), 0, quantityText.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                ((ReturnItemViewHolder) holder).productNameView.append(quantityText);

               // Items without a bitmap show the bundled placeholder drawable, so a recycled row
               // never keeps an older item's image.
               if(items.get(position).getImage() == null) {
                   ((ReturnItemViewHolder) holder).productImage.setImageDrawable(context.getDrawable(R.drawable.chocolate));
               } else {
                   ((ReturnItemViewHolder) holder).productImage.setImageBitmap(items.get(position).getImage());
               }

            }
        }
    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.return_items_adapter_layout,parent,false);
        return new ReturnItemViewHolder(view);
    }

    /**
     * The implementer is expected to remove the item from the shared list and notify the adapter;
     * this adapter does neither.
     */
    public interface OnItemDeleteListener {
        void onItemDelete(String itemId, int position);
    }

}
