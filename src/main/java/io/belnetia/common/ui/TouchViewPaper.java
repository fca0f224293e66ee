package io.belnetia.common.ui;

import android.content.Context;

import androidx.viewpager.widget.ViewPager;

/**
 * The pager of TabPagerController.
 */
public class TouchViewPaper extends ViewPager {

    public TouchViewPaper(Context context) {
        super(context);
    }
}
