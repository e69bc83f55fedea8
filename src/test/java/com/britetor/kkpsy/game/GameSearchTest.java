/*
 * Drives the game search screens in Robolectric against the test server's data. Each test builds a
 * search activity, types a word into the title bar's field, then clicks search or a suggestion. It
 * checks the rows of the result list and the intent that a tapped row starts. addTwelveGames seeds
 * the server's games list before a screen loads, so the word 测试 yields twelve extra hits and the
 * list needs a second page. The first test also reads the search history kept through DBProvider,
 * which it empties first so that only this test's search is in it.
 */
package com.britetor.kkpsy.game;

import static com.britetor.kkpsy.home.HomeTest.rows;
import static com.britetor.kkpsy.home.HomeTest.scrollToEnd;
import static com.britetor.kkpsy.home.HomeTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.StartTest;
import com.britetor.kkpsy.activity.GameInfoDetailActivity;
import com.britetor.kkpsy.activity.GameSearchActivity;
import com.britetor.kkpsy.activity.MainActivity;
import com.britetor.kkpsy.activity.SearchActivity;
import com.britetor.kkpsy.home.ShellTest;
import com.britetor.kkpsy.provider.DBProvider;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;

/** Game search (GameSearchActivity, from the home tab's search bar, and the older SearchActivity). */
public class GameSearchTest extends AppTestCase {

    /** Twelve more games whose names hold "测试", more than a page of results. */
    private void addTwelveGames() {
        for (int i = 0; i < 12; i++) {
            // Each entry is a deep copy of game 9, so changing gid and name leaves game 9 itself
            // untouched; the added gids run from 100 to 111.
            JsonObject game = server.find("games", "gid", "9").deepCopy();
            game.addProperty("gid", "" + (100 + i));
            game.addProperty("name", "测试游戏" + i);
            server.list("games").add(game);
        }
    }

    @Test
    public void aSuggestionIsSearchedItsGameOpensAndTheWordStaysInTheHistory() {
        // Clears stored history so the history list checked at the end holds only the word
        // searched here.
        DBProvider.getinstance(RuntimeEnvironment.getApplication()).deleteAllSearchHistory();
        MainActivity main = ShellTest.main(null);
        main.findViewById(R.id.view_frg_home_tilte_search).performClick();
        // started(main, ...) returns the intent that the home search bar's click launched;
        // building the activity from it opens the screen as that tap would.
        ActivityController<GameSearchActivity> controller = Robolectric.buildActivity(GameSearchActivity.class, started(main, GameSearchActivity.class)).setup();
        GameSearchActivity search = controller.get();
        type(search.getWindow().getDecorView(), R.id.ed_titlebar_search, "跑");
        // Runs the main looper 800 ms forward so that timed work queued by the typed text gets to
        // run before the suggestions are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        ListView words = search.findViewById(R.id.listview_act_search_word);
        waitFor(() -> words.getAdapter().getCount() == 1);
        assertTrue(StartTest.texts(words.getAdapter().getView(0, null, words)).contains("星际跑酷"));

        // Tapping the suggestion searches for it; the result list must then be visible with its
        // single row.
        words.performItemClick(null, 0, 0);
        ListView results = search.findViewById(R.id.listview_act_search);
        waitFor(() -> results.getVisibility() == View.VISIBLE && rows(results) == 1);
        results.performItemClick(null, 0, 0);
        Intent zone = started(search, GameInfoDetailActivity.class);
        assertEquals("1 星际跑酷", zone.getStringExtra("gid") + " " + zone.getStringExtra("name"));
        // Opening a game's zone from a result also finishes the search screen.
        assertTrue(search.isFinishing());
        controller.destroy();

        // A fresh screen, built without the launching intent, must show the stored history with
        // the searched game at position 1; tapping that entry searches again and finds the one
        // row.
        GameSearchActivity again = Robolectric.buildActivity(GameSearchActivity.class).setup().get();
        ListView history = again.findViewById(R.id.listview_act_search_history);
        assertEquals(View.VISIBLE, history.getVisibility());
        assertTrue(StartTest.texts(history.getAdapter().getView(1, null, history)).contains("星际跑酷"));
        history.performItemClick(null, 1, 0);
        ListView found = again.findViewById(R.id.listview_act_search);
        waitFor(() -> rows(found) == 1);
    }

    @Test
    public void bothSearchScreensNeedAWordAndPageEachNewSearchToItsLastResult() {
        addTwelveGames();
        for (Class<? extends Activity> screen : Arrays.asList(GameSearchActivity.class, SearchActivity.class)) {
            Activity search = Robolectric.buildActivity(screen).setup().get();
            // With the field still empty, the search click must only toast the prompt for a
            // keyword.
            search.findViewById(R.id.img_titlebar_search).performClick();
            assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
            // A search that ends on its first page must not stop the next search from paging.
            type(search.getWindow().getDecorView(), R.id.ed_titlebar_search, "跑");
            search.findViewById(R.id.img_titlebar_search).performClick();
            ListView results = search.findViewById(R.id.listview_act_search);
            waitFor(() -> rows(results) == 1);
            // Worked case: 12 added names hold 测试, so the first page shows 10 rows and scrolling
            // to the end loads the last 2, for 12.
            type(search.getWindow().getDecorView(), R.id.ed_titlebar_search, "测试");
            search.findViewById(R.id.img_titlebar_search).performClick();
            waitFor(() -> rows(results) == 10);
            scrollToEnd(results);
            waitFor(() -> rows(results) == 12);
            // Position 11 is the last added game, gid 100 + 11 = 111.
            results.performItemClick(null, 11, 11);
            assertEquals("111", started(search, GameInfoDetailActivity.class).getStringExtra("gid"));
        }
    }

    @Test
    public void typingWhileAPageIsComingKeepsTheResultsShown() {
        addTwelveGames();
        GameSearchActivity search = Robolectric.buildActivity(GameSearchActivity.class).setup().get();
        type(search.getWindow().getDecorView(), R.id.ed_titlebar_search, "测试");
        search.findViewById(R.id.img_titlebar_search).performClick();
        ListView results = search.findViewById(R.id.listview_act_search);
        waitFor(() -> rows(results) == 10);
        scrollToEnd(results);
        // Changing the word while the next page is still on its way must leave the 10 rows already
        // shown; the count is read only after settle.
        type(search.getWindow().getDecorView(), R.id.ed_titlebar_search, "测试游");
        settle();
        assertEquals(10, rows(results));
    }
}
