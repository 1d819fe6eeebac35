package com.dorbelor.pm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.EditText;
import android.widget.ListView;

import com.dorbelor.pm.activity.ChooseSchoolActivity;
import com.dorbelor.pm.activity.LoginByNumberActivity;
import com.dorbelor.pm.main.MCRPStudentApplication;
import com.dorbelor.pm.util.AppInitializer;
import com.pelnodor.mcrp_student.R;

import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;

import campusserver.CampusServer;
import campusserver.Store;
import device.Device;

/** Starts the campus server stand-in with its seed data, and runs the main looper until a condition holds. */
public final class TestSupport {
    /**
     * The server starts first and its store then goes back to the seed data, so every test sees
     * the same rows whatever an earlier test changed.
     */
    public static void startServer() {
        CampusServer.start();
        Store.reset();
        MCRPStudentApplication.resetDbs(); // as in a new process: the user's database is opened again, in this test's app
        // and statics an earlier test left start anew: BaseApplication's preferences (else this test reads an earlier test's),
        // ButterKnife's tap debouncing (turned on again by a runnable that is lost when a test ends right after a tap)
        setStatic(cn.zenlatra.base.BaseApplication.class, "preferences", null);
        setStatic(butterknife.internal.DebouncingOnClickListener.class, "enabled", true);
        setStatic(com.message.storage.ChatMessageStorage.class, "instance", null); // the chat store, opened again in this test's app
        setStatic(cn.zenlatra.login.LoginUtil.class, "instance", null); // the log-in, bound again to this test's IM connection
        // As on Android, where fastjson runs without ASM; its ASM parsers on the JVM can lose "id" to a model's "_id" (CricleNotice).
        com.alibaba.fastjson.parser.ParserConfig.getGlobalInstance().setAsmEnable(false);
    }

    /**
     * Sets a private static field by reflection. A renamed or removed field fails the test with
     * IllegalStateException rather than being skipped.
     */
    private static void setStatic(Class<?> owner, String field, Object value) {
        try {
            java.lang.reflect.Field f = owner.getDeclaredField(field);
            f.setAccessible(true);
            f.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new IllegalStateException(e);
        }
    }

    /** The logged-in state that MCRPStudentApplication.onLoginEnd leaves, for a user of the seed data (session "s" + id). */
    public static void signIn(long userId, String dcode) {
        // Session keys follow the seed data's form: user 1001 gets session "s1001".
        MCRPStudentApplication app = MCRPStudentApplication.getInstance();
        app.setUserId(userId);
        app.setSessionKey("s" + userId);
        app.setDcode(dcode);
        app.setConnected(true);
        // and the IM service that the log-in names for bindService (LoginUtil), which the device serves
        com.message.kmsg.ConnectKMsgObject.setKmsgService(app, com.dorbelor.pm.main.MCRPStudentService.class.getName());
        Device.bindAppServices(app);
    }

