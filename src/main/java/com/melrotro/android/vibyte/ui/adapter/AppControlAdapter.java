/*
 * Binds a list of AppInfo entries to rows showing an icon, a label and an on/off switch, and saves
 * each switch change through AppManager. The adapter keeps the caller's list reference, and
 * getView edits those same entries in place. getView inflates item_appcontrol only when no
 * recycled row is given and caches the row's views in a holder stored with setTag. Each bind then
 * sets the switch from the entry's open flag and attaches a fresh click listener for that
 * position.
 */
package com.melrotro.android.vibyte.ui.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.Switch;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.database.AppManager;
import com.melrotro.android.vibyte.model.AppInfo;

import java.util.ArrayList;
import java.util.List;

public class AppControlAdapter extends BaseAdapter {
    Context context;

    List<AppInfo> appInfoList;
    AppManager appManager;

    public AppControlAdapter(Context context, List<AppInfo> appInfoList) {
        this.context = context;
        // A null list becomes an empty one, so getCount returns 0 instead of throwing.
        if(appInfoList == null)
            this.appInfoList = new ArrayList<>();
        else this.appInfoList = appInfoList;
        appManager = AppManager.getInstance(context);
    }

    @Override
    public int getCount() {
        return appInfoList.size();
    }

    @Override
    public Object getItem(int position) {
        return appInfoList.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if(convertView == null) {
            // Later binds of a recycled row read the cached holder and skip the findViewById
            // lookups.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_appcontrol, null, false);
            AppControlViewHolder holder = new AppControlViewHolder();
            holder.icon = (ImageView)convertView.findViewById(R.id.app_icon);
            holder.name = (TextView)convertView.findViewById(R.id.app_name);
            holder.toggle = (Switch)convertView.findViewById(R.id.app_switch);
            convertView.setTag(holder);
        }
        AppControlViewHolder holder = (AppControlViewHolder)convertView.getTag();
        holder.icon.setImageDrawable(appInfoList.get(position).getIcon());
        holder.name.setText(appInfoList.get(position).getLabel());

        // Only the value 1 shows as checked; any other stored value shows unchecked.
        if(appInfoList.get(position).getIsOpen() == 1) {
            holder.toggle.setChecked(true);
        } else {
            holder.toggle.setChecked(false);
        }

        // The listener is replaced on every bind, so a recycled switch acts on the row it now
        // shows, not the one it was built for.
        holder.toggle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new value is taken from the model flag, not the switch state: 1 becomes 0
                // and anything else becomes 1, and then the entry is persisted.
                if(appInfoList.get(position).getIsOpen() == 1) {
                    appInfoList.get(position).setOpen(0);
                } else {
                    appInfoList.get(position).setOpen(1);
                }
                appManager.updateApp(appInfoList.get(position));
            }
        });
        return convertView;
    }

    private class AppControlViewHolder {
        public ImageView icon;
        public TextView name;
        public Switch toggle;
    }
}
