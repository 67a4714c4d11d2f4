package com.evdedor.Invoice;

import android.app.Activity;
import android.content.SharedPreferences;
import android.util.Log;

import com.evdedor.timetracker.R;

import app.detail.AppUtils;
import app.detail.CompanyInfo;
import app.detail.ClientInfo;
import app.detail.CreditDetailLoader;
import app.detail.ImageItem;
import detail.ItemLineLoader;
import app.detail.LineItem;
import app.detail.ContactRecord;
import app.detail.PeopleDetail;
import app.detail.TaskLineLoader;
import app.detail.TaxInfoLoader;
import app.detail.TaxItem;

import common.AppConstants;
import database.ActivityConstants;
import database.DatabaseHelper;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.UUID;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Copies the first entry of invoices into a new credit or debit note, then copies its item lines,
 * task lines and used taxes. The caller must set activity, invoices, invoiceLoader2, preferences
 * and appUtils first. copyCreditNoteToDb must run before the line copies, because it sets
 * creditNoteId, which every copied line is attached to.
 */
public class InvoiceCopyHelper {

    ArrayList<ImageItem> attachments;
    ArrayList<CompanyInfo> companies;
    ArrayList<ClientInfo> invoices;
    Activity activity;
    AppUtils appUtils;
    CreditDetailLoader invoiceLoader2;
    ArrayList<PeopleDetail> customers;
    String estimateId = "";
    /**
     * estimateId and greetingText are written unchanged into every copied item and task line.
     */
    String greetingText = "", fileTitle = "", fileSuffix = "", currentFilePath = "";
    String billId = "";

    int noteType = 0; // 0 = Credit Note ; 1 = Debit Note
    String creditNoteId = "";
    SharedPreferences preferences;

