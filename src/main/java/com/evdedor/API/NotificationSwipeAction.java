/*
 * Turns an offer notification's dismissal broadcast into an offer event: the offerName extra
 * becomes offer_name, and type is "1". Nothing is sent when the name is missing or empty or when
 * there is no network, and the reply is ignored.
 */
package com.evdedor.API;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;

import app.detail.AppUtils;

/** Receives the swipe-away of an offer notification and reports it as offer event type "1". */
public class NotificationSwipeAction extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        String offerName = intent.getStringExtra("offerName");
        if (offerName == null || offerName.isEmpty() || !AppUtils.isNetworkAvailable(context)) return;
        HashMap<String, String> params = new HashMap<>();
        params.put("offer_name", offerName);
        params.put("type", "1");
        new ApiRequest(context.getApplicationContext(), params, new ApiRequest.Callback() { });
    }
}
