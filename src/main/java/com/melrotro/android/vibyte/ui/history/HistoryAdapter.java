/*
 * Supplies the rows of a ListView of activity history. Each HistoryItem is drawn either as a month
 * header (type 0) or as a day entry showing the date, time span, distance, duration and steps.
 * Both kinds use one inflated layout, and its two sections are switched by visibility. Tapping a
 * day row stores the start date and time in static fields of SportDetailActivity, then launches
 * DealActiveActivity with the item's values as extras. Long-pressing asks for confirmation and, on
 * a background thread, deletes the entry on the server, then from the local HistoryDataManager
 * store, and reports the outcome as a broadcast with action
 * com.melrotro.android.vibyte.delete.active.
 */
package com.melrotro.android.vibyte.ui.history;

import android.content.Context;
import android.content.Intent;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.database.HistoryDataManager;
import com.melrotro.android.vibyte.error.ErrorReporter;
import com.melrotro.android.vibyte.model.UserInfo;
import com.melrotro.android.vibyte.storage.UserManager;
import com.melrotro.android.vibyte.server.NetHistoryDataManager;
import com.melrotro.android.vibyte.ui.ExitHelp;
import com.melrotro.android.vibyte.ui.sport.DealActiveActivity;
import com.melrotro.android.vibyte.ui.sport.SportDetailActivity;
import com.melrotro.android.vibyte.util.NetworkUtils;
import com.melrotro.android.vibyte.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class HistoryAdapter extends BaseAdapter {
    final String TAG = "HistoryAdapter";
	/**
	 * Caches one row's child views so a recycled row skips findViewById; every row view carries
	 * both the month section and the day section, so the holder keeps both.
	 */
	private class ViewHolder {
		public LinearLayout monthLayout;
		
		public  TextView dayCountText;
		public  TextView   totalDistanceText;
		public  TextView   averageSpeedText; 
		
		public LinearLayout dayLayout;
		
		public TextView dateText;
		public TextView distanceText;
		public TextView timeText;
		public TextView speedText;
	}
	
	Context context;
	/**
	 * setData stores the caller's list without copying, so the adapter and its caller share one
	 * list; getCount treats null as empty.
	 */
	List<HistoryItem> dateActiveList;
	Intent intent;
	public HistoryAdapter(Context context){
		this.context = context;
		dateActiveList = new ArrayList<HistoryItem>();
		  // One Intent is built here and reused for every row click; each click overwrites the
		  // same extra keys before starting the activity.
		  intent = new Intent(context,DealActiveActivity.class);
         intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
	}
	
	/**
	 * The ListView redraws only after the caller also calls notifyDataSetChanged or
	 * notifyDataSetInvalidated.
	 */
	public void setData(List<HistoryItem> dateActiveList){
		this.dateActiveList = dateActiveList;
	}
	
	@Override
	public int getCount() {
		return  dateActiveList!=null ? dateActiveList.size() : 0;
	}

	@Override
	public Object getItem(int item) {
		return null;
	}

	@Override
	public long getItemId(int position) {
		return 0;
	}

	/**
	 * Set at the start of each getView call and read back within that call to index
	 * dateActiveList.
	 */
	int position;
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View v = convertView;
		try{
			this.position = position;
			 // A view is inflated only when there is none to recycle; its holder goes into the
			 // view's tag, so a recycled view already carries one.
			 if (convertView == null) {
				 v = LayoutInflater.from(context).inflate(R.layout.datesport_group, null);
				
				 ViewHolder holder = new HistoryAdapter.ViewHolder();
		
				holder.monthLayout = (LinearLayout)v.findViewById(R.id.sport_month_layout);
			 	holder.dayCountText = (TextView) v.findViewById(R.id.sport_group_time_num);
			 	holder.totalDistanceText = (TextView) v.findViewById(R.id.sport_group_totaldistance);
			 	holder.averageSpeedText = (TextView)  v.findViewById(R.id.sport_group_avarage_speed); 
			 	
			 	holder.dayLayout = (LinearLayout)v.findViewById(R.id.sport_day_layout);
			  	holder.dateText = (TextView)v.findViewById(R.id.sport_item_date);
				holder.distanceText = (TextView)v.findViewById(R.id.sport_item_distance);
				holder.timeText = (TextView)v.findViewById(R.id.sport_item_time);
				holder.speedText = (TextView)v.findViewById(R.id.sport_item_avarage_speed);
				v.setTag(holder);
			 }
	
			 ViewHolder holder = (ViewHolder)v.getTag();
			 // Any type other than 0 is drawn as a day entry. Both branches set the visibility of
			 // both sections, because a recycled view may last have shown the other kind.
			 if( dateActiveList.get(this.position).type == 0){
					holder.monthLayout.setVisibility(View.VISIBLE);
					holder.dayLayout.setVisibility(View.GONE);
					
					holder.dayCountText.setText(dateActiveList.get(this.position).year+"年"+dateActiveList.get(this.position).month+"月");
					holder.totalDistanceText.setText("1");
					holder.averageSpeedText.setText("1");
				
				}else {
					// Declared final so the listeners below keep this row's item; they are
					// replaced on the next bind of the same view.
					final HistoryItem item = dateActiveList.get(this.position);
					holder.monthLayout.setVisibility(View.GONE);
					holder.dayLayout.setVisibility(View.VISIBLE);

					// Minutes and seconds pass through TimeUtils.padTwoDigits while hours are
					// shown as stored; the same string is rebuilt for the detail screen and the
					// delete prompt.
					holder.dateText.setText(""+item.year+"-"+item.month+"-"+item.day + " ("+item.startHour + ":"+TimeUtils.padTwoDigits(item.startMinute) + ":"+TimeUtils.padTwoDigits(item.startSecond)
							+" - "+item.endHour+":"+TimeUtils.padTwoDigits(item.endMinute)+":"+TimeUtils.padTwoDigits(item.endSecond)+ ")");
					holder.distanceText.setText(""+item.distance);
					
					// Duration comes from TimeUtils.formatTimeDifference applied to the six start
					// and end fields.
					holder.timeText.setText(""+TimeUtils.formatTimeDifference(item.startHour , item.startMinute, item.startSecond,item.endHour,item.endMinute,item.endSecond ));
					holder.speedText.setText(""+item.steps);
			
					holder.dayLayout.setOnClickListener(new View.OnClickListener() {
						@Override
						public void onClick(View v) {
							// The start date and time travel through static fields of
							// SportDetailActivity as well as through the extras below.
							SportDetailActivity.startYear = item.year;
							SportDetailActivity.startMonth = item.month;
							SportDetailActivity.startDay = item.day;
							SportDetailActivity.startHour = item.startHour;
							SportDetailActivity.startMinute = item.startMinute;
							SportDetailActivity.startSecond = item.startSecond;
							
							intent.putExtra("active_is_today",item.isToday);
							intent.putExtra("active_id_value", item.id);
							intent.putExtra("stepreference_value", ""+item.steps);
							intent.putExtra("calories_value", ""+item.calories);
							intent.putExtra("distance_value", ""+item.distance);
							String datetime = ""+item.year+"-"+item.month+"-"+item.day + " ("+item.startHour
									+ ":"+ TimeUtils.padTwoDigits(item.startMinute)
									+ ":"+TimeUtils.padTwoDigits(item.startSecond)
									+" - "+item.endHour
									+":"+TimeUtils.padTwoDigits(item.endMinute)
									+":"+TimeUtils.padTwoDigits(item.endSecond)+ ")";
							intent.putExtra("datetime_value", datetime);
							intent.putExtra("datetime_year_value", item.year);
							intent.putExtra("datetime_month_value", item.month);
							intent.putExtra("datetime_day_value",item.day);
							intent.putExtra("datetime_step_value", ""+item.steps);
							intent.putExtra("datetime_calories_value", ""+item.calories);
							// Unlike distance_value, which is sent as a string, this extra keeps
							// distance in its own type.
							intent.putExtra("datetime_distance_value", item.distance);
							intent.putExtra("datetime_start_hour_value",item.startHour);
							intent.putExtra("datetime_start_minute_value",item.startMinute);
							intent.putExtra("datetime_start_second_value",item.startSecond);
							intent.putExtra("datetime_end_hour_value",item.endHour);
							intent.putExtra("datetime_end_minute_value",item.endMinute);
							intent.putExtra("datetime_end_second_value",item.endSecond);
							intent.putExtra("active_version",item.version);
							context.startActivity(intent);
						}
					});
					
					
					holder.dayLayout.setOnLongClickListener(new View.OnLongClickListener() {
						@Override
						public boolean onLongClick(View v) {
							final String s =  ""+item.year+"-"+item.month+"-"+item.day + " ("+item.startHour + ":"+TimeUtils.padTwoDigits(item.startMinute) + ":"+TimeUtils.padTwoDigits(item.startSecond)
									+" - "+item.endHour+":"+TimeUtils.padTwoDigits(item.endMinute)+":"+TimeUtils.padTwoDigits(item.endSecond)+ ")";
							//  是否删除数据
							ExitHelp.showConfirmDialog(context, "提示", "是否删除 " + s+" 数据？", "删除", "取消", new ExitHelp.OnExitEvent() {
								@Override
								public void onExitOk() {
								
									// The server copy is deleted first, so deletion needs a
									// network connection; without one only a toast is shown.
									if(!NetworkUtils.isNetworkAvailable(context)){
										Toast.makeText(context,"没有连接网络！",Toast.LENGTH_SHORT).show();
									}else{
										// An entry for today recorded with a version below 3 is
										// refused. For example, version 2 with isToday true shows
										// this toast, while version 3 goes on to delete.
										if(item.isToday && item.version < 3){
											Toast.makeText(context,"当前活动版本太低，不支持删除当天数据！",Toast.LENGTH_SHORT).show();
										}else{
											 // The user lookup and server call run off the main
											 // thread, and results reach the screen only through
											 // the broadcast.
											 new Thread(){
												 @Override
												 public void run() {
													 try{
														 UserInfo info = UserManager.getInstance(context).loadUserInfo();
														 // With no stored user or no user id, nothing is
														 // deleted and no broadcast is sent, so the screen
														 // shows no result.
														 if(info != null ){
															 if(info.getId() != null){
																NetHistoryDataManager.getInstance(context).deleteActive(info.getId(),item.year,item.month,item.day,item.startHour, item.startMinute, item.startSecond, new NetHistoryDataManager.SynchronizeCallback() {
																	@Override
																	public void onStart() {
																	}
																	
																	@Override
																	public void onSuccess(Object o) {
																		Log.e(TAG,"删除服务器数据成功！");
																		// The local record is removed only after the server
																		// confirms, keyed by the same date and start time
																		// sent to the server.
																		boolean isDeleteOK = HistoryDataManager.getInstance(context).deleteActiveByDatetime(item.year,item.month,item.day,item.startHour,item.startMinute,item.startSecond);
																		Intent intent = new Intent("com.melrotro.android.vibyte.delete.active");
																		if(isDeleteOK){
																			Log.e(TAG,"删除数据库活动数据成功！");
																			intent.putExtra("com.melrotro.android.vibyte.value", true);
																		} else {
																			Log.e(TAG,"删除数据库活动数据失败！");
																			intent.putExtra("com.melrotro.android.vibyte.value", false);
																		}
																		// The boolean extra reports whether the local delete
																		// succeeded; HuwaiActivity reloads its list only
																		// when it is true.
																		context.sendBroadcast(intent);
																	}

																	@Override
																	public void onFailure(String error) {
																		Log.e(TAG,"删除服务器数据失败！");
																		// A server failure leaves the local record in place
																		// and reports false.
																		Intent intent = new Intent("com.melrotro.android.vibyte.delete.active");
																		intent.putExtra("com.melrotro.android.vibyte.value", false);
																		context.sendBroadcast(intent);
																	}
																});
															 }
														 }
													 }catch (Exception e ){
														 ErrorReporter.report(context, TAG, "getView()->thread", e.toString());
													 }
												 }
											 }.start();
										}
									}
								}
								@Override
								public void onExitCancel() {
								}
							});
							// Returning true consumes the long press, so no click follows it.
							return true;
						}
					});
					
					
				 }
			
			 }catch (Exception e){
			// An exception while binding is reported and the view is still returned, possibly only
			// partly filled.
			ErrorReporter.report(context, TAG, "getView()", e.toString());
		}
        
	
		return v;
	}

}
