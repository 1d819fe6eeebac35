/*
 * Follows a password change end to end for the student logging in as 20150001 (user 1001). It
 * waits for that user's info, goes through the settings tab, my info and other info to the change
 * screen, and submits a wrong old password, then the right one. It ends on the number login
 * screen, where the new password leads to the main screen. Each screen is reached through open,
 * which waits for the previous activity to start one, checks its class and builds it from that
 * intent.
 */
package com.dorbelor.pm.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.activity.LoginByNumberActivity;
import com.dorbelor.pm.activity.MyBasicInfoActivity;
import com.dorbelor.pm.activity.MyOtherInfoActivity;
import com.dorbelor.pm.activity.UserInfoDetailsActivity;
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

/** Changing my password logs me out; I log in again with the new one. */
@RunWith(RobolectricTestRunner.class)
public class ChangePasswordFragmentTest {
    @After
    public void endProcess() {
        Device.stopAppServices();
    }

    @Test
    public void aNewPasswordLogsMeOutAndInAgain() {
        TestSupport.startServer();
        MCRPStudentMainActivity main = open(MCRPStudentMainActivity.class, TestSupport.logIn("20150001", "123456"));
        MCRPStudentApplication app = MCRPStudentApplication.getInstance();
        // The wait needs owner id 1001, not just any loaded user info.
        TestSupport.waitFor("my information", () -> app.getUserInfo() != null && app.getUserInfo().getOwnerid() == 1001);
        main.findViewById(R.id.btn_setting).performClick();
        // ll_my only exists once the settings tab's views are inflated, so it is awaited before
        // the click.
        TestSupport.waitFor("the fourth tab", () -> main.findViewById(R.id.ll_my) != null);
        main.findViewById(R.id.ll_my).performClick();
        MyBasicInfoActivity basic = open(MyBasicInfoActivity.class, main);
        basic.findViewById(R.id.rightButton).performClick();
        MyOtherInfoActivity other = open(MyOtherInfoActivity.class, basic);
        other.findViewById(R.id.llyt_change_pwd).performClick();
        UserInfoDetailsActivity change = open(UserInfoDetailsActivity.class, other);

        // The wrong old password must only produce the refusal toast. If it started a screen, the
        // open below would consume that one instead.
        submit(change, "111111", "abc123"); // a wrong old password first
        TestSupport.waitFor("the refusal", () -> "原密码错误".equals(ShadowToast.getTextOfLatestToast()));
        submit(change, "123456", "abc123");
        LoginByNumberActivity login = open(LoginByNumberActivity.class, change);
        assertEquals("abc123", Store.get().userById(1001).get("password"));
        EditText password = login.findViewById(R.id.login_pwd);
        // The login screen comes back with an empty password field.
        assertEquals("", password.getText().toString()); // the account is kept, not its old password
        password.setText("abc123");
        login.findViewById(R.id.btn_login).performClick();
        // peek leaves the started intent queued, so the next line can still take and check it.
        TestSupport.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MCRPStudentMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * submit puts the same new password in both the new and confirm fields and taps submit without
     * waiting; callers do the waiting.
     */
    private static void submit(Activity change, String old, String password) {
        ((EditText) change.findViewById(R.id.old_password)).setText(old);
        ((EditText) change.findViewById(R.id.new_password)).setText(password);
        ((EditText) change.findViewById(R.id.confirm_password)).setText(password);
        change.findViewById(R.id.submit_password).performClick();
    }

    /** The screen the activity starts next, once it has, set up. */
    private static <T extends Activity> T open(Class<T> screen, Activity from) {
        // peek only waits; getNextStartedActivity then consumes the intent, so each open takes
        // exactly one started activity. For example, open(MyBasicInfoActivity.class, main) takes
        // the intent that main started when ll_my was clicked.
        TestSupport.waitFor(screen.getSimpleName(), () -> shadowOf(from).peekNextStartedActivity() != null);
        Intent intent = shadowOf(from).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }
}
