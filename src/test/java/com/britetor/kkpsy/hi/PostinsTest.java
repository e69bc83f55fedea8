/*
 * Checks the topic-list screen in its three modes and the new-topic screen. The INTENT_KEY extra
 * chooses the mode: 1 for collected topics, 3 for the user's own topics with swipe delete, and 2
 * for another user's topics. The new-topic checks cover its required-field toasts and a
 * three-picture upload. openPostins builds each list screen from a type, a uid and a nickname, and
 * title reads a row's first text. Results are checked both on screen and in the test server's
 * stored topics and files.
 */
package com.britetor.kkpsy.hi;

import static com.britetor.kkpsy.hi.HiHomeTest.retry;
import static com.britetor.kkpsy.hi.HiHomeTest.shown;
import static com.britetor.kkpsy.hi.HiTabTest.row;
import static com.britetor.kkpsy.hi.HiTabTest.rows;
import static com.britetor.kkpsy.hi.HiTabTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ListView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.HiDetailActivity;
import com.britetor.kkpsy.activity.PostinsActivity;
import com.britetor.kkpsy.activity.ReleasePostisActvity;
import com.britetor.kkpsy.view.LoadMoreSwipeListView;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/**
 * Topic lists (PostinsActivity: collected, mine with swipe delete, another user's) and a new topic
 * (ReleasePostisActvity).
 */
public class PostinsTest extends AppTestCase {

    /**
     * uid and nick may be null for the collected list. For another user's list, the nickname heads
     * the screen's title.
     */
    static PostinsActivity openPostins(int type, String uid, String nick) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PostinsActivity.class)
                .putExtra("INTENT_KEY", type).putExtra("UID", uid).putExtra("NICK", nick);
        return Robolectric.buildActivity(PostinsActivity.class, intent).setup().get();
    }

    static String title(ListView list, int i) {
        // A topic row's first visible text is its title.
        return row(list, i).get(0);
    }

    @Test
    public void collectedMineAndAnotherUsersTopics() {
        loginAs("10001");
        PostinsActivity collected = openPostins(1, null, null);
        ListView list = (ListView) collected.findViewById(R.id.load_more_swipe_list_view_commen);
        waitFor(() -> rows(list) == 2);
        assertEquals("收藏的帖子", HiIntroTest.text(collected, R.id.text_titlebar_back_common_title));
        assertEquals("圣骑士什么时候出？", title(list, 0));
        // Clicking the built row view opens that topic; topic 13 is the first collected one.
        list.getAdapter().getView(0, null, list).performClick();
        assertEquals("13", started(collected, HiDetailActivity.class).getStringExtra("topicid"));

        PostinsActivity mine = openPostins(3, "10001", "酷跑小王子");
        LoadMoreSwipeListView own = (LoadMoreSwipeListView) mine.findViewById(R.id.load_more_swipe_list_view_commen);
        waitFor(() -> rows(own) == 2);
        assertEquals("发布的帖子", HiIntroTest.text(mine, R.id.text_titlebar_back_common_title));
        assertEquals("【置顶】星际跑酷官方圈版规", title(own, 0));
        // Pressing a swipe-menu action deletes topic 7 at the server and drops the list to one
        // row.
        own.performMenuItemClick(1, 0);
        waitFor(() -> rows(own) == 1);
        assertNull(server.find("topics", "ftid", "7"));
        // The remaining row is topic 1.
        own.performItemClick(null, 0, 0);
        assertEquals("1", started(mine, HiDetailActivity.class).getStringExtra("topicid"));

        PostinsActivity others = openPostins(2, "10005", "游戏达人阿杰");
        ListView theirs = (ListView) others.findViewById(R.id.load_more_swipe_list_view_commen);
        waitFor(() -> rows(theirs) == 2);
        assertEquals("游戏达人阿杰的帖子", HiIntroTest.text(others, R.id.text_titlebar_back_common_title));
        assertEquals(List.of("【精华】无尽模式破十万分心得", "新角色强度分析"), List.of(title(theirs, 0), title(theirs, 1)));
    }

    @Test
    public void anUnknownUsersTopicsOfferRetry() {
        // A uid with no user makes the load fail.
        PostinsActivity others = openPostins(2, "10099", "路人");
        waitFor(() -> shown(others, "加载失败，点击屏幕重试") != null);
        // Once a user with the new uid exists, the retry succeeds. That uid has no topics, so the
        // list shows the empty text rather than rows.
        JsonObject user = server.find("users", "uid", "10005").deepCopy();
        user.addProperty("uid", "10099");
        server.list("users").add(user);
        retry(others);
        waitFor(() -> shown(others, "暂无数据") != null);
    }

    @Test
    public void aNewTopicNeedsItsFieldsAndGoesUpWithThreePictures() throws Exception {
        loginAs("10007");
        // Topics go into forum 1, and its four categories must load before one can be picked.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ReleasePostisActvity.class).putExtra("fid", 1);
        ReleasePostisActvity release = Robolectric.buildActivity(ReleasePostisActvity.class, intent).setup().get();
        ViewGroup categories = (ViewGroup) release.findViewById(R.id.flow_layout_postis_category);
        waitFor(() -> categories.getChildCount() == 4);
        // Each press of finish checks the fields in turn (category, title, content) and toasts the
        // first one that is missing.
        release.findViewById(R.id.text_titlebar_modify_name_and_sub_finish).performClick();
        assertEquals("选择帖子类型", ShadowToast.getTextOfLatestToast());
        clickText(categories, "攻略");
        release.findViewById(R.id.text_titlebar_modify_name_and_sub_finish).performClick();
        assertEquals("输入帖子标题", ShadowToast.getTextOfLatestToast());
        type(release.getWindow().getDecorView(), R.id.edit_text_postis_title, "三张图看懂新地图");
        release.findViewById(R.id.text_titlebar_modify_name_and_sub_finish).performClick();
        assertEquals("输入帖子内容", ShadowToast.getTextOfLatestToast());
        type(release.getWindow().getDecorView(), R.id.edit_text_postis_content, "地图分三块");

        GridView grid = (GridView) release.findViewById(R.id.no_scroll_grid_view_postis_photo);
        // Tapping the grid's first cell starts the picture picker for a result. Answering it with
        // three paths under select_result grows the grid to four cells.
        grid.getAdapter().getView(0, null, grid).findViewById(R.id.image_view_release_dynamic_image).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(release).getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<String>(List.of(HiDetailTest.picture("x"), HiDetailTest.picture("y"), HiDetailTest.picture("z")));
        shadowOf(release).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        assertEquals(4, grid.getAdapter().getCount());
        release.findViewById(R.id.text_titlebar_modify_name_and_sub_finish).performClick();
        // The screen finishes only after the post has gone up.
        waitFor(release::isFinishing);
        assertEquals("发贴成功", ShadowToast.getTextOfLatestToast());
        JsonObject topic = server.find("topics", "title", "三张图看懂新地图");
        // The chosen category is stored at the server as 2.
        assertEquals("2", topic.get("category").getAsString());
        // Splitting on <img gives one more piece than there are tags, so three images in the
        // content make four pieces, and 4 - 1 = 3.
        assertEquals(3, topic.get("content").getAsString().split("<img").length - 1);
        // The picsrc field names a file the server stored, and that file must not be empty.
        assertTrue(server.file(topic.getAsJsonObject("picsrc").get("picsrc").getAsString()).length > 0);
    }
}
