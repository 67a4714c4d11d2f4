/*
 * Drives the import screen, under Robolectric, through to choosing Dropbox as the source for a
 * customer import. The test opens ImportExportActivity with importORExport 0 and answers the
 * permission request that the screen starts for a result. It taps Customers, ticks Dropbox in the
 * source dialog and confirms, then checks that the next started activity is the Dropbox library's
 * AuthActivity. An idle after each step runs the posted main-looper work first.
 */
package com.evdedor.ImportExport;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.DialogFragment;
import com.dropbox.core.android.AuthActivity;
import com.evdedor.TestSupport;
import com.evdedor.timetracker.R;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowActivity;

/** Dropbox as the import source starts the Dropbox library's sign-in (declared in the manifest for the app-key scheme). */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w411dp-h891dp-xxhdpi")
public class DropboxImportTest {
    /**
     * Runs the main-looper tasks due within one simulated second, so posted fragment and dialog
     * work is done before the next lookup.
     */
    private static void idle() { shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); }

    @Test
    public void dropboxAsTheImportSourceOpensTheDropboxSignIn() {
        // A plain activity only supplies a Context for building the launching Intent.
        Activity ctx = Robolectric.buildActivity(AppCompatActivity.class).setup().get();
        ImportExportActivity a = Robolectric.buildActivity(ImportExportActivity.class,
                new Intent(ctx, ImportExportActivity.class).putExtra("importORExport", 0)).setup().get();
        // The screen's first for-result start is the permission check; answering it with RESULT_OK
        // lets the screen go on to the record-kind rows.
        ShadowActivity.IntentForResult permission = shadowOf(a).getNextStartedActivityForResult();
        shadowOf(a).receiveResult(permission.intent, Activity.RESULT_OK, new Intent());
        idle();
        TestSupport.tap(a.findViewById(R.id.llCustomer)); // Customers
        idle();
        // The source dialog is found by its fragment tag, and its view exists only after the idle
        // above.
        View from = ((DialogFragment) a.getSupportFragmentManager().findFragmentByTag("Dialog Fragment")).requireView();
        TestSupport.tap(from.findViewById(R.id.rbDropBox));
        TestSupport.tap(from.findViewById(R.id.tvOK));
        idle();
        // The sign-in is opened with a plain start, so it is read from the started-activity queue,
        // not the for-result one.
        assertEquals(AuthActivity.class.getName(), shadowOf(a).getNextStartedActivity().getComponent().getClassName());
    }
}
