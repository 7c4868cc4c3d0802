/*
 * Draws a bar chart of ColumnChartData: column i sits at x = i, and its subcolumn values are
 * side-by-side bars rising from y = 0. layoutChart turns the data and the view size into a
 * viewport, a rounded y-axis step and content-rect insets in the ChartComputator. It runs on new
 * data and on every size change, and onDraw and onTouchEvent map between values and pixels only
 * through that computator. selectedIndex is set by drawAxesFlag and by taps. It picks the x-axis
 * label that gets a triangle, and the column whose value labels show when that column labels only
 * its selected bars.
 */
package com.melrotro.android.vibyte.ui.View.chart.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.melrotro.android.vibyte.ui.View.chart.computator.ChartComputator;
import com.melrotro.android.vibyte.ui.View.chart.listener.ColumnChartOnValueSelectListener;
import com.melrotro.android.vibyte.ui.View.chart.model.Axis;
import com.melrotro.android.vibyte.ui.View.chart.model.AxisValue;
import com.melrotro.android.vibyte.ui.View.chart.model.Column;
import com.melrotro.android.vibyte.ui.View.chart.model.ColumnChartData;
import com.melrotro.android.vibyte.ui.View.chart.model.SubcolumnValue;
import com.melrotro.android.vibyte.ui.View.chart.model.Viewport;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * 柱状图：第 i 根柱子位于 x = i，y 轴从 0 到数据最大值（取整到刻度）。
 * 点击柱子回调 ColumnChartOnValueSelectListener；drawAxesFlag 标记 x 轴上选中的那一项
 * （该柱子也被视为选中，用于 setHasLabelsOnlyForSelected 的数值标签）。
 */
public class ColumnChartView extends View implements Chart {

    /**
     * The only value-to-pixel mapping for drawing and hit testing; layoutChart must fill it before
     * either gives sensible positions.
     */
    private final ChartComputator computator = new ChartComputator();
    private final Viewport viewport = new Viewport();
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    /**
     * Reused for every selection triangle so that onDraw builds no new Path each frame.
     */
    private final Path flagPath = new Path();
    /**
     * Screen density, used to turn the fixed dp margins and flag size into pixels.
     */
    private final float density;
    private ColumnChartData data;
    private ColumnChartOnValueSelectListener onValueTouchListener;
    /**
     * Index of the selected column; -1 matches no column and no x-axis value, so nothing is
     * marked.
     */
    private int selectedIndex = -1;
    /**
     * Distance between y-axis ticks, recomputed by layoutChart; yValues reads it to generate tick
     * values.
     */
    private float yStep = 1;

    public ColumnChartView(Context context) {
        this(context, null);
    }

    public ColumnChartView(Context context, AttributeSet attrs) {
        super(context, attrs);
        density = context.getResources().getDisplayMetrics().density;
        // Axis and value label text is 12 sp, so it follows the user's font scale.
        paint.setTextSize(12 * context.getResources().getDisplayMetrics().scaledDensity);
    }

    @Override
    public ChartComputator getChartComputator() {
        return computator;
    }

    public void setOnValueTouchListener(ColumnChartOnValueSelectListener listener) {
        onValueTouchListener = listener;
    }

    /** 本图不支持缩放，固定显示全部柱子 */
    public void setZoomEnabled(boolean enabled) {
    }

    public void setColumnChartData(ColumnChartData data) {
        this.data = data;
        // Layout runs before invalidate so the next draw already uses the new viewport and insets.
        layoutChart();
        invalidate();
    }

    /** 在 x 轴第 index 项下画标记，index 超出范围则不画 */
    public void drawAxesFlag(int index) {
        selectedIndex = index;
        invalidate();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // The content rect and insets depend on the view size, so they are rebuilt whenever the
        // size changes.
        layoutChart();
    }

    private float margin() {
        return 4 * density;
    }

    private float textHeight() {
        return paint.descent() - paint.ascent();
    }

