/*
 * Measures step cadence live from step samples delivered by broadcast. A background thread
 * repeatedly calls sendOpcodeSix on the BLE message manager while the connection flags allow.
 * Broadcasts carrying a step value and a time are collected into batches, and each full batch is
 * turned into steps per minute. onCreate resets the shared lists, registers the receiver and
 * starts the thread. onDestroy stops both by clearing the flags the loop checks and unregistering.
 * Four text fields let the user change the poll interval, the batch size and the chart bounds at
 * run time.
 */
package com.melrotro.android.vibyte.ui.test;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.model.FloatFlag;
import com.melrotro.android.vibyte.model.IdTime;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.View.TestStepNView;
import com.melrotro.android.vibyte.util.ToastUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * 步频
 */
public class StepnActivity extends BaseActvity {

	/**
	 * Static, so code outside this instance can read or change it. The polling loop runs only
	 * while this flag is true and the instance's destroyed flag is false, and onDestroy clears it.
	 */
	public static volatile boolean isLookStep = false;

	/** 当前界面已销毁 */
	private volatile boolean destroyed = false;

	final String TAG = "StepnActivity";

	/** 显示实时步数值 */
	TextView stepTv;
	/** 显示实时步频值 */
	TextView stepNTv;
	/** 步数值 */
	int stepValue = -1;
	/** 步数时间 */
	long stepTime = -1;
	/** 步频进度条 */
	ProgressBar progressBar;

	/** 设置参数组件 */
	EditText timeEt, numEt, maxEt, minEt;
	/** 设置参数按钮 */
	Button timeSetBt, numSetBt, maxSetBt, minSetBt;

	/**
	 * Holds the samples of the batch in progress and is cleared after each cadence computation, so
	 * size is the batch length at the latest sample.
	 */
	private static List<IdTime> stepList;// 步数列表
	int size = 0;
	/** 计算步频 */
	int stepN = 0;
	/** 步频统计点数 */
	private static int MEASURE_NUM = 10;
	/** 获取步数时间间隔 */
	private static int SLEEP_TIME = 300;

