/*
 * Follows the first start end to end. With the welcome marked as seen and a user id set, the
 * splash starts the company wizard. The wizard's save stores the typed company, makes it the
 * selected one, and returns a result marked companyCreated. Handing that result back to the
 * splash, paired with the intent it started, makes the splash start MainActivity.
 */
package app.settings;

import static app.settings.CompanySettingsJobsTest.click;
import static app.settings.CompanySettingsJobsTest.idle;
import static app.settings.CompanySettingsJobsTest.q;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import com.evdedor.Activity.SplashActivity;
import com.evdedor.MainActivity;
import com.evdedor.Settings.CompanyStartUpActivity;
import com.evdedor.timetracker.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CompanyStartUpJobTest {
    @Test
    public void withoutACompanyTheStartOpensTheWizardWhoseSaveCreatesTheCompanyThenHome() {
        // commit() writes before the splash is created, so its start-up reads both values.
        RuntimeEnvironment.getApplication().getSharedPreferences("MI_Pref", 0).edit().putBoolean("welcomeShown", true).putString("current_user_id", "7").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        Intent wizardIntent = shadowOf(splash).getNextStartedActivity();
        CompanyStartUpActivity wizard = Robolectric.buildActivity(CompanyStartUpActivity.class, wizardIntent).setup().get();
        idle();
        ((EditText) wizard.findViewById(R.id.edtCompanyName)).setText("Acme");
        click(wizard, R.id.floatingRight);
        // The pk comes from selected_company_id, so this passes only if the saved company is also
        // the one selected.
        assertEquals("Acme", q("SELECT companyname FROM companiesinfo WHERE pk=?", wizard.getSharedPreferences("MI_Pref", 0).getString("selected_company_id", "")));
        Intent result = shadowOf(wizard).getResultIntent();
        assertEquals("companyCreated", result.getStringExtra("WHICH"));
        // receiveResult needs the same intent the splash started so that the splash's result
        // handling is reached.
        shadowOf(splash).receiveResult(wizardIntent, Activity.RESULT_OK, result);
        assertEquals(MainActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
    }
}
