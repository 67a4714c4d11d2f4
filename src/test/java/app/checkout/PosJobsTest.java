/*
 * Runs checkout end to end under Robolectric without the product grid. Lines are built as CartItem
 * objects and pushed into CheckoutCartActivity through PosFragment's static listener, and Pay
 * hands PaymentActivity2 an intent carrying the total. setUp seeds a company, three percent taxes,
 * a group of two of them, a percent discount and a flat one. The tests assert the intent's total
 * and the rows written to invoiceinfo, itemlineinfo, usedtaxinfo, useddiscount and paymentinfo.
 * The last test also pays an order's remainder and returns an item through OrderDetailActivity and
 * ReturnOrderActivity.
 */
package app.checkout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import app.model.CartItem;
import app.orders.DiscountState;
import app.orders.PosFragment;
import com.evdedor.timetracker.R;
import database.DatabaseHelper2;
import java.util.ArrayList;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class PosJobsTest {
    private AppCompatActivity ctx;
    private DatabaseHelper2 db;

    @Before
    public void setUp() {
        ctx = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        db = new DatabaseHelper2(ctx);
        db.openDatabase();
        com.evdedor.TestSupport.addCompany(db);
        // These are percent taxes ("P"). TAX-1 at 10 and TAX-3 at 5 are added on top in the tests
        // below, and TAX-IN at 18 is used as a tax already inside the price.
        db.insertTax("TAX-1", 1, 1, 10.0, "VAT", "P", "0", 0, 0L, "1", "1", false, "", "", 0, 0);
        db.insertTax("TAX-3", 1, 1, 5.0, "Levy", "P", "0", 0, 0L, "1", "1", false, "", "", 0, 0);
        db.insertTax("TAX-IN", 1, 1, 18.0, "GST", "P", "0", 0, 0L, "1", "1", false, "", "", 0, 0);
        // Group of VAT and a Levy
        db.insertTax("TAX-G", 1, 1, 0.0, "Both", "G", "0", 0, 0L, "1", "1", false,
                "{\"tax1\":{\"taxId\":\"TAX-1\",\"taxOnType\":\"0\"},\"tax2\":{\"taxId\":\"TAX-3\",\"taxOnType\":\"0\"}}", "", 0, 0);
        // DIS-1 has type "1" and takes 10 percent. DIS-2 has type "0" and takes a flat 5, as the
        // 95 total below bears out.
        db.insertDiscount("DIS-1", "Promo", "10", "1", "1", "", "dev", false);
        db.insertDiscount("DIS-2", "Five off", "5", "0", "1", "", "dev", false);
    }

    /**
     * Same as a one-column lookup but with bound arguments: the first column of the first row, or
     * null when nothing matches.
     */
    private String str(String sql, String... args) {
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, args)) { return c.moveToFirst() ? c.getString(0) : null; }
    }

    /**
     * Builds one cart line, deriving the product code from the price so lines with different
     * prices differ. taxType "1" adds the tax on top of the price, and "2" leaves it inside the
     * price, as the inclusive test shows. An empty discount means none.
     */
    private static CartItem line(String qty, String price, String taxes, String taxType, String discount) {
        CartItem l = new CartItem();
        l.setProductCode("PROD-" + price); l.setName("Tea"); l.setPrice(price); l.setQuantity(qty);
        l.setTaxIds(taxes); l.setTaxType(taxType); l.setDiscountPk(discount);
        return l;
    }

    /** The phone cart as PosFragment fills it; Pay hands PaymentActivity2 the intent returned. */
    private Intent checkout(String cartDiscount, CartItem... lines) {
        // DiscountState.discountPk is static and is set before the cart is built. An empty string
        // leaves the cart with no discount.
        DiscountState.discountPk = cartDiscount;
        // The checkout needs a taken trial (or a purchase): the test grants it itself.
        ctx.getSharedPreferences("MI_Pref", 0).edit().putBoolean("trial_taken", true).commit();
        CheckoutCartActivity cart = Robolectric.buildActivity(CheckoutCartActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ArrayList<CartItem> list = new ArrayList<>();
        for (CartItem l : lines) list.add(l);
        // The lines are pushed through PosFragment's static listener, as the fragment would send
        // them. This happens only after the cart is set up and the looper has idled.
        PosFragment.productsListener.onProductsChanged(list);
        com.evdedor.TestSupport.tap(cart.findViewById(R.id.totalLayout));
        // Returns the intent the Pay tap started, or null if none was started. Callers read its
        // total extra and build PaymentActivity2 from it.
        return shadowOf(cart).getNextStartedActivity();
    }

    /**
     * Builds the payment screen from that intent. When typed is not null, it replaces the amount
     * so only part is paid; null keeps the whole total, as the 95 paid in the first test shows.
     */
    private PaymentActivity2 charge(Intent toPay, String typed) {
        PaymentActivity2 pay = Robolectric.buildActivity(PaymentActivity2.class, toPay).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        if (typed != null) ((EditText) pay.findViewById(R.id.edtQuantityValue)).setText(typed);
        com.evdedor.TestSupport.tap(pay.findViewById(R.id.chargeLayout));
        shadowOf(Looper.getMainLooper()).idle();
        return pay;
    }

    @Test
    public void cashSaleWritesOrderLinesTaxesDiscountsAndPayment() {
        // Traced: 2 × 50 = 100, VAT adds 10 to make 110, the 10 percent line discount takes 10 of
        // the 100, and the cart takes 5, so 110 − 10 − 5 = 95.
        Intent toPay = checkout("DIS-2", line("2", "50", "TAX-1", "1", "DIS-1"));
        // 100 + 10% tax - 10% line discount - 5 off the cart
        assertEquals(95.0, toPay.getDoubleExtra("total", 0), 1e-9);
        charge(toPay, null);
        // The order is found by every value the sale must have written. If any differs, the query
        // yields no row, str returns null and the lookups by order below find nothing.
        String order = str("SELECT pk FROM invoiceinfo WHERE type=2 AND invoicestatus='Paid' AND total=95 AND ammountpaid=95 AND discount='A|N' AND invoicetopeople='unknowncustomer_1'");
        assertEquals("2 x 50 [TAX-1] {\"Tax1\":[\"TAX-1\"],\"taxType\":\"1\"}",
                str("SELECT quantity || ' x ' || rate || ' ' || itemlinetotax || ' ' || taxes FROM itemlineinfo WHERE itemlinetoinvoice=?", order));
        assertEquals("VAT 10 P 1", str("SELECT name || ' ' || percentagedec || ' ' || percentage || ' ' || type FROM usedtaxinfo WHERE taxtoinvoice=?", order));
        // Both discounts are recorded, each with its own ordertype value, so the cart discount and
        // the line discount stay distinguishable.
        assertEquals("DIS-2:1,DIS-1:7", str("SELECT group_concat(useddiscounttodiscount || ':' || ordertype) FROM useddiscount"));
        assertEquals("95 Cash", str("SELECT ammount || ' ' || paymentmode FROM paymentinfo WHERE paymenttoinvoice=?", order));
    }

    @Test
    public void cartTaxRulesInclusiveAndGroupWithPercentCartDiscount() {
        // 118 with 18% inside the price adds nothing; 100 under the group adds 10 + 5;
        // the 10% cart discount is taken from the 218 before tax.
        Intent toPay = checkout("DIS-1", line("1", "118", "TAX-IN", "2", ""), line("1", "100", "TAX-G", "1", ""));
        // Traced: 118 + 100 = 218 before tax, and the group adds 10 + 5 = 15 on the 100. Ten
        // percent of 218 is 21.8, so the total is 218 + 15 − 21.8 = 211.2.
        assertEquals(218 + 15 - 21.8, toPay.getDoubleExtra("total", 0), 1e-9);
    }

    @Test
    public void orderRemainderIsPaidThenAReturnedItemIsPaidBack() throws Exception {
        // Two at 50 with 10 percent tax is 110. Typing 40 pays only part of it, leaving 70 due.
        charge(checkout("", line("2", "50", "TAX-1", "1", "")), "40");
        assertEquals("40 Partial", str("SELECT ammountpaid || ' ' || invoicestatus FROM invoiceinfo"));
        OrderDetailActivity detail = Robolectric.buildActivity(OrderDetailActivity.class,
                new Intent(ctx, OrderDetailActivity.class).putExtra("selectedOrderID", str("SELECT pk FROM invoiceinfo"))).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        // Pay amount on the order screen starts a payment for what is still due: 110 − 40 = 70.
        com.evdedor.TestSupport.tap(detail.findViewById(R.id.layoutPayAmountPhone));
        Intent remainder = shadowOf(detail).getNextStartedActivity();
        assertEquals(70.0, remainder.getDoubleExtra("total", 0), 1e-9);
        charge(remainder, null);
        assertEquals("110 Paid", str("SELECT ammountpaid || ' ' || invoicestatus FROM invoiceinfo"));

        // Return one of the two: the order drops by that unit's line total, 50 + 10% tax, and what was paid above it goes back as a payment.
        com.evdedor.TestSupport.tap(detail.findViewById(R.id.layoutReturnPhone));
        // The return screen is built from the intent that the Return tap started.
        ReturnOrderActivity ret = Robolectric.buildActivity(ReturnOrderActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        RecyclerView rows = ret.findViewById(R.id.returnRecyclerView);
        com.evdedor.TestSupport.waitFor(() -> rows.getAdapter() != null); // lines load off the main thread
        shadowOf(Looper.getMainLooper()).idle(); // the list lays its rows out
        // imgAdd on the only line marks one unit for return, and tvReturnItems then applies the
        // return.
        com.evdedor.TestSupport.tap(rows.findViewHolderForAdapterPosition(0).itemView.findViewById(R.id.imgAdd));
        com.evdedor.TestSupport.tap(ret.findViewById(R.id.tvReturnItems));
        // Traced: one unit is 50 + 5 tax = 55, so the total falls from 110 to 55. The 55 paid
        // above the new total is recorded as a −55 payment, which leaves 55 paid.
        assertEquals("55 55 Paid", str("SELECT total || ' ' || ammountpaid || ' ' || invoicestatus FROM invoiceinfo"));
        assertEquals("-55", str("SELECT ammount FROM paymentinfo WHERE ammount<0"));
        // returnvalue holds the number of units returned from the line.
        assertEquals("1", str("SELECT returnvalue FROM itemlineinfo"));
    }
}
