/*
 * Drives HiDetailActivity under Robolectric against the stub server from AppTestCase. Each test
 * opens a topic through the "topicid" extra. It waits with waitFor until the asynchronous load
 * shows a given text or row count. It then acts through clicks, dialogs and hand-fed activity
 * results, and checks both the screen and the records the server stored. The static helpers read
 * the header and floor rows, and picture is also borrowed by HiIntroTest.
 */
package com.britetor.kkpsy.hi;

import static com.britetor.kkpsy.hi.HiHomeTest.retry;
import static com.britetor.kkpsy.hi.HiHomeTest.shown;
import static com.britetor.kkpsy.hi.HiTabTest.rows;
import static com.britetor.kkpsy.hi.HiTabTest.scrollToEnd;
import static com.britetor.kkpsy.hi.HiTabTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Looper;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.StartTest;
import com.britetor.kkpsy.activity.HiDetailActivity;
import com.britetor.kkpsy.activity.HiHomeActivity;
import com.britetor.kkpsy.activity.LoginActivity;
import com.britetor.kkpsy.activity.RewardActivity;
import com.britetor.kkpsy.find.FindTabTest;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

/**
 * A topic's detail (HiDetailActivity): its body and paged floors, replies with pictures, praise,
 * collect, join, report, share to my feed and reward.
 */
public class HiDetailTest extends AppTestCase {

