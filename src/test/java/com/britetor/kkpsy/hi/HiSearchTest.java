/*
 * Drives the forum search screen under Robolectric against the test server's data. Typing a
 * keyword loads a first page of ten matching forums, and scrolling to the end loads the rest. A
 * keyword typed later replaces an earlier one, and an intent whose data is a game's name searches
 * without any typing. The tests use HiTabTest's static rows, scrollToEnd and started helpers to
 * count the rows between headers and footers, to ask for the next page and to read the intent a
 * click launched. addTwelveForums has to run before the activity is built, so that the first query
 * already sees the extra forums.
 */
package com.britetor.kkpsy.hi;

import static com.britetor.kkpsy.hi.HiTabTest.rows;
import static com.britetor.kkpsy.hi.HiTabTest.scrollToEnd;
import static com.britetor.kkpsy.hi.HiTabTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.net.Uri;
import android.widget.ListView;
import android.widget.TextView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.HISearchActivity;
import com.britetor.kkpsy.activity.HiHomeActivity;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The forum search (HISearchActivity): typed from the Hi tab and paged, or run at once with a
 * game's name from its zone.
 */
public class HiSearchTest extends AppTestCase {

    /**
     * Builds row i's view afresh from the adapter and reads its forum-name text; i is an adapter
     * position, so it counts any header rows the list has.
     */
    static String name(ListView list, int i) {
        return ((TextView) list.getAdapter().getView(i, null, list).findViewById(R.id.text_view_search_circle_name)).getText().toString();
    }

    /** Twelve more forums whose names hold "测试圈", more than a page of results. */
    private void addTwelveForums() {
        // The twelve copies, together with the two seeded forums that also match the keyword, give
        // fourteen hits: one full page of ten and a partial page of four.
        for (int i = 0; i < 12; i++) {
            // deepCopy leaves the stored forum 4 unchanged while the copy gets a fresh fid of 20
            // to 31 and its own name.
            JsonObject forum = server.find("forums", "fid", "4").deepCopy();
            forum.addProperty("fid", 20 + i);
            forum.addProperty("name", "测试圈" + i);
            server.list("forums").add(forum);
        }
    }

    @Test
    public void typingSearchesForumsByNameAndPagesThatKeyword() {
        addTwelveForums();
        HISearchActivity search = Robolectric.buildActivity(HISearchActivity.class).setup().get();
        ListView list = (ListView) search.findViewById(R.id.listview_act_search);
        // Searching with an empty field only shows a toast and loads nothing.
        search.findViewById(R.id.img_titlebar_search).performClick();
        assertEquals("请输入搜索关键词", ShadowToast.getTextOfLatestToast());

        type(search.getWindow().getDecorView(), R.id.ed_titlebar_search, "圈");
        // The first page holds ten rows, and the scroll to the end brings the list to 14, that is
        // 10 + 4.
        waitFor(() -> rows(list) == 10);
        assertEquals("星际跑酷官方圈", name(list, 0));
        scrollToEnd(list);
        waitFor(() -> rows(list) == 14);
        for (int i = 0; i < 14; i++) {
            assertTrue(name(list, i).contains("圈"));
        }
        // A further scroll after the last, short page must add nothing; settle lets any stray
        // request finish before the count is checked.
        scrollToEnd(list);
        settle();
        assertEquals(14, rows(list));

        // Clicking row 1 opens that forum's home, with the forum's id in the forumid extra.
        list.getAdapter().getView(1, null, list).performClick();
        assertEquals(2, started(search, HiHomeActivity.class).getIntExtra("forumid", 0));
    }

    @Test
    public void onlyTheLastKeywordTypedIsListed() {
        addTwelveForums();
        HISearchActivity search = Robolectric.buildActivity(HISearchActivity.class).setup().get();
        ListView list = (ListView) search.findViewById(R.id.listview_act_search);
        type(search.getWindow().getDecorView(), R.id.ed_titlebar_search, "圈");
        // The second keyword is typed before any reply is checked, so the list must hold only hits
        // for the later keyword; settle waits out any late reply to the first keyword that could
        // append to it.
        type(search.getWindow().getDecorView(), R.id.ed_titlebar_search, "测试圈");
        waitFor(() -> rows(list) > 0);
        settle();
        assertEquals(10, rows(list));
        for (int i = 0; i < 10; i++) {
            assertTrue(name(list, i).startsWith("测试圈"));
        }
    }

    @Test
    public void aGamesNameSearchesAtOnce() {
        // The game's name travels as the intent's data URI; with it set, the screen searches at
        // once and its keyword field is not focusable.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HISearchActivity.class).setData(Uri.parse("星际跑酷"));
        HISearchActivity search = Robolectric.buildActivity(HISearchActivity.class, intent).setup().get();
        ListView list = (ListView) search.findViewById(R.id.listview_act_search);
        waitFor(() -> rows(list) == 1);
        assertFalse(search.findViewById(R.id.ed_titlebar_search).isFocusable());
        assertEquals("星际跑酷", ((TextView) list.getAdapter().getView(0, null, list).findViewById(R.id.text_view_search_circle_game)).getText().toString());
    }
}
