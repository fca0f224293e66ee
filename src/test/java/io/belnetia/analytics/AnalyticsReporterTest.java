/*
 * Reads events back from Robolectric's ShadowLog under the FirebaseAnalytics tag, where each event
 * is logged as "name bundle". The tests compare the exact text of the last matching line.
 */
package io.belnetia.analytics;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertThrows;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowLog;

import java.util.List;

/**
 * The rule of the analytics events: AnalyticsReporter.logMessage goes through ErrorLogger to the
 * reporter the application installs, which sends key/value pairs with values cut to 240 characters.
 */
@RunWith(RobolectricTestRunner.class)
public class AnalyticsReporterTest {

    // the last "open" event: the app's own start-up may log other events from background threads meanwhile
    private static String lastEvent() {
        List<ShadowLog.LogItem> logs = ShadowLog.getLogsForTag("FirebaseAnalytics");
        // Walks back from the newest entry with no lower bound. If no "open " line exists, get(-1)
        // throws and the test fails.
        for (int i = logs.size() - 1; ; i--) {
            if (logs.get(i).msg.startsWith("open ")) {
                return logs.get(i).msg;
            }
        }
    }

    @Test
    public void pairsAreSentWithLongValuesCut() {
        // 300 characters go in and 240 are expected out, the cut that the class comment states.
        String value = "v".repeat(300);
        AnalyticsReporter.logMessage("open", "page", value);
        assertEquals("open Bundle[{page=" + "v".repeat(240) + "}]", lastEvent());

        // A null value is expected as empty text, giving "page=".
        AnalyticsReporter.logMessage("open", "page", null);
        assertEquals("open Bundle[{page=}]", lastEvent());
    }

    @Test
    public void noParametersSendTheEventAlone() {
        AnalyticsReporter.logMessage("open");
        // With no pairs, the expected bundle part is the text "null".
        assertEquals("open null", lastEvent());
    }

    @Test
    public void anOddCountThrows() {
        // Parameters come as key/value pairs, so a lone key with no value must be refused.
        assertThrows(IllegalArgumentException.class, () -> AnalyticsReporter.logMessage("open", "page"));
    }
}
