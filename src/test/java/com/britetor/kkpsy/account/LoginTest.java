/*
 * Exercises login against the stub server: a password login started from the Me tab, local and
 * server-side rejections, logins through the two third-party image buttons, and password recovery
 * by SMS code or email. Each test builds activities by hand, types text and clicks controls, and
 * waits on the main looper for replies. It then checks toasts, stored preferences or the server's
 * records.
 */
package com.britetor.kkpsy.account;

import static com.britetor.kkpsy.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.view.View;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.ForgetPwdActivity;
import com.britetor.kkpsy.activity.LoginActivity;
import com.britetor.kkpsy.activity.MainActivity;
import com.google.gson.JsonObject;
import com.liu.mframe.helps.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

/**
 * Login as a job reaches it (the Me tab's prompt, through loginVerify): by password, by WeChat or
 * QQ, and the forgotten password by SMS or email.
 */
public class LoginTest extends AppTestCase {

    /**
     * A login screen built on its own, with no caller waiting for its result.
     */
    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void theMeTabAsksForALoginAndThenShowsTheUser() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rel_act_main_bottom_user);
        click(main, R.id.relative_layout_user_login);
        // The Me tab's login entry starts LoginActivity for a result, and that intent is reused to
        // build the activity.
        ShadowActivity.IntentForResult started = shadowOf(main).getNextStartedActivityForResult();
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class, started.intent).setup().get();
        type(login, R.id.edit_act_login_username, "13800000001");
        type(login, R.id.edit_act_login_pwd, "123456");
        click(login, R.id.text_act_login_longin);
        waitFor(login::isFinishing);
        // Success ends the screen with RESULT_OK and stores the UID that ProviderClient then puts
        // in its cookie.
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("10001", PreferenceHelper.getString("UID", ""));

        // The result is delivered to MainActivity by hand, after which the tab loads the user's
        // details.
        shadowOf(main).receiveResult(started.intent, Activity.RESULT_OK, null);
        View tab = main.findViewById(R.id.scroll_view_ta_detail);
        waitFor(() -> texts(tab).contains("1280"));
        assertTrue(texts(tab).contains("56.50"));
        assertTrue(texts(main.getWindow().getDecorView()).contains("酷跑小王子"));
    }

    @Test
    public void emptyFieldsAndAWrongPasswordKeepTheLoginOpen() {
        LoginActivity login = login();
        // Both empty-field checks answer synchronously, before any request, so these toasts need
        // no waiting.
        click(login, R.id.text_act_login_longin);
        assertEquals("账号不能为空", toast());
        type(login, R.id.edit_act_login_username, "13800000001");
        click(login, R.id.text_act_login_longin);
        assertEquals("密码不能为空", toast());
        type(login, R.id.edit_act_login_pwd, "wrong");
        click(login, R.id.text_act_login_longin);
        // Only the wrong password reaches the server, so this toast has to be waited for.
        waitFor(() -> "账号或密码错误".equals(toast()));
        assertFalse(login.isFinishing());
    }

    @Test
    public void weChatLogsInTheBoundAccountAndAnUnboundQqIdIsToldToRegister() {
        // User 10003's record gets an empty openid object before the login screen opens.
        server.find("users", "uid", "10003").add("openid", new JsonObject());
        LoginActivity login = login();
        click(login, R.id.image_view_login_get_qq_info);
        // The id from this button belongs to no account, so the screen stays open with the
        // register prompt.
        waitFor(() -> "该账号还未注册，请先注册".equals(toast()));
        assertFalse(login.isFinishing());

        // The id from this button belongs to user 10001, as the stored UID confirms.
        click(login, R.id.image_view_login_get_wechat_info);
        waitFor(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("10001", PreferenceHelper.getString("UID", ""));
    }

    @Test
    public void aForgottenPasswordIsResetWithAnSmsCode() {
        LoginActivity login = login();
        click(login, R.id.lineanr_layout_login_forget_password);
        // The forgot-password dialog offers phone or email, and the phone choice starts
        // ForgetPwdActivity.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_forget_phone).performClick();
        ForgetPwdActivity forget = Robolectric.buildActivity(ForgetPwdActivity.class,
                shadowOf(login).getNextStartedActivity()).setup().get();
        type(forget, R.id.edit_act_forgeter_phone, "13800000002");
        click(forget, R.id.text_view_get_verify);
        // The code button is disabled once sending succeeds, which shows that the server has
        // stored a code.
        waitFor(() -> !forget.findViewById(R.id.text_view_get_verify).isEnabled());
        type(forget, R.id.edit_text_forget_password, "654321");
        type(forget, R.id.edit_text_forget_password_re, "654320");
        click(forget, R.id.text_view_reset_password);
        // The mismatch is caught locally, so the toast is checked without waiting.
        assertEquals("两次密码输入不一致", toast());

        type(forget, R.id.edit_text_forget_password_re, "654321");
        // Appending a digit always gives a wrong code, whatever the stored code is.
        type(forget, R.id.edit_text_verify, smsCode("13800000002") + "9");
        click(forget, R.id.text_view_reset_password);
        waitFor(() -> "验证码错误".equals(toast()));
        type(forget, R.id.edit_text_verify, smsCode("13800000002"));
        click(forget, R.id.text_view_reset_password);
        waitFor(forget::isFinishing);
        // The server's own record must now hold the new password.
        assertEquals("654321", server.find("users", "uid", "10002").get("pwd").getAsString());
    }

    @Test
    public void theEmailChoiceSendsTheMailOnlyForABoundAddress() {
        LoginActivity login = login();
        // Each pair is an address and the toast expected for it: first an unbound address, then a
        // bound one.
        String[][] cases = {{"nobody@example.com", "该邮箱没有绑定账号"}, {"wangzi@example.com", "已发送密码修改链接，请登录邮箱查看"}};
        for (String[] c : cases) {
            // The forgot-password dialog is opened again every round, and the newest dialog is
            // looked up each time.
            click(login, R.id.lineanr_layout_login_forget_password);
            ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_forget_email).performClick();
            // The email form is a separate dialog, so the latest dialog is read again after the
            // choice.
            View dialog = ShadowDialog.getLatestDialog().getWindow().getDecorView();
            type(dialog, R.id.edit_dialog_emailpwd, c[0]);
            dialog.findViewById(R.id.text_dialog_emailpwd_send).performClick();
            waitFor(() -> c[1].equals(toast()));
        }
    }
}
