package com.dorbelor.pm.util;

import android.graphics.Bitmap;

import java.util.HashMap;

public class ImageOptions {
    private static HashMap<String, com.d.a.b.c_2> optionsCache = new HashMap<>();

    public static com.d.a.b.c_2.a_2 defaultBuilder() {
        return (new com.d.a.b.c_2.a_2()).a(false).d(false).a(com.d.a.b.a.d.IN_SAMPLE_POWER_OF_2).a(Bitmap.Config.ARGB_8888).b(true).c(true);
    }

    public static com.d.a.b.c_2.a_2 roundedBuilder(int resId, boolean isRounded) {
        com.d.a.b.c_2.a_2 builder = (new com.d.a.b.c_2.a_2()).a(false).d(false).a(com.d.a.b.a.d.IN_SAMPLE_POWER_OF_2).a(Bitmap.Config.ARGB_8888).b(true).c(true).a(resId).b(resId).c(resId);
        if (isRounded) {
            builder.a(new com.d.a.b.c.c(10));
        }

        return builder;
    }

    public static com.d.a.b.c_2 defaultOptions() {
        return defaultBuilder().a();
    }

    public static com.d.a.b.c_2 roundedOptions(int resId, boolean isRounded) {
        return roundedBuilder(resId, isRounded).a();
    }

    public static com.d.a.b.c_2 layoutOptions(int layoutId) {
        return reusableLayoutOptions(layoutId, true);
    }

    public static com.d.a.b.c_2 reusableLayoutOptions(int layoutId, boolean isReusable) {
        return cachedLayoutOptions(layoutId, layoutId, layoutId, isReusable);
    }

    public static com.d.a.b.c_2 cachedLayoutOptions(int loadingLayoutId, int emptyLayoutId, int failLayoutId, boolean isReusable) {
        com.d.a.b.c_2 options;
        if (!optionsCache.containsKey(loadingLayoutId + "_" + emptyLayoutId + "_" + failLayoutId)) {
            options = (new com.d.a.b.c_2.a_2()).a(loadingLayoutId).b(emptyLayoutId).c(failLayoutId).b(true).c(true).d(true).a();
            if (isReusable) {
                optionsCache.put(loadingLayoutId + "_" + emptyLayoutId + "_" + failLayoutId, options);
            }
        } else {
            options = optionsCache.get(loadingLayoutId + "_" + emptyLayoutId + "_" + failLayoutId);
        }

        return options;
    }
}
