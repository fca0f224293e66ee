/*
 * Implements the Extractor contract for web pages: matches accepts a URL only when its lower-cased
 * form contains two StringDecoder values, getScript splices the URL three times between four
 * decoded fragments, and extract returns null.
 */
package com.fensadex.detect;

import android.text.TextUtils;
import android.webkit.WebView;
import com.StringDecoder;
import com.fensadex.ExtractResult;
import com.fensadex.Extractor;

public class WebExtractor implements Extractor {
    @Override
    public String getName() { return StringDecoder.decode(new byte[]{}, ""); }
    @Override
    public boolean isUnsupported() { return false; }
    @Override
    public String getSetupScript() { return StringDecoder.decode(new byte[]{}, ""); }
    @Override
    public String getScript(String url) {
        return StringDecoder.decode(new byte[]{}, "") + url
                + StringDecoder.decode(new byte[]{}, "") + url
                + StringDecoder.decode(new byte[]{}, "") + url
                + StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public boolean matches(String url) {
        // Null or empty URLs are rejected here, before toLowerCase would throw on null.
        if (TextUtils.isEmpty(url)) return false;
        String lowerUrl = url.toLowerCase();
        // Both substrings must appear, in any order or position.
        return lowerUrl.contains(StringDecoder.decode(new byte[]{}, ""))
                && lowerUrl.contains(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public ExtractResult extract(WebView webView, String url, String html) {
        return null;
    }
}
