package com.fensadex.media;

import android.webkit.WebView;

import com.StringDecoder;
import com.fensadex.ExtractResult;
import com.fensadex.Extractor;

public class DefaultSniffer implements Extractor {
    @Override
    public boolean accepts(String url) {
        return url.contains(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public String wrapUrl(String url) {
        return StringDecoder.decode(new byte[]{}, "") + url + StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public boolean isEnabled() {
        return true;
    }

    @Override
    public String getName() {
        return null;
    }

    @Override
    public String getTag() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public ExtractResult sniff(WebView webView, String url, String urlTitle) {
        return null;
    }
}
