package com.evdedor.Invoice;

import android.app.Activity;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.text.Html;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import network.ApiEndpoints;
import app.config.ApiRequester;
import app.config.ResponseListener;
import app.detail.AppUtils;
import app.detail.CompanyInfo;
import common.CompanyLoader;
import app.detail.PaymentDetails;
import com.evdedor.Models.KeyValueData;
import com.evdedor.Models.TemplateStyle;

import constants.AppConstants;
import java.io.File;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.UUID;

import database.ActivityConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Holds the company, record and attachment state used to build, print and send invoice, sales
 * receipt and bill documents. sendDocument reads paymentGateways, companies, the info maps,
 * keyValues, attachmentPaths, preferences and activity, so these must be set beforehand. companies
 * needs at least one entry.
 */
public class InvoicePdfBuilder {

    public SharedPreferences preferences;
    AppUtils utils;

    HashMap<String, String> keyMap;
    HashMap<String, String> hashMap;

    int intShowTemplate = 0;
    private Bitmap bitLogo1;
    private BluetoothAdapter bluetoothAdapter;
    private OutputStream outputStream;

    String currencyCode = "USD";
    DatabaseHelper2 dbHelper;
    ArrayList<PaymentDetails> invoices;
    boolean printEnabled = true;
    Activity activity;
    private ArrayList<PaymentDetails> invoices2;
    ArrayList<String> paymentGateways;

    CompanyLoader companyDao;
    ArrayList<CompanyInfo> companies;
    ArrayList<String> attachmentPaths;
    private ApiRequester bitmapHelper;
    private BitmapCallback bitmapCallback;
    Bitmap logoBitmap2 = null;
    File pdfFile = null;
    ArrayList<String> keys, values;
    ArrayList<KeyValueData> keyValues = new ArrayList<>();
    ArrayList<String> selectedIds;
    boolean isCompact = false;
    int documentType = 0;  // document type - 0-Invoice, 1-Sales Receipt, 3-Bill
    int accountId = 1;
    int outputFormat = 1;
    String customText = "";

    /**
     * Only the value 1 switches sending to the single combined PDF.
     */
    private int combinePdfFlag = 0;
    String codeStart = "";

    ArrayList<HashMap<String, String>> itemRows;
    HashMap<String, String> balanceTotals;

    HashMap<String, String> companyValues;

    HashMap<String, String> customerData, addressInfo;

    HashMap<String, String> extraInfo;

    int moduleType = 0;
    int actionType = 0;
    String codeLabel = "";
    String codeMiddle = "";
    Bitmap logoBitmap3;
    ArrayList<TemplateStyle> templateStyles;
    String codeAlt = "";

