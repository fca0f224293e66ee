package com.fensadex.detect;

import android.text.TextUtils;
import android.webkit.WebView;
import com.StringDecoder;
import com.fensadex.ExtractResult;
import com.fensadex.Extractor;

public class WebExtractor implements Extractor {
    @Override
    public String getBaseUrl() { return StringDecoder.decode(new byte[]{}, ""); }
    @Override
    public boolean needsPageLoad() { return false; }
    @Override
    public String buildPrefix() { return StringDecoder.decode(new byte[]{}, ""); }
    @Override
    public String buildUrl(String shortcode) {
        return StringDecoder.decode(new byte[]{}, "") + shortcode
                + StringDecoder.decode(new byte[]{}, "") + shortcode
                + StringDecoder.decode(new byte[]{}, "") + shortcode
                + StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public boolean isMediaUrl(String url) {
        if (TextUtils.isEmpty(url)) return false;
        String k = url.toLowerCase();
        return k.contains(StringDecoder.decode(new byte[]{}, ""))
                && k.contains(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public ExtractResult extractFromWebView(WebView webView, String postId, String webUrl) {
        return null;
    }
}
