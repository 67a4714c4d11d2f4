/*
 * Lists the items of an order that can be returned and lets the user raise or lower each item's
 * return quantity with add and remove buttons. Each tap is passed to OnQuantityChangeListener with
 * the row position and direction. The adapter changes no quantity itself, so the listener must
 * update the CartItem and notify the adapter before the count and button states refresh. When a
 * row is bound, the buttons are enabled or dimmed from the item's return quantity, ordered
 * quantity and returned quantity.
 */
package adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.core.content.ContextCompat;
import androidx.recyclerview.widget.RecyclerView;

import app.detail.AppUtils;
import app.model.CartItem;

import com.evdedor.timetracker.R;

import java.util.ArrayList;

public class ReturnOrderAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {
    private ArrayList<CartItem> items;
    private Context context;
    private String currencySymbol, thousandsSeparator, decimalSeparator;
    public OnQuantityChangeListener listener;

    /**
     * The separator arguments come in the order decimal then thousands, which differs from the
     * field declaration order.
     */
    public ReturnOrderAdapter(ArrayList<CartItem> items, Context context, String currencySymbol, String decimalSeparator, String thousandsSeparator, OnQuantityChangeListener listener) {
        this.items = items;
        this.context = context;
        this.currencySymbol = currencySymbol;
        this.decimalSeparator = decimalSeparator;
        this.thousandsSeparator = thousandsSeparator;
        this.listener = listener;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Rows with a position outside the list are not bound.
        if (items.size() > position) {
            CartItem item = items.get(position);
                String productName;
            // A blank or whitespace-only name falls back to the alternate name.
            if (item.getName().trim().equalsIgnoreCase("")) {
                productName = item.getAlternateName();
            } else {
                productName = item.getName();
            }

            ((ReturnOrderAdapter.ReturnOrderViewHolder)holder).productNameView.setText(productName);
            ((ReturnOrderAdapter.ReturnOrderViewHolder)holder).countView.setText(AppUtils.formatQuantity(item.getReturnQuantity(), thousandsSeparator, decimalSeparator, currencySymbol));

            // Remove is enabled only while the return quantity is above zero; at zero it is
            // disabled and drawn at 25% opacity.
            if(item.getReturnQuantity() > 0) {
                ((ReturnOrderViewHolder)holder).removeButton.setEnabled(true);
                ((ReturnOrderViewHolder)holder).removeButton.setAlpha(1f);
            } else {
                ((ReturnOrderViewHolder)holder).removeButton.setEnabled(false);
                ((ReturnOrderViewHolder)holder).removeButton.setAlpha(0.25f);
            }

            // Adding is disabled once the quantity equals what is still returnable
            if(item.getReturnQuantity() == Double.parseDouble(item.getOrderedQuantity()) - item.getReturnedQuantity()) {
                ((ReturnOrderViewHolder)holder).addButton.setEnabled(false);
                ((ReturnOrderViewHolder)holder).addButton.setAlpha(0.25f);
            } else {
                ((ReturnOrderViewHolder)holder).addButton.setEnabled(true);
                ((ReturnOrderViewHolder)holder).addButton.setAlpha(1f);
            }

            // A missing bitmap falls back to the placeholder drawable, so a recycled row never
            // keeps an earlier item's image.
            if(item.getImage() == null) {
                ((ReturnOrderAdapter.ReturnOrderViewHolder)holder).productImage.setImageDrawable(ContextCompat.getDrawable(context,R.drawable.chocolate));
            } else {
                ((ReturnOrderAdapter.ReturnOrderViewHolder)holder).productImage.setImageBitmap(item.getImage());
            }

        }

    }

    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.return_order_list_adapter,parent,false);
        return new ReturnOrderViewHolder(view);
    }

    /**
     * Non-static, so its click handlers call the adapter's listener field as it is when the tap
     * happens.
     */
    public class ReturnOrderViewHolder extends RecyclerView.ViewHolder {
        View rootView;
        TextView productNameView, countView;
        ImageView productImage, addButton, removeButton;

        public ReturnOrderViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            this.productNameView = itemView.findViewById(R.id.tvProductName);
            this.countView = itemView.findViewById(R.id.tvCount);
            this.productImage = itemView.findViewById(R.id.imgProduct);
            this.addButton = itemView.findViewById(R.id.imgAdd);
            this.removeButton = itemView.findViewById(R.id.imgRemove);

            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {

                }
            });

            removeButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Remove sends false and add sends true; the position is the row's place in
                    // the adapter at the time of the tap.
                    listener.onQuantityChanged(getAbsoluteAdapterPosition(), false);
                }
            });

            addButton.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onQuantityChanged(getAbsoluteAdapterPosition(), true);
                }
            });

        }
    }

    /**
     * isAddClick is true for an increase and false for a decrease; the implementer applies the
     * change and refreshes the row.
     */
    public interface OnQuantityChangeListener {
        void onQuantityChanged(int position , boolean isAddClick);
    }

}
