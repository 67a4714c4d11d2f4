/*
 * Robolectric tests that open a new invoice from the invoice list and check what the editor's
 * pages and dialogs store when it is saved. setUp inserts one person and a company, starts
 * MainActivity and raises the owner plan, which clearPlan resets. newInvoice taps the add button,
 * builds InvoiceActivity from the recorded intent, picks a customer on a SubNewInvoiceActivity
 * page and types one line. Robolectric records started activities without running them, so
 * started() builds the next sub-page from the recorded intents, and back() hands its result to the
 * caller. saved() fires the editor's options handler and reads back the newest invoiceinfo row.
 */
package com.evdedor.Invoice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import app.detail.AppUtils;
import app.detail.InvoiceDetailStore;
import app.detail.PaymentDetails;
import com.evdedor.MainActivity;
import com.evdedor.db.model.TableInvoiceInfo;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;
import java.time.Duration;
import java.util.Calendar;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowDialog;

/** The editor's pages (SubNewInvoiceActivity's address pages, the detail row's dates, terms) from the invoice list's add button. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class EditorPagesJobsTest {
    private DatabaseHelper db;
    /**
     * Started in setUp only after the person and company rows exist.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        AppCompatActivity act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new AppUtils(act);
        db = new DatabaseHelper(act);
        db.openDatabase();
        db.insertPeople("PEO-1", 1, 1, "", 1, 1, "", "555", "", "ann@x.io", "", "1 Main St", "Springfield", "IL", "62701", "{}", "Ann",
                "", "{}", "Smith", "", "", "Acme Ltd", "US", "", "", "", "", "", "Cactive", "", "U1", 1, 1000L, "1", "1", "{}", false, "", 0L, 0L);
        new DatabaseHelper2(act).insertCompany("1", "USD", 2, "", 0, 1, 1, "", "City", "US", "{\"payment_terms\":\"15\"}", "", "a@b.c", "{}", "{}", "{}", "Shop", "", "",
                "{}", "", "", "", "", "", "U1", "", 0L, false, "", "{}", "", "", 0, 0L, 0L, "en");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Raised after MainActivity is up, because the plan is only read when a list key is used.
        AppConstants.planInfo.ownerPlan = 1;   // the list keys need the owner's paid plan
    }

    @After public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    private static void idle() throws InterruptedException {
        // The real sleep gives background threads time to finish. idleFor then advances the main
        // looper's clock by two seconds, which also runs delayed posts.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** The drawer's invoice key, the list's add button, a picked customer and one typed line. */
    private InvoiceActivity newInvoice() throws InterruptedException {
        main.navigateToScreen("InvoicesKey", "", "");
        idle();
        InvoiceListFragment list = (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        com.evdedor.TestSupport.tap(list.getView().findViewById(R.id.floatingAddInvoice));
        idle();
        // The add button only records its intent, so the editor is built from that intent here.
        InvoiceActivity a = Robolectric.buildActivity(InvoiceActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        com.evdedor.TestSupport.tap(editor(a).getView().findViewById(R.id.autoCustomerName));
        SubNewInvoiceActivity picker = started(a);
        // Picks the first row of the customer list.
        com.evdedor.TestSupport.tap(((ListView) picker.findViewById(R.id.subinvoice_listView)).getChildAt(0));
        idle();
        back(a, picker);
        // Two at 50 with 0 in the last field, which gives the 100.0 total checked in the dates
        // test.
        com.evdedor.TestSupport.typeLine(editor(a), "Widget,2,50,0");
        return a;
    }

    /**
     * Returns null if no fragment carries the tag; callers chain getView() straight onto it.
     */
    private static NewEditFragment editor(InvoiceActivity a) { return (NewEditFragment) a.getSupportFragmentManager().findFragmentByTag("NewEditFragment"); }

    private static SubNewInvoiceActivity started(Activity from) throws InterruptedException {
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(from).getNextStartedActivity();
        while (i != null && !SubNewInvoiceActivity.class.getName().equals(i.getComponent().getClassName())) i = shadowOf(from).getNextStartedActivity();
        assertNotNull(i);
        SubNewInvoiceActivity page = Robolectric.buildActivity(SubNewInvoiceActivity.class, i).setup().get();
        idle();
        return page;
    }

    private static void back(Activity from, Activity screen) throws InterruptedException {
        // Passes the page's own start intent back, so Robolectric can match it to the recorded
        // start and deliver the page's result code and data to the caller.
        shadowOf(from).receiveResult(screen.getIntent(), shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        idle();
    }

    private TableInvoiceInfo saved(InvoiceActivity a) throws InterruptedException {
        // Sends an item with id 1 to the fragment's handler; the row with the highest rowid is
        // then the invoice just saved, or null if none was written.
        editor(a).onOptionsItemSelected(new RoboMenuItem(1));
        idle();
        android.database.Cursor c = db.getWritableDatabase().rawQuery("SELECT pk FROM invoiceinfo ORDER BY rowid DESC LIMIT 1", null);
        return c.moveToFirst() ? db.getInvoiceInfo(c.getString(0)) : null;
    }

    @Test
    public void billingAndShippingAddressesTypedOnTheirPagesAreSavedWithTheInvoice() throws Exception {
        InvoiceActivity a = newInvoice();
        com.evdedor.TestSupport.tap(editor(a).getView().findViewById(R.id.layoutAddress));
        SubNewInvoiceActivity page = started(a);
        ((EditText) page.findViewById(R.id.first_editText)).setText("9 Elm St");
        ((EditText) page.findViewById(R.id.city_editText)).setText("Dayton");
        ((EditText) page.findViewById(R.id.zip_editText)).setText("45402");
        // The page's done item sets its result, and back() then returns that result to the editor.
        shadowOf(page).clickMenuItem(R.id.action_done);
        back(a, page);
        // The editor's summary joins street and city with a comma; the zip is not shown.
        assertEquals("9 Elm St, Dayton", ((TextView) ((ViewGroup) editor(a).getView().findViewById(R.id.layoutAddress)).getChildAt(0)).getText().toString());
        // the shipping page copies the billing address ("Same as Billing"), then the street is changed
        com.evdedor.TestSupport.tap(editor(a).getView().findViewById(R.id.layoutBillingShipping));
        page = started(a);
        // "Same as" fills the shipping fields from billing, which the city check shows before the
        // street is changed.
        com.evdedor.TestSupport.tap(page.findViewById(R.id.sameas_textview));
        assertEquals("Dayton", ((EditText) page.findViewById(R.id.city_editText)).getText().toString());
        ((EditText) page.findViewById(R.id.first_editText)).setText("Dock 4");
        shadowOf(page).clickMenuItem(R.id.action_done);
        back(a, page);
        TableInvoiceInfo inv = saved(a);
        // Reads the first stored detail record for the saved invoice's pk.
        PaymentDetails read = new InvoiceDetailStore().loadInvoiceDetails(a, inv.getPk(), "ONE", "", "no", "", "", 1).get(0);
        assertEquals("9 Elm St|Dayton|45402", read.billingStreet1 + "|" + read.billingCity + "|" + read.billingZip);
        // Marks that a separate shipping address was stored beside the billing one.
        assertEquals("1", read.secondaryFlag);
        assertEquals("Dock 4|Dayton|45402", read.secondaryStreet1 + "|" + read.secondaryCity + "|" + read.secondaryZip);
    }

    @Test
    public void datesPickedOnTheDetailRowAndTypedTermsAreSaved() throws Exception {
        InvoiceActivity a = newInvoice();
        com.evdedor.TestSupport.tap(editor(a).getView().findViewById(R.id.layoutDetail));
        DatePickerDialog entry = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are zero-based, so 0 is January and this is 10 January 2027.
        entry.updateDate(2027, 0, 10);
        com.evdedor.TestSupport.tap(entry.getButton(DatePickerDialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        DatePickerDialog due = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Confirming the entry date opens a second picker for the due date.
        assertNotSame(entry, due);
        due.updateDate(2027, 1, 9);
        com.evdedor.TestSupport.tap(due.getButton(DatePickerDialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        // The row shows one-based months, so month 0 appears as 01 and month 1 as 02.
        assertEquals("2027-01-10 - 2027-02-09", ((TextView) ((ViewGroup) editor(a).getView().findViewById(R.id.layoutDetail)).getChildAt(0)).getText().toString());
        ((EditText) editor(a).getView().findViewById(R.id.edtTermsCondition)).setText("Net 30, no returns");
        TableInvoiceInfo inv = saved(a);
        // Calendar.MONTH is zero-based too, so the stored dates read back as 0 and 1.
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(inv.getEntryDate());
        assertEquals("2027-0-10", c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DAY_OF_MONTH));
        c.setTimeInMillis(inv.getDueDate());
        assertEquals("2027-1-9", c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-" + c.get(Calendar.DAY_OF_MONTH));
        assertEquals("Net 30, no returns", inv.getTerms());
        // Two items at 50 each give 100.
        assertEquals(100.0, inv.getTotal(), 1e-9);
    }

    @Test
    public void fileAttachedFromThePickerIsSavedWithTheInvoice() throws Exception {
        InvoiceActivity a = newInvoice();
        java.io.File file = new java.io.File(a.getFilesDir(), "receipt.pdf");
        // Writes real bytes so the file exists when its Uri is handed back.
        java.nio.file.Files.write(file.toPath(), "%PDF-1.4".getBytes());
        com.evdedor.TestSupport.tap(editor(a).getView().findViewById(R.id.layoutAttachment));
        shadowOf(Looper.getMainLooper()).idle();
        // The tap starts a GET_CONTENT chooser; its result is returned with a file Uri.
        Intent pick = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, pick.getAction());
        shadowOf(a).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(file)));
        idle();
        // The attachment row shows the picked file's name.
        assertEquals("receipt.pdf", ((TextView) ((ViewGroup) editor(a).getView().findViewById(R.id.layoutAttachment2)).getChildAt(0)).getText().toString());
        TableInvoiceInfo inv = saved(a);
        java.util.List<com.evdedor.db.model.TableImageInfo> images = db.getSpecificImageInfoList(db.getSpecificImageInfoKey(inv.getPk(), "imagetoinvoice", 4));
        assertEquals(1, images.size());
        // What is stored is the file's path as bytes, not the file's contents.
        assertEquals(file.getPath(), new String(images.get(0).getImageData()));
    }
}
