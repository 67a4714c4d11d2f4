/*
 * Loads a payment URL, taken from the fragment arguments, into a JavaScript-enabled WebView, and
 * watches its navigation for gateway result pages and UPI links. When a result page on BASE_URL
 * finishes loading, it injects a script that sends the page's HTML, prefixed with a one-time
 * token, back through a JavaScript bridge. The bridge checks the token, turns the HTML into text,
 * decrypts it to JSON, and for a successful callback records a payment against each listed invoice
 * in the local database before switching the host PaymentActivity2 to PaymentSuccessFragment. A
 * code of 201 shows the server's message and ends the activity. A progress dialog covers page
 * loads.
 */
package app.orders;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.Toast;

import androidx.fragment.app.Fragment;

import app.checkout.PaymentActivity2;
import constants.AppConstants;
import app.config.CryptoUtils;
import database.DatabaseHelper2;
import app.detail.AppUtils;

import com.evdedor.db.model.TableInvoiceInfo;
import com.evdedor.timetracker.R;

import java.security.GeneralSecurityException;
import java.util.Calendar;
import java.util.TimeZone;
import java.util.UUID;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class PaymentFragment extends Fragment implements View.OnClickListener{

    private View rootView = null;

    private WebView webView;
    private FrameLayout paymentLayout;
    private String url;
    private SharedPreferences preferences;
    private ProgressDialog progressDialog;
    private String customerEmail="";
    /**
     * Makes sure the no-network alert is shown at most once per fragment instance, however many
     * resources fail to load.
     */
    private boolean errorShown = false;
    /**
     * The field is volatile because the WebViewClient callbacks write it on the UI thread, while
     * the JavaScript bridge reads and clears it on a background thread.
     */
    private volatile String resultToken;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.activity_payment_view, container, false);
        setupWebView();
        return rootView;
    }
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(false);
    }

    private void setupWebView() {
        // Every user-facing string in this fragment is read from this preference file, with the
        // literal argument used as a fallback.
        preferences = getActivity().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        webView = rootView.findViewById(R.id.webViewPayment);
        paymentLayout = rootView.findViewById(R.id.mainLayout);
        paymentLayout.setOnClickListener(this);
        progressDialog = new ProgressDialog(getActivity());
        progressDialog.setMessage(preferences.getString("PleaseWaitMsg", "Please Wait..."));
        progressDialog.setCancelable(false);
        // The dialog is shown before the first page starts loading, and onPageFinished or
        // onReceivedError dismisses it.
        progressDialog.show();
        AppUtils.showProgress(getActivity(), progressDialog);

        webView.getSettings().setJavaScriptEnabled(true);
        // The injected script calls the bridge by the name "HtmlViewer", so this name and the one
        // in buildResultScript must match.
        webView.addJavascriptInterface(new PaymentJsInterface(getActivity()), "HtmlViewer");
        webView.getSettings().setUserAgentString("Mozilla/5.0 (Linux; Android 10) AppleWebKit/537.36 (KHTML, like Gecko) Chrome/105.0.5195.124 Mobile Safari/537.36");
        webView.clearCache(true);
        PaymentWebViewClient webViewClient = new PaymentWebViewClient();
        webView.setWebViewClient(webViewClient);
        webView.setWebChromeClient(new WebChromeClient());
        webView.getSettings().setBuiltInZoomControls(false);

        webView.getSettings().setDomStorageEnabled(true);
        Bundle bundle = getArguments();
        // retrieve the data using keyName
        if(bundle != null){
            url = bundle.getString("url");
            customerEmail = bundle.getString("customerEmail");
            webView.loadUrl(url);
        }
    }

    @Override
    public void onClick(View view) {
    }

    private class PaymentWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {

            // Returning false lets the WebView load the result page itself while it is hidden, so
            // that onPageFinished can read the page.
            if (url.contains("payment_gateway_result/1_3?")) {
                webView.setVisibility(View.GONE);
                return false;
            }
            else if (url.contains("paypal_checkout_response/1_3?") || url.contains(AppConstants.gatewayBaseUrl+"payment_gateway_result")) {
                webView.setVisibility(View.GONE);
                return false;
            }
            else if (url.contains("upi=upi://pay?")) {
                webView.setVisibility(View.GONE);
                String str = url.replace(AppConstants.upiBaseUrl+"upi=", "");
                Intent intent = new Intent();
                intent.setAction(Intent.ACTION_VIEW);
                intent.setData(Uri.parse(str));
                startActivityForResult(Intent.createChooser(intent, preferences.getString("ChooseKey", "Choose")), 333);
                return false;
            }
            // Any other URL is loaded explicitly and true is returned, so the WebView does not
            // load it a second time; the progress dialog is shown again unless it is already
            // visible or the activity is finishing.
            view.loadUrl(url);
            if (!progressDialog.isShowing() && !getActivity().isFinishing()) {
                progressDialog.show();
                AppUtils.showProgress(getActivity(), progressDialog);
            }

            return true;
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            System.out.println("on finish");
            // Same result URLs as in shouldOverrideUrlLoading, on the app's own server; the page
            // body can only be read once loading has finished.
            if (url.startsWith(AppConstants.BASE_URL) && url.contains("payment_gateway_result/1_3?")) {
                view.loadUrl(buildResultScript());
            }
            else if (url.startsWith(AppConstants.BASE_URL) && (url.contains("paypal_checkout_response/1_3?")|| url.contains(AppConstants.gatewayBaseUrl+"payment_gateway_result"))){
                webView.setVisibility(View.GONE);
                view.loadUrl(buildResultScript());
            }

            // The dialog is dismissed after every finished page, whether or not it was a result
            // page.
            if (progressDialog != null && progressDialog.isShowing() && !getActivity().isDestroyed()) {
                progressDialog.dismiss();
            }
        }

        /**
         * Each injection creates a new random token and stores it, so a showHTML call is processed
         * only if it carries the token from the most recent injection. For example, with token T
         * the bridge receives "T<html>...</html>" and removes the first T.length() characters.
         */
        private String buildResultScript() {
            String token = UUID.randomUUID().toString();
            resultToken = token;
            return "javascript:HtmlViewer.showHTML('" + token + "'+'<html>'+document.getElementsByTagName('html')[0].innerHTML+'</html>');";
        }

        @Override
        public void onReceivedError(
                WebView view, WebResourceRequest request, WebResourceError error) {
            // The alert appears only when the device has no network; load errors that occur while
            // the network is up are ignored here.
            if (!AppUtils.isNetworkAvailable(getActivity()) && !errorShown) {
                errorShown = true;
                if (progressDialog != null && progressDialog.isShowing() && !getActivity().isDestroyed()) {
                    progressDialog.dismiss();
                }

                AppUtils appUtils = new AppUtils(getActivity());
                appUtils.showAlertDialog(
                        getActivity(),
                        preferences.getString("AlertKey", "Alert"),
                        preferences.getString("NetworkErrorKeyMessage", "The Internet connection not available."),
                        preferences.getString("OkeyKey", "Ok"),
                        "no",
                        false,
                        false,
                        "no",
                        (dialog, which) -> {
                            dialog.cancel();
                        },
                        null,
                        null,
                        false
                );
            }
        }
    }

    /**
     * The constructor takes a context, and the bridge uses it only for the 201 toast.
     */
    class PaymentJsInterface {
        private Context context;

        PaymentJsInterface(Context context) {
            this.context = context;
        }

        @JavascriptInterface
        public void showHTML(String html) {
            // The field is read once into a local because the UI thread may replace it while this
            // method runs.
            String expectedToken = resultToken;
            if (html == null || expectedToken == null || !html.startsWith(expectedToken)) {
                return;
            }
            // The token is cleared before any processing, so the same result page is handled at
            // most once even if the script runs again.
            resultToken = null;
            html = html.substring(expectedToken.length());
            System.out.println(html);
            Log.d("RESPONSE_PAY_PAY", html);
            // Html.fromHtml removes the markup, which leaves only the page text that is passed on
            // to decryption.
            String strData=String.valueOf(Html.fromHtml(html));
            Log.d("RESPONSE_PAY_PAY", strData);
            try {
                strData = strData.replace(" ", "+");
                // Failures in decryption or JSON parsing are caught below and only printed, so
                // nothing changes on screen in that case.
                JSONObject jObject = new JSONObject(CryptoUtils.decrypt("YOUR_DECRYPTION_KEY", strData));
                if (jObject.has("success")) {
                    if (jObject.getInt("success")==200) {
                        if (jObject.has("data")) {
                            JSONObject rootObject = jObject.getJSONObject("data");
                            JSONObject payloadObject = rootObject.getJSONObject("payload");

                            String invoiceId = "";
                            String invoiceNumber = "";
                            double amount = 0.0;
                            String selectedCurrency = "";
                            // Payments are recorded only when the payload has invoice_details and
                            // is_callback equals "yes", ignoring case; any other success-200
                            // payload does nothing.
                            if (payloadObject.has("invoice_details") && payloadObject.has("is_callback") && payloadObject.getString("is_callback").equalsIgnoreCase("yes")) {
                                DatabaseHelper2 dbHelper2 = new DatabaseHelper2(getActivity());

                                // getTimeInMillis returns epoch milliseconds, which do not depend
                                // on the GMT time zone, and the same value is used for every
                                // payment in this batch.
                                long createdDate = Calendar.getInstance(TimeZone.getTimeZone("GMT")).getTimeInMillis();
                                double totalPaidAmount = 0.0;
                                String transactionId = payloadObject.getString("transaction_id");
                                String payMode = AppUtils.mapPaymentType(payloadObject.getString("payment_type"));
                                dbHelper2.open();
                                try {
                                // The count is taken once, before the loop. If any row already has
                                // this transaction ID, no invoice gets a new payment, yet the
                                // success screen is still shown.
                                int orderCounter = dbHelper2.countByTransactionId(transactionId);
                                JSONArray payloadArray = payloadObject.getJSONArray("invoice_details");
                                for (int i = 0; i < payloadArray.length(); i++) {
                                    JSONObject invoiceEntry = payloadArray.getJSONObject(i);

                                    // amount and invoiceId are overwritten on each pass, so the
                                    // success screen shows the values of the last entry;
                                    // invoiceNumber and selectedCurrency change only when invoice
                                    // info is found.
                                    amount = invoiceEntry.getDouble("amount");
                                    // The page hands back the order number; the row's key is resolved from it.
                                    invoiceId = dbHelper2.getInvoiceIdByUniqueId(invoiceEntry.getString("uniqueinvoiceid"));

                                    if (orderCounter == 0){
                                        TableInvoiceInfo invoiceInfo = dbHelper2.getInvoiceInfo(invoiceId);
                                        String invoiceToPeople;
                                        double invoiceTotalPaid, invoiceTotal = 0.0;
                                        if (invoiceInfo != null) {
                                            invoiceTotalPaid = invoiceInfo.getAmmountPaid();
                                            invoiceTotal = invoiceInfo.getTotal() != null ? invoiceInfo.getTotal() : 0.0;
                                            invoiceNumber = invoiceInfo.getNumber();
                                            selectedCurrency = invoiceInfo.getSelectedCurrency();
                                            invoiceToPeople = invoiceInfo.getInvoiceToPeople();
                                        } else {
                                            invoiceToPeople = "";
                                            invoiceTotalPaid = 0.0;
                                        }
                                        // The remaining balance is the total minus the amount paid
                                        // so far plus this payment, floored at zero. For example,
                                        // with a total of 100 and 30 already paid, a payment of 50
                                        // leaves 20 and the status is "Partial", while a payment
                                        // of 80 gives -10, clamped to 0, and the status is "Paid".
                                        // If no invoice info is found, the total is 0, so the
                                        // status is always "Paid".
                                        totalPaidAmount = Math.max(invoiceTotal - (invoiceTotalPaid + amount), 0.0);
                                        String paymentStatus = totalPaidAmount > 0 ? "Partial" : "Paid";
                                        String paymentId = "PAY-" + UUID.randomUUID().toString();
                                        dbHelper2.insertPayment(paymentId,1,1,String.valueOf(createdDate),amount,"",payMode,"",preferences.getString("current_user_id", "0"),0,createdDate,false, dbHelper2.getNextPaymentNumber(), invoiceId, invoiceToPeople,0L,0L);
                                        // The invoice stores the new balance, the new paid total
                                        // and the status worked out above.
                                        dbHelper2.updateInvoiceAmount(invoiceId, totalPaidAmount, (invoiceTotalPaid+amount), paymentStatus);
                                        // The gateway transaction ID is attached to the new
                                        // payment in a separate call after the insert.
                                        dbHelper2.updatePaymentTransactionId(paymentId,transactionId);
                                    }
                                }
                                } finally {
                                    // The finally block closes the database even when a
                                    // JSONException stops the loop partway; the exception then
                                    // reaches the catch blocks below.
                                    dbHelper2.close();
                                }
                                AppUtils.hideProgress(getActivity());

                                String finalInvoiceId = invoiceId;
                                String finalInvoiceNumber = invoiceNumber;
                                double finalAmount = amount;
                                String finalSelectedCurrency = selectedCurrency;
                                // These keys are the ones PaymentSuccessFragment reads from its
                                // arguments.
                                Bundle bundle = new Bundle();
                                bundle.putDouble("paidAmount",finalAmount);
                                bundle.putString("orderID", finalInvoiceId);
                                bundle.putString("orderNumber", finalInvoiceNumber);
                                bundle.putString("selectedCurrency", finalSelectedCurrency);
                                bundle.putString("customerEmail", customerEmail);
                                // The screen changes are posted to the UI thread because
                                // JavaScript bridge methods run on a background thread; the host
                                // activity must be a PaymentActivity2, or the casts throw.
                                getActivity().runOnUiThread(new Runnable () {
                                    @Override
                                    public void run() {
                                        ((PaymentActivity2) getActivity()).setBackButtonVisibility(View.GONE);
                                        ((PaymentActivity2) getActivity()).setResetVisibility(View.VISIBLE);
                                        ((PaymentActivity2) getActivity()).setCloseVisibility(View.GONE);
                                        ((PaymentActivity2) getActivity()).setHeaderText(preferences.getString("CompleteKey", "Complete"));
                                        ((PaymentActivity2) getActivity()).replaceFragment(new PaymentSuccessFragment(), bundle);
                                    }
                                });
                            }
                        }
                    }
                    else if (jObject.getInt("success")==201) {
                        // Code 201 shows the server's message as a toast on the UI thread and then
                        // asks the host activity to finish.
                        String message = jObject.getString("message");
                        getActivity().runOnUiThread(() -> Toast.makeText(context, message, Toast.LENGTH_SHORT).show());
                        ((PaymentActivity2) getActivity()).finishActivity(-1);
                    }

                }
            } catch (JSONException e) {
                // Decryption and JSON errors are only printed, and the user stays on the hidden
                // WebView.
                e.printStackTrace();
            } catch (GeneralSecurityException e) {
                e.printStackTrace();
            }

        }
    }
}
