/*
 * Exercises the chat and group settings screen against the test server, checking results both in
 * the UI and in the server's Store. The owner of a group removes a member, renames it, opens its
 * QR card, pins it and deletes it. A plain member adds a friend, picks a wallpaper and quits. In a
 * one-to-one chat, muting stops notifications and clearing the history leaves the reopened chat
 * empty. The static helpers settings and members are also used by other tests, and endProcess
 * stops the app services after each test.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.NotificationManager;
import android.os.Looper;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.TestSupport.Peer;
import com.dorbelor.pm.fragment.ContactsFragmentTest;
import com.dorbelor.pm.adapter.GroupMemberEditAdapter;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.dorbelor.pm.util.ChatSessionStore;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;
import com.pelnodor.mcrp_student.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import campusserver.Store;
import device.Device;

@RunWith(RobolectricTestRunner.class)
public class EditGroupActivityTest {
    @After
    public void endProcess() {
        // Stops the app services a test may have bound, so none carry into the next test.
        Device.stopAppServices();
    }

    /** The settings the chat's right button opens. */
    static EditGroupActivity settings(Chat chat) {
        // The top bar's right button starts the settings screen. Robolectric only records the
        // started intent, so the test builds the activity from it by hand.
        chat.findViewById(R.id.topbar_rightButton).performClick();
        return Robolectric.buildActivity(EditGroupActivity.class, shadowOf(chat).getNextStartedActivity()).setup().get();
    }

    /** The members the settings show. */
    static List<String> members(GridView grid) {
        List<String> out = new ArrayList<>();
        // The grid's adapter appends action cells after the members, and getExtraItemCount says
        // how many there are.
        GroupMemberEditAdapter adapter = (GroupMemberEditAdapter) grid.getAdapter();
        // Only member cells are read. With three members plus add and remove cells, getCount is 5
        // and getExtraItemCount is 2, so positions 0 to 2 are read. getView with a null convert
        // view builds a fresh row, so this works without a layout pass.
        for (int i = 0; i < adapter.getCount() - adapter.getExtraItemCount(); i++) out.add(((TextView) grid.getAdapter().getView(i, null, grid).findViewById(R.id.name)).getText().toString());
        return out;
    }

    @Test
    public void theOwnerRemovesAMemberRenamesShowsTheCodePinsAndDeletesTheGroup() {
        // Starts the test server before logging in, since every step below talks to it.
        TestSupport.startServer();
        Chat chat = GroupChatActivityTest.open(GroupChatActivityTest.myGroups(TestSupport.logInToMain("20150001", "123456")), 0); // 软件1501班
        EditGroupActivity edit = settings(chat);
        GridView grid = edit.findViewById(R.id.edit_group_gridView);
        // Members arrive asynchronously, so the test polls until all three names are shown.
        TestSupport.waitFor("the members", () -> members(grid).size() == 3); // then the add and the remove buttons
        assertEquals(List.of("张三", "李四", "王五"), members(grid));

        // Members fill positions 0 to 2, the add cell is 3 and the remove cell is 4.
        grid.performItemClick(null, 4, 4); // remove mode
        grid.performItemClick(null, 0, 0); // myself: not removed
        // Removes 王五 at position 2. The server then keeps ids 1001 and 1002 for group 1.
        grid.performItemClick(null, 2, 2);
        TestSupport.waitFor("the removal", () -> members(grid).size() == 2);
        assertEquals(List.of(1001L, 1002L), Store.get().groupMemberIds(1));

        edit.findViewById(R.id.chat_group_name_layout).performClick();
        // The rename is done on a UserInfoDetailsActivity built from the intent the settings
        // screen started.
        UserInfoDetailsActivity name = Robolectric.buildActivity(UserInfoDetailsActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        ((EditText) name.findViewById(R.id.edit_groupname)).setText("软件1501班委");
        name.findViewById(R.id.rightButton).performClick();
        // The screen closes once the rename is done, and only after that is the server's stored
        // name checked.
        TestSupport.waitFor("the new name", () -> name.isFinishing());
        assertEquals("软件1501班委", Store.get().find("groups", "id", 1).get("name"));

        edit.findViewById(R.id.chat_group_code_layout).performClick(); // the group's QR code card
        UserInfoDetailsActivity code = Robolectric.buildActivity(UserInfoDetailsActivity.class, shadowOf(edit).getNextStartedActivity()).setup().get();
        // The card shows the new name, so the rename is visible to screens opened afterwards.
        assertEquals("软件1501班委", ((TextView) code.findViewById(R.id.userinfo_code_nickname)).getText().toString());
        assertNotNull(((ImageView) code.findViewById(R.id.userinfo_qr_image)).getDrawable());

        edit.findViewById(R.id.chat_message_edit_top_chat).performClick();
        MCRPStudentApplication app = MCRPStudentApplication.getInstance();
        // The pin is checked in the app's local chat storage under the current store key, not on
        // the server.
        assertTrue(app.getChatMessageStorage().isMessageTop(app.getStoreKid(), "_1", 1));

        edit.findViewById(R.id.chat_group_delete_logout_btn).performClick();
        // Deleting asks for confirmation first, and nothing changes until 确定 is tapped.
        TestSupport.tap(ShadowDialog.getLatestDialog(), "确定");
        TestSupport.waitFor("the deletion", () -> edit.isFinishing());
        // After the deletion the server no longer finds group 1.
        assertNull(Store.get().find("groups", "id", 1));
        assertTrue(chat.isFinishing()); // its history cleared, the chat closes
    }

    @Test
    public void aMemberAddsAFriendPicksAWallpaperAndQuitsTheGroup() {
        TestSupport.startServer();
        Chat chat = GroupChatActivityTest.open(GroupChatActivityTest.myGroups(TestSupport.logInToMain("20150001", "123456")), 1); // 摄影社, 李四's
        EditGroupActivity settings = settings(chat);
        GridView members = settings.findViewById(R.id.edit_group_gridView);
        // This group has two members, so position 2 right after them is the add cell.
        TestSupport.waitFor("the members", () -> members(members).size() == 2);
        members.performItemClick(null, 2, 2); // add
        CreateChatActivity add = Robolectric.buildActivity(CreateChatActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        // Picks the row at position 1 in the friend list, which the existing comment names as 王五.
        CreateChatActivityTest.friends(add).performItemClick(null, 1, 1); // 王五
        add.findViewById(R.id.rightButton).performClick();
        // The add screen finishes once the invitation is done, which is the signal that the server
        // list is ready to check.
        TestSupport.waitFor("the new member", () -> add.isFinishing());
        // The new member is appended after the existing ones, giving 1002, 1001, 1003.
        assertEquals(List.of(1002L, 1001L, 1003L), Store.get().groupMemberIds(2));

        settings.findViewById(R.id.chat_message_chatbackground_layout).performClick();
        ChatBackgroundSettingActivity background = Robolectric.buildActivity(ChatBackgroundSettingActivity.class, shadowOf(settings).getNextStartedActivity()).setup().get();
        background.findViewById(R.id.setting_chat_background_choose_wallpaper_layout).performClick();
        // The wallpaper grid is two screens deep: settings, then background settings, then the
        // grid.
        SettingDetailMoreActivity wallpapers = Robolectric.buildActivity(SettingDetailMoreActivity.class, shadowOf(background).getNextStartedActivity()).setup().get();
        GridView grid = ((PullToRefreshGridView) wallpapers.findViewById(R.id.pull_refresh_grid)).getRefreshableView();
        grid.performItemClick(null, 2, 2);
        assertFalse(ChatSessionStore.getInstance().isBackgroundUnset(1001, "_2", 2)); // the chat now shows its own wallpaper
        // The picked cell shows its selection marker.
        assertEquals(TextView.VISIBLE, grid.getAdapter().getView(2, null, grid).findViewById(R.id.chatbackground_select).getVisibility());

        // Opens a fresh settings screen from the chat for the quit step.
        EditGroupActivity edit = settings(chat);
        edit.findViewById(R.id.chat_group_delete_logout_btn).performClick();
        TestSupport.tap(ShadowDialog.getLatestDialog(), "确定");
        TestSupport.waitFor("the quit", () -> edit.isFinishing());
        // After quitting, only 1001 is gone and the other two members stay.
        assertEquals(List.of(1002L, 1003L), Store.get().groupMemberIds(2));
    }

    @Test
    public void aMutedFriendsMessageNotifiesNothingAndAClearedHistoryIsGone() throws Exception {
        TestSupport.startServer();
        MCRPStudentMainActivity main = TestSupport.logInToMain("20150001", "123456");
        ListView contacts = ContactsFragmentTest.openContacts(main);
        // Waits for all six contact rows before tapping one by position.
        TestSupport.waitFor("the contacts", () -> contacts.getAdapter().getCount() == 6);
        contacts.performItemClick(null, 4, 4); // 李四
        NotificationManager notifications = main.getSystemService(NotificationManager.class);
        // try-with-resources closes the peer's connection at the end of the block.
        try (Peer lisi = new Peer("20150002")) {
            ActivityController<Chat> chat = Robolectric.buildActivity(Chat.class, shadowOf(main).getNextStartedActivity()).setup();
            // The second argument is 0 here, while GroupChatActivityTest passes the group id 1
            // there to reach a group.
            lisi.say(1001, 0, "在吗");
            TestSupport.waitFor("the message", () -> TestSupport.showsText(chat.get().findViewById(R.id.chat_messages), "在吗"));
            EditGroupActivity edit = settings(chat.get());
            edit.findViewById(R.id.chat_message_edit_receivemessage).performClick(); // mute
            // Destroying the chat means the next message arrives with no chat on screen, which is
            // when a notification could be posted.
            chat.pause().stop().destroy(); // and back to the list
            MCRPStudentApplication app = MCRPStudentApplication.getInstance();
            lisi.say(1001, 0, "静音了吗");
            // The unread count rising to 1 shows that the muted message was received and stored.
            TestSupport.waitFor("the unread message", () -> app.getChatMessageStorage().getUnreadCount(app.getStoreKid(), Peer.kid(1002), 0) == 1);
            Thread.sleep(500); // the notification would follow it at once
            // Runs any tasks queued on the main looper, so a notification posted for the muted
            // message would be counted.
            shadowOf(Looper.getMainLooper()).idle();
            assertEquals(0, shadowOf(notifications).getAllNotifications().size());
            edit.findViewById(R.id.chat_message_edit_receivemessage).performClick(); // and sound again
            lisi.say(1001, 0, "听得到吗");
            // With sound back on, the third message posts exactly one notification.
            TestSupport.waitFor("the notification", () -> shadowOf(notifications).getAllNotifications().size() == 1);
            // android.text is the notification's main text, which holds the message body.
            assertEquals("听得到吗", shadowOf(notifications).getAllNotifications().get(0).extras.getCharSequence("android.text").toString());

            edit.findViewById(R.id.chat_message_clearchatrecord_layout).performClick();
            TestSupport.tap(ShadowDialog.getLatestDialog(), "确定");
            // Builds a new chat from the same intent, because the earlier one was destroyed.
            ListView reopened = Robolectric.buildActivity(Chat.class, chat.get().getIntent()).setup().get().findViewById(R.id.chat_messages);
            TestSupport.waitFor("the chat", () -> reopened.getAdapter() != null);
            // The reopened chat lists no messages once its adapter is set.
            assertEquals(0, reopened.getAdapter().getCount());
        }
    }
}
