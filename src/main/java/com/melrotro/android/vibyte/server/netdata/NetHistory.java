/*
 * Data holder for one day's summary record (date, steps, distance, calories, active time and a
 * heart-rate content string), with toString rendering each field as a CRLF-terminated "name =
 * value" line.
 */
package com.melrotro.android.vibyte.server.netdata;

public class NetHistory{
	
	public String userId; //用户的id
	public String hid;
	public int year; //公元年
	public int month; //月
	public int day; //日
	public int step; //步数
	public String distance; //距离
	public int calories; //卡路里
	public int activeTime;
	public String hr288Content; // 288组心率数据

	
	@Override
	public String toString(){
	// The activeTime field is labelled "activetime" in this output.
	String str = 
			"<NetHistory> \r\n" +
			"userId = " + userId + "\r\n" +
			"hid = " + hid + "\r\n" +
			"year = " + year + "\r\n" +
			"month = " + month + "\r\n" +
			"day = " + day + "\r\n" +
			"step = " + step + "\r\n" +
			"distance = " + distance + "\r\n" +
			"calories = " + calories + "\r\n" +
			"activetime = " + activeTime + "\r\n" +
			"hr288Content = " + hr288Content + "\r\n";
	return str;
	}
}
