/*
 * Shows a full-screen popup calendar anchored to the bottom of a parent view and reports a
 * confirmed day through CalanderCallback. The constructor does all the work: it inflates and shows
 * the window, then wires listeners that share the selectYear, selectMonth and selectDay fields. A
 * tap on a day of the shown month stores that day, but only if it is not after today. A tap on a
 * day belonging to the previous or next month pages the calendar instead. Paging rewrites the year
 * and month and clamps the day; confirm passes the three fields to the callback and dismisses,
 * while cancel only dismisses.
 */
package com.melrotro.android.vibyte.ui.sport;

import android.content.Context;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.animation.AnimationUtils;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.melrotro.android.vibyte.R;
import com.melrotro.android.vibyte.ui.View.LyCalendar;
import com.melrotro.android.vibyte.util.TimeUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * PopupWindow of select calendar
 */
public class CalanderWindow extends PopupWindow {
	String TAG = "CalanderWindow";
    /**
     * Set to the last tapped day of the shown month before the range check runs, in the
     * dash-separated year-month-day form that the click listener receives.
     */
    String date = null;
    /**
     * Date passed to the callback on confirm. It stays 0 until a day is accepted or the
     * date-changed listener runs, so confirming at once passes 0, 0, 0.
     */
    int selectYear = 0;
    int selectMonth = 0;
    int selectDay = 0;

