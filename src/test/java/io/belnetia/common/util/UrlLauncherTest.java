/*
 * One check: UrlLauncher.handleSpecialUrl returns false, and does not throw, for a mailto link
 * that no installed activity can open.
 */
package io.belnetia.common.util;

import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** Link handling: a mailto link on a device without a mail app is left unhandled, not a crash. */
@RunWith(RobolectricTestRunner.class)
public class UrlLauncherTest {

    @Test
    public void aMailtoLinkWithoutAMailAppIsNotHandled() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With checkActivities(true), Robolectric's startActivity throws ActivityNotFoundException
        // for an intent nothing resolves. Nothing here handles mailto, so this imitates a device
        // without a mail app.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);

        assertFalse(UrlLauncher.handleSpecialUrl(activity, "mailto:someone@example.com"));
    }
}
