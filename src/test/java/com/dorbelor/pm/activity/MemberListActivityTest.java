/*
 * Tests the member screens of activity 2 as its organiser, user 1001. Setup opens the activity's
 * detail page and follows its show-more link to the member list. Each test picks a mode (approve,
 * make admin or remove), ticks rows and confirms. Results are checked in the server Store's
 * activityMembers table and then on the refreshed list. tick scrolls the list step by step to
 * reach rows that have not been laid out yet. One test rebinds a ticked row's view to another
 * member, proving the tick stays with the member and not with the recycled view.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.models.ActMember;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;

import java.time.Duration;
import java.util.List;
import java.util.Map;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import campusserver.Store;

/** The organiser of 「Java 学习讲座」 (sign-ups reviewed) manages its members from the activity's page. */
@RunWith(RobolectricTestRunner.class)
public class MemberListActivityTest {
    /**
     * Built fresh before each test, which can then rely on at least two rows being loaded.
     */
    private MemberListActivity members;

    @Before
    public void openMembers() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        ActDetailActivity detail = Robolectric.buildActivity(ActDetailActivity.class, new Intent().putExtra("actid", 2L)).setup().get();
        // A non-empty title shows that the detail has loaded from the server, not just that the
        // layout has been inflated.
        TestSupport.waitFor("the activity", () -> detail.findViewById(R.id.show_more) != null
                && ((TextView) detail.findViewById(R.id.act_title)).getText().length() > 0);
        detail.findViewById(R.id.show_more).performClick();
        members = Robolectric.buildActivity(MemberListActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        waitForRows(members, 2);
    }

    /**
     * Every view lookup in these tests goes through the screen's frame_layout container.
     */
    private static View screen(Activity a) {
        return a.findViewById(R.id.frame_layout);
    }

    private static ListView rows(Activity a) {
        return ((PullToRefreshListView) screen(a).findViewById(R.id.pull_refresh_listview)).getRefreshableView();
    }

    private static void waitForRows(Activity a, int n) {
        // The adapter stays null until the first load; the count uses >= because the list may hold
        // more items than the number asked for, such as group titles.
        TestSupport.waitFor(n + " rows", () -> rows(a).getAdapter() != null && rows(a).getAdapter().getCount() >= n);
    }

    /** Ticks the box of the row of that name, as shown now, scrolling the list down to it as a finger does. */
    private static void tick(Activity a, String name) {
        ListView list = rows(a);
        TestSupport.waitFor("the row of " + name, () -> list.getChildCount() > 0);
        // setSelection scrolls position p into view, and idling 100 ms lets layout run so its
        // child views exist. Only visible children are searched, so stepping through every
        // position finds a row however far down it is. The first row whose name matches is ticked;
        // if none matches, the test fails.
        for (int p = 0; p < list.getCount(); p++) {
            list.setSelection(p);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView n = list.getChildAt(i).findViewById(R.id.name);
                if (n != null && n.getText().toString().equals(name)) {
                    list.getChildAt(i).findViewById(R.id.check).performClick();
                    return;
                }
            }
        }
        fail("no row for " + name);
    }

    private static long member(long userId, String key) {
        // Matches the membership row of activity 2 for that user; when there is none the method
        // returns -9, so a removed member reads as -9 for any key.
        List<Map<String, Object>> m = Store.get().where("activityMembers", r -> Store.num(r.get("actid")) == 2 && Store.num(r.get("userid")) == userId);
        return m.isEmpty() ? -9 : Store.num(m.get(0).get(key));
    }

    @Test
    public void approvesAnApplicantThenMakesAMemberAdminAndRemovesThem() {
        // The right button of the member list opens the approval screen.
        screen(members).findViewById(R.id.rightButton).performClick();
        MemberApproveActivity approve = Robolectric.buildActivity(MemberApproveActivity.class, shadowOf(members).getNextStartedActivity()).setup().get();
        waitForRows(approve, 1);
        // Approve mode is chosen before any row is ticked.
        screen(approve).findViewById(R.id.tv_approve_yes).performClick();
        tick(approve, "阿五");
        screen(approve).findViewById(R.id.tv_ok).performClick();
        // The applicant, user 1003, counts as approved once reg_check_status is 1.
        TestSupport.waitFor("the approval", () -> member(1003, "reg_check_status") == 1);

        screen(members).findViewById(R.id.tv_super).performClick();
        tick(members, "小李");
        screen(members).findViewById(R.id.tv_ok).performClick();
        TestSupport.waitFor("the new admin", () -> member(1002, "role") == 1);
        // A group title of admins appears only after the list reloads with the new admin in it.
        TestSupport.waitFor("the list again, with its admins", () -> shows(members, "管理员"));

        screen(members).findViewById(R.id.tv_del).performClick();
        tick(members, "小李");
        screen(members).findViewById(R.id.tv_ok).performClick();
        TestSupport.waitFor("the removal", () -> member(1002, "role") == -9);
    }

    @Test
    public void aTickStaysWithItsMemberWhenItsRowIsReusedForAnother() {
        // Remove mode with one member ticked; the view of that member's row is then found so it
        // can be reused.
        screen(members).findViewById(R.id.tv_del).performClick();
        tick(members, "小李");
        ListView list = rows(members);
        View row = null;
        for (int i = 0; i < list.getChildCount(); i++) {
            TextView n = list.getChildAt(i).findViewById(R.id.name);
            if (n != null && n.getText().toString().equals("小李")) row = list.getChildAt(i);
        }
        for (int p = 0; p < list.getCount(); p++) { // the list scrolls and shows another member in that row, as it reuses rows
            if (list.getItemAtPosition(p) instanceof ActMember && !"小李".equals(((ActMember) list.getItemAtPosition(p)).getNickname())) {
                // Passing the ticked row as the convertView binds it to a different member, as the
                // list does when it recycles rows on scrolling. If the tick followed the view,
                // confirming would remove that other member instead.
                list.getAdapter().getView(p, row, list);
                break;
            }
        }
        screen(members).findViewById(R.id.tv_ok).performClick();
        TestSupport.waitFor("the removal", () -> member(1002, "role") == -9);
        // The other member must still be listed and only the ticked one gone.
        TestSupport.waitFor("the list without them", () -> shows(members, "小张") && !shows(members, "小李"));
    }

    /** Whether the list holds the member of that nickname, or the group title. */
    private static boolean shows(Activity a, String name) {
        ListView list = rows(a);
        for (int p = 0; p < list.getCount(); p++) {
            Object item = list.getItemAtPosition(p); // a member, or the title of a group of them
            // Group titles are compared as objects with equals, member rows by nickname.
            if (name.equals(item instanceof ActMember ? ((ActMember) item).getNickname() : item)) return true;
        }
        return false;
    }

    @Test
    public void removingWithNobodyTickedIsRefused() {
        screen(members).findViewById(R.id.tv_del).performClick();
        // Confirming with nothing ticked must show a toast and change nothing; user 1002 keeps
        // reg_check_status 1.
        screen(members).findViewById(R.id.tv_ok).performClick();
        assertEquals("请选择要删除的成员!", ShadowToast.getTextOfLatestToast());
        assertEquals(1, member(1002, "reg_check_status"));
    }
}
