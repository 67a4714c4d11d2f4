package com.evdedor.Invoice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Message;
import com.evdedor.Models.KeyValueData;
import com.evdedor.Models.PaymentInvoiceData;
import com.evdedor.Models.Settings;
import com.evdedor.Models.TemplateStyle;

import app.detail.AppUtils;
import app.detail.CompanyDetailLoader;
import app.detail.CompanyInfo;
import app.detail.ImageInfoStore;
import app.detail.ImageItem;
import app.detail.InvoiceDetailStore;
import app.detail.PaymentDetails;
import app.detail.PeopleDetail;
import app.config.ApiRequester;
import app.document.PrinterCommands;
import app.print.FilePrinter;

import constants.AppConstants;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.HashMap;

import database.ActivityConstants;
import database.DatabaseHelper2;
import org.json.JSONArray;

public class InvoicePdfBuilder {

    public interface CompletionListener {
        void onDone();
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    ArrayList<ImageItem> imageItems;
    private ArrayList<ImageItem> pendingImageItems;
    ArrayList<PeopleDetail> attachmentRecords;
    private ArrayList<PaymentDetails> invoices;
    InvoiceDetailStore invoiceDao;
    ImageInfoStore database;
    private String dataLabel;
    private Bitmap logoBitmap;
    private ApiRequester bitmapHelper;
    ArrayList<HashMap<String, String>> itemRows;
    ArrayList<HashMap<String, String>> taxRows;
    ArrayList<HashMap<String, String>> extraRows;
    ArrayList<String> customerKeys;
    HashMap<String, String> attachmentInfo;
    HashMap<String, String> extraValues;
    HashMap<String, String> footerValues;
    HashMap<String, String> statusById;
    HashMap<String, String> bankInfo;
    HashMap<String, String> extraInfo;
    HashMap<String, String> companyValues;
    HashMap<String, String> dueAmountSums;
    HashMap<String, String> itemValues;
    HashMap<String, String> customerValues;
    HashMap<String, String> companyDetails;
    HashMap<String, String> allFields;
    ArrayList<String> columnNames;
    ArrayList<String> columnValues;
    HashMap<String, String> itemsByRow;
    ProgressDialog progressDialog;
    DatabaseHelper2 dbHelper;
    JSONArray itemsJson;
    JSONArray jsonItems;
    private BluetoothAdapter bluetoothAdapter;
    String printText;
    private BluetoothDevice bluetoothDevice;
    private OutputStream outputStream;
    boolean isDeleteFlow = false;
    boolean taxInclusive = false;
    int moduleType = 0;
    int actionType = 0;
    int copyCount = 0;
    String bodyText = "";
    String ccAddress = "";
    String couponId = "";
    String invoiceId = "";
    String outputPath = "";
    String estimateId = "";
    String creditNoteId = "";
    String codeMiddle = "";
    String codeEnd = "";
    String footerText = "";
    String currencyCode = "USD";
    boolean isFirstPage = true;
    int pageIndex = 0;
    int rowCount = 0;
    /**
     * Characters per receipt line; the divider is exactly this many dashes.
     */
    int lineWidth = 48;
    Bitmap logoBitmap2 = null;
    File pdfFile = null;
    ArrayList<KeyValueData> keyValues = new ArrayList<>();
    boolean isCompact = false;
    String fileBaseName = "Multiple";
    int documentType = 0;
    int activityType = 4;
    int accountId = 1;
    int outputFormat = 1;
    boolean showHeader = true;
    String customText = "";
    HashMap<String, Object> valueMap = new HashMap<>();
    private int printIndex = 0;
    private int printCopies = 1;
    private ArrayList<String> printLines = new ArrayList<>();
    /**
     * A Handler built without a Looper binds to the Looper of the constructing thread, so this
     * builder must be created on a thread that has one, such as the UI thread.
     */
    private final Handler messageHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            // Any failure here is swallowed, so the dialog still closes and the listener still
            // runs even when no socket stream was obtained.
            try {
                InvoicePdfBuilder.accessSetOutputStream(InvoicePdfBuilder.this, AppConstants.printerSocket.getOutputStream());
                AppConstants.printerStream = AppConstants.printerSocket.getOutputStream();
            } catch (Exception ignored) {
            }
            // Dismissing a dialog after its activity is destroyed can throw, so that case is
            // skipped.
            if (progressDialog != null && progressDialog.isShowing() && !activity.isDestroyed()) {
                progressDialog.dismiss();
            }
            AppConstants.printStatus = "Printing...";
            // The caller is notified before the after-print step runs.
            InvoicePdfBuilder.accessCompletionListener(InvoicePdfBuilder.this).onDone();
            InvoicePdfBuilder.accessAfterPrint(InvoicePdfBuilder.this);
        }
    };
    private int connectAttempts = 0;
    Activity activity;
    ArrayList<String> selectedIds;
    public SharedPreferences preferences;
    private CompletionListener completionListener;
    AppUtils utils;
    ArrayList<String> actionIds;
    ArrayList<PaymentInvoiceData> paymentInvoices;
    ArrayList<String> attachmentPaths;
    HashMap<String, HashMap<String, Object>> cacheMap;
    ArrayList<CompanyInfo> companies;
    CompanyDetailLoader companyDao;
    private BitmapCallback bitmapCallback;
    ArrayList<TemplateStyle> templateStyles;
    ArrayList<Settings> settingsList;
    Bitmap logoBitmap3;

    public InvoicePdfBuilder(Activity activity, int type, int action, ArrayList<String> selectedIds, CompletionListener completionListener) {
        this.activity = activity;
        this.selectedIds = selectedIds;
        this.preferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        this.completionListener = completionListener;
        moduleType = type;
        actionType = action;

        utils = new AppUtils(activity);

        actionIds = new ArrayList<>();
        paymentInvoices = new ArrayList<>();
        // The prefix codes must hold at least three comma-separated parts, or indexing throws.
        // Part 0 goes to estimateId, part 1 to codeMiddle and part 2 to codeEnd.
        String[] split = AppUtils.getPrefixCodes().split(",");
        estimateId = split[0];
        codeEnd = split[2];
        codeMiddle = split[1];
        attachmentPaths = new ArrayList<>();

        keyValues = new ArrayList<>();
        cacheMap = new HashMap<>();
        companies = new ArrayList<>();

        activityType = ActivityConstants.ActivityTypeCodes.getActivityType();
        companyDao = new CompanyDetailLoader();
        // This load runs on the constructing thread, before the background task starts. It falls
        // back to "1" when no default is stored.
        companies = companyDao.loadCompanyDetail(activity, preferences.getString(AppConstants.PREF_DEFAULT_COUNT, "1"), "ONE");

        // The thread pool executor lets this task run alongside other AsyncTasks instead of
        // waiting in the default serial queue. Work therefore starts as soon as the object is
        // constructed.
        new PdfTask(selectedIds, type, true, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * This static entry forwards to the private instance method, so callers that hold a builder
     * can reach it.
     */
    static void accessHandleResult(InvoicePdfBuilder builder, int index, HashMap<String, Object> map) {
        builder.handleResult(index, map);
    }

    /**
     * Only IOException is caught, so outputStream must already be set before this is called.
     */
    private void writePrinterCommand() {
        try {
            outputStream.write(PrinterCommands.COMMAND_BYTES);
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    static String accessBuildItemRows(InvoicePdfBuilder builder, ArrayList<ArrayList<String>> rows, ArrayList<GenericClass> entries, int index) {
        return builder.buildItemRows(rows, entries, index);
    }

    private void printFile(File file) {
        new FilePrinter(activity).print(file, "");
    }

    static boolean accessCheckPrinterReady(InvoicePdfBuilder builder) {
        return builder.checkPrinterReady();
    }

    // Dash line as wide as the receipt
    private String buildDivider() {
        // With the default width of 48 this yields 48 dashes. A width of zero or less yields an
        // empty string.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < lineWidth; i++) {
            builder.append("-");
        }
        return builder.toString();
    }

    static void accessConnectPrinter(InvoicePdfBuilder builder) {
        builder.connectPrinter();
    }

    static void accessStartPrinting(InvoicePdfBuilder builder) {
        builder.startPrinting();
    }
}
