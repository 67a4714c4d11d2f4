/*
 * Covers signing up, cloud sync and the forced login against a backend stub that is started once
 * for the class and stopped after it. The single test builds MainActivity with WorkManager
 * initialised and signs up through the login dialog. It then uploads a seeded contact, wipes the
 * people table and downloads the contact back. Finally it swaps in a stale token so the next sync
 * opens the forced login. Each stage reads what the previous one left in the "MI_Pref" preferences
 * (AccessToken, current_user_id, last_sync_date), so the steps must run in this order.
 */
package com.evdedor.classes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.Looper;
import android.widget.EditText;
import androidx.fragment.app.Fragment;
import androidx.startup.InitializationProvider;
import app.detail.AppUtils;
import app.login.LoginDialogFragment;
import com.evdedor.MainActivity;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import database.DatabaseHelper;
import java.io.File;
import java.net.Socket;
import java.net.URI;
import java.nio.file.Files;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

/** Login, cloud sync and the forced login, against the backend replacement in stubs/backend started here. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SyncJobsTest {

    @BeforeClass
    public static void startBackend() throws Exception { com.evdedor.TestSupport.startBackend(); }

    @AfterClass
    public static void stopBackend() throws Exception { com.evdedor.TestSupport.stopBackend(); }

    /**
     * waitFor's outcome is not trusted alone; the condition is checked again so a timeout fails
     * the test with the label as its message.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        TestSupport.waitFor(done);
        assertTrue(what, done.getAsBoolean());
    }

    /**
     * Seeds a minimal contact with status "Cactive"; the long positional argument list is filled
     * mostly with empty strings.
     */
    private static void addContact(DatabaseHelper db, String pk) {
        db.insertPeople(pk, 1, 1, "", 1, 1, "", "", "", "ann@x.io", "", "", "", "", "", "{}", "Ann", "", "{}",
                "", "", "", "Acme", "US", "", "", "", "", "", "Cactive", "", "U1", 1, 1000L, "COM-1", "1", "{}", false, "", 0L, 0L);
    }

    /**
     * The cursor's row count is 1 when the contact exists and 0 once it is gone.
     */
    private static int contacts(DatabaseHelper db, String pk) {
        return db.sqliteDb.rawQuery("SELECT pk FROM people WHERE pk=?", new String[]{pk}).getCount();
    }

    @Test
    public void signUpThenUploadWipeAndDownloadBringsTheRowsBackAndAStaleTokenForcesTheLogin() throws Exception {
        // As the system names an app's process that sets no android:process; WorkManager runs work only in that process.
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = RuntimeEnvironment.getApplication().getPackageName();
        // Robolectric starts no manifest providers; the system starts this one (WorkManager's start) with the app.
        Robolectric.setupContentProvider(InitializationProvider.class, "com.evdedor.timetracker.androidx-startup");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Mode 0 is MODE_PRIVATE; these are the preferences the sync and login code read and
        // write.
        SharedPreferences prefs = main.getSharedPreferences("MI_Pref", 0);
        // Sign up from the login dialog, which then logs straight in.
        LoginDialogFragment login = new LoginDialogFragment();
        Bundle args = new Bundle();
        // With isSignUp set, the dialog opens in sign-up mode.
        args.putBoolean("isSignUp", true);
        login.setArguments(args);
        login.show(main.getSupportFragmentManager(), "LoginDialog");
        // The dialog's view exists only after the main looper runs, so requireView would fail
        // before this.
        shadowOf(Looper.getMainLooper()).idle();
        ((EditText) login.requireView().findViewById(R.id.edt_emailId)).setText("ann@x.io");
        ((EditText) login.requireView().findViewById(R.id.edt_password)).setText("secret");
        TestSupport.tap(login.requireView().findViewById(R.id.linearLogin));
        // Login counts as done once a non-empty AccessToken is stored.
        await("logged in", () -> !prefs.getString("AccessToken", "").isEmpty());
        // "0" is the default when no user id has been stored.
        assertTrue(!prefs.getString("current_user_id", "0").equals("0"));
        login.dismissAllowingStateLoss();

        DatabaseHelper db = new DatabaseHelper(main);
        db.openDatabase();
        addContact(db, "PEO-S");
        // The sync preference is switched on before the first sync starts.
        prefs.edit().putBoolean("sync_status", true).apply();
        AppUtils.startSync(main);
        // The upload counts as done once last_sync_date has been written.
        await("uploaded", () -> prefs.contains("last_sync_date"));

        db.sqliteDb.delete("people", null, null);
        // The sync date is cleared so the download starts with no recorded last sync.
        prefs.edit().remove("last_sync_date").apply();
        // Started with the download direction and the code 102 as arguments; success is the wiped
        // contact reappearing.
        AppUtils.startSync(main, "DOWNLOAD", 102);
        await("downloaded", () -> contacts(db, "PEO-S") == 1);

        // The server no longer knows a replaced token: the sync's 401 opens the forced login.
        prefs.edit().putString("AccessToken", "stale").putBoolean("isForceLoginOpen", false).apply();
        AppUtils.startSync(main);
        await("forced login", () -> {
            // The earlier sign-up dialog was dismissed, so a "LoginDialog" fragment here must be a
            // new one, and isForceLogin in its arguments identifies the forced variant.
            Fragment f = main.getSupportFragmentManager().findFragmentByTag("LoginDialog");
            return f != null && f.getArguments() != null && f.getArguments().getBoolean("isForceLogin");
        });
    }
}
