/*
 * The contract between UrlResolver and a site handler. It covers matching a URL, the scripts
 * injected into the page, and the optional Java-side extraction from the WebView, URL and HTML.
 */
package com.fensadex;

import android.webkit.WebView;

/**
 * A site handler of the video detection: it says which pages it takes, which script to run in them
 * and how to turn a page into an {@link ExtractResult}.
 */
public interface Extractor {
    String getName();

    /** Script run before {@link #getScript(String)}; may be null. */
    String getSetupScript();

    /** Script that extracts the videos of the page at url; null or empty for the default one. */
    String getScript(String url);

    /**
     * UrlResolver asks the handlers in a fixed order and uses the first one that returns true.
     */
    boolean matches(String url);

    ExtractResult extract(WebView webView, String url, String html) throws Exception;

    /** True for a site without a video handler: the video button stays hidden until results arrive. */
    boolean isUnsupported();
}
