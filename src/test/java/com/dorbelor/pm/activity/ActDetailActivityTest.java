/*
 * Drives ActDetailActivity against the campus server, with the seed data reset before each test,
 * and checks both the screen and the server's Store tables. Each test signs a seed user in through
 * open, which builds the page with an actid extra and waits until the name label has text, because
 * the page fills in only after the server answers. Actions are taps followed by waitFor on a
 * label's new text. The server side is then checked with has, which looks for a row that matches
 * both the actid and the userid in a named table.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;

import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import campusserver.Store;

/** An activity's page (opened with the actid its lists pass): sign-up, praise, follows, topics, the chats, rating. */
@RunWith(RobolectricTestRunner.class)
public class ActDetailActivityTest {
    /**
     * Runs before every test, so each test starts from the seed data and fresh app statics; a test
     * that edits Store, like the rating test, changes only its own run.
     */
    @Before
    public void startServer() {
        TestSupport.startServer();
    }

    /**
     * Signs in first because the page loads as that user. It returns the controller rather than
     * the activity so that the rating test can later deliver a new intent to the same page
     * instance.
     */
    private ActivityController<ActDetailActivity> open(long userId, long actId) {
        TestSupport.signIn(userId, "7001");
        ActivityController<ActDetailActivity> c = Robolectric.buildActivity(ActDetailActivity.class, new Intent().putExtra("actid", actId)).setup();
        // Both checks are needed: the view may be absent before the layout settles, and the label
        // stays empty until the server's answer arrives, so a length above 0 marks the load as
        // done.
        TestSupport.waitFor("the activity", () -> c.get().findViewById(R.id.act_name) != null
                && ((TextView) c.get().findViewById(R.id.act_name)).getText().length() > 0);
        return c;
    }

    /**
     * Reads a label's text below parent; a missing id gives a NullPointerException and a view that
     * isn't a TextView gives a ClassCastException.
     */
    private static String text(View parent, int id) {
        return ((TextView) parent.findViewById(id)).getText().toString();
    }

    /**
     * True when the table holds at least one row for this activity and this user, both ids
     * compared as numbers through Store.num.
     */
    private static boolean has(String table, long actId, long userId) {
        return !Store.get().where(table, r -> Store.num(r.get("actid")) == actId && Store.num(r.get("userid")) == userId).isEmpty();
    }

    @Test
    public void aStudentSignsUpPraisesAndFollowsTheActivityAndItsOrganiser() {
        // User 1003 starts outside activity 1, so the apply button first reads 我要报名 and must turn
        // to 取消报名 once the server accepts the sign-up.
        ActDetailActivity detail = open(1003, 1).get();
        View card = detail.findViewById(R.id.actDetailFirstView_NormalMember);
        assertEquals("秋季校园摄影大赛", text(card, R.id.act_name));
        assertEquals("我要报名", text(detail.getWindow().getDecorView(), R.id.applyButton));

        detail.findViewById(R.id.applyButton).performClick();
        TestSupport.waitFor("the sign-up", () -> text(detail.getWindow().getDecorView(), R.id.applyButton).equals("取消报名"));
        // Signing up also has to put the user in group 4, the group whose chat the next test opens
        // from this page.
        assertTrue(has("activityMembers", 1, 1003) && Store.get().groupMemberIds(4).contains(1003L));

        card.findViewById(R.id.parseLinearLayout).performClick();
        // Waiting on the count instead of asserting at once lets the request's answer run on the
        // main looper; the count is expected to go from 0 to exactly 1.
        TestSupport.waitFor("the praise", () -> text(card, R.id.praise_num).equals("1"));
        card.findViewById(R.id.focusLinearLayout).performClick();
        TestSupport.waitFor("the follow", () -> text(card, R.id.attention_num).equals("1"));
        assertTrue(has("activityPraises", 1, 1003) && has("activityFollows", 1, 1003));

        detail.findViewById(R.id.attentionLinearLayout).performClick();
        // The organiser follow is checked by the label's new text on screen, then by Store.follows
        // for users 1003 and 1002 on the server.
        TestSupport.waitFor("following the organiser", () -> text(detail.getWindow().getDecorView(), R.id.attentionShe).equals("已关注("));
        assertTrue(Store.get().follows(1003, 1002));
    }

    @Test
    public void aMemberSeesItsTopicsAndOpensTheActivityGroupChatAndTheOrganisersChat() {
        // Signed in as 1001, unlike the previous test, and the group-chat entry is expected to
        // open a chat flagged as an activity group.
        ActDetailActivity detail = open(1001, 1).get();
        detail.findViewById(R.id.group_chat).performClick();
        // getNextStartedActivity removes the intent it returns, so the second tap's intent is read
        // by the next call and can't be confused with this one.
        Intent group = shadowOf(detail).getNextStartedActivity();
        assertEquals(Chat.class.getName(), group.getComponent().getClassName());
        assertTrue(group.getBooleanExtra("ActivityGroup", false));
        assertEquals(4, group.getIntExtra("groupId", 0));

        detail.findViewById(R.id.sendMsgLinearLayout).performClick();
        Intent organiser = shadowOf(detail).getNextStartedActivity();
        assertEquals("李四", organiser.getStringExtra("userName"));
        // Only the kid's end, with user id 1002, is checked, because its beginning depends on the
        // app id.
        assertTrue(organiser.getStringExtra("kid").endsWith("_1002_0"));
        ArrayList<View> topic = new ArrayList<>();
        ListView list = ((PullToRefreshListView) detail.findViewById(R.id.pull_refresh_listview)).getRefreshableView();
        // Each round scrolls to position 1 so the list lays out the topic row, then searches the
        // whole window; topic keeps matches across rounds, and any match ends the wait.
        TestSupport.waitFor("the activity's topic", () -> {
            list.setSelection(1);
            detail.getWindow().getDecorView().findViewsWithText(topic, "参赛作品请在10月9日前提交。", View.FIND_VIEWS_WITH_TEXT);
            return !topic.isEmpty();
        });
    }

    @Test
    public void aMemberRatesAnEndedActivityButNotWithoutStars() {
        // Setting actstatus to 2 before the page opens makes it load activity 1 in the state where
        // a member sees 评分 on the second button.
        Store.get().find("activities", "id", 1).put("actstatus", 2);
        ActivityController<ActDetailActivity> c = open(1001, 1);
        TextView rate = c.get().findViewById(R.id.operationButton2);
        assertEquals("评分", rate.getText().toString());
        rate.performClick();
        CommentSendActivity send = Robolectric.buildActivity(CommentSendActivity.class, shadowOf(c.get()).getNextStartedActivity()).setup().get();
        // Sending with no stars must give the 请先评分 toast, checked right away with no wait.
        send.findViewById(R.id.rightButton).performClick();
        assertEquals("请先评分", ShadowToast.getTextOfLatestToast());

        ((RatingBar) send.findViewById(R.id.rb_score)).setRating(4);
        send.findViewById(R.id.rightButton).performClick();
        // The test takes the rating screen's finishing as the sign that the score was sent, then
        // looks for the row in activityScores.
        TestSupport.waitFor("the rating", send::isFinishing);
        assertTrue(has("activityScores", 1, 1001));
        // The intent the rating screen started is handed back to the same detail page with
        // newIntent, after which the rate button must be disabled.
        c.newIntent(shadowOf(send).getNextStartedActivity());
        assertFalse(rate.isEnabled());
    }
}
