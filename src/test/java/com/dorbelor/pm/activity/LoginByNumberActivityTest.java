package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.main.MCRPStudentMainActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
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
        TestSupport.waitFor("the main screen", () -> {
            Intent next = shadowOf(login).peekNextStartedActivity();
            return next != null && next.getComponent().getClassName().equals(MCRPStudentMainActivity.class.getName());
        });
        assertEquals(1001, MCRPStudentApplication.getUserId2()); // from the IM server's answer
    }

    @Test
    public void wrongPasswordIsRefused() {
        LoginByNumberActivity login = TestSupport.logIn("20150001", "654321");
        TestSupport.waitFor("the refusal", () -> "密码错误".equals(ShadowToast.getTextOfLatestToast()));
        assertNull(shadowOf(login).peekNextStartedActivity());
    }
}
