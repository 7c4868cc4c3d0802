/*
 * Turns an array of heart-rate samples, one per five-minute slot of a day, into list rows of time
 * of day and value. Samples outside 34–209 are dropped. The constructor and setData rebuild the
 * same list the same way, and getView reads it through a view holder cached in each row's tag.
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

import java.util.ArrayList;
import java.util.List;

public class HrRandomadapter extends BaseAdapter {
    String TAG = "TAG";
    Context context;
    List<HrEntry> hrDataList;//心率数据的集合

    class HrEntry {
        String time;
        String heartRate;
    }

    public HrRandomadapter(Context context, int[] hrs) {

        this.context = context;

        // A null array is treated as empty, which gives zero rows.
        if (hrs == null) {
            hrs = new int[0];
        }

        hrDataList = new ArrayList<>();
        //循环打印心率数据
        for (int i = 0; i < hrs.length; i++) {
            Log.e(TAG, ">>>>>>>>>  " + hrs[i]);
        }
        // 288 slots × 5 minutes = 24 hours. Samples past index 287 are ignored.
        for (int i = 0; i < hrs.length && i < 288; i++) {
            // Only values from 34 to 209 inclusive are kept. Skipped slots leave gaps, so a row's
            // position is not its slot index, and each entry therefore stores its own time.
            if (hrs[i] >= 34 && hrs[i] <= 209) {
                HrEntry hrEntry = new HrEntry();//实例化一个心率实体类
                hrEntry.heartRate = hrs[i] + "";//心率数据
                // Example: i = 13 gives 65 minutes, so the text is "1:5". Neither part is
                // zero-padded.
                hrEntry.time = 5 * i / 60 + ":" + 5 * i % 60;//心率时间。i*5/60 得到的是每一组五分钟装完之后的小时数；i*5%60 得到的是余数即分钟数
                hrDataList.add(hrEntry);//把每一个实体类加到集合中
                Log.e(TAG, "心率时间 : " + i + "->" + hrEntry.time);

            }
        }
    }

    /**
     * 用新的心率数据替换当前列表
     *
     * @param hrs 每五分钟一个的心率数值
     */
    public void setData(int[] hrs) {
        if (hrs == null) {
            hrs = new int[0];
            Log.e("HrRandomadapter", "setData>   hrs == null ");
        }
        for (int i = 0; i < hrs.length; i++) {
            Log.e(TAG, ">>>>>>>>>  " + hrs[i]);
        }

        // This swaps in a fresh list. The attached view redraws only after notifyDataSetChanged is
        // called.
        hrDataList = new ArrayList<>();

        for (int i = 0; i < hrs.length && i < 288; i++) {
            if (hrs[i] >= 34 && hrs[i] <= 209) {
                HrEntry hrEntry = new HrEntry();//实例化一个心率实体类
                hrEntry.heartRate = hrs[i] + "";//心率数据
                hrEntry.time = 5 * i / 60 + ":" + 5 * i % 60;//心率时间。i*5/60 得到的是每一组五分钟装完之后的小时数；i*5%60 得到的是余数即分钟数
                hrDataList.add(hrEntry);//把每一个实体类加到集合中

            }
        }
    }

    @Override
    public int getCount() {

        return hrDataList.size() < 288 ? hrDataList.size() : 288;
    }

    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Inflation and findViewById run only for new rows. Recycled rows reuse the holder
            // stored in their tag.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_hr, null);
            HrViewHolder hrViewHolder = new HrViewHolder();
            hrViewHolder.numView = (TextView) convertView.findViewById(R.id.item_hr_num);
            hrViewHolder.textView = (TextView) convertView.findViewById(R.id.item_hr_text);
            convertView.setTag(hrViewHolder);//为控件添加标签
        }
        HrViewHolder holder = (HrViewHolder) convertView.getTag();

        //记录心率时间
        holder.numView.setText(hrDataList.get(position).time);
        holder.textView.setText(hrDataList.get(position).heartRate);
        return convertView;
    }

    private class HrViewHolder {
        public TextView numView, textView;//心率时间,心率数值
    }
}
