/*
 * Runs when the purchase restore started by a language change reports back. Whatever the
 * resultCode or messages, it starts a ProductListLoader whose ProductLoadCallback then refreshes
 * the settings UI.
 */
package app.category;

import app.productlist.ProductListLoader;
import app.productlist.PurchaseRestoreFlow;

class SyncResultCallback implements PurchaseRestoreFlow.RestoreListener {
    final LanguageSelectListener languageSelectListener;

    SyncResultCallback(LanguageSelectListener languageSelectListener) {
        this.languageSelectListener = languageSelectListener;
    }

    @Override
    public void onRestored(int resultCode, String message, String messageDecs) {
        new ProductListLoader(languageSelectListener.languageChangeListener.settingsFragment.activity, true, new ProductLoadCallback(SyncResultCallback.this));
    }
}
