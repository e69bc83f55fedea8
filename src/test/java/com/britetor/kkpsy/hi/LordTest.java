/*
 * Covers the lord exchange screens against the test server. The home lists top civilians and tuhao
 * games, and it enables sharing only once the share links load. The rank pages through one day's
 * civilians and steps to the previous day and back, and a civilian's detail lists their games.
 * Failure cases remove or null a server record, wait for the retry text, restore the data and call
 * HiHomeTest.retry. Home screens are opened through openLord so that closeScreens can tear each
 * one down, while the rank and detail screens are built directly.
 */
package com.britetor.kkpsy.hi;

import static com.britetor.kkpsy.hi.HiHomeTest.retry;
import static com.britetor.kkpsy.hi.HiHomeTest.shown;
import static com.britetor.kkpsy.hi.HiTabTest.rows;
import static com.britetor.kkpsy.hi.HiTabTest.scrollToEnd;
import static com.britetor.kkpsy.hi.HiTabTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.StartTest;
import com.britetor.kkpsy.activity.ArticleActivity;
import com.britetor.kkpsy.activity.GameInfoDetailActivity;
import com.britetor.kkpsy.activity.LoginActivity;
import com.britetor.kkpsy.activity.LordDetailActivity;
import com.britetor.kkpsy.activity.LordMainActivity;
import com.britetor.kkpsy.activity.LordRankActivity;
import com.google.gson.JsonNull;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * The lord exchange: its home (LordMainActivity), the civilians' daily rank (LordRankActivity) and
 * a civilian's games (LordDetailActivity).
 */
public class LordTest extends AppTestCase {

    /**
     * Holds every controller openLord built in the current test; JUnit creates a fresh instance
     * for each test, so the list starts empty each time.
     */
    private final List<ActivityController<?>> opened = new ArrayList<ActivityController<?>>();

    /** Destroys the home screens, which unregisters them from EventBus. */
    @After
    public void closeScreens() {
        for (ActivityController<?> screen : opened) {
            // Runs pause, stop and destroy in the lifecycle's order.
            screen.pause().stop().destroy();
        }
    }

    LordMainActivity openLord() {
        opened.add(Robolectric.buildActivity(LordMainActivity.class).setup());
        // Returns the activity of the controller that was just added.
        return (LordMainActivity) opened.get(opened.size() - 1).get();
    }

    static String nick(ListView list, int i) {
        // Builds row i afresh and reads its nickname view; i is an adapter position, so it counts
        // any headers.
        View row = list.getAdapter().getView(i, null, list);
        return ((TextView) row.findViewById(R.id.text_item_lord_people_nick)).getText().toString();
    }

    /** Adds a civilian's profit from a game on a day. */
    void earn(String uid, int profit, String day) {
        // Copies user 10007's stored record so every other field stays valid, then overrides the
        // user, the profit and the day; 10007's own record is left untouched.
        JsonObject record = server.find("tuhao", "uid", "10007").deepCopy();
        record.addProperty("uid", uid);
        record.addProperty("profit", profit);
        record.addProperty("statdate", day);
        server.list("tuhao").add(record);
    }

    @Test
    public void theHomeListsTopCiviliansAndTuhaoGamesAndSharesOnceItsLinksArrive() {
        LordMainActivity lord = openLord();
        View share = lord.findViewById(R.id.text_act_lordmain_share);
        LinearLayout civilians = (LinearLayout) lord.findViewById(R.id.lin_act_lordmain_pmsyb);
        LinearLayout games = (LinearLayout) lord.findViewById(R.id.lin_act_lordmain_tjyx);
        // Waits for all three conditions at once, since any of them may be the last to come true:
        // eleven civilian children, filled games and an enabled share button.
        waitFor(() -> civilians.getChildCount() == 11 && games.getChildCount() > 0 && share.isEnabled());
        // The first civilian row reads, in order, the nickname, the join text, the profit and its
        // label.
        assertEquals("[酷跑小王子, 2024-06-01加入平民, 4850, 豆币收益]", StartTest.texts(civilians.getChildAt(0)).toString());
        assertTrue(StartTest.texts(games.getChildAt(0)).contains("星际跑酷"));

        share.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        // Child 2 is the row for user 10005.
        civilians.getChildAt(2).performClick();
        assertEquals("10005", started(lord, LordDetailActivity.class).getStringExtra("uid"));
        games.getChildAt(0).performClick();
        assertEquals("1", started(lord, GameInfoDetailActivity.class).getStringExtra("gid"));
        // With nobody logged in, the sign-in icon opens the login screen.
        lord.findViewById(R.id.img_titlebar_lordmain_signin).performClick();
        started(lord, LoginActivity.class);
        // The civilians' header opens the rank over all games, which is gid 0.
        lord.findViewById(R.id.rel_act_lordmain_pmsyb).performClick();
        assertEquals("0", started(lord, LordRankActivity.class).getStringExtra("gid"));
        lord.findViewById(R.id.text_act_lordmain_qa).performClick();
        // The QA link's intent is fed into a real ArticleActivity, and the test waits for the
        // article title it loads.
        ArticleActivity qa = Robolectric.buildActivity(ArticleActivity.class, started(lord, ArticleActivity.class)).setup().get();
        waitFor(() -> "土豪分账常见问题".equals(((TextView) qa.findViewById(R.id.text_header_hi_detail_title)).getText().toString()));
    }

