/*
 * Draws a circular progress gauge: a ring of tick marks around the center, plus two concentric
 * arcs, one thin and one thick. Each arc has a full background circle under a foreground sweep
 * proportional to progress/max. The same ratio decides how many ticks are redrawn in the
 * foreground color. Sizes, colors, tick count, max and starting progress come from the
 * FlowerProgress styled attributes. setProgress and setMax redraw at once, and startAnimation
 * steps progress between two values with a bounce.
 */
package com.melrotro.android.vibyte.ui.View;

import android.animation.ValueAnimator;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.BounceInterpolator;

import com.melrotro.android.vibyte.R;

public class FlowerProgress extends View {

    private Paint bgPaint;
    private Paint bgArcPaint;

    private Paint bfPaint;
    private Paint bfArcPaint;

    private int bgPaintColor;
    private int beforePaintColor;

    private int mHeight, mWidth;

    private int paintBold;
    private int lineLength;

    private int lines;
    private int max;
    private int progress;
    private int textColor;

    private Paint textPaint;

    public FlowerProgress(Context context) {
        super(context);
        loadAttrs(context, null);
        initPaint();
    }

    public FlowerProgress(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Each constructor reads the attributes and creates the paints.
        loadAttrs(context, attrs);
        initPaint();
    }

    public FlowerProgress(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        loadAttrs(context, attrs);
        initPaint();
    }

    /**
     * Attributes are read by position in the FlowerProgress styleable, so these indexes must match
     * that declaration's order; the defaults are a 10px stroke, 25px ticks, gray and yellow, 50
     * ticks, a max of 100, progress 0 and black text.
     */
    private void loadAttrs(Context context, AttributeSet attrs) {
        TypedArray ta = context.obtainStyledAttributes(attrs,
                R.styleable.FlowerProgress);
        paintBold = ta.getDimensionPixelSize(0, 10);
        lineLength = ta.getDimensionPixelSize(1, 25);
        bgPaintColor = ta.getColor(5, Color.GRAY);
        beforePaintColor = ta.getColor(6, Color.YELLOW);
        lines = ta.getInt(2, 50);
        max = ta.getInt(3, 100);
        progress = ta.getInt(4, 0);
        textColor = ta.getColor(7, Color.BLACK);
        ta.recycle();
    }

    private void initPaint() {
        bgPaint = new Paint();
        bgPaint.setColor(bgPaintColor);
        bgPaint.setAntiAlias(true);
        bgPaint.setStrokeWidth(paintBold);
        bgPaint.setStrokeJoin(Paint.Join.ROUND);
        bgPaint.setStrokeCap(Paint.Cap.ROUND);

        bgArcPaint = new Paint();
        bgArcPaint.setColor(bgPaintColor);
        bgArcPaint.setAntiAlias(true);
        bgArcPaint.setStyle(Paint.Style.STROKE);
        bgArcPaint.setStrokeWidth(paintBold);

        bfPaint = new Paint();
        bfPaint.setColor(beforePaintColor);
        bfPaint.setAntiAlias(true);
        bfPaint.setStrokeWidth(paintBold);
        bfPaint.setStrokeJoin(Paint.Join.ROUND);
        bfPaint.setStrokeCap(Paint.Cap.ROUND);

        bfArcPaint = new Paint();
        bfArcPaint.setColor(beforePaintColor);
        bfArcPaint.setAntiAlias(true);
        bfArcPaint.setStyle(Paint.Style.STROKE);
        bfArcPaint.setStrokeWidth(paintBold);

        textPaint = new Paint();
        textPaint.setColor(textColor);
        textPaint.setAntiAlias(true);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(40);
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // super sets the measured dimension, while the two fields keep the size used for drawing;
        // an UNSPECIFIED spec yields 100.
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mWidth = getViewSize(100, widthMeasureSpec);
        mHeight = getViewSize(100, heightMeasureSpec);
    }

