/*
 * Turns an image file or a bitmap into a JPEG thumbnail at quality 70, returned as a single-line
 * Base64 string.
 */
package cn.zenlatra.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

import java.io.ByteArrayOutputStream;

/**
 * 把图片压成缩略图并编码为 Base64（随图片、视频消息发送，Base64ImageUtil 还原）
 */
public class ImageEncoder {
	private static final int THUMB_SIZE = 200;

	public String encodeFile(String path) {
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inJustDecodeBounds = true;
		BitmapFactory.decodeFile(path, options);
		int sample = 1;
		// Doubles the sample size while one more halving would still leave the longer side at 200
		// px or more. For example, a 1600 px side gives sample 8 and a 200 px thumbnail, because
		// 1600/16 = 100 ends the loop.
		while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= THUMB_SIZE) {
			sample *= 2;
		}
		options.inJustDecodeBounds = false;
		options.inSampleSize = sample;
		return encodeBitmap(BitmapFactory.decodeFile(path, options));
	}

	public String encodeBitmap(Bitmap bitmap) {
		if (bitmap == null) {
			// A bitmap that could not be decoded yields an empty string instead of an exception.
			return "";
		}
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		bitmap.compress(Bitmap.CompressFormat.JPEG, 70, out);
		return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
	}
}
