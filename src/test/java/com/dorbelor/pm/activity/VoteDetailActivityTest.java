/*
 * Exercises the vote detail screen for vote 1 against the test server. Setup signs in as user 1001
 * and builds the activity with a long Vote_Id extra. The tests comment, praise and vote, report
 * the vote, or delete it as user 1002, then check the store's voteComments, reports and votes
 * tables and the screen's views. options() waits for the vote's title before returning the option
 * row, so each test that touches options or the right-hand menu calls it first.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.widget.linearlistview.LinearListView;
import com.pelnodor.mcrp_student.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.util.Map;

import campusserver.Store;

@RunWith(RobolectricTestRunner.class)
public class VoteDetailActivityTest {
    private VoteDetailActivity detail;

    @Before
    public void openTheVote() { // as the wall opens it once it has published a vote (AddVoteThemeActivityTest): Vote_Id
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        // Vote_Id is passed as a long (1L); the report test later expects that same id as its
        // targetId.
        detail = Robolectric.buildActivity(VoteDetailActivity.class, new Intent().putExtra("Vote_Id", 1L)).setup().get();
    }

    /** Taps 评论, types the text in the comment box and taps 发送. */
    private void comment(String text) {
        detail.findViewById(R.id.votedetail_comment).performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        // The comment box is reached by position: the first child of the first child of the
        // dialog's content view. A change to the dialog layout breaks this path.
        ViewGroup row = (ViewGroup) ((ViewGroup) box.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) row.getChildAt(0)).setText(text);
        TestSupport.tap(box, "发送");
        // Idling the main looper runs the work the send click posted. anEmptyCommentIsRefused
        // relies on this, because it reads the toast without waiting.
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aCommentOnTheVoteReachesTheServer() {
        comment("我选东湖");
        TestSupport.waitFor("the comment", () -> Store.get().table("voteComments").size() == 1);
        assertEquals("我选东湖", Store.get().table("voteComments").get(0).get("content"));
        TestSupport.waitFor("its answer", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
        LinearListView comments = detail.findViewById(R.id.votedetail_commentlistview);
        TestSupport.waitFor("the comment shown", () -> comments.getChildCount() == 1);
        // The row shows the commenter's display name, a full-width colon, then the text.
        assertEquals("张三：我选东湖", ((TextView) comments.getChildAt(0)).getText().toString());
    }

    /** The option buttons of the vote's first theme, once the vote has loaded. */
    private ViewGroup options() {
        TestSupport.waitFor("the vote", () -> ((TextView) detail.findViewById(R.id.votedetail_title)).getText().toString().equals("秋游去哪儿"));
        // Index 1 of the theme layout holds the first theme's option buttons, one child per
        // option, each labelled "name (count)".
        return (ViewGroup) ((ViewGroup) detail.findViewById(R.id.votedetail_theme_layout)).getChildAt(1);
    }

    @Test
    public void aPraiseAndABallotAreCounted() {
        ViewGroup options = options();
        assertEquals("东湖 (0)", ((TextView) options.getChildAt(0)).getText().toString());
        detail.findViewById(R.id.votedetail_praise).performClick();
        TestSupport.waitFor("the praise", () -> ((TextView) detail.findViewById(R.id.votedetail_praisenum)).getText().toString().equals("1"));

        options.getChildAt(1).performClick(); // 磨山
        detail.findViewById(R.id.btn_vote).performClick();
        // options() is fetched again inside the wait rather than reusing the earlier group, so the
        // check reads whatever option row the screen holds after the ballot.
        TestSupport.waitFor("the ballot", () -> ((TextView) options().getChildAt(1)).getText().toString().equals("磨山 (1)"));
        // Only the chosen option's count rises; the first option must still read 0.
        assertEquals("东湖 (0)", ((TextView) options().getChildAt(0)).getText().toString());
    }

    @Test
    public void theVoteIsReported() {
        options();
        // The right button opens a menu dialog whose entries are tapped by label.
        detail.findViewById(R.id.rightButton).performClick();
        TestSupport.tap(ShadowDialog.getLatestDialog(), "举报");
        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(detail).getNextStartedActivity()).setup().get();
        ((EditText) report.findViewById(R.id.report_instruction_edit_message)).setText("投票内容不实");
        report.findViewById(R.id.rightButton).performClick();
        TestSupport.waitFor("the report", report::isFinishing);
        Map<String, Object> filed = Store.get().table("reports").get(0);
        assertEquals("vote", filed.get("targetKind"));
        // targetId is read through Store.num before it is compared with 1L.
        assertEquals(1L, Store.num(filed.get("targetId")));
        assertEquals("投票内容不实", filed.get("content"));
    }

    @Test
    public void theWriterDeletesTheVote() {
        // The screen built in setup as user 1001 is replaced. As user 1002, the menu must offer
        // 删除.
        TestSupport.signIn(1002, "7001");
        detail = Robolectric.buildActivity(VoteDetailActivity.class, new Intent().putExtra("Vote_Id", 1L)).setup().get();
        options();
        detail.findViewById(R.id.rightButton).performClick();
        TestSupport.tap(ShadowDialog.getLatestDialog(), "删除");
        // After the confirm step the votes table must be empty, with this vote its only row.
        TestSupport.tap(ShadowDialog.getLatestDialog(), "确定");
        TestSupport.waitFor("the screen to close", detail::isFinishing);
        assertTrue(Store.get().table("votes").isEmpty());
    }

    @Test
    public void anEmptyCommentIsRefused() {
        comment("");
        assertEquals("不能发送空评论", ShadowToast.getTextOfLatestToast());
        // The refusal happens on the device: no comment row reaches the server.
        assertEquals(0, Store.get().table("voteComments").size());
    }
}
