/*
 * Hosts an order list pane and, on tablets, an order detail pane. When the view is created it
 * reads "numOfOrders" and "category" from its arguments, sets the detail pane's visibility, and
 * places an OrderListFragment whose target is this fragment with request code 44. When that list
 * reports RESULT_OK with code 44, a fresh OrderDetailFragment replaces whatever sits in the detail
 * container.
 */
package app.orders;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evdedor.timetracker.R;

import app.detail.AppUtils;

import app.template.settings.ScannerFragment;

public class OrderContainerFragment extends ScannerFragment {

    public int numOfOrders = 0, category = 0;
    /**
     * Static, so one value is shared by every instance and outlives any single fragment.
     */
    public static String currentOrderKey = "";
    private LinearLayout orderListLayout,orderDetailLayout;

    private View rootView = null;

    @Override
    public View onCreateView(LayoutInflater inflater,
                             final ViewGroup container, Bundle savedInstanceState) {

        rootView = inflater.inflate(R.layout.order_layout_fragment, container,
                false);
        setupViews();
        return rootView;
    }

    private void setupViews() {

        Bundle args = getArguments();
        if (args != null) {
            numOfOrders = args.getInt("numOfOrders");
            category = args.getInt("category");
        }

        orderListLayout = rootView.findViewById(R.id.orderListLayout);
        orderDetailLayout = rootView.findViewById(R.id.orderDetailLayout);

        // The detail pane shows only on tablets with at least one order and category 1. For
        // example, 3 orders in category 1 show it, while 3 orders in category 2, or 0 orders, hide
        // it.
        if(AppUtils.isTablet(requireActivity())) {
            if ((numOfOrders > 0) && category == 1) {
                orderDetailLayout.setVisibility(View.VISIBLE);
            } else {
                orderDetailLayout.setVisibility(View.GONE);
            }
        } else {
            orderDetailLayout.setVisibility(View.GONE);
        }

        showOrderListFragment();
    }

    private void showOrderListFragment() {
        // Uses the activity's fragment manager, so the child fragments live at activity level
        // while their container ids come from this fragment's layout. commitAllowingStateLoss lets
        // the commit proceed after state is saved, at the risk of the change being lost on
        // restore.
        FragmentTransaction fragmentTransactionHelper = requireActivity().getSupportFragmentManager().beginTransaction();
        Fragment orderListFragment = new OrderListFragment();
        orderListFragment.setTargetFragment(this,44);
        fragmentTransactionHelper.replace(R.id.orderListContainer, orderListFragment);
        fragmentTransactionHelper.commitAllowingStateLoss();
    }

    private void showOrderDetailFragment() {
        FragmentTransaction fragmentTransactionHelper = requireActivity().getSupportFragmentManager().beginTransaction();
        Fragment orderDetailFragment = new OrderDetailFragment();
        fragmentTransactionHelper.replace(R.id.orderDetailContainer, orderDetailFragment);
        fragmentTransactionHelper.commitAllowingStateLoss();
    }

    @Override
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The detail fragment is placed whether or not the detail pane was made visible during
        // setup.
        if (resultCode == Activity.RESULT_OK && requestCode == 44) {
            showOrderDetailFragment();
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

}
