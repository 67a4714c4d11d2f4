/*
 * Drives time-log flows through the real screens under Robolectric: rows are seeded with
 * DatabaseHelper, MainActivity.navigateToScreen opens a list, and each intent a screen starts is
 * followed by building the next activity from it by hand. editor() and save() share the static
 * started intent. editor() records the for-result launch the host made, and save() hands RESULT_OK
 * back to the host for that same intent, so editor() must come before save() for each log. Results
 * are checked on the widgets and by raw SQL through q(). The static plan grant set before each
 * test is undone after it.
 */
package app.timelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.AutoCompleteTextView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.listing.ui.ProjectDetailFragment;
import com.evdedor.Invoice.InvoiceActivity;
import com.evdedor.MainActivity;
import com.evdedor.Models.TimelogDetailItem;
import com.evdedor.ProjectTask.TaskListingActivityNew;
import com.evdedor.TimeLog.TimelogActivity;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** Time logs from the drawer: a project's task picked in the editor, the list's search, the detail menu. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TimelogTaskJobsTest {
    /**
     * Runs before each test builds its MainActivity, so the grant is already in place when the
     * drawer is set up. commit() writes the preference synchronously, so it is stored before the
     * activity reads it.
     */
    @Before
    public void plan() {
        // The drawer keys and saving need a bought plan: the test grants owner plan 1 and a purchase itself.
        AppConstants.planInfo.ownerPlan = 1;
        RuntimeEnvironment.getApplication().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE).edit().putBoolean("purchase_found", true).commit();
    }

    /**
     * ownerPlan is a static field that outlives the test, so it is set back to 0 for whatever test
     * runs next.
     */
    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    /** MainActivity's first start copies the language strings in an AsyncTask that makes its activity AppUtils' current one: it ends before the next test's screens. */
    @After
    public void awaitBackgroundWork() { com.evdedor.TestSupport.waitFor(() -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0); }

    /**
     * Advances the paused main looper's clock by two seconds and runs every task due in that span.
     * This covers posted delays such as the drop-down opening after its tap; a shorter step could
     * leave those tasks pending.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

    /**
     * Returns the first row of a query as its columns joined with '|', e.g. "TASK-D|PROJ-1|NO", or
     * null when the query yields no row. A SQL NULL column shows up as the text "null".
     */
    private static String q(String sql) {
        // A fresh helper for each query is closed in finally, so even the early null return leaves
        // no database open.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            if (!c.moveToFirst()) return null;
            StringBuilder b = new StringBuilder(String.valueOf(c.getString(0)));
            for (int i = 1; i < c.getColumnCount(); i++) b.append('|').append(c.getString(i));
            return b.toString();
        } finally { db.close(); }
    }

    /**
     * The intent of the last editor launched. save() passes it back so the host's onActivityResult
     * sees the request that started the editor.
     */
    private static Intent started;

    /** The editor a list's add button starts. */
    private static Fragment editor(Activity host) {
        // Takes the host's next pending for-result launch, so each call needs a fresh tap on an
        // add button first.
        started = shadowOf(host).getNextStartedActivityForResult().intent;
        // The editor is built from that same intent, so it sees the extras the list passed, such
        // as the project shown in tvProjectVal.
        TimelogActivity a = Robolectric.buildActivity(TimelogActivity.class, started).setup().get();
        idle();
        // Returning the form fragment in frameContainer lets callers reach its fields through
        // requireView().
        return a.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    /** Fills notes and the manual h:mm, saves, and hands the editor's result back to the host. */
    private static void save(Activity host, Fragment editor, String notes, String manual) {
        ((EditText) editor.requireView().findViewById(R.id.edtNotes)).setText(notes);
        ((EditText) editor.requireView().findViewById(R.id.edtManual)).setText(manual);
        // Clicking actionDone through the editor's shadow runs the editor's options-item handling
        // as a real tap would. The idle then lets the save finish.
        shadowOf(editor.requireActivity()).clickMenuItem(R.id.actionDone);
        idle();
        // Robolectric doesn't deliver a finished activity's result to its caller, so the host is
        // fed RESULT_OK with an empty intent, as when the editor returns, before the list is read.
        shadowOf(host).receiveResult(started, Activity.RESULT_OK, new Intent());
        idle();
    }

    /**
     * Finds the nth log row while skipping headers. It walks getTimelogDetailTypes() and counts
     * only TimelogDetailItem entries, so for [header, log, log] nth 0 gives position 1 and nth 1
     * gives position 2. It then returns the child with the given id from that position's view
     * holder.
     */
    private static View rowView(TimelogListFragment list, int nth, int id) {
        RecyclerView rv = list.getBinding().recyclerviewTimelogList;
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the next frame lays out a rebound row
        int seen = 0;
        // seen++ == nth compares before incrementing, so the first log matches nth 0.
        for (int i = 0; i < list.getTimelogDetailTypes().size(); i++)
            if (list.getTimelogDetailTypes().get(i) instanceof TimelogDetailItem && seen++ == nth)
                return rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
        // Fewer logs than nth+1: the failure reports the requested index.
        throw new AssertionError(nth);
    }

    @Test
    public void projectLogPicksItsTaskAndTheInvoiceCarriesTheTaskRate() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open(); // values in the orders TimelogDetailFragment2 and TaskEditFragment.saveTask pass them
        db.insertProject("PROJ-1", 1, 1, "1", "", "active", "40", "", "Website", "", "", "0", 0, 1L, "", 1L, 0L);
        // TASK-D belongs to PROJ-1 at rate 70; TASK-O belongs to PROJ-2 at 90 and must not be
        // offered.
        db.insertTask("TASK-D", 1, 1, "PROJ-1", "1", "70", "NO", "", "Design", "0", 0, 1L, "1", false, "", "", "0", "", "", 0, 0);
        db.insertTask("TASK-O", 1, 1, "PROJ-2", "1", "90", "NO", "", "Other", "0", 0, 1L, "1", false, "", "", "0", "", "", 0, 0);
        db.close();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The drawer key puts the project list into the fragment tagged MainNavigation.
        main.navigateToScreen("ProjectsKey", "", "");
        idle();
        app.listing.ui.ProjectListFragment projects = (app.listing.ui.ProjectListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        RecyclerView rv = projects.requireView().findViewById(R.id.recyclerviewProjectList);
        // Tapping the first row's mainLayout starts TaskListingActivityNew, which is built from
        // the next started intent.
        TestSupport.tap(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainLayout));
        TaskListingActivityNew project = Robolectric.buildActivity(TaskListingActivityNew.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        ProjectDetailFragment detail = (ProjectDetailFragment) project.getSupportFragmentManager().findFragmentByTag("ProjectTaskViewMode");
        TestSupport.tap(project.findViewById(R.id.segmentedButtonTimeLog)); // the Time Logs tab, then its add
        idle();
        // the pager slides to the tab only while it is drawn, which Robolectric doesn't do: its add is clicked
        detail.getTimeLogFragment().requireView().findViewById(R.id.floatingAddTimelog).performClick();

        // The editor launched from a project's Time Logs tab comes with that project preset.
        Fragment editor = editor(project);
        AutoCompleteTextView task = editor.requireView().findViewById(R.id.tvTaskVal);
        assertEquals("Website", ((TextView) editor.requireView().findViewById(R.id.tvProjectVal)).getText().toString());
        assertEquals(1, task.getAdapter().getCount()); // only the project's own task
        TestSupport.tap(task); // its drop-down opens a moment later
        idle();
        // The latest popup window is the AutoCompleteTextView's drop-down, and child 0 of its
        // ListView is the first suggestion.
        TestSupport.tap(((android.widget.ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()).getChildAt(0)); // the drop-down row "Design"
        idle(); // the list reports the tap once its pressed state ends
        assertEquals("Design", task.getText().toString());
        // Blank notes and a manual "1:30", which the invoice reads as 1.5 hours.
        save(project, editor, "", "1:30");
        // The log is linked to both the picked task and its project, and is saved as not yet
        // invoiced.
        assertEquals("TASK-D|PROJ-1|NO", q("SELECT timelogtotask, timelogtoproject, iscreatedinvoice FROM timeloginfo"));

        // The project's log list makes the invoice: its line has the task's name, hours and rate.
        TimelogListFragment logs = detail.getTimeLogFragment();
        // Robolectric never shows the window, so a visible state is dispatched by hand, as a shown
        // screen would report it, before the row is clicked.
        project.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);
        rowView(logs, 0, R.id.layoutInvoiced).performClick(); // this build's row offers a stopped log no invoice action
        // The invoice activity is built from the intent the row's click started.
        InvoiceActivity invoice = Robolectric.buildActivity(InvoiceActivity.class, shadowOf(project).getNextStartedActivity()).setup().get();
        idle();
        LinearLayout lines = invoice.findViewById(R.id.layoutTask);
        // 1:30 becomes 1.5 hours and the rate is the task's 70, not the project's 40; the line
        // reads name, two spaces, then hours x rate.
        assertEquals("Design  1.5 x 70.0", ((TextView) lines.getChildAt(0)).getText().toString());
    }

    @Test
    public void searchFiltersAndTheDetailDeletes() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.navigateToScreen("TimeLogsKey", "", "");
        idle();
        TimelogListFragment list = (TimelogListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        TestSupport.tap(list.requireView().findViewById(R.id.floatingAddTimelog));
        save(main, editor(main), "paint walls", "1:00");
        TestSupport.tap(list.requireView().findViewById(R.id.floatingAddTimelog));
        save(main, editor(main), "fix roof", "2:00");
        assertEquals(3, list.getTimelogDetailTypes().size()); // a month header, two logs

        // setQuery with submit false fires only the text-change listener, which filters. With
        // "roof" only the month header and "fix roof" remain, so index 1 is the log.
        list.getBinding().toolBarLayout.searchView.setQuery("roof", false);
        assertEquals(2, list.getTimelogDetailTypes().size());
        assertEquals("fix roof", ((TimelogDetailItem) list.getTimelogDetailTypes().get(1)).getParcelableTimelogDetailArrayList().getNotes());
        // The pk of the filtered log, kept to check afterwards which row was deleted.
        String pk = ((TimelogDetailItem) list.getTimelogDetailTypes().get(1)).getParcelableTimelogDetailArrayList().getPk();

        // Log 0 after filtering is "fix roof", so this tap opens its detail.
        TestSupport.tap(rowView(list, 0, R.id.main_linear));
        // The detail opens in TimelogActivity for result, built here from the intent the row
        // started.
        TimelogActivity detail = Robolectric.buildActivity(TimelogActivity.class, shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        idle();
        Fragment f = detail.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        // Saved as not invoiced; this app type (3) leaves Mark as Invoiced to the invoicing app, Delete is offered.
        assertEquals("NO", q("SELECT iscreatedinvoice FROM timeloginfo WHERE pk='" + pk + "'"));
        PopupMenu menu = more(f);
        assertTrue(menu.getMenu().findItem(R.id.menu_delete).isVisible());
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_delete));
        // The positive button of the delete confirmation carries out the deletion.
        TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        // Two scalar subqueries in one row: the chosen log's isdeleted is 1 and the other's is 0.
        // So only "fix roof" is marked deleted, and the filtered-out "paint walls" is left as it
        // was.
        assertEquals("1|0", q("SELECT (SELECT isdeleted FROM timeloginfo WHERE pk='" + pk + "'), (SELECT isdeleted FROM timeloginfo WHERE pk!='" + pk + "')"));
    }

    /**
     * Taps the detail's layoutMore and returns the popup menu that tap created, the latest one
     * Robolectric has recorded.
     */
    private static PopupMenu more(Fragment detail) {
        TestSupport.tap(detail.requireView().findViewById(R.id.layoutMore));
        idle();
        return ShadowPopupMenu.getLatestPopupMenu();
    }

    @Test
    public void aTaskPickedFromTheTypedDropDownPutsItsOwnDescriptionInNotes() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open(); // the task descriptions in notes, in TaskEditFragment.saveTask's order
        db.insertProject("PROJ-1", 1, 1, "1", "", "active", "40", "", "Website", "", "", "0", 0, 1L, "", 1L, 0L);
        db.insertTask("TASK-D", 1, 1, "PROJ-1", "1", "70", "NO", "Mockups", "Design", "0", 0, 1L, "1", false, "", "", "0", "", "", 0, 0);
        db.insertTask("TASK-S", 1, 1, "PROJ-1", "1", "90", "NO", "Site visit", "Survey", "0", 0, 1L, "1", false, "", "", "0", "", "", 0, 0);
        db.close();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.navigateToScreen("TimeLogsKey", "", "");
        idle();
        TimelogListFragment list = (TimelogListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        TestSupport.tap(list.requireView().findViewById(R.id.floatingAddTimelog));
        Fragment editor = editor(main);
        // pickFirstMatch types "Web" and takes the first suggestion, presetting project PROJ-1 so
        // the task field offers only its two tasks.
        TestSupport.pickFirstMatch(editor.requireView().findViewById(R.id.tvProjectVal), "Web");
        TestSupport.pickFirstMatch(editor.requireView().findViewById(R.id.tvTaskVal), "Sur");
        assertEquals("Survey", ((TextView) editor.requireView().findViewById(R.id.tvTaskVal)).getText().toString());
        // "Site visit" is Survey's description; Design's "Mockups" must not appear.
        assertEquals("Site visit", ((EditText) editor.requireView().findViewById(R.id.edtNotes)).getText().toString());
    }
}
