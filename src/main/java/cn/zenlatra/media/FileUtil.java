/*
 * Locates the image cache directory on external storage and checks a file's MD5 digest against an
 * expected hex string.
 */
package cn.zenlatra.media;

import android.os.Environment;

import com.message.util.tools.StringUtils;

import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class FileUtil {

	/** 下载图片的缓存目录 */
	public static String getCachePath() {
		return Environment.getExternalStorageDirectory().getPath() + "/kmsg/imagecache";
	}

	/** 文件的 MD5 是否等于 md5（不区分大小写） */
	public boolean verifyMd5(String path, String md5) {
		try {
			MessageDigest digester = MessageDigest.getInstance("MD5");
			InputStream in = new FileInputStream(path);
			try {
				byte[] buffer = new byte[8192];
				int n;
				// Hashes 8 KiB at a time so large files are never loaded whole; the loop ends once
				// read returns no bytes.
				while ((n = in.read(buffer)) > 0) {
					digester.update(buffer, 0, n);
				}
			} finally {
				in.close();
			}
			return StringUtils.encodeHex(digester.digest()).equalsIgnoreCase(md5);
		} catch (IOException e) {
			return false;
		} catch (NoSuchAlgorithmException e) {
			// Every Java platform must provide MD5, so this branch is not expected to run.
			throw new RuntimeException(e);
		}
	}
}
