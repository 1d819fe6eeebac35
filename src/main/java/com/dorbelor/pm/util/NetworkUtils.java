/*
 * Reports network connectivity by passing the application context to KMsgUtils.isNetworkConnected.
 */
package com.dorbelor.pm.util;

import android.content.Context;

import cn.zenlatra.kmsg.utils.KMsgUtils;

public class NetworkUtils {
    /** 当前是否有可用的网络连接 */
    public static boolean isNetworkAvailable(Context context) {
        return KMsgUtils.isNetworkConnected(context.getApplicationContext());
    }
}
