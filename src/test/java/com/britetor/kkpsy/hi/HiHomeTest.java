/*
 * Drives HiHomeActivity for a forum id passed as an int "forumid" extra. Every opened screen is
 * recorded so that closeScreens can tear it down after each test. The shown and retry helpers find
 * a visible text and tap the load-failure layer; HiDetailTest and HiIntroTest reuse them. Tests
 * wait for loaded text, then check the sign-in button's states, paging of topics, the intents each
 * link starts, and the failure, login and empty cases.
 */
package com.britetor.kkpsy.hi;

import static com.britetor.kkpsy.hi.HiTabTest.row;
import static com.britetor.kkpsy.hi.HiTabTest.rows;
import static com.britetor.kkpsy.hi.HiTabTest.scrollToEnd;
import static com.britetor.kkpsy.hi.HiTabTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.HiDetailActivity;
import com.britetor.kkpsy.activity.HiHomeActivity;
import com.britetor.kkpsy.activity.HiIntroActivity;
import com.britetor.kkpsy.activity.HiMemeberActivity;
import com.britetor.kkpsy.activity.LoginActivity;
import com.britetor.kkpsy.activity.ReleasePostisActvity;
import com.britetor.kkpsy.activity.TaDetailActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * A forum's home (HiHomeActivity): its header, the daily sign-in or join button, the pinned and
 * paged topics and the links to intro, members, owner and a new topic.
 */
public class HiHomeTest extends AppTestCase {

    /**
     * Controllers of the forums opened in the current test, in order; JUnit makes a new instance
     * per test, so the list starts empty each time.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /** Destroys the screens, which unregisters them from EventBus, so later tests' events don't reach them. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            // Pause, stop and destroy follow the lifecycle order the framework uses.
            screen.pause().stop().destroy();
        }
    }

    HiHomeActivity openForum(int fid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HiHomeActivity.class).putExtra("forumid", fid);
        opened.add(Robolectric.buildActivity(HiHomeActivity.class, intent).setup());
        // The controller just added is last in the list, so its activity is the one for this fid.
        return (HiHomeActivity) opened.get(opened.size() - 1).get();
    }

    /** The visible text under the activity, or null. */
    static TextView shown(Activity activity, String text) {
        return findText(activity.getWindow().getDecorView(), text);
    }

    /** Taps DynamicBox's "failed, tap to retry" layer. */
    static void retry(Activity activity) {
        ((View) shown(activity, "加载失败，点击屏幕重试").getParent()).performClick();
    }

    @Test
    public void aMemberSignsInAndPagesTheTopicsAndANewcomerJoins() {
        loginAs("10007");
        HiHomeActivity home = openForum(1);
        TextView daka = (TextView) home.findViewById(R.id.text_hi_home_listview_header_daka);
        // A logged-in member sees "打卡" once the header is bound.
        waitFor(() -> "打卡".equals(daka.getText().toString()));
        assertEquals("星际跑酷官方圈", ((TextView) home.findViewById(R.id.text_hi_home_listview_header_name)).getText().toString());
        assertEquals("圈主：酷跑小王子", ((TextView) home.findViewById(R.id.text_hi_home_listview_header_user)).getText().toString());
        LinearLayout pinned = (LinearLayout) home.findViewById(R.id.lin_hi_home_listview_header_top_topic);
        // One pinned topic sits in the header, outside the paged list.
        assertEquals(1, pinned.getChildCount());
        ListView topics = (ListView) home.findViewById(R.id.listview_act_hi_home);
        assertEquals(10, rows(topics));
        assertEquals("【置顶】星际跑酷官方圈版规", row(topics, 0).get(2));

        home.findViewById(R.id.rel_hi_home_listview_header_daka).performClick();
        // Signing in turns the button into the streak, here one day.
        waitFor(() -> "连续1天".equals(daka.getText().toString()));
        scrollToEnd(topics);
        waitFor(() -> rows(topics) == 12);
        scrollToEnd(topics);
        settle();
        // A second scroll at the end must not add rows, so the forum has 12 topics in all.
        assertEquals(12, rows(topics));

        pinned.getChildAt(0).performClick();
        assertEquals("1", started(home, HiDetailActivity.class).getStringExtra("topicid"));
        home.findViewById(R.id.img_act_hi_home_intro).performClick();
        assertEquals(1, started(home, HiIntroActivity.class).getIntExtra("forumid", 0));
        home.findViewById(R.id.text_hi_home_listview_header_member).performClick();
        started(home, HiMemeberActivity.class);
        home.findViewById(R.id.text_hi_home_listview_header_user).performClick();
        // The owner line opens the owner's profile with uid "10001" under "INTENT_KEY".
        assertEquals("10001", started(home, TaDetailActivity.class).getStringExtra("INTENT_KEY"));
        home.findViewById(R.id.image_view_hi_home_release_postis).performClick();
        // A new topic opens the release screen with the forum id under "fid", not "forumid".
        assertEquals(1, started(home, ReleasePostisActvity.class).getIntExtra("fid", 0));

        HiHomeActivity other = openForum(2);
        TextView join = (TextView) other.findViewById(R.id.text_hi_home_listview_header_daka);
        // In forum 2 the member hasn't joined, so the button reads "加入". Joining turns it into
        // sign-in, and a second tap signs in.
        waitFor(() -> "加入".equals(join.getText().toString()));
        other.findViewById(R.id.rel_hi_home_listview_header_daka).performClick();
        waitFor(() -> "打卡".equals(join.getText().toString()));
        other.findViewById(R.id.rel_hi_home_listview_header_daka).performClick();
        waitFor(() -> "连续1天".equals(join.getText().toString()));
    }

    @Test
    public void aFailedLoadOffersRetryAndStrangersAreAskedToLogIn() {
        // Forum 6 is absent from the stub data, so the first load fails.
        HiHomeActivity home = openForum(6);
        waitFor(() -> shown(home, "加载失败，点击屏幕重试") != null);
        // Cloning forum 4 under fid 6 with a new name lets the retry succeed, and the name shows
        // which forum loaded.
        JsonObject forum = server.find("forums", "fid", "4").deepCopy();
        forum.addProperty("fid", 6);
        forum.addProperty("name", "新开的圈");
        server.list("forums").add(forum);
        retry(home);
        waitFor(() -> shown(home, "新开的圈") != null);
        // After a successful retry the failure layer is gone.
        assertNull(shown(home, "加载失败，点击屏幕重试"));

        home.findViewById(R.id.rel_hi_home_listview_header_daka).performClick();
        // Without a login, the sign-in button asks for login instead.
        started(home, LoginActivity.class);
        // Forum 0 shows the empty-data text.
        assertNotNull(shown(openForum(0), "暂无数据"));
    }
}
