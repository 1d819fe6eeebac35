/*
 * Holds small file helpers: an MD5 digest in hex, a JSON cache in kmsg/json under external
 * storage, and reading table.json from the app assets. Both readers go through readAll, which
 * drains and closes the stream, and both return null on any IOException.
 */
package com.message.util.tools;

import android.content.Context;
import android.os.Environment;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {

	public static String Md5sum(byte[] data) {
		try {
			return StringUtils.encodeHex(MessageDigest.getInstance("MD5").digest(data));
		} catch (NoSuchAlgorithmException e) {
			// Java platforms must provide MD5, so this is not expected to run.
			throw new RuntimeException(e);
		}
	}

	// 数据收集分类结果的缓存文件
	private static File jsonFile(String name) {
		return new File(Environment.getExternalStorageDirectory(), "kmsg/json/" + name);
	}

	/** 缓存的 json，没有时返回 null */
	public static String getJsonFileString(String name) {
		try {
			return new String(readAll(new FileInputStream(jsonFile(name))), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	/**
	 * Overwrites any earlier file of that name after creating the parent folders; a failed write
	 * is only logged.
	 */
	public static void SaveJsonFile(String name, String json) {
		File file = jsonFile(name);
		file.getParentFile().mkdirs();
		try {
			FileOutputStream out = new FileOutputStream(file);
			out.write(json.getBytes("UTF-8"));
			out.close();
		} catch (IOException e) {
			e.printStackTrace();
		}
	}

	/** 数据收集的分类表（assets/table.json），读不到时返回 null */
	public static String getTablFromAssets(Context context) {
		try {
			return new String(readAll(context.getAssets().open("table.json")), "UTF-8");
		} catch (IOException e) {
			return null;
		}
	}

	private static byte[] readAll(InputStream in) throws IOException {
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		byte[] buffer = new byte[4096];
		try {
			int n;
			while ((n = in.read(buffer)) > 0) {
				out.write(buffer, 0, n);
			}
		} finally {
			in.close();
		}
		return out.toByteArray();
	}
}
