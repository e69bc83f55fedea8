/*
 * Drives the app's launch path under Robolectric. StartPageActivity either forwards to
 * MainActivity by itself or, once MainActivity has cached a splash ad's data and image, passes
 * that ad on so MainActivity opens the ad's target page. Every MainActivity start shows an update
 * dialog, so main() waits for it and taps cancel before a test uses the tabs. The tests also cover
 * tab switching, the login gate on the notify tab, the unread badge, the update download and its
 * install intent, a forced update and the back-key exit prompt. The stub server and the login
 * helpers come from AppTestCase, while cached files persist on disk, so a test that needs an empty
 * cache deletes the file first.
 */
package com.britetor.kkpsy.home;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Dialog;
import android.content.Intent;
import android.view.KeyEvent;
import android.view.View;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.StartTest;
import com.britetor.kkpsy.activity.ArticleActivity;
import com.britetor.kkpsy.activity.CommonWebActivity;
import com.britetor.kkpsy.activity.GameInfoDetailActivity;
import com.britetor.kkpsy.activity.HomePageRankDeailActivity;
import com.britetor.kkpsy.activity.LoginActivity;
import com.britetor.kkpsy.activity.MainActivity;
import com.britetor.kkpsy.activity.StartPageActivity;
import com.britetor.kkpsy.game.DownloadTest;
import com.britetor.kkpsy.model.Adv;
import com.britetor.kkpsy.view.NoScrollViewPager;
import com.google.gson.Gson;
import com.liu.mframe.Constants;

import cn.bingoogolapple.badgeview.BGABadgeView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;

/** The splash screen and the shell around the tabs (MainActivity). */
public class ShellTest extends AppTestCase {

