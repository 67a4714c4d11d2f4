package com.evdedor.Invoice;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.DialogInterface;
import android.content.SharedPreferences;
import android.os.Build;
import com.evdedor.Models.GenericClass;
import com.evdedor.Models.KeyValueData;
import com.evdedor.Models.PaymentInvoiceData;
import com.evdedor.db.model.TableCreditNoteInfo;
import com.evdedor.db.model.TableEstimateInfo;
import com.evdedor.db.model.TableInvoiceInfo;
import com.evdedor.db.model.TableItemLineInfo;
import com.evdedor.db.model.TableTaskLineInfo;
import com.evdedor.db.model.additional.TableInvoiceInfoPeople;
import app.detail.AppUtils;
import app.detail.ClientInfo;
import app.detail.CreditDetailLoader;
import app.detail.ImageItem;
import app.detail.InvoiceDetailStore;
import app.detail.PaymentDetails;
import app.detail.PeopleDetail;
import app.detail.PeopleDetailStore;
import constants.AppConstants;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import database.ActivityConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;
import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.json.JSONArray;
import android.util.Log;
import com.evdedor.timetracker.R;
import app.detail.ContactRecord;
import app.detail.ExpenseItemLoader;
import app.detail.ItemDetails;
import app.detail.LineItem;
import app.detail.PaymentDetailLoader;
import app.detail.TaskLineLoader;
import app.detail.TaxInfoLoader;
import app.detail.TaxItem;
import java.util.Arrays;
import org.json.JSONObject;
import android.app.ProgressDialog;
import android.graphics.Bitmap;
import android.os.Handler;
import android.widget.Toast;
import com.evdedor.Models.Settings;
import app.config.ApiConstants;
import app.config.ApiRequester;
import app.config.ResponseListener;
import app.detail.CompanyDetailLoader;
import app.detail.CompanyInfo;
import app.detail.ImageInfoStore;
import app.productlist.ProductListDialog;
import app.summary.InvoiceTotalsCalculator;
import app.summary.SummaryData;
import org.json.JSONException;
import com.evdedor.Models.TemplateStyle;
import com.evdedor.Models.TaxModel;
import com.evdedor.db.model.TableImageInfo;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import androidx.core.content.FileProvider;
import com.evdedor.PDFActivity.PDFViewer;
import android.util.Base64;
import android.webkit.JavascriptInterface;
import com.evdedor.Payment.NewEditPaymentActivity;
import common.DetailRow;
import common.TemplateData;
import android.os.Message;
import app.document.PrinterCommands;
import app.print.FilePrinter;
import android.text.Html;
import android.text.TextUtils;
import network.ApiEndpoints;
import com.google.gson.Gson;
import com.evdedor.Models.PrinterModel;
import java.net.Socket;
import java.util.GregorianCalendar;
import android.bluetooth.BluetoothSocket;
import app.detail.InvoiceRow;
import android.graphics.BitmapFactory;
import android.net.http.SslError;
import android.webkit.ConsoleMessage;
import android.webkit.SslErrorHandler;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import com.google.firebase.crashlytics.FirebaseCrashlytics;
import com.evdedor.Models.PaymentMethodModel;
import app.config.AppConstants2;
import java.io.ByteArrayOutputStream;
import java.util.Objects;

public class InvoiceActionTask {

    Activity activity;

    ArrayList<String> selectedIds;
    ArrayList<String> actionIds;

    /**
     * collectPaymentInvoices appends to this list, so it must be assigned before that call.
     */
    ArrayList<PaymentInvoiceData> paymentInvoices;

    public SharedPreferences preferences;

    AppUtils utils;

    /**
     * documentType 1 gets sales receipt wording, and 3 gets bill wording and bill credit
     * numbering. Any other value is treated as an invoice.
     */
    int documentType = 0, activityType = 4, accountId = 1, moduleType = 0;
    int copyCount = 0;
    boolean isEnabled = true;

    String bodyText = "";

    private BluetoothAdapter bluetoothAdapter;

    private BluetoothDevice bluetoothDevice;

    private OutputStream outputStream;

    private String dataLabel;


