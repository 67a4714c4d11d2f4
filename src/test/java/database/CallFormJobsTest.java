/*
 * Drives the invoice, contact, credit-note and expense screens with simulated taps, swipes and
 * menu picks. It then reads the database directly to check the states those actions wrote. setUp
 * builds a bare activity as the shared context, opens the database and seeds two contacts and a
 * company. newDoc saves a document through the real editor. open builds MainActivity lazily and
 * navigates by drawer key. rows, row and swiped find list rows by their visible text, and started
 * builds the activity a tap asked to launch. pick and yes answer menus and dialogs. Most waits go
 * through idle, because the engines finish on AsyncTask threads and post their results to the main
 * looper.
 */
package database;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.ContentValues;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.detail.AppUtils;
import com.evdedor.Customers.ContactActivity;
import com.evdedor.Invoice.InvoiceActivity;
import com.evdedor.Invoice.InvoiceListFragment;
import com.evdedor.Invoice.NewEditFragment;
import com.evdedor.MainActivity;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Jobs whose data-layer calls read their arguments in the form their first-commit callers pass them. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CallFormJobsTest {
    /**
     * Plain activity used as the context for the helpers, loaders and stores.
     */
    private AppCompatActivity act;
    private DatabaseHelper db;
    /**
     * Stays null until the first open call in a test builds it.
     */
    private MainActivity main;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Registers the activity with AppUtils before any screen or loader needs it.
        new AppUtils(act);
        db = new DatabaseHelper(act);
        db.openDatabase();
        // The tests rely on PEO-1 (Ann, listed as Acme Ltd) and PEO-2 (Bob, listed as Bolt Co).
        com.evdedor.TestSupport.addAnn(db);
        com.evdedor.TestSupport.addBob(db);
        com.evdedor.TestSupport.addCompany(new DatabaseHelper2(act));
    }

    /**
     * ownerPlan is static, so the grant made in open would otherwise carry into later tests.
     */
    @After public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    private static void idle() throws InterruptedException {
        Thread.sleep(800);   // the engines work on AsyncTask threads
        // The sleep lets background work reach its post-back; two seconds of simulated main-looper
        // time then run those callbacks.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A document of the category for the contact, one line (name, qty, rate, discount %), saved through the editor; its pk. */
    private String newDoc(int category, String table, String people, String line) throws InterruptedException {
        // An empty PK opens the editor for a new document; the tests pair category 1 with
        // invoiceinfo, 2 with estimateinfo and 4 with creditnoteinfo.
        InvoiceActivity a = Robolectric.buildActivity(InvoiceActivity.class, new Intent(act, InvoiceActivity.class)
                .putExtra("category", category).putExtra("PK", "").putExtra("peoplePk", people)).setup().get();
        idle();
        NewEditFragment f = (NewEditFragment) a.getSupportFragmentManager().findFragmentByTag("NewEditFragment");
        // The line is one comma-separated string, for example "Widget,1,50,0" for name, quantity,
        // rate and discount percent.
        com.evdedor.TestSupport.typeLine(f, line);
        f.save();
        // The highest rowid is the row just saved; the method returns null if the table is empty.
        // The try block closes the cursor.
        try (android.database.Cursor c = db.getWritableDatabase().rawQuery("SELECT pk FROM " + table + " ORDER BY rowid DESC LIMIT 1", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The drawer's key, as its click runs it; the list fragment it shows. */
    private <T> T open(String key) throws InterruptedException {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
        }
        AppConstants.planInfo.ownerPlan = 1;   // the test grants the owner's paid plan the list keys check for
        main.navigateToScreen(key, "", "");
        idle();
        // The caller's target type decides the cast, so a mismatched fragment throws
        // ClassCastException at the caller's assignment.
        @SuppressWarnings("unchecked") T list = (T) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        return list;
    }

    /** The list's rows once loaded (want -1: any), drawn. */
    private static RecyclerView rows(View list, int id, int want) throws InterruptedException {
        RecyclerView rows = list.findViewById(id);
        // With want below zero, any non-empty adapter ends the wait; otherwise the count must
        // match exactly, so want 0 waits for a list to empty.
        com.evdedor.TestSupport.waitFor(() -> rows.getAdapter() != null && (want < 0 ? rows.getAdapter().getItemCount() > 0 : rows.getAdapter().getItemCount() == want));
        // A timed-out wait is turned into a count mismatch here.
        if (want >= 0) assertEquals(want, rows.getAdapter().getItemCount());
        return rows;
    }

    private static String texts(View v) {
        // Builds a depth-first concatenation of every TextView's text, each followed by "|"; a row
        // showing "Acme Ltd" and "50" gives "Acme Ltd|50|".
        if (v instanceof TextView) return ((TextView) v).getText() + "|";
        StringBuilder b = new StringBuilder();
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) b.append(texts(((ViewGroup) v).getChildAt(i)));
        return b.toString();
    }

    /** The row showing the text, once the list's load has drawn it. */
    private static View row(RecyclerView rows, String text) {
        // Waits until the text appears anywhere in the list, then scans the bound rows to return
        // the first one that contains it.
        com.evdedor.TestSupport.waitFor(() -> texts(rows).contains(text));
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            View r = rows.findViewHolderForAdapterPosition(i).itemView;
            if (texts(r).contains(text)) return r;
        }
        throw new AssertionError(text + " not listed");
    }

    /** The row showing the text swiped open, then its action touched. */
    private static void swiped(RecyclerView rows, String text, int action) {
        View r = row(rows, text);
        // The swipe reveals the row's hidden action buttons, which are tapped next.
        com.evdedor.TestSupport.swipeLeft(r);
        com.evdedor.TestSupport.tap(r.findViewById(action));
    }

    private <T extends android.app.Activity> T started(android.app.Activity from, Class<T> type) throws InterruptedException {
        // Idling first makes sure the tap's startActivity call has been recorded.
        shadowOf(Looper.getMainLooper()).idle();
        Intent i = shadowOf(from).getNextStartedActivity();
        while (i != null && !type.getName().equals(i.getComponent().getClassName())) i = shadowOf(from).getNextStartedActivity();
        assertNotNull(type.getName(), i);
        // Robolectric only records the start, so the screen is built here from the captured
        // intent.
        T screen = Robolectric.buildActivity(type, i).setup().get();
        idle();
        return screen;
    }

    private static MenuItem item(int id) { return ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(id); }

    /** The item of the menu last shown: it shows, it is tapped. */
    private static void pick(int id) throws InterruptedException {
        // A hidden item fails the assertion, with its title as the message.
        assertTrue(String.valueOf(item(id).getTitle()), item(id).isVisible());
        PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
        // Calls the menu's listener directly, as a touch on the item would.
        shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(item(id));
        idle();
    }

    /** The question showing last (not the engine's progress dialog), or null. */
    private static AlertDialog asked() {
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // ProgressDialog extends AlertDialog, so it is excluded explicitly to return only real
        // questions.
        return d != null && d.isShowing() && !(d instanceof android.app.ProgressDialog) ? d : null;
    }

    /** Yes on the question the engine asks (on its AsyncTask's return). */
    private static void yes() throws InterruptedException {
        com.evdedor.TestSupport.waitFor(() -> asked() != null);
        // The positive button is the engine's confirm.
        com.evdedor.TestSupport.tap(asked().getButton(AlertDialog.BUTTON_POSITIVE));
        idle();
    }

    /** getCreditNoteCount/hasCreditNotes as PopupMenus passes them: (status, contact, currency). */
    @Test
    public void invoiceCreditNoteMenuOffersApplyExistingOnlyToACustomerWithAnUnusedCreditNote() throws Exception {
        // Ann's invoice is kept for its currency; Bob's is the control with no credit note.
        String ann = newDoc(1, "invoiceinfo", "PEO-1", "Widget,1,50,0");
        newDoc(1, "invoiceinfo", "PEO-2", "Bolt,1,30,0");
        // Ann has an unused credit note in the invoices' currency (as a credit note copied from an invoice is left)
        ContentValues v = new ContentValues();
        v.put("pk", "CN-1"); v.put("type", 0); v.put("credittopeople", "PEO-1"); v.put("number", "1"); v.put("total", 20.0);
        // The currency is copied from Ann's invoice so the note matches the invoice it would be
        // applied to.
        v.put("selectedcurrency", db.getInvoiceInfo(ann).getSelectedCurrency()); v.put("invoicestatus", "Unused"); v.put("status", "active"); v.put("isdeleted", 0);
        db.getWritableDatabase().insert("creditnoteinfo", null, v);
        InvoiceListFragment list = open("InvoicesKey");
        for (String who : new String[]{"Acme Ltd", "Bolt Co"}) {
            // Both invoices are listed, so the row count is 2; tapping the front layout opens the
            // invoice detail.
            com.evdedor.TestSupport.tap(row(rows(list.getView(), R.id.recyclerviewInvoiceList, 2), who).findViewById(R.id.frontLayout));
            InvoiceActivity detail = started(main, InvoiceActivity.class);
            // Tapping the toolbar opens the document's popup menu.
            com.evdedor.TestSupport.tap(detail.getSupportFragmentManager().findFragmentByTag("NewEditFragment").getView().findViewById(R.id.toolBarLayoutPhone));
            pick(R.id.menu_creditnote);
            assertTrue(item(R.id.menu_create_new).isVisible());
            // Apply existing and the credit note list show only for Acme Ltd, the customer holding
            // the unused note.
            assertEquals(who, who.equals("Acme Ltd"), item(R.id.menu_apply_existing).isVisible());
            assertEquals(who, who.equals("Acme Ltd"), item(R.id.menu_credit_notes).isVisible());
        }
    }

    /** updateInvoiceStatus/updateEstimateStatus(pk, "deleted", x) as the contact's trash passes them. */
    @Test
    public void contactTrashedFromItsDetailTakesItsDocumentsToTrash() throws Exception {
        String invoice = newDoc(1, "invoiceinfo", "PEO-1", "Widget,1,50,0");
        // Both documents belong to Ann; the third is Bob's and must stay untouched.
        String estimate = newDoc(2, "estimateinfo", "PEO-1", "Part,2,10,0");
        String other = newDoc(1, "invoiceinfo", "PEO-2", "Bolt,1,30,0");
        androidx.fragment.app.Fragment contacts = open("CustomersKey");
        com.evdedor.TestSupport.tap(row(rows(contacts.getView(), R.id.recyclerviewContactList, -1), "Ann").findViewById(R.id.mainLayout));
        ContactActivity contact = started(main, ContactActivity.class);
        // The More button opens the contact's menu, whose Trash item asks for confirmation.
        com.evdedor.TestSupport.tap(contact.findViewById(R.id.layoutMore));
        pick(R.id.menu_trash);
        yes();
        assertEquals("Ctrash", new app.detail.PeopleDetailStore().loadPeopleDetails(act, "PEO-1", "ONE", "no").get(0).source);
        // Only Ann's invoice and estimate move to "deleted"; Bob's invoice stays "active".
        assertEquals("deleted deleted active", db.getInvoiceInfo(invoice).getState() + " " + db.getEstimateInfo(estimate).getState() + " " + db.getInvoiceInfo(other).getState());
        // the invoice list shows Bob's; its Trash shows Ann's
        InvoiceListFragment list = open("InvoicesKey");
        // Only Bob's invoice remains in the default list.
        rows(list.getView(), R.id.recyclerviewInvoiceList, 1);
        com.evdedor.TestSupport.tap(list.getView().findViewById(R.id.imgFilter));
        PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().getItem(5));   // All, Draft, Sent, Paid, Void, Trash
        idle();
        swiped(rows(list.getView(), R.id.recyclerviewInvoiceList, 1), "Acme Ltd", R.id.layoutSend);   // in Trash: Restore
        idle();
        yes();   // move the related customer to active too
        // Restoring the invoice and confirming the follow-up question brings back both the contact
        // and the invoice.
        assertEquals("Cactive active", new app.detail.PeopleDetailStore().loadPeopleDetails(act, "PEO-1", "ONE", "no").get(0).source + " " + db.getInvoiceInfo(invoice).getState());
    }

    /** GetCreditDetailByFilter reads the Trash label the credit note list passes as the state the trash writes. */
    @Test
    public void trashedCreditNoteListsUnderTrashAndComesBack() throws Exception {
        // Two credit notes, so the list starts with 2 rows.
        String ann = newDoc(4, "creditnoteinfo", "PEO-1", "Refund,1,20,0");
        newDoc(4, "creditnoteinfo", "PEO-2", "Return,1,15,0");
        InvoiceListFragment list = open("CreditNotesKey");
        swiped(rows(list.getView(), R.id.recyclerviewInvoiceList, 2), "Acme Ltd", R.id.layoutDelete);   // the row's swiped Trash
        idle();
        yes();
        // The trash writes "deleted" to the note's status column.
        assertEquals("deleted", db.getCreditNoteInfo(ann).getStatus());
        // The trashed note leaves the default list, so 1 row remains.
        rows(list.getView(), R.id.recyclerviewInvoiceList, 1);
        com.evdedor.TestSupport.tap(list.getView().findViewById(R.id.imgFilter));
        PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(m.getMenu().getItem(1));   // All, Trash
        idle();
        swiped(rows(list.getView(), R.id.recyclerviewInvoiceList, 1), "Acme Ltd", R.id.layoutSend);   // in Trash: Restore
        com.evdedor.TestSupport.waitFor(() -> !ShadowAlertDialog.getLatestAlertDialog().isShowing());   // its progress gone; it asks nothing, Ann being active
        // After the restore the note is active again, so the Trash view empties to 0 rows.
        assertEquals("active", db.getCreditNoteInfo(ann).getStatus());
        rows(list.getView(), R.id.recyclerviewInvoiceList, 0);
    }
    /** getRecurringExpensePks(recurring pk, the occurrence's date, the end date) as ExpenseBatchHandler passes them. */
    @Test
    public void trashingAllFutureOccurrencesOfARecurringExpenseTrashesThoseFromTheOneChosen() throws Exception {
        // day is one day in milliseconds; occurrence dates are offsets from start.
        long day = 86_400_000L, start = 1_700_000_000_000L;
        // Each entry is pk, parent recurring pk, days after start, and the isrecurring flag; EXP-P
        // is the recurring parent.
        String[][] rows = {{"EXP-P", "", "0", "1"}, {"EXP-1", "EXP-P", "1", "0"}, {"EXP-2", "EXP-P", "2", "0"}, {"EXP-3", "EXP-P", "3", "0"}};
        for (String[] r : rows) {   // a monthly expense of Bob's and three of its occurrences, as a sync brings them
            ContentValues v = new ContentValues();
            v.put("pk", r[0]); v.put("expensetorecurringexpense", r[1]); v.put("date", start + Long.parseLong(r[2]) * day); v.put("isrecurring", Integer.parseInt(r[3]));
            // Only the parent carries the interval; every row ends 30 days after start.
            v.put("recurringintervalinstring", r[1].isEmpty() ? "Monthly" : ""); v.put("recurringenddate", start + 30 * day); v.put("expensetopeople", "PEO-2");
            v.put("category", "Rent"); v.put("discount", 0.0); v.put("expensecost", 10.0); v.put("totalamount", 10.0); v.put("status", "active"); v.put("isdeleted", 0);
            db.getWritableDatabase().insert("expenseinfo", null, v);
        }
        InvoiceListFragment list = open("ExpensesKey");
        // The parent and its three occurrences give 4 rows.
        RecyclerView shown = rows(list.getView(), R.id.recyclerviewInvoiceList, 4);
        java.util.ArrayList<app.detail.MediaItem> items = ((app.adapter.ExpenseAdapter) shown.getAdapter()).getDisplayedItems();
        int two = 0;
        while (!items.get(two).title.equals("EXP-2")) two++;
        shown.scrollToPosition(two);
        // Scrolling and idling bind the row so its view holder exists.
        shadowOf(Looper.getMainLooper()).idle();
        com.evdedor.TestSupport.tap(shown.findViewHolderForAdapterPosition(two).itemView.findViewById(R.id.frontLayout));
        // Expenses open for a result, so the intent is taken from the result-start record.
        Intent opened = shadowOf(main).getNextStartedActivityForResult().intent;
        com.evdedor.Expense.ExpenseActivity detail = Robolectric.buildActivity(com.evdedor.Expense.ExpenseActivity.class, opened).setup().get();
        idle();
        com.evdedor.TestSupport.tap(detail.findViewById(R.id.layoutMore));
        pick(R.id.menu_trash);
        com.evdedor.TestSupport.waitFor(() -> asked() != null);
        AlertDialog ask = asked();
        assertEquals("Trash All Future Expense", ask.getButton(AlertDialog.BUTTON_NEGATIVE).getText().toString());
        // The negative button carries the trash-all-future choice.
        com.evdedor.TestSupport.tap(ask.getButton(AlertDialog.BUTTON_NEGATIVE));
        idle();
        StringBuilder states = new StringBuilder();
        for (String[] r : rows)
            try (android.database.Cursor c = db.getWritableDatabase().rawQuery("SELECT status FROM expenseinfo WHERE pk=?", new String[]{r[0]})) {
                c.moveToFirst();
                states.append(r[0]).append('=').append(c.getString(0)).append(' ');
            }
        // The chosen occurrence is two days in, so EXP-2 and EXP-3 (day 3) are trashed, while
        // EXP-1 (day 1) and the parent stay active.
        assertEquals("EXP-P=active EXP-1=active EXP-2=deleted EXP-3=deleted ", states.toString());
    }
}
