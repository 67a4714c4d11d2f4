package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import app.detail.AppUtils;
import app.detail.ClientInfo;
import app.detail.CreditDetailLoader;
import app.detail.TaxInfoLoader;
import app.detail.TaxItem;
import app.detail.TaxLoader;
import com.evdedor.Invoice.ExpenseBatchHandler;
import com.evdedor.Invoice.InvoiceCopyHelper;
import com.evdedor.timetracker.R;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Rows written in the first-commit callers' argument order land in the columns their readers read. */
@RunWith(RobolectricTestRunner.class)
public class DataLayerOrderTest {
    private AppCompatActivity act;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new AppUtils(act);
        db = new DatabaseHelper(act);
        db.openDatabase();
    }

    private static boolean has(List<TaxItem> l, String id) {
        for (TaxItem t : l) if (id.equals(t.getId())) return true; return false;
    }

    @Test
    public void usedTaxOfAnExpenseCopyReadsBackByItsMainTaxWithRateKindAndType() {
        db.insertTax("TAX-1", 1, 1, 10.0, "VAT", "P", "0", 0, 0L, "1", "1", false, "", "", 0, 0);
        db.insertTax("TAX-2", 1, 1, 5.0, "GST", "P", "0", 0, 0L, "1", "1", false, "", "", 0, 0);
        db.insertTax("TAX-G", 1, 1, 0.0, "Both", "G", "0", 0, 0L, "1", "1", false, "[]", "", 0, 0);
        ExpenseBatchHandler copy = new ExpenseBatchHandler(act, 0, new ArrayList<>(), null);
        copy.addTaxEntries(db, "GST", true, "EXP-1", "TAX-2", 5.0, "", "P", "1");
        copy.addTaxEntries(db, "VAT", true, "EXP-1", "TAX-1", 10.0, "", "P", "2");

        TaxItem t = new TaxInfoLoader().loadTaxes(act, "usedtaxtoexpense", "EXP-1", "TAX-1").get(0);
        // main tax, name, kind, type (2 inclusive), rate as percentageDec and as rate
        assertEquals("TAX-1|VAT|P|2|10.0|10.0", String.join("|", t.getId(), t.getName(), t.getPercentage(), t.getType(), t.getPercentageDec(), t.getRate()));
        // a used tax stays in the tax lists; a group stays out of the single-tax list
        assertTrue(has(new TaxLoader().loadTaxItems(act, "ALL", "", ""), "TAX-1"));
        List<TaxItem> singles = new TaxLoader().loadTaxItems(act, "WITHOUT_GROUP", "1", "");
        assertTrue(has(singles, "TAX-1") && !has(singles, "TAX-G"));
        assertTrue(db.GetSpecificTxDetail("TAX-1", "1").get(0).getTaxtousedtax().contains("UTAX-"));
        // given a record's used taxes, each tax is listed once: TAX-1 as its used tax, the others as they are
        StringBuilder ids = new StringBuilder();
        for (TaxItem x : new TaxLoader().loadTaxItems(act, "ALL", "", db.GetSpecificTxDetail("TAX-1", "1").get(0).getTaxtousedtax())) ids.append(x.getId()).append(' ');
        assertEquals("TAX-1 TAX-G TAX-2 ", ids.toString());
    }

    @Test
    public void creditNoteCopyCarriesTheSourceValuesIntoTheNewNote() throws Exception {
        // source note in insertCreditNote's order: people, dates, paid, due, discount, tax, total, currency, notes, status, terms, number, pono, shipping, discount value
        db.insertCreditNote("CRE-S", 1, 1, 1, 1, 1, "PEO-1", "1000", "2000", 30.0, 70.0, 5.0, "1.5", 100.0, "USD", "", "", "", "", "",
                "note", act.getString(R.string.menu_unused), "net 30", "1", "", "PO-9", "", "active", 4.5, "", "2", "", "0", 0, 1000L, false, 1000L, 1000L, 0);
        final boolean[] done = {false};
        new InvoiceCopyHelper(act, 2, 0, new ArrayList<>(Collections.singletonList("CRE-S")), "", () -> done[0] = true);
        com.evdedor.TestSupport.waitFor(() -> done[0]);
        assertTrue("copy finished", done[0]);

        ClientInfo c = null;
        for (ClientInfo x : new CreditDetailLoader().loadCreditDetails(act, "", "ALL", act.getString(R.string.all), "no", "", ""))
            if (!"CRE-S".equals(x.getPk())) c = x;
        assertNotNull(c);
        // people, next number, paid, balance, discount, total, currency, terms, pono, shipping, discount value, state, status
        assertEquals("PEO-1|2|30.0|70.0|5.0|100.0|USD|net 30|PO-9|4.5|2|active|" + act.getString(R.string.menu_unused),
                String.join("|", c.getTaskName(), c.getNumber(), c.getAmmountpaid(), c.getDescription(), c.getSacCode(), c.getTotal(), c.getExtraKey(),
                        c.getRateType(), c.getExtraCode(), c.getShipping(), c.getTag(), c.getSecondaryCode(), c.getInvoicestatus()));
    }

    @Test
    public void editsAttachmentsAndPurchaseOrdersLandWhereTheirReadersLook() {
        // task edit in EditTaskActivity's order keeps the task live and its company
        db.insertTask("TASK-1", 1, 1, "", "1", "10", "NO", "", "Design", "0", 0, 0L, "COM-1", false, "", "", 1, "", "", 0, 0);
        db.updateTask("TASK-1", 1, 1, "", "2", "20", "NO", "n", "Design 2", "0", false, 0, "hr", "TAX-1", 1, "{}", "", 0, 0);
        com.evdedor.db.model.TableTaskInfo task = db.getTasksByStatus(0, "NO").get(0);
        assertEquals("COM-1", task.getTasktocompany());
        assertEquals("hr", task.getUnit());
        assertEquals("TAX-1", task.getTaxpks());
        // product edit in ProductDetailsFragment's order
        db.insertProduct("PROD-1", 1, 1, 1.0, 5.0, "SKU", "Pen", "", "0", "", 0L, "COM-1", false, "", "1", "", "USD", "", 1, 1, "", "", 0L, 0L);
        db.updateProductRecord("PROD-1", 1, 1, 3.0, 7.5, "SKU-2", "Pen 2", "blue", "COM-1", false, "", "CAT-1", "4", "box", "USD", "", 1, 1, "", "96", 0L, 0L);
        com.evdedor.db.model.TableNewItemInfo item = db.getProducts("PROD-1", "").get(0);
        assertEquals("Pen 2", item.getItemName());
        assertEquals(7.5, item.getPrice(), 0);
        assertEquals("CAT-1", item.getCategoryId());
        assertEquals("96", item.getHsn());
        // product image (ProductDetailsFragment) and expense attachment (ExpenseDetailFragment) orders
        db.insertImageInfo("IMG-P", 1, 1, "COM-1", "", "", "", "", "", "", "", "5", new byte[]{1}, "0", "", "", "PROD-1", false, 0L, 0L);
        db.insertImageInfo("IMG-E", 1, 1, "COM-1", "", "", "", "", "", "123", "", "1", new byte[]{1}, "0", 0, "EXP-1", "", false, 0, 0);
        assertEquals("IMG-P", new app.detail.ImageInfoStore().getImagesForItem(act, "PROD-1").get(0).getPk());
        assertEquals("IMG-E", new app.detail.ImageInfoStore().getImagesForExpense(act, "EXP-1").get(0).getPk());
        // purchase order in StockActivity's order: discount mode, address JSON, number, currency
        db.insertEstimate("EST-1", 1, 1, 1, 1, "PEO-1", "1000", 50.0, 0.0, 0.0, 50.0, 50.0, "P|N", "", "Received", "{\"isroundoff\":1}", "",
                "PO-7", "", "active", "0", "", "EUR", "0", 0, 1000L, false, 0.0, "", "", 0L, 0L);
        app.detail.EstimateDetail po = new app.detail.EstimateDetailLoader().loadEstimateDetails(act, "EST-1", "ONE", 1, "", "").get(0);
        assertEquals("PO-7", po.getDocNumber());
        assertEquals("EUR", po.getCurrency());
        assertEquals("P|N", po.getDiscountDetail());
        assertTrue(po.getExtraJson().contains("isroundoff"));
    }
}
