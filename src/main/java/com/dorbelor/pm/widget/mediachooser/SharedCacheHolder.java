/*
 * A single process-wide instance carrying one public thumbnail cache field. The field stays null
 * until some caller assigns it.
 */
package com.dorbelor.pm.widget.mediachooser;

/** 各选图列表共用的缩略图缓存 */
public class SharedCacheHolder {
    private static final SharedCacheHolder instance = new SharedCacheHolder();
    public BitmapLruCache memoryCache;

    public static SharedCacheHolder getInstance() {
        return instance;
    }
}
