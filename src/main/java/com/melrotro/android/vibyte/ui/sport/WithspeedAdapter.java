/*
 * Lists per-segment pace rows read from SportDetailActivity.distanceWithspeedList, a static list
 * that activity owns; the adapter holds no data of its own, so each call sees the list's current
 * contents. getView turns each Measurement's elapsed seconds (endIndex - startIndex) and its
 * distance into minutes per unit of distance. It then clamps the pace and shows it as a progress
 * bar, as formatted text, as a change against the previous row, and beside the segment's end time.
 * The bar maximum comes from SportDetailActivity.distanceWithspeedMax.
 */
package com.melrotro.android.vibyte.ui.sport;

import android.content.Context;
import android.graphics.Color;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.ui.View.ColorBarProgress;
import com.melrotro.android.vibyte.util.TimeUtils;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

public class WithspeedAdapter extends BaseAdapter {
    final String TAG = "WithspeedAdapter";

    Context context;
    public WithspeedAdapter(Context context) {
        this.context = context;
    }

    private final int[] colors = {Color.rgb(0, 152, 152), Color.rgb(0, 152, 152), Color.rgb(0, 152, 152)};

    /**
     * US symbols force '.' as the decimal separator, so Float.parseFloat can read the formatted
     * text in any locale; the pattern rounds to two decimals.
     */
    DecimalFormat decimalFormat = new DecimalFormat("##0.00", DecimalFormatSymbols.getInstance(Locale.US));

    @Override
    public int getCount() {
        // A missing list counts as zero rows.
        if (SportDetailActivity.distanceWithspeedList == null){
            return 0;
        }
        return SportDetailActivity.distanceWithspeedList.size();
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
        ViewHolder holder = null;
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_withspeed,null);
            holder = new ViewHolder();
            holder.progressBar = (ColorBarProgress) convertView.findViewById(R.id.withspeed_progress);
            holder.progressBar.setBarColors(colors);
            // The maximum is set only when a row view is first inflated; recycled rows keep the
            // value they got then.
            holder.progressBar.setMaxCount(SportDetailActivity.distanceWithspeedMax + 1.0F);
            holder.layout = (LinearLayout) convertView.findViewById(R.id.withspeed_layout);
            holder.distanceTv = (TextView) convertView.findViewById(R.id.withspeed_tv_distance);
            holder.withspeedTv = (TextView) convertView.findViewById(R.id.withspeed_tv_withspeed);
            holder.changeTv = (TextView) convertView.findViewById(R.id.withspeed_tv_change);
            holder.timeTv = (TextView) convertView.findViewById(R.id.withspeed_tv_time);
            convertView.setTag(holder);
        }
        holder = (ViewHolder) convertView.getTag();

        // Rounded to two decimals before use, so 0.996 becomes 1.00.
        float distance = Float.parseFloat(decimalFormat.format(SportDetailActivity.distanceWithspeedList.get(position).distance));

        //公里数不能为0
        float withspeed = distance == 0f ? 0f :  ((SportDetailActivity.distanceWithspeedList.get(position).endIndex - SportDetailActivity.distanceWithspeedList.get(position).startIndex)/60f) / distance;
        Log.e(TAG,">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>");
        Log.e(TAG, "=== 时间 ： " + (SportDetailActivity.distanceWithspeedList.get(position).endIndex - SportDetailActivity.distanceWithspeedList.get(position).startIndex));
        Log.e(TAG, "=== 距离 ： " + distance);
        Log.e(TAG, "=== 配速 ： " + withspeed);
        Log.e(TAG,"<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<<");

        // Paces outside (0, 20] become 0, so 25 is shown as 0 on both the bar and the text.
        withspeed = (withspeed > 0) && (withspeed <= 20) ? withspeed : 0f;



        holder.progressBar.setCurrentCount(withspeed);
        holder.progressBar.freshView();

        // Only the last row shows its actual distance, such as 0.37; every earlier row shows its
        // ordinal 1, 2, 3 and so on.
        if (position == SportDetailActivity.distanceWithspeedList.size() - 1){
            holder.distanceTv.setText("" + distance);
        }else {
            holder.distanceTv.setText("" + (position + 1));
        }

        Log.e(TAG,"========================================================================================");
        Log.e(TAG,"=========    withspeed："+withspeed);
        Log.e(TAG,"=========    value："+SportDetailActivity.distanceWithspeedList.get(position).distance);
        Log.e(TAG,"=========    position："+position);
        Log.e(TAG,"========================================================================================");


        //配速
        holder.withspeedTv.setText(""+TimeUtils.formatDecimalTime(withspeed));
        //配速变化
        if (position == 0) {
            holder.changeTv.setText("");
        }else {
            //只显示在 20 以内
            if (Math.abs(withspeed - ((SportDetailActivity.distanceWithspeedList.get(position - 1).endIndex - SportDetailActivity.distanceWithspeedList.get(position - 1).startIndex)/60f))<=20) {
                holder.changeTv.setText(""+TimeUtils.formatSignedDecimalTime(withspeed-((SportDetailActivity.distanceWithspeedList.get(position - 1).endIndex - SportDetailActivity.distanceWithspeedList.get(position - 1).startIndex)/60f)));
            } else {
                holder.changeTv.setText("");
            }
        }
        // The segment's end, read as a count of seconds from endIndex and formatted as clock time.
        holder.timeTv.setText(""+TimeUtils.formatSecondsAsClock(SportDetailActivity.distanceWithspeedList.get(position).endIndex));



        return convertView;
    }

    /**
     * Caches the row's views in the view tag so recycled rows skip findViewById.
     */
    private class ViewHolder{
        public ColorBarProgress progressBar;
        public LinearLayout layout;
        public TextView distanceTv;
        public TextView withspeedTv;
        public TextView changeTv;
        public TextView timeTv;
    }
}
