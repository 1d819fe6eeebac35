/*
 * Builds year, month and day wheels, plus hour and minute wheels when hasTime is true, in a row at
 * the top of the given view group. The year and month wheels share a callback that rebuilds the
 * day wheel with the current month's length. setDateTime selects a date and getTime reads the
 * current values back as text.
 */
package com.dorbelor.pm.widget.time;

import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import java.util.Calendar;
import java.util.Locale;

/**
 * 日期（和时间）滚轮选择器：在给定布局的顶部放入年、月、日（时、分）滚轮，getTime 返回
 * "yyyy-MM-dd" 或 "yyyy-MM-dd HH:mm"
 */
public class TimePicker {

	/**
	 * Year wheel index 0 corresponds to 1900.
	 */
	private static final int START_YEAR = 1900, END_YEAR = 2100;

	/** 屏幕高度（像素），用于确定滚轮行高 */
	public int screenHeight;

	private final boolean hasTime;
	private final WheelView year, month, day, hour, minute;

	public TimePicker(View view) {
		this(view, false);
	}

	public TimePicker(View view, boolean hasTime) {
		this.hasTime = hasTime;
		LinearLayout wheels = new LinearLayout(view.getContext());
		year = addWheel(wheels, START_YEAR, END_YEAR);
		month = addWheel(wheels, 1, 12);
		day = addWheel(wheels, 1, 31);
		// The hour and minute wheels stay null without time; every use of them is guarded by
		// hasTime.
		hour = hasTime ? addWheel(wheels, 0, 23) : null;
		minute = hasTime ? addWheel(wheels, 0, 59) : null;
		((ViewGroup) view).addView(wheels, 0);
		Runnable updateDays = new Runnable() {
			@Override
			public void run() {
				// The month wheel's index is 0-based like Calendar months. setAdapter then clamps
				// the day index, e.g. day 31 becomes 30 in a 30-day month.
				day.setAdapter(new NumericWheelAdapter(1, daysOfMonth(year.getCurrentValue(), month.getCurrentItem())));
			}
		};
		year.onChange = updateDays;
		month.onChange = updateDays;
	}

	private static int daysOfMonth(int year, int month) {
		Calendar c = Calendar.getInstance();
		// Clearing zeroes the other fields so only year and month decide the result; for example,
		// February in a leap year gives 29.
		c.clear();
		c.set(year, month, 1);
		return c.getActualMaximum(Calendar.DAY_OF_MONTH);
	}

	private WheelView addWheel(LinearLayout wheels, int min, int max) {
		WheelView wheel = new WheelView(wheels.getContext(), null);
		wheel.setAdapter(new NumericWheelAdapter(min, max));
		wheel.setCyclic(true);
		wheels.addView(wheel, new LinearLayout.LayoutParams(0, LinearLayout.LayoutParams.WRAP_CONTENT, 1));
		return wheel;
	}

	/** month 从0开始（与 Calendar.MONTH 相同）；无时间滚轮时忽略 hour、minute */
	public void setDateTime(int year, int month, int day, int hour, int minute) {
		for (WheelView wheel : new WheelView[] { this.year, this.month, this.day, this.hour, this.minute }) {
			if (wheel != null && screenHeight > 0) {
				// The integer division happens first, e.g. 1920 / 100 * 5 = 95 pixels.
				wheel.itemHeight = screenHeight / 100 * 5;
			}
		}
		// Year and month are set before day so their onChange has already resized the day wheel.
		this.year.setCurrentItem(year - START_YEAR);
		this.month.setCurrentItem(month);
		// Clamps to the month's length and converts to a 0-based index, e.g. day 31 in a 30-day
		// month gives index 29.
		this.day.setCurrentItem(Math.min(day, daysOfMonth(year, month)) - 1);
		if (hasTime) {
			this.hour.setCurrentItem(hour);
			this.minute.setCurrentItem(minute);
		}
	}

	public String getTime() {
		// getCurrentValue returns the displayed number, so months come out 1 to 12 here.
		String date = String.format(Locale.CHINA, "%d-%02d-%02d", year.getCurrentValue(), month.getCurrentValue(),
				day.getCurrentValue());
		return hasTime ? date + String.format(Locale.CHINA, " %02d:%02d", hour.getCurrentValue(),
				minute.getCurrentValue()) : date;
	}
}