    /** A picture on the device, as the image picker returns it. */
    static String picture(String name) throws IOException {
        // createTempFile gives a fresh file on each call; the name only varies its prefix.
        File file = File.createTempFile("pic" + name, ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            // Writes a real 40×30 PNG so an upload sends non-empty bytes, which the reply test
            // checks through server.file(...).length > 0.
            Bitmap.createBitmap(40, 30, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    static HiDetailActivity openTopic(String ftid) {
        // The topic id travels as a String extra under "topicid", the key HiHomeTest reads back
        // from the intent it starts.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HiDetailActivity.class).putExtra("topicid", ftid);
        // setup() runs the screen through create, start and resume, so its first load has begun;
        // callers still poll with waitFor for the data.
        return Robolectric.buildActivity(HiDetailActivity.class, intent).setup().get();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static String text(Activity activity, int id) {
        return text(activity.getWindow().getDecorView(), id);
    }

    static View row(HiDetailActivity detail, int i) {
        ListView list = (ListView) detail.findViewById(R.id.listview_act_hi_detail);
        // Asks the adapter for position i + 1, skipping its first position, so row 0 is the first
        // floor. A fresh view is built on each call, so it reflects the adapter's data at that
        // moment.
        return list.getAdapter().getView(i + 1, null, list);
    }

    /** Types the comment into the send dialog and sends it. */
    static void send(String comment) {
        // Takes the most recently shown dialog, so it must follow the click that opens the send
        // dialog and come before any other dialog appears.
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.edit_view_send_comment, comment);
        dialog.findViewById(R.id.text_view_send_comment).performClick();
    }

    static List<String> texts(View view) {
        return StartTest.texts(view);
    }

    @Test
    public void aTopicShowsItsBodyAndPagesItsFloors() {
        HiDetailActivity detail = openTopic("1");
        // Waiting on the title means the header is bound; the other header fields are then read
        // without waiting.
        waitFor(() -> "【置顶】星际跑酷官方圈版规".equals(text(detail, R.id.text_header_hi_detail_title)));
        assertEquals("342人查看", text(detail, R.id.text_header_hi_detail_browse));
        assertEquals("来自嗨圈：星际跑酷官方圈", text(detail, R.id.text_header_hi_detail_author));
        assertEquals(4, ((ViewGroup) detail.findViewById(R.id.lin_header_hi_detail_content)).getChildCount());
        assertEquals("回复 15", text(detail, R.id.img_header_hi_detail_reply));
        ListView list = (ListView) detail.findViewById(R.id.listview_act_hi_detail);
        // The first page holds 10 floors; scrolling to the end loads the next page, bringing the
        // topic's 12.
        assertEquals(10, rows(list));
        assertEquals("沙发！", text(row(detail, 0), R.id.text_item_hi_detail_content));
        assertEquals("[酷跑小王子：欢迎欢迎, 樱花飘落：好快的手速]", texts(row(detail, 0).findViewById(R.id.lin_item_hi_detail_reply)).toString());

        scrollToEnd(list);
        waitFor(() -> rows(list) == 12);
        assertEquals("同问", text(row(detail, 10), R.id.text_item_hi_detail_content));
        // A second scroll on the last page must not add or repeat rows, so after settle() the
        // count stays 12.
        scrollToEnd(list);
        settle();
        assertEquals(12, rows(list));

        detail.findViewById(R.id.text_header_hi_detail_author).performClick();
        // The author line links to the topic's forum, passing forumid 1 as an int extra.
        assertEquals(1, started(detail, HiHomeActivity.class).getIntExtra("forumid", 0));
    }

    @Test
    public void aRefreshAfterPagingShowsEachFloorOnce() throws Exception {
        HiDetailActivity detail = openTopic("1");
        ListView list = (ListView) detail.findViewById(R.id.listview_act_hi_detail);
        waitFor(() -> rows(list) == 10);
        scrollToEnd(list);
        waitFor(() -> rows(list) == 12);
        FindTabTest.pullToRefresh((SwipeRefreshLayout) detail.findViewById(R.id.swipeRefreshlayout_act_hi_detail));
        // Waits for any change from 12 before asserting exactly 10. A refresh that appended
        // instead of replacing would fail on the count rather than time out.
        waitFor(() -> rows(list) != 12);
        assertEquals(10, rows(list));
        assertEquals("沙发！", text(row(detail, 0), R.id.text_item_hi_detail_content));
    }

    @Test
    public void aMemberRepliesWithPicturesAnswersAFloorAndDeletesItsReply() throws Exception {
        loginAs("10007");
        HiDetailActivity detail = openTopic("1");
        waitFor(() -> "回复 15".equals(text(detail, R.id.img_header_hi_detail_reply)));
        detail.findViewById(R.id.rel_act_hi_detail_bottom).performClick();
        // The send dialog's picture button starts the image picker for a result, which the test
        // answers itself with two generated PNG paths.
        ShadowDialog.getLatestDialog().findViewById(R.id.img_act_hi_detail_bottom).performClick();
        ShadowActivity.IntentForResult picker = shadowOf(detail).getNextStartedActivityForResult();
        ArrayList<String> paths = new ArrayList<String>(List.of(picture("a"), picture("b")));
        // The paths go under "select_result", the key the picker returns them under.
        shadowOf(detail).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        send("我来晒图");
        // The header count moving from 15 to 16 shows the upload and the post have finished.
        waitFor(() -> "回复 16".equals(text(detail, R.id.img_header_hi_detail_reply)));
        assertEquals("我来晒图", text(row(detail, 0), R.id.text_item_hi_detail_content));
        assertEquals(2, ((ViewGroup) row(detail, 0).findViewById(R.id.lin_item_hi_detail_pic)).getChildCount());
        JsonObject posted = server.find("posts", "content", "我来晒图");
        // Every stored image must name a file the server received with content.
        for (JsonElement pic : posted.getAsJsonArray("images")) {
            assertTrue(server.file(pic.getAsJsonObject().get("picsrc").getAsString()).length > 0);
        }

        // "学习了" (row 3 now) has no reply yet.
        ListView list = (ListView) detail.findViewById(R.id.listview_act_hi_detail);
        // performItemClick takes adapter position and id; 4 is row 3 plus the one position row()
        // skips. Tapping a floor opens the send dialog aimed at that floor.
        list.performItemClick(row(detail, 3), 4, 4);
        send("同感");
        waitFor(() -> "回复 17".equals(text(detail, R.id.img_header_hi_detail_reply)));
        assertEquals("[风之旅人：同感]", texts(row(detail, 3).findViewById(R.id.lin_item_hi_detail_reply)).toString());
        // The stored answer carries pid "3", so it was filed under that floor and not posted as a
        // new one.
        assertEquals("3", server.find("posts", "content", "同感").get("pid").getAsString());

        row(detail, 0).findViewById(R.id.text_item_hi_detail_delete).performClick();
        // Deleting asks for confirmation, and only the dialog's confirm button sends it.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_delete).performClick();
        // The count going back to 16, not 15, shows only the picture reply was removed.
        waitFor(() -> "回复 16".equals(text(detail, R.id.img_header_hi_detail_reply)));
        assertEquals("沙发！", text(row(detail, 0), R.id.text_item_hi_detail_content));
        assertNull(server.find("posts", "content", "我来晒图"));
    }

    @Test
    public void aMemberPraisesCollectsSharesReportsRewardsAndJoins() {
        loginAs("10007");
        HiDetailActivity detail = openTopic("1");
        waitFor(() -> "3个赞".equals(text(detail, R.id.text_item_header_hi_detail_praise)));
        detail.findViewById(R.id.text_item_header_hi_detail_praise).performClick();
        waitFor(() -> "4个赞".equals(text(detail, R.id.text_item_header_hi_detail_praise)));
        detail.findViewById(R.id.text_item_header_hi_detail_praise).performClick();
        // A second praise gets the already-praised toast.
        waitFor(() -> "你已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        // Praising a floor goes through its reply-count view. The view's text becomes "1" and it
        // is disabled so it can't be tapped again.
        row(detail, 1).findViewById(R.id.text_item_hi_detail_reply_num).performClick();
        waitFor(() -> "1".equals(text(row(detail, 1), R.id.text_item_hi_detail_reply_num)));
        assertFalse(row(detail, 1).findViewById(R.id.text_item_hi_detail_reply_num).isEnabled());

        View collect = detail.findViewById(R.id.img_titlebar_hi_detail_collect);
        collect.performClick();
        waitFor(collect::isSelected);
        assertTrue(server.find("users", "uid", "10007").getAsJsonArray("followtopic").toString().contains("\"1\""));
        collect.performClick();
        // Waiting for enabled as well as unselected ensures the cancel request has completed
        // before the toast is read.
        waitFor(() -> !collect.isSelected() && collect.isEnabled());
        assertEquals("取消收藏成功", ShadowToast.getTextOfLatestToast());

        detail.findViewById(R.id.img_titlebar_hi_detail_share).performClick();
        // The share dialog's feed option stores a feed for user 10007 with ftid "1".
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_share_dynamic).performClick();
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("1", server.find("feeds", "uid", "10007").get("ftid").getAsString());
        detail.findViewById(R.id.img_titlebar_hi_detail_share).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_share_inform).performClick();
        // Reporting is a second dialog opened from the share dialog; its ad option stores reason
        // "广告".
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_inform_ad).performClick();
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("广告", server.find("reports", "ftid", "1").get("reason").getAsString());

        detail.findViewById(R.id.text_item_header_hi_detail_reward).performClick();
        // Reward starts RewardActivity for a result. The test builds that screen itself and hands
        // its result back.
        ShadowActivity.IntentForResult ask = shadowOf(detail).getNextStartedActivityForResult();
        assertEquals(RewardActivity.class.getName(), ask.intent.getComponent().getClassName());
        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class, ask.intent).setup().get();
        reward.findViewById(R.id.rb_act_reward_two).performClick();
        reward.findViewById(R.id.text_act_reward_reward).performClick();
        waitFor(() -> {
            // Each poll advances the main looper's clock by 200 ms, so work the reward screen
            // posts with a delay runs before isFinishing is checked.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(200));
            return reward.isFinishing();
        });
        // Passes the reward screen's own result code and intent back, as the framework would when
        // it finishes.
        shadowOf(detail).receiveResult(ask.intent, shadowOf(reward).getResultCode(), shadowOf(reward).getResultIntent());
        // One reward with the second option gives "1个赏", 100 beans, and a flow entry naming the
        // giver.
        assertEquals("1个赏", text(detail, R.id.text_item_header_hi_detail_reward));
        assertEquals("100", text(detail, R.id.text_item_header_hi_detail_bean));
        assertEquals("[风之旅人打赏100豆币]", texts(detail.findViewById(R.id.flow_item_header_hi_detail)).toString());

        HiDetailActivity event = openTopic("7");
        View join = event.findViewById(R.id.img_act_hi_detail_add_friend);
        waitFor(() -> join.getVisibility() == View.VISIBLE);
        join.performClick();
        waitFor(join::isSelected);
        assertEquals("加入成功", ShadowToast.getTextOfLatestToast());
        assertTrue(server.find("topics", "ftid", "7").getAsJsonArray("joins").toString().contains("10007"));
    }

    @Test
    public void aMissingTopicOffersRetryAndStrangersAreAskedToLogIn() {
        HiDetailActivity detail = openTopic("99");
        // The stub data has no topic 99, so the load fails and the retry layer appears.
        waitFor(() -> shown(detail, "加载失败，点击屏幕重试") != null);
        // Cloning topic 4 under ftid 99 makes the same request succeed on retry; deepCopy leaves
        // topic 4 unchanged.
        JsonObject topic = server.find("topics", "ftid", "4").deepCopy();
        topic.addProperty("ftid", "99");
        server.list("topics").add(topic);
        retry(detail);
        waitFor(() -> "求一个靠谱的车队".equals(text(detail, R.id.text_header_hi_detail_title)));
        // The cloned topic brings no floors, so the list is empty.
        assertEquals(0, rows((ListView) detail.findViewById(R.id.listview_act_hi_detail)));
        detail.findViewById(R.id.text_item_header_hi_detail_praise).performClick();
        // No login happens in this test, so praise must send the user to LoginActivity.
        started(detail, LoginActivity.class);
    }
}
