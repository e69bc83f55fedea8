/*
 * Robolectric tests of three search screens: ArticleSearchActivity for game "1", the older
 * GuideSearchActivity and SearchRaidersActivity. A search runs either when the search icon is
 * clicked or when the main looper is idled past the pause that follows typing. Paged results grow
 * when the list is scrolled to the end, and a new keyword replaces them. The words searched are
 * kept in a DBProvider table that the article and raiders searches share, read back with
 * getAllSearchArticleHistory.
 */
package com.britetor.kkpsy.article;

import static com.britetor.kkpsy.article.ArticleActivityTest.shown;
import static com.britetor.kkpsy.article.ArticleActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.ArticleActivity;
import com.britetor.kkpsy.activity.ArticleDetailActivity;
import com.britetor.kkpsy.activity.ArticleSearchActivity;
import com.britetor.kkpsy.activity.GuideSearchActivity;
import com.britetor.kkpsy.activity.SearchRaidersActivity;
import com.britetor.kkpsy.provider.DBProvider;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.Arrays;
import java.util.Collections;

/** The article search of a game (ArticleSearchActivity, as GuideActivity starts it), the old guide search and the raiders search. */
public class ArticleSearchTest extends AppTestCase {

    /**
     * Returns the controller rather than the activity so the history test can destroy a screen and
     * start another.
     */
    private static ActivityController<ArticleSearchActivity> search() {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleSearchActivity.class).putExtra("gid", "1");
        return Robolectric.buildActivity(ArticleSearchActivity.class, intent).setup();
    }

    private static int rows(ListView list) {
        // Result rows are the adapter count minus footers; these lists have no header.
        return list.getAdapter().getCount() - list.getFooterViewsCount();
    }

    private static String title(ListView list, int i) {
        return text(list.getAdapter().getView(i, null, list), R.id.text_view_search_raiders_title);
    }

    @Test
    public void resultsArePagedToTheEndAndOpenTheArticle() {
        ArticleSearchActivity activity = search().get();
        ListView results = activity.findViewById(R.id.listview_act_search);
        type(activity.getWindow().getDecorView(), R.id.ed_titlebar_search, "星际跑酷");
        activity.findViewById(R.id.img_titlebar_search).performClick();
        // The first keyword gives 4 results. The next search must replace them with a 10-row first
        // page rather than add to them.
        waitFor(() -> rows(results) == 4);
        // A second search that has more pages than the first one.
        type(activity.getWindow().getDecorView(), R.id.ed_titlebar_search, "快来看看");
        activity.findViewById(R.id.img_titlebar_search).performClick();
        waitFor(() -> rows(results) == 10);

        ArticleActivityTest.scrollToEnd(results);
        // The second page brings the total to 16, which is the end, so a further scroll must leave
        // 16 rows and no empty-list message.
        waitFor(() -> rows(results) == 16);
        assertEquals("新手必看：星际跑酷入门指南", title(results, 0));
        assertEquals("晒截图赢金豆，土豪红包等你来", title(results, 15));
        // The last page was reached: scrolling on asks for nothing more.
        ArticleActivityTest.scrollToEnd(results);
        settle();
        assertEquals(16, rows(results));
        assertFalse(shown(activity).contains("暂无数据"));

        // The third result opens ArticleActivity with aid "3".
        results.performItemClick(results.getAdapter().getView(2, null, results), 2, 2);
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("3", article.getStringExtra("aid"));

        // Typing another word searches it after a pause.
        type(activity.getWindow().getDecorView(), R.id.ed_titlebar_search, "金币");
        // Typing alone sends nothing until the main looper is idled one second past the pause.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        waitFor(() -> rows(results) == 1);
        assertEquals("金币最大化收集路线", title(results, 0));
    }

    @Test
    public void aSearchRightAfterTypingIsNotSentAgainAfterThePause() {
        ArticleSearchActivity activity = search().get();
        ListView results = activity.findViewById(R.id.listview_act_search);
        type(activity.getWindow().getDecorView(), R.id.ed_titlebar_search, "快来看看");
        activity.findViewById(R.id.img_titlebar_search).performClick();
        waitFor(() -> rows(results) == 10);
        // The keyword already sent by the click must not be searched again when the typing pause
        // ends, so the rows stay at 10.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        settle();
        assertEquals(10, rows(results));
    }

    @Test
    public void aPageStillComingForTheLastKeywordIsDroppedWhenANewOneIsTyped() {
        // Adds ten more articles whose titles hold the keyword, each a copy of article 1 with a
        // new aid, so that keyword has a second page to be asked for.
        for (int i = 0; i < 10; i++) {
            JsonObject article = server.find("articles", "aid", "1").deepCopy();
            article.addProperty("aid", 100 + i);
            article.addProperty("title", "快来看看" + i);
            article.addProperty("description", "");
            server.list("articles").add(article);
        }
        ArticleSearchActivity activity = search().get();
        ListView results = activity.findViewById(R.id.listview_act_search);
        type(activity.getWindow().getDecorView(), R.id.ed_titlebar_search, "快来看看");
        activity.findViewById(R.id.img_titlebar_search).performClick();
        waitFor(() -> rows(results) == 10);
        // The scroll asks for page two of the old keyword. The new keyword is typed before that
        // page is taken in, then settle() lets the old page arrive.
        ArticleActivityTest.scrollToEnd(results);
        type(activity.getWindow().getDecorView(), R.id.ed_titlebar_search, "星际跑酷");
        settle();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        // Only the 4 results for the new keyword may remain; the late page for the old keyword
        // must not be added.
        waitFor(() -> rows(results) == 4);
        assertTrue(title(results, 0).contains("星际跑酷"));
    }

    @Test
    public void anEmptyKeywordIsRefusedAndNoResultSaysSo() {
        ArticleSearchActivity activity = search().get();
        // An empty keyword is refused with a toast, and a keyword with no match shows the
        // empty-list message.
        activity.findViewById(R.id.img_titlebar_search).performClick();
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());
        type(activity.getWindow().getDecorView(), R.id.ed_titlebar_search, "没有这个词");
        activity.findViewById(R.id.img_titlebar_search).performClick();
        waitFor(() -> shown(activity).contains("暂无数据"));
    }

    @Test
    public void theHistoryIsKeptInTheDatabaseAndClearedThere() {
        DBProvider db = DBProvider.getinstance(RuntimeEnvironment.getApplication());
        ActivityController<ArticleSearchActivity> first = search();
        type(first.get().getWindow().getDecorView(), R.id.ed_titlebar_search, "金币");
        first.get().findViewById(R.id.img_titlebar_search).performClick();
        // The screen is destroyed before the table is read, so the history is checked after the
        // screen's lifecycle has ended.
        first.pause().stop().destroy();
        assertEquals(Collections.singletonList("金币"), db.getAllSearchArticleHistory());

        // The raiders search (its code sends no request) keeps its words in the same table.
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), SearchRaidersActivity.class.getName());
        ActivityController<SearchRaidersActivity> raiders = Robolectric.buildActivity(SearchRaidersActivity.class, intent).setup();
        type(raiders.get().getWindow().getDecorView(), R.id.ed_titlebar_search, "宠物");
        raiders.get().findViewById(R.id.img_titlebar_search).performClick();
        raiders.pause().stop().destroy();
        // Newest first: the raiders word comes before the earlier article search word.
        assertEquals(Arrays.asList("宠物", "金币"), db.getAllSearchArticleHistory());

        ActivityController<ArticleSearchActivity> second = search();
        assertTrue(shown(second.get()).containsAll(Arrays.asList("宠物", "金币")));
        // Clearing from the second article search empties the shared table.
        clickText(second.get().getWindow().getDecorView(), "清除搜索历史");
        second.pause().stop().destroy();
        assertTrue(db.getAllSearchArticleHistory().isEmpty());
    }

    @Test
    public void theOldGuideSearchListsResultsAndOpensTheOldDetail() {
        Intent intent = new Intent().setClassName(RuntimeEnvironment.getApplication(), GuideSearchActivity.class.getName()).putExtra("gid", "1");
        GuideSearchActivity activity = Robolectric.buildActivity(GuideSearchActivity.class, intent).setup().get();
        // The old guide search refuses an empty keyword with its own toast text.
        activity.findViewById(R.id.img_titlebar_search_search).performClick();
        assertEquals("请输入搜索内容！", ShadowToast.getTextOfLatestToast());

        type(activity.getWindow().getDecorView(), R.id.ed_titlebar_search_search, "星际跑酷");
        activity.findViewById(R.id.img_titlebar_search_search).performClick();
        ListView results = activity.findViewById(R.id.listview_act_guideSearch);
        waitFor(() -> rows(results) == 4);
        // Result titles carry the "[攻略]" prefix, and clicking the second result opens
        // ArticleDetailActivity with aid "12".
        assertTrue(text(results.getAdapter().getView(0, null, results), R.id.text_item_guide_title).startsWith("[攻略]新手必看：星际跑酷入门指南"));
        results.performItemClick(results.getAdapter().getView(1, null, results), 1, 1);
        Intent detail = shadowOf((Activity) activity).getNextStartedActivity();
        assertEquals(ArticleDetailActivity.class.getName(), detail.getComponent().getClassName());
        assertEquals("12", detail.getStringExtra("aid"));
    }
}
