/*
 * Walks the bean-sharing flow on a game's zone and the tuhao lists. uploadTapped logs in user
 * 10002, marks a package as installed, opens zone 2 and taps the action button, which starts an
 * activity for a result. The tests feed results back with receiveResult in the order the zone asks
 * for them: phone verification first, then the image picker with a screenshot path. joined reads
 * the server's tuhao list as JSON text. Other tests cover the two-game limit, quitting from the
 * zone and from a swipe, the notices after installing from the zone, and paging recommended games.
 */
package com.britetor.kkpsy.game;

import static com.britetor.kkpsy.home.HomeTest.rows;
import static com.britetor.kkpsy.home.HomeTest.scrollToEnd;
import static com.britetor.kkpsy.home.HomeTest.started;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.StartTest;
import com.britetor.kkpsy.activity.GameInfoDetailActivity;
import com.britetor.kkpsy.activity.RecommendGameActivity;
import com.britetor.kkpsy.activity.TelphoneModifyActivity;
import com.britetor.kkpsy.activity.TuhaoGameActivity;
import com.britetor.kkpsy.activity.VerifyPhoneActivity;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.ShareDialog;
import com.liu.mframe.helps.PreferenceHelper;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.util.ArrayList;
import java.util.Arrays;

/** Sharing out a tuhao's beans: joining and quitting on the game zone, and the tuhao game lists. */
public class TuhaoTest extends AppTestCase {

    private static String screenshot() throws Exception {
        // Writes a real 40×40 PNG to a temp file, since the picker result hands the zone a file
        // path, not image data.
        File file = File.createTempFile("screenshot", ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888).compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file.getPath();
    }

    private boolean joined(String uid, String gid) {
        // Matches the serialized text of an entry that starts with uid then gid, so it only finds
        // entries whose first two fields are those, in that order.
        return server.list("tuhao").toString().contains("{\"uid\":\"" + uid + "\",\"gid\":\"" + gid + "\"");
    }

