package com.evdedor.Invoice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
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
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The document lists from the drawer: their rows, sort, row menus and the copy menus they open. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DocumentListJobsTest {
    private AppCompatActivity act;
    private DatabaseHelper db;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        com.evdedor.TestSupport.clearFileProviderCache();
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new AppUtils(act);
        db = new DatabaseHelper(act);
        db.openDatabase();
        com.evdedor.TestSupport.addAnn(db);
        com.evdedor.TestSupport.addBob(db);
        com.evdedor.TestSupport.addCompany(new DatabaseHelper2(act));
    }

    @After public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    static void idle() throws InterruptedException {
        Thread.sleep(800);   // the engines work on AsyncTask threads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A document of the category for the customer, one line (name, qty, rate, discount %), saved through InvoiceActivity's editor. */
    private void newDoc(int category, String people, String line) throws InterruptedException {
        save(new Intent().putExtra("category", category).putExtra("PK", "").putExtra("peoplePk", people), line);
    }

    /** The editor as the intent opens it; a line typed into its line dialog when given, then saved. */
    private void save(Intent extras, String line) throws InterruptedException {
        InvoiceActivity a = Robolectric.buildActivity(InvoiceActivity.class, new Intent(extras).setClass(act, InvoiceActivity.class)).setup().get();
        idle();
        NewEditFragment f = (NewEditFragment) a.getSupportFragmentManager().findFragmentByTag("NewEditFragment");
        if (line != null) {
            com.evdedor.TestSupport.typeLine(f, line);
        }
        f.save();
    }

    private List<String> pks(String table, String where) {
        List<String> out = new ArrayList<>();
        try (android.database.Cursor c = db.getWritableDatabase().rawQuery("SELECT pk FROM " + table + " WHERE isdeleted=0 AND " + where + " ORDER BY rowid", null)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    /** The drawer's key, as its click runs it; the list fragment it shows. */
    private InvoiceListFragment open(String key) throws InterruptedException {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
            shadowOf(main).clearNextStartedActivities();   // its start's own popup: started() waits for what the test opens
        }
        AppConstants.planInfo.ownerPlan = 1;   // the list keys need the owner's paid plan
        main.navigateToScreen(key, "", "");
        idle();
        return (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
    }

    /** The list's rows, once the loader has handed them over; the first is drawn. */
    static RecyclerView rows(InvoiceListFragment list, int want) {
        RecyclerView rows = list.getView().findViewById(R.id.recyclerviewInvoiceList);
        com.evdedor.TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == want && !rows.hasPendingAdapterUpdates());
        assertEquals(want, rows.getAdapter().getItemCount());
        assertTrue(want == 0 || rows.getChildCount() > 0);
        return rows;
    }

    /** Row n as drawn, scrolled into view first. */
    static View row(RecyclerView rows, int n) {
        rows.scrollToPosition(n);
        shadowOf(Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(n).itemView;
    }

    static String text(RecyclerView rows, int n, int id) {
        return ((TextView) row(rows, n).findViewById(id)).getText().toString();
    }

    /** The menu item with the id in the menu last shown: it must show; it is tapped. */
    static void pick(int id) throws InterruptedException {
        PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = m.getMenu().findItem(id);
        assertTrue(String.valueOf(item.getTitle()), item.isVisible());
        shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(item);
        idle();
    }

    static boolean shows(int id) {
        MenuItem item = ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(id);
        return item != null && item.isVisible();
    }

    /** Selection mode, one row ticked, then the toolbar's menu for the selection. */
    static void selectionMenu(InvoiceListFragment list, int row) throws InterruptedException {
        com.evdedor.TestSupport.tap(list.getView().findViewById(R.id.imgEdit));
        idle();
        View r = row(list.getView().findViewById(R.id.recyclerviewInvoiceList), row);
        com.evdedor.TestSupport.tap(r.findViewById(R.id.tvMainName));
        idle();
        com.evdedor.TestSupport.tap(list.getView().findViewById(R.id.imgMoreOptions));
        idle();
    }

    /** The sort sheet from the list's sort control; the direction flipped when asked, then the option with the label; till the reloaded rows start with first. */
    private void sortBy(InvoiceListFragment list, String label, boolean flip, String first) throws InterruptedException {
        com.evdedor.TestSupport.tap(list.getView().findViewById(R.id.linearFilter));
        idle();
        Fragment sheet = main.getSupportFragmentManager().findFragmentByTag("sortFilter");
        if (flip) com.evdedor.TestSupport.tap(sheet.getView().findViewById(R.id.layout1));
        RecyclerView options = sheet.getView().findViewById(R.id.sortRecyclerView);
        for (int i = 0; i < options.getChildCount(); i++)
            if (((TextView) options.getChildAt(i).findViewById(R.id.txtName)).getText().toString().equals(label)) com.evdedor.TestSupport.tap(options.getChildAt(i));
        com.evdedor.TestSupport.waitFor(() -> first.equals(text(rows(list, 2), 0, R.id.tvMainName)));
    }

    @Test
    public void eachListShowsItsOwnTypeDrawsItsRowsAndSorts() throws Exception {
        for (int category : new int[]{1, 14, 17}) {
            newDoc(category, "PEO-1", "Widget,1,10,0");
            newDoc(category, "PEO-2", "Bolt,1,30,0");
        }
        newDoc(2, "PEO-1", "Part,1,20,0");
        newDoc(2, "PEO-2", "Nut,1,5,0");
        for (String key : new String[]{"SalesReceiptsKey", "BillsTitleKey"}) rows(open(key), 2);
        InvoiceListFragment list = open("InvoicesKey");
        RecyclerView rows = rows(list, 2);
        assertEquals("Acme Ltd", text(rows, 0, R.id.tvMainName));
        sortBy(list, "Total", false, "Bolt Co");               // the sheet starts descending
        rows = rows(list, 2);
        assertEquals("Bolt Co #2", text(rows, 0, R.id.tvMainName) + " " + text(rows, 0, R.id.tvNumber));
        sortBy(list, "Total", true, "Acme Ltd");               // flipped to ascending
        rows = rows(list, 2);
        assertEquals("Acme Ltd", text(rows, 0, R.id.tvMainName));
        // the estimates: their own status in the rows (new ones are drafts), sorted the same way
        list = open("EstimatesKey");
        rows = rows(list, 2);
        assertEquals("Draft Draft", text(rows, 0, R.id.tvStatus) + " " + text(rows, 1, R.id.tvStatus));
        sortBy(list, "Total", false, "Acme Ltd");
        rows = rows(list, 2);
        assertEquals("Acme Ltd", text(rows, 0, R.id.tvMainName));
        sortBy(list, "Total", true, "Bolt Co");
        assertEquals("Bolt Co", text(rows(list, 2), 0, R.id.tvMainName));
    }

    /** The fragment the sort sheet answers: keeps the choice it was sent. */
    public static class SortTarget extends Fragment {
        Intent choice;
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { choice = data; }
    }

    @Test
    public void threeSortOptionsAnswerWithTheOptionOfTheButtonTapped() throws Exception {
        open("InvoicesKey");
        SortTarget target = new SortTarget();
        main.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        for (int button : new int[]{1, 2}) {
            // the sheet as a contact list asks for it: its three options on the three-button group
            app.sidemenu.SortFilterSheet sheet = new app.sidemenu.SortFilterSheet();
            sheet.setTargetFragment(target, 1);
            android.os.Bundle args = new android.os.Bundle();
            args.putString("comingFrom", main.getString(R.string.contact));
            args.putString("sortByFilter", AppConstants.FILTER_CONTACT_NAME);
            sheet.setArguments(args);
            main.getSupportFragmentManager().beginTransaction().add(sheet, "sortFilter").commitNow();
            idle();
            TextView shown = (TextView) ((android.view.ViewGroup) sheet.getView().findViewById(R.id.segmentedFilterGroupThree)).getChildAt(button);
            String label = shown.getText().toString();
            com.evdedor.TestSupport.tap(shown);
            idle();
            assertEquals(label, target.choice.getStringExtra("preferenceName"));
        }
    }

    /** Row n swiped open (unless it is) to show its actions. */
    static View swiped(InvoiceListFragment list, int n) {
        View r = row(list.getView().findViewById(R.id.recyclerviewInvoiceList), n);
        if (!((com.evdedor.Utility.SwipeActions.SwipeRevealLayout) r.findViewById(R.id.swipeLayout)).isOpened()) com.evdedor.TestSupport.swipeLeft(r);
        return r;
    }

    /** The row's menu, as the row's swiped action opens it. */
    static void rowMenu(InvoiceListFragment list, int n) throws InterruptedException {
        com.evdedor.TestSupport.tap(swiped(list, n).findViewById(R.id.imgPayment));
        idle();
    }

    private Intent started() {
        com.evdedor.TestSupport.waitFor(() -> shadowOf(main).peekNextStartedActivity() != null);
        return shadowOf(main).getNextStartedActivity();
    }

    private static void yes() throws InterruptedException {
        com.evdedor.TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).isShown());   // the engine asks once its work is done
        com.evdedor.TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        idle();
    }

    @Test
    public void duplicateOpensTheCopyMenuWhichCopiesAnInvoiceAnEstimateAndACreditNote() throws Exception {
        newDoc(1, "PEO-1", "Widget,2,45,10");
        InvoiceListFragment list = open("InvoicesKey");
        rows(list, 1);
        rowMenu(list, 0);
        pick(R.id.menu_duplicate);
        pick(R.id.menu_asinvoice);                             // the invoice list's own type: a duplicate
        com.evdedor.TestSupport.waitFor(() -> pks("invoiceinfo", "type=0").size() == 2);
        List<String> invoices = pks("invoiceinfo", "type=0");
        assertEquals(2, invoices.size());
        assertEquals("81.0 PEO-1 1", db.getInvoiceInfo(invoices.get(1)).getTotal() + " " + db.getInvoiceInfo(invoices.get(1)).getInvoiceToPeople()
                + " " + db.getItemLineInfo(invoices.get(1)).size());
        assertEquals(invoices.get(1), started().getStringExtra("PK"));   // the list comes back with the copy's detail open
        list = (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        rows(list, 2);
        rowMenu(list, 0);
        pick(R.id.menu_duplicate);
        pick(R.id.menu_ascreditnote);
        yes();                                                 // copy terms & notes
        List<String> notes = pks("creditnoteinfo", "1");
        assertEquals("PEO-1 1", db.getCreditNoteInfo(notes.get(0)).getCreditToPeople() + " " + db.getItemLineInfo(notes.get(0)).size());
        rows(open("CreditNotesKey"), 1);
        // an estimate: the estimate list's copy menu, "As Estimate", opens the editor with its lines
        newDoc(2, "PEO-2", "Part,1,20,0");
        list = open("EstimatesKey");
        rows(list, 1);
        selectionMenu(list, 0);
        pick(R.id.menu_duplicate);
        pick(R.id.menu_asestimate);
        save(started(), null);
        List<String> estimates = pks("estimateinfo", "type=0");
        assertEquals(2, estimates.size());
        assertEquals("PEO-2 20.0 1", db.getEstimateInfo(estimates.get(1)).getEstimateToPeople() + " " + db.getEstimateInfo(estimates.get(1)).getTotal()
                + " " + db.getItemLineInfo(estimates.get(1)).size());
    }

    @Test
    public void estimateConvertsToAnInvoiceAndAPurchaseOrderToABill() throws Exception {
        newDoc(2, "PEO-1", "Part,2,10,0");
        newDoc(3, "PEO-2", "Bolt,3,5,0");
        InvoiceListFragment list = open("EstimatesKey");
        rows(list, 1);
        selectionMenu(list, 0);
        pick(R.id.menu_convert_to_invoice);
        save(started(), null);
        List<String> invoices = pks("invoiceinfo", "type=0");
        assertEquals("20.0 PEO-1", db.getInvoiceInfo(invoices.get(0)).getTotal() + " " + db.getInvoiceInfo(invoices.get(0)).getInvoiceToPeople());
        list = open("PurchaseKey");
        rows(list, 1);
        selectionMenu(list, 0);
        pick(R.id.menu_convert_to_bill);
        Intent editor = started();
        assertEquals(17, editor.getIntExtra("category", 0));
        save(editor, null);
        List<String> bills = pks("invoiceinfo", "type=3");
        assertEquals("15.0 PEO-2", db.getInvoiceInfo(bills.get(0)).getTotal() + " " + db.getInvoiceInfo(bills.get(0)).getInvoiceToPeople());
        assertEquals("Bolt Co", text(rows(open("BillsTitleKey"), 1), 0, R.id.tvMainName));
    }

    @Test
    public void previewRendersTheInvoiceUnderItsOwnTitle() throws Exception {
        newDoc(1, "PEO-1", "Widget,2,45,10");
        // a courier named as the shipping method and a shipping cost, as a synced invoice carries them
        db.getWritableDatabase().execSQL("UPDATE invoiceinfo SET shippingmethod='DHL Express', shippingcost=5");
        InvoiceListFragment list = open("InvoicesKey");
        rows(list, 1);
        rowMenu(list, 0);
        android.webkit.WebView before = AppConstants.webView;
        pick(R.id.menu_preview);
        com.evdedor.TestSupport.waitFor(() -> AppConstants.webView != before);   // the page is made once the data is read
        android.webkit.WebView page = AppConstants.webView;
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        String call = shadowOf(page).getLastLoadedUrl();
        org.json.JSONObject report = new org.json.JSONObject(call.substring("javascript:invoice_pdf(".length(), call.length() - 1)).getJSONObject("invoice_report");
        assertEquals("Invoice", report.getString("invoice_report_title"));
        Object bridge = shadowOf(page).getJavascriptInterface("AndroidFunction");
        bridge.getClass().getMethod("onButtonClick", String.class).invoke(bridge, android.util.Base64.encodeToString("%PDF-1.4".getBytes(), 0));
        idle();
        Intent viewer = started();
        assertEquals(com.evdedor.PDFActivity.PDFViewer.class.getName(), viewer.getComponent().getClassName());
        assertTrue(viewer.getStringExtra("path"), viewer.getStringExtra("path").endsWith("/Invoice # 1.pdf"));
        assertEquals("DHL Express [5.0]", viewer.getStringExtra("shipping_method") + " " + ((java.util.Map<?, ?>) viewer.getSerializableExtra("ShippingCostHashmap")).values());
    }

    /** The payment screen the list's Add Payment opens: the amount typed, then Save. */
    private void pay(InvoiceListFragment list, String amount) throws InterruptedException {
        rowMenu(list, 0);
        pick(R.id.menu_add_payments);
        NewEditPaymentActivity entry = Robolectric.buildActivity(NewEditPaymentActivity.class, started()).setup().get();
        idle();
        ((EditText) entry.findViewById(R.id.edtAmountValue)).setText(amount);
        shadowOf(entry).clickMenuItem(1);
        idle();
    }

    @Test
    public void addPaymentTakesAPartThenTheRest() throws Exception {
        newDoc(1, "PEO-1", "Widget,1,50,0");
        InvoiceListFragment list = open("InvoicesKey");
        rows(list, 1);
        String pk = pks("invoiceinfo", "1").get(0);
        pay(list, "");                                         // no amount: the screen says so and saves nothing
        assertEquals("Please choose a customer and an amount.", org.robolectric.shadows.ShadowToast.getTextOfLatestToast());
        assertEquals(0, pks("paymentinfo", "1").size());
        pay(list, "20");
        assertEquals("20.0 " + act.getString(R.string.menu_partial), db.getInvoiceInfo(pk).getAmmountPaid() + " " + db.getInvoiceInfo(pk).getInvoiceStatus());
        list.onReloadDocuments();
        com.evdedor.TestSupport.waitFor(() -> text(rows(list, 1), 0, R.id.tvStatus).equals("Partially Paid"));
        pay(list, "30");
        assertEquals("50.0 " + act.getString(R.string.paid), db.getInvoiceInfo(pk).getAmmountPaid() + " " + db.getInvoiceInfo(pk).getInvoiceStatus());
        list.onReloadDocuments();
        com.evdedor.TestSupport.waitFor(() -> text(rows(list, 1), 0, R.id.tvStatus).equals("Paid"));
        assertFalse(swiped(list, 0).findViewById(R.id.imgPayment).isShown());   // nothing left to pay: no payment action
    }

    /** The list's status menu: All, Draft, Sent, Paid, Void, Trash. */
    private static void status(InvoiceListFragment list, int item) throws InterruptedException {
        com.evdedor.TestSupport.tap(list.getView().findViewById(R.id.imgFilter));
        PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().getItem(item));
        idle();
    }

    @Test
    public void invoiceIsTrashedRestoredFromTrashAndDeletedThroughTheMenus() throws Exception {
        newDoc(1, "PEO-1", "Widget,1,10,0");
        newDoc(1, "PEO-2", "Bolt,1,30,0");
        String first = pks("invoiceinfo", "1").get(0);
        InvoiceListFragment list = open("InvoicesKey");
        rows(list, 2);
        rowMenu(list, 0);
        pick(R.id.menu_trash);
        yes();
        assertEquals("deleted", db.getInvoiceInfo(first).getState());
        status(list, 5);                                       // Trash
        com.evdedor.TestSupport.waitFor(() -> text(rows(list, 1), 0, R.id.tvMainName).equals("Acme Ltd"));
        rowMenu(list, 0);
        assertFalse(shows(R.id.menu_trash));
        pick(R.id.menu_move_to_active);
        com.evdedor.TestSupport.waitFor(() -> "active".equals(db.getInvoiceInfo(first).getState()));
        assertEquals("active", db.getInvoiceInfo(first).getState());
        status(list, 0);
        rows(list, 2);
        rowMenu(list, 0);
        pick(R.id.menu_trash);
        yes();
        status(list, 5);
        com.evdedor.TestSupport.waitFor(() -> text(rows(list, 1), 0, R.id.tvMainName).equals("Acme Ltd"));
        rowMenu(list, 0);
        pick(R.id.menu_delete);
        yes();
        assertEquals(1, pks("invoiceinfo", "1").size());
        rows(list, 0);
    }

    @Test
    public void purchaseOrderSetsItsStatusAndCreatesAnExpenseForItsVendor() throws Exception {
        newDoc(3, "PEO-2", "Bolt,3,5,0");
        newDoc(3, "PEO-1", "Nut,1,2,0");
        String order = pks("estimateinfo", "type=1").get(0);
        InvoiceListFragment list = open("PurchaseKey");
        int bolt = text(rows(list, 2), 0, R.id.tvMainName).equals("Bolt Co") ? 0 : 1;
        selectionMenu(list, bolt);
        pick(R.id.menu_setstatus);
        PopupMenu statuses = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(statuses).getOnMenuItemClickListener().onMenuItemClick(statuses.getMenu().getItem(0));   // Sent
        idle();
        assertEquals(act.getString(R.string.menu_sent), db.getEstimateInfo(order).getEstimateStatus());
        com.evdedor.TestSupport.waitFor(() -> text(rows(list, 2), bolt, R.id.tvStatus).equals("Sent"));   // the list reloads
        RecyclerView rows = rows(list, 2);
        assertEquals("Sent Draft", text(rows, bolt, R.id.tvStatus) + " " + text(rows, 1 - bolt, R.id.tvStatus));
        selectionMenu(list, bolt);
        pick(R.id.menu_create_expense);
        Intent editor = started();
        assertEquals("PEO-2", editor.getStringExtra("peoplePK"));
        com.evdedor.Expense.ExpenseActivity expense = Robolectric.buildActivity(com.evdedor.Expense.ExpenseActivity.class, editor).setup().get();
        idle();
        shadowOf(expense).clickMenuItem(0);                     // Save with no category or amount: the editor says so
        assertEquals("Please enter the category and the amount.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals(0, pks("expenseinfo", "1").size());
        ((EditText) expense.findViewById(R.id.autoCategory)).setText("Freight");
        ((EditText) expense.findViewById(R.id.edtAmount)).setText("15");
        shadowOf(expense).clickMenuItem(0);
        idle();
        assertEquals(1, pks("expenseinfo", "expensetopeople='PEO-2' AND category IN (SELECT pk FROM categoryinfo WHERE name='Freight')").size());
    }

    /** In German the proforma list's sort sheet offers "Proformarechnung Nr."; picking it orders the rows by their number, not by date. */
    @Test
    public void proformasSortByTheirNumberInGerman() throws Exception {
        // PI-2 (Bolt Co) is dated before PI-1 (Acme Ltd); type 2 is what the proforma list loads
        db.insertEstimate("PRO-1", 1, 1, 1, 2, "PEO-1", "2000000", 50.0, 0.0, 0.0, 50.0, 50.0, "", "", "Draft", "{}", "",
                "PI-1", "", "active", "0", "", "$,USD", "0", 0, 1000L, false, 0.0, "", "", 0L, 0L);
        db.insertEstimate("PRO-2", 1, 1, 1, 2, "PEO-2", "1000000", 50.0, 0.0, 0.0, 50.0, 50.0, "", "", "Draft", "{}", "",
                "PI-2", "", "active", "0", "", "$,USD", "0", 0, 1000L, false, 0.0, "", "", 0L, 0L);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.navigateToScreen("SettingsKey", "", "");
        idle();
        com.evdedor.TestSupport.tap(main.findViewById(R.id.linearAppLanguage));
        idle();
        com.evdedor.TestSupport.tap(((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getListView().getChildAt(1)); // German
        idle();
        com.evdedor.TestSupport.tap(((AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        TextView titles = main.findViewById(R.id.task_tiles_textview);
        com.evdedor.TestSupport.waitFor(() -> titles.getText().toString().equals("Titel bearbeiten"));
        InvoiceListFragment list = open("ProformaInvoicesKey");
        assertEquals("Acme Ltd", text(rows(list, 2), 0, R.id.tvMainName));   // newest first
        sortBy(list, "Proformarechnung Nr.", false, "Bolt Co");               // the sheet starts descending: PI-2 first
    }

    /** A sales receipt ticked while the list is searched: the list keeps to the search and the bar counts the tick. */
    @Test
    public void tickingASearchedSalesReceiptKeepsTheSearch() throws Exception {
        newDoc(14, "PEO-1", "Widget,1,10,0");
        newDoc(14, "PEO-2", "Bolt,1,30,0");
        InvoiceListFragment list = open("SalesReceiptsKey");
        rows(list, 2);
        ((androidx.appcompat.widget.SearchView) list.getView().findViewById(R.id.imgSearch)).setQuery("bolt", false);
        idle();
        com.evdedor.TestSupport.tap(list.getView().findViewById(R.id.imgEdit));
        idle();
        com.evdedor.TestSupport.tap(row(rows(list, 1), 0).findViewById(R.id.tvMainName));
        idle();
        RecyclerView rows = list.getView().findViewById(R.id.recyclerviewInvoiceList);
        assertEquals(1, rows.getAdapter().getItemCount());
        assertEquals("Bolt Co", text(rows, 0, R.id.tvMainName));
        assertEquals("1", ((TextView) list.getView().findViewById(R.id.tvHeader)).getText().toString());
    }

    /** A credit note whose line carries a tax, its tax total and the line's tax JSON as a synced note keeps them,
     *  duplicated from the credit note list: the copy charges the same line and tax. */
    @Test
    public void duplicatedCreditNoteChargesTheSameLineAndTax() throws Exception {
        saveTaxedCreditNote();
        String note = pks("creditnoteinfo", "1").get(0);
        db.getWritableDatabase().execSQL("UPDATE creditnoteinfo SET taxvalue='20' WHERE pk=?", new Object[]{note});
        db.getWritableDatabase().execSQL("UPDATE itemlineinfo SET taxes=? WHERE itemlinetocreditnote=?", new Object[]{"{\"Tax1\":[\"TAX-V\"],\"taxType\":\"1\"}", note});
        duplicateTheCreditNote();
        for (int n = 0; n < 2; n++) {                          // the copy and its source, each opened from its row
            InvoiceListFragment list = (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");   // the list the copy's broadcast shows
            com.evdedor.TestSupport.tap(row(rows(list, 2), n).findViewById(R.id.frontLayout));
            assertEquals("VAT  20.00, 220.00", charged(started()));
        }
        for (String pk : pks("creditnoteinfo", "1")) {         // each keeps its tax as a percentage one
            app.detail.TaxSummary kept = db.GetUsedTaxDetail("usedtaxtocreditnote", pk, "").get(0);
            assertEquals("VAT P", kept.getName() + " " + kept.getPercentage());
        }
    }

    /** A credit note made in the editor with a taxed line, as it stores it (tax ids on the line, no tax total), duplicated
     *  from the credit note list: a copy is made, and opened from its row it charges the same tax. */
    @Test
    public void editorMadeCreditNoteDuplicatesWithItsTax() throws Exception {
        saveTaxedCreditNote();
        duplicateTheCreditNote();
        String copy = pks("creditnoteinfo", "1").get(1);
        InvoiceListFragment list = (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        com.evdedor.TestSupport.tap(row(rows(list, 2), 0).findViewById(R.id.frontLayout));   // the copy heads the list
        Intent opened = started();
        assertEquals(copy, opened.getStringExtra("PK"));
        assertEquals("VAT  20.00, 220.00", charged(opened));
    }

    /** A credit note made in the editor for PEO-1 with one line, Widget at 200 under a 10% VAT, and saved. */
    private void saveTaxedCreditNote() throws Exception {
        db.insertTax("TAX-V", 1, 1, 10.0, "VAT", "P", "0", 0, 0L, "1", "", false, "", "", 0L, 0L);
        InvoiceActivity a = Robolectric.buildActivity(InvoiceActivity.class, new Intent(act, InvoiceActivity.class)
                .putExtra("category", 4).putExtra("PK", "").putExtra("peoplePk", "PEO-1")).setup().get();
        idle();
        NewEditFragment f = (NewEditFragment) a.getSupportFragmentManager().findFragmentByTag("NewEditFragment");
        com.evdedor.TestSupport.tap(f.getView().findViewById(R.id.layoutAddProduct));
        AlertDialog line = ShadowAlertDialog.getLatestAlertDialog();
        android.view.ViewGroup form = (android.view.ViewGroup) shadowOf(line).getView();
        ((EditText) form.getChildAt(0)).setText("Widget");
        ((EditText) form.getChildAt(2)).setText("200");
        android.widget.Spinner tax = (android.widget.Spinner) form.getChildAt(4);
        for (int i = 0; i < tax.getCount(); i++) if (String.valueOf(tax.getItemAtPosition(i)).equals("VAT 10.0%")) tax.setSelection(i);
        com.evdedor.TestSupport.tap(line.getButton(AlertDialog.BUTTON_POSITIVE));
        f.save();
    }

    /** The credit note list, its first row selected, Duplicate picked, until the copy is there. */
    private void duplicateTheCreditNote() throws Exception {
        InvoiceListFragment list = open("CreditNotesKey");
        rows(list, 1);
        selectionMenu(list, 0);
        pick(R.id.menu_duplicate);
        com.evdedor.TestSupport.waitFor(() -> pks("creditnoteinfo", "1").size() == 2);
    }

    /** The note that intent opens, as its editor shows it: each tax line, then the total. */
    private String charged(Intent opened) throws Exception {
        InvoiceActivity detail = Robolectric.buildActivity(InvoiceActivity.class, opened).setup().get();
        idle();
        View shown = detail.getSupportFragmentManager().findFragmentByTag("NewEditFragment").requireView();
        android.view.ViewGroup taxes = shown.findViewById(R.id.layoutTax);
        String charged = "";
        for (int i = 0; i < taxes.getChildCount(); i++) charged += ((TextView) taxes.getChildAt(i)).getText() + ", ";
        return charged + ((TextView) shown.findViewById(R.id.tvTotalValue)).getText();
    }
}
