package com.evdedor.Invoice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.util.Log;
import com.google.gson.Gson;
import com.evdedor.Models.PrinterModel;
import com.evdedor.timetracker.R;

import app.detail.AppUtils;
import app.detail.CompanyInfo;
import common.CompanyLoader;
import app.detail.ImageInfoStore;
import app.detail.ImageItem;
import app.detail.InvoiceDetailStore;
import app.detail.PaymentDetails;
import app.detail.PeopleDetail;

import app.config.ApiRequester;
import constants.AppConstants;
import storage.DatabaseHelper;
import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.net.Socket;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.HashMap;
import java.util.UUID;
import org.json.JSONArray;

/**
 * Holds the state for one document action: rendering, sharing, duplicating selected records into
 * another document type, and receipt printing. Many fields are reassigned by each step, so a step
 * reads whatever the previous step left there.
 */
public class InvoicePdfBuilder {
    Activity activity;
    public SharedPreferences preferences;
    AppUtils utils;
    private ApiRequester bitmapHelper;
    String invoiceId = "";
    String creditNoteId = "";
    String estimateId;
    String headerText = "";
    String footerText = "";
    String currencyCode = "USD";
    String selectionMode = "Multiple";
    private Bitmap logoBitmap;
    private ArrayList<PeopleDetail> attachmentRecords;

    private BluetoothAdapter bluetoothAdapter;
    private BluetoothDevice bluetoothDevice;

    private OutputStream outputStream;

    ArrayList<HashMap<String, String>> itemRows2;
    ArrayList<CompanyInfo> companies;

    HashMap<String, String> headerValues, detailValues;
    HashMap<String, String> customerValues;
    HashMap<String, String> footerValues, addressInfo, customerKeys;
    HashMap<String, String> summaryValues;
    ArrayList<String> attachmentNames;
    ArrayList<String> attachmentPaths;
    ArrayList<String> selectedIds;
    private ArrayList<String> textLines = new ArrayList<>();
    private String dataLabel;

    ProgressDialog progressDialog;
    private CompletionListener completionListener;

    JSONArray jsonItems;
    ArrayList<String> taxAmounts;
    HashMap<String, String> extraInfo;

    ArrayList<PaymentDetails> invoices;
    private ArrayList<PaymentDetails> invoices2;

    CompanyLoader companyDao;
    ImageInfoStore database;
    ArrayList<ImageItem> attachmentImages;

    int counter = 0;
    boolean printHeader = true;
    /**
     * Characters per printed receipt line, used to pad left and right text in printLeftRightLine.
     */
    int lineWidth = 48;
    int documentType = 0;
    int accountId = 1;

    // Split long string into chunks of the given size
    private ArrayList<String> splitIntoChunks(String text, int size) {
        // If text is null or size is zero, the exception is caught and an empty list is returned.
        ArrayList<String> chunks = new ArrayList<>();
        try {
            // The loop runs length/size + 1 times. For example, length 10 and size 4 give "0..4",
            // "4..8" and "8..10". When the length is an exact multiple (8 with size 4), the last
            // chunk is an empty string. Empty text yields one empty chunk.
            for (int i = 0; i <= text.length() / size; i++) {
                int start = i * size;
                int end = Math.min((i + 1) * size, text.length());
                chunks.add(text.substring(start, end));
            }
        } catch (Exception e1) {
            e1.printStackTrace();
        }
        return chunks;
    }

    /**
     * Static pass-through so callers holding a builder can trigger writeNewLine.
     */
    static void accessWriteNewLine(InvoicePdfBuilder builder) {
        builder.writeNewLine();
    }

    private BitmapCallback bitmapCallback;

    boolean taxInclusive = false;

