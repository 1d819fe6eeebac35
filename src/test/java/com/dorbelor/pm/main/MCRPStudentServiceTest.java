/*
 * Before each test the server is started and logInToMain gives the main screen. After each test
 * the app services stop and any Peer is closed. Peer objects connect as other accounts to send
 * messages or make a second log-in. ImServer and Store are read to check the server side. The
 * tests cover a forced log-out, a message held while off-line, removal from a group during its
 * chat, and notification taps. Notification taps open a chat, an activity detail or a friend's
 * info. The notification helper waits for a notification by title and text. tapNotification uses
 * it, clears all notifications, then fires the found one's content intent.
 */
package com.dorbelor.pm.main;

import static com.dorbelor.pm.activity.ContactsNewFriendsActivityTest.logInToMain;
import static com.dorbelor.pm.fragment.ContactsFragmentTest.openContacts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.activity.Chat;
import com.dorbelor.pm.activity.ChatTest;
import com.dorbelor.pm.activity.FriendInfoActivity;
import com.dorbelor.pm.activity.GroupChatActivity;
import com.dorbelor.pm.activity.LoginByNumberActivity;
import com.dorbelor.pm.models.Friend;
import com.dorbelor.pm.models.Group;
import com.dorbelor.pm.util.ApiClient;
import com.message.data.TextMessage;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;

import java.io.IOException;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import campusserver.ImServer;
import campusserver.Store;
import device.Device;

/** Staying connected and notifications: 张三 (1001) logged in over IM, on the main screen. */
@RunWith(RobolectricTestRunner.class)
public class MCRPStudentServiceTest {
    /**
     * The application singleton, taken when the test object is made; its system services are the
     * ones read through Robolectric shadows.
     */
    private final MCRPStudentApplication app = MCRPStudentApplication.getInstance();
    private MCRPStudentMainActivity main;
    /**
     * Set by tests that need another connected account; endProcess closes it when present.
     */
    private TestSupport.Peer peer;

    @Before
    public void logIn() {
        TestSupport.startServer();
        main = logInToMain();
    }

    @After
    public void endProcess() throws IOException {
        Device.stopAppServices();
        if (peer != null) peer.close();
    }

    @Test
    public void aSecondLogInElsewhereForcesMeOffToTheLogInScreen() throws Exception {
        // A Peer connecting as 20150001 is the second log-in; the off-line dialog is expected with
        // no further message sent.
        peer = new TestSupport.Peer("20150001");
        TestSupport.waitFor("the forced off-line dialog", () -> TestSupport.dialogShows(main.getString(R.string.dialog_offline_message)));
        TestSupport.tap(ShadowDialog.getLatestDialog(), "确定");
        // Confirming the dialog starts the number log-in screen and finishes the main screen.
        assertEquals(LoginByNumberActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        assertTrue(main.isFinishing());
    }

    @Test
    public void aMessageSentWhileTheNetworkIsDownArrivesWhenItComesBack() throws Exception {
        AlarmManager alarms = app.getSystemService(AlarmManager.class);
        // The next scheduled alarm's PendingIntent is unwrapped to the broadcast intent it would
        // send.
        Intent beat = shadowOf(shadowOf(alarms).peekNextScheduledAlarm().operation).getSavedIntent();
        assertFalse(app.getPackageManager().queryBroadcastReceivers(beat, 0).isEmpty()); // the heartbeat reaches its receiver
        // Firing the alarm once runs the heartbeat while the network is still up.
        shadowOf(alarms).fireAlarm(shadowOf(alarms).peekNextScheduledAlarm());

        ConnectivityManager cm = app.getSystemService(ConnectivityManager.class);
        // The current network info is saved so it can be restored later.
        NetworkInfo on = cm.getActiveNetworkInfo();
        // With the active network cleared, the connectivity broadcast is sent by hand with
        // EXTRA_NO_CONNECTIVITY so the app's receivers learn of the loss.
        shadowOf(cm).setActiveNetworkInfo(null);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION).putExtra(ConnectivityManager.EXTRA_NO_CONNECTIVITY, true));
        // ImServer.isOnline(1001) turning false shows the server has seen the app's connection
        // drop.
        TestSupport.waitFor("the IM server to see me go", () -> !ImServer.isOnline(1001));
        TestSupport.waitFor("the no-network bar on the main screen", () -> ChatTest.noNetworkBar(main));
        peer = new TestSupport.Peer("20150002");
        // Sent while 1001 is off-line, so the message can reach the chat only after the app
        // reconnects.
        peer.say(1001, 0, "收到请回复");
        ListView contacts = openContacts(main);
        // Six rows are expected before position 4 is clicked.
        TestSupport.waitFor("the contacts", () -> contacts.getAdapter().getCount() == 6);
        contacts.performItemClick(null, 4, 4); // 李四
        Chat chat = Robolectric.buildActivity(Chat.class, shadowOf(main).getNextStartedActivity()).setup().get();
        assertEquals(View.VISIBLE, chat.findViewById(R.id.viewstub_message).getVisibility()); // the no-network bar
        assertEquals("网络连接中断，请检查网络设置", ((TextView) chat.findViewById(R.id.viewstub_message)).getText().toString());

