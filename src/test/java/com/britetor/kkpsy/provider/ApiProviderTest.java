/*
 * Tests ApiProvider against the stub server. A Recorder logs each callback as a "kind:name" event
 * and stores the matching payload at the same index in objects. A call reports start, then success
 * or one or more errors, then finish. A refusal from the server adds a serverError carrying the
 * server's message before the error named after the call, and a connection failure adds a
 * volleyError instead. The tests cover login, a missing session logging the user out, registration
 * with a phone code read from the server's store, and an image upload served back with its size
 * and bytes.
 */
package com.britetor.kkpsy.provider;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import org.robolectric.RuntimeEnvironment;

import com.android.volley.VolleyError;
import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.article.ArticleActivityTest;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.model.User;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.liu.mframe.helps.JsonResultHelper;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageUpLoader;

import org.junit.Test;

import java.io.File;
import java.io.InputStream;
import java.net.ServerSocket;
import java.net.URL;
import java.nio.file.Files;
import java.util.Arrays;

public class ApiProviderTest extends AppTestCase {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * JUnit creates a new instance for each test method, so every test gets a fresh Recorder and
     * provider.
     */
    private final Recorder recorder = new Recorder();
    private final ApiProvider provider = new ApiProvider(context, recorder);

    @Test
    public void loginWithTheRightPasswordReportsTheUserAndItsSession() {
        provider.login("13800000001", "123456", "0");
        waitFor(recorder::finished);

        assertEquals(Arrays.asList("start:login", "success:login", "finish:login"), recorder.events);
        User user = (User) recorder.objects.get(1);
        assertEquals("10001", user.getUid());
        assertFalse(user.getSessionid().isEmpty());
    }

    @Test
    public void aRefusedCallReportsTheServersMessageThenItsOwnName() {
        provider.login("13800000001", "wrong", "0");
        waitFor(recorder::finished);

        assertEquals(Arrays.asList("start:login", "error:serverError", "error:login", "finish:login"), recorder.events);
        // Index 1 holds the serverError payload, which is the server's message text.
        assertEquals("账号或密码错误", recorder.objects.get(1));
    }

    @Test
    public void aCallWithoutSessionGetsStatusTwoWhichLogsOut() {
        // Claims a login that has no session behind it. The server then answers with status two,
        // and the provider clears the flag.
        PreferenceHelper.putBoolean("ISLOGIN", true);
        provider.getUserInfo();
        waitFor(recorder::finished);

        assertEquals(Arrays.asList("start:getUserInfo", "error:serverError", "error:getUserInfo", "finish:getUserInfo"), recorder.events);
        assertFalse(PreferenceHelper.getBoolean("ISLOGIN", false));
    }

    @Test
    public void aFailedConnectionReportsTheVolleyError() throws Exception {
        // Binds a free port and closes it at once, so connections to that port are refused and the
        // call fails before reaching any server.
        try (ServerSocket socket = new ServerSocket(0)) {
            ApiProvider.HOST = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        provider.login("13800000001", "123456", "0");
        waitFor(recorder::finished);

        assertEquals(Arrays.asList("start:login", "error:volleyError", "error:login", "finish:login"), recorder.events);
        assertTrue(recorder.objects.get(1) instanceof VolleyError);
    }

    @Test
    public void aRegisteredUserCanLogIn() {
        provider.getPhonecode("13900000009", "imei", "1");
        waitFor(recorder::finished);
        String code = null;
        // The code is read from the server's store, as a text message would deliver it. If the
        // phone appears more than once, the last match wins.
        for (JsonElement e : server.list("phonecodes")) {
            if (e.getAsJsonObject().get("phone").getAsString().equals("13900000009")) {
                code = e.getAsJsonObject().get("code").getAsString();
            }
        }
        // Events are cleared between calls so that index 1 is again the next call's outcome.
        // Before login the objects are cleared too, so the User lands at index 1.
        recorder.events.clear();
        provider.register("13900000009", "secret", code, "新玩家", "1", "");
        waitFor(recorder::finished);
        assertEquals("success:register", recorder.events.get(1));

        recorder.events.clear();
        recorder.objects.clear();
        provider.login("13900000009", "secret", "0");
        waitFor(recorder::finished);
        assertEquals("success:login", recorder.events.get(1));
        assertEquals("新玩家", ((User) recorder.objects.get(1)).getNick());
    }

    @Test
    public void anUploadedPictureIsServedBackUnderItsPicsrcWithItsOwnSize() throws Exception {
        File file = new File(ArticleActivityTest.picture("upload"));
        byte[] bytes = Files.readAllBytes(file.toPath());
        // The upload reports to the same Recorder, and its events are named "image".
        new ImageUpLoader(recorder).uploadImage(ApiProvider.HOST + "uploadpic", "image", file);
        waitFor(recorder::finished);

        assertEquals("success:image", recorder.events.get(1));
        // The success body's picsrc field parses to a Pic, whose size must be the test picture's
        // 40x30.
        Pic pic = new Gson().fromJson(JsonResultHelper.getSuccessData((String) recorder.objects.get(1), "picsrc"), Pic.class);
        assertEquals("40x30", pic.getW() + "x" + pic.getH());
        // The original URL must serve back exactly the bytes that were uploaded.
        try (InputStream in = new URL(pic.getOrigUrl()).openStream()) {
            assertArrayEquals(bytes, in.readAllBytes());
        }
    }
}
