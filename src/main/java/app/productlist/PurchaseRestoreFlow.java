package app.productlist;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

import app.config.ApiRequester;
import constants.AppConstants;

/**
 * Sends a store receipt (or, with an empty one, just the account) to the backend, which decides
 * whether a purchase exists; its answer alone sets purchase_found and HasSubscription.
 */
public class PurchaseRestoreFlow {
    public static final String RESTORE_URL = AppConstants.BASE_URL + "api/restore_purchase";

    public interface RestoreListener {
        void onRestored(int status, String message, String userIds);
    }

    public PurchaseRestoreFlow(Context context, String receipt, String productId, String orderId, String isRestore, boolean showDialog, RestoreListener listener) {
        HashMap<String, String> params = new HashMap<>();
        params.put("receipt", receipt == null ? "" : receipt);
        params.put("product_id", productId == null ? "" : productId);
        params.put("order_id", orderId == null ? "" : orderId);
        params.put("is_restore", isRestore);
        params.put("user_id", context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE).getString(AppConstants.userIdKey, "0"));
        params.put("package_name", context.getPackageName());
        new ApiRequester(context, params, 1015, RESTORE_URL, showDialog, "POST", (json, code) -> {
            JSONObject reply = ApiCallbacks.reply(json);
            if (!json.equals("error")) save(context, reply);
            JSONObject data = reply.optJSONObject("data");
            listener.onRestored(reply.optInt("status"), reply.optString("msg"), data == null ? "" : data.optString("user_ids"));
        });
    }

    /** Keeps the server's verdict on the purchase, and the plan and rights its reply carries. */
    static void save(Context context, JSONObject reply) {
        JSONObject data = reply.optJSONObject("data");
        boolean found = reply.optInt("status") == 200;
        context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE).edit().putBoolean("purchase_found", found)
                .putString("HasSubscription", data == null ? (found ? "1" : "0") : data.optString("has_subscription", found ? "1" : "0")).apply();
        if (data != null) CompanyListLoader.applyAccess(data);
    }
}
