/*
 * Lists discounts from UsedDiscountLoader in a RecyclerView, and a tap on one calls toggleDiscount
 * on the hosting DiscountTaxActivity. setupViews reads the comma-separated settings, fills the
 * discount list, then builds the adapter with it, so loading must come first.
 */
package app.orders;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.evdedor.timetracker.R;

import adapters.DiscountAdapter;
import app.checkout.DiscountTaxActivity;
import app.detail.AppUtils;
import app.detail.Discount;
import app.detail.UsedDiscountLoader;

import java.util.ArrayList;

public class DiscountSelectionFragment extends Fragment implements View.OnClickListener{

    View rootView = null;
    private RecyclerView recyclerView;
    private DiscountAdapter adapter;
    private ArrayList<Discount> discounts;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.discount_selection_fragment_layout,container,false);
        setupViews();
        return rootView;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // This fragment adds no items to the options menu.
        setHasOptionsMenu(false);
    }

    private void setupViews() {

        // The settings string needs at least three parts. Part 2 becomes settingThird, and the
        // adapter receives the values in first, second, third order.
        String[] parts = AppUtils.getSettings().split(",");
        String settingFirst = parts[0];
        String settingThird = parts[2];
        String settingSecond = parts[1];

        recyclerView = rootView.findViewById(R.id.discountRecyclerView);
        LinearLayout dialogMainLayout = rootView.findViewById(R.id.mainLayout);
        dialogMainLayout.setOnClickListener(this);

        loadDiscounts();

        // The host activity must be a DiscountTaxActivity, or the cast in the selection callback
        // throws.
        adapter = new DiscountAdapter(getActivity(), discounts, true,false,settingFirst,settingSecond,  settingThird, new DiscountAdapter.OnDiscountSelectedListener() {
            @Override
            public void onDiscountSelected(Discount discount) {
                ((DiscountTaxActivity) getActivity()).toggleDiscount(discount);
            }
        }, null);

        recyclerView.setLayoutManager(new LinearLayoutManager(getActivity()));
        recyclerView.setAdapter(adapter);
    }

    private void loadDiscounts() {
        UsedDiscountLoader loader = new UsedDiscountLoader();
        // An empty string is passed as the loader's second argument, and the result replaces the
        // field on each call.
        discounts = loader.loadPeople(getActivity(), "");
    }

    @Override
    public void onClick(View view) {

    }


}
