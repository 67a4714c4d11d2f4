/*
 * Checks that the main screens get real sizes and can draw. It also drives the flows that fill
 * them: saving invoices through the editor, opening the invoice and contact lists from the drawer,
 * reaching the bank-details editor through a company, and touching or swiping list rows. Lists are
 * loaded on other threads, so `rows` and `asked` wait through `TestSupport.waitFor` before reading
 * views. `draw` renders a view into a bitmap so that drawing code runs, and `invoices` counts
 * stored invoices to show whether a save stored anything.
 */
package com.evdedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.detail.AppUtils;
import com.evdedor.Customers.ContactActivity;
import com.evdedor.Invoice.InvoiceActivity;
import com.evdedor.Settings.BankDetails.BankDetailsActivity;
import com.evdedor.Settings.CompanyActivity;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

/** The screens have a size and draw what they hold, at phone size. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ScreenLayoutTest {
    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    /**
     * Two seconds of simulated main-looper time lets posted work and delayed handlers finish.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

    private static void draw(View v) {
        // A bitmap cannot be created with a zero width or height, so each size is at least 1 and a
        // view that has not been laid out still draws without throwing.
        v.draw(new Canvas(Bitmap.createBitmap(Math.max(1, v.getWidth()), Math.max(1, v.getHeight()), Bitmap.Config.ARGB_8888)));
    }

    private static int invoices(DatabaseHelper db) {
        // Counts every invoice row, whatever its state, so a refused save shows as no change.
        android.database.Cursor c = db.getWritableDatabase().rawQuery("SELECT count(*) FROM invoiceinfo", null);
        c.moveToFirst();
        return c.getInt(0);
    }

    @Test
    public void mainContainerTakesTheScreenUnderTheToolbar() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        View body = main.findViewById(R.id.container_body);
        // The container spans the full window width.
        assertEquals(main.getWindow().getDecorView().getWidth(), body.getWidth());
        assertTrue(body.getTop() >= main.findViewById(R.id.toolbar).getBottom());
        // Its bottom equals its parent's height, so it takes all the height left under the
        // toolbar.
        assertEquals(((View) body.getParent()).getHeight(), body.getBottom()); // the height left under the views above it
        // The dashboard in it binds its summary rows, which a list does only when it has a size.
        RecyclerView summary = main.findViewById(R.id.summaryRecyclerView);
        // Bound summary rows show that the dashboard list got a non-zero size.
        assertTrue(summary.getChildCount() > 0);
    }

    @Test
    public void documentListRowsAndTheBankDetailsEditorDraw() {
        // A plain activity serves as the context for seeding the person and company before
        // `MainActivity` starts.
        AppCompatActivity act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new AppUtils(act);
        DatabaseHelper db = new DatabaseHelper(act);
        db.openDatabase();
        // Ann Smith is stored as PEO-1; the invoices below are saved for this customer.
        db.insertPeople("PEO-1", 1, 1, "", 1, 1, "", "555", "", "ann@x.io", "", "1 Main St", "Springfield", "IL", "62701", "{}", "Ann",
                "", "{}", "Smith", "", "", "Acme Ltd", "US", "", "", "", "", "", "Cactive", "", "U1", 1, 1000L, "1", "1", "{}", false, "", 0L, 0L);
        com.evdedor.TestSupport.addCompany(new DatabaseHelper2(act));
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Set after the activity starts and before navigating, since the Invoices key checks the
        // plan when it is used.
        AppConstants.planInfo.ownerPlan = 1; // the test grants the plan the Invoices key needs
        main.navigateToScreen("InvoicesKey", "", "");
        idle();
        TestSupport.tap(main.getSupportFragmentManager().findFragmentByTag("MainNavigation").requireView().findViewById(R.id.floatingAddInvoice));
        idle();
        // The add button's recorded intent is reused as the base for every editor below.
        Intent add = shadowOf(main).getNextStartedActivity();

        // Saved without a customer: the editor says so and stores nothing.
        InvoiceActivity empty = Robolectric.buildActivity(InvoiceActivity.class, add).setup().get();
        idle();
        // Menu item id 1 is the editor's save, as the refusal message and the later saves show.
        shadowOf(empty).clickMenuItem(1);
        idle();
        assertEquals("Please select a customer.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused save stored no invoice.
        assertEquals(0, invoices(db));

        // Two invoices for the customer, as the customer's own list opens the editor.
        for (String line : new String[] {"Widget,2,45,10", "Bolt,3,5,0"}) {
            // A copy of the add intent with `peoplePk` set, so each editor starts with PEO-1 as
            // the customer.
            InvoiceActivity editor = Robolectric.buildActivity(InvoiceActivity.class, new Intent(add).putExtra("peoplePk", "PEO-1")).setup().get();
            idle();
            // Each line string is comma-separated item text that `TestSupport.typeLine` enters
            // into the editor's fragment.
            TestSupport.typeLine((com.evdedor.Invoice.NewEditFragment) editor.getSupportFragmentManager().findFragmentByTag("NewEditFragment"), line);
            shadowOf(editor).clickMenuItem(1);
            idle();
            // A successful save finishes the editor.
            assertTrue(editor.isFinishing());
        }
        assertEquals(2, invoices(db));

        // Through the drawer the invoice list loads again; it binds both rows, each tinting its status
        // background, and draws them.
        main.navigateToScreen("EstimatesKey", "", "");
        idle();
        main.navigateToScreen("InvoicesKey", "", "");
        idle();
        Fragment list = main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        RecyclerView rows = list.requireView().findViewById(R.id.recyclerviewInvoiceList);
        TestSupport.waitFor(() -> rows.getChildCount() >= 2);
        // Exactly two rows, one per saved invoice; a third would mean a duplicate.
        assertEquals(2, rows.getChildCount());
        // A color filter on each status background shows that binding tinted it.
        for (int k = 0; k < 2; k++) assertNotNull(rows.getChildAt(k).findViewById(R.id.linearStatus).getBackground().getColorFilter());
        draw(rows);

        // Bank details: the company list's row, then the company's Bank row.
        main.navigateToScreen("CompaniesKey", "", "");
        idle();
        // Row 0 is the company that `TestSupport.addCompany` seeded.
        TestSupport.tap(((RecyclerView) main.findViewById(R.id.company_recycler)).getChildAt(0));
        idle();
        Activity company = Robolectric.buildActivity(CompanyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        TestSupport.tap(company.findViewById(R.id.layoutBanks));
        idle();
        Activity bank = Robolectric.buildActivity(BankDetailsActivity.class, shadowOf(company).getNextStartedActivity()).setup().get();
        idle();
        for (int id : new int[] {R.id.action_bold, R.id.action_italic, R.id.action_underline})
            assertNotNull(((ImageView) bank.findViewById(id)).getDrawable().getColorFilter());
        // Draws the whole bank-details window, decor included.
        draw(bank.getWindow().getDecorView());
    }

    /** Waits for the list's loader (another thread) to hand over n rows. */
    private static RecyclerView rows(MainActivity main, int id, int n) throws InterruptedException {
        // The loader hands rows over on another thread, so the list is read only after waiting.
        RecyclerView rows = main.findViewById(id);
        TestSupport.waitFor(() -> rows.getChildCount() >= n);
        // The exact count is asserted after the wait, so extra rows fail the test instead of
        // passing the `>=` check.
        assertEquals(n, rows.getChildCount());
        return rows;
    }

    /** Waits for the question the app asks from its background step. */
    private static AlertDialog asked() throws InterruptedException {
        // The question is shown from a background step, so the wait checks that it is an
        // AlertDialog and that it is showing before returning it.
        TestSupport.waitFor(() -> ShadowDialog.getLatestDialog() instanceof AlertDialog && ShadowDialog.getLatestDialog().isShowing());
        return (AlertDialog) ShadowDialog.getLatestDialog();
    }

    @Test
    public void aTouchOnAContactOrAnInvoiceRowOpensItAndASwipedRowsTrashTrashesIt() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        DatabaseHelper db = new DatabaseHelper(main);
        db.openDatabase();
        TestSupport.addAnn(db);
        TestSupport.addBob(db);
        TestSupport.addCompany(new DatabaseHelper2(main));
        // INV-1 for PEO-1 at time 1000 and INV-2 for PEO-2 at 2000, each with total 50.0 and state
        // "active".
        for (String[] inv : new String[][] {{"INV-1", "PEO-1", "1000"}, {"INV-2", "PEO-2", "2000"}})
            db.insertInvoice(inv[0], 1, 1, 1, 0, inv[1], inv[2], inv[2], 50.0, 0.0, 0.0, 50.0, 50.0, "", "", "{}", "Due",
                    "", inv[0], "", "active", "", "", "USD", "U1", "dev", 1000L, false, "", "", "", "", "", "", "", "", "", 0, "", 0, 0, "");
        AppConstants.planInfo.ownerPlan = 1; // the test grants the plan the list keys need

        // Customers: a touch on Bob's name opens his contact.
        main.navigateToScreen("CustomersKey", "", "");
        idle();
        // Clears activities started earlier, so the next recorded intent is the one the touch
        // starts.
        shadowOf(main).clearNextStartedActivities();
        // Row 1 is Bob, PEO-2, as the assertion on the contact intent's extra checks.
        TestSupport.tap(rows(main, R.id.recyclerviewContactList, 2).getChildAt(1).findViewById(R.id.tvMainName));
        Intent contact = shadowOf(main).getNextStartedActivity();
        assertEquals(ContactActivity.class.getName() + " PEO-2", contact.getComponent().getClassName() + " " + contact.getStringExtra("peoplePk"));

        // Invoices: a touch on a row's name opens that invoice's detail.
        main.navigateToScreen("InvoicesKey", "", "");
        idle();
        // Whichever invoice is in row 0, the intent must carry its PK.
        View first = rows(main, R.id.recyclerviewInvoiceList, 2).getChildAt(0);
        TestSupport.tap(first.findViewById(R.id.tvMainName));
        Intent invoice = shadowOf(main).getNextStartedActivity();
        assertEquals(InvoiceActivity.class.getName(), invoice.getComponent().getClassName());
        // The row's number text is "#" followed by the invoice PK.
        assertEquals(((TextView) first.findViewById(R.id.tvNumber)).getText().toString(), "#" + invoice.getStringExtra("PK"));

        // The other row swiped open: its trash icon asks, and Yes moves that invoice to Trash.
        View second = ((RecyclerView) main.findViewById(R.id.recyclerviewInvoiceList)).getChildAt(1);
        // `substring(1)` drops the leading "#" to get the PK.
        String pk = ((TextView) second.findViewById(R.id.tvNumber)).getText().toString().substring(1);
        // Swiping left shows the row's trash icon, which is then tapped.
        TestSupport.swipeLeft(second);
        TestSupport.tap(second.findViewById(R.id.imgDelete));
        TestSupport.tap(asked().getButton(AlertDialog.BUTTON_POSITIVE));
        // The delete runs off the main thread, so the state is polled until it becomes "deleted".
        TestSupport.waitFor(() -> "deleted".equals(db.getInvoiceInfo(pk).getState()));
        assertEquals("deleted", db.getInvoiceInfo(pk).getState());
        // Only the swiped invoice moved to Trash; the other stays active.
        assertEquals("active", db.getInvoiceInfo(pk.equals("INV-1") ? "INV-2" : "INV-1").getState());
    }
}
