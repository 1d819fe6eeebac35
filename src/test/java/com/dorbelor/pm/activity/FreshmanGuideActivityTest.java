/*
 * Tests the freshman guide. A school-culture row opens its detail screen, identified by list
 * position. The registration button in the first row starts a two-step wizard, payment then date,
 * whose final step reports both choices in a toast. The second test builds the payment step on its
 * own and checks that going on with no choice is refused.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.pelnodor.mcrp_student.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class FreshmanGuideActivityTest {
    @Before
    public void signIn() {
        // Each test starts the server and signs in user 1001 before any screen is built.
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
    }

    /** Taps row i of the wizard's list. */
    private static void choose(FreshManWizard1 wizard, int i) {
        ListView list = wizard.findViewById(R.id.listview);
        // Clicks the row view itself instead of using performItemClick, so the row's own click
        // handling runs.
        list.getAdapter().getView(i, null, list).performClick();
    }

    @Test
    public void theGuideOpensCultureItemsAndWalksThroughPaymentAndDate() {
        FreshmanGuideActivity guide = Robolectric.buildActivity(FreshmanGuideActivity.class).setup().get(); // the home's 新生报到
        ListView list = ((PullToRefreshListView) guide.findViewById(R.id.listview_school_culture)).getRefreshableView();
        list.performItemClick(null, 7, 0); // 校园美景, under the header
        Intent item = shadowOf(guide).getNextStartedActivity();
        // The detail screen is told the tapped list position, 7, which counts the header row.
        assertEquals(7, item.getIntExtra("position", -1));
        SchoolCultureDetailActivity culture = Robolectric.buildActivity(SchoolCultureDetailActivity.class, item).setup().get();
        assertEquals("校园风景", ((TextView) culture.findViewById(R.id.topbar_title)).getText().toString());

        // The registration button lives inside row 0's view, not in a separate list item.
        list.getAdapter().getView(0, null, list).findViewById(R.id.freshman_reg).performClick();
        FreshManWizard1 payment = Robolectric.buildActivity(FreshManWizard1.class, shadowOf(guide).getNextStartedActivity()).setup().get();
        choose(payment, 2);
        // Choosing payment row 2 shows its guidance toast at once.
        assertEquals("请查看新生指南中的“助学贷款须知”，并按指引准备相关材料", ShadowToast.getTextOfLatestToast());
        payment.findViewById(R.id.next_tv).performClick();
        Intent next = shadowOf(payment).getNextStartedActivity();
        // The next step receives the chosen payment row as the id extra.
        assertEquals(2, next.getIntExtra("id", -1));
        FreshManWizard2 date = Robolectric.buildActivity(FreshManWizard2.class, next).setup().get();
        date.findViewById(R.id.next_tv).performClick();
        // The toast reports payment 2 and date 0, since no date was picked.
        assertEquals("交费方式:2报道日期：0", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void goingOnWithNoPaymentChosenIsRefused() {
        FreshManWizard1 payment = Robolectric.buildActivity(FreshManWizard1.class).setup().get();
        choose(payment, 0); // unticks the preset choice
        payment.findViewById(R.id.next_tv).performClick();
        assertEquals("请选择缴费方式!", ShadowToast.getTextOfLatestToast());
        // The refusal starts no next step.
        assertNull(shadowOf(payment).getNextStartedActivity());
    }
}
