package com.evdedor.Invoice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import com.evdedor.Models.KeyValueData;
import com.evdedor.Models.Settings;
import com.evdedor.Models.TemplateStyle;
import com.evdedor.PDFActivity.PDFViewer;

import app.detail.AppUtils;
import app.detail.ClientInfo;
import app.detail.CompanyDetailLoader;
import app.detail.CompanyInfo;
import app.detail.CreditDetailLoader;
import app.detail.ImageInfoStore;
import app.detail.ImageItem;
import app.detail.PeopleDetail;
import app.detail.PeopleDetailStore;

import config.AppConstants;
import database.ActivityConstants;
import database.DatabaseHelper;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

/**
 * Runs one action, chosen by actionCode, on the selected credit or debit notes as soon as it is
 * constructed. Results come back through ActionCallback or BitmapCallback.
 */
public class InvoiceCopyHelper {
    Activity activity;
    int actionCode, pageCount = 0, pageIndex = 0, noteType = 0;
    ProgressDialog progressDialog;
    ArrayList<String> attachmentPaths, selectedIds;
    String currentFilePath = "";

    SharedPreferences preferences;
    String companyId = "", country = "", language = "", fileTitle = "", fileSuffix = "";
    HashMap<String, String> pdfPaths;
    HashMap<String, HashMap<String, Object>> invoiceMap;

    ArrayList<Settings> settings;
    AppUtils appUtils;
    CreditDetailLoader invoiceLoader2;
    PeopleDetailStore customerLoader;


    ArrayList<ClientInfo> invoices;
    ArrayList<CompanyInfo> companies;
    ArrayList<PeopleDetail> customers;
    ArrayList<ImageItem> attachments;
    ImageInfoStore template;
    ArrayList<TemplateStyle> templateStyles;
    Bitmap customBackground;
    String billId = "";
    String accountId;
    private ActionCallback listener;
    HashMap<String, String> stringMapG;
    HashMap<String, String> paid;
    private BitmapCallback bitmapCallback;
    private String customTitle = "";
    String creditNoteId = "";
    String greetingText = "";
    ArrayList<KeyValueData> keyValueList = new ArrayList<>();

    String mergedFileName = "Multiple";
    int documentType = 4;
    // When false, no progress dialog is shown while the task runs
    boolean enabled = true;

    /**
     * taskType is the actionCode. 0 and 4 ask for trash confirmation, 5 collects trashed statuses,
     * 2 duplicates notes, and 1, 3, 6, 7 and 8 render PDFs.
     */
    private class PdfGenerationTask extends AsyncTask<Void, Void, Void> {

        ArrayList<String> selectedFiles;

        int taskType;

        public PdfGenerationTask(ArrayList<String> selectedFiles, int taskType) {
            this.selectedFiles = selectedFiles;
            this.taskType = taskType;
        }

