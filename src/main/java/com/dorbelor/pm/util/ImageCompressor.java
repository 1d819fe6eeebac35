/*
 * Shrinks images before upload or sending: each path is decoded with power-of-two subsampling
 * bounded by MAX_SIDE, re-encoded as JPEG in memory, and written to a file whose parent folders
 * are created as needed. Methods return false or null on failure rather than throwing.
 */
package com.dorbelor.pm.util;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/** 上传、发送前压缩图片 */
public class ImageCompressor {
    private static final int MAX_SIDE = 1280;

    /** 以 JPEG 质量 quality(0-100)把 src 压缩到 dst */
    public static boolean compressWithQuality(int quality, String src, String dst) {
        Bitmap bitmap = decode(src, MAX_SIDE);
        return bitmap != null && write(encode(bitmap, quality), dst);
    }

    /** 把 src 压缩到不超过 maxKb 千字节(质量最低降到 10)后写入 dst */
    public static boolean compressToSize(String src, String dst, int maxKb) {
        Bitmap bitmap = decode(src, MAX_SIDE);
        if (bitmap == null) {
            return false;
        }
        int quality = 90;
        byte[] data = encode(bitmap, quality);
        // Steps quality 90, 80, and so on down to 10, re-encoding each time; if the result is
        // still over maxKb at 10 it is written anyway.
        while (data.length > maxKb * 1024 && quality > 10) {
            quality -= 10;
            data = encode(bitmap, quality);
        }
        return write(data, dst);
    }

    /** 把图片存为 dir/name,返回文件路径;失败返回 null */
    public static String compressBitmap(Bitmap bitmap, File dir, String name) {
        if (bitmap == null) {
            return null;
        }
        // The result of mkdirs is not checked; a missing folder shows up as a failed write and a
        // null return.
        dir.mkdirs();
        File file = new File(dir, name);
        return write(encode(bitmap, 80), file.getPath()) ? file.getPath() : null;
    }

    /** 按采样率解码,使最长边不超过约 maxSide */
    private static Bitmap decode(String path, int maxSide) {
        if (path == null) {
            return null;
        }
        BitmapFactory.Options options = new BitmapFactory.Options();
        // The first pass reads only the width and height, no pixels.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);
        int sample = 1;
        // Doubles while halving again would still leave the long side at least maxSide: a 5000 px
        // side gives sample 2 (2500 px), since 5000/4 is 1250, so the decoded side can reach
        // nearly twice maxSide. An unreadable file reports -1 sizes, keeps sample 1, and the
        // second decode returns null.
        while (Math.max(options.outWidth, options.outHeight) / (sample * 2) >= maxSide) {
            sample *= 2;
        }
        options.inJustDecodeBounds = false;
        options.inSampleSize = sample;
        return BitmapFactory.decodeFile(path, options);
    }

    private static byte[] encode(Bitmap bitmap, int quality) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.JPEG, quality, out);
        return out.toByteArray();
    }

    private static boolean write(byte[] data, String path) {
        try {
            File parent = new File(path).getParentFile();
            if (parent != null) {
                parent.mkdirs();
            }
            FileOutputStream out = new FileOutputStream(path);
            try {
                out.write(data);
            } finally {
                out.close();
            }
            return true;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        }
    }
}
