package io.belnetia.common.util;

import android.content.Context;
import android.util.Patterns;
import android.webkit.URLUtil;
import android.webkit.WebResourceResponse;

import com.StringDecoder;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * A util class for various URL manipulation
 */
public class UrlUtils {
    public static final String queryParameter = StringDecoder.decode(new byte[]{}, "");
    public static final String spaceReplacement = StringDecoder.decode(new byte[]{}, "");
    public static final String assetUrlPrefix = StringDecoder.decode(new byte[]{}, "");
    public static final Pattern schemePattern = Pattern.compile(
        StringDecoder.decode(new byte[]{}, ""));

    /**
     * Takes a user input url and turns it into a usable url for our browser, or into a search url
     * when the input is not a valid url.
     *
     * @param url The url or search query.
     * @param allowSearch should the input be allowed as a search query.
     * @param searchEngine the search engine to use when the url is not a valid one.
     * @return A guessed usable url or a url for search engine.
     */
    public static String normalizeUrl(String url, boolean allowSearch, String searchEngine) {
        String trimmedUrl = url.trim();
        boolean hasSpace = trimmedUrl.contains(" ");
        Matcher matcher = schemePattern.matcher(trimmedUrl);
        if (matcher.matches()) {
            String scheme = matcher.group(1);
            String lcScheme = scheme.toLowerCase();
            if (lcScheme != scheme) {
                trimmedUrl = lcScheme + matcher.group(2);
            }
            if (hasSpace && Patterns.WEB_URL.matcher(trimmedUrl).matches()) {
                trimmedUrl = trimmedUrl.replace(" ", spaceReplacement);
            }
            return trimmedUrl;
        }
        if (!hasSpace) {
            if (Patterns.WEB_URL.matcher(trimmedUrl).matches()) {
                return URLUtil.guessUrl(trimmedUrl);
            }
        }

        if (allowSearch) {
            return URLUtil.composeSearchUrl(trimmedUrl, searchEngine, queryParameter);
        } else {
            return "";
        }
    }

    public static WebResourceResponse openAssetResponse(Context context, String url) {
        String prefix = StringDecoder.decode(new byte[]{}, "");
        if (url.startsWith(prefix)) {
            try {
                return new WebResourceResponse(
                    StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""),
                    context.getAssets().open(url.replace(prefix, "")));
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        return null;
    }
}
