/*
 * Shows a payment page in a WebView and, once the gateway result page comes back, records the
 * payment in the local database. init configures the WebView and loads a local asset page. When
 * that page finishes, PaymentWebViewClient calls the page's getURL script with the URL from the
 * intent. On a gateway result URL it injects a script that posts the page HTML, prefixed with a
 * fresh token, to PaymentJsBridge.showHTML. For code 200 with a callback payload, showHTML inserts
 * a payment and an activity row per invoice unless the transaction ID is already stored, reruns
 * updateInvoiceInDb for each, then finishes with RESULT_OK. A "PAYMENT_COMPLETED" broadcast,
 * listened for between onResume and onPause, also closes the screen.
 */
package com.evdedor.Payment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.evdedor.StatusBarActivity;
import com.evdedor.db.model.TableInvoiceInfo;
import com.evdedor.db.model.additional.PaymentInfoInvoiceCredintNote;
import com.evdedor.timetracker.R;

import app.detail.AppUtils;
import app.detail.InvoiceDetailStore;
import app.detail.ItemDetails;
import app.detail.PaymentDetailLoader;
import app.detail.PaymentDetails;
import constants.AppConstants;
import app.config.CryptoUtils;
import config.ScreenNames;
import database.ActivityConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;
import dashboard.ActivityResultHelper;
import dashboard.ActivityResultCallback;

