/*
 * Opens the club detail screen by Circle_Id as user 1001. The first test checks what the page
 * loads: name, notice, size, members, posts and the first activity. Taps on a post, on the
 * activity and on the member's button are then checked through the intents they start, the last
 * being Chat for the club's group. An unknown id brings up a dialog, and confirming it closes the
 * screen. open is reused by other tests.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.models.CricleNotice;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class SchoolClubDetailActivityTest {
    @Before
    public void signIn() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
    }

    static SchoolClubDetailActivity open(long circleId) {
        // circleId is a long, so the extra is a long, as the screen reads it.
        Intent intent = new Intent().putExtra("Circle_Id", circleId); // as the club lists
        return Robolectric.buildActivity(SchoolClubDetailActivity.class, intent).setup().get();
    }

    @Test
    public void aMemberSeesTheClubItsMembersPostsAndActivitiesAndEntersItsGroupChat() {
        SchoolClubDetailActivity club = open(1);
        ListView posts = ((PullToRefreshListView) club.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        TextView activity = club.findViewById(R.id.tv_clubact_title1);
        LinearLayout members = club.findViewById(R.id.club_member_layout);
        // All four parts are waited on together, so the checks that follow read views that have
        // already been filled in.
        TestSupport.waitFor("the club's page", () -> "摄影社".contentEquals(((TextView) club.findViewById(R.id.club_name)).getText())
                && posts.getAdapter().getCount() == 2 && members.getChildCount() == 2 && "秋季校园摄影大赛".contentEquals(activity.getText()));
        assertEquals("每周六外拍", ((TextView) club.findViewById(R.id.club_notice)).getText().toString());
        assertEquals("2", ((TextView) club.findViewById(R.id.club_size)).getText().toString());
        // Position 1 of the adapter holds the second post.
        assertEquals("本周六外拍地点：东湖。", ((CricleNotice) posts.getAdapter().getItem(1)).getExplain());

        shadowOf(posts).performItemClick(1);
        // Tapping position 1 opens the post with Notice_Id 2.
        assertEquals(2, shadowOf(club).getNextStartedActivity().getLongExtra("Notice_Id", 0));
        club.findViewById(R.id.ll_clubact1).performClick();
        assertEquals(1, shadowOf(club).getNextStartedActivity().getLongExtra("actid", 0));
        TextView chat = club.findViewById(R.id.club_join);
        assertEquals("进入群聊", chat.getText().toString());
        chat.performClick();
        Intent group = shadowOf(club).getNextStartedActivity();
        assertEquals(Chat.class.getName(), group.getComponent().getClassName());
        // groupId is read as an int, unlike the long Circle_Id.
        assertEquals(2, group.getIntExtra("groupId", 0));
    }

    @Test
    public void aClubThatIsGoneIsSaidSoAndLeft() {
        // No club with id 99 exists in the test data.
        SchoolClubDetailActivity club = open(99);
        TestSupport.waitFor("the notice", () -> TestSupport.dialogShows("确定"));
        TestSupport.tap(ShadowDialog.getLatestDialog(), "确定");
        // Confirming the dialog finishes the screen at once, so no wait is needed.
        assertTrue(club.isFinishing());
    }
}
