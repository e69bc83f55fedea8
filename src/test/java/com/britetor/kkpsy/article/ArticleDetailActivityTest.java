/*
 * Robolectric tests of ArticleDetailActivity, reached the way an ad is: the seed's ad whose
 * content names this class is turned into an Adv, and its class name and extras become the
 * starting intent. As user 10004, the tests press useful, follow, collect and the game link, then
 * post a comment, give a reward and open a related article. After each action they check the
 * screen, the started intents and the server's records for article 1 and the user.
 */
package com.britetor.kkpsy.article;

import static com.britetor.kkpsy.article.ArticleActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.Intent;
import android.view.MotionEvent;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.ArticleDetailActivity;
import com.britetor.kkpsy.activity.GameInfoDetailActivity;
import com.britetor.kkpsy.activity.RewardActivity;
import com.britetor.kkpsy.model.Adv;
import com.google.gson.Gson;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** The old article detail (ArticleDetailActivity), reached by the class-name ad of the seed. */
public class ArticleDetailActivityTest extends AppTestCase {

    /** Opens the screen with the intent MainActivity builds for a type 4 ad. */
    private ArticleDetailActivity open() {
        JsonObject ad = null;
        // Scans every ad and keeps the last one whose content ends with the class name.
        for (com.google.gson.JsonElement e : server.list("adv")) {
            if (e.getAsJsonObject().get("content").getAsString().endsWith(".ArticleDetailActivity")) {
                ad = e.getAsJsonObject();
            }
        }
        Adv adv = new Gson().fromJson(ad, Adv.class);
        // The intent is built only from the ad's own class-name content and extras, so these tests
        // also check that the ad record can start the screen.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), adv.getContent()).putExtras(adv.getExtras());
        ArticleDetailActivity activity = Robolectric.buildActivity(ArticleDetailActivity.class, intent).setup().get();
        // Returns only once the header title has loaded, which starts with "[攻略]".
        waitFor(() -> text(header(activity), R.id.text_act_articledetail_title).startsWith("[攻略]"));
        return activity;
    }

    private static View header(ArticleDetailActivity activity) {
        ListView list = activity.findViewById(R.id.listview_act_artcle);
        // Position 0 of the adapter is the header with the title, follow button, reward and
        // related articles.
        return list.getAdapter().getView(0, null, list);
    }

    @Test
    public void usefulFollowAndCollectAreKeptByTheServer() {
        loginAs("10004");
        ArticleDetailActivity activity = open();
        JsonObject user = server.find("users", "uid", "10004");
        assertEquals("[攻略]新手必看：星际跑酷入门指南", text(header(activity), R.id.text_act_articledetail_title));

        activity.findViewById(R.id.img_act_artcle_usefull).performClick();
        // The useful count at the bottom becomes 3, and the server's useful array for article 1
        // gains 10004.
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.text_act_articledetail_bottom_userful).equals("3"));
        assertTrue(server.find("articles", "aid", "1").getAsJsonArray("useful").contains(new JsonPrimitive("10004")));

        header(activity).findViewById(R.id.text_act_articledetail_focus).performClick();
        waitFor(() -> "关注成功".equals(ShadowToast.getTextOfLatestToast()));
        // Following adds game "1" to the user's games array.
        assertTrue(user.getAsJsonArray("games").contains(new JsonPrimitive("1")));

        activity.findViewById(R.id.img_act_artcle_collect).performClick();
        waitFor(() -> "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(user.getAsJsonArray("collect").contains(new JsonPrimitive("1")));

        // The game row starts GameInfoDetailActivity with gid "1".
        header(activity).findViewById(R.id.rel_act_articledetail_game).performClick();
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameInfoDetailActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("1", game.getStringExtra("gid"));
    }

    @Test
    public void aCommentARewardAndARelatedArticle() {
        loginAs("10004");
        ArticleDetailActivity activity = open();
        // The comment box opens its dialog on a touch down, so a raw ACTION_DOWN event is sent
        // instead of a click.
        activity.findViewById(R.id.ed_act_artcle_comment).dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.ed_dialog_artcle_comment, "旧版页面也能评论");
        dialog.findViewById(R.id.text_dialog_artcle_send).performClick();
        ListView list = activity.findViewById(R.id.listview_act_artcle);
        // The new comment shows at adapter position 1, right under the header.
        waitFor(() -> text(list.getAdapter().getView(1, null, list), R.id.text_item_artcle_comment_content).equals("旧版页面也能评论"));
        // pid "0" marks a top-level comment rather than a reply.
        assertEquals("0", server.find("comments", "content", "旧版页面也能评论").get("pid").getAsString());

        header(activity).findViewById(R.id.img_act_articledetail_reward).performClick();
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(RewardActivity.class.getName(), started.getComponent().getClassName());
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class, started).setup().get();
        assertEquals("游戏达人阿杰", text(reward.getWindow().getDecorView(), R.id.text_act_reward_username));
        reward.findViewById(R.id.rb_act_reward_one).performClick();
        reward.findViewById(R.id.text_act_reward_reward).performClick();
        // The reward is stored as the article's third reward, and the user's gold bean count
        // becomes 320.
        waitFor(() -> server.find("articles", "aid", "1").getAsJsonArray("reward").size() == 3);
        assertEquals(320, server.find("users", "uid", "10004").get("goldenbeannum").getAsInt());

        LinearLayout related = header(activity).findViewById(R.id.lin_act_articledetail_relart);
        // The first related article opens this same screen for a different aid.
        related.getChildAt(0).performClick();
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), next.getComponent().getClassName());
        assertNotEquals("1", next.getStringExtra("aid"));
    }
}
