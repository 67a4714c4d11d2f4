/*
 * Saves the given token under AppConstants.PREF_TOKEN_KEY in MI_Pref, then posts it to the dismiss
 * endpoint with the device id and platform "android", passing 1013 to ApiRequester. The listener
 * gets no data: the lambda ignores both the reply text and its code.
 */
package app.productlist;

import android.content.Context;

import java.util.HashMap;

import app.config.ApiRequester;
import app.detail.AppUtils;
import constants.AppConstants;

/** Registers this device's push token with the account on the backend. */
public class DismissApi {
    public static final String DISMISS_URL = AppConstants.BASE_URL + "api/dismiss";

    public interface DismissListener {
        void onDismiss();
    }

    public DismissApi(Context context, String deviceToken, boolean showDialog, DismissListener listener) {
        // This is written with apply() before the request is built, so the stored token stays even
        // if the server call fails.
        context.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE).edit().putString(AppConstants.PREF_TOKEN_KEY, deviceToken).apply();
        HashMap<String, String> params = new HashMap<>();
        params.put("device_token", deviceToken);
        params.put("device_id", AppUtils.getDeviceId(context));
        params.put("platform", "android");
        new ApiRequester(context, params, 1013, DISMISS_URL, showDialog, "POST", (json, code) -> listener.onDismiss());
    }
}
