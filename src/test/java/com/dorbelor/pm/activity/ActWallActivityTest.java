/*
 * Exercises ActWallActivity in its two modes: the user's own activities, reached from the main
 * screen's 我 tab, and a club's wall, opened directly with a circleid extra. setUp signs in seed
 * user 1001 and sets every activity's createtime to now, so the lists don't leave them out by age.
 * The helper row then polls the list's laid-out children until one whose title matches the wanted
 * name appears, and returns that row for further taps.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.pelnodor.mcrp_student.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import campusserver.Store;

/** 我的活动 (我 tab: created and joined) and a club's activity wall (as the club's page opens it), each opening an activity. */
@RunWith(RobolectricTestRunner.class)
public class ActWallActivityTest {
    /**
     * Runs before each test, so the createtime edit below lands on freshly reset seed data.
     */
    @Before
    public void startServer() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        // the lists show the activities created in the last five years
        for (java.util.Map<String, Object> a : Store.get().table("activities")) a.put("createtime", Store.now());
    }

    /** The row of the activity of that name, once the list shows it. */
    private static View row(ActWallActivity wall, String name) {
        // A one-element array because the lambda can't assign a local; if several children match,
        // the last one found is kept.
        View[] found = new View[1];
        TestSupport.waitFor(name, () -> {
            // The list is looked up again each round, and only children currently laid out are
            // searched, so a row scrolled out of view is not found.
            ExpandableListView list = ((PullToRefreshExpandableListView) wall.findViewById(R.id.expandable_listview)).getRefreshableView();
            for (int i = 0; i < list.getChildCount(); i++) {
                TextView title = list.getChildAt(i).findViewById(R.id.act_title);
                if (title != null && title.getText().toString().equals(name)) found[0] = list.getChildAt(i);
            }
            return found[0] != null;
        });
        return found[0];
    }

    @Test
    public void myActivitiesShowWhatICreatedAndWhatIJoined() {
        MCRPStudentMainActivity main = Robolectric.buildActivity(MCRPStudentMainActivity.class).setup().get();
        main.findViewById(R.id.btn_setting).performClick();
        TestSupport.waitFor("the 我 tab", () -> main.findViewById(R.id.ll_myact) != null);
        main.findViewById(R.id.ll_myact).performClick();
        ActWallActivity wall = Robolectric.buildActivity(ActWallActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        // The wall opens on created activities, so this row must show before the joined tab is
        // chosen.
        row(wall, "Java 学习讲座");
        wall.findViewById(R.id.btn_joined_acts).performClick();
        // Tapping the row's brief area must start ActDetailActivity with actid 1 for this
        // activity.
        row(wall, "秋季校园摄影大赛").findViewById(R.id.ll_brief_act_detail).performClick();
        Intent detail = shadowOf(wall).getNextStartedActivity();
        assertEquals(ActDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals(1L, detail.getLongExtra("actid", 0));
    }

    @Test
    public void aClubsWallShowsItsActivities() {
        // Opened with circleid 1 as a club's page would open it, with no main screen built; the
        // row's status label is checked as well as its title.
        ActWallActivity wall = Robolectric.buildActivity(ActWallActivity.class, new Intent().putExtra("circleid", 1L)).setup().get();
        assertEquals("未开始", ((TextView) row(wall, "秋季校园摄影大赛").findViewById(R.id.act_status)).getText().toString());
    }
}
