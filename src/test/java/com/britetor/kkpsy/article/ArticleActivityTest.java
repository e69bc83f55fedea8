/*
 * Robolectric tests that drive ArticleActivity against the in-process test server from
 * AppTestCase, then check both the screen and the server's stored JSON records. open starts the
 * activity with an "aid" extra and blocks until it shows either the load-failure text or a filled
 * header. The helpers header, row and rows read the comment ListView through its adapter, where
 * position 0 is the header and comment i sits at position i + 1. Tests that need a session call
 * loginAs first, then click views, poll with waitFor and assert on toasts, started intents and
 * server records. The other article tests reuse the static helpers.
 */
package com.britetor.kkpsy.article;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.StartTest;
import com.britetor.kkpsy.activity.ArticleActivity;
import com.britetor.kkpsy.activity.LoginActivity;
import com.britetor.kkpsy.activity.PlayerActivity;
import com.britetor.kkpsy.activity.RewardActivity;
import com.britetor.kkpsy.activity.TouchViewPagerActivity;
import com.britetor.kkpsy.find.FindTabTest;
import com.britetor.kkpsy.provider.ApiProvider;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import cn.sharesdk.framework.Platform;
import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import javax.imageio.ImageIO;

/** The article detail (ArticleActivity), as the home page's rows start it with "aid". */
public class ArticleActivityTest extends AppTestCase {
    /**
     * Set by each call to open and replaced by the next one; kept so
     * aRewardShowsInTheRewardRowOnReturn can pause and stop the same activity and later restart
     * and resume it.
     */
    private ActivityController<ArticleActivity> controller;