    private StartPageActivity splash() {
        // The permissions are granted before the activity is built, so they are already held when
        // it is created.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE,
                Manifest.permission.WRITE_EXTERNAL_STORAGE, Manifest.permission.READ_PHONE_STATE);
        // Only create() runs here, not the full setup(), so a test can inspect the screen and tap
        // it before anything further happens.
        return Robolectric.buildActivity(StartPageActivity.class).create().get();
    }

    /** MainActivity as the splash starts it, with the update dialog that every start shows closed. */
    public static MainActivity main(Intent intent) {
        // setup() runs create, start and resume. A null intent gives a plain start with no ad
        // extra.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
        // Waits until some dialog exists. The next line treats the latest dialog as the update
        // dialog, so a test that opens another dialog first would break here.
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        // Cancel only closes a non-forced update; refusingAForcedUpdateClosesTheApp covers the
        // forced case.
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_update_cancle).performClick();
        return main;
    }

    @Test
    public void withoutACachedAdTheSplashShowsItsOwnImageAndLeadsOnByItself() {
        // Removing the cached splash image makes the splash use its own image. The top jump label
        // then stays hidden, and tapping the image starts nothing.
        new File(Constants.ImageCachePath, "splash").delete();
        StartPageActivity splash = splash();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.text_act_startpage_jump).getVisibility());
        assertEquals(View.GONE, splash.findViewById(R.id.text_act_startpage_jump_top).getVisibility());
        splash.findViewById(R.id.activity_splish_img).performClick();
        assertNull(shadowOf(splash).getNextStartedActivity());

        // A second splash, this time fully set up, must forward to MainActivity by itself, carry
        // no "adv" extra and finish.
        StartPageActivity waiting = Robolectric.buildActivity(StartPageActivity.class).setup().get();
        waitFor(() -> shadowOf(waiting).peekNextStartedActivity() != null);
        Intent next = shadowOf(waiting).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), next.getComponent().getClassName());
        assertNull(next.getSerializableExtra("adv"));
        assertTrue(waiting.isFinishing());
    }

    @Test
    public void theSplashAdCachedByMainOpensItsArticleWhenTapped() {
        // Starting MainActivity fetches the splash ad and writes its data and its image to two
        // cache files, which the next splash reads.
        main(null);
        waitFor(() -> new File(Constants.ViewDataCachePath, "splashdata").exists() && new File(Constants.ImageCachePath, "splash").exists());
        StartPageActivity splash = splash();
        assertEquals(View.VISIBLE, splash.findViewById(R.id.text_act_startpage_jump_top).getVisibility());
        splash.findViewById(R.id.activity_splish_img).performClick();

        // The intent the splash started is fed back into main(), so the ad travels as it would in
        // a real start. MainActivity then opens the article with aid 12.
        MainActivity main = main(shadowOf(splash).getNextStartedActivity());
        Intent article = shadowOf(main).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("12", article.getStringExtra("aid"));
    }

    @Test
    public void anAdHandedOnOpensThePageOfItsType() {
        Gson gson = new Gson();
        // pages[i] is the screen the i-th server ad must open, so the first three stub ads must be
        // of these three types, in this order.
        String[] pages = {ArticleActivity.class.getName(), GameInfoDetailActivity.class.getName(), CommonWebActivity.class.getName()};
        for (int i = 0; i < 3; i++) {
            Adv adv = gson.fromJson(server.list("adv").get(i), Adv.class);
            Intent next = shadowOf(main(new Intent().putExtra("adv", adv))).getNextStartedActivity();
            assertEquals(pages[i], next.getComponent().getClassName());
        }
        // Entry 7 of the stub ad list covers the remaining case: a rank detail page started with
        // type "2".
        Adv byName = gson.fromJson(server.list("adv").get(7), Adv.class);
        Intent next = shadowOf(main(new Intent().putExtra("adv", byName))).getNextStartedActivity();
        assertEquals(HomePageRankDeailActivity.class.getName(), next.getComponent().getClassName());
        assertEquals("2", next.getStringExtra("type"));
    }

    @Test
    public void theBottomTabsSwitchPagesAndTheNotifyTabAsksForALogin() {
        MainActivity main = main(null);
        NoScrollViewPager pager = main.findViewById(R.id.viewpager_act_main);
        // pages[i] is the pager index expected after tapping tabs[i]. The home tab comes last, so
        // the pager is back on 0 for the notify check below.
        int[] tabs = {R.id.rel_act_main_bottom_find, R.id.rel_act_main_bottom_hi, R.id.rel_act_main_bottom_user, R.id.rel_act_main_bottom_home};
        int[] pages = {1, 2, 4, 0};
        for (int i = 0; i < tabs.length; i++) {
            main.findViewById(tabs[i]).performClick();
            assertEquals(pages[i], pager.getCurrentItem());
        }
        // With no login, the notify tab leaves the pager on page 0 and starts LoginActivity
        // instead.
        main.findViewById(R.id.rel_act_main_bottom_notify).performClick();
        assertEquals(0, pager.getCurrentItem());
        assertEquals(LoginActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void aLoggedInUserSeesHisUnreadCountOnTheNotifyTab() {
        loginAs("10001");
        BGABadgeView badge = main(null).findViewById(R.id.badge_act_main_bottom_notify);
        // The badge fills only after the unread count arrives, so the test waits for it to show
        // before reading its text.
        waitFor(badge::isShowBadge);
        assertTrue(Integer.parseInt(badge.getBadgeViewHelper().getBadgeText()) > 0);
    }

    @Test
    public void theUpdateDownloadsTheNewVersionAndStartsItsInstall() {
        // Lets downloads run so the APK is actually fetched. MainActivity is built directly
        // because main() would cancel the dialog.
        DownloadTest.runDownloads();
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The dialog must show the update info text stored in the stub server's "update" record.
        assertTrue(StartTest.texts(dialog.getWindow().getDecorView()).contains(server.db.getAsJsonObject("update").get("updateinfo").getAsString()));
        dialog.findViewById(R.id.text_dialog_update_update).performClick();
        waitFor(() -> !dialog.isShowing());

        // The install intent is read only after the dialog has closed.
        Intent install = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        File apk = new File(install.getData().getPath());
        assertEquals(Constants.GameDownloadPath + "kkp_2_1.1.apk", apk.getPath());
        // The file must sit under the game download path as kkp_2_1.1.apk and have the full stub
        // size, so a truncated download fails this check.
        assertEquals(DownloadTest.APK_SIZE, apk.length());
    }

    @Test
    public void refusingAForcedUpdateClosesTheApp() {
        // Marking the stub update as forced makes cancel finish the whole activity instead of only
        // closing the dialog.
        server.db.getAsJsonObject("update").addProperty("isforce", 1);
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        waitFor(() -> ShadowDialog.getLatestDialog() != null);
        ShadowDialog.getLatestDialog().findViewById(R.id.text_dialog_update_cancle).performClick();
        waitFor(main::isFinishing);
    }

    @Test
    public void backAsksBeforeLeaving() {
        MainActivity main = main(null);
        // Both key down and key up are dispatched, as a real press would send them. The activity
        // must keep running until the dialog's confirm text is clicked.
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        main.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(StartTest.texts(dialog.getWindow().getDecorView()).contains("是否退出？"));
        assertFalse(main.isFinishing());
        clickText(dialog.getWindow().getDecorView(), "确定");
        assertTrue(main.isFinishing());
    }
}
