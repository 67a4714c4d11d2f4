/*
 * Drives the app from MainActivity's launch under Robolectric to check the dashboard's summary
 * cards, top-customer pie and new-item shortcuts, and the report menu's filter chips and dialogs.
 * Each test calls start, which grants the owner plan, stores the company key, launches
 * MainActivity and inserts two customers; invoices are then written straight through
 * DatabaseHelper. Screens are reached as a user would reach them, by navigateToScreen and taps.
 * Background report loads are awaited by watching getReportParams return a new object, and the
 * static AppConstants fields the tests touch are reset after each test.
 */
package app.dashboard;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.adapter.DashBoardAdapter;
import app.detail.AppUtils;
import com.evdedor.Invoice.InvoiceActivity;
import com.evdedor.Invoice.NewEditFragment;
import com.evdedor.MainActivity;
import com.evdedor.Models.DashBoardModel;
import com.evdedor.Product.ProductDetailActivity;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.google.android.material.chip.Chip;
import constants.AppConstants;
import database.DatabaseHelper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** The dashboard's top customers and shortcuts, and the report filter chips, from the program's start. */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DashboardReportFilterJobsTest {
    @After
    public void clearPlan() {
        // AppConstants fields are static and outlive a single test, so the plan and the remembered
        // report are put back to empty; otherwise the next test could start with the plan granted
        // or with the menu jumping to an earlier report's section.
        AppConstants.planInfo.ownerPlan = 0;
        AppConstants.selectedReportName = ""; // the report opened last: the menu would open its section next time
        AppConstants.selectedReportIndex = 0;
    }

    /**
     * Advances the main looper's clock by one second and runs every task due within it, so
     * fragment transactions and posted UI work finish before the next assertion.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    /** Does what changes the report's filter, then waits until its load thread has handed over new figures (reportParams replaced). */
    private static void reload(ReportFragmentBase r, Runnable change) {
        // The map is compared by reference, not by content: the wait ends only when the report
        // hands over a new params object. The reference must be taken before change runs, or a
        // quick reload could already have replaced it.
        Object before = r.getReportParams();
        change.run();
        TestSupport.waitFor(() -> r.getReportParams() != before);
    }

    private MainActivity main;
    private DatabaseHelper db;

    private void start() {
        // The plan is granted before MainActivity is built, so screens gated on ownerPlan open
        // during setup; clearPlan takes it back.
        AppConstants.planInfo.ownerPlan = 1;
        String company = "COM-1"; // the company the user works in
        // commit writes synchronously, so the key is stored before the activity is built, and the
        // same company value is given to each person inserted below.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MI_Pref", 0).edit().putString(AppConstants.companyPkKey, company).commit();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // getNextStartedActivity removes the intent it returns, so the empty loop drains what the
        // launch started and later checks see only what a test's own taps opened.
        while (shadowOf(main).getNextStartedActivity() != null) { } // what the start itself opened
        db = new DatabaseHelper(main).open();
        // The organisation value is what the pie and report rows show, as the assertions on "Ann
        // Ltd" expect.
        for (String n : new String[]{"Ann", "Bob"}) // ContactActions.addPeople's value order, organisation "<name> Ltd"
            db.insertPeople("PEO-" + n, 1, 1, "", 1, 1, "", "", "", "", "", "", "", "", "", "{}", n, "Me", "", "", "", "", n + " Ltd", "", "", "", "",
                    "", "", "Cactive", "", "U1", 1, 1000L, company, "0", "", false, "", 0L, 0L);
    }

    /** insertInvoice's values in PaymentActivity2's order. */
    private void invoice(String pk, String who, long date, double total, String status) {
        // Nothing is paid: due and both totals equal total and the paid column is 0.0; both dates
        // are the same instant, and the person key matches the rows start inserts.
        db.insertInvoice(pk, 1, 1, 1, 0, "PEO-" + who, date, date, total, 0.0, 0.0, total, total, "", "", "{}", status,
                "", pk, "", "active", 0.0, "", "$,USD", "U1", "dev", 1000L, false, "", "", "", "", "", "", "", "", "", 0, "", 0, 0, "");
    }

    private Fragment shown() { return main.getSupportFragmentManager().findFragmentById(R.id.container_body); }

    @Test
    public void topCustomersLeaveOutDraftsAsTheSalesCardDoes() {
        // Worked case: a due invoice of 100 and a draft of 900, both dated now. The Sales card
        // reads formatAmount(100.0), not 1000, and the pie holds one slice for the due invoice's
        // customer.
        start();
        long now = System.currentTimeMillis();
        invoice("INV-1", "Ann", now, 100, "Due");
        invoice("INV-2", "Bob", now, 900, "Draft");
        main.navigateToScreen("DashBoardKey", "", "");
        idle();
        DashboardFragment d = (DashboardFragment) shown();
        Map<String, String> cards = new HashMap<>();
        // The adapter holds rows of cards; flattening them into a header-to-value map finds a card
        // by its header whatever row it sits in.
        for (List<DashBoardModel> l : ((DashBoardAdapter) ((RecyclerView) d.requireView().findViewById(R.id.summaryRecyclerView)).getAdapter()).getDataList())
            for (DashBoardModel c : l) cards.put(c.getHeader(), c.getValue());
        assertEquals(AppUtils.formatAmount(100.0), cards.get("Sales"));
        List<PieEntry> pie = ((PieChart) d.requireView().findViewById(R.id.pieChart)).getData().getDataSets().get(0).getEntries();
        assertEquals(1, pie.size());
        assertEquals(List.of("Ann Ltd", 100f), List.of(pie.get(0).getLabel(), pie.get(0).getValue()));
    }

    @Test
    public void newInvoiceEstimateAndProductOpenTheirEditors() {
        start();
        DashboardFragment d = (DashboardFragment) shown();
        // The shortcut starts InvoiceActivity with an empty PK and category 1; the estimate
        // shortcut below sends category 2 to the same activity.
        TestSupport.tap(d.requireView().findViewById(R.id.linearNewInvoice));
        Intent invoice = shadowOf(main).getNextStartedActivity();
        assertEquals(List.of(InvoiceActivity.class.getName(), "", 1), List.of(invoice.getComponent().getClassName(), invoice.getStringExtra("PK"), invoice.getIntExtra("category", 0)));
        // The intent is fed to a fresh InvoiceActivity to prove the editor fragment actually
        // appears, not only that an activity was requested.
        InvoiceActivity editor = Robolectric.buildActivity(InvoiceActivity.class, invoice).setup().get();
        idle();
        assertTrue(editor.getSupportFragmentManager().findFragmentByTag("NewEditFragment") instanceof NewEditFragment);

        TestSupport.tap(d.requireView().findViewById(R.id.linearNewEstimate));
        Intent estimate = shadowOf(main).getNextStartedActivity();
        assertEquals(List.of(InvoiceActivity.class.getName(), 2), List.of(estimate.getComponent().getClassName(), estimate.getIntExtra("category", 0)));
        TestSupport.tap(d.requireView().findViewById(R.id.linearNewProduct));
        Intent product = shadowOf(main).getNextStartedActivity();
        assertEquals(List.of(ProductDetailActivity.class.getName(), ""), List.of(product.getComponent().getClassName(), product.getStringExtra("productID")));

        // without the owner plan the shortcut opens no editor and says why, as the invoice list's key does
        AppConstants.planInfo.ownerPlan = 0;
        TestSupport.tap(d.requireView().findViewById(R.id.linearNewInvoice));
        idle();
        // Without the plan no intent is started at all; the latest dialog carries the refusal text
        // and the dashboard stays shown.
        assertNull(shadowOf(main).getNextStartedActivity());
        Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("No active subscription plan found, contact to company owner", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        assertTrue(shown() instanceof DashboardFragment);
    }

    private static List<Object> figures(ReportFragmentBase r) {
        // Counts the loaded rows and sums their total column. Worked: rows of 100, 40 and 7 give
        // [3, 147.0].
        List<Map<String, Object>> rows = (List<Map<String, Object>>) r.getReportParams().get("value");
        double total = 0;
        for (Map<String, Object> row : rows) total += ((Number) row.get("total")).doubleValue();
        return List.of(rows.size(), total);
    }

    private static Chip chip(ReportFragmentBase r, int position) {
        RecyclerView chips = r.requireView().findViewById(R.id.recyclerViewFilter);
        // RecyclerView binds only rows on screen, so the chip is scrolled into view and the looper
        // idled before its holder is looked up. In the invoice report position 0 is the contact
        // chip and 1 the date chip.
        chips.scrollToPosition(position);
        idle();
        return chips.findViewHolderForAdapterPosition(position).itemView.findViewById(R.id.chip_1);
    }

    /** Reports from the drawer, then the section opened in its menu and the report's row tapped. */
    private Fragment openReport(String section, String title) {
        // Opens the reports home, then makes two passes over the menu's laid-out rows: the first
        // taps the header whose text equals section, the second, with s null, taps the row whose
        // text equals title.
        main.navigateToScreen("ReportsTitleKey", "", "");
        idle();
        RecyclerView menu = ((ReportsHomeFragment) shown()).exRecycle;
        for (String s : new String[]{section, null}) {
            View hit = null;
            for (int i = 0; i < menu.getChildCount(); i++) {
                TextView header = menu.getChildAt(i).findViewById(R.id.tvBusinessHeader), row = menu.getChildAt(i).findViewById(R.id.tvBottom);
                if (s != null && header != null && s.contentEquals(header.getText())) hit = menu.getChildAt(i).findViewById(R.id.ll_header);
                if (s == null && row != null && title.contentEquals(row.getText())) hit = row;
            }
            TestSupport.tap(hit);
            idle();
        }
        return shown();
    }

    @Test
    public void reportChipsOpenTheirDialogsAndTheCloseIconClears() throws Exception {
        // Worked case: invoices of 100 and 40 dated now, and one of 7 dated 400 days back, so the
        // first load shows three rows totalling 147.
        start();
        long now = System.currentTimeMillis();
        invoice("INV-1", "Ann", now, 100, "Due");
        invoice("INV-2", "Bob", now, 40, "Due");
        invoice("INV-3", "Ann", now - 400L * 86_400_000L, 7, "Paid");
        ReportFragmentBase report = (ReportFragmentBase) openReport("Sales", "Invoice Report");
        TestSupport.waitFor(() -> !report.getReportParams().isEmpty()); // its rows load on a thread of their own
        assertEquals(List.of(3, 147.0), figures(report));

        // the date chip's tap opens the date dialog; This Month
        TestSupport.tap(chip(report, 1));
        idle();
        DialogFragment dates = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ReportFilter");
        // This Month drops the invoice from 400 days back, leaving 100 + 40: [2, 140.0].
        reload(report, () -> TestSupport.tap(dates.requireView().findViewById(R.id.thisMonthRadioButton)));
        assertEquals(List.of(2, 140.0), figures(report));

        // the contact chip's tap opens the contact dialog; Bob left out
        TestSupport.tap(chip(report, 0));
        idle();
        DialogFragment contacts = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ReportFilter");
        RecyclerView people = contacts.getDialog().findViewById(R.id.contactRecyclerView);
        // Only the rows laid out in the dialog are scanned. Tapping the second customer's checkbox
        // takes him out, so Apply reloads with one customer and the month range still set: [1,
        // 100.0].
        for (int i = 0; i < people.getChildCount(); i++) {
            TextView name = people.getChildAt(i).findViewById(R.id.nameCheckbox);
            if (name.getText().toString().contains("Bob")) TestSupport.tap(name);
        }
        reload(report, () -> TestSupport.tap(contacts.getDialog().findViewById(R.id.applyBtn)));
        assertEquals(List.of(1, 100.0), figures(report));

        // the date chip's close icon clears the date: Ann's older invoice comes back
        reload(report, () -> chip(report, 1).performCloseIconClick());
        assertEquals(List.of(2, 107.0), figures(report));
    }

    @Test
    public void paymentMadeFilterListsTheVendorsAsSelected() {
        start(); // customers Ann and Bob
        // A third person is given a different status value from the two customers', and the filter
        // dialog must list only this one.
        db.insertPeople("PEO-Val", 1, 1, "", 1, 1, "", "", "", "", "", "", "", "", "", "{}", "Val", "Me", "", "", "", "", "Val Ltd", "", "", "", "",
                "", "", "Vactive", "", "U1", 1, 1000L, "COM-1", "0", "", false, "", 0L, 0L);
        Fragment report = openReport("Purchases & Expenses", "Payment Made");
        assertTrue(report instanceof PaymentReportFragment);
        TestSupport.waitFor(() -> report.requireView().findViewById(R.id.linearNoRecord).getVisibility() == View.VISIBLE); // loaded: no payments yet
        RecyclerView chips = report.requireView().findViewById(R.id.recyclerViewFilter);
        TestSupport.tap(chips.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.linearFilter)); // the filter button in the chips' place
        idle();
        // The payment-made report's dialog is found under a different tag from the invoice
        // report's ReportFilter.
        DialogFragment filter = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("ContactProjectFilter");
        RecyclerView people = filter.getDialog().findViewById(R.id.contactRecyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < people.getChildCount(); i++) {
            android.widget.CheckBox name = people.getChildAt(i).findViewById(R.id.nameCheckbox);
            // Each row records its text and checked state, so the assertion covers who is listed
            // and that the entry starts selected.
            rows.add(name.getText() + " " + name.isChecked());
        }
        assertEquals(List.of("Val Ltd true"), rows); // no filter set: the vendor, selected
    }
}
