/*
 * Formats a timestamp relative to now for message lists, choosing finer wording the closer the
 * time is.
 */
package com.dorbelor.pm.util;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

/** 消息列表里的时间:刚刚 / x分钟前 / 今天 HH:mm / 昨天 HH:mm / MM-dd HH:mm / yyyy-MM-dd */
public class RelativeTimeFormatter {
    private final long time;

    public RelativeTimeFormatter(Date date) {
        // A null date is treated as now, so it prints "刚刚".
        this(date == null ? System.currentTimeMillis() : date.getTime());
    }

    public RelativeTimeFormatter(long time) {
        this.time = time;
    }

    public String format() {
        long now = System.currentTimeMillis();
        // Integer division truncates toward zero: 90 s ago gives 1 and "1分钟前", while up to 59 s in
        // the future also gives 0 and prints "刚刚".
        long minutes = (now - time) / 60000;
        if (minutes >= 0 && minutes < 1) {
            return "刚刚";
        }
        if (minutes > 0 && minutes < 60) {
            return minutes + "分钟前";
        }
        Calendar then = Calendar.getInstance();
        then.setTimeInMillis(time);
        Calendar today = Calendar.getInstance();
        // Day of year is compared only within the same year; a time more than a minute in the
        // future on the same day still prints HH:mm.
        int days = today.get(Calendar.DAY_OF_YEAR) - then.get(Calendar.DAY_OF_YEAR);
        boolean sameYear = today.get(Calendar.YEAR) == then.get(Calendar.YEAR);
        String pattern;
        if (sameYear && days == 0) {
            pattern = "HH:mm";
        } else if (sameYear && days == 1) {
            pattern = "昨天 HH:mm";
        } else if (sameYear) {
            pattern = "MM-dd HH:mm";
        } else {
            pattern = "yyyy-MM-dd";
        }
        return new SimpleDateFormat(pattern, Locale.CHINA).format(new Date(time));
    }
}
