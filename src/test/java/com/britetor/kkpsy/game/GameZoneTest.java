/*
 * Opens a game's zone screen with a gid and name and checks what it shows and where its sections
 * lead. The static zone helper builds GameInfoDetailActivity from the same extras that other
 * screens put in their intents. It waits until the game's name text is filled, which marks the
 * data as loaded, and TuhaoTest reuses it. Tests log in as a server user first and check follow
 * and greet actions both on screen and in the server's users and messages data. The last test runs
 * the players-nearby screen, which needs a granted location permission and a last known location
 * before it lists anyone.
 */
package com.britetor.kkpsy.game;

import static com.britetor.kkpsy.home.HomeTest.rows;
import static com.britetor.kkpsy.home.HomeTest.scrollToEnd;
import static com.britetor.kkpsy.home.HomeTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.StartTest;
import com.britetor.kkpsy.activity.ArticleActivity;
import com.britetor.kkpsy.activity.ArticleSearchActivity;
import com.britetor.kkpsy.activity.GameInfoDetailActivity;
import com.britetor.kkpsy.activity.GamePlayerActivity;
import com.britetor.kkpsy.activity.GuideActivity;
import com.britetor.kkpsy.activity.HISearchActivity;
import com.britetor.kkpsy.activity.HiDetailActivity;
import com.britetor.kkpsy.activity.HiHomeActivity;
import com.britetor.kkpsy.activity.HowtoPlayActivity;
import com.britetor.kkpsy.activity.LordMainActivity;
import com.britetor.kkpsy.activity.LordRankActivity;
import com.britetor.kkpsy.activity.NewsAndEventActivity;
import com.britetor.kkpsy.activity.TaDetailActivity;
import com.britetor.kkpsy.activity.WikiDetailActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;

/** A game's zone (GameInfoDetailActivity), its 玩法 grid and its players nearby. */
public class GameZoneTest extends AppTestCase {

    /** The zone as the home tab (HomeTest), a game ad or a game row opens it, once loaded. */
    static GameInfoDetailActivity zone(String gid, String name) {
        // Only gid and name go into the intent; everything else on the screen arrives after
        // loading, hence the wait on the name text.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GameInfoDetailActivity.class).putExtra("gid", gid).putExtra("name", name);
        GameInfoDetailActivity zone = Robolectric.buildActivity(GameInfoDetailActivity.class, intent).setup().get();
        waitFor(() -> ((TextView) zone.findViewById(R.id.text_act_game_detail_name)).length() > 0);
        return zone;
    }

    private static void click(GameInfoDetailActivity zone, int container) {
        ((ViewGroup) zone.findViewById(container)).getChildAt(0).performClick();
    }

