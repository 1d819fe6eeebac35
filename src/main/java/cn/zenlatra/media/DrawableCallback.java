/*
 * Callback interface that receives a loaded Drawable through onDrawableLoaded.
 */
package cn.zenlatra.media;

import android.graphics.drawable.Drawable;

public interface DrawableCallback {
    void onDrawableLoaded(Drawable drawable);
}
