/*
 * Runs the two-step registration from the login screen under Robolectric and checks the account
 * the test server ends up with. prepare opens PrepareRgistActivity from the register link,
 * pickAvatar feeds it a generated picture and waits for the upload, and register moves on to
 * RegisterActivity, gets an SMS code and submits. The second step is always built from the intent
 * the first step starts, so register needs a first step whose checks all pass. The QQ tests steer
 * the sign-in through Platform.stubNextResult and through a user's openid on the server.
 */
package com.britetor.kkpsy.account;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.LoginActivity;
import com.britetor.kkpsy.activity.PrepareRgistActivity;
import com.britetor.kkpsy.activity.RegisterActivity;
import com.britetor.kkpsy.provider.ApiProvider;
import com.google.gson.JsonObject;
import com.liu.mframe.helps.PreferenceHelper;

import cn.sharesdk.framework.Platform;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.ArrayList;
import java.util.List;

/**
 * Registration from the login screen: avatar, nick and sex (PrepareRgistActivity), optionally
 * prefilled from QQ, then phone, SMS code and password (RegisterActivity), then a login.
 */
public class RegisterTest extends AppTestCase {

    /** What the image picker returns: the path of a picture on the device. */
    static Intent picked() throws IOException {
        // Writes a real 40 by 40 PNG to a temp file. It is returned under select_result as a
        // one-item list, which is the form the picker's result takes.
        File file = File.createTempFile("picture", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(List.of(file.getPath())));
    }

    private static void pickAvatar(PrepareRgistActivity prepare) throws IOException {
        click(prepare, R.id.image_view_regist_head);
        shadowOf(prepare).receiveResult(shadowOf(prepare).getNextStartedActivityForResult().intent, Activity.RESULT_OK, picked());
        // The upload runs behind a dialog. Once the latest dialog stops showing, the upload has
        // ended, whether it succeeded or failed.
        waitFor(() -> !ShadowDialog.getLatestDialog().isShowing());
    }

    private PrepareRgistActivity prepare() {
        LoginActivity login = Robolectric.buildActivity(LoginActivity.class).setup().get();
        click(login, R.id.text_act_login_register);
        return Robolectric.buildActivity(PrepareRgistActivity.class, shadowOf(login).getNextStartedActivity()).setup().get();
    }

