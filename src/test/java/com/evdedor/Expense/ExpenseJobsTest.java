/*
 * Robolectric tests that drive the expense editor and detail screen and then check the results
 * directly in the SQLite tables. The @Before method inserts vendor PEO-1, and every intent that
 * open builds names that vendor. edit fills the editor and saves it, and q reads back the first
 * row of a query as pipe-joined text. The first test creates an expense, edits it in place, and
 * finds it in the drawer's Expenses list. The second runs ExpenseBatchHandler actions in a fixed
 * order, because each action depends on the status the previous one left.
 */
package com.evdedor.Expense;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import com.evdedor.Invoice.ExpenseBatchHandler;
import com.evdedor.MainActivity;
import com.evdedor.TestSupport;
import constants.AppConstants;
import com.evdedor.timetracker.R;
import database.DatabaseHelper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ExpenseJobsTest {
    /**
     * Advances the main looper's clock by one second, which runs posted and delayed messages due
     * in that window, so saves and list loads finish before anything is asserted.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    /**
     * Opens a fresh helper for each query and closes it in finally, so every call sees the writes
     * committed so far. Returns null when there is no row, otherwise the row's columns joined by
     * '|', e.g. "Fuel|100|105|1|active|PEO-1"; a null column shows as "null".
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

    /**
     * An empty pk opens a new expense, and isDetail chooses the read-only detail screen over the
     * editor; setup() runs the activity through create, start and resume.
     */
    private static ExpenseActivity open(String pk, boolean detail) {
        // A contact's "new expense" passes its vendor as peoplePK.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ExpenseActivity.class).putExtra("PK", pk).putExtra("isDetail", detail).putExtra("peoplePK", "PEO-1");
        ExpenseActivity a = Robolectric.buildActivity(ExpenseActivity.class, i).setup().get();
        idle();
        return a;
    }

    /**
     * A null category or shipping leaves that field as the editor loaded it, which lets a re-edit
     * prove the stored value was read back.
     */
    private static void edit(String pk, String category, String amount, String shipping) {
        Fragment f = open(pk, false).getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        if (category != null) ((EditText) f.requireView().findViewById(R.id.autoCategory)).setText(category);
        ((EditText) f.requireView().findViewById(R.id.edtAmount)).setText(amount);
        if (shipping != null) ((EditText) f.requireView().findViewById(R.id.edtShippingCost)).setText(shipping);
        // A fake menu item with id 0 goes to the fragment's own handler, which these tests use as
        // the save action.
        f.onOptionsItemSelected(new RoboMenuItem(0));
        idle();
    }

    @Before
    public void vendor() { // the 41 values in ContactActions.addPeople's order
        // Makes AsyncTask work run synchronously on the calling thread.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // background loads and batch tasks run in place
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.insertPeople("PEO-1", 1, 1, "", 1, 1, "", "", "", "", "", "", "", "", "", "", "Bob", "Me", "", "", "", "", "", "", "", "", "", "", "",
                "Vactive", "", "0", 2, 1000L, "1", "0", "", false, "", 0L, 0L);
        db.close();
    }

    @Test
    public void expenseCreatedThenEditedInPlaceAndListed() {
        // The first save gives total 100 + 5 = 105, expense number 1, status active, and the
        // vendor taken from the intent's peoplePK.
        edit("", "Fuel", "100", "5");
        String pk = q("SELECT pk FROM expenseinfo");
        // CAST AS INT makes the stored amounts compare as "100" rather than a decimal form.
        assertEquals("Fuel|100|105|1|active|PEO-1", q("SELECT (SELECT name FROM categoryinfo WHERE pk=category), CAST(expensecost AS INT), CAST(totalamount AS INT), expensenumber, status, expensetopeople FROM expenseinfo"));
        edit(pk, null, "80", null); // the shipping cost is read back
        // A total of 80 + 5 = 85 shows the shipping was reloaded, and COUNT(*) = 1 with the same
        // pk shows the row was updated, not duplicated.
        assertEquals(pk + "|Fuel|80|85|1", q("SELECT pk, (SELECT name FROM categoryinfo WHERE pk=category), CAST(expensecost AS INT), CAST(totalamount AS INT), COUNT(*) FROM expenseinfo"));

        AppConstants.planInfo.ownerPlan = 1; // the Expenses drawer key needs the paid owner plan
        // The finally resets the static plan so later tests in the same JVM start unpaid.
        try {
            MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
            main.navigateToScreen("ExpensesKey", "", "");
            idle();
            assertEquals(1, ((RecyclerView) main.findViewById(R.id.recyclerviewInvoiceList)).getAdapter().getItemCount());
        } finally { AppConstants.planInfo.ownerPlan = 0; }
    }

    /**
     * Building the handler is enough to run the action on the one pk; the no-op callback and the
     * discarded object are all the test needs.
     */
    private static void batch(Activity a, int action, String pk) {
        new ExpenseBatchHandler(a, action, new ArrayList<>(Arrays.asList(pk)), () -> {});
        idle();
    }

    @Test
    public void detailShowsTotalAndBatchActionsDuplicateTrashRestoreConvertDelete() {
        edit("", "Fuel", "100", "5");
        String pk = q("SELECT pk FROM expenseinfo");
        Activity a = open(pk, true);
        String shown = ((android.widget.TextView) a.findViewById(R.id.tvTotalAmount)).getText().toString();
        // Checked with contains because the total is shown with surrounding formatting.
        assertTrue(shown, shown.contains("105"));

        // Action 3 adds a copy that keeps the category and amounts but takes expense number 2,
        // making two rows.
        batch(a, 3, pk);
        assertEquals("Fuel|100|105|2|2", q("SELECT (SELECT name FROM categoryinfo WHERE pk=category), CAST(expensecost AS INT), CAST(totalamount AS INT), expensenumber, "
                + "(SELECT COUNT(*) FROM expenseinfo) FROM expenseinfo WHERE pk!='" + pk + "'"));

        // Action 0 asks for confirmation first; after OK the row stays but its status becomes
        // "deleted".
        batch(a, 0, pk);
        TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        assertEquals("deleted", q("SELECT status FROM expenseinfo WHERE pk='" + pk + "'"));
        // Action 2 needs no dialog and sets the status back to active.
        batch(a, 2, pk);
        assertEquals("active", q("SELECT status FROM expenseinfo WHERE pk='" + pk + "'"));

        batch(a, 4, pk);
        Intent invoice = shadowOf(a).getNextStartedActivity();
        // Action 4 starts another screen, and the test checks the comingFrom extra it passes.
        assertEquals(11, invoice.getIntExtra("comingFrom", 0));

        // Action 1 also confirms first, and afterwards the row still exists with isdeleted set to
        // 1.
        batch(a, 1, pk);
        TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        assertEquals("1", q("SELECT isdeleted FROM expenseinfo WHERE pk='" + pk + "'"));
    }
}
