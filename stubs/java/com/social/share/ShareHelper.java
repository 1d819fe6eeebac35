// Plain stand-in for the in-house wrapper around the Umeng social share SDK (a share service, not rebuilt): shares nothing.
package com.social.share;

import android.app.Activity;

import com.umeng.socialize.controller.UMSocialService;

import org.json.JSONObject;

public class ShareHelper {
    private static final ShareHelper INSTANCE = new ShareHelper();
    private final UMSocialService controller = new UMSocialService();

    public static ShareHelper getInstance() {
        return INSTANCE;
    }

    public void register(Activity activity) {
    }

    public UMSocialService getController() {
        return controller;
    }

    public void shareContent(Activity activity, JSONObject content) {
    }
}
