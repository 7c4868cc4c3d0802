/*
 * Keeps the band's data for the current day and hands it to callers as model objects. Two
 * fixed-length timelines live in SharedPreferences with one key per slot: 288 heart-rate slots and
 * 1440 motion slots. Activity records live in SQLite as a three-level tree of table_today_active,
 * table_today_hr and today_table_hr; addActive2 writes it, and the get and query methods read it
 * back. getSportMotionData3 joins the previous day's motion string from table_history_data with
 * today's 1440 motion slots into a 2880-slot series, then turns the areas SleepManager finds in it
 * into Timetable entries. clear2 wipes the cached summary, both preference files and the four
 * today tables in one call.
 */
package com.melrotro.android.vibyte.database;

import android.content.ContentValues;
import android.content.Context;
import android.content.SharedPreferences;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.util.Log;

import com.melrotro.android.vibyte.clib.SleepManager;
import com.melrotro.android.vibyte.model.DetailedDayRecord;
import com.melrotro.android.vibyte.model.Schedule;
import com.melrotro.android.vibyte.model.Segment;
import com.melrotro.android.vibyte.model.SleepObject;
import com.melrotro.android.vibyte.model.Timetable;
import com.melrotro.android.vibyte.storage.DevicePrefs;
import com.melrotro.android.vibyte.ui.history.HistoryItem;
import com.melrotro.android.vibyte.ui.sport.SleepDetailHelper;
import com.melrotro.android.vibyte.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * A single process-wide instance serves all callers, so every instance field below is shared by
 * whichever methods run on it.
 */
public class TodayDataManager {
    /**
     * Used as the log tag and as the tag passed to FileLogger in clear2.
     */
    String tag = TodayDataManager.class.getSimpleName();


    /**
     * Created lazily by getInstance and never replaced afterwards.
     */
    private static TodayDataManager instance = null;
    /**
     * Static cache for getTodaySummary. It is rebuilt only after clear2 sets it back to null.
     */
    private static DetailedDayRecord todayCache;


    //用于保存手环288点心率时间轴信息
    final String hrsPrefsName = "shared_hrs288_name";
    /**
     * Heart-rate keys are this prefix plus the slot index, so slots 0 to 287 are stored as
     * "shared_hr0" to "shared_hr287".
     */
    final String hrKeyPrefix = "shared_hr";


    //用于保存手环1440点运动时间轴信息
    final String motionPrefsName = "shared_motion_name";
    /**
     * Motion keys are this prefix plus the slot index, so slots 0 to 1439 are stored as
     * "shared_motion_value0" to "shared_motion_value1439".
     */
    final String motionKeyPrefix = "shared_motion_value";


    /**
     * This is the context from the first getInstance call. Later calls pass their own context, but
     * it is ignored.
     */
    Context context;
    //保存临时记录
    Timetable sportData = null;
    /**
     * Scratch label that getSportMotionData3 overwrites for each entry it adds; it keeps no
     * meaning between calls.
     */
    String sleepTypeLabel = "";
    /**
     * Scratch flag that getActiveList2 and getHistoryList reset to false before checking each
     * cursor row.
     */
    boolean hasDuplicate = false;
    /**
     * The start and end fields are scratch copies of the current row's time span in
     * getActiveList2. They are instance fields, so they hold only the last row read.
     */
    int startYear = 0, startMonth = 0, startDay = 0, startHour = 0, startMinute = 0, startSecond = 0;
    int endYear = 0, endMonth = 0, endDay = 0, endHour = 0, endMinute = 0, endSecond = 0;


    /**
     * Private so that instances are created only through getInstance.
     */
    private TodayDataManager(Context context) {
        this.context = context;
    }

    /**
     * Lazy creation with a null check. Every call after the first returns the same object,
     * whatever context it passes.
     */
    public static TodayDataManager getInstance(Context context) {
        if (instance == null) {
            instance = new TodayDataManager(context);
        }
        return instance;
    }

