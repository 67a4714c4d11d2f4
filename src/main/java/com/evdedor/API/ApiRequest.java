/*
 * Adds the device id to the caller's parameter map, which changes that map in place. It then sends
 * the map by POST to the offer endpoint through ApiRequester with request code 1030, and the JSON
 * reply goes to the callback.
 */
package com.evdedor.API;

import android.content.Context;

import java.util.HashMap;

import app.config.ApiRequester;
import app.detail.AppUtils;
import constants.AppConstants;

/** Reports an offer event ({offer_name, type: 2 shown, 3 opened, 1 swiped away}) to the backend. */
public class ApiRequest {
    public static final String OFFER_URL = AppConstants.BASE_URL + "api/offer";

    public interface Callback {
        /**
         * The default does nothing, so callers that ignore the reply can pass an empty
         * implementation.
         */
        default void onResponse(String response) {
        }
    }

    public ApiRequest(Context context, HashMap<String, String> params, Callback callback) {
        params.put("device_id", AppUtils.getDeviceId(context));
        new ApiRequester(context, params, 1030, OFFER_URL, false, "POST", (json, code) -> callback.onResponse(json));
    }
}
