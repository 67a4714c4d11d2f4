package app.productlist;

import android.content.Context;

/** Has the backend look up this account's purchases again (a restore without a receipt), then calls back. */
public class ProductSyncLoader {

    public interface ProductCallback {
        void onResult();
    }

    public ProductSyncLoader(Context context, boolean showDialog, ProductCallback callback) {
        new PurchaseRestoreFlow(context, "", "", "", "1", showDialog, (status, message, userIds) -> callback.onResult());
    }
}
