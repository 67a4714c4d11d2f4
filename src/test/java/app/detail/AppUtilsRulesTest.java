/*
 * Robolectric tests of AppUtils' record limits and of its amount and date formatting. Each test
 * builds a bare activity and constructs AppUtils with it before calling its static methods. The
 * limit test writes limits and a purchase flag into the "MI_Pref" shared preferences and inserts
 * projects through DatabaseHelper, then checks how checkLimit and checkPlanLimit answer as that
 * state changes. AppConstants.planInfo.ownerPlan is shared static state, so the @After puts it
 * back to 0 for whatever runs next.
 */
package app.detail;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.SharedPreferences;
import androidx.appcompat.app.AppCompatActivity;
import constants.AppConstants;
import database.DatabaseHelper;
import java.util.Calendar;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AppUtilsRulesTest {
    /**
     * Runs after every test, a failed one included, so an owner plan set partway through never
     * carries over into another test.
     */
    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    /**
     * Inserts one active project whose key and name carry n, so repeated calls add distinct rows
     * for the limit checks to count; the remaining arguments are empty or zero.
     */
    private static void addProject(DatabaseHelper db, int n) {
        db.insertProject("PRJ-" + n, 0, 0, "CMP-1", "", "active", "", "", "Project " + n, "", "", "1", 0,
                String.valueOf(System.currentTimeMillis()), "", "", "");
    }

    @Test
    public void storedLimitRefusesTheNextRecordUntilAPlanIsSet() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The instance is discarded; constructing AppUtils with the activity comes before every
        // static AppUtils call in these tests.
        new AppUtils(activity);
        SharedPreferences prefs = activity.getSharedPreferences("MI_Pref", Context.MODE_PRIVATE);
        // A limit of 2 is stored as a string under project_limit, the key that the "project"
        // record type is checked against below.
        prefs.edit().putString("project_limit", "2").apply();
        DatabaseHelper db = new DatabaseHelper(activity);

        // ownerPlan was reset to 0, so no plan is active and the stored limit applies.
        assertFalse(AppUtils.isPlanActive());
        addProject(db, 1);
        // One stored project against a limit of 2 still leaves room for another.
        assertTrue(AppUtils.checkLimit(activity, 0, 1, "project"));
        addProject(db, 2);
        // two stored projects fill the limit of 2: the screen's check refuses a third
        assertFalse(AppUtils.checkLimit(activity, 0, 1, "project"));
        // checkPlanLimit takes the preference key itself instead of the record type, and it
        // refuses here just as checkLimit does.
        assertFalse(AppUtils.checkPlanLimit(activity, 0, 1, "project_limit"));
        // without a stored limit the built-in default (5) applies to the same records
        assertTrue(AppUtils.checkLimit(activity, 0, 1, "task"));

        // "-1" stored as the limit means unlimited
        prefs.edit().putString("project_limit", "-1").apply();
        assertTrue(AppUtils.checkLimit(activity, 0, 1, "project"));
        // The limit of 2 is restored so that the plan and purchase checks below start from a full
        // quota again.
        prefs.edit().putString("project_limit", "2").apply();

        // test sets a paid plan itself: owner plan 1 lifts the limit
        AppConstants.planInfo.ownerPlan = 1;
        // An ownerPlan of 1 counts as subscribed.
        assertTrue(AppUtils.isSubscribed());
        assertTrue(AppUtils.checkLimit(activity, 0, 1, "project"));
        AppConstants.planInfo.ownerPlan = 0;
        // Clearing the plan brings the refusal back, which shows the lift came from ownerPlan
        // alone.
        assertFalse(AppUtils.checkLimit(activity, 0, 1, "project"));
        // test sets a purchase itself: the stored purchase flag also lifts it
        prefs.edit().putBoolean("purchase_found", true).apply();
        assertTrue(AppUtils.checkLimit(activity, 0, 1, "project"));
    }

    @Test
    public void amountsAndDatesFollowTheCompanyFormat() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new AppUtils(activity);

        // (value, prefix, negative-in-brackets, grouping, symbol, showSymbol, doc, places, lang, country)
        assertEquals("($1,234.50)", AppUtils.formatAmount(-1234.5, "", true, true, "$", true, "", "2", "en", "US"));
        // The value passed as a string with grouping off prints the same amount without the comma.
        assertEquals("$1234.50", AppUtils.formatAmount("1234.5", "", true, false, "$", true, "", "2", "en", "US"));
        // With showSymbol false and a places pattern of "0.000", the result keeps three decimals
        // and no symbol: 1,234.500.
        assertEquals("1,234.500", AppUtils.formatCurrency(1234.5, "", false, true, "$", false, "", "0.000", "en", "US"));
        // Zero places round 1234.5 up to $1,235.
        assertEquals("$1,235", AppUtils.formatAmount(1234.5, "", false, true, "$", true, "", "0", "en", "US"));
        // A non-empty prefix (€) is shown in place of the $ symbol argument.
        assertEquals("€5.00", AppUtils.formatAmount(5, "€", false, true, "$", true, "", "2", "en", "US"));
        // The de-DE locale swaps the separators: a dot for grouping and a comma for decimals.
        assertEquals("€1.234,50", AppUtils.formatAmount(1234.5, "", false, true, "€", true, "", "2", "de", "DE"));

        Calendar day = Calendar.getInstance();
        // clear() zeroes the seconds and milliseconds, so ms is an exact minute that the parsed
        // time-log string below can equal.
        day.clear();
        day.set(2024, Calendar.JANUARY, 5, 14, 30);
        long ms = day.getTimeInMillis();
        assertEquals("05-01-2024", AppUtils.formatDate(ms, "dd-MM-yyyy"));
        // The same style arguments give "Jan 5, 2024" in en-US and a dotted numeric form in de-DE,
        // so the locale alone decides the layout.
        assertEquals("Jan 5, 2024", AppUtils.formatDate(ms, 2, 1, 3, false, "en", "US"));
        assertEquals("05.01.2024", AppUtils.formatDate(ms, 2, 1, 3, false, "de", "DE"));
        // An empty string passed as an Object yields an empty result instead of a date.
        assertEquals("", AppUtils.formatDate((Object) ""));
        // The parser reads a 12-hour clock, so 02:30 PM maps back to 14:30 on the same day and
        // equals ms.
        assertEquals(ms, AppUtils.convertTimelogInOutTimeInMillis("05-01-2024, 02:30 PM"));
    }

    @Test
    public void anAmountEndingInHalfACentIsShownRoundedUp() {
        new AppUtils(Robolectric.buildActivity(AppCompatActivity.class).setup().get());
        // 2.675 has no exact double value; this pins that the shown amount is still rounded up, to
        // $2.68.
        assertEquals("$2.68", AppUtils.formatAmount(2.675, "", false, true, "$", true, "", "2", "en", "US"));
    }
}
