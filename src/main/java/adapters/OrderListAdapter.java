/*
 * Shows orders as a RecyclerView list of date header rows (view type 0) and order rows (view type
 * 1), gives the sticky-header decoration its callbacks, and filters orders by text. The caller
 * passes an already grouped row list, which is both the first list shown and the list restored
 * when the filter text is blank; a non-blank filter instead rebuilds day groups from allOrders.
 * performFiltering builds a new row list and publishResults swaps it into displayItems, which the
 * count, view-type and bind methods all read. On tablets the row matching
 * OrderContainerFragment.currentOrderKey is highlighted and its position stored, and a row click
 * reports that stored position together with the clicked one.
 */
package adapters;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.text.format.DateUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.timetracker.R;

import constants.AppConstants;
import app.document.StickyHeaderDecoration;
import app.detail.AppUtils;
import app.detail.PaymentDetails;
import app.model.BaseRow;
import app.model.DateHeader;
import app.model.ItemRow;
import app.orders.OrderContainerFragment;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.TreeMap;

public class OrderListAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements StickyHeaderDecoration.StickyHeaderAdapter, Filterable {
    
    /**
     * Position of the row last bound as the highlighted order on a tablet; it starts at 0 and only
     * onBindViewHolder changes it, so on phones it stays 0 and is reported as the previous
     * selection on every click.
     */
    private int selectedPosition=0;
    private Activity activity;
    /**
     * currencyCode and currencyFormat are overwritten from each order as it is bound, so they only
     * hold the last bound row's values.
     */
    private String decimalSeparator, groupSeparator, numberFormat, currencyCode, currencyFormat;
    /**
     * Orders the filter searches; neither setOrders nor filtering changes this list.
     */
    private ArrayList<PaymentDetails> allOrders;
    /**
     * The row list given to the constructor, returned as it is when the filter text is blank.
     */
    private ArrayList<BaseRow> unfilteredItems;
    /**
     * Rows currently shown; setOrders replaces it with a copy and publishResults with the filter's
     * list.
     */
    private ArrayList<BaseRow> displayItems;
    private SharedPreferences preferences;
    private AppUtils utils;
    
    public interface OnOrderClickListener {
        void onOrderClick(String accountId, int selectedPosition, int unSelectedPosition);
    }
    
    public OnOrderClickListener clickListener;
    
    /**
     * displayItems must already hold headers and ItemRows in display order; it starts as the same
     * list object as unfilteredItems, so changes the caller makes to that list also appear after a
     * blank filter restores it.
     */
    public OrderListAdapter(ArrayList<BaseRow> displayItems, ArrayList<PaymentDetails> allOrders,
                            Activity activity, String decimalSeparator, String groupSeparator, String numberFormat, OnOrderClickListener callback) {
        this.displayItems = displayItems;
        this.allOrders = allOrders;
        this.unfilteredItems = displayItems;
        this.activity = activity;
        this.decimalSeparator = decimalSeparator;
        this.groupSeparator = groupSeparator;
        this.numberFormat = numberFormat;
        preferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        clickListener = callback;
        utils=new AppUtils(activity);
    }

    /**
     * Returns true for rows whose view type is not 1, which here are the DateHeader rows, and
     * false past the end of the list; bindHeaderView and findHeaderPosition use it to locate
     * headers.
     */
    @Override
    public boolean isItemRow(int position) {
        if (displayItems.size()>position){
            return displayItems.get(position).getViewType() != 1;
        }else {
            return false;
        }

    }

    /**
     * View type 1 gives the item layout; any other type, or a position past the end, gives the
     * header layout.
     */
    @Override
    public int getLayoutResource(int position) {
        if (displayItems.size()>position){
            if(displayItems.get(position).getViewType() == 1)return R.layout.order_adapter_item_layout;else return R.layout.order_adapter_header_layout;
        }else {
            return R.layout.order_adapter_header_layout;
        }
    }