    @Test
    public void sharingWaitsForTheLinksWhichAFailedLoadRetries() {
        // Removing config makes the home's load fail; config is put back before the retry, after
        // which sharing turns on.
        JsonObject config = server.db.remove("config").getAsJsonObject();
        LordMainActivity lord = openLord();
        waitFor(() -> shown(lord, "加载失败，点击屏幕重试") != null);
        View share = lord.findViewById(R.id.text_act_lordmain_share);
        // Both share controls, the body link and the title-bar icon, stay off while the links are
        // missing.
        assertFalse(share.isEnabled() || lord.findViewById(R.id.img_titlebar_lordmain_share).isEnabled());
        server.db.add("config", config);
        retry(lord);
        waitFor(share::isEnabled);
        share.performClick();
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
    }

    @Test
    public void sharingStaysOffWhenTheLinksArriveEmpty() {
        // The links request answers with JSON null, a reply that arrives but holds nothing.
        server.on("getRedenvelopeUrl", call -> JsonNull.INSTANCE);
        LordMainActivity lord = openLord();
        // DynamicBox's loading layer, over the scroll view, goes once the reply is handled.
        View loading = ((ViewGroup) lord.findViewById(R.id.scollview_act_lordmain).getParent()).getChildAt(1);
        // The test waits on the loading layer rather than on a share state, because sharing never
        // turns on here.
        waitFor(() -> loading.getVisibility() == View.GONE);
        assertFalse(lord.findViewById(R.id.text_act_lordmain_share).isEnabled()
                || lord.findViewById(R.id.img_titlebar_lordmain_share).isEnabled());
    }

    @Test
    public void theRankPagesAndStepsBetweenDays() {
        // Six civilians earning 100 on the later day, plus the seeded civilians, give twelve rows
        // that day: ten on the first page and two on the next. One civilian earning 99 on the day
        // before makes that day a one-row list.
        for (String uid : new String[]{"10004", "10008", "10009", "10010", "10011", "10012"}) {
            earn(uid, 100, "2024-06-19");
        }
        earn("10003", 99, "2024-06-18");
        // gid 0 asks for the rank over all games.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LordRankActivity.class).putExtra("gid", "0");
        LordRankActivity rank = Robolectric.buildActivity(LordRankActivity.class, intent).setup().get();
        ListView list = (ListView) rank.findViewById(R.id.listview_act_lordrank);
        TextView date = (TextView) rank.findViewById(R.id.text_act_lordrank_date);
        waitFor(() -> rows(list) == 10);
        // The date label shows the day whose rows were loaded.
        assertEquals("2024-06-19", date.getText().toString());
        assertEquals("酷跑小王子", nick(list, 0));
        scrollToEnd(list);
        waitFor(() -> rows(list) == 12);
        // Twelve distinct nicknames show that the second page did not repeat the first.
        assertEquals(12, java.util.stream.IntStream.range(0, 12).mapToObj(i -> nick(list, i)).distinct().count());

        // The left arrow steps one day back. The right arrow then shows, since a later day exists,
        // and clicking it returns to the first page of ten.
        rank.findViewById(R.id.img_act_lordrank_left).performClick();
        waitFor(() -> rows(list) == 1);
        assertEquals("2024-06-18", date.getText().toString());
        assertEquals("暗夜骑士", nick(list, 0));
        assertEquals(View.VISIBLE, rank.findViewById(R.id.img_act_lordrank_right).getVisibility());
        rank.findViewById(R.id.img_act_lordrank_right).performClick();
        waitFor(() -> rows(list) == 10);
        assertEquals("2024-06-19", date.getText().toString());
        // Position 1 is civilian 10005's row, and clicking it opens their detail.
        list.performItemClick(null, 1, 1);
        assertEquals("10005", started(rank, LordDetailActivity.class).getStringExtra("uid"));
    }

    @Test
    public void aCiviliansDetailListsTheirGamesAndAnUnknownOneOffersRetry() {
        // User 10001's detail shows their nickname and income in the header above two game rows.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), LordDetailActivity.class).putExtra("uid", "10001");
        LordDetailActivity detail = Robolectric.buildActivity(LordDetailActivity.class, intent).setup().get();
        ListView list = (ListView) detail.findViewById(R.id.listview_act_lorddetail);
        waitFor(() -> rows(list) == 2);
        assertEquals("酷跑小王子", ((TextView) detail.findViewById(R.id.text_detail_lord_nick)).getText().toString());
        assertEquals("4850", ((TextView) detail.findViewById(R.id.text_detail_lord_income)).getText().toString());
        assertTrue(StartTest.texts(list.getAdapter().getView(1, null, list)).contains("王者之剑"));
        list.performItemClick(null, 1, 1);
        // Clicking row 1 opens game 2.
        assertEquals("2", started(detail, GameInfoDetailActivity.class).getStringExtra("gid"));

        // An unknown uid fails to load. Adding a user with that uid, copied from 10007, lets the
        // retry replace the retry text with a game row.
        Intent unknown = new Intent(RuntimeEnvironment.getApplication(), LordDetailActivity.class).putExtra("uid", "10099");
        LordDetailActivity nobody = Robolectric.buildActivity(LordDetailActivity.class, unknown).setup().get();
        waitFor(() -> shown(nobody, "加载失败，点击屏幕重试") != null);
        JsonObject user = server.find("users", "uid", "10007").deepCopy();
        user.addProperty("uid", "10099");
        server.list("users").add(user);
        retry(nobody);
        waitFor(() -> shown(nobody, "加载失败，点击屏幕重试") == null && shown(nobody, "风之旅人") != null);
    }
}