    private int getViewSize(int defaultSize, int measureSpec) {
        int viewSize = defaultSize;
        int mode = MeasureSpec.getMode(measureSpec);
        int size = MeasureSpec.getSize(measureSpec);
        switch (mode) {
            case MeasureSpec.AT_MOST:
            case MeasureSpec.EXACTLY:
                viewSize = size;
                break;
            case MeasureSpec.UNSPECIFIED:
            default:
                break;
        }
        return viewSize;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int center_x = mWidth / 2;
        int center_y = mHeight / 2;
        // The radius comes from the width alone, so the ticks assume a view at least as tall as it
        // is wide.
        int radius = center_x - 5;
        // Each tick is drawn straight up from the top of the circle and then the canvas turns by
        // 360/lines degrees, which is 7.2 degrees for 50 ticks; after the loop the canvas has
        // turned one full circle.
        for (int i = 0; i < lines; i++) {
            canvas.drawLine(center_x, center_y - radius, center_x, center_y
                            - radius + lineLength, bgPaint
            );
            canvas.rotate(360f / lines, center_x, center_y);
        }
        // The widths are reset here because they are raised to six times the stroke further down,
        // and the paints keep that value into the next frame.
        bgArcPaint.setStrokeWidth(paintBold);
        bfArcPaint.setStrokeWidth(paintBold);
        canvas.drawArc(new RectF(lineLength*2, lineLength*2, mWidth-lineLength*2, mHeight-lineLength*2),
                0, 360, false, bgArcPaint);
        // The sweep starts at the top (-90 degrees) and runs clockwise; progress 25 of 100 sweeps
        // 90 degrees.
        canvas.drawArc(new RectF(lineLength*2, lineLength*2, mWidth-lineLength*2, mHeight-lineLength*2),
                -90, (progress * 360) / (1f * max), false, bfArcPaint);

        bgArcPaint.setStrokeWidth(paintBold*6);
        bfArcPaint.setStrokeWidth(paintBold*6);
        // The thick ring is inset by 3.5 tick lengths (87.5px by default) with a stroke six times
        // the base width.
        canvas.drawArc(new RectF(lineLength*3.5f, lineLength*3.5f, mWidth-lineLength*3.5f, mHeight-lineLength*3.5f),
                0, 360, false, bgArcPaint);
        canvas.drawArc(new RectF(lineLength*3.5f, lineLength*3.5f, mWidth-lineLength*3.5f, mHeight-lineLength*3.5f),
                -90, (progress * 360) / (1f * max), false, bfArcPaint);
        // Number of ticks to highlight for the current progress
        int a = (progress * lines) / max;
        // One step is taken before the highlight loop, so highlighting starts one tick clockwise
        // from the top and fills clockwise.
        canvas.rotate(360f / lines, center_x, center_y);
        for (int i = a; i > 0; i--) {
            canvas.drawLine(center_x, center_y - radius, center_x, center_y
                            - radius + lineLength, bfPaint
            );
            canvas.rotate(360f / lines, center_x, center_y);
        }
    }

    /**
     * Runs from bfProgress to progress over duration milliseconds; each animated value replaces
     * the progress field and triggers a redraw, and the BounceInterpolator makes the value bounce
     * near the end.
     */
    public void startAnimation(final int bfProgress, int progress,
                               int duration) {
        ValueAnimator valueAnimator = ValueAnimator.ofInt(bfProgress, progress);
        valueAnimator.setDuration(duration);
        valueAnimator.setTarget(this.progress);
        valueAnimator.setInterpolator(new BounceInterpolator());
        valueAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                FlowerProgress.this.progress = ((Integer) animation.getAnimatedValue()).intValue();
                FlowerProgress.this.invalidate();
            }
        });
        valueAnimator.start();
    }

    /**
     * Also redraws, since both the arc sweep and the highlighted tick count divide by max.
     */
    public void setMax(int max) {
        this.max = max;
        invalidate();
    }

    public void setProgress(int progress) {
        this.progress = progress;
        invalidate();
    }
}
