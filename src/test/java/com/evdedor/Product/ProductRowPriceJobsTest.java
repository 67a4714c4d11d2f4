/*
 * Seeds two products whose sale and buy prices differ, opens the Products screen, lays out its
 * list and reads each row's name and amount text to check that the amounts are the sale prices.
 * The owner plan is a static field, so the test sets it before the activity starts and `clearPlan`
 * resets it after each test to keep it from leaking into other tests. The list is filled on a
 * background queue, so the test waits for the adapter to hold both rows before it lays the list
 * out.
 */
package com.evdedor.Product;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import androidx.recyclerview.widget.RecyclerView;
import com.evdedor.MainActivity;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import product.list.ProductConstants;

/** The Products screen's rows show each product's sale price, not its buy price. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w400dp-h2000dp")
public class ProductRowPriceJobsTest {
    /**
     * Runs after every test, even a failed one, so the next test class starts on the free plan.
     */
    @After
    public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    /**
     * Two seconds of simulated main-looper time lets posted UI work and delayed handlers run
     * before the test reads the screen.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2)); }

    @Test
    public void productRowsShowTheSalePrice() {
        AppConstants.planInfo.ownerPlan = 1;
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // The products are stored under the company id the activity already chose, with "1" as the
        // fallback when none is saved.
        String company = main.getSharedPreferences("MI_Pref", 0).getString(AppConstants.companyIdKey, "1");
        // `open()` returns the helper itself, so the insert calls can be chained on the same
        // connection.
        DatabaseHelper db = new DatabaseHelper(main).open();
        // as ProductDetailsFragment saves: stock, sale price, SKU, name, notes, ..., buy price, unit, currency
        db.insertProduct("PROD-1", 1, 1, 3.0, 9.5, "PEN-1", "Pen", "", "0", AppConstants.DEFAULT_VALUE, 1000L, company, false,
                "", "4.0", "pcs", "$,USD", "", 1, 1, "", "", 0L, 0L);
        // Ink is inserted after Pen, yet the expected list puts Ink first, so the list's own
        // ordering is checked too.
        db.insertProduct("PROD-2", 1, 1, 5.0, 12.25, "INK-1", "Ink", "", "0", AppConstants.DEFAULT_VALUE, 1000L, company, false,
                "", "6.0", "pcs", "$,USD", "", 1, 1, "", "", 0L, 0L);
        db.close();
        // Goes through the same navigation key the drawer uses, which puts the list fragment under
        // the "MainNavigation" tag.
        main.navigateToScreen("ProductsKey", "", "");
        idle();
        ProductConstants products = (ProductConstants) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        RecyclerView rows = products.requireView().findViewById(R.id.productRecyclerView);
        com.evdedor.TestSupport.waitFor(() -> rows.getAdapter() != null && rows.getAdapter().getItemCount() >= 2); // the list loads on AsyncTask's queue
        // The `1 << 30` bits are MeasureSpec's EXACTLY mode, so the list is measured at exactly
        // 1080 by 2000 pixels; RecyclerView creates row views only in layout, so without this
        // `getChildCount` would be 0.
        rows.measure(1080 | 1 << 30, 2000 | 1 << 30); rows.layout(0, 0, 1080, 2000);
        List<String> shown = new ArrayList<>();
        // Each entry joins a row's name text and amount text with a space, for example "Pen
        // (PEN-1)" and "$9.50".
        for (int i = 0; i < rows.getChildCount(); i++)
            shown.add(((TextView) rows.getChildAt(i).findViewById(R.id.tvProductName)).getText() + " " + ((TextView) rows.getChildAt(i).findViewById(R.id.tvProductAmount)).getText());
        // A sale price of 9.5 must show as "$9.50" and 12.25 as "$12.25"; the buy prices 4.0 and
        // 6.0 must not appear.
        assertEquals(List.of("Ink (INK-1) $12.25", "Pen (PEN-1) $9.50"), shown);
    }
}
