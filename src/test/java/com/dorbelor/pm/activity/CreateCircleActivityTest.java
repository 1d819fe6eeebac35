/*
 * Creates a club through CreateCircleActivity against the test server and checks the stored rows.
 * Setup signs in, starts location updates and waits until a fix lands in the app's preferences;
 * the stored town checked below comes from that fix. The first test fills in the name, notice and
 * type, plus an icon taken by camera and cropped by CropImageActivity. The second test submits an
 * empty form.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.pelnodor.mcrp_student.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.Map;

import campusserver.Store;
import cn.zenlatra.media.LocationHelper;

@RunWith(RobolectricTestRunner.class)
public class CreateCircleActivityTest {
    private CreateCircleActivity form;

    @Before
    public void openForm() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        MCRPStudentApplication app = MCRPStudentApplication.getInstance();
        LocationHelper.init(app); // the fix the app keeps in its preferences (as Chat's "send location" gets it)
        LocationHelper.start();
        // An empty longitude, the default, means no fix has been saved yet.
        TestSupport.waitFor("a location fix", () -> !app.getPreferences().getString("location_lng", "").isEmpty());
        form = Robolectric.buildActivity(CreateCircleActivity.class).setup().get();
    }

    @Test
    public void aNewClubIsCreatedWithTheStudentAsItsOwner() throws Exception {
        ((EditText) form.findViewById(R.id.circle_name)).setText("吉他社");
        ((EditText) form.findViewById(R.id.circle_announcement)).setText("每周三晚排练");
        form.findViewById(R.id.circle_type_layout).performClick(); // 类型
        AlertDialog types = (AlertDialog) ShadowDialog.getLatestDialog();
        // Row 8 of the type list is 影视音乐, and the club is stored with type 203 for it.
        assertEquals("影视音乐", types.getListView().getAdapter().getItem(8));
        shadowOf(types).clickOnItem(8);
        assertEquals("影视音乐", ((TextView) form.findViewById(R.id.circle_type)).getText().toString());
        form.findViewById(R.id.circle_icon).performClick(); // its icon, a photo taken and cropped
        TestSupport.tap(ShadowDialog.getLatestDialog(), "拍照上传");
        Intent camera = shadowOf(form).getNextStartedActivity();
        File photo = new File(((Uri) camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        // The output file's directory may not exist yet, and FileOutputStream fails without it.
        photo.getParentFile().mkdirs();
        ChatTest.photo(photo);
        // The camera result carries no data, so the form must read the file it named.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(form).getNextStartedActivity();
        // Confirms the crop screen with its right button; its result is then returned to the form.
        Robolectric.buildActivity(CropImageActivity.class, crop).setup().get().findViewById(R.id.rightButton).performClick();
        shadowOf(form).receiveResult(crop, Activity.RESULT_OK, null);
        form.findViewById(R.id.rightButton).performClick();
        TestSupport.waitFor("the club to be created", form::isFinishing);
        assertEquals("创建圈子成功", ShadowToast.getTextOfLatestToast());
        Map<String, Object> club = Store.get().find("circles", "name", "吉他社");
        assertEquals("每周三晚排练", club.get("notice"));
        // The town comes from the location fix saved in setup.
        assertEquals("武汉市", club.get("local"));
        assertEquals(203, Store.num(club.get("type")));
        assertTrue(Store.str(club.get("icon")).startsWith("http://127.0.0.1:8280/files/"));
        assertEquals(1001, Store.num(club.get("ownerid")));
        // Exactly one membership row ties user 1001 to the new club, with type 2.
        assertTrue(Store.get().where("circleMembers", r -> Store.same(r.get("circleid"), club.get("id")) && Store.num(r.get("userid")) == 1001 && Store.num(r.get("type")) == 2).size() == 1);
    }

    @Test
    public void aClubWithoutANameIsRefused() {
        form.findViewById(R.id.rightButton).performClick();
        assertEquals("还有必填选项没有填上喔！", ShadowToast.getTextOfLatestToast());
        // The table still holds only the store's two existing clubs.
        assertEquals(2, Store.get().table("circles").size());
    }
}
