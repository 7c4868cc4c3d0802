/*
 * Runs a sign-up screen that verifies a phone number by text message. The send button makes a
 * four-digit code on a background thread, texts it through SmsSender, and starts a 60-second
 * countdown that posts to a main-thread Handler, which relabels the button and re-enables sending
 * at the end. The register button re-reads every field, needs a generated code, a matching typed
 * code and an unchanged phone, then hashes the password and posts a register request with
 * FinalHttp. A success reply stores the account in AccountPrefs and opens InputDataActivity.
 */
package com.melrotro.android.vibyte.ui.login;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ProgressBar;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.message.sms.code.SmsSender;
import com.melrotro.android.vibyte.storage.AccountPrefs;
import com.melrotro.android.vibyte.ui.BaseActvity;
import com.melrotro.android.vibyte.ui.user.InputDataActivity;
import com.melrotro.android.vibyte.util.Md5Util;
import com.melrotro.android.vibyte.util.ToastUtil;

import java.security.SecureRandom;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 手机验证注册
 */
public class RegisterActivity extends BaseActvity{

	Button sendButton;// 发送验证码
	EditText phoneEt;// 手机号码
	EditText codeEt;// 验证码
	EditText nickEt;// 用户昵称
	EditText passwordEt;// 密码
	/**
	 * Overwritten on every send click and every checkParameters call, so it holds the latest field
	 * text.
	 */
	String phone;// 手机号码
	String code;// 填写的验证码
	/**
	 * Stays null until the send thread runs createCode; that thread, not the UI thread, writes it.
	 */
	String realCode;// 生成的真实的验证码
	/**
	 * Phone number at the moment of sending, so editing the phone field afterwards makes the
	 * register check fail.
	 */
	String codePhone;// 验证码发往的手机号码
	String password;// 密码
	String nick;// 用户昵称

	FinalHttp finalHttp;
	ProgressBar progressBar;// 注册进度

	Handler sendHandler;
	String TAG = "RegisterActivity";
	/**
	 * Cleared when a send starts and set again only by the what==2 message, which limits sending
	 * to one code per countdown.
	 */
	boolean canSend = true;// 可以发送

	/**
	 * Loop condition of CountdownThread; it is cleared in onDestroy so the thread exits at its
	 * next check.
	 */
	boolean canRunThread = true;

