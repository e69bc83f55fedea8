/*
 * Drives the home tab of the main screen against the test server. The tests cover the index's
 * header links, rank tabs and banner, the paged hot topics, a one-time ad, and a cached index
 * shown first or when the server can't be reached. home deletes the cached index before opening,
 * so each test starts from a real load, and it waits for a known activity title. The static
 * helpers mirror HiTabTest's, except that rows counts through the ListView instead of its adapter.
 * The last test points ApiProvider.HOST at a closed port and restores it before a retry.
 */
package com.britetor.kkpsy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.ListView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.Global;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.StartTest;
import com.britetor.kkpsy.activity.ArticleActivity;
import com.britetor.kkpsy.activity.GameInfoDetailActivity;
import com.britetor.kkpsy.activity.HiDetailActivity;
import com.britetor.kkpsy.activity.LoginActivity;
import com.britetor.kkpsy.activity.LordMainActivity;
import com.britetor.kkpsy.activity.MainActivity;
import com.britetor.kkpsy.activity.RankingListActivity;
import com.britetor.kkpsy.provider.ApiProvider;
import com.liu.mframe.Constants;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;

/** The home tab (HomeFragment). */
public class HomeTest extends AppTestCase {

    /** The user scrolls the list to its last row and lets go. */
    public static void scrollToEnd(AbsListView list) {
        // The list is its own scroll listener. Reporting all rows as visible and then an idle
        // state triggers load-more without any layout.
        int count = list.getAdapter().getCount();
        ((AbsListView.OnScrollListener) list).onScroll(list, 0, count, count);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The rows the list was told of, without its header and footer views. */
    public static int rows(ListView list) {
        // A ListView's getCount includes its header and footer views, so they are subtracted to
        // leave the data rows.
        return list.getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The screen the activity started last, checked to be of the class, and forgotten. */
    public static Intent started(android.app.Activity activity, Class<?> screen) {
        // Consumes the shadow's next started intent, so each call checks the next launch.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    private MainActivity home() {
        // Without the cache file the tab must load from the server, so an index cached by an
        // earlier test can't show first.
        new File(Constants.ViewDataCachePath, Global.HomeCache).delete();
        MainActivity main = ShellTest.main(null);
        waitFor(() -> StartTest.texts(main.findViewById(R.id.listview_frg_home)).contains("暑期狂欢：每日登录送限定皮肤"));
        return main;
    }

    @Test
    public void theIndexLeadsToTheGameTheArticlesAndTheTopicsItShows() {
        MainActivity main = home();
        List<String> shown = StartTest.texts(main.findViewById(R.id.listview_frg_home));
        assertTrue(shown.contains("三国志·英雄传五星武将培养指南"));
        assertTrue(shown.contains("【精华】无尽模式破十万分心得"));

        // Each header element opens its own target: game 1, two articles by aid, and a topic by
        // id.
        main.findViewById(R.id.lin_home_listview_header_attention).performClick();
        assertEquals("1", started(main, GameInfoDetailActivity.class).getStringExtra("gid"));
        main.findViewById(R.id.text_home_listview_header_gba_info).performClick();
        assertEquals("20", started(main, ArticleActivity.class).getStringExtra("aid"));
        main.findViewById(R.id.text_home_listview_header_activity_title).performClick();
        assertEquals("15", started(main, ArticleActivity.class).getStringExtra("aid"));
        main.findViewById(R.id.rel_home_listview_header_topic).performClick();
        assertEquals("2", started(main, HiDetailActivity.class).getStringExtra("topicid"));
        ListView topics = main.findViewById(R.id.listview_frg_home);
        // Position 1 is the first topic after the header row; position 0 opens nothing, as the
        // next test checks.
        topics.performItemClick(null, 1, 1);
        assertEquals("1", started(main, HiDetailActivity.class).getStringExtra("topicid"));
        main.findViewById(R.id.img_frg_home_title_sign).performClick();
        started(main, LoginActivity.class);

        ViewPager banner = main.findViewById(R.id.banner_home_listview_header).findViewById(R.id.viewpager);
        List<String> opened = new ArrayList<String>();
        // Each banner page is clicked in turn and its launch recorded as an intent URI. The checks
        // then match the class and extra in that URI form without depending on page order.
        for (int i = 0; i < banner.getChildCount(); i++) {
            banner.getChildAt(i).performClick();
            opened.add(shadowOf(main).getNextStartedActivity().toUri(0));
        }
        assertTrue(opened.toString().contains("ArticleActivity;S.aid=1;"));
        assertTrue(opened.toString().contains("GameInfoDetailActivity;S.gid=2;"));
        assertTrue(opened.toString().contains("PublishAndCollectActivity;i.type=1;"));
    }

    @Test
    public void aTapOnTheHeaderRowOpensNothing() {
        MainActivity main = home();
        ((ListView) main.findViewById(R.id.listview_frg_home)).performItemClick(null, 0, 0);
        assertNull(shadowOf(main).getNextStartedActivity());
    }

    @Test
    public void theRankTabsFillTheGridAndTheirMoreCellOpensTheRankings() {
        MainActivity main = home();
        GridView grid = main.findViewById(R.id.gridview_home_listview_header_game);
        assertEquals(12, grid.getAdapter().getCount());
        // These are parallel arrays. Tab i fills the grid with games[i] games plus a last cell
        // that opens the rankings of types[i]. For example, the hot tab shows 11 games, and its
        // cell at position 11 opens type 2.
        int[] tabs = {R.id.lin_home_listview_header_new_rank, R.id.lin_home_listview_header_hot_rank, R.id.lin_home_listview_header_tuhao};
        int[] types = {3, 2, 4};
        int[] games = {6, 11, 11};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(games[i] + 1, grid.getAdapter().getCount());
            grid.performItemClick(null, games[i], games[i]);
            assertEquals(types[i], started(main, RankingListActivity.class).getIntExtra("type", 0));
        }
        // After the loop the grid holds the last tab's games, and its first cell opens game 1.
        grid.performItemClick(null, 0, 0);
        assertEquals("1", started(main, GameInfoDetailActivity.class).getStringExtra("gid"));
    }

    @Test
    public void hotTopicsLoadMorePagesUntilTheLast() {
        MainActivity main = home();
        ListView list = main.findViewById(R.id.listview_frg_home);
        // The first page shows ten topics; after one scroll, the list holds every topic the server
        // has.
        assertEquals(10, rows(list));
        scrollToEnd(list);
        waitFor(() -> rows(list) == server.list("topics").size());
    }

    @Test
    public void theTuhaoAdShowsOnceAndOpensTheExchange() {
        MainActivity main = home();
        // The ad is looked up in the whole window rather than the tab. A click opens the exchange
        // and removes the ad, and a freshly opened home doesn't show it again.
        main.getWindow().getDecorView().findViewById(R.id.tuhao_ad_pic).performClick();
        started(main, LordMainActivity.class);
        assertNull(main.getWindow().getDecorView().findViewById(R.id.tuhao_ad_pic));
        MainActivity again = home();
        assertNull(again.getWindow().getDecorView().findViewById(R.id.tuhao_ad_pic));
    }

    @Test
    public void theLastIndexIsShownFirstOrWhenTheServerCannotBeReachedAndAFailedFirstLoadCanBeRetried() throws Exception {
        // This first load leaves a cached index behind for the offline screen to show.
        home();
        String host = ApiProvider.HOST;
        String unreachable;
        // Binding port 0 takes a free port, and closing the socket leaves nothing listening there.
        try (ServerSocket socket = new ServerSocket(0)) {
            unreachable = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        ApiProvider.HOST = unreachable;
        // Built while the server can't be reached, the screen still shows the cached index right
        // after setup.
        MainActivity offline = Robolectric.buildActivity(MainActivity.class).setup().get();
        assertTrue(StartTest.texts(offline.findViewById(R.id.listview_frg_home)).contains("暑期狂欢：每日登录送限定皮肤"));

        ApiProvider.HOST = host;
        // Trimming the server to eight topics lets a load from the server be told apart from the
        // cached ten rows by its row count.
        while (server.list("topics").size() > 8) {
            server.list("topics").remove(8);
        }
        ListView topics = Robolectric.buildActivity(MainActivity.class).setup().get().findViewById(R.id.listview_frg_home);
        waitFor(() -> rows(topics) == 8);

        // With no cache and no server, the first load fails and shows the retry text. The host is
        // restored before the retry text's parent is clicked, so the retry reaches the server.
        new File(Constants.ViewDataCachePath, Global.HomeCache).delete();
        ApiProvider.HOST = unreachable;
        MainActivity failed = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> findText(failed.getWindow().getDecorView(), "加载失败，点击屏幕重试") != null);
        ApiProvider.HOST = host;
        ((View) findText(failed.getWindow().getDecorView(), "加载失败，点击屏幕重试").getParent()).performClick();
        waitFor(() -> StartTest.texts(failed.findViewById(R.id.listview_frg_home)).contains("暑期狂欢：每日登录送限定皮肤"));
    }
}
