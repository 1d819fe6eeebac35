/*
 * Checks that the daily-behaviour screen loads the current school year's actions and total score
 * from the test server, then shows the previous year's when the first tab is tapped. The server
 * time is set by hand first, which fixes which school year counts as current. Both loads are
 * asynchronous, so each result is awaited before it is asserted.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;

import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.models.DailyInfo;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.pelnodor.mcrp_student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class DailyBehaviorActivityTest {
    @Test
    public void showsTheActionsAndScoreOfTheChosenSchoolYear() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        MCRPStudentApplication.getInstance().setServerTime("2015-10-08 10:00:00"); // as getInitInfo left it
        DailyBehaviorActivity screen = Robolectric.buildActivity(DailyBehaviorActivity.class).setup().get();
        ExpandableListView list = ((PullToRefreshExpandableListView) screen.findViewById(R.id.expandable_listview)).getRefreshableView();
        TextView score = screen.findViewById(R.id.tv_total_score);
        // The list fills in after the server replies, so the test polls until both of this year's
        // groups are present.
        TestSupport.waitFor("this school year's actions", () -> list.getExpandableListAdapter().getGroupCount() == 2);
        assertEquals("宿舍卫生检查", ((DailyInfo) list.getExpandableListAdapter().getGroup(0)).getTitle());
        assertEquals("7", score.getText().toString());

        // Tapping the first tab reloads the list and the score for the year on that tab.
        screen.findViewById(R.id.tabbar_first).performClick();
        // The wait is on the score because it changes together with the list. Once it reads 10,
        // the first group already belongs to the earlier year.
        TestSupport.waitFor("last school year's score", () -> "10".equals(score.getText().toString()));
        assertEquals("2014 献血", ((TextView) screen.findViewById(R.id.tabbar_first)).getText() + " "
                + ((DailyInfo) list.getExpandableListAdapter().getGroup(0)).getTitle());
    }
}
