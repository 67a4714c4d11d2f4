/*
 * Runs customer export and import end to end under Robolectric, with the app's database and files.
 * openAndPickCustomers builds ImportExportActivity for export (1) or import (0), answers its
 * permission request (9999) and taps Customers. The import tests then pick a source with
 * chooseSource: a CSV from Documents, an upload posted to WebService on a local port, or a Drive
 * listing. For Drive, a MockHttpTransport answers the client that is set into FromGoogleDrive by
 * reflection. Imported rows are mapped column by column in ImportComparingFragment, previewed, all
 * checked and imported, then read back from the people table with SQL.
 */
package com.evdedor.ImportExport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.detail.AppUtils;
import app.importexport.ImportComparingFragment;
import app.template.settings.FilePickerDialog;
import app.webserver.WebServerState;
import com.evdedor.ImportExport.Drive.FromGoogleDrive;
import com.google.api.client.http.LowLevelHttpRequest;
import com.google.api.client.http.LowLevelHttpResponse;
import com.google.api.client.json.gson.GsonFactory;
import com.google.api.client.testing.http.MockHttpTransport;
import com.google.api.client.testing.http.MockLowLevelHttpRequest;
import com.google.api.client.testing.http.MockLowLevelHttpResponse;
import com.google.api.services.drive.Drive;
import com.evdedor.ImportExport.ComputerWiFi.WebService;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import database.DatabaseHelper;
import java.io.File;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ImportExportJobsTest {
    /**
     * A bare activity supplies the Context for Intents, cache files and DatabaseHelper without
     * starting the screen under test.
     */
    private final Activity ctx = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }
    /**
     * Looked up on every call, so it returns whichever dialog holds the tag at that moment.
     */
    private static View dialog(ImportExportActivity a) { return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Dialog Fragment")).requireView(); }
    /** The list's row at position, scrolled into sight as a person scrolls to it. */
    private static View row(ImportExportActivity a, int id, int position) {
        RecyclerView r = a.findViewById(id);
        // RecyclerView binds holders only for rows in view; without scrolling,
        // findViewHolderForAdapterPosition would give null for a row further down, such as 19.
        r.scrollToPosition(position);
        idle();
        return r.findViewHolderForAdapterPosition(position).itemView;
    }
    /**
     * Whatever fragment currently fills frameLayout, for example ImportComparingFragment once a
     * CSV is confirmed.
     */
    private static Fragment shown(ImportExportActivity a) { return a.getSupportFragmentManager().findFragmentById(R.id.frameLayout); }
    /** Ticks a source in the "Import from" dialog (ImportSelectionDialog) and confirms it. */
    private static void chooseSource(ImportExportActivity a, int source) {
        TestSupport.tap(dialog(a).findViewById(source));
        TestSupport.tap(dialog(a).findViewById(R.id.tvOK));
        idle();
    }

    /** Opens the screen as SettingsFragment does; PermissionChecker's result (9999) brings MainSelectionFragment; picks Customers. */
    private ImportExportActivity openAndPickCustomers(int importOrExport) {
        // 1 makes the Customers tap open the export field list; 0 makes it open the "Import from"
        // dialog.
        ImportExportActivity a = Robolectric.buildActivity(ImportExportActivity.class,
                new Intent(ctx, ImportExportActivity.class).putExtra("importORExport", importOrExport)).setup().get();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        assertEquals(9999, r.requestCode);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
        idle();
        TestSupport.tap(a.findViewById(R.id.llCustomer));
        idle();
        return a;
    }

    @Test
    public void exportCustomersWritesOnlyTheChosenFields() throws Exception {
        TestSupport.clearFileProviderCache(); // the export shares its file through FileProvider before it closes the screen
        DatabaseHelper db = new DatabaseHelper(ctx);
        // slots as the contact screen (ContactEditFragment2) stores them: 13 phone, 14 email, 16 first name, 20 last name
        db.insertPeople("P1", 1, 1, "", 1, 1, "", "", "", "", "", "", "", "555-0100", "ada@x.org", "{}", "Ada", "Me", "{}",
                "", "Lovelace", "", "", "", "", "", "", "", "", "Cactive", "", "U1", 1, 1000L, "1", "0", "", false, "", 0L, 0L);
        db.close();
        ImportExportActivity a = openAndPickCustomers(1);
        RecyclerView fields = a.findViewById(R.id.recyclerViewPDFSetting);
        // The customer export offers 24 fields with switches; the indices below are positions in
        // this list.
        assertEquals(24, fields.getAdapter().getItemCount());
        for (int k = 0; k < 24; k++) // keep First Name (1), Last Name (2), Email (5), Phone (19)
            if (k != 1 && k != 2 && k != 5 && k != 19) TestSupport.tap(row(a, R.id.recyclerViewPDFSetting, k).findViewById(R.id.switchPDFSetting));
        shadowOf(a).clickMenuItem(R.id.actionExport); // then OK in FilePickerDialog's CSV options
        idle();
        TestSupport.tap(dialog(a).findViewById(R.id.export));
        File dir = new File(AppUtils.exportFolderPath(a));
        TestSupport.waitFor(a::isFinishing); // the export closes the screen once its file is written
        // The files folder is new for each test, so the only file present is this export's.
        File csv = dir.listFiles()[0];
        assertTrue(csv.getName(), csv.getName().startsWith("Customer_") && csv.getName().endsWith(".csv"));
        // Only the four kept headers, with the values stored in slots 16, 20, 14 and 13.
        assertEquals("\"First Name\",\"Last Name\",\"Email\",\"Phone\"\r\n\"Ada\",\"Lovelace\",\"ada@x.org\",\"555-0100\"",
                new String(Files.readAllBytes(csv.toPath())).trim());
    }

    @Test
    public void importCsvMapsColumnsAndCommitsTheRows() throws Exception {
        File csv = new File(ctx.getCacheDir(), "people.csv");
        // The headers match no field names, so each column has to be mapped by hand; the third
        // line's fields are all empty.
        Files.write(csv.toPath(), "Given,Family,Mail,Town\r\nGrace,Hopper,grace@navy.mil,Arlington\r\n,,,\r\nAlan,Turing,alan@x.org,London\r\n".getBytes());
        ImportExportActivity a = openAndPickCustomers(0);
        chooseSource(a, R.id.rbDocuments);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        // Documents opens the system chooser for a result; the reply points at the cache file by
        // file URI.
        assertEquals(Intent.ACTION_CHOOSER, pick.intent.getAction());
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        idle();
        // The CSV options dialog's export button confirms the picked file and leads to the
        // comparing screen.
        TestSupport.tap(dialog(a).findViewById(R.id.export));
        idle();
        assertTrue(shown(a) instanceof ImportComparingFragment);
        // field row -> CSV column: First Name <- Given, Last Name <- Family, Email <- Mail, City <- Town
        for (int[] m : new int[][]{{1, 0}, {2, 1}, {5, 2}, {9, 3}}) {
            TestSupport.tap(row(a, R.id.recyclerViewComparing, m[0])); idle();
            TestSupport.tap(row(a, R.id.recyclerViewPDFSetting, m[1])); idle(); // CsvColumnFragment
        }
        // Preview lists the rows to import; check all selects every row, so the import commits
        // both filled ones.
        shadowOf(a).clickMenuItem(R.id.actionPreview);
        idle();
        // Import is gated on a paid plan or the trial: the test takes the trial.
        a.getSharedPreferences("MI_Pref", 0).edit().putBoolean("trial_taken", true).commit();
        shadowOf(a).clickMenuItem(R.id.actionCheckAll); idle();
        shadowOf(a).clickMenuItem(R.id.actionImport); idle();
        StringBuilder rows = new StringBuilder();
        DatabaseHelper db = new DatabaseHelper(a);
        // One "|"-joined string per contact, ordered by firstname, so the assert does not depend
        // on insert order.
        try (Cursor c = db.open().sqliteDb.rawQuery("SELECT firstname||'|'||lastname||'|'||email||'|'||city||'|'||status FROM people ORDER BY firstname", null)) {
            while (c.moveToNext()) rows.append(c.getString(0)).append(';');
        }
        db.close();
        // the blank row is dropped; each field lands in the slot the contact screen reads it from
        assertEquals("Alan|Turing|alan@x.org|London|Cactive;Grace|Hopper|grace@navy.mil|Arlington|Cactive;", rows.toString());
    }

    /** The file picked from Documents and confirmed in the CSV options: the headers the comparing screen got. */
    private String pickedHeaders(File csv) {
        // Each call builds a new screen, so the second pick shares nothing with the first except
        // the file path.
        ImportExportActivity a = openAndPickCustomers(0);
        chooseSource(a, R.id.rbDocuments);
        ShadowActivity.IntentForResult pick = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(pick.intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        idle();
        TestSupport.tap(dialog(a).findViewById(R.id.export));
        idle();
        // allHeaders is the header list passed to the comparing fragment; String.valueOf gives its
        // list form, e.g. [Given, Family].
        return String.valueOf(shown(a).requireArguments().getSerializable("allHeaders"));
    }

    @Test
    public void aFilePickedAgainAfterItChangedIsImportedWithItsNewContent() throws Exception {
        File csv = new File(ctx.getCacheDir(), "people.csv");
        Files.write(csv.toPath(), "Given,Family\r\nGrace,Hopper\r\n".getBytes());
        assertEquals("[Given, Family]", pickedHeaders(csv));
        // Same path and name with new content: the second pick has to show the new headers, not
        // the ones read before.
        Files.write(csv.toPath(), "Name,Mail\r\nAlan,alan@x.org\r\n".getBytes());   // edited and picked again
        assertEquals("[Name, Mail]", pickedHeaders(csv));
    }

    /**
     * The timeout bounds the real socket round trip and the waits that follow it.
     */
    @Test(timeout = 30000)
    public void wifiUploadFromAComputerGoesToTheImport() throws Exception {
        ImportExportActivity a = openAndPickCustomers(0);
        chooseSource(a, R.id.rbComputer);
        // Computer starts WebService rather than an activity, so it is read from the
        // started-service queue.
        Intent started = shadowOf(a).getNextStartedService();
        assertEquals(WebService.class.getName(), started.getComponent().getClassName());
        // Only onCreate is run; the finally block destroys the service so the port is free for
        // later tests.
        ServiceController<WebService> service = Robolectric.buildService(WebService.class, started).create(); // listens on 8686
        try {
            HttpURLConnection http = (HttpURLConnection) new URL("http://127.0.0.1:8686/").openConnection(); // as a browser on the Wi-Fi posts
            http.setDoOutput(true);
            // The body is built by hand: boundary B0, one file part named "file", closed by
            // --B0--.
            http.setRequestProperty("Content-Type", "multipart/form-data; boundary=B0");
            try (OutputStream out = http.getOutputStream()) {
                out.write(("--B0\r\nContent-Disposition: form-data; name=\"file\"; filename=\"items.csv\"\r\n\r\n"
                        + "Name,Price\r\nPen,2\r\n--B0--\r\n").getBytes());
            }
            assertEquals(200, http.getResponseCode());
            // The upload reaches the screen apart from this request, so the test polls until
            // FilePickerDialog holds the dialog tag.
            TestSupport.waitFor(() -> a.getSupportFragmentManager().findFragmentByTag("Dialog Fragment") instanceof FilePickerDialog);
            // By the time the dialog shows, WebServerState's stored upload path reads empty.
            assertEquals("", WebServerState.getUploadedFilePath());
            TestSupport.tap(dialog(a).findViewById(R.id.export));
            idle();
            assertTrue(shown(a) instanceof ImportComparingFragment);
            assertEquals("[Name, Price]", String.valueOf(shown(a).requireArguments().getSerializable("allHeaders")));
            // allData holds the rows below the header: here one row, Pen and 2.
            assertEquals("[[Pen, 2]]", String.valueOf(shown(a).requireArguments().getSerializable("allData")));
        } finally {
            service.destroy();
        }
    }

    /** Drive as the source, opened from the import and signed in, its server answered by the stand-in transport. */
    private FromGoogleDrive openDrive(MockHttpTransport drive) throws Exception {
        ImportExportActivity a = openAndPickCustomers(0);
        chooseSource(a, R.id.rbDrive);
        Intent started = shadowOf(a).getNextStartedActivity();
        assertEquals(FromGoogleDrive.class.getName(), started.getComponent().getClassName());
        FromGoogleDrive d = Robolectric.buildActivity(FromGoogleDrive.class, started).setup().get();
        // FromGoogleDrive also asks for permission on start; answering it opens the account
        // picker.
        ShadowActivity.IntentForResult permission = shadowOf(d).getNextStartedActivityForResult();
        shadowOf(d).receiveResult(permission.intent, Activity.RESULT_OK, new Intent()); // the account picker opens
        idle();
        // driveService is private and would come from the picked account; reflection puts in a
        // Drive client built on the given transport.
        java.lang.reflect.Field service = FromGoogleDrive.class.getDeclaredField("driveService"); // as the picked account gives it
        service.setAccessible(true);
        // No request initializer is set, so requests go out without credentials.
        service.set(d, new Drive.Builder(drive, new GsonFactory(), null).setApplicationName("test").build());
        // Each AsyncTask runs inline, so a listing completes within the menu click rather than on
        // a background thread.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // the listing runs in place
        return d;
    }

    /** Drive as the source, the account's listing in two pages (a stand-in transport for Drive's server): refresh lists both, also after a failed try. */
    @Test
    public void aDriveListingShowsTheFilesOfEveryPage() throws Exception {
        // A one-element array, so the anonymous class can count requests across both refreshes.
        int[] calls = {0};
        MockHttpTransport drive = new MockHttpTransport() {
            @Override public LowLevelHttpRequest buildRequest(String method, String url) {
                return new MockLowLevelHttpRequest(url) {
                    @Override public LowLevelHttpResponse execute() throws java.io.IOException {
                        // Only the very first request fails, so the first refresh fails and the
                        // second must list from the beginning.
                        if (calls[0]++ == 0) throw new java.net.UnknownHostException("www.googleapis.com"); // the first try finds no network
                        String c = "\"mimeType\":\"text/csv\",\"downloadUrl\":\"https://example.com/f\"}";
                        // A request without pageToken=P2 gets a.csv and b.csv plus nextPageToken
                        // P2; a request with it gets c.csv and no token, which ends the listing.
                        return new MockLowLevelHttpResponse().setContentType("application/json").setContent(url.contains("pageToken=P2")
                                ? "{\"items\":[{\"title\":\"c.csv\"," + c + "]}"
                                : "{\"items\":[{\"title\":\"a.csv\"," + c + ",{\"title\":\"b.csv\"," + c + "],\"nextPageToken\":\"P2\"}");
                    }
                };
            }
        };
        FromGoogleDrive d = openDrive(drive);
        shadowOf(d).clickMenuItem(R.id.img_refresh);
        idle();
        shadowOf(d).clickMenuItem(R.id.img_refresh); // and again
        idle();
        android.widget.ListView files = d.findViewById(R.id.listView1);
        // Three files from two pages, each once, even though the earlier refresh failed.
        assertEquals(3, files.getCount());
        assertEquals("a.csv b.csv c.csv", files.getItemAtPosition(0) + " " + files.getItemAtPosition(1) + " " + files.getItemAtPosition(2));
    }

    /** A download that breaks off part way (the connection drops) hands no file to the import: the Drive list stays open. */
    @Test
    public void aDriveDownloadThatBreaksOffIsNotImported() throws Exception {
        MockHttpTransport drive = new MockHttpTransport() {
            @Override public LowLevelHttpRequest buildRequest(String method, String url) {
                return new MockLowLevelHttpRequest(url) {
                    @Override public LowLevelHttpResponse execute() {
                        // The file's URL gets a SequenceInputStream: part of the CSV, then a
                        // stream whose read throws SocketException.
                        if (url.startsWith("https://example.com/")) // the file's bytes: a first part, then the connection drops
                            return new MockLowLevelHttpResponse().setContent(new java.io.SequenceInputStream(
                                    new java.io.ByteArrayInputStream("Name,Price\r\nPen,".getBytes()), new java.io.InputStream() {
                                @Override public int read() throws java.io.IOException { throw new java.net.SocketException("Connection reset"); }
                            }));
                        // Every other request gets the listing, which holds the single file
                        // items.csv.
                        return new MockLowLevelHttpResponse().setContentType("application/json").setContent(
                                "{\"items\":[{\"title\":\"items.csv\",\"fileExtension\":\"csv\",\"mimeType\":\"text/csv\",\"downloadUrl\":\"https://example.com/items\"}]}");
                    }
                };
            }
        };
        FromGoogleDrive d = openDrive(drive);
        shadowOf(d).clickMenuItem(R.id.img_refresh);
        idle();
        android.widget.ListView files = d.findViewById(R.id.listView1);
        // The first row in view, filled by the refresh above.
        TestSupport.tap(files.getChildAt(0)); // items.csv
        // Ends when the Drive screen finishes or an alert reading "transfer error" is showing.
        TestSupport.waitFor(() -> d.isFinishing() || org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog() != null
                && "transfer error".equals(String.valueOf(shadowOf(org.robolectric.shadows.ShadowAlertDialog.getLatestAlertDialog()).getMessage())));
        assertTrue("the screen closed as if the file had arrived", !d.isFinishing());
        // The result stays RESULT_CANCELED, so the import screen gets no file from the broken
        // download.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(d).getResultCode());
    }
}
