/*
 * Drives the Me tab of MainActivity under Robolectric for a logged-in user. It checks the profile
 * the tab loads, the screen and extras that each entry starts, and what happens when the load
 * fails. Each test logs in first and then calls meTab, which builds the activity and switches to
 * the tab; tap clicks on the shared main field, so it only works after meTab. Loading is
 * asynchronous, so the tests poll with waitFor until a profile value is shown before they read the
 * views.
 */
package com.britetor.kkpsy.account;

import static com.britetor.kkpsy.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.GridView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.Global;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.AttentionActivity;
import com.britetor.kkpsy.activity.CashActivity;
import com.britetor.kkpsy.activity.MainActivity;
import com.britetor.kkpsy.activity.ModifyUserInfoActivity;
import com.britetor.kkpsy.activity.PostinsActivity;
import com.britetor.kkpsy.activity.SettingActivity;
import com.britetor.kkpsy.activity.ShopActivity;
import com.britetor.kkpsy.activity.TouchViewPagerActivity;
import com.britetor.kkpsy.activity.UserAttentionActivity;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.provider.ApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.List;

/**
 * The Me tab of a logged-in user: its data from getUserInfo and where each entry leads.
 */
public class MeTabTest extends AppTestCase {

    /**
     * Set by meTab and read by tap and the tests. It stays null until meTab runs, so calling tap
     * earlier would throw.
     */
    private MainActivity main;

    private View meTab() {
        // Runs MainActivity through its full start-up lifecycle and keeps it in main. Tapping the
        // bottom user button switches to the tab, and the tab's scroll view is returned so that
        // texts can read what it shows.
        main = Robolectric.buildActivity(MainActivity.class).setup().get();
        click(main, R.id.rel_act_main_bottom_user);
        return main.findViewById(R.id.scroll_view_ta_detail);
    }

    /** Taps the entry and checks the screen it starts. */
    private Intent tap(int id, Class<?> screen) {
        click(main, id);
        // getNextStartedActivity hands out the next recorded started intent, so each tap checks
        // the screen that its own click started. If the click starts nothing, the intent is null
        // and getComponent throws.
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(screen.getName(), intent.getComponent().getClassName());
        return intent;
    }

    @Test
    public void everyEntryOfTheMeTabLeadsToItsScreen() throws Exception {
        loginAs("10001");
        View tab = meTab();
        // The profile arrives asynchronously. Once 1280 is shown the load has finished, so the
        // containsAll check that follows sees the filled-in tab.
        waitFor(() -> texts(tab).contains("1280"));
        assertTrue(texts(tab).containsAll(List.of("白羊座", "深圳", "爱玩游戏，更爱交朋友", "二次元", "56.50")));

        // Fans and attention both open UserAttentionActivity and differ only by INTENT_KEY: 0 for
        // fans and 1 for attention. The default of -1 makes a missing extra fail the assertion.
        assertEquals(0, tap(R.id.linear_layout_personal_fans, UserAttentionActivity.class).getIntExtra("INTENT_KEY", -1));
        assertEquals(1, tap(R.id.linear_layout_personal_attention, UserAttentionActivity.class).getIntExtra("INTENT_KEY", -1));
        tap(R.id.linear_layout_personal_more_games, AttentionActivity.class);
        assertEquals("10001", tap(R.id.linear_layout_personal_postis, PostinsActivity.class).getStringExtra("UID"));
        // Both cash entries open CashActivity. The Global constant passed in INTENT_KEY tells
        // SHOW_CASH_DOU apart from SHOW_CASH_RMB.
        assertEquals(Global.SHOW_CASH_DOU, tap(R.id.linear_layout_personal_more_bi, CashActivity.class).getIntExtra("INTENT_KEY", -1));
        assertEquals(Global.SHOW_CASH_RMB, tap(R.id.linear_layout_personal_more_amount, CashActivity.class).getIntExtra("INTENT_KEY", -1));
        tap(R.id.linear_layout_personal_shop, ShopActivity.class);
        tap(R.id.image_view_personal_setting, SettingActivity.class);
        tap(R.id.image_view_personal_edit, ModifyUserInfoActivity.class);

        GridView photos = main.findViewById(R.id.no_scroll_grid_view_personal_photos);
        // Clicks the photo at position 1. The viewer must receive the whole URL list plus an index
        // into it, and the entry at that index must be the clicked Pic's original URL.
        photos.performItemClick(photos, 1, 1);
        Intent viewer = shadowOf(main).getNextStartedActivity();
        assertEquals(TouchViewPagerActivity.class.getName(), viewer.getComponent().getClassName());
        assertEquals(((Pic) photos.getAdapter().getItem(1)).getOrigUrl(),
                viewer.getStringArrayListExtra("imageUrlList").get(viewer.getIntExtra("index", -1)));

        // Gives every media source an empty MediaInfo, so the shadow MediaPlayer can prepare
        // without real audio.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo());
        click(main, R.id.image_view_personal_voice);
        File voice = new File(RuntimeEnvironment.getApplication().getExternalCacheDir(), "sound.amr");
        // Tapping the voice icon makes the tab write the intro to sound.amr in the external cache,
        // so the test waits until that file exists.
        waitFor(voice::exists);
        // The seeded intro (voice1.amr, never uploaded) arrives as an AMR clip.
        assertEquals("#!AMR\n", new String(Files.readAllBytes(voice.toPath()), StandardCharsets.ISO_8859_1).substring(0, 6));

        click(main, R.id.linear_layout_personal_more_hi);
        // The say-hi entry starts no activity. Instead it moves MainActivity's view pager to page
        // 2.
        assertEquals(2, ((ViewPager) main.findViewById(R.id.viewpager_act_main)).getCurrentItem());
    }

    @Test
    public void aFailedLoadOffersARetry() throws Exception {
        loginAs("10001");
        // deadServer makes the first profile load fail. Pointing ApiProvider.HOST back at
        // server.url before the retry lets the second attempt succeed.
        deadServer();
        View tab = meTab();
        waitFor(() -> errorLayer(main.getWindow().getDecorView()) != null);
        ApiProvider.HOST = server.url;
        // Clicking the error layer loads the profile again, and 1280 appearing shows that the
        // retry reached the restored server.
        errorLayer(main.getWindow().getDecorView()).performClick();
        waitFor(() -> texts(tab).contains("1280"));
    }

    @Test
    public void thePostsEntryOpensNothingWhileNoProfileIsLoaded() throws Exception {
        loginAs("10001");
        deadServer();
        meTab();
        waitFor(() -> errorLayer(main.getWindow().getDecorView()) != null);
        // With no profile loaded, tapping the posts entry must start no activity at all, so
        // getNextStartedActivity returns null.
        click(main, R.id.linear_layout_personal_postis);
        assertNull(shadowOf(main).getNextStartedActivity());
    }
}
