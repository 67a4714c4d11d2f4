/*
 * Builds payment receipt PDFs for one or more payment ids, then views, emails, prints, uploads or
 * renders them according to an integer mode. Each constructor loads preferences, config and the
 * current company, then starts a PdfTask whose background step, generatePdfs, stores one report
 * map per id in reportData and one target path in pdfPaths. The UI step feeds each report in turn
 * to a local pdfkit.html WebView; PdfJsBridge writes the Base64 result to disk and then loads the
 * next report. After the last file, the bridge dispatches on mode to openPdfViewer, sendPdf,
 * mergePdfs, a FilePrinter or the bitmap callback.
 */
package payment.pdf;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.webkit.ConsoleMessage;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Toast;

import androidx.core.content.FileProvider;

import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.google.firebase.perf.network.FirebasePerfUrlConnection;
import com.google.gson.Gson;
import com.evdedor.Invoice.CustomEmail;
import com.evdedor.Models.TemplateStyle;
import com.evdedor.PDFActivity.PDFViewer;
import com.evdedor.db.model.TableCompaniesInfo;
import com.evdedor.db.model.TableImageInfo;

import constants.AppConstants;
import app.config.AppConstants2;
import app.config.ApiRequester;
import database.DatabaseHelper2;
import app.detail.AppUtils;
import app.detail.CompanyDetailLoader;
import app.detail.CompanyInfo;
import app.detail.InvoiceDetailStore;
import app.detail.ItemDetails;
import app.detail.PaymentDetailLoader;
import app.detail.PaymentDetails;
import app.detail.PeopleDetail;
import app.detail.PeopleDetailStore;
import app.print.FilePrinter;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.URL;
import java.net.URLConnection;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Objects;
import java.util.stream.Collectors;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Every constructor shown starts generation immediately, so creating an instance is what produces
 * and delivers the PDF. The public methods reuse the state left by that run, so they read whatever
 * payment, invoice and customer lists the last loader stored in the shared fields.
 */
public class PaymentReceiptGenerator {

    /**
     * Plain constructor. moduleId stays null, so each Objects.equals(moduleId, "19") check takes
     * its payment-receipt branch for labels, templates and email text. bitmapCallback, onDone,
     * templateStyles and background are also left null, so this constructor fits modes other than
     * 7.
     */
    public PaymentReceiptGenerator(Activity activity, ArrayList<String> uniqueIds, int mode) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        // getConfigString must give at least three comma-separated parts. Part 0 is the decimal
        // digit count, part 1 the country code and part 2 the language code. With fewer parts, the
        // index reads below throw ArrayIndexOutOfBoundsException before any task starts.
        this.config = AppUtils.getConfigString().split(",");

        helper = new AppUtils(activity);
        decimalDigits = config[0];
        languageCode = config[2];
        countryCode = config[1];

        reportData = new HashMap<>();
        this.mode = mode;

        // The field gets its own copy, so later changes the caller makes to its list do not change
        // the ids this instance iterates, counts or passes to the viewer.
        this.uniqueIds = new ArrayList<>(uniqueIds);
        pdfPaths = new ArrayList<>();

        companies = new ArrayList<>();

        companyRepo = new CompanyDetailLoader();
        // Loads the company by the stored company id, which defaults to "1". generatePdfs,
        // buildPdfSettings and the email code read companies.get(0) without a size check, so this
        // lookup must return at least one record.
        companies = companyRepo.loadCompanyDetail(activity, prefs.getString(constants.AppConstants.companyIdKey, "1"), "ONE");

        // onPreExecute runs on the calling thread before this call returns and creates and shows a
        // ProgressDialog, so the constructor has to be called on the main thread. The thread pool
        // executor lets this task run alongside other AsyncTasks instead of queueing behind them
        // on the default serial executor.
        new PdfTask(uniqueIds).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Same setup as the plain constructor, but moduleId is fixed to "19", which selects the
     * payment-made labels, email templates and viewer origin. It is also the only constructor that
     * stores mobileNo, which the isWhatsapp branch of sendPdf (mode 4) puts into its upload
     * request.
     */
    public PaymentReceiptGenerator(Activity activity, ArrayList<String> uniqueIds, int mode, String mobileNo) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        this.config = AppUtils.getConfigString().split(",");

        helper = new AppUtils(activity);
        decimalDigits = config[0];
        languageCode = config[2];
        countryCode = config[1];

        reportData = new HashMap<>();
        this.mode = mode;

        this.uniqueIds = new ArrayList<>(uniqueIds);
        pdfPaths = new ArrayList<>();
        moduleId = String.valueOf(19);

        companies = new ArrayList<>();
        companyRepo = new CompanyDetailLoader();

        this.mobileNo = mobileNo;
        companies = companyRepo.loadCompanyDetail(activity, prefs.getString(constants.AppConstants.companyIdKey, "1"), "ONE");

        new PdfTask(uniqueIds).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Constructor for mode 7, the only one that sets background, templateStyles and
     * bitmapCallback. In mode 7, generatePdfs takes the font size and paper size from
     * templateStyles.get(0) and uses background as the template image. buildPdfSettings takes
     * colours, fonts, margins and page options from the same style.
     */
    public PaymentReceiptGenerator(Activity activity, ArrayList<String> uniqueIds, String moduleId, int mode, Bitmap bitmap, ArrayList<TemplateStyle> templateStyles, BitmapCallback callback) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        this.config = AppUtils.getConfigString().split(",");

        helper = new AppUtils(activity);
        decimalDigits = config[0];
        languageCode = config[2];
        this.templateStyles = templateStyles;
        this.background = bitmap;

        countryCode = config[1];
        this.moduleId = moduleId;

        reportData = new HashMap<>();
        this.mode = mode;

        this.uniqueIds = new ArrayList<>(uniqueIds);
        pdfPaths = new ArrayList<>();

        companies = new ArrayList<>();

        companyRepo = new CompanyDetailLoader();
        companies = companyRepo.loadCompanyDetail(activity, prefs.getString(constants.AppConstants.companyIdKey, "1"), "ONE");

        this.bitmapCallback = callback;
        new PdfTask(uniqueIds).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Receives the scaled bitmap built from the written PDF in mode 7. It receives null when
     * writing the file throws IOException or when the preview page logs a console message in mode
     * 7.
     */
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

        /**
         * Same as the plain constructor except that it takes moduleId from the caller. The label
         * argument is not stored.
         */
        public PaymentReceiptGenerator(Activity activity, ArrayList<String> uniqueIds, int mode, String moduleId, String label) {
            this.activity = activity;
            prefs = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
            this.config = AppUtils.getConfigString().split(",");

            helper = new AppUtils(activity);
            decimalDigits = config[0];
            languageCode = config[2];
            countryCode = config[1];

            reportData = new HashMap<>();
            this.moduleId = moduleId;
            this.mode = mode;

            this.uniqueIds = new ArrayList<>(uniqueIds);
            pdfPaths = new ArrayList<>();

            companies = new ArrayList<>();

            companyRepo = new CompanyDetailLoader();
            companies = companyRepo.loadCompanyDetail(activity, prefs.getString(constants.AppConstants.companyIdKey, "1"), "ONE");

            new PdfTask(uniqueIds).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
        }

