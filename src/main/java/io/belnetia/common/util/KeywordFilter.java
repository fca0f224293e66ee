/*
 * Reports whether text contains any entry of a fixed keyword list, stopping at the first hit.
 */
package io.belnetia.common.util;

import com.StringDecoder;

public class KeywordFilter {

    public static final String[] keywords = {
        StringDecoder.decode(new byte[]{}, ""),
        StringDecoder.decode(new byte[]{}, ""),
        StringDecoder.decode(new byte[]{}, ""),
        StringDecoder.decode(new byte[]{}, ""),
        StringDecoder.decode(new byte[]{}, ""),
        StringDecoder.decode(new byte[]{}, ""),
        StringDecoder.decode(new byte[]{}, ""),
        StringDecoder.decode(new byte[]{}, ""),
        StringDecoder.decode(new byte[]{}, ""),
        StringDecoder.decode(new byte[]{}, ""),
        StringDecoder.decode(new byte[]{}, ""),
        StringDecoder.decode(new byte[]{}, "")
    };

    public static boolean containsKeyword(String text) {
        for (String keyword : keywords) {
            // Case-sensitive substring test; a null text throws NullPointerException.
            if (text.contains(keyword)) {
                return true;
            }
        }
        return false;
    }
}
