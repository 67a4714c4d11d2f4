/*
 * Walks the customer CSV import from Settings through to the Customers screen. openImport goes
 * from Settings to ImportExportActivity, answers its first request, picks Customers and Documents,
 * supplies the CSV's file uri and confirms the options, arriving at the field-mapping screen. map
 * then pairs field rows with CSV column rows. The test checks that a mapping with no name field is
 * blocked at preview, then imports two rows and checks the detail and editor fields. A second CSV
 * mapping only Last Name and Email adds two more people.
 */
package com.evdedor.ImportExport;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import app.contact.ui.ContactEditFragment2;
import app.contact.ui.ContactListFragment2;
import app.databinding.NewEditContactDetailsBinding;
import app.importexport.ImportComparingFragment;
import com.evdedor.Customers.ContactActivity;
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
import org.robolectric.shadows.ShadowDialog;

/** Settings > Import CSV > Customers, then Customers > the imported row: detail and editor show each value in its own field; a CSV with only Last Name imports. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ContactImportSlotsJobsTest {
    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }
    /**
     * Throws if no DialogFragment is shown under the "Dialog Fragment" tag.
     */
    private static View dialog(ImportExportActivity a) { return ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Dialog Fragment")).requireView(); }
    /** The list's row at position, scrolled into sight as a person scrolls to it. */
    private static View row(View root, int id, int position) {
        RecyclerView r = root.findViewById(id);
        // The holder exists only after scrolling and idling, so a row past the first screen can
        // still be tapped.
        r.scrollToPosition(position);
        idle();
        return r.findViewHolderForAdapterPosition(position).itemView;
    }
    private static String text(Activity a, int id) { return ((TextView) a.findViewById(id)).getText().toString(); }

    /** Field row -> CSV column, as the user taps them in ImportComparingFragment and CsvColumnFragment. */
    private static void map(ImportExportActivity a, int[][] pairs) {
        // m[0] indexes the field list and m[1] the CSV column list; {5, 3} maps field row 5
        // (Email) to column 3, which is Mail in the header Name, Surname, Organisation, Mail.
        for (int[] m : pairs) {
            TestSupport.tap(row(a.getWindow().getDecorView(), R.id.recyclerViewComparing, m[0])); idle();
            TestSupport.tap(row(a.getWindow().getDecorView(), R.id.recyclerViewPDFSetting, m[1])); idle();
        }
    }

    /** Settings > Import CSV > Customers > Documents, the picked file, the CSV options' OK: the field mapping screen. */
    private static ImportExportActivity openImport(MainActivity main, File csv) {
        main.navigateToScreen("SettingsKey", "", "");
        idle();
        TestSupport.tap(main.getSupportFragmentManager().findFragmentByTag("MainNavigation").requireView().findViewById(R.id.linearImportCSV));
        idle();
        ImportExportActivity a = Robolectric.buildActivity(ImportExportActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The activity asks for a result as soon as it starts, and an empty OK answer lets it go
        // on.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent());
        idle();
        TestSupport.tap(a.findViewById(R.id.llCustomer));
        idle();
        TestSupport.tap(dialog(a).findViewById(R.id.rbDocuments));
        TestSupport.tap(dialog(a).findViewById(R.id.tvOK));
        idle();
        // The document picker's answer is the CSV's file uri, which the import reads.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivityForResult().intent, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(csv)));
        idle();
        // The OK in the CSV options dialog, which opens the mapping screen checked below.
        TestSupport.tap(dialog(a).findViewById(R.id.export));
        idle();
        assertTrue(a.getSupportFragmentManager().findFragmentById(R.id.frameLayout) instanceof ImportComparingFragment);
        return a;
    }

    private static int people(Activity a) {
        DatabaseHelper db = new DatabaseHelper(a);
        // Counts every stored contact, so the totals include rows from earlier imports in the same
        // test.
        try (Cursor c = db.open().sqliteDb.rawQuery("SELECT COUNT(*) FROM people", null)) { c.moveToFirst(); return c.getInt(0); }
        finally { db.close(); }
    }

    @Test
    public void importedCustomerShowsItsValuesInTheContactFields() throws Exception {
        AppConstants.planInfo.ownerPlan = 1;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Written to the cache dir with CRLF line endings: a header and two customers.
        File csv = new File(main.getCacheDir(), "clients.csv");
        Files.write(csv.toPath(), ("Name,Surname,Organisation,Mail,Tel,Street,Town,Ship Town\r\n"
                + "Grace,Hopper,Navy Labs,grace@navy.mil,555-0100,1 Pier Rd,Arlington,Norfolk\r\n"
                + "Alan,Turing,Bletchley Park,alan@x.org,555-0199,2 Hut Ln,London,Wilmslow\r\n").getBytes());
        ImportExportActivity a = openImport(main, csv);

        // Email <- Mail, Phone <- Tel only: no name field, the preview says so and nothing is imported
        map(a, new int[][]{{5, 3}, {19, 4}});
        shadowOf(a).clickMenuItem(R.id.actionPreview);
        idle();
        android.app.Dialog alert = ShadowDialog.getLatestDialog();
        assertEquals("You must fill one field either Company Name or First Name or Last Name.", ((TextView) alert.findViewById(android.R.id.message)).getText().toString());
        TestSupport.tap(((android.app.AlertDialog) alert).getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        // The blocked preview imported nothing.
        assertEquals(0, people(a));

        // Company <- Organisation, First Name <- Name, Last Name <- Surname, Street 1 <- Street, City <- Town, Shipping City <- Ship Town
        map(a, new int[][]{{0, 2}, {1, 0}, {2, 1}, {7, 5}, {9, 6}, {15, 7}});
        shadowOf(a).clickMenuItem(R.id.actionPreview);
        idle();
        // Import is gated on a paid plan or the trial: the test takes the trial.
        a.getSharedPreferences("MI_Pref", 0).edit().putBoolean("trial_taken", true).commit();
        shadowOf(a).clickMenuItem(R.id.actionCheckAll); idle();
        shadowOf(a).clickMenuItem(R.id.actionImport); idle();
        // Both CSV rows were imported once they were previewed and checked.
        assertEquals(2, people(a));

        // Customers: Alan, Grace; Grace's row opens her detail
        main.navigateToScreen("CustomersKey", "", "");
        idle();
        ContactListFragment2 customers = (ContactListFragment2) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        // Position 1 is Grace, since the list shows Alan before her.
        TestSupport.tap(row(customers.requireView(), R.id.recyclerviewContactList, 1).findViewById(R.id.mainLayout));
        idle();
        ContactActivity host = Robolectric.buildActivity(ContactActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        assertEquals("Navy Labs", text(host, R.id.tvCompanyVal));
        assertEquals("Grace", text(host, R.id.tvFirstNameVal));
        assertEquals("Hopper", text(host, R.id.tvLastNameVal));
        assertEquals("grace@navy.mil", text(host, R.id.tvEmailVal));
        // The Tel column went to field row 19, which the detail shows as the business number.
        assertEquals("555-0100", text(host, R.id.tvBusinessVal));
        String billing = text(host, R.id.tvBilling);
        // The billing text combines the street and the city, so each is checked with contains.
        assertTrue(billing, billing.contains("1 Pier Rd") && billing.contains("Arlington"));

        // Edit: each input holds the imported value
        TestSupport.tap(host.findViewById(R.id.layoutEdit));
        idle();
        ContactEditFragment2 editor = (ContactEditFragment2) host.getSupportFragmentManager().findFragmentById(R.id.frameContainer);
        // The editor's first child fragment is its details page, whose binding holds the inputs.
        NewEditContactDetailsBinding b = ((ContactEditFragment2.DetailsPage) editor.getChildFragmentManager().getFragments().get(0)).getBinding();
        assertEquals("Navy Labs", b.companyNameEdit.getText().toString());
        assertEquals("Hopper", b.lastNameEdit.getText().toString());
        assertEquals("grace@navy.mil", b.emailEdit.getText().toString());
        assertEquals("555-0100", b.businessEdit.getText().toString());
        assertEquals("1 Pier Rd", b.street1Edit.getText().toString());
        assertEquals("Arlington", b.cityEdit.getText().toString());
        // The shipping city comes from the separate Ship Town column, not from Town.
        assertEquals("Norfolk", b.shippingCityEdit.getText().toString());

        // A CSV mapping only Last Name (and Email) is taken: Last Name is one of the three name fields
        File staff = new File(main.getCacheDir(), "staff.csv");
        Files.write(staff.toPath(), "Surname,Mail\r\nLovelace,ada@x.org\r\nNoether,emmy@x.org\r\n".getBytes());
        a = openImport(main, staff);
        // {2, 0} maps Last Name to Surname and {5, 1} maps Email to Mail in this two-column file.
        map(a, new int[][]{{2, 0}, {5, 1}});
        shadowOf(a).clickMenuItem(R.id.actionPreview); idle();
        shadowOf(a).clickMenuItem(R.id.actionCheckAll); idle();
        shadowOf(a).clickMenuItem(R.id.actionImport); idle();
        // Two earlier people plus two new ones make 4.
        assertEquals(4, people(a));
        StringBuilder rows = new StringBuilder();
        DatabaseHelper db = new DatabaseHelper(a);
        // The filter firstname='' shows that an unmapped first name is stored as an empty string,
        // and ordering by last name fixes the expected order.
        try (Cursor c = db.open().sqliteDb.rawQuery("SELECT lastname||'|'||email FROM people WHERE firstname='' ORDER BY lastname", null)) {
            while (c.moveToNext()) rows.append(c.getString(0)).append(';');
        } finally { db.close(); }
        assertEquals("Lovelace|ada@x.org;Noether|emmy@x.org;", rows.toString());
    }
}
