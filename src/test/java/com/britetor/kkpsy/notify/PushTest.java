/*
 * Tests push handling by broadcasting the push receiver's action to the app with a kind and
 * content, then calling settle() so the receiver's work runs. sendAs() sends a real message
 * through ApiProvider as one user and returns the push payload the stub server recorded for it, so
 * pushes carry server-made content. The tests check that a pass-through push reaches an open chat,
 * the session list and the notify badge only for the logged-in recipient. While the app is marked
 * as not running, pushes raise a stored push_num and trigger launcher badge broadcasts, which the
 * notify tab clears. Clicked notifications start the screen for their type, or nothing when logged
 * out, and the push alias follows login and logout.
 */
package com.britetor.kkpsy.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import cn.bingoogolapple.badgeview.BGABadgeView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.BeanLogActivity;
import com.britetor.kkpsy.activity.ConversationActivity;
import com.britetor.kkpsy.activity.LoginActivity;
import com.britetor.kkpsy.activity.MainActivity;
import com.britetor.kkpsy.activity.SettingActivity;
import com.britetor.kkpsy.activity.SignInActivity;
import com.britetor.kkpsy.helper.GlobalHelper;
import com.britetor.kkpsy.provider.ApiProvider;
import com.liu.mframe.helps.PreferenceHelper;
import com.xiaomi.mipush.sdk.MiPushClient;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Push: the push service's broadcast (sent here in its place) brings a message to the open chat,
 * the session list and the badges, and a notification tap opens the screen of its type.
 */
public class PushTest extends AppTestCase {
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void aMessageForTheUserReachesTheChatTheSessionsAndTheBadge() {
        // All three messages are sent before the recipient logs in. sendAs switches the login each
        // time, so loginAs("10001") must come after them.
        String fromPartner = sendAs("10002", "10001", "我到了");
        String fromOther = sendAs("10003", "10001", "组队吗");
        String forSomeoneElse = sendAs("10001", "10005", "你好");
        loginAs("10001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        BGABadgeView badge = (BGABadgeView) main.findViewById(R.id.badge_act_main_bottom_notify);
        // The badge starts at 7 before any push arrives.
        waitFor(() -> "7".equals(badge.getBadgeViewHelper().getBadgeText()));
        ConversationActivity chat = ConversationTest.open(server, "10002");
        ListView chatList = (ListView) chat.findViewById(R.id.listview_act_conversation);
        waitFor(() -> chatList.getAdapter().getCount() == 10);

        // A push from the open chat's partner is appended at index 10 and raises the badge to 8.
        // push_num stays 0 here, unlike in the test below, where the app is marked as not running.
        push(PushMessageReceiver.KIND_PASS_THROUGH, fromPartner);
        assertEquals("我到了", ConversationTest.content(chatList, 10));
        assertEquals("8", badge.getBadgeViewHelper().getBadgeText());
        assertEquals(0, PreferenceHelper.getInt("push_num", 0));

        main.findViewById(R.id.rel_act_main_bottom_notify).performClick();
        main.findViewById(R.id.text_frg_notify_session).performClick();
        ListView sessions = (ListView) main.findViewById(R.id.listview_frg_session);
        // The session list now holds 4 rows.
        waitFor(() -> NotifyTest.rows(sessions).size() == 4);
        main.findViewById(R.id.rel_act_main_bottom_home).performClick();
        // With the tab left, a push from another partner does not enter the chat with 10002, moves
        // that partner's session to the top with the new text, and leaves the badge at 1.
        push(PushMessageReceiver.KIND_PASS_THROUGH, fromOther);
        assertEquals(11, chatList.getAdapter().getCount());
        assertTrue(NotifyTest.rows(sessions).get(0).endsWith("|暗夜骑士|组队吗"));
        assertEquals("1", badge.getBadgeViewHelper().getBadgeText());

        // A push addressed to another user changes neither the session list nor the badge.
        push(PushMessageReceiver.KIND_PASS_THROUGH, forSomeoneElse);
        assertEquals(4, NotifyTest.rows(sessions).size());
        assertEquals("1", badge.getBadgeViewHelper().getBadgeText());
    }

    @Test
    public void theLauncherBadgeCountsWhileTheAppIsClosedAndClearsOnTheNotifyTab() {
        // With the app marked as not running, each arrived or pass-through push raises push_num
        // and broadcasts the new launcher count: 1, then 2.
        GlobalHelper.getInstance().setIsRunning(false);
        push(PushMessageReceiver.KIND_ARRIVED, "notify_activity_notice");
        push(PushMessageReceiver.KIND_PASS_THROUGH, sendAs("10002", "10001", "在吗"));
        assertEquals(2, PreferenceHelper.getInt("push_num", 0));
        assertEquals(Arrays.asList(1, 2), badgeCounts());

        loginAs("10001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // Opening the notify tab resets push_num and broadcasts a 0 count. The default of -1 shows
        // that the key was written as 0, not left absent.
        main.findViewById(R.id.rel_act_main_bottom_notify).performClick();
        assertEquals(0, PreferenceHelper.getInt("push_num", -1));
        assertEquals(Arrays.asList(1, 2, 0), badgeCounts());
    }

    @Test
    public void aNotificationTapOpensTheScreenOfItsType() {
        loginAs("10001");
        GlobalHelper.getInstance().setIsRunning(false);
        // With the app not running, a click starts MainActivity from the application context.
        // Feeding that intent back in selects the notify tab and its session view.
        push(PushMessageReceiver.KIND_CLICKED, "notify_activity_notice");
        Intent started = shadowOf(app).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), started.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, started).setup();
        MainActivity main = controller.get();
        assertTrue(main.findViewById(R.id.img_act_main_bottom_notify).isSelected());
        assertTrue(main.findViewById(R.id.text_frg_notify_session).isSelected());

        push(PushMessageReceiver.KIND_CLICKED, "tuhao_activity_notice");
        assertEquals(BeanLogActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());
        push(PushMessageReceiver.KIND_CLICKED, "tuhao_not_signin_notice");
        assertEquals(SignInActivity.class.getName(), shadowOf(app).getNextStartedActivity().getComponent().getClassName());

        // Clearing the login flag makes the same click start nothing.
        PreferenceHelper.putBoolean("ISLOGIN", false);
        push(PushMessageReceiver.KIND_CLICKED, "tuhao_activity_notice");
        assertNull(shadowOf(app).getNextStartedActivity());
        controller.destroy();
    }

