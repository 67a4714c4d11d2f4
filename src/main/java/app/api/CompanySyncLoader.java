/*
 * Posts the sync parameters to the sync-status endpoint once, at construction, and reports the
 * reply's status and msg to the callback.
 */
package app.api;

import android.content.Context;

import org.json.JSONObject;

import app.config.ApiConstants;
import app.config.ApiRequester;
import app.detail.AppUtils;
import app.productlist.ApiCallbacks;

/** Asks the backend whether it holds synced company data for the account (200 yes, 202 none). */
public class CompanySyncLoader {

    public interface CompanySyncCallback {
        void onResult(String status, String message);
    }

    public CompanySyncLoader(Context context, boolean showDialog, CompanySyncCallback callback) {
        new ApiRequester(context, AppUtils.getSyncParams(), 1021, ApiConstants.SYNC_STATUS_URL, showDialog, "POST", (json, code) -> {
            JSONObject reply = ApiCallbacks.reply(json);
            int status = reply.optInt("status");
            // Only 200 and 202 write server_has_data (true only for 200); other statuses leave the
            // stored flag as it was but still reach the callback.
            if (status == 200 || status == 202)
                context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE).edit().putBoolean("server_has_data", status == 200).apply();
            callback.onResult(String.valueOf(status), reply.optString("msg"));
        });
    }
}