    @Test
    public void theZoneShowsTheGameAndFollowsAndUnfollowsIt() {
        loginAs("10002");
        GameInfoDetailActivity zone = zone("1", "星际跑酷");
        View follow = zone.findViewById(R.id.text_act_game_detai_action);
        // containsAll checks that the name, a section title, entry titles, both counts and the
        // civilian total each appear somewhere on the screen, in any order.
        assertTrue(StartTest.texts(zone.getWindow().getDecorView()).containsAll(java.util.Arrays.asList(
                "星际跑酷", "基础操作", "星际跑酷评测：简单上手，难以精通", "全部11", "全部5", "[活动]暑期狂欢：每日登录送限定皮肤", "已有平民4人")));

        // Follow and unfollow each switch the button text and toast, and must add or remove "1" in
        // user 10002's games array on the server.
        follow.performClick();
        waitFor(() -> StartTest.texts(follow).contains("已关注"));
        assertEquals("关注成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.find("users", "uid", "10002").getAsJsonArray("games").contains(new JsonPrimitive("1")));
        follow.performClick();
        waitFor(() -> StartTest.texts(follow).contains("+关注"));
        assertEquals("取消关注成功", ShadowToast.getTextOfLatestToast());
        assertFalse(server.find("users", "uid", "10002").getAsJsonArray("games").contains(new JsonPrimitive("1")));
    }

    @Test
    public void everySectionLeadsToItsScreenAndAPlayerCanBeGreeted() {
        loginAs("10001");
        GameInfoDetailActivity zone = zone("1", "星际跑酷");
        // links, screens and gids are parallel arrays: clicking links[i] must start screens[i]
        // with gids[i] as its gid extra, and the profit link's LordMainActivity carries no gid,
        // hence null.
        int[] links = {R.id.img_titlebar_gameinfo_search, R.id.include_act_game_detail_gba, R.id.include_act_game_detail_dynamic,
                R.id.lin_act_game_detail_profit, R.id.lin_act_game_detail_civilian};
        Class<?>[] screens = {ArticleSearchActivity.class, GuideActivity.class, NewsAndEventActivity.class, LordMainActivity.class, LordRankActivity.class};
        String[] gids = {"1", "1", "1", null, "1"};
        for (int i = 0; i < links.length; i++) {
            zone.findViewById(links[i]).performClick();
            assertEquals(gids[i], started(zone, screens[i]).getStringExtra("gid"));
        }
        // The topic header passes the forum id as an int extra, read with default 0, while the
        // entries below pass string ids (aid, topicid, wid).
        zone.findViewById(R.id.include_act_game_detail_topic).performClick();
        assertEquals(1, started(zone, HiHomeActivity.class).getIntExtra("forumid", 0));
        click(zone, R.id.lin_act_game_detail_evaluating);
        assertEquals("14", started(zone, ArticleActivity.class).getStringExtra("aid"));
        click(zone, R.id.lin_act_game_detail_topic);
        assertEquals("1", started(zone, HiDetailActivity.class).getStringExtra("topicid"));
        // A color int of 0 is fully transparent, so a non-zero value means the wiki entry's text
        // was given a color before it is tapped.
        assertTrue(findText(zone.getWindow().getDecorView(), "道具说明").getCurrentTextColor() != 0);
        clickText(zone.getWindow().getDecorView(), "道具说明");
        assertEquals("3", started(zone, WikiDetailActivity.class).getStringExtra("wid"));

        zone.findViewById(R.id.include_act_game_detail_method).performClick();
        // The rules screen is built from the intent the zone sent, and the looper runs a second
        // forward before its wiki entry 排位规则 is tapped.
        HowtoPlayActivity rules = Robolectric.buildActivity(HowtoPlayActivity.class, started(zone, HowtoPlayActivity.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        clickText(rules.getWindow().getDecorView(), "排位规则");
        assertEquals("4", started(rules, WikiDetailActivity.class).getStringExtra("wid"));

        // Switching to the hi section hides the guide block. Its entries lead to HiHomeActivity,
        // to HISearchActivity with the game's name as its data, to GamePlayerActivity, and to the
        // first player's TaDetailActivity.
        zone.findViewById(R.id.lin_act_game_detail_hi).performClick();
        assertEquals(View.GONE, zone.findViewById(R.id.lin_act_game_detail_gba).getVisibility());
        click(zone, R.id.lin_act_game_detail_hiquan);
        assertEquals(1, started(zone, HiHomeActivity.class).getIntExtra("forumid", 0));
        clickText(zone.getWindow().getDecorView(), "相关嗨圈1");
        assertEquals("星际跑酷", started(zone, HISearchActivity.class).getData().toString());
        clickText(zone.getWindow().getDecorView(), "1个用户在玩");
        assertEquals("1", started(zone, GamePlayerActivity.class).getStringExtra("gid"));
        click(zone, R.id.lin_act_game_detail_playing);
        assertEquals("10005", started(zone, TaDetailActivity.class).getStringExtra("INTENT_KEY"));

        // Greeting the first playing user must toast success; the newest entry in the server's
        // messages must go to 10005 with the content 嗨~.
        zone.findViewById(R.id.text_item_playing_action).performClick();
        waitFor(() -> "打招呼成功!".equals(ShadowToast.getTextOfLatestToast()));
        JsonObject greeting = server.list("messages").get(server.list("messages").size() - 1).getAsJsonObject();
        assertEquals("10005 嗨~", greeting.get("to").getAsString() + " " + greeting.get("content").getAsString());
    }

    @Test
    public void aPlayersLineGreysOnlyWhatFollowsTheNick() {
        loginAs("10001");
        GameInfoDetailActivity zone = zone("1", "星际跑酷");
        // Worked example: the nick 游戏达人阿杰 is 6 chars and a space follows, so the first
        // ForegroundColorSpan must run from index 7 to the end at 14, covering 关注 星际跑酷 and nothing
        // of the nick.
        Spanned line = (Spanned) ((TextView) zone.findViewById(R.id.text_item_playing_name)).getText();
        assertEquals("游戏达人阿杰 关注 星际跑酷", line.toString());
        ForegroundColorSpan grey = line.getSpans(0, line.length(), ForegroundColorSpan.class)[0];
        assertEquals("关注 星际跑酷", line.subSequence(line.getSpanStart(grey), line.getSpanEnd(grey)).toString());
    }

    @Test
    public void thePlayersNearbyNeedALocationAndStopPagingAtTheLast() {
        loginAs("10001");
        // The permission is granted but no provider has a location yet, so opening the screen must
        // toast the location failure.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GamePlayerActivity.class).putExtra("gid", "2");
        GamePlayerActivity players = Robolectric.buildActivity(GamePlayerActivity.class, intent).setup().get();
        assertEquals("获取位置信息失败", ShadowToast.getTextOfLatestToast());

        // A network provider is enabled with a last known location, and the retry text's parent is
        // tapped to load again; four players of game 2 appear, 暗夜骑士 first.
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locations).setProviderEnabled("network", true);
        Location here = new Location("network");
        here.setLatitude(22.57);
        here.setLongitude(114.086);
        shadowOf(locations).setLastKnownLocation("network", here);
        ((View) findText(players.getWindow().getDecorView(), "加载失败，点击屏幕重试").getParent()).performClick();
        ListView list = players.findViewById(R.id.load_more_swipe_list_view_attention_user);
        waitFor(() -> rows(list) == 4);
        assertTrue(StartTest.texts(list.getAdapter().getView(0, null, list)).contains("暗夜骑士"));

        // User 10002 gets game 2 only after the list has loaded, so a further fetch would add a
        // row; the count staying 4 after the scroll shows no page is requested past the last.
        server.find("users", "uid", "10002").getAsJsonArray("games").add("2");
        scrollToEnd(list);
        settle();
        assertEquals(4, rows(list));
    }
}
