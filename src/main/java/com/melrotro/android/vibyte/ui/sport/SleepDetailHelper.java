/*
 * Fills the sleep detail screen from the shared static sleepData array for one sleep window given
 * as startPoint and endPoint. The constructor stores the window. bindViews then looks up the views
 * and, when sleepData holds samples, runs showSleepDetail. That method marks the window on the
 * chart, draws the restless stretches found by buildAwakeSegments, and writes the sleep length and
 * the clock times. Indexes into sleepData also serve as minutes, so sleepData must be set before
 * bindViews is called; release drops the references held afterwards.
 */
package com.melrotro.android.vibyte.ui.sport;

import android.util.Log;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.database.HistoryDataManager;
import com.melrotro.android.vibyte.model.SleepObject;
import com.melrotro.android.vibyte.ui.View.SleepChartView;
import com.melrotro.android.vibyte.ui.View.chart.model.ChartModel;

import java.util.ArrayList;
import java.util.List;

public class SleepDetailHelper {
    public static int STATUS_EMPTY=0;
    public static int STATUS_HAS_DATA=1;
    public static int TYPE_SLEEP_START=10;
    public static int TYPE_SLEEP_END=11;
    /**
     * Shared by every instance and read when bindViews runs; each index is treated as one minute,
     * the same unit as startPoint and endPoint.
     */
    public static int [] sleepData=null;
    public static int defaultStatus= SleepDetailHelper.STATUS_EMPTY;
    int sleepRecordCount;
    int durationMinutes;
    int totalDuration;
    int awakeDuration;
    /**
     * startPoint and endPoint are minute indexes into sleepData; a value of 1440 or more falls
     * after midnight and is shown on the next day's clock.
     */
    int startPoint;
    int endPoint;

    String TAG="SleepDetailHelper";
    SleepDetailActivity activity;
    HistoryDataManager dbHelper;

    ChartModel chartModel;
    SleepChartView sleepChartView;
    TextView totalHourText;
    TextView totalMinuteText;
    TextView startTimeText;
    TextView endTimeText;


    public SleepDetailHelper(SleepDetailActivity activity, int startPoint, int endPoint) {
        this.activity = activity;
        this.startPoint = startPoint;
        this.endPoint = endPoint;
    }

    public void bindViews() {
        totalHourText = (TextView) activity.findViewById(R.id.sleep_total_time_hour);
        totalMinuteText = (TextView) activity.findViewById(R.id.sleep_total_time_minute);
        startTimeText = (TextView) activity.findViewById(R.id.sleep_time_start);
        endTimeText = (TextView) activity.findViewById(R.id.sleep_time_end);
        sleepChartView = (SleepChartView)activity.findViewById(R.id.sleeptime_chart);
        dbHelper = HistoryDataManager.getInstance(activity);
        // Without samples nothing is drawn, and the text views keep whatever the layout gave them.
        if (sleepData != null&&sleepData.length>0) {
           Log.e(TAG, "历史睡眠数据不为空!!!");
            if (sleepData != null&&sleepData.length>0) {
                showSleepDetail();
            }
        } else {
            Log.e(TAG, "历史睡眠数据为空!!!");
        }
    }

