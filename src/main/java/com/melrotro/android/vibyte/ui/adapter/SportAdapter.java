/*
 * Feeds a list widget with timetable entries for one day, shown in the reverse of the order they
 * were given. Each row shows a start time, an end time, a title with a duration, and an icon
 * chosen by entry type; type 6 rows also show step, distance and calorie values. The caller passes
 * a day and an entry list to setSleepList, which stores a reversed copy. getView then binds each
 * row through a cached ViewHolder and attaches a click handler. Clicking a type 6 row opens
 * DealActiveActivity with the entry's figures as extras keyed by the public constants, and also
 * sets static start fields on SportDetailActivity; any other type opens SleepDetailActivity with
 * its minute points and the stored date.
 */
package com.melrotro.android.vibyte.ui.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.model.Timetable;
import com.melrotro.android.vibyte.ui.sport.DealActiveActivity;
import com.melrotro.android.vibyte.ui.sport.SleepDetailActivity;
import com.melrotro.android.vibyte.ui.sport.SportDetailActivity;
import com.melrotro.android.vibyte.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * Description:<br>
 * This adapter inflates the single items of the sport/sleep list.
 * 该适配器为运动界面列表提供数据，数据类型为Timetable.Entry
 */
public class SportAdapter extends BaseAdapter {
    /**
     * Log tag for the values printed when a type 6 row is clicked.
     */
    private String TAG = "SportAdapter";
    /**
     * Date given to setSleepList; it is used only to build the dateStr extra, formatted as
     * year-month-day without padding, for rows that open SleepDetailActivity.
     */
    int year = 0;
    int month = 0;
    int day = 0;
    /**
     * Scratch value written by both duration helpers; each helper sets it before reading it, so
     * nothing carries over between calls.
     */
    int totalMimute = 0;
    Context context;

    /**
     * Reversed copy of the list passed to setSleepList. It stays null until the first call, which
     * is why getCount checks for null; getView indexes into it directly.
     */
    List<Timetable.Entry> dataList;
    /**
     * Entry count of the last list given to setSleepList, zero for a null list.
     */
    int size;

    /**
     * Intent extra keys for the type 6 click path; the receiving activity must read them with the
     * same strings. Some fields are sent twice: steps under VALUE_STEPREFERENCE and
     * VALUE_TIME_STEP, calories under VALUE_CALORIES and VALUE_TIME_CALORIES, and distance under
     * VALUE_DISTANCE and VALUE_TIME_DISTANCE.
     */
    public static final String VALUE_DATETIME = "datetime_value";//时间
    public static final String VALUE_ACTIVE_ID = "active_id_value";//id
    public static final String VALUE_ACTIVE_VERSION = "active_version";//版本
    public static final String VALUE_TIME_YEAR = "datetime_year_value";//年
    public static final String VALUE_TIME_MONTH = "datetime_month_value";//月
    public static final String VALUE_TIME_DAY = "datetime_day_value";//日
    public static final String VALUE_TIME_START_HOUR = "datetime_start_hour_value";//开始 时
    public static final String VALUE_TIME_START_MINUTE = "datetime_start_minute_value";//开始 分
    public static final String VALUE_TIME_START_SECOND = "datetime_start_second_value";//开始 秒
    public static final String VALUE_TIME_END_HOUR = "datetime_end_hour_value";//结束 时
    public static final String VALUE_TIME_END_MINUTE = "datetime_end_minute_value";//结束 分
    public static final String VALUE_TIME_END_SECONDE = "datetime_end_second_value";//结束 秒
    public static final String VALUE_TIME_STEP = "datetime_step_value";//步数
    public static final String VALUE_TIME_CALORIES = "datetime_calories_value";//消耗
    public static final String VALUE_TIME_DISTANCE = "datetime_distance_value";//距离
    public static final String VALUE_DISTANCE = "distance_value";//距离
    public static final String VALUE_CALORIES = "calories_value";//消耗
    public static final String VALUE_STEPREFERENCE = "stepreference_value";//步数
    /**
     * Carries the entry's isToday flag to DealActiveActivity.
     */
    public static final String IS_TODAY = "active_is_today";

