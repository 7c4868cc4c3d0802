/*
 * Draws a vertical wheel of strings and keeps a fractional position pos in item units, with the
 * centred item highlighted. Drags change pos directly. Flings run an OverScroller in pixel units
 * (pos × itemHeight), and computeScroll copies its progress back into pos. When a gesture or
 * scroll ends, settle animates to the nearest whole item and then, on the next pass with nothing
 * left to move, reports the index. In loop mode item indices wrap with indexOf. Otherwise clamp
 * holds pos within 0..size-1.
 */
package com.melrotro.android.vibyte.ui.View.wheelview;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.OverScroller;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：上下拖动或快速滑动，停下后对齐到最近的一项并回调其下标。
 * 默认首尾相接循环滚动，setNotLoop() 后在首尾处停住。
 */
public class LoopView extends View {

    private List<String> items = new ArrayList<String>();
    /** 当前滚动位置，以项为单位：pos == i 时第 i 项居中 */
    private float pos;
    /**
     * One row is twice the text size, and at least 1 px so the pixel/item divisions never divide
     * by zero.
     */
    private int itemHeight;
    private boolean loop = true;
    private OnItemSelectedListener listener;

    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final OverScroller scroller;
    private final GestureDetector gestureDetector;

    public LoopView(Context context) {
        this(context, null);
    }

    public LoopView(Context context, AttributeSet attrs) {
        super(context, attrs);
        paint.setTextAlign(Paint.Align.CENTER);
        setTextSize(16 * context.getResources().getDisplayMetrics().scaledDensity);
        scroller = new OverScroller(context);
        gestureDetector = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onDown(MotionEvent e) {
                // Touching the wheel stops any fling or settle animation, so the finger takes over
                // at the current position.
                scroller.forceFinished(true);
                // Keeps a scrolling parent from taking the vertical drag away from the wheel.
                getParent().requestDisallowInterceptTouchEvent(true);
                return true;
            }

            @Override
            public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
                // distanceY is positive when the finger moves up, so moving up advances to later
                // items.
                pos = clamp(pos + distanceY / itemHeight);
                invalidate();
                return true;
            }

            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // In loop mode the bounds are half the int range, so the scroller has room both
                // ways without overflowing. Otherwise the fling stops between the first and last
                // item.
                int min = loop ? Integer.MIN_VALUE / 2 : 0;
                int max = loop ? Integer.MAX_VALUE / 2 : (items.size() - 1) * itemHeight;
                // Velocity is negated to match pos, which rises as content moves up.
                scroller.fling(0, (int) (pos * itemHeight), 0, (int) -velocityY, 0, 0, min, max);
                invalidate();
                return true;
            }
        });
    }

    public void setItems(List<String> items) {
        this.items = items;
        // Re-clamping keeps pos valid for a shorter list when not looping.
        pos = clamp(pos);
        invalidate();
    }

    public void setInitPosition(int position) {
        scroller.forceFinished(true);
        pos = clamp(position);
        invalidate();
    }

    /** 文字大小，单位 px */
    public void setTextSize(float size) {
        paint.setTextSize(size);
        // With 16 sp text, about 48 px at scaledDensity 1.5 gives 96 px rows.
        itemHeight = Math.max(1, (int) (size * 2));
        requestLayout();
        invalidate();
    }

    /** 不循环：滚到第一项或最后一项即停 */
    public void setNotLoop() {
        loop = false;
        // Turning looping off pulls any out-of-range position back onto the first or last item.
        pos = clamp(pos);
    }

    public void setListener(OnItemSelectedListener listener) {
        this.listener = listener;
    }

    private float clamp(float p) {
        // Loop mode and an empty list leave the position unbounded.
        if (loop || items.isEmpty()) {
            return p;
        }
        return Math.max(0, Math.min(items.size() - 1, p));
    }

    private int indexOf(int i) {
        int n = items.size();
        // Wraps negative indices too: with 12 items, -1 gives ((-1 % 12) + 12) % 12 = 11.
        return ((i % n) + n) % n;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY
                ? MeasureSpec.getSize(heightMeasureSpec) : itemHeight * 5;
        setMeasuredDimension(getDefaultSize(getSuggestedMinimumWidth(), widthMeasureSpec), height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (items.isEmpty()) {
            return;
        }
        float centerY = getHeight() / 2f;
        float centerX = getWidth() / 2f;
        paint.setColor(0xFFC5C5C5);
        canvas.drawLine(0, centerY - itemHeight / 2f, getWidth(), centerY - itemHeight / 2f, paint);
        canvas.drawLine(0, centerY + itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, paint);

        // Rows needed above and below the centre: a 320 px view with 64 px rows gives 320 / 64 / 2
        // + 1 = 3.
        int half = getHeight() / itemHeight / 2 + 1;
        int base = (int) Math.floor(pos);
        // frac shifts every row up by part of a row; the extra row at half + 1 fills the gap this
        // leaves at the bottom.
        float frac = pos - base;
        float textOffset = -(paint.descent() + paint.ascent()) / 2;
        for (int k = -half; k <= half + 1; k++) {
            int i = base + k;
            // Without looping, rows before the first item and after the last stay blank.
            if (!loop && (i < 0 || i >= items.size())) {
                continue;
            }
            float d = k - frac; // 距中心的项数
            boolean center = Math.abs(d) < 0.5f;
            // Rows fade with distance but never below 20%: with half = 3, d = 0 gives 255 and d =
            // 2 gives 255 × (1 - 2/4) = 127.
            int alpha = (int) (255 * Math.max(0.2f, 1 - Math.abs(d) / (half + 1)));
            paint.setColor(center ? 0xFF313131 : 0xFFAFAFAF);
            paint.setAlpha(alpha);
            canvas.drawText(items.get(indexOf(i)), centerX, centerY + d * itemHeight + textOffset, paint);
        }
        // Alpha is reset because the paint is shared with the divider lines drawn first on the
        // next frame.
        paint.setAlpha(255);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        boolean handled = gestureDetector.onTouchEvent(event);
        int action = event.getAction();
        // If no fling started, a lift or cancel snaps straight away. After a fling, computeScroll
        // settles once the scroller stops.
        if ((action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) && scroller.isFinished()) {
            settle();
        }
        return handled || super.onTouchEvent(event);
    }

    @Override
    public void computeScroll() {
        if (scroller.computeScrollOffset()) {
            // The scroller works in pixels, so the offset is turned back into items and clamped to
            // the list ends.
            pos = clamp(scroller.getCurrY() / (float) itemHeight);
            invalidate();
            if (scroller.isFinished()) {
                // Finishing a fling or a settle animation calls settle again. After a settle
                // animation pos lands exactly on target, so this call reports the item.
                settle();
            }
        }
    }

    /** 对齐到最近一项；已对齐则回调 */
    private void settle() {
        if (items.isEmpty()) {
            return;
        }
        int target = Math.round(pos);
        // Example with 64 px rows: pos 2.3 gives target 2, from round(147.2) = 147 and dy = 128 -
        // 147 = -19, a 19 px scroll back over 200 ms.
        int from = Math.round(pos * itemHeight);
        int dy = target * itemHeight - from;
        if (dy != 0) {
            scroller.startScroll(0, from, 0, dy, 200);
            invalidate();
        } else {
            // Snaps pos to the integer so float remainders do not build up between selections.
            pos = target;
            if (listener != null) {
                // Loop mode reports the wrapped list index. Otherwise the position itself is
                // already in range.
                listener.onItemSelected(loop ? indexOf(target) : target);
            }
        }
    }
}
