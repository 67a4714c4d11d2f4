/*
 * Posts the given user_ids together with the signed-in user_id (default "0") to the purchase sync
 * endpoint, passing 1014 to ApiRequester.
 */
package app.productlist;

import android.content.Context;

import java.util.HashMap;

import app.config.ApiRequester;
import constants.AppConstants;

/** Asks the backend to move the store purchase held by the given accounts to the signed-in one. */
public class SyncPurchaseDialog {
    public static final String PURCHASE_SYNC_URL = AppConstants.BASE_URL + "api/purchase_sync";

    public interface UserSyncListener {
        void onTransferComplete();
    }

    public SyncPurchaseDialog(Context context, String userIDs, boolean showDialog, UserSyncListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("user_ids", userIDs);
        params.put("user_id", context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE).getString(AppConstants.userIdKey, "0"));
        new ApiRequester(context, params, 1014, PURCHASE_SYNC_URL, showDialog, "POST", (json, code) -> {
            // Unless the raw reply is exactly "error", PurchaseRestoreFlow.save stores
            // purchase_found and HasSubscription from the reply's status and data. The listener is
            // called in every case.
            if (!json.equals("error")) PurchaseRestoreFlow.save(context, ApiCallbacks.reply(json));
            listener.onTransferComplete();
        });
    }
}
