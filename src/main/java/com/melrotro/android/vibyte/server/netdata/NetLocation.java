package com.melrotro.android.vibyte.server.netdata;

public class NetLocation{
	
	public String userId; //用户的id
	public int year; //运动开始 公元年
	public int month; //运动开始 月
	public int day; //运动开始 日
	public int startHour; //运动开始 时
	public int startMinute; //运动开始 分
	public int startSecond; //运动开始 秒
	public int endHour; //运动结束 时
	public int endMinute; //运动结束 分
	public int endSecond; //运动结束 秒
	public String content; //位置数据
	
	@Override
	public String toString(){
	String str = 
			"<NetLocation> \r\n" +
			"userId = " + userId + "\r\n" +
			"year = " + year + "\r\n" +
			"month = " + month + "\r\n" +
			"day = " + day + "\r\n" +
			"startHour = " + startHour + "\r\n" +
			"startMinute = " + startMinute + "\r\n" +
			"startSecond = " + startSecond + "\r\n" +
			"endHour = " + endHour + "\r\n" +
			"endMinute = " + endMinute + "\r\n" +
			"endSecond = " + endSecond + "\r\n" +
			"content = " + content + "\r\n";
	return str;
	}
}
