/*
 * A ViewPager with only the code-only constructor.
 */
package io.belnetia.common.ui;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of TabPagerController.
 */
public class TabViewPager extends ViewPager {

    public TabViewPager(Context context) {
        super(context);
    }
}
