/*
 * Sends a user's daily step history, activity records, sleep data and location segments to one
 * server endpoint as POST form fields, and fetches, deletes or updates them there. Each method
 * builds a parameter set whose request_type field picks the server operation, posts it
 * asynchronously, and reports the outcome through SynchronizeCallback. The add methods treat a
 * reply containing "true" or "false:repeat" as success, so resending a record the server already
 * holds is not reported as an error. Most calls use HttpRequestClient, while fetchAllHistory and
 * updateActiveStepLength use afinal's FinalHttp. fetchAllHistory passes its parsed result to
 * HistorySynchronizer rather than to a caller callback. One shared instance keeps the Context from
 * the first getInstance call.
 */
package com.melrotro.android.vibyte.server;

import android.content.Context;
import android.util.Log;

import com.melrotro.android.vibyte.server.history.HistorySynchronizer;
import com.melrotro.android.vibyte.server.netdata.NetActive;
import com.melrotro.android.vibyte.server.netdata.NetHistory;
import com.melrotro.android.vibyte.server.netdata.NetLocation;
import com.melrotro.android.vibyte.server.netdata.NetMotion;
import com.melrotro.android.vibyte.server.request.AjaxCallback;
import com.melrotro.android.vibyte.server.request.HttpRequestClient;
import com.melrotro.android.vibyte.server.request.RequestParams;
import com.melrotro.android.vibyte.util.HistoryParser;

import java.util.List;

import net.tsz.afinal.FinalHttp;
import net.tsz.afinal.http.AjaxCallBack;
import net.tsz.afinal.http.AjaxParams;

/**
 * 网络数据的管理类
 */
public class NetHistoryDataManager {

	/**
	 * Shared instance, created lazily by getInstance and kept for the life of the process.
	 */
	private static NetHistoryDataManager instance;

	/**
	 * Context from the first getInstance call; this class uses it only to reach
	 * HistorySynchronizer after fetchAllHistory.
	 */
	Context context;
	final String logTag = "NetHistoryDataManager";

	private NetHistoryDataManager(Context context) {
		this.context = context;
	}

	/**
	 * Builds the instance on the first call only, so a later call with a different Context still
	 * returns the object holding the first Context.
	 */
	public static NetHistoryDataManager getInstance(Context context) {
		if (instance == null) {
			instance = new NetHistoryDataManager(context);
		}
		return instance;
	}

	/**
	 * 添加一天的历史步行数据
	 * @param netHistory
	 * @param callback
	 * @return void
	 */
	public void addHistory(final NetHistory netHistory,final SynchronizeCallback callback) {

		// Numeric fields become strings by appending "", so a step count of 8000 is sent as the
		// text "8000".
		RequestParams params = new RequestParams();
		// Every method posts to the same endpoint, and this request_type value is what tells the
		// server which operation to run.
		params.addParam("request_type", "addHistory");

		params.addParam("userId", netHistory.userId);
		params.addParam("hid", netHistory.hid);
		params.addParam("year", netHistory.year + "");
		params.addParam("month", netHistory.month + "");
		params.addParam("day", netHistory.day + "");
		params.addParam("step", netHistory.step + "");
		params.addParam("distance", netHistory.distance);
		params.addParam("calories", netHistory.calories + "");
		params.addParam("activetime", netHistory.activeTime + "");
		params.addParam("hr288Content", netHistory.hr288Content + "");

		HttpRequestClient client = new HttpRequestClient();
		client.post("http://www.server.example/vibyte_app/app/controllor/history/historyManager.php", params, new AjaxCallback() {
					
					@Override
					public void onSuccess(String str) {
						Log.e(logTag, "<添加历史数据>----返回---->" + str);
						// Success is a substring match on the reply text. "true" means stored, and
						// "false:repeat" means the server already has this record, so both reach
						// onSuccess. Any other reply, for example "false", is handed to onFailure
						// as the raw text.
						if (str.contains("true") || str.contains("false:repeat")) {
							// Add operations return no data, so the callback gets null.
							callback.onSuccess(null);
						} else {
							callback.onFailure(str);
						}
					}
					
					@Override
					public void onFailure(String str) {
						callback.onFailure(str);
					}
				});
		
	}


