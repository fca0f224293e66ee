/*
 * Implements Extractor as a supported sniffer whose extraction only fetches the URL over HTTP with
 * the shared client and writes the response body to the log. Matching and the script are built
 * from decoded strings, and the script embeds the URL three times.
 */
package com.fensadex.media;

import android.text.TextUtils;
import android.util.Log;
import android.webkit.WebView;

import com.StringDecoder;
import com.fensadex.ExtractResult;
import com.fensadex.Extractor;

import java.io.IOException;

import cn.uc.library.easydownload.http.HttpClientProvider;
import okhttp3.Request;

public class HttpLogSniffer implements Extractor {

    @Override
    public boolean matches(String url) {
        // TextUtils.isEmpty is checked first, so a null or empty URL returns false before
        // startsWith could throw.
        return !TextUtils.isEmpty(url) && url.startsWith(StringDecoder.decode(new byte[]{}, ""))
                && url.contains(StringDecoder.decode(new byte[]{}, ""));
    }

    @Override
    public boolean isUnsupported() {
        return false;
    }

    @Override
    public String getName() {
        return StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public String getScript(String url) {
        return StringDecoder.decode(new byte[]{}, "") + url +
                StringDecoder.decode(new byte[]{}, "") + url +
                StringDecoder.decode(new byte[]{}, "") +url +
                StringDecoder.decode(new byte[]{}, "");
    }

    @Override
    public ExtractResult extract(WebView view, String url, String html) throws Exception {
        // execute() is synchronous, so the calling thread blocks until the whole body is read;
        // only IOException is caught, and other exceptions reach the caller through the throws
        // clause.
        try {
            // Fetches the page body and only logs it; no result is produced
            String log = HttpClientProvider.getClient().newCall(new Request.Builder().url(url).build()).execute().body().string();
            Log.e(StringDecoder.decode(new byte[]{}, ""), log);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return null;
    }

    @Override
    public String getSetupScript() {
        return StringDecoder.decode(new byte[]{}, "");
    }
}
