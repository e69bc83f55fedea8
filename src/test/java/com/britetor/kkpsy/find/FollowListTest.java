/*
 * Drives the follow screens, the user search and the attention screen through Robolectric against
 * the shared stub server, checking both what the rows show and what the server's user records hold
 * afterwards. Each test logs in as a fixed uid, builds an activity with its extras, then polls
 * with waitFor, because list data arrive only after setup returns. The row helpers from
 * FindTabTest read the adapter's views, and follows reads the follow array straight from the
 * server, so each click is checked where it lands. Tests that keep an ActivityController destroy
 * it once their checks are done.
 */
package com.britetor.kkpsy.find;

import static com.britetor.kkpsy.find.FindTabTest.firstTexts;
import static com.britetor.kkpsy.find.FindTabTest.row;
import static com.britetor.kkpsy.find.FindTabTest.rows;
import static com.britetor.kkpsy.find.FindTabTest.scrollToEnd;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.StartTest;
import com.britetor.kkpsy.activity.AttentionActivity;
import com.britetor.kkpsy.activity.TaAttentionActivity;
import com.britetor.kkpsy.activity.TaDetailActivity;
import com.britetor.kkpsy.activity.UserAttentionActivity;
import com.britetor.kkpsy.activity.UserSearchActivity;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import stubserver.StubServer;

/**
 * The follow lists (another user's fans and follows, mine), the user search and the attention
 * screen with the followed games and the collected articles.
 */
public class FollowListTest extends AppTestCase {

    /**
     * Builds an explicit intent in the application context, so extras can be chained on before the
     * activity is built.
     */
    private static Intent intent(Class<?> screen) {
        return new Intent(RuntimeEnvironment.getApplication(), screen);
    }

    /**
     * Server-side check of one follow: finds the user record whose uid is from and tests whether
     * its follow array holds the string to.
     */
    private boolean follows(String from, String to) {
        return server.find("users", "uid", from).getAsJsonArray("follow").contains(new JsonPrimitive(to));
    }

    /**
     * Asks the adapter for a fresh view of position i instead of using the on-screen child, then
     * clicks the child with the given id, so the adapter's listener for that position runs.
     */
    private static void click(ListView list, int i, int id) {
        list.getAdapter().getView(i, null, list).findViewById(id).performClick();
    }

    @Test
    public void theFollowListsFollowAndUnfollowInTheRowsAndMineReloadsAfterAFollowElsewhere() {
        // As user 10006, opens the fan list (INTENT_KEY 0) of uid 10005; the title joins the given
        // NICK with the fans suffix.
        loginAs("10006");
        TaAttentionActivity fans = Robolectric.buildActivity(TaAttentionActivity.class, intent(TaAttentionActivity.class)
                .putExtra("INTENT_KEY", 0).putExtra("UID", "10005").putExtra("NICK", "游戏达人阿杰")).setup().get();
        assertTrue(StartTest.texts(fans.getWindow().getDecorView()).contains("游戏达人阿杰的粉丝"));
        ListView fanList = (ListView) fans.findViewById(R.id.load_more_swipe_list_view_commen);
        // The rows arrive from an asynchronous load, so the test waits for both fans before
        // reading them.
        waitFor(() -> rows(fanList) == 2);
        assertEquals(List.of("酷跑小王子", "暗夜骑士"), firstTexts(fanList));
        assertTrue(row(fanList, 0).contains("✓已关注"));
        // The second fan is not followed yet; its add button must mark the row as followed and put
        // 10003 into 10006's follow array on the server.
        click(fanList, 1, R.id.textview_attention_user_add_attention);
        waitFor(() -> row(fanList, 1).contains("✓已关注"));
        assertTrue(follows("10006", "10003"));

        // As 10001, opens the follow list with INTENT_KEY 1; the controller is kept so the
        // activity can be destroyed at the end.
        loginAs("10001");
        ActivityController<UserAttentionActivity> controller = Robolectric.buildActivity(UserAttentionActivity.class,
                intent(UserAttentionActivity.class).putExtra("INTENT_KEY", 1)).setup();
        UserAttentionActivity mine = controller.get();
        ListView list = (ListView) mine.findViewById(R.id.load_more_swipe_list_view_attention_user);
        waitFor(() -> rows(list) == 4);
        assertTrue(row(list, 0).containsAll(List.of("萌萌哒小仙女", "互相关注")));
        // Cancelling a mutual follow brings back the add button and removes the link on the
        // server; adding again restores the mutual mark, so one row covers both directions.
        click(list, 0, R.id.text_view_attention_user_cancle);
        waitFor(() -> row(list, 0).contains("+关注"));
        assertTrue(!follows("10001", "10002"));
        click(list, 0, R.id.textview_attention_user_add_attention);
        waitFor(() -> row(list, 0).contains("互相关注"));
        assertTrue(follows("10001", "10002"));

        // A follow made on a profile screen must reach the list that is still open: it grows from
        // four rows to five with no action on the list itself.
        TaDetailActivity profile = TaDetailTest.openProfile("10006");
        waitFor(() -> StartTest.texts(profile.getWindow().getDecorView()).contains("小鹿乱撞"));
        profile.findViewById(R.id.text_view_ta_detail_attention_ta).performClick();
        waitFor(() -> rows(list) == 5);
        controller.destroy();
    }

