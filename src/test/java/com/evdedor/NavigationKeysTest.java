/*
 * Robolectric tests that drive MainActivity's navigation in three ways: calling navigateToScreen
 * with drawer keys, tapping words in the drawer's expandable list, and opening list screens over
 * rows written straight to the database. Every check reads the fragment tagged "MainNavigation"
 * after the main looper is idled past the posted delays. The owner plan in AppConstants.planInfo
 * is static and shared by all tests. Tests that set it to 1 rely on clearPlan to put it back to 0,
 * and the first test's gated-key checks need it at 0.
 */
package com.evdedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.ContentValues;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.widget.ExpandableListView;
import android.widget.ImageButton;
import android.widget.TextView;
import androidx.appcompat.widget.Toolbar;
import androidx.recyclerview.widget.RecyclerView;
import androidx.fragment.app.Fragment;
import app.category.SelectedIds;
import app.category.SettingsFragment;
import app.contact.ui.ContactListFragment2;
import app.dashboard.DashboardFragment;
import app.dashboard.ReportsHomeFragment;
import app.listing.ui.ProjectListFragment;
import app.listing.ui.TaskListFragment;
import app.orders.CheckoutFragment;
import app.timelog.TimelogListFragment;
import com.evdedor.Invoice.InvoiceListFragment;
import com.evdedor.Payment.PaymentFragment;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper2;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import product.list.ProductConstants;

@RunWith(RobolectricTestRunner.class)
public class NavigationKeysTest {
    /**
     * Runs after every test because the static plan field outlives the test, and a leftover 1
     * would let gated keys open in the next test.
     */
    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    /** Goes the drawer's way: navigateToScreen, then the 50 ms + 265 ms posts. */
    private static Fragment open(MainActivity main, String key) {
        main.navigateToScreen(key, "", "");
        // One second of fake time covers the 50 ms and 265 ms posts with room to spare, so the new
        // fragment is committed before the lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // When navigation is refused, this answers the fragment that was already there.
        return main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
    }

    @Test
    public void eachDrawerKeyOpensItsScreenAndPlanGatedKeysNeedThePlan() {
        // setup() runs create, start and resume. The two-second idle lets posted startup work
        // finish, which leaves the dashboard shown, as the first asserts expect.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Without owner plan 1 a gated key shows the subscription alert and leaves the screen as is.
        assertTrue(open(main, "ReportsTitleKey") instanceof DashboardFragment);
        // Because this second gated key also finds the dashboard, the refusal left the screen
        // unchanged.
        assertTrue(open(main, "InvoicesKey") instanceof DashboardFragment);

        // The test itself grants the paid owner plan the gated keys check for.
        AppConstants.planInfo.ownerPlan = 1;
        // LinkedHashMap keeps the written order, so the ten adjacent InvoiceListFragment keys are
        // tested one after another against the fresh-instance rule below.
        Map<String, Class<?>> table = new LinkedHashMap<>();
        table.put("InvoicesKey", InvoiceListFragment.class);
        table.put("DCsTitleKey", InvoiceListFragment.class);
        table.put("EstimatesKey", InvoiceListFragment.class);
        table.put("SalesReceiptsKey", InvoiceListFragment.class);
        table.put("BillsTitleKey", InvoiceListFragment.class);
        table.put("DebitNotesTitleKey", InvoiceListFragment.class);
        table.put("CreditNotesKey", InvoiceListFragment.class);
        table.put("ProformaInvoicesKey", InvoiceListFragment.class);
        table.put("ExpensesKey", InvoiceListFragment.class);
        table.put("PurchaseKey", InvoiceListFragment.class);
        table.put("ProductsKey", ProductConstants.class);
        table.put("PaymentReceivedTitleKey", PaymentFragment.class);
        table.put("PaymentMadeTitleKey", PaymentFragment.class);
        table.put("SettingsKey", SettingsFragment.class);
        table.put("CheckoutTitleKey", CheckoutFragment.class);
        table.put("CompaniesKey", SelectedIds.class);
        table.put("PeoplesKey", ContactListFragment2.class);
        table.put("CustomersKey", ContactListFragment2.class);
        table.put("VendorsKey", ContactListFragment2.class);
        table.put("ProjectsKey", ProjectListFragment.class);
        table.put("TimeLogsKey", TimelogListFragment.class);
        table.put("ServicesTitleKey", TaskListFragment.class);
        // ReportsTitleKey was refused above; with the plan at 1 it now opens its own screen.
        table.put("ReportsTitleKey", ReportsHomeFragment.class);
        table.put("DashBoardKey", DashboardFragment.class);
        // Starts from the dashboard shown before the loop, so the first key's fragment must also
        // differ from it.
        Fragment before = main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        for (Map.Entry<String, Class<?>> row : table.entrySet()) {
            Fragment shown = open(main, row.getKey());
            // A fresh instance each time, so a key sharing the previous key's class still counts.
            assertTrue(row.getKey() + " -> " + shown, row.getValue().isInstance(shown) && shown != before);
            // Each key is compared with the fragment shown just before it, not with all earlier
            // ones.
            before = shown;
        }
    }

