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

/** Started by an email_verify push: reads the account's addresses from the backend and stores whether the login e-mail is verified. */
public class GetUserDetailsService extends Service {

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        SharedPreferences prefs = getSharedPreferences("MI_Pref", MODE_PRIVATE);
        new ApiRequester(this, new HashMap<>(), 1031, AppConstants.userEmailUrl, false, "POST", (json, code) -> {
            JSONArray list = ApiCallbacks.reply(json).optJSONArray("data");
            for (int i = 0; list != null && i < list.length(); i++) {
                JSONObject o = list.optJSONObject(i);
                if (o != null && o.optString("email").equalsIgnoreCase(prefs.getString("current_user_email", "")))
                    prefs.edit().putBoolean("email_verified", o.optInt("is_verified") == 1).apply();
            }
            sendBroadcast(new Intent("REFRESH_DATA").setPackage(getPackageName()).putExtra("ISUPDATE", true));
            stopSelf(startId);
        });
        return START_NOT_STICKY;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
