/*
 * Tests the Expenses list in the main drawer the way a user works it. setUp grants the paid plan
 * and preferences, inserts vendor Bob, opens Expenses and keeps its list fragment. addExpense
 * saves through the floating button and the editor, then hands the editor's result back to main so
 * the list reloads. row, position and detail find a row by pk, scroll it into view and open its
 * detail; more reads the detail's More popup. The tests cover trashing and restoring with menus
 * that follow the state, e-mailing and printing with a stored PDF, and a selection where one row
 * is unticked after select-all.
 */
package com.evdedor.Expense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.print.PrintManager;
import android.view.Menu;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.PopupMenu;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.evdedor.Invoice.InvoiceListFragment;
import com.evdedor.MainActivity;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowBitmapFactory;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowPopupMenu;

/** The expense list's Trash, the detail's menus, and e-mailing and printing an expense, from the drawer. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ExpenseTrashMenuJobsTest {
    /**
     * Set in setUp and shared by the helpers that feed results back to the drawer.
     */
    private MainActivity main;
    /**
     * The Expenses list fragment found under the "MainNavigation" tag; the cast fails if the
     * drawer shows anything else.
     */
    private InvoiceListFragment list;

    @Before
    public void setUp() throws Exception {
        TestSupport.clearFileProviderCache();
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // background loads and batch tasks run in place
        // Set before MainActivity is built, so the drawer already offers Expenses when the
        // activity starts.
        AppConstants.planInfo.ownerPlan = 1; // the Expenses drawer key needs the paid owner plan; the test grants it
        // commit() writes synchronously, so the flags are stored before the activity reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE).edit()
                .putBoolean("purchase_found", true).putBoolean("email_verified", true).commit();
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertPeople("PEO-1", 1, 1, "", 1, 1, "", "", "", "", "", "", "", "", "", "", "Bob", "", "", "", "", "", "", "", "", "", "", "", "",
                "Vactive", "", "0", 2, 1000L, "1", "0", "", false, "", 0L, 0L); // the 41 values in ContactActions.addPeople's order
        db.close();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.navigateToScreen("ExpensesKey", "", "");
        idle();
        // The lookup by tag only works after the navigation and idle above.
        list = (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
    }

    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; ShadowBitmapFactory.setAllowInvalidImageData(true); }

    /**
     * Two seconds here rather than one, so the list reloads and the dialogs settle before the next
     * step.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

    /**
     * Returns only the first column of the first row, or null when the query matches nothing.
     */
    private static String q(String sql) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally { db.close(); }
    }

    /** The list's add button: the editor with vendor Bob picked from its drop-down, category and amount, saved. */
    private String addExpense(String category, String amount) {
        TestSupport.tap(list.requireView().findViewById(R.id.floatingAddInvoice));
        // Pops the intent that main started for a result, so each call takes exactly one pending
        // start.
        Intent started = shadowOf(main).getNextStartedActivityForResult().intent;
        // visible() attaches the window, which lets the vendor drop-down show its matches.
        ExpenseActivity a = Robolectric.buildActivity(ExpenseActivity.class, started).setup().visible().get();
        idle();
        Fragment f = a.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        AutoCompleteTextView vendor = f.requireView().findViewById(R.id.autoVendorName);
        TestSupport.pickFirstMatch(vendor, "Bo"); // "Bob"
        ((EditText) f.requireView().findViewById(R.id.autoCategory)).setText(category);
        ((EditText) f.requireView().findViewById(R.id.edtAmount)).setText(amount);
        f.onOptionsItemSelected(new RoboMenuItem(0));
        idle();
        // Returns the editor's result to main as RESULT_OK; without it the list would not reload
        // and rows() would miss the new expense.
        shadowOf(main).receiveResult(started, Activity.RESULT_OK, shadowOf(a).getResultIntent());
        idle();
        // The highest rowid is the expense just saved.
        return q("SELECT pk FROM expenseinfo ORDER BY rowid DESC LIMIT 1");
    }

    private View row(int position) {
        RecyclerView rv = list.requireView().findViewById(R.id.recyclerviewInvoiceList);
        // The holder only exists once that position is laid out, so the looper is idled after
        // scrolling; otherwise findViewHolderForAdapterPosition returns null.
        rv.scrollToPosition(position);
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    private int rows() { return ((RecyclerView) list.requireView().findViewById(R.id.recyclerviewInvoiceList)).getAdapter().getItemCount(); }

    private int position(String pk) {
        RecyclerView rv = list.requireView().findViewById(R.id.recyclerviewInvoiceList);
        // Each displayed item's title is compared with the pk, so the index follows the adapter's
        // current filter and order.
        ArrayList<app.detail.MediaItem> items = ((app.adapter.ExpenseAdapter) rv.getAdapter()).getDisplayedItems();
        for (int i = 0; i < items.size(); i++) if (items.get(i).title.equals(pk)) return i;
        // An AssertionError carrying the pk means the expense is not in the displayed list.
        throw new AssertionError(pk);
    }

    /**
     * Kept so the trash test can return the detail's result to main against the same intent.
     */
    private Intent detailIntent;

    /** Taps the expense's row and opens the detail screen it starts. */
    private ExpenseActivity detail(String pk) {
        TestSupport.tap(row(position(pk)).findViewById(R.id.tvMainName));
        // Tapping the row's name starts the detail for a result; that intent is popped here and
        // recorded.
        detailIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        ExpenseActivity d = Robolectric.buildActivity(ExpenseActivity.class, detailIntent).setup().get();
        idle();
        return d;
    }

    private static PopupMenu more(Activity detail) {
        TestSupport.tap(detail.findViewById(R.id.layoutMore));
        idle();
        // The popup the More tap just showed.
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    /**
     * Assumes the id is in the menu; a missing item throws rather than counting as hidden.
     */
    private static boolean shown(Menu m, int id) { return m.findItem(id).isVisible(); }

    /**
     * Taps the filter icon and runs the click listener for every item whose title matches exactly;
     * if none matches, the filter stays as it was.
     */
    private void statusFilter(String title) {
        TestSupport.tap(list.requireView().findViewById(R.id.imgFilter));
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        for (int i = 0; i < p.getMenu().size(); i++)
            if (p.getMenu().getItem(i).getTitle().toString().equals(title)) shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().getItem(i));
        idle();
    }

    @Test
    public void trashedExpenseIsListedUnderTrashAndRestoredWithMenusMatchingItsState() {
        String pk = addExpense("Fuel", "100");
        addExpense("Food", "20");
        // Both saved expenses are active, so both are listed.
        assertEquals(2, rows());

        ExpenseActivity active = detail(pk);
        PopupMenu menu = more(active);
        // An active expense offers copy and trash but neither permanent delete nor move to active.
        assertTrue(shown(menu.getMenu(), R.id.menu_copy) && shown(menu.getMenu(), R.id.menu_trash));
        assertFalse(shown(menu.getMenu(), R.id.menu_delete) || shown(menu.getMenu(), R.id.menu_move_active));
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_trash));
        idle();
        // Trashing asks for confirmation; the positive button carries it out.
        TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        assertEquals("deleted", q("SELECT status FROM expenseinfo WHERE pk='" + pk + "'"));
        shadowOf(main).receiveResult(detailIntent, Activity.RESULT_OK, shadowOf(active).getResultIntent()); // the detail closes, the list reloads
        idle();
        // The trashed expense leaves the default list, so only Food remains.
        assertEquals(1, rows());

        statusFilter(RuntimeEnvironment.getApplication().getString(R.string.menu_trash));
        // Under the localized Trash filter only the trashed expense is listed.
        assertEquals(1, rows());
        PopupMenu trashed = more(detail(pk));
        // A trashed expense's menu is the reverse: delete and move to active shown, copy and trash
        // hidden.
        assertTrue(shown(trashed.getMenu(), R.id.menu_delete) && shown(trashed.getMenu(), R.id.menu_move_active));
        assertFalse(shown(trashed.getMenu(), R.id.menu_copy) || shown(trashed.getMenu(), R.id.menu_trash));

        TestSupport.swipeLeft(row(0)); // the Trash row swiped open, then its restore icon
        TestSupport.tap(row(0).findViewById(R.id.imgSend));
        idle();
        assertEquals("active", q("SELECT status FROM expenseinfo WHERE pk='" + pk + "'"));
        // After the restore the expense has left the Trash view, so the list is empty.
        assertEquals(0, rows());
    }

    /** Records the jobs handed to the system print service (Robolectric has no shadow for it). */
    @Implements(PrintManager.class)
    public static class PrintSpy {
        static String job;
        @Implementation protected android.print.PrintJob print(String name, android.print.PrintDocumentAdapter a, android.print.PrintAttributes at) { job = name; return null; }
    }

    /** Grants the storage permission the detail asks PermissionChecker for. */
    private static void grant(Activity detail) {
        Intent permission = shadowOf(detail).getNextStartedActivityForResult().intent;
        shadowOf(detail).receiveResult(permission, Activity.RESULT_OK, new Intent());
        idle();
    }

    @Test
    @Config(shadows = PrintSpy.class)
    public void emailNamesTheVendorAndCarriesTheAttachmentAndPrintMakesAPrintJob() {
        new database.DatabaseHelper2(main).insertCompany("1", "USD", 2, "", 0, 1, 1, "", "City", "US", "{}", "", "a@b.c", "{}", "{}", "{}", "Shop", "", "",
                "{}", "", "", "", "", "", "U1", "", 0L, false, "", "{}", "", "", 0, 0L, 0L, "en"); // the company the mail comes from
        ShadowBitmapFactory.setAllowInvalidImageData(false); // as on a device, the PDF's bytes decode to no image
        String pk = addExpense("Fuel", "100");
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open(); // a PDF attachment, in the order ExpenseDetailFragment.updateAttachmentView stores one
        // The attachment's bytes are stored against the expense's pk, which is how the detail
        // finds it.
        db.insertImageInfo("IMGINFO-1", 1, 1, "1", "", "", "", "", "", String.valueOf(System.currentTimeMillis()), "", "1",
                "%PDF-1.4 expense receipt".getBytes(), "0", 0, pk, "", false, 0, 0);
        db.close();

        ExpenseActivity d = detail(pk);
        grant(d); // the detail loads the stored attachment once storage is granted
        // Send makes its own storage request, so the permission is granted a second time.
        TestSupport.tap(d.findViewById(R.id.layoutSend));
        grant(d);
        Intent mail = shadowOf(d).getNextStartedActivity();
        // The mail body greets the vendor picked in the editor.
        assertTrue(mail.getStringExtra("Body"), mail.getStringExtra("Body").startsWith("Dear Bob"));
        ArrayList<String> files = mail.getStringArrayListExtra("filesURI");
        assertEquals(1, files.size());
        // The one attached file is named from the expense number, 1 for the first expense.
        assertTrue(files.get(0), files.get(0).endsWith("Expense #1.pdf"));

        // Lets the send step finish before printing starts.
        idle();
        TestSupport.tap(d.findViewById(R.id.layoutPrint));
        grant(d);
        // The print job carries the same name as the mailed PDF.
        assertEquals("Expense #1.pdf", PrintSpy.job);
    }

    @Test
    public void anExpenseUntickedAfterSelectAllIsNotTrashedWithTheRest() {
        String fuel = addExpense("Fuel", "100");
        String food = addExpense("Food", "20");
        // The edit icon switches the list to selection mode.
        TestSupport.tap(list.requireView().findViewById(R.id.imgEdit));
        idle();
        TestSupport.tap(row(position(fuel)).findViewById(R.id.tvMainName)); // Fuel ticked,
        idle();
        TestSupport.tap(list.requireView().findViewById(R.id.footerCheckbox)); // then all,
        idle();
        TestSupport.tap(row(position(fuel)).findViewById(R.id.tvMainName)); // then Fuel unticked
        idle();
        TestSupport.swipeLeft(row(position(food))); // Food's row swiped open, then its trash icon
        TestSupport.tap(row(position(food)).findViewById(R.id.imgDelete));
        idle();
        TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        // The row's trash icon acts on the current selection, so Food is trashed while the
        // unticked Fuel stays active.
        assertEquals("deleted", q("SELECT status FROM expenseinfo WHERE pk='" + food + "'"));
        assertEquals("active", q("SELECT status FROM expenseinfo WHERE pk='" + fuel + "'"));
    }
}
