/*
 * Collects string request parameters in a HashMap; re-adding a key replaces its value, and
 * getParams returns the map itself.
 */
package com.melrotro.android.vibyte.server.request;

import java.util.HashMap;
import java.util.Map;

/**
 * 请求参数类
 *
 */
public class RequestParams {

	Map<String, String> params = new HashMap<String, String>();
	
	public Map<String, String> getParams() {
		return params;
	}

	public void addParam(String key, String value){
		params.put(key, value);
	}
}
