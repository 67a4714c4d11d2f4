package com.evdedor.Invoice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.util.Base64;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.gson.Gson;
import com.evdedor.Models.GenericClass;
import com.evdedor.Models.PaymentInvoiceData;
import com.evdedor.Models.PaymentMethodModel;
import com.evdedor.Models.Settings;
import com.evdedor.Models.TemplateStyle;
import app.detail.AppUtils;
import app.detail.CompanyInfo;
import app.detail.PaymentDetails;
import app.config.ApiRequester;
import app.config.AppConstants2;

import constants.AppConstants;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Objects;

import database.DatabaseHelper2;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoicePdfBuilder {
    private OutputStream outputStream;
    Bitmap logoBitmap3;
    private Bitmap logoBitmap;
    private ArrayList<PaymentDetails> invoices2;
    private String dataLabel;

    private int combinePdfFlag = 0;
    private int maxCount = 1;

    private ArrayList<String> pendingLines = new ArrayList<>();

    private int failureCount = 0;
    private ApiRequester bitmapHelper;
    String bodyText = "";
    String ccAddress = "";
    String outputPath = "";

    /**
     * Compares by exact double equality against a fixed set of rates, 0.0 included. A rate
     * produced by arithmetic must land exactly on the listed double to match.
     */
    private boolean isNonZero(double value) {
        return value == 0.0 || value == 0.05 || value == 0.1 ||
                value == 0.125 || value == 0.25 || value == 0.5 ||
                value == 0.75 || value == 1.0 || value == 1.5 ||
                value == 3.0 || value == 5.0 || value == 2.5 ||
                value == 6.0 || value == 7.0 || value == 7.5 ||
                value == 3.5 || value == 9.0 || value == 12.0 ||
                value == 14.0 || value == 18.0 || value == 28.0;
    }

    /**
     * Case-sensitive substring match, so "sgst" does not match, while a label like "CGST+SGST"
     * matches here and in isIgstCgstCess.
     */
    private boolean isSgst(String item) {
        return item.contains("SGST");
    }

    private boolean isIgstCgstCess(String item) {
        return item.contains("IGST") || item.contains("CGST") || item.contains("CESS");
    }

    boolean taxInclusive = false;
    ArrayList<HashMap<String, String>> itemRows2;
    int moduleType = 0, actionType = 0;
    Activity activity;
    HashMap<String, String> bankInfo, itemValues;
    DatabaseHelper2 dbHelper;
    ArrayList<String> selectedIds;
    public SharedPreferences preferences;
    ArrayList<Settings> settingsList;
    int copyCount = 0;
    ArrayList<String> actionIds;
    AppUtils utils;
    private void putQrCode(int tempCounter, HashMap<String, Object> hashedPrintData) {
        // Acts only with a QR bitmap set through setQrBitmap, at least one payment setting and
        // sync_status on; otherwise hashedPrintData is left untouched.
        if (logoBitmap != null && hasPaymentSettings()) {

            if (preferences.getBoolean("sync_status", false)) {

                // Uses its own DatabaseHelper2 instance, opened and closed within this block.
                DatabaseHelper2 dbHelper = new DatabaseHelper2(activity);
                dbHelper.openDatabase();

                ByteArrayOutputStream byteArrayOutputStream = new ByteArrayOutputStream();
                logoBitmap.compress(Bitmap.CompressFormat.PNG, 100, byteArrayOutputStream);

                String base64bytearray = AppUtils.toBase64DataUrl(AppUtils.prepareBitmap(activity, logoBitmap));
                // A stored qr_code value of "1" for this record turns the QR on.
                if (String.valueOf(dbHelper.getFieldValue(outputFormat, 1, "qr_code", selectedIds.get(tempCounter))).equals("1")) {
                    hashedPrintData.put("qr_code", base64bytearray);
                    hashedPrintData.put("qr_code_URL", "");
                }

                // Runs after the per-record check, so the latest settings entry wins. A user_value
                // of 0 blanks qr_code and leaves qr_code_URL as it was; any other value forces the
                // QR in.
                if (settingsList != null && settingsList.size() > 0) {
                    if (settingsList.get(settingsList.size() - 1).user_value == 0) {
                        hashedPrintData.put("qr_code", "");
                    } else {
                        hashedPrintData.put("qr_code", base64bytearray);
                        hashedPrintData.put("qr_code_URL", "");
                    }
                }

                dbHelper.closeDatabase();
            }
        }
    }

    private boolean hasPaymentSettings() {
        // Guards companies.get(0) below; with no company this reports no payment settings.
        if (!companies.isEmpty()) {
            // True when any of these "<companyId>_N" preference strings is non-empty, the first
            // company has payment settings, or the PAYMENT_CREATED flag is set. The
            // PAYMENT_CREATED key falls back to an empty company id, the others to "1".
            return !Objects.equals(preferences.getString(preferences.getString(AppConstants.companyIdKey, "1") + "_1", ""), "") ||
                    !Objects.equals(preferences.getString(preferences.getString(AppConstants.companyIdKey, "1") + "_3", ""), "") ||
                    !Objects.equals(preferences.getString(preferences.getString(AppConstants.companyIdKey, "1") + "_4", ""), "") ||
                    !Objects.equals(preferences.getString(preferences.getString(AppConstants.companyIdKey, "1") + "_5", ""), "") ||
                    !Objects.equals(preferences.getString(preferences.getString(AppConstants.companyIdKey, "1") + "_6", ""), "") ||
                    !Objects.equals(preferences.getString(preferences.getString(AppConstants.companyIdKey, "1") + "_7", ""), "") ||
                    !Objects.equals(preferences.getString(preferences.getString(AppConstants.companyIdKey, "1") + "_8", ""), "") ||
                    !Objects.equals(preferences.getString(preferences.getString(AppConstants.companyIdKey, "1") + "_9", ""), "") ||
                    !Objects.equals(preferences.getString(preferences.getString(AppConstants.companyIdKey, "1") + "_10", ""), "") ||
                    !Objects.equals(preferences.getString(preferences.getString(AppConstants.companyIdKey, "1") + "_17", ""), "") ||
                    !Objects.equals(preferences.getString(preferences.getString(AppConstants.companyIdKey, "1") + "_25", ""), "") || ((companies.get(0).getPaymentSettings() != null) && !Objects.equals(companies.get(0).getPaymentSettings(), "")) ||
                    preferences.getBoolean(preferences.getString(AppConstants.companyIdKey, "") + "PAYMENT_CREATED", false);
        } else {
            return false;
        }
    }

    private ArrayList<HashMap<String, Object>> buildPaymentMethods(PaymentDetails invoice) {
        ArrayList<PaymentMethodModel> results = new ArrayList<>();

        // Needs at least one company and a non-null key string.
        final String coPaymentAcepted = companies.get(0).getPaymentMethodKeys();
        if (!coPaymentAcepted.isEmpty()) {
            try {
                // Keys are split on commas and compared untrimmed, so "a, b" yields " b", which
                // matches no db_key.
                List<String> coKeys = Arrays.asList(coPaymentAcepted.split(","));
                JSONArray methods = new JSONArray(AppUtils.getPaymentMethodsJson());
                for (int jj = 0; jj < methods.length(); jj++) {
                    JSONObject method = methods.getJSONObject(jj);
                    if (!method.getString("db_key").isEmpty()) {
                        if (coKeys.contains(method.getString("db_key"))) {
                            // The display name comes from the field named by selected_language. A
                            // missing language key or a non-numeric current_user_id throws, and
                            // the catch below abandons the remaining methods.
                            results.add(new PaymentMethodModel("", method.getString(preferences.getString("selected_language", "en").toString()), "", preferences.getString(AppConstants.companyIdKey, "1").toString(), method.getString("image_name"), "", "", "", Integer.parseInt(preferences.getString("current_user_id", "0")), Integer.parseInt(preferences.getString("current_user_id", "0")), "", "", 0, AppConstants.defaultVisibility, method.getInt("is_online"), method.getInt("payment_type"), method.getInt("sort_order"), method.getString("db_key"), false));
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // fetch payment str records
        boolean payStr = false;
        boolean srcStr = false;

        if (invoice.extraJson != null && !invoice.extraJson.isEmpty()) {
            try {
                JSONObject jsonObject = new JSONObject(invoice.extraJson);
                if (jsonObject.has("payment_str") && !jsonObject.getString("payment_str").equalsIgnoreCase("")) {
                    payStr = true;
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        if (invoice.sourceRef != null && !invoice.sourceRef.isEmpty()) {
            srcStr = true;
        }


        if (payStr || srcStr) {
            results = new ArrayList<>();
            if (invoice.sourceRef != null && !invoice.sourceRef.isEmpty()) {
                try {
                    String jsonSID = invoice.sourceRef;
                    if (!jsonSID.isEmpty()) {
                        // Extract the "payment_methods" array
                        JSONArray paymentMethodsArray = new JSONObject(jsonSID).getJSONArray("payment_methods");
                        // Opens the shared dbHelper field, not a local one.
                        dbHelper = new DatabaseHelper2(activity);
                        dbHelper.openDatabase();
                        for (int k = 0; k < paymentMethodsArray.length(); k++) {
                            ArrayList<PaymentMethodModel> pMethods = dbHelper.dao.getPaymentMethodsByKey(paymentMethodsArray.getString(k));
                            if (!pMethods.isEmpty()) {
                                results.add(new PaymentMethodModel(pMethods.get(0).getPk(), pMethods.get(0).getName(), pMethods.get(0).getNotes(), pMethods.get(0).getCompany_id(), pMethods.get(0).getImage_name(), pMethods.get(0).getExtra1(), pMethods.get(0).getExtra2(), pMethods.get(0).getExtra3(), pMethods.get(0).getUser_id(), pMethods.get(0).getCreated_user_id(), pMethods.get(0).getModificationdate(), pMethods.get(0).getCreated_date(), pMethods.get(0).getIsdeleted(), pMethods.get(0).getShow_hide(), pMethods.get(0).is_online(), pMethods.get(0).getPayment_type(), pMethods.get(0).getSort_order(), pMethods.get(0).getDbKey(), false));
                            }
                        }
                        dbHelper.closeDatabase();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }

            if (invoice.extraJson != null && !invoice.extraJson.isEmpty()) {
                try {
                    JSONObject jsonObject = new JSONObject(invoice.extraJson);
                    if (jsonObject.has("payment_str") && !jsonObject.getString("payment_str").equalsIgnoreCase("")) {
                        String pstr = jsonObject.getString("payment_str");
                        List<String> payKeys = Arrays.asList(pstr.split(","));
                        JSONArray methods = new JSONArray(AppUtils.getPaymentMethodsJson());

                        if (!pstr.isEmpty()) {
                            for (int jj = 0; jj < methods.length(); jj++) {
                                JSONObject method = methods.getJSONObject(jj);
                                if (!method.getString("db_key").isEmpty()) {
                                    if (payKeys.contains(method.getString("db_key"))) {
                                        boolean exist = false;
                                        // Stored methods (non-empty pk, from the database) are
                                        // matched by payment_type. Template methods (empty pk) are
                                        // matched by db_key. So a payment_str key whose
                                        // payment_type a stored method already covers is not added
                                        // again.
                                        for (int i = 0; i < results.size(); i++) {
                                            if (results.get(i).getPk().isEmpty()) {
                                                if (results.get(i).getDbKey().equals(method.getString("db_key"))) {
                                                    exist = true;
                                                    break;
                                                }
                                            } else {
                                                if (results.get(i).getPayment_type() == method.getInt("payment_type")) {
                                                    exist = true;
                                                    break;
                                                }
                                            }
                                        }
                                        if (!exist) {
                                            // Only JSONException is caught here, so a non-numeric
                                            // current_user_id propagates out of this method.
                                            results.add(new PaymentMethodModel("", method.getString(preferences.getString("selected_language", "en").toString()), "", preferences.getString(AppConstants.companyIdKey, "1").toString(), method.getString("image_name"), "", "", "", Integer.parseInt(preferences.getString("current_user_id", "0")), Integer.parseInt(preferences.getString("current_user_id", "0")), "", "", 0, AppConstants.defaultVisibility, method.getInt("is_online"), method.getInt("payment_type"), method.getInt("sort_order"), method.getString("db_key"), false));
                                        }
                                    }
                                }
                            }
                        }
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }

        }

        // Without a non-empty payment_str, every list built above is dropped. The company-level
        // methods and a sourceRef-only list never reach the output, and the result is empty in
        // that case.
        if (!payStr) {
            results.clear();
        }

        ArrayList<HashMap<String, Object>> hashedPaymentMethods = new ArrayList<>();
        // Methods with no image name add nothing. Type 2 adds an image only when the currency
        // supports one, and type 4 never adds one.
        for (int k = 0; k < results.size(); k++) {
            PaymentMethodModel item = results.get(k);
            if (item.getImage_name().length() > 0) {
                if (item.getPayment_type() == Integer.parseInt("6")) {
                    // A custom logo saved as base64 under "<companyId>_6_IMG" takes precedence
                    // over the bundled custom mipmap.
                    Bitmap customPaymentLogoPrint = preferences.getString(preferences.getString(AppConstants.companyIdKey, "1") + "_6_IMG", "").equalsIgnoreCase("") ? BitmapFactory.decodeResource(activity.getResources(), com.evdedor.timetracker.R.mipmap.custom) : AppUtils.bytesToBitmap(Base64.decode(preferences.getString(preferences.getString(AppConstants.companyIdKey, "1") + "_6_IMG", "").getBytes(), Base64.DEFAULT));
                    HashMap<String, Object> map = new HashMap<>();
                    map.put("payment_method_image", AppUtils.toBase64DataUrl(AppUtils.prepareBitmap(activity, customPaymentLogoPrint)));
                    hashedPaymentMethods.add(map);
                } else if (item.getPayment_type() == Integer.parseInt("2") && AppUtils.supportsCurrencyImage(currencyCode)) {
                    Bitmap currencyLogo;
                    // An image file in the app image folder wins over a bundled mipmap with the
                    // same name minus ".png".
                    File file = new File(AppUtils.getImageFolderPath(activity) + item.getImage_name());
                    if (file.exists()) {
                        currencyLogo = BitmapFactory.decodeFile(file.getAbsolutePath());
                    } else {
                        int drawable = activity.getResources().getIdentifier(item.getImage_name().replace(".png", ""), "mipmap", activity.getPackageName());
                        currencyLogo = BitmapFactory.decodeResource(activity.getResources(), drawable);
                    }

                    HashMap<String, Object> map = new HashMap<>();
                    map.put("payment_method_image", AppUtils.toBase64DataUrl(AppUtils.prepareBitmap(activity, currencyLogo)));
                    hashedPaymentMethods.add(map);
                } else {
                    if (item.getPayment_type() != Integer.parseInt("2") && item.getPayment_type() != Integer.parseInt("4")) {
                        Bitmap defaultPaymentLogoPrint;
                        File file = new File(AppUtils.getImageFolderPath(activity) + item.getImage_name());
                        if (file.exists()) {
                            defaultPaymentLogoPrint = BitmapFactory.decodeFile(file.getAbsolutePath());
                        } else {
                            int drawable = activity.getResources().getIdentifier(item.getImage_name().replace(".png", ""), "mipmap", activity.getPackageName());
                            defaultPaymentLogoPrint = BitmapFactory.decodeResource(activity.getResources(), drawable);
                        }
                        HashMap<String, Object> map = new HashMap<>();
                        // An encoding with no payload leaves the map empty; such maps are dropped
                        // below.
                        if (!AppUtils.toBase64DataUrl(AppUtils.prepareBitmap(activity, defaultPaymentLogoPrint)).equals("data:image/png;base64,"))
                            map.put("payment_method_image", AppUtils.toBase64DataUrl(AppUtils.prepareBitmap(activity, defaultPaymentLogoPrint)));
                        hashedPaymentMethods.add(map);
                    }

                }
            }
        }


        // Removes entries with no image, so the template only receives methods it can draw.
        Iterator<HashMap<String, Object>> iterator = hashedPaymentMethods.iterator();
        while (iterator.hasNext()) {
            HashMap<String, Object> map = iterator.next();
            if (map.isEmpty()) {
                iterator.remove();
            }
        }
        return hashedPaymentMethods;
    }

    /**
     * Left-pads with spaces up to finalLength; append drops one space, so the result is one
     * character short. E.g. "12" with 5 gives "   12", or "  12" with append. Strings already that
     * long are returned unchanged.
     */
    private String padLeft(String item, int finalLength, boolean append) {
        if (item.length() < finalLength) {
            int addSpace = finalLength - item.length();
            StringBuilder addSpaceBuilder = new StringBuilder();
            if (append) {
                for (int pp = 0; pp < addSpace - 1; pp++) {
                    addSpaceBuilder.append(" ");
                }
            } else {
                for (int pp = 0; pp < addSpace; pp++) {
                    addSpaceBuilder.append(" ");
                }
            }
            addSpaceBuilder.append(item);
            item = addSpaceBuilder.toString();
        }
        return item;
    }

    /**
     * Lays out one block per item row. Column 0 wraps into chunks, the cells before the last are
     * fitted to genericRows widths, and the last cell is appended as is after any wrapped lines.
     * Rows are separated by a blank line, with none after the last. genericRows needs a width for
     * every column index used, including totalLengthIndex.
     */
    private String buildTextRows(ArrayList<ArrayList<String>> itemRows, ArrayList<GenericClass> genericRows, int totalLengthIndex) {

        StringBuilder ps = new StringBuilder();

        for (int j = 0; j < itemRows.size(); j++) {
            ArrayList<String> item = itemRows.get(j);
            ArrayList<String> chunks = new ArrayList<>();

            try {
                // Chunks are one character narrower than column 0.
                int taxNo = genericRows.get(0).getLength() - 1;
                chunks = splitIntoChunks(item.get(0), taxNo);
            } catch (Exception ignore) {
                ignore.printStackTrace();
            }

            // If splitting failed, chunks is empty and a blank placeholder fills column 0.
            if (!chunks.isEmpty()) {
                ps.append(fitToWidth(chunks.get(0), genericRows.get(0).getLength()));
            } else {
                ps.append(fitToWidth("   ", genericRows.get(0).getLength()));
            }

            for (int i = 1; i < item.size(); i++) {

                // The second-to-last cell and the total column are trimmed and right-aligned to
                // their width; the last cell is left for the raw append below.
                if (i == (item.size() - 2) || i == totalLengthIndex) {
                    ps.append(padLeft(fitToWidth(item.get(i), genericRows.get(i).getLength()).trim(), genericRows.get(i).getLength(), false));
                } else if (i != (item.size() - 1)) {
                    ps.append(fitToWidth(item.get(i), genericRows.get(i).getLength()));
                }

                // append new line character for total column at the end only
                if (i == totalLengthIndex) {
                    ps.append("\n");
                }
            }

            for (int o = 1; o < chunks.size(); o++) {
                // Wrapped column 0 text continues under the row at the full lineWidth, not the
                // column width.
                ps.append(fitToWidth(chunks.get(o), lineWidth));
                ps.append("\n");
            }

            if (!item.get(item.size() - 1).equalsIgnoreCase("")) {
                ps.append(item.get(item.size() - 1));
            }

            ps.append("\n");

            if (j != (itemRows.size() - 1)) {
                ps.append("\n");
            }
        }

        return ps.toString();
    }

    static void setOutputName(InvoicePdfBuilder invoicePdfBuilder, String string) {
        invoicePdfBuilder.dataLabel = string;
    }

    static void setEmailOption(InvoicePdfBuilder invoicePdfBuilder, int i) {
        invoicePdfBuilder.combinePdfFlag = i;
    }

    static void setPageLimit(InvoicePdfBuilder invoicePdfBuilder, int i) {
        invoicePdfBuilder.maxCount = i;
    }

    /**
     * This value is the pendingLines index that loadPdfPreview writes out, so it must be in range
     * whenever pendingLines is non-empty.
     */
    static void setPageNumber(InvoicePdfBuilder invoicePdfBuilder, int i) {
        invoicePdfBuilder.failureCount = i;
    }

    String currencyCode = "USD";
    int outputFormat = 1;
    boolean printEnabled = true;
    boolean isEnabled = true;
    int pageIndex = 0;
    private void loadPdfPreview() {
        Log.e("PDF_DATA","WEBVIEW FUNCTION: "+ Calendar.getInstance().getTimeInMillis());
        String url = "file://" + AppUtils.getPdfBasePath(activity) +
                File.separator + "MI" +
                File.separator + "PDF" +
                File.separator + "pdfkit.html";
        // Writes the current entry to productimage.txt beside pdfkit.html before the page loads.
        // An empty entry writes nothing, so any earlier file stays.
        if (pendingLines.size() > 0) {
            if (!pendingLines.get(failureCount).equalsIgnoreCase(""))
                utils.writeTextFile(AppUtils.getPdfBasePath(activity) + File.separator +
                        "MI" + File.separator +
                        "PDF" + File.separator, "productimage.txt", pendingLines.get(failureCount));
        }

        // Held in a one-element array so the anonymous client below can change it.
        boolean[] cy = {false};

        // Falls back to the application context if the WebView cannot be built on the activity.
        try {
            AppConstants.webView = new WebView(activity);
        } catch (Exception ignore) {
            AppConstants.webView = new WebView(activity.getApplicationContext());
        }

        WebSettings webSettings = AppConstants.webView.getSettings();

        webSettings.setAllowFileAccess(true);

        PdfJsBridge myJavaScriptInterface = new PdfJsBridge(
                activity);
        // The page reaches PdfJsBridge under this name, so both sides must use the same string.
        AppConstants.webView.addJavascriptInterface(myJavaScriptInterface, "AndroidFunction"); // This is important to call javascript

        webSettings.setJavaScriptEnabled(true);

        webSettings.setDomStorageEnabled(true);

        // No cache, so the regenerated local files are read fresh on each load.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);

        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);
        // Network loads are blocked, so everything the page needs must come from local files or
        // the injected data.
        webSettings.setBlockNetworkLoads(true);

        AppConstants.webView.setLayerType(WebView.LAYER_TYPE_HARDWARE, null);

        AppConstants.webView.setWebChromeClient(
                new WebChromeClient() {
                    @Override
                    public boolean onConsoleMessage(ConsoleMessage cm) {
                        String errorMessage = cm.message() +
                                "MultipleActionInvoice -- From line " +
                                cm.lineNumber() + " of " + cm.sourceId();
                        AppUtils.sendErrorReport(activity, AppConstants2.EventType.getErrorMessageTemplate().replace("pdf_error", errorMessage));

                        FirebaseCrashlytics.getInstance().log(" -- From line " + cm.lineNumber() + " message " + cm.message());
                        FirebaseCrashlytics.getInstance().recordException(new Throwable(errorMessage));

                        // Skips dismissal once the activity is destroyed, since its window is
                        // gone.
                        if (progressDialog != null && progressDialog.isShowing() && !activity.isDestroyed()) {
                            progressDialog.dismiss();
                        }

                        // For moduleType 15 the bitmap callback still fires, with null, so its
                        // caller is not left waiting.
                        if (moduleType == 15) {
                            getBitmapCallback(InvoicePdfBuilder.this).onBitmapReady(null);
                        }

                        utils.showAlertDialog(activity, preferences.getString("AlertKey", "Alert"), preferences.getString("PreviewAlertKey", "Preview not generated, Please try again."), preferences.getString("SupportTitleKey", "Support"), preferences.getString("CancelKey", "Cancel"), false, true, "no", new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                        utils.openAppScreen(activity, preferences, 8);
                                    }
                                }, new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.dismiss();
                                    }
                                }, null,
                                false);

                        return super.onConsoleMessage(cm);
                    }
                }
        );

        // The client below is set in the same call, before load callbacks are delivered.
        AppConstants.webView.loadUrl(url);

        AppConstants.webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String view1) {
                // onPageFinished can run more than once for one WebView, so this gate injects the
                // invoice data only on the first call.
                if (!cy[0]) {
                    cy[0] = true;
                    Gson gson = new Gson();
                    // Data is looked up by pageIndex as a string key. A missing entry serializes
                    // to "null", so invoice_pdf is then called with null.
                    String json = gson.toJson(cacheMap.get(String.valueOf(pageIndex)));
                    Log.e("PDF_DATA","GENERATED: "+ Calendar.getInstance().getTimeInMillis());
                    // Gson output is a valid JavaScript literal, so it is passed straight in as
                    // the argument.
                    AppConstants.webView.loadUrl("javascript:invoice_pdf(" + json + ")");
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            @Override
            public void onReceivedSslError(WebView view, SslErrorHandler handler, SslError error) {
                super.onReceivedSslError(view, handler, error);
            }
        });

    }

    /**
     * Character width of one text line; wrapped item text uses it.
     */
    int lineWidth = 48;

    int documentType = 0;
    int activityType = 4;
    HashMap<String, Object> extraFields = new HashMap<>();
    ArrayList<TemplateStyle> templateStyles;

    HashMap<String, HashMap<String, Object>> cacheMap;
    ArrayList<CompanyInfo> companies;
    ProgressDialog progressDialog;

    ArrayList<PaymentInvoiceData> paymentInvoices;

    static void triggerPrintLeftRightLine(InvoicePdfBuilder invoicePdfBuilder, String string, String string2) {
        invoicePdfBuilder.printLeftRightLine(string, string2);
    }

    JSONArray itemsJson;
    JSONArray jsonItems;

    static void refreshPreview(InvoicePdfBuilder invoicePdfBuilder) {
        invoicePdfBuilder.runAction();
    }

    static void setInvoices(InvoicePdfBuilder invoicePdfBuilder, ArrayList<PaymentDetails> arrayList) {
        invoicePdfBuilder.invoices2 = arrayList;
    }

    /**
     * This bitmap is what putQrCode embeds as the QR image.
     */
    static void setQrBitmap(InvoicePdfBuilder invoicePdfBuilder, Bitmap bitmap) {
        invoicePdfBuilder.logoBitmap = bitmap;
    }

    static void showErrorDialog(InvoicePdfBuilder invoicePdfBuilder) {
        invoicePdfBuilder.showMoveClientDialog();
    }

    static void showPrintDialog(InvoicePdfBuilder invoicePdfBuilder) {
        invoicePdfBuilder.showDeleteDialog();
    }

    static void showPaymentDialog(InvoicePdfBuilder invoicePdfBuilder) {
        invoicePdfBuilder.connectPrinter();
    }

    static void setOutputStream(InvoicePdfBuilder invoicePdfBuilder, OutputStream outputStream) {
        invoicePdfBuilder.outputStream = outputStream;
    }
}
