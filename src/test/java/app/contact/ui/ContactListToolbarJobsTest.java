/*
 * Robolectric tests of the customer list: search, the edit and selection mode, and the swipe-open
 * row actions. setUp grants the paid plan, starts MainActivity, inserts three "Cactive" customers,
 * then navigates to CustomersKey and keeps the list fragment. The helpers read the displayed pks
 * from the adapter, find a row's view, swipe a row and tap one of its icons, and answer
 * ContactActions' confirmation with Yes. Results are checked through PeopleDetailStore and the
 * adapter's displayed list. The @After methods reset the static plan and wait for the AsyncTask
 * pool to go idle.
 */
package app.contact.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.widget.SearchView;
import androidx.recyclerview.widget.RecyclerView;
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
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ContactListToolbarJobsTest {
    private MainActivity main;
    private ContactListFragment2 list;

    @Before
    public void setUp() {
        // The test grants the paid owner plan the contact keys check for.
        AppConstants.planInfo.ownerPlan = 1;
        // Starting MainActivity here needs the plan set on the line above, and each test's state
        // builds on this activity.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The rows are inserted before navigating, so the list's first load already includes all
        // three.
        add("PEO-A", "Ann");
        add("PEO-B", "Bob");
        add("PEO-C", "Cy");
        main.navigateToScreen("CustomersKey", "", "");
        idle();
        // The list screen is found under the tag "MainNavigation" and used by every helper below.
        list = (ContactListFragment2) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
    }

    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    /** MainActivity's first start copies the language strings in an AsyncTask that makes its activity AppUtils' current one: it ends before the next test's screens. */
    @After
    public void awaitBackgroundWork() { com.evdedor.TestSupport.waitFor(() -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0); }

    /**
     * One second of looper time, long enough for the list reloads these tests trigger.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    /** A customer in the order ContactActions.addPeople writes it. */
    private void add(String pk, String first) {
        DatabaseHelper db = new DatabaseHelper(main);
        db.openDatabase();
        db.insertPeople(pk, 1, 1, "", 1, 1, "", "", "", "", "", "", "", "", "", "{}", first, "Me", "{}",
                "", "", "", "", "", "", "", "", "", "", "Cactive", "", "U1", 1, 1000L, "1", "0", "", false, "", 0L, 0L);
        db.close();
    }

    private PeopleDetail one(String pk) { return new PeopleDetailStore().loadPeopleDetails(main, pk, "ONE", "no").get(0); }

    private List<String> shown() {
        List<String> r = new ArrayList<>();
        // Returns pks in adapter order, which reflects search filtering and any rows removed.
        for (PeopleDetail p : list.contactListAdapter.getDisplayedPeople()) r.add(p.pk);
        return r;
    }

    private View row(int position) {
        RecyclerView rv = list.requireView().findViewById(R.id.recyclerviewContactList);
        // Idling first lets the RecyclerView lay out. Otherwise findViewHolderForAdapterPosition
        // can return null and the next call throws.
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row swiped open, then the touch on its action icon. */
    private void action(int position, int icon) {
        // After the swipe, row() is called again to get the current view holder before tapping the
        // icon it revealed.
        com.evdedor.TestSupport.swipeLeft(row(position));
        com.evdedor.TestSupport.tap(row(position).findViewById(icon));
    }

    /** Waits for ContactActions' question (asked from its background step) and answers Yes. */
    private static void yes() {
        Dialog[] d = new Dialog[1];
        // The array lets the lambda keep the dialog it matched, so the tap below reaches the same
        // one.
        com.evdedor.TestSupport.waitFor(() -> (d[0] = ShadowDialog.getLatestDialog()) instanceof AlertDialog && !(d[0] instanceof android.app.ProgressDialog) && d[0].isShowing());
        com.evdedor.TestSupport.tap(((AlertDialog) d[0]).getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
    }

    @Test
    public void archivePanelArchivesAndTheDetailOffersStatement() throws InterruptedException {
        // Insertion order, which here is also alphabetical by first name.
        assertEquals(Arrays.asList("PEO-A", "PEO-B", "PEO-C"), shown());
        // Ann's archive panel: asks, then archives her; no copy is made.
        action(0, R.id.imgSend);
        idle();
        yes();
        // Archive sets PEO-A's extra info to "2" and leaves PEO-B at "0".
        assertEquals("2", one("PEO-A").getExtraInfo());
        assertEquals("0", one("PEO-B").getExtraInfo());
        // Three rows under "1" and "ALL", as before the archive, confirm that no copy was added.
        assertEquals(3, new PeopleDetailStore().loadPeopleDetails(main, "1", "ALL", "no").size());

        // Bob's row opens his detail with the list's status; its menu offers Statement.
        com.evdedor.TestSupport.tap(row(1).findViewById(R.id.tvMainName));
        idle();
        Intent in = shadowOf(main).getNextStartedActivity();
        assertEquals("Active", in.getStringExtra("statusFilter"));
        // Robolectric only records the started intent, so the detail activity is built from it by
        // hand.
        ContactActivity host = Robolectric.buildActivity(ContactActivity.class, in).setup().get();
        idle();
        com.evdedor.TestSupport.tap(host.findViewById(R.id.layoutMore));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        assertTrue(menu.getMenu().findItem(R.id.menu_statement).isVisible());
        assertTrue(menu.getMenu().findItem(R.id.menu_archive).isVisible());
        // For this active customer, Delete is hidden while Statement and Archive show.
        assertFalse(menu.getMenu().findItem(R.id.menu_delete).isVisible());
    }

    @Test
    public void searchFiltersAndEditReachesTheBulkActions() throws InterruptedException {
        SearchView search = list.requireView().findViewById(R.id.imgSearch);
        // "bo" matches only Bob, and the total label below drops to "1".
        search.setQuery("bo", false);
        idle();
        assertEquals(Arrays.asList("PEO-B"), shown());
        assertEquals("1", ((TextView) list.requireView().findViewById(R.id.tvTotalInvoices)).getText().toString());
        // Clearing the query restores all three rows.
        search.setQuery("", false);
        idle();
        assertEquals(3, shown().size());

        // Edit: rows get check boxes and the footer its select-all box.
        com.evdedor.TestSupport.tap(list.requireView().findViewById(R.id.imgEdit));
        idle();
        assertEquals(View.VISIBLE, list.requireView().findViewById(R.id.footerCheckbox).getVisibility());
        assertEquals(View.VISIBLE, row(0).findViewById(R.id.layoutCheckBox).getVisibility());
        // In selection mode, tapping a name selects the row, so rows 0 and 1 are picked here.
        com.evdedor.TestSupport.tap(row(0).findViewById(R.id.tvMainName));
        idle();
        com.evdedor.TestSupport.tap(row(1).findViewById(R.id.tvMainName));
        idle();
        // A trash panel now acts on every selected contact.
        action(1, R.id.imgDelete);
        idle();
        yes();
        assertEquals("Ctrash", one("PEO-A").source);
        assertEquals("Ctrash", one("PEO-B").source);
        // Trashed rows leave the active list, so only PEO-C remains.
        assertEquals(Arrays.asList("PEO-C"), shown());

        // Done leaves selection mode.
        com.evdedor.TestSupport.tap(list.requireView().findViewById(R.id.imgActionDone));
        idle();
        assertFalse(list.isSelectionActive());
    }

    @Test
    public void unselectingAllThenPickingOneTrashesOnlyThatOne() throws InterruptedException {
        com.evdedor.TestSupport.tap(list.requireView().findViewById(R.id.imgEdit));
        idle();
        View all = list.requireView().findViewById(R.id.footerCheckbox);
        // Two taps on the footer box select every row and then clear them, leaving nothing
        // selected.
        com.evdedor.TestSupport.tap(all); // select all
        com.evdedor.TestSupport.tap(all); // and none again
        // Only row 0 is now selected, so the trash below must touch PEO-A alone.
        com.evdedor.TestSupport.tap(row(0).findViewById(R.id.tvMainName));
        idle();
        action(0, R.id.imgDelete);
        idle();
        yes();
        assertEquals("Ctrash", one("PEO-A").source);
        assertEquals("Cactive", one("PEO-B").source);
        assertEquals("Cactive", one("PEO-C").source);
    }
}
