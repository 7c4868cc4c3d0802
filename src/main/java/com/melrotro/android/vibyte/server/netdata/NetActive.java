/*
 * Plain data holder for one exercise session as exchanged with the server: user and record ids,
 * start and end times split into separate year-to-second ints, the measurement interval, step,
 * calorie and distance totals, and raw string payloads for heart rate and steps, location and
 * activity data. Its only logic is toString, which renders the fields for logging.
 */
package com.melrotro.android.vibyte.server.netdata;

public class NetActive{
	
	public String userId; //用户的id
	public String pid;
	public int startYear; //运动开始 公元年
	public int startMonth; //运动开始 月
	public int startDay; //运动开始 日
	public int startHour; //运动开始 时
	public int startMinute; //运动开始 分
	public int startSecond; //运动开始 秒
	public int endYear; //运动结束 公元年
	public int endMonth; //运动结束 月
	public int endDay; //运动结束 日
	public int endHour; //运动结束 时
	public int endMinute; //运动结束 分
	public int endSecond; //运动结束 秒
	public int measureInterval; //测量的时间间隔
	public int step; //步数
	public String distance; //运动距离
	public int calories; //消耗卡路里
	public String hrsAndSteps; //心率和步数
	public String location; //运动的定位数据
	public int version;
	public int gpsFlag;
	public String activeData;
	public float scale;

	
	@Override
	public String toString(){
	// Each field becomes a "name = value" line ending in CRLF; null strings print as "null", and
	// scale is not included in the output.
	String str = 
			"<NetActive> \r\n" +
			"userId = " + userId + "\r\n" +
			"pid = " + pid + "\r\n" +
			"startYear = " + startYear + "\r\n" +
			"startMonth = " + startMonth + "\r\n" +
			"startDay = " + startDay + "\r\n" +
			"startHour = " + startHour + "\r\n" +
			"startMinute = " + startMinute + "\r\n" +
			"startSecond = " + startSecond + "\r\n" +
			"endYear = " + endYear + "\r\n" +
			"endMonth = " + endMonth + "\r\n" +
			"endDay = " + endDay + "\r\n" +
			"endHour = " + endHour + "\r\n" +
			"endMinute = " + endMinute + "\r\n" +
			"endSecond = " + endSecond + "\r\n" +
			"measureInterval = " + measureInterval + "\r\n" +
			"step = " + step + "\r\n" +
			"distance = " + distance + "\r\n" +
			"calories = " + calories + "\r\n" +
			"hrsAndSteps = " + hrsAndSteps + "\r\n" +
			"location = " + location + "\r\n" +
			"version = " + version + "\r\n" + 
			"gpsFlag = " + gpsFlag + "\r\n" + 
			"activeData = " + activeData + "\r\n";
	return str;
	}
}
