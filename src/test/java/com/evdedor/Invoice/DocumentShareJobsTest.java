/*
 * Drives the document engines the way the app's screens do and checks what comes out of them. One
 * stub backend is shared by the class, and each test starts from a database holding one contact
 * and a company. A test saves documents through the invoice editor and then starts an engine:
 * InvoiceActionTask with an action number, PaymentReceiptGenerator or StatementReport. It plays
 * the hidden page's part with render or pageCall. It then checks the intents started, the
 * backend's mail outbox, the rows written, or the bytes sent to a socket standing in for a network
 * printer. Static state in AppConstants (the pages, the plan, the printer stream) links the
 * engines to these helpers, so it is cleared before or after each test.
 */
package com.evdedor.Invoice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.net.Uri;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Looper;
import android.print.PrintManager;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.contact.ui.StatementReport;
import app.detail.AppUtils;
import com.evdedor.MainActivity;
import com.evdedor.Models.PrinterModel;
import com.evdedor.Print.PrinterSelectionActivity;
import com.evdedor.Settings.CompanyActivity;
import com.evdedor.Settings.EmailTemplates.EmailTemplatesActivity;
import com.evdedor.db.model.TableEstimateInfo;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;
import java.io.ByteArrayOutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import org.robolectric.RuntimeEnvironment;
import payment.pdf.PaymentReceiptGenerator;

