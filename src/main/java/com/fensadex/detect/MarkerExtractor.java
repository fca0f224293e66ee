/*
 * Implements an Extractor whose setup script, page script, name and match marker all come from
 * StringDecoder.decode calls; matches checks text for the decoded marker.
 */
package com.fensadex.detect;

import android.text.TextUtils;
import android.webkit.WebView;

import com.StringDecoder;
import com.fensadex.ExtractResult;
import com.fensadex.Extractor;

public class MarkerExtractor implements Extractor {

    @Override
    public String getSetupScript() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String getScript(String url) {
        // The url is inserted three times between decoded segments, so the result is four decoded
        // pieces joined around three copies of url.
        return StringDecoder.decode(new byte[]{}, "") + url + StringDecoder.decode(new byte[]{}, "") + url
                + StringDecoder.decode(new byte[]{}, "") + url
                + StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String getName() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public boolean matches(String text) {
        // TextUtils.isEmpty runs first, so null or empty text returns false before contains is
        // reached.
        return !TextUtils.isEmpty(text) && text.contains(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public ExtractResult extract(WebView webView, String url, String html) {
        return null;
    }

    @Override
    public boolean isUnsupported() {
        return false;
    }
}
