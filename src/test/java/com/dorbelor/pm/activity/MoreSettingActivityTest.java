/*
 * Tests the more-settings screen in one pass after logging in to the main screen over IM: clearing
 * the cache, updating to a newer version the server offers, and logging out. The app record in the
 * server's Store is changed before the update check, so the screen finds version 2 with an
 * uploaded package. The download is followed through the notification with id 100. Log-out is
 * checked three ways: the log-in screen starts, NoticeService is among the stopped services, and
 * the IM server no longer has user 1001 online.
 */
package com.dorbelor.pm.activity;

import static com.dorbelor.pm.activity.ContactsNewFriendsActivityTest.logInToMain;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.dorbelor.pm.service.NoticeService;
import com.pelnodor.mcrp_student.R;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import campusserver.ImServer;
import campusserver.Store;
import device.Device;

/** 我 > 更多设置, logged in over IM: clear the cache, get the newer version the server has, log out. */
@RunWith(RobolectricTestRunner.class)
public class MoreSettingActivityTest {
    @After
    public void endProcess() {
        Device.stopAppServices();
    }

    @Test
    public void clearTheCacheDownloadTheNewerVersionAndLogOut() {
        TestSupport.startServer();
        MCRPStudentApplication app = MCRPStudentApplication.getInstance();
        MCRPStudentMainActivity main = logInToMain();
        main.findViewById(R.id.btn_setting).performClick();
        // The fourth tab's layout appears only after the tab click is handled, so its row is
        // looked up until it exists.
        TestSupport.waitFor("the fourth tab", () -> main.findViewById(R.id.ll_more_setting) != null);
        main.findViewById(R.id.ll_more_setting).performClick();
        MoreSettingActivity more = Robolectric.buildActivity(MoreSettingActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();

        more.findViewById(R.id.ll_clear_cache).performClick();
        TestSupport.tap(ShadowDialog.getLatestDialog(), "确定");
        // The size label reads 0MB right after the confirmation, with no wait.
        assertEquals("0MB", ((TextView) more.findViewById(R.id.cache_size)).getText().toString());

        String apk = Store.get().saveUpload("mcrp_student-2.apk", "version 2".getBytes()); // the server now has version 2
        // Sets version, methods and url on app 1's record. The server's later answer to the update
        // check reflects these values.
        Store.get().find("apps", "appid", 1).putAll(Store.map("version", 2, "methods", 1, "url", apk));
        more.findViewById(R.id.ll_version_update).performClick();
        TestSupport.waitFor("the offer", () -> TestSupport.dialogShows("忽略"));
        TestSupport.tap(ShadowDialog.getLatestDialog(), "确定");
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        TestSupport.waitFor("the download", () -> shadowOf(nm).getNotification(100) != null
                && "下载完成，点击安装".equals(String.valueOf(shadowOf(nm).getNotification(100).extras.getCharSequence(Notification.EXTRA_TEXT))));

        more.findViewById(R.id.logout).performClick();
        TestSupport.tap(ShadowDialog.getLatestDialog(), "确定");
        assertEquals(LoginByNumberActivity.class.getName(), shadowOf(more).getNextStartedActivity().getComponent().getClassName());
        boolean noticesStopped = false;
        // Drains every stopped-service intent, since other services may be stopped too and their
        // order is not relied on.
        for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null; ) noticesStopped |= i.getComponent().getClassName().equals(NoticeService.class.getName());
        assertEquals(true, noticesStopped);
        // The IM log-out reaches the server asynchronously, so it is polled last.
        TestSupport.waitFor("the IM log-out", () -> !ImServer.isOnline(1001));
    }
}
