package cn.zenlatra.media;

import android.content.Context;

import com.baidu.mapapi.SDKInitializer;

/**
 * Initializes the Baidu Map SDK
 */
public class MapSdkInitializer {

    /**
     * Initialize BaiduMapSDK for the given context
     */
    public static void init(Context context) {
        SDKInitializer.initialize(context);
    }
}
