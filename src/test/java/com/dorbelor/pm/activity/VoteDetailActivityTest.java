package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.dorbelor.pm.TestSupport;
import com.pelnodor.mcrp_student.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import campusserver.Store;

@RunWith(RobolectricTestRunner.class)
public class VoteDetailActivityTest {
    private VoteDetailActivity detail;

    @Before
    public void openTheVote() { // no screen opens it: it gets the one extra it reads
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        detail = Robolectric.buildActivity(VoteDetailActivity.class, new Intent().putExtra("Vote_Id", 1L)).setup().get();
    }

    /** Taps 评论, types the text in the comment box and taps 发送. */
    private void comment(String text) {
        View button = detail.findViewById(R.id.votedetail_comment);
        shadowOf(detail).setCurrentFocus(button); // the button the user tapped
        button.performClick();
        Dialog box = ShadowDialog.getLatestDialog();
        ViewGroup row = (ViewGroup) ((ViewGroup) box.getWindow().getDecorView().findViewById(android.R.id.content)).getChildAt(0);
        ((EditText) row.getChildAt(0)).setText(text);
        TestSupport.tap(box, "发送");
        ShadowLooper.idleMainLooper();
    }

    @Test
    public void aCommentOnTheVoteReachesTheServer() {
        comment("我选东湖");
        TestSupport.waitFor("the comment", () -> Store.get().table("voteComments").size() == 1);
        assertEquals("我选东湖", Store.get().table("voteComments").get(0).get("content"));
        TestSupport.waitFor("its answer", () -> "评论成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void anEmptyCommentIsRefused() {
        comment("");
        assertEquals("不能发送空评论", ShadowToast.getTextOfLatestToast());
        assertEquals(0, Store.get().table("voteComments").size());
    }
}