    /** User 10002's zone of 王者之剑, installed on the device, after a tap on its upload button. */
    private GameInfoDetailActivity uploadTapped() {
        loginAs("10002");
        // Installing a package with this name lets the zone treat game 2 as present on the device,
        // which the upload text checked below needs.
        PackageInfo installed = new PackageInfo();
        installed.packageName = "com.example.game.sword";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager()).installPackage(installed);
        PreferenceHelper.putBoolean("is_shown_upload_notice", true);
        GameInfoDetailActivity zone = GameZoneTest.zone("2", "王者之剑");
        assertTrue(StartTest.texts(zone.getWindow().getDecorView()).contains("上传游戏截图开始分土豪"));
        zone.findViewById(R.id.img_act_game_detail_action).performClick();
        // The tap ends in an activity started for a result; which one depends on the user's phone
        // state, checked by each caller.
        waitFor(() -> shadowOf(zone).peekNextStartedActivityForResult() != null);
        return zone;
    }

    @Test
    public void aUserWithoutAPhoneIsSentToBindOneFirst() {
        // An empty phone on the server sends the upload tap to TelphoneModifyActivity.
        server.find("users", "uid", "10002").addProperty("phone", "");
        started(uploadTapped(), TelphoneModifyActivity.class);
    }

    @Test
    public void anUnverifiedUserVerifiesHisPhoneThenJoinsWithAScreenshotOfTheInstalledGame() throws Exception {
        GameInfoDetailActivity zone = uploadTapped();
        Intent verify = started(zone, VerifyPhoneActivity.class);
        VerifyPhoneActivity phone = Robolectric.buildActivity(VerifyPhoneActivity.class, verify).setup().get();
        // Requesting a code makes the server hold an SMS code for the user's phone; the test types
        // that code back and submits.
        phone.findViewById(R.id.text_act_verify_phone_code).performClick();
        waitFor(() -> smsCode("13800000002") != null);
        type(phone.getWindow().getDecorView(), R.id.edit_act_verify_phone_code, smsCode("13800000002"));
        phone.findViewById(R.id.text_act_verify_phone_submit).performClick();
        waitFor(phone::isFinishing);
        // The verify screen's result code is handed back to the zone, which then starts the image
        // picker.
        shadowOf(zone).receiveResult(verify, shadowOf(phone).getResultCode(), null);

        Intent picker = started(zone, MultiImageSelectorActivity.class);
        // select_result carries the screenshot path as the picker would; the zone then joins and
        // shows the success dialog.
        shadowOf(zone).receiveResult(picker, Activity.RESULT_OK, new Intent().putStringArrayListExtra("select_result", new ArrayList<String>(Arrays.asList(screenshot()))));
        waitFor(() -> ShadowDialog.getLatestDialog() != null && StartTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("成功报名分土豪，多邀请土豪就能多分豆币哦"));
        assertTrue(joined("10002", "2"));
        assertEquals(View.VISIBLE, zone.findViewById(R.id.lin_act_game_detail_tuhao_invite).getVisibility());
        // The dialog's share button must bring up a ShareDialog as the latest dialog.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_redpackage_share).performClick();
        assertTrue(ShadowDialog.getLatestDialog() instanceof ShareDialog);
    }

    @Test
    public void aUserInTwoGamesCannotJoinAThirdButQuitsOneAndIsOfferedTheUploadAgain() {
        loginAs("10001");
        PreferenceHelper.putBoolean("is_shown_download_notice", true);
        GameInfoDetailActivity third = GameZoneTest.zone("3", "三国志·英雄传");
        third.findViewById(R.id.img_act_game_detail_action).performClick();
        // User 10001 is already in two games, so tapping upload on game 3 shows the limit notice.
        assertTrue(StartTest.texts(ShadowDialog.getLatestDialog().getWindow().getDecorView()).contains("最多只能参加两个游戏的分土豪哦"));
        Recorder recorder = new Recorder();
        // Calling joinTuhao directly with a Recorder exposes the server's refusal as events:
        // serverError, then the call's own error, then finish. The object recorded at index 1 is
        // the limit message.
        new ApiProvider(third, recorder).joinTuhao("3", "shot.png");
        waitFor(recorder::finished);
        assertEquals(Arrays.asList("start:joinTuhao", "error:serverError", "error:joinTuhao", "finish:joinTuhao"), recorder.events);
        assertEquals("最多只能参加两个游戏的分土豪哦", recorder.objects.get(1));

        GameInfoDetailActivity zone = GameZoneTest.zone("1", "星际跑酷");
        assertEquals(View.VISIBLE, zone.findViewById(R.id.lin_act_game_detail_tuhao_invite).getVisibility());
        // Deleting through the confirm dialog removes the server entry, hides the invite bar and
        // shows the upload text again.
        zone.findViewById(R.id.text_act_game_detail_tuhao_delete).performClick();
        clickText(ShadowDialog.getLatestDialog().getWindow().getDecorView(), "确定");
        waitFor(() -> "成功退出土豪游戏".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(joined("10001", "1"));
        assertEquals(View.GONE, zone.findViewById(R.id.lin_act_game_detail_tuhao_invite).getVisibility());
        assertTrue(StartTest.texts(zone.getWindow().getDecorView()).contains("上传游戏截图开始分土豪"));
    }

    @Test
    public void aTuhaoGameInstalledFromItsZoneOffersTheUploadWithOnlyTheLastNotice() {
        GameInfoDetailActivity zone = GameZoneTest.zone("4", "消消乐大冒险");
        View decor = zone.getWindow().getDecorView();
        ((View) findText(decor, "点击这里参加活动，需要先下载游戏").getParent()).performClick();
        // After the download tap, a PACKAGE_ADDED broadcast for the game's package switches the
        // zone to the upload step; idling the looper delivers it.
        zone.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game.match")));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("上传游戏截图开始分土豪", ((TextView) zone.findViewById(R.id.text_act_game_detail_download)).getText().toString());
        // Only the last-step notice remains, and the download notice is gone.
        assertTrue(StartTest.texts(decor).contains("最后一步，上传一张你在游戏里的截图"));
        assertFalse(StartTest.texts(decor).contains("点击这里参加活动，需要先下载游戏"));
    }

    @Test
    public void theTuhaoGamesListQuitsAJoinedGameByASwipe() {
        loginAs("10001");
        TuhaoGameActivity tuhao = Robolectric.buildActivity(TuhaoGameActivity.class).setup().get();
        SwipeMenuListView list = tuhao.findViewById(R.id.listview_act_tuhao_game);
        // 13 entries at first, and 12 after the swipe quits game 1.
        waitFor(() -> list.getAdapter().getCount() == 2 + 1 + 10);
        assertTrue(StartTest.texts(list.getAdapter().getView(0, null, list)).contains("星际跑酷"));
        // false means no menu action ran for row 2.
        assertFalse(list.performMenuItemClick(2, 0));

        assertTrue(list.performMenuItemClick(0, 0));
        waitFor(() -> list.getAdapter().getCount() == 1 + 1 + 10);
        assertFalse(joined("10001", "1"));
        // After the quit, row 2 holds game 1 with its action shown, and tapping it opens game 1's
        // zone.
        assertEquals(View.VISIBLE, list.getAdapter().getView(2, null, list).findViewById(R.id.text_item_lordmain_action).getVisibility());
        list.performItemClick(null, 2, 2);
        assertEquals("1", started(tuhao, GameInfoDetailActivity.class).getStringExtra("gid"));
    }

    @Test
    public void theRecommendedGamesPageAndOpenTheirZone() {
        RecommendGameActivity recommend = Robolectric.buildActivity(RecommendGameActivity.class).setup().get();
        ListView list = recommend.findViewById(R.id.listview_act_recommondgame);
        // Recommended games page from 10 rows to 11; row 1 opens game 2 with gid and name but no
        // gameinfo extra.
        waitFor(() -> list.getAdapter().getCount() == 10);
        assertTrue(StartTest.texts(list.getAdapter().getView(0, null, list)).containsAll(Arrays.asList("星际跑酷", "平民4", "人均每天分豆币3000")));
        scrollToEnd(list);
        waitFor(() -> rows(list) == 11);
        list.performItemClick(null, 1, 1);
        Intent zone = started(recommend, GameInfoDetailActivity.class);
        assertEquals("2 王者之剑", zone.getStringExtra("gid") + " " + zone.getStringExtra("name"));
        assertNull(zone.getExtras().get("gameinfo"));
    }
}
