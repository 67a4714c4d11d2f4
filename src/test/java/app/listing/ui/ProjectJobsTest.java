/*
 * Exercises project creation, editing, hour totals, duplication and archiving on the projects list
 * and the project detail screen, and checks each result in the database. A project is created and
 * later edited through the same AlertDialog, whose fields are filled by their position in its
 * LinearLayout. The second test seeds a project and its time logs directly and opens
 * TaskListingActivityNew with the extras a project list sends. The query helper joins every column
 * of the first row with '|', so one assertion can compare several values. The owner plan is set
 * before each test and reset after it, and background AsyncTasks are awaited.
 */
package app.listing.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.evdedor.MainActivity;
import com.evdedor.ProjectTask.TaskListingActivityNew;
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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ProjectJobsTest {
    @Before
    public void plan() { AppConstants.planInfo.ownerPlan = 1; } // the drawer keys and creates need the paid owner plan

    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    /** MainActivity's first start copies the language strings in an AsyncTask that makes its activity AppUtils' current one: it ends before the next test's screens. */
    @After
    public void awaitBackgroundWork() { com.evdedor.TestSupport.waitFor(() -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0); }

    /**
     * One simulated second on the main looper lets the dialog's save and the list refresh finish
     * before anything is checked.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    private static String q(String sql) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            // No row gives null. A null first column becomes an empty string, while a later null
            // column is appended as the text "null".
            if (!c.moveToFirst()) return null;
            StringBuilder b = new StringBuilder(c.getString(0) == null ? "" : c.getString(0));
            for (int i = 1; i < c.getColumnCount(); i++) b.append('|').append(c.getString(i));
            return b.toString();
        } finally { db.close(); }
    }

    /** Fills the project dialog's name, customer and rate fields and saves. */
    private static void projectDialog(String name, String customer, String rate) {
        // The latest AlertDialog is the project dialog that the preceding tap opened.
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        LinearLayout box = (LinearLayout) shadowOf(d).getView();
        ((EditText) box.getChildAt(0)).setText(name);
        // Children 0, 1 and 3 of the dialog's box are the name, customer and rate fields. A null
        // customer leaves that field as it is, as the edit case needs.
        if (customer != null) ((EditText) box.getChildAt(1)).setText(customer);
        ((EditText) box.getChildAt(3)).setText(rate);
        // The positive button saves the project.
        TestSupport.tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
    }

    @Test
    public void projectCreatedWithNewCustomerThenRenamedInTheList() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.navigateToScreen("ProjectsKey", "", "");
        idle();
        ProjectListFragment list = (ProjectListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        // The floating add button opens the new-project dialog.
        TestSupport.tap(list.requireView().findViewById(R.id.floatingAddProject));
        projectDialog("Site", "Acme", "40");
        String pk = q("SELECT pk FROM projectinfo");
        // The join through projecttopeople shows the typed customer name was saved as a new people
        // row and linked to the project; extra1 holds the rate.
        assertEquals("Site|40|Acme", q("SELECT projectname, projectinfo.extra1, firstname FROM projectinfo JOIN people ON people.pk=projecttopeople"));
        assertEquals("Acme", list.getProjectTaskList().get(0).getExtra());

        RecyclerView rv = list.requireView().findViewById(R.id.recyclerviewProjectList);
        rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgInfo).performClick(); // ProjectSelectionAdapter hides this icon
        projectDialog("Site B", null, "45");
        // The edit keeps the same pk, updates the name and rate, and leaves a single project row.
        assertEquals(pk + "|Site B|45|1", q("SELECT pk, projectname, extra1, COUNT(*) FROM projectinfo"));
        // The edit does not create a second customer.
        assertEquals("1", q("SELECT COUNT(*) FROM people"));
    }

    @Test
    public void projectDetailTotalsHoursThenDuplicatesAndArchives() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        db.insertProject("PROJ-1", 1, 1, "1", "", "active", "40", "", "Site", "", "", "0", 0, 1L, "", 1L, 0L);
        // Values in the order TimelogDetailFragment2.saveTimelog passes them: 30 min, 15 min invoiced, 1 h on no project.
        db.insertTimelog("TL-1", 1, 1, "", "", "1000", "", "", "", "1800", 0, "1", "0", 1800000L, "{}", "TL-1", "0", 0, 1L, false, "PROJ-1", 0L, 0L);
        db.insertTimelog("TL-2", 1, 1, "", "", "1000", "", "", "", "900", 0, "1", "0", 900000L, "{}", "TL-2", "0", 0, 1L, false, "PROJ-1", 0L, 0L);
        db.insertTimelog("TL-3", 1, 1, "", "", "1000", "", "", "", "3600", 0, "1", "0", 3600000L, "{}", "TL-3", "0", 0, 1L, false, "", 0L, 0L);
        // Marking TL-2 invoiced with "YES" makes it the billed part of the project's time.
        db.updateTimelogInvoice("TL-2", "", "YES");
        db.close();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TaskListingActivityNew.class)
                .putExtra("projectPk", "PROJ-1").putExtra("projectName", "Site").putExtra("comingFrom", "projectList");
        TaskListingActivityNew a = Robolectric.buildActivity(TaskListingActivityNew.class, i).setup().get();
        idle();
        // Only the two PROJ-1 logs count, because TL-3 has no project: 1800 s + 900 s = 2700 s,
        // shown as 00:45.
        assertEquals("00:45", ((TextView) a.findViewById(R.id.tvTotalHours)).getText().toString());
        // Billed hours come from the invoiced TL-2 alone: 900 s, shown as 00:15.
        assertEquals("00:15", ((TextView) a.findViewById(R.id.tvTotalBilledHours)).getText().toString());

        com.evdedor.TestSupport.tap(a.findViewById(R.id.imgDuplicate));
        // Duplicating adds a second project with the same name and rate, so the count is 2 and
        // both MAX values stay the same.
        assertEquals("2|Site|40", q("SELECT COUNT(*), MAX(projectname), MAX(extra1) FROM projectinfo"));
        // The detail screen is rebuilt from the same intent so the archive tap acts on PROJ-1.
        a = Robolectric.buildActivity(TaskListingActivityNew.class, i).setup().get();
        idle();
        com.evdedor.TestSupport.tap(a.findViewById(R.id.imgArchive));
        // Archiving sets PROJ-1's isdeleted to 1.
        assertEquals("1", q("SELECT isdeleted FROM projectinfo WHERE pk='PROJ-1'"));
        assertEquals(1, new app.detail.ProjectDetailStore().loadProjects(a, "ALL", "").size()); // the list leaves it out
    }
}
