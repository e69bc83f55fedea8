/*
 * Runs three Robolectric tests against the stub server's seeded data. Each test builds a screen
 * from the intent that an "adv" record would produce, waits for the screen's asynchronous load,
 * then clicks views and checks the intents the activity starts. The ad helper scans the server's
 * adv list for the record whose content equals the screen's class name and copies that record's
 * extras, so the seed needs one such record for each screen tested. Logging in first decides whose
 * data the server returns; the last test skips the login and expects the load to fail.
 */
package com.britetor.kkpsy.article;

import static com.britetor.kkpsy.article.ArticleActivityTest.shown;
import static com.britetor.kkpsy.article.ArticleActivityTest.text;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.ArticleActivity;
import com.britetor.kkpsy.activity.GameInfoDetailActivity;
import com.britetor.kkpsy.activity.PersonCenterActivity;
import com.britetor.kkpsy.activity.PublishAndCollectActivity;
import com.britetor.kkpsy.model.Adv;
import com.google.gson.Gson;
import com.google.gson.JsonElement;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** Another user's old profile page and my collected or published articles, both reached by class-name ads. */
public class PersonCenterTest extends AppTestCase {

    /** The intent MainActivity builds for the seed's type 4 ad of this screen. */
    private Intent ad(Class<?> screen) {
        // Each adv element is parsed with Gson into an Adv. The first one whose content equals the
        // fully qualified class name wins, so if the seed held two such records, the earlier one
        // would be used.
        for (JsonElement e : server.list("adv")) {
            Adv adv = new Gson().fromJson(e, Adv.class);
            if (screen.getName().equals(adv.getContent())) {
                // setClassName with the content string targets the activity by its name alone, the
                // way a class-name ad does; putExtras carries over whatever extras the record
                // holds.
                return new Intent().setClassName(RuntimeEnvironment.getApplication(), adv.getContent()).putExtras(adv.getExtras());
            }
        }
        // Failing here with an AssertionError, rather than returning null, makes a missing seed
        // record fail at this point instead of later with a NullPointerException inside
        // buildActivity.
        throw new AssertionError("no ad for " + screen);
    }

    @Test
    public void theProfileShowsTheUsersHomeAndLeadsToTheirArticlesAndGames() {
        loginAs("10001");
        // setup() runs create, start and resume. The profile data arrives asynchronously, so the
        // name text is awaited before any other assertion reads the views.
        PersonCenterActivity activity = Robolectric.buildActivity(PersonCenterActivity.class, ad(PersonCenterActivity.class)).setup().get();
        waitFor(() -> text(activity.getWindow().getDecorView(), R.id.text_act_user_name).equals("萌萌哒小仙女"));
        // The published count reads "4" for user 10001, the same number of rows the published list
        // of that user shows in the next test.
        assertEquals("4", text(activity.getWindow().getDecorView(), R.id.text_act_user_publishcnt));
        assertTrue(shown(activity).contains("三国志·英雄传五星武将培养指南"));

        ((LinearLayout) activity.findViewById(R.id.lin_act_user_fbdwz)).getChildAt(0).performClick();
        // getNextStartedActivity takes the next started intent from the shadow's queue, so each
        // click is checked right after it and intents from different clicks are not mixed up.
        Intent article = shadowOf(activity).getNextStartedActivity();
        assertEquals(ArticleActivity.class.getName(), article.getComponent().getClassName());
        assertEquals("20", article.getStringExtra("aid"));

        // performItemClick needs a view, so the test passes a fresh one built by the adapter for
        // position 0, with position and id both 0; the game screen is then started with gid "4".
        AdapterView<?> games = activity.findViewById(R.id.hlist_frg_user_gzdyx);
        games.performItemClick(games.getAdapter().getView(0, null, games), 0, 0);
        Intent game = shadowOf(activity).getNextStartedActivity();
        assertEquals(GameInfoDetailActivity.class.getName(), game.getComponent().getClassName());
        assertEquals("4", game.getStringExtra("gid"));

        // The heading row of the published section opens PublishAndCollectActivity with int extra
        // type 2; the next test uses that same extra to open the published list directly.
        activity.findViewById(R.id.rel_act_user_fbdwz).performClick();
        Intent published = shadowOf(activity).getNextStartedActivity();
        assertEquals(PublishAndCollectActivity.class.getName(), published.getComponent().getClassName());
        assertEquals(2, published.getIntExtra("type", 0));
    }

    @Test
    public void myCollectedAndPublishedArticlesAreListed() {
        loginAs("10001");
        PublishAndCollectActivity collected = Robolectric.buildActivity(PublishAndCollectActivity.class, ad(PublishAndCollectActivity.class)).setup().get();
        ListView list = collected.findViewById(R.id.listview_act_newsevent);
        // The adapter's count includes the footer row, so it is subtracted. Waiting for exactly 3
        // also fails if a later page appends more rows.
        waitFor(() -> list.getAdapter().getCount() - list.getFooterViewsCount() == 3);
        assertEquals("收藏的文章", text(collected.getWindow().getDecorView(), R.id.text_act_publishandcollect_title));
        View first = list.getAdapter().getView(0, null, list);
        // endsWith rather than equals, so any prefix the row puts before the title does not break
        // the check.
        assertTrue(text(first, R.id.text_item_guide_title).endsWith("星际跑酷全新版本“银河远征”今日上线"));
        list.performItemClick(first, 0, 0);
        assertEquals("12", shadowOf(collected).getNextStartedActivity().getStringExtra("aid"));

        // Building the intent directly with type 2 gives the published list without an ad; its
        // four rows match the count shown on the profile.
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), PublishAndCollectActivity.class).putExtra("type", 2);
        PublishAndCollectActivity published = Robolectric.buildActivity(PublishAndCollectActivity.class, intent).setup().get();
        ListView mine = published.findViewById(R.id.listview_act_newsevent);
        waitFor(() -> mine.getAdapter().getCount() - mine.getFooterViewsCount() == 4);
        assertTrue(text(mine.getAdapter().getView(0, null, mine), R.id.text_item_guide_title).endsWith("金币最大化收集路线"));
    }

    @Test
    public void withoutASessionTheCollectionFailsToLoad() {
        // There is no loginAs call, so the request carries no session and the screen shows its
        // retry text instead of rows.
        PublishAndCollectActivity activity = Robolectric.buildActivity(PublishAndCollectActivity.class, ad(PublishAndCollectActivity.class)).setup().get();
        waitFor(() -> shown(activity).contains("加载失败，点击屏幕重试"));
    }
}
