/*
 * Runs backup and restore end to end, starting from MainActivity. The restore test seeds two
 * contacts, backs them up as Two, adds a third, restores, and expects exactly the two backed-up
 * contacts. The auto-backup test stores a due daily setting, checks that the next start opens
 * BackupListActivity, and checks that a second start the same day doesn't. started() finds a
 * screen among the intents an activity launched, open() answers the screen's permission check, and
 * backUp() drives the name dialog. await() and latestAlert() wait on dialogs that appear after
 * background work.
 */
package com.evdedor.BackupRestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import app.detail.AppUtils;
import app.detail.PeopleDetail;
import app.detail.PeopleDetailStore;
import com.evdedor.MainActivity;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.TreeSet;
import java.util.function.BooleanSupplier;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The backup screen's restore and the auto backup, from the program's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class RestoreScreenJobsTest {
    /**
     * ownerPlan is static, so the plan the restore test grants is put back for later tests.
     */
    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    /** FileProvider keeps its roots per authority across tests; each test has its own files folder. */
    @Before
    public void forgetProviderRoots() throws Exception {
        AppUtils.appContext = null; // not the former test's application
        com.evdedor.TestSupport.clearFileProviderCache();
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    /**
     * Waits through TestSupport.waitFor, then checks the condition once more. If it never held,
     * the test fails with the given label instead of going on.
     */
    private static void await(String what, BooleanSupplier done) throws Exception {
        TestSupport.waitFor(done);
        assertTrue(what, done.getAsBoolean());
    }

    private static MainActivity start() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        return main;
    }

    /** The screen of that class among those the activity started, if any. */
    private static Intent started(Activity a, Class<?> screen) {
        // Drains the started-activity queue until an intent names the wanted class. Intents passed
        // over are consumed, and the result is null once the queue is empty, as on a start with no
        // backup due.
        for (Intent i; (i = shadowOf(a).getNextStartedActivity()) != null; )
            if (i.getComponent() != null && i.getComponent().getClassName().equals(screen.getName())) return i;
        return null;
    }

    /** The backup screen as the started intent opens it; PermissionChecker answers (9999). */
    private static BackupListActivity open(Intent started) {
        // Built from the given intent, so extras such as ComingFromMain reach the screen.
        BackupListActivity a = Robolectric.buildActivity(BackupListActivity.class, started).setup().get();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9999, r.requestCode);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
        idle();
        return a;
    }

    /** A contact as ContactEditFragment2 stores it: first name in slot 16, company in 22. */
    private static void contact(DatabaseHelper db, String pk, String name, String company) {
        db.insertPeople(pk, 1, 1, "", 1, 1, "", "", "", "", "", "", "", "", "", "{}", name, "Me", "", "", "", "", "", "", "", "", "",
                "", "", "Cactive", "", "U1", 1, 1000L, company, "0", "", false, "", 0L, 0L);
    }

    private static String contacts(Activity a) {
        // A TreeSet sorts the names and drops duplicates, so the check doesn't depend on load
        // order, e.g. "[Ada, Bea, Cy]".
        TreeSet<String> names = new TreeSet<>();
        for (PeopleDetail p : new PeopleDetailStore().loadPeopleDetails(a, "1", "ALL", "no")) names.add(p.firstName);
        return names.toString();
    }

    /** The alert showing now (the app uses the framework's and AppCompat's), not a progress dialog. */
    private static Dialog latestAlert() {
        Dialog d = ShadowDialog.getLatestDialog();
        // ProgressDialog extends the framework AlertDialog, so it is excluded explicitly. A
        // dismissed alert counts as none, so callers can wait for the next one to show.
        return (d instanceof AlertDialog || d instanceof androidx.appcompat.app.AlertDialog) && !(d instanceof android.app.ProgressDialog) && d.isShowing() ? d : null;
    }

    private static String message(Dialog d) { return String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText()); }

    private static android.widget.Button button(Dialog d, int which) {
        // The framework and AppCompat AlertDialog each have getButton but share no type that
        // declares it, so the dialog is cast to whichever kind it is.
        return d instanceof AlertDialog ? ((AlertDialog) d).getButton(which) : ((androidx.appcompat.app.AlertDialog) d).getButton(which);
    }

    /** The "+" button's name dialog: Backup, PermissionChecker's answer, then its 3 s wait. */
    private static void backUp(BackupListActivity a, String name) throws Exception {
        // The "+" action shows the name dialog as the fragment tagged Backup_Dialog_Fragment.
        TestSupport.tap(a.findViewById(R.id.add_backup_actions));
        idle();
        AlertDialog named = (AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Backup_Dialog_Fragment")).getDialog();
        ((EditText) named.findViewById(R.id.editTextDialogUserInput)).setText(name);
        TestSupport.tap(named.getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        // The Backup button launches a permission check. Answering RESULT_OK lets the backup
        // start; callers then await its result, since it finishes after a wait.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
        idle();
    }

    @Test
    public void restoreThroughTheBackupScreenBringsBackExactlyTheBackupsRows() throws Exception {
        // Backing up from Settings needs the paid owner plan, granted for this test.
        AppConstants.planInfo.ownerPlan = 1;
        MainActivity main = start();
        DatabaseHelper db = new DatabaseHelper(main).open();
        // The company is read from the same preference the app uses, falling back to "1".
        contact(db, "PEO-A", "Ada", main.getSharedPreferences("MI_Pref", 0).getString(AppConstants.companyIdKey, "1"));
        contact(db, "PEO-B", "Bea", main.getSharedPreferences("MI_Pref", 0).getString(AppConstants.companyIdKey, "1"));
        db.close();

        // Settings > Backup
        main.navigateToScreen("SettingsKey", "", "");
        idle();
        main.getSupportFragmentManager().findFragmentByTag("MainNavigation").requireView().findViewById(R.id.relative_backup).performClick(); // SettingsFragment hides the backup card in this build
        idle();
        // Among the intents main started, the one for BackupListActivity opens the screen.
        BackupListActivity a = open(started(main, BackupListActivity.class));

        // a blank name is refused with its message and no file is written
        backUp(a, "  ");
        // The refusal arrives as an alert, so the test waits for it to show.
        await("blank name refused", () -> latestAlert() != null);
        assertEquals("File name is required.", message(latestAlert()));
        TestSupport.tap(button(latestAlert(), DialogInterface.BUTTON_POSITIVE));
        // backupFileList can still be null when nothing has loaded; that counts as no backups.
        assertEquals(0, a.backupFileList == null ? 0 : a.backupFileList.size());

        backUp(a, "Two");
        // The backup finishes in the background, so the test polls until the list holds it.
        await("backup listed", () -> a.backupFileList != null && a.backupFileList.size() == 1);
        assertEquals("Two.mtbz", a.backupFileList.get(0).get("filename"));

        db = new DatabaseHelper(main).open();
        // Cy is added after the backup, so it exists now but not in Two.mtbz.
        contact(db, "PEO-C", "Cy", "");
        db.close();
        assertEquals("[Ada, Bea, Cy]", contacts(main));

        // signed in (restoring needs an account), the row's menu: Restore; "No, Thanks" to backing up first; Restore in the confirmation
        main.getSharedPreferences("MI_Pref", 0).edit().putString("current_user_id", "U1").commit();
        // Row 0 is the only backup, Two.
        ListView list = a.findViewById(R.id.listview_backuplist);
        TestSupport.tap(list.getChildAt(0));
        idle(); // the list reports the tap once its pressed state ends
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_restore));
        // The back-up-first prompt is the dialog fragment tagged Alert_Dialog_Fragment, and its
        // negative button declines.
        await("back-up-first prompt", () -> a.getSupportFragmentManager().findFragmentByTag("Alert_Dialog_Fragment") != null);
        TestSupport.tap(((AlertDialog) ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Alert_Dialog_Fragment")).getDialog())
                .getButton(DialogInterface.BUTTON_NEGATIVE));
        // The confirmation is told apart from the earlier prompt by its positive button reading
        // "Restore".
        await("restore confirmation", () -> latestAlert() != null && button(latestAlert(), DialogInterface.BUTTON_POSITIVE).getText().toString().equals("Restore"));
        TestSupport.tap(button(latestAlert(), DialogInterface.BUTTON_POSITIVE));
        await("restored", () -> latestAlert() != null && message(latestAlert()).equals("Your data has been restored successfully."));

        // Cy is gone and Ada and Bea remain: the restore replaced the contacts with the backup's
        // rows.
        assertEquals("[Ada, Bea]", contacts(main));
        TestSupport.tap(button(latestAlert(), DialogInterface.BUTTON_POSITIVE));
        idle();
        // OK on the success alert finishes the backup screen.
        assertTrue(a.isFinishing());
    }

    @Test
    public void aDueAutoBackupIsMadeOnTheNextStart() throws Exception {
        android.os.SystemClock.setCurrentTimeMillis(System.currentTimeMillis()); // the framework's date (DateUtils.isToday) is today's
        // Auto backup Daily, keep 5, in the default folder, last made yesterday: as the dialog's Done stores it
        String folder = AppUtils.getAutoBackUpDefaultPath(org.robolectric.RuntimeEnvironment.getApplication());
        // The stored last-backup time is 86,400,000 ms (one day) ago, so a daily backup is due
        // when the program starts.
        org.robolectric.RuntimeEnvironment.getApplication().getSharedPreferences("MI_Pref", 0).edit()
                .putString("Autobackup", "Daily,5," + folder + "," + (System.currentTimeMillis() - 86_400_000L)).commit();
        MainActivity main = start();
        Intent started = started(main, BackupListActivity.class);
        assertEquals(BackupListActivity.class.getName(), started.getComponent().getClassName());
        // The start passes "main" in ComingFromMain, marking the screen as opened for a due auto
        // backup.
        assertEquals("main", started.getStringExtra("ComingFromMain"));

        BackupListActivity a = open(started);
        // Opened this way, the screen shows the auto-backup dialog with the stored interval.
        View dialog = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("AutoBackupDialog")).requireView();
        assertEquals("Daily", ((TextView) dialog.findViewById(R.id.radioButtonDaily)).getText().toString());
        TestSupport.tap(dialog.findViewById(R.id.tvDone));
        idle();
        String today = "Auto Backup " + AppUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy") + ".mtbz";
        // A non-zero length proves a file was written, not just a name listed.
        assertTrue(new File(folder, today).length() > 0);
        assertEquals(today, a.backupFileList.get(0).get("filename"));

        // started again the same day: nothing is due, the dashboard stays
        assertNull(started(start(), BackupListActivity.class));
    }
}
