/*
 * Robolectric test of the contact filter dialog: given an earlier selection in its arguments, the
 * dialog checks only those contacts and sends the same selection back on Apply. Two customers are
 * inserted, and the earlier answer is rebuilt from PeopleDetailStore with Bob marked as selected.
 * The dialog gets a Target fragment as its target, and Target receives the reply through
 * onActivityResult.
 */
package app.sidemenu;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.widget.CheckBox;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.RecyclerView;
import app.detail.AppUtils;
import app.detail.PeopleDetail;
import app.detail.PeopleDetailStore;
import com.evdedor.MainActivity;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import database.DatabaseHelper;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** The contact filter dialog (FilterDialogFragment2) opened again with the selection it answered before. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class FilterDialogFragment2Test {
    /** The fragment the dialog answers: keeps the selection it was sent. */
    public static class Target extends Fragment {
        /**
         * Stays null until the dialog replies, so reading it before Apply throws
         * NullPointerException.
         */
        Intent answer;
        @Override public void onActivityResult(int requestCode, int resultCode, Intent data) { answer = data; }
    }

    /**
     * One second of main-looper time runs posted work such as showing the dialog and fragment
     * transactions.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    @Test
    public void reopenedWithALaterContactShowsThatContactSelected() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        idle();
        // Constructed only for its side effect; the instance itself is dropped.
        new AppUtils(main);
        // open() returns the helper, so the chained call leaves db ready for inserts.
        DatabaseHelper db = new DatabaseHelper(main).open();
        for (String n : new String[]{"Ann", "Bob"}) // ContactActions.addPeople's value order
            db.insertPeople("PEO-" + n, 1, 1, "", 1, 1, "", "", "", "", "", "", "", "", "", "{}", n, "Me", "", "", "", "", n + " Ltd", "", "", "", "",
                    "", "", "Cactive", "", "U1", 1, 1000L, "1", "0", "", false, "", 0L, 0L);
        // the answer it gave before: Bob alone, the second of the two customers
        ArrayList<PeopleDetail> before = new ArrayList<>();
        // Only Bob's record is kept and flagged, so before holds a single PeopleDetail with
        // selected true.
        for (PeopleDetail p : new PeopleDetailStore().loadPeopleDetails(main, "1", "ALL", "no"))
            if (p.pk.equals("PEO-Bob")) { p.selected = true; before.add(p); }
        Target target = new Target();
        // commitNow adds the target synchronously, so it is in the manager before
        // setTargetFragment refers to it.
        main.getSupportFragmentManager().beginTransaction().add(target, "target").commitNow();
        FilterDialogFragment2 dialog = new FilterDialogFragment2();
        Bundle args = new Bundle();
        args.putBoolean("isForContact", true);
        args.putString("visibleName", main.getString(R.string.invoices));
        args.putParcelableArrayList("selectedContactList", before);
        dialog.setArguments(args);
        // Request code 1 reaches Target's onActivityResult, which ignores it and keeps only the
        // data intent.
        dialog.setTargetFragment(target, 1);
        dialog.show(main.getSupportFragmentManager(), "filter");
        idle();

        // The list lives in the dialog's window, and only its laid-out children are read; both
        // customers fit on this screen size.
        RecyclerView people = dialog.getDialog().findViewById(R.id.contactRecyclerView);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < people.getChildCount(); i++) {
            CheckBox name = people.getChildAt(i).findViewById(R.id.nameCheckbox);
            // Each entry is the checkbox label, which is the company name, followed by its checked
            // state, e.g. "Bob Ltd true".
            rows.add(name.getText() + " " + name.isChecked());
        }
        assertEquals(List.of("Ann Ltd false", "Bob Ltd true"), rows);
        // The contactsCheckBox stays unchecked while only one of the two contacts is selected.
        assertEquals(false, ((CheckBox) dialog.getDialog().findViewById(R.id.contactsCheckBox)).isChecked());
        // Apply as it stands answers Bob again, not everyone
        TestSupport.tap(dialog.getDialog().findViewById(R.id.applyBtn));
        idle();
        List<String> answered = new ArrayList<>();
        // The reply carries the list as a serializable extra, and each element is cast back to
        // PeopleDetail to compare pks.
        for (Object p : (ArrayList<?>) target.answer.getSerializableExtra("selectedContactList")) answered.add(((PeopleDetail) p).pk);
        assertEquals(List.of("PEO-Bob"), answered);
    }
}
