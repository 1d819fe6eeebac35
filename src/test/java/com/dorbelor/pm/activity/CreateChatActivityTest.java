package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.TestSupport.Peer;
import com.dorbelor.pm.fragment.ContactsFragmentTest;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.dorbelor.pm.widget.stickylistheaders.StickyListHeadersListView;
import com.message.data.TextMessage;
import com.pelnodor.mcrp_student.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import campusserver.Store;
import device.Device;

@RunWith(RobolectricTestRunner.class)
public class CreateChatActivityTest {
    @After
    public void endProcess() {
        Device.stopAppServices();
    }

    /** The friends to choose from, once they are there. */
    static ListView friends(CreateChatActivity create) {
        ListView list = (ListView) ((StickyListHeadersListView) create.findViewById(R.id.select_friends_list)).getChildAt(0);
        TestSupport.waitFor("the friends", () -> list.getAdapter() != null && list.getAdapter().getCount() == 2);
        return list;
    }

    @Test
    public void twoChosenFriendsAndIMakeANewGroupChat() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        MCRPStudentMainActivity main = Robolectric.buildActivity(MCRPStudentMainActivity.class).setup().get();
        main.findViewById(R.id.btn_message).performClick();
        main.findViewById(R.id.tabbar_rightButton).performClick();
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.chat_more_people_chat).performClick();
        CreateChatActivity create = Robolectric.buildActivity(CreateChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = friends(create);

        create.findViewById(R.id.rightButton).performClick(); // nobody chosen yet
        assertEquals("请先选择好友！！！", ShadowToast.getTextOfLatestToast());
        assertEquals(6, Store.get().table("groups").size());

        list.performItemClick(null, 0, 0); // 李四
        list.performItemClick(null, 1, 1); // 王五
        create.findViewById(R.id.rightButton).performClick();
        TestSupport.waitFor("the new group chat", () -> shadowOf(create).peekNextStartedActivity() != null);
        Intent chat = shadowOf(create).getNextStartedActivity();
        Object id = Store.get().find("groups", "name", "李四,王五...").get("id");
        assertEquals(List.of(1001L, 1002L, 1003L), Store.get().groupMemberIds(Store.num(id)));
        assertEquals(Store.num(id) + " 李四,王五...", chat.getIntExtra("groupId", 0) + " " + chat.getStringExtra("userName"));
    }

    @Test
    public void aMessageForwardedToAChosenFriendReachesThem() throws Exception {
        TestSupport.startServer();
        LoginByNumberActivity login = TestSupport.logIn("20150001", "123456");
        TestSupport.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        MCRPStudentMainActivity main = Robolectric.buildActivity(MCRPStudentMainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ListView contacts = ContactsFragmentTest.openContacts(main);
        TestSupport.waitFor("the contacts", () -> contacts.getAdapter().getCount() == 6);
        contacts.performItemClick(null, 4, 4); // 李四
        try (Peer lisi = new Peer("20150002"); Peer wangwu = new Peer("20150003")) {
            Chat chat = Robolectric.buildActivity(Chat.class, shadowOf(main).getNextStartedActivity()).setup().get();
            ListView messages = chat.findViewById(R.id.chat_messages);
            TestSupport.waitFor("the chat", () -> messages.getAdapter() != null);
            lisi.say(1001, 0, "周六聚餐");
            TestSupport.waitFor("the message", () -> messages.getAdapter().getItem(messages.getAdapter().getCount() - 1) instanceof TextMessage m && m.text.equals("周六聚餐"));

            View row = messages.getAdapter().getView(messages.getAdapter().getCount() - 1, null, messages);
            row.findViewById(R.id.msg_bg).performLongClick();
            ArrayList<View> found = new ArrayList<>();
            ShadowDialog.getLatestDialog().getWindow().getDecorView().findViewsWithText(found, "转发", View.FIND_VIEWS_WITH_TEXT);
            ((View) found.get(0).getParent()).performClick();
            shadowOf(Looper.getMainLooper()).idle();
            chat.findViewById(R.id.btn_delete).performClick(); // the forward button of the select bar
            CreateChatActivity create = Robolectric.buildActivity(CreateChatActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
            friends(create).performItemClick(null, 1, 1); // 王五
            create.findViewById(R.id.rightButton).performClick();
            Chat withWangwu = Robolectric.buildActivity(Chat.class, shadowOf(create).getNextStartedActivity()).setup().get();
            ListView sent = withWangwu.findViewById(R.id.chat_messages);
            TestSupport.waitFor("the forwarded message", () -> sent.getAdapter() != null && sent.getAdapter().getItem(sent.getAdapter().getCount() - 1) instanceof TextMessage m && m.text.equals("周六聚餐"));
            String[] d = wangwu.await(l -> l.startsWith("D\t") && l.contains("\t周六聚餐\t")).split("\t");
            assertEquals(Peer.kid(1001), d[3]);
        }
    }
}
