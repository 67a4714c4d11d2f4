package com.evdedor.Invoice;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.evdedor.timetracker.R;

import app.detail.AppUtils;
import app.detail.ContactRecord;
import app.detail.ExpenseItemLoader;
import app.detail.ImageItem;
import app.detail.InvoiceDetailStore;
import app.detail.ItemDetails;
import app.detail.LineItem;
import app.detail.PaymentDetailLoader;
import app.detail.PaymentDetails;
import app.detail.TaskLineLoader;
import app.detail.TaxInfoLoader;
import app.detail.TaxItem;

import common.AppConstants;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import database.ActivityConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Copies the document in invoices.get(0) into a new invoice or estimate. The copy methods set
 * invoiceId, estimateId and creditNoteId, and the line copy methods read them. Call a copy method
 * first so the copied lines attach to the new record and not to an earlier one.
 */
public class InvoiceActionTask {
    ArrayList<PaymentDetails> invoices;
    Activity activity;
    boolean taxInclusive = false;
    AppUtils utils;
    public SharedPreferences preferences;
    ArrayList<ImageItem> attachmentImages;
    String invoiceId = "";
    String estimateId;
    String creditNoteId = "";
    int documentType = 0;
    int accountId = 1;
    ArrayList<String> attachmentNames;
    ArrayList<HashMap<String, String>> itemRows;
    ArrayList<String> taxAmounts;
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
                    paymentlist.add(invList.get(i).invoiceNumber);
                }
            }

            double total = Double.parseDouble(invoices.get(0).total);
            String paidamt = "";

            // A paid or partial source starts the copy with 0 paid. Any other status carries its
            // paidAmount over.
            if (invoices.get(0).status.equals(activity.getResources().getString(R.string.paid)) || invoices.get(0).status.equals(activity.getResources().getString(R.string.partial))) {
                paidamt = "0";
            } else {
                paidamt = invoices.get(0).paidAmount;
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
            if (invoices.get(0).balance == null || invoices.get(0).balance.equalsIgnoreCase(""))
                due = "0.0";
            else
                due = invoices.get(0).balance;

            // A copy is a draft unless documentType is 1, which is stored as paid.
            String status = activity.getResources().getString(R.string.draft);

            if (documentType == 1) {
                status = activity.getResources().getString(R.string.paid);
            }

            DatabaseHelper dbh = new DatabaseHelper(activity);
            dbh.open();
            String invoicetypeName = dbh.getInvoiceTypeName(String.valueOf(documentType));
            // invoiceType, total, subTotal, discount and paidamt must be numeric. A parse failure
            // jumps to the catch and skips every later step.
            dbh.insertInvoice(invoiceId, 1, 1, 1, Integer.parseInt(invoices.get(0).invoiceType), invoices.get(0).clientId, String.valueOf(duedate), String.valueOf(Calendar.getInstance().getTimeInMillis())
                    , total, Double.parseDouble(paidamt), Double.parseDouble(due), Double.parseDouble(invoices.get(0).subTotal), Double.parseDouble(invoices.get(0).total), invoices.get(0).reference, "", invoices.get(0).address, status, invoices.get(0).paymentMethod,
                    invoicetypeName, invoices.get(0).projectId, "active", invoices.get(0).balance, invoices.get(0).labourNote, invoices.get(0).discountType, preferences.getString("current_user_id", "0"), 0, Calendar.getInstance().getTimeInMillis(), false, Double.parseDouble(invoices.get(0).discount), invoices.get(0).shippingAddress, invoices.get(0).paymentTerms, invoices.get(0).billingAddress
                    , "0", "", "", "", "", documentType, invoices.get(0).orderNumber, 0L, 0L, "");

            // The activity kind depends on documentType: 0, 3, or any other value.
            if (documentType == 0) {

                String activityId = "ACT-" + UUID.randomUUID().toString();

                dbh.insertActivity(activityId, preferences.getString(AppConstants.companyIdKey, "1"), invoiceId, ActivityConstants.Companion.getInvoiceActivity(), ActivityConstants.Companion.getCreatedAction(), invoicetypeName, invoices.get(0).clientId, "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0);

            } else if (documentType == 3) {

                String activityId = "ACT-" + UUID.randomUUID().toString();

                dbh.insertActivity(activityId, preferences.getString(AppConstants.companyIdKey, "1"), invoiceId, ActivityConstants.Companion.getTypeThreeInvoiceActivity(), ActivityConstants.Companion.getCreatedAction(), invoicetypeName, invoices.get(0).clientId, "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0);
            } else {

                String activityId = "ACT-" + UUID.randomUUID().toString();

                dbh.insertActivity(activityId, preferences.getString(AppConstants.companyIdKey, "1"), invoiceId, ActivityConstants.Companion.getOtherInvoiceActivity(), ActivityConstants.Companion.getCreatedAction(), invoicetypeName, invoices.get(0).clientId, "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0);
            }

            // For documentType 1, a payment of the full total is recorded against the new invoice.
            // This happens only when the first credit note row for the source id has a non-empty
            // referenceId, which becomes the payment reference.
            if (documentType == 1) {

                PaymentDetailLoader clsPaymentDetail = new PaymentDetailLoader();
                ArrayList<ItemDetails> clsItem;
                clsItem = clsPaymentDetail.getCreditNotes(activity, "specificAll", invoices.get(0).id, "", "", "");

                String refid;

                if (clsItem.size() > 0) {
                    if (!clsItem.get(0).referenceId.isEmpty()) {
                        refid = clsItem.get(0).referenceId;
                        DatabaseHelper2 db2 = new DatabaseHelper2(activity);
                        db2.open();

                        String payId = "PAY-" + UUID.randomUUID().toString();

                        dbh.insertPayment(payId, 1, 1, String.valueOf(utils.getCurrentDate()), Double.parseDouble(invoices.get(0).total), "", refid, "", preferences.getString("current_user_id", "0"), 0, Calendar.getInstance().getTimeInMillis(), false, db2.getDefaultCurrency(), invoiceId, invoices.get(0).clientId, 0L, 0L);

                        db2.close();
                    }
                }


            }

            // Only the first attachment is copied.
            if (attachmentImages != null && attachmentImages.size() > 0) {
                String infoid = "IMGINFO-" + UUID.randomUUID().toString();
                dbh.insertImageInfo(infoid, 1, 1, preferences.getString(AppConstants.companyIdKey, ""), "", "", invoiceId, "", "", attachmentImages.get(0).fileName, "", "4", attachmentImages.get(0).getFilePath(), preferences.getString("current_user_id", "0"), 0, "", "", false, 0L, 0L);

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

            double total = Double.parseDouble(invoices.get(0).total);
            String paidamt = "";
            if (invoices.get(0).status.equals(activity.getResources().getString(R.string.paid)) || invoices.get(0).status.equals(activity.getResources().getString(R.string.partial))) {
                paidamt = "0";
            } else {
                paidamt = invoices.get(0).paidAmount;
            }

            // The invoice and credit note ids are cleared so later line copies attach only to the
            // new estimate.
            invoiceId = "";
            estimateId = "EST-" + UUID.randomUUID().toString();
            creditNoteId = "";
            long timecreated = Calendar.getInstance().getTimeInMillis();
            // Unlike the invoice copy, balance is parsed with no empty check, so a null or empty
            // balance ends in the catch.
            dbh.insertEstimate(estimateId, 1, 1, 1, type, invoices.get(0).clientId, String.valueOf(Calendar.getInstance().getTimeInMillis()), total,
                    Double.parseDouble(paidamt), Double.parseDouble(invoices.get(0).balance), Double.parseDouble(invoices.get(0).subTotal), Double.parseDouble(invoices.get(0).total), invoices.get(0).reference,
                    "", activity.getResources().getString(R.string.draft), invoices.get(0).address, paymentMethod, invoicetypeName, "", "active", invoices.get(0).balance, labourNote, invoices.get(0).discountType, preferences.getString("current_user_id", "0"), 0,
                    Calendar.getInstance().getTimeInMillis(), false, Double.parseDouble(invoices.get(0).discount), invoices.get(0).shippingAddress, invoices.get(0).billingAddress, timecreated, timecreated);

            // The activity kind depends on type: 0, 2, 3, or any other value.
            if (type == 0) {

                String activityId = "ACT-" + UUID.randomUUID().toString();

                dbh.insertActivity(activityId, preferences.getString(AppConstants.companyIdKey, "1"), estimateId, ActivityConstants.Companion.getEstimateActivity(), ActivityConstants.Companion.getCreatedAction(), invoicetypeName, invoices.get(0).clientId, "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0);

            } else if (type == 2) {

                String activityId = "ACT-" + UUID.randomUUID().toString();

                dbh.insertActivity(activityId, preferences.getString(AppConstants.companyIdKey, "1"), estimateId, ActivityConstants.Companion.getTypeTwoEstimateActivity(), ActivityConstants.Companion.getCreatedAction(), invoicetypeName, invoices.get(0).clientId, "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0);
            } else if (type == 3) {

                String activityId = "ACT-" + UUID.randomUUID().toString();

                dbh.insertActivity(activityId, preferences.getString(AppConstants.companyIdKey, "1"), estimateId, ActivityConstants.Companion.getTypeThreeEstimateActivity(), ActivityConstants.Companion.getCreatedAction(), invoicetypeName, invoices.get(0).clientId, "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0);
            } else {

                String activityId = "ACT-" + UUID.randomUUID().toString();

                dbh.insertActivity(activityId, preferences.getString(AppConstants.companyIdKey, "1"), estimateId, ActivityConstants.Companion.getOtherEstimateActivity(), ActivityConstants.Companion.getCreatedAction(), invoicetypeName, invoices.get(0).clientId, "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0);
            }

            // Only the first attachment is copied, linked through the estimate id column.
            if (attachmentImages != null && attachmentImages.size() > 0) {
                String infoid = "IMGINFO-" + UUID.randomUUID().toString();
                dbh.insertImageInfo(infoid, 1, 1, preferences.getString(AppConstants.companyIdKey, ""), "", estimateId, "", "", "", attachmentImages.get(0).fileName, "", "4", attachmentImages.get(0).getFilePath(), preferences.getString("current_user_id", "0"), 0, "", "", false, 0L, 0L);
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
                            String taxVal = taxList.get(k).getValue();
                            String taxBy = taxList.get(k).getTaxBy();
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
                                saveTaxEntry(dbh, taxName, taxId.get(k), Double.parseDouble(taxList.get(k).getValue()), "", taxList.get(k).getTaxBy(), taxtype, taxList.get(k).getTaxNumber(), "");
                                dbh.close();

                            }
                        }

                        // Net amount before included taxes. With taxtotal 110, a 10% included tax
                        // and no flat tax, value1 is 110*10/110 = 10 and value is 100.
                        double value = taxtotal - (value1 + f);

                        for (int k = 0; k < taxList.size(); k++) {

                            String taxName = taxList.get(k).getName();
                            String taxVal = taxList.get(k).getValue();
                            String taxBy = taxList.get(k).getTaxBy();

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
                                if (taxList.get(0).getTaxBy().equalsIgnoreCase("G")) {

                                    ArrayList<String> listGroupTax = utils.getGroupTaxIds(taxList.get(0).getGroupId());

                                    for (int j = 0; j < listGroupTax.size(); j++) {
                                        ArrayList<TaxItem> groupTax;
                                        groupTax = clsTaxInfo.loadTaxes(activity,"usedtaxtoinvoice",currency,listGroupTax.get(j));

                                        DatabaseHelper dbh = new DatabaseHelper(activity);
                                        dbh.open();
                                        saveTaxEntry(dbh, groupTax.get(0).getName(), groupTax.get(0).getTaxId(), Double.parseDouble(groupTax.get(0).getValue()), groupTax.get(0).getGroupName(), groupTax.get(0).getTaxBy(), taxtype, groupTax.get(0).getTaxNumber(), groupTax.get(0).getGroupId());
                                        dbh.close();

                                    }
                                }
                                DatabaseHelper dbh = new DatabaseHelper(activity);
                                dbh.open();
                                saveTaxEntry(dbh, taxName, taxId.get(k), Double.parseDouble(taxList.get(k).getValue()), "", taxList.get(k).getTaxBy(), taxtype, taxList.get(k).getTaxNumber(), taxList.get(0).getGroupId());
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
                                taxtype = taxItem.get(0).getTaxType();
                            }

                            if (taxItem.get(0).getTaxBy().equalsIgnoreCase("G")) {

                                ArrayList<String> listGroupTax = utils.getGroupTaxIds(taxItem.get(0).getGroupId());

                                for (int j = 0; j < listGroupTax.size(); j++) {
                                    ArrayList<TaxItem> groupTax;
                                    groupTax = clsTaxInfo.loadTaxes(activity,"usedtaxtoinvoice",currency,listGroupTax.get(j));

                                    DatabaseHelper dbh = new DatabaseHelper(activity);
                                    dbh.open();
                                    saveTaxEntry(dbh, groupTax.get(0).getName(), groupTax.get(0).getTaxId(), Double.parseDouble(groupTax.get(0).getValue()), groupTax.get(0).getGroupName(), groupTax.get(0).getTaxBy(), taxtype, groupTax.get(0).getTaxNumber(), groupTax.get(0).getGroupId());
                                    dbh.close();

                                }
                            }


                            DatabaseHelper dbh = new DatabaseHelper(activity);
                            dbh.open();
                            saveTaxEntry(dbh, taxItem.get(0).getName(), taxId.get(k), Double.parseDouble(taxItem.get(0).getValue()), taxItem.get(0).getGroupName(), taxItem.get(0).getTaxBy(), taxtype, taxItem.get(0).getTaxNumber(), taxItem.get(0).getGroupId());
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

}
