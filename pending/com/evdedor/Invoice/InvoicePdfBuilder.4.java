package com.evdedor.Invoice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.bluetooth.BluetoothSocket;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.os.Handler;
import android.util.Log;
import app.config.ApiRequester;
import app.detail.AppUtils;
import app.detail.ImageInfoStore;
import app.detail.ImageItem;
import app.detail.InvoiceDetailStore;
import app.detail.InvoiceRow;
import app.detail.PaymentDetails;
import com.evdedor.Models.GenericClass;
import com.evdedor.Models.KeyValueData;
import constants.AppConstants;
import database.ActivityConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.UUID;
import org.json.JSONArray;

public class InvoicePdfBuilder {
    ArrayList<PaymentDetails> paymentDetails;
    private ArrayList<PaymentDetails> invoices;
    ArrayList<ImageItem> attachmentImages;
    private ArrayList<InvoiceRow> invoiceRows;
    ImageInfoStore database;
    private String dataLabel;
    private ApiRequester bitmapHelper;

    HashMap<String, String> companyData;
    HashMap<String, String> priorityData;
    HashMap<String, String> pendingCache;
    HashMap<String, String> clientData;
    HashMap<String, String> invoiceData;
    HashMap<String, String> itemData;
    HashMap<String, String> taxData;
    HashMap<String, String> paymentData;
    HashMap<String, String> labelData;

    ArrayList<String> columnList;
    ArrayList<String> printLines;
    HashMap<String, String> statusById;
    ProgressDialog progressDialog;
    DatabaseHelper2 dbHelper;
    JSONArray jsonItems;

    private OutputStream outputStream;

    boolean isDeleteFlow = false;
    boolean printRequested = false;

    int actionType = 0;
    int copyCount = 0;
    String bodyText = "";
    String invoiceId = "";
    String extraText = "";
    Bitmap previewBitmap = null;
    ArrayList<KeyValueData> keyValues = new ArrayList<>();
    boolean isCompact = false;

    /**
     * 0 is treated as an invoice and 3 as a bill; any other value is treated as a sales receipt by
     * the delete dialog and the duplicate broadcast.
     */
    int documentType = 0;
    int activityType = 4;
    int accountId = 1;

    int outputFormat = 1;

    private int combinePdfFlag = 0;
    private int maxCount = 1;
    private ArrayList<String> pendingLines = new ArrayList<>();
    private int failureCount = 0;

    Activity activity;
    ArrayList<String> selectedIds;
    public SharedPreferences preferences;
    private CompletionListener completionListener;
    AppUtils utils;
    ArrayList<String> actionIds;
    ArrayList<String> attachmentPaths;
    HashMap<String, HashMap<String, Object>> cacheMap;
    private BitmapCallback bitmapCallback;

    public interface CompletionListener {
        void onDone();
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    /**
     * A failed close is only logged and never rethrown, so callers cannot tell whether the socket
     * actually closed.
     */
    private void closeSocket(BluetoothSocket nOpenSocket) {
        try {
            nOpenSocket.close();
            Log.d("MainActivity", "Socket Closed");
        } catch (IOException ex) {
            Log.d("MainActivity", "Could Not CloseSocket");
        }
    }

    private String formatDateValue(int index, String value) {
        // Only a non-blank value that parses to a positive number is formatted; null, blank, "0"
        // or a negative number gives "". A non-numeric string makes Long.parseLong throw
        // NumberFormatException, which this method does not catch.
        if (value != null && value.trim().length() > 0 && Long.parseLong(value) > 0L) {
            return AppUtils.formatDate(value, "yyyy-MM-dd HH:mm:ss");
        }
        return "";
    }

