package com.evdedor.Invoice;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.widget.Toast;

import androidx.core.content.FileProvider;
import com.evdedor.Models.KeyValueData;

import app.detail.AppUtils;
import app.detail.ClientInfo;
import app.detail.CompanyInfo;
import app.detail.CompanyLoader;
import app.detail.CreditDetailLoader;
import app.detail.ImageInfoStore;
import app.detail.ImageItem;
import app.detail.PeopleDetail;
import app.detail.PeopleDetailStore;

import app.config.ApiConstants;
import app.config.ApiRequester;
import app.config.ResponseListener;
import constants.AppConstants;
import database.ActivityConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;
import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.UUID;
import java.util.stream.Collectors;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Builds the email subject and body for the selected credit or debit notes and sends one message
 * per contact. Depending on flags and settings, it goes through the in-app composer, the system
 * share sheet, the mail API upload or a WhatsApp upload. The caller sets activity, preferences,
 * selectedIds, companies, attachmentPaths, keyValueList and noteType before calling openPdf.
 */
public class InvoiceCopyHelper {
    /**
     * Maps keyed by the note's currency string, each holding a running sum as a decimal string.
     * totals feeds the body <total>. stringMapG feeds the subject <total>. stringMapH and
     * stringMapI feed the body and subject <credit_used>/<debit_used>. remainingCreditAmounts
     * feeds the body <credit_remains>. remainingDebitAmounts feeds the subject remains tag for
     * both note types.
     */
    HashMap<String, String> totals;
    HashMap<String, String> currencyAmounts;
    HashMap<String, String> currencyBalances;
    HashMap<String, String> stringMapG;
    HashMap<String, String> stringMapH;
    HashMap<String, String> stringMapI;
    HashMap<String, String> remainingCreditAmounts;
    HashMap<String, String> remainingDebitAmounts;
    CompanyLoader invoiceLoader;
    private ApiRequester apiRequester;
    ProgressDialog progressDialog;
    ArrayList<ImageItem> imageItems;
    ImageInfoStore template;
    String numberFormat = "";
    String groupingSeparator = "";
    String decimalSeparator = "";
    String companyId = "";
    String country = "";
    String language = "";
    String billId = "";
    String estimateId = "";
    String creditNoteId = "";
    int pageCount = 0;
    int pageIndex = 0;
    /**
     * 1 means debit note; any other value is handled as a credit note.
     */
    int noteType = 0;
    Bitmap logo = null;
    File logoFile = null;
    ArrayList<KeyValueData> keyValueList = new ArrayList<>();
    int category = 4;
    boolean enabled = true;
    /**
     * When false, and not a mass action, mail is sent through the API instead of opening a
     * composer.
     */
    boolean openMailComposer = true;
    private String mobileNumber = "";
    private int combinePdf = 0;
    Activity activity;
    int actionCode;
    private PdfCallback pdfCallback;
    SharedPreferences preferences;
    AppUtils appUtils;
    ArrayList<String> selectedIds;
    ArrayList<String> attachmentPaths;
    ArrayList<PeopleDetail> customers;
    ArrayList<ClientInfo> invoices;
    CreditDetailLoader customerLoader;
    PeopleDetailStore invoiceLoader2;
    ArrayList<CompanyInfo> companies;
    private ShareCallback shareCallback;

    /**
     * Each selected id and its contact must load to at least one row, and companies must hold an
     * entry at index 0; otherwise get(0) throws. The template fills in <customer>/<vendor>, note
     * numbers, totals, used and remaining amounts, dates, names, company, signatures and status.
     */
    public void openPdf(File file, Boolean isFromMassAction) {
        totals = new HashMap<>();
        stringMapG = new HashMap<>();
        stringMapH = new HashMap<>();
        stringMapI = new HashMap<>();
        remainingCreditAmounts = new HashMap<>();
        remainingDebitAmounts = new HashMap<>();
        DatabaseHelper sampleDatabase = new DatabaseHelper(activity);
        sampleDatabase.open();
        new ArrayList<>();
        CreditDetailLoader db = new CreditDetailLoader();
        PeopleDetailStore customerLoader = new PeopleDetailStore();
        invoices = new ArrayList<>();
        customers = new ArrayList<>();
        // Loads one note per selected id, so invoices keeps the order of selectedIds.
        for (int i = 0; i < selectedIds.size(); i++) {

            invoices.add((ClientInfo) db.load(activity, selectedIds.get(i), "ONE", "", "no", "", "").get(0));
        }

        // customers lines up with invoices by index: entry i is the contact of note i.
        for (int i = 0; i < invoices.size(); i++) {
            customers.add((PeopleDetail) customerLoader.load(activity, invoices.get(i).getPeopleId(), "ONE", "no").get(0));

        }

        // Selected notes are grouped by contact name, and each distinct name gets one email or
        // upload. groupingBy builds a HashMap, so groups come in no fixed order. A note whose
        // getContactName() returns null makes groupingBy throw NullPointerException.
        Map<String, List<ClientInfo>> entriesGroupedByQuarter;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
            entriesGroupedByQuarter = invoices.stream()
                    .collect(Collectors.groupingBy(ClientInfo::getContactName));
        } else {
            Iterator<ClientInfo> iterator = invoices.iterator();
            if (iterator.hasNext()) {
                iterator.next().getContactName();
                throw new NullPointerException();
            }
            entriesGroupedByQuarter = null;
        }

