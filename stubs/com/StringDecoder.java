package com;

/**
 * Stand-in for the app's string hider. The app hides every string literal behind decode(data, key);
 * the data is not part of the app and the strings are hidden and stay hidden: this stand-in decodes
 * nothing and returns an empty string.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(byte[] data, String key) {
        return "";
    }
}
