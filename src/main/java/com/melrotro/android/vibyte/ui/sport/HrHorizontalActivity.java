/*
 * Shows a recorded workout's heart-rate curve in landscape, reading the samples and statistics
 * from static fields of SportDetailActivity and the date and start and end times from intent
 * extras. A checkbox overlays or clears the pace series as an extra line. The export button writes
 * the heart-rate samples to a CSV file on a background thread, which reports back to the UI thread
 * through handler messages 7 to 10. A broadcast receiver registered in onCreate and removed in
 * onDestroy closes the screen when its action arrives.
 */
package com.melrotro.android.vibyte.ui.sport;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.database.FileLogger;
import com.melrotro.android.vibyte.database.HistoryDataManager;
import com.melrotro.android.vibyte.database.TodayDataManager;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.ui.ExitHelp;
import com.melrotro.android.vibyte.ui.View.CurveView;
import com.melrotro.android.vibyte.ui.View.model.AreaLine;
import com.melrotro.android.vibyte.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

public class HrHorizontalActivity extends Activity {

	CurveView hrView;
	String datetimeStr;
	int year, month, day;
	int timeStartHour, timeStartMinute, timeStartSecond;
	int timeEndHour, timeEndMinute, timeEndSecond;
	TodayDataManager todayDataManager;
	HistoryDataManager historyDataManager;

	TextView addTv;
	LinearLayout addCheckboxLayout;
	CheckBox withSpeedCb;

	boolean isToday;
	int activeId;
	int stepReference;
	TextView tvHrMax;
	TextView tvHrMin;
	TextView tvHrAvarage;

