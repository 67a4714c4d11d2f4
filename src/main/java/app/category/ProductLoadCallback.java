/*
 * The last step of the online language-change chain. When the product reload started by
 * SyncResultCallback completes, it refreshes the settings fragment's UI, reaching that fragment
 * through the stored callback and listener references.
 */
package app.category;

import com.evdedor.Models.ProductListModel;

import app.productlist.ProductListLoader;

import java.util.ArrayList;

class ProductLoadCallback implements ProductListLoader.ProductListCallback {
    final SyncResultCallback syncResultCallback;

    ProductLoadCallback(SyncResultCallback syncResultCallback) {
        this.syncResultCallback = syncResultCallback;
    }

    @Override
    public void onProductListLoaded(ArrayList<ArrayList<ProductListModel>> arrArray) {
        syncResultCallback.languageSelectListener.languageChangeListener.settingsFragment.refreshUi();
        if (syncResultCallback.languageSelectListener.languageChangeListener.settingsFragment.activity != null) {
            syncResultCallback.languageSelectListener.languageChangeListener.settingsFragment.isAdded();
        }
    }
}
