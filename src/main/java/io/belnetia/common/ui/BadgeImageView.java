/*
 * An image view whose only image is a BadgeDrawable showing a number. Each setter changes the
 * drawable and then invalidates it so the new state is drawn. The view hides itself unless the
 * number is positive.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.util.AttributeSet;

import androidx.appcompat.widget.AppCompatImageView;

/**
 * A number badge (BadgeDrawable); hidden while the number is 0.
 */
public class BadgeImageView extends AppCompatImageView {

    private final BadgeDrawable badge;

    public BadgeImageView(Context context) {
        this(context, null);
    }

    public BadgeImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The drawable is built once and owned by this view. Every setter below works on it.
        badge = new BadgeDrawable.BadgeDrawableBuilder().build();
        setImageDrawable(badge);
        // Starts hidden, with the value 0.
        setBadgeNumber(0);
    }

    public void setBadgeNumber(int number) {
        badge.setValue(number);
        // Zero and negative numbers hide the view. INVISIBLE keeps its layout space, so nearby
        // views do not shift when the badge appears.
        setVisibility(number > 0 ? VISIBLE : INVISIBLE);
        badge.invalidateSelf();
    }

    public void setBadgeColor(int color) {
        badge.setBackgroundColor(color);
        badge.invalidateSelf();
    }

    public void setStrokeWidth(int width) {
        badge.setStrokeWidth(width);
        badge.invalidateSelf();
    }

    public void setStrokeColor(int color) {
        badge.setStrokeColor(color);
        badge.invalidateSelf();
    }

    public void setBadgeDrawablePadding(int padding) {
        // One value is passed for all five padding arguments.
        badge.setPadding(padding, padding, padding, padding, padding);
        badge.invalidateSelf();
    }
}
