/*
 * Date and time helpers built on the default Calendar. They cover readers for the current clock
 * fields, date stepping and comparison on plain year, month and day ints with months 1 to 12, and
 * a weekday number from a day count since 1980. Formatters turn seconds or decimal values into
 * clock-style strings. Each getCurrent method takes its own Calendar snapshot, so combining
 * several of them reads the clock more than once.
 */
package com.melrotro.android.vibyte.util;

import android.util.Log;

import java.util.Calendar;

public class TimeUtils {

    /**
     * 获取当前的小时
     */
    public static int getCurrentHour() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.HOUR_OF_DAY);
    }

    /**
     * 差值时间
     *
     * @param bh 起始 时
     * @param bm 起始 分
     * @param bs 起始 秒
     * @param eh 结束 时
     * @param em 结束 分
     * @param es 结束 秒
     * @return
     */
    public static String formatTimeDifference(int bh, int bm, int bs, int eh, int em, int es) {
        String result = "";
        // Both times become seconds since midnight, and a negative gap means the end falls on the
        // next day, so one day is added. Example: start 23:00:00 and end 01:30:05 give 5405 -
        // 82800 = -77395, plus 86400 = 9005, formatted as 2:30:05.
        int s = eh * 60 * 60 + em * 60 + es - (bh * 60 * 60 + bm * 60 + bs);
        if (s < 0) {
            s += (24 * 60 * 60);
        }
        int h = s / 3600;
        int m = (s % 3600) / 60;
        int ms = s % 3600 % 60;
        // Hours are not padded, while minutes and seconds get two digits.
        result = (h > 0 ? h + ":" : "0:");
        result = result + (m > 9 ? m + ":" : "0" + m + ":");
        result = result + (ms > 9 ? ms + "" : "0" + ms);
        return result;
    }

    public static int secondsDifference(int bh, int bm, int bs, int eh, int em, int es) {
        int result = 0;
        // This uses the same wrap as formatTimeDifference, so in-range clock fields give 0 to
        // 86399 and equal times give 0.
        result = eh * 60 * 60 + em * 60 + es - (bh * 60 * 60 + bm * 60 + bs);
        if (result < 0) {
            result += (24 * 60 * 60);
        }
        return result;
    }

    public static int getCurrentMinute() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.MINUTE);
    }

    public static int getCurrentSecond() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.SECOND);
    }

    public static int getCurrentYear() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.YEAR);
    }

    /**
     * @return 1-12
     */
    public static int getCurrentMonth() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.MONTH) + 1;
    }

    public static String getCurrentDateTime() {
        Calendar cal = Calendar.getInstance();
        int y = cal.get(Calendar.YEAR);
        int m = cal.get(Calendar.MONTH) + 1;
        int d = cal.get(Calendar.DATE);

        String h = String.valueOf(cal.get(Calendar.HOUR_OF_DAY));
        int minute = cal.get(Calendar.MINUTE);

        String mi = String.valueOf(minute);
        int second = cal.get(Calendar.SECOND);

        String se = String.valueOf(second);

        // Fields are not zero-padded, so a month of 3 and a minute of 7 appear as 3 and 7, and the
        // string length varies.
        String date = y + "-" + m + "-" + d + " " + h + ":" + mi + ":" + se;
        return date;
    }

    public static int getCurrentDay() {
        Calendar cal = Calendar.getInstance();
        return cal.get(Calendar.DATE);
    }

    public static boolean isToday(int y, int m, int d) {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);
        if (y == year && m == month && d == day)
            return true;
        else
            return false;
    }

    public static int getTodayWeekday() {
        Calendar cal = Calendar.getInstance();
        int year = cal.get(Calendar.YEAR);
        int month = cal.get(Calendar.MONTH) + 1;
        int day = cal.get(Calendar.DATE);

        int days = 0;
        boolean runnian = false;
        // runnian follows the Gregorian rule: divisible by 400, or divisible by 4 but not by 100.
        if (year % 400 == 0 || (year % 4 == 0 && year % 100 != 0)) {
            runnian = true;
        }
        int yearDiff = year - 1980;
        // This adds one day of weekday shift per year since 1980, plus one more for each leap year
        // from 1980 up to the year before. Example: year 1985 gives 5 + (5 + 3) / 4 = 7, counting
        // 1980 and 1984.
        days += yearDiff + (yearDiff + 3) / 4;

        // 累加本月之前各月的天数，再加上当月日期
        switch (month - 1) {
            // The cases have no break, so entering at month - 1 adds every earlier month down to
            // January. Example: month 3 enters at case 2, adding 28 or 29, then 31, then the day.
            case 11:
                days += 30;
            case 10:
                days += 31;
            case 9:
                days += 30;
            case 8:
                days += 31;
            case 7:
                days += 31;
            case 6:
                days += 30;
            case 5:
                days += 31;
            case 4:
                days += 30;
            case 3:
                days += 31;
            case 2:
                if (runnian)
                    days += 29;
                else
                    days += 28;
            case 1:
                days += 31;
            case 0:
                days += day;
                break;
            default:
                break;
        }

        // The result is in 1 to 7. Example: with yearDiff 0, month 1 and day 1, days is 1, so the
        // result is 2.
        return days % 7 + 1;
    }

    /**
     * This uses the same counting as getTodayWeekday but for a given date. A month outside 1 to 12
     * hits default, so only the year term counts.
     */
    public static int weekdayOf(int year, int month, int day) {
        boolean runnian = false;
        if (year % 400 == 0 || (year % 4 == 0 && year % 100 != 0)) {
            runnian = true;
        }
        int days = 0;
        int yearDiff = year - 1980;
        days += yearDiff + (yearDiff + 3) / 4;

        // 累加本月之前各月的天数，再加上当月日期
        switch (month - 1) {
            case 11:
                days += 30;
            case 10:
                days += 31;
            case 9:
                days += 30;
            case 8:
                days += 31;
            case 7:
                days += 31;
            case 6:
                days += 30;
            case 5:
                days += 31;
            case 4:
                days += 30;
            case 3:
                days += 31;
            case 2:
                if (runnian)
                    days += 29;
                else
                    days += 28;
            case 1:
                days += 31;
            case 0:
                days += day;
                break;
            default:
                break;
        }
        return days % 7 + 1;
    }

    public static boolean isDateBeforeToday(int y, int m, int d) {
        int currentYear = getCurrentYear();
        int currentMonth = getCurrentMonth();
        int currentDay = getCurrentDay();

        // Year is compared first, then month, then day, returning on the first field that differs;
        // today itself gives false.
        if (y < currentYear) {
            return true;
        }
        if (y == currentYear) {
            if (m < currentMonth) {
                return true;
            }
            if (m == currentMonth) {
                if (d < currentDay) {
                    return true;
                }
            }
        }

        return false;
    }

    public static boolean isLaterThan(int y1, int m1, int d1, int y2, int m2, int d2) {
        // Returns true only when the second date is strictly later than the first; equal dates
        // give false.
        if (y2 > y1) {
            return true;
        }
        if (y2 == y1) {
            if (m2 > m1) {
                return true;
            }
            if (m2 == m1) {
                if (d2 > d1) {
                    return true;
                }
                return false;
            }
            return false;
        }
        return false;
    }

    public static int[] previousDate(int y, int m, int d) {
        int[] tmp = new int[3];
        // On the first of a month, the result is the last day of the previous month from a fixed
        // table. After a 31-day month it is 31, March always steps back to February 28, and the
        // rest get 30. January 1 rolls back to December 31 of y - 1.
        if (d == 1) {

            if (m == 1) {
                tmp[0] = y - 1;
                tmp[1] = 12;
                tmp[2] = 31;
            } else if (m == 2 || m == 4 || m == 6 || m == 8 || m == 9 || m == 11) {
                tmp[0] = y;
                tmp[1] = m - 1;
                tmp[2] = 31;
            } else if (m == 3) {
                tmp[0] = y;
                tmp[1] = m - 1;
                tmp[2] = 28;
            } else {
                tmp[0] = y;
                tmp[1] = m - 1;
                tmp[2] = 30;
            }

        } else {
            tmp[0] = y;
            tmp[1] = m;
            tmp[2] = d - 1;
        }
        return tmp;
    }

    public static int[] nextDate(int y, int m, int d) {
        int[] tmp = new int[3];
        // Month ends are day 31 for months 1, 3, 5, 7, 8, 10 and 12, day 28 for February and day
        // 30 otherwise. The last day moves to the 1st of the next month, and December 31 moves to
        // January 1 of y + 1. Any other day just increments.
        if (m == 12) {
            if (d == 31) {
                tmp[0] = y + 1;
                tmp[1] = 1;
                tmp[2] = 1;
            } else {
                tmp[0] = y;
                tmp[1] = m;
                tmp[2] = d + 1;
            }
        } else {
            if (m == 1 || m == 3 || m == 5 || m == 7 || m == 8 || m == 10) {
                if (d == 31) {
                    tmp[0] = y;
                    tmp[1] = m + 1;
                    tmp[2] = 1;
                } else {
                    tmp[0] = y;
                    tmp[1] = m;
                    tmp[2] = d + 1;
                }
            } else if (m == 2) {
                if (d == 28) {
                    tmp[0] = y;
                    tmp[1] = m + 1;
                    tmp[2] = 1;
                } else {
                    tmp[0] = y;
                    tmp[1] = m;
                    tmp[2] = d + 1;
                }
            } else {
                if (d == 30) {
                    tmp[0] = y;
                    tmp[1] = m + 1;
                    tmp[2] = 1;
                } else {
                    tmp[0] = y;
                    tmp[1] = m;
                    tmp[2] = d + 1;
                }
            }
        }
        return tmp;
    }

    public static String padTwoDigits(int i) {
        return i < 10 ? "0" + i : i + "";
    }

    /**
     * 分钟这里要四舍五入一下。
     *
     * @param decimalTime time in decimal fomat
     * @return time as minutes'seconds''
     */
    public static String formatDecimalTime(float decimalTime) {
        Log.e("TimeUtils", "--------------> 时间小数格式转换为分秒格式 ：" + decimalTime);
        String result;
        if (decimalTime >= 0) {
            // The input is scaled by 60 and rounded, then split by 60 around the single quote.
            // Example: 1.5 gives 90, formatted 1'30''; 2.999 gives 179.94, rounded to 180,
            // formatted 3'00''.
            int minutes = Math.round(decimalTime * 60);
            result = minutes / 60 + "\'" + ((minutes % 60 < 10) ? ("0" + minutes % 60) : (minutes % 60)) + "\'\'";
        } else {
            // Negative input formats its absolute value behind a minus, so -1.5 gives -1'30''.
            decimalTime = Math.abs(decimalTime);
            int minutes = Math.round(decimalTime * 60);
            result = "-" + minutes / 60 + "\'" + ((minutes % 60 < 10) ? ("0" + minutes % 60) : (minutes % 60)) + "\'\'";
        }
        Log.e("TimeUtils", "--------------> 时间小数格式转换为分秒格式 ：" + result);
        return result;
    }

    /**
     * 带加减号的分秒
     *
     * @param decimalTime time in decimal fomat
     * @return time as signed minutes'seconds''
     */
    public static String formatSignedDecimalTime(float decimalTime) {
        String result;
        if (decimalTime >= 0) {
            // This rounds up with ceil, unlike formatDecimalTime. Example: 1.51 gives 90.6, then
            // 91, formatted +1'31''; zero gives +0'00''.
            int seconds = (int) Math.ceil(decimalTime * 60);
            result = "+" + seconds / 60 + "\'" + ((seconds % 60 < 10) ? ("0" + seconds % 60) : (seconds % 60)) + "\'\'";
        } else {
            decimalTime = Math.abs(decimalTime);
            // The magnitude is also rounded up before the minus is added, so -1.51 gives -1'31''.
            int seconds = (int) Math.ceil(decimalTime * 60);
            result = "-" + seconds / 60 + "\'" + ((seconds % 60 < 10) ? ("0" + seconds % 60) : (seconds % 60)) + "\'\'";
        }
        return result;
    }

    /**
     * @param second
     * @return 00:00:00
     */
    public static String formatSecondsAsClock(int second) {
        // Example: 3725 seconds gives 01:02:05; hours of 100 or more print every digit.
        int h = second / 3600;
        int m = (second % 3600) / 60;
        int s = second % 3600 % 60;

        String result;
        result = (h < 10 ? "0" + h : h) + ":" + (m < 10 ? "0" + m : m) + ":" + (s < 10 ? "0" + s : s);
        return result;
    }
}
