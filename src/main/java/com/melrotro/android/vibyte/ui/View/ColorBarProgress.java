/*
 * Draws a horizontal progress bar: a light gray rounded track, then a fill whose width is
 * currentCount divided by maxCount of the view width. The fill uses a gradient from custom bar
 * colors when they are set, and otherwise from one of three preset palettes chosen by which third
 * of the range the progress is in. onMeasure fixes mWidth, mHeight, the corner radius and the
 * track rectangles, and onDraw rebuilds the fill rectangles and shader from those on every frame.
 * setCurrentCount redraws by itself, but setMaxCount and setBarColors do not, so they need
 * freshView or a later setCurrentCount.
 */
package com.melrotro.android.vibyte.ui.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.View;

public class ColorBarProgress extends View {

    private Paint bgPaint;

    private Paint barPaint;

    private float currentCount;
    private float maxCount;
    private int mWidth;
    private int mHeight;
    private RectF rectBlackBg;
    /**
     * Square-cornered left half of the track, drawn over the rounded track so the left end looks
     * square while the right end stays round.
     */
    private RectF rectLeftBlackBg;
    /**
     * Fraction of the bar that is filled, recomputed in each onDraw; 30 of 120 gives 0.25.
     */
    private float section;
    LinearGradient shader1;
    LinearGradient shader2;
    LinearGradient shader3;
    RectF rectProgressBg;
    RectF barRectProgressBg;
    int[] barColors;
    /**
     * Corner radius, set to half the height in onMeasure so the rounded ends form full
     * semicircles.
     */
    private int round;

    private static final int BACKGROUND_COLOR = Color.rgb(222, 222, 222);
    private static final int[][] SECTION_COLORS = {
            {Color.rgb(188, 221, 238), Color.rgb(100, 193, 238), Color.rgb(2, 160, 236)},
            {Color.rgb(169, 212, 201), Color.rgb(12, 212, 162), Color.rgb(2, 210, 158) },
            {Color.rgb(252, 204, 202), Color.rgb(255, 133, 128), Color.rgb(253, 14, 4) } };

    public ColorBarProgress(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        initView();
    }

    public ColorBarProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public ColorBarProgress(Context context) {
        super(context);
        initView();

    }

    private void initView() {
        bgPaint = new Paint();
        bgPaint.setColor(BACKGROUND_COLOR);
        bgPaint.setAntiAlias(true);

        barPaint = new Paint();
        barPaint.setAntiAlias(true);

        rectProgressBg = new RectF();
        barRectProgressBg = new RectF();
        rectBlackBg = new RectF();
        rectLeftBlackBg = new RectF();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        canvas.drawRoundRect(rectBlackBg, round, round, bgPaint);
        canvas.drawRect(rectLeftBlackBg, bgPaint);
        section = currentCount / maxCount;
        rectProgressBg.left = 3;
        rectProgressBg.top = 3;
        // Fill edge is scaled from the inner width; with a width of 400 and section 0.25 it is
        // (400 - 3) * 0.25 = 99.25.
        rectProgressBg.right = (mWidth - 3) * section;
        rectProgressBg.bottom = mHeight - 3;
        barRectProgressBg.left = 3;
        barRectProgressBg.top = 3;
        // The square part stops one radius short of the fill edge so it squares off the left end
        // while the rounded rect supplies the round right cap; with a height of 30 (round 15) the
        // edge is 84.25.
        barRectProgressBg.right = ((mWidth - 3) * section) - round;
        // When progress is smaller than one radius the subtraction goes below the left edge, so
        // the rectangle is pinned to zero width rather than inverted.
        if (barRectProgressBg.right < barRectProgressBg.left) {
            barRectProgressBg.right = barRectProgressBg.left;
        }
        barRectProgressBg.bottom = mHeight - 3;

        // Custom colors take precedence over the preset palettes; at zero progress a fully
        // transparent color is set instead of building a gradient.
        if (barColors != null && barColors.length != 0) {
            if (section != 0) {
                shader1 = new LinearGradient(3, 0, (mWidth - 3) * section, 0,
                        barColors, null, Shader.TileMode.CLAMP);
                barPaint.setShader(shader1);
            } else {
                barPaint.setColor(Color.argb(0, 0, 0, 0));
            }
        } else {
            // Without custom colors, the gradient depends on which third the progress is in
            if (section < 0.01) {
                // Below 1% no gradient is built and the paint is given a transparent color.
                barPaint.setColor(Color.argb(0, 0, 0, 0));
            } else if (section <= 0.33333334f) {
                shader1 = new LinearGradient(3, 0, (mWidth - 3) * section, 0,
                        SECTION_COLORS[0], null, Shader.TileMode.CLAMP);
                barPaint.setShader(shader1);
            } else if (section <= 0.6666667f) {
                shader2 = new LinearGradient(3, 0, (mWidth - 3) * section, 0,
                        SECTION_COLORS[1], null, Shader.TileMode.CLAMP);
                barPaint.setShader(shader2);
            } else if (section <= 1.0f) {
                shader3 = new LinearGradient(3, 0, (mWidth - 3) * section, 0,
                        SECTION_COLORS[2], null, Shader.TileMode.CLAMP);
                barPaint.setShader(shader3);
            }
        }
        // The square body is drawn before the rounded cap, and both use the same shader so the two
        // shapes blend into one fill.
        canvas.drawRect(barRectProgressBg, barPaint);
        canvas.drawRoundRect(rectProgressBg, round, round, barPaint);
    }

