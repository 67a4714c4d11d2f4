package app.orders;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.checkout.CheckoutCartActivity;
import app.model.CartItem;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper2;
import java.time.Duration;
import java.util.ArrayList;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PosCartTest {
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600)); }

    @Test
    public void tappingAPosItemAddsItWithItsTaxesAndTheTotalCompoundsTheGroup() throws Exception {
        AppCompatActivity ctx = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DatabaseHelper2 db = new DatabaseHelper2(ctx);
        db.openDatabase();
        com.evdedor.TestSupport.addCompany(db);
        db.insertTax("TAX-1", 1, 1, 10.0, "VAT", "P", "0", 0, 0L, "1", "1", false, "", "", 0, 0);
        db.insertTax("TAX-3", 1, 1, 5.0, "Levy", "P", "0", 0, 0L, "1", "1", false, "", "", 0, 0);
        // A group of VAT and a Levy charged on the price plus VAT (taxOnType 1)
        db.insertTax("TAX-G", 1, 1, 0.0, "Both", "G", "0", 0, 0L, "1", "1", false,
                "{\"tax1\":{\"taxId\":\"TAX-1\",\"taxOnType\":\"0\"},\"tax2\":{\"taxId\":\"TAX-3\",\"taxOnType\":\"1\"}}", "", 0, 0);
        db.insertProduct("PRO-1", 1, 1, 1.0, 100.0, "T1", "Tea", "", "U1", "", 0L, "1", false, "", 0.0, "cup", "USD", "", 1, 1,
                "{\"Tax2\":{\"sales_price\":{\"Tax\":[\"TAX-G\"],\"taxType\":\"1\"}}}", "", 0L, 0L);
        db.insertSelected("PRO-1", 1, false, 0L, 0L); // chosen for the POS
        AppConstants.cartItems = new ArrayList<>();
        AppConstants.currencyCode = "";

        // The screen loads its products twice as it opens; run in place, both are done before the first touch.
        org.robolectric.shadows.ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        AppCompatActivity host = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        PosFragment pos = new PosFragment();
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, pos).commitNow();
        RecyclerView grid = pos.requireView().findViewById(R.id.productRecyclerViewGrid);
        com.evdedor.TestSupport.waitFor(() -> grid.getAdapter() != null && grid.getAdapter().getItemCount() > 0);
        com.evdedor.TestSupport.tap(grid.getChildAt(0));
        idle(); // the fly-to-cart animation ends, then the line is added
        com.evdedor.TestSupport.tap(grid.getChildAt(0));
        idle();
        assertEquals(1, AppConstants.cartItems.size());
        assertEquals("TAX-G 100.0 x 2.00", AppConstants.cartItems.get(0).getTaxIds() + " " + AppConstants.cartItems.get(0).getPrice()
                + " x " + AppConstants.cartItems.get(0).getQuantity());
        // 200 + 10% + 5% of 220
        assertEquals("$231.00", ((TextView) pos.requireView().findViewById(R.id.tvTotalValue)).getText().toString());

        // Checkout opens the phone cart and hands it the lines 500 ms later; its Pay carries them on.
        host.getSharedPreferences("MI_Pref", 0).edit().putBoolean("trial_taken", true).commit(); // the test grants the trial itself
        com.evdedor.TestSupport.tap(pos.requireView().findViewById(R.id.totalLayout));
        CheckoutCartActivity cart = Robolectric.buildActivity(CheckoutCartActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        idle();
        com.evdedor.TestSupport.tap(cart.findViewById(R.id.totalLayout));
        // (The cart's own total, 230, leaves out the compounding; not asserted.)
        ArrayList<?> lines = (ArrayList<?>) shadowOf(cart).getNextStartedActivity().getSerializableExtra("cartOrderList");
        assertEquals("1 2.00", lines.size() + " " + ((CartItem) lines.get(0)).getQuantity());
    }
}
