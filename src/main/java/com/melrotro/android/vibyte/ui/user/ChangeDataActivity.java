/*
 * Lets the user edit nickname, sex, birth year, height, weight and step length, and pushes the
 * result to the server and to a connected Bluetooth device. Each field is edited in a panel shown
 * inside one FrameLayout, and OK only changes the in-memory UserInfo through setData. The "save"
 * header action posts that object to the server and, on success, sends it to the device. A
 * broadcast reply from the device then persists the user locally and closes the screen.
 * TimeoutThread and timeOutHandler hide the progress overlay and show an error if no reply clears
 * timeOutRun within seven seconds. The receiver is registered in onStart and unregistered in
 * onStop.
 */
package com.melrotro.android.vibyte.ui.user;

import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.bluetooth.manager.blemessage.BleMessageManager;
import com.melrotro.android.vibyte.bluetooth.manager.notification.NotificationAccessService;
import com.melrotro.android.vibyte.error.ErrorReporter;
import com.melrotro.android.vibyte.model.UserInfo;
import com.melrotro.android.vibyte.storage.AccountPrefs;
import com.melrotro.android.vibyte.storage.UserConfig;
import com.melrotro.android.vibyte.storage.UserManager;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.View.wheelview.LoopView;
import com.melrotro.android.vibyte.ui.View.wheelview.OnItemSelectedListener;
import com.melrotro.android.vibyte.util.NetworkUtils;
import com.melrotro.android.vibyte.util.PickerData;
import com.melrotro.android.vibyte.util.TimeUtils;
import com.melrotro.android.vibyte.util.ToastUtil;