    /**
     * Logs in over IM from the launcher screen as a user would: picks the first school of the list, types the student
     * number and password, taps 登录. The test ends the app's process with Device.stopAppServices() in its @After.
     */
    public static LoginByNumberActivity logIn(String studentNo, String password) {
        MCRPStudentApplication app = MCRPStudentApplication.getInstance();
        // The app's services are bound before the first screen opens, because the log-in binds to
        // the IM service.
        Device.bindAppServices(app);
        app.getPreferences().edit().putBoolean("client_first_open", false).commit();
        LoginByNumberActivity login = Robolectric.buildActivity(LoginByNumberActivity.class).setup().get();
        login.findViewById(R.id.login_school).performClick();
        ChooseSchoolActivity choose = Robolectric.buildActivity(ChooseSchoolActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
        ListView schools = choose.findViewById(R.id.listview);
        // The school list fills from the server off the main thread, so item 0 can only be tapped
        // once the adapter has a row.
        waitFor("the school list", () -> schools.getAdapter().getCount() > 0);
        schools.performItemClick(null, 0, 0);
        ((EditText) login.findViewById(R.id.login_accout_number)).setText(studentNo);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(password);
        login.findViewById(R.id.btn_login).performClick();
        return login;
    }

    /** Whether the latest dialog is showing and holds this text. */
    public static boolean dialogShows(String text) {
        android.app.Dialog d = org.robolectric.shadows.ShadowDialog.getLatestDialog();
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        // With no dialog, or a hidden one, nothing is searched and the result is false.
        // findViewsWithText matches a part of the text, ignoring case.
        if (d != null && d.isShowing()) d.getWindow().getDecorView().findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        return !found.isEmpty();
    }

    /** Whether a chat's message list (Chat's chat_messages) shows a text message with this text. */
    public static boolean showsText(ListView messages, String text) {
        // Before the list has an adapter this returns false rather than failing.
        for (int i = 0; messages.getAdapter() != null && i < messages.getAdapter().getCount(); i++)
            if (messages.getAdapter().getItem(i) instanceof com.message.data.TextMessage m && text.equals(m.text)) return true;
        return false;
    }

    /** logIn, then the main screen it goes on to. */
    public static com.dorbelor.pm.main.MCRPStudentMainActivity logInToMain(String studentNo, String password) {
        LoginByNumberActivity login = logIn(studentNo, password);
        // peek leaves the started intent in place, so the get on the next line still receives it.
        waitFor("the main screen", () -> shadowOf(login).peekNextStartedActivity() != null);
        return Robolectric.buildActivity(com.dorbelor.pm.main.MCRPStudentMainActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Presses Enter on the keyboard: the key goes to the view of the screen that holds the focus. */
    public static void pressEnter(android.app.Activity screen) {
        screen.dispatchKeyEvent(new android.view.KeyEvent(android.view.KeyEvent.ACTION_DOWN, android.view.KeyEvent.KEYCODE_ENTER));
    }

    /** Taps the view of a shown dialog that reads this text (an ActionSheetDialog button, for one). */
    public static void tap(android.app.Dialog dialog, String text) {
        tap(dialog.getWindow().getDecorView(), text);
    }

    /** Taps the shown label that reads this text, as a finger does: the label, or the row that holds it, takes the click. */
    public static void tap(android.view.View screen, String text) {
        java.util.ArrayList<android.view.View> found = new java.util.ArrayList<>();
        screen.findViewsWithText(found, text, android.view.View.FIND_VIEWS_WITH_TEXT);
        // findViewsWithText also returns partial and case-insensitive matches, and hidden views.
        // Only shown views whose whole text equals the given text are kept. With
        // FIND_VIEWS_WITH_TEXT, only TextViews match, so the cast holds.
        found.removeIf(v -> !v.isShown() || !text.contentEquals(((android.widget.TextView) v).getText()));
        if (found.isEmpty()) fail("no \"" + text + "\" shown");
        android.view.View v = found.get(0);
        while (!v.isClickable() && v.getParent() instanceof android.view.View) v = (android.view.View) v.getParent();
        v.performClick();
    }

    /** Another user logged in on the IM server, speaking its line protocol (campusserver.ImServer) over a raw socket. */
    public static final class Peer implements AutoCloseable {
        private final java.net.Socket socket;
        private final java.util.concurrent.BlockingQueue<String> lines = new java.util.concurrent.LinkedBlockingQueue<>();
        private final java.io.PrintWriter out;
        public final long uid;

        public Peer(String studentNo) throws java.io.IOException {
            socket = new java.net.Socket(AppInitializer.getConfigValue("IM_Server_Host"), Integer.parseInt(AppInitializer.getConfigValue("IM_Server_Port")));
            java.io.BufferedReader in = new java.io.BufferedReader(new java.io.InputStreamReader(socket.getInputStream(), java.nio.charset.StandardCharsets.UTF_8));
            // A reader thread queues every line, so await can poll between looper turns without
            // blocking the main thread.
            Thread reader = new Thread(() -> {
                try {
                    for (String l; (l = in.readLine()) != null; ) lines.add(l);
                } catch (java.io.IOException closed) {
                }
            });
            // A daemon thread does not keep the JVM alive when a test leaves the socket open.
            reader.setDaemon(true);
            reader.start();
            // Autoflush is on, so every println reaches the server at once.
            out = new java.io.PrintWriter(socket.getOutputStream(), true, java.nio.charset.StandardCharsets.UTF_8);
            out.println("V\t1\t1\tsign\t\t1");
            out.println("L\t2\t" + studentNo + "\t123456\t\t1");
            // The log-in reply carries the uid in its third field: "L\t2\t1003\t…" gives uid 1003.
            uid = Long.parseLong(await(l -> l.startsWith("L\t2\t")).split("\t")[2]);
        }

        /** The KID of a user of the app, as the app writes it. */
        public static String kid(long uid) {
            return new cn.zenlatra.kmsg.data.KID(MCRPStudentApplication.getInstance().getAppId(), uid, (short) 0).toString();
        }

        /** Reads the server's lines, the app running meanwhile, until one is as wanted (lines kept for this user earlier are skipped). */
        public String await(java.util.function.Predicate<String> wanted) {
            // A one-slot array lets the lambda hand its result out.
            String[] got = {null};
            waitFor("a line to user " + uid, () -> {
                // Lines that don't match are dropped and never seen by a later await. Polling
                // stops at the first match, so later lines stay queued.
                for (String l; got[0] == null && (l = lines.poll()) != null; ) if (wanted.test(l)) got[0] = l;
                return got[0] != null;
            });
            return got[0];
        }

        /** Sends a text message to user to, or to group groupId when it isn't 0. */
        public void say(long to, int groupId, String text) {
            // For a group, the target is "_" plus the group id instead of a user's KID: group 4
            // gives "_4".
            out.println(String.join("\t", "M", "3", "" + MCRPStudentApplication.getInstance().getAppId(), "0", "1", "" + to, "" + groupId, kid(uid),
                    groupId > 0 ? "_" + groupId : kid(to), text, "", "", "0", "0", "0"));
        }

        /** Sends a message of that type to user to, with its attachment's url: 14 a friend request, 15 its answer, both to the server's return account. */
        public void send(int type, long to, String body, String url) {
            out.println(String.join("\t", "M", "3", "" + MCRPStudentApplication.getInstance().getAppId(), "0", "" + type, "" + to, "0", kid(uid), kid(to), body, url, "", "0", "0", "0"));
        }

        @Override
        public void close() throws java.io.IOException {
            socket.close();
        }
    }

    /** The code the campus server stand-in "sent by SMS" to this mobile, once it has. */
    public static String smsCode(String mobile) {
        // The code row appears only once the app has asked for it, so this waits for it.
        waitFor("the code for " + mobile, () -> Store.get().find("verifyCodes", "mobile", mobile) != null);
        return Store.str(Store.get().find("verifyCodes", "mobile", mobile).get("code"));
    }

    public static void waitFor(String what, BooleanSupplier condition) {
        // Each round runs the main looper's pending work, then checks the condition. Sleeping 20
        // ms lets the server and socket threads move on. After 10 s the test fails.
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) return;
            // The condition is checked before the deadline, so one that turns true in the last
            // round still passes.
            if (System.currentTimeMillis() > end) fail("timed out waiting for " + what);
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }
}
