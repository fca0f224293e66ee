/*
 * Implements the Extractor contract as a fallback that marks itself unsupported. A URL matches
 * when it contains a decoded marker string, the script is the URL wrapped between two decoded
 * fragments, and both the setup script and the extraction result are null.
 */
package com.fensadex.media;

import android.webkit.WebView;

import com.StringDecoder;
import com.fensadex.ExtractResult;
import com.fensadex.Extractor;

public class DefaultSniffer implements Extractor {
    @Override
    public boolean matches(String url) {
        return url.contains(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public String getScript(String url) {
        return StringDecoder.decode(new byte[]{}, "") + url + StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public boolean isUnsupported() {
        return true;
    }

    @Override
    public String getSetupScript() {
        return null;
    }

    @Override
    public String getName() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public ExtractResult extract(WebView webView, String url, String html) {
        return null;
    }
}
