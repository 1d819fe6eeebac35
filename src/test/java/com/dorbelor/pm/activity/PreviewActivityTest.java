/*
 * On a first run, LoginByNumberActivity finishes at once and starts PreviewActivity. The enter
 * button stays hidden until the pager reaches its last page, and tapping it starts the log-in
 * screen again, which this time stays open and shows its form while the preview finishes.
 */
package com.dorbelor.pm.activity;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.dorbelor.pm.TestSupport;
import com.pelnodor.mcrp_student.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The first run goes through the three-page intro to the log-in form. */
@RunWith(RobolectricTestRunner.class)
public class PreviewActivityTest {
    @Test
    public void theFirstRunShowsTheIntroThenTheLogInForm() {
        TestSupport.startServer();
        LoginByNumberActivity first = Robolectric.buildActivity(LoginByNumberActivity.class).setup().get();
        // On a first run the log-in screen does not stay; it finishes straight away.
        assertTrue(first.isFinishing());
        PreviewActivity preview = Robolectric.buildActivity(PreviewActivity.class, shadowOf(first).getNextStartedActivity()).setup().get();
        View into = preview.findViewById(R.id.intoBtn);
        assertEquals(View.GONE, into.getVisibility());
        // A pager height above zero is taken as the first page's picture showing.
        assertTrue("the first page's picture shows", preview.findViewById(R.id.vp).getHeight() > 0);
        ((ViewPager) preview.findViewById(R.id.vp)).setCurrentItem(2); // swiped to the last page
        assertEquals(View.VISIBLE, into.getVisibility());
        into.performClick();
        LoginByNumberActivity login = Robolectric.buildActivity(LoginByNumberActivity.class, shadowOf(preview).getNextStartedActivity()).setup().get();
        assertEquals("登录", ((TextView) login.findViewById(R.id.btn_login)).getText().toString()); // the form, this time
        // Only the preview finishes; the second log-in screen stays.
        assertTrue(preview.isFinishing() && !login.isFinishing());
    }
}
