package com.evdedor.Taxes;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.evdedor.MainActivity;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import java.time.Duration;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class TaxRulesJobsTest {
    private MainActivity main;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        // The test grants the paid owner plan the drawer keys check for.
        AppConstants.planInfo.ownerPlan = 1;
        // The company as its form saves it.
        com.evdedor.Settings.CompanyActivity form = Robolectric.buildActivity(com.evdedor.Settings.CompanyActivity.class,
                new Intent().putExtra("PK", "").putExtra("isDetail", false)).setup().get();
        idle();
        ((EditText) form.findViewById(R.id.edtCompanyName)).setText("Acme");
        TestSupport.tap(form.findViewById(R.id.imgEdit));
        idle();
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        db = new DatabaseHelper(main);
        companyPk = q("SELECT pk FROM companiesinfo WHERE companyname='Acme'");
    }

    private String companyPk;

    @After
    public void tearDown() { AppConstants.planInfo.ownerPlan = 0; db.close(); }

    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    private String q(String sql, String... a) {
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, a)) { return c.moveToFirst() ? c.getString(0) : null; }
    }

    private static <T extends Activity> T next(Activity from, Class<T> type) {
        Intent in = shadowOf(from).getNextStartedActivity();
        T a = Robolectric.buildActivity(type, in).setup().get();
        idle();
        return a;
    }

    /** Drawer's Companies, the company's row, its Taxes row: the company's tax list. */
    private NewTaxListActivity taxList() {
        main.navigateToScreen("CompaniesKey", "", "");
        idle();
        RecyclerView rv = main.getSupportFragmentManager().findFragmentByTag("MainNavigation").requireView().findViewById(R.id.company_recycler);
        rv.measure(0, 0);
        rv.layout(0, 0, 1000, 2000);
        rv.findViewHolderForAdapterPosition(0).itemView.performClick();
        idle();
        com.evdedor.Settings.CompanyActivity company = next(main, com.evdedor.Settings.CompanyActivity.class);
        TestSupport.tap(company.findViewById(R.id.layoutTaxes));
        idle();
        return next(company, NewTaxListActivity.class);
    }

    /** The list's add control and its menu entry (single tax or group). */
    private static void add(NewTaxListActivity list, int entry) {
        TestSupport.tap(list.findViewById(R.id.floatingAddTax));
        PopupMenu menu = ShadowPopupMenu.getLatestPopupMenu();
        shadowOf(menu).getOnMenuItemClickListener().onMenuItemClick(menu.getMenu().findItem(entry));
        idle();
    }

    @Test
    public void emptyRateIsRefused() {
        NewTaxListActivity list = taxList();
        add(list, R.id.menu_new_tax);
        TaxActivity tax = next(list, TaxActivity.class);
        ((EditText) tax.findViewById(R.id.edtTaxName)).setText("VAT");
        shadowOf(tax).clickMenuItem(R.id.action_done);
        idle();
        assertEquals("Please fill tax info first.", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        assertEquals("0", q("SELECT COUNT(*) FROM taxinfo"));
        ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        ((EditText) tax.findViewById(R.id.edtTax)).setText("12");
        shadowOf(tax).clickMenuItem(R.id.action_done);
        idle();
        assertEquals(12.0, Double.parseDouble(q("SELECT percentagedec FROM taxinfo WHERE name='VAT'")), 0.001);
    }

    @Test
    public void taxGroupShowsTheSumOfItsMembers() {
        db.insertTax("TAX-S", 1, 1, 6.25, "State", "P", "0", 0, 0L, companyPk, "", false, "", "", 0L, 0L);
        db.insertTax("TAX-C", 1, 1, 2.5, "City", "P", "0", 0, 0L, companyPk, "", false, "", "", 0L, 0L);
        // The group as GroupTaxActivity.saveGroup stores it: its members as {"tax1":{"taxId",...},...}.
        db.insertTax("TAX-G", 1, 1, 0.0, "Sales", "G", "0", 0, 0L, companyPk, "1", false,
                "{\"tax1\":{\"taxId\":\"TAX-S\",\"taxOnType\":\"0\"},\"tax2\":{\"taxId\":\"TAX-C\",\"taxOnType\":\"0\"}}", "", 0L, 0L);
        NewTaxListActivity list = taxList();
        RecyclerView rows = list.binding.rvTaxes;
        rows.measure(0, 0);
        rows.layout(0, 0, 1000, 4000);
        String shown = "";
        for (int i = 0; i < rows.getAdapter().getItemCount(); i++) {
            android.view.View row = rows.findViewHolderForAdapterPosition(i).itemView;
            if (((TextView) row.findViewById(R.id.taxName)).getText().toString().equals("Sales"))
                shown = ((TextView) row.findViewById(R.id.taxVal)).getText().toString();
        }
        assertEquals("8.75%", shown);
    }
}
