/*
 * A divider drawable whose thickness is about one density-independent pixel, drawn in translucent
 * black.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.graphics.drawable.ColorDrawable;

/**
 * A thin grey line between the rows of a list (for a DividerItemDecoration).
 */
public class DividerDrawable extends ColorDrawable {

    private final int height;

    public DividerDrawable(Context context) {
        // Black at about 12% opacity.
        super(0x1F000000);
        // Rounds the screen density but never goes below 1 px. Density 2.75 gives 3 px, and
        // density 0.75 gives 1 px.
        height = Math.max(1, Math.round(context.getResources().getDisplayMetrics().density));
    }

    @Override
    public int getIntrinsicHeight() {
        return height;
    }

    @Override
    public int getIntrinsicWidth() {
        return height;
    }
}