    /**
     * The only constructor that sets onDone. openPdfViewer calls onDone instead of starting a new
     * viewer when the hosting activity is already a PDFViewer.
     */
    public PaymentReceiptGenerator(Activity activity, ArrayList<String> uniqueIds, int mode, String moduleId, CompletionCallback onDone) {
        this.activity = activity;
        prefs = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        this.config = AppUtils.getConfigString().split(",");
        this.onDone = onDone;

        helper = new AppUtils(activity);
        decimalDigits = config[0];
        languageCode = config[2];
        countryCode = config[1];

        this.moduleId = moduleId;
        reportData = new HashMap<>();
        this.mode = mode;

        this.uniqueIds = new ArrayList<>(uniqueIds);
        pdfPaths = new ArrayList<>();

        companies = new ArrayList<>();

        companyRepo = new CompanyDetailLoader();
        companies = companyRepo.loadCompanyDetail(activity, prefs.getString(constants.AppConstants.companyIdKey, "1"), "ONE");

        new PdfTask(uniqueIds).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * Called by openPdfViewer in place of launching the viewer intent, which lets an open
     * PDFViewer react to the regenerated file itself.
     */
    public interface CompletionCallback {
        void onComplete();
    }

    /**
     * Instance helper for writing text files, copying the page assets, showing alerts and clearing
     * settings. The static AppUtils calls do the formatting and bitmap work.
     */
    AppUtils helper;

    /**
     * Lookup maps that sendPdf recreates on each call. Each records a customer pk, payment number
     * or date already written into the email body, so a value shared by several payments is added
     * once. The Vendor variants do the same for the subject line, which is scanned separately.
     */
    private HashMap<String, String> customerNames;
    private HashMap<String, String> notesByNumber;
    private HashMap<String, String> totalByCurrency;
    private HashMap<String, String> customerSeenVendor;
    private HashMap<String, String> notesSeenVendor;
    private HashMap<String, String> dateSeenVendor;
    private HashMap<String, String> totalByCurrencyVendor;

    /**
     * Reassigned with new instances by generatePdfs, sendPdf, hasMultipleCurrencies and the
     * bridge's mode 1 branch before each round of lookups.
     */
    public InvoiceDetailStore invoiceRepo;
    public PeopleDetailStore customerRepo;
    public PaymentDetailLoader paymentRepo;

    /**
     * Holds whichever payment lookup ran last. generatePdfs, sendPdf, hasMultipleCurrencies and
     * the mode 1 merge branch all replace it, and openPdfViewer and the isWhatsapp upload read its
     * first entry. The lists of invoices and customers below behave the same way.
     */
    private ArrayList<ItemDetails> payments;
    public ArrayList<PaymentDetails> invoices;
    private ArrayList<PeopleDetail> customers;
    /**
     * One map per payment key of the id being processed, carrying the customer, currency, invoice
     * number, date, payment number, type, note and amount. generatePdfs rebuilds it for each id
     * and reads it back for the invoice table.
     */
    public ArrayList<HashMap<String, String>> invoiceRows;
    /**
     * Compared with "19" throughout. A match means payments made (bill and vendor wording); any
     * other value, including null, means payments received.
     */
    String moduleId;
    /**
     * Sent as mobile_no by the isWhatsapp upload in sendPdf, where mobileNo.toString() is called
     * on it.
     */
    String mobileNo;

    private CompletionCallback onDone;
    private HashMap<String, String> paymentNumberSeen;
    private HashMap<String, String> paymentNumberSeenVendor;
    private HashMap<String, String> dateByNumber;

    /**
     * Registered on the preview WebView under the name "AndroidFunction", so the page's script can
     * call onButtonClick. One bridge instance is created for each page load.
     */
    public class PdfJsBridge {
        Context context;

        PdfJsBridge(Context context) {
            this.context = context;
        }

        /**
         * Receives the rendered PDF as a Base64 string. Methods exposed through
         * addJavascriptInterface run on a WebView background thread, which is why the WebView work
         * below is posted to the UI thread with runOnUiThread.
         */
        @JavascriptInterface
        public void onButtonClick(String data) {
            try {
                // The download folder is created if missing, but the file written below goes to
                // pdfPath or pdfPaths, which generatePdfs set under the storage path.
                File downloadsFolder = new File( AppUtils.getDownloadDir(context));
                if (!downloadsFolder.exists()) {
                    downloadsFolder.mkdir();
                }
                // With one id, pdfPath already holds that id's path, because generatePdfs sets it
                // last. With several ids, pdfPath holds only the last id's path, so the target is
                // taken from pdfPaths at the index of the report now being rendered.
                if (uniqueIds.size() != 1) {
                    pdfPath = pdfPaths.get(currentIndex);
                }

                // An existing file is deleted and recreated so an earlier, longer PDF of the same
                // name leaves no stale bytes. The stream below also opens with append set to
                // false.
                File pdfFile = new File(pdfPath);

                if (!pdfFile.exists()) {
                    pdfFile.createNewFile();
                } else {
                    pdfFile.delete();
                    pdfFile.createNewFile();
                }

                // Flag 0 is Base64.DEFAULT. Malformed input throws IllegalArgumentException, which
                // the IOException handler of this method does not catch.
                byte[] pdfData = Base64.decode(data, 0);

                FileOutputStream fileOutputStream = new FileOutputStream(pdfFile, false);
                fileOutputStream.write(pdfData);
                fileOutputStream.flush();
                fileOutputStream.close();

                // currentIndex moves on only after the file is written. The next call to
                // loadPreviewPage reads it to pick reportData entry "1", "2" and so on, and the
                // next bridge call reads it to pick the matching pdfPaths slot. With three ids,
                // the values 1 and 2 trigger reloads, and 3 reaches the finish branch.
                currentIndex++;

                if (currentIndex < documentCount) {

                    // The WebView must be created and loaded on the UI thread. Each further
                    // document gets a fresh WebView and a fresh bridge from loadPreviewPage.
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            loadPreviewPage();
                        }
                    });

                } else {

                    // The dialog is dismissed directly from the bridge thread, and only while the
                    // activity still exists.
                    if (progressDialog != null && progressDialog.isShowing() && !activity.isDestroyed()) {
                        progressDialog.dismiss();
                    }
                    // Posted to the UI thread because WebView.destroy must run there. Clearing the
                    // static field stops later code from reusing a destroyed view.
                    activity.runOnUiThread(() -> {
                        if (constants.AppConstants.pdfWebView != null) {
                            constants.AppConstants.pdfWebView.destroy();
                            constants.AppConstants.pdfWebView = null;
                        }
                    });
                    // Launch Email or Open Viewer
                    if (uniqueIds.size() == 1) {

                        File originalPdf = new File(pdfPath);

                        // Dispatch for a single id. Mode 2 opens the viewer, modes 1 and 4 send
                        // the file by email and through the isWhatsapp upload, mode 7 returns a
                        // bitmap, and any other mode prints through FilePrinter. The viewer's
                        // currency comes from the invoice, or from the customer's imageUrl when
                        // the payment has no invoice.
                        if (mode == 2) {
                            if (invoices.size() > 0) {
                                openPdfViewer(originalPdf, invoices.get(0).currency);
                            } else {
                                openPdfViewer(originalPdf, customers.get(0).imageUrl);
                            }

                        } else if (mode == 1) {
                            sendPdf(originalPdf, false);

                        } else if (mode == 4) {
                            sendPdf(originalPdf, true);

                        } else if (mode == 7) {

                            // Mode 7 converts the PDF just written into a bitmap, scales it and
                            // hands it to the callback. bitmapCallback is only set by the mode 7
                            // constructor.
                            Bitmap bmp = AppUtils.loadBitmap(pdfFile.getAbsolutePath());

                            Bitmap scaledBmp = AppUtils.scaleBitmap(bmp, 0, 0);

                            bitmapCallback.onBitmapReady(scaledBmp);
                        }else {
                            shareFileNow(originalPdf);
                        }
                    } else {
                        // The combined file is named after combinedTitle, which generatePdfs set
                        // for two or more ids. Any earlier file of that name is deleted and an
                        // empty one is created.
                        File mergedPdf = new File(AppUtils.getStoragePath(activity) + File.separator + "MI" + File.separator + combinedTitle + ".pdf");
                        if (mergedPdf.exists()) {
                            mergedPdf.delete();
                        }
                        try {
                            mergedPdf.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        // Mode 2 with several ids merges every per-id PDF in pdfPaths order into
                        // mergedPdf; mergePdfs then opens the viewer.
                        if (mode == 2) {
                            mergePdfs(pdfPaths, mergedPdf);
                        } else if (mode == 1) {
                            // Mode 1 reloads one payment per id, using the last comma-separated
                            // key of each id, along with that payment's invoice and customer. It
                            // does this so it can count how many distinct customer keys
                            // (getExtraInfo) the selection spans.
                            paymentRepo = new PaymentDetailLoader();
                            invoiceRepo = new InvoiceDetailStore();
                            customerRepo = new PeopleDetailStore();

                            invoices = new ArrayList<>();
                            customers = new ArrayList<>();
                            payments = new ArrayList<>();

                            // Each id is looked up by its last comma-separated key, and the first
                            // result is taken. An id with no payment makes get(0) throw.
                            for (int i = 0; i < uniqueIds.size(); i++) {
                                String[] idKeys = uniqueIds.get(i).split(",");
                                // getCreditNotes must return at least one payment for each id,
                                // since get(0) is read without a check. The same applies to the
                                // invoice and customer lookups that follow.
                                payments.add(paymentRepo.getCreditNotes(activity, "no", idKeys[idKeys.length - 1], "", "", "").get(0));
                            }
                            for (int i = 0; i < payments.size(); i++) {
                                if (payments.get(i).image != null && !payments.get(i).image.isEmpty()) {
                                    invoices.add(invoiceRepo.loadInvoiceDetails(activity, payments.get(i).image, "ONE", "", "no", "", "", 1).get(0));
                                }
                            }
                            for (int i = 0; i < payments.size(); i++) {
                                customers.add(customerRepo.loadPeopleDetails(activity,String.valueOf(payments.get(i).getExtraInfo()), "ONE", "no").get(0));
                            }
                            Map<String, List<ItemDetails>> grouped = null;

                            // Grouping is only done on API 24 and above
                            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                                grouped = payments.stream().collect(
                                        Collectors.groupingBy(ItemDetails::getExtraInfo));
                            }

                            // Several customer keys switch sendPdf to the server upload path,
                            // which sends one request per customer group with only that group's
                            // PDFs. A single key uses the intent path. For example, ids whose
                            // payments carry keys "c1", "c1" and "c2" form two groups, so
                            // useIntentEmail becomes false.
                            if (grouped.size() > 1) {
                                useIntentEmail = false;
                                sendPdf(mergedPdf, false);
                            } else {
                                useIntentEmail = true;
                                sendPdf(mergedPdf, false);
                            }


                        } else if (mode == 7) {

                            // With several ids, pdfFile is the last document written, so the mode
                            // 7 bitmap shows the final report only.
                            Bitmap bmp = AppUtils.loadBitmap(pdfFile.getAbsolutePath());

                            Bitmap scaledBmp = AppUtils.scaleBitmap(bmp, 0, 0);

                            bitmapCallback.onBitmapReady(scaledBmp);
                        } else {
                            // Any other mode with several ids passes the combined path to the
                            // printer.
                            shareFileNow(mergedPdf);
                        }
                    }
                }

            } catch (IOException e) {
                e.printStackTrace();

                if (bitmapCallback != null) {
                    bitmapCallback.onBitmapReady(null);
                }
            }
        }
    }

    /**
     * Also replaced by getCompanyName, which creates a fresh loader each time it is called.
     */
    CompanyDetailLoader companyRepo;

    /**
     * Filled from the comma-separated config string in every constructor. sendPdf also reads
     * config[1] and config[2] directly as the country and language arguments of formatAmount.
     */
    private String[] config = new String[0];
    private String decimalDigits = "", countryCode = "", languageCode = "";

    /**
     * Set by generatePdfs to the most recently prepared output path. The bridge uses it directly
     * only when there is a single id.
     */
    private String pdfPath = "";
    /**
     * Keeps this default when only one id is given, because generatePdfs rewrites it only for two
     * or more ids.
     */
    String combinedTitle = "PaymentCombine";

    /**
     * documentCount is the number of report maps, set after generation. currentIndex is the report
     * now being rendered. mode selects what happens to the result: 1 email, 2 view, 4 the
     * isWhatsapp upload, 7 a bitmap, and anything else printing.
     */
    int documentCount = 0, currentIndex = 0, mode = 0;

    private ArrayList<CompanyInfo> companies;

    private ArrayList<String> uniqueIds;
    /**
     * Maps the id index as a string ("0", "1", ...) to that id's report map. loadPreviewPage looks
     * entries up with String.valueOf(currentIndex), so the keys must stay in this form.
     */
    HashMap<String, HashMap<String, Object>> reportData;
    public SharedPreferences prefs;

    public Activity activity;
    /**
     * Output path per id, in the same order as the reportData keys. The bridge writes slot
     * currentIndex, and sendPdf and launchEmail attach files from this list.
     */
    private ArrayList<String> pdfPaths;

    /**
     * Replaced by sendPdf for each customer group and each send. The 202 handler in the server
     * email callback calls request on whichever instance this field holds at that moment.
     */
    private ApiRequester sender;

    /**
     * Built by openPdfViewer as a set of the unique ids (all values empty) for the viewer's "pk"
     * extra.
     */
    private HashMap<String, String> paymentKeyMap;

    ProgressDialog progressDialog;
    /**
     * Only index 0 is read. buildPdfSettings uses it for margins whenever the list is non-null,
     * and for colours and fonts in mode 7.
     */
    ArrayList<TemplateStyle> templateStyles;
    Bitmap background;
    private BitmapCallback bitmapCallback;
        /**
         * sendPdf reads it to choose between the intent email path and the server upload path. It
         * starts true, and the bridge's mode 1 branch with several ids sets it from the customer
         * count.
         */
        boolean useIntentEmail = true;

    /**
     * Runs on the AsyncTask worker thread. For each id index i, it reads the database for the id's
     * payments, invoice, customer, images and settings. It then builds one report map in
     * reportData under "i" and appends the matching output path to pdfPaths. The page later
     * renders these maps one at a time.
     */
    private void generatePdfs() {

        paymentRepo = new PaymentDetailLoader();
        invoiceRows = new ArrayList<>();
        payments = new ArrayList<>();

        String paymentsNumber = "";

        for (int i = 0; i < uniqueIds.size(); i++) {

            // An id may hold several comma-separated payment keys. Each key becomes one row in
            // invoiceRows and adds its amount to the id's total, while the header fields come from
            // the lookups of the last key.
            String[] paymentKeyArray = uniqueIds.get(i).split(",");

            invoiceRows = new ArrayList<>();

            invoiceRepo = new InvoiceDetailStore();
            customerRepo = new PeopleDetailStore();

            // The static flag is set while the lookups for this id run and cleared once every key
            // of the id has been read.
            constants.AppConstants.generatingPdf = true;

            invoices = new ArrayList<>();
            customers = new ArrayList<>();
            String extra = "0";
            // extra and totalAmount are reset for each id, so totals and the sales-receipt label
            // never carry over between documents.
            double totalAmount = 0.0;

            if (paymentKeyArray.length > 0) {

                for (int pk = 0; pk < paymentKeyArray.length; pk++) {

                    // The payment's image field is passed to loadInvoiceDetails as the invoice
                    // key, so a payment with a null image keeps the invoice list of the previous
                    // key in this id.
                    payments = paymentRepo.getCreditNotes(activity, "no", paymentKeyArray[pk], "", "", "");
                    if (payments.size() > 0) {
                        if (payments.get(0).image != null) {
                            invoices = invoiceRepo.loadInvoiceDetails(activity, payments.get(0).image, "ONE", "", "no", "", "", 0);
                        }
                    }
                    // With an invoice, the customer is looked up by the invoice's customer pk (fax);
                    // without one, by the payment's getExtraInfo. invoices and customers reset
                    // only per id, so a key with no match keeps the previous key's records.
                    // customers must be non-empty here because get(0) follows.
                    if (invoices.size() > 0) {
                        customers = customerRepo.loadPeopleDetails(activity, String.valueOf(invoices.get(0).fax), "ONE", "no");
                    } else {
                        if (payments.size() > 0)
                            if (!payments.get(0).getExtraInfo().equals("")) {
                                customers = customerRepo.loadPeopleDetails(activity, payments.get(0).getExtraInfo(), "ONE", "no");
                            }
                    }

                    // Builds the customer block from the non-empty fields: website first, then
                    // address, phone and email each on a new line. City and mobile are appended to
                    // the last line with " - ". For example, phone "P", city "C" and mobile "M"
                    // end the block as "P - C - M".
                    StringBuilder detailsBuilder = new StringBuilder();

                    if (!customers.get(0).website.equals("")) {
                        detailsBuilder.append(customers.get(0).website);
                    }
                    if (!customers.get(0).address.equals("")) {
                        detailsBuilder.append("\n").append(customers.get(0).address);
                    }
                    if (!customers.get(0).phone.equals("")) {
                        detailsBuilder.append("\n").append(customers.get(0).phone);
                    }
                    if (!customers.get(0).email.equals("")) {
                        detailsBuilder.append("\n").append(customers.get(0).email);
                    }
                    if (!customers.get(0).city.equals("")) {
                        detailsBuilder.append(" - ").append(customers.get(0).city);
                    }
                    if (!customers.get(0).mobile.equals("")) {
                        detailsBuilder.append(" - ").append(customers.get(0).mobile);
                    }


                    // CUSTOMER_ORG takes the customer's street field, and CUSTOMER_FNAME joins
                    // firstName and company with a space.
                    HashMap<String, String> item = new HashMap<>();
                    item.put("CUSTOMER_ADDRESS", detailsBuilder.toString());
                    item.put("CUSTOMER_ORG", customers.get(0).street);
                    item.put("CUSTOMER_FNAME", customers.get(0).firstName + " " + customers.get(0).company);
                    if (invoices.size() > 0) {
                        // Once any key of this id has an invoice whose extra is "1", extra stays
                        // "1" for the whole id, and the invoice table label switches to the sales
                        // receipt wording.
                        if (invoices.get(0).extra.equalsIgnoreCase("1")) {
                            extra = "1";
                        }
                        item.put("CURRENCY", invoices.get(0).currency);
                        item.put("INVOICE_NUMBER", invoices.get(0).priority);
                    } else {
                        item.put("CURRENCY", customers.get(0).imageUrl);
                        item.put("INVOICE_NUMBER", "");
                    }

                    item.put("DATE", payments.get(0).unit);
                    item.put("PAYMENT_NUMBER", payments.get(0).getDescription());
                    item.put("PAYMENT_TYPE", payments.get(0).price);
                    item.put("PAYMENT_NOTE", payments.get(0).getNotes());
                    item.put("SINGLE_AMOUNT", payments.get(0).tag);
                    // Double.parseDouble throws NumberFormatException for an empty or non-numeric
                    // tag, and nothing in this method catches it. With tags "10" and "15.5",
                    // totalAmount becomes 25.5.
                    totalAmount += Double.parseDouble(payments.get(0).tag);

                    invoiceRows.add(item);
                }
            }

            constants.AppConstants.generatingPdf = false;

            // TOTAL_PAYMENT is stored on the first row only. At least one row always exists here,
            // because splitting even an empty id yields one key and the loop adds a row for every
            // key that gets this far.
            HashMap<String, String> temp = invoiceRows.get(0);
            temp.put("TOTAL_PAYMENT", String.valueOf(totalAmount));
            invoiceRows.set(0, temp);

            String paymentFileName = "";

            // The per-id file name joins the title preference, "# " and the payment number. With
            // default preferences and payment number 42 it is "Payment# 42", or "Payment Made# 42"
            // when moduleId is 19. sendPdf's attachment filter relies on the "# number.pdf"
            // ending.
            if (Objects.equals(moduleId, String.valueOf(19))) {
                paymentFileName = prefs.getString("PaymentMadeTitleKey", "Payment Made") + "# " + payments.get(0).getDescription();
            } else {
                paymentFileName = prefs.getString("PaymentKey", "Payment") + "# " + payments.get(0).getDescription();
            }
            // Collects the payment number of every id processed so far, separated by commas, for
            // the combined title. For numbers 3, 4 and 5 it reads "3,4,5" after the third id.
            paymentsNumber = paymentsNumber.equalsIgnoreCase("") ? payments.get(0).getDescription() : paymentsNumber + "," + payments.get(0).getDescription();
            // The combined title is only set for two or more ids. With more than five, it is the
            // count plus a plural label, such as "7 Payments". With two to five, it is the label
            // plus the joined numbers, such as "Payment# 3,4". It is rewritten on every id, so the
            // last id's value stands.
            if (uniqueIds.size() > 1) {
                if (uniqueIds.size() > 5) {
                    if (Objects.equals(moduleId, String.valueOf(19))) {
                        combinedTitle = uniqueIds.size() + " " + prefs.getString("PaymentMadeTitleKey", "Payment Made");
                    } else {
                        combinedTitle = uniqueIds.size() + " " + prefs.getString("PaymentsKey", "Payments");
                    }

                } else {
                    if (Objects.equals(moduleId, String.valueOf(19))) {
                        combinedTitle = prefs.getString("PaymentMadeTitleKey", "Payment Made") + "# " + paymentsNumber;
                    } else {
                        combinedTitle = prefs.getString("PaymentKey", "Payment") + "# " + paymentsNumber;
                    }
                }

            }

            HashMap<String, Object> reportMap = new HashMap<>();
            HashMap<String, Object> invoiceReport = new HashMap<>();

            // A new database connection is opened for each id and closed after the logo size is
            // read. buildPdfSettings opens its own connection.
            DatabaseHelper2 db = new DatabaseHelper2(activity);
            db.open();
            // Images of type "3" for the current company. Their first entry is the template
            // background used when the company template is chosen.
            List<TableImageInfo> otherImages = db.queryImages(db.getImageId(prefs.getString(constants.AppConstants.companyIdKey, "1"), "3"));
            String signatureImage = "";
            String signatureID2 = "";
            String signatureName = "";
            String signatureTitle = "";
            String signatureDate = "";

            String name2 = "";
            String title2 = "";
            String alignment2 = "2";
            String signatureAlignment = "0";
            String signatureDate1 = "";

            // Signature mode "1" with an invoice takes the signature image linked to the invoice's
            // accountId. Signature mode "2", mode "1" without an invoice, or no valid mode all
            // take the company image of type "1".
            if (companies.size() > 0 && companies.get(0).getSignatureMode() != null && !companies.get(0).getSignatureMode().equalsIgnoreCase("") && (companies.get(0).getSignatureMode().equalsIgnoreCase("1") || companies.get(0).getSignatureMode().equalsIgnoreCase("2"))) {
                if (companies.get(0).getSignatureMode().equalsIgnoreCase("1") && invoices.size() > 0) {
                    signatureID2 = db.getInvoiceImageId(invoices.get(0).accountId, "imagetoinvoice", 1);
                } else {
                    signatureID2 = db.getImageId(companies.get(0).getCompanyId(), "1");
                }
            } else {
                signatureID2 = db.getImageId(companies.get(0).getCompanyId(), "1");
            }


            // The company image of type "2" fills the second signature slot. Its base64 is kept in
            // logoString, together with name2, title2 and its date.
            String imageId = db.getImageId(companies.get(0).getCompanyId(), "2");

            // Date_format setting: 2 selects dd MMMM yyyy, 1 selects dd MMM yyyy, and any other
            // value selects yyyy/MM/dd. The same mapping is used for the signature dates and the
            // payment date.
            int dateFormatSetting = db.getSettingValue(7, 1, "Date_format");

            if (signatureID2 != null && !signatureID2.equals("")) {

                List<TableImageInfo> imagesList = db.queryImages(signatureID2);

                if (!imagesList.isEmpty()) {

                    TableImageInfo imgInfo = imagesList.get(0);

                    byte[] imageBytes = imgInfo.getImageData();

                    Bitmap bitmap;

                    // Blobs of ten bytes or fewer are treated as having no image. A blob that does
                    // not decode to a bitmap also leaves signatureImage empty.
                    if (imageBytes != null && imageBytes.length > 10) {

                        bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(imageBytes));
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        if (bitmap != null) {
                            bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                            signatureImage = AppUtils.toBase64(AppUtils.compressBitmap(activity, bitmap));
                        }
                    }
                    String signInfo = imgInfo.getSignInfo();

                    // signInfo is JSON holding the signer's name, title and alignment. A parse
                    // error or any other exception only clears this signature's date, leaving name
                    // and title as far as they were read.
                    if (!signInfo.equalsIgnoreCase("")) {
                        try {

                            String signDate = imgInfo.getDateValue() + "";

                            JSONObject jsonobj = new JSONObject(imgInfo.getSignInfo());

                            if (jsonobj.has("signName"))
                                signatureName = jsonobj.get("signName").toString();

                            if (jsonobj.has("signTitle"))
                                signatureTitle = jsonobj.get("signTitle").toString();

                            if (jsonobj.has("signAlignment")) {
                                signatureAlignment = jsonobj.get("signAlignment").toString();
                            } else {
                                signatureAlignment = "0";
                            }


                            String haveSignDate = "";

                            // IsDateshow, read as a boolean, takes priority over a raw signDate
                            // value when both keys are present.
                            if (jsonobj.has("IsDateshow")) {
                                haveSignDate = AppUtils.isTrue(jsonobj.getString("IsDateshow")) ? "1" : "0";
                            } else {
                                if (jsonobj.has("signDate")) {

                                    haveSignDate = jsonobj.getString("signDate");

                                }
                            }

                            if (signDate != null && !signDate.equalsIgnoreCase("")) {

                                // The stored date is not used here; the current time is shown
                                String finalTimestamp = String.valueOf(Calendar.getInstance().getTimeInMillis());

                                signatureDate1 = formatPaymentDate(dateFormatSetting, finalTimestamp);

                                // A base64 string of 15 characters or fewer counts as no image.
                                // With no image, no name and no title, the date is dropped, so an
                                // empty signature block prints no lone date.
                                boolean signatureImageBlank = signatureImage.length() <= 15;
                                boolean signatureNamesBlank = signatureTitle.equalsIgnoreCase("") && signatureName.equalsIgnoreCase("");

                                if (signatureImageBlank && signatureNamesBlank) {
                                    signatureDate1 = "";
                                }

                            } else {
                                signatureDate1 = "";
                            }

                        } catch (Exception e) {
                            signatureDate1 = "";
                        }
                    }
                }
            }

            String logoString = "";
            if (imageId != null && !imageId.equals("")) {

                List<TableImageInfo> imagesList = db.queryImages(imageId);

                if (!imagesList.isEmpty()) {

                    TableImageInfo imgInfo = imagesList.get(0);

                    byte[] imageBytes = imgInfo.getImageData();

                    Bitmap bitmap;

                    // Same ten-byte threshold as the first signature, applied to the type "2"
                    // image.
                    if (imageBytes != null && imageBytes.length > 10) {

                        bitmap = BitmapFactory.decodeStream(new ByteArrayInputStream(imageBytes));
                        ByteArrayOutputStream stream = new ByteArrayOutputStream();
                        bitmap.compress(Bitmap.CompressFormat.PNG, 100, stream);
                        logoString = AppUtils.toBase64(AppUtils.compressBitmap(activity, bitmap));
                    }
                    String signInfo = imgInfo.getSignInfo();

                    if (!signInfo.equalsIgnoreCase("")) {
                        try {

                            String signDate = imgInfo.getDateValue() + "";

                            JSONObject jsonobj = new JSONObject(imgInfo.getSignInfo());

                            if (jsonobj.has("signName"))
                                name2 = jsonobj.get("signName").toString();

                            if (jsonobj.has("signTitle"))
                                title2 = jsonobj.get("signTitle").toString();

                            if (jsonobj.has("signAlignment")) {
                                alignment2 = jsonobj.get("signAlignment").toString();
                            } else {
                                // Alignment defaults to "2" here and to "0" for the first
                                // signature, so the two blocks default to different positions.
                                alignment2 = "2";
                            }


                            String haveSignDate = "";

                            if (jsonobj.has("IsDateshow")) {
                                haveSignDate = AppUtils.isTrue(jsonobj.getString("IsDateshow")) ? "1" : "0";
                            } else {
                                if (jsonobj.has("signDate")) {

                                    haveSignDate = jsonobj.getString("signDate");

                                }
                            }

                            // The second signature's date is shown only when a stored date exists
                            // and the flag is not "0". The stored value is parsed as epoch
                            // milliseconds, so a non-numeric value throws and is caught below,
                            // which clears the date.
                            if (signDate != null && !signDate.equalsIgnoreCase("") && !haveSignDate.equalsIgnoreCase("0")) {

                                Calendar cal = Calendar.getInstance();
                                cal.setTimeInMillis(Long.parseLong(signDate));

                                SimpleDateFormat formatter = new SimpleDateFormat("yyyy/MM/dd");
                                SimpleDateFormat sdf;

                                if (dateFormatSetting == 2) { //dd MMMM yyyy
                                    sdf = new SimpleDateFormat("dd MMMM yyyy");

                                } else if (dateFormatSetting == 1) {  //dd MMM yyyy
                                    sdf = new SimpleDateFormat("dd MMM yyyy");
                                } else {
                                    sdf = new SimpleDateFormat("yyyy/MM/dd");
                                }

                                signatureDate = sdf.format(cal.getTime());

                                // As with the first signature, a date with no image and no name or
                                // title is cleared.
                                if (logoString.length() <= 15) {
                                    if (title2.equalsIgnoreCase("") && name2.equalsIgnoreCase("")) {
                                        signatureDate = "";
                                    }
                                }

                            } else {
                                signatureDate = "";
                            }

                        } catch (Exception e) {
                            signatureDate = "";
                        }
                    }
                }
            }

            String imageData = "";

            int height = 0, width = 0;

            // The company logo comes from the company record rather than the image table. Logos of
            // five bytes or fewer become an empty string with zero dimensions.
            TableCompaniesInfo companiesInfo = db.getCompanyRecord(companies.get(0).getCompanyId());

            try {

                byte[] imgByteAray = companiesInfo.getCompanyLogo();

                if (imgByteAray != null && imgByteAray.length > 5) {
                    Bitmap bm = BitmapFactory.decodeStream(new ByteArrayInputStream(imgByteAray));
                    ByteArrayOutputStream stream = new ByteArrayOutputStream();
                    bm.compress(Bitmap.CompressFormat.PNG, 100, stream);

                    // The raw pixel size feeds computeLogoSize, which scales it to the chosen logo
                    // size setting.
                    height = bm.getHeight();
                    width = bm.getWidth();

                    imageData = AppUtils.toBase64(AppUtils.compressBitmap(activity, bm));
                } else {
                    imageData = "";
                }

            } catch (Exception e) {
                e.printStackTrace();
                imageData = "";
            }

            // The currency comes from the invoice when there is one, otherwise from the customer's
            // imageUrl field. parseCurrency must return at least two entries, symbol at index 0
            // and code at index 1.
            String[] currencyList;
            if (invoices.size() > 0) {
                currencyList = AppUtils.parseCurrency(invoices.get(0).currency);
            } else {
                currencyList = AppUtils.parseCurrency(customers.get(0).imageUrl);
            }

            String currencySymbol = currencyList[0];
            String currencyCode = currencyList[1];

            Bitmap bitmap = null;
            String customTemplateName = "";
            // true when the company's template is used instead of one stored on the invoice
            boolean useCompanyTemplate = true;
            try {

                // The invoice's tax field can hold JSON whose PdfTemp object names a template.
                // Without an invoice, or without that JSON, customTemplateName stays empty and the
                // company template is used. A tax value that is not valid JSON throws and is
                // caught below, leaving useCompanyTemplate true.
                if (invoices.size() > 0) {
                    if (invoices.get(0).tax != null && !invoices.get(0).tax.equalsIgnoreCase("")) {

                        String tax = invoices.get(0).tax;

                        JSONObject jsonObject = new JSONObject(tax);
                        if (jsonObject.has("PdfTemp")) {
                            JSONObject jsonObject1 = jsonObject.getJSONObject("PdfTemp");
                            if (jsonObject1.has("pdfTemplate")) {
                                String template = "";

                                if (companies.size() > 0) {

                                    if (!companies.get(0).getTemplateName().equalsIgnoreCase("")) {

                                        template = companies.get(0).getTemplateName();

                                    }
                                } else {
                                    template = "";
                                }

                                String pdfTemplate = jsonObject1.getString("pdfTemplate");

                                // The company template is kept only when the invoice asks for
                                // "CompanyTemplate" and the company's own template is not "custom"
                                // in any case. For example, pdfTemplate "Template4.png" gives
                                // useCompanyTemplate false and customTemplateName "Template4.png".
                                useCompanyTemplate = pdfTemplate.equalsIgnoreCase("CompanyTemplate")
                                        && !template.equalsIgnoreCase("custom");

                                if (!useCompanyTemplate) {
                                    customTemplateName = jsonObject1.getString("pdfTemplate");
                                } else {
                                    customTemplateName = "";
                                }

                            } else {
                                customTemplateName = "";
                            }
                        } else {
                            customTemplateName = "";
                        }
                    } else {
                        customTemplateName = "";
                    }
                } else {
                    customTemplateName = "";
                }


                // With a named, non-default company template, its name becomes customTemplateName,
                // and the type "3" company image is decoded as the background. Default names load
                // the bundled blank template asset instead.
                if (useCompanyTemplate) {
                    if (companies.size() > 0) {

                        if (!companies.get(0).getTemplateName().equalsIgnoreCase("")
                                && !companies.get(0).getTemplateName().equalsIgnoreCase("default")
                                && !companies.get(0).getTemplateName().equalsIgnoreCase("default template")
                                && !companies.get(0).getTemplateName().equalsIgnoreCase("DefaultTemplate")) {

                            customTemplateName = companies.get(0).getTemplateName();

                            if (otherImages != null && !otherImages.isEmpty() && otherImages.get(0).getImageData() != null
                                    && !String.valueOf(otherImages.get(0).getImageData()).equalsIgnoreCase("")) {

                                byte[] byteArray;
                                byteArray = otherImages.get(0).getImageData();
                                bitmap = AppUtils.decodeBitmap(byteArray);

                            }
                        } else {
                            try {
                                bitmap = BitmapFactory.decodeStream(activity.getAssets().open("templates_blank/datatemplate_blank.png"));
                            } catch (Exception e) {
                            }
                        }

                    } else {

                        // Without any company record, the type "3" image is still tried as the
                        // background.
                        if (otherImages != null && !otherImages.isEmpty() && otherImages.get(0).getImageData() != null && !String.valueOf(otherImages.get(0).getImageData()).equalsIgnoreCase("")) {

                            byte[] byteArray;
                            byteArray = otherImages.get(0).getImageData();
                            bitmap = AppUtils.decodeBitmap(byteArray);
                        }

                    }

                }

            } catch (Exception e) {
                e.printStackTrace();
            }

            // If no background has been found yet, a named template is read from the local
            // template folder, or downloaded into it when missing and the network is up. Default
            // or empty names skip straight to the blank asset.
            if (bitmap == null) {

                try {
                    if (!customTemplateName.equalsIgnoreCase("default") && !customTemplateName.equalsIgnoreCase("default template") && !customTemplateName.equalsIgnoreCase("DefaultTemplate") && !customTemplateName.trim().equalsIgnoreCase("")) {

                        File TemplateDir = new File(AppUtils.getTemplateDir(activity) + customTemplateName);
                        if (!TemplateDir.exists()) {
                            if (AppUtils.isNetworkAvailable(activity)) {

                                // The template number is the name with "Template" and ".png"
                                // removed. For "Template12.png" it is "12", which appears twice in
                                // the download path.
                                String templateNumber = customTemplateName.replace("Template", "");
                                templateNumber = templateNumber.replace(".png", "");

                                String url = "https://www.pdf-assets.example/public/pdf_template/Template" + templateNumber + "/template_image" + templateNumber + ".png";

                                URL urls = new URL(url);
                                // FirebasePerfUrlConnection.instrument wraps the connection so
                                // Firebase Performance Monitoring records the request. The stream
                                // is closed even if decoding fails.
                                URLConnection connection = (URLConnection) FirebasePerfUrlConnection.instrument(urls.openConnection());
                                InputStream inputStream = connection.getInputStream();
                                try {
                                    bitmap = BitmapFactory.decodeStream(inputStream);
                                } finally {
                                    inputStream.close();
                                }

                                // A downloaded template is compressed and written to the cache
                                // file, so the next run decodes it from disk instead of
                                // downloading it again.
                                if (bitmap != null) {
                                    byte[] byteArray = AppUtils.compressBitmap(activity, bitmap);
                                    TemplateDir.createNewFile();

                                    File file = TemplateDir.getAbsoluteFile();
                                    OutputStream os = new FileOutputStream(file, false);
                                    try {
                                        os.write(byteArray);
                                        os.flush();
                                    } finally {
                                        os.close();
                                    }
                                }

                            }
                        } else {
                            bitmap = BitmapFactory.decodeFile(TemplateDir.getPath());
                        }

                    }

                    // The blank template is only used when loading above did not fail
                    if (bitmap == null) {
                        try {
                            bitmap = BitmapFactory.decodeStream(activity.getAssets().open("templates_blank/datatemplate_blank.png"));

                        } catch (Exception e) {
                        }
                    }

                } catch (Exception e) {
                }

            }

            // Font size presets for the main title, company title, company detail and body text.
            // Small gives 17/14/8/9, Large 19/16/10/11 and Extra Large 20/17/11/12. Any other
            // value, or null, gives 18/15/9/10.
            int mainTitleSize, companyTitleSize, companyDetailSize;

            String fontSize = companies.get(0).getFontSize();

            // In mode 7 the font size comes from the preview style, not the company.
            if (mode == 7) {
                fontSize = templateStyles.get(0).getFontSize();
            }

            int size = 10;

            if (fontSize != null) {
                if (fontSize.equalsIgnoreCase("Small")) {
                    mainTitleSize = 17;
                    companyTitleSize = 14;
                    companyDetailSize = 8;
                    size = 9;

                } else if (fontSize.equalsIgnoreCase("Large")) {
                    mainTitleSize = 19;
                    companyTitleSize = 16;
                    companyDetailSize = 10;
                    size = 11;

                } else if (fontSize.equalsIgnoreCase("Extra Large")) {
                    mainTitleSize = 20;
                    companyTitleSize = 17;
                    companyDetailSize = 11;
                    size = 12;
                } else {
                    mainTitleSize = 18;
                    companyTitleSize = 15;
                    companyDetailSize = 9;
                    size = 10;
                }

            } else {

                mainTitleSize = 18;
                companyTitleSize = 15;
                companyDetailSize = 9;
                size = 10;

            }

            // Mode 7 always uses the bitmap passed to its constructor as the background, replacing
            // whatever was loaded above.
            if (mode == 7) {
                bitmap = background;
            }
            // The chosen background is sent as a base64 string, not inside the report map, which
            // keeps background_image empty.
            String templates = AppUtils.toBase64(AppUtils.compressBitmap(activity, bitmap));


            invoiceReport.put("background_image", "");
            JSONObject invoiceTemplate = new JSONObject();
            try {

                invoiceTemplate.put("templates", templates);

                JSONArray templateArray = new JSONArray();
                templateArray.put(invoiceTemplate);

                // The text written is a script-style assignment, templates = '[...]', holding a
                // one-element JSON array. It is saved in the MI/PDF folder that also holds
                // pdfkit.html.
                String output = "templates = '" + templateArray + "'";
                helper.writeTextFile(AppUtils.getStoragePath(activity) + File.separator + "MI" + File.separator + "PDF" + File.separator, "templates.txt", output);

            } catch (Exception e) {
                e.printStackTrace();
            }

            // The background's pixel size is sent only when the company template name is exactly
            // "Custom", matched case-sensitively, unlike the case-insensitive "custom" test
            // earlier.
            if (bitmap != null && companies.get(0).getTemplateName().equals("Custom")) {

                invoiceReport.put("background_image_height", bitmap.getHeight());
                invoiceReport.put("background_image_width", bitmap.getWidth());

            }

            //titles
            String invoiceTitle = "";

            // The header preference is used as the title unless it still holds the untranslated
            // placeholder in one of the listed languages. In that case the plain payment-made or
            // payment-receipt title replaces it.
            if (Objects.equals(moduleId, String.valueOf(19))) {
                invoiceTitle = prefs.getString("PDF_HeaderPaymentMadeKey", "PDF header for Payment Made");

                if (invoiceTitle.equalsIgnoreCase("PDF header for Payment Made")
                        || invoiceTitle.equalsIgnoreCase("En-tête PDF pour le paiement effectué") // French
                        || invoiceTitle.equalsIgnoreCase("PDF -Header für die Zahlung erfolgt") // German
                        || invoiceTitle.equalsIgnoreCase("Intestazione PDF per il pagamento effettuato") // Italian
                        || invoiceTitle.equalsIgnoreCase("Encabezado PDF para el pago realizado") // Spanish
                        || invoiceTitle.equalsIgnoreCase("支払いのためのPDFヘッダー") // Japanese
                        || invoiceTitle.equalsIgnoreCase("Cabeçalho em PDF para pagamento feito") // Portuguese
                        || invoiceTitle.equalsIgnoreCase("PDF -header voor betaling") // Dutch
                        || invoiceTitle.equalsIgnoreCase("PDF -rubrik för betalning gjord") // Swedish
                        || invoiceTitle.equalsIgnoreCase("भुगतान के लिए पीडीएफ हेडर") // Hindi
                        || invoiceTitle.equalsIgnoreCase("ચુકવણી માટે પીડીએફ હેડર")) { // Gujarati

                    invoiceTitle = prefs.getString("PaymentMadeTitleKey", "Payment Made");

                }

            } else {

                invoiceTitle = prefs.getString("PDF_HeaderForPaymentReceiptKey", "PDF header for Payment Receipt");

                if (invoiceTitle.equalsIgnoreCase("PDF header for Payment Receipt")
                        || invoiceTitle.equalsIgnoreCase("En-tête PDF pour le reçu de paiement") // French
                        || invoiceTitle.equalsIgnoreCase("PDF -Header für die Zahlungsbelegung") // German
                        || invoiceTitle.equalsIgnoreCase("Intestazione PDF per ricevuta di pagamento") // Italian
                        || invoiceTitle.equalsIgnoreCase("Encabezado PDF para el recibo de pago") // Spanish
                        || invoiceTitle.equalsIgnoreCase("支払い領収書のPDFヘッダー") // Japanese
                        || invoiceTitle.equalsIgnoreCase("Cabeçalho em PDF para recibo de pagamento") // Portuguese
                        || invoiceTitle.equalsIgnoreCase("PDF -header voor betalingsbewijs") // Dutch
                        || invoiceTitle.equalsIgnoreCase("PDF -rubrik för betalningskvitto") // Swedish
                        || invoiceTitle.equalsIgnoreCase("भुगतान रसीद के लिए पीडीएफ हैडर") // Hindi
                        || invoiceTitle.equalsIgnoreCase("ચુકવણી રસીદ માટે પીડીએફ હેડર")) { // Gujarati

                    invoiceTitle = prefs.getString("PaymentReceiptKey", "Payment Receipt");

                }

            }

            // The final title is upper-cased in the default locale before it goes into the report.
            invoiceReport.put("invoice_report_title", invoiceTitle.toUpperCase());
            invoiceReport.put("invoice_report_title_style", AppUtils.getTextStyle(String.valueOf(mainTitleSize)));

            /**********************company information*************************/
            //company logo
            invoiceReport.put("company_logo", imageData);

            //company name
            invoiceReport.put("company_name_title", companies.get(0).getCompanyName() + "");
            invoiceReport.put("company_name_title_style", AppUtils.getTextStyle(String.valueOf(companyTitleSize)));

            // Each optional company field goes through valueOrDefault, with the localized label
            // for that field as the second argument where one is given.
            invoiceReport.put("reg_no", AppUtils.valueOrDefault(companies.get(0).getRegistrationNo(), prefs.getString("RegistrationNumberKeyForCompany", "Reg. No")));
            invoiceReport.put("vat_no", AppUtils.valueOrDefault(companies.get(0).getTaxId(), prefs.getString("VatNoKey", "Tax ID")));
            invoiceReport.put("street_1", AppUtils.valueOrDefault(companies.get(0).getStreet1(), ""));
            invoiceReport.put("street_2", AppUtils.valueOrDefault(companies.get(0).getStreet2(), ""));
            invoiceReport.put("city", companies.get(0).getCity());
            invoiceReport.put("state", companies.get(0).getState());
            invoiceReport.put("pin_code", AppUtils.valueOrDefault(companies.get(0).getZip(), ""));
            invoiceReport.put("country", AppUtils.valueOrDefault(companies.get(0).getCountry(), ""));
            invoiceReport.put("phone_no", AppUtils.valueOrDefault(companies.get(0).getPhone(), prefs.getString("PhoneKey", "Phone")));
            invoiceReport.put("mobile_no", AppUtils.valueOrDefault(companies.get(0).getMobile(), prefs.getString("MobileKey", "Mobile")));
            invoiceReport.put("company_fax_no", AppUtils.valueOrDefault(companies.get(0).getFax(), prefs.getString("FaxKey", "Fax")));
            invoiceReport.put("company_email", AppUtils.valueOrDefault(companies.get(0).getEmail(), ""));
            invoiceReport.put("website", AppUtils.valueOrDefault(companies.get(0).getWebsite(), ""));

            String company_font_size = String.valueOf(companyDetailSize); //set your font size of company info here

            invoiceReport.put("company_detail_style", AppUtils.getTextStyle(company_font_size));


            // Starts from the medium logo size string resource and is replaced by the stored
            // logo_size setting when one exists.
            String logoSize = activity.getResources().getString(com.evdedor.timetracker.R.string.mediuam);
            if (db.hasSetting(7, 1, "logo_size")) {
                logoSize = AppUtils.resolveLogoSize(db.getSettingValue(7, 1, "logo_size"), 13);
            }

            invoiceReport.put("company_logo_size", logoSize);

            // The database is closed here. The rest of the report uses values already read, and
            // buildPdfSettings opens its own connection.
            db.close();
            // The returned array holds the width at index 0 and the height at index 1.
            float[] mLogoSize = AppUtils.computeLogoSize(height, width, logoSize);

            invoiceReport.put("company_logo_height", mLogoSize[1]);
            invoiceReport.put("company_logo_width", mLogoSize[0]);

            invoiceReport.put("currency_code", currencyCode);

            //billing address
            HashMap<String, Object> billingAddress = new HashMap<>();
            billingAddress.put("billing_address_label", prefs.getString("ReceivedFromKey", "Received From:"));

            String full_name = "";
            // full_name is filled only when the customer's street field is empty. It then joins
            // firstName and company, or uses whichever of the two is non-empty. For example,
            // firstName "Ana" and company "Ruiz" give "Ana Ruiz", while company alone gives just
            // the company.
            if (customers.get(0).street == null || customers.get(0).street.equalsIgnoreCase("")) {

                if (customers.get(0).firstName == null || customers.get(0).firstName.equalsIgnoreCase("")) {
                    full_name = customers.get(0).company;
                } else if (customers.get(0).company == null || customers.get(0).company.equalsIgnoreCase("")) {
                    full_name = customers.get(0).firstName;
                } else {
                    full_name = customers.get(0).firstName + " " + customers.get(0).company;
                }
            }

            billingAddress.put("full_name", full_name);
            billingAddress.put("firstname", customers.get(0).firstName);
            billingAddress.put("lastname", customers.get(0).company);

            billingAddress.put("billing_address_customer", customers.get(0).street);
            // The customer's zip field is the value sent as contact_email, and sendPdf also uses
            // it as the email recipient.
            billingAddress.put("contact_email", AppUtils.valueOrDefault(customers.get(0).zip, ""));
            billingAddress.put("billing_reg_no", AppUtils.valueOrDefault(customers.get(0).registrationNo, prefs.getString("RegistrationNumberKeyForCompany", "Reg. No")));
            billingAddress.put("billing_vat_no", AppUtils.valueOrDefault(customers.get(0).extra1, prefs.getString("VatNoKey", "Tax ID")));
            billingAddress.put("business_no", AppUtils.valueOrDefault(customers.get(0).state, prefs.getString("BusinessNo:key", "Business No:")));
            billingAddress.put("home_no", AppUtils.valueOrDefault(customers.get(0).taxJson, prefs.getString("HomeNo:key", "Home No:") + " "));
            billingAddress.put("fax_no", AppUtils.valueOrDefault(customers.get(0).faxNo, prefs.getString("Fax:Key", "Fax:") + " "));

            String billing_address_label_font_size = String.valueOf(companyDetailSize); //set your font size of company info here

            billingAddress.put("billing_address_label_style", AppUtils.getTextStyle(billing_address_label_font_size));

            // Billing lines come from the invoice only when its billingFlag is "1". Otherwise
            // every billing line is empty.
            if (invoices.size() > 0 && invoices.get(0).billingFlag != null && invoices.get(0).billingFlag.equalsIgnoreCase("1")) {
                billingAddress.put("billing_street_1", invoices.get(0).billingStreet1);
                billingAddress.put("billing_street_2", invoices.get(0).billingStreet2);

                billingAddress.put("billing_city", invoices.get(0).billingCity);
                billingAddress.put("billing_state", invoices.get(0).billingState);
                billingAddress.put("billing_pin_code", invoices.get(0).billingZip);
                billingAddress.put("billing_country", invoices.get(0).billingCountry);
            } else {
                billingAddress.put("billing_street_1", "");
                billingAddress.put("billing_street_2", "");

                billingAddress.put("billing_city", "");
                billingAddress.put("billing_state", "");
                billingAddress.put("billing_pin_code","");
                billingAddress.put("billing_country", "");
            }

            // The customer's title field is sent as the billing mobile number.
            billingAddress.put("billing_mobile_no", AppUtils.valueOrDefault(customers.get(0).title, prefs.getString("MobileKey", "Mobile")));

            invoiceReport.put("billing_address", billingAddress);

            //shipping address
            HashMap<String, Object> shipAddress = new HashMap<>();
            shipAddress.put("shipping_address_label", prefs.getString("ShipFromTitleKey", "Ship From:"));
            // The shipping block reuses full_name, so it is empty when the customer has a street
            // value.
            shipAddress.put("shipping_address_customer", full_name);
            shipAddress.put("shipping_address_label_style", AppUtils.getTextStyle(String.valueOf(companyDetailSize)));

            // Shipping lines come from the invoice's secondary fields only when secondaryFlag is
            // "1".
            if (invoices.size() > 0 && invoices.get(0).secondaryFlag != null && invoices.get(0).secondaryFlag.equalsIgnoreCase("1")) {

                shipAddress.put("shipping_street_1", invoices.get(0).secondaryStreet1);
                shipAddress.put("shipping_street_2", invoices.get(0).secondaryStreet2);
                shipAddress.put("shipping_city", invoices.get(0).secondaryCity);
                shipAddress.put("shipping_state", invoices.get(0).secondaryState);
                shipAddress.put("shipping_pin_code", invoices.get(0).secondaryZip);
                shipAddress.put("shipping_country", invoices.get(0).secondaryCountry);

            } else {
                shipAddress.put("shipping_street_1", "");
                shipAddress.put("shipping_street_2", "");
                shipAddress.put("shipping_city", "");
                shipAddress.put("shipping_state", "");
                shipAddress.put("shipping_pin_code", "");
                shipAddress.put("shipping_country", "");
            }
            invoiceReport.put("shipping_address", shipAddress);

            // shipping method
            HashMap<String, Object> shipMethod = new HashMap<>();
            shipMethod.put("shipping_method_label", prefs.getString("ShippingMethodKey", "Shipping Method") + ":");
            if (invoices.size() > 0) {
                // The invoice's discount field is shown as the shipping method.
                shipMethod.put("shipping_method", invoices.get(0).discount);
            } else {
                shipMethod.put("shipping_method", "");
            }
            shipMethod.put("shipping_method_label_style", AppUtils.getTextStyle(String.valueOf(companyDetailSize)));

            invoiceReport.put("shipping_method", shipMethod);

            /**********************end company information*************************/

            HashMap<String, Object> subTitle = new HashMap<>();
            if (invoices.size() > 0) {
                // The invoice's total field is shown as the sub-title. It is empty for payments
                // with no invoice.
                subTitle.put("sub_title_label", invoices.get(0).total);
            } else {
                subTitle.put("sub_title_label", "");
            }
            subTitle.put("sub_title_style", AppUtils.getTextStyle(String.valueOf(size)));
            invoiceReport.put("sub_title", subTitle);

            /************************LINE ITEMS AND TOTAL SENCTION**********************************/
            //payment information
            HashMap<String, Object> itemsMap = new HashMap<>();

            itemsMap.put("payment_details_label", prefs.getString("PaymentDetailsKey", "Payment Details"));
            itemsMap.put("payment_details_label_style", AppUtils.getTextStyle(String.valueOf(companyTitleSize)));

            itemsMap.put("payment_date_label", prefs.getString("DateKey", "Date"));

            if (Objects.equals(moduleId, String.valueOf(19))) {
                itemsMap.put("payment_number_label", prefs.getString("PaymentMadeNoTItleKey", "Payment Made #"));
            } else {
                itemsMap.put("payment_number_label", prefs.getString("PaymentNumberKey", "Payment #"));
            }

            itemsMap.put("payment_type_label", prefs.getString("TypeKey", "Type"));
            itemsMap.put("payment_note_label", prefs.getString("NotesKey", "Notes"));
            itemsMap.put("payment_amount_label", prefs.getString("AmountKey", "Amount"));

            itemsMap.put("payment_label_style", AppUtils.getTextStyle(String.valueOf(size)));

            ArrayList<HashMap<String, String>> lineItems = new ArrayList<>();

            // The payment table has a single row. Date, number, type and note come from the last
            // key's payment, while the amount is the summed totalAmount of all keys in this id.
            HashMap<String, String> map = new HashMap<>();
            map.put("payment_date", formatPaymentDate(dateFormatSetting, payments.get(0).unit));
            map.put("payment_number", payments.get(0).getDescription());
            map.put("payment_type", payments.get(0).price);
            map.put("payment_note", payments.get(0).getNotes());
            map.put("payment_amount", String.valueOf(totalAmount));
            lineItems.add(map);
            itemsMap.put("payment_data", lineItems);

            invoiceReport.put("payment_table", itemsMap);

            // invoice information
            //invoice numbers

            ArrayList<HashMap<String, String>> invoiceItemList = new ArrayList<>();
            HashMap<String, Object> invoiceItemsMap = new HashMap<>();
            // The label follows extra first: sales receipt when it is "1". Otherwise it is bill
            // for moduleId 19 and invoice for any other moduleId.
            if (extra.equalsIgnoreCase("1")) {
                invoiceItemsMap.put("invoice_number_label", prefs.getString("SalesReceiptKeyIDKey", "Sales Receipt #"));
            } else {
                if (Objects.equals(moduleId, String.valueOf(19))) {
                    invoiceItemsMap.put("invoice_number_label", prefs.getString("BillNoTitlekey", "Bill #"));
                }else{
                    invoiceItemsMap.put("invoice_number_label", prefs.getString("InvoiceKey", "Invoice #"));

                }
                }

            invoiceItemsMap.put("invoice_amount_label", prefs.getString("AmountKey", "Amount"));
            invoiceItemsMap.put("payment_notes_label", prefs.getString("NotesKey", "Notes"));
            invoiceItemsMap.put("payment_notes", payments.get(0).getNotes());


            // Lists each key's invoice number with that key's own amount, skipping keys without an
            // invoice. For example, rows with invoice numbers "INV1" and "" and amounts 10 and 5
            // yield a single entry for INV1 with amount 10.
            for (int j = 0; j < invoiceRows.size(); j++) {
                HashMap<String, String> item = new HashMap<>();
                if (invoiceRows.size() > 0) {
                    if (!invoiceRows.get(j).get("INVOICE_NUMBER").equals("")) {
                        item.put("invoice_number", invoiceRows.get(j).get("INVOICE_NUMBER"));
                        item.put("invoice_amount", invoiceRows.get(j).get("SINGLE_AMOUNT"));
                        invoiceItemList.add(item);

                    }
                }


            }
            invoiceItemsMap.put("invoice_data", invoiceItemList);

            invoiceItemsMap.put("invoice_label_style", AppUtils.getTextStyle(String.valueOf(size)));
            invoiceReport.put("payment_invoice_table", invoiceItemsMap);
            /************************END LINE ITEMS AND TOTAL SENCTION**********************************/

            //signature
            HashMap<String, String> signature = new HashMap<>();
            signature.put("Signature_1_image", signatureImage);
            signature.put("Signature_2_image", logoString);
            signature.put("Signature_2_alignment", alignment2);
            signature.put("Signature_2_name", name2);
            signature.put("Signature_2_title", title2);
            signature.put("Signature_2_date", signatureDate);
            signature.put("Signature_1_name", signatureName);
            signature.put("Signature_1_title", signatureTitle);
            signature.put("Signature_1_date", signatureDate1);
            signature.put("Signature_1_alignment", signatureAlignment);
            invoiceReport.put("Signature", signature);

            //hyperlink
            String moonInvoice = prefs.getString("MoonInvoiceHyperlinkKey", activity.getPackageName().equals("com.evdedor.posandroid") ? "Created by Acme Register" : "Created by Acme Billing");
            invoiceReport.put("invoice_hyperlink", moonInvoice);

            // The rupee sign is replaced by "Rs." before the symbol is sent; every other symbol is
            // sent as parsed.
            invoiceReport.put("selected_currency", currencySymbol.equals("₹") ? "Rs." : currencySymbol);

            // Language then country, as in "en-US" for language "en" and country "US".
            invoiceReport.put("lang_code", languageCode + "-" + countryCode);

            // Minimum and maximum fraction digits are both set from the configured decimal digit
            // count.
            invoiceReport.put("mindecimaldigit", decimalDigits);
            invoiceReport.put("maxdecimaldigit", decimalDigits);

            reportMap.put("invoice_report", invoiceReport);
            // buildPdfSettings queries the database again for every id, even though its settings
            // are the same for each id of a run.
            reportMap.put("PDFSettingsforInvoice", buildPdfSettings());

            // Mode 7 takes the paper size from the preview style. "1" means A4, empty or null
            // falls back to A4, and any other value means LETTER.
            String paperSize = companies.get(0).getPageSize();
            if (mode == 7) {
                paperSize = templateStyles.get(0).getPaperSize();
            }

            if (paperSize == null || paperSize.equalsIgnoreCase("")) {
                paperSize = "A4";
            } else {

                if (paperSize.equalsIgnoreCase("1")) {
                    paperSize = "A4";
                } else {
                    paperSize = "LETTER";
                }

            }
            reportMap.put("pageSize", paperSize);

            reportMap.put("platform", "android");
            // Customers whose pk is "unknowncustomer", or that value followed by "_" and the
            // company id, are reported as "unknowncustomer". Every other customer sends an empty
            // customerID.
            reportMap.put("customerID", customers.get(0).pk.equalsIgnoreCase("unknowncustomer") || customers.get(0).pk.equalsIgnoreCase("unknowncustomer_" + prefs.getString(constants.AppConstants.companyIdKey, "1")) ? "unknowncustomer" : "");


            // The string key "i" matches the lookup loadPreviewPage makes with
            // String.valueOf(currentIndex).
            reportData.put("" + i, reportMap);

            // Use static.pdf when mode is 7, otherwise use dynamic name
            if (mode == 7) {
                // Every mode 7 render writes to the same static.pdf, so each new preview replaces
                // the previous file.
                pdfPath = AppUtils.getStoragePath(activity) + File.separator + "MI" + File.separator + "PDF" + File.separator + "static.pdf";
            } else {
                pdfPath = AppUtils.getStoragePath(activity) + File.separator + "MI" + File.separator + paymentFileName + ".pdf";
            }

            // pdfPaths grows in step with reportData, so index i holds id i's file. pdfPaths is
            // only created in the constructor, so each instance runs generatePdfs just once.
            pdfPaths.add(pdfPath);

        }

    }

    // The Date_format flag picks the pattern as for the second signature: 2 dd MMMM yyyy,
    // 1 dd MMM yyyy, any other value yyyy/MM/dd.
    private String formatPaymentDate(int dateFormatFlag, String date) {
        return AppUtils.formatDate(date, dateFormatFlag == 2 ? "dd MMMM yyyy" : dateFormatFlag == 1 ? "dd MMM yyyy" : "yyyy/MM/dd");
    }

    /**
     * Creates a fresh WebView, stores it in the static pdfWebView field, and loads the pdfkit.html
     * copied by PdfTask. When the page finishes loading, it calls the page's invoice_pdf function
     * with the report at currentIndex. Must run on the UI thread.
     */
    private void loadPreviewPage() {
        String pdfFilePath = "file://" + AppUtils.getStoragePath(activity) + File.separator + "MI" + File.separator + "PDF" + File.separator + "pdfkit.html";

        // An array holds the flag because the anonymous client cannot assign a local. It ensures
        // the report is injected once even if onPageFinished fires again for the same view.
        final boolean[] didLoadPage = {false};
        try {
            constants.AppConstants.pdfWebView = new WebView(activity);
        } catch (Exception e) {
            // Falls back to the application context if creating the view with the activity throws.
            constants.AppConstants.pdfWebView = new WebView(activity.getApplicationContext());
        }


        WebSettings webSettings = constants.AppConstants.pdfWebView.getSettings();
        // File access is needed to load the page from local storage. JavaScript is needed for both
        // the invoice_pdf call and the bridge.
        webSettings.setAllowFileAccess(true);
        PdfJsBridge bridge = new PdfJsBridge(activity);
        // The name "AndroidFunction" is the object the page's script uses to reach onButtonClick.
        constants.AppConstants.pdfWebView.addJavascriptInterface(bridge, "AndroidFunction");
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        // LOAD_NO_CACHE makes each load read the page from disk again rather than reuse a cached
        // copy.
        webSettings.setCacheMode(WebSettings.LOAD_NO_CACHE);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setUseWideViewPort(true);

        webSettings.setBuiltInZoomControls(true);
        webSettings.setDisplayZoomControls(false);
        webSettings.setSupportZoom(true);

        // Any console message from the page, including an ordinary log line, is treated as a
        // failed render. It is shown, logged to Crashlytics, closes the progress dialog and opens
        // an alert.
        constants.AppConstants.pdfWebView.setWebChromeClient(new WebChromeClient() {
            @Override
            public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
                String msg = consoleMessage.message() +
                        "PrintPaymentPDF -- From line " +
                        consoleMessage.lineNumber() + " of " + consoleMessage.sourceId();

                AppUtils.showError(activity, AppConstants2.EventType.getPdfErrorMessage().replace("pdf_error", msg));
                FirebaseCrashlytics.getInstance().log(
                        " -- From line " + consoleMessage.lineNumber() + " message " + consoleMessage.message());
                FirebaseCrashlytics.getInstance().recordException(new Throwable(msg));

                if (progressDialog != null && progressDialog.isShowing() && !activity.isDestroyed()) {
                    progressDialog.dismiss();

                }

                // In mode 7 the caller gets null so it can stop waiting for a bitmap.
                if (mode == 7) {
                    bitmapCallback.onBitmapReady(null);
                }

                // The alert's Support button opens page 8 through the helper, and Cancel only
                // closes it.
                helper.showAlertDialog(activity, prefs.getString("AlertKey", "Alert"), prefs.getString("PreviewAlertKey", "Preview not generated, Please try again."),
                        prefs.getString("SupportTitleKey", "Support"), prefs.getString("CancelKey", "Cancel"), false, true, "no",
                        (dialog, which) -> {
                            dialog.dismiss();
                            helper.openPage(activity, prefs, 8);
                        },
                        (dialog, which) -> {
                            dialog.dismiss();
                        },
                        null, false);

                return super.onConsoleMessage(consoleMessage);

            }

        });
        // loadUrl returns before the page loads. The client set next is therefore in place, on the
        // same UI thread, before onPageFinished can fire.
        constants.AppConstants.pdfWebView.loadUrl(pdfFilePath);
        constants.AppConstants.pdfWebView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                if (!didLoadPage[0]) {
                    didLoadPage[0] = true;
                    Gson gson = new Gson();
                    // Gson turns the nested HashMap report into a JSON object. Written into the
                    // URL, it becomes an object literal argument of invoice_pdf.
                    String data = gson.toJson(reportData.get(String.valueOf(currentIndex)));

                    constants.AppConstants.pdfWebView.loadUrl("javascript:invoice_pdf(" + data + ")");

                }
            }
        });
    }

    /**
     * Passes the file to FilePrinter with an empty second argument.
     */
    private void shareFileNow(File originalPdf) {
        FilePrinter printer = new FilePrinter(activity);
        printer.printFile(originalPdf, "");
    }

    /**
     * Starts the in-app CustomEmail screen with the email fields and the file. It adds cc, bcc and
     * file-name extras from the vendor settings for moduleId 19 and from the customer settings
     * otherwise, but only when those values are non-null. filesURI carries every path in pdfPaths.
     */
    private void launchEmail(String to, String subject, String body, Uri attachment, String title, String fileName, String notes, String terms, String state, String amount, String cust_fname, String cust_lname, String org, String date, String dueDate, String amountDue, String shippingCost, String shippingMethod, String HtmlBody, String path) {
        Intent intent = new Intent(activity, CustomEmail.class);
        // REORDER_TO_FRONT brings an existing CustomEmail instance forward instead of stacking a
        // second one.
        intent.addFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        intent.putExtra("To", to);
        intent.putExtra("Subject", subject);
        intent.putExtra("Body", body);
        intent.putExtra("Uri", attachment);
        intent.putExtra("text", title);
        intent.putExtra("FileName", fileName + ".pdf");
        intent.putExtra("FileType", "PDF");
        intent.putExtra("note", notes);
        intent.putExtra("terms", terms);
        intent.putExtra("state", state);
        intent.putExtra("amount", amount);
        intent.putExtra("cust_fname", cust_fname);
        intent.putExtra("cust_lname", cust_lname);
        intent.putExtra("org", org);

        if (Objects.equals(moduleId, String.valueOf(19))) {
            if (companies.get(0).getVendorCcList() != null) {
                intent.putExtra("emailcc", companies.get(0).getVendorCcList());
            }
            if (companies.get(0).getVendorBccList() != null) {
                intent.putExtra("emailbcc", companies.get(0).getVendorBccList());
            }
            if (companies.get(0).getVendorFileName() != null) {
                intent.putExtra("fileName", companies.get(0).getVendorFileName());
            }

        } else {
            if (companies.get(0).getCustomerCcList() != null) {
                intent.putExtra("emailcc", companies.get(0).getCustomerCcList());
            }
            if (companies.get(0).getCustomerBccList() != null) {
                intent.putExtra("emailbcc", companies.get(0).getCustomerBccList());
            }
            if (companies.get(0).getCustomerFileName() != null) {
                intent.putExtra("fileName", companies.get(0).getCustomerFileName());
            }
        }
        intent.putExtra("date", date);
        intent.putExtra("dueDate", dueDate);
        intent.putExtra("AmountDue", amountDue);
        intent.putExtra("font_size", companies.get(0).getFontSizeValue());
        intent.putExtra("font_style", companies.get(0).getFontStyle());
        intent.putExtra("shipping_cost", shippingCost);
        intent.putExtra("shipping_method", shippingMethod);
        intent.putExtra("HtmlBody", HtmlBody);
        intent.putExtra("path", path);
        intent.putExtra("filesURI", pdfPaths);
        intent.putExtra("selection", "6");

        if (Objects.equals(moduleId, String.valueOf(19))) {
            intent.putExtra("paymentSelection", "paymentmade");
        } else {
            intent.putExtra("paymentSelection", "paymentreceived");
        }
        activity.startActivity(intent);
    }

    /**
     * Appends each source file in list order into mergedPdf with PDFBox, then opens the viewer.
     * Errors while merging are only printed, so the viewer still opens on whatever was written.
     */
    public void mergePdfs(ArrayList<String> pdfPaths, File mergedPdf) {
        try {
            PDFMergerUtility merger = new PDFMergerUtility();

            for (String pdfPath : pdfPaths) {
                merger.addSource(pdfPath);
            }

            FileOutputStream fos = new FileOutputStream(mergedPdf);

            try {
                merger.setDestinationStream(fos);
                // setupTempFileOnly makes PDFBox buffer the merge in temporary files on disk
                // instead of the heap, which keeps memory use flat when many PDFs are joined.
                MemoryUsageSetting memoryUsageSetting = MemoryUsageSetting.setupTempFileOnly(); // scratch space on disk
                merger.mergeDocuments(memoryUsageSetting);

            } finally {
                fos.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // The viewer's currency comes from the first invoice, then the first customer's imageUrl,
        // and falls back to "en_US".
        if (invoices.size() > 0) {
            openPdfViewer(mergedPdf, invoices.get(0).currency);
        } else {
            if (customers.size() > 0) {
                openPdfViewer(mergedPdf, customers.get(0).imageUrl);
            } else {
                openPdfViewer(mergedPdf, "en_US");
            }
        }
    }

    /**
     * Loads the company again with an empty mode argument and returns its name. It returns an
     * empty string on any exception, including an empty result list.
     */
    public String getCompanyName() {
        companyRepo = new CompanyDetailLoader ();
        ArrayList<CompanyInfo> companyList = new ArrayList<>();
        try {
            companyList = companyRepo.loadCompanyDetail(activity, prefs.getString(constants.AppConstants.companyIdKey, "1"), "");
            return companyList.get(0).getCompanyName();
        } catch (Exception e) {
            Log.e("Tab3", "getCompanyFromDB()" + e.toString());
            return "";
        }
    }

    /**
     * Builds the PDFSettingsforInvoice map: display flags read from settings group 7, profile 1,
     * the colours, margins and fonts under "comman_layout", and the currency display flags. Mode 7
     * takes page, colour and font options from templateStyles.get(0).
     */
    public HashMap<String, Object> buildPdfSettings() {
        int str_Heading, Finance;

        int F_Color;


        HashMap<String, Object> pdfSettings = new HashMap<>();
        HashMap<String, Object> common_layout = new HashMap<>();

        DatabaseHelper2 db = new DatabaseHelper2(activity);
        db.open();

        // Settings profile 1 is used for every read below.
        Integer feePrint = 1;

        pdfSettings.put("report_type", 6);
        pdfSettings.put("setting_order", "t");
        pdfSettings.put("Reg_No", db.getSettingValue(7, feePrint, "Reg.No"));
        pdfSettings.put("full_pdf", "1");
        pdfSettings.put("outer_border", "1");

        pdfSettings.put("hide_payment_number", db.getSettingValue(7, feePrint, "hide_payment_number"));
        pdfSettings.put("Payment_Note", db.getSettingValue(7, feePrint, "Payment_Note"));

        // In mode 7 the style's full-page and outer-border values replace the fixed "1" defaults.
        // The defaults stay when the style list is null or empty.
        if (mode == 7) {
            if (templateStyles!=null && templateStyles.size()>0) {
                pdfSettings.put("full_pdf", templateStyles.get(0).getFullPDFPage());
                pdfSettings.put("outer_border", templateStyles.get(0).getOuter_border());
            }else {
                pdfSettings.put("full_pdf", "1");
                pdfSettings.put("outer_border", "1");
            }
        }

        // Settings that may be missing fall back to 0 here and for the alignment and background
        // keys below. Page number alignment falls back to 2.
        if (db.hasSetting(7, feePrint, "PDF_Page_Number")) {
            pdfSettings.put("PDF_Page_Number", db.getSettingValue(7, feePrint, "PDF_Page_Number"));
        } else {
            pdfSettings.put("PDF_Page_Number", 0);
        }

        if (db.hasSetting(7, feePrint, "Reg.No_Alignment")) {
            pdfSettings.put("Reg_No_Alignment", db.getSettingValue(7, feePrint, "Reg.No_Alignment"));
        } else {
            pdfSettings.put("Reg_No_Alignment", 0);
        }

        pdfSettings.put("Reg_No_Cust", db.getSettingValue(7, feePrint, "Reg.No_Cust"));
        pdfSettings.put("Reg_No_Alignment_Cust", db.getSettingValue(7, feePrint, "Reg.No_Alignment_Cust"));
        pdfSettings.put("C_Address", db.getSettingValue(7, feePrint, "C_Address"));
        pdfSettings.put("C_Phone", db.getSettingValue(7, feePrint, "C_Phone"));
        pdfSettings.put("C_Email", db.getSettingValue(7, feePrint, "C_Email"));
        pdfSettings.put("Company_URL", db.getSettingValue(7, feePrint, "Company_URL"));
        pdfSettings.put("Signature_1", db.getSettingValue(7, feePrint, "Signature_1"));
        pdfSettings.put("logo", db.getSettingValue(7, feePrint, "logo"));

        if (db.hasSetting(7, feePrint, "template_background")) {
            pdfSettings.put("template_background", db.getSettingValue(7, feePrint, "template_background"));
        } else {
            pdfSettings.put("template_background", 0);
        }

        pdfSettings.put("C_Name_PDF", db.getSettingValue(7, feePrint, "C_Name_PDF"));

        pdfSettings.put("C_Country", db.getSettingValue(7, feePrint, "C_Country"));
        pdfSettings.put("Signature_2", db.getSettingValue(7, feePrint, "Signature_2"));


        pdfSettings.put("Signature_2_title", String.valueOf(db.getSettingValue(7, feePrint, "Signature_2_title")));

        pdfSettings.put("Signature_2_name", String.valueOf(db.getSettingValue(7, feePrint, "Signature_2_name")));

        pdfSettings.put("Signature_2_date", String.valueOf(db.getSettingValue(7, feePrint, "Signature_2_date")));

        pdfSettings.put("Signature_1_title", String.valueOf(db.getSettingValue(7, feePrint, "Signature_1_title")));

        pdfSettings.put("Signature_1_name", String.valueOf(db.getSettingValue(7, feePrint, "Signature_1_name")));

        str_Heading = 1;

        pdfSettings.put("str_Header", str_Heading);

        if (db.hasSetting(7, feePrint, "TitleAlignment")) {
            pdfSettings.put("TitleAlignment", db.getSettingValue(7, feePrint, "TitleAlignment"));
        } else {
            pdfSettings.put("TitleAlignment", 0);
        }

        pdfSettings.put("C_Mobile", db.getSettingValue(7, feePrint, "C_Mobile"));

        pdfSettings.put("C_Fax", db.getSettingValue(7, feePrint, "C_Fax"));

        if (db.hasSetting(7, feePrint, "B_AddAlignment")) {
            pdfSettings.put("B_AddAlignment", db.getSettingValue(7, feePrint, "B_AddAlignment"));
        } else {
            pdfSettings.put("B_AddAlignment", 0);
        }

        F_Color = 1;

        pdfSettings.put("F_Color", F_Color);

        pdfSettings.put("Vat_no", db.getSettingValue(7, feePrint, "Vat_no"));

        pdfSettings.put("invoice_hyperlink", db.getSettingValue(7, feePrint, "invoice_hyperlink"));

        pdfSettings.put("Date_format", db.getSettingValue(7, feePrint, "Date_format"));

        if (db.hasSetting(7, feePrint, "Page_No_Alignment")) {
            pdfSettings.put("PDF_Page_Number_alignment", db.getSettingValue(7, feePrint, "Page_No_Alignment"));
        } else {
            pdfSettings.put("PDF_Page_Number_alignment", 2);
        }

        Finance = 1;

        pdfSettings.put("Payment_Details_Invoice", Finance);

        pdfSettings.put("Vat_no_Cust", db.getSettingValue(7, feePrint, "Vat_no_Cust"));

        String signInfo = "";
        // When several type "3" images exist, the loop keeps the sign info of the last one.
        for (TableImageInfo info : db.queryImages(db.getImageId(prefs.getString(constants.AppConstants.companyIdKey, "1"), "3"))) {
            signInfo = info.getSignInfo();
        }

        String selectedLineColor, selectedFillColor, selectedFontColor, selectedFillTextColor;

        // Default page margins, kept for any side whose JSON value is missing or 0.
        int left = 40, right = 40, top = 30, bottom = 50;

        try {

            // No sign info means the built-in line, fill, font and fill-text colour strings. Each
            // is split on spaces and converted.
            if (signInfo.equalsIgnoreCase("")) {
                selectedLineColor = "0.000000 0.000000 0.000000 1";
                selectedFillColor = "0.827451 0.827451 0.827451 1";
                selectedFontColor = "0.000000 0.000000 0.000000 1";
                selectedFillTextColor = "0.000000 0.000000 0.000000 1";

                selectedLineColor = AppUtils.convertColor(AppUtils.splitColor(selectedLineColor, " "));
                selectedFillColor = AppUtils.convertColor(AppUtils.splitColor(selectedFillColor, " "));
                selectedFontColor = AppUtils.convertColor(AppUtils.splitColor(selectedFontColor, " "));
                selectedFillTextColor = AppUtils.convertColor(AppUtils.splitColor(selectedFillTextColor, " "));

            } else {

                JSONObject jsonObject = new JSONObject(signInfo);

                // Each colour is looked up under a lowerCamel key, then an UpperCamel key, and for
                // font, fill and line colours also an upper-case key. The first non-empty value
                // wins, and the built-in default is used when none is found.
                if (jsonObject.has("selectedFontColor") && !jsonObject.getString("selectedFontColor").equalsIgnoreCase("")) {
                    selectedFontColor = jsonObject.getString("selectedFontColor");
                    selectedFontColor = AppUtils.convertColor(AppUtils.splitColor(selectedFontColor, " "));
                } else if (jsonObject.has("SelectedFontColor") && !jsonObject.getString("SelectedFontColor").equalsIgnoreCase("")) {
                    selectedFontColor = jsonObject.getString("SelectedFontColor");
                    selectedFontColor = AppUtils.convertColor(AppUtils.splitColor(selectedFontColor, " "));
                } else if (jsonObject.has("FONT_COLOR") && !jsonObject.getString("FONT_COLOR").equalsIgnoreCase("")) {
                    selectedFontColor = jsonObject.getString("FONT_COLOR");
                    selectedFontColor = AppUtils.convertColor(AppUtils.splitColor(selectedFontColor, " "));
                } else {
                    selectedFontColor = "0.000000 0.000000 0.000000 1";
                    selectedFontColor = AppUtils.convertColor(AppUtils.splitColor(selectedFontColor, " "));
                }

                if (jsonObject.has("selectedFillTextColor") && !jsonObject.getString("selectedFillTextColor").equalsIgnoreCase("")) {
                    selectedFillTextColor = jsonObject.getString("selectedFillTextColor");
                    selectedFillTextColor = AppUtils.convertColor(AppUtils.splitColor(selectedFillTextColor, " "));
                } else if (jsonObject.has("SelectedFillTextColor") && !jsonObject.getString("SelectedFillTextColor").equalsIgnoreCase("")) {
                    selectedFillTextColor = jsonObject.getString("SelectedFillTextColor");
                    selectedFillTextColor = AppUtils.convertColor(AppUtils.splitColor(selectedFillTextColor, " "));
                } else {
                    selectedFillTextColor = "0.000000 0.000000 0.000000 1";
                    selectedFillTextColor = AppUtils.convertColor(AppUtils.splitColor(selectedFillTextColor, " "));
                }

                if (jsonObject.has("selectedFillColor") && !jsonObject.getString("selectedFillColor").equalsIgnoreCase("")) {
                    selectedFillColor = jsonObject.getString("selectedFillColor");
                    selectedFillColor = AppUtils.convertColor(AppUtils.splitColor(selectedFillColor, " "));
                } else if (jsonObject.has("SelectedFillColor") && !jsonObject.getString("SelectedFillColor").equalsIgnoreCase("")) {
                    selectedFillColor = jsonObject.getString("SelectedFillColor");
                    selectedFillColor = AppUtils.convertColor(AppUtils.splitColor(selectedFillColor, " "));
                } else if (jsonObject.has("FILL_COLOR") && !jsonObject.getString("FILL_COLOR").equalsIgnoreCase("")) {
                    selectedFillColor = jsonObject.getString("FILL_COLOR");
                    selectedFillColor = AppUtils.convertColor(AppUtils.splitColor(selectedFillColor, " "));
                } else {
                    selectedFillColor = "0.827451 0.827451 0.827451 1";
                    selectedFillColor = AppUtils.convertColor(AppUtils.splitColor(selectedFillColor, " "));
                }

                if (jsonObject.has("selectedLineColor") && !jsonObject.getString("selectedLineColor").equalsIgnoreCase("")) {
                    selectedLineColor = jsonObject.getString("selectedLineColor");
                    selectedLineColor = AppUtils.convertColor(AppUtils.splitColor(selectedLineColor, " "));
                } else if (jsonObject.has("SelectedLineColor") && !jsonObject.getString("SelectedLineColor").equalsIgnoreCase("")) {
                    selectedLineColor = jsonObject.getString("SelectedLineColor");
                    selectedLineColor = AppUtils.convertColor(AppUtils.splitColor(selectedLineColor, " "));
                } else if (jsonObject.has("LINE_COLOR") && !jsonObject.getString("LINE_COLOR").equalsIgnoreCase("")) {
                    selectedLineColor = jsonObject.getString("LINE_COLOR");
                    selectedLineColor = AppUtils.convertColor(AppUtils.splitColor(selectedLineColor, " "));
                } else {
                    selectedLineColor = "0.000000 0.000000 0.000000 1";
                    selectedLineColor = AppUtils.convertColor(AppUtils.splitColor(selectedLineColor, " "));
                }

                // A zero margin in the JSON is treated as unset, so 0 cannot override the default.
                if (jsonObject.has("left") && jsonObject.getInt("left") != 0) {
                    left = jsonObject.getInt("left");
                }
                if (jsonObject.has("right") && jsonObject.getInt("right") != 0) {
                    right = jsonObject.getInt("right");
                }
                if (jsonObject.has("top") && jsonObject.getInt("top") != 0) {
                    top = jsonObject.getInt("top");
                }
                if (jsonObject.has("bottom") && jsonObject.getInt("bottom") != 0) {
                    bottom = jsonObject.getInt("bottom");
                }

            }

        } catch (JSONException e) {
            // Malformed JSON resets all four colours to the built-in defaults. Margins already
            // read before the error stay.
            e.printStackTrace();
            selectedLineColor = "0.000000 0.000000 0.000000 1";
            selectedFillColor = "0.827451 0.827451 0.827451 1";
            selectedFontColor = "0.000000 0.000000 0.000000 1";
            selectedFillTextColor = "0.000000 0.000000 0.000000 1";

            selectedLineColor = AppUtils.convertColor(AppUtils.splitColor(selectedLineColor, " "));
            selectedFillColor = AppUtils.convertColor(AppUtils.splitColor(selectedFillColor, " "));
            selectedFontColor = AppUtils.convertColor(AppUtils.splitColor(selectedFontColor, " "));
            selectedFillTextColor = AppUtils.convertColor(AppUtils.splitColor(selectedFillTextColor, " "));
        }

        // custom_template is 1 only for the template name "Custom" together with a background
        // bitmap, which only the mode 7 constructor sets. Scaling and alignment then come from the
        // style in mode 7 and from the company otherwise.
        if (companies.get(0).getTemplateName().equals("Custom")) {

            if (background != null) {//show in PDF if template background present
                pdfSettings.put("custom_template", 1);

                if (mode == 7) {

                    pdfSettings.put("Scalling", templateStyles.get(0).getScallingType());
                    pdfSettings.put("Horizontal", templateStyles.get(0).getHorizontalAlignment());
                    pdfSettings.put("Vertical", templateStyles.get(0).getVerticalAlignment());

                } else {

                    pdfSettings.put("Scalling", companies.get(0).getScalingType());
                    pdfSettings.put("Horizontal", companies.get(0).getHorizontalAlignment());
                    pdfSettings.put("Vertical", companies.get(0).getVerticalAlignmentValue());

                }
            } else {
                pdfSettings.put("custom_template", 0);
            }

        } else {
            pdfSettings.put("custom_template", 0);
        }

        HashMap<String, Object> margin = new HashMap<>();
        // Whenever templateStyles is non-null, its margins replace the values computed above,
        // whatever the mode.
        margin.put("left_margin", templateStyles != null ? templateStyles.get(0).getLeft() : left);
        margin.put("right_margin", templateStyles != null ? templateStyles.get(0).getRight() : right);
        margin.put("top_margin", templateStyles != null ? templateStyles.get(0).getTop() : top);
        margin.put("bottom_margin", templateStyles != null ? templateStyles.get(0).getBottom() : bottom);

        common_layout.put("selectedpagemargin", margin);


        // Mode 7 converts the style's stored colours. Other modes use the colours from the sign
        // info.
        if (mode == 7) {
            common_layout.put("selectedLineColor", AppUtils.convertColor(templateStyles.get(0).getLineColor()));
            common_layout.put("selectedFillColor", AppUtils.convertColor(templateStyles.get(0).getFillColor()));
            common_layout.put("selectedFontColor", AppUtils.convertColor(templateStyles.get(0).getFontColor()));
            common_layout.put("selectedFillTextColor", AppUtils.convertColor(templateStyles.get(0).getFillTextColor()));
        } else {
            common_layout.put("selectedLineColor", selectedLineColor);
            common_layout.put("selectedFillColor", selectedFillColor);
            common_layout.put("selectedFontColor", selectedFontColor);
            common_layout.put("selectedFillTextColor", selectedFillTextColor);
        }
        String selectedRegularFontStyle = "";

        // The company font is used when set, and Arial otherwise. A font that isSupportedFont
        // rejects also becomes Arial, unless it equals the localized "Arial - All languages"
        // label.
        if (companies.get(0).getFontName() != null && !companies.get(0).getFontName().equalsIgnoreCase("")) {
            selectedRegularFontStyle = companies.get(0).getFontName();

        } else {
            selectedRegularFontStyle = "Arial";
        }

        if (!AppUtils.isSupportedFont(selectedRegularFontStyle.toLowerCase())
                && !selectedRegularFontStyle.equals(prefs.getString("ArialAllLanguageKey", "Arial - All languages"))) {
            selectedRegularFontStyle = "Arial";
        }

        // The untranslated "Arial - All languages" label maps to the font id
        // "arial_all_languages".
        if (selectedRegularFontStyle.equals("Arial - All languages")) {
            selectedRegularFontStyle = "arial_all_languages";
        }

        String selectedBoldFontStyle = selectedRegularFontStyle;

        // In mode 7 the style's font name is lower-cased with its spaces removed and used for both
        // regular and bold. Other modes apply the same normalization to the company font.
        if (mode == 7) {

            selectedRegularFontStyle= templateStyles.get(0).getFontName().replace(" ", "").toLowerCase();
            selectedBoldFontStyle=selectedRegularFontStyle;

            common_layout.put("selectedregularfontstyle", selectedRegularFontStyle);
            common_layout.put("selectedboldfontstyle", selectedBoldFontStyle);

        } else {

            common_layout.put("selectedregularfontstyle", selectedRegularFontStyle.toLowerCase().replace(" ", ""));
            common_layout.put("selectedboldfontstyle", selectedBoldFontStyle.toLowerCase().replace(" ", ""));

        }
        // clearSettings runs before the currency flags are read from settings group 0, profile 2.
        helper.clearSettings();
        // isEnabled turns each stored setting into the string "1" or "0".
        if (AppUtils.isEnabled(db.getSettingValue(0, 2, "Show_Currency_Symbol"))) {
            pdfSettings.put("Show_Currency_Symbol", "1");
        } else {
            pdfSettings.put("Show_Currency_Symbol", "0");
        }
        if (AppUtils.isEnabled(db.getSettingValue(0, 2, "Show_Currency_Code"))) {
            pdfSettings.put("Show_Currency_Code", "1");
        } else {
            pdfSettings.put("Show_Currency_Code", "0");
        }

        db.close();
        pdfSettings.put("comman_layout", common_layout);

        return pdfSettings;

    }


    /**
     * Despite its name, this reloads the payments and groups them by customer key (getExtraInfo),
     * not by currency, and returns true when more than one customer is involved. It replaces the
     * payments, invoices and customers fields as a side effect.
     */
    public boolean hasMultipleCurrencies() {
        paymentRepo = new PaymentDetailLoader();

        payments = new ArrayList<>();
        invoices = new ArrayList<>();
        customers = new ArrayList<>();
        invoiceRepo = new InvoiceDetailStore();
        customerRepo = new PeopleDetailStore();

        for (int i = 0; i < uniqueIds.size(); i++) {
            String paymentKey = "";
            // Only the last comma-separated key of each id is used, and ids with no matching
            // payment are skipped.
            if (uniqueIds.get(i).contains(",")) {
                ArrayList<String> paymentKeyArray = AppUtils.splitList(uniqueIds.get(i));
                paymentKey = paymentKeyArray.get(paymentKeyArray.size() - 1);
            } else {
                paymentKey = uniqueIds.get(i);
            }
            if (!paymentRepo.getCreditNotes(activity, "no", paymentKey, "", "", "").isEmpty()) {
                payments.add(paymentRepo.getCreditNotes(activity, "no", paymentKey, "", "", "").get(0));
            }
        }
        for (int i = 0; i < payments.size(); i++) {
            if (payments.get(i).image != null && !payments.get(i).image.isEmpty()) {
                invoices.add(invoiceRepo.loadInvoiceDetails(activity, payments.get(i).image, "ONE", "", "no", "", "", 1).get(0));
            }
        }

        for (int i = 0; i < payments.size(); i++) {
            customers.add(customerRepo.loadPeopleDetails(activity,String.valueOf(payments.get(i).getExtraInfo()), "ONE", "no").get(0));
        }
        Map<String, List<ItemDetails>> grouped = null;

        // Grouping is only done on API 24 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            grouped = payments.stream().collect(
                    Collectors.groupingBy(ItemDetails::getExtraInfo));
        }

        return grouped.size() > 1;
    }

    /**
     * Sends the PDF by email or, with isWhatsapp, through the upload API. It reloads one payment
     * per id and groups the payments by customer key. For each group it fills the body and subject
     * templates by scanning them for <tag> placeholders, then sends once per group.
     */
    public void sendPdf(File originalPdf, Boolean isWhatsapp) {
        String tags = "";
        // The tags list from the email config is read here. Any config or JSON error leaves tags
        // empty.
        try {
            String EmailConfig = AppUtils.getEmailConfig(activity);
            try {
                JSONObject res = new JSONObject(EmailConfig);
                tags = res.getJSONObject("body_subject").getJSONObject("payments").getString("tags");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }

        ArrayList<String> tagsList = new ArrayList<>();
        String[] newTags = tags.split(",");

        for (int j = 0; j < newTags.length; j++) {
            tagsList.add(newTags[j]);
        }

        // The lookup maps are created once per call, so a customer or payment number already
        // written in one group is skipped in later groups of the same call.
        customerNames = new HashMap<>();
        notesSeenVendor = new HashMap<>();
        notesByNumber = new HashMap<>();
        paymentNumberSeenVendor = new HashMap<>();
        dateByNumber = new HashMap<>();
        customerSeenVendor = new HashMap<>();
        paymentNumberSeen = new HashMap<>();
        totalByCurrency = new HashMap<>();
        dateSeenVendor = new HashMap<>();
        totalByCurrencyVendor = new HashMap<>();

        // Reloads the company so the email templates, cc and bcc settings reflect the latest
        // stored values.
        companies = new CompanyDetailLoader().loadCompanyDetail(activity, prefs.getString(constants.AppConstants.companyIdKey, "1"), "ONE");

        paymentRepo = new PaymentDetailLoader();
        invoiceRepo = new InvoiceDetailStore();
        customerRepo = new PeopleDetailStore();

        invoices = new ArrayList<>();
        customers = new ArrayList<>();
        payments = new ArrayList<>();

        // As in hasMultipleCurrencies, each id contributes its last comma-separated key, and ids
        // with no payment are dropped.
        for (int i = 0; i < uniqueIds.size(); i++) {
            String paymentKey = "";
            if (uniqueIds.get(i).contains(",")) {
                ArrayList<String> paymentKeyArray = AppUtils.splitList(uniqueIds.get(i));
                paymentKey = paymentKeyArray.get(paymentKeyArray.size() - 1);
            } else {
                paymentKey = uniqueIds.get(i);
            }

            if (!paymentRepo.getCreditNotes(activity, "no", paymentKey, "", "", "").isEmpty()) {
                payments.add(paymentRepo.getCreditNotes(activity, "no", paymentKey, "", "", "").get(0));
            }
        }
        for (int i = 0; i < payments.size(); i++) {
            if (payments.get(i).image != null && !payments.get(i).image.isEmpty()) {
                invoices.add(invoiceRepo.loadInvoiceDetails(activity, payments.get(i).image, "ONE", "", "no", "", "", 1).get(0));
            }
        }

        for (int i = 0; i < payments.size(); i++) {
            customers.add(customerRepo.loadPeopleDetails(activity,String.valueOf(payments.get(i).getExtraInfo()), "ONE", "no").get(0));
        }

        Map<String, List<ItemDetails>> grouped = null;

        // Grouping is only done on API 24 and above
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            grouped = payments.stream().collect(Collectors.groupingBy(ItemDetails::getExtraInfo));
        }

        // Each group is one customer key and produces one send. For example, payments for
        // customers c1, c1 and c2 lead to two sends when the server upload path is taken.
        for (List<ItemDetails> custPayments : grouped.values()) {
            // moduleId "19" (payments made) takes the payment-made template, others the payment receipt one
            boolean made = Objects.equals(moduleId, String.valueOf(19));
            // moduleId 19 uses the company's payment-made body and subject templates. Other values
            // use the general email body and subject.
            String emailBody = made ? companies.get(0).getPaymentMadeEmailFormat() : companies.get(0).getEmailBody();
            String emailSubject = made ? companies.get(0).getPaymentMadeSubFormat() : companies.get(0).getEmailSubject();

            // A null, empty or literal "null" template falls back to the built-in text for
            // payments made or payments received. The subject falls back to "Payment Receipt".
            if (emailBody == null || emailBody.equalsIgnoreCase(null) || emailBody.equalsIgnoreCase("null") || emailBody.equalsIgnoreCase("")) {
                if (Objects.equals(moduleId, String.valueOf(19))) {
                    emailBody = "Dear <vendor> \n\nPayment #<payment#> \n\nPayment Total Amount: <total> \n\n<notes>";
                } else {
                    emailBody = "Dear <customer> \n\nPayment#: <payment#> \n\n<notes> \n\nPayment Total Amount: <total>";
                }

            }
            if (emailSubject == null || emailSubject.equalsIgnoreCase(null) || emailSubject.equalsIgnoreCase("null") || emailSubject.equalsIgnoreCase("")) {
                emailSubject = "Payment Receipt";

            }

            // The number of "<"-separated parts sets how many scan steps the tag loops take below.
            String[] splitBody = emailBody.split("<");

            String[] splitSubject = emailSubject.split("<");

            Double totalAmount = 0.0;
            ArrayList<String> invoiceNumList = new ArrayList<>();
            // The body's per-currency totals restart for each group, while the subject's
            // totalByCurrencyVendor lives for the whole call.
            totalByCurrency = new HashMap<>();

            String Email = "", Notes = "", NotesVendor = "", firstName = "", nameVendor = "", numberVendor = "",
                    lastName = "", org = "", totalVendor = "", date = "", dateVendor = "", name = "", number = "", Total = "";

            // Tag search position in the body; kept across the payments of one group
            int lastCommaIndex = 0;

            // For each payment in the group, the payment, its invoice and its customer are loaded
            // again. Its values are then appended into the placeholder strings.
            for (int i = 0; i < custPayments.size(); i++) {

                ItemDetails payment = custPayments.get(i);

                payments = paymentRepo.getCreditNotes(activity, "no", payment.id, "", "", "");
                // The payment's image is passed as the invoice key without a null check, unlike
                // the earlier loops.
                invoices = invoiceRepo.loadInvoiceDetails(activity, payments.get(0).image, "ONE", "", "no", "", "", 1);

                if (invoices.size() > 0) {
                    customers = customerRepo.loadPeopleDetails(activity, String.valueOf(invoices.get(0).fax), "ONE", "no");

                } else {
                    if (payments.size() > 0)
                        if (!payments.get(0).getExtraInfo().equals("")) {
                            customers = customerRepo.loadPeopleDetails(activity, String.valueOf(payments.get(0).getExtraInfo()), "ONE", "no");
                        }
                }
                invoiceNumList.add(payment.getDescription());

                // Builds a comma-separated list of customer zip values, adding a value only when
                // splitEmailList does not already contain it.
                if (Email.equalsIgnoreCase("")) {
                    Email = customers.get(0).zip;
                } else {
                    if (!helper.splitEmailList(Email).contains(customers.get(0).zip)) {
                        Email = Email + "," + customers.get(0).zip;
                    }
                }

                // Each step finds the next "<" and ">" after lastCommaIndex. For a body with two
                // tags, such as "Dear <customer> ... <payment#>", split gives three parts: steps
                // one and two read the tags, and step three finds no ">" and resets lastCommaIndex
                // to 0. The next payment therefore rescans from the start.
                for (int j = 0; j < splitBody.length; j++) {
                    int startChar = emailBody.indexOf("<", lastCommaIndex);
                    int endChar = emailBody.indexOf(">", lastCommaIndex) + 1;
                    lastCommaIndex = endChar;
                    if ((endChar > startChar && startChar != -1 && endChar != -1)) {
                        String tag = emailBody.substring(startChar, endChar);

                        // A customer name is added once per pk. When both firstName and company
                        // are empty, the street field is used as the name. The <vendor> branch
                        // follows the same rule.
                        if (tag.equalsIgnoreCase("<customer>")) {
                            if (!customerNames.containsKey(customers.get(0).pk)) {
                                if (customers.get(0).firstName.equalsIgnoreCase("") && customers.get(0).company.equalsIgnoreCase("")) {
                                    if (name.equalsIgnoreCase("")) {
                                        name = tag.replace("<customer>", customers.get(0).street);
                                    } else {
                                        name = name + ", " + tag.replace("<customer>", customers.get(0).street);
                                    }
                                    customerNames.put(customers.get(0).pk, customers.get(0).street);

                                } else {
                                    if (name.equalsIgnoreCase("")) {
                                        name = tag.replace("<customer>", customers.get(0).firstName + " " + customers.get(0).company);
                                    } else {
                                        name = name + ", " + tag.replace("<customer>", customers.get(0).firstName + " " + customers.get(0).company);
                                    }
                                    customerNames.put(customers.get(0).pk, customers.get(0).firstName + " " + customers.get(0).company);
                                }
                            }

                        } else if (tag.equalsIgnoreCase("<vendor>")) {
                            if (!customerNames.containsKey(customers.get(0).pk)) {
                                if (customers.get(0).firstName.equalsIgnoreCase("") && customers.get(0).company.equalsIgnoreCase("")) {
                                    if (name.equalsIgnoreCase("")) {
                                        name = tag.replace("<vendor>", customers.get(0).street);
                                    } else {
                                        name = name + ", " + tag.replace("<vendor>", customers.get(0).street);
                                    }
                                    customerNames.put(customers.get(0).pk, customers.get(0).street);

                                } else {
                                    if (name.equalsIgnoreCase("")) {
                                        name = tag.replace("<vendor>", customers.get(0).firstName + " " + customers.get(0).company);
                                    } else {
                                        name = name + ", " + tag.replace("<vendor>", customers.get(0).firstName + " " + customers.get(0).company);
                                    }
                                    customerNames.put(customers.get(0).pk, customers.get(0).firstName + " " + customers.get(0).company);
                                }

                            }
                        } else if (tag.equalsIgnoreCase("<notes>")) {
                            // Notes and dates are added once per payment number, so the same
                            // payment in two groups is not repeated.
                            if (!notesByNumber.containsKey(payments.get(0).getDescription())) {
                                if (Notes.equalsIgnoreCase("")) {
                                    Notes = tag.replace("<notes>", payments.get(0).getNotes());
                                } else {
                                    Notes = Notes + ", " + tag.replace("<notes>", payments.get(0).getNotes());
                                }
                                notesByNumber.put(payments.get(0).getDescription(), payments.get(0).getNotes());
                            }
                        } else if (tag.equalsIgnoreCase("<payment#>")) {
                            if (!paymentNumberSeen.containsKey(payments.get(0).getDescription())) {
                                if (number.equalsIgnoreCase("")) {
                                    number = tag.replace("<payment#>", payments.get(0).getDescription());
                                } else {
                                    number = number + ", " + tag.replace("<payment#>", payments.get(0).getDescription());
                                }
                                paymentNumberSeen.put(payments.get(0).getDescription(), payments.get(0).getDescription());
                            }

                        } else if (tag.equalsIgnoreCase("<total>")) {
                            // An empty amount counts as "0.0". Total first holds the plain running
                            // sum. With an invoice, it is replaced by the amount formatted in the
                            // invoice currency. For amounts 10 and 15.5 in one currency, the
                            // second payment finds the currency in totalByCurrency and formats
                            // 25.5.
                            String amount = payments.get(0).tag;
                            if (amount.equalsIgnoreCase("")) {
                                amount = "0.0";
                            }
                            try {
                                totalAmount += Double.parseDouble(amount);
                                Total = totalAmount + "";
                            } catch (Exception e) {
                                e.printStackTrace();
                            }

                            if (invoices.size() > 0) {
                                if (invoices.size() > 0 && totalByCurrency.containsKey(invoices.get(0).currency)) {

                                    String amount2 = "";
                                    amount2 = totalByCurrency.get(invoices.get(0).currency);
                                    String[] currencyList = AppUtils.parseCurrency(invoices.get(0).currency);

                                    String total = String.valueOf(Double.parseDouble(amount) + Double.parseDouble(amount2));
                                    Total = tag.replace("<total>", AppUtils.formatAmount(total, currencyList[1], true, true, currencyList[0], true, "", decimalDigits, config[2], config[1]));

                                    totalByCurrency.put(invoices.get(0).currency, total);

                                } else {
                                    String[] currencyList = AppUtils.parseCurrency(invoices.get(0).currency);
                                    if (totalByCurrency.isEmpty()) {
                                        Total = tag.replace("<total>", AppUtils.formatAmount(amount, currencyList[1], true, true, currencyList[0], true, "", decimalDigits, config[2], config[1]));
                                    } else {
                                        if (invoices.size() > 1) {
                                            Total = Total + ", " + tag.replace("<total>", AppUtils.formatAmount(amount, currencyList[1], true, true, currencyList[0], true, "", decimalDigits, config[2], config[1]));
                                        }

                                    }
                                    totalByCurrency.put(invoices.get(0).currency, amount);
                                }
                            }


                        }
                        else if (tag.equalsIgnoreCase("<fname>")) {
                            // First names, last names and the org field are appended for every
                            // payment, with no check for repeats.
                            if (firstName.equalsIgnoreCase("")) {
                                firstName = tag.replace("<fname>", customers.get(0).firstName);
                            } else {
                                firstName = firstName + ", " + tag.replace("<fname>", customers.get(0).firstName);
                            }
                        } else if (tag.equalsIgnoreCase("<lname>")) {
                            if (lastName.equalsIgnoreCase("")) {
                                lastName = tag.replace("<lname>", customers.get(0).company);
                            } else {
                                lastName = lastName + ", " + tag.replace("<lname>", customers.get(0).company);
                            }
                        } else if (tag.equalsIgnoreCase("<org>")) {
                            if (org.equalsIgnoreCase("")) {
                                org = tag.replace("<org>", customers.get(0).street);
                            } else {
                                org = org + ", " + tag.replace("<org>", customers.get(0).street);
                            }
                        } else if (tag.equalsIgnoreCase("<date>")) {
                            if (!dateByNumber.containsKey(payments.get(0).getDescription())) {
                                if (date.equalsIgnoreCase("")) {
                                    date = tag.replace("<date>", AppUtils.formatDisplayDate(payments.get(0).unit));
                                } else {
                                    date = date + ", " + tag.replace("<date>", AppUtils.formatDisplayDate(payments.get(0).unit));
                                }
                                dateByNumber.put(payments.get(0).getDescription(), payments.get(0).unit);
                            }
                        } else if (tag.equalsIgnoreCase("<company>")) {
                            tag.replace("<company>", companies.get(0).getCompanyName());
                        }

                    }
                }

                // The subject scan position restarts at 0 for every payment, and the subject keeps
                // its own lookup maps.
                int lastCommaIndexVendor = 0;
                for (int j = 0; j < splitSubject.length; j++) {
                    int startChar = emailSubject.indexOf("<", lastCommaIndexVendor);
                    int endChar = emailSubject.indexOf(">", lastCommaIndexVendor) + 1;
                    lastCommaIndexVendor = endChar;
                    if ((endChar > startChar && startChar != -1 && endChar != -1)) {
                        String tag = emailSubject.substring(startChar, endChar);
                        if (tag.equalsIgnoreCase("<customer>")) {
                            if (!customerSeenVendor.containsKey(customers.get(0).pk)) {
                                if (customers.get(0).firstName.equalsIgnoreCase("") && customers.get(0).company.equalsIgnoreCase("")) {
                                    if (nameVendor.equalsIgnoreCase("")) {
                                        nameVendor = tag.replace("<customer>", customers.get(0).street);
                                    } else {
                                        nameVendor = nameVendor + ", " + tag.replace("<customer>", customers.get(0).street);
                                    }
                                    customerSeenVendor.put(customers.get(0).pk, customers.get(0).street);

                                } else {
                                    if (nameVendor.equalsIgnoreCase("")) {
                                        nameVendor = tag.replace("<customer>", customers.get(0).firstName + " " + customers.get(0).company);
                                    } else {
                                        nameVendor = nameVendor + ", " + tag.replace("<customer>", customers.get(0).firstName + " " + customers.get(0).company);
                                    }
                                    customerSeenVendor.put(customers.get(0).pk, customers.get(0).firstName + " " + customers.get(0).company);
                                }

                            }

                        } else if (tag.equalsIgnoreCase("<vendor>")) {
                            if (!customerSeenVendor.containsKey(customers.get(0).pk)) {
                                if (customers.get(0).firstName.equalsIgnoreCase("") && customers.get(0).company.equalsIgnoreCase("")) {
                                    if (nameVendor.equalsIgnoreCase("")) {
                                        nameVendor = tag.replace("<vendor>", customers.get(0).street);
                                    } else {
                                        nameVendor = nameVendor + ", " + tag.replace("<vendor>", customers.get(0).street);
                                    }
                                    customerSeenVendor.put(customers.get(0).pk, customers.get(0).street);

                                } else {
                                    if (nameVendor.equalsIgnoreCase("")) {
                                        nameVendor = tag.replace("<vendor>", customers.get(0).firstName + " " + customers.get(0).company);
                                    } else {
                                        nameVendor = nameVendor + ", " + tag.replace("<vendor>", customers.get(0).firstName + " " + customers.get(0).company);
                                    }
                                    customerSeenVendor.put(customers.get(0).pk, customers.get(0).firstName + " " + customers.get(0).company);
                                }

                            }
                        } else if (tag.equalsIgnoreCase("<notes>")) {
                            if (!notesSeenVendor.containsKey(payments.get(0).getDescription())) {
                                if (NotesVendor.equalsIgnoreCase("")) {
                                    NotesVendor = tag.replace("<notes>", payments.get(0).getNotes());
                                } else {
                                    NotesVendor = NotesVendor + ", " + tag.replace("<notes>", payments.get(0).getNotes());
                                }
                                notesSeenVendor.put(payments.get(0).getDescription(), payments.get(0).getNotes());
                            }

                        } else if (tag.equalsIgnoreCase("<payment#>")) {
                            if (!paymentNumberSeenVendor.containsKey(payments.get(0).getDescription())) {
                                if (numberVendor.equalsIgnoreCase("")) {
                                    numberVendor = tag.replace("<payment#>", payments.get(0).getDescription());
                                } else {
                                    numberVendor = numberVendor + ", " + tag.replace("<payment#>", payments.get(0).getDescription());
                                }
                                paymentNumberSeenVendor.put(payments.get(0).getDescription(), payments.get(0).getDescription());
                            }

                        } else if (tag.equalsIgnoreCase("<total>")) {
                            String amount = payments.get(0).tag;
                            if (amount.equalsIgnoreCase("")) {
                                amount = "0.0";
                            }
                            // For the subject, a currency not yet seen is appended after a comma.
                            // For example, 10 in one currency then 5 in another gives both
                            // formatted amounts separated by ", ".
                            if (invoices.size() > 0) {
                                if (invoices.size() > 0 && totalByCurrencyVendor.containsKey(invoices.get(0).currency)) {

                                    String amount2 = "";
                                    amount2 = totalByCurrencyVendor.get(invoices.get(0).currency);
                                    String[] currencyList = AppUtils.parseCurrency(invoices.get(0).currency);

                                    String total = String.valueOf(Double.parseDouble(amount) + Double.parseDouble(amount2));
                                    totalVendor = tag.replace("<total>", AppUtils.formatAmount(total, currencyList[1], true, true, currencyList[0], true, "", decimalDigits, config[2], config[1]));

                                    totalByCurrencyVendor.put(invoices.get(0).currency, total);

                                } else {
                                    String[] currencyList = AppUtils.parseCurrency(invoices.get(0).currency);
                                    if (totalVendor.equalsIgnoreCase("")) {
                                        totalVendor = tag.replace("<total>", AppUtils.formatAmount(amount, currencyList[1], true, true, currencyList[0], true, "", decimalDigits, config[2], config[1]));
                                    } else {
                                        totalVendor = totalVendor + ", " + tag.replace("<total>", AppUtils.formatAmount(amount, currencyList[1], true, true, currencyList[0], true, "", decimalDigits, config[2], config[1]));
                                    }
                                    totalByCurrencyVendor.put(invoices.get(0).currency, amount);
                                }
                            }

                        } else if (tag.equalsIgnoreCase("<org>")) {
                            tag.replace("<org>", customers.get(0).street);
                        } else if (tag.equalsIgnoreCase("<fname>")) {
                            tag.replace("<fname>", customers.get(0).firstName);
                        } else if (tag.equalsIgnoreCase("<lname>")) {
                            tag.replace("<lname>", customers.get(0).company);
                        } else if (tag.equalsIgnoreCase("<date>")) {
                            if (!dateSeenVendor.containsKey(payments.get(0).getDescription())) {
                                if (dateVendor.equalsIgnoreCase("")) {
                                    dateVendor = tag.replace("<date>", AppUtils.formatDisplayDate(payments.get(0).unit));
                                } else {
                                    dateVendor = dateVendor + ", " + tag.replace("<date>", AppUtils.formatDisplayDate(payments.get(0).unit));
                                }
                                dateSeenVendor.put(payments.get(0).getDescription(), payments.get(0).unit);
                            }
                        } else if (tag.equalsIgnoreCase("<company>")) {
                            tag.replace("<company>", companies.get(0).getCompanyName());
                        }

                    }

                }
            }

            // The isWhatsapp path uploads the PDF with payment details instead of sending an
            // email. It is skipped, with a toast, when no network is available.
            if (isWhatsapp) {
                if (AppUtils.isNetworkAvailable(activity)) {
                    // The response handler only shows the server's msg. A 200 status shows it
                    // after a 500 ms delay on a new Handler.
                    sender = new ApiRequester(activity, (response, requestCode) -> {
                        try {
                            AppUtils.hideProgress(activity);

                            JSONObject res = new JSONObject(response);

                            if (res.has("status")) {
                                if (res.getInt("status") == 200) {
                                    new Handler().postDelayed(() -> {
                                        try {
                                            Toast.makeText(activity, res.getString("msg"), Toast.LENGTH_SHORT).show();
                                        } catch (JSONException e) {
                                            throw new RuntimeException(e);
                                        }
                                    }, 500);
                                } else if (res.getInt("status") == 202) {
                                    Toast.makeText(activity, res.getString("msg"), Toast.LENGTH_SHORT).show();
                                } else if (res.getInt("status") == 400 || res.getInt("status") == 201) {
                                    Toast.makeText(activity, res.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }

                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }, true);

                    HashMap<String, String> map = new HashMap<>();
                    String payNowLink = "";
                    String module_name = "Payments";
                    // mobileNo is set only by the constructor that takes it.
                    map.put("mobile_no", mobileNo.toString());
                    map.put("company_id", companies.get(0).getCompanyId().toString());
                    map.put("number", payments.get(0).getDescription());
                    map.put("total_amount", payments.get(0).tag);
                    map.put("module_type", module_name);
                    map.put("paynow_view_link", payNowLink);
                    // contact_name is filled only when the payment's customer key contains "-". It
                    // is then the invoice's display name when an invoice was loaded, and the key
                    // itself otherwise.
                    map.put("contact_name", payments.get(0).getExtraInfo().contains("-") ? !invoices.isEmpty() ? invoices.get(0).getDisplayName() : payments.get(0).getExtraInfo() : "");
                    map.put("note", "");
                    map.put("terms_and_conditions", "");
                    map.put("is_paynow_link", "0");

                    ArrayList<File> files = new ArrayList<>();
                    files.add(originalPdf);

                    sender.uploadMap(map, files, 1, AppConstants.WHATSAPP_UPLOAD_TYPE, true);
                } else {
                    Toast.makeText(activity, "Whatsapp not found!", Toast.LENGTH_LONG).show();
                }
            } else {
                // The body placeholders that do not depend on the path are replaced first. The
                // subject gets all of its replacements here.
                emailBody = emailBody.replace("<notes>", Notes);
                emailBody = emailBody.replace("<date>", date);
                emailBody = emailBody.replace("<fname>", firstName);
                emailBody = emailBody.replace("<lname>", lastName);
                emailBody = emailBody.replace("<org>", org);
                emailSubject = emailSubject.replace("<customer>", nameVendor);
                emailSubject = emailSubject.replace("<vendor>", nameVendor);
                emailSubject = emailSubject.replace("<payment#>", numberVendor);
                emailSubject = emailSubject.replace("<total>", totalVendor);
                emailSubject = emailSubject.replace("<notes>", NotesVendor);
                emailSubject = emailSubject.replace("<date>", dateVendor);
                // The intent path replaces the body's name, payment number and total placeholders.
                // It then either opens CustomEmail or hands the file to an external app.
                if (useIntentEmail) {
                    if (Objects.equals(moduleId, String.valueOf(19))) {
                        emailBody = emailBody.replace("<vendor>", name);
                        emailBody = emailBody.replace("<payment#>", number);
                        emailBody = emailBody.replace("<total>", Total);
                    } else {
                        emailBody = emailBody.replace("<customer>", name);
                        emailBody = emailBody.replace("<payment#>", number);
                        emailBody = emailBody.replace("<total>", Total);
                    }

                    String email_server = prefs.getString("email_server", "System Default");

                    // The authority must match the FileProvider declared for the app, or
                    // getUriForFile throws IllegalArgumentException.
                    Uri path = FileProvider.getUriForFile(activity, "com.evdedor.timetracker.provider", originalPdf);

                    // When the email_server preference holds the mail-server value checked here,
                    // the in-app CustomEmail screen is used. Any other value, including the
                    // "System Default" fallback, opens a system chooser.
                    if (email_server.equals("Moon Mail Server")) {
                        String Title = "";
                        if (Objects.equals(moduleId, String.valueOf(19))) {
                            Title = prefs.getString("PaymentMadeTitleKey", "Payment Made");
                        } else {
                            Title = prefs.getString("PaymentReceiptKey", "Payment Receipt");
                        }

                        String amount = payments.get(0).tag;

                        launchEmail(Email, emailSubject, emailBody, path, Title, originalPdf.getName(), payments.get(0).getNotes(), "", "", amount, customers.get(0).firstName, customers.get(0).company, customers.get(0).street, payments.get(0).unit, "", "", "", "", emailBody, originalPdf.getAbsolutePath());

                    } else {
                        // The chooser intent addresses only the zip value of the customer loaded
                        // last, and attaches every file in pdfPaths.
                        Intent intent = new Intent(Intent.ACTION_SEND_MULTIPLE);
                        intent.setType("application/pdf");
                        intent.putExtra(Intent.EXTRA_EMAIL, new String[]{customers.get(0).zip});
                        intent.putExtra(Intent.EXTRA_TEXT, emailBody);
                        intent.putExtra(Intent.EXTRA_SUBJECT, emailSubject);

                        // The company's single cc and bcc are set first. The vendor or customer
                        // lists below then replace them, using only the first list entry split on
                        // commas.
                        if (companies.get(0).getBcc() != null && !companies.get(0).getBcc().equalsIgnoreCase("")) {
                            intent.putExtra(Intent.EXTRA_BCC, new String[]{companies.get(0).getBcc()});
                        }
                        if (companies.get(0).getCc() != null && !companies.get(0).getCc().equalsIgnoreCase("")) {
                            intent.putExtra(Intent.EXTRA_CC, new String[]{companies.get(0).getCc()});
                        }
                        if (Objects.equals(moduleId, String.valueOf(19))) {
                            if (companies.get(0).getVendorCcList() != null && companies.get(0).getVendorCcList().size() > 0) {
                                List<String> listCc = companies.get(0).getVendorCcList();
                                String[] cc = listCc.toArray(new String[listCc.size()]);
                                intent.putExtra(Intent.EXTRA_CC, cc[0].split(","));
                            }
                            if (companies.get(0).getVendorBccList() != null && companies.get(0).getVendorBccList().size() > 0) {
                                List<String> listBcc = companies.get(0).getVendorBccList();
                                String[] bcc = listBcc.toArray(new String[listBcc.size()]);
                                intent.putExtra(Intent.EXTRA_BCC, bcc[0].split(","));
                            }
                        } else {

                            if (companies.get(0).getCustomerCcList() != null && companies.get(0).getCustomerCcList().size() > 0) {
                                List<String> listCc = companies.get(0).getCustomerCcList();
                                String[] cc = listCc.toArray(new String[listCc.size()]);
                                intent.putExtra(Intent.EXTRA_CC, cc[0].split(","));
                            }
                            if (companies.get(0).getCustomerBccList() != null && companies.get(0).getCustomerBccList().size() > 0) {
                                List<String> listBcc = companies.get(0).getCustomerBccList();
                                String[] bcc = listBcc.toArray(new String[listBcc.size()]);
                                intent.putExtra(Intent.EXTRA_BCC, bcc[0].split(","));
                            }

                        }

                        ArrayList<Uri> pathName = new ArrayList<>();
                        for (String itemPath : pdfPaths) {
                            File pdf = new File(itemPath);
                            pathName.add(FileProvider.getUriForFile(activity, "com.evdedor.timetracker.provider", pdf));
                        }

                        intent.putParcelableArrayListExtra(Intent.EXTRA_STREAM, pathName);


                        activity.startActivity(Intent.createChooser(intent, prefs.getString("ChooseKey", "Choose")));
                    }
                } else {
                    // When no sender address is stored, current_user_email is saved under
                    // getFromEmail and read back, so later sends find it directly.
                    String from = prefs.getString("getFromEmail", ""); // Default: empty string if not found

                    if (from.isEmpty()) {
                        // try to fetch current_user_email only if fromEmail was not found
                        String currentUserEmail = prefs.getString("current_user_email", ""); // Default: empty string if not found
                        prefs.edit().putString("getFromEmail", currentUserEmail).apply();
                        from = prefs.getString("getFromEmail", ""); // Default: empty string if not found

                    }

                    HashMap<String, String> params = new HashMap<>();
                    params.put("from", from);

                    params.put("to", Email);
                    if (Objects.equals(moduleId, String.valueOf(19))) {

                        emailBody = emailBody.replace("<vendor>", name);
                        emailBody = emailBody.replace("<payment#>", number);
                        emailBody = emailBody.replace("<total>", Total);

                        params.put("body", emailBody);
                    } else {

                        emailBody = emailBody.replace("<customer>", name);
                        emailBody = emailBody.replace("<payment#>", number);
                        emailBody = emailBody.replace("<total>", Total);

                        params.put("body", emailBody);
                    }

                    params.put("subject", emailSubject);
                    params.put("cc", companies.get(0).getCc());
                    params.put("bcc", companies.get(0).getBcc());
                    params.put("company", getCompanyName());
                    params.put("app_signature", "1");
                    params.put("type", "6");

                    // Only responses for request code 1 are handled. A 202 shows the message and
                    // sends a follow-up request to the email endpoint with code 2002.
                    sender = new ApiRequester(activity, (response, requestCode) -> {
                        if (requestCode == 1 && response.length() > 0) {
                            try {

                                AppUtils.hideProgress(activity);

                                JSONObject res = new JSONObject(response);

                                if (res.has("status")) {
                                    if (res.getInt("status") == 200) {
                                        new Handler().postDelayed(() -> {
                                            try {
                                                Toast.makeText(activity, res.getString("msg"), Toast.LENGTH_SHORT).show();
                                            } catch (JSONException e) {
                                                throw new RuntimeException(e);
                                            }
                                        }, 500);
                                    } else if (res.getInt("status") == 202) {
                                        Toast.makeText(activity, res.getString("msg"), Toast.LENGTH_SHORT).show();
                                        sender.request(AppUtils.getApiUrl(), 2002, AppConstants.emailEndpoint, true, "POST");

                                    } else if (res.getInt("status") == 400 || res.getInt("status") == 201) {

                                        Toast.makeText(activity, res.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                }

                                AppUtils.stopLoading(activity);
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }

                    }, true);

                    // Attaches only the PDFs of this group's payments. It matches paths that
                    // contain "# " plus a payment number plus ".pdf". For numbers 7 and 9, files
                    // ending "# 7.pdf" and "# 9.pdf" are kept, and one ending "# 17.pdf" is not
                    // matched by 7.
                    ArrayList<String> filteredPaths = new ArrayList<>();

                    for (String path : pdfPaths) {
                        for (String payment : invoiceNumList) {
                            if (path.contains("# " + payment + ".pdf")) {
                                filteredPaths.add(path);
                            }
                        }
                    }

                    ArrayList<File> attachmentFiles = new ArrayList<>();

                    for (String path : filteredPaths) {
                        attachmentFiles.add(new File(path));
                    }
                    for (int f = 0; f < attachmentFiles.size(); f++) {
                        File file = new File(attachmentFiles.get(f).getAbsolutePath());

                        AppUtils.logFileSize(file.length());
                    }

                    // only send email if at least one "To" address exists
                    if (!Email.isEmpty()) {
                        sender.uploadMap(params, attachmentFiles, 1, AppConstants.EMAIL_UPLOAD_TYPE, true);
                    }
                }
            }
        }
    }

    /**
     * Opens PDFViewer on the given file with the payment's customer, number, notes, date, total
     * and currency as extras. It reads the first payment and customer left in the shared lists, so
     * one of the loaders must have filled them before this call.
     */
    public void openPdfViewer(File originalPdf, String selectedCurrencyPref) {
        Intent pdfViewer = new Intent();
        Bundle bundle = new Bundle();

        if (uniqueIds.size() == 1) {
            // The single-file title always uses the PaymentKey label, even when moduleId is 19.
            bundle.putString("text", prefs.getString("PaymentKey", "Payment") + "# " + payments.get(0).getDescription());
        } else {
            bundle.putString("text", combinedTitle);
        }

        // Puts each distinct id in a map with empty values, so duplicate ids appear once in the
        // "pk" extra.
        paymentKeyMap = new HashMap<>();

        for (int i = 0; i < uniqueIds.size(); i++) {
            if (!paymentKeyMap.containsKey(uniqueIds.get(i))) {
                paymentKeyMap.put(uniqueIds.get(i), "");
            }
        }
        Uri path = FileProvider.getUriForFile(activity, "com.evdedor.timetracker.provider", originalPdf);
        pdfViewer.setDataAndType(path, "application/pdf");
        pdfViewer.setClass(activity, PDFViewer.class);
        pdfViewer.setAction(Intent.ACTION_VIEW);
        if (Objects.equals(moduleId, String.valueOf(19))) {
            pdfViewer.putExtra("comingFrom", 19);
        } else {
            pdfViewer.putExtra("comingFrom", 7);
        }

        pdfViewer.putExtra("pk", paymentKeyMap);
        pdfViewer.putExtra("uniqueId", uniqueIds.get(0));
        pdfViewer.putExtra("pathUri", path);

        pdfViewer.putExtra("customer", customers.get(0).firstName + "" + customers.get(0).company);
        pdfViewer.putExtra("fname", customers.get(0).firstName);
        pdfViewer.putExtra("lname", customers.get(0).company);
        pdfViewer.putExtra("org", customers.get(0).street);

        pdfViewer.putExtra("payment#", payments.get(0).getDescription());
        pdfViewer.putExtra("notes", payments.get(0).getNotes());
        pdfViewer.putExtra("date", payments.get(0).unit);
        pdfViewer.putExtra("total", String.valueOf(payments.get(0).tag));

        // The currency string is parsed into a symbol at index 0 and a code at index 1 for the
        // viewer.
        String[] currencyList = AppUtils.parseCurrency(selectedCurrencyPref);

        pdfViewer.putExtra("currencySymbol", currencyList[0]);
        pdfViewer.putExtra("currencyCode", currencyList[1]);
        pdfViewer.putExtra("selectedCurrency", selectedCurrencyPref);

        pdfViewer.putExtra("email", customers.get(0).zip);
        pdfViewer.putExtra("path", originalPdf.getAbsolutePath());

        pdfViewer.putStringArrayListExtra("paymentPK", uniqueIds);

        pdfViewer.putExtras(bundle);

        String email_server2 = prefs.getString("email_server", prefs.getString("DefaultKey", "System Default"));

        // hasMultipleCurrencies replaces the payments and customers lists, so it is called only
        // after every extra that reads those lists has been set. It returns true for more than one
        // customer, which hides the email option unless the email_server preference holds the
        // specific mail-server value.
        pdfViewer.putExtra("showEmail", email_server2.equals("Moon Mail Server") ? true : !hasMultipleCurrencies());

        // When the viewer itself started this generation, onDone.onComplete is called instead of
        // opening a second viewer. onDone is set only by the constructor that takes a
        // CompletionCallback.
        if (activity instanceof PDFViewer) {
            onDone.onComplete();
        } else {
            activity.startActivity(pdfViewer);
        }
    }

    /**
     * Runs generatePdfs off the main thread, then starts rendering on the main thread. AsyncTask
     * guarantees that onPostExecute runs only after doInBackground returns.
     */
    class PdfTask extends AsyncTask<Void, Void, Void> {
        ArrayList<String> paymentKey;

        public PdfTask(ArrayList<String> paymentKey) {
            this.paymentKey = paymentKey;
        }

        @Override
        protected Void doInBackground(Void... voids) {
            generatePdfs();
            return null;
        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);
            // documentCount is taken from reportData after generation, so the bridge knows when
            // the last document has been written.
            documentCount = reportData.size();
            File pdfFile = new File(AppUtils.getStoragePath(activity) + File.separator + "MI" + File.separator + "PDF" + File.separator + "pdfkit.html");

            // The page assets are copied only when pdfkit.html is missing, so an existing copy is
            // reused.
            if (!pdfFile.exists()) {
                helper.copyPdfKitAssets(activity);
            }

            loadPreviewPage();
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            progressDialog = new ProgressDialog(activity);
            String label = "";
            // A pending progress message is shown once and then cleared, so the next run falls
            // back to the generating-PDF text. Mode 4 always shows the please-wait text instead.
            if (constants.AppConstants.pendingProgressMessage.equalsIgnoreCase("")) {
                label = prefs.getString("GeneratePDFKey", "Generating PDF...");

            } else {
                label = constants.AppConstants.pendingProgressMessage;
                constants.AppConstants.pendingProgressMessage = "";
            }
            if (mode == 4) {
                label = prefs.getString("PleaseWaitMsg", "Please wait...");
            }

            progressDialog.setMessage(label);
            // The dialog cannot be cancelled, so it stays up until the bridge finishes or the
            // console handler dismisses it.
            progressDialog.setCancelable(false);
            progressDialog.show();
            AppUtils.showProgress(activity, progressDialog);

        }
    }

}
