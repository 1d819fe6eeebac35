package com.dorbelor.pm;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.dorbelor.pm.main.MCRPStudentApplication;

import java.util.function.BooleanSupplier;

import campusserver.CampusServer;
import campusserver.Store;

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
