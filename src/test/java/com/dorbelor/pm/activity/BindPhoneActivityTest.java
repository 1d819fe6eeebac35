/*
 * Walks the phone-binding flow as a student would: from the number log-in screen to the phone
 * log-in screen, through its 绑定手机 link, into BindPhoneActivity, whose steps are added as children
 * of its frame layout. The first step logs in with school, student number and password; the second
 * takes a mobile and the SMS code that the server records in verifyCodes, which smsCode reads
 * back. Each step is tried once with a wrong value, so the test also checks that a refusal keeps
 * the flow on its step. At the end it checks that the main screen starts and that user 1004 has
 * the mobile stored.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.pelnodor.mcrp_student.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import campusserver.Store;
import device.Device;

/** Binding a phone from the phone log-in screen's 绑定手机 link, logging in with the student number first. */
@RunWith(RobolectricTestRunner.class)
public class BindPhoneActivityTest {
    /**
     * JUnit runs this even when an assertion fails, so the app services bound in the test are
     * always stopped.
     */
    @After
    public void endProcess() {
        Device.stopAppServices();
    }

    @Test
    public void aStudentWithoutAPhoneLogsInBindsOneAndGoesOn() {
        // The server starts inside the test instead of a @Before; client_first_open is set to
        // false, as TestSupport.logIn does, before the log-in screen is built.
        TestSupport.startServer();
        Device.bindAppServices(MCRPStudentApplication.getInstance());
        MCRPStudentApplication.getInstance().getPreferences().edit().putBoolean("client_first_open", false).commit();
        LoginByNumberActivity number = Robolectric.buildActivity(LoginByNumberActivity.class).setup().get();
        number.findViewById(R.id.tv_login_byPhone).performClick();
        LoginByPhoneActivity phone = Robolectric.buildActivity(LoginByPhoneActivity.class, shadowOf(number).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, phone.findViewById(R.id.tv_bind_phone).getVisibility());
        phone.findViewById(R.id.tv_bind_phone).performClick();
        BindPhoneActivity bind = Robolectric.buildActivity(BindPhoneActivity.class, shadowOf(phone).getNextStartedActivity()).setup().get();
        ViewGroup steps = bind.findViewById(R.id.frame_layout);

        View account = steps.getChildAt(0); // school, student number and password, then 下一步
        account.findViewById(R.id.login_school).performClick();
        ChooseSchoolActivity choose = Robolectric.buildActivity(ChooseSchoolActivity.class, shadowOf(bind).getNextStartedActivity()).setup().get();
        ListView schools = choose.findViewById(R.id.listview);
        TestSupport.waitFor("the school list", () -> schools.getAdapter().getCount() > 0);
        schools.performItemClick(null, 0, 0);
        ((EditText) account.findViewById(R.id.login_accout_number)).setText("20150004");
        ((EditText) account.findViewById(R.id.login_pwd)).setText("123456"); // a wrong password first
        account.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        // After the wrong password the frame still has one child, so the phone step must not have
        // been added.
        assertEquals(1, steps.getChildCount());
        ((EditText) account.findViewById(R.id.login_pwd)).setText("654321");
        account.findViewById(R.id.btn_login).performClick();
        // Waiting on the child count, since the phone step is added only once the server accepts
        // the log-in.
        TestSupport.waitFor("the phone step", () -> steps.getChildCount() == 2);

        View mobile = steps.getChildAt(1);
        ((EditText) mobile.findViewById(R.id.et_phonenumber)).setText("13900000004");
        mobile.findViewById(R.id.btn_send_msg).performClick();
        // smsCode polls Store until a verifyCodes row for this mobile exists, so the send tap
        // above must come first.
        String code = TestSupport.smsCode("13900000004");
        ((EditText) mobile.findViewById(R.id.et_code)).setText("0"); // a wrong code first
        mobile.findViewById(R.id.btn_bind_finish).performClick();
        // The wrong code must give the 验证码错误 toast instead of finishing the binding.
        TestSupport.waitFor("the refusal", () -> "验证码错误".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) mobile.findViewById(R.id.et_code)).setText(code);
        mobile.findViewById(R.id.btn_bind_finish).performClick();
        TestSupport.waitFor("the main screen", () -> shadowOf(bind).peekNextStartedActivity() != null);
        assertEquals(MCRPStudentMainActivity.class.getName(), shadowOf(bind).getNextStartedActivity().getComponent().getClassName());
        // The binding is checked on the server too, not only by the screen moving on to the main
        // screen.
        assertEquals("13900000004", Store.get().userById(1004).get("mobile"));
    }
}
