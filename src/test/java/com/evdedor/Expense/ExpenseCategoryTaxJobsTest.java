/*
 * Drives the expense editor from the Expenses list. setUp seeds vendor Bob, the company's two
 * categories and a 10 % tax, then opens the list. newExpense() must run first in each test: it
 * sets editor, form and started, which view(), type() and save() rely on. save() hands the
 * editor's own result intent back to main so the list reloads, and row() and detail() read the
 * list's first row and open its detail. Outcomes are checked on the widgets and by raw SQL through
 * q().
 */
package com.evdedor.Expense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.evdedor.Invoice.InvoiceListFragment;
import com.evdedor.Invoice.RecurringActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

/** The expense editor from the drawer: the company's categories and taxes, and a recurring expense. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ExpenseCategoryTaxJobsTest {
    /**
     * JUnit makes a new instance for each test, so these fields start null each time. setUp fills
     * main and list, and newExpense() fills the rest.
     */
    private MainActivity main;
    private InvoiceListFragment list;
    private ExpenseActivity editor;
    private Fragment form;
    private Intent started;

    @Before
    public void setUp() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // background loads run in place
        AppConstants.planInfo.ownerPlan = 1; // the Expenses drawer key needs the paid owner plan; the test grants it
        RuntimeEnvironment.getApplication().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE).edit().putBoolean("purchase_found", true).commit();
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        // Bob, the vendor newExpense() picks by typing "Bo".
        db.insertPeople("PEO-1", 1, 1, "", 1, 1, "", "", "", "", "", "", "", "", "", "", "Bob", "", "", "", "", "", "", "", "", "", "", "", "",
                "Vactive", "", "0", 2, 1000L, "1", "0", "", false, "", 0L, 0L); // the 41 values in ContactActions.addPeople's order
        // The company's categories (CategoryActivity.addCategory's order) and a 10 % tax (TaxActivity.saveNewTax's order).
        db.insertCategory("CAT-T", 1, 1, 1, 0, "1", "Travel", "", "", 0, "0", false, 0L, 0L);
        db.insertCategory("CAT-F", 1, 1, 2, 0, "1", "Fuel", "", "", 0, "0", false, 0L, 0L);
        db.insertTax("TAX-VAT", 1, 1, 10.0, "VAT", "P", "0", 0, 1L, "1", "1", false, "", "", 0, 0);
        db.close();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.navigateToScreen("ExpensesKey", "", "");
        idle();
        list = (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
    }

    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    /**
     * Two seconds of main-looper time run the posted work that screen starts and saves queue.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

    /**
     * The first row of a query as its columns joined with '|', or null when it yields no row.
     */
    private static String q(String sql) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            if (!c.moveToFirst()) return null;
            StringBuilder b = new StringBuilder(String.valueOf(c.getString(0)));
            for (int i = 1; i < c.getColumnCount(); i++) b.append('|').append(c.getString(i));
            return b.toString();
        } finally { db.close(); }
    }

    /** The list's add button opens the editor; vendor Bob is picked from its drop-down. */
    private void newExpense() {
        TestSupport.tap(list.requireView().findViewById(R.id.floatingAddInvoice));
        // The for-result launch from the add button is kept so save() can answer that same
        // request.
        started = shadowOf(main).getNextStartedActivityForResult().intent;
        // visible() also attaches and shows the window, beyond creating the views.
        editor = Robolectric.buildActivity(ExpenseActivity.class, started).setup().visible().get();
        idle();
        form = editor.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        AutoCompleteTextView vendor = view(R.id.autoVendorName);
        // Picks the first suggestion for "Bo", making Bob the vendor.
        TestSupport.pickFirstMatch(vendor, "Bo"); // "Bob"
    }

    @SuppressWarnings("unchecked")
    private <T extends View> T view(int id) { return (T) form.requireView().findViewById(id); }

    private void type(int id, String text) { ((EditText) view(id)).setText(text); }

    /** Saves and hands the editor's result back to the list. */
    private void save() {
        // An item with id 0 is passed straight to the form's handler, which saves. The first test
        // uses the same call to hit the missing-category check.
        form.onOptionsItemSelected(new RoboMenuItem(0));
        idle();
        // The editor's own result intent, as set by the editor, is passed back, so main receives
        // what the editor reported.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle();
    }

    private View row() {
        RecyclerView rv = list.requireView().findViewById(R.id.recyclerviewInvoiceList);
        // idle() without advancing time runs only tasks already due, enough for the adapter to
        // rebind after the reload.
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(0).itemView;
    }

    private ExpenseActivity detail() {
        // Tapping the row's name opens the detail in ExpenseActivity, started for result.
        TestSupport.tap(row().findViewById(R.id.tvMainName));
        ExpenseActivity d = Robolectric.buildActivity(ExpenseActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        return d;
    }

    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    @Test
    public void pickedCategoryAndTaxShowInTheRowAndDetailAndTheTotalHasTheTax() {
        newExpense();
        assertEquals(2, ((AutoCompleteTextView) view(R.id.autoCategory)).getAdapter().getCount()); // the company's categories
        type(R.id.edtAmount, "100");
        // An amount but no category: saving shows an alert and writes nothing, as the COUNT(*) of
        // 0 confirms.
        form.onOptionsItemSelected(new RoboMenuItem(0)); // no category yet
        idle();
        assertEquals("Please enter the category and the amount.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        assertEquals("0", q("SELECT COUNT(*) FROM expenseinfo"));

        type(R.id.autoCategory, "Travel");
        // The tax field offers the company's one tax.
        assertEquals(1, ((AutoCompleteTextView) view(R.id.autoTaxValue)).getAdapter().getCount()); // the company's taxes
        type(R.id.autoTaxValue, "VAT");
        // 100 plus 10 % VAT gives 110, shown before saving.
        assertTrue(((TextView) view(R.id.tvTotalValue)).getText().toString().contains("110"));
        save();
        // Category pk CAT-T, cost 100, total 110, vendor PEO-1. The INT casts drop any decimals so
        // whole numbers compare.
        assertEquals("CAT-T|100|110|PEO-1", q("SELECT category, CAST(expensecost AS INT), CAST(totalamount AS INT), expensetopeople FROM expenseinfo"));

        assertEquals("Travel", ((TextView) row().findViewById(R.id.tvStatusAmount)).getText().toString());
        String total = ((TextView) row().findViewById(R.id.tvTotalAmount)).getText().toString();
        assertTrue(total, total.contains("110"));
        ExpenseActivity d = detail();
        assertEquals("Travel", text(d, R.id.tvCategory));
        assertEquals(View.VISIBLE, d.findViewById(R.id.layoutTax).getVisibility());
        assertTrue(text(d, R.id.tvTotalValue), text(d, R.id.tvTotalValue).contains("110"));
    }

    @Test
    public void recurringExpenseWithANewCategoryKeepsItsFields() {
        newExpense();
        // "Parking" isn't seeded, so saving must create the category; the JOIN below finds it by
        // name.
        type(R.id.autoCategory, "Parking");
        type(R.id.edtAmount, "20");
        TestSupport.tap(view(R.id.checkBoxRecurring));
        // Ticking the recurring box starts RecurringActivity for result.
        Intent recurringIntent = shadowOf(editor).getNextStartedActivityForResult().intent;
        RecurringActivity recurring = Robolectric.buildActivity(RecurringActivity.class, recurringIntent).setup().get();
        idle();
        recurring.onOptionsItemSelected(new RoboMenuItem(R.id.action_done)); // the interval it offers first, daily
        // The interval comes back to the editor, not to main, under the editor's own request.
        shadowOf(editor).receiveResult(recurringIntent, Activity.RESULT_OK, shadowOf(recurring).getResultIntent());
        idle();
        assertTrue(((TextView) view(R.id.tvRecurringValue)).getText().toString().startsWith("Daily"));
        save();
        // isrecurring 1, an interval of 1 day stored as "Day", and the category joined through its
        // new pk.
        assertEquals("Parking|1|1|Day", q("SELECT categoryinfo.name, isrecurring, recurringintervalinday, recurringintervalinstring FROM expenseinfo JOIN categoryinfo ON categoryinfo.pk=expenseinfo.category"));
        // Some end date is stored; only its length is checked.
        assertTrue(q("SELECT recurringenddate FROM expenseinfo").length() > 5);

        assertEquals(View.VISIBLE, row().findViewById(R.id.imageViewClock).getVisibility());
        ExpenseActivity d = detail();
        assertEquals("Parking", text(d, R.id.tvCategory));
        assertEquals(View.VISIBLE, d.findViewById(R.id.layoutRecurring).getVisibility());
        assertTrue(text(d, R.id.tvRecurringValue).length() > 0);
    }

    @Test
    public void duplicatingTwoTaxedExpensesCopiesBothWhenOneHasLostItsTaxRow() {
        // Two expenses, one per seeded category, each 100 with VAT.
        for (String category : new String[]{"Travel", "Fuel"}) {
            newExpense();
            type(R.id.autoCategory, category);
            type(R.id.edtAmount, "100");
            type(R.id.autoTaxValue, "VAT");
            save();
        }
        // One pk per category, since each expense has its own category.
        String travel = q("SELECT pk FROM expenseinfo WHERE category='CAT-T'"), fuel = q("SELECT pk FROM expenseinfo WHERE category='CAT-F'");
        // the travel expense's line still names VAT, but its used-tax row is gone
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        // The travel expense's used-tax row is marked deleted while the expense still names VAT.
        db.getWritableDatabase().execSQL("UPDATE usedtaxinfo SET isdeleted=1 WHERE taxtoexpense=?", new Object[]{travel});
        db.close();
        // Building the handler with both pks, as the list's Duplicate would, starts the job with
        // an empty callback; the idle lets it finish.
        new com.evdedor.Invoice.ExpenseBatchHandler(main, 3, new java.util.ArrayList<>(java.util.Arrays.asList(travel, fuel)), () -> {}); // the list's Duplicate, both selected
        idle();
        // SUM over a comparison counts matching rows, so "2|2" means each expense was copied once.
        assertEquals("2|2", q("SELECT SUM(category='CAT-T'), SUM(category='CAT-F') FROM expenseinfo"));
        // Exactly one live VAT used-tax row lies outside the originals: the fuel copy's. The
        // travel copy gets none, since its source row was deleted.
        assertEquals("1", q("SELECT COUNT(*) FROM usedtaxinfo WHERE isdeleted=0 AND taxtoexpense NOT IN ('" + travel + "','" + fuel + "') AND usedtaxtotax='TAX-VAT'")); // the fuel copy's VAT
    }
}
