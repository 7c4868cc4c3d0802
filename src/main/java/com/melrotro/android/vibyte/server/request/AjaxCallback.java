package com.melrotro.android.vibyte.server.request;

public interface AjaxCallback {
	
	
	/**
	 * 请求成功回调
	 * @param result
	 */
	public void onSuccess(String result);
	
	/**
	 * 请求失败回调
	 * @param errInfo
	 */
	public void onFailure(String errInfo);
}
