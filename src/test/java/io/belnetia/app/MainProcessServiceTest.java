/*
 * Checks that calls on the AppServiceApi proxy, which ServiceClient builds for MainProcessService,
 * come out as log lines under the "FirebaseAnalytics" and "Crashlytics" tags. The test reads those
 * lines back through Robolectric's ShadowLog.
 */
package io.belnetia.app;

import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

import cn.uc.android.library.easyipc.ServiceClient;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/** Errors and events reported to the main-process service reach the analytics and crash reports. */
@RunWith(RobolectricTestRunner.class)
public class MainProcessServiceTest {

    @Test
    public void reportsReachTheStandInServices() {
        // The service is reached through ServiceClient rather than built directly, so the calls
        // take the same route as app code that asks ServiceClient for AppServiceApi.
        AppServiceApi service = new ServiceClient(RuntimeEnvironment.getApplication(), MainProcessService.class).getService(AppServiceApi.class);

        service.reportEvent("download", "site", "example.com");
        List<ShadowLog.LogItem> events = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // The expected message is the event name, then the Bundle's toString of its single pair:
        // the second argument is the key and the third is the value.
        assertTrue(events.stream().anyMatch(l -> l.msg.equals("download Bundle[{site=example.com}]")));

        RuntimeException error = new RuntimeException("boom");
        service.reportException(error, "while saving");
        List<ShadowLog.LogItem> crashes = ShadowLog.getLogsForTag("Crashlytics");
        assertTrue(crashes.stream().anyMatch(l -> l.msg.equals("while saving")));
        // assertSame on the newest Crashlytics item requires the very exception object passed in,
        // not an equal or wrapped one.
        assertSame(error, crashes.get(crashes.size() - 1).throwable);
    }
}
