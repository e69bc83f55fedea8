/*
 * Tests another user's profile screen and the picture viewer it opens, against the stub server.
 * openProfile builds the profile for a uid passed under INTENT_KEY and is shared with
 * FollowListTest; the user loads asynchronously, so each test first waits for the title to show
 * the nick. The tests go through the photos, the voice, follow, greeting, chat and unfollow, then
 * the links to the lists, failed loads with their retry layer, and the viewer's page title.
 */
package com.britetor.kkpsy.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;
import android.widget.TextView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.StartTest;
import com.britetor.kkpsy.activity.ConversationActivity;
import com.britetor.kkpsy.activity.PostinsActivity;
import com.britetor.kkpsy.activity.TaAttentionActivity;
import com.britetor.kkpsy.activity.TaDetailActivity;
import com.britetor.kkpsy.activity.TouchViewPagerActivity;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.provider.ApiProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.utils.FileUtils;

/**
 * Another user's profile (TaDetailActivity) and the picture viewer (TouchViewPagerActivity) it opens.
 */
public class TaDetailTest extends AppTestCase {

    /**
     * Package-private so that FollowListTest can open a profile too; it returns right after setup,
     * before the user data arrive.
     */
    static TaDetailActivity openProfile(String uid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TaDetailActivity.class).putExtra("INTENT_KEY", uid);
        return Robolectric.buildActivity(TaDetailActivity.class, intent).setup().get();
    }

    /**
     * Reads a TextView's text as a String so that it can be compared with equals.
     */
    private static String text(android.app.Activity screen, int id) {
        return ((TextView) screen.findViewById(id)).getText().toString();
    }

    /**
     * The same server-side check as in FollowListTest: whether the follow array of from holds to.
     */
    private boolean follows(String from, String to) {
        return server.find("users", "uid", from).getAsJsonArray("follow").contains(new JsonPrimitive(to));
    }

    @Test
    public void aProfileShowsTheUserPlaysTheVoiceAndFollowsGreetsAndUnfollows() {
        // Every media source reports a duration of 2000 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(2000, 0));
        loginAs("10006");
        TaDetailActivity profile = openProfile("10004");
        waitFor(() -> "樱花飘落".equals(text(profile, R.id.text_titlebar_back_common_title)));
        // User 10004 has two fans and follows two users in the stub data.
        assertEquals("2", text(profile, R.id.text_view_ta_detail_funs));
        assertEquals("2", text(profile, R.id.text_view_ta_detail_attention));

        GridView photos = (GridView) profile.findViewById(R.id.no_scroll_grid_view_ta_detail_photos);
        assertEquals(3, photos.getAdapter().getCount());
        // Clicking photo 2 starts the viewer with every photo's original URL and index 2, so the
        // viewer opens on the tapped picture.
        photos.performItemClick(null, 2, 2);
        Intent viewer = shadowOf(profile).getNextStartedActivity();
        assertEquals(TouchViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(((Pic) photos.getAdapter().getItem(2)).getOrigUrl(), viewer.getStringArrayListExtra("imageUrlList").get(2));
        assertEquals(2, viewer.getIntExtra("index", -1));

        // Clicking the voice writes sound.amr to the picker library's cache folder; the test waits
        // for that file to appear.
        File played = new File(FileUtils.getCacheDirectory(profile), "sound.amr");
        profile.findViewById(R.id.image_view_ta_detail_voice).performClick();
        waitFor(played::exists);

        View follow = profile.findViewById(R.id.text_view_ta_detail_attention_ta);
        View unfollow = profile.findViewById(R.id.text_view_ta_detaiL_cancle_attention_ta);
        View chat = profile.findViewById(R.id.button_ta_detail_chat);
        // Chat stays hidden until the user is followed; following shows chat and the unfollow
        // button and writes the follow to the server.
        assertEquals(View.GONE, chat.getVisibility());
        follow.performClick();
        waitFor(() -> chat.getVisibility() == View.VISIBLE && unfollow.getVisibility() == View.VISIBLE);
        assertTrue(follows("10006", "10004"));

        // The greeting must be the newest server message, from 10006 to 10004, with the content
        // shown here.
        profile.findViewById(R.id.text_view_ta_detail_hi).performClick();
        waitFor(() -> "打招呼成功".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject hi = server.list("messages").get(server.list("messages").size() - 1).getAsJsonObject();
        assertEquals("10006>10004:嗨~", hi.get("from").getAsString() + ">" + hi.get("to").getAsString() + ":" + hi.get("content").getAsString());

        // Chat starts the conversation screen with the profile's User as a serializable extra.
        chat.performClick();
        Intent conversation = shadowOf(profile).getNextStartedActivity();
        assertEquals(ConversationActivity.class.getName(), conversation.getComponent().getClassName());
        assertEquals("10004", ((User) conversation.getSerializableExtra("user_info")).getUid());

        // Unfollowing hides chat, shows the follow button again and drops 10004 from 10006's
        // follow array.
        unfollow.performClick();
        waitFor(() -> chat.getVisibility() == View.GONE && follow.isShown());
        assertTrue(!follows("10006", "10004"));
    }

    @Test
    public void theFansFollowsAndTopicsLinksOpenTheirListsAndAnUnknownUserShowsTheRetryLayer() {
        TaDetailActivity profile = openProfile("10004");
        waitFor(() -> "樱花飘落".equals(text(profile, R.id.text_titlebar_back_common_title)));
        // The links pair with the screens by index: fans open TaAttentionActivity with INTENT_KEY
        // 0, follows open the same screen with 1, and topics open PostinsActivity with 2, each
        // carrying the uid under UID.
        int[] links = {R.id.linear_layout_ta_detail_fans, R.id.linear_layout_ta_detail_attention, R.id.text_view_ta_detail_tie};
        Class<?>[] screens = {TaAttentionActivity.class, TaAttentionActivity.class, PostinsActivity.class};
        for (int i = 0; i < links.length; i++) {
            profile.findViewById(links[i]).performClick();
            Intent next = shadowOf(profile).getNextStartedActivity();
            assertEquals(screens[i].getName(), next.getComponent().getClassName());
            assertEquals(i, next.getIntExtra("INTENT_KEY", -1));
            assertEquals("10004", next.getStringExtra("UID"));
        }

        // uid 99999 is not in the stub data, so the load fails with a user-not-found toast and the
        // retry layer.
        TaDetailActivity unknown = openProfile("99999");
        waitFor(() -> StartTest.texts(unknown.getWindow().getDecorView()).contains("加载失败，点击屏幕重试"));
        assertEquals("用户不存在", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void aRetryAfterANewIntentFailedLoadsTheNewUser() throws Exception {
        Intent first = new Intent(RuntimeEnvironment.getApplication(), TaDetailActivity.class).putExtra("INTENT_KEY", "10004");
        ActivityController<TaDetailActivity> controller = Robolectric.buildActivity(TaDetailActivity.class, first).setup();
        TaDetailActivity profile = controller.get();
        waitFor(() -> "樱花飘落".equals(text(profile, R.id.text_titlebar_back_common_title)));
        // With the server unreachable, the new intent for 10005 fails to load and brings up the
        // error layer.
        deadServer();
        controller.newIntent(new Intent(first).putExtra("INTENT_KEY", "10005"));
        waitFor(() -> errorLayer(profile.getWindow().getDecorView()) != null);
        // The API host points at the stub server again before the retry tap; the retry must load
        // 10005 from the new intent, not 10004 from the first.
        ApiProvider.HOST = server.url;
        errorLayer(profile.getWindow().getDecorView()).performClick();
        waitFor(() -> "游戏达人阿杰".equals(text(profile, R.id.text_titlebar_back_common_title)));
    }

    @Test
    public void theViewerShowsTheGivenPictureAndItsPlaceInTheTitle() {
        // Three URLs with index 1: the title counts from one, so it reads 2/3, and moving to page
        // 2 changes it to 3/3.
        ArrayList<String> urls = new ArrayList<String>(List.of(server.url + "pic/orig/a.png", server.url + "pic/orig/b.png",
                server.url + "pic/orig/c.png"));
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), TouchViewPagerActivity.class)
                .putExtra("index", 1).putStringArrayListExtra("imageUrlList", urls);
        TouchViewPagerActivity viewer = Robolectric.buildActivity(TouchViewPagerActivity.class, intent).setup().get();
        ViewPager pager = (ViewPager) viewer.findViewById(R.id.viewpager_activity_touchviewpager);
        assertEquals(1, pager.getCurrentItem());
        assertEquals("2/3", text(viewer, R.id.text_title));
        pager.setCurrentItem(2);
        assertEquals("3/3", text(viewer, R.id.text_title));
    }
}
