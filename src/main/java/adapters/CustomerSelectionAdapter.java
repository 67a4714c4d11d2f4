/*
 * Binds customer rows for a picker list, each showing a name header, an optional second name line
 * and the customer's paid totals per currency. The totals are worked out again on every bind:
 * onBindViewHolder loads the customer's records through InvoiceDetailStore, skips drafts, rounds
 * each record with formatAmount and sums the results by currency. getFilter narrows allItems into
 * items by a case-insensitive substring match, and updateCustomers replaces both lists. A click
 * hands the row's key, header text, imageUrl and taxProduct to OnCustomerSelectedListener;
 * selectedId decides which row gets the highlight colour.
 */
package adapters;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.timetracker.R;

import constants.AppConstants;
import app.detail.AppUtils;
import app.detail.InvoiceDetailStore;
import app.detail.PaymentDetails;
import app.detail.PeopleDetail;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Locale;

public class CustomerSelectionAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> implements Filterable {

    private Activity activity;
    private SharedPreferences sharedPreferences;
    /**
     * allItems is the full list that the filter searches, and items is the list on screen. After
     * the constructor both point to the caller's own list; updateCustomers gives each its own
     * copy.
     */
    private ArrayList<PeopleDetail> allItems, items;
    private String selectedId;
    private OnCustomerSelectedListener listener;
    private String currencySymbol, currencyCode, locale;
    private InvoiceDetailStore invoiceDetailStore;
    private ArrayList<PaymentDetails> paymentList;
    /**
     * currencyList and paidAmountList are parallel lists: the total at index k belongs to the
     * currency at index k. Both are rebuilt for each bound row.
     */
    private ArrayList<String> currencyList, uniqueCurrencyList;
    private ArrayList<Double> paidAmountList,uniquePaidAmountList;


    /**
     * Called with the header text as it is shown, so the name passed on is the street when there
     * is one, otherwise first name and company.
     */
    public static interface OnCustomerSelectedListener {
        void onItemSelected(String customerId, String name,String imageUrl,String taxProduct);
    }

    public CustomerSelectionAdapter(Activity activity, ArrayList<PeopleDetail> items, String selectedId, String currencySymbol, String currencyCode, String locale,OnCustomerSelectedListener listener) {
        this.activity = activity;
        this.allItems = items;
        this.items = items;
        this.listener = listener;
        this.selectedId = selectedId;
        this.currencySymbol = currencySymbol;
        this.locale = locale;
        this.currencyCode = currencyCode;
        invoiceDetailStore = new InvoiceDetailStore();
        paymentList = new ArrayList<PaymentDetails>();
        // Holds the translated "DraftKey" label used to skip draft records, and receives the
        // filtered row count under "sizeOfCustomerList".
        sharedPreferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);

