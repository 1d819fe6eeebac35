/*
 * Tests the news list. Setup signs in, sets school 1, opens NewsActivity without extras and waits
 * until its pull-to-refresh list shows the two seeded items. One test opens an item and follows
 * its URL into WebViewActivity; the other pulls past the end and expects an all-loaded toast with
 * the count unchanged.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.util.ApiClient;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class NewsActivityTest {
    private NewsActivity screen;
    private PullToRefreshListView pull;
    private ListView list;

    @Before
    public void openNews() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        // The school id is set before the screen is built, so it is in place when the screen loads
        // its list.
        MCRPStudentApplication.getInstance().setSchoolId(1);
        screen = Robolectric.buildActivity(NewsActivity.class).setup().get(); // the home's 校内新闻 header starts it without extras
        pull = screen.findViewById(R.id.pull_refresh_listview);
        // Counts and clicks go through the inner ListView, not the pull-to-refresh wrapper.
        list = pull.getRefreshableView();
        TestSupport.waitFor("the news", () -> list.getAdapter().getCount() == 2);
    }

    @Test
    public void aNewsItemOpensItsPage() throws Exception {
        TextView first = list.getAdapter().getView(0, null, list).findViewById(R.id.act_title);
        assertEquals("我校学生在程序设计竞赛中获奖", first.getText().toString());
        // Clicks ListView position 1 with no view; the title above was read from adapter position
        // 0, and the page expected below is for news id 1.
        list.performItemClick(null, 1, 0);
        Intent page = shadowOf(screen).getNextStartedActivity();
        // Expected URL: ApiClient.otherUrl, the page path, then the JSON parameter, not
        // URL-encoded.
        String url = ApiClient.otherUrl + "toNewsPage?para={\"id\":1}";
        assertEquals(url, page.getStringExtra("url"));
        WebViewActivity web = Robolectric.buildActivity(WebViewActivity.class, page).setup().get();
        // The web view must have loaded exactly the URL that came in the extra.
        assertEquals(url, shadowOf((WebView) web.findViewById(R.id.webView1)).getLastLoadedUrl());
    }

    @Test
    public void pullingUpPastTheLastNewsSaysAllAreLoaded() {
        pull.performPull(PullToRefreshBase.Mode.PULL_FROM_END);
        // Waits until the refresh for the next page has ended.
        TestSupport.waitFor("the next page", () -> !pull.isRefreshing());
        assertEquals("已加载完全部数据", ShadowToast.getTextOfLatestToast());
        // The end-of-list pull adds no rows.
        assertEquals(2, list.getAdapter().getCount());
    }
}
