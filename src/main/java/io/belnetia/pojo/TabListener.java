/*
 * Mirrors the WebViewClient and WebChromeClient callbacks, so a screen hears all of a tab's web
 * events through one listener. The video callbacks report the three outcomes of extraction, each
 * with a supported flag. onBlocked, onFileLoaded and onDownloadRequested carry the tab's other
 * notices.
 */
package io.belnetia.pojo;

import android.graphics.Bitmap;
import android.os.Message;
import android.view.View;
import android.webkit.ConsoleMessage;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;

import com.fensadex.ExtractResult;
import com.fensadex.Extractor;

/**
 * What a WebTab reports to the screen that shows it: its page, its web clients and its video extraction.
 */
public interface TabListener {

    void onProgressChanged(WebView view, int newProgress);

    void onPageStarted(WebView view, String url, Bitmap favicon);

    void onPageFinished(WebView view, String url);

    void onVisitedHistoryUpdated(WebView view, String url, boolean isReload);

    void onReceivedTitle(WebView view, String title);

    void onPageIconReceived(WebView view, Bitmap icon);

    void onReceivedError(WebView view, WebResourceRequest request, int errorCode, CharSequence description);

    /**
     * Mirrors WebViewClient: true means the listener handles the URL itself and the web view does
     * not load it.
     */
    boolean shouldOverrideUrlLoading(WebView view, String url);

    /**
     * Mirrors WebViewClient: returning null lets the web view load the request normally.
     */
    WebResourceResponse shouldInterceptRequest(WebView view, String url);

    void onShowCustomView(View view, WebChromeClient.CustomViewCallback callback);

    void onHideCustomView();

    /**
     * Mirrors WebChromeClient.onCreateWindow: true means the listener will deliver a new WebView
     * through resultMsg.
     */
    boolean onCreateWindow(WebView view, boolean isDialog, boolean isUserGesture, Message resultMsg);

    boolean onConsoleMessage(ConsoleMessage consoleMessage);

    void onVideoInfoParsed(String url, Extractor extractor, boolean supported);

    void onVideoListParsed(String url, ExtractResult[] results, boolean supported);

    void onVideoParseError(String url, Throwable error, boolean supported);

    void onFileLoaded(String url, boolean supported);

    void onDownloadRequested(String url, String title, String message);

    void onBlocked(boolean blocked);
}
