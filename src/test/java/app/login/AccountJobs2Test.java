/*
 * Integration tests of account features, run against a backend started once per class through
 * AccountJobsTest. An AccountJobsTest instance supplies the MainActivity, the shared preferences,
 * a session for each user and the WorkManager reset that runs before and after every test. Each
 * test opens the app and signs in or calls the backend with call(), then drives the UI and waits
 * with await() for asynchronous results: a sync bringing back wiped contacts, log-out staying on
 * settings, the sender e-mail screens, a push that refreshes payment keys, Facebook sign-in
 * closing with its alert, and the sender spinner's entries.
 */
package app.login;

import static app.login.AccountJobsTest.alertText;
import static app.login.AccountJobsTest.await;
import static app.login.AccountJobsTest.call;
import static app.login.AccountJobsTest.press;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.view.View;
import android.widget.Spinner;
import androidx.appcompat.widget.SwitchCompat;
import androidx.recyclerview.widget.RecyclerView;
import app.category.SettingsFragment;
import com.evdedor.Invoice.VarificationEmail;
import com.evdedor.Login.FacebookLoginActivity;
import com.evdedor.Notification.MyFirebaseMessagingService;
import com.evdedor.Service.GetUserDetailsService;
import com.evdedor.Settings.EmailTemplates.EmailSettingsActivity;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import com.google.firebase.messaging.RemoteMessage;
import database.DatabaseHelper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import org.junit.After;
import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLog;

