/*
 * Maps a page URL to one site handler by trying a fixed list of handler instances in order. The
 * instances are created once and shared by every caller.
 */
package com.fensadex;

import com.fensadex.detect.DefaultExtractor;
import com.fensadex.detect.FallbackExtractor;
import com.fensadex.detect.MarkerExtractor;
import com.fensadex.detect.UrlKeywordExtractor;
import com.fensadex.detect.UrlSiteExtractor;
import com.fensadex.detect.WebExtractor;
import com.fensadex.media.DefaultSniffer;
import com.fensadex.media.HttpLogSniffer;
import com.fensadex.media.MediaExtractor;
import com.fensadex.media.UrlPatternExtractor;
import com.fensadex.media.UrlPrefixExtractor;

/**
 * Picks the extractor for a page.
 */
public class UrlResolver {
    // Site handlers first; UrlSiteExtractor takes any http URL, so it comes last.
    private static final Extractor[] EXTRACTORS = {
            new MediaExtractor(),
            new DefaultExtractor(),
            new FallbackExtractor(),
            new MarkerExtractor(),
            new UrlKeywordExtractor(),
            new WebExtractor(),
            new UrlPatternExtractor(),
            new HttpLogSniffer(),
            new DefaultSniffer(),
            new UrlPrefixExtractor(),
            new UrlSiteExtractor()
    };

    /** Returns the first extractor that takes the URL, or null if none does. */
    public static Extractor resolve(String url) {
        // Order matters: when several handlers match a URL, the one earlier in the array wins.
        // Every match costs one matches call per handler until a hit.
        for (Extractor extractor : EXTRACTORS) {
            if (extractor.matches(url)) {
                return extractor;
            }
        }
        // No handler claimed the URL, so the caller must handle null.
        return null;
    }
}