    /**
     * Three-button prompt for duplicating the selected records as credit or debit notes. Yes
     * copies each source's own notes and terms, No uses the company's default invoice notes and
     * terms, and Cancel only closes the dialog.
     */
    private void showDuplicateInvoiceDialog() {
        utils.showThreeButtonDialog(
                activity,
                preferences.getString("AlertKey", "Alert"),
                preferences.getString("NotesNTermsCopyMsgKey", "Do you want to copy terms & conditions, notes?"),
                preferences.getString("YesKey", "Yes"),
                preferences.getString("NoKey", "No"),
                true, true,
                preferences.getString("CancelKey", "Cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // taxInclusive stays true only while the copies run and is reset after the
                        // loop, so the copy helpers see it set for this whole batch.
                        taxInclusive = true;
                        InvoiceDetailStore loadDetailInvoice = new InvoiceDetailStore();
                        for (int s = 0; s < selectedIds.size(); s++) {
                            // isDuplicateLoad is raised only around this load and cleared right
                            // after, so other loads elsewhere run with it false.
                            AppConstants.isDuplicateLoad = true;
                            invoices = loadDetailInvoice.loadInvoiceDetails(activity, selectedIds.get(s), "ONE", "",
                                    "no", AppConstants.sortField, AppConstants.sortOrder, accountId);
                            AppConstants.isDuplicateLoad = false;
                            // Assumes the load returns at least one entry; an empty result throws
                            // here. Null notes or terms become empty strings.
                            String noteContent = invoices.get(0).notes == null ? "" : invoices.get(0).notes;
                            String termsContent = invoices.get(0).terms != null ? invoices.get(0).terms : "";
                            // The new note is created before the line copies, so they attach to
                            // the record it produces.
                            createCreditNote(termsContent, noteContent);

                            copyTasklinesToDB(activity.getResources().getString(R.string.invoices), selectedIds.get(s));
                            copyItemlinesToDB(activity.getResources().getString(R.string.invoices), selectedIds.get(s));
                            copyItemlineTaxesToDB(selectedIds.get(s), activity.getResources().getString(R.string.invoices));
                            copyTasklineToDB3(selectedIds.get(s), activity.getResources().getString(R.string.invoices));

                            double localTaxPercent = 0;
                            // Sums the per-line tax amounts as doubles, e.g. "5.0" and "2.5" give
                            // 7.5, stored as "7.5". A non-numeric entry throws, and it is not
                            // caught in this handler.
                            for (int i = 0; i < taxAmounts.size(); i++)
                                localTaxPercent = localTaxPercent + Double.parseDouble(taxAmounts.get(i));

                            DatabaseHelper localDB = new DatabaseHelper(activity);
                            // A zero sum falls back to the source invoice's own tax total.
                            // updateTaxTotal writes to whatever creditNoteId holds after the
                            // copies.
                            if (localTaxPercent == 0)
                                localDB.updateTaxTotal(creditNoteId, invoices.get(0).taxTotal);
                            else
                                localDB.updateTaxTotal(creditNoteId, String.valueOf(localTaxPercent));
                        }
                        taxInclusive = false;

                        Intent intent = new Intent("DUPLICATE_ITEM_RECEIVER");
                        // documentType 3 marks the batch as debit notes; every other value is
                        // reported as credit notes.
                        if (documentType == 3)
                            intent.putExtra("IS_FROM", "IS_FROM_DEBIT_NOTE");
                        else
                            intent.putExtra("IS_FROM", "IS_FROM_CREDIT_NOTE");

                        // Only a single duplicate carries the new record's id, so the receiver can
                        // open it directly. Batches send just the origin tag.
                        if (selectedIds.size() == 1)
                            intent.putExtra("SINGLE_ITEM_DUPLICATE_PK", creditNoteId);

                        activity.sendBroadcast(intent);
                        // Finishes the invoice screen before the completion hook runs; other hosts
                        // stay open.
                        if (activity instanceof InvoiceActivity)
                            activity.finish();
                        AppUtils.onDuplicateComplete(activity);
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        taxInclusive = true;
                        InvoiceDetailStore loadDetailInvoice = new InvoiceDetailStore();
                        CompanyLoader loadCompanyDetail = new CompanyLoader();

                        // Company defaults are loaded once before the loop and reused for every
                        // selected record.
                        companies = loadCompanyDetail.loadCompanyDetail(activity,
                                preferences.getString(AppConstants.companyIdKey, "1"), "ONE");

                        String noteContent = companies.get(0).getInvoiceNotes() == null ? "" : companies.get(0).getInvoiceNotes();
                        String termsContent = companies.get(0).getInvoiceTerms() != null ? companies.get(0).getInvoiceTerms() : "";

                        for (int s = 0; s < selectedIds.size(); s++) {
                            invoices = loadDetailInvoice.loadInvoiceDetails(activity, selectedIds.get(s), "ONE", "",
                                    "no", AppConstants.sortField, AppConstants.sortOrder, accountId);

                            database = new ImageInfoStore();
                            // Attachments of the source record are read before the copy, so the
                            // copy steps can use them.
                            attachmentImages = database.getSpecificImages(activity,
                                    invoices.get(0).id, "imagetoinvoice", 4);

                            createCreditNote(termsContent, noteContent);

                            copyTasklinesToDB(activity.getResources().getString(R.string.invoices), selectedIds.get(s));
                            copyItemlinesToDB(activity.getResources().getString(R.string.invoices), selectedIds.get(s));
                            copyItemlineTaxesToDB(selectedIds.get(s), activity.getResources().getString(R.string.invoices));
                            copyTasklineToDB3(selectedIds.get(s), activity.getResources().getString(R.string.invoices));

                            double localTaxPercent = 0;
                            for (int i = 0; i < taxAmounts.size(); i++)
                                localTaxPercent = localTaxPercent + Double.parseDouble(taxAmounts.get(i));

                            DatabaseHelper localDB = new DatabaseHelper(activity);
                            if (localTaxPercent == 0)
                                localDB.updateTaxTotal(creditNoteId, invoices.get(0).taxTotal);
                            else
                                localDB.updateTaxTotal(creditNoteId, String.valueOf(localTaxPercent));
                        }
                        taxInclusive = false;

                        Intent intent = new Intent("DUPLICATE_ITEM_RECEIVER");
                        if (documentType == 3)
                            intent.putExtra("IS_FROM", "IS_FROM_DEBIT_NOTE");
                        else
                            intent.putExtra("IS_FROM", "IS_FROM_CREDIT_NOTE");

                        if (selectedIds.size() == 1)
                            intent.putExtra("SINGLE_ITEM_DUPLICATE_PK", creditNoteId);

                        activity.sendBroadcast(intent);
                        if (activity instanceof InvoiceActivity)
                            activity.finish();
                        AppUtils.onDuplicateComplete(activity);
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }, false
        );
    }

