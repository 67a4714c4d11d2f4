/*
 * Exercises the category screen on a seeded parent, Office, with one sub-category, Paper.
 * `officeSubCategories` stores both rows, builds the screen and taps Office so that its
 * sub-categories are listed. It also sets the `db` field that `q` reads from, so each test calls
 * it first. `tap` and `answer` drive list rows and the name dialog; the tests check adding,
 * refusing a name that is already used, renaming, refusing to delete a category a product uses,
 * keeping the name when the new one is only spaces, and allowing a category to be saved under its
 * own name.
 */
package com.evdedor.Settings;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.database.Cursor;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.app.AlertDialog;
import androidx.recyclerview.widget.RecyclerView;
import app.detail.AppUtils;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import database.DatabaseHelper;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class CategoryJobsTest {
    private DatabaseHelper db;

    /**
     * One second of simulated main-looper time lets dialogs and list refreshes settle after each
     * action.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    /**
     * Returns column 0 of the first result row, or null when the query finds none; it needs `db`,
     * which only `officeSubCategories` sets.
     */
    private String q(String sql, String... a) {
        try (Cursor c = db.getReadableDatabase().rawQuery(sql, a)) { return c.moveToFirst() ? c.getString(0) : null; }
    }

    private static void tap(CategoryActivity a, int row, int id) {
        RecyclerView rv = a.findViewById(R.id.recyclerView);
        View v = rv.findViewHolderForAdapterPosition(row).itemView; // the row root is its contentLayout
        // An id of 0 means the row itself, not a view inside it.
        TestSupport.tap(id == 0 ? v : v.findViewById(id));
        idle();
    }

    /** Types the name into the open category dialog and presses its positive button. */
    private static void answer(String name) {
        AlertDialog d = (AlertDialog) ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.new_category_editText)).setText(name);
        TestSupport.tap(d.getButton(DialogInterface.BUTTON_POSITIVE));
        idle();
    }

    /** Category Office with its sub-category Paper, the screen showing Office's sub-categories. */
    private CategoryActivity officeSubCategories() {
        // This first activity only gives the helper a context; it is built before the rows exist.
        CategoryActivity a = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        new AppUtils(a);
        db = new DatabaseHelper(a);
        // Seeded as a new company seeds them: position = main_id, parent_id = the parent's main_id.
        db.insertCategory("CAT-P", 1, 1, 1, 0, "1", "Office", "", "", 0, "0", false, 0L, 0L);
        db.insertCategory("CAT-C", 1, 1, 2, 1, "1", "Paper", "", "", 0, "0", false, 0L, 0L);
        // A second activity is built after seeding, so it loads Office and Paper.
        a = Robolectric.buildActivity(CategoryActivity.class).setup().get();
        idle();
        tap(a, 0, 0);                 // parent -> its sub-categories
        return a;
    }

    @Test
    public void addRenameUniqueAndDeleteUnlessUsed() {
        CategoryActivity a = officeSubCategories();
        TestSupport.tap(a.findViewById(R.id.addCategory));
        answer("Ink");
        // Ink was added under Office: its parentid is Office's main_id, 1.
        assertEquals("1", q("SELECT parentid FROM categoryinfo WHERE name='Ink'"));
        TestSupport.tap(a.findViewById(R.id.addCategory));
        answer("Paper");                                // name taken: nothing added
        // Still one Paper, so the duplicate name was refused.
        assertEquals("1", q("SELECT COUNT(*) FROM categoryinfo WHERE name='Paper'"));
        // Ink lists as row 1, after Paper at row 0.
        tap(a, 1, R.id.imgEdit);                        // rename Ink
        answer("Toner");
        assertEquals("0", q("SELECT COUNT(*) FROM categoryinfo WHERE name='Ink'"));
        assertEquals("1", q("SELECT COUNT(*) FROM categoryinfo WHERE name='Toner'"));

        // A product uses Paper: deleting Paper is refused; Toner goes.
        db.insertProduct("P1", 1, 1, 1.0, 5.0, "", "Ream", "", "U1", "", 0L, "1", 0, "CAT-C", "2.0", "", "en_US", "", "1", "0", "{}", "", 0L, 0L);
        // In selection mode the addCategory control acts on the selected rows, deleting them, as
        // the assertions below show.
        shadowOf(a).clickMenuItem(R.id.action_edit);    // selection mode
        idle();
        // Selects Paper, then tries to delete it.
        tap(a, 0, 0);
        TestSupport.tap(a.findViewById(R.id.addCategory));
        idle();
        // Paper is still not deleted, since Ream uses it.
        assertEquals("0", q("SELECT isdeleted FROM categoryinfo WHERE pk='CAT-C'"));
        tap(a, 0, 0);                  // unselect Paper, select Toner
        tap(a, 1, 0);
        TestSupport.tap(a.findViewById(R.id.addCategory));
        idle();
        // Toner, used by no product, is marked deleted.
        assertEquals("1", q("SELECT isdeleted FROM categoryinfo WHERE name='Toner'"));
        assertEquals("0", q("SELECT isdeleted FROM categoryinfo WHERE pk='CAT-C'"));
    }

    @Test
    public void renamingToOnlySpacesKeepsTheName() {
        CategoryActivity a = officeSubCategories();
        tap(a, 0, R.id.imgEdit);      // rename Paper to blanks
        answer("   ");
        // A name of only spaces leaves the stored name "Paper" unchanged.
        assertEquals("Paper", q("SELECT name FROM categoryinfo WHERE pk='CAT-C'"));
    }

    @Test
    public void aCategorySavedUnderItsOwnNameIsNoDuplicate() {
        CategoryActivity a = officeSubCategories();
        tap(a, 0, R.id.imgEdit);      // Paper saved as it is
        answer("Paper");
        // No dialog shown after saving Paper under its own name carries the duplicate message.
        for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
            android.widget.TextView m = d.findViewById(android.R.id.message);
            assertEquals(false, m != null && m.getText().toString().equals("Category already exists."));
        }
        tap(a, 0, R.id.imgEdit);      // another category's name is still refused
        answer("Office");
        // Renaming Paper to its parent's name, Office, is refused, and Paper keeps its name.
        assertEquals("Category already exists.", ((android.widget.TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText().toString());
        assertEquals("Paper", q("SELECT name FROM categoryinfo WHERE pk='CAT-C'"));
    }
}
