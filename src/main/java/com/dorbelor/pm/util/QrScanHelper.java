/*
 * Opens the QR scanning screen for a result under request code 0, which the calling activity
 * matches in onActivityResult.
 */
package com.dorbelor.pm.util;

import android.app.Activity;
import android.content.Intent;

import com.zxing.activity.CaptureActivity;

public class QrScanHelper {
    public static void openCaptureActivity(Activity context) {
        Intent openCameraIntent = new Intent(context, CaptureActivity.class);
        context.startActivityForResult(openCameraIntent, 0);
    }
}
