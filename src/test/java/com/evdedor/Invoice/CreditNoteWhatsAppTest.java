package com.evdedor.Invoice;

import static com.evdedor.Invoice.DocumentListJobsTest.idle;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.webkit.WebView;
import android.widget.PopupMenu;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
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
import java.util.Arrays;
import java.util.HashSet;
import org.json.JSONObject;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowPopupMenu;

/** WhatsApp from the credit-note list: each note's rendered PDF goes to stubs/backend's upload with its customer's name and phone. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CreditNoteWhatsAppTest {
    private static File data;
    private AppCompatActivity act;

    @BeforeClass
    public static void startBackend() throws Exception { data = com.evdedor.TestSupport.startBackend(); }

    @AfterClass public static void stopBackend() throws Exception { com.evdedor.TestSupport.stopBackend(); }

    private static JSONObject call(String ep, String form) throws Exception { return com.evdedor.TestSupport.callBackend(ep, form); }

    @Before
    public void setUp() throws Exception {
        com.evdedor.TestSupport.clearFileProviderCache();
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new AppUtils(act);
        DatabaseHelper db = new DatabaseHelper(act);
        db.openDatabase();
        com.evdedor.TestSupport.addAnn(db);
        com.evdedor.TestSupport.addBob(db);
        DatabaseHelper2 db2 = new DatabaseHelper2(act);
        com.evdedor.TestSupport.addCompany(db2);
        db2.insertSetting("whatsapp", 1, 0, 2, "", "", "", "", 0, 0L, 0L);   // the WhatsApp module switched on
        rendered = AppConstants.webView;   // the page an earlier test's engine left
        PackageInfo whatsApp = new PackageInfo();
        whatsApp.packageName = "com.whatsapp";                               // the phone has WhatsApp
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(whatsApp);
    }

    @After public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    private void newCreditNote(String people, String line) throws InterruptedException {
        InvoiceActivity a = Robolectric.buildActivity(InvoiceActivity.class, new Intent(act, InvoiceActivity.class)
                .putExtra("category", 4).putExtra("PK", "").putExtra("peoplePk", people)).setup().get();
        idle();
        NewEditFragment f = (NewEditFragment) a.getSupportFragmentManager().findFragmentByTag("NewEditFragment");
        com.evdedor.TestSupport.typeLine(f, line);
        f.save();
    }

    /** The credit-note list from the drawer, once its loader has handed over the notes. */
    private static InvoiceListFragment open(MainActivity main, int notes) throws InterruptedException {
        AppConstants.planInfo.ownerPlan = 1;   // the list keys need the owner's paid plan
        main.navigateToScreen("CreditNotesKey", "", "");
        idle();
        InvoiceListFragment list = (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        RecyclerView rows = list.getView().findViewById(R.id.recyclerviewInvoiceList);
        com.evdedor.TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == notes);
        assertEquals(notes, rows.getAdapter().getItemCount());
        return list;
    }

    /** Selection mode, every note ticked by the footer's select-all, then the selection's menu and its WhatsApp item. */
    private static void whatsApp(InvoiceListFragment list) throws InterruptedException {
        com.evdedor.TestSupport.tap(list.getView().findViewById(R.id.imgEdit));
        idle();
        com.evdedor.TestSupport.tap(list.getView().findViewById(R.id.footerCheckbox));
        idle();
        com.evdedor.TestSupport.tap(list.getView().findViewById(R.id.imgMoreOptions));
        idle();
        // PopupMenus offers the item to printable credit-note menus only under a "whatsapp" preference that nothing writes; the test clicks it through the menu's listener
        PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().findItem(R.id.menu_whatsapp));
        idle();
    }

    private static WebView rendered;

    /** The hidden page the engine sets up for its next PDF, once it is there (not one taken before). */
    private static WebView page() {
        com.evdedor.TestSupport.waitFor(() -> AppConstants.webView != null && AppConstants.webView != rendered && shadowOf(AppConstants.webView).getWebViewClient() != null);
        return rendered = AppConstants.webView;
    }

    /** The hidden page renders the next note; its Base64 answer goes back through the bridge. */
    private static void render() throws Exception {
        WebView page = page();
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        Object bridge = shadowOf(page).getJavascriptInterface("AndroidFunction");
        bridge.getClass().getMethod("onButtonClick", String.class).invoke(bridge, android.util.Base64.encodeToString("%PDF-1.4".getBytes(), 0));
        idle();
    }

    /** Upload n as the backend received it: the phone, name and number of its form; its file is the note's own PDF. */
    private static String upload(String n) throws Exception {
        File sent = new File(data, "outbox/whatsapp/" + n);
        com.evdedor.TestSupport.waitFor(() -> new File(sent, "request.json").length() > 0);
        JSONObject request = new JSONObject(new String(Files.readAllBytes(new File(sent, "request.json").toPath())));
        assertEquals("Credit Note", request.getString("module_type"));
        File pdf = new File(sent, "Credit Note # " + request.getString("number") + ".pdf");
        com.evdedor.TestSupport.waitFor(() -> pdf.length() > 0);   // the backend keeps the form, then the file
        assertEquals("%PDF-1.4", new String(Files.readAllBytes(pdf.toPath())));
        return request.getString("mobile_no") + " " + request.getString("contact_name") + " " + request.getString("number");
    }

    @Test
    public void whatsAppUploadsEachRenderedCreditNoteWithItsCustomersNameAndPhone() throws Exception {
        newCreditNote("PEO-1", "Refund,1,30,0");
        call("signup", "email=me@shop.io&password=pw");
        JSONObject login = call("login", "email=me@shop.io&password=pw");
        SharedPreferences prefs = act.getSharedPreferences("MI_Pref", 0);
        prefs.edit().putString("current_user_id", login.getJSONObject("data").getString("user_id")).putString("current_user_email", "me@shop.io")
                .putString("AccessToken", login.getString("access_token")).apply();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // one note: the file rendered for it, its customer
        whatsApp(open(main, 1));
        render();
        assertEquals("555 Acme Ltd 1", upload("00001"));
        // two notes of two customers: each customer gets an upload of their own note
        newCreditNote("PEO-2", "Return,2,10,0");
        whatsApp(open(main, 2));
        render();
        render();
        assertEquals(new HashSet<>(Arrays.asList("555 Acme Ltd 1", "777 Bolt Co 2")), new HashSet<>(Arrays.asList(upload("00002"), upload("00003"))));
    }
}
