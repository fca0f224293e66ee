/*
 * Resolves media pages into downloadable streams: a URL qualifies when it has a fixed prefix and
 * the lazily compiled pattern yields an id, and extraction fetches JSON from baseUrl plus that id
 * over OkHttp. Title, thumbnail and duration fill an ExtractResult, and each array item under the
 * streams object whose URL passes a prefix test becomes one VideoStream. Streams are sorted by
 * URL, descending. Any exception, or no qualifying streams, makes extract return null. No WebView
 * script is supplied, since both script methods return null.
 */
package com.fensadex.media;

import android.webkit.WebView;

import cn.uc.library.easydownload.http.HttpClientProvider;
import com.fensadex.VideoStream;
import com.fensadex.ErrorLogger;
import com.fensadex.ExtractResult;
import com.fensadex.Extractor;
import com.fensadex.util.ExtractorUtils;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.util.Collections;
import java.util.Comparator;
import java.util.Map;
import java.util.regex.Pattern;

import okhttp3.Request;
import okhttp3.Response;

public class MediaExtractor implements Extractor {
    /**
     * Prefix for the JSON request; extract appends the matched id directly, with no separator
     * added.
     */
    public static final String baseUrl = com.a_2.a(new byte[]{}, "");

    private Pattern pattern;

    /** Returns the first capture group of the URL pattern, or null if it does not match. */
    private String matchId(String url) {
        // The pattern is compiled on first use and then reused by both matches and extract.
        if (pattern == null) {
            pattern = Pattern.compile(com.a_2.a(new byte[]{}, ""));
        }

        return ExtractorUtils.findGroup(pattern, url, 1);
    }

    @Override
    public boolean matches(String url) {
        // The prefix test runs first, so URLs without the prefix are rejected without touching the
        // pattern.
        return url.startsWith(com.a_2.a(new byte[]{}, "")) && matchId(url) != null;
    }

    @Override
    public String getScript(String url) {
        return null;
    }

    @Override
    public String getSetupScript() {
        return null;
    }

    @Override
    public ExtractResult extract(WebView webView, final String originalUrl, String html) {
        try {
            String id = matchId(originalUrl);
            if (id == null) {
                throw new IllegalArgumentException(com.a_2.a(new byte[]{}, "") + originalUrl + com.a_2.a(new byte[]{}, ""));
            }

            String extractUrl = baseUrl + id;

            Response response = HttpClientProvider.getClient().newCall(new Request.Builder()
                    .url(extractUrl)
                    .build())
                    .execute();
            // The response is closed here because the body is never read on this path.
            if (!response.isSuccessful()) {
                response.close();
                throw new IOException(com.a_2.a(new byte[]{}, "") + response.code());
            }

            // Reading the body as a string consumes it and releases the response.
            String body = response.body().string();

            JsonObject json = new JsonParser().parse(body).getAsJsonObject();

            // A missing key makes get return null, and the resulting exception lands in the catch,
            // so extract returns null.
            String title = json.get(com.a_2.a(new byte[]{}, "")).getAsString();
            String thumbnailUrl = json.get(com.a_2.a(new byte[]{}, "")).getAsString();
            String duration = json.get(com.a_2.a(new byte[]{}, "")).getAsString();

            ExtractResult result = new ExtractResult(originalUrl, title, thumbnailUrl);
            // The duration string is parsed to a number, formatted, and stored in the errorMsg
            // field.
            result.errorMsg = ExtractorUtils.formatDuration(ExtractorUtils.parseNumber(duration));

            JsonObject streams = json.get(com.a_2.a(new byte[]{}, "")).getAsJsonObject();

            for (Map.Entry<String, JsonElement> entry : streams.entrySet()) {
                // This object only carries the title built from the map key and is never added
                // itself.
                VideoStream stream = new VideoStream();
                stream.setTitle(entry.getKey() + com.a_2.a(new byte[]{}, ""));

                JsonArray items = entry.getValue().getAsJsonArray();
                int size = items.size();

                for (int i = 0; i < size; i++) {
                    JsonObject item = items.get(i).getAsJsonObject();
                    String downloadUrl = item.get(com.a_2.a(new byte[]{}, "")).getAsString();
                    if (downloadUrl.startsWith(com.a_2.a(new byte[]{}, ""))) {
                        // Each qualifying item gets a fresh VideoStream, so streams already added
                        // are not overwritten.
                        stream = new VideoStream().setTitle(stream.getTitle());
                        stream.setUrl(downloadUrl);
                        stream.setUrls(new String[]{item.get(com.a_2.a(new byte[]{}, "")).getAsString()});
                        // The format is the second piece of the split URL; if the separator is
                        // absent, index 1 throws and extraction returns null.
                        stream.setFormat((downloadUrl.split(com.a_2.a(new byte[]{}, "")))[1]);
                        result.items.add(stream);
                    }
                }
            }

            if (result.items.size() > 0) {
                // Sort by URL in descending order
                Collections.sort(result.items, new Comparator<VideoStream>() {
                    @Override
                    public int compare(VideoStream stream1, VideoStream stream2) {
                        // Arguments are swapped, giving descending URL order.
                        return stream2.getUrl().compareTo(stream1.getUrl());
                    }
                });

                return result;
            }

        } catch (Exception e) {
            e.printStackTrace();

            // After logging, control falls through to return null.
            ErrorLogger.getInstance().logException(e, originalUrl);
        }

        return null;
    }


    @Override
    public boolean isUnsupported() {
        return false;
    }

    @Override
    public String getName() {
        return com.a_2.a(new byte[]{}, "");
    }
}