    /**
     * Static pass-through to shareFile for callers holding a builder.
     */
    static void accessShareFile(InvoicePdfBuilder builder, File file) {
        builder.shareFile(file);
    }

    /**
     * Same three-button flow as the invoice dialog, duplicating into the type chosen by fromNum: 2
     * is proforma, 3 is delivery challan, anything else is estimate. Yes keeps each source's notes
     * and terms; No takes the company defaults for the target type.
     */
    private void showDuplicateDocumentDialog(int fromNum) {

        String message = preferences.getString("NotesNTermsCopyMsgKey", "Do you want to copy terms & conditions, notes?");
        utils.showThreeButtonDialog(
                activity,
                preferences.getString("AlertKey", "Alert"),
                message,
                preferences.getString("YesKey", "Yes"),
                preferences.getString("NoKey", "No"),
                true, true,
                preferences.getString("CancelKey", "Cancel"),
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        InvoiceDetailStore loadDetailInvoice = new InvoiceDetailStore();

                        for (int s = 0; s < selectedIds.size(); s++) {
                            AppConstants.isDuplicateLoad = true;
                            invoices = loadDetailInvoice.loadInvoiceDetails(activity, selectedIds.get(s), "ONE", "",
                                    "no", AppConstants.sortField, AppConstants.sortOrder, accountId);
                            AppConstants.isDuplicateLoad = false;

                            database = new ImageInfoStore();
                            attachmentImages = database.getSpecificImages(activity,
                                    invoices.get(0).id, "imagetoinvoice", 4);

                            String noteContent = invoices.get(0).notes == null ? "" : invoices.get(0).notes;
                            String termsContent = invoices.get(0).terms != null ? invoices.get(0).terms : "";
                            // estimateId is what the broadcast below reports, so it must identify
                            // the new record once this call returns.
                            copyInvoiceToEstimate2(fromNum, termsContent, noteContent);

                            copyTasklinesToDB(activity.getResources().getString(R.string.invoices), selectedIds.get(s));
                            copyItemlinesToDB(activity.getResources().getString(R.string.invoices), selectedIds.get(s));
                            copyItemlineTaxesToDB(selectedIds.get(s), activity.getResources().getString(R.string.invoices));
                            copyTasklineToDB3(selectedIds.get(s), activity.getResources().getString(R.string.invoices));
                        }

                        Intent intent = new Intent("DUPLICATE_ITEM_RECEIVER");
                        if (fromNum == 2) {
                            intent.putExtra("IS_FROM", "IS_FROM_PROFORMA");
                            if (selectedIds.size() == 1)
                                intent.putExtra("SINGLE_ITEM_DUPLICATE_PK", estimateId);
                        } else if (fromNum == 3) {
                            intent.putExtra("IS_FROM", "IS_FROM_DELIVERYCHALLANS");
                            if (selectedIds.size() == 1)
                                intent.putExtra("SINGLE_ITEM_DUPLICATE_PK", estimateId);
                        } else {
                            intent.putExtra("IS_FROM", "IS_FROM_ESTIMATE");
                            if (selectedIds.size() == 1)
                                intent.putExtra("SINGLE_ITEM_DUPLICATE_PK", estimateId);
                        }

                        activity.sendBroadcast(intent);
                        if (activity instanceof InvoiceActivity)
                            activity.finish();
                        AppUtils.onDuplicateComplete(activity);
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        InvoiceDetailStore loadDetailInvoice = new InvoiceDetailStore();
                        CompanyLoader loadCompanyDetail = new CompanyLoader();

                        String termsContent = "";
                        String noteContent = "";

                        companies = loadCompanyDetail.loadCompanyDetail(activity,
                                preferences.getString(AppConstants.companyIdKey, "1"), "ONE");

                        // fromNum picks which company defaults apply, and the same mapping must be
                        // kept in the broadcast below.
                        if (fromNum == 2) {
                            noteContent = companies.get(0).getProformaNotes() == null ? "" : companies.get(0).getProformaNotes();
                            termsContent = companies.get(0).getProformaTerms() != null ? companies.get(0).getProformaTerms() : "";
                        } else if (fromNum == 3) {
                            noteContent = companies.get(0).getDeliveryChallanNotes() == null ? "" : companies.get(0).getDeliveryChallanNotes();
                            termsContent = companies.get(0).getDeliveryChallanTerms() != null ? companies.get(0).getDeliveryChallanTerms() : "";
                        } else {
                            noteContent = companies.get(0).getEstimateNotes() == null ? "" : companies.get(0).getEstimateNotes();
                            termsContent = companies.get(0).getEstimateTerms() != null ? companies.get(0).getEstimateTerms() : "";
                        }

                        for (int s = 0; s < selectedIds.size(); s++) {
                            invoices = loadDetailInvoice.loadInvoiceDetails(activity, selectedIds.get(s), "ONE", "",
                                    "no", AppConstants.sortField, AppConstants.sortOrder, accountId);

                            database = new ImageInfoStore();
                            attachmentImages = database.getSpecificImages(activity,
                                    invoices.get(0).id, "imagetoinvoice", 4);

                            copyInvoiceToEstimate2(fromNum, termsContent, noteContent);

                            copyTasklinesToDB(activity.getResources().getString(R.string.invoices), selectedIds.get(s));
                            copyItemlinesToDB(activity.getResources().getString(R.string.invoices), selectedIds.get(s));
                            copyItemlineTaxesToDB(selectedIds.get(s), activity.getResources().getString(R.string.invoices));
                            copyTasklineToDB3(selectedIds.get(s), activity.getResources().getString(R.string.invoices));
                        }

                        Intent intent = new Intent("DUPLICATE_ITEM_RECEIVER");
                        if (fromNum == 2) {
                            if (selectedIds.size() == 1)
                                intent.putExtra("SINGLE_ITEM_DUPLICATE_PK", estimateId);
                            intent.putExtra("IS_FROM", "IS_FROM_PROFORMA");
                        } else if (fromNum == 3) {
                            if (selectedIds.size() == 1)
                                intent.putExtra("SINGLE_ITEM_DUPLICATE_PK", estimateId);
                            intent.putExtra("IS_FROM", "IS_FROM_DELIVERYCHALLANS");
                        } else {
                            if (selectedIds.size() == 1)
                                intent.putExtra("SINGLE_ITEM_DUPLICATE_PK", estimateId);
                            intent.putExtra("IS_FROM", "IS_FROM_ESTIMATE");
                        }

                        activity.sendBroadcast(intent);
                        if (activity instanceof InvoiceActivity)
                            activity.finish();
                        AppUtils.onDuplicateComplete(activity);
                    }
                },
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                }, false
        );
    }

    /**
     * Static pass-through returning the separator line.
     */
    static String accessDashLine(InvoicePdfBuilder builder) {
        return builder.dashLine();
    }

    /**
     * Static pass-through that forwards every argument unchanged, in the same order, to
     * sendDocument.
     */
    static void accessSendDocument(InvoicePdfBuilder builder, String text1, String text2, String text3, String text4,
            String text5, String text6, String text7, boolean flag1, boolean flag2, boolean flag3, boolean flag4,
            boolean flag5, String text8, String text9, String text10, String text11, String text12, String text13,
            String text14, String text15, String text16, String text17, String text18, String text19, String text20,
            String text21, String text22, ArrayList list1, ArrayList list2, String text23, String text24,
            String text25, File file) {
        builder.sendDocument(text1, text2, text3, text4, text5, text6, text7, flag1, flag2, flag3, flag4, flag5,
                text8, text9, text10, text11, text12, text13, text14, text15, text16, text17, text18, text19, text20,
                text21, text22, list1, list2, text23, text24, text25, file);
    }

    /**
     * Connects to the printer saved under "selected_printer". A blank ip means Bluetooth by device
     * address; otherwise it uses a TCP socket to ip and port. Every failure that reaches
     * completionListener sets the setup-printer message first.
     */
    private void connectPrinter() {

        Gson gson = new Gson();
        String jsonObject = preferences.getString("selected_printer", "");
        // No saved printer: close the progress dialog if the screen is still alive, then report
        // through the listener.
        if (jsonObject == null || jsonObject.equalsIgnoreCase("")) {
            if (progressDialog != null && progressDialog.isShowing()) {
                if (!activity.isDestroyed()) {
                    progressDialog.dismiss();
                }
            }
            AppConstants.printStatusMessage = preferences.getString("SetupPrinterTitleKey", "Please setup printer from settings");
            completionListener.onDone();
        } else {
            PrinterModel printerModel = gson.fromJson(jsonObject, PrinterModel.class);
            String hostCheck = printerModel.ip;
            if (hostCheck == null || hostCheck.equalsIgnoreCase("")) {
                try {
                    // The connected Bluetooth socket is kept in AppConstants and reused by later
                    // calls, so only the first print pays for the connection.
                    if (AppConstants.bluetoothSocket == null) {
                        // Serial Port Profile UUID used by Bluetooth printers
                        String uuid = "00001101-0000-1000-8000-00805F9B34FB";

                        // getDefaultAdapter is null on devices without Bluetooth, and
                        // getRemoteDevice rejects a malformed address. Both end in the outer catch
                        // with the setup message.
                        bluetoothAdapter = BluetoothAdapter.getDefaultAdapter();
                        bluetoothDevice = bluetoothAdapter.getRemoteDevice(printerModel.deviceAddress);
                        try {
                            AppConstants.bluetoothSocket = bluetoothDevice.createRfcommSocketToServiceRecord(UUID.fromString(uuid));
                            // Discovery is stopped before connecting because an active scan slows
                            // down an RFCOMM connection.
                            bluetoothAdapter.cancelDiscovery();
                            // connect() blocks until it succeeds or fails, so this method is meant
                            // to run off the UI thread. The follow-up is posted back with
                            // runOnUiThread.
                            AppConstants.bluetoothSocket.connect();

                            activity.runOnUiThread(new Runnable() {
                                @Override
                                public void run() {
                                    getHandler(InvoicePdfBuilder.this).sendEmptyMessage(0);
                                }
                            });
                        } catch (IOException e) {
                            Log.d("MainActivity", "CouldNotConnectToSocket", e);
                            // The failed socket is closed and the shared reference cleared, so the
                            // next call builds a new one instead of reusing a dead socket.
                            closeSocket(AppConstants.bluetoothSocket);
                            if (progressDialog != null && progressDialog.isShowing()) {
                                if (!activity.isDestroyed()) {
                                    progressDialog.dismiss();
                                }
                            }
                            AppConstants.bluetoothSocket = null;
                            return;
                        }
                    } else {
                        activity.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                getHandler(InvoicePdfBuilder.this).sendEmptyMessage(0);
                            }
                        });
                    }

                } catch (Exception e) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        if (!activity.isDestroyed()) {
                            progressDialog.dismiss();
                        }
                    }
                    AppConstants.printStatusMessage = preferences.getString("SetupPrinterTitleKey", "Please setup printer from settings");
                    completionListener.onDone();
                }
            } else {
                try {
                    // The TCP output stream is also cached in AppConstants and reused while it is
                    // non-null.
                    outputStream = AppConstants.printerOutputStream;
                    if (outputStream == null) {
                        // The port is stored as text; a non-numeric value throws
                        // NumberFormatException, which the IOException handler below does not
                        // catch.
                        Socket socket = new Socket(printerModel.ip, Integer.parseInt(printerModel.port));
                        outputStream = socket.getOutputStream();
                        AppConstants.printerOutputStream = socket.getOutputStream();
                    }
                    if (progressDialog != null && progressDialog.isShowing()) {
                        if (!activity.isDestroyed()) {
                            progressDialog.dismiss();
                        }
                    }
                    AppConstants.printStatusMessage = "Printing...";
                    // The listener is told "Printing..." before printReceipt runs, so it reports
                    // that printing started, not that it finished.
                    completionListener.onDone();
                    printReceipt();
                } catch (IOException e) {
                    if (progressDialog != null && progressDialog.isShowing()) {
                        if (!activity.isDestroyed()) {
                            progressDialog.dismiss();
                        }
                    }
                    AppConstants.printStatusMessage = preferences.getString("SetupPrinterTitleKey", "Please setup printer from settings");
                    completionListener.onDone();
                }
            }
        }
    }

    /**
     * Pads between the two strings so the right one ends at lineWidth. For example, "Total" and
     * "12.50" (5 + 5) get 38 spaces at width 48. At a combined length of lineWidth or more,
     * addLinePairs lays them out instead. Null arguments throw on trim.
     */
    private void printLeftRightLine(String left, String right) {

        // Trimming first keeps stray spaces from counting toward the width.
        left = left.trim();
        right = right.trim();

        int totalLength = left.length() + right.length();

        if (totalLength < lineWidth) {
            int spaces = lineWidth - totalLength;
            StringBuilder spaceBuilder = new StringBuilder();
            for (int i = 0; i < spaces; i++) spaceBuilder.append(" ");

            printText(left + spaceBuilder + right);

        } else {
            addLinePairs(left, right);
        }
    }

    // ---------------- DUE DATE FROM INVOICE DATE ----------------
    private long calculateDueDateMillis(Calendar calendar) {
        // Reloads the company on each call so the current due-day settings are used.
        CompanyLoader loadCompanyDetail = new CompanyLoader();
        companies = loadCompanyDetail.loadCompanyDetail(activity,
                preferences.getString(AppConstants.companyIdKey, "1"), "ONE");
        long dateInMillisecond = 0;

        try {
            int year = calendar.get(Calendar.YEAR);
            int month = calendar.get(Calendar.MONTH);
            int day = calendar.get(Calendar.DAY_OF_MONTH);
            int hour = calendar.get(Calendar.HOUR);
            int minute = calendar.get(Calendar.MINUTE);
            int second = calendar.get(Calendar.SECOND);

            new GregorianCalendar(year, month, day, hour, minute, second).getTime();

            // A non-numeric due-days value, a null index or no company throws. The catch then
            // returns 0, so 0 means no due date could be computed.
            int pop_day_val = Integer.parseInt(companies.get(0).getDueDays());
            String deu_day = companies.get(0).getDueDayIndex();

            // If the stored index text equals the due-days number (e.g. both "3"), it is kept when
            // it is 1 to 7. A zero or any other value falls back to 0.
            if (deu_day.trim().equalsIgnoreCase(String.valueOf(pop_day_val).trim())) {
                if (pop_day_val == 0) {
                    deu_day = "0";
                } else {
                    if (deu_day.trim().equalsIgnoreCase("1"))
                        deu_day = "1";
                    else if (deu_day.trim().equalsIgnoreCase("2"))
                        deu_day = "2";
                    else if (deu_day.trim().equalsIgnoreCase("3"))
                        deu_day = "3";
                    else if (deu_day.trim().equalsIgnoreCase("4"))
                        deu_day = "4";
                    else if (deu_day.trim().equalsIgnoreCase("5"))
                        deu_day = "5";
                    else if (deu_day.trim().equalsIgnoreCase("6"))
                        deu_day = "6";
                    else if (deu_day.trim().equalsIgnoreCase("7"))
                        deu_day = "7";
                    else deu_day = "0";
                }
            } else {
                // Otherwise the day count maps to an index: 0→0, 7→1, 10→2, 15→3, 30→4, 60→5,
                // 90→6, 180→7. Any other count gives 0. For example, 30 days with index "4" lands
                // here and yields 4.
                if (pop_day_val == 0) deu_day = "0";
                else if (pop_day_val == 7) deu_day = "1";
                else if (pop_day_val == 10) deu_day = "2";
                else if (pop_day_val == 15) deu_day = "3";
                else if (pop_day_val == 30) deu_day = "4";
                else if (pop_day_val == 60) deu_day = "5";
                else if (pop_day_val == 90) deu_day = "6";
                else if (pop_day_val == 180) deu_day = "7";
                else deu_day = "0";
            }

            long invoiceMillis = calendar.getTimeInMillis();
            // The index, not the raw day count, is what calculateDueDate receives, along with the
            // invoice time in milliseconds.
            long dueMillis = utils.calculateDueDate(invoiceMillis, Integer.parseInt(deu_day));
            dateInMillisecond = dueMillis;

        } catch (Exception e) {
            e.printStackTrace();
        }

        return dateInMillisecond;
    }
}
