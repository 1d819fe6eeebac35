/*
 * Builds plain GradientDrawables in code: a filled circle of fixed size, or a rectangle with
 * rounded corners.
 */
package com.dorbelor.pm.util;

import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;

public class DrawableUtil {
    /** 直径为 size 像素的实心圆点(如未读提示) */
    public static Drawable createDrawable(int color, int size) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setShape(GradientDrawable.OVAL);
        drawable.setColor(color);
        drawable.setSize(size, size);
        return drawable;
    }

    /** 圆角为 radius 像素的纯色背景 */
    public static Drawable getRoundRectDrawable(int color, int radius) {
        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(color);
        // No size is set, so the drawable stretches to the bounds of the view that uses it as a
        // background.
        drawable.setCornerRadius(radius);
        return drawable;
    }
}