    /**
     * funcName is written only to the log line, to record which caller asked for the clear.
     */
    public void clear2(String funcName) {

        // Any exception from building the log path or writing the file is swallowed, so a logging
        // failure does not stop the clearing below.
        try {
            FileLogger.writeToFile(tag, "/sdcard/_vibyte_" + DevicePrefs.getInstance(context).loadDevice().getName() + "/", "clearLog.txt", "清理当天数据 ：" + funcName + "    时间" + TimeUtils.getCurrentDateTime() + "......\r\n");
        } catch (Exception e) {
        }

        //清除缓存内存中
        todayCache = null;
        //清除sharepreferences中的保存的1440的运动轴数据和履历288心率数据
        clearHrs();
        // After both clears, loadHrs returns 288 zeros and loadMotion returns 1440 ones, because
        // those are their defaults for missing keys.
        clearMotion();

        //清除数据库中关于当天数据表格
        SQLiteDatabase db = SqliteDatabaseManager.openDatabase(this.context, "TodayDataManager->clear()");
        // A null where clause deletes every row in each table, not only rows dated today.
        db.delete("table_today_data", null, null);
        db.delete("table_today_active", null, null);
        db.delete("table_today_hr", null, null);
        db.delete("today_table_hr", null, null);
        SqliteDatabaseManager.closeDatabase(this.context, "TodayDataManager->clear()");

    }

    /**
     * Builds a default record for the current date on the first call, or on the first call after
     * clear2. Later calls return the same object even if the date has since changed.
     */
    public DetailedDayRecord getTodaySummary() {
        if (todayCache == null) {
            todayCache = DetailedDayRecord.createDefault();
            todayCache.setYear(TimeUtils.getCurrentYear());
            todayCache.setMonth(TimeUtils.getCurrentMonth());
            todayCache.setDay(TimeUtils.getCurrentDay());
            // Fixed values: not empty, score 99, time 00:00, note "0" and an empty title.
            todayCache.setEmpty(false);
            todayCache.setScore(99);
            todayCache.setToday(true);
            todayCache.setHour(0);
            todayCache.setMinute(0);
            todayCache.setNote("0");
            todayCache.setTitle("");
        }
        return todayCache;
    }

    /**
     * One Timetable is reused across calls. Callers that keep the returned object will see it
     * change on the next call.
     */
    public Timetable getSportMotionData3(int flagYear, int flagMonth, int flagDay) {
        if (sportData == null) {
            sportData = new Timetable(flagYear + "-" + flagMonth + "-" + flagDay);
        }
        // The reset label uses the requested date, before the date is shifted back one day below.
        sportData.reset(flagYear + "-" + flagMonth + "-" + flagDay);

        SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context, "TodayDatamanager->getSportMotionData()");

