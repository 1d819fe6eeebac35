/*
 * Builds paths under the KMsg folder on external storage, one folder per user
 * (KMsg/<userId>/image, audio and video) plus a shared temp folder, and creates each directory the
 * first time it is asked for. It also names new files after the current time, extracts file names
 * from URLs, deletes lists of files and sums the size of a user directory.
 */
package com.dorbelor.pm.util;

import android.os.Environment;

import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.widget.time.DateFormatChecker;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

/** 应用在存储卡上的目录(KMsg/...)与文件命名 */
public class FileUtils {

    private static String dir(String path) {
        File dir = new File(Environment.getExternalStorageDirectory(), "KMsg/" + path);
        // Every path getter goes through here, so asking for any path creates its folder as a side
        // effect.
        if (!dir.exists()) {
            dir.mkdirs();
        }
        return dir.getPath();
    }

    public static boolean isSdCardAvailable() {
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState());
    }

    /** 用户目录 KMsg/用户id */
    public static String getUserDir(long userId) {
        return dir(String.valueOf(userId));
    }

    public static String getImageDir(long userId) {
        return dir(userId + "/image");
    }

    /** 语音文件目录 */
    public static String getMediaDir(long userId) {
        return dir(userId + "/audio");
    }

    public static String getUserVideoDir(long userId) {
        return dir(userId + "/video");
    }

    /** 拍照、裁剪用的临时图片 KMsg/temp/image.jpg */
    public static String getTempImagePath() {
        // One fixed file shared by all users, so each capture or crop overwrites the previous one.
        return dir("temp") + "/image.jpg";
    }

    /** 当前用户图片目录下名为 name 的图片(无扩展名时补 .jpg) */
    public static String getImageFilePath(String name) {
        // Any dot counts as an extension: "abc" becomes "abc.jpg", while "a.b" is kept as is.
        return getImageDir(MCRPStudentApplication.getCurrentUserId()) + "/" + (name.contains(".") ? name : name + ".jpg");
    }

    /** 新拍照片的保存路径 */
    public static String getCameraFilePath() {
        return getImageDir(MCRPStudentApplication.getCurrentUserId()) + "/" + generateFileName();
    }

    /** 以当前时间命名的图片文件名 */
    public static String generateFileName() {
        return timestamp() + ".jpg";
    }

    public static String generateAudioFileName() {
        return timestamp() + ".amr";
    }

    private static String timestamp() {
        // The name has 17 digits, from the year down to milliseconds, so two names made in the
        // same millisecond are identical.
        return new SimpleDateFormat("yyyyMMddHHmmssSSS", Locale.CHINA).format(new Date());
    }

    /** 网址或路径中的文件名 */
    public static String getFileName(String url) {
        // Null yields an empty name. The query string is cut first, so "a/b.jpg?x=1" gives
        // "b.jpg", and a string with no slash is returned whole.
        String path = url == null ? "" : url;
        int query = path.indexOf('?');
        if (query >= 0) {
            path = path.substring(0, query);
        }
        return path.substring(path.lastIndexOf('/') + 1);
    }

    public static void deleteFiles(List<File> files) {
        if (files != null) {
            for (File file : files) {
                if (file != null && file.exists()) {
                    file.delete();
                }
            }
        }
    }

    /** 用户目录所占空间,如 1.5MB */
    public static String getCacheSize(long userId) {
        return DateFormatChecker.formatBytes(sizeOf(new File(getUserDir(userId))));
    }

    private static long sizeOf(File file) {
        if (file.isFile()) {
            return file.length();
        }
        long size = 0;
        // listFiles returns null for a missing or unreadable directory, which then counts as 0
        // bytes.
        File[] children = file.listFiles();
        if (children != null) {
            for (File child : children) {
                size += sizeOf(child);
            }
        }
        return size;
    }
}
