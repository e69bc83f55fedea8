/*
 * Checks the guide screen, whose pager gets one page per category of a game's guides, and the
 * news-and-events list. The guide helper builds GuideActivity from a gid extra alone. The tests
 * wait for the pager adapter or a list to fill from the server and open an article from a row. The
 * second test makes the first load fail by pointing ApiProvider.HOST at a closed port, restores
 * it, and retries.
 */
package com.britetor.kkpsy.game;

import static com.britetor.kkpsy.home.HomeTest.rows;
import static com.britetor.kkpsy.home.HomeTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ListView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.StartTest;
import com.britetor.kkpsy.activity.ArticleActivity;
import com.britetor.kkpsy.activity.GuideActivity;
import com.britetor.kkpsy.activity.NewsAndEventActivity;
import com.britetor.kkpsy.adapter.GuidePagerAdapter;
import com.britetor.kkpsy.provider.ApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.Arrays;

/** A game's guides (GuideActivity with a GuideFragment per category) and its news and events. */
public class GuideTest extends AppTestCase {

    private GuideActivity guide(String gid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), GuideActivity.class).putExtra("gid", gid);
        return Robolectric.buildActivity(GuideActivity.class, intent).setup().get();
    }

    @Test
    public void everyCategoryIsATabListingItsGuidesWhichOpen() {
        GuideActivity guide = guide("1");
        ViewPager pager = guide.findViewById(R.id.viewpager_act_guide);
        // Game 1 has three categories, so three pages and three tab titles.
        waitFor(() -> pager.getAdapter().getCount() == 3);
        assertTrue(StartTest.texts(guide.findViewById(R.id.tabs_act_guide)).containsAll(Arrays.asList("新手入门", "进阶技巧", "高手心得")));
        // A short idle lets the pager attach the first fragment, so getItem(0).getView() has a
        // list to find.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        ListView list = ((GuidePagerAdapter) pager.getAdapter()).getItem(0).getView().findViewById(R.id.listview_act_newsevent);
        waitFor(() -> rows(list) == 4);
        assertTrue(StartTest.texts(list.getAdapter().getView(0, null, list)).toString().contains("[攻略]新手必看：星际跑酷入门指南"));
        list.performItemClick(null, 0, 0);
        assertEquals("1", started(guide, ArticleActivity.class).getStringExtra("aid"));
    }

    @Test
    public void aGameWithoutCategoriesHasOneTabAndAFailedLoadCanBeRetried() throws Exception {
        String host = ApiProvider.HOST;
        // Port 0 asks the system for any free port; the socket closes when the try ends, so
        // nothing listens there and requests to that HOST fail to connect.
        try (ServerSocket socket = new ServerSocket(0)) {
            ApiProvider.HOST = "http://127.0.0.1:" + socket.getLocalPort() + "/";
        }
        GuideActivity guide = guide("9");
        waitFor(() -> findText(guide.getWindow().getDecorView(), "加载失败，点击屏幕重试") != null);
        // HOST is put back before the retry tap, so the second load reaches the test server.
        ApiProvider.HOST = host;
        ((View) findText(guide.getWindow().getDecorView(), "加载失败，点击屏幕重试").getParent()).performClick();
        ViewPager pager = guide.findViewById(R.id.viewpager_act_guide);
        // Game 9 has no categories, so a single page titled 全部 appears and the tab strip is
        // hidden.
        waitFor(() -> pager.getAdapter().getCount() == 1);
        assertEquals("全部", pager.getAdapter().getPageTitle(0));
        assertEquals(View.GONE, guide.findViewById(R.id.tabs_act_guide).getVisibility());
    }

    @Test
    public void newsAndEventsListTheGamesNewsAndSayWhenThereIsNone() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), NewsAndEventActivity.class).putExtra("gid", "1");
        NewsAndEventActivity news = Robolectric.buildActivity(NewsAndEventActivity.class, intent).setup().get();
        ListView list = news.findViewById(R.id.listview_act_newsevent);
        waitFor(() -> rows(list) == 5);
        list.performItemClick(null, 0, 0);
        assertEquals("12", started(news, ArticleActivity.class).getStringExtra("aid"));

        // The same Intent object is reused with gid overwritten to 9; with no news the list shows
        // its empty text instead of rows.
        NewsAndEventActivity none = Robolectric.buildActivity(NewsAndEventActivity.class, intent.putExtra("gid", "9")).setup().get();
        waitFor(() -> findText(none.getWindow().getDecorView(), "没有新闻活动记录") != null);
    }
}