    /**
     * Converts dp to pixels, rounding half away from zero: 15dp at density 1.5 gives 22.5 + 0.5 =
     * 23.
     */
    private int dipToPx(int dip) {
        float density = getContext().getResources().getDisplayMetrics().density;
        return (int) (dip * density + 0.5f * (dip >= 0 ? 1 : -1));
    }

    public void setBarColors(int[] barColors) {
        this.barColors = barColors;
    }

    public void setMaxCount(float maxCount) {
        this.maxCount = maxCount;
    }

    public void setCurrentCount(float currentCount) {
        // Only the upper bound is clamped, against the max in effect at call time, so setMaxCount
        // must be called first; negative values pass through unchanged.
        this.currentCount = currentCount > maxCount ? maxCount : currentCount;
        invalidate();
    }

    public float getMaxCount() {
        return maxCount;
    }

    public float getCurrentCount() {
        return currentCount;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int widthMode = MeasureSpec.getMode(widthMeasureSpec);
        int widthSize = MeasureSpec.getSize(widthMeasureSpec);

        int heightMode = MeasureSpec.getMode(heightMeasureSpec);
        int heightSize = MeasureSpec.getSize(heightMeasureSpec);

        if (widthMode == MeasureSpec.EXACTLY
                || widthMode == MeasureSpec.AT_MOST) {
            mWidth = widthSize;
        } else {
            // An UNSPECIFIED width gives a zero width, so the bar draws nothing.
            mWidth = 0;
        }

        // UNSPECIFIED and AT_MOST both fall back to a fixed 15dp height.
        if (heightMode == MeasureSpec.AT_MOST || heightMode == MeasureSpec.UNSPECIFIED) {
            mHeight = dipToPx(15);
        } else {
            mHeight = heightSize;
        }

        round = mHeight / 2;

        rectBlackBg.left = 2;
        rectBlackBg.top = 2;
        rectBlackBg.right = mWidth - 2;
        rectBlackBg.bottom = mHeight - 2;

        rectLeftBlackBg.left = 2;
        rectLeftBlackBg.top = 2;
        // The left patch ends at the horizontal middle, well past the rounded left cap.
        rectLeftBlackBg.right = mWidth / 2;
        rectLeftBlackBg.bottom = mHeight - 2;

        barRectProgressBg.left = 2;
        barRectProgressBg.top = 2;
        barRectProgressBg.right = round + 2;
        barRectProgressBg.bottom = mHeight - 2;

        // The stored sizes, not the raw specs, are reported, so an AT_MOST height still yields
        // exactly 15dp.
        setMeasuredDimension(mWidth, mHeight);
    }

    /**
     * Forces a redraw after setMaxCount or setBarColors, which do not invalidate on their own.
     */
    public void freshView() {
        invalidate();
    }
}
