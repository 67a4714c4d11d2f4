/*
 * Robolectric tests of how data moves in and out of the app. A backup file is written by AppUtils
 * and restored through DatabaseMigrator, and a hand-made file with an older schema is migrated
 * into the current one. Rows written as CSV are read back by CsvReader, and a file is uploaded to
 * ComputerWebServer over a raw socket. The people helper turns the table into one comparable
 * string, and restore copies a file into the app's Room database the way the app does.
 */
package migration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.webkit.WebView;
import androidx.appcompat.app.AppCompatActivity;
import app.detail.AppUtils;
import app.document.CsvReader;
import app.document.CsvWriter;
import app.webserver.MultipartRequest;
import app.webserver.WebServerState;
import com.evdedor.classes.FabricCrashlytics;
import database.DatabaseHelper;
import java.io.File;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.util.concurrent.Executors;
import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import webserver.ComputerWebServer;

@RunWith(RobolectricTestRunner.class)
public class BackupRestoreTest {
    /**
     * JUnit makes a new instance for each test, so each test gets its own set-up activity to use
     * as context.
     */
    private final AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();

    private static String people(DatabaseHelper h) {
        StringBuilder sb = new StringBuilder();
        // Soft-deleted rows are left out and rows come in pk order, so two rows read as "P1:Ada
        // Lovelace;P2:Alan Turing;".
        try (Cursor c = h.open().sqliteDb.rawQuery("SELECT pk, firstname, lastname FROM people WHERE isdeleted=0 ORDER BY pk", null)) {
            while (c.moveToNext()) sb.append(c.getString(0)).append(':').append(c.getString(1)).append(' ').append(c.getString(2)).append(';');
        }
        return sb.toString();
    }

    /** Restores a file the way the app does: the backup opened read-only and copied in by DatabaseMigrator. */
    private static void restore(File file) {
        try (SQLiteDatabase src = SQLiteDatabase.openDatabase(file.getPath(), null, SQLiteDatabase.OPEN_READONLY)) {
            // Each restore migrates the opened file up to the latest schema version; the tests
            // read the rows as soon as this returns.
            DatabaseMigrator.INSTANCE.create(Executors.newSingleThreadExecutor(), FabricCrashlytics.Companion.getInstance().getRoomDatabase(), AppUtils.appContext)
                    .migrate(src, DatabaseVersion.getLatestVersion());
        }
    }

    @Test
    public void backupThenRestoreBringsTheSameRowsBack() {
        DatabaseHelper h = new DatabaseHelper(activity);
        // pk ent opt taxnumber - - - city country state addr1 addr2 zip phone email extra1 firstname - fax notes lastname
        h.insertPeople("P1", 1, 0, "", null, null, null, "", "", "", "", "", "", "", "", "", "Ada", null, "", "", "Lovelace");
        h.insertPeople("P2", 1, 0, "", null, null, null, "", "", "", "", "", "", "", "", "", "Alan", null, "", "", "Turing");
        String before = people(h);
        assertEquals("P1:Ada Lovelace;P2:Alan Turing;", before);
        h.close();

        File folder = new File(activity.getCacheDir(), "picked");
        assertTrue(new AppUtils(activity).createBackup("b1", folder.getPath(), "", false));
        // createBackup is expected to name the file after its first argument plus ".mtbz", inside
        // the given folder.
        File backup = new File(folder, "b1.mtbz");
        assertTrue(backup.length() > 0);

        h = new DatabaseHelper(activity);
        // After the backup, one row is deleted and the other changed, so a matching read after the
        // restore shows that the restore both brings back missing rows and overwrites changed
        // ones.
        h.open().sqliteDb.execSQL("DELETE FROM people WHERE pk='P2'");
        h.open().sqliteDb.execSQL("UPDATE people SET firstname='Changed' WHERE pk='P1'");
        assertEquals("P1:Changed Lovelace;", people(h));
        h.close();

        restore(backup);
        h = new DatabaseHelper(activity);
        // P2 is back and P1's first name is "Ada" again: the restored table matches the backup,
        // not a mix of both.
        assertEquals(before, people(h));
        h.close();
    }

    @Test
    public void anOlderVersionFileMigratesIntoTheCurrentSchema() {
        File old = new File(activity.getCacheDir(), "old.mtbz");
        try (SQLiteDatabase d = SQLiteDatabase.openOrCreateDatabase(old, null)) {
            // an older schema: fewer columns, a dropped column and a table the app no longer has
            d.execSQL("CREATE TABLE people (pk TEXT PRIMARY KEY, firstname TEXT, lastname TEXT, faxold TEXT)");
            d.execSQL("INSERT INTO people VALUES ('OLD1','Grace','Hopper','x')");
            d.execSQL("CREATE TABLE gone (pk TEXT)");
            // User version 0 marks the file as older than any current schema, so the migrator
            // upgrades it.
            d.setVersion(0);
        }
        restore(old);
        DatabaseHelper h = new DatabaseHelper(activity);
        assertEquals("OLD1:Grace Hopper;", people(h));
        try (Cursor c = h.open().sqliteDb.rawQuery("PRAGMA user_version", null)) {
            c.moveToFirst();
            assertEquals(DatabaseVersion.getLatestVersion(), c.getInt(0));
        }
        h.close();
    }

