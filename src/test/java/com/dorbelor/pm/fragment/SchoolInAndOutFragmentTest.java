/*
 * Checks the off-campus board flow. SchoolInAndOutFragment is hosted in a bare FragmentActivity,
 * and its friend entry starts SchoolSocialActivity. That screen lists the school's modules, and
 * picking one starts SchoolOutDetailActivity, which lists the module's posts. Robolectric only
 * records the activities that a screen starts. Each screen is therefore built by hand from the
 * intent the previous one recorded.
 */
package com.dorbelor.pm.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.activity.SchoolOutDetailActivity;
import com.dorbelor.pm.activity.SchoolSocialActivity;
import com.dorbelor.pm.models.CricleNotice;
import com.dorbelor.pm.models.SchoolModuleInfo;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class SchoolInAndOutFragmentTest {
    /**
     * Both list screens use a pull-to-refresh layout with the same id; getRefreshableView returns
     * the inner ListView whose adapter holds the rows.
     */
    static ListView rows(android.app.Activity screen) {
        return ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
    }

    @Test
    public void theOutsideBoardListsTheSchoolsModulesAndAModuleShowsItsPosts() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        FragmentActivity host = Robolectric.buildActivity(FragmentActivity.class).setup().get(); // nothing in the app attaches this fragment
        host.getSupportFragmentManager().beginTransaction().add(android.R.id.content, new SchoolInAndOutFragment()).commit();
        // The commit may not have run yet, so the condition first checks that point_group exists
        // before counting its two children.
        TestSupport.waitFor("the school's ads", () -> host.findViewById(R.id.point_group) != null && ((LinearLayout) host.findViewById(R.id.point_group)).getChildCount() == 2);
        host.findViewById(R.id.rl_friend).performClick();

        Intent open = shadowOf(host).getNextStartedActivity();
        assertEquals(SchoolSocialActivity.class.getName(), open.getComponent().getClassName());
        SchoolSocialActivity boards = Robolectric.buildActivity(SchoolSocialActivity.class, open).setup().get();
        TestSupport.waitFor("the school's modules", () -> rows(boards).getAdapter().getCount() == 3); // the ads header and two modules
        // Position 1, because position 0 is the ads header, so the first module sits at 1.
        assertEquals("二手市场", ((SchoolModuleInfo) rows(boards).getAdapter().getItem(1)).getName());
        // The shadow's performItemClick goes through the list's item listener, which starts the
        // board screen for that module.
        shadowOf(rows(boards)).performItemClick(1);

        SchoolOutDetailActivity board = Robolectric.buildActivity(SchoolOutDetailActivity.class, shadowOf(boards).getNextStartedActivity()).setup().get();
        // The title comes from the started intent, so it can be checked before the posts load.
        assertEquals("二手市场", ((TextView) board.findViewById(R.id.topbar_title)).getText().toString());
        TestSupport.waitFor("the module's posts", () -> rows(board).getAdapter().getCount() == 1);
        // Row 0 is the module's only post; its explain text is the post body.
        assertEquals("出九成新自行车一辆，价格面议。", ((CricleNotice) rows(board).getAdapter().getItem(0)).getExplain());
    }
}
