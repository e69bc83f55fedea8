/*
 * Exercises feed rows on MainActivity's find tab and on one user's feed screen, using the stub
 * server's seeded "feeds" records as data. openFeeds switches the tab to its feed page and waits
 * for the first ten rows. feedRow builds a fresh row view for clicking, and FindTabTest.row reads
 * texts from another fresh build, so results are seen through the adapter's current data rather
 * than through a kept view. Each action is checked on screen and, where it writes, in the server's
 * records. A visitor who has not called loginAs is sent to LoginActivity instead.
 */
package com.britetor.kkpsy.find;

import static com.britetor.kkpsy.find.FindTabTest.row;
import static com.britetor.kkpsy.find.FindTabTest.rows;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.ArticleActivity;
import com.britetor.kkpsy.activity.GameInfoDetailActivity;
import com.britetor.kkpsy.activity.HiDetailActivity;
import com.britetor.kkpsy.activity.HiHomeActivity;
import com.britetor.kkpsy.activity.LoginActivity;
import com.britetor.kkpsy.activity.MainActivity;
import com.britetor.kkpsy.activity.RewardActivity;
import com.britetor.kkpsy.activity.TaDetailActivity;
import com.britetor.kkpsy.activity.TouchViewPagerActivity;
import com.britetor.kkpsy.activity.UserDynamicActivity;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.time.Duration;
import java.util.List;

import me.nereo.multi_image_selector.utils.FileUtils;

/**
 * The feeds: all users' on the find tab's second page, one user's from a profile, and what a row
 * offers (praise, comment, repost, reward, follow, pictures, voice, the linked screens).
 */
public class FeedTest extends AppTestCase {

    private static ListView openFeeds(MainActivity main) {
        // Clicking the feed label switches the page; waiting for 10 rows also guarantees the
        // adapter exists before any row is built.
        main.findViewById(R.id.text_frg_find_dynamic).performClick();
        ListView list = (ListView) main.findViewById(R.id.listview_frg_find_dynamic);
        waitFor(() -> rows(list) == 10);
        return list;
    }

