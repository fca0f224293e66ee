/*
 * An image view drawing a TabCountDrawable, which displays the number passed to setCount.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * The tab button of the browser: shows the number of open tabs.
 */
public class TabSwitcherButton extends AppCompatImageView {

    private final TabCountDrawable countDrawable;

    public TabSwitcherButton(Context context) {
        this(context, null);
    }

    public TabSwitcherButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        countDrawable = new TabCountDrawable(context);
        setImageDrawable(countDrawable);
    }

    public void setCount(int count) {
        // Only the drawable is updated. Redrawing is up to TabCountDrawable.
        countDrawable.setCount(count);
    }
}
