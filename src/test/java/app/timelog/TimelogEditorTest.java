/*
 * Robolectric tests of the time-log editor hosted in TimelogActivity, in its Manual, In/Out and
 * Timer modes. Each test saves through the toolbar's done item and reads the stored row back with
 * one raw query over timeloginfo. Before each test a plan is granted by setting the static
 * ownerPlan to 1 and writing purchase_found. After each test only ownerPlan is reset, because that
 * static field outlives a single test.
 */
package app.timelog;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TimePicker;
import androidx.fragment.app.Fragment;
import com.evdedor.TimeLog.TimelogActivity;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import java.time.Duration;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

/** TimelogDetailFragment2 (the editor) in its Manual, In/Out and Timer modes. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TimelogEditorTest {
    @Before
    public void plan() {
        // Saving needs a bought plan: the test grants owner plan 1 and a purchase itself.
        AppConstants.planInfo.ownerPlan = 1;
        // commit() writes synchronously, so the flag is stored before any editor activity is
        // built.
        RuntimeEnvironment.getApplication().getSharedPreferences("MI_Pref", Context.MODE_PRIVATE).edit().putBoolean("purchase_found", true).commit();
    }

    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    /**
     * idleFor advances the main looper's simulated clock by s seconds and runs the work due in
     * that span; it does not wait real time.
     */
    private static void idle(int s) { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(s)); }

    private static Fragment editor(String pk) {
        // An empty pk opens a new log, and a stored pk reopens that log for editing.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TimelogActivity.class).putExtra("timelogPk", pk);
        // The editor is the fragment in frameContainer once setup has run; the two-second idle
        // then lets its posted work finish.
        Fragment f = Robolectric.buildActivity(TimelogActivity.class, i).setup().get().getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        idle(2);
        return f;
    }

    private static void click(Fragment f, int id) { TestSupport.tap(f.requireView().findViewById(id)); idle(1); }

    /**
     * The latest AlertDialog is the time picker that the In or Out tap just opened; the hour is
     * 24-hour, so 17 means 5 PM.
     */
    private static void pickTime(int hour, int minute) {
        android.app.AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        TimePicker t = d.findViewById(R.id.timePicker1);
        t.setHour(hour); t.setMinute(minute);
        TestSupport.tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
        idle(1);
    }

    /**
     * Columns by index: 0 pk, 1 second, 2 iscontinue, 3 lastcontinuedate, 4 lastelapsedtime, 5
     * timelogtotaskinfo JSON, 6 notes, 7 project name, 8 task name followed by its project pk.
     */
    private static String[] log() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT pk, second, iscontinue, lastcontinuedate, lastelapsedtime, timelogtotaskinfo, notes, "
                + "(SELECT projectname FROM projectinfo WHERE pk=timelogtoproject), (SELECT taskname || tasktoproject FROM taskinfo WHERE pk=timelogtotask) FROM timeloginfo", null)) {
            // Only the first row is returned, and the assertion fails if the table is empty.
            assertTrue(c.moveToFirst());
            String[] r = new String[c.getColumnCount()];
            for (int i = 0; i < r.length; i++) r[i] = c.getString(i);
            return r;
        } finally { db.close(); }
    }

    @Test
    public void manualEntryAddsItsNewProjectAndTask() {
        Fragment f = editor("");
        ((EditText) f.requireView().findViewById(R.id.tvProjectVal)).setText("Site");
        ((EditText) f.requireView().findViewById(R.id.tvTaskVal)).setText("Paint");
        ((EditText) f.requireView().findViewById(R.id.edtManual)).setText("1:30");
        // Choosing the done menu item runs the save.
        shadowOf(f.requireActivity()).clickMenuItem(R.id.actionDone);
        String[] row = log();
        // "1:30" is 90 minutes, which is 5400 s in second and 5,400,000 ms in lastelapsedtime; the
        // typed project name Site is stored as a project.
        assertEquals("5400|5400000|Site", row[1] + "|" + Long.parseLong(row[4]) + "|" + row[7]);
        // The task name is followed by its project's pk, so "PaintPROJ-" shows the new task was
        // linked to the new project.
        assertTrue(row[8].startsWith("PaintPROJ-"));
    }

    @Test
    public void inOutTimesGiveTheDurationAndSurviveAnEdit() throws Exception {
        Fragment f = editor("");
        click(f, R.id.segmentedInOut);
        click(f, R.id.linearInBtn);
        pickTime(9, 0);
        click(f, R.id.linearOutBtn);
        pickTime(17, 30);
        shadowOf(f.requireActivity()).clickMenuItem(R.id.actionDone);
        String[] row = log();
        // 9:00 to 17:30 is 8.5 hours, which is 30600 s.
        assertEquals(30600L, Long.parseLong(row[1]));
        assertTrue(new JSONObject(row[5]).getString("outDate").endsWith("at 5:30:00 PM"));

        // Editing the notes keeps the times read back from the stored JSON.
        f = editor(row[0]);
        ((EditText) f.requireView().findViewById(R.id.edtNotes)).setText("edited");
        shadowOf(f.requireActivity()).clickMenuItem(R.id.actionDone);
        row = log();
        assertEquals("edited", row[6]);
        assertEquals(30600L, Long.parseLong(row[1]));
        // After the second save the seconds stay 30600 and the in time still reads 9:00 AM.
        assertTrue(new JSONObject(row[5]).getString("inDate").endsWith("at 9:00:00 AM"));
    }

    @Test
    public void timerKeptRunningOnSaveStoresBankedTimeFromTheSaveMoment() throws Exception {
        Fragment f = editor("");
        // Robolectric never tells views their window is shown, and a Chronometer ticks only then.
        f.requireView().getRootView().dispatchWindowVisibilityChanged(View.VISIBLE);
        click(f, R.id.segmentedTimer);
        click(f, R.id.imgPlay);
        // The play tap already idled one second, so 1 + 44 gives the 45 s checked below.
        idle(44);
        Thread.sleep(20);
        long beforeSave = System.currentTimeMillis();
        shadowOf(f.requireActivity()).clickMenuItem(R.id.actionDone);
        // Saving a running timer asks whether to keep it running; the positive button keeps it,
        // which stores iscontinue "1".
        TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE));
        idle(1);
        String[] row = log();
        assertEquals("1", row[2]);
        assertEquals(45L, Long.parseLong(row[1]));
        // 45 s is stored as 45000 ms in lastelapsedtime.
        assertEquals(45000L, Long.parseLong(row[4]));
        // Running logs resume as now - lastcontinuedate + lastelapsedtime, so the banked 45 s must date from the save.
        assertTrue(Long.parseLong(row[3]) >= beforeSave);
    }
}