    /**
     * The DatabaseHelper is built from the activity parameter, but the loaders and string lookups
     * use the activity field, so both must be usable. Any exception, including a number that fails
     * to parse, abandons the remaining steps and is only logged.
     */
    public void copyCreditNoteToDb(Activity activity) {
        try {
            long currentTime;
            String rate2;
            ArrayList<String> itemIdArray1 = new ArrayList<>();
            DatabaseHelper db = new DatabaseHelper(activity);
            ArrayList<ImageItem> attachedImageList = new ArrayList<>();
            ArrayList<LineItem> itemLineList = new ArrayList<>();
            // The flag is raised only around the two loadDetails calls and lowered straight after
            // them.
            AppConstants.isCopyingRecords = true;

            ArrayList<ClientInfo> deleteEstimateDataList = invoiceLoader2.loadDetails(this.activity, "","ALL",
                    this.activity.getResources().getString(R.string.trash), "no", "", "");

            ArrayList<ClientInfo> estDetailList = invoiceLoader2.loadDetails(this.activity, "","ALL",
                    this.activity.getResources().getString(R.string.all), "no", "", "");
            AppConstants.isCopyingRecords = false;
            if (deleteEstimateDataList.size()>0){
                for (int i =0 ;i<deleteEstimateDataList.size();i++){
                    itemIdArray1.add(deleteEstimateDataList.get(i).getId());
                }
            }

            // Status is compared with the app's localized string resources, so this only matches
            // statuses stored in the same language as the current resources.
            if (invoices.get(0).getStatus().equals(this.activity.getResources()
                    .getString(R.string.menu_applied)) || invoices.get(0).getStatus().equals(this.activity.getResources()
                    .getString(R.string.partial))){
                // Applied or partial invoices copy with a rate2 of 0. Any other status copies its
                // balance instead.
                double balceDue = Double.parseDouble(invoices.get(0).getTotal());
                rate2 = "0";
            }else{
                rate2 = invoices.get(0).getBalance();
            }

            currentTime = Calendar.getInstance().getTimeInMillis();

            db.open();

            // Credit notes and debit notes are numbered from separate sequences, chosen by the "0"
            // or "1" argument.
            if(noteType == 0){
                billId = db.getNextNoteNumber("0");
            } else {
                billId = db.getNextNoteNumber("1");
            }

            // Kept in a field so that addTitleRow and addHeaderRow can attach their lines to this
            // note.
            creditNoteId = "CRE-"+UUID.randomUUID().toString();
            // The amount argument is total minus balance, e.g. total "100" and balance "40" give
            // 60.0. Total, balance, discount and tax total must all parse as doubles. The new note
            // always starts with the menu_unused status and is dated now.
            db.insertCreditNote(creditNoteId, 1, 1,
                    1, 1, 1, invoices.get(0).getClientId(), String.valueOf(Calendar.getInstance().getTimeInMillis()), String.valueOf(Calendar.getInstance().getTimeInMillis()),
                    Double.parseDouble(invoices.get(0).getTotal()) - Double.parseDouble(invoices.get(0).getBalance()), Double.parseDouble(rate2), Double.parseDouble(invoices.get(0).getDiscount()),
                    Double.parseDouble(invoices.get(0).getTaxTotal()), Double.parseDouble(invoices.get(0).getTotal()), invoices.get(0).getCurrency(),
                    "", "", "", "", "",
                    invoices.get(0).getNotes(), this.activity.getResources().getString(R.string.menu_unused), invoices.get(0).getTerms(), billId, "", invoices.get(0).getReference(), "",
                    "active", invoices.get(0).getShipping(), "", invoices.get(0).getAdjustment(), "", preferences.getString("current_user_id", "0"),
                    0, Calendar.getInstance().getTimeInMillis(), false, currentTime,
                    currentTime, noteType);

            // The activity log type follows noteType, so the log's create event always matches the
            // kind of note inserted above.
            if(noteType == 0){
                db.insertActivityLog("ACT-" + UUID.randomUUID().toString(), preferences.getString(AppConstants.KEY_COMPANY_ID, "1"),
                        creditNoteId, ActivityConstants.Companion.getCreateCreditNote(), ActivityConstants.Companion.getAdded(), billId,
                        invoices.get(0).getClientId(), "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false,
                        0);
            }else{
                db.insertActivityLog("ACT-" + UUID.randomUUID().toString(), preferences.getString(AppConstants.KEY_COMPANY_ID, "1"),
                        creditNoteId, ActivityConstants.Companion.getCreateDebitNote(), ActivityConstants.Companion.getAdded(), billId,
                        invoices.get(0).getClientId(), "", "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false,
                        0);
            }

            // Only the first attachment is copied. A null or empty list adds no image row.
            if(attachments != null && attachments.size()>0){
                db.insertImageInfo("IMGINFO-"+UUID.randomUUID().toString(), 1, 1,
                        preferences.getString(AppConstants.KEY_COMPANY_ID, ""), creditNoteId,"","","","", attachments.get(0).path,
                        "", "4", attachments.get(0).getName(),
                        preferences.getString("current_user_id", "0"), 0, "", "", false, 0L, 0L);
            }
            db.close();

        }catch (Exception e){
            Log.e("Error in","copyCreditToDB()->"+e.toString());
        }
    }

    /**
     * Copies the item lines of aEstId into new rows owned by creditNoteId. Each copy gets a fresh
     * ITEM- id and a 1-based position in loaded order.
     */
    public void addTitleRow(String aEstId, String bedate){
        try{

            ItemLineLoader test = new ItemLineLoader();
            ArrayList<LineItem> invoicedetailItemlineList = test.loadItemLines(activity, "", aEstId, bedate);

            DatabaseHelper db = new DatabaseHelper(activity);
            db.open();
            for (int j = 0; j < invoicedetailItemlineList.size(); j++) {
                String uniqueId = "ITEM-" + UUID.randomUUID();
                // A null taxIds becomes "" before the insert and the tax update.
                if(invoicedetailItemlineList.get(j).taxIds == null){
                    invoicedetailItemlineList.get(j).taxIds = "";
                }
                db.insertItemLine(uniqueId, 1, 1, j + 1, invoicedetailItemlineList.get(j).name, estimateId,
                        greetingText, invoicedetailItemlineList.get(j).description, invoicedetailItemlineList.get(j).quantity + "", invoicedetailItemlineList.get(j).rate + "",
                        invoicedetailItemlineList.get(j).unit, invoicedetailItemlineList.get(j).amount + "", invoicedetailItemlineList.get(j).discount, creditNoteId,
                        invoicedetailItemlineList.get(j).itemType,
                        preferences.getString("current_user_id", "0"), 0, Calendar.getInstance().getTimeInMillis(), false,
                        "","", 0L, 0L, 0.0, "");
                // Taxes are written after the insert, against the same uniqueId, so the row must
                // exist first.
                db.updateItemLineTaxes(uniqueId, invoicedetailItemlineList.get(j).taxIds,
                        invoicedetailItemlineList.get(j).taxInfo);

            }

            db.close();
        }catch (Exception e){
            Log.e("InvoiceDetail","copyItemlineToDB()->"+e.toString());
        }

    }

