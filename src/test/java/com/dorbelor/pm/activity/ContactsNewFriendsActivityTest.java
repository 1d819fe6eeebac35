/*
 * Tests the friend-request flow. 张三 (1001) logs in, and a second client, 陈七 (1005), sends an add
 * request; the tab bar and the 新的朋友 row then show badges until that row is opened. Accepting in
 * ContactsNewFriendsActivity sends the answer back to the peer, makes both users follow each other
 * in the Store, empties the request list and adds 陈七 to the contacts. logInToMain, row and text
 * are shared helpers.
 */
package com.dorbelor.pm.activity;

import static com.dorbelor.pm.fragment.ContactsFragmentTest.openContacts;
import static com.dorbelor.pm.fragment.ContactsFragmentTest.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.pelnodor.mcrp_student.R;

import java.io.IOException;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import campusserver.Store;
import device.Device;

@RunWith(RobolectricTestRunner.class)
public class ContactsNewFriendsActivityTest {
    /** Logs in over IM as 张三 (1001) from the launcher and opens the main screen it leads to. */
    public static MCRPStudentMainActivity logInToMain() {
        LoginByNumberActivity login = TestSupport.logIn("20150001", "123456");
        // peekNextStartedActivity does not consume the intent, so the same intent is taken
        // afterwards to build the main screen.
        TestSupport.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null
                && shadowOf(login).peekNextStartedActivity().getComponent().getClassName().equals(MCRPStudentMainActivity.class.getName()));
        MCRPStudentMainActivity main = Robolectric.buildActivity(MCRPStudentMainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        // The profile arrives after the screen is built, and callers rely on getUserInfo being
        // set.
        TestSupport.waitFor("my profile", () -> MCRPStudentApplication.getInstance().getUserInfo() != null);
        return main;
    }

    static View row(ListView list, int position) {
        // Builds a fresh detached row from the adapter on each call. Visibility is therefore read
        // again after each action, with no layout or scrolling needed.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    private TestSupport.Peer peer;

    @After
    public void endProcess() throws IOException {
        Device.stopAppServices();
        // The null check covers a test that failed before the peer connected.
        if (peer != null) peer.close();
    }

    @Test
    public void aRequestFromAnotherUserArrivesAndIsAccepted() throws Exception {
        TestSupport.startServer();
        MCRPStudentMainActivity main = logInToMain();
        ListView contacts = openContacts(main);
        peer = new TestSupport.Peer("20160001"); // 陈七
        // The request is sent as message type 14 with a JSON body. The body holds cmd
        // adduser_name, the sender 1005, the receiver 1001 and two return options, whose data 1 or
        // 2 the answer later carries.
        peer.send(14, 20201640, "{\"msgBody\":{\"cmd\":\"adduser_name\",\"authInfo\":\"我是陈七\"},\"msgReturnResult\":\"\",\"type\":1,\"sendId\":1005,"
                + "\"receiveId\":1001,\"operationId\":77,\"msgReturnOption\":[{\"show\":\"接受\",\"data\":\"1\"},{\"show\":\"拒绝\",\"data\":\"2\"}]}", "");
        // The request arrives asynchronously, so both badges are polled together.
        TestSupport.waitFor("the new-friend badge", () -> main.findViewById(R.id.tv_message_tips).getVisibility() == View.VISIBLE
                && row(contacts, 0).findViewById(R.id.new_friend_notice).getVisibility() == View.VISIBLE);

        contacts.performItemClick(row(contacts, 0), 0, 0); // 新的朋友
        // The row's badge must be gone as soon as 新的朋友 is opened, and the request list is started
        // with friendinfo_index 2.
        assertEquals(View.GONE, row(contacts, 0).findViewById(R.id.new_friend_notice).getVisibility());
        Intent open = shadowOf(main).getNextStartedActivity();
        assertEquals(2, open.getIntExtra("friendinfo_index", 0));
        ContactsNewFriendsActivity requests = Robolectric.buildActivity(ContactsNewFriendsActivity.class, open).setup().get();
        ListView list = requests.findViewById(R.id.listview_new_friends);
        assertEquals("陈七", text(row(list, 0), R.id.newfriends_name));
        assertEquals("我是陈七", text(row(list, 0), R.id.newfriends_signature));

        row(list, 0).findViewById(R.id.newfriends_confirm).performClick();
        // The answer comes back as a D line of type 15, and its msgReturnResult of 1 is the data
        // of the 接受 option.
        String answer = peer.await(l -> l.startsWith("D\t") && l.split("\t")[2].equals("15"));
        assertTrue(answer.contains("\"msgReturnResult\":\"1\""));
        assertTrue(Store.get().follows(1001, 1005) && Store.get().follows(1005, 1001));
        // The accepted request must leave the list.
        assertEquals(0, list.getAdapter().getCount());

        ((LinearLayout) main.findViewById(R.id.tabbar_group)).getChildAt(1).performClick(); // the contacts again
        // After the contacts tab is selected again, the wait holds until 陈七 appears among the
        // shown names.
        TestSupport.waitFor("the new friend", () -> shown(contacts).contains("陈七"));
    }
}