	/**
	 * Finishes the activity when the action built by makeGattUpdateIntentFilter arrives, doing the
	 * check on the UI thread.
	 */
	private final BroadcastReceiver uartStatusChangeReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, final Intent intent) {
			runOnUiThread(new Runnable() {
						  @Override
						  public void run() {
							  if (intent.getAction().equals("com.melrotro.android.vibyte.ui.View.CurveView")) {
								  HrHorizontalActivity.this.finish();
							  }
						  }
					  }
			);
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.activity_landscape_hr);

		findViewById(R.id.landscap_hr_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// Missing extras default to 0, or -99 for the active id; the start time also names the
		// exported file.
		isToday = getIntent().getBooleanExtra("active_is_today", false);
		activeId = getIntent().getIntExtra("active_id_value", -99);
		stepReference = getIntent().getIntExtra("stepreference_value", 0);
		datetimeStr = getIntent().getStringExtra("datetime_value");
		year = getIntent().getIntExtra("datetime_year_value", 0);
		month = getIntent().getIntExtra("datetime_month_value", 0);
		day = getIntent().getIntExtra("datetime_day_value", 0);
		timeStartHour = getIntent().getIntExtra("datetime_start_hour_value", 0);
		timeStartMinute = getIntent().getIntExtra("datetime_start_minute_value", 0);
		timeStartSecond = getIntent().getIntExtra("datetime_start_second_value", 0);
		timeEndHour = getIntent().getIntExtra("datetime_end_hour_value", 0);
		timeEndMinute = getIntent().getIntExtra("datetime_end_minute_value", 0);
		timeEndSecond = getIntent().getIntExtra("datetime_end_second_value", 0);
		todayDataManager = TodayDataManager.getInstance(this);
		historyDataManager = HistoryDataManager.getInstance(this);

		addCheckboxLayout = (LinearLayout) findViewById(R.id.add_checkbox_layout);
		addTv = (TextView) findViewById(R.id.add_tv);
		addTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Toggles the overlay options panel.
				if (addCheckboxLayout.getVisibility() == View.GONE) {
					addCheckboxLayout.setVisibility(View.VISIBLE);
				} else {
					addCheckboxLayout.setVisibility(View.GONE);
				}
			}
		});

		withSpeedCb = (CheckBox) findViewById(R.id.cb_withspeed);
		withSpeedCb.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Every change hides the options panel again. Checking overlays the pace list with
				// withspeedMax as the top and 0 as the bottom, but only when the list has samples;
				// unchecking passes the same list with a top of 0.
				addCheckboxLayout.setVisibility(View.GONE);
				if (isChecked) {
					if (SportDetailActivity.withSpeedList != null && SportDetailActivity.withSpeedList.size() > 0) {
						Log.e(TAG, ">>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>>有配速数据！");
						float max = 0;

						for (int i = 0; i < SportDetailActivity.withSpeedList.size(); i++) {
							if (SportDetailActivity.withSpeedList.get(i) > max) {
								max = SportDetailActivity.withSpeedList.get(i);
							}
						}

						hrView.addExtralLinelData(SportDetailActivity.withSpeedList, SportDetailActivity.withspeedMax, 0);

					} else {
						Log.e(TAG, "没有配速数据！");
					}
				} else {
					hrView.addExtralLinelData(SportDetailActivity.withSpeedList, 0, 0);
				}
			}
		});

		tvHrMax = (TextView) findViewById(R.id.landscap_hr_hr_max);
		tvHrMin = (TextView) findViewById(R.id.landscap_hr_hr_min);
		tvHrAvarage = (TextView) findViewById(R.id.landscap_hr_hr_average);

		exportIv = (ImageView) findViewById(R.id.export_iv);
		exportIv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {

				try {
					// Export runs off the UI thread; the handler is assigned at the end of
					// onCreate, before any click can arrive, so the worker can post to it.
					new Thread(){
						@Override
						public void run() {
							handler.sendEmptyMessage(MSG_EXPORT_START);

							// Locking on the activity keeps two exports from filling csvBuffer and
							// date at the same time.
							synchronized (HrHorizontalActivity.this) {
							csvBuffer = new StringBuffer();
							if (SportDetailActivity.hrList != null && SportDetailActivity.hrList.size() > 0) {//有心率数据才去导出
								int hrCount = SportDetailActivity.hrList.size();
								// Each row is "h:mm:ss,value". With activeVersion 3, sample i lies
								// i seconds into the session; otherwise samples are 5 seconds
								// apart, so i = 13 gives 65 s and the time 0:01:05. Values are
								// truncated to int.
								if (SportDetailActivity.activeVersion == 3) {
									for (int i = 0; i < hrCount; i++) {
										int hour = i / 3600;
										int minute = (i % 3600) / 60;
										int second = (i % 3600) % 60;
										String time = hour + ":" + (minute < 10 ? "0" + minute : minute) + ":" + (second < 10 ? "0" + second : second);
										int speed = (int) SportDetailActivity.hrList.get(i).floatValue();
										csvBuffer.append(time + "," + speed + "\r\n");
									}
								} else {
									for (int i = 0; i < hrCount; i++) {
										int hour = (i * 5) / 3600;
										int minute = ((i * 5) % 3600) / 60;
										int second = ((i * 5) % 3600) % 60;
										String time = hour + ":" + (minute < 10 ? "0" + minute : minute) + ":" + (second < 10 ? "0" + second : second);
										int speed = (int) SportDetailActivity.hrList.get(i).floatValue();
										csvBuffer.append(time + "," + speed + "\r\n");
									}
								}
								// The file date is the text of datetimeStr before the first "(",
								// or the whole string when it has none.
								date = datetimeStr;
								try {
									if (datetimeStr.contains("(")) {
										date = datetimeStr.split("\\(")[0];
									}
								} catch (Exception exception) {
								}
								// The file is named excel_<date> H:mm:ss.csv from the session
								// start time; message 8 rebuilds the same name for the success
								// dialog.
								FileLogger.writeToFile(TAG, "/sdcard/vibyte/", "excel_" + date + " " + timeStartHour + ":" + TimeUtils.padTwoDigits(timeStartMinute) + ":" + TimeUtils.padTwoDigits(timeStartSecond) + ".csv", csvBuffer.toString());
								handler.sendEmptyMessage(MSG_EXPORT_END);
							} else {
								handler.sendEmptyMessage(MSG_EXPORT_EMPTY);
							}
							}

						}
					}.start();
				} catch (Exception exception) {
					handler.sendEmptyMessage(MSG_EXPORT_ERROR);
				}

			}
		});

		hrView = (CurveView) findViewById(R.id.landscap_hr_hrview);
		hrView.checkErrorPoint = true;
		hrView.isTurned = false;
		hrView.isExtralTurned = true;
		hrView.extralLine1Avg = SportDetailActivity.withspeedAvg;//配速平均值

		hrView.setUnit("bpm");
		hrView.setDrawPoint(false);
		hrView.setShowPointColorByArea(true);
		hrView.setDrawYAreaLine(true);
		hrView.setLineGradient(true);
		hrView.setRotateXLable(false);
		hrView.isListenLongPressEvent = true;
		hrView.setXAxisFormat(4);
		List<AreaLine> mhorshows = new ArrayList<>();
		int hrMin = UserConfig.getInstance(this).getHrMin();
		int hrMax = UserConfig.getInstance(this).getHrMax();

		// A user limit becomes the Y area bound and a grey guide only when strictly inside
		// 34..258, the range given to the curve below; a limit of 30, for example, is dropped.
		if (hrMin > 34 && hrMin < 258) {
			hrView.setYAreaMin(hrMin);
			mhorshows.add(new AreaLine(hrMin, Color.parseColor("#aaa4a4a4")));
		}
		if (hrMax > 34 && hrMax < 258) {
			hrView.setYAreaMax(hrMax);
			mhorshows.add(new AreaLine(hrMax, Color.parseColor("#aaa4a4a4")));
		}
		hrView.setHorizontalLines(mhorshows);
		// X labels span the session from its start time to its end time.
		hrView.setXLableForMinuteFormat(
				timeStartHour,
				timeStartMinute,
				timeStartSecond,
				timeEndHour,
				timeEndMinute,
				timeEndSecond,
				7
		);
		if (SportDetailActivity.hrList != null) {
			// Samples are plotted against the 34..258 range; without a sample list the curve is
			// left empty.
			hrView.setLineDataAutoMeasureTopBottom(SportDetailActivity.hrList, 258, 34, 10);
		}
		// A zero statistic shows as "-"; the average line is drawn only for a non-zero average.
		if (SportDetailActivity.hrMax != 0) {
			tvHrMax.setText("" + SportDetailActivity.hrMax);
		} else {
			tvHrMax.setText("-");
		}
		if (SportDetailActivity.hrMin != 0) {
			tvHrMin.setText("" + SportDetailActivity.hrMin);
		} else {
			tvHrMin.setText("-");
		}
		if (SportDetailActivity.hrAvg != 0) {
			tvHrAvarage.setText("" + SportDetailActivity.hrAvg);
			hrView.setDrawAverageLine(true);
			hrView.setAverage(SportDetailActivity.hrAvg);
		} else {
			tvHrAvarage.setText("-");
		}

		registerReceiver(uartStatusChangeReceiver, makeGattUpdateIntentFilter());

		// Created on the UI thread, so messages from the export thread are handled there: 7,
		// export start, does nothing; 8 shows the saved file path; 9 reports no heart-rate data;
		// 10 reports a failure.
		handler = new Handler(){
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
					case 7:
						break;
					case 8:
						ExitHelp.showMessageDialog(HrHorizontalActivity.this, "提示", "心率数据导出成功:\r\n vibyte/excel_" + date + " " + timeStartHour + ":" + TimeUtils.padTwoDigits(timeStartMinute) + ":" + TimeUtils.padTwoDigits(timeStartSecond) + ".csv", "确定");
						break;
					case 9:
						Toast.makeText(HrHorizontalActivity.this, "没有心率数据！", Toast.LENGTH_SHORT).show();
						break;
					case 10:
						Toast.makeText(HrHorizontalActivity.this, "导出心率数据失败！", Toast.LENGTH_SHORT).show();
						break;
				}
			}
		};

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Wrapped so that an error while removing the receiver does not propagate out of
		// onDestroy.
		try {
			unregisterReceiver(uartStatusChangeReceiver);
		} catch (Exception exception) {

		}
	}

	@Override
	public void onResume() {
		super.onResume();
	}

	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.melrotro.android.vibyte.ui.View.CurveView");
		return intentFilter;
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// Records the pointer count and passes each touch to the curve before default handling.
		pCount = event.getPointerCount();
		hrView.touchPointEvent(event);
		return super.onTouchEvent(event);
	}

	ImageView exportIv;
	String TAG = "HrHorizontalActivity";
	Handler handler;
	/**
	 * Message codes sent by the export thread; handleMessage matches the same numbers written as
	 * literals.
	 */
	final int MSG_EXPORT_START = 7;
	final int MSG_EXPORT_END = 8;
	final int MSG_EXPORT_EMPTY = 9;
	final int MSG_EXPORT_ERROR = 10;
	int pCount = 0;
	/**
	 * Shared between the export thread and handleMessage: date is written by the thread and read
	 * when the success dialog is built.
	 */
	StringBuffer csvBuffer;
	String date;

}
