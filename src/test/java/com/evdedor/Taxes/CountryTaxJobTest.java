/*
 * Checks that a UK company is offered recommended taxes in its tax list, and that one tap on a
 * recommendation's plus icon stores it as that company's tax. The company row is written straight
 * into the database, and its id and country into the MI_Pref preferences, before the list screen
 * is built. After the tap, the stored row, the activity's tax list and the visible RecyclerView
 * must all hold that one tax.
 */
package com.evdedor.Taxes;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.detail.AppUtils;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CountryTaxJobTest {
    @Test
    public void ukCompanyAddsRecommendedVatInOneTap() {
        AppCompatActivity act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The AppUtils instance is discarded, so it is built only for what its constructor does
        // with the activity.
        new AppUtils(act);
        DatabaseHelper db = new DatabaseHelper(act);
        db.getWritableDatabase().execSQL("INSERT INTO companiesinfo(pk, companyname, companycountry, settingsjson, companytax, isdeleted) VALUES"
                + "('COM-1', 'Acme', 'UK', '{\"currency_locale\":\"en_GB\",\"lang_locale2\":\"en_GB\"}', '{\"TaxDic\":{}}', 0)");
        // The country MainActivity stores at its start (Language_country); this test opens the list directly.
        act.getSharedPreferences("MI_Pref", 0).edit().putString(AppConstants.companyIdKey, "COM-1").putString(AppConstants.SELECTED_COUNTRY_KEY, "UK").commit();
        // as CompanySettingsFragment2's Taxes row opens it
        NewTaxListActivity a = Robolectric.buildActivity(NewTaxListActivity.class,
                new Intent().putExtra("companyPk", "COM-1")).setup().get();
        // One second of simulated main-looper time lets work the list posted during its start run
        // before its recommendations and rows are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Two recommendations are expected for a UK company, but the test does not rely on their
        // order.
        assertEquals(2, a.getRecommendedTaxes().size());
        RecyclerView rv = a.binding.rvRecommendedTaxes;
        // Finds the 20 % recommendation's position. If the first entry's percentage string is "20"
        // it is position 0, otherwise 1. The tap then hits that row whichever order the list uses.
        int at = a.getRecommendedTaxes().get(0).getPercentageDec().equals("20") ? 0 : 1;
        // findViewHolderForAdapterPosition gives null for a row that is not laid out, so the row
        // must be on screen for the tap to run.
        TestSupport.tap(rv.findViewHolderForAdapterPosition(at).itemView.findViewById(R.id.ivPlus));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Reads every stored tax. The count check after the field checks ensures the single tap
        // stored exactly one row, not a duplicate.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT name, percentagedec, taxtocompany, extra3 FROM taxinfo", null)) {
            assertTrue(c.moveToFirst());
            assertEquals("VAT", c.getString(0));
            assertEquals(20.0, c.getDouble(1), 0.001);
            assertEquals("COM-1", c.getString(2));
            assertEquals("VAT20", c.getString(3));
            assertEquals(1, c.getCount());
        }
        // The activity's in-memory list, the list's visibility and its adapter must all agree with
        // the database.
        assertEquals(1, a.getTaxList().size());
        assertEquals(View.VISIBLE, a.binding.rvTaxes.getVisibility());
        assertEquals(1, a.binding.rvTaxes.getAdapter().getItemCount());
    }
}
