package com;

/**
 * Stand-in for the app's string hider. The first commit hides every string literal behind
 * decode(data, key); the data is not in the first commit and the strings are hidden and stay hidden:
 * this stand-in decodes nothing and returns an empty string.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(byte[] data, String key) {
        return "";
    }
}
