/*
 * Shows a list of Bluetooth devices with their name, address and signal strength, taking each
 * device's RSSI from a map keyed by address. The map is supplied together with the device list.
 * resetData swaps both references but does not notify the list view, so rows change only on the
 * next refresh. Rows are inflated once and reuse a cached view holder.
 */
package com.melrotro.android.vibyte.ui.adapter;

import android.bluetooth.BluetoothDevice;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;

import java.util.List;
import java.util.Map;

public class DeviceListAdapter extends BaseAdapter {

    Context context;

    Map<String, Integer> devRssiValues;
    List<BluetoothDevice> devices;

    public DeviceListAdapter(Context context, List<BluetoothDevice> list, Map<String, Integer> devRssiValues){
        this.context = context;
        this.devices = list;
        this.devRssiValues = devRssiValues;
    }

    /**
     * The list and the map are replaced together, so every address looked up during binding comes
     * from the same scan data.
     */
    public void resetData(List<BluetoothDevice> list, Map<String, Integer> devRssiValues) {
        this.devices = list;
        this.devRssiValues = devRssiValues;
    }

    @Override
    public int getCount() {
        return devices.size();
    }

    @Override
    public Object getItem(int i) {
        return devices.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        DeviceListViewHolder holder;

        if(view == null) {
            // The view holder is stored with setTag so recycled rows skip the findViewById
            // lookups.
            view = LayoutInflater.from(context).inflate(R.layout.item_devicelist, null);
            holder = new DeviceListViewHolder();
            holder.nameView = (TextView)view.findViewById(R.id.item_device_name);
            holder.addressView = (TextView)view.findViewById(R.id.item_device_address);
            holder.rssiView = (TextView)view.findViewById(R.id.item_device_rssi);
            view.setTag(holder);
        } else {
            holder = (DeviceListViewHolder)view.getTag();
        }
        holder.nameView.setText(devices.get(i).getName());
        holder.addressView.setText(devices.get(i).getAddress());

        // Every listed device's address must have an entry in the map, because a missing entry
        // makes the unboxing throw. The cast keeps the low 8 bits, so typical values such as -70
        // are unchanged.
        byte rssiValues = (byte)(devRssiValues.get(devices.get(i).getAddress()).intValue());
        // Zero counts as no reading and clears the RSSI text.
        if(rssiValues != 0) {
            holder.rssiView.setText("Rssi = " + String.valueOf(rssiValues));
        } else {
            holder.rssiView.setText("");
        }
        return view;
    }

    private class DeviceListViewHolder {
        TextView nameView;
        TextView addressView;
        TextView rssiView;

    }

}
