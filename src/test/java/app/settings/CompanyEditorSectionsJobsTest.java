/*
 * Drives the start-up wizard the way a first-run user reaches it. Preferences mark the welcome as
 * seen and set a current user. The splash screen is built, and the wizard is then built from the
 * intent the splash started. One test opens the collapsed address section by its header, fills in
 * name, street and city, saves, and reads both address columns back from companiesinfo. The other
 * taps the logo row, finds the bottom sheet by its fragment tag, and follows the gallery tap
 * through a permission request, answered with RESULT_OK, to the image picker intent.
 */
package app.settings;

import static app.settings.CompanySettingsJobsTest.idle;
import static app.settings.CompanySettingsJobsTest.q;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import com.evdedor.Activity.SplashActivity;
import com.evdedor.Settings.CompanyStartUpActivity;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The company editor's sections and logo row, touched as a new user does in the start-up wizard. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CompanyEditorSectionsJobsTest {
    private static CompanyStartUpActivity wizard() {
        // commit() writes synchronously, so the splash created on the next line already sees both
        // values.
        RuntimeEnvironment.getApplication().getSharedPreferences("MI_Pref", 0).edit().putBoolean("welcomeShown", true).putString("current_user_id", "7").commit();
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        idle();
        // The wizard is built from the intent the splash actually started, not a fresh one, so it
        // gets whatever extras the splash put on it. Each idle() lets up to 2 s of posted
        // main-looper work run before the next step.
        CompanyStartUpActivity wizard = Robolectric.buildActivity(CompanyStartUpActivity.class, shadowOf(splash).getNextStartedActivity()).setup().get();
        idle();
        return wizard;
    }

    @Test
    public void addressSectionOpensOnItsHeaderAndTheTypedAddressIsSaved() {
        CompanyStartUpActivity w = wizard();
        View address = w.findViewById(R.id.layoutAddressDetails);
        // The address fields start collapsed, so the header tap has to make them visible before
        // they can be filled.
        assertEquals(View.GONE, address.getVisibility());
        TestSupport.tap(w.findViewById(R.id.tvAddressHeader));
        idle();
        assertEquals(View.VISIBLE, address.getVisibility());
        ((EditText) w.findViewById(R.id.edtCompanyName)).setText("Acme");
        ((EditText) w.findViewById(R.id.edtStreet1)).setText("1 Main St");
        ((EditText) w.findViewById(R.id.edtCity)).setText("Springfield");
        // floatingRight is the wizard's save button. The query joins street and city with '|' so
        // that one string checks both columns, here 1 Main St|Springfield.
        TestSupport.tap(w.findViewById(R.id.floatingRight));
        idle();
        assertEquals("1 Main St|Springfield", q("SELECT companystreet1 || '|' || companycity FROM companiesinfo WHERE companyname='Acme'"));
    }

    @Test
    public void logoRowOffersTheImageSourcesAndTheGalleryOpensThePicker() {
        CompanyStartUpActivity w = wizard();
        TestSupport.tap(w.findViewById(R.id.textLogo));
        idle();
        // The sheet is looked up by the tag it is shown under. With any other tag,
        // findFragmentByTag returns null and the cast fails on the next line.
        com.google.android.material.bottomsheet.BottomSheetDialogFragment sheet =
                (com.google.android.material.bottomsheet.BottomSheetDialogFragment) w.getSupportFragmentManager().findFragmentByTag("CustomTemplate");
        View rows = sheet.requireDialog().getWindow().getDecorView();
        // isShown() is true only when the view and all its ancestors are visible, so each of the
        // two rows is checked as really on screen.
        for (int id : new int[]{R.id.galleryText, R.id.cameraText}) assertTrue(rows.findViewById(id).isShown());
        assertEquals("Gallery", ((android.widget.TextView) rows.findViewById(R.id.galleryText)).getText().toString());
        TestSupport.tap(rows.findViewById(R.id.galleryText));
        idle();
        // The gallery tap first starts a permission request. Answering it with RESULT_OK lets the
        // activity go on to start the picker, which becomes the next started intent.
        Intent permission = shadowOf(w).getNextStartedActivity();
        shadowOf(w).receiveResult(permission, Activity.RESULT_OK, new Intent());
        idle();
        Intent picker = shadowOf(w).getNextStartedActivity();
        assertEquals(Intent.ACTION_GET_CONTENT, picker.getAction());
        assertEquals("image/*", picker.getType());
    }
}
