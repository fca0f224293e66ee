package com.fensadex.detect;

import android.webkit.WebView;

import com.StringDecoder;
import com.fensadex.ExtractResult;
import com.fensadex.Extractor;

import okhttp3.s;

public class UrlSiteExtractor implements Extractor {


    @Override
    public String getName() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String getRequestUrl(String videoUrl) {
        return StringDecoder.decode(new byte[]{}, "") + videoUrl
                + StringDecoder.decode(new byte[]{}, "") + videoUrl
                + StringDecoder.decode(new byte[]{}, "") + videoUrl
                + StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public boolean matches(String url) {
        return s.e(url) != null;
    }

    @Override
    public String getDescription() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public ExtractResult extract(WebView webView, String url, String html) {
        return null;
    }

    @Override
    public boolean supportsWebView() {
        return true;
    }
}
