/*
 * Checks the CSV text that the export writes for products, customers, tasks, vendors and time
 * logs, starting from MainActivity's Settings screen. start sets a paid plan, launches
 * MainActivity and opens the database. Each test inserts rows through DatabaseHelper and closes
 * it, then for each record kind calls openExport and export and compares the trimmed file with an
 * exact header-and-rows string. export waits until the screen finishes or an alert appears, and
 * keeps that alert's text in the static lastAlert for the no-data case. The static plan flag is
 * reset after every test.
 */
package com.evdedor.ImportExport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import app.detail.AppUtils;
import com.evdedor.MainActivity;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/** Settings > Export CSV from the program's start: each value lands under its own header. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ExportColumnsJobsTest {
    /**
     * planInfo is static, so leaving ownerPlan at 1 would carry the paid plan into later tests run
     * in the same process.
     */
    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    /**
     * Set by start and used by openExport to reach Settings, so every test calls start first.
     */
    private MainActivity main;
    /**
     * Static because export is static; it holds the latest alert's message, or null when the
     * export ended without one.
     */
    private static String lastAlert;
    /**
     * The owning company id read in start; inserted rows carry it so they belong to the company
     * MainActivity stored.
     */
    private String company;

    /** FileProvider keeps its roots per authority across tests; each test has its own files folder. */
    @org.junit.Before
    public void forgetProviderRoots() throws Exception {
        com.evdedor.TestSupport.clearFileProviderCache();
    }

    /**
     * The plan is set before the activity is built. The returned helper is open, and the callers
     * close it before any export runs.
     */
    private DatabaseHelper start() {
        AppConstants.planInfo.ownerPlan = 1;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Preferences file "MI_Pref" in private mode (0); "1" is the fallback when no company id
        // is stored.
        company = main.getSharedPreferences("MI_Pref", 0).getString(AppConstants.companyIdKey, "1");
        return new DatabaseHelper(main).open();
    }

    /** Settings' Export CSV row, PermissionChecker's answer (9999), then the record kind's row. */
    private ImportExportActivity openExport(int row) {
        main.navigateToScreen("SettingsKey", "", "");
        idle();
        // The Export CSV row sits in the fragment tagged "MainNavigation"; tapping it starts
        // ImportExportActivity, which is then built from that same Intent so its extras match.
        TestSupport.tap(main.getSupportFragmentManager().findFragmentByTag("MainNavigation").requireView().findViewById(R.id.linearExportCSV));
        idle();
        Intent started = shadowOf(main).getNextStartedActivity();
        ImportExportActivity a = Robolectric.buildActivity(ImportExportActivity.class, started).setup().get();
        ShadowActivity.IntentForResult r = shadowOf(a).getNextStartedActivityForResult();
        // 9999 marks the permission request; a different code here means the screen started
        // something else first.
        assertEquals(9999, r.requestCode);
        shadowOf(a).receiveResult(r.intent, Activity.RESULT_OK, new Intent());
        idle();
        // row is a layout id such as R.id.llProducts; the tap opens that kind's export screen.
        TestSupport.tap(a.findViewById(row));
        idle();
        return a;
    }

    /** The menu's Export, then the CSV options' Export; the file whose name starts with prefix. */
    private static String export(ImportExportActivity a, String prefix) throws Exception {
        shadowOf(a).clickMenuItem(R.id.actionExport);
        idle();
        // Taken before the tap, so alert can tell a dialog raised by this export from one already
        // showing.
        android.app.Dialog before = ShadowDialog.getLatestDialog();
        View dialog = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Dialog Fragment")).requireView();
        TestSupport.tap(dialog.findViewById(R.id.export));
        File dir = new File(AppUtils.exportFolderPath(a));
        // Polls for either ending: the screen finishing after the file is written, or an alert
        // such as "No data available to Export".
        TestSupport.waitFor(() -> a.isFinishing() || alert(before) != null);
        lastAlert = alert(before);
        idle();
        // When no file has the prefix the result is null, which the empty-tasks case asserts; trim
        // removes surrounding whitespace such as a final line ending.
        File csv = find(dir, prefix);
        return csv == null ? null : new String(Files.readAllBytes(csv.toPath())).trim();
    }

    /** The message of an alert shown since before (not the export's progress dialog). */
    private static String alert(android.app.Dialog before) {
        android.app.Dialog d = ShadowDialog.getLatestDialog();
        // ProgressDialog extends AlertDialog, so it is excluded by name. The same dialog as
        // before, a non-alert dialog and a dismissed dialog all give null.
        if (d == before || !(d instanceof AlertDialog) || d instanceof android.app.ProgressDialog || !d.isShowing()) return null;
        return String.valueOf(((TextView) d.findViewById(android.R.id.message)).getText());
    }

    private static File find(File dir, String prefix) {
        // listFiles gives null when the folder does not exist, so the loop is skipped and the
        // method returns null.
        File[] files = dir.listFiles();
        // Only the prefix is compared, so whatever the export adds after it in the name is
        // ignored.
        if (files != null) for (File f : files) if (f.getName().startsWith(prefix)) return f;
        return null;
    }

    /**
     * The 23 quoted headers that customer and vendor exports both start with; a contact with an
     * hourly rate adds a 24th.
     */
    private static final String CONTACT_HEADER = "\"Company\",\"First Name\",\"Last Name\",\"Reg. No\",\"Tax ID\",\"Email\",\"Mobile\",\"Street 1\",\"Street 2\",\"City\",\"Zip\",\"State\",\"Country\","
            + "\"Shipping Street 1\",\"Shipping Street 2\",\"Shipping City\",\"Shipping Zip\",\"Shipping State\",\"Shipping Country\",\"Phone\",\"Home Phone\",\"Fax\",\"Notes\"";

    /** A contact as ContactEditFragment2 stores it: city 7, street 10, phone 13, e-mail 14, first name 16, last name 20, company 22. */
    private void contact(DatabaseHelper db, String pk, String first, String last, String company, String phone, String email, String city, String street, String status) {
        // Positional insert: the named arguments fill the slots listed above, and status
        // ("Cactive" or "Vactive") decides whether the contact shows up in the customer export or
        // the vendor export. The company argument is the contact's company name, while
        // this.company is the owning company id; the empty extra2 means no hourly rate.
        db.insertPeople(pk, 1, 1, "", 1, 1, "", city, "", "", street, "", "", phone, email, "{}", first, "Me", "", "", last, "", company, "", "", "", "", "", "",
                status, "", "U1", 1, 1000L, this.company, "0", "", false, "", 0L, 0L);
    }

    @Test
    public void productsAndCustomersPutEachValueUnderItsHeader() throws Exception {
        DatabaseHelper db = start();
        // CAT-1 is the id the product references; its name, Office, is what the Category column
        // prints.
        db.insertCategory("CAT-1", 1, 1, 1, 0, company, "Office", "", "", 0, "0", false, 0L, 0L);
        // as ProductDetailsFragment saves: default quantity 12 (not stock: no bill or sale yet, so stock 0.0), sale 9.50, SKU PEN-1, name, description, ..., category, buy price 4.00, unit, currency, ..., taxable
        db.insertProduct("PROD-1", 1, 1, 12.0, 9.5, "PEN-1", "Pen", "Blue ink", "0", AppConstants.DEFAULT_VALUE, 1000L, company, false,
                "CAT-1", "4.0", "pcs", "$,USD", "", 1, 1, "", "", 0L, 0L);
        contact(db, "PEO-1", "Kari", "Nordmann", "Fjord AS", "555-0100", "kari@x.no", "Oslo", "Storgata 1", "Cactive");
        db.close();
        // The columns follow the export's own order, not the insert order. Price shows the sale
        // price 9.5, Stock shows 0.0, and Brand, Tax Rate, Color and Model were never set, so they
        // are empty quoted strings.
        assertEquals("\"Item Name\",\"Description\",\"Brand\",\"SKU\",\"Tax Rate\",\"Category\",\"Color\",\"Price\",\"Stock\",\"Taxable\",\"Model\"\r\n"
                + "\"Pen\",\"Blue ink\",\"\",\"PEN-1\",\"\",\"Office\",\"\",\"9.5\",\"0.0\",\"YES\",\"\"", export(openExport(R.id.llProducts), "Products_"));
        // Each value sits at its header's position: company 1st, email 6th, Street 1 8th, City
        // 10th. The stored phone lands under Phone (20th), not Mobile (7th).
        assertEquals(CONTACT_HEADER + "\r\n\"Fjord AS\",\"Kari\",\"Nordmann\",\"\",\"\",\"kari@x.no\",\"\",\"Storgata 1\",\"\",\"Oslo\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"555-0100\",\"\",\"\",\"\"",
                export(openExport(R.id.llCustomer), "Customer_"));
    }

    @Test
    public void tasksVendorsAndTimeLogsExportEveryColumn() throws Exception {
        DatabaseHelper db = start();
        // no task yet: the export says so and writes nothing
        ImportExportActivity none = openExport(R.id.llTasks);
        // With no task inserted yet, export finds no Tasks_ file and returns null, and the alert's
        // message is kept in lastAlert.
        assertNull(export(none, "Tasks_"));
        assertEquals("No data available to Export", lastAlert);

        contact(db, "PEO-V1", "Kari", "", "Kari Supply", "555-0101", "kari@supply.no", "Oslo", "", "Vactive");
        contact(db, "PEO-V2", "Tor", "", "Tre AS", "555-0102", "tor@tre.no", "Bergen", "", "Vactive");
        // The project's name, Harbour, is what the Task and Time Log exports print under Project.
        db.insertProject("PROJECT-HARBOUR", 1, 1, company, "", "active", "", "", "Harbour", "", "", "0", 0, 1000L, "", 1000L, 0L);
        // as TaskEditFragment saves: project, hours, rate, "NO" (not made from a time log), notes, name, ..., taxable
        db.insertTask("TASK-SURVEY", 1, 1, "PROJECT-HARBOUR", "2", "55", "NO", "quay side", "Surveying", "0", 0, 1000L, company, false, "", "", "1", "", "", 0, 0);
        // Compared with TASK-SURVEY, the taxable argument "0" here exports as NO, while "1" above
        // gives YES; both tasks show Status Active.
        db.insertTask("TASK-WELD", 1, 1, "PROJECT-HARBOUR", "4", "80", "NO", "", "Welding", "0", 0, 1000L, company, false, "", "", "0", "", "", 0, 0);
        // as TimelogDetailFragment2 saves: task, date, notes, seconds, ..., project
        db.insertTimelog("TIMELOG-1", 1, 1, "", "TASK-SURVEY", "1767225600000", "", "", "quay", "3600", "0", company, "0", 3600000L, "", "TIMELOG-1", "0", 0, 1000L, false, "PROJECT-HARBOUR", 0L, 0L);
        // 9000 seconds (2.5 hours) exports as 02:30; this date value is 86400000 ms (one day)
        // after the first log's.
        db.insertTimelog("TIMELOG-2", 1, 1, "", "TASK-WELD", "1767312000000", "", "", "rail", "9000", "0", company, "0", 9000000L, "", "TIMELOG-2", "0", 0, 1000L, false, "PROJECT-HARBOUR", 0L, 0L);
        db.close();
        assertEquals("\"Task Name\",\"Status\",\"Project\",\"Rate\",\"Hours\",\"Taxable\",\"Notes\"\r\n"
                + "\"Surveying\",\"Active\",\"Harbour\",\"55\",\"2\",\"YES\",\"quay side\"\r\n"
                + "\"Welding\",\"Active\",\"Harbour\",\"80\",\"4\",\"NO\",\"\"", export(openExport(R.id.llTasks), "Tasks_"));
        // Both "Vactive" contacts come out under the same 23 headers as customers.
        assertEquals(CONTACT_HEADER + "\r\n"
                + "\"Kari Supply\",\"Kari\",\"\",\"\",\"\",\"kari@supply.no\",\"\",\"\",\"\",\"Oslo\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"555-0101\",\"\",\"\",\"\"\r\n"
                + "\"Tre AS\",\"Tor\",\"\",\"\",\"\",\"tor@tre.no\",\"\",\"\",\"\",\"Bergen\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"\",\"555-0102\",\"\",\"\",\"\"",
                export(openExport(R.id.llVendor), "Vendor_"));
        // The later log (Welding) comes first. Dates print as day-month-year, durations as
        // hours:minutes.
        assertEquals("\"Date\",\"Project\",\"Task\",\"Duration\",\"Notes\"\r\n"
                + "\"02-01-2026\",\"Harbour\",\"Welding\",\"02:30\",\"rail\"\r\n"
                + "\"01-01-2026\",\"Harbour\",\"Surveying\",\"01:00\",\"quay\"", export(openExport(R.id.llTimeLog), "TimeLog_"));
    }

    @Test
    public void aCustomerWithAnHourlyRateExportsTheRate() throws Exception {
        DatabaseHelper db = start();
        // as ContactEditFragment2 saves the contact's settings: hourly rate 55 (people.extra2)
        db.insertPeople("PEO-R", 1, 1, "", 1, 1, "", "Oslo", "", "", "", "", "", "", "kari@x.no", "{}", "Kari", "Me", "", "", "Nordmann", "", "Fjord AS", "", "", "", "", "", "",
                "Cactive", "", "U1", 1, 1000L, company, "0", "", false, "55", 0L, 0L);
        db.close();
        // The rate adds the header Hourly Rate and prints as $55.00, so only the first line and
        // the row's end are checked.
        String csv = export(openExport(R.id.llCustomer), "Customer_");
        assertEquals(CONTACT_HEADER + ",\"Hourly Rate\"", csv.split("\r\n")[0]);
        assertTrue(csv, csv.endsWith(",\"$55.00\""));
    }
}