    public void release() {
        activity = null;
        chartModel = null;
        dbHelper = null;
        activity = null;
        sleepChartView = null;
        chartModel = null;
        dbHelper = null;
    }

private void showSleepDetail(){
    sleepRecordCount=0;
    if (sleepData==null||sleepData.length==0){
        sleepChartView.setSleepArea(-1, -1);
        startTimeText.setText("-");
        endTimeText.setText("-");
        return;
    }else{
        sleepRecordCount = sleepData.length;
    }
    sleepChartView.setSleepArea(-1, -1);
    startTimeText.setText("-");
    endTimeText.setText("-");
    totalDuration = 0;
    durationMinutes = 0;
    awakeDuration=0;
    Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>");
    Log.e(TAG, "type: "+"睡眠");
    Log.e(TAG, "睡眠:startPoint: "+startPoint);
    Log.e(TAG, "睡眠:Position: "+endPoint);
    // Length is the plain minute difference of the window, so 1380 to 1860 gives 480 minutes,
    // shown below as 8 and 0. awakeDuration was just zeroed, so totalDuration ends up equal to
    // durationMinutes.
    durationMinutes += (endPoint - startPoint);
    totalDuration = awakeDuration + durationMinutes;
    sleepChartView.setSleepArea(startPoint,endPoint);
    sleepChartView.drawAwakeSleepArea(buildAwakeSegments());

    // Hours and leftover minutes come from integer division and remainder: 455 minutes gives 7 and
    // 35. Unlike the clock times, the minutes get no leading zero here.
    totalHourText.setText(""+(durationMinutes/60));
    totalMinuteText.setText(""+(durationMinutes%60));
    // Points past midnight are shifted back by 1440 minutes, so 1470 shows as 0:30. Earlier points
    // print directly, and minutes under 10 get a leading zero, so 1385 shows as 23:05.
    if(startPoint/60>=24){
        if((startPoint-24*60)%60>9)
            startTimeText.setText(""+(startPoint-24*60)/60+":"+(startPoint-24*60)%60);
        else
            startTimeText.setText(""+(startPoint-24*60)/60+":0"+(startPoint-24*60)%60);
    }else{
        if(startPoint%60>9)
            startTimeText.setText(""+startPoint/60+":"+startPoint%60);
        else
            startTimeText.setText(""+startPoint/60+":0"+startPoint%60);
    }

    // Same rule as the start time: 1860 becomes 420 after removing 1440 and shows as 7:00.
    if(endPoint/60>=24){
        if((endPoint-24*60)%60>9)
            endTimeText.setText(""+(endPoint-24*60)/60+":"+(endPoint-24*60)%60);
        else
            endTimeText.setText(""+(endPoint-24*60)/60+":0"+(endPoint-24*60)%60);
    }else{
        if(endPoint%60>9)
            endTimeText.setText(""+endPoint/60+":"+endPoint%60);
        else
            endTimeText.setText(""+endPoint/60+":0"+endPoint%60);
    }

}


    /**
     * Scans sleepData from startPoint up to but not including endPoint and collects runs of
     * restless samples as SleepObject start/end pairs. It returns null when either point lies
     * outside the array or when no run is closed inside the window.
     */
    private List<SleepObject> buildAwakeSegments() {
        if (startPoint < sleepData.length && endPoint < sleepData.length) {
            int start = -1;
            int end = -1;
            List<SleepObject> segments = null;
            for (int i = startPoint; i < endPoint; i++) {
                int current = sleepData[i];

                // samples above 20000 mark restless minutes
                if (current > 20000) {
                    // The first restless sample opens a run; each later one moves end forward, so
                    // end holds the last restless index of the run.
                    if (start == -1) {
                        start = i;
                    } else {
                        end = i;
                    }
                } else if (start != -1) {
                    // A run of a single sample has no end yet, so it ends where it started. For
                    // example, samples 100 to 102 above the threshold followed by 103 below it
                    // give the pair 100 -> 102.
                    if (end == -1) {
                        end = start;
                    }
                    Log.e(TAG, "辗转难眠："
                            + start + "   ->   "
                            + end);
                    SleepObject sleepObject = new SleepObject();
                    sleepObject.setStartPosition(start);
                    sleepObject.setEndPosition(end);
                    // The list is created only when the first run closes, so a window with no
                    // closed run yields null rather than an empty list.
                    if (segments == null)
                        segments = new ArrayList<>();
                    segments.add(sleepObject);
                    // Clearing both markers lets the next restless sample open a new run.
                    start = -1;
                    end = -1;
                }


            }
            return segments;
        }

        return null;
    }
}