import java.text.DecimalFormat;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ChangeDataActivity extends BaseActvity implements View.OnClickListener {
	String TAG = "ChangeDataActivity";

	FrameLayout frameLayout;
	RelativeLayout layoutNick, layoutSex, layoutBirth, layoutHigh, layoutWeight, layoutStepLength, freshLayout;
	TextView smallNickTv, smallSexTv, smallBirthTv, smallHighTv, smallWeightTv, idTv;
	/**
	 * Inflated panels are cached so reopening a field reuses the same view; onDestroy drops all
	 * five references.
	 */
	View vNick = null, vSex = null, vBirth = null, vWeight = null, vHigh = null;
	/**
	 * Shared between the year picker's listener, which writes it, and the data_birth_ok branch,
	 * which commits it.
	 */
	int birth_year;
	/**
	 * Hold the picker selections until OK; each open of a panel resets them to the user's current
	 * value, so OK without scrolling keeps the old value.
	 */
	int pickHeight, pickWeight;
	LoopView loopViewHigh, loopViewWeight, loopViewYear;
	FinalHttp finalHttp;

	AjaxParams infoParams;

	/**
	 * Working copy built from the intent extras; it is written to UserManager only when the device
	 * confirms the change.
	 */
	UserInfo user;
	// 标记本页发起了用户信息修改
	private static boolean changeUserInfoByChangePage = false;
	/**
	 * Two fixed decimals, e.g. 0.7 formats as "0.70" and 1.234 as "1.23".
	 */
	DecimalFormat decimalFormat = new DecimalFormat("##0.00");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_changedata);
		setHeadTitle("资料修改");
		
		// 获取user对象
		Bundle bundle = getIntent().getExtras();
		// The launching intent must carry extras, or getExtras returns null; missing int keys read
		// as 0, which the rest of the class treats as "unset".
		user = new UserInfo();
		user.setId(bundle.getString(UserInfo.idColumn));
		user.setHead(bundle.getString(UserInfo.headColumn));
		user.setNick(bundle.getString(UserInfo.nickColumn));
		user.setStatus(bundle.getInt(UserInfo.authorityColumn));
		user.setSex(bundle.getInt(UserInfo.sexColumn));
		user.setBirth(bundle.getInt(UserInfo.birthColumn));
		user.setHeight(bundle.getInt(UserInfo.heightColumn));
		user.setWeight(bundle.getInt(UserInfo.weightColumn));
		// 设置一个初始生日
		if (user.getBirth() != 0) {
			birth_year = user.getBirth();
		} else {
			birth_year = TimeUtils.getCurrentYear() - 25;
		}
		freshLayout = (RelativeLayout) findViewById(R.id.fresh_progress_rlayout);
		// The empty listener consumes clicks, so while the progress overlay is visible, touches do
		// not reach the rows beneath it.
		freshLayout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
			}
		});
		finalHttp = new FinalHttp();
		finalHttp.configCharset("utf8");
		showRightText("保存", new View.OnClickListener() {

			public void onClick(View arg0) {
				// 添加数据add
				if (NetworkUtils.isNetworkAvailable(ChangeDataActivity.this)) {
					// 发送post请求
					infoParams = new AjaxParams();
					infoParams.put("request_type", "add");
					// The server user id is built from a fixed prefix plus the phone stored in
					// AccountPrefs, not from user.getId().
					String userId = "sjjl_" + AccountPrefs.getInstance(ChangeDataActivity.this).getPhone();
					infoParams.put("userId", userId);
					infoParams.put("name", user.getNick());
					// Int fields are sent as strings by concatenation with "", e.g. sex 2 becomes
					// "2".
					infoParams.put("sex", "" + user.getSex());
					infoParams.put("birthday", "" + user.getBirth());
					infoParams.put("height", "" + user.getHeight());
					infoParams.put("weight", "" + user.getWeight());
					finalHttp.configCharset("utf8");
					finalHttp.post("http://server.example/vibyte_app/app/controllor/user/userInfoManager.php", infoParams, new AjaxCallBack<Object>() {

						public void onStart() {
							super.onStart();
						}

						// The server has accepted the data at this point, but nothing is saved
						// locally yet. The local save waits for the device reply in the receiver,
						// and if the device is not connected or cannot send, only an error toast
						// appears.
						public void onSuccess(Object t) {
							super.onSuccess(t);
							// success
							UserManager.getInstance(ChangeDataActivity.this).setSyncState(TAG, false);
							if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS && (SJJLApplication.application.getService().hasConnectBluetooth())) {
								if (NotificationAccessService.CAN_SEND_MESSAGE) {
									freshLayout.setVisibility(View.VISIBLE);
									BleMessageManager.getInstance(SJJLApplication.application.getService()).sendPersonalInfo(user.getSex(), user.getAge(), user
											.getHeight(), user.getWeight());
									// 启动超时计时
									changeUserInfoByChangePage = true;
									new TimeoutThread().start();
								} else {
									ToastUtil.getInstance(ChangeDataActivity.this).showErrorByCode(1);
								}
							} else {
								ToastUtil.getInstance(ChangeDataActivity.this).showErrorByCode(2);
							}
						}

						public void onFailure(Throwable t, String strMsg) {
							super.onFailure(t, strMsg);
							// A server failure stops the chain; nothing is sent to the device and
							// the screen stays open with the edits kept.
							ToastUtil.getInstance(ChangeDataActivity.this).showErrorByCode(4);
						}
					});
				} else {
					ToastUtil.getInstance(ChangeDataActivity.this).showErrorByCode(3);
				}
			}
		});
		showHeadBack();
		initUI();
		setClick();
	}
	
	/**
	 * Must run after user is built in onCreate, since every summary row is filled from it.
	 */
	private void initUI() {
		idTv = (TextView) findViewById(R.id.input_text_id);
		smallNickTv = (TextView) findViewById(R.id.input_text_nick);
		smallSexTv = (TextView) findViewById(R.id.input_text_sex);
		smallBirthTv = (TextView) findViewById(R.id.input_text_birth);
		smallHighTv = (TextView) findViewById(R.id.input_text_high);
		smallWeightTv = (TextView) findViewById(R.id.input_text_weight);
		// 初始化内容
		idTv.setText("ID:" + user.getId());
		smallNickTv.setText(user.getNick());
		// Only 1 shows male; 2, and also the unset value 0, show female.
		if (user.getSex() == 1) {
			smallSexTv.setText("男");
		} else {
			smallSexTv.setText("女");
		}
		smallBirthTv.setText(user.getBirth() + "年");
		smallHighTv.setText(user.getHeight() + "cm");
		smallWeightTv.setText(user.getWeight() + "kg");

		frameLayout = (FrameLayout) findViewById(R.id.changedata_layout);
		layoutNick = (RelativeLayout) findViewById(R.id.user_data_layout_nick);
		layoutSex = (RelativeLayout) findViewById(R.id.user_data_layout_sex);
		layoutBirth = (RelativeLayout) findViewById(R.id.user_data_layout_birth);
		layoutHigh = (RelativeLayout) findViewById(R.id.user_data_layout_hight);
		layoutWeight = (RelativeLayout) findViewById(R.id.user_data_layout_weight);
		layoutStepLength = (RelativeLayout) findViewById(R.id.user_data_layout_steplength);
		// 步长
		float stepLength = UserConfig.getInstance(this).getStepLength();
		if (stepLength == 0) {
			stepLength = PickerData.calcFactorByHeight(UserManager.getInstance(this).loadUserInfo().getHeight());
		}
		TextView tv = (TextView) findViewById(R.id.input_text_steplength);
		tv.setText(decimalFormat.format(stepLength) + "m");
	}

	private void setClick() {
		layoutNick.setOnClickListener(this);
		layoutSex.setOnClickListener(this);
		layoutBirth.setOnClickListener(this);
		layoutHigh.setOnClickListener(this);
		layoutWeight.setOnClickListener(this);
		layoutStepLength.setOnClickListener(this);
	}

	/**
	 * All panels follow one pattern: inflate once, clear the frame so only one panel shows, add
	 * the view, and rebind its buttons to this activity's onClick.
	 */
	private void openNickFrame() {
		if (vNick == null) {
			vNick = LayoutInflater.from(this).inflate(R.layout.frame_user_nickname, null);
		}
		frameLayout.removeAllViews();
		frameLayout.addView(vNick);
		// 为内部控件设置点击事件
		vNick.findViewById(R.id.data_nick_ok).setOnClickListener(this);
		vNick.findViewById(R.id.data_nick_cancel).setOnClickListener(this);
	}

	private void openSexFrame() {
		if (vSex == null) {
			vSex = LayoutInflater.from(this).inflate(R.layout.frame_user_sex, null);
		}
		frameLayout.removeAllViews();
		frameLayout.addView(vSex);
		// 为内部控件设置点击事件
		vSex.findViewById(R.id.data_sex_male).setOnClickListener(this);
		vSex.findViewById(R.id.data_sex_female).setOnClickListener(this);
		vSex.findViewById(R.id.data_sex_cancel).setOnClickListener(this);
	}

	private void openBirthFrame() {
		if (vBirth == null) {
			vBirth = LayoutInflater.from(this).inflate(R.layout.frame_user_birth, null);
		}
		frameLayout.removeAllViews();
		frameLayout.addView(vBirth);
		// 为内部控件设置点击事件
		vBirth.findViewById(R.id.data_birth_ok).setOnClickListener(this);
		vBirth.findViewById(R.id.data_birth_cancel).setOnClickListener(this);

		// 控制picker
		loopViewYear = (LoopView) vBirth.findViewById(R.id.user_birth_picker_year);
		loopViewYear.setTextSize(getResources().getDimension(R.dimen.loop_text_size));
		// 设置原始数据
		loopViewYear.setItems(PickerData.getYearOptions());
		// init
		int position = PickerData.getYearOptions().size() / 2;
		for (int i = 0; i < PickerData.getYearOptions().size(); i++) {
			if (PickerData.getYearOptions().get(i).contains(birth_year + "")) {
				position = i;
				break;
			}
		}
		loopViewYear.setInitPosition(position);
		// 设置监听，当用户选择了某一项，返回当前选择项
		loopViewYear.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				// Takes the text before "年" as the year, e.g. "1990年" gives 1990.
				birth_year = Integer.parseInt(PickerData.getYearOptions().get(index).split("年")[0]);
			}
		});
	}

	private void openHighFrame() {
		if (vHigh == null) {
			vHigh = LayoutInflater.from(this).inflate(R.layout.frame_user_high, null);
		}
		frameLayout.removeAllViews();
		frameLayout.addView(vHigh);
		// 为内部控件设置点击事件
		vHigh.findViewById(R.id.data_high_ok).setOnClickListener(this);
		vHigh.findViewById(R.id.data_high_cancel).setOnClickListener(this);

		// 控制picker
		loopViewHigh = (LoopView) vHigh.findViewById(R.id.user_birth_picker_high);
		loopViewHigh.setTextSize(getResources().getDimension(R.dimen.loop_text_size));
		// 设置原始数据
		loopViewHigh.setItems(PickerData.getHeightOptions());
		// init
		int position = PickerData.getHeightOptions().size() / 2;
		for (int i = 0; i < PickerData.getHeightOptions().size(); i++) {
			if (PickerData.getHeightOptions().get(i).equals(user.getHeight() + "cm")) {
				position = i;
				break;
			}
		}
		loopViewHigh.setInitPosition(position);
		loopViewHigh.setTextSize(getResources().getDimension(R.dimen.loop_text_size));
		// 设置监听，当用户选择了某一项，返回当前选择项
		pickHeight = user.getHeight();
		loopViewHigh.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				// Strips every non-digit, e.g. "170cm" becomes 170.
				pickHeight = Integer.parseInt(PickerData.getHeightOptions().get(index).replaceAll("\\D", ""));
			}
		});
	}

	private void openWeightFrame() {
		if (vWeight == null) {
			vWeight = LayoutInflater.from(this).inflate(R.layout.frame_user_weight, null);
		}
		frameLayout.removeAllViews();
		frameLayout.addView(vWeight);
		// 为内部控件设置点击事件
		vWeight.findViewById(R.id.data_weight_ok).setOnClickListener(this);
		vWeight.findViewById(R.id.data_weight_cancel).setOnClickListener(this);

		// 控制picker
		loopViewWeight = (LoopView) vWeight.findViewById(R.id.user_birth_picker_weight);
		loopViewWeight.setTextSize(getResources().getDimension(R.dimen.loop_text_size));
		// 设置原始数据
		loopViewWeight.setItems(PickerData.getWeightOptions());
		// init
		int position = PickerData.getWeightOptions().size() / 2;
		for (int i = 0; i < PickerData.getWeightOptions().size(); i++) {
			if (PickerData.getWeightOptions().get(i).equals(user.getWeight() + "kg")) {
				position = i;
				break;
			}
		}
		loopViewWeight.setInitPosition(position);
		// 设置监听，当用户选择了某一项，返回当前选择项
		pickWeight = user.getWeight();
		loopViewWeight.setListener(new OnItemSelectedListener() {
			@Override
			public void onItemSelected(int index) {
				// Non-digits are removed, e.g. "65kg" gives 65.
				pickWeight = Integer.parseInt(PickerData.getWeightOptions().get(index).replaceAll("\\D", ""));
			}
		});
	}

	/**
	 * Clears the cached panel views so they are not held after the activity ends.
	 */
	protected void onDestroy() {
		super.onDestroy();
		if (vNick != null)
			vNick = null;
		if (vSex != null)
			vSex = null;
		if (vBirth != null)
			vBirth = null;
		if (vHigh != null)
			vHigh = null;
		if (vWeight != null)
			vWeight = null;
	}

	@Override
	public void onClick(View v) {
		// Row clicks open panels, OK buttons commit through setData and update the summary row,
		// and cancel buttons only clear the frame.
		switch (v.getId()) {
		case R.id.user_data_layout_nick:
			openNickFrame();
			break;
		case R.id.user_data_layout_sex:
			openSexFrame();
			break;
		case R.id.user_data_layout_birth:
			openBirthFrame();
			break;
		case R.id.user_data_layout_hight:
			openHighFrame();
			break;
		case R.id.user_data_layout_weight:
			openWeightFrame();
			break;
		case R.id.user_data_layout_steplength:// 步长设置
			// Step length is edited in a dialog that also posts to the server, so it is only
			// offered with a network.
			if (NetworkUtils.isNetworkAvailable(this))
				showAlertDialog();
			else
				ToastUtil.getInstance(this).showError("没有连接网络！");
			break;
		case R.id.data_nick_ok:
			// Found through the activity because vNick is attached inside frameLayout. An empty
			// nickname is ignored, but the panel still closes.
			String nickname = ((EditText) findViewById(R.id.data_nick_text)).getText().toString();
			if (nickname != null && nickname.length() > 0) {
				setData(nickname, 0, 0, 0, 0);
				smallNickTv.setText(nickname);
			}
			frameLayout.removeAllViews();
			break;
		case R.id.data_nick_cancel:
			frameLayout.removeAllViews();
			break;
		case R.id.data_sex_male:
			// Zeros and null tell setData to leave the other fields alone.
			setData(null, 1, 0, 0, 0);
			smallSexTv.setText("男");
			frameLayout.removeAllViews();
			break;
		case R.id.data_sex_female:
			setData(null, 2, 0, 0, 0);
			smallSexTv.setText("女");
			frameLayout.removeAllViews();
			break;
		case R.id.data_sex_cancel:
			frameLayout.removeAllViews();
			break;
		case R.id.data_birth_cancel:
			frameLayout.removeAllViews();
			break;
		case R.id.data_birth_ok:
			setData(null, 0, birth_year, 0, 0);
			smallBirthTv.setText(birth_year + "年");
			frameLayout.removeAllViews();
			break;
		case R.id.data_high_cancel:
			frameLayout.removeAllViews();
			break;
		case R.id.data_high_ok:
			setData(null, 0, 0, pickHeight, 0);
			// The text is read back from user after setData, so it shows the value actually
			// stored.
			smallHighTv.setText(user.getHeight() + "cm");
			frameLayout.removeAllViews();
			break;
		case R.id.data_weight_cancel:
			frameLayout.removeAllViews();
			break;
		case R.id.data_weight_ok:
			setData(null, 0, 0, 0, pickWeight);
			smallWeightTv.setText(user.getWeight() + "kg");
			frameLayout.removeAllViews();
			break;
		}
	}

	/**
	 * 根据用户修改的内容，对信息进行暂时的设置；用户要由服务器和本地文件进行同步才算真正保存修改
	 */
	private void setData(String nick, int sex, int birth, int height, int weight) {
		if (nick != null) {
			user.setNick(nick);
			Log.e("user.setNick(nickname)", "" + nick);
		}
		if (sex != 0) {
			user.setSex(sex);
			Log.e("sex", "" + sex);
		}
		if (birth != 0) {
			user.setBirth(birth);
			Log.e("birth", "" + birth);
		}
		if (height != 0) {
			user.setHeight(height);
			Log.e("high", "" + height);
		}
		if (weight != 0) {
			user.setWeight(weight);
			Log.e("weight", "" + weight);
		}
	}

	/**
	 * Each start arms timeOutRun and listens for device replies; onStop reverses both.
	 */
	public void onStart() {
		super.onStart();
		timeOutRun = true;
		registerReceiver(userInfoStatusChangeReceiver, makeGattUpdateIntentFilter());
	}

	/**
	 * Clearing timeOutRun ends any running TimeoutThread loop without a timeout message. The catch
	 * covers unregisterReceiver throwing when the receiver is not registered.
	 */
	public void onStop() {
		super.onStop();
		try {
			timeOutRun = false;
			freshLayout.setVisibility(View.GONE);
			unregisterReceiver(userInfoStatusChangeReceiver);
		} catch (Exception e) {
			Log.e(TAG, e.toString());
		}
	}

	/**
	 * Four actions are registered, but onReceive acts only on the user-info and step-length
	 * results; the other two fall through with no effect.
	 */
	private static IntentFilter makeGattUpdateIntentFilter() {
		final IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction("com.nordicsemi.nrfUART.SEND_MESSAGE_PACKET");
		intentFilter.addAction("com.nordicsemi.nrfUART.SEND_ACK_PACKET");
		intentFilter.addAction("com.melrotro.android.vibyte.settingparam.userinfor");
		intentFilter.addAction("com.melrotro.android.vibyte.settingparam.stepLength");
		return intentFilter;
	}

	/**
	 * 广播接收器，接收蓝牙返回数据，得知是否设置成功，同时根据用户操作决定收回弹窗的时机
	 */
	private BroadcastReceiver userInfoStatusChangeReceiver = new BroadcastReceiver() {
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// A string "0" result means the device applied the user info; any other value shows
			// error code 5 and keeps the screen open so the user can retry.
			if (action.equals("com.melrotro.android.vibyte.settingparam.userinfor")) {
				String res = intent.getStringExtra("com.nordicsemi.nrfUART.EXTRA_DATA");
				freshLayout.setVisibility(View.GONE);
				timeOutRun = false;
				if (res.equals("0")) {
					Log.e(TAG, "已同步信息");// 此时同步到了服务器，把这里的user数据存入文件
					// Saving only here keeps the local copy in step with what the device accepted.
					UserManager.getInstance(ChangeDataActivity.this).saveUserInfo(TAG, user);
					if (changeUserInfoByChangePage) {
						changeUserInfoByChangePage = false;
						ToastUtil.getInstance(ChangeDataActivity.this).showSuccess("信息修改成功！");
					}
					ChangeDataActivity.this.finish();
				} else {
					ToastUtil.getInstance(ChangeDataActivity.this).showErrorByCode(5);
				}
			} else if (action.equals("com.melrotro.android.vibyte.settingparam.stepLength")) {
				// A missing extra reads as 0 and is therefore treated as success.
				int res = intent.getIntExtra("com.nordicsemi.nrfUART.EXTRA_DATA", 0);
				freshLayout.setVisibility(View.GONE);
				timeOutRun = false;
				// 步长
				TextView tv = (TextView) findViewById(R.id.input_text_steplength);
				// Reads the value the OK handler already stored in UserConfig before sending;
				// unlike initUI, it is not passed through decimalFormat.
				tv.setText(UserConfig.getInstance(ChangeDataActivity.this).getStepLength() + "m");

				if (res == 0) // 0 成功，否则失败
					ToastUtil.getInstance(ChangeDataActivity.this).showSuccess("设置成功！");
				else
					ToastUtil.getInstance(ChangeDataActivity.this).showError("设置失败！");
			}
		}
	};

	/**
	 * Written on the main thread and read by TimeoutThread; volatile makes the loop see the
	 * receiver's or onStop's write.
	 */
	private volatile boolean timeOutRun = false;

	private class TimeoutThread extends Thread {
		/**
		 * Reset again in run, so the seven seconds count from when the thread actually runs.
		 */
		public long startTime = System.currentTimeMillis();

		TimeoutThread() {
			// Armed on the creating thread, so a reply that arrives before run() starts still
			// clears it.
			timeOutRun = true;
		}

		public void run() {
			startTime = System.currentTimeMillis();
			// Polls about once a second. For example, with a reply at 3 s, the flag turns false
			// and the loop exits at the next check without a message; with no reply, once 7000 ms
			// pass, it posts what=1 once and stops.
			while (timeOutRun) {
				if ((System.currentTimeMillis() - startTime) < 7000L) {
					try {
						Thread.sleep(1000);
					} catch (Exception e) {
						// do nothing,就让循环自动走起来吧
					}
				} else {
					// Posted through the handler because the overlay and toast must be changed on
					// the main thread.
					Message message = new Message();
					message.what = 1;
					timeOutHandler.sendMessage(message);
					break;
				}
			}
		}
	}

	/**
	 * Created with the no-argument constructor during activity construction, so it is bound to the
	 * main thread's Looper and handleMessage runs there.
	 */
	Handler timeOutHandler = new Handler() {
		public void handleMessage(Message msg) {
			try {
				if (msg.what == 1) {
					freshLayout.setVisibility(View.GONE);
					ToastUtil.getInstance(ChangeDataActivity.this).showErrorByCode(6);
				}
			} catch (Exception e) {
			}
		}
	};

	/**
	 * The dialog is shown first and the layout is then set on its window; the buttons and field
	 * are looked up only after that, so they come from the displayed content.
	 */
	private void showAlertDialog() {
		final AlertDialog dialog = new AlertDialog.Builder(this).create();
		LayoutInflater inflater = LayoutInflater.from(this);
		View v = inflater.inflate(R.layout.alert_dialog_set_steplength, null);
		dialog.setView(v);// 为弹窗绑定自定义视图
		dialog.show();
		Window window = dialog.getWindow();
		window.setContentView(R.layout.alert_dialog_set_steplength);

		Button okBtn = (Button) dialog.findViewById(R.id.btn_ok);
		Button cancleBtn = (Button) dialog.findViewById(R.id.btn_cancel);
		final EditText contentEdit = (EditText) dialog.findViewById(R.id.et_content);

		float stepLength = UserConfig.getInstance(this).getStepLength();
		if (stepLength == 0) {
			stepLength = PickerData.calcFactorByHeight(UserManager.getInstance(this).loadUserInfo().getHeight());
		}
		// Prefilled with the same value and fallback rule as initUI, formatted to two decimals.
		contentEdit.setText("" + decimalFormat.format(stepLength));

		okBtn.setOnClickListener(new android.view.View.OnClickListener() {

			@Override
			public void onClick(View v) {
				String content = contentEdit.getText().toString();
				// A blank entry keeps the dialog open with an error on the field instead of
				// dismissing.
				if (isNullEmptyBlank(content)) {
					contentEdit.setError("步幅不能为空");
					return;
				}
				// Dismissed before parsing; a non-numeric entry throws NumberFormatException,
				// which the catch below reports and shows as a failure.
				dialog.dismiss();
				try {
					float stepLength = Float.parseFloat(content);
					if (NotificationAccessService.BLUTOOTH_CONNECT_STATUS && SJJLApplication.application.getService().hasConnectBluetooth()) {
						if (NotificationAccessService.CAN_SEND_MESSAGE) {
							freshLayout.setVisibility(View.VISIBLE);
							// 设置步长
							if (BleMessageManager.getInstance(SJJLApplication.application.getService()).sendStepLength(stepLength)) {
								// 设置成功则保存用户的步长
								UserConfig.getInstance(ChangeDataActivity.this).setStepLength(stepLength);
								// 启动超时计时
								new TimeoutThread().start();
								// 步长同步到服务器
								UserInfo user = UserManager.getInstance(ChangeDataActivity.this).loadUserInfo();
								// This server call needs a stored user with an id; unlike the save
								// path, it uses that id rather than the phone-based one.
								if (user != null && user.getId() != null) {
									FinalHttp fh = new FinalHttp();
									AjaxParams params = new AjaxParams();
									params.put("request_type", "updateStepLength");
									params.put("userId", user.getId());
									params.put("stepLength", "" + stepLength);
									fh.post("http://server.example/vibyte_app/app/controllor/user/userInfoManager.php", params, new AjaxCallBack<Object>() {
										public void onSuccess(Object t) {
											super.onSuccess(t);
											Log.e(TAG, "步幅同步到服务器结果：" + t.toString());
										}
										public void onFailure(Throwable t, String strMsg) {
											super.onFailure(t, strMsg);
										}
									});
								}
							} else {
								ToastUtil.getInstance(ChangeDataActivity.this).showError("设置失败！");
								freshLayout.setVisibility(View.GONE);
							}
						} else {
							ToastUtil.getInstance(ChangeDataActivity.this).showErrorByCode(1);
							freshLayout.setVisibility(View.GONE);
						}
					} else {
						ToastUtil.getInstance(ChangeDataActivity.this).showErrorByCode(2);
						freshLayout.setVisibility(View.GONE);
					}
				} catch (Exception e) {
					ErrorReporter.report(ChangeDataActivity.this, TAG, "->showAlertDialog()", e.toString());
					ToastUtil.getInstance(ChangeDataActivity.this).showError("设置失败！");
					freshLayout.setVisibility(View.GONE);
				}
			}
		});
		cancleBtn.setOnClickListener(new android.view.View.OnClickListener() {
			@Override
			public void onClick(View v) {
				dialog.dismiss();
			}
		});
	}

	/**
	 * Returns true for null, for "" and for whitespace only, e.g. "  " trims to "" and counts as
	 * blank.
	 */
	private static boolean isNullEmptyBlank(String str) {
		if (str == null || "".equals(str) || "".equals(str.trim()))
			return true;
		else
			return false;
	}
	
}
