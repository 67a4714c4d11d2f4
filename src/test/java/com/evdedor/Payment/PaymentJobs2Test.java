/*
 * Robolectric tests for payment screens reached from MainActivity's drawer and from the screens
 * they open. setUp builds MainActivity, opens DatabaseHelper2, reads the "MI_Pref" preferences and
 * raises the static owner plan, and clearPlan resets the plan after each test. The helpers read a
 * row as text by joining every TextView's text with "|" after each, so asserts can match whole
 * words such as "|Cash|". started drains an activity's queue of started intents until one for the
 * wanted class appears, and each next screen is built from that intent. A local backend, started
 * once per class, serves the payment method icons.
 */
package com.evdedor.Payment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.ContentValues;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.paymentmethod.AddPaymentMethodActivity;
import com.evdedor.MainActivity;
import com.evdedor.Models.PaymentMethodModel;
import com.evdedor.PaymentSetup;
import com.evdedor.TestSupport;
import com.evdedor.Customers.ContactActivity;
import com.evdedor.Settings.CompanyActivity;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper2;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Payment jobs from the drawer: the received/made lists, a contact's payments, online method setup, a method's icon. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PaymentJobs2Test {
    private MainActivity main;
    private DatabaseHelper2 db;
    private SharedPreferences prefs;

    /** stubs/backend on the port of backend.url: it serves the payment method icons. */
    @BeforeClass
    public static void startBackend() throws Exception { com.evdedor.TestSupport.startBackend(); }

    @AfterClass public static void stopBackend() throws Exception { com.evdedor.TestSupport.stopBackend(); }

    @Before
    public void setUp() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Lets MainActivity's posted startup work settle before any rows are written.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        db = new DatabaseHelper2(main);
        db.openDatabase();
        // Mode 0 is private mode; the tests write the signed-in user id here and read back the
        // saved keys.
        prefs = main.getSharedPreferences("MI_Pref", 0);
        AppConstants.planInfo.ownerPlan = 1; // the test grants the paid owner plan the payment keys check for
    }

    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    /**
     * 600 ms of fake time covers the posted work after a tap or a returned result.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); }

    /** Row i as the screen lays it out, scrolled into view first. */
    private static View row(RecyclerView list, int i) {
        // RecyclerView only binds holders for positions it has laid out, so
        // findViewHolderForAdapterPosition would give null for a row that was never scrolled into
        // view.
        list.scrollToPosition(i);
        shadowOf(Looper.getMainLooper()).idle();
        return list.findViewHolderForAdapterPosition(i).itemView;
    }

    /** The next activity a screen started of the given class. */
    private static Intent started(Activity from, Class<?> screen) {
        // Each getNextStartedActivity call removes an intent from the queue, so intents of other
        // classes queued before the match are dropped. Intents with no component are skipped.
        for (Intent i; (i = shadowOf(from).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) return i;
        throw new AssertionError(screen.getSimpleName() + " was not started");
    }

    private static String texts(View v) {
        // A TextView ends the walk. A row with TextViews showing Ann and 40 reads "Ann|40|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    private static String rows(RecyclerView list) {
        StringBuilder b = new StringBuilder();
        // One line per adapter item, so split("\n") counts rows: trailing empty strings are
        // dropped, and two rows give length 2.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) b.append(texts(row(list, i))).append('\n');
        return b.toString();
    }

    private void person(String pk, String first, String status) {
        // Only pk, first name and status vary. The last name is always Lee, and every other field
        // is fixed.
        db.insertPeople(pk, 1, 1, "", 1, 1, "", "", "", "", "", "", "", "", "", "{}", first, "Lee", "{}",
                "", "", "", "", "US", "", "", "", "", "", status, "", "U1", 1, 1000L, "1", "1", "{}", false, "", 0L, 0L);
    }

    /** A document of the type (1 invoice, 3 bill) to the contact, with one payment of amount against it. */
    private void paid(String pk, int type, String people, double total, double amount) {
        ContentValues v = new ContentValues();
        // number is set to the pk. The amount paid is written both here and on the matching
        // payment below.
        v.put("pk", pk); v.put("type", type); v.put("invoicetopeople", people); v.put("number", pk); v.put("total", total);
        v.put("ammountpaid", amount); v.put("selectedcurrency", "USD"); v.put("invoicestatus", "Partial"); v.put("isdeleted", 0);
        db.getWritableDatabase().insert("invoiceinfo", null, v);
        // The payment is named "PAY-" plus the document pk, points at that pk twice, and carries
        // the contact.
        db.insertPayment("PAY-" + pk, 1, 1, 1_700_000_000_000L, amount, "", "Cash", "", "U1", "", 1000L, 0, pk, pk, people, 0L, 0L);
    }

    /** Opens a drawer key and waits for its payments list to fill. */
    private RecyclerView payments(String key) throws InterruptedException {
        main.navigateToScreen(key, "", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Same tagged fragment the drawer fills; requireView fails at once if the key opened
        // nothing.
        RecyclerView list = main.getSupportFragmentManager().findFragmentByTag("MainNavigation").requireView().findViewById(R.id.paymentRecyclerView);
        // The list is returned as soon as it has a row; rows() then scrolls through every item.
        TestSupport.waitFor(() -> list.getAdapter() != null && list.getAdapter().getItemCount() > 0);
        return list;
    }

    @Test
    public void paymentsReceivedAndPaymentsMadeEachListOnlyTheirOwn() throws Exception {
        person("PEO-A", "Ann", "Cactive");
        person("PEO-V", "Vic", "Vactive");
        paid("INV-1", 1, "PEO-A", 100, 40);
        paid("BILL-1", 3, "PEO-V", 80, 25);
        paid("INV-2", 1, "PEO-A", 60, 15);
        // Ann's two invoice payments belong here, so two rows, both naming Ann.
        String received = rows(payments("PaymentReceivedTitleKey"));
        assertEquals(received, 2, received.split("\n").length);
        assertTrue(received, received.contains("Ann") && !received.contains("Vic"));
        String made = rows(payments("PaymentMadeTitleKey"));
        // Only Vic's payment against the type-3 bill is listed as made.
        assertEquals(made, 1, made.split("\n").length);
        assertTrue(made, made.contains("Vic") && !made.contains("Ann"));
    }

    @Test
    public void aContactsPaymentsOpenFromTheContact() throws Exception {
        person("PEO-A", "Ann", "Cactive");
        person("PEO-B", "Bea", "Cactive");
        paid("INV-1", 1, "PEO-A", 100, 40);
        paid("INV-2", 1, "PEO-A", 50, 10);
        paid("INV-3", 1, "PEO-B", 70, 70);
        main.navigateToScreen("CustomersKey", "", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView contacts = main.getSupportFragmentManager().findFragmentByTag("MainNavigation").requireView().findViewById(R.id.recyclerviewContactList);
        // More than one row is awaited because both Ann and Bea are customers, so the loop below
        // can reach either.
        TestSupport.waitFor(() -> contacts.getAdapter() != null && contacts.getAdapter().getItemCount() > 1);
        // Taps the name view of the first row showing Ann, then stops.
        for (int i = 0; i < contacts.getAdapter().getItemCount(); i++) if (texts(row(contacts, i)).contains("Ann")) { TestSupport.tap(row(contacts, i).findViewById(R.id.tvMainName)); break; }
        idle();
        // Built from the intent MainActivity actually started, so the contact screen gets the
        // extras the list sent.
        ContactActivity contact = Robolectric.buildActivity(ContactActivity.class, started(main, ContactActivity.class)).setup().get();
        idle();
        // The overview's paid and due summary opens the contact's payments.
        TestSupport.tap(contact.findViewById(R.id.pieChartLayout));
        Intent toPayments = started(contact, PaymentListingActivity.class);
        // The contact screen marks this intent with comingFrom 15. The default 0 would mean the
        // extra was missing.
        assertEquals(15, toPayments.getIntExtra("comingFrom", 0));
        PaymentListingActivity list = Robolectric.buildActivity(PaymentListingActivity.class, toPayments).setup().get();
        RecyclerView shown = list.findViewById(R.id.paymentRecyclerView);
        TestSupport.waitFor(() -> shown.getAdapter() != null && shown.getAdapter().getItemCount() > 0);
        String text = rows(shown);
        // Ann's payments of 40 and 10 give two rows; Bea's 70 is left out.
        assertEquals(text, 2, text.split("\n").length);
        assertTrue(text, text.contains("Ann") && !text.contains("Bea"));
    }

    /** A company added on its form (as a new user does), then the drawer's Companies list opens it and its accepted payment methods. */
    private AcceptedPaymentActivity acceptedMethods() throws InterruptedException {
        CompanyActivity form = Robolectric.buildActivity(CompanyActivity.class,
                new Intent(main, CompanyActivity.class).putExtra("PK", "").putExtra("isDetail", false)).setup().get();
        idle();
        ((EditText) form.findViewById(R.id.edtCompanyName)).setText("Acme");
        // The name is typed first; tapping imgEdit stores the company, which then appears in the
        // Companies list.
        TestSupport.tap(form.findViewById(R.id.imgEdit));
        idle();
        main.navigateToScreen("CompaniesKey", "", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        RecyclerView companies = main.getSupportFragmentManager().findFragmentByTag("MainNavigation").requireView().findViewById(R.id.company_recycler);
        TestSupport.waitFor(() -> companies.getAdapter() != null && companies.getAdapter().getItemCount() > 0);
        // Taps the first company row; the screen it starts is picked up by class on the next line.
        TestSupport.tap(row(companies, 0));
        idle();
        CompanyActivity company = Robolectric.buildActivity(CompanyActivity.class, started(main, CompanyActivity.class)).setup().get();
        idle();
        // The company's payments section starts the accepted-methods screen for that company.
        TestSupport.tap(company.findViewById(R.id.layoutPayments));
        AcceptedPaymentActivity accepted = Robolectric.buildActivity(AcceptedPaymentActivity.class, started(company, AcceptedPaymentActivity.class)).setup().get();
        RecyclerView methods = accepted.findViewById(R.id.acceptedRecyclerView);
        // The screen is answered only once its method list has rows.
        TestSupport.waitFor(() -> methods.getAdapter() != null && methods.getAdapter().getItemCount() > 0);
        return accepted;
    }

    @Test
    public void theAcceptedMethodsOfferStripeAndItsSetupSavesTheKey() throws Exception {
        AcceptedPaymentActivity accepted = acceptedMethods();
        assertTrue(rows(accepted.findViewById(R.id.acceptedRecyclerView)).contains("Stripe|"));
        // The company pk from the intent is the prefix of the preference keys checked at the end.
        String companyPk = accepted.getIntent().getStringExtra("companyPK");

        // Not signed in: online setup asks for a login and opens nothing.
        while (shadowOf(accepted).getNextStartedActivity() != null) { } // (screens started before)
        // With current_user_id "0", the asserts below expect a dialog and no started screen.
        prefs.edit().putString("current_user_id", "0").commit();
        TestSupport.tap(accepted.findViewById(R.id.layoutOnlinePayment));
        idle();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        ShadowDialog.getLatestDialog().dismiss();
        // Peeking after the drain shows that nothing was started by the tap.
        assertEquals(null, shadowOf(accepted).peekNextStartedActivity());

        // Any other id is taken as signed in, and the same tap now starts PaymentSetup.
        prefs.edit().putString("current_user_id", "7").commit();
        TestSupport.tap(accepted.findViewById(R.id.layoutOnlinePayment));
        PaymentSetup setup = Robolectric.buildActivity(PaymentSetup.class, started(accepted, PaymentSetup.class)).setup().get();
        ArrayList<View> fields = new ArrayList<>();
        setup.getWindow().getDecorView().findViewsWithText(fields, "Stripe", View.FIND_VIEWS_WITH_TEXT);
        assertFalse(fields.isEmpty());
        ViewGroup form = (ViewGroup) fields.get(0).getParent();
        // The two children right after the Stripe label are its account field and its secret
        // field, in that order.
        int at = form.indexOfChild(fields.get(0));
        ((EditText) form.getChildAt(at + 1)).setText("acct_1");
        ((EditText) form.getChildAt(at + 2)).setText("sk_test_1");
        // Searches from the last child backwards, so the last Save button in the form is the one
        // tapped.
        for (int i = form.getChildCount() - 1; i >= 0; i--) if (form.getChildAt(i) instanceof Button && "Save".contentEquals(((Button) form.getChildAt(i)).getText())) { TestSupport.tap(form.getChildAt(i)); break; }
        assertTrue(setup.isFinishing());
        // Both saved values are joined with a space so one assert checks both keys.
        assertEquals("acct_1 sk_test_1", prefs.getString(companyPk + "_1", "") + " " + prefs.getString(companyPk + "_1_secret", ""));
    }

    @Test
    public void aNewPaymentMethodCarriesAPickedIcon() throws Exception {
        AcceptedPaymentActivity accepted = acceptedMethods();
        RecyclerView methods = accepted.findViewById(R.id.acceptedRecyclerView);
        // The last row of the list is the add entry.
        TestSupport.tap(row(methods, methods.getAdapter().getItemCount() - 1)); // "Add New Payments"
        Intent toAdd = started(accepted, AddPaymentMethodActivity.class);
        AddPaymentMethodActivity add = Robolectric.buildActivity(AddPaymentMethodActivity.class, toAdd).setup().get();
        // No title: its message shows and nothing is returned.
        shadowOf(add).clickMenuItem(R.id.action_done);
        assertFalse(add.isFinishing());
        assertEquals("Please Enter Name", String.valueOf(((com.google.android.material.textfield.TextInputLayout) add.findViewById(R.id.inputLayoutTitle)).getError()));

        ((EditText) add.findViewById(R.id.edtTitle)).setText("Venmo");
        TestSupport.tap(add.findViewById(R.id.ivAddPaymentMethodIcon));
        // The icon picker is the same activity class, started from the add screen.
        Intent toIcons = started(add, AcceptedPaymentActivity.class);
        AcceptedPaymentActivity icons = Robolectric.buildActivity(AcceptedPaymentActivity.class, toIcons).setup().get();
        RecyclerView library = icons.findViewById(R.id.recyclerviewPaymentMethodIcons);
        // The rows come from the stub backend, so the class-level backend must be running.
        TestSupport.waitFor(() -> library.getAdapter() != null && library.getAdapter().getItemCount() > 0); // the backend's icon library
        assertTrue(texts(row(library, 0)).contains("Cash|"));
        TestSupport.tap(row(library, 0).findViewById(R.id.rlMainLayout));
        // The path the first icon's image name is expected to end with.
        String url = "files/payment/1.png";
        shadowOf(icons).clickMenuItem(R.id.action_done);
        assertTrue(icons.isFinishing());
        // Robolectric does not pass results between activities built separately, so the picker's
        // result code and intent are handed to the add screen by hand.
        shadowOf(add).receiveResult(toIcons, shadowOf(icons).getResultCode(), shadowOf(icons).getResultIntent());
        idle();
        shadowOf(add).clickMenuItem(R.id.action_done);
        assertTrue(add.isFinishing());
        PaymentMethodModel made = (PaymentMethodModel) shadowOf(add).getResultIntent().getSerializableExtra("PAYMENT_METHOD_MODEL");
        assertEquals("Venmo", made.getName());
        // The image name joins the backend's base URL with the icon path, so both ends are
        // checked.
        assertTrue(made.getImage_name(), made.getImage_name().startsWith(System.getProperty("backend.url")) && made.getImage_name().endsWith(url));
        // Hands the new method back to the list as RESULT_OK, which adds its row.
        shadowOf(accepted).receiveResult(toAdd, Activity.RESULT_OK, shadowOf(add).getResultIntent());
        idle();
        assertTrue(rows(methods).contains("Venmo|"));
    }

    /** The index of the row that shows the text. */
    private static int at(RecyclerView list, String text) {
        // Answers the first row that matches. On failure, the message lists every row's text.
        for (int i = 0; i < list.getAdapter().getItemCount(); i++) if (texts(row(list, i)).contains(text)) return i;
        throw new AssertionError(text + " not in " + rows(list));
    }

    /** The row's delete icon, then the question's Yes. */
    private static void delete(RecyclerView list, String text) {
        TestSupport.tap(row(list, at(list, text)).findViewById(R.id.ivDelete));
        // button1 is the positive button of the confirm dialog.
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        idle();
    }

    @Test
    public void aDeletedPaymentMethodLeavesTheListAndIsNotSaved() throws Exception {
        // A payment whose method is "bank_transfer" puts Bank Transfer in use, so its delete must
        // be refused.
        db.insertPayment("PAY-1", 1, 1, 1_700_000_000_000L, 20.0, "", "bank_transfer", "", "U1", "", 1000L, 0, "PAY-1", "", "", 0L, 0L);
        AcceptedPaymentActivity accepted = acceptedMethods();
        String companyPk = accepted.getIntent().getStringExtra("companyPK");
        RecyclerView methods = accepted.findViewById(R.id.acceptedRecyclerView);
        // Tapping the Cash row marks it accepted; the result below returns "cash".
        TestSupport.tap(row(methods, at(methods, "|Cash|"))); // accepted
        // A method a payment uses: its message shows and the row stays.
        delete(methods, "|Bank Transfer|");
        assertTrue(String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText()).contains("can't be deleted"));
        ShadowDialog.getLatestDialog().dismiss();
        delete(methods, "|Check|");
        String shown = rows(methods);
        // Only Check has gone; the refused Bank Transfer and the untouched methods stay.
        assertTrue(shown, !shown.contains("|Check|") && shown.contains("|Bank Transfer|") && shown.contains("|Cash|") && shown.contains("|Credit Card|"));

        shadowOf(accepted).clickMenuItem(R.id.action_done);
        // Done returns the accepted method's type in lower case.
        assertEquals("cash", shadowOf(accepted).getResultIntent().getStringExtra("paymentType"));
        StringBuilder saved = new StringBuilder();
        // Reads the methods stored for the company, to show that the deletion reached storage and
        // not only the list on screen.
        for (PaymentMethodModel m : db.paymentSettings.getPaymentMethods(companyPk, 1)) saved.append(m.getName()).append('|');
        assertTrue(saved.toString(), !saved.toString().contains("Check|") && saved.toString().contains("Bank Transfer|") && saved.toString().contains("Credit Card|"));
    }
}
