/*
 * Drives the tax screens against a real DatabaseHelper database and checks the rows they leave.
 * The tests cover creating and editing a single tax, deleting and archiving from the list, capping
 * a group at three members, and renaming a default tax. Each test starts from one company row with
 * an empty TaxDic, with its id stored in MI_Pref before any screen opens. Screens are built
 * directly with the intent extras their callers pass, then driven by taps and menu-item clicks.
 * Results are read back with plain SQL through q.
 */
package com.evdedor.Taxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.CheckBox;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import app.detail.AppUtils;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import java.time.Duration;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TaxJobsTest {
    /**
     * A bare host activity that only supplies a context for AppUtils, the database helper and the
     * preferences.
     */
    private AppCompatActivity act;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new AppUtils(act);
        // Built on the same activity context the screens run under, so its queries see the rows
        // the screens write.
        db = new DatabaseHelper(act);
        // companytax starts as {"TaxDic":{}}, so any Tax1 entry found later was added by the
        // screens under test.
        db.getWritableDatabase().execSQL("INSERT INTO companiesinfo(pk, companyname, settingsjson, companytax, isdeleted) VALUES"
                + "('COM-1', 'Acme', '{\"currency_locale\":\"en_US\",\"lang_locale2\":\"en_US\"}', '{\"TaxDic\":{}}', 0)");
        act.getSharedPreferences("MI_Pref", 0).edit().putString(AppConstants.companyIdKey, "COM-1").commit();
    }

    /**
     * One second of simulated main-looper time, enough for posted work and short delays in the
     * screens to run.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    /**
     * Returns the first column of the first row as a string, or null when the query returns no
     * rows. The varargs bind the ? placeholders in order.
     */
    private String q(String sql, String... a) {
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, a)) { return c.moveToFirst() ? c.getString(0) : null; }
    }

    /**
     * Opens TaxActivity as the tax list would: without a PK extra for a new tax, with PK to edit
     * an existing one.
     */
    private TaxActivity openTax(String pk) {
        Intent in = new Intent().putExtra("isComingFrom", "taxList").putExtra("companyPk", "COM-1");
        if (pk != null) in.putExtra("PK", pk);
        TaxActivity a = Robolectric.buildActivity(TaxActivity.class, in).setup().get();
        idle();
        return a;
    }

    @Test
    public void singleTaxCreateAsProductDefaultThenEdit() {
        TaxActivity a = openTax(null);
        ((EditText) a.findViewById(R.id.edtTaxName)).setText("VAT");
        ((EditText) a.findViewById(R.id.edtTax)).setText("20");
        // Ticking the product box makes the new tax a company default product tax, which the
        // companytax check below relies on.
        TestSupport.tap(a.findViewById(R.id.checkBoxProduct));
        shadowOf(a).clickMenuItem(R.id.action_done);
        // The screen generates the pk, so it is looked up by the name just typed.
        String pk = q("SELECT pk FROM taxinfo WHERE name='VAT'");
        assertEquals(20.0, Double.parseDouble(q("SELECT percentagedec FROM taxinfo WHERE pk=?", pk)), 0.001);
        // The company's default product taxes now name it (TaxDic) and hold its pk (Tax1).
        String companyTax = q("SELECT companytax FROM companiesinfo WHERE pk='COM-1'");
        // The message is the whole companytax JSON, so a failure shows which part is missing.
        assertTrue(companyTax, companyTax.contains("\"Tax1\":\"VAT\"") && companyTax.contains(pk));

        // Reopening with the pk must load the saved row; the name field proves it was filled from
        // the database.
        a = openTax(pk);
        assertEquals("VAT", ((EditText) a.findViewById(R.id.edtTaxName)).getText().toString());
        ((EditText) a.findViewById(R.id.edtTax)).setText("7.5");
        shadowOf(a).clickMenuItem(R.id.action_done);
        assertEquals(7.5, Double.parseDouble(q("SELECT percentagedec FROM taxinfo WHERE pk=?", pk)), 0.001);
        // Editing updates the same row in place, so there is still one tax after the second save.
        assertEquals("1", q("SELECT COUNT(*) FROM taxinfo"));
    }

    /**
     * Inserts a plain 5 % single tax (type "P") owned by COM-1 with the given pk and name, with
     * the remaining columns left empty or zero.
     */
    private void tax(String pk, String name) {
        db.insertTax(pk, 1, 1, 5.0, name, "P", "0", 0, 0L, "COM-1", "", false, "", "", 0L, 0L);
    }

    @Test
    public void listDeletesOnlyUnusedTaxesAndArchivesUsedOnes() {
        // Two otherwise identical taxes; only the usedtaxinfo row below distinguishes them.
        tax("TAX-U", "Used");
        tax("TAX-F", "Free");
        // TAX-U is on an invoice: a used-tax row points at it.
        db.getWritableDatabase().execSQL("INSERT INTO usedtaxinfo(pk, usedtaxtotax, taxtoinvoice, isdeleted) VALUES('UT-1', 'TAX-U', 'INV-1', 0)");
        // Opened as the company settings open it, with only companyPk, so both taxes are listed.
        NewTaxListActivity a = Robolectric.buildActivity(NewTaxListActivity.class, new Intent().putExtra("companyPk", "COM-1")).setup().get();
        idle();

        // Delete all: the used tax stays, the others go.
        shadowOf(a).clickMenuItem(R.id.action_edit);
        // With every tax selected in edit mode, the add button leads to the delete confirmation
        // dialog.
        a.setAllTaxesSelected(true);
        TestSupport.tap(a.findViewById(R.id.floatingAddTax));
        // The latest dialog shown is that confirmation; its positive button confirms the deletion.
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        TestSupport.tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
        // Both rows are still found, so deleting sets isdeleted to 1 rather than removing the row;
        // the used tax keeps 0.
        assertEquals("0", q("SELECT isdeleted FROM taxinfo WHERE pk='TAX-U'"));
        assertEquals("1", q("SELECT isdeleted FROM taxinfo WHERE pk='TAX-F'"));

        // A used tax can still be archived.
        shadowOf(a).clickMenuItem(R.id.action_edit);
        // Everything is selected again before the archive action.
        a.setAllTaxesSelected(true);
        // In edit mode this menu item archives the selection; the used tax's status becoming 1
        // shows it was archived despite being in use.
        shadowOf(a).clickMenuItem(R.id.action_sortingDown);
        assertEquals("1", q("SELECT status FROM taxinfo WHERE pk='TAX-U'"));
    }

    @Test
    public void groupTaxTakesAtMostThreeMembers() {
        // Four single taxes, one more than a group may hold.
        for (String n : new String[]{"A", "B", "C", "D"}) tax("TAX-" + n, n);
        // An empty PK opens the screen for a new group.
        Intent in = new Intent().putExtra("PK", "").putExtra("companyPk", "COM-1").putExtra("isComingFrom", "taxList").putExtra("isArchive", "");
        GroupTaxActivity a = Robolectric.buildActivity(GroupTaxActivity.class, in).setup().get();
        idle();
        androidx.recyclerview.widget.RecyclerView rv = a.findViewById(R.id.taxRecyclerView);
        // Taps all four checkboxes in turn. The cap must refuse the fourth tap, which the next
        // line checks on row 3.
        for (int i = 0; i < 4; i++) TestSupport.tap(rv.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.checkBoxTax));
        assertTrue(!((CheckBox) rv.findViewHolderForAdapterPosition(3).itemView.findViewById(R.id.checkBoxTax)).isChecked());
        ((EditText) a.findViewById(R.id.edtGroupName)).setText("GST");
        shadowOf(a).clickMenuItem(R.id.action_done);
        // Groups are stored with percentage 'G' and their member pks in extra2.
        String members = q("SELECT extra2 FROM taxinfo WHERE name='GST' AND percentage='G'");
        // A and C must be members and D must not; B is not checked here.
        assertTrue(members, members.contains("TAX-A") && members.contains("TAX-C") && !members.contains("TAX-D"));
    }

    @Test
    public void renamingADefaultTaxRenamesItInTheCompanyDefaults() {
        TaxActivity a = openTax(null);
        ((EditText) a.findViewById(R.id.edtTaxName)).setText("VAT");
        ((EditText) a.findViewById(R.id.edtTax)).setText("20");
        TestSupport.tap(a.findViewById(R.id.checkBoxProduct));
        shadowOf(a).clickMenuItem(R.id.action_done);
        // Reopens the tax just saved as a product default, found by its first name.
        a = openTax(q("SELECT pk FROM taxinfo WHERE name='VAT'"));
        ((EditText) a.findViewById(R.id.edtTaxName)).setText("Sales VAT");
        shadowOf(a).clickMenuItem(R.id.action_done);
        // The default product taxes name it once, under its new name.
        String companyTax = q("SELECT companytax FROM companiesinfo WHERE pk='COM-1'");
        // The old name must no longer appear as a quoted value, so renaming replaces the default
        // entry rather than adding a second one.
        assertTrue(companyTax, companyTax.contains("\"Tax1\":\"Sales VAT\"") && !companyTax.contains("\"VAT\""));
    }
}
