/*
 * Creates a WebView with JavaScript and DOM storage enabled at construction.
 */
package io.belnetia.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.webkit.WebSettings;
import android.webkit.WebView;

/**
 * The web view of a tab: scripts and DOM storage on, for the pages and for the video extraction scripts.
 */
public class CustomWebView extends WebView {

    @SuppressLint("SetJavaScriptEnabled")
    public CustomWebView(Context context) {
        super(context);
        WebSettings settings = getSettings();
        // Injected extractor scripts run only while JavaScript is enabled.
        settings.setJavaScriptEnabled(true);
        settings.setDomStorageEnabled(true);
    }
}
