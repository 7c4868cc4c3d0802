/*
 * Custom view with no drawing of its own: its three constructors only pass their arguments to the
 * matching View constructors, and onDraw only calls the superclass.
 */
package com.melrotro.android.vibyte.ui.View;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

public class SlideHistogramView extends View {

    public SlideHistogramView(Context context) {
        super(context);
    }

    public SlideHistogramView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public SlideHistogramView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }
}
