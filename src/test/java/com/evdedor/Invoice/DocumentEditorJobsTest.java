/*
 * Robolectric tests that drive the document editor the way a user would, from the drawer through
 * to a saved row. setUp seeds the database with two people, a company whose payment terms are
 * "15", a VAT tax, a product and a task, then starts MainActivity and raises the static owner plan
 * that clearPlan lowers again afterwards. Each test opens a fresh editor through newDocument and
 * fills it by tapping its views. Picker screens are built with started and their results fed back
 * with back, and the editor saves through options item 1. The stored document is then read through
 * lastPk, and idle must follow each step because the screens finish their work off the main
 * thread.
 */
package com.evdedor.Invoice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.detail.AppUtils;
import com.evdedor.MainActivity;
import com.evdedor.Product.ProductListActivity;
import com.evdedor.ProjectTask.TaskListingActivity;
import com.evdedor.db.model.TableInvoiceInfo;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowAlertDialog;

/** The document editor (InvoiceActivity -> NewEditFragment) as a new user fills it from the invoice list's add button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DocumentEditorJobsTest {
    /**
     * A bare activity used only as the Context for AppUtils and the two database helpers.
     */
    private AppCompatActivity act;
    private DatabaseHelper db;
    /**
     * Built after every seed row is inserted; newDocument and the detail check both navigate
     * through it.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Constructed only for what its constructor does; the instance is not kept.
        new AppUtils(act);
        db = new DatabaseHelper(act);
        // Must run before the inserts below, which write through this helper.
        db.openDatabase();
        // Ann has no payment terms of her own, Bob pays within 30 days; the company's terms are 15 days
        db.insertPeople("PEO-1", 1, 1, "", 1, 1, "", "555", "", "ann@x.io", "", "1 Main St", "Springfield", "IL", "62701", "{}", "Ann",
                "", "{}", "Smith", "", "", "Acme Ltd", "US", "", "", "", "", "", "Cactive", "", "U1", 1, 1000L, "1", "1", "{}", false, "", 0L, 0L);
        // Bob's JSON carries payment_terms as the number 30, while the company below stores "15"
        // as a string; dueDateFollowsTheCustomersOrTheCompanysTerms expects 30 and 15 days
        // respectively.
        db.insertPeople("PEO-2", 1, 1, "", 1, 1, "", "556", "", "bob@x.io", "", "2 Main St", "Springfield", "IL", "62701", "{\"payment_terms\":30}", "Bob",
                "", "{}", "Jones", "", "", "Bolt Co", "US", "", "", "", "", "", "Cactive", "", "U1", 1, 1000L, "1", "1", "{}", false, "", 0L, 0L);
        new DatabaseHelper2(act).insertCompany("1", "USD", 2, "", 0, 1, 1, "", "City", "US", "{\"payment_terms\":\"15\"}", "", "a@b.c", "{}", "{}", "{}", "Shop", "", "",
                "{}", "", "", "", "", "", "U1", "", 0L, false, "", "{}", "", "", 0, 0L, 0L, "en");
        // TAX-1 at 10.0 is the tax the Widget row below points to, giving the 9 of VAT on its 2 x
        // 45.
        db.insertTax("TAX-1", 1, 1, 10.0, "VAT", "P", "0", 0, 0L, "1", "1", false, "", "", 0, 0);
        // Widget: default quantity 2 at 45, taxed VAT; Design: a service at 40 an hour
        db.insertProduct("PRO-1", 1, 1, 2.0, 45.0, "W1", "Widget", "", "U1", "", 0L, "1", false, "", "30", "pc", "USD", "TAX-1", "1", "1", "{}", "", 0L, 0L);
        // The "40" here is the hourly rate the service line picks up in the first test.
        db.insertTask("TASK-1", 1, 1, "", "1", "40", "NO", "", "Design", "0", 0, 1L, "1", false, "", "", "0", "", "", 0, 0);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        AppConstants.planInfo.ownerPlan = 1;   // the list keys need the owner's paid plan
    }

    /**
     * planInfo is static and outlives the test, so it is put back to 0 for whatever runs next.
     */
    @After public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    private static void idle() throws InterruptedException {
        Thread.sleep(500);   // the lists and engines load on AsyncTask threads
        // idleFor then runs the main looper's posted work over up to two seconds of simulated
        // time, delivering what those threads handed back.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The drawer's document key, then the list's add button: the editor it opens. */
    private InvoiceActivity newDocument(String key) throws InterruptedException {
        // The two empty strings are the other navigation arguments, left blank for a plain list
        // screen.
        main.navigateToScreen(key, "", "");
        idle();
        InvoiceListFragment list = (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        com.evdedor.TestSupport.tap(list.getView().findViewById(R.id.floatingAddInvoice));
        idle();
        // Robolectric only records the intent the add button started, so the editor is built here
        // from that same intent and keeps the list's extras.
        InvoiceActivity a = Robolectric.buildActivity(InvoiceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        return a;
    }

    /**
     * Throws ClassCastException if the tagged fragment is not a NewEditFragment.
     */
    private static NewEditFragment editor(InvoiceActivity a) { return (NewEditFragment) a.getSupportFragmentManager().findFragmentByTag("NewEditFragment"); }

    /** The screen an editor's tap started, set up; its result goes back to the editor. */
    private static <T extends Activity> T started(Activity from, Class<T> type) throws InterruptedException {
        // Flushes the main looper first so a start posted by the tap is already queued.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(from).getNextStartedActivity();
        // started screens are queued for the whole app: skips those other screens started meanwhile
        while (i != null && !type.getName().equals(i.getComponent().getClassName())) i = shadowOf(from).getNextStartedActivity();
        // Fails with the expected class name as the message when the queue ran out without a
        // match.
        assertNotNull(type.getName(), i);
        T screen = Robolectric.buildActivity(type, i).setup().get();
        idle();
        return screen;
    }

    private static void back(Activity from, Activity screen) throws InterruptedException {
        // Robolectric does not return results on its own; receiveResult matches the screen's
        // starting intent to the request code it was launched with and calls the editor's
        // onActivityResult.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    private static void pickCustomer(InvoiceActivity a, int row) throws InterruptedException {
        com.evdedor.TestSupport.tap(editor(a).getView().findViewById(R.id.autoCustomerName));
        SubNewInvoiceActivity picker = started(a, SubNewInvoiceActivity.class);
        ListView people = picker.findViewById(R.id.subinvoice_listView);
        // getChildAt counts only the ListView's laid-out children, so row must be on screen.
        com.evdedor.TestSupport.tap(people.getChildAt(row));
        idle();
        back(a, picker);
    }


    /** Row position of a list, once its loader has handed over that many rows. */
    private static View row(RecyclerView rv, int position) {
        // Position 0, for example, waits for an item count of at least 1.
        com.evdedor.TestSupport.waitFor(() -> rv.getAdapter() != null && rv.getAdapter().getItemCount() > position);
        return DocumentListJobsTest.row(rv, position);
    }

    private String lastPk(String table) {
        android.database.Cursor c = db.getWritableDatabase().rawQuery("SELECT pk FROM " + table + " ORDER BY rowid DESC LIMIT 1", null);
        // Returns null on an empty table, which the first test uses to prove a refused save wrote
        // nothing.
        return c.moveToFirst() ? c.getString(0) : null;
    }

    @Test
    public void newInvoiceWithPickedCustomerProductServiceTaxAndShippingSavesAndShowsItsTotals() throws Exception {
        InvoiceActivity a = newDocument("InvoicesKey");
        NewEditFragment f = editor(a);
        // saved without a customer: the editor's own message, and nothing is written
        f.onOptionsItemSelected(new RoboMenuItem(1));
        idle();
        assertEquals("Please select a customer.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertNull(lastPk("invoiceinfo"));
        pickCustomer(a, 0);
        assertFalse(((TextView) f.getView().findViewById(R.id.autoCustomerName)).getText().toString().isEmpty());
        // add product -> the product list's pick: Widget comes with its quantity, price and VAT
        com.evdedor.TestSupport.tap(f.getView().findViewById(R.id.layoutAddProduct));
        // The neutral button of the add dialog is the one that starts the product list.
        com.evdedor.TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        ProductListActivity products = started(a, ProductListActivity.class);
        com.evdedor.TestSupport.tap(row(products.findViewById(R.id.productRecyclerView), 0));
        back(a, products);
        // add service -> the task list's pick: one hour of Design at 40, taxed VAT in its line dialog
        com.evdedor.TestSupport.tap(f.getView().findViewById(R.id.layoutAddTask));
        com.evdedor.TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        TaskListingActivity tasks = started(a, TaskListingActivity.class);
        // The tap goes to the row's mainLayout rather than the row view itself.
        com.evdedor.TestSupport.tap(row(tasks.findViewById(R.id.recyclerviewTaskList), 0).findViewById(R.id.mainLayout));
        back(a, tasks);
        ViewGroup taskLines = f.getView().findViewById(R.id.layoutTask);
        assertEquals(1, taskLines.getChildCount());
        com.evdedor.TestSupport.tap(taskLines.getChildAt(0));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        ((Spinner) ((ViewGroup) shadowOf(d).getView()).getChildAt(4)).setSelection(1);   // No Tax, VAT 10%
        com.evdedor.TestSupport.tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        // shipping 5
        com.evdedor.TestSupport.tap(f.getView().findViewById(R.id.layoutShippingCostSummary));
        d = ShadowAlertDialog.getLatestAlertDialog();
        ((EditText) shadowOf(d).getView()).setText("5");
        com.evdedor.TestSupport.tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        f.onOptionsItemSelected(new RoboMenuItem(1));
        idle();
        // 2 x 45 + 1 x 40 = 130, VAT 9 + 4, shipping 5
        TableInvoiceInfo inv = db.getInvoiceInfo(lastPk("invoiceinfo"));
        assertEquals("PEO-1", inv.getInvoiceToPeople());
        assertEquals(130.0, inv.getSubTotal(), 1e-9);
        // Subtotal and total are doubles, but the tax comes back as text already formatted to two
        // decimals.
        assertEquals("13.00", inv.getTaxValue());
        assertEquals(148.0, inv.getTotal(), 1e-9);
        assertEquals("PRO-1", db.getItemLineInfo(inv.getPk()).get(0).getItemLineToItem());
        // its detail, opened from the list's row
        main.navigateToScreen("InvoicesKey", "", "");
        idle();
        InvoiceListFragment list = (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        RecyclerView rows = list.getView().findViewById(R.id.recyclerviewInvoiceList);
        com.evdedor.TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 1);
        com.evdedor.TestSupport.tap(row(rows, 0).findViewById(R.id.frontLayout));
        idle();
        // The list lives in MainActivity, so the detail screen is taken from main's started queue,
        // not the editor's.
        InvoiceActivity detailScreen = started(main, InvoiceActivity.class);
        View detail = detailScreen.getSupportFragmentManager().findFragmentByTag("NewEditFragment").getView();
        assertEquals("130.00", ((TextView) detail.findViewById(R.id.tvSubTotalValue)).getText().toString());
        assertEquals("5.00", ((TextView) detail.findViewById(R.id.tvShippingCostValue)).getText().toString());
        assertEquals("148.00", ((TextView) detail.findViewById(R.id.tvTotalValue)).getText().toString());
        // The tax row's text holds the name, two spaces, then the amount.
        assertEquals("VAT  13.00", ((TextView) ((ViewGroup) detail.findViewById(R.id.layoutTax)).getChildAt(0)).getText().toString());
    }

    @Test
    public void creditNoteSavesItsTotal() throws Exception {
        InvoiceActivity a = newDocument("CreditNotesKey");
        pickCustomer(a, 0);
        // Typed lines read name, quantity, rate, discount percent: 2 x 30 + 1 x 15 = 75.
        com.evdedor.TestSupport.typeLine(editor(a), "Refund,2,30,0");
        com.evdedor.TestSupport.typeLine(editor(a), "Fee,1,15,0");
        editor(a).onOptionsItemSelected(new RoboMenuItem(1));
        idle();
        com.evdedor.db.model.TableCreditNoteInfo note = db.getCreditNoteInfo(lastPk("creditnoteinfo"));
        assertEquals(75.0, note.getTotal(), 1e-9);
        // Nothing is paid on a new credit note, so the amount due equals the total.
        assertEquals(75.0, note.getAmountDue(), 1e-9);
    }

    @Test
    public void dueDateFollowsTheCustomersOrTheCompanysTerms() throws Exception {
        // Milliseconds in one day.
        long day = 86400000L;
        for (int customer = 0; customer < 2; customer++) {
            InvoiceActivity a = newDocument("InvoicesKey");
            pickCustomer(a, customer);
            com.evdedor.TestSupport.typeLine(editor(a), "Widget,1,10,0");
            editor(a).onOptionsItemSelected(new RoboMenuItem(1));
            idle();
            TableInvoiceInfo inv = db.getInvoiceInfo(lastPk("invoiceinfo"));
            // The expected term comes from the customer actually saved, so the test holds
            // whichever order the picker lists people in; Ann has no terms of her own and falls
            // back to the company's 15.
            long days = "PEO-2".equals(inv.getInvoiceToPeople()) ? 30 : 15;
            // The one-minute tolerance covers clock time passing between entry and due dates
            // during the save.
            assertEquals(days * day, inv.getDueDate() - inv.getEntryDate(), 60000);
        }
    }

    @Test
    public void recurringInvoiceKeepsItsIntervalAndEnd() throws Exception {
        InvoiceActivity a = newDocument("InvoicesKey");
        pickCustomer(a, 0);
        com.evdedor.TestSupport.typeLine(editor(a), "Hosting,1,20,0");
        com.evdedor.TestSupport.typeLine(editor(a), "Domain,1,5,0");
        // Menu item id 2 starts RecurringActivity rather than saving.
        editor(a).onOptionsItemSelected(new RoboMenuItem(2));   // Recurring
        RecurringActivity recurring = started(a, RecurringActivity.class);
        ((Spinner) recurring.findViewById(R.id.spinnerRecurring)).setSelection(3);   // Monthly
        ((android.widget.DatePicker) recurring.findViewById(R.id.datePickerRecurring)).updateDate(2027, 5, 30);
        shadowOf(recurring).clickMenuItem(R.id.action_done);
        back(a, recurring);
        editor(a).onOptionsItemSelected(new RoboMenuItem(1));
        idle();
        TableInvoiceInfo inv = db.getInvoiceInfo(lastPk("invoiceinfo"));
        assertEquals(1, (int) inv.isRecurring());
        // The interval is stored as a count and a unit, joined here into one string to compare.
        assertEquals("1 Month", inv.getRecurringIntervalInDay() + " " + inv.getRecurringIntervalInString());
        java.util.Calendar end = java.util.Calendar.getInstance();
        end.setTimeInMillis(Long.parseLong(inv.getRecurringEndDate()));
        assertEquals("2027-6-30", end.get(java.util.Calendar.YEAR) + "-" + (end.get(java.util.Calendar.MONTH) + 1) + "-" + end.get(java.util.Calendar.DAY_OF_MONTH));
        // 20 + 5; recurring settings leave the total unchanged.
        assertEquals(25.0, inv.getTotal(), 1e-9);
    }

    @Test
    public void discountPageGivesTheInvoiceItsDiscount() throws Exception {
        InvoiceActivity a = newDocument("InvoicesKey");
        pickCustomer(a, 0);
        com.evdedor.TestSupport.typeLine(editor(a), "Widget,2,50,0");
        com.evdedor.TestSupport.typeLine(editor(a), "Bolt,1,20,0");
        com.evdedor.TestSupport.tap(editor(a).getView().findViewById(R.id.layoutDiscountSummary));
        SubNewInvoiceActivity page = started(a, SubNewInvoiceActivity.class);
        EditText value = page.findViewById(R.id.beforediscount_editText);
        // more than 100 %: the page's own message, and it stays open
        value.setText("150");
        shadowOf(page).clickMenuItem(R.id.action_done);
        idle();
        assertEquals("Discount must be less than or equal to 100%.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // isFinishing staying false shows the page kept itself open after refusing 150.
        assertFalse(page.isFinishing());
        value.setText("10");
        shadowOf(page).clickMenuItem(R.id.action_done);
        back(a, page);
        editor(a).onOptionsItemSelected(new RoboMenuItem(1));
        idle();
        TableInvoiceInfo inv = db.getInvoiceInfo(lastPk("invoiceinfo"));
        // The stored discount code and its amount are joined into a single string for one
        // comparison.
        assertEquals("P|N 10.0", inv.getDiscount() + " " + inv.getDiscountDec());
        // The subtotal is 2 x 50 + 20 = 120 before the discount, and 10 % off it leaves a total of
        // 108.
        assertEquals(120.0, inv.getSubTotal(), 1e-9);
        assertEquals(108.0, inv.getTotal(), 1e-9);
    }

    @Test
    public void purchaseOrderTakesAPickedProductThatHasNoBuyPrice() throws Exception {
        // Anchor has no buy price stored (NULL buyprice, as a synced product can have)
        db.insertProduct("PRO-2", 1, 1, 1.0, 8.0, "A1", "Anchor", "", "U1", "", 0L, "1", false, "", null, "pc", "USD", "", "0", "1", "{}", "", 0L, 0L);
        InvoiceActivity a = newDocument("PurchaseKey");
        NewEditFragment f = editor(a);
        com.evdedor.TestSupport.tap(f.getView().findViewById(R.id.layoutAddProduct));
        com.evdedor.TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEUTRAL));
        ProductListActivity products = started(a, ProductListActivity.class);
        com.evdedor.TestSupport.tap(row(products.findViewById(R.id.productRecyclerView), 0));
        back(a, products);
        ViewGroup lines = f.getView().findViewById(R.id.layoutProduct);
        assertEquals(1, lines.getChildCount());
        // The line shows quantity 1.0 at rate 0.0 where the missing buy price would be.
        assertEquals("Anchor  1.0 x 0.0", ((TextView) lines.getChildAt(0)).getText().toString()); // at no rate, not a crash
    }
}
