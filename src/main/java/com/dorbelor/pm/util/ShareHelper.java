/*
 * Packs a page's share data into a JSONObject with title, desc, imgUrl and link keys and hands it
 * to the share library's singleton, which then opens its share panel over the activity.
 */
package com.dorbelor.pm.util;

import android.app.Activity;

import org.json.JSONException;
import org.json.JSONObject;

/** 网页里的"分享":交给友盟分享面板 */
public class ShareHelper {
    private final Activity activity;

    public ShareHelper(Activity activity) {
        this.activity = activity;
    }

    public void showSharePanel(String url, String title, String content, String imageUrl) {
        JSONObject obj = new JSONObject();
        try {
            obj.put("title", title);
            obj.put("desc", content);
            // A null image becomes "" so the imgUrl key is always present.
            obj.put("imgUrl", imageUrl == null ? "" : imageUrl);
            obj.put("link", url);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        com.social.share.ShareHelper share = com.social.share.ShareHelper.getInstance();
        share.register(activity);
        share.shareContent(activity, obj);
        share.getController().openShare(activity, false);
    }
}
