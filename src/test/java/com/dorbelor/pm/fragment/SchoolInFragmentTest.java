/*
 * Checks the campus wall tab of the main screen, signed in as user 1003. A post on the wall opens
 * CircleNoticeDetail. There the user comments, praises the post and follows its author. Each step
 * is checked on screen and in the test server's Store. Going back is expected to update the wall
 * row's praise and comment counts. Both openWall and row are public static. The row helper builds
 * a fresh view from the adapter, so it shows the adapter's current data rather than what the list
 * last drew.
 */
package com.dorbelor.pm.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.activity.CircleNoticeDetail;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import campusserver.Store;

@RunWith(RobolectricTestRunner.class)
public class SchoolInFragmentTest {
    /** The campus wall (校内 tab) of the main screen, signed in as the user. */
    public static ListView openWall(MCRPStudentMainActivity main) {
        // Switches to the tab first; the wall's views are looked up only after the click.
        main.findViewById(R.id.btn_school_inout).performClick();
        // The search starts from the parent of btn_club_tie so that the pull_refresh_listview
        // found is the wall's, not one elsewhere in the main activity.
        View wallRoot = (View) main.findViewById(R.id.btn_club_tie).getParent();
        return ((PullToRefreshListView) wallRoot.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
    }

    /** The view the list shows at the position. */
    public static View row(ListView list, int position) {
        // A null convertView makes the adapter inflate a new view on each call, so reads and
        // clicks act on a detached copy bound to the current item.
        return list.getAdapter().getView(position, null, list);
    }

    static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    @Test
    public void aPostOpensFromTheWallAndTakesACommentAPraiseAndAFollowOfItsAuthor() {
        TestSupport.startServer();
        TestSupport.signIn(1003, "7001");
        MCRPStudentMainActivity main = Robolectric.buildActivity(MCRPStudentMainActivity.class).setup().get();
        ListView wall = openWall(main);
        TestSupport.waitFor("the wall", () -> wall.getAdapter().getCount() == 1);
        assertEquals("有人周末一起去爬山吗？", text(row(wall, 0), R.id.cardview_explain));

        // The click goes through the wall's item listener with id 0; the detail screen is then
        // taken from the main activity's started intents.
        wall.performItemClick(row(wall, 0), 0, 0);
        Intent open = shadowOf(main).getNextStartedActivity();
        CircleNoticeDetail detail = Robolectric.buildActivity(CircleNoticeDetail.class, open).setup().get();
        ListView comments = ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        // Row 0 of the detail list is the post with its author; comments are added after it.
        TestSupport.waitFor("the post", () -> comments.getAdapter().getCount() == 1);
        assertEquals("小李", text(row(comments, 0), R.id.nameTextView));

        EditText input = detail.findViewById(R.id.chat_input);
        input.requestFocus(); // the user taps the field
        input.setText("算我一个");
        detail.findViewById(R.id.chat_send_message).performClick();
        // The new comment becomes row 1, shown under the signed-in user's name.
        TestSupport.waitFor("the comment", () -> comments.getAdapter().getCount() == 2);
        assertEquals("算我一个", text(row(comments, 1), R.id.commentTextView));
        assertEquals("阿五", text(row(comments, 1), R.id.nameTextView));

        detail.findViewById(R.id.praiseLinearLayout).performClick();
        // The praise label is searched from the window's decor view, and its change marks the
        // saved praise.
        TestSupport.waitFor("the praise", () -> text(detail.getWindow().getDecorView(), R.id.parise).equals("取消点赞"));
        assertEquals("1", text(row(comments, 0), R.id.praiseNumTextView));

        // The follow control is in the post row, so the click goes to a freshly built copy of row
        // 0.
        row(comments, 0).findViewById(R.id.attentionLinearLayout).performClick();
        TestSupport.waitFor("the follow", () -> text(row(comments, 0), R.id.attentionShe).equals("已关注("));
        assertEquals("2", text(row(comments, 0), R.id.attentionNum));
        // Store holds the server's data: 1003 now follows 1002, and exactly one praise row belongs
        // to 1003.
        assertTrue(Store.get().follows(1003, 1002));
        assertEquals(1, Store.get().where("noticePraises", r -> Store.num(r.get("userid")) == 1003).size());

        detail.findViewById(R.id.leftButton).performClick(); // back: the wall takes the new counts
        // Both counts read "(1)" after returning: the one praise and the one comment made above.
        assertEquals("(1)", text(row(wall, 0), R.id.cardview_praisenum));
        assertEquals("(1)", text(row(wall, 0), R.id.cardview_commentnum));
    }
}
