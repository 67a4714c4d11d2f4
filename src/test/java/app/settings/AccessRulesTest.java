/*
 * Checks which actions the current user's access level, team ownership and the owner's plan allow:
 * edit and delete on a company screen, cards on the settings screen, and the free delivery-challan
 * limit. The tests set the static fields of AppConstants.currentUser and planInfo directly, and
 * reset() restores them after each test. Opening a company and adding one come from
 * CompanySettingsJobsTest.
 */
package app.settings;

import static app.settings.CompanySettingsJobsTest.addCompany;
import static app.settings.CompanySettingsJobsTest.idle;
import static app.settings.CompanySettingsJobsTest.open;
import static org.junit.Assert.assertEquals;

import android.view.View;
import app.category.SettingsFragment;
import app.detail.AppUtils;
import com.evdedor.MainActivity;
import com.evdedor.Settings.CompanyActivity;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.ActivityConstants;
import database.DatabaseHelper;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class AccessRulesTest {
    @After
    public void reset() {
        // These fields are static, so each test's values are put back to full access with no owner
        // or plan before the next test.
        AppConstants.currentUser.company = ActivityConstants.FULL;
        AppConstants.currentUser.ownerID = AppConstants.currentUser.userID = 0;
        AppConstants.planInfo.ownerPlan = 0;
    }

    private static String toolbar(String pk) {
        CompanyActivity a = open(pk, true);
        // Joins the visible actions: both give edit+delete, only edit gives edit, and neither
        // gives "".
        return (a.findViewById(R.id.imgEdit).getVisibility() == View.VISIBLE ? "edit" : "") + (a.findViewById(R.id.imgDelete).getVisibility() == View.VISIBLE ? "+delete" : "");
    }

    @Test
    public void companyAccessLevelAndOwnershipDecideEditAndDelete() {
        String pk = addCompany("Acme");
        assertEquals("edit+delete", toolbar(pk)); // the owner with full access
        AppConstants.currentUser.userID = 2;
        // User 2 with owner 1 is a team member, not the owner.
        AppConstants.currentUser.ownerID = 1;
        assertEquals("edit", toolbar(pk)); // a team member may edit but not delete
        AppConstants.currentUser.company = ActivityConstants.VIEW;
        assertEquals("", toolbar(pk)); // view-only access: neither
    }

    @Test
    public void settingsCardsAndCsvNeedTheOwnersPlan() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new SettingsFragment(), "MainNavigation").commitNow();
        assertEquals(View.GONE, main.findViewById(R.id.cardSettings).getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.linearCSVReport).getVisibility());

        // the test sets the paid owner plan itself
        AppConstants.planInfo.ownerPlan = 1;
        // A new fragment is shown so that it reads the plan set just above.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new SettingsFragment(), "MainNavigation").commitNow();
        assertEquals(View.VISIBLE, main.findViewById(R.id.cardSettings).getVisibility());
    }

    @Test
    public void deliveryChallanLimitCountsOnlyChallans() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        android.database.sqlite.SQLiteDatabase db = new DatabaseHelper(main).getWritableDatabase();
        for (int i = 0; i < 5; i++) db.execSQL("INSERT INTO estimateinfo (pk, isdeleted, type) VALUES (?, 0, ?)", new Object[]{"EST-" + i, i < 4 ? 2 : 0});
        // four challans and an estimate: the fifth challan of the free limit (5) is still allowed
        assertEquals(true, AppUtils.hasAccess(main, 0, 0, "deliverychallan"));
        // All five rows are now challans, which reaches the limit, so access is refused.
        db.execSQL("UPDATE estimateinfo SET type=2");
        assertEquals(false, AppUtils.hasAccess(main, 0, 0, "deliverychallan"));
    }
}
