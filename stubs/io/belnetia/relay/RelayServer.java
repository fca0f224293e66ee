package io.belnetia.relay;

import android.util.Log;
import android.webkit.WebView;

/**
 * Plain stand-in for the acceleration relay server and the native routing that would send the traffic
 * through it (an outside service that is not rebuilt here): it only logs what it is handed (the proxy's
 * starts and stops, the accelerated hosts added and removed, the web views registered and unregistered,
 * and the commands), and nothing is relayed.
 */
public class RelayServer {

    private static final String TAG = "RelayServer";

    public void open() {
        Log.d(TAG, "open");
    }

    public void close() {
        Log.d(TAG, "close");
    }

    public void addHost(String host) {
        Log.d(TAG, "add host " + host);
    }

    public void removeHost(String host) {
        Log.d(TAG, "remove host " + host);
    }

    public void registerWebView(WebView webView) {
        Log.d(TAG, "register " + webView);
    }

    public void unregisterWebView(WebView webView) {
        Log.d(TAG, "unregister " + webView);
    }

    public void send(String command, String value) {
        Log.d(TAG, "send " + command + " " + value);
    }
}
