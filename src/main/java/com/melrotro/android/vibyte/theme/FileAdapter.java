/*
 * Adapter that shows a list of files: each row is a map whose "img" entry is a drawable resource
 * id and whose "name" and "path" entries fill two text views. getView recycles rows through a
 * ViewHolder stored in the view's tag and decodes the icon on every bind. getItem returns null and
 * getItemId returns 0 for every position.
 */
package com.melrotro.android.vibyte.theme;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;

import java.util.List;
import java.util.Map;

/**
 * 文件列表的适配器
 *
 */
public class FileAdapter extends BaseAdapter {

	final String TAG = "FileAdapter";
	Context context;
	List<Map<String, Object>> list;
	/**
	 * Keys read by index in getView: 0 for the icon, 1 for the name, 2 for the path.
	 */
	String[] values={"img","name","path"};
	public FileAdapter(Context context,List<Map<String, Object>> list){
		this.context=context;
		this.list=list;
	}
	@Override
	public int getCount() {
		
		return list.size();
	}

	@Override
	public Object getItem(int location) {

		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder viewHolder = null;
        if(convertView==null){
        	convertView = LayoutInflater.from(context).inflate(R.layout.filedialogitem, null);
        	viewHolder=new ViewHolder();
        	viewHolder.icon=(ImageView)convertView.findViewById(R.id.filedialogitem_img);
        	viewHolder.name=(TextView)convertView.findViewById(R.id.filedialogitem_name);
        	viewHolder.path=(TextView)convertView.findViewById(R.id.filedialogitem_path);
        	convertView.setTag(viewHolder);
        }
        else{
        	viewHolder=(ViewHolder)convertView.getTag();
        }
        // The icon value becomes a resource id through toString and parseInt, so an Integer 42 and
        // the string "42" both work; each key must be present or toString throws.
        viewHolder.icon.setImageBitmap(BitmapFactory.decodeResource(context.getResources(), Integer.parseInt(list.get(position).get(values[0]).toString())));
        viewHolder.name.setText(list.get(position).get(values[1]).toString());
        viewHolder.path.setText(list.get(position).get(values[2]).toString());
        Log.e(TAG, ">>>>>>>>>>>>>> file list : img = " + list.get(position).get(values[0]).toString());
        Log.e(TAG, ">>>>>>>>>>>>>> file list : name = " + list.get(position).get(values[1]).toString());
        Log.e(TAG, ">>>>>>>>>>>>>> file list : path = " + list.get(position).get(values[2]).toString());
        return convertView;
	}

	private class ViewHolder{
		public ImageView icon;
		public TextView name;
		public TextView path;
	}
	
}
