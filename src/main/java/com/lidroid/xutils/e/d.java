package com.lidroid.xutils.e;

import android.text.TextUtils;
import android.util.Log;

public class d {

	public interface a_2 {
		void b(String tag, String content);

		void a(String tag, String content, Throwable tr);

		void a(String tag, String content);

		void c(String tag, String content);

		void a(String tag, Throwable tr);
		
	}
	public static String a = "";
	
	public static boolean b = true;
	public static boolean c = true;
	public static boolean d = true;
	public static boolean e_3 = true;
	public static boolean f = true;
	public static boolean g = true;
	
	public static a_2 h;

	private static String a(StackTraceElement caller) {
		String tag = "%s.%s(L:%d)";
		String callerClazzName = caller.getClassName();
		callerClazzName = callerClazzName.substring(callerClazzName
				.lastIndexOf(".") + 1);
		tag = String.format(tag, callerClazzName, caller.getMethodName(),
				caller.getLineNumber());
		if (!TextUtils.isEmpty(a)) {
			tag = a + ":" + tag;
		}
		return tag;
	}

	public d() {
	}

	public static void a(String content) {
		if (!b)
			return;
		StackTraceElement caller = com.lidroid.xutils.util.OtherUtils.getCallerStackTraceElement();
		String tag = a(caller);
		if (h != null) {
			h.a(tag, content);
		} else {
			Log.d(tag, content);
		}
	}

	public static void b(String content) {
		if (!c)
			return;
		StackTraceElement caller = com.lidroid.xutils.util.OtherUtils.getCallerStackTraceElement();
		String tag = a(caller);
		if (h != null) {
			h.b(tag, content);
		} else {
			Log.e(tag, content);
		}
	}

	public static void a(String content, Throwable tr) {
		if (!c)
			return;
		StackTraceElement caller = com.lidroid.xutils.util.OtherUtils.getCallerStackTraceElement();
		String tag = a(caller);
		if (h != null) {
			h.a(tag, content, tr);
		} else {
			Log.e(tag, content, tr);
		}
	}

	public static void c(String content) {
		if (!d)
			return;
		StackTraceElement caller = com.lidroid.xutils.util.OtherUtils.getCallerStackTraceElement();
		String tag = a(caller);
		if (h != null) {
			h.c(tag, content);
		} else {
			Log.i(tag, content);
		}
	}

	public static void a(Throwable tr) {
		if (!f)
			return;
		StackTraceElement caller = com.lidroid.xutils.util.OtherUtils.getCallerStackTraceElement();
		String tag = a(caller);
		if (h != null) {
			h.a(tag, tr);
		} else {
			Log.w(tag, tr);
		}
	}

}
