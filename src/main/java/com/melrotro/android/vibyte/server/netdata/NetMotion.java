/*
 * Data holder pairing a user and record id with a year-month-day date and a raw motion data
 * string; toString lists each field on its own CRLF-terminated line.
 */
package com.melrotro.android.vibyte.server.netdata;

public class NetMotion{
	
	public String userId; //用户的id
	public String pid;
	public int year; //文件 公元年
	public int month; //文件 月
	public int day; //文件 日

	public String motionData; //运动数据
	
	@Override
	public String toString(){
	String str = 
			"<NetMotion> \r\n" +
			"userId = " + userId + "\r\n" +
			"pid = " + pid + "\r\n" +
			"year = " + year + "\r\n" +
			"month = " + month + "\r\n" +
			"day = " + day + "\r\n" +
			"motionData = " + motionData + "\r\n";
	return str;
	}
}