    /**
     * Copies the task lines of aEstId into new rows owned by creditNoteId, with fresh TASKLINE-
     * ids and 1-based positions.
     */
    public void addHeaderRow(String aEstId, String bdate){

        try{
            TaskLineLoader test = new TaskLineLoader();
            ArrayList<ContactRecord>billDetailTaskList = test.loadTaskLines(activity, "", aEstId, bdate);

            String calenderRate = "";
            DatabaseHelper db = new DatabaseHelper(activity);
            db.open();
            for (int j = 0; j < billDetailTaskList.size(); j++) {
                // A rate of "NaN", in any letter case, is stored as "0.0". Other rates are copied
                // as text.
                if(billDetailTaskList.get(j).getRate().equalsIgnoreCase("NAN")){
                    calenderRate = "0.0";
                }else{
                    calenderRate = billDetailTaskList.get(j).getRate();
                }
                String uniqueId = "TASKLINE-" + UUID.randomUUID();
                if(billDetailTaskList.get(j).getTaxIds().isEmpty())
                    billDetailTaskList.get(j).setTaxIds("");

                db.insertTaskLine(uniqueId, 1, 1, j + 1,
                        billDetailTaskList.get(j).getName(),
                        estimateId, greetingText,
                        billDetailTaskList.get(j).getDescription(), calenderRate, billDetailTaskList.get(j).getHours(),
                        billDetailTaskList.get(j).getAmount(), billDetailTaskList.get(j).getDate(), "", billDetailTaskList.get(j).getNotes(),
                        "",creditNoteId,
                        billDetailTaskList.get(j).getTaskType(),
                        preferences.getString("current_user_id", "0"), 0, Calendar.getInstance().getTimeInMillis(), false,
                        0L,0L,"");

                db.updateTaskLineTaxes(uniqueId, billDetailTaskList.get(j).getTaxIds(), billDetailTaskList.get(j).getTaxInfo());

            }

            db.close();
        }catch (Exception e){
            Log.e("Error in","copyTasklineToDB()->"+e.toString());
        }

    }

