/*
 * Wraps one process-wide location client in static state. init creates the client once, registers
 * the internal listener and applies a fixed option set: high-accuracy mode, gcj02 coordinates,
 * address and device direction requested, and GPS per the flag. The internal listener forwards
 * each non-null location to the single callback set by setLocationCallback. init must run before
 * configure or start, because both use the client and option objects without creating the client.
 */
package cn.zenlatra.media;

import android.content.Context;
import android.util.Log;

import com.baidu.location.BDLocation;
import com.baidu.location.BDLocationListener;
import com.baidu.location.LocationClient;
import com.baidu.location.LocationClientOption;

public class LocationHelper {

    /**
     * Static, so the first context passed to init is kept and later init calls change nothing.
     */
    private static LocationClient locationClient;
    private static LocationClientOption clientOption;
    private static BaiduLocationListener baiduListener = new BaiduLocationListener();
    /**
     * Only one external callback is held; setting another replaces it.
     */
    private static LocationCallback externalListener;

    public static void init(Context context) {
        if (locationClient == null) {
            locationClient = new LocationClient(context);
            registerListener();
            configure(false);
        }
    }

    public static void registerListener() {
        if (locationClient != null) {
            locationClient.registerLocationListener(baiduListener);
        }
    }

    /**
     * Reuses the existing option object and pushes it to the client, so it needs locationClient
     * from init.
     */
    public static void configure(boolean isOpenGps) {
        if (clientOption == null) {
            clientOption = new LocationClientOption();
        }
        // Passes a scan span of 1 together with GPS as requested.
        applyOptions(isOpenGps, 1, 5, 1000);
    }

    public static LocationClientOption getClientOption() {
        return clientOption;
    }

    private static void applyOptions(boolean isOpenGps, int ScanSpan,
                                     int PoiNumber, int PoiDistance) {
        if (clientOption == null) {
            clientOption = new LocationClientOption();
        }

        clientOption.setOpenGps(isOpenGps);
        clientOption.setLocationMode(LocationClientOption.LocationMode.Hight_Accuracy);
        clientOption.setAddrType("all");
        clientOption.setCoorType("gcj02");
        // 设置时间间隔 (ms)
        clientOption.setScanSpan(ScanSpan);

        clientOption.setIsNeedAddress(true);
        clientOption.setNeedDeviceDirect(true);
        // Pushed after every setter so the client receives the complete option set.
        locationClient.setLocOption(clientOption);
    }

    public static void start() {
        // Dereferences clientOption with no null check, so init or configure must have run.
        clientOption.setScanSpan(-1);
        if (locationClient != null) {
            locationClient.start();
        }
        com.lidroid.xutils.util.LogUtils.i("StarLocation");
    }

    public static void stop() {
        if (locationClient != null) {
            locationClient.stop();
            Log.d("baidu", "关闭baidu定位");
        }
    }

    public static class BaiduLocationListener implements BDLocationListener {

        @Override
        public void onReceiveLocation(BDLocation location) {
            // Null locations, and any location arriving while no callback is set, are dropped
            // silently.
            if (location != null && externalListener != null) {
                externalListener.onLocation(location);
            }
        }

    }

    public interface LocationCallback {

        void onLocation(BDLocation location);
    }

    public static void setLocationCallback(LocationCallback listener) {
        // Passing null stops forwarding without unregistering the internal listener.
        externalListener = listener;
    }

}
