/*
 * Writes contacts, invoices and a payment straight through DatabaseHelper's long positional insert
 * and update methods. It then reads them back through PeopleDetailStore, InvoiceDetailStore and
 * InvoiceListLoader to check each value surfaces in the expected field. setUp gives every test a
 * fresh activity and an open database, and registers the activity with AppUtils. The addContact
 * and addInvoice helpers fill the argument lists with distinct values, so a value landing in the
 * wrong column shows up as a wrong field. The tests cover contact fields, status filtering with
 * trash and restore, invoice detail mapping, per-invoice credit note totals, the computed balance
 * and the Trash filter.
 */
package database;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import androidx.appcompat.app.AppCompatActivity;
import app.detail.AppUtils;
import app.detail.InvoiceDetailStore;
import app.detail.InvoiceListLoader;
import app.detail.PaymentDetails;
import app.detail.PeopleDetail;
import app.detail.PeopleDetailStore;
import com.evdedor.timetracker.R;
import java.util.ArrayList;
import java.util.List;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DataLayerTest {
    private AppCompatActivity activity;
    private DatabaseHelper db;

    @Before
    public void setUp() {
        activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        db = new DatabaseHelper(activity);
        db.openDatabase();
        new AppUtils(activity); // the screens register their context with AppUtils (currency lookup)
    }

    /** The 41 values in the order ContactActions.addPeople passes them (PeopleDetail fields). */
    private void addContact(String pk, String first, String status) {
        // Almost every slot has a distinct value, so a shifted column reads back wrong; the fax
        // number sits inside the JSON string and is read back as "77".
        db.insertPeople(pk, 1, 1, "TAX-9", 1, 1, "", "555-1", "555-2", first + "@x.io", "x.io",
                "1 Main St", "Springfield", "IL", "62701", "{\"FaxNo\":\"77\"}", first, "Me", "{}",
                "Smith", "Acme", "Dr", "Acme Ltd", "US", "Nick", "Sales", "Buyer", "note", "vip", status, "img://1", "U1",
                1, 1000L, "COM-1", "1", "{\"t\":1}", false, "Retail", 0L, 0L);
    }

    /** The 42 values in the order PaymentActivity2 passes them to insertInvoice. */
    private void addInvoice(String pk, String peoplePk, double paid, double total) {
        // The total is passed in two slots; "Paid" and "INV-7" read back as the category and the
        // number.
        db.insertInvoice(pk, 1, 1, 1, 0, peoplePk, "1000", "2000", 0.0, paid, 0.0, total, total, "", "msg", "{}", "Paid",
                "", "INV-7", "", "active", "", "", "USD", "U1", "dev", 1000L, false, "", "Biz", "",
                "", "", "", "", "", "", 2, "", 0, 0, "");
    }

    private static boolean has(List<PeopleDetail> l, String pk) {
        for (PeopleDetail p : l) if (pk.equals(p.pk)) return true; return false;
    }

    private static PaymentDetails find(List<PaymentDetails> l, String pk) {
        // Matches on accountId, the invoice pk in these rows, and returns null when absent.
        for (PaymentDetails p : l) if (pk.equals(p.accountId)) return p; return null;
    }

    @Test
    public void contactWrittenAsTheScreenDoesReadsBackIntoTheFieldsTheScreenReads() {
        addContact("PEO-1", "Ann", "Cactive");
        ArrayList<PeopleDetail> got = new PeopleDetailStore().loadPeopleDetails(activity, "PEO-1", "ONE", "no");
        assertEquals(1, got.size());
        PeopleDetail p = got.get(0);
        // The fourth argument, a tax pk, reads back as extra1.
        assertEquals("TAX-9", p.extra1);
        assertEquals("555-1", p.phone);
        assertEquals("Ann@x.io", p.email);
        assertEquals("1 Main St", p.address);
        assertEquals("Springfield", p.city);
        assertEquals("62701", p.zip);
        assertEquals("77", p.faxNo);
        assertEquals("Ann", p.firstName);
        assertEquals("Smith", p.lastName);
        assertEquals("Acme", p.company);
        assertEquals("Acme Ltd", p.street); // street slot = organixation column (the list name)
        assertEquals("vip", p.tag);
        assertEquals("Cactive", p.source);
        assertEquals("Retail", p.category);
    }

    @Test
    public void customerListFollowsStatusAndTrashRestore() {
        addContact("PEO-C", "Cid", "Cactive");
        addContact("PEO-V", "Val", "Vactive");
        PeopleDetailStore store = new PeopleDetailStore();
        // "Cactive" with "ALL" lists only contacts with that status, so the "Vactive" one is left
        // out.
        ArrayList<PeopleDetail> live = store.loadPeopleDetails(activity, "Cactive", "ALL", "no");
        assertTrue(has(live, "PEO-C"));
        assertFalse(has(live, "PEO-V"));
        // trash and restore as ContactActions does
        db.updatePeopleStatus("PEO-C", "Ctrash");
        assertFalse(has(store.loadPeopleDetails(activity, "Cactive", "ALL", "no"), "PEO-C"));
        db.updatePeopleStatus("PEO-C", "Cactive");
        assertTrue(has(store.loadPeopleDetails(activity, "Cactive", "ALL", "no"), "PEO-C"));
    }

    @Test
    public void invoiceWrittenAsCheckoutDoesReadsBackThroughTheDetailStore() {
        addContact("PEO-1", "Ann", "Cactive");
        addInvoice("INV-1", "PEO-1", 40.0, 100.0);
        ArrayList<PaymentDetails> got = new InvoiceDetailStore().loadInvoiceDetails(activity, "INV-1", "", "", "", "", "", 0);
        assertEquals(1, got.size());
        PaymentDetails d = got.get(0);
        // The invoice's people pk, paid amount, total and number read back through fax, code,
        // timezone and status; the names come from the linked contact.
        assertEquals("PEO-1", d.fax);
        assertEquals("40.0", d.code);
        assertEquals("100.0", d.timezone);
        assertEquals("Paid", d.getCategory());
        assertEquals("INV-7", d.status);
        assertEquals("Ann", d.getFirstName());
        assertEquals("Acme Ltd", d.company);
    }

    @Test
    public void eachInvoiceOfAContactCarriesItsOwnCreditNoteTotal() {
        addContact("PEO-1", "Ann", "Cactive");
        addInvoice("INV-1", "PEO-1", 0.0, 100.0);
        addInvoice("INV-2", "PEO-1", 0.0, 50.0);
        // a credit note applied to INV-2 (a payment row linked to the note)
        db.insertPayment("PAY-1", 1, 1, "1000", 12.5, "", "Credit Notes", "CRE-1", "U1", "", 1000L, false, 1, "INV-2", "PEO-1", 0, 0);
        // "PEOPLE" mode keys the lookup by the contact's pk and returns each of its invoices.
        ArrayList<PaymentDetails> rows = new InvoiceDetailStore().loadInvoiceDetails(activity, "PEO-1", "", "", "PEOPLE", "", "", 0);
        // INV-1 has no credit payment, so it shows 0.0, while INV-2 shows its own 12.5 rather than
        // a contact-wide sum.
        assertEquals("0.0|12.5", find(rows, "INV-1").getVatNumber() + "|" + find(rows, "INV-2").getVatNumber());
    }

    @Test
    public void invoiceListsFollowTrashRestoreAndComputeTheBalance() {
        addContact("PEO-1", "Ann", "Cactive");
        addInvoice("INV-1", "PEO-1", 40.0, 100.0);
        String trash = activity.getString(R.string.trash);
        InvoiceDetailStore store = new InvoiceDetailStore();
        InvoiceListLoader loader = new InvoiceListLoader();
        PaymentDetails row = find(loader.loadInvoiceList(activity, "", "", "active", "yes", "", "", "", "", "", "", 0, 0), "INV-1");
        // With 100.0 total and 40.0 paid, the balance reads "60.0".
        assertEquals("60.0", row.getTaxId()); // balance = total - paid
        assertTrue(find(store.loadInvoiceDetails(activity, "", "ALL", "", "", "", "", 0), "INV-1") != null);

        db.updateInvoiceDetailStatus("INV-1", "deleted");   // the state the trash engines (InvoiceActionTask, ContactActions) write
        assertEquals(null, find(store.loadInvoiceDetails(activity, "", "ALL", "", "", "", "", 0), "INV-1"));
        // Passing the resource's Trash label as the filter lists only deleted invoices.
        assertTrue(find(store.loadInvoiceDetails(activity, "", "ALL", trash, "", "", "", 0), "INV-1") != null);

        db.updateInvoiceDetailStatus("INV-1", "active");
        assertTrue(find(store.loadInvoiceDetails(activity, "", "ALL", "", "", "", "", 0), "INV-1") != null);
        // Restoring to "active" moves the invoice back out of the Trash view.
        assertEquals(null, find(store.loadInvoiceDetails(activity, "", "ALL", trash, "", "", "", 0), "INV-1"));
    }
}