        // Unlike the per-row lists, these two are created only here. Their totals therefore keep
        // adding up across every row bound for as long as the adapter exists.
        uniqueCurrencyList = new ArrayList<String>();
        uniquePaidAmountList = new ArrayList<Double>();

    }

    @Override
    public Filter getFilter() {
        // A new Filter is returned on each call. Filtering always starts from allItems, so
        // narrowing the query and then widening it brings rows back.
        return new Filter() {
            @Override
            protected FilterResults performFiltering(CharSequence constraint) {
                FilterResults filterResults = new FilterResults();
                ArrayList<PeopleDetail> tempList = new ArrayList<PeopleDetail>();

                // A row is kept on the first field that contains the query, so it is added at most
                // once. An empty query matches every row, because any string contains "". The
                // first name and company are matched without a null check, while street may be
                // null.
                for (PeopleDetail pd : allItems) {
                    if (pd.street != null && pd.street.toLowerCase().contains(constraint.toString().toLowerCase())) {
                        tempList.add(pd);
                    }else if(pd.firstName.toLowerCase().contains(constraint.toString().toLowerCase())){
                        tempList.add(pd);  // for search by first name also
                    }else if(pd.company.toLowerCase().contains(constraint.toString().toLowerCase())){
                        tempList.add(pd);  // for search by company also
                    }else if((pd.firstName.toLowerCase()+" "+pd.company.toLowerCase()+" "+pd.firstName.toLowerCase()).contains(constraint.toString().toLowerCase())){
                        tempList.add(pd);  // for search by first name and company also
                    }
                }

                filterResults.values = tempList;
                return filterResults;
            }

            @Override
            protected void publishResults(CharSequence constraint, FilterResults results) {
                // Replaces the shown list, stores its size for other screens and redraws. allItems
                // is not touched.
                items = (ArrayList<PeopleDetail>) results.values;
                sharedPreferences.edit().putInt("sizeOfCustomerList",items.size()).apply();
                notifyDataSetChanged();
            }
        };
    }




    @Override
    public int getItemCount() {
        // Counts the filtered list, not allItems.
        return items.size();
    }

    /**
     * Rounds an amount to a whole number and returns it as locale-formatted text. The locale is
     * built with currencyCode as the language and locale as the country. The "#" pattern has no
     * fraction digits, and DecimalFormat rounds half-even, so 100.4 gives "100" and 2.5 gives "2".
     */
    public String formatAmount(double amount) {
        String pattern = "#";
        DecimalFormatSymbols otherSymbols = new DecimalFormatSymbols(new Locale(currencyCode,locale));
        DecimalFormat myFormatter1 = new DecimalFormat(pattern,otherSymbols);

        myFormatter1.setDecimalSeparatorAlwaysShown(false);

        String formattedString=myFormatter1.format(amount);
        // When AppUtils.isZero treats the amount as zero, a literal 0 is formatted instead of the
        // raw value.
        if (AppUtils.isZero(amount)) {
            formattedString = myFormatter1.format(0);
        }

        return formattedString;
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        StringBuilder amountText = new StringBuilder();

        if (holder instanceof CustomerViewHolder) {
            final CustomerViewHolder viewHolder = (CustomerViewHolder) holder;
            final PeopleDetail cust = items.get(position);

            // The global flag is raised only for the duration of the synchronous load and lowered
            // right after it.
            AppConstants.isLoadingTransactions=true;
            // This runs on the binding thread once per row each time the row is bound, so
            // scrolling reloads the records again.
            paymentList = invoiceDetailStore.loadInvoiceDetails(activity,cust.pk,"","","PEOPLE","","",0);
            AppConstants.isLoadingTransactions=false;

            // Fresh lists for each row, so one customer's totals never mix with another's.
            currencyList = new ArrayList<String>();
            paidAmountList = new ArrayList<Double>();

            for (int j = 0; j < paymentList.size(); j++) {
                // A record whose reference equals the translated draft label (default "Draft") is
                // left out of both sets of totals.
                if(!paymentList.get(j).reference.equals(sharedPreferences.getString("DraftKey","Draft"))) {
                    if (!currencyList.contains(paymentList.get(j).currency)) {
                        try {
                            // Each record adds timezone minus code, both parsed as doubles,
                            // rounded by formatAmount and parsed back. For example, "120.40" -
                            // "20.00" gives 100.4, then "100", then 100.0. The currency is added
                            // after its amount, so a failed parse adds neither.
                            paidAmountList.add(Double.parseDouble(formatAmount(Double.parseDouble(paymentList.get(j).timezone) - Double.parseDouble(paymentList.get(j).code))));
                            currencyList.add(paymentList.get(j).currency);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        // The currency is already listed, so the record's rounded amount is added
                        // to the total at the matching index.
                        for (int k = 0; k < currencyList.size(); k++) {
                            if (currencyList.get(k).equals(paymentList.get(j).currency)) {

                                try {
                                    double amount = paidAmountList.get(k);
                                    paidAmountList.set(k, amount + Double.parseDouble(formatAmount(Double.parseDouble(paymentList.get(j).timezone) - Double.parseDouble(paymentList.get(j).code))));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }

                    // for unique currencies sum for multiple currency
                    if (!uniqueCurrencyList.contains(paymentList.get(j).currency)) {
                        try {
                            uniquePaidAmountList.add(Double.parseDouble(formatAmount(Double.parseDouble(paymentList.get(j).timezone) - Double.parseDouble(paymentList.get(j).code))));
                            uniqueCurrencyList.add(paymentList.get(j).currency);
                        } catch (NumberFormatException e) {
                            e.printStackTrace();
                        }
                    } else {
                        for (int k = 0; k < uniqueCurrencyList.size(); k++) {
                            if (uniqueCurrencyList.get(k).equals(paymentList.get(j).currency)) {

                                try {
                                    double amount = uniquePaidAmountList.get(k);
                                    uniquePaidAmountList.set(k, amount + Double.parseDouble(formatAmount(Double.parseDouble(paymentList.get(j).timezone) - Double.parseDouble(paymentList.get(j).code))));
                                } catch (NumberFormatException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                    }
                }
            }

            // Builds one formatted amount per currency, separated by spaces. For example, totals
            // of 100 in one currency and 50 in another give two amounts joined by a space.
            // AppUtils.getCurrencyParts supplies the symbol from index 0.
            for (int aa = 0; aa < currencyList.size(); aa++) {
                String[] currencyInfo = AppUtils.getCurrencyParts(currencyList.get(aa));

                if (paidAmountList.size() > aa) {
                    String amount = AppUtils.formatCurrency(String.valueOf(paidAmountList.get(aa)), "", false, false, currencyInfo[0], true, "",currencySymbol,currencyCode,locale);
                    amountText.append(amount + " ");
                }
            }

            // A customer with no counted records still shows a zero amount. Its symbol is taken
            // from cust.imageUrl passed through getCurrencyParts.
            if (amountText.length() == 0) {
                String[] currencyInfo = AppUtils.getCurrencyParts(cust.imageUrl);
                String amount = AppUtils.formatCurrency(String.valueOf(0), "", false, false, currencyInfo[0], true, "",currencySymbol,currencyCode,locale);
                amountText.append(amount.trim());
            }

            viewHolder.tvPrice.setText(amountText.toString().trim());

            // A blank or null street puts the name on the header and hides the second line.
            // Otherwise the street becomes the header and the name shows below it, unless both
            // name parts are blank.
            if (cust.street == null || cust.street.trim().equals("")) {
                viewHolder.tvNameHeader.setText(cust.firstName.trim() +" "+ cust.company.trim());
                viewHolder.tvCustomerName.setVisibility(View.GONE);
            } else {
                viewHolder.tvNameHeader.setText(cust.street.trim());
                if (cust.firstName.trim().equalsIgnoreCase("") && cust.company.trim().equalsIgnoreCase("")) {
                    viewHolder.tvCustomerName.setVisibility(View.GONE);
                } else {
                    viewHolder.tvCustomerName.setVisibility(View.VISIBLE);
                    viewHolder.tvCustomerName.setText(cust.firstName.trim() +" "+ cust.company.trim());
                }
            }

            // for selected item background
            if(cust.pk.equalsIgnoreCase(selectedId)){
                viewHolder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.selected_background));
            } else {
                viewHolder.itemView.setBackgroundColor(activity.getResources().getColor(R.color.white));
            }
            viewHolder.itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.onItemSelected(cust.pk, viewHolder.tvNameHeader.getText().toString(),cust.imageUrl,cust.taxProduct);
                }
            });
        }
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.customer_selection_pos_adapter, parent, false);
        return new CustomerViewHolder(view);
    }

    /**
     * Both lists get separate copies, so a later filter result replacing items leaves allItems
     * whole. Any active filter is dropped until it runs again.
     */
    public void updateCustomers(ArrayList<PeopleDetail> items) {
        allItems = new ArrayList<PeopleDetail>();
        this.items = new ArrayList<PeopleDetail>();
        this.items.addAll(items);
        allItems.addAll(items);
        notifyDataSetChanged();
    }



    public class CustomerViewHolder extends RecyclerView.ViewHolder {
        public TextView tvNameHeader;
        public TextView tvCustomerName;
        public TextView tvPrice;

        public CustomerViewHolder(View v) {
            super(v);
            tvNameHeader = v.findViewById(R.id.tvCustomerNameHeader);
            tvCustomerName = v.findViewById(R.id.tvCustomerName);
            tvPrice = v.findViewById(R.id.tvPrice);
        }
    }
}