        // Today's 1440 motion slots; any slot never saved reads as 1.
        int[] motionData = TodayDataManager.getInstance(context).loadMotion();
        // Stays all zeros when the previous day has no history row.
        int[] sleepHisZero = new int[1440];
        Cursor cursor3zero = null;
        //计算前一天的日期
        if (flagDay == 1) {
            // The 1st of January steps back to the 31st of December of the previous year.
            if (flagMonth == 1) {
                flagYear -= 1;
                flagMonth = 12;
                flagDay = 31;
            } else {
                flagMonth -= 1;
                // Month lengths after the step back. The leap-year test gives February 29 days for
                // years divisible by 4 but not by 100, or divisible by 400; a year divisible by
                // 100 but not by 400 gets 28.
                if (flagMonth == 1 || flagMonth == 3 || flagMonth == 5 || flagMonth == 7 || flagMonth == 8 || flagMonth == 10) {
                    flagDay = 31;
                } else if (flagMonth == 2) {
                    //闰年二月为29天
                    flagDay = (flagYear % 4 == 0 && flagYear % 100 != 0) || flagYear % 400 == 0 ? 29 : 28;
                } else {
                    flagDay = 30;
                }
            }
        } else {
            flagDay -= 1;
        }
        // Looks up the previous day's history row. Only the first row in history_data_date order
        // is read.
        cursor3zero = db.query("table_history_data", null, "history_data_year=? and history_data_month=? and history_data_day=?", new String[]{flagYear + "", flagMonth + "", flagDay + ""}, null, null, "history_data_date asc");
        Log.e(tag, ">>>2查找 数据库中(" + flagYear + "-" + flagMonth + "-" + flagDay + ")的记录");
        if (cursor3zero.moveToNext()) {
            Log.e(tag, ">>>2数据库中有(" + flagYear + "-" + flagMonth + "-" + flagDay + ")的记录");
            // The previous day's calories go into remark, its steps into startTime and its
            // distance into endTime. Appending "" turns a null distance into the text "null".
            String zeroCalories = cursor3zero.getInt(cursor3zero.getColumnIndex("history_data_calories")) + "";
            sportData.remark = zeroCalories;
            String zeroStep = cursor3zero.getInt(cursor3zero.getColumnIndex("history_data_step")) + "";
            sportData.startTime = zeroStep;
            String zeroDistance = cursor3zero.getString(cursor3zero.getColumnIndex("history_data_distance")) + "";
            sportData.endTime = zeroDistance;
            String motionStr = cursor3zero.getString(cursor3zero.getColumnIndex("history_data_motion"));
            // Slots are set to 1 before parsing, so any slot the stored string does not reach
            // keeps the same value that loadMotion uses for a missing key.
            for (int i = 0; i < 1440; i++) {
                sleepHisZero[i] = 1;
            }
            if (motionStr != null && motionStr.contains(",")) {
                String[] tempArr = motionStr.split(",");
                // Every split field except the last is parsed into consecutive slots starting at
                // 0.
                int tempLength = tempArr.length - 1;
                for (int i = 0; i < tempLength; i++) {
                    sleepHisZero[i] = Integer.parseInt(tempArr[i]);
                }
            }
        }
        //把2880个时间轴数据合为一个
        int[] sleepHisOne = new int[2880];
        // Slots 0 to 1439 hold the previous day and slots 1440 to 2879 hold today, because the
        // offset is motionData.length, which is 1440.
        System.arraycopy(sleepHisZero, 0, sleepHisOne, 0, sleepHisZero.length);
        System.arraycopy(motionData, 0, sleepHisOne, motionData.length, motionData.length);
        // Publishes the merged 2880-slot array through a static field on SleepDetailHelper, so it
        // is replaced on every call.
        SleepDetailHelper.sleepData = sleepHisOne;


        cursor3zero.close();
        SqliteDatabaseManager.closeDatabase(context, "TodayDataManager->getSportMotionData()");

