/*
 * Posts an empty parameter map to the storage check endpoint, passing 1016 to ApiRequester. A 200
 * reply with a data object reports data.has_data, which defaults to "0" when the key is missing.
 * Any other reply reports its numeric status as text.
 */
package app.productlist;

import android.content.Context;

import java.util.HashMap;

import org.json.JSONObject;

import app.config.ApiRequester;
import constants.AppConstants;

/** Asks the backend whether this account already holds synced data: status "1" yes, "0" no, else the reply's status. */
public class SyncCheckLoader {
    public static final String STORAGE_CHECK_URL = AppConstants.BASE_URL + "api/storage_check";

    public interface SyncCheckListener {
        void onSyncCheck(String status, String message);
    }

    public SyncCheckLoader(Context context, boolean showDialog, SyncCheckListener listener) {
        new ApiRequester(context, new HashMap<>(), 1016, STORAGE_CHECK_URL, showDialog, "POST", (json, code) -> {
            JSONObject reply = ApiCallbacks.reply(json), data = reply.optJSONObject("data");
            // Example: a 401 reply gives "401". A reply with no status field reads as 0 through
            // optInt, so it gives "0", the same as "no data".
            listener.onSyncCheck(reply.optInt("status") == 200 && data != null ? data.optString("has_data", "0") : String.valueOf(reply.optInt("status")), reply.optString("msg"));
        });
    }
}
