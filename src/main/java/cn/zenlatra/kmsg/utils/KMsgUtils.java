/*
 * Answers two device questions for kmsg: whether a network connection is up, and which persistent
 * device identifier to use. The identifier is read from a file, or created and stored there on
 * first use.
 */
package cn.zenlatra.kmsg.utils;

import android.app.Service;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.provider.Settings;

import com.message.util.tools.FileUtil;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.FileWriter;
import java.io.IOException;
import java.util.UUID;

public class KMsgUtils {

	public static boolean isNetworkConnected(Context context) {
		ConnectivityManager cm = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A missing ConnectivityManager or no active network both count as not connected.
		NetworkInfo info = cm == null ? null : cm.getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	/**
	 * 读取设备标识（保存在 path 文件里），没有时生成一个并保存；appEnv 非空时（多应用共用）参与生成
	 */
	public static String readHardwareFile(String path, Service service, String appEnv) {
		File file = new File(path);
		try {
			if (file.exists()) {
				BufferedReader reader = new BufferedReader(new FileReader(file));
				String line = reader.readLine();
				reader.close();
				// An empty first line is treated like a missing file, so a new identifier is
				// generated and overwrites it.
				if (line != null && line.length() > 0) {
					return line;
				}
			}
			// The random UUID makes every generated value different, so the stored file is what
			// keeps the identifier stable between calls; a null ANDROID_ID becomes the text null
			// in the seed.
			String seed = Settings.Secure.getString(service.getContentResolver(), Settings.Secure.ANDROID_ID)
					+ UUID.randomUUID() + (appEnv == null ? "" : appEnv);
			String md5 = FileUtil.Md5sum(seed.getBytes());
			FileWriter writer = new FileWriter(file);
			writer.write(md5);
			writer.close();
			return md5;
		} catch (IOException e) {
			// Any read or write failure yields an empty string rather than an identifier.
			e.printStackTrace();
			return "";
		}
	}
}
