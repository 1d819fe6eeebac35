/*
 * A memory cache of thumbnails keyed by string, with its capacity counted in bytes. Every bitmap
 * put in is first scaled and centre-cropped to the configured width and height.
 */
package com.dorbelor.pm.widget.mediachooser;

import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.support.v4.util.LruCache;

/** 视频缩略图的内存缓存,按字节数计算容量,放入时缩成 width x height */
public class BitmapLruCache {
    private final LruCache<String, Bitmap> cache;
    private final int width;
    private final int height;

    public BitmapLruCache(int maxBytes, int width, int height) {
        this.width = width;
        this.height = height;
        cache = new LruCache<String, Bitmap>(maxBytes) {
            @Override
            protected int sizeOf(String key, Bitmap value) {
                // The size is measured on the stored thumbnail, so maxBytes limits total thumbnail
                // pixel memory, e.g. a 100x100 ARGB_8888 thumbnail counts 40000 bytes.
                return value.getRowBytes() * value.getHeight();
            }
        };
    }

    public Bitmap getBitmap(String key) {
        return cache.get(key);
    }

    public void putBitmap(String key, Bitmap bitmap) {
        if (key != null && bitmap != null) {
            // Null keys or bitmaps are ignored. The scaled copy is what gets stored, not the
            // bitmap passed in.
            cache.put(key, ThumbnailUtils.extractThumbnail(bitmap, width, height));
        }
    }
}
