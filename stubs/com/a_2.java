package com;

/**
 * Stand-in for the app's second string hider, a(data, key). The strings are hidden and stay hidden:
 * this stand-in decodes nothing and returns an empty string.
 */
public final class a_2 {

    private a_2() {
    }

    public static String a(byte[] data, String key) {
        return "";
    }
}