    // Runs the action selected by actionType: 0 duplicates the selected documents,
    // 1, 3 and 4 open the matching document flow, anything else starts printing.
    private void performAction() {
        int type = actionType;
        if (type == 0) {
            InvoiceDetailStore detailStore = new InvoiceDetailStore();
            for (int i = 0; i < selectedIds.size(); i++) {
                // The flag is raised only around the single load call and cleared right after, so
                // it is false again before any copy step runs.
                AppConstants.loadingDetails = true;
                ArrayList<PaymentDetails> list = detailStore.loadInvoiceDetails(activity, selectedIds.get(i), "ONE", "", "no",
                        AppConstants.filterStart, AppConstants.filterEnd, accountId);
                paymentDetails = list;
                AppConstants.loadingDetails = false;
                // An id whose details come back null or empty is skipped, so no broadcast is sent
                // for it.
                if (list != null && list.size() > 0) {
                    // paymentDetails and attachmentImages are both set for this id before the copy
                    // calls, and the invoice row is copied before its task lines, item lines and
                    // taxes.
                    attachmentImages = (database = new ImageInfoStore()).loadImages(activity, paymentDetails.get(0).invoiceId,
                            "imagetoinvoice", 4);
                    copyInvoiceToDB2();
                    copyTasklinesToDB(activity.getResources().getString(com.evdedor.timetracker.R.string.invoices), selectedIds.get(i));
                    copyItemlinesToDB(activity.getResources().getString(com.evdedor.timetracker.R.string.invoices), selectedIds.get(i));
                    copyItemlineTaxesToDB(selectedIds.get(i), activity.getResources().getString(com.evdedor.timetracker.R.string.invoices));
                    copyTasklineToDB3(selectedIds.get(i), activity.getResources().getString(com.evdedor.timetracker.R.string.invoices));
                    Intent intent = new Intent("DUPLICATE_ITEM_RECEIVER");
                    int docType = documentType;
                    if (docType == 0) {
                        intent.putExtra("IS_FROM", "IS_FROM_INVOICE");
                        // The single-item key is added only when exactly one id is selected, and
                        // it carries the invoiceId field rather than the selected id.
                        if (selectedIds.size() == 1) {
                            intent.putExtra("SINGLE_ITEM_DUPLICATE_PK", invoiceId);
                        }
                    } else if (docType == 3) {
                        intent.putExtra("IS_FROM", "IS_FROM_BILL");
                        if (selectedIds.size() == 1) {
                            intent.putExtra("SINGLE_ITEM_DUPLICATE_PK", invoiceId);
                        }
                    } else {
                        intent.putExtra("IS_FROM", "IS_FROM_SALES_RECEIPT");
                        if (selectedIds.size() == 1) {
                            intent.putExtra("SINGLE_ITEM_DUPLICATE_PK", invoiceId);
                        }
                    }
                    activity.sendBroadcast(intent);
                    // finish() is called inside the loop, so with several ids it runs once per id
                    // that produced a broadcast.
                    if (activity instanceof InvoiceActivity) {
                        activity.finish();
                    }
                }
            }
        } else if (type == 1) {
            showDuplicateDocumentDialog(0);
        } else if (type == 3) {
            showDuplicateDocumentDialog(2);
        } else if (type == 4) {
            showDuplicateDocumentDialog(3);
        } else {
            printRequested = true;
            // The print lines start empty on every print request.
            printLines = new ArrayList<>();
            showDuplicateInvoiceDialog();
        }
    }

    static CompletionListener getCompletionListener(InvoicePdfBuilder builder) {
        return builder.completionListener;
    }

    static Handler getHandler(InvoicePdfBuilder builder) {
        return builder.handler;
    }

