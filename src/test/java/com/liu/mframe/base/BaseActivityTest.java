/*
 * Checks how BaseActivity.handleActionError turns a failed action into a toast, using a
 * PwdModifyActivity. The first argument names the kind of failure and the second carries its
 * message or error. serverError and exception show their text, and volleyError shows a text chosen
 * by the error's class. An action's own name, here modifyPwd, shows nothing.
 */
package com.liu.mframe.base;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.Toast;

import com.android.volley.TimeoutError;
import com.android.volley.VolleyError;
import com.britetor.kkpsy.activity.PwdModifyActivity;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class BaseActivityTest {
    /**
     * JUnit makes a new test instance per method, so each test gets its own activity and starts
     * with no toast left from another test.
     */
    private final BaseActivity activity = Robolectric.setupActivity(PwdModifyActivity.class);

    @Test
    public void serverMessagesShowShortOrLongByLength() {
        activity.handleActionError("serverError", "密码错误");
        assertEquals("密码错误", ShadowToast.getTextOfLatestToast());
        assertEquals(Toast.LENGTH_SHORT, ShadowToast.getLatestToast().getDuration());

        activity.handleActionError("exception", "数据解析错误_JsonSyntaxException");
        // The longer parsing message shows with LENGTH_LONG, while the short password message
        // above used LENGTH_SHORT.
        assertEquals(Toast.LENGTH_LONG, ShadowToast.getLatestToast().getDuration());
    }

    @Test
    public void networkErrorsShowTheirTextOrTheFallback() {
        // A TimeoutError gets its own text, while a plain VolleyError falls back to the general
        // network message.
        activity.handleActionError("volleyError", new TimeoutError());
        assertEquals("网络请求超时，请稍后再试！", ShadowToast.getTextOfLatestToast());

        activity.handleActionError("volleyError", new VolleyError());
        assertEquals("网络错误，请稍后再试！", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void anActionsOwnErrorShowsNothing() {
        activity.handleActionError("modifyPwd", null);
        assertNull(ShadowToast.getLatestToast());
    }
}