    @Test
    public void myFansPageOnAndARefusedListShowsTheRetryLayer() {
        // As 10001, opens the fan list with INTENT_KEY 0: the first load shows ten rows, and
        // scrolling to the end loads the one fan left, for eleven.
        loginAs("10001");
        ActivityController<UserAttentionActivity> controller = Robolectric.buildActivity(UserAttentionActivity.class,
                intent(UserAttentionActivity.class).putExtra("INTENT_KEY", 0)).setup();
        ListView list = (ListView) controller.get().findViewById(R.id.load_more_swipe_list_view_attention_user);
        waitFor(() -> rows(list) == 10);
        scrollToEnd(list);
        waitFor(() -> rows(list) == 11);
        controller.destroy();

        // From here on the stub answers getFanusers with an API error, so a freshly built fan list
        // fails its first load and shows the tap-to-retry layer instead of rows.
        server.on("getFanusers", call -> {
            throw new StubServer.ApiError(1, "服务器繁忙，请稍后再试");
        });
        controller = Robolectric.buildActivity(UserAttentionActivity.class, intent(UserAttentionActivity.class).putExtra("INTENT_KEY", 0)).setup();
        UserAttentionActivity refused = controller.get();
        waitFor(() -> StartTest.texts(refused.getWindow().getDecorView()).contains("加载失败，点击屏幕重试"));
        controller.destroy();
    }

    @Test
    public void theUserSearchFindsNicksPagesOnAndStartsOverForANewSearch() {
        // Adds eleven copies of the user at index 11, with uids 20001 to 20011 and a shared nick
        // prefix plus a number, so a search on that prefix spans two loads: ten rows, then one.
        JsonArray users = server.list("users");
        for (int i = 1; i <= 11; i++) {
            JsonObject player = users.get(11).getAsJsonObject().deepCopy();
            player.addProperty("uid", "" + (20000 + i));
            player.addProperty("nick", "玩家" + i);
            users.add(player);
        }
        UserSearchActivity search = Robolectric.buildActivity(UserSearchActivity.class, intent(UserSearchActivity.class)).setup().get();
        TextView box = (TextView) search.findViewById(R.id.ed_titlebar_search);
        View searchIcon = search.findViewById(R.id.img_titlebar_search);
        // With the box empty, a search only raises a toast asking for a keyword.
        searchIcon.performClick();
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());

        ListView list = (ListView) search.findViewById(R.id.listview_act_search);
        // A one-character keyword matches three nicks, listed in this order.
        box.setText("小");
        searchIcon.performClick();
        waitFor(() -> rows(list) == 3);
        assertEquals(List.of("酷跑小王子", "萌萌哒小仙女", "小鹿乱撞"), firstTexts(list));
        // Clicking the third result starts the profile screen with that user's uid, 10006, under
        // INTENT_KEY.
        list.getAdapter().getView(2, null, list).performClick();
        Intent profile = shadowOf(search).getNextStartedActivity();
        assertEquals(TaDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("10006", profile.getStringExtra("INTENT_KEY"));

        box.setText("玩家");
        searchIcon.performClick();
        waitFor(() -> rows(list) == 10);
        scrollToEnd(list);
        waitFor(() -> rows(list) == 11);
        // Repeating the search starts over from the first page: the list drops back to ten rows
        // instead of appending, and paging works again from there.
        searchIcon.performClick();
        waitFor(() -> rows(list) == 10);
        scrollToEnd(list);
        waitFor(() -> rows(list) == 11);
    }

    @Test
    public void theAttentionScreenDeletesAFollowedGameAndPagesTheCollectedArticles() {
        // The article tab lists the collected articles of 10001, so every article's aid is first
        // copied into that user's collect array, which makes the server's article count the
        // expected total.
        loginAs("10001");
        JsonArray collect = new JsonArray();
        for (JsonElement article : server.list("articles")) {
            collect.add(article.getAsJsonObject().get("aid"));
        }
        server.find("users", "uid", "10001").add("collect", collect);
        AttentionActivity screen = Robolectric.buildActivity(AttentionActivity.class, intent(AttentionActivity.class)).setup().get();
        ViewGroup pager = (ViewGroup) screen.findViewById(R.id.view_pager_attention_body);
        // The first pager child is the games list; three rows show that the first games answer has
        // arrived.
        waitFor(() -> pager.getChildCount() > 0 && rows((ListView) pager.getChildAt(0)) == 3);
        settle(); // both game pages ask for the games: let the second answer arrive too
        SwipeMenuListView games = (SwipeMenuListView) pager.getChildAt(0);
        assertEquals("星际跑酷", row(games, 0).get(0));
        // Swipe menu item 0 on row 0 deletes the first game; the server's games array must then
        // hold only "2" and "3", in that order.
        games.performMenuItemClick(0, 0);
        waitFor(() -> rows(games) == 2);
        assertEquals("[\"2\",\"3\"]", server.find("users", "uid", "10001").get("games").toString());

        // The tab switch adds a LoadMoreListView to the pager; the loop searches the children on
        // every poll, because that list may not exist yet when waiting starts.
        screen.findViewById(R.id.radio_button_attention_article).performClick();
        LoadMoreListView[] articles = new LoadMoreListView[1];
        waitFor(() -> {
            for (int i = 0; i < pager.getChildCount(); i++) {
                if (pager.getChildAt(i) instanceof LoadMoreListView) {
                    articles[0] = (LoadMoreListView) pager.getChildAt(i);
                }
            }
            return rows(articles[0]) == 10;
        });
        assertTrue(row(articles[0], 0).contains("新手必看：星际跑酷入门指南"));
        // The first scroll brings the list from 10 to 20 rows, and the second must bring it to the
        // full article count on the server.
        scrollToEnd(articles[0]);
        waitFor(() -> rows(articles[0]) == 20);
        scrollToEnd(articles[0]);
        waitFor(() -> rows(articles[0]) == server.list("articles").size());
    }
}