	public CalanderWindow(Context context, View parent, final CalanderCallback callback) {
		View view = View.inflate(context, R.layout.popupwindow_calendar, null);
		view.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.ly_calander_fade_in));
		LinearLayout ll_popup = (LinearLayout) view.findViewById(R.id.ll_popup);
		ll_popup.startAnimation(AnimationUtils.loadAnimation(context,
				R.anim.ly_calander_push_bottom_in_1));

		setWidth(LayoutParams.MATCH_PARENT);
		setHeight(LayoutParams.MATCH_PARENT);
		// PopupWindow only reacts to touches outside its content when it has a non-null
		// background, so an empty drawable is set together with outside-touchable and focusable.
		setBackgroundDrawable(new BitmapDrawable());
		setFocusable(true);
		setOutsideTouchable(true);
		setContentView(view);
		// The window is shown from inside the constructor, so creating the object is enough to
		// display it. The views below are looked up and wired after it is already on screen.
		showAtLocation(parent, Gravity.BOTTOM, 0, 0);
		update();

		final TextView tvDate = (TextView) view
				.findViewById(R.id.popupwindow_calendar_month);
		final LyCalendar calendar = (LyCalendar) view
				.findViewById(R.id.popupwindow_calendar);

		Button btnEnter = (Button) view
				.findViewById(R.id.popupwindow_calendar_bt_enter);
		Button btnClance = (Button) view
				.findViewById(R.id.popupwindow_calendar_bt_cancle);
		// The header starts at the calendar's own current year and month, for example "2015年3月".
		// Later it follows onCalendarDateChanged.
		tvDate.setText(calendar.getCalendarYear() + "年"
				+ calendar.getCalendarMonth() + "月");

		if (date != null) {
			int year = Integer.parseInt(date.substring(0, date.indexOf("-")));
			int month = Integer.parseInt(date.substring(date.indexOf("-") + 1,
					date.lastIndexOf("-")));
			tvDate.setText(year + "年" + month + "月");
			calendar.showCalendar(year, month);
			calendar.setCalendarDayBgColor(this.date,
                    R.mipmap.calendar_date_focused);
		}

		List<String> list = new ArrayList<String>();
		// 设置标记列表
		list.add("2014-04-01");
		list.add("2014-04-02");
		calendar.addMarks(list, 0);

		// 监听所选中的日期
		calendar.setOnCalendarClickListener(new LyCalendar.OnCalendarClickListener() {

			@Override
			public void onCalendarClick(int row, int col, String dateFormat) {
				// Null or empty date strings are ignored. Otherwise the month is the text between
				// the first and last dash.
				if (dateFormat!=null&&!"".equals(dateFormat)) {
					int month = Integer.parseInt(dateFormat.substring(
							dateFormat.indexOf("-") + 1,
							dateFormat.lastIndexOf("-")));

					// A tapped day from the previous month pages back, and one from the next month
					// pages forward. For example, with January shown, a tapped December day gives
					// 1 - 12 = -11 and goes back; with December shown, a tapped January day gives
					// 1 - 12 = -11 in the second test and goes forward.
					if (calendar.getCalendarMonth() - month == 1//跨年跳转
							|| calendar.getCalendarMonth() - month == -11) {
						calendar.lastMonth();

					} else if (month - calendar.getCalendarMonth() == 1 //跨年跳转
							|| month - calendar.getCalendarMonth() == -11) {
						calendar.nextMonth();

					} else {
						// The selection fields are updated only when the checks below accept the
						// day, so the confirm button reports the highlighted day.
						date = dateFormat;
                        // These locals share the field names, which is why the writes below use
                        // the CalanderWindow.this qualifier to reach the fields.
                        int selectYear = Integer.parseInt(dateFormat.split("-")[0]);
                        int selectMonth = Integer.parseInt(dateFormat.split("-")[1]);
                        int selectDay = Integer.parseInt(dateFormat.split("-")[2]);
                        // Only days up to today are accepted. In the current year, earlier months
                        // are accepted, and in the current month only days up to today's day. An
                        // earlier year is accepted only if it is 2016 or later. Later years and
                        // future days fall through with no change.
                        if (selectYear <= TimeUtils.getCurrentYear()) {
                            if (selectYear == TimeUtils.getCurrentYear()) {
                                if (selectMonth <= TimeUtils.getCurrentMonth()) {
                                    if (selectMonth == TimeUtils.getCurrentMonth())//如果选择月份等于当前月份，那么日期大于当前日期时，不给于响应
                                    {
                                        if (selectDay <= TimeUtils.getCurrentDay()) {
                                            CalanderWindow.this.selectYear = selectYear; CalanderWindow.this.selectMonth = selectMonth; CalanderWindow.this.selectDay = selectDay;
                                            // All highlights are cleared before the new day is
                                            // marked, so at most one day shows the focused
                                            // background.
                                            calendar.removeAllBgColor();
                                            calendar.setCalendarDayBgColor(
                                                    dateFormat,
                                                    R.mipmap.calendar_date_focused);
                                        }
                                    } else {
                                        CalanderWindow.this.selectYear = selectYear; CalanderWindow.this.selectMonth = selectMonth; CalanderWindow.this.selectDay = selectDay;
                                        calendar.removeAllBgColor();
                                        calendar.setCalendarDayBgColor(
                                                dateFormat,
                                                R.mipmap.calendar_date_focused);
                                    }
                                }
                            } else if (selectYear >= TimeUtils.getCurrentYear()
                                    || selectYear >= 2016) {
                                //2016年及之后
                                CalanderWindow.this.selectYear = selectYear; CalanderWindow.this.selectMonth = selectMonth; CalanderWindow.this.selectDay = selectDay;
                                calendar.removeAllBgColor();
                                calendar.setCalendarDayBgColor(dateFormat,
                                        R.mipmap.calendar_date_focused);
                            }
                        }
					}
				}
			}
		});

		calendar.setOnCalendarDateChangedListener(new LyCalendar.OnCalendarDateChangedListener() {

            @Override
            public void onCalendarDateChanged(int year, int month) {
                tvDate.setText(year + "年" + month + "月");
                // Paging updates the year and month that confirm reports, even though no day was
                // tapped in the new month.
                selectYear = year;
                selectMonth = month;
                // The chosen day is kept where the shown month has it, else its last day; with no
                // day chosen yet the month's first day is taken.
                java.util.Calendar shown = java.util.Calendar.getInstance();
                // Clearing drops the current time fields, so the maximum below depends only on the
                // year and month set next.
                shown.clear();
                // java.util.Calendar months are zero-based, hence month - 1. For example, with
                // selectDay 31 and a shown February of 2015, the maximum is 28 and the day becomes
                // 28; with selectDay 0 it becomes 1.
                shown.set(year, month - 1, 1);
                selectDay = Math.max(1, Math.min(selectDay, shown.getActualMaximum(java.util.Calendar.DAY_OF_MONTH)));
            }
        });

		RelativeLayout rlLastMonth = (RelativeLayout) view
				.findViewById(R.id.popupwindow_calendar_last_month);
		rlLastMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.lastMonth();

			}
		});

		RelativeLayout rlNextMonth = (RelativeLayout) view
				.findViewById(R.id.popupwindow_calendar_next_month);
		rlNextMonth.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				calendar.nextMonth();

			}
		});

		btnEnter.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The callback runs before dismiss, so it sees the window still open.
				callback.toDate(selectYear,selectMonth,selectDay);
				CalanderWindow.this.dismiss();
			}
		});

		btnClance.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				CalanderWindow.this.dismiss();
			}
		});
	}

}