    /** Goes on to the second step, gets a code for the phone and registers with it. */
    private void register(PrepareRgistActivity prepare, String phone) {
        click(prepare, R.id.text_view_regist_next);
        // The first step finishes itself when it moves on, so its started intent is the one the
        // second step is built from.
        assertTrue(prepare.isFinishing());
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class,
                shadowOf(prepare).getNextStartedActivity()).setup().get();
        type(register, R.id.edit_act_register_phone, phone);
        click(register, R.id.img_act_register_pcode);
        // The code request is asynchronous, so smsCode is polled until a code exists for this
        // phone.
        waitFor(() -> smsCode(phone) != null);
        type(register, R.id.edit_text_regist_password, "secret");
        type(register, R.id.edit_act_register_pcode, smsCode(phone));
        click(register, R.id.tv_regist);
        waitFor(register::isFinishing);
        // Success is checked in two ways: the second step finishing and its success toast.
        assertEquals("注册成功！", toast());
    }

    private LoginActivity login() {
        return Robolectric.buildActivity(LoginActivity.class).setup().get();
    }

    @Test
    public void aNewUserRegistersAndThenLogsIn() throws IOException {
        PrepareRgistActivity prepare = prepare();
        pickAvatar(prepare);
        type(prepare, R.id.edit_text_regist_nick, "新来的玩家");
        ((RadioGroup) prepare.findViewById(R.id.radio_group_sex)).check(R.id.radio_button_regist_male);
        register(prepare, "13900000001");
        JsonObject user = server.find("users", "phone", "13900000001");
        assertEquals("新来的玩家", user.get("nick").getAsString());
        assertEquals(1, user.get("sex").getAsInt());
        // The avatar picked in the first step must be stored on the server under the name held in
        // picsrc.
        assertNotNull(server.file(user.getAsJsonObject("picsrc").get("picsrc").getAsString()));

        LoginActivity login = login();
        type(login, R.id.edit_act_login_username, "13900000001");
        type(login, R.id.edit_act_login_pwd, "secret");
        click(login, R.id.text_act_login_longin);
        waitFor(login::isFinishing);
        // The login stores the uid under UID in the preferences. Comparing it with the server
        // record ties the login to this registration.
        assertEquals(user.get("uid").getAsString(), PreferenceHelper.getString("UID", ""));
    }

    @Test
    public void anUnboundQqAccountIsPrefilledBoundAtRegistrationAndThenLogsIn() throws IOException {
        // Replaces the openid of user 10003 with an empty object before the QQ sign-in runs.
        server.find("users", "uid", "10003").add("openid", new JsonObject());
        PrepareRgistActivity prepare = prepare();
        click(prepare, R.id.image_view_regist_get_qq_info);
        // QQ data arrive asynchronously. The nick field showing QQ用户 marks their arrival, and by
        // then the sex radio must already be male.
        waitFor(() -> "QQ用户".equals(((TextView) prepare.findViewById(R.id.edit_text_regist_nick)).getText().toString()));
        assertEquals(R.id.radio_button_regist_male, ((RadioGroup) prepare.findViewById(R.id.radio_group_sex)).getCheckedRadioButtonId());
        pickAvatar(prepare);
        register(prepare, "13900000002");

        LoginActivity login = login();
        // A QQ login after registration must land on the new phone account, which shows that the
        // registration bound the QQ identity to it.
        click(login, R.id.image_view_login_get_qq_info);
        waitFor(login::isFinishing);
        assertEquals(server.find("users", "phone", "13900000002").get("uid").getAsString(), PreferenceHelper.getString("UID", ""));
    }

    @Test
    public void aCancelledOrFailedQqSignInLeavesTheRegistrationUnbound() throws IOException {
        for (int result : new int[] {2, 1}) {   // cancelled, then failed
            PrepareRgistActivity prepare = prepare();
            // Set before the tap so that the next QQ sign-in ends with this result code.
            Platform.stubNextResult = result;
            click(prepare, R.id.image_view_regist_get_qq_info);
            // settle lets the sign-in callback run before the form is filled by hand.
            settle();
            pickAvatar(prepare);
            type(prepare, R.id.edit_text_regist_nick, "新来的玩家");
            ((RadioGroup) prepare.findViewById(R.id.radio_group_sex)).check(R.id.radio_button_regist_male);
            click(prepare, R.id.text_view_regist_next);
            Intent next = shadowOf(prepare).getNextStartedActivity();
            assertEquals(RegisterActivity.class.getName(), next.getComponent().getClassName());
            // USER_KEY_AUTH false means the second step starts without a QQ binding.
            assertFalse(next.getBooleanExtra("USER_KEY_AUTH", false));
        }
    }

    @Test
    public void theFirstStepNeedsAnUploadedAvatarALongEnoughNickAndASex() throws IOException {
        PrepareRgistActivity prepare = prepare();
        click(prepare, R.id.text_view_regist_next);
        assertEquals("请选择头像", toast());
        // With the server dead, the upload fails and Next still reports a missing avatar, so a
        // picture that was picked but not uploaded does not count.
        deadServer();
        pickAvatar(prepare);
        assertEquals("头像上传失败,请重试", toast());
        click(prepare, R.id.text_view_regist_next);
        assertEquals("请选择头像", toast());

        // The live server is restored, so the upload succeeds. A two-character nick is refused and
        // a four-character one passes, leaving only the missing sex.
        ApiProvider.HOST = server.url;
        pickAvatar(prepare);
        type(prepare, R.id.edit_text_regist_nick, "小王");
        click(prepare, R.id.text_view_regist_next);
        assertEquals("昵称长度要大于4", toast());
        type(prepare, R.id.edit_text_regist_nick, "小王小王");
        click(prepare, R.id.text_view_regist_next);
        assertEquals("请选择性别", toast());
        // Every refusal leaves the first step open.
        assertFalse(prepare.isFinishing());
    }

    @Test
    public void theSecondStepRefusesEmptyFieldsATakenPhoneAndAWrongCode() {
        // Builds the second step directly with the extras the first step passes, so its checks run
        // on their own.
        RegisterActivity register = Robolectric.buildActivity(RegisterActivity.class, new Intent()
                .putExtra("INTENT_KEY", "新来的玩家").putExtra("USER_SEX_KEY", "男").putExtra("HEADER_KEY", "a.png")).setup().get();
        click(register, R.id.img_act_register_pcode);
        assertEquals("手机号不能为空", toast());
        type(register, R.id.edit_act_register_phone, "13800000001");
        click(register, R.id.img_act_register_pcode);
        // 13800000001 already belongs to an account. After that refusal the code button must be
        // enabled again so another number can be tried.
        waitFor(() -> "该手机号已注册".equals(toast()));
        assertTrue(register.findViewById(R.id.img_act_register_pcode).isEnabled());
        click(register, R.id.tv_regist);
        assertEquals("密码不能为空", toast());
        type(register, R.id.edit_text_regist_password, "secret");
        click(register, R.id.tv_regist);
        assertEquals("短信验证码不能为空", toast());

        type(register, R.id.edit_act_register_phone, "13900000003");
        click(register, R.id.img_act_register_pcode);
        waitFor(() -> smsCode("13900000003") != null);
        // Appending a digit makes the typed code differ from the one sent, so the wrong-code toast
        // comes back and the step stays open.
        type(register, R.id.edit_act_register_pcode, smsCode("13900000003") + "9");
        click(register, R.id.tv_regist);
        waitFor(() -> "验证码错误".equals(toast()));
        assertFalse(register.isFinishing());
    }
}