    private static View feedRow(ListView list, int i) {
        // The header count is added so that i counts feed rows only. A null convertView makes each
        // call inflate a new row bound to the current data.
        return list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list);
    }

    private JsonObject feed(String ufid) {
        // Looks up the stored record by ufid, so assertions read what the server holds after a
        // request.
        return server.find("feeds", "ufid", ufid);
    }

    @Test
    public void aFeedIsPraisedCommentedRepostedAndRewardedAndShowsItAtOnce() {
        loginAs("10006");
        MainActivity main = FindTabTest.openFindTab();
        ListView list = openFeeds(main);
        ViewGroup masters = (ViewGroup) main.findViewById(R.id.lin_header_frg_find_dynamic);
        TextView follow = (TextView) masters.getChildAt(0).findViewById(R.id.text_header_frg_find_dynamic_item_action);
        assertEquals("+关注", follow.getText().toString());
        // Clicking the first header entry's action turns its text from +关注 to 已关注 and adds 10005
        // to user 10006's follow array.
        follow.performClick();
        waitFor(() -> "已关注".equals(follow.getText().toString()));
        assertTrue(server.find("users", "uid", "10006").getAsJsonArray("follow").contains(new JsonPrimitive("10005")));

        // ufid 2 (a topic, no praise yet) and ufid 8 (a post with no comment or reward yet)
        feedRow(list, 1).findViewById(R.id.img_item_dynamic_simple_praise).performClick();
        // row rebuilds the row after the request; the acting user's nick appearing there shows the
        // praise was applied.
        waitFor(() -> row(list, 1).contains("小鹿乱撞"));
        assertTrue(feed("2").getAsJsonArray("praise").contains(new JsonPrimitive("10006")));

        // Comment, repost and reward all act on row 7, which is ufid 8.
        feedRow(list, 7).findViewById(R.id.img_item_dynamic_complex_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_view_send_comment)).setText("写得真好");
        dialog.findViewById(R.id.text_view_send_comment).performClick();
        waitFor(() -> row(list, 7).contains("小鹿乱撞：写得真好"));

        feedRow(list, 7).findViewById(R.id.text_item_dynamic_complex_repost).performClick();
        waitFor(() -> row(list, 7).contains("已转发"));
        // The repost adds a feed record, taking the server's feeds list to 13.
        assertEquals(13, server.list("feeds").size());

        feedRow(list, 7).findViewById(R.id.text_item_dynamic_complex_bean).performClick();
        // The reward screen is started for result, so its intent is read with
        // getNextStartedActivityForResult and later answered with receiveResult.
        Intent rewardIntent = shadowOf(main).getNextStartedActivityForResult().intent;
        assertEquals(RewardActivity.class.getName(), rewardIntent.getComponent().getClassName());
        assertEquals("8", rewardIntent.getStringExtra("mid"));
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class, rewardIntent).setup().get();
        reward.findViewById(R.id.rb_act_reward_one).performClick();
        reward.findViewById(R.id.text_act_reward_reward).performClick();
        waitFor(() -> {
            // Each poll also advances the main looper by 100 ms, letting delayed work posted by
            // RewardActivity run until it finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
            return reward.isFinishing();
        });
        assertEquals(1, feed("8").getAsJsonArray("reward").size());
        // Handing RewardActivity's own result code and intent back to MainActivity lets main
        // update row 7 to show the 80-bean reward.
        shadowOf(main).receiveResult(rewardIntent, shadowOf(reward).getResultCode(), shadowOf(reward).getResultIntent());
        assertTrue(row(list, 7).contains("小鹿乱撞打赏80豆币"));
    }

    @Test
    public void eachRowOpensItsScreenItsPicturesAndPlaysItsVoiceAndTheFeedPagesToItsEnd() {
        // Every media source reports a 1000 ms duration and no preparation delay, so voice
        // playback can start under Robolectric.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(1000, 0));
        MainActivity main = FindTabTest.openFindTab();
        ListView list = openFeeds(main);
        // Each entry holds a feed row index, the expected activity, the extra key and the expected
        // value. forumid is the Integer 4 while the others are Strings, matching the type each
        // extra is stored with.
        Object[][] links = {
                {1, HiDetailActivity.class, "topicid", "4"}, {2, TaDetailActivity.class, "INTENT_KEY", "10005"},
                {3, ArticleActivity.class, "aid", "1"}, {4, GameInfoDetailActivity.class, "gid", "4"},
                {5, HiHomeActivity.class, "forumid", 4}, {6, HiDetailActivity.class, "topicid", "1"},
                {9, HiDetailActivity.class, "topicid", "13"}};
        for (Object[] link : links) {
            feedRow(list, (Integer) link[0]).findViewById(R.id.rel_item_dynamic_simple_content).performClick();
            Intent next = shadowOf(main).getNextStartedActivity();
            assertEquals(((Class<?>) link[1]).getName(), next.getComponent().getClassName());
            // Bundle.get returns the stored object as is, so an int extra compared with the String
            // "4" would fail.
            assertEquals(link[3], next.getExtras().get((String) link[2]));
        }

        ((ViewGroup) feedRow(list, 0).findViewById(R.id.flow_item_dynamic_complex_pic)).getChildAt(1).performClick();
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(TouchViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("index", -1));
        assertEquals(List.of(server.url + "pic/orig/feed1_1.png", server.url + "pic/orig/feed1_2.png"),
                viewer.getStringArrayListExtra("imageUrlList"));

        // The voice is written to sound.amr in the image selector's cache directory; the file
        // appearing shows the tap fetched the recording.
        File played = new File(FileUtils.getCacheDirectory(main), "sound.amr");
        feedRow(list, 8).findViewById(R.id.image_view_release_dynamic_voice_line).performClick();
        waitFor(played::exists);

        // The second page brings the total to 12. A further scroll loads nothing more, and settle
        // lets any pending request finish before the count is checked again.
        FindTabTest.scrollToEnd(list);
        waitFor(() -> rows(list) == 12);
        FindTabTest.scrollToEnd(list);
        settle();
        assertEquals(12, rows(list));
    }

    @Test
    public void oneUsersFeedFromTheProfileActsOnItsRowsAndOpensTopicReplies() {
        loginAs("10006");
        // The empty reward array leaves ufid 1 with no rewards, so the 100-bean text checked below
        // can only come from the result handed back.
        feed("1").add("reward", new JsonArray());
        Intent start = new Intent(RuntimeEnvironment.getApplication(), TaDetailActivity.class).putExtra("INTENT_KEY", "10002");
        TaDetailActivity profile = Robolectric.buildActivity(TaDetailActivity.class, start).setup().get();
        // The profile title changes to the user's nick once loaded; only then does the feed row
        // lead on to UserDynamicActivity.
        waitFor(() -> "萌萌哒小仙女".equals(((TextView) profile.findViewById(R.id.text_titlebar_back_common_title)).getText().toString()));
        profile.findViewById(R.id.linear_layout_ta_detail_show_dynamic).performClick();
        Intent next = shadowOf(profile).getNextStartedActivity();
        assertEquals(UserDynamicActivity.class.getName(), next.getComponent().getClassName());

        UserDynamicActivity feeds = Robolectric.buildActivity(UserDynamicActivity.class, next).setup().get();
        ListView list = (ListView) feeds.findViewById(R.id.listview_act_user_dynamic);
        waitFor(() -> rows(list) == 3);
        // ufid 1, 5 and 10: the last one replies to topic 13 and has no praise or comment yet
        feedRow(list, 2).findViewById(R.id.img_item_dynamic_simple_praise).performClick();
        waitFor(() -> row(list, 2).contains("小鹿乱撞"));
        feedRow(list, 2).findViewById(R.id.img_item_dynamic_simple_comment).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        ((TextView) dialog.findViewById(R.id.edit_view_send_comment)).setText("同问");
        dialog.findViewById(R.id.text_view_send_comment).performClick();
        waitFor(() -> row(list, 2).contains("小鹿乱撞：同问"));

        feedRow(list, 2).findViewById(R.id.rel_item_dynamic_simple_content).performClick();
        Intent topic = shadowOf(feeds).getNextStartedActivity();
        assertEquals(HiDetailActivity.class.getName(), topic.getComponent().getClassName());
        assertEquals("13", topic.getStringExtra("topicid"));

        // ufid 1 has no reward now; RewardActivity's result comes back to this screen
        feedRow(list, 0).findViewById(R.id.text_item_dynamic_complex_bean).performClick();
        Intent rewardIntent = shadowOf(feeds).getNextStartedActivityForResult().intent;
        // The result copies the request intent and adds reward_num 100; the row then shows a
        // reward of 100 beans.
        shadowOf(feeds).receiveResult(rewardIntent, Activity.RESULT_OK, new Intent(rewardIntent).putExtra("reward_num", 100));
        assertTrue(row(list, 0).contains("小鹿乱撞打赏100豆币"));
    }

    @Test
    public void actingOnAFeedAsksAVisitorToLogInFirst() {
        MainActivity main = FindTabTest.openFindTab();
        ListView list = openFeeds(main);
        View row = feedRow(list, 1);
        // For a visitor the action text is hidden. Praising starts LoginActivity for result and,
        // after settling, ufid 2 still has no praise.
        assertEquals(View.GONE, row.findViewById(R.id.text_item_dynamic_simple_action).getVisibility());
        row.findViewById(R.id.img_item_dynamic_simple_praise).performClick();
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivityForResult().intent.getComponent().getClassName());
        settle();
        assertEquals(0, feed("2").getAsJsonArray("praise").size());
    }
}