    private void showMoveClientDialog() {
        utils.showAlertDialog(activity, preferences.getString("AlertKey", "Alert"),
                preferences.getString("MoveClientToActive", "Do you want to move related Customer/Vendor to active?"),
                preferences.getString("YesKey", "Yes"),
                preferences.getString("NoKey", "No"), false, true, "no",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        DatabaseHelper db = new DatabaseHelper(activity);
                        db.openDatabase();

                        // Each entry is removed as soon as it is read, so the map is empty once
                        // this loop ends. Values other than "Ctrash" and "deleted" are dropped
                        // without a status update.
                        Iterator<Map.Entry<String, String>> it = statusById.entrySet().iterator();
                        while (it.hasNext()) {
                            Map.Entry<String, String> pair = it.next();
                            if (pair.getValue().equals("Ctrash")) {
                                db.updatePeopleStatus(pair.getKey().toString(), "Cactive");
                            } else if (pair.getValue().equals("deleted")) {
                                db.updatePeopleStatus(pair.getKey().toString(), "active");
                            }
                            it.remove();
                        }

                        // In the delete flow completeTask runs and the completion listener below
                        // still fires after it.
                        if (isDeleteFlow) {
                            completeTask(InvoicePdfBuilder.this);
                        } else {
                            InvoiceDetailStore detailStore = new InvoiceDetailStore();
                            setInvoices(InvoicePdfBuilder.this, new ArrayList<PaymentDetails>());

                            for (int i = 0; i < actionIds.size(); i++) {
                                db.updateInvoiceStatus(actionIds.get(i), "active", String.valueOf(documentType));

                                AppConstants.loadingDetails = true;
                                // This expects every id to load at least one record, because the
                                // activity entry below reads priority and fax from get(0) of the
                                // loaded list.
                                setInvoices(InvoicePdfBuilder.this, detailStore.loadInvoiceDetails(activity, actionIds.get(i),
                                        "ONE", "", "no", "", "", accountId));
                                AppConstants.loadingDetails = false;

                                db.insertActivity(
                                        "ACT-" + UUID.randomUUID().toString(),
                                        preferences.getString(AppConstants.userIdKey, "1"),
                                        actionIds.get(i),
                                        activityType,
                                        ActivityConstants.Companion.activeAction(),
                                        ((PaymentDetails) getLoadedRecords(InvoicePdfBuilder.this).get(0)).priority,
                                        ((PaymentDetails) getLoadedRecords(InvoicePdfBuilder.this).get(0)).fax,
                                        "",
                                        "",
                                        "", 0, 0, Calendar.getInstance().getTimeInMillis(),
                                        0, false, 0
                                );
                            }
                        }

                        // The database is closed before the dialog is cancelled and the listener
                        // runs.
                        db.closeDatabase();

                        dialog.cancel();
                        getCompletionListener(InvoicePdfBuilder.this).onDone();

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The No button also reports completion, so the caller is told the task is
                        // done whichever button is pressed.
                        getCompletionListener(InvoicePdfBuilder.this).onDone();

                    }
                }, null, true);
    }

    static int getCombinePdfFlag(InvoicePdfBuilder builder) {
        return builder.combinePdfFlag;
    }

    private void showDeleteDialog() {
        String title;

        if (documentType == 0) {
            title = preferences.getString("DeleteSelectedInvoiceOneAlert", "Are you sure you want to delete selected Invoice?");
        } else if (documentType == 3) {
            title = preferences.getString("BillDeleteTitleKey", "Are you sure you want to delete Bill?");
        } else {
            title = preferences.getString("SalesReceiptDeleteKey", "Are you sure you want to delete Sales Receipt?");
        }

        utils.showAlertDialog(activity, preferences.getString("AlertKey", "Alert"),
                title,
                preferences.getString("YesKey", "Yes"),
                preferences.getString("NoKey", "No"), false, true, "no",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        DatabaseHelper db = new DatabaseHelper(activity);
                        db.openDatabase();

                        InvoiceDetailStore detailStore = new InvoiceDetailStore();
                        setInvoices(InvoicePdfBuilder.this, new ArrayList<PaymentDetails>());

                        for (int i = 0; i < selectedIds.size(); i++) {

                            AppConstants.loadingDetails = true;
                            // The details must be loaded before the rows are deleted, because the
                            // activity entry reads priority and fax from the loaded record.
                            // Loading after the delete would find nothing.
                            setInvoices(InvoicePdfBuilder.this, detailStore.loadInvoiceDetails(activity, selectedIds.get(i),
                                    "ONE", "", "no", "", "", accountId));
                            AppConstants.loadingDetails = false;

                            // The invoice row goes first, then its items, tasks and taxes.
                            db.deleteInvoice(selectedIds.get(i));
                            db.deleteInvoiceItems(selectedIds.get(i));
                            db.deleteInvoiceTasks(selectedIds.get(i));
                            db.deleteInvoiceTaxes(selectedIds.get(i));

                            db.insertActivity(
                                    "ACT-" + UUID.randomUUID().toString(),
                                    preferences.getString(AppConstants.userIdKey, "1"),
                                    selectedIds.get(i),
                                    activityType,
                                    ActivityConstants.Companion.deleteAction(),
                                    ((PaymentDetails) getLoadedRecords(InvoicePdfBuilder.this).get(0)).priority,
                                    ((PaymentDetails) getLoadedRecords(InvoicePdfBuilder.this).get(0)).fax,
                                    "",
                                    "",
                                    "", 0, 0, Calendar.getInstance().getTimeInMillis(),
                                    0, false, 0
                            );

                        }

                        db.closeDatabase();

                        getCompletionListener(InvoicePdfBuilder.this).onDone();

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // Unlike the move-client dialog, No here only closes the dialog and never
                        // calls the completion listener.
                        dialog.cancel();
                    }
                }, null, false);
    }

    static int getMaxCount(InvoicePdfBuilder builder) {
        return builder.maxCount;
    }

    static OutputStream getOutputStream(InvoicePdfBuilder builder) {
        return builder.outputStream;
    }

    static ArrayList getLoadedRecords(InvoicePdfBuilder builder) {
        return builder.invoices;
    }

    static ArrayList getInvoiceRows(InvoicePdfBuilder builder) {
        return builder.invoiceRows;
    }

    static String getDataLabel(InvoicePdfBuilder builder) {
        return builder.dataLabel;
    }

    static int getFailureCount(InvoicePdfBuilder builder) {
        return builder.failureCount;
    }

    // Joins the columns into one text line; the last column and the column at breakIndex
    // are padded, and a line break follows the column at breakIndex.
    private String buildColumnText(ArrayList<GenericClass> columns, int breakIndex) {
        // Example with three columns and breakIndex 1: column 0 is only fitted, column 1 is padded
        // and followed by "\n", and column 2 is padded because it is last. A breakIndex outside
        // the range adds no break, and then only the last column is padded.
        StringBuilder builder = new StringBuilder();
        for (int i = 0; i < columns.size(); i++) {
            // Column 0 is padded only when it is also the last column, even if breakIndex is 0. It
            // still gets the line break.
            if (i != columns.size() - 1 && (i != breakIndex || i == 0)) {
                builder.append(fitToWidthWithEllipsis(columns.get(i).getName(), columns.get(i).getLength()));
            } else {
                // The padded text is fitted again to the same width.
                builder.append(fitToWidthWithEllipsis(padLeft(columns.get(i).getName(), columns.get(i).getLength(), true),
                        columns.get(i).getLength()));
            }
            if (i == breakIndex) {
                builder.append("\n");
            }
        }
        return builder.toString();
    }

    static BitmapCallback getBitmapCallback(InvoicePdfBuilder builder) {
        return builder.bitmapCallback;
    }

    // Gives the second column room for its name (between 8 and 16 characters),
    // taking the difference from the first column.
    private void adjustColumnWidths(GenericClass first, GenericClass second) {
        // After this call the two widths add up to the first column's old width plus 8, whatever
        // width the second column had before.
        int length = first.getLength();
        int width = 8;
        int total = length + 8;
        int nameLength = second.getName().length();
        // A name shorter than 8 keeps the minimum width of 8; a longer name gets two extra
        // characters.
        if (nameLength >= 8) {
            width = nameLength + 2;
        }
        // Example: a first width of 20 and the name "Quantity" (8 chars) give width 10, so first
        // becomes 18 and second 10. A 20-char name would ask for 22 and is capped at 16, leaving
        // 12 for the first column.
        if (width > 16) {
            width = 16;
        }
        first.setLength(total - width);
        second.setLength(width);
    }

    static ApiRequester getBitmapHelper(InvoicePdfBuilder builder) {
        return builder.bitmapHelper;
    }

}
