package cn.uc.android.lib.easyfragment.util;

/*
 * Stand-in for the easyfragment library's view id helper (working replacement): a fresh view id.
 */

import android.view.View;

public final class ViewIdGenerator {

    private ViewIdGenerator() {
    }

    public static int generate() {
        return View.generateViewId();
    }
}
