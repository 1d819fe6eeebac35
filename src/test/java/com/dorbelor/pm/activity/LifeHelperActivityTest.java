/*
 * Walks the tips screens in one pass: the list, the search screen the list opens, and the detail
 * screen. Every count subtracts the pull-to-refresh list's header and footer views from the
 * adapter count, so only data rows are compared. The search screen has a single button whose label
 * follows the input. With text in the field it searches; with an empty field it closes the screen.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.widget.ClearEditText;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LifeHelperActivityTest {
    @Test
    public void tipsAreListedSearchedAndDetailed() {
        TestSupport.signIn(1001, "7001");
        LifeHelperActivity tips = Robolectric.buildActivity(LifeHelperActivity.class).setup().get();
        ListView list = ((PullToRefreshListView) tips.findViewById(R.id.listview_lifehelper)).getRefreshableView();
        assertEquals(2, list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount());

        tips.findViewById(R.id.rightButton).performClick();
        // The search screen is built from the intent the right button started, so it gets whatever
        // extras the list screen put on it.
        LifeHelperSearchActivity search = Robolectric.buildActivity(LifeHelperSearchActivity.class, shadowOf(tips).getNextStartedActivity()).setup().get();
        ClearEditText input = search.findViewById(R.id.edtTxt_search);
        TextView button = search.findViewById(R.id.btn_cancel_search);
        assertEquals("取消", button.getText().toString());
        input.setText("洗衣");
        assertEquals("搜索", button.getText().toString());
        button.performClick();
        ListView found = ((PullToRefreshListView) search.findViewById(R.id.listview_lifehelper)).getRefreshableView();
        assertEquals(2, found.getAdapter().getCount() - found.getHeaderViewsCount() - found.getFooterViewsCount());
        // Clearing the input turns the button back into cancel. The second click therefore
        // finishes the screen instead of searching for an empty string.
        input.setText("");
        button.performClick();
        assertTrue(search.isFinishing());

        // The detail screen is built with an empty intent. The test checks only what it loads
        // without a chosen tip: ten member rows and a numbers label containing 26.
        LifeHelperDetailActivity detail = Robolectric.buildActivity(LifeHelperDetailActivity.class).setup().get();
        ListView members = ((PullToRefreshListView) detail.findViewById(R.id.listview_lifehelperdetail)).getRefreshableView();
        assertEquals(10, members.getAdapter().getCount() - members.getHeaderViewsCount() - members.getFooterViewsCount());
        assertTrue(((TextView) detail.findViewById(R.id.tv_detail_numbers)).getText().toString().contains("26"));
    }
}
