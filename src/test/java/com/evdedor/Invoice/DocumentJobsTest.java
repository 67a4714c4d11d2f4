/*
 * Robolectric tests for saving documents and running the actions on them, mostly without the
 * drawer. editor builds InvoiceActivity straight from an intent whose extras give the category, PK
 * and customer, types each line in and leaves saving to the caller. Other tests construct the
 * action engines with an action number and a list of pks. Their effects are then read from the
 * database, from the activity's started-intent queue or from the WebView kept in AppConstants. yes
 * answers an engine's confirmation once it appears, and idle lets the background threads and main
 * looper finish between steps.
 */
package com.evdedor.Invoice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.detail.AppUtils;
import com.evdedor.MainActivity;
import com.evdedor.Payment.NewEditPaymentActivity;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The document jobs, each through the screen or engine the app opens for it. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DocumentJobsTest {
    private AppCompatActivity act;
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        // Runs before any activity is built, so the cache holds nothing from an earlier test.
        com.evdedor.TestSupport.clearFileProviderCache();
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new AppUtils(act);
        db = new DatabaseHelper(act);
        db.openDatabase();
        db.insertPeople("PEO-1", 1, 1, "", 1, 1, "", "555", "", "ann@x.io", "", "1 Main St", "Springfield", "IL", "62701", "{}", "Ann",
                "", "{}", "Smith", "", "", "Acme Ltd", "US", "", "", "", "", "", "Cactive", "", "U1", 1, 1000L, "1", "1", "{}", false, "", 0L, 0L);
        // The company row comes from the shared TestSupport helper rather than an inline insert.
        com.evdedor.TestSupport.addCompany(new DatabaseHelper2(act));
    }

    /**
     * planInfo is static, and invoiceListFiltersSearchesTrashesAndRestores raises it, so it is
     * reset after every test.
     */
    @After public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    private static void idle() throws InterruptedException {
        // A longer wait than the editor tests use.
        Thread.sleep(800);   // the engines work on AsyncTask threads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /**
     * Copies into an ArrayList, so the list is modifiable, unlike singletonList.
     */
    private static ArrayList<String> ids(String pk) { return new ArrayList<>(Collections.singletonList(pk)); }
    private static void yes() throws InterruptedException {
        com.evdedor.TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).isShown());   // the engine asks once its work is done
        com.evdedor.TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        idle();
    }

    /** InvoiceActivity as the list's add button opens it; lines are typed into the line dialog and saved. */
    private NewEditFragment editor(Intent extras, String... lines) throws InterruptedException {
        // setClass retargets the intent at InvoiceActivity but keeps its extras, so intents that
        // engines started can be replayed here.
        InvoiceActivity a = Robolectric.buildActivity(InvoiceActivity.class, extras.setClass(act, InvoiceActivity.class)).setup().get();
        idle();
        NewEditFragment f = (NewEditFragment) a.getSupportFragmentManager().findFragmentByTag("NewEditFragment");
        // Lines are only typed; the caller decides whether to save.
        for (String line : lines) com.evdedor.TestSupport.typeLine(f, line);
        return f;
    }

    /**
     * An empty PK makes a new document, while an existing pk, as in the edit test, reopens it;
     * peoplePk preselects Ann.
     */
    private static Intent doc(int category) { return new Intent().putExtra("category", category).putExtra("PK", "").putExtra("peoplePk", "PEO-1"); }

    private String newInvoice(String... lines) throws InterruptedException {
        editor(doc(1), lines).save();
        return lastPk("invoiceinfo");
    }

    private double total() { return db.getInvoiceInfo(lastPk("invoiceinfo")).getTotal(); }

    private String lastPk(String table) {
        android.database.Cursor c = db.getWritableDatabase().rawQuery("SELECT pk FROM " + table + " ORDER BY rowid DESC LIMIT 1", null);
        return c.moveToFirst() ? c.getString(0) : null;
    }

    @Test
    public void createAndEditSavesTheLinesAndTheCalculatorsTotals() throws Exception {
        // 2 x 45 = 90, less 10 % gives 81.
        String pk = newInvoice("Widget,2,45,10");           // 2 x 45 less 10 %
        assertEquals(81.0, db.getInvoiceInfo(pk).getTotal(), 1e-9);
        assertEquals("PEO-1", db.getInvoiceInfo(pk).getInvoiceToPeople());
        // edit: the stored line comes back, a second one is added
        NewEditFragment f = editor(new Intent().putExtra("category", 1).putExtra("PK", pk), "Bolt,3,5,0");
        assertEquals(2, ((ViewGroup) f.getView().findViewById(R.id.layoutProduct)).getChildCount());
        f.save();
        // The reopened 81 plus 3 x 5 = 96.
        assertEquals(96.0, db.getInvoiceInfo(pk).getTotal(), 1e-9);
    }

    private static void pick(int item) throws InterruptedException {
        PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the popup's listener directly with the item at that index instead of clicking a
        // shown menu.
        shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().getItem(item));
        idle();
    }

    /** Rows shown; the list loads on the app's serial AsyncTask queue, behind the start's own tasks. */
    private static int rows(InvoiceListFragment list, int want) throws InterruptedException {
        RecyclerView rows = list.getView().findViewById(R.id.recyclerviewInvoiceList);
        // Waits for the exact count, then returns it so the caller's assertion reports the number.
        com.evdedor.TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == want);
        return rows.getAdapter().getItemCount();
    }

    @Test
    public void invoiceListFiltersSearchesTrashesAndRestores() throws Exception {
        String draft = newInvoice("Widget,1,10,0"), sent = newInvoice("Bolt,1,20,0");
        // Status is stored as the localized string, so the resource is read from the same context.
        db.updateStatus(sent, act.getString(R.string.menu_sent));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        AppConstants.planInfo.ownerPlan = 1;   // the list keys need the owner's paid plan
        main.navigateToScreen("InvoicesKey", "", "");
        idle();
        InvoiceListFragment list = (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        assertEquals(2, rows(list, 2));
        // No row matches "nobody", so the list empties.
        list.filterInvoices("nobody");
        assertEquals(0, rows(list, 0));
        list.filterInvoices("");
        com.evdedor.TestSupport.tap(list.getView().findViewById(R.id.imgFilter));
        pick(2);                                               // All, Draft, Sent, ...
        // Only the invoice marked sent passes the Sent filter.
        assertEquals(1, rows(list, 1));
        // trash the draft (after the engine's confirmation), then find it under Trash and restore it
        list.getSelectedInvoiceIds().add(draft);
        list.onInvoiceDelete();
        idle();
        yes();
        // Trashing marks the row's state "deleted" rather than removing it.
        assertEquals("deleted", db.getInvoiceInfo(draft).getState());
        com.evdedor.TestSupport.tap(list.getView().findViewById(R.id.imgFilter));
        // Index 5 of the filter menu is Trash, where the deleted draft is the only row.
        pick(5);
        assertEquals(1, rows(list, 1));
        list.getSelectedInvoiceIds().add(draft);
        list.onInvoiceMoveToActive();
        com.evdedor.TestSupport.waitFor(() -> "active".equals(db.getInvoiceInfo(draft).getState()));
        assertEquals("active", db.getInvoiceInfo(draft).getState());
        // the other families, saved through the same editor, list under their keys
        for (int category : new int[]{2, 3, 4, 13, 16, 18}) editor(doc(category), "Part,1,5,0").save();
        for (String key : new String[]{"EstimatesKey", "PurchaseKey", "CreditNotesKey", "ProformaInvoicesKey", "DCsTitleKey", "DebitNotesTitleKey"}) {
            main.navigateToScreen(key, "", "");
            idle();
            list = (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
            // The key is the failure message, naming which family's list was wrong.
            assertEquals(key, 1, rows(list, 1));
        }
    }

    @Test
    public void detailChangesTheStatusThroughItsMenu() throws Exception {
        String pk = newInvoice("Widget,1,10,0");
        InvoiceActivity a = Robolectric.buildActivity(InvoiceActivity.class, new Intent(act, InvoiceActivity.class)
                .putExtra("category", 1).putExtra("PK", pk).putExtra("isDetail", true)).setup().get();
        idle();
        InvoiceDetailFragment detail = (InvoiceDetailFragment) a.getSupportFragmentManager().findFragmentByTag("NewEditFragment");
        assertEquals("10.00", ((android.widget.TextView) detail.getView().findViewById(R.id.tvTotalValue)).getText().toString());
        // Menu index and expected status are paired by position: item 0 gives sent, 2 gives void,
        // 3 gives draft.
        int[] menu = {0, 2, 3}, status = {R.string.menu_sent, R.string.void_status, R.string.draft};
        for (int i = 0; i < 3; i++) {
            com.evdedor.TestSupport.tap(detail.getView().findViewById(R.id.headerLayout));
            pick(menu[i]);
            String want = act.getString(status[i]);
            // The status is written asynchronously, so the check waits for it to appear.
            com.evdedor.TestSupport.waitFor(() -> want.equals(db.getInvoiceInfo(pk).getInvoiceStatus()));
            assertEquals(want, db.getInvoiceInfo(pk).getInvoiceStatus());
        }
    }

    @Test
    public void invoiceConvertsToEstimateAndCreditNoteAndBackFromEstimateAndTimeLogs() throws Exception {
        String inv = newInvoice("Widget,2,45,10");
        new InvoiceActionTask(act, 2, 0, 1, ids(inv), () -> { });   // copy as estimate
        idle();
        yes();                                                     // copy terms & notes
        String est = lastPk("estimateinfo");
        assertEquals("PEO-1", db.getEstimateInfo(est).getEstimateToPeople());
        // Item lines are keyed by their document's pk; the estimate carries the invoice's one
        // line.
        assertEquals(1, db.getItemLineInfo(est).size());
        new InvoiceActionTask(act, 2, 0, 5, ids(inv), () -> { });   // copy as credit note
        idle();
        yes();
        assertEquals(1, db.getItemLineInfo(lastPk("creditnoteinfo")).size());
        // estimate -> invoice: the engine opens the editor with copyPk, the editor saves a new invoice
        new DocumentToInvoiceConverter(act, 0, 5, 0, ids(est), "", () -> { });
        idle();
        // The converter starts the editor with the estimate's pk in copyPk instead of saving
        // anything itself.
        Intent open = shadowOf(act).getNextStartedActivity();
        assertEquals(est, open.getStringExtra("copyPk"));
        editor(new Intent(open)).save();
        // The copied line keeps its 2 x 45 less 10 %, so the new invoice totals 81 again.
        assertEquals(81.0, total(), 1e-9);
        assertEquals(act.getString(R.string.invoiced), db.getEstimateInfo(est).getEstimateStatus());
        // time log -> invoice (comingFrom 6): 1.5 h of a task at 40
        db.getWritableDatabase().execSQL("INSERT INTO taskinfo(pk, taskname, rate, isdeleted) VALUES('T1', 'Design', 40, 0)");
        // The duration "5400" is seconds: 1.5 hours x 40 = 60.
        db.insertTimelog("TL1", 1, 1, "", "T1", 1000L, "", "", "", "5400", 0, "1", "", "", "", "", "U1", 0, 1000L, "", "", 0L, 0L);
        editor(doc(1).putExtra("comingFrom", 6).putExtra("timelogPk", new String[]{"TL1"})).save();
        assertEquals(60.0, total(), 1e-9);
        // expense -> invoice: the expense engine's action 4 opens the editor with expenseData (comingFrom 11)
        db.insertExpense("EXP-1", 1, 1, 0, 0, "", "", "PEO-1", "", 1000L, "", 0.0, 25.0, 25.0, "Taxi", "cab", "1", "", "Cash", "",
                "USD", "active", "", "", "U1", 0, 1000L, 0, 0L, 0L);
        new ExpenseBatchHandler(act, 4, ids("EXP-1"), () -> { });
        // peek leaves the intent queued, so the next line can take it.
        com.evdedor.TestSupport.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        editor(new Intent(shadowOf(act).getNextStartedActivity())).save();
        assertEquals(25.0, total(), 1e-9);
    }

    @Test
    public void pdfPageGetsTheDocumentsJsonAndItsAnswerBecomesTheViewedFile() throws Exception {
        String pk = newInvoice("Widget,2,45,10");
        // Kept so a newly made WebView can be told apart from the previous one.
        android.webkit.WebView before = AppConstants.webView;
        new InvoiceActionTask(act, 5, 0, 0, ids(pk), () -> { });   // render and view
        com.evdedor.TestSupport.waitFor(() -> AppConstants.webView != before);   // the page is made once the data is read
        android.webkit.WebView page = AppConstants.webView;
        assertTrue(shadowOf(page).getLastLoadedUrl().endsWith("/MI/PDF/pdfkit.html"));
        // Robolectric does not fire page-load callbacks, so onPageFinished is called by hand; the
        // app then loads its javascript call as the next URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        String call = shadowOf(page).getLastLoadedUrl();
        assertTrue(call.startsWith("javascript:invoice_pdf({"));
        // Strips the "javascript:invoice_pdf(" prefix and the closing parenthesis, leaving the
        // JSON argument.
        org.json.JSONObject json = new org.json.JSONObject(call.substring("javascript:invoice_pdf(".length(), call.length() - 1));
        org.json.JSONObject report = json.getJSONObject("invoice_report");
        assertEquals("Widget", report.getJSONObject("line_items").getJSONArray("line_items_data").getJSONObject(0).getString("description"));
        // The second totals entry holds the invoice total, 81.0.
        assertTrue(report.getJSONArray("totals").getJSONObject(1).getString("value").endsWith("81.0"));
        assertTrue(json.has("PDFSettingsforInvoice"));
        // the page hands back the PDF in Base64: it is written and opened in the viewer
        Object bridge = shadowOf(page).getJavascriptInterface("AndroidFunction");
        // Flag 0 is Base64.DEFAULT.
        bridge.getClass().getMethod("onButtonClick", String.class).invoke(bridge, android.util.Base64.encodeToString("%PDF-1.4".getBytes(), 0));
        idle();
        Intent viewer = shadowOf(act).getNextStartedActivity();
        assertEquals(com.evdedor.PDFActivity.PDFViewer.class.getName(), viewer.getComponent().getClassName());
        // The file named by the path extra holds exactly the decoded bytes.
        assertEquals("%PDF-1.4", new String(java.nio.file.Files.readAllBytes(new java.io.File(viewer.getStringExtra("path")).toPath())));
    }

    @Test
    public void paymentOpensTheEntryScreenAndFullPaymentSettlesTheBalance() throws Exception {
        String pk = newInvoice("Widget,1,50,0");
        new InvoiceActionTask(act, 4, 0, 0, ids(pk), () -> { });
        com.evdedor.TestSupport.waitFor(() -> shadowOf(act).peekNextStartedActivity() != null);
        Intent entry = shadowOf(act).getNextStartedActivity();
        assertEquals(NewEditPaymentActivity.class.getName(), entry.getComponent().getClassName());
        // The payment screen is told the invoice's customer.
        assertEquals("PEO-1", entry.getStringExtra("peoplePk"));
        new InvoiceActionTask(act, 14, 0, 0, true, "Cash", ids(pk), () -> { });   // record the full amount
        com.evdedor.TestSupport.waitFor(() -> act.getString(R.string.paid).equals(db.getInvoiceInfo(pk).getInvoiceStatus()));
        assertEquals(act.getString(R.string.paid), db.getInvoiceInfo(pk).getInvoiceStatus());
        // The whole 50 total is recorded as paid.
        assertEquals(50.0, db.getInvoiceInfo(pk).getAmmountPaid(), 1e-9);
        android.database.Cursor c = db.getWritableDatabase().rawQuery("SELECT ammount FROM paymentinfo WHERE paymenttoinvoice=? AND paymentmode='Cash'", new String[]{pk});
        // Exactly this amount was written as a Cash payment against the invoice.
        assertTrue(c.moveToFirst() && c.getDouble(0) == 50.0);
    }
}
