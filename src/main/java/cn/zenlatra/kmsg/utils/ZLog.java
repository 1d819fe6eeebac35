/*
 * Hands out one shared logger that ignores the context it is given and writes every message to
 * logcat at debug level.
 */
package cn.zenlatra.kmsg.utils;

import android.content.Context;
import android.util.Log;

/**
 * kmsg 的日志，写到 logcat；getDefaultLog 总是返回同一个实例
 */
public class ZLog {
	private static final ZLog defaultLog = new ZLog();

	public static ZLog getDefaultLog(Context context) {
		return defaultLog;
	}

	public void writeLog(String tag, String msg) {
		Log.d(tag, msg);
	}
}
