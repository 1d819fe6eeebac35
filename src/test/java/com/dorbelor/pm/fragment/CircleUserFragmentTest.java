/*
 * Drives a club's member list as its owner: admitting an applicant from the pending screen, making
 * a member a manager, removing them and searching by name. Each test starts on the list opened
 * from club 1's page. row scrolls the list to find a member, and tickable says whether that row
 * shows a box. member reads the result from the server's store.
 */
package com.dorbelor.pm.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.activity.MemberApproveActivity;
import com.dorbelor.pm.activity.MemberListActivity;
import com.dorbelor.pm.activity.SchoolClubDetailActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Map;

import campusserver.Store;

@RunWith(RobolectricTestRunner.class)
public class CircleUserFragmentTest {
    private Activity members;

    /** The club's owner opens its member list from the club's page ("view more"). */
    @Before
    public void openMembers() {
        TestSupport.startServer();
        // This account is the club's owner in the test data.
        TestSupport.signIn(1002, "7001");
        SchoolClubDetailActivity club = Robolectric.buildActivity(SchoolClubDetailActivity.class, new Intent().putExtra("Circle_Id", 1L)).setup().get();
        // The club's name proves its data has loaded before "view more" is clicked.
        TestSupport.waitFor("the club's page", () -> "摄影社".contentEquals(((TextView) club.findViewById(R.id.club_name)).getText()));
        club.findViewById(R.id.btn_view_more).performClick();
        members = Robolectric.buildActivity(MemberListActivity.class, shadowOf(club).getNextStartedActivity()).setup().get();
        TestSupport.waitFor("the members", () -> row(members, "小张") != null);
    }

    /** The shown row of the member with that nickname, the list scrolled down to it as a finger does, or null. */
    static View row(Activity screen, String name) {
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        // Drawn rows are searched before each scroll, so rows near the top are found without
        // moving. After the last position the list has been scrolled through and null is returned.
        for (int p = 0; p < list.getCount(); p++) {
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView shown = list.getChildAt(i).findViewById(R.id.name);
                if (shown != null && name.contentEquals(shown.getText())) return list.getChildAt(i);
            }
            list.setSelection(p + 1);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        }
        return null;
    }

    /** The fragment's own views (the host's top bar has ids of the same names). */
    static View shown(Activity screen) {
        // The fragment sits in the frame_layout of the support fragment manager.
        return ((android.support.v4.app.FragmentActivity) screen).getSupportFragmentManager().findFragmentById(R.id.frame_layout).getView();
    }

    /** Whether the member's row is shown with (or without) a box to tick. */
    static boolean tickable(Activity screen, String name, boolean box) {
        View row = row(screen, name);
        // False also when the row is missing, so waiting on it covers a list still loading.
        return row != null && row.findViewById(R.id.check).isShown() == box;
    }

    static Map<String, Object> member(long userId) {
        // Null when the user has no record, which the removal check relies on.
        return Store.get().find("circleMembers", "userid", userId);
    }

    @Test
    public void theOwnerAdmitsAnApplicantMakesAManagerAndRemovesAMember() {
        shown(members).findViewById(R.id.rightButton).performClick(); // "待审核"
        Intent pending = shadowOf(members).getNextStartedActivity();
        // The pending button must open the approval screen, not another.
        assertEquals(MemberApproveActivity.class.getName(), pending.getComponent().getClassName());
        Activity approve = Robolectric.buildActivity(MemberApproveActivity.class, pending).setup().get();
        TestSupport.waitFor("the applicant", () -> row(approve, "六六") != null);
        approve.findViewById(R.id.tv_approve_yes).performClick();
        TestSupport.waitFor("a box to tick", () -> tickable(approve, "六六", true));
        row(approve, "六六").findViewById(R.id.check).performClick();
        approve.findViewById(R.id.tv_ok).performClick();
        // Admission is asynchronous; the store is polled until user 1004 has status 1.
        TestSupport.waitFor("the admission", () -> Store.num(member(1004).get("status")) == 1);

        members.findViewById(R.id.tv_super).performClick();
        TestSupport.waitFor("a box to tick", () -> tickable(members, "小张", true));
        row(members, "小张").findViewById(R.id.check).performClick();
        members.findViewById(R.id.tv_ok).performClick();
        // The boxes must also disappear, showing the list left manager mode after confirming.
        TestSupport.waitFor("the new manager", () -> Store.num(member(1001).get("type")) == 1 && tickable(members, "小张", false));

        members.findViewById(R.id.tv_del).performClick();
        TestSupport.waitFor("a box to tick", () -> tickable(members, "小张", true));
        row(members, "小张").findViewById(R.id.check).performClick();
        members.findViewById(R.id.tv_ok).performClick();
        TestSupport.waitFor("the removal", () -> member(1001) == null);
        // The list must refresh as well, not just the store.
        TestSupport.waitFor("the list without them", () -> row(members, "小张") == null);
    }

    @Test
    public void aSearchByNameShowsTheMembersFound() {
        EditText search = shown(members).findViewById(R.id.search_edittext);
        search.requestFocus(); // the tap into the box
        search.setText("小张");
        // Enter submits the search.
        TestSupport.pressEnter(members);
        // Another member, 小李, must vanish, so the list holds search results and not the full
        // roster.
        TestSupport.waitFor("the member found", () -> row(members, "小张") != null && row(members, "小李") == null);
    }

    @Test
    public void removingWithNoMemberTickedIsRefused() {
        members.findViewById(R.id.tv_del).performClick();
        members.findViewById(R.id.tv_ok).performClick();
        // With nothing ticked, removal is refused with a toast.
        assertEquals("请选择要删除的成员!", ShadowToast.getTextOfLatestToast());
    }
}
