/*
 * Checks the main activity's home screen against the test server. Setup starts the server, signs
 * in user 1001, sets school id 1 and writes two tool shortcuts to the app preferences. The
 * shortcuts are stored as a name list and a code list. All of this is in place before the activity
 * is built. The single test first waits until every part of the home has content. It then checks
 * the notice, shortcuts, news, ads and activity card. Last, it checks the intents started by
 * tapping the activity card and a news row.
 */
package com.dorbelor.pm.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.SharedPreferences;
import android.view.View;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.dorbelor.pm.util.ApiClient;
import com.dorbelor.pm.util.PreferenceHelper;
import com.dorbelor.pm.widget.SimpleListView;
import com.pelnodor.mcrp_student.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SchoolFragmentTest {
    /**
     * Built fresh by openHome before each test, only after the preferences are written.
     */
    private MCRPStudentMainActivity main;

    @Before
    public void openHome() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        MCRPStudentApplication.getInstance().setSchoolId(1); // as getInitInfo leaves it after logging in
        SharedPreferences prefs = MCRPStudentApplication.getInstance().getPreferences(); // shortcuts saved before, as ToolsMoreTypeActivity saves them
        // Names and codes go in two lists at matching positions; the first pair is expected under
        // desc1 of the shortcut pager and the second under desc2.
        PreferenceHelper.putStringList(prefs.edit(), "selected_tool_names", List.of("事务提醒", "快递查询"));
        PreferenceHelper.putStringList(prefs.edit(), "selected_tool_codes", List.of("remind", "express"));
        // setup() runs create, start and resume, so the home is built with the school id and
        // shortcuts already saved.
        main = Robolectric.buildActivity(MCRPStudentMainActivity.class).setup().get();
    }

    /**
     * Reads the text of the TextView with this id on the main activity; a missing id gives a null
     * view and so a NullPointerException.
     */
    private String text(int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void homeShowsShortcutsActivitiesNewsAdsAndTheNewestNoticeAndOpensThem() {
        MCRPStudentApplication.getInstance().requestRecentNotices(); // as logging in does
        SimpleListView news = main.findViewById(R.id.news_listview);
        // Waits on all four parts at once so that no later assertion reads a part that is still
        // empty; five news rows is what the test server's data yields.
        TestSupport.waitFor("the home", () -> news.getChildCount() == 5 && text(R.id.home_notice).length() > 0
                && text(R.id.tv_advertise_title2).length() > 0 && main.findViewById(R.id.ll_campus_act_more).getVisibility() == View.VISIBLE);
        assertEquals("通知:国庆放假安排", text(R.id.home_notice));
        View tools = main.findViewById(R.id.viewpager);
        assertEquals("事务提醒 快递查询", ((TextView) tools.findViewById(R.id.desc1)).getText() + " " + ((TextView) tools.findViewById(R.id.desc2)).getText());
        assertEquals(View.VISIBLE, main.findViewById(R.id.tv_message_tips).getVisibility());
        // Child 2 is the third news row; the same row is tapped at the end and opens news id 2.
        assertEquals("我校学生在程序设计竞赛中获奖", ((TextView) news.getChildAt(2).findViewById(R.id.act_title)).getText().toString());
        assertEquals("迎新晚会", text(R.id.tv_advertise_title1));
        assertEquals("社团招新", text(R.id.tv_advertise_title2));
        TextView act = main.findViewById(R.id.act_view_pager).findViewById(R.id.act_title);
        assertEquals("Java 学习讲座", act.getText().toString());
        ((View) act.getParent()).performClick();
        // getNextStartedActivity removes the intent it returns, so the next call gets the one
        // started by the news tap.
        Intent detail = shadowOf(main).getNextStartedActivity();
        assertEquals(ActDetailActivity.class.getName(), detail.getComponent().getClassName());
        // The extra is read as a long; if it were missing or stored as another type, the default 0
        // would fail the check.
        assertEquals(2, detail.getLongExtra("actid", 0));
        news.getChildAt(2).performClick();
        // The page address is otherUrl plus toNewsPage with a JSON para holding the row's news id,
        // 2 here.
        assertEquals(ApiClient.otherUrl + "toNewsPage?para={\"id\":2}", shadowOf(main).getNextStartedActivity().getStringExtra("url"));
    }
}
