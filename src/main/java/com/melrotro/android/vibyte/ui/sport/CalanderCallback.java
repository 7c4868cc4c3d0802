package com.melrotro.android.vibyte.ui.sport;

/**
 * 日历回调接口
 */
public interface CalanderCallback {
	/**
	 *
	 * @param year 返回选择的年份
	 * @param month 返回选择的月份
	 * @param day 返回选择的日
	 */
    void toDate(int year, int month, int day);
}
