/*
 * Tests the service (task) screens: creating and editing a service in TaskEditFragment, the single
 * and multiple pickers of TaskListingActivity, the required-name check on a project's task, typed
 * edits kept across leaving NewTaskActivity, and closing a task. Each screen is built with the
 * intent extras its caller sends, and every action is followed by idling the main looper before
 * the database or the result intent is checked. The query helper returns the first row's columns
 * joined with '|'. The owner plan is the only global state here; it is set before each test and
 * reset after it.
 */
package app.listing.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import androidx.recyclerview.widget.RecyclerView;
import com.evdedor.ProjectTask.TaskDetailActivity;
import com.evdedor.ProjectTask.TaskListingActivity;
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

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TaskJobsTest {
    @Before
    public void plan() { AppConstants.planInfo.ownerPlan = 1; } // the drawer keys and creates need the paid owner plan

    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    /**
     * Advances the main looper one simulated second so saves and screen updates finish before the
     * next step.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    private static String q(String sql) {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) {
            // No row gives null. A null first column becomes an empty string, while a later null
            // column is appended as "null".
            if (!c.moveToFirst()) return null;
            StringBuilder b = new StringBuilder(c.getString(0) == null ? "" : c.getString(0));
            for (int i = 1; i < c.getColumnCount(); i++) b.append('|').append(c.getString(i));
            return b.toString();
        } finally { db.close(); }
    }

    /**
     * Opens TaskDetailActivity for the given pk, empty for a new service, and returns the edit
     * fragment it adds under the tag taskDetailFragment.
     */
    private static TaskEditFragment task(String pk) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("PK", pk).putExtra("comingFrom", "servicesList")
                .putExtra("TASKTOPROJECT", "").putExtra("CURRENCY", ""); // the extras TaskListFragment.openTask sends
        TaskDetailActivity a = Robolectric.buildActivity(TaskDetailActivity.class, i).setup().get();
        idle();
        return (TaskEditFragment) a.getSupportFragmentManager().findFragmentByTag("taskDetailFragment");
    }

    /**
     * Sets a field's text directly, without focusing it or using the keyboard.
     */
    private static void type(TaskEditFragment f, int id, String text) { ((EditText) f.requireView().findViewById(id)).setText(text); }

    @Test
    public void serviceCreatedThenEditedKeepsItsRowAndState() {
        TaskEditFragment f = task("");
        type(f, R.id.val_taskname, "Paint");
        type(f, R.id.val_taskrate, "40");
        // For a new service, imgDoneEdit saves straight away; an existing one opens in view mode
        // and needs a first tap to enter edit mode.
        com.evdedor.TestSupport.tap(f.requireView().findViewById(R.id.imgDoneEdit));
        idle();
        String pk = q("SELECT pk FROM taskinfo");
        // The new row gets tasktocompany 1 and isdeleted 0.
        assertEquals("Paint|40|1|0", q("SELECT taskname, rate, tasktocompany, isdeleted FROM taskinfo"));

        // Reopening by the generated pk loads the saved row.
        f = task(pk);
        com.evdedor.TestSupport.tap(f.requireView().findViewById(R.id.imgDoneEdit)); // view mode -> edit mode
        type(f, R.id.val_taskrate, "55");
        type(f, R.id.val_note_textview, "walls");
        com.evdedor.TestSupport.tap(f.requireView().findViewById(R.id.imgDoneEdit));
        idle();
        // A COUNT(*) of 1 shows the edit updated the existing row instead of adding one.
        assertEquals(pk + "|Paint|55|walls|1|0|1", q("SELECT pk, taskname, rate, notes, tasktocompany, isdeleted, COUNT(*) FROM taskinfo"));
    }

    @Test
    public void aSavedServiceIsAmongAllTasksTheTimelogEditorLoads() {
        TaskEditFragment f = task("");
        android.app.Activity a = f.requireActivity();
        type(f, R.id.val_taskname, "Paint");
        type(f, R.id.val_taskrate, "40");
        com.evdedor.TestSupport.tap(f.requireView().findViewById(R.id.imgDoneEdit));
        idle();
        // TimelogDetailFragment2's task drop-down with no project picked
        java.util.ArrayList<app.detail.ProjectItem> all = new app.detail.TaskLoader().loadTasksByMode(a, "ALL", "", null);
        // The new service is the only task, and ALL mode with no project returns it.
        assertEquals(1, all.size());
        assertEquals(q("SELECT pk FROM taskinfo"), all.get(0).getPk());
    }

    @Test
    public void pickersReturnOneTappedTaskOrTheCheckedTasks() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        for (String n : new String[]{"Paint", "Sand", "Wash"}) // values in TaskEditFragment.saveTask's order
            db.insertTask("TASK-" + n, 1, 1, "", "1", "10", "NO", "", n, "0", 0, 1L, "1", false, "", "", "0", "", "", 0, 0);
        db.close();
        // In single mode, a tap on a row finishes with that task as the taskDetail parcelable; row
        // 1 is Sand, the second one inserted.
        TaskListingActivity single = pick("selectSingleTask");
        com.evdedor.TestSupport.tap(row(single, 1).findViewById(R.id.mainLayout));
        assertEquals("TASK-Sand", ((app.detail.ProjectItem) shadowOf(single).getResultIntent().getParcelableExtra("taskDetail")).getPk());

        TaskListingActivity multi = pick("selectMultipleTask");
        // In multiple mode, taps on rows 0 and 2 check those tasks, and the floating button
        // returns them in list order: Paint, then Wash.
        com.evdedor.TestSupport.tap(row(multi, 0).findViewById(R.id.mainLayout));
        com.evdedor.TestSupport.tap(row(multi, 2).findViewById(R.id.mainLayout));
        com.evdedor.TestSupport.tap(multi.findViewById(R.id.floatingAddTask));
        java.util.ArrayList<app.detail.ProjectItem> picked = shadowOf(multi).getResultIntent().getParcelableArrayListExtra("taskArrayList");
        assertEquals("TASK-Paint TASK-Wash", picked.get(0).getPk() + " " + picked.get(1).getPk());
    }

    /**
     * Opens the task list in the picker mode named by the comingFrom extra and lets it settle.
     */
    private static TaskListingActivity pick(String mode) {
        TaskListingActivity a = Robolectric.buildActivity(TaskListingActivity.class,
                new Intent(RuntimeEnvironment.getApplication(), TaskListingActivity.class).putExtra("comingFrom", mode)).setup().get();
        idle();
        return a;
    }

    private static View row(TaskListingActivity a, int position) {
        RecyclerView rv = a.findViewById(R.id.recyclerviewTaskList);
        // Callers reach this only after pick has idled the looper, so the rows are already laid
        // out.
        return rv.findViewHolderForAdapterPosition(position).itemView;
    }

    @Test
    public void aProjectTaskWhoseNameIsClearedSaysSoAndKeepsItsRow() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        db.insertProject("PROJ-1", 1, 1, "1", "", "active", "40", "", "Site", "", "", "0", 0, 1L, "", 1L, 0L);
        // The fourth argument links this task to PROJ-1.
        db.insertTask("TASK-Paint", 1, 1, "PROJ-1", "1", "10", "NO", "", "Paint", "0", 0, 1L, "1", false, "", "", "0", "", "", 0, 0);
        db.close();
        Intent i = new Intent(RuntimeEnvironment.getApplication(), TaskDetailActivity.class).putExtra("PK", "TASK-Paint").putExtra("comingFrom", "projectList")
                .putExtra("TASKTOPROJECT", "PROJ-1").putExtra("CURRENCY", ""); // what TaskListFragment.openTask sends from a project's tasks
        TaskDetailActivity a = Robolectric.buildActivity(TaskDetailActivity.class, i).setup().get();
        idle();
        TaskEditFragment f = (TaskEditFragment) a.getSupportFragmentManager().findFragmentByTag("taskDetailFragment");
        com.evdedor.TestSupport.tap(f.requireView().findViewById(R.id.imgDoneEdit)); // view mode -> edit mode
        // The cleared name is saved to set off the required-name check.
        type(f, R.id.val_taskname, "");
        com.evdedor.TestSupport.tap(f.requireView().findViewById(R.id.imgDoneEdit));
        idle();
        // If no dialog appeared, the assertion reports "no alert" instead of failing on null.
        android.app.Dialog alert = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertEquals("Name is required.", alert == null ? "no alert" : ((android.widget.TextView) alert.findViewById(android.R.id.message)).getText().toString());
        // The stored name and project link are unchanged, and the refused save wrote no
        // activityinfo row.
        assertEquals("Paint|PROJ-1|0", q("SELECT taskname, tasktoproject, (SELECT COUNT(*) FROM activityinfo) FROM taskinfo"));
    }

    @Test
    public void editsToATaskSurviveLeavingAndReturning() {
        // A Paint entry at rate 40 is handed in, together with list position "0", as the task list
        // does for an existing entry.
        com.evdedor.Models.TaskProductData paint = new com.evdedor.Models.TaskProductData("", "TASK-Paint", "Paint", "", 1.0, 40.0, 40.0,
                new java.util.ArrayList<>(), 0.0, "P", "", false, new java.util.ArrayList<>(), false, "", "", "", "");
        Intent i = new Intent(RuntimeEnvironment.getApplication(), com.evdedor.ProjectTask.NewTaskActivity.class)
                .putExtra("CLASS", "TaskListFragment").putExtra("IS_FROM_NEW_EDIT", true).putExtra("TASK_POSITION", "0").putExtra("TASK_PRODUCT_DATA", paint);
        org.robolectric.android.controller.ActivityController<com.evdedor.ProjectTask.NewTaskActivity> c =
                Robolectric.buildActivity(com.evdedor.ProjectTask.NewTaskActivity.class, i).setup();
        idle();
        com.evdedor.ProjectTask.NewTaskActivity a = c.get();
        assertEquals("Paint", ((EditText) a.findViewById(R.id.val_taskname)).getText().toString());
        ((EditText) a.findViewById(R.id.val_taskname)).setText("Paint walls");
        ((EditText) a.findViewById(R.id.val_taskrate)).setText("55");
        c.pause().stop().restart().start().resume(); // away to another app and back
        idle();
        // The typed name survives the stop and restart, because the same activity instance is
        // resumed and not recreated.
        assertEquals("Paint walls", ((EditText) a.findViewById(R.id.val_taskname)).getText().toString());
        // The Done menu item saves to taskinfo and returns the position the screen was given.
        shadowOf(a).clickMenuItem(R.id.action_done);
        idle();
        // Both edits, the name and the rate, reached the database.
        assertEquals("Paint walls|55", q("SELECT taskname, rate FROM taskinfo"));
        assertEquals("0", shadowOf(a).getResultIntent().getStringExtra("TASK_POSITION"));
    }

    @Test
    public void closingATaskGivesTheListOk() {
        DatabaseHelper db = new DatabaseHelper(RuntimeEnvironment.getApplication());
        db.open();
        db.insertTask("TASK-Paint", 1, 1, "", "1", "10", "NO", "", "Paint", "0", 0, 1L, "1", false, "", "", "0", "", "", 0, 0);
        db.close();
        TaskEditFragment f = task("TASK-Paint");
        com.evdedor.TestSupport.tap(f.requireView().findViewById(R.id.imgBack));
        idle();
        // imgBack finishes the host activity.
        assertEquals(true, f.requireActivity().isFinishing());
        assertEquals(android.app.Activity.RESULT_OK, shadowOf(f.requireActivity()).getResultCode()); // what finish() hands the caller
    }
}
