/*
 * Robolectric tests of paying by Stripe's Tap To Pay. A shop with Stripe among its payment methods
 * is set up, and a payment screen is opened for two teas at $25 with the Stripe tile tapped. The
 * first test then follows each screen the app starts: Tap To Pay opens PaymentDevicesActivity,
 * tapping the first listed reader opens StripePaymentActivity, and each result is fed back through
 * Robolectric shadows before the recorded payment is read from the database. The second test
 * checks that a typed part amount reaches the intent for the devices screen. The backend both
 * tests talk to runs once for the whole class.
 */
package payment.devices;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.location.LocationManager;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.checkout.PaymentActivity2;
import app.model.CartItem;
import com.evdedor.timetracker.R;
import database.DatabaseHelper2;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URI;
import java.util.ArrayList;
import java.util.function.BooleanSupplier;
import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CardReaderJobTest {

    /** stubs/backend, on the port of backend.url; it also serves the card reader's server at stripe.url (pom.xml). */
    @BeforeClass
    public static void startBackend() throws Exception { com.evdedor.TestSupport.startBackend(); }

    @AfterClass public static void stopBackend() throws Exception { com.evdedor.TestSupport.stopBackend(); }

    /** Lets the main looper and the request threads run until done (at most ~30 s). */
    private static void await(BooleanSupplier done) throws InterruptedException {
        com.evdedor.TestSupport.waitFor(done);
    }

    /** A company whose payment methods hold Stripe, its account keys saved, the device's location on. */
    private static DatabaseHelper2 shopWithStripe() {
        AppCompatActivity ctx = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        DatabaseHelper2 db = new DatabaseHelper2(ctx);
        db.openDatabase();
        // The payment methods "cash,stripe" are what put a Stripe tile on the payment screen; the
        // currency is USD.
        db.insertCompany("1", "USD", 2, "", 0, 1, 1, "", "Springfield", "US", "{}", "", "a@b.c", "{}", "{}", "{}", "Shop", "cash,stripe", "",
                "{}", "IL", "1 Main St", "", "62701", "", "U1", "", 0L, false, "", "{}", "", "", 0, 0L, 0L, "en");
        // Saves the Stripe account id and secret under the preference keys the app reads for this
        // company.
        ctx.getSharedPreferences("MI_Pref", 0).edit().putString("1_1", "acct_1").putString("1_1_secret", "sk_test").commit();
        // The location service reports itself as enabled.
        shadowOf(ctx.getSystemService(LocationManager.class)).setLocationEnabled(true); // the device's location is on
        return db;
    }

    /** The payment screen for two teas of $25, the Stripe tile picked: its Tap To Pay shows. */
    private static PaymentActivity2 payingForTwoTeasByStripe() {
        Context ctx = RuntimeEnvironment.getApplication();
        CartItem line = new CartItem();
        line.setName("Tea"); line.setPrice("25"); line.setQuantity("2");
        ArrayList<CartItem> cart = new ArrayList<>();
        cart.add(line);
        // Total and subtotal are both 50.0, matching two lines of 25.
        PaymentActivity2 pay = Robolectric.buildActivity(PaymentActivity2.class, new Intent(ctx, PaymentActivity2.class)
                .putExtra("cartOrderList", cart).putExtra("total", 50.0).putExtra("subtotal", 50.0).putExtra("selectedCurrency", "USD")).setup().get();
        // Runs the pending main-thread work so the payment methods list has its rows bound before
        // they are searched.
        shadowOf(Looper.getMainLooper()).idle();
        RecyclerView methods = pay.findViewById(R.id.paymentTypeRecyclerView);
        // Finds the row whose label reads "Stripe" and taps it, which shows the Tap To Pay button.
        for (int i = 0; i < methods.getAdapter().getItemCount(); i++)
            if (((android.widget.TextView) methods.findViewHolderForAdapterPosition(i).itemView.findViewById(R.id.tvPaymentType)).getText().toString().equals("Stripe"))
                com.evdedor.TestSupport.tap(methods.findViewHolderForAdapterPosition(i).itemView);
        return pay;
    }

    @Test
    public void tapToPayChargesTheSimulatedReaderAndRecordsTheSale() throws Exception {
        DatabaseHelper2 db = shopWithStripe();
        PaymentActivity2 pay = payingForTwoTeasByStripe();
        com.evdedor.TestSupport.tap(pay.findViewById(R.id.tvTapToPayNow));
        // Robolectric records started activities instead of running them; this takes the intent
        // for the devices screen so the test can start it itself.
        Intent toDevices = shadowOf(pay).getNextStartedActivity();

        PaymentDevicesActivity devices = Robolectric.buildActivity(PaymentDevicesActivity.class, toDevices).setup().get();
        RecyclerView readers = devices.findViewById(R.id.rvDevice);
        // The reader list fills from the backend on other threads, so the test waits for at least
        // one row.
        await(() -> readers.getAdapter().getItemCount() > 0);
        shadowOf(Looper.getMainLooper()).idle(); // the list lays its rows out
        com.evdedor.TestSupport.tap(readers.findViewHolderForAdapterPosition(0).itemView);
        // peek leaves the intent in place, so the next line can still take it.
        await(() -> shadowOf(devices).peekNextStartedActivity() != null);
        Intent toCharge = shadowOf(devices).getNextStartedActivity();

        StripePaymentActivity charge = Robolectric.buildActivity(StripePaymentActivity.class, toCharge).setup().get();
        // The charge screen finishes itself once the simulated reader has been charged.
        await(charge::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(charge).getResultCode());
        // Robolectric hands no results between activities on its own, so the charge's OK result is
        // given to the devices screen and the devices screen's result code to the payment screen.
        shadowOf(devices).receiveResult(toCharge, Activity.RESULT_OK, null);
        shadowOf(pay).receiveResult(toDevices, shadowOf(devices).getResultCode(), null);
        shadowOf(Looper.getMainLooper()).idle();
        // Joins each payment to its invoice and joins the amount, payment mode and invoice status
        // into one string.
        try (Cursor c = db.getReadableDatabase().rawQuery("SELECT p.ammount || ' ' || p.paymentmode || ' ' || i.invoicestatus FROM paymentinfo p JOIN invoiceinfo i ON i.pk=p.paymenttoinvoice", null)) {
            c.moveToFirst();
            // The whole 50 was charged by Stripe and the invoice is marked Paid.
            assertEquals("50 stripe Paid", c.getString(0));
        }
    }

    @Test
    public void tapToPayChargesThePartAmountTyped() throws Exception {
        shopWithStripe();
        PaymentActivity2 pay = payingForTwoTeasByStripe();
        ((android.widget.EditText) pay.findViewById(R.id.edtQuantityValue)).setText("20"); // 20 of the 50 now
        android.widget.TextView tapToPay = pay.findViewById(R.id.tvTapToPayNow);
        // The button's label follows the typed amount, formatted in the cart's currency.
        assertEquals("Tap To Pay $20.00", tapToPay.getText().toString());
        com.evdedor.TestSupport.tap(tapToPay);
        Intent toDevices = shadowOf(pay).getNextStartedActivity();
        // The invoice data handed to the devices screen carries the typed 20, not the 50 total.
        assertEquals("20.0", ((com.evdedor.stripepayment.data.StripeInvoiceData) toDevices.getParcelableExtra(PaymentDevicesActivity.invoiceKey)).getAmount());
    }
}
