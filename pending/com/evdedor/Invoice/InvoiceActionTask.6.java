package com.evdedor.Invoice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.webkit.JavascriptInterface;
import com.evdedor.Models.PaymentInvoiceData;
import com.evdedor.PDFActivity.PDFViewer;
import com.evdedor.Payment.NewEditPaymentActivity;

import app.detail.AppUtils;
import common.DetailRow;
import common.InvoiceDataLoader;
import common.InvoiceDetail;
import common.LineItem;
import common.TemplateData;

import constants.AppConstants;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import database.ActivityConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;
import org.json.JSONArray;

// Runs invoice actions (email, print, draft, void, payment and PDF generation) in the
// background and receives the rendered PDF pages from the web view.
public class InvoiceActionTask {
    ArrayList<LineItem> lineItems;
    TemplateData templateData;
    HashMap<String, String> customerValues;
    HashMap<String, String> footerValues;
    HashMap<String, String> taxValues;
    ArrayList<String> fileNames;
    HashMap<String, String> errorMap;
    ProgressDialog progressDialog;
    DatabaseHelper2 dbHelper;
    JSONArray jsonItems;
    JSONArray itemsJson;
    private BluetoothDevice bluetoothDevice;
    boolean isDeleteFlow = false;
    boolean taxInclusive = false;
    int moduleType = 0;
    int copyCount = 0;
    int actionType = 0;
    String bodyText = "";
    String outputPath = "";
    String subtotalAmount = "";
    String discountAmount = "";
    String totalAmount = "";
    String jsonInvoiceArray = "";
    int pageTotal = 0;
    int pageIndex = 0;
    int lineWidth = 48;
    String fileBaseName = "Multiple";
    int activeStatus = 0;
    int activityType = 4;
    int moduleId = 1;
    boolean isEnabled = true;
    private int pageCount = 0;
    Activity activity;
    ArrayList<String> selectedIds;
    public SharedPreferences preferences;
    AppUtils appUtils;
    ArrayList<String> actionIds;
    ArrayList<PaymentInvoiceData> invoices;
    ArrayList<String> attachmentPaths;
    HashMap<String, HashMap<String, Object>> cacheMap;
    ArrayList<DetailRow> detailRows;

    /**
     * Background runner for one invoice action. onPreExecute and onPostExecute run on the main
     * thread and touch dialogs and screens. doInBackground does the database work, with action
     * choosing the branch.
     */
    private class PdfTask extends AsyncTask<Void, Void, Void> {

        ArrayList<String> invoiceIds;
        int action;
        boolean showProgress;
        String fileTag;

