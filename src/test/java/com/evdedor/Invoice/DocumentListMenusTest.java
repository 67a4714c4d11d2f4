/*
 * Checks that sharing an invoice through the list row's menu_whatsapp item uploads the rendered
 * PDF with the customer's details to the stub backend. The test saves two invoices for two
 * contacts through the invoice editor, then signs in against the backend and stores the login in
 * MI_Pref. It opens the invoice list in MainActivity and picks the menu item on each row in turn.
 * It plays the hidden page's part in render, then reads each upload's form and file from the
 * backend's numbered outbox folders. The static rendered field tells a newly made page apart from
 * one already used, so each render waits for a fresh page.
 */
package com.evdedor.Invoice;

import static com.evdedor.Invoice.DocumentListJobsTest.idle;
import static com.evdedor.Invoice.DocumentListJobsTest.pick;
import static com.evdedor.Invoice.DocumentListJobsTest.rowMenu;
import static com.evdedor.Invoice.DocumentListJobsTest.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.webkit.WebView;
import androidx.appcompat.app.AppCompatActivity;
import app.detail.AppUtils;
import com.evdedor.MainActivity;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;
import java.io.File;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.file.Files;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The list menu's WhatsApp item: the rendered PDF goes to stubs/backend's upload with the customer's name and phone. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DocumentListMenusTest {
    /**
     * The backend's data folder, returned when it starts; upload reads the outbox/whatsapp folders
     * under it.
     */
    private static File data;
    private AppCompatActivity act;

    /**
     * The backend runs once for the whole class and is stopped in stopBackend, so its outbox
     * numbering starts at the first upload of the class.
     */
    @BeforeClass
    public static void startBackend() throws Exception { data = com.evdedor.TestSupport.startBackend(); }

    @AfterClass public static void stopBackend() throws Exception { com.evdedor.TestSupport.stopBackend(); }

    /**
     * Sends a form-encoded body to the named backend endpoint and returns the parsed JSON reply.
     */
    private static JSONObject call(String ep, String form) throws Exception { return com.evdedor.TestSupport.callBackend(ep, form); }

    @Before
    public void setUp() throws Exception {
        com.evdedor.TestSupport.clearFileProviderCache();
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Built only for what its constructor does with the activity; the instance is not kept.
        new AppUtils(act);
        DatabaseHelper db = new DatabaseHelper(act);
        db.openDatabase();
        com.evdedor.TestSupport.addAnn(db);
        com.evdedor.TestSupport.addBob(db);
        DatabaseHelper2 db2 = new DatabaseHelper2(act);
        com.evdedor.TestSupport.addCompany(db2);
        db2.insertSetting("whatsapp", 1, 0, 2, "", "", "", "", 0, 0L, 0L);   // the WhatsApp module switched on
        rendered = AppConstants.webView;   // the page an earlier test's engine left
    }

    /**
     * planInfo is static and outlives the test, so the paid plan set by a test is cleared after
     * it.
     */
    @After public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    /**
     * Opens the editor for a new document (category 1, empty PK) for the given contact, waits for
     * it to settle, then types one line as name,qty,rate,discount% and saves. For example,
     * "Widget,2,45,10" gives 2 × 45 = 90, less 10% = 81.
     */
    private void newInvoice(String people, String line) throws InterruptedException {
        InvoiceActivity a = Robolectric.buildActivity(InvoiceActivity.class, new Intent(act, InvoiceActivity.class)
                .putExtra("category", 1).putExtra("PK", "").putExtra("peoplePk", people)).setup().get();
        idle();
        NewEditFragment f = (NewEditFragment) a.getSupportFragmentManager().findFragmentByTag("NewEditFragment");
        com.evdedor.TestSupport.typeLine(f, line);
        f.save();
    }

    /**
     * The page handed out last; page() waits until the engine has made a different one.
     */
    private static WebView rendered;

    /** The hidden page the engine sets up for its next PDF, once it is there (not one taken before). */
    private static WebView page() {
        // All three checks are needed: a page exists, it is not the one taken last, and its
        // WebViewClient is set, because render calls onPageFinished on that client straight away.
        com.evdedor.TestSupport.waitFor(() -> AppConstants.webView != null && AppConstants.webView != rendered && shadowOf(AppConstants.webView).getWebViewClient() != null);
        return rendered = AppConstants.webView;
    }

    /** The hidden page renders the invoice; its Base64 answer goes back through the bridge. */
    private static void render() throws Exception {
        WebView page = page();
        // Calling onPageFinished by hand stands in for the page finishing its load.
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        Object bridge = shadowOf(page).getJavascriptInterface("AndroidFunction");
        // The bridge is typed as Object, so onButtonClick is looked up and called by reflection.
        // It gets the 8 ASCII bytes "%PDF-1.4" in Base64 with flag 0, the bytes that upload later
        // expects in the file.
        bridge.getClass().getMethod("onButtonClick", String.class).invoke(bridge, android.util.Base64.encodeToString("%PDF-1.4".getBytes(), 0));
        idle();
    }

    /** What the backend's WhatsApp upload n received: its form and the file it got. */
    private static JSONObject upload(String n, String file) throws Exception {
        // n is the backend's five-digit folder for one upload, "00001" for the first.
        File sent = new File(data, "outbox/whatsapp/" + n);
        com.evdedor.TestSupport.waitFor(() -> new File(sent, file).length() > 0);   // the backend keeps the form, then the file
        JSONObject request = new JSONObject(new String(Files.readAllBytes(new File(sent, "request.json").toPath())));
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(new File(sent, file).toPath())));
        return request;
    }

    @Test
    public void whatsAppUploadsTheRenderedInvoiceWithTheCustomersNameAndPhone() throws Exception {
        // The first invoice is for PEO-1 and totals 81; the second is for PEO-2 and totals 1 × 30
        // = 30.
        newInvoice("PEO-1", "Widget,2,45,10");
        newInvoice("PEO-2", "Bolt,1,30,0");
        call("signup", "email=me@shop.io&password=pw");
        // The login reply carries the user id under data.user_id and the access_token. Both are
        // stored in MI_Pref so that the app calls the backend as this user.
        JSONObject login = call("login", "email=me@shop.io&password=pw");
        SharedPreferences prefs = act.getSharedPreferences("MI_Pref", 0);
        prefs.edit().putString("current_user_id", login.getJSONObject("data").getString("user_id")).putString("current_user_email", "me@shop.io")
                .putString("AccessToken", login.getString("access_token")).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        AppConstants.planInfo.ownerPlan = 1;   // the list keys need the owner's paid plan
        main.navigateToScreen("InvoicesKey", "", "");
        idle();
        InvoiceListFragment list = (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        rows(list, 2);
        rowMenu(list, 0);
        pick(R.id.menu_whatsapp);
        render();
        JSONObject first = upload("00001", "Invoice # 1.pdf");
        // The fields are joined with spaces. Invoice number 1 has a total of 81.0, which is 2 × 45
        // less 10%.
        assertEquals("555 Acme Ltd 1 81.0 Invoice", first.getString("mobile_no") + " " + first.getString("contact_name") + " " + first.getString("number")
                + " " + first.getString("total_amount") + " " + first.getString("module_type"));
        // The list fragment is looked up again under its tag before the second row is used.
        list = (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        rows(list, 2);
        rowMenu(list, 1);
        pick(R.id.menu_whatsapp);
        render();
        // The second upload is in folder 00002 and its file is named after invoice number 2.
        JSONObject second = upload("00002", "Invoice # 2.pdf");
        assertEquals("777 Bolt Co 2", second.getString("mobile_no") + " " + second.getString("contact_name") + " " + second.getString("number"));
    }
}
