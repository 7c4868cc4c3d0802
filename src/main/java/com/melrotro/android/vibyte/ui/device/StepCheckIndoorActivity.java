/*
 * Runs an indoor stride calibration against a Bluetooth wearable: tapping the start image while
 * connected plays a 3‑2‑1 countdown and starts a thread that asks the device for its step count
 * every 500 ms. The device's replies arrive as broadcasts, which set a baseline step and
 * timestamp, track the latest step, and compute cadence over each batch of ten readings for the
 * chart. A long press on the same image during a run fills a round progress ring; when it
 * completes, the run stops and the distance input appears. Dividing the entered distance by the
 * steps walked gives a stride, and tapping that stride sends it to the device and saves it in the
 * user config. Static and volatile flags carry state between the UI thread and the worker threads.
 */
package com.melrotro.android.vibyte.ui.device;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.BitmapFactory;
import android.graphics.Rect;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.ScaleAnimation;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.location.LocationManager;
import com.melrotro.android.vibyte.model.FloatFlag;
import com.melrotro.android.vibyte.model.IdTime;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.ExitHelp;
import com.melrotro.android.vibyte.ui.View.RoundProgress;
import com.melrotro.android.vibyte.ui.View.StepLengthView;
import com.melrotro.android.vibyte.util.ToastUtil;

import java.text.DecimalFormat;
import java.util.ArrayList;
import java.util.List;

public class StepCheckIndoorActivity extends BaseActvity{
		
	
	/**
	 * Set true when the countdown ends.
	 */
	public static boolean isLookStep=false;
	
	/**
	 * Upper and lower bounds of the cadence chart's value axis, passed to setLineData on every
	 * step broadcast.
	 */
	private static int MAX_STEP_N_VALUE=210;
	private static int MIN_STEP_N_VALUE=0;
	
	/**
	 * True only while a calibration run is active. Cleared on stop, on exit and in onDestroy.
	 */
	public static boolean isCheckStepLength = false;
	
	/**
	 * Loop condition for ObtainStepThread. Clearing it ends the polling after at most one more 500
	 * ms sleep.
	 */
	private static boolean isObtainStep=false;
	
	/**
	 * Number of step readings collected before one cadence value is computed and the batch is
	 * discarded.
	 */
	private static int MEASURE_NUM = 10;
	
	/**
	 * isStart gates the clock thread, the baseline capture and the choice between a tap to start
	 * and a long press to stop.
	 */
	static long startTime = 0L;
	static boolean isStart = false; 
	/**
	 * Rolling batch of (step count, timestamp) readings used for cadence. It is created lazily on
	 * the first broadcast.
	 */
	private static List<IdTime> stepList;
	/**
	 * Cadence values plotted on the chart. The flag is false when the cadence exceeds 120.
	 */
	private static List<FloatFlag> resultList;
	
	
	/**
	 * -1 means not yet captured. start() resets all four fields so every run measures from its own
	 * first reading.
	 */
	private  static  int globalStartStep = -1;
	private  static long  globalStartTimestamp = -1L;
	private  static int globalEndStep = -1;
	private  static long  globalEndTimestamp = -1L;  
	
	/**
	 * Set by stopCheck so that the next step broadcast is recorded as the final reading and not as
	 * a mid-run update.
	 */
	private static boolean getEndStep = false; 
	
	/**
	 * Message codes for the long-press ring: SHOW carries a growing value and HIDE a shrinking one
	 * in arg1.
	 */
	private final int PROGRESS_SHOW = 1;
	private final int PROGRESS_HIDE = 2;
		
	final String TAG = "StepCheckActivity"; 
	/**
	 * Message code for the clock refresh, also reused as a factor of the clock thread's sleep,
	 * giving 11 * 90 = 990 ms.
	 */
	final int FRESH_TIME = 11;
	/**
	 * Long-press steps needed to stop a run. At 20 ms per step, the ring fills after about 40 * 20
	 * = 800 ms of holding.
	 */
	private final int MAX = 40;
	long tempTime = 0L;
	long tempHour=0L;
	long tempMinute = 0L;
	long tempSecond = 0L;
	DecimalFormat decimalFormat=new DecimalFormat("##0.00");//构造方法的字符格式这里如果小数不足2位,会以0补足. 
	