        // Each element of the returned list is cast to SleepObject below. Positions index into the
        // 2880-slot series.
        List tempSleep = SleepManager.getSleppArea(sleepHisOne, 2880);
        if (tempSleep != null && tempSleep.size() > 0) {
            for (int i = 0; i < tempSleep.size(); i++) {
                // An area ending at or before slot 1440 lies wholly in the previous day and is
                // skipped. An area that starts before 1440 and ends after it is kept. For example,
                // start 1300 and end 1500 is kept with those raw positions.
                if (((SleepObject) tempSleep.get(i)).getEndPosition() <= 1440) {
                    Log.e(tag, i + "> EndPosition = " + ((SleepObject) tempSleep.get(i)).getEndPosition() + "<1440    continue;");
                    continue;
                }

                // Only types 1, 2, 3 and 5 add an entry; any other type is passed over. flagYear,
                // flagMonth and flagDay now hold the shifted previous-day date, so each entry is
                // added with that date.
                switch (((SleepObject) tempSleep.get(i)).getType()) {
                    case 1:
                        sleepTypeLabel = "睡眠";
                        sportData.addTimedEntry(flagYear, flagMonth, flagDay, sleepTypeLabel, 1, ((SleepObject) tempSleep.get(i)).getStartPosition(), ((SleepObject) tempSleep.get(i)).getEndPosition(), 0);
                        break;
                    case 2:
                        sleepTypeLabel = "清醒";
                        sportData.addTimedEntry(flagYear, flagMonth, flagDay, sleepTypeLabel, 2, ((SleepObject) tempSleep.get(i)).getStartPosition(), ((SleepObject) tempSleep.get(i)).getEndPosition(), 0);
                        break;
                    case 3:
                        sleepTypeLabel = "运动";
                        sportData.addTimedEntry(flagYear, flagMonth, flagDay, sleepTypeLabel, 3, ((SleepObject) tempSleep.get(i)).getStartPosition(), ((SleepObject) tempSleep.get(i)).getEndPosition(), 0);
                        break;
                    case 5:
                        sleepTypeLabel = "高活动量";
                        Log.e(tag, "高活动量          开始位置: " + ((SleepObject) tempSleep.get(i)).getStartPosition() + "         结束位置" + ((SleepObject) tempSleep.get(i)).getEndPosition());
                        sportData.addTimedEntry(flagYear, flagMonth, flagDay, sleepTypeLabel, 5, ((SleepObject) tempSleep.get(i)).getStartPosition(), ((SleepObject) tempSleep.get(i)).getEndPosition(), 0);
                        break;
                }
            }
        }
        // Returns the shared Timetable, which the next call resets.
        return sportData;
    }


    /**
     * Builds one Schedule per distinct time span in table_today_active.
     */
    public List<Schedule> getActiveList2() {

        SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context, "TodayDataManager->getActiveList()");
        long startTime = System.currentTimeMillis();
        // Reads the whole table with no filter and no order, so rows arrive in database order.
        Cursor cursor = db.query("table_today_active", null, null, null, null, null, null);

        List<Schedule> list = new ArrayList<Schedule>();
        while (cursor.moveToNext()) {

            // Each row's twelve time fields are first copied into the instance fields so they can
            // be compared with the Schedules already built.
            startYear = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_start_year")));

            startMonth = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_start_month")));

            startDay = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_start_day")));

            startHour = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_start_hour")));

            startMinute = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_start_minute")));

            startSecond = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_start_second")));

            endYear = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_end_year")));

            endMonth = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_end_month")));

            endDay = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_end_day")));

            endHour = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_end_hour")));

            endMinute = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_end_minute")));

            endSecond = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_end_second")));

            // A row is a duplicate when all twelve start and end fields match an earlier Schedule.
            // The first row for a span wins, and the other columns of later rows are ignored. The
            // check scans the whole list for each row.
            hasDuplicate = false;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if ((startYear == list.get(i).getStartYear() && startMonth == list.get(i).getStartMonth() && startDay == list.get(i).getStartDay() && startHour == list.get(i).getStartHour() && startMinute == list
                            .get(i).getStartMinute() && startSecond == list
                            .get(i).getStartSecond() && endYear == list
                            .get(i).getEndYear() && endMonth == list
                            .get(i).getEndMonth() && endDay == list
                            .get(i).getEndDay() && endHour == list
                            .get(i).getEndHour() && endMinute == list
                            .get(i).getEndMinute() && endSecond == list
                            .get(i).getEndSecond())) {
                        hasDuplicate = true;
                        break;
                    }

                }
            }
            if (!hasDuplicate) {
                Schedule schedule = new Schedule();
                // Every Schedule built here is marked done, and it takes the id of the first row
                // seen for its span.
                schedule.setDone(true);

                schedule.setId(cursor.getInt(
                        cursor.getColumnIndex(("today_hr_id"))));

                schedule.setStartYear(startYear);

                schedule.setStartMonth(startMonth);

                schedule.setStartDay(startDay);

                schedule.setStartHour(startHour);

                schedule.setStartMinute(startMinute);

                schedule.setStartSecond(startSecond);

                schedule.setEndYear(endYear);

                schedule.setEndMonth(endMonth);

                schedule.setEndDay(endDay);

                schedule.setEndHour(endHour);

                schedule.setEndMinute(endMinute);

                schedule.setEndSecond(endSecond);

                schedule.setMeasureInterval(cursor.getInt(cursor
                        .getColumnIndex(("today_hr_measure_interval"))));

                schedule.setSteps(cursor.getInt(
                        cursor.getColumnIndex(("today_hr_step_Reference"))));

                schedule.setDistance(
                        cursor.getString(cursor.getColumnIndex(("today_hr_distance"))));

                schedule.setCalories(cursor.getInt(
                        cursor.getColumnIndex(("today_hr_calories"))));

                schedule.setVersion(cursor.getInt(
                        cursor.getColumnIndex(("active_version"))));
                // Output order follows cursor order with duplicates removed.
                list.add(schedule);
            }
        }
        cursor.close();
        // Logs the elapsed time in milliseconds.
        Log.e(tag, "当天活动数据已获取! 耗时" + (System.currentTimeMillis() - startTime) + "豪秒");
        SqliteDatabaseManager.closeDatabase(context, "TodayDataManager->getActiveList()");
        return list;
    }

    // 准备历史记录数据
    public synchronized List<HistoryItem> getHistoryList() {
        // The result mixes one header item (type 0) with row items (type 1).
        List<HistoryItem> list = new ArrayList<HistoryItem>();
        SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context, "HistoryDatamanager->getAll()");

        // Only rows whose start date is today's date are selected.
        int year = TimeUtils.getCurrentYear();
        int month = TimeUtils.getCurrentMonth();
        int day = TimeUtils.getCurrentDay();

        // Rows come out with the latest start hour first. The order within the same hour is
        // whatever the database returns.
        Cursor cursor = db.query("table_today_active", null,
                "today_hr_start_year = ? and today_hr_start_month = ? and today_hr_start_day = ?",
                new String[]{"" + year, "" + month, "" + day}, null, null,
                "today_hr_start_hour desc");

        boolean flagAdd = false;

        while (cursor.moveToNext()) {
            // The header is added once, before the first row, and carries only year and month. An
            // empty result set gives an empty list with no header.
            if (!flagAdd) {
                HistoryItem head = new HistoryItem();
                head.type = 0;
                head.year = year;
                head.month = month;
                list.add(head);
                flagAdd = true;
            }
            HistoryItem item = new HistoryItem();
            item.type = 1;
            // Every row item is flagged isToday, since the query is limited to today.
            item.isToday = true;
            item.id = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_id")));

            item.year = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_start_year")));

            item.month = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_start_month")));

            item.day = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_start_day")));

            item.startHour = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_start_hour")));

            item.startMinute = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_start_minute")));

            item.startSecond = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_start_second")));

            item.endHour = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_end_hour")));

            item.endMinute = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_end_minute")));

            item.endSecond = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_end_second")));

            item.calories = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_calories")));

            item.steps = cursor.getInt(
                    cursor.getColumnIndex(("today_hr_step_Reference")));

            item.distance = cursor.getString(
                    cursor.getColumnIndex(("today_hr_distance")));

            item.version = cursor.getInt(
                    cursor.getColumnIndex(("active_version")));

            // A row is dropped when its date and its start and end times match an item already in
            // the list. The scan includes the header at index 0. Calories, steps, distance and
            // version are not compared.
            hasDuplicate = false;
            if (list != null) {
                for (int i = 0; i < list.size(); i++) {
                    if ((item.year == list.get(i).year && item.month == list.get(i).month && item.day == list.get(i).day
                            && item.startHour == list.get(i).startHour && item.startMinute == list
                            .get(i).startMinute && item.startSecond == list
                            .get(i).startSecond && item.endHour == list.get(i).endHour && item.endMinute == list.get(i).endMinute && item.endSecond == list
                            .get(i).endSecond)) {
                        hasDuplicate = true;
                        break;
                    }
                }
            }
            if (!hasDuplicate) {
                list.add(item);
            }
        }
        cursor.close();
        // The close tag differs from the open tag above; both are only labels passed to
        // SqliteDatabaseManager.
        SqliteDatabaseManager.closeDatabase(context, "HistoryDatamanager->getAllActive()");
        return list;
    }

    /**
     * Returns null when no row has this id. Otherwise only id, calories, steps, distance and
     * version are filled; the time fields are left as the Schedule constructor sets them.
     */
    public synchronized Schedule getActiveById(int id) {
        SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context, "HistoryDatamanager->getAll()");
        Cursor cursor = db.query("table_today_active", null,
                "today_hr_id = ? ",
                new String[]{Integer.toString(id)}, null, null, null);

        Schedule schedule = null;

        // Only the first matching row is read.
        if (cursor.moveToNext()) {
            schedule = new Schedule();

            schedule.setId(cursor.getInt(
                    cursor.getColumnIndex(("today_hr_id"))));

            schedule.setCalories(cursor.getInt(
                    cursor.getColumnIndex(("today_hr_calories"))));

            schedule.setSteps(cursor.getInt(
                    cursor.getColumnIndex(("today_hr_step_Reference"))));

            schedule.setDistance(
                    cursor.getString(cursor.getColumnIndex(("today_hr_distance"))));

            schedule.setVersion(cursor.getInt(
                    cursor.getColumnIndex(("active_version"))));
        }
        cursor.close();
        SqliteDatabaseManager.closeDatabase(context, "HistoryDatamanager->getAllActive()");
        return schedule;
    }


    /**
     * Reads the child rows of an active record. Segment.stepDelta carries the parent id, end carries
     * the step increment and speeds carries the speed. Each child's heart-rate values come from a
     * separate query on today_table_hr, in the order the database returns them.
     */
    public List<Segment> getHr12AndStepList3(int id) {
        // Logs the requested parent id.
        Log.e(tag, "getHr12AndStepList id=" + id);
        long startTime = System.currentTimeMillis();
        SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context, "TodayDataManager->getHr12AndStepList()");
        // Selects every child row whose todayhr_parent_id is the given active id.
        Cursor cursor1 = db.query("table_today_hr", null,
                "todayhr_parent_id = ?",
                new String[]{Integer.toString(id)}, null, null, null);

        List<Segment> hr12AndStepList = new ArrayList<Segment>();
        while (cursor1.moveToNext()) {
            Segment hrList = new Segment();
            hrList.setId(cursor1.getInt(cursor1.getColumnIndex("todayhr_id")));
            hrList.setStepDelta(cursor1.getInt(cursor1.getColumnIndex("todayhr_parent_id")));
            hrList.setEnd(cursor1.getInt(cursor1.getColumnIndex("todayhr_stepadd")));
            hrList.setSpeeds(cursor1.getString(cursor1.getColumnIndex("todayhr_speed")));

            List<Integer> hrValue = new ArrayList<Integer>();
            // Runs one extra query per child, matching rows with type "today_hr12" that point at
            // this child's todayhr_id. This is the same type string addActive2 writes.
            Cursor cursor2 = db.query("today_table_hr", null,
                    "today_hr_parent_id = ? and today_hr_type=?",
                    new String[]{Integer.toString(hrList.getId()), "today_hr12"}, null, null, null);

            while (cursor2.moveToNext()) {
                hrValue.add(cursor2.getInt(
                        cursor2.getColumnIndex(("today_hr_value"))));
            }
            // Copies the boxed list into a plain int array. A child with no heart-rate rows gets
            // an empty array, not null.
            int[] value = new int[hrValue.size()];
            int size = hrValue.size();
            for (int i = 0; i < size; i++) {
                value[i] = hrValue.get(i);
            }
            hrList.setHeartRates(value);

            hr12AndStepList.add(hrList);
            // Each inner cursor is closed before the next child is read, so only two cursors are
            // open at a time.
            cursor2.close();
        }
        cursor1.close();
        // Logs the elapsed time in milliseconds.
        Log.e(tag, "测量获取12心率值和步数增量的时间" + (System.currentTimeMillis() - startTime) + "毫秒");
        SqliteDatabaseManager.closeDatabase(context, "TodayDataManager->getHr12AndStepList()");
        return hr12AndStepList;
    }


    /**
     * 把心率数据写入保存的288点时间轴中从startPosition开始的位置
     */
    public void saveHrs(int startPosition, int[] hrs) {
        // The 288 stored values are loaded first so that slots outside the written range keep
        // their saved values.
        int max = 288;
        int[] tempHrs = new int[288];
        SharedPreferences sp = context.getSharedPreferences(hrsPrefsName, Context.MODE_PRIVATE);
        for (int i = 0; i < max; i++) {
            tempHrs[i] = sp.getInt(hrKeyPrefix + i, 0);
        }

        SharedPreferences.Editor editor = sp.edit();
        int hrsLength = hrs.length;

        int endPosition = startPosition + hrsLength;
        // The copy runs only while hrs.length is below max. For example, startPosition 10 with 12
        // values fills slots 10 to 21, but a 288-value array leaves every slot as loaded.
        for (int i = startPosition; i < endPosition && hrs.length < max; i++) {
            tempHrs[i] = hrs[i - startPosition];
        }

        int len = tempHrs.length;
        // All 288 keys are rewritten, not only the slots that changed.
        for (int i = 0; i < len; i++) {
            editor.putInt(hrKeyPrefix + i, tempHrs[i]);
        }
        // commit writes synchronously before returning.
        editor.commit();
    }

    /**
     * 获得保存手环的288个时间轴数据
     */
    public int[] loadHrs() {
        // Slots never saved, or removed by clearHrs, read as 0.
        int max = 288;
        int[] hrs = new int[max];
        SharedPreferences sp = context.getSharedPreferences(hrsPrefsName, Context.MODE_PRIVATE);
        for (int i = 0; i < max; i++) {
            hrs[i] = sp.getInt(hrKeyPrefix + i, 0);
        }
        return hrs;
    }

    /**
     * 删除sharepreferences中保存的288点心率数据
     */
    public void clearHrs() {
        // editor.clear removes every key in this preference file, not only the hr-prefixed slots.
        SharedPreferences sp = context.getSharedPreferences(hrsPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * 把运动数据写入保存的1440点时间轴中从startPosition开始的位置
     */
    public void saveMotion(int startPosition, int[] sensordata) {
        // Unlike saveHrs, this reads nothing back and writes only the given slots. For example,
        // startPosition 600 with 60 values writes keys 600 to 659.
        SharedPreferences sp = context.getSharedPreferences(motionPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        int endPosition = startPosition + sensordata.length;
        for (int i = startPosition; i < endPosition; i++) {
            editor.putInt(motionKeyPrefix + i, sensordata[i - startPosition]);
        }
        // commit writes synchronously, so loadMotion called afterwards sees the new values.
        editor.commit();
    }

    /**
     * 获得保存手环的1440个时间轴数据
     */
    public int[] loadMotion() {
        // Slots never saved read as 1, unlike the 0 default for heart rates. getSportMotionData3
        // relies on this same default for the previous day's missing slots.
        int max = 1440;
        SharedPreferences sp = context.getSharedPreferences(motionPrefsName, Context.MODE_PRIVATE);
        int[] motionData = new int[max];
        for (int i = 0; i < max; i++) {
            motionData[i] = sp.getInt(motionKeyPrefix + i, 1);
        }

        return motionData;
    }

    /**
     * 删除sharepreferences中保存的1440点数据
     */
    public void clearMotion() {
        // After this clear, every slot reads back as 1 through loadMotion.
        SharedPreferences sp = context.getSharedPreferences(motionPrefsName, Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sp.edit();
        editor.clear();
        editor.commit();
    }

    /**
     * Writes a three-level tree: one table_today_active row, one table_today_hr row per segment
     * pointing to it, and one today_table_hr row per value pointing to that.
     */
    public void addActive2(Schedule schedule) {
        // Each insert is a separate statement on the shared database handle.
        SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context, "TodayDataManager->addActive()");
        long startTime = System.currentTimeMillis();

        ContentValues values = new ContentValues();

        // active_version is not written here; getActiveList2 still reads that column back.
        values.put("today_hr_calories", schedule.getCalories());
        values.put("today_hr_distance", schedule.getDistance());
        values.put("today_hr_step_Reference", schedule.getSteps());
        values.put("today_hr_measure_interval", schedule.getMeasureInterval());

        values.put("today_hr_start_year", schedule.getStartYear());
        values.put("today_hr_start_month", schedule.getStartMonth());
        values.put("today_hr_start_day", schedule.getStartDay());
        values.put("today_hr_start_hour", schedule.getStartHour());
        values.put("today_hr_start_minute", schedule.getStartMinute());
        values.put("today_hr_start_second", schedule.getStartSecond());

        values.put("today_hr_end_year", schedule.getEndYear());
        values.put("today_hr_end_month", schedule.getEndMonth());
        values.put("today_hr_end_day", schedule.getEndDay());
        values.put("today_hr_end_hour", schedule.getEndHour());
        values.put("today_hr_end_minute", schedule.getEndMinute());
        values.put("today_hr_end_second", schedule.getEndSecond());

        // insert returns the new row id, which every child row below stores as todayhr_parent_id.
        long activeId = db.insert("table_today_active", null, values);
        // 如果没有hr和step的集合就不执行下面默认执行方法
        int size = schedule.getSegments().size();
        // Segments are stored in list order, one table_today_hr row each.
        for (int i = 0; i < size; i++) {

            ContentValues values1 = new ContentValues();
            values1.put("todayhr_parent_id", activeId);
            // The segment's stepDelta goes into todayhr_stepadd. getHr12AndStepList3 reads that
            // column back into Segment.end.
            values1.put("todayhr_stepadd", ((Segment) schedule.getSegments().get(i)).getStepDelta());
            values1.put("todayhr_speed", ((Segment) schedule.getSegments().get(i)).getSpeeds());
            // The new child row id becomes today_hr_parent_id for each heart-rate value below.
            long hrId = db.insert("table_today_hr", null, values1);
            int len = ((Segment) schedule.getSegments().get(i)).getHeartRates().length;
            // One today_table_hr row is written per heart-rate value, all tagged "today_hr12" so
            // the reader can select them.
            for (int j = 0; j < len; j++) {
                ContentValues values2 = new ContentValues();
                values2.put("today_hr_type", "today_hr12");
                values2.put("today_hr_parent_id", hrId);
                values2.put("today_hr_value", ((Segment) schedule.getSegments().get(i)).getHeartRates()[j]);
                db.insert("today_table_hr", null, values2);
            }
        }
        SqliteDatabaseManager.closeDatabase(context, "TodayDataManager->addActive()");
        // Logs the elapsed time in milliseconds.
        Log.e(tag, "当天数据保存结束! 耗时" + (System.currentTimeMillis() - startTime) + "毫秒");
    }

    /**
     * 按活动开始时间（"年-月-日 时:分:秒"）查询这条活动的步数，没有记录返回0
     */
    public synchronized int querySteps(String time) {
        // Splitting on runs of non-digits turns the timestamp into six numeric strings, one per
        // placeholder below, in year, month, day, hour, minute, second order. The string must
        // therefore start with a digit and contain exactly six numbers.
        String[] t = time.split("\\D+");
        SQLiteDatabase db = SqliteDatabaseManager.openDatabase(context, "TodayDataManager -> querySteps()");
        // Only the step column is fetched, so index 0 below is today_hr_step_Reference.
        Cursor c = db.query("table_today_active", new String[] { "today_hr_step_Reference" },
                "today_hr_start_year = ? and today_hr_start_month = ? and today_hr_start_day = ? and today_hr_start_hour = ? and today_hr_start_minute = ? and today_hr_start_second = ?",
                t, null, null, null);
        // Takes the first matching row and returns 0 when there is none.
        int steps = c.moveToNext() ? c.getInt(0) : 0;
        c.close();
        // The cursor is closed before the database is released.
        SqliteDatabaseManager.closeDatabase(context, "TodayDataManager -> querySteps()");
        return steps;
    }
}
