/*
 * Tests scanning QR codes. Screens that show a code are built and their bitmap taken; scan saves
 * the bitmap as a temporary PNG, runs CaptureActivity with that file as its data, hands the result
 * back to the screen that asked, and returns what that screen starts next. The tests cover a
 * user's code opening their profile, a club's code opening the club, the code of a group the
 * scanner is in opening its chat directly, a group's code scanned by a non-member adding them on
 * the server and opening the chat, and a blank picture opening nothing. endProcess stops the app's
 * services after each test.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;
import com.zxing.activity.CaptureActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.io.File;
import java.io.FileOutputStream;

import campusserver.Store;
import device.Device;

@RunWith(RobolectricTestRunner.class)
public class QRCodeResultActivityTest {
    @After
    public void endProcess() {
        // Runs after every test, whether it passed or not.
        Device.stopAppServices();
    }

    /** Points the camera that `from` opened at the picture, hands its answer back, and returns the screen `from` opens then (null if none). */
    static Intent scan(Activity from, Bitmap picture) throws Exception {
        // Consumes the camera intent the screen started; a later scan needs a new tap on the scan
        // icon first.
        Intent asked = shadowOf(from).getNextStartedActivity();
        File file = File.createTempFile("scan", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            picture.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        // A copy of the asked intent, with the PNG file's Uri set as its data, so CaptureActivity
        // reads the picture instead of a camera.
        CaptureActivity camera = Robolectric.buildActivity(CaptureActivity.class, new Intent(asked).setData(Uri.fromFile(file))).setup().get();
        // Passes CaptureActivity's result code and result intent back to the asking screen, as the
        // system would.
        shadowOf(from).receiveResult(asked, shadowOf(camera).getResultCode(), shadowOf(camera).getResultIntent());
        return shadowOf(from).getNextStartedActivity();
    }

    static Bitmap shown(Activity screen, int id) {
        // Assumes the ImageView holds a BitmapDrawable; any other drawable fails the cast.
        return ((BitmapDrawable) ((ImageView) screen.findViewById(id)).getDrawable()).getBitmap();
    }

    @Test
    public void aUsersCodeScannedFromTheCampusTabOpensTheirProfile() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        MCRPStudentMainActivity main = Robolectric.buildActivity(MCRPStudentMainActivity.class).setup().get();
        // The code card is built only after the signed-in user's info has loaded.
        TestSupport.waitFor("my info", () -> MCRPStudentApplication.getInstance().getUserInfo() != null);
        // With these extras the details screen shows a code card for the signed-in user; its
        // number field and QR image are read.
        UserInfoDetailsActivity card = Robolectric.buildActivity(UserInfoDetailsActivity.class,
                new Intent().putExtra("userinfo_index", 3).putExtra("chat_groupId", 0)).setup().get();
        assertEquals("20150001", ((TextView) card.findViewById(R.id.userinfo_code_num)).getText().toString());
        Bitmap code = shown(card, R.id.userinfo_qr_image);

        // Switching the sign-in to user 1003 changes the account that scans while the same main
        // screen stays in use.
        TestSupport.signIn(1003, "7001"); // a classmate scans it
        main.findViewById(R.id.btn_school_inout).performClick();
        ((View) main.findViewById(R.id.tabGroup).getParent()).findViewById(R.id.rightImg).performClick(); // 校内's scan icon
        QRCodeResultActivity result = Robolectric.buildActivity(QRCodeResultActivity.class, scan(main, code)).setup().get();
        // The result screen shows the decoded text as it is, and it must match exactly.
        assertEquals("nhva#{\"t\":1,\"v\":\"20150001\"}", ((TextView) result.findViewById(R.id.tv_result)).getText().toString());
        TextView open = result.findViewById(R.id.btn_open);
        assertEquals("查看用户", open.getText().toString());
        open.performClick();
        // The profile starts asynchronously, so the test polls with peek, which leaves the intent
        // in place for the next line.
        TestSupport.waitFor("the profile", () -> shadowOf(result).peekNextStartedActivity() != null);
        Intent profile = shadowOf(result).getNextStartedActivity();
        assertEquals(MyBasicInfoActivity.class.getName(), profile.getComponent().getClassName());
        // The profile is opened for 1001, the user whose card was scanned.
        assertEquals(1001L, profile.getLongExtra("User_Id", 0));
    }

    @Test
    public void aClubsCodeOpensTheClubAndTheCodeOfAGroupOfMineItsChat() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        // The club code screen is given the JSON that the club's settings pass; the code image is
        // read from iv_qr.
        QRCodeActivity clubCode = Robolectric.buildActivity(QRCodeActivity.class, // as the club's settings pass it
                new Intent().putExtra("qrcode", "{\"circleid\":\"2\",\"dcode\":\"7001\",\"type\":\"1\"}")).setup().get();
        GroupChatActivity groups = Robolectric.buildActivity(GroupChatActivity.class, new Intent().putExtra("ActivityGroup", false)).setup().get();
        ListView groupList = ((PullToRefreshListView) groups.findViewById(R.id.groupchat_pull_refresh_listview)).getRefreshableView();
        // The group cards here show the group names checked below only once these two groups have
        // loaded.
        TestSupport.waitFor("my groups", () -> groupList.getAdapter().getCount() == 2);
        UserInfoDetailsActivity groupCard = Robolectric.buildActivity(UserInfoDetailsActivity.class, // as the group's settings pass it
                new Intent().putExtra("userinfo_index", 3).putExtra("chat_groupId", 1)).setup().get();
        assertEquals("软件1501班", ((TextView) groupCard.findViewById(R.id.userinfo_code_nickname)).getText().toString());

        SchoolClubSearchActivity search = Robolectric.buildActivity(SchoolClubSearchActivity.class).setup().get();
        search.findViewById(R.id.rightImg).performClick();
        QRCodeResultActivity club = Robolectric.buildActivity(QRCodeResultActivity.class, scan(search, shown(clubCode, R.id.iv_qr))).setup().get();
        TextView open = club.findViewById(R.id.btn_open);
        assertEquals("查看社团", open.getText().toString());
        open.performClick();
        Intent page = shadowOf(club).getNextStartedActivity();
        assertEquals(SchoolClubDetailActivity.class.getName(), page.getComponent().getClassName());
        // The circleid string in the code arrives as the long extra Circle_Id, 2.
        assertEquals(2L, page.getLongExtra("Circle_Id", 0));

        // A fresh tap on the scan icon is needed, since each scan consumes the intent it answers.
        search.findViewById(R.id.rightImg).performClick();
        QRCodeResultActivity group = Robolectric.buildActivity(QRCodeResultActivity.class, scan(search, shown(groupCard, R.id.userinfo_qr_image))).setup().get();
        assertEquals("nhva#{\"t\":4,\"v\":1}", ((TextView) group.findViewById(R.id.tv_result)).getText().toString());
        group.findViewById(R.id.btn_open).performClick(); // 加入群聊, of a group I am in: its chat at once, no joining call
        Intent chat = shadowOf(group).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        assertEquals(1, chat.getIntExtra("groupId", 0));
        // The chat opens for group 1 and carries the group's name as userName.
        assertEquals("软件1501班", chat.getStringExtra("userName"));
    }

    @Test
    public void aGroupsCodeScannedByAnotherJoinsThemAndOpensTheGroupsChat() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001"); // 张三 shows the code of 摄影社
        GroupChatActivity groups = Robolectric.buildActivity(GroupChatActivity.class, new Intent().putExtra("ActivityGroup", false)).setup().get();
        ListView groupList = ((PullToRefreshListView) groups.findViewById(R.id.groupchat_pull_refresh_listview)).getRefreshableView();
        // The card for group 2 is built only after the groups list has loaded.
        TestSupport.waitFor("my groups", () -> groupList.getAdapter().getCount() == 2);
        Bitmap code = shown(Robolectric.buildActivity(UserInfoDetailsActivity.class,
                new Intent().putExtra("userinfo_index", 3).putExtra("chat_groupId", 2)).setup().get(), R.id.userinfo_qr_image);

        // Clears local databases, so the next log-in starts without the first user's data.
        MCRPStudentApplication.resetDbs(); // on another phone
        // Logs in with the number and password of user 1003, who is not in group 2.
        MCRPStudentMainActivity main = TestSupport.logInToMain("20150003", "123456"); // 王五, not in it, scans it
        main.findViewById(R.id.btn_school_inout).performClick();
        ((View) main.findViewById(R.id.tabGroup).getParent()).findViewById(R.id.rightImg).performClick();
        QRCodeResultActivity result = Robolectric.buildActivity(QRCodeResultActivity.class, scan(main, code)).setup().get();
        TextView join = result.findViewById(R.id.btn_open);
        assertEquals("加入群聊", join.getText().toString());
        join.performClick();
        // The chat starts only after the join call returns, so the test polls for it.
        TestSupport.waitFor("the group's chat", () -> shadowOf(result).peekNextStartedActivity() != null);
        // The server now counts user 1003 among group 2's members.
        assertTrue(Store.get().groupMemberIds(2).contains(1003L));
        Chat chat = Robolectric.buildActivity(Chat.class, shadowOf(result).getNextStartedActivity()).setup().get();
        TextView title = chat.findViewById(R.id.topbar_title);
        // The chat's title fills in asynchronously with the group's name.
        TestSupport.waitFor("the group's name", () -> "摄影社".equals(title.getText().toString()));
    }

    @Test
    public void aPictureWithoutACodeOpensNothing() throws Exception {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        MCRPStudentMainActivity main = Robolectric.buildActivity(MCRPStudentMainActivity.class).setup().get();
        main.findViewById(R.id.btn_school_inout).performClick();
        ((View) main.findViewById(R.id.tabGroup).getParent()).findViewById(R.id.rightImg).performClick();
        // A plain white 200 by 200 bitmap, with no code in it.
        Bitmap wall = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        wall.eraseColor(Color.WHITE);
        // Since nothing could be read from the picture, the asking screen starts nothing and scan
        // returns null.
        assertNull(scan(main, wall));
    }
}
