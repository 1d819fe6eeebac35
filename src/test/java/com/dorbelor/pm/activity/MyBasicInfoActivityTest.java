/*
 * Drives the profile screen, MyBasicInfoActivity, against a local test server. After logging in
 * and loading contacts, it opens a friend's profile and checks that its button starts a chat. It
 * then opens a stranger's profile, files a report on them, and sends a friend request that a
 * second connected client receives. profileOf builds the screen from a user id extra and waits for
 * the expected name, and text reads a TextView's content; both are package-level statics that
 * other tests can reuse. peer is created partway through the test and closed in endProcess after
 * the app's services stop.
 */
package com.dorbelor.pm.activity;

import static com.dorbelor.pm.activity.ContactsNewFriendsActivityTest.logInToMain;
import static com.dorbelor.pm.fragment.ContactsFragmentTest.openContacts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.pelnodor.mcrp_student.R;

import java.io.IOException;
import java.util.Map;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import campusserver.Store;
import device.Device;

@RunWith(RobolectricTestRunner.class)
public class MyBasicInfoActivityTest {
    /**
     * Second connected client, created only partway through the test; it stays null in any run
     * that fails before that point, hence the null check on teardown.
     */
    private TestSupport.Peer peer;

    @After
    public void endProcess() throws IOException {
        // Runs after every test whether it passed or not: the app's services are stopped first,
        // then the peer is closed if one was made.
        Device.stopAppServices();
        if (peer != null) peer.close();
    }

    static String text(Activity a, int id) {
        // Assumes the view with this id exists and is a TextView; otherwise a cast or null-pointer
        // exception fails the test here.
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    static MyBasicInfoActivity profileOf(long userId, String name) {
        // The screen picks the user to show from the long extra User_Id; setup takes it through
        // its lifecycle up to visible.
        MyBasicInfoActivity profile = Robolectric.buildActivity(MyBasicInfoActivity.class, new Intent().putExtra("User_Id", userId)).setup().get();
        // The name field fills in asynchronously, so the helper polls until it holds the expected
        // name instead of asserting at once.
        TestSupport.waitFor("the profile", () -> text(profile, R.id.tv_name).equals(name));
        return profile;
    }

    @Test
    public void anotherUsersProfileLeadsToChatReportAndAFriendRequest() throws Exception {
        TestSupport.startServer();
        MCRPStudentMainActivity main = logInToMain();
        ListView contacts = openContacts(main); // the friends are known
        // The profile checks below run only once all six contacts from the seeded server have
        // loaded.
        TestSupport.waitFor("the contacts", () -> contacts.getAdapter().getCount() == 6);

        MyBasicInfoActivity friend = profileOf(1002, "李四");
        assertEquals("发消息", text(friend, R.id.btn_send_msg));
        friend.findViewById(R.id.btn_send_msg).performClick();
        Intent chat = shadowOf(friend).getNextStartedActivity();
        assertEquals(Chat.class.getName(), chat.getComponent().getClassName());
        // The chat intent must target Chat and carry the key extra in exactly this form.
        assertEquals("1_1002_0", chat.getStringExtra("kid"));

        // Connected before the stranger's profile opens, so it can capture what the app sends
        // later in the test.
        peer = new TestSupport.Peer("20160001"); // 陈七, of another school
        MyBasicInfoActivity other = profileOf(1005, "陈七");
        assertEquals("七七", text(other, R.id.tv_username));
        assertEquals("楚天学院", text(other, R.id.tv_college));
        assertEquals("信息工程系", text(other, R.id.tv_profession));
        // For a user who is not a friend, the same button view carries the add-friend label
        // instead of the send-message one.
        assertEquals("添加好友", text(other, R.id.btn_send_msg));

        other.findViewById(R.id.rightButton).performClick(); // 举报
        // Robolectric does not launch started activities, so the test builds ReportActivity itself
        // from the intent the profile started.
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(other).getNextStartedActivity()).setup().get();
        ListView reasons = report.findViewById(R.id.mReportListView);
        // Selects the second reason, position 1 with id 1, passing a row view that the adapter
        // creates.
        reasons.performItemClick(reasons.getAdapter().getView(1, null, reasons), 1, 1);
        report.findViewById(R.id.rightButton).performClick();
        // The report screen finishing marks the submission as done; only then is the server's
        // table read.
        TestSupport.waitFor("the report", report::isFinishing);
        Map<String, Object> filed = Store.get().table("reports").get(0);
        assertEquals("user", filed.get("targetKind"));
        // Store.num turns the stored number into a long so it compares with 1005L.
        assertEquals(1005L, Store.num(filed.get("targetId")));

        other.findViewById(R.id.btn_send_msg).performClick(); // 添加好友
        UserInfoDetailsActivity add = Robolectric.buildActivity(UserInfoDetailsActivity.class, shadowOf(other).getNextStartedActivity()).setup().get();
        EditText request = add.findViewById(R.id.edtTxt_request_text);
        // The request form opens prefilled with a default greeting.
        assertEquals("我是小张", request.getText().toString());
        request.setText("");
        add.findViewById(R.id.btn_send_add_request).performClick(); // nothing to say: refused
        assertEquals("请填写验证信息...", ShadowToast.getTextOfLatestToast());
        // An empty request only shows the toast; the screen stays open.
        assertFalse(add.isFinishing());
        request.setText("一起打球吧");
        add.findViewById(R.id.btn_send_add_request).performClick();
        // Blocks until the peer receives a line that starts with D and a tab and whose third
        // tab-separated field equals 14, and returns that line.
        String sent = peer.await(l -> l.startsWith("D\t") && l.split("\t")[2].equals("14"));
        assertTrue(sent.contains("\"authInfo\":\"一起打球吧\"") && sent.contains("\"receiveId\":1005"));
        // The screen finishes only after the request has gone out.
        assertTrue(add.isFinishing());
    }
}
