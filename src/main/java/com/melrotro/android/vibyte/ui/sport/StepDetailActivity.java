/*
 * Shows a seven-day window of step history as a column chart with a summary panel for one chosen
 * day, and pages the window by a week when the user flings horizontally. onCreate takes the date
 * from the intent, using today when an extra is missing. It walks back to the first day of that
 * week with getInitSearchDay, loads showDays records from HistoryDataManager, and hands them to
 * drawColumnChartData and setBottomText. Every touch passes through dispatchTouchEvent to a
 * GestureDetector, whose onFling calls showPrivious or showNext; each one builds the next start
 * date from an end of dataList, reloads, and redraws. dataList and tempYMD are shared state that
 * all of these paths read and replace.
 */
package com.melrotro.android.vibyte.ui.sport;

import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.database.HistoryDataManager;
import com.melrotro.android.vibyte.database.TodayDataManager;
import com.melrotro.android.vibyte.model.DetailedDayRecord;
import com.melrotro.android.vibyte.storage.RealtimeData;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.View.chart.listener.ColumnChartOnValueSelectListener;
import com.melrotro.android.vibyte.ui.View.chart.model.Axis;
import com.melrotro.android.vibyte.ui.View.chart.model.AxisValue;
import com.melrotro.android.vibyte.ui.View.chart.model.Column;
import com.melrotro.android.vibyte.ui.View.chart.model.ColumnChartData;
import com.melrotro.android.vibyte.ui.View.chart.model.SubcolumnValue;
import com.melrotro.android.vibyte.ui.View.chart.view.ColumnChartView;
import com.melrotro.android.vibyte.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class StepDetailActivity extends BaseActvity implements GestureDetector.OnGestureListener {
    private final String TAG = "StepActivity";

    /**
     * Today's date, captured once in onCreate and never refreshed; showNext checks its bound
     * against these values.
     */
    int todayYear;
    int todayMonth;
    int todayDay;

    /**
     * The date chosen by the intent; it is only used to pick the first week shown.
     */
    private int currYear;
    private int currMonth;
    private int currDay;

    TodayDataManager todayDataManager;
    HistoryDataManager historyDataManager;

    /**
     * Window length in days; setBottomText and showNext also index dataList[6] directly, so they
     * rely on a seven-record window.
     */
    private final int showDays = 7;

    /**
     * The records currently charted, one per column in order; the whole array is replaced on every
     * page turn.
     */
    private DetailedDayRecord[] dataList;

    TextView caloriesTv;
    TextView stepTv;
    TextView distanceTv;
    TextView reachTv;
    TextView noDataTv;
    TextView currDateTime;
    ColumnChartView columnChartView;


    //MARK: - 公共常量
    public static final String YAER = "year";
    public static final String MONTH = "month";
    public static final String DAY = "day";

    private GestureDetector gestureDetector = null;

    /**
     * Sentinel index for setBottomText meaning no day is selected; the panel then shows zeros.
     */
    private final int ERROR = -99;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_step_detail);

        currYear = getIntent().getIntExtra(YAER, TimeUtils.getCurrentYear());
        currMonth = getIntent().getIntExtra(MONTH, TimeUtils.getCurrentMonth());
        currDay = getIntent().getIntExtra(DAY, TimeUtils.getCurrentDay());

        todayYear = TimeUtils.getCurrentYear();
        todayMonth = TimeUtils.getCurrentMonth();
        todayDay = TimeUtils.getCurrentDay();

        showHeadBack();
        setHeadTitle("步数");

        initUI();

        try {
            todayDataManager = TodayDataManager.getInstance(this);
            historyDataManager = HistoryDataManager.getInstance(this);
            //从哪天或哪周开始显示，前面一部分以及后面，留给翻页
            tempYMD = getInitSearchDay(currYear, currMonth, currDay);
            dataList = HistoryDataManager.getInstance(this)
                    .getHistoryDataByDateRange(1, tempYMD[0], tempYMD[1], tempYMD[2], showDays);

            print(dataList);

            // Scans from the last day backwards and shows the latest day with data. Each empty day
            // passed first resets the panel to zeros, so a week with no data ends on the zero
            // panel dated dataList[6].
            if (dataList != null && dataList.length > 0) {
                drawColumnChartData(dataList);
                for (int i = dataList.length - 1; i >= 0; i--) {
                    if (!dataList[i].isEmpty()) {
                        setBottomText(i);
                        break;
                    }
                    setBottomText(ERROR);
                }
            }
        } catch (Exception e) {
            Log.e(TAG, "onCreate() " + e.toString());
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }


    private void initUI() {
        caloriesTv = (TextView) findViewById(R.id.step_calories);
        stepTv = (TextView) findViewById(R.id.step_step);
        distanceTv = (TextView) findViewById(R.id.step_distance);
        reachTv = (TextView) findViewById(R.id.step_reach);
        noDataTv = (TextView) findViewById(R.id.step_nodata_tv);
        currDateTime = (TextView) findViewById(R.id.step_date);
        columnChartView = (ColumnChartView) findViewById(R.id.step_columnchart);
        // Tapping a column marks it with drawAxesFlag, and the switch shows columns 0 to 6 in the
        // panel; any other index only moves the mark.
        columnChartView.setOnValueTouchListener(new ColumnChartOnValueSelectListener() {
            @Override
            public void onValueSelected(int columnIndex, int subcolumnIndex, SubcolumnValue value) {
                columnChartView.drawAxesFlag(columnIndex);
                switch (columnIndex){
                    case 0:setBottomText(0);break;
                    case 1:setBottomText(1);break;
                    case 2:setBottomText(2);break;
                    case 3:setBottomText(3);break;
                    case 4:setBottomText(4);break;
                    case 5:setBottomText(5);break;
                    case 6:setBottomText(6);break;
                }
            }

            @Override
            public void onValueDeselected() {
            }
        });
        columnChartView.setZoomEnabled(false);
        // This activity is the listener. onTrimMemory may drop the detector, and
        // dispatchTouchEvent rebuilds it on demand.
        gestureDetector = new GestureDetector(this);
    }


    // 所有触摸事件同时交给手势检测器处理
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        if (gestureDetector == null) {
            gestureDetector = new GestureDetector(this);
        }
        super.dispatchTouchEvent(ev);
        return gestureDetector.onTouchEvent(ev);
    }

    @Override
    public boolean onDown(MotionEvent e) {
        return false;
    }

    @Override
    public void onShowPress(MotionEvent e) {

    }

    @Override
    public boolean onSingleTapUp(MotionEvent e) {
        return false;
    }

    @Override
    public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
        return false;
    }

    @Override
    public void onLongPress(MotionEvent e) {

    }
    //    滑动动作的条件：
