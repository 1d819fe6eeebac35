/*
 * Sets up the Universal Image Loader and hands out display options. init builds a configuration
 * through getLoaderConfig, createConfig and newConfigBuilder and installs it in the ImageLoader
 * singleton. It must run before images are loaded through that singleton. The getDisplayOptions
 * overloads all end in the four-argument form. That form builds options with memory, disk and EXIF
 * handling, and can keep them in a static cache keyed by the three placeholder ids.
 */
package cn.zenlatra.media;

import android.content.Context;

import com.nostra13.universalimageloader.core.DisplayImageOptions;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.nostra13.universalimageloader.core.ImageLoaderConfiguration;

import java.util.HashMap;

public class ImageConfigs {
    /**
     * Keyed by loading, empty and fail ids joined with underscores, so getDisplayOptions(7) uses
     * key 7_7_7; entries are never removed.
     */
    private static HashMap<String, DisplayImageOptions> optionsCache = new HashMap<String, DisplayImageOptions>();

    /**
     * Uses the non-logging configuration; to get debug logs, call createConfig with true and pass
     * the result to ImageLoader yourself.
     */
    public static void init(Context context) {
        ImageLoader.getInstance().init(
                getLoaderConfig(context));
    }

    public static ImageLoaderConfiguration getLoaderConfig(Context context) {
        return createConfig(context, false);
    }

    public static ImageLoaderConfiguration createConfig(Context context, boolean isWriteLog) {
        ImageLoaderConfiguration.Builder builder = newConfigBuilder(context);
        if (isWriteLog) {
            builder.writeDebugLogs();
        }
        ImageLoaderConfiguration config = builder.build();
        return config;
    }

    public static ImageLoaderConfiguration.Builder newConfigBuilder(Context context) {
        // Loads with thread priority 3 in FIFO order and keeps one size of each image in memory.
        // The disk cache is 50 * 1024 * 1024 = 52,428,800 bytes, with MD5 file names.
        ImageLoaderConfiguration.Builder builder = new ImageLoaderConfiguration.Builder(context)
                .threadPriority(3).tasksProcessingOrder(com.nostra13.universalimageloader.core.assist.QueueProcessingType.FIFO)
                .denyCacheImageMultipleSizesInMemory().diskCacheSize(50 * 1024 * 1024)
                .diskCacheFileNameGenerator(new com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator());
        return builder;
    }


    /**
     * Uses one id for loading, empty and failed images and marks the options reusable.
     */
    public static DisplayImageOptions getDisplayOptions(int layoutId) {
        return getDisplayOptions(layoutId, true);
    }

    public static DisplayImageOptions getDisplayOptions(int layoutId, boolean isReusable) {
        return getDisplayOptions(layoutId, layoutId, layoutId,
                isReusable);
    }

    public static DisplayImageOptions getDisplayOptions(int loadingLayoutId, int emptyLayoutId,
                                                   int failLayoutId, boolean isReusable) {
        DisplayImageOptions options = null;
        // isReusable only decides whether new options are stored. Options already cached for the
        // key are returned even when isReusable is false.
        if (!optionsCache.containsKey(loadingLayoutId + "_" + emptyLayoutId
                + "_" + failLayoutId)) {
            options = new DisplayImageOptions.Builder()
                    .showImageOnLoading(loadingLayoutId).showImageForEmptyUri(emptyLayoutId).showImageOnFail(failLayoutId).cacheInMemory(true)
                    .cacheOnDisk(true).considerExifParams(true).build();
            // Non-reusable options are built again on every call until a reusable call with the
            // same ids stores one.
            if (isReusable)
                optionsCache.put(loadingLayoutId + "_" + emptyLayoutId + "_"
                        + failLayoutId, options);
        } else {
            options = optionsCache.get(loadingLayoutId + "_" + emptyLayoutId
                    + "_" + failLayoutId);
        }
        return options;
    }

}
