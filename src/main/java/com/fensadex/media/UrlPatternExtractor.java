/*
 * Recognizes page URLs with a regular expression and builds script text around a URL for the
 * Extractor interface. The pattern is compiled on the first matches call and reused after that.
 */
package com.fensadex.media;

import android.text.TextUtils;
import android.webkit.WebView;

import com.StringDecoder;
import com.fensadex.ExtractResult;
import com.fensadex.Extractor;

import java.util.regex.Pattern;

public class UrlPatternExtractor implements Extractor {

    /**
     * Stays null until matches first runs.
     */
    private Pattern urlPattern;

    @Override
    public String getName() {
        return StringDecoder.decode(new byte[]{}, "");
    }



    @Override
    public String getScript(String url) {
        // The URL is inserted twice, between three decoded fragments, without escaping.
        return StringDecoder.decode(new byte[]{}, "")
                + url
                + StringDecoder.decode(new byte[]{}, "")
                + url
                + StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String getSetupScript() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public boolean matches(String url) {
        if (urlPattern == null) {
            urlPattern = Pattern.compile(StringDecoder.decode(new byte[]{}, ""));
        }

        // A null or empty URL never matches. find accepts a match anywhere in the URL, not only
        // one covering the whole string.
        return !TextUtils.isEmpty(url) && urlPattern.matcher(url).find();
    }

    @Override
    public ExtractResult extract(WebView view, String url, String html) {
        return null;
    }

    @Override
    public boolean isUnsupported() {
        return false;
    }
}
