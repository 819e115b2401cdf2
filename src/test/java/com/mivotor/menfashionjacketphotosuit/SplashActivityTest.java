/*
 * Covers the splash screen's timed move to StartActivity, the rule that the interstitial shows
 * again only once an ad timer has run out, and the help screen's back button. The interstitial
 * state is kept in static fields of SplashActivity that last across tests in the same process,
 * which is why reset() runs before each test.
 */
package com.mivotor.menfashionjacketphotosuit;

import static android.os.Looper.getMainLooper;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.time.Duration;

/** The splash hand-over, the interstitial's cool-down and the help screen. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    @Before
    public void resetShared() {
        TestEnvironment.reset();
    }

    @Test
    public void splashOpensHomeAfterThreeSeconds() {
        Activity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        // At 2.9 s nothing has started; 200 ms more must start StartActivity and finish the
        // splash. This places the delay between 2.9 and 3.1 s.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(2900));
        assertNull(shadowOf(splash).getNextStartedActivity());

        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(200));
        assertEquals(StartActivity.class.getName(), shadowOf(splash).getNextStartedActivity().getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void interstitialShowsOnceThenWaitsForAdTimer() {
        // The splash is built first, as in a real launch, before the screens whose count is
        // checked.
        Robolectric.buildActivity(SplashActivity.class).setup();
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_EXTERNAL_STORAGE);
        Robolectric.buildActivity(StartActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        // The first screen after the splash must raise the count to one.
        assertEquals(1, SplashActivity.interstitialShownCount);

        Robolectric.buildActivity(HelpActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        // A second screen opened while the timer is still running must not show another.
        assertEquals(1, SplashActivity.interstitialShownCount);
        assertFalse(SplashActivity.adTimerFinished);

        // After 4.1 s of looper time the timer must have run out, and only then does the next
        // screen show the interstitial again.
        shadowOf(getMainLooper()).idleFor(Duration.ofMillis(4100));
        assertTrue(SplashActivity.adTimerFinished);
        Robolectric.buildActivity(HelpActivity.class).setup();
        shadowOf(getMainLooper()).idle();
        assertEquals(2, SplashActivity.interstitialShownCount);
    }

    @Test
    public void helpBackButtonClosesIt() {
        Activity help = Robolectric.buildActivity(HelpActivity.class).setup().get();
        help.findViewById(R.id.back).performClick();
        assertTrue(help.isFinishing());
    }
}
