/*
 * Checks that a PDF attached to a new invoice through the editor's picker is carried to each copy
 * made from the invoice list's Duplicate menu: a plain invoice copy, a credit note and an
 * estimate. The test drives the real screens under Robolectric, then reads the stored attachments
 * back through ImageInfoStore and compares their paths. The helper last returns the newest live
 * row of a table, so each copy must be the most recently inserted record of its table when it is
 * read. Row, menu and wait helpers come from DocumentListJobsTest.
 */
package com.evdedor.Invoice;

import static com.evdedor.Invoice.DocumentListJobsTest.idle;
import static com.evdedor.Invoice.DocumentListJobsTest.pick;
import static com.evdedor.Invoice.DocumentListJobsTest.rowMenu;
import static com.evdedor.Invoice.DocumentListJobsTest.rows;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import androidx.appcompat.app.AppCompatActivity;
import app.detail.AppUtils;
import app.detail.ImageInfoStore;
import app.detail.ImageItem;
import com.evdedor.MainActivity;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;
import java.io.File;
import java.util.ArrayList;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

/** A document's attachment goes with its copies made from the invoice list's Duplicate menu. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class AttachmentCopyJobsTest {
    /**
     * A plain activity that gives the test a Context for files, the database and AppUtils; setUp
     * builds a new one before each test.
     */
    private AppCompatActivity act;
    /**
     * Opened in setUp and shared by last and files.
     */
    private DatabaseHelper db;

    @Before
    public void setUp() throws Exception {
        com.evdedor.TestSupport.clearFileProviderCache();
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // Constructed only for its side effect; the instance is not kept.
        new AppUtils(act);
        db = new DatabaseHelper(act);
        // The helper is opened before the seeding calls and the later raw queries use it.
        db.openDatabase();
        com.evdedor.TestSupport.addAnn(db);
        com.evdedor.TestSupport.addCompany(new DatabaseHelper2(act));
    }

    /**
     * ownerPlan is static and the test raises it to 1, so it is set back to 0 after each test to
     * keep it from carrying into the next one.
     */
    @After public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    /**
     * Returns the pk of the most recently inserted row with isdeleted 0, or null for a table with
     * no such row. Ordering by rowid descending with LIMIT 1 picks the newest, so after the
     * invoice and its duplicate are saved it returns the duplicate's pk.
     */
    private String last(String table) {
        // try-with-resources closes the cursor once the value has been read.
        try (Cursor c = db.getWritableDatabase().rawQuery("SELECT pk FROM " + table + " WHERE isdeleted=0 ORDER BY rowid DESC LIMIT 1", null)) {
            return c.moveToFirst() ? c.getString(0) : null;
        }
    }

    /** The attachment files of a record, read as the copy steps read them. */
    private ArrayList<String> files(String pk, String column) {
        ArrayList<String> out = new ArrayList<>();
        // Each item's URL goes into a new list, so the assertions compare its toString: one path
        // gives "[<path>]", and no attachment gives "[]", which fails them.
        for (ImageItem i : new ImageInfoStore().getSpecificImages(act, pk, column, 4)) out.add(new String(i.getImageUrl()));
        return out;
    }

    @Test
    public void duplicateCreditNoteAndEstimateCopiesCarryTheInvoicesAttachment() throws Exception {
        // an invoice with one line and a PDF attached from the editor's picker
        File receipt = new File(act.getFilesDir(), "receipt.pdf");
        // Writes real bytes so that the picker result points at an existing, non-empty file.
        java.nio.file.Files.write(receipt.toPath(), "%PDF-1.4".getBytes());
        // An empty PK opens the editor on a new document for customer PEO-1; the saved record is
        // read from invoiceinfo below.
        InvoiceActivity a = Robolectric.buildActivity(InvoiceActivity.class, new Intent(act, InvoiceActivity.class)
                .putExtra("category", 1).putExtra("PK", "").putExtra("peoplePk", "PEO-1")).setup().get();
        idle();
        NewEditFragment f = (NewEditFragment) a.getSupportFragmentManager().findFragmentByTag("NewEditFragment");
        com.evdedor.TestSupport.typeLine(f, "Widget,2,45,0");
        // Tapping the attachment row starts the picker; idling the main looper lets that start
        // happen before its result is fed back.
        com.evdedor.TestSupport.tap(f.getView().findViewById(R.id.layoutAttachment));
        shadowOf(Looper.getMainLooper()).idle();
        // Hands the editor the picker's started intent as RESULT_OK with a file URI, as if
        // receipt.pdf had been chosen.
        shadowOf(a).receiveResult(shadowOf(a).getNextStartedActivity(), Activity.RESULT_OK, new Intent().setData(android.net.Uri.fromFile(receipt)));
        idle();
        f.save();
        String invoice = last("invoiceinfo");
        // Right after the save, the new invoice is the newest invoiceinfo row and holds exactly
        // the one path.
        assertEquals("[" + receipt.getPath() + "]", files(invoice, "imagetoinvoice").toString());

        // A separate MainActivity hosts the drawer's lists; idle lets its start-up finish before
        // it navigates.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        AppConstants.planInfo.ownerPlan = 1;   // the list keys need the owner's paid plan
        main.navigateToScreen("InvoicesKey", "", "");
        idle();
        InvoiceListFragment list = (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        rows(list, 1);
        rowMenu(list, 0);
        pick(R.id.menu_duplicate);
        pick(R.id.menu_asinvoice);                             // a duplicate of the invoice
        // The lambda needs an effectively final reference to the current fragment, because list is
        // reassigned below.
        InvoiceListFragment old = list;
        com.evdedor.TestSupport.waitFor(() -> main.getSupportFragmentManager().findFragmentByTag("MainNavigation") != old);   // the list comes back with the copy
        String copy = last("invoiceinfo");
        assertNotEquals(invoice, copy);
        // The copy has a new pk but the same attachment path as the original.
        assertEquals("[" + receipt.getPath() + "]", files(copy, "imagetoinvoice").toString());

        // The list fragment was replaced, so it is looked up again; two rows now, the invoice and
        // its duplicate.
        list = (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        rows(list, 2);
        rowMenu(list, 0);
        pick(R.id.menu_duplicate);
        pick(R.id.menu_ascreditnote);
        com.evdedor.TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).isShown());   // the engine asks once its work is done
        com.evdedor.TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE));   // copy terms & notes
        idle();
        // A credit-note copy is stored in its own table and column, so the newest creditnoteinfo
        // row is read with imagetocreditnote.
        assertEquals("[" + receipt.getPath() + "]", files(last("creditnoteinfo"), "imagetocreditnote").toString());

        main.navigateToScreen("InvoicesKey", "", "");         // the copy showed the credit notes; back to the invoices
        idle();
        list = (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        // The invoice list still has two rows, because the credit note is not listed here.
        rows(list, 2);
        rowMenu(list, 0);
        pick(R.id.menu_duplicate);
        pick(R.id.menu_asestimate);
        // This time the negative button answers the question, so both answers are exercised; the
        // attachment must be copied either way.
        com.evdedor.TestSupport.waitFor(() -> ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE).isShown());
        com.evdedor.TestSupport.tap(ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_NEGATIVE));   // the company's own terms & notes
        idle();
        // The estimate copy is read from estimateinfo with its imagetoestimate column.
        assertEquals("[" + receipt.getPath() + "]", files(last("estimateinfo"), "imagetoestimate").toString());
    }
}
