/*
 * Installs a downloaded apk either without user interaction, through the pm command when the app
 * holds the system-only INSTALL_PACKAGES permission, or by opening the system installer screen.
 */
package com.dorbelor.pm.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;

import java.io.File;

/** 安装下载好的新版本 apk */
public class SilentInstaller {
    /** 静默安装失败(无 INSTALL_PACKAGES 权限或 pm 失败)时的返回值 */
    public static final int INSTALL_FAILED_OTHER = -1000000;

    /** 用 pm install 静默安装,只有系统应用有此权限;成功返回 1 */
    public static int installSilent(Context context, String apkPath) {
        if (context.checkCallingOrSelfPermission("android.permission.INSTALL_PACKAGES")
                != PackageManager.PERMISSION_GRANTED) {
            return INSTALL_FAILED_OTHER;
        }
        try {
            // -r replaces an installed copy while keeping its data; only exit code 0 counts as
            // success.
            Process process = Runtime.getRuntime().exec(new String[]{"pm", "install", "-r", apkPath});
            return process.waitFor() == 0 ? 1 : INSTALL_FAILED_OTHER;
        } catch (Exception e) {
            return INSTALL_FAILED_OTHER;
        }
    }

    /** 打开系统的安装界面 */
    public static void installNormal(Context context, String apkPath) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.setDataAndType(Uri.fromFile(new File(apkPath)), "application/vnd.android.package-archive");
        // The context may not be an activity, and starting an activity from another context
        // requires a new task.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
