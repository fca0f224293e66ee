/*
 * A site handler chosen by a URL prefix. Its page script wraps the original URL between two fixed
 * pieces, and it has no setup script. It marks its sites as unsupported, and extract always
 * returns null.
 */
package com.fensadex.media;

import android.webkit.WebView;

import com.StringDecoder;
import com.fensadex.ExtractResult;
import com.fensadex.Extractor;

public class UrlPrefixExtractor implements Extractor {

    @Override
    public String getName() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public ExtractResult extract(WebView webView, String url, String html) {
        return null;
    }

    @Override
    public String getScript(String originalUrl) {
        return StringDecoder.decode(new byte[]{}, "") +
                originalUrl +
                StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public boolean matches(String url) {
        // Unlike UrlKeywordExtractor, this does not check for null, so a null URL throws here.
        return url.startsWith(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public String getSetupScript() {
        return null;
    }

    @Override
    public boolean isUnsupported() {
        // True keeps the video button hidden until results arrive.
        return true;
    }
}