    @Test
    public void csvExportOfKnownRowsReadsBackOnImport() throws Exception {
        // Each value holds something CSV must escape: a comma inside a field, embedded quotes, a
        // JSON null and a line break.
        JSONArray rows = new JSONArray()
                .put(new JSONObject().put("name", "Ada, Countess").put("email", "ada@x.org").put("notes", "said \"hi\""))
                .put(new JSONObject().put("name", "Alan").put("email", JSONObject.NULL).put("notes", "line1\nline2"));
        String csv = CsvWriter.buildCsv(rows, ",", "\"");
        // The header comes from the JSON keys, each quoted, with CRLF ending the line.
        assertTrue(csv.startsWith("\"name\",\"email\",\"notes\"\r\n"));
        File file = new File(activity.getCacheDir(), "export/people.csv");
        assertTrue(CsvWriter.writeToFile(csv, file));

        CsvReader reader = new CsvReader();
        // A one-element array, because the lambda may only capture effectively final locals but
        // must set the flag.
        boolean[] done = {false};
        // The callback is a Kotlin function, so from Java it must return Unit.INSTANCE.
        reader.parse(file.getPath(), new String[]{",", "\""}, new WebView(activity), () -> { done[0] = true; return kotlin.Unit.INSTANCE; });
        // The callback has already run when parse returns.
        assertTrue(done[0]);
        assertEquals("[name, email, notes]", reader.getHeaders().toString());
        assertEquals(2, reader.getRows().size());
        assertEquals("[Ada, Countess, ada@x.org, said \"hi\"]", reader.getRows().get(0).toString());
        // The JSON null reads back as an empty field, and the quoted line break stays inside one
        // field.
        assertEquals("[Alan, , line1\nline2]", reader.getRows().get(1).toString());
    }

    /**
     * A hang on the socket or server fails the test after 20 s.
     */
    @Test(timeout = 20000)
    public void wifiServerTakesAnUploadedFile() throws Exception {
        int port;
        // Binding to port 0 makes the system pick a free port, which the server then takes once
        // the probe is closed.
        try (ServerSocket probe = new ServerSocket(0)) { port = probe.getLocalPort(); }
        File root = new File(activity.getCacheDir(), "upload");
        new MultipartRequest(activity);
        ComputerWebServer server = new ComputerWebServer(port, root.getPath(), activity);
        server.start();
        try (Socket s = new Socket("127.0.0.1", port)) {
            s.setSoTimeout(5000);
            String b = "XyZ";
            // The filename carries a Windows path; the saved file is named items.csv, so only its
            // last part is kept.
            String body = "--" + b + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\"C:\\docs\\items.csv\"\r\n"
                    + "Content-Type: text/csv\r\n\r\nname,price\r\nPen,2\r\n--" + b + "--\r\n";
            byte[] bytes = body.getBytes(StandardCharsets.UTF_8);
            OutputStream out = s.getOutputStream();
            // Content-Length counts the UTF-8 bytes of the body, which is why the body is encoded
            // first.
            out.write(("POST / HTTP/1.1\r\nHost: 127.0.0.1\r\nContent-Type: multipart/form-data; boundary=" + b
                    + "\r\nContent-Length: " + bytes.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
            out.write(bytes);
            out.flush();
            InputStream in = s.getInputStream();
            // readAllBytes returns only when the server closes the connection, so the test expects
            // the server to close after replying.
            String reply = new String(in.readAllBytes(), StandardCharsets.UTF_8);
            assertTrue(reply, reply.startsWith("HTTP/1.1 200") && reply.contains("Uploaded items.csv"));
        } finally {
            server.stopServer();
            // Waits up to 5 s for the server thread to end before the saved file is checked.
            server.join(5000);
        }
        File saved = new File(MultipartRequest.getUploadFolder(), "items.csv");
        assertEquals(saved.getAbsolutePath(), WebServerState.getUploadedFilePath());
        // The CRLF before the closing boundary belongs to the multipart delimiter, so the file
        // ends at "Pen,2".
        assertEquals("name,price\r\nPen,2", new String(java.nio.file.Files.readAllBytes(saved.toPath()), StandardCharsets.UTF_8));
    }
}
