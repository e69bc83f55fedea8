/*
 * Tests the wiki entry screen against the stub server, checking both the rendered rows and the
 * stored wikis, comments and reports records. open builds the screen for a wid and waits until its
 * header shows more than three texts, which the tests treat as the entry having loaded. send types
 * into the most recent dialog and presses its send view, so it must follow a click that opened a
 * comment dialog. The header, row and rows helpers, along with picture, dialogView and
 * scrollToEnd, come from ArticleActivityTest.
 */
package com.britetor.kkpsy.article;

import static com.britetor.kkpsy.article.ArticleActivityTest.header;
import static com.britetor.kkpsy.article.ArticleActivityTest.row;
import static com.britetor.kkpsy.article.ArticleActivityTest.rows;
import static com.britetor.kkpsy.article.ArticleActivityTest.text;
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.StartTest;
import com.britetor.kkpsy.activity.WikiDetailActivity;
import com.google.gson.JsonObject;
import com.google.gson.JsonPrimitive;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.util.ArrayList;

/** The wiki entry (WikiDetailActivity), as the game zone's rule rows start it with "wid". */
public class WikiDetailActivityTest extends AppTestCase {

    private WikiDetailActivity open(String wid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), WikiDetailActivity.class).putExtra("wid", wid);
        WikiDetailActivity activity = Robolectric.buildActivity(WikiDetailActivity.class, intent).setup().get();
        // Returning before the header has more than three texts would let later row counts read a
        // list that has not loaded yet.
        waitFor(() -> StartTest.texts(header(activity)).size() > 3);
        return activity;
    }

    /**
     * ShadowDialog.getLatestDialog returns the last dialog shown, so this helper is valid only
     * right after the click that showed the comment dialog.
     */
    private static void send(String text) {
        Dialog dialog = ShadowDialog.getLatestDialog();
        type(dialog.getWindow().getDecorView(), R.id.edit_view_send_comment, text);
        dialog.findViewById(R.id.text_view_send_comment).performClick();
    }

    @Test
    public void theEntryIsPraisedAndCommentedWithAPictureARepliedToAndDeleted() throws Exception {
        loginAs("10002");
        WikiDetailActivity activity = open("1");
        assertTrue(StartTest.texts(header(activity)).contains("[词条]基础操作"));
        // The seed holds three comments for wid 1, read here before any are added.
        assertEquals(3, rows(activity));

        header(activity).findViewById(R.id.text_item_header_hi_detail_praise).performClick();
        // Waiting on the label and then checking the wiki's useful array shows that both the
        // screen and the stored record took the praise from user 10002.
        waitFor(() -> text(header(activity), R.id.text_item_header_hi_detail_praise).equals("2个赞"));
        assertTrue(server.find("wikis", "wid", "1").getAsJsonArray("useful").contains(new JsonPrimitive("10002")));

        activity.findViewById(R.id.rel_act_hi_detail_bottom).performClick();
        // A path from ArticleActivityTest.picture is handed back as the picker's "select_result"
        // list, as if one image had been picked.
        ArrayList<String> paths = new ArrayList<String>();
        paths.add(ArticleActivityTest.picture("w"));
        ShadowDialog.getLatestDialog().findViewById(R.id.img_act_hi_detail_bottom).performClick();
        // receiveResult delivers RESULT_OK and the list under the picker intent that was just
        // started. It comes before send, so the picture travels with the comment.
        shadowOf(activity).receiveResult(shadowOf(activity).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().putStringArrayListExtra("select_result", paths));
        send("键位在设置里");
        waitFor(() -> rows(activity) == 4);
        assertEquals("键位在设置里", text(row(activity, 0), R.id.text_item_hi_detail_content));
        assertEquals(1, ((ViewGroup) row(activity, 0).findViewById(R.id.lin_item_hi_detail_pic)).getChildCount());
        JsonObject posted = server.find("comments", "content", "键位在设置里");
        // The new comment is stored with type "3" and one image, matching the single path given
        // above.
        assertEquals("3", posted.get("type").getAsString());
        assertEquals(1, posted.getAsJsonArray("images").size());

        // Newest first: 键位在设置里, 操作说明很详细 (19), 新手必读 (18, mine), 有没有键位图？(20).
        ListView list = activity.findViewById(R.id.listview_act_hi_detail);
        // Clicking row 1 (comment 19) opens the reply dialog, so the next send posts a reply to
        // that comment rather than a new comment on the entry.
        list.performItemClick(row(activity, 1), 2, 2);
        send("在设置-操作里");
        waitFor(() -> StartTest.texts(row(activity, 1).findViewById(R.id.lin_item_hi_detail_reply)).contains("萌萌哒小仙女：在设置-操作里"));
        // After one new comment and one reply, the header's reply label reads "回复 5".
        assertEquals("回复 5", text(header(activity), R.id.img_header_hi_detail_reply));

        // Row 2 is comment 18, written by the logged-in user, so it offers delete; confirming in
        // the dialog removes it from both the list and the server's comments.
        row(activity, 2).findViewById(R.id.text_item_hi_detail_delete).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_delete).performClick();
        waitFor(() -> rows(activity) == 3);
        assertNull(server.find("comments", "acid", "18"));
    }

    @Test
    public void theEntryIsSharedAndReportedAndItsCommentsPraised() throws Exception {
        loginAs("10002");
        WikiDetailActivity activity = open("1");
        View share = activity.findViewById(R.id.img_titlebar_hi_detail_share);
        share.performClick();
        ArticleActivityTest.dialogView(R.id.text_dialog_share_copy).performClick();
        // The copy action puts the entry's share link on the clipboard: the server url plus
        // h5/wiki/1. The page served there carries the entry's title.
        String link = ((ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE)).getText().toString();
        assertEquals(server.url + "h5/wiki/1", link);
        assertTrue(WebPageTest.page(link).contains("<title>基础操作</title>"));

        share.performClick();
        ArticleActivityTest.dialogView(R.id.text_dialog_share_inform).performClick();
        ArticleActivityTest.dialogView(R.id.text_dialog_inform_ad).performClick();
        waitFor(() -> "举报成功".equals(toast()));
        JsonObject report = server.list("reports").get(0).getAsJsonObject();
        // Joining the three fields with spaces checks aid "1", type "3" and reason "广告" in one
        // assert; for a wiki, the report stores the wid under aid.
        assertEquals("1 3 广告", report.get("aid").getAsString() + " " + report.get("type").getAsString() + " " + report.get("reason").getAsString());

        // The row as the list shows it, scrolled to the top: comment 19, not yet praised.
        ListView list = activity.findViewById(R.id.listview_act_hi_detail);
        // After setSelection(1), child 0 of the list is the row at position 1, comment 19. Working
        // on getChildAt(0) acts on the row the list actually shows, not on a fresh view from the
        // adapter.
        list.setSelection(1);
        waitFor(() -> list.getFirstVisiblePosition() == 1);
        list.getChildAt(0).findViewById(R.id.text_item_hi_detail_reply_num).performClick();
        // After the praise the count reads "1" and the view is disabled, so it cannot send a
        // second praise.
        waitFor(() -> ((TextView) list.getChildAt(0).findViewById(R.id.text_item_hi_detail_reply_num)).getText().toString().equals("1"));
        assertFalse(list.getChildAt(0).findViewById(R.id.text_item_hi_detail_reply_num).isEnabled());
        assertTrue(server.find("comments", "acid", "19").getAsJsonArray("praise").contains(new JsonPrimitive("10002")));
    }

    @Test
    public void commentsLoadPageByPage() {
        // Ten copies of comment 19, with acid 100 to 109, take wid 1 to 13 comments in total.
        // deepCopy leaves the original record unchanged.
        for (int i = 0; i < 10; i++) {
            JsonObject comment = server.find("comments", "acid", "19").deepCopy();
            comment.addProperty("acid", "" + (100 + i));
            comment.addProperty("content", "第" + i + "条");
            // Appending i after "10:0" gives a valid minute only while i is below 10, so a loop of
            // 10 is the most this pattern allows.
            comment.addProperty("createtime", "2024-06-21 10:0" + i + ":00");
            server.list("comments").add(comment);
        }
        WikiDetailActivity activity = open("1");
        // The first page holds 10 rows. Scrolling to the end loads the remaining three, and the
        // oldest seeded comment ends up last, at index 12.
        assertEquals(10, rows(activity));
        ArticleActivityTest.scrollToEnd(activity.findViewById(R.id.listview_act_hi_detail));
        waitFor(() -> rows(activity) == 13);
        assertEquals("有没有键位图？", text(row(activity, 12), R.id.text_item_hi_detail_content));
    }
}
