/*
 * Posts the saved company id, language and mail server, together with the device id, to
 * api/set_default through ApiRequester under request code 1010, and passes the raw reply string to
 * the callback. reply turns any reply string into a JSONObject, which CompanyListLoader and
 * CompanySetupDialog use to read the status.
 */
package app.productlist;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.HashMap;

import org.json.JSONObject;

import app.config.ApiRequester;
import app.detail.AppUtils;
import constants.AppConstants;

/** Tells the backend this device's defaults (selected company, language, mail server) and hands back its reply. */
public class ApiCallbacks {
    public static final String SET_DEFAULT_URL = AppConstants.BASE_URL + "api/set_default";

    public interface StringCallback {
        void onResponse(String response);
    }

    public ApiCallbacks(Context context, boolean showDialog, StringCallback callback) {
        SharedPreferences prefs = context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        HashMap<String, String> params = new HashMap<>();
        params.put("company_id", prefs.getString(AppConstants.companyIdKey, ""));
        params.put("language", prefs.getString("selected_language", "en"));
        params.put("email_server", prefs.getString("email_server", ""));
        params.put("device_id", AppUtils.getDeviceId(context));
        // Only the body is passed on; the request code given back is ignored.
        new ApiRequester(context, params, 1010, SET_DEFAULT_URL, showDialog, "POST", (json, code) -> callback.onResponse(json));
    }

    /** The reply as JSON; "error" or an unreadable body gives status 0. */
    public static JSONObject reply(String json) {
        try {
            return new JSONObject(json);
        } catch (Exception e) {
            // A body that is not JSON, e.g. "error", becomes {"status":0,"msg":"error"}, so
            // callers can always read status.
            JSONObject o = new JSONObject();
            try { o.put("status", 0).put("msg", json); } catch (Exception ignored) { }
            return o;
        }
    }
}
