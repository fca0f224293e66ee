/*
 * Process-wide LRU cache mapping a URL to its extraction results; it holds 30 entries, evicts the
 * least recently used first, and returns null on a miss.
 */
package io.belnetia.common.util;

import com.fensadex.ExtractResult;

public class ExtractorCache {

    private static androidx.collection.LruCache<String, ExtractResult[]> cache = new androidx.collection.LruCache<>(30);

    public static void put(String url, ExtractResult[] result) {
        cache.put(url, result);
    }

    public static ExtractResult[] get(String url) {
        return cache.get(url);
    }

    public static void clear() {
        cache.evictAll();
    }

}
