/*
 * Static logging front end. Each method returns at once if its allow flag is off; otherwise it
 * tags the message with the calling class, method and line taken from the stack. The message goes
 * to customLogger when one is set, or to android.util.Log otherwise. The flags, the prefix and the
 * logger are mutable statics shared by every caller in the process.
 */
package com.lidroid.xutils.util;

import android.text.TextUtils;
import android.util.Log;

public class LogUtils {

	public interface CustomLogger {
		void e(String tag, String content);

		void e(String tag, String content, Throwable tr);

		void d(String tag, String content);

		void i(String tag, String content);

		void w(String tag, Throwable tr);
		
	}
	public static String customTagPrefix = "";
	
	public static boolean allowD = true;
	public static boolean allowE = true;
	public static boolean allowI = true;
	public static boolean allowV = true;
	public static boolean allowW = true;
	public static boolean allowWtf = true;
	
	public static CustomLogger customLogger;

	private static String generateTag(StackTraceElement caller) {
		String tag = "%s.%s(L:%d)";
		String callerClazzName = caller.getClassName();
		callerClazzName = callerClazzName.substring(callerClazzName
				.lastIndexOf(".") + 1);
		tag = String.format(tag, callerClazzName, caller.getMethodName(),
				caller.getLineNumber());
		if (!TextUtils.isEmpty(customTagPrefix)) {
			tag = customTagPrefix + ":" + tag;
		}
		return tag;
	}

	public LogUtils() {
	}

	public static void d(String content) {
		if (!allowD)
			return;
		StackTraceElement caller = com.lidroid.xutils.util.OtherUtils.getCallerStackTraceElement();
		String tag = generateTag(caller);
		// When customLogger is set it replaces android.util.Log entirely; the allow flag is still
		// checked first.
		if (customLogger != null) {
			customLogger.d(tag, content);
		} else {
			Log.d(tag, content);
		}
	}

	public static void e(String content) {
		if (!allowE)
			return;
		StackTraceElement caller = com.lidroid.xutils.util.OtherUtils.getCallerStackTraceElement();
		String tag = generateTag(caller);
		if (customLogger != null) {
			customLogger.e(tag, content);
		} else {
			Log.e(tag, content);
		}
	}

	public static void e(String content, Throwable tr) {
		if (!allowE)
			return;
		StackTraceElement caller = com.lidroid.xutils.util.OtherUtils.getCallerStackTraceElement();
		String tag = generateTag(caller);
		if (customLogger != null) {
			customLogger.e(tag, content, tr);
		} else {
			Log.e(tag, content, tr);
		}
	}

	public static void i(String content) {
		if (!allowI)
			return;
		StackTraceElement caller = com.lidroid.xutils.util.OtherUtils.getCallerStackTraceElement();
		String tag = generateTag(caller);
		if (customLogger != null) {
			customLogger.i(tag, content);
		} else {
			Log.i(tag, content);
		}
	}

	public static void w(Throwable tr) {
		if (!allowW)
			return;
		StackTraceElement caller = com.lidroid.xutils.util.OtherUtils.getCallerStackTraceElement();
		String tag = generateTag(caller);
		if (customLogger != null) {
			customLogger.w(tag, tr);
		} else {
			Log.w(tag, tr);
		}
	}

}
