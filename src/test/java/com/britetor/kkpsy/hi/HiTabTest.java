/*
 * Opens the main screen on its Hi tab and checks what the test server fills it with. This covers
 * the recommended forums to join, the user's own forums grid, and the essence topic list that
 * pages in on scroll. The static helpers scrollToEnd, rows, row and started are shared with the
 * other forum tests in the package. The controller kept in opened lets closeScreen tear the screen
 * down after each test, so tests open the tab through openHiTab rather than building MainActivity
 * directly.
 */
package com.britetor.kkpsy.hi;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.StartTest;
import com.britetor.kkpsy.activity.HISearchActivity;
import com.britetor.kkpsy.activity.HiDetailActivity;
import com.britetor.kkpsy.activity.HiHomeActivity;
import com.britetor.kkpsy.activity.MainActivity;
import com.britetor.kkpsy.activity.PostinsActivity;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * The Hi tab (嗨圈): my forums, the recommended forums to join, the essence topics and the entries
 * to search and collected topics.
 */
public class HiTabTest extends AppTestCase {

    /**
     * Set by openHiTab; it stays null in tests that never open the tab, which is the case
     * closeScreen checks for.
     */
    private ActivityController<MainActivity> opened;

    /** Destroys the screen, which unregisters its tabs from EventBus, so later tests' events don't reach them. */
    @After
    public void closeScreen() {
        if (opened != null) {
            opened.pause().stop().destroy();
        }
    }

    MainActivity openHiTab() {
        opened = Robolectric.buildActivity(MainActivity.class).setup();
        // The main screen opens on another tab; clicking the bottom Hi button switches to the
        // forum tab and starts its loads.
        opened.get().findViewById(R.id.rel_act_main_bottom_hi).performClick();
        return opened.get();
    }

    /** Scrolls the list so that its last row shows, which asks a load-more list for the next page. */
    static void scrollToEnd(ListView list) {
        // Calls the list's own scroll callbacks directly, since the list is its own listener.
        // Reporting every row as visible and then an idle state is what triggers load-more, with
        // no real layout or fling needed.
        int count = list.getAdapter().getCount();
        ((AbsListView.OnScrollListener) list).onScroll(list, 0, count, count);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** The rows of the list between its headers and footers. */
    static int rows(ListView list) {
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    /** The visible texts of row i (headers left out). */
    static List<String> row(ListView list, int i) {
        // Shifts i by the header count because adapter positions include the headers. The result
        // is the row's texts in view order, and the tests read a topic's title at index 2.
        return StartTest.texts(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list));
    }

    /** The intent the activity started last, which must be for the screen class. */
    static Intent started(android.app.Activity activity, Class<?> screen) {
        // getNextStartedActivity removes the intent from the shadow's queue, so each call checks
        // the next launch; if nothing was started, the call fails with a NullPointerException
        // rather than an assertion.
        Intent next = shadowOf(activity).getNextStartedActivity();
        assertEquals(screen.getName(), next.getComponent().getClassName());
        return next;
    }

    @Test
    public void joiningARecommendedForumMovesItToMyForums() {
        // User 10007 starts in one forum and has two recommended forums; the counts below depend
        // on that seeded data.
        loginAs("10007");
        MainActivity main = openHiTab();
        LinearLayout recommended = (LinearLayout) main.findViewById(R.id.lin_hi_listview_header_recommend_hiquan);
        GridView mine = (GridView) main.findViewById(R.id.gridview_hi_listview_header);
        ListView topics = (ListView) main.findViewById(R.id.listview_frg_hi);
        waitFor(() -> recommended.getChildCount() == 2);
        assertEquals(1, mine.getAdapter().getCount());
        assertTrue(StartTest.texts(recommended).containsAll(List.of("王者之剑交流圈", "二次元同好会", "4成员(女生25%)")));
        assertEquals(3, rows(topics));
        assertEquals("【置顶】星际跑酷官方圈版规", row(topics, 0).get(2));

        // Joining through the first recommended card removes it from the recommendations and adds
        // one cell to my forums. It also records the user on forum 2 at the server, while the
        // topic list keeps its three rows.
        findText(recommended.getChildAt(0), "加入").performClick();
        waitFor(() -> recommended.getChildCount() == 1);
        assertEquals("加入嗨圈成功", ShadowToast.getTextOfLatestToast());
        assertEquals(2, mine.getAdapter().getCount());
        assertTrue(server.find("forums", "fid", "2").toString().contains("\"uid\":\"10007\""));
        assertEquals(3, rows(topics));

        // performItemClick with a null view passes only the position, so grid position 1 is the
        // newly joined forum 2.
        mine.performItemClick(null, 1, 0);
        assertEquals(2, started(main, HiHomeActivity.class).getIntExtra("forumid", 0));
        // Position getHeaderViewsCount() is the first topic row, just after the list's headers.
        topics.performItemClick(null, topics.getHeaderViewsCount(), 0);
        assertEquals("1", started(main, HiDetailActivity.class).getStringExtra("topicid"));
        main.findViewById(R.id.edit_text_hi_search).performClick();
        started(main, HISearchActivity.class);
        main.findViewById(R.id.text_view_hi_fragment_collect_postis).performClick();
        // The collected-topics entry opens the topic lists with list type 1.
        assertEquals(1, started(main, PostinsActivity.class).getIntExtra("INTENT_KEY", 0));
    }

    @Test
    public void essenceTopicsPageToTheEnd() {
        // Makes ten essence copies of topic 9, each with its own id, title and a creation second
        // from 0 to 9. Together with the three topics already listed they make a full page of ten
        // and a second page of three.
        for (int i = 0; i < 10; i++) {
            JsonObject topic = server.find("topics", "ftid", "9").deepCopy();
            topic.addProperty("ftid", "" + (100 + i));
            topic.addProperty("essence", "1");
            topic.addProperty("title", "精华" + i);
            topic.addProperty("createtime", "2024-01-01 00:00:0" + i);
            server.list("topics").add(topic);
        }
        MainActivity main = openHiTab();
        ListView topics = (ListView) main.findViewById(R.id.listview_frg_hi);
        waitFor(() -> rows(topics) == 10);
        // Without a login, this my-forums header is gone.
        assertEquals(View.GONE, main.findViewById(R.id.lin_hi_listview_header_hiquan).getVisibility());
        scrollToEnd(topics);
        waitFor(() -> rows(topics) == 13);
        List<String> titles = new ArrayList<String>();
        for (int i = 0; i < 13; i++) {
            titles.add(row(topics, i).get(2));
        }
        // All thirteen titles differ, so the second page neither repeated nor overlapped the
        // first.
        assertEquals(13, titles.stream().distinct().count());
        // Scrolling past the last page adds nothing and leaves no loading text behind.
        scrollToEnd(topics);
        settle();
        assertEquals(13, rows(topics));
        assertFalse(StartTest.texts(topics).contains("加载中"));
    }
}