        for (List<ClientInfo> invoiceGroup : entriesGroupedByQuarter.values()) {
            // The per-currency sums are recreated for each group so amounts from one contact never
            // show up in another contact's email.
            totals = new HashMap<>();
            stringMapG = new HashMap<>();
            stringMapH = new HashMap<>();
            stringMapI = new HashMap<>();
            remainingCreditAmounts = new HashMap<>();
            remainingDebitAmounts = new HashMap<>();
            ArrayList<String> listIds = new ArrayList<>();
            String StringBillIdAll = "";
            String StringEmailIdOutside = "";
            String allAddresses = "";
            String allBooking_note = "";
            String allNames = "";
            String allLocation = "";
            String body = "";
            String StringUSERNAME = "";
            String subject = "";
            String tags = "";
            String bodyCustomers = "";
            String bodyNotes = "";
            String bodyNumbers = "";
            String subjectNumbers = "";
            String bodyDates = "";
            String bodyDueDates = "";
            String bodyFirstNames = "";
            String bodyOrganizations = "";
            String bodyLastNames = "";
            String subjectTerms = "";
            String subjectDates = "";
            String subjectDueDates = "";
            // The grand total is kept as text and re-parsed on each note. The first note of 12.5
            // turns "0.0" into "12.5". Totals are added together whatever their currency.
            String grandTotalMain = "0.0";
            int hasPdfFile = 0;
            int hasAttachment = 0;
            int hasSign1 = 0;
            int hasSign2 = 0;
            // The state below is filled in one note at a time: running sums, joined lists and the
            // flags that pick attachments.
            for (ClientInfo clientInfo : invoiceGroup) {

                // The invoices and customers fields are replaced here with single-item lists for
                // the current note. After the group loop they hold the last note of the last group
                // handled. The WhatsApp request and its callback read get(0) from them. The
                // loadingForShare flag is true only around these two loads.
                AppConstants.loadingForShare = true;
                invoices = db.load(activity, clientInfo.getId(), "ONE", "", "no", "", "");
                customers = customerLoader.load(activity, invoices.get(0).getPeopleId(), "ONE", "no");
                AppConstants.loadingForShare = false;

                // Note numbers of this group. They are used later to pick which PDF paths are sent
                // through the mail API.
                listIds.add(invoices.get(0).getNumber());
                // An email activity is recorded for each note, but only when the mail setting is
                // the system default. The client name uses the organization if one is set;
                // otherwise it uses first and last name, or just the last name when the first is
                // blank.
                if (preferences.getString("email_server","").equalsIgnoreCase("System Default")){
                    String clientName;
                    if (customers.get(0).organization.equals("")) {
                        if (customers.get(0).firstName.trim().equals("")) {
                            clientName = customers.get(0).lastName.trim();
                        } else {
                            clientName = customers.get(0).firstName + " " + customers.get(0).lastName.trim();
                        }
                    } else {
                        clientName = customers.get(0).organization;
                    }
                    // The activity id is "ACT-" plus a random UUID. The company id falls back to
                    // "1" when the preference is unset.
                    sampleDatabase.addEmailActivity("ACT-" + UUID.randomUUID().toString(), preferences.getString(AppConstants.KEY_COMPANY_ID,"1"), clientInfo.getId(), ActivityConstants.accessRights.getCreditNoteModule(), ActivityConstants.accessRights.getEmailAction(), invoices.get(0).getNumber(), customers.get(0).id, "", "", "", clientName, 0, 0, Calendar.getInstance().getTimeInMillis(), 0, false, 0, 0L, 0L);
                }

                // The two parts of the currency string are passed to formatCurrency in the order
                // [1] then [0]. The local names follow the same order.
                String[] savedValue3 = AppUtils.splitCurrency(invoices.get(0).getCurrency());
                String firstName = savedValue3[0];
                String lastName = savedValue3[1];

                // Comma-joined list of note numbers with no leading comma. "CN-1" followed by
                // "CN-2" gives "CN-1,CN-2".
                if (StringBillIdAll.equalsIgnoreCase("")) {
                    StringBillIdAll = invoices.get(0).getNumber();
                } else {
                    StringBillIdAll = StringBillIdAll + "," + invoices.get(0).getNumber();
                }

                // Recipients are joined with commas, and an address already in the list is not
                // added again.
                if (StringEmailIdOutside.equalsIgnoreCase("")) {
                    StringEmailIdOutside = customers.get(0).email;

                } else {
                    List<String> lines = appUtils.splitToList(StringEmailIdOutside);

                    if (!lines.contains(customers.get(0).email)) {
                        StringEmailIdOutside = StringEmailIdOutside + "," + customers.get(0).email;
                    }
                }

                // First names are joined for the attachment file name in the composer extras. An
                // empty first name still adds a comma.
                if (StringUSERNAME.equalsIgnoreCase("")) {
                    StringUSERNAME = customers.get(0).firstName;

                } else {

                    StringUSERNAME = StringUSERNAME + "," + customers.get(0).firstName;
                }

                // Rounding mode comes from the note's extra JSON. A missing "isroundoff" key
                // counts as "0". Only JSONException is caught here, so a value that is not an
                // integer throws NumberFormatException out of this method.
                int is_round_off = 0;
                String pattern = "";
                try {
                    if (invoices.get(0).getExtraJson() != null && !invoices.get(0).getExtraJson().equalsIgnoreCase("")) {
                        JSONObject jsonObject = null;
                        jsonObject = new JSONObject(invoices.get(0).getExtraJson());
                        pattern = jsonObject.has("isroundoff")?jsonObject.getString("isroundoff"):"0";
                        is_round_off = Integer.parseInt(pattern);
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                // An empty or missing total becomes "0.0" so the parse and roundAmount calls below
                // never see an empty string. Double.parseDouble("") throws NumberFormatException.
                if (invoices.get(0).getTotal()==null || invoices.get(0).getTotal().equalsIgnoreCase("")){
                    invoices.get(0).setTotal("0.0");
                }

                // Element 0 of the roundAmount result is the amount that gets parsed and added.
                double grandTotal = Double.parseDouble(grandTotalMain) + Double.parseDouble(AppUtils.roundAmount(activity, "", invoices.get(0).getTotal(), is_round_off)[0]);
                grandTotalMain = String.valueOf(grandTotal);

                if (allAddresses.equalsIgnoreCase("")) {
                    allAddresses = customers.get(0).city + " " + customers.get(0).state + " " + customers.get(0).address + "  " + customers.get(0).country + " " + customers.get(0).pincode;

                } else {
                    allAddresses = allAddresses + "," + customers.get(0).city + " " + customers.get(0).state + " " + customers.get(0).address + "  " + customers.get(0).country + " " + customers.get(0).pincode;
                }

                if (allNames.equalsIgnoreCase("")) {

                    if (!customers.get(0).firstName.equals("")) {
                        allNames = customers.get(0).firstName;

                    } else if (!customers.get(0).lastName.equals("")) {
                        allNames = customers.get(0).lastName;

                    } else if (!customers.get(0).organization.equals("")) {
                        allNames = customers.get(0).organization;
                    }


                } else {
                    if (!customers.get(0).firstName.equals("")) {
                        allNames = allNames + "," + customers.get(0).firstName;

                    } else if (!customers.get(0).lastName.equals("")) {
                        allNames = allNames + "," + customers.get(0).lastName;

                    } else if (!customers.get(0).organization.equals("")) {
                        allNames = allNames + "," + customers.get(0).organization;
                    }
                }

                if (StringEmailIdOutside.equalsIgnoreCase("")) {
                    StringEmailIdOutside = customers.get(0).email;

                } else {
                    List<String> lines = appUtils.splitToList(StringEmailIdOutside);

                    if (!lines.contains(customers.get(0).email)) {
                        StringEmailIdOutside = StringEmailIdOutside + "," + customers.get(0).email;
                    }
                }

                if (allLocation.equalsIgnoreCase("")) {

                    if (invoices.get(0).getNotes() != null && !invoices.get(0).getNotes().equals("")) {
                        allLocation = invoices.get(0).getNotes();

                    }


                } else {
                    if (invoices.get(0).getNotes() != null && !invoices.get(0).getNotes().equals("")) {
                        allLocation = allLocation + "," + invoices.get(0).getNotes();

                    }
                }

                if (allBooking_note.equalsIgnoreCase("")) {

                    if (invoices.get(0).getTerms() != null && !invoices.get(0).getTerms().equals("")) {
                        allBooking_note = invoices.get(0).getTerms();

                    }


                } else {
                    if (invoices.get(0).getTerms() != null && !invoices.get(0).getTerms().equals("")) {
                        allBooking_note = allBooking_note + "," + invoices.get(0).getTerms();

                    }
                }

                JSONObject placeQuotesEmailTemplate = null;
                try {
                    String responseEmailTagList = AppUtils.getEmailTemplates(activity);

                    try {
                        JSONObject  jobj = new JSONObject(responseEmailTagList);
                        placeQuotesEmailTemplate = jobj.getJSONObject("body_subject");
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }

                try {
                    // Tag names come from the "debit_notes" entry for debit notes and
                    // "credit_notes" otherwise. Both sit under "body_subject" in the templates
                    // JSON.
                    if (noteType==1) {
                        JSONObject creditTemplate = placeQuotesEmailTemplate.getJSONObject("debit_notes");
                        tags = creditTemplate.getString("tags");
                    }else{
                        JSONObject creditTemplate = placeQuotesEmailTemplate.getJSONObject("credit_notes");
                        tags = creditTemplate.getString("tags");
                    }
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                String emailBody;
                String emailSubject;
                if (noteType == 1) {
                    emailBody = companies.get(0).getDebitEmailBody();
                    emailSubject = companies.get(0).getDebitEmailSubject();
                } else {
                    emailBody = companies.get(0).getCreditEmailBody();
                    emailSubject = companies.get(0).getCreditEmailSubject();
                }
                // The company's own template is replaced by the built-in one when it is null,
                // empty or the literal text "null". The built-in template uses <vendor> for debit
                // notes and <customer> for credit notes.
                if (noteType == 1) {
                    if (emailBody == null || emailBody.equalsIgnoreCase(null) || emailBody.equalsIgnoreCase("null")
                            || emailBody.equalsIgnoreCase("")) {
                        emailBody = "Dear <vendor> \n\n<notes> \n\nDebit Note #: <debit note#> \nDebit Note Total Amount: <total> \n\n<terms>\n<pdf_file>\n<attachment>";
                    }
                    if (emailSubject == null || emailSubject.equalsIgnoreCase(null) || emailSubject.equalsIgnoreCase("null")
                            || emailSubject.equalsIgnoreCase("")) {
                        emailSubject = "Debit Note  #: <debit note#> From: <company>";
                    }
                } else {
                    if (emailBody == null || emailBody.equalsIgnoreCase(null) || emailBody.equalsIgnoreCase("null")
                            || emailBody.equalsIgnoreCase("")) {
                        emailBody = "Dear <customer> \n\n<notes> \n\nCredit Note #: <credit note#> \nCredit Note Total Amount: <total> \n\n<terms>\n<pdf_file>\n<attachment>";
                    }
                    if (emailSubject == null || emailSubject.equalsIgnoreCase(null) || emailSubject.equalsIgnoreCase("null")
                            || emailSubject.equalsIgnoreCase("")) {
                        emailSubject = "Credit Note #: <credit note#> From: <company>";
                    }
                }
                String signature1 = sampleDatabase.getSignaturePath(companies.get(0).getCompanyId(), "1");
                String signature2 = sampleDatabase.getSignaturePath(companies.get(0).getCompanyId(), "2");
                ArrayList<String> tagList = new ArrayList<>();
                String[] tagParts = tags.split(",");
                for (int i = 0; i < tagParts.length; i++) {
                    tagList.add(tagParts[i]);
                }
                // Only the number of pieces matters here: it caps how many times the scan below
                // runs. A template with k '<' characters gives at most k + 1 pieces, because split
                // drops trailing empty strings. For example, "Dear <customer> \n\n<notes>" gives 3
                // pieces, so the loop runs 3 times and the last pass finds no tag.
                String[] bodyParts = emailBody.split("<");
                String[] subjectParts = emailSubject.split("<");

                String bodyAttachment = "";
                String bodyPaypal = "";
                String bodyPdfFile = "";
                String bodyCompany = "";
                String bodySign2 = "";
                String bodySign1 = "";
                String bodyRemains = "";
                String bodyStatus = "";
                hasPdfFile = 0;

                // collect the values for each tag found in the body template
                int searchFrom = 0;
                for (int part = 0; part < bodyParts.length; part++) {
                    int start = emailBody.indexOf("<", searchFrom);
                    int end = emailBody.indexOf(">", searchFrom) + 1;
                    // A tag is taken only when a '<' is found and the next '>' lies after it. For
                    // "a > b <x>" scanned from 0, the first '>' comes before the '<', so end <=
                    // start. That pass is skipped and searchFrom moves just past that '>'. A '<'
                    // with no later '>' makes end 0, and the pass is skipped as well.
                    if (end > start && start != -1 && end != -1) {
                        String tag = emailBody.substring(start, end);
                        // A tag written as "<debitnote#>" is treated as "<debit note#>" so both
                        // spellings fill in the same number list.
                        if (tag.equals("<debitnote#>")) {
                            tag = "<debit note#>";
                        }
                        // Customer and vendor tags are handled in the branches below, because
                        // their value depends on whether the contact has a personal name.
                        if (!tag.equalsIgnoreCase("<customer>") && !tag.equalsIgnoreCase("<vendor>")) {
                            if (tag.equalsIgnoreCase("<notes>")) {
                                bodyNotes = bodyNotes.equalsIgnoreCase("")
                                        ? tag.replace("<notes>", invoices.get(0).getNotes())
                                        : bodyNotes + "," + tag.replace("<notes>", invoices.get(0).getNotes());
                            } else if (tag.equalsIgnoreCase("<credit note#>") || tag.equalsIgnoreCase("<debit note#>")) {
                                String number;
                                if (noteType == 1) {
                                    number = tag.replace("<debit note#>", invoices.get(0).getNumber());
                                } else {
                                    number = tag.replace("<credit note#>", invoices.get(0).getNumber());
                                }
                                if (bodyNumbers.equalsIgnoreCase("")) {
                                    bodyNumbers = number;
                                } else {
                                    bodyNumbers = bodyNumbers + "," + number;
                                }
                            } else if (tag.equalsIgnoreCase("<total>")) {
                                String amount = AppUtils.roundAmount(activity, "", invoices.get(0).getTotal(), is_round_off)[0];
                                if (amount.equalsIgnoreCase("")) {
                                    amount = "0.0";
                                }
                                // Totals of notes in the same currency add up, and a new currency
                                // starts its own entry. For example, 10.0 and 5.5 in one currency
                                // give "15.5". A second currency is listed separately, joined by
                                // ", " when the text is built.
                                if (totals.containsKey(invoices.get(0).getCurrency())) {
                                    String previous = totals.get(invoices.get(0).getCurrency());
                                    String sum = String.valueOf(Double.parseDouble(amount) + Double.parseDouble(previous));
                                    totals.put(invoices.get(0).getCurrency(), sum);
                                } else {
                                    totals.put(invoices.get(0).getCurrency(), amount);
                                }
                            } else if (tag.equalsIgnoreCase("<terms>")) {
                                String terms = tag.replace("<terms>", invoices.get(0).getTerms());
                                allBooking_note = allBooking_note.equalsIgnoreCase("") ? terms : allBooking_note + "," + terms;
                            } else if (tag.equalsIgnoreCase("<paypal>")) {
                                bodyPaypal = tag.replace("<paypal>", companies.get(0).getPaypalId());
                            } else if (tag.equalsIgnoreCase("<pdf_file>")) {
                                // The pdf and attachment tags add no text. They only set flags
                                // that decide whether a URI is passed to the composer and whether
                                // the logo is attached.
                                bodyPdfFile = tag.replace("<pdf_file>", "");
                                hasPdfFile = 1;
                            } else if (tag.equalsIgnoreCase("<fname>")) {
                                if (bodyFirstNames.equalsIgnoreCase("")) {
                                    bodyFirstNames = tag.replace("<fname>", customers.get(0).firstName);
                                } else {
                                    bodyFirstNames = bodyFirstNames + "," + tag.replace("<fname>", customers.get(0).firstName);
                                }
                            } else if (tag.equalsIgnoreCase("<lname>")) {
                                if (bodyLastNames.equalsIgnoreCase("")) {
                                    bodyLastNames = tag.replace("<lname>", customers.get(0).lastName);
                                } else {
                                    bodyLastNames = bodyLastNames + "," + tag.replace("<lname>", customers.get(0).lastName);
                                }
                            } else if (tag.equalsIgnoreCase("<org>")) {
                                if (bodyOrganizations.equalsIgnoreCase("")) {
                                    bodyOrganizations = tag.replace("<org>", customers.get(0).organization);
                                } else {
                                    bodyOrganizations = bodyOrganizations + "," + tag.replace("<org>", customers.get(0).organization);
                                }
                            } else if (tag.equalsIgnoreCase("<date>")) {
                                bodyDates = bodyDates.equalsIgnoreCase("")
                                        ? tag.replace("<date>", AppUtils.formatDate(invoices.get(0).getDate()))
                                        : bodyDates + "," + tag.replace("<date>", AppUtils.formatDate(invoices.get(0).getDate()));
                            } else if (tag.equalsIgnoreCase("<due_date>")) {
                                if (bodyDueDates.equalsIgnoreCase("")) {
                                    bodyDueDates = tag.replace("<due_date>", AppUtils.formatDate(invoices.get(0).getDate()));
                                } else {
                                    bodyDueDates = bodyDueDates + "," + tag.replace("<due_date>",
                                            AppUtils.formatDate(invoices.get(0).getDate()));
                                }
                            } else if (tag.equalsIgnoreCase("<company>")) {
                                bodyCompany = tag.replace("<company>", companies.get(0).getCompanyName());
                            } else if (tag.equalsIgnoreCase("<sign2>")) {
                                // These flags select the matching signature files from
                                // keyValueList when attachments are gathered.
                                bodySign2 = tag.replace("<sign2>", signature2);
                                hasSign2 = 1;
                            } else if (tag.equalsIgnoreCase("<sign1>")) {
                                bodySign1 = tag.replace("<sign1>", signature1);
                                hasSign1 = 1;
                            } else if (tag.equalsIgnoreCase("<credit_used>") || tag.equalsIgnoreCase("<debit_used>")) {
                                String amount = AppUtils.roundAmount(activity, "", invoices.get(0).getUsedAmount(), is_round_off)[0];
                                if (amount.equalsIgnoreCase("")) {
                                    amount = "0.0";
                                }
                                if (stringMapH.containsKey(invoices.get(0).getCurrency())) {
                                    String previous = stringMapH.get(invoices.get(0).getCurrency());
                                    String sum = String.valueOf(Double.parseDouble(amount) + Double.parseDouble(previous));
                                    stringMapH.put(invoices.get(0).getCurrency(), sum);
                                } else {
                                    stringMapH.put(invoices.get(0).getCurrency(), amount);
                                }
                            } else if (tag.equalsIgnoreCase("<credit_remains>")) {
                                // Remaining = total - used for this note, and the body shows the
                                // running sum per currency. For example, a note of 100 with 30
                                // used gives 70. A second note in the same currency of 50 with 50
                                // used adds 0, so the text shows 70.
                                String total = AppUtils.roundAmount(activity, "", invoices.get(0).getTotal(), is_round_off)[0];
                                String used = AppUtils.roundAmount(activity, "", invoices.get(0).getUsedAmount(), is_round_off)[0];
                                String remaining = String.valueOf(Double.parseDouble(total) - Double.parseDouble(used));
                                String remainingText = tag.replace("<credit_remains>",
                                        AppUtils.formatCurrency(remaining, lastName, true, true, firstName, true, "",
                                                numberFormat, decimalSeparator, groupingSeparator));
                                String remainingAmount = String.valueOf(Double.parseDouble(total) - Double.parseDouble(used));
                                // String.valueOf of a double never returns "", so this branch is
                                // never taken. The amount is always numeric text such as "70.0".
                                if (remainingAmount.equalsIgnoreCase("")) {
                                    remainingAmount = "0.0";
                                }
                                if (remainingCreditAmounts.containsKey(invoices.get(0).getCurrency())) {
                                    String previous = remainingCreditAmounts.get(invoices.get(0).getCurrency());
                                    String sum = String.valueOf(Double.parseDouble(remainingAmount) + Double.parseDouble(previous));
                                    bodyRemains = tag.replace("<credit_remains>",
                                            AppUtils.formatCurrency(sum, savedValue3[1], true, true, savedValue3[0], true, "",
                                                    numberFormat, decimalSeparator, groupingSeparator));
                                    remainingCreditAmounts.put(invoices.get(0).getCurrency(), sum);
                                } else {
                                    bodyRemains = remainingText.equalsIgnoreCase("")
                                            ? tag.replace("<credit_remains>",
                                            AppUtils.formatCurrency(remainingAmount, savedValue3[1], true, true, savedValue3[0],
                                                    true, "", numberFormat, decimalSeparator, groupingSeparator))
                                            : remainingText + ", " + tag.replace("<credit_remains>",
                                            AppUtils.formatCurrency(remainingAmount, savedValue3[1], true, true, savedValue3[0],
                                                    true, "", numberFormat, decimalSeparator, groupingSeparator));
                                    remainingCreditAmounts.put(invoices.get(0).getCurrency(), remainingAmount);
                                }
                            } else if (tag.equalsIgnoreCase("<attachment>")) {
                                bodyAttachment = tag.replace("<attachment>", "");
                                hasAttachment = 1;
                            } else if (tag.equalsIgnoreCase("<status>")) {
                                // Status category is 18 for debit notes and 4 for credit notes.
                                // These are the same numbers used for the combine_pdf setting and
                                // the composer's category extra. The status is computed from the
                                // group's running grand total so far.
                                int statusCategory = noteType == 1 ? 18 : 4;
                                bodyStatus = tag.replace("<status>",
                                        appUtils.getStatus(activity, statusCategory, invoices.get(0).getStatus(), 0L,
                                                Double.parseDouble(grandTotalMain),
                                                Double.parseDouble(invoices.get(0).getUsedAmount()),
                                                3, companies.get(0).getDateFormat(), companies.get(0).getTimeFormat(),
                                                companies.get(0).getTimeZone())[0].toString());
                            }
                        } else if (!bodyCustomers.equalsIgnoreCase("")) {
                            String name;
                            // The person's name is used when first or last name is set; otherwise
                            // the organization is used. Names after the first are appended with
                            // commas.
                            if (customers.get(0).firstName.equalsIgnoreCase("")
                                    && customers.get(0).lastName.equalsIgnoreCase("")) {
                                name = customers.get(0).organization;
                            } else {
                                name = customers.get(0).firstName + " " + customers.get(0).lastName;
                            }
                            ArrayList<String> names = appUtils.splitToList(bodyCustomers);
                            if (!(names.contains(tag.replace("<customer>", name))
                                    && names.contains(tag.replace("<vendor>", name)))) {
                                bodyCustomers = noteType == 1 ? bodyCustomers + "," + tag.replace("<vendor>", name)
                                        : bodyCustomers + "," + tag.replace("<customer>", name);
                            }
                        } else if (!customers.get(0).firstName.equalsIgnoreCase("") || !customers.get(0).lastName.equalsIgnoreCase("")) {
                            if (noteType == 1) {
                                bodyCustomers = tag.replace("<vendor>", customers.get(0).firstName + " " + customers.get(0).lastName);
                            } else {
                                bodyCustomers = tag.replace("<customer>", customers.get(0).firstName + " " + customers.get(0).lastName);
                            }
                        } else if (noteType == 1) {
                            bodyCustomers = tag.replace("<vendor>", customers.get(0).organization);
                        } else {
                            bodyCustomers = tag.replace("<customer>", customers.get(0).organization);
                        }
                    }
                    // The next pass starts after the '>' that closed this tag, so each tag is seen
                    // once per pass.
                    searchFrom = end;
                }

                String subjectCustomer = "";
                String subjectNotes = "";
                String subjectAttachment = "";
                String subjectPaypal = "";
                String subjectFirstName = "";
                String subjectLastName = "";
                String subjectOrganization = "";
                String subjectCompany = "";
                String subjectSign2 = "";
                String subjectSign1 = "";
                String subjectPdfFile = "";
                String subjectRemains = "";

                // collect the values for each tag found in the subject template
                searchFrom = 0;
                for (int part = 0; part < subjectParts.length; part++) {
                    int start = emailSubject.indexOf("<", searchFrom);
                    int end = emailSubject.indexOf(">", searchFrom) + 1;
                    if (end > start && start != -1 && end != -1) {
                        String tag = emailSubject.substring(start, end);
                        if (tag.equals("<debitnote#>")) {
                            tag = "<debit note#>";
                        }
                        if (!tag.equalsIgnoreCase("<customer>") && !tag.equalsIgnoreCase("<vendor>")) {
                            if (tag.equalsIgnoreCase("<notes>")) {
                                subjectNotes = tag.replace("<notes>", invoices.get(0).getNotes());
                            } else if (tag.equalsIgnoreCase("<credit note#>") || tag.equalsIgnoreCase("<debit note#>")) {
                                String number;
                                if (noteType == 1) {
                                    number = tag.replace("<debit note#>", invoices.get(0).getNumber());
                                } else {
                                    number = tag.replace("<credit note#>", invoices.get(0).getNumber());
                                }
                                if (subjectNumbers.equalsIgnoreCase("")) {
                                    subjectNumbers = number;
                                } else {
                                    subjectNumbers = subjectNumbers + "," + number;
                                }
                            } else if (tag.equalsIgnoreCase("<total>")) {
                                String amount = AppUtils.roundAmount(activity, "", invoices.get(0).getTotal(), is_round_off)[0];
                                if (amount.equalsIgnoreCase("")) {
                                    amount = "0.0";
                                }
                                if (stringMapG.containsKey(invoices.get(0).getCurrency())) {
                                    String previous = stringMapG.get(invoices.get(0).getCurrency());
                                    String sum = String.valueOf(Double.parseDouble(amount) + Double.parseDouble(previous));
                                    stringMapG.put(invoices.get(0).getCurrency(), sum);
                                } else {
                                    stringMapG.put(invoices.get(0).getCurrency(), amount);
                                }
                            } else if (tag.equalsIgnoreCase("<terms>")) {
                                String terms = tag.replace("<terms>", invoices.get(0).getTerms());
                                if (terms.equalsIgnoreCase("")) {
                                    subjectTerms = terms;
                                } else {
                                    subjectTerms = subjectTerms + "," + terms;
                                }
                            } else if (tag.equalsIgnoreCase("<paypal>")) {
                                subjectPaypal = tag.replace("<paypal>", companies.get(0).getPaypalId());
                            } else if (tag.equalsIgnoreCase("<fname>")) {
                                subjectFirstName = tag.replace("<fname>", customers.get(0).firstName);
                            } else if (tag.equalsIgnoreCase("<lname>")) {
                                subjectLastName = tag.replace("<lname>", customers.get(0).lastName);
                            } else if (tag.equalsIgnoreCase("<org>")) {
                                subjectOrganization = tag.replace("<org>", customers.get(0).organization);
                            } else if (tag.equalsIgnoreCase("<date>")) {
                                if (subjectDates.equalsIgnoreCase("")) {
                                    subjectDates = tag.replace("<date>", AppUtils.formatDate(invoices.get(0).getDate()));
                                } else {
                                    subjectDates = subjectDates + "," + tag.replace("<date>",
                                            AppUtils.formatDate(invoices.get(0).getDate()));
                                }
                            } else if (tag.equalsIgnoreCase("<due_date>")) {
                                if (subjectDueDates.equalsIgnoreCase("")) {
                                    subjectDueDates = tag.replace("<due_date>", AppUtils.formatDate(invoices.get(0).getDate()));
                                } else {
                                    subjectDueDates = subjectDueDates + "," + tag.replace("<due_date>",
                                            AppUtils.formatDate(invoices.get(0).getDate()));
                                }
                            } else if (tag.equalsIgnoreCase("<company>")) {
                                subjectCompany = tag.replace("<company>", companies.get(0).getCompanyName());
                            } else if (tag.equalsIgnoreCase("<sign2>")) {
                                subjectSign2 = tag.replace("<sign2>", signature2);
                            } else if (tag.equalsIgnoreCase("<sign1>")) {
                                subjectSign1 = tag.replace("<sign1>", signature1);
                            } else if (tag.equalsIgnoreCase("<credit_used>") || tag.equalsIgnoreCase("<debit_used>")) {
                                String amount = AppUtils.roundAmount(activity, "", invoices.get(0).getUsedAmount(), is_round_off)[0];
                                if (amount.equalsIgnoreCase("")) {
                                    amount = "0.0";
                                }
                                if (stringMapI.containsKey(invoices.get(0).getCurrency())) {
                                    String previous = stringMapI.get(invoices.get(0).getCurrency());
                                    String sum = String.valueOf(Double.parseDouble(amount) + Double.parseDouble(previous));
                                    stringMapI.put(invoices.get(0).getCurrency(), sum);
                                } else {
                                    stringMapI.put(invoices.get(0).getCurrency(), amount);
                                }
                            } else if (tag.equalsIgnoreCase("<credit_remains>") || tag.equalsIgnoreCase("<debit_remains>")) {
                                String remainingText;
                                if (noteType == 1) {
                                    String remaining = String.valueOf(Double.parseDouble(invoices.get(0).getTotal())
                                            - Double.parseDouble(invoices.get(0).getUsedAmount()));
                                    remainingText = tag.replace("<debit_remains>",
                                            AppUtils.formatCurrency(remaining, lastName, true, true, firstName, true, "",
                                                    numberFormat, decimalSeparator, groupingSeparator));
                                } else {
                                    String remaining = String.valueOf(Double.parseDouble(invoices.get(0).getTotal())
                                            - Double.parseDouble(invoices.get(0).getUsedAmount()));
                                    remainingText = tag.replace("<credit_remains>",
                                            AppUtils.formatCurrency(remaining, lastName, true, true, firstName, true, "",
                                                    numberFormat, decimalSeparator, groupingSeparator));
                                }
                                // The subject keeps its own running per-currency sum of remaining
                                // amounts in remainingDebitAmounts, separate from the body's map.
                                String remainingAmount = String.valueOf(Double.parseDouble(invoices.get(0).getTotal())
                                        - Double.parseDouble(invoices.get(0).getUsedAmount()));
                                if (remainingAmount.equalsIgnoreCase("")) {
                                    remainingAmount = "0.0";
                                }
                                if (remainingDebitAmounts.containsKey(invoices.get(0).getCurrency())) {
                                    String previous = remainingDebitAmounts.get(invoices.get(0).getCurrency());
                                    String sum = String.valueOf(Double.parseDouble(remainingAmount) + Double.parseDouble(previous));
                                    subjectRemains = noteType == 1
                                            ? tag.replace("<debit_remains>",
                                            AppUtils.formatCurrency(sum, savedValue3[1], true, true, savedValue3[0], true, "",
                                                    numberFormat, decimalSeparator, groupingSeparator))
                                            : tag.replace("<credit_remains>",
                                            AppUtils.formatCurrency(sum, savedValue3[1], true, true, savedValue3[0], true, "",
                                                    numberFormat, decimalSeparator, groupingSeparator));
                                    remainingDebitAmounts.put(invoices.get(0).getCurrency(), sum);
                                } else {
                                    subjectRemains = remainingText.equalsIgnoreCase("")
                                            ? noteType == 1
                                            ? tag.replace("<debit_remains>",
                                            AppUtils.formatCurrency(remainingAmount, savedValue3[1], true, true, savedValue3[0],
                                                    true, "", numberFormat, decimalSeparator, groupingSeparator))
                                            : tag.replace("<credit_remains>",
                                            AppUtils.formatCurrency(remainingAmount, savedValue3[1], true, true, savedValue3[0],
                                                    true, "", numberFormat, decimalSeparator, groupingSeparator))
                                            : noteType == 1
                                            ? remainingText + ", " + tag.replace("<debit_remains>",
                                            AppUtils.formatCurrency(remainingAmount, savedValue3[1], true, true, savedValue3[0],
                                                    true, "", numberFormat, decimalSeparator, groupingSeparator))
                                            : remainingText + ", " + tag.replace("<credit_remains>",
                                            AppUtils.formatCurrency(remainingAmount, savedValue3[1], true, true, savedValue3[0],
                                                    true, "", numberFormat, decimalSeparator, groupingSeparator));
                                    remainingDebitAmounts.put(invoices.get(0).getCurrency(), remainingAmount);
                                }
                            } else if (tag.equalsIgnoreCase("<pdf_file>")) {
                                subjectPdfFile = tag.replace("<pdf_file>", "");
                            } else if (tag.equalsIgnoreCase("<attachment>")) {
                                subjectAttachment = tag.replace("<attachment>", "");
                                hasAttachment = 1;
                            }
                        } else if (customers.get(0).firstName.equalsIgnoreCase("") && customers.get(0).lastName.equalsIgnoreCase("")) {
                            if (noteType == 1) {
                                subjectCustomer = tag.replace("<vendor>", customers.get(0).organization);
                            } else {
                                subjectCustomer = tag.replace("<customer>", customers.get(0).organization);
                            }
                        } else {
                            subjectCustomer = noteType == 1
                                    ? tag.replace("<vendor>", customers.get(0).firstName + " " + customers.get(0).lastName)
                                    : tag.replace("<customer>", customers.get(0).firstName + " " + customers.get(0).lastName);
                        }
                    }
                    searchFrom = end;
                }

                // Rendering works on the whole template for every note, so body and subject are
                // overwritten on each pass. The comma-joined values (numbers, names, dates) keep
                // growing across the group, so the text from the last note lists every note. For
                // example, with CN-1 then CN-2, "<credit note#>" becomes "CN-1,CN-2".
                String bodyText;
                String subjectText;
                if (noteType == 1) {
                    bodyText = emailBody.replace("<vendor>", bodyCustomers);
                    subjectText = emailSubject.replace("<vendor>", subjectCustomer);
                } else {
                    bodyText = emailBody.replace("<customer>", bodyCustomers);
                    subjectText = emailSubject.replace("<customer>", subjectCustomer);
                }
                // With no notes, only the exact text "\n<notes> \n" is removed. In the default
                // template "\n\n<notes> \n\n" this leaves "\n\n", so a single blank line separates
                // the greeting from the number line.
                if (bodyNotes.equalsIgnoreCase("")) {
                    bodyText = bodyText.replace("\n<notes> \n", bodyNotes);
                } else {
                    bodyText = bodyText.replace("<notes>", bodyNotes);
                }
                subjectText = subjectText.replace("<notes>", subjectNotes);
                if (noteType == 1) {
                    // Templates may spell the tag without the space, so it is normalised before
                    // the debit number is put in, matching the scan above.
                    bodyText = bodyText.replace("<debitnote#>", "<debit note#>");
                    subjectText = subjectText.replace("<debitnote#>", "<debit note#>");
                    bodyText = bodyText.replace("<debit note#>", bodyNumbers);
                    subjectText = subjectText.replace("<debit note#>", subjectNumbers);
                } else {
                    bodyText = bodyText.replace("<credit note#>", bodyNumbers);
                    subjectText = subjectText.replace("<credit note#>", subjectNumbers);
                }

                String bodyTotal = "";
                // Several currencies are shown as one formatted amount each, joined by ", ".
                // HashMap iteration gives them no fixed order.
                for (Map.Entry<String, String> entry : totals.entrySet()) {
                    String[] currency = AppUtils.splitCurrency(entry.getKey());
                    String formatted = AppUtils.formatCurrency(entry.getValue(), currency[1], true, true, currency[0], true, "",
                            numberFormat, decimalSeparator, groupingSeparator);
                    bodyTotal = bodyTotal.equalsIgnoreCase("") ? formatted : bodyTotal + ", " + formatted;
                }
                String subjectTotal = "";
                for (Map.Entry<String, String> entry : stringMapG.entrySet()) {
                    String[] currency = AppUtils.splitCurrency(entry.getKey());
                    String formatted = AppUtils.formatCurrency(entry.getValue(), currency[1], true, true, currency[0], true, "",
                            numberFormat, decimalSeparator, groupingSeparator);
                    subjectTotal = subjectTotal.equalsIgnoreCase("") ? formatted : subjectTotal + ", " + formatted;
                }
                // Each replace runs over text already filled in. A value inserted earlier that
                // itself contains a tag, such as notes text containing "<total>", gets that tag
                // replaced by a later line too.
                bodyText = bodyText.replace("<total>", bodyTotal);
                subjectText = subjectText.replace("<total>", subjectTotal);
                bodyText = bodyText.replace("<terms>", allBooking_note);
                subjectText = subjectText.replace("<terms>", subjectTerms);
                bodyText = bodyText.replace("<paypal>", bodyPaypal);
                subjectText = subjectText.replace("<paypal>", subjectPaypal);
                bodyText = bodyText.replace("<pdf_file>", bodyPdfFile);
                subjectText = subjectText.replace("<pdf_file>", subjectPdfFile);
                bodyText = bodyText.replace("<attachment>", bodyAttachment);
                subjectText = subjectText.replace("<attachment>", subjectAttachment);
                bodyText = bodyText.replace("<fname>", bodyFirstNames);
                subjectText = subjectText.replace("<fname>", subjectFirstName);
                bodyText = bodyText.replace("<lname>", bodyLastNames);
                subjectText = subjectText.replace("<lname>", subjectLastName);
                bodyText = bodyText.replace("<org>", bodyOrganizations);
                subjectText = subjectText.replace("<org>", subjectOrganization);
                bodyText = bodyText.replace("<date>", bodyDates);
                subjectText = subjectText.replace("<date>", subjectDates);
                bodyText = bodyText.replace("<due_date>", bodyDueDates);
                subjectText = subjectText.replace("<due_date>", subjectDueDates);
                bodyText = bodyText.replace("<company>", bodyCompany);
                subjectText = subjectText.replace("<company>", subjectCompany);
                bodyText = bodyText.replace("<sign2>", bodySign2);
                subjectText = subjectText.replace("<sign2>", subjectSign2);
                bodyText = bodyText.replace("<sign1>", bodySign1);
                subjectText = subjectText.replace("<sign1>", subjectSign1);

                String bodyUsed = "";
                for (Map.Entry<String, String> entry : stringMapH.entrySet()) {
                    String[] currency = AppUtils.splitCurrency(entry.getKey());
                    String formatted = AppUtils.formatCurrency(entry.getValue(), currency[1], true, true, currency[0], true, "",
                            numberFormat, decimalSeparator, groupingSeparator);
                    bodyUsed = bodyUsed.equalsIgnoreCase("") ? formatted : bodyUsed + ", " + formatted;
                }
                String subjectUsed = "";
                for (Map.Entry<String, String> entry : stringMapI.entrySet()) {
                    String[] currency = AppUtils.splitCurrency(entry.getKey());
                    String formatted = AppUtils.formatCurrency(entry.getValue(), currency[1], true, true, currency[0], true, "",
                            numberFormat, decimalSeparator, groupingSeparator);
                    subjectUsed = subjectUsed.equalsIgnoreCase("") ? formatted : subjectUsed + ", " + formatted;
                }
                if (noteType == 1) {
                    bodyText = bodyText.replace("<debit_used>", bodyUsed);
                    subjectText = subjectText.replace("<debit_used>", subjectUsed);
                } else {
                    bodyText = bodyText.replace("<credit_used>", bodyUsed);
                    subjectText = subjectText.replace("<credit_used>", subjectUsed);
                }

                for (Map.Entry<String, String> entry : remainingCreditAmounts.entrySet()) {
                    String[] currency = AppUtils.splitCurrency(entry.getKey());
                    String formatted = AppUtils.formatCurrency(entry.getValue(), currency[1], true, true, currency[0], true, "",
                            numberFormat, decimalSeparator, groupingSeparator);
                    bodyTotal = bodyTotal.equalsIgnoreCase("") ? formatted : bodyTotal + ", " + formatted;
                }
                for (Map.Entry<String, String> entry : remainingDebitAmounts.entrySet()) {
                    String[] currency = AppUtils.splitCurrency(entry.getKey());
                    String formatted = AppUtils.formatCurrency(entry.getValue(), currency[1], true, true, currency[0], true, "",
                            numberFormat, decimalSeparator, groupingSeparator);
                    subjectTotal = subjectTotal.equalsIgnoreCase("") ? formatted : subjectTotal + ", " + formatted;
                }

                if (noteType == 1) {
                    bodyText = bodyText.replace("<debit_remains>", bodyRemains);
                    subjectText = subjectText.replace("<debit_remains>", subjectRemains);
                } else {
                    bodyText = bodyText.replace("<credit_remains>", bodyRemains);
                    subjectText = subjectText.replace("<credit_remains>", subjectRemains);
                }
                // <status> is replaced last. The result for the last note of the group becomes the
                // final body.
                body = bodyText.replace("<status>", bodyStatus);
                subject = subjectText;
            }

            String noteTitle;
            if (noteType == 1) {
                noteTitle = activity.getResources().getString(com.evdedor.timetracker.R.string.debitnote);
            } else {
                noteTitle = activity.getResources().getString(com.evdedor.timetracker.R.string.creditnote);
            }
            String htmlBody;
            // The HTML body leaves out the notes paragraph when no note in the group had notes.
            if (allLocation.equals("")) {
                htmlBody = "<html><body>Dear " + allNames + ",<br><br>" + noteTitle + "#: " + StringBillIdAll + "<br>" + grandTotalMain
                        + "<br><br>" + allBooking_note + "<br>" + allAddresses + "</body></html>";
            } else {
                htmlBody = "<html><body>Dear " + allNames + ",<br><br>" + allLocation + "<br><br>" + noteTitle + "#: " + StringBillIdAll
                        + "<br>" + grandTotalMain + "<br><br>" + allBooking_note + "<br>" + allAddresses + "</body></html>";
            }
            // An unset "email_server" falls back to the "DefaultKey" preference, and then to
            // "System Default".
            String emailServer = preferences.getString("email_server", preferences.getString("DefaultKey", "System Default"));
            ArrayList<Uri> fileUris = new ArrayList<>();
            // The logo is added only when the template used <attachment>, a logo bitmap is set and
            // its file exists on disk.
            if ((hasPdfFile != 0 || hasAttachment != 0) && hasAttachment != 0 && logo != null) {
                if (logoFile != null && logoFile.exists()) {
                    attachmentPaths.add(logoFile.getAbsolutePath());
                }
            }
            // keyValueList entries marked "sign1"/"sign2" must carry a File in getOther(); any
            // other type fails the cast. A signature is attached only when its tag was used in the
            // body.
            for (int i = 0; i < keyValueList.size(); i++) {
                if (keyValueList.get(i).getValue().equals("sign1") && hasSign1 != 0
                        || keyValueList.get(i).getValue().equals("sign2") && hasSign2 != 0) {
                    attachmentPaths.add(((File) keyValueList.get(i).getOther()).getAbsolutePath());
                }
            }
            new DatabaseHelper2(activity);
            DatabaseHelper2 settingsDatabase = new DatabaseHelper2(activity);
            settingsDatabase.open();
            // category starts at 4 for credit notes and is set to 18 for debit notes. It is never
            // set back to 4, so the field stays 18 after a debit run.
            if (noteType == 1) {
                category = 18;
            }
            // combinePdf keeps its earlier value when the setting is absent. On a fresh instance
            // it defaults to 0.
            if (settingsDatabase.hasSetting(category, 2, "combine_pdf")) {
                combinePdf = settingsDatabase.getSetting(category, 2, "combine_pdf");
            }
            settingsDatabase.close();
            // With combine_pdf set to 1, only the merged file is shared; otherwise each gathered
            // path becomes a content URI. getUriForFile throws IllegalArgumentException for a path
            // outside the provider's configured roots.
            if (combinePdf == 1 && file != null) {
                fileUris.add(FileProvider.getUriForFile(activity, "com.evdedor.timetracker.provider", file));
            } else {
                for (String path : attachmentPaths) {
                    File attachment = new File(path);
                    fileUris.add(FileProvider.getUriForFile(activity, "com.evdedor.timetracker.provider", attachment));
                }
            }
            // file must not be null: it becomes a URI for every group whether or not the PDFs are
            // combined.
            Uri uri = FileProvider.getUriForFile(activity, "com.evdedor.timetracker.provider", file);
            // Mass actions send through WhatsApp using the API upload. The other paths open a
            // composer or send mail through the API.
            if (isFromMassAction) {
                if (AppUtils.isWhatsAppInstalled(activity)) {
                    apiRequester = new ApiRequester(activity, new ResponseListener() {
                        @Override
                        public void onResponse(String result, int requestCode) {
                            try {
                                AppUtils.dismissProgress(activity);
                                JSONObject response = new JSONObject(result);
                                if (response.has("status")) {
                                    if (response.getInt("status") == 200) {
                                        // The success toast and activity record run 500 ms later
                                        // through a Handler. The no-argument Handler binds to the
                                        // calling thread's Looper, so this callback must run on a
                                        // Looper thread.
                                        new Handler().postDelayed(new Runnable() {
                                            @Override
                                            public void run() {
                                                try {
                                                    Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                                    DatabaseHelper database = new DatabaseHelper(activity);
                                                    database.open();
                                                    if (noteType == 1) {
                                                        // The invoices field is read when the delayed
                                                        // callback runs, not when the request was sent. The
                                                        // logged note is whatever the field holds at that
                                                        // moment.
                                                        database.addWhatsAppActivity("ACT-" + UUID.randomUUID().toString(),
                                                                preferences.getString(AppConstants.KEY_COMPANY_ID, "1"),
                                                                invoices.get(0).getId(),
                                                                ActivityConstants.accessRights.getDebitNoteModule(),
                                                                ActivityConstants.accessRights.getWhatsAppAction(),
                                                                invoices.get(0).getNumber(), invoices.get(0).getPeopleId(),
                                                                invoices.get(0).getNumber(), "", "", 0, 0,
                                                                Calendar.getInstance().getTimeInMillis(), 0, false, 0,
                                                                mobileNumber.toString());
                                                    } else {
                                                        database.addWhatsAppActivity("ACT-" + UUID.randomUUID().toString(),
                                                                preferences.getString(AppConstants.KEY_COMPANY_ID, "1"),
                                                                invoices.get(0).getId(),
                                                                ActivityConstants.accessRights.getCreditNoteModule(),
                                                                ActivityConstants.accessRights.getWhatsAppAction(),
                                                                invoices.get(0).getNumber(), invoices.get(0).getPeopleId(),
                                                                invoices.get(0).getNumber(), "", "", 0, 0,
                                                                Calendar.getInstance().getTimeInMillis(), 0, false, 0,
                                                                mobileNumber.toString());
                                                    }
                                                    database.close();
                                                    AppUtils.onShareFinished(activity);
                                                } catch (JSONException e) {
                                                    e.printStackTrace();
                                                }
                                            }
                                        }, 500L);
                                    } else if (response.getInt("status") == 202) {
                                        Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                    } else if (response.getInt("status") == 400 || response.getInt("status") == 201) {
                                        Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                    }
                                }
                            } catch (JSONException e) {
                                e.printStackTrace();
                            }
                        }
                    }, Boolean.TRUE);
                    // The WhatsApp upload carries no note text, no terms and no pay-now link.
                    HashMap<String, String> params = new HashMap<>();
                    params.put("mobile_no", mobileNumber.toString());
                    params.put("company_id", companies.get(0).getCompanyId().toString());
                    params.put("number", invoices.get(0).getNumber());
                    params.put("total_amount", invoices.get(0).getTotal());
                    if (noteType == 1) {
                        params.put("module_type", "Debit Note");
                    } else {
                        params.put("module_type", "Credit Note");
                    }
                    params.put("paynow_view_link", "");
                    params.put("contact_name", invoices.get(0).getContactName());
                    params.put("note", "");
                    params.put("terms_and_conditions", "");
                    params.put("is_paynow_link", "0");
                    new File(fileUris.get(0).getPath());
                    ArrayList<File> files = new ArrayList<>();
                    // Only the first gathered attachment is uploaded, so attachmentPaths must not
                    // be empty here.
                    files.add(new File(attachmentPaths.get(0)));
                    apiRequester.uploadFiles(params, files, 1, ApiConstants.WHATSAPP_UPLOAD, true);
                } else {
                    Toast.makeText(activity, "Whatsapp not found!", Toast.LENGTH_LONG).show();
                }
            } else if (openMailComposer) {
                // The in-app composer receives everything as extras, and its result comes back to
                // the activity under request code 4555.
                if (emailServer.equals("Moon Mail Server")) {
                    Intent intent = new Intent(activity, CustomEmail.class);
                    intent.putExtra("To", StringEmailIdOutside);
                    intent.putExtra("Subject", subject);
                    intent.putExtra("Body", body);
                    // The composer gets an empty Uri extra when the template used neither
                    // <pdf_file> nor <attachment>.
                    if (hasPdfFile == 0 && hasAttachment == 0) {
                        intent.putExtra("Uri", "");
                    } else {
                        intent.putExtra("Uri", uri);
                    }
                    intent.putExtra("text", noteTitle);
                    // The category extra is 4 for credit notes and 18 for any other noteType,
                    // matching the settings category.
                    if (noteType == 0) {
                        intent.putExtra("category", 4);
                    } else {
                        intent.putExtra("category", 18);
                    }
                    intent.putExtra("pk", selectedIds);
                    intent.putExtra("FileName", StringUSERNAME + ".pdf");
                    intent.putExtra("FileType", "PDF");
                    intent.putExtra("note", allLocation);
                    intent.putExtra("terms", allBooking_note);
                    intent.putExtra("state", StringBillIdAll);
                    intent.putExtra("amount", grandTotalMain);
                    if (noteType == 0) {
                        if (companies.get(0).getCreditCc() != null) {
                            intent.putExtra("emailcc", companies.get(0).getCreditCc());
                        }
                        if (companies.get(0).getCreditBcc() != null) {
                            intent.putExtra("emailbcc", companies.get(0).getCreditBcc());
                        }
                        if (companies.get(0).getCreditFileName() != null) {
                            intent.putExtra("fileName", companies.get(0).getCreditFileName());
                        }
                    } else {
                        if (companies.get(0).getDebitCc() != null) {
                            intent.putExtra("emailcc", companies.get(0).getDebitCc());
                        }
                        if (companies.get(0).getDebitBcc() != null) {
                            intent.putExtra("emailbcc", companies.get(0).getDebitBcc());
                        }
                        if (companies.get(0).getDebitFileName() != null) {
                            intent.putExtra("fileName", companies.get(0).getDebitFileName());
                        }
                    }
                    intent.putExtra("font_size", companies.get(0).getFontSize());
                    intent.putExtra("font_style", companies.get(0).getFontStyle());
                    intent.putExtra("HtmlBody", htmlBody);
                    intent.putExtra("path", file.getAbsolutePath());
                    // combine_pdf is read again with the same category, so the composer's file
                    // list matches the earlier choice.
                    DatabaseHelper2 combineSettings = new DatabaseHelper2(activity);
                    combineSettings.open();
                    if (noteType == 1) {
                        category = 18;
                    }
                    if (combineSettings.hasSetting(category, 2, "combine_pdf")) {
                        combinePdf = combineSettings.getSetting(category, 2, "combine_pdf");
                    }
                    combineSettings.close();
                    // With combining on, the composer gets just the merged file path; otherwise it
                    // gets every gathered path.
                    if (combinePdf == 1) {
                        ArrayList<String> combinedFile = new ArrayList<>();
                        combinedFile.add(file.getPath());
                        intent.putExtra("filesURI", combinedFile);
                    } else {
                        intent.putExtra("filesURI", attachmentPaths);
                    }
                    // The selection extra is "4" for credit notes and "13" otherwise.
                    if (noteType == 0) {
                        intent.putExtra("selection", "4");
                    } else {
                        intent.putExtra("selection", "13");
                    }
                    activity.startActivityForResult(intent, 4555);
                } else {
                    // System share of several PDFs through whichever app the user picks.
                    Intent intent = new Intent("android.intent.action.SEND_MULTIPLE");
                    intent.setType("application/pdf");
                    intent.putExtra("android.intent.extra.TEXT", body);
                    intent.putExtra("android.intent.extra.SUBJECT", subject);
                    // The company-wide CC/BCC are set first. A note-specific list below replaces
                    // them, because putExtra with the same key overwrites the value.
                    if (companies.get(0).getBcc() != null && !companies.get(0).getBcc().equalsIgnoreCase("")) {
                        intent.putExtra("android.intent.extra.BCC", new String[]{companies.get(0).getBcc()});
                    }
                    if (companies.get(0).getCc() != null && !companies.get(0).getCc().equalsIgnoreCase("")) {
                        intent.putExtra("android.intent.extra.CC", new String[]{companies.get(0).getCc()});
                    }
                    if (noteType == 0) {
                        if (companies.get(0).getCreditCc() != null && companies.get(0).getCreditCc().size() > 0) {
                            ArrayList<String> ccList = companies.get(0).getCreditCc();
                            intent.putExtra("android.intent.extra.CC",
                                    ccList.toArray(new String[ccList.size()])[0].split(","));
                        }
                        if (companies.get(0).getCreditBcc() != null && companies.get(0).getCreditBcc().size() > 0) {
                            ArrayList<String> bccList = companies.get(0).getCreditBcc();
                            intent.putExtra("android.intent.extra.BCC",
                                    bccList.toArray(new String[bccList.size()])[0].split(","));
                        }
                    } else {
                        if (companies.get(0).getDebitCc() != null && companies.get(0).getDebitCc().size() > 0) {
                            ArrayList<String> ccList = companies.get(0).getDebitCc();
                            intent.putExtra("android.intent.extra.CC",
                                    ccList.toArray(new String[ccList.size()])[0].split(","));
                        }
                        if (companies.get(0).getDebitBcc() != null && companies.get(0).getDebitBcc().size() > 0) {
                            ArrayList<String> bccList = companies.get(0).getDebitBcc();
                            intent.putExtra("android.intent.extra.BCC",
                                    bccList.toArray(new String[bccList.size()])[0].split(","));
                        }
                    }
                    intent.putParcelableArrayListExtra("android.intent.extra.STREAM", fileUris);
                    // Sharing needs a signed-in user: the stored user id must be neither empty nor
                    // "0". Otherwise an alert is shown and nothing is sent.
                    if (preferences.getString("current_user_id", "") != null
                            && !preferences.getString("current_user_id", "").equalsIgnoreCase("")
                            && !preferences.getString("current_user_id", "").equalsIgnoreCase("0")) {
                        // resolveActivity returns null when no installed app handles the share
                        // intent. The in-app composer is opened instead, with the company-wide
                        // CC/BCC.
                        if (activity.getPackageManager().resolveActivity(intent, 0) == null) {
                            // no mail app can take the files, fall back to the in-app composer
                            Intent customEmail = new Intent(activity, CustomEmail.class);
                            customEmail.putExtra("To", StringEmailIdOutside);
                            customEmail.putExtra("Subject", subject);
                            customEmail.putExtra("Body", body);
                            if (hasPdfFile == 0 && hasAttachment == 0) {
                                customEmail.putExtra("Uri", "");
                            } else {
                                customEmail.putExtra("Uri", uri);
                            }
                            customEmail.putExtra("text", noteTitle);
                            customEmail.putExtra("FileName", StringUSERNAME + ".pdf");
                            customEmail.putExtra("FileType", "PDF");
                            customEmail.putExtra("note", allLocation);
                            customEmail.putExtra("terms", allBooking_note);
                            customEmail.putExtra("state", StringBillIdAll);
                            customEmail.putExtra("amount", grandTotalMain);
                            customEmail.putExtra("emailcc", companies.get(0).getCc());
                            customEmail.putExtra("emailbcc", companies.get(0).getBcc());
                            customEmail.putExtra("font_size", companies.get(0).getFontSize());
                            customEmail.putExtra("font_style", companies.get(0).getFontStyle());
                            customEmail.putExtra("HtmlBody", htmlBody);
                            customEmail.putExtra("path", file.getAbsolutePath());
                            customEmail.putExtra("filesURI", attachmentPaths);
                            customEmail.putExtra("selection", "4");
                            activity.startActivity(customEmail);
                        } else {
                            activity.startActivity(Intent.createChooser(intent, preferences.getString("ChooseKey", "Choose")));
                        }
                    } else {
                        appUtils.showAlert(activity, preferences.getString("AlertKey", "Alert"),
                                preferences.getString("LoginrequeirMsgKey",
                                        "Login is required for this operation, login with your Nimbus ID."),
                                preferences.getString("OkeyKey", "OK"), "no", false, false, "no",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                        dialog.cancel();
                                    }
                                }, null, null, false);
                    }
                }
            } else {
                // The sender address comes from "getFromEmail". When that is empty, the signed-in
                // user's email is used and saved under "getFromEmail" for later sends.
                String fromEmail = preferences.getString("getFromEmail", "");
                if (fromEmail.isEmpty()) {
                    fromEmail = preferences.getString("current_user_email", "");
                    preferences.edit().putString("getFromEmail", fromEmail).apply();
                }
                HashMap<String, String> params = new HashMap<>();
                params.put("from", fromEmail);
                params.put("to", StringEmailIdOutside);
                params.put("body", body);
                params.put("subject", subject);
                params.put("cc", companies.get(0).getCc());
                params.put("bcc", companies.get(0).getBcc());
                params.put("company", getCompanyName());
                params.put("app_signature", "1");
                params.put("type", "4");
                // Status 200 shows the message after 500 ms. 202 shows it and sends a retry with
                // request code 2002. 400 and 201 only show it. onShareFinished runs for every
                // response that parses as JSON.
                apiRequester = new ApiRequester(activity, new ResponseListener() {
                    @Override
                    public void onResponse(String result, int requestCode) {
                        try {
                            AppUtils.dismissProgress(activity);
                            JSONObject response = new JSONObject(result);
                            if (response.has("status")) {
                                if (response.getInt("status") == 200) {
                                    new Handler().postDelayed(new Runnable() {
                                        @Override
                                        public void run() {
                                            try {
                                                Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                            } catch (JSONException e) {
                                                throw new RuntimeException(e);
                                            }
                                        }
                                    }, 500L);
                                } else if (response.getInt("status") == 202) {
                                    Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                    apiRequester.sendRequest(AppUtils.getMailUrl(), 2002, ApiConstants.MAIL_RETRY, true, "POST");
                                } else if (response.getInt("status") == 400 || response.getInt("status") == 201) {
                                    Toast.makeText(activity, response.getString("msg"), Toast.LENGTH_SHORT).show();
                                }
                            }
                            AppUtils.onShareFinished(activity);
                        } catch (JSONException e) {
                            e.printStackTrace();
                        }
                    }
                }, Boolean.TRUE);
                // only send the pdf files that belong to the notes of this group
                ArrayList<String> groupPaths = new ArrayList<>();
                for (String path : attachmentPaths) {
                    for (String id : listIds) {
                        // A file belongs to this group only if its path contains "# " followed by
                        // one of the group's note numbers and ".pdf". For example, ".../Credit
                        // Note # CN-7.pdf" matches CN-7. Because of the leading "# ", it does not
                        // match CN-17.
                        if (path.contains("# " + id + ".pdf")) {
                            groupPaths.add(path);
                        }
                    }
                }
                ArrayList<File> files = new ArrayList<>();
                for (String path : groupPaths) {
                    files.add(new File(path));
                }
                for (int i = 0; i < files.size(); i++) {
                    AppUtils.formatFileSize(new File(files.get(i).getAbsolutePath()).length());
                }
                apiRequester.uploadFiles(params, files, 1, ApiConstants.MAIL_UPLOAD, true);
            }
        }

    }

}
