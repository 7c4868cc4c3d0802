/*
 * List adapter for step-length entries, each shown as a time label and a float value formatted to
 * two decimals in an item_steplength row. Entries are only appended, through addStepLength, which
 * creates the backing list lazily and refreshes any bound list view. Rows are recycled by keeping
 * a ViewHolder in each inflated view's tag, so the two TextViews are looked up once per row view.
 */
package com.melrotro.android.vibyte.ui.device;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StepAdapter extends BaseAdapter {
    private List<StepLength> stepLengthList;
    private Context context;

    public StepAdapter(Context context) {
        this.context = context;
    }

    /**
     * The list is created on the first add. Until then getCount returns 0, getItem returns "0" and
     * getList returns null.
     */
    public void addStepLength(String time, float value, boolean checked) {
        if (stepLengthList == null) {
            stepLengthList = new ArrayList<>();
        }
        stepLengthList.add(new StepLength(time, value, checked));
        notifyDataSetChanged();
    }

    /**
     * "##0.00" always gives at least one integer digit and exactly two decimals, so 0.5f shows as
     * "0.50".
     */
    DecimalFormat decimalFormat = new DecimalFormat("##0.00");

    @Override
    public int getCount() {
        return stepLengthList == null ? 0 : stepLengthList.size();
    }

    @Override
    public Object getItem(int position) {
        // This returns the entry's value as a string, not the StepLength object.
        return stepLengthList != null ? stepLengthList.get(position).value + "" : "0";
    }

    @Override
    public long getItemId(int position) {
        // Every row reports id 0.
        return 0;
    }

    public List<StepLength> getList() {
        return stepLengthList;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            // Inflating with a null parent means the row root's layout parameters from the XML are
            // not applied against the list.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_steplength, null);
            holder = new ViewHolder();
            holder.timeView = (TextView) convertView.findViewById(R.id.steplength_item_time);
            holder.valueView = (TextView) convertView.findViewById(R.id.steplength_item_value);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        holder.timeView.setText(stepLengthList.get(position).time + "");
        holder.valueView.setText(decimalFormat.format(stepLengthList.get(position).value));
        return convertView;
    }

    private class ViewHolder {
        TextView timeView;
        TextView valueView;
    }

    /**
     * StepLength is an inner, non-static class, so each instance is bound to an adapter. getList
     * returns this same list object rather than a separate list.
     */
    public class StepLength {
        public String time;
        public float value;
        public boolean checked;

        public StepLength(String time, float value, boolean checked) {
            this.time = time;
            this.value = value;
            this.checked = checked;
        }
    }

}
