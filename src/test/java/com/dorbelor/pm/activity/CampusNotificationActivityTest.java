/*
 * Opens the campus notice list for school 1 as a signed-in user, taps the second of its three
 * notices and checks the detail screen built from the intent that tap started. Both screens load
 * from the server, so each wait is on the content itself: first the adapter's count, then the
 * title's length.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class CampusNotificationActivityTest {
    @Test
    public void aNoticeOfTheListOpensItsDetail() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        // Set together with the sign-in; with school 1 the list must reach exactly 3 notices for
        // the wait below to end.
        MCRPStudentApplication.getInstance().setSchoolId(1);
        CampusNotificationActivity screen = Robolectric.buildActivity(CampusNotificationActivity.class).setup().get(); // the home's notice "more"
        ListView list = ((PullToRefreshListView) screen.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        TestSupport.waitFor("the notices", () -> list.getAdapter() != null && list.getAdapter().getCount() == 3);
        // Position 1 must open the notice with id 2, as the next assertion checks.
        list.performItemClick(null, 1, 0);
        Intent open = shadowOf(screen).getNextStartedActivity();
        assertEquals(2, open.getIntExtra("id", 0));
        CampusNotificationDetailActivity detail = Robolectric.buildActivity(CampusNotificationDetailActivity.class, open).setup().get();
        TextView title = detail.findViewById(R.id.tv_title);
        // The detail screen loads its notice by the id it was given, so the title is empty until
        // the answer arrives.
        TestSupport.waitFor("the notice", () -> title.getText().length() > 0);
        assertEquals("图书馆开放时间调整", title.getText().toString());
        // The time is expected formatted as year/month/day hour:minute.
        assertEquals("2015/09/03 14:30", ((TextView) detail.findViewById(R.id.tv_time)).getText().toString());
        assertEquals("图书馆每天8:00至22:00开放。", ((TextView) detail.findViewById(R.id.tv_content)).getText().toString());
    }
}
