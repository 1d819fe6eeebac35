// Stands in for the device: the start runner (README "Start"). Under Robolectric, the app's host here, it starts the campus
// server stand-in, creates the real MCRPStudentApplication and LoginByNumberActivity, launches each activity the app
// starts, taps and types as a user would, and prints what each screen shows. Run only when asked:
//   mvn -B -q test -Dtest=Start -Dstart.user=20150001 -Dstart.password=123456
// (surefire's default includes, *Test and the like, don't name it, so `mvn test` neither runs nor counts it).
package device;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.dorbelor.pm.activity.LoginByNumberActivity;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.pelnodor.mcrp_student.R;

import java.io.PrintStream;
import java.lang.reflect.Field;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Deque;
import java.util.List;
import java.util.function.BooleanSupplier;
import java.util.function.Supplier;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import campusserver.CampusServer;

@RunWith(RobolectricTestRunner.class)
public class Start {
    private final Deque<ActivityController<?>> stack = new ArrayDeque<>(); // the app's task, top first
    private final PrintStream out = System.out; // the screens; the app's own System.out lines go to stderr
    private int toasts;

    @Test
    public void run() throws Exception {
        String user = System.getProperty("start.user"), password = System.getProperty("start.password");
        if (user == null || password == null) throw new IllegalArgumentException("give -Dstart.user=NUMBER -Dstart.password=PASSWORD");
        System.setOut(System.err);
        CampusServer.start();
        MCRPStudentApplication app = (MCRPStudentApplication) RuntimeEnvironment.getApplication();
        Device.bindAppServices(app);
        try {
            launch(new Intent(Intent.ACTION_MAIN).setClass(app, LoginByNumberActivity.class)); // first run: opens the intro
            Activity intro = next();
            ViewPager pages = intro.findViewById(R.id.vp);
            show("PreviewActivity, page 1 of " + pages.getAdapter().getCount(), intro.getWindow()::getDecorView);
            pages.setCurrentItem(pages.getAdapter().getCount() - 1); // swiped to the last page
            show("PreviewActivity, page " + pages.getAdapter().getCount(), intro.getWindow()::getDecorView);
            intro.findViewById(R.id.intoBtn).performClick();
            Activity login = next();
            show(login);
            login.findViewById(R.id.login_school).performClick();
            Activity schools = next();
            ListView list = schools.findViewById(R.id.listview);
            waitFor(() -> list.getAdapter() != null && list.getAdapter().getCount() > 0);
            show(schools);
            list.performItemClick(list.getChildAt(0), 0, list.getItemIdAtPosition(0));
            waitFor(schools::isFinishing);
            stack.pop().close();
            stack.peek().restart().resume(); // back on the log-in screen
            ((EditText) login.findViewById(R.id.login_accout_number)).setText(user);
            ((EditText) login.findViewById(R.id.login_pwd)).setText(password);
            show(login);
            int before = ShadowToast.shownToastCount();
            login.findViewById(R.id.btn_login).performClick();
            waitFor(() -> ShadowToast.shownToastCount() > before || shadowOf(app).peekNextStartedActivity() != null);
            if (shadowOf(app).peekNextStartedActivity() == null) {
                settle(login.getWindow()::getDecorView); // prints the refusal
                return;
            }
            Activity main = next();
            Field shown = main.getClass().getDeclaredField("tabFragments");
            shown.setAccessible(true);
            int[] tabs = {R.id.btn_school, R.id.btn_message, R.id.btn_school_inout, R.id.btn_setting}; // its tab bar
            for (int i = 0; i < tabs.length; i++) {
                main.findViewById(tabs[i]).performClick();
                Fragment tab = ((Fragment[]) shown.get(main))[i];
                show(main.getClass().getSimpleName() + ", tab " + (i + 1) + " " + main.getResources().getResourceEntryName(tabs[i])
                        + ": " + tab.getClass().getSimpleName(), tab::getView);
            }
        } finally {
            while (!stack.isEmpty()) stack.pop().close();
            Device.stopAppServices();
            out.println("== end");
            System.setOut(out);
        }
    }

    /** Starts the activity as the device does: finished ones end, the top one stops; one that finishes in onCreate goes no further. */
    private Activity launch(Intent intent) throws ClassNotFoundException {
        stack.removeIf(c -> c.get().isFinishing() && close(c));
        if (!stack.isEmpty()) stack.peek().pause().stop();
        ActivityController<? extends Activity> c = Robolectric.buildActivity(
                Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class), intent).create();
        if (c.get().isFinishing()) {
            out.println("== " + c.get().getClass().getSimpleName() + " (finishes at once)");
            c.destroy();
        } else {
            stack.push(c.start().postCreate(null).resume().visible());
        }
        return c.get();
    }

    private static boolean close(ActivityController<?> c) {
        c.close();
        return true;
    }

    /** Launches the activity the app started last. */
    private Activity next() throws ClassNotFoundException {
        waitFor(() -> shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity() != null);
        return launch(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity());
    }

    private void show(Activity a) {
        show(a.getClass().getSimpleName(), a.getWindow()::getDecorView);
    }

    private void show(String screen, Supplier<View> root) {
        List<String> texts = settle(root);
        out.println("== " + screen);
        StringBuilder line = new StringBuilder("  ");
        for (String t : texts) {
            if (line.length() > 2 && line.length() + t.length() > 110) {
                out.println(line);
                line = new StringBuilder("  ");
            }
            line.append(line.length() > 2 ? " | " : "").append(t);
        }
        if (line.length() > 2) out.println(line);
    }

    /** Runs the main looper, its clock going with real time, until the screen's texts stay the same for a second. */
    private List<String> settle(Supplier<View> root) {
        List<String> last = null;
        long stable = 0, end = System.currentTimeMillis() + 15000;
        while (true) {
            step();
            List<String> now = new ArrayList<>();
            texts(root.get(), now);
            long t = System.currentTimeMillis();
            if (!now.equals(last)) {
                last = now;
                stable = t;
            } else if (t - stable >= 1000 || t > end) {
                return now;
            }
        }
    }

    private void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) throw new IllegalStateException("the app didn't get there in 15 s");
            step();
        }
    }

    private void step() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
        try {
            Thread.sleep(50);
        } catch (InterruptedException e) {
            throw new IllegalStateException(e);
        }
        if (toasts < ShadowToast.shownToastCount()) out.println("   toast: " + ShadowToast.getTextOfLatestToast());
        toasts = ShadowToast.shownToastCount();
    }

    /** The texts of the views a person sees: shown, not empty (an empty field shows its hint, a bare button its id). */
    private static void texts(View v, List<String> found) {
        if (v == null || v.getVisibility() != View.VISIBLE) return; // a fragment's view comes once its commit runs
        if (v instanceof TextView) {
            TextView t = (TextView) v;
            String s = t.getText().length() > 0 ? t.getText().toString() : t instanceof EditText && t.getHint() != null ? "[" + t.getHint() + "]" : "";
            s = s.replaceAll("\\s+", " ").trim();
            if (s.isEmpty() && v instanceof Button && v.getId() >>> 24 != 0) s = "<" + v.getResources().getResourceEntryName(v.getId()) + ">";
            if (!s.isEmpty()) found.add(s.length() > 40 ? s.substring(0, 39) + "…" : s);
        }
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) texts(((ViewGroup) v).getChildAt(i), found);
    }
}