    private ArticleActivity open(String aid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), ArticleActivity.class).putExtra("aid", aid);
        controller = Robolectric.buildActivity(ArticleActivity.class, intent).setup();
        ArticleActivity activity = controller.get();
        // Either outcome ends the wait, so open("999") also returns. More than three texts in the
        // header means the article's fields were bound.
        waitFor(() -> shown(activity).contains("加载失败，点击屏幕重试") || StartTest.texts(header(activity)).size() > 3);
        return activity;
    }

    /**
     * Every text under the window's decor view, used to look for whole-screen messages such as the
     * load-failure text.
     */
    static List<String> shown(Activity activity) {
        return StartTest.texts(activity.getWindow().getDecorView());
    }

    static View header(Activity activity) {
        ListView list = activity.findViewById(R.id.listview_act_hi_detail);
        // Asks the adapter for position 0, the header, so the view reflects the current data
        // whether or not the list has laid it out.
        return list.getAdapter().getView(0, null, list);
    }

    /** The comment row at index i (0 = the first comment), as the list shows it. */
    static View row(Activity activity, int i) {
        ListView list = activity.findViewById(R.id.listview_act_hi_detail);
        // Adds 1 to skip the header. For example, row(activity, 8) reads adapter position 9, which
        // is the ninth comment.
        return list.getAdapter().getView(i + 1, null, list);
    }

    static int rows(Activity activity) {
        ListView list = activity.findViewById(R.id.listview_act_hi_detail);
        // Counts only comment rows. For example, an adapter count of 12 with one header and one
        // loading footer gives 10.
        return list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    static View dialogView(int id) {
        // Looks the id up in the most recently shown dialog, so call it right after the click that
        // opens that dialog.
        return ShadowDialog.getLatestDialog().findViewById(id);
    }

    private static boolean has(JsonObject record, String list, String value) {
        // The record is the server's live object, so this sees the changes that requests make
        // after the record was fetched.
        return record.getAsJsonArray(list).contains(new JsonPrimitive(value));
    }

    @Test
    public void theBodyIsDrawnWithImagesAndAVideoCellThatOpenTheirViewers() {
        ArticleActivity activity = open("2");
        assertTrue(StartTest.texts(header(activity)).contains("跳跃与滑铲的完美衔接"));
        ViewGroup content = header(activity).findViewById(R.id.lin_header_hi_detail_content);
        List<View> images = new ArrayList<View>();
        View video = null;
        // Splits the body cells: each ImageView is a picture, TextViews are text, and any other
        // view is taken as the video cell.
        for (int i = 0; i < content.getChildCount(); i++) {
            View cell = content.getChildAt(i);
            if (cell instanceof ImageView) {
                images.add(cell);
            } else if (!(cell instanceof TextView)) {
                video = cell;
            }
        }
        // The second picture must open the viewer at index 1, with the full-size URL at that place
        // in the list.
        images.get(1).performClick();
        Intent viewer = shadowOf(activity).getNextStartedActivity();
        assertEquals(TouchViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(1, viewer.getIntExtra("index", -1));
        assertEquals(server.url + "pic/orig/article2_2.png", viewer.getStringArrayListExtra("imageUrlList").get(1));
        // Builds the viewer from the captured intent to check it can start with those extras.
        Robolectric.buildActivity(TouchViewPagerActivity.class, viewer).setup();

        // The video cell starts PlayerActivity, whose WebView must load the video page URL carried
        // in the intent.
        video.performClick();
        Intent player = shadowOf(activity).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), player.getComponent().getClassName());
        WebView page = Robolectric.buildActivity(PlayerActivity.class, player).setup().get().findViewById(R.id.webview_act_player);
        assertEquals("http://v.youku.com/v_show/id_XMjQ1NjM4OTYw.html", shadowOf(page).getLastLoadedUrl());
    }

    @Test
    public void praiseAndCollectAreKeptByTheServer() {
        loginAs("10001");
        ArticleActivity activity = open("2");
        // Fetched before the clicks. Because these are live records, the later has() checks see
        // what the requests stored.
        JsonObject article = server.find("articles", "aid", "2");
        JsonObject me = server.find("users", "uid", "10001");

        header(activity).findViewById(R.id.text_item_header_hi_detail_praise).performClick();
        waitFor(() -> text(header(activity), R.id.text_item_header_hi_detail_praise).equals("1个赞"));
        assertTrue(has(article, "useful", "10001"));

        // 10001 has collected article 2 already.
        View collect = activity.findViewById(R.id.img_titlebar_hi_detail_collect);
        // Starts selected because the seed already lists article 2 in 10001's collect array. The
        // first click therefore cancels and the second collects again.
        assertTrue(collect.isSelected());
        collect.performClick();
        // Waits for both the icon state and the toast, since the toast can arrive after the view
        // has already changed.
        waitFor(() -> !collect.isSelected() && "取消收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(has(me, "collect", "2"));
        collect.performClick();
        waitFor(() -> collect.isSelected() && "收藏成功".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(has(me, "collect", "2"));

        // Refused calls: the server keeps one praise per user, and the collect mark is out of date.
        header(activity).findViewById(R.id.text_item_header_hi_detail_praise).performClick();
        // A second praise from the same user is refused with a toast, and the useful array keeps
        // its single entry.
        waitFor(() -> "您已经赞过了".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, article.getAsJsonArray("useful").size());
        // Removes the mark on the server only. The icon is still selected, so the next click asks
        // to cancel a collect the server no longer holds, and the refusal must leave the button
        // enabled.
        me.getAsJsonArray("collect").remove(new JsonPrimitive("2"));
        collect.performClick();
        waitFor(() -> "您还没有收藏这篇文章".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(collect.isEnabled());
    }

    @Test
    public void shareGoesToEachPlatformTheClipboardTheReportAndMyFeed() {
        loginAs("10001");
        ArticleActivity activity = open("1");
        View share = activity.findViewById(R.id.img_titlebar_hi_detail_share);

        // With no stub set, the QQ share reports success.
        share.performClick();
        dialogView(R.id.text_dialog_share_qq).performClick();
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
        // Set before the next share so the platform reports failure (1) or, below, cancel (2);
        // each outcome has its own toast.
        Platform.stubNextResult = 1;
        share.performClick();
        dialogView(R.id.text_dialog_share_wechat).performClick();
        waitFor(() -> "分享失败".equals(ShadowToast.getTextOfLatestToast()));
        Platform.stubNextResult = 2;
        share.performClick();
        dialogView(R.id.text_dialog_share_wemember).performClick();
        waitFor(() -> "分享取消".equals(ShadowToast.getTextOfLatestToast()));

        share.performClick();
        dialogView(R.id.text_dialog_share_copy).performClick();
        ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
        // Copying puts the article's h5 link for aid 1 on the clipboard.
        assertEquals(server.url + "h5/article/1", clipboard.getText().toString());

        share.performClick();
        dialogView(R.id.text_dialog_share_inform).performClick();
        dialogView(R.id.text_dialog_inform_ad).performClick();
        waitFor(() -> "举报成功".equals(ShadowToast.getTextOfLatestToast()));
        // Reads the first report, so this expects the report list to be empty before this test.
        JsonObject report = server.list("reports").get(0).getAsJsonObject();
        assertEquals("1", report.get("aid").getAsString());
        assertEquals("广告", report.get("reason").getAsString());

        // Records the feed count first so the new entry can be found at index feeds and checked as
        // a type 7 share of aid 1 by 10001.
        int feeds = server.list("feeds").size();
        share.performClick();
        dialogView(R.id.text_dialog_share_dynamic).performClick();
        waitFor(() -> server.list("feeds").size() > feeds);
        JsonObject feed = server.list("feeds").get(feeds).getAsJsonObject();
        assertEquals("10001", feed.get("uid").getAsString());
        assertEquals(7, feed.get("type").getAsInt());
        assertEquals("1", feed.get("aid").getAsString());
        // The success toast comes after the feed was stored, so it is waited for separately.
        waitFor(() -> "分享成功".equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void aRewardShowsInTheRewardRowOnReturn() {
        loginAs("10001");
        ArticleActivity activity = open("2");
        header(activity).findViewById(R.id.text_item_header_hi_detail_reward).performClick();
        // The reward screen is started for a result. Its extras carry the article author's uid,
        // the aid as "mid" and the ARTICLE type.
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(RewardActivity.class.getName(), started.getComponent().getClassName());
        assertEquals("10003", started.getStringExtra("uid"));
        assertEquals("2", started.getStringExtra("mid"));
        assertEquals(RewardActivity.ARTICLE, started.getIntExtra("type", 0));
        // Moves the article screen to the background, as when RewardActivity covers it, so it can
        // later be resumed.
        controller.pause().stop();

        RewardActivity reward = Robolectric.buildActivity(RewardActivity.class, started).setup().get();
        assertEquals("暗夜骑士", text(reward.getWindow().getDecorView(), R.id.text_act_reward_username));
        reward.findViewById(R.id.rb_act_reward_one).performClick();
        reward.findViewById(R.id.text_act_reward_reward).performClick();
        waitFor(() -> {
            // Each poll advances the main looper clock by one second, so posted delayed work in
            // RewardActivity can run until it finishes.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
            return reward.isFinishing();
        });
        assertEquals(1, server.find("articles", "aid", "2").getAsJsonArray("reward").size());

        // Hands RewardActivity's result code and intent back to the article screen before it comes
        // back to the front.
        shadowOf(activity).receiveResult(started, shadowOf(reward).getResultCode(), shadowOf(reward).getResultIntent());
        controller.restart().resume();
        // Lets any reload triggered by the result and resume finish before the header is read.
        settle();
        View header = header(activity);
        assertEquals("1个赏", text(header, R.id.text_item_header_hi_detail_reward));
        assertEquals("80", text(header, R.id.text_item_header_hi_detail_bean));
        // The reward row lists one entry naming the giver and the amount, matching the 80 coins in
        // the bean count.
        assertEquals("[酷跑小王子打赏80豆币]", StartTest.texts(header.findViewById(R.id.flow_item_header_hi_detail)).toString());
    }

    @Test
    public void aCommentWithPicturesGoesFirstAndAReplyShowsUnderItsComment() throws Exception {
        loginAs("10001");
        ArticleActivity activity = open("1");
        // Article 1 starts with a reply count of 15.
        assertEquals("回复 15", text(header(activity), R.id.img_header_hi_detail_reply));

        activity.findViewById(R.id.rel_act_hi_detail_bottom).performClick();
        Dialog dialog = ShadowDialog.getLatestDialog();
        dialog.findViewById(R.id.img_act_hi_detail_bottom).performClick();
        Intent selector = shadowOf(activity).getNextStartedActivityForResult().intent;
        assertEquals(MultiImageSelectorActivity.class.getName(), selector.getComponent().getClassName());
        // The picture selector is asked for at most 4 pictures.
        assertEquals(4, selector.getIntExtra("max_select_count", 0));
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(picture("a"));
        paths.add(picture("b"));
        // Returns two real PNG paths under "select_result", as the selector would after the user
        // picks them.
        shadowOf(activity).receiveResult(selector, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        type(dialog.getWindow().getDecorView(), R.id.edit_view_send_comment, "配图说明");
        dialog.findViewById(R.id.text_view_send_comment).performClick();
        // Sending closes the dialog at once, before the server answers.
        assertFalse(dialog.isShowing());
        // The reply count goes from 15 to 16 once the comment is stored, and the new comment
        // becomes the first row with two pictures.
        waitFor(() -> text(header(activity), R.id.img_header_hi_detail_reply).equals("回复 16"));
        assertEquals("配图说明", text(row(activity, 0), R.id.text_item_hi_detail_content));
        assertEquals(2, ((ViewGroup) row(activity, 0).findViewById(R.id.lin_item_hi_detail_pic)).getChildCount());
        JsonObject posted = server.find("comments", "content", "配图说明");
        assertEquals(2, posted.getAsJsonArray("images").size());
        // The first uploaded picture must have reached the server's file store with some bytes.
        assertTrue(server.file(posted.getAsJsonArray("images").get(0).getAsJsonObject().get("picsrc").getAsString()).length > 0);

        // Comment 3 ("楼主大神，求带") has no reply yet; it is the 9th row now.
        ListView list = activity.findViewById(R.id.listview_act_hi_detail);
        assertEquals("楼主大神，求带", text(row(activity, 8), R.id.text_item_hi_detail_content));
        // Clicking the comment row at list position 9 (row 8 plus the header) opens the reply
        // dialog for that comment.
        list.performItemClick(row(activity, 8), 9, 9);
        dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.edit_view_send_comment, "一起玩");
        dialog.findViewById(R.id.text_view_send_comment).performClick();
        waitFor(() -> text(header(activity), R.id.img_header_hi_detail_reply).equals("回复 17"));
        // The reply appears under its comment as "name：text", and the server stores it with pid 3,
        // the parent comment.
        assertEquals("[酷跑小王子：一起玩]", StartTest.texts(row(activity, 8).findViewById(R.id.lin_item_hi_detail_reply)).toString());
        assertEquals("3", server.find("comments", "content", "一起玩").get("pid").getAsString());
    }

    @Test
    public void aCommentIsPraisedOnceAndMyOwnCanBeDeleted() {
        loginAs("10001");
        ArticleActivity activity = open("1");
        // Newest first: the first row (comment 10) has no praise; the 9th (comment 12) is mine.
        assertEquals(View.GONE, row(activity, 0).findViewById(R.id.text_item_hi_detail_delete).getVisibility());
        assertEquals(View.VISIBLE, row(activity, 8).findViewById(R.id.text_item_hi_detail_delete).getVisibility());

        // The row as the list shows it, scrolled to the top.
        ListView list = activity.findViewById(R.id.listview_act_hi_detail);
        // Scrolls so the first comment is the list's first child. The praise is then clicked on
        // the row the list actually laid out, not on a view built from the adapter.
        list.setSelection(1);
        waitFor(() -> list.getFirstVisiblePosition() == 1);
        View praise = list.getChildAt(0).findViewById(R.id.text_item_hi_detail_reply_num);
        praise.performClick();
        waitFor(() -> ((TextView) list.getChildAt(0).findViewById(R.id.text_item_hi_detail_reply_num)).getText().toString().equals("1"));
        // After one praise the count reads 1 and the control is disabled, so the same comment
        // cannot be praised again from this row.
        assertFalse(list.getChildAt(0).findViewById(R.id.text_item_hi_detail_reply_num).isEnabled());
        assertTrue(has(server.find("comments", "acid", "10"), "praise", "10001"));

        row(activity, 8).findViewById(R.id.text_item_hi_detail_delete).performClick();
        // Confirming in the delete dialog removes the comment. The count drops from 15 to 14, and
        // the next comment moves up into row 8.
        dialogView(R.id.text_dialog_delete).performClick();
        waitFor(() -> text(header(activity), R.id.img_header_hi_detail_reply).equals("回复 14"));
        assertEquals("第三段的技巧很实用", text(row(activity, 8), R.id.text_item_hi_detail_content));
        assertNull(server.find("comments", "acid", "12"));
    }

    @Test
    public void commentsLoadPageByPage() {
        ArticleActivity activity = open("1");
        // The first page holds 10 comments, and scrolling to the end loads a second page that
        // brings the total to 12.
        assertEquals(10, rows(activity));
        ListView list = activity.findViewById(R.id.listview_act_hi_detail);
        scrollToEnd(list);
        waitFor(() -> rows(activity) == 12);
        assertEquals("写得太好了，受教了！", text(row(activity, 11), R.id.text_item_hi_detail_content));
    }

    @Test
    public void aPullToRefreshAfterPagingShowsEachCommentOnce() throws Exception {
        ArticleActivity activity = open("1");
        scrollToEnd(activity.findViewById(R.id.listview_act_hi_detail));
        waitFor(() -> rows(activity) == 12);
        FindTabTest.pullToRefresh(activity.findViewById(R.id.swipeRefreshlayout_act_hi_detail));
        // A refresh after paging must reload only the first page: 10 rows, not the 12 already
        // shown plus 10 more.
        waitFor(() -> rows(activity) != 12);
        assertEquals(10, rows(activity));
    }

    @Test
    public void aCommentPageThatFailedIsAskedForAgain() throws Exception {
        ArticleActivity activity = open("1");
        ListView list = activity.findViewById(R.id.listview_act_hi_detail);
        // With requests failing, the load-more attempt ends with the footer removed.
        deadServer();
        scrollToEnd(list);
        waitFor(() -> list.getFooterViewsCount() == 0);
        // Points the client back at the working server. The next scroll to the end must ask for
        // the same page again and get comments 11 and 12.
        ApiProvider.HOST = server.url;
        scrollToEnd(list);
        waitFor(() -> rows(activity) == 12);
        assertEquals("写得太好了，受教了！", text(row(activity, 11), R.id.text_item_hi_detail_content));
    }

    @Test
    public void withoutASessionOrTextOrArticleNothingIsSent() {
        ArticleActivity missing = open("999");
        // An unknown aid shows the load-failure text.
        assertTrue(shown(missing).contains("加载失败，点击屏幕重试"));

        ArticleActivity activity = open("1");
        header(activity).findViewById(R.id.text_item_header_hi_detail_praise).performClick();
        // Praising without a session starts LoginActivity instead of sending.
        assertEquals(LoginActivity.class.getName(), shadowOf(activity).getNextStartedActivity().getComponent().getClassName());

        loginAs("10001");
        activity.findViewById(R.id.rel_act_hi_detail_bottom).performClick();
        // Sending an empty comment is refused with a toast. After settle() the reply count is
        // still 15, so nothing was sent.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_view_send_comment).performClick();
        assertEquals("评论数据不能为空", ShadowToast.getTextOfLatestToast());
        settle();
        assertEquals("回复 15", text(header(activity), R.id.img_header_hi_detail_reply));
    }

    /**
     * The ListView itself is cast to its scroll listener. onScroll reports every item as visible
     * (first 0, visible = total = count), then the idle state lets the list ask for its next page.
     * The order matters: onScroll sets up the idle call.
     */
    static void scrollToEnd(ListView list) {
        int count = list.getAdapter().getCount();
        ((android.widget.AbsListView.OnScrollListener) list).onScroll(list, 0, count, count);
        ((android.widget.AbsListView.OnScrollListener) list).onScrollStateChanged(list, android.widget.AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** A small PNG file as the picture selector would return its path. */
    public static String picture(String name) throws Exception {
        // Writes a 40 by 30 RGB image into the app's cache dir and returns its path; a second call
        // with the same name overwrites the file.
        File file = new File(RuntimeEnvironment.getApplication().getCacheDir(), name + ".png");
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", file);
        return file.getPath();
    }
}
