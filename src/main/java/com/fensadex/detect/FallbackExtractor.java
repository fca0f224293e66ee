/*
 * Implements Extractor in the same shape as DefaultExtractor, building every string from
 * StringDecoder.decode and reporting itself as supported.
 */
package com.fensadex.detect;

import android.webkit.WebView;

import com.StringDecoder;
import com.fensadex.Extractor;
import com.fensadex.ExtractResult;

import java.util.regex.Pattern;

public class FallbackExtractor implements Extractor {
    @Override
    public String getName() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String getScript(String url) {
        // Four decoded fragments are joined with the URL inserted between each neighbouring pair.
        return StringDecoder.decode(new byte[]{},
                "") + url + StringDecoder.decode(new byte[]{}, "") + url + StringDecoder.decode(new byte[]{}, "") + url + StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String getSetupScript() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public boolean matches(String requestUrl) {
        // Compiled per call, with find, so any substring match of the request URL returns true.
        return Pattern.compile(StringDecoder.decode(new byte[]{}, ""))
                .matcher(requestUrl).find();
    }

    @Override
    public ExtractResult extract(final WebView webView, String url, String html) {
        // Always null, so a caller gets no ExtractResult from this extractor.
        return null;
    }

    @Override
    public boolean isUnsupported() {
        return false;
    }
}
