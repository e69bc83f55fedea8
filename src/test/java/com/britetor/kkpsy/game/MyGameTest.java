/*
 * Checks the my-games screen for user 10002. The followed list loads three games from the server
 * and opens a zone, and the local tab lists an installed game not yet followed. Following that
 * game from its local row moves it to the followed list and the server. The swipe menu of the new
 * row moves it back.
 */
package com.britetor.kkpsy.game;

import static com.britetor.kkpsy.home.HomeTest.rows;
import static com.britetor.kkpsy.home.HomeTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.ListView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.StartTest;
import com.britetor.kkpsy.activity.GameInfoDetailActivity;
import com.britetor.kkpsy.activity.MyGameActivity;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;

/** My games (MyGameActivity): the followed games and the games on this device. */
public class MyGameTest extends AppTestCase {

    @Test
    public void gamesMoveBetweenFollowedAndLocalAndOpenTheirZone() {
        loginAs("10002");
        MyGameActivity games = Robolectric.buildActivity(MyGameActivity.class).setup().get();
        SwipeMenuListView followed = games.findViewById(R.id.listview_frg_followgame);
        waitFor(() -> rows(followed) == 3);
        followed.performItemClick(null, 0, 0);
        Intent zone = started(games, GameInfoDetailActivity.class);
        // Row 0 of the followed list is game 4, passed with its name.
        assertEquals("4 消消乐大冒险", zone.getStringExtra("gid") + " " + zone.getStringExtra("name"));

        games.findViewById(R.id.rellayout_act_mygame_local).performClick();
        ListView local = games.findViewById(R.id.listview_frg_loacalgame);
        assertEquals(1, rows(local));
        assertTrue(StartTest.texts(local.getAdapter().getView(0, null, local)).contains("星际跑酷"));
        local.getAdapter().getView(0, null, local).findViewById(R.id.text_item_localgame_follow).performClick();
        waitFor(() -> rows(followed) == 4);
        // The followed game leaves the local list, and gid 1 joins the user's games on the server.
        assertEquals(0, rows(local));
        assertTrue(server.find("users", "uid", "10002").getAsJsonArray("games").contains(new JsonPrimitive("1")));

        // Menu item 0 on row 3, the fourth and newly followed row, unfollows game 1, which then
        // reappears in the local list.
        followed.performMenuItemClick(3, 0);
        waitFor(() -> rows(local) == 1);
        assertFalse(server.find("users", "uid", "10002").getAsJsonArray("games").contains(new JsonPrimitive("1")));
    }
}
