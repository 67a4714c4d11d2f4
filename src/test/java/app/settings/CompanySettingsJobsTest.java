package app.settings;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupMenu;
import androidx.recyclerview.widget.RecyclerView;
import app.category.CompanySettingsFragment2;
import app.detail.AppUtils;
import com.evdedor.MainActivity;
import com.evdedor.TestSupport;
import com.evdedor.Settings.CompanyActivity;
import com.evdedor.Settings.PDFSettingActivity;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import java.io.File;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CompanySettingsJobsTest {
    static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

    /** A person's touch on the view, at phone size. */
    static void click(android.app.Activity a, int id) { TestSupport.tap(a.findViewById(id)); idle(); }

    static String q(String sql, String... args) {
        try (Cursor c = new DatabaseHelper(RuntimeEnvironment.getApplication()).getReadableDatabase().rawQuery(sql, args)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    static CompanyActivity open(String pk, boolean detail) {
        Intent i = new Intent(RuntimeEnvironment.getApplication(), CompanyActivity.class).putExtra("PK", pk).putExtra("isDetail", detail);
        CompanyActivity a = Robolectric.buildActivity(CompanyActivity.class, i).setup().get();
        idle();
        return a;
    }

    /** The form's toolbar button saves a new company (name typed, the rest as the form fills it). */
    static String addCompany(String name) {
        CompanyActivity a = open("", false);
        ((EditText) a.findViewById(R.id.edtCompanyName)).setText(name);
        click(a, R.id.imgEdit);
        assertEquals(PDFSettingActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
        return q("SELECT pk FROM companiesinfo WHERE companyname=?", name);
    }

    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    @Test
    public void addWritesCompanySettingsAndPdfFlagsThenEditThenDeleteAfterBackup() throws Exception {
        String pk = addCompany("Acme");
        assertEquals(pk, RuntimeEnvironment.getApplication().getSharedPreferences("MI_Pref", 0).getString("selected_company_id", ""));
        // the new company's settings JSON, financial-year month (1-based), 9 flags x 14 modules + 4 single PDF flags, its "added" activity
        assertTrue(q("SELECT settingsjson FROM companiesinfo WHERE pk=?", pk).contains("\"DecimalPoints\":\"2\""));
        assertEquals("1", q("SELECT firstmonthyear FROM companiesinfo WHERE pk=?", pk));
        assertEquals("130", q("SELECT count(*) FROM settings WHERE settingstocompany=?", pk));
        assertEquals("1", q("SELECT uservalue FROM settings WHERE settingkey='total_in_words' AND type=1 AND settingstocompany=?", pk));
        assertEquals("1", q("SELECT count(*) FROM activityinfo WHERE activitytocompany=?", pk));

        // edit: the detail's edit button opens the form loaded with the company, the same button saves it;
        // the rest of the settings JSON (here a template font set earlier) is kept
        new DatabaseHelper(RuntimeEnvironment.getApplication()).updateCompanySettings(pk, q("SELECT settingsjson FROM companiesinfo WHERE pk=?", pk).replace("\"Font_Name\":\"Arial\"", "\"Font_Name\":\"Verdana\""));
        CompanyActivity b = open(pk, true);
        click(b, R.id.imgEdit);
        EditText name = b.findViewById(R.id.edtCompanyName);
        assertEquals("Acme", name.getText().toString());
        name.setText("Acme Ltd");
        click(b, R.id.imgEdit);
        assertEquals("Acme Ltd", q("SELECT companyname FROM companiesinfo WHERE pk=?", pk));
        assertTrue(q("SELECT settingsjson FROM companiesinfo WHERE pk=?", pk).contains("\"Font_Name\":\"Verdana\""));
        // the month read back into the form is saved unchanged (no drift on each edit)
        assertEquals("1", q("SELECT firstmonthyear FROM companiesinfo WHERE pk=?", pk));
        assertTrue(b.getSupportFragmentManager().findFragmentById(R.id.frameContainer) instanceof CompanySettingsFragment2);

        // delete: menu item, confirm; a local backup is written first, then the company goes
        click(b, R.id.imgDelete);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_delete));
        TestSupport.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        idle();
        assertEquals("0", q("SELECT count(*) FROM companiesinfo WHERE isdeleted=0"));
        assertEquals(1, new File(AppUtils.getBackupFolder(b)).list().length);
        assertTrue(b.isFinishing());
    }

    @Test
    public void deleteKeepsTheCompanyWhenItsBackupCannotBeWritten() {
        String pk = addCompany("Acme");
        // the backup folder the user once picked, its permission since revoked
        RuntimeEnvironment.getApplication().getSharedPreferences("MI_Pref", 0).edit().putString("FOLDER_PERMISSION_URI", "content://com.android.externalstorage.documents/tree/primary%3ABackup").commit();
        CompanyActivity b = open(pk, true);
        click(b, R.id.imgDelete);
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(R.id.menu_delete));
        TestSupport.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        idle();
        assertEquals("1", q("SELECT count(*) FROM companiesinfo WHERE pk=? AND isdeleted=0", pk));
    }

    @Test
    public void pickingAnotherCompanyInTheHeaderSwitchesTheSelection() {
        String first = addCompany("Alpha");
        // without a plan the company limit (1) refuses a second company
        CompanyActivity refused = open("", false);
        ((EditText) refused.findViewById(R.id.edtCompanyName)).setText("Beta");
        click(refused, R.id.imgEdit);
        assertEquals("1", q("SELECT count(*) FROM companiesinfo"));
        // the test grants the paid owner plan itself, which lifts the limit
        AppConstants.planInfo.ownerPlan = 1;
        String second = addCompany("Beta");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        TestSupport.tap(main.findViewById(R.id.companySelectionLayout));
        idle();
        RecyclerView list = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.companyRecyclerView);
        // rows are sorted by name: row 0 is Alpha
        TestSupport.tap(list.findViewHolderForAdapterPosition(0).itemView);
        idle();
        assertEquals(first, main.getSharedPreferences("MI_Pref", 0).getString("selected_company_id", ""));
        assertEquals("Alpha", ((android.widget.TextView) main.findViewById(R.id.tvCompanyName)).getText().toString());
        assertEquals("2", q("SELECT count(*) FROM companiesinfo WHERE pk IN (?,?)", first, second));
    }

    @Test
    public void theDetailRowsOpenTheirEditorsOnATouch() {
        addCompany("Acme");
        AppConstants.planInfo.ownerPlan = 1; // the drawer's Companies key is gated
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.navigateToScreen("CompaniesKey", "", "");
        idle();
        RecyclerView companies = main.findViewById(R.id.company_recycler);
        while (shadowOf(main).getNextStartedActivity() != null) ; // the start's own screens
        TestSupport.tap(companies.findViewHolderForAdapterPosition(0).itemView);
        idle(); // the row opens the company a moment later
        CompanyActivity detail = Robolectric.buildActivity(CompanyActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        int[] rows = {R.id.layoutPdfTemplate, R.id.layoutPayments, R.id.layoutNotes, R.id.layoutTerms, R.id.layoutTaxes, R.id.layoutEmailTemp, R.id.layoutBanks};
        String[] opened = {"Utility.PermissionChecker", "Payment.AcceptedPaymentActivity", "Settings.DefaultNotes.DefaultNotesActivity",
                "Settings.DefaultNotes.DefaultNotesActivity", "Taxes.NewTaxListActivity", "Settings.EmailTemplates.EmailTemplatesActivity", "Settings.BankDetails.BankDetailsActivity"};
        for (int i = 0; i < rows.length; i++) {
            click(detail, rows[i]);
            assertEquals("com.evdedor." + opened[i], shadowOf(detail).getNextStartedActivity().getComponent().getClassName());
        }
        // the team row asks for MoonSync first, which is off
        click(detail, R.id.layoutTeams);
        assertTrue(shadowOf((AlertDialog) ShadowDialog.getLatestDialog()).getMessage().toString().contains("enable MoonSync"));
    }
}
