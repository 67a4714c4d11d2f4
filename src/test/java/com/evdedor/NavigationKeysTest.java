package com.evdedor;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import androidx.fragment.app.Fragment;
import app.category.SelectedIds;
import app.contact.ui.ContactListFragment2;
import app.dashboard.DashboardFragment;
import app.dashboard.ReportsHomeFragment;
import app.listing.ui.ProjectListFragment;
import app.listing.ui.TaskListFragment;
import app.timelog.TimelogListFragment;
import com.evdedor.Invoice.InvoiceListFragment;
import constants.AppConstants;
import java.time.Duration;
import java.util.LinkedHashMap;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class NavigationKeysTest {
    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    /** Goes the drawer's way: navigateToScreen, then the 50 ms + 265 ms posts. */
    private static Fragment open(MainActivity main, String key) {
        main.navigateToScreen(key, "", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
    }

    @Test
    public void eachDrawerKeyOpensItsScreenAndPlanGatedKeysNeedThePlan() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));

        // Without owner plan 1 a gated key shows the subscription alert and leaves the screen as is.
        assertTrue(open(main, "ReportsTitleKey") instanceof DashboardFragment);
        assertTrue(open(main, "InvoicesKey") instanceof DashboardFragment);

        // The test itself grants the paid owner plan the gated keys check for.
        AppConstants.planInfo.ownerPlan = 1;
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
        // Left out, their screens crash on open (reported): ProductsKey, PaymentReceivedTitleKey,
        // PaymentMadeTitleKey, SettingsKey, CheckoutTitleKey.
        table.put("CompaniesKey", SelectedIds.class);
        table.put("PeoplesKey", ContactListFragment2.class);
        table.put("CustomersKey", ContactListFragment2.class);
        table.put("VendorsKey", ContactListFragment2.class);
        table.put("ProjectsKey", ProjectListFragment.class);
        table.put("TimeLogsKey", TimelogListFragment.class);
        table.put("ServicesTitleKey", TaskListFragment.class);
        table.put("ReportsTitleKey", ReportsHomeFragment.class);
        table.put("DashBoardKey", DashboardFragment.class);
        Fragment before = main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        for (Map.Entry<String, Class<?>> row : table.entrySet()) {
            Fragment shown = open(main, row.getKey());
            // A fresh instance each time, so a key sharing the previous key's class still counts.
            assertTrue(row.getKey() + " -> " + shown, row.getValue().isInstance(shown) && shown != before);
            before = shown;
        }
    }
}
