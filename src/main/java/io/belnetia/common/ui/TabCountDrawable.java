/*
 * Draws a count centered on a square icon, with a fixed intrinsic size taken from resources.
 * setCount formats the text, picks the font size and invalidates, and draw paints the icon and
 * then the text at the middle of the bounds.
 */
package io.belnetia.common.ui;

import android.content.Context;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;

import androidx.core.content.ContextCompat;

import com.StringDecoder;

import io.belnetia.R;

public class TabCountDrawable extends Drawable {

    private final Drawable icon;
    private final Paint paint;
    private final int fontSize;
    private final int smallFontSize;
    private final int size;
    private String text;

    public TabCountDrawable(Context context) {
        final Resources resources = context.getResources();
        size = resources.getDimensionPixelSize(R.dimen.tab_switch_size);
        fontSize = resources.getDimensionPixelSize(R.dimen.tab_switch_font_size);
        smallFontSize = resources.getDimensionPixelSize(R.dimen.tab_switch_font_small_size);

        // mutate() gives this drawable its own icon state, so the alpha and color filter set below
        // do not change other users of the same resource.
        icon = ContextCompat.getDrawable(context, R.drawable.ic_crop_square_black_24dp).mutate();

        paint = new Paint(Paint.ANTI_ALIAS_FLAG);
        paint.setColor(Color.BLACK);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setTextSize(fontSize);
        paint.setTypeface(Typeface.create(Typeface.SANS_SERIF, Typeface.BOLD));

        text = Integer.toString(0);
    }

    public final void setCount(int count) {
        text = Integer.toString(count);

        // Counts longer than two characters, such as 100 or -10, are replaced by a fixed string
        // from StringDecoder in the smaller font. Shorter ones use the normal size.
        if (text.length() > 2) {
            text = StringDecoder.decode(new byte[]{}, "");
            paint.setTextSize(smallFontSize);
        } else {
            paint.setTextSize(fontSize);
        }

        invalidateSelf();
    }

    @Override
    public final void draw(Canvas canvas) {
        final Rect bounds = getBounds();
        // Right and bottom serve as width and height, so centering is measured from the canvas
        // origin and matches the bounds center only when the bounds start at 0,0.
        final int width = bounds.right;
        final int height = bounds.bottom;

        final int iconWidth = icon.getIntrinsicWidth();
        final int iconHeight = icon.getIntrinsicHeight();
        final int xi = width / 2 - iconWidth / 2;
        final int yi = height / 2 - iconHeight / 2;
        icon.setBounds(xi, yi, xi + iconWidth, yi + iconHeight);
        icon.draw(canvas);

        // Shifts the baseline by half the ascent-plus-descent sum so the text box is vertically
        // centered over the icon.
        float y = bounds.bottom / 2F - (paint.descent() + paint.ascent()) / 2;
        float x = bounds.right / 2F;
        canvas.drawText(text, x, y, paint);
    }

    @Override
    public final int getIntrinsicWidth() {
        return size;
    }

    @Override
    public final int getIntrinsicHeight() {
        return size;
    }

    @Override
    public final void setAlpha(int alpha) {
        icon.setAlpha(alpha);
        paint.setAlpha(alpha);
    }

    @Override
    public final void setColorFilter(ColorFilter cf) {
        icon.setColorFilter(cf);
        paint.setColorFilter(cf);
    }

    @Override
    public final int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
