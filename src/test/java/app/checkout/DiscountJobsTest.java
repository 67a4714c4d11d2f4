/*
 * Drives DiscountActivity under Robolectric and checks the discountinfo table after each screen
 * action. The first test types and adds a discount, picks it by its row's edit icon, changes it
 * and saves it, then selects and deletes it. The second test deletes the discount that is still
 * picked for editing and checks that the next add is still stored. Each test opens its own
 * DatabaseHelper2 on a throwaway activity and seeds a company before the screen is built.
 */
package app.checkout;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.database.Cursor;
import android.os.Looper;
import android.widget.EditText;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.evdedor.timetracker.R;
import database.DatabaseHelper2;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DiscountJobsTest {
    private DatabaseHelper2 db;

    /**
     * Returns column 0 of the first result row as text, or null when the query yields no rows. The
     * try-with-resources closes the cursor either way. Only the first row is read, so each assert
     * below sees one row even if more match.
     */
    private String str(String sql) {
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, null)) { return c.moveToFirst() ? c.getString(0) : null; }
    }

    @Test
    public void discountsAreCreatedEditedAndDeleted() {
        // A bare activity serves only as the Context for the database helper. The database must
        // hold a company before DiscountActivity is built.
        AppCompatActivity ctx = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        db = new DatabaseHelper2(ctx);
        db.openDatabase();
        com.evdedor.TestSupport.addCompany(db); // adding needs a company
        DiscountActivity d = Robolectric.buildActivity(DiscountActivity.class).setup().get(); // empty: opens in edit mode, "%"
        ((EditText) d.findViewById(R.id.edtDiscountName)).setText("Promo");
        ((EditText) d.findViewById(R.id.edtDiscount)).setText("10");
        com.evdedor.TestSupport.tap(d.findViewById(R.id.ivAdd));
        // Name, value and type are joined with spaces. The typed 10 comes back as the real 10.0,
        // and type 1 is what the percent mode of the empty screen stores.
        assertEquals("Promo 10.0 1", str("SELECT name || ' ' || value || ' ' || type FROM discountinfo WHERE isdeleted=0"));
        RecyclerView rows = d.findViewById(R.id.discountRecyclerView);
        shadowOf(Looper.getMainLooper()).idle(); // the list lays its rows out
        // Row 0 is the only discount, and its edit icon loads it back into the two fields.
        // Changing only the value and adding again should leave the active row reading 15.0.
        com.evdedor.TestSupport.tap(rows.getChildAt(0).findViewById(R.id.imgEdit));
        ((EditText) d.findViewById(R.id.edtDiscount)).setText("15");
        com.evdedor.TestSupport.tap(d.findViewById(R.id.ivAdd));
        assertEquals("Promo 15.0 1", str("SELECT name || ' ' || value || ' ' || type FROM discountinfo WHERE isdeleted=0"));
        shadowOf(Looper.getMainLooper()).idle(); // the list lays its rows out
        com.evdedor.TestSupport.tap(rows.getChildAt(0)); // select it, then delete the selection
        com.evdedor.TestSupport.tap(d.findViewById(R.id.imgEditDelete));
        // The count covers only rows whose isdeleted is 0, so it reaches 0 whether the delete
        // flags the row or removes it.
        assertEquals("0", str("SELECT COUNT(*) FROM discountinfo WHERE isdeleted=0"));
    }

    @Test
    public void aDiscountAddedAfterDeletingTheOnePickedForEditingIsSaved() {
        AppCompatActivity ctx = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        db = new DatabaseHelper2(ctx);
        db.openDatabase();
        com.evdedor.TestSupport.addCompany(db);
        DiscountActivity d = Robolectric.buildActivity(DiscountActivity.class).setup().get();
        ((EditText) d.findViewById(R.id.edtDiscountName)).setText("Promo");
        ((EditText) d.findViewById(R.id.edtDiscount)).setText("10");
        com.evdedor.TestSupport.tap(d.findViewById(R.id.ivAdd));
        RecyclerView rows = d.findViewById(R.id.discountRecyclerView);
        shadowOf(Looper.getMainLooper()).idle(); // the list lays its rows out
        // Picking a row for editing and then deleting that same row is the case under test. The
        // add that follows must not be lost on the removed discount.
        com.evdedor.TestSupport.tap(rows.getChildAt(0).findViewById(R.id.imgEdit)); // pick it for editing
        com.evdedor.TestSupport.tap(rows.getChildAt(0)); // then select it and delete it
        com.evdedor.TestSupport.tap(d.findViewById(R.id.imgEditDelete));
        ((EditText) d.findViewById(R.id.edtDiscountName)).setText("Sale");
        ((EditText) d.findViewById(R.id.edtDiscount)).setText("5");
        com.evdedor.TestSupport.tap(d.findViewById(R.id.ivAdd));
        // With the picked row gone, only the new discount matches isdeleted=0, so this reads the
        // new discount's values: 5 as 5.0, and type 1 for percent.
        assertEquals("Sale 5.0 1", str("SELECT name || ' ' || value || ' ' || type FROM discountinfo WHERE isdeleted=0"));
    }
}
