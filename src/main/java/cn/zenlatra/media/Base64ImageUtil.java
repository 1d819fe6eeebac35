/*
 * Decodes Base64 text into a Bitmap, turning null, empty or malformed input into null.
 */
package cn.zenlatra.media;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.util.Base64;

public class Base64ImageUtil {
    /** Base64 文本(消息里的缩略图)还原为图片;无法解码时返回 null */
    public Bitmap base64ToBitmap(String base64) {
        if (base64 == null || base64.length() == 0) {
            return null;
        }
        try {
            // android.util.Base64 throws IllegalArgumentException on bad text, while undecodable
            // image bytes make decodeByteArray return null, so both failures end in null.
            byte[] data = Base64.decode(base64, Base64.DEFAULT);
            return BitmapFactory.decodeByteArray(data, 0, data.length);
        } catch (IllegalArgumentException e) {
            return null;
        }
    }
}
