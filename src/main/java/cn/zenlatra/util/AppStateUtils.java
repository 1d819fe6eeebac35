/*
 * Decides whether this app is in the foreground by scanning the running processes for one named
 * after the package.
 */
package cn.zenlatra.util;

import android.app.ActivityManager;
import android.content.Context;

import java.util.List;

public class AppStateUtils {
    /** 本应用是否在前台运行 */
    public static boolean isAppOnForeground(Context context) {
        ActivityManager manager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
        List<ActivityManager.RunningAppProcessInfo> processes = manager == null ? null : manager.getRunningAppProcesses();
        // No ActivityManager or no process list is reported as background.
        if (processes == null) {
            return false;
        }
        String packageName = context.getPackageName();
        for (ActivityManager.RunningAppProcessInfo process : processes) {
            // Only a process whose name equals the package name can match, so processes with other
            // names never count, and it must also have foreground importance.
            if (process.processName.equals(packageName)
                    && process.importance == ActivityManager.RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
                return true;
            }
        }
        return false;
    }
}
