/*
 * Walks through editing one's own profile. Setup signs in, opens the main screen, reaches the
 * fourth tab and opens MyBasicInfoActivity, then pauses and stops the main screen so it can be
 * restarted later to show refreshed data. One test changes the background, avatar, nickname and
 * gender, checking the stored preference, the server's user row and the main screen's name; the
 * other checks that a long signature is cut to twenty characters. No camera or crop app runs under
 * Robolectric, so picture writes a JPEG where each intent asks for output, and receiveResult hands
 * the result back. open checks which screen an intent targets and then builds it.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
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
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.pelnodor.mcrp_student.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Map;

import campusserver.Store;

/** My profile, from the main screen's fourth tab. */
@RunWith(RobolectricTestRunner.class)
public class MyOtherInfoActivityTest {
    /**
     * Application singleton, read for preferences, the account and the loaded user info.
     */
    private final MCRPStudentApplication app = MCRPStudentApplication.getInstance();
    /**
     * The controller is kept, not just the activity, so the test can later stop, restart and
     * resume the main screen.
     */
    private ActivityController<MCRPStudentMainActivity> main;
    private MyBasicInfoActivity basic;

    @Before
    public void openMyProfile() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        // This account string is the prefix of the background preference key read in the first
        // test.
        app.setAccount("700120150001"); // as logging in leaves it
        main = Robolectric.buildActivity(MCRPStudentMainActivity.class).setup();
        // Waits until the main screen has loaded the signed-in user's info before tapping through
        // it.
        TestSupport.waitFor("my information", () -> app.getUserInfo().getOwnerid() == 1001);
        main.get().findViewById(R.id.btn_setting).performClick();
        // The fourth tab's item exists only after the settings button is clicked, so the test
        // polls for it.
        TestSupport.waitFor("the fourth tab", () -> main.get().findViewById(R.id.ll_my) != null);
        main.get().findViewById(R.id.ll_my).performClick();
        basic = open(MyBasicInfoActivity.class, main.get());
        // Moves the main screen to stopped, as if the profile screen covered it; the first test
        // restarts it at the end.
        main.pause().stop();
    }

    @Test
    public void iChangeMyBackgroundAvatarNicknameAndGender() throws Exception {
        basic.findViewById(R.id.tv_change_bg).performClick(); // the background: camera, then the system crop
        // TestSupport.tap picks the dialog option by its visible text.
        TestSupport.tap(ShadowDialog.getLatestDialog(), "拍照上传");
        Intent camera = shadowOf(basic).getNextStartedActivity();
        // The image is written before the result is delivered, so the file at the requested path
        // exists when the screen handles it.
        picture(camera);
        shadowOf(basic).receiveResult(camera, Activity.RESULT_OK, null);
        Intent crop = shadowOf(basic).getNextStartedActivity();
        assertEquals("com.android.camera.action.CROP", crop.getAction());
        picture(crop);
        // The crop result comes with an empty Intent rather than null.
        shadowOf(basic).receiveResult(crop, Activity.RESULT_OK, new Intent());
        // The chosen background is kept as a URI string under the account-prefixed key; the empty
        // default makes the next check fail, with the stored value as its message.
        String bg = app.getPreferences().getString("700120150001_center_bg", "");
        assertTrue(bg, new File(Uri.parse(bg).getPath()).exists());
        ImageView bgView = basic.findViewById(R.id.iv_change_bg);
        TestSupport.waitFor("the new background", () -> bgView.getDrawable() != null);

        basic.findViewById(R.id.rightButton).performClick();
        MyOtherInfoActivity other = open(MyOtherInfoActivity.class, basic);
        other.findViewById(R.id.llyt_head_icon).performClick(); // the avatar: camera, CropImageActivity, upload
        TestSupport.tap(ShadowDialog.getLatestDialog(), "拍照上传");
        camera = shadowOf(other).getNextStartedActivity();
        picture(camera);
        shadowOf(other).receiveResult(camera, Activity.RESULT_OK, null);
        crop = shadowOf(other).getNextStartedActivity();
        // The avatar goes through the app's own CropImageActivity instead of the system crop; its
        // right button confirms, then the result is handed back by hand.
        open(CropImageActivity.class, crop).findViewById(R.id.rightButton).performClick();
        shadowOf(other).receiveResult(crop, Activity.RESULT_OK, null);
        Map<String, Object> me = Store.get().userById(1001);
        // The test keeps polling this same map, so it relies on the map showing later server
        // changes; the upload is done once the icon is a URL under the server's files path.
        TestSupport.waitFor("the avatar on the server", () -> Store.str(me.get("icon")).startsWith("http://127.0.0.1:8280/files/"));

        other.findViewById(R.id.llyt_nickname).performClick();
        UserInfoDetailsActivity nickname = open(UserInfoDetailsActivity.class, other);
        ((EditText) nickname.findViewById(R.id.nickname_edit)).setText("张同学");
        nickname.findViewById(R.id.rightButton).performClick();
        TestSupport.waitFor("the nickname saved", nickname::isFinishing);
        other.findViewById(R.id.llyt_gender).performClick();
        UserInfoDetailsActivity gender = open(UserInfoDetailsActivity.class, other);
        // Ticking the female box saves at once, with no confirm button, and the screen finishes.
        gender.findViewById(R.id.cb_female).performClick();
        TestSupport.waitFor("the gender saved", gender::isFinishing);

        assertEquals("张同学", me.get("nickname")); // what logging in again reads (user/getMyInfo)
        // In this flow, choosing female is stored as sex 0 on the server.
        assertEquals(0L, Store.num(me.get("sex")));
        // Restarting and resuming the main screen makes it show the new nickname.
        main.restart().resume();
        assertEquals("张同学", ((TextView) main.get().findViewById(R.id.name)).getText().toString());
    }

    @Test
    public void aSignatureLongerThanTwentyCharactersIsCutShort() {
        basic.findViewById(R.id.llyt_signature).performClick();
        UserInfoDetailsActivity signature = open(UserInfoDetailsActivity.class, basic);
        ((EditText) signature.findViewById(R.id.signature_edit)).setText("每天进步一点点，坚持就是胜利，明天会更好的哈哈");
        // The warning toast appears as soon as the over-long text is set, before anything is
        // saved.
        assertEquals(app.getString(R.string.prompt_edit_signature_again), ShadowToast.getTextOfLatestToast());
        signature.findViewById(R.id.rightButton).performClick();
        TestSupport.waitFor("the signature saved", signature::isFinishing);
        // The 23-character input is saved as its first twenty characters; the last three are
        // dropped.
        assertEquals("每天进步一点点，坚持就是胜利，明天会更好", Store.get().userById(1001).get("info"));
    }

    /** The screen the last activity started, set up. */
    private static <T extends Activity> T open(Class<T> screen, Activity from) {
        // Each call consumes the next started intent, so calls must follow the order in which the
        // screens were started.
        return open(screen, shadowOf(from).getNextStartedActivity());
    }

    private static <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Fails before building if the intent targets another screen.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** What the camera or the system crop does: a picture at the intent's output. */
    private static void picture(Intent intent) throws Exception {
        // EXTRA_OUTPUT must be a file Uri; its parent directories are created in case they do not
        // exist yet.
        File file = new File(((Uri) intent.getParcelableExtra(MediaStore.EXTRA_OUTPUT)).getPath());
        file.getParentFile().mkdirs();
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Any decodable image is enough: a 64 by 64 solid blue bitmap, saved as JPEG at
            // quality 90.
            Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(Color.BLUE);
            bitmap.compress(Bitmap.CompressFormat.JPEG, 90, out);
        }
    }
}
