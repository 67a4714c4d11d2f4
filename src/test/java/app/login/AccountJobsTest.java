/*
 * Drives the login dialog, the settings account menu and the team and plan screens under
 * Robolectric against a local backend, then checks the results in the app's shared preferences and
 * by calling the backend directly. The backend starts once per class, and its data folder lets
 * mail() read the mails left under its outbox. Each test first calls open(), which starts
 * WorkManager's provider and MainActivity and fills the main and prefs fields that session(),
 * settingsAccountMenu() and the checks need. MoonSyncAndSenderJobsTest reuses the static helpers
 * and an instance of this class.
 */
package app.login;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import androidx.startup.AppInitializer;
import androidx.startup.InitializationProvider;
import androidx.work.impl.WorkManagerImpl;
import app.category.SettingsFragment;
import app.config.CryptoUtils;
import com.evdedor.MainActivity;
import com.evdedor.MultiUser.OnlinePlanPurchaseActivity;
import com.evdedor.MultiUser.TeamActivity;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import java.io.File;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.HttpURLConnection;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.time.Duration;
import java.util.Arrays;
import java.util.function.BooleanSupplier;
import org.json.JSONObject;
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
import org.robolectric.shadows.ShadowDialog;

/** Account jobs of the login dialog and the settings screen, against stubs/backend started here. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AccountJobsTest {
    // The app fixes its endpoints from backend.url when its classes load, so this class serves that port once the last class has let it go.
    private static final URI BASE = URI.create(System.getProperty("backend.url", "http://127.0.0.1:8090/"));
    /**
     * The folder startBackend returns; mail() looks for the outbox under it.
     */
    private static File data;
    /**
     * Set by open(), so every helper using main or prefs needs open() first.
     */
    MainActivity main;
    SharedPreferences prefs;

    @BeforeClass
    public static void startBackend() throws Exception { data = com.evdedor.TestSupport.startBackend(); }

    @AfterClass
    public static void stopBackend() throws Exception { com.evdedor.TestSupport.stopBackend(); }

    @Before
    @After
    public void resetWorkManager() throws Exception { // WorkManager and its starter keep one instance per process; each test's app starts its own
        // Reflection writes null into each private static field. Because this runs both before and
        // after a test, a failed test cannot hand its instance to the next one.
        for (Field x : new Field[]{WorkManagerImpl.class.getDeclaredField("sDefaultInstance"), WorkManagerImpl.class.getDeclaredField("sDelegatedInstance"),
                AppInitializer.class.getDeclaredField("sInstance")}) { x.setAccessible(true); x.set(null, null); }
    }

    /** A plain call to the backend (setup and checks), answering its decrypted reply. */
    static JSONObject call(String ep, String token, String form) throws Exception {
        // BASE must end with a slash, as its default does; ep login gives BASE followed by
        // api/login.
        HttpURLConnection c = (HttpURLConnection) new URL(BASE + "api/" + ep).openConnection();
        // Turning on output makes HttpURLConnection send the form as a POST.
        c.setDoOutput(true);
        c.setRequestProperty("Authorization", "Bearer " + token);
        try (OutputStream o = c.getOutputStream()) { o.write(form.getBytes(StandardCharsets.UTF_8)); }
        // The reply's response field holds an encrypted payload, which is decrypted and parsed, so
        // callers read status and data from the decrypted object.
        return new JSONObject(CryptoUtils.decrypt("YOUR_ENCRYPTION_KEY", new JSONObject(new String(c.getInputStream().readAllBytes(), StandardCharsets.UTF_8)).getString("response")));
    }

    /** The body of the newest outbox mail to this address with this subject, else "". */
    static String mail(String to, String subject) {
        // listFiles gives null when the folder is missing; the loop then starts at -1 and the
        // method answers "".
        File[] mails = new File(data, "outbox/mail").listFiles();
        // Entries are sorted by path and read from the last one back, so of several matching mails
        // the one whose folder sorts highest wins.
        if (mails != null) Arrays.sort(mails);
        for (int i = mails == null ? -1 : mails.length - 1; i >= 0; i--) try {
            // A folder without a readable request.json, or with bad JSON, is skipped by the empty
            // catch.
            JSONObject m = new JSONObject(Files.readString(new File(mails[i], "request.json").toPath()));
            if (m.optString("to").equals(to) && m.optString("subject").equals(subject)) return m.getString("body");
        } catch (Exception ignored) { }
        return "";
    }

    static void await(String what, BooleanSupplier done) throws InterruptedException {
        TestSupport.waitFor(done);
    }

    static String alertText() {
        Dialog d = ShadowDialog.getLatestDialog();
        // The message is read only from a dialog that is still showing, so a dismissed alert reads
        // as "".
        TextView t = d == null || !d.isShowing() ? null : d.findViewById(android.R.id.message);
        return t == null ? "" : t.getText().toString();
    }

    /** Clicks a button of the newest alert (framework or AppCompat). */
    static void press(int which) {
        Dialog d = ShadowDialog.getLatestDialog();
        // The latest dialog must be one of the two AlertDialog kinds, or the cast fails.
        TestSupport.tap(d instanceof android.app.AlertDialog ? ((android.app.AlertDialog) d).getButton(which) : ((androidx.appcompat.app.AlertDialog) d).getButton(which));
        // Idling runs the click's queued work before the caller's next check.
        shadowOf(Looper.getMainLooper()).idle();
    }

    void open() {
        // As the system names the app's process and starts WorkManager's provider (login and the switch start the sync worker).
        RuntimeEnvironment.getApplication().getApplicationInfo().processName = RuntimeEnvironment.getApplication().getPackageName();
        Robolectric.setupContentProvider(InitializationProvider.class, "com.evdedor.timetracker.androidx-startup");
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Two seconds of main-looper time let the activity's posted start-up work finish before a
        // test acts.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        prefs = main.getSharedPreferences("MI_Pref", 0);
    }

    /** An account made and logged in on the backend, its session stored as the login dialog stores it. */
    String session(String email) throws Exception {
        call("signup", "", "email=" + email + "&password=pw");
        JSONObject r = call("login", "", "email=" + email + "&password=pw");
        // Marking the e-mail verified is what the Reset Password test relies on.
        prefs.edit().putString("current_user_id", r.getJSONObject("data").getString("user_id")).putString("current_user_email", email)
                .putString("AccessToken", r.getString("access_token")).putBoolean("email_verified", true).apply();
        return r.getString("access_token");
    }

    /** SettingsFragment as the drawer's SettingsKey shows it; then its account row's menu item. */
    private void settingsAccountMenu(int item) {
        // commitNow creates the fragment's views before it returns, so the row can be tapped at
        // once.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new SettingsFragment(), "MainNavigation").commitNow();
        TestSupport.tap(main.findViewById(R.id.relative_login_layout));
        // The item is the list child at that position: 0 for Reset Password, 1 for Log Out.
        TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getListView().getChildAt(item));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the list reports the tap once its pressed state ends
    }

    private static void submit(LoginDialogFragment login, String email, String password) {
        ((EditText) login.requireView().findViewById(R.id.edt_emailId)).setText(email);
        ((EditText) login.requireView().findViewById(R.id.edt_password)).setText(password);
        TestSupport.tap(login.requireView().findViewById(R.id.linearLogin));
    }

    @Test
    public void loginWithTheAccountPasswordAndAWrongOneAlerts() throws Exception {
        open();
        call("signup", "", "email=bob@x.io&password=right");
        LoginDialogFragment login = new LoginDialogFragment();
        login.show(main.getSupportFragmentManager(), "LoginDialog");
        shadowOf(Looper.getMainLooper()).idle();
        submit(login, "bob@x.io", "wrong");
        // The backend answers a wrong password with status 201, as the reset test's last check
        // also shows; the app shows that as this alert and stores no token.
        await("201 alert", () -> alertText().equals("Invalid email or password"));
        assertEquals("", prefs.getString("AccessToken", ""));
        // Closing the alert leaves the login dialog open for the second try.
        press(Dialog.BUTTON_POSITIVE);
        submit(login, "bob@x.io", "right");
        await("logged in", () -> !prefs.getString("AccessToken", "").isEmpty());
        assertEquals("bob@x.io", prefs.getString("current_user_email", ""));
        // The token is stored before the dialog goes, so the first wait can pass while later steps
        // are still running.
        await("the login chain runs on and closes the dialog", () -> !login.isAdded());
    }

    @Test
    public void resetPasswordFromSettingsMailsANewPasswordThatLogsIn() throws Exception {
        open();
        session("carl@x.io");
        settingsAccountMenu(0); // Reset Password (the account is verified)
        LoginDialogFragment login = (LoginDialogFragment) main.getSupportFragmentManager().findFragmentByTag("LoginDialog");
        assertEquals("carl@x.io", ((EditText) login.requireView().findViewById(R.id.edt_emailId)).getText().toString());
        TestSupport.tap(login.requireView().findViewById(R.id.linearLogin));
        await("reset mail", () -> !mail("carl@x.io", "Password reset").isEmpty());
        // The body is the fixed prefix followed by the password, so removing the prefix leaves the
        // new password.
        String password = mail("carl@x.io", "Password reset").replace("Your new password: ", "");
        assertEquals(200, call("login", "", "email=carl@x.io&password=" + password).getInt("status"));
        assertEquals(201, call("login", "", "email=carl@x.io&password=pw").getInt("status"));
    }

    @Test
    public void logoutFromSettingsEndsTheSessionAndClearsIt() throws Exception {
        open();
        String token = session("dan@x.io");
        settingsAccountMenu(1); // Log Out
        press(Dialog.BUTTON_POSITIVE);
        await("logged out", () -> prefs.getString("current_user_id", "").equals("0"));
        // Both defaults are x, so the joined string is empty only if both keys remain with empty
        // values; a removed key would give x.
        assertEquals("", prefs.getString("AccessToken", "x") + prefs.getString("current_user_email", "x"));
        // The old token now gets 401, so the server has ended the session as well.
        assertEquals(401, call("status", token, "").getInt("status"));
    }

    @Test
    public void teamAndOnlinePlanOpenTheirPagesOnTheBackendSetting() {
        open();
        prefs.edit().putString("current_user_id", "7").apply();
        String team = Robolectric.buildActivity(TeamActivity.class).setup().get().getUrl();
        String plan = Robolectric.buildActivity(OnlinePlanPurchaseActivity.class).setup().get().getPurchaseUrl();
        // Each page lies under BASE, at team/ or purchase/, and carries user id 7 as its user_id
        // query parameter.
        assertTrue(team, team.startsWith(BASE + "team/") && "7".equals(Uri.parse(team).getQueryParameter("user_id")));
        assertTrue(plan, plan.startsWith(BASE + "purchase/") && "7".equals(Uri.parse(plan).getQueryParameter("user_id")));
    }

    @Test
    public void loginStoresThePaymentKeysTheAccountHolds() throws Exception {
        open();
        call("signup", "", "email=eve@x.io&password=pw");
        String token = call("login", "", "email=eve@x.io&password=pw").getString("access_token");
        call("payment_setup", token, "company_id=COM-1&type=5&merchant_id=M-5&client_secret=S-5&custom_image=");
        LoginDialogFragment login = new LoginDialogFragment();
        login.show(main.getSupportFragmentManager(), "LoginDialog");
        shadowOf(Looper.getMainLooper()).idle();
        submit(login, "eve@x.io", "pw");
        await("logged in", () -> !prefs.getString("AccessToken", "").isEmpty());
        await("the login chain runs on and closes the dialog", () -> !login.isAdded());
        // Keys join the company id and the type with an underscore: COM-1 and type 5 give COM-1_5
        // for the merchant id and COM-1_5_secret for the secret.
        assertEquals("M-5", prefs.getString("COM-1_5", ""));
        assertEquals("S-5", prefs.getString("COM-1_5_secret", ""));
    }
}
