/*
 * Checks friend search and adding over IM. The signed-in user opens add-friends from the message
 * tab's popup, searches a name, opens the result's profile and sends a request. A Peer connected
 * as another account receives the request and answers it. The test then checks the toast and that
 * Store holds follows both ways. A second test checks that an empty search shows a toast and
 * starts nothing. After each test, endProcess stops the app's services and closes the Peer.
 */
package com.dorbelor.pm.fragment;

import static com.dorbelor.pm.activity.ContactsNewFriendsActivityTest.logInToMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.activity.ContactsNewFriendsActivity;
import com.dorbelor.pm.activity.FriendInfoActivity;
import com.dorbelor.pm.activity.FriendVerifiedActivity;
import com.dorbelor.pm.activity.UserInfoDetailsActivity;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.pelnodor.mcrp_student.R;

import java.io.IOException;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import campusserver.Store;
import device.Device;

@RunWith(RobolectricTestRunner.class)
public class SearchFriendsFragmentTest {
    /**
     * Set only by the first test; it stays null otherwise, which endProcess checks before closing.
     */
    private TestSupport.Peer peer;

    @After
    public void endProcess() throws IOException {
        Device.stopAppServices();
        if (peer != null) peer.close();
    }

    static String text(android.app.Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    @Test
    public void aUserFoundByNameGetsTheRequestOverImAndAcceptsIt() throws Exception {
        TestSupport.startServer();
        MCRPStudentMainActivity main = logInToMain();
        peer = new TestSupport.Peer("20160001"); // 陈七
        main.findViewById(R.id.btn_message).performClick();
        main.findViewById(R.id.tabbar_rightButton).performClick();
        // The add-friends entry is in a popup window, reached through the application shadow's
        // latest popup rather than the activity's views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.chat_more_add_friends).performClick();
        UserInfoDetailsActivity search = Robolectric.buildActivity(UserInfoDetailsActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.userinfo_addfriends_search_edittext)).setText("陈七");
        search.findViewById(R.id.rightButton).performClick(); // 搜索
        // The intent is only peeked here, so it is still there for getNextStartedActivity on the
        // next line.
        TestSupport.waitFor("the results", () -> shadowOf(search).peekNextStartedActivity() != null);

        ContactsNewFriendsActivity found = Robolectric.buildActivity(ContactsNewFriendsActivity.class, shadowOf(search).getNextStartedActivity()).setup().get();
        assertEquals("搜索：陈七", text(found, R.id.topbar_title));
        ListView list = found.findViewById(R.id.listview_new_friends);
        // A null view is passed; the listener is expected to act on the position alone.
        list.performItemClick(null, 0, 0);
        FriendInfoActivity info = Robolectric.buildActivity(FriendInfoActivity.class, shadowOf(found).getNextStartedActivity()).setup().get();
        assertEquals("陈七", text(info, R.id.friendinfo_name));
        assertEquals("信息工程系", text(info, R.id.friendinfo_department));
        info.findViewById(R.id.btn_friendinfo_request).performClick();
        FriendVerifiedActivity verify = Robolectric.buildActivity(FriendVerifiedActivity.class, shadowOf(info).getNextStartedActivity()).setup().get();
        // The verification text is already filled in before any typing.
        assertEquals("我是张三", text(verify, R.id.friendverified_edit));
        verify.findViewById(R.id.rightButton).performClick(); // 下一步

        // Waits for a tab-separated D line whose third field is 14. Field 3 is checked against the
        // kid of account 20201640, and field 5 carries the JSON body with authInfo and
        // operationId.
        String[] request = peer.await(l -> l.startsWith("D\t") && l.split("\t")[2].equals("14")).split("\t");
        assertEquals(TestSupport.Peer.kid(20201640), request[3]); // handed on by the server's return account
        assertTrue(request[5].contains("\"authInfo\":\"我是张三\""));
        // The reply must carry the request's own operationId, so it is read from the JSON with a
        // regex rather than fixed.
        Matcher op = Pattern.compile("\"operationId\":(\\d+)").matcher(request[5]);
        assertTrue(op.find());
        // The answer goes out as type 15 from account 20201640 with msgReturnResult 1, sendId 1001
        // and receiveId 1005; the app then shows the toast waited for next.
        peer.send(15, 20201640, "{\"operationId\":" + op.group(1) + ",\"msgReturnResult\":\"1\",\"sendId\":1001,\"receiveId\":1005,\"type\":1}", "");
        TestSupport.waitFor("the answer", () -> "对方已经同意添加你为好友".equals(ShadowToast.getTextOfLatestToast()));
        // Follows must be stored in both directions, 1001 to 1005 and 1005 to 1001.
        assertTrue(Store.get().follows(1001, 1005) && Store.get().follows(1005, 1001));
    }

    @Test
    public void anEmptySearchIsRefused() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        // The search screen is built directly from an intent carrying only userinfo_index 8,
        // without going through the main screen.
        UserInfoDetailsActivity search = Robolectric.buildActivity(UserInfoDetailsActivity.class, new Intent().putExtra("userinfo_index", 8)).setup().get();
        search.findViewById(R.id.rightButton).performClick();
        assertEquals("请输入搜索内容！！！", ShadowToast.getTextOfLatestToast());
        // Null means the refused search started no screen.
        assertNull(shadowOf(search).getNextStartedActivity());
    }
}
