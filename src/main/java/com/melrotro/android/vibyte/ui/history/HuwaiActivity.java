/*
 * Lists stored activity history in a ListView through HistoryAdapter. The list is reloaded from
 * HistoryDataManager in every onStart, so coming back from another screen shows current data. A
 * receiver is registered in onCreate and unregistered in onDestroy. It handles the delete
 * broadcast sent by the adapter: on true it shows a success message and reloads the list,
 * otherwise it shows an error message.
 */
package com.melrotro.android.vibyte.ui.history;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.widget.ListView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.database.HistoryDataManager;
import com.melrotro.android.vibyte.error.ErrorReporter;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.util.ToastUtil;

import java.util.List;

public class HuwaiActivity extends BaseActvity {
	String TAG = "HuwaiActivity";
	ListView huwaiListview;
	HistoryAdapter historyAdapter;
	List<HistoryItem> dateActiveList;


	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		try{
			setContentView(R.layout.activity_huwai);
			showHeadBack();
			setHeadTitle("运动记录");
			huwaiListview = (ListView)findViewById(R.id.huwai_listview);
			historyAdapter = new HistoryAdapter(this);
			huwaiListview.setAdapter(historyAdapter);
			// Registered for the activity's whole lifetime rather than only while visible, so a
			// delete result that arrives while the activity is stopped is still handled.
			registerReceiver(changeReceiver,makeGattUpdateIntentFilter());
		}catch (Exception e){
			ErrorReporter.report(this,TAG,"onCreate()",e.toString());
		}
	}
	@Override
	protected void onStart() {
		super.onStart();
		try{
			Log.e(TAG,"===================> onStart()");
			dateActiveList = HistoryDataManager.getInstance(this).getHistoryList();
			// A null result leaves the adapter showing its previous data.
			if( dateActiveList!=null ){
				Log.e(TAG,"活动个数----->"+ dateActiveList.size());
				historyAdapter.setData(dateActiveList);
				historyAdapter.notifyDataSetChanged();
				huwaiListview.postInvalidate();
			}else{
				Log.e(TAG,"没有活动!!!!!!");
			}
		}catch (Exception e){
			ErrorReporter.report(this,TAG,"onCreate()",e.toString());
		}
	}
	private final BroadcastReceiver changeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					try {
						if (intent.getAction().equals("com.melrotro.android.vibyte.delete.active")) {
							// A missing extra counts as false and is shown as a failure.
							boolean isOK =  intent.getBooleanExtra("com.melrotro.android.vibyte.value", false);
							if(isOK){
								ToastUtil.getInstance(HuwaiActivity.this).showSuccess("删除成功！");
								dateActiveList = HistoryDataManager.getInstance(HuwaiActivity.this).getHistoryList();
								if( dateActiveList!=null ){
									Log.e(TAG,"活动个数----->"+ dateActiveList.size());
									historyAdapter.setData(dateActiveList);
									huwaiListview.postInvalidate();
									historyAdapter.notifyDataSetInvalidated();
								}else{
									Log.e(TAG,"没有活动!!!!!!");
								}
							}else{
								ToastUtil.getInstance(HuwaiActivity.this).showError("删除失败！");
							}
						}
					} catch (Exception e) {
						ErrorReporter.report(HuwaiActivity.this, TAG, "changeReceiver()", e.toString());
					}
				}
			});
		}
	};
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This clears the same list the adapter holds, since setData keeps the reference passed to
		// it.
		if( dateActiveList!=null){
			dateActiveList.clear();
			dateActiveList = null;
		}
		try{
			unregisterReceiver(changeReceiver);
		}catch (Exception e){
			ErrorReporter.report(this,TAG,"onDestroy()",e.toString());
		}
	}

	/**
	 * Matches only the delete action that HistoryAdapter broadcasts.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.melrotro.android.vibyte.delete.active");
		return intentFilter;
	}
}
