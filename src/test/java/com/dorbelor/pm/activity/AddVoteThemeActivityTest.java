/*
 * Tests publishing a vote from the club wall. setUp opens the main screen, goes to the wall
 * through SchoolInFragmentTest.openWall, taps the ticket button and builds AddVoteThemeActivity
 * from the intent that tap started, keeping that intent in open. The main test fills in a theme
 * and three options, picks a deadline a year later and reads the Theme returned as the result. It
 * then hands that result back to the main screen with receiveResult, so the wall publishes the
 * vote and opens its page. The other two tests check the refusals for an empty theme and for a
 * deadline of today.
 */
package com.dorbelor.pm.activity;

import static com.dorbelor.pm.fragment.SchoolInFragmentTest.openWall;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.dorbelor.pm.models.Theme;
import com.dorbelor.pm.widget.time.WheelView;
import com.pelnodor.mcrp_student.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AddVoteThemeActivityTest {
    /**
     * The screen that started the vote screen; it receives the vote's result and then starts the
     * vote's page.
     */
    private MCRPStudentMainActivity main;
    /**
     * Kept from setUp because receiveResult needs the very intent that started the vote screen.
     */
    private Intent open;
    private AddVoteThemeActivity vote;

    @Before
    public void openFromTheWall() {
        TestSupport.startServer();
        TestSupport.signIn(1001, "7001");
        main = Robolectric.buildActivity(MCRPStudentMainActivity.class).setup().get();
        openWall(main);
        main.findViewById(R.id.btn_club_ticket).performClick();
        open = shadowOf(main).getNextStartedActivity();
        vote = Robolectric.buildActivity(AddVoteThemeActivity.class, open).setup().get();
    }

    /** Picks a deadline a year from now; returns it. */
    private String deadlineNextYear() {
        // The picker's wheels are found through its confirm button: the first child of the
        // button's parent holds the wheels, and the first of those is the year.
        vote.findViewById(R.id.postvote_deadline_layout).performClick();
        Dialog picker = ShadowDialog.getLatestDialog();
        ViewGroup wheels = (ViewGroup) ((ViewGroup) picker.findViewById(R.id.timePicker_confirm).getParent()).getChildAt(0);
        WheelView year = (WheelView) wheels.getChildAt(0);
        // Moving the year one item on gives the same day a year later, which clears the
        // future-deadline check whatever today's month and day are.
        year.setCurrentItem(year.getCurrentItem() + 1);
        picker.findViewById(R.id.timePicker_confirm).performClick();
        return ((TextView) vote.findViewById(R.id.deadline)).getText().toString();
    }

    /**
     * Sets the text of the EditText with this id below parent; used both for the whole screen and
     * for a single option row.
     */
    private void type(ViewGroup parent, int id, String text) {
        ((EditText) parent.findViewById(id)).setText(text);
    }

    @Test
    public void aVoteWithADeadlineNextYearIsPublishedAndItsPageOpens() {
        ViewGroup screen = (ViewGroup) vote.getWindow().getDecorView();
        type(screen, R.id.postvote_theme_edittext, "秋游去哪儿");
        // After this one tap the option layout has at least three rows, as the loop below fills
        // children 0 to 2.
        vote.findViewById(R.id.postvote_add_option).performClick();
        LinearLayout options = vote.findViewById(R.id.postvote_option_layout);
        String[] places = {"东湖", "磨山", "木兰山"};
        for (int i = 0; i < 3; i++) type((ViewGroup) options.getChildAt(i), R.id.postvote_option_edittext, places[i]);
        String deadline = deadlineNextYear();
        vote.findViewById(R.id.rightButton).performClick();

        assertEquals(Activity.RESULT_OK, shadowOf(vote).getResultCode());
        Theme theme = (Theme) shadowOf(vote).getResultIntent().getSerializableExtra("Vote_Theme");
        assertEquals("秋游去哪儿", theme.getName());
        assertEquals(3, theme.getOptions().size());
        assertEquals("木兰山", theme.getOptions().get(2).getContent());
        // The third option's sort is 3, so options are numbered from 1 in the order their rows
        // hold them.
        assertEquals(3, theme.getOptions().get(2).getSort());
        // Only the year is compared, the first four characters of the deadline label, which the
        // wheel moved one ahead.
        assertEquals(String.valueOf(java.time.LocalDate.now().getYear() + 1), deadline.substring(0, 4));

        shadowOf(main).receiveResult(open, Activity.RESULT_OK, shadowOf(vote).getResultIntent()); // the wall publishes it
        // The page starts only after the publishing request is answered, so the test waits for a
        // started intent instead of reading one at once.
        TestSupport.waitFor("the vote page", () -> shadowOf(main).peekNextStartedActivity() != null);
        VoteDetailActivity page = Robolectric.buildActivity(VoteDetailActivity.class, shadowOf(main).getNextStartedActivity()).setup().get();
        TestSupport.waitFor("the vote", () -> ((TextView) page.findViewById(R.id.votedetail_title)).getText().toString().equals("秋游去哪儿"));
        // The options sit in the theme layout's second child, one TextView each, labelled with the
        // vote count in brackets, 0 for a new vote.
        ViewGroup shown = (ViewGroup) ((ViewGroup) page.findViewById(R.id.votedetail_theme_layout)).getChildAt(1);
        assertEquals(3, shown.getChildCount());
        assertEquals("木兰山 (0)", ((TextView) shown.getChildAt(2)).getText().toString());
    }

    @Test
    public void anEmptyThemeIsRefused() {
        // A valid deadline is set first, so the empty theme is the only fault left for the toast
        // to name.
        deadlineNextYear();
        vote.findViewById(R.id.rightButton).performClick();
        assertEquals("投票主题不能为空！", ShadowToast.getTextOfLatestToast());
        // The screen must still be open, so the user can correct the theme.
        assertFalse(vote.isFinishing());
    }

    @Test
    public void aDeadlineOfTodayIsRefused() {
        // The deadline is left at today, so with a theme present the date check is the one that
        // refuses.
        type((ViewGroup) vote.getWindow().getDecorView(), R.id.postvote_theme_edittext, "秋游去哪儿");
        vote.findViewById(R.id.rightButton).performClick();
        assertEquals("投票截止时间不能少于当前时间！", ShadowToast.getTextOfLatestToast());
        assertFalse(vote.isFinishing());
    }
}
