/*
 * Has club 1's owner, user 1002, open the settings from the club page, change the notice, set a
 * new picture and view the QR code, then save. The camera step is played by writing a JPEG to the
 * file the camera intent names. Each RESULT_OK is then handed back by hand, in the order the
 * screens were started: camera, crop and finally settings back to the club page. The Store must
 * hold the new notice and an icon served from the test server's files path, and the club page must
 * show the new notice.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.pelnodor.mcrp_student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import campusserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SchoolClubSettingActivityTest {
    @Test
    public void theOwnerChangesTheNoticeAndPictureAndShowsTheQrCode() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn(1002, "7001");
        // 1L keeps the extra a long.
        SchoolClubDetailActivity club = Robolectric.buildActivity(SchoolClubDetailActivity.class, new Intent().putExtra("Circle_Id", 1L)).setup().get();
        TestSupport.waitFor("the club's page", () -> "摄影社".contentEquals(((TextView) club.findViewById(R.id.club_name)).getText()));
        club.findViewById(R.id.rightButton).performClick();
        Intent open = shadowOf(club).getNextStartedActivity();
        SchoolClubSettingActivity settings = Robolectric.buildActivity(SchoolClubSettingActivity.class, open).setup().get();
        ((EditText) settings.findViewById(R.id.club_notice)).setText("本周日外拍");

        settings.findViewById(R.id.ll_club_pic).performClick();
        TestSupport.tap(ShadowDialog.getLatestDialog(), "拍照上传");
        Intent camera = shadowOf(settings).getNextStartedActivity();
        // The photo must sit at the EXTRA_OUTPUT Uri the settings screen handed the camera.
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // Creates the directory so the stream below can open the file.
        photo.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(photo)) {
            // A 64 by 64 blue image at JPEG quality 90 serves only as a decodable picture.
            Bitmap picture = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            picture.eraseColor(Color.BLUE);
            picture.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
        // Reporting the camera as done makes the settings screen start the cropper, taken next.
        shadowOf(settings).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(settings).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        // The cropper's right button confirms the crop, and the test checks it finished before
        // passing its result on.
        cropper.findViewById(R.id.rightButton).performClick();
        assertTrue(cropper.isFinishing());
        // The result data is null, so the settings screen must find the cropped picture without
        // it.
        shadowOf(settings).receiveResult(crop, Activity.RESULT_OK, null);

        settings.findViewById(R.id.ll_club_barcode).performClick();
        QRCodeActivity qr = Robolectric.buildActivity(QRCodeActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // A drawable in the view shows the QR image was produced.
        assertNotNull(((ImageView) qr.findViewById(R.id.iv_qr)).getDrawable());

        settings.findViewById(R.id.rightButton).performClick();
        TestSupport.waitFor("the changes to be saved", settings::isFinishing);
        Map<String, Object> saved = Store.get().find("circles", "id", 1);
        assertEquals("本周日外拍", saved.get("notice"));
        // The prefix shows the picture was uploaded to the test server rather than saved only on
        // the device.
        assertTrue(Store.str(saved.get("icon")).startsWith("http://127.0.0.1:8280/files/"));

        // The club page gets the settings' own result intent and updates its notice from it.
        shadowOf(club).receiveResult(open, Activity.RESULT_OK, shadowOf(settings).getResultIntent());
        assertEquals("本周日外拍", ((TextView) club.findViewById(R.id.club_notice)).getText().toString());
    }
}
