/*
 * Walks through the account screens under Robolectric: the SMS check of a bound phone, the
 * settings rows that change phone, password, email and nick, and the profile editor reached from
 * the Me tab. A tap only records the started intent on the shadow; the test then builds the next
 * activity from that intent, so each screen gets exactly the extras the app sent. Results of
 * screens started for result are carried back by hand with receiveResult. Each change is checked
 * in the test server's users record through mine, and for settings rows also in what settingsShown
 * reads after the settings return to the front.
 */
package com.britetor.kkpsy.account;

import static com.britetor.kkpsy.StartTest.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.GridView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.EmailModifyActivity;
import com.britetor.kkpsy.activity.MainActivity;
import com.britetor.kkpsy.activity.ModifyNameAndSubActivity;
import com.britetor.kkpsy.activity.ModifyTagActivity;
import com.britetor.kkpsy.activity.ModifyUserInfoActivity;
import com.britetor.kkpsy.activity.NickModifyActivity;
import com.britetor.kkpsy.activity.PwdModifyActivity;
import com.britetor.kkpsy.activity.SettingActivity;
import com.britetor.kkpsy.activity.TelphoneModifyActivity;
import com.britetor.kkpsy.activity.VerifyPhoneActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.IOException;
import java.nio.file.Files;
import java.util.List;

/**
 * The phone verification; the account's phone, password, email and nick, reached from the
 * settings; and the profile editor, reached from the Me tab.
 */
public class ProfileTest extends AppTestCase {

    /**
     * Kept by fromSettings so that settingsShown can pause and resume the same settings screen
     * after the child screen is done. It is null until fromSettings runs.
     */
    private ActivityController<SettingActivity> settings;

    /** Opens the settings as 10001 and taps the row, returning the screen it starts. */
    private <T extends Activity> T fromSettings(int row, Class<T> screen) {
        // Logs in before the settings are built, so the rows belong to user 10001, whose record
        // mine reads.
        loginAs("10001");
        settings = Robolectric.buildActivity(SettingActivity.class).setup();
        click(settings.get(), row);
        // The click only records an intent. Building the child activity from that intent is what
        // creates the screen the test then drives.
        return Robolectric.buildActivity(screen, shadowOf(settings.get()).getNextStartedActivity()).setup().get();
    }

    /** What the settings show once they are back in front. */
    private List<String> settingsShown() {
        // A pause followed by a resume puts the settings back in front, as after the child screen
        // closes. The tests expect the new values to be shown after this.
        settings.pause().resume();
        return texts(settings.get().getWindow().getDecorView());
    }

    private String mine(String field) {
        // Reads one field of user 10001 from the test server as a string. A missing field gives
        // null from get, so the call throws.
        return server.find("users", "uid", "10001").get(field).getAsString();
    }

    private static void touch(View view, int action) {
        // Delivers a bare MotionEvent with zero times and position to the view, which is enough to
        // press or release the record button.
        view.dispatchTouchEvent(MotionEvent.obtain(0, 0, action, 0, 0, 0));
    }

