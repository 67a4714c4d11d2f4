/*
 * The two requests are chained: the payment setup is requested only inside the address reply's
 * callback. The broadcast and stopSelf run only after that second reply.
 */
package com.evdedor.Service;

import android.app.Service;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.IBinder;

import org.json.JSONArray;
import org.json.JSONObject;

import java.util.HashMap;

import app.config.ApiRequester;
import app.productlist.ApiCallbacks;
import constants.AppConstants;

/**
 * Started by an email_verify or a payment_gateway_update push: reads the account's addresses from the backend and stores
 * whether the login e-mail is verified, then re-reads payment_setup's online_payment_details and stores each method's keys
 * as the login does ("<company>_<type>" and "<company>_<type>_secret").
 */
public class GetUserDetailsService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = getSharedPreferences("MI_Pref", MODE_PRIVATE);
        // Request 1031 to the e-mail address endpoint, with no parameters.
        new ApiRequester(this, new HashMap<>(), 1031, AppConstants.userEmailUrl, false, "POST", (json, code) -> {
            JSONArray list = ApiCallbacks.reply(json).optJSONArray("data");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject o = list.optJSONObject(i);
                // Case-insensitive match with the stored login e-mail; if several entries match,
                // the last one decides.
                if (o != null && o.optString("email").equalsIgnoreCase(prefs.getString("current_user_email", "")))
                    prefs.edit().putBoolean("email_verified", o.optInt("is_verified") == 1).apply();
            }
            new ApiRequester(this, new HashMap<>(), 1005, AppConstants.P, false, "POST", (details, code2) -> {
                JSONObject data = ApiCallbacks.reply(details).optJSONObject("data");
                JSONObject user = data == null ? null : data.optJSONObject("user_detail");
                // A missing data, user_detail or array leaves the stored keys untouched.
                JSONArray methods = user == null ? null : user.optJSONArray("online_payment_details");
                for (int i = 0; methods != null && i < methods.length(); i++) {
                    JSONObject m = methods.optJSONObject(i);
                    // optString gives "" for absent fields, so a method without merchant_id stores
                    // an empty string.
                    if (m != null) prefs.edit().putString(m.optString("company_id") + "_" + m.optString("type"), m.optString("merchant_id"))
                            .putString(m.optString("company_id") + "_" + m.optString("type") + "_secret", m.optString("client_secret")).apply();
                }
                // Limited to this app's package.
                sendBroadcast(new Intent("REFRESH_DATA").setPackage(getPackageName()).putExtra("ISUPDATE", true));
                // stopSelf(startId) stops only if no newer start has arrived since.
                stopSelf(startId);
            });
        });
        // Not restarted if the process is killed.
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
