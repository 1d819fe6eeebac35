/*
 * Reads the screen size in pixels from the context's display metrics; the values follow the
 * current orientation.
 */
package com.dorbelor.pm.util;

import android.content.Context;

public class DisplayUtils {
    /** 屏幕宽度(像素) */
    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    /** 屏幕高度(像素) */
    public static int getScreenHeight(Context context) {
        return context.getResources().getDisplayMetrics().heightPixels;
    }
}
