/*
 * Lists speed values one per row, labelling each row with elapsed time in 15-second steps and
 * drawing a bar scaled against the largest value. The constructor computes the maximum once, so if
 * the list changes later, the bars are not rescaled. getView rounds each value to two decimals for
 * the text. Any exception during binding is swallowed, and the row is returned as it is.
 */
package com.melrotro.android.vibyte.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.ui.View.ColorBarProgress;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.List;
import java.util.Locale;

public class SpeedAdapter extends BaseAdapter {

    Context context;
    List<Float> speedList;

    /**
     * Starts at 0, so an empty list or one holding only negative values leaves the scale at 0.
     */
    float max = 0;
    /**
     * US symbols make the decimal separator '.', which Float.parseFloat accepts. For example,
     * 3.14159 becomes "3.14" and 0.5 becomes ".50", which parses back to 0.5.
     */
    DecimalFormat decimalFormat = new DecimalFormat("###.00", new DecimalFormatSymbols(Locale.US));
    String tempStr = "";
    float temp = 0;

    public SpeedAdapter(Context context, List<Float> speedList) {
        this.context = context;
        this.speedList = speedList;

        for(int i=0,size = speedList.size();i<size;i++) {
            if(max < speedList.get(i)) {
                max = speedList.get(i);
            }
        }
    }

    @Override
    public int getCount() {
        return speedList.size();
    }

    @Override
    public Object getItem(int i) {
        // No item object or stable id is exposed, so rows are known only by position.
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        try {
            if(convertView == null) {
                convertView = LayoutInflater.from(context).inflate(R.layout.item_timehr_speed, null);
                SpeedViewHolder holder = new SpeedViewHolder();
                holder.numView = (TextView)convertView.findViewById(R.id.item_timehr_speed_num);
                holder.textView = (TextView)convertView.findViewById(R.id.item_timehr_speed_text);
                holder.progress = (ColorBarProgress)convertView.findViewById(R.id.item_timehr_speed_progress);

                convertView.setTag(holder);
            }

            SpeedViewHolder holder = (SpeedViewHolder)convertView.getTag();
            // For example, position 0 gives 15 s, shown as "0:15", and position 3 gives 60 s,
            // shown as "1:00".
            holder.numView.setText(getTimeStr((position + 1) * 15));
            tempStr = decimalFormat.format(speedList.get(position));
            temp = Float.parseFloat(tempStr);

            holder.textView.setText("" + temp);
            // Scaling both values by 100 keeps their ratio. For example, 2.5 against a maximum of
            // 5 gives 250 of 500.
            holder.progress.setMaxCount(max * 100);
            holder.progress.setCurrentCount(speedList.get(position) * 100);

            return convertView;

        } catch (Exception e) {
            // This may be null if inflation itself threw.
            return convertView;
        }
    }

    // Formats a number of seconds as m:ss
    private String getTimeStr(int time) {
        // For example, 75 gives "1:15" and 65 gives "1:05", because seconds below 10 get a leading
        // zero.
        return time/60 + ":" + ((time%60 > 9) ? time%60 : ("0" + time%60) );
    }

    private class SpeedViewHolder {
        public TextView numView;
        public TextView textView;
        public ColorBarProgress progress;
    }
}
