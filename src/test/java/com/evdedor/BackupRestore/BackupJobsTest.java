/*
 * Exercises the backup list screen against real files in the app's backup folder. seed() writes
 * one-byte .mtbz files with chosen modification times, and open() builds BackupListActivity and
 * answers its permission request so the list loads. listed() then reads the loaded backupFileList
 * in order. One test turns on daily auto backup with a keep count and checks which files survive;
 * the other deletes a file through a row's menu.
 */
package com.evdedor.BackupRestore;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import app.detail.AppUtils;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.HashMap;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class BackupJobsTest {
    /**
     * A plain activity used only as a Context for resolving the backup folder; JUnit builds it
     * anew for each test.
     */
    private final Activity ctx = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    /** Opens the list as SettingsFragment does; it loads once PermissionChecker answers (9999). */
    private static BackupListActivity open() {
        BackupListActivity a = Robolectric.buildActivity(BackupListActivity.class).setup().get();
        // The screen first launches a permission check for result. Its list stays unloaded until
        // RESULT_OK arrives for request 9999.
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9999, r.requestCode);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
        idle();
        return a;
    }

    private File seed(String name, long modified) throws Exception {
        File f = new File(AppUtils.getBackupFolder(ctx), name + ".mtbz");
        // The folder may not exist yet in a fresh test, so it is created before the write.
        f.getParentFile().mkdirs();
        Files.write(f.toPath(), new byte[]{1});
        // The modification time sets the list order, newest first.
        f.setLastModified(modified);
        return f;
    }

    private static String listed(BackupListActivity a) {
        StringBuilder sb = new StringBuilder();
        // The "filename" entries in list order, each followed by ';', e.g. "New.mtbz;Old.mtbz;".
        for (HashMap<String, String> m : a.backupFileList) sb.append(m.get("filename")).append(';');
        return sb.toString();
    }

    @Test
    public void autoBackupDailyTakesTodaysBackupAndKeepsOnlyTheNewestAutoOnes() throws Exception {
        // The two auto backups are 86,400,000 ms (one day) apart, and Mine is 600,000 ms older
        // than the first. So newest first lists Mine last.
        seed("Auto Backup 01-01-2026", 1767225600000L);
        seed("Auto Backup 02-01-2026", 1767312000000L);
        seed("Mine", 1767225000000L);
        BackupListActivity a = open();
        assertEquals("Auto Backup 02-01-2026.mtbz;Auto Backup 01-01-2026.mtbz;Mine.mtbz;", listed(a));

        TestSupport.tap(a.findViewById(R.id.textViewAutoBackUp));
        idle();
        View dialog = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("AutoBackupDialog")).requireView();
        TestSupport.tap(dialog.findViewById(R.id.radioButtonDaily));
        ((EditText) dialog.findViewById(R.id.editTextLastBackUp)).setText("2");
        TestSupport.tap(dialog.findViewById(R.id.tvDone));
        idle();

        // The new auto backup is named with today's date in the same dd-MM-yyyy pattern.
        String today = "Auto Backup " + AppUtils.formatDate(System.currentTimeMillis(), "dd-MM-yyyy") + ".mtbz";
        // keep 2: the oldest auto backup goes, the one made by hand stays
        assertEquals(today + ";Auto Backup 02-01-2026.mtbz;Mine.mtbz;", listed(a));
        // File.list returns names in no fixed order, so they are sorted before comparing.
        String[] files = new File(AppUtils.getBackupFolder(ctx)).list();
        Arrays.sort(files);
        assertEquals("[Auto Backup 02-01-2026.mtbz, " + today + ", Mine.mtbz]", Arrays.toString(files));
        // The Autobackup preference is comma-joined: interval, keep count, folder, then further
        // fields. Only the first three are checked here.
        String[] pref = a.prefs.getString("Autobackup", "").split(",");
        assertEquals("Daily,2," + AppUtils.getBackupFolder(ctx), pref[0] + "," + pref[1] + "," + pref[2]);
        assertEquals("Auto Backup: Daily", ((TextView) a.findViewById(R.id.textViewAutoBackUp)).getText().toString());
    }

    @Test
    public void backupListShowsNewestFirstAndItsMenuDeletesTheFile() throws Exception {
        seed("Old", 1767225600000L);
        File newer = seed("New", 1767312000000L);
        BackupListActivity a = open();
        ListView list = a.findViewById(R.id.listview_backuplist);
        assertEquals(2, list.getAdapter().getCount());
        assertEquals("New.mtbz;Old.mtbz;", listed(a));

        // Tapping row 0, the newest ("New"), opens that row's popup menu.
        TestSupport.tap(list.getChildAt(0));
        idle(); // the list reports the tap once its pressed state ends
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_delete));
        idle();
        // The confirmation's positive button deletes the file.
        TestSupport.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        // Only the newer file is gone, and the loaded list and the adapter both shrink to one
        // entry.
        assertFalse(newer.exists());
        assertTrue(new File(AppUtils.getBackupFolder(ctx), "Old.mtbz").exists());
        assertEquals("Old.mtbz;", listed(a));
        assertEquals(1, list.getAdapter().getCount());
    }
}
