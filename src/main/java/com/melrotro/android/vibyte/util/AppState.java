/*
 * Holds shared status values as plain static fields, with no locking or accessors. Every value
 * keeps whatever was last written, because nothing in this class resets it. A caller that needs a
 * fresh reply must set the waiting value itself before sending.
 */
package com.melrotro.android.vibyte.util;

/**
 * 蓝牙应答状态：解析器（UartDataParser）写入，界面读取。
 * int状态：-1 等待应答，0 成功，其他为失败码。
 */
public class AppState {
    /** 时间同步 01/01 */
    public static int syncState = -1;
    /** 读取运动目标等设置 12/01 */
    public static int userSettingsStatus = -1;
    /** 读取闹钟 12/02（解析失败为1） */
    public static int alarmStatus = -1;
    /** 读取个人信息 12/03 */
    public static int userInfoStatus = -1;
    /** 背景灯 09/06、09/07 应答，读取背景灯 12/05 */
    public static int backlightStatus = -1;
    /** 读取步长 12/06 */
    public static int stepStatus = -1;
    /** 恢复出厂（清除数据）0B/02 应答 */
    public static boolean clearDataFinished = false;

    // 以下只记录设置应答，没有读取者
    public static int goalResult = -1;
    public static int hrIntervalResult = -1;
    public static int hrEnableResult = -1;
    public static int motorResult = -1;
    public static int ledResult = -1;
    public static int sedentaryResult = -1;
}
