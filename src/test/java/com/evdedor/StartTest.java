/*
 * Checks the app's start in two steps. The splash screen launches the welcome (onboarding) screen
 * once the main looper has drained. MainActivity, after two seconds of simulated time, shows a
 * DashboardFragment under the MainNavigation tag.
 */
package com.evdedor;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import androidx.fragment.app.Fragment;
import app.dashboard.DashboardFragment;
import com.evdedor.Activity.SplashActivity;
import com.evdedor.Welcome.WelcomeActivity;
import java.time.Duration;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void launcherOpensOnboardingFirstAndMainActivityShowsTheDashboard() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // Runs everything the splash posted to the main looper, so its start of the next screen is
        // recorded before it is read.
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals(WelcomeActivity.class.getName(), next.getComponent().getClassName());

        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // idleFor also advances the looper clock, so work the activity posted with a delay of up
        // to two seconds runs before the fragment lookup.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(2));
        Fragment first = main.getSupportFragmentManager().findFragmentByTag("MainNavigation");
        // The message is the found fragment as a string, so a failure names the wrong fragment or
        // shows null.
        assertTrue(String.valueOf(first), first instanceof DashboardFragment);
    }
}
