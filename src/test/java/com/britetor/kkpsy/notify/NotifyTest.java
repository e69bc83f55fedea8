/*
 * Tests the Notify tab of MainActivity, reading the notice and session lists through their
 * adapters. rows() joins each data row's texts with "|". colours() reads each row's background
 * colour, where RED marks unread and WHITE read. Both use views(), which skips footer rows.
 * scrollToEnd() fakes reaching the list's end to load the next page. The tests check paging, that
 * leaving the tab marks the user's notices read on the server, that the tab asks for a login
 * first, and that leaving a chat marks its session read both in the list and on the server.
 */
package com.britetor.kkpsy.notify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.StartTest;
import com.britetor.kkpsy.activity.ConversationActivity;
import com.britetor.kkpsy.activity.LoginActivity;
import com.britetor.kkpsy.activity.MainActivity;
import com.britetor.kkpsy.model.User;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The Notify tab (behind the login): the system notices, paged and read once the tab is left, and
 * the chat sessions, one per partner, read once their chat is left.
 */
public class NotifyTest extends AppTestCase {
    /**
     * ARGB values with full alpha, since ColorDrawable.getColor() returns the colour including
     * alpha.
     */
    static final int RED = 0xFFFDEDED;
    static final int WHITE = 0xFFFFFFFF;

    @Test
    public void noticesArePagedAndMarkedReadWhenTheTabIsLeft() {
        loginAs("10001");
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rel_act_main_bottom_notify).performClick();
        ListView list = (ListView) main.findViewById(R.id.listview_frg_msg);
        // The first page holds 10 notices, of which the first two are unread.
        waitFor(() -> rows(list).size() == 10);
        assertEquals("欢迎加入酷酷跑游戏圈！", rows(list).get(0));
        assertEquals(Arrays.asList(RED, RED, WHITE), colours(list, R.id.layout_item_msg_bg).subList(0, 3));

        // Reaching the end loads the next page, and the list grows from 10 to 12 rows.
        scrollToEnd(list);
        waitFor(() -> rows(list).size() == 12);
        assertEquals("土豪红包活动开始啦", rows(list).get(11));

        // Leaving the tab marks the notices read. The rows turn white, and on the server only user
        // 10001's notices change to unsealed 1, while other users' notices stay 0.
        main.findViewById(R.id.rel_act_main_bottom_home).performClick();
        waitFor(() -> !colours(list, R.id.layout_item_msg_bg).contains(RED));
        for (JsonElement notice : server.list("notices")) {
            String uid = notice.getAsJsonObject().get("uid").getAsString();
            assertEquals(uid.equals("10001") ? 1 : 0, notice.getAsJsonObject().get("unsealed").getAsInt());
        }
    }

    @Test
    public void theTabAsksForALoginFirst() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rel_act_main_bottom_notify).performClick();

        Intent login = shadowOf(main).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Home stays the selected tab after the redirect to the login screen.
        assertTrue(main.findViewById(R.id.img_act_main_bottom_home).isSelected());
    }

    @Test
    public void sessionsShowEachPartnersLastMessageAndAChatLeftIsRead() {
        loginAs("10001");
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        MainActivity main = controller.get();
        main.findViewById(R.id.rel_act_main_bottom_notify).performClick();
        main.findViewById(R.id.text_frg_notify_session).performClick();
        ListView list = (ListView) main.findViewById(R.id.listview_frg_session);
        waitFor(() -> rows(list).size() == 3);
        assertEquals(Arrays.asList("06-20|樱花飘落|嗨~", "06-20|暗夜骑士|有空一起组队", "06-20|萌萌哒小仙女|不见不散"), rows(list));
        assertEquals(Arrays.asList(RED, RED, RED), colours(list, R.id.layout_item_session_bg));

        // Tapping row 1 starts the chat with that row's partner, uid 10003, passed as a User
        // extra.
        list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals("10003", ((User) intent.getSerializableExtra("user_info")).getUid());
        ConversationActivity chat = Robolectric.buildActivity(ConversationActivity.class, intent).setup().get();
        ListView chatList = (ListView) chat.findViewById(R.id.listview_act_conversation);
        waitFor(() -> chatList.getAdapter().getCount() == 3);
        // Back finishes the chat. The session row turns white at once, while the server update of
        // message 15 to unsealed 1 is awaited; message 11 stays unread.
        chat.findViewById(R.id.img_titlebar_back).performClick();

        assertTrue(chat.isFinishing());
        assertEquals(Arrays.asList(RED, WHITE, RED), colours(list, R.id.layout_item_session_bg));
        waitFor(() -> server.find("messages", "imid", "15").get("unsealed").getAsInt() == 1);
        assertEquals(0, server.find("messages", "imid", "11").get("unsealed").getAsInt());
    }

    /** The texts of the list's data rows, as its adapter draws them. */
    static List<String> rows(ListView list) {
        List<String> rows = new ArrayList<String>();
        // Each row's texts are joined with "|", for example "06-20|name|last message".
        for (View row : views(list)) {
            rows.add(String.join("|", StartTest.texts(row)));
        }
        return rows;
    }

    static List<Integer> colours(ListView list, int background) {
        List<Integer> colours = new ArrayList<Integer>();
        for (View row : views(list)) {
            // Each row's background must be a ColorDrawable, or the cast fails.
            colours.add(((ColorDrawable) row.findViewById(background).getBackground()).getColor());
        }
        return colours;
    }

    private static List<View> views(ListView list) {
        List<View> views = new ArrayList<View>();
        // Footer views are subtracted so that only data rows are drawn. A list with no adapter
        // counts as empty.
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getFooterViewsCount();
        for (int i = 0; i < count; i++) {
            views.add(list.getAdapter().getView(i, null, list));
        }
        return views;
    }

    /** The user scrolls to the list's last row and lets go. */
    static void scrollToEnd(ListView list) {
        // Calls the list's own scroll listener as if items 0 to count were all visible, then
        // reports the scroll as idle. The cast requires the ListView itself to implement
        // OnScrollListener.
        int count = list.getAdapter().getCount();
        ((AbsListView.OnScrollListener) list).onScroll(list, 0, count, count);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }
}