    /** 按数据计算视口和 y 轴刻度，并为坐标轴文字留出边距 */
    private void layoutChart() {
        // The content rect is set from size and padding even with no data, so the computator
        // always matches the current view bounds.
        computator.setContentRect(getWidth(), getHeight(), getPaddingLeft(), getPaddingTop(),
                getPaddingRight(), getPaddingBottom());
        if (data == null) {
            return;
        }
        // Starting from 0 keeps the y range anchored at zero; negative values never lower it.
        float max = 0;
        for (Column column : data.getColumns()) {
            for (SubcolumnValue value : column.getValues()) {
                max = Math.max(max, value.getValue());
            }
        }
        // Aims for about four ticks: a max of 37 gives niceStep(9.25) = 10, so top = ceil(3.7) *
        // 10 = 40 and the axis reads 0 to 40.
        yStep = niceStep(max / 4);
        float top = (float) Math.ceil(max / yStep) * yStep;
        // The x range of -0.5 to size - 0.5 gives every column a slot one unit wide centred on its
        // index. An all-zero chart falls back to one step, so the y range is never empty.
        viewport.set(-0.5f, top > 0 ? top : yStep, data.getColumns().size() - 0.5f, 0);
        computator.setMaxViewport(viewport);
        computator.setCurrentViewport(viewport);

        // The left inset fits the widest y label plus a margin on each side. The viewport must
        // already be set here, because yValues reads viewport.top.
        int left = (int) margin();
        if (data.getAxisYLeft() != null) {
            for (AxisValue value : yValues(data.getAxisYLeft())) {
                left = Math.max(left, (int) (paint.measureText(label(value)) + 2 * margin()));
            }
        }
        // Below the plot there is room for the x labels, their margins and the selection triangle,
        // or just one margin without an x axis.
        int bottom = (int) (data.getAxisXBottom() != null ? textHeight() + 4 * margin() + flagSize() : margin());
        // The top inset of one text line plus two margins holds the y-axis name, which onDraw
        // writes at the top-left padding.
        computator.insetContentRect(left, (int) (textHeight() + 2 * margin()), (int) margin(), bottom);
    }

    private float flagSize() {
        return 5 * density;
    }

    /**
     * Rounds raw up to 1, 2 or 5 times a power of ten: 9.25 gives 10, 3 gives 5, 0.3 gives 0.5.
     * Zero or negative input gives 1.
     */
    private static float niceStep(float raw) {
        if (raw <= 0) {
            return 1;
        }
        float pow = (float) Math.pow(10, Math.floor(Math.log10(raw)));
        for (int m : new int[]{1, 2, 5}) {
            if (m * pow >= raw) {
                return m * pow;
            }
        }
        // Reached when raw is above 5 × pow, for example 7 gives 10.
        return 10 * pow;
    }

    /** 坐标轴自带的刻度，没有时 y 轴按 yStep 生成 */
    private List<AxisValue> yValues(Axis axis) {
        if (axis.getValues() != null) {
            return axis.getValues();
        }
        List<AxisValue> values = new ArrayList<AxisValue>();
        // The half-step slack lets float drift still include the top tick: top 40 with step 10
        // yields 0, 10, 20, 30, 40.
        for (float v = 0; v <= viewport.top + yStep / 2; v += yStep) {
            values.add(new AxisValue(v));
        }
        return values;
    }

