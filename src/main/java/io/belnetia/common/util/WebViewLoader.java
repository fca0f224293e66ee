/*
 * Extracts results from a page shown in a WebView. load resolves an Extractor for the URL, reports
 * it to the Listener and injects a script built from the extractor's page script and optional
 * setup script. The page answers through the JsInterface bridge that the constructor registers.
 * HTML handed back is run through the extractor on an IO thread, and JSON handed back is parsed
 * with Gson; both chains end on the main thread with a Listener call for results, no result or an
 * error. An int state follows progress: 0 after reset, 1 or 2 after injection, 3 after results or
 * no result, 4 after an error.
 */
package io.belnetia.common.util;

import android.annotation.SuppressLint;
import android.os.Build;
import android.util.Log;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import com.StringDecoder;
import com.fensadex.ExtractResult;
import com.fensadex.Extractor;
import com.fensadex.UrlResolver;
import com.fensadex.util.ExtractorUtils;
import com.google.gson.Gson;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.schedulers.Schedulers;
import java.util.Locale;

public class WebViewLoader {
    private final WebView webView;
    private int state;
    private final Listener listener;
    private Extractor extractor;
    /**
     * Holds only the Rx chain started most recently by onHtmlLoaded or onExecuteResult; a new
     * callback overwrites it.
     */
    private io.reactivex.disposables.Disposable subscription;

    public void cancel() {
        // Disposing a running chain fires its doOnDispose hook, which reports onNoResult to the
        // listener. State is then forced to 0 on the next line, whatever the hook set.
        if (this.subscription != null && !this.subscription.isDisposed()) {
            this.subscription.dispose();
        }
        this.setState(0);
    }

    public int getState() {
        return this.state;
    }

    public void setState(final int state) {
        this.state = state;
    }

    @SuppressLint({"RestrictedApi"})
    public WebViewLoader(final WebView webView, final Listener listener) {
        // Null arguments throw NullPointerException here, not later inside a bridge callback.
        androidx.core.util.Preconditions.checkNotNull(webView);
        androidx.core.util.Preconditions.checkNotNull(listener);
        this.webView = webView;
        this.listener = listener;
        // The bridge object becomes visible to pages loaded after this call, and unbind must
        // remove it under the same name.
        webView.addJavascriptInterface(new JsInterface(), StringDecoder.decode(new byte[] {}, ""));
    }

    public void unbind() {
        // This only detaches the bridge; a pending subscription keeps running until cancel is
        // called.
        this.webView.removeJavascriptInterface(StringDecoder.decode(new byte[] {}, ""));
    }

    public void load(final String url) {
        // A URL without the required prefix is ignored: no listener call and no state change.
        if (url == null || !url.startsWith(StringDecoder.decode(new byte[] {}, "")) || this.webView == null) {
            return;
        }
        this.setState(0);
        this.extractor = UrlResolver.resolve(url);
        if (this.extractor == null) {
            // No extractor matches this URL: the listener gets onError with supported set to true,
            // and state stays 0 from the reset above.
            this.listener.onError(url, new IllegalArgumentException(StringDecoder.decode(new byte[] {}, "")), true);
            return;
        }
        this.listener.onExtractorFound(url, this.extractor, isValidExtractor(this.extractor));
        // The script is injected in both branches below. The state only records whether the
        // extractor marked itself unsupported (2) or not (1).
        this.buildScript(this.extractor, url);
        if (this.extractor.isUnsupported()) {
            this.setState(2);
        }
        else {
            this.setState(1);
        }
    }

    public static boolean isValidExtractor(final Extractor extractor) {
        // The fixed string is the receiver of equalsIgnoreCase, so a null getName() gives false
        // instead of throwing.
        return extractor != null && StringDecoder.decode(new byte[] {}, "").equalsIgnoreCase(extractor.getName());
    }

