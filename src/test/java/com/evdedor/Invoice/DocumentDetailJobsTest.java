/*
 * Tests the invoice detail screen's menu and the screens it leads to under Robolectric, against a
 * local backend started once for the class. Documents are saved through the real editor by newDoc,
 * their pk is read back with lastPk, and detail opens them in detail mode; menu opens the
 * toolbar's popup and clicks an item. PDF work runs off the main thread, so idle sleeps and then
 * runs the main looper, page waits for a new hidden WebView, and render answers that page's bridge
 * with PDF bytes. The tests check the backend's outbox files for mail, the stored credit-note and
 * payment rows, and the JSON of PDF settings the page receives.
 */
package com.evdedor.Invoice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.Spinner;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.detail.AppUtils;
import com.evdedor.Payment.NewEditPaymentActivity;
import com.evdedor.Settings.PDFSettingActivity;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;
import java.net.ServerSocket;
import java.net.Socket;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The document detail's menu (PopupMenus' detail menus) and the screens it and the payment screen open. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DocumentDetailJobsTest {
    /**
     * The backend's data folder, returned by startBackend; sent reads mail requests from its
     * outbox.
     */
    private static java.io.File data;
    private AppCompatActivity act;
    private DatabaseHelper db;

    /**
     * Started once for the class, so all tests share the same backend.
     */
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
        rendered = AppConstants.webView;   // the page an earlier test's engine left
    }

    /**
     * ownerPlan is static and one test sets it to 1, so it is reset after every test.
     */
    @After public void reset() { AppConstants.planInfo.ownerPlan = 0; }

    private static void idle() throws InterruptedException {
        // Sleeping first gives background work time to post its results; then two seconds of
        // main-looper time run whatever was posted.
        Thread.sleep(800);   // the engines work on AsyncTask threads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A document of the category with typed lines (name, qty, rate, discount %), saved through InvoiceActivity's editor. */
    private String newDoc(int category, String table, String... lines) throws InterruptedException {
        // Every document in these tests is for customer PEO-1.
        InvoiceActivity a = Robolectric.buildActivity(InvoiceActivity.class, new Intent(act, InvoiceActivity.class)
                .putExtra("category", category).putExtra("PK", "").putExtra("peoplePk", "PEO-1")).setup().get();
        idle();
        NewEditFragment f = (NewEditFragment) a.getSupportFragmentManager().findFragmentByTag("NewEditFragment");
        for (String line : lines) {
            com.evdedor.TestSupport.typeLine(f, line);
        }
        // Saves through the editor's options item with id 1.
        f.onOptionsItemSelected(new RoboMenuItem(1));
        // Read after the save, so the pk is the newest row of the given table.
        return lastPk(table);
    }

    private String lastPk(String table) {
        // The newest row by rowid, with no isdeleted filter; null if the table is empty.
        android.database.Cursor c = db.getWritableDatabase().rawQuery("SELECT pk FROM " + table + " ORDER BY rowid DESC LIMIT 1", null);
        return c.moveToFirst() ? c.getString(0) : null;
    }

    /** The document's detail, as the list's row opens it. */
    private static InvoiceActivity detail(Activity from, String pk) throws InterruptedException {
        // isDetail opens the stored document by pk in detail mode; category 1 makes every detail
        // here an invoice.
        InvoiceActivity a = Robolectric.buildActivity(InvoiceActivity.class, new Intent(from, InvoiceActivity.class)
                .putExtra("category", 1).putExtra("PK", pk).putExtra("isDetail", true)).setup().get();
        idle();
        return a;
    }

    /** Opens the detail's menu from its toolbar and taps the item. */
    private static void menu(InvoiceActivity a, int item) throws InterruptedException {
        // Tapping the toolbar layout shows the popup, which is then taken as the latest one shown.
        com.evdedor.TestSupport.tap(a.getSupportFragmentManager().findFragmentByTag("NewEditFragment").getView().findViewById(R.id.toolBarLayoutPhone));
        PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
        // Asserts the item is visible first, because clicking through the listener would work even
        // for a hidden item.
        assertTrue(m.getMenu().findItem(item).isVisible());
        shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().findItem(item));
        idle();
    }

    private static <T extends Activity> T started(Activity from, Class<T> type) throws InterruptedException {
        // A one-slot array lets the lambda hand back the intent it found.
        Intent[] i = new Intent[1];
        // started screens are queued for the whole app: skips those other screens started meanwhile; an engine starts its own after its work
        com.evdedor.TestSupport.waitFor(() -> {
            // Drains started intents until one for the wanted class appears or none is left;
            // skipped intents are gone for later calls.
            while ((i[0] = shadowOf(from).getNextStartedActivity()) != null && !type.getName().equals(i[0].getComponent().getClassName())) { }
            return i[0] != null;
        });
        assertNotNull(type.getName(), i[0]);
        // Built from the app's own intent, so the screen gets the extras the app sent.
        T screen = Robolectric.buildActivity(type, i[0]).setup().get();
        idle();
        return screen;
    }

    /**
     * The last page taken; setUp seeds it with the page an earlier test left, so that page is
     * never taken again.
     */
    private static WebView rendered;

    /** The hidden page the engine sets up for its next PDF, once it is there (not one taken before). */
    private static WebView page() {
        // Waits for a page that exists, differs from the last one taken and has a WebViewClient,
        // then records it as taken.
        com.evdedor.TestSupport.waitFor(() -> AppConstants.webView != null && AppConstants.webView != rendered && shadowOf(AppConstants.webView).getWebViewClient() != null);
        return rendered = AppConstants.webView;
    }

    /** The hidden page renders: its Base64 answer goes back through the bridge. */
    private static void render() throws Exception {
        WebView page = page();
        // onPageFinished is called by hand, because the shadow WebView does not load pages itself.
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        Object bridge = shadowOf(page).getJavascriptInterface("AndroidFunction");
        // Hands the engine Base64 of a short PDF header through the AndroidFunction bridge, found
        // by reflection, as the page's script would.
        bridge.getClass().getMethod("onButtonClick", String.class).invoke(bridge, android.util.Base64.encodeToString("%PDF-1.4".getBytes(), 0));
        idle();
    }

    /** The mail screen the engine opened, sent; what reached the backend's outbox. */
    private static JSONObject sent(InvoiceActivity a, String folder) throws Exception {
        Intent[] mail = new Intent[1];
        // The next started activity must be the mail screen; unlike started, this skips nothing.
        com.evdedor.TestSupport.waitFor(() -> (mail[0] = shadowOf(a).getNextStartedActivity()) != null);
        assertEquals(CustomEmail.class.getName(), mail[0].getComponent().getClassName());
        CustomEmail screen = Robolectric.buildActivity(CustomEmail.class, mail[0]).setup().get();
        // The Send control is the last child of the content view's first child.
        ViewGroup form = (ViewGroup) ((ViewGroup) shadowOf(screen).getContentView()).getChildAt(0);
        com.evdedor.TestSupport.tap(form.getChildAt(form.getChildCount() - 1));   // Send
        // Each mail is read from outbox/mail/<folder>; the wait holds until request.json has
        // content.
        java.io.File request = new java.io.File(data, "outbox/mail/" + folder + "/request.json");
        com.evdedor.TestSupport.waitFor(() -> request.length() > 0);
        return new JSONObject(new String(java.nio.file.Files.readAllBytes(request.toPath())));
    }

    @Test
    public void detailMenuSendsASignatureRequestAndAReminderToTheOutbox() throws Exception {
        // Two lines: Widget, 2 x 45 at 10% off, and Bolt, 1 x 9.
        String pk = newDoc(1, "invoiceinfo", "Widget,2,45,10", "Bolt,1,9,0");
        call("signup", "email=me@shop.io&password=pw");
        JSONObject login = call("login", "email=me@shop.io&password=pw");
        SharedPreferences prefs = act.getSharedPreferences("MI_Pref", 0);
        // The login's user id, email and token, the mail server name and a sync flag go into
        // MI_Pref before the detail is built, so the detail's mail actions run with them.
        prefs.edit().putString("current_user_id", login.getJSONObject("data").getString("user_id")).putString("current_user_email", "me@shop.io")
                .putString("AccessToken", login.getString("access_token")).putString("email_server", "Moon Mail Server").putBoolean("sync_status", true).apply();
        InvoiceActivity a = detail(act, pk);
        // The stored status is compared with the localized "sent" string.
        menu(a, R.id.menu_mark_as_sent);
        assertEquals(act.getString(R.string.menu_sent), db.getInvoiceInfo(pk).getInvoiceStatus());
        menu(a, R.id.menu_signature_request);
        render();
        // The signature request is the first mail sent in this test and is read from folder 00001;
        // the reminder that follows is read from 00002.
        JSONObject signature = sent(a, "00001");
        assertEquals("ann@x.io", signature.getString("to"));
        assertTrue(signature.getString("subject"), signature.getString("subject").contains("Signature Request"));
        menu(a, R.id.menu_payment_reminder);
        render();
        JSONObject reminder = sent(a, "00002");
        assertEquals("ann@x.io", reminder.getString("to"));
        assertTrue(reminder.getString("subject"), reminder.getString("subject").contains("Payment due for Invoice # 1"));
    }

    @Test
    public void detailMenuMakesACreditNoteFromTheInvoice() throws Exception {
        String pk = newDoc(1, "invoiceinfo", "Widget,2,45,10", "Bolt,1,9,0");
        InvoiceActivity a = detail(act, pk);
        // the detail's rows: each line's name, quantity x rate and amount after its discount; the totals' words
        View shown = a.getSupportFragmentManager().findFragmentByTag("NewEditFragment").getView();
        ViewGroup rows = shown.findViewById(R.id.layoutProduct);
        // Worked example: Widget, 2 x 45.00 = 90.00, less 10% gives 81.00.
        assertEquals("Widget  2 x 45.00 = 81.00", ((android.widget.TextView) rows.getChildAt(0)).getText().toString());
        assertEquals("Sub Total", ((android.widget.TextView) shown.findViewById(R.id.tvSubTotalHeader)).getText().toString());
        menu(a, R.id.menu_creditnote);
        PopupMenu options = ShadowPopupMenu.getLatestPopupMenu();
        // The credit-note item opens a second popup, and Create New is picked from it.
        shadowOf(options).getOnMenuItemClickListener().onMenuItemClick(options.getMenu().findItem(R.id.menu_create_new));
        com.evdedor.TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).isShown());   // the copy's question, after its engine's work
        com.evdedor.TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));   // copy terms & notes
        idle();
        String note = lastPk("creditnoteinfo");
        assertNotNull(note);
        assertEquals("PEO-1", db.getCreditNoteInfo(note).getCreditToPeople());
        // The note keeps the invoice's customer and both of its lines.
        assertEquals(2, db.getItemLineInfo(note).size());
    }

    @Test
    public void paymentPicksACreditNoteOfTheCustomer() throws Exception {
        // The credit note of 30 is saved first for the same customer, then the invoice of 100 + 20
        // = 120.
        String note = newDoc(4, "creditnoteinfo", "Refund,1,30,0");
        String pk = newDoc(1, "invoiceinfo", "Widget,1,100,0", "Bolt,1,20,0");
        InvoiceActivity a = detail(act, pk);
        menu(a, R.id.menu_add_payments);
        NewEditPaymentActivity pay = started(a, NewEditPaymentActivity.class);
        View screen = pay.getSupportFragmentManager().findFragmentByTag("NewEditPayment").getView();
        com.evdedor.TestSupport.tap(screen.findViewById(R.id.tvCreditNote));
        ListActivity picker = started(pay, ListActivity.class);
        RecyclerView notes = picker.findViewById(R.id.recyclerviewInvoiceList);
        com.evdedor.TestSupport.waitFor(() -> notes.getAdapter() != null && notes.getAdapter().getItemCount() > 0);
        assertEquals(1, notes.getAdapter().getItemCount());
        com.evdedor.TestSupport.tap(notes.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainLayout));
        // The picker's result is delivered to the payment screen by hand, because no result comes
        // back by itself here.
        shadowOf(pay).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        // The picked note's number, 1, shows on the payment screen.
        assertEquals("1", ((android.widget.TextView) screen.findViewById(R.id.tvCreditNote)).getText().toString());
        ((EditText) screen.findViewById(R.id.edtAmountValue)).setText("30");
        // Options item id 1 is taken as Save.
        shadowOf(pay).clickMenuItem(1);   // Save
        idle();
        // The payment row must point at both the invoice and the note.
        android.database.Cursor c = db.getWritableDatabase().rawQuery("SELECT ammount FROM paymentinfo WHERE paymenttoinvoice=? AND paymenttocreditnote=?", new String[]{pk, note});
        assertTrue(c.moveToFirst());
        assertEquals(30.0, c.getDouble(0), 1e-9);
        assertEquals(30.0, db.getCreditNoteInfo(note).getAmmountPaid(), 1e-9);
        // Worked example: the invoice's 120 less the 30 paid from the note leaves 90 due; the note
        // records 30 as paid.
        assertEquals(90.0, db.getInvoiceInfo(pk).getAmmuntDue(), 1e-9);
    }

    @Test
    public void pdfSettingChangedForTheCompanyShowsInTheNextPdf() throws Exception {
        String pk = newDoc(1, "invoiceinfo", "Widget,2,45,10", "Bolt,1,9,0");
        InvoiceActivity a = detail(act, pk);
        menu(a, R.id.menu_preview);   // PDF & Print Settings
        InnerSettingActivity settings = started(a, InnerSettingActivity.class);
        // The settings screen receives the invoice's pk.
        assertEquals(pk, settings.getIntent().getStringExtra("PK"));
        com.evdedor.TestSupport.tap(settings.findViewById(R.id.layoutMoreSettings));
        PDFSettingActivity pdf = started(settings, PDFSettingActivity.class);
        com.evdedor.TestSupport.tap(((RecyclerView) pdf.findViewById(R.id.recyclerViewAppSettingModules)).findViewHolderForAdapterPosition(0).itemView);   // Invoice
        idle();
        RecyclerView rows = pdf.findViewById(R.id.recyclerViewPDFSetting);
        com.evdedor.TestSupport.tap(rows.findViewHolderForAdapterPosition(2).itemView);   // Totals
        Spinner words = rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.spinnerPDFSetting);   // Total in words
        // A touch down is sent to the spinner before setSelection, as a user's tap would come
        // first.
        words.dispatchTouchEvent(MotionEvent.obtain(0, SystemClock.uptimeMillis(), MotionEvent.ACTION_DOWN, 0, 0, 0));
        words.setSelection(0);
        idle();
        // the next PDF of an invoice: the page gets the company's setting
        new InvoiceActionTask(act, 5, 0, 0, new java.util.ArrayList<>(java.util.Collections.singletonList(pk)), () -> { });
        WebView page = page();
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        String js = shadowOf(page).getLastLoadedUrl();
        JSONObject json = new JSONObject(js.substring("javascript:invoice_pdf(".length(), js.length() - 1));
        // Position 0 chosen in the words spinner reaches the page as num_to_word_show 0.
        assertEquals(0, json.getJSONObject("PDFSettingsforInvoice").getInt("num_to_word_show"));
    }

    /** Columns chosen on "PDF & Print Settings" from an invoice's detail: its next PDF's data takes them, and the screen shows them when opened again. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void pdfColumnsChosenFromTheDetailReachThePdfAndShowAgain() throws Exception {
        // One invoice, so the list's first child is its row.
        newDoc(1, "invoiceinfo", "Widget,2,45,10");
        com.evdedor.MainActivity main = Robolectric.buildActivity(com.evdedor.MainActivity.class).setup().get();
        idle();
        AppConstants.planInfo.ownerPlan = 1;   // the list keys need the owner's paid plan
        main.navigateToScreen("InvoicesKey", "", "");
        idle();
        InvoiceListFragment list = (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        RecyclerView rows = list.requireView().findViewById(R.id.recyclerviewInvoiceList);
        // Waits for laid-out children, because rows are read by child index below.
        com.evdedor.TestSupport.waitFor(() -> rows.getChildCount() > 0);
        // Tapping the row's front layout opens the detail through the app's own intent.
        com.evdedor.TestSupport.tap(rows.getChildAt(0).findViewById(R.id.frontLayout));
        InvoiceActivity a = started(main, InvoiceActivity.class);
        menu(a, R.id.menu_preview);   // PDF & Print Settings
        InnerSettingActivity settings = started(a, InnerSettingActivity.class);
        ((Spinner) settings.findViewById(R.id.spinnerSKU)).setSelection(1);            // Show
        ((Spinner) settings.findViewById(R.id.spinnerSerialNumber)).setSelection(0);   // Hide
        // idle lets the spinner selections settle before Done is clicked.
        idle();
        shadowOf(settings).clickMenuItem(R.id.action_done);
        // Done sets the screen's result, which is fed back to the detail by hand.
        shadowOf(a).receiveResult(settings.getIntent(), shadowOf(settings).getResultCode(), shadowOf(settings).getResultIntent());
        idle();
        // the list row's Preview: the page gets the columns
        com.evdedor.TestSupport.swipeLeft(rows.getChildAt(0));
        // The swipe exposes the row's payment control; tapping it shows the popup that holds
        // Preview.
        com.evdedor.TestSupport.tap(rows.getChildAt(0).findViewById(R.id.layoutPayment));
        idle();
        PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().findItem(R.id.menu_preview));
        WebView page = page();
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        String js = shadowOf(page).getLastLoadedUrl();
        JSONObject pdf = new JSONObject(js.substring("javascript:invoice_pdf(".length(), js.length() - 1)).getJSONObject("PDFSettingsforInvoice");
        // item_codes 1 and serial_no 0 match Show at position 1 and Hide at position 0 chosen
        // above.
        assertEquals("1 0", pdf.getInt("item_codes") + " " + pdf.getInt("serial_no"));
        // opened again, the screen shows what is stored
        menu(a, R.id.menu_preview);
        settings = started(a, InnerSettingActivity.class);
        // Read back as spinner positions, the stored choice is the same 1 and 0.
        assertEquals("1 0", ((Spinner) settings.findViewById(R.id.spinnerSKU)).getSelectedItemPosition() + " "
                + ((Spinner) settings.findViewById(R.id.spinnerSerialNumber)).getSelectedItemPosition());
    }
}
