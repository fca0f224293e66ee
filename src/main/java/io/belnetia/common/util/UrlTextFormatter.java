package io.belnetia.common.util;

import android.content.Context;

/**
 * The text that the address bar shows for a page url.
 */
public class UrlTextFormatter {

    public static CharSequence format(Context context, String url) {
        return url == null ? "" : url;
    }
}
