package com.evdedor.Invoice;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import androidx.core.content.FileProvider;
import com.evdedor.PDFActivity.PDFViewer;
import com.evdedor.db.model.TableCreditNoteInfo;
import com.evdedor.db.model.TableEstimateInfo;
import com.evdedor.db.model.TableInvoiceInfo;
import com.evdedor.timetracker.R;

import constants.AppConstants;
import database.DatabaseHelper;
import app.detail.AppUtils;
import app.detail.ClientInfo;
import app.detail.CreditDetailLoader;
import app.detail.ImageInfoStore;
import app.detail.PeopleDetail;
import app.detail.PeopleDetailStore;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;

import org.apache.pdfbox.io.MemoryUsageSetting;
import org.apache.pdfbox.multipdf.PDFMergerUtility;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceCopyHelper {

    boolean sameCustomer = true;
    HashMap<String, String> totals;
    HashMap<String, String> paid;
    HashMap<String, String> balanceAmounts;
    HashMap<String, String> primaryKeyMap;
    ArrayList<ClientInfo> invoices;
    ArrayList<PeopleDetail> customers;
    ArrayList<String> selectedIds;
    AppUtils appUtils;
    CreditDetailLoader invoiceLoader2;
    PeopleDetailStore customerLoader;
    Activity activity;
    SharedPreferences preferences;
    int actionCode;
    String accountId;
    String billId = "";
    String estimateId = "";
    String greetingText = "";
    ArrayList<String> attachmentPaths;
    String creditNoteId = "";
    ImageInfoStore template;
    HashMap<String, String> detailsMap;
    int noteType = 0;
    private ActionCallback listener;


    /**
     * Appends attachmentPaths in list order into one file, then dispatches on actionCode: 1 groups
     * the records, 6 shares the file, and the rest open the viewer. The dispatch runs even when
     * merging failed.
     */
    public void mergePdfs(File outputFileUri) {
        try {
            PDFMergerUtility PDFmerger = new PDFMergerUtility();
            for (String path : attachmentPaths) {
                PDFmerger.addSource(path);
            }

            FileOutputStream fos = new FileOutputStream(outputFileUri);

            try {
                PDFmerger.setDestinationStream(fos);
                // Merge buffers go to temporary files rather than the heap, so large attachments
                // do not exhaust memory.
                PDFmerger.mergeDocuments(MemoryUsageSetting.setupTempFileOnly());
            } finally {
                // The stream is closed even when the merge throws.
                fos.close();
            }

        } catch (FileNotFoundException e) {
            e.printStackTrace();

        } catch (Exception e) {
            e.printStackTrace();
        }

        if (actionCode == 1) {
            // These locals shadow the fields, so the field loaders are left untouched. Each
            // selected id must load at least one record and one customer, or get(0) throws.
            CreditDetailLoader invoiceLoader2 = new CreditDetailLoader();
            PeopleDetailStore customerLoader = new PeopleDetailStore();
            invoices = new ArrayList<>();
            customers = new ArrayList<>();
            for (int i = 0; i < selectedIds.size(); i++) {
                invoices.add(invoiceLoader2.loadCreditDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "").get(0));
            }

            for (int i = 0; i < invoices.size(); i++) {
                customers.add(customerLoader.loadPeopleDetails(activity, invoices.get(i).getTaskName(), "ONE", "no").get(0));
            }

            Map sameStuff = null;
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
                // sameCustomer is true only when every loaded record has the same getAmount value.
                // Both branches open the file with false, and only the flag differs.
                sameStuff = invoices.stream().collect(Collectors.groupingBy(ClientInfo::getAmount));
            } else {
                for (ClientInfo item : invoices) {
                    item.getAmount();
                }
            }

            if (sameStuff.size() > 1) {
                sameCustomer = false;
                openPdf(outputFileUri, false);
            } else {
                sameCustomer = true;
                openPdf(outputFileUri, false);
            }
        } else if (actionCode == 3) {

            openPdfFile(outputFileUri);

        } else if (actionCode == 6) {

            shareFile(outputFileUri);

        } else {
            openPdfFile(outputFileUri);
        }

    }

    /**
     * For each selected id, loads the record and its customer, builds comma-joined fields and
     * per-key sums, then opens PDFViewer. The invoices and customers fields end up holding the
     * last id's records.
     */
    public void openPdfFile(File file) {

        totals = new HashMap<>();
        paid = new HashMap<>();
        balanceAmounts = new HashMap<>();
        primaryKeyMap = new HashMap<>();

        String data = "", pk = "", title = "", note = "", terms = "", address = "", invoiceText = "", subject = "", email = "", fname = "";
        String cust_fname = "", cust_lname = "", org = "";
        double amount = 0.00;

        double credit_used = 0.00;
        double credit_remains = 0.00;

        for (int i = 0; i < selectedIds.size(); i++) {
            AppConstants.isFetching = true;
            invoices = invoiceLoader2.loadCreditDetails(activity, selectedIds.get(i), "ONE", "", "no", "", "");
            customers = customerLoader.loadPeopleDetails(activity, invoices.get(0).getTaskName(), "ONE", "no");
            AppConstants.isFetching = false;

            // The ids accumulate comma-separated, as "A" then "A,B". Subject and fname are rebuilt
            // each pass, so after the loop they name every selected id.
            data = data.equalsIgnoreCase("") ? invoices.get(0).getSyncId() : data + "," + invoices.get(0).getSyncId();

            // Used as a set of distinct primary keys; the values are always empty.
            if (!primaryKeyMap.containsKey(invoices.get(0).getPrimaryKey())) {
                primaryKeyMap.put(invoices.get(0).getPrimaryKey(), "");
            }

            if (noteType == 1) {
                invoiceText = activity.getResources().getString(R.string.debitnote_one);
            } else {
                invoiceText = activity.getResources().getString(R.string.creditnote_one);
            }

            subject = invoiceText + "- " + data + " from " + getFileName();

            fname = noteType == 1 ? "Debit Note-" + data : "Credit Note-" + data;

            // A "/" in an id would act as a path separator, so "CN/2" becomes "CN_2" in the file
            // name.
            fname = fname.replaceAll("/", "_");

            // An empty total becomes "0.0" on the loaded record so parseDouble below does not
            // fail.
            if (invoices.get(0).getExtraTwo() == null || invoices.get(0).getExtraTwo().equalsIgnoreCase("")) {
                invoices.get(0).setExtraTwo("0.0");
            }

            // PointerVal stays 0 when the JSON lacks "isroundoff" or cannot be parsed. The same
            // rounding is applied to all amounts of this record.
            int PointerVal = 0;
            try {
                JSONObject jsonObject = new JSONObject(invoices.get(0).getAddressJson());
                if(jsonObject.has("isroundoff")){
                    String roundOff = jsonObject.getString("isroundoff");
                    PointerVal = AppUtils.parseRoundOff(roundOff);
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }

            amount = Double.parseDouble(AppUtils.formatAmount(activity,"", invoices.get(0).getExtraTwo(),PointerVal)[0]);

            // the running sums per key are kept in the amount variables themselves
            if (totals.containsKey(invoices.get(0).getExtraKey())) {
                // Example for one key: a first record of 10.0 stores 10.0, and a second record of
                // 5.5 stores 15.5. After the loop, amount, credit_used and credit_remains hold the
                // running sum for the last record's key, not a total across all keys. Those are
                // the values put in the bundle.
                amount = amount + Double.parseDouble(totals.get(invoices.get(0).getExtraKey()));
                totals.put(invoices.get(0).getExtraKey(), String.valueOf(amount));
            } else {
                totals.put(invoices.get(0).getExtraKey(), String.valueOf(amount));
            }

            if (invoices.get(0).getCode() != null && !invoices.get(0).getCode().equalsIgnoreCase("")) {
                credit_used = Double.parseDouble(AppUtils.formatAmount(activity,"", invoices.get(0).getCode(),PointerVal)[0]);
            }

            if (paid.containsKey(invoices.get(0).getExtraKey())) {
                credit_used = credit_used + Double.parseDouble(paid.get(invoices.get(0).getExtraKey()));
                paid.put(invoices.get(0).getExtraKey(), String.valueOf(credit_used));
            } else {
                paid.put(invoices.get(0).getExtraKey(), String.valueOf(credit_used));
            }

            // The code is defaulted only after credit_used has read it. This keeps the subtraction
            // below from parsing an empty string.
            if (invoices.get(0).getCode() == null || invoices.get(0).getCode().equalsIgnoreCase("")) {
                invoices.get(0).setCode("0.0");
            }

            // The balance for this record is its total minus its code amount, for example 100.0 -
            // 40.0 = 60.0. This is added to the running balance of the same key.
            credit_remains = Double.parseDouble(AppUtils.formatAmount(activity,"", invoices.get(0).getExtraTwo(),PointerVal)[0]) - Double.parseDouble(AppUtils.formatAmount(activity,"", invoices.get(0).getCode(),PointerVal)[0]);


            if (balanceAmounts.containsKey(invoices.get(0).getExtraKey())) {
                credit_remains = credit_remains + Double.parseDouble(balanceAmounts.get(invoices.get(0).getExtraKey()));
                balanceAmounts.put(invoices.get(0).getExtraKey(), String.valueOf(credit_remains));
            } else {
                balanceAmounts.put(invoices.get(0).getExtraKey(), String.valueOf(credit_remains));
            }


            note = note.equalsIgnoreCase("") ? (!invoices.get(0).getTimestamp().equals("") || invoices.get(0).getTimestamp() != null ? (invoices.get(0).getTimestamp()) : (note)) : note + "," + (!invoices.get(0).getTimestamp().equals("") || invoices.get(0).getTimestamp() != null ? (invoices.get(0).getTimestamp()) : (""));
            terms = terms.equalsIgnoreCase("") ? (!(invoices.get(0).getRateType()).equals("") || invoices.get(0).getRateType() != null ? (invoices.get(0).getRateType()) : (terms)) : terms + "," + (!(invoices.get(0).getRateType()).equals("") || invoices.get(0).getRateType() != null ? (invoices.get(0).getRateType()) : (""));
            // Each customer adds the first non-empty value of first name, last name or
            // organization. If all three are empty, nothing is appended.
            title = title.equalsIgnoreCase("") ? (!(customers.get(0).firstName).equals("") ? (customers.get(0).firstName) : (!(customers.get(0).lastName).equals("") ? (customers.get(0).lastName) : ((!(customers.get(0).organization).equals("")) ? (customers.get(0).organization) : title))) : !(customers.get(0).firstName).equals("") ? title + "," + (customers.get(0).firstName) : (!(customers.get(0).lastName).equals("") ? title + "," + (customers.get(0).lastName) : ((!(customers.get(0).organization).equals("")) ? title + "," + (customers.get(0).organization) : title));
            // Emails already in the list are skipped. The name and organization lists keep
            // duplicates, so their positions stay aligned with the selected ids.
            email = email.equalsIgnoreCase("") ? (customers.get(0).email) : !appUtils.splitList(email).contains(customers.get(0).email) ? email + "," + customers.get(0).email : email;
            cust_fname = cust_fname.equalsIgnoreCase("") ? customers.get(0).firstName : cust_fname + "," + customers.get(0).firstName;
            cust_lname = cust_lname.equalsIgnoreCase("") ? customers.get(0).lastName : cust_lname + "," + customers.get(0).lastName;
            org = org.equalsIgnoreCase("") ? customers.get(0).organization : org + "," + customers.get(0).organization;


            pk = pk.equalsIgnoreCase("") ? invoices.get(0).getTaxable() : pk + "," + invoices.get(0).getTaxable();
            address = address.equalsIgnoreCase("") ? customers.get(0).address + " " + customers.get(0).city + " " + customers.get(0).state + "  " + customers.get(0).postalCode + " " + customers.get(0).country : address + "," + customers.get(0).address + " " + customers.get(0).city + " " + customers.get(0).state + "  " + customers.get(0).postalCode + " " + customers.get(0).country;


        }


        Bundle b = new Bundle();

        // comingFrom is 4 for credit notes and 18 for debit notes.
        if (noteType == 0)
            b.putInt("comingFrom", 4);
        else
            b.putInt("comingFrom", 18);

        b.putSerializable("pk", primaryKeyMap);
        // Only the first id is sent, and selectedIds must be non-empty or get(0) throws.
        b.putString("uniqueId", selectedIds.get(0));
        b.putString("title", title);
        b.putString("text", invoiceText);
        b.putString("AmountDue", "");
        b.putString("dueDate", "");
        b.putString("date", pk);
        b.putString("amount", String.valueOf(amount));
        b.putString("note", note);
        b.putString("terms", terms);
        b.putString("address", address);
        b.putString("subject", subject);
        b.putString("state", data);
        b.putString("email", email);
        b.putString("fname", fname);
        b.putString("currencyCode", "");
        b.putString("selectedCurrency", "");
        b.putString("heading", "");
        b.putString("cust_fname", cust_fname);
        b.putString("cust_lname", cust_lname);
        b.putString("org", org);
        b.putString("credit_used", String.valueOf(credit_used));
        b.putString("credit_remains", String.valueOf(credit_remains));
        b.putString("currencySymbol", "");
        b.putString("currencyCode", "");
        b.putString("acceptedPayment", "");
        b.putSerializable("totalHashmap", totals);
        b.putSerializable("paidHashmap", paid);
        b.putSerializable("dueHashmap", balanceAmounts);


        // The authority must match a FileProvider declared for the app. The file must lie under
        // one of that provider's paths, or getUriForFile throws.
        Uri uriToUse2 = FileProvider.getUriForFile(
                activity,
                "com.evdedor.timetracker.provider",
                file);

        Intent fileIntent = new Intent(activity, PDFViewer.class);
        fileIntent.putExtra("filesURI", attachmentPaths);
        fileIntent.putExtra("pathUri", uriToUse2);
        fileIntent.putExtra("path", file.getAbsolutePath());
        fileIntent.putExtras(b);
        // Email is always shown for the "Moon Mail Server" setting. Any other server shows it only
        // when there are not multiple tax rates. The server setting falls back to DefaultKey, then
        // to "System Default".
        fileIntent.putExtra("showEmail", preferences.getString("email_server", preferences.getString("DefaultKey", "System Default")).equals("Moon Mail Server") ? Boolean.TRUE : Boolean.valueOf(!hasMultipleTaxRates()));

        // Inside PDFViewer no second viewer is started. The listener is notified instead, so the
        // intent built above is not used there, and the listener must be set.
        if (activity instanceof PDFViewer) {
            listener.onComplete();
        } else {
            activity.startActivityForResult(fileIntent, 4554);
        }

    }

    /**
     * With an empty accountId, a generic prompt without a number is shown and usage is not
     * checked. Otherwise the usage check stops at the first note found in use.
     */
    public void confirmTrash() {
        boolean usedId = false;
        if (!accountId.equals("")) {
            DatabaseHelper db = new DatabaseHelper(activity);
            db.openDatabase();
            // a note that is already in use cannot be trashed or deleted
            for (int i = 0; i < selectedIds.size(); i++) {
                int count = db.countUsage(selectedIds.get(i));
                if (count > 0) {
                    usedId = true;
                    break;
                }
            }
            db.closeDatabase();

            String text = "";
            // For actionCode 0 with noteType 0 or 1, usedId is reset, so moving to trash always
            // asks Yes/No even when a note is in use. The third actionCode 0 branch runs only for
            // other noteType values.
            if (actionCode == 0 && noteType == 0) {
                text = preferences.getString("MoveCrediNoteToTrashKey", "Are you sure you want to move to Trash Credit Note") + " #" + accountId + "?";
                usedId = false;
            } else if (actionCode == 0 && noteType == 1) {
                // The "?" is replaced to insert the number, so "Delete Debit Note?" becomes
                // "Delete Debit Note #12?". A message without "?" gets no number.
                text = preferences.getString("DebitNoteTrashMsgKey", "Are you sure you want to move to Trash Debit Note").replace("?", " #" + accountId + "?");
                usedId = false;
            } else if (actionCode == 0) {
                if (usedId) {
                    if (noteType == 0)
                        text = preferences.getString("CreditNoteDeleteAllowKey", "Credit Notes already in use so not able to move it to trash.") ;
                    else
                        text = preferences.getString("DebitNoteUsedDeleteMsgKey", "Debit Notes already in use so not able to delete.");
                } else {
                    if (noteType == 0)
                        text = preferences.getString("MoveCrediNoteToTrashKey", "Are you sure you want to move to Trash Credit Note");
                    else
                        text = preferences.getString("DebitNoteTrashMsgKey", "Are you sure you want to move to Trash Debit Note");

                    text += " #" + accountId + "?";
                }
            } else if (actionCode == 4) {
                if (usedId) {
                    if (noteType == 0)
                        text = preferences.getString("CreditNoteDeleteAllowKey", "Credit Notes already in use so not able to move it to trash.");
                    else
                        text = preferences.getString("DebitNoteUsedDeleteMsgKey", "Debit Notes already in use so not able to delete.");
                } else {
                    // %ld takes the note label and %@ takes " #" plus accountId. For example,
                    // "Delete %ld%@?" becomes "Delete Credit Note #12?".
                    if (noteType == 0)
                        text = preferences.getString("DeleteAlertMsg", "Are you sure you want to delete").replace("%ld", preferences.getString("CreditNoteLabelKey", "Credit Note")).replace("%@", " #" + accountId);
                    else
                        text = preferences.getString("DeleteAlertMsg", "Are you sure you want to delete").replace("%ld", preferences.getString("DebitNoteTitleKey", "Debit Note")).replace("%@", " #" + accountId);
                }
            }
            // The anonymous listener can capture only an effectively final local, so usedId is
            // copied here.
            boolean finalUsedId = usedId;

            appUtils.showAlertDialog(activity, preferences.getString("AlertKey", "Alert"),
                    text, usedId ? preferences.getString("OkeyKey", "OK") : preferences.getString("YesKey", "Yes"), preferences.getString("NoKey", "No"),
                    false, !usedId, "no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            // A note in use offers only OK, which just closes the dialog.
                            if (finalUsedId) {
                                dialog.cancel();
                            } else {

                                applyBulkAction();
                                getFinishCallback(InvoiceCopyHelper.this).onComplete();

                            }
                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }, null, false);
        } else {

            String text = "";
            if (noteType == 0) {
                text = preferences.getString("MoveCrediNoteToTrashKey", "Are you sure you want to move to Trash Credit Note")+ " ?";
            } else if (noteType == 1) {
                text = preferences.getString("DebitNoteTrashMsgKey", "Are you sure you want to move to Trash Debit Note");
            }

            appUtils.showAlertDialog(activity, preferences.getString("AlertKey", "Alert"),
                    text, preferences.getString("YesKey", "Yes"), preferences.getString("NoKey", "No"),
                    false, true, "no", new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {

                            applyBulkAction();
                            getFinishCallback(InvoiceCopyHelper.this).onComplete();

                        }
                    }, new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int id) {
                            dialog.cancel();
                        }
                    }, null, false);
        }
    }

    public String getFileName() {

        String filename = "";

        DatabaseHelper db = new DatabaseHelper(activity);
        db.openDatabase();

        // When the preference is missing, the lookup key is a new random "IMGINFO-" id on every
        // call.
        filename = db.getImageInfo(preferences.getString(AppConstants.prefKey, "IMGINFO-" + UUID.randomUUID().toString())).getNames();

        db.closeDatabase();

        return filename;
    }

    /**
     * Inserts a new tax row under a fresh "UTAX-" key. The key is then appended to two JSON
     * arrays: the tax's own list (from taxPK) and the owning document's list.
     */
    public void saveUsedTax(DatabaseHelper db, String taxName, String taxTitle,Double taxRate, String taxPK, String type, String descp, String invoiceExp, String taxCat) {
        String taxUniKey = "UTAX-" + UUID.randomUUID().toString();
        db.insertTax(taxUniKey,
                "",
                preferences.getString(AppConstants.prefKey, "1"),
                creditNoteId,
                "",
                greetingText,
                estimateId,
                taxTitle,
                taxRate,
                taxName,
                type,
                descp,
                "", String.valueOf(Calendar.getInstance().getTimeInMillis()),
                Integer.parseInt(preferences.getString("current_user_id", "0")),
                Calendar.getInstance().getTimeInMillis(),
                String.valueOf(Calendar.getInstance().getTimeInMillis()), 0,
                false,
                invoiceExp,
                taxCat,0,0
        );
        // Example: a taxPK of ["UTAX-a"] becomes ["UTAX-a","UTAX-b"], and a null or empty taxPK
        // becomes ["UTAX-b"]. If taxPK is not a JSON array, usedTAX stays "" and that empty value
        // is written.
        String uniqueKey = taxPK;
        String usedTAX = "";

        JSONArray jsonArray = null;
        try {
            if (uniqueKey == null || uniqueKey.equals("")) {
                jsonArray = new JSONArray();
                jsonArray.put(taxUniKey);
                usedTAX = jsonArray.toString();
            } else {
                jsonArray = new JSONArray(uniqueKey);
                jsonArray.put(taxUniKey);
                usedTAX = jsonArray.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        db.updateUsedTax(taxTitle, usedTAX);

        // The owning document is chosen by priority: invoice (greetingText), then estimate, then
        // credit note. If all three ids are empty, no document's used-tax list is updated.
        if (!greetingText.equals("")) {
            TableInvoiceInfo tableInvoiceInfo = db.getInvoiceById(greetingText);
            if (tableInvoiceInfo != null) {
                uniqueKey = tableInvoiceInfo.getInvoiceToUsedTax();
            }
        } else if (!estimateId.equals("")) {
            TableEstimateInfo tableEstimateInfo = db.getEstimateById(estimateId);
            if (tableEstimateInfo != null) {
                uniqueKey = tableEstimateInfo.getEstimateToUsedTax();
            }
        } else if (!creditNoteId.equalsIgnoreCase("")) {
            List<TableCreditNoteInfo> tableCreditNoteInfos = db.getCreditNotesById(creditNoteId);
            if(!tableCreditNoteInfos.isEmpty()) {
                uniqueKey = tableCreditNoteInfos.get(0).getCreditToUsedTax();
            }
        }
        usedTAX = "";
        try {
            if (uniqueKey == null || uniqueKey.equals("")) {
                jsonArray = new JSONArray();
                jsonArray.put(taxUniKey);
                usedTAX = jsonArray.toString();
            } else {
                jsonArray = new JSONArray(uniqueKey);
                jsonArray.put(taxUniKey);
                usedTAX = jsonArray.toString();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (!greetingText.equals("")) {
            db.updateInvoiceUsedTax(greetingText, usedTAX, false, 0,0);
        } else if (!estimateId.equals("")) {
            db.updateEstimateUsedTax(estimateId, usedTAX, false, 0,0);
        } else if (!creditNoteId.equalsIgnoreCase("")) {
            db.updateCreditUsedTax(creditNoteId, usedTAX, false, 0,0);
        }
    }
}
