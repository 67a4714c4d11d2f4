/*
 * Exercises the product screens under Robolectric against the app's database: the list's filters,
 * sorting, paging and selection actions, the detail screen's create and edit flow, the stock
 * screen, and returns from a product's detail. setUp inserts company COM-1, marks it current in
 * preferences, grants the owner plan and a found purchase, and makes AsyncTask work run at once on
 * the calling thread, so shown() and q() see results after one idle. The list's sort, filter and
 * duplicate choices are fed in as onActivityResult calls with their request codes, while archive,
 * unarchive and delete read the static ProductConstants.selectedProductIds. tearDown resets the
 * static owner plan and closes the database.
 */
package com.evdedor.Product;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.WindowManager;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import app.detail.AppUtils;
import com.evdedor.MainActivity;
import com.evdedor.TestSupport;
import app.dashboard.DashboardFragment;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import java.time.Duration;
import product.list.ProductConstants;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class ProductJobsTest {
    /**
     * Host activity used only as the Context for AppUtils, the database helper and preferences.
     */
    private AppCompatActivity act;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new AppUtils(act);
        // backWhileTheFirstPageLoadsLeavesTheAppTouchable swaps in its own executor; the next
        // setUp sets this one back.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // background steps run in place
        db = new DatabaseHelper(act);
        // The settings JSON gives en_US as currency locale, the value a new product's currency
        // column takes in createThenEditProduct.
        db.getWritableDatabase().execSQL("INSERT INTO companiesinfo(pk, companyname, settingsjson, companytax, isdeleted) VALUES"
                + "('COM-1', 'Acme', '{\"currency_locale\":\"en_US\",\"lang_locale2\":\"en_US\"}', '{}', 0)");
        // The test grants the paid owner plan and a found purchase, which the save checks.
        AppConstants.planInfo.ownerPlan = 1;
        // commit() writes synchronously; the company id key points the screens at COM-1, the
        // company the products here are inserted under.
        act.getSharedPreferences("MI_Pref", 0).edit().putString(AppConstants.companyIdKey, "COM-1").putBoolean("purchase_found", true).commit();
    }

    @After
    public void tearDown() { AppConstants.planInfo.ownerPlan = 0; db.close(); }

    /**
     * idleFor runs main-looper tasks that are due within two seconds of simulated time, delayed
     * posts included.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

    private String q(String sql, String... a) {
        // Returns the first column of the first row, or null when nothing matches, which the
        // delete check relies on.
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, a)) { return c.moveToFirst() ? c.getString(0) : null; }
    }

    private static void type(Activity a, int id, String text) { ((EditText) a.findViewById(id)).setText(text); }

    private void product(String pk, String name, String code, String cat, int archived) {
        // The 5.0 ends up in the price column, as the recurring-invoice test checks, and archived
        // 1 keeps a product out of the active list.
        db.insertProduct(pk, 1, 1, 1.0, 5.0, code, name, "", "U1", "", 0L, "COM-1", archived, cat, "2.0", "", "en_US", "", "1", "0", "{}", "", 0L, 0L);
    }

    private static java.util.List<String> shown(ProductConstants f) {
        // Idles first so any queued load has landed before the adapter is read.
        idle();
        java.util.List<String> r = new java.util.ArrayList<>();
        androidx.recyclerview.widget.RecyclerView rv = f.getView().findViewById(R.id.productRecyclerView);
        // Keys come in on-screen order, so tests can check sorting and duplicates.
        for (app.detail.ProductDetail p : ((app.adapter.ProductAdapter) rv.getAdapter()).getDisplayedProducts()) r.add(p.pk);
        return r;
    }

    @Test
    public void listFiltersThenArchiveDeleteDuplicate() throws Exception {
        product("P1", "Bolt", "B-2", "CAT-1", 0);
        product("P2", "Nut", "N-1", "CAT-2", 0);
        // P3 is archived, so the list starts with only the two active products.
        product("P3", "Old", "O-1", "", 1);
        db.insertCategory("CAT-1", 1, 1, 1, 0, "COM-1", "Tools", "", "", 0, "0", false, 0L, 0L);
        db.insertCategory("CAT-2", 1, 1, 2, 0, "COM-1", "Parts", "", "", 0, "0", false, 0L, 0L);
        ProductListActivity a = Robolectric.buildActivity(ProductListActivity.class).setup().get();
        ProductConstants f = (ProductConstants) a.getSupportFragmentManager().findFragmentByTag("ProductList");
        assertEquals(java.util.Arrays.asList("P1", "P2"), shown(f));
        // Request code 1339 is the sort choice: SKU descending puts N-1 before B-2.
        f.onActivityResult(1339, Activity.RESULT_OK, new Intent().putExtra("preferenceName", "SKU").putExtra("sortFilterOrder", "DESC"));
        assertEquals(java.util.Arrays.asList("P2", "P1"), shown(f));
        // 1338 is the status filter: Archive shows only P3, and Active brings back the two live
        // products.
        f.onActivityResult(1338, Activity.RESULT_OK, new Intent().putExtra("preferenceName", "Archive"));
        assertEquals(java.util.Arrays.asList("P3"), shown(f));
        f.onActivityResult(1338, Activity.RESULT_OK, new Intent().putExtra("preferenceName", "Active"));
        assertEquals(2, shown(f).size());
        app.detail.ItemParcel cat = new app.detail.ItemParcel("CAT-1", "", "", "1", "0", "", "Tools", "", "");
        // 1337 is the category filter: with only Tools (CAT-1) chosen, only P1 is left; the empty
        // list that follows clears it.
        f.onActivityResult(1337, Activity.RESULT_OK, new Intent().putExtra("selectedCategoryList", new java.util.ArrayList<>(java.util.Arrays.asList(cat))));
        assertEquals(java.util.Arrays.asList("P1"), shown(f));
        f.onActivityResult(1337, Activity.RESULT_OK, new Intent().putExtra("selectedCategoryList", new java.util.ArrayList<>()));

        // Selection actions: archive, unarchive, delete (ProductActionTask), duplicate.
        ProductConstants.selectedProductIds = new java.util.ArrayList<>(java.util.Arrays.asList("P1"));
        // The action reads the static selection list, so it is set before each call.
        f.runProductAction(AppConstants.ACTION_ARCHIVE);
        assertEquals(java.util.Arrays.asList("P2"), shown(f));
        // Archiving flags the row with isdeleted 1 rather than removing it.
        assertEquals("1", q("SELECT isdeleted FROM newiteminfo WHERE pk='P1'"));
        ProductConstants.selectedProductIds = new java.util.ArrayList<>(java.util.Arrays.asList("P1"));
        f.runProductAction(AppConstants.ACTION_UNARCHIVE);
        assertEquals("0", q("SELECT isdeleted FROM newiteminfo WHERE pk='P1'"));
        ProductConstants.selectedProductIds = new java.util.ArrayList<>(java.util.Arrays.asList("P2"));
        f.runProductAction(AppConstants.ACTION_DELETE);
        // Delete removes the row itself, so the query finds nothing.
        assertEquals(null, q("SELECT pk FROM newiteminfo WHERE pk='P2'"));
        ProductConstants.selectedProductIds = new java.util.ArrayList<>(java.util.Arrays.asList("P1"));
        // 1440 is the duplicate request, applied to the selected P1.
        f.onActivityResult(1440, Activity.RESULT_OK, new Intent().putExtra("defaultName", "Duplicate"));
        idle();
        // The original and its copy are both live rows named Bolt.
        assertEquals("2", q("SELECT COUNT(*) FROM newiteminfo WHERE itemname='Bolt' AND isdeleted=0"));
    }

    @Test
    public void createThenEditProduct() {
        // An empty productID opens the screen to create a new product.
        ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("productID", "")).setup().get();
        idle();
        type(a, R.id.edtName, "Widget");
        type(a, R.id.edtItemCode, "W-1");
        type(a, R.id.edtSalePrice, "12.5");
        // A new product opens ready for input, so this single tap saves.
        TestSupport.tap(a.findViewById(R.id.imgDoneEdit));
        idle();
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
        // The new key is generated, so it is found by name.
        String pk = q("SELECT pk FROM newiteminfo WHERE itemname='Widget'");
        assertEquals("W-1", q("SELECT code FROM newiteminfo WHERE pk=?", pk));
        assertEquals(12.5, Double.parseDouble(q("SELECT price FROM newiteminfo WHERE pk=?", pk)), 0.001);
        // currency holds the company's en_US currency locale from setUp.
        assertEquals("en_US", q("SELECT currency FROM newiteminfo WHERE pk=?", pk));

        // Edit: view mode -> edit mode -> save overwrites the same row.
        a = Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("productID", pk)).setup().get();
        idle();
        // For an existing product the first tap of imgDoneEdit only leaves view mode; the tap
        // after typing saves.
        TestSupport.tap(a.findViewById(R.id.imgDoneEdit));
        idle();
        type(a, R.id.edtSalePrice, "20");
        TestSupport.tap(a.findViewById(R.id.imgDoneEdit));
        idle();
        assertEquals(20.0, Double.parseDouble(q("SELECT price FROM newiteminfo WHERE pk=?", pk)), 0.001);
        // Fields that were not retyped keep their saved values on the same row.
        assertEquals("Widget", q("SELECT itemname FROM newiteminfo WHERE pk=?", pk));
        assertEquals("W-1", q("SELECT code FROM newiteminfo WHERE pk=?", pk));
    }

    /** The product's detail screen: Edit, a new sale price, then Done. */
    private static void editSalePrice(String pk, String price) {
        ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class, new Intent().putExtra("productID", pk)).setup().get();
        idle();
        // First tap leaves view mode; the second, after the price is typed, saves or asks first.
        TestSupport.tap(a.findViewById(R.id.imgDoneEdit));
        idle();
        type(a, R.id.edtSalePrice, price);
        TestSupport.tap(a.findViewById(R.id.imgDoneEdit));
        idle();
    }

    @Test
    public void editOfProductOnRecurringInvoiceAsksBeforeSaving() {
        product("P1", "Bolt", "B-2", "", 0);
        product("P2", "Nut", "N-1", "", 0);
        // Only the key, status and deleted flag are set: one Recurring invoice and one Paid.
        db.getWritableDatabase().execSQL("INSERT INTO invoiceinfo(pk, invoicestatus, isdeleted) VALUES ('INV-R', 'Recurring', 0), ('INV-P', 'Paid', 0)");
        // Item lines tie P1 to the recurring invoice and P2 to the paid one.
        db.getWritableDatabase().execSQL("INSERT INTO itemlineinfo(pk, itemlinetoinvoice, itemlinetoitem, isdeleted) VALUES ('L1', 'INV-R', 'P1', 0), ('L2', 'INV-P', 'P2', 0)");

        // Nut is only on a paid invoice: Done saves at once.
        editSalePrice("P2", "7");
        // 7 is already stored with no dialog tapped.
        assertEquals(7.0, Double.parseDouble(q("SELECT price FROM newiteminfo WHERE pk='P2'")), 0.001);

        // Bolt is on a recurring invoice: Done asks first, Yes saves.
        editSalePrice("P1", "9");
        android.app.AlertDialog ask = (android.app.AlertDialog) org.robolectric.shadows.ShadowDialog.getLatestDialog();
        assertTrue(ask != null && ask.isShowing());
        // While the question is open, the old price of 5 is still stored.
        assertEquals(5.0, Double.parseDouble(q("SELECT price FROM newiteminfo WHERE pk='P1'")), 0.001);
        // BUTTON_POSITIVE is Yes; only after it is 9 written.
        TestSupport.tap(ask.getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        idle();
        assertEquals(9.0, Double.parseDouble(q("SELECT price FROM newiteminfo WHERE pk='P1'")), 0.001);
    }

    @Test
    public void stockUpdateWritesPurchaseOrderForNewVendor() {
        product("P1", "Bolt", "B-2", "", 0);
        // The stock screen takes the product key, its tax keys as a JSON array (empty here) and
        // the currency locale.
        Intent in = new Intent().putExtra("pk", "P1").putExtra("taxPk", "[]").putExtra("selectedCurrency", "en_US");
        StockActivity a = Robolectric.buildActivity(StockActivity.class, in).setup().get();
        type(a, R.id.editTextHeaderVendor, "Vic");
        type(a, R.id.editTextHeaderUnit, "3");
        type(a, R.id.editTextHeaderBuyPrice, "2");
        // imageViewAdd adds the typed vendor, units and buy price as a row before Done saves.
        TestSupport.tap(a.findViewById(R.id.imageViewAdd));
        shadowOf(a).clickMenuItem(R.id.action_done);
        idle();
        // The stockUpdated extra tells the caller that stock changed.
        assertEquals("yes", shadowOf(a).getResultIntent().getStringExtra("stockUpdated"));
        // The unknown vendor name creates a new person with status Vactive.
        String vendor = q("SELECT pk FROM people WHERE status='Vactive'");
        // The purchase order's total is 3 units at 2 each: 6.
        assertEquals(6.0, Double.parseDouble(q("SELECT total FROM estimateinfo WHERE estimatetopeople=?", vendor)), 0.001);
        assertEquals(3.0, Double.parseDouble(db.dbQueries.getOnHandStock("P1", 0, 1)), 0.001); // only what was bought (the default quantity is no stock)
    }

    /** The products list from the drawer. */
    private static ProductConstants openProducts() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.navigateToScreen("ProductsKey", "", "");
        idle();
        // The products list sits under the MainNavigation tag.
        return (ProductConstants) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
    }

    @Test
    public void backWhileTheFirstPageLoadsLeavesTheAppTouchable() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Background tasks are collected here instead of run, so the first page is still loading
        // when Back is pressed.
        java.util.List<Runnable> slow = new java.util.ArrayList<>();
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(slow::add); // a slow device: the first page is still loading
        main.navigateToScreen("ProductsKey", "", "");
        idle();
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MainNavigation") instanceof ProductConstants);
        // A down and an up event make one full Back press.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        // The index loop rereads slow.size(), so tasks queued while earlier ones run are run too;
        // a for-each loop would throw ConcurrentModificationException instead.
        for (int i = 0; i < slow.size(); i++) slow.get(i).run();
        idle();
        // The late load results must not bring the list back: the dashboard stays shown.
        assertTrue(main.getSupportFragmentManager().findFragmentByTag("MainNavigation") instanceof DashboardFragment);
        // No FLAG_NOT_TOUCHABLE bit may be left set on the window.
        assertEquals(0, main.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE);
    }

    @Test
    public void returningFromAProductAfterTheSecondPageShowsEachProductOnce() {
        // Two-digit keys and names, P00 to P59, so text order matches number order.
        for (int i = 0; i < 60; i++) product(String.format("P%02d", i), String.format("Item %02d", i), "C" + i, "", 0);
        ProductConstants f = openProducts();
        MainActivity main = (MainActivity) f.requireActivity();
        androidx.recyclerview.widget.RecyclerView rows = f.requireView().findViewById(R.id.productRecyclerView);
        // The first page holds 50 of the 60.
        assertEquals(50, shown(f).size());
        // Reaching position 49 loads the remaining 10.
        rows.scrollToPosition(49); // to the end of the first page: the next page loads
        idle();
        assertEquals(60, shown(f).size());
        rows.scrollToPosition(59);
        idle();
        // Tapping the last row starts ProductDetailActivity.
        TestSupport.tap(rows.findViewHolderForAdapterPosition(59).itemView);
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ProductDetailActivity.class.getName(), detail.getComponent().getClassName());
        shadowOf(main).receiveResult(detail, Activity.RESULT_CANCELED, null); // back from the detail
        idle();
        java.util.List<String> again = shown(f); // the list reloads: each product once
        // Equal sizes for the set and the list mean no key appears twice after the reload.
        assertEquals(new java.util.HashSet<>(again).size(), again.size());
        rows.scrollToPosition(again.size() - 1);
        idle();
        // After scrolling to the end of the reloaded list, all 60 distinct products are there,
        // each once.
        assertEquals(60, new java.util.HashSet<>(shown(f)).size());
        assertEquals(60, shown(f).size());
    }

    @Test
    public void duplicatesKeepTheirTaxType() {
        // Bolt: one tax list, exclusive (1); Nut: buy and sale taxes, inclusive (2)
        db.insertProduct("P1", 1, 1, 1.0, 5.0, "B-2", "Bolt", "", "U1", "", 0L, "COM-1", 0, "", "2.0", "", "en_US", "", "1", "0",
                "{\"Tax1\":{\"Tax\":[\"TAX-1\"],\"taxType\":1}}", "", 0L, 0L);
        db.insertProduct("P2", 1, 1, 1.0, 5.0, "N-1", "Nut", "", "U1", "", 0L, "COM-1", 0, "", "2.0", "", "en_US", "", "1", "0",
                "{\"Tax2\":{\"buy_price\":{\"Tax\":[\"TAX-1\"],\"taxType\":2},\"sales_price\":{\"Tax\":[\"TAX-1\"],\"taxType\":2}}}", "", 0L, 0L);
        ProductConstants f = openProducts();
        MainActivity main = (MainActivity) f.requireActivity();
        androidx.recyclerview.widget.RecyclerView rows = f.requireView().findViewById(R.id.productRecyclerView);
        assertEquals(2, shown(f).size());
        // action_edit turns on selection, after which tapping a row selects it.
        shadowOf(main).clickMenuItem(R.id.action_edit);
        idle();
        TestSupport.tap(rows.findViewHolderForAdapterPosition(0).itemView);
        TestSupport.tap(rows.findViewHolderForAdapterPosition(1).itemView);
        idle();
        // The expand button opens the action sheet, found by its statusFilter tag.
        TestSupport.tap(f.requireView().findViewById(R.id.fab_expand_menu_button));
        idle();
        app.sidemenu.StatusFilterDialog sheet = (app.sidemenu.StatusFilterDialog) main.getSupportFragmentManager().findFragmentByTag("statusFilter");
        androidx.recyclerview.widget.RecyclerView actions = sheet.requireView().findViewById(R.id.statusRecyclerView);
        TestSupport.tap(actions.findViewHolderForAdapterPosition(2).itemView); // Duplicate
        // applyBtn runs the chosen action on both selected products.
        TestSupport.tap(sheet.requireView().findViewById(R.id.applyBtn));
        idle();
        // pk != 'P1' picks the copy; json_extract reads its taxType, which must still be 1.
        assertEquals("1", q("SELECT json_extract(taxjson, '$.Tax1.taxType') FROM newiteminfo WHERE itemname='Bolt' AND pk!='P1'"));
        // The copy of P2 keeps taxType 2 under sales_price.
        assertEquals("2", q("SELECT json_extract(taxjson, '$.Tax2.sales_price.taxType') FROM newiteminfo WHERE itemname='Nut' AND pk!='P2'"));
    }

    @Test
    public void closingAProductsDetailGivesTheListOk() {
        product("P1", "Bolt", "B-2", "", 0);
        ProductConstants f = openProducts();
        MainActivity main = (MainActivity) f.requireActivity();
        assertEquals(1, shown(f).size());
        TestSupport.tap(((androidx.recyclerview.widget.RecyclerView) f.requireView().findViewById(R.id.productRecyclerView)).findViewHolderForAdapterPosition(0).itemView);
        // Built from the intent the list started, so the detail gets the same extras as from a
        // real tap.
        ProductDetailActivity a = Robolectric.buildActivity(ProductDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        // imgBack closes the screen.
        TestSupport.tap(a.findViewById(R.id.imgBack));
        assertTrue(a.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode()); // what finish() hands the list
    }
}
