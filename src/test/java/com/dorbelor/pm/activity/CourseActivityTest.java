/*
 * Checks the course timetable screen against the test account's data: the course boxes drawn into
 * its frame, choosing a week from the title popup and on the settings screen, and that every box
 * fits within the screen's width.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.dorbelor.pm.widget.time.WheelView;
import com.pelnodor.mcrp_student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class CourseActivityTest {
    @Test
    public void theTimetableShowsItsCoursesAndTheWeeksCanBeChosen() {
        TestSupport.signIn(1001, "7001");
        CourseActivity table = Robolectric.buildActivity(CourseActivity.class).setup().get();
        ViewGroup courses = table.findViewById(R.id.titlebar_course_table_framelayout);
        // The signed-in account's timetable yields ten course views in the frame.
        assertEquals(10, courses.getChildCount());
        // The first box shows the course name and room, separated by a space.
        assertEquals("软件工程 A402", ((TextView) courses.getChildAt(0).findViewById(R.id.course_item_tx)).getText().toString());

        table.findViewById(R.id.ll_choosecourse).performClick();
        PopupWindow weeks = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ((ListView) weeks.getContentView()).performItemClick(null, 2, 2);
        assertEquals("第3周", ((TextView) table.findViewById(R.id.time_which)).getText().toString());

        table.findViewById(R.id.rightButton).performClick();
        // Settings is built from the intent the right button started.
        CourseSettingActivity setting = Robolectric.buildActivity(CourseSettingActivity.class, shadowOf(table).getNextStartedActivity()).setup().get();
        setting.findViewById(R.id.ll_select_week).performClick();
        ((WheelView) ShadowDialog.getLatestDialog().findViewById(R.id.number)).setCurrentItem(4);
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm).performClick();
        assertEquals("第5周", ((TextView) setting.findViewById(R.id.tv_currentweek)).getText().toString());
    }

    @Test
    public void eachCourseLiesInTheColumnOfItsWeekday() {
        TestSupport.signIn(1001, "7001");
        CourseActivity table = Robolectric.buildActivity(CourseActivity.class).setup().get();
        ViewGroup courses = table.findViewById(R.id.titlebar_course_table_framelayout);
        // Widths and margins are compared in pixels.
        int width = table.getResources().getDisplayMetrics().widthPixels;
        for (int i = 0; i < courses.getChildCount(); i++) {
            View course = courses.getChildAt(i).findViewById(R.id.course_item_bg);
            FrameLayout.LayoutParams at = (FrameLayout.LayoutParams) course.getLayoutParams();
            // The box's right edge, left margin plus width, must not pass the screen's right edge,
            // so the last weekday's column stays on screen.
            assertTrue(((TextView) course.findViewById(R.id.course_item_tx)).getText() + " lies past Sunday", at.leftMargin + at.width <= width);
        }
    }
}
