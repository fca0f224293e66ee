/*
 * An autocomplete text field that turns taps on its start or end icons into callbacks. It
 * hit-tests each touch against the compound drawables and, on a hit, consumes the whole gesture.
 * The listener is told which side was tapped.
 */
package io.belnetia.common.ui;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import androidx.appcompat.widget.AppCompatAutoCompleteTextView;

/**
 * The address bar: a text field with suggestions that reports taps on its left (0) and right (2)
 * compound drawables.
 */
public class SearchView extends AppCompatAutoCompleteTextView {

    /**
     * These values are the indices into getCompoundDrawables, which orders the drawables left,
     * top, right, bottom.
     */
    private static final int LEFT = 0;
    private static final int RIGHT = 2;

    /**
     * Gets taps on both icons despite the setter's name. Null means icon taps fall through to
     * normal text handling.
     */
    private OnDrawableClickListener drawableClickListener;

    public SearchView(Context context) {
        super(context);
    }

    public SearchView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SearchView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnRightDrawableClickListener(OnDrawableClickListener listener) {
        this.drawableClickListener = listener;
    }

    @SuppressLint("ClickableViewAccessibility")
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int direction = findDrawable(event);
        // Down and move events on an icon are consumed too, so the field neither moves the cursor
        // nor opens the keyboard there.
        if (direction >= 0 && drawableClickListener != null) {
            // The callback fires once per tap, when the finger lifts.
            if (event.getAction() == MotionEvent.ACTION_UP) {
                drawableClickListener.onDrawableClick(this, direction);
            }
            return true;
        }
        return super.onTouchEvent(event);
    }

    private int findDrawable(MotionEvent event) {
        Drawable[] drawables = getCompoundDrawables();
        float x = event.getX();
        Drawable left = drawables[LEFT];
        // The hit area runs from the view's left edge through padding plus icon width. With
        // padding 16 and an icon 48 wide, x up to 64 counts. The left icon is checked first, so it
        // wins any overlap.
        if (left != null && x <= getPaddingLeft() + left.getBounds().width()) {
            return LEFT;
        }
        Drawable right = drawables[RIGHT];
        // With a width of 1000, padding 16 and an icon 48 wide, x from 936 counts.
        if (right != null && x >= getWidth() - getPaddingRight() - right.getBounds().width()) {
            return RIGHT;
        }
        // -1 means the touch missed both icons.
        return -1;
    }

    public interface OnDrawableClickListener {
        void onDrawableClick(View view, int direction);
    }
}
