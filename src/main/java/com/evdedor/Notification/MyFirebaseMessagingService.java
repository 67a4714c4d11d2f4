/*
 * Receives Firebase Cloud Messaging token refreshes and data pushes, records payments, starts
 * syncs and posts notifications from them. onMessageReceived loads the shared preferences, unwraps
 * the data map and hands it to handlePushData. handlePushData dispatches on the first matching
 * key: ActionType, upload (when sync is on), payment_gateway_update, or invoice_details (when sync
 * is off). For invoice payments it inserts rows, then calls updateInvoiceToDB2, which recomputes
 * the invoice balance via getPaymentTotal and loadInvoiceToPayIds. The helpers share the
 * preferences, decimalFormat and list fields, so preferences must be set before any of them run.
 */
package com.evdedor.Notification;

import android.app.ActivityManager;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;

import androidx.core.app.NotificationCompat;
import androidx.localbroadcastmanager.content.LocalBroadcastManager;

import com.google.firebase.messaging.FirebaseMessagingService;
import com.google.firebase.messaging.RemoteMessage;
import com.evdedor.API.ApiRequest;
import com.evdedor.API.NotificationSwipeAction;
import com.evdedor.Activity.TabletActivity;
import com.evdedor.Home.SummaryList;
import com.evdedor.MainActivity;
import com.evdedor.Service.GetUserDetailsService;
import com.evdedor.Settings.PlanSubscriptionActivity;
import com.evdedor.db.model.TableInvoiceInfo;
import com.evdedor.db.model.additional.PaymentInfoInvoiceCredintNote;
import com.evdedor.timetracker.R;

import app.productlist.CompanyListLoader;
import app.productlist.DismissApi;
import app.productlist.PurchaseRestoreFlow;

import app.detail.AppUtils;
import app.detail.PaymentDetails;
import app.detail.InvoiceDetailStore;
import app.detail.ItemDetails;
import app.detail.PaymentDetailLoader;

