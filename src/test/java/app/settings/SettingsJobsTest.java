/*
 * Exercises the settings screen and the screens it opens, each time inside a freshly built
 * MainActivity. openSettings puts a new SettingsFragment into the main container and keeps the
 * activity and its MI_Pref preferences in fields that the tests read later. yes confirms whichever
 * alert dialog was shown last. Most tests first create a company through addCompany, because the
 * language, title, template and delete checks read or write rows keyed by its pk. The template
 * tests share one path. The row starts a permission request, the test answers it with RESULT_OK,
 * and the next started intent is the template editor. The editor fills its list off the main
 * thread, so the tests wait for it with TestSupport.waitFor.
 */
package app.settings;

import static app.settings.CompanySettingsJobsTest.addCompany;
import static app.settings.CompanySettingsJobsTest.click;
import static app.settings.CompanySettingsJobsTest.idle;
import static app.settings.CompanySettingsJobsTest.q;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import app.category.SettingsFragment;
import com.evdedor.Activity.TemplateActivity;
import com.evdedor.MainActivity;
import com.evdedor.Settings.CompanyActivity;
import com.evdedor.Titles.GartaLinActivity;
import com.evdedor.Titles.SubEditTitleActivity;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class SettingsJobsTest {
    /**
     * Assigned by openSettings, or directly by the template tests that reach settings through the
     * drawer.
     */
    private MainActivity main;
    /**
     * Null until openSettings runs; only the tests that call it read these preferences.
     */
    private SharedPreferences prefs;

    /** The settings screen as the drawer shows it, in MainActivity's body. */
    private void openSettings() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        prefs = main.getSharedPreferences("MI_Pref", 0);
        // commitNow attaches the fragment synchronously, so its rows can be found by id as soon as
        // idle returns.
        main.getSupportFragmentManager().beginTransaction().replace(R.id.container_body, new SettingsFragment(), "MainNavigation").commitNow();
        idle();
    }

    private static void yes() {
        // Assumes the dialog shown last is an AlertDialog; any other kind of dialog at that moment
        // fails the cast.
        TestSupport.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE));
        idle();
    }

    @Test
    public void languageChoiceIsStoredForTheAppAndTheSelectedCompany() {
        String pk = addCompany("Acme");
        openSettings();
        click(main, R.id.linearAppLanguage);
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        // getChildAt counts only the laid-out rows, so child 1 is the second entry only while the
        // list starts at its first row.
        TestSupport.tap(languages.getChildAt(1)); // German
        idle();
        // The tap only picks the language; yes() then presses the confirming button, and both
        // checks come after it.
        yes();
        assertEquals("de", prefs.getString("selected_language", ""));
        // The company's own row gets the code too, because addCompany made this company the
        // selected one.
        assertEquals("de", q("SELECT companylanguage FROM companiesinfo WHERE pk=?", pk));
    }

    @Test
    public void themeColourIsStoredAndTheHomeScreenRestarts() {
        openSettings();
        click(main, R.id.linearChangeTheme);
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("themeChange");
        RecyclerView colours = sheet.getDialog().findViewById(R.id.themeRecyclerView);
        TestSupport.tap(colours.findViewHolderForAdapterPosition(1).itemView); // the row root is its click container
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(1));
        // Row 1 of the list gives both the colour string and index 2 in themeColor, so the stored
        // index is not the adapter position.
        assertEquals("#336699", prefs.getString("themeSelectedColor", ""));
        assertEquals(2, prefs.getInt("themeColor", -1));
        // Applying the theme starts a new MainActivity; that started intent is the restart this
        // test names.
        assertEquals(MainActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void deleteAllDataEmptiesTheDatabase() {
        addCompany("Acme");
        openSettings();
        // this build (timetracker) shows the delete-data row of its own
        assertEquals(View.VISIBLE, main.findViewById(R.id.relative_remove_all_tt).getVisibility());
        click(main, R.id.relative_remove_all_tt);
        yes();
        assertEquals("0", q("SELECT count(*) FROM companiesinfo"));
        // Reading with the default "x" and getting "" shows that the COMPANY key is still present
        // but empty, not removed.
        assertEquals("", prefs.getString("COMPANY", "x"));
    }

    @Test
    public void anEditedTitleIsSavedForTheCompanyAndShownByTheScreensThatUseIt() {
        String pk = addCompany("Acme");
        // the extras GartaLinActivity's row click passes to the title editor
        Intent edit = new Intent(RuntimeEnvironment.getApplication(), SubEditTitleActivity.class)
                .putExtra("NAME", "Edit Titles").putExtra("USERNAME", "Edit Titles").putExtra("KEY", "GartaLinKey");
        SubEditTitleActivity editor = Robolectric.buildActivity(SubEditTitleActivity.class, edit).setup().get();
        ((EditText) editor.findViewById(R.id.tiles_first_editText)).setText("Labels");
        // The done item saves the edit, and the result marks it with updated=yes. The query reads
        // the username column for that key, scoped to the new company's pk.
        shadowOf(editor).clickMenuItem(R.id.action_done);
        assertEquals("yes", shadowOf(editor).getResultIntent().getStringExtra("updated"));
        assertEquals("Labels", q("SELECT username FROM titles WHERE titlekey='GartaLinKey' AND companyid=?", pk));

        GartaLinActivity titles = Robolectric.buildActivity(GartaLinActivity.class).setup().get();
        RecyclerView list = titles.findViewById(R.id.recyclerGartaLin);
        TestSupport.waitFor(() -> list.getAdapter() != null); // FetchTitlesTask loads the titles off the main thread
        // the edited title, the 6 title keys the new company got from its country (US) and the 13 other bundled titles
        assertEquals(20, list.getAdapter().getItemCount());
        openSettings();
        // A settings screen built after the edit shows Labels, so the saved title reaches screens
        // that are opened later.
        assertEquals("Labels", ((TextView) main.findViewById(R.id.task_tiles_textview)).getText().toString());
    }

    @Test
    public void theTemplateEditorOpenedFromSettingsListsThePdfSettingsOfTheGeneralTemplate() {
        addCompany("Acme"); // the row asks for a company first
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.navigateToScreen("SettingsKey", "", ""); // the drawer's Settings
        idle();
        click(main, R.id.relative_pdfsettings);
        Intent permission = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(permission, Activity.RESULT_OK, new Intent());
        idle();
        Intent editorIntent = shadowOf(main).getNextStartedActivity();
        assertEquals(TemplateActivity.class.getName(), editorIntent.getComponent().getClassName());
        TemplateActivity editor = Robolectric.buildActivity(TemplateActivity.class, editorIntent).setup().get();
        RecyclerView rows = editor.findViewById(R.id.recyclerViewPDFSetting);
        TestSupport.waitFor(() -> rows.getAdapter() != null); // the settings load off the main thread
        // Once the adapter exists, idle lets its posted list updates finish before the rows are
        // counted.
        idle();
        // the general template's headers Customer, Items, Totals and the apply-to-all footer; opening Totals shows its rows
        assertEquals(4, rows.getAdapter().getItemCount());
        // This is the same layout as the Invoice list in DefaultDataTest: Totals sits at 2, and
        // after it opens, its second row sits at 4.
        TestSupport.tap(rows.findViewHolderForAdapterPosition(2).itemView);
        idle();
        TextView words = rows.findViewHolderForAdapterPosition(4).itemView.findViewById(R.id.textViewHeaderPDFSetting);
        assertEquals("Total in words", words.getText().toString());
    }

    /** The template editor's preview writes the company signature's date in the date format the template is set to. */
    @Test
    public void theTemplatePreviewDatesTheSignatureInTheChosenDateFormat() throws Exception {
        String pk = addCompany("Acme");
        // A fixed instant in epoch milliseconds; the expected date at the end is formatted from
        // this same value.
        long signed = 1700049600000L;
        database.DatabaseHelper2 db = new database.DatabaseHelper2(RuntimeEnvironment.getApplication());
        db.open();
        // the signature as the company screen saves it (with its date), and "dd MMMM yyyy" (2) chosen for the general template (0)
        db.insertSignImage("IMGINFO-S1", 1, 1, pk, "", "", "", "", "", String.valueOf(signed), "{\"signTitle\":\"Owner\",\"signName\":\"Ann Smith\",\"signDate\":\"0\"}", "1", null, "0");
        db.close();
        com.evdedor.Settings.PdfSettingsFragment.saveSetting(RuntimeEnvironment.getApplication(), 0, 1, "Date_format", 2);
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.navigateToScreen("SettingsKey", "", "");
        idle();
        click(main, R.id.relative_pdfsettings);
        Intent permission = shadowOf(main).getNextStartedActivity();
        shadowOf(main).receiveResult(permission, Activity.RESULT_OK, new Intent());
        idle();
        shadowOf(android.os.Looper.getMainLooper()).idleFor(java.time.Duration.ofSeconds(3)); // the preview waits 3 s after the device starts
        shadowOf((android.net.ConnectivityManager) main.getSystemService(android.content.Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null); // offline: the editor lists the templates on the device
        // Only setup is needed here; the checks go through the static AppConstants.webView that
        // the editor assigns.
        Robolectric.buildActivity(TemplateActivity.class, shadowOf(main).getNextStartedActivity()).setup();
        // Both conditions are needed, because the web view can exist before pdfkit.html has been
        // requested on it.
        TestSupport.waitFor(() -> constants.AppConstants.webView != null && String.valueOf(shadowOf(constants.AppConstants.webView).getLastLoadedUrl()).endsWith("pdfkit.html"));
        android.webkit.WebView page = constants.AppConstants.webView;
        // Robolectric's web view does not run the page, so onPageFinished is called by hand. The
        // client's follow-up JavaScript call then becomes the last loaded URL.
        shadowOf(page).getWebViewClient().onPageFinished(page, "");
        String call = shadowOf(page).getLastLoadedUrl();
        // The URL carries generatePNG(<json>)); the substring starts after "generatePNG(" and
        // drops the closing "));" so that only the JSON argument remains.
        String json = call.substring(call.indexOf("generatePNG(") + "generatePNG(".length(), call.length() - "));".length());
        org.json.JSONObject signature = new org.json.JSONObject(json).getJSONObject("invoice_report").getJSONObject("Signature");
        assertEquals("Ann Smith", signature.getString("Signature_1_name"));
        // The expected text formats the same instant with pattern 2, "dd MMMM yyyy", in the US
        // locale and the default time zone.
        assertEquals(new java.text.SimpleDateFormat("dd MMMM yyyy", java.util.Locale.US).format(new java.util.Date(signed)), signature.getString("Signature_1_date"));
    }

    @Test
    public void aTemplateEditorChangeIsSavedIntoTheCompanySettings() {
        String pk = addCompany("Acme");
        CompanyActivity detail = CompanySettingsJobsTest.open(pk, true);
        // The template row leads through the same permission request to the editor as the settings
        // row does.
        click(detail, R.id.layoutPdfTemplate);
        Intent permission = shadowOf(detail).getNextStartedActivity();
        shadowOf(detail).receiveResult(permission, Activity.RESULT_OK, new Intent());
        idle();
        Intent editorIntent = shadowOf(detail).getNextStartedActivity();
        TemplateActivity editor = Robolectric.buildActivity(TemplateActivity.class, editorIntent).setup().get();
        idle();
        // the font picker's answer, as the editor receives it
        editor.templateFragment.onActivityResult(1234, Activity.RESULT_OK, new Intent().putExtra("font", true).putExtra("value", "Helvetica").putExtra("languageValue", "Helvetica"));
        click(editor, R.id.imgDone);
        // The editor's result has to be handed back to the detail screen, paired with the intent
        // that started the editor, for the change to reach the company's settingsjson.
        shadowOf(detail).receiveResult(editorIntent, Activity.RESULT_OK, shadowOf(editor).getResultIntent());
        idle();
        // Only the Font_Name pair is checked within the JSON text; the rest of settingsjson is not
        // compared.
        assertTrue(q("SELECT settingsjson FROM companiesinfo WHERE pk=?", pk).contains("\"Font_Name\":\"Helvetica\""));
    }
}