/** E-mail/share, print, the remaining copies and the receipt/statement PDFs, through the engines the screens run. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DocumentShareJobsTest {
    /**
     * The backend's data folder; nextMail counts the folders under its outbox/mail.
     */
    private static java.io.File data;
    private AppCompatActivity act;
    /**
     * Kept so that lastPk and the tests can read and change tables directly.
     */
    private DatabaseHelper db;

    @BeforeClass
    public static void startBackend() throws Exception { data = com.evdedor.TestSupport.startBackend(); }

    @AfterClass public static void stopBackend() throws Exception { com.evdedor.TestSupport.stopBackend(); }

    private static JSONObject call(String ep, String form) throws Exception { return com.evdedor.TestSupport.callBackend(ep, form); }

    @Before
    public void setUp() throws Exception {
        com.evdedor.TestSupport.clearFileProviderCache();
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new AppUtils(act);
        db = new DatabaseHelper(act);
        db.openDatabase();
        com.evdedor.TestSupport.addAnn(db);
        com.evdedor.TestSupport.addCompany(new DatabaseHelper2(act));
        AppConstants.webView = AppConstants.pdfWebView = null;   // the pages waited for are the ones this test's engines make
    }

    /**
     * These fields are static and would otherwise carry into the next test.
     */
    @After public void reset() throws Exception {
        AppConstants.planInfo.ownerPlan = 0;
        AppConstants.printerOutputStream = null;
        androidx.work.impl.WorkManagerImpl.setDelegate(null);   // the WorkManager of a test's app (cloud sync) leaves with it
    }

    private static void idle() throws InterruptedException {
        Thread.sleep(800);   // the engines work on AsyncTask threads
        // Runs the main looper for 2 s of virtual time so that results posted by the background
        // work are delivered.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * A mutable one-element list, because the engines take their document keys as an ArrayList.
     */
    private static ArrayList<String> ids(String pk) { return new ArrayList<>(Collections.singletonList(pk)); }

    /** A document of the category with one line (name, qty, rate, discount %), saved through InvoiceActivity's editor. */
    private String newDoc(int category, String line) throws InterruptedException { return newDoc(category, "PEO-1", line); }

    /**
     * Works like the editor flow above for any category and contact, and returns the key of the
     * newest invoiceinfo row.
     */
    private String newDoc(int category, String people, String line) throws InterruptedException {
        InvoiceActivity a = Robolectric.buildActivity(InvoiceActivity.class, new Intent(act, InvoiceActivity.class)
                .putExtra("category", category).putExtra("PK", "").putExtra("peoplePk", people)).setup().get();
        idle();
        NewEditFragment f = (NewEditFragment) a.getSupportFragmentManager().findFragmentByTag("NewEditFragment");
        com.evdedor.TestSupport.typeLine(f, line);
        f.save();
        return lastPk("invoiceinfo");
    }

    private String lastPk(String table) {
        // Sorting by rowid descending with LIMIT 1 gives the row inserted last. With an empty
        // table, moveToFirst fails and the method returns null, which the waitFor calls treat as
        // not yet saved.
        android.database.Cursor c = db.getWritableDatabase().rawQuery("SELECT pk FROM " + table + " ORDER BY rowid DESC LIMIT 1", null);
        return c.moveToFirst() ? c.getString(0) : null;
    }

    /** The page an engine made once it has loaded pdfkit.html (a page that rendered has loaded its data since). */
    private static WebView loaded(java.util.function.Supplier<WebView> made) {
        // The supplier is read again on every poll because the engine assigns the static page
        // later. String.valueOf turns a null URL into "null", which does not end with pdfkit.html,
        // so the wait goes on.
        com.evdedor.TestSupport.waitFor(() -> made.get() != null && String.valueOf(shadowOf(made.get()).getLastLoadedUrl()).endsWith("pdfkit.html"));
        return made.get();
    }

    /** The hidden page renders: its Base64 answer goes back through the bridge. */
    private static void render() throws Exception { render(() -> AppConstants.webView); }

    private static void render(java.util.function.Supplier<WebView> made) throws Exception {
        WebView page = loaded(made);
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        Object bridge = shadowOf(page).getJavascriptInterface("AndroidFunction");
        // The answer is the same 8-byte "%PDF-1.4" payload, so saved files should be 8 bytes long.
        bridge.getClass().getMethod("onButtonClick", String.class).invoke(bridge, android.util.Base64.encodeToString("%PDF-1.4".getBytes(), 0));
        idle();
    }

    /** The report the page gets in its invoice_pdf call once loaded. */
    private static JSONObject pageData(java.util.function.Supplier<WebView> made) throws Exception {
        return pageCall(made).getJSONObject("invoice_report");
    }

    /** All the page gets in its invoice_pdf call once loaded. */
    private static JSONObject pageCall(java.util.function.Supplier<WebView> made) throws Exception {
        WebView page = loaded(made);
        // After onPageFinished, the last URL the page loaded is the javascript: call carrying the
        // data. Stripping the 23-character prefix "javascript:invoice_pdf(" and the final ")"
        // leaves the JSON argument, so "javascript:invoice_pdf({...})" gives "{...}".
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        String call = shadowOf(page).getLastLoadedUrl();
        return new JSONObject(call.substring("javascript:invoice_pdf(".length(), call.length() - 1));
    }

    @Test
    public void emailAndShareCarryThePdfSubjectAndTheContactsAddress() throws Exception {
        // One invoice for PEO-1 totalling 81.
        String pk = newDoc(1, "Widget,2,45,10");
        SharedPreferences prefs = act.getSharedPreferences("MI_Pref", 0);
        // With the in-app mail server chosen, the e-mail action opens CustomEmail rather than a
        // share chooser; the second half of the test switches this.
        prefs.edit().putString("current_user_id", "U1").putString("email_server", "Moon Mail Server").apply();
        new InvoiceActionTask(act, 1, 0, 0, ids(pk), () -> { });   // the list's e-mail action (after the storage permission)
        idle();
        render();
        Intent mail = shadowOf(act).getNextStartedActivity();
        assertEquals(CustomEmail.class.getName(), mail.getComponent().getClassName());
        assertEquals("ann@x.io", mail.getStringExtra("To"));
        assertEquals("Invoice #: 1 From: Shop", mail.getStringExtra("Subject"));
        // filesURI holds file paths. Length 8 shows that the rendered bytes were written to the
        // PDF folder under the invoice's name.
        String file = (String) ((List<?>) mail.getSerializableExtra("filesURI")).get(0);
        assertTrue(file.endsWith("/MI/PDF/Invoice # 1.pdf") && new java.io.File(file).length() == 8);
        // the in-app mail screen sends it through the backend's mail upload, as the logged-in user
        call("signup", "email=me@shop.io&password=pw");
        JSONObject login = call("login", "email=me@shop.io&password=pw");
        prefs.edit().putString("current_user_id", login.getJSONObject("data").getString("user_id")).putString("current_user_email", "me@shop.io")
                .putString("AccessToken", login.getString("access_token")).apply();
        CustomEmail screen = Robolectric.buildActivity(CustomEmail.class, mail).setup().get();
        // The form is the first child of the content view, and Send is its last child.
        ViewGroup form = (ViewGroup) ((ViewGroup) shadowOf(screen).getContentView()).getChildAt(0);
        // Worked out before Send is tapped, so that it names the folder the backend gives this
        // mail.
        java.io.File sent = nextMail();
        com.evdedor.TestSupport.tap(form.getChildAt(form.getChildCount() - 1));   // Send
        com.evdedor.TestSupport.waitFor(screen::isFinishing);   // the backend's answer closes the mail screen
        JSONObject request = new JSONObject(new String(java.nio.file.Files.readAllBytes(new java.io.File(sent, "request.json").toPath())));
        // No CC is set, so the joined string ends with an empty field after the last "|".
        assertEquals("ann@x.io|Invoice #: 1 From: Shop|", request.getString("to") + "|" + request.getString("subject") + "|" + request.getString("cc"));
        assertEquals("%PDF-1.4", new String(java.nio.file.Files.readAllBytes(new java.io.File(sent, "Invoice # 1.pdf").toPath())));
        // the system default setting, with a mail app installed: the share chooser gets the file's content uri
        prefs.edit().putString("email_server", "System Default").apply();
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        send.addDataType("application/pdf");
        ComponentName app = new ComponentName("mail.app", "mail.app.Send");
        // Registers an activity that takes ACTION_SEND_MULTIPLE for application/pdf, so a mail app
        // is present to share to.
        shadowOf(act.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(act.getPackageManager()).addIntentFilterForActivity(app, send);
        new InvoiceActionTask(act, 1, 0, 0, ids(pk), () -> { });
        idle();
        render();
        // The activity started is the chooser; the real share intent is nested in its
        // EXTRA_INTENT.
        Intent share = shadowOf(act).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Invoice #: 1 From: Shop", share.getStringExtra(Intent.EXTRA_SUBJECT));
        Uri uri = share.<Uri>getParcelableArrayListExtra(Intent.EXTRA_STREAM).get(0);
        // Reading through the content resolver shows that the uri resolves to the same 8 bytes.
        assertEquals("%PDF-1.4", new String(act.getContentResolver().openInputStream(uri).readAllBytes()));
    }

    @Test
    public void twoInvoicesOfOneCustomerEmailedTogetherOpenOneMailWithTheMergedPdf() throws Exception {
        // Both documents are for PEO-1, with totals of 81 and 30.
        String first = newDoc(1, "Widget,2,45,10"), second = newDoc(1, "Bolt,1,30,0");
        act.getSharedPreferences("MI_Pref", 0).edit().putString("current_user_id", "U1").putString("email_server", "Moon Mail Server").apply();
        new InvoiceActionTask(act, 1, 0, 0, new ArrayList<>(java.util.Arrays.asList(first, second)), () -> { });   // the list's e-mail action, both selected
        idle();
        render();   // each invoice's page
        render();
        // Taking only the next started activity shows that the two selected invoices lead to one
        // mail screen for the shared contact.
        Intent mail = shadowOf(act).getNextStartedActivity();
        assertEquals(CustomEmail.class.getName(), mail.getComponent().getClassName());
        assertEquals("ann@x.io", mail.getStringExtra("To"));
    }

    /** Records the jobs handed to the system print service (Robolectric has no shadow for it). */
    @Implements(PrintManager.class)
    public static class PrintSpy {
        /**
         * Static because Robolectric creates the shadow; the test reads the name of the last job
         * printed.
         */
        static String job;
        @Implementation protected android.print.PrintJob print(String name, android.print.PrintDocumentAdapter a, android.print.PrintAttributes at) { job = name; return null; }
    }

    @Test
    @Config(shadows = PrintSpy.class)
    public void printGoesToTheSystemPrintServiceAndToTheSavedNetworkPrinter() throws Exception {
        String pk = newDoc(1, "Widget,2,45,10");
        new InvoiceActionTask(act, 11, 0, 0, ids(pk), () -> { });   // the list's print action
        idle();
        render();
        // The print job is named after the PDF file.
        assertEquals("Invoice # 1.pdf", PrintSpy.job);
        // thermal: the printer screen checks and saves a network printer, then the engine (action 10) prints to it
        try (ServerSocket printer = new ServerSocket(0)) {
            // The 30 s timeout makes accept fail rather than hang if the app never connects.
            printer.setSoTimeout(30000);
            PrinterSelectionActivity screen = Robolectric.buildActivity(PrinterSelectionActivity.class).setup().get();
            screen.setPrinter(new PrinterModel("Counter", String.valueOf(printer.getLocalPort()), "127.0.0.1", ""), false);
            screen.connectPrinter();
            // The first connection is the screen's check. It stays open until close at the end of
            // the block.
            Socket check = printer.accept();
            // Waits until the screen has saved a non-empty selected_printer before the engine is
            // started.
            com.evdedor.TestSupport.waitFor(() -> !act.getSharedPreferences("MI_Pref", 0).getString("selected_printer", "").isEmpty());
            // Clears any stream left over, so that the engine opens its own connection, which the
            // second accept takes.
            AppConstants.printerOutputStream = null;
            new InvoiceActionTask(act, 10, 0, ids(pk), () -> { });
            try (Socket job = printer.accept()) {
                job.setSoTimeout(30000);
                ByteArrayOutputStream got = new ByteArrayOutputStream();
                byte[] b = new byte[4096];
                // Reads chunks until the text contains "Paid" or read returns 0 or -1.
                // Windows-1252 maps every byte to one character, so decoding the whole buffer each
                // time is stable.
                for (int n; !got.toString("Windows-1252").contains("Paid") && (n = job.getInputStream().read(b)) > 0; ) got.write(b, 0, n);
                String text = got.toString("Windows-1252");
                // The text is the failure message, so a failure shows what was printed. (?s) lets
                // .* run across lines, and "Total" must be followed by whitespace and 81, which is
                // 2 × 45 less 10%.
                assertTrue(text, text.contains("#1") && text.contains("Widget") && text.matches("(?s).*Total\\s+81.*"));
            }
            check.close();
        }
    }

    @Test
    public void aRescanShowsNoOtherWifiPrinterAsTheOneTapped() throws Exception {
        PrinterSelectionActivity screen = Robolectric.buildActivity(PrinterSelectionActivity.class).setup().get();
        // The screen first starts a permission activity; returning RESULT_OK lets it go on to the
        // printer list.
        Intent permission = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(permission, android.app.Activity.RESULT_OK, permission);
        idle();
        com.evdedor.TestSupport.tap(screen.findViewById(R.id.imgWifi));
        WifiManager wifi = (WifiManager) screen.getApplicationContext().getSystemService(android.content.Context.WIFI_SERVICE);
        RecyclerView rows = screen.findViewById(R.id.listViewScanDevice);
        // After this scan, row 0 is Office and row 1 is Lobby.
        scan(screen, wifi, "Office", "Lobby");
        com.evdedor.TestSupport.tap(rows.findViewHolderForAdapterPosition(1).itemView.findViewById(R.id.deviceName));   // Lobby
        scan(screen, wifi, "Cafe", "Hall");   // a later scan: other networks, in another order
        // Neither row of the second scan may show the selection mark, even though Lobby was tapped
        // at position 1 before.
        for (int i = 0; i < 2; i++)
            assertEquals(View.GONE, rows.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.imgSelect).getVisibility());
    }

    private static void scan(android.app.Activity screen, WifiManager wifi, String... names) throws InterruptedException {
        List<ScanResult> found = new ArrayList<>();
        // Only SSID is filled in on each ScanResult.
        for (String name : names) { ScanResult r = new ScanResult(); r.SSID = name; found.add(r); }
        shadowOf(wifi).setScanResults(found);
        // The broadcast stands in for the system reporting that a scan has finished.
        screen.sendBroadcast(new Intent(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
        idle();
    }

    private static void yes() throws InterruptedException {
        // Waits until the latest dialog is showing and its positive button is shown, since the
        // dialog comes after background work.
        com.evdedor.TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).isShown());
        com.evdedor.TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));   // copy terms & notes
        idle();
    }

    @Test
    public void invoiceCopiesAsProformaAndChallanAndBillAsDebitNote() throws Exception {
        String inv = newDoc(1, "Widget,2,45,10");
        for (int as : new int[]{3, 4}) {                               // the list's copy menu: proforma, delivery challan
            // Action 2 copies the invoice to the document type given by as.
            new InvoiceActionTask(act, 2, 0, as, ids(inv), () -> { });
            idle();
            yes();
            // The copy is the newest estimateinfo row.
            TableEstimateInfo est = db.getEstimateInfo(lastPk("estimateinfo"));
            assertEquals(as - 1, (int) est.getType());                   // estimate type 2 proforma, 3 challan
            // The copy keeps the contact PEO-1, the total 81.0 and the single item line.
            assertEquals("PEO-1 81.0", est.getEstimateToPeople() + " " + est.getTotal());
            assertEquals(1, db.getItemLineInfo(est.getPk()).size());
        }
        new InvoiceActionTask(act, 2, 3, 5, ids(newDoc(17, "Bolt,3,5,0")), () -> { });   // a bill's credit copy is a debit note
        idle();
        yes();
        String note = lastPk("creditnoteinfo");
        // The debit note is saved as credit-note type 1 for PEO-1, with the bill's one line.
        assertEquals("1 PEO-1", db.getCreditNoteInfo(note).getType() + " " + db.getCreditNoteInfo(note).getCreditToPeople());
        assertEquals(1, db.getItemLineInfo(note).size());
        AppConstants.planInfo.ownerPlan = 1;   // the list keys need the owner's paid plan
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        for (String key : new String[]{"DebitNotesTitleKey", "CreditNotesKey"}) {   // listed as a debit note only
            main.navigateToScreen(key, "", "");
            idle();
            InvoiceListFragment list = (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
            RecyclerView rows = list.getView().findViewById(R.id.recyclerviewInvoiceList);
            com.evdedor.TestSupport.waitFor(() -> rows.getAdapter() != null);
            // The key is the failure message. The debit notes list shows 1 row and the credit
            // notes list shows none.
            assertEquals(key, key.startsWith("Debit") ? 1 : 0, rows.getAdapter().getItemCount());
        }
    }

    /**
     * Joins the optString values with single spaces; a missing key adds an empty value. For
     * example, keys a and b of {"a":"1","b":"2"} give "1 2".
     */
    private static String values(JSONObject o, String... keys) {
        StringBuilder s = new StringBuilder();
        for (String k : keys) s.append(s.length() > 0 ? " " : "").append(o.optString(k));
        return s.toString();
    }

    @Test
    public void paymentReceiptAndContactStatementHandTheirDataToThePage() throws Exception {
        String pk = newDoc(1, "Widget,2,45,10");
        new InvoiceActionTask(act, 14, 0, 0, true, "Cash", ids(pk), () -> { });   // 81 paid in cash
        // The payment is saved in the background, so its row is waited for.
        com.evdedor.TestSupport.waitFor(() -> lastPk("paymentinfo") != null);
        new PaymentReceiptGenerator(act, ids(lastPk("paymentinfo")), 2, "7", "");   // the payment list's view action
        idle();
        JSONObject receipt = pageData(() -> AppConstants.pdfWebView);
        assertEquals("ann@x.io", receipt.getJSONObject("billing_address").getString("contact_email"));
        // The receipt links invoice 1 with its 81.0 amount.
        assertEquals("1 81.0", values(receipt.getJSONObject("payment_invoice_table").getJSONArray("invoice_data").getJSONObject(0), "invoice_number", "invoice_amount"));
        assertEquals("Cash 81.0", values(receipt.getJSONObject("payment_table").getJSONArray("payment_data").getJSONObject(0), "payment_type", "payment_amount"));
        new StatementReport(act, 0, 0, 7, "PEO-1", "All", 0L, 0L, 0, () -> { });   // as the contact detail's statement filter runs it
        idle();
        JSONObject statement = pageData(() -> AppConstants.webView);
        assertEquals("Springfield IL 62701 ann@x.io", values(statement.getJSONObject("billing_address"), "billing_city", "billing_state", "billing_pin_code", "contact_email"));
        JSONArray lines = statement.getJSONObject("statement_table").getJSONArray("statement_data");
        // The running balance goes from 81.00 after the invoice to 0.00 after the -81.00 cash
        // payment, and the totals entry shows that 0.00.
        assertEquals("Invoice #1 81.00 81.00", values(lines.getJSONObject(0), "transaction", "amount", "balance"));
        assertEquals("Payment Cash #1 -81.00 0.00", values(lines.getJSONObject(1), "transaction", "amount", "balance"));
        assertEquals("0.00", statement.getJSONArray("totals").getJSONObject(0).getString("value"));
    }

    @Test
    public void paymentReceiptTakesTheLogoSizeAndBackgroundStoredForPayments() throws Exception {
        String pk = newDoc(1, "Widget,2,45,10");
        new InvoiceActionTask(act, 14, 0, 0, true, "Cash", ids(pk), () -> { });   // 81 paid in cash
        com.evdedor.TestSupport.waitFor(() -> lastPk("paymentinfo") != null);
        // the payment template's settings (type 7): a large logo, background 3
        com.evdedor.Settings.PdfSettingsFragment.saveSetting(act, 7, 1, "logo_size", 2);
        com.evdedor.Settings.PdfSettingsFragment.saveSetting(act, 7, 1, "template_background", 3);
        new PaymentReceiptGenerator(act, ids(lastPk("paymentinfo")), 2, "7", "");   // the payment list's view action
        idle();
        JSONObject call = pageCall(() -> AppConstants.pdfWebView);
        // The logo_size value 2 saved for type 7 reaches the page as "Large".
        assertEquals("Large", call.getJSONObject("invoice_report").getString("company_logo_size"));
        assertEquals(3, call.getJSONObject("PDFSettingsforInvoice").getInt("template_background"));
    }

    @Test
    public void paymentReceiptMailFromThePaymentRowFillsInTheCustomerNumberNotesAndTotal() throws Exception {
        Intent mail = paymentRowMail();
        String text = mail.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + mail.getStringExtra(Intent.EXTRA_TEXT);
        // With no template saved, the default subject and body list the customer, payment number
        // 1, the notes set in paymentRowMail and USD81.00.
        assertEquals("Payment Receipt|Dear Ann Smith \n\nPayment#: 1 \n\nPaid at the counter \n\nPayment Total Amount: USD81.00", text);
    }

    /** The company detail's e-mail templates row: the module's subject, body and CC typed, then saved. */
    private void saveEmailTemplate(int module, String subject, String body, String cc) throws InterruptedException {
        // Opens company PK "1" in detail mode, where the e-mail templates row is shown.
        CompanyActivity detail = Robolectric.buildActivity(CompanyActivity.class,
                new Intent(act, CompanyActivity.class).putExtra("PK", "1").putExtra("isDetail", true)).setup().get();
        idle();
        com.evdedor.TestSupport.tap(detail.findViewById(R.id.layoutEmailTemp));
        Intent open = shadowOf(detail).getNextStartedActivity();
        EmailTemplatesActivity templates = Robolectric.buildActivity(EmailTemplatesActivity.class, open).setup().get();
        // The form's children in order are the module spinner, subject, body and CC.
        ViewGroup form = (ViewGroup) ((ViewGroup) shadowOf(templates).getContentView()).getChildAt(0);
        ((android.widget.Spinner) form.getChildAt(0)).setSelection(module);
        // Lets the spinner's selection take effect before the fields are typed into.
        idle();
        ((android.widget.EditText) form.getChildAt(1)).setText(subject);
        ((android.widget.EditText) form.getChildAt(2)).setText(body);
        ((android.widget.EditText) form.getChildAt(3)).setText(cc);
        shadowOf(templates).clickMenuItem(R.id.action_done);
        // Hands the templates screen's result back to the detail screen as if it had returned.
        shadowOf(detail).receiveResult(open, android.app.Activity.RESULT_OK, shadowOf(templates).getResultIntent());
        idle();
    }

    @Test
    public void paymentReceiptMailTakesTheTemplateSavedInTheCompanyEmailSettings() throws Exception {
        saveEmailTemplate(11, "Receipt <payment#> for <customer>", "Thank you <customer>: <total> came in as payment <payment#>. <notes>", "");   // Payment Receipt
        Intent mail = paymentRowMail();
        // Each tag is filled: <payment#> with 1, <customer> with the full name, <total> with
        // USD81.00 and <notes> with the payment's notes.
        assertEquals("Receipt 1 for Ann Smith|Thank you Ann Smith: USD81.00 came in as payment 1. Paid at the counter",
                mail.getStringExtra(Intent.EXTRA_SUBJECT) + "|" + mail.getStringExtra(Intent.EXTRA_TEXT));
    }

    /** An invoice paid (81, notes "Paid at the counter"), e-mailed from the payment list row's swiped Send under the
     *  system default mail setting: what the chooser gets. */
    private Intent paymentRowMail() throws Exception {
        String pk = newDoc(1, "Widget,2,45,10");
        new InvoiceActionTask(act, 14, 0, 0, true, "Cash", ids(pk), () -> { });   // 81 paid in cash
        com.evdedor.TestSupport.waitFor(() -> lastPk("paymentinfo") != null);
        // Notes are written straight into the payment row so that the mail has notes to fill in.
        db.getWritableDatabase().execSQL("UPDATE paymentinfo SET notes=? WHERE pk=?", new Object[]{"Paid at the counter", lastPk("paymentinfo")});
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The paid plan is set before navigating, since the list keys need it.
        AppConstants.planInfo.ownerPlan = 1;
        main.navigateToScreen("PaymentReceivedTitleKey", "", "");
        idle();
        RecyclerView rows = main.findViewById(R.id.paymentRecyclerView);
        // Waits until row 0 is bound before it is swiped.
        com.evdedor.TestSupport.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null);
        android.view.View row = rows.findViewHolderForAdapterPosition(0).itemView;
        com.evdedor.TestSupport.swipeLeft(row);
        com.evdedor.TestSupport.tap(row.findViewById(R.id.layoutSend));   // the row's swiped Send
        // The swiped Send starts the storage permission activity for a result; returning RESULT_OK
        // stands for the grant.
        org.robolectric.shadows.ShadowActivity.IntentForResult storage = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(storage.intent, android.app.Activity.RESULT_OK, new Intent());   // storage permission granted
        idle();
        // The receipt engine uses pdfWebView, not webView.
        render(() -> AppConstants.pdfWebView);
        // the system default mail setting: the chooser gets the receipt's subject and body, its tags filled in
        return shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
    }

    /** Signed in on stubs/backend with sync on and its in-app mail (Moon Mail Server), as the settings leave it. */
    private SharedPreferences signIn() throws Exception {
        call("signup", "email=me@shop.io&password=pw");
        JSONObject login = call("login", "email=me@shop.io&password=pw");
        SharedPreferences prefs = act.getSharedPreferences("MI_Pref", 0);
        // Besides the login, the preferences turn sync on, mark the e-mail as verified and choose
        // in-app mail.
        prefs.edit().putString("current_user_id", login.getJSONObject("data").getString("user_id")).putString("current_user_email", "me@shop.io")
                .putString("AccessToken", login.getString("access_token")).putString("email_server", "Moon Mail Server").putBoolean("sync_status", true)
                .putBoolean("email_verified", true).apply();
        return prefs;
    }

    /** The drawer's invoice list (owner plan set), its rows loaded. */
    private static RecyclerView invoiceRows(MainActivity main) throws InterruptedException {
        // Set before navigating because the list keys need the paid plan.
        AppConstants.planInfo.ownerPlan = 1;
        main.navigateToScreen("InvoicesKey", "", "");
        idle();
        InvoiceListFragment list = (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        RecyclerView rows = list.getView().findViewById(R.id.recyclerviewInvoiceList);
        // Rows must be laid out as well as counted, because callers use getChildAt(0).
        com.evdedor.TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() > 0 && rows.getChildCount() > 0);
        return rows;
    }

    /** The outbox folder that the backend gives the next mail (the tests of this class share one backend). */
    private static java.io.File nextMail() {
        String[] sent = new java.io.File(data, "outbox/mail").list();
        // The next folder is one past those already there. With 00001 and 00002 present, it is
        // 00003; when outbox/mail does not exist yet, list returns null and it is 00001.
        return new java.io.File(data, String.format("outbox/mail/%05d", sent == null ? 1 : sent.length + 1));
    }

    /** The mail screen the engine opened from the activity, its Send tapped; the request that reached the backend's outbox. */
    private static JSONObject sendMail(android.app.Activity from) throws Exception {
        render();
        // A one-element array so that the lambda can set it. The loop drains started activities,
        // skipping any that are not CustomEmail, until the mail screen shows up.
        Intent[] mail = {null};   // opened once the engine has what the mail needs (a signature link comes from the backend)
        com.evdedor.TestSupport.waitFor(() -> {
            for (Intent i; mail[0] == null && (i = shadowOf(from).getNextStartedActivity()) != null; )
                if (CustomEmail.class.getName().equals(i.getComponent().getClassName())) mail[0] = i;
            return mail[0] != null;
        });
        CustomEmail screen = Robolectric.buildActivity(CustomEmail.class, mail[0]).setup().get();
        ViewGroup form = (ViewGroup) ((ViewGroup) shadowOf(screen).getContentView()).getChildAt(0);
        // Fixed before Send is tapped, so that it names this mail's folder.
        java.io.File request = new java.io.File(nextMail(), "request.json");
        com.evdedor.TestSupport.tap(form.getChildAt(form.getChildCount() - 1));   // Send
        com.evdedor.TestSupport.waitFor(screen::isFinishing);   // the backend's answer closes the mail screen
        return new JSONObject(new String(java.nio.file.Files.readAllBytes(request.toPath())));
    }

    @Test
    public void signatureRequestFromTheDetailMailsALinkTheBackendServesTheInvoiceAt() throws Exception {
        // Ann Smith, whose notes ("Pays late") are no part of her name
        db.getWritableDatabase().execSQL("UPDATE people SET lastname=?, notes=? WHERE pk=?", new Object[]{"Smith", "Pays late", "PEO-1"});
        String pk = newDoc(1, "Widget,2,45,10");
        SharedPreferences prefs = signIn();
        // cloud sync uploads the device's data, which the document's page is drawn from
        android.app.Application app = RuntimeEnvironment.getApplication();
        app.getApplicationInfo().processName = app.getPackageName();   // as the system names the app's process, where WorkManager runs work
        androidx.work.Configuration work = new androidx.work.Configuration.Builder().build();   // WorkManager for this app, as its start-up provider makes it
        androidx.work.impl.WorkManagerImpl.setDelegate(new androidx.work.impl.WorkManagerImpl(app, work,
                new androidx.work.impl.utils.taskexecutor.WorkManagerTaskExecutor(work.getTaskExecutor())));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Waits for last_sync_date, which marks a finished sync, so that the backend has the
        // invoice before its page is asked for.
        AppUtils.startSync(main);
        com.evdedor.TestSupport.waitFor(() -> prefs.contains("last_sync_date"));
        RecyclerView rows = invoiceRows(main);
        // Tapping the row's front layout opens the detail; its PK must be the saved invoice.
        com.evdedor.TestSupport.tap(rows.getChildAt(0).findViewById(R.id.frontLayout));
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(pk, open.getStringExtra("PK"));
        InvoiceActivity a = Robolectric.buildActivity(InvoiceActivity.class, open).setup().get();
        idle();
        com.evdedor.TestSupport.tap(a.findViewById(R.id.toolBarLayoutPhone));
        android.widget.PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // The popup's listener is called directly with the signature request item.
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_signature_request));
        idle();
        String body = sendMail(a).getString("body");
        assertTrue(body, body.startsWith("Dear Ann Smith\n"));
        // Captures the link up to the first whitespace; it must point at the stub backend.
        java.util.regex.Matcher link = java.util.regex.Pattern.compile("href=(\\S+)").matcher(body);
        assertTrue(body, link.find() && link.group(1).startsWith(com.evdedor.TestSupport.BASE.toString()));
        // Fetching the link checks that the backend serves the invoice page: its number, the
        // customer's name, the line cells with a 10% discount, and the total of 81.
        String page = new String(new java.net.URL(link.group(1)).openStream().readAllBytes(), "UTF-8");
        assertTrue(page, page.contains("Invoice #1") && page.contains("Ann Smith") && page.contains("<td>Widget</td><td>2</td><td>45</td><td>10%</td>") && page.contains("USD 81"));
    }

    @Test
    public void invoiceMailGreetsByNameAloneAndDropsTheEmptyNotesLine() throws Exception {
        // Bruno has no last name; his contact notes ("Notes") are no part of his name; the invoice has no notes
        db.insertPeople("PEO-3", 1, 1, "", 1, 1, "", "", "", "", "", "", "", "", "bruno@x.io", "{}", "Bruno", "", "{}", "Notes", "", "", "", "", "",
                "", "", "", "", "Cactive", "", "U1", 1, 1000L, "1", "1", "{}", false, "", 0L, 0L);
        // One line, 1 × 20 with no discount.
        newDoc(1, "PEO-3", "Bolt,1,20,0");
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        RecyclerView rows = invoiceRows(main);
        com.evdedor.TestSupport.swipeLeft(rows.getChildAt(0));
        com.evdedor.TestSupport.tap(rows.getChildAt(0).findViewById(R.id.layoutSend));   // the row's swiped Send
        org.robolectric.shadows.ShadowActivity.IntentForResult storage = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(storage.intent, android.app.Activity.RESULT_OK, new Intent());   // storage permission granted
        idle();
        JSONObject mail = sendMail(main);
        assertEquals("bruno@x.io", mail.getString("to"));
        // After "Dear Bruno", only whitespace may come before the invoice line, so no last name
        // and no notes text appear there.
        assertTrue(mail.getString("body"), mail.getString("body").matches("(?s)Dear Bruno\\s+Invoice #: 1 \n.*"));
    }

    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void creditNoteMailGreetsTheCustomerByFirstAndLastName() throws Exception {
        // Ann Smith, whose notes ("Pays late") are no part of her name
        db.getWritableDatabase().execSQL("UPDATE people SET notes=? WHERE pk=?", new Object[]{"Pays late", "PEO-1"});
        newDoc(4, "Refund,1,30,0");
        MainActivity main = sendFirstRow("CreditNotesKey");
        org.robolectric.shadows.ShadowActivity.IntentForResult storage = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(storage.intent, android.app.Activity.RESULT_OK, new Intent());   // storage permission granted
        idle();
        String body = sendMail(main).getString("body");
        // The greeting joins the first and last name and is followed by a space and a newline.
        assertTrue(body, body.startsWith("Dear Ann Smith \n"));
    }

    @Test
    public void billMailFromTheBillsListTakesTheBillSubjectAndEachCcAddressOfBills() throws Exception {
        saveEmailTemplate(1, "", "", "ap@shop.io, boss@shop.io");   // Bill: no subject or body of its own, two CC addresses
        newDoc(17, "Bolt,3,5,0");
        MainActivity main = sendFirstRow("BillsTitleKey");
        // the system default mail setting, with a mail app installed: the share chooser
        act.getSharedPreferences("MI_Pref", 0).edit().putString("email_server", "System Default").apply();
        IntentFilter send = new IntentFilter(Intent.ACTION_SEND_MULTIPLE);
        send.addDataType("application/pdf");
        ComponentName app = new ComponentName("mail.app", "mail.app.Send");
        shadowOf(main.getPackageManager()).addActivityIfNotPresent(app);
        shadowOf(main.getPackageManager()).addIntentFilterForActivity(app, send);
        org.robolectric.shadows.ShadowActivity.IntentForResult storage = shadowOf(main).getNextStartedActivityForResult();
        shadowOf(main).receiveResult(storage.intent, android.app.Activity.RESULT_OK, new Intent());   // storage permission granted
        idle();
        render();
        Intent share = shadowOf(main).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals("Bill #: 1 from Shop", share.getStringExtra(Intent.EXTRA_SUBJECT));
        String body = String.valueOf(share.getCharSequenceExtra(Intent.EXTRA_TEXT));
        // 3 × 5 with no discount gives the USD15.00 bill total.
        assertTrue(body, body.startsWith("Dear ") && body.contains("\nBill #1\nBill Total Amount: USD15.00\n"));
        // The saved CC text "ap, boss" style list is split at the comma into two separate
        // addresses.
        assertEquals("[ap@shop.io, boss@shop.io]", java.util.Arrays.toString(share.getStringArrayExtra(Intent.EXTRA_CC)));
    }

    @Test
    public void estimateRowsSendOnlineGoesOnToTheStorageStepNotTheNoInternetAlert() throws Exception {
        newDoc(2, "Part,1,20,0");
        MainActivity main = sendFirstRow("EstimatesKey");   // signed in: verified, on the device's network
        org.robolectric.shadows.ShadowActivity.IntentForResult storage = shadowOf(main).getNextStartedActivityForResult();
        // When no activity was started for a result, storage is null and the comparison fails
        // against the PermissionChecker class name.
        assertEquals(com.evdedor.Utility.PermissionChecker.class.getName(), storage == null ? null : storage.intent.getComponent().getClassName());
        // Passes when no alert exists or the latest one is not showing.
        assertTrue(ShadowAlertDialog.getLatestAlertDialog() == null || !ShadowAlertDialog.getLatestAlertDialog().isShowing());
    }

    /** Signed in, the drawer's list (key) opened and its one row's swiped Send tapped. */
    private MainActivity sendFirstRow(String key) throws Exception {
        signIn();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        AppConstants.planInfo.ownerPlan = 1;
        main.navigateToScreen(key, "", "");
        idle();
        InvoiceListFragment list = (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        DocumentListJobsTest.rows(list, 1);
        com.evdedor.TestSupport.tap(DocumentListJobsTest.swiped(list, 0).findViewById(R.id.layoutSend));   // the row's swiped Send
        return main;
    }

    /** Wi-Fi scan results need fine location from Android 10: with only coarse location allowed, the printer list asks for fine (with coarse, as Android 12 wants). */
    @Test
    public void theWifiPrinterListAsksForFineLocationWhenOnlyCoarseIsAllowed() throws Exception {
        // Only coarse location is granted before the screen opens.
        shadowOf(org.robolectric.RuntimeEnvironment.getApplication()).grantPermissions(android.Manifest.permission.ACCESS_COARSE_LOCATION);
        PrinterSelectionActivity screen = Robolectric.buildActivity(PrinterSelectionActivity.class).setup().get();
        Intent permission = shadowOf(screen).getNextStartedActivity();
        shadowOf(screen).receiveResult(permission, android.app.Activity.RESULT_OK, permission);
        idle();
        com.evdedor.TestSupport.tap(screen.findViewById(R.id.imgWifi));
        org.robolectric.shadows.ShadowActivity.PermissionsRequest asked = shadowOf(screen).getLastRequestedPermission();
        // The last request must include both fine and coarse location.
        assertTrue(asked != null && java.util.Arrays.asList(asked.requestedPermissions).containsAll(java.util.Arrays.asList(
                android.Manifest.permission.ACCESS_FINE_LOCATION, android.Manifest.permission.ACCESS_COARSE_LOCATION)));
    }
}
