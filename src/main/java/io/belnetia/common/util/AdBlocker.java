/*
 * Singleton that decides whether a WebView request URL goes to a listed host and hands out one
 * shared empty response for blocked requests. init stores the context, reads the enabled flag
 * (default true) from Preferences and, on its first call only, creates a synchronized host set
 * that an io-thread task fills from an asset file. shouldBlock returns false until that set
 * exists, then matches against whatever lines have been loaded so far. Each match bumps a
 * persisted counter that getBlockedCount reads through the context saved by init, so init must run
 * first.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.os.Build;
import android.webkit.WebResourceResponse;

import com.StringDecoder;

import io.reactivex.Completable;
import io.reactivex.schedulers.Schedulers;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

public class AdBlocker {

    private static AdBlocker instance = new AdBlocker();

    public static final String enabledKey =  StringDecoder.decode(new byte[]{}, "");
    public static final String countKey =  StringDecoder.decode(new byte[]{}, "");

    private WebResourceResponse response;
    private Set<String> hosts;

    private boolean enabled;
    private Context context;

    public static AdBlocker getInstance() {
        return instance;
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Disabling keeps the loaded hosts in memory; only the enabled check in shouldBlock stops
     * matching. Enabling calls init, which re-reads the flag just written and loads hosts only if
     * no set exists yet.
     */
    public void setEnabled(Context context, boolean enabled) {
        this.enabled = enabled;

        Preferences.setBoolean(context, enabledKey, enabled);

        if (enabled)
            init(context);
    }

    public WebResourceResponse getEmptyResponse() {
        // Built once and reused for every blocked request; data, MIME type and encoding are null,
        // and on API 21+ the status becomes 205 (HTTP_RESET).
        if (response == null) {
            response = new WebResourceResponse(null, null, null);
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                response.setStatusCodeAndReasonPhrase(HttpURLConnection.HTTP_RESET, StringDecoder.decode(new byte[]{}, ""));
            }
        }

        return response;
    }

    public boolean shouldBlock(String url) {
        if (!enabled || url == null || hosts == null)
            return false;

        // indexOf gives -1 when the marker is absent, so start is 1 exactly in that case.
        // Otherwise the host runs from three characters past the marker (marker at 4 gives start 6
        // and a host starting at 7) up to the next delimiter, or to the end of the URL.
        int start = url.indexOf(StringDecoder.decode(new byte[]{}, "")) + 2;
        if (start == 1)
            return false;

        int end = url.indexOf(StringDecoder.decode(new byte[]{}, ""), start + 1);
        String host = end == -1 ? url.substring(start + 1) : url.substring(start + 1, end);

        // Exact, case-sensitive set lookup.
        boolean contain = hosts.contains(host);
        if (contain) {
            Preferences.setInt(context, countKey, Preferences.getIntOrDefault(context, countKey, 0) + 1);
        }

        return contain;
    }

    public void init(Context context) {
        this.context = context;

        this.enabled = Preferences.getBooleanOrDefault(context, enabledKey, true);

        // A non-null set means loading has already started, so later calls only refresh the
        // context and flag.
        if (hosts != null)
            return;

        // Synchronized because the io thread adds entries while shouldBlock reads them on other
        // threads.
        hosts = Collections.synchronizedSet(new HashSet<>());

        Completable.fromAction(() -> loadHosts(context)).subscribeOn(Schedulers.io()).subscribe();
    }

    private void loadHosts(Context context) {
        try (InputStream is = context.getAssets().open(StringDecoder.decode(new byte[]{}, ""));
             BufferedReader br = new BufferedReader(new InputStreamReader(is))) {

            String host;
            // Each line is stored untrimmed; on IOException the lines read so far stay in the set.
            while ((host = br.readLine()) != null) {
                hosts.add(host);
            }

        } catch (IOException e) {
            e.printStackTrace();
        }

    }

    public int getBlockedCount() {
        return Preferences.getIntOrDefault(this.context, countKey, 0);
    }

}
