/*
 * Robolectric tests that drive the invoice editor the way a person does, from the document list's
 * add button and from the list's selection menu. setUp opens the database and adds a person, a
 * company and one product, then raises the owner plan, which clearPlan puts back to 0. list()
 * starts MainActivity on first use, switches screens by key and returns the list's RecyclerView,
 * and editor() builds InvoiceActivity from an intent and returns the editor fragment's view. One
 * test follows the add-item row through its dialog to the product pick. The other saves an
 * estimate, duplicates it and converts it, and checks each status stored in estimateinfo.
 */
package com.evdedor.Invoice;

import static com.evdedor.Invoice.DocumentListJobsTest.idle;
import static com.evdedor.Invoice.DocumentListJobsTest.pick;
import static com.evdedor.Invoice.DocumentListJobsTest.row;
import static com.evdedor.Invoice.DocumentListJobsTest.rows;
import static com.evdedor.Invoice.DocumentListJobsTest.selectionMenu;
import static com.evdedor.Invoice.DocumentListJobsTest.text;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.detail.AppUtils;
import com.evdedor.MainActivity;
import com.evdedor.Product.ProductListActivity;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

/** The editor's controls as a person sees and taps them, and what a copy made from an estimate does to it. */
@RunWith(RobolectricTestRunner.class)
// drawn at phone size (411×891 dp), as a person sees the editor
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class EditorControlsJobsTest {
    /**
     * A bare activity that serves as the Context for AppUtils and the database helpers, and as the
     * package context of the estimate intent.
     */
    private AppCompatActivity act;
    private DatabaseHelper db;
    /**
     * Null until the first list() call, so estimate() can build its editor before the app starts.
     * copyFromMenu reads started intents from this activity.
     */
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The instance is not kept; it is built with the activity before any helper below runs.
        new AppUtils(act);
        db = new DatabaseHelper(act);
        db.openDatabase();
        com.evdedor.TestSupport.addAnn(db);
        com.evdedor.TestSupport.addCompany(new DatabaseHelper2(act));
        // The only product row; it exists before any editor opens.
        db.insertProduct("PRO-1", 1, 1, 2.0, 45.0, "W1", "Widget", "", "U1", "", 0L, "1", false, "", "30", "pc", "USD", "", "1", "1", "{}", "", 0L, 0L);
        AppConstants.planInfo.ownerPlan = 1;   // the list keys need the owner's paid plan
    }

    /**
     * planInfo is static and outlives each test, so the raised plan is reset here.
     */
    @After public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    private RecyclerView list(String key) throws InterruptedException {
        if (main == null) {   // the app started once the documents exist, as DocumentListJobsTest does
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
        }
        // Runs on every call, so later calls switch the existing activity to another screen rather
        // than starting a new one.
        main.navigateToScreen(key, "", "");
        idle();
        // Both keys are expected to put an InvoiceListFragment under the MainNavigation tag;
        // anything else there throws ClassCastException.
        return ((InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation")).getView().findViewById(R.id.recyclerviewInvoiceList);
    }

    /** The editor the intent opens, laid out on the screen. */
    private View editor(Intent i) throws InterruptedException {
        // setup() takes the activity through create, start and resume, so the fragment's view
        // exists once idle() has run its posted work.
        InvoiceActivity a = Robolectric.buildActivity(InvoiceActivity.class, i).setup().get();
        idle();
        return a.getSupportFragmentManager().findFragmentByTag("NewEditFragment").getView();
    }

    @Test
    public void addProductShowsItsWordAndOpensTheProductPick() throws Exception {
        // Looked up from the root view because the add button is not a child of the RecyclerView.
        com.evdedor.TestSupport.tap(list("InvoicesKey").getRootView().findViewById(R.id.floatingAddInvoice));
        idle();
        Intent opened = shadowOf(main).getNextStartedActivity();
        View f = editor(opened);
        View add = f.findViewById(R.id.layoutAddProduct);
        // A nonzero size shows the row was measured and laid out at the configured phone size, not
        // merely inflated.
        assertTrue(add.getWidth() > 0 && add.getHeight() > 0);
        assertEquals("Add Item", ((TextView) add.findViewById(R.id.tvAddProduct)).getText().toString());
        assertTrue(f.findViewById(R.id.layoutAddTask).getHeight() > 0 && f.findViewById(R.id.layoutShippingCostSummary).getHeight() > 0);
        com.evdedor.TestSupport.tap(add);
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Products", d.getButton(AlertDialog.BUTTON_NEUTRAL).getText().toString());
        com.evdedor.TestSupport.tap(d.getButton(AlertDialog.BUTTON_NEUTRAL));
        // The neutral click posts its work, so the looper runs before started intents are read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent pickIntent = shadowOf(main).getNextStartedActivity();
        while (pickIntent != null && !ProductListActivity.class.getName().equals(pickIntent.getComponent().getClassName())) pickIntent = shadowOf(main).getNextStartedActivity();
        assertEquals("selectProduct", pickIntent.getStringExtra("comingFrom"));
    }

    /** An estimate made through the editor, as the list's add button opens it: one typed line. */
    private String estimate() throws InterruptedException {
        // Built directly rather than from the list, so main stays null until estimates() first
        // runs.
        View f = editor(new Intent(act, InvoiceActivity.class).putExtra("category", 2).putExtra("PK", "").putExtra("peoplePk", "PEO-1"));
        com.evdedor.TestSupport.tap(f.findViewById(R.id.layoutAddProduct));
        AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
        // Fills the dialog view's first four children in order; for k = 1 the split gives "2", so
        // the line reads Part, 2, 10, 0.
        for (int k = 0; k < 4; k++) ((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(k)).setText("Part,2,10,0".split(",")[k]);
        com.evdedor.TestSupport.tap(d.getButton(AlertDialog.BUTTON_POSITIVE));
        shadowOf(Looper.getMainLooper()).idle();
        NewEditFragment editor = (NewEditFragment) ((InvoiceActivity) f.getContext()).getSupportFragmentManager().findFragmentByTag("NewEditFragment");
        // Saved through the fragment's own method rather than a menu item.
        editor.save();
        // setUp adds no estimate, so the highest rowid is the one just saved, and its pk is
        // returned.
        try (android.database.Cursor c = db.getWritableDatabase().rawQuery("SELECT pk FROM estimateinfo ORDER BY rowid DESC LIMIT 1", null)) {
            c.moveToFirst();
            return c.getString(0);
        }
    }

    /** The copy the selection menu's items open, saved in the editor. */
    private void copyFromMenu(InvoiceListFragment l, int row, int... items) throws InterruptedException {
        selectionMenu(l, row);
        // Items are picked in the order given, e.g. duplicate and then the estimate choice.
        for (int item : items) pick(item);
        Intent copy = shadowOf(main).getNextStartedActivity();
        View f = editor(copy);
        ((NewEditFragment) ((InvoiceActivity) f.getContext()).getSupportFragmentManager().findFragmentByTag("NewEditFragment")).save();
        idle();
    }

    private InvoiceListFragment estimates() throws InterruptedException {
        // The RecyclerView is not needed here; the fragment is fetched again by its tag.
        list("EstimatesKey");
        return (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
    }

    @Test
    public void duplicatingAnEstimateKeepsItsStatusWhileConvertingItMarksItInvoiced() throws Exception {
        String source = estimate();
        InvoiceListFragment l = estimates();
        // The list holds one estimate before the copy and two after it.
        rows(l, 1);
        copyFromMenu(l, 0, R.id.menu_duplicate, R.id.menu_asestimate);
        // Duplicating leaves the source's status as it was.
        assertEquals("Draft", db.getEstimateInfo(source).getEstimateStatus());
        list("InvoicesKey");                                            // the drawer: the invoices, then the estimates again
        l = estimates();
        RecyclerView r = rows(l, 2);
        int at = text(r, 0, R.id.tvNumber).endsWith("1") ? 0 : 1;     // the source is number 1, its copy 2
        copyFromMenu(l, at, R.id.menu_convert_to_invoice);
        assertEquals("Invoiced", db.getEstimateInfo(source).getEstimateStatus());
        // The only other row is the copy, which must stay Draft after its source is converted.
        try (android.database.Cursor c = db.getWritableDatabase().rawQuery("SELECT estimatestatus FROM estimateinfo WHERE pk<>?", new String[]{source})) {
            assertTrue(c.moveToFirst());
            assertEquals("Draft", c.getString(0));
        }
    }
}