    private String label(AxisValue value) {
        if (value.getLabel() != null) {
            return value.getLabel();
        }
        float v = value.getValue();
        // Whole numbers print without decimals ("40"), and other values print with one decimal in
        // Locale.US, so 2.04 gives "2.0" with a point and not a comma.
        return v == (int) v ? String.valueOf((int) v) : String.format(Locale.US, "%.1f", v);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (data == null) {
            return;
        }
        Rect rect = computator.getContentRect();
        float margin = margin();
        // Half of (ascent + descent), negated, so text drawn at y + textOffset is vertically
        // centred on y.
        float textOffset = -(paint.descent() + paint.ascent()) / 2;

        Axis axisY = data.getAxisYLeft();
        if (axisY != null) {
            paint.setTextAlign(Paint.Align.RIGHT);
            for (AxisValue value : yValues(axisY)) {
                float y = computator.computeRawY(value.getValue());
                if (axisY.hasLines()) {
                    paint.setColor(axisY.getLineColor());
                    // setAlpha comes after setColor because setColor also replaces the alpha. The
                    // text colour set next restores that colour's own alpha.
                    paint.setAlpha(80);
                    canvas.drawLine(rect.left, y, rect.right, y, paint);
                }
                paint.setColor(axisY.getTextColor());
                // Right-aligned one margin left of the plot, so the labels fill the inset reserved
                // in layoutChart.
                canvas.drawText(label(value), rect.left - margin, y + textOffset, paint);
            }
            if (axisY.getName() != null) {
                paint.setTextAlign(Paint.Align.LEFT);
                // The baseline at paddingTop - ascent puts the top of the name on the top padding
                // line.
                canvas.drawText(axisY.getName(), getPaddingLeft(), getPaddingTop() - paint.ascent(), paint);
            }
            paint.setColor(axisY.getLineColor());
            canvas.drawLine(rect.left, rect.top, rect.left, rect.bottom, paint);
        }

        List<Column> columns = data.getColumns();
        // Pixel width of one x unit, which is one column slot.
        float slot = computator.computeRawX(1) - computator.computeRawX(0);
        // Bars fill 60% of the slot and leave a gap between neighbouring columns. With a 50 px
        // slot the bars span 30 px.
        float columnWidth = slot * 0.6f;
        float baseY = computator.computeRawY(0);
        paint.setTextAlign(Paint.Align.CENTER);
        for (int i = 0; i < columns.size(); i++) {
            Column column = columns.get(i);
            List<SubcolumnValue> values = column.getValues();
            // Empty columns are skipped, which also avoids dividing by a zero value count.
            if (values.isEmpty()) {
                continue;
            }
            // Subcolumns split the bar width evenly: 30 px and 3 values give 10 px each, starting
            // 15 px left of the column centre.
            float subWidth = columnWidth / values.size();
            float left = computator.computeRawX(i) - columnWidth / 2;
            boolean showLabel = column.hasLabels() || (column.hasLabelsOnlyForSelected() && i == selectedIndex);
            for (SubcolumnValue value : values) {
                float top = computator.computeRawY(value.getValue());
                paint.setColor(value.getColor());
                canvas.drawRect(left, top, left + subWidth, baseY, paint);
                if (showLabel) {
                    paint.setColor(data.getValueLabelsTextColor());
                    // The baseline sits a margin plus the descent above the bar top, so the label
                    // text clears the bar.
                    canvas.drawText(label(new AxisValue(value.getValue())), left + subWidth / 2, top - margin - paint.descent(), paint);
                }
                left += subWidth;
            }
        }

        Axis axisX = data.getAxisXBottom();
        if (axisX != null) {
            paint.setColor(axisX.getLineColor());
            canvas.drawLine(rect.left, baseY, rect.right, baseY, paint);
            List<AxisValue> values = axisX.getValues();
            // Without explicit values, the x axis labels every column by its index 0..size-1.
            if (values == null) {
                values = new ArrayList<AxisValue>();
                for (int i = 0; i < columns.size(); i++) {
                    values.add(new AxisValue(i));
                }
            }
            float labelY = rect.bottom + margin - paint.ascent();
            for (AxisValue value : values) {
                float x = computator.computeRawX(value.getValue());
                paint.setColor(axisX.getTextColor());
                canvas.drawText(label(value), x, labelY, paint);
                // Rounding maps float axis values onto column indices before comparing them with
                // selectedIndex.
                if (Math.round(value.getValue()) == selectedIndex) {
                    // 选中项文字下方的小三角
                    float flagTop = labelY + paint.descent() + margin;
                    flagPath.reset();
                    flagPath.moveTo(x, flagTop);
                    flagPath.lineTo(x - flagSize(), flagTop + flagSize());
                    flagPath.lineTo(x + flagSize(), flagTop + flagSize());
                    flagPath.close();
                    canvas.drawPath(flagPath, paint);
                }
            }
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (data == null) {
            // With no data there is nothing to hit, so the event goes to the default View
            // handling.
            return super.onTouchEvent(event);
        }
        // Only the finger lift selects. Other actions still return true at the end, which keeps
        // the rest of the gesture coming to this view.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            List<Column> columns = data.getColumns();
            float slot = computator.computeRawX(1) - computator.computeRawX(0);
            float columnWidth = slot * 0.6f;
            for (int i = 0; i < columns.size(); i++) {
                float center = computator.computeRawX(i);
                List<SubcolumnValue> values = columns.get(i).getValues();
                // A tap anywhere within half a slot of a column centre counts, including the gaps
                // beside the bars. Empty columns cannot be hit.
                if (Math.abs(event.getX() - center) <= slot / 2 && !values.isEmpty()) {
                    // Offset into the 60% bar band divided by one subcolumn width: with a 30 px
                    // band and 3 values, a tap 12 px right of centre gives (12 + 15) / 10 = 2.7,
                    // so subcolumn 2.
                    int sub = (int) ((event.getX() - center + columnWidth / 2) / (columnWidth / values.size()));
                    // Clamping assigns taps in the gaps to the nearest end bar: 20 px right gives
                    // 3.5, which becomes 3 and then 2.
                    sub = Math.max(0, Math.min(values.size() - 1, sub));
                    selectedIndex = i;
                    invalidate();
                    if (onValueTouchListener != null) {
                        onValueTouchListener.onValueSelected(i, sub, values.get(sub));
                    }
                    return true;
                }
            }
            // A lift outside every column reports deselection to the listener; selectedIndex and
            // the drawn mark stay as they were.
            if (onValueTouchListener != null) {
                onValueTouchListener.onValueDeselected();
            }
        }
        return true;
    }
}
