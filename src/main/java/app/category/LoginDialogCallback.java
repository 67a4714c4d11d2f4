/*
 * After a product list load, refreshes the settings screen and then shows the login dialog as a
 * DialogFragment, unless one tagged "LoginDialog" is already added.
 */
package app.category;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.evdedor.Models.ProductListModel;

import app.productlist.ProductListLoader;

import java.util.ArrayList;
import java.util.Objects;

import app.login.LoginDialogFragment;

class LoginDialogCallback implements ProductListLoader.ProductListCallback {
    final SettingsFragment settingsFragment;

    LoginDialogCallback(SettingsFragment settingsFragment) {
        this.settingsFragment = settingsFragment;
    }

    @Override
    public void onProductListLoaded(ArrayList<ArrayList<ProductListModel>> arrArray) {
        settingsFragment.refreshUi();
        // The method returns early only when the tagged fragment exists and is still added. If a
        // fragment is found but not added, a new one is added under the same tag.
        if (settingsFragment.fragmentManager.findFragmentByTag("LoginDialog") != null) {
            Fragment fragment = settingsFragment.fragmentManager.findFragmentByTag("LoginDialog");
            Objects.requireNonNull(fragment);
            if (fragment.isAdded()) {
                return;
            }
        }

        settingsFragment.loginFragment = new LoginDialogFragment();
        // Request code 223 lets the settings fragment tell the login dialog's results apart from
        // those of its other targets.
        settingsFragment.loginFragment.setTargetFragment(settingsFragment, 223);
        FragmentTransaction fragmentTransaction = settingsFragment.fragmentManager.beginTransaction();
        Bundle bundle = new Bundle();
        bundle.putBoolean("isComingFromPurchase", false);
        bundle.putBoolean("resetPassword", false);
        settingsFragment.loginFragment.setArguments(bundle);
        // Adding without a container id shows the fragment as a dialog. Both flags are false, so
        // it opens as a plain login rather than from a purchase or a password reset.
        fragmentTransaction.add(settingsFragment.loginFragment, "LoginDialog");
        fragmentTransaction.commit();
    }
}