	/**
	 * 添加一次活动
	 * @param netActive
	 * @param callback
	 * @return void
	 */
	public void addActive(final NetActive netActive, final SynchronizeCallback callback) {

		// Logs the start time, which is the value deleteActive and updateActiveStepLength later
		// use to name the same activity.
		Log.e(logTag, "上传活动:" + netActive.startYear + "-" + netActive.startMonth + "-" + netActive.startDay + "  " + netActive.startHour + ":" + netActive.startMinute + ":" + netActive.startSecond);

		RequestParams params = new RequestParams();
		params.addParam("request_type", "addActive");

		params.addParam("userId", netActive.userId);
		params.addParam("pid", netActive.pid);

		params.addParam("startYear", netActive.startYear + "");
		params.addParam("startMonth", netActive.startMonth + "");
		params.addParam("startDay", netActive.startDay + "");
		params.addParam("startHour", netActive.startHour + "");
		params.addParam("startMinute", netActive.startMinute + "");
		params.addParam("startSecond", netActive.startSecond + "");
		params.addParam("endYear", netActive.endYear + "");
		params.addParam("endMonth", netActive.endMonth + "");
		params.addParam("endDay", netActive.endDay + "");
		params.addParam("endHour", netActive.endHour + "");
		params.addParam("endMinute", netActive.endMinute + "");
		params.addParam("endSecond", netActive.endSecond + "");
		params.addParam("measureInterval", netActive.measureInterval + "");
		params.addParam("step", netActive.step + "");
		params.addParam("distance", netActive.distance);
		params.addParam("calories", netActive.calories + "");
		// Optional text payloads that are null are sent as "0" instead of being omitted, so the
		// server always receives the field.
		params.addParam("hrsAndSteps", netActive.hrsAndSteps == null ? "0" : netActive.hrsAndSteps);
		params.addParam("location", netActive.location == null ? "0" : netActive.location);

		//版本号
		params.addParam("version", netActive.version + "");
		//gps标志位
		params.addParam("gpsFlag", netActive.gpsFlag + "");
		// Same "0" substitution for missing activeData.
		params.addParam("activeData", netActive.activeData == null ? "0" : netActive.activeData);

		//步长
		params.addParam("stepLength", netActive.scale + "");

		// Same endpoint and same reply rules as addHistory, but here the callback may be null,
		// which lets the upload run without anyone waiting on the result.
		HttpRequestClient client = new HttpRequestClient();
		client.post("http://www.server.example/vibyte_app/app/controllor/history/historyManager.php", params, new AjaxCallback() {
					
					@Override
					public void onSuccess(String str) {
						Log.e(logTag, "<添加历史运动数据>----返回---->" + str);
						
						if (str.contains("true") || str.contains("false:repeat")) {
							// A null callback is skipped on every path of this method, so the
							// reply is then only logged.
							if (callback != null) {
								callback.onSuccess(null);
							}
						} else {
							if (callback != null) {
								callback.onFailure(str);
							}
						}
						
					}
					
					@Override
					public void onFailure(String str) {
						if (callback != null) {
							callback.onFailure(str);
						}
					}
				});
		
	}

	
	/**
	 * 添加一天的睡眠数据
	 * @param netMotion
	 * @param callback
	 * @return void
	 */
	public void addMotion(final NetMotion netMotion, final SynchronizeCallback callback) {

		RequestParams params = new RequestParams();
		// The request_type string is sent verbatim and must match the server's key exactly, as
		// fetchMotionByDate's "getMontionByDate" does.
		params.addParam("request_type", "addMontion");

		params.addParam("pid", netMotion.pid);
		params.addParam("userId", netMotion.userId);
		params.addParam("year", netMotion.year + "");
		params.addParam("month", netMotion.month + "");
		params.addParam("day", netMotion.day + "");
		params.addParam("motionData", netMotion.motionData);

		HttpRequestClient client = new HttpRequestClient();
		client.post("http://www.server.example/vibyte_app/app/controllor/history/historyManager.php", params, new AjaxCallback() {
					
					@Override
					public void onSuccess(String str) {
						Log.e(logTag, "<添加历史睡眠数据>----返回---->" + str);
						if (str.contains("true") || str.contains("false:repeat")) {
							callback.onSuccess(null);
						} else {
							callback.onFailure(str);
						}
					}
					
					@Override
					public void onFailure(String str) {
						callback.onFailure(str);
					}
				});
		
	}

	
	/**
	 * 添加一天的历史定位数据
	 * @param netLocation
	 * @param callback
	 * @return void
	 */
	public void addLocation(final NetLocation netLocation, final SynchronizeCallback callback ) {

		// A location record is keyed by day plus a start and end time of day, and its points
		// travel as one opaque content string.
		RequestParams params = new RequestParams();
		params.addParam("request_type", "addLocation");

		params.addParam("userId", netLocation.userId);
		params.addParam("year", netLocation.year + "");
		params.addParam("month", netLocation.month + "");
		params.addParam("day", netLocation.day + "");
		params.addParam("startHour", netLocation.startHour + "");
		params.addParam("startMinute", netLocation.startMinute + "");
		params.addParam("startSecond", netLocation.startSecond + "");
		params.addParam("endHour", netLocation.endHour + "");
		params.addParam("endMinute", netLocation.endMinute + "");
		params.addParam("endSecond", netLocation.endSecond + "");
		params.addParam("content", netLocation.content);

		HttpRequestClient client = new HttpRequestClient();
		client.post("http://www.server.example/vibyte_app/app/controllor/history/historyManager.php", params, new AjaxCallback() {
					
					@Override
					public void onSuccess(String str) {
						Log.e(logTag, "<添加历史定位数据>----返回---->" + str);
						// Same success rule as addHistory: "true" or "false:repeat" counts as
						// stored.
						if (str.contains("true") || str.contains("false:repeat")) {
							callback.onSuccess(null);
						} else {
							callback.onFailure(str);
						}
					}
					
					@Override
					public void onFailure(String str) {
						callback.onFailure(str);
					}
				});

	}


