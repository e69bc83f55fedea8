/*
 * Exercises SettingActivity under Robolectric for user 10001. Each test logs in through
 * settings(), taps a row and checks the outcome on the test server, in MainApplication's user
 * info, in the preferences or on the screen. Dialogs are answered by tapping their button texts,
 * started screens are built from the intents the shadow records, and asynchronous calls are
 * awaited with waitFor. The version test edits server.db between two taps to switch from an update
 * offer to the up-to-date toast.
 */
package com.britetor.kkpsy.account;

import static com.britetor.kkpsy.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.MainApplication;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.CommonWebActivity;
import com.britetor.kkpsy.activity.FeedBackActivity;
import com.britetor.kkpsy.activity.SettingActivity;
import com.britetor.kkpsy.view.ShareDialog;
import com.google.gson.JsonObject;
import com.liu.mframe.helps.PreferenceHelper;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;

/**
 * The settings of a logged-in user: avatar, feedback, about, cache, share, version check, log out.
 */
public class SettingsTest extends AppTestCase {

    private SettingActivity settings() {
        // Logs in before the activity is built, so the settings open for 10001.
        loginAs("10001");
        return Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    private MainApplication app() {
        // The cast reaches getUserInfo, the in-memory user that the avatar and logout tests
        // inspect.
        return (MainApplication) RuntimeEnvironment.getApplication();
    }

    @Test
    public void aNewAvatarIsUploadedAndSaved() throws IOException {
        SettingActivity settings = settings();
        click(settings, R.id.rel_act_setting_avatar);
        shadowOf(settings).receiveResult(shadowOf(settings).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                RegisterTest.picked());
        // The user info keeps avatar1.png until the upload returns, so a different value marks
        // that it has ended.
        waitFor(() -> !"avatar1.png".equals(app().getUserInfo().getPicsrc().getPicsrc()));

        String saved = server.find("users", "uid", "10001").getAsJsonObject("picsrc").get("picsrc").getAsString();
        // The new name must agree in both places: the server record and the application's user
        // info.
        assertEquals(saved, app().getUserInfo().getPicsrc().getPicsrc());
        assertTrue(server.file(saved) != null);
    }

    @Test
    public void feedbackAndTheAboutPageOpenFromTheirRows() {
        SettingActivity settings = settings();
        click(settings, R.id.rel_act_setting_about);
        Intent about = shadowOf(settings).getNextStartedActivity();
        assertEquals(CommonWebActivity.class.getName(), about.getComponent().getClassName());
        // The about row opens CommonWebActivity with the fixed about page passed as the url extra.
        assertEquals("http://newapi.appsite.example/h5/about", about.getStringExtra("url"));

        click(settings, R.id.rel_act_setting_feedback);
        FeedBackActivity feedback = Robolectric.buildActivity(FeedBackActivity.class,
                shadowOf(settings).getNextStartedActivity()).setup().get();
        type(feedback.getWindow().getDecorView(), R.id.fb_send_content, "签到页打不开");
        click(feedback, R.id.fb_send_btn);
        ListView list = feedback.findViewById(R.id.fb_reply_list);
        // Sending adds the typed message to the reply list at once, as its only row.
        assertEquals(1, list.getAdapter().getCount());
        assertTrue(texts(list.getAdapter().getView(0, null, list)).contains("签到页打不开"));
    }

    @Test
    public void theCacheIsClearedAndTheAppShared() {
        SettingActivity settings = settings();
        click(settings, R.id.rel_act_setting_clearcache);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        // After the clear is confirmed, the cache size shown drops to 0M.
        assertEquals("0M", ((TextView) settings.findViewById(R.id.text_act_setting_cache)).getText().toString());

        click(settings, R.id.rel_act_setting_share);
        Dialog share = ShadowDialog.getLatestDialog();
        // The share row shows a ShareDialog, and choosing WeChat must end with the share-success
        // toast.
        assertTrue(share instanceof ShareDialog && share.isShowing());
        share.findViewById(R.id.text_dialog_share_wechat).performClick();
        waitFor(() -> "分享成功".equals(toast()));
    }

    @Test
    public void theVersionCheckOffersTheUpdateOrSaysItIsTheLatest() {
        SettingActivity settings = settings();
        click(settings, R.id.text_act_setting_version);
        waitFor(() -> ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_update_message) != null);
        // Only the start of the update notes is compared, since the message may continue with more
        // items.
        assertTrue(((TextView) ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_update_message)).getText()
                .toString().startsWith("1. 新增土豪红包玩法"));

        ((JsonObject) server.db.get("update")).addProperty("hasnewversion", 0);
        // With hasnewversion set to 0 in server.db, the same tap now produces the latest-version
        // toast instead of the update dialog.
        click(settings, R.id.text_act_setting_version);
        waitFor(() -> "已经是最新版本了".equals(toast()));
    }

    @Test
    public void loggingOutForgetsTheUser() {
        SettingActivity settings = settings();
        click(settings, R.id.text_act_setting_signout);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "取消");
        // Cancelling must leave the login flag set.
        assertTrue(PreferenceHelper.getBoolean("ISLOGIN", false));

        click(settings, R.id.text_act_setting_signout);
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertTrue(settings.isFinishing());
        // Confirming finishes the settings, clears ISLOGIN and UID, and drops the application's
        // user info. The defaults true and x make a missing key fail these checks.
        assertFalse(PreferenceHelper.getBoolean("ISLOGIN", true));
        assertEquals("", PreferenceHelper.getString("UID", "x"));
        assertNull(app().getUserInfo());
    }
}
