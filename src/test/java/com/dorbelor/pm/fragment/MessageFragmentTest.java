/*
 * Logs in, opens the message tab, and uses two Peer connections to send user 1001 messages,
 * checking the conversation list through rows. open taps a row, builds the chat from the started
 * intent, waits for the message and title, then closes it and returns the contact extra. shown
 * switches to the other tab and back and idles the looper, reading the list as a user returning to
 * it would. The test then pins one chat and deletes it, checking both survive a return to the tab.
 */
package com.dorbelor.pm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.TestSupport.Peer;
import com.dorbelor.pm.activity.Chat;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.message.service.Contact;
import com.pelnodor.mcrp_student.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import device.Device;

@RunWith(RobolectricTestRunner.class)
public class MessageFragmentTest {
    @After
    public void endProcess() {
        Device.stopAppServices();
    }

    /** The rows of the conversation list: name | last message | unread count shown ("" when hidden). */
    static List<String> rows(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            LinearLayout row = (LinearLayout) list.getAdapter().getView(i, null, list);
            TextView unread = row.findViewById(R.id.unreadmsg);
            // The count column is empty when the badge is not VISIBLE, so "李四|明天交作业|" is a read
            // chat.
            out.add(((TextView) row.findViewById(R.id.contactname)).getText() + "|" + ((TextView) row.findViewById(R.id.lastmsg)).getText() + "|"
                    + (unread.getVisibility() == TextView.VISIBLE ? unread.getText() : ""));
        }
        return out;
    }

    @Test
    public void twoFriendsMessagesListTheirChatsLiveWithUnreadCountsToOpenPinAndDelete() throws Exception {
        TestSupport.startServer();
        MCRPStudentMainActivity main = TestSupport.logInToMain("20150001", "123456");
        main.findViewById(R.id.btn_message).performClick();
        LinearLayout tabs = main.findViewById(R.id.tabbar_group);
        ListView list = main.findViewById(R.id.listview_message);
        // try-with-resources closes both peers before the pin and delete steps, which need no more
        // messages.
        try (Peer lisi = new Peer("20150002"); Peer wangwu = new Peer("20150003")) {
            lisi.say(1001, 0, "明天交作业");
            wangwu.say(1001, 0, "打球去吗");
            TestSupport.waitFor("both chats in the shown list", () -> rows(list).containsAll(List.of("李四|明天交作业|1", "王五|打球去吗|1")));
            // The notification entry stays first; the last assertion skips it with subList(1,
            // ...).
            assertEquals("校园通知", rows(list).get(0).split("\\|")[0]);

            // Opening a chat marks it read. The contact in the intent must have the sender's KID,
            // as Peer.kid gives it.
            assertEquals(Peer.kid(1003), open(main, list, "王五|打球去吗|1").getKID()); // read it
            assertEquals(Peer.kid(1002), open(main, list, "李四|明天交作业|1").getKID());
            assertTrue(shown(tabs, list).containsAll(List.of("李四|明天交作业|", "王五|打球去吗|")));

            lisi.say(1001, 0, "记得带书");
            // A newer message replaces the last message and raises the unread count back to 1.
            TestSupport.waitFor("the newer message in the shown list", () -> rows(list).contains("李四|记得带书|1"));
        }
        // The index is looked up again because new messages may reorder rows.
        int at = rows(list).indexOf("李四|记得带书|1");
        // The pin button comes from a freshly built row view, and its label is checked after the
        // return to the tab.
        Button pin = list.getAdapter().getView(at, null, list).findViewById(R.id.chat_message_top_chat);
        pin.performClick();
        shown(tabs, list);
        assertEquals("取消置顶", pin.getText().toString()); // as the chat store now holds
        // Pinning can move the chat, so its row is found again before delete.
        at = rows(list).indexOf("李四|记得带书|1");
        // The chat is deleted while it still has an unread message.
        list.getAdapter().getView(at, null, list).findViewById(R.id.chat_message_delete).performClick(); // unread yet
        List<String> left = shown(tabs, list);
        // Only the other friend's chat remains after the notification row.
        assertEquals(List.of("王五|打球去吗|"), left.subList(1, left.size())); // and it stays deleted
    }

    /** Taps the row, checks the chat it opens is titled with the sender's name and shows the message, and goes back. */
    static Contact open(MCRPStudentMainActivity main, ListView list, String row) {
        int at = rows(list).indexOf(row);
        // The item click uses a null view, with position and id both set to the row index.
        list.performItemClick(null, at, at);
        Intent open = shadowOf(main).getNextStartedActivity();
        ActivityController<Chat> chat = Robolectric.buildActivity(Chat.class, open).setup();
        ListView messages = chat.get().findViewById(R.id.chat_messages);
        TextView title = chat.get().findViewById(R.id.topbar_title);
        TestSupport.waitFor("the message in the chat", () -> TestSupport.showsText(messages, row.split("\\|")[1]));
        TestSupport.waitFor("the title", () -> title.getText().toString().equals(row.split("\\|")[0]));
        chat.get().onBackPressed();
        // After onBackPressed, the chat is driven through pause, stop and destroy.
        chat.pause().stop().destroy();
        return open.getParcelableExtra("contact");
    }

    /** The rows as the list shows them when the user comes back to it. */
    static List<String> shown(LinearLayout tabs, ListView list) {
        tabs.getChildAt(1).performClick();
        tabs.getChildAt(0).performClick();
        // Idling runs the refresh work the tab clicks posted, so rows reads the updated adapter.
        shadowOf(Looper.getMainLooper()).idle();
        return rows(list);
    }
}
