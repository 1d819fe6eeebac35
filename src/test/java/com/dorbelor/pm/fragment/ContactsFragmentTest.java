/*
 * Checks the contacts tab under the message screen. openContacts and shown are public static
 * helpers: the first reaches the ListView inside the sticky-header list, the second renders each
 * adapter row as strings, with a bracketed header before the row's name. One test covers letter
 * sections, pinyin search, unfollowing by long press, and a resync after the store is edited
 * directly. The other adds a second class group and checks that tapping it opens that group's
 * chat.
 */
package com.dorbelor.pm.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.dorbelor.pm.widget.stickylistheaders.StickyListHeadersListView;
import com.pelnodor.mcrp_student.R;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

import campusserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ContactsFragmentTest {
    /** The contact list (联系人 under the main screen's message tab) of the signed-in user. */
    public static ListView openContacts(MCRPStudentMainActivity main) {
        main.findViewById(R.id.btn_message).performClick();
        ((LinearLayout) main.findViewById(R.id.tabbar_group)).getChildAt(1).performClick();
        TestSupport.waitFor("the contacts tab", () -> main.findViewById(R.id.friend_list) != null);
        // The test uses the ListView at child 0 of the sticky-header view for its adapter, long
        // clicks and item clicks.
        return (ListView) ((StickyListHeadersListView) main.findViewById(R.id.friend_list)).getChildAt(0);
    }

    /** What the list shows, row by row: a section header's text in brackets before its row's name. */
    public static List<String> shown(ListView list) {
        List<String> out = new ArrayList<>();
        for (int i = 0; i < list.getAdapter().getCount(); i++) {
            // Rows are built through getView with a null view. A row with more than one child is
            // read as having a section header in its first child.
            LinearLayout row = (LinearLayout) list.getAdapter().getView(i, null, list);
            TextView header = row.getChildCount() > 1 ? row.getChildAt(0).findViewById(R.id.title) : null;
            if (header != null) out.add("[" + header.getText() + "]");
            out.add(((TextView) row.findViewById(R.id.contacts_userinfo_name)).getText().toString());
        }
        return out;
    }

    @Test
    public void friendsAndTheClassShowByLetterFilterByPinyinAndFollowTheServer() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        MCRPStudentMainActivity main = Robolectric.buildActivity(MCRPStudentMainActivity.class).setup().get();
        ListView list = openContacts(main);
        // Six adapter rows give nine strings: three fixed entries, the class and two friends, plus
        // three headers. For example, row 3 yields "[我的班级]" and then the class name.
        TestSupport.waitFor("the contacts", () -> list.getAdapter().getCount() == 6);
        assertEquals(List.of("新的朋友", "我的群聊", "活动群聊", "[我的班级]", "计算机学院2015级", "[L]", "李四", "[W]", "王五"), shown(list));

        EditText search = main.findViewById(R.id.contacts_search_edittext);
        // "wang" keeps only the friend whose name's pinyin matches; the fixed entries and the
        // class row drop out too.
        search.setText("wang");
        assertEquals(List.of("[W]", "王五"), shown(list));
        // Clearing the search restores the full list, so position 4 below is again the first
        // friend.
        search.setText("");

        // Position 4 follows the three fixed entries and the class row; the long-press listener is
        // called directly with a null view.
        list.getOnItemLongClickListener().onItemLongClick(list, null, 4, 4); // 李四
        TestSupport.tap(ShadowDialog.getLatestDialog(), "删除好友");
        TestSupport.tap(ShadowDialog.getLatestDialog(), "确定");
        TestSupport.waitFor("the unfollow", () -> !Store.get().follows(1001, 1002));
        assertEquals(List.of("新的朋友", "我的群聊", "活动群聊", "[我的班级]", "计算机学院2015级", "[W]", "王五"), shown(list));

        // meanwhile 王五 unfollows and 张三 follows back 赵六: the next sync brings only these changes
        Store.get().delete("follows", r -> Store.num(r.get("userid")) == 1003 && Store.num(r.get("target")) == 1001);
        Store.get().insert("follows", Store.map("userid", 1001, "target", 1004));
        ((LinearLayout) main.findViewById(R.id.tabbar_group)).getChildAt(1).performClick();
        // After the sync, user 1003 is gone and user 1004 appears under its own letter section.
        TestSupport.waitFor("the sync", () -> shown(list).contains("赵六"));
        assertEquals(List.of("新的朋友", "我的群聊", "活动群聊", "[我的班级]", "计算机学院2015级", "[Z]", "赵六"), shown(list));
    }

    @Test
    public void eachClassShowsAndOpensItsOwnChat() {
        TestSupport.startServer();
        // A second group of type 1 with user 1001 as a member is added before sign-in, so the
        // first load already includes it.
        Store.get().insert("groups", Store.map("id", 7, "name", "外国语学院2015级", "ownerid", 1002, "username", "李四", "type", 1, "synopsis", "班级", "icon", "", "barcode", "", "status", 0,
                "createtime", "2015-09-01 09:00:00", "updatetime", "2015-09-01 09:00:00"));
        Store.get().insert("groupMembers", Store.map("groupid", 7, "userid", 1001));
        TestSupport.signIn(1001, "7001");
        MCRPStudentMainActivity main = Robolectric.buildActivity(MCRPStudentMainActivity.class).setup().get();
        ListView list = openContacts(main);
        TestSupport.waitFor("the contacts", () -> list.getAdapter().getCount() == 7);
        assertEquals(List.of("新的朋友", "我的群聊", "活动群聊", "[我的班级]", "计算机学院2015级", "外国语学院2015级", "[L]", "李四", "[W]", "王五"), shown(list));
        // Position 4 is now the added class row, and the chat it opens must carry groupId 7.
        list.performItemClick(null, 4, 4);
        assertEquals(7, shadowOf(main).getNextStartedActivity().getIntExtra("groupId", 0));
    }
}
