/*
 * Robolectric tests of time-log jobs on the detail screen and in the list. The detail screen's
 * timer is started, paused and stopped, and its popup menu duplicates and deletes logs. The list
 * groups logs by month, drives row timers, swipes rows open for their actions and starts an
 * invoice. Logs, projects and tasks are inserted straight through DatabaseHelper, screens are
 * opened through TimelogActivity or MainActivity navigation keys, and results are read back from
 * timeloginfo with row(). plan() grants a plan before each test; afterwards ownerPlan is reset and
 * the test waits for the AsyncTask pool to go idle.
 */
package app.timelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.content.DialogInterface;
import android.view.View;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.listing.ui.ProjectDetailFragment;
import app.listing.ui.ProjectListFragment;
import com.evdedor.MainActivity;
import com.evdedor.Models.TimelogDetailHeader;
import com.evdedor.Models.TimelogDetailItem;
import com.evdedor.ProjectTask.TaskListingActivityNew;
import com.evdedor.TestSupport;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;
import androidx.fragment.app.Fragment;
import com.evdedor.TimeLog.TimelogActivity;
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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TimelogJobsTest {
    @Before
    public void plan() {
        // Duplicates and the drawer key need a bought plan: the test grants owner plan 1 and a purchase itself.
        AppConstants.planInfo.ownerPlan = 1;
        // commit() writes synchronously, so the purchase flag is stored before any activity is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE).edit().putBoolean("purchase_found", true).commit();
    }

    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    /** MainActivity's first start copies the language strings in an AsyncTask that makes its activity AppUtils' current one: it ends before the next test's screens. */
    @After
    public void awaitBackgroundWork() { com.evdedor.TestSupport.waitFor(() -> ((java.util.concurrent.ThreadPoolExecutor) android.os.AsyncTask.THREAD_POOL_EXECUTOR).getActiveCount() == 0); }

    /**
     * Advances the simulated main-looper clock by s seconds, which is what the timer durations
     * below are counted in.
     */
    private static void idle(int s) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s)); }

    private static Fragment open(String pk, boolean detail) {
        // isDetail picks the screen the fragment shows; the timer tests pass true to reach the
        // play, stop and more controls.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TimelogActivity.class).putExtra("timelogPk", pk).putExtra("isDetail", detail);
        TimelogActivity a = Robolectric.buildActivity(TimelogActivity.class, i).setup().get();
        idle(2);
        // The fragment is looked up after two seconds of idle, once the activity's posted work has
        // run.
        return a.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
    }

    /**
     * The where text is put into the SQL as given; the result is null when no row matches.
     * Columns: 0 pk, 1 second, 2 lastelapsedtime, 3 iscontinue, 4 lastcontinuedate, 5 isdeleted.
     */
    private static String[] row(String where) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT pk, second, lastelapsedtime, iscontinue, lastcontinuedate, isdeleted FROM timeloginfo WHERE " + where, null)) {
            if (!c.moveToFirst()) return null;
            String[] r = new String[c.getColumnCount()];
            for (int i = 0; i < r.length; i++) r[i] = c.getString(i);
            return r;
        } finally { db.close(); }
    }

    /** The view with the given id in the list row of the log pk, as the screen lays it out. */
    private static View rowView(TimelogListFragment list, String pk, int id) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20)); // the next frame lays out a rebound row
        RecyclerView rv = list.getBinding().recyclerviewTimelogList;
        // Finds the log's position in the fragment's item list, where a month header comes first,
        // then takes the view holder at that adapter position; a row not laid out gives null and a
        // NullPointerException.
        for (int i = 0; i < list.getTimelogDetailTypes().size(); i++)
            if (list.getTimelogDetailTypes().get(i) instanceof TimelogDetailItem
                    && pk.equals(((TimelogDetailItem) list.getTimelogDetailTypes().get(i)).getParcelableTimelogDetailArrayList().getPk()))
                return rv.findViewHolderForAdapterPosition(i).itemView.findViewById(id);
        // No item with that pk fails with the pk as the message.
        throw new AssertionError(pk);
    }

    /** The log's row swiped open, then the touch on its action. */
    private static void action(TimelogListFragment list, String pk, int id) {
        // The swipe exposes the row's actions; rowView is called again afterwards, idling one more
        // frame, so the action view comes from the row as it stands after the swipe.
        TestSupport.swipeLeft(rowView(list, pk, R.id.swipeLayout));
        TestSupport.tap(rowView(list, pk, id));
    }

    /**
     * Unlike the editor test's click, this tap does not idle, so the simulated clock moves only
     * through the explicit idle calls.
     */
    private static void click(Fragment f, int id) { TestSupport.tap(f.requireView().findViewById(id)); }

    @Test
    public void detailTimerStartPauseStopBanksTheElapsedTime() {
        addLogs("TL-1");
        Fragment detail = open("TL-1", true);
        // Robolectric never tells views their window is shown, and a Chronometer ticks only then.
        detail.requireView().getRootView().dispatchWindowVisibilityChanged(View.VISIBLE);
        click(detail, R.id.layoutPlayTimer);
        // The log starts with 600 s banked, so 65 s of running should make 665 s.
        idle(65);
        click(detail, R.id.layoutPlayTimer);
        String[] log = row("pk='TL-1'");
        // On pause iscontinue reads 2, second reads 665 and lastelapsedtime reads 665 × 1000 =
        // 665000 ms.
        assertEquals("2|665|665000", log[3] + "|" + log[1] + "|" + Long.parseLong(log[2]));
        click(detail, R.id.layoutPlayTimer);
        idle(10);
        // Ten more seconds before the stop makes 665 + 10 = 675 s.
        click(detail, R.id.layoutStop);
        log = row("pk='TL-1'");
        // iscontinue 0 marks the stop; 675 s is 11 min 15 s, which the reopened screen shows as
        // "00:11".
        assertEquals("0|675", log[3] + "|" + log[1]);
        // Reopened, the stopped log shows its banked time.
        assertEquals("00:11", ((TextView) open("TL-1", true).requireView().findViewById(R.id.mainChronometerTwo)).getText().toString());
    }

    @Test
    public void detailMenuDuplicatesARunningLogFromNowAndDeletes() {
        addLogs("TL-1");
        Fragment detail = open("TL-1", true);
        // As in the test above, the root view is told the window is shown so the Chronometer
        // ticks.
        detail.requireView().getRootView().dispatchWindowVisibilityChanged(View.VISIBLE);
        click(detail, R.id.layoutPlayTimer);
        // 30 s of running on top of the 600 s seeded gives the 630 s the copy must carry.
        idle(30);
        long beforeCopy = System.currentTimeMillis();
        menu(detail, R.id.menu_copy);
        TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE)); // keep it running
        idle(1);
        // The copy is the only row whose pk differs from the source's.
        String[] copy = row("pk!='TL-1'");
        // iscontinue 1 marks the copy as still running, with 600 + 30 = 630 s banked.
        assertEquals("1|630", copy[3] + "|" + copy[1]);
        // A running copy resumes as now - lastcontinuedate + lastelapsedtime: the 630 s bank dates from the copy.
        assertTrue(Long.parseLong(copy[4]) >= beforeCopy);

        // The copy closes the screen; delete from a fresh one.
        menu(open("TL-1", true), R.id.menu_delete);
        // Confirms the delete dialog.
        TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        idle(1);
        // The delete only sets isdeleted to 1, so the row is still there to query.
        assertEquals("1", row("pk='TL-1'")[5]);
    }

    /**
     * Opens the popup from the more control, then calls its listener directly with the chosen
     * item; idle() runs the queued work without advancing the clock.
     */
    private static void menu(Fragment detail, int item) {
        click(detail, R.id.layoutMore);
        PopupMenu p = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(p).getOnMenuItemClickListener().onMenuItemClick(p.getMenu().findItem(item));
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 600 s stopped logs, with the values in the order TimelogDetailFragment2.saveTimelog passes them. */
    private static void addLogs(String... pks) {
        // Each log is seeded with 600 s in second and 600000 ms in lastelapsedtime, dated now, as
        // the doc comment's stopped logs.
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        for (String pk : pks)
            db.insertTimelog(pk, 1, 1, "", "", String.valueOf(System.currentTimeMillis()), "", "", "note " + pk, "600", 0, "1", "0",
                    600000L, "{}", pk, "0", 0, System.currentTimeMillis(), false, "", 0L, 0L);
        // Closed here so the screens built afterwards open their own connections.
        db.close();
    }

    @Test
    public void listGroupsLogsAndRowTimerDuplicateDeleteAndInvoicePersist() {
        addLogs("TL-1", "TL-2");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2);
        main.navigateToScreen("TimeLogsKey", "", "");
        idle(1);
        TimelogListFragment list = (TimelogListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        // Both seeded logs are dated now, so they fall under the same month header.
        assertEquals(3, list.getTimelogDetailTypes().size()); // one month header, two logs
        // The header sums its logs: 600 + 600 = 1200 s.
        assertEquals(1200L, ((TimelogDetailHeader) list.getTimelogDetailTypes().get(0)).getSeconds());
        // Lets the row chronometers tick once the window counts as shown.
        main.getWindow().getDecorView().dispatchWindowVisibilityChanged(View.VISIBLE);

        // performClick calls the click listener directly, whatever the view's visibility.
        rowView(list, "TL-1", R.id.imgResumeTimer).performClick(); // TimelogAdapter shows a stopped log's row no start control
        assertEquals("1", row("pk='TL-1'")[3]);
        rowView(list, "TL-1", R.id.tvTimeName); // the list shows the running row before the 30 s pass
        idle(30);
        // After 30 s the tap pauses the row: 600 + 30 = 630 s, with iscontinue 2.
        TestSupport.tap(rowView(list, "TL-1", R.id.imgResumeTimer));
        String[] log = row("pk='TL-1'");
        assertEquals("2|630", log[3] + "|" + log[1]);
        // The stop tap sets iscontinue to 0.
        TestSupport.tap(rowView(list, "TL-1", R.id.imgStopTimer));
        assertEquals("0", row("pk='TL-1'")[3]);

        action(list, "TL-2", R.id.layoutDuplicate);
        // The duplicate gets a pk outside the TL- prefix and keeps the source's 600 s.
        assertEquals("600", row("isdeleted=0 AND pk NOT LIKE 'TL-%'")[1]);
        action(list, "TL-2", R.id.layoutDelete);
        TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        idle(1);
        // The deleted log stays in the table with isdeleted 1.
        assertEquals("1", row("pk='TL-2'")[5]);
        rowView(list, "TL-1", R.id.layoutInvoiced).performClick(); // this build's row offers a stopped log no invoice action
        Intent invoice = shadowOf(main).getNextStartedActivity();
        assertEquals(6, invoice.getIntExtra("comingFrom", 0));
        assertEquals(1, invoice.getStringArrayExtra("timelogPk").length);
    }

    @Test
    public void listAndProjectTabRowsNameTheProjectAndTask() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open(); // values in the orders TimelogDetailFragment2 and TaskEditFragment.saveTask pass them
        db.insertProject("PROJ-1", 1, 1, "1", "", "active", "40", "", "Harbour", "", "", "0", 0, 1L, "", 1L, 0L);
        db.insertTask("TASK-S", 1, 1, "PROJ-1", "1", "70", "NO", "", "Surveying", "0", 0, 1L, "1", false, "", "", "0", "", "", 0, 0);
        // TL-1 is linked to both the task and the project, while TL-2 has no task and names only
        // PROJ-1.
        db.insertTimelog("TL-1", 1, 1, "", "TASK-S", "1000", "", "", "pier", "3600", 0, "1", "0", 3600000L, "{}", "TL-1", "0", 0, 1L, false, "PROJ-1", 0L, 0L);
        db.insertTimelog("TL-2", 1, 1, "", "", "1000", "", "", "quay", "600", 0, "1", "0", 600000L, "{}", "TL-2", "0", 0, 1L, false, "PROJ-1", 0L, 0L);
        db.close();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle(2);
        main.navigateToScreen("TimeLogsKey", "", "");
        idle(1);
        TimelogListFragment list = (TimelogListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        // A log with a task shows "project - task"; one without shows the project name alone.
        assertEquals("Harbour - Surveying", ((TextView) rowView(list, "TL-1", R.id.tvMainName)).getText().toString());
        assertEquals("Harbour", ((TextView) rowView(list, "TL-2", R.id.tvMainName)).getText().toString());

        // The drawer's Projects, the project's row, then its Time Logs tab.
        main.navigateToScreen("ProjectsKey", "", "");
        idle(1);
        ProjectListFragment projects = (ProjectListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        RecyclerView rv = projects.requireView().findViewById(R.id.recyclerviewProjectList);
        // Tapping the first project row starts TaskListingActivityNew, whose recorded intent
        // builds that activity next.
        TestSupport.tap(rv.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.mainLayout));
        TaskListingActivityNew project = Robolectric.buildActivity(TaskListingActivityNew.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle(2);
        // Switches the project screen to its Time Logs tab.
        TestSupport.tap(project.findViewById(R.id.segmentedButtonTimeLog));
        idle(2);
        // the pager's pages don't lay out under Robolectric: the tab's fragment rows are read
        TimelogListFragment tab = ((ProjectDetailFragment) project.getSupportFragmentManager().findFragmentByTag("ProjectTaskViewMode")).getTimeLogFragment();
        assertEquals("Harbour - Surveying", ((TextView) rowView(tab, "TL-1", R.id.tvMainName)).getText().toString());
    }
}
