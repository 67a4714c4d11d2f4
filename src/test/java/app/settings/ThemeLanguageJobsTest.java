/*
 * Robolectric tests that start MainActivity, open its settings screen and check three settings
 * flows. Picking a theme swatch recolours the toolbar of the restarted activity. Choosing German
 * relabels the settings and the drawer. For a subscriber, the in-app row opens the plan list with
 * its two monthly plans. Each test calls openSettings first, because openSettings sets the main
 * and prefs fields that the tests and helpers read.
 */
package app.settings;

import static app.settings.CompanySettingsJobsTest.addCompany;
import static app.settings.CompanySettingsJobsTest.click;
import static app.settings.CompanySettingsJobsTest.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.ListView;
import android.widget.TextView;
import androidx.fragment.app.DialogFragment;
import androidx.recyclerview.widget.RecyclerView;
import app.category.SettingsFragment;
import com.evdedor.MainActivity;
import com.evdedor.Settings.PlanSubscriptionActivity;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

/** Theme colour, app language and the plan list, from the program's start. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ThemeLanguageJobsTest {
    /**
     * The activity that openSettings builds; the theme test builds a second activity from the
     * restart intent and reads the toolbar from that one instead.
     */
    private MainActivity main;
    private SharedPreferences prefs;

    /** The program's start, then the drawer's SettingsKey. */
    private void openSettings() {
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Mode 0 is Context.MODE_PRIVATE; this is the same "MI_Pref" file the subscription test
        // writes HasSubscription to and reads purchase_found from.
        prefs = main.getSharedPreferences("MI_Pref", 0);
        main.navigateToScreen("SettingsKey", "", "");
        idle();
        // Fails fast if navigation did not put a SettingsFragment under the "MainNavigation" tag,
        // before any settings row is clicked.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MainNavigation") instanceof SettingsFragment);
    }

    /**
     * The label is not passed on; only the condition reaches TestSupport.waitFor, so the label
     * only names the wait at the call site.
     */
    private static void await(String what, BooleanSupplier done) throws InterruptedException {
        TestSupport.waitFor(done);
    }

    private static int toolbarColour(MainActivity a) {
        // The cast assumes the toolbar background is a plain colour, and any other drawable throws
        // ClassCastException; the int is ARGB, e.g. 0xFF007AFF.
        return ((ColorDrawable) a.findViewById(R.id.toolbar).getBackground()).getColor();
    }

    /** The labels of the drawer's top rows, as its adapter draws them. */
    private List<String> drawerLabels() {
        ExpandableListView list = main.findViewById(R.id.drawerList);
        ExpandableListAdapter adapter = list.getExpandableListAdapter();
        List<String> out = new ArrayList<>();
        // Each group view is inflated anew with a null convertView, so the text is what the
        // adapter binds for that position, whether or not the list has been laid out.
        for (int i = 0; i < adapter.getGroupCount(); i++)
            out.add(((TextView) adapter.getGroupView(i, false, null, list).findViewById(R.id.tvName)).getText().toString());
        return out;
    }

    @Test
    public void aChosenSwatchColoursTheToolbarAfterTheRestart() {
        openSettings();
        assertEquals(0xFF007AFF, toolbarColour(main)); // the default swatch
        click(main, R.id.linearChangeTheme);
        // The theme sheet is a DialogFragment found by its "themeChange" tag, and its colour list
        // lives in the dialog's window, not in the activity's view tree.
        DialogFragment sheet = (DialogFragment) main.getSupportFragmentManager().findFragmentByTag("themeChange");
        RecyclerView colours = sheet.getDialog().findViewById(R.id.themeRecyclerView);
        TestSupport.tap(colours.findViewHolderForAdapterPosition(1).itemView); // #336699
        // One second of looper time runs the work posted after the tap, including the restart,
        // before the started activity is read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        Intent restart = shadowOf(main).getNextStartedActivity();
        // The recorded restart intent builds a fresh MainActivity, and the new colour is checked
        // on that instance.
        MainActivity again = Robolectric.buildActivity(MainActivity.class, restart).setup().get();
        idle();
        assertEquals(0xFF336699, toolbarColour(again));
    }

    @Test
    public void pickingGermanRelabelsTheDrawerAndTheSettings() throws InterruptedException {
        openSettings();
        assertTrue(drawerLabels().contains("Settings"));
        click(main, R.id.linearAppLanguage);
        ListView languages = ((AlertDialog) ShadowDialog.getLatestDialog()).getListView();
        TestSupport.tap(languages.getChildAt(1)); // German
        idle();
        // The language pick opens a second dialog; its positive button confirms the change.
        TestSupport.tap(((AlertDialog) ShadowDialog.getLatestDialog()).getButton(Dialog.BUTTON_POSITIVE));
        TextView titles = main.findViewById(R.id.task_tiles_textview);
        // The relabel does not happen at once, so the test polls until the settings title reads
        // the German text.
        await("settings in German", () -> titles.getText().toString().equals("Titel bearbeiten"));
        main.navigateToScreen("SettingsKey", "", ""); // the drawer again
        idle();
        List<String> drawer = drawerLabels();
        // The message is the whole label list, so a failure prints every drawer label; the check
        // needs both German labels and no English "Settings".
        assertTrue(drawer.toString(), drawer.contains("Einstellungen") && drawer.contains("Berichte") && !drawer.contains("Settings"));
    }

    @Test
    public void theInAppRowOfASubscriberListsTheShippedPlans() throws InterruptedException {
        addCompany("Acme"); // the row asks for a company first
        openSettings();
        prefs.edit().putString("HasSubscription", "1").apply(); // a subscriber (the test's own flag): the row offers the plans to change to
        while (shadowOf(main).getNextStartedActivity() != null) ; // the start's own screens (the explore popup)
        click(main, R.id.relative_inApp);
        // The tap on the in-app row must start PlanSubscriptionActivity, which is checked by
        // component class name before that activity is built from the intent.
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(PlanSubscriptionActivity.class.getName(), next.getComponent().getClassName());
        PlanSubscriptionActivity plans = Robolectric.buildActivity(PlanSubscriptionActivity.class, next).setup().get();
        RecyclerView list = plans.findViewById(R.id.recyclerPlan);
        // The adapter is set later, so the wait polls for a non-null adapter holding exactly two
        // items.
        await("plans listed", () -> list.getAdapter() != null && list.getAdapter().getItemCount() == 2);
        @SuppressWarnings("unchecked") RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = (RecyclerView.Adapter<RecyclerView.ViewHolder>) list.getAdapter();
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) { // each row as the list binds it
            // Rows are created and bound through the adapter itself rather than read from laid-out
            // children, so the names do not depend on layout.
            RecyclerView.ViewHolder row = adapter.createViewHolder(list, adapter.getItemViewType(i));
            adapter.bindViewHolder(row, i);
            names.add(((TextView) row.itemView.findViewById(R.id.tvPlanName)).getText().toString());
        }
        assertEquals(List.of("Silver", "Pro"), names); // the monthly tab of the shipped list
        // Opening and listing the plans leaves purchase_found unset, so its false default comes
        // back.
        assertFalse(prefs.getBoolean("purchase_found", false));
        TestSupport.tap(plans.findViewById(R.id.imgClose)); // the close icon leaves the plans
        assertTrue(plans.isFinishing());
    }
}
