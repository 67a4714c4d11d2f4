/*
 * Drives the payment screens under Robolectric against the app's database and checks the invoice,
 * payment and credit note rows they leave behind. Each test starts from customer PEO-1 with two
 * Sent invoices of 100 and 50, the older one dated first. The helpers enter an amount through
 * NewEditPaymentActivity, read an invoice back as paid/due/status, and list the keys of live
 * payments, which later steps pass into the detail and edit screens. Other tests write payment
 * rows directly and call PaymentDetailLoader, or feed result pages to PaymentView and its
 * JavaScript bridge. Static state the tests change, the owner plan and the default and app
 * locales, is put back in finally blocks because it outlives a single test.
 */
package com.evdedor.Payment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import app.detail.AppUtils;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import database.DatabaseHelper2;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Pinning the screen qualifiers gives all tests one screen size and density.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PaymentJobsTest {
    /**
     * Plain host activity used only as a Context for the database, preferences, strings and
     * intents; the screens under test are built on their own.
     */
    private AppCompatActivity ctx;
    /**
     * One helper per test, opened in setUp; the helpers below use raw SQL on it to read what the
     * screens stored.
     */
    private DatabaseHelper2 db;

    @Before
    public void setUp() {
        // setup() takes the activity through create, start and resume, so it is ready to serve as
        // a Context.
        ctx = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The instance is dropped, so only what its constructor does matters; it runs before the
        // database helper is made.
        new AppUtils(ctx);
        db = new DatabaseHelper2(ctx);
        db.openDatabase();
        // PEO-1 is the customer whose open invoices a new payment is spread over, since enter()
        // passes it as peoplePk.
        db.insertPeople("PEO-1", 1, 1, "", 1, 1, "", "", "", "ann@x.io", "", "", "", "", "", "{}", "Ann", "", "{}",
                "Lee", "", "", "", "US", "", "", "", "", "", "Cactive", "", "U1", 1, 1000L, "1", "1", "{}", false, "", 0L, 0L);
        // INV-A (total 100, dated 1000) is older than INV-B (total 50, dated 2000), so
        // oldest-first spreading fills INV-A first.
        invoice("INV-A", 100, 1000L);
        invoice("INV-B", 50, 2000L);
    }

    /**
     * Every invoice made here starts Sent for PEO-1 in USD; the one date value fills both its text
     * date fields and its numeric date.
     */
    private void invoice(String pk, double total, long date) {
        db.insertInvoice(pk, 1, 1, 1, 0, "PEO-1", "" + date, "" + date, total, 0.0, 0.0, total, total, "", "", "{}", "Sent",
                "", pk, "", "active", "", "", "USD", "U1", "dev", date, false, "", "", "", "", "", "", "", "", "", 0, "", 0, 0, "");
    }

    /** paid/due/status of one invoice. */
    private String inv(String pk) {
        // moveToFirst assumes the invoice exists, and Double.toString prints whole numbers with
        // .0, so a fully paid 100 reads 100.0/0.0/Paid.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT ammountpaid, ammuntdue, invoicestatus FROM invoiceinfo WHERE pk=?", new String[]{pk})) {
            c.moveToFirst(); return c.getDouble(0) + "/" + c.getDouble(1) + "/" + c.getString(2);
        }
    }

    /**
     * Joins the keys of payment rows with isdeleted 0 by commas, in query order; an empty string
     * means none are left, which the delete tests assert, and the result is passed on unchanged as
     * a payment key extra.
     */
    private String payments() {
        StringBuilder b = new StringBuilder();
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT pk FROM paymentinfo WHERE isdeleted=0", null)) {
            while (c.moveToNext()) b.append(b.length() > 0 ? "," : "").append(c.getString(0));
        }
        return b.toString();
    }

    /** The entry screen as the payments list opens it: type the amount, then Save. */
    private void enter(Intent extras, String amount) {
        // The caller's extras decide new or edit: with a paymentPk extra the screen opens that
        // entry, without one it opens blank; PEO-1 is added in both cases.
        NewEditPaymentActivity a = Robolectric.buildActivity(NewEditPaymentActivity.class,
                extras.setClass(ctx, NewEditPaymentActivity.class).putExtra("peoplePk", "PEO-1")).setup().get();
        // Idling first lets the screen finish its posted setup before the amount is typed.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) a.findViewById(R.id.edtAmountValue)).setText(amount);
        // Menu item 1 is Save; the idle after it lets the save's posted work finish before callers
        // query the database.
        shadowOf(a).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The app started with the paid owner plan (the test sets it back) and its payments list open. */
    private static com.evdedor.MainActivity openPaymentList() {
        com.evdedor.MainActivity main = Robolectric.buildActivity(com.evdedor.MainActivity.class).setup().get();
        // Set after MainActivity is built and before navigating, so the payments screen sees the
        // paid plan; callers reset it to 0 in finally because the field is static.
        constants.AppConstants.planInfo.ownerPlan = 1;
        main.navigateToScreen("PaymentReceivedTitleKey", "", "");
        // idleFor advances the main looper a full second so delayed posts from the navigation run
        // too; the rows themselves load off the main thread and are awaited by the callers.
        shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        return main;
    }

    @Test
    public void newPaymentSpreadsOverOpenInvoicesOldestFirstAndEditReappliesIt() {
        // 120 over invoices of 100 and 50, oldest first: INV-A takes 100 and is Paid, the
        // remaining 20 goes to INV-B, leaving 30 due and the status Partial.
        enter(new Intent(), "120");
        assertEquals("100.0/0.0/Paid", inv("INV-A"));
        assertEquals("20.0/30.0/Partial", inv("INV-B"));
        // Editing the entry down to 60 gives the old amounts back first.
        enter(new Intent().putExtra("paymentPk", payments()), "60");
        // Once the old 100 and 20 are returned, the new 60 goes to INV-A alone: 60 paid, 40 due,
        // while INV-B returns to its untouched 0/50/Sent.
        assertEquals("60.0/40.0/Partial", inv("INV-A"));
        assertEquals("0.0/50.0/Sent", inv("INV-B"));
    }

    @Test
    public void deletingAPaymentRestoresPaidBalanceAndStatus() {
        // Paying 120 changes both invoices, so the delete has two balances to restore.
        enter(new Intent(), "120");
        // The payment row opens PaymentActivity (its detail); Delete, then Yes.
        PaymentActivity detail = Robolectric.buildActivity(PaymentActivity.class,
                new Intent(ctx, PaymentActivity.class).putExtra("paymentPK", payments())).setup().get();
        // Idle lets the detail load the payment before its menu is used.
        shadowOf(Looper.getMainLooper()).idle();
        // Menu item 2 is Delete, which only asks; button1, the dialog's positive button, confirms
        // it.
        shadowOf(detail).clickMenuItem(2);
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        shadowOf(Looper.getMainLooper()).idle();
        // Both invoices return to nothing paid, their full totals due and Sent, and no live
        // payment row remains.
        assertEquals("0.0/100.0/Sent", inv("INV-A"));
        assertEquals("0.0/50.0/Sent", inv("INV-B"));
        assertEquals("", payments());
    }

    @Test
    public void anEntryEditedFromItsDetailScreenShowsAndDeletesItsNewDetails() {
        enter(new Intent(), "120");
        // Opened on the payment just entered so that the edit is started from the detail screen.
        PaymentActivity detail = Robolectric.buildActivity(PaymentActivity.class,
                new Intent(ctx, PaymentActivity.class).putExtra("paymentPK", payments())).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        shadowOf(detail).clickMenuItem(1); // Edit
        // The Edit item only starts NewEditPaymentActivity; Robolectric records that intent
        // without running it, so the test builds the editor from the same intent.
        Intent edit = shadowOf(detail).getNextStartedActivity();
        NewEditPaymentActivity editor = Robolectric.buildActivity(NewEditPaymentActivity.class, edit).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) editor.findViewById(R.id.edtAmountValue)).setText("60");
        shadowOf(editor).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        // Hands the editor's result code and intent back to the detail screen as if the editor had
        // closed; the header check below relies on the detail acting on this result.
        shadowOf(detail).receiveResult(edit, shadowOf(editor).getResultCode(), shadowOf(editor).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
        String header = ((android.widget.TextView) detail.findViewById(R.id.tvInvoiceHeader)).getText().toString();
        // The header must end with 60 formatted by the app's own formatter, not the original 120.
        assertEquals(true, header.endsWith(AppUtils.formatAmount(60.0)));
        shadowOf(detail).clickMenuItem(2); // Delete, then Yes
        TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
        shadowOf(Looper.getMainLooper()).idle();
        // Deleting after the edit removes the edited payment: INV-A is back to 0 paid, 100 due,
        // Sent.
        assertEquals("0.0/100.0/Sent", inv("INV-A"));
        assertEquals("", payments());
    }

    /** A company set to German number format, which MainActivity applies on start: a comma as decimal separator. */
    private java.util.Locale[] germanCompany() {
        // Keeps the JVM default locale and the app's locale so restore() can put both back, since
        // both are static and would carry into later tests.
        java.util.Locale[] was = {java.util.Locale.getDefault(), constants.AppConstants.appLocale};
        // commit() writes synchronously, so the language and country are stored before
        // MainActivity starts on the next line.
        ctx.getSharedPreferences("MI_Pref", 0).edit().putString("Language_code", "de").putString("Language_country", "DE").commit();
        // Only the start matters here; the activity is not kept.
        Robolectric.buildActivity(com.evdedor.MainActivity.class).setup();
        shadowOf(Looper.getMainLooper()).idle();
        return was;
    }

    private static void restore(java.util.Locale[] was) {
        // Index 0 is the JVM default and index 1 the app locale, matching the array germanCompany
        // builds.
        java.util.Locale.setDefault(was[0]);
        constants.AppConstants.appLocale = was[1];
    }

    @Test
    public void anAmountTypedWithTheCompanysDecimalCommaIsPaidAsTyped() {
        java.util.Locale[] was = germanCompany();
        // Restore runs in finally so a failing entry cannot leave the German locale in place; the
        // assert reads afterwards, and Double.toString ignores the locale anyway.
        try { enter(new Intent(), "40,5"); } finally { restore(was); }
        // 40,5 read with the comma as decimal point is 40.5, leaving 59.5 of INV-A's 100 due.
        assertEquals("40.5/59.5/Partial", inv("INV-A"));
    }

    /** One payment split over invoices, as PaymentEntryFragment.save writes it: a row per invoice, all with the payment's number. */
    private void pay(String pk, double part, int number, String invoicePk) {
        // Writes a payment row for PEO-1 without the entry screen; number groups rows into one
        // payment, while part is this row's share for invoicePk.
        db.insertPayment(pk, 1, 1, "1000", part, "", "Cash", "", "U1", "", 1000L, false, number, invoicePk, "PEO-1", 0, 0);
    }

    @Test
    public void anInvoicesPaymentListShowsEachPaymentsOwnAmountForThatInvoice() {
        // INV-C and INV-D exist only so that rows numbered 1 and 2 also point at other invoices.
        invoice("INV-C", 10, 3000L);
        invoice("INV-D", 10, 4000L);
        // Payment 1 spans INV-A (30), INV-B (20) and INV-D (10); payment 2 spans INV-A (50) and
        // INV-C (5).
        pay("PAY-9", 30, 1, "INV-A"); pay("PAY-8", 50, 2, "INV-A"); pay("PAY-7", 20, 1, "INV-B"); pay("PAY-6", 5, 2, "INV-C"); pay("PAY-5", 10, 1, "INV-D");
        java.util.TreeMap<String, String> amounts = new java.util.TreeMap<>(); // the arguments PaymentFragment passes for one invoice
        for (app.detail.PaymentDetail p : new app.detail.PaymentDetailLoader().getGroupedDetails(ctx, "Date", "DESC", "ALL", "PEO-1", "", "INV-A", "", "", 111))
            amounts.put(p.number, p.amount);
        // Each number shows only its INV-A share, 30 and 50, not its total across invoices, which
        // would be 60 and 55; the TreeMap orders by number so the string is stable.
        assertEquals("{1=30.0, 2=50.0}", amounts.toString());
    }

    @Test
    public void aPaymentSplitOverInvoicesLoadsOneToManyAsOneNoteWithAllItsRows() {
        // PAY-9 and PAY-7 share number 1 across two invoices; PAY-6 has number 2 on INV-B.
        pay("PAY-9", 30, 1, "INV-A"); pay("PAY-7", 20, 1, "INV-B"); pay("PAY-6", 5, 2, "INV-B");
        // Asked with PAY-9 alone, the oneToMany load has to gather the other rows that share its
        // number.
        java.util.ArrayList<app.detail.ItemDetails> notes = new app.detail.PaymentDetailLoader().getCreditNotes(ctx, "oneToMany", "PAY-9", "", "", "");
        assertEquals(1, notes.size());
        // One note whose id lists both number-1 rows; PAY-6 is left out, though it is on PAY-7's
        // invoice, because its number differs.
        assertEquals("PAY-7,PAY-9", notes.get(0).id);
    }

    @Test
    public void aPaymentRowsSwipedDeleteTakesATouchAndGivesTheInvoiceItsBalanceBack() throws Exception {
        // 40 goes to INV-A alone (40 paid, 60 due), so the list has one payment to swipe.
        enter(new Intent(), "40");
        com.evdedor.MainActivity main = openPaymentList();
        // The try block keeps the owner plan reset even if a wait or tap fails.
        try {
            androidx.recyclerview.widget.RecyclerView rows = main.findViewById(R.id.paymentRecyclerView);
            TestSupport.waitFor(() -> rows.findViewHolderForAdapterPosition(0) != null); // the list loads on an AsyncTask thread
            android.view.View row = rows.findViewHolderForAdapterPosition(0).itemView;
            // Swiping the row left exposes its delete area, which is then tapped as a touch on
            // that view.
            TestSupport.swipeLeft(row);
            TestSupport.tap(row.findViewById(R.id.layoutDelete));
            // The delete asks first; button1 confirms it.
            TestSupport.tap(ShadowDialog.getLatestDialog().findViewById(android.R.id.button1));
            shadowOf(Looper.getMainLooper()).idle();
        } finally { constants.AppConstants.planInfo.ownerPlan = 0; }
        assertEquals("", payments());
        // INV-A gets its 40 back: nothing paid, 100 due, Sent.
        assertEquals("0.0/100.0/Sent", inv("INV-A"));
    }

    @Test
    public void aCreditNoteAppliedBeyondItsBalanceIsUsedUpNotOverdrawn() {
        // CRE-1 belongs to PEO-1 with 30 left; its status text is taken from the app's string
        // resource rather than a literal.
        db.insertCreditNote("CRE-1", 1, 1, 1, 1, 1, "PEO-1", "1000", "2000", 0.0, 30.0, 0.0, "0", 30.0, "USD", "", "", "", "", "",
                "", ctx.getString(R.string.menu_unused), "", "1", "", "", "", "active", 0.0, "", "1", "", "0", 0, 1000L, false, 1000L, 1000L, 0);
        // A blank entry screen for PEO-1, with no payment key.
        NewEditPaymentActivity a = Robolectric.buildActivity(NewEditPaymentActivity.class,
                new Intent(ctx, NewEditPaymentActivity.class).putExtra("peoplePk", "PEO-1")).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.tap(a.findViewById(R.id.tvCreditNote)); // its picker hands back credit note 1, with 30 left
        // getNextStartedActivity takes the picker intent the tap started, and the result answers
        // it with CRE-1 and number 1.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), android.app.Activity.RESULT_OK,
                new Intent().putExtra("creditPK", "CRE-1").putExtra("creditNumber", "1"));
        ((EditText) a.findViewById(R.id.edtAmountValue)).setText("50");
        // Saves 50 against a note that has only 30 left.
        shadowOf(a).clickMenuItem(1);
        shadowOf(Looper.getMainLooper()).idle();
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT ammountpaid, amountdue FROM creditnoteinfo WHERE pk='CRE-1'", null)) {
            c.moveToFirst();
            // The note ends fully used, 30 paid and 0 due, rather than 50 paid with a negative
            // due.
            assertEquals("30.0/0.0", c.getDouble(0) + "/" + c.getDouble(1));
        }
    }

    @Test
    public void twoCustomersSelectedOneWithASplitPaymentAreNotOfferedOneLocalMail() throws Exception {
        // A second customer, PEO-2, with one invoice of 40 of its own.
        db.insertPeople("PEO-2", 1, 1, "", 1, 1, "", "", "", "bob@x.io", "", "", "", "", "", "{}", "Bob", "", "{}",
                "Jones", "", "", "", "US", "", "", "", "", "", "Cactive", "", "U1", 1, 1000L, "1", "1", "{}", false, "", 0L, 0L);
        db.insertInvoice("INV-C", 1, 1, 1, 0, "PEO-2", "3000", "3000", 40.0, 0.0, 0.0, 40.0, 40.0, "", "", "{}", "Sent",
                "", "INV-C", "", "active", "", "", "USD", "U1", "dev", 3000L, false, "", "", "", "", "", "", "", "", "", 0, "", 0, 0, "");
        enter(new Intent(), "120");   // Ann's one payment over INV-A and INV-B: a single row
        // Inserted directly with number 2, so the list holds two rows for two different customers.
        db.insertPayment("PAY-B", 1, 1, "1000", 40.0, "", "Cash", "", "U1", "", 2000L, false, 2, "INV-C", "PEO-2", 0, 0);   // Bob's
        com.evdedor.MainActivity main = openPaymentList();
        try {
            androidx.recyclerview.widget.RecyclerView rows = main.findViewById(R.id.paymentRecyclerView);
            // Waits until position 1 is bound, meaning both rows are on screen, before selecting.
            TestSupport.waitFor(() -> rows.findViewHolderForAdapterPosition(1) != null);
            // action_edit turns on selection before the footer checkbox is used.
            shadowOf(main).clickMenuItem(R.id.action_edit);
            TestSupport.tap(main.findViewById(R.id.footerCheckbox));   // select both rows
            // action_filter opens the popup that holds the mail item checked below.
            shadowOf(main).clickMenuItem(R.id.action_filter);
        } finally { constants.AppConstants.planInfo.ownerPlan = 0; }
        // with the system's mail app, one mail goes to one customer only
        android.widget.PopupMenu menu = org.robolectric.shadows.ShadowPopupMenu.getLatestPopupMenu();
        // With two customers selected, the mail item is hidden.
        assertEquals(false, menu.getMenu().findItem(R.id.menu_email).isVisible());
    }

    /** The pay screen reads the result page of the app's own server to its bridge, not another site's. */
    @Test
    public void thePayScreenReadsOnlyItsOwnServersResultPage() {
        // Builds the pay page URL the way the app does; payResult uses the same arguments.
        String pay = new AppUtils(ctx).getPaymentUrl("stripe", "USD", "", "yes", new java.util.ArrayList<>(), "ann@x.io", "", "0", false);
        PaymentView a = Robolectric.buildActivity(PaymentView.class, new Intent(ctx, PaymentView.class).putExtra("url", pay)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView page = a.findViewById(R.id.webViewPayment);
        // The test calls the WebViewClient by hand, because Robolectric's WebView loads no real
        // pages.
        android.webkit.WebViewClient client = shadowOf(page).getWebViewClient();
        client.onPageFinished(page, pay); // the pay page has loaded
        // The result path on a different host must not start the bridge script.
        client.onPageFinished(page, "https://example.com/payment/payment_gateway_result/1_3?transaction_id=1");
        // No showHTML call was loaded, so the foreign page was not read.
        assertEquals(false, shadowOf(page).getLastLoadedUrl().contains("showHTML"));
        // The same path under paymentBaseUrl is accepted and the view loads a javascript: URL
        // calling HtmlViewer.showHTML.
        client.onPageFinished(page, constants.AppConstants.paymentBaseUrl + "payment_gateway_result/1_3?transaction_id=1");
        assertEquals(true, shadowOf(page).getLastLoadedUrl().startsWith("javascript:HtmlViewer.showHTML('"));
    }

    /** The pay screen at its server's result page, whose script hands the page (the encrypted answer) to the bridge on another thread. */
    private void payResult(String answer) throws Exception {
        String pay = new AppUtils(ctx).getPaymentUrl("stripe", "USD", "", "yes", new java.util.ArrayList<>(), "ann@x.io", "", "0", false);
        PaymentView a = Robolectric.buildActivity(PaymentView.class, new Intent(ctx, PaymentView.class).putExtra("url", pay)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        android.webkit.WebView page = a.findViewById(R.id.webViewPayment);
        shadowOf(page).getWebViewClient().onPageFinished(page, pay); // the pay page has loaded, then the result page
        // transaction_id T1 matches the transaction id in the success answer the tests pass.
        shadowOf(page).getWebViewClient().onPageFinished(page, constants.AppConstants.paymentBaseUrl + "payment_gateway_result/1_3?transaction_id=T1");
        // The last loaded URL is the javascript: call that would send the page to the bridge.
        String script = shadowOf(page).getLastLoadedUrl();
        // Takes the quoted text between (' and '+ in that script, the prefix it puts before the
        // page markup, then adds a minimal page whose body is the answer encrypted with
        // CryptoUtils, so showHTML gets input shaped like the script's own.
        String html = script.substring(script.indexOf("('") + 2, script.indexOf("'+")) + "<html><body>" + app.config.CryptoUtils.encrypt("YOUR_ENCRYPTION_KEY", answer) + "</body></html>";
        // The bridge is looked up under HtmlViewer, the name the script calls.
        PaymentView.PaymentJsBridge bridge = (PaymentView.PaymentJsBridge) shadowOf(page).getJavascriptInterface("HtmlViewer");
        // showHTML runs on its own thread, as a JavaScript bridge call does, and join waits at
        // most 30 seconds for it so a hang cannot stall the suite.
        Thread js = new Thread(() -> bridge.showHTML(html));
        js.start();
        js.join(30000);
        // Idling after the join runs whatever the bridge posted to the main thread, such as the
        // balance update or the alert.
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void aPaymentMadeOnThePayPageMarksTheInvoiceInACommaDecimalCompany() throws Exception {
        java.util.Locale[] was = germanCompany();
        try {
            // Success code 200 with a payload that pays 40 on INV-A.
            payResult("{\"success\":200,\"data\":{\"payload\":{\"is_callback\":\"yes\",\"transaction_id\":\"T1\",\"payment_type\":\"card\","
                    + "\"invoice_details\":[{\"uniqueinvoiceid\":\"INV-A\",\"amount\":40}]}}}");
        } finally { restore(was); }
        // 40 paid of 100, 60 due, Partial, with the comma decimal locale active while the answer
        // was handled.
        assertEquals("40.0/60.0/Partial", inv("INV-A"));
    }

    @Test
    public void aRefusedPaymentOnThePayPageShowsItsAlert() throws Exception {
        // Code 201 with a message is the refused case.
        payResult("{\"success\":201,\"message\":\"Authentication failed.\"}");
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals(true, alert != null && alert.isShowing());
        // The alert shows the server's message text as sent.
        assertEquals("Authentication failed.", ((android.widget.TextView) alert.findViewById(android.R.id.message)).getText().toString());
    }
}
