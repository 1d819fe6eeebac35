// Plain stand-in for the Baidu Location SDK (a device service, not rebuilt): start() delivers, on the main thread,
// one fix for the place named in the app's assets/config.properties (Location_Latitude, Location_Longitude,
// Location_Province, Location_City); with no latitude/longitude there it delivers a failed fix (server error, 0/0).
package com.baidu.location;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;
import java.util.Properties;

public class LocationClient {
    private static final int TYPE_SERVER_ERROR = 167; // BDLocation.TypeServerError in the real SDK

    private final Context context;
    private final List<BDLocationListener> listeners = new ArrayList<BDLocationListener>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private LocationClientOption option = new LocationClientOption();
    private boolean started;

    private final Runnable deliver = new Runnable() {
        @Override
        public void run() {
            if (!started) {
                return;
            }
            BDLocation location = readLocation();
            for (BDLocationListener listener : new ArrayList<BDLocationListener>(listeners)) {
                listener.onReceiveLocation(location);
            }
        }
    };

    public LocationClient(Context context) {
        this.context = context;
    }

    public void registerLocationListener(BDLocationListener listener) {
        if (listener != null && !listeners.contains(listener)) {
            listeners.add(listener);
        }
    }

    public void setLocOption(LocationClientOption option) {
        this.option = option;
    }

    /**
     * This stub posts a single fix read from assets and never uses the stored option's scan span.
     * The Baidu SDK instead locates the device and, with a scan span of at least 1000 ms, keeps
     * delivering fixes until stop.
     */
    public void start() {
        started = true;
        handler.removeCallbacks(deliver);
        handler.post(deliver);
    }

    public void stop() {
        started = false;
        handler.removeCallbacks(deliver);
    }

    private BDLocation readLocation() {
        Properties p = new Properties();
        try {
            InputStream in = context.getAssets().open("config.properties");
            try {
                p.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // no settings file: a failed fix below
        }
        BDLocation location = new BDLocation();
        String lat = p.getProperty("Location_Latitude", "").trim();
        String lng = p.getProperty("Location_Longitude", "").trim();
        try {
            location.latitude = lat.isEmpty() ? 0 : Double.parseDouble(lat);
            location.longitude = lng.isEmpty() ? 0 : Double.parseDouble(lng);
            location.locType = lat.isEmpty() || lng.isEmpty() ? TYPE_SERVER_ERROR : BDLocation.TypeNetWorkLocation;
        } catch (NumberFormatException e) {
            location.latitude = 0;
            location.longitude = 0;
            location.locType = TYPE_SERVER_ERROR;
        }
        location.province = p.getProperty("Location_Province", "").trim();
        location.city = p.getProperty("Location_City", "").trim();
        return location;
    }
}
