/*
 * Meters the app's own network use while the acceleration relay is on, against a quota of a free
 * allowance plus earned rewards. Usage is the growth of this app's received-plus-sent byte
 * counters between countTraffic calls. Those calls run on every start, stop and usage query, and
 * the results persist to private preferences. start refuses until init has loaded the preferences.
 * State changes hold the instance lock, while events and the nested stop run outside it, so a
 * subscriber that calls back in does not run under the lock.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.content.SharedPreferences;
import android.net.TrafficStats;
import android.os.Process;
import android.webkit.WebView;

import org.greenrobot.eventbus.EventBus;

import io.belnetia.flags.AccelerationStateEvent;
import io.belnetia.relay.RelayServer;

/**
 * The acceleration proxy: whether it runs, the data quota (a free amount plus the rewards) and the app's
 * traffic counted while it runs, kept in preferences of its own. Each start and stop is posted as a
 * {@link AccelerationStateEvent}. The starts and stops, the accelerated hosts, the web views and the commands are handed to
 * the relay server.
 */
public class ProxyManager {

    private static final String PREFS_NAME = "proxy_manager";
    private static final String KEY_RUNNING = "running";
    private static final String KEY_USED = "used_bytes";
    private static final String KEY_REWARDS = "reward_bytes";

    /**
     * 100 MiB, always granted.
     */
    private static final long FREE_QUOTA = 100L * 1024 * 1024;
    /** The data granted for a watched rewarded ad (reward type 0) and for a share (type 2). */
    private static final long AD_REWARD = 50L * 1024 * 1024;
    /**
     * 100 MiB per share.
     */
    private static final long SHARE_REWARD = 100L * 1024 * 1024;

    private static ProxyManager instance;

    private final RelayServer relay = new RelayServer();
    private SharedPreferences prefs;
    /**
     * When true, getUsedTrafficBytes stops the relay once usage reaches the quota. Not persisted,
     * so it starts false after each restart.
     */
    private boolean stopWhenOverQuota;
    private boolean running;
    private long usedBytes;
    private long rewardBytes;
    /** The app's traffic counter at the last count while running, or -1. */
    private long lastTraffic = -1;

    public static synchronized ProxyManager getInstance() {
        if (instance == null) {
            instance = new ProxyManager();
        }
        return instance;
    }

    public synchronized void init(Context context) {
        prefs = context.getApplicationContext().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
        running = prefs.getBoolean(KEY_RUNNING, false);
        usedBytes = prefs.getLong(KEY_USED, 0L);
        rewardBytes = prefs.getLong(KEY_REWARDS, 0L);
        // Resumes a relay that was running at the last save. The new baseline means traffic from
        // before this point is not counted.
        if (running) {
            relay.open();
            lastTraffic = appTraffic();
        }
    }

    public synchronized void setStopWhenOverQuota(boolean stopWhenOverQuota) {
        this.stopWhenOverQuota = stopWhenOverQuota;
    }

    public synchronized boolean isProxyServerActive() {
        return running;
    }

    /** Starts the proxy; false (and stopped) when the quota is used up. */
    public boolean start() {
        boolean started;
        synchronized (this) {
            countTraffic();
            // Counts first, so the check uses current usage. Example: 120 MiB used with 50 MiB of
            // rewards gives a quota of 150 MiB, so it starts. At 150 MiB used it refuses.
            started = prefs != null && usedBytes < getTotalQuota();
            if (started) {
                relay.open();
                lastTraffic = appTraffic();
                running = true;
                save();
            }
        }
        // Posted after releasing the lock, so subscribers run without holding it.
        if (started) {
            EventBus.getDefault().post(new AccelerationStateEvent(true));
        } else if (isProxyServerActive()) {
            // A refused start while still running shuts the relay down, and posts the off event.
            stop();
        }
        return started;
    }

    public void stop() {
        synchronized (this) {
            // Counts the last stretch before closing, so the bytes up to this stop are billed.
            countTraffic();
            relay.close();
            // -1 makes countTraffic do nothing until the next start sets a baseline.
            lastTraffic = -1;
            running = false;
            save();
        }
        // Posted even when the relay was already stopped.
        EventBus.getDefault().post(new AccelerationStateEvent(false));
    }

    /** The app's traffic counted while the proxy runs; when it reaches the quota the proxy stops if set to. */
    public long getUsedTrafficBytes() {
        boolean over;
        long used;
        synchronized (this) {
            countTraffic();
            used = usedBytes;
            // Auto-stop needs the relay running and the flag set. The value returned is the usage
            // read before any stop.
            over = running && stopWhenOverQuota && usedBytes >= getTotalQuota();
        }
        if (over) {
            stop();
        }
        return used;
    }

    public synchronized long getTotalQuota() {
        return FREE_QUOTA + rewardBytes;
    }

    public boolean isQuotaExhausted() {
        // Goes through getUsedTrafficBytes, so the check can itself stop the relay.
        return getUsedTrafficBytes() >= getTotalQuota();
    }

    public synchronized void grantReward(int type) {
        // Type 0 adds 50 MiB and type 2 adds 100 MiB. Any other type adds nothing and saves
        // nothing.
        long bytes = type == 0 ? AD_REWARD : type == 2 ? SHARE_REWARD : 0L;
        if (bytes > 0) {
            rewardBytes += bytes;
            save();
        }
    }

    public void addHost(String host) {
        // These pass-through calls take no lock and go straight to the relay, whether or not it is
        // running.
        relay.addHost(host);
    }

    public void removeHost(String host) {
        relay.removeHost(host);
    }

    /** Sends a command about a host to the relay server. */
    public void sendToRelay(String command, String host) {
        relay.send(command, host);
    }

    public void registerWebView(WebView webView) {
        relay.registerWebView(webView);
    }

    public void unregisterWebView(WebView webView) {
        relay.unregisterWebView(webView);
    }

    private void countTraffic() {
        if (running && lastTraffic >= 0) {
            long now = appTraffic();
            // Only growth is billed. If the counter falls, the baseline simply moves down to the
            // new value.
            if (now > lastTraffic) {
                usedBytes += now - lastTraffic;
                save();
            }
            // Moving the baseline every time stops a later call from billing the same bytes twice.
            lastTraffic = now;
        }
    }

    private static long appTraffic() {
        long rx = TrafficStats.getUidRxBytes(Process.myUid());
        long tx = TrafficStats.getUidTxBytes(Process.myUid());
        // TrafficStats returns a negative value when it cannot count, and that is treated as 0.
        return Math.max(rx, 0L) + Math.max(tx, 0L);
    }

    private void save() {
        if (prefs != null) {
            // apply() writes in the background, so a crash right after may lose the last saved
            // values.
            prefs.edit()
                    .putBoolean(KEY_RUNNING, running)
                    .putLong(KEY_USED, usedBytes)
                    .putLong(KEY_REWARDS, rewardBytes)
                    .apply();
        }
    }
}
