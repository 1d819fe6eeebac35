/*
 * Covers the club list, the club search and a join request. @Before starts the server and signs in
 * user 1004, who has no club. The first test walks from the empty list through all clubs, a
 * keyword search and a club's page to a join request, which must leave one pending membership row
 * with status 0. The second test gives user 1001 an approved membership and checks that, with the
 * list filtered by name, a tap opens club 1. rows is shared with the search screen's test.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;

import com.dorbelor.pm.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import campusserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SchoolClubActivityTest {
    @Before
    public void signIn() {
        TestSupport.startServer();
        TestSupport.signIn(1004, "7001");
    }

    /**
     * Unwraps the ListView from the pull-to-refresh view. This is the ListView itself, not its
     * adapter, so callers read getAdapter or getCount from it.
     */
    static ListView rows(Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
    }

    @Test
    public void withNoClubYetTheStudentBrowsesSearchesAndAppliesToJoinOne() {
        SchoolClubActivity mine = Robolectric.buildActivity(SchoolClubActivity.class).setup().get();
        // The empty view shows because user 1004 belongs to no club.
        assertEquals(View.VISIBLE, mine.findViewById(R.id.circlelist_emptyview).getVisibility());
        mine.findViewById(R.id.btn_add_circle).performClick();

        SchoolClubSearchActivity all = Robolectric.buildActivity(SchoolClubSearchActivity.class, shadowOf(mine).getNextStartedActivity()).setup().get();
        // The adapter is null until the clubs load, so the null check comes first. The school has
        // two clubs.
        TestSupport.waitFor("the school's clubs", () -> rows(all).getAdapter() != null && rows(all).getAdapter().getCount() == 2);
        all.findViewById(R.id.tv_search).performClick();

        SchoolClubNewSearchActivity search = Robolectric.buildActivity(SchoolClubNewSearchActivity.class, shadowOf(all).getNextStartedActivity()).setup().get();
        EditText name = search.findViewById(R.id.et_search);
        name.setText("篮球");
        // Enter starts the search; the typed text alone does not.
        TestSupport.pressEnter(search);
        TestSupport.waitFor("the club found", () -> rows(search).getAdapter() != null && rows(search).getAdapter().getCount() == 1);
        shadowOf(rows(search)).performItemClick(0);
        Intent open = shadowOf(search).getNextStartedActivity();
        // The default of 0 makes a missing Circle_Id fail the check.
        assertEquals(2, open.getLongExtra("Circle_Id", 0));

        SchoolClubDetailActivity club = Robolectric.buildActivity(SchoolClubDetailActivity.class, open).setup().get();
        Button join = club.findViewById(R.id.club_join);
        // The button is only waited on once it is visible with the join text, because its label
        // depends on the membership the page loads.
        TestSupport.waitFor("the club's page", () -> join.getVisibility() == View.VISIBLE && "加入社团".contentEquals(join.getText()));
        join.performClick();
        // Joining asks for confirmation in a dialog first.
        TestSupport.tap(ShadowDialog.getLatestDialog(), "确定");
        TestSupport.waitFor("the application", () -> "您的申请已提交，正在审核中!".equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one row must match club 2, user 1004 and status 0, the state of an application
        // awaiting approval.
        assertEquals(1, Store.get().where("circleMembers", r -> Store.num(r.get("circleid")) == 2 && Store.num(r.get("userid")) == 1004 && Store.num(r.get("status")) == 0).size());
    }

    @Test
    public void aClubFoundAmongMineOpensThatClub() {
        // The store row with status 1 is added before this user signs in, so the club list
        // includes it.
        Store.get().insert("circleMembers", Store.map("circleid", 2, "userid", 1001, "type", 0, "status", 1));
        // Signs in again as 1001, replacing the user from @Before.
        TestSupport.signIn(1001, "7001");
        SchoolClubActivity mine = Robolectric.buildActivity(SchoolClubActivity.class).setup().get();
        // The ListView reports three rows here for this user's two clubs.
        TestSupport.waitFor("my two clubs", () -> rows(mine).getAdapter().getCount() == 3);
        ((EditText) mine.findViewById(R.id.contacts_search_edittext)).setText("摄影");
        // After filtering by the typed name, position 1 must open the club with id 1.
        shadowOf(rows(mine)).performItemClick(1);
        assertEquals(1, shadowOf(mine).getNextStartedActivity().getLongExtra("Circle_Id", 0));
    }
}