	/** 结果集 */
	private static List<FloatFlag> resultList;
	/** 步频折线图 */
	TestStepNView stepNView;
	/** 最大点 */
	private static int MAX_STEP_N_VALUE = 300;
	/** 最小点 */
	private static int MIN_STEP_N_VALUE = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stepn);
		setHeadTitle("实时步频");
		showHeadBack();
		initViews();
		resultList = new ArrayList<FloatFlag>();
		stepList = new ArrayList<IdTime>();
		// register step receiver
		registerReceiver(stepReceiver, makeGattUpdateIntentFilter());
		// init test thread
		final StepFetchThread stepFetchThread = new StepFetchThread();
		isLookStep = true;
		stepFetchThread.start();

	}

	private void initViews() {
		// 显示步数框
		stepTv = (TextView) findViewById(R.id.test_stepn_step);
		// 显示步频指标框
		stepNTv = (TextView) findViewById(R.id.test_stepn_stepn);
		// 进度条
		progressBar = (ProgressBar) findViewById(R.id.stepn_progress);
		// Progress counts samples in the current batch, so its maximum is the batch size, and the
		// batch-size button sets it again.
		progressBar.setMax(MEASURE_NUM);

		// 设置参数组件
		timeEt = (EditText) findViewById(R.id.stepn_set_sleep_time_et);
		numEt = (EditText) findViewById(R.id.stepn_set_point_num_et);
		maxEt = (EditText) findViewById(R.id.stepn_set_stepn_max_et);
		minEt = (EditText) findViewById(R.id.stepn_set_stepn_min_et);

		timeSetBt = (Button) findViewById(R.id.stepn_set_sleep_time_bt);
		numSetBt = (Button) findViewById(R.id.stepn_set_point_num_bt);
		maxSetBt = (Button) findViewById(R.id.stepn_set_stepn_max_bt);
		minSetBt = (Button) findViewById(R.id.stepn_set_stepn_min_bt);

		// The four settings are static, so values entered here outlive this screen and apply the
		// next time it opens. Any negative or non-numeric entry shows an error and restores the
		// default (300 ms, 10 points, 300, 0), while zero is accepted.
		timeSetBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				SLEEP_TIME = parseSetting(timeEt);
				if (SLEEP_TIME < 0) {
					ToastUtil.getInstance(StepnActivity.this).showError("设置错误!");
					SLEEP_TIME = 300;
				}
			}
		});
		numSetBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MEASURE_NUM = parseSetting(numEt);
				if (MEASURE_NUM < 0) {
					ToastUtil.getInstance(StepnActivity.this).showError("设置错误!");
					MEASURE_NUM = 10;
				}
				progressBar.setMax(MEASURE_NUM);
			}
		});

		maxSetBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MAX_STEP_N_VALUE = parseSetting(maxEt);
				if (MAX_STEP_N_VALUE < 0) {
					ToastUtil.getInstance(StepnActivity.this).showError("设置错误!");
					MAX_STEP_N_VALUE = 300;
				}

			}
		});

		minSetBt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MIN_STEP_N_VALUE = parseSetting(minEt);
				if (MIN_STEP_N_VALUE < 0) {
					ToastUtil.getInstance(StepnActivity.this).showError("设置错误!");
					MIN_STEP_N_VALUE = 0;
				}
			}
		});
		// 步频折线图
		stepNView = (TestStepNView) findViewById(R.id.test_stepn_curview);
		stepNView.setRotateXLable(false);
		stepNView.setDrawPoint(true);
		stepNView.setShowPointColorByArea(false);
		stepNView.setDrawYAreaLine(false);
		stepNView.setDrawXLable(false);
		stepNView.setPointTipValueText("步频");
		stepNView.isShowTipTime = false;
		stepNView.valueTypeIsInt = true;
		stepNView.setXAxisFormat(1);
	}

	/**
	 * Returns -1 for text that is not an integer, which the callers treat like any other negative
	 * value.
	 */
	private static int parseSetting(EditText et) {
		try {
			return Integer.parseInt(et.getText().toString());
		} catch (NumberFormatException e) {
			return -1;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The chart sees every touch first, and default handling supplies the return value.
		stepNView.touchEvent(event);
		return super.onTouchEvent(event);
	}

	private class StepFetchThread extends Thread {
		@Override
		public void run() {
			// Checked before each poll, so after onDestroy the loop ends within about one
			// SLEEP_TIME.
			while (isLookStep && !destroyed) {
				try {
					// Polls only when both NotificationAccessService flags are set; otherwise it
					// only sleeps and checks again.
					if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS
							&& NotificationAccessService.CAN_SEND_MESSAGE) {
						Log.e(TAG, "步数校准获取步数.......................");
						BleMessageManager
								.getInstance(
										SJJLApplication.application.getService())
								.sendOpcodeSix();
					}
					// SLEEP_TIME is read on every pass, so a new interval takes effect at the next
					// sleep. Any exception, including an interrupt, is swallowed and polling
					// continues.
					Thread.sleep(SLEEP_TIME);
				} catch (Exception e) {
				}

			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Set before unregistering so the polling thread stops even if unregisterReceiver throws.
		destroyed = true;
		try {
			isLookStep = false;
			unregisterReceiver(stepReceiver);
		} catch (Exception e) {
		}
	}

	private final BroadcastReceiver stepReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			final String action = intent.getAction();
			if (action.equals("com.melrotro.android.vibyte.real_step_test")) {
				// Missing extras read as -1, and such values still enter the batch.
				stepValue = intent.getIntExtra("com.melrotro.android.vibyte.real_step_value", -1);
				stepTime = intent.getLongExtra("com.melrotro.android.vibyte.real_step_time", -1);

				// Covers the static list being null; onCreate normally creates it before
				// registering.
				if (stepList == null) {
					stepList = new ArrayList<IdTime>();
				}
				stepTv.setText("" + stepValue);
				stepList.add(new IdTime(stepValue, stepTime));

				// The chart is redrawn from resultList after every sample, even when no new point
				// was added.
				size = stepList.size();
				if (size >= MEASURE_NUM) {
					// When the first and last timestamps are equal, for example in a batch of one
					// sample, nothing is computed and the list is kept. The next sample then
					// retries with a longer batch.
					if (stepList.get(size - 1).time == stepList.get(0).time) {// 除数为零测试
					} else {
						// 计算步频：步频 = (步数 / 间隔时间) * 60
						stepN = (int) ((stepList.get(size - 1).id - stepList.get(0).id)
								/ (float) (((stepList.get(size - 1).time
										- stepList.get(0).time)) / 1000f) * 60);
						// The value just computed uses only the first and last samples. Steps 100
						// at 0 ms and 130 at 10000 ms give 30 / 10 s * 60 = 180 per minute, and
						// the int cast truncates any fraction. Points above 120 are stored with
						// flag false and the rest with true.
						if (stepN > 120) {
							resultList.add(new FloatFlag(stepN, false));
						} else {
							resultList.add(new FloatFlag(stepN, true));
						}

						// 显示进度条
						progressBar.setProgress(size);
						// 显示步频指标
						stepNTv.setText("" + stepN);
						// 释放step集合，用于下一次计算使用
						stepList.clear();

					}

				} else {
					// 显示进度条
					progressBar.setProgress(stepList.size());
				}
				// 设置折线图
				stepNView.setLineData(resultList, MAX_STEP_N_VALUE, MIN_STEP_N_VALUE, 7);
			}

		}
	};

	/**
	 * Matches only the step action that onReceive checks.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.melrotro.android.vibyte.real_step_test");
		return intentFilter;
	}

}
