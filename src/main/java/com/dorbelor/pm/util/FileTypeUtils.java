/*
 * Decides whether a path or url points to an image or a video from its extension, checked against
 * fixed lists.
 */
package com.dorbelor.pm.util;

import java.util.Arrays;
import java.util.List;

/** 按文件名(或网址)的扩展名判断文件类型 */
public class FileTypeUtils {
    private static final List<String> IMAGE = Arrays.asList("jpg", "jpeg", "png", "gif", "bmp", "webp");
    private static final List<String> VIDEO = Arrays.asList("mp4", "3gp", "avi", "mov", "mkv", "wmv", "flv", "rmvb");

    public static boolean isImage(String path) {
        return IMAGE.contains(extension(path));
    }

    public static boolean isVideo(String path) {
        return VIDEO.contains(extension(path));
    }

    /**
     * Cuts off any query string, so "a.png?x=1" yields "png". A dot before the last slash belongs
     * to a folder, so "dir.v1/file" has no extension. The result is lowercased, so "IMG.JPG"
     * counts as an image.
     */
    private static String extension(String path) {
        if (path == null) {
            return "";
        }
        String name = path.trim();
        int query = name.indexOf('?');
        if (query >= 0) {
            name = name.substring(0, query);
        }
        int dot = name.lastIndexOf('.');
        return dot < 0 || dot < name.lastIndexOf('/') ? "" : name.substring(dot + 1).toLowerCase();
    }
}
