/*
 * Tests the settings screens. For a student without a mobile it binds one from the main screen's
 * prompt, trying a wrong code first and leaving before the answer comes, then shows, changes and
 * unbinds it from my information. Other tests toggle the message switches and check the about page
 * and its QR code. open waits for the next started activity, checks its class and builds it, so
 * each step follows the intent the app really starts. fromMyTab starts the server, signs in user
 * 1001 and taps a row of the fourth tab; it is public static and usable from other test classes.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Notification;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.google.zxing.BinaryBitmap;
import com.google.zxing.DecodeHintType;
import com.google.zxing.RGBLuminanceSource;
import com.google.zxing.common.HybridBinarizer;
import com.google.zxing.qrcode.QRCodeReader;
import com.pelnodor.mcrp_student.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import campusserver.Store;

/** Binding a mobile from the main screen's prompt, then seeing it, to change or unbind, from my information; message settings; about. */
@RunWith(RobolectricTestRunner.class)
public class SettingDetailActivityTest {
    @Test
    public void theMainScreensPromptLeadsToBindingAMobileThatMyInformationThenShowsAndUnbinds() {
        TestSupport.startServer();
        TestSupport.signIn(1004, "7001"); // a student without a mobile
        MCRPStudentMainActivity main = Robolectric.buildActivity(MCRPStudentMainActivity.class).setup().get();
        // The prompt is shown only once the main screen has learned that the student has no
        // mobile, so this waits for a dialog that is actually showing.
        TestSupport.waitFor("the prompt", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        TestSupport.tap(ShadowDialog.getLatestDialog(), "前去绑定");
        SettingDetailActivity setting = open(SettingDetailActivity.class, main);
        TestSupport.tap(setting.findViewById(R.id.btn_bind_mobile), "绑定手机"); // the top bar reads the same
        Intent toBind = shadowOf(setting).getNextStartedActivity();
        assertEquals(UserInfoDetailsActivity.class.getName(), toBind.getComponent().getClassName());
        ActivityController<UserInfoDetailsActivity> binding = Robolectric.buildActivity(UserInfoDetailsActivity.class, toBind).setup();
        UserInfoDetailsActivity bind = binding.get();
        ((EditText) bind.findViewById(R.id.et_phonenumber)).setText("13900000004");
        TestSupport.tap(bind.getWindow().getDecorView(), "获取验证码");
        // Reads the code the test server issued for that number after the request above.
        String code = TestSupport.smsCode("13900000004");
        ((EditText) bind.findViewById(R.id.et_code)).setText("0"); // a wrong code first
        bind.findViewById(R.id.btn_bind_finish).performClick();
        // The wrong code is refused with a toast, and the binding screen stays open for a second
        // try.
        TestSupport.waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) bind.findViewById(R.id.et_code)).setText(code);
        bind.findViewById(R.id.btn_bind_finish).performClick();
        binding.pause().stop().destroy(); // the student leaves before the answer comes: the bind still goes on to my information
        // Although the binding screen has been destroyed, it is expected to start my information
        // once the answer arrives; open waits for that intent.
        MyOtherInfoActivity other = open(MyOtherInfoActivity.class, bind);
        // The Store shows the number was saved on the server, not only displayed.
        assertEquals("13900000004", Store.get().userById(1004).get("mobile"));
        assertEquals("13900000004", ((TextView) other.findViewById(R.id.tv_mobile)).getText().toString());

        other.findViewById(R.id.llyt_bind_mobile).performClick(); // now to change it
        SettingDetailActivity change = open(SettingDetailActivity.class, other);
        assertEquals("13900000004", ((TextView) change.findViewById(R.id.binded_mobile_phone)).getText().toString());
        // With a mobile bound, the bind button reads as the change-mobile label.
        assertEquals(change.getString(R.string.setting_changemobile), ((TextView) change.findViewById(R.id.btn_bind_mobile)).getText().toString());

        change.findViewById(R.id.btn_unbind_mobile).performClick(); // 解绑
        // The unbind button disappears once the server has answered, and the Store then holds an
        // empty string as the mobile.
        TestSupport.waitFor("the unbound page", () -> change.findViewById(R.id.btn_unbind_mobile).getVisibility() == View.GONE);
        assertEquals("", Store.get().userById(1004).get("mobile"));
        assertEquals(View.GONE, change.findViewById(R.id.binded_mobile_phone_layout).getVisibility());
    }

    /** Signed in as 张三: taps this row of the main screen's fourth tab (我) and opens the screen it starts. */
    public static <T extends Activity> T fromMyTab(int row, Class<T> screen) {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        MCRPStudentMainActivity main = Robolectric.buildActivity(MCRPStudentMainActivity.class).setup().get();
        main.findViewById(R.id.btn_setting).performClick();
        // The row's view exists only after the fourth tab has been shown.
        TestSupport.waitFor("the fourth tab", () -> main.findViewById(row) != null);
        main.findViewById(row).performClick();
        return open(screen, main);
    }

    @Test
    public void messageSettingsTurnTheSoundOffAndAutoDeleteOn() {
        SettingDetailActivity setting = fromMyTab(R.id.ll_msg_setting, SettingDetailActivity.class);
        ImageView voice = setting.findViewById(R.id.voice), autoDelete = setting.findViewById(R.id.autodetele);
        voice.performClick();
        autoDelete.performClick();
        // getCreatedFromResId shows which switch image each button now displays; vibrate was not
        // tapped and must stay on.
        assertEquals(R.drawable.btn_close, shadowOf(voice.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.btn_open, shadowOf(autoDelete.getDrawable()).getCreatedFromResId());
        assertEquals(R.drawable.btn_open, shadowOf(((ImageView) setting.findViewById(R.id.vibrate)).getDrawable()).getCreatedFromResId());
        // With sound off and vibrate on, the notify defaults must be exactly DEFAULT_VIBRATE.
        assertEquals(Notification.DEFAULT_VIBRATE, MCRPStudentApplication.getInstance().getKMsgSetting().getNotifyDefaults()); // what the IM service notifies with
        // Auto delete is persisted in the app's preferences under the key isAutodetele.
        assertTrue(MCRPStudentApplication.getInstance().getPreferences().getBoolean("isAutodetele", false));
    }

    @Test
    public void aboutShowsTheVersionAndAQrCodeOfTheDownloadPage() throws Exception {
        SettingDetailActivity about = fromMyTab(R.id.ll_about_us, SettingDetailActivity.class);
        assertEquals("V1.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        Bitmap qr = ((BitmapDrawable) ((ImageView) about.findViewById(R.id.iv_qr_code)).getDrawable()).getBitmap();
        int w = qr.getWidth(), h = qr.getHeight();
        int[] px = new int[w * h];
        // Pixels are copied out as ARGB ints for ZXing's RGBLuminanceSource; the PURE_BARCODE hint
        // tells the reader that the image holds only the code, with no skew to search for.
        qr.getPixels(px, 0, w, 0, 0, w, h);
        assertEquals("http://test.campus-portal.example/portal/view/school/download.html",
                new QRCodeReader().decode(new BinaryBitmap(new HybridBinarizer(new RGBLuminanceSource(w, h, px))), Map.of(DecodeHintType.PURE_BARCODE, true)).getText());
    }

    /** The screen the activity starts next, once it has, set up. */
    private static <T extends Activity> T open(Class<T> screen, Activity from) {
        // peek leaves the intent in place, so the poll does not consume it; getNextStartedActivity
        // then takes it.
        TestSupport.waitFor(screen.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        // Fails at once if the app started a screen other than the one expected.
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