import java.security.GeneralSecurityException;
import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentView extends StatusBarActivity {

    WebView webView;
    ProgressDialog progressDialog;
    SharedPreferences prefs;
    DecimalFormat decimalFormat = null;
    /**
     * Lets onReceivedError load the offline asset page only once; it is set again from the network
     * state each time getURL is called.
     */
    private boolean canShowNoInternet = true;

    /**
     * buildResultScript writes this on the UI thread and the bridge reads and clears it on its own
     * thread, so volatile makes the write visible there; null means no result is awaited.
     */
    private volatile String resultToken;
    /**
     * URL of the last finished page that was not a cashme link. It is empty only until the first
     * page finishes, and that is what triggers the first getURL call.
     */
    String lastPageUrl = "";
    /**
     * Filled by loadInvoiceIds and read by getInvoicePaymentTotal, so each total call rebuilds it
     * first.
     */
    ArrayList<String> invoiceIds;
    ArrayList<PaymentDetails> invoices;
    InvoiceDetailStore invoiceQuery;

    /**
     * Payment URL taken from the intent and passed to the page's getURL function.
     */
    String url;

    BroadcastReceiver completionReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            finish();
        }
    };

    /**
     * Maps the DECIMAL_BTN preference, default "2", to a pattern with that many fraction digits.
     * For example, "3" gives #0.000, so 12.5 formats as 12.500. Any other value leaves
     * decimalFormat as it was. DecimalFormat uses the default locale's separator, which is why
     * callers swap commas for dots before parsing.
     */
    private void configureDecimalFormat() {
        switch (prefs.getString("DECIMAL_BTN", "2")) {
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
     * Must run after setContentView because it looks up the WebView. The progress dialog shown
     * here is dismissed in onPageFinished.
     */
    private void init() {
        prefs = getSharedPreferences("MI_Pref", 0);
        androidx.appcompat.app.ActionBar actionBar = getSupportActionBar();
        actionBar.setDisplayHomeAsUpEnabled(true);
        actionBar.setDisplayShowHomeEnabled(true);

        if (prefs.getString("themeSelectedColor", "").equals(AppUtils.defaultThemeColor)) {
            actionBar.setHomeAsUpIndicator(R.drawable.ic_arrow_back);
        } else {
            actionBar.setHomeAsUpIndicator(R.mipmap.ic_arrow_back_black);
        }

        actionBar.setTitle(prefs.getString("PayNowKey", "Pay Now"));

        webView = findViewById(R.id.webViewPayment);

        AppUtils.trackScreen(PaymentView.this, ScreenNames.Companion.getPaymentScreen());

        progressDialog = new ProgressDialog(PaymentView.this);
        progressDialog.setMessage(prefs.getString("PleaseWaitMsg", "Please Wait..."));
        progressDialog.setCancelable(false);
        progressDialog.show();
        AppUtils.styleProgressDialog(PaymentView.this, progressDialog);

        // JavaScript is needed both for the HtmlViewer bridge and for the page's getURL function.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.addJavascriptInterface(new PaymentJsBridge(this), "HtmlViewer");
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/105.0.5195.124 Mobile Safari/537.36");
        webView.clearCache(true);
        webView.setWebViewClient(new PaymentWebViewClient());
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setAllowFileAccess(true);
        webView.getSettings().setBuiltInZoomControls(false);
        webView.getSettings().setDomStorageEnabled(true);
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setAllowContentAccess(true);
        webView.getSettings().setAllowFileAccessFromFileURLs(true);
        webView.getSettings().setAllowUniversalAccessFromFileURLs(true);
        // Mode 2 is WebSettings.LOAD_NO_CACHE. Together with clearCache above, this makes pages
        // load from the network instead of the cache.
        webView.getSettings().setCacheMode(2);

        if (!getIntent().getStringExtra("url").equalsIgnoreCase("")) {
            AppUtils.trackScreen(PaymentView.this, ScreenNames.Companion.getPaymentUrlScreen());
            url = getIntent().getStringExtra("url");
        }

        // The local asset page loads first. When it finishes, lastPageUrl is still empty, so
        // onPageFinished calls its getURL function with the payment URL.
        webView.loadUrl("file:///android_asset/PDF/noInternet.html");
    }

    /**
     * Rebuilds invoiceIds from the pk of each payment record the database returns for the invoice.
     * On an exception it logs and keeps whatever ids were added so far.
     */
    public void loadInvoiceIds(String invoiceid) {
        try {
            // Initialise
            invoiceIds = new ArrayList<>();

            // Initialise database
            DatabaseHelper db = new DatabaseHelper(this);
            db.openDatabase();

            List<PaymentInfoInvoiceCredintNote> invoices = db.getPaymentsForInvoice(invoiceid);
            if (!invoices.isEmpty()) {
                for (PaymentInfoInvoiceCredintNote invoice : invoices) {
                    invoiceIds.add(invoice.getPk());
                }
            }

            // Close database
            db.closeDatabase();
        } catch (Exception ex) {
            Log.e("Newpayment", "->getInvoiceToPayID()" + ex.toString());
        }
    }

    /**
     * Sums an invoice's paid amounts. For each pk, getCreditNotes with "ONE" returns details whose
     * first entry's tag holds the amount as text. For example, tags "10" and "15.5" give 25.5. An
     * exception stops the loop, and the sum gathered so far is returned.
     */
    public double getInvoicePaymentTotal(String invoiceid) {

        double paid_amount_total = 0.0;

        try {
            loadInvoiceIds(invoiceid);

            ArrayList<ItemDetails> invItems = new ArrayList<>();
            PaymentDetailLoader invItemQuery = new PaymentDetailLoader();


            for (int j = 0; j < invoiceIds.size(); j++) {

                invItems = invItemQuery.getCreditNotes(PaymentView.this, "ONE", invoiceIds.get(j), "", "", "");
                paid_amount_total = paid_amount_total + Double.parseDouble(invItems.get(0).tag);
            }

        } catch (Exception e) {
            Log.e("Newpayment", "getpaymetTotal()->" + e.toString());
        }

        return paid_amount_total;
    }

    /**
     * Recomputes an invoice's balance from its grand total and stored payments, then writes the
     * balance, the paid total and a status string to the database. Any exception is logged and
     * nothing is written after it.
     */
    public void updateInvoiceInDb(String payID, String invAmount) {

        try {
            int newBalanceProcess;

            //Open database connection
            DatabaseHelper db = new DatabaseHelper(PaymentView.this);
            db.openDatabase();

            invoiceQuery = new InvoiceDetailStore();
            invoices = new ArrayList<>();
            invoices = invoiceQuery.loadInvoiceDetails(PaymentView.this, payID, "", "", "multiple", "", "", 0);

            // The round-off flag from extraJson is applied before any amount is parsed, because
            // parseAmount runs after it.
            if (invoices.get(0).extraJson != null && !invoices.get(0).extraJson.equalsIgnoreCase("")) {
                JSONObject obj = new JSONObject(invoices.get(0).extraJson);
                if (obj.has("isroundoff")) {
                    AppUtils.setRoundOff(obj.getString("isroundoff"));
                }
            }

            configureDecimalFormat();
            // A comma decimal from the locale becomes a dot so Double.parseDouble accepts it.
            invAmount = invAmount.replace(",", ".");
            // The timezone field's value is parsed and rounded to the configured precision, and
            // that result serves as the grand total.
            String grandTotle = decimalFormat.format(AppUtils.parseAmount(invoices.get(0).timezone));


            String newBalance = decimalFormat.format(Double.parseDouble(grandTotle.replace(",", ".")) - ((Double.parseDouble(invoices.get(0).code)) + (Double.valueOf(invAmount))));
            double invPaidAmountTotal = getInvoicePaymentTotal(invoices.get(0).accountId);

            String newBalanceDue = decimalFormat.format(invPaidAmountTotal);
            String newBalanceDue1 = newBalance.replace(",", ".");

            String grandTotle_remove_comma = grandTotle.replace(",", ".");
            String newBalanceDue_remove_comma = newBalanceDue.replace(",", ".");

            // Balance is grand total minus everything paid. For example, a total of 100.00 with
            // 40.00 paid gives 60.0.
            Double newBalanceAmount = Double.parseDouble(grandTotle_remove_comma) - Double.parseDouble(newBalanceDue_remove_comma);

            // A positive balance means partial, zero means paid and a negative balance (overpaid)
            // means draft. So a total of 100.00 with 120.00 paid gives -20.0 and the draft string.
            if (newBalanceAmount > 0) {
                newBalanceProcess = 1;
            } else if (newBalanceAmount == 0) {
                newBalanceProcess = 0;
            } else {
                newBalanceProcess = 2;
            }

            String statusFinal = "";

            if (newBalanceProcess == 1) {
                statusFinal = getResources().getString(R.string.menu_partial);
            } else if (newBalanceProcess == 0) {
                statusFinal = getResources().getString(R.string.menu_paid);
            } else if (newBalanceProcess == 2) {
                statusFinal = getResources().getString(R.string.menu_draft);
            }
            // Stores the balance, the paid total and the status against accountId, the same key
            // the paid total was computed from.
            db.updateInvoicePayment(invoices.get(0).accountId, newBalanceAmount, Double.parseDouble(newBalanceDue_remove_comma), statusFinal);
            db.closeDatabase();

        } catch (Exception e) {
            Log.e("NEwpayment", "updateInvoiceToDB()->" + e.toString());
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_view);

        init();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar up arrow closes the screen without setting a result.
        if (id == android.R.id.home) {

            finish();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Mirrors the registration in onResume. The receiver sits on the application context, so
        // it has to be removed here or it would outlive the activity.
        getApplicationContext().unregisterReceiver(completionReceiver);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Registered in every onResume, so a completion broadcast closes the screen only while it
        // is in the foreground.
        IntentFilter intentFilter = new IntentFilter("PAYMENT_COMPLETED");
        // From API 33 an export flag can be given (and from 34 must be): the broadcast comes from the app itself.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            getApplicationContext().registerReceiver(completionReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            getApplicationContext().registerReceiver(completionReceiver, intentFilter);
        }
    }

    /**
     * Exposed to page JavaScript as HtmlViewer. Its method runs on a WebView background thread,
     * not the UI thread.
     */
    class PaymentJsBridge {

        private Context context;

        PaymentJsBridge(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showHTML(String html) {
            // The token is read once into a local because the UI thread may replace the field
            // meanwhile. Posts without the current token are dropped.
            String expectedToken = resultToken;
            if (html == null || expectedToken == null || !html.startsWith(expectedToken)) {
                return;
            }
            // Clearing the token makes it single-use, so a repeated post of the same page is
            // ignored.
            resultToken = null;
            html = html.substring(expectedToken.length());
            System.out.println(html);
            Log.d("RESPONSE_PAY_PAY", html);
            // Html.fromHtml strips the markup, leaving only the page's text to decrypt.
            String html2 = String.valueOf((Html.fromHtml(html)));
            Log.d("RESPONSE_PAY_PAY", html2);
            try {

                // Spaces are turned into + before decrypting; for example "ab cd" becomes "ab+cd".
                html2 = html2.replace(" ", "+");

                String jsonString1 = CryptoUtils.decrypt("YOUR_ENCRYPTION_KEY", html2);
                JSONObject jsonObject = new JSONObject(jsonString1);

                // Continues only when the response has success and sync_status is false.
                // Otherwise, including when success is missing, the screen simply closes.
                if (jsonObject.has("success") && prefs.getBoolean("sync_status", false) == false) {
                    if (jsonObject.getInt("success") == 200) {
                        if (jsonObject.has("data")) {

                            JSONObject dataObject = jsonObject.getJSONObject("data");
                            JSONObject payloadObject = dataObject.getJSONObject("payload");

                            if (payloadObject.has("invoice_details") && payloadObject.has("is_callback")) {
                                if (payloadObject.getString("is_callback").equalsIgnoreCase("yes")) {

                                    //Open database connection
                                    DatabaseHelper2 db2 = new DatabaseHelper2(getApplicationContext());
                                    db2.openDatabase();

                                    // One GMT timestamp is taken for the whole transaction and
                                    // used as the date of every payment inserted below.
                                    Calendar calendar = Calendar.getInstance(TimeZone.getTimeZone("GMT"));
                                    long Mdate1 = calendar.getTimeInMillis();

                                    // One auto id is fetched per transaction and shared by every
                                    // invoice's payment and activity rows.
                                    String paymentAutoID = db2.getPaymentAutoId();

                                    String transactionID = payloadObject.getString("transaction_id");
                                    String paymentType = AppUtils.formatPaymentType(payloadObject.getString("payment_type"));

                                    // Chk transID already inserted to avoid duplicate insert
                                    int getTransID = db2.getTransactionCount(transactionID);

                                    JSONArray invoiceArray = payloadObject.getJSONArray("invoice_details");

                                    for (int i = 0; i < invoiceArray.length(); i++) {

                                        JSONObject invoiceObject = invoiceArray.getJSONObject(i);
                                        double amountPaid = invoiceObject.getDouble("amount");
                                        String invID = invoiceObject.getString("uniqueinvoiceid");

                                        if (getTransID == 0) {

                                            TableInvoiceInfo localInvoice = null;
                                            int invLocal_id = db2.getInvoiceLocalId(invID);
                                            // If no local invoice is found, the amount paid before
                                            // this payment is taken as 0.
                                            localInvoice = db2.getInvoiceInfo(invLocal_id);

                                            double oldAmountPaid = 0.0;

                                            if (localInvoice != null)
                                                oldAmountPaid = localInvoice.getAmmountPaid();

                                            InvoiceDetailStore invoiceQuery = new InvoiceDetailStore();
                                            ArrayList<PaymentDetails> invoices = invoiceQuery.loadInvoiceDetails(getApplicationContext(), invID, "ONE", "", "no", "", "", 1);

                                            String paymentDocID = "PAY-" + UUID.randomUUID().toString();
                                            // Inserts a payment under a new random PAY- id for
                                            // this invoice's amount, carrying the user id and the
                                            // invoice's fax value.
                                            db2.insertPayment(paymentDocID, 1, 1, String.valueOf(Mdate1), amountPaid, "", paymentType, "", prefs.getString("current_user_id", "0"), 0, (long) Mdate1, false, paymentAutoID, invID, invoices.get(0).fax, 0, 0);
                                            // Tags the new payment with the gateway transaction ID
                                            // that the duplicate check above counts.
                                            db2.setPaymentTransactionId(paymentDocID, transactionID);

                                            // Recomputes the invoice's balance and status, passing
                                            // the amount paid before this payment.
                                            updateInvoiceInDb(invID, String.valueOf(oldAmountPaid));
                                            String activityId = "ACT-" + UUID.randomUUID().toString();

                                            String userID = prefs.getString(AppConstants.userIdKey, "1");
                                            ActivityConstants.AccessRights accessRights = ActivityConstants.accessRights;
                                            // Logs an activity row linking the new payment to the
                                            // invoice, using the configured action and module
                                            // types.
                                            db2.insertActivity(activityId, userID, paymentDocID, accessRights.getActionType(), accessRights.getModuleType(), paymentAutoID, invoices.get(0).fax, invoices.get(0).priority, "", "", 0, 0,
                                                    Calendar.getInstance().getTimeInMillis(), 0, false, 0);
                                        }
                                    }

                                    AppUtils.trackScreen(PaymentView.this, ScreenNames.Companion.getPaymentDoneScreen());

                                    db2.closeDatabase();

                                    // The caller gets RESULT_OK even when the transaction was a
                                    // duplicate and no rows were written.
                                    setResult(Activity.RESULT_OK);
                                    finish();
                                }
                            }
                        }

                    } else if (jsonObject.getInt("success") == 201) {

                        // The bridge calls on its own thread; the alert is shown on the main thread.
                        runOnUiThread(() -> appUtils.showAlertDialog(context, prefs.getString("AlertKey", "Alert"), "Authentication failed.", prefs.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int id) {
                                dialog.cancel();
                                finish();
                            }

                        }, null, null, false));

                    }
                } else {
                    finish();
                }
            } catch (JSONException e) {
                e.printStackTrace();
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Routes gateway result pages to the bridge, handles cashme links and UPI intents, and shows
     * the progress dialog for other navigations.
     */
    private class PaymentWebViewClient extends WebViewClient {

        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("on finish");

            // Only result pages of the app's own server are read to the bridge.
            if (url.startsWith(AppConstants.BASE_URL) && url.contains("payment_gateway_result/1_3?")) {
                view.loadUrl(buildResultScript());
            } else if (url.startsWith(AppConstants.BASE_URL) && (url.contains("paypal_checkout_response/1_3?") || url.contains(AppConstants.paymentBaseUrl + "payment_gateway_result"))) {
                webView.setVisibility(View.GONE);
                view.loadUrl(buildResultScript());
            }

            // The dismiss is skipped once the activity is destroyed, since the dialog's window is
            // gone by then.
            if (progressDialog != null && progressDialog.isShowing() && !isDestroyed())
                progressDialog.dismiss();

            // For a cashme link, the page's getURL is called again if the checked package is
            // installed. Otherwise the last regular page is reloaded.
            if (url.contains("cashme://cash.app/")) {
                boolean cashAppInstalled = AppUtils.isAppInstalled("com.squareup.cash");
                if (cashAppInstalled) {
                    canShowNoInternet = AppUtils.isNetworkAvailable(PaymentView.this);
                    webView.loadUrl("javascript:getURL('" + PaymentView.this.url + "')");
                } else {
                    progressDialog.dismiss();
                    view.loadUrl(lastPageUrl);
                }
            } else {
                // Empty only on the first finish, which is the local asset page, so getURL is
                // called once to start the payment page.
                if (lastPageUrl.isEmpty()) {
                    canShowNoInternet = AppUtils.isNetworkAvailable(PaymentView.this);
                    webView.loadUrl("javascript:getURL('" + PaymentView.this.url + "')");
                }
                lastPageUrl = "";
                lastPageUrl = url;
            }
        }

        /**
         * A javascript: URL that passes the document HTML to showHTML after a fresh random token;
         * showHTML drops calls that lack the latest token, so other pages can't post a result.
         */
        private String buildResultScript() {
            // A fresh random token per injection; showHTML accepts only a post that starts with
            // the latest one.
            resultToken = UUID.randomUUID().toString();
            return "javascript:HtmlViewer.showHTML('" + resultToken + "'+'<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');";
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            // Offline, the asset page is shown once until canShowNoInternet is set again. Online,
            // only errors on cashme links are handled.
            boolean connected = AppUtils.isNetworkAvailable(PaymentView.this);

            if (!connected) {
                if (canShowNoInternet) {
                    canShowNoInternet = false;
                    webView.loadUrl("file:///android_asset/PDF/noInternet.html");
                }
            } else {
                if (request.getUrl().toString().contains("cashme://cash.app/")) {

                    boolean cashAppInstalled = AppUtils.isAppInstalled("com.squareup.cash");

                    if (cashAppInstalled) {
                        canShowNoInternet = true;
                    } else {
                        // Without the package installed, the failed load is stopped and the page
                        // returns to lastPageUrl.
                        canShowNoInternet = false;
                        try {
                            view.stopLoading();
                        } catch (Exception e) {

                        }
                        if (view.canGoBack()) {
                            view.goBack();
                        }
                        view.loadUrl(lastPageUrl);
                    }
                }
            }
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning false lets the WebView load the URL itself, so onPageFinished can read the
            // result. Returning true means the URL was handled here.
            if (url.contains("payment_gateway_result/1_3?")) {
                webView.setVisibility(View.GONE);
                return false;
            } else if (url.contains("paypal_checkout_response/1_3?") || url.contains(AppConstants.paymentBaseUrl + "payment_gateway_result")) {
                webView.setVisibility(View.GONE);
                return false;
            } else if (url.contains("upi=upi://pay?")) {
                webView.setVisibility(View.GONE);
                String urll = url.replace(AppConstants.upiBaseUrl + "upi=", "");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(urll));
                Intent chooserIntent = Intent.createChooser(intent, prefs.getString("ChooseKey", "Choose"));
                new ActivityResultHelper(PaymentView.this).launch(333, chooserIntent, new ActivityResultCallback() {
                    @Override
                    public void onActivityResult(int resultCode, Intent data) {
                        // Whatever comes back from the chooser, the screen closes with RESULT_OK.
                        setResult(Activity.RESULT_OK);
                        finish();
                    }
                });
                return false;
            } else if (url.contains("cashme://cash.app/")) {
                // The return value is not used; the WebView still loads the link, and failures
                // reach onReceivedError.
                AppUtils.isAppInstalled("com.squareup.cash");
                return false;
            } else {
                // Any other URL is loaded here with the view visible, and the progress dialog is
                // shown until onPageFinished. True is returned because loadUrl has already started
                // the load.
                webView.setVisibility(View.VISIBLE);
                view.loadUrl(url);
                if (!progressDialog.isShowing() && !isFinishing()) {
                    progressDialog.show();
                    AppUtils.styleProgressDialog(PaymentView.this, progressDialog);
                }
                return true;
            }
        }
    }
}