    private void confirmTrashOrActivate() {

        String message;

        if (moduleType == 0) {
            if (documentType == 1) {
                message = "Are you sure you want to move to trash selected Sales receipt?";
            } else if (documentType == 3) {
                message = preferences.getString("BillTrashMsgKey", "Are you sure you want to move to Trash Bill?");
            } else {
                message = preferences.getString("InvoiceOneMoveToTrace", "Are you sure you want to move to trash selected Invoice?");
            }
        } else {
            message = preferences.getString("ActiveFutureOccurencesMsg", "Do you want to active this and all future occurrences of this Invoice?");
        }

        String positiveText;
        String negativeText;

        // With isDeleteFlow set, the two buttons choose between this record and all future ones.
        // The positive handler acts on selectedIds and the negative one on actionIds, which
        // collectActionIds filled with the later occurrences.
        if (isDeleteFlow) {
            if (moduleType == 0) {
                positiveText = preferences.getString("TrashThisKey", "Trash Only This Invoice");
                negativeText = preferences.getString("TrashAllFutureInvoiceKey", "Trash All Future Invoice");
            } else {
                positiveText = preferences.getString("ActiveOnlyThisInvoiceKey", "Active Only This Invoice");
                negativeText = preferences.getString("ActiveAllFutureInvoicekey", "Active All Future Invoice");
            }
        } else {
            positiveText = preferences.getString("YesKey", "Yes");
            negativeText = preferences.getString("NoKey", "No");
        }

        utils.showAlertDialog(
                activity,
                preferences.getString("AlertKey", "Alert"),
                message,
                positiveText,
                negativeText,
                false,
                true,
                "no",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        DatabaseHelper dbh = new DatabaseHelper(activity);
                        dbh.open();

                        // Module 0 moves records to "deleted", and any other module sets them
                        // "active".
                        String statusValue = (moduleType == 0) ? "deleted" : "active";

                        InvoiceDetailStore store = new InvoiceDetailStore();
                        InvoiceActionTask.setInvoices(InvoiceActionTask.this, new ArrayList<>());

                        for (int i = 0; i < selectedIds.size(); i++) {

                            dbh.updateStatus(
                                    selectedIds.get(i),
                                    statusValue,
                                    String.valueOf(documentType)
                            );

                            AppConstants.isSilentLoad = true;
                            // The record is loaded after updateStatus, so it reflects the row just
                            // changed. The activity takes priority and fax from the first entry of
                            // getLoadedRecords, which must not be empty.
                            InvoiceActionTask.setInvoices(InvoiceActionTask.this, store.loadInvoiceDetails(
                                    activity,
                                    selectedIds.get(i),
                                    "ONE",
                                    "",
                                    "no",
                                    "",
                                    "",
                                    accountId
                            ));
                            AppConstants.isSilentLoad = false;

                            // Only the action differs between these two calls: trash for module 0,
                            // and active for any other module.
                            if (moduleType == 0) {
                                dbh.insertActivity(
                                        "ACT-" + UUID.randomUUID().toString(),
                                        preferences.getString(AppConstants.COMPANY_ID_KEY, "1"),
                                        selectedIds.get(i),
                                        activityType,
                                        ActivityConstants.accessRights.trashAction(),
                                        ((PaymentDetails) InvoiceActionTask.getLoadedRecords(InvoiceActionTask.this).get(0)).priority,
                                        ((PaymentDetails) InvoiceActionTask.getLoadedRecords(InvoiceActionTask.this).get(0)).fax,
                                        "",
                                        "",
                                        "",
                                        0,
                                        0,
                                        Calendar.getInstance().getTimeInMillis(),
                                        0,
                                        false,
                                        0
                                );
                            } else {
                                dbh.insertActivity(
                                        "ACT-" + UUID.randomUUID().toString(),
                                        preferences.getString(AppConstants.COMPANY_ID_KEY, "1"),
                                        selectedIds.get(i),
                                        activityType,
                                        ActivityConstants.accessRights.activeAction(),
                                        ((PaymentDetails) InvoiceActionTask.getLoadedRecords(InvoiceActionTask.this).get(0)).priority,
                                        ((PaymentDetails) InvoiceActionTask.getLoadedRecords(InvoiceActionTask.this).get(0)).fax,
                                        "",
                                        "",
                                        "",
                                        0,
                                        0,
                                        Calendar.getInstance().getTimeInMillis(),
                                        0,
                                        false,
                                        0
                                );
                            }
                        }

                        AppUtils.logEvent("Invoices", "Update Status", "Normal");
                        dbh.close();
                        dialog.cancel();

                        InvoiceActionTask.getCompletionListener(InvoiceActionTask.this).onDone();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        // Without isDeleteFlow the negative button is a plain "No" and only closes
                        // the dialog. Otherwise it applies the same status change to every id in
                        // actionIds.
                        if (isDeleteFlow) {

                            DatabaseHelper dbh = new DatabaseHelper(activity);
                            dbh.open();

                            String statusValue = (moduleType == 0) ? "deleted" : "active";

                            InvoiceDetailStore store = new InvoiceDetailStore();
                            InvoiceActionTask.setInvoices(InvoiceActionTask.this, new ArrayList<>());

                            for (int i = 0; i < actionIds.size(); i++) {

                                dbh.updateStatus(
                                        actionIds.get(i),
                                        statusValue,
                                        String.valueOf(documentType)
                                );

                                AppConstants.isSilentLoad = true;
                                InvoiceActionTask.setInvoices(InvoiceActionTask.this, store.loadInvoiceDetails(
                                        activity,
                                        actionIds.get(i),
                                        "ONE",
                                        "",
                                        "no",
                                        "",
                                        "",
                                        accountId
                                ));
                                AppConstants.isSilentLoad = false;

                                if (moduleType == 0) {
                                    dbh.insertActivity(
                                            "ACT-" + UUID.randomUUID().toString(),
                                            preferences.getString(AppConstants.COMPANY_ID_KEY, "1"),
                                            actionIds.get(i),
                                            activityType,
                                            ActivityConstants.accessRights.trashAction(),
                                            ((PaymentDetails) InvoiceActionTask.getLoadedRecords(InvoiceActionTask.this).get(0)).priority,
                                            ((PaymentDetails) InvoiceActionTask.getLoadedRecords(InvoiceActionTask.this).get(0)).fax,
                                            "",
                                            "",
                                            "",
                                            0,
                                            0,
                                            Calendar.getInstance().getTimeInMillis(),
                                            0,
                                            false,
                                            0
                                    );
                                } else {
                                    dbh.insertActivity(
                                            "ACT-" + UUID.randomUUID().toString(),
                                            preferences.getString(AppConstants.COMPANY_ID_KEY, "1"),
                                            actionIds.get(i),
                                            activityType,
                                            ActivityConstants.accessRights.activeAction(),
                                            ((PaymentDetails) InvoiceActionTask.getLoadedRecords(InvoiceActionTask.this).get(0)).priority,
                                            ((PaymentDetails) InvoiceActionTask.getLoadedRecords(InvoiceActionTask.this).get(0)).fax,
                                            "",
                                            "",
                                            "",
                                            0,
                                            0,
                                            Calendar.getInstance().getTimeInMillis(),
                                            0,
                                            false,
                                            0);
                                }
                            }
                            AppUtils.logEvent("Invoices", "Update Status", "Normal");
                            dbh.close();
                            InvoiceActionTask.getCompletionListener(InvoiceActionTask.this).onDone();
                        }

                        dialog.cancel();
                    }
                },
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                    }
                },
                false
        );
    }

    // Static accessors for the private helpers
    static String accessBuildFormattedLines(InvoiceActionTask task, ArrayList list, int index) {
        return task.buildColumnText(list, index);
    }

    private void collectPaymentInvoices() {

        InvoiceDetailStore store = new InvoiceDetailStore();
        ArrayList<PaymentDetails> selectedInvoices = new ArrayList<>();

        for (int i = 0; i < selectedIds.size(); i++) {
            AppConstants.isSilentLoad = true;
            selectedInvoices.add(store.loadInvoiceDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "", accountId).get(0));
            AppConstants.isSilentLoad = false;
        }

        // All selected invoices must share one customer and one currency
        String customerId = "";
        String currency = "";

        for (int i = 0; i < selectedInvoices.size(); i++) {
            PaymentInvoiceData data = new PaymentInvoiceData();
            data.setInvoicePK(selectedInvoices.get(i).accountId);

            // The baseline is taken from the first invoice with both a non-empty fax and a
            // non-empty currency. If either is still empty, both are replaced by the current
            // invoice's values.
            if (customerId.equalsIgnoreCase("") || currency.equalsIgnoreCase("")) {
                customerId = selectedInvoices.get(i).fax;
                currency = selectedInvoices.get(i).currency;
            }

            if (!customerId.equalsIgnoreCase(selectedInvoices.get(i).fax)) {
                bodyText = preferences.getString("SelectInvoiceWithSameCustomer", "Please select all invoices with same customer.");
                // Stopping here keeps the entries already added in paymentInvoices, but the
                // mismatched invoice and everything after it are left out. Customer is checked
                // before currency, so a customer mismatch is the one reported.
                break;
            }
            data.setPeoplePk(selectedInvoices.get(i).fax);

            if (!currency.equalsIgnoreCase(selectedInvoices.get(i).currency)) {
                bodyText = preferences.getString("SelectInvoiceWithSameCurrency", "Please select all invoices with same currency.");
                break;
            }
            data.setSelectedCurrency(selectedInvoices.get(i).currency);

            paymentInvoices.add(data);
        }
    }

    static void accessBalanceColumnWidths(InvoiceActionTask task, GenericClass first, GenericClass second) {
        task.adjustColumnWidths(first, second);
    }

    static void accessPrepareFileName(InvoiceActionTask task) {
        task.prepareFileName();
    }


    /**
     * This method appends to actionIds and never clears it, while status and columnNames are
     * replaced on every call. Callers must start actionIds empty to avoid duplicates.
     */
    public void collectActionIds() {

        InvoiceDetailStore store = new InvoiceDetailStore();
        PeopleDetailStore peopleDetailStore = new PeopleDetailStore();

        status = new HashMap<>();
        columnNames = new ArrayList<>();

        DatabaseHelper2 dbh2 = new DatabaseHelper2(activity);
        dbh2.open();

        AppConstants.isSilentLoad = true;
        for (int i = 0; i < selectedIds.size(); i++) {
            AppConstants.isSilentLoad = true;

            ArrayList<PaymentDetails> details = store.loadInvoiceDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "", accountId);
            AppConstants.isSilentLoad = false;

            if (moduleType == 7) {
                AppConstants.isSilentLoad = true;
                ArrayList<PeopleDetail> peopleDetail = peopleDetailStore.loadPeopleDetails(activity, String.valueOf(details.get(0).fax), "ONE", "no");
                AppConstants.isSilentLoad = false;

                // In module 7 this records people whose source is "Ctrash" or "deleted", keyed by
                // pk. The first source seen for a pk wins.
                if (peopleDetail.get(0).source.equals("Ctrash") || peopleDetail.get(0).source.equals("deleted")) {
                    if (!status.containsKey(peopleDetail.get(0).pk))
                        status.put(peopleDetail.get(0).pk, peopleDetail.get(0).source);

                }
            }

            // A recurring invoice also takes its later occurrences into the action
            String currentId = "";
            String recurringFlag = "0";
            String recurringEndDate;
            String parentId;
            String parentEntryDate;
            String entryDate;

            // An empty issueDate with a non-empty terms marks this record as an occurrence whose
            // parent id is terms. The other branch treats the record as its own parent, and a
            // subtotal of "1" marks it recurring, with dueDate as the end date.
            if (details.get(0).issueDate != null && details.get(0).terms != null && !details.get(0).terms.equalsIgnoreCase("") && details.get(0).issueDate.equalsIgnoreCase("")) {

                TableInvoiceInfo invoiceInfo = dbh2.getInvoiceInfo(details.get(0).terms);
                // isDeleteFlow is set here but never cleared in this class. One occurrence in the
                // selection therefore switches the dialog to the this/all-future buttons for the
                // whole batch.
                isDeleteFlow = true;

                if (invoiceInfo != null) {
                    recurringEndDate = invoiceInfo.getRecurringEndDate() != null ? invoiceInfo.getRecurringEndDate() : "";
                    if (invoiceInfo.isRecurring() != null) {
                        recurringFlag = "" + invoiceInfo.isRecurring();
                    }
                    parentEntryDate = "";
                    if (invoiceInfo.getEntryDate() != null) {
                        parentEntryDate = "" + invoiceInfo.getEntryDate();
                    }
                    // From here parentId is the parent's id, not the selected one. A non-recurring
                    // parent therefore sends the parent's id down the else path below.
                    parentId = details.get(0).terms;
                    entryDate = details.get(0).website;
                    currentId = selectedIds.get(i);
                } else {
                    parentEntryDate = "";
                    parentId = "";
                    recurringEndDate = "";
                    recurringFlag = "0";
                    entryDate = "";
                }

            } else {
                recurringEndDate = "";
                if (details.get(0).issueDate != null && details.get(0).terms != null && details.get(0).subtotal != null && details.get(0).subtotal.equalsIgnoreCase("1")) {
                    recurringFlag = details.get(0).subtotal;
                    if (details.get(0).dueDate != null) {
                        recurringEndDate = details.get(0).dueDate;
                    }
                    isDeleteFlow = true;
                }
                parentId = selectedIds.get(i);
                currentId = selectedIds.get(i);
                parentEntryDate = details.get(0).website;
                entryDate = details.get(0).website;
            }
            // A recurring parent that is itself selected is added directly. For an occurrence, the
            // parent is added only when its entry date is later than the occurrence's. For
            // example, a parent at 2000 and an occurrence at 1500 add the parent, and a parent at
            // 1000 does not.
            if (recurringFlag.equalsIgnoreCase("1")) {
                if (parentId.equals(currentId)) {
                    actionIds.add(parentId);
                    columnNames.add(parentId);
                } else {
                    Calendar min = Calendar.getInstance();
                    Calendar max = Calendar.getInstance();

                    // Both dates must be millisecond strings, because Long.parseLong throws
                    // NumberFormatException on anything else.
                    min.setTimeInMillis(Long.parseLong(parentEntryDate));
                    max.setTimeInMillis(Long.parseLong(entryDate));

                    if (min.after(max)) {
                        actionIds.add(parentId);
                        columnNames.add(parentId);
                    }
                }
                // The ids in the range go into actionIds only, not columnNames. So columnNames
                // holds one parent or selected id per row, while actionIds can be longer.
                List<String> rangeIds = dbh2.getRecurringInvoiceIds(parentId, entryDate, recurringEndDate);
                actionIds.addAll(rangeIds);
            } else {
                actionIds.add(parentId);
                columnNames.add(parentId);
            }
        }
        AppConstants.isSilentLoad = false;

        dbh2.close();
    }

    public String getImageNames() {

        DatabaseHelper dbh = new DatabaseHelper(activity);
        dbh.open();

        // When no company id is stored, the default is a new random id on every call, so that
        // lookup never repeats.
        List<TableImageInfo> images = dbh.getImageInfo(preferences.getString(AppConstants.COMPANY_ID_KEY, "IMGINFO-" + UUID.randomUUID().toString())); String stImageName = images.isEmpty() ? "" : images.get(0).getCompanyName();

        dbh.close();
        return stImageName;
    }

    private void writeBytes(byte[] bytes) {
        try {
            // Write failures are printed and swallowed, so callers cannot tell that bytes were
            // lost.
            outputStream.write(bytes);
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    public void printText(String text) {

        try {
            outputStream.write(new byte[]{0x1B, 0x74, 0x10}); // ESC t 16: select character code table
            // The text must be encoded to match the code table selected just above. With
            // String.getBytes, characters outside Windows-1252 are replaced rather than rejected.
            outputStream.write(text.getBytes("Windows-1252"));
        } catch (IOException ex) {
            ex.printStackTrace();
        }
    }

    ArrayList<ImageItem> attachmentImages;

    private ArrayList<PeopleDetail> peopleDetails = new ArrayList<>();

    ArrayList<String> taxAmounts = new ArrayList<>();

    private ArrayList<PaymentDetails> invoices2;
    String estimateId;

    HashMap<String, String> status, statementDetails, footer;

    String creditNoteId = "";

    ArrayList<String> attachmentPaths;

    /**
     * When set, the confirm dialog offers to act on this record only or on all future ones,
     * instead of Yes/No.
     */
    boolean isDeleteFlow = false;

    int failureCount = 0;

    String fileBaseName = "Multiple";

    boolean isSelectionActive = false;

    private int maxCount = 1;

    public void createCreditNote(String reason, String remark) {


        // Every exception in this block, including NumberFormatException from the parses, ends up
        // in the catch at the end, which does nothing further.
        try {
            String creditNoteNumber = "1";
            ArrayList<String> trashedNumbers = new ArrayList<>();
            CreditDetailLoader creditDetailLoader = new CreditDetailLoader();

            ArrayList<ClientInfo> clientinfoArrayList = new ArrayList<>();
            AppConstants.isSilentLoad = true;

            clientinfoArrayList = creditDetailLoader.loadCreditDetails(activity, "", "ALL", activity.getResources().getString(com.evdedor.timetracker.R.string.trash), "no", "", "");

            ArrayList<ClientInfo> clientinfoArrayList1 = new ArrayList<>();
            clientinfoArrayList1 = creditDetailLoader.loadCreditDetails(activity, "1", "ALL", activity.getResources().getString(com.evdedor.timetracker.R.string.menu_all), "no", "", "");
            AppConstants.isSilentLoad = false;

            if (clientinfoArrayList1.size() > 0) {
                DatabaseHelper dbh = new DatabaseHelper(activity);
                dbh.open();

                AppConstants.isSilentLoad = true;

                // Bills (documentType 3) draw their numbering from series "1", and every other
                // type draws from "0".
                if (documentType == 3) { // for Bill
                    creditNoteNumber = dbh.getCreditNoteNumber("1");
                } else {
                    creditNoteNumber = dbh.getCreditNoteNumber("0");
                }

                AppConstants.isSilentLoad = false;
                dbh.close();

                for (int i = 0; i < clientinfoArrayList1.size(); i++) {

                    // This is a single pass over the full list. The number is bumped each time it
                    // equals an entry's sync id, so a bumped value is only compared against the
                    // entries that come after it.
                    if (creditNoteNumber.equalsIgnoreCase(clientinfoArrayList1.get(i).getSyncId())) {
                        creditNoteNumber = AppUtils.incrementNumber(clientinfoArrayList1.get(i).getSyncId());
                    }
                }

            } else {
                creditNoteNumber = "1";
            }

            if (clientinfoArrayList.size() > 0) {

                for (int i = 0; i < clientinfoArrayList.size(); i++) {

                    trashedNumbers.add(clientinfoArrayList.get(i).getSyncId());

                    // The id just added is part of the check, so a match with the current trashed
                    // entry also bumps the number. This keeps the new number clear of trashed
                    // credit notes.
                    if (trashedNumbers.contains(creditNoteNumber)) {
                        creditNoteNumber = AppUtils.incrementNumber(creditNoteNumber);
                    }

                }
            }

            // An empty number from the database or from incrementing falls back to "1".
            if (creditNoteNumber.equalsIgnoreCase("")) {
                creditNoteNumber = "1";
            }

            String received_amount;
            double paid_amount;

            // If the reference is neither the paid nor the partial label, code becomes the
            // received amount and the paid amount is 0. Otherwise timezone becomes the paid amount
            // and the received amount is 0. Both values must parse as doubles.
            if (!invoices.get(0).reference.equals(activity.getResources().getString(com.evdedor.timetracker.R.string.paid)) && !invoices.get(0).reference.equals(activity.getResources().getString(com.evdedor.timetracker.R.string.partial))) {
                received_amount = invoices.get(0).code;
                paid_amount = 0.0;
            } else {
                paid_amount = Double.parseDouble(invoices.get(0).timezone);
                received_amount = "0";
            }
            int isbillestimate;

            DatabaseHelper dbh = new DatabaseHelper(activity);
            dbh.open();
            creditNoteId = "CRE-" + UUID.randomUUID().toString();
            // Clearing estimateId and invoiceId makes saveTaxEntry fall through to creditNoteId.
            // Taxes saved after this call then attach to the new credit note.
            estimateId = "";
            invoiceId = "";

            long due_date = Calendar.getInstance().getTimeInMillis();

            if (documentType == 3) { // for Bill
                isbillestimate = 1;
            } else {
                isbillestimate = 0;
            }

            dbh.insertCreditNote(
                    creditNoteId,
                    1,
                    1,
                    1,
                    1,
                    1,
                    invoices.get(0).fax,
                    String.valueOf(Calendar.getInstance().getTimeInMillis()),
                    String.valueOf(Calendar.getInstance().getTimeInMillis()),
                    paid_amount,
                    Double.parseDouble(received_amount),
                    Double.parseDouble(invoices.get(0).region),
                    Double.parseDouble(invoices.get(0).locale),
                    Double.parseDouble("0.0"),
                    invoices.get(0).total,
                    "",
                    "",
                    "",
                    "",
                    "",
                    invoices.get(0).extraJson,
                    activity.getResources().getString(com.evdedor.timetracker.R.string.menu_unused),
                    reason,
                    creditNoteNumber,
                    "",
                    invoices.get(0).currency,
                    "",
                    "active",
                    invoices.get(0).memo,
                    "",
                    remark,
                    "",
                    preferences.getString("current_user_id", "0"),
                    0,
                    Calendar.getInstance().getTimeInMillis(),
                    false,
                    due_date,
                    due_date,
                    isbillestimate);

            if (documentType == 3) {
                dbh.insertActivity(
                        "ACT-" + UUID.randomUUID().toString(),
                        preferences.getString(AppConstants.COMPANY_ID_KEY, "1"),
                        creditNoteId,
                        ActivityConstants.accessRights.billCreditNoteType(),
                        ActivityConstants.accessRights.createAction(),
                        creditNoteNumber,
                        invoices.get(0).fax,
                        "",
                        "",
                        "",
                        0,
                        0,
                        Calendar.getInstance().getTimeInMillis(),
                        0,
                        false,
                        0);
            } else {
                dbh.insertActivity(
                        "ACT-" + UUID.randomUUID().toString(),
                        preferences.getString(AppConstants.COMPANY_ID_KEY, "1"),
                        creditNoteId,
                        ActivityConstants.accessRights.creditNoteType(),
                        ActivityConstants.accessRights.createAction(),
                        creditNoteNumber,
                        invoices.get(0).fax,
                        "",
                        "",
                        "",
                        0,
                        0,
                        Calendar.getInstance().getTimeInMillis(),
                        0,
                        false,
                        0);
            }

            // Only the first attachment image is stored against the credit note.
            if (attachmentImages != null && attachmentImages.size() > 0) {
                dbh.insertImageInfo("IMGINFO-" + UUID.randomUUID().toString(), 1, 1,
                        preferences.getString(AppConstants.COMPANY_ID_KEY, ""), creditNoteId,
                        "", "", "", "", attachmentImages.get(0).getImageToItem(), "", "4", attachmentImages.get(0).getImageUrl(), preferences.getString("current_user_id", "0"), 0, "", "", false, 0L, 0L);

            }

            dbh.close();
        } catch (Exception ex) {

        }


    }

    ArrayList<PaymentDetails> invoices;


    public void mergePdfs(File outputFile) {

        try {
            PDFMergerUtility mergerUtility = new PDFMergerUtility();
            for (String path : attachmentPaths) {
                mergerUtility.addSource(path);
            }

            FileOutputStream fileOutputStream = new FileOutputStream(outputFile);
            try {
                mergerUtility.setDestinationStream(fileOutputStream);
                // With this setting PDFBox buffers the merge in temporary files rather than in
                // heap memory, which suits large or many attachments.
                mergerUtility.mergeDocuments(MemoryUsageSetting.setupTempFileOnly());
            } finally {
                // The stream is closed even when the merge throws. Merge errors are only printed,
                // so the routing below still runs on whatever file exists.
                fileOutputStream.close();
            }
        }
        catch (FileNotFoundException ex) {
            ex.printStackTrace();
        } catch (Exception e) {
            e.printStackTrace();
        }

        // This check comes first, so module 11 shares the file whatever copyCount is.
        if (moduleType == 11 || copyCount == 1) {
            printFile(outputFile);
            return;
        }

        // For example, module 3 with copyCount 0 opens the viewer. Module 3 with copyCount 2 skips
        // this and reaches finishPdf at the end, and module 1 goes on to the email path.
        if (moduleType != 1 && copyCount != 2) {
            openPdfViewer(outputFile);
            return;
        }

        if (moduleType == 1) {
            InvoiceDetailStore store = new InvoiceDetailStore();
            PeopleDetailStore peopleDetailStore = new PeopleDetailStore();
            invoices2 = new ArrayList<>();
            for (int i = 0; i < selectedIds.size(); i++) {
                invoices2.add(store.loadInvoiceDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "", accountId).get(0));
            }
            for (int i = 0; i < invoices2.size(); i++) {
                // peopleDetails is appended to, not replaced, so it must already exist. Repeated
                // calls add one entry per selected invoice each time.
                peopleDetails.add(peopleDetailStore.loadPeopleDetails(activity, String.valueOf(invoices2.get(i).fax), "ONE", "no").get(0));
            }

            // Invoices of more than one customer cannot be sent together
            Map map;
            if (Build.VERSION.SDK_INT >= 24) {
                map = invoices2.stream().collect(Collectors.groupingBy(PaymentDetails::getDisplayName));
            } else {
                Iterator<PaymentDetails> iterator = invoices2.iterator();
                if (iterator.hasNext()) {
                    iterator.next().getDisplayName();
                    throw null;
                }
                map = null;
            }

            // isEnabled keeps the outcome. It is false when the invoices group under more than one
            // display name and true when they can be emailed together.
            if (map.size() > 1) {
                isEnabled = false;
                finishPdf(false);
                return;
            }
            isEnabled = true;
            sendInvoiceEmails(false, outputFile);
            return;
        }

        finishPdf(false);
    }

    ArrayList<HashMap<String, String>> statementInvoiceList;

    String invoiceId = "";

    ArrayList<KeyValueData> key_value = new ArrayList<>();

    public void saveTaxEntry(
            DatabaseHelper dbh,
            String type,
            String  classId,
            Double tamount,
            String  invoice_usedTax,
            String tax_code,
            String tax_Description,
            String rate_value,
            String category
    ) {
        String finalUsedTax = invoice_usedTax;

        String usedTaxId = "UTAX-" + UUID.randomUUID().toString();

        // Without a classId no used-tax row is inserted. The new id is still appended to both JSON
        // lists below.
        if (!classId.isEmpty()) {
            dbh.insertUsedTax(
                    usedTaxId,
                    "",
                    preferences.getString(AppConstants.COMPANY_ID_KEY, "1"),
                    creditNoteId,
                    "",
                    invoiceId,
                    estimateId,
                    classId,
                    tamount,
                    type,
                    tax_code,
                    tax_Description,
                    "",
                    String.valueOf(Calendar.getInstance().getTimeInMillis()),
                    Integer.parseInt(preferences.getString("current_user_id", "0")),
                    Calendar.getInstance().getTimeInMillis(),
                    String.valueOf(Calendar.getInstance().getTimeInMillis()),
                    0,
                    false,
                    category,
                    rate_value,
                    0L,
                    0L
            );
        }

        String taxJson = "";

        // Null or empty input starts a fresh array, giving ["UTAX-x"]. An existing ["UTAX-a"]
        // becomes ["UTAX-a","UTAX-x"]. If the JSON does not parse, taxJson stays empty and that
        // empty string is what gets written.
        if (invoice_usedTax == null || invoice_usedTax.equals("")) {
            JSONArray ja = new JSONArray();
            ja.put(usedTaxId);
            taxJson = ja.toString();
        } else {
            try {
                JSONArray ja = new JSONArray(invoice_usedTax);
                ja.put(usedTaxId);
                taxJson = ja.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // This runs even when classId is empty, since only the insert above is guarded.
        dbh.updateItemUsedTax(classId, taxJson);

        // The stored list is looked up with invoiceId first, then estimateId, then creditNoteId.
        // Only the first non-empty id is used, and invoice_usedTax remains the fallback when no
        // record is found.
        if (!invoiceId.equals("")) {

            TableInvoiceInfo info = dbh.getInvoiceInfo(invoiceId);

            if (info != null) {
                finalUsedTax = info.getInvoiceToUsedTax();
            }

        } else if (!estimateId.equals("")) {

            TableEstimateInfo estimateModel = dbh.getEstimateInfo(estimateId);

            if (estimateModel != null) {
                finalUsedTax = estimateModel.getEstimateToUsedTax();
            }

        } else if (!creditNoteId.equalsIgnoreCase("")) {
            TableCreditNoteInfo cn = dbh.getCreditNoteInfo(creditNoteId); List<TableCreditNoteInfo> list = cn == null ? new ArrayList<>() : java.util.Collections.singletonList(cn);

            if (list.size() > 0) {
                finalUsedTax = list.get(0).getCreditToUsedTax();
            }
        }

        taxJson = "";

        if (finalUsedTax == null || finalUsedTax.equals("")) {
            JSONArray ja = new JSONArray();
            ja.put(usedTaxId);
            taxJson = ja.toString();
        } else {
            try {
                JSONArray ja = new JSONArray(finalUsedTax);
                ja.put(usedTaxId);
                taxJson = ja.toString();
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        // Only an invoice gets this second list written back. For an estimate or credit note it is
        // computed and then dropped.
        if (!invoiceId.equals("")) {
            dbh.updateInvoiceUsedTax(invoiceId, taxJson, false, 0L, 0L);
        }
    }

    int copyFileCount = 0;

    ArrayList<HashMap<String, String>> footerList;

    /**
     * This holds one id per selected row, and recurring range ids are never added to it.
     */
    ArrayList<String> columnNames;

    private int endcopy = 0;

    /**
     * Copies the document in invoices.get(0) into a new invoice or estimate. The copy methods set
     * invoiceId, estimateId and creditNoteId, and the line copy methods read them. Call a copy method
     * first so the copied lines attach to the new record and not to an earlier one.
     */
    boolean taxInclusive = false;
    ArrayList<String> attachmentNames;
    ArrayList<HashMap<String, String>> itemRows;
    HashMap<String, String> detailMap;
    HashMap<String, String> summaryMap;
    HashMap<String, String> labelMap;
    HashMap<String, String> valueMap;
    HashMap<String, String> extraMap;

    public void copyInvoiceToDB2() {

        try {
            InvoiceDetailStore clsInvoiceLoader;
            clsInvoiceLoader = new InvoiceDetailStore();
            String method = "ALL";
            ArrayList<String> paymentlist = new ArrayList<>();
            ArrayList<PaymentDetails> invList = new ArrayList<>();
            // The flag is set only for the duration of this load and reset right after it.
            AppConstants.loadAllRecords = true;
            invList = clsInvoiceLoader.loadInvoiceDetails(activity, "", method, activity.getResources().getString(R.string.trash), "no", AppConstants.filterFrom, AppConstants.filterTo, accountId);
            AppConstants.loadAllRecords = false;
            if (invList.size() > 0) {
                for (int i = 0; i < invList.size(); i++) {
                    paymentlist.add(invList.get(i).priority);
                }
            }

            double total = Double.parseDouble(invoices.get(0).timezone);
            String paidamt = "";

            // A paid or partial source starts the copy with 0 paid. Any other status carries its
            // paidAmount over.
            if (invoices.get(0).reference.equals(activity.getResources().getString(R.string.paid)) || invoices.get(0).reference.equals(activity.getResources().getString(R.string.partial))) {
                paidamt = "0";
            } else {
                paidamt = invoices.get(0).code;
            }

            Calendar c = Calendar.getInstance();
            long duedate = calculateDueDateMillis(c);

            // A fresh invoice id is set, and the estimate and credit note ids are cleared. Lines
            // copied afterwards then link only to this invoice.
            invoiceId = "INV-" + UUID.randomUUID().toString();
            estimateId = "";
            creditNoteId = "";
            String due = "0.0";
            // A null or empty balance is stored as 0.0 in the due column.
            if (invoices.get(0).getTaxId() == null || invoices.get(0).getTaxId().equalsIgnoreCase(""))
                due = "0.0";
            else
                due = invoices.get(0).getTaxId();

            // A copy is a draft unless documentType is 1, which is stored as paid.
            String status = activity.getResources().getString(R.string.draft);

            if (documentType == 1) {
                status = activity.getResources().getString(R.string.paid);
            }

            DatabaseHelper dbh = new DatabaseHelper(activity);
            dbh.open();
            String invoicetypeName = dbh.getInvoiceTypeName(String.valueOf(documentType));
            // paidamt must be numeric: a parse failure jumps to the catch and skips every later step.
            // The copy in invoiceinfo's column order (DatabaseHelper.insertInvoice): the source's customer, amounts, notes
            // and terms, a new number of its type, dated today with the due date from the terms.
            TableInvoiceInfo source = dbh.getInvoiceInfo(invoices.get(0).accountId);
            dbh.insertInvoice(invoiceId, 1, 1, 1, 0, source.getInvoiceToPeople(), Calendar.getInstance().getTimeInMillis(), duedate,
                    total - Double.parseDouble(paidamt), Double.parseDouble(paidamt), source.getDiscountDec(), source.getSubTotal(), source.getTotal(),
                    source.getDiscount(), source.getNotes(), source.getFolder(), status, source.getPaymentTypes(), String.valueOf(dbh.getNextInvoiceNumber(documentType)),
                    source.getPhNo(), "active", source.getTaxValue(), source.getTerms(), source.getSelectedCurrency(), preferences.getString("current_user_id", "0"), "",
                    Calendar.getInstance().getTimeInMillis(), false, source.getShippingCost(), source.getInvoiceHeader(), source.getShippingMethod(), "", "", "",
                    source.getDiscountValue(), source.getSelectedTemplate(), "", documentType);

            // The activity kind depends on documentType: 0, 3, or any other value.
            if (documentType == 0) {

                String activityId = "ACT-" + UUID.randomUUID().toString();

                dbh.insertActivity(activityId, preferences.getString(AppConstants.companyIdKey, "1"), invoiceId, ActivityConstants.Companion.getInvoiceActivity(), ActivityConstants.Companion.getCreatedAction(), invoicetypeName, invoices.get(0).fax, "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0);

            } else if (documentType == 3) {

                String activityId = "ACT-" + UUID.randomUUID().toString();

                dbh.insertActivity(activityId, preferences.getString(AppConstants.companyIdKey, "1"), invoiceId, ActivityConstants.Companion.getTypeThreeInvoiceActivity(), ActivityConstants.Companion.getCreatedAction(), invoicetypeName, invoices.get(0).fax, "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0);
            } else {

                String activityId = "ACT-" + UUID.randomUUID().toString();

                dbh.insertActivity(activityId, preferences.getString(AppConstants.companyIdKey, "1"), invoiceId, ActivityConstants.Companion.getOtherInvoiceActivity(), ActivityConstants.Companion.getCreatedAction(), invoicetypeName, invoices.get(0).fax, "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0);
            }

            // For documentType 1, a payment of the full total is recorded against the new invoice.
            // This happens only when the first credit note row for the source id has a non-empty
            // referenceId, which becomes the payment reference.
            if (documentType == 1) {

                PaymentDetailLoader clsPaymentDetail = new PaymentDetailLoader();
                ArrayList<ItemDetails> clsItem;
                clsItem = clsPaymentDetail.getCreditNotes(activity, "specificAll", invoices.get(0).accountId, "", "", "");

                String refid;

                if (clsItem.size() > 0) {
                    if (!clsItem.get(0).getReference().isEmpty()) {
                        refid = clsItem.get(0).getReference();
                        DatabaseHelper2 db2 = new DatabaseHelper2(activity);
                        db2.open();

                        String payId = "PAY-" + UUID.randomUUID().toString();

                        dbh.insertPayment(payId, 1, 1, String.valueOf(utils.getCurrentDate()), Double.parseDouble(invoices.get(0).timezone), "", refid, "", preferences.getString("current_user_id", "0"), 0, Calendar.getInstance().getTimeInMillis(), false, db2.getDefaultCurrency(), invoiceId, invoices.get(0).fax, 0L, 0L);

                        db2.close();
                    }
                }


            }

            // Only the first attachment is copied.
            if (attachmentImages != null && attachmentImages.size() > 0) {
                String infoid = "IMGINFO-" + UUID.randomUUID().toString();
                dbh.insertImageInfo(infoid, 1, 1, preferences.getString(AppConstants.companyIdKey, ""), "", "", invoiceId, "", "", attachmentImages.get(0).getImageToItem(), "", "4", attachmentImages.get(0).getImageUrl(), preferences.getString("current_user_id", "0"), 0, "", "", false, 0L, 0L);

            }
            dbh.close();
        } catch (Exception e) {

            Log.e("Error in", "copyInvoiceToDB()->" + e.toString());


        }
    }

    /**
     * Copies the source into a new estimate of the given type. paymentMethod and labourNote come
     * from the caller, not the source.
     */
    public void copyInvoiceToEstimate2(int type, String paymentMethod, String labourNote) {

        try {

            DatabaseHelper dbh = new DatabaseHelper(activity);
            dbh.open();
            String invoicetypeName = dbh.getEstimateTypeName(String.valueOf(type));

            double total = Double.parseDouble(invoices.get(0).timezone);
            String paidamt = "";
            if (invoices.get(0).reference.equals(activity.getResources().getString(R.string.paid)) || invoices.get(0).reference.equals(activity.getResources().getString(R.string.partial))) {
                paidamt = "0";
            } else {
                paidamt = invoices.get(0).code;
            }

            // The invoice and credit note ids are cleared so later line copies attach only to the
            // new estimate.
            invoiceId = "";
            estimateId = "EST-" + UUID.randomUUID().toString();
            creditNoteId = "";
            long timecreated = Calendar.getInstance().getTimeInMillis();
            // Unlike the invoice copy, balance is parsed with no empty check, so a null or empty
            // balance ends in the catch.
            dbh.insertEstimate(estimateId, 1, 1, 1, type, invoices.get(0).fax, String.valueOf(Calendar.getInstance().getTimeInMillis()), total,
                    Double.parseDouble(paidamt), Double.parseDouble(invoices.get(0).getTaxId()), Double.parseDouble(invoices.get(0).locale), Double.parseDouble(invoices.get(0).timezone), invoices.get(0).reference,
                    "", activity.getResources().getString(R.string.draft), invoices.get(0).extraJson, paymentMethod, invoicetypeName, "", "active", invoices.get(0).getTaxId(), labourNote, invoices.get(0).paymentMethod, preferences.getString("current_user_id", "0"), 0,
                    Calendar.getInstance().getTimeInMillis(), false, Double.parseDouble(invoices.get(0).region), invoices.get(0).total, invoices.get(0).tax, timecreated, timecreated);

            // The activity kind depends on type: 0, 2, 3, or any other value.
            if (type == 0) {

                String activityId = "ACT-" + UUID.randomUUID().toString();

                dbh.insertActivity(activityId, preferences.getString(AppConstants.companyIdKey, "1"), estimateId, ActivityConstants.Companion.getEstimateActivity(), ActivityConstants.Companion.getCreatedAction(), invoicetypeName, invoices.get(0).fax, "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0);

            } else if (type == 2) {

                String activityId = "ACT-" + UUID.randomUUID().toString();

                dbh.insertActivity(activityId, preferences.getString(AppConstants.companyIdKey, "1"), estimateId, ActivityConstants.Companion.getTypeTwoEstimateActivity(), ActivityConstants.Companion.getCreatedAction(), invoicetypeName, invoices.get(0).fax, "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0);
            } else if (type == 3) {

                String activityId = "ACT-" + UUID.randomUUID().toString();

                dbh.insertActivity(activityId, preferences.getString(AppConstants.companyIdKey, "1"), estimateId, ActivityConstants.Companion.getTypeThreeEstimateActivity(), ActivityConstants.Companion.getCreatedAction(), invoicetypeName, invoices.get(0).fax, "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0);
            } else {

                String activityId = "ACT-" + UUID.randomUUID().toString();

                dbh.insertActivity(activityId, preferences.getString(AppConstants.companyIdKey, "1"), estimateId, ActivityConstants.Companion.getOtherEstimateActivity(), ActivityConstants.Companion.getCreatedAction(), invoicetypeName, invoices.get(0).fax, "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0);
            }

            // Only the first attachment is copied, linked through the estimate id column.
            if (attachmentImages != null && attachmentImages.size() > 0) {
                String infoid = "IMGINFO-" + UUID.randomUUID().toString();
                dbh.insertImageInfo(infoid, 1, 1, preferences.getString(AppConstants.companyIdKey, ""), "", estimateId, "", "", "", attachmentImages.get(0).getImageToItem(), "", "4", attachmentImages.get(0).getImageUrl(), preferences.getString("current_user_id", "0"), 0, "", "", false, 0L, 0L);
            }
            dbh.close();
        } catch (Exception e) {

            Log.e("InvoiceDetail", "copyInvoiceToEstimate()->" + e.toString());


        }
    }

    /**
     * Copies the loaded item lines onto whichever of estimateId, invoiceId and creditNoteId is
     * currently set.
     */
    public void copyItemlinesToDB(String salespersonid, String currency) {

        try {

            ExpenseItemLoader clsItemLoader = new ExpenseItemLoader();
            ArrayList<LineItem> clsItems = new ArrayList<LineItem>();

            clsItems = clsItemLoader.loadItemLines(activity, "", currency, salespersonid);
            DatabaseHelper dbh = new DatabaseHelper(activity);
            dbh.open();
            for (int i = 0; i < clsItems.size(); i++) {

                String itemId = "ITEM-" + UUID.randomUUID().toString();

                // Sort positions start at 1, so the third line gets 3.
                dbh.insertItemLine(itemId, 1, 1, (i + 1), clsItems.get(i).discountType, estimateId, invoiceId, clsItems.get(i).description, String.valueOf(clsItems.get(i).discount), String.valueOf(clsItems.get(i).quantity), clsItems.get(i).unit, String.valueOf(clsItems.get(i).rate), clsItems.get(i).productId,
                        creditNoteId, clsItems.get(i).category, preferences.getString("current_user_id", "0"), 0, Calendar.getInstance().getTimeInMillis(), false, "", "", 0L, 0L, 0.0, "");
                // A null taxIds is stored as an empty string.
                dbh.updateItemLineTax(itemId, clsItems.get(i).taxIds == null ? "" : clsItems.get(i).taxIds, clsItems.get(i).taxJson);
            }

            dbh.close();

        } catch (Exception e) {

            Log.e("InvoiceDetail", "copyItemlineToDB()->" + e.toString());

        }
    }

    /**
     * Copies task lines onto the current document ids. Their positions start at 1, as for item
     * lines.
     */
    public void copyTasklinesToDB(String id, String currency) {

        try {
            TaskLineLoader clsTaskLoader;
            ArrayList<ContactRecord> clsTaskList = new ArrayList<ContactRecord>();
            clsTaskLoader = new TaskLineLoader();
            clsTaskList = clsTaskLoader.loadTaskLines(activity, "", currency, id);

            DatabaseHelper dbh = new DatabaseHelper(activity);
            dbh.open();

            for (int i = 0; i < clsTaskList.size(); i++) {

                // An amount of "NAN" in any letter case is stored as "0.0".
                String amount = clsTaskList.get(i).getAmount().equalsIgnoreCase("NAN") ? "0.0" : clsTaskList.get(i).getAmount();

                String taskId = "TASKLINE-" + UUID.randomUUID().toString();
                dbh.insertTaskLine(taskId, 1, 1, (i + 1), clsTaskList.get(i).getTaskId(), estimateId, invoiceId, clsTaskList.get(i).getDescription(), amount, clsTaskList.get(i).getHours(), clsTaskList.get(i).getRate(), clsTaskList.get(i).getDate(), "", clsTaskList.get(i).getProjectId(),
                        "", creditNoteId, clsTaskList.get(i).getNote(), preferences.getString("current_user_id", "0"), 0, Calendar.getInstance().getTimeInMillis(), false, 0L, 0L, "");
                dbh.updateTaskLineTax(taskId, clsTaskList.get(i).getTaxIds() == null ? "" : clsTaskList.get(i).getTaxIds(), clsTaskList.get(i).getTaxJson());
            }

            dbh.close();

        } catch (Exception e) {

            Log.e("Error in", "copyTasklineToDB()->" + e.toString());

        }
    }

    /**
     * Saves tax entries for each loaded item line. When taxInclusive is set, it also appends the
     * line's amount to taxAmounts, which must then be non-null.
     */
    public void copyItemlineTaxesToDB(String currency, String salesperson) {

        try {

            ExpenseItemLoader clsItemLoader = new ExpenseItemLoader();
            ArrayList<LineItem> clsItems = new ArrayList<LineItem>();

            clsItems = clsItemLoader.loadItemLines(activity, "", currency, salesperson);

            for (int i = 0; i < clsItems.size(); i++) {

                ArrayList<String> taxId = new ArrayList<String>();
                ArrayList<TaxItem> taxList = new ArrayList<TaxItem>();
                double tax = 0;
                double taxIncludevalue;
                double taxtotal = 0;
                String taxtype = "";
                if (taxInclusive == true) {
                    // The discount is removed from the inclusive total. With discountType "1" it
                    // is a percent of quantity*rate, so quantity 2, rate 50 and discount 10 give
                    // 2*50*10/100 = 10. Any other type uses the discount as a fixed amount.
                    if (Double.parseDouble(clsItems.get(i).discount) > 0) {
                        if (clsItems.get(i).discountType.equals("1")) {
                            taxIncludevalue = Double.parseDouble(clsItems.get(i).quantity) * Double.parseDouble(clsItems.get(i).rate) * Double.parseDouble(clsItems.get(i).discount) / 100.0;
                        } else {

                            taxIncludevalue = Double.parseDouble(clsItems.get(i).discount);
                        }

                    } else {

                        taxIncludevalue = 0;

                    }

                    // Gross line amount, 2*50 = 100 in the example above; the included tax is
                    // taken back out of this figure.
                    taxtotal = Double.valueOf(Double.parseDouble(clsItems.get(i).quantity) * Double.parseDouble(clsItems.get(i).rate));
                } else {
                    // Without inclusive tax neither figure is used for taxAmounts, and no entry is
                    // added for this line.
                    taxIncludevalue = 0;
                    taxtotal = 0;
                }
                // With no taxJson, ids come from the comma list with spaces trimmed, so "T1, T2"
                // becomes ["T1","T2"]. A null or empty list leaves the line with no taxes.
                if (clsItems.get(i).taxJson == null || clsItems.get(i).taxJson.equalsIgnoreCase("")) {

                    if (clsItems.get(i).taxIds != null && !clsItems.get(i).taxIds.equalsIgnoreCase(""))
                        taxId = new ArrayList<String>(Arrays.asList(clsItems.get(i).taxIds.trim().split(",")));
                    for(int k=0;k< taxId.size();k++){
                        taxId.set(k,taxId.get(k).trim());
                    }
                } else {

                    // Only the "Tax1" array and "taxType" are read. A parse error is printed, and
                    // the line goes on with whatever ids were read before it.
                    try {
                        JSONObject jObj = new JSONObject(clsItems.get(i).taxJson);
                        if (jObj.has("Tax1")) {

                            JSONArray jArray = jObj.getJSONArray("Tax1");
                            taxtype = jObj.getString("taxType");

                            for (int j = 0; j < jArray.length(); j++) {
                                taxId.add(jArray.getString(j));
                            }
                        }

                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                TaxInfoLoader clsTaxInfo = new TaxInfoLoader();
                if (taxId.size() > 0) {

                    if (taxInclusive) {

                        for (int k = 0; k < taxId.size(); k++) {
                            // Each id must load at least one tax. An empty result throws here and
                            // ends the whole method in the outer catch, so later lines are
                            // skipped.
                            taxList.add(clsTaxInfo.loadTaxes(activity,"usedtaxtoinvoice",currency,taxId.get(k)).get(0));
                        }

                        // d sums the percentage ("P") rates and f the flat amounts, and only for
                        // taxType "2". For any other type both stay 0, so value1 is 0 and value
                        // equals taxtotal.
                        double d = 0;
                        double f = 0;
                        for (int k = 0; k < taxList.size(); k++) {
                            String taxVal = taxList.get(k).getPercentageDec();
                            String taxBy = taxList.get(k).getPercentage();
                            if (taxtype.equalsIgnoreCase("2")) {
                                if (taxBy.equalsIgnoreCase("P")) {
                                    d = d + Double.parseDouble(taxVal);
                                } else {
                                    f = f + Double.parseDouble(taxVal);
                                }
                            }
                        }
                        // Share of the total taken by the included percentage taxes
                        double value1 = taxtotal * d / (100 + d);
                        for (int k = 0; k < taxList.size(); k++) {
                            String taxName = taxList.get(k).getName();

                            if (taxtype.equalsIgnoreCase("2")) {

                                // Each saved entry opens and closes its own connection.
                                DatabaseHelper dbh = new DatabaseHelper(activity);
                                dbh.open();
                                saveTaxEntry(dbh, taxName, taxId.get(k), Double.parseDouble(taxList.get(k).getPercentageDec()), "", taxList.get(k).getPercentage(), taxtype, taxList.get(k).getExtra3(), "");
                                dbh.close();

                            }
                        }

                        // Net amount before included taxes. With taxtotal 110, a 10% included tax
                        // and no flat tax, value1 is 110*10/110 = 10 and value is 100.
                        double value = taxtotal - (value1 + f);

                        for (int k = 0; k < taxList.size(); k++) {

                            String taxName = taxList.get(k).getName();
                            String taxVal = taxList.get(k).getPercentageDec();
                            String taxBy = taxList.get(k).getPercentage();

                            // Types "" and "1" add tax on top of value. A percentage rate is
                            // applied to value, for example 5% of 100 = 5, and a flat tax is added
                            // as is.
                            if (taxtype.equalsIgnoreCase("") || taxtype.equalsIgnoreCase("1")) {


                                if (taxBy.equalsIgnoreCase("P")) {
                                    tax += ((Double.parseDouble(taxVal) * value / 100.0));
                                } else
                                    tax += Double.parseDouble(taxVal);

                                // The group check looks only at the first tax in the list, for
                                // every k, so a group first tax expands its members on each pass.
                                if (taxList.get(0).getPercentage().equalsIgnoreCase("G")) {

                                    ArrayList<String> listGroupTax = utils.getGroupTaxIds(taxList.get(0).getExtra1());

                                    for (int j = 0; j < listGroupTax.size(); j++) {
                                        ArrayList<TaxItem> groupTax;
                                        groupTax = clsTaxInfo.loadTaxes(activity,"usedtaxtoinvoice",currency,listGroupTax.get(j));

                                        DatabaseHelper dbh = new DatabaseHelper(activity);
                                        dbh.open();
                                        saveTaxEntry(dbh, groupTax.get(0).getName(), groupTax.get(0).getId(), Double.parseDouble(groupTax.get(0).getPercentageDec()), groupTax.get(0).getLabel(), groupTax.get(0).getPercentage(), taxtype, groupTax.get(0).getExtra3(), groupTax.get(0).getExtra1());
                                        dbh.close();

                                    }
                                }
                                DatabaseHelper dbh = new DatabaseHelper(activity);
                                dbh.open();
                                saveTaxEntry(dbh, taxName, taxId.get(k), Double.parseDouble(taxList.get(k).getPercentageDec()), "", taxList.get(k).getPercentage(), taxtype, taxList.get(k).getExtra3(), taxList.get(0).getExtra1());
                                dbh.close();

                            }
                        }

                        // One entry per item line is added only when taxInclusive is true.
                        // Percentage taxes of type "2" cancel out here, so the entry is taxtotal
                        // minus flat taxes minus discount. For type "1" it is taxtotal plus added
                        // tax minus discount: quantity 2, rate 50, 10% discount and 5% tax give
                        // 100 + 5 - 10 = 95.
                        taxAmounts.add(String.valueOf(value + tax + value1 - taxIncludevalue));

                    } else {

                        // Exclusive mode only saves tax entries and adds nothing to taxAmounts. An
                        // empty taxtype is taken from the first tax that is loaded.
                        for (int k = 0; k < taxId.size(); k++) {

                            ArrayList<TaxItem> taxItem;
                            taxItem = clsTaxInfo.loadTaxes(activity,"usedtaxtoinvoice",currency,taxId.get(k));

                            if (taxtype.equalsIgnoreCase("")) {
                                taxtype = taxItem.get(0).getType();
                            }

                            if (taxItem.get(0).getPercentage().equalsIgnoreCase("G")) {

                                ArrayList<String> listGroupTax = utils.getGroupTaxIds(taxItem.get(0).getExtra1());

                                for (int j = 0; j < listGroupTax.size(); j++) {
                                    ArrayList<TaxItem> groupTax;
                                    groupTax = clsTaxInfo.loadTaxes(activity,"usedtaxtoinvoice",currency,listGroupTax.get(j));

                                    DatabaseHelper dbh = new DatabaseHelper(activity);
                                    dbh.open();
                                    saveTaxEntry(dbh, groupTax.get(0).getName(), groupTax.get(0).getId(), Double.parseDouble(groupTax.get(0).getPercentageDec()), groupTax.get(0).getLabel(), groupTax.get(0).getPercentage(), taxtype, groupTax.get(0).getExtra3(), groupTax.get(0).getExtra1());
                                    dbh.close();

                                }
                            }


                            DatabaseHelper dbh = new DatabaseHelper(activity);
                            dbh.open();
                            saveTaxEntry(dbh, taxItem.get(0).getName(), taxId.get(k), Double.parseDouble(taxItem.get(0).getPercentageDec()), taxItem.get(0).getLabel(), taxItem.get(0).getPercentage(), taxtype, taxItem.get(0).getExtra3(), taxItem.get(0).getExtra1());
                            dbh.close();

                        }

                    }
                } else if (taxInclusive) {
                    // Inclusive lines with no taxes still get an entry, quantity*rate minus
                    // discount, so taxAmounts keeps one entry per loaded line.
                    taxAmounts.add(String.valueOf(taxtotal - taxIncludevalue));
                }

            }

        } catch (Exception e) {

            Log.e("InvoiceDetail", "copyItemlineTAXToDB()->" + e.toString());


        }

    }

    /**
     * Builds and sends the emails for the selected invoices. Its collector fields are rebuilt for
     * every customer group.
     */

	ArrayList<ImageItem> images;
	InvoiceDetailStore invoiceDao;
	ImageInfoStore database;
	private Bitmap logoBitmap;
	private ApiRequester bitmapHelper;
	ArrayList<String> excludedInvoiceIds;
	HashMap<String, String> bodyShippingCosts;
	HashMap<String, String> subjectShippingCosts;
	HashMap<String, String> subjectDueAmounts;
	HashMap<String, String> subjectTotals;
	HashMap<String, String> bodyTotals;
	HashMap<String, String> extraValues;
	HashMap<String, String> bodyDueAmounts;
	HashMap<String, String> bodyCurrencies;
	HashMap<String, String> bodyPeopleIds;
	HashMap<String, String> subjectCurrencies;
	HashMap<String, String> subjectPeopleIds;
	ProgressDialog progressDialog;
	DatabaseHelper2 dbHelper;
	JSONArray jsonItems;
	JSONArray itemsJson;
	String companyEmail;
	int pageIndex = 0;
	int pageCount = 0;
	String companyAddress = "";
	String companyPhone = "";
	String companyUrl = "";
	String numberFormat = "";
	String finalFilePath = "";
	String currencyFormat = "";
	String decimalPlaces = "";
	String paymentLinks = "";
	/**
	 * Default only. Every processed invoice overwrites it with its own currency code.
	 */
	String currencyCode = "USD";
	int lineWidth = 48;
	Bitmap logoBitmap2 = null;
	File outputFile = null;
	/**
	 * Account passed to every load and to the totals calculator.
	 */
	/**
	 * True composes the mail on the device, and false sends it through the web service.
	 */
	boolean useEmailClient = true;
	private int copies = 1;
	ArrayList<CompanyInfo> companies;
	CompanyDetailLoader companyDao;
	ArrayList<Settings> settingsList;

	/**
	 * Builds one subject and body per customer group by filling template tags, then either
	 * composes the mail on the device or posts it to the web service. Before calling, activity,
	 * selectedIds, companies (at least one entry), utils, preferences and attachmentPaths must be
	 * set.
	 */
	public void sendInvoiceEmails(boolean isSendEmail, File pdfFile) {
		InvoiceDetailStore invoiceStore = new InvoiceDetailStore();
		PeopleDetailStore peopleStore = new PeopleDetailStore();
		ArrayList<PeopleDetail> dataPpl = new ArrayList<>();

		bodyTotals = new HashMap<>();
		bodyCurrencies = new HashMap<>();
		subjectCurrencies = new HashMap<>();
		bodyPeopleIds = new HashMap<>();
		subjectPeopleIds = new HashMap<>();
		subjectShippingCosts = new HashMap<>();
		subjectDueAmounts = new HashMap<>();
		subjectTotals = new HashMap<>();
		extraValues = new HashMap<>();
		bodyDueAmounts = new HashMap<>();
		bodyShippingCosts = new HashMap<>();

		DatabaseHelper db = new DatabaseHelper(activity);

		excludedInvoiceIds = new ArrayList<>();
		db.openDatabase();
		paymentLinks = "";

		ArrayList<PaymentDetails> data = new ArrayList<>();
		for (int i = 0; i < selectedIds.size(); i++) {
			// Each selected id must load at least one invoice row, or get(0) throws
			// IndexOutOfBoundsException and nothing is sent.
			data.add(invoiceStore.loadInvoiceDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "", accountId).get(0));
		}

		for (int i = 0; i < data.size(); i++) {
			dataPpl.add(peopleStore.loadPeopleDetails(activity, String.valueOf(data.get(i).fax), "ONE", "no").get(0));
		}

		final Map<String, List<PaymentDetails>> groupedKeysList;

		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
			// One email is built per display name, so invoices that share a display name are
			// merged into one message. Groups come out in HashMap order, while invoices inside a
			// group keep their selection order.
			groupedKeysList = data.stream().collect(Collectors.groupingBy(PaymentDetails::getDisplayName));
		} else {
			Iterator<PaymentDetails> iterator = data.iterator();
			if (iterator.hasNext()) {
				iterator.next().getDisplayName();
				throw null;
			}
			groupedKeysList = null;
		}

		// Every collector is reset per group so that totals, links and exclusions of one customer
		// never leak into the next email.
		for (List<PaymentDetails> customerValue : groupedKeysList.values()) {

			invoiceStore = new InvoiceDetailStore();
			peopleStore = new PeopleDetailStore();
			bodyTotals = new HashMap<>();
			bodyCurrencies = new HashMap<>();
			subjectCurrencies = new HashMap<>();
			bodyPeopleIds = new HashMap<>();
			subjectPeopleIds = new HashMap<>();
			subjectShippingCosts = new HashMap<>();
			subjectDueAmounts = new HashMap<>();
			subjectTotals = new HashMap<>();
			extraValues = new HashMap<>();
			bodyDueAmounts = new HashMap<>();
			bodyShippingCosts = new HashMap<>();

			final ArrayList<HashMap<String, String>> bodyPaymentRows = new ArrayList<>();
			final ArrayList<HashMap<String, String>> subjectPaymentRows = new ArrayList<>();
			excludedInvoiceIds = new ArrayList<>();
			paymentLinks = "";

			// Holds the rows loaded for the last invoice of the group. It is used for the link
			// dialog and for picking attachments.
			ArrayList<PaymentDetails> lastInvoiceData = null;
			Double runningTotal = 0.0;
			String totalAmount = "0.0";
			String paymentInfo = "0";
			String firstNames = "";
			String bodyText = "";
			String subjectText = "";
			String recipientEmails = "";
			String invoiceLabel = "";
			String invoiceNumbers = "";
			String customerAddresses = "";
			String customerLabels = "";
			String notes = "";
			String terms = "";
			String balanceDue = "";
			String tags = "";
			String bodyNotes = "";
			String shippingCost = "";
			String shippingMethods = "";
			String paymentString = "";
			String secondaryEmails = "";
			String bodyCustomerNames = "";
			String subjectCustomerNames = "";
			String subjectNotes = "";
			String bodyNumbers = "";
			String subjectNumbers = "";
			String bodyDates = "";
			String subjectTerms = "";
			String subjectDeposit = "";
			String bodyTerms = "";
			String bodyOrgs = "";
			String bodyLastNames = "";
			String bodyFirstNames = "";
			String bodyDueDates = "";
			String subjectFirstNames = "";
			String subjectLastNames = "";
			String subjectOrgs = "";
			String subjectDates = "";
			String subjectShippingMethods = "";
			boolean hasPdf = false;
			boolean hasAttachment = false;
			boolean hasSign1 = false;
			boolean hasSign2 = false;

			for (PaymentDetails payment : customerValue) {

				AppConstants.isLoading = true;
				ArrayList<PaymentDetails> dataInvoice = invoiceStore.loadInvoiceDetails(activity, payment.accountId, "ONE", "", "no", "", "", accountId);
				ArrayList<PeopleDetail> dataPeople = peopleStore.loadPeopleDetails(activity, String.valueOf(dataInvoice.get(0).fax), "ONE", "no");
				AppConstants.isLoading = false;

				// The summary is used only for the deposit due.
				SummaryData summary = new InvoiceTotalsCalculator(activity, accountId, payment.accountId, decimalPlaces, currencyFormat, numberFormat).computeTotals();

				PaymentDetails invoice = dataInvoice.get(0);
				String paymentInfoValue = invoice.getPhone();

				// paymentString is declared per group, so an invoice without "payment_str", or
				// with unparsable extraData, keeps the value left by the previous invoice in the
				// group.
				try {
					JSONObject jRoot = new JSONObject(invoice.extraJson);
					if (jRoot.has("payment_str")) {
						paymentString = jRoot.getString("payment_str");
						utils.splitToList(paymentString);
					}
				} catch (JSONException e) {
					e.printStackTrace();
				}

				PeopleDetail person = dataPeople.get(0);

				// Per-group values are comma joined in invoice order, e.g. "INV-1,INV-2".
				if (invoiceNumbers.equalsIgnoreCase("")) {
					invoiceNumbers = invoice.priority;
				} else {
					invoiceNumbers = invoiceNumbers + "," + invoice.priority;
				}

				// Recipient addresses are deduplicated against the list that utils.splitToList
				// returns. Secondary addresses, names and methods are appended even when repeated.
				if (recipientEmails.equalsIgnoreCase("")) {
					recipientEmails = person.zip;
				} else if (!utils.splitToList(recipientEmails).contains(person.zip)) {
					recipientEmails = recipientEmails + "," + person.zip;
				}

				if (secondaryEmails.equalsIgnoreCase("")) {
					secondaryEmails = person.ccEmail;
				} else {
					secondaryEmails = secondaryEmails + "," + person.ccEmail;
				}

				if (firstNames.equalsIgnoreCase("")) {
					firstNames = person.firstName;
				} else {
					firstNames = firstNames + "," + person.firstName;
				}

				if (shippingMethods.equalsIgnoreCase("")) {
					shippingMethods = invoice.discount;
				} else {
					shippingMethods = shippingMethods + "," + invoice.discount;
				}

				if (customerAddresses.equalsIgnoreCase("")) {
					customerAddresses = person.website + " " + person.address + " " + person.city + "  " + person.state + " " + person.city;
				} else {
					customerAddresses = customerAddresses + "," + person.website + " " + person.address + " " + person.city + "  " + person.state + " " + person.city;
				}

				if (customerLabels.equalsIgnoreCase("")) {
					String customerLabel = "";
					if (!person.firstName.equals("")) {
						customerLabel = person.firstName;
					} else if (!person.company.equals("")) {
						customerLabel = person.company;
					} else if (!person.street.equals("")) {
						customerLabel = person.street;
					}
					customerLabels = customerLabel;
				} else {
					customerLabels = customerLabels + ",";
				}
				// Only the last invoice's paymentInfo is kept for the group.
				paymentInfo = paymentInfoValue;

				// Running sum kept as text. "0.0" plus "120.5" gives "120.5", and plus "30" gives
				// "150.5". An empty or non-numeric amount throws NumberFormatException.
				totalAmount = String.valueOf(Double.parseDouble(totalAmount) + Double.parseDouble(invoice.timezone));

				// For notes and terms, the last non-empty value in the group wins.
				if (invoice.notes != null && !invoice.notes.equals("")) {
					notes = invoice.notes;
				}

				if (invoice.terms != null && !invoice.terms.equals("")) {
					terms = invoice.terms;
				}

				// The stored currency is split by AppUtils.splitCurrency: index 0 is the symbol
				// and index 1 the code. The field currencyCode ends up holding the last invoice's
				// code.
				String[] currencySplit = AppUtils.splitCurrency(invoice.currency);
				currencyCode = currencySplit[1];
				String currencySymbol = currencySplit[0];

				JSONObject jsonObject;
				try {
					String jsonString = AppUtils.loadEmailTemplateJson(activity);
					try {
						jsonObject = new JSONObject(jsonString).getJSONObject("body_subject");
					} catch (JSONException e) {
						e.printStackTrace();
						jsonObject = null;
					}
				} catch (Exception e) {
					e.printStackTrace();
					jsonObject = null;
				}

				invoiceLabel = activity.getResources().getString(com.evdedor.timetracker.R.string.invoice);

				try {
					tags = jsonObject.getJSONObject("invoice").getString("tags");
				} catch (JSONException e) {
					e.printStackTrace();
				}

				String bodyTemplate;
				String subjectTemplate;

				// documentType takes precedence over moduleType. 1 selects the sales receipt
				// texts, 3 the bill texts, moduleType 17 the signature texts, 18 the reminder
				// texts, and anything else the invoice texts. Only the first company record is
				// read.
				if (documentType == 1) {
					bodyTemplate = companies.get(0).getSalesReceiptEmailBody();
					subjectTemplate = companies.get(0).getSalesReceiptEmailSubject();
				} else if (documentType == 3) {
					bodyTemplate = companies.get(0).getBillEmailBody();
					subjectTemplate = companies.get(0).getBillEmailSubject();
				} else if (moduleType == 17) {
					bodyTemplate = companies.get(0).getSignatureEmailBody();
					subjectTemplate = companies.get(0).getSignatureEmailSubject();
				} else if (moduleType == 18) {
					bodyTemplate = companies.get(0).getReminderEmailBody();
					subjectTemplate = companies.get(0).getReminderEmailSubject();
				} else {
					bodyTemplate = companies.get(0).getInvoiceEmailBody();
					subjectTemplate = companies.get(0).getInvoiceEmailSubject();
				}

				// A stored body that is null, the literal text "null" or empty counts as unset,
				// and the built-in text is used instead.
				if (bodyTemplate == null || bodyTemplate.equalsIgnoreCase(null) || bodyTemplate.equalsIgnoreCase("null") || bodyTemplate.equalsIgnoreCase("")) {

					// The package name decides the wording. The POS build uses "Order" texts and
					// has no reminder body of its own.
					if (!activity.getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) {

						if (documentType == 1) {
							bodyTemplate = "Dear <customer> \n\n<notes>\n\nSales Receipt #: <sales_receipt#> \nSales Receipt Total Amount: <total> \n\n<terms>\n<paypal>\n<pdf_file>\n<attachment>";
						} else if (moduleType == 17) {
							bodyTemplate = "Dear <customer>\n\nSignature Request for module #: <module#>\n\n<signature_link>";
						} else if (moduleType == 18) {
							bodyTemplate = "Dear <customer> \n\nInvoice #: <invoice#>\nInvoice Date: <date>\nInvoice Total Amount: <total>\nDue Date: <due_date>\nDue Amount: <due_amount>\n\n<invoice_link>\n\n<paypal>";
						} else if (documentType == 3) {
							bodyTemplate = "Dear <vendor>\n\n<notes>\n\nBill #<bill#>\nBill Total Amount: <total>\n\n<terms>\n<pdf_file>\n\n<attachment>";
						} else {
							bodyTemplate = "Dear <customer> \n\n<notes>\n\nInvoice #: <invoice#> \nInvoice Total Amount: <total> \n\n<terms>\n<paypal>\n<pdf_file>\n<attachment>";
						}

					} else {

						if (documentType != 1) {
							if (moduleType == 17) {
								bodyTemplate = "Dear <customer>\n\nSignature Request for module #: <module#>\n\n<signature_link>";
							} else if (documentType == 3) {
								bodyTemplate = "Dear <vendor>\n\n<notes>\n\nBill #<bill#>\nBill Total Amount: <total>\n\n<terms>\n<pdf_file>\n\n<attachment>";
							} else {
								bodyTemplate = "Dear <customer> \n\n<notes>\n\nOrder #: <order#> \nOrder Total Amount: <total> \n\n<terms>\n<paypal>\n<pdf_file>\n<attachment>";
							}
						} else {
							bodyTemplate = "Dear <customer> \n\n<notes>\n\nSales Receipt #: <sales_receipt#> \nSales Receipt Total Amount: <total> \n\n<terms>\n<paypal>\n<pdf_file>\n<attachment>";
						}
					}
				}

				// In the POS build a reminder falls through to the "Order #" subject.
				if (subjectTemplate == null || subjectTemplate.equalsIgnoreCase(null) || subjectTemplate.equalsIgnoreCase("null") || subjectTemplate.equalsIgnoreCase("")) {

					if (activity.getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) {

						if (documentType == 1) {
							subjectTemplate = "Sales Receipt #: <sales_receipt#> From: <company>";
						} else if (moduleType == 17) {
							subjectTemplate = "Signature Request for module #: <module#> from <company>";
						} else if (documentType == 3) {
							subjectTemplate = "Bill #: <bill#> from <company>";
						} else {
							subjectTemplate = "Order #: <order#> From: <company>";
						}

					} else {

						if (documentType == 1) {
							subjectTemplate = "Sales Receipt #: <sales_receipt#> From: <company>";
						} else if (moduleType == 17) {
							subjectTemplate = "Signature Request for module #: <module#> from <company>";
						} else if (moduleType == 18) {
							subjectTemplate = "Payment due for Invoice # <invoice#> from <company>";
						} else if (documentType == 3) {
							subjectTemplate = "Bill #: <bill#> from <company>";
						} else {
							subjectTemplate = "Invoice #: <invoice#> From: <company>";
						}
					}
				}

				// Balance of this invoice only, e.g. 150 total and 50 paid gives "100.0". After
				// the loop it holds the last invoice's balance.
				balanceDue = String.valueOf(Double.parseDouble(invoice.timezone) - Double.parseDouble(invoice.code));

				String invoiceShippingCost;
				// A null or empty shipping cost becomes "0.0" so that the later parseDouble calls
				// succeed.
				if (invoice.amount != null && !invoice.amount.equalsIgnoreCase("")) {
					invoiceShippingCost = invoice.amount;
				} else {
					invoiceShippingCost = "0.0";
				}

				// "isroundoff" must be an integer string. A JSON failure means no rounding, but a
				// non-integer value throws NumberFormatException, which this catch does not
				// handle.
				int isRoundOff;
				try {
					JSONObject jRoot = new JSONObject(invoice.extraJson);
					if (jRoot.has("isroundoff")) {
						isRoundOff = Integer.parseInt(jRoot.getString("isroundoff"));
					} else {
						isRoundOff = 0;
					}
				} catch (JSONException e) {
					e.printStackTrace();
					isRoundOff = 0;
				}

				// Signature texts "1" and "2" for the company's localized key, filled into
				// "<sign1>" and "<sign2>".
				String signature1 = db.getLocalizedText(companies.get(0).getLocalizedKey(), "1");
				String signature2 = db.getLocalizedText(companies.get(0).getLocalizedKey(), "2");

				ArrayList<String> tagList = new ArrayList<>();
				String[] tagArray = tags.split(",");
				for (int j = 0; j < tagArray.length; j++) {
					tagList.add(tagArray[j]);
				}

				// shippingCost restarts at this invoice's cost. A body "<shipping_cost>" tag can
				// turn it into the running sum for this currency, and that sum is what goes to
				// composeEmail.
				shippingCost = invoiceShippingCost;
				// hasPdf is reset per invoice, so only the last invoice's template decides it.
				// hasAttachment, hasSign1 and hasSign2 stay true once any invoice set them.
				hasPdf = false;

				// Every document type has a subject by now, so the tags are filled; without one
				// the raw templates would be used.
				if (subjectTemplate != null) {

					String[] bodyParts = bodyTemplate.split("<");
					String[] subjectParts = subjectTemplate.split("<");

					String bodyPdf = "";
					String bodyDeposit = "";
					String bodyStatus = "";
					String bodyCompany = "";
					String bodySign2 = "";
					String bodySign1 = "";
					String bodyShippingMethods = "";
					String attachmentText = "";

					// Fill each tag of the body template with this invoice's values
					int bodyFrom = 0;
					for (int part = 0; part < bodyParts.length; part++) {
						int start = bodyTemplate.indexOf("<", bodyFrom);
						int end = bodyTemplate.indexOf(">", bodyFrom) + 1;

						// A stray ">" before the next "<" gives end <= start, so that pass is
						// skipped and scanning resumes after the ">". Tags not listed below are
						// left in the text as written.
						if (end > start && start != -1 && end != -1) {
							String tag = bodyTemplate.substring(start, end);

							// Tags are matched ignoring case, but replace() is case-sensitive. A
							// tag such as "<Customer>" is collected as itself and never filled, so
							// templates must use lowercase tags. The person's last name is in its
							// company slot (its lastName slot holds the contact's notes).
							if (tag.equalsIgnoreCase("<customer>")) {
								String customerName;
								if (person.firstName.equalsIgnoreCase("") && person.company.equalsIgnoreCase("")) {
									customerName = person.street;
								} else {
									customerName = person.firstName + " " + person.company;
								}
								if (bodyCustomerNames.equalsIgnoreCase("")) {
									bodyCustomerNames = tag.replace("<customer>", customerName);
								} else if (!utils.splitToList(bodyCustomerNames).contains(tag.replace("<customer>", customerName))) {
									bodyCustomerNames = bodyCustomerNames + "," + tag.replace("<customer>", customerName);
								}

							} else if (tag.equalsIgnoreCase("<notes>")) {
								if (!invoice.notes.equalsIgnoreCase("")) {
									if (bodyNotes.equalsIgnoreCase("")) {
										bodyNotes = tag.replace("<notes>", invoice.notes);
									} else {
										bodyNotes = bodyNotes + "," + tag.replace("<notes>", invoice.notes);
									}
								}

							} else if (tag.equalsIgnoreCase("<invoice#>") || tag.equalsIgnoreCase("<bill#>") || tag.equalsIgnoreCase("<order#>")
									|| tag.equalsIgnoreCase("<sales_receipt#>") || tag.equalsIgnoreCase("<module#>") || tag.equalsIgnoreCase("<salesreceipt#>")) {
								String number = invoice.priority;
								boolean isPos = activity.getPackageName().equalsIgnoreCase("com.evdedor.posandroid");

								if (bodyNumbers.equalsIgnoreCase("")) {
									if (isPos) {
										String orderTag = tag.replace("<invoice#>", "<order#>");
										String orderText = orderTag.replace("<order#>", number);
										if (documentType == 1) {
											bodyNumbers = orderTag.replace("<sales_receipt#>", number);
										} else if (moduleType == 17) {
											bodyNumbers = orderTag.replace("<module#>", number);
										} else if (documentType == 3) {
											bodyNumbers = orderTag.replace("<bill#>", number);
										} else {
											bodyNumbers = orderText;
										}
									} else {
										if (documentType == 1) {
											bodyNumbers = tag.replace("<sales_receipt#>", number).replace("<salesreceipt#>", number);
										} else if (moduleType == 17) {
											bodyNumbers = tag.replace("<module#>", number);
										} else if (documentType == 3) {
											bodyNumbers = tag.replace("<bill#>", number);
										} else {
											bodyNumbers = tag.replace("<invoice#>", number);
										}
									}
								} else {
									if (isPos) {
										String orderTag = tag.replace("<invoice#>", "<order#>");
										String orderText = bodyNumbers + "," + orderTag.replace("<order#>", number);
										if (documentType == 1) {
											bodyNumbers = orderText + orderTag.replace("<sales_receipt#>", number);
										} else if (moduleType == 17) {
											bodyNumbers = orderText + "," + orderTag.replace("<module#>", number);
										} else if (documentType == 3) {
											bodyNumbers = orderText + "," + orderTag.replace("<bill#>", number);
										} else {
											bodyNumbers = orderText;
										}
									} else {
										if (documentType == 1) {
											bodyNumbers = bodyNumbers + "," + tag.replace("<sales_receipt#>", number).replace("<salesreceipt#>", number);
										} else if (moduleType == 17) {
											bodyNumbers = bodyNumbers + "," + tag.replace("<module#>", number);
										} else if (documentType == 3) {
											bodyNumbers = bodyNumbers + "," + tag.replace("<bill#>", number);
										} else {
											bodyNumbers = bodyNumbers + "," + tag.replace("<invoice#>", number);
										}
									}
								}

							} else if (tag.equalsIgnoreCase("<total>")) {
								// Totals are summed per currency key. Two USD invoices of 100 and
								// 50.25 give "150.25", and a EUR invoice gets its own entry.
								String totalValue = AppUtils.roundAmount(activity, "", invoice.timezone, isRoundOff)[0];
								if (totalValue.equalsIgnoreCase("")) {
									totalValue = "0.0";
								}
								if (bodyTotals.containsKey(invoice.currency)) {
									String previous = bodyTotals.get(invoice.currency);
									bodyTotals.put(invoice.currency, String.valueOf(Double.parseDouble(totalValue) + Double.parseDouble(previous)));
								} else {
									bodyTotals.put(invoice.currency, totalValue);
								}

							} else if (tag.equalsIgnoreCase("<terms>")) {
								if (!invoice.terms.equalsIgnoreCase("")) {
									if (bodyTerms.equalsIgnoreCase("")) {
										bodyTerms = tag.replace("<terms>", invoice.terms);
									} else {
										bodyTerms = bodyTerms + "," + tag.replace("<terms>", invoice.terms);
									}
								}

							} else if (tag.equalsIgnoreCase("<paypal>")) {
								// Void invoices get no payment row and are not excluded either. A
								// row is added only while the group so far has exactly one
								// currency and one person and the invoice is not paid. Once a
								// second currency or person appears, that invoice and every later
								// one are excluded, and earlier rows stay.
								if (!invoice.reference.equalsIgnoreCase(activity.getResources().getString(com.evdedor.timetracker.R.string.void_status))) {
									if (!bodyCurrencies.containsKey(invoice.currency)) {
										bodyCurrencies.put(invoice.currency, "");
									}
									if (!bodyPeopleIds.containsKey(invoice.fax)) {
										bodyPeopleIds.put(invoice.fax, "");
									}
									if (bodyCurrencies.size() != 1 || bodyPeopleIds.size() != 1
											|| invoice.reference.equalsIgnoreCase(activity.getResources().getString(com.evdedor.timetracker.R.string.paid))) {
										excludedInvoiceIds.add(invoice.accountId);
									} else {
										if (paymentLinks.equalsIgnoreCase("")) {
											// Payment links from successive invoices are joined
											// with ":".
											paymentLinks = utils.getPaymentLink(paymentString, currencyCode, companies);
										} else {
											paymentLinks = paymentLinks + ":" + utils.getPaymentLink(paymentString, currencyCode, companies);
										}
										String paidValue = AppUtils.roundAmount(activity, "", invoice.code, isRoundOff)[0];
										// The row's totalAmount is cumulative across rows. For
										// invoices of 100 with 40 paid and then 50 with none paid,
										// the rows read amount 60.0 / total 100.0, then 50.0 /
										// total 150.0.
										Double newTotal = runningTotal + Double.valueOf(AppUtils.roundAmount(activity, "", invoice.timezone, isRoundOff)[0]);
										Double due = Double.valueOf(AppUtils.roundAmount(activity, "", invoice.timezone, isRoundOff)[0]) - Double.valueOf(paidValue);
										HashMap<String, String> row = new HashMap<>();
										row.put("amount", String.valueOf(due));
										row.put("totalAmount", String.valueOf(newTotal));
										runningTotal = newTotal;
										row.put("invoPK", invoice.accountId);
										row.put("invoNumber", invoice.priority);
										bodyPaymentRows.add(row);
									}
								}

							} else if (tag.equalsIgnoreCase("<paynow>")) {
								if (!invoice.reference.equalsIgnoreCase(activity.getResources().getString(com.evdedor.timetracker.R.string.void_status))) {
									if (!bodyCurrencies.containsKey(invoice.currency)) {
										bodyCurrencies.put(invoice.currency, "");
									}
									if (!bodyPeopleIds.containsKey(invoice.fax)) {
										bodyPeopleIds.put(invoice.fax, "");
									}
									if (bodyCurrencies.size() == 1 && bodyPeopleIds.size() == 1
											&& !invoice.reference.equalsIgnoreCase(activity.getResources().getString(com.evdedor.timetracker.R.string.paid))) {
										if (paymentLinks.equalsIgnoreCase("")) {
											paymentLinks = utils.getPaymentLink(paymentString, invoice.currency, companies);
										} else {
											paymentLinks = paymentLinks + ":" + utils.getPaymentLink(paymentString, invoice.currency, companies);
										}
										Double newTotal = Double.valueOf(invoice.timezone);
										Double due = Double.valueOf(invoice.timezone) - Double.valueOf(invoice.code);
										HashMap<String, String> row = new HashMap<>();
										row.put("amount", String.valueOf(due));
										row.put("totalAmount", String.valueOf(newTotal));
										runningTotal = newTotal;
										row.put("invoPK", invoice.accountId);
										row.put("invoNumber", invoice.priority);
										bodyPaymentRows.add(row);
									} else {
										excludedInvoiceIds.add(invoice.accountId);
									}
								}

							} else if (tag.equalsIgnoreCase("<pdf_file>")) {
								// "<pdf_file>" and "<attachment>" are removed from the text and
								// only raise flags that tell composeEmail to attach files.
								bodyPdf = tag.replace("<pdf_file>", "");
								hasPdf = true;

							} else if (tag.equalsIgnoreCase("<fname>")) {
								if (!person.firstName.equalsIgnoreCase("")) {
									if (bodyFirstNames.equalsIgnoreCase("")) {
										bodyFirstNames = tag.replace("<fname>", person.firstName);
									} else {
										bodyFirstNames = bodyFirstNames + "," + tag.replace("<fname>", person.firstName);
									}
								}

							} else if (tag.equalsIgnoreCase("<lname>")) {
								if (!person.company.equalsIgnoreCase("")) {
									if (bodyLastNames.equalsIgnoreCase("")) {
										bodyLastNames = tag.replace("<lname>", person.company);
									} else {
										bodyLastNames = bodyLastNames + "," + tag.replace("<lname>", person.company);
									}
								}

							} else if (tag.equalsIgnoreCase("<org>")) {
								if (!person.street.equalsIgnoreCase("")) {
									if (bodyOrgs.equalsIgnoreCase("")) {
										bodyOrgs = tag.replace("<org>", person.street);
									} else {
										bodyOrgs = bodyOrgs + "," + tag.replace("<org>", person.street);
									}
								}

							} else if (tag.equalsIgnoreCase("<date>")) {
								if (bodyDates.equalsIgnoreCase("")) {
									bodyDates = tag.replace("<date>", AppUtils.formatDate(invoice.website));
								} else {
									bodyDates = bodyDates + "," + tag.replace("<date>", AppUtils.formatDate(invoice.website));
								}

							} else if (tag.equalsIgnoreCase("<due_date>")) {
								if (bodyDueDates.equalsIgnoreCase("")) {
									bodyDueDates = tag.replace("<due_date>", AppUtils.formatDate(invoice.dueDate));
								} else {
									bodyDueDates = bodyDueDates + "," + tag.replace("<due_date>", AppUtils.formatDate(invoice.dueDate));
								}

							} else if (tag.equalsIgnoreCase("<due_amount>")) {
								String totalValue = AppUtils.roundAmount(activity, "", invoice.timezone, isRoundOff)[0];
								String paidValue = AppUtils.roundAmount(activity, "", invoice.code, isRoundOff)[0];
								String dueValue = String.valueOf(Double.parseDouble(totalValue) - Double.parseDouble(paidValue));
								if (dueValue.equalsIgnoreCase("")) {
									dueValue = "0.0";
								}
								if (bodyDueAmounts.containsKey(invoice.currency)) {
									String previous = bodyDueAmounts.get(invoice.currency);
									bodyDueAmounts.put(invoice.currency, String.valueOf(Double.parseDouble(dueValue) + Double.parseDouble(previous)));
								} else {
									bodyDueAmounts.put(invoice.currency, dueValue);
								}

							} else if (tag.equalsIgnoreCase("<company>")) {
								bodyCompany = tag.replace("<company>", companies.get(0).getCompanyName());

							} else if (tag.equalsIgnoreCase("<sign2>")) {
								bodySign2 = tag.replace("<sign2>", signature2);
								hasSign2 = true;

							} else if (tag.equalsIgnoreCase("<sign1>")) {
								bodySign1 = tag.replace("<sign1>", signature1);
								hasSign1 = true;

							} else if (tag.equalsIgnoreCase("<shipping_cost>")) {
								// Shipping is summed per currency in the same way as totals.
								if (!bodyShippingCosts.containsKey(invoice.currency)) {
									bodyShippingCosts.put(invoice.currency, shippingCost);
								} else {
									String previous = bodyShippingCosts.get(invoice.currency);
									String sum = String.valueOf(Double.parseDouble(shippingCost) + Double.parseDouble(previous));
									bodyShippingCosts.put(invoice.currency, sum);
									shippingCost = sum;
								}

							} else if (tag.equalsIgnoreCase("<shipping_method>")) {
								if (!invoice.discount.equalsIgnoreCase("")) {
									if (bodyShippingMethods.equalsIgnoreCase("")) {
										bodyShippingMethods = tag.replace("<shipping_method>", invoice.discount);
									} else {
										bodyShippingMethods = bodyShippingMethods + "," + tag.replace("<shipping_method>", invoice.discount);
									}
								}

							} else if (tag.equalsIgnoreCase("<attachment>")) {
								attachmentText = tag.replace("<attachment>", "");
								hasAttachment = true;

							} else if (tag.equalsIgnoreCase("<deposit_due_amount>")) {
								// The deposit is not summed. Each invoice overwrites it, so the
								// last invoice's deposit due is shown, in that invoice's currency.
								String depositValue = AppUtils.roundAmount(activity, String.valueOf(accountId), String.valueOf(summary.getDepositDue()), isRoundOff)[0];
								bodyDeposit = tag.replace("<deposit_due_amount>", AppUtils.formatCurrency(depositValue, currencyCode, false, true, currencySymbol,
										true, String.valueOf(accountId), numberFormat, decimalPlaces, currencyFormat));

							} else if (tag.equalsIgnoreCase("<status>")) {
								// A bill (documentType 3) asks for status module 17, and
								// everything else asks for module 1. dueDate must parse as a long.
								int statusModule = documentType == 3 ? 17 : 1;
								bodyStatus = tag.replace("<status>", utils.getStatusInfo(activity, statusModule, invoice.reference,
										Long.parseLong(invoice.dueDate), runningTotal.doubleValue(),
										Double.parseDouble(invoice.code), 3, companies.get(0).getDateFormat(),
										companies.get(0).getReminderBeforeDays(), companies.get(0).getReminderAfterDays())[0].toString());
							}
						}
						bodyFrom = end;
					}

					String subjectPdf = "";
					String subjectDueDates = "";
					String subjectSign1 = "";
					String subjectCompany = "";
					String subjectSign2 = "";

					// Fill each tag of the subject template with this invoice's values
					int subjectFrom = 0;
					for (int part = 0; part < subjectParts.length; part++) {
						int start = subjectTemplate.indexOf("<", subjectFrom);
						int end = subjectTemplate.indexOf(">", subjectFrom) + 1;

						if (end > start && start != -1 && end != -1) {
							String tag = subjectTemplate.substring(start, end);

							if (tag.equalsIgnoreCase("<customer>")) {
								String customerName;
								if (person.firstName.equalsIgnoreCase("") && person.company.equalsIgnoreCase("")) {
									customerName = person.street;
								} else {
									customerName = person.firstName + " " + person.company;
								}
								if (subjectCustomerNames.equalsIgnoreCase("")) {
									subjectCustomerNames = tag.replace("<customer>", customerName);
								} else if (!utils.splitToList(subjectCustomerNames).contains(tag.replace("<customer>", customerName))) {
									subjectCustomerNames = subjectCustomerNames + "," + tag.replace("<customer>", customerName);
								}

							} else if (tag.equalsIgnoreCase("<notes>")) {
								if (!invoice.notes.equalsIgnoreCase("")) {
									if (subjectNotes.equalsIgnoreCase("")) {
										subjectNotes = tag.replace("<notes>", invoice.notes);
									} else {
										subjectNotes = subjectNotes + "," + tag.replace("<notes>", invoice.notes);
									}
								}

							} else if (tag.equalsIgnoreCase("<invoice#>") || tag.equalsIgnoreCase("<bill#>") || tag.equalsIgnoreCase("<order#>")
									|| tag.equalsIgnoreCase("<sales_receipt#>") || tag.equalsIgnoreCase("<module#>") || tag.equalsIgnoreCase("<salesreceipt#>")) {
								String number = invoice.priority;

								if (!subjectNumbers.equalsIgnoreCase("")) {
									if (activity.getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) {
										String orderTag = tag.replace("<invoice#>", "<order#>");
										String orderText = subjectNumbers + "," + orderTag.replace("<order#>", number);
										if (documentType == 1) {
											subjectNumbers = orderText + "," + orderTag.replace("<sales_receipt#>", number);
										} else if (moduleType == 17) {
											subjectNumbers = orderText + "," + orderTag.replace("<module#>", number);
										} else if (documentType == 3) {
											subjectNumbers = orderText + "," + orderTag.replace("<bill#>", number);
										} else {
											subjectNumbers = orderText;
										}
									} else {
										if (documentType == 1) {
											subjectNumbers = subjectNumbers + "," + tag.replace("<sales_receipt#>", number).replace("<salesreceipt#>", number);
										} else if (moduleType == 17) {
											subjectNumbers = subjectNumbers + "," + tag.replace("<module#>", number);
										} else if (documentType == 3) {
											subjectNumbers = subjectNumbers + "," + tag.replace("<bill#>", number);
										} else {
											subjectNumbers = subjectNumbers + "," + tag.replace("<invoice#>", number);
										}
									}
								} else {
									if (!activity.getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) {
										if (documentType == 1) {
											subjectNumbers = tag.replace("<sales_receipt#>", number).replace("<salesreceipt#>", number);
										} else if (moduleType == 17) {
											subjectNumbers = tag.replace("<module#>", number);
										} else if (documentType == 3) {
											subjectNumbers = tag.replace("<bill#>", number);
										} else {
											subjectNumbers = tag.replace("<invoice#>", number);
										}
									} else {
										String orderTag = tag.replace("<invoice#>", "<order#>");
										subjectNumbers = orderTag.replace("<order#>", number);
										if (documentType == 1) {
											subjectNumbers = orderTag.replace("<sales_receipt#>", number);
										} else if (moduleType == 17) {
											subjectNumbers = orderTag.replace("<module#>", number);
										} else if (documentType == 3) {
											subjectNumbers = orderTag.replace("<bill#>", number);
										}
									}
								}

							} else if (tag.equalsIgnoreCase("<total>")) {
								String totalValue = AppUtils.roundAmount(activity, "", invoice.timezone, isRoundOff)[0];
								if (totalValue.equalsIgnoreCase("")) {
									totalValue = "0.0";
								}
								if (subjectTotals.containsKey(invoice.currency)) {
									String previous = subjectTotals.get(invoice.currency);
									subjectTotals.put(invoice.currency, String.valueOf(Double.parseDouble(totalValue) + Double.parseDouble(previous)));
								} else {
									subjectTotals.put(invoice.currency, totalValue);
								}

							} else if (tag.equalsIgnoreCase("<terms>")) {
								if (!invoice.terms.equalsIgnoreCase("")) {
									if (subjectTerms.equalsIgnoreCase("")) {
										subjectTerms = tag.replace("<terms>", invoice.terms);
									} else {
										subjectTerms = subjectTerms + "," + tag.replace("<terms>", invoice.terms);
									}
								}

							} else if (tag.equalsIgnoreCase("<paypal>")) {
								if (!invoice.reference.equalsIgnoreCase(activity.getResources().getString(com.evdedor.timetracker.R.string.void_status))) {
									if (!subjectCurrencies.containsKey(invoice.currency)) {
										subjectCurrencies.put(invoice.currency, "");
									}
									if (!subjectPeopleIds.containsKey(invoice.fax)) {
										subjectPeopleIds.put(invoice.fax, "");
									}
									if (subjectCurrencies.size() == 1 && subjectPeopleIds.size() == 1
											&& !invoice.reference.equalsIgnoreCase(activity.getResources().getString(com.evdedor.timetracker.R.string.paid))) {
										if (paymentLinks.equalsIgnoreCase("")) {
											paymentLinks = utils.getPaymentLink(paymentString, currencyCode, companies);
										} else {
											paymentLinks = paymentLinks + ":" + utils.getPaymentLink(paymentString, currencyCode, companies);
										}
										String paidValue = AppUtils.roundAmount(activity, "", invoice.code, isRoundOff)[0];
										Double newTotal = runningTotal + Double.valueOf(AppUtils.roundAmount(activity, "", invoice.timezone, isRoundOff)[0]);
										Double due = Double.valueOf(AppUtils.roundAmount(activity, "", invoice.timezone, isRoundOff)[0]) - Double.valueOf(paidValue);
										HashMap<String, String> row = new HashMap<>();
										row.put("amount", String.valueOf(due));
										row.put("totalAmount", String.valueOf(newTotal));
										runningTotal = newTotal;
										row.put("invoPK", invoice.accountId);
										row.put("invoNumber", invoice.priority);
										subjectPaymentRows.add(row);
									} else {
										excludedInvoiceIds.add(invoice.accountId);
									}
								}

							} else if (tag.equalsIgnoreCase("<paynow>")) {
								if (!invoice.reference.equalsIgnoreCase(activity.getResources().getString(com.evdedor.timetracker.R.string.void_status))) {
									if (!subjectCurrencies.containsKey(invoice.currency)) {
										subjectCurrencies.put(invoice.currency, "");
									}
									if (!subjectPeopleIds.containsKey(invoice.fax)) {
										subjectPeopleIds.put(invoice.fax, "");
									}
									if (subjectCurrencies.size() != 1 || subjectPeopleIds.size() != 1
											|| invoice.reference.equalsIgnoreCase(activity.getResources().getString(com.evdedor.timetracker.R.string.paid))) {
										excludedInvoiceIds.add(invoice.accountId);
									} else {
										if (paymentLinks.equalsIgnoreCase("")) {
											paymentLinks = utils.getPaymentLink(paymentString, invoice.currency, companies);
										} else {
											paymentLinks = paymentLinks + ":" + utils.getPaymentLink(paymentString, invoice.currency, companies);
										}
										Double newTotal = runningTotal + Double.valueOf(invoice.timezone);
										Double due = Double.valueOf(invoice.timezone) - Double.valueOf(invoice.code);
										HashMap<String, String> row = new HashMap<>();
										row.put("amount", String.valueOf(due));
										row.put("totalAmount", String.valueOf(newTotal));
										runningTotal = newTotal;
										row.put("invoPK", invoice.accountId);
										row.put("invoNumber", invoice.priority);
										subjectPaymentRows.add(row);
									}
								}

							} else if (tag.equalsIgnoreCase("<fname>")) {
								if (!person.firstName.equalsIgnoreCase("")) {
									if (subjectFirstNames.equalsIgnoreCase("")) {
										subjectFirstNames = tag.replace("<fname>", person.firstName);
									} else {
										subjectFirstNames = subjectFirstNames + "," + tag.replace("<fname>", person.firstName);
									}
								}

							} else if (tag.equalsIgnoreCase("<lname>")) {
								if (!person.company.equalsIgnoreCase("")) {
									if (subjectLastNames.equalsIgnoreCase("")) {
										subjectLastNames = tag.replace("<lname>", person.company);
									} else {
										subjectLastNames = subjectLastNames + "," + tag.replace("<lname>", person.company);
									}
								}

							} else if (tag.equalsIgnoreCase("<org>")) {
								if (!person.street.equalsIgnoreCase("")) {
									if (subjectOrgs.equalsIgnoreCase("")) {
										subjectOrgs = tag.replace("<org>", person.street);
									} else {
										subjectOrgs = subjectOrgs + "," + tag.replace("<org>", person.street);
									}
								}

							} else if (tag.equalsIgnoreCase("<date>")) {
								if (subjectDates.equalsIgnoreCase("")) {
									subjectDates = tag.replace("<date>", AppUtils.formatDate(invoice.website));
								} else {
									subjectDates = subjectDates + "," + tag.replace("<date>", AppUtils.formatDate(invoice.website));
								}

							} else if (tag.equalsIgnoreCase("<due_date>")) {
								if (subjectDueDates.equalsIgnoreCase("")) {
									subjectDueDates = tag.replace("<due_date>", AppUtils.formatDate(invoice.dueDate));
								} else {
									subjectDueDates = subjectDueDates + "," + tag.replace("<due_date>", AppUtils.formatDate(invoice.dueDate));
								}

							} else if (tag.equalsIgnoreCase("<due_amount>")) {
								String totalValue = AppUtils.roundAmount(activity, "", invoice.timezone, isRoundOff)[0];
								String paidValue = AppUtils.roundAmount(activity, "", invoice.code, isRoundOff)[0];
								String dueValue = String.valueOf(Double.parseDouble(totalValue) - Double.parseDouble(paidValue));
								if (dueValue.equalsIgnoreCase("")) {
									dueValue = "0.0";
								}
								if (subjectDueAmounts.containsKey(invoice.currency)) {
									String previous = subjectDueAmounts.get(invoice.currency);
									subjectDueAmounts.put(invoice.currency, String.valueOf(Double.parseDouble(dueValue) + Double.parseDouble(previous)));
								} else {
									subjectDueAmounts.put(invoice.currency, dueValue);
								}

							} else if (tag.equalsIgnoreCase("<company>")) {
								subjectCompany = tag.replace("<company>", companies.get(0).getCompanyName());

							} else if (tag.equalsIgnoreCase("<sign2>")) {
								subjectSign2 = tag.replace("<sign2>", signature2);

							} else if (tag.equalsIgnoreCase("<sign1>")) {
								subjectSign1 = tag.replace("<sign1>", signature1);

							} else if (tag.equalsIgnoreCase("<pdf_file>")) {
								subjectPdf = tag.replace("<pdf_file>", "");

							} else if (tag.equalsIgnoreCase("<attachment>")) {
								attachmentText = tag.replace("<attachment>", "");

							} else if (tag.equalsIgnoreCase("<shipping_cost>")) {
								String cost = invoice.amount;
								if (cost.equalsIgnoreCase("")) {
									cost = "0.0";
								}
								if (subjectShippingCosts.containsKey(invoice.currency)) {
									String previous = subjectShippingCosts.get(invoice.currency);
									subjectShippingCosts.put(invoice.currency, String.valueOf(Double.parseDouble(cost) + Double.parseDouble(previous)));
								} else {
									subjectShippingCosts.put(invoice.currency, cost);
								}

							} else if (tag.equalsIgnoreCase("<shipping_method>")) {
								if (!invoice.discount.equalsIgnoreCase("")) {
									if (subjectShippingMethods.equalsIgnoreCase("")) {
										subjectShippingMethods = tag.replace("<shipping_method>", invoice.discount);
									} else {
										subjectShippingMethods = subjectShippingMethods + "," + tag.replace("<shipping_method>", invoice.discount);
									}
								}

							} else if (tag.equalsIgnoreCase("<deposit_due_amount>")) {
								String depositValue = AppUtils.roundAmount(activity, String.valueOf(accountId), String.valueOf(summary.getDepositDue()), isRoundOff)[0];
								subjectDeposit = tag.replace("<deposit_due_amount>", AppUtils.formatCurrency(depositValue, currencyCode, false, true, currencySymbol,
										true, String.valueOf(accountId), numberFormat, decimalPlaces, currencyFormat));
							}
						}
						subjectFrom = end;
					}

					// Second phase: every occurrence of a tag in the template gets the same joined
					// text collected over all invoices scanned so far in this group.
					String body = bodyTemplate.replace("<customer>", bodyCustomerNames);
					String subject = subjectTemplate.replace("<customer>", subjectCustomerNames);

					if (bodyNotes.equalsIgnoreCase("")) {
						body = body.replace("\n<notes>\n", bodyNotes);
					} else {
						body = body.replace("<notes>", bodyNotes);
					}
					subject = subject.replace("<notes>", subjectNotes);

					body = body.replace("<pdf_file>", bodyPdf).replace("<attachment>", attachmentText);
					subject = subject.replace("<pdf_file>", subjectPdf).replace("<attachment>", attachmentText);

					// In the POS build "<invoice#>" is first renamed to "<order#>", so both fill
					// with the same numbers.
					if (activity.getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) {
						body = body.replace("<invoice#>", "<order#>").replace("<order#>", bodyNumbers);
						subject = subject.replace("<invoice#>", "<order#>").replace("<order#>", subjectNumbers);
						if (documentType == 1) {
							body = body.replace("<sales_receipt#>", bodyNumbers);
							subject = subject.replace("<sales_receipt#>", subjectNumbers);
						} else if (moduleType == 17) {
							body = body.replace("<module#>", bodyNumbers);
							subject = subject.replace("<module#>", subjectNumbers);
						} else if (documentType == 3) {
							body = body.replace("<bill#>", bodyNumbers);
							subject = subject.replace("<bill#>", subjectNumbers);
						}
					} else {
						if (documentType == 1) {
							body = body.replace("<sales_receipt#>", bodyNumbers).replace("<salesreceipt#>", bodyNumbers);
							subject = subject.replace("<sales_receipt#>", subjectNumbers).replace("<salesreceipt#>", subjectNumbers);
						} else if (moduleType == 17) {
							body = body.replace("<module#>", bodyNumbers);
							subject = subject.replace("<module#>", subjectNumbers);
						} else if (documentType == 3) {
							body = body.replace("<bill#>", bodyNumbers);
							subject = subject.replace("<bill#>", subjectNumbers);
						} else {
							body = body.replace("<invoice#>", bodyNumbers);
							subject = subject.replace("<invoice#>", subjectNumbers);
						}
					}

					// Per-currency sums are joined with ", ". The order comes from the HashMap and
					// is not defined.
					String bodyTotalText = "";
					for (Map.Entry<String, String> entry : bodyTotals.entrySet()) {
						String[] keyParts = AppUtils.splitCurrency(entry.getKey());
						if (bodyTotalText.equalsIgnoreCase("")) {
							bodyTotalText = AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						} else {
							bodyTotalText = bodyTotalText + ", " + AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						}
					}

					String subjectTotalText = "";
					for (Map.Entry<String, String> entry : subjectTotals.entrySet()) {
						String[] keyParts = AppUtils.splitCurrency(entry.getKey());
						if (subjectTotalText.equalsIgnoreCase("")) {
							subjectTotalText = AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						} else {
							subjectTotalText = subjectTotalText + ", " + AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						}
					}

					body = body.replace("<total>", bodyTotalText);
					subject = subject.replace("<total>", subjectTotalText);
					body = body.replace("<terms>", bodyTerms);
					subject = subject.replace("<terms>", subjectTerms);
					body = body.replace("<fname>", bodyFirstNames);
					subject = subject.replace("<fname>", subjectFirstNames);
					body = body.replace("<lname>", bodyLastNames);
					subject = subject.replace("<lname>", subjectLastNames);
					body = body.replace("<org>", bodyOrgs);
					subject = subject.replace("<org>", subjectOrgs);
					body = body.replace("<date>", bodyDates);
					subject = subject.replace("<date>", subjectDates);
					body = body.replace("<due_date>", bodyDueDates);
					subject = subject.replace("<due_date>", subjectDueDates);
					body = body.replace("<deposit_due_amount>", bodyDeposit);
					subject = subject.replace("<deposit_due_amount>", subjectDeposit);
					// "<status>" is only filled in the body and is left as written in a subject.
					body = body.replace("<status>", bodyStatus);

					String bodyDueText = "";
					for (Map.Entry<String, String> entry : bodyDueAmounts.entrySet()) {
						String[] keyParts = AppUtils.splitCurrency(entry.getKey());
						if (bodyDueText.equalsIgnoreCase("")) {
							bodyDueText = AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						} else {
							bodyDueText = bodyDueText + ", " + AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						}
					}

					String subjectDueText = "";
					for (Map.Entry<String, String> entry : subjectDueAmounts.entrySet()) {
						String[] keyParts = AppUtils.splitCurrency(entry.getKey());
						if (subjectDueText.equalsIgnoreCase("")) {
							subjectDueText = AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						} else {
							subjectDueText = subjectDueText + ", " + AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						}
					}

					body = body.replace("<due_amount>", bodyDueText);
					subject = subject.replace("<due_amount>", subjectDueText);
					body = body.replace("<company>", bodyCompany);
					subject = subject.replace("<company>", subjectCompany);
					body = body.replace("<sign2>", bodySign2);
					subject = subject.replace("<sign2>", subjectSign2);
					body = body.replace("<sign1>", bodySign1);
					subject = subject.replace("<sign1>", subjectSign1);

					String bodyShippingText = "";
					for (Map.Entry<String, String> entry : bodyShippingCosts.entrySet()) {
						String[] keyParts = AppUtils.splitCurrency(entry.getKey());
						if (bodyShippingText.equalsIgnoreCase("")) {
							bodyShippingText = AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						} else {
							bodyShippingText = bodyShippingText + ", " + AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						}
					}

					String subjectShippingText = "";
					for (Map.Entry<String, String> entry : subjectShippingCosts.entrySet()) {
						String[] keyParts = AppUtils.splitCurrency(entry.getKey());
						if (subjectShippingText.equalsIgnoreCase("")) {
							subjectShippingText = AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						} else {
							subjectShippingText = subjectShippingText + ", " + AppUtils.formatCurrency(entry.getValue(), keyParts[1], false, true, keyParts[0], true, "", numberFormat, decimalPlaces, currencyFormat);
						}
					}

					body = body.replace("<shipping_cost>", bodyShippingText);
					subject = subject.replace("<shipping_cost>", subjectShippingText);
					// bodyText and subjectText are rebuilt on every invoice. The collectors live
					// for the whole group, so the pass for the last invoice carries the values of
					// all of them.
					bodyText = body.replace("<shipping_method>", bodyShippingMethods);
					subjectText = subject.replace("<shipping_method>", subjectShippingMethods);

				} else {
					bodyText = bodyTemplate;
					subjectText = subjectTemplate;
				}

				lastInvoiceData = dataInvoice;
			}

			// useEmailClient chooses between composing on the device and sending through the web
			// service.
			if (useEmailClient) {
				// Compose the mail on the device
				String emailServer = preferences.getString("email_server", preferences.getString("DefaultKey", "System Default"));

				// Signature (17) and reminder (18) mails need a link first. Without a network
				// connection nothing is composed for them.
				if (moduleType != 17 && moduleType != 18) {
					sendDocument(notes, customerLabels, invoiceLabel, totalAmount, terms, customerAddresses, invoiceNumbers, hasPdf, hasAttachment,
							hasSign1, hasSign2, isSendEmail, emailServer, recipientEmails, subjectText, bodyText, firstNames, "", "", "", "", "",
							balanceDue, shippingCost, shippingMethods, paymentString, paymentInfo, subjectPaymentRows, bodyPaymentRows,
							secondaryEmails, "", "", pdfFile);

				} else if (AppUtils.isNetworkAvailable(activity) && lastInvoiceData != null) {
					final String invoiceNumber = lastInvoiceData.get(0).invoiceNumber;

					if (lastInvoiceData.size() > 0 && !lastInvoiceData.get(0).accountId.isEmpty()) {
						// Local copies declared final so the anonymous callback can capture them.
						final String notesForEmail = notes;
						final String customerLabelsForEmail = customerLabels;
						final String invoiceLabelForEmail = invoiceLabel;
						final String totalAmountForEmail = totalAmount;
						final String termsForEmail = terms;
						final String addressesForEmail = customerAddresses;
						final String invoiceNumbersForEmail = invoiceNumbers;
						final boolean hasPdfForEmail = hasPdf;
						final boolean hasAttachmentForEmail = hasAttachment;
						final boolean hasSign1ForEmail = hasSign1;
						final boolean hasSign2ForEmail = hasSign2;
						final String recipientsForEmail = recipientEmails;
						final String subjectForEmail = subjectText;
						final String bodyForEmail = bodyText;
						final String firstNamesForEmail = firstNames;
						final String balanceDueForEmail = balanceDue;
						final String shippingCostForEmail = shippingCost;
						final String shippingMethodsForEmail = shippingMethods;
						final String paymentStringForEmail = paymentString;
						final String paymentInfoForEmail = paymentInfo;
						final String secondaryEmailsForEmail = secondaryEmails;

						// The dialog returns a link, and only then is the mail composed with the
						// link and the last invoice's number.
						new ProductListDialog(activity, true, lastInvoiceData.get(0).accountId, "invoice", new ProductListDialog.Callback() {
							@Override
							public void onResult(String link) {
								sendDocument(notesForEmail, customerLabelsForEmail, invoiceLabelForEmail, totalAmountForEmail, termsForEmail,
										addressesForEmail, invoiceNumbersForEmail, hasPdfForEmail, hasAttachmentForEmail, hasSign1ForEmail,
										hasSign2ForEmail, isSendEmail, emailServer, recipientsForEmail, subjectForEmail, bodyForEmail,
										firstNamesForEmail, "", "", "", "", "", balanceDueForEmail, shippingCostForEmail, shippingMethodsForEmail,
										paymentStringForEmail, paymentInfoForEmail, subjectPaymentRows, bodyPaymentRows, secondaryEmailsForEmail,
										link, invoiceNumber, pdfFile);
							}
						});
					}
				}

			} else {
				// Send the mail through the web service
				String fromEmail = preferences.getString("getFromEmail", "");
				// The sender is cached under "getFromEmail". The first time, it is seeded from
				// "current_user_email" and saved.
				if (fromEmail.isEmpty()) {
					fromEmail = preferences.getString("current_user_email", "");
					preferences.edit().putString("getFromEmail", fromEmail).apply();
				}

				HashMap<String, String> params = new HashMap<>();
				params.put("from", fromEmail);
				params.put("to", recipientEmails);
				params.put("body", bodyText);
				params.put("subject", subjectText);
				params.put("cc", companies.get(0).getCcEmail());
				params.put("bcc", companies.get(0).getBccEmail());
				params.put("company", getCompanyName());
				params.put("app_signature", "1");
				params.put("type", "1");

				bitmapHelper = new ApiRequester(activity, new ResponseListener() {
					@Override
					public void onResponse(String response, int requestCode) {
						try {
							AppUtils.onResponseReceived(activity);
							final JSONObject result = new JSONObject(response);
							if (result.has("status")) {
								// Status 200 shows the server message after 500 ms. Status 202
								// shows it and sends the verify-email request with code 2002.
								// Status 400 and 201 only show it, and other codes are silent.
								if (result.getInt("status") == 200) {
									new Handler().postDelayed(new Runnable() {
										@Override
										public void run() {
											try {
												Toast.makeText(activity, result.getString("msg"), Toast.LENGTH_SHORT).show();
											} catch (JSONException e) {
												throw new RuntimeException(e);
											}
										}
									}, 500L);
								} else if (result.getInt("status") == 202) {
									Toast.makeText(activity, result.getString("msg"), Toast.LENGTH_SHORT).show();
									bitmapHelper.sendRequest(AppUtils.getBaseUrl(), 2002, ApiConstants.VERIFY_EMAIL_PATH, true, "POST");
								} else if (result.getInt("status") == 400 || result.getInt("status") == 201) {
									Toast.makeText(activity, result.getString("msg"), Toast.LENGTH_SHORT).show();
								}
							}
							// A JSONException skips this call, so it only runs for a parsable
							// response.
							AppUtils.onResponseHandled(activity);
						} catch (JSONException e) {
							e.printStackTrace();
						}
					}
				}, Boolean.TRUE);

				// Attach the PDFs of the invoices in this group
				ArrayList<String> matchedPaths = new ArrayList<>();
				// lastInvoiceData is the list loaded for the final invoice of the group, so only
				// files named for that invoice's number match. The "# " prefix keeps "# 7.pdf"
				// from matching "Invoice # 17.pdf".
				for (String path : attachmentPaths) {
					for (PaymentDetails sentInvoice : lastInvoiceData) {
						if (path.contains("# " + sentInvoice.invoiceNumber + ".pdf")) {
							matchedPaths.add(path);
						}
					}
				}

				ArrayList<File> files = new ArrayList<>();
				for (String path : matchedPaths) {
					files.add(new File(path));
				}

				for (int i = 0; i < files.size(); i++) {
					AppUtils.formatFileSize(new File(files.get(i).getAbsolutePath()).length());
				}

				// With no recipient address nothing is uploaded, and no message is shown.
				if (!recipientEmails.isEmpty()) {
					bitmapHelper.uploadFiles(params, files, 1, ApiConstants.SEND_EMAIL_PATH, true);
				}
			}
		}

	}

	/**
	 * Always returns exactly width characters. With width 10, "Coffee" becomes "Coffee" plus three
	 * spaces plus a space, and "Cappuccino latte" becomes "Cappuccin ".
	 */
	public String fitToWidth(String input, int width) {
		if (input.length() > width - 1) {
			return input.substring(0, width - 1) + " ";
		}
		int lineWidth = width - 1;
		StringBuilder sb = new StringBuilder();
		sb.append("%-");
		sb.append(lineWidth);
		sb.append(".");
		sb.append(lineWidth);
		sb.append("s");
		input = String.format(sb.toString(), new Object[]{input});
		sb = new StringBuilder();
		sb.append(input);
		sb.append(" ");
		return sb.toString();
	}

	/**
	 * Same width as fitToWidth, but truncated text ends in ". ". With width 10, "Cappuccino latte"
	 * gives "Cappucci. ".
	 */
	public String fitToWidthWithEllipsis(String input, int width) {
		if (input.length() > width - 1) {
			StringBuilder sb = new StringBuilder();
			sb.append(input.substring(0, width - 2));
			sb.append(". ");
			return sb.toString();
		}
		int lineWidth = width - 1;
		StringBuilder sb2 = new StringBuilder();
		sb2.append("%-");
		sb2.append(lineWidth);
		sb2.append(".");
		sb2.append(lineWidth);
		sb2.append("s");
		input = String.format(sb2.toString(), new Object[]{input});
		sb2 = new StringBuilder();
		sb2.append(input);
		sb2.append(" ");
		return sb2.toString();
	}

	/**
	 * Reads the company for the account stored under AppConstants.taxIndex (default "1"). Any
	 * failure is logged and an empty name is returned.
	 */
	public String getCompanyName() {
		String companyName = "";
		companyDao = new CompanyDetailLoader();
		new ArrayList();

		try {
			// get(0) requires at least one company row, and its absence ends up in the catch.
			companyName = ((CompanyInfo) companyDao.loadCompanyDetail(activity, preferences.getString(AppConstants.taxIndex, "1"), "").get(0)).getCompanyName();
		} catch (Exception ex) {
			String err = "getCompanyFromDB()" + ex.toString();
			Log.e("Tab3", err);
		}

		return companyName;
	}

    /**
     * Collects the per-document state that getTemplateParams reads. The activity, preferences,
     * settings lists, companies and utlis must be set before that call.
     */
    public SharedPreferences sharedPreferences;
    ArrayList<TemplateStyle> pdfLayoutStyle;
    Bitmap logoBitmap3;

    AppUtils utlis;

    int screenType = 0;
    String codeMiddle = "", codeEnd = "";


    /**
     * Fills cacheMap with one page per selected invoice, keyed by its index as text: the template
     * settings (getTemplateParams) under PDFSettingsforInvoice and the document under
     * invoice_report, as the PDF page reads them; sets the file each page is written to.
     */
    static void completeTask(InvoiceActionTask task) {
        task.buildPages();
    }

    private static HashMap<String, Object> labelValue(String label, Object value) {
        HashMap<String, Object> m = new HashMap<>();
        m.put("label", label);
        m.put("value", value == null ? "" : String.valueOf(value));
        return m;
    }

    private static String text(Object value) {
        return value == null ? "" : String.valueOf(value);
    }

    /** The invoice_report part of a page: company, title and numbers, customer, lines, totals (a row for each tax, as the detail lists them). */
    static HashMap<String, Object> documentReport(SharedPreferences preferences, CompanyInfo company, String title, String number,
                                                  Long entryDate, Long dueDate, String firstName, String lastName, String organization,
                                                  String currency, Double subTotal, Double total, Double paid, String notes, String terms,
                                                  List<TableItemLineInfo> items, List<TableTaskLineInfo> tasks, List<TaxModel> taxes) {
        String[] format = AppUtils.toDecimalPlacesRoundID().split(",");
        HashMap<String, Object> report = new HashMap<>();
        report.put("invoice_report_title", title);
        report.put("company_name_title", company.getCompanyName());
        report.put("street_1", company.getStreet1());
        report.put("street_2", company.getStreet2());
        report.put("city", company.getCity());
        report.put("state", company.getState());
        report.put("pin_code", company.getZip());
        report.put("country", company.getCountry());
        report.put("phone_no", company.getPhone());
        report.put("company_email", company.getEmail());
        report.put("website", company.getWebsite());
        ArrayList<HashMap<String, Object>> details = new ArrayList<>();
        details.add(labelValue(title + " #", number));
        details.add(labelValue(preferences.getString("DateKey", "Date"), AppUtils.getDataFromMillis(text(entryDate), "yyyy-MM-dd")));
        if (dueDate != null && dueDate > 0)
            details.add(labelValue(preferences.getString("DueDateKey", "Due Date"), AppUtils.getDataFromMillis(text(dueDate), "yyyy-MM-dd")));
        report.put("details", details);
        HashMap<String, Object> bill = new HashMap<>();
        bill.put("billing_address_label", preferences.getString("BillToKey", "Bill To"));
        bill.put("full_name", (text(firstName) + " " + text(lastName)).trim());
        bill.put("billing_street_1", text(organization));
        report.put("billing_address", bill);
        ArrayList<HashMap<String, Object>> lines = new ArrayList<>();
        for (TableItemLineInfo item : items) {
            HashMap<String, Object> line = new HashMap<>();
            line.put("description", text(item.getDescription()));
            line.put("quantity", text(item.getQuantity()));
            line.put("rate", text(item.getRate()));
            line.put("discount", text(item.getDiscount()));
            lines.add(line);
        }
        for (TableTaskLineInfo task : tasks) {
            HashMap<String, Object> line = new HashMap<>();
            line.put("description", text(task.getTaskname()));
            line.put("quantity", text(task.getHours()));
            line.put("rate", text(task.getRate()));
            line.put("discount", text(task.getDiscountvalue()));
            lines.add(line);
        }
        if (!lines.isEmpty()) {
            HashMap<String, Object> table = new HashMap<>();
            table.put("line_items_data", lines);
            report.put("line_items", table);
        }
        double sum = total == null ? 0 : total, got = paid == null ? 0 : paid;
        String symbol = AppUtils.splitCurrency(currency)[0];   // the document's currency as the page shows it ("$")
        ArrayList<HashMap<String, Object>> totals = new ArrayList<>();
        totals.add(labelValue(preferences.getString("SubTotalKey", "Subtotal"), subTotal));
        for (TaxModel tax : taxes) totals.add(labelValue(tax.getTaxName(), String.format(Locale.ROOT, "%.2f", tax.getTotal())));
        totals.add(labelValue(preferences.getString("TotalKey", "Total"), symbol + " " + sum));
        totals.add(labelValue(preferences.getString("PaidKey", "Paid"), got));
        totals.add(labelValue(preferences.getString("BalanceDueKey", "Balance Due"), symbol + " " + (sum - got)));
        report.put("totals", totals);
        report.put("notes", text(notes));
        report.put("terms_condition", text(terms));
        report.put("selected_currency", symbol);
        report.put("lang_code", format[2] + "-" + format[1]);
        report.put("mindecimaldigit", format[0]);
        report.put("maxdecimaldigit", format[0]);
        return report;
    }

    /** A page as the PDF page reads it. */
    static HashMap<String, Object> pageData(CompanyInfo company, HashMap<String, Object> settings, HashMap<String, Object> report) {
        HashMap<String, Object> page = new HashMap<>();
        page.put("PDFSettingsforInvoice", settings);
        page.put("invoice_report", report);
        String size = company.getPageSize();
        page.put("pageSize", size == null || size.isEmpty() || size.equals("1") ? "A4" : "LETTER");
        page.put("platform", "android");
        return page;
    }

    private void buildPages() {
        sharedPreferences = preferences;
        utlis = utils;
        pdfLayoutStyle = templateStyles;
        if (companies == null || companies.isEmpty())
            companies = new CompanyDetailLoader().loadCompanyDetail(activity, preferences.getString(AppConstants.companyIdKey, "1"), "ONE");
        CompanyInfo company = companies.isEmpty() ? new CompanyInfo() : companies.get(0);
        String title = activity.getResources().getString(moduleType == 5 ? R.string.packing_slip : moduleType == 12 ? R.string.delivery_note
                : documentType == 0 ? R.string.invoice : documentType == 3 ? R.string.bill : R.string.sales_receipt);
        cacheMap.clear();
        attachmentPaths.clear();
        pageIndex = 0;
        String[] format = AppUtils.toDecimalPlacesRoundID().split(",");
        DatabaseHelper db = new DatabaseHelper(activity);
        db.open();
        for (int i = 0; i < selectedIds.size(); i++) {
            String pk = selectedIds.get(i);
            invoices2 = new InvoiceDetailStore().loadInvoiceDetails(activity, pk, "ONE", "", "no", "", "", accountId);
            List<TableInvoiceInfoPeople> rows = db.getInvoiceDetail(pk);
            if (invoices2.isEmpty() || rows.isEmpty()) continue;
            TableInvoiceInfoPeople inv = rows.get(0);
            HashMap<String, Object> report = documentReport(preferences, company, title, inv.getNumber(), inv.getEntryDate(), inv.getDueDate(),
                    inv.getFirstName(), inv.getLastName(), inv.getOrganization(), inv.getSelectedCurrency(), inv.getSubTotal(), inv.getTotal(),
                    inv.getAmmountPaid(), inv.getNotes(), inv.getTerms(), db.getItemLineInfo(pk), db.GetInvoiceTasklineDetail(pk),
                    new InvoiceTotalsCalculator(activity, accountId, pk, format[2], format[1], format[0]).computeTotals().getTaxList());
            cacheMap.put(String.valueOf(i), pageData(company, getTemplateParams(company.getCompanyId(), "{}", accountId, null), report));
            String path = AppUtils.getPdfBasePath(activity) + File.separator + "MI" + File.separator + "PDF" + File.separator
                    + (title + " # " + inv.getNumber()).replaceAll("/", "_") + ".pdf";
            if (selectedIds.size() == 1) outputPath = path;
            attachmentPaths.add(path);
        }
        db.close();
    }

    // Builds the map of PDF template parameters for a given document type and template,
    // reading stored settings and falling back to defaults when a value is missing. The settings
    // are matched by strTemplateName against their company (settingstocompany), so callers pass
    // the company id the PDF setting screens store.
    public HashMap<String, Object> getTemplateParams(String strTemplateName, String strOldData, int moduleType, JSONObject jsonObject) {

        // Two maps are built here. hashMap receives flat settings, while hashMapStyle gathers
        // margins, colours and fonts and is later nested under "comman_layout".
        HashMap<String, Object> hashMap = new HashMap<>();
        HashMap<String, Object> hashMapStyle = new HashMap<>();

        DatabaseHelper2 db = new DatabaseHelper2(activity);
        db.open();

        // The order of these tests decides the type when conditions overlap. For example,
        // moduleType 14 with screenType 12 gets report_type 5, not 23, and screenType 5 gives 7
        // whatever the module.
        if (screenType == 5 || moduleType == 9) {
            hashMap.put("report_type", 7);
        } else if (screenType == 12 || moduleType == 12) {
            hashMap.put("report_type", 5);
        } else if (moduleType == 14) {
            hashMap.put("report_type", 23);
        } else {
            hashMap.put("report_type", 1);
        }

        // The setting order is always "t".
        String str_setting_order = "t";
        hashMap.put("setting_order", str_setting_order);

        if (db.hasSetting(moduleType, 1, "template_background", strTemplateName)) {
            hashMap.put("template_background", db.getSetting(moduleType, 1, "template_background", strTemplateName));
        } else {
            hashMap.put("template_background", 0);
        }

        // Unlike its neighbours, this value is read from settings group 2.
        if (db.hasSetting(moduleType, 2, "allow_minus_value", strTemplateName)) {
            hashMap.put("allow_minus_value", db.getSetting(moduleType, 2, "allow_minus_value", strTemplateName));
        } else {
            hashMap.put("allow_minus_value", 0);
        }

        if (db.hasSetting(moduleType, 1, "Status_on_off", strTemplateName)) {
            hashMap.put("Status_on_off", db.getSetting(moduleType, 1, "Status_on_off", strTemplateName));
        } else {
            // Reached only when no Status_on_off setting exists. It needs at least one entry in
            // invoices2, and a "Draft" reference hides the status by default.
            if (invoices2.get(0).reference.equals("Draft")) {
                hashMap.put("Status_on_off", 0);
            } else {
                hashMap.put("Status_on_off", 1);
            }
        }

        hashMap.put("Sum_inline_Discount", db.getSetting(moduleType, 1, "Sum_inline_Discount", strTemplateName));
        hashMap.put("Total", db.getSetting(moduleType, 1, "Total", strTemplateName));
        hashMap.put("Tax_Per_Value", db.getSetting(moduleType, 1, "Tax_Per_Value", strTemplateName));
        hashMap.put("shipping_method", db.getSetting(moduleType, 1, "shipping_method", strTemplateName));
        hashMap.put("Date_format", db.getSetting(moduleType, 1, "Date_format", strTemplateName));
        hashMap.put("Payment_Details_Invoice", db.getSetting(moduleType, 1, "Payment_Details_Invoice", strTemplateName));

        if (db.hasSetting(moduleType, 1, "V_Lines", strTemplateName)) {
            hashMap.put("V_Lines", db.getSetting(moduleType, 1, "V_Lines", strTemplateName));
        } else {
            hashMap.put("V_Lines", 0);
        }

        // SAC and HSN flags come from module defaults, not from the template's own settings.
        hashMap.put("show_sac", db.getDefaultSetting(moduleType, 1, "show_sac"));
        hashMap.put("show_hsn", db.getDefaultSetting(moduleType, 1, "show_hsn"));
        hashMap.put("T_Notes", db.getSetting(moduleType, 1, "T_Notes", strTemplateName));
        if (db.hasSetting(moduleType, 1, "banks_details_pdf", strTemplateName)) {
            hashMap.put("banks_details_pdf", db.getSetting(moduleType, 1, "banks_details_pdf", strTemplateName));
        } else {
            hashMap.put("banks_details_pdf", 1);
        }

        // The stored key differs from the map key: banks_details_title_pdf is put under
        // t_banks_details_pdf, with default 1.
        if (db.hasSetting(moduleType, 1, "banks_details_title_pdf", strTemplateName)) {
            hashMap.put("t_banks_details_pdf", db.getSetting(moduleType, 1, "banks_details_title_pdf", strTemplateName));
        } else {
            hashMap.put("t_banks_details_pdf", 1);
        }

        if (db.hasSetting(moduleType, 1, "TitleAlignment", strTemplateName)) {
            hashMap.put("TitleAlignment", db.getSetting(moduleType, 1, "TitleAlignment", strTemplateName));
        } else {
            hashMap.put("TitleAlignment", 0);
        }

        if (db.hasSetting(moduleType, 1, "Paypalbtn_alignment", strTemplateName)) {
            hashMap.put("Paypalbtn_alignment", db.getSetting(moduleType, 1, "Paypalbtn_alignment", strTemplateName));
        } else {
            hashMap.put("Paypalbtn_alignment", 0);
        }
        hashMap.put("Termsandcondition", db.getSetting(moduleType, 1, "Termsandcondition", strTemplateName));

        if (db.hasSetting(moduleType, 1, "Page_No_Alignment", strTemplateName)) {
            // Stored as Page_No_Alignment but passed on as PDF_Page_Number_alignment, with default
            // 2.
            hashMap.put("PDF_Page_Number_alignment", db.getSetting(moduleType, 1, "Page_No_Alignment", strTemplateName));
        } else {
            hashMap.put("PDF_Page_Number_alignment", 2);
        }

        hashMap.put("Cust_Mobile", db.getSetting(moduleType, 1, "Cust_Mobile", strTemplateName));

        if (db.hasSetting(moduleType, 1, "Mobile_cont_Alignment", strTemplateName)) {
            hashMap.put("Mobile_cont_Alignment", db.getSetting(moduleType, 1, "Mobile_cont_Alignment", strTemplateName));
        } else {
            hashMap.put("Mobile_cont_Alignment", 0);
        }

        hashMap.put("H_Lines", db.getSetting(moduleType, 1, "H_Lines", strTemplateName));
        hashMap.put("Discount", db.getSetting(moduleType, 1, "Discount", strTemplateName));
        if (moduleType == 14) {
            hashMap.put("str_Header", db.getSetting(moduleType, 1, "str_salesreceipt_Header", strTemplateName));
        } else if (moduleType == 17) {
            hashMap.put("str_Header", db.getSetting(moduleType, 1, "str_Bill_Header", strTemplateName));
        } else {
            hashMap.put("str_Header", db.getSetting(moduleType, 1, "str_Invoice_Header", strTemplateName));
        }
        hashMap.put("T_Termsandcondition", db.getSetting(moduleType, 1, "T_Termsandcondition", strTemplateName));

        if (db.hasSetting(moduleType, 1, "Terms_Notes_Full_Width", strTemplateName)) {
            hashMap.put("Terms_Notes_Full_Width", db.getSetting(moduleType, 1, "Terms_Notes_Full_Width", strTemplateName));
        } else {
            hashMap.put("Terms_Notes_Full_Width", 0);
        }

        hashMap.put("C_Country", db.getSetting(moduleType, 1, "C_Country", strTemplateName));
        hashMap.put("C_Name_PDF", db.getSetting(moduleType, 1, "C_Name_PDF", strTemplateName));
        hashMap.put("inline_notes", db.getSetting(moduleType, 1, "inline_notes", strTemplateName));
        hashMap.put("Vat_no_Cust", db.getSetting(moduleType, 1, "Vat_no_Cust", strTemplateName));
        hashMap.put("Signature_1", db.getSetting(moduleType, 1, "Signature_1", strTemplateName));
        hashMap.put("AmountDue", db.getSetting(moduleType, 1, "AmountDue", strTemplateName));
        hashMap.put("Subtotal", db.getSetting(moduleType, 1, "Subtotal", strTemplateName));
        hashMap.put("C_Address", db.getSetting(moduleType, 1, "C_Address", strTemplateName));
        hashMap.put("show_Date", db.getSetting(moduleType, 1, "show_Date", strTemplateName));
        hashMap.put("invoice_hyperlink", db.getSetting(moduleType, 1, "invoice_hyperlink", strTemplateName));
        hashMap.put("Po_no", db.getSetting(moduleType, 1, "Po_no", strTemplateName));
        // The font colour flag is always 1, with no stored setting behind it.
        hashMap.put("F_Color", 1);
        hashMap.put("sub_title_alignment", db.getSetting(moduleType, 1, "sub_title_alignment", strTemplateName));
        hashMap.put("Notes", db.getSetting(moduleType, 1, "Notes", strTemplateName));
        hashMap.put("Signature_2", db.getSetting(moduleType, 1, "Signature_2", strTemplateName));
        // Signature texts are forced to strings whatever type the stored setting has.
        hashMap.put("Signature_2_title", String.valueOf(db.getSetting(moduleType, 1, "Signature_2_title", strTemplateName)));
        hashMap.put("Signature_2_name", String.valueOf(db.getSetting(moduleType, 1, "Signature_2_name", strTemplateName)));
        hashMap.put("Signature_2_date", String.valueOf(db.getSetting(moduleType, 1, "Signature_2_date", strTemplateName)));
        hashMap.put("Signature_1_title", String.valueOf(db.getSetting(moduleType, 1, "Signature_1_title", strTemplateName)));
        hashMap.put("Signature_1_name", String.valueOf(db.getSetting(moduleType, 1, "Signature_1_name", strTemplateName)));
        if (db.hasSetting(moduleType, 1, "PDF_Page_Number", strTemplateName)) {
            hashMap.put("PDF_Page_Number", db.getSetting(moduleType, 1, "PDF_Page_Number", strTemplateName));
        } else {
            hashMap.put("PDF_Page_Number", 0);
        }

        if (db.hasSetting(moduleType, 1, "B_AddAlignment", strTemplateName)) {
            hashMap.put("B_AddAlignment", db.getSetting(moduleType, 1, "B_AddAlignment", strTemplateName));
        } else {
            hashMap.put("B_AddAlignment", 0);
        }

        hashMap.put("Cust_Home", db.getSetting(moduleType, 1, "Cust_Home", strTemplateName));
        hashMap.put("Cust_Business", db.getSetting(moduleType, 1, "Cust_Business", strTemplateName));
        hashMap.put("C_Mobile", db.getSetting(moduleType, 1, "C_Mobile", strTemplateName));
        hashMap.put("C_Fax", db.getSetting(moduleType, 1, "C_Fax", strTemplateName));

        if (db.hasSetting(moduleType, 1, "Email_Cont_Alignment", strTemplateName)) {
            hashMap.put("Email_Cont_Alignment", db.getSetting(moduleType, 1, "Email_Cont_Alignment", strTemplateName));
        } else {
            hashMap.put("Email_Cont_Alignment", 0);
        }

        if (db.hasSetting(moduleType, 1, "ContactFirstLastName", strTemplateName)) {
            hashMap.put("ContactFirstLastName", db.getSetting(moduleType, 1, "ContactFirstLastName", strTemplateName));
        } else {
            hashMap.put("ContactFirstLastName", 0);
        }

        hashMap.put("qr_code_align", db.getSetting(moduleType, 1, "qr_code_align", strTemplateName));

        if (db.hasSetting(moduleType, 1, "total_in_words", strTemplateName)) {
            // Stored as total_in_words but passed on as num_to_word_show.
            hashMap.put("num_to_word_show", db.getSetting(moduleType, 1, "total_in_words", strTemplateName));
        } else {
            hashMap.put("num_to_word_show", 0);
        }

        // The table flag is always a string, with default "1", unlike most flags here.
        if (db.hasSetting(moduleType, 1, "hsn_sac_table", strTemplateName)) {
            hashMap.put("hsn_sac_table", String.valueOf(db.getSetting(moduleType, 1, "hsn_sac_table", strTemplateName)));
        } else {
            hashMap.put("hsn_sac_table", "1");
        }

        hashMap.put("Cust_Fax", db.getSetting(moduleType, 1, "Cust_Fax", strTemplateName));
        hashMap.put("logo", db.getSetting(moduleType, 1, "logo", strTemplateName));
        hashMap.put("S_AddAlignment", db.getSetting(moduleType, 1, "S_AddAlignment", strTemplateName));
        hashMap.put("Accepted_Pay_Method_Show", db.getSetting(moduleType, 1, "Accepted_Pay_Method_Show", strTemplateName));
        if (db.hasSetting(moduleType, 1, "Payment_alignment", strTemplateName)) {
            // Stored as Payment_alignment but passed on as Accepted_Pay_Method_Position, with
            // default 1.
            hashMap.put("Accepted_Pay_Method_Position", db.getSetting(moduleType, 1, "Payment_alignment", strTemplateName));
        } else {
            hashMap.put("Accepted_Pay_Method_Position", 1);
        }
        hashMap.put("Vat_no", db.getSetting(moduleType, 1, "Vat_no", strTemplateName));
        hashMap.put("Contacts_Email", db.getSetting(moduleType, 1, "Contacts_Email", strTemplateName));
        hashMap.put("ShippingCost", db.getSetting(moduleType, 1, "ShippingCost", strTemplateName));
        hashMap.put("C_Email", db.getSetting(moduleType, 1, "C_Email", strTemplateName));
        hashMap.put("credit_note_apply", db.getSetting(moduleType, 1, "credit_note_apply", strTemplateName));
        hashMap.put("taxable_amount", db.getSetting(moduleType, 1, "taxable_amount", strTemplateName));
        hashMap.put("AmountPaid", db.getSetting(moduleType, 1, "AmountPaid", strTemplateName));
        hashMap.put("C_Phone", db.getSetting(moduleType, 1, "C_Phone", strTemplateName));
        hashMap.put("Due_Date", db.getSetting(moduleType, 1, "Due_Date", strTemplateName));
        hashMap.put("Company_URL", db.getSetting(moduleType, 1, "Company_URL", strTemplateName));
        hashMap.put("Total_Amount", db.getSetting(moduleType, 1, "Total_Amount", strTemplateName));
        hashMap.put("Invoice_Number", db.getSetting(moduleType, 1, "Invoice_Number", strTemplateName));
        // Stored keys contain a dot; map keys use an underscore instead.
        hashMap.put("Reg_No_Cust", db.getSetting(moduleType, 1, "Reg.No_Cust", strTemplateName));
        hashMap.put("Reg_No", db.getSetting(moduleType, 1, "Reg.No", strTemplateName));

        // Page layout flags come from the first layout style on screen type 15 and from the first
        // company otherwise. Both fall back to the string "1" when their list is empty.
        if (screenType == 15) {
            if (pdfLayoutStyle != null && pdfLayoutStyle.size() > 0) {
                hashMap.put("full_pdf", pdfLayoutStyle.get(0).getFullPDFPage());
                hashMap.put("outer_border", pdfLayoutStyle.get(0).getOuter_border());
            } else {
                hashMap.put("full_pdf", "1");
                hashMap.put("outer_border", "1");
            }
        } else if (companies.size() > 0) {
            hashMap.put("full_pdf", companies.get(0).getFullPdfPage());
            hashMap.put("outer_border", companies.get(0).getOuterBorder());
        } else {
            hashMap.put("full_pdf", "1");
            hashMap.put("outer_border", "1");
        }

        if (db.hasSetting(moduleType, 1, "Reg.No_Alignment", strTemplateName)) {
            hashMap.put("Reg_No_Alignment", db.getSetting(moduleType, 1, "Reg.No_Alignment", strTemplateName));
        } else {
            hashMap.put("Reg_No_Alignment", 0);
        }
        hashMap.put("Reg_No_Alignment_Cust", db.getSetting(moduleType, 1, "Reg.No_Alignment_Cust", strTemplateName));
        // Stored as Tax_Detail. This is separate from the tax_summary column flag set further
        // down.
        hashMap.put("tax_summary_data", db.getSetting(moduleType, 1, "Tax_Detail", strTemplateName));
        // Read from settings group 2, and the map key differs from the stored
        // append_project_in_invoice.
        hashMap.put("append_projectin_invoice", db.getSetting(moduleType, 2, "append_project_in_invoice", strTemplateName));

        hashMap.put("hide_payment_number", db.getSetting(moduleType, 1, "hide_payment_number", strTemplateName));
        hashMap.put("Payment_Note", db.getSetting(moduleType, 1, "Payment_Note", strTemplateName));

        String show_rate = "1";
        String show_price = "1";
        String show_task_total = "1";
        String show_product_total = "1";
        String show_discount = "1";
        String show_sr = "";
        String show_tax = "";
        String show_sku = "";
        String serial_no = "";
        String show_quantity = "1";
        String show_total_outstanding = "";
        String show_total_hours_quantity = "0";
        String _roundingoff = "0";

        JSONObject Object = new JSONObject();
        // If strOldData is not valid JSON, the catch below leaves every flag read after the
        // failure at its starting value. In that case serial_no stays "" and is taken from the
        // database further down.
        try {
            Object = new JSONObject(strOldData);

            // Each column flag takes the template setting first, then a non-empty value from the
            // old data, and otherwise keeps its starting value. For example, with no setting and
            // an old show_Discount of "", show_discount stays "1".
            if (db.hasSetting(moduleType, 1, "show_Line_Total", strTemplateName)) {
                show_task_total = String.valueOf(db.getSetting(moduleType, 1, "show_Line_Total", strTemplateName));
            } else {
                if (Object.has("show_Task_Total")) {
                    if (!Object.getString("show_Task_Total").equalsIgnoreCase("")) {
                        show_task_total = Object.getString("show_Task_Total");
                    }
                }
            }

            if (db.hasSetting(moduleType, 1, "show_Discount", strTemplateName)) {
                show_discount = String.valueOf(db.getSetting(moduleType, 1, "show_Discount", strTemplateName));
            } else {
                if (Object.has("show_Discount")) {
                    if (!Object.getString("show_Discount").equalsIgnoreCase("")) {
                        show_discount = Object.getString("show_Discount");
                    }
                }
            }

            if (db.hasSetting(moduleType, 1, "Tax_Column", strTemplateName)) {
                show_tax = String.valueOf(db.getSetting(moduleType, 1, "Tax_Column", strTemplateName));
            } else {
                if (Object.has("show_Tax")) {
                    if (!Object.getString("show_Tax").equalsIgnoreCase("")) {
                        show_tax = Object.getString("show_Tax");
                    }
                }
            }

            if (db.hasSetting(moduleType, 1, "show_Price", strTemplateName)) {
                show_price = String.valueOf(db.getSetting(moduleType, 1, "show_Price", strTemplateName));
            } else {
                if (Object.has("show_UnitPrice")) {
                    if (!Object.getString("show_UnitPrice").equalsIgnoreCase("")) {
                        show_price = Object.getString("show_UnitPrice");
                    }
                }
            }

            if (db.hasSetting(moduleType, 1, "item_codes", strTemplateName)) {
                show_sku = String.valueOf(db.getSetting(moduleType, 1, "item_codes", strTemplateName));
            } else {
                if (Object.has("show_Sku")) {
                    if (!Object.getString("show_Sku").equalsIgnoreCase("")) {
                        show_sku = Object.getString("show_Sku");
                    }
                }
            }


            if (Object.has("show_Hours")) {
                if (!Object.getString("show_Hours").equalsIgnoreCase("")) {
                    Object.getString("show_Hours");
                }
            }

            // Unlike the other flags, the serial number is forced to "1" when neither the setting
            // nor a non-empty old value exists.
            if (db.hasSetting(moduleType, 1, "serial_no", strTemplateName)) {
                serial_no = String.valueOf(db.getSetting(moduleType, 1, "serial_no", strTemplateName));
            } else {
                if (Object.has("show_SR") && !Object.getString("show_SR").equals("")) {
                    serial_no = Object.getString("show_SR");
                } else {
                    serial_no = "1";
                }
            }

            if (db.hasSetting(moduleType, 1, "Include_Outstanding", strTemplateName)) {
                show_total_outstanding = String.valueOf(db.getSetting(moduleType, 1, "Include_Outstanding", strTemplateName));
            } else {
                if (Object.has("show_Total_Outstanding")) {
                    if (!Object.getString("show_Total_Outstanding").equalsIgnoreCase("")) {
                        show_total_outstanding = Object.getString("show_Total_Outstanding");
                    }
                }
            }


            // Rate reads the same stored show_Price setting as unit price; only the old-data
            // fallback key differs. Likewise, task and product totals both read show_Line_Total.
            if (db.hasSetting(moduleType, 1, "show_Price", strTemplateName)) {
                show_rate = String.valueOf(db.getSetting(moduleType, 1, "show_Price", strTemplateName));
            } else {
                if (Object.has("show_Rate")) {
                    if (!Object.getString("show_Rate").equalsIgnoreCase("")) {
                        show_rate = Object.getString("show_Rate");
                    }
                }
            }

            if (db.hasSetting(moduleType, 1, "show_Line_Total", strTemplateName)) {
                show_product_total = String.valueOf(db.getSetting(moduleType, 1, "show_Line_Total", strTemplateName));
            } else {
                if (Object.has("show_Product_Total")) {
                    if (!Object.getString("show_Product_Total").equalsIgnoreCase("")) {
                        show_product_total = Object.getString("show_Product_Total");
                    }
                }
            }

            if (db.hasSetting(moduleType, 1, "show_Qty", strTemplateName)) {
                show_quantity = String.valueOf(db.getSetting(moduleType, 1, "show_Qty", strTemplateName));
            } else {
                if (Object.has("show_Qty")) {
                    if (!Object.getString("show_Qty").equalsIgnoreCase("")) {
                        show_quantity = Object.getString("show_Qty");
                    }
                }
            }

            if (db.hasSetting(moduleType, 1, "show_Total_HousrQty", strTemplateName)) {
                show_total_hours_quantity = String.valueOf(db.getSetting(moduleType, 1, "show_Total_HousrQty", strTemplateName));
            } else {
                if (Object.has("show_Total_HousrQty")) {
                    if (!Object.getString("show_Total_HousrQty").equalsIgnoreCase("")) {
                        show_total_hours_quantity = Object.getString("show_Total_HousrQty");
                    }
                }
            }

            // A missing or empty isroundoff both become "0", so the parse below always sees a
            // number when the old data parsed.
            if (Object.has("isroundoff")) {
                _roundingoff = Object.getString("isroundoff");
            } else {
                _roundingoff = "0";
            }
            if (_roundingoff.equalsIgnoreCase("")) {
                _roundingoff = "0";
            }


        } catch (Exception e) {
            // Values not read yet keep their defaults.
        }

        // Name columns are always shown.
        hashMap.put("task_name", 1);
        // Every flag parsed here must be a numeric string; a non-numeric stored or old-data value
        // throws from parseInt, because this code is outside the try above. Quantity is shared by
        // the task and product columns.
        hashMap.put("task_quantity", Integer.parseInt(show_quantity));
        hashMap.put("task_rate", Integer.parseInt(show_rate));
        hashMap.put("task_discount", Integer.parseInt(show_discount));
        hashMap.put("task_amount", Integer.parseInt(show_task_total));
        hashMap.put("product_name", 1);
        hashMap.put("product_quantity", Integer.parseInt(show_quantity));
        hashMap.put("product_unitprice", Integer.parseInt(show_price));
        hashMap.put("product_discount", Integer.parseInt(show_discount));
        hashMap.put("product_amount", Integer.parseInt(show_product_total));
        hashMap.put("rounded_value", Integer.parseInt(_roundingoff));
        // An empty serial_no only remains when the old-data parse failed before it was set; the
        // stored serial_no setting is then used instead.
        hashMap.put("serial_no", Integer.parseInt(serial_no.equalsIgnoreCase("") ? String.valueOf(db.getSetting(moduleType, 1, "serial_no", strTemplateName)) : serial_no));
        hashMap.put("product_table_image_show", db.getSetting(moduleType, 1, "line_image", strTemplateName));
        // Outstanding, tax column and item code flags start as "" and so fall back to their stored
        // setting here when neither source supplied a value.
        hashMap.put("Include_Outstanding", Integer.parseInt(show_total_outstanding.equalsIgnoreCase("") ? String.valueOf(db.getSetting(moduleType, 1, "Include_Outstanding", strTemplateName)) : show_total_outstanding));
        hashMap.put("tax_summary", Integer.parseInt(show_tax.equalsIgnoreCase("") ? String.valueOf(db.getSetting(moduleType, 1, "Tax_Column", strTemplateName)) : show_tax));
        hashMap.put("item_codes", Integer.parseInt(show_sku.equalsIgnoreCase("") ? String.valueOf(db.getSetting(moduleType, 1, "item_codes", strTemplateName)) : show_sku));
        hashMap.put("total_hours_quantity", Integer.parseInt(show_total_hours_quantity));

        String selectedFontColor = "";
        String selectedFillTextColor = "";
        String selectedFillColor = "";
        String selectedLineColor = "";
        int nleftmargin = 40;
        int nrightmargin = 40;
        int ntopmargin = 30;
        int nbottommargin = 50;

        JSONObject styleJson = jsonObject;
        String info = "";
        // Stored style info is only read when no style object was passed in.
        if (jsonObject == null) {
            try {
                // The image info id defaults to "1" when none is stored. If the lookup returns
                // several entries, the last one's sign info is kept. Any failure leaves info
                // empty, which selects the default colours below.
                String img = sharedPreferences.getString(AppConstants.IMAGE_INFO_ID, "1");
                for (TableImageInfo image3 : db.getImageInfoList(db.findImageInfoKey(img, "3"))) {
                    info = image3.getSignInfo();
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        try {
            // Colours are space-separated component strings of four numbers. The fill default
            // differs from the font, line and fill-text defaults.
            if (info.equalsIgnoreCase("") && jsonObject == null) {
                selectedFontColor = AppUtils.toColorString(AppUtils.splitString("0.000000 0.000000 0.000000 1", " "));
                selectedFillColor = AppUtils.toColorString(AppUtils.splitString("0.827451 0.827451 0.827451 1", " "));
                selectedLineColor = AppUtils.toColorString(AppUtils.splitString("0.000000 0.000000 0.000000 1", " "));
                selectedFillTextColor = AppUtils.toColorString(AppUtils.splitString("0.000000 0.000000 0.000000 1", " "));
            } else {
                if (jsonObject == null) {
                    styleJson = new JSONObject(info);
                }
                // For each colour the keys are tried as camelCase, then leading capital, then
                // upper snake case, and the first non-empty one wins. Fill text colour has no
                // upper snake case form.
                if (styleJson.has("selectedFontColor") && !styleJson.getString("selectedFontColor").equalsIgnoreCase("")) {
                    selectedFontColor = AppUtils.toColorString(AppUtils.splitString(styleJson.getString("selectedFontColor"), " "));
                } else if (styleJson.has("SelectedFontColor") && !styleJson.getString("SelectedFontColor").equalsIgnoreCase("")) {
                    selectedFontColor = AppUtils.toColorString(AppUtils.splitString(styleJson.getString("SelectedFontColor"), " "));
                } else if (styleJson.has("FONT_COLOR") && !styleJson.getString("FONT_COLOR").equalsIgnoreCase("")) {
                    selectedFontColor = AppUtils.toColorString(AppUtils.splitString(styleJson.getString("FONT_COLOR"), " "));
                } else {
                    selectedFontColor = AppUtils.toColorString(AppUtils.splitString("0.000000 0.000000 0.000000 1", " "));
                }

                if (styleJson.has("selectedFillTextColor") && !styleJson.getString("selectedFillTextColor").equalsIgnoreCase("")) {
                    selectedFillTextColor = AppUtils.toColorString(AppUtils.splitString(styleJson.getString("selectedFillTextColor"), " "));
                } else if (styleJson.has("SelectedFillTextColor") && !styleJson.getString("SelectedFillTextColor").equalsIgnoreCase("")) {
                    selectedFillTextColor = AppUtils.toColorString(AppUtils.splitString(styleJson.getString("SelectedFillTextColor"), " "));
                } else {
                    selectedFillTextColor = AppUtils.toColorString(AppUtils.splitString("0.000000 0.000000 0.000000 1", " "));
                }

                if (styleJson.has("selectedFillColor") && !styleJson.getString("selectedFillColor").equalsIgnoreCase("")) {
                    selectedFillColor = AppUtils.toColorString(AppUtils.splitString(styleJson.getString("selectedFillColor"), " "));
                } else if (styleJson.has("SelectedFillColor") && !styleJson.getString("SelectedFillColor").equalsIgnoreCase("")) {
                    selectedFillColor = AppUtils.toColorString(AppUtils.splitString(styleJson.getString("SelectedFillColor"), " "));
                } else if (styleJson.has("FILL_COLOR") && !styleJson.getString("FILL_COLOR").equalsIgnoreCase("")) {
                    selectedFillColor = AppUtils.toColorString(AppUtils.splitString(styleJson.getString("FILL_COLOR"), " "));
                } else {
                    selectedFillColor = AppUtils.toColorString(AppUtils.splitString("0.827451 0.827451 0.827451 1", " "));
                }

                if (styleJson.has("selectedLineColor") && !styleJson.getString("selectedLineColor").equalsIgnoreCase("")) {
                    selectedLineColor = AppUtils.toColorString(AppUtils.splitString(styleJson.getString("selectedLineColor"), " "));
                } else if (styleJson.has("SelectedLineColor") && !styleJson.getString("SelectedLineColor").equalsIgnoreCase("")) {
                    selectedLineColor = AppUtils.toColorString(AppUtils.splitString(styleJson.getString("SelectedLineColor"), " "));
                } else if (styleJson.has("LINE_COLOR") && !styleJson.getString("LINE_COLOR").equalsIgnoreCase("")) {
                    selectedLineColor = AppUtils.toColorString(AppUtils.splitString(styleJson.getString("LINE_COLOR"), " "));
                } else {
                    selectedLineColor = AppUtils.toColorString(AppUtils.splitString("0.000000 0.000000 0.000000 1", " "));
                }

                // A margin of 0 counts as unset, so the defaults of 40 left, 40 right, 30 top and
                // 50 bottom remain.
                if (styleJson.has("left") && styleJson.getInt("left") != 0) {
                    nleftmargin = styleJson.getInt("left");
                }
                if (styleJson.has("right") && styleJson.getInt("right") != 0) {
                    nrightmargin = styleJson.getInt("right");
                }
                if (styleJson.has("top") && styleJson.getInt("top") != 0) {
                    ntopmargin = styleJson.getInt("top");
                }
                if (styleJson.has("bottom") && styleJson.getInt("bottom") != 0) {
                    nbottommargin = styleJson.getInt("bottom");
                }
            }
        } catch (JSONException e2) {
            e2.printStackTrace();
            selectedFontColor = AppUtils.toColorString(AppUtils.splitString("0.000000 0.000000 0.000000 1", " "));
            selectedFillColor = AppUtils.toColorString(AppUtils.splitString("0.827451 0.827451 0.827451 1", " "));
            selectedLineColor = AppUtils.toColorString(AppUtils.splitString("0.000000 0.000000 0.000000 1", " "));
            selectedFillTextColor = AppUtils.toColorString(AppUtils.splitString("0.000000 0.000000 0.000000 1", " "));
        }

        // When the template has no group 1 value, the group 2 setting of the same name is used.
        if (db.hasSetting(moduleType, 1, "Description_FullWidth", strTemplateName)) {
            hashMap.put("line_description_full_width", db.getSetting(moduleType, 1, "Description_FullWidth", strTemplateName));
        } else {
            hashMap.put("line_description_full_width", db.getSetting(moduleType, 2, "Description_FullWidth", strTemplateName));
        }

        // Requires at least one company. A custom template is flagged only when the first
        // company's type is "Custom" and logoBitmap3 is set; scaling and alignment are added only
        // in that case.
        if (companies.get(0).getTemplateType().equalsIgnoreCase("Custom") && logoBitmap3 != null) {
            hashMap.put("custom_template", 1);
            if (screenType == 15) {
                // Screen type 15 takes scaling and alignment from the first layout style, so that
                // list must be non-empty there.
                hashMap.put("Scalling", pdfLayoutStyle.get(0).getScallingType());
                hashMap.put("Horizontal", pdfLayoutStyle.get(0).getHorizontalAlignment());
                hashMap.put("Vertical", pdfLayoutStyle.get(0).getVerticalAlignment());
            } else {
                hashMap.put("Scalling", companies.get(0).getScalingType());
                hashMap.put("Horizontal", companies.get(0).getHorizontalAlignment());
                hashMap.put("Vertical", companies.get(0).getVerticalAlignment());
            }
        } else {
            hashMap.put("custom_template", 0);
        }

        HashMap<String, Object> hashMap2 = new HashMap<String, Object>();
        // When a layout style list is present, its first entry's margins replace the parsed or
        // default ones for all four sides.
        hashMap2.put("left_margin", (pdfLayoutStyle != null) ? pdfLayoutStyle.get(0).getLeft() : nleftmargin);
        hashMap2.put("right_margin", (pdfLayoutStyle != null) ? pdfLayoutStyle.get(0).getRight() : nrightmargin);
        hashMap2.put("top_margin", (pdfLayoutStyle != null) ? pdfLayoutStyle.get(0).getTop() : ntopmargin);
        hashMap2.put("bottom_margin", (pdfLayoutStyle != null) ? pdfLayoutStyle.get(0).getBottom() : nbottommargin);
        hashMapStyle.put("selectedpagemargin", hashMap2);

        // Screen type 15 takes its colours from the first layout style and ignores those parsed
        // above.
        if (screenType == 15) {
            hashMapStyle.put("selectedLineColor", AppUtils.toColorString(pdfLayoutStyle.get(0).getLineColor()));
            hashMapStyle.put("selectedFillColor", AppUtils.toColorString(pdfLayoutStyle.get(0).getFillColor()));
            hashMapStyle.put("selectedFontColor", AppUtils.toColorString(pdfLayoutStyle.get(0).getFontColor()));
            hashMapStyle.put("selectedFillTextColor", AppUtils.toColorString(pdfLayoutStyle.get(0).getFillTextColor()));
        } else {
            hashMapStyle.put("selectedLineColor", selectedLineColor);
            hashMapStyle.put("selectedFillColor", selectedFillColor);
            hashMapStyle.put("selectedFontColor", selectedFontColor);
            hashMapStyle.put("selectedFillTextColor", selectedFillTextColor);
        }

        /* text font in drop down start */
        String text_font_in_drop_down = "Arial";
        // The font comes from the first company only when no style object was passed. Otherwise it
        // comes from that object's Font_Name, and Arial is used when neither gives one.
        if (jsonObject == null) {
            if (companies.get(0).getFontName() != null && !companies.get(0).getFontName().equalsIgnoreCase("")) {
                text_font_in_drop_down = companies.get(0).getFontName();
            }
        } else {
            if (jsonObject.has("Font_Name")) {
                try {
                    text_font_in_drop_down = jsonObject.getString("Font_Name");
                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        }
        // A font that is not available falls back to Arial, except the "Arial - All languages"
        // label, which is kept and mapped to "arial_all_languages" below.
        if (!AppUtils.isFontAvailable(text_font_in_drop_down.toLowerCase())) {
            if (!text_font_in_drop_down.equals("Arial - All languages")) {  // Font not available.
                text_font_in_drop_down = "Arial";
            }
        }
        if (text_font_in_drop_down.equals("Arial - All languages")) {
            text_font_in_drop_down = "arial_all_languages";
        }

        if (screenType == 15) {
            // Spaces are removed before matching, so "Arial - All languages" becomes
            // "arial-alllanguages" and is then mapped to "arial_all_languages".
            String fontname = pdfLayoutStyle.get(0).getFontName().replace(" ", "").toLowerCase();
            if (fontname.equalsIgnoreCase("arial-alllanguages")) {
                fontname = "arial_all_languages";
            }

            hashMapStyle.put("selectedregularfontstyle", fontname);
            hashMapStyle.put("selectedboldfontstyle", fontname);
        } else {
            // Regular and bold use the same name, lower-cased with spaces removed; for example,
            // "Times New Roman" becomes "timesnewroman".
            hashMapStyle.put("selectedregularfontstyle", text_font_in_drop_down.toLowerCase().replace(" ", ""));
            hashMapStyle.put("selectedboldfontstyle", text_font_in_drop_down.toLowerCase().replace(" ", ""));
        }
        /* text font in drop down end */

        utlis.prepare();

        // The style map is attached only after margins, colours and fonts have all been filled in.
        hashMap.put("comman_layout", hashMapStyle);

        // Currency flags come from module 0 defaults in group 2 and are stored as the strings "1"
        // or "0".
        if (AppUtils.isEnabled(db.getDefaultSetting(0, 2, "Show_Currency_Symbol"))) {
            hashMap.put("Show_Currency_Symbol", "1");
        } else {
            hashMap.put("Show_Currency_Symbol", "0");
        }

        if (AppUtils.isEnabled(db.getDefaultSetting(0, 2, "Show_Currency_Code"))) {
            hashMap.put("Show_Currency_Code", "1");
        } else {
            hashMap.put("Show_Currency_Code", "0");
        }

        // The language code joins the two parts with the end part first: codeEnd "en" and
        // codeMiddle "US" give "en-US", and if both are empty the result is just "-".
        hashMap.put("lang_code", codeEnd + "-" + codeMiddle);

        // The database is closed before the screen type 15 overrides, which read only settingsList
        // and never the database.
        db.close();

        // Runs after every other value is in place, so on screen type 15 these per-setting values
        // overwrite what the database lookups above put in. They are stored as given, not parsed
        // to int. Only the signature fields and hsn_sac_table are forced to strings.
        if (screenType == 15) {
            for (int i = 0; i < settingsList.size(); i++) {

                // Branches are tested in order and the first matching key wins, so a setting whose
                // key list holds several names takes only one branch. Anything unmatched is stored
                // under its own pdfKey.
                ArrayList<String> keys = utlis.splitSettingKeys(settingsList.get(i).setting_key);

                if (keys.contains("str_Invoice_Header")) {
                    hashMap.put("str_Header", settingsList.get(i).user_value);
                } else if (keys.contains("Invoice_Number")) {
                    hashMap.put("Invoice_Number", settingsList.get(i).user_value);
                } else if (keys.contains("show_Qty")) {
                    hashMap.put("product_quantity", settingsList.get(i).user_value);
                    hashMap.put("task_quantity", settingsList.get(i).user_value);
                } else if (keys.contains("show_Discount")) {
                    hashMap.put("task_discount", settingsList.get(i).user_value);
                    hashMap.put("product_discount", settingsList.get(i).user_value);
                } else if (keys.contains("show_Price")) {
                    hashMap.put("task_rate", settingsList.get(i).user_value);
                    hashMap.put("product_unitprice", settingsList.get(i).user_value);
                } else if (keys.contains("show_Line_Total")) {
                    hashMap.put("product_amount", settingsList.get(i).user_value);
                    hashMap.put("task_amount", settingsList.get(i).user_value);
                } else if (keys.contains("total_in_words")) {
                    hashMap.put("num_to_word_show", settingsList.get(i).user_value);
                } else if (keys.contains("hsn_sac_table")) {
                    hashMap.put("hsn_sac_table", String.valueOf(settingsList.get(i).user_value));
                } else if (keys.contains("qr_code")) {
                    hashMap.put("qr_code", settingsList.get(i).user_value);
                } else if (keys.contains("line_image")) {
                    hashMap.put("product_table_image_show", settingsList.get(i).user_value);
                } else if (keys.contains("banks_details_title_pdf")) {
                    hashMap.put("t_banks_details_pdf", settingsList.get(i).user_value);
                } else if (keys.contains("Signature_2_title")) {
                    hashMap.put("Signature_2_title", String.valueOf(settingsList.get(i).user_value));
                } else if (keys.contains("Signature_2_name")) {
                    hashMap.put("Signature_2_name", String.valueOf(settingsList.get(i).user_value));
                } else if (keys.contains("Signature_2_date")) {
                    hashMap.put("Signature_2_date", String.valueOf(settingsList.get(i).user_value));
                } else if (keys.contains("Signature_1_title")) {
                    hashMap.put("Signature_1_title", String.valueOf(settingsList.get(i).user_value));
                } else if (keys.contains("Signature_1_name")) {
                    hashMap.put("Signature_1_name", String.valueOf(settingsList.get(i).user_value));
                } else {
                    hashMap.put(settingsList.get(i).pdfKey, settingsList.get(i).user_value);
                }
            }
        }


        return hashMap;
    }

    int actionType = 0;
    String codeStart = "", codeAlt = "";
    private CompletionListener completionListener;
    private BitmapCallback bitmapCallback;
    int displayMode = 0;
    ArrayList<KeyValueData> keyValues = new ArrayList<>();
    private ArrayList<PeopleDetail> attachmentRecords = new ArrayList<>();
    HashMap<String, HashMap<String, Object>> cacheMap;
    HashMap<String, String> headerValues, footerValues, balanceTotals, customerValues, customerKeys, itemValues;
    ArrayList<HashMap<String, String>> lineItemRows;


    ArrayList<TemplateStyle> templateStyles;


    int outputFormat = 1;

    String customText = "";

    public interface CompletionListener {
        void onDone();
    }

    public interface BitmapCallback {
        void onBitmapReady(Bitmap bitmap);
    }

    // True when the selected invoices fall into more than one group.
    public boolean hasMultipleGroups() {

        InvoiceDetailStore invoiceDao = new InvoiceDetailStore();
        PeopleDetailStore peopleDao = new PeopleDetailStore();

        invoices2 = new ArrayList<>();
        boolean isHaveMultipleGroup = false;

        for (int i = 0; i < selectedIds.size(); i++) {
            ArrayList<PaymentDetails> invoice = invoiceDao.loadInvoiceDetails(activity,
                    selectedIds.get(i), "ONE", "", "no", "", "", accountId);
            invoices2.add(invoice.get(0));
        }

        for (int i = 0; i < invoices2.size(); i++) {
            ArrayList<PeopleDetail> people = peopleDao.loadPeopleDetails(activity,
                    String.valueOf(invoices2.get(i).fax), "ONE", "no");
            attachmentRecords.add(people.get(0));
        }

        Map<String, List<PaymentDetails>> newInv;
        // java.util.stream exists only from API 24. The loop below builds the same map by display
        // name on older devices.
        if (Build.VERSION.SDK_INT >= 24) {
            newInv = invoices2.stream()
                    .collect(Collectors.groupingBy(PaymentDetails::getDisplayName));
        } else {
            newInv = new HashMap<>();
            for (PaymentDetails invoice : invoices2) {
                String groupKey = invoice.getDisplayName();
                if (!newInv.containsKey(groupKey)) {
                    newInv.put(groupKey, new ArrayList<>());
                }
                newInv.get(groupKey).add(invoice);
            }
        }

        // More than one distinct display name means more than one group.
        if (newInv.size() > 1) {
            isHaveMultipleGroup = true;
        }

        return isHaveMultipleGroup;
    }

    public void openPdfViewer(File file) {

        footerValues = new HashMap<>();
        balanceTotals = new HashMap<>();
        customerValues = new HashMap<>();
        customerKeys = new HashMap<>();
        itemValues = new HashMap<>();

        PeopleDetailStore dao = new PeopleDetailStore();
        invoices = new ArrayList<>();
        invoiceDao = new InvoiceDetailStore();

        headerValues = new HashMap<>();
        double dueAmout = 0.00;
        String invoiceNumbers = "", billingPerson = "", subTitle = "", dueDates = "", dates = "", memo = "",
                terms = "", address = "", title = "", groupEmail = "", fileBaseName = "", fnames = "",
                billingOrg = "", organizations = "", acceptedPayment = "", shippingMethod = "";
        double totalAmt1 = 0.00, shippingCost = 0.00;

        // Each pass folds one invoice into text lists joined by commas and into per-currency sums.
        // Only the first invoice and person each lookup returns are used.
        for (int i = 0; i < selectedIds.size(); i++) {
            // The flag is raised only while the two loads run.
            AppConstants.loadingDetails = true;
            invoices = invoiceDao.loadInvoiceDetails(activity, selectedIds.get(i), "ONE", "",
                    "no", "", "", accountId);
            List<PeopleDetail> people = dao.loadPeopleDetails
                    (activity, invoices.get(0).fax, "ONE", "no");
            AppConstants.loadingDetails = false;

            if (invoiceNumbers.equalsIgnoreCase("")) {
                invoiceNumbers = invoices.get(0).priority;
            } else {
                invoiceNumbers = invoiceNumbers + "," + invoices.get(0).priority;
            }
            if (moduleType == 5) {
                subTitle = activity.getResources().getString(R.string.packing_slip);
            } else {
                if (moduleType == 12) {
                    subTitle = activity.getResources().getString(R.string.delivery_note);
                } else {
                    if (documentType == 0) {
                        subTitle = activity.getResources().getString(R.string.invoice);
                    } else if (documentType == 3) {
                        subTitle = activity.getResources().getString(R.string.bill);
                    } else {
                        subTitle = activity.getResources().getString(R.string.sales_receipt);
                    }
                }
            }
            // The title is rebuilt on every pass, so the text kept includes every invoice number
            // gathered so far.
            title = subTitle + "- " + invoiceNumbers + " from " + getImageNames();

            // The file name is overwritten on each pass and ends up with the last invoice's
            // number.
            fileBaseName = "Invoice-" + invoices.get(0).priority;

            // itemValues and customerKeys (below) act as sets: only their keys matter, and each
            // value is an empty string.
            if (!itemValues.containsKey(invoices.get(0).accountId)) {
                itemValues.put(invoices.get(0).accountId, "");
            }

            // A slash in an invoice number would read as a directory separator in the file name.
            fileBaseName = fileBaseName.replaceAll("/", "_");

            // An empty or null total or paid value becomes "0.0" first, because Double.parseDouble
            // throws NumberFormatException on an empty string.
            if (invoices.get(0).timezone == null || invoices.get(0).timezone.equalsIgnoreCase("")) {
                invoices.get(0).timezone = "0.0";
            }
            if (invoices.get(0).code == null || invoices.get(0).code.equalsIgnoreCase("")) {
                invoices.get(0).code = "0.0";
            }

            // Rounding is off unless the extra JSON holds "isroundoff". A parse failure is logged
            // and leaves it off.
            int isAutoRoundOff = 0;
            try {
                JSONObject jsonObject = new JSONObject(invoices.get(0).extraJson);
                if (jsonObject.has("isroundoff")) {
                    isAutoRoundOff = AppUtils.parseIntValue(jsonObject.getString("isroundoff"));
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Only the first element of the rounding result is used.
            String roundedTotal = AppUtils.getRoundedAmount(activity, "", invoices.get(0).timezone, isAutoRoundOff)[0];
            totalAmt1 = Double.parseDouble(roundedTotal);
            String roundedPaid = AppUtils.getRoundedAmount(activity, "", invoices.get(0).code, isAutoRoundOff)[0];
            double paidAmount = Double.parseDouble(roundedPaid);
            // The due amount is the rounded total minus the stored paid value, not the rounded
            // paid value from the line above.
            dueAmout = totalAmt1 - Double.parseDouble(invoices.get(0).code);

            // Totals are kept per currency so mixed-currency selections never add across
            // currencies. Example: USD invoices of 100 and 50 leave "150.0" under USD, and
            // totalAmt1 then holds 150.0, not 50.
            if (footerValues.containsKey(invoices.get(0).currency)) {
                totalAmt1 += Double.parseDouble(footerValues.get(invoices.get(0).currency));
                footerValues.put(invoices.get(0).currency, String.valueOf(totalAmt1));
            } else {
                footerValues.put(invoices.get(0).currency, String.valueOf(totalAmt1));
            }

            // Only invoices whose reference matches the localized "paid" string count toward the
            // paid totals, so the match follows the app language.
            if (invoices.get(0).reference.equalsIgnoreCase(activity.getResources().getString(R.string.paid))) {
                if (balanceTotals.containsKey(invoices.get(0).currency)) {
                    double totalAmountHere = Double.parseDouble(balanceTotals.get(invoices.get(0).currency));
                    totalAmountHere = paidAmount + totalAmountHere;
                    balanceTotals.put(invoices.get(0).currency, String.valueOf(totalAmountHere));
                } else {
                    balanceTotals.put(invoices.get(0).currency, String.valueOf(paidAmount));
                }
            }

            if (customerValues.containsKey(invoices.get(0).currency)) {
                dueAmout += Double.parseDouble(customerValues.get(invoices.get(0).currency));
                customerValues.put(invoices.get(0).currency, String.valueOf(dueAmout));
            } else {
                customerValues.put(invoices.get(0).currency, String.valueOf(dueAmout));
            }

            // A null or empty shipping cost (amount) leaves shippingCost unchanged for this pass;
            // discount holds the shipping method, joined below.
            if (invoices.get(0).amount != null && !invoices.get(0).amount.equalsIgnoreCase("")) {
                shippingCost = Double.parseDouble(invoices.get(0).amount);
            }

            if (headerValues.containsKey(invoices.get(0).currency)) {
                double totalAmountHere = Double.parseDouble(headerValues.get(invoices.get(0).currency));
                shippingCost = totalAmountHere + shippingCost;
                headerValues.put(invoices.get(0).currency, String.valueOf(shippingCost));
            } else {
                headerValues.put(invoices.get(0).currency, String.valueOf(shippingCost));
            }

            if (memo.equalsIgnoreCase("")) {
                if (invoices.get(0).status != null && !invoices.get(0).status.equals(""))
                    memo = invoices.get(0).status;
            } else {
                if (invoices.get(0).status != null && !invoices.get(0).status.equals(""))
                    memo = memo + "," + invoices.get(0).status;
            }

            if (terms.equalsIgnoreCase("")) {
                if (invoices.get(0).notes != null && !invoices.get(0).notes.equals(""))
                    terms = invoices.get(0).notes;
            } else {
                if (invoices.get(0).notes != null && !invoices.get(0).notes.equals(""))
                    terms = terms + "," + invoices.get(0).notes;
            }

            // The billing name falls back from first name to company to street. A person with all
            // three empty adds nothing.
            if (billingPerson.equalsIgnoreCase("")) {
                if (!people.get(0).firstName.equals("")) {
                    billingPerson = people.get(0).firstName;
                } else if (!people.get(0).company.equals("")) {
                    billingPerson = people.get(0).company;
                } else if (!people.get(0).street.equals("")) {
                    billingPerson = people.get(0).street;
                }
            } else {
                if (!people.get(0).firstName.equals("")) {
                    billingPerson = billingPerson + "," + people.get(0).firstName;
                } else if (!people.get(0).company.equals("")) {
                    billingPerson = billingPerson + "," + people.get(0).company;
                } else if (!people.get(0).street.equals("")) {
                    billingPerson = billingPerson + "," + people.get(0).street;
                }
            }


            if (groupEmail.equalsIgnoreCase("")) {
                groupEmail = people.get(0).zip;
            } else {
                // An address already in the list is not appended again, so customers who share an
                // email appear once.
                if (!utils.getEmailList(groupEmail).contains(people.get(0).zip))
                    groupEmail = groupEmail + "," + people.get(0).zip;
            }

            if (shippingMethod.equalsIgnoreCase("")) {
                shippingMethod = invoices.get(0).discount;
            } else {
                shippingMethod = shippingMethod + "," + invoices.get(0).discount;
            }
            if (fnames.equalsIgnoreCase("")) {
                fnames = people.get(0).firstName;
            } else {
                fnames = fnames + "," + people.get(0).firstName;
            }
            if (billingOrg.equalsIgnoreCase("")) {
                billingOrg = people.get(0).company;
            } else {
                billingOrg = billingOrg + "," + people.get(0).company;
            }
            if (organizations.equalsIgnoreCase("")) {
                organizations = people.get(0).street;
            } else {
                organizations = organizations + "," + people.get(0).street;
            }

            if (dates.equalsIgnoreCase("")) {
                dates = invoices.get(0).website;
            } else {
                dates = dates + "," + invoices.get(0).website;
            }

            if (dueDates.equalsIgnoreCase("")) {
                dueDates = invoices.get(0).dueDate;
            } else {
                dueDates = dueDates + "," + invoices.get(0).dueDate;
            }

            if (!customerKeys.containsKey(people.get(0).pk)) {
                customerKeys.put(people.get(0).pk, "");
            }

            if (address.equalsIgnoreCase("")) {
                address = people.get(0).city + " " + people.get(0).address + " "
                        + people.get(0).phone + "  " + people.get(0).website
                        + " " + people.get(0).mobile;
            } else {
                address = address + "," + people.get(0).city + " " + people.get(0).address
                        + " " + people.get(0).phone + "  " + people.get(0).website + " " + people.get(0).mobile;
            }
            try {
                JSONObject jsonObject = new JSONObject(invoices.get(0).extraJson);
                if (jsonObject.has("payment_str")) {
                    acceptedPayment = jsonObject.getString("payment_str");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            // Payment types from different invoices are joined with ":" rather than ",".
            if (acceptedPayment.length() > 0) {
                if (codeAlt.equalsIgnoreCase("")) {
                    codeAlt = utils.getPaymentTypes(acceptedPayment, currencyCode, companies);
                } else {
                    codeAlt = codeAlt + ":" + utils.getPaymentTypes(acceptedPayment, currencyCode, companies);
                }
            }
        }

        Bundle bundle = new Bundle();

        // Module 12 passes 12 and module 5 passes 9. Everything else passes the account id, which
        // is 1, 17 or 14.
        if (moduleType == 12)
            bundle.putInt("comingFrom", 12);
        else if (moduleType == 5)
            bundle.putInt("comingFrom", 9);
        else
            bundle.putInt("comingFrom", accountId);


        bundle.putString("title", billingPerson);
        bundle.putString("text", subTitle);
        bundle.putString("AmountDue", String.valueOf(dueAmout));
        bundle.putString("dueDate", dueDates);
        bundle.putString("date", dates);
        // amount and AmountDue carry the running sums for the currency of the last invoice
        // processed, not one grand total over all currencies.
        bundle.putString("amount", String.valueOf(totalAmt1));
        bundle.putString("note", memo);
        bundle.putString("terms", terms);
        bundle.putString("address", address);
        bundle.putString("subject", title);
        bundle.putString("state", invoiceNumbers);
        bundle.putString("email", groupEmail);
        bundle.putString("fname", fileBaseName);
        bundle.putSerializable("pk", itemValues);
        bundle.putString("currencyCode", "");
        bundle.putString("selectedCurrency", "");
        bundle.putString("heading", "");
        bundle.putString("cust_fname", fnames);
        bundle.putString("cust_lname", billingOrg);
        bundle.putString("org", organizations);
        bundle.putString("currencySymbol", "");
        bundle.putString("currencyCode", "");
        bundle.putString("acceptedPayment", acceptedPayment);
        bundle.putSerializable("totalHashmap", footerValues);
        bundle.putSerializable("paidHashmap", balanceTotals);
        bundle.putSerializable("dueHashmap", customerValues);
        bundle.putSerializable("shipping_cost", "");
        bundle.putSerializable("ShippingCostHashmap", headerValues);
        bundle.putSerializable("shipping_method", shippingMethod);

        // One distinct customer key across the whole selection sets custPK to true; several set it
        // to false.
        if (customerKeys.size() == 1)
            bundle.putBoolean("custPK", true);
        else
            bundle.putSerializable("custPK", false);


        bundle.putString("paymentType", codeAlt);

        // The authority must match a FileProvider declared for the app, and the file must lie
        // under its configured paths, or getUriForFile throws IllegalArgumentException.
        Uri uri = FileProvider.getUriForFile(activity, "com.evdedor.timetracker.provider", file);

        Intent intent = new Intent(activity, PDFViewer.class);
        intent.putExtra("pathUri", uri);
        intent.putExtra("filesURI", attachmentPaths);
        intent.putExtra("path", file.getAbsolutePath());
        intent.putExtras(bundle);

        // The server name falls back first to the "DefaultKey" preference, then to "System
        // Default".
        String emailServer = preferences.getString("email_server", preferences.getString("DefaultKey", "System Default"));
        boolean server = emailServer.equals("Moon Mail Server");
        // With the matching email server, email is always offered. Otherwise it is offered only
        // when every selected invoice shares one group, and checking that reloads every invoice.
        intent.putExtra("showEmail", server != false ? true : !hasMultipleGroups());

        // Inside the viewer no second viewer is started and the listener is notified instead.
        // Otherwise the caller's onActivityResult must match request code 4554.
        if (activity instanceof PDFViewer) {
            completionListener.onDone();
        } else {
            activity.startActivityForResult(intent, 4554);
        }

        Log.e("PDF_DATA", "End of pdfView(): " + Calendar.getInstance().getTimeInMillis());
    }

    public InvoiceActionTask(Activity activity, int moduleType, int actionType, ArrayList<String> selectedIds,
                             String customText, int documentType,
                             CompletionListener completionListener) {
        this.activity = activity;
        this.customText = customText;
        this.documentType = documentType;
        this.selectedIds = selectedIds;
        this.preferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        this.completionListener = completionListener;
        this.moduleType = moduleType;
        this.actionType = actionType;
        utils = new AppUtils(activity);
        actionIds = new ArrayList<>();
        paymentInvoices = new ArrayList<>();

        // The code format must split on commas into at least three parts, in the order start,
        // middle, end. Fewer parts throw ArrayIndexOutOfBoundsException here and in every
        // constructor.
        String[] finalPrefXSign = AppUtils.getCodeFormat().split(",");
        codeStart = finalPrefXSign[0];
        codeEnd = finalPrefXSign[2];
        codeMiddle = finalPrefXSign[1];

        attachmentPaths = new ArrayList<>();

        keyValues = new ArrayList<>();
        cacheMap = new HashMap<>();
        companies = new ArrayList<>();

        activityType = ActivityConstants.Companion.getInvoiceActivityType();

        companyDao = new CompanyDetailLoader();

        companies = companyDao.loadCompanyDetail(activity, this.preferences.getString(AppConstants.companyIdKey, "1"),
                "ONE");

        // The document type picks the account id passed to every invoice load: 0 gives 1 for
        // invoices, 3 gives 17 for bills, and any other value gives 14 for sales receipts.
        if (documentType == 0) {
            accountId = 1;
            activityType = ActivityConstants.Companion.getInvoiceActivityType();
        } else if (documentType == 3) {
            accountId = 17;
            activityType = ActivityConstants.Companion.getBillActivityType();
        } else {
            accountId = 14;
            activityType = ActivityConstants.Companion.getSalesReceiptActivityType();
        }

        // Building the object starts the work at once, on the thread pool rather than the serial
        // default executor. Here the dialog flag is fixed to true and no group ids are passed.
        new PdfTask(selectedIds, moduleType, true, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public InvoiceActionTask(Activity activity, int actionType, int documentType, int moduleType,
                             ArrayList<String> selectedIds,
                             CompletionListener completionListener) {
        this.activity = activity;
        this.selectedIds = selectedIds;
        this.preferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        this.completionListener = completionListener;
        // This constructor stores its actionType argument in moduleType and its moduleType
        // argument in actionType, and passes actionType on to PdfTask. Callers must order
        // arguments by this signature, not by the field names.
        this.moduleType = actionType;
        this.documentType = documentType;
        this.actionType = moduleType;
        utils = new AppUtils(activity);
        actionIds = new ArrayList<>();
        paymentInvoices = new ArrayList<>();

        String[] finalPrefXSign = AppUtils.getCodeFormat().split(",");
        codeStart = finalPrefXSign[0];
        codeEnd = finalPrefXSign[2];
        codeMiddle = finalPrefXSign[1];

        attachmentPaths = new ArrayList<>();

        keyValues = new ArrayList<>();
        cacheMap = new HashMap<>();

        if (documentType == 0) {
            accountId = 1;
            activityType = ActivityConstants.Companion.getInvoiceActivityType();
        } else if (documentType == 3) {
            accountId = 17;
            activityType = ActivityConstants.Companion.getBillActivityType();
        } else {
            accountId = 14;
            activityType = ActivityConstants.Companion.getSalesReceiptActivityType();
        }

        companies = new ArrayList<>();
        companyDao = new CompanyDetailLoader();

        companies = companyDao.loadCompanyDetail(activity, this.preferences.getString(AppConstants.companyIdKey, "1"),
                "ONE");

        new PdfTask(selectedIds, actionType, true, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public InvoiceActionTask(Activity activity, int actionType, int documentType, int moduleType,
                             int copyCount, boolean isDialogShow,
                             ArrayList<String> selectedIds,
                             CompletionListener completionListener) {
        this.activity = activity;
        this.selectedIds = selectedIds;
        this.copyCount = copyCount;
        this.preferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        this.completionListener = completionListener;
        // As in the other constructors, the parameters named actionType and moduleType land in the
        // swapped fields.
        this.moduleType = actionType;
        this.actionType = moduleType;
        this.documentType = documentType;
        utils = new AppUtils(activity);
        actionIds = new ArrayList<>();
        paymentInvoices = new ArrayList<>();

        String[] finalPrefXSign = AppUtils.getCodeFormat().split(",");
        codeStart = finalPrefXSign[0];
        codeEnd = finalPrefXSign[2];
        codeMiddle = finalPrefXSign[1];

        attachmentPaths = new ArrayList<>();

        keyValues = new ArrayList<>();
        cacheMap = new HashMap<>();

        if (documentType == 0) {
            accountId = 1;
            activityType = ActivityConstants.Companion.getInvoiceActivityType();
        } else if (documentType == 3) {
            accountId = 17;
            activityType = ActivityConstants.Companion.getBillActivityType();
        } else {
            accountId = 14;
            activityType = ActivityConstants.Companion.getSalesReceiptActivityType();
        }

        companies = new ArrayList<>();
        companyDao = new CompanyDetailLoader();

        companies = companyDao.loadCompanyDetail(activity, this.preferences.getString(AppConstants.companyIdKey, "1"),
                "ONE");

        // Same as above, but the caller decides whether the dialog shows and the copy count is
        // kept.
        new PdfTask(selectedIds, actionType, isDialogShow, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    public InvoiceActionTask(Activity activity, int actionType, int documentType, int moduleType,
                             boolean isDialogShow, String groupIds,
                             ArrayList<String> ids,
                             CompletionListener completionListener) {
        this.activity = activity;
        this.selectedIds = ids;
        this.preferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        this.completionListener = completionListener;
        this.moduleType = actionType;
        this.documentType = documentType;
        this.actionType = moduleType;
        utils = new AppUtils(activity);
        actionIds = new ArrayList<>();
        paymentInvoices = new ArrayList<>();

        String[] finalPrefXSign = AppUtils.getCodeFormat().split(",");
        codeStart = finalPrefXSign[0];
        codeEnd = finalPrefXSign[2];
        codeMiddle = finalPrefXSign[1];

        attachmentPaths = new ArrayList<>();

        cacheMap = new HashMap<>();

        if (documentType == 0) {
            accountId = 1;
            activityType = ActivityConstants.Companion.getInvoiceActivityType();
        } else if (documentType == 3) {
            accountId = 17;
            activityType = ActivityConstants.Companion.getBillActivityType();
        } else {
            accountId = 14;
            activityType = ActivityConstants.Companion.getSalesReceiptActivityType();
        }

        companies = new ArrayList<>();
        companyDao = new CompanyDetailLoader();

        companies = companyDao.loadCompanyDetail(activity, this.preferences.getString(AppConstants.companyIdKey, "1"),
                "ONE");

        // Group ids go through to the task, and the list given as ids becomes selectedIds.
        new PdfTask(ids, actionType, isDialogShow, groupIds).executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    /**
     * This constructor reports through the bitmap callback and sets no completion listener. The
     * isEmail value becomes outputFormat, actionType keeps its default 0, and the task always runs
     * without a dialog.
     */
    public InvoiceActionTask(Activity activity, int actionType, int documentType, int isEmail, ArrayList<TemplateStyle> templateList,
                             ArrayList<Settings> settingList, Bitmap logoBitmap, ArrayList<String> ids,
                             BitmapCallback callback) {
        this.activity = activity;
        this.selectedIds = ids;
        this.preferences = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        this.bitmapCallback = callback;
        this.moduleType = actionType;
        this.documentType = documentType;
        utils = new AppUtils(activity);
        actionIds = new ArrayList<>();
        paymentInvoices = new ArrayList<>();

        String[] finalPrefXSign = AppUtils.getCodeFormat().split(",");
        codeStart = finalPrefXSign[0];
        codeEnd = finalPrefXSign[2];
        codeMiddle = finalPrefXSign[1];

        attachmentPaths = new ArrayList<>();

        cacheMap = new HashMap<>();

        companies = new ArrayList<>();

        this.outputFormat = isEmail;
        this.templateStyles = templateList;
        this.settingsList = settingList;
        this.logoBitmap3 = logoBitmap;

        if (documentType == 0) {
            accountId = 1;
            activityType = ActivityConstants.Companion.getInvoiceActivityType();
        } else if (documentType == 3) {
            accountId = 17;
            activityType = ActivityConstants.Companion.getBillActivityType();
        } else {
            accountId = 14;
            activityType = ActivityConstants.Companion.getSalesReceiptActivityType();
        }

        companyDao = new CompanyDetailLoader();

        companies = companyDao.loadCompanyDetail(activity, this.preferences.getString(AppConstants.companyIdKey, "1"),
                "ONE");

        new PdfTask(ids, actionType, false, "").executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR);
    }

    // Runs invoice actions (email, print, draft, void, payment and PDF generation) in the
    // background and receives the rendered PDF pages from the web view.
    ArrayList<LineItem> lineItems;
    TemplateData templateData;
    HashMap<String, String> taxValues;
    ArrayList<String> fileNames;
    HashMap<String, String> errorMap;
    String outputPath = "";
    String subtotalAmount = "";
    String discountAmount = "";
    String totalAmount = "";
    String jsonInvoiceArray = "";
    int pageTotal = 0;
    int activeStatus = 0;
    int moduleId = 1;
    AppUtils appUtils;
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
                        InvoiceDetailStore loader = new InvoiceDetailStore();
                        setInvoiceDetails(InvoiceActionTask.this, new ArrayList<>());
                        for (int i = 0; i < invoiceIds.size(); i++) {
                            // isBatchLoading is a shared static flag. It is set only around the
                            // load and cleared right after, so other loaders see it off.
                            AppConstants.isBatchLoading = true;
                            setInvoiceDetails(InvoiceActionTask.this,
                                    loader.loadInvoiceDetails(activity, invoiceIds.get(i), "ONE", "", "no", "", "", moduleId));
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
                                    if (Double.parseDouble(getInvoiceDetails(InvoiceActionTask.this).get(0).timezone) == 0.0) {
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
                                        getInvoiceDetails(InvoiceActionTask.this).get(0).priority,
                                        getInvoiceDetails(InvoiceActionTask.this).get(0).fax, "", "", "", 0, 0,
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
                        preparePdfContent(InvoiceActionTask.this);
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
                        InvoiceDetailStore loader = new InvoiceDetailStore();
                        for (int i = 0; i < invoiceIds.size(); i++) {
                            AppConstants.isBatchLoading = true;
                            setInvoiceDetails(InvoiceActionTask.this,
                                    loader.loadInvoiceDetails(activity, invoiceIds.get(i), "ONE", "", "no", "", "", moduleId));
                            AppConstants.isBatchLoading = false;
                            // Every id gets the draft status and a draft activity. Its invoice
                            // number and person come from the first loaded row.
                            db.updateStatus(invoiceIds.get(i),
                                    activity.getResources().getString(com.evdedor.timetracker.R.string.draft));
                            db.insertActivity("ACT-" + UUID.randomUUID().toString(), preferences.getString(AppConstants.companyIdKey, "1"),
                                    invoiceIds.get(i), activityType, ActivityConstants.Companion.getDraft(),
                                    getInvoiceDetails(InvoiceActionTask.this).get(0).priority,
                                    getInvoiceDetails(InvoiceActionTask.this).get(0).fax, "", "", "", 0, 0,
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
                        InvoiceDetailStore loader = new InvoiceDetailStore();
                        setInvoiceDetails(InvoiceActionTask.this, new ArrayList<>());
                        DatabaseHelper db = new DatabaseHelper(activity);
                        db.open();
                        for (int i = 0; i < invoiceIds.size(); i++) {
                            AppConstants.isBatchLoading = true;
                            setInvoiceDetails(InvoiceActionTask.this,
                                    loader.loadInvoiceDetails(activity, invoiceIds.get(i), "ONE", "", "no", "", "", moduleId));
                            AppConstants.isBatchLoading = false;
                            // Only drafts change state when printed
                            if (getInvoiceDetails(InvoiceActionTask.this).size() > 0
                                    && getInvoiceDetails(InvoiceActionTask.this).get(0).reference != null
                                    && getInvoiceDetails(InvoiceActionTask.this).get(0).reference
                                    .equalsIgnoreCase(activity.getResources()
                                    .getString(com.evdedor.timetracker.R.string.draft))) {
                                if (getPrintOption(InvoiceActionTask.this) == 1) {
                                    if (Double.parseDouble(getInvoiceDetails(InvoiceActionTask.this).get(0).timezone) == 0.0) {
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
                                            getInvoiceDetails(InvoiceActionTask.this).get(0).priority,
                                            getInvoiceDetails(InvoiceActionTask.this).get(0).fax, "", "", "", 0, 0,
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
                        InvoiceDetailStore loader = new InvoiceDetailStore();
                        for (int i = 0; i < invoiceIds.size(); i++) {
                            AppConstants.isBatchLoading = true;
                            setInvoiceDetails(InvoiceActionTask.this,
                                    loader.loadInvoiceDetails(activity, invoiceIds.get(i), "ONE", "", "no", "", "", moduleId));
                            AppConstants.isBatchLoading = false;
                            // Every id is set to the void status and logged as voided.
                            db.updateStatus(invoiceIds.get(i),
                                    activity.getResources()
                                    .getString(com.evdedor.timetracker.R.string.void_status));
                            db.insertActivity("ACT-" + UUID.randomUUID().toString(), preferences.getString(AppConstants.companyIdKey, "1"),
                                    invoiceIds.get(i), activityType, ActivityConstants.Companion.getVoided(),
                                    getInvoiceDetails(InvoiceActionTask.this).get(0).priority,
                                    getInvoiceDetails(InvoiceActionTask.this).get(0).fax, "", "", "", 0, 0,
                                    Calendar.getInstance().getTimeInMillis(), 0, false, 0);
                        }
                        db.close();
                        break;
                    }
                case 14:
                    {
                        InvoiceDetailStore loader = new InvoiceDetailStore();
                        setInvoiceDetails(InvoiceActionTask.this, new ArrayList<>());
                        DatabaseHelper2 db = new DatabaseHelper2(activity);
                        db.open();
                        for (int i = 0; i < invoiceIds.size(); i++) {
                            AppConstants.isBatchLoading = true;
                            setInvoiceDetails(InvoiceActionTask.this,
                                    loader.loadInvoiceDetails(activity, invoiceIds.get(i), "ONE", "", "no", "", "", moduleId));
                            AppConstants.isBatchLoading = false;
                            // fileTag carries the payment method here, so an empty tag records no
                            // payment.
                            if (getInvoiceDetails(InvoiceActionTask.this) != null && getInvoiceDetails(InvoiceActionTask.this).size() > 0
                                    && !fileTag.isEmpty()) {
                                // Records a payment for the remaining amount and marks the invoice as paid
                                double invoiceTotal = Double.parseDouble(getInvoiceDetails(InvoiceActionTask.this).get(0).timezone);
                                double alreadyPaid = Double.parseDouble(getInvoiceDetails(InvoiceActionTask.this).get(0).code);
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
                                String invoicePk = getInvoiceDetails(InvoiceActionTask.this).get(0).accountId;
                                String peoplePk = getInvoiceDetails(InvoiceActionTask.this).get(0).fax;
                                // The recorded amount is the remainder: a total of 100.00 with
                                // 40.00 already paid records 60.00.
                                db.insertPayment(paymentPk, 1, 1, paymentDate, invoiceTotal - alreadyPaid, "", paymentMethod, "", userId,
                                        platformType, timeInMillis, false, paymentNumber, invoicePk, peoplePk, 0L, 0L, category, "");
                                db.updatePaymentStatus(getInvoiceDetails(InvoiceActionTask.this).get(0).accountId, 0.0, invoiceTotal,
                                        activity.getResources()
                                        .getString(com.evdedor.timetracker.R.string.paid));
                                String activityPk = "ACT-" + UUID.randomUUID().toString();
                                String companyId = preferences.getString(AppConstants.companyIdKey, "1");
                                ActivityConstants.Companion constants = ActivityConstants.Companion;
                                // The activity is filed under the payment pk in the payment
                                // module, with the invoice number as the extra reference.
                                db.insertActivity(activityPk, companyId, paymentPk, constants.getPaymentModule(), constants.getCreated(),
                                        paymentNumber, getInvoiceDetails(InvoiceActionTask.this).get(0).fax,
                                        getInvoiceDetails(InvoiceActionTask.this).get(0).priority, "", "", 0, 0,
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
                utils.copyPdfAssets(activity);
            }
            if (action == 0) {
                finishPendingAction(InvoiceActionTask.this);
            } else if (action == 7) {
                // The activation runs only when errorMap is empty; any entry shows the error
                // dialog instead and changes no rows.
                if (status.size() == 0) {
                    // The delete flow hands over to finishPendingAction and does not touch the
                    // active column.
                    if (isDeleteFlow) {
                        finishPendingAction(InvoiceActionTask.this);
                    } else {
                        InvoiceDetailStore loader = new InvoiceDetailStore();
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
                                    loader.loadInvoiceDetails(activity, actionIds.get(i), "ONE", "", "no", "", "", moduleId));
                            db.insertActivity("ACT-" + UUID.randomUUID().toString(), preferences.getString(AppConstants.companyIdKey, "1"),
                                    actionIds.get(i), activityType, ActivityConstants.Companion.getActivated(),
                                    getInvoiceDetails(InvoiceActionTask.this).get(0).priority,
                                    getInvoiceDetails(InvoiceActionTask.this).get(0).fax, "", "", "", 0, 0,
                                    Calendar.getInstance().getTimeInMillis(), 0, false, 0);
                        }
                        AppConstants.isBatchLoading = false;
                        db.close();
                        getCompletionListener(InvoiceActionTask.this).onDone();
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
                    if (paymentInvoices.size() > 0) {
                        intent.putExtra("peoplePk", paymentInvoices.get(0).getPeoplePk());
                    }
                    if (moduleId == 17) {
                        intent.putExtra("category", 19);
                    }
                    InvoiceDetailStore loader = new InvoiceDetailStore();
                    intent.putExtra("state",
                            ((PaymentDetails) loader.loadInvoiceDetails(activity, paymentInvoices.get(0).getInvoicePK(), "ONE", "", "no", "", "", moduleId).get(0)).reference);
                    intent.putExtra("paymentInvoiceData", paymentInvoices);
                    activity.startActivityForResult(intent, 1340);
                } else {
                    utils.showAlertDialog(activity, preferences.getString("AlertKey", "Alert"), bodyText,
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
                    getCompletionListener(InvoiceActionTask.this).onDone();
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
                    getCompletionListener(InvoiceActionTask.this).onDone();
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
                            mergePdfs(combinedFile);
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

    ArrayList<ImageItem> imageItems;
    private ArrayList<ImageItem> pendingImageItems;
    ArrayList<HashMap<String, String>> taxRows;
    ArrayList<HashMap<String, String>> extraRows;
    HashMap<String, String> attachmentInfo;
    HashMap<String, String> bankInfo;
    HashMap<String, String> extraInfo;
    HashMap<String, String> companyValues;
    HashMap<String, String> dueAmountSums;
    HashMap<String, String> companyDetails;
    HashMap<String, String> allFields;
    ArrayList<String> columnValues;
    HashMap<String, String> itemsByRow;
    String printText;
    String ccAddress = "";
    String couponId = "";
    String footerText = "";
    boolean isFirstPage = true;
    int rowCount = 0;
    /**
     * Characters per receipt line; the divider is exactly this many dashes.
     */
    File pdfFile = null;
    boolean isCompact = false;
    boolean showHeader = true;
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
                InvoiceActionTask.accessSetOutputStream(InvoiceActionTask.this, AppConstants.bluetoothSocket.getOutputStream());
                AppConstants.printerOutputStream = AppConstants.bluetoothSocket.getOutputStream();
            } catch (Exception ignored) {
            }
            // Dismissing a dialog after its activity is destroyed can throw, so that case is
            // skipped.
            if (progressDialog != null && progressDialog.isShowing() && !activity.isDestroyed()) {
                progressDialog.dismiss();
            }
            AppConstants.printStatus = "Printing...";
            // The caller is notified before the after-print step runs.
            InvoiceActionTask.getCompletionListener(InvoiceActionTask.this).onDone();
            InvoiceActionTask.accessAfterPrint(InvoiceActionTask.this);
        }
    };
    private int connectAttempts = 0;

    public InvoiceActionTask(Activity activity, int type, int action, ArrayList<String> selectedIds, CompletionListener completionListener) {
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
    static void accessHandleResult(InvoiceActionTask builder, int index, HashMap<String, Object> map) {
        builder.putQrCode(index, map);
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

    private boolean checkPrinterReady() {
        if (outputStream == null) outputStream = AppConstants.printerOutputStream;
        return outputStream != null;
    }

    private void writeNewLine() {
        writeBytes(new byte[]{0x0A});
    }

    // Prints the selected documents as receipts on the connected printer (off the UI thread).
    private void printReceipt() {
        if (checkPrinterReady()) new Thread(new Runnable() { public void run() { startPrinting(); } }).start();
    }

    private void startPrinting() {
        InvoiceDetailStore store = new InvoiceDetailStore();
        String type = activity.getResources().getString(com.evdedor.timetracker.R.string.invoices);
        for (int copy = 0; copy < printCopies; copy++) {
            for (String id : selectedIds) {
                ArrayList<PaymentDetails> list = store.loadInvoiceDetails(activity, id, "ONE", "", "no", "", "", moduleId);
                if (list == null || list.isEmpty()) continue;
                PaymentDetails d = list.get(0);
                writePrinterCommand();
                if (!companies.isEmpty()) { printText(companies.get(0).getCompanyName()); writeNewLine(); }
                printLeftRightLine("#" + d.priority, d.issueDate == null ? "" : d.issueDate);
                writeNewLine();
                printText(buildDivider());
                ArrayList<GenericClass> columns = new ArrayList<>();
                columns.add(new GenericClass("Item", lineWidth - 24));
                columns.add(new GenericClass("Qty", 6));
                columns.add(new GenericClass("Rate", 9));
                columns.add(new GenericClass("Total", 9));
                adjustColumnWidths(columns.get(0), columns.get(1));
                printText(buildColumnText(columns, 3));
                printText(buildDivider());
                ArrayList<ArrayList<String>> rows = new ArrayList<>();
                for (LineItem item : new ExpenseItemLoader().loadItemLines(activity, "", id, type)) {
                    rows.add(new ArrayList<>(java.util.Arrays.asList(item.description, item.quantity, item.rate, item.total, "")));
                }
                printText(buildTextRows(rows, columns, 3));
                printText(buildDivider());
                printLeftRightLine("Total", s(d.timezone));
                writeNewLine();
                printLeftRightLine("Paid", s(d.code));
                writeNewLine();
                writeNewLine();
                writeNewLine();
            }
        }
        try { outputStream.flush(); } catch (IOException e) { e.printStackTrace(); }
    }

    private static String s(String v) { return v == null ? "" : v; }

    // Output file name from the company's setting for this document kind.
    private void prepareFileName() {
        if (companies.isEmpty()) return;
        dataLabel = accountId == 14 ? companies.get(0).getReceiptFileName() : accountId == 17 ? companies.get(0).getBillFileName() : companies.get(0).getPdfFileName();
    }

    static String accessBuildItemRows(InvoiceActionTask builder, ArrayList<ArrayList<String>> rows, ArrayList<GenericClass> entries, int index) {
        return builder.buildTextRows(rows, entries, index);
    }

    private void printFile(File file) {
        new FilePrinter(activity).printFile(file, "");
    }

    static boolean accessCheckPrinterReady(InvoiceActionTask builder) {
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

    static void accessConnectPrinter(InvoiceActionTask builder) {
        builder.connectPrinter();
    }

    static void accessStartPrinting(InvoiceActionTask builder) {
        builder.startPrinting();
    }

    /**
     * Holds the company, record and attachment state used to build, print and send invoice, sales
     * receipt and bill documents. sendDocument reads paymentGateways, companies, the info maps,
     * keyValues, attachmentPaths, preferences and activity, so these must be set beforehand. companies
     * needs at least one entry.
     */


    HashMap<String, String> keyMap;
    HashMap<String, String> hashMap;

    int intShowTemplate = 0;
    private Bitmap bitLogo1;

    boolean printEnabled = true;
    ArrayList<String> paymentGateways;

    ArrayList<String> keys, values;

    /**
     * Only the value 1 switches sending to the single combined PDF.
     */
    private int combinePdfFlag = 0;


    HashMap<String, String> customerData, addressInfo;


    String codeLabel = "";

    // Sends the document by WhatsApp upload, the in-app mail screen or a share chooser.
    private void sendDocument(String dcType, String strRecipientName, String pdfName, String strInvoiceNumber, String strPayLink, String PayNowLinkSet, String strInvoiceId, boolean isFromLongPress, boolean isAttachment, boolean isSign1, boolean isSign2, boolean isWhatsApp, String messageServer, String email, String subject2, String message2, String fileName, String note2, String term, String stamt2, String addDate, String dueDate, String getAmtDue, String get_shipping_cost, String get_shipping_method, String mIsFrom, String offline, ArrayList<HashMap<String, String>> arrItemGrid, ArrayList<HashMap<String, String>> arrTempItemGrid, String salesOrderId, String pdfUrlLocal, String strOutputAccountId, File combinedFile) {

        String subject = subject2;
        String message = message2;

        // Pay-now links are inserted only when no payment gateway is configured. In that case any
        // remaining <paypal> token is then stripped from both subject and message, so the literal
        // tag never reaches the recipient.
        if(excludedInvoiceIds.size() == 0) {

            // The subject gets a link built from arrItemGrid only when companyValues and extraInfo
            // each hold exactly one entry, the Moon Mail Server is used, mIsFrom is non-empty,
            // offline is "1", isCompact is set, and moduleType is neither 5 nor 12.
            if (subjectCurrencies.size() == 1 && subjectPeopleIds.size() == 1 && messageServer.equals("Moon Mail Server") && mIsFrom.length() > 0 && offline.equalsIgnoreCase("1") && isCompact && moduleType != 5 && moduleType != 12) {
                String url = "<a href='" + utils.getPaymentUrl(codeAlt, currencyCode, companies.get(0).getApiToken(), "no", arrItemGrid, email, salesOrderId, codeStart, true) + "'><img src='" + "https://www.billing-vendor.example/public/assets/images/paynow.png" + "' width='100' height='30' /></a>";
                subject = subject2.replace("<paypal>", url).replace("<paypal>", url);
            }

            // This is the same gate for the message body, but keyed on customerData and
            // addressInfo and built from arrTempItemGrid. Subject and message can therefore get
            // links independently.
            if (bodyCurrencies.size() == 1 && bodyPeopleIds.size() == 1 && messageServer.equals("Moon Mail Server") && mIsFrom.length() > 0 && offline.equalsIgnoreCase("1") && isCompact && moduleType != 5 && moduleType != 12) {
                String url = "<a href='" + utils.getPaymentUrl(codeAlt, currencyCode, companies.get(0).getApiToken(), "no", arrTempItemGrid, email, salesOrderId, codeStart, true) + "'><img src='" + "https://www.billing-vendor.example/public/assets/images/paynow.png" + "' width='100' height='30' /></a>";
                message = message2.replace("<paypal>", url).replace("<paypal>", url);
            }
            subject = subject.replace("<paypal>", "");
            message = message.replace("<paypal>", "");
        }


        // moduleType 17 puts a button linking to pdfUrlLocal at <signature_link>. This happens
        // only on the Moon Mail Server and only when a URL is present.
        if(moduleType == 17){
            if (messageServer.equals("Moon Mail Server") && !pdfUrlLocal.isEmpty()) {
                String url = "<div class=\"button\" style=\"text-align: center;background-color:#f5f5f9;padding:10px 0px;width:200px !important;"+
                        "\"><a class=\"outer\" data-cke-saved-href=" + pdfUrlLocal + " href=" + pdfUrlLocal + " target=\"_blank\" " +
                        "style=\"background-color:#f5f5f9;font-weight: 700;text-align: center;font-size: 17px;text-decoration: none;\">" +
                        "<nobr>Invoice # " + strOutputAccountId + "</nobr></a></div>";
                message = message.replace("<signature_link>", url).replace("<signature_link>", url);
            }
        }

        // moduleType 18 does the same at the <invoice_link> placeholder.
        if(moduleType == 18){
            if (messageServer.equals("Moon Mail Server") && !pdfUrlLocal.isEmpty()) {
                String url = "<div class=\"button\" style=\"text-align: center;background-color:#f5f5f9;padding:10px 0px;width:200px !important;"+
                        "\"><a class=\"outer\" data-cke-saved-href=" + pdfUrlLocal + " href=" + pdfUrlLocal + " target=\"_blank\" " +
                        "style=\"background-color:#f5f5f9;font-weight: 700;text-align: center;font-size: 17px;text-decoration: none;\">" +
                        "<nobr>Invoice # " + strOutputAccountId + "</nobr></a></div>";
                message = message.replace("<invoice_link>", url).replace("<invoice_link>", url);
            }
        }


        String strHtmlBody;

        // An empty dcType drops its paragraph from the body, leaving the greeting, the document
        // number line and the links.
        if(dcType.equals("")) {

            strHtmlBody = "<html><body>Dear " + strRecipientName + "," +
                    "<br><br>" + pdfName + "#: " + strInvoiceId +
                    "<br>" + strInvoiceNumber + "<br><br>" + strPayLink + "<br>" + PayNowLinkSet + "</body></html>";
        } else {
            strHtmlBody = "<html><body>Dear " + strRecipientName + "," +
                    "<br><br>" + dcType + "<br><br>" + pdfName + "#: " + strInvoiceId +
                    "<br>" + strInvoiceNumber + "<br><br>" + strPayLink + "<br>" + PayNowLinkSet + "</body></html>";
        }

        // The PDF itself is attached only when isAttachment is set, logoBitmap2 is non-null and
        // the file exists on disk. isFromLongPress on its own adds no file.
        if (isAttachment || isFromLongPress) {

            if (isAttachment && logoBitmap2 != null) {
               if (pdfFile != null && pdfFile.exists()) {
                   attachmentPaths.add(pdfFile.getAbsolutePath());
              }
            }
        }

        // Signature files are attached when their entry's value is "sign1" or "sign2" and the
        // matching flag is set. getOther() must hold a File for those entries, or the cast throws
        // ClassCastException.
        for (int k = 0; k < keyValues.size(); k++) {
            if ((keyValues.get(k).getValue().equals("sign1") && isSign1) || (keyValues.get(k).getValue().equals("sign2") && isSign2)) {
                attachmentPaths.add(((File) keyValues.get(k).getOther()).getAbsolutePath());
            }
        }

        ArrayList<Uri> uris = new ArrayList<Uri>();

        dbHelper = new DatabaseHelper2(activity);
        dbHelper.open();
        // The combine_pdf setting is re-read on every send. If the row is absent, combinePdfFlag
        // keeps whatever it held before (0 at construction), so an earlier send can decide this
        // one.
        if (dbHelper.hasSetting(accountId, 2, "combine_pdf")) {
            combinePdfFlag = dbHelper.getSettingInt(accountId, 2, "combine_pdf");
        }
        dbHelper.close();

        // With combining on and a combined file present, that single file replaces every
        // individual attachment. Otherwise each collected path becomes its own content URI.
        if (combinePdfFlag == 1 && combinedFile != null) {
            // The authority string must match the FileProvider declared for the app. getUriForFile
            // throws IllegalArgumentException for a file outside the provider's configured paths.
            Uri uri = FileProvider.getUriForFile(activity, "com.evdedor.timetracker.provider", combinedFile);
            uris.add(uri);
        } else {
            for (String path : attachmentPaths) {
                File attachmentFile = new File(path);
                Uri uri = FileProvider.getUriForFile(activity, "com.evdedor.timetracker.provider", attachmentFile);
                uris.add(uri);
            }
        }

        // Removes the ",<sales_receipt#>" token to form the subject line used by every send path.
        String messageShort = subject.replace(",<sales_receipt#>", "");

        if (messageShort.contains(" From")) {
            messageShort.substring(0, messageShort.indexOf(" From"));
        }

        // WhatsApp sending goes through a server upload, not a share intent, so it needs a network
        // connection.
        if (isWhatsApp) {
            if (AppUtils.isNetworkAvailable(activity)) {
                bitmapHelper = new ApiRequester(activity, new ResponseListener() {
                    @Override
                    public void onResponse(String jsonObject, int from) {
                        try {
                            AppUtils.dismissProgress(activity);
                            final JSONObject json = new JSONObject(jsonObject);
                            // A reply without a "status" key, or with a status other than 200,
                            // 201, 202 or 400, is dropped silently. Only 200 records an activity.
                            if (json.has("status")) {
                                if (json.getInt("status") == 200) {
                                    // On success, the toast, the activity record and the state
                                    // reset run 500 ms later on the thread that created this
                                    // Handler.
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_SHORT).show();

                                                DatabaseHelper dbHelper = new DatabaseHelper(activity);
                                                dbHelper.open();

                                                // accountId picks the activity code: 17 logs a bill,
                                                // 14 logs a receipt, and 1 or any other value logs
                                                // an invoice. Each record gets a fresh "ACT-" plus
                                                // random UUID key and the current time.
                                                if (accountId == 1) {

                                                    String varPk = "ACT-" + UUID.randomUUID().toString();
                                                    // The first loaded record supplies the account id,
                                                    // number and fax fields, so getLoadedRecords must
                                                    // return at least one entry.
                                                    dbHelper.insertActivity(varPk, preferences.getString(AppConstants.COMPANY_ID_KEY, "1"), ((PaymentDetails) getLoadedRecords(InvoiceActionTask.this).get(0)).accountId,
                                                            ActivityConstants.accessRights.getInvoiceCode(),
                                                            ActivityConstants.accessRights.getActivityCategory(),
                                                            ((PaymentDetails) getLoadedRecords(InvoiceActionTask.this).get(0)).priority,
                                                            ((PaymentDetails) getLoadedRecords(InvoiceActionTask.this).get(0)).fax,
                                                            ((PaymentDetails) getLoadedRecords(InvoiceActionTask.this).get(0)).priority,
                                                            "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false,
                                                            0,customText.toString());
                                                } else if (accountId == 17) {
                                                    String varPk = "ACT-" + UUID.randomUUID().toString();
                                                    dbHelper.insertActivity(varPk, preferences.getString(AppConstants.COMPANY_ID_KEY, "1"), ((PaymentDetails) getLoadedRecords(InvoiceActionTask.this).get(0)).accountId,
                                                            ActivityConstants.accessRights.getBillCode(),
                                                            ActivityConstants.accessRights.getActivityCategory(),
                                                            ((PaymentDetails) getLoadedRecords(InvoiceActionTask.this).get(0)).priority,
                                                            ((PaymentDetails) getLoadedRecords(InvoiceActionTask.this).get(0)).fax,
                                                            ((PaymentDetails) getLoadedRecords(InvoiceActionTask.this).get(0)).priority,
                                                            "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false,
                                                            0,customText.toString());
                                                } else if (accountId == 14) {
                                                    String varPk = "ACT-" + UUID.randomUUID().toString();
                                                    dbHelper.insertActivity(varPk, preferences.getString(AppConstants.COMPANY_ID_KEY, "1"), ((PaymentDetails) getLoadedRecords(InvoiceActionTask.this).get(0)).accountId,
                                                            ActivityConstants.accessRights.getReceiptCode(),
                                                            ActivityConstants.accessRights.getActivityCategory(),
                                                            ((PaymentDetails) getLoadedRecords(InvoiceActionTask.this).get(0)).priority,
                                                            ((PaymentDetails) getLoadedRecords(InvoiceActionTask.this).get(0)).fax,
                                                            ((PaymentDetails) getLoadedRecords(InvoiceActionTask.this).get(0)).priority,
                                                            "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false,
                                                            0,customText.toString());
                                                } else {
                                                    String varPk = "ACT-" + UUID.randomUUID().toString();
                                                    dbHelper.insertActivity(varPk, preferences.getString(AppConstants.COMPANY_ID_KEY, "1"), ((PaymentDetails) getLoadedRecords(InvoiceActionTask.this).get(0)).accountId,
                                                            ActivityConstants.accessRights.getInvoiceCode(),
                                                            ActivityConstants.accessRights.getActivityCategory(),
                                                            ((PaymentDetails) getLoadedRecords(InvoiceActionTask.this).get(0)).priority,
                                                            ((PaymentDetails) getLoadedRecords(InvoiceActionTask.this).get(0)).fax,
                                                            ((PaymentDetails) getLoadedRecords(InvoiceActionTask.this).get(0)).priority,
                                                            "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false,
                                                            0,customText.toString());
                                                }
                                                dbHelper.close();
                                                AppUtils.clearAppState(activity);
                                            } catch (JSONException e) {
                                                e.printStackTrace();
                                            }
                                        }
                                    }, 500);
                                } else if (json.getInt("status") == 202) {
                                    Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_SHORT).show();
                                } else if (json.getInt("status") == 400) {
                                    Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_SHORT).show();
                                } else if (json.getInt("status") == 201) {
                                    Toast.makeText(activity, json.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, true);
                // The upload form takes its number and total from the first entry of invoices2,
                // and the company id from the first company. Both lists must be non-empty. The
                // success callback logs its activity against the same records.
                setInvoices(InvoiceActionTask.this, invoices2);
                HashMap<String, String> uploadData = new HashMap<>();
                uploadData.put("mobile_no", customText.toString());
                uploadData.put("company_id", companies.get(0).getCompanyId().toString());
                uploadData.put("number", invoices2.get(0).priority);
                uploadData.put("total_amount", invoices2.get(0).timezone);

                // module_type is set only for documentType 0, 1 or 3; any other value uploads
                // without one. The POS package labels type 0 as "Order" instead of "Invoice".
                if (documentType == 0) {
                    if (activity.getPackageName().equalsIgnoreCase("com.evdedor.posandroid")) {
                        uploadData.put("module_type", "Order");
                    } else {
                        uploadData.put("module_type", "Invoice");
                    }
                } else if (documentType == 1) {
                    uploadData.put("module_type", "Sales Receipt");
                } else if (documentType == 3) {
                    uploadData.put("module_type", "Bill");
                }

                uploadData.put("paynow_view_link", "");
                uploadData.put("contact_name", invoices2.get(0).company);
                uploadData.put("note", "");
                uploadData.put("terms_and_conditions", "");
                uploadData.put("is_paynow_link", "0");
                File myFile = new File(uris.get(0).getPath());
                ArrayList<File> filePathList = new ArrayList<>();
                // Only the first collected attachment path is uploaded, even when a combined PDF
                // exists. uris and attachmentPaths must both be non-empty, or get(0) throws
                // IndexOutOfBoundsException.
                filePathList.add(new File(attachmentPaths.get(0)));

                // The server reply arrives in the onResponse callback above.
                bitmapHelper.uploadMap(uploadData, filePathList, 1, ApiEndpoints.WHATSAPP_ENDPOINT, true);
            } else {
                Toast.makeText(activity, "Whatsapp not found!", Toast.LENGTH_LONG).show();
            }
        } else {

            // The Moon Mail Server path opens the in-app mail screen. Any other server value uses
            // a system share chooser.
            if (messageServer.equals("Moon Mail Server")) {
                Intent email1 = new Intent(activity, CustomEmail.class);
                email1.putExtra("To", email);
                email1.putExtra("Subject", messageShort);
                email1.putExtra("Body", message);
                email1.putExtra("text", pdfName);
                email1.putExtra("FileName", fileName + ".pdf");
                email1.putExtra("FileType", "PDF");

                // The mail screen category comes from moduleType 12 (sent as 12) or 5 (sent as 9).
                // Only when it is neither does the accountId become the category.
                if (moduleType == 12) {
                    email1.putExtra("category", 12);
                } else if (moduleType == 5) {
                    email1.putExtra("category", 9);
                } else {
                    email1.putExtra("category", accountId);
                }

                email1.putExtra("pk", selectedIds);
                email1.putExtra("note", note2);
                email1.putExtra("terms", term);
                email1.putExtra("state", strInvoiceId);
                email1.putExtra("amount", stamt2);

                // The branch order matters. accountId 14 and 17 are tested before moduleType 17,
                // so moduleType 17 reaches its own branch only with an accountId other than 1, 14
                // or 17. That branch sets CC/BCC but no fileName.
                if (accountId == 1 && moduleType != 17) {
                    if (companies.get(0).getCcEmails() != null) {
                        email1.putExtra("emailcc", companies.get(0).getCcEmails());
                    }
                    if (companies.get(0).getBccEmails() != null) {
                        email1.putExtra("emailbcc", companies.get(0).getBccEmails());
                    }
                    if (companies.get(0).getPdfFileName() != null) {
                        email1.putExtra("fileName", companies.get(0).getPdfFileName());
                    }
                } else if (accountId == 14) {
                    if (companies.get(0).getReceiptCcEmails() != null) {
                        email1.putExtra("emailcc", companies.get(0).getReceiptCcEmails());
                    }
                    if (companies.get(0).getReceiptCcEmails() != null) {
                        email1.putExtra("emailbcc", companies.get(0).getReceiptBccEmails());
                    }
                    if (companies.get(0).getReceiptFileName() != null) {
                        email1.putExtra("fileName", companies.get(0).getReceiptFileName());
                    }
                } else if (accountId == 17) {
                    if (companies.get(0).getBillCcEmails() != null) {
                        email1.putExtra("emailcc", companies.get(0).getBillCcEmails());
                    }
                    if (companies.get(0).getBillBccEmails() != null) {
                        email1.putExtra("emailbcc", companies.get(0).getBillBccEmails());
                    }
                    if (companies.get(0).getBillFileName() != null) {
                        email1.putExtra("fileName", companies.get(0).getBillFileName());
                    }
                }
                else if (moduleType == 17) {
                    if (companies.get(0).getInvoiceCcEmails() != null) {
                        email1.putExtra("emailcc", companies.get(0).getInvoiceCcEmails());
                    }
                    if (companies.get(0).getInvoiceBccEmails() != null) {
                        email1.putExtra("emailbcc", companies.get(0).getInvoiceBccEmails());
                    }
                }

                email1.putExtra("date", addDate);
                email1.putExtra("dueDate", dueDate);
                email1.putExtra("AmountDue", getAmtDue);
                email1.putExtra("font_size", companies.get(0).getFontSize());
                email1.putExtra("font_style", companies.get(0).getFontStyle());
                email1.putExtra("shipping_cost", get_shipping_cost);
                email1.putExtra("shipping_method", get_shipping_method);
                email1.putExtra("HtmlBody", strHtmlBody);

                dbHelper = new DatabaseHelper2(activity);
                dbHelper.open();
                if (dbHelper.hasSetting(accountId, 2, "combine_pdf")) {
                    combinePdfFlag = dbHelper.getSettingInt(accountId, 2, "combine_pdf");
                }
                dbHelper.close();

                // "filesURI" carries plain file-system path strings, not content URIs. The
                // combined file is wrapped in a one-element list so both branches pass a list.
                if (combinePdfFlag == 1 && combinedFile != null) {
                    ArrayList<Object> checkArray = new ArrayList<>();
                    checkArray.add(combinedFile.getPath());
                    email1.putExtra("filesURI", checkArray);
                } else {
                    email1.putExtra("filesURI", attachmentPaths);
                }

                // pendingEmail is a one-shot global recipient. When set, it overrides "To" and is
                // cleared here, so the next send falls back to the email parameter.
                if (!AppConstants.pendingEmail.equalsIgnoreCase("")) {
                    email1.putExtra("To", AppConstants.pendingEmail);
                    AppConstants.pendingEmail = "";
                }

                email1.putExtra("selection", "1");

                if (accountId == 1 && moduleType != 17) {
                    email1.putExtra("invoiceSelection", "invoice");
                } else if (accountId == 14) {
                    email1.putExtra("invoiceSelection", "salesreceipt");
                } else if (accountId == 17) {
                    email1.putExtra("invoiceSelection", "bill");
                } else if (moduleType == 17) {
                    email1.putExtra("invoiceSelection", "invoice");
                }

                // Request code 4555 routes the mail screen's result to the activity's
                // onActivityResult. The isFromBackPDF flag is written after the screen is
                // launched.
                activity.startActivityForResult(email1, 4555);
                preferences.edit().putBoolean("isFromBackPDF", true).apply();
            } else {
                // invoices2 is replaced with an empty list on the share path, so later reads of
                // its first entry would throw.
                invoices2 = new ArrayList<>();
                Intent intentEmail = new Intent(Intent.ACTION_SEND_MULTIPLE);
                intentEmail.setType("application/pdf");

                // Newlines become <br> because Html.fromHtml treats raw line breaks as whitespace
                // and would join the lines.
                if (message != null && !message.equalsIgnoreCase("")) {
                    message = message.replace("\n","<br>");
                }

                intentEmail.putExtra(Intent.EXTRA_TEXT, Html.fromHtml("<html><body>" + message + "</body></html>"));
                intentEmail.putExtra(Intent.EXTRA_SUBJECT, messageShort);

                if (!AppConstants.pendingEmail.equalsIgnoreCase("")) {
                    intentEmail.putExtra(Intent.EXTRA_EMAIL, new String[]{AppConstants.pendingEmail});
                    AppConstants.pendingEmail = "";
                }

                // Default BCC and CC go in first. The per-type lists below write to the same
                // EXTRA_CC and EXTRA_BCC keys, so whenever a per-type list is non-empty it
                // replaces the default.
                if (companies.get(0).getDefaultBcc() != null && !companies.get(0).getDefaultBcc().equalsIgnoreCase("")) {
                    intentEmail.putExtra(Intent.EXTRA_BCC, new String[]{companies.get(0).getDefaultBcc()});
                }

                if (companies.get(0).getDefaultCc() != null && !companies.get(0).getDefaultCc().equalsIgnoreCase("")) {
                    intentEmail.putExtra(Intent.EXTRA_CC, new String[]{companies.get(0).getDefaultCc()});
                }

                if (accountId == 1 && moduleType != 17) {
                    if (companies.get(0).getCcEmails() != null && companies.get(0).getCcEmails().size() > 0) {
                        ArrayList<String> values = companies.get(0).getCcEmails();
                        String[] stringArray = values.toArray(new String[values.size()]);
                        intentEmail.putExtra(Intent.EXTRA_CC, TextUtils.join(",", stringArray).split(","));
                    }

                    if (companies.get(0).getBccEmails() != null && companies.get(0).getBccEmails().size() > 0) {
                        ArrayList<String> valuesCc = companies.get(0).getBccEmails();
                        String[] stringArrayCc = valuesCc.toArray(new String[valuesCc.size()]);
                        intentEmail.putExtra(Intent.EXTRA_BCC, TextUtils.join(",", stringArrayCc).split(","));
                    }
                } else if (accountId == 14) {
                    if (companies.get(0).getReceiptCcEmails() != null && companies.get(0).getReceiptCcEmails().size() > 0) {
                        intentEmail.putExtra(Intent.EXTRA_CC, TextUtils.join(",", companies.get(0).getReceiptCcEmails()).split(","));
                    }

                    if (companies.get(0).getReceiptBccEmails() != null && companies.get(0).getReceiptBccEmails().size() > 0) {
                        intentEmail.putExtra(Intent.EXTRA_BCC, TextUtils.join(",", companies.get(0).getReceiptBccEmails()).split(","));
                    }
                } else if (accountId == 17) {
                    if (companies.get(0).getBillCcEmails() != null && companies.get(0).getBillCcEmails().size() > 0) {
                        intentEmail.putExtra(Intent.EXTRA_CC, TextUtils.join(",", companies.get(0).getBillCcEmails()).split(","));
                    }

                    if (companies.get(0).getBillBccEmails() != null && companies.get(0).getBillBccEmails().size() > 0) {
                        intentEmail.putExtra(Intent.EXTRA_BCC, TextUtils.join(",", companies.get(0).getBillBccEmails()).split(","));
                    }
                }
                else if (moduleType == 17) {
                    if (companies.get(0).getInvoiceCcEmails() != null && companies.get(0).getInvoiceCcEmails().size() > 0) {
                        intentEmail.putExtra(Intent.EXTRA_CC, TextUtils.join(",", companies.get(0).getInvoiceCcEmails()).split(","));
                    }
                    if (companies.get(0).getInvoiceBccEmails() != null && companies.get(0).getInvoiceBccEmails().size() > 0) {
                        intentEmail.putExtra(Intent.EXTRA_BCC, TextUtils.join(",", companies.get(0).getInvoiceBccEmails()).split(","));
                    }
                }


                // Attachments travel as content URIs so the receiving app can read them through
                // the FileProvider.
                intentEmail.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                // Sending through the share chooser requires a logged-in user when customerData
                // and addressInfo each hold at most one entry. A missing, empty or "0"
                // current_user_id shows an alert and returns without sending anything.
                if (bodyCurrencies.size() <= 1 && bodyPeopleIds.size() <= 1) {
                    if (preferences.getString("current_user_id", "") == null || preferences.getString("current_user_id", "").equalsIgnoreCase("") || preferences.getString("current_user_id", "").equalsIgnoreCase("0")) {
                        utils.showAlertDialog(activity, preferences.getString("AlertKey", "Alert"), preferences.getString("LoginrequeirMsgKey", "Login is required for this operation, login with your Acme ID."), preferences.getString("OkeyKey", "OK"), "no", false, false, "no", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.cancel();
                            }
                        }, null, null, false);
                        return;
                    }
                    // No app can take the share intent, so fall back to the in-app mail screen
                    if (activity.getPackageManager().resolveActivity(intentEmail, 0) == null) {
                        // This fallback screen gets only the default CC/BCC and the individual
                        // attachment paths. The per-type lists and the combined PDF chosen above
                        // are not passed on.
                        Intent customEmail = new Intent(activity, CustomEmail.class);
                        customEmail.putExtra("To", email);
                        customEmail.putExtra("Subject", messageShort);
                        customEmail.putExtra("Body", message);
                        customEmail.putExtra("text", pdfName);
                        customEmail.putExtra("FileName", fileName + ".pdf");
                        customEmail.putExtra("FileType", "PDF");
                        customEmail.putExtra("note", note2);
                        customEmail.putExtra("terms", term);
                        customEmail.putExtra("state", strInvoiceId);
                        customEmail.putExtra("amount", stamt2);
                        customEmail.putExtra("emailcc", companies.get(0).getDefaultCc());
                        customEmail.putExtra("emailbcc", companies.get(0).getDefaultBcc());
                        customEmail.putExtra("date", addDate);
                        customEmail.putExtra("dueDate", dueDate);
                        customEmail.putExtra("AmountDue", getAmtDue);
                        customEmail.putExtra("font_size", companies.get(0).getFontSize());
                        customEmail.putExtra("font_style", companies.get(0).getFontStyle());
                        customEmail.putExtra("shipping_cost", get_shipping_cost);
                        customEmail.putExtra("shipping_method", get_shipping_method);
                        customEmail.putExtra("HtmlBody", strHtmlBody);
                        customEmail.putExtra("filesURI", attachmentPaths);

                        if (!AppConstants.pendingEmail.equalsIgnoreCase("")) {
                            customEmail.putExtra("To", AppConstants.pendingEmail);
                            AppConstants.pendingEmail = "";
                        }

                        customEmail.putExtra("selection", "1");
                        activity.startActivity(customEmail);
                    } else {
                        activity.startActivity(Intent.createChooser(intentEmail, preferences.getString("ChooseKey", "Choose")));
                    }
                }
                else {
                    activity.startActivity(Intent.createChooser(intentEmail, preferences.getString("ChooseKey", "Choose")));
                }
            }
        }
    }

    /**
     * Static entry point that runs payment data collection on the given builder.
     */
    static void preparePdfContent(InvoiceActionTask invoicePdfBuilder) {
        invoicePdfBuilder.collectPaymentInvoices();
    }

    /**
     * Prints two texts side by side, each split at width 21. The longer side sets the line count
     * and the shorter side is padded with "". For example, 3 left chunks and 1 right chunk give
     * three lines, the last two with an empty right column.
     */
    private void addLinePairs(String leftText, String rightText) {

        ArrayList<String> leftChunks = new ArrayList<>();
        ArrayList<String> rightChunks = new ArrayList<>();
        // If the first split throws, both lists stay empty and nothing prints. If only the second
        // throws, the left text prints alone.
        try {
            leftChunks = splitIntoChunks(leftText, 21);
            rightChunks = splitIntoChunks(rightText, 21);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (leftChunks.size() >= rightChunks.size()) {
            for (int i = 0; i < leftChunks.size(); i++) {
                if (rightChunks.size() > i) {
                    printLeftRightLine(leftChunks.get(i), rightChunks.get(i));
                } else {
                    printLeftRightLine(leftChunks.get(i), "");
                }
            }
        } else {
            for (int k = 0; k < rightChunks.size(); k++) {
                if (leftChunks.size() > k) {
                    printLeftRightLine(leftChunks.get(k), rightChunks.get(k));
                } else {
                    printLeftRightLine("", rightChunks.get(k));
                }
            }
        }
    }

    /**
     * Static entry point that passes raw bytes to the builder's writer.
     */
    static void writeStream(InvoiceActionTask invoicePdfBuilder, byte[] data) {
        invoicePdfBuilder.writeBytes(data);
    }

    /**
     * Holds the state for one document action: rendering, sharing, duplicating selected records into
     * another document type, and receipt printing. Many fields are reassigned by each step, so a step
     * reads whatever the previous step left there.
     */
    String headerText = "";
    String selectionMode = "Multiple";


    ArrayList<HashMap<String, String>> itemRows2;

    HashMap<String, String> detailValues;
    HashMap<String, String> summaryValues;
    private ArrayList<String> textLines = new ArrayList<>();


    int counter = 0;
    boolean printHeader = true;
    /**
     * Characters per printed receipt line, used to pad left and right text in printLeftRightLine.
     */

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
    static void accessWriteNewLine(InvoiceActionTask builder) {
        builder.writeNewLine();
    }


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
                            database = new ImageInfoStore();
                            attachmentImages = database.getSpecificImages(activity,
                                    invoices.get(0).accountId, "imagetoinvoice", 4);
                            // Each note sums only the amounts of its own source's lines
                            taxAmounts.clear();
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
                                localDB.updateTaxTotal(creditNoteId, invoices.get(0).memo);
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
                        CompanyDetailLoader loadCompanyDetail = new CompanyDetailLoader();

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
                                    invoices.get(0).accountId, "imagetoinvoice", 4);

                            // Each note sums only the amounts of its own source's lines
                            taxAmounts.clear();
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
                                localDB.updateTaxTotal(creditNoteId, invoices.get(0).memo);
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
    static void accessShareFile(InvoiceActionTask builder, File file) {
        builder.printFile(file);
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
                                    invoices.get(0).accountId, "imagetoinvoice", 4);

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
                        CompanyDetailLoader loadCompanyDetail = new CompanyDetailLoader();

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
                                    invoices.get(0).accountId, "imagetoinvoice", 4);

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
    static String accessDashLine(InvoiceActionTask builder) {
        return builder.buildDivider();
    }

    /**
     * Static pass-through that forwards every argument unchanged, in the same order, to
     * sendDocument.
     */
    static void accessSendDocument(InvoiceActionTask builder, String text1, String text2, String text3, String text4,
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
                                    getHandler(InvoiceActionTask.this).sendEmptyMessage(0);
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
                                getHandler(InvoiceActionTask.this).sendEmptyMessage(0);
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
        CompanyDetailLoader loadCompanyDetail = new CompanyDetailLoader();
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

    ArrayList<PaymentDetails> paymentDetails;
    private ArrayList<InvoiceRow> invoiceRows;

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


    boolean printRequested = false;

    String extraText = "";
    Bitmap previewBitmap = null;

    /**
     * 0 is treated as an invoice and 3 as a bill; any other value is treated as a sales receipt by
     * the delete dialog and the duplicate broadcast.
     */


    private ArrayList<String> pendingLines = new ArrayList<>();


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
                // copyInvoiceToDB2 reads the source from invoices, as the copies' dialog loads it.
                paymentDetails = invoices = list;
                AppConstants.loadingDetails = false;
                // An id whose details come back null or empty is skipped, so no broadcast is sent
                // for it.
                if (list != null && list.size() > 0) {
                    // paymentDetails and attachmentImages are both set for this id before the copy
                    // calls, and the invoice row is copied before its task lines, item lines and
                    // taxes.
                    attachmentImages = (database = new ImageInfoStore()).getSpecificImages(activity, paymentDetails.get(0).accountId,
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

    static CompletionListener getCompletionListener(InvoiceActionTask builder) {
        return builder.completionListener;
    }

    static Handler getHandler(InvoiceActionTask builder) {
        return builder.messageHandler;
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
                        Iterator<Map.Entry<String, String>> it = status.entrySet().iterator();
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
                            completeTask(InvoiceActionTask.this);
                        } else {
                            InvoiceDetailStore detailStore = new InvoiceDetailStore();
                            setInvoices(InvoiceActionTask.this, new ArrayList<PaymentDetails>());

                            for (int i = 0; i < actionIds.size(); i++) {
                                db.updateInvoiceStatus(actionIds.get(i), "active", String.valueOf(documentType));

                                AppConstants.loadingDetails = true;
                                // This expects every id to load at least one record, because the
                                // activity entry below reads priority and fax from get(0) of the
                                // loaded list.
                                setInvoices(InvoiceActionTask.this, detailStore.loadInvoiceDetails(activity, actionIds.get(i),
                                        "ONE", "", "no", "", "", accountId));
                                AppConstants.loadingDetails = false;

                                db.insertActivity(
                                        "ACT-" + UUID.randomUUID().toString(),
                                        preferences.getString(AppConstants.userIdKey, "1"),
                                        actionIds.get(i),
                                        activityType,
                                        ActivityConstants.Companion.activeAction(),
                                        ((PaymentDetails) getLoadedRecords(InvoiceActionTask.this).get(0)).priority,
                                        ((PaymentDetails) getLoadedRecords(InvoiceActionTask.this).get(0)).fax,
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
                        getCompletionListener(InvoiceActionTask.this).onDone();

                    }
                }, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.cancel();
                        // The No button also reports completion, so the caller is told the task is
                        // done whichever button is pressed.
                        getCompletionListener(InvoiceActionTask.this).onDone();

                    }
                }, null, true);
    }

    static int getCombinePdfFlag(InvoiceActionTask builder) {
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
                        setInvoices(InvoiceActionTask.this, new ArrayList<PaymentDetails>());

                        for (int i = 0; i < selectedIds.size(); i++) {

                            AppConstants.loadingDetails = true;
                            // The details must be loaded before the rows are deleted, because the
                            // activity entry reads priority and fax from the loaded record.
                            // Loading after the delete would find nothing.
                            setInvoices(InvoiceActionTask.this, detailStore.loadInvoiceDetails(activity, selectedIds.get(i),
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
                                    ((PaymentDetails) getLoadedRecords(InvoiceActionTask.this).get(0)).priority,
                                    ((PaymentDetails) getLoadedRecords(InvoiceActionTask.this).get(0)).fax,
                                    "",
                                    "",
                                    "", 0, 0, Calendar.getInstance().getTimeInMillis(),
                                    0, false, 0
                            );

                        }

                        db.closeDatabase();

                        getCompletionListener(InvoiceActionTask.this).onDone();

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

    static int getMaxCount(InvoiceActionTask builder) {
        return builder.maxCount;
    }

    static OutputStream getOutputStream(InvoiceActionTask builder) {
        return builder.outputStream;
    }

    static ArrayList getLoadedRecords(InvoiceActionTask builder) {
        return builder.invoices;
    }

    static ArrayList getInvoiceRows(InvoiceActionTask builder) {
        return builder.invoiceRows;
    }

    static String getDataLabel(InvoiceActionTask builder) {
        return builder.dataLabel;
    }

    static int getFailureCount(InvoiceActionTask builder) {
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

    static BitmapCallback getBitmapCallback(InvoiceActionTask builder) {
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

    static ApiRequester getBitmapHelper(InvoiceActionTask builder) {
        return builder.bitmapHelper;
    }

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

    static void setOutputName(InvoiceActionTask invoicePdfBuilder, String string) {
        invoicePdfBuilder.dataLabel = string;
    }

    static void setEmailOption(InvoiceActionTask invoicePdfBuilder, int i) {
        invoicePdfBuilder.combinePdfFlag = i;
    }

    /** The on_print setting: 1 marks printed drafts sent (paid when nothing is due). */
    private int printOption = 0;

    static int getPrintOption(InvoiceActionTask invoicePdfBuilder) {
        return invoicePdfBuilder.printOption;
    }

    static void setPrintOption(InvoiceActionTask invoicePdfBuilder, int option) {
        invoicePdfBuilder.printOption = option;
    }

    /** One invoice's rendered file: printed for module 11, else mailed, as mergePdfs does for several. */
    static void openFinalPdf(InvoiceActionTask invoicePdfBuilder, File file) {
        if (invoicePdfBuilder.moduleType == 11) {
            invoicePdfBuilder.printFile(file);
        } else {
            invoicePdfBuilder.isEnabled = true;
            invoicePdfBuilder.sendInvoiceEmails(false, file);
        }
    }

    static int getEmailOption(InvoiceActionTask invoicePdfBuilder) {
        return invoicePdfBuilder.combinePdfFlag;
    }

    /** Loads the PDF page for the page at pageIndex. */
    static void advanceStep(InvoiceActionTask invoicePdfBuilder) {
        invoicePdfBuilder.loadPdfPreview();
    }

    static int getPageCount(InvoiceActionTask invoicePdfBuilder) {
        return invoicePdfBuilder.pageCount;
    }

    static void setPageCount(InvoiceActionTask invoicePdfBuilder, int count) {
        invoicePdfBuilder.pageCount = count;
    }

    static void accessSetOutputStream(InvoiceActionTask invoicePdfBuilder, OutputStream stream) {
        invoicePdfBuilder.outputStream = stream;
    }

    static void setPageLimit(InvoiceActionTask invoicePdfBuilder, int i) {
        invoicePdfBuilder.maxCount = i;
    }

    /**
     * This value is the pendingLines index that loadPdfPreview writes out, so it must be in range
     * whenever pendingLines is non-empty.
     */
    static void setPageNumber(InvoiceActionTask invoicePdfBuilder, int i) {
        invoicePdfBuilder.failureCount = i;
    }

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
        boolean[] injected = {false};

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
                            getBitmapCallback(InvoiceActionTask.this).onBitmapReady(null);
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
            public void onPageFinished(WebView view, String loadedUrl) {
                // onPageFinished can run more than once for one WebView, so this gate injects the
                // invoice data only on the first call.
                if (!injected[0]) {
                    injected[0] = true;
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

    HashMap<String, Object> extraFields = new HashMap<>();


    static void triggerPrintLeftRightLine(InvoiceActionTask invoicePdfBuilder, String string, String string2) {
        invoicePdfBuilder.printLeftRightLine(string, string2);
    }


    static void refreshPreview(InvoiceActionTask invoicePdfBuilder) {
        invoicePdfBuilder.performAction();
    }

    static void setInvoices(InvoiceActionTask invoicePdfBuilder, ArrayList<PaymentDetails> arrayList) {
        invoicePdfBuilder.invoices2 = invoicePdfBuilder.invoices = arrayList;
    }

    /** The row PdfTask loads for one id at a time to write its status and activity entries. */
    private ArrayList<PaymentDetails> invoiceDetails = new ArrayList<>();

    static ArrayList<PaymentDetails> getInvoiceDetails(InvoiceActionTask task) {
        return task.invoiceDetails;
    }

    static void setInvoiceDetails(InvoiceActionTask task, ArrayList<PaymentDetails> list) {
        task.invoiceDetails = list;
    }

    /** After collectActionIds (action 0, or action 7 on a recurring selection): the trash/activate dialog. */
    static void finishPendingAction(InvoiceActionTask task) {
        task.confirmTrashOrActivate();
    }

    /** Action 10 (after the location permission): connects to the saved printer off the UI thread. */
    static void processSelection(InvoiceActionTask task) {
        task.connectPrinter();
    }

    /** Once the Bluetooth socket's stream is set, prints the receipt as the TCP path does. */
    static void accessAfterPrint(InvoiceActionTask task) {
        task.printReceipt();
    }

    /**
     * This bitmap is what putQrCode embeds as the QR image.
     */
    static void setQrBitmap(InvoiceActionTask invoicePdfBuilder, Bitmap bitmap) {
        invoicePdfBuilder.logoBitmap = bitmap;
    }

    static void showErrorDialog(InvoiceActionTask invoicePdfBuilder) {
        invoicePdfBuilder.showMoveClientDialog();
    }

    static void showPrintDialog(InvoiceActionTask invoicePdfBuilder) {
        invoicePdfBuilder.showDeleteDialog();
    }

    static void showPaymentDialog(InvoiceActionTask invoicePdfBuilder) {
        invoicePdfBuilder.connectPrinter();
    }

    static void setOutputStream(InvoiceActionTask invoicePdfBuilder, OutputStream outputStream) {
        invoicePdfBuilder.outputStream = outputStream;
    }

    ArrayList<HashMap<String, String>> arrayListForItem;


    public void copyTasklineToDB3(String invoiceId, String type) {

        try {
            ArrayList<ContactRecord> valuesArray = new TaskLineLoader().loadTaskLines(activity, "", invoiceId,type);

            TaxInfoLoader taxDetail = new TaxInfoLoader();

            for (int i = 0; i < valuesArray.size(); i++) {

                ArrayList<String> taxIdArray = new ArrayList<>();
                ArrayList<TaxItem> taxArray = new ArrayList<>();

                double itemTaxTotal = 0;
                double TotalItemPrice = 0;
                double TotalTaxPrice = 0;

                if (taxInclusive){
                    TotalItemPrice = 0;
                    // A positive region is applied to the line total. When phone is "1", region is
                    // a percentage of postcode × country (2 × 50 at 10 gives 10); otherwise it is
                    // taken as a fixed amount.
                    if (Double.parseDouble(valuesArray.get(i).getRegion()) > 0) {
                        if (valuesArray.get(i).getPhone().equals("1")){
                            TotalItemPrice = (Double.parseDouble(valuesArray.get(i).getPostcode()) * Double.parseDouble(valuesArray.get(i).getCountry())) * Double.parseDouble(valuesArray.get(i).getRegion() ) / 100;
                        }
                        else{
                            TotalItemPrice = Double.parseDouble(valuesArray.get(i).getRegion());
                        }
                    }

                    // The gross line total, postcode × country, which in inclusive mode still
                    // contains its taxes.
                    TotalTaxPrice = (Double)(Double.parseDouble(valuesArray.get(i).getPostcode()) * Double.parseDouble(valuesArray.get(i).getCountry()) );
                }

                String globalTax = "";

                // Tax ids from extra win over tag; tag is read only when extra is null or empty,
                // even if the extra JSON fails to parse.
                if (valuesArray.get(i).getExtra()!=null && !valuesArray.get(i).getExtra().equalsIgnoreCase("")){

                    try {
                        JSONObject editLabourItemTagObject = new JSONObject(valuesArray.get(i).getExtra());

                        if (editLabourItemTagObject.has("Tax1")){
                            JSONArray tagItemJson = editLabourItemTagObject.getJSONArray("Tax1");
                            // A missing "taxType" throws before any id is added, so the line is
                            // then handled as having no taxes.
                            globalTax = editLabourItemTagObject.getString("taxType");

                            for (int taxCount = 0; taxCount < tagItemJson.length(); taxCount++) {
                                taxIdArray.add(tagItemJson.getString(taxCount));
                            }
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
                else if (valuesArray.get(i).getTag()!=null && !valuesArray.get(i).getTag().equalsIgnoreCase("")) {

                    // Tag is a comma list of tax ids; each part is trimmed, and empty parts are
                    // kept as empty ids.
                    ArrayList<String> stateCountryArray = new ArrayList<>(Arrays.asList(valuesArray.get(i).getTag().trim().split(",")));

                    for (int j = 0; j < stateCountryArray.size(); j++) {
                        taxIdArray.add(stateCountryArray.get(j).trim());
                    }
                }

                if (taxIdArray.size() > 0) {

                    if (taxInclusive) {
                        for (int itemTax = 0; itemTax < taxIdArray.size(); itemTax++) {
                            // The lookup must return at least one tax; an empty result throws and
                            // the outer catch stops all remaining lines.
                            taxArray.add(taxDetail.loadTaxes(activity, "usedtaxtoinvoice", invoiceId, taxIdArray.get(itemTax)).get(0));
                        }

                        double totalPercentage = 0;
                        double extraTax = 0;

                        for (int count = 0; count < taxArray.size(); count++) {
                            String taxRate = taxArray.get(count).getRate();
                            String taxType = taxArray.get(count).getType();

                            // Only mode "2" splits taxes here: "P" rates add up as percentages,
                            // every other rate counts as a flat amount.
                            if (globalTax.equalsIgnoreCase("2")) {
                                if (taxType.equalsIgnoreCase("P"))
                                    totalPercentage += Double.parseDouble(taxRate);
                                else
                                    extraTax += Double.parseDouble(taxRate);
                            }
                        }
                        // Share of the inclusive price that belongs to the percentage taxes
                        double extraPriceForLabour = TotalTaxPrice * totalPercentage / (100 + totalPercentage);

                        for (int taxCount = 0; taxCount < taxArray.size(); taxCount++) {
                            String taxName = taxArray.get(taxCount).getName();

                            if (globalTax.equalsIgnoreCase("2")) {
                                DatabaseHelper myDB = new DatabaseHelper(activity);
                                myDB.openDatabase();

                                saveTaxEntry(myDB, taxName, taxIdArray.get(taxCount), Double.parseDouble(taxArray.get(taxCount).getRate()), "", taxArray.get(taxCount).getType(), globalTax, taxArray.get(taxCount).getCode(), "");
                                myDB.closeDatabase();
                            }
                        }


                        // Removes the included taxes to leave the net price: 110 with a 10% tax
                        // and no flat tax gives 110 − 10 = 100.
                        TotalTaxPrice -= (extraTax+extraPriceForLabour);

                        for (int taxCount = 0; taxCount < taxArray.size(); taxCount++) {
                            String taxName = taxArray.get(taxCount).getName();
                            String taxRate = taxArray.get(taxCount).getRate();
                            String taxType = taxArray.get(taxCount).getType();

                            // Modes "" and "1" add each tax on top of the net price instead of
                            // extracting it.
                            if (globalTax.equalsIgnoreCase("") || globalTax.equalsIgnoreCase("1")) {


                                    if (taxType.equalsIgnoreCase("P"))
                                        itemTaxTotal += (Double.parseDouble(taxRate) * TotalTaxPrice) / 100;
                                    else
                                        itemTaxTotal += Double.parseDouble(taxRate);


                                // This checks the first tax of the line on every pass, so the
                                // first tax's group members are saved once per tax.
                                if (taxArray.get(0).getType().equalsIgnoreCase("G")) {

                                    ArrayList<String> taxItemIdArray = utils.getTaxIdList(taxArray.get(0).getExtra1());

                                    for (int j=0;j<taxItemIdArray.size();j++){
                                        ArrayList<TaxItem> taxStatelabourArray = taxDetail.loadTaxes(activity, "usedtaxtoinvoice", invoiceId, taxItemIdArray.get(j));

                                        DatabaseHelper myDB1 = new DatabaseHelper(activity);
                                        myDB1.openDatabase();
                                        saveTaxEntry(myDB1, taxStatelabourArray.get(0).getName(), taxStatelabourArray.get(0).getId(), Double.parseDouble(taxStatelabourArray.get(0).getRate()), taxStatelabourArray.get(0).getLabel(), taxStatelabourArray.get(0).getType(), globalTax, taxStatelabourArray.get(0).getCode(), taxStatelabourArray.get(0).getExtra1());
                                        myDB1.closeDatabase();
                                    }
                                }

                                DatabaseHelper myDB = new DatabaseHelper(activity);
                                myDB.openDatabase();
                                saveTaxEntry(myDB, taxName, taxIdArray.get(taxCount), Double.parseDouble(taxArray.get(taxCount).getRate()), "", taxArray.get(taxCount).getType(), globalTax, taxArray.get(taxCount).getCode(), taxArray.get(0).getExtra1());
                                myDB.closeDatabase();
                            }
                        }

                        // The amount recorded for the line: net price plus added taxes plus the
                        // extracted percentage share, minus the item price.
                        double getUltimateTaxRate = TotalTaxPrice+itemTaxTotal+extraPriceForLabour-TotalItemPrice;

                        // In inclusive mode each line adds exactly one entry, with or without
                        // taxes, so entries follow line order.
                        taxAmounts.add(String.valueOf(getUltimateTaxRate));


                    }
                    else {


                            for (int taxLabour = 0; taxLabour < taxIdArray.size(); taxLabour++) {

                                ArrayList<TaxItem> taxStatelabourArray = taxDetail.loadTaxes(activity, "usedtaxtoinvoice", invoiceId, taxIdArray.get(taxLabour));

                                // Without a taxType from extra, the first tax's mode is used for
                                // the rest of this line.
                                if (globalTax.equalsIgnoreCase(""))
                                    globalTax = taxStatelabourArray.get(0).getType();

                                // A group tax saves each of its member taxes before saving the
                                // group entry itself.
                                if (taxStatelabourArray.get(0).getType().equalsIgnoreCase("G")){

                                    ArrayList<String> taxItemIdArray = utils.getTaxIdList(taxStatelabourArray.get(0).getExtra1());

                                    for (int j=0;j<taxItemIdArray.size();j++){
                                        ArrayList<TaxItem> taxStatelabourArray1 = taxDetail.loadTaxes(activity, "usedtaxtoinvoice", invoiceId, taxItemIdArray.get(j));

                                        // Every save opens and closes its own DatabaseHelper.
                                        DatabaseHelper myDB1 = new DatabaseHelper(activity);
                                        myDB1.openDatabase();
                                        saveTaxEntry(myDB1, taxStatelabourArray1.get(0).getName(), taxStatelabourArray1.get(0).getId(), Double.parseDouble(taxStatelabourArray1.get(0).getRate()), taxStatelabourArray1.get(0).getLabel(), taxStatelabourArray1.get(0).getType(), globalTax, taxStatelabourArray1.get(0).getCode(), taxStatelabourArray1.get(0).getExtra1());
                                        myDB1.closeDatabase();
                                    }
                                }


                                DatabaseHelper myDB = new DatabaseHelper(activity);
                                myDB.openDatabase();
                                saveTaxEntry(myDB, taxStatelabourArray.get(0).getName(), taxIdArray.get(taxLabour), Double.parseDouble(taxStatelabourArray.get(0).getRate()), taxStatelabourArray.get(0).getLabel(), taxStatelabourArray.get(0).getType(), globalTax, taxStatelabourArray.get(0).getCode(), taxStatelabourArray.get(0).getExtra1());
                                myDB.closeDatabase();
                            }
                    }
                }
                else if (taxInclusive) {
                    // A line with no taxes records its gross total minus the item price.
                    double getUltimateTaxRate = TotalTaxPrice-TotalItemPrice;
                    taxAmounts.add(String.valueOf(getUltimateTaxRate));
                }
            }
        }
        catch(Exception ex) {
            Log.e("InvoiceDetail", "copyTasklineToDB()->" + ex.toString());
        }
    }

    public void finishPdf(boolean exportInvoice) {
        // The file passed on is always null here.
        File mainFile = null;
        sendInvoiceEmails(exportInvoice, mainFile);
    }
}