    @Test
    public void theAliasIsSetAtLoginAndUnsetAtLogout() {
        LoginActivity login = Robolectric.setupActivity(LoginActivity.class);
        ((EditText) login.findViewById(R.id.edit_act_login_username)).setText("13800000001");
        ((EditText) login.findViewById(R.id.edit_act_login_pwd)).setText("123456");
        // Logging in through the screen sets the push alias to the user's uid.
        login.findViewById(R.id.text_act_login_longin).performClick();
        waitFor(login::isFinishing);
        assertEquals("10001", MiPushClient.getAlias());

        SettingActivity setting = Robolectric.setupActivity(SettingActivity.class);
        setting.findViewById(R.id.text_act_setting_signout).performClick();
        // Confirming logout in the dialog clears the alias.
        click(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        assertNull(MiPushClient.getAlias());
    }

    /**
     * Searches depth-first for a TextView whose text equals text and clicks it. It returns
     * performClick's result, so a match without a click listener gives false and the search moves
     * on to the siblings.
     */
    private static boolean click(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return view.performClick();
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            if (click(((ViewGroup) view).getChildAt(i), text)) {
                return true;
            }
        }
        return false;
    }

    /** uid sends a message through the app's client; returns the push the server made of it. */
    private String sendAs(String uid, String to, String content) {
        loginAs(uid);
        Recorder recorder = new Recorder();
        new ApiProvider(app, recorder).sendMessage(to, content);
        waitFor(recorder::finished);
        // The last entry in the server's pushes list is the one just made. toString() gives its
        // JSON, which is the content the receiver is handed.
        return server.list("pushes").get(server.list("pushes").size() - 1).toString();
    }

    /** The push service hands the app a message of the kind. */
    private void push(String kind, String content) {
        // setPackage makes the broadcast explicit to this app, and settle() then lets the receiver
        // run.
        app.sendBroadcast(new Intent(PushMessageReceiver.ACTION).setPackage(app.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_KIND, kind).putExtra(PushMessageReceiver.EXTRA_CONTENT, content));
        settle();
    }

    /** The counts of the launcher badge broadcasts so far. */
    private List<Integer> badgeCounts() {
        List<Integer> counts = new ArrayList<Integer>();
        for (Intent intent : shadowOf(app).getBroadcastIntents()) {
            // Only launcher badge broadcasts are kept. -1 marks one that carried no count.
            if ("android.intent.action.BADGE_COUNT_UPDATE".equals(intent.getAction())) {
                counts.add(intent.getIntExtra("badge_count", -1));
            }
        }
        return counts;
    }
}
