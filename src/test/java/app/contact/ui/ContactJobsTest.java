/*
 * Robolectric tests that drive the contact screens and the ContactActions bulk actions against the
 * real database. setUp builds a plain AppCompatActivity, builds AppUtils with it, and inserts two
 * contacts: PEO-A with status "Cactive" and PEO-B with "Vactive". Each test then works through
 * MainActivity's vendor list, a numbered ContactActions action, the ContactActivity editor or the
 * detail pager. It checks the result by reloading rows through PeopleDetailStore rather than by
 * reading the screens. The two @After methods reset the static owner plan and wait for the
 * AsyncTask pool to drain, so no state carries over into the next test.
 */
package app.contact.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import app.detail.AppUtils;
import app.detail.PeopleDetail;
import app.detail.PeopleDetailStore;
import com.evdedor.Customers.ContactActivity;
import com.evdedor.MainActivity;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/**
 * Every test runs with the same 411dp by 891dp xxhdpi screen, so the layouts and pagers measure
 * alike from run to run.
 */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ContactJobsTest {
    /**
     * Context for the database, the store and ContactActions. It is rebuilt before each test,
     * while the database rows come only from setUp.
     */
    private AppCompatActivity act;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The AppUtils instance is thrown away and is built only for what its constructor does
        // with act.
        new AppUtils(act);
        // The status passed here is what later assertions read back as source. PEO-B's "Vactive"
        // is what keeps it, and it alone, on the vendor list.
        add("PEO-A", "Ann", "Cactive");
        add("PEO-B", "Bob", "Vactive");
    }

    /**
     * ownerPlan is static, so a value of 1 left by one test would grant the paid plan to the next.
     */
    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    /** MainActivity's first start copies the language strings in an AsyncTask that makes its activity AppUtils' current one: it ends before the next test's screens. */
    @After
    public void awaitBackgroundWork() { com.evdedor.TestSupport.waitFor(() -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0); }

    /** A contact in the order ContactActions.addPeople writes it. */
    private void add(String pk, String first, String status) {
        DatabaseHelper db = new DatabaseHelper(act);
        db.openDatabase();
        // Only the pk, the first name and the status vary between contacts. Every other positional
        // value is the same for each row.
        db.insertPeople(pk, 1, 1, "", 1, 1, "", "", "", "", "", "", "", "", "", "{}", first, "Me", "{}",
                "", "", "", "", "", "", "", "", "", "", status, "", "U1", 1, 1000L, "1", "0", "", false, "", 0L, 0L);
        db.close();
    }

    /**
     * Loads the single row for pk. get(0) throws if no row matches, which fails the test instead
     * of returning null.
     */
    private PeopleDetail one(String pk) { return new PeopleDetailStore().loadPeopleDetails(act, pk, "ONE", "no").get(0); }

    /**
     * Runs the main-looper tasks that fall due within the next 500 ms of Robolectric time.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); }

    /** Runs one ContactActions action as the list does; answers Yes when it asks. */
    private void run(int action, int listType, String... ids) throws Exception {
        // Uses a one-element array so that the anonymous listener can flip the flag the polling
        // lambda reads.
        final boolean[] done = {false};
        // Constructing ContactActions starts the action. The ids are copied into a mutable list,
        // because Arrays.asList gives a fixed-size one.
        new ContactActions(act, new ArrayList<>(Arrays.asList(ids)), action, 0, listType, new ContactActions.ActionListener() {
            public void onDone() { done[0] = true; }
            public void onFailed() { done[0] = true; }
        });
        // Each poll taps Yes on any visible AlertDialog that is not a ProgressDialog.
        // ProgressDialog extends AlertDialog, so it must be excluded by name. onFailed also ends
        // the wait, so a failure shows up only in the assertions that follow.
        com.evdedor.TestSupport.waitFor(() -> {
            android.app.Dialog d = ShadowDialog.getLatestDialog();
            if (d instanceof android.app.AlertDialog && !(d instanceof android.app.ProgressDialog) && d.isShowing()) com.evdedor.TestSupport.tap(((android.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE));
            return done[0];
        });
    }

    @Test
    public void vendorListShowsOnlyVendors() {
        // The test grants the paid owner plan the contact keys check for.
        AppConstants.planInfo.ownerPlan = 1;
        // Shares the class's setUp rows, so the list below must show PEO-B but not PEO-A.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.navigateToScreen("VendorsKey", "", "");
        // Allows a full second, longer than idle(), for the list to load its rows after
        // navigation.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // The screen opened by navigateToScreen is found under the tag "MainNavigation".
        ContactListFragment2 list = (ContactListFragment2) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        ArrayList<PeopleDetail> shown = list.contactListAdapter.getDisplayedPeople();
        assertEquals(1, shown.size());
        assertEquals("PEO-B", shown.get(0).pk);
    }

    @Test
    public void bulkCopyTrashRestoreMoveDelete() throws Exception {
        run(0, 1, "PEO-A");                       // copy as vendor
        // Copying keeps PEO-A in place, so the later steps still act on the original row.
        assertEquals(2, new PeopleDetailStore().loadPeopleDetails(act, "2", "ALL", "no").size());
        run(2, 0, "PEO-A");                       // trash
        // Trash changes the status field, read here as source, while getExtraInfo stays as it was.
        assertEquals("Ctrash", one("PEO-A").source);
        run(4, 0, "PEO-A");                       // restore
        // Restore returns the row to "Cactive", the status it had before trashing.
        assertEquals("Cactive", one("PEO-A").source);
        run(1, 0, "PEO-A");                       // move (archive)
        assertEquals("2", one("PEO-A").getExtraInfo());
        run(5, 0, "PEO-A");                       // back to status 0
        assertEquals("0", one("PEO-A").getExtraInfo());
        // Permanent delete of a trashed customer removes its invoices and marks it status 1.
        DatabaseHelper db = new DatabaseHelper(act);
        db.openDatabase();
        // The sixth argument ties INV-1 to PEO-A, which gives the permanent delete an invoice to
        // remove.
        db.insertInvoice("INV-1", 1, 1, 1, 0, "PEO-A", "1000", "2000", 0.0, 0.0, 0.0, 50.0, 50.0, "", "", "{}", "Due",
                "", "INV-7", "", "active", "", "", "USD", "U1", "dev", 1000L, false, "", "", "", "", "", "", "", "", "", 0, "", 0, 0, "");
        db.close();
        // The row is trashed first, because the delete step asserted below is the one for a
        // trashed customer.
        run(2, 0, "PEO-A");
        run(3, 0, "PEO-A");
        assertEquals("1", one("PEO-A").getExtraInfo());
        // The helper was closed above, so getReadableDatabase opens a fresh handle for this raw
        // read.
        android.database.Cursor k = db.getReadableDatabase().rawQuery("SELECT isdeleted FROM invoiceinfo WHERE pk='INV-1'", null);
        // moveToFirst is false if the row is gone, so the test also fails if the invoice is
        // removed outright instead of flagged.
        assertTrue(k.moveToFirst() && k.getInt(0) == 1);
        k.close();
        db.close();
    }

    /** Opens the editor as the list's FAB (pk "") or the detail's edit (a pk) does; returns its Details page. */
    private ContactEditFragment2.DetailsPage edit(String pk) {
        // Sets the host and editor fields that save() relies on, so edit must run before each
        // save.
        host = Robolectric.buildActivity(ContactActivity.class, new Intent().putExtra("selectedContactType", 0).putExtra("peoplePk", pk)).setup().get();
        idle();
        editor = (ContactEditFragment2) host.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        // The editor's first child fragment is its Details page.
        return (ContactEditFragment2.DetailsPage) editor.getChildFragmentManager().getFragments().get(0);
    }

    /**
     * Replaced on every edit call, so save() acts on the activity opened last.
     */
    private ContactActivity host;
    private ContactEditFragment2 editor;

    private void save() {
        androidx.appcompat.widget.Toolbar t = editor.getView().findViewById(R.id.toolBarLayoutPhone);
        // Item 0 of the phone toolbar menu is used as the save action. performIdentifierAction
        // returns false if nothing handles it.
        assertTrue(t.getMenu().performIdentifierAction(t.getMenu().getItem(0).getItemId(), 0));
        idle();
    }

    @Test
    public void createThenEditContactThroughTheEditor() {
        // An empty pk opens the editor for a new contact. The stored pk comes back in the result
        // intent.
        ContactEditFragment2.DetailsPage page = edit("");
        page.getBinding().firstNameEdit.setText("Cy");
        page.getBinding().companyNameEdit.setText("Cy Ltd");
        page.getBinding().cityEdit.setText("Oslo");
        save();
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        String pk = shadowOf(host).getResultIntent().getStringExtra("peoplePk");
        assertEquals("Cy", one(pk).firstName);
        // The store returns the company name in the street field.
        assertEquals("Cy Ltd", one(pk).street);
        // Edit: the form refills from the stored contact and the save overwrites the same row.
        page = edit(pk);
        assertEquals("Oslo", page.getBinding().cityEdit.getText().toString());
        page.getBinding().cityEdit.setText("Bergen");
        save();
        // The city comes back in the phone field, and the unchanged company shows the same row was
        // overwritten.
        assertEquals("Bergen", one(pk).phone);
        assertEquals("Cy Ltd", one(pk).street);
    }

    @Test
    public void aCurrencyPickedOnTheSettingsTabShowsItsCodeAndSavesItsLocale() throws Exception {
        edit("PEO-A");
        ((androidx.viewpager.widget.ViewPager) editor.requireView().findViewById(R.id.newEditContactViewPager)).setCurrentItem(1); // the Settings tab
        idle();
        android.widget.AutoCompleteTextView field = editor.getChildFragmentManager().getFragments().get(1).requireView().findViewById(R.id.autoCurrencyValue);
        java.util.List<com.evdedor.Models.CurrencyModel> all = ((app.adapter.CurrencyAdapter) field.getAdapter()).currencies;
        int de = 0;
        while (!all.get(de).getIdentifier().equals("de_DE")) de++;
        field.showDropDown();
        assertTrue(field.isPopupShowing());
        // AutoCompleteTextView keeps its dropdown in the private mPopup field, so reflection is
        // the only way to reach the ListPopupWindow and click a row.
        java.lang.reflect.Field popup = android.widget.AutoCompleteTextView.class.getDeclaredField("mPopup");
        popup.setAccessible(true);
        android.widget.ListPopupWindow list = (android.widget.ListPopupWindow) popup.get(field);
        list.setSelection(de); // scrolled to its row
        idle();
        list.performItemClick(de); // and the row picked
        idle();
        // The field shows the currency code and symbol, while the save stores the locale
        // identifier in the imageUrl field.
        assertEquals("EUR €", field.getText().toString());
        save();
        assertEquals("de_DE", one("PEO-A").imageUrl);
    }

    @Test
    public void detailShowsThreeTabsAndTheReminderSwitchSaves() {
        // isDetail opens the detail fragment rather than the editor.
        Intent in = new Intent(act, ContactActivity.class).putExtra("peoplePk", "PEO-A").putExtra("isDetail", true);
        ContactActivity host = Robolectric.buildActivity(ContactActivity.class, in).setup().get();
        idle();
        ContactDetailFragment d = (ContactDetailFragment) host.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        androidx.viewpager.widget.ViewPager pager = d.getView().findViewById(R.id.contactDetailViewpager);
        assertEquals(3, pager.getAdapter().getCount());
        // Position 2 is the third tab. Selecting it lets the pager create the PeopleDetailFragment
        // that the loop then finds.
        pager.setCurrentItem(2);
        idle();
        PeopleDetailFragment settings = null;
        // Keeps the last PeopleDetailFragment among the children. If none exists, settings stays
        // null and the next line throws.
        for (androidx.fragment.app.Fragment f : d.getChildFragmentManager().getFragments())
            if (f instanceof PeopleDetailFragment) settings = (PeopleDetailFragment) f;
        ((android.widget.CompoundButton) settings.getView().findViewById(R.id.switchPayment)).setChecked(true);
        assertEquals("1", one("PEO-A").extra2);
    }

}
