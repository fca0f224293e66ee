/*
 * Builds the home screen list in a fixed shape. A heading item comes first, then one site item per
 * preset site. The site items are read from three parallel arrays in SocialIconCache by the same
 * index.
 */
package io.belnetia.common.data;

import android.content.Context;

import io.belnetia.common.util.SocialIconCache;
import io.belnetia.pojo.home.HomeItem;
import io.belnetia.pojo.home.SiteItem;

import java.util.ArrayList;
import java.util.List;

/**
 * The home list: a heading, then the preset sites of {@link SocialIconCache} (title, URL and icon paired
 * as it pairs them into a PageEntity).
 */
public class HomeItems {

    public static List<HomeItem> load(Context context) {
        List<HomeItem> items = new ArrayList<>();
        // The heading item is built with null, and it is always at position 0.
        items.add(new HomeItem(null));
        // Iterates by the length of the names array. The keys and icon arrays must be at least as
        // long, or this throws ArrayIndexOutOfBoundsException.
        for (int i = 0; i < SocialIconCache.socialNames.length; i++) {
            items.add(new SiteItem(SocialIconCache.socialKeys[i], SocialIconCache.socialNames[i],
                    SocialIconCache.socialIconRes[i]));
        }
        return items;
    }
}
