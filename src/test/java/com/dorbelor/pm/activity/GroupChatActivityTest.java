package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.TestSupport.Peer;
import com.dorbelor.pm.fragment.ContactsFragmentTest;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.message.data.TextMessage;
import com.pelnodor.mcrp_student.R;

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

    @Test
    public void myGroupsListAndAMessageInOneReachesEveryConnectedMemberWhoseRepliesShow() throws Exception {
        TestSupport.startServer();
        LoginByNumberActivity login = TestSupport.logIn("20150001", "123456");
        TestSupport.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        MCRPStudentMainActivity main = Robolectric.buildActivity(MCRPStudentMainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ListView contacts = ContactsFragmentTest.openContacts(main);
        contacts.performItemClick(null, 1, 1); // 我的群聊
        GroupChatActivity groups = Robolectric.buildActivity(GroupChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = ((PullToRefreshListView) groups.findViewById(R.id.groupchat_pull_refresh_listview)).getRefreshableView();
        TestSupport.waitFor("my groups", () -> list.getAdapter().getCount() == 2);
        List<String> names = new ArrayList<>();
        for (int i = 0; i < 2; i++) names.add(((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.groupchat_item_name)).getText().toString());
        assertEquals(List.of("软件1501班", "摄影社"), names);

        try (Peer lisi = new Peer("20150002"); Peer wangwu = new Peer("20150003")) {
            list.performItemClick(null, 0, 0);
            Chat chat = Robolectric.buildActivity(Chat.class, shadowOf(groups).getNextStartedActivity()).setup().get();
            TestSupport.waitFor("the group chat", () -> ((ListView) chat.findViewById(R.id.chat_messages)).getAdapter() != null);
            ((EditText) chat.findViewById(R.id.chat_input)).setText("班会改到周五");
            chat.findViewById(R.id.chat_send_message).performClick();
            for (Peer member : List.of(lisi, wangwu)) {
                String[] d = member.await(l -> l.startsWith("D\t") && l.contains("\t班会改到周五\t")).split("\t"); // D msgId type src des body url ext action encrypt time groupId
                assertEquals(Peer.kid(1001) + " 1", d[3] + " " + d[11]);
            }

            wangwu.say(0, 1, "收到");
            ListView messages = chat.findViewById(R.id.chat_messages);
            TestSupport.waitFor("the reply in the group chat", () -> {
                for (int i = 0; i < messages.getAdapter().getCount(); i++)
                    if (messages.getAdapter().getItem(i) instanceof TextMessage m && "收到".equals(m.text)) return true;
                return false;
            });
        }
    }
}