        @Override
        protected Void doInBackground(Void... voids) {

            switch (taskType) {


                case 0:

                    // Run UI work on main thread
                    activity.runOnUiThread(() -> {
                        confirmTrash();
                    });

                    break;

                case 5:

                    collectTrashedStatuses();

                    break;

                case 1:

                    renderPdf();

                    break;

                case 2:

                    for (int i = 0; i < selectedIds.size(); i++) {

                        AppConstants.isLoadingDetails = true;
                        invoices = invoiceLoader2.loadCreditDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "");
                        AppConstants.isLoadingDetails = false;
                        customerLoader = new PeopleDetailStore();
                        // This reads the first loaded row, so the loader must return at least one
                        // row for every selected id, or this throws.
                        attachments = customerLoader.getSpecificImages(activity, invoices.get(0).getPrimaryKey(), "imagetocreditnote", 4);
                        copyCreditNoteToDb(activity);

                        // A noteType of 1 means debit notes. Any other value is treated as credit
                        // notes.
                        if (noteType == 1) {
                            addHeaderRow(selectedIds.get(i), activity.getResources().getString(com.evdedor.timetracker.R.string.debitnotes));
                            addTitleRow(selectedIds.get(i), activity.getResources().getString(com.evdedor.timetracker.R.string.debitnotes));
                            addItemRows(selectedIds.get(i), activity.getResources().getString(com.evdedor.timetracker.R.string.debitnotes));
                            addTotalRow(selectedIds.get(i), activity.getResources().getString(com.evdedor.timetracker.R.string.debitnotes));

                        } else {
                            addHeaderRow(selectedIds.get(i), activity.getResources().getString(com.evdedor.timetracker.R.string.creditnotes));
                            addTitleRow(selectedIds.get(i), activity.getResources().getString(com.evdedor.timetracker.R.string.creditnotes));
                            addItemRows(selectedIds.get(i), activity.getResources().getString(com.evdedor.timetracker.R.string.creditnotes));
                            addTotalRow(selectedIds.get(i), activity.getResources().getString(com.evdedor.timetracker.R.string.creditnotes));

                        }

                    }

                    Intent sendDBR = new Intent("DUPLICATE_ITEM_RECEIVER");
                    if (noteType == 1) {
                        sendDBR.putExtra("IS_FROM", "IS_FROM_DEBIT_NOTE");
                    } else {
                        sendDBR.putExtra("IS_FROM", "IS_FROM_CREDIT_NOTE");
                    }

                    // The primary key of the copy is only sent when exactly one note was
                    // duplicated.
                    if (selectedIds.size() == 1) {
                        sendDBR.putExtra("SINGLE_ITEM_DUPLICATE_PK", creditNoteId);
                    }
                    activity.sendBroadcast(sendDBR);
                    // Only an InvoiceActivity host is closed after duplicating. Other hosts stay
                    // open.
                    if (activity instanceof InvoiceActivity) {
                        activity.finish();
                    }

                    break;

                case 3:

                    // The document type sent to rendering follows the note kind: 18 for debit and
                    // 4 for credit, which is also the field default.
                    if (noteType == 1) {
                        documentType = 18;
                    } else {
                        documentType = 4;
                    }
                    renderPdf();

                    break;

                case 4:

                    // Run UI work on main thread
                    activity.runOnUiThread(() -> {
                        confirmTrash();
                    });

                    break;

                case 6:

                    renderPdf();

                    break;

                case 7:

                    renderPdf();

                    break;

                case 8:

                    renderPdf();

                    break;

            }

            return null;

        }

