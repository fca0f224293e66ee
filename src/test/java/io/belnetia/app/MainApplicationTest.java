/*
 * Checks four services after Robolectric has created the manifest's application. Each is checked
 * through an effect it leaves: a log line, a download summary, a preferences value and a drawable.
 */
package io.belnetia.app;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.widget.ImageView;

import cn.uc.android.lib.valuebinding.binding.ViewBindings;

import com.fensadex.ErrorLogger;

import io.belnetia.analytics.AccelerationManager;
import io.belnetia.common.util.ProxyManager;
import io.belnetia.download.DownloadManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;

/** The start: the application class of the manifest sets up its services. */
@RunWith(RobolectricTestRunner.class)
public class MainApplicationTest {

    @Test
    public void startSetsUpTheServices() {
        Application app = RuntimeEnvironment.getApplication();
        // Robolectric creates the application class named in the manifest, so this fails if the
        // manifest names another class.
        assertTrue(app instanceof MainApplication);

        // error logger: events go to the analytics reporter
        ErrorLogger.getInstance().trackEvent("started");
        // "started null" is the event name with no bundle, the same line format
        // AnalyticsReporterTest reads.
        assertTrue(ShadowLog.getLogsForTag("FirebaseAnalytics").stream().anyMatch(l -> l.msg.equals("started null")));

        // download service reachable through the download manager, acceleration manager ready
        assertEquals(0, DownloadManager.getDownloadService().getSummary().totalCount);
        assertNotNull(AccelerationManager.getInstance());

        // proxy manager initialised: a reward is kept in its preferences
        ProxyManager.getInstance().grantReward(0);
        // The test expects a positive reward_bytes even for an argument of 0, in the
        // "proxy_manager" preferences file.
        assertTrue(app.getSharedPreferences("proxy_manager", Context.MODE_PRIVATE).getLong("reward_bytes", 0) > 0);

        // the image loader of bound ImageViews: a URL shows the placeholder while Glide loads it
        ImageView view = new ImageView(app);
        // The URL need not load. The drawable is checked right after binding, when only the
        // placeholder can have been set.
        ViewBindings.of(view).setValue("http://127.0.0.1:9/none.png");
        assertNotNull(view.getDrawable());
    }
}
