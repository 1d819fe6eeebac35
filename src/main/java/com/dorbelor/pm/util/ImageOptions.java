/*
 * Builds Universal Image Loader display options. The builder methods return unbuilt builders
 * preset for memory and disk caching, power-of-two downsampling and ARGB_8888 bitmaps, so callers
 * can add settings before calling build. The options methods build them directly. All
 * placeholder-layout requests go through cachedLayoutOptions, which can keep built options in a
 * static map keyed by the three placeholder ids.
 */
package com.dorbelor.pm.util;

import android.graphics.Bitmap;

import java.util.HashMap;

public class ImageOptions {
    /**
     * Keyed by the string "loading_empty_fail" made of placeholder ids, e.g. "5_5_5" when one id
     * serves all three. Entries are never removed.
     */
    private static HashMap<String, com.nostra13.universalimageloader.core.DisplayImageOptions> optionsCache = new HashMap<>();

    public static com.nostra13.universalimageloader.core.DisplayImageOptions.Builder defaultBuilder() {
        return (new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()).resetViewBeforeLoading(false).considerExifParams(false).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true).cacheOnDisk(true);
    }

    public static com.nostra13.universalimageloader.core.DisplayImageOptions.Builder roundedBuilder(int resId, boolean isRounded) {
        // The same resource shows while loading, for a null or empty URI, and on failure.
        com.nostra13.universalimageloader.core.DisplayImageOptions.Builder builder = (new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()).resetViewBeforeLoading(false).considerExifParams(false).imageScaleType(com.nostra13.universalimageloader.core.assist.ImageScaleType.IN_SAMPLE_POWER_OF_2).bitmapConfig(Bitmap.Config.ARGB_8888).cacheInMemory(true).cacheOnDisk(true).showImageOnLoading(resId).showImageForEmptyUri(resId).showImageOnFail(resId);
        if (isRounded) {
            // Rounds corners with a 10-pixel radius. Otherwise the library's default displayer
            // stays.
            builder.displayer(new com.nostra13.universalimageloader.core.display.RoundedBitmapDisplayer(10));
        }

        return builder;
    }

    public static com.nostra13.universalimageloader.core.DisplayImageOptions defaultOptions() {
        return defaultBuilder().build();
    }

    public static com.nostra13.universalimageloader.core.DisplayImageOptions roundedOptions(int resId, boolean isRounded) {
        return roundedBuilder(resId, isRounded).build();
    }

    public static com.nostra13.universalimageloader.core.DisplayImageOptions layoutOptions(int layoutId) {
        return reusableLayoutOptions(layoutId, true);
    }

    public static com.nostra13.universalimageloader.core.DisplayImageOptions reusableLayoutOptions(int layoutId, boolean isReusable) {
        return cachedLayoutOptions(layoutId, layoutId, layoutId, isReusable);
    }

    public static com.nostra13.universalimageloader.core.DisplayImageOptions cachedLayoutOptions(int loadingLayoutId, int emptyLayoutId, int failLayoutId, boolean isReusable) {
        com.nostra13.universalimageloader.core.DisplayImageOptions options;
        // A cached entry is returned even when isReusable is false. That flag only decides whether
        // a newly built entry is stored.
        if (!optionsCache.containsKey(loadingLayoutId + "_" + emptyLayoutId + "_" + failLayoutId)) {
            // Unlike the builders above, these options honour EXIF orientation and keep the
            // library's default scale type and bitmap config.
            options = (new com.nostra13.universalimageloader.core.DisplayImageOptions.Builder()).showImageOnLoading(loadingLayoutId).showImageForEmptyUri(emptyLayoutId).showImageOnFail(failLayoutId).cacheInMemory(true).cacheOnDisk(true).considerExifParams(true).build();
            if (isReusable) {
                optionsCache.put(loadingLayoutId + "_" + emptyLayoutId + "_" + failLayoutId, options);
            }
        } else {
            options = optionsCache.get(loadingLayoutId + "_" + emptyLayoutId + "_" + failLayoutId);
        }

        return options;
    }
}
