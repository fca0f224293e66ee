package io.belnetia.relay;

import android.util.Log;

/**
 * Plain stand-in for the acceleration relay server that the proxy talks to (an outside service that is
 * not rebuilt here): opening always succeeds, messages are only logged, and nothing is relayed.
 */
public class RelayServer {

    private static final String TAG = "RelayServer";

    public boolean open() {
        Log.d(TAG, "open");
        return true;
    }

    public void close() {
        Log.d(TAG, "close");
    }

    public void send(String command, String value) {
        Log.d(TAG, "send " + command + " " + value);
    }
}
