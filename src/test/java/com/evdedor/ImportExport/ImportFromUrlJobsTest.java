package com.evdedor.ImportExport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.importexport.ImportComparingFragment;
import app.template.settings.FilePickerDialog;
import com.evdedor.MainActivity;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import com.sun.net.httpserver.HttpServer;
import constants.AppConstants;
import database.DatabaseHelper;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.time.Duration;
import java.util.concurrent.atomic.AtomicInteger;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Settings > Import CSV > Customers > URL, the file served by a local HTTP server on 127.0.0.1. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ImportFromUrlJobsTest {
    /**
     * Null until a test creates it, which is why stop checks it.
     */
    private HttpServer server;

    @After
    public void stop() {
        AppConstants.planInfo.ownerPlan = 0;
        // stop(0) closes at once without waiting for open exchanges, freeing the port.
        if (server != null) server.stop(0);
    }

    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }
    private static View dialog(ImportExportActivity a) { return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Dialog Fragment")).requireView(); }
    /** The list's row at position, scrolled into sight as a person scrolls to it. */
    private static View row(ImportExportActivity a, int id, int position) {
        RecyclerView r = a.findViewById(id);
        r.scrollToPosition(position);
        idle();
        return r.findViewHolderForAdapterPosition(position).itemView;
    }
    private static Fragment shown(ImportExportActivity a) { return a.getSupportFragmentManager().findFragmentById(R.id.frameLayout); }

    /** The alert showing now: AppUtils' (the framework's) or the URL dialog (AppCompat's). */
    private static android.app.Dialog latest() { return ShadowDialog.getLatestDialog(); }
    /**
     * Both alert kinds show their text in android.R.id.message, so one lookup serves either.
     */
    private static String message() { return ((TextView) latest().findViewById(android.R.id.message)).getText().toString(); }
    private static void ok() {
        android.app.Dialog d = latest();
        // The framework and AppCompat AlertDialog classes share no getButton, so each is cast to
        // its own class before its positive button is tapped.
        TestSupport.tap(d instanceof AlertDialog ? ((AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE) : ((androidx.appcompat.app.AlertDialog) d).getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
    }

    /** The URL dialog (showUrlDialog): the address typed, then Import. */
    private static void enterUrl(String url) {
        ((EditText) ((android.view.ViewGroup) latest().findViewById(androidx.appcompat.R.id.custom)).getChildAt(0)).setText(url);
        // Confirms the URL dialog with its positive (Import) button.
        ok();
    }

    /** Settings' Import CSV row, the storage permission granted: the import screen. */
    private static ImportExportActivity openImportScreen() {
        // Set before MainActivity is built, so the screen starts on the paid plan.
        AppConstants.planInfo.ownerPlan = 1;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.navigateToScreen("SettingsKey", "", "");
        idle();
        TestSupport.tap(main.getSupportFragmentManager().findFragmentByTag("MainNavigation").requireView().findViewById(R.id.linearImportCSV));
        idle();
        // Built from the Intent MainActivity started, so its extras select import.
        ImportExportActivity a = Robolectric.buildActivity(ImportExportActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // Grants the storage permission request so the record-kind rows come up.
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
        idle();
        return a;
    }

    /** The Customers import, from a URL. */
    private static void chooseCustomersFromUrl(ImportExportActivity a) {
        TestSupport.tap(a.findViewById(R.id.llCustomer));
        idle();
        // URL is ticked in the source dialog that the Customers tap opened.
        TestSupport.tap(dialog(a).findViewById(R.id.rbUrl));
        TestSupport.tap(dialog(a).findViewById(R.id.tvOK));
        idle();
    }

    @Test(timeout = 60000)
    public void aCsvServedFromALocalServerImportsItsRows() throws Exception {
        // Counts the server's requests; atomic because the handler runs on the server's own
        // thread.
        AtomicInteger hits = new AtomicInteger();
        byte[] csv = "Given,Mail\r\nGrace,grace@navy.mil\r\nAlan,alan@x.org\r\n".getBytes();
        // Port 0 lets the system pick a free port, read back through getAddress().getPort().
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            hits.incrementAndGet();
            x.getResponseHeaders().add("Content-Type", "text/csv");
            // The exact length is sent, so the body goes out with a Content-Length header rather
            // than chunked.
            x.sendResponseHeaders(200, csv.length);
            try (OutputStream o = x.getResponseBody()) { o.write(csv); }
        });
        server.start();
        String base = "http://127.0.0.1:" + server.getAddress().getPort();

        ImportExportActivity a = openImportScreen();
        chooseCustomersFromUrl(a);

        // an address without a file extension is refused before anything is fetched
        enterUrl(base + "/people");
        // Refused with this message, and the server count stays at 0.
        assertEquals("URL not valid", message());
        assertEquals(0, hits.get());
        // Dismissing the alert leaves the screen, so Customers and URL are chosen again below.
        ok();

        chooseCustomersFromUrl(a);
        enterUrl(base + "/people.csv");
        // The download runs apart from the test thread; FilePickerDialog holding the tag marks
        // that it is done.
        TestSupport.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Dialog Fragment") instanceof FilePickerDialog);
        assertEquals(1, hits.get());
        // the downloaded file is the served CSV, whole
        assertEquals(new String(csv), new String(java.nio.file.Files.readAllBytes(new java.io.File(app.detail.AppUtils.exportFolderPath(a), "people.csv").toPath())));
        TestSupport.tap(dialog(a).findViewById(R.id.export));
        idle();
        assertTrue(shown(a) instanceof ImportComparingFragment);
        // field row -> CSV column: First Name <- Given, Email <- Mail
        for (int[] m : new int[][]{{1, 0}, {5, 1}}) {
            TestSupport.tap(row(a, R.id.recyclerViewComparing, m[0])); idle();
            TestSupport.tap(row(a, R.id.recyclerViewPDFSetting, m[1])); idle();
        }
        shadowOf(a).clickMenuItem(R.id.actionPreview);
        idle();
        // Import is gated on a paid plan or the trial: the test takes the trial.
        a.getSharedPreferences("MI_Pref", 0).edit().putBoolean("trial_taken", true).commit();
        shadowOf(a).clickMenuItem(R.id.actionCheckAll); idle();
        shadowOf(a).clickMenuItem(R.id.actionImport); idle();
        StringBuilder rows = new StringBuilder();
        DatabaseHelper db = new DatabaseHelper(a);
        // Skips rows with an empty first name, so only the imported contacts are listed.
        try (Cursor c = db.open().sqliteDb.rawQuery("SELECT firstname FROM people WHERE firstname!='' ORDER BY firstname", null)) {
            while (c.moveToNext()) rows.append(c.getString(0)).append(';');
        }
        db.close();
        // Both data rows were imported once each.
        assertEquals("Alan;Grace;", rows.toString());
    }

    @Test(timeout = 60000)
    public void aLinkWithAQueryAfterTheFileNameImportsTheFile() throws Exception {
        byte[] csv = "Given,Mail\r\nGrace,grace@navy.mil\r\n".getBytes();
        server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/", x -> {
            x.sendResponseHeaders(200, csv.length);
            try (OutputStream o = x.getResponseBody()) { o.write(csv); }
        });
        server.start();
        ImportExportActivity a = openImportScreen();
        chooseCustomersFromUrl(a);
        // a shared link as file hosts give it: the file name, then a query
        enterUrl("http://127.0.0.1:" + server.getAddress().getPort() + "/people.csv?dl=1");
        // Waits for the download to finish the same way as the first test.
        TestSupport.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Dialog Fragment") instanceof FilePickerDialog);
        TestSupport.tap(dialog(a).findViewById(R.id.export));
        idle();
        assertTrue(shown(a) instanceof ImportComparingFragment);
        // The single data row arrived intact, so the query did not stop the download or change the
        // parsed content.
        assertEquals("[[Grace, grace@navy.mil]]", String.valueOf(shown(a).requireArguments().getSerializable("allData")));
    }
}
