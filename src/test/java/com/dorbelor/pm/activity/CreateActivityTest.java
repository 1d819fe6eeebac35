/*
 * Checks publishing a club activity through CreateActivity, which is opened from
 * CreateActivityType for circle 1 by picking the type grid's item 2. The full path takes a camera
 * photo and crops it, then fills the name, start and end times one year ahead and the place. The
 * stored activity must have type 403, circle 1, a start in next year and an uploaded .jpg. The
 * other test submits first without a name, then without a start time, and expects each refusal
 * toast and no new row.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.MediaStore;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.widget.time.WheelView;
import com.pelnodor.mcrp_student.R;

import java.io.FileOutputStream;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import campusserver.Store;

/** A club member publishes a lecture from the club's page (CreateActivityType [circleid]), with a photo taken and cropped. */
@RunWith(RobolectricTestRunner.class)
public class CreateActivityTest {
    private CreateActivity create;

    @Before
    public void openForm() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        // circleid is passed as a long extra. Item 2 of the type grid leads to the form whose
        // stored acttype is checked as 403 below.
        CreateActivityType types = Robolectric.buildActivity(CreateActivityType.class, new Intent().putExtra("circleid", 1L)).setup().get();
        ((AdapterView<?>) types.findViewById(R.id.gridView)).performItemClick(null, 2, 0);
        create = Robolectric.buildActivity(CreateActivity.class, shadowOf(types).getNextStartedActivity()).setup().get();
    }

    /** Taps into the field and types the text. */
    private void type(int id, String text) {
        // Focus is requested before the text is set, so the field is handled as if tapped into.
        create.findViewById(id).requestFocus();
        ((TextView) create.findViewById(id)).setText(text);
    }

    /** Opens the field's time picker, turns its year wheel one on (from now) and confirms. */
    private void pickNextYear(int id) {
        create.findViewById(id).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        // The year wheel is found by layout position: the first child of the first child of the
        // confirm button's parent.
        WheelView year = (WheelView) ((ViewGroup) ((ViewGroup) picker.findViewById(R.id.timePicker_confirm).getParent()).getChildAt(0)).getChildAt(0);
        // The wheel starts at the current date, so one item on gives next year.
        year.setCurrentItem(year.getCurrentItem() + 1);
        picker.findViewById(R.id.timePicker_confirm).performClick();
    }

    @Test
    public void publishesTheLectureWithItsUploadedPhoto() throws Exception {
        ((AdapterView<?>) create.findViewById(R.id.gridview)).performItemClick(null, 0, 0);
        // Item 0 of the photo grid opens the choice dialog, whose 拍照上传 entry starts the camera.
        TestSupport.tap(ShadowDialog.getLatestDialog(), "拍照上传");
        Intent camera = shadowOf(create).getNextStartedActivity();
        // A 640×480 JPEG is written to the path the camera intent names in EXTRA_OUTPUT, and
        // RESULT_OK is then returned with an empty intent.
        try (FileOutputStream photo = new FileOutputStream(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath())) {
            Bitmap.createBitmap(640, 480, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.JPEG, 90, photo);
        }
        shadowOf(create).receiveResult(camera, Activity.RESULT_OK, new Intent());
        // The camera result starts CropImageActivity. Its confirm button sets the result code that
        // is handed back to the crop request, with no data.
        Intent crop = shadowOf(create).getNextStartedActivity();
        CropImageActivity cropper = Robolectric.buildActivity(CropImageActivity.class, crop).setup().get();
        cropper.findViewById(R.id.rightButton).performClick();
        shadowOf(create).receiveResult(crop, shadowOf(cropper).getResultCode(), null);

        type(R.id.act_name, "算法竞赛经验分享");
        pickNextYear(R.id.act_begin_time);
        pickNextYear(R.id.act_end_time);
        type(R.id.act_place, "图书馆报告厅");
        create.findViewById(R.id.rightButton).performClick();
        // Two activities exist before the test, so a third row means the form was stored.
        TestSupport.waitFor("the new activity", () -> Store.get().table("activities").size() == 3);
        Map<String, Object> made = Store.get().find("activities", "actname", "算法竞赛经验分享");
        assertEquals(403, Store.num(made.get("acttype")));
        assertEquals(1, Store.num(made.get("circleid")));
        // getYear() + 1 is added as numbers before the dash is joined on, so the prefix is next
        // year's number followed by '-'.
        assertTrue(made.get("actstarttime").toString().startsWith(java.time.LocalDate.now().getYear() + 1 + "-"));
        // actpic must be a single server file URL ending in .jpg, since [^,]+ rules out a
        // comma-joined list.
        assertTrue(made.get("actpic").toString().matches("http://127\\.0\\.0\\.1:8280/files/[^,]+\\.jpg"));
        TestSupport.waitFor("the form to close", create::isFinishing);
    }

    @Test
    public void aMissingNameOrStartTimeIsRefused() {
        create.findViewById(R.id.rightButton).performClick();
        assertEquals("活动名称不能忘记写上哦！", ShadowToast.getTextOfLatestToast());
        type(R.id.act_name, "算法竞赛经验分享");
        create.findViewById(R.id.rightButton).performClick();
        assertEquals("活动开始时间不能忘记写上哦！", ShadowToast.getTextOfLatestToast());
        // The refused attempts leave the table at its two existing rows.
        assertEquals(2, Store.get().table("activities").size());
    }
}
