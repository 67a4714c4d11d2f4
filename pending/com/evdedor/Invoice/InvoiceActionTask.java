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

import app.detail.AppUtils;
import app.detail.ClientInfo;
import app.detail.CreditDetailLoader;
import app.detail.ImageItem;
import app.detail.InvoiceDetailStore;
import app.detail.PaymentDetails;
import app.detail.PeopleDetail;
import app.detail.PeopleDetailStore;

import j5.AppConstants;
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
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import m5.ActivityConstants;
import m5.DatabaseHelper;
import m5.DatabaseHelper2;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.json.JSONArray;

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
        return task.buildFormattedLines(list, index);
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
            data.setInvoicePK(selectedInvoices.get(i).pk);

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
        task.balanceColumnWidths(first, second);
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
        String stImageName = dbh.getImageInfo(preferences.getString(AppConstants.COMPANY_ID_KEY, "IMGINFO-" + UUID.randomUUID().toString())).getNames();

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

    private ArrayList<PeopleDetail> peopleDetails;

    ArrayList<String> taxAmounts;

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
            String colour_id = "1";
            ArrayList<String> colourId = new ArrayList<>();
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
                    colour_id = dbh.getCreditNoteNumber("1");
                } else {
                    colour_id = dbh.getCreditNoteNumber("0");
                }

                AppConstants.isSilentLoad = false;
                dbh.close();

                for (int i = 0; i < clientinfoArrayList1.size(); i++) {

                    // This is a single pass over the full list. The number is bumped each time it
                    // equals an entry's sync id, so a bumped value is only compared against the
                    // entries that come after it.
                    if (colour_id.equalsIgnoreCase(clientinfoArrayList1.get(i).getSyncId())) {
                        colour_id = AppUtils.incrementNumber(clientinfoArrayList1.get(i).getSyncId());
                    }
                }

            } else {
                colour_id = "1";
            }

            if (clientinfoArrayList.size() > 0) {

                for (int i = 0; i < clientinfoArrayList.size(); i++) {

                    colourId.add(clientinfoArrayList.get(i).getSyncId());

                    // The id just added is part of the check, so a match with the current trashed
                    // entry also bumps the number. This keeps the new number clear of trashed
                    // credit notes.
                    if (colourId.contains(colour_id)) {
                        colour_id = AppUtils.incrementNumber(colour_id);
                    }

                }
            }

            // An empty number from the database or from incrementing falls back to "1".
            if (colour_id.equalsIgnoreCase("")) {
                colour_id = "1";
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
                    colour_id,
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
                        colour_id,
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
                        colour_id,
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
                        "", "", "", "", attachmentImages.get(0).fileName, "", "4", attachmentImages.get(0).getPath(), preferences.getString("current_user_id", "0"), 0, "", "", false, 0L, 0L);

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
            shareFile(outputFile);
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
            List<TableCreditNoteInfo> list = dbh.getCreditNoteInfo(creditNoteId);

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
}
