/*
 * Reaches the tax screens the way a user does, from MainActivity's drawer through the company form
 * to the company's tax list, and checks tax rules end to end. An empty rate is refused. A tax
 * group shows and charges the sum of its members on the list, on an invoice line, in the invoice
 * detail and in the data handed to the PDF page. setUp saves a company through CompanyActivity's
 * form, sets the static owner plan flag, starts MainActivity and finds the company's pk by name.
 * tearDown resets the flag and closes the database. Robolectric only records the screens the app
 * starts, so next and started build each one from its intent before a test touches it.
 */
package com.evdedor.Taxes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.evdedor.MainActivity;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TaxRulesJobsTest {
    /**
     * Built after the company form has saved, so the drawer's company list already holds that
     * company.
     */
    private MainActivity main;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        // The test grants the paid owner plan the drawer keys check for.
        AppConstants.planInfo.ownerPlan = 1;
        // The company as its form saves it.
        com.evdedor.Settings.CompanyActivity form = Robolectric.buildActivity(com.evdedor.Settings.CompanyActivity.class,
                new Intent().putExtra("PK", "").putExtra("isDetail", false)).setup().get();
        // Lets the form finish starting before its name is typed.
        idle();
        ((EditText) form.findViewById(R.id.edtCompanyName)).setText("Acme");
        // Tapping imgEdit saves the form; the following idle lets that save complete before
        // MainActivity starts.
        TestSupport.tap(form.findViewById(R.id.imgEdit));
        idle();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Uses main as its context; the form's write has already happened, so the company can be
        // queried at once.
        db = new DatabaseHelper(main);
        // Tests give this pk as the owner of the taxes they insert.
        companyPk = q("SELECT pk FROM companiesinfo WHERE companyname='Acme'");
    }

    private String companyPk;

    /**
     * ownerPlan is static, so it is reset here to keep it from carrying into later tests in the
     * same JVM.
     */
    @After
    public void tearDown() { AppConstants.planInfo.ownerPlan = 0; db.close(); }

    /**
     * One second of simulated main-looper time for posted and briefly delayed work.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    /**
     * First column of the first row as a string, or null when nothing matches; the varargs bind
     * the ? placeholders.
     */
    private String q(String sql, String... a) {
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, a)) { return c.moveToFirst() ? c.getString(0) : null; }
    }

    /**
     * Takes the next unconsumed start recorded on from, then builds and runs that activity through
     * setup with the same intent. Calls must follow the order in which the screens were started.
     */
    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent in = shadowOf(from).getNextStartedActivity();
        T a = Robolectric.buildActivity(type, in).setup().get();
        idle();
        return a;
    }

    /** Drawer's Companies, the company's row, its Taxes row: the company's tax list. */
    private NewTaxListActivity taxList() {
        // Shows the companies screen as the drawer's Companies entry does.
        main.navigateToScreen("CompaniesKey", "", "");
        idle();
        // The company list lives inside the fragment tagged MainNavigation.
        RecyclerView rv = main.getSupportFragmentManager().findFragmentByTag("MainNavigation").requireView().findViewById(R.id.company_recycler);
        // Row 0 is the company saved in setUp.
        TestSupport.tap(rv.findViewHolderForAdapterPosition(0).itemView);
        idle();
        // The row's tap started CompanyActivity; next builds it from that recorded intent.
        com.evdedor.Settings.CompanyActivity company = next(main, com.evdedor.Settings.CompanyActivity.class);
        TestSupport.tap(company.findViewById(R.id.layoutTaxes));
        idle();
        return next(company, NewTaxListActivity.class);
    }

    /** The list's add control and its menu entry (single tax or group). */
    private static void add(NewTaxListActivity list, int entry) {
        TestSupport.tap(list.findViewById(R.id.floatingAddTax));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(entry));
        idle();
    }

    @Test
    public void emptyRateIsRefused() {
        NewTaxListActivity list = taxList();
        add(list, R.id.menu_new_tax);
        TaxActivity tax = next(list, TaxActivity.class);
        ((EditText) tax.findViewById(R.id.edtTaxName)).setText("VAT");
        // Saves with a name but no rate.
        shadowOf(tax).clickMenuItem(R.id.action_done);
        idle();
        // The refusal is an alert with this exact message, and no tax row is written.
        assertEquals("Please fill tax info first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("0", q("SELECT COUNT(*) FROM taxinfo"));
        // Closes the alert as a user would before filling in the rate.
        TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        ((EditText) tax.findViewById(R.id.edtTax)).setText("12");
        shadowOf(tax).clickMenuItem(R.id.action_done);
        idle();
        // The same save succeeds once a rate is given: "12" is stored as 12.0.
        assertEquals(12.0, Double.parseDouble(q("SELECT percentagedec FROM taxinfo WHERE name='VAT'")), 0.001);
    }

    @Test
    public void taxGroupShowsTheSumOfItsMembers() {
        // State at 6.25 and City at 2.5 are single taxes. The group Sales holds 0.0 itself, so any
        // 8.75 shown must come from its members: 6.25 + 2.5 = 8.75.
        db.insertTax("TAX-S", 1, 1, 6.25, "State", "P", "0", 0, 0L, companyPk, "", false, "", "", 0L, 0L);
        db.insertTax("TAX-C", 1, 1, 2.5, "City", "P", "0", 0, 0L, companyPk, "", false, "", "", 0L, 0L);
        // The group as GroupTaxActivity.saveGroup stores it: its members as {"tax1":{"taxId",...},...}.
        db.insertTax("TAX-G", 1, 1, 0.0, "Sales", "G", "0", 0, 0L, companyPk, "1", false,
                "{\"tax1\":{\"taxId\":\"TAX-S\",\"taxOnType\":\"0\"},\"tax2\":{\"taxId\":\"TAX-C\",\"taxOnType\":\"0\"}}", "", 0L, 0L);
        NewTaxListActivity list = taxList();
        RecyclerView rows = list.binding.rvTaxes;
        // Measuring and laying the list out at 1000 by 4000 gives every row a view holder. Without
        // it, findViewHolderForAdapterPosition can return null for rows not laid out.
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        // Stays empty when no row is named Sales, which then fails the check.
        String shown = "";
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            android.view.View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.taxName)).getText().toString().equals("Sales"))
                shown = ((TextView) row.findViewById(R.id.taxVal)).getText().toString();
        }
        assertEquals("8.75%", shown);
    }

    /** The screen of the type that from started last, skipping others the app started meanwhile (the drawer's). */
    private static <T extends Activity> T started(Activity from, Class<T> type) {
        Intent in = shadowOf(from).getNextStartedActivity();
        while (in != null && !type.getName().equals(in.getComponent().getClassName())) in = shadowOf(from).getNextStartedActivity();
        T a = Robolectric.buildActivity(type, in).setup().get();
        idle();
        return a;
    }

    /** A tax group on an invoice line: the line dialog lists it at its members' sum, and the detail and the PDF's data charge it. */
    @Test
    @org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void taxGroupOnALineChargesTheSumOfItsMembers() throws Exception {
        // The same two members and group as in the list test, so the expected sum is again 6.25 +
        // 2.5 = 8.75.
        db.insertTax("TAX-S", 1, 1, 6.25, "State", "P", "0", 0, 0L, companyPk, "", false, "", "", 0L, 0L);
        db.insertTax("TAX-C", 1, 1, 2.5, "City", "P", "0", 0, 0L, companyPk, "", false, "", "", 0L, 0L);
        db.insertTax("TAX-G", 1, 1, 0.0, "Sales", "G", "0", 0, 0L, companyPk, "1", false,
                "{\"tax1\":{\"taxId\":\"TAX-S\",\"taxOnType\":\"0\"},\"tax2\":{\"taxId\":\"TAX-C\",\"taxOnType\":\"0\"}}", "", 0L, 0L);
        // Adds a customer so the picker has a first row to choose.
        com.evdedor.TestSupport.addAnn(db);
        main.navigateToScreen("InvoicesKey", "", "");
        idle();
        // The invoice list fragment is kept because its RecyclerView is read again after the save.
        com.evdedor.Invoice.InvoiceListFragment list = (com.evdedor.Invoice.InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        com.evdedor.TestSupport.tap(list.requireView().findViewById(R.id.floatingAddInvoice));
        // started skips starts the drawer recorded on main, taking the first InvoiceActivity.
        com.evdedor.Invoice.InvoiceActivity a = started(main, com.evdedor.Invoice.InvoiceActivity.class);
        android.view.View editor = a.getSupportFragmentManager().findFragmentByTag("NewEditFragment").requireView();
        com.evdedor.TestSupport.tap(editor.findViewById(R.id.autoCustomerName));
        // The customer field opens a picker activity instead of a drop-down.
        com.evdedor.Invoice.SubNewInvoiceActivity picker = started(a, com.evdedor.Invoice.SubNewInvoiceActivity.class);
        android.widget.ListView people = picker.findViewById(R.id.subinvoice_listView);
        com.evdedor.TestSupport.tap(people.getChildAt(0));
        idle(); // the list reports the tap once its pressed state ends
        // Feeds the picker's result code and intent back to the invoice screen, as the system does
        // when the picker closes.
        shadowOf(a).receiveResult(picker.getIntent(), shadowOf(picker).getResultCode(), shadowOf(picker).getResultIntent());
        idle();
        com.evdedor.TestSupport.tap(editor.findViewById(R.id.layoutAddProduct));
        AlertDialog line = ShadowAlertDialog.getLatestAlertDialog();
        // The dialog's fields are read by position: child 0 is the name, 2 the rate and 4 the tax
        // spinner.
        android.view.ViewGroup form = (android.view.ViewGroup) shadowOf(line).getView();
        ((EditText) form.getChildAt(0)).setText("Widget");
        ((EditText) form.getChildAt(2)).setText("100");
        android.widget.Spinner tax = (android.widget.Spinner) form.getChildAt(4);
        java.util.List<String> names = new java.util.ArrayList<>();
        for (int i = 0; i < tax.getCount(); i++) names.add(String.valueOf(tax.getItemAtPosition(i)));
        // The group's label carries its members' sum, 6.25 + 2.5 = 8.75, not its own stored 0.0.
        org.junit.Assert.assertTrue(names.toString(), names.contains("Sales 8.75%"));   // the group at its members' sum
        tax.setSelection(names.indexOf("Sales 8.75%"));
        com.evdedor.TestSupport.tap(line.getButton(AlertDialog.BUTTON_POSITIVE));
        // Menu item id 1 is the editor's save action.
        shadowOf(a).clickMenuItem(1);   // Save
        idle();
        // Hands the editor's result back to main, as the system does when the editor closes.
        shadowOf(main).receiveResult(a.getIntent(), shadowOf(a).getResultCode(), shadowOf(a).getResultIntent());
        idle();
        RecyclerView rows = list.requireView().findViewById(R.id.recyclerviewInvoiceList);
        TestSupport.waitFor(() -> rows.getChildCount() > 0);   // the list loads on an AsyncTask thread
        // Opens the saved invoice from its list row, which starts a second InvoiceActivity.
        com.evdedor.TestSupport.tap(rows.getChildAt(0).findViewById(R.id.frontLayout));
        idle();
        com.evdedor.Invoice.InvoiceActivity detail = started(main, com.evdedor.Invoice.InvoiceActivity.class);
        android.view.View shown = detail.getSupportFragmentManager().findFragmentByTag("NewEditFragment").requireView();
        android.view.ViewGroup taxes = shown.findViewById(R.id.layoutTax);
        java.util.List<String> taxRows = new java.util.ArrayList<>();
        for (int i = 0; i < taxes.getChildCount(); i++) taxRows.add(((TextView) taxes.getChildAt(i)).getText().toString());
        // The detail lists each member separately under its own name, with two decimals, instead
        // of one group row.
        assertEquals("[State  6.25, City  2.50]", taxRows.toString());
        // Total for the rate of 100: 100 + 6.25 + 2.50 = 108.75.
        assertEquals("108.75", ((TextView) shown.findViewById(R.id.tvTotalValue)).getText().toString());
        // the list row's Preview: the PDF page's data
        com.evdedor.TestSupport.swipeLeft(rows.getChildAt(0));
        com.evdedor.TestSupport.tap(rows.getChildAt(0).findViewById(R.id.layoutPayment));
        idle();
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        // Keeps the current static WebView so a change of reference shows the preview built a new
        // page.
        android.webkit.WebView before = AppConstants.webView;
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_preview));
        TestSupport.waitFor(() -> AppConstants.webView != before);   // the engine works on an AsyncTask thread, then loads a new page
        android.webkit.WebView page = AppConstants.webView;
        // Robolectric does not run page loads, so onPageFinished is called by hand; the page's
        // javascript call is then the last loaded URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        String call = shadowOf(page).getLastLoadedUrl();
        // Strips the leading "javascript:invoice_pdf(" and the closing ")" to parse the JSON
        // argument passed to the page.
        org.json.JSONObject report = new org.json.JSONObject(call.substring("javascript:invoice_pdf(".length(), call.length() - 1)).getJSONObject("invoice_report");
        org.json.JSONArray totals = report.getJSONArray("totals");
        java.util.List<String> pdfRows = new java.util.ArrayList<>();
        // Reads only the first three totals, the rows before the grand total checked below.
        for (int i = 0; i < 3; i++) pdfRows.add(totals.getJSONObject(i).getString("label") + " " + totals.getJSONObject(i).getString("value"));
        assertEquals("[Subtotal 100.0, State 6.25, City 2.50]", pdfRows.toString());   // each member's tax, as the detail lists them
        assertEquals("$ 108.75", totals.getJSONObject(3).getString("value"));   // the company's currency (en_US) as its symbol
    }
}
