package com.evdedor.Invoice;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.PopupMenu;
import android.widget.TextView;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.detail.AppUtils;
import com.evdedor.MainActivity;
import com.evdedor.Payment.NewEditPaymentActivity;
import com.evdedor.timetracker.R;
import constants.AppConstants;
import database.DatabaseHelper;
import database.DatabaseHelper2;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowPopupMenu;

/** The document lists from the drawer: their rows, sort, row menus and the copy menus they open. */
@RunWith(RobolectricTestRunner.class)
public class DocumentListJobsTest {
    private AppCompatActivity act;
    private DatabaseHelper db;
    private MainActivity main;

    @Before
    public void setUp() throws Exception {
        // FileProvider caches its roots statically, while each Robolectric test gets new storage folders.
        java.lang.reflect.Field roots = androidx.core.content.FileProvider.class.getDeclaredField("sCache");
        roots.setAccessible(true);
        ((java.util.Map<?, ?>) roots.get(null)).clear();
        act = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        new AppUtils(act);
        db = new DatabaseHelper(act);
        db.openDatabase();
        // values in insertPeople's column order: city, country, state, address lines, zip, phone, email, ...
        db.insertPeople("PEO-1", 1, 1, "", 1, 1, "", "Springfield", "US", "IL", "1 Main St", "", "62701", "555", "ann@x.io", "{}", "Ann",
                "", "{}", "Smith", "", "", "Acme Ltd", "US", "", "", "", "", "", "Cactive", "", "U1", 1, 1000L, "1", "1", "{}", false, "", 0L, 0L);
        db.insertPeople("PEO-2", 1, 1, "", 1, 1, "", "Dover", "US", "DE", "2 Elm St", "", "19901", "777", "bob@x.io", "{}", "Bob",
                "", "{}", "Jones", "", "", "Bolt Co", "US", "", "", "", "", "", "Cactive", "", "U1", 1, 1000L, "1", "1", "{}", false, "", 0L, 0L);
        new DatabaseHelper2(act).insertCompany("1", "USD", 2, "", 0, 1, 1, "", "City", "US", "{}", "", "a@b.c", "{}", "{}", "{}", "Shop", "", "",
                "{}", "", "", "", "", "", "U1", "", 0L, false, "", "{}", "", "", 0, 0L, 0L, "en");
    }

    @After public void clearPlan() { AppConstants.planInfo.ownerPlan = 0; }

    static void idle() throws InterruptedException {
        Thread.sleep(800);   // the engines work on AsyncTask threads
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
    }

    /** A document of the category for the customer, one line (name, qty, rate, discount %), saved through InvoiceActivity's editor. */
    private void newDoc(int category, String people, String line) throws InterruptedException {
        save(new Intent().putExtra("category", category).putExtra("PK", "").putExtra("peoplePk", people), line);
    }

    /** The editor as the intent opens it; a line typed into its line dialog when given, then saved. */
    private void save(Intent extras, String line) throws InterruptedException {
        InvoiceActivity a = Robolectric.buildActivity(InvoiceActivity.class, new Intent(extras).setClass(act, InvoiceActivity.class)).setup().get();
        idle();
        NewEditFragment f = (NewEditFragment) a.getSupportFragmentManager().findFragmentByTag("NewEditFragment");
        if (line != null) {
            f.getView().findViewById(R.id.layoutAddProduct).performClick();
            AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
            for (int k = 0; k < 4; k++) ((EditText) ((ViewGroup) shadowOf(d).getView()).getChildAt(k)).setText(line.split(",")[k]);
            d.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
            shadowOf(Looper.getMainLooper()).idle();
        }
        f.save();
    }

    private List<String> pks(String table, String where) {
        List<String> out = new ArrayList<>();
        try (android.database.Cursor c = db.getWritableDatabase().rawQuery("SELECT pk FROM " + table + " WHERE isdeleted=0 AND " + where + " ORDER BY rowid", null)) {
            while (c.moveToNext()) out.add(c.getString(0));
        }
        return out;
    }

    /** The drawer's key, as its click runs it; the list fragment it shows. */
    private InvoiceListFragment open(String key) throws InterruptedException {
        if (main == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            idle();
        }
        AppConstants.planInfo.ownerPlan = 1;   // the list keys need the owner's paid plan
        main.navigateToScreen(key, "", "");
        idle();
        return (InvoiceListFragment) main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
    }