/** Settings' sync icon, Log Out, sender e-mail settings, the gateway push and Facebook sign-in, against stubs/backend (started as AccountJobsTest does). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AccountJobs2Test {
    /**
     * Reuses AccountJobsTest's helpers and state (main, prefs); JUnit makes a new test object for
     * each test, so each test gets its own instance.
     */
    private final AccountJobsTest app = new AccountJobsTest();

    /**
     * Runs both before and after each test so that work queued by one test cannot run during the
     * next.
     */
    @Before
    @After
    public void resetWorkManager() throws Exception { app.resetWorkManager(); }

    /**
     * Started once for the whole class; every test here talks to the same backend.
     */
    @BeforeClass
    public static void startBackend() throws Exception { AccountJobsTest.startBackend(); }

    @AfterClass
    public static void stopBackend() throws Exception { AccountJobsTest.stopBackend(); }

    /** The drawer's SettingsKey. */
    private SettingsFragment settings() {
        // Switches the main content to settings and gives the fragment one second of looper time
        // to attach.
        app.main.navigateToScreen("SettingsKey", "", "");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return (SettingsFragment) app.main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
    }

    private int contacts(String pk) {
        // Counts people rows with the given pk through a parameterized query; 1 means the contact
        // exists.
        return new DatabaseHelper(app.main).getReadableDatabase().rawQuery("SELECT pk FROM people WHERE pk=?", new String[]{pk}).getCount();
    }

    @Test
    public void theSyncIconBringsTheRowsBackAfterAWipeASecondTime() throws Exception {
        app.open();
        String token = app.session("ida@x.io");
        DatabaseHelper db = new DatabaseHelper(app.main);
        // A company row is written with raw SQL so that the contact inserted below can refer to
        // COM-7.
        db.getWritableDatabase().execSQL("INSERT INTO companiesinfo(pk, companyname, isdeleted) VALUES('COM-7', 'Acme', 0)");
        db.openDatabase();
        db.insertPeople("PEO-7", 1, 1, "", 1, 1, "", "", "", "ann@x.io", "", "", "", "", "", "{}", "Ann", "", "{}",
                "", "", "", "Acme", "US", "", "", "", "", "", "Cactive", "", "U1", 1, 1000L, "COM-7", "1", "{}", false, "", 0L, 0L);
        settings();
        SwitchCompat sw = app.main.findViewById(R.id.switch_setting_sync);
        sw.setPressed(true); // a tap, as onCheckedChanged requires; SettingsFragment hides this row in this build
        sw.setChecked(true);
        // The first sync must upload PEO-7 before any local wipe, so the backend's download
        // listing is polled until it includes that contact.
        await("uploaded", () -> { try { return call("send_data", token, "type=download").toString().contains("PEO-7"); } catch (Exception e) { return false; } });
        // Two rounds check that the sync icon restores deleted contacts again after the first
        // time, not just once.
        for (int round = 1; round <= 2; round++) {
            await("sync bar gone", () -> app.main.findViewById(R.id.progressBar).getVisibility() == View.GONE); // the last sync finished
            // Deleting every local people row leaves the backend copy as the only place PEO-7 can
            // come back from.
            db.getWritableDatabase().delete("people", null, null);
            TestSupport.tap(app.main.findViewById(R.id.img_sync_setting));
            await("rows back after sync " + round, () -> contacts("PEO-7") == 1);
        }
    }

    @Test
    public void logOutLeavesTheUserOnTheSettingsScreenWithNoLoginDialog() throws Exception {
        app.open();
        app.session("jo@x.io");
        settings();
        TestSupport.tap(app.main.findViewById(R.id.relative_login_layout));
        // Child 1 of the account options list is Log Out.
        TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getListView().getChildAt(1)); // Log Out
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list reports the tap once its pressed state ends
        press(Dialog.BUTTON_POSITIVE);
        // the signed-out device's restore_purchase and then set_default are answered
        await("set_default answered", () -> ShadowLog.getLogsForTag("SetDefault").stream().anyMatch(l -> l.msg.contains("Defaults saved")));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // A current_user_id of "0" marks the device as signed out.
        assertEquals("0", app.prefs.getString("current_user_id", ""));
        assertNull(app.main.getSupportFragmentManager().findFragmentByTag("LoginDialog"));
        // No login dialog was opened, and settings is still the main screen.
        assertTrue(app.main.getSupportFragmentManager().findFragmentByTag("MainNavigation") instanceof SettingsFragment);
    }

    @Test
    public void theSenderEmailSettingsOpenFromTheirRowAndListTheSenders() throws Exception {
        app.open();
        String token = app.session("kim@x.io");
        // The backend returns the OTP in its add_email response, so the sender can be verified
        // without reading a mailbox.
        String otp = call("add_email", token, "email=sales@x.io").getJSONObject("data").getString("otp");
        call("verify_email_otp", token, "email=sales@x.io&otp=" + otp);
        settings();
        View row = app.main.findViewById(R.id.emailLayout);
        assertEquals(View.VISIBLE, row.getVisibility()); // shown while logged in
        while (shadowOf(app.main).getNextStartedActivity() != null) ; // the start's own screens
        TestSupport.tap(row);
        // The settings row starts EmailSettingsActivity; Robolectric only records the intent, so
        // the screen is then built from it.
        Intent open = shadowOf(app.main).getNextStartedActivity();
        assertEquals(EmailSettingsActivity.class.getName(), open.getComponent().getClassName());
        EmailSettingsActivity screen = Robolectric.buildActivity(EmailSettingsActivity.class, open).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        TestSupport.tap(screen.findViewById(R.id.img_edit)); // the senders
        Intent senders = shadowOf(screen).getNextStartedActivity();
        assertEquals(VarificationEmail.class.getName(), senders.getComponent().getClassName());
        VarificationEmail list = Robolectric.buildActivity(VarificationEmail.class, senders).setup().get();
        RecyclerView rows = list.findViewById(R.id.rv_email);
        await("listed", () -> rows.getAdapter() != null && rows.getAdapter().getItemCount() == 2); // the account e-mail and the verified sender
    }

    @Test
    public void thePaymentGatewayPushStoresTheNewKeys() throws Exception {
        app.open();
        String token = app.session("lee@x.io");
        // Two gateway setups, types 5 and 6, are saved on the backend for COM-1 before the push
        // arrives.
        call("payment_setup", token, "company_id=COM-1&type=5&merchant_id=M-5&client_secret=S-5&custom_image=");
        call("payment_setup", token, "company_id=COM-1&type=6&merchant_id=M-6&client_secret=S-6&custom_image=");
        Bundle data = new Bundle();
        // The push payload carries only the update flag; the keys themselves are fetched from the
        // backend.
        data.putString("payload", "{\"payment_gateway_update\":\"yes\"}");
        Robolectric.setupService(MyFirebaseMessagingService.class).onMessageReceived(new RemoteMessage(data));
        // Delivering the message starts GetUserDetailsService, whose recorded intent is then run
        // by hand.
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        assertEquals(GetUserDetailsService.class.getName(), started.getComponent().getClassName());
        Robolectric.buildService(GetUserDetailsService.class, started).create().startCommand(0, 1); // as the system runs it
        // Keys are stored per company and type, for example COM-1_6 for the merchant id and
        // COM-1_6_secret for the secret; the test waits for the last one.
        await("keys stored", () -> app.prefs.getString("COM-1_6_secret", "").equals("S-6"));
        assertEquals("M-5", app.prefs.getString("COM-1_5", ""));
        assertEquals("S-5", app.prefs.getString("COM-1_5_secret", ""));
        assertEquals("M-6", app.prefs.getString("COM-1_6", ""));
    }

    @Test
    public void facebookSignInClosesWithItsMessage() throws Exception {
        app.open();
        LoginDialogFragment login = new LoginDialogFragment();
        login.show(app.main.getSupportFragmentManager(), "LoginDialog");
        shadowOf(Looper.getMainLooper()).idle();
        while (shadowOf(app.main).getNextStartedActivity() != null) ; // the start's own screens
        // The Facebook icon starts FacebookLoginActivity, which is built from the recorded intent.
        TestSupport.tap(login.requireView().findViewById(R.id.ivFacebook));
        Intent open = shadowOf(app.main).getNextStartedActivity();
        assertEquals(FacebookLoginActivity.class.getName(), open.getComponent().getClassName());
        FacebookLoginActivity facebook = Robolectric.buildActivity(FacebookLoginActivity.class, open).setup().get();
        await("its message", () -> alertText().equals("Your session has been timed out. Kindly re-login into Facebook app."));
        // Pressing the alert's positive button finishes the sign-in screen with RESULT_CANCELED.
        press(Dialog.BUTTON_POSITIVE);
        assertTrue(facebook.isFinishing());
        assertEquals(Activity.RESULT_CANCELED, shadowOf(facebook).getResultCode());
    }

    /**
     * Reads every entry of the spinner's adapter as a string, in adapter order.
     */
    private static List<String> senders(Spinner from) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < from.getAdapter().getCount(); i++) out.add((String) from.getAdapter().getItem(i));
        return out;
    }

    @Test
    public void theSenderSpinnerOffersEachVerifiedSenderOnce() throws Exception {
        app.open();
        String token = app.session("lou@x.io");
        String otp = call("add_email", token, "email=billing@x.io").getJSONObject("data").getString("otp");
        call("verify_email_otp", token, "email=billing@x.io&otp=" + otp);
        settings();
        while (shadowOf(app.main).getNextStartedActivity() != null) ; // the start's own screens
        TestSupport.tap(app.main.findViewById(R.id.emailLayout));
        EmailSettingsActivity screen = Robolectric.buildActivity(EmailSettingsActivity.class, shadowOf(app.main).getNextStartedActivity()).setup().get();
        Spinner from = screen.findViewById(R.id.spnFromList);
        // Waits until the verified sender appears, then runs every delayed refresh so that a
        // repeated entry would have time to show.
        await("the verified sender listed", () -> senders(from).contains("billing@x.io"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3)); // every delayed refresh has run
        // Exactly two entries, in order: the account e-mail first, then the verified sender once.
        assertEquals(Arrays.asList("lou@x.io", "billing@x.io"), senders(from));
    }
}
