/*
 * Ring view with a faint full circle as its track and a white arc, drawn clockwise from the top,
 * whose length follows progress out of MAX.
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
 * 步幅校准时长按结束按钮的进度环，进度 0..MAX（与校准界面的 MAX = 40 一致，约 0.8 秒）。
 */
public class RoundProgress extends View {

    private static final int MAX = 40;
    private int progress;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF oval = new RectF();
    private final float stroke;

    public RoundProgress(Context context) {
        this(context, null);
    }

    public RoundProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        stroke = 4 * context.getResources().getDisplayMetrics().density;
        paint.setStyle(Paint.Style.STROKE);
        paint.setStrokeWidth(stroke);
        paint.setStrokeCap(Paint.Cap.ROUND);
    }

    public void setProgress(int progress) {
        // Values are clamped to 0..MAX and the view redraws at once, so callers need not call
        // invalidate.
        this.progress = Math.max(0, Math.min(MAX, progress));
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        // The stroke width is subtracted so the arc stays inside the view; nothing is drawn when
        // the view is too small.
        float radius = Math.min(getWidth(), getHeight()) / 2f - stroke;
        if (radius <= 0) {
            return;
        }
        float cx = getWidth() / 2f, cy = getHeight() / 2f;
        oval.set(cx - radius, cy - radius, cx + radius, cy + radius);
        paint.setColor(0x33FFFFFF);
        canvas.drawCircle(cx, cy, radius, paint);
        paint.setColor(Color.WHITE);
        // Example: progress 10 of 40 sweeps 90 degrees, and 40 closes the ring.
        canvas.drawArc(oval, -90, progress * 360f / MAX, false, paint);
    }
}