    /** The list's rows, once the loader has handed them over; the first is drawn. */
    static RecyclerView rows(InvoiceListFragment list, int want) throws InterruptedException {
        RecyclerView rows = list.getView().findViewById(R.id.recyclerviewInvoiceList);
        for (int i = 0; i < 20 && (rows.getAdapter() == null || rows.getAdapter().getItemCount() != want); i++) idle();
        assertEquals(want, rows.getAdapter().getItemCount());
        assertTrue(want == 0 || rows.getChildCount() > 0);
        return rows;
    }

    /** Row n as drawn, scrolled into view first. */
    static View row(RecyclerView rows, int n) {
        rows.scrollToPosition(n);
        shadowOf(Looper.getMainLooper()).idle();
        return rows.findViewHolderForAdapterPosition(n).itemView;
    }

    static String text(RecyclerView rows, int n, int id) {
        return ((TextView) row(rows, n).findViewById(id)).getText().toString();
    }

    /** The menu item with the id in the menu last shown: it must show; it is tapped. */
    static void pick(int id) throws InterruptedException {
        PopupMenu m = ShadowPopupMenu.getLatestPopupMenu();
        MenuItem item = m.getMenu().findItem(id);
        assertTrue(String.valueOf(item.getTitle()), item.isVisible());
        shadowOf(m).getOnMenuItemClickListener().onMenuItemClick(item);
        idle();
    }

    static boolean shows(int id) {
        MenuItem item = ShadowPopupMenu.getLatestPopupMenu().getMenu().findItem(id);
        return item != null && item.isVisible();
    }

    /** Selection mode, one row ticked, then the toolbar's menu for the selection. */
    static void selectionMenu(InvoiceListFragment list, int row) throws InterruptedException {
        list.getView().findViewById(R.id.imgEdit).performClick();
        idle();
        View r = row(list.getView().findViewById(R.id.recyclerviewInvoiceList), row);
        (r.findViewById(R.id.frontLayout).hasOnClickListeners() ? r.findViewById(R.id.frontLayout) : r.findViewById(R.id.mainLayout)).performClick();
        idle();
        list.getView().findViewById(R.id.imgMoreOptions).performClick();
        idle();
    }

    /** The sort sheet from the list's sort control; the direction flipped when asked, then the option with the label. */
    private void sortBy(InvoiceListFragment list, String label, boolean flip) throws InterruptedException {
        list.getView().findViewById(R.id.linearFilter).performClick();
        idle();
        Fragment sheet = main.getSupportFragmentManager().findFragmentByTag("sortFilter");
        if (flip) sheet.getView().findViewById(R.id.layout1).performClick();
        RecyclerView options = sheet.getView().findViewById(R.id.sortRecyclerView);
        for (int i = 0; i < options.getChildCount(); i++)
            if (((TextView) options.getChildAt(i).findViewById(R.id.txtName)).getText().toString().equals(label)) options.getChildAt(i).performClick();
        idle();
    }

    @Test
    public void eachListShowsItsOwnTypeDrawsItsRowsAndSorts() throws Exception {
        for (int category : new int[]{1, 14, 17}) {
            newDoc(category, "PEO-1", "Widget,1,10,0");
            newDoc(category, "PEO-2", "Bolt,1,30,0");
        }
        newDoc(2, "PEO-1", "Part,1,20,0");
        newDoc(2, "PEO-2", "Nut,1,5,0");
        for (String key : new String[]{"SalesReceiptsKey", "BillsTitleKey"}) rows(open(key), 2);
        InvoiceListFragment list = open("InvoicesKey");
        RecyclerView rows = rows(list, 2);
        assertEquals("Acme Ltd", text(rows, 0, R.id.tvMainName));
        sortBy(list, "Total", false);                          // the sheet starts descending
        rows = rows(list, 2);
        assertEquals("Bolt Co #2", text(rows, 0, R.id.tvMainName) + " " + text(rows, 0, R.id.tvNumber));
        sortBy(list, "Total", true);                           // flipped to ascending
        rows = rows(list, 2);
        assertEquals("Acme Ltd", text(rows, 0, R.id.tvMainName));
        // the estimates: their own status in the rows (new ones are drafts), sorted the same way
        list = open("EstimatesKey");
        rows = rows(list, 2);
        assertEquals("Draft Draft", text(rows, 0, R.id.tvStatus) + " " + text(rows, 1, R.id.tvStatus));
        sortBy(list, "Total", false);
        rows = rows(list, 2);
        assertEquals("Acme Ltd", text(rows, 0, R.id.tvMainName));
        sortBy(list, "Total", true);
        assertEquals("Bolt Co", text(rows(list, 2), 0, R.id.tvMainName));
    }
}