    /** Returns what the started screen sets as its result to the screen that started it. */
    private static void answer(Activity from, ShadowActivity.IntentForResult started, Activity screen) {
        // Hands the child's result code and data to the parent's result handling for the intent
        // that started the child, as Android would when the child finishes.
        shadowOf(from).receiveResult(started.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    @Test
    public void theBoundPhoneIsVerifiedWithAnSmsCode() {
        loginAs("10002");
        VerifyPhoneActivity verify = Robolectric.buildActivity(VerifyPhoneActivity.class,
                new Intent().putExtra("phone", "13800000002")).setup().get();
        click(verify, R.id.text_act_verify_phone_submit);
        // Submitting before any code is typed must be refused with the empty-code toast.
        assertEquals("短信验证码不能为空", toast());
        click(verify, R.id.text_act_verify_phone_code);
        // The code button asks for an SMS to the bound number. The test waits until smsCode has a
        // code for it, then types that code.
        waitFor(() -> smsCode("13800000002") != null);
        type(verify, R.id.edit_act_verify_phone_code, smsCode("13800000002"));
        click(verify, R.id.text_act_verify_phone_submit);
        waitFor(verify::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(verify).getResultCode());
        // verifyphone set to 1 on user 10002 shows that the verification reached the server
        // record.
        assertEquals(1, server.find("users", "uid", "10002").get("verifyphone").getAsInt());
    }

    @Test
    public void thePhoneIsChangedWithACodeSentToTheNewNumber() {
        TelphoneModifyActivity phone = fromSettings(R.id.rel_act_setting_telphone, TelphoneModifyActivity.class);
        // A seven-digit number must be refused with the phone-format toast.
        type(phone, R.id.edit_act_modifytel, "1390000");
        click(phone, R.id.text_act_modifytel_code);
        assertEquals("手机号格式有误", toast());
        type(phone, R.id.edit_act_modifytel, "13900000009");
        click(phone, R.id.text_act_modifytel_code);
        // The code is sent to the new number, not the old one, so the wait keys on 13900000009.
        waitFor(() -> smsCode("13900000009") != null);
        type(phone, R.id.edit_act_modifytel_code, smsCode("13900000009"));
        click(phone, R.id.text_act_modifytel);
        waitFor(phone::isFinishing);
        assertEquals("13900000009", mine("phone"));
        assertTrue(settingsShown().contains("13900000009"));
    }

    @Test
    public void thePasswordChangesOnlyWithTheOldOneAndAMatchingConfirmation() {
        PwdModifyActivity pwd = fromSettings(R.id.rel_act_setting_pwd, PwdModifyActivity.class);
        type(pwd, R.id.edit_act_modifypwd_old, "wrong");
        type(pwd, R.id.edit_act_modifypwd_new, "abcdef");
        type(pwd, R.id.edit_act_modifypwd_confirm, "abcdeg");
        click(pwd, R.id.text_act_modifypwd);
        // The confirmation mismatch is asserted without waiting, while the wrong old password
        // needs waitFor. So the confirmation is checked before the asynchronous request.
        assertEquals("两次密码不一致", toast());
        type(pwd, R.id.edit_act_modifypwd_confirm, "abcdef");
        click(pwd, R.id.text_act_modifypwd);
        waitFor(() -> "原密码错误".equals(toast()));
        // Only the old password is corrected here. Both new fields already match, so 123456 is the
        // one thing that lets the change through.
        type(pwd, R.id.edit_act_modifypwd_old, "123456");
        click(pwd, R.id.text_act_modifypwd);
        waitFor(pwd::isFinishing);
        assertEquals("abcdef", mine("pwd"));
    }

    @Test
    public void theEmailChangesToAWellFormedAddress() {
        EmailModifyActivity email = fromSettings(R.id.rel_act_setting_email, EmailModifyActivity.class);
        // An address without an @ must be refused with the email-format toast.
        type(email, R.id.edit_act_modifyemail, "wangzi.example.com");
        click(email, R.id.text_act_modifyemail);
        assertEquals("邮箱格式有误", toast());
        type(email, R.id.edit_act_modifyemail, "prince@example.com");
        click(email, R.id.text_act_modifyemail);
        waitFor(email::isFinishing);
        assertEquals("prince@example.com", mine("email"));
        assertTrue(settingsShown().contains("prince@example.com"));
    }

    @Test
    public void theNickKeepsToItsLengthAndCharacterRules() {
        NickModifyActivity nick = fromSettings(R.id.rel_act_setting_nick, NickModifyActivity.class);
        // A one-character nick, a three-letter nick, nine Chinese characters and a nick containing
        // a space must all get the same rule toast. The refused value serves as the assertion
        // message, so a failure names the input.
        for (String refused : new String[]{"小", "abc", "跑酷跑酷跑酷跑酷跑", "小王 子"}) {
            type(nick, R.id.edit_act_modifynick, refused);
            click(nick, R.id.text_act_modifynick);
            assertEquals(refused, "4-16个字符，支持中文、数字、字母、不能为纯数字", toast());
        }
        // Chinese characters mixed with an underscore and a digit are accepted and saved exactly
        // as typed.
        type(nick, R.id.edit_act_modifynick, "跑酷王子_2");
        click(nick, R.id.text_act_modifynick);
        waitFor(nick::isFinishing);
        assertEquals("跑酷王子_2", mine("nick"));
        assertTrue(settingsShown().contains("跑酷王子_2"));
    }

    @Test
    public void theProfileEditorSavesPhotosVoiceCityBirthdaySignatureAndTags() throws IOException {
        loginAs("10001");
        // Opens the editor the way a user does: from the Me tab, after the profile has loaded,
        // using the intent that MainActivity built.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rel_act_main_bottom_user);
        waitFor(() -> texts(main.findViewById(R.id.scroll_view_ta_detail)).contains("1280"));
        click(main, R.id.image_view_personal_edit);
        ModifyUserInfoActivity edit = Robolectric.buildActivity(ModifyUserInfoActivity.class,
                shadowOf(main).getNextStartedActivity()).setup().get();
        View root = edit.getWindow().getDecorView();

        GridView grid = edit.findViewById(R.id.grid_view_modify_user_info_images);
        // Clicks the image inside the last cell of the photo grid, which starts the picker for
        // result. The picker's answer is then fed back with the PNG from RegisterTest.picked; this
        // is the image later found at index 2.
        grid.getAdapter().getView(grid.getCount() - 1, null, grid).findViewById(R.id.image_view_modify_user_info_image).performClick();
        shadowOf(edit).receiveResult(shadowOf(edit).getNextStartedActivityForResult().intent, Activity.RESULT_OK, RegisterTest.picked());

        View record = edit.findViewById(R.id.linear_layout_modify_user_info_record);
        // The touches run release, press, release. Between the press and the final release the
        // test writes three known bytes to user_decorde_dynamic.amr in the external cache, and the
        // server's sound file is later compared with them byte for byte.
        touch(record, MotionEvent.ACTION_UP);
        touch(record, MotionEvent.ACTION_DOWN);
        byte[] voice = {7, 7, 7};
        Files.write(new File(edit.getExternalCacheDir(), "user_decorde_dynamic.amr").toPath(), voice);
        touch(record, MotionEvent.ACTION_UP);

        click(edit, R.id.text_view_modify_user_info_city);
        waitFor(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        // The latest alert dialog is clicked twice: item 4, then item 0. The saved province and
        // city are expected to be 广东 and 广州.
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(4);
        shadowOf(ShadowAlertDialog.getLatestAlertDialog()).clickOnItem(0);
        click(edit, R.id.text_view_modify_user_info_birth);
        // Only the day 15 is tapped in the date dialog. The year and month in the expected
        // 1995-03-15 therefore come from the date the dialog opens with.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "15");

        click(edit, R.id.text_view_modify_user_info_sign);
        // The signature editor is started for result. It is built from the recorded intent, given
        // text and finished, and answer passes its result back to the profile editor.
        ShadowActivity.IntentForResult started = shadowOf(edit).getNextStartedActivityForResult();
        ModifyNameAndSubActivity sign = Robolectric.buildActivity(ModifyNameAndSubActivity.class, started.intent).setup().get();
        type(sign, R.id.edit_act_modify_name_and_sub, "一起跑酷吧");
        click(sign, R.id.text_titlebar_modify_name_and_sub_finish);
        answer(edit, started, sign);

        click(edit, R.id.linear_layout_modify_user_info_tag);
        started = shadowOf(edit).getNextStartedActivityForResult();
        ModifyTagActivity tags = Robolectric.buildActivity(ModifyTagActivity.class, started.intent).setup().get();
        // Tapping the existing 二次元 tag drops it, and 音游 is added through the ensure button. The
        // saved tags 跑酷,王者,音游 show both the removal and the addition.
        clickText(tags.getWindow().getDecorView(), "二次元");
        type(tags, R.id.edit_text_modify_tag_input, "音游");
        click(tags, R.id.text_view_modify_tag_ensure);
        click(tags, R.id.text_titlebar_modify_name_and_sub_finish);
        answer(edit, started, tags);
        // Checks that the editor shows all four edits before saving, so a failure here points at
        // the editor rather than the save.
        assertTrue(texts(root).containsAll(List.of("广州", "1995-03-15", "一起跑酷吧", "音游")));

        click(edit, R.id.text_view_modify_user_info_save);
        waitFor(edit::isFinishing);
        // The five fields are joined with spaces, so one comparison covers province, city,
        // birthday, signature and tags.
        assertEquals("广东 广州 1995-03-15 一起跑酷吧 跑酷,王者,音游", String.join(" ", mine("province"), mine("city"),
                mine("birthday"), mine("description"), mine("tag")));
        JsonObject me = server.find("users", "uid", "10001");
        // The avatar stays avatar1.png because this flow only adds a photo and a voice clip.
        assertEquals("avatar1.png", me.getAsJsonObject("picsrc").get("picsrc").getAsString());
        assertEquals(3, me.getAsJsonArray("images").size());
        // The picked photo is the last entry, at index 2, and its picsrc must name a file stored
        // on the server.
        assertTrue(server.file(me.getAsJsonArray("images").get(2).getAsJsonObject().get("picsrc").getAsString()) != null);
        assertArrayEquals(voice, server.file(me.getAsJsonObject("sound").get("file").getAsString()));
    }
}
