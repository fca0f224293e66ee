/*
 * Drives SplashActivity under Robolectric, moving the main looper's clock forward by hand. It
 * checks that MainActivity is started exactly once, whether the countdown runs out or the skip
 * view is clicked, and that the splash is finishing afterwards.
 */
package io.belnetia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;

import io.belnetia.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;

import java.util.concurrent.TimeUnit;

/** The splash: the skip countdown or the skip button opens MainActivity once. */
@RunWith(RobolectricTestRunner.class)
public class SplashActivityTest {

    /**
     * Takes the first started intent and requires it to target MainActivity. It then requires the
     * queue of started activities to be empty, which is what catches a second start.
     */
    private static void assertMainStartedOnce(ShadowActivity splash) {
        Intent started = splash.getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        assertNull(splash.getNextStartedActivity());
    }

    @Test
    public void countdownEndOpensMainOnce() {
        SplashActivity splash = Robolectric.buildActivity(SplashActivity.class).setup().get();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.tv_skip).getVisibility());

        // Moves the main looper's clock ten seconds ahead, running every countdown tick that falls
        // due in that span; the test relies on the countdown ending within it.
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);

        assertMainStartedOnce(shadowOf(splash));
        assertTrue(splash.isFinishing());
    }

    @Test
    public void skipOpensMainOnceEvenWithATickPending() {
        ActivityController<SplashActivity> controller = Robolectric.buildActivity(SplashActivity.class).setup();
        SplashActivity splash = controller.get();

        splash.findViewById(R.id.tv_skip).performClick();
        // Idling runs whatever the click posted, so the finishing check sees the click's full
        // effect.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(splash.isFinishing());

        // the countdown's pending tick comes due before the finishing splash is destroyed
        shadowOf(Looper.getMainLooper()).idleFor(10, TimeUnit.SECONDS);
        // Destroying only after the ticks have run means a tick that still starts MainActivity on
        // a finishing splash shows up as a second started intent.
        controller.pause().stop().destroy();

        assertMainStartedOnce(shadowOf(splash));
    }
}
