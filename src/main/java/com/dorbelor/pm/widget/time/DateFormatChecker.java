/*
 * Date helpers: strict pattern validation, current date and time strings in fixed formats, and
 * human-readable byte sizes.
 */
package com.dorbelor.pm.widget.time;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

/** 时间选择器用到的日期工具 */
public class DateFormatChecker {
    /** date 是否是符合 pattern 的合法日期 */
    public static boolean isValidDate(String date, String pattern) {
        // Null is never valid.
        if (date == null) {
            return false;
        }
        SimpleDateFormat format = new SimpleDateFormat(pattern, Locale.CHINA);
        // Non-lenient parsing rejects out-of-range fields such as month 13 instead of rolling them
        // over.
        format.setLenient(false);
        try {
            // Parsing ignores trailing text and accepts numbers without zero padding. Formatting
            // back and comparing rejects both cases, because the result then differs from the
            // input.
            return format.format(format.parse(date)).equals(date);
        } catch (ParseException e) {
            return false;
        }
    }

    /** 当前时间 yyyy-MM-dd HH:mm:ss */
    public static String getCurrentTime() {
        return new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.CHINA).format(new Date());
    }

    /** 当前日期 yyyy-MM-dd */
    public static String getCurrentDate() {
        return new SimpleDateFormat("yyyy-MM-dd", Locale.CHINA).format(new Date());
    }

    /** 字节数转为可读的大小,如 1.5KB、2.0MB */
    public static String formatBytes(long bytes) {
        // Values under 1024 are shown as whole bytes, e.g. "512B".
        if (bytes < 1024) {
            return bytes + "B";
        }
        String[] units = {"KB", "MB", "GB", "TB"};
        double size = bytes;
        // Starting at -1 makes the first division land on KB. Example: 1536 gives 1.5 and "1.5KB".
        // The loop stops at TB, so larger values show as many TB.
        int unit = -1;
        while (size >= 1024 && unit < units.length - 1) {
            size /= 1024;
            unit++;
        }
        return String.format(Locale.CHINA, "%.1f%s", size, units[unit]);
    }
}
