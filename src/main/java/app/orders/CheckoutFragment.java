/*
 * Builds the checkout screen from a product list fragment and, on tablets only, a cart fragment
 * beside it, each swapped into its container through the activity's fragment manager. The two
 * fragment instances are kept in fields so that a "PERMISSION_BROADCAST" intent, which is listened
 * for only between onResume and onPause, can ask both to refresh what they show. On phones the
 * fragment adds an options menu in which every listed item is hidden. When the screen is
 * destroyed, the static listeners on PosFragment are cleared.
 */
package app.orders;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;

import app.detail.AppUtils;

import app.template.settings.ScannerFragment;

import com.evdedor.timetracker.R;

public class CheckoutFragment extends ScannerFragment {

    private LinearLayout listContainer,cartContainer;
    private View rootView = null;
    public static String statusText="";
    /**
     * These hold the instances from the last loadFragment call and stay null until then; on phones
     * cartFragment is never set, so the receiver skips it.
     */
    PosFragment listFragment;
    CartFragment cartFragment;
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.checkout_layout_fragment, container, false);
        initViews();
        return rootView;
    }

    private void initViews() {
        listContainer = rootView.findViewById(R.id.listContainerLayout);
        cartContainer = rootView.findViewById(R.id.cartContainerLayout);

        // The list is always loaded, and the cart only on tablets, where its container is also
        // made visible; on phones the cart container is hidden instead.
        loadFragment(true);
        if (AppUtils.isTablet(requireActivity())){
            cartContainer.setVisibility(View.VISIBLE);
            loadFragment(false);
        }
        else {
            cartContainer.setVisibility(View.GONE);
        }
    }

    private void loadFragment(boolean isListFragment) {
        FragmentManager fragmentManager = requireActivity().getSupportFragmentManager();
        FragmentTransaction transaction = fragmentManager.beginTransaction();
        if (isListFragment) {
            listFragment = new PosFragment();
            // replace removes any fragment already in that container before adding the new one, so
            // calling this again swaps fragments rather than stacking them.
            transaction.replace(R.id.listContainer, listFragment);

        } else {
            cartFragment = new CartFragment();
            transaction.replace(R.id.cartContainer, cartFragment);
        }
        // commit only schedules the transaction, so the new fragment is attached later and not by
        // the time this method returns.
        transaction.commit();
    }

    /**
     * Tells both child fragments to recompute their checkout and invoice visibility; each call is
     * guarded because either fragment may not exist yet.
     */
    BroadcastReceiver permissionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (cartFragment != null) {
                cartFragment.updateCheckoutVisibility();
            }
            if (listFragment != null) {
                listFragment.updateInvoiceVisibility();
            }
        }
    };

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The options menu is requested only on phones, so onCreateOptionsMenu never runs on
        // tablets.
        if(!AppUtils.isTablet(getActivity())) {
            setHasOptionsMenu(true);
        }
    }

    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        // This uses the activity's inflater rather than the one passed in, inflates the shared
        // menu, and hides seven of its items.
        MenuInflater inflaterNew = getActivity().getMenuInflater();
        inflaterNew.inflate(R.menu.import_export_menu, menu);
        menu.findItem(R.id.actionExport).setVisible(false);
        menu.findItem(R.id.actionPreview).setVisible(false);
        menu.findItem(R.id.actionImport).setVisible(false);
        menu.findItem(R.id.actionCheckAll).setVisible(false);
        menu.findItem(R.id.action_search).setVisible(false);
        menu.findItem(R.id.actionBarcode).setVisible(false);
        menu.findItem(R.id.actionSplit).setVisible(false);
        super.onCreateOptionsMenu(menu, inflater);
    }


    @Override
    public void onDestroy() {
        // These are static fields on PosFragment, so clearing them here stops them from keeping
        // references from this screen after it is gone.
        PosFragment.productsListener = null;
        PosFragment.cartListener = null;
        super.onDestroy();
    }

    @Override
    public void onResume() {
        super.onResume();
        IntentFilter filter = new IntentFilter("PERMISSION_BROADCAST");
        // From API 33 the receiver is registered as not exported, so only broadcasts from inside
        // the app reach it; older versions use plain registration.
        if (Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.TIRAMISU) {
            requireActivity().registerReceiver(permissionReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            requireActivity().registerReceiver(permissionReceiver, filter);
        }
    }

    @Override
    public void onPause() {
        super.onPause(); // Unregister the receiver
        // This pairs with the registration in onResume; unregistering a receiver that is not
        // registered throws IllegalArgumentException, so the two calls must stay balanced.
        requireActivity().unregisterReceiver(permissionReceiver);
    }
}
