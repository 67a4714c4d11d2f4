/*
 * Drives the product editor against a seeded company and product. `setUp` runs AsyncTask work
 * inline, grants the plan, stores company COM-1 (Acme, en_US) and selects it in preferences, then
 * inserts Bolt with SKU B-2; `tearDown` resets the plan and closes the shared helper. `open` goes
 * from the Products screen to the editor: it taps a list row or the add button, takes the intent
 * that Robolectric recorded and builds `ProductDetailActivity` from it. The tests check that a
 * save with a duplicate SKU is refused, that a stored photo comes back when the product is
 * reopened and is not duplicated on a later save, and that the empty tax popup's Setup Tax entry
 * leads to the tax list.
 */
package com.evdedor.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import app.detail.AppUtils;
import com.evdedor.MainActivity;
import com.evdedor.TestSupport;
import com.evdedor.Taxes.NewTaxListActivity;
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
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ProductStockImageJobsTest {
    /**
     * The activity that hosts the Products screen; each test gets a fresh one from `setUp`.
     */
    private MainActivity main;
    /**
     * Used both to seed rows and, through `q`, to read what the screens saved; it is closed in
     * `tearDown`.
     */
    private DatabaseHelper db;

    @Before
    public void setUp() {
        // With the executor replaced, AsyncTask background steps finish before `execute` returns,
        // so saves and loads are done by the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // background steps run in place
        // The test grants the paid owner plan and a found purchase, which the save checks.
        AppConstants.planInfo.ownerPlan = 1;
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        db = new DatabaseHelper(main);
        // Written with raw SQL so the company row exists with its settings JSON before the editor
        // reads the locale.
        db.getWritableDatabase().execSQL("INSERT INTO companiesinfo(pk, companyname, settingsjson, companytax, isdeleted) VALUES"
                + "('COM-1', 'Acme', '{\"currency_locale\":\"en_US\",\"lang_locale2\":\"en_US\"}', '{}', 0)");
        // `commit` writes the preferences at once, unlike `apply`, so the screens opened next see
        // COM-1 as the current company.
        main.getSharedPreferences("MI_Pref", 0).edit().putString(AppConstants.companyIdKey, "COM-1").putBoolean("purchase_found", true).commit();
        // Bolt as the editor saves a product whose default quantity was left blank ("1").
        db.insertProduct("P1", 1, 1, "1", 5.0, "B-2", "Bolt", "", "U1", "", 0L, "COM-1", 0, "", "2.0", "", "en_US", "", "1", "0", "{}", "", 0L, 0L);
    }

    @After
    public void tearDown() { AppConstants.planInfo.ownerPlan = 0; db.close(); }

    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

    /**
     * Returns column 0 of the first result row as a string, or null when the query finds no rows;
     * a COUNT(*) query always yields a row, so "0" rather than null is returned when nothing
     * matches.
     */
    private String q(String sql, String... a) {
        // Try-with-resources closes the cursor even when an assertion later throws.
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, a)) { return c.moveToFirst() ? c.getString(0) : null; }
    }

    /**
     * Sets a field's text directly; nothing is typed key by key, so only the field's final content
     * matters.
     */
    private static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    /** Drawer's Products, then a row (position) or the add control (-1); returns the editor/detail it opens. */
    private ProductDetailActivity open(int position) {
        // Navigating again on each call rebuilds the list, so it includes rows saved earlier in
        // the same test.
        main.navigateToScreen("ProductsKey", "", "");
        idle();
        androidx.fragment.app.Fragment list = main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        if (position < 0) TestSupport.tap(list.requireView().findViewById(R.id.fab_expand_menu_button)); // the list's add button (Bolt is listed, so the empty list's prompt is hidden)
        else {
            RecyclerView rv = list.requireView().findViewById(R.id.productRecyclerView);
            // Position 0 is Bolt, the only product seeded in `setUp`.
            TestSupport.tap(rv.findViewHolderForAdapterPosition(position).itemView);
        }
        idle();
        // Robolectric records `startActivity` calls instead of launching them, so the test builds
        // the editor itself from the recorded intent, which keeps the row's extras.
        Intent in = shadowOf(main).getNextStartedActivity();
        ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class, in).setup().get();
        idle();
        return a;
    }

    @Test
    public void duplicateSkuIsRefused() {
        ProductDetailActivity a = open(-1);
        type(a, R.id.edtName, "Nut");
        type(a, R.id.edtItemCode, "B-2");
        type(a, R.id.edtSalePrice, "3");
        TestSupport.tap(a.findViewById(R.id.imgDoneEdit));
        idle();
        assertEquals("SKU already exists in one product. Please try to add a new SKU for this product.",
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        // The refused save must leave no product named Nut.
        assertEquals("0", q("SELECT COUNT(*) FROM newiteminfo WHERE itemname='Nut'"));
        // After the dialog is dismissed the editor keeps its fields, so only the SKU needs to
        // change before saving again.
        TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));
        type(a, R.id.edtItemCode, "N-1");
        TestSupport.tap(a.findViewById(R.id.imgDoneEdit));
        idle();
        // The second save succeeds and stores the new code N-1.
        assertEquals("N-1", q("SELECT code FROM newiteminfo WHERE itemname='Nut'"));
    }

    @Test
    public void photoShowsWhenTheProductIsReopened() {
        // An 8 by 8 bitmap is enough: the check only needs stored bytes that decode back into a
        // bitmap.
        Bitmap photo = Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888);
        // Stored as the editor's save stores a picked photo: the product's pk in imagetoitem.
        db.insertImageInfo("IMGINFO-1", 1, 1, "COM-1", "", "", "", "", "", "", "", "5", AppUtils.bitmapToBytes(main, photo),
                "U1", AppConstants.DEFAULT_VALUE, "", "P1", false, 0L, 0L);
        // Opens Bolt (row 0), whose pk P1 the image row refers to.
        ProductDetailActivity a = open(0);
        ImageView img = a.findViewById(R.id.imgProduct);
        // The stored bytes were decoded and shown as a bitmap, not left as an empty or placeholder
        // drawable.
        assertTrue(img.getDrawable() instanceof BitmapDrawable);
        a.findViewById(R.id.captureImageLayout).performClick(); // this app (app type 3) hides the photo box; the test reaches its listener
        AlertDialog choices = ShadowAlertDialog.getLatestAlertDialog();
        ListView items = choices.getListView();
        // The photo choice dialog lists four entries, and the third (index 2) is "Remove Photo".
        assertEquals(4, items.getAdapter().getCount());
        assertEquals("Remove Photo", items.getAdapter().getItem(2).toString());
        choices.dismiss();
        // Edit and save again: the same image row is kept, no second one is added.
        TestSupport.tap(a.findViewById(R.id.imgDoneEdit));
        idle();
        type(a, R.id.edtSalePrice, "6");
        TestSupport.tap(a.findViewById(R.id.imgDoneEdit));
        idle();
        // One image row for P1 remains after the second save.
        assertEquals("1", q("SELECT COUNT(*) FROM imageinfo WHERE imagetoitem='P1'"));
        // The new price 6 is stored; the comparison allows for floating point with a 0.001
        // tolerance.
        assertEquals(6.0, Double.parseDouble(q("SELECT price FROM newiteminfo WHERE pk='P1'")), 0.001);
    }

    @Test
    public void setupTaxInTheEmptyTaxPopupClosesIt() {
        ProductDetailActivity a = open(-1);
        // No tax is seeded for COM-1, so the popup that the sale-price tax field opens holds only
        // its Setup Tax entry, at row 0.
        TestSupport.tap(a.findViewById(R.id.autoSalePriceTax));
        idle();
        // Robolectric tracks shown popup windows on the application's shadow, so the popup is
        // found without a view reference.
        PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertNotNull(popup);
        assertTrue(popup.isShowing());
        ListView taxes = popup.getContentView().findViewById(R.id.taxList);
        android.view.View setup = taxes.getChildAt(0);
        assertEquals("Setup Tax", ((TextView) setup.findViewById(R.id.txtTaxName)).getText().toString());
        TestSupport.tap(setup);
        idle();
        // Choosing Setup Tax must close the popup before it moves on to the tax list.
        assertFalse(popup.isShowing());
        assertEquals(NewTaxListActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