	@Override
	protected void onCreate(@Nullable Bundle arg0) {
		super.onCreate(arg0);
		setContentView(R.layout.activity_register);
		canRunThread = true;
		finalHttp = new FinalHttp();
		initViews();
		initEvents();
		// A Handler built without a Looper binds to the current, main thread, so handleMessage may
		// change the button text.
		sendHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				// obj carries the remaining seconds, e.g. 48 gives the label "48s后重发".
				case 1:
					sendButton.setText(msg.obj + "s后重发");
					break;
				// Countdown finished: sending is allowed again and the label is restored.
				case 2:
					canSend = true;
					sendButton.setText("发送验证码");
					break;
				default:
					break;
				}

			}
		};
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		canRunThread = false;
	}

	private void initViews() {
		sendButton = (Button) findViewById(R.id.register_sendcode_bt);
		nickEt = (EditText) findViewById(R.id.register_username_tv);
		passwordEt = (EditText) findViewById(R.id.register_password_tv);
		phoneEt = (EditText) findViewById(R.id.register_phone_tv);
		codeEt = (EditText) findViewById(R.id.register_code_tv);
		progressBar = (ProgressBar) findViewById(R.id.register_progressbar);
	}

	private void initEvents() {
		sendButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Checked first, so no code is generated and no countdown starts without a
				// network.
				if (!checkNetworkState()) {
					ToastUtil.getInstance(RegisterActivity.this).showError(
							"没有连接网络！");
					return;
				}
				if (canSend) {
					phone = phoneEt.getText().toString().trim();
					if (phone == null || phone.equals("")
							|| phone.equals(" ")) {
						ToastUtil.getInstance(RegisterActivity.this).showError(
								"请先填写手机号码！");
						return;// 如果手机号码为空，显示提示
					} else {
						// Cleared on the UI thread before any thread starts, so a second tap
						// during the countdown reaches the "try later" branch.
						canSend = false;
						codePhone = phone;
						new Thread() {
							@Override
							public void run() {
								try {
									realCode = createCode();
									SmsSender.send(phone, realCode);
								} catch (Exception e) {
								}
							}
						}.start();// 启动线程，发送验证码
						// Starts at the same time as the sending thread, whether or not that
						// thread succeeds.
						new CountdownThread().start();
					}
				} else {
					ToastUtil.getInstance(RegisterActivity.this).showError(
							"请稍后再试！");
				}
			}
		});
		findViewById(R.id.register_bt).setOnClickListener(
				new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (!checkNetworkState()) {
							ToastUtil.getInstance(RegisterActivity.this)
									.showError("没有连接网络！");
							return;
						}
						// Null means no code has been generated yet on this screen.
						if (realCode == null) {
							ToastUtil.getInstance(RegisterActivity.this)
									.showError("请先获取验证码");
							return;
						}
						// Refreshes nick, password, phone and code from the fields; code is set
						// only here, so this must run before the comparison.
						if (!checkParameters()) {
							return;
						}
						// Both must hold: the typed code equals the generated one, and the current
						// phone equals the one the code went to.
						if (!realCode.equals(code) || !phone.equals(codePhone)) {
							ToastUtil.getInstance(RegisterActivity.this)
									.showError("验证码错误!");
						} else {
							// The field is replaced with its MD5 digest, so register and the
							// stored password both get the hashed value.
							password = Md5Util.md5(password);
							register(nick, phone,password);// 开始注册
						}
					}
				});
		findViewById(R.id.register_tologin_tv).setOnClickListener(
				new View.OnClickListener() {// 返回登录
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(RegisterActivity.this,
								LoginActivity.class);
						// Brings an existing LoginActivity forward and removes the activities
						// above it; this screen then finishes.
						intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
						startActivity(intent);
						RegisterActivity.this.finish();
					}
				});
	}

	/**
	 * Checks nick, password, phone and code in that order; the first empty one shows its own
	 * message. Any exception returns false with no message.
	 */
	private boolean checkParameters() {
		try {
			nick = nickEt.getText().toString().trim();
			password = passwordEt.getText().toString().trim();
			phone = phoneEt.getText().toString().trim();
			code = codeEt.getText().toString().trim();
			if (nick == null || nick.equals("") || nick.equals(" ")) {
				ToastUtil.getInstance(RegisterActivity.this).showError("昵称不能为空！");
				return false;
			}
			if (password == null || password.equals("") || password.equals(" ")) {
				ToastUtil.getInstance(RegisterActivity.this).showError("密码不能为空！");
				return false;
			}
			if (phone == null || phone.equals("") || phone.equals(" ")) {
				ToastUtil.getInstance(RegisterActivity.this).showError("手机号码不能为空！");
				return false;
			}
			if (code == null || code.equals("") || code.equals(" ")) {
				ToastUtil.getInstance(RegisterActivity.this).showError("验证码不能为空！");
				return false;
			}
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	/**
	 * Joins four independent digits from 0 to 9 and keeps leading zeros, e.g. 0,7,3,9 gives
	 * "0739", one of 10,000 codes.
	 */
	private String createCode() {
		SecureRandom random = new SecureRandom();
		String code = "";
		code += random.nextInt(10);
		code += random.nextInt(10);
		code += random.nextInt(10);
		code += random.nextInt(10);
		return code;
	}

	private void register(final String nick, String phone, final String password) {
		progressBar.setVisibility(View.VISIBLE);// 开始显示注册进度

		// Written before the request, so nick and phone stay in the prefs even if registration
		// then fails.
		AccountPrefs.getInstance(this).setNick(nick);// 存储用户昵称
		AccountPrefs.getInstance(this).setPhone(this.phone);// 存储用户手机号码

		AjaxParams params = new AjaxParams();
		params.put("request_type", "register");
		// Prefixes the phone number, e.g. phone 123 gives "sjjl_123".
		params.put("userid","sjjl_" + phone);
		params.put("password", password);
		params.put("nick", nick);
		params.put("mobile", phone);
		// Profile fields the form does not collect are sent as the literal string "null", with
		// fixed age and gender.
		params.put("name", "null");
		params.put("age", "25");
		params.put("gender", "M");
		params.put("icon_url", "null");
		params.put("email", "null");
		params.put("taobaoid", "null");
		params.put("remark", "null");
		params.put("extra", "null");
		params.put("career", "null");
		params.put("vip", "null");
		params.put("address", "null");
		params.put("wechat", "null");
		params.put("qq", "null");
		params.put("weibo", "null");
		params.put("device", "android");
		finalHttp.configCharset("utf8");
		finalHttp.post("http://www.app-server.example/vibyte_app/imserver/userManager.php",
				params, new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
						Log.e(TAG, "开始注册。。。");
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						String result = t.toString();
						Log.e(TAG, "注册成功返回：" + result);
						progressBar.setVisibility(View.GONE);
						// Success is found by a plain substring match on the raw reply; any reply
						// containing this exact single-quoted fragment counts.
						if (result.contains("{'status':'success','code':'0'}")) {
							AccountPrefs.getInstance(RegisterActivity.this)
									.setLoginStatus(true);// 设置用户登录状态为已经登录
							AccountPrefs.getInstance(RegisterActivity.this)
									.setNick(nick);// 存储用户昵称
							AccountPrefs.getInstance(RegisterActivity.this)
									.setPassword(password);// 存储用户密码
							AccountPrefs.getInstance(RegisterActivity.this)
									.setPhone(RegisterActivity.this.phone);// 存储用户手机号码
							Intent intent = new Intent(RegisterActivity.this,
									InputDataActivity.class);
							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
							startActivity(intent);
							RegisterActivity.this.finish();
						} else if (result.contains("手机号已经注册")) {
							ToastUtil.getInstance(RegisterActivity.this)
									.showError("手机号已经注册！");
						} else {
							ToastUtil.getInstance(RegisterActivity.this)
									.showError("注册失败！");
						}
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						// A transport failure hides the progress bar and leaves the form as it was
						// so the user can retry.
						progressBar.setVisibility(View.GONE);// 隐藏注册进度
						ToastUtil.getInstance(RegisterActivity.this)
								.showError("注册失败");
						
					}
				});
	}

	/**
	 * Returns false when there is no active network or it reports itself unavailable.
	 */
	private boolean checkNetworkState() {
		boolean flag = false;
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		if (manager.getActiveNetworkInfo() != null)
			flag = manager.getActiveNetworkInfo().isAvailable();
		return flag;
	}

	/**
	 * Polls every 500 ms; the seconds use integer division, e.g. 12,400 ms elapsed gives 60 - 12 =
	 * 48, and the first message shows 60.
	 */
	private class CountdownThread extends Thread {

		@Override
		public void run() {
			long startTime = System.currentTimeMillis();
			while (canRunThread) {
				if (System.currentTimeMillis() - startTime < 60000) {
					Message msg = new Message();
					msg.what = 1;
					msg.obj = 60 - (System.currentTimeMillis() - startTime)
							/ 1000;
					sendHandler.sendMessage(msg);
					try {
						Thread.sleep(500);
					} catch (Exception e) {
					}
				} else {
					// After 60,000 ms it sends a single what==2 message and leaves the loop.
					Message msg = new Message();
					msg.what = 2;
					sendHandler.sendMessage(msg);
					break;
				}
			}
		}
	}
}