//    1.滑动产生的水平方向距离差Xdistance >= 滑动产生的垂直方向距离差Ydistance
//    2.滑动产生的水平方向距离差Xdistance > minDistance,
//    minDistance为自定义的最小距离比较值
    @Override
    public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        //移动的位移，X轴坐标的位移
        float x = e2.getX() - e1.getX();
        //垂直方向移动的位移大约
        float y = e1.getY() - e2.getY();

        int FLING_MIN_DISTANCE = 120;//最小位移

        // Without a loaded week there is nothing to page from.
        if (dataList == null || dataList.length < 1) {
            return true;
        }
        if (Math.abs(x) < Math.abs(y)) {
            //只能水平方向滑动
            return true;
        }
        //向右滑动，位移大约最小位移
        if (e2.getX() - e1.getX() > FLING_MIN_DISTANCE) {
            showPrivious();

        } else if (e2.getX() - e1.getX() < -FLING_MIN_DISTANCE) {
            //向左滑动，位移大约最小位移
            showNext();
        }
        return true;
    }

    /**
     * Scratch year, month and day shared by getInitSearchDay, onCreate and both paging methods;
     * each overwrites it before using it.
     */
    private int[] tempYMD = new int[3];
    private void showPrivious() {
        Log.e(TAG,"================================================================>    showPrivious");

        // The new window starts on the day before the first charted record. Paging back stops at
        // the fixed bound checked by isLaterThan.
        tempYMD = TimeUtils.previousDate(dataList[0].getYear(), dataList[0].getMonth(), dataList[0].getDay());
        if (TimeUtils.isLaterThan(tempYMD[0], tempYMD[1], tempYMD[2], 2016, 6, 11)) {
            return;
        }

        // dataList is replaced before the emptiness check. An empty result therefore leaves the
        // old chart on screen, and onFling's guard then ignores later flings.
        dataList = HistoryDataManager.getInstance(this)
                .getHistoryDataByDateRange(-1, tempYMD[0],tempYMD[1], tempYMD[2], showDays);
        print(dataList);

        if (dataList == null || dataList.length < 1) {
            return;
        }
        drawColumnChartData(dataList);
        try {
            for (int i = dataList.length - 1; i >= 0; i--) {
                if (!dataList[i].isEmpty()) {
                    setBottomText(i);
                    break;
                }
                setBottomText(ERROR);
            }
        } catch (Exception e){
            Log.e(TAG,"showPrivious()"+e.toString());
        }
    }

    private void showNext() {
        Log.e(TAG,"================================================================>    showNext");
        // The day after the seventh record starts the next window. The bound is checked against
        // the date saved in onCreate.
        tempYMD = TimeUtils.nextDate(dataList[6].getYear(), dataList[6].getMonth(), dataList[6].getDay());

        if (TimeUtils.isLaterThan(todayYear, todayMonth, todayDay, tempYMD[0], tempYMD[1], tempYMD[2])) {
            return;
        }

        dataList = HistoryDataManager.getInstance(this)
                .getHistoryDataByDateRange(1, tempYMD[0], tempYMD[1], tempYMD[2], showDays);
        print(dataList);

        if (dataList == null || dataList.length < 1) {
            return;
        }
        drawColumnChartData(dataList);
        try {
            for (int i = dataList.length - 1; i >= 0; i--) {
                if (!dataList[i].isEmpty()) {
                    setBottomText(i);
                    break;
                }
                setBottomText(ERROR);
            }
        } catch (Exception ignored){
            Log.e(TAG,"showNext() "+ignored.toString());
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        return gestureDetector.onTouchEvent(event);
    }

    @Override
    public void onTrimMemory(int level) {
        super.onTrimMemory(level);
        // Drops the detector while the UI is hidden; dispatchTouchEvent recreates it on the next
        // touch.
        switch (level) {
            case TRIM_MEMORY_UI_HIDDEN: {
                gestureDetector = null;
            }
            break;
        }
    }

    /**
     * Writes a window to the log for debugging; a null window or one shorter than seven also logs
     * a no-data line.
     */
    private void print(DetailedDayRecord[] records) {
        Log.e(TAG, "================================================================");
        if (records == null || records.length < 7) {
            Log.e(TAG, "--------     没有数据！");
        }
        for (int i = 0; records != null && i < records.length; i++) {
            Log.e(TAG, "--------------------------------------------------------");
            Log.e(TAG, "--------     日期：" + records[i].getDate());
            Log.e(TAG, "--------     卡路里：" + records[i].getCalories() + "    距离：" + records[i].getDistance() + "     步数：" + records[i].getSteps());
            Log.e(TAG, "--------------------------------------------------------");
        }
        Log.e(TAG, "================================================================");
    }

    /**
     * Fills the panel for dataList[index] and marks its column. A past day shows its stored
     * values, and a null or literal "null" distance is shown as "0". For today it shows
     * RealtimeData and writes those values into the record, so the reach count includes live
     * steps. For a real index, reachTv counts reached days over the whole window, not only the
     * selected day. When dataList is null, only the mark is drawn.
     */
    private void setBottomText(int index) {
        if (dataList!=null){
            if (index!=ERROR){
                if (!TimeUtils.isToday(dataList[index].getYear(),dataList[index].getMonth(),dataList[index].getDay())){
                    caloriesTv.setText(""+dataList[index].getCalories());
                    stepTv.setText(""+dataList[index].getSteps());
                    if (dataList[index].getDistance()==null||dataList[index].getDistance().equals("null"))
                    {
                        distanceTv.setText("0");
                        Log.e(TAG,"distance == null : "+dataList[index].getDistance());
                    }else {
                        distanceTv.setText(""+dataList[index].getDistance());
                        Log.e(TAG,"distance != null =>"+dataList[index].getDistance()+")");
                    }
                    reachTv.setText(""+getReachDays(dataList));
                    currDateTime.setText(dataList[index].getYear()+"-"+dataList[index].getMonth()+"-"+dataList[index].getDay());
                }else {
                    caloriesTv.setText(""+RealtimeData.getInstance(this).getCalories());
                    stepTv.setText(""+RealtimeData.getInstance(this).getSteps());
                    distanceTv.setText(RealtimeData.getInstance(this).getDistance());
                    dataList[index].setSteps(RealtimeData.getInstance(this).getSteps());
                    dataList[index].setCalories(RealtimeData.getInstance(this).getCalories());
                    dataList[index].setDistance(RealtimeData.getInstance(this).getDistance());
                    reachTv.setText(""+getReachDays(dataList));
                    currDateTime.setText(dataList[index].getYear()+"-"+dataList[index].getMonth()+"-"+dataList[index].getDay());
                }
            }else {
                caloriesTv.setText("0");
                stepTv.setText("0");
                distanceTv.setText("0");
                reachTv.setText("0");
                currDateTime.setText(dataList[6].getYear()+"-"+dataList[6].getMonth()+"-"+dataList[6].getDay());
            }
        }
        columnChartView.drawAxesFlag(index);
    }

    /**
     * Counts records that meet the sport target; with a target of 8000, 7999 steps does not count
     * and 8000 does.
     */
    private int getReachDays(DetailedDayRecord[] records){
        int days = 0;
        for (DetailedDayRecord info : records){
            if (isReached(info.getSteps())){
                days++;
            }
        }
        return days;
    }

    /**
     * X-axis labels for columns 0 to 6, Monday first. They are fixed, so column i is labelled by
     * its position and not by the record's own weekday.
     */
    private final String WEEKS[] = {"星期一", "星期二", "星期三", "星期四", "星期五", "星期六", "星期日"};

    /**
     * First overwrites any record dated today with RealtimeData, which also changes the caller's
     * array. It then shows noDataTv when every step count is 0, and builds one single-value column
     * per record, coloured by isReached, with a value label only on the selected column.
     */
    private void drawColumnChartData(DetailedDayRecord[] records) {
        //判断是否有实时数据，有的话直接显示实时数据

        for (int i = 0,max = records.length; i < max; i++){
            if (TimeUtils.isToday(records[i].getYear(),records[i].getMonth(),records[i].getDay())){
                records[i].setSteps(RealtimeData.getInstance(this).getSteps());
                records[i].setCalories(RealtimeData.getInstance(this).getCalories());
                records[i].setDistance(RealtimeData.getInstance(this).getDistance());
            }
        }

//        判断本周内是否有数据
        boolean isNoData = true;
        for (int i = 0,max = records.length; i < max; i++){
            if (records[i].getSteps() != 0){
                isNoData = false;
                break;
            }
        }
        if (isNoData){
            noDataTv.setVisibility(View.VISIBLE);
        }else {
            noDataTv.setVisibility(View.GONE);
        }

        List<Column> columns = new ArrayList<>();
        List<SubcolumnValue> values;
        // Days that reach the target use colorGreen; all other days use colorRed.
        int colorRed = Color.argb(255, 238, 230, 133);
        int colorGreen = Color.argb(255, 145, 44, 238);


        for (int i = 0,max=records.length; i < max; ++i){
            values = new ArrayList<>();
            if (isReached(records[i].getSteps())){
                values.add(new SubcolumnValue(records[i].getSteps(), colorGreen));
            }else {
                values.add(new SubcolumnValue(records[i].getSteps(), colorRed));
            }
            Column column = new Column(values);
            column.setHasLabels(false);
            column.setHasLabelsOnlyForSelected(true);
            columns.add(column);
        }

        ColumnChartData setColumnData = new ColumnChartData(columns);

        //设置X轴
        Axis axisX = new Axis();
        axisX.setTextColor(Color.BLACK);
        List<AxisValue> axisValues = new ArrayList<>();
        for (int i = 0, size = WEEKS.length; i < size; i++){
            axisValues.add(new AxisValue(i).setLabel(WEEKS[i]));
        }
        axisX.setValues(axisValues);
        // This white replaces the black set just above, so the x-axis text ends up white.
        axisX.setTextColor(Color.WHITE);
        axisX.setLineColor(Color.WHITE);


        //设置y轴
        Axis axisY = new Axis()
                .setHasLines(true);
        axisY.setTextColor(Color.WHITE);
        axisY.setLineColor(Color.WHITE);
        axisY.setName("(步数)");

        setColumnData.setValueLabelsTextColor(Color.WHITE);
        setColumnData.setAxisXBottom(axisX);
        setColumnData.setAxisYLeft(axisY);
        columnChartView.setColumnChartData(setColumnData);
    }

    /**
     * Reads the target on each call, so a changed target takes effect at the next redraw.
     */
    private boolean isReached(int step) {
        return step >= (UserConfig.getInstance(this).getSportTarget());
    }

    /**
     * 程序开始时，第一个一周周期的星期一
     */
    private int[] getInitSearchDay(int currentYear, int currentMonth, int currentDay){
        // Steps back weekdayOf - 1 days, one previousDate call at a time; if weekdayOf returns 4,
        // that is three steps back. A value of 1 or less returns the date unchanged. The result is
        // written into tempYMD and returned from it.
        int currentWeek = TimeUtils.weekdayOf(currentYear, currentMonth, currentDay);
        tempYMD[0] = currentYear;
        tempYMD[1] = currentMonth;
        tempYMD[2] = currentDay;
        int searchDay = currentWeek;
        while (searchDay > 1 ){
            tempYMD = TimeUtils.previousDate(tempYMD[0], tempYMD[1], tempYMD[2]);
            searchDay--;
        }
        return tempYMD;
    }
}
