/*
 * Tests the student-number log-in screen against the local test server and its IM service. Each
 * test starts the server first, and the app services bound during the test are stopped afterwards.
 * The tests cover a fresh log-in that reaches the main screen and stores the account. They also
 * cover a saved account that logs in with no input, after which a second start skips the form. The
 * last two cases are refusals: an empty password caught on the screen, and a wrong one answered
 * with a toast.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.pelnodor.mcrp_student.R;

import cn.zenlatra.media.PasswordStore;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class LoginByNumberActivityTest {
    @Before
    public void start() {
        TestSupport.startServer();
    }

    @After
    public void endProcess() {
        Device.stopAppServices();
    }

    @Test
    public void seededStudentLogsInOverImAndReachesTheMainScreen() {
        LoginByNumberActivity login = TestSupport.logIn("20150001", "123456");
        // The log-in finishes asynchronously, so the test polls until the started activity is the
        // main screen. peekNextStartedActivity leaves the intent queued between polls.
        TestSupport.waitFor("the main screen", () -> {
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MCRPStudentMainActivity.class.getName());
        });
        assertEquals(1001, MCRPStudentApplication.getCurrentUserId()); // from the IM server's answer
        MCRPStudentApplication app = MCRPStudentApplication.getInstance();
        // The school user id arrives after the log-in, from a separate getInitInfo request, so it
        // is polled too. -1 is only the default used while the key is absent.
        TestSupport.waitFor("the school's ids (getInitInfo)", () -> app.getPreferences().getLong("School_User_Id", -1) == 5001);
        assertEquals("123456", PasswordStore.getPassword(app, "20150001")); // the account saved for the next start
    }

    @Test
    public void theSavedAccountLogsInByItselfAndAStartWhileLoggedInGoesStraightIn() {
        MCRPStudentApplication app = MCRPStudentApplication.getInstance(); // what the last log-in on this device saved
        app.setSchoolName("江城大学");
        app.setDcode("7001");
        app.setStudentIdAccount("20150001");
        app.setSchoolId(1);
        PasswordStore.savePassword(app, "20150001", "123456");
        app.getPreferences().edit().putBoolean("client_first_open", false).commit();
        // With the first-open flag cleared and the services bound, building the screen is enough
        // to start the log-in. No field is typed into and no button is clicked.
        Device.bindAppServices(app);
        LoginByNumberActivity login = Robolectric.buildActivity(LoginByNumberActivity.class).setup().get();
        assertEquals("江城大学", ((TextView) login.findViewById(R.id.login_school)).getText().toString());
        TestSupport.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        assertEquals(MCRPStudentMainActivity.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
        // Reaching the main screen is not the end of the start-up. The newest notice id is stored
        // under a key ending in the user id once getMessageList answers.
        TestSupport.waitFor("the newest notice (getMessageList)", () -> app.getPreferences().getInt("recent_notice_id1001", -1) == 3);

        LoginByNumberActivity again = Robolectric.buildActivity(LoginByNumberActivity.class).setup().get();
        assertTrue(again.isFinishing()); // the IM service is logged in: no form
        assertEquals(MCRPStudentMainActivity.class.getName(), shadowOf(again).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void anEmptyPasswordIsRefusedByTheScreen() {
        LoginByNumberActivity login = TestSupport.logIn("20150001", "");
        EditText password = login.findViewById(R.id.login_pwd);
        TestSupport.waitFor("the refusal", () -> password.getError() != null); // (runs what the tap left queued)
        assertEquals("密码不能为空!", password.getError().toString());
        assertNull(shadowOf(login).peekNextStartedActivity());
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginByNumberActivity login = TestSupport.logIn("20150001", "654321");
        // Here the refusal is a toast, not a field error, so the test polls the latest toast text.
        TestSupport.waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
