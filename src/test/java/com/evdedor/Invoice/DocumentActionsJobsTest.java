/*
 * Drives two document actions from the drawer's lists under Robolectric. The invoice list's
 * packing slip is checked by the title in the JSON handed to the hidden page and by the file name
 * given to the PDF viewer. A delivery challan's Return Items sheet is checked against the return
 * values stored on its lines. Each test first saves documents through the real editor with newDoc,
 * then opens MainActivity on a list key with open, which keeps that activity in main for later
 * intent and fragment lookups.
 */
package com.evdedor.Invoice;

import static com.evdedor.Invoice.DocumentListJobsTest.idle;
import static com.evdedor.Invoice.DocumentListJobsTest.pick;
import static com.evdedor.Invoice.DocumentListJobsTest.rowMenu;
import static com.evdedor.Invoice.DocumentListJobsTest.rows;
import static com.evdedor.Invoice.DocumentListJobsTest.selectionMenu;
import static com.evdedor.Invoice.DocumentListJobsTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.detail.AppUtils;
import com.evdedor.MainActivity;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** Document actions from the drawer's lists: the invoice list's packing slip, a delivery challan's Return Items. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DocumentActionsJobsTest {
    private AppCompatActivity act;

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
        db2.insertSetting("packing_slip", 1, 1, 2, "", "", "", "", 0, 0L, 0L);   // the packing slip module switched on
    }

    /**
     * ownerPlan is static and open sets it to 1, so it goes back to 0 after each test.
     */
    @After public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    /** A document of the category saved through the editor, each line (name, qty, rate, discount %) typed into its line dialog. */
    private void newDoc(int category, String people, String... lines) throws InterruptedException {
        // An empty PK opens a new document; the category picks its kind, e.g. 1 for the invoice
        // list's documents and 16 for the challan later read from estimateinfo.
        InvoiceActivity a = Robolectric.buildActivity(InvoiceActivity.class, new Intent(act, InvoiceActivity.class)
                .putExtra("category", category).putExtra("PK", "").putExtra("peoplePk", people)).setup().get();
        idle();
        NewEditFragment f = (NewEditFragment) a.getSupportFragmentManager().findFragmentByTag("NewEditFragment");
        // The line strings are typed in order, so two strings give a document with two lines.
        for (String line : lines) {
            com.evdedor.TestSupport.typeLine(f, line);
        }
        // The document is stored only by this save, so it must come last.
        f.save();
    }

    /**
     * Set by open, so it holds the MainActivity of the most recent open call; the packing slip
     * test and returnSheet read it.
     */
    private MainActivity main;

    /**
     * Builds a new MainActivity on every call, so each list comes from a new activity.
     */
    private InvoiceListFragment open(String key) throws InterruptedException {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        AppConstants.planInfo.ownerPlan = 1;   // the list keys need the owner's paid plan
        main.navigateToScreen(key, "", "");
        idle();
        return (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
    }

    @Test
    public void packingSlipFromTheInvoiceListRendersItsOwnFile() throws Exception {
        newDoc(1, "PEO-1", "Widget,2,45,10");
        newDoc(1, "PEO-2", "Bolt,1,30,0");
        InvoiceListFragment list = open("InvoicesKey");
        // Two invoices are saved, so row 0's number is read from the row rather than assumed.
        RecyclerView rows = rows(list, 2);
        // The row shows the number with a '#'; removing it and trimming leaves the bare number
        // used in the file name, e.g. "# 1" becomes "1".
        String number = text(rows, 0, R.id.tvNumber).replace("#", "").trim();
        rowMenu(list, 0);
        // The current page is kept so that the wait below sees the packing slip's own new page and
        // not one left by an earlier render.
        WebView before = AppConstants.webView;
        pick(R.id.menu_packing_slip);
        com.evdedor.TestSupport.waitFor(() -> AppConstants.webView != before);   // the page is made once the data is read
        WebView page = AppConstants.webView;
        // Calling onPageFinished by hand makes the engine load its javascript call, because the
        // shadow WebView does not load pages itself.
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        String call = shadowOf(page).getLastLoadedUrl();
        // The loaded URL has the form javascript:invoice_pdf(<json>); cutting off the prefix and
        // the closing parenthesis leaves the JSON argument.
        JSONObject report = new JSONObject(call.substring("javascript:invoice_pdf(".length(), call.length() - 1)).getJSONObject("invoice_report");
        assertEquals(act.getString(R.string.packing_slip), report.getString("invoice_report_title"));
        Object bridge = shadowOf(page).getJavascriptInterface("AndroidFunction");
        // Answers through the page's AndroidFunction bridge with Base64 of a short PDF header, as
        // the page's script would; reflection is used because the bridge's type is not named here.
        bridge.getClass().getMethod("onButtonClick", String.class).invoke(bridge, android.util.Base64.encodeToString("%PDF-1.4".getBytes(), 0));
        idle();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(com.evdedor.PDFActivity.PDFViewer.class.getName(), viewer.getComponent().getClassName());
        // The viewer's path must end in the packing slip's own file name for the row's number.
        assertTrue(viewer.getStringExtra("path"), viewer.getStringExtra("path").endsWith("/Packing Slip # " + number + ".pdf"));
    }

    /** The return sheet's row n: its quantity field. */
    private static EditText quantity(RecyclerView lines, int n) {
        // Works only for a row that is laid out; findViewHolderForAdapterPosition returns null for
        // any other.
        return lines.findViewHolderForAdapterPosition(n).itemView.findViewById(R.id.edt_returnQty);
    }

    /** The challan list's first row, its menu's Return Items: the sheet that opens. */
    private androidx.fragment.app.DialogFragment returnSheet() throws Exception {
        // With one challan saved, row 0 of the DCsTitleKey list is that challan.
        InvoiceListFragment list = open("DCsTitleKey");
        rows(list, 1);
        selectionMenu(list, 0);
        pick(R.id.menu_return_items);
        // The sheet is found by its fragment tag in main's fragment manager.
        return (androidx.fragment.app.DialogFragment) main.getSupportFragmentManager().findFragmentByTag("returnItems");
    }

    @Test
    public void deliveryChallanReturnsItemsOfItsLines() throws Exception {
        // Two lines, Part of 3 and Nut of 2, so their return values can be told apart.
        newDoc(16, "PEO-1", "Part,3,10,0", "Nut,2,5,0");
        DatabaseHelper db = new DatabaseHelper(act);
        db.openDatabase();
        // simpleQueryForString reads the first row; the challan is the only live estimateinfo row
        // in this test.
        String challan = db.getWritableDatabase().compileStatement("SELECT pk FROM estimateinfo WHERE isdeleted=0").simpleQueryForString();
        java.util.List<com.evdedor.db.model.TableItemLineInfo> lines = db.getItemLineInfo(challan);
        androidx.fragment.app.DialogFragment sheet = returnSheet();
        RecyclerView shown = sheet.getDialog().findViewById(R.id.return_items_recyclerview);
        // The sheet's first row starts at the line's full quantity, giving "Part 3".
        assertEquals("Part 3", ((TextView) shown.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tv_items_name)).getText()
                + " " + quantity(shown, 0).getText());
        quantity(shown, 0).setText("5");                      // more than was delivered: the sheet says so and keeps nothing
        com.evdedor.TestSupport.tap(sheet.getDialog().findViewById(R.id.btn_return));
        idle();
        assertEquals("Product quantity must not exceed remaining quantity.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused return leaves the stored return value at 0.0.
        assertEquals(0.0, db.getItemLineInfo(challan).get(0).getReturnValue(), 0.001);
        quantity(shown, 0).setText("1");
        com.evdedor.TestSupport.tap(sheet.getDialog().findViewById(R.id.btn_return));
        idle();
        lines = db.getItemLineInfo(challan);
        // Nut's field was left at its prefilled 2, so one save returns both lines: 1.0 of Part and
        // 2.0 of Nut.
        assertEquals("1.0 2.0", lines.get(0).getReturnValue() + " " + lines.get(1).getReturnValue());
    }

    @Test
    public void returnItemsOfAThousandsQuantityOpenWithACommaDecimalFormat() throws Exception {
        // German settings use a comma as the decimal mark and a point to group thousands; commit
        // writes them at once, before the editor and the sheet are built.
        act.getSharedPreferences("MI_Pref", 0).edit().putString("Language_code", "de").putString("Language_country", "DE").commit();
        newDoc(16, "PEO-1", "Part,1200,10,0");
        androidx.fragment.app.DialogFragment sheet = returnSheet();
        RecyclerView shown = sheet.getDialog().findViewById(R.id.return_items_recyclerview);
        // A quantity of 1200 must show as plain "1200", with no grouping mark from the German
        // format.
        assertEquals("1200", quantity(shown, 0).getText().toString());
    }
}
