/*
 * Loads key-value settings from the bundled config.properties asset into a static map, then copies
 * the server addresses out of it into ApiClient and SessionHolder static fields. initialize must
 * run before those fields are read; getConfigValue returns "" for any unknown key.
 */
package com.dorbelor.pm.util;

import android.app.Application;

import cn.zenlatra.config.SessionHolder;

import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

/**
 * 读取 assets/config.properties 中的应用配置(服务器地址等)
 */
public class AppInitializer {
    private static final Map<String, String> config = new HashMap<String, String>();

    public static void initialize(Application application) {
        Properties properties = new Properties();
        try {
            InputStream in = application.getAssets().open("config.properties");
            try {
                properties.load(new InputStreamReader(in, "UTF-8"));
            } finally {
                in.close();
            }
        } catch (Exception e) {
            // A missing or unreadable file is only logged; the map is then cleared and every
            // lookup returns "".
            e.printStackTrace();
        }
        // Clearing and refilling under the lock keeps a concurrent reader from seeing a
        // half-filled map.
        synchronized (config) {
            config.clear();
            for (String key : properties.stringPropertyNames()) {
                config.put(key, properties.getProperty(key).trim());
            }
        }
        ApiClient.serverUrl = getConfigValue("Http_Server_API");
        ApiClient.otherUrl = getConfigValue("Http_Other_API");
        // Joined as host:port; if both keys are missing the result is just ":".
        SessionHolder.current = getConfigValue("IM_Server_Host") + ":" + getConfigValue("IM_Server_Port");
    }

    public static String getConfigValue(String key) {
        synchronized (config) {
            String value = config.get(key);
            return value == null ? "" : value;
        }
    }
}
