/*
 * Holds a public redirecting flag and a RedirectCallBack slot that callers set through setCallBack
 * or read straight from the public field.
 */
package com.dorbelor.pm.util;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.widget.ImageView;

import java.util.HashMap;
import java.util.List;

public class MessageNotifier {

    public boolean redirecting = false;

    public RedirectCallBack callBack;

    /**
     * onRedirect takes no arguments and returns nothing, so the listener must get any data it
     * needs from its own state.
     */
    public interface RedirectCallBack {
        public void onRedirect();
    }

    public void setCallBack(RedirectCallBack callBack) {
        this.callBack = callBack;
    }

    public void sendMessage(Context context, String jid, String message) {

    }

    public void showHeadImage(Context context, String jid, String message, ImageView imageView, HashMap<String, Drawable> headImageMapView, HashMap<String, List<ImageView>> headImageViewListMap) {

    }

}
