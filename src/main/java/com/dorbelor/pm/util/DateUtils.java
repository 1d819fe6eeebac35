/*
 * Parses server time strings by trying full, minute-precision and date-only patterns in that
 * order, then reformats them. The helpers differ in their fallback: formatDate and formatTime
 * return "", parseDate returns the current time, and convertFormat returns the input unchanged.
 */
package com.dorbelor.pm.util;

import android.text.TextUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 服务器时间字符串(yyyy-MM-dd HH:mm:ss)的解析与格式转换 */
public class DateUtils {
    /**
     * The longest pattern comes first; a date-only pattern tried first would accept a full string
     * and drop its time.
     */
    private static final String[] SERVER_PATTERNS = {"yyyy-MM-dd HH:mm:ss", "yyyy-MM-dd HH:mm", "yyyy-MM-dd"};

    /** 按 fromPattern 解析再按 toPattern 输出;解析不了时原样返回 */
    public static String convertFormat(String time, String fromPattern, String toPattern) {
        if (TextUtils.isEmpty(time)) {
            return "";
        }
        try {
            Date date = new SimpleDateFormat(fromPattern, Locale.CHINA).parse(time.trim());
            return new SimpleDateFormat(toPattern, Locale.CHINA).format(date);
        } catch (ParseException e) {
            // The untrimmed original is returned, so bad input is shown as it came.
            return time;
        }
    }

    /** 日期部分 yyyy-MM-dd */
    public static String formatDate(String time) {
        Date date = parse(time);
        return date == null ? "" : new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(date);
    }

    /** 时间部分 HH:mm */
    public static String formatTime(String time) {
        Date date = parse(time);
        return date == null ? "" : new SimpleDateFormat("HH:mm", Locale.CHINA).format(date);
    }

    /** 解析服务器时间;无法解析时返回当前时间 */
    public static Date parseDate(String time) {
        Date date = parse(time);
        return date == null ? new Date() : date;
    }

    /** 比较两个时间:first 晚于 second 返回 1,相同返回 0,早于返回 -1 */
    public static int compareDate(String first, String second) {
        // signum folds compareTo into -1, 0 or 1; unparsable strings count as the current time.
        return Integer.signum(parseDate(first).compareTo(parseDate(second)));
    }

    private static Date parse(String time) {
        if (TextUtils.isEmpty(time)) {
            return null;
        }
        for (String pattern : SERVER_PATTERNS) {
            try {
                // parse reads from the start and ignores trailing text, so a string with seconds
                // is fully read by the first pattern, while a date-only string fails the first two
                // and matches the third.
                return new SimpleDateFormat(pattern, Locale.CHINA).parse(time.trim());
            } catch (ParseException e) {
                // 换下一种格式
            }
        }
        return null;
    }
}