    /** The drawer slides as frames are drawn, which Robolectric's default mode leaves to the test. */
    private static void frames(MainActivity main) {
        // Thirty rounds of 20 ms advance 600 ms of fake time, and a frame is drawn in each round.
        for (int i = 0; i < 30; i++) {
            // A 1x1 bitmap is enough: drawing the decor view only has to give the sliding drawer
            // its frames.
            main.getWindow().getDecorView().draw(new Canvas(Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888)));
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
        }
    }

    /** Opens the drawer as a person does (a touch on the toolbar's menu button) and answers its row showing word. */
    private static TextView drawerRow(MainActivity main, String word) {
        Toolbar bar = main.findViewById(R.id.toolbar);
        ExpandableListView list = main.findViewById(R.id.drawerList);
        // Lets a drawer still moving from an earlier tap settle before isShown is read.
        frames(main);
        // Taps each ImageButton child of the toolbar, but only while the list is hidden, so a
        // drawer already open from an earlier call is left as it is.
        if (!list.isShown()) for (int i = 0; i < bar.getChildCount(); i++) if (bar.getChildAt(i) instanceof ImageButton) TestSupport.tap(bar.getChildAt(i));
        frames(main);
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView name = list.getChildAt(i).findViewById(R.id.tvName);
            // isShown skips rows of collapsed or hidden parts. The match is exact and
            // case-sensitive, so "Sales" does not match "Sales Receipts".
            if (name.isShown() && name.getText().toString().equals(word)) return name;
        }
        // Also reached when the word belongs to a section whose rows have not been expanded yet.
        throw new AssertionError("no drawer row " + word);
    }

    /**
     * A fixed phone-sized screen gives the drawer a real size in which to lay out its rows.
     */
    @Test
    @Config(qualifiers = "w411dp-h891dp-xxhdpi")
    public void touchingADrawerRowsWordOpensItsScreen() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        AppConstants.planInfo.ownerPlan = 1; // the document lists are gated
        TestSupport.tap(drawerRow(main, "Sales")); // a section opens its rows
        TestSupport.tap(drawerRow(main, "Invoices"));
        // Same one-second wait as open, covering the posted navigation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MainNavigation") instanceof InvoiceListFragment);
        // drawerRow reopens the drawer when it is hidden after the previous navigation, then finds
        // the Contacts row.
        TestSupport.tap(drawerRow(main, "Contacts"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MainNavigation") instanceof ContactListFragment2);
    }

    /** Opens key and waits for its list, which an AsyncTask fills on another thread. */
    private static int rows(MainActivity main, String key, int listId) throws InterruptedException {
        // requireView throws when the fragment has no view, so a key that opened nothing fails
        // here rather than later.
        RecyclerView list = open(main, key).requireView().findViewById(listId);
        // Waits until the background load has given the list at least one row.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        // The extra idle runs callbacks the load posted to the main thread, so the final count is
        // settled.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Answers 0 when no adapter was ever set.
        return list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    @Test
    public void listScreensShowTheStoredRows() throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        // The helper is built on the activity, so its writes reach the storage the screens read
        // from.
        DatabaseHelper2 db = new DatabaseHelper2(main);
        db.insertProduct("PRD-1", 1, 1, 5.0, 9.5, "SKU1", "Widget", "", "U1", "", 1000L, "1", 0, "", 4.0, "pc", "USD", "", 1, 1, "{}", "", 0L, 0L);
        db.insertSelected("PRD-1", 1, false, 0L, 0L); // picked for the checkout (POS) grid
        // Each pair is a pk and an invoice type: INV-1 has type 1 and BILL-1 has type 3. Each gets
        // a payment named "PAY-" plus its pk that points at it.
        for (String[] inv : new String[][]{{"INV-1", "1"}, {"BILL-1", "3"}}) {
            ContentValues v = new ContentValues();
            v.put("pk", inv[0]); v.put("type", Integer.parseInt(inv[1]));
            // Only pk and type are set; the raw insert leaves every other invoiceinfo column
            // unset.
            db.getWritableDatabase().insert("invoiceinfo", null, v);
            db.insertPayment("PAY-" + inv[0], 1, 1, 1_700_000_000_000L, 40.0, "", "Cash", "", "U1", "", 1000L, 0, inv[0], inv[0], "", 0L, 0L);
        }
        // The test itself grants the paid owner plan the gated keys check for.
        AppConstants.planInfo.ownerPlan = 1;
        // The one product inserted above gives one row.
        assertEquals(1, rows(main, "ProductsKey", R.id.productRecyclerView));
        // Payment Made lists only the payment against the bill (invoice type 3).
        assertEquals(1, rows(main, "PaymentMadeTitleKey", R.id.paymentRecyclerView));
        // The product marked by insertSelected is the single tile in the checkout grid.
        assertEquals(1, rows(main, "CheckoutTitleKey", R.id.productRecyclerViewGrid));
    }
}
