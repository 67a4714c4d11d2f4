package app.api;

import android.content.Context;

import org.json.JSONObject;

import app.config.ApiRequester;
import app.detail.AppUtils;
import app.productlist.ApiCallbacks;
import constants.AppConstants;

/** Asks the backend which storage the account syncs with and whether it already holds data. */
public class StorageCheckLoader {
    public static final String STORAGE_CHECK_URL = AppConstants.BASE_URL + "api/storage_check";

    public interface StorageCheckCallback {
        /** status: the reply's status; storageName: the storage the account uses ("" when unknown). */
        void onResult(String status, String storageName);
    }

    public StorageCheckLoader(Context context, boolean showDialog, StorageCheckCallback callback) {
        new ApiRequester(context, AppUtils.getSyncParams(), 1020, STORAGE_CHECK_URL, showDialog, "POST", (json, code) -> {
            JSONObject reply = ApiCallbacks.reply(json);
            JSONObject data = reply.optJSONObject("data");
            String type = data == null ? "" : data.optString("storage_type");
            if (data != null) context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE).edit()
                    .putString("storage_type", type).putBoolean("server_has_data", "1".equals(data.optString("has_data"))).apply();
            callback.onResult(String.valueOf(reply.optInt("status")), "1".equals(type) ? "Acme Sync" : type);
        });
    }
}
