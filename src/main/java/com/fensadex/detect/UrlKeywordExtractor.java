/*
 * A site handler matched by a substring of the URL. It supplies a setup script, and a page script
 * built around the page URL. It never extracts in Java: extract always returns null, so results
 * can come only from the injected scripts.
 */
package com.fensadex.detect;

import android.text.TextUtils;
import android.webkit.WebView;

import com.fensadex.ExtractResult;
import com.fensadex.Extractor;

public class UrlKeywordExtractor implements Extractor {
    @Override
    public String getSetupScript() {
        return com.a_2.a(new byte[]{}, "");
    }

    @Override
    public String getName() {
        return com.a_2.a(new byte[]{}, "");
    }

    @Override
    public boolean matches(String url) {
        // A null or empty URL never matches. Otherwise the match is a plain contains check.
        return !TextUtils.isEmpty(url) && url.contains(com.a_2.a(new byte[]{}, ""));
    }

    @Override
    public String getScript(String url) {
        // The page URL is inserted three times between fixed pieces of text.
        return com.a_2.a(new byte[]{}, "") + url + com.a_2.a(new byte[]{}, "") + url + com.a_2.a(new byte[]{}, "") + url + com.a_2.a(new byte[]{}, "");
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
