/*
 * Each tab owns a WebView inside a SwipeRefreshLayout and a WebViewLoader that runs extraction for
 * the tab's URL and reports back through the Listener callbacks. The inner ViewClient and
 * ChromeClient forward page events, and the loader callbacks forward results, to one TabListener.
 * Page start, finish, history, title, icon, download requests and loader results are queued in
 * pendingActions while no listener is attached and replayed in order once one is set. The url,
 * title, favicon, progress and items fields are kept current from these callbacks so a listener
 * attached later can read them. destroy() tears down the WebView and must be the last call on a
 * tab.
 */
package io.belnetia.pojo;

import android.annotation.TargetApi;
import android.app.AlertDialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.os.Build;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.webkit.ConsoleMessage;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;

import androidx.swiperefreshlayout.widget.SwipeRefreshLayout;

import com.StringDecoder;
import com.fensadex.ErrorLogger;
import com.fensadex.ExtractResult;
import com.fensadex.Extractor;
import com.fensadex.UrlResolver;

import io.belnetia.analytics.AnalyticsReporter;
import io.belnetia.common.ui.CustomWebView;
import io.belnetia.common.util.ExtractorCache;
import io.belnetia.common.util.Preferences;
import io.belnetia.common.util.ProxyManager;
import io.belnetia.common.util.UserIdentity;
import io.belnetia.common.util.WebViewLoader;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class WebTab implements WebViewLoader.Listener {
    public static final String label = StringDecoder.decode(new byte[]{}, "");
    
    /**
     * Built from the creation time in milliseconds followed by the hash code, e.g. time 5000 and
     * hash 42 give "500042"; two tabs get the same id only if both parts match.
     */
    private String id;
    private WebView webView;
    /**
     * Set with host rewrite by the constructor and loadUrl, verbatim by startExtraction, and from
     * page start, finish and history callbacks, so it follows the WebView. Loader callbacks
     * compare their url with it to tell stale results apart.
     */
    private String url;
    // Callbacks queued while no listener is attached
    private List<Runnable> pendingActions = new ArrayList<>();
    /**
     * Latest extraction results; set only by onResult when its url still matches, and cleared by
     * reset().
     */
    private ExtractResult items[];
    private WebTab parent;
    private String title;
    private Bitmap favicon;
    private WebViewLoader loader;
    private TabListener listener;
    /**
     * Last value from onProgressChanged, replayed to each newly attached listener.
     */
    private int progress;
    private SwipeRefreshLayout refreshLayout;
    private String guideKey;

    /**
     * Stores the rewritten url but does not load it; reloadUrl() or loadUrl() does that.
     */
    public WebTab(Context context, String url) {
        this.url = UserIdentity.replaceHostWithId(context, url);
        this.id = String.valueOf(System.currentTimeMillis()) + String.valueOf(this.hashCode());
        this.webView = new CustomWebView(context);
        refreshLayout = new SwipeRefreshLayout(context);
        webView.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        refreshLayout.setLayoutParams(new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
        refreshLayout.addView(webView);
        // The loader gets this tab as its Listener, so extraction outcomes arrive through the
        // loader callbacks below.
        loader = new WebViewLoader(webView, this);
        webView.setWebViewClient(new ViewClient());
        webView.setWebChromeClient(new ChromeClient());
        // Pull-to-refresh reloads the page; onPageFinished later turns the spinner off.
        refreshLayout.setOnRefreshListener(() -> this.reloadPage());
        // Posted to the WebView's queue, so ProxyManager registration runs on the UI thread after
        // the constructor has returned.
        webView.post(() -> this.initWebView());
    }

    private void reloadPage() {
        webView.reload();
    }

    private void initWebView () {
        ProxyManager.getInstance().registerWebView(webView);
    }

    /**
     * Stores the url without host rewrite, so the cache key and the url checks in the loader
     * callbacks use this exact string. A cache hit is reported at once through onResult, which
     * caches the items again and adds their count to the stored total; a miss starts the loader.
     */
    public void startExtraction(String url) {
        this.url = url;
        ExtractResult[] result = ExtractorCache.get(url);
        if (result != null) {
            onResult(url, result, WebViewLoader.isValidExtractor(UrlResolver.resolve(url)));
        } else {
            loader.load(url);
        }
    }

    public ExtractResult[] getVideos() {
        return items;
    }

    public int getExtractState() {
        return loader.getState();
    }

    public boolean isLoadCompleted () {
        return loader.getState() == 3;
    }

    public boolean isParseFailed() {
        return loader.getState() == 4;
    }

    public String getGuideKey () {
        return guideKey;
    }

    public void setGuideKey (String guideKey) {
        this.guideKey = guideKey;
    }

    /**
     * Clears results and cancels the loader but leaves the WebView and queued actions alone, so
     * the tab can extract again.
     */
    public void reset () {
        items = null;
        loader.cancel();
    }

    public String getId() {
        return id;
    }

    /**
     * Attaching runs every queued action in insertion order, removing each after it runs, then
     * sends the current progress so a progress display catches up. Passing null discards the
     * queue, so events received before that never reach any listener.
     */
    public void setTabListener(TabListener listener) {
        this.listener = listener;

        if (listener == null) {
            pendingActions.clear();
        } else {
            Iterator<Runnable> iterator = pendingActions.iterator();
            while (iterator.hasNext()) {
                iterator.next().run();
                iterator.remove();
            }
            listener.onProgressChanged(webView, progress);
        }
    }

    public WebTab getParent () {
        return parent;
    }

    /**
     * Also true while loading, because goBackOrStop then stops the load instead of going back.
     */
    public boolean canNavigateBack() {
        return isProgressing() || webView.canGoBack();
    }

    /**
     * Stopping takes priority over history: a page at 60 percent progress is stopped, not left.
     * False means neither applied and the caller must handle back itself.
     */
    public boolean goBackOrStop () {
        if (isProgressing()) {
            webView.stopLoading();
            return true;
        }

        if (webView.canGoBack()) {
            webView.goBack();
            return true;
        }
        return false;
    }

    public String getTitle() {
        return title;
    }

    public void setParent (WebTab parent) {
        this.parent = parent;
    }

    /**
     * Falls back to the url when no title has arrived yet.
     */
    public void initTitle() {
        if (TextUtils.isEmpty(title)) {
            title = url;
        }
    }

    public void onPause() {
        this.webView.onPause();
        // pauseTimers affects every WebView in the process, not only this tab's.
        this.webView.pauseTimers();
    }

    public void onResume() {
        this.webView.onResume();
        this.webView.resumeTimers();
    }

    /**
     * The view is unregistered and detached before its clients are cleared and it is destroyed;
     * queued actions are dropped and the loader cancelled and unbound before that.
     */
    public void destroy() {
        ProxyManager.getInstance().unregisterWebView(webView);

        ViewParent parent = webView.getParent();
        if (parent != null) {
            ViewGroup viewGroup = (ViewGroup) parent;
            viewGroup.removeView(webView);
        }

        pendingActions.clear();
        reset();
        loader.unbind();
        setParent(null);
        webView.setWebChromeClient(null);
        webView.setWebViewClient(null);
        webView.loadUrl(StringDecoder.decode(new byte[]{}, ""));
        webView.destroy();
    }

    /**
     * Loads the stored url rather than calling reload, so a url changed by loadUrl or
     * startExtraction is used.
     */
    public void reloadUrl() {
        webView.loadUrl(url);
    }

    public WebView getWebView() {
        return webView;
    }

    public View getView () {
        return refreshLayout;
    }

    public boolean isProgressing () {
        // WebView progress runs from 0 to 100, so anything under 100 counts as still loading.
        return webView.getProgress() < 100;
    }

    public Bitmap getFavicon() {
        return favicon;
    }

    public String getCurrentTitle() {
        return title;
    }

    public String getUrl() {
        return url;
    }

    public void reloadOrStop() {
        // Same threshold as isProgressing.
        if (webView.getProgress() < 100) {
            webView.stopLoading();
        } else {
            webView.reload();
            webView.requestFocus();
        }
    }

    public void loadUrl (String input) {
        // Same host rewrite as the constructor.
        url = UserIdentity.replaceHostWithId(webView.getContext(), input);
        reloadUrl();
    }

    // Loader
    @Override
    public void onExtractorFound(String url, Extractor extractor, boolean supported) {
        // Callbacks for a url the tab has left are dropped here before any logging, unlike
        // onResult and onError, which record first.
        if (!url.equals(getUrl())) {
            return;
        }

        if (supported) {
            AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), ErrorLogger.toLogKey(url));
        } else {
            AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), ErrorLogger.toLogKey(url));
        }

        // Delivered now if a listener is attached, otherwise queued; the runnable checks listener
        // again because it may run later from setTabListener.
        final Runnable itemsRunnable = () -> {
            if (listener != null) {
                listener.onVideoInfoParsed(url, extractor, supported);
            }
        };
        if (listener != null) {
            itemsRunnable.run();
        } else {
            pendingActions.add(itemsRunnable);
        }
    }

    @Override
    public void onResult(String url, ExtractResult[] items, boolean supported) {
        // Caching and the stored count happen before the url check, so results for a page the tab
        // has left are still cached and counted.
        ExtractorCache.put(url, items);

        Context context = webView.getContext();
        // The stored total grows by the number of results, e.g. a stored 5 plus 3 items saves 8; a
        // missing key counts as 0, and items must be non-null since its length is read.
        int extractCount = Preferences.getIntOrDefault(context, StringDecoder.decode(new byte[]{}, ""), 0) + items.length;
        Preferences.setInt(context, StringDecoder.decode(new byte[]{}, ""), extractCount);
        if (!url.equals(getUrl())) {
            if (supported) {
                AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ErrorLogger.toLogKey(url));
            } else {
                AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ErrorLogger.toLogKey(url));
            }
            return;
        }

        if (supported) {
            AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), ErrorLogger.toLogKey(url));
        } else {
            AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ErrorLogger.toLogKey(url));
        }

        // Kept on the tab so getVideos() returns them even while delivery is queued.
        this.items = items;
        // Logging sits inside the runnable, so a queued result dropped by setTabListener(null) is
        // never logged here.
        final Runnable itemsRunnable = () -> {
            if (listener != null) {
                if (supported) {
                    AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ErrorLogger.toLogKey(url));
                } else {
                    AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""),
                            StringDecoder.decode(new byte[]{}, ""), ErrorLogger.toLogKey(url));
                }

                listener.onVideoListParsed(url, items, supported);
            }
        };

        if (listener != null) {
            itemsRunnable.run();
        } else {
            pendingActions.add(itemsRunnable);
        }
    }

    @Override
    public void onError(String url, Throwable throwable, boolean supported) {
        // The exception is recorded for every url, stale or not.
        ErrorLogger.getInstance().logException(throwable, url);
        if (!url.equals(getUrl())) {
            if (supported) {
                AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""), ErrorLogger.toLogKey(url));
            } else {
                AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ErrorLogger.toLogKey(url));
            }

            return;
        }

        if (supported) {
            AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), ErrorLogger.toLogKey(url));
        } else {
            AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(
                            new byte[]{}, ""), ErrorLogger.toLogKey(url));
        }

        final Runnable failedRunnable = () -> {
            if (listener != null) {
                listener.onVideoParseError(url, throwable, supported);
            }
        };
        if (listener != null) {
            failedRunnable.run();
        } else {
            pendingActions.add(failedRunnable);
        }
    }

    @Override
    public void onNoResult(String url, boolean supported) {
        // No check against the current url here, so a no-result for a page the tab has left still
        // reaches the listener.
        if (supported) {
            AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""),
                    StringDecoder.decode(new byte[]{}, ""), ErrorLogger.toLogKey(url));
        } else {
            AnalyticsReporter.logMessage(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""), ErrorLogger.toLogKey(url));
        }

        final Runnable successRunnable = () -> {
            if (listener != null) {
                listener.onFileLoaded(url, supported);
            }
        };
        if (listener != null) {
            successRunnable.run();
        } else {
            pendingActions.add(successRunnable);
        }
    }

    @Override
    public void onShowDownloadDialog(String url, String title, String message) {
        // No url check; the request is queued like page events when no listener is attached.
        final Runnable dialogRunnable = () -> {
            if (listener != null) {
                listener.onDownloadRequested(url, title, message);
            }
        };
        if (listener != null) {
            dialogRunnable.run();
        } else {
            pendingActions.add(dialogRunnable);
        }
    }

    @Override
    public void onBlock(boolean blocked) {
        // Not queued: with no listener attached the blocked state is lost.
        if (listener != null) {
            listener.onBlocked(blocked);
        }
    }

    public void runScript(String script) {
        loader.evaluate(script);
    }

    /**
     * Forwards navigation events to the listener and keeps url in step with the page; error and
     * interception hooks go straight to the listener, while page lifecycle events are queued when
     * none is attached.
     */
    private class ViewClient extends WebViewClient {

        @Override
        @TargetApi(Build.VERSION_CODES.M)
        public void onReceivedError(WebView view, WebResourceRequest request,
                                    WebResourceError error) {
            // Errors are not queued; without a listener only the default handling runs.
            if (listener != null) {
                listener.onReceivedError(view, request, error.getErrorCode(), error.getDescription());
            }
            super.onReceivedError(view, request, error);
        }

        @Override
        public void onReceivedHttpError(WebView view, WebResourceRequest request, WebResourceResponse errorResponse) {
            // getStatusCode and getReasonPhrase need API 21, so older devices skip the listener
            // but still reach super.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                if (listener != null) {
                    listener.onReceivedError(view, request, errorResponse.getStatusCode(), errorResponse.getReasonPhrase());
                }
            }
            super.onReceivedHttpError(view, request, errorResponse);
        }

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The listener decides whether the tab handles navigation itself; without one the
            // default WebView behaviour applies.
            if (listener != null) {
                return listener.shouldOverrideUrlLoading(view, url);
            }
            return super.shouldOverrideUrlLoading(view, url);
        }

        @TargetApi(21)
        @Override
        public boolean shouldOverrideUrlLoading(WebView webView, WebResourceRequest request) {
            // Converts to the string form so both overloads share one decision.
            String url = request.getUrl().toString();
            return shouldOverrideUrlLoading(webView, url);
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                // Reuses the string overload so interception logic lives in one place.
                String url = request.getUrl().toString();
                return shouldInterceptRequest(view, url);
            } else {
                return super.shouldInterceptRequest(view, request);
            }
        }

        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, String url) {
            if (listener != null) {
                WebResourceResponse ret  = listener.shouldInterceptRequest(view, url);
                // A null from the listener lets the WebView fetch the resource normally.
                if (ret != null) {
                    return ret;
                }
            }
            return super.shouldInterceptRequest(view, url);
        }

        @Override
        public void onPageStarted(final WebView view, final String url, final Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // Updating url here makes loader results for the previous page fail the url checks.
            WebTab.this.url = url;

            final Runnable pageStartRunnable = () -> {
                if (listener != null) {
                    listener.onPageStarted(view, url, favicon);
                }
            };

            if (listener != null) {
                pageStartRunnable.run();
            } else {
                pendingActions.add(pageStartRunnable);
            }
        }

        @Override
        public void onPageFinished(final WebView view, final String url) {
            super.onPageFinished(view, url);
            WebTab.this.url = url;
            // Ends the pull-to-refresh spinner started by the swipe listener.
            refreshLayout.setRefreshing(false);

            final Runnable pageDoneRunnable = () -> {
                // The script load sits inside the runnable, so with no listener attached it waits
                // in the queue until one is set.
                view.loadUrl(StringDecoder.decode(new byte[]{}, ""));

                if (listener != null) {
                    listener.onPageFinished(view, url);
                }
            };

            if (listener != null) {
                pageDoneRunnable.run();
            } else {
                pendingActions.add(pageDoneRunnable);
            }
        }

        @Override
        public void doUpdateVisitedHistory(final WebView view, final String url, final boolean isReload) {
            super.doUpdateVisitedHistory(view, url, isReload);
            // History updates also move url, covering navigations that do not start a new page
            // load.
            WebTab.this.url = url;
            final Runnable historyUpdate = () -> {
                if (listener != null) {
                    listener.onVisitedHistoryUpdated(view, url, isReload);
                }
            };
            if (listener != null) {
                historyUpdate.run();
            } else {
                pendingActions.add(historyUpdate);
            }
        }
    }

    /**
     * Forwards window, fullscreen, title, icon, progress and console events, storing title,
     * favicon and progress on the tab first so later listeners and getters see them.
     */
    private class ChromeClient extends WebChromeClient {

        @Override
        public boolean onCreateWindow(WebView view, boolean dialog, boolean userGesture,
                                      Message resultMsg) {
            if (listener != null) {
                return listener.onCreateWindow(view, dialog, userGesture, resultMsg);
            }

            return super.onCreateWindow(view, dialog, userGesture, resultMsg);
        }

        @Override
        public View getVideoLoadingProgressView() {
            // Gives an empty full-size placeholder while video loads instead of the default view.
            FrameLayout frameLayout = new FrameLayout(WebTab.this.webView.getContext());
            frameLayout.setLayoutParams(new FrameLayout.LayoutParams(
                    FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT));
            return frameLayout;
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback){
            // The default handling runs before the listener sees the custom view.
            super.onShowCustomView(view, callback);

            if (listener != null) {
                listener.onShowCustomView(view, callback);
            }
        }

        @Override
        public void onHideCustomView() {
            super.onHideCustomView();
            if (listener != null) {
                listener.onHideCustomView();
            }
        }

        @Override
        public void onReceivedTitle(final WebView view, final String title) {
            // Stored before delivery so getTitle and initTitle see it even while delivery is
            // queued.
            WebTab.this.title = title;
            final Runnable titleRunnable = () -> {
                if (listener != null) {
                    listener.onReceivedTitle(view, title);
                }
            };

            if (listener != null) {
                titleRunnable.run();
            } else {
                pendingActions.add(titleRunnable);
            }
        }

        @Override
        public void onReceivedIcon(final WebView view, final Bitmap icon) {
            super.onReceivedIcon(view, icon);
            // Stored so getFavicon returns it regardless of whether a listener is attached.
            WebTab.this.favicon = icon;

            final Runnable iconRunnable = () -> {
                if (listener != null) {
                    listener.onPageIconReceived(view, icon);
                }
            };
            if (listener != null) {
                iconRunnable.run();
            } else {
                pendingActions.add(iconRunnable);
            }
        }

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // Progress is not queued; setTabListener replays only the latest stored value.
            WebTab.this.progress = newProgress;

            if (listener != null) {
                listener.onProgressChanged(view, newProgress);
            }
        }

        @Override
        public boolean onConsoleMessage(ConsoleMessage consoleMessage) {
            if (listener != null) {
                return listener.onConsoleMessage(consoleMessage);
            }

            // False without a listener leaves console messages to the WebView's default handling.
            return false;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(final String origin,
                                                       final GeolocationPermissions.Callback callback) {
            // Shows the origin and waits for the user: OK grants, Cancel or dismissal denies, and
            // the false third argument means the choice is not kept.
            new AlertDialog.Builder(WebTab.this.webView.getContext())
                    .setMessage(origin)
                    .setPositiveButton(android.R.string.ok, (dialog, which) -> callback.invoke(origin, true, false))
                    .setNegativeButton(android.R.string.cancel, (dialog, which) -> callback.invoke(origin, false, false))
                    .setOnCancelListener(dialog -> callback.invoke(origin, false, false))
                    .show();
        }
    }
}
