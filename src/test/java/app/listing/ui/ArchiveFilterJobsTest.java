/*
 * Drives MainActivity's project and service lists through the status filter sheet and checks the
 * archive flag (isdeleted) in the database after archiving and unarchiving. Rows are seeded
 * directly through DatabaseHelper, each screen is opened by its drawer key, and every tap is
 * followed by idling the main looper so posted work runs before anything is asserted. Small
 * helpers read a single SQL value, fetch a laid-out row, swipe a row to reach its archive icon,
 * and pick the sheet's Archive entry. The owner plan is set before each test and cleared after it,
 * and a second @After waits for the AsyncTask pool to drain.
 */
package app.listing.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.ImageView;
import androidx.recyclerview.widget.RecyclerView;
import app.sidemenu.StatusFilterDialog;
import com.evdedor.MainActivity;
import com.evdedor.ProjectTask.TaskListingActivityNew;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The project and service lists' status filter (Active / Archive), and unarchiving from there. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ArchiveFilterJobsTest {
    @Before
    public void plan() { AppConstants.planInfo.ownerPlan = 1; } // the drawer keys need the paid owner plan

    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    /** MainActivity's first start copies the language strings in an AsyncTask that makes its activity AppUtils' current one: it ends before the next test's screens. */
    @After
    public void awaitBackgroundWork() { com.evdedor.TestSupport.waitFor(() -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0); }

    /**
     * Runs the main looper's queued and delayed tasks for one simulated second, which lets
     * fragment transactions and posted list updates settle.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    /**
     * Returns the first column of the first row, or null when the query finds no row; the cursor
     * is closed by try-with-resources and the helper in finally.
     */
    private static String q(String sql) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        } finally { db.close(); }
    }

    /** A list's row as the screen lays it out. */
    private static View shown(RecyclerView rv, int position) {
        // Idling first lets the adapter bind and lay out; otherwise
        // findViewHolderForAdapterPosition can return null for a row that was just added.
        shadowOf(Looper.getMainLooper()).idle();
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    /** The row swiped open, then the touch on its archive / unarchive icon. */
    private static void archiveIcon(RecyclerView rv) {
        // Works on row 0 only, which is Paint in the services test; the swipe comes before the
        // icon tap.
        com.evdedor.TestSupport.swipeLeft(shown(rv, 0));
        com.evdedor.TestSupport.tap(shown(rv, 0).findViewById(R.id.imgArchiveUnarchive));
    }

    /** Ticks the sheet's Archive row and applies it. */
    private static void pickArchive(MainActivity main) {
        idle();
        // The sheet is found by its tag "statusFilter". Position 1 of its list is tapped as the
        // Archive row, then Apply.
        StatusFilterDialog sheet = (StatusFilterDialog) main.getSupportFragmentManager().findFragmentByTag("statusFilter");
        com.evdedor.TestSupport.tap(shown(sheet.requireDialog().findViewById(R.id.statusRecyclerView), 1));
        com.evdedor.TestSupport.tap(sheet.requireDialog().findViewById(R.id.applyBtn));
        idle();
    }

    /**
     * Builds MainActivity fully, lets its start-up settle, then switches the main content to the
     * screen for the given drawer key.
     */
    private static MainActivity open(String key) {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.navigateToScreen(key, "", "");
        idle();
        return main;
    }

    @Test
    public void archivedProjectsAreListedAndUnarchived() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open(); // values in ProjectListFragment.saveProjectDetails' order; the 13th is the archive flag
        // PROJ-1 is live (archive flag 0) and PROJ-2 is archived (flag 1); the two rows otherwise
        // match.
        db.insertProject("PROJ-1", 1, 1, "1", "", "active", "40", "", "Site", "", "", "0", 0, 1L, "", 1L, 0L);
        db.insertProject("PROJ-2", 1, 1, "1", "", "active", "50", "", "Old", "", "", "0", 1, 1L, "", 1L, 0L);
        db.close();
        MainActivity main = open("ProjectsKey");
        // The list fragment sits under the tag MainNavigation.
        ProjectListFragment list = (ProjectListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        // The item's amount field holds the project name here. Before any filter is picked, only
        // the live project is listed.
        assertEquals("Site", list.getProjectTaskList().get(0).amount);
        assertEquals(1, list.getProjectTaskList().size());

        com.evdedor.TestSupport.tap(list.requireView().findViewById(R.id.imgFilter1));
        pickArchive(main);
        // After Archive is picked, the list holds only the archived project.
        assertEquals(1, list.getProjectTaskList().size());
        assertEquals("Old", list.getProjectTaskList().get(0).amount);

        com.evdedor.TestSupport.tap(shown(list.requireView().findViewById(R.id.recyclerviewProjectList), 0).findViewById(R.id.tvMainName));
        // Robolectric only records the started intent, so the project detail screen is built from
        // it by hand.
        TaskListingActivityNew project = Robolectric.buildActivity(TaskListingActivityNew.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        com.evdedor.TestSupport.tap(project.findViewById(R.id.imgUnArchive));
        // Unarchiving on the detail screen writes isdeleted back to 0 for PROJ-2.
        assertEquals("0", q("SELECT isdeleted FROM projectinfo WHERE pk='PROJ-2'"));
    }

    @Test
    public void servicesOfferArchiveThenListTheArchivedOnesToUnarchive() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        for (String n : new String[]{"Paint", "Sand"}) // values in TaskEditFragment.saveTask's order
            db.insertTask("TASK-" + n, 1, 1, "", "1", "10", "NO", "", n, "0", 0, 1L, "1", false, "", "", "0", "", "", 0, 0);
        db.close();
        MainActivity main = open("ServicesTitleKey");
        TaskListFragment list = (TaskListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        RecyclerView rv = list.requireView().findViewById(R.id.recyclerviewTaskList);
        View paint = shown(rv, 0);
        // An unarchived row shows the archive drawable; the shadow records which resource the
        // drawable was made from.
        assertEquals(R.drawable.ic_outline_archive_white, shadowOf(((ImageView) paint.findViewById(R.id.imgArchiveUnarchive)).getDrawable()).getCreatedFromResId());
        archiveIcon(rv);
        idle();
        // Archiving sets Paint's flag to 1 and drops it from the active list, leaving only Sand.
        assertEquals("1", q("SELECT isdeleted FROM taskinfo WHERE pk='TASK-Paint'"));
        assertEquals(1, list.getTaskList().size());

        com.evdedor.TestSupport.tap(list.requireView().findViewById(R.id.imgFilter)); // the toolbar's filter
        pickArchive(main);
        // With Archive picked, only Paint is listed, and its icon switches to the unarchive
        // drawable.
        assertEquals("TASK-Paint", list.getTaskList().get(0).getPk());
        assertEquals(1, list.getTaskList().size());
        View archived = shown(rv, 0);
        assertEquals(R.drawable.ic_outline_unarchive_white, shadowOf(((ImageView) archived.findViewById(R.id.imgArchiveUnarchive)).getDrawable()).getCreatedFromResId());
        archiveIcon(rv);
        idle();
        // The second swipe-and-tap on the same icon puts the flag back to 0.
        assertEquals("0", q("SELECT isdeleted FROM taskinfo WHERE pk='TASK-Paint'"));
    }
}
