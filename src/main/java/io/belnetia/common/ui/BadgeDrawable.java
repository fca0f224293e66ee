/*
 * Draws a rounded badge that shows either a number or one or two text labels, sized from a shared
 * BadgeConfig. The builder creates the config and passes it to the private constructor. The
 * setters then change that config in place, and the ones that affect size (text size and padding)
 * rerun updateLayout. updateLayout measures the text to get the intrinsic width and height, and
 * once bounds are set it shrinks the text widths so the badge fits. draw then centers the
 * background inside the bounds and fits each label with ellipsize or formatNumber, reading colors,
 * stroke and value at draw time.
 */
package io.belnetia.common.ui;

import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.Rect;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;

import com.StringDecoder;

/**
 * 气泡绘图
 */
public class BadgeDrawable extends Drawable {

    /**
     * One paint for all text. setTextSize keeps its text size equal to config.textSize, so the
     * widths measured in updateLayout match what draw renders.
     */
    private Paint paint;
    private GradientDrawable background;
    private ShapeDrawable leftShape;
    private ShapeDrawable rightShape;
    private BadgeConfig config;
    /**
     * Corner radii in RoundRectShape order: x/y pairs for top-left, top-right, bottom-right and
     * bottom-left. radii rounds every corner, leftRadii only the left corners and rightRadii only
     * the right ones, and setCornerRadius rewrites all three.
     */
    private float[] radii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
    private float[] leftRadii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };
    private float[] rightRadii = new float[] { 0, 0, 0, 0, 0, 0, 0, 0 };

    /**
     * Intrinsic size from updateLayout. In text modes the width is reduced to the bounds width
     * when the text does not fit.
     */
    private int width;
    private int height;
    /**
     * Room for each label. draw passes these to ellipsize as the maximum width, so they limit how
     * much of each label is drawn.
     */
    private int leftTextWidth;
    private int rightTextWidth;
    /**
     * Not applied to the paint. draw uses it for a saveLayerAlpha layer, so background and text
     * fade together.
     */
    private int alpha = 255;
    /**
     * Refreshed on every text size change. draw uses its top and bottom to center the baseline
     * vertically.
     */
    private Paint.FontMetrics fontMetrics;

    /**
     * Order matters here. Typeface and corner arrays are set first, then setTextSize sets the
     * paint size and font metrics, so the closing updateLayout measures with the configured size.
     * The drawable holds the builder's config object itself.
     */
    private BadgeDrawable(BadgeConfig config) {
        paint = new Paint();
        paint.setAntiAlias(true);
        paint.setTypeface(config.typeface);
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStyle(Paint.Style.FILL);
        paint.setAlpha(255);

        this.config = config;

        // Fills the radii arrays before the RoundRectShapes below are created from leftRadii and
        // rightRadii.
        setCornerRadius(config.cornerRadius);

        background = new GradientDrawable();
        RoundRectShape leftRoundRectShape = new RoundRectShape(leftRadii, null, null);
        leftShape = new ShapeDrawable(leftRoundRectShape);
        RoundRectShape rightRoundRectShape = new RoundRectShape(rightRadii, null, null);
        rightShape = new ShapeDrawable(rightRoundRectShape);

        setTextSize(config.textSize);

        updateLayout();
    }

    /**
     * Only stores the value and triggers no redraw, so the new number appears on the next draw.
     */
    public void setValue(int value) {
        config.value = value;
    }

    /**
     * Keeps the config, the paint size and the cached font metrics in step, then recomputes the
     * layout, since height and text widths depend on the text size.
     */
    public void setTextSize(float textSize) {
        config.textSize = textSize;
        paint.setTextSize(textSize);
        fontMetrics = paint.getFontMetrics();
        updateLayout();
    }

    /**
     * Like the other color and stroke setters, this only writes to config without touching the
     * layout; draw reads the value each time.
     */
    public void setBackgroundColor(int color) {
        config.backgroundColor = color;
    }

    public void setStrokeColor(int strokeColor) {config.strokeColor = strokeColor;}

    public void setTextColor(int color) {
        config.textColor = color;
    }

    /**
     * 设置圆角半径
     * @param cornerRadius 圆角半径
     */
    public void setCornerRadius(float cornerRadius) {
        // In MODE_CIRCLE, updateLayout calls this with the badge height, so that value replaces
        // the one set here on every layout pass.
        config.cornerRadius = cornerRadius;

        radii[7] = cornerRadius;
        radii[6] = cornerRadius;
        radii[5] = cornerRadius;
        radii[4] = cornerRadius;
        radii[3] = cornerRadius;
        radii[2] = cornerRadius;
        radii[1] = cornerRadius;
        radii[0] = cornerRadius;

        // The left segment rounds top-left (0,1) and bottom-left (6,7) and keeps its right corners
        // square, so it meets the right segment flush.
        leftRadii[7] = cornerRadius;
        leftRadii[6] = cornerRadius;
        leftRadii[5] = 0;
        leftRadii[4] = 0;
        leftRadii[1] = cornerRadius;
        leftRadii[0] = cornerRadius;
        leftRadii[3] = 0;
        leftRadii[2] = 0;

        // Mirror of leftRadii: only top-right (2,3) and bottom-right (4,5) are rounded.
        rightRadii[7] = 0;
        rightRadii[6] = 0;
        rightRadii[5] = cornerRadius;
        rightRadii[4] = cornerRadius;
        rightRadii[1] = 0;
        rightRadii[0] = 0;
        rightRadii[3] = cornerRadius;
        rightRadii[2] = cornerRadius;
    }

    /**
     * 设置间距
     */
    public void setPadding(float leftPadding, float topPadding, float rightPadding, float bottomPadding, float gap) {
        config.leftPadding = leftPadding;
        config.topPadding = topPadding;
        config.rightPadding = rightPadding;
        config.bottomPadding = bottomPadding;
        config.gap = gap;
        // Padding and gap change both width and height, so the layout is recomputed.
        updateLayout();
    }

    /**
     * 设置边框宽度
     */
    public void setStrokeWidth(int strokeWidth) {
        // Read in draw, where it sets the background stroke and insets the segment shapes. It is
        // not part of the intrinsic size.
        config.strokeWidth = strokeWidth;
    }

    /**
     * Computes height and width from text size, padding and measured text, then fits the width to
     * the bounds if bounds are set. Example in MODE_TEXT with textSize 36, every padding 10 and a
     * label measuring 80: height is 56 and width is 100. With bounds 90 wide, leftTextWidth
     * becomes 70 and width becomes 90, so draw ellipsizes the label into 70 pixels.
     */
    private void updateLayout() {
        this.height = (int) (config.textSize + config.topPadding + config.bottomPadding);

        switch (config.mode) {
            case BadgeConfig.MODE_TEXT:
                this.leftTextWidth = (int) paint.measureText(config.leftText);
                this.width = (int) (this.leftTextWidth + config.leftPadding + config.rightPadding);
                setCornerRadius(config.cornerRadius);
                break;
            // The two two-label modes measure both labels and add the gap between them; their
            // sizes are computed the same way.
            case BadgeConfig.MODE_TEXT_AND_TEXT:
                this.leftTextWidth = (int) paint.measureText(config.leftText);
                this.rightTextWidth = (int) paint.measureText(config.rightText);
                this.width = (int) (this.leftTextWidth + this.rightTextWidth + config.leftPadding + config.rightPadding + config.gap);
                setCornerRadius(config.cornerRadius);
                break;
            case BadgeConfig.MODE_TEXT_GROUP:
                this.leftTextWidth = (int) paint.measureText(config.leftText);
                this.rightTextWidth = (int) paint.measureText(config.rightText);
                this.width = (int) (this.leftTextWidth + this.rightTextWidth + config.leftPadding + config.rightPadding + config.gap);
                setCornerRadius(config.cornerRadius);
                break;
            // MODE_CIRCLE and any unlisted mode size the number area as one text-size square plus
            // padding. They use a radius equal to the full height, more than half of it, so the
            // short sides are fully round.
            case BadgeConfig.MODE_CIRCLE:
            default:
                this.width = (int) (config.textSize + config.leftPadding + config.rightPadding);
                setCornerRadius(this.height);
        }

        // Before setBounds is called the bounds rect is empty with width 0, so only the intrinsic
        // size is computed. setBounds reruns this method once the real width is known.
        int boundsWidth = getBounds().width();
        if (boundsWidth > 0) {
            // Only the text modes shrink; MODE_CIRCLE keeps its computed width.
            if (config.mode == BadgeConfig.MODE_TEXT) {
                if (boundsWidth < this.width) {
                    this.leftTextWidth = (int) (boundsWidth - config.leftPadding - config.rightPadding);
                    // Clamped at 0, so bounds narrower than the padding give an empty label
                    // instead of a negative width.
                    leftTextWidth = leftTextWidth <= 0 ? 0 : leftTextWidth;
                    this.width = boundsWidth;
                }
            } else if (config.mode == BadgeConfig.MODE_TEXT_AND_TEXT
                    || config.mode == BadgeConfig.MODE_TEXT_GROUP) {
                if (boundsWidth < this.width) {
                    // The left label is kept first. If it plus padding does not fit, it is cut to
                    // the room left and the right label gets no width. Otherwise the right label
                    // gets what remains after left label, padding and gap. Example: left 60,
                    // paddings 10 and 10, gap 8, bounds 100 leaves the right label 12.
                    if (boundsWidth < this.leftTextWidth + config.leftPadding + config.rightPadding) {
                        this.leftTextWidth = (int) (boundsWidth - config.leftPadding - config.rightPadding);
                        leftTextWidth = leftTextWidth <= 0 ? 0 : leftTextWidth;
                        this.rightTextWidth = 0;
                    } else {
                        this.rightTextWidth = (int) (boundsWidth - this.leftTextWidth - config.leftPadding - config.rightPadding -
                                config.gap);
                        rightTextWidth = rightTextWidth <= 0 ? 0 : rightTextWidth;
                    }
                    // Width is clamped to the bounds, so draw's xOffset is 0 in these cases.
                    this.width = boundsWidth;
                }
            }
        }
    }

    @Override
    public void setBounds(int left, int top, int right, int bottom) {
        // Runs first so getBounds() inside updateLayout already returns the new rectangle.
        super.setBounds(left, top, right, bottom);
        updateLayout();
    }

    @Override
    public void draw(Canvas canvas) {
        Rect bounds = getBounds();
        // A separate layer is used only when alpha is below 255, so partial alpha applies to the
        // composited badge. restoreToCount at the end pops either kind of save.
        int saveCount = alpha < 255 ? canvas.saveLayerAlpha(bounds.left, bounds.top, bounds.right, bounds.bottom, alpha) : canvas.save();
        // These offsets center the badge's intrinsic rectangle inside the bounds, and the
        // background is inset by the same amount on both sides.
        int yOffset = (int) ((bounds.height() - this.height) / 2f);
        int xOffset = (int) ((bounds.width() - this.width) / 2f);

        background.setBounds(bounds.left + xOffset, bounds.top + yOffset,
                bounds.right - xOffset, bounds.bottom - yOffset);
        background.setColor(config.backgroundColor);
        background.setCornerRadius(config.cornerRadius);
        if (config.strokeWidth > 0) {
            background.setStroke(config.strokeWidth, config.strokeColor);
        }
        background.draw(canvas);

        float x = bounds.centerX();
        // Baseline for vertically centered text. fontMetrics.top is negative and bottom positive,
        // so subtracting their mean moves the baseline down; for example, top -30 and bottom 8
        // give centerY + 11.
        float y = bounds.centerY() - (fontMetrics.bottom + fontMetrics.top) / 2f;

        switch (config.mode) {
            case BadgeConfig.MODE_TEXT:
                paint.setColor(config.textColor);
                canvas.drawText(ellipsize(config.leftText, leftTextWidth), x, y, paint);
                break;
            case BadgeConfig.MODE_TEXT_GROUP:
                paint.setColor(config.textColor);
                // Text is drawn with Align.CENTER, so each label's x is the middle of its slot:
                // left padding plus half its width from the badge's left edge.
                canvas.drawText(ellipsize(config.leftText, leftTextWidth), bounds.left + xOffset + config.leftPadding + leftTextWidth / 2f, y, paint);

                // In MODE_TEXT_GROUP the right label sits on a segment filled with the text color,
                // starting half the gap after the left label. Its text is drawn in the background
                // color, so this half appears in inverted colors.
                rightShape.setBounds((int) (bounds.left + xOffset + config.leftPadding + leftTextWidth + config.gap / 2f),
                        bounds.top + yOffset + config.strokeWidth,
                        bounds.right - xOffset - config.strokeWidth,
                        bounds.bottom - yOffset - config.strokeWidth);
                rightShape.getPaint().setColor(config.textColor);
                rightShape.draw(canvas);
                paint.setColor(config.backgroundColor);
                canvas.drawText(ellipsize(config.rightText, rightTextWidth), bounds.right - xOffset - config.rightPadding -
                                rightTextWidth / 2f, y,paint);
                break;
            case BadgeConfig.MODE_TEXT_AND_TEXT:
                // MODE_TEXT_AND_TEXT draws two white segments inside the stroke, split at the
                // middle of the gap with half the stroke width taken from each side. Both labels
                // are drawn over them in the background color.
                leftShape.setBounds(bounds.left + xOffset + config.strokeWidth,
                        bounds.top + yOffset + config.strokeWidth,
                        (int) (bounds.left + xOffset + config.leftPadding + leftTextWidth + config.gap / 2f - config.strokeWidth / 2f),
                        bounds.bottom - yOffset - config.strokeWidth);
                leftShape.getPaint().setColor(Color.WHITE);
                leftShape.draw(canvas);
                paint.setColor(config.backgroundColor);
                canvas.drawText(ellipsize(config.leftText, leftTextWidth), bounds.left + xOffset + leftTextWidth / 2f + config.leftPadding, y, paint);

                rightShape.setBounds((int) (bounds.left + xOffset + config.leftPadding + leftTextWidth + config.gap / 2f + config.strokeWidth / 2f),
                        bounds.top + yOffset + config.strokeWidth,
                        bounds.right - xOffset - config.strokeWidth,
                        bounds.bottom - yOffset - config.strokeWidth);
                rightShape.getPaint().setColor(Color.WHITE);
                rightShape.draw(canvas);
                paint.setColor(config.backgroundColor);
                canvas.drawText(ellipsize(config.rightText, rightTextWidth), bounds.right - xOffset - config.rightPadding -
                        rightTextWidth / 2f, y, paint);
                break;
            case BadgeConfig.MODE_CIRCLE:
            default:
                paint.setColor(config.textColor);
                // The whole badge width is the limit. A number too wide for it is replaced by
                // formatNumber's fixed string.
                canvas.drawText(formatNumber(config.value, width), x, y, paint);
        }
        canvas.restoreToCount(saveCount);
    }

    @Override
    public int getIntrinsicWidth() {
        // Both intrinsic sizes come from the last updateLayout, so they follow text size, padding
        // and, in text modes, the current bounds.
        return this.width;
    }

    @Override
    public int getIntrinsicHeight() {
        return this.height;
    }

    @Override
    public void setAlpha(int alpha) {
        this.alpha = alpha;
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        // Only the text paint gets the filter; the background and segment shapes draw with their
        // own paints.
        paint.setColorFilter(colorFilter);
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }

    /**
     * Returns the decimal string only when its measured width is strictly below maxWidth. With a
     * badge 40 wide, a number measuring 30 is drawn as is, while one measuring 40 or more is
     * replaced by a fixed string from StringDecoder.
     */
    private String formatNumber(int num, int maxWidth) {
        String s = String.valueOf(num);

        if (paint.measureText(s) < maxWidth) {
            return s;
        }

        return StringDecoder.decode(new byte[]{}, "");
    }

    /**
     * Returns s unchanged when it fits. Otherwise it drops trailing characters one at a time until
     * s plus a suffix from StringDecoder fits maxWidth. Once s is empty it starts trimming the
     * suffix instead, and it stops as soon as the suffix is also empty.
     */
    private String ellipsize(String s, int maxWidth) {
        float textWidth = paint.measureText(s);
        if (textWidth <= maxWidth) {
            return s;
        } else {
            String ellipsizeSuffix = StringDecoder.decode(new byte[]{}, "");
            while (paint.measureText(s+ellipsizeSuffix) > maxWidth) {
                if (s.length() > 0) {
                    s = s.substring(0, s.length() - 1);
                }
                if (s.length() == 0){
                    ellipsizeSuffix = ellipsizeSuffix.substring(0, ellipsizeSuffix.length()-1);
                    if (ellipsizeSuffix.length() == 0) {
                        break;
                    }
                }
            }
            return s + ellipsizeSuffix;
        }
    }

    /**
     * Uses the system display density rather than a context's. The added 0.5 rounds to nearest
     * when the result is cast to int, as it is for strokeWidth.
     */
    private static float dpToPx(float dp) {
        return dp * Resources.getSystem().getDisplayMetrics().density + 0.5f;
    }

    /**
     * Same as dpToPx but with scaledDensity, so the default text size follows the user's font
     * scale.
     */
    private static float spToPx(float sp) {
        return sp * Resources.getSystem().getDisplayMetrics().scaledDensity + 0.5f;
    }

    /**
     * 气泡信息
     */
    private static class BadgeConfig {

        // 圆圈表示数字
        public static final int MODE_CIRCLE = 1;
        // 纯文本气泡
        public static final int MODE_TEXT = 1 << 1;
        // 两种不同的文本气泡
        public static final int MODE_TEXT_AND_TEXT = 1 << 2;
        // 两种不同的文本分组
        public static final int MODE_TEXT_GROUP = 1 << 3;

        // 图标模式
        private int mode = MODE_CIRCLE;
        // 数值
        private int value = 0;
        // 左边显示的文本
        private String leftText = "";
        // 右边显示的文本
        private String rightText = "";
        // 文本大小
        private float textSize = spToPx(12);
        // 背景色
        private int backgroundColor = 0xFFCC3333;
        // 文本颜色
        private int textColor = Color.WHITE;
        // 边框颜色
        private int strokeColor = 0xFFCC3333;
        // 字体
        private Typeface typeface = Typeface.DEFAULT_BOLD;
        // 圆角
        private float cornerRadius = dpToPx(4);
        // 左边间隙
        private float leftPadding = dpToPx(4);
        // 上边间隙
        private float topPadding = dpToPx(4);
        // 右边间隙
        private float rightPadding = dpToPx(4);
        // 下边间隙
        private float bottomPadding = dpToPx(4);
        // 中间间隙
        private float gap = dpToPx(5);
        // 边框宽度
        private int strokeWidth = (int) dpToPx(1);
    }

    /**
     * Only the mode can be chosen before build; every other setting starts at its BadgeConfig
     * default and is changed afterwards through the drawable's setters. One builder holds one
     * config, so drawables built from the same builder share and change it.
     */
    public static class BadgeDrawableBuilder {

        private BadgeConfig config;

        public BadgeDrawableBuilder() {
            config = new BadgeConfig();
        }

        /**
         * 设置显示模式
         * @return BadgeDrawableBuilder
         */
        public BadgeDrawableBuilder setMode(int mode) {
            // Values other than the BadgeConfig MODE_ constants fall into the default branches and
            // are sized and drawn like MODE_CIRCLE.
            config.mode = mode;
            return this;
        }

        /**
         * 创建BadgeDrawable
         * @return BadgeDrawable
         */
        public BadgeDrawable build() {
            return new BadgeDrawable(config);
        }
    }
}
