package io.belnetia.common.data;

import android.content.Context;

import io.belnetia.R;
import io.belnetia.pojo.home.HomeItem;
import io.belnetia.pojo.home.SiteItem;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;

/**
 * The home list: a heading, then the preset sites.
 */
public class HomeItems {

    private static final List<HomeItem> ITEMS = Collections.unmodifiableList(Arrays.asList(
            new HomeItem("Popular sites"),
            new SiteItem("Facebook", "https://m.facebook.com/", R.drawable.ic_facebook),
            new SiteItem("Instagram", "https://www.instagram.com/", R.drawable.instagram),
            new SiteItem("Dailymotion", "https://www.dailymotion.com/", R.drawable.dailymotion_ic),
            new SiteItem("Vimeo", "https://vimeo.com/", R.drawable.vimeo)));

    public static List<HomeItem> load(Context context) {
        return ITEMS;
    }
}
