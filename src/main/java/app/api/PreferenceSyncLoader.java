/*
 * Posts the sync parameters to the status endpoint at construction. A 200 reply whose data has
 * user_id stores the user id and e-mail and passes data to CompanyListLoader.applyAccess.
 */
package app.api;

import android.content.Context;

import org.json.JSONObject;

import api.ApiUrls;
import app.config.ApiRequester;
import app.detail.AppUtils;
import app.productlist.ApiCallbacks;
import app.productlist.CompanyListLoader;

/** Refreshes the signed-in account's details (id, e-mail, plan and rights the server sends) from the backend. */
public class PreferenceSyncLoader {

    public interface PreferenceSyncCallback {
        void onResult();
    }

    public PreferenceSyncLoader(Context context, boolean showDialog, PreferenceSyncCallback callback) {
        new ApiRequester(context, AppUtils.getSyncParams(), 1022, ApiUrls.STATUS_URL, showDialog, "POST", (json, code) -> {
            JSONObject reply = ApiCallbacks.reply(json);
            JSONObject data = reply.optJSONObject("data");
            if (reply.optInt("status") == 200 && data != null && data.has("user_id")) {
                context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE).edit()
                        .putString("current_user_id", data.optString("user_id")).putString("current_user_email", data.optString("email")).apply();
                CompanyListLoader.applyAccess(data);
            }
            // Runs after every reply, including failures and replies without data, so the callback
            // alone does not tell whether anything was saved.
            callback.onResult();
        });
    }
}
