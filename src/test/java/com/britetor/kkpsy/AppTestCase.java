package com.britetor.kkpsy;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.provider.DBProvider;
import com.android.volley.RequestQueue;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.liu.mframe.common.ViewActionHandle;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ProviderClient;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.lang.reflect.Field;
import java.net.ServerSocket;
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

    /**
     * Stops the server, and drops what the app keeps in static fields across tests in one sandbox:
     * the screens still subscribed to EventBus and the requests still queued in ProviderClient.
     */
    @After
    public void stopServer() throws Exception {
        server.stop();
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        Field queue = ProviderClient.class.getDeclaredField("requestQueue");
        queue.setAccessible(true);
        if (queue.get(null) != null) {
            ((RequestQueue) queue.get(null)).stop();
            queue.set(null, null);
        }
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
        JsonObject record = server.user(uid);
        record.addProperty("sessionid", server.newSession(uid));
        User user = new Gson().fromJson(record, User.class);
        PreferenceHelper.putString("SESSIONID", user.getSessionid());
        PreferenceHelper.putString("UID", uid);
        PreferenceHelper.putBoolean("ISLOGIN", true);
        ((MainApplication) RuntimeEnvironment.getApplication()).setUserInfo(user);
        DBProvider.getinstance(RuntimeEnvironment.getApplication()).addUser(user);
        return user;
    }

    /** The SMS code the server last sent to the phone (it keeps them in "phonecodes"). */
    protected String smsCode(String phone) {
        for (JsonElement e : server.list("phonecodes")) {
            if (e.getAsJsonObject().get("phone").getAsString().equals(phone)) {
                return e.getAsJsonObject().get("code").getAsString();
            }
        }
        return null;
    }

    /** Types text into the TextView with the id under root. */
    public static void type(View root, int id, String text) {
        ((TextView) root.findViewById(id)).setText(text);
    }

    public static void type(Activity activity, int id, String text) {
        type(activity.getWindow().getDecorView(), id, text);
    }

    /** Clicks the view with the id in the activity. */
    public static void click(Activity activity, int id) {
        activity.findViewById(id).performClick();
    }

    /** The text of the latest plain toast. */
    public static String toast() {
        return ShadowToast.getTextOfLatestToast();
    }

    /** Points the app at a port where no server listens (ApiProvider.HOST = server.url undoes it). */
    public static void deadServer() throws IOException {
        try (ServerSocket socket = new ServerSocket(0)) {
            ApiProvider.HOST = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
    }

    /** The DynamicBox error layer ("加载失败，点击屏幕重试") under root, or null; a click on it retries. */
    public static View errorLayer(View root) {
        TextView text = findText(root, "加载失败，点击屏幕重试");
        return text == null ? null : (View) text.getParent();
    }

    /** The first visible TextView under root showing text, or null. */
    public static TextView findText(View root, String text) {
        if (root.getVisibility() != View.VISIBLE) {
            return null;
        }
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return (TextView) root;
        }
        if (root instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) root).getChildCount(); i++) {
                TextView found = findText(((ViewGroup) root).getChildAt(i), text);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    /** Clicks the first visible TextView under root showing text (e.g. a MyDialog button). */
    public static void clickText(View root, String text) {
        findText(root, text).performClick();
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
