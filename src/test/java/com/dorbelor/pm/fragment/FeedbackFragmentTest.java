/*
 * Reaches the feedback screen through fromMyTab, enters text and sends it. The screen must close
 * with a success toast, and one reports row must hold the text with reporter 1001 and type 6.
 * Sending an empty form keeps the screen open with a prompt and adds no type-6 row.
 */
package com.dorbelor.pm.fragment;

import static com.dorbelor.pm.activity.SettingDetailActivityTest.fromMyTab;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.widget.EditText;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.activity.UserInfoDetailsActivity;
import com.pelnodor.mcrp_student.R;

import java.util.List;
import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import campusserver.Store;

/** Feedback, from the main screen's fourth tab (我 > 意见反馈). */
@RunWith(RobolectricTestRunner.class)
public class FeedbackFragmentTest {
    @Test
    public void feedbackReachesTheServer() {
        UserInfoDetailsActivity feedback = fromMyTab(R.id.ll_feedback, UserInfoDetailsActivity.class);
        ((EditText) feedback.findViewById(R.id.edit_userinfofeedback)).setText("希望增加夜间模式");
        // The size label is read right after setText without any wait, so it must update as the
        // text changes.
        assertEquals("392", ((TextView) feedback.findViewById(R.id.edit_userinfofeedback_size)).getText().toString());
        feedback.findViewById(R.id.rightButton).performClick(); // 发送
        TestSupport.waitFor("the answer", feedback::isFinishing);
        assertEquals("反馈成功!", ShadowToast.getTextOfLatestToast());
        List<Map<String, Object>> reports = Store.get().where("reports", "content", "希望增加夜间模式");
        assertEquals(1, reports.size());
        assertEquals(1001L, Store.num(reports.get(0).get("reporterId")));
        // Feedback shares the reports table with other reports; type 6 marks it as feedback here.
        assertEquals(6L, Store.num(reports.get(0).get("type")));
    }

    @Test
    public void anEmptyFeedbackIsRefused() {
        UserInfoDetailsActivity feedback = fromMyTab(R.id.ll_feedback, UserInfoDetailsActivity.class);
        feedback.findViewById(R.id.rightButton).performClick();
        assertEquals("请输入反馈内容", ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        // Counting only type-6 rows leaves any other reports in the store out of the check.
        assertEquals(0, Store.get().where("reports", "type", 6).size());
    }
}
