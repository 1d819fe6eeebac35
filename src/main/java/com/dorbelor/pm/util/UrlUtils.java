/*
 * Tells absolute http or https URLs from relative paths, ignoring case and surrounding whitespace;
 * null counts as relative.
 */
package com.dorbelor.pm.util;

public class UrlUtils {
    /** 是否为完整的网络地址(http:// 或 https:// 开头),否则需要拼接服务器地址 */
    public static boolean isAbsoluteUrl(String url) {
        if (url == null) {
            return false;
        }
        String lower = url.trim().toLowerCase();
        return lower.startsWith("http://") || lower.startsWith("https://");
    }
}
