package app.summary;

import static org.junit.Assert.assertEquals;

import android.content.ContentValues;
import androidx.appcompat.app.AppCompatActivity;
import com.evdedor.Models.TaxModel;
import database.DatabaseHelper;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The totals an invoice's detail/edit screen shows: InvoiceTotalsCalculator(act, 1, pk, ...).computeTotals() over the stored rows. */
@RunWith(RobolectricTestRunner.class)
public class InvoiceTotalsTest {
    private AppCompatActivity act;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new app.detail.AppUtils(act);   // as the screens do: registers the activity AppUtils' static lookups use
        db = new DatabaseHelper(act);
        db.openDatabase();
    }

    /** Invoice header: discount mode in "discount" (P|N, A|N), its value in discountdec, {"isroundoff":n} in folder. */
    private void invoice(String pk, String discount, double discountDec, String folder) {
        db.insertInvoice(pk, 0, 0, 0, 0, "", 0, 0, 0, 0, discountDec, 0, 0, discount, "", folder,
                "draft", "", "1", "", "active", 0, "", "USD");
    }

    private void line(String pk, String inv, int order, String discType, double disc, double qty, double rate, String taxIds, String taxJson) {
        db.insertItemLine(pk, 0, 0, order, discType, "", inv, "line " + order, disc, qty, "", rate, "", "", "", 0, null, 0, 0);
        db.updateInvoiceTaxes(pk, taxIds, taxJson);
    }

    /** Used tax of main tax pk on an invoice, in its callers' order (InvoiceActionTask.saveTaxEntry): kind P/A/G, type 1 exclusive / 2 inclusive, extra1 "1" compound. */
    private void usedTax(String pk, String inv, double rate, String kind, String taxType, String extra1) {
        db.insertUsedTax("UTAX-" + pk, "", "1", "", "", inv, "", pk, rate, "Tax " + pk, kind, taxType, "", "0", 0, 0L, "0", 0, false, extra1, "", 0L, 0L);
    }

    private void set(String table, String pk, String col, double v) {
        ContentValues cv = new ContentValues();
        cv.put(col, v);
        db.getWritableDatabase().update(table, cv, "pk=?", new String[]{pk});
    }

    private SummaryData totals(String pk) {
        return new InvoiceTotalsCalculator(act, 1, pk, "en", "US", "2").computeTotals();
    }

    private static double taxTotal(SummaryData s, String pk) {
        for (TaxModel t : s.getTaxList()) if (t.getParentTaxPk().equals(pk)) return t.getTotal();
        throw new AssertionError("no tax row " + pk);
    }

    @Test
    public void exclusiveAndCompoundTaxesPercentDiscountShippingAndRoundOff() {
        invoice("INV1", "P|N", 10, "{\"isroundoff\":1}");
        // 2 x 45 taxed T1 (comma list) -> 90, T1 9
        line("L1", "INV1", 0, "0", 0, 2, 45, "T1", "");
        // 100 taxed T1 then T2 compounded on 100 + 10 (JSON form) -> T1 10, T2 5.5
        line("L2", "INV1", 1, "0", 0, 1, 100, "", "{\"Tax1\":[\"T1\",\"T2\"],\"taxType\":\"1\"}");
        // 30 less 10 % (line discount), untaxed -> 27
        line("L5", "INV1", 2, "1", 10, 1, 30, "", "");
        usedTax("T1", "INV1", 10, "P", "1", "");
        usedTax("T2", "INV1", 5, "P", "1", "1");

        SummaryData s = totals("INV1");
        assertEquals(217.0, s.getSubTotal(), 1e-9);
        assertEquals(3.0, s.getTotalInlineDiscount(), 1e-9);
        assertEquals(21.7, s.getDiscount(), 1e-9);                 // 10 % of 217
        assertEquals(19.0, taxTotal(s, "T1"), 1e-9);
        assertEquals(5.5, taxTotal(s, "T2"), 1e-9);
        assertEquals(219.8, s.getTotal(), 1e-9);                   // 217 - 21.7 + 24.5
        assertEquals(220.0, s.getRoundedOffTotal(), 1e-9);
        assertEquals(0.2, s.getRoundedOffValue(), 1e-9);
        assertEquals(220.0, s.getAmountDue(), 1e-9);

        // insertInvoice has no shippingcost column either
        set("invoiceinfo", "INV1", "shippingcost", 4.5);
        SummaryData shipped = totals("INV1");
        assertEquals(4.5, shipped.getShippingCost(), 1e-9);
        assertEquals(224.3, shipped.getTotal(), 1e-9);
        assertEquals(224.0, shipped.getRoundedOffTotal(), 1e-9);
    }

    @Test
    public void inclusiveTaxIsCarvedOutAndAmountDiscountIsTakenAsIs() {
        invoice("INV2", "A|N", 8, "");
        line("L3", "INV2", 0, "0", 0, 1, 118, "T3", "");
        usedTax("T3", "INV2", 18, "P", "2", "");
        // mixed: inclusive T3 plus exclusive T4 on the amount net of T3
        line("L4", "INV2", 1, "0", 0, 1, 236, "T3,T4", "");
        usedTax("T4", "INV2", 5, "P", "1", "");

        SummaryData s = totals("INV2");
        assertEquals(354.0, s.getSubTotal(), 1e-9);
        assertEquals(8.0, s.getDiscount(), 1e-9);
        assertEquals(54.0, taxTotal(s, "T3"), 1e-9);               // 18 + 36, not added to the total
        assertEquals(10.0, taxTotal(s, "T4"), 1e-9);               // 5 % of 200
        assertEquals(356.0, s.getTotal(), 1e-9);                   // 354 - 8 + 10
        assertEquals(0.0, s.getRoundedOffValue(), 1e-9);
    }

    @Test
    public void aTotalEndingInHalfACentRoundsUp() {
        invoice("INV3", "A|N", 0, "");
        // 53.50 taxed 5 % -> 2.675, total 56.175 -> 56.18
        line("L6", "INV3", 0, "0", 0, 1, 53.5, "T5", "");
        usedTax("T5", "INV3", 5, "P", "1", "");
        assertEquals(56.18, totals("INV3").getTotal(), 1e-9);
    }
}
