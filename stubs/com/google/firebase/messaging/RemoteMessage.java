// Stand-in for Firebase Messaging's RemoteMessage: the data payload (the bundle's string entries) and the time to live.
package com.google.firebase.messaging;

import android.os.Bundle;

import java.util.HashMap;
import java.util.Map;

public class RemoteMessage {

    private static final String TTL_KEY = "google.ttl";

    private final Bundle bundle;

    public RemoteMessage(Bundle bundle) {
        this.bundle = bundle;
    }

    public Map<String, String> getData() {
        Map<String, String> data = new HashMap<>();
        for (String key : bundle.keySet()) {
            Object value = bundle.get(key);
            // Keeps every key not starting with google., where the real class also drops gcm. keys
            // and from, message_type and collapse_key.
            if (value instanceof String && !key.startsWith("google.")) {
                data.put(key, (String) value);
            }
        }
        return data;
    }

    public int getTtl() {
        Object ttl = bundle.get(TTL_KEY);
        if (ttl instanceof Integer) {
            return (Integer) ttl;
        }
        if (ttl instanceof String) {
            try {
                return Integer.parseInt((String) ttl);
            } catch (NumberFormatException ignored) {
            }
        }
        return 0;
    }
}
