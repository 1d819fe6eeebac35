/*
 * Grabs a frame from a video file and center-crops it to the requested size, returning null when
 * no frame can be read.
 */
package cn.zenlatra.media;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;

public class ThumbnailLoader {

	/** 视频的缩略图，缩放到 width x height；kind 为 MediaStore.Video.Thumbnails 的 MINI_KIND / MICRO_KIND */
	public static Bitmap createThumbnail(String videoPath, int width, int height, int kind) {
		Bitmap bitmap = ThumbnailUtils.createVideoThumbnail(videoPath, kind);
		// OPTIONS_RECYCLE_INPUT frees the full-size frame once the scaled copy exists.
		return bitmap == null ? null : ThumbnailUtils.extractThumbnail(bitmap, width, height, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
	}
}
