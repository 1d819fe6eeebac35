/*
 * Tests the phone-number log-in screen, reached the way a user reaches it. Before each test the
 * server starts, the app services are bound and the first-open flag is cleared. The student-number
 * screen is then opened, its phone link clicked, and the phone screen built from the intent that
 * click started. The services are stopped after each test. The tests cover the bind-phone link
 * hiding when the layout shrinks, a successful log-in over IM, and a number the screen refuses.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.widget.EditText;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.dorbelor.pm.service.ExamRemindService;
import com.pelnodor.mcrp_student.R;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import device.Device;

/** Logging in with the phone number, from the launcher's 手机号登录 link. */
@RunWith(RobolectricTestRunner.class)
public class LoginByPhoneActivityTest {
    /**
     * getInstance gives the application object, so these preferences are the ones the activities
     * built here read and write.
     */
    private final MCRPStudentApplication app = MCRPStudentApplication.getInstance();
    private LoginByPhoneActivity phone;

    @Before
    public void openPhoneLogIn() {
        TestSupport.startServer();
        Device.bindAppServices(app);
        app.getPreferences().edit().putBoolean("client_first_open", false).commit();
        LoginByNumberActivity number = Robolectric.buildActivity(LoginByNumberActivity.class).setup().get();
        number.findViewById(R.id.tv_login_byPhone).performClick();
        phone = Robolectric.buildActivity(LoginByPhoneActivity.class, shadowOf(number).getNextStartedActivity()).setup().get();
    }

    @After
    public void endProcess() {
        Device.stopAppServices();
    }

    @Test
    public void theBindPhoneLinkShowsUntilTheKeyboardTakesTheScreen() {
        View root = phone.findViewById(R.id.root), link = phone.findViewById(R.id.tv_bind_phone);
        assertEquals(View.VISIBLE, link.getVisibility());
        // Visibility is decided on a global layout pass, so shrinking the root alone is not
        // enough. The dispatch that follows runs the screen's layout listener against the new
        // height.
        root.layout(0, 0, root.getWidth(), root.getHeight() / 2); // the keyboard opened
        root.getViewTreeObserver().dispatchOnGlobalLayout();
        assertEquals(View.GONE, link.getVisibility());
    }

    @Test
    public void aBoundPhoneLogsInOverIm() {
        ((EditText) phone.findViewById(R.id.login_accout_phone)).setText("13800000003");
        ((EditText) phone.findViewById(R.id.login_pwd)).setText("123456");
        phone.findViewById(R.id.btn_login).performClick();
        TestSupport.waitFor("the main screen", () -> shadowOf(phone).peekNextStartedActivity() != null);
        assertEquals(MCRPStudentMainActivity.class.getName(), shadowOf(phone).getNextStartedActivity().getComponent().getClassName());
        // The stored user id, 1003, comes from the server's answer for this phone, not from the
        // form.
        assertEquals(1003, app.getPreferences().getLong("userinfo_id", 0));
        assertEquals("13800000003", app.getStudentIdPwd()); // the phone, kept for the next start
        // Every service started on the application is searched, since other services may also have
        // started and their order is not relied on.
        assertTrue(shadowOf(app).getAllStartedServices().stream().anyMatch(s -> s.getComponent().getClassName().equals(ExamRemindService.class.getName())));
    }

    @Test
    public void aNumberThatIsNoMobileIsRefusedByTheScreen() {
        ((EditText) phone.findViewById(R.id.login_accout_phone)).setText("12800000003");
        ((EditText) phone.findViewById(R.id.login_pwd)).setText("123456");
        phone.findViewById(R.id.btn_login).performClick();
        EditText number = phone.findViewById(R.id.login_accout_phone);
        TestSupport.waitFor("the refusal", () -> number.getError() != null); // (runs what the tap left queued)
        assertEquals("手机号非法!", number.getError().toString());
        assertNull(shadowOf(phone).peekNextStartedActivity());
    }
}
