package com.evdedor.Invoice;

import android.app.Activity;
import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import androidx.core.content.FileProvider;
import app.detail.AppUtils;
import app.detail.CompanyDetailLoader;
import app.detail.CompanyInfo;
import app.detail.InvoiceDetailStore;
import app.detail.PaymentDetails;
import app.detail.PeopleDetail;
import app.detail.PeopleDetailStore;
import com.evdedor.Models.KeyValueData;
import com.evdedor.Models.PaymentInvoiceData;
import com.evdedor.Models.Settings;
import com.evdedor.Models.TemplateStyle;
import com.evdedor.PDFActivity.PDFViewer;
import com.evdedor.timetracker.R;

import constants.AppConstants;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.stream.Collectors;

import common.ActivityConstants;
import common.DatabaseHelper2;
import org.json.JSONException;
import org.json.JSONObject;

public class InvoiceActionTask {

    public SharedPreferences preferences;
    Activity activity;
    ArrayList<String> selectedIds, actionIds;

    int moduleType = 0;
    AppUtils utils;
    int actionType = 0;
    ArrayList<PaymentInvoiceData> paymentInvoices;
    String codeStart = "", codeMiddle = "", codeEnd = "", codeAlt = "";
    int copyCount = 0;
    private BluetoothDevice bluetoothDevice;
    String currencyCode = "USD";
    private CompletionListener completionListener;
    private BitmapCallback bitmapCallback;
    int displayMode = 0;
    ArrayList<KeyValueData> keyValues = new ArrayList<>();
    int documentType = 0;
    InvoiceDetailStore invoiceDao;
    CompanyDetailLoader companyDao;
    ArrayList<CompanyInfo> companies;
    ArrayList<PaymentDetails> invoices;
    private ArrayList<PaymentDetails> invoices2;
    DatabaseHelper2 dbHelper;
    private ArrayList<PeopleDetail> attachmentRecords;
    HashMap<String, HashMap<String, Object>> cacheMap;
    HashMap<String, String> headerValues, footerValues, balanceTotals, customerValues, customerKeys, itemValues;
    ArrayList<String> taxAmounts;
    ArrayList<HashMap<String, String>> lineItemRows, itemRows;

    int activityType = 4, accountId = 1;

    ArrayList<TemplateStyle> templateStyles;
    ArrayList<Settings> settingsList;
    ArrayList<String> attachmentPaths;

    Bitmap logoBitmap3;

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
            String result2 = AppUtils.getRoundedAmount(activity, "", invoices.get(0).timezone, isAutoRoundOff)[0];
            totalAmt1 = Double.parseDouble(result2);
            String result3 = AppUtils.getRoundedAmount(activity, "", invoices.get(0).code, isAutoRoundOff)[0];
            double paidAmount = Double.parseDouble(result3);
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

            // A null or empty discount field leaves shippingCost unchanged for this pass.
            if (invoices.get(0).discount != null && !invoices.get(0).discount.equalsIgnoreCase("")) {
                shippingCost = Double.parseDouble(invoices.get(0).discount);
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
                groupEmail = people.get(0).email;
            } else {
                // An address already in the list is not appended again, so customers who share an
                // email appear once.
                if (!utils.getEmailList(groupEmail).contains(people.get(0).email))
                    groupEmail = groupEmail + "," + people.get(0).email;
            }

            if (shippingMethod.equalsIgnoreCase("")) {
                shippingMethod = invoices.get(0).shippingMethod;
            } else {
                shippingMethod = shippingMethod + "," + invoices.get(0).shippingMethod;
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
                dates = invoices.get(0).invoiceDate;
            } else {
                dates = dates + "," + invoices.get(0).invoiceDate;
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

}