    /**
     * Colours and bitmaps are loaded once in the constructor rather than in getView, so binding a
     * row never decodes a resource; getView draws with the six bmp images chosen by type.
     */
    int colorSleep;
    int colorWalk;
    int colorTakeoff;
    int colorRun;
    int colorHighActive;
    int colorRealtimeActive;
    Bitmap bmpSleepTag;
    Bitmap bmpWalkTag;
    Bitmap bmpTakeoffTag;
    Bitmap bmpRunTag;
    Bitmap bmpHighActiveTag;
    Bitmap bmpRealtimeActiveTag;
    Bitmap bmpSleep;
    Bitmap bmpWalk;
    Bitmap bmpTakeoff;
    Bitmap bmpRun;
    Bitmap bmpHighActive;
    Bitmap bmpRealtimeActive;
    Bitmap bmpArrowRealtimeActive;
    Bitmap bmpArrowSleep;

    /**
     * Reads every colour and decodes every bitmap from the context's resources up front; the
     * context is also kept for inflating rows and for starting activities on click.
     */
    public SportAdapter(Context context) {
        this.context = context;

        colorSleep = context.getResources().getColor(R.color.sleepSleep);
        colorWalk = context.getResources().getColor(R.color.sleepWalk);
        colorTakeoff = context.getResources().getColor(R.color.sleepTakeoff);
        colorRun = context.getResources().getColor(R.color.sleepRun);
        colorHighActive = context.getResources().getColor(R.color.sleepHighactive);
        colorRealtimeActive = context.getResources().getColor(R.color.sleepRealtimeActive);
        bmpSleepTag = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_item_sleep);
        bmpWalkTag = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_item_walk);
        bmpTakeoffTag = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_item_takeoff);
        bmpRunTag = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_item_run);
        bmpHighActiveTag = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_item_hightactive);
        bmpRealtimeActiveTag = BitmapFactory.decodeResource(context.getResources(), R.mipmap.icon_item_sport);
        bmpSleep = BitmapFactory.decodeResource(context.getResources(), R.mipmap.image_sleep);
        bmpWalk = BitmapFactory.decodeResource(context.getResources(), R.mipmap.image_walk);
        bmpTakeoff = BitmapFactory.decodeResource(context.getResources(), R.mipmap.image_takeoff);
        bmpRun = BitmapFactory.decodeResource(context.getResources(), R.mipmap.image_run);
        bmpHighActive = BitmapFactory.decodeResource(context.getResources(), R.mipmap.image_highactive);
        bmpRealtimeActive = BitmapFactory.decodeResource(context.getResources(), R.mipmap.image_realtimeactive);
        bmpArrowRealtimeActive = BitmapFactory.decodeResource(context.getResources(), R.mipmap.array_realtimesport);
        bmpArrowSleep = BitmapFactory.decodeResource(context.getResources(), R.mipmap.image_right);

    }

    /**
     * 若需要显示睡眠列表，请使用该函数
     * @param year
     *            年
     * @param month
     *            月
     * @param day
     *            日
     * @param sleepList
     *            睡眠列表
     */
    public void setSleepList(int year, int month, int day,
                             List<Timetable.Entry> sleepList) {
        this.year = year;
        this.month = month;
        this.day = day;

        // The list object is created once and afterwards cleared and refilled, so the adapter
        // keeps its own list and the caller's list is never changed. No notifyDataSetChanged call
        // is made here; the caller refreshes the view after setting data.
        if (dataList == null) {
            dataList = new ArrayList<Timetable.Entry>();
        } else {
            dataList.clear();
        }
        // A null list counts as empty and leaves dataList empty but non-null.
        size = sleepList == null ? 0 : sleepList.size();
        for (int i = 0; i < size; i++) {
            // Fills in reverse: for input [A, B, C], size is 3 and i = 0, 1, 2 picks indexes 2, 1,
            // 0, giving [C, B, A].
            dataList.add(sleepList.get(size - i - 1));/*反着来效果*/
        }

    }

    @Override
    public int getCount() {
        // Zero until setSleepList has run once.
        return dataList == null ? 0 : dataList.size();
    }

    /**
     * Returns no item; getView and the click handler read dataList directly instead.
     */
    @Override
    public Object getItem(int position) {
        return null;
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        // A recycled convertView keeps its holder in the tag, so findViewById runs only when a row
        // is first inflated. Because rows are reused, the code below sets the enabled state, image
        // visibility, listener and time texts on every call.
        ViewHolder holder;
        if (convertView == null) {
            // With a null parent, the layout_ attributes on the root of item_sleep are not
            // applied.
            convertView = LayoutInflater.from(context).inflate(R.layout.item_sleep, null);
            holder = new ViewHolder();
            holder.layout = (LinearLayout) convertView
                    .findViewById(R.id.sleep_item_sdc_layout);
            holder.timeStart = (TextView) convertView
                    .findViewById(R.id.sleep_item_time1);
            holder.timeEnd = (TextView) convertView
                    .findViewById(R.id.sleep_item_time2);
            holder.title = (TextView) convertView
                    .findViewById(R.id.sleep_item_title);
            holder.image = (ImageView) convertView
                    .findViewById(R.id.sleep_item_image);
            holder.icon = (ImageView) convertView
                    .findViewById(R.id.sleep_item_icon);
            holder.value1 = (TextView) convertView
                    .findViewById(R.id.sleep_item_1_value);
            holder.value2 = (TextView) convertView
                    .findViewById(R.id.sleep_item_2_value);
            holder.value3 = (TextView) convertView
                    .findViewById(R.id.sleep_item_3_value);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Only types 1 and 6 get an enabled row with the image view shown; every other type is
        // disabled and its image removed from layout.
        if (dataList.get(position).type == 1) {
            convertView.setEnabled(true);
            holder.image.setVisibility(View.VISIBLE);
        } else if (dataList.get(position).type == 6) {
            convertView.setEnabled(true);
            holder.image.setVisibility(View.VISIBLE);
        } else {
            convertView.setEnabled(false);
            holder.image.setVisibility(View.GONE);
        }
//item的点击事件在这里，跳转页面也是在此设置
        convertView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // position is captured when the row is bound; the size check stops a click on a
                // row bound before the list shrank from reading past the end.
                if (position < dataList.size()) {
                    // Every type except 6 goes to SleepDetailActivity with the entry's startPoint
                    // and endPoint and the adapter's stored date, so these rows depend on the
                    // year, month and day given to setSleepList.
                    if (dataList.get(position).type != 6) {
                        Intent intent = new Intent(context,
                                SleepDetailActivity.class);
                        intent.putExtra("startPoint",
                                dataList.get(position).startPoint);
                        intent.putExtra("endPoint",
                                dataList.get(position).endPoint);
                        intent.putExtra("dateStr", year + "-" + month + "-"
                                + day);

                        context.startActivity(intent);
                    } else {
                        // Type 6 goes to DealActiveActivity. The start date and time are written
                        // to static fields of SportDetailActivity rather than to extras, so they
                        // must be set before startActivity and stay shared with every reader of
                        // those fields until the next click overwrites them.
                        Intent intent = new Intent(context, DealActiveActivity.class);
                        SportDetailActivity.startYear = dataList.get(position).startYear;
                        SportDetailActivity.startMonth = dataList
                                .get(position).startMonth;
                        SportDetailActivity.startDay = dataList.get(position).startDay;
                        SportDetailActivity.startHour = dataList
                                .get(position).startHour;
                        SportDetailActivity.startMinute = dataList.get(position).startMinute;
                        SportDetailActivity.startSecond = dataList.get(position).startSecond;
                        intent.putExtra(IS_TODAY,dataList.get(position).isToday);
                        intent.putExtra(VALUE_ACTIVE_ID,dataList.get(position).activeId);
                        intent.putExtra(VALUE_CALORIES,dataList.get(position).calories);
                        intent.putExtra(VALUE_DISTANCE,dataList.get(position).distance);
                        intent.putExtra(VALUE_STEPREFERENCE,dataList.get(position).steps);
                        // Builds a display string of the form year-month-day
                        // (startHour:startMinute:startSecond - endHour:endMinute:endSecond), where
                        // only the minute and second parts go through TimeUtils.padTwoDigits.
                        String datetime_value = dataList
                                .get(position).startYear + "-"
                                + dataList.get(position).startMonth
                                + "-"
                                + dataList.get(position).startDay
                                + " ("
                                + dataList.get(position).startHour
                                + ":"
                                + TimeUtils
                                .padTwoDigits(dataList
                                        .get(position).startMinute)
                                + ":"
                                + TimeUtils
                                .padTwoDigits(dataList
                                        .get(position).startSecond)
                                + " - "
                                + dataList.get(position).endHour
                                + ":"
                                + TimeUtils
                                .padTwoDigits(dataList
                                        .get(position).endMinute)
                                + ":"
                                + TimeUtils
                                .padTwoDigits(dataList
                                        .get(position).endSecond)
                                + ")";
                        intent.putExtra(VALUE_DATETIME,datetime_value);
                        // The start date and the start and end times are also sent as separate
                        // numeric extras, next to the combined string.
                        intent.putExtra(VALUE_TIME_YEAR,dataList.get(position).startYear);
                        intent.putExtra(VALUE_TIME_MONTH,dataList.get(position).startMonth);
                        intent.putExtra(VALUE_TIME_DAY,dataList.get(position).startDay);

                        intent.putExtra(VALUE_TIME_STEP,dataList.get(position).steps);
                        intent.putExtra(VALUE_TIME_CALORIES,dataList.get(position).calories);
                        intent.putExtra(VALUE_TIME_DISTANCE,dataList.get(position).distance);
                        // Logs steps, distance and calories at error level on each type 6 click.
                        Log.e(TAG,"步数 ："+dataList.get(position).steps+"   距离 : "+dataList.get(position).distance+"     距离 : "+dataList.get(position).calories);
                        intent.putExtra(VALUE_TIME_START_HOUR,dataList.get(position).startHour);
                        intent.putExtra(VALUE_TIME_START_MINUTE,dataList.get(position).startMinute);
                        intent.putExtra(VALUE_TIME_START_SECOND,dataList.get(position).startSecond);

                        intent.putExtra(VALUE_TIME_END_HOUR,dataList.get(position).endHour);
                        intent.putExtra(VALUE_TIME_END_MINUTE,dataList.get(position).endMinute);
                        intent.putExtra(VALUE_TIME_END_SECONDE,dataList.get(position).endSecond);
                        intent.putExtra(VALUE_ACTIVE_VERSION,dataList.get(position).version);
                        context.startActivity(intent);
                    }
                }
            }
        });

        // Picks the row icon by type: 1 sleep, 2 walk, 3 run, 4 takeoff, 5 high active, 6 realtime
        // active. Types 1 to 5 hide the value layout and blank its three texts, which clears
        // values left by a recycled type 6 row. A type outside 1 to 6 changes neither the icon nor
        // the values.
        switch (dataList.get(position).type) {
            case 1:
                holder.layout.setVisibility(View.GONE);
                holder.icon.setImageBitmap(bmpSleep);
                holder.value1.setText("");
                holder.value2.setText("");
                holder.value3.setText("");
                break;
            case 2:
                holder.layout.setVisibility(View.GONE);
                holder.icon.setImageBitmap(bmpWalk);
                holder.value1.setText("");
                holder.value2.setText("");
                holder.value3.setText("");
                break;
            case 3:
                holder.layout.setVisibility(View.GONE);
                holder.icon.setImageBitmap(bmpRun);
                holder.value1.setText("");
                holder.value2.setText("");
                holder.value3.setText("");
                break;
            case 4:
                holder.layout.setVisibility(View.GONE);
                holder.icon.setImageBitmap(bmpTakeoff);
                holder.value1.setText("");
                holder.value2.setText("");
                holder.value3.setText("");
                break;
            case 5:
                holder.layout.setVisibility(View.GONE);
                holder.icon.setImageBitmap(bmpHighActive);
                holder.value1.setText("");
                holder.value2.setText("");
                holder.value3.setText("");
                break;
            case 6:
                holder.layout.setVisibility(View.VISIBLE);
                holder.icon.setImageBitmap(bmpRealtimeActive);
                // Each value is null-checked separately, so a missing figure shows as blank
                // instead of "null" followed by its unit; the units are 步 for steps, 公里 for
                // distance and 卡 for calories.
                if (dataList.get(position).steps != null) {
                    holder.value1.setText(dataList.get(position).steps + "步");
                } else {
                    holder.value1.setText("");
                }
                if (dataList.get(position).distance != null) {
                    holder.value2.setText(dataList.get(position).distance + "公里");
                } else {
                    holder.value2.setText("");
                }
                if (dataList.get(position).calories != null) {
                    holder.value3.setText(dataList.get(position).calories + "卡");
                } else {
                    holder.value3.setText("");
                }
                break;

            default:
                break;
        }

        /*
         * 开始时间，不显示小于10的首位0
		 */
        holder.timeStart.setText(dataList.get(position).startHour + ":"
                + TimeUtils.padTwoDigits(dataList.get(position).startMinute) + ":"
                + TimeUtils.padTwoDigits(dataList.get(position).startSecond));

        /*
         * 结束时间
		 */
        holder.timeEnd.setText(dataList.get(position).endHour + ":"
                + TimeUtils.padTwoDigits(dataList.get(position).endMinute) + ":"
                + TimeUtils.padTwoDigits(dataList.get(position).endSecond));

        // For type 6, the duration in the title comes from clock times to the second; other types
        // use the minute points startPoint and endPoint. Both are appended after the entry's name
        // and two spaces.
        if (dataList.get(position).type == 6) {
            holder.title.setText(dataList.get(position).name + "  "
                    + getTime(dataList.get(position).startHour,dataList.get(position).startMinute,dataList.get(position).startSecond,
                    dataList.get(position).endHour,dataList.get(position).endMinute,dataList.get(position).endSecond));
        } else {
            holder.title.setText(dataList.get(position).name + "  "
                    + getTime(dataList.get(position).startPoint, dataList.get(position).endPoint));
        }

        return convertView;

    }

    /**
     * 获取睡眠、行走等时长描述
     */
    private String getTime(int mStartMinute, int mEndMinute) {
        // Turns the gap between two minute counts into text. The difference is taken as is, and
        // above 1440 minutes (one day) one day is subtracted once. Examples: 100 to 235 gives 135
        // minutes, shown as 2小时 plus padTwoDigits(15) plus 分; 100 to 220 gives 2小时; 100 to 145
        // gives 45分 with no padding; equal points give an empty string.
        String showString = "";
        totalMimute = mEndMinute - mStartMinute;
        // Example: start 0 and end 1500 give 1500, which drops to 60 and shows as 1小时.
        if (totalMimute > 1440) {
            totalMimute = totalMimute - 1440;
        }
        if (totalMimute / 60 != 0) {
            if (totalMimute % 60 != 0) {
                showString = totalMimute / 60 + "小时"
                        + TimeUtils.padTwoDigits(totalMimute % 60) + "分";
            } else {
                showString = totalMimute / 60 + "小时";
            }
        } else {
            if (totalMimute % 60 != 0) {
                showString = totalMimute % 60 + "分";
            }
        }

        return showString;
    }

    /**
     * 获取主动活跃描述
     */
    private String getTimeNoSecond(int mStartYear, int mStartMonth, int mStartDay, int mStartHour, int mStartMinute,
                                   int mEndYear, int mEndMonth, int mEndDay, int mEndHour, int mEndMinute) {
        // Duration text in hours and minutes from full start and end stamps. It handles a same-day
        // pair, a pair on consecutive days of one month, and a 31 December to 1 January pair; any
        // other pair returns an empty string.
        String showString = "";
        if (mStartYear == mEndYear && mStartMonth == mEndMonth && mStartDay == mEndDay) {
            if (mStartHour > mEndHour) {
                // On the same date, a start hour after the end hour is read as crossing midnight,
                // so totalMimute counts from the start to midnight plus from midnight to the end;
                // for example, 22:30 to 1:10 gives 90 + 70 = 160.
                totalMimute = 24 * 60 - mStartHour * 60 - mStartMinute + mEndHour * 60 + mEndMinute;
                if (totalMimute / 60 != 0) {
                    if (totalMimute % 60 != 0) {
                        showString = (23 - mStartHour + mEndHour) + "小时" + totalMimute % 60 + "分钟";
                    } else {
                        showString = (23 - mStartHour + mEndHour) + "小时";
                    }
                } else {
                    if (totalMimute != 0) {
                        showString = totalMimute % 60 + "分钟";
                    }
                }
            } else {
                // When the end minute is below the start minute, one hour is borrowed: 8:40 to
                // 10:15 gives 10 - 8 - 1 = 1 hour and 15 + 60 - 40 = 35, so 1小时35分钟; 9:40 to 10:15
                // gives 35分钟; 8:10 to 10:10 gives 2小时.
                if (mStartHour < mEndHour) {
                    if (mEndMinute > mStartMinute) {
                        showString = (mEndHour - mStartHour) + "小时" + (mEndMinute - mStartMinute) + "分钟";
                    } else if (mEndMinute < mStartMinute) {
                        if (mEndHour - mStartHour - 1 == 0) {
                            showString = (mEndMinute + 60 - mStartMinute) + "分钟";
                        } else {
                            showString = (mEndHour - mStartHour - 1) + "小时" + (mEndMinute + 60 - mStartMinute) + "分钟";
                        }
                    } else {
                        showString = (mEndHour - mStartHour) + "小时";
                    }
                } else {
                    // Same hour: only a later end minute gives text; an equal or earlier end
                    // minute returns an empty string.
                    if (mEndMinute - mStartMinute > 0) {
                        showString = (mEndMinute - mStartMinute) + "分钟";
                    }
                }
            }
        } else {
            if (mStartYear == mEndYear) {
                if (mStartMonth == mEndMonth && (mStartDay + 1) == mEndDay) {
                    // Next day within the same month, counted through midnight the same way as the
                    // same-date crossing case.
                    totalMimute = 24 * 60 - mStartHour * 60 - mStartMinute + mEndHour * 60 + mEndMinute;
                    if (totalMimute / 60 != 0) {
                        if (totalMimute % 60 != 0) {
                            showString = (23 - mStartHour + mEndHour) + "小时" + totalMimute % 60 + "分钟";
                        } else {
                            showString = (23 - mStartHour + mEndHour) + "小时";
                        }
                    } else {
                        if (totalMimute != 0) {
                            showString = totalMimute % 60 + "分钟";
                        }
                    }
                }
            } else {
                // A change of year is recognised only from 31 December to 1 January, and uses the
                // same midnight count.
                if ((mStartYear + 1) == mEndYear && mStartMonth == 12 && mEndMonth == 1 && mStartDay == 31 && mEndDay == 1) {
                    totalMimute = 24 * 60 - mStartHour * 60 - mStartMinute + mEndHour * 60 + mEndMinute;
                    if (totalMimute / 60 != 0) {
                        if (totalMimute % 60 != 0) {
                            showString = (23 - mStartHour + mEndHour) + "小时" + totalMimute % 60 + "分钟";
                        } else {
                            showString = (23 - mStartHour + mEndHour) + "小时";
                        }
                    } else {
                        if (totalMimute != 0) {
                            showString = totalMimute % 60 + "分钟";
                        }
                    }
                }
            }
        }

        return showString;
    }

    /**
     * 获取主动活跃描述  时 分 秒
     */
    private String getTime(int mStartHour, int mStartMinute, int mStartSecond,
                           int mEndHour, int mEndMinute, int mEndSecond) {
        // Converts both clock times to seconds since midnight and subtracts. A negative difference
        // is taken as crossing midnight, and one day of 86400 seconds is added. Example: 23:50:00
        // to 0:10:05 gives 605 - 85800 = -85195, plus 86400 = 1205 seconds, which is 0 h, 20 min,
        // 5 s.
        int startSum = mStartHour * 60 * 60 + mStartMinute * 60 + mStartSecond;
        int endSum = mEndHour * 60 * 60 + mEndMinute * 60 + mEndSecond;
        int diffSum = endSum - startSum;
        if (diffSum < 0) {
            diffSum += 24 * 60 * 60;
        }
        int mHour = diffSum / (60 * 60);
        int mMinutes = (diffSum % (60 * 60)) / 60;
        int seconds = (diffSum % (60 * 60)) % 60;
        // Hours appear only when above zero; minutes and seconds are zero-padded to two digits
        // right here, so 1205 seconds prints 20分05秒 and 3725 prints 1小时02分05秒.
        return (mHour > 0 ? mHour + "小时" : "")
                + (mMinutes > 9 ? mMinutes + "分" : "0" + mMinutes + "分")
                + (seconds > 9 ? seconds + "秒" : "0" + seconds + "秒");
    }

    /**
     * Caches a row's child views, found once at inflation and kept as the row's tag; getView reads
     * these fields on every bind.
     */
    private class ViewHolder {
        public TextView timeStart;
        public TextView timeEnd;
        public LinearLayout layout;
        public TextView title;
        public ImageView image;
        public ImageView icon;
        public TextView value1;
        public TextView value2;
        public TextView value3;
    }
}