    /**
     * Fills a sticky header view only when the row at position is a header, so the DateHeader cast
     * holds: Today, with text from preferences, for today's date, otherwise the timestamp
     * formatted as MMM dd, yyyy.
     */
    @Override
    public void bindHeaderView(View view, int position) {
        if (isItemRow(position)) {
            DateHeader dateHeader = (DateHeader) displayItems.get(position);
            TextView tvDate = view.findViewById(R.id.tvDate);
            if (dateHeader.isToday())
                tvDate.setText(preferences.getString("TodayKey", "Today"));
            else
                tvDate.setText(AppUtils.formatDate(Long.parseLong(dateHeader.getTimestamp()), "MMM dd, yyyy"));
        }
    }

    /**
     * Walks back from pos to the nearest header and returns its index, or 0 if none is found; with
     * rows H0, I1, I2, H3, I4, pos 2 gives 0 and pos 4 gives 3. A pos past the end counts as a
     * non-header, so the walk simply moves below it.
     */
    @Override
    public int findHeaderPosition(int pos) {
        int position = pos;
        while (true) {
            if (isItemRow(position)) {
                return position;
            }
            position--;
            if (position < 0) {
                return 0;
            }
        }
    }

    /**
     * Each call returns a new Filter whose result depends only on allOrders and unfilteredItems,
     * not on the rows shown when it runs.
     */
    @Override
    public Filter getFilter(){
        return new Filter() {

            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults results = new FilterResults();
                ArrayList<PaymentDetails> paymentList=new ArrayList<>();
                ArrayList<ItemRow> itemList=new ArrayList<>();
                DateHeader dateHeader;
                long timestamp;
                // matches grouped by day, newest day first
                TreeMap<String, ArrayList<PaymentDetails>>  map = new TreeMap<>(Collections.reverseOrder());
                // constraint is dereferenced, so it must be non-null; blank or whitespace-only
                // text skips the search and restores the constructor's row list.
                if(!constraint.toString().trim().equalsIgnoreCase("")) {
                    Calendar calendar = Calendar.getInstance();
                    for (int i = 0; i < getAllOrders(OrderListAdapter.this).size(); i++) {
                        String invoiceNo="";
                         // An order with a null or empty website is treated as created now, so it
                         // matches against today's date string and lands under today's header.
                         if (getAllOrders(OrderListAdapter.this).get(i).website == null || getAllOrders(OrderListAdapter.this).get(i).website.equalsIgnoreCase("")) {
                            invoiceNo=AppUtils.getDateString(String.valueOf(Calendar.getInstance().getTimeInMillis()));
                            timestamp = Calendar.getInstance().getTimeInMillis();
                        }else {
                             invoiceNo=AppUtils.getDateString(getAllOrders(OrderListAdapter.this).get(i).website);
                            // A non-empty website must parse as epoch milliseconds.
                            timestamp = Long.parseLong(getAllOrders(OrderListAdapter.this).get(i).website);
                        }

                        // Truncating to local midnight gives every order from the same day one
                        // shared map key.
                        calendar.setTimeInMillis(timestamp);
                        calendar.set(Calendar.HOUR_OF_DAY, 00);
                        calendar.set(Calendar.MINUTE, 00);
                        calendar.set(Calendar.SECOND, 00);
                        calendar.set(Calendar.MILLISECOND, 0);
                        timestamp = calendar.getTimeInMillis();
                        // Case-insensitive substring match against the date string from
                        // getDateString and the reference, timezone, status and priority fields,
                        // which must all be non-null; for example the text 12 matches an order
                        // whose priority is 1203.
                        if (invoiceNo.toLowerCase().contains(constraint.toString().toLowerCase()) || getAllOrders(OrderListAdapter.this).get(i).reference. toLowerCase().contains(constraint.toString().toLowerCase()) || getAllOrders(OrderListAdapter.this).get(i).timezone.toLowerCase().contains(constraint.toString().toLowerCase()) || getAllOrders(OrderListAdapter.this).get(i).status.toLowerCase().contains(constraint.toString().toLowerCase()) || getAllOrders(OrderListAdapter.this).get(i).priority.toLowerCase().contains(constraint.toString().toLowerCase())) {
                            // Each match is appended to its day's list, so orders keep their
                            // allOrders order within a day.
                            if (!map.containsKey(String.valueOf(timestamp))) {
                                paymentList = new ArrayList<>();
                                paymentList.add(getAllOrders(OrderListAdapter.this).get(i));
                                map.put(String.valueOf(timestamp), paymentList);
                            }else{
                                paymentList=map.get(String.valueOf(timestamp));
                                paymentList.add(getAllOrders(OrderListAdapter.this).get(i));
                                map.put(String.valueOf(timestamp),paymentList);
                            }
                        }
                    }
                    // Matches are collected in a new list, which publishResults installs as
                    // displayItems.
                    ArrayList<BaseRow> filteredItems = new ArrayList<>();
                    // Keys compare as strings in reverse, which is newest first for millisecond
                    // values of equal digit count; each day adds one DateHeader followed by its
                    // ItemRows.
                    for (String key : map.keySet()) {
                        dateHeader = new DateHeader();
                        // The today flag makes the header show the Today label instead of a date.
                        if (DateUtils.isToday(Long.parseLong(key)))
                            dateHeader.setToday(true);
                        else
                            dateHeader.setToday(false);
                        dateHeader.setTimestamp(key);
                        filteredItems.add(dateHeader);
                        for (PaymentDetails paymentDetails : map.get(key)) {
                            ItemRow itemRow = new ItemRow();
                            itemRow.setItem(paymentDetails);
                            filteredItems.add(itemRow);
                        }
                    }
                    results.values = filteredItems;
                }else{

                    results.values =getUnfilteredItems(OrderListAdapter.this);
                }
                return results;
            }

            @Override
            protected void publishResults(CharSequence charSequence, FilterResults results) {
                // publishResults runs on the main thread, so replacing displayItems and notifying
                // here keep the list and the RecyclerView in step.
                setDisplayItems(OrderListAdapter.this,(ArrayList<BaseRow>) results.values);
                notifyDataSetChanged();
            }
        };


    }

    @Override
    public int getItemCount() {
        return displayItems.size();
    }

    @Override
    public int getItemViewType(int position) {
        return  displayItems.get(position).getViewType();
    }
    /**
     * Shows a copy of orders without touching unfilteredItems or allOrders, so a later blank
     * filter returns to the constructor's list.
     */
    public void setOrders(ArrayList<BaseRow> orders) {
        this. displayItems =new ArrayList<>(orders);
        notifyDataSetChanged();
    }

    @Override
    public void onBindViewHolder(@NonNull RecyclerView.ViewHolder holder, int position) {
        // Only view types 1 (order) and 0 (date header) are bound; the casts assume type 1 rows
        // are ItemRows and type 0 rows are DateHeaders.
        switch (holder.getItemViewType()) {
            case 1:
                ItemViewHolder itemViewHolder = (ItemViewHolder) holder;
                PaymentDetails paymentDetails = ((ItemRow) displayItems.get(holder.getAbsoluteAdapterPosition())).getItem();
                
                // On tablets the order whose accountId equals currentOrderKey, ignoring case, gets
                // the selected background and its position is stored; other rows, and every row on
                // phones, are reset to transparent because holders are reused.
                if(AppUtils.isTablet(activity)) {
                    if (OrderContainerFragment.currentOrderKey.equalsIgnoreCase(paymentDetails.accountId)) {
                        itemViewHolder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.selected_background));
                        selectedPosition=holder.getAbsoluteAdapterPosition();
                    } else
                        itemViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                }else itemViewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);

                // returnIcon is shown only for locked orders; both branches are needed because a
                // reused holder keeps its previous visibility.
                if (paymentDetails.locked) {
                    itemViewHolder.returnIcon.setVisibility(View.VISIBLE) ;
                }else {
                    itemViewHolder.returnIcon.setVisibility(View.GONE);
                }

                itemViewHolder.orderNumberLabel.setText("#" + paymentDetails.priority);
                itemViewHolder.notesLabel.setText(paymentDetails.status);
                // Like the filter, a null or empty website falls back to the current time.
                itemViewHolder.timeLabel.setText(AppUtils.formatDateTime(paymentDetails.website == null || paymentDetails.website.equalsIgnoreCase("") ? Calendar.getInstance().getTimeInMillis() : Long.parseLong(paymentDetails.website), 2, 1, 3, true, groupSeparator, decimalSeparator));
                // The bound order's currency code and symbol feed formatAmount, which formats the
                // timezone field as the amount.
                currencyCode=paymentDetails.currencyCode;
                currencyFormat=paymentDetails.currencySymbol;
                itemViewHolder.amountLabel.setText(AppUtils.formatAmount(paymentDetails.timezone, currencyFormat, false, true, currencyCode, true, "Invoices", numberFormat, groupSeparator, decimalSeparator));
                // A null or empty note shows the cash icon, Custom with a stored image shows that
                // image, and any other note picks a mipmap by its lowercased name through
                // getMipmapId.
                if (paymentDetails.note != null && !paymentDetails.note.equalsIgnoreCase("")) {
                    // custom payment icon is kept Base64-encoded in the preferences
                    if (paymentDetails.note.equalsIgnoreCase("Custom") && !preferences.getString(preferences.getString(AppConstants.KEY_PREFIX, "") + "_6_IMG", "").equalsIgnoreCase("")) {
                        // The bundled custom mipmap is decoded only for its size, so the stored
                        // image is drawn at the same dimensions.
                        Bitmap bitmap = BitmapFactory.decodeResource(activity.getResources(), R.mipmap.custom);
                        Glide.with(activity).load(AppUtils.decodeImage(Base64.decode(preferences.getString(preferences.getString(AppConstants.KEY_PREFIX, "") + "_6_IMG", "").getBytes(), Base64.DEFAULT))).apply(new RequestOptions().override(bitmap.getWidth(),  bitmap.getHeight())).into(((ItemViewHolder) holder).paymentTypeIcon);
                    } else {
                        // Clearing Glide first stops a load started for this reused view from
                        // later replacing the resource image set next.
                        Glide.with(activity).clear(itemViewHolder.paymentTypeIcon);
                        itemViewHolder.paymentTypeIcon.setImageResource(AppUtils.getMipmapId(activity, paymentDetails.note.toLowerCase()));
                    }
                } else {
                    Glide.with(activity).clear(itemViewHolder.paymentTypeIcon);
                    itemViewHolder.paymentTypeIcon.setImageResource(R.mipmap.cash);
                }

                (itemViewHolder).itemView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        // Reports the stored highlighted position as the old selection and this
                        // holder's current position as the new one; the listener decides what to
                        // refresh.
                        clickListener.onOrderClick(paymentDetails.accountId,getSelectedPosition(OrderListAdapter.this),holder.getAdapterPosition());
                    }
                });

                // code is parsed as the paid amount and timezone as the invoice total, both
                // rounded with numberFormat before comparing; each must parse as a double.
                double invoicePaidAmount= AppUtils.roundAmount(Double.parseDouble(paymentDetails.code),numberFormat);
                double invoiceAmount=AppUtils.roundAmount(Double.parseDouble(paymentDetails.timezone),numberFormat);

                // With a total of 100, a paid amount of 100 or more hides the label, 0 or less
                // shows Unpaid, and 40 shows Partial; label texts come from preferences with
                // English defaults.
                if(invoiceAmount<=invoicePaidAmount)//Paid
                    itemViewHolder.statusLabel.setVisibility(View.GONE);
                else if(invoicePaidAmount<=0){ //Unpaid
                    itemViewHolder.statusLabel.setVisibility(View.VISIBLE);
                    itemViewHolder.statusLabel.setText(preferences.getString("UnPaidTitleKey", "Unpaid"));
                }else if(invoiceAmount>invoicePaidAmount){ //Partial
                    itemViewHolder.statusLabel.setVisibility(View.VISIBLE);
                    itemViewHolder.statusLabel.setText(preferences.getString("PartialKey", "Partial"));
                }
                break;
           
            case 0:
                HeaderViewHolder headerViewHolder = (HeaderViewHolder) holder;
                // Header rows show Today or the MMM dd, yyyy date as bindHeaderView does, with
                // padding in pixels of 30 on all sides on tablets and 20 top and bottom on phones.
                DateHeader timeStampItem = (DateHeader) displayItems.get(holder.getAbsoluteAdapterPosition());
                if (timeStampItem.isToday())
                    ((HeaderViewHolder) holder).dateLabel.setText(preferences.getString("TodayKey", "Today"));
                else
                    ((HeaderViewHolder) holder).dateLabel.setText(AppUtils.formatDate(Long.parseLong(timeStampItem.getTimestamp()), "MMM dd, yyyy"));
                if (AppUtils.isTablet(activity)) {
                    ((HeaderViewHolder) holder).container.setPadding(30, 30, 30, 30);
                } else {
                    ((HeaderViewHolder) holder).container.setPadding(30, 20, 30, 20);
                }
                break;
        }
    }
    
    @NonNull
    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Type 0 creates a header holder and every other type an item holder, matching the casts
        // in onBindViewHolder.
        switch (viewType) {
            case 0:
                View headerView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_adapter_header_layout, parent, false);
                return new OrderListAdapter.HeaderViewHolder(headerView);
            default:
                View itemView = LayoutInflater.from(parent.getContext()).inflate(R.layout.order_adapter_item_layout, parent, false);
                return new OrderListAdapter.ItemViewHolder(itemView);
        }
    }
    
    class HeaderViewHolder extends RecyclerView.ViewHolder {
        TextView dateLabel;
        RelativeLayout container;
    
        public HeaderViewHolder(View itemView) {
            super(itemView);
            dateLabel =  itemView.findViewById(R.id.tvDate);
            container = itemView.findViewById(R.id.mainLayout);
    
        }
    }
    
    class ItemViewHolder extends RecyclerView.ViewHolder {
        ImageView paymentTypeIcon,returnIcon;
        TextView orderNumberLabel, amountLabel, notesLabel, timeLabel,statusLabel;
    
        public ItemViewHolder(View itemView) {
            super(itemView);
            orderNumberLabel = itemView.findViewById(R.id.tvOrderNumber);
            amountLabel = itemView.findViewById(R.id.tvOrderAmount);
            notesLabel = itemView.findViewById(R.id.tvOrderNotes);
            timeLabel = itemView.findViewById(R.id.tvOrderTime);
            paymentTypeIcon = itemView.findViewById(R.id.imgPaymentType);
            statusLabel = itemView.findViewById(R.id.tvStatus);
            returnIcon = itemView.findViewById(R.id.imgReturn);
        }
    }
    
    /**
     * These static accessors let the anonymous Filter and click listener read and set the
     * adapter's fields.
     */
    static int getSelectedPosition(OrderListAdapter adapter) {
        return adapter.selectedPosition;
    }
    
    static ArrayList<BaseRow>  getDisplayItems(OrderListAdapter adapter) {
        return adapter. displayItems;
    }
    
    static ArrayList<BaseRow> getUnfilteredItems(OrderListAdapter adapter) {
        return adapter.unfilteredItems;
    }
    
    static ArrayList<PaymentDetails> getAllOrders(OrderListAdapter adapter) {
        return adapter.allOrders;
    }
    
    /**
     * Replaces the shown list without notifying; publishResults calls notifyDataSetChanged right
     * after.
     */
    static void setDisplayItems(OrderListAdapter adapter, ArrayList<BaseRow>  value) {
        adapter. displayItems =value;
    }
    
}
