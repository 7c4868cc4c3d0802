/*
 * Makes sure the DFU firmware file is on local storage before moving on to EnableActivity. If the
 * file already exists, the activity hands over at once. Otherwise it needs a network connection,
 * posts a version query to the update server, parses the reply into a ProfileInfo and downloads
 * the named file to the DFU path. Every failure shows the same failure toast and closes the
 * activity, and every success opens EnableActivity with CLEAR_TOP and finishes.
 */
package com.melrotro.android.vibyte.update.dfu;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.model.ProfileInfo;
import com.melrotro.android.vibyte.storage.AccountPrefs;
import com.melrotro.android.vibyte.util.JsonParser;
import com.melrotro.android.vibyte.util.NetworkUtils;
import com.melrotro.android.vibyte.util.PickerData;

import java.io.File;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class CheckFileActivity extends Activity {

	final String TAG = "CheckFileActivity";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_checkfile);
		checkUpdateFile();
	}
	
	/**
	 * 检查升级文件，是否需要下载升级文件
	 */
	private void checkUpdateFile() {
		// An existing file is taken as is; it is not compared with the server's version.
		File file = new File(PickerData.getDfuFilePath());
		if (file.exists() == true) {
			Log.e(TAG, "升级文件存在    不需要下载！");
			Intent intent = new Intent(this,EnableActivity.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			finish();
		} else {// 下载升级文件
			Log.e(TAG, "升级文件不存在  需要下载！");
			// Without a network connection the activity ends here and no request is made.
			if(!NetworkUtils.isNetworkConnected(this)){
				showToast("没有连接网络！");
				finish();
			}else{
				// An exception while setting up the request is caught and dropped, which leaves
				// the activity open with no message.
				try {
					FinalHttp finalHttp = new FinalHttp();
					AjaxParams params = new AjaxParams();
					// The query sends the request type, the dfu file type, and the user's mode
					// from AccountPrefs as the version type.
					params.put("requestType", "query");
					params.put("fileType", "dfu");
					params.put("versionType", AccountPrefs.getInstance(
							this).getUserMode());
					finalHttp
							.post("http://update.example/vibyte_app/app/controllor/update/versionManager.php",
									params, new AjaxCallBack<Object>() {

										@Override
										public void onStart() {
											super.onStart();
										}

										@Override
										public void onSuccess(Object t) {
											Log.e(TAG,
													"（服务器）获取最新软件(dfu)版本 onSuccess :"
															+ t + "");
											// A null reply, an unparsable reply, or a version that
											// is null, empty or a single space all end in the
											// failure toast; UI work is posted through
											// runOnUiThread.
											if (t == null) {
												runOnUiThread(new Runnable() {
													@Override
													public void run() {
														showToast("升级文件下载失败！");
														finish();
													}
												});
											} else {
												Log.e(TAG,
														"（服务器）获取最新软件(dfu)版本 onSuccess :");
												ProfileInfo profileInfo = JsonParser
														.parseVersionInfo(t
																.toString());
												if (profileInfo == null) {
													runOnUiThread(new Runnable() {
														@Override
														public void run() {
															showToast("升级文件下载失败！");
															finish();
														}
													});
												} else {
													final String updateVersion = profileInfo
															.getVersion();
													if (updateVersion == null
															|| updateVersion
																	.equals("")
															|| updateVersion
																	.equals(" ")) {
														runOnUiThread(new Runnable() {
															@Override
															public void run() {
																showToast("升级文件下载失败！");
																finish();
															}
														});
													} else {

														Log.e(TAG,
																"（服务器）最新软件(dfu)版本号2 : "
																		+ updateVersion);
														if (profileInfo != null) {
															// 下载dfu升级文件
															FinalHttp httpDownload = new FinalHttp();

															// The download URL is the server's file folder plus
															// the file name from the reply, and the target is
															// the same path checked above, so the next run finds
															// the file.
															httpDownload
																	.download(
																			"http://update.example/vibyte_app/app/controllor/update/device_file/"
																					+ profileInfo.getFileName(),
																			PickerData
																					.getDfuFilePath(),
																			new AjaxCallBack() {
																				@Override
																				public void onSuccess(
																						Object t) {
																					// The File handed in is only cast and passed on; the
																					// handover ignores it and relies on the fixed DFU
																					// path.
																					onFileDownloaded((File) t);
																				}

																				@Override
																				public void onStart() {
																					super.onStart();
																					Log.e(TAG,
																							"（服务器）开始下载软件(dfu)文件......");
																				}

																				public void onFileDownloaded(
																						File file) {
																					Log.e(TAG,
																							"（服务器）下载软件(dfu)文件 onSuccess");
																					runOnUiThread(new Runnable() {
																						@Override
																						public void run() {
																							Intent intent = new Intent(CheckFileActivity.this,EnableActivity.class);
																							intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
																							startActivity(intent);
																							finish();
																						}
																					});
																					}

																				@Override
																				public void onFailure(
																						Throwable t,
																						String strMsg) {
																					runOnUiThread(new Runnable() {
																						@Override
																						public void run() {
																							showToast("升级文件下载失败！");
																							finish();
																						}
																					});
																				}
																			});

														}
													}
												}

											}
										}

										// A failure of the version request itself ends the same
										// way as a bad reply.
										@Override
										public void onFailure(Throwable t,
												String strMsg) {
											runOnUiThread(new Runnable() {
												@Override
												public void run() {
													showToast("升级文件下载失败！");
													finish();
												}
											});
										}
									});
				} catch (Exception e) {
				}
			}
			
		}
	}
	
	private void showToast(String text){
		Toast.makeText(this, text, Toast.LENGTH_SHORT).show();
	}

}