    /**
     * Records every tax used by the item lines of bestinationId. Only ids found in a line's
     * taxInfo JSON are saved here.
     */
    public void addItemRows(String bestinationId, String cdate){
        try{
            ItemLineLoader test = new ItemLineLoader();
            ArrayList<LineItem>ectDetailItemlineList  = test.loadItemLines(activity, "", bestinationId, cdate);
            ArrayList<String>splittedTxtItems;


            for (int h = 0; h < ectDetailItemlineList.size(); h++) {

                // Defaults to "1". It is replaced by the JSON "taxType" when a "Tax1" array is
                // present.
                String taxType = "1";
                ArrayList<String> taxArrayTemp = new ArrayList<>();
                ArrayList<String> taxArrayTemp2 = new ArrayList<>();
                ArrayList<String> taxArrayGT = new ArrayList<>();
                // taxInfo JSON takes precedence over the comma-separated taxIds.
                if (ectDetailItemlineList.get(h).taxInfo != null && !ectDetailItemlineList.get(h).taxInfo.equalsIgnoreCase("")) {
                    try {
                        JSONObject actualobj = new JSONObject(ectDetailItemlineList.get(h).taxInfo);

                        if (actualobj.has("Tax1")) {
                            JSONArray json_array;
                            json_array = actualobj.getJSONArray("Tax1");
                            taxType = actualobj.getString("taxType");
                            for (int z = 0; z < json_array.length(); z++) {
                                taxArrayTemp.add(json_array.getString(z));
                            }
                        }
                    } catch (Exception e) {
                        // Malformed JSON is only printed, and that line then counts as having no
                        // JSON taxes.
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    if (ectDetailItemlineList.get(h).taxIds != null && !ectDetailItemlineList.get(h).taxIds.equalsIgnoreCase("")) {
                        splittedTxtItems = new ArrayList<>(Arrays.asList(ectDetailItemlineList.get(h).taxIds.trim().split(",")));
                        for (int p = 0; p < splittedTxtItems.size(); p++) {
                            taxArrayGT.add(splittedTxtItems.get(p).trim());
                        }
                    }
                }

                TaxInfoLoader test2 = new TaxInfoLoader();

                if (taxArrayTemp.size() > 0) {
                    for (int tx = 0; tx < taxArrayTemp.size(); tx++) {

                        // Each tax id is looked up on its own. An empty result makes get(0) throw,
                        // and that ends the copy for all remaining lines.
                        ArrayList<TaxItem> usedTaxLst = test2.loadTaxes(activity, "usedtaxtocreditnote", bestinationId, taxArrayTemp.get(tx));

                        // Only an empty taxType from the JSON falls back to the mode of the first
                        // looked-up tax, and that mode then applies to the rest of the line.
                        if (taxType.equalsIgnoreCase("")) {
                            taxType = usedTaxLst.get(0).getTaxMode();
                        }

                        // group taxes also store each of their member taxes
                        if (usedTaxLst.get(0).getType().equalsIgnoreCase("G")) {
                            ArrayList<String> getGroupTaxIdIntoArray = appUtils
                                    .splitGroupTaxIds(usedTaxLst.get(0).getGroupTaxIds());

                            for (int z = 0; z < getGroupTaxIdIntoArray.size(); z++) {
                                ArrayList<TaxItem> usedTaxLst2 = test2.loadTaxes(activity, "usedtaxtocreditnote", bestinationId, getGroupTaxIdIntoArray.get(z));

                                DatabaseHelper db = new DatabaseHelper(activity);
                                db.open();
                                saveUsedTax(db, usedTaxLst2.get(0).getName(), usedTaxLst2.get(0).getTaxId(),
                                        Double.parseDouble(usedTaxLst2
                                                .get(0).getRate()),
                                        usedTaxLst2.get(0).getDescription(), usedTaxLst2.get(0).getType(), usedTaxLst2.get(0).getGroupTaxIds(),
                                        taxType, usedTaxLst2.get(0).getCompound());
                                db.close();
                            }

                        }
                        // The tax itself is saved after its group members. Repeated ids are saved
                        // once per occurrence, with no de-duplication here.
                        DatabaseHelper db = new DatabaseHelper(activity);
                        db.open();
                        saveUsedTax(db, usedTaxLst.get(0).getName(), taxArrayTemp.get(tx),
                                Double.parseDouble(usedTaxLst
                                        .get(0).getRate()),
                                usedTaxLst.get(0).getDescription(),
                                usedTaxLst.get(0).getType(),
                                taxType,
                                usedTaxLst.get(0).getGroupTaxIds(), usedTaxLst.get(0).getCompound());
                        db.close();

                    }
                }


            }
        }catch (Exception e){
            Log.e("InvoiceDetail","copyItemlineTAXToDB()->"+e.toString());
        }
    }

    /**
     * Records every tax used by the task lines of cid. Unlike addItemRows, this also saves ids
     * from the comma-separated taxIds when taxInfo is empty.
     */
    public void addTotalRow(String cid, String cedate){
        try{

            TaskLineLoader test = new TaskLineLoader();
            ArrayList<ContactRecord>billDetailTaskList = test.loadTaskLines(activity, "", cid, cedate);

            ArrayList<String>splittedTxtItems;

            TaxInfoLoader test2 = new TaxInfoLoader();

            for (int j = 0; j < billDetailTaskList.size(); j++) {

                // Starts empty, so a line without a JSON taxType takes the mode of its first
                // looked-up tax.
                String taxType = "";
                ArrayList<String> taxArrayTemp = new ArrayList<>();
                ArrayList<String> taxArrayTemp2 = new ArrayList<>();
                if (billDetailTaskList.get(j).getTaxInfo() != null && !billDetailTaskList.get(j).getTaxInfo().equalsIgnoreCase("")) {
                    try {
                        JSONObject actualobj = new JSONObject(billDetailTaskList.get(j).getTaxInfo());

                        if (actualobj.has("Tax1")) {
                            JSONArray json_array;
                            json_array = actualobj.getJSONArray("Tax1");
                            taxType = actualobj.getString("taxType");
                            for (int z = 0; z < json_array.length(); z++) {
                                taxArrayTemp.add(json_array.getString(z));
                            }
                        }
                    } catch (Exception e) {
                        try {
                            e.printStackTrace();
                        } catch (Exception e1) {
                            e1.printStackTrace();
                        }
                    }
                } else {
                    // Ids are split on commas and trimmed, e.g. " T1, T2" gives "T1" and "T2".
                    if (billDetailTaskList.get(j).getTaxIds() != null && !billDetailTaskList.get(j).getTaxIds().equalsIgnoreCase("")) {
                        splittedTxtItems = new ArrayList<>(Arrays.asList(billDetailTaskList.get(j).getTaxIds().trim().split(",")));
                        for (int k = 0; k < splittedTxtItems.size(); k++) {
                            taxArrayTemp.add(splittedTxtItems.get(k).trim());
                        }
                    }
                }

                if (taxArrayTemp.size() > 0) {
                    for (int tx = 0; tx < taxArrayTemp.size(); tx++) {

                        // An empty lookup result throws here and ends the copy for all remaining
                        // task lines.
                        ArrayList<TaxItem> usedTaxLst = test2.loadTaxes(activity,"usedtaxtocreditnote",cid,taxArrayTemp.get(tx));

                        if (taxType.equalsIgnoreCase("")) {
                            taxType = usedTaxLst.get(0).getTaxMode();
                        }

                        // group taxes also store each of their member taxes
                        if (usedTaxLst.get(0).getType().equalsIgnoreCase("G")) {
                            ArrayList<String> getGroupTaxIdIntoArray = appUtils
                                    .splitGroupTaxIds(usedTaxLst.get(0).getGroupTaxIds());

                            for (int z = 0; z < getGroupTaxIdIntoArray.size(); z++) {
                                ArrayList<TaxItem> usedTaxLst2 = test2.loadTaxes(activity,"usedtaxtocreditnote",cid,getGroupTaxIdIntoArray.get(z));


                                // Member taxes inherit the group tax's mode, not their own.
                                if (taxType.equalsIgnoreCase("")) {
                                    taxType = usedTaxLst.get(0).getTaxMode();
                                }
                                DatabaseHelper db = new DatabaseHelper(activity);
                                db.open();
                                saveUsedTax(db,usedTaxLst2.get(0).getName(), usedTaxLst2.get(0).getTaxId(),
                                        Double.parseDouble(usedTaxLst2
                                                .get(0).getRate()),
                                        usedTaxLst2.get(0).getDescription(), usedTaxLst2.get(0).getType(), usedTaxLst2.get(0).getGroupTaxIds(),
                                        taxType, usedTaxLst2.get(0).getCompound() );
                                db.close();
                            }

                        }
                        // A new connection is opened and closed for every save.
                        DatabaseHelper db = new DatabaseHelper(activity);
                        db.open();
                        saveUsedTax(db,usedTaxLst.get(0).getName(), taxArrayTemp.get(tx),
                                Double.parseDouble(usedTaxLst
                                        .get(0).getRate()),
                                usedTaxLst.get(0).getDescription(),
                                usedTaxLst.get(0).getType(),
                                taxType,
                                usedTaxLst.get(0).getGroupTaxIds(), usedTaxLst.get(0).getCompound() );
                        db.close();

                    }
                }

            }

        }catch (Exception e){
            Log.e("InvoiceDetail","copyTasklineToDB()->"+e.toString());
        }
    }

}
