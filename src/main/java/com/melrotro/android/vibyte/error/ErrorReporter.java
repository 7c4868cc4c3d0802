/*
 * Sends a usage or error record to a remote endpoint as a form POST. It builds the user id, page
 * and device description, then posts them only when a network is available. Each step is wrapped
 * so failures are swallowed, and the outcome is only logged.
 */
package com.melrotro.android.vibyte.error;

import android.content.Context;
import android.os.Build;
import android.util.Log;

import com.melrotro.android.vibyte.storage.UserManager;
import com.melrotro.android.vibyte.util.NetworkUtils;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

public class ErrorReporter {

	public static void report(final Context context, String classname, String action, String reason) {
		// Keeps this fixed placeholder when no user info or user id is stored, or when loading it
		// throws.
		String userId = "未登录";
		// The class name and action joined by "->", for example SJJLApplication->onCreate().
		final String page = classname+"->"+action;

		try {
			if (UserManager.getInstance(context).loadUserInfo() != null && UserManager.getInstance(context).loadUserInfo().getUserId() != null) {
				userId = UserManager.getInstance(context).loadUserInfo().getUserId();
			}
		}catch (Exception e){

		}

		// Stays "android" only if reading the Build fields throws.
		String strInfo = "android";
		try{
           strInfo = "Model : " + Build.MODEL
                  + " sdk : " + Build.VERSION.SDK
                  + "  VERSION : " + Build.VERSION.RELEASE
                  + "   SDK_INT : " + Build.VERSION.SDK_INT;
		}catch(Exception e){

		}

		try{
			if (NetworkUtils.isNetworkAvailable(context)) {
				FinalHttp fh = new FinalHttp();
				final AjaxParams ajaxParams = new AjaxParams();

				ajaxParams.put("device", strInfo);
				ajaxParams.put("userId", userId);
				ajaxParams.put("page", page);
				ajaxParams.put("reason", reason);
				ajaxParams.put("extral", "n");

				// The post is asynchronous and its callbacks only log, so the caller never learns
				// whether the upload succeeded.
				fh.configCharset("utf8");

				fh.post("http://reports.example/vibyte_app/app/controllor/error/errorManager.php", ajaxParams, new AjaxCallBack<Object>() {
					@Override
					public void onStart() {
						super.onStart();
					}

					@Override
					public void onSuccess(Object t) {
						super.onSuccess(t);
						Log.e("ErrorHandler", "错误上传成功！");
					}

					@Override
					public void onFailure(Throwable t, String strMsg) {
						super.onFailure(t, strMsg);
						Log.e("ErrorHandler", "错误上传失败！");
					}
				});
			}

		}catch(Exception e){}

	}

}
