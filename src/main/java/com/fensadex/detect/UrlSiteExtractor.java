/*
 * Claims any URL that okhttp can parse as http or https, and builds a script around it, but marks
 * itself unsupported and extracts nothing.
 */
package com.fensadex.detect;

import android.webkit.WebView;

import com.StringDecoder;
import com.fensadex.ExtractResult;
import com.fensadex.Extractor;

import okhttp3.HttpUrl;

public class UrlSiteExtractor implements Extractor {


    @Override
    public String getName() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String getScript(String url) {
        // The URL is placed between four decoded pieces, so it appears three times in the returned
        // script.
        return StringDecoder.decode(new byte[]{}, "") + url
                + StringDecoder.decode(new byte[]{}, "") + url
                + StringDecoder.decode(new byte[]{}, "") + url
                + StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public boolean matches(String url) {
        // HttpUrl.parse returns null for malformed or non-http(s) URLs, so only those fail to
        // match.
        return HttpUrl.parse(url) != null;
    }

    @Override
    public String getSetupScript() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public ExtractResult extract(WebView webView, String url, String html) {
        // No result is built from the WebView or HTML.
        return null;
    }

    @Override
    public boolean isUnsupported() {
        return true;
    }
}
