/*
 * Stateless helpers shared by the extractors: regex group lookup, lenient number parsing, a
 * blocking HEAD request for the file length, and size and duration formatting.
 */
package com.fensadex.util;

import java.io.IOException;
import java.util.Locale;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import cn.uc.library.easydownload.http.HttpClientProvider;
import cn.uc.library.easydownload.util.FormatUtils;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Small helpers of the extractors and the video sheets.
 */
public class ExtractorUtils {
    public static boolean isEmpty(String text) {
        return text == null || text.length() == 0;
    }

    /** Returns the given group of the first match of pattern in text, or null when it does not match. */
    public static String findGroup(Pattern pattern, String text, int group) {
        if (text == null) {
            return null;
        }
        Matcher matcher = pattern.matcher(text);
        if (!matcher.find()) {
            return null;
        }
        // A group number beyond the pattern's group count throws IndexOutOfBoundsException. A
        // group that exists but did not take part in the match gives null.
        return matcher.group(group);
    }

    /** Parses a whole or decimal number; 0 when text is not one. */
    public static long parseNumber(String text) {
        if (text == null) {
            return 0;
        }
        try {
            // Decimals are truncated toward zero: "12.9" gives 12 and " 7 " gives 7. "NaN" casts
            // to 0.
            return (long) Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }

    /** Asks the server for the length of the file at url (HEAD request); null when it is not known. */
    public static String fetchContentLength(String url) {
        Request request = new Request.Builder().url(url).head().build();
        // execute() blocks until the server answers, so call this off the main thread.
        // Try-with-resources closes the response.
        try (Response response = HttpClientProvider.getClient().newCall(request).execute()) {
            return response.header("Content-Length");
        } catch (IOException | IllegalArgumentException e) {
            // A failed request gives null, the same as a response without the header.
            return null;
        }
    }

    public static String formatSize(long bytes) {
        return FormatUtils.formatSize(bytes);
    }

    /** Formats a duration in seconds as m:ss, or h:mm:ss from one hour on. */
    public static String formatDuration(long seconds) {
        // Example: 3725 gives hours 1, minutes 2 and seconds 5, formatted as "1:02:05". 125 gives
        // "2:05".
        long hours = seconds / 3600;
        long minutes = seconds / 60 % 60;
        long secs = seconds % 60;
        if (hours > 0) {
            // Locale.ROOT keeps ASCII digits whatever the device language.
            return String.format(Locale.ROOT, "%d:%02d:%02d", hours, minutes, secs);
        }
        return String.format(Locale.ROOT, "%d:%02d", minutes, secs);
    }
}
