/*
 * Lists discounts, each with its name and its value shown as a percentage or an amount, and
 * reports taps to OnDiscountSelectedListener. In selection mode every row shows a checkbox and an
 * edit icon, and tapping a row or its box flips that Discount's selected flag. Outside selection
 * mode, rows are highlighted by the host activity's chosen id or ids and taps only report the
 * discount. setSelectionMode does not redraw, so the caller must refresh the list afterwards for
 * the change to show.
 */
package adapters;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.timetracker.R;

import app.checkout.DiscountActivity;
import app.checkout.DiscountTaxActivity;
import constants.AppConstants;
import app.detail.AppUtils;
import app.detail.Discount;

import java.util.ArrayList;

public class DiscountAdapter extends RecyclerView.Adapter<DiscountAdapter.DiscountViewHolder> {
    private ArrayList<Discount> items;
    public OnDiscountSelectedListener listener;
    private boolean selectionMode = false;
    private String language,currencyCode,currency;
    /**
     * multiSelect reads highlighted ids from a DiscountTaxActivity host. allowSelect, used only
     * when multiSelect is false, reads a single selectedDiscountId from a DiscountActivity host.
     */
    private boolean multiSelect,allowSelect;
    private Activity context;
    private OnDiscountEditListener editListener;

    public interface OnDiscountSelectedListener {
        void onDiscountSelected(Discount discount);
    }

    public interface OnDiscountEditListener {
        void onEditClick(Discount discount, int position);
    }

    public DiscountAdapter(Activity context,ArrayList<Discount> items, boolean multiSelect,boolean allowSelect,String currency, String language, String currencyCode,OnDiscountSelectedListener listener,OnDiscountEditListener editListener) {
        this.items = items;
        this.listener = listener;
        this.language = language;
        this.currencyCode = currencyCode;
        this.currency = currency;
        this.multiSelect = multiSelect;
        this.allowSelect = allowSelect;
        this.context = context;
        this.editListener = editListener;
    }

    @NonNull
    @Override
    public DiscountViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.discout_adapter_layout, parent, false);
        return new DiscountViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull DiscountViewHolder holder, int position) {
        // A position past the end of the list returns early and leaves the view as it was.
        if(items.size() <= position) return;
        if(selectionMode) {
            holder.checkBox.setVisibility(View.VISIBLE);
            holder.checkBox.setChecked(items.get(position).selected);
        }else{
            holder.checkBox.setVisibility(View.GONE);
        }
        holder.nameText.setText(items.get(position).name);
        // Type "1" is shown as a percentage: the value is formatted and "%" is appended, with
        // false passed where the other branch passes true.
        if(items.get(position).type.equalsIgnoreCase("1")){
            holder.valueText.setText(AppUtils.formatCurrency(items.get(position).value, "", false, false,
                    AppConstants.DEFAULT_CURRENCY_SYMBOL,false,"", currency,currencyCode,language)+"%");
        }else {
            holder.valueText.setText(String.format(AppUtils.formatCurrency(items.get(position).value, "", false, false,
                    AppConstants.DEFAULT_CURRENCY_SYMBOL,true,"", currency,currencyCode,language)));
        }

        if(multiSelect){
            // With a host other than DiscountTaxActivity, this branch sets no background at all.
            if (context instanceof DiscountTaxActivity){
                if(((DiscountTaxActivity)context).getDiscountIds().contains(items.get(position).pk)){
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.selected_background));
                }else {
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            }
        } else{
            if(allowSelect) {
                if (!selectionMode) {
                    // The context is cast without a check, so allowSelect without multiSelect
                    // requires the host to be a DiscountActivity.
                    if (((DiscountActivity) context).selectedDiscountId.equals(items.get(position).pk)) {
                        holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.selected_background));
                    } else {
                        holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                    }
                } else {
                    holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
                }
            } else{
                holder.itemView.setBackgroundColor(context.getResources().getColor(R.color.white));
            }
        }


        if(selectionMode) {
            holder.editImage.setVisibility(View.VISIBLE);
        }else {
            holder.editImage.setVisibility(View.GONE);
        }

        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In selection mode the flag is flipped on the shared Discount object before the
                // listener sees it. The full redraw then updates the checkbox.
                if (selectionMode) {
                    items.get(position).selected = !items.get(position).selected;
                    listener.onDiscountSelected(items.get(position));
                    notifyDataSetChanged();
                }
                // Outside selection mode the item is reported unchanged, and only when some kind
                // of selection is enabled.
                if ((multiSelect || allowSelect) && !selectionMode){
                    listener.onDiscountSelected(items.get(position));
                }
            }
        });

        holder.checkBox.setOnCheckedChangeListener((buttonView, isChecked) -> {
            // isPressed limits this to a real touch. Without it, the setChecked during a later
            // bind could fire the listener still attached from an earlier bind and toggle the
            // wrong item.
            if (buttonView.isPressed() && selectionMode) {
                items.get(position).selected = isChecked;
                listener.onDiscountSelected(items.get(position));
                notifyDataSetChanged();
            }
        });

        holder.editImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(editListener != null){
                    editListener.onEditClick(items.get(position),position);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public class DiscountViewHolder extends RecyclerView.ViewHolder {
        private TextView nameText;
        private TextView valueText;
        private CheckBox checkBox;
        private ImageView editImage;

        public DiscountViewHolder(@NonNull View itemView) {
            super(itemView);
            nameText = itemView.findViewById(R.id.tvDiscountName);
            valueText = itemView.findViewById(R.id.tvDiscountValue);
            checkBox = itemView.findViewById(R.id.checkBox);
            editImage = itemView.findViewById(R.id.imgEdit);
        }
    }


    /**
     * Changes only the flags and redraws; the listener is not called.
     */
    public void selectAll(boolean selectAll) {
        for (int i = 0; i < items.size(); i++) {
            items.get(i).selected = selectAll;
        }
        notifyDataSetChanged();
    }
    public void updateDiscounts(ArrayList<Discount> items) {
        // Copies the list, but the Discount objects are shared, so selection flags set here are
        // seen by the caller too.
        this.items = new ArrayList<>(items);
        notifyDataSetChanged();
    }
    public void setSelectionMode(boolean selectionMode) {
        this.selectionMode = selectionMode;
    }
}