    // Sends the document by WhatsApp upload, the in-app mail screen or a share chooser.
    private void sendDocument(String dcType, String strRecipientName, String pdfName, String strInvoiceNumber, String strPayLink, String PayNowLinkSet, String strInvoiceId, boolean isFromLongPress, boolean isAttachment, boolean isSign1, boolean isSign2, boolean isWhatsApp, String messageServer, String email, String subject2, String message2, String fileName, String note2, String term, String stamt2, String addDate, String dueDate, String getAmtDue, String get_shipping_cost, String get_shipping_method, String mIsFrom, String offline, ArrayList<HashMap<String, String>> arrItemGrid, ArrayList<HashMap<String, String>> arrTempItemGrid, String salesOrderId, String pdfUrlLocal, String strOutputAccountId, File combinedFile) {

        String subject = subject2;
        String message = message2;

        // Pay-now links are inserted only when no payment gateway is configured. In that case any
        // remaining <paypal> token is then stripped from both subject and message, so the literal
        // tag never reaches the recipient.
        if(paymentGateways.size() == 0) {

            // The subject gets a link built from arrItemGrid only when companyValues and extraInfo
            // each hold exactly one entry, the Moon Mail Server is used, mIsFrom is non-empty,
            // offline is "1", isCompact is set, and moduleType is neither 5 nor 12.
            if (companyValues.size() == 1 && extraInfo.size() == 1 && messageServer.equals("Moon Mail Server") && mIsFrom.length() > 0 && offline.equalsIgnoreCase("1") && isCompact && moduleType != 5 && moduleType != 12) {
                String url = "<a href='" + utils.buildPayLink(codeAlt, currencyCode, companies.get(0).getApiToken(), "no", arrItemGrid, email, salesOrderId, codeStart) + "'><img src='" + "https://www.billing-vendor.example/public/assets/images/paynow.png" + "' width='100' height='30' /></a>";
                subject = subject2.replace("<paypal>", url).replace("<paypal>", url);
            }

            // This is the same gate for the message body, but keyed on customerData and
            // addressInfo and built from arrTempItemGrid. Subject and message can therefore get
            // links independently.
            if (customerData.size() == 1 && addressInfo.size() == 1 && messageServer.equals("Moon Mail Server") && mIsFrom.length() > 0 && offline.equalsIgnoreCase("1") && isCompact && moduleType != 5 && moduleType != 12) {
                String url = "<a href='" + utils.buildPayLink(codeAlt, currencyCode, companies.get(0).getApiToken(), "no", arrTempItemGrid, email, salesOrderId, codeStart) + "'><img src='" + "https://www.billing-vendor.example/public/assets/images/paynow.png" + "' width='100' height='30' /></a>";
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
                File myFIle = new File(path);
                Uri uri = FileProvider.getUriForFile(activity, "com.evdedor.timetracker.provider", myFIle);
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
                                                    dbHelper.insertActivity(varPk, preferences.getString(AppConstants.COMPANY_ID_KEY, "1"), ((PaymentDetails) getLoadedRecords(InvoicePdfBuilder.this).get(0)).accountId,
                                                            ActivityConstants.accessRights.getInvoiceCode(),
                                                            ActivityConstants.accessRights.getActivityCategory(),
                                                            ((PaymentDetails) getLoadedRecords(InvoicePdfBuilder.this).get(0)).priority,
                                                            ((PaymentDetails) getLoadedRecords(InvoicePdfBuilder.this).get(0)).fax,
                                                            ((PaymentDetails) getLoadedRecords(InvoicePdfBuilder.this).get(0)).priority,
                                                            "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false,
                                                            0,customText.toString());
                                                } else if (accountId == 17) {
                                                    String varPk = "ACT-" + UUID.randomUUID().toString();
                                                    dbHelper.insertActivity(varPk, preferences.getString(AppConstants.COMPANY_ID_KEY, "1"), ((PaymentDetails) getLoadedRecords(InvoicePdfBuilder.this).get(0)).accountId,
                                                            ActivityConstants.accessRights.getBillCode(),
                                                            ActivityConstants.accessRights.getActivityCategory(),
                                                            ((PaymentDetails) getLoadedRecords(InvoicePdfBuilder.this).get(0)).priority,
                                                            ((PaymentDetails) getLoadedRecords(InvoicePdfBuilder.this).get(0)).fax,
                                                            ((PaymentDetails) getLoadedRecords(InvoicePdfBuilder.this).get(0)).priority,
                                                            "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false,
                                                            0,customText.toString());
                                                } else if (accountId == 14) {
                                                    String varPk = "ACT-" + UUID.randomUUID().toString();
                                                    dbHelper.insertActivity(varPk, preferences.getString(AppConstants.COMPANY_ID_KEY, "1"), ((PaymentDetails) getLoadedRecords(InvoicePdfBuilder.this).get(0)).accountId,
                                                            ActivityConstants.accessRights.getReceiptCode(),
                                                            ActivityConstants.accessRights.getActivityCategory(),
                                                            ((PaymentDetails) getLoadedRecords(InvoicePdfBuilder.this).get(0)).priority,
                                                            ((PaymentDetails) getLoadedRecords(InvoicePdfBuilder.this).get(0)).fax,
                                                            ((PaymentDetails) getLoadedRecords(InvoicePdfBuilder.this).get(0)).priority,
                                                            "", "", 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false,
                                                            0,customText.toString());
                                                } else {
                                                    String varPk = "ACT-" + UUID.randomUUID().toString();
                                                    dbHelper.insertActivity(varPk, preferences.getString(AppConstants.COMPANY_ID_KEY, "1"), ((PaymentDetails) getLoadedRecords(InvoicePdfBuilder.this).get(0)).accountId,
                                                            ActivityConstants.accessRights.getInvoiceCode(),
                                                            ActivityConstants.accessRights.getActivityCategory(),
                                                            ((PaymentDetails) getLoadedRecords(InvoicePdfBuilder.this).get(0)).priority,
                                                            ((PaymentDetails) getLoadedRecords(InvoicePdfBuilder.this).get(0)).fax,
                                                            ((PaymentDetails) getLoadedRecords(InvoicePdfBuilder.this).get(0)).priority,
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
                // and the company id from the first company. Both lists must be non-empty.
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
                        intentEmail.putExtra(Intent.EXTRA_CC, stringArray[0].split(","));
                    }

                    if (companies.get(0).getBccEmails() != null && companies.get(0).getBccEmails().size() > 0) {
                        ArrayList<String> valuesCc = companies.get(0).getBccEmails();
                        String[] stringArrayCc = valuesCc.toArray(new String[valuesCc.size()]);
                        intentEmail.putExtra(Intent.EXTRA_BCC, stringArrayCc[0].split(","));
                    }
                } else if (accountId == 14) {
                    if (companies.get(0).getReceiptCcEmails() != null && companies.get(0).getReceiptCcEmails().size() > 0) {
                        intentEmail.putExtra(Intent.EXTRA_CC, companies.get(0).getReceiptCcEmails().toString().split(","));
                    }

                    if (companies.get(0).getReceiptBccEmails() != null && companies.get(0).getReceiptBccEmails().size() > 0) {
                        intentEmail.putExtra(Intent.EXTRA_BCC, companies.get(0).getReceiptBccEmails().toString().split(","));
                    }
                } else if (accountId == 17) {
                    if (companies.get(0).getBillCcEmails() != null && companies.get(0).getBillCcEmails().size() > 0) {
                        intentEmail.putExtra(Intent.EXTRA_CC, companies.get(0).getBillCcEmails().toString().split(","));
                    }

                    if (companies.get(0).getBillBccEmails() != null && companies.get(0).getBillBccEmails().size() > 0) {
                        intentEmail.putExtra(Intent.EXTRA_BCC, companies.get(0).getBillBccEmails().toString().split(","));
                    }
                }
                else if (moduleType == 17) {
                    if (companies.get(0).getInvoiceCcEmails() != null && companies.get(0).getInvoiceCcEmails().size() > 0) {
                        intentEmail.putExtra(Intent.EXTRA_CC, companies.get(0).getInvoiceCcEmails().toString().split(","));
                    }
                    if (companies.get(0).getInvoiceBccEmails() != null && companies.get(0).getInvoiceBccEmails().size() > 0) {
                        intentEmail.putExtra(Intent.EXTRA_BCC, companies.get(0).getInvoiceBccEmails().toString().split(","));
                    }
                }


                // Attachments travel as content URIs so the receiving app can read them through
                // the FileProvider.
                intentEmail.putParcelableArrayListExtra(Intent.EXTRA_STREAM, uris);

                // Sending through the share chooser requires a logged-in user when customerData
                // and addressInfo each hold at most one entry. A missing, empty or "0"
                // current_user_id shows an alert and returns without sending anything.
                if (customerData.size() <= 1 && addressInfo.size() <= 1) {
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
    static void preparePdfContent(InvoicePdfBuilder invoicePdfBuilder) {
        invoicePdfBuilder.collectPaymentData();
    }

    /**
     * Prints two texts side by side, each split at width 21. The longer side sets the line count
     * and the shorter side is padded with "". For example, 3 left chunks and 1 right chunk give
     * three lines, the last two with an empty right column.
     */
    private void addLinePairs(String str_1, String str_2) {

        ArrayList<String> list_1 = new ArrayList<>();
        ArrayList<String> list_2 = new ArrayList<>();
        // If the first split throws, both lists stay empty and nothing prints. If only the second
        // throws, the left text prints alone.
        try {
            list_1 = splitIntoChunks(str_1, 21);
            list_2 = splitIntoChunks(str_2, 21);
        } catch (Exception e) {
            e.printStackTrace();
        }

        if (list_1.size() >= list_2.size()) {
            for (int i = 0; i < list_1.size(); i++) {
                if (list_2.size() > i) {
                    printLeftRightLine(list_1.get(i), list_2.get(i));
                } else {
                    printLeftRightLine(list_1.get(i), "");
                }
            }
        } else {
            for (int k = 0; k < list_2.size(); k++) {
                if (list_1.size() > k) {
                    printLeftRightLine(list_1.get(k), list_2.get(k));
                } else {
                    printLeftRightLine("", list_2.get(k));
                }
            }
        }
    }

    /**
     * Static entry point that passes raw bytes to the builder's writer.
     */
    static void writeStream(InvoicePdfBuilder invoicePdfBuilder, byte[] data) {
        invoicePdfBuilder.writeBytes(data);
    }
}