        @Override
        protected void onPostExecute(Void aVoid) {
            super.onPostExecute(aVoid);

            // Rendering tasks keep the dialog open here, because PdfJsBridge dismisses it once the
            // last page has been written.
            if (!(taskType == 1 || taskType == 3 || taskType == 6 || taskType == 7 || taskType == 8)) {
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }

            // The HTML template used for rendering is recreated whenever it is missing, after
            // every task type.
            if (!new File(AppUtils.getPdfDirectory(activity) + File.separator + "MI" + File.separator + "PDF" + File.separator + "pdfkit.html").exists()) {
                appUtils.prepareTemplateFile(activity);
            }

            if (taskType == 4 || taskType == 2) {

                getFinishCallback(InvoiceCopyHelper.this).onComplete();

            } else if (taskType == 5) {

                // With no entries in pdfPaths, every selected note is set back to active and an
                // activity row is logged for it. Otherwise the user is asked first.
                if (pdfPaths.size() == 0) {
                    DatabaseHelper db = new DatabaseHelper(activity);
                    db.open();
                    for (int i = 0; i < selectedFiles.size(); i++) {
                        db.updateActiveStatus(selectedFiles.get(i), "active", String.valueOf(noteType));
                        AppConstants.isLoadingDetails = true;
                        invoices = invoiceLoader2.loadCreditDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "");
                        AppConstants.isLoadingDetails = false;

                        // insert the activity
                        String randomPk = "ACT-" + UUID.randomUUID().toString();
                        db.insertActivity(randomPk, preferences.getString(AppConstants.companyIdKey, "1"), selectedFiles.get(i), ActivityConstants.accessRights.getId(), ActivityConstants.accessRights.getName(), invoices.get(0).getSyncId(), invoices.get(0).getTaskName(), "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0);
                    }
                    db.close();
                    getFinishCallback(InvoiceCopyHelper.this).onComplete();

                } else {
                    callShowMoveToActiveDialog(InvoiceCopyHelper.this);
                }

            } else if (taskType == 1 || taskType == 3 || taskType == 6) {

                // The bridge keeps requesting previews until pageIndex reaches this count. Types 7
                // and 8 skip this assignment, so pageCount stays at its default of 0 and the
                // bridge finishes after the first file.
                pageCount = invoiceMap.size();

                callShowPdfPreview(InvoiceCopyHelper.this);

                // When the host is a PDFViewer, the finish callback is not called here.
                if (!(activity instanceof PDFViewer)) {
                    getFinishCallback(InvoiceCopyHelper.this).onComplete();
                }

            } else if (taskType == 7 || taskType == 8) {

                callShowPdfPreview(InvoiceCopyHelper.this);

            }

        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

            // Type 0 only shows a confirmation, so it never gets a progress dialog. The bitmap
            // constructor clears enabled, which also suppresses the dialog.
            if (enabled && taskType != 0) {
                progressDialog = new ProgressDialog(activity);
                progressDialog.setMessage(preferences.getString("PleaseWaitMsg", "Please wait..."));
                progressDialog.setCancelable(false);
                progressDialog.show();
                AppUtils.showProgressDialog(activity, progressDialog);
            }
        }
    }

    public InvoiceCopyHelper(Activity activity, int actionCode, ArrayList<String> selectedIds, String customTitle, Boolean enabled, ActionCallback listener, int noteType) {

        this.activity = activity;
        this.actionCode = actionCode;
        this.selectedIds = selectedIds;
        this.listener = listener;
        this.accountId = accountId;
        this.customTitle = customTitle;
        this.noteType = noteType;
        preferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);

        appUtils = new AppUtils(activity);
        // The company prefs must hold at least three comma-separated fields, in the order id,
        // country, language. Fewer fields throw ArrayIndexOutOfBoundsException.
        String draftData[] = AppUtils.getCompanyPrefs().split(",");
        companyId = draftData[0];
        language = draftData[2];
        country = draftData[1];
        invoiceMap = new HashMap<>();
        attachmentPaths = new ArrayList<>();
        CompanyDetailLoader companyLoader = new CompanyDetailLoader();
        customers = new ArrayList<>();
        invoices = new ArrayList<>();
        invoiceLoader2 = new CreditDetailLoader();
        template = new ImageInfoStore();
        keyValueList = new ArrayList<>();

        companies = companyLoader.loadCompanyDetail(activity, preferences.getString(AppConstants.companyIdKey, "1"), "ONE");

        // The task starts straight from the constructor on the shared thread pool, so it may run
        // alongside other AsyncTasks.
        new PdfGenerationTask(selectedIds, actionCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);

    }

    /**
     * Used for rendering a preview bitmap or PDF with given styles and settings. No progress
     * dialog is shown.
     */
    public InvoiceCopyHelper(Activity activity, int actionCode, int type, int documentType, ArrayList<TemplateStyle> templateStyles, ArrayList<Settings> settings, Bitmap customBackground, ArrayList<String> selectedIds, BitmapCallback bitmapCallback) {
        this.activity = activity;
        this.actionCode = actionCode;
        this.noteType = type;
        this.bitmapCallback = bitmapCallback;
        preferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        appUtils = new AppUtils(activity);
        this.documentType = documentType;
        this.templateStyles = templateStyles;
        this.settings = settings;
        this.customBackground = customBackground;
        this.selectedIds = selectedIds;
        String draftData[] = AppUtils.getCompanyPrefs().split(",");
        companyId = draftData[0];
        language = draftData[2];
        country = draftData[1];
        invoiceMap = new HashMap<>();
        attachmentPaths = new ArrayList<>();
        CompanyDetailLoader companyLoader = new CompanyDetailLoader();
        customers = new ArrayList<>();
        invoices = new ArrayList<>();
        invoiceLoader2 = new CreditDetailLoader();
        template = new ImageInfoStore();
        keyValueList = new ArrayList<>();
        enabled = false;

        companies = companyLoader.loadCompanyDetail(activity, preferences.getString(AppConstants.companyIdKey, "1"), "ONE");

        new PdfGenerationTask(selectedIds, actionCode).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public interface ActionCallback {
        void onComplete();
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * Methods annotated with JavascriptInterface are called by WebView on a background thread, so
     * UI work here is posted with runOnUiThread.
     */
    public class PdfJsBridge {

        Context context;

        PdfJsBridge(Context context) {
            this.context = context;
        }

        // Called from the page's script with the rendered file content as Base64
        @JavascriptInterface
        public void onButtonClick(String base64) {

            try {

                // The temp directory is created with mkdir, so its parent directory must already
                // exist.
                File tempDirectory = new File(AppUtils.getTempDirectory(context));

                if (!tempDirectory.exists()) {
                    tempDirectory.mkdir();
                }

                setPageIndex(InvoiceCopyHelper.this, getPageIndex(InvoiceCopyHelper.this) + 1);
                if (selectedIds.size() != 1) {
                    // With several notes selected, each page goes to its own path taken from
                    // attachmentPaths. A single note keeps writing to currentFilePath.
                    currentFilePath = attachmentPaths.get(pageIndex);
                }

                File file = new File(currentFilePath);

                // Any existing file at the path is replaced rather than appended to.
                if (!file.exists()) {
                    file.createNewFile();
                } else {
                    file.delete();
                    file.createNewFile();
                }

                // The flag 0 is Base64.DEFAULT.
                byte[] pdfAsBytes = Base64.decode(base64, 0);
                FileOutputStream os = new FileOutputStream(file, false);
                os.write(pdfAsBytes);
                os.flush();
                os.close();

                // Requests the next page until pageCount pages have been handled. The last page
                // falls through to delivery.
                if (++pageIndex < pageCount) {
                    activity.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            callShowPdfPreview(InvoiceCopyHelper.this);
                        }
                    });
                } else {
                    // Dismissing a dialog on a destroyed activity can throw, so isDestroyed is
                    // checked first.
                    if (progressDialog != null && progressDialog.isShowing() && !(activity.isDestroyed())) {
                        progressDialog.dismiss();
                    }
                    // Delivery depends on the action. 7 returns a bitmap of the file, 8 opens the
                    // PDF with the flag set, and a single selection opens or shares the file by
                    // action. Several selections are merged into one file.
                    if (actionCode == 7) {
                        getBitmapCallback(InvoiceCopyHelper.this).onBitmapReady(AppUtils.decodeBitmap(AppUtils.loadBitmap(file.getAbsolutePath()), 0, 0));
                    } else if (actionCode == 8) {
                        File fileNew = new File(currentFilePath);
                        openPdf(fileNew, true);
                    } else if (selectedIds.size() == 1) {
                        File fileNew = new File(currentFilePath);
                        if (actionCode == 1) {
                            openPdf(fileNew, false);
                        } else if (actionCode == 6) {
                            callShareFile(InvoiceCopyHelper.this, fileNew);
                        } else {
                            openPdfFile(fileNew);
                        }
                    } else {
                        // The merged file is PDF directory/MI/Multiple.pdf by default. Any
                        // previous copy is deleted and an empty file is created before merging.
                        File fileNew = new File(AppUtils.getPdfDirectory(activity) + File.separator + "MI" + File.separator + mergedFileName + ".pdf");
                        if (fileNew.exists()) {
                            fileNew.delete();
                        }
                        try {
                            fileNew.createNewFile();
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                        mergePdfs(fileNew);
                    }
                }
            } catch (IOException e) {
                e.printStackTrace();
                // On an I/O failure the bitmap receiver gets null, so it must handle a missing
                // bitmap.
                getBitmapCallback(InvoiceCopyHelper.this).onBitmapReady(null);
            }
        }
    }

}
