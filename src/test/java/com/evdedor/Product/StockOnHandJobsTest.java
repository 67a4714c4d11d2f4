/*
 * Follows a product's stock through the product detail screen. The Update Stock link on the detail
 * opens `StockActivity`, where each row is entered in the header fields and added with the add
 * icon; the done menu item saves the rows and returns a result, which the test passes back to the
 * detail by hand so that its on-hand value is recomputed. The first test adds rows, checks the
 * totals on the detail and on the list row, then reopens the screen and deletes a row, checking
 * that its purchase order total drops to zero. The second test turns on counting stock from bills,
 * gives the product a tax, and checks that the bill made from a stock row carries that tax.
 */
package com.evdedor.Product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.evdedor.MainActivity;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import java.time.Duration;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class StockOnHandJobsTest {
    /**
     * The owner plan is a static field, so it is reset after each test to keep it from reaching
     * other tests.
     */
    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

    /**
     * Fills one stock entry in the header fields and taps add; a null vendor or quantity leaves
     * that field as it is (for example the prefilled default quantity), while the price is always
     * set.
     */
    private static void row(StockActivity s, String vendor, String quantity, String price) {
        if (vendor != null) ((EditText) s.findViewById(R.id.editTextHeaderVendor)).setText(vendor);
        if (quantity != null) ((EditText) s.findViewById(R.id.editTextHeaderUnit)).setText(quantity);
        ((EditText) s.findViewById(R.id.editTextHeaderBuyPrice)).setText(price);
        com.evdedor.TestSupport.tap(s.findViewById(R.id.imageViewAdd));
        idle();
    }

    /**
     * Navigates to the Products screen on each call, so the list is rebuilt and shows stock saved
     * since the last visit.
     */
    private static RecyclerView productRows(MainActivity main) {
        main.navigateToScreen("ProductsKey", "", "");
        idle();
        return main.getSupportFragmentManager().findFragmentByTag("MainNavigation").requireView().findViewById(R.id.productRecyclerView);
    }

    @Test
    public void stockRowsAddUpOnTheProduct() {
        // Background steps finish inside the call that starts them, so saved stock is in the
        // database before the next assertion.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run); // background steps run in place
        AppConstants.planInfo.ownerPlan = 1; // the test grants the owner plan, a found purchase and the stock-update plan flag
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.getSharedPreferences("MI_Pref", 0).edit().putBoolean("purchase_found", true).putString("recurring_invoice", "N").commit();
        String company = main.getSharedPreferences("MI_Pref", 0).getString(AppConstants.companyIdKey, "1");
        DatabaseHelper db = new DatabaseHelper(main).open();
        // Bolt as the editor saves it: default quantity 1, stock on
        db.insertProduct("P1", 1, 1, 1.0, 5.0, "B-2", "Bolt", "", "U1", "", 0L, company, 0, "", "25", "", "en_US", "", "1", "1", "{}", "", 0L, 0L);
        db.close();

        com.evdedor.TestSupport.tap(productRows(main).findViewHolderForAdapterPosition(0).itemView);
        idle();
        // Bolt is the only product, so row 0 opens its detail.
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        TextView onHand = detail.findViewById(R.id.tvStockValue);
        // With no stock rows yet, on hand shows 0.00.
        assertEquals("0.00", onHand.getText().toString());

        com.evdedor.TestSupport.tap(detail.findViewById(R.id.tvUpdateStock));
        idle();
        Intent toStock = shadowOf(detail).getNextStartedActivity();
        StockActivity stock = Robolectric.buildActivity(StockActivity.class, toStock).setup().get();
        idle();
        assertEquals("1.0", ((EditText) stock.findViewById(R.id.editTextHeaderUnit)).getText().toString()); // the default quantity, prefilled
        // Quantity is left as the prefilled 1.0, so this row adds 1 Bolt at 20 from Kari Supply.
        row(stock, "Kari Supply", null, "20");
        // The vendor field is cleared, so the row is refused with "Select Vendor" and is not
        // added.
        row(stock, "", "5", "20");
        assertEquals("Select Vendor", shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
        ShadowAlertDialog.getLatestAlertDialog().dismiss();
        RecyclerView added = stock.findViewById(R.id.stockRecyclerView);
        // Only the first row was added.
        assertEquals(1, added.getAdapter().getItemCount());
        // A second row, 3 at 22, from the same vendor.
        row(stock, "Kari Supply", "3", "22");
        assertEquals(2, added.getAdapter().getItemCount());
        // Done saves the two rows and finishes the stock screen with a result.
        shadowOf(stock).clickMenuItem(R.id.action_done);
        idle();
        // Robolectric does not route results between activities built this way, so the test hands
        // the stock screen's result code and intent to the detail's result handler.
        shadowOf(detail).receiveResult(toStock, shadowOf(stock).getResultCode(), shadowOf(stock).getResultIntent());
        idle();
        // The two rows add up: 1 + 3 = 4, shown with two decimals.
        assertEquals("4.00", onHand.getText().toString());

        // The list row's stock (shown when the "Display stock in product" setting is on)
        RecyclerView rows = productRows(main);
        // The list row reports the same 4.00 once the Products screen is rebuilt.
        assertEquals("Stock: 4.00", ((TextView) rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.tvProductStock)).getText().toString());

        // Update Stock again (the buy price field now shows the product's 25): the saved rows show
        // what they cost, and deleting the 3 x 22 row takes 66 off its purchase order.
        com.evdedor.TestSupport.tap(detail.findViewById(R.id.tvUpdateStock));
        idle();
        toStock = shadowOf(detail).getNextStartedActivity();
        stock = Robolectric.buildActivity(StockActivity.class, toStock).setup().get();
        idle();
        added = stock.findViewById(R.id.stockRecyclerView);
        // The saved rows are not assumed to come back in a fixed order, so the index of the row
        // with quantity "3.0" is looked up.
        int three = "3.0".equals(stock.getStockItems().get(0).get("QUANTITY")) ? 0 : 1;
        // The row's EPK is read before deletion so that its purchase order can still be found
        // afterwards.
        String order = stock.getStockItems().get(three).get("EPK");
        android.view.View savedRow = added.findViewHolderForAdapterPosition(three).itemView;
        // The saved row shows its own price 22.00, not the product's buy price 25.
        assertEquals("22.00", ((EditText) savedRow.findViewById(R.id.editTextHeaderBuyPrice)).getText().toString());
        com.evdedor.TestSupport.tap(savedRow.findViewById(R.id.imageViewDelete));
        idle();
        // Confirms the delete question; without this the row stays.
        com.evdedor.TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE));
        idle();
        shadowOf(stock).clickMenuItem(R.id.action_done);
        idle();
        shadowOf(detail).receiveResult(toStock, shadowOf(stock).getResultCode(), shadowOf(stock).getResultIntent());
        idle();
        // After the 3-unit row is removed, 4 − 3 = 1 remains on hand.
        assertEquals("1.00", onHand.getText().toString());
        db = new DatabaseHelper(main).open();
        // That order held only the 3 x 22 = 66 row, so removing it leaves a total of 0.
        assertEquals(0.0, db.getEstimateInfo(order).getTotal(), 0.001);
        db.close();
    }

    @Test
    public void aBillCarriesTheProductsTax() {
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppConstants.planInfo.ownerPlan = 1;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        main.getSharedPreferences("MI_Pref", 0).edit().putBoolean("purchase_found", true).putString("recurring_invoice", "N").commit();
        String company = main.getSharedPreferences("MI_Pref", 0).getString(AppConstants.companyIdKey, "1");
        // This test seeds through the second helper, which holds the setting and tax inserts.
        database.DatabaseHelper2 db = new database.DatabaseHelper2(main);
        db.open();
        db.insertSetting("po_count_stock", 2, 3, 2, company, "", "", "", 0, 0L, 0L); // stock counted from bills
        // The tax TAX-1, named VAT with rate 10.0, is stored under the current company.
        db.insertTax("TAX-1", 1, 1, 10.0, "VAT", "P", "0", 0, 0L, company, "1", false, "", "", 0, 0);
        // The product's tax JSON names TAX-1 under Tax1, so stock rows for it are taxed.
        db.insertProduct("P1", 1, 1, 1.0, 5.0, "B-2", "Bolt", "", "U1", "", 0L, company, 0, "", "10", "", "en_US", "", "1", "1",
                "{\"Tax1\":{\"Tax\":[\"TAX-1\"],\"taxType\":1}}", "", 0L, 0L);
        db.close();

        com.evdedor.TestSupport.tap(productRows(main).findViewHolderForAdapterPosition(0).itemView);
        idle();
        ProductDetailActivity detail = Robolectric.buildActivity(ProductDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        idle();
        com.evdedor.TestSupport.tap(detail.findViewById(R.id.tvUpdateStock));
        idle();
        StockActivity stock = Robolectric.buildActivity(StockActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        idle();
        // One row, 2 at 10, which the bill total below builds on.
        row(stock, "Kari Supply", "2", "10");
        shadowOf(stock).clickMenuItem(R.id.action_done);
        idle();

        db = new database.DatabaseHelper2(main);
        db.open();
        // The stock row's bill is found through P1's bill-stock link; only one is expected, so the
        // first is taken.
        String bill = db.getBillStock("P1").get(0).getEpk();
        assertEquals(22.0, db.getInvoiceInfo(bill).getTotal(), 0.001); // 2 x 10 and 10% VAT
        // Exactly one tax, VAT, is linked to the bill.
        java.util.ArrayList<app.detail.TaxItem> taxes = db.getTaxes("usedtaxtoinvoice", bill, "");
        assertEquals(1, taxes.size());
        assertEquals("VAT", taxes.get(0).getName());
        String used = db.GetUsedTaxDetail("usedtaxtoinvoice", bill, "").get(0).getId();
        // The bill's used-tax field is a JSON array of used-tax ids; with one tax it holds just
        // that id, in the form ["<id>"].
        assertEquals("[\"" + used + "\"]", db.getInvoiceInfo(bill).getInvoiceToUsedTax());
        db.close();
    }
}