    private void buildScript(final Extractor extractor, final String url) {
        final String script = extractor.getScript(url);
        // The URL is escaped before it is joined between fixed script fragments, so its characters
        // cannot end the literal that holds it.
        final String scriptUrl = escapeScriptString(url);
        final boolean empty = ExtractorUtils.isEmpty(script);
        String code;
        // Without a page script, the escaped URL is wrapped in fixed text and then either put
        // after the setup script or fed into a format template. With a page script, that script is
        // used instead of the wrapper.
        if (empty) {
            final String wrapped = StringDecoder.decode(new byte[] {}, "") + scriptUrl + StringDecoder.decode(new byte[] {}, "");
            final String setup = extractor.getSetupScript();
            if (setup != null) {
                code = StringDecoder.decode(new byte[] {}, "") + setup + StringDecoder.decode(new byte[] {}, "") + wrapped + StringDecoder.decode(new byte[] {}, "") + scriptUrl + StringDecoder.decode(new byte[] {}, "");
            }
            else {
                code = String.format(StringDecoder.decode(new byte[] {}, ""), wrapped);
            }
        }
        else {
            final String setup = extractor.getSetupScript();
            if (setup != null) {
                code = StringDecoder.decode(new byte[] {}, "") + setup + StringDecoder.decode(new byte[] {}, "") + script + StringDecoder.decode(new byte[] {}, "") + scriptUrl + StringDecoder.decode(new byte[] {}, "");
            }
            else {
                code = StringDecoder.decode(new byte[] {}, "") + script + StringDecoder.decode(new byte[] {}, "");
            }
        }
        this.evaluate(code);
    }

    private static String escapeScriptString(final String value) {
        final StringBuilder sb = new StringBuilder(value.length() + 16);
        for (int i = 0; i < value.length(); i++) {
            final char c = value.charAt(i);
            if (c == '\\' || c == '\'' || c == '"' || c == '`' || c == '$') {
                sb.append('\\').append(c);
            }
            else if (c < 0x20 || c == '%' || c == '<' || c == '>' || c == 0x2028 || c == 0x2029) {
                // Locale.ROOT keeps the hex digits ASCII whatever the device locale is.
                sb.append(String.format(Locale.ROOT, "\\u%04x", (int) c));
            }
            else {
                sb.append(c);
            }
        }
        return sb.toString();
    }