        public PdfTask(ArrayList<String> invoiceIds, int action, boolean showProgress, String fileTag) {
            this.invoiceIds = invoiceIds;
            this.action = action;
            this.showProgress = showProgress;
            this.fileTag = fileTag;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // Action codes not listed here do nothing in the background.
            switch (action) {
                case 0:
                    collectActionIds();
                    break;
                case 1:
                    {
                        dbHelper = new DatabaseHelper2(activity);
                        dbHelper.open();
                        // The option is read only when the setting exists; otherwise the value
                        // already held is kept.
                        if (dbHelper.hasSetting(moduleId, 2, "on_email")) {
                            setEmailOption(InvoiceActionTask.this, dbHelper.getSetting(moduleId, 2, "on_email"));
                        }
                        dbHelper.close();
                        completeTask(InvoiceActionTask.this);
                        break;
                    }
                case 2:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            refreshPreview(InvoiceActionTask.this);
                        }
                    });
                    break;
                case 3:
                    {
                        dbHelper = new DatabaseHelper2(activity);
                        dbHelper.open();
                        // Unlike the other branches, the setting is read here without checking
                        // that it exists.
                        setEmailOption(InvoiceActionTask.this, dbHelper.getSetting(moduleId, 2, "on_email"));
                        dbHelper.close();
                        InvoiceDataLoader loader = new InvoiceDataLoader();
                        setInvoiceDetails(InvoiceActionTask.this, new ArrayList<>());
                        for (int i = 0; i < invoiceIds.size(); i++) {
                            // isBatchLoading is a shared static flag. It is set only around the
                            // load and cleared right after, so other loaders see it off.
                            AppConstants.isBatchLoading = true;
                            setInvoiceDetails(InvoiceActionTask.this,
                                    loader.loadInvoices(activity, invoiceIds.get(i), "ONE", "", "no", "", "", moduleId));
                            AppConstants.isBatchLoading = false;
                            // Status and activity are written only when the loader returned at
                            // least one row for this id.
                            if (getInvoiceDetails(InvoiceActionTask.this).size() > 0) {
                                DatabaseHelper db = new DatabaseHelper(activity);
                                db.open();
                                // Sending marks the invoice as sent, or as paid when nothing is due
                                if (getEmailOption(InvoiceActionTask.this) == 1) {
                                    // totalAmount must be numeric text, since parseDouble throws
                                    // on anything else. Only an exact 0.0 counts as nothing due.
                                    if (Double.parseDouble(((InvoiceDetail) getInvoiceDetails(InvoiceActionTask.this).get(0)).totalAmount) == 0.0) {
                                        db.updateStatus(invoiceIds.get(i),
                                                activity.getResources()
                                                .getString(com.evdedor.timetracker.R.string.menu_paid));
                                    } else {
                                        db.updateStatus(invoiceIds.get(i),
                                                activity.getResources()
                                                .getString(com.evdedor.timetracker.R.string.menu_sent));
                                    }
                                }
                                // The company id falls back to "1" when no preference is stored.
                                db.insertActivity("ACT-" + UUID.randomUUID().toString(), preferences.getString(AppConstants.companyIdKey, "1"),
                                        invoiceIds.get(i), activityType, ActivityConstants.Companion.getSent(),
                                        ((InvoiceDetail) getInvoiceDetails(InvoiceActionTask.this).get(0)).invoiceNumber,
                                        ((InvoiceDetail) getInvoiceDetails(InvoiceActionTask.this).get(0)).peoplePk, "", "", "", 0, 0,
                                        Calendar.getInstance().getTimeInMillis(), 0, false, 0);
                                db.close();
                            }
                        }
                        break;
                    }
                case 4:
                    {
                        // onPreExecute may have left the progress message in bodyText. It is
                        // cleared so that after loadPaymentData a non-empty value means a message
                        // to show.
                        bodyText = "";
                        loadPaymentData(InvoiceActionTask.this);
                        break;
                    }
                case 5:
                    completeTask(InvoiceActionTask.this);
                    break;
                case 6:
                    {
                        Log.e("PDF_DATA", "STARTED: " + Calendar.getInstance().getTimeInMillis());
                        completeTask(InvoiceActionTask.this);
                        break;
                    }
                case 7:
                    collectActionIds();
                    break;
                case 8:
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            showPrintDialog(InvoiceActionTask.this);
                        }
                    });
                    break;
                case 9:
                    {
                        DatabaseHelper db = new DatabaseHelper(activity);
                        db.open();
                        InvoiceDataLoader loader = new InvoiceDataLoader();
                        for (int i = 0; i < invoiceIds.size(); i++) {
                            AppConstants.isBatchLoading = true;
                            setInvoiceDetails(InvoiceActionTask.this,
                                    loader.loadInvoices(activity, invoiceIds.get(i), "ONE", "", "no", "", "", moduleId));
                            AppConstants.isBatchLoading = false;
                            // Every id gets the draft status and a draft activity. Its invoice
                            // number and person come from the first loaded row.
                            db.updateStatus(invoiceIds.get(i),
                                    activity.getResources().getString(com.evdedor.timetracker.R.string.draft));
                            db.insertActivity("ACT-" + UUID.randomUUID().toString(), preferences.getString(AppConstants.companyIdKey, "1"),
                                    invoiceIds.get(i), activityType, ActivityConstants.Companion.getDraft(),
                                    ((InvoiceDetail) getInvoiceDetails(InvoiceActionTask.this).get(0)).invoiceNumber,
                                    ((InvoiceDetail) getInvoiceDetails(InvoiceActionTask.this).get(0)).peoplePk, "", "", "", 0, 0,
                                    Calendar.getInstance().getTimeInMillis(), 0, false, 0);
                        }
                        db.close();
                        break;
                    }
                case 10:
                    processSelection(InvoiceActionTask.this);
                    break;
                case 11:
                    {
                        dbHelper = new DatabaseHelper2(activity);
                        dbHelper.open();
                        if (dbHelper.hasSetting(moduleId, 2, "on_print")) {
                            setPrintOption(InvoiceActionTask.this, dbHelper.getSetting(moduleId, 2, "on_print"));
                        }
                        dbHelper.close();
                        InvoiceDataLoader loader = new InvoiceDataLoader();
                        setInvoiceDetails(InvoiceActionTask.this, new ArrayList<>());
                        DatabaseHelper db = new DatabaseHelper(activity);
                        db.open();
                        for (int i = 0; i < invoiceIds.size(); i++) {
                            AppConstants.isBatchLoading = true;
                            setInvoiceDetails(InvoiceActionTask.this,
                                    loader.loadInvoices(activity, invoiceIds.get(i), "ONE", "", "no", "", "", moduleId));
                            AppConstants.isBatchLoading = false;
                            // Only drafts change state when printed
                            if (getInvoiceDetails(InvoiceActionTask.this).size() > 0
                                    && ((InvoiceDetail) getInvoiceDetails(InvoiceActionTask.this).get(0)).state != null
                                    && ((InvoiceDetail) getInvoiceDetails(InvoiceActionTask.this).get(0)).state
                                    .equalsIgnoreCase(activity.getResources()
                                    .getString(com.evdedor.timetracker.R.string.draft))) {
                                if (getPrintOption(InvoiceActionTask.this) == 1) {
                                    if (Double.parseDouble(((InvoiceDetail) getInvoiceDetails(InvoiceActionTask.this).get(0)).totalAmount) == 0.0) {
                                        db.updateStatus(invoiceIds.get(i),
                                                activity.getResources()
                                                .getString(com.evdedor.timetracker.R.string.menu_paid));
                                    } else {
                                        db.updateStatus(invoiceIds.get(i),
                                                activity.getResources()
                                                .getString(com.evdedor.timetracker.R.string.menu_sent));
                                    }
                                }
                                if (getPrintOption(InvoiceActionTask.this) == 1) {
                                    db.insertActivity("ACT-" + UUID.randomUUID().toString(), preferences.getString(AppConstants.companyIdKey, "1"),
                                            invoiceIds.get(i), activityType, ActivityConstants.Companion.getSent(),
                                            ((InvoiceDetail) getInvoiceDetails(InvoiceActionTask.this).get(0)).invoiceNumber,
                                            ((InvoiceDetail) getInvoiceDetails(InvoiceActionTask.this).get(0)).peoplePk, "", "", "", 0, 0,
                                            Calendar.getInstance().getTimeInMillis(), 0, false, 0);
                                }
                            }
                        }
                        db.close();
                        completeTask(InvoiceActionTask.this);
                        break;
                    }
                case 12:
                    completeTask(InvoiceActionTask.this);
                    break;
                case 13:
                    {
                        DatabaseHelper db = new DatabaseHelper(activity);
                        db.open();
                        InvoiceDataLoader loader = new InvoiceDataLoader();
                        for (int i = 0; i < invoiceIds.size(); i++) {
                            AppConstants.isBatchLoading = true;
                            setInvoiceDetails(InvoiceActionTask.this,
                                    loader.loadInvoices(activity, invoiceIds.get(i), "ONE", "", "no", "", "", moduleId));
                            AppConstants.isBatchLoading = false;
                            // Every id is set to the void status and logged as voided.
                            db.updateStatus(invoiceIds.get(i),
                                    activity.getResources()
                                    .getString(com.evdedor.timetracker.R.string.void_status));
                            db.insertActivity("ACT-" + UUID.randomUUID().toString(), preferences.getString(AppConstants.companyIdKey, "1"),
                                    invoiceIds.get(i), activityType, ActivityConstants.Companion.getVoided(),
                                    ((InvoiceDetail) getInvoiceDetails(InvoiceActionTask.this).get(0)).invoiceNumber,
                                    ((InvoiceDetail) getInvoiceDetails(InvoiceActionTask.this).get(0)).peoplePk, "", "", "", 0, 0,
                                    Calendar.getInstance().getTimeInMillis(), 0, false, 0);
                        }
                        db.close();
                        break;
                    }
                case 14:
                    {
                        InvoiceDataLoader loader = new InvoiceDataLoader();
                        setInvoiceDetails(InvoiceActionTask.this, new ArrayList<>());
                        DatabaseHelper2 db = new DatabaseHelper2(activity);
                        db.open();
                        for (int i = 0; i < invoiceIds.size(); i++) {
                            AppConstants.isBatchLoading = true;
                            setInvoiceDetails(InvoiceActionTask.this,
                                    loader.loadInvoices(activity, invoiceIds.get(i), "ONE", "", "no", "", "", moduleId));
                            AppConstants.isBatchLoading = false;
                            // fileTag carries the payment method here, so an empty tag records no
                            // payment.
                            if (getInvoiceDetails(InvoiceActionTask.this) != null && getInvoiceDetails(InvoiceActionTask.this).size() > 0
                                    && !fileTag.isEmpty()) {
                                // Records a payment for the remaining amount and marks the invoice as paid
                                double invoiceTotal = Double.parseDouble(((InvoiceDetail) getInvoiceDetails(InvoiceActionTask.this).get(0)).totalAmount);
                                double alreadyPaid = Double.parseDouble(((InvoiceDetail) getInvoiceDetails(InvoiceActionTask.this).get(0)).paidAmount);
                                String paymentPk = "PAY-" + UUID.randomUUID().toString();
                                String paymentNumber = db.getNextPaymentNumber();
                                // Same module-to-category mapping as the extra put on the payment
                                // screen intent in the branch for action 4.
                                int category = moduleId == 17 ? 19 : 0;
                                String paymentDate = String.valueOf(Calendar.getInstance().getTimeInMillis());
                                String paymentMethod = fileTag;
                                String userId = preferences.getString("current_user_id", "");
                                int platformType = AppConstants.platformType;
                                long timeInMillis = Calendar.getInstance().getTimeInMillis();
                                String invoicePk = ((InvoiceDetail) getInvoiceDetails(InvoiceActionTask.this).get(0)).pk;
                                String peoplePk = ((InvoiceDetail) getInvoiceDetails(InvoiceActionTask.this).get(0)).peoplePk;
                                // The recorded amount is the remainder: a total of 100.00 with
                                // 40.00 already paid records 60.00.
                                db.insertPayment(paymentPk, 1, 1, paymentDate, invoiceTotal - alreadyPaid, "", paymentMethod, "", userId,
                                        platformType, timeInMillis, false, paymentNumber, invoicePk, peoplePk, 0L, 0L, category, "");
                                db.updatePaymentStatus(((InvoiceDetail) getInvoiceDetails(InvoiceActionTask.this).get(0)).pk, 0.0, invoiceTotal,
                                        activity.getResources()
                                        .getString(com.evdedor.timetracker.R.string.paid));
                                String activityPk = "ACT-" + UUID.randomUUID().toString();
                                String companyId = preferences.getString(AppConstants.companyIdKey, "1");
                                ActivityConstants.Companion constants = ActivityConstants.Companion;
                                // The activity is filed under the payment pk in the payment
                                // module, with the invoice number as the extra reference.
                                db.insertActivity(activityPk, companyId, paymentPk, constants.getPaymentModule(), constants.getCreated(),
                                        paymentNumber, ((InvoiceDetail) getInvoiceDetails(InvoiceActionTask.this).get(0)).peoplePk,
                                        ((InvoiceDetail) getInvoiceDetails(InvoiceActionTask.this).get(0)).invoiceNumber, "", "", 0, 0,
                                        Calendar.getInstance().getTimeInMillis(), 0, false, 0);
                            }
                        }
                        db.close();
                        break;
                    }
                case 15:
                    completeTask(InvoiceActionTask.this);
                    break;
                case 16:
                    completeTask(InvoiceActionTask.this);
                    break;
                case 17:
                    completeTask(InvoiceActionTask.this);
                    break;
                case 18:
                    completeTask(InvoiceActionTask.this);
                    break;
                default:
                    break;
            }
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Actions that render PDF pages keep the dialog open until the pages arrive
            if (action != 6 && action != 1 && action != 5 && action != 11 && action != 10 && action != 12
                    && action != 18 && action != 16 && action != 17) {
                // Dismissing after the activity is destroyed is skipped, and so is dismissing a
                // dialog that was never created or shown.
                if (progressDialog != null && progressDialog.isShowing() && !activity.isDestroyed()) {
                    progressDialog.dismiss();
                }
            }
            // The renderer needs pdfkit.html under MI/PDF in app data. The assets are copied only
            // when that file is missing.
            if (!new File(AppUtils.getAppDataPath(activity) + File.separator + "MI" + File.separator + "PDF"
                    + File.separator + "pdfkit.html").exists()) {
                appUtils.copyPdfAssets(activity);
            }
            if (action == 0) {
                finishPendingAction(InvoiceActionTask.this);
            } else if (action == 7) {
                // The activation runs only when errorMap is empty; any entry shows the error
                // dialog instead and changes no rows.
                if (errorMap.size() == 0) {
                    // The delete flow hands over to finishPendingAction and does not touch the
                    // active column.
                    if (isDeleteFlow) {
                        finishPendingAction(InvoiceActionTask.this);
                    } else {
                        InvoiceDataLoader loader = new InvoiceDataLoader();
                        setInvoiceDetails(InvoiceActionTask.this, new ArrayList<>());
                        DatabaseHelper db = new DatabaseHelper(activity);
                        db.open();
                        // Here the flag stays on for the whole loop, including the column update
                        // and activity insert, and is cleared once after it.
                        AppConstants.isBatchLoading = true;
                        for (int i = 0; i < actionIds.size(); i++) {
                            // Each id gets active set to activeStatus, followed by an activated
                            // activity.
                            db.updateColumn(actionIds.get(i), "active", String.valueOf(activeStatus));
                            setInvoiceDetails(InvoiceActionTask.this,
                                    loader.loadInvoices(activity, actionIds.get(i), "ONE", "", "no", "", "", moduleId));
                            db.insertActivity("ACT-" + UUID.randomUUID().toString(), preferences.getString(AppConstants.companyIdKey, "1"),
                                    actionIds.get(i), activityType, ActivityConstants.Companion.getActivated(),
                                    ((InvoiceDetail) getInvoiceDetails(InvoiceActionTask.this).get(0)).invoiceNumber,
                                    ((InvoiceDetail) getInvoiceDetails(InvoiceActionTask.this).get(0)).peoplePk, "", "", "", 0, 0,
                                    Calendar.getInstance().getTimeInMillis(), 0, false, 0);
                        }
                        AppConstants.isBatchLoading = false;
                        db.close();
                        getCompletionListener(InvoiceActionTask.this).onComplete();
                    }
                } else {
                    showErrorDialog(InvoiceActionTask.this);
                }
            } else if (action == 4) {
                // An empty bodyText opens the payment screen; any text left by loadPaymentData is
                // shown as an alert instead.
                if (bodyText.equalsIgnoreCase("")) {
                    Intent intent = new Intent(activity, NewEditPaymentActivity.class);
                    intent.putExtra("paymentPk", "");
                    // peoplePk is passed only when there is at least one invoice.
                    if (invoices.size() > 0) {
                        intent.putExtra("peoplePk", invoices.get(0).getPeoplePk());
                    }
                    if (moduleId == 17) {
                        intent.putExtra("category", 19);
                    }
                    InvoiceDataLoader loader = new InvoiceDataLoader();
                    intent.putExtra("state",
                            ((InvoiceDetail) loader.loadInvoices(activity, invoices.get(0).getInvoicePK(), "ONE", "", "no", "", "", moduleId).get(0)).state);
                    intent.putExtra("paymentInvoiceData", invoices);
                    activity.startActivityForResult(intent, 1340);
                } else {
                    appUtils.showAlertDialog(activity, preferences.getString("AlertKey", "Alert"), bodyText,
                            preferences.getString("OkeyKey", "OK"), "no", false, false, "no",
                            new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.cancel();
                        }
                    }, null, null, false);
                }
            } else if (action != 1 && action != 5 && action != 6 && action != 11 && action != 12) {
                if (action != 8 && action != 10 && action != 15 && action != 16 && action != 17 && action != 18) {
                    getCompletionListener(InvoiceActionTask.this).onComplete();
                } else if (action == 15 || action == 16 || action == 17 || action == 18) {
                    advanceStep(InvoiceActionTask.this);
                }
            } else {
                // Reached for actions 1, 5, 6, 11 and 12. pageTotal must be set from cacheMap
                // before the first page comes back, because the bridge compares pageIndex against
                // it.
                pageTotal = cacheMap.size();
                // A Handler built here uses the main looper, so the first advanceStep runs on the
                // main thread 600 ms after this point.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        advanceStep(InvoiceActionTask.this);
                    }
                }, 600L);
                // Outside PDFViewer, the completion listener fires now, before any page has been
                // written by the bridge.
                if (!(activity instanceof PDFViewer)) {
                    Log.e("TempletIssue", "TemplateActivity " + activity);
                    getCompletionListener(InvoiceActionTask.this).onComplete();
                }
            }
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Action 0 never shows a dialog. lineWidth is refreshed from printerSize only when a
            // dialog is shown, with 48 as the default.
            if (showProgress && action != 0) {
                progressDialog = new ProgressDialog(activity);
                // A pending message is used once and cleared, so the next task falls back to the
                // PDF message.
                if (!AppConstants.pendingProgressMessage.equalsIgnoreCase("")) {
                    bodyText = AppConstants.pendingProgressMessage;
                    AppConstants.pendingProgressMessage = "";
                } else {
                    bodyText = preferences.getString("GeneratePDFKey", "Generating PDF...");
                }
                // Action 16 always shows the wait message, even over a pending one.
                if (action == 16) {
                    bodyText = preferences.getString("PleaseWaitMsg", "Please wait...");
                }

                progressDialog.setMessage(bodyText);
                progressDialog.setCancelable(false);
                progressDialog.show();
                // The dialog is shown and registered with AppUtils before any background work
                // starts.
                AppUtils.attachProgress(activity, progressDialog);
                lineWidth = preferences.getInt("printerSize", 48);
            }

        }
    }

    /**
     * Receives the last written page as a bitmap for moduleType 15, and null when writing a page
     * fails.
     */
    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Object exposed to the web view's JavaScript so rendered PDFs can be passed back as Base64.
     */
    public class PdfJsBridge {

        Context context;

        PdfJsBridge(Context context) {
            this.context = context;
        }

        // Called from the web view with one rendered PDF encoded as Base64
        @JavascriptInterface
        public void onButtonClick(String pdfBase64) {

            try {
                Log.e("PDF_DATA", "GOT: " + Calendar.getInstance().getTimeInMillis());
                File appTempDir = new File(AppUtils.getTempPath(context));
                if (!appTempDir.exists()) {
                    appTempDir.mkdir();
                }

                // Counted on every call, before the file is written, so the count includes calls
                // whose write later fails.
                setPageCount(InvoiceActionTask.this, getPageCount(InvoiceActionTask.this) + 1);

                // With exactly one selected id, outputPath keeps the value set before rendering;
                // otherwise each page goes to the attachment path at pageIndex.
                if (selectedIds.size() != 1) {
                    outputPath = attachmentPaths.get(pageIndex);
                }

                // The target is made to exist and start empty before the decoded bytes are
                // written.
                File outputFile = new File(outputPath);
                if (!outputFile.exists()) {
                    outputFile.createNewFile();
                } else {
                    outputFile.delete();
                    outputFile.createNewFile();
                }

                byte[] pdfBytes = Base64.decode(pdfBase64, Base64.DEFAULT);
                FileOutputStream output = new FileOutputStream(outputFile, false);
                output.write(pdfBytes);
                output.flush();
                output.close();
                // Each bridge call writes one page and then asks for the next until pageTotal
                // files exist. With pageTotal 3, the calls at pageIndex 0 and 1 trigger
                // advanceStep, and the third goes on to the finishing branch.
                if (++pageIndex < pageTotal) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            advanceStep(InvoiceActionTask.this);
                        }
                    });
                } else {
                    // On the last page, moduleType picks the outcome: 15 gives a bitmap, 16 calls
                    // finishPdf(true), and 17 and 18 call finishPdf(false).
                    if (moduleType == 15) {
                        getBitmapCallback(InvoiceActionTask.this).onBitmapReady(
                                AppUtils.resizeBitmap(AppUtils.decodeBitmap(outputFile.getAbsolutePath()), 0, 0));
                        if (progressDialog != null && progressDialog.isShowing() && !activity.isDestroyed()) {
                            progressDialog.dismiss();
                        }
                    } else if (moduleType == 16) {
                        finishPdf(true);
                        if (progressDialog != null && progressDialog.isShowing() && !activity.isDestroyed()) {
                            progressDialog.dismiss();
                        }
                    } else if (moduleType == 17) {
                        finishPdf(false);
                        if (progressDialog != null && progressDialog.isShowing() && !activity.isDestroyed()) {
                            progressDialog.dismiss();
                        }
                    } else if (moduleType == 18) {
                        finishPdf(false);
                        if (progressDialog != null && progressDialog.isShowing() && !activity.isDestroyed()) {
                            progressDialog.dismiss();
                        }
                    } else {

                        if (progressDialog != null && progressDialog.isShowing() && !activity.isDestroyed()) {
                            progressDialog.dismiss();
                        }

                        // For one invoice, moduleType 11 or actionType 1 opens the final PDF.
                        // Otherwise the viewer opens unless moduleType is 1 or actionType is 2, in
                        // which case finishPdf(false) runs.
                        if (selectedIds.size() == 1) {
                            File pdfFile = new File(outputPath);
                            if (moduleType != 11) {
                                if (actionType != 1) {
                                    if (moduleType != 1 && actionType != 2) {
                                        Log.e("PDF_DATA", "start of pdfView: " + Calendar.getInstance().getTimeInMillis());
                                        openPdfViewer(pdfFile);
                                        return;
                                    }
                                    finishPdf(false);
                                    return;
                                }
                            }
                            openFinalPdf(InvoiceActionTask.this, pdfFile);
                        } else {
                            // Several invoices are merged into one PDF
                            File combinedFile = new File(AppUtils.getAppDataPath(activity) + File.separator + "MI" +
                                    File.separator + fileBaseName + ".pdf");
                            if (combinedFile.exists()) {
                                combinedFile.delete();
                            }
                            try {
                                combinedFile.createNewFile();
                            } catch (IOException e) {
                                e.printStackTrace();
                            }
                            combinePdfs(combinedFile);
                        }
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // A write failure reports null to the bitmap callback whatever the moduleType.
                getBitmapCallback(InvoiceActionTask.this).onBitmapReady(null);
            }
        }
    }

}
