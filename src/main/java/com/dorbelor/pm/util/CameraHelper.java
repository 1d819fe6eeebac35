/*
 * Starts gallery picking, camera capture and the in-app cropping screen with
 * startActivityForResult, each under its own request code that the calling screen matches in
 * onActivityResult. Capture writes to a file Uri built from FileUtils paths and kept in a static
 * field, and getImagePath turns a content Uri from the picker into a file path.
 */
package com.dorbelor.pm.util;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.database.Cursor;
import android.net.Uri;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.widget.Toast;

import com.pelnodor.mcrp_student.R;
import com.dorbelor.pm.activity.CropImageActivity;

import java.io.File;

public final class CameraHelper {
    /**
     * Last output Uri given to a capture intent; it is static, so it is shared by every caller.
     */
    private static Uri cameraUri;

    public static void pickImageFromGallery(Activity activity) {
        try {
            final Intent intent = new Intent(Intent.ACTION_PICK).setType("image/*");
            activity.startActivityForResult(intent, 9162);
        } catch (ActivityNotFoundException e) {
            // Shown when no installed app handles the intent, so the call returns without starting
            // anything.
            Toast.makeText(activity, R.string.crop_error, Toast.LENGTH_SHORT).show();
        }
    }

    public static void takePhoto(Activity activity, Uri outputUri) {
        try {
            Intent captureCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // With EXTRA_OUTPUT the camera writes the full image to outputUri, so the caller reads
            // the file instead of the result intent.
            captureCamera.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            // Stored before the camera starts, so the Uri is already saved when the result comes
            // back.
            setCameraUri(outputUri);
            activity.startActivityForResult(captureCamera, 9163);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(activity, R.string.crop_error, Toast.LENGTH_SHORT).show();
        }
    }

    public static void takePhotoFromFragment(Fragment fragment, Uri outputUri) {
        Intent captureCamera = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
        captureCamera.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
        setCameraUri(outputUri);
        fragment.startActivityForResult(captureCamera, 9163);
    }

    public static Uri getTempImageUri() {
        return Uri.fromFile(new File(FileUtils.getTempImagePath()));
    }

    /**
     * The path FileUtils derives from time decides the file, so the same time string always maps
     * to the same Uri.
     */
    public static Uri getTimedImageUri(String time) {
        return Uri.fromFile(new File(FileUtils.getImageFilePath(time)));
    }

    /**
     * source and output are file paths passed as extras to CropImageActivity, and the crop result
     * is reported under request code 6709.
     */
    public static void startCropImage(Activity activity, String source, String output) {
        final Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("source", source);
        intent.putExtra("output", output);
        activity.startActivityForResult(intent, 6709);
    }

    public static void startCropImageWithTime(Activity activity, String source, String time, int aspectX, int aspectY) {
        final Intent intent = new Intent(activity, CropImageActivity.class);
        intent.putExtra("source", source);
        // The output path is the path of the timed file Uri, so the crop lands in the file that
        // getTimedImageUri(time) names.
        intent.putExtra("output", getTimedImageUri(time).getPath());
        activity.startActivityForResult(intent, 6709);
    }

    public static void setCameraUri(Uri cameraUri) {
        CameraHelper.cameraUri = cameraUri;
    }

    public static String getImagePath(Context context, Uri uri) {
        // Queries only the DATA column, which holds the file path MediaStore keeps for the image.
        final Cursor cursor = context.getContentResolver().query(uri, new String[]{MediaStore.Images.Media.DATA}, null, null, null);
        if (cursor.moveToFirst()) {
            return cursor.getString(cursor.getColumnIndex(MediaStore.Images.Media.DATA));
        }
        // An empty string means the query returned no row.
        return "";
    }

    public static String getErrorMessage() {
        return "读取图片失败,请重试...";
    }
}
