/*
 * Custom view that draws a percentage ring. A thin, faint track shows the remainder, and a thicker
 * arc in the reached colour runs clockwise from the top. The percent text is centered, and an
 * outer frame circle is optional. Stroke widths come from the display density in the constructor.
 * The setters only store values and never call invalidate, so callers must trigger a redraw.
 */
package com.melrotro.android.vibyte.ui.View;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

/**
 * 升级进度圆环：未完成部分为淡色细环，已完成部分为 reachedBarColor，中间显示百分比，
 * 可选外框圆。
 */
public class CircleProgress extends View {

    private int max = 100;
    private int progress;
    private int reachedBarColor = Color.parseColor("#FF2BA5E8");
    private int unReachedBarColor = 0x55FFFFFF;
    private float reachedBarHeight;
    private float unReachedBarHeight;
    private boolean isDrawFrame;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();

    public CircleProgress(Context context) {
        this(context, null);
    }

    public CircleProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        float density = context.getResources().getDisplayMetrics().density;
        // At density 2 this gives 8 px for the reached arc and 4 px for the track.
        reachedBarHeight = 4 * density;
        unReachedBarHeight = 2 * density;
        paint.setTextAlign(Paint.Align.CENTER);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setMax(int max) {
        this.max = max;
    }

    public void setProgress(int progress) {
        this.progress = progress;
    }

    /** 已完成部分与未完成部分一样粗 */
    public void setNormalReachedProgressBarHeight() {
        reachedBarHeight = unReachedBarHeight;
    }

    public void setIsDrawFrame(boolean isDrawFrame) {
        this.isDrawFrame = isDrawFrame;
    }

    public void setReachedBarColor(int color) {
        reachedBarColor = color;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float width = getWidth() - getPaddingLeft() - getPaddingRight();
        float height = getHeight() - getPaddingTop() - getPaddingBottom();
        float cx = getPaddingLeft() + width / 2;
        float cy = getPaddingTop() + height / 2;
        float stroke = Math.max(reachedBarHeight, unReachedBarHeight);
        // Keeping the thickest stroke as a margin holds the arc inside the view; a 200 px square
        // with an 8 px stroke gives radius 92.
        float radius = Math.min(width, height) / 2 - stroke;
        if (isDrawFrame) {
            // 外框占一圈，圆环内缩
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(unReachedBarHeight / 2);
            paint.setColor(reachedBarColor);
            canvas.drawCircle(cx, cy, radius + stroke / 2, paint);
            // In that example the frame is drawn at radius 96, and the ring then moves in by three
            // strokes, to radius 68.
            radius -= 3 * stroke;
        }
        if (radius <= 0) {
            return;
        }
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        // Integer division truncates, and the result is clamped to 0..100; a max of 0 or less
        // shows 0%. Example: progress 37 of max 80 gives 3700 / 80 = 46%, which is a sweep of
        // 165.6 degrees.
        int percent = max > 0 ? Math.min(100, Math.max(0, progress * 100 / max)) : 0;
        float sweep = percent * 360f / 100;

        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(unReachedBarHeight);
        paint.setColor(unReachedBarColor);
        // The track starts where the reached arc ends, so the two arcs never overlap.
        canvas.drawArc(oval, -90 + sweep, 360 - sweep, false, paint);
        paint.setStrokeWidth(reachedBarHeight);
        paint.setColor(reachedBarColor);
        canvas.drawArc(oval, -90, sweep, false, paint);

        paint.setStyle(Paint.Style.FILL);
        paint.setTextSize(radius / 2.5f);
        // Offsetting the baseline by half of ascent plus descent centers the text vertically on
        // cy.
        canvas.drawText(percent + "%", cx, cy - (paint.descent() + paint.ascent()) / 2, paint);
    }
}
