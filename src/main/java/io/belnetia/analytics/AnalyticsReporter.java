/*
 * Sends app events to Firebase Analytics and exception reports to Crashlytics, as an
 * implementation of the Tracker interface. An instance keeps the Context it was built with.
 * trackEvent uses that Context to reach FirebaseAnalytics, after toParamMap has turned the flat
 * key/value varargs into a map that ErrorLogger.toBundle converts. The static logMessage does not
 * use an instance; it hands its arguments to the object returned by ErrorLogger.getInstance. Each
 * public string constant is produced once, when the class is loaded, by StringDecoder.decode.
 */
package io.belnetia.analytics;

import android.content.Context;

import com.StringDecoder;
import com.crashlytics.android.Crashlytics;
import com.fensadex.ErrorLogger;
import com.fensadex.Tracker;
import com.google.firebase.analytics.FirebaseAnalytics;

import java.util.HashMap;
import java.util.Map;

public class AnalyticsReporter implements Tracker {
    /**
     * Every constant in this block is computed by StringDecoder.decode during class
     * initialisation, so an exception thrown there surfaces as an ExceptionInInitializerError the
     * first time the class is used.
     */
    public static final String encodedText1 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText2 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText3 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText4 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText5 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText6 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText7 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText8 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText9 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText10 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText11 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText12 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText13 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText14 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText15 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText16 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText17 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText18 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText19 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText20 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText21 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText22 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText23 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText24 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText25 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText26 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText27 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText28 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText29 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText30 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText31 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText32 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText33 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText34 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText35 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText36 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText37 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText38 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText39 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText40 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText41 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText42 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText43 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText44 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText45 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText46 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText47 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText48 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText49 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText50 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText51 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText52 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText53 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText54 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText55 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText56 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText57 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText58 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText59 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText60 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText61 = StringDecoder.decode(new byte[] {}, "");
    public static final String encodedText62 = StringDecoder.decode(new byte[] {}, "");

    /**
     * Supplied by the constructor and needed on every trackEvent call to obtain the
     * FirebaseAnalytics instance.
     */
    private Context context;

    /**
     * Stores the reference as given; no Firebase call happens until trackEvent.
     */
    public AnalyticsReporter(final Context context) {
        this.context = context;
    }

    public static void initialize(final Context context) {
    }

    public static void disable(final Context context) {
    }

    public static void logScreen(final String className) {
    }

    public static void setUserId(final String userId) {
    }

    /**
     * Static path for callers without a reporter instance: the category and params pass unchanged
     * to trackEvent on the ErrorLogger singleton.
     */
    public static void logMessage(final String category, final String... params) {
        ErrorLogger.getInstance().trackEvent(category, params);
    }

    // Turns alternating key/value entries into a map; values are cut to 240 characters.
    private static Map<String, String> toParamMap(final String[] arr) {
        // Stays null when arr is null or empty, and trackEvent reads null as "no parameters".
        Map<String, String> map = null;

        if (arr != null && arr.length > 0) {
            // An odd count means the last key has no value, so the call fails with
            // IllegalArgumentException instead of dropping that key.
            if (arr.length % 2 == 1) {
                throw new IllegalArgumentException(StringDecoder.decode(new byte[] {}, ""));
            }

            map = new HashMap<>();

            // Steps by two, so x is the key index and x + 1 its value; for example
            // {"screen","home","id",null} yields screen=home and id="".
            for (int x = 0; x < arr.length; x += 2) {
                String key = arr[x];
                String value = arr[x + 1];

                // Null values become empty strings so the length check and substring below cannot
                // throw NullPointerException.
                if (value == null) {
                    value = "";
                }

                // For example, a 300-character value keeps only its first 240 characters, at
                // indices 0 through 239.
                if (value.length() > 240) {
                    value = value.substring(0, 240);
                }

                // A repeated key overwrites its earlier entry, so {"a","x","a","y"} yields only
                // a=y. Keys are not checked, and HashMap accepts a null key.
                map.put(key, value);
            }
        }

        return map;
    }

    @Override
    public void recordException(final Throwable throwable, final String message) {
        // The message is logged first so that it is included in the Crashlytics log sent with the
        // exception reported on the next line.
        Crashlytics.log(message);
        Crashlytics.logException(throwable);
    }

    @Override
    public void recordException(final Throwable throwable) {
        // Reports the throwable alone, with no extra log line.
        Crashlytics.logException(throwable);
    }

    @Override
    public void trackEvent(final String category, final String... params) {
        // Throws IllegalArgumentException for an odd number of params before anything reaches
        // Firebase.
        final Map<String, String> paramMap = toParamMap(params);

        // With no params, the event is logged with a null Bundle, which means the event name
        // alone.
        if (paramMap != null) {
            FirebaseAnalytics.getInstance(context).logEvent(category, ErrorLogger.toBundle(paramMap));
        } else {
            FirebaseAnalytics.getInstance(context).logEvent(category, null);
        }
    }

}
