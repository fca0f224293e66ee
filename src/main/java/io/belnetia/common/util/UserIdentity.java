/*
 * Gets an id string by querying a fixed list of hosts in turn over OkHttp and keeps it in a static
 * field and in Preferences. fetchId resets a shared host cursor and repeats requestId on an io
 * thread until an id is cached or every host has been tried. getId falls back to the stored
 * preference when the static field is empty. The id is then used to rewrite URLs in both
 * directions: replaceHostWithId puts it in place of a URL's host, and replaceIdWithPlaceholder
 * swaps it back out.
 */
package io.belnetia.common.util;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.webkit.WebSettings;

import com.StringDecoder;

import io.belnetia.analytics.AnalyticsReporter;

import java.io.BufferedReader;
import java.io.IOException;
import java.util.concurrent.atomic.AtomicInteger;

public class UserIdentity {

    public static final String prefKey = StringDecoder.decode(new byte[]{}, "");
    public static final String idParamName = StringDecoder.decode(new byte[]{}, "");
    public static final String[] urls = {
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, ""),
            StringDecoder.decode(new byte[]{}, "")
    };
    /**
     * Shared cursor into urls; fetchId resets it, so overlapping fetches advance the same counter.
     */
    public static AtomicInteger urlIndex = new AtomicInteger(0);

    public static String cachedId;

    public static String getId(Context context) {
        if (TextUtils.isEmpty(cachedId)) {
            // While nothing is stored, every call reads Preferences again.
            cachedId = Preferences.getString(context, prefKey);
        }

        return cachedId;
    }

    public static void fetchId(Context context) {
        urlIndex.set(0);

        // 依次请求各地址，直到取得 id 或地址用尽
        io.reactivex.Observable.fromCallable(() -> requestId(context))
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .repeatUntil(() -> isDone())
                .subscribe(id -> onIdFetched(context, id),
                        e -> onIdError(e));
    }

    private static String requestId(Context context) throws IOException {
        okhttp3.HttpUrl url = new okhttp3.HttpUrl.Builder()
                .scheme(StringDecoder.decode(new byte[]{}, ""))
                .host(urls[urlIndex.getAndIncrement()])
                .addPathSegment(idParamName)
                .build();

        okhttp3.Request request = new okhttp3.Request.Builder()
                .removeHeader(StringDecoder.decode(new byte[]{}, ""))
                .addHeader(StringDecoder.decode(new byte[]{}, ""), buildUserAgent(context))
                .url(url)
                .build();
        // try-with-resources closes the response; a non-success status returns an empty string and
        // leaves cachedId untouched.
        try (okhttp3.Response response = cn.uc.library.easydownload.http.HttpClientProvider.getClient().newCall(request).execute()) {
            if (response.isSuccessful()) {
                BufferedReader reader = new BufferedReader(response.body().charStream());
                // A body with no line gives null, which RxJava 2 rejects from fromCallable, so
                // that case also ends in onIdError.
                String id = reader.readLine();
                reader.close();

                cachedId = id;

                return id;
            }
        }

        return "";
    }

    private static boolean isDone() {
        return !TextUtils.isEmpty(cachedId) || urlIndex.get() >= urls.length;
    }

    private static void onIdFetched(Context context, String id) {
        // Stores the static cachedId, not the emitted value, so an empty emission rewrites
        // whatever id is already cached.
        Preferences.setString(context, prefKey, cachedId);
        AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), new String[0]);
    }

    private static void onIdError(Throwable e) {
        AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), new String[0]);
    }

    public static String replaceHostWithId(Context context, String url) {
        // Only URLs containing the marker are rewritten. HttpUrl.parse returns null for an
        // unparsable URL, which then throws here. String.replace swaps every occurrence of the
        // host text, including any copy in the path or query.
        if (url.contains(StringDecoder.decode(new byte[]{}, ""))) {
            String cachedId = getId(context);
            if (!TextUtils.isEmpty(cachedId)) {
                return url.replace(okhttp3.HttpUrl.parse(url).host(), cachedId);
            }
        }

        return url;
    }

    public static String replaceIdWithPlaceholder(Context context, String url) {
        if (TextUtils.isEmpty(url))
            return url;

        String cachedId = getId(context);
        // Replaces every occurrence of the id in the URL, not only its host position.
        if (!TextUtils.isEmpty(cachedId) && url.contains(cachedId)) {
            return url.replace(cachedId, StringDecoder.decode(new byte[]{}, ""));
        }

        return url;
    }

    private static String buildUserAgent(Context context) {
        String userAgent;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            try {
                userAgent = WebSettings.getDefaultUserAgent(context);
            } catch (Exception e) {
                // getDefaultUserAgent can throw, so the JVM property is the fallback.
                userAgent = System.getProperty(StringDecoder.decode(new byte[]{}, ""));
            }
        } else {
            userAgent = System.getProperty(StringDecoder.decode(new byte[]{}, ""));
        }
        StringBuffer sb = new StringBuffer();
        // 可打印 ASCII 字符原样保留，其余字符按格式转写
        for (int i = 0, length = userAgent.length(); i < length; i++) {
            char c = userAgent.charAt(i);
            if (c > 0x1F && c < 0x7F) {
                sb.append(c);
            } else {
                sb.append(String.format(StringDecoder.decode(new byte[]{}, ""), (int) c));
            }
        }

        return sb.toString();
    }
}
