/*
 * Signs in as user 1003, opens the school screen and then the third child of its tab group, and
 * waits for two activities in its pull-to-refresh list. One test opens the type filter popup and
 * picks 讲座. It checks that the list shrinks to the one lecture and that tapping it starts
 * ActDetailActivity with actid 2. The other searches by name in the search dialog and checks that
 * its single result opens actid 1.
 */
package com.dorbelor.pm.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.activity.ActDetailActivity;
import com.dorbelor.pm.activity.SearchDialogActivity;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.dorbelor.pm.models.ActDetailInfo;
import com.dorbelor.pm.models.ToolsTypeIconItem;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** The campus activities tab (校内 > 活动), its type filter, its search, and an activity opened from the list. */
@RunWith(RobolectricTestRunner.class)
public class SchoolActFragmentTest {
    private MCRPStudentMainActivity host;
    private ListView list;

    /** 校内 (T2), then its 活动 tab. */
    @Before
    public void openScreen() {
        TestSupport.startServer();
        TestSupport.signIn(1003, "7001");
        host = Robolectric.buildActivity(MCRPStudentMainActivity.class).setup().get();
        host.findViewById(R.id.btn_school_inout).performClick();
        ((ViewGroup) host.findViewById(R.id.tabGroup)).getChildAt(2).performClick();
        TestSupport.waitFor("the activities tab", () -> host.findViewById(R.id.btn_select) != null);
        // The list is looked up under the parent of btn_select, so the id resolves within this
        // tab.
        View tab = (View) host.findViewById(R.id.btn_select).getParent();
        // getRefreshableView returns the ListView inside the pull-to-refresh wrapper.
        list = ((PullToRefreshListView) tab.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        TestSupport.waitFor("the school's activities", () -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void filtersByTypeAndOpensTheActivityTapped() {
        host.findViewById(R.id.btn_select).performClick();
        // The filter grid lives in the latest popup window the application shadow recorded.
        AdapterView<?> filters = (AdapterView<?>) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(R.id.newest_any_gridview);
        TestSupport.waitFor("the filters", () -> filters.getAdapter() != null);
        for (int i = 0; i < filters.getCount(); i++)
            if (filters.getItemAtPosition(i) instanceof ToolsTypeIconItem item && item.getName().equals("讲座")) filters.performItemClick(null, i, 0);
        TestSupport.waitFor("the lectures only", () -> list.getAdapter().getCount() == 1);
        assertEquals("Java 学习讲座", ((ActDetailInfo) list.getAdapter().getItem(0)).getActname());

        list.performItemClick(null, 0, 0);
        Intent next = shadowOf(host).getNextStartedActivity();
        assertEquals(ActDetailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(2L, next.getLongExtra("actid", 0));
    }

    @Test
    public void searchFindsActivitiesByName() {
        host.findViewById(R.id.search).performClick();
        SearchDialogActivity search = Robolectric.buildActivity(SearchDialogActivity.class, shadowOf(host).getNextStartedActivity()).setup().get();
        ((EditText) search.findViewById(R.id.edtTxt_search)).setText("摄影");
        // The test clicks btn_cancel_search after typing to run the search.
        search.findViewById(R.id.btn_cancel_search).performClick();
        ListView results = ((PullToRefreshListView) search.findViewById(R.id.search_result_list)).getRefreshableView();
        TestSupport.waitFor("the search results", () -> results.getAdapter().getCount() == 1);
        results.performItemClick(null, 0, 0);
        // The single result for 摄影 must open the activity whose actid extra is 1.
        assertEquals(1L, shadowOf(search).getNextStartedActivity().getLongExtra("actid", 0));
    }
}