import constants.AppConstants;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import database.DatabaseHelper;
import database.ActivityConstants;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class MyFirebaseMessagingService extends FirebaseMessagingService {

    private final String logTag = MyFirebaseMessagingService.class.getSimpleName();
    /**
     * Assigned on every onMessageReceived. initDecimalFormat, postNotification and
     * showActionNotification read it, so they depend on that assignment having happened first.
     */
    SharedPreferences preferences;
    Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Null until initDecimalFormat runs. That method is called inside updateInvoiceToDB2 before
     * any format call.
     */
    DecimalFormat decimalFormat=null;
    InvoiceDetailStore invoiceService;
    /**
     * Overwritten by each updateInvoiceToDB2 call, so it only holds the last invoice loaded there.
     */
    ArrayList<PaymentDetails> invoiceList;
    /**
     * Rebuilt from scratch by loadInvoiceToPayIds and then read by getPaymentTotal in the same
     * call.
     */
    ArrayList<String> invoiceToPayIds;

    /**
     * Maps the DECIMAL_BTN preference (default "2") to a pattern with that many fraction digits.
     * For example, "3" gives "#0.000", which formats 12.5 as "12.500". Any value other than "0" to
     * "4" leaves the previous format, or null on first use.
     */
    private void initDecimalFormat() {
        String decimalvalue = preferences.getString("DECIMAL_BTN", "2");
        switch (decimalvalue) {
            case "0":
                decimalFormat = new DecimalFormat("#0");
                break;
            case "1":
                decimalFormat = new DecimalFormat("#0.0");
                break;
            case "2":
                decimalFormat = new DecimalFormat("#0.00");
                break;
            case "3":
                decimalFormat = new DecimalFormat("#0.000");
                break;
            case "4":
                decimalFormat = new DecimalFormat("#0.0000");
                break;
        }
    }


    /**
     * Refreshed tokens are kept globally, passed to DismissApi and announced with a local
     * "registrationComplete" broadcast carrying the token.
     */
    @Override
    public void onNewToken(final String s) {
        Log.d("TEST", "Refreshed token received");

        // Notify that registration has completed.
        Intent registrationComplete = new Intent("registrationComplete");
        registrationComplete.putExtra("token", s);

        AppConstants.fcmToken = s;
        // The listener is empty, so the outcome of this call is not acted on here.
        new DismissApi(getApplicationContext(), s, false, new DismissApi.DismissListener() {
            @Override
            public void onDismiss() {

            }
        });
        LocalBroadcastManager.getInstance(this).sendBroadcast(registrationComplete);
    }

    @Override
    public void onMessageReceived(RemoteMessage remoteMessage) {

        Log.e(logTag, "From: " + remoteMessage.getFrom());

        // Loaded before parsing because handlePushData and the notification helpers all read these
        // preferences.
        preferences = getApplicationContext().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);

        // A message with an empty data map, such as a notification-only push, does nothing here.
        if (remoteMessage.getData().size() > 0) {
            Log.e(logTag, "Data Payload: " + remoteMessage.getData().toString());

            try {
                JSONObject json = new JSONObject(remoteMessage.getData());
                // Some senders put the real object as a JSON string under "data". For example,
                // {"data":"{\"upload\":\"yes\"}"} is reparsed into {"upload":"yes"}. A top-level
                // "payload" key takes precedence and is unwrapped later.
                if (!json.has("payload") && json.has("data")) {
                    json = new JSONObject((String) json.get("data"));
                }
                handlePushData(json);
            } catch (Exception e) {
                handlePushData(new JSONObject(remoteMessage.getData()));
                Log.e(logTag, "Exception: " + e.getMessage());
            }
        }
    }

    private void handlePushData(JSONObject json) {

        Log.e(logTag, "push json: " + json.toString());

        try {

            String title = json.has("title") ? json.getString("title") : "";
            String message = json.has("message") ? json.getString("message") : "";
            // Title and message always come from the outer object. The dispatch keys come from the
            // parsed "payload" string when present, otherwise from the outer object itself.
            JSONObject pushData = json.has("payload") ? new JSONObject(json.getString("payload")) : json;
            // Pushes are silent by default: isSilent is "0" only when is_silent is present and
            // equals "0". A missing key or any other value gives "1".
            String isSilent = pushData.has("is_silent") && pushData.getString("is_silent").equalsIgnoreCase("0") ? "0" : "1";
            String offerName = pushData.has("offer_name") && !pushData.getString("offer_name").equalsIgnoreCase("") ? pushData.getString("offer_name") : "";

            String pushtype = "";

            // pn_type is saved through AppUtils and kept in pushtype for the payment_received
            // checks at the end of this method.
            if (pushData.has("pn_type") && !pushData.getString("pn_type").equalsIgnoreCase("")) {
                AppUtils.savePushType(getApplicationContext(), pushData.getString("pn_type"));
                pushtype = pushData.getString("pn_type");
            }

            // Every ActionType path returns early. The background notification and the
            // PAYMENT_COMPLETED broadcast at the end are therefore never reached for these pushes.
            if (pushData.has("ActionType") && !pushData.getString("ActionType").equalsIgnoreCase("")) {
                if (pushData.getString("ActionType").equalsIgnoreCase("update_subscription")) {

                    // The purchase restore starts only after the company list has loaded. The
                    // UPDATE_PURCHASE broadcast waits for the restore callback, so listeners see
                    // data that is already refreshed.
                    new CompanyListLoader(getApplicationContext(), false, new CompanyListLoader.SyncDownloadListener() {
                        @Override
                        public void onSyncComplete(int uploadObj_, String downloadObj_) {
                            AppUtils.setSyncState(getApplicationContext(), 0);
                            new PurchaseRestoreFlow(getApplicationContext(), "", "", "", "true", false, new PurchaseRestoreFlow.RestoreListener() {
                                @Override
                                public void onRestored(int status, String s, String purchaseValue) {
                                    Intent intent = new Intent("UPDATE_PURCHASE");
                                    sendBroadcast(intent);
                                }
                            });
                        }
                    });

                    return;
                } else if (pushData.getString("ActionType").equalsIgnoreCase("email_verify")) {
                    // Failures to start GetUserDetailsService are swallowed, and the push is then
                    // finished.
                    try {
                        Intent userDetailsIntent = new Intent(getApplicationContext(), GetUserDetailsService.class);
                        getApplicationContext().startService(userDetailsIntent);
                    } catch (Exception e) {

                    }
                    return;
                }

                // Any other ActionType, including OpenURL, OpenScreen and ShowMessage, only posts
                // a notification, and only for non-silent pushes.
                if (isSilent.equalsIgnoreCase("0")) {
                    showActionNotification(pushData, title, message, offerName);
                }
                return;

            } else if (pushData.has("upload") && preferences.getBoolean("sync_status", false)) {

                if (pushData.getString("upload").equals("yes")) {

                    AppConstants.downloadPage = "0";
                    try {
                        new CompanyListLoader(getApplicationContext(), false, new CompanyListLoader.SyncDownloadListener() {
                            @Override
                            public void onSyncComplete(int uploadobj_, String downloadobj_) {
                                // The global flag is set before performSync starts, so a second
                                // push arriving while it is still true skips starting another
                                // download.
                                if (!AppConstants.isDownloadRunning) {
                                    AppConstants.isDownloadRunning = true;
                                    AppUtils.setSyncState(getApplicationContext(), 0);
                                    AppUtils.performSync(getApplicationContext(), "DOWNLOAD", 101);
                                }
                            }
                        });
                    } catch (Exception e) {

                    }

                } else if (pushData.getString("upload").equals("no")) {

                    try {
                        // "no" asks for a DELETE sync with the same code 101; any other "upload"
                        // value does nothing.
                        AppUtils.performSync(getApplicationContext(), "DELETE", 101);
                    } catch (Exception e) {

                    }
                }

            } else if (pushData.has("payment_gateway_update")) {

                if (pushData.getString("payment_gateway_update").equalsIgnoreCase("yes")) {
                    try {
                        Intent userDetailsIntent = new Intent(getApplicationContext(), GetUserDetailsService.class);
                        getApplicationContext().startService(userDetailsIntent);
                    } catch (Exception e) {

                    }
                }
            } else if (pushData.has("invoice_details")) {
                // Payments from the push are recorded locally only when sync is off, and only for
                // pushes whose is_callback is exactly "no".
                if (!preferences.getBoolean("sync_status", false)) {
                    if (pushData.has("is_callback") && pushData.getString("is_callback").equalsIgnoreCase("no")) {
                        DatabaseHelper dbh = new DatabaseHelper(getApplicationContext());
                        dbh.openDatabase();
                        try {
                        // This is epoch milliseconds, which the GMT zone does not change. It
                        // serves both as the stored payment date and as its string form.
                        long paymentDate = java.util.Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
                        String companyid = dbh.getCompanyId();
                        String transactionid = pushData.getString("transaction_id");
                        String paymentType = AppUtils.getPaymentTypeName(pushData.getString("payment_type"));
                        // The count is read once before the loop. If any payment already carries
                        // this transaction id, as with a redelivered push, none of the invoices
                        // are recorded again. Otherwise every invoice in the array gets a payment
                        // under the same transaction id.
                        int status = dbh.getTransactionCount(transactionid);

                        JSONArray invoicearray = pushData.getJSONArray("invoice_details");
                        for (int i = 0; i < invoicearray.length(); i++) {
                            JSONObject invoicobject = invoicearray.getJSONObject(i);

                            double amount = invoicobject.getDouble("amount");
                            String invoiceno = invoicobject.getString("uniqueinvoiceid");

                            if (status == 0) {

                                String paymentid;
                                String expenseid = dbh.getInvoicePk(invoiceno);
                                TableInvoiceInfo info = dbh.getInvoiceInfo(expenseid);
                                String paidExpenseamt = null;
                                if (info != null) {
                                    paidExpenseamt = "" + info.getAmmountPaid();
                                }

                                // The first loaded detail supplies the values passed to
                                // insertPayment and insertActivity. An empty result throws; the
                                // finally block still closes the database, and the outer catch
                                // ends the push.
                                ArrayList<PaymentDetails> invoiceList = new InvoiceDetailStore().loadInvoiceDetails(getApplicationContext(), invoiceno, "ONE", "", "no", "", "", 1);

                                // Each payment gets a fresh "PAY-" id from a random UUID.
                                paymentid = "PAY-" + UUID.randomUUID().toString();
                                dbh.insertPayment(paymentid, 1, 1, String.valueOf(paymentDate), amount, "", paymentType, "", preferences.getString("current_user_id", "0"), 0, paymentDate, false, companyid, invoiceno, invoiceList.get(0).fax, 0L, 0L);
                                // Tagging the payment with the transaction id is what lets
                                // getTransactionCount detect a repeat of this push.
                                dbh.setPaymentTransactionId(paymentid, transactionid);

                                // Runs after insertPayment, so the recalculated total of recorded
                                // payments can include the new one. It opens its own
                                // DatabaseHelper while dbh is still open.
                                updateInvoiceToDB2(invoiceno, String.valueOf(amount));


                                // Logs an "add" activity in the payment module for the new
                                // payment, using its own "ACT-" UUID id.
                                String acid = "ACT-" + UUID.randomUUID().toString();
                                dbh.insertActivity(acid, preferences.getString(AppConstants.userIdKey, "1"), paymentid,
                                        ActivityConstants.Companion.getPaymentModule(),
                                        ActivityConstants.Companion.getAddAction(), companyid, invoiceList.get(0).fax,
                                        invoiceList.get(0).invoiceNumber, "", "",
                                        0, 0, java.util.Calendar.getInstance().getTimeInMillis(), 0, false, 0);

                            }

                        }

                        } finally {
                        // The database is closed and UPDATE_DATA is broadcast even if a payment
                        // step throws.
                        dbh.closeDatabase();

                        Intent intent = new Intent("UPDATE_DATA");
                        sendBroadcast(intent);
                        }
                    }
                }
            }

            // Non-silent pushes only raise a notification while the app is in the background.
            // payment_received opens the "payment" page and everything else opens "home".
            if (isSilent.equalsIgnoreCase("0")) {

                if (isAppInBackground()) {
                    if (pushtype.equalsIgnoreCase("payment_received")) {
                        showNavigationNotification(title, message, "payment", offerName);
                    } else
                        showNavigationNotification(title, message, "home", offerName);
                }
            }

            // PAYMENT_COMPLETED is broadcast for payment_received whether or not the push is
            // silent.
            if (pushtype.equalsIgnoreCase("payment_received")) {
                Intent intent = new Intent("PAYMENT_COMPLETED");
                sendBroadcast(intent);
            }

        } catch (Exception e) {
            e.printStackTrace();
        }


    }

    /**
     * Returns false only if some process at IMPORTANCE_FOREGROUND lists this app's package in its
     * pkgList. Otherwise it returns true.
     */
    private boolean isAppInBackground() {
        boolean isInBackground = true;
        ActivityManager am = (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> runningProcesses = am.getRunningAppProcesses();
        for (ActivityManager.RunningAppProcessInfo processInfo : runningProcesses) {
            if (processInfo.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                for (String activeProcess : processInfo.pkgList) {
                    if (activeProcess.equals(getPackageName())) {
                        isInBackground = false;
                    }
                }
            }
        }

        return isInBackground;
    }

    /**
     * Phones open MainActivity and tablets open TabletActivity, with the target page passed in the
     * "open" extra.
     */
    private void showNavigationNotification(String title, String message, String page,String offerName) {

        Intent notificationIntent;
        if (!AppUtils.isTablet(getApplicationContext()))
            notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        else
            notificationIntent = new Intent(getApplicationContext(), TabletActivity.class);

        notificationIntent.putExtra("open", page);
        notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        PendingIntent pendingIntent;

        // FLAG_IMMUTABLE exists from API 23 and is added there. With request code 0 and
        // FLAG_UPDATE_CURRENT, a newer notification's extras replace those of any earlier pending
        // intent for the same activity.
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // Empty title or message fall back to the app name. The tag is "4", so each such
        // notification replaces the previous one.
        postNotification("4", pendingIntent, title.equalsIgnoreCase("") ? getString(R.string.app_name) : title, message.equalsIgnoreCase("") ? getString(R.string.app_name) : message,offerName);
    }


    /**
     * The event is sent only when a network is available. The callback is empty, so the response
     * is ignored.
     */
    private void logOfferEvent(String type,String offerName) {
        if (AppUtils.isNetworkAvailable(getApplicationContext())) {
            HashMap<String, String> params = new HashMap<>();
            params.put("offer_name", offerName);
            params.put("type", type);
            new ApiRequest(getApplicationContext(), params, new ApiRequest.Callback() {
            });
        }
    }

    /**
     * offerProgressId becomes the builder's initial channel and the notify tag. On Android O and
     * later, the channel is then switched to the app-name channel, so there the id only acts as
     * the tag.
     */
    private void postNotification(String offerProgressId, PendingIntent pendingIntent, String title, String message,String offerName) {
        NotificationManager mNotificationManager = (NotificationManager) getSystemService(NOTIFICATION_SERVICE);
        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            String channelId = getString(R.string.app_name);
            String channelDescription = getString(R.string.app_name);
            String channelName = getString(R.string.app_name);
            // The channel id, name and description are all the app name string. Creating it again
            // on each post reuses the existing channel with that id.
            NotificationChannel mChannel = new NotificationChannel(channelId, channelName, NotificationManager.IMPORTANCE_HIGH);
            mChannel.setDescription(channelDescription);
            mChannel.enableLights(true);
            mChannel.setLightColor(Color.RED);
            mChannel.enableVibration(true);
            mChannel.setVibrationPattern(new long[]{100, 200, 300, 400, 500, 400, 300, 200, 400});
            mNotificationManager.createNotificationChannel(mChannel);

        }

        NotificationCompat.Builder mBuilder = new NotificationCompat.Builder(this, offerProgressId);


        // The delete intent fires when the user dismisses the notification, carrying offerName to
        // NotificationSwipeAction. Request code 0 means the latest offerName replaces earlier
        // ones.
        Intent receiverIntent = new Intent(getApplicationContext(), NotificationSwipeAction.class);
        receiverIntent.putExtra("offerName", offerName);
        PendingIntent receiverPendingIntent = null;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            receiverPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            receiverPendingIntent = PendingIntent.getBroadcast(getApplicationContext(), 0, receiverIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);

        }

        mBuilder.setAutoCancel(true)
                .setDefaults(NotificationCompat.DEFAULT_ALL)
                .setWhen(System.currentTimeMillis())
                .setSmallIcon(com.evdedor.timetracker.R.mipmap.ic_app_notification_icon)
                .setColor(Color.parseColor(preferences.getString("themeSelectedColor", "#007aff")))
                .setContentIntent(pendingIntent)
                .setDeleteIntent(receiverPendingIntent)
                .setContentTitle(title)
                .setContentText(message);

        if (android.os.Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            mBuilder.setChannelId(getString(R.string.app_name));
        }

        // The id is always 1, so a notification with the same tag replaces the earlier one. For
        // example, two ShowMessage pushes (tag "2") leave one notification, while an OpenURL one
        // (tag "0") stays alongside it.
        mNotificationManager.notify(offerProgressId, 1, mBuilder.build());
        // Every posted notification is reported with event type "2".
        logOfferEvent("2",offerName);
    }

    // Builds the notification for pushes carrying an ActionType (open a URL, a screen or show a message).
    private void showActionNotification(JSONObject pushData, String title, String message, String offerName) {
        getString(R.string.app_name);
        String actionContent = "Home";
        String actionType;
        String notificationMessage;
        // If ActionContent or ActionType is missing, the type becomes OpenScreen and the outer
        // message is used. actionContent keeps "Home" if ActionContent itself was absent.
        try {
            actionContent = pushData.getString("ActionContent");
            actionType = pushData.getString("ActionType");
            try {
                // The payload's own message is preferred. It falls back to the outer message only
                // when the key is absent.
                notificationMessage = pushData.getString("message");
            } catch (JSONException e) {
                e.printStackTrace();
                notificationMessage = message;
            }
        } catch (JSONException e) {
            e.printStackTrace();
            actionType = "OpenScreen";
            notificationMessage = message;
        }

        Intent notificationIntent;
        if (!AppUtils.isTablet(getApplicationContext()))
            notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        else
            notificationIntent = new Intent(getApplicationContext(), TabletActivity.class);

        String channelId;
        // OpenURL opens SummaryList with the URL from ActionContent, under tag "0".
        if (actionType.equalsIgnoreCase("OpenURL")) {
            notificationIntent = new Intent(getApplicationContext(), SummaryList.class);
            notificationIntent.putExtra("loadURL", actionContent);
            notificationIntent.putExtra("offerName", offerName);
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            channelId = "0";
        } else if (actionType.equalsIgnoreCase("OpenScreen")) {
            // Settings and Home open the phone or tablet main screen with the matching "open"
            // extra. Any other content keeps the default main intent without extras.
            if (actionContent.equalsIgnoreCase("Settings")) {
                if (!AppUtils.isTablet(getApplicationContext()))
                    notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                else
                    notificationIntent = new Intent(getApplicationContext(), TabletActivity.class);
                notificationIntent.putExtra("open", "setting");
                notificationIntent.putExtra("offerName", offerName);
            } else if (!actionContent.equalsIgnoreCase("MoonStore") && !actionContent.equalsIgnoreCase("Upgrade")) {
                if (actionContent.equalsIgnoreCase("Home")) {
                    if (!AppUtils.isTablet(getApplicationContext()))
                        notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
                    else
                        notificationIntent = new Intent(getApplicationContext(), TabletActivity.class);
                    notificationIntent.putExtra("open", "home");
                    notificationIntent.putExtra("offerName", offerName);
                }
            } else if (!preferences.getBoolean("purchase_found", false)
                    && preferences.getString("HasSubscription", "0").equalsIgnoreCase("0")) {
                notificationIntent = new Intent(getApplicationContext(), PlanSubscriptionActivity.class);
            } else {
                notificationIntent = new Intent(getApplicationContext(), PlanSubscriptionActivity.class);
            }
            notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            channelId = "1";
        } else if (actionType.equalsIgnoreCase("ShowMessage")) {
            // In the foreground, the intent carries only the "SHOW_ALERT" action and the message.
            // In the background, the main-screen intent gets "open"=broadcast so the message is
            // shown when it is opened.
            if (!isAppInBackground()) {
                notificationIntent = new Intent("SHOW_ALERT");
                notificationIntent.putExtra("message", actionContent);
                notificationIntent.putExtra("offerName", offerName);
            } else {
                notificationIntent.putExtra("message", actionContent);
                notificationIntent.putExtra("open", "broadcast");
                notificationIntent.putExtra("offerName", offerName);
                notificationIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            channelId = "2";
        } else {
            // Unknown action types open the default main intent under tag "0".
            channelId = "0";
        }

        PendingIntent pendingIntent;
        if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.M) {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT);
        } else {
            pendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        }
        // Unlike showNavigationNotification, an empty title is passed through unchanged.
        postNotification(channelId, pendingIntent, title, notificationMessage, offerName);
    }


    /**
     * Replaces invoiceToPayIds with the primary keys of every payment stored for the invoice. If
     * an exception occurs, the list keeps whatever was added before it.
     */
    public void loadInvoiceToPayIds(String invoiceid) {

        try {

            invoiceToPayIds = new ArrayList<>();
            DatabaseHelper dbh = new DatabaseHelper(getApplicationContext());
            dbh.openDatabase();
            List<PaymentInfoInvoiceCredintNote> payment_infoInvoice = dbh.getInvoicePayments(invoiceid);
            String id;
            if (!payment_infoInvoice.isEmpty()) {
                for (PaymentInfoInvoiceCredintNote payment_info : payment_infoInvoice) {
                    id = payment_info.getPk();
                    invoiceToPayIds.add(id);
                }
            }
            dbh.closeDatabase();
        } catch (Exception e) {
            Log.e("Newpayment", "->getInvoiceToPayID()" + e.toString());
        }
    }

    /**
     * Sums the numeric tag of the first credit-note item loaded for each payment id. For example,
     * tags "40" and "25.5" give 65.5. The argument is used as the invoice id for
     * loadInvoiceToPayIds. Any exception returns the sum so far.
     */
    public double getPaymentTotal(String compId) {
        double getPaymenttotal = 0;
        try {
            loadInvoiceToPayIds(compId);
            ArrayList<ItemDetails> payment_infoModelArray = new ArrayList<>();
            PaymentDetailLoader paymentService = new PaymentDetailLoader();
            for (int i = 0; i < invoiceToPayIds.size(); i++) {
                payment_infoModelArray = paymentService.getCreditNotes(getApplicationContext(), "ONE", invoiceToPayIds.get(i), "", "", "");
                getPaymenttotal = getPaymenttotal + Double.parseDouble(payment_infoModelArray.get(0).tag);
            }
        } catch (Exception e) {
            Log.e("Newpayment", "getpaymetTotal()->" + e.toString());
        }
        return getPaymenttotal;
    }

    /**
     * Loads the invoice and works out its total with round-off applied. It then subtracts the sum
     * of all recorded payments and stores the balance with a status label.
     */
    public void updateInvoiceToDB2(String invoiceid, String receivedamt) {

        DatabaseHelper dbh = null;
        try {
            dbh = new DatabaseHelper(getApplicationContext());
            dbh.openDatabase();
            invoiceService = new InvoiceDetailStore();
            invoiceList = new ArrayList<>();
            invoiceList = invoiceService.loadInvoiceDetails(getApplicationContext(), invoiceid, "", "", "multiple", "", "", 0);
            JSONObject invoiceObject;
            int isroundoff = 0;
            // isroundoff stays 0 when the invoice has no payment-details JSON or the key is
            // missing.
            if (invoiceList.get(0).getPaymentDetails() != null && !invoiceList.get(0).getPaymentDetails().equalsIgnoreCase("")) {
                invoiceObject = new JSONObject(invoiceList.get(0).getPaymentDetails());
                if (invoiceObject.has("isroundoff"))
                    isroundoff = AppUtils.toInt(invoiceObject.getString("isroundoff"));
            }
            String subtotal, balancedue = "", calculateSubamt, gettotalReceivedamount, recivedamt, totalamt;
            // Must run before the format calls below because decimalFormat is null until set, and
            // it relies on preferences already being loaded.
            initDecimalFormat();
            // DecimalFormat uses the default locale and may emit a comma decimal separator. Commas
            // are replaced before parsing, so "12,50" becomes "12.50".
            recivedamt = receivedamt.replace(",", ".");
            calculateSubamt = AppUtils.formatAmount(getApplicationContext(), getResources().getString(com.evdedor.timetracker.R.string.invoices), invoiceList.get(0).timezone, isroundoff)[0];
            double subamt = Double.parseDouble(calculateSubamt) - (Double.parseDouble(invoiceList.get(0).getPaidAmount()) + Double.valueOf(recivedamt));
            subtotal = decimalFormat.format(subamt);
            gettotalReceivedamount = decimalFormat.format(getPaymentTotal(invoiceList.get(0).accountId));
            balancedue = subtotal.replace(",", ".");
            totalamt = calculateSubamt.replace(",", ".");
            recivedamt = gettotalReceivedamount.replace(",", ".");
            // The balance uses the sum of all recorded payments, not only the amount received in
            // this push.
            double totalbal = Double.parseDouble(totalamt) - Double.parseDouble(recivedamt);
            String paidstatusText;
            // For a total of 100, payments summing to 60 leave 40 and mark it partial, and
            // payments of exactly 100 mark it paid. An overpayment gives a negative balance, which
            // is labelled with the draft string.
            if (totalbal > 0) {
                paidstatusText = getResources().getString(com.evdedor.timetracker.R.string.menu_partial);
            } else if (totalbal == 0) {
                paidstatusText = getResources().getString(com.evdedor.timetracker.R.string.menu_paid);
            } else {
                paidstatusText = getResources().getString(com.evdedor.timetracker.R.string.menu_draft);
            }

            dbh.updateInvoicePaymentStatus(invoiceList.get(0).accountId, totalbal, Double.parseDouble(recivedamt), paidstatusText);

        } catch (Exception e) {
            Log.e("NEwpayment", "updateInvoiceToDB()->" + e.toString());
        } finally {
            // The null check covers a failure while creating the helper; otherwise the database is
            // closed whether the update succeeded or not.
            if (dbh != null) {
                dbh.closeDatabase();
            }
        }
    }
}
