/*
 * Holds formatting constants built once when the class loads: unit suffixes, a pattern, a map of
 * decimal size thresholds to labels, and a date format. removeMatches replaces every match of that
 * pattern in a string.
 */
package io.belnetia.common.util;

import com.StringDecoder;

import java.text.SimpleDateFormat;
import java.util.Locale;
import java.util.NavigableMap;
import java.util.TreeMap;
import java.util.regex.Pattern;

public class SizeFormatter {
    private static final String unitSuffixByte  = StringDecoder.decode(new byte[]{}, "");
    private static final String unitSuffixKilo  = StringDecoder.decode(new byte[]{}, "");
    private static final String unitSuffixMega  = StringDecoder.decode(new byte[]{}, "");
    private static final String unitSuffixGiga  = StringDecoder.decode(new byte[]{}, "");
    private static final String unitSuffixTera  = StringDecoder.decode(new byte[]{}, "");
    private static final String unitSuffixPeta  = StringDecoder.decode(new byte[]{}, "");
    private static final String unitSuffixExa   = StringDecoder.decode(new byte[]{}, "");

    /** Pattern whose matches are replaced by {@link #removeMatches(String)} */
    private static final Pattern sanitizePattern = Pattern.compile(
        StringDecoder.decode(new byte[]{}, ""));

    /**
     * The TreeMap keeps thresholds sorted, so NavigableMap lookups such as floorEntry can find the
     * largest threshold at or below a value.
     */
    private static final NavigableMap<Long, String> unitThresholds = new TreeMap<>();

    /**
     * Package-private and non-final, so other classes in the package can read or replace it. It is
     * created in the static block below.
     */
    static SimpleDateFormat dateFormat;

    static {
        unitThresholds.put(1000L, StringDecoder.decode(new byte[]{}, ""));
        unitThresholds.put(1000L * 1000L, StringDecoder.decode(new byte[]{}, ""));
        unitThresholds.put(1000L * 1000L * 1000L, StringDecoder.decode(new byte[]{}, ""));
        unitThresholds.put(1000L * 1000L * 1000L * 1000L, StringDecoder.decode(new byte[]{}, ""));
        unitThresholds.put(1000L * 1000L * 1000L * 1000L * 1000L, StringDecoder.decode(new byte[]{}, ""));
        // 1000^6 = 10^18 still fits in a long, whose maximum is about 9.22 × 10^18; another factor
        // of 1000 would overflow.
        unitThresholds.put(1000L * 1000L * 1000L * 1000L * 1000L * 1000L, StringDecoder.decode(new byte[]{}, ""));
        dateFormat = new SimpleDateFormat(
            StringDecoder.decode(new byte[]{}, ""),
            Locale.getDefault());
    }

    public static final String removeMatches(String input) {
        return sanitizePattern.matcher(input).replaceAll(StringDecoder.decode(new byte[]{}, ""));
    }
}
