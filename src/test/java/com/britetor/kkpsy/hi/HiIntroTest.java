/*
 * Drives HiIntroActivity and the edit flow behind it, checking both the shown text and the forum
 * record on the stub server. isMember reads membership from the forum's JSON. Screens started for
 * a result are built here by hand and their result fed back with receiveResult, as Robolectric
 * doesn't run a started activity. Other tests cover the retry layer, the girls' percentage format,
 * taps on a forum that never loaded and a save before the forum info arrives.
 */
package com.britetor.kkpsy.hi;

import static com.britetor.kkpsy.hi.HiHomeTest.retry;
import static com.britetor.kkpsy.hi.HiHomeTest.shown;
import static com.britetor.kkpsy.hi.HiTabTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.EditHiIntroActivity;
import com.britetor.kkpsy.activity.HiIntroActivity;
import com.britetor.kkpsy.activity.ModifyNameAndSubActivity;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * A forum's intro (HiIntroActivity): leaving and joining, sharing, and its king's edit of the
 * forum (EditHiIntroActivity with ModifyNameAndSubActivity).
 */
public class HiIntroTest extends AppTestCase {

    static HiIntroActivity openIntro(int fid) {
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), HiIntroActivity.class).putExtra("forumid", fid);
        return Robolectric.buildActivity(HiIntroActivity.class, intent).setup().get();
    }

    static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    boolean isMember(String fid, String uid) {
        // Searches the forum's whole JSON for a "uid":"<uid>" pair, so a match anywhere in the
        // record counts, not only in its member list.
        return server.find("forums", "fid", fid).toString().contains("\"uid\":\"" + uid + "\"");
    }

    @Test
    public void aMemberLeavesAndJoinsAgainAndSharesTheForum() {
        loginAs("10007");
        HiIntroActivity intro = openIntro(1);
        waitFor(() -> "星际跑酷官方圈".equals(text(intro, R.id.text_act_hi_intro_name)));
        assertEquals("圈号：1", text(intro, R.id.text_act_hi_intro_id));
        // With the seeded members the header shows 12 members and a 50.0% share of girls.
        assertEquals("共有成员12人 女生50.0%", text(intro, R.id.text_act_hi_intro_member));
        // The edit row is hidden for a member who isn't the forum's king.
        assertEquals(View.GONE, intro.findViewById(R.id.rel_act_hi_intro_edit).getVisibility());
        assertEquals(3, ((android.view.ViewGroup) intro.findViewById(R.id.lin_act_hi_intro_content)).getChildCount());

        intro.findViewById(R.id.rel_act_hi_intro_exit).performClick();
        // Leaving needs confirmation; clickText taps the dialog's "确定" button by its text.
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor(() -> intro.findViewById(R.id.rel_act_hi_intro_join).getVisibility() == View.VISIBLE);
        assertEquals("退出嗨圈成功", ShadowToast.getTextOfLatestToast());
        assertFalse(isMember("1", "10007"));
        // The forum id stays shown after leaving, so the screen keeps its data and only swaps the
        // exit and join rows.
        assertEquals("圈号：1", text(intro, R.id.text_act_hi_intro_id));

        intro.findViewById(R.id.rel_act_hi_intro_join).performClick();
        waitFor(() -> intro.findViewById(R.id.rel_act_hi_intro_exit).getVisibility() == View.VISIBLE);
        assertTrue(isMember("1", "10007"));

        intro.findViewById(R.id.img_titlebar_hi_intro_share).performClick();
        // Share only opens a dialog, and that dialog offers the report option.
        assertTrue(ShadowDialog.getLatestDialog().isShowing());
        assertNotNull(ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_share_inform));
    }

    @Test
    public void theKingRenamesTheForumWithNewLogoAndBanner() throws Exception {
        loginAs("10001");
        HiIntroActivity intro = openIntro(1);
        // The edit row appears for user 10001, the forum's king.
        waitFor(() -> intro.findViewById(R.id.rel_act_hi_intro_edit).getVisibility() == View.VISIBLE);
        intro.findViewById(R.id.rel_act_hi_intro_edit).performClick();
        Intent start = started(intro, EditHiIntroActivity.class);
        EditHiIntroActivity edit = Robolectric.buildActivity(EditHiIntroActivity.class, start).setup().get();
        waitFor(() -> "星际跑酷官方圈".equals(text(edit, R.id.text_act_edit_hi_intro_name)));

        edit.findViewById(R.id.text_act_edit_hi_intro_name).performClick();
        ShadowActivity.IntentForResult ask = shadowOf(edit).getNextStartedActivityForResult();
        assertEquals(ModifyNameAndSubActivity.class.getName(), ask.intent.getComponent().getClassName());
        ModifyNameAndSubActivity modify = Robolectric.buildActivity(ModifyNameAndSubActivity.class, ask.intent).setup().get();
        assertEquals("修改嗨圈名称", text(modify, R.id.text_titlebar_modify_name_and_sub_title));
        // The spaces around the name check that the name sent back is trimmed.
        type(modify.getWindow().getDecorView(), R.id.edit_act_modify_name_and_sub, " 星际跑酷玩家圈 ");
        modify.findViewById(R.id.text_titlebar_modify_name_and_sub_finish).performClick();
        assertTrue(modify.isFinishing());
        // Feeds the modify screen's result back into the edit screen.
        shadowOf(edit).receiveResult(ask.intent, shadowOf(modify).getResultCode(), shadowOf(modify).getResultIntent());
        assertEquals("星际跑酷玩家圈", text(edit, R.id.text_act_edit_hi_intro_name));

        for (int id : new int[]{R.id.img_act_edit_hi_intro_avatar, R.id.text_act_edit_hi_intro_edit_bg}) {
            edit.findViewById(id).performClick();
            ShadowActivity.IntentForResult picker = shadowOf(edit).getNextStartedActivityForResult();
            // Both the avatar and the banner pickers start with select_count_mode 0.
            assertEquals(0, picker.intent.getIntExtra("select_count_mode", -1));
            // Each pass writes its own file, named after the view id, so logo and banner differ.
            ArrayList<String> paths = new ArrayList<String>(List.of(HiDetailTest.picture("pic" + id)));
            shadowOf(edit).receiveResult(picker.intent, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", paths));
        }
        edit.findViewById(R.id.text_act_edit_hi_intro_save).performClick();
        waitFor(edit::isFinishing);
        assertEquals("修改成功", ShadowToast.getTextOfLatestToast());
        JsonObject forum = server.find("forums", "fid", "1");
        assertEquals("星际跑酷玩家圈", forum.get("name").getAsString());
        String logo = forum.getAsJsonObject("logopicsrc").get("picsrc").getAsString();
        String banner = forum.getAsJsonObject("bannerpicsrc").get("picsrc").getAsString();
        // Logo and banner must both be stored as non-empty files under different paths.
        assertTrue(server.file(logo).length > 0 && server.file(banner).length > 0 && !logo.equals(banner));
    }

    @Test
    public void aFailedLoadOffersRetry() {
        HiIntroActivity intro = openIntro(7);
        waitFor(() -> shown(intro, "加载失败，点击屏幕重试") != null);
        JsonObject forum = server.find("forums", "fid", "4").deepCopy();
        // A copy of forum 4 under fid 7 makes the retried load succeed; with no login, the join
        // row shows.
        forum.addProperty("fid", 7);
        server.list("forums").add(forum);
        retry(intro);
        waitFor(() -> "圈号：7".equals(text(intro, R.id.text_act_hi_intro_id)));
        assertEquals(View.VISIBLE, intro.findViewById(R.id.rel_act_hi_intro_join).getVisibility());
    }

    @Test
    public void theGirlShareKeepsTheLeadingZeroOfItsHundredths() {
        for (JsonElement user : server.list("users")) {
            // Makes 10002 the only girl among all users.
            user.getAsJsonObject().addProperty("sex", "10002".equals(user.getAsJsonObject().get("uid").getAsString()) ? 2 : 1);
        }
        // Dropping the twelfth member leaves 11, so the share is 1/11 = 0.0909…, which must show
        // as 9.09% rather than 9.9%.
        server.find("forums", "fid", "1").getAsJsonArray("members").remove(11);
        HiIntroActivity intro = openIntro(1);
        waitFor(() -> "圈号：1".equals(text(intro, R.id.text_act_hi_intro_id)));
        assertEquals("共有成员11人 女生9.09%", text(intro, R.id.text_act_hi_intro_member));
    }

    @Test
    public void shareAndGameTapsOpenNothingWhenTheForumFailedToLoad() throws Exception {
        // deadServer makes the requests fail, so the intro never gets forum data.
        deadServer();
        HiIntroActivity intro = openIntro(1);
        waitFor(() -> shown(intro, "加载失败，点击屏幕重试") != null);
        intro.findViewById(R.id.img_titlebar_hi_intro_share).performClick();
        intro.findViewById(R.id.img_act_hi_intro_game_avatar).performClick();
        // With no data, neither tap may start a screen or open a dialog.
        assertNull(shadowOf(intro).getNextStartedActivity());
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void aSaveBeforeTheForumInfoArrivesAsksToWait() {
        loginAs("10001");
        // The forum info request fails with an ApiError, so the edit screen never gets its data.
        server.on("getForumInfo", call -> {
            throw new StubServer.ApiError(1, "服务器繁忙，请稍后再试");
        });
        // A bare Intent carrying only forumid is enough, as buildActivity sets the component.
        EditHiIntroActivity edit = Robolectric.buildActivity(EditHiIntroActivity.class, new Intent().putExtra("forumid", 1)).setup().get();
        // settle lets the failed request finish before the save tap.
        settle();
        click(edit, R.id.text_act_edit_hi_intro_save);
        // Saving without forum info only shows a wait toast and keeps the screen open.
        assertEquals("信息加载中，请稍后", toast());
        assertFalse(edit.isFinishing());
    }
}
