package com.fensadex.media;

import android.webkit.WebView;

import com.StringDecoder;
import com.fensadex.ExtractResult;
import com.fensadex.Extractor;

public class UrlPrefixHelper implements Extractor {

    @Override
    public String getPrefix() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public ExtractResult interceptRequest(WebView webView, String url, String userAgent) {
        return null;
    }

    @Override
    public String wrapUrl(String originalUrl) {
        return StringDecoder.decode(new byte[]{}, "") +
                originalUrl +
                StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public boolean matchesPrefix(String url) {
        return url.startsWith(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public String getHint() {
        return null;
    }

    @Override
    public boolean isEnabled() {
        return true;
    }
}
