/*
 * Checks the report fragments that ReportsHomeFragment.getReportFragment returns, hosted in a bare
 * AppCompatActivity, against a fixed seed of sales invoices, a bill, payments, a product with item
 * lines and an expense; it also checks the dashboard's cards and top products. open shows a
 * report, and settle waits until its load threads, AsyncTask's serial queue and main-looper posts
 * have all run. filter passes a dialog's result through onActivityResult and waits for new params.
 * Figures are then read from getReportParams through rows, total and cell, and setUp gives each
 * test a fresh activity, AppUtils context and two customers.
 */
package app.dashboard;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.*;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.adapter.DashBoardAdapter;
import app.detail.*;
import com.evdedor.MainActivity;
import com.evdedor.Models.*;
import com.evdedor.timetracker.R;
import com.github.mikephil.charting.charts.PieChart;
import com.github.mikephil.charting.data.PieEntry;
import com.google.gson.Gson;
import com.google.gson.stream.JsonReader;
import constants.AppConstants;
import dashboard.TopProductsReport;
import database.DatabaseHelper;
import java.io.StringReader;
import java.nio.file.Files;
import java.time.Duration;
import java.util.*;
import java.util.concurrent.*;
import java.util.regex.Matcher;
import java.util.regex.Pattern;
import org.junit.*;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Reports as ReportsHomeFragment opens them (figures, filters, exports, hand-off to the page) and the dashboard's figures. */
@SuppressWarnings("unchecked")
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ReportJobsTest {
    private AppCompatActivity act;
    private DatabaseHelper db;
    /**
     * Added by the first open call of a test and reused; later reports replace it in the same
     * container.
     */
    private ReportsHomeFragment home;

    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        AppUtils.appContext = null; // not the former test's application
        new AppUtils(act); // the screens register their context with AppUtils
        (db = new DatabaseHelper(act)).openDatabase();
        // Two customers with every contact field filled, both in company COM-1, so reports showing
        // contact columns have values.
        for (String n : new String[]{"Ann", "Bob"}) // ContactActions.addPeople's value order
            db.insertPeople("PEO-" + n, 1, 1, "TAX-9", 1, 1, "", "555-1", "555-2", n + "@x.io", "x.io", "1 Main St", "Springfield", "IL", "62701", "{}", n,
                    "Me", "{}", "Smith", "Acme", "Dr", n + " Ltd", "US", "Nick", "Sales", "Buyer", "note", "vip", "Cactive", "", "U1", 1, 1000L, "COM-1", "1", "{}", false, "", 0L, 0L);
    }

    /** insertInvoice's 42 values in PaymentActivity2's order; type 3 = bill. */
    private void invoice(String pk, String who, long date, double paid, double total, int type, String currency) {
        // Due is total minus paid and every row is "Partial"; currency is a symbol and a code
        // joined by a comma, printed by reports as "$<amount> USD". The type value near the end is
        // 0 for sales and 3 for the bill.
        db.insertInvoice(pk, 1, 1, 1, 0, "PEO-" + who, date, date, total - paid, paid, 0.0, total, total, "", "", "{}", "Partial",
                "", pk, "", "active", 0.0, "", currency, "U1", "dev", 1000L, false, "", "", "", "", "", "", "", "", "", type, "", 0, 0, "");
    }
    private void payment(String pk, String who, String inv, long date, double amount) { db.insertPayment(pk, 1, 1, date, amount, "", "1", "", "U1", "", 1000L, 0, pk, inv, "PEO-" + who, 0L, 0L); }
    /**
     * clear zeroes every field, so the result is that hour exactly in the default time zone; m is
     * 1-based and turned into Calendar's 0-based month.
     */
    private static long at(int m, int d, int h) { Calendar c = Calendar.getInstance(); c.clear(); c.set(2024, m - 1, d, h, 0); return c.getTimeInMillis(); }
    private void seed() {
        // Worked totals: the four sales invoices make 100 + 50 + 5 + 30 = 185, with 60 + 50 + 5 +
        // 30 = 145 due. The first customer has 150 total and 110 due, the second 35. The bill of
        // 70 is a purchase, paid by PAY-B, and PAY-1's 40 is the only money received.
        invoice("INV-1", "Ann", at(1, 10, 9), 40, 100, 0, "$,USD"); invoice("INV-2", "Ann", at(2, 10, 12), 0, 50, 0, "$,USD");
        invoice("INV-4", "Bob", at(2, 1, 9), 0, 5, 0, "$,USD"); invoice("INV-3", "Bob", at(3, 10, 9), 0, 30, 0, "$,USD");
        invoice("BILL-1", "Bob", at(2, 10, 9), 0, 70, 3, "$,USD");
        payment("PAY-1", "Ann", "INV-1", at(1, 10, 9), 40);
        payment("PAY-B", "Bob", "BILL-1", at(2, 10, 9), 70); // paid out
        db.insertProduct("ITM-1", 1, 1, 10, 5.0, "W1", "Widget", "", "U1", "", 1000L, "COM-1", 0, "", 3.0, "pc", "$,USD"); // 10 in stock, bought at 3
        // The sale line, 2 at 5, sits on INV-1 and the purchase line, 4 at 3, on the bill; both
        // name ITM-1, which ties them to the product's stock.
        db.insertItemLine("L-1", 1, 1, 0, "", "", "INV-1", "Widget", 0, 2.0, "", 5.0, "ITM-1");
        db.insertItemLine("L-2", 1, 1, 0, "", "", "BILL-1", "Widget", 0, 4.0, "", 3.0, "ITM-1");
        db.insertExpense("EXP-1", 1, 1, 0, 0, "", "", "PEO-Bob", "", at(2, 3, 9), 0, 0, 12.0, 12.0, "Travel", "", "E-1", "Paid", "1", "", "$,USD");
    }

    /** Runs the screens' loads to the end: their threads, AsyncTask's queue and what they post back. */
    private static void settle() throws Exception {
        // Loops until two passes in a row find nothing to do, sleeping 20 ms after each pass. A
        // pass idles the main looper, then queues a marker on AsyncTask's serial executor and
        // waits up to 10 s for it; the marker runs only after every task queued ahead of it. Any
        // thread whose stack passes through ReportFragmentBase or ReportPrinter counts as busy. A
        // busy thread or new looper posts reset the count, because a worker may post back just
        // after a check.
        for (int quiet = 0; quiet < 2; Thread.sleep(20)) {
            shadowOf(Looper.getMainLooper()).idle();
            CountDownLatch queue = new CountDownLatch(1); AsyncTask.SERIAL_EXECUTOR.execute(queue::countDown); queue.await(10, TimeUnit.SECONDS);
            boolean busy = Thread.getAllStackTraces().keySet().stream().anyMatch(t -> Arrays.toString(t.getStackTrace()).matches(".*app\\.dashboard\\.Report(FragmentBase|Printer).*"));
            quiet = busy || !shadowOf(Looper.getMainLooper()).isIdle() ? 0 : quiet + 1;
        }
    }

    /** A title as ReportsHomeFragment resolves it, shown in its place, with its rows loaded. */
    private Fragment open(String title) throws Exception {
        // JUnit makes a new instance for each test, so each test starts with home null and adds it
        // once.
        if (home == null) act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home = new ReportsHomeFragment()).commitNow();
        Fragment f = home.getReportFragment(title);
        act.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, f).commitNow();
        com.evdedor.TestSupport.waitFor(() -> params(f).get("report_title") != null); // its load has begun handing over its figures
        // settle covers what still runs after the title appears, such as work posted back to the
        // UI, so the figures read next are final.
        settle();
        return f;
    }
    /**
     * PaymentReportFragment's params are read through its own getter and every other report
     * through ReportFragmentBase; any other fragment type throws ClassCastException.
     */
    private static Map<String, Object> params(Fragment f) { return f instanceof PaymentReportFragment ? ((PaymentReportFragment) f).getReportParams() : ((ReportFragmentBase) f).getReportParams(); }
    /**
     * A report without a value entry gives an empty list rather than null, so size and isEmpty
     * work on it.
     */
    private static List<Map<String, Object>> rows(Fragment f) { Object v = params(f).get("value"); return v == null ? List.of() : (List<Map<String, Object>>) v; }
    /**
     * Expects total to map each key to a list whose first entry holds the figure under "amount"; a
     * missing key throws instead of giving zero.
     */
    private static double total(Fragment f, String key) { return ((Number) ((List<Map<String, Object>>) ((Map<String, Object>) params(f).get("total")).get(key)).get(0).get("amount")).doubleValue(); }
    /**
     * Returns the column from the first row whose name matches, or null when none does.
     */
    private static Object cell(Fragment f, String name, String col) { for (Map<String, Object> r : rows(f)) if (name.equals(r.get("name"))) return r.get(col); return null; }
    private void filter(Fragment f, int code, Intent data) throws Exception {
        Object before = params(f);
        // -1 is Activity.RESULT_OK; the params reference is taken first so the wait can see the
        // reload's new map.
        f.onActivityResult(code, -1, data);
        com.evdedor.TestSupport.waitFor(() -> params(f) != before); // the reload has begun handing over new figures
        settle();
    }

    @Test
    public void eachListedReportBuildsItsFiguresFromTheRows() throws Exception {
        seed();
        // Each title must come back as its own report_title, so a title resolving to a different
        // report fails here.
        for (String t : ("Summary Report,Quarters Report,Invoice Aging Report,Invoice Report,Estimate Report,Bill Report,Purchase Order Report,Payment Report," +
                "Stock Report,Sales by Customer Report,Sales by Product Report,Sales by Task Report,Profit by Product Report,Purchase by Product Report," +
                "Purchase by Task Report,Profit & Loss,Payment Made,Expense Report,Project Report,Time Log Report,Tax Report").split(","))
            assertEquals(t, params(open(t)).get("report_title")); // each title reaches its own report
        Fragment inv = open("Invoice Report");
        // Four sales invoices are counted and the bill left out, giving 185 total and 145 due
        // rather than 255.
        assertEquals(List.of(4, 185.0, 145.0), List.of(rows(inv).size(), total(inv, "total_total"), total(inv, "due_total")));
        // The default range runs from INV-1's instant to INV-3's, the earliest and latest sales
        // invoices, with the bounds stored as millisecond strings.
        assertEquals(Map.of("start_date", "" + at(1, 10, 9), "end_date", "" + at(3, 10, 9)), params(inv).get("filter_date"));
        Fragment byCustomer = open("Sales by Customer Report");
        assertEquals(List.of(150.0, 110.0, 35.0), List.of(cell(byCustomer, "Ann Ltd", "total"), cell(byCustomer, "Ann Ltd", "due"), cell(byCustomer, "Bob Ltd", "total")));
        // Bill Report totals the bill's 70, Payment Report only PAY-1's 40 received, Payment Made
        // only PAY-B's 70 paid on the bill.
        assertEquals(List.of(70.0, 40.0, 70.0), List.of(total(open("Bill Report"), "total_total"), total(open("Payment Report"), "alltotal_total"), total(open("Payment Made"), "alltotal_total")));
        Map<String, Object> stock = rows(open("Stock Report")).get(0);
        assertEquals(List.of("W1", 12.0, 36.0), List.of(stock.get("sku"), stock.get("onhand"), stock.get("value"))); // 10 + 4 bought - 2 sold, at 3
        // Profit by product: 2 sold at 5 is 10, less their cost of 2 at 3 is 6, leaving 4; the
        // Expense Report holds the single paid expense of 12.
        assertEquals(List.of(4.0, 12.0), List.of(total(open("Profit by Product Report"), "profit_total"), total(open("Expense Report"), "total_total")));
        Fragment quarters = open("Quarters Report");
        // The quarters split matches the separate reports: sales 185, purchases 70 from the bill,
        // received 40.
        assertEquals(List.of(185.0, 70.0, 40.0), List.of(total(quarters, "sales_total"), total(quarters, "purchases_total"), total(quarters, "received_total")));
        // On a phone a title picked in the menu replaces the home screen; the drawer key needs the paid plan, granted here
        AppConstants.planInfo.ownerPlan = 1;
        // MainActivity is built after the plan is set, so the drawer key opens the reports home;
        // only menu rows already laid out are searched.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.navigateToScreen("ReportsTitleKey", "", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView menu = ((ReportsHomeFragment) main.getSupportFragmentManager().findFragmentById(R.id.container_body)).exRecycle;
        TextView quartersRow = null;
        for (int i = 0; i < menu.getChildCount(); i++) {
            TextView row = menu.getChildAt(i).findViewById(R.id.tvBottom);
            if (row != null && "Quarters Report".contentEquals(row.getText())) quartersRow = row;
        }
        com.evdedor.TestSupport.tap(quartersRow);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertTrue(main.getSupportFragmentManager().findFragmentById(R.id.container_body) instanceof QuarterReportFragment);
    }

    @Test
    public void dateAndContactFiltersKeepWholeDaysAndTheChosenContacts() throws Exception {
        seed();
        // DateFilterDialog's custom range, 1 Feb 15:00 to 10 Feb 0:00: both days count whole
        Intent feb = new Intent().putExtra("dateFilter", act.getString(R.string.menu_daterange)).putExtra("FROM", at(2, 1, 15)).putExtra("TO", at(2, 10, 0));
        Fragment inv = open("Invoice Report");
        filter(inv, 1337, feb);
        assertEquals(55.0, total(inv, "total_total"), 1e-9); // INV-4 (1 Feb 9:00), INV-2 (10 Feb 12:00)
        Fragment pay = open("Payment Report");
        filter(pay, 1337, feb);
        assertTrue(rows(pay).isEmpty()); // PAY-1 is of 10 Jan
        // The "all" choice with zero bounds removes the date limit, bringing back PAY-1 as the
        // single row.
        filter(pay, 1337, new Intent().putExtra("dateFilter", act.getString(R.string.menu_all)).putExtra("FROM", 0L).putExtra("TO", 0L));
        assertEquals(1, rows(pay).size());
        ArrayList<PeopleDetail> bob = new ArrayList<>(); // FilterDialogFragment's pick
        // Only PEO-Bob's detail is kept, in the list form the contact dialog returns under
        // selectedContactList.
        for (PeopleDetail p : new PeopleDetailStore().loadPeopleDetails(act, "1", "ALL", "no")) if ("PEO-Bob".equals(p.pk)) bob.add(p);
        Intent onlyBob = new Intent().putExtra("selectedContactList", bob);
        filter(pay, 1336, onlyBob);
        // PAY-1 belongs to the first customer, so keeping only the second leaves no rows.
        assertTrue(rows(pay).isEmpty());
        Fragment byCustomer = open("Sales by Customer Report");
        filter(byCustomer, 1336, onlyBob);
        // On sales by customer the same pick leaves one row, the second customer's 5 + 30.
        assertEquals(List.of(1, 35.0), List.of(rows(byCustomer).size(), cell(byCustomer, "Bob Ltd", "total")));
    }

    @Test
    public void exportWritesTheRowsAsCsvAndAsThePdfPage() throws Exception {
        seed();
        ReportFragmentBase inv = (ReportFragmentBase) open("Invoice Report");
        // exportCsv returns the written file, read back whole; every header and cell is
        // double-quoted, and amounts carry the currency's symbol and code around formatAmount's
        // digits.
        String csv = new String(Files.readAllBytes(inv.exportCsv().toPath()));
        assertTrue(csv, csv.startsWith("\"Invoice #\",\"Customer\",\"Date\"") && csv.contains("\"INV-1\",\"Ann Ltd\"") && csv.contains("\"$" + AppUtils.formatAmount(100.0) + " USD\""));
        ReportPrinter pdf = new ReportPrinter(act, 1, inv.getReportParams(), new HashMap<>((Map<String, Object>) inv.getReportParams().get("filter_date")), null);
        com.evdedor.TestSupport.waitFor(() -> pdf.getPageMap().get("0") != null); // the page is built on a thread of its own
        // Page "0" is serialised with Gson so the title, an invoice number and the 185 total can
        // be searched as text.
        String page = new Gson().toJson(pdf.getPageMap().get("0"));
        assertTrue(page, page.contains("\"invoice_report_title\":\"Invoice Report\"") && page.contains("\"number\":\"INV-3\"") && page.contains("$" + AppUtils.formatAmount(185.0) + " USD"));
    }

    @Test
    public void pageGetsTheParamsThroughCallFromActivityAndReadsOnlyKeysSent() throws Exception {
        seed();
        InvoiceReportFragment inv = (InvoiceReportFragment) open("Invoice Report");
        // onPageFinished is called directly on the first WebViewClient the fragment registered, as
        // if the asset had finished loading; the fragment then loads a javascript: URL.
        inv.clients().getFirst().onPageFinished(inv.getBinding().reportWebView, "file:///android_asset/Reports/newreport.html");
        String url = shadowOf(inv.getBinding().reportWebView).getLastLoadedUrl(), call = "javascript:callFromActivity(";
        assertTrue(url, url.startsWith(call));
        // Lenient mode lets the reader take the first JSON value after the opening parenthesis and
        // stop there, ignoring the further arguments.
        JsonReader json = new JsonReader(new StringReader(url.substring(call.length()))); json.setLenient(true);
        Map<String, Object> sent = new Gson().fromJson(json, Map.class); // the first argument, reportParams
        // Allowed names: c is the chart keys plus every label entry's keys, r the first row's
        // keys, fd the filter_date keys, and p the params' top-level keys.
        Set<String> cols = new HashSet<>(((Map<String, Object>) sent.get("chart")).keySet());
        for (Map<String, Object> l : (List<Map<String, Object>>) sent.get("label")) cols.addAll(l.keySet());
        Map<String, Set<String>> sentKeys = Map.of("p", sent.keySet(), "c", cols, "r", ((List<Map<String, Object>>) sent.get("value")).get(0).keySet(),
                "fd", ((Map<String, Object>) sent.get("filter_date")).keySet());
        String html = new String(act.getAssets().open("Reports/newreport.html").readAllBytes());
        assertTrue(html.contains("function callFromActivity(p, opts, colour, marker, totalLabel)"));
        // Every p., c., r. or fd. access in the page script must name a key that was sent; names
        // with capitals never match the pattern and so go unchecked.
        Matcher m = Pattern.compile("\\b(p|c|r|fd)\\.([a-z_0-9]+)\\b").matcher(html);
        while (m.find()) assertTrue(m.group(), sentKeys.get(m.group(1)).contains(m.group(2)));
    }

    @Test
    public void dashboardCardsAndTopFiveMergeEachOnesRows() throws Exception {
        long now = System.currentTimeMillis();
        act.getSharedPreferences("MI_Pref", 0).edit().putString(AppConstants.companyPkKey, "COM-1").commit();
        // Worked: sales of 20, 5 and 10 give the Sales card 35, the euro invoice summed in as a
        // plain number; Payments is 20 because P-B pays the bill. The pie's first slice is the
        // first customer's 20 + 5 = 25.
        invoice("N-1", "Ann", now, 20, 20, 0, "$,USD"); invoice("N-2", "Ann", now, 0, 5, 0, "€,EUR"); invoice("N-3", "Bob", now, 0, 10, 0, "$,USD");
        invoice("N-B", "Bob", now, 7, 7, 3, "$,USD"); // a bill: neither a sale nor a payment received
        payment("P-1", "Ann", "N-1", now, 20); payment("P-B", "Bob", "N-B", now, 7);
        DashboardFragment d = new DashboardFragment();
        act.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, d).commitNow();
        Map<String, String> cards = new HashMap<>();
        for (List<DashBoardModel> l : ((DashBoardAdapter) ((RecyclerView) d.requireView().findViewById(R.id.summaryRecyclerView)).getAdapter()).getDataList())
            for (DashBoardModel c : l) cards.put(c.getHeader(), c.getValue());
        assertEquals(List.of(AppUtils.formatAmount(35.0), AppUtils.formatAmount(20.0)), List.of(cards.get("Sales"), cards.get("Payments")));
        List<PieEntry> pie = ((PieChart) d.requireView().findViewById(R.id.pieChart)).getData().getDataSets().get(0).getEntries();
        assertEquals(List.of(2, "Ann Ltd", 25f), List.of(pie.size(), pie.get(0).getLabel(), pie.get(0).getValue())); // Ann's $ and € invoices: one slice
        // Lines of 2 at 5 on N-1 and 1 at 5 on N-2 give the one product 10 + 5 = 15; the 9-unit
        // line on the bill is not a sale.
        db.insertProduct("ITM-1", 1, 1, 10, 5.0, "W1", "Widget", "", "U1", "", 1000L, "COM-1", 0);
        db.insertItemLine("L-1", 1, 1, 0, "", "", "N-1", "Widget", 0, 2.0, "", 5.0, "ITM-1");
        db.insertItemLine("L-2", 1, 1, 1, "", "", "N-2", "Widget", 0, 1.0, "", 5.0, "ITM-1");
        db.insertItemLine("L-3", 1, 1, 0, "", "", "N-B", "Widget", 0, 9.0, "", 5.0, "ITM-1"); // bought, not sold
        List<DashBoardTopCustomerModel> top = new TopProductsReport(act, "", true, "2", "en", "US", "", "", "").buildTopProductList(true);
        assertTrue(top.toString(), top.size() == 1 && top.get(0).getTotal().endsWith("15.00")); // one product's lines in two currencies, merged
    }

    @Test
    public void leavingThePaymentReportWhileItLoadsLeavesTheScreenTouchable() throws Exception {
        seed();
        List<Runnable> slow = new ArrayList<>();
        // AsyncTask work is collected in the list instead of being run, so the report is still
        // loading when the window is checked.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(slow::add); // a slow device: the report is still loading
        act.getSupportFragmentManager().beginTransaction().add(android.R.id.content, home = new ReportsHomeFragment()).commitNow();
        act.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, home.getReportFragment("Payment Report")).commitNow();
        shadowOf(Looper.getMainLooper()).idle();
        assertNotEquals(0, act.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE); // blocked while it loads
        act.getSupportFragmentManager().beginTransaction().replace(android.R.id.content, new ReportsHomeFragment()).commitNow(); // back to the list, as back does
        // The size is read again on each turn, so tasks added while earlier ones run are run too.
        // Afterwards the flag must be clear even though the report was already replaced.
        for (int i = 0; i < slow.size(); i++) slow.get(i).run();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(0, act.getWindow().getAttributes().flags & android.view.WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }
}
