/*
 * Tests group chats against the test server, with Peer clients acting as other members. The
 * contacts tab's 我的群聊 row lists the signed-in user's groups. A message or picture sent in one
 * group reaches each connected member as a tab-separated D line, and a member's reply appears in
 * the open chat. The search box filters the group list. myGroups and open are also used by
 * EditGroupActivityTest.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.TestSupport.Peer;
import com.dorbelor.pm.fragment.ContactsFragmentTest;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;

import java.io.File;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class GroupChatActivityTest {
    @After
    public void endProcess() {
        Device.stopAppServices();
    }

    /** My group chats (联系人 > 我的群聊), once listed. */
    static ListView myGroups(MCRPStudentMainActivity main) {
        // Row 1 of the contacts list opens the group list screen.
        ContactsFragmentTest.openContacts(main).performItemClick(null, 1, 1);
        GroupChatActivity groups = Robolectric.buildActivity(GroupChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = ((PullToRefreshListView) groups.findViewById(R.id.groupchat_pull_refresh_listview)).getRefreshableView();
        // The group list loads asynchronously, so the test polls until at least one row is shown.
        TestSupport.waitFor("my groups", () -> list.getAdapter().getCount() > 0);
        return list;
    }

    /** The chat a tap on a row of a list opens, once it is there. */
    static Chat open(ListView list, int position) {
        list.performItemClick(null, position, position);
        // The list's context is the activity that started the chat, so its recorded intent is used
        // to build the chat.
        Chat chat = Robolectric.buildActivity(Chat.class, shadowOf((Activity) list.getContext()).getNextStartedActivity()).setup().get();
        // The chat counts as ready once its message list has an adapter.
        TestSupport.waitFor("the chat", () -> ((ListView) chat.findViewById(R.id.chat_messages)).getAdapter() != null);
        return chat;
    }

    @Test
    public void myGroupsListAndAMessageInOneReachesEveryConnectedMemberWhoseRepliesShow() throws Exception {
        TestSupport.startServer();
        ListView list = myGroups(TestSupport.logInToMain("20150001", "123456"));
        List<String> names = new ArrayList<>();
        // Builds each row with getView and reads the group name from it.
        for (int i = 0; i < list.getAdapter().getCount(); i++) names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.groupchat_item_name)).getText().toString());
        assertEquals(List.of("软件1501班", "摄影社"), names);

        // Both peers connect before anything is sent, so both are online to receive it, and both
        // are closed at the end of the block.
        try (Peer lisi = new Peer("20150002"); Peer wangwu = new Peer("20150003")) {
            Chat chat = open(list, 0);
            ((EditText) chat.findViewById(R.id.chat_input)).setText("班会改到周五");
            chat.findViewById(R.id.chat_send_message).performClick();
            for (Peer member : List.of(lisi, wangwu)) {
                // Matching the body between tabs finds the exact message, not one that only starts
                // or ends with the same text. The fields follow the order in the trailing comment.
                String[] d = member.await(l -> l.startsWith("D\t") && l.contains("\t班会改到周五\t")).split("\t"); // D msgId type src des body url ext action encrypt time groupId
                // Field 3 is the sender's id, which must be user 1001's, and field 11 is group 1.
                // They are joined so that one assertion checks both.
                assertEquals(Peer.kid(1001) + " 1", d[3] + " " + d[11]);
            }

            // Sends to group 1 with no single recipient, the 0 in the first argument.
            wangwu.say(0, 1, "收到");
            ListView messages = chat.findViewById(R.id.chat_messages);
            TestSupport.waitFor("the reply in the group chat", () -> TestSupport.showsText(messages, "收到"));
        }

        GroupChatActivity groups = (GroupChatActivity) list.getContext();
        EditText search = groups.findViewById(R.id.groupchat_search_edittext);
        // Focusing the box first makes the Enter key press go to it.
        search.requestFocus(); // the tap into the box
        search.setText("摄影");
        // Enter runs the search, which leaves only the groups whose names contain 摄影.
        TestSupport.pressEnter(groups);
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("摄影社", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.groupchat_item_name)).getText().toString());
    }

    @Test
    public void aPictureInAGroupReachesEveryConnectedMemberWithItsFile() throws Exception {
        TestSupport.startServer();
        ListView list = myGroups(TestSupport.logInToMain("20150001", "123456"));
        try (Peer lisi = new Peer("20150002"); Peer wangwu = new Peer("20150003")) {
            Chat chat = open(list, 0); // 软件1501班
            // Sends a photo file from the chat's cache directory through the chat's picture
            // picker.
            ChatTest.pick(chat, ChatTest.photo(new File(chat.getCacheDir(), "class.jpg")));
            for (Peer member : List.of(lisi, wangwu)) {
                // Matches the first D line whose type field, index 2, is 2, which here is the
                // picture message.
                String[] d = member.await(l -> l.startsWith("D\t") && l.split("\t")[2].equals("2")).split("\t");
                // Field 6 holds the file's URL, and a 200 response shows the file can be
                // downloaded from the server.
                assertEquals(200, ((HttpURLConnection) new URL(d[6]).openConnection()).getResponseCode());
            }
        }
    }
}
