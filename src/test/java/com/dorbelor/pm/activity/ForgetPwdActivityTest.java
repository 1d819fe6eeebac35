/*
 * Drives the password reset end to end against the test server. From the log-in screen, the forget
 * link opens a frame that holds the reset steps. The phone step sends an SMS code, refuses a wrong
 * code and accepts the real one, which adds a second step. That step saves the new password and
 * returns to log-in, where the new password then works.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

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

/** A forgotten password, reset with the code sent to the bound phone, then logging in with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ForgetPwdActivityTest {
    @After
    public void endProcess() {
        // Stops the app services started during the test.
        Device.stopAppServices();
    }

    @Test
    public void theCodeSentToMyPhoneLetsMeSetANewPasswordThatLogsIn() {
        TestSupport.startServer();
        // commit writes the flag at once, so the log-in screen reads client_first_open as false
        // when it is built.
        MCRPStudentApplication.getInstance().getPreferences().edit().putBoolean("client_first_open", false).commit();
        LoginByNumberActivity login = Robolectric.buildActivity(LoginByNumberActivity.class).setup().get();
        login.findViewById(R.id.tv_forget_pwd).performClick();
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ViewGroup steps = forget.findViewById(R.id.frame_layout);
        // The frame's first child is the phone step, and later steps are added after it.
        View phone = steps.getChildAt(0);
        ((EditText) phone.findViewById(R.id.et_phonenumber)).setText("13800000002");
        phone.findViewById(R.id.btn_send_msg).performClick();
        // Reads the code the test server recorded as sent to this number.
        String code = TestSupport.smsCode("13800000002");
        TestSupport.waitFor("the code sent", () -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast()));
        ((EditText) phone.findViewById(R.id.et_code)).setText("0"); // a wrong code first
        phone.findViewById(R.id.btn_bind_finish).performClick();
        TestSupport.waitFor("the refusal", () -> "校验验证码失败，请稍后重试...".equals(ShadowToast.getTextOfLatestToast()));
        // A refused code adds no step, so the frame still holds only the phone step.
        assertEquals(1, steps.getChildCount());
        ((EditText) phone.findViewById(R.id.et_code)).setText(code);
        phone.findViewById(R.id.btn_bind_finish).performClick();
        // Once the code is accepted, the new-password step is added as the frame's second child.
        TestSupport.waitFor("the new-password step", () -> steps.getChildCount() == 2);
        View password = steps.getChildAt(1);
        ((EditText) password.findViewById(R.id.et_phonenumber)).setText("abc123");
        ((EditText) password.findViewById(R.id.et_phonenumber_again)).setText("abc123");
        password.findViewById(R.id.btn_bind_finish).performClick();
        // peek leaves the intent in place, so getNextStartedActivity below can still read it.
        TestSupport.waitFor("the log-in screen", () -> shadowOf(forget).peekNextStartedActivity() != null);
        assertEquals(LoginByNumberActivity.class.getName(), shadowOf(forget).getNextStartedActivity().getComponent().getClassName());
        // The server's stored password now equals the new one.
        assertEquals("abc123", Store.get().userById(1002).get("password"));

        // Logs in again with the new password.
        LoginByNumberActivity again = TestSupport.logIn("20150002", "abc123");
        TestSupport.waitFor("the main screen", () -> shadowOf(again).peekNextStartedActivity() != null);
        assertEquals(MCRPStudentMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }
}
