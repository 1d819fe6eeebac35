/*
 * Reads version details about this app and about apk files on disk through PackageManager. Failed
 * lookups fall back to 0 for version codes and an empty string for names instead of throwing, so
 * callers can compare versions without null checks.
 */
package com.dorbelor.pm.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import java.util.HashMap;
import java.util.Map;

/** 本应用及安装包(apk)的版本信息 */
public class AppInfoUtils {
    /**
     * Returns null when the package is not found, so the getters below can substitute their
     * defaults.
     */
    private static PackageInfo ownInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    /**
     * Uses the application label, which may come from a string resource, not the package name.
     */
    public static String getAppName(Context context) {
        return context.getApplicationInfo().loadLabel(context.getPackageManager()).toString();
    }

    public static int getVersionCode(Context context) {
        PackageInfo info = ownInfo(context);
        return info == null ? 0 : info.versionCode;
    }

    public static String getVersionName(Context context) {
        PackageInfo info = ownInfo(context);
        return info == null || info.versionName == null ? "" : info.versionName;
    }

    /** apkPath 是否是可以解析的安装包 */
    public static boolean isValidApk(Context context, String apkPath) {
        return context.getPackageManager().getPackageArchiveInfo(apkPath, 0) != null;
    }

    /** 安装包的 packageName、versionCode、versionName;无法解析时 versionCode 为 0 */
    public static Map<String, Object> getApkInfo(Context context, String apkPath) {
        // All three keys are present in every case; for a file that cannot be parsed the values
        // are "", 0 and "". versionCode is stored boxed as an Integer.
        Map<String, Object> map = new HashMap<String, Object>();
        PackageInfo info = context.getPackageManager().getPackageArchiveInfo(apkPath, 0);
        map.put("packageName", info == null ? "" : info.packageName);
        map.put("versionCode", info == null ? 0 : info.versionCode);
        map.put("versionName", info == null || info.versionName == null ? "" : info.versionName);
        return map;
    }
}
