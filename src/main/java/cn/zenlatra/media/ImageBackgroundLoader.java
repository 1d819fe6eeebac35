/*
 * Sets a view's background from an image URL through ImageCache, showing a placeholder resource
 * until the image is available. When a DrawableCallback is present, it is told about each outcome.
 * A null or empty URL shows the placeholder and reports null. A live cached drawable is applied at
 * once. Otherwise the placeholder is shown, null is reported, and the async result later replaces
 * it. So one call can report null first and a drawable afterwards.
 */
package cn.zenlatra.media;

import android.graphics.drawable.Drawable;
import android.view.View;

public class ImageBackgroundLoader {

    private DrawableCallback callback = null;
    /**
     * Each loader owns its own cache, so two loaders do not share in-memory entries.
     */
    private ImageCache imageCache = new ImageCache();

    public void loadBackground(final String url, final View view, int tmpImgId, final boolean isVerifyMD5) {
        if (url == null || url.equals("")) {
            view.setBackgroundResource(tmpImgId);
            if (callback != null) {
                com.lidroid.xutils.util.LogUtils.i("loadImageBackground-2222222222222");
                callback.onDrawableLoaded(null);
            }
            return;
        }
        final Drawable cacheImage = imageCache.loadDrawable(url, isVerifyMD5,
                new ImageCache.ImageLoadCallback() {
                    public void onImageLoaded(Drawable drawable) {
                        // A failed download delivers null, which leaves the placeholder in place
                        // and triggers no callback.
                        if (drawable != null && view != null) {
                            view.setBackgroundDrawable(drawable);
                            if (callback != null) {
                                callback.onDrawableLoaded(drawable);
                            }
                        }
                    }
                });
        // Non-null only on a live soft-reference hit; in that case no task was queued, so the
        // listener above never fires.
        if (cacheImage != null) {
            view.setBackgroundDrawable(cacheImage);
            if (callback != null) {
                callback.onDrawableLoaded(cacheImage);
            }
        } else {
            view.setBackgroundResource(tmpImgId);
            if (callback != null) {
                com.lidroid.xutils.util.LogUtils.i("loadImageBackground-11111111111111111");
                callback.onDrawableLoaded(null);
            }
        }
    }

}
