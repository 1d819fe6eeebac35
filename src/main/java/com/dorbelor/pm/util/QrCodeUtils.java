/*
 * Reads app QR payloads and renders strings as QR bitmaps through EncodingHandler, returning null
 * instead of throwing for every failure it catches.
 */
package com.dorbelor.pm.util;

import android.graphics.Bitmap;

import com.zxing.encoding.EncodingHandler;

import org.json.JSONException;
import org.json.JSONObject;

public class QrCodeUtils {

    /**
     * Returns null when the prefix is missing, the JSON cannot be parsed or lacks its "t" or "v"
     * key, or the type is not 1.
     */
    public static String parseQrContent(String code) {

        if (code.startsWith("nhva#")) {
            // The part after the "nhva#" prefix is JSON; type 1 carries its value in "v"
            String content = code.substring(5);
            try {
                JSONObject jobj = new JSONObject(content);
                if (jobj.getInt("t") == 1) {
                    return jobj.getString("v");
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        return null;
    }

    public static Bitmap createQrBitmap(final String content) {
        try {
            // Empty content returns null without encoding anything; otherwise the code is drawn at
            // a fixed size of 350.
            if (!content.equals("")) {
                return EncodingHandler.createQRCode(content, 350);
            }
        } catch (com.google.zxing.WriterException e) {
            e.printStackTrace();
        }
        return null;
    }

    public static Bitmap createQrBitmapWithSize(final String content, int size) {
        try {
            // Same as createQrBitmap, except that the size comes from the caller.
            if (!content.equals("")) {
                return EncodingHandler.createQRCodeOfSize(content, size);
            }
        } catch (com.google.zxing.WriterException e) {
            e.printStackTrace();
        }
        return null;
    }
}
