package io.belnetia.common.util;

import com.fensadex.ExtractResult;

public class ExtractorCache {

    private static androidx.b.e<String, ExtractResult[]> cache = new androidx.b.e<>(30);

    public static void put(String url, ExtractResult[] result) {
        cache.a(url, result);
    }

    public static ExtractResult[] get(String url) {
        return cache.a(url);
    }

    public static void clear() {
        cache.a();
    }

}
