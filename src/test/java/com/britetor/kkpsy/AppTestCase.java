package com.britetor.kkpsy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;

import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.provider.ApiProvider;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.liu.mframe.common.ViewActionHandle;
import com.liu.mframe.helps.PreferenceHelper;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import stubserver.StubServer;

/**
 * Runs each test against a fresh stub server started in-process, with ApiProvider.HOST pointed at it.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class AppTestCase {
    protected StubServer server;

    @Before
    public void startServer() throws Exception {
        server = StubServer.start(0);
        ApiProvider.HOST = server.url;
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as replies arrive from other threads. */
    public static void waitFor(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 10000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idle();
            if (condition.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Lets pending replies arrive for a while, for checks that something did not happen. */
    public static void settle() {
        long end = System.currentTimeMillis() + 300;
        while (System.currentTimeMillis() < end) {
            shadowOf(Looper.getMainLooper()).idle();
            try {
                Thread.sleep(5);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** Stores a session for the seeded user as LoginActivity does after a login. */
    protected User loginAs(String uid) {
        JsonObject record = server.find("users", "uid", uid);
        User user = new Gson().fromJson(record, User.class);
        PreferenceHelper.putString("SESSIONID", server.newSession(uid));
        PreferenceHelper.putString("UID", uid);
        PreferenceHelper.putBoolean("ISLOGIN", true);
        return user;
    }

    /** Records every callback as "kind:action", with the messages in the same order. */
    public static class Recorder implements ViewActionHandle {
        public final List<String> events = new ArrayList<String>();
        public final List<Object> objects = new ArrayList<Object>();

        private void add(String kind, String action, Object obj) {
            events.add(kind + ":" + action);
            objects.add(obj);
        }

        public void handleActionStart(String action, Object obj) {
            add("start", action, obj);
        }

        public void handleActionSuccess(String action, Object obj) {
            add("success", action, obj);
        }

        public void handleActionError(String action, Object obj) {
            add("error", action, obj);
        }

        public void handleActionFinish(String action, Object obj) {
            add("finish", action, obj);
        }

        public boolean finished() {
            return !events.isEmpty() && events.get(events.size() - 1).startsWith("finish:");
        }
    }
}
