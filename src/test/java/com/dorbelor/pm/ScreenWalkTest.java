/*
 * Walks the app by real touches, from the launcher's intro screen through school choice and
 * log-in, to each main tab and on to a chat, against the test server started before each run. open
 * builds each started screen, and touch sends down and up events at a view's middle through its
 * root view. touch returns the next screen started, which keeps the flow moving. check then walks
 * each screen's view tree, failing on controls with no size, lying off screen outside anything
 * that scrolls, or whose middle tap lands on another view; target mimics the touch dispatch that
 * check relies on.
 */
package com.dorbelor.pm;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Rect;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ScrollView;
import android.widget.TextView;

import com.dorbelor.pm.activity.LoginByNumberActivity;
import com.dorbelor.pm.main.MCRPStudentMainActivity;
import com.pelnodor.mcrp_student.R;

import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayList;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.GraphicsMode;

import device.Device;

/** The way in from the first screen, by touch, on a phone of 360 by 740 dp: each screen's controls have a size, lie on it and take a tap. */
@RunWith(RobolectricTestRunner.class)
@Config(qualifiers = "w360dp-h740dp")
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ScreenWalkTest {
    @Before
    public void start() {
        TestSupport.startServer();
    }

    @After
    public void endProcess() {
        // Runs after each test, pairing with the bind in the test itself.
        Device.stopAppServices();
    }

    @Test
    public void fromTheIntroThroughLogInToEachTab() throws Exception {
        Device.bindAppServices(RuntimeEnvironment.getApplication()); // the phone's IM services, as at its start
        // The launcher screen starts the intro at once; the intro is read from its started intent,
        // not from the launcher.
        Activity intro = open(shadowOf(Robolectric.buildActivity(LoginByNumberActivity.class).setup().get()).getNextStartedActivity());
        ViewPager pages = intro.findViewById(R.id.vp);
        pages.setCurrentItem(pages.getAdapter().getCount() - 1); // swiped to the last page
        check(intro, intro.getWindow().getDecorView());
        Activity login = open(touch(intro, intro.findViewById(R.id.intoBtn)));
        check(login, login.getWindow().getDecorView());
        Activity schools = open(touch(login, login.findViewById(R.id.login_school)));
        ListView list = schools.findViewById(R.id.listview);
        // The school list arrives from the server, so rows appear only after waiting.
        TestSupport.waitFor("the school list", () -> list.getChildCount() > 0);
        check(schools, schools.getWindow().getDecorView());
        touch(schools, list.getChildAt(0));
        // Choosing a school finishes its screen and returns to log-in, which is then filled in and
        // checked again.
        assertTrue("a touch on the first school chose it", schools.isFinishing());
        ((EditText) login.findViewById(R.id.login_accout_number)).setText("20150001");
        ((EditText) login.findViewById(R.id.login_pwd)).setText("123456");
        check(login, login.getWindow().getDecorView());
        touch(login, login.findViewById(R.id.btn_login));
        // Log-in completes asynchronously, so the main screen's intent is waited for before it is
        // taken.
        TestSupport.waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        MCRPStudentMainActivity main = (MCRPStudentMainActivity) open(shadowOf(login).getNextStartedActivity());
        // Reads the private tabFragments array; index i there is assumed to match tabs[i].
        Field shown = MCRPStudentMainActivity.class.getDeclaredField("tabFragments");
        shown.setAccessible(true);
        int[] tabs = {R.id.btn_school, R.id.btn_message, R.id.btn_school_inout, R.id.btn_setting};
        for (int i = tabs.length - 1; i >= 0; i--) { // the first tab shows at the start, so it is checked last, after a switch back
            touch(main, main.findViewById(tabs[i]));
            // Fetched after the touch, since a tab's fragment view exists only once it has been
            // shown.
            View tab = ((Fragment[]) shown.get(main))[i].getView();
            TestSupport.waitFor("tab " + (i + 1), () -> tab != null && tab.isShown());
            check(main, tab);
        }
        touch(main, main.findViewById(R.id.btn_message));
        touch(main, shown(main, "联系人"));
        View friend = shown(main, "李四");
        check(main, main.findViewById(R.id.friend_list));
        // A chat screen's intent returned here shows the tap reached the friend's row.
        Intent chat = touch(main, friend);
        assertNotNull("a touch on a friend opens the chat", chat);
        assertEquals("李四", chat.getStringExtra("userName"));
    }

    /** The shown text view that reads this text, once its data has come. */
    private static View shown(Activity screen, String text) {
        ArrayList<View> found = new ArrayList<>();
        TestSupport.waitFor(text, () -> {
            found.clear();
            screen.getWindow().getDecorView().findViewsWithText(found, text, View.FIND_VIEWS_WITH_TEXT);
            // findViewsWithText also matches text that only contains the query, so exact, shown
            // matches are kept.
            found.removeIf(v -> !v.isShown() || !text.contentEquals(((TextView) v).getText()));
            return !found.isEmpty();
        });
        // The first exact match in tree order.
        return found.get(0);
    }

    private static Activity open(Intent intent) throws ClassNotFoundException {
        assertNotNull("a screen was opened", intent);
        // setup runs create, start and resume; visible attaches the window so views get sizes
        // before checks.
        Activity a = Robolectric.buildActivity(Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).setup().visible().get();
        // Runs tasks posted during start-up, such as layout requests.
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** A finger's tap on the middle of the view; the screen it opens, if any. */
    private static Intent touch(Activity screen, View v) {
        assertTrue(name(v) + " is shown", v.isShown());
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Middle of the view in window coordinates, the same frame the root view's touch dispatch
        // uses.
        float x = at[0] + v.getWidth() / 2f, y = at[1] + v.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        View root = v.getRootView();
        // Dispatching from the root makes the tap go through hit testing, so an overlapping view
        // can take it instead.
        root.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        root.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_UP, x, y, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500)); // a list row takes the tap once its pressed state has shown
        // Consumes the started intent; null when the tap opened nothing.
        return shadowOf(screen).getNextStartedActivity();
    }

    /** Each shown control (a view that takes taps, a text, a field) has a size, lies on the screen or in what scrolls, and takes the touch at its middle. */
    private static void check(Activity screen, View v) {
        shadowOf(Looper.getMainLooper()).idle();
        // An invisible or gone view is skipped along with all its children.
        if (v.getVisibility() != View.VISIBLE) return;
        // Clickable views and texts count, and an EditText counts even when empty.
        boolean control = v.isClickable() && v.getClass() != View.class // a bare View is a spacer, an empty group header
                || v instanceof TextView && (((TextView) v).getText().length() > 0 || v instanceof EditText);
        if (control) {
            String what = screen.getClass().getSimpleName() + ": " + name(v);
            if (v.getWidth() == 0 || v.getHeight() == 0) fail(what + " is " + v.getWidth() + "x" + v.getHeight() + " px");
            int[] at = new int[2];
            v.getLocationInWindow(at);
            View root = v.getRootView();
            int x = at[0] + v.getWidth() / 2, y = at[1] + v.getHeight() / 2;
            boolean onScreen = x >= 0 && y >= 0 && x < root.getWidth() && y < root.getHeight();
            // A view off screen passes when a list, scroll view or pager holds it, since scrolling
            // can bring it in.
            if (!onScreen && scroller(v) == null) fail(what + " lies off the screen at " + at[0] + "," + at[1]);
            // The tap test runs only where the middle is also inside the scroller's visible part.
            if (onScreen && v.isClickable() && inView(v, x, y)) {
                View got = target(root, x, y);
                boolean reached = false;
                // Passes when the view that took the tap is v or lies inside it.
                for (View p = got; p != null; p = p.getParent() instanceof View ? (View) p.getParent() : null) reached |= p == v;
                if (!reached) fail(what + "'s tap goes to " + (got == null ? "nothing" : name(got)));
            }
        }
        if (v instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) check(screen, ((ViewGroup) v).getChildAt(i));
    }

    /** The view that a touch at this point of the window goes to, as ViewGroup hands it on: the topmost child first. */
    private static View target(View v, int x, int y) {
        int[] at = new int[2];
        v.getLocationInWindow(at);
        // Returns null for a hidden view or a point outside its bounds.
        if (v.getVisibility() != View.VISIBLE || x < at[0] || y < at[1] || x >= at[0] + v.getWidth() || y >= at[1] + v.getHeight()) return null;
        if (v instanceof ViewGroup)
            for (int i = ((ViewGroup) v).getChildCount() - 1; i >= 0; i--) {
                View t = target(((ViewGroup) v).getChildAt(i), x, y);
                if (t != null) return t;
            }
        // A non-clickable view yields null, so the parent goes on to the siblings beneath.
        return v.isClickable() ? v : null;
    }

    /** Whether the point lies in the shown part of what scrolls the view, if anything does. */
    private static boolean inView(View v, int x, int y) {
        View s = scroller(v);
        Rect shown = new Rect();
        // True when nothing scrolls the view.
        return s == null || s.getGlobalVisibleRect(shown) && shown.contains(x, y);
    }

    /** The list, scroll view or pages that the view lies in, which move it onto the screen; null if none. */
    private static View scroller(View v) {
        // Stops at the first parent that is not a View, the top of the tree.
        for (ViewParent p = v.getParent(); p instanceof View; p = p.getParent())
            if (p instanceof ScrollView || p instanceof AbsListView || p instanceof ViewPager) return (View) p;
        return null;
    }

    private static String name(View v) {
        // Ids with a zero top byte name no resource, so the class name stands in for them.
        String id = v.getId() != View.NO_ID && v.getId() >>> 24 != 0 ? RuntimeEnvironment.getApplication().getResources().getResourceEntryName(v.getId()) : v.getClass().getSimpleName();
        return v instanceof TextView && ((TextView) v).getText().length() > 0 ? id + " \"" + ((TextView) v).getText() + "\"" : id;
    }
}
