/*
 * Exercises ProxyManager's running flag, traffic quota and reward grants. nextProcess builds a
 * fresh ProxyManager and calls init on the same context, so the test can see what the
 * "proxy_manager" preferences carry into a later process. Every AccelerationStateEvent posted on
 * EventBus is recorded in order in states, and the tests compare that whole list.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.content.SharedPreferences;

import io.belnetia.flags.AccelerationStateEvent;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

/** The acceleration proxy as MainApplication sets it up (init, stop when over quota). */
@RunWith(RobolectricTestRunner.class)
public class ProxyManagerTest {
    /**
     * One mebibyte, 1,048,576. It is a long, so products such as 250 * MB are computed in long
     * arithmetic.
     */
    private static final long MB = 1024 * 1024;
    private final Context app = RuntimeEnvironment.getApplication();
    /**
     * Because the tests compare the full list, any extra or missing state event fails them.
     */
    private final List<Boolean> states = new ArrayList<>();

    @Subscribe
    public void onAccelerationState(AccelerationStateEvent event) {
        states.add(event.enabled);
    }

    @Before
    public void register() {
        EventBus.getDefault().register(this);
    }

    @After
    public void unregister() {
        EventBus.getDefault().unregister(this);
    }

    /** Its own preferences, read back by the next process. */
    private SharedPreferences prefs() {
        // The test seeds "running" and "used_bytes" in this file before init, relying on
        // ProxyManager reading the same file.
        return app.getSharedPreferences("proxy_manager", Context.MODE_PRIVATE);
    }

    private static ProxyManager nextProcess(Context context) {
        // A new instance rather than getInstance(), so init must rebuild the state from
        // preferences instead of reusing the singleton's fields.
        ProxyManager next = new ProxyManager();
        next.init(context);
        return next;
    }

    @Test
    public void startAndStopAreKeptForTheNextProcess() {
        ProxyManager proxy = ProxyManager.getInstance();
        assertFalse(proxy.isProxyServerActive());
        assertTrue(proxy.start());
        assertTrue(proxy.isProxyServerActive());
        assertTrue(nextProcess(app).isProxyServerActive());

        proxy.stop();
        assertFalse(proxy.isProxyServerActive());
        assertFalse(nextProcess(app).isProxyServerActive());
        // Exactly one true from start() and one false from stop(). The two nextProcess inits must
        // post nothing.
        assertEquals(List.of(true, false), states);
    }

    @Test
    public void overQuotaStopsTheProxyAndRewardsRaiseTheQuota() {
        // the last process ran the proxy until the free 100 MB were used
        prefs().edit().putBoolean("running", true).putLong("used_bytes", 100 * MB).commit();
        ProxyManager proxy = ProxyManager.getInstance();
        proxy.init(app);
        // Right after init the seeded running flag still holds. The stop only shows once the quota
        // figures are read on the next line, which then leaves a single false event.
        assertTrue(proxy.isProxyServerActive());

        assertEquals(0, proxy.getTotalQuota() - proxy.getUsedTrafficBytes());
        assertFalse(proxy.isProxyServerActive());
        assertEquals(List.of(false), states);
        assertTrue(proxy.isQuotaExhausted());
        // With nothing left of the quota, start() refuses and returns false.
        assertFalse(proxy.start());

        // Per the expected numbers, reward type 0 adds 50 MB, taking the remainder from 0 to 50
        // MB, and start() succeeds again.
        proxy.grantReward(0); // a watched rewarded ad
        assertEquals(50 * MB, proxy.getTotalQuota() - proxy.getUsedTrafficBytes());
        assertTrue(proxy.start());
        // Reward type 2 adds 100 MB, taking the remainder from 50 to 150 MB.
        proxy.grantReward(2); // a share
        assertEquals(150 * MB, proxy.getTotalQuota() - proxy.getUsedTrafficBytes());
        // 100 MB free plus 50 plus 100 gives 250 MB. A fresh instance reads this, so the grants
        // must be persisted.
        assertEquals(250 * MB, nextProcess(app).getTotalQuota());
    }
}
