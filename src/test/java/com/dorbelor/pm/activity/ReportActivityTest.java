/*
 * Reports the wall's only post from the main screen. The post's more dialog starts ReportActivity,
 * where a reason and an explanation are submitted. The test checks the success toast and the
 * single row written to the reports table.
 */
package com.dorbelor.pm.activity;

import static com.dorbelor.pm.fragment.SchoolInFragmentTest.openWall;
import static com.dorbelor.pm.fragment.SchoolInFragmentTest.row;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.EditText;
import android.widget.ListView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.pelnodor.mcrp_student.R;

import java.util.Map;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import campusserver.Store;

@RunWith(RobolectricTestRunner.class)
public class ReportActivityTest {
    @Test
    public void aPostOnTheWallIsReportedWithAReasonAndAnExplanation() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        MCRPStudentMainActivity main = Robolectric.buildActivity(MCRPStudentMainActivity.class).setup().get();
        ListView wall = openWall(main);
        // With exactly one post, row 0 is that post, and the reports table can be read at index 0
        // below.
        TestSupport.waitFor("the wall", () -> wall.getAdapter().getCount() == 1);
        row(wall, 0).findViewById(R.id.cardview_more).performClick();
        TestSupport.tap(ShadowDialog.getLatestDialog(), "举报");

        ReportActivity report = Robolectric.buildActivity(ReportActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        ListView reasons = report.findViewById(R.id.mReportListView);
        // This is the second reason row, at position 1 with id 1, and it is stored as type 2 in
        // the checks below.
        reasons.performItemClick(row(reasons, 1), 1, 1); // 广告骚扰
        ((EditText) report.findViewById(R.id.report_instruction_edit_message)).setText("帖子里是广告");
        report.findViewById(R.id.rightButton).performClick();
        TestSupport.waitFor("the report", report::isFinishing);
        assertEquals("举报成功！客服人员将尽快处理。", ShadowToast.getTextOfLatestToast());
        // Index 0 is the only report, since this test files just one.
        Map<String, Object> filed = Store.get().table("reports").get(0);
        assertEquals("notice", filed.get("targetKind"));
        assertEquals(1L, Store.num(filed.get("targetId")));
        assertEquals(2L, Store.num(filed.get("type")));
        assertEquals("帖子里是广告", filed.get("content"));
        // Store.same compares the ids whatever numeric type the store holds.
        assertTrue(Store.same(filed.get("reporterId"), 1001));
    }
}
