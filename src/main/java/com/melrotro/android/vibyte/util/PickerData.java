/*
 * Static helpers for file locations used by the app and for the option lists of date, time, height
 * and weight pickers. Paths are built on the application's cache or files directory, reached
 * through SJJLApplication.application, or on the root of primary external storage. Each option
 * list is built on its first request and the same list object is returned afterwards, so any
 * change a caller makes to it is seen by later callers. It also derives a height-based factor,
 * with an overload that prefers a positive factor passed in.
 */
package com.melrotro.android.vibyte.util;

import android.os.Environment;

import com.melrotro.android.vibyte.SJJLApplication;
import com.melrotro.android.vibyte.theme.ThemeActivity;

import java.util.ArrayList;
import java.util.List;

/**
 *  文件路径及选择器选项数据
 */
public class PickerData {


    /**
     * DFU升级文件路径
     */
    public static String getDfuFilePath() {
        // SJJLApplication.application must already be set when any of these path methods is
        // called.
        return SJJLApplication.application.getCacheDir().getPath()+ "/ivbyte_dfu_file.zip";
    }

    public static String getFilesDirPath(){
        return SJJLApplication.application.getFilesDir().getPath();
    }

    public static String getFilesDirSlashPath(){
        return SJJLApplication.application.getFilesDir().getPath()+"/";
    }

    public static String getErrorLogFileName(){
        return "deviceErrorLog.txt";
    }

    public static String getD20FilePath() {

        return SJJLApplication.application.getCacheDir().getPath() + "/ivbyte_d20_file.bin";
    }

    public static String getFlashUpdatePath() {

        // The root of primary external storage (/storage/emulated/0 for the phone's owner).
        return Environment.getExternalStorageDirectory().getPath() + "/flash_ext-update.bin";
    }

    public static String getAlpFilePath() {

        return Environment.getExternalStorageDirectory().getPath() + "/ivbyte_alp_file.alp";
    }

    /**
     * 获取指定主题文件路径
     * 先判断是否内置主题
     * 内置主题返回资源文件名，否则返回下载的主题文件路径
     */
    public static String getThemeFilePath(int themeId) {
        // For a built-in theme, only a name built from the id is returned, for example themeId 3
        // gives "ivbyte_theme3_file.bin". Otherwise themeId is ignored and the static path held by
        // ThemeActivity is returned.
        if(ThemeActivity.isAsset)
            return "ivbyte_theme"+themeId+"_file.bin";
        else {
            return ThemeActivity.themeFilePath;
        }
    }


    public static boolean enabled = true;

    private static List<String> years;


    private static List<String> hours = null;

    private static List<String> minutes = null;


    private static List<String> heights = null;

    private static List<String> weights = null;


    public static String getCacheDirPath() {

        return SJJLApplication.application.getCacheDir().getPath();
    }


    public static List<String> getYearOptions() {

        // Built once from the current year at first call: 101 entries from 100 years back up to
        // the current year, inclusive. The list is not rebuilt if the year changes while the
        // process runs.
        if (null == years) {
            years = new ArrayList<String>();
            final int endYear = TimeUtils.getCurrentYear();
            final int beginYear = TimeUtils.getCurrentYear() - 100;
            for (int i = beginYear; i <= endYear; i++) {
                years.add(i + "年");
            }
        }

        return years;
    }


    public static List<String> getHourOptions() {

        if (null == hours) {
            hours = new ArrayList<String>();
            // 24 entries, "0时" to "23时", with no zero padding; the minute list below likewise has
            // 60 entries.
            for (int i = 0; i < 24; i++) {
                String hourStr = i+ "时";
                hours.add(hourStr);
            }
        }
        return hours;
    }


    public static List<String> getMinuteOptions() {

        if (null == minutes) {
            minutes = new ArrayList<String>();
            for (int i = 0; i < 60; i++) {
                String minuteStr = i + "分";
                minutes.add(minuteStr);
            }
        }
        return minutes;
    }


    public static List<String> getHeightOptions() {

        if (null == heights) {
            heights = new ArrayList<String>();
            final int begin = 110;
            final int end = 249;
            // The end value is exclusive, giving 139 entries from 110cm to 248cm; the weight list
            // likewise runs from 30kg to 149kg, 120 entries.
            for (int i = begin; i < end; i++) {
                heights.add(i + "cm");
            }
        }
        return heights;
    }


    public static List<String> getWeightOptions() {

        if (null == weights) {
            weights = new ArrayList<String>();
            final int begin = 30;
            final int end = 150;
            for (int i = begin; i < end; i++) {
                weights.add(i + "kg");
            }
        }
        return weights;
    }

    /**
     * 取“微”字默认编码的首字节按GBK解码，失败时返回“?”
     */
    public static String getGbkCharacter() {

        try {
            byte[] tmpBytes = new byte[1];

            // getBytes uses the platform default charset, and only its first byte is copied. An
            // unsupported charset name ends in the "?" fallback.
            byte[] whatTheHell = "微".getBytes();
            tmpBytes[0] = whatTheHell[0];
            String notSupport = new String(tmpBytes, "gbk");
            return notSupport;
        } catch (Exception e) {

            return "?";
        }
    }


    /**
     * Height falls into three bands, at most 140, above 140 up to 166, and above 166, and each
     * removes a different share of height / 7 before halving. Example: height 170 gives 170 / 7 /
     * 3 = 8.095, then (170 - 8.095) / 2 = 80.95, so the result is (10 + 80.95) / 100 = 0.9095.
     * Height 140 gives (140 - 13.333) / 2 = 63.333, so the result is 0.7333.
     */
    public static float calcFactorByHeight(float height) {

        float factor;
        if (height <= 140) {
            factor = (height - height / 7 / 3 * 2) / 2;

        } else if (140 < height && height <= 166) {
            factor = (height - height / 7 / 2) / 2;
        } else {
            factor = (height - height / 7 / 3) / 2;
        }
        return (10 + factor) / 100;
    }


    public static float calcFactorOrDefault(float height, float factor) {

        // A factor of zero or below, or NaN, since NaN > 0 is false, falls back to the
        // height-based value.
        if (factor > 0) {

            return factor;
        }

        return calcFactorByHeight(height);
    }

}
