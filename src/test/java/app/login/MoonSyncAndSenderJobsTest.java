/*
 * Turns on MoonSync in SettingsFragment and adds a sender e-mail, then checks the results against
 * the backend that AccountJobsTest starts. An AccountJobsTest instance supplies open(), session(),
 * main and prefs, and its static helpers do the backend calls, the mail lookups and the alert
 * presses. The sync tests seed a local company and, when needed, an older server copy, then walk
 * the prompt chain and compare what a download returns. The sender test types into whichever
 * showing dialog holds the e-mail/code field, first the address and then the mailed code.
 */
package app.login;

import static app.login.AccountJobsTest.alertText;
import static app.login.AccountJobsTest.await;
import static app.login.AccountJobsTest.call;
import static app.login.AccountJobsTest.mail;
import static app.login.AccountJobsTest.press;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.net.Uri;
import android.widget.EditText;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import app.category.SettingsFragment;
import app.sync.dialog.SyncStorageDialog;
import com.evdedor.Invoice.VarificationEmail;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import database.DatabaseHelper;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** MoonSync switched on in SettingsFragment, and a sender e-mail verified, against stubs/backend (started as AccountJobsTest does). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class MoonSyncAndSenderJobsTest {
    /**
     * A plain instance, not a running test; its main and prefs fields are filled only once open()
     * is called on it.
     */
    private final AccountJobsTest app = new AccountJobsTest();

    @Before
    @After
    public void resetWorkManager() throws Exception { app.resetWorkManager(); }

    @BeforeClass
    public static void startBackend() throws Exception { AccountJobsTest.startBackend(); }

    @AfterClass
    public static void stopBackend() throws Exception { AccountJobsTest.stopBackend(); }

    /** The showing dialog with the e-mail/code field (the screen's ProgressDialog may show after it). */
    private static Dialog form() {
        // The shown dialogs are scanned from the first; the first one still showing with the field
        // is returned, or null if none.
        for (Dialog d : ShadowDialog.getShownDialogs()) if (d.isShowing() && d.findViewById(R.id.et_email) != null) return d;
        return null;
    }

    /** With a local company, the MoonSync switch of SettingsFragment turned on by a tap. */
    private void moonSyncOn() {
        // The company row COM-9 is what the tests later look for in the server's copy.
        new DatabaseHelper(app.main).getWritableDatabase().execSQL("INSERT INTO companiesinfo(pk, companyname, isdeleted) VALUES('COM-9', 'Acme', 0)");
        app.main.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new SettingsFragment(), "MainNavigation").commitNow();
        SwitchCompat sw = app.main.findViewById(R.id.switch_setting_sync);
        sw.setPressed(true); // a tap, as onCheckedChanged requires; SettingsFragment hides this row in this build
        sw.setChecked(true);
    }

    @Test
    public void moonSyncSwitchUploadsTheDeviceDataWhenTheServerHasNone() throws Exception {
        app.open();
        String token = app.session("fay@x.io");
        moonSyncOn();
        await("sync on", () -> app.prefs.getBoolean("sync_status", false));
        // Polls a download of the server copy; a failed call counts as not done yet, so the wait
        // continues.
        await("company uploaded", () -> { try { return call("send_data", token, "type=download").toString().contains("COM-9"); } catch (Exception e) { return false; } });
    }

    @Test
    public void moonSyncSwitchWithServerDataAsksAndCurrentDeviceDataReplacesTheServerCopy() throws Exception {
        app.open();
        String token = app.session("gus@x.io");
        // Seeding a server copy that holds PEO-OLD is what makes turning sync on ask about a
        // backup.
        call("send_data", token, "type=upload&data=" + Uri.encode("{\"people\":[{\"pk\":\"PEO-OLD\"}]}"));
        moonSyncOn();
        await("backup prompt", () -> app.main.getSupportFragmentManager().findFragmentByTag("Alert_Dialog_Fragment") != null);
        press(Dialog.BUTTON_NEGATIVE); // No, Thanks
        await("storage dialog", () -> app.main.getSupportFragmentManager().findFragmentByTag("Sync_Dialog_Fragment") instanceof SyncStorageDialog);
        press(Dialog.BUTTON_NEGATIVE); // Current Device Data
        press(Dialog.BUTTON_POSITIVE); // Confirm
        await("device rows on the server", () -> { try { return call("send_data", token, "type=download").toString().contains("COM-9"); } catch (Exception e) { return false; } });
        // The upload replaced the server copy rather than merging with it, so the old row is gone.
        assertFalse(call("send_data", token, "type=download").toString().contains("PEO-OLD"));
        assertTrue(app.prefs.getBoolean("sync_status", false));
    }

    @Test
    public void senderEmailGetsAnOtpInTheOutboxTheServerRefusesAWrongCodeAndVerifyingListsItVerified() throws Exception {
        app.open();
        app.session("hal@x.io");
        VarificationEmail screen = Robolectric.buildActivity(VarificationEmail.class).setup().get();
        shadowOf(screen).clickMenuItem(R.id.action_add);
        Dialog add = form();
        ((EditText) add.findViewById(R.id.et_email)).setText("sales@x.io");
        TestSupport.tap(add.findViewById(R.id.tv_next));
        await("otp mailed", () -> !mail("sales@x.io", "Verification code").isEmpty());
        // The code dialog is a second form dialog, so the wait rules out the e-mail dialog itself.
        await("code dialog", () -> form() != null && form() != add);
        Dialog code = form();
        String otp = mail("sales@x.io", "Verification code").replace("Your verification code: ", "");
        ((EditText) code.findViewById(R.id.et_email)).setText(otp.equals("0000") ? "1111" : "0000");
        TestSupport.tap(code.findViewById(R.id.tv_next));
        await("refused by the server", () -> alertText().equals("Invalid verification code"));
        press(Dialog.BUTTON_POSITIVE);
        assertTrue(form() == code);   // the code dialog stays for the right code
        ((EditText) code.findViewById(R.id.et_email)).setText(otp);
        TestSupport.tap(code.findViewById(R.id.tv_next));
        await("verified alert", () -> alertText().equals("Email verified"));
        press(Dialog.BUTTON_POSITIVE);
        RecyclerView list = screen.findViewById(R.id.rv_email);
        // Two rows: the account e-mail and the newly verified sender.
        await("listed", () -> list.getAdapter().getItemCount() == 2); // the account e-mail and the verified sender
    }

    /** With server data, Backup Now then Cancel in the backup name dialog opens the storage dialog, where Current Device Data is picked. */
    private String deviceDataPickedAfterTheNameDialog(String email) throws Exception {
        app.open();
        String token = app.session(email);
        call("send_data", token, "type=upload&data=" + Uri.encode("{\"people\":[{\"pk\":\"PEO-OLD\"}]}"));
        moonSyncOn();
        await("backup prompt", () -> app.main.getSupportFragmentManager().findFragmentByTag("Alert_Dialog_Fragment") != null);
        press(Dialog.BUTTON_POSITIVE); // Backup Now
        await("name dialog", () -> app.main.getSupportFragmentManager().findFragmentByTag("Backup_Dialog_Fragment") != null);
        press(Dialog.BUTTON_NEGATIVE); // Cancel
        await("storage dialog", () -> app.main.getSupportFragmentManager().findFragmentByTag("Sync_Dialog_Fragment") instanceof SyncStorageDialog);
        press(Dialog.BUTTON_NEGATIVE); // Current Device Data
        // Returns with the storage choice made and its confirmation still open, so each caller
        // decides Confirm or Cancel.
        return token;
    }

    @Test
    public void afterTheNameDialogConfirmingCurrentDeviceDataReplacesTheServerCopy() throws Exception {
        String token = deviceDataPickedAfterTheNameDialog("ida@x.io");
        press(Dialog.BUTTON_POSITIVE); // Confirm
        await("device rows on the server", () -> { try { return call("send_data", token, "type=download").toString().contains("COM-9"); } catch (Exception e) { return false; } });
        assertFalse(call("send_data", token, "type=download").toString().contains("PEO-OLD"));
    }

    @Test
    public void afterTheNameDialogCancellingTheConfirmationTurnsSyncOffAndClosesIt() throws Exception {
        String token = deviceDataPickedAfterTheNameDialog("jo@x.io");
        press(Dialog.BUTTON_NEGATIVE); // Cancel
        assertFalse(ShadowDialog.getLatestDialog().isShowing());
        // The default is true, so this passes only if false was stored.
        assertFalse(app.prefs.getBoolean("sync_status", true));
        // Cancelling sends nothing, so the server still holds its old copy.
        assertTrue(call("send_data", token, "type=download").toString().contains("PEO-OLD"));
    }
}