        // Restoring the saved info and broadcasting without the no-connectivity extra signals that
        // the network is back.
        shadowOf(cm).setActiveNetworkInfo(on);
        app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
        ListView list = chat.findViewById(R.id.chat_messages);
        // Scans the chat adapter on each check for a TextMessage with the text sent while
        // off-line.
        TestSupport.waitFor("the kept message", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (list.getAdapter().getItem(i) instanceof TextMessage m && "收到请回复".equals(m.text)) return true;
            return false;
        });
        // The app is online at the server again once the kept message has arrived.
        assertTrue(ImServer.isOnline(1001));
        TestSupport.waitFor("the bar to go", () -> !ChatTest.noNetworkBar(main));
    }

    @Test
    public void removedFromAGroupWhileInItsChat() {
        ListView contacts = openContacts(main);
        TestSupport.waitFor("the contacts", () -> contacts.getAdapter().getCount() == 6);
        contacts.performItemClick(null, 1, 1); // 我的群聊
        GroupChatActivity groups = Robolectric.buildActivity(GroupChatActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView list = ((PullToRefreshListView) groups.findViewById(R.id.groupchat_pull_refresh_listview)).getRefreshableView();
        // A one-element array lets the lambda record the position it finds.
        int[] at = {-1};
        TestSupport.waitFor("my groups", () -> {
            for (int i = 0; i < list.getAdapter().getCount(); i++)
                if (list.getAdapter().getItem(i) instanceof Group g && g.getName().equals("摄影社")) at[0] = i; // created by 李四
            return at[0] >= 0;
        });
        list.performItemClick(null, at[0], at[0]);
        Chat chat = Robolectric.buildActivity(Chat.class, shadowOf(groups).getNextStartedActivity()).setup().get();
        // Calls ApiClient with 1002, "s1002", group 2 and member 1001; both callbacks are empty,
        // as the result is checked on the chat screen and in Store.
        ApiClient.getInstance().deleteGroupUser(1002, "s1002", 2, 1001, new com.lidroid.xutils.http.callback.RequestCallBack<String>() { // 李四 removes me
            @Override public void onSuccess(com.lidroid.xutils.http.ResponseInfo<String> r) { }
            @Override public void onFailure(com.lidroid.xutils.exception.HttpException e, String m) { }
        });
        // The chat finishing and a dialog naming the group show the app acted on the removal.
        TestSupport.waitFor("the note", () -> chat.isFinishing() && TestSupport.dialogShows("你已经被踢出群组:摄影社"));
        // Member ids are longs, so 1001L is needed for contains to match.
        assertFalse(Store.get().groupMemberIds(2).contains(1001L));
    }

    @Test
    public void notificationsOpenTheChatTheActivityOrTheNewFriend() throws Exception {
        ListView contacts = openContacts(main); // 李四 is a known friend
        TestSupport.waitFor("the contacts", () -> contacts.getAdapter().getCount() == 6);
        peer = new TestSupport.Peer("20150002");
        // try-with-resources closes this second Peer at the end of the block; peer itself is
        // closed in endProcess.
        try (TestSupport.Peer wangwu = new TestSupport.Peer("20150003")) { // also a friend
            peer.say(1001, 0, "在吗");
            wangwu.say(1001, 0, "打球去吗");
            // Both notifications are awaited first, so a count of two shows the second did not
            // replace the first.
            Notification fromLisi = notification("李四", "在吗"), fromWangwu = notification("王五", "打球去吗");
            assertEquals(2, shadowOf(app.getSystemService(NotificationManager.class)).getAllNotifications().size()); // side by side
            // Tapped in the reverse order of arrival; each tap must open a chat titled with that
            // notification's title.
            for (Notification n : new Notification[] {fromWangwu, fromLisi}) {
                n.contentIntent.send();
                // The content intent starts the activity outside any activity, so its intent is
                // taken from the application's shadow.
                Chat chat = Robolectric.buildActivity(Chat.class, shadowOf(app).getNextStartedActivity()).setup().get();
                TextView title = chat.findViewById(R.id.topbar_title);
                String name = String.valueOf(n.extras.getCharSequence(Notification.EXTRA_TITLE));
                TestSupport.waitFor("the chat with " + name, () -> title.getText().toString().equals(name));
            }
        }
        // Clears the chat notifications before the notices that follow.
        app.getSystemService(NotificationManager.class).cancelAll();

        // A notice from account 20201641 with type 6 and actid 2; tapping it must open
        // ActDetailActivity with actid 2 as an int extra.
        ImServer.notice(20201641, 1001, "{\"type\":6,\"actid\":2,\"content\":\"你报名的活动已通过审核\"}");
        Intent act = tapNotification("通知", "你报名的活动已通过审核");
        assertEquals(ActDetailActivity.class.getName(), act.getComponent().getClassName());
        assertEquals(2, act.getIntExtra("actid", 0));

        // Type 8 with friendUid 1002; tapping it must open FriendInfoActivity holding a Friend
        // whose owner id is 1002.
        ImServer.notice(20201642, 1001, "{\"type\":8,\"friendUid\":1002,\"content\":\"李四已成为你的好友\"}");
        Intent friend = tapNotification("动态", "李四已成为你的好友");
        assertEquals(FriendInfoActivity.class.getName(), friend.getComponent().getClassName());
        assertEquals(1002, ((Friend) friend.getSerializableExtra("friendinfo_key")).getOwnerid());
    }

    /** Waits for the notification with this title and text, taps it, and answers the screen it starts. */
    private Intent tapNotification(String title, String text) throws Exception {
        // The notification is found first, and cancelAll then empties the list; the Notification
        // object still holds its content intent.
        Notification n = notification(title, text);
        app.getSystemService(NotificationManager.class).cancelAll();
        n.contentIntent.send();
        // The start made by the PendingIntent is recorded on the application's shadow, not on the
        // main activity's.
        return shadowOf(app).getNextStartedActivity();
    }

    /** Waits for the notification with this title and text. */
    private Notification notification(String title, String text) {
        NotificationManager nm = app.getSystemService(NotificationManager.class);
        // A one-element array lets the lambda set the result; if several match, the last one found
        // is kept.
        Notification[] n = {null};
        TestSupport.waitFor("the notification " + text, () -> {
            // Title and text are compared through String.valueOf, so a missing extra becomes
            // "null" and does not match.
            for (Notification x : shadowOf(nm).getAllNotifications())
                if (title.equals(String.valueOf(x.extras.getCharSequence(Notification.EXTRA_TITLE)))
                        && text.equals(String.valueOf(x.extras.getCharSequence(Notification.EXTRA_TEXT)))) n[0] = x;
            return n[0] != null;
        });
        return n[0];
    }
}
