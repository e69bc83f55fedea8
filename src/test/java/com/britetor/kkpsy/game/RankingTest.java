/*
 * Checks the ranking screen's three tabs and the rank detail that a home ad opens. Each list shows
 * a first page of rows from the server, and a scroll to the end adds the next page. A tapped row
 * starts GameInfoDetailActivity with its gid and name. The tabs live in one activity, so the test
 * also checks that returning to a tab that has already paged keeps its rows. The last test removes
 * a game's size field on the server to reach the not-downloadable row state.
 */
package com.britetor.kkpsy.game;

import static com.britetor.kkpsy.home.HomeTest.rows;
import static com.britetor.kkpsy.home.HomeTest.scrollToEnd;
import static com.britetor.kkpsy.home.HomeTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.StartTest;
import com.britetor.kkpsy.activity.GameInfoDetailActivity;
import com.britetor.kkpsy.activity.HomePageRankDeailActivity;
import com.britetor.kkpsy.activity.RankingListActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

/** The rank lists: RankingListActivity's three tabs and HomePageRankDeailActivity. */
public class RankingTest extends AppTestCase {

    @Test
    public void theThreeRankTabsLoadAndPageTheirListsAndOpenAGame() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankingListActivity.class).putExtra("type", 3);
        RankingListActivity ranking = Robolectric.buildActivity(RankingListActivity.class, intent).setup().get();
        ListView newGames = ranking.findViewById(R.id.listview_act_ranking_list_new_rank);
        // The new-games list fills with 6 rows, 球球大作战 first.
        waitFor(() -> rows(newGames) == 6);
        assertTrue(StartTest.texts(newGames.getAdapter().getView(0, null, newGames)).contains("球球大作战"));

        ranking.findViewById(R.id.rel_titlebar_ranking_list_hot_rank).performClick();
        ListView hot = ranking.findViewById(R.id.listview_act_ranking_list_hot_rank);
        // Worked case: the hot list shows 10 rows, and scrolling to the end loads 1 more, for 11;
        // the tuhao list below pages the same way.
        waitFor(() -> rows(hot) == 10);
        scrollToEnd(hot);
        waitFor(() -> rows(hot) == 11);

        ranking.findViewById(R.id.rel_titlebar_ranking_list_tuhao).performClick();
        ListView tuhao = ranking.findViewById(R.id.listview_act_ranking_list_tuhao);
        waitFor(() -> rows(tuhao) == 10);
        // A tuhao row shows the game name, its civilian count and the beans shared per head each
        // day.
        assertTrue(StartTest.texts(tuhao.getAdapter().getView(0, null, tuhao)).containsAll(Arrays.asList("星际跑酷", "平民4", "人均每天分豆币3000")));
        scrollToEnd(tuhao);
        waitFor(() -> rows(tuhao) == 11);
        // Going back to a tab that has paged keeps its rows, without repeating a page.
        ranking.findViewById(R.id.rel_titlebar_ranking_list_hot_rank).performClick();
        // settle lets any load started by the tab switch finish, so a repeated page would show as
        // more than 11 rows.
        settle();
        assertEquals(11, rows(hot));
        ranking.findViewById(R.id.rel_titlebar_ranking_list_tuhao).performClick();
        // Row 1 of the tuhao list is game 2, sent with its name.
        tuhao.performItemClick(null, 1, 1);
        Intent zone = started(ranking, GameInfoDetailActivity.class);
        assertEquals("2 王者之剑", zone.getStringExtra("gid") + " " + zone.getStringExtra("name"));
    }

    @Test
    public void theRankDetailOfAnAdPagesItsList() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HomePageRankDeailActivity.class).putExtra("title", "热门榜").putExtra("type", "2");
        HomePageRankDeailActivity detail = Robolectric.buildActivity(HomePageRankDeailActivity.class, intent).setup().get();
        ListView list = detail.findViewById(R.id.listview_act_homepagerank);
        // Title and type come only from the intent; the title must appear on screen, and the list
        // pages from 10 rows to 11, the eleventh being gid 11.
        waitFor(() -> rows(list) == 10);
        assertTrue(StartTest.texts(detail.getWindow().getDecorView()).contains("热门榜"));
        scrollToEnd(list);
        waitFor(() -> rows(list) == 11);
        list.performItemClick(null, 10, 10);
        assertEquals("11", started(detail, GameInfoDetailActivity.class).getStringExtra("gid"));
    }

    @Test
    public void aGameWithoutASizeIsListedAsNotDownloadable() {
        // Game 7 is the first new-games row; without a size, the row must show the undownload
        // image and hide the download control.
        server.find("games", "gid", "7").remove("size");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), RankingListActivity.class).putExtra("type", 3);
        RankingListActivity ranking = Robolectric.buildActivity(RankingListActivity.class, intent).setup().get();
        ListView newGames = ranking.findViewById(R.id.listview_act_ranking_list_new_rank);
        waitFor(() -> rows(newGames) == 6);
        View row = newGames.getAdapter().getView(0, null, newGames);
        assertTrue(StartTest.texts(row).contains("球球大作战"));
        assertEquals(View.VISIBLE, row.findViewById(R.id.image_item_common_app_undownload).getVisibility());
        assertEquals(View.GONE, row.findViewById(R.id.download_item_common_app).getVisibility());
    }
}
