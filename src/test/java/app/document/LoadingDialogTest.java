/*
 * Checks that LoadingDialog, given an activity that shows the discount layout, puts up a
 * non-cancelable ProgressDialog over it and that dismiss() takes that same dialog down.
 */
package app.document;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.ProgressDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.RecyclerView;
import com.evdedor.timetracker.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class LoadingDialogTest {
    @Test
    public void showsTheWaitDialogOverAScreenUntilDismissed() {
        AppCompatActivity activity = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        // The discount layout is inflated first so the dialog appears over a real screen; the
        // RecyclerView check confirms that layout loaded.
        activity.setContentView(R.layout.activity_discount);
        assertTrue(activity.findViewById(R.id.discountRecyclerView) instanceof RecyclerView);

        LoadingDialog loading = new LoadingDialog(activity);
        loading.show("Saving");
        // The latest dialog is the one show() just created, and it is kept so dismissal can be
        // checked on that same object.
        Dialog shown = ShadowDialog.getLatestDialog();
        assertTrue(shown.isShowing());
        assertTrue(shown instanceof ProgressDialog);
        // Not cancelable, so Back or an outside touch cannot close it.
        assertFalse(shadowOf(shown).isCancelable());
        loading.dismiss();
        assertFalse(shown.isShowing());
    }
}
