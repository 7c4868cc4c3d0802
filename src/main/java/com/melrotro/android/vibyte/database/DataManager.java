/*
 * Builds the day views for the sport screen from TodayDataManager or HistoryDataManager, chosen by
 * the today flag. getSportDataByDate routes to getHistorySportData or getTodaySportData. Each of
 * those copies the header of the fetched motion Timetable into a fresh result and adds one entry
 * per recorded activity. Unless UserConfig reports run mode, it then places the high-activity
 * motion entries around those activities. Both paths overwrite the shared result field and reset
 * the fetched Timetable before returning. Activities are turned into minute positions in which a
 * same-day activity is offset by 1440.
 */
package com.melrotro.android.vibyte.database;

import android.content.Context;
import android.util.Log;

import com.melrotro.android.vibyte.model.DetailedDayRecord;
import com.melrotro.android.vibyte.model.Schedule;
import com.melrotro.android.vibyte.model.Timetable;
import com.melrotro.android.vibyte.storage.UserConfig;

import java.util.List;

/**
 * 数据管理器
 */
public class DataManager {
	
	/**
	 * Created on the first getInstance call; the Context passed then is kept, and contexts given
	 * in later calls are ignored.
	 */
	private static DataManager instance = null;
	private String tag = "DataManager";
	
	Context context = null;
	/**
	 * Shared by both sport-data methods: each call replaces it with a new Timetable and returns
	 * that object.
	 */
	Timetable result = null;
	
	private DataManager(Context context) {
		this.context = context;
	}
	
	public static DataManager getInstance(Context context) {
		if (instance == null) {
			instance = new DataManager(context);
		}
		
		return instance;
	}
	
	
	
	
	
