/*
 * Covers two uses of CreateChatActivity: starting a group chat from the message tab's popup menu,
 * and choosing the friend that a message from Chat is forwarded to. The friends helper reaches the
 * plain ListView inside StickyListHeadersListView and waits until it holds two friends. The first
 * test checks the search filter, the refusal when nobody is chosen, and the new group of 1001,
 * 1002 and 1003. The second uses two live peers to show that a forwarded text reaches 王五 as sent
 * by 1001.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.TestSupport.Peer;
import com.dorbelor.pm.fragment.ContactsFragmentTest;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.dorbelor.pm.widget.stickylistheaders.StickyListHeadersListView;
import com.pelnodor.mcrp_student.R;

import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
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
        // Child 0 of the sticky-header list is the inner ListView that carries the adapter.
        ListView list = (ListView) ((StickyListHeadersListView) create.findViewById(R.id.select_friends_list)).getChildAt(0);
        // The wait blocks until the adapter exists and holds two friends, so the list has loaded
        // before anything is tapped.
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
        // The popup opened by tabbar_rightButton is reached through the application's shadow,
        // because it is not among the activity's views.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.chat_more_people_chat).performClick();
        CreateChatActivity create = Robolectric.buildActivity(CreateChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = friends(create);
        EditText search = create.findViewById(R.id.select_friends_edittext);
        search.requestFocus(); // the tap into the box
        search.setText("王");
        TestSupport.pressEnter(create);
        // Typing 王 and pressing Enter filters the list to one friend. The box is cleared
        // afterwards, before friends are chosen by position.
        assertEquals(1, list.getAdapter().getCount()); // 王五
        search.setText("");

        create.findViewById(R.id.rightButton).performClick(); // nobody chosen yet
        assertEquals("请先选择好友！！！", ShadowToast.getTextOfLatestToast());
        // The refused attempt adds no group, so the table keeps the six groups it held before.
        assertEquals(6, Store.get().table("groups").size());

        list.performItemClick(null, 0, 0); // 李四
        list.performItemClick(null, 1, 1); // 王五
        create.findViewById(R.id.rightButton).performClick();
        TestSupport.waitFor("the new group chat", () -> shadowOf(create).peekNextStartedActivity() != null);
        Intent chat = shadowOf(create).getNextStartedActivity();
        // The group is found under the chosen names joined by a comma and followed by "...". Its
        // members must be the creator 1001 plus 1002 and 1003, and the chat must open with that id
        // and name.
        Object id = Store.get().find("groups", "name", "李四,王五...").get("id");
        assertEquals(List.of(1001L, 1002L, 1003L), Store.get().groupMemberIds(Store.num(id)));
        assertEquals(Store.num(id) + " 李四,王五...", chat.getIntExtra("groupId", 0) + " " + chat.getStringExtra("userName"));
    }

    @Test
    public void aMessageForwardedToAChosenFriendReachesThem() throws Exception {
        TestSupport.startServer();
        MCRPStudentMainActivity main = TestSupport.logInToMain("20150001", "123456");
        ListView contacts = ContactsFragmentTest.openContacts(main);
        // Six contact rows must load before row 4, 李四, is tapped.
        TestSupport.waitFor("the contacts", () -> contacts.getAdapter().getCount() == 6);
        contacts.performItemClick(null, 4, 4); // 李四
        // The peers are opened in try-with-resources, so both close even when an assertion fails.
        try (Peer lisi = new Peer("20150002"); Peer wangwu = new Peer("20150003")) {
            Chat chat = Robolectric.buildActivity(Chat.class, shadowOf(main).getNextStartedActivity()).setup().get();
            ListView messages = chat.findViewById(R.id.chat_messages);
            lisi.say(1001, 0, "周六聚餐");
            TestSupport.waitFor("the message", () -> TestSupport.showsText(messages, "周六聚餐"));

            // The last adapter position, the newest message, is chosen for forwarding through its
            // menu.
            ChatTest.menu(chat, messages.getAdapter().getCount() - 1, "转发");
            chat.findViewById(R.id.btn_delete).performClick(); // the forward button of the select bar
            // The controller is kept rather than only the activity, so the screen can be taken
            // through pause, stop and destroy further down.
            ActivityController<CreateChatActivity> create = Robolectric.buildActivity(CreateChatActivity.class, shadowOf(chat).getNextStartedActivity()).setup();
            friends(create.get()).performItemClick(null, 1, 1); // 王五
            create.get().findViewById(R.id.rightButton).performClick();
            Chat withWangwu = Robolectric.buildActivity(Chat.class, shadowOf(create.get()).getNextStartedActivity()).setup().get();
            ListView sent = withWangwu.findViewById(R.id.chat_messages);
            TestSupport.waitFor("the forwarded message", () -> TestSupport.showsText(sent, "周六聚餐"));
            // The lifecycle is ended by hand once the chat with 王五 shows the text. After that the
            // line reaching 王五 is awaited and its sender checked.
            create.pause().stop().destroy(); // it finished, done with the forward
            String[] d = wangwu.await(l -> l.startsWith("D\t") && l.contains("\t周六聚餐\t")).split("\t");
            assertEquals(Peer.kid(1001), d[3]);
        }
    }
}
