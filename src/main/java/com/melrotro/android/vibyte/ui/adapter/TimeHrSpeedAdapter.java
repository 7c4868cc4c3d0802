/*
 * Shows a numbered list of speeds, each with its value in km/h and a progress bar scaled against
 * the largest speed in the list. The maximum is computed once in the constructor. getView then
 * rounds each speed to two decimals for the text and scales both speed and maximum by 100 for the
 * bar.
 */
package com.melrotro.android.vibyte.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class TimeHrSpeedAdapter extends BaseAdapter {

    Context context;
    List<Float> speedList;//速度的临时集合
    /**
     * Starts at 0 and is only raised, so it stays 0 for an empty list or one with no positive
     * speeds. Later changes to the list do not update it.
     */
    float max = 0; // 速度的最大值
    // 速度限定为小数点后两位；固定使用'.'作小数点，以便Float.parseFloat能解析
    DecimalFormat decimalFormat = new DecimalFormat("###.00", DecimalFormatSymbols.getInstance(Locale.US));
    String tempStr = "";
    float temp = 0; // 速度

    public TimeHrSpeedAdapter(Context context, List<Float> list) {

        this.context = context;
        this.speedList = list;
        int size = list.size();  // 获取速度的集合的最大值
        for (int i = 0; i < size; i++) {
            if (max < list.get(i)) {
                max = list.get(i);
            }
        }
    }

    @Override
    public int getCount() {
        return speedList.size();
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
            convertView = LayoutInflater.from(context).inflate(R.layout.item_timehr_speed, null);
            SpeedViewHolder speedViewHolder = new SpeedViewHolder();
            speedViewHolder.numView = (TextView) convertView.findViewById(R.id.item_timehr_speed_num);
            speedViewHolder.textView = (TextView) convertView.findViewById(R.id.item_timehr_speed_text);
            speedViewHolder.progressBar = (ProgressBar) convertView.findViewById(R.id.item_timehr_speed_progress);
            convertView.setTag(speedViewHolder);
        }
        SpeedViewHolder holder = (SpeedViewHolder) convertView.getTag();
        // Rows are numbered from 1.
        holder.numView.setText((position + 1) + "");

        tempStr = decimalFormat.format(speedList.get(position));
        // Round trip example: 3.456 formats to "3.46" and parses to 3.46, giving "3.46 km/h". A
        // speed of 0.5 formats to ".50", which parses to 0.5 and shows "0.5 km/h".
        temp = Float.parseFloat(tempStr);
        holder.textView.setText(temp + " km/h");

        // Multiplying by 100 keeps two decimals in an int. For example, a max of 12.34 gives 1234,
        // so a speed of 6.17 gives 617, a half-full bar.
        holder.progressBar.setMax((int) (max * 100));
        holder.progressBar.setProgress((int) (speedList.get(position) * 100));

        return convertView;
    }

    private class SpeedViewHolder {
        public TextView numView, textView;
        public ProgressBar progressBar;
    }
}