    public void evaluate(final String script) {
        // evaluateJavascript exists from API 19; older devices use loadUrl, which runs code only
        // when the string is a javascript: URL.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            this.webView.evaluateJavascript(script, null);
        }
        else {
            this.webView.loadUrl(script);
        }
    }

    /**
     * Calls made directly from the bridge arrive on the WebView's JavaScript thread, not the main
     * thread. onResult, onNoResult and onError sent from the Rx chains arrive on the main thread.
     */
    public interface Listener
    {
        void onExtractorFound(final String url, final Extractor extractor, final boolean supported);

        void onBlock(final boolean blocked);

        void onNoResult(final String url, final boolean supported);

        void onError(final String url, final Throwable error, final boolean supported);

        void onShowDownloadDialog(final String url, final String title, final String message);

        void onResult(final String url, final ExtractResult[] results, final boolean supported);
    }

    private class JsInterface
    {
        @JavascriptInterface
        public void test() {
            Log.e(StringDecoder.decode(new byte[] {}, ""), StringDecoder.decode(new byte[] {}, ""));
        }

        @JavascriptInterface
        public void onBlock(final boolean blocked) {
            WebViewLoader.this.listener.onBlock(blocked);
        }

        @JavascriptInterface
        public void onShowDownloadDialog(final String url, final String title, final String message) {
            WebViewLoader.this.listener.onShowDownloadDialog(url, title, message);
        }

        @JavascriptInterface
        public void onFailedToLoadHtml(final String url) {
            // Both page-reported failures set state 4. This one always passes supported as false.
            WebViewLoader.this.setState(4);
            WebViewLoader.this.listener.onError(url, new IllegalStateException(StringDecoder.decode(new byte[] {}, "")), false);
        }

        @JavascriptInterface
        public void onPreconditionFail(final String url) {
            WebViewLoader.this.setState(4);
            // The extractor is resolved again from the URL the page passed instead of reusing the
            // stored one, so the supported flag matches that URL.
            final Extractor resolved = UrlResolver.resolve(url);
            WebViewLoader.this.listener.onError(url, new IllegalStateException(StringDecoder.decode(new byte[] {}, "")), WebViewLoader.isValidExtractor(resolved));
        }

        private void notifyLoadFailed(final String url) {
            WebViewLoader.this.setState(3);
            WebViewLoader.this.listener.onNoResult(url, false);
        }

        private void notifyLoaded(final String url, final ExtractResult extractResult) {
            WebViewLoader.this.setState(3);
            WebViewLoader.this.listener.onResult(url, new ExtractResult[] { extractResult }, false);
        }

        private void notifyError(final String url, final Throwable t) {
            WebViewLoader.this.setState(4);
            WebViewLoader.this.listener.onError(url, t, false);
        }

        @JavascriptInterface
        public void onHtmlLoaded(final String url, final String html) {
            if (WebViewLoader.this.extractor == null) {
                return;
            }
            // The stored extractor is captured on the calling thread, extraction runs on the io
            // scheduler, and the callbacks run on the main thread. An empty result becomes an
            // error, so the listener gets onError with state 4 instead of onResult.
            WebViewLoader.this.subscription = Observable.just(WebViewLoader.this.extractor).subscribeOn(Schedulers.io()).map(loaded -> this.extractFromHtml(url, html, loaded)).observeOn(AndroidSchedulers.mainThread()).doOnDispose(() -> this.notifyLoadFailed(url)).subscribe(result -> this.notifyLoaded(url, result), error -> this.notifyError(url, error));
        }

        private ExtractResult extractFromHtml(final String url, final String html, final Extractor extractor) throws Exception {
            final ExtractResult result = extractor.extract(WebViewLoader.this.webView, url, html);
            // Turning null or zero items into an exception sends the chain to notifyError instead
            // of notifyLoaded.
            if (result == null || result.items.isEmpty()) {
                throw new IllegalStateException(StringDecoder.decode(new byte[] {}, ""));
            }
            return result;
        }

        @JavascriptInterface
        public void onExecuteResult(final String url, final String json) {
            // The map lambda ignores its item and parses the captured json. If the chain is
            // disposed before it ends, onNoResult is reported and state goes back to 0.
            WebViewLoader.this.subscription = Observable.just(json).subscribeOn(Schedulers.io()).map(value -> parseResults(json, value)).observeOn(AndroidSchedulers.mainThread()).doOnDispose(() -> this.notifyNoResult(url)).subscribe(results -> this.notifyLoadedAll(url, results), error -> this.handleError(url, error));
        }

        private static ExtractResult[] parseResults(final String json, final String value) {
            // Empty input, or input that starts with the rejected prefix, throws
            // JsonSyntaxException, which reaches handleError with state 4.
            if (ExtractorUtils.isEmpty(json) || json.startsWith(StringDecoder.decode(new byte[] {}, ""))) {
                throw new com.google.gson.JsonSyntaxException(json);
            }
            ExtractResult[] array = null;
            final Gson gson = new Gson();
            // Either a JSON array of results or a single result object
            if (json.startsWith(StringDecoder.decode(new byte[] {}, ""))) {
                array = gson.fromJson(json, ExtractResult[].class);
            }
            else {
                final ExtractResult extractResult = gson.fromJson(json, ExtractResult.class);
                if (extractResult != null) {
                    array = new ExtractResult[] { extractResult };
                }
            }
            // Only the first element's items are checked. This guarantees that array[0] exists for
            // notifyLoadedAll.
            if (array == null || array.length == 0 || array[0].items.isEmpty()) {
                throw new IllegalStateException(StringDecoder.decode(new byte[] {}, ""));
            }
            return array;
        }

        private void notifyNoResult(final String url) {
            WebViewLoader.this.setState(0);
            final Extractor resolved = UrlResolver.resolve(url);
            WebViewLoader.this.listener.onNoResult(url, WebViewLoader.isValidExtractor(resolved));
        }

        private void notifyLoadedAll(final String url, final ExtractResult[] array) {
            WebViewLoader.this.setState(3);
            // The third argument here is the first result's isPlaylist flag, not extractor
            // validity as in the other callbacks.
            WebViewLoader.this.listener.onResult(url, array, array[0].isPlaylist);
        }

        private void handleError(final String url, final Throwable t) {
            WebViewLoader.this.setState(4);
            final Extractor resolved = UrlResolver.resolve(url);
            WebViewLoader.this.listener.onError(url, t, WebViewLoader.isValidExtractor(resolved));
        }
    }
}