	/**
	 * 从服务器获取历史数据
	 * @param userId
	 * @return void
	 */
	public void fetchAllHistory(final String userId) {
		
		// Uses FinalHttp with AjaxParams instead of HttpRequestClient, so the success callback
		// receives an Object and reads it through toString().
		FinalHttp finalHttp = new FinalHttp();
		Log.e(logTag, "从服务器获取所有历史数据... ");
		AjaxParams params = new AjaxParams();
		params.put("request_type", "getAllHistory");
		params.put("userId", userId);

		finalHttp.post("http://www.server.example/vibyte_app/app/controllor/history/historyManager.php", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				// Calls the library's base handler before doing its own work.
				super.onSuccess(t);

				Log.e(logTag, t.toString());
				// Parses the whole reply into one NetHistory per day. The parser may return null,
				// which the next check only logs.
				List<NetHistory> historyList = HistoryParser.parseDailySummaries(t.toString());

				// The parse result is passed to HistorySynchronizer.mergeNetHistory whether or not
				// it is null; this branch only picks which log line to write.
				if (historyList != null) {
					Log.e(logTag, "从服务器获取所有历史数据 -> historyList.size() = " + historyList.size());
				} else {
					Log.e(logTag, "从服务器获取所有历史数据 -> historyList = null");
				}

				//与数据合并
				HistorySynchronizer.getInstance(context).mergeNetHistory(userId, historyList);

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// A failed fetch is only logged. No merge happens and no caller is notified,
				// because this method takes no callback.
				Log.e(logTag, "从服务器获取所有历史数据 -> error -> " + strMsg);
			}

		});

	}

	
	/**
	 * 根据日期获取活动数据
	 * @param userId
	 * @param year
	 * @param month
	 * @param day
	 * @param callback
	 * @return void
	 */
	public void fetchActiveByDate(final String userId, int year, int month, int day, final SynchronizeCallback callback) {
		
		// Asks the server for every activity on one calendar day.
		RequestParams params = new RequestParams();
		params.addParam("request_type", "getActiveListByDate");
		params.addParam("userId", userId);
		params.addParam("year", year + "");
		params.addParam("month", month + "");
		params.addParam("day", day + "");

		Log.e(logTag,
				"------------------------------> 从服务器获取活动数据：userId="
						+ userId + "(" + year + "," +
						month + "," + day + ")");

		HttpRequestClient client = new HttpRequestClient();
		client.post("http://www.server.example/vibyte_app/app/controllor/history/historyManager.php", params, new AjaxCallback() {
					
					@Override
					public void onSuccess(String str) {
						Log.e(logTag, "----------------------------------------------------------> 服务器返回活动数据！");
						Log.e(logTag, "------------打印活动数据：" + str);
						// The reply is passed on unparsed as a String, so the caller must parse
						// it.
						callback.onSuccess(str);
					}
					
					@Override
					public void onFailure(String str) {
						callback.onFailure(str);
					}
				});
		
	}
	
	
	/**
	 * 根据时间获取睡眠
	 * @param userId
	 * @param year
	 * @param month
	 * @param day
	 * @param callback
	 * @return void
	 */
	public void fetchMotionByDate(final String userId, int year, int month, int day, final SynchronizeCallback callback) {

		RequestParams params = new RequestParams();
		params.addParam("request_type", "getMontionByDate");
		params.addParam("userId", userId);
		params.addParam("year", year + "");
		params.addParam("month", month + "");
		params.addParam("day", day + "");

		HttpRequestClient client = new HttpRequestClient();
		client.post("http://www.server.example/vibyte_app/app/controllor/history/historyManager.php", params, new AjaxCallback() {
			
			@Override
			public void onSuccess(String str) {
				Log.e(logTag, str);
				// Only the first parsed record is delivered. A null or empty list turns into
				// onFailure carrying the raw reply, so a day with no sleep data arrives as a
				// failure.
				List<NetMotion> motionList = HistoryParser.parseMotionRecords(str);
				if (motionList != null && motionList.size() > 0) {
					// The callback receives a single NetMotion, not a list.
					callback.onSuccess(motionList.get(0));
					Log.e(logTag, "motionList.size() = " + motionList.size());
				} else {
					Log.e(logTag, "motionList = null");
					callback.onFailure(str);
				}
			}
			
			@Override
			public void onFailure(String str) {
				callback.onFailure(str);
			}
		});
		
	}
	
	
	/**
	 * 根据时间获取定位数据
	 * @param userId
	 * @param year
	 * @param month
	 * @param day
	 * @param callback
	 * @return void
	 */
	public void fetchLocationByDate(final String userId, int year, int month, int day, final SynchronizeCallback callback) {

		RequestParams params = new RequestParams();
		params.addParam("request_type", "getLocationByDate");
		params.addParam("userId", userId);
		params.addParam("year", year + "");
		params.addParam("month", month + "");
		params.addParam("day", day + "");

		HttpRequestClient client = new HttpRequestClient();
		client.post("http://www.server.example/vibyte_app/app/controllor/history/historyManager.php", params, new AjaxCallback() {
					
					@Override
					public void onSuccess(String str) {
						Log.e(logTag, str);
						// Unlike the sleep fetch, the parsed list goes to onSuccess even when it
						// is null or empty, so callers must handle a null List<NetLocation>.
						List<NetLocation> locationList = HistoryParser.parseTimeSlotRecords(str);
						callback.onSuccess(locationList);
						if (locationList != null) {
							Log.e(logTag, "locationList.size() = " + locationList.size());
						} else {
							Log.e(logTag, "locationList = null");
						}
					}
					
					@Override
					public void onFailure(String str) {
						callback.onFailure(str);
					}
				});

	}

	
	/**
	 * 删除活动数据
	 * @param userId
	 * @param startYear
	 * @param startMonth
	 * @param startDay
	 * @param startHour
	 * @param startMinute
	 * @param startSecond
	 * @param callback
	 * @return void
	 */
	public void deleteActive(final String userId, int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond, final SynchronizeCallback callback) {

		// An activity is identified by userId plus its start timestamp down to the second. These
		// fields must match the values sent by addActive, or the server finds nothing to delete.
		RequestParams params = new RequestParams();
		params.addParam("request_type", "deleteActive");
		params.addParam("userId", userId);
		params.addParam("startYear", startYear + "");
		params.addParam("startMonth", startMonth + "");
		params.addParam("startDay", startDay + "");
		params.addParam("startHour", startHour + "");
		params.addParam("startMinute", startMinute+ "");
		params.addParam("startSecond", startSecond + "");

		HttpRequestClient client = new HttpRequestClient();
		client.post("http://www.server.example/vibyte_app/app/controllor/history/historyManager.php", params, new AjaxCallback() {
					
					@Override
					public void onSuccess(String str) {
						Log.e(logTag, "<删除历史活动运动数据>----返回---->" + str);
						// Deletion uses a different success marker: the reply must contain
						// "success", not "true" as for adds.
						if (str.contains("success")) {
							if (callback != null) {
								// Null callbacks are tolerated here too, so a delete can be sent
								// without waiting on the result.
								callback.onSuccess(null);
							}
						} else {
							if (callback != null) {
								callback.onFailure(str);
							}
						}
					}
					
					@Override
					public void onFailure(String str) {
						if (callback != null) {
							callback.onFailure(str);
						}
					}
				});

	}

	
	/**
	 * 修改服务器活动的步长和距离
	 * @param userId
	 * @param startYear
	 * @param startMonth
	 * @param startDay
	 * @param startHour
	 * @param startMinute
	 * @param startSecond
	 * @param stepLength
	 * @param distance
	 * @param callback
	 * @return void
	 */
	public void updateActiveStepLength(final String userId, int startYear, int startMonth, int startDay, int startHour, int startMinute, int startSecond, float stepLength, final String distance, final SynchronizeCallback callback) {

		Log.e(logTag, "====================> 修改历史数据步幅 ---> userId = " + userId);
		Log.e(logTag, "====================> 修改历史数据步幅 ---> startYear = " + startYear);
		Log.e(logTag, "====================> 修改历史数据步幅 ---> startMonth = " + startMonth);
		Log.e(logTag, "====================> 修改历史数据步幅 ---> startDay = " + startDay);
		Log.e(logTag, "====================> 修改历史数据步幅 ---> startHour = " + startHour);
		Log.e(logTag, "====================> 修改历史数据步幅 ---> startMinute = " + startMinute);
		Log.e(logTag, "====================> 修改历史数据步幅 ---> startSecond = " + startSecond);
		Log.e(logTag, "====================> 修改历史数据步幅 ---> stepLength = " + stepLength);
		Log.e(logTag, "====================> 修改历史数据步幅 ---> distance = " + distance);

		// Like fetchAllHistory, this call goes through FinalHttp and not HttpRequestClient.
		FinalHttp http = new FinalHttp();
		AjaxParams params = new AjaxParams();
		params.put("request_type", "updateActiveStepLength");
		params.put("userId", userId);
		params.put("startYear", "" + startYear);
		params.put("startMonth", "" + startMonth);
		params.put("startDay", "" + startDay);
		params.put("startHour", "" + startHour);
		params.put("startMinute", "" + startMinute);
		params.put("startSecond", "" + startSecond);
		// The float is formatted by Java's default string conversion, so 0.75f is sent as "0.75".
		params.put("stepLength", stepLength + "");
		// distance is sent exactly as the caller formatted it. Callers compute it themselves; it
		// is not derived here from stepLength.
		params.put("distance", distance);

		http.post("http://www.server.example/vibyte_app/app/controllor/history/historyManager.php", params, new AjaxCallBack<Object>() {

			@Override
			public void onSuccess(Object t) {
				super.onSuccess(t);
				// Whatever the library delivers as success is forwarded as-is, without the "true"
				// or "success" text checks used by the other write methods.
				callback.onSuccess(t);
				Log.e(logTag, "修改历史数据步幅 ---> 网络 -> 返回：" + t.toString());

			}

			@Override
			public void onFailure(Throwable t, String strMsg) {
				// Only the message text reaches the caller; the Throwable is used for nothing
				// here.
				callback.onFailure(strMsg);
				Log.e(logTag, "修改历史数据步幅 ---> error -> " + strMsg);

			}

		});
		
	}

	
	/**
	 * What onSuccess receives depends on the call: null for adds and deletes, a String for
	 * fetchActiveByDate, one NetMotion for fetchMotionByDate, a possibly null List<NetLocation>
	 * for fetchLocationByDate, and the response Object for updateActiveStepLength.
	 */
	public interface SynchronizeCallback {
		public void onSuccess(Object data);
		public void onStart();
		/**
		 * info is either the server's raw reply text or the transport's error message.
		 */
		public void onFailure(String info);
	}

}