	/**
	 * 获取某天的概要数据
	 * @param year 年份
	 * @param month 月份
	 * @param day 日期
	 * @param today 是否是今天
	 * @return 概要数据
	 */
	public DetailedDayRecord getSummaryByDate(int year, int month, int day, boolean today) {
		// For today the date arguments are not passed on; the summary comes from TodayDataManager
		// alone.
		return today? TodayDataManager.getInstance(context).getTodaySummary() : HistoryDataManager.getInstance(context).getHistoryDataByDate2(year, month, day);
	}
	
	
	/**
	 * 获取运动数据
	 * @param year 年份
	 * @param month 月份
	 * @param day 日期
	 * @param today 是否是今天
	 * @return 运动数据
	 */
	public Timetable getSportDataByDate(int year, int month, int day, boolean today) {
		if (today) {
			Log.e(tag, " getSportDataByDate : 今天");
			return getTodaySportData(year, month, day, today);
		}
		
		Log.e(tag, " getSportDataByDate : 历史");
		return getHistorySportData(year, month, day, today);
	}
	
	
	/**
	 * 获取历史运动数据
	 * @param year 年份
	 * @param month 月份
	 * @param day 日期
	 * @param today 是否是今天
	 * @return 历史运动数据
	 */
	public Timetable getHistorySportData(int year, int month, int day, boolean today) {
		Timetable hisReturn = HistoryDataManager.getInstance(context).getSportMotionData2(year, month, day);
		// Only name, times and remark are copied, so result starts without the fetched motion
		// entries; those are added below after filtering.
		result = new Timetable(hisReturn.name, hisReturn.startTime, hisReturn.endTime, hisReturn.remark);
		
		List<Schedule> activeList = HistoryDataManager.getInstance(context).getActiveListByDate(year, month, day);
		if (activeList != null && activeList.size() != 0) {
			
			for (int i=0; i<activeList.size(); i++) {
				// Each activity becomes a full entry labelled "运动" with type 6, in list order, so
				// result starts with one entry per activity; the insert indices below count on
				// that.
				result.addFullEntry(activeList.get(i).getId(), "运动", today, year, month, day, 6, activeList.get(i).getStartYear(), activeList.get(i).getStartMonth(), 
						activeList.get(i).getStartDay(), activeList.get(i).getStartHour(), activeList.get(i).getStartMinute(), activeList.get(i).getStartSecond(), 
						activeList.get(i).getEndYear(), activeList.get(i).getEndMonth(), activeList.get(i).getEndDay(), activeList.get(i).getEndHour(), 
						activeList.get(i).getEndMinute(), activeList.get(i).getEndSecond(), activeList.get(i).getSteps(), activeList.get(i).getDistance(), activeList.get(i).getCalories(),activeList.get(i).getVersion());
				
				Log.e(tag, "<历史>----运动首页活动列表时间 : "+activeList.get(i).getStartHour() + ":" + activeList.get(i).getStartMinute() + "  - " + activeList.get(i).getEndHour() + ":" + activeList.get(i).getEndMinute());
			}
		}
		else {
			Log.e(tag, "<历史>----运动首页活动列表为空");
		}
		
		
		// In run mode the motion entries are skipped and result holds only the activities.
		if (UserConfig.getInstance(context).isRunMode()) {
			
			hisReturn.reset("");
			return result;
		}
		
		// 过滤高活动量数据
		if (hisReturn.getEntries() != null && hisReturn.getEntries().size() >0) {
			// Counts motion entries inserted so far; each one shifts later activities one index
			// right, so it is added to the activity index. Example: activities at 0 and 1; an
			// entry before activity 1 goes to index 1 and inserted becomes 1; an entry after the
			// last activity then goes to 1 + 1 + 1 = 3.
			int inserted = 0;
			for (Timetable.Entry entry : hisReturn.getEntries()) {
				// Entries spanning fewer than 10 points are dropped before any comparison; the
				// same 10-point minimum is checked again after any trimming.
				if (entry.endPoint - entry.startPoint < 10) {
					Log.e(tag, "<历史>----高活动量低于10分钟，舍弃!");
					continue;
				}
				
				Log.e(tag, "<历史>----判断高活动量,时间：" + entry.startHour + ":" +entry.startMinute+":"+entry.startSecond + " - " + entry.endHour+":"+entry.endMinute+":"+entry.endSecond);
				
				// With no activities there is nothing to place around, so entries are appended in
				// their fetched order.
				if (activeList == null || activeList.size() == 0) {
					result.addEntry(entry);
					continue;
				}
				
				
				// Any exception thrown while placing this entry is caught and ends the scan for
				// it; the outer loop continues with the next entry.
				try {
					// Walks the activities in list order. The first case that matches inserts
					// before or after activity i and breaks, so an entry is inserted at most once.
					for (int i=0; i<activeList.size(); i++) {
						// startPosition、endPosition => 活动位置
						int startPosition = 0;
						int endPosition = 0;
						
						if (activeList.get(i).getStartDay() == activeList.get(i).getEndDay()) {
							// Example: getStartHour() 8 and getStartMinute() 30 give 510. When
							// getStartDay() equals getEndDay(), 1440 is added, giving 1950. The end always adds
							// 1440: getEndHour() 9 and getEndMinute() 15 give 1995.
							startPosition = (activeList.get(i).getStartHour()*60 + 1440 + activeList.get(i).getStartMinute());
							endPosition =  activeList.get(i).getEndMinute() + (activeList.get(i).getEndHour() * 60 + 1440);
						}
						else {
							// Start and end fall on different days: the start stays on the 0 to
							// 1439 scale and only the end gains 1440. Example: 23:30 to 00:20
							// gives 1410 and 1460.
							startPosition = (activeList.get(i).getStartHour()*60 + activeList.get(i).getStartMinute());
							endPosition =  activeList.get(i).getEndMinute() + (activeList.get(i).getEndHour() * 60 + 1440);
						}
						
						Log.e(tag, "比较 => 活动位置：startPosition = " + startPosition + "    endPosition = " + endPosition);
						
						int start = entry.startPoint;
						int end = entry.endPoint;
						
						Log.e(tag, "比较 => 运动位置：startPosition = " + start + "    endPosition = " + end);
						
						Log.e(tag, "<历史>----判断高活动量,时间：" + entry.startHour + ":" +entry.startMinute+":"+entry.startSecond + " - " + entry.endHour+":"+entry.endMinute+":"+entry.endSecond);
						
						
						// The entry ends before this activity starts, so it goes in front of it.
						if (end < startPosition) {	// 在两个活动之间
							if (entry.endPoint - entry.startPoint >= 10) {
								result.insertEntry(i + inserted++, entry);
							}
							
							break;
						}
						else if (end < endPosition) {
							// The entry ends inside the activity. If it also starts before it, its
							// end is cut to the activity start and it is kept when at least 10
							// points remain; an entry wholly inside the activity is dropped.
							if (start < startPosition) {
								entry.endPoint = startPosition;
								
								if (entry.endPoint - entry.startPoint >= 10) {
									result.insertEntry(i + inserted++, entry);
								}
								
							}
							
							break;	// 数据在活动区域中间，舍去这部分重叠数据
						}
						else if (i == activeList.size()-1) {
							if (start > endPosition) {
								if (entry.endPoint - entry.startPoint >= 10) {
									result.insertEntry(i + 1 + inserted++, entry);
								}
								
								break;
							}
							
							// The entry starts at or before the last activity's end, so its start
							// is moved to that end. Example: activity end 1995 and entry 1980 to
							// 2010 become 1995 to 2010, 15 points, inserted after the activity.
							entry.startPoint = endPosition;
							if (entry.endPoint - entry.startPoint >= 10) {
								result.insertEntry(i + 1 + inserted++, entry);
							}
							
							break;
						}
					}
				} catch (Exception e) {
				}
				
				
			}
			
			// The fetched Timetable is reset on each return path once its entries have been read.
			hisReturn.reset("");
			return result;
		}
		
		hisReturn.reset("");
		return result;
	}
	
	
	/**
	 * 获取当天运动数据
	 * @param year 年份
	 * @param month 月份
	 * @param day 日期
	 * @param today 是否是今天
	 * @return	当天运动数据
	 */
	public Timetable getTodaySportData(int year, int month, int day, boolean today) {
		Timetable todayReturn = TodayDataManager.getInstance(context).getSportMotionData3(year, month, day);
		result = new Timetable(todayReturn.name, todayReturn.startTime, todayReturn.endTime, todayReturn.remark);
		
		List<Schedule> activeList = TodayDataManager.getInstance(context).getActiveList2();
		// Version 3 activities stored in history for this date replace an empty today list or are
		// appended after today's activities, so activity indices follow that combined order.
		List<Schedule> historyActiveList = HistoryDataManager.getInstance(context).getActiveListByDateAndVersion(year, month, day, 3);
		if (activeList == null || activeList.size() == 0) {
			activeList = historyActiveList;
		}
		else {
			if (historyActiveList != null && historyActiveList.size() > 0) {
				activeList.addAll(historyActiveList);
			}
		}
		
		if (activeList != null && activeList.size() != 0) {
			
			for (int i=0; i<activeList.size(); i++) {
				result.addFullEntry(activeList.get(i).getId(), "运动", today, year, month, day, 6, activeList.get(i).getStartYear(), activeList.get(i).getStartMonth(), 
						activeList.get(i).getStartDay(), activeList.get(i).getStartHour(), activeList.get(i).getStartMinute(), activeList.get(i).getStartSecond(), 
						activeList.get(i).getEndYear(), activeList.get(i).getEndMonth(), activeList.get(i).getEndDay(), activeList.get(i).getEndHour(), 
						activeList.get(i).getEndMinute(), activeList.get(i).getEndSecond(), activeList.get(i).getSteps(), activeList.get(i).getDistance(), activeList.get(i).getCalories(), activeList.get(i).getVersion());

				Log.e(tag, "<当天>----运动首页活动列表时间 : "+activeList.get(i).getStartHour() + ":" + activeList.get(i).getStartMinute() + "  - " + activeList.get(i).getEndHour() + ":" + activeList.get(i).getEndMinute());
			}
		}
		else {
			Log.e(tag, "<当天>----运动首页活动列表为空");
		}
		
		
		if (UserConfig.getInstance(context).isRunMode()) {
			todayReturn.reset("");
			return result;
		}
		
		// 过滤高活动量数据
		if (todayReturn.getEntries() != null && todayReturn.getEntries().size() >0) {
			Log.e(tag, "<当天>----运动数据个数："+todayReturn.getEntries().size());
			
			int inserted = 0;
			for (Timetable.Entry entry : todayReturn.getEntries()) {
				
				if (entry.endPoint - entry.startPoint < 10) {
					Log.e(tag, "<当天>----高活动量低于10分钟，舍弃! 时间:"+entry.startPoint + " - " +entry.endPoint+"  => " + (entry.endPoint - entry.startPoint));
					Log.e(tag, "<当天>----高活动量低于10分钟，舍弃! 时间:"+entry.startHour + ":" +entry.startMinute+":"+entry.startSecond + " - " + entry.endHour+":"+entry.endMinute+":"+entry.endSecond);
					continue;
				}
				
				if (activeList == null || activeList.size() == 0) {
					result.addEntry(entry);
					continue;
				}
				
				
				try {
					for (int i=0; i<activeList.size(); i++) {
						// lastStartPosition、lastEndPosition => 前活动位置
						// startPosition、endPosition => 活动位置
						int lastStartPosition = 0;
						int lastEndPosition = 0;
						int startPosition = 0;
						int endPosition = 0;
						
						// For the first activity the previous range is 0 to 0, so the between-test
						// below needs only entry.startPoint > 0; later activities take the
						// previous one's range on the same minute scale.
						if (i == 0) {
							lastStartPosition = 0;
							lastEndPosition = 0;
						}
						else {
							if (activeList.get(i-1).getStartDay() == activeList.get(i-1).getEndDay()) {
								lastStartPosition = (activeList.get(i-1).getStartHour()*60 + 1440 + activeList.get(i-1).getStartMinute());
								lastEndPosition =  activeList.get(i-1).getEndMinute() + (activeList.get(i-1).getEndHour() * 60 + 1440);
							}
							else {
								lastStartPosition = (activeList.get(i-1).getStartHour()*60 + activeList.get(i-1).getStartMinute());
								lastEndPosition =  activeList.get(i-1).getEndMinute() + (activeList.get(i-1).getEndHour() * 60 + 1440);
							}
						}
						
						if (activeList.get(i).getStartDay() == activeList.get(i).getEndDay()) {
							startPosition = (activeList.get(i).getStartHour()*60 + 1440 + activeList.get(i).getStartMinute());
							endPosition =  activeList.get(i).getEndMinute() + (activeList.get(i).getEndHour() * 60 + 1440);
						}
						else {
							startPosition = (activeList.get(i).getStartHour()*60 + activeList.get(i).getStartMinute());
							endPosition =  activeList.get(i).getEndMinute() + (activeList.get(i).getEndHour() * 60 + 1440);
						}
						
						Log.e(tag, "比较 => 前活动位置： " + lastStartPosition + "  -  " + lastEndPosition );
						Log.e(tag, "比较 => 活动位置： " + startPosition + "  -  " + endPosition );
						Log.e(tag, "比较 => 运动位置： " + entry.startPoint + "  -  " + entry.endPoint );					
						
						
						// Unlike the history path nothing is trimmed: an entry is inserted only if
						// it lies strictly between the previous activity's end and this one's
						// start, or after the last activity; an entry overlapping an activity
						// matches neither case and is not added.
						if (entry.endPoint < startPosition && entry.startPoint > lastEndPosition) {	// 在两个活动之间
							if (entry.endPoint - entry.startPoint >= 10) {
								result.insertEntry(i + inserted++, entry);
							}
							
							break;
						}
						else if (i == activeList.size()-1) {
							if (entry.startPoint > endPosition) {
								if (entry.endPoint - entry.startPoint >= 10) {
									result.insertEntry(i + 1 + inserted++, entry);
								}
								
								break;
							}
						}
					}
				} catch (Exception e) {
				}
			}
			
			todayReturn.reset("");
			return result;
		}
		
		todayReturn.reset("");
		return result;
	}
	
	
}
