/*
 * Binds a list of ActiveRecord activity sessions to rows that show start and end time, steps,
 * distance and calories. Steps are not read from the record. Each bind queries TodayDataManager or
 * HistoryDataManager with the record's time, depending on isToday(). Both managers are fetched
 * once in the constructor.
 */
package com.melrotro.android.vibyte.ui.adapter;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.firmware.ActiveRecord;
import com.melrotro.android.vibyte.util.TimeUtils;
import com.melrotro.android.vibyte.database.HistoryDataManager;
import com.melrotro.android.vibyte.database.TodayDataManager;

import java.util.ArrayList;
import java.util.List;

public class TimeAdapter extends BaseAdapter {

    String TAG = "TimeAdapter";

    Context context;

    List<ActiveRecord> historyActiveList;//历史活动记录

    HistoryDataManager historyDataManager;

    TodayDataManager todayDataManager;

    public TimeAdapter(Context context, List<ActiveRecord> historyActiveList) {

        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if (historyActiveList == null) {
            Log.e(TAG, "historyActiveList ==null");
            historyActiveList = new ArrayList<>();
        } else {
            Log.e(TAG, "historyActiveList !=null");
        }
        this.historyActiveList = historyActiveList;
        historyDataManager = HistoryDataManager.getInstance(context);//初始化历史数据库
        todayDataManager = TodayDataManager.getInstance(context);//初始化“今天的”数据库

    }

    /**
     * The list is stored as given, with no null check, so callers must pass a non-null list and
     * then call notifyDataSetChanged.
     */
    public void setData(List<ActiveRecord> historyActiveList) {

        this.historyActiveList = historyActiveList;
    }

    @Override
    public int getCount() {
        return historyActiveList.size();
    }

    @Override
    public Object getItem(int position) {
        return historyActiveList.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position is used as the id, so an id follows the row's place in the list, not the
        // record.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {

        if (convertView == null) {
            // Passing a null parent with attachToRoot false returns the inflated row without
            // attaching it; the ListView adds it itself.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_time_list, null, false);
            TimeViewHolder timeViewHolder = new TimeViewHolder();
            timeViewHolder.startTimeView = (TextView) convertView.findViewById(R.id.item_time_starttime);
            timeViewHolder.stepView = (TextView) convertView.findViewById(R.id.item_time_step);
            timeViewHolder.distanceView = (TextView) convertView.findViewById(R.id.item_time_distance);
            timeViewHolder.caloriesView = (TextView) convertView.findViewById(R.id.item_time_calories);
            timeViewHolder.endTimeView = (TextView) convertView.findViewById(R.id.item_time_endtime);
            convertView.setTag(timeViewHolder);
        }
        TimeViewHolder holder = (TimeViewHolder) convertView.getTag();
        // Hour and minute are each passed through TimeUtils.padTwoDigits and joined with ':'.
        holder.startTimeView.setText(TimeUtils.padTwoDigits(historyActiveList.get(position).getStartHour()) + ":" + TimeUtils.padTwoDigits(historyActiveList.get(position).getStartMinute()));

        //  判断historyActiveList中的数据是否是今天的
        if (!historyActiveList.get(position).isToday()) {//不是今天的数据
            //根据记录的时间从历史数据库中查找步数
            holder.stepView.setText(historyDataManager.querySteps(historyActiveList.get(position).getTime()) + "");//取出步数
        } else {
            holder.stepView.setText(todayDataManager.querySteps(historyActiveList.get(position).getTime()) + "");//取出步数
        }

        // Appending "" turns the value into its default string form.
        holder.distanceView.setText(historyActiveList.get(position).getDistance() + "");
        holder.caloriesView.setText(historyActiveList.get(position).getCalories() + "");
        holder.endTimeView.setText(TimeUtils.padTwoDigits(historyActiveList.get(position).getEndHour()) + ":" + TimeUtils.padTwoDigits(historyActiveList.get(position).getEndMinute()));
        return convertView;
    }

    /**
     * 显示列表的“记录”页面
     */
    private class TimeViewHolder {
        TextView startTimeView;//开始时间
        TextView stepView;//步数
        TextView distanceView;//距离
        TextView caloriesView;//卡路里
        TextView endTimeView;//结束时间
    }
}
