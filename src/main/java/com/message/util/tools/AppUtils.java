/*
 * Small static helpers for string checks, date and duration formatting, and writing a byte array
 * to a file path.
 */
package com.message.util.tools;

import android.content.Context;
import android.text.format.DateFormat;

import java.io.FileOutputStream;
import java.text.DecimalFormat;
import java.util.Date;

public class AppUtils {
	public static boolean isNullOrEmpty(String str) {
		if (str == null || str.length() == 0) {
			return true;
		}

		return false;
	}

	public static String getStringByDate(Date date) {
		String strTime = DateFormat.format("yyyy-MM-dd kk:mm", date).toString();
		return strTime;
	}

	/**
	 * Splits seconds into minutes and seconds, each padded to two digits: 125 gives "02:05".
	 * Minutes are not capped, so 3725 gives "62:05".
	 */
	public static String getStringByDuration(int duration) {
		String strResult = "00:00";
		DecimalFormat df = new DecimalFormat("00");

		String strMinute = "00";
		String strSecond = "00";
		strMinute = df.format(duration/60);
		strSecond = df.format(duration%60);

		strResult = strMinute + ":" + strSecond;
		return strResult;
	}

	/**
	 * Returns true only if the file opened and all bytes were written. The stream is closed in
	 * every case, and a close error does not change the result.
	 */
	public static boolean writeDataToFile(Context context, String filepath, byte[] data) {
		boolean returnCode = false;
		FileOutputStream out = null;

		try {
			out = new FileOutputStream(filepath);
			out.write(data);
			returnCode = true;
		} catch (Exception ec) {
			ec.printStackTrace();
		} finally {
			if (out != null) {
				try {
					out.close();
				} catch (Exception ec) {
					ec.printStackTrace();
				}
			}
		}

		return returnCode;
	}
}