	/**
	 * Screen bounds of the start/stop image, refreshed only while idle and hit-tested in
	 * onTouchEvent.
	 */
	Rect globalRect = new Rect();
	
	/**
	 * Binds every view, wires the settings panel and the input dialogs, builds the two UI handlers
	 * and registers stepReceiver. The receiver is unregistered in exit() or onDestroy().
	 */
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_stepcheck_indoor);
		showHeadBack(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				exit();
			}
			
		});
		setHeadTitle("步幅校准(室内)");
		progress = (ProgressBar)findViewById(R.id.stepcheck_progress);
		// The maximum of 20 is twice MEASURE_NUM, so one full batch of 10 readings fills half the
		// bar.
		progress.setMax(20);
		roundProgress = (RoundProgress)findViewById(R.id.stepcheck_press_progress);
		
		timeTipIv = (ImageView)findViewById(R.id.stepcheck_tip_time321);
		timeTipLayout = (FrameLayout)findViewById(R.id.stepcheck_tip_time321_layout);
		startAndStopIv = (ImageView)findViewById(R.id.stepcheck_startandstop);
		stepLengthTv = (TextView)findViewById(R.id.stepcheck_avg_steplength_tv);
		
		statusTv = (TextView)findViewById(R.id.stepcheck_status);
		stepTv= (TextView)findViewById(R.id.stepcheck_step_tv);
		distanceTv = (TextView)findViewById(R.id.stepcheck_distance_tv);
		stepNTv = (TextView)findViewById(R.id.stepcheck_curr_stepn_tv);
		stepNView = (StepLengthView)findViewById(R.id.stepcheck_stepn_curview);
		stepNView.setRotateXLable(false);
		stepNView.setDrawPoint(true);
		stepNView.setShowPointColorByArea(false);
		stepNView.setDrawYAreaLine(false);
		stepNView.setDrawXLable(false);
		stepNView.setPointTipValueText("步频");
		stepNView.isShowTipTime = false;
		stepNView.valueTypeIsInt = true;
		stepNView.setXAxisFormat(1);
		
		flagTv = (TextView)findViewById(R.id.stepcheck_flag_tv);
		
		setly = (LinearLayout)findViewById(R.id.stepcheck_set_layout);
		// The empty listener makes the panel consume taps, so touches on it are not treated as
		// taps elsewhere.
		setly.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View arg0) {
			}});
		setIv = (ImageView)findViewById(R.id.head_right_image);
		// Toggles the settings panel between shown and gone.
		setIv.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(setly.getVisibility() == View.GONE){
					setly.setVisibility(View.VISIBLE);
				}else{
					setly.setVisibility(View.GONE);
				}
			}
			
		});
		timeTv = (TextView)findViewById(R.id.stepcheck_time_tv);
		
		setStepLEt = (EditText) findViewById(R.id.stepcheck_set_steplength_edittext);
		setStepLBt =(Button)findViewById(R.id.stepcheck_set_steplength_button);
		
		inputStepLLy = (RelativeLayout)findViewById(R.id.stepcheck_inputlayout);
		
		findViewById(R.id.stepcheck_cancle_steplength_button).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				inputStepLLy.setVisibility(View.GONE);
			}});
		findViewById(R.id.stepcheck_set_stepLength).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try{
					setly.setVisibility(View.GONE);
					inputStepLLy.setVisibility(View.VISIBLE);
				}catch(Exception e){
				}
			}});
		
		setDistanceEt = (EditText) findViewById(R.id.stepcheck_set_distance_edittext);
		setDistanceBt =(Button)findViewById(R.id.stepcheck_set_distance_button);
		
		inputDistanceLy = (RelativeLayout)findViewById(R.id.stepcheck_input_distance_layout);
		// An empty listener again, here so the distance dialog swallows taps on its background.
		inputDistanceLy.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
			}});
		findViewById(R.id.stepcheck_cancle_distance_button).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				inputDistanceLy.setVisibility(View.GONE);
			}});
		findViewById(R.id.stepcheck_set_distance).setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				try{
					setly.setVisibility(View.GONE);
					inputDistanceLy.setVisibility(View.VISIBLE);
				}catch(Exception e){
				}
			}});
		
		// Manual stride entry: blank input is ignored, unparsable input shows an error, and only
		// values strictly between 0 and 5 are sent to the device.
		setStepLBt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(setStepLEt.getText()!= null&&!setStepLEt.getText().toString().equals("")){
					float stepLength;
					try{
						stepLength =Float.parseFloat(setStepLEt.getText().toString());
					}catch(NumberFormatException e){
						ToastUtil.getInstance(StepCheckIndoorActivity.this).showError("步幅设置错误！");
						return;
					}
					if(stepLength>0&&stepLength<5){	
						submitStepLength(stepLength);
					}else{
						ToastUtil.getInstance(StepCheckIndoorActivity.this).showError("步幅设置错误！");
					}
				}
			}});
		// Applied after a run: it shows the entered distance and, if both step readings are valid,
		// fills in the steps, cadence and stride.
		setDistanceBt.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				if(setDistanceEt.getText()!= null&&!setDistanceEt.getText().toString().equals("")){
					float distance;
					try{
						distance =Float.parseFloat(setDistanceEt.getText().toString());
					}catch(NumberFormatException e){
						ToastUtil.getInstance(StepCheckIndoorActivity.this).showError("距离设置错误！");
						return;
					}
					if(distance>0){									
						inputDistanceLy.setVisibility(View.GONE);
						distanceTv.setText(setDistanceEt.getText());
						
						Log.e(TAG, "输入距离计算结果：startStep = "+globalStartStep+"   startTimestamp = "+globalStartTimestamp
								+"     endStep = "+globalEndStep+"       endTimestamp = "+globalEndTimestamp );
						// A positive product and a positive sum together mean both readings are
						// above zero, which excludes the -1 sentinels (product 1, sum -2). The
						// long cast keeps the product from overflowing int, and the inequality
						// keeps the stride division below from dividing by zero.
						if( ((long)globalStartStep*globalEndStep)>0&&(globalStartStep+globalEndStep)>0&&globalEndStep != globalStartStep){
							stepTv.setText(""+(globalEndStep-globalStartStep));
							// Steps per second times 60. For example, 1100 - 1000 = 100 steps over
							// 60000 ms gives 100 / 60.0 * 60 = 100 steps per minute.
							stepNTv.setText(""+(int)(((globalEndStep-globalStartStep)/(((float)(globalEndTimestamp-globalStartTimestamp)/1000)))*60));
							int step = globalEndStep-globalStartStep;
							
							// Distance divided by steps, formatted to two decimals. For example,
							// 70 / 100 shows "0.70".
							String steplength = decimalFormat.format(Float.parseFloat(setDistanceEt.getText().toString())/step);
							stepLengthTv.setText(steplength);
						}
						
					}else {
						ToastUtil.getInstance(StepCheckIndoorActivity.this).showError("距离设置错误！");
					}
				}
			}
		});
		
		Switch stepN = (Switch) findViewById(R.id.check_stepn120);
		stepN.setChecked(LocationManager.stepErrorCheck);
		// Writes the switch state straight into a static flag on LocationManager, so it takes
		// effect without any other call.
		stepN.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				if (isChecked) {
					LocationManager.stepErrorCheck = true;
				} else {
					LocationManager.stepErrorCheck = false;
				}
			}
		});
		// Accepts a tap only when idle and when the field holds a result, not "0" or the "-"
		// placeholder set by start().
		stepLengthTv.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				if (!isStart) {
					if (stepLengthTv.getText() != null && !stepLengthTv.getText().equals("0") && !stepLengthTv.getText().equals("-")) {
						float stepLength = Float.parseFloat(stepLengthTv.getText().toString());
						submitStepLengthAlert(stepLength);
					}
				}
			}
		});
		
		// Formats elapsed seconds as h:mm:ss. For example, 3725 s gives 1 h, (3725 % 3600) / 60 =
		// 2 min and 5 s, shown as "1:02:05".
		timeHandler = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				case FRESH_TIME:
					tempTime = (System.currentTimeMillis() - startTime)/1000;
					tempHour = tempTime / 3600;
					tempMinute = (tempTime % 3600)/60;
					tempSecond = (tempTime % 3600)%60;
					timeTv.setText(tempHour+":"+ (tempMinute < 10? ("0"+ tempMinute):tempMinute) +":"+(tempSecond < 10?("0" + tempSecond):tempSecond));
					break;
				}
			}
		};
		
		// Must happen before any polling starts, or the first step replies would be missed.
		registerReceiver(stepReceiver,makeGattUpdateIntentFilter());
		
		// Handles the long-press ring on the main thread, since the show and hide threads cannot
		// touch views.
		handler = new Handler(){
			public void handleMessage(Message msg){
				switch(msg.what){
				case PROGRESS_SHOW:		
					// Reaching MAX means the press was held long enough, so the run is stopped
					// here on the UI thread.
					if(msg.arg1 >= MAX){
						Log.e(TAG, "停止步幅校准！！！");
						roundProgress.setVisibility(View.GONE);
						stopCheck();
					}
					else{
						statusTv.setText("长按结束");
						roundProgress.setVisibility(View.VISIBLE);
						roundProgress.setProgress(msg.arg1);
					}
					break;
				case PROGRESS_HIDE:
					// Zero means the ring drained fully after an early release. The counter is
					// reset so the next press starts from empty.
					if(msg.arg1 == 0){				
						statusTv.setText("结束");
						showAndHideProgress = 0;
						roundProgress.setVisibility(View.GONE);
					}else{
						roundProgress.setVisibility(View.VISIBLE);
						roundProgress.setProgress(msg.arg1);
					}
					break;
				default:break;
				}
			}
		};
		resultList = new ArrayList<FloatFlag>();
	}
	
	/**
	 * Called when the countdown finishes, with isStart already true. It clears the previous run's
	 * readings and results, resets the labels to placeholders and launches the clock thread.
	 */
	private void start(){	
		globalStartStep = -1;
		globalStartTimestamp = -1L;
		globalEndStep = -1;
		globalEndTimestamp = -1L;
		
		// The null check covers calls made before onCreate has created the list.
		if(resultList != null && resultList.size() > 0){
			resultList.clear();
		}
		
		getEndStep = false; 
		
		isCheckStepLength = true;		
		startAndStopIv.setEnabled(true);
		stepTv.setText("-");
		distanceTv.setText("未设置");
		stepNTv.setText("-");
		timeTv.setText("-");
		stepLengthTv.setText("-");
		
		startTime = System.currentTimeMillis();
		// The clock thread loops while isStart holds, so stopCheck or exit ends it without a
		// separate handle.
		new Thread(){
			public void run(){
				while(isStart){
					try{
						Thread.sleep(FRESH_TIME * 90);
						timeHandler.sendEmptyMessage(FRESH_TIME);
					}catch(Exception e){						
					}
				}
			}
		}.start();
	}
	
	TextView statusTv;
	RoundProgress roundProgress;
	ImageView timeTipIv;
	FrameLayout timeTipLayout;
	TextView stepTv;
	TextView distanceTv;
	TextView stepNTv;
	TextView flagTv;
	TextView timeTv;
	EditText setStepLEt;
	Button setStepLBt;
	EditText setDistanceEt;
	Button setDistanceBt;
	ImageView startAndStopIv;
	TextView stepLengthTv;
	RelativeLayout inputStepLLy;
	RelativeLayout inputDistanceLy;
	StepLengthView stepNView;
	ProgressBar progress;
	ImageView setIv;
	LinearLayout setly;
	/**
	 * Static guard that blocks repeated taps from starting a second countdown. It is cleared when
	 * the last countdown digit finishes.
	 */
	private static boolean hasStartedAnimation=false;
	int stepValue = -1;
	long stepTime = -1;
	int size = 0;
	int stepN = 0;
	Handler timeHandler = null;
	
	/**
	 * Requires a connected device. On success it swaps to the stop icon, disables the image during
	 * the countdown and starts polling right away. Readings that arrive before isStart turns true
	 * only feed the cadence batch, never the baseline.
	 */
	private void startCheck(){
		if(!hasStartedAnimation){
			if (SJJLApplication.application.getService().hasConnectBluetooth()) {
				hasStartedAnimation = true;
				startAndStopIv.setEnabled(false);
				startAndStopIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_stepcheck_stop));
				startAnimation3();
				
				new ObtainStepThread().start();	
				statusTv.setText("结束");
			}else{
				ToastUtil.getInstance(this).showError("正在连接设备，请稍后再试！");
			}
		}
	}
	
	/**
	 * Clears every run flag so the polling, clock and press threads all wind down. It also sets
	 * getEndStep so the next broadcast is taken as the final reading, then opens the distance
	 * dialog to finish the calculation.
	 */
	private void stopCheck(){
		//停止请求的步数
		isObtainStep=false;
		
		isCheckStepLength = false;
		isStart = false;
		
		// Resets the long-press state so a later run starts with an empty ring.
		showAndHideProgress = 0;
		
		isHide = false;
		isShow = false;
		
		LocationManager.getInstance(StepCheckIndoorActivity.this).stopIfIdle();
		startAndStopIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_stepcheck_start));
		getEndStep = true;
		statusTv.setText("开始");
		
		inputDistanceLy.setVisibility(View.VISIBLE);
	}
	
	/**
	 * First of three chained one-second scale-down animations (3, 2, 1), each shrinking around its
	 * center. Each animation's end callback starts the next one, so the countdown lasts about
	 * three seconds.
	 */
	private void startAnimation3(){
		timeTipIv.setVisibility(View.VISIBLE);
		timeTipLayout.setVisibility(View.VISIBLE);
		timeTipIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_number_3));
		ScaleAnimation sa = new ScaleAnimation(1,0,1,0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f); 
		sa.setDuration(1000);
		sa.setFillAfter(true);
		timeTipIv.setAnimation(sa);
		sa.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				timeTipIv.setVisibility(View.GONE);
				animation.reset();
				// Resetting lets the animation object be reused before the next digit starts.
				startAnimation2();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}});
		sa.startNow();
	}
	
	private void startAnimation2(){
		timeTipIv.setVisibility(View.VISIBLE);
		timeTipIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_number_2));
		ScaleAnimation sa = new ScaleAnimation(1,0,1,0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f); 
		sa.setDuration(1000);
		sa.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {}
			@Override
			public void onAnimationEnd(Animation animation) {
				timeTipIv.setVisibility(View.GONE);
				animation.reset();
				startAnimation1();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}});
		sa.setFillAfter(true);
		timeTipIv.setAnimation(sa);
		sa.startNow();
	}
	
	/**
	 * Last digit: its end callback hides the overlay, marks the run as started, releases the tap
	 * guard and calls start().
	 */
	private void startAnimation1(){
		timeTipIv.setVisibility(View.VISIBLE);
		timeTipIv.setImageBitmap(BitmapFactory.decodeResource(getResources(), R.mipmap.icon_number_1));
		ScaleAnimation sa = new ScaleAnimation(1,0,1,0,Animation.RELATIVE_TO_SELF,0.5f,Animation.RELATIVE_TO_SELF,0.5f); 
		sa.setDuration(1000);
		sa.setAnimationListener(new Animation.AnimationListener(){
			@Override
			public void onAnimationStart(Animation animation) {
				
			}
			@Override
			public void onAnimationEnd(Animation animation) {
				timeTipIv.setVisibility(View.GONE);
				timeTipLayout.setVisibility(View.GONE);
				
				// Must be set before start(), because the clock thread in start() loops only while
				// isStart is true.
				isStart = true;
				isLookStep=true;
				hasStartedAnimation=false;
				
				start();
			}
			@Override
			public void onAnimationRepeat(Animation animation) {}});
		sa.setFillAfter(true);
		timeTipIv.setAnimation(sa);
		sa.startNow();
	}
	

	/**
	 * Volatile because the show and hide threads each clear the other's flag to stop its loop.
	 */
	private volatile boolean isShow = false;
	private volatile boolean isHide = false;
	/**
	 * Ring level from 0 to MAX, shared by both threads and guarded by synchronizing on the
	 * activity.
	 */
	private int showAndHideProgress = 0;
	
	/**
	 * During a run, Back asks for confirmation before exit(). Otherwise it simply finishes. The
	 * event is consumed either way.
	 */
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if(isStart){
				ExitHelp.showConfirmDialog(this,
						"提示",
						"正在校准步幅，确定退出?",
						"强制退出", "取消",
						new ExitHelp.OnExitEvent() {
							@Override
							public void onExitOk() {
								exit();
							}
							@Override
							public void onExitCancel() {
							}
						});
				
			}else{
				finish();
			}
			return true;
		}
		return super.onKeyDown(keyCode, event);
	}
	/**
	 * While running, it confirms, then stops the flags and the location tracking and unregisters
	 * the receiver before finishing. The try block covers a receiver that is already unregistered.
	 */
	private void exit(){
		if(isStart){
			ExitHelp.showConfirmDialog(this,
					"退出",
					"结束并退出步幅校准？",
					"确定", "取消", new ExitHelp.OnExitEvent() {
						@Override
						public void onExitOk() {
							try{
								isStart = false;
								isObtainStep = false;
								isCheckStepLength = false;
								LocationManager.getInstance(StepCheckIndoorActivity.this).stopIfIdle();
								unregisterReceiver(stepReceiver);
							}catch(Exception e){								
							}
							finish();
						}
						@Override
						public void onExitCancel() {
						}
					});
		}else{
			finish();
		}
	}
	
	/**
	 * Hit-tests raw activity touches against the start/stop image. When idle, a press starts the
	 * check. While running, a press begins filling the ring and a release or cancel drains it.
	 */
	@Override
	public boolean onTouchEvent(MotionEvent event) {
		if (stepNView.getVisibility() == View.VISIBLE) {
			stepNView.touchEvent(event);
		}
		// The bounds are captured only while idle, so during a run the last captured rectangle is
		// used.
		if(!isStart){
			startAndStopIv.getGlobalVisibleRect(globalRect);
		}
		
		if (event.getX() < globalRect.right && event.getX() > globalRect.left) {
			if (event.getY() < globalRect.bottom && event.getY() > globalRect.top) {
				if(isStart){
					switch (event.getAction()) {
					case MotionEvent.ACTION_DOWN:
						new ShowProgressThread().start();
						break;
					case MotionEvent.ACTION_UP:
					case MotionEvent.ACTION_CANCEL:
						new HideProgressThread().start();
						break;
					}
				}else{		
					if (event.getAction() == MotionEvent.ACTION_DOWN) {	
						startCheck();
						//发起向设备要求获取步数的请求					
					}
				}
			}
		}
		return super.onTouchEvent(event);
	}
	
	
	private Handler handler = null;
	
	/**
	 * Polls the device for its step count every 500 ms while isObtainStep holds. A request is sent
	 * only when the connection and send-ready flags are both set, so polling simply idles through
	 * disconnects.
	 */
	private class ObtainStepThread extends Thread {
		public void run(){
			Log.e(TAG, "打开获取步数线程：");
			isObtainStep=true;
			while(isObtainStep){
				try{
					if(NotificationAccessService.BLUTOOTH_CONNECT_STATUS){
						if(NotificationAccessService.CAN_SEND_MESSAGE){
							Log.e(TAG, "步数校准获取步数.......................");
							BleMessageManager.getInstance(SJJLApplication.application.getService()).sendOpcodeSix();	
						}
					}
					Thread.sleep(500);				
				}catch(Exception e){
					
				}
			}
		}
	}
	
	/**
	 * Handles two actions: the device's reply to a stride setting, and live step readings. Live
	 * readings set the baseline and end values, update the step label and build cadence batches
	 * for the chart.
	 */
	private final BroadcastReceiver  stepReceiver = new BroadcastReceiver(){
		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("com.melrotro.android.vibyte.settingparam.stepLength")){
				// A zero result code means the device accepted the stride, so the screen closes.
				if(intent.getIntExtra("com.nordicsemi.nrfUART.EXTRA_DATA", 0) == 0){
					ToastUtil.getInstance(StepCheckIndoorActivity.this).showSuccess("设置成功！");
					if(inputStepLLy.getVisibility() == View.VISIBLE){
						inputStepLLy.setVisibility(View.GONE);
					}
					finish();
				}else{
					ToastUtil.getInstance(StepCheckIndoorActivity.this).showError("设置失败！");
				}
			}else if(intent.getAction().equals("com.melrotro.android.vibyte.real_step_indoor")){
				// The -1 defaults match the sentinel used for the start and end fields.
				stepValue = intent.getIntExtra("com.melrotro.android.vibyte.real_step_value", -1);
				stepTime = intent.getLongExtra("com.melrotro.android.vibyte.real_step_time", -1);
				if (!getEndStep) {
					if(isStart){
					
						// The first reading after the run starts becomes the baseline, and every
						// later one overwrites the end values.
						if(globalStartStep == -1){
							globalStartStep = stepValue;
							globalStartTimestamp = stepTime;
							Log.e(TAG, "开始步数 ："+globalStartStep+"     开始时间 ："+ globalStartTimestamp);
						}else{
						
							globalEndStep = stepValue;
							globalEndTimestamp = stepTime;
							
							if(globalEndStep != -1){
								runOnUiThread(new Runnable() {
									public void run() {
										stepTv.setText(""+(globalEndStep-globalStartStep));
									}
								});
							}
								
						}
					}
				}else{
					// This is the reading that follows stopCheck. Storing it as the end value and
					// clearing the flag means later broadcasts fall back to the normal path.
					globalEndStep = stepValue;
					globalEndTimestamp = stepTime;
					getEndStep = false;
				}
				
				if(stepList == null){
					stepList = new ArrayList<IdTime>();
				}

				if(isStart){
					stepTv.setText(""+(stepValue-globalStartStep));
				}
				
			stepList.add(new IdTime(stepValue, stepTime));
				size = stepList.size();//当前集合步数信息的条数
				// Once ten readings are collected, cadence is the change in steps over the change
				// in seconds between the first and last reading, times 60. The batch is then
				// cleared.
				if (size >= MEASURE_NUM) {
					// Equal timestamps would make the divisor zero, so the batch is kept and keeps
					// growing until the times differ.
					if(stepList.get(size-1).time != stepList.get(0).time){
						// For example, 9 steps over 4500 ms gives 9 / 4.5 * 60 = 120.
						stepN = (int)((float)((float)(stepList.get(size-1).id-stepList.get(0).id)/((float)(stepList.get(size-1).time-stepList.get(0).time)/1000))*60);
						// 120 itself counts as normal; only values above it are flagged false.
						if(stepN > 120){
							resultList.add(new FloatFlag(stepN, false));
						}else{
							resultList.add(new FloatFlag(stepN, true));
						}
						
						progress.setProgress(size);
						stepNTv.setText(""+stepN );
							
						stepList.clear();
					}
				}else{
					progress.setProgress(stepList.size());
				}
				// Redraws the chart with every cadence value of the current run.
				stepNView.setLineData(resultList, MAX_STEP_N_VALUE, MIN_STEP_N_VALUE,7);
				
			}
		}
	};
	
	/**
	 * Counts the ring up by one every 20 ms while isShow holds. At MAX it sends a final message
	 * and stops, which makes the handler end the run.
	 */
	private class ShowProgressThread extends Thread {
		@Override
		public void run() {
			isShow = true;
			isHide = false;
			while (isShow) {
				try{
					Message msg = new Message();
					msg.what = PROGRESS_SHOW;
					// The lock serializes updates to the shared counter with HideProgressThread.
					// The sleep inside the lock also holds the other thread off for those 20 ms.
					synchronized (StepCheckIndoorActivity.this) {
					showAndHideProgress++;
					if(showAndHideProgress < MAX){
						msg.arg1 = showAndHideProgress;
						handler.sendMessage(msg);
						Thread.sleep(20);
					}else{
						showAndHideProgress = MAX;
						isShow = false;		
						msg.arg1 = showAndHideProgress;
						handler.sendMessage(msg);
					}
					}
				}catch(Exception e){
				}
			}
		}
		
	}
	
	/**
	 * Counts the ring back down every 20 ms after a release. Setting isShow false first stops any
	 * running ShowProgressThread. At zero it sends a final message that resets the status.
	 */
	private class HideProgressThread extends Thread {
		@Override
		public void run() {
			isShow = false;
			isHide = true;
			while (isHide) {
				try{
					Message msg = new Message();
					msg.what = PROGRESS_HIDE;
					synchronized (StepCheckIndoorActivity.this) {
					showAndHideProgress--;
					if(showAndHideProgress > 0){
						msg.arg1 = showAndHideProgress;
						handler.sendMessage(msg);
					}else{
						showAndHideProgress = 0;
						isHide = false;
						msg.arg1 = showAndHideProgress;
						handler.sendMessage(msg);
					}
					}
					Thread.sleep(20);
				}catch(Exception e){	
				}
			}
		}
	}
	
	/**
	 * Clears the same run flags as exit(), so the worker threads end even if the activity closes
	 * another way. The try block absorbs a second unregisterReceiver after exit() has already done
	 * it.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		try{
			isStart = false;
			isObtainStep=false;
			
			isCheckStepLength = false;
			LocationManager.getInstance(StepCheckIndoorActivity.this).stopIfIdle();
			unregisterReceiver(stepReceiver);
		}catch(Exception e){			
		}
	}
	
	/**
	 * Both actions handled by stepReceiver, registered once in onCreate.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.melrotro.android.vibyte.settingparam.stepLength");
		intentFilter.addAction("com.melrotro.android.vibyte.real_step_indoor");
		return intentFilter;
	}
	
	/**
	 * A non-zero stride asks for confirmation, then sends it to the device and saves it locally
	 * only if connected and able to send. Otherwise an error toast is shown by code.
	 */
	private void submitStepLengthAlert(final float stepLength){	
		if (stepLength != 0) {
			ExitHelp.showConfirmDialog(StepCheckIndoorActivity.this, "设置步幅", "是否把步幅设置为" + stepLength, "确定", "取消", new ExitHelp.OnExitEvent() {
				@Override
				public void onExitOk() {
					if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS && SJJLApplication.application.getService().hasConnectBluetooth()) {
						if (NotificationAccessService.CAN_SEND_MESSAGE) {
							BleMessageManager.getInstance(SJJLApplication.application.getService()).sendStepLength(stepLength);
							UserConfig.getInstance(StepCheckIndoorActivity.this).setStepLength(stepLength);
							inputStepLLy.setVisibility(View.GONE);
						}else{
							ToastUtil.getInstance(StepCheckIndoorActivity.this).showErrorByCode(1);
						}
					}else{
						ToastUtil.getInstance(StepCheckIndoorActivity.this).showErrorByCode(2);
					}
				}
				
				@Override
				public void onExitCancel() {
				}
			});
		}else{
			// Zero means no stride was measured, so the dialog offers manual entry instead.
			ExitHelp.showConfirmDialog(StepCheckIndoorActivity.this, "没有步幅", "没有测量出步幅，请再测一次，增加测量时间，也可以选择手动设置！", "手动设置", "取消", new ExitHelp.OnExitEvent() {
				
				@Override
				public void onExitOk() {
					inputStepLLy.setVisibility(View.GONE);
					inputStepLLy.setVisibility(View.VISIBLE);
				}
				
				@Override
				public void onExitCancel() {
					inputStepLLy.setVisibility(View.GONE);
				}
			});
		}
	}
	/**
	 * Same send-and-save path as the confirmation dialog, without the prompt. Error code 1 means
	 * not ready to send, and code 2 means not connected.
	 */
	private void submitStepLength(float stepLength) {
		if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS && SJJLApplication.application.getService().hasConnectBluetooth()) {
			if (NotificationAccessService.CAN_SEND_MESSAGE) {
				BleMessageManager.getInstance(SJJLApplication.application.getService()).sendStepLength(stepLength);
				UserConfig.getInstance(StepCheckIndoorActivity.this).setStepLength(stepLength);
			} else {
				ToastUtil.getInstance(this).showErrorByCode(1);
			}

		} else {
			ToastUtil.getInstance(this).showErrorByCode(2);
		}
	}
}
