package com.dorbelor.pm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dorbelor.pm.activity.ChooseSchoolActivity;
import com.dorbelor.pm.activity.LoginByNumberActivity;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.pelnodor.mcrp_student.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import campusserver.CampusServer;
import campusserver.Store;
import device.Device;

/** Starts the campus server stand-in with its seed data, and runs the main looper until a condition holds. */
public final class TestSupport {
    public static void startServer() {
        CampusServer.start();
        Store.reset();
    }

    /** The logged-in state that MCRPStudentApplication.onLoginEnd leaves, for a user of the seed data (session "s" + id). */
    public static void signIn(long userId, String dcode) {
        MCRPStudentApplication app = MCRPStudentApplication.getInstance2();
        app.setUserId(userId);
        app.setSessionKey("s" + userId);
        app.setDcode(dcode);
        app.setConnected(true);
    }

    /** Logs in from the launcher screen as a user would: picks the first school of the list, types the student number and password, taps 登录. */
    public static LoginByNumberActivity logIn(String studentNo, String password) {
        MCRPStudentApplication app = MCRPStudentApplication.getInstance2();
        Device.bindAppServices(app);
        app.getPreferences().edit().putBoolean("client_first_open", false).commit();
        LoginByNumberActivity login = Robolectric.buildActivity(LoginByNumberActivity.class).setup().get();
        login.findViewById(R.id.login_school).performClick();
        ChooseSchoolActivity choose = Robolectric.buildActivity(ChooseSchoolActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ListView schools = choose.findViewById(R.id.listview);
        waitFor("the school list", () -> schools.getAdapter().getCount() > 0);
        schools.performItemClick(null, 0, 0);
        ((EditText) login.findViewById(R.id.login_accout_number)).setText(studentNo);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Taps the view of a shown dialog that reads this text (an ActionSheetDialog button, for one). */
    public static void tap(android.app.Dialog dialog, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        dialog.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        found.removeIf(v -> !text.contentEquals(((android.widget.TextView) v).getText()));
        if (found.isEmpty()) fail("no \"" + text + "\" in the dialog");
        found.get(0).performClick();
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
