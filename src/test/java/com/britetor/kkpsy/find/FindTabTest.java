/*
 * Tests the find tab's nearby and feed pages, its filter dialog and the game players screen, all
 * against the stub server. deviceAt grants location permissions and gives the network provider a
 * last fix; it is called before a screen is built wherever that screen needs a position. The
 * static helpers count and read adapter rows without headers and footers, trigger load-more by
 * calling the list's own scroll listener, and refresh through SwipeRefreshLayout's private
 * listener; FeedTest reuses several of them. One test swaps the server's getNearByUser handler for
 * one that fails, then checks the cached first page and the load-more footer.
 */
package com.britetor.kkpsy.find;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ListView;
import android.widget.TextView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.StartTest;
import com.britetor.kkpsy.activity.BlowActivity;
import com.britetor.kkpsy.activity.GamePlayerActivity;
import com.britetor.kkpsy.activity.MainActivity;
import com.britetor.kkpsy.activity.ReleaseDynamicActivity;
import com.britetor.kkpsy.activity.TaDetailActivity;
import com.britetor.kkpsy.activity.UserSearchActivity;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import stubserver.StubServer;

/**
 * The find tab (发现): its two pages and buttons, and the nearby users page.
 */
public class FindTabTest extends AppTestCase {

    /** Puts the device at lat, lon: the network provider is on and holds that last fix. */
    static void deviceAt(double lat, double lon) {
        Application app = RuntimeEnvironment.getApplication();
        shadowOf(app).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION);
        LocationManager manager = (LocationManager) app.getSystemService(Context.LOCATION_SERVICE);
        // Only the network provider is enabled and given a fix; a screen asking another provider
        // for its last location gets nothing from this setup.
        shadowOf(manager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        Location fix = new Location(LocationManager.NETWORK_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        shadowOf(manager).setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix);
    }

    static MainActivity openFindTab() {
        // Each call builds a new MainActivity and clicks the find tab in the bottom bar. There is
        // no wait here, so callers wait for the list they need.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        main.findViewById(R.id.rel_act_main_bottom_find).performClick();
        return main;
    }

    /** Scrolls the list so that its last row shows, which asks a load-more list for the next page. */
    static void scrollToEnd(ListView list) {
        // The count includes headers and footers. Passing first visible 0 with a visible count
        // equal to the total puts the last item on screen. The cast works only when the list
        // itself implements OnScrollListener, and throws ClassCastException for a plain ListView.
        int count = list.getAdapter().getCount();
        ((AbsListView.OnScrollListener) list).onScroll(list, 0, count, count);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    /** Pulls the layout down, as a user does to refresh. */
    public static void pullToRefresh(SwipeRefreshLayout layout) throws Exception {
        // mListener is a private field of the support SwipeRefreshLayout. Reading it by reflection
        // calls onRefresh directly without the spinner gesture, and throws NoSuchFieldException if
        // the field is not there.
        java.lang.reflect.Field listener = SwipeRefreshLayout.class.getDeclaredField("mListener");
        listener.setAccessible(true);
        ((SwipeRefreshLayout.OnRefreshListener) listener.get(layout)).onRefresh();
    }

    /** The visible texts of row i of the list's adapter (headers and footers left out). */
    static List<String> row(ListView list, int i) {
        // i is shifted past the header views; a null convertView builds a fresh row from the
        // current data.
        return StartTest.texts(list.getAdapter().getView(i + list.getHeaderViewsCount(), null, list));
    }

    /** The first text of each row, as the nearby rows show the nick first. */
    static List<String> firstTexts(ListView list) {
        List<String> firsts = new ArrayList<String>();
        // rows is evaluated again on each pass, and get(0) throws if a row shows no text.
        for (int i = 0; i < rows(list); i++) {
            firsts.add(row(list, i).get(0));
        }
        return firsts;
    }

    /** The number of rows of the list's adapter (headers and footers left out); 0 before it has one. */
    static int rows(ListView list) {
        // A null list or adapter counts as 0, so waitFor can poll before the fragment has set its
        // adapter.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getCount() - list.getHeaderViewsCount() - list.getFooterViewsCount();
    }

    @Test
    public void theTabSwitchesBetweenNearbyAndFeedsAndItsButtonsOpenTheirScreens() {
        deviceAt(22.55, 114.062);
        MainActivity main = openFindTab();
        View post = main.findViewById(R.id.img_frg_find_public_dynamic);
        // The post button is hidden on the nearby page and shown only while the feed page is
        // active.
        assertEquals(View.GONE, post.getVisibility());

        main.findViewById(R.id.text_frg_find_dynamic).performClick();
        assertEquals(View.VISIBLE, post.getVisibility());
        ListView feeds = (ListView) main.findViewById(R.id.listview_frg_find_dynamic);
        waitFor(() -> rows(feeds) == 10);
        post.performClick();
        assertEquals(ReleaseDynamicActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
        main.findViewById(R.id.img_frg_find_filter).performClick();
        assertEquals(UserSearchActivity.class.getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());

        main.findViewById(R.id.text_frg_find_near).performClick();
        assertEquals(View.GONE, post.getVisibility());
        main.findViewById(R.id.img_frg_find_blow).performClick();
        Intent blow = shadowOf(main).getNextStartedActivity();
        assertEquals(BlowActivity.class.getName(), blow.getComponent().getClassName());
        BlowActivity blowActivity = Robolectric.buildActivity(BlowActivity.class, blow).setup().get();
        // BlowActivity, started from the nearby page, fills its result layout with 4 children
        // during setup.
        assertEquals(4, ((ViewGroup) blowActivity.findViewById(R.id.photo_layout_find_blow_result)).getChildCount());
    }

    @Test
    public void nearbyListsTheUsersClosestToTheDeviceFirstAndPagesOnAfterARefresh() throws Exception {
        // From this fix the nearest user sorts first at "0m"; clicking that row opens the profile
        // of 10008.
        deviceAt(22.62, 114.146);
        MainActivity main = openFindTab();
        ListView list = (ListView) main.findViewById(R.id.load_more_list_view_nearby_user);
        waitFor(() -> rows(list) == 10);
        assertEquals("糖果味的猫", row(list, 0).get(0));
        assertEquals("0m", row(list, 0).get(1));

        // Pages hold ten rows, twelve in all. After the refresh the list is back to ten, and
        // reaching twelve again, not more, shows paging restarted from the first page.
        scrollToEnd(list);
        waitFor(() -> rows(list) == 12);
        pullToRefresh((SwipeRefreshLayout) main.findViewById(R.id.swipe_refresh_layout));
        waitFor(() -> rows(list) == 10);
        scrollToEnd(list);
        waitFor(() -> rows(list) == 12);

        list.getAdapter().getView(0, null, list).performClick();
        Intent profile = shadowOf(main).getNextStartedActivity();
        assertEquals(TaDetailActivity.class.getName(), profile.getComponent().getClassName());
        assertEquals("10008", profile.getStringExtra("INTENT_KEY"));
    }

    @Test
    public void theFilterAsksForOneSexOrForPlayersOfMyGames() {
        loginAs("10001");
        deviceAt(22.55, 114.062);
        MainActivity main = openFindTab();
        ListView list = (ListView) main.findViewById(R.id.load_more_list_view_nearby_user);
        waitFor(() -> rows(list) == 10);

        main.findViewById(R.id.img_frg_find_filter).performClick();
        AlertDialog filter = ShadowAlertDialog.getLatestAlertDialog();
        filter.findViewById(R.id.rb_find_filter_sex_female).performClick();
        filter.findViewById(R.id.tv_find_filter_ensure).performClick();
        // Choosing female narrows the list to 6 users; the next round sets the sex back to all and
        // ticks same-game, which gives 4 users in the asserted order.
        waitFor(() -> rows(list) == 6);
        assertTrue(firstTexts(list).containsAll(List.of("萌萌哒小仙女", "樱花飘落", "小鹿乱撞", "糖果味的猫", "月光宝盒", "彩虹棉花糖")));

        main.findViewById(R.id.img_frg_find_filter).performClick();
        filter = ShadowAlertDialog.getLatestAlertDialog();
        filter.findViewById(R.id.rb_find_filter_sex_all).performClick();
        filter.findViewById(R.id.cb_find_filter_play_same_game).performClick();
        filter.findViewById(R.id.tv_find_filter_ensure).performClick();
        waitFor(() -> rows(list) == 4);
        assertEquals(List.of("暗夜骑士", "游戏达人阿杰", "月光宝盒", "疾风剑豪"), firstTexts(list));
    }

    @Test
    public void theCachedFirstPageShowsWhenTheServerRefusesAndAFailedLoadMoreCanBeRetried() {
        deviceAt(22.55, 114.062);
        MainActivity first = openFindTab();
        ListView firstList = (ListView) first.findViewById(R.id.load_more_list_view_nearby_user);
        waitFor(() -> rows(firstList) == 10);

        // The handler replaces getNearByUser for every later call, so both the new screen's first
        // load and its load-more fail with this message toasted.
        server.on("getNearByUser", call -> {
            throw new StubServer.ApiError(1, "服务器繁忙，请稍后再试");
        });
        MainActivity main = openFindTab();
        ListView list = (ListView) main.findViewById(R.id.load_more_list_view_nearby_user);
        waitFor(() -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        // The new screen still shows 10 rows despite the failure; they are the first page the
        // earlier screen loaded and cached.
        assertEquals(10, rows(list));
        assertEquals("酷跑小王子", row(list, 0).get(0));

        // Reset clears the last toast, so the wait below sees only the load-more failure.
        ShadowToast.reset();
        scrollToEnd(list);
        // The footer is added as soon as load-more starts and removed after the request fails,
        // leaving the list ready for another scroll to retry.
        assertEquals(1, list.getFooterViewsCount());
        waitFor(() -> "服务器繁忙，请稍后再试".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(0, list.getFooterViewsCount());
    }

    @Test
    public void theGamesPlayersAreListedAroundTheDeviceAndWithoutAFixTheScreenOffersARetry() {
        Intent start = new Intent(RuntimeEnvironment.getApplication(), GamePlayerActivity.class).putExtra("gid", "2");
        GamePlayerActivity players = Robolectric.buildActivity(GamePlayerActivity.class, start).setup().get();
        // No deviceAt call has been made, so there is no fix: the screen toasts during setup and
        // shows its retry text.
        assertEquals("获取位置信息失败", ShadowToast.getTextOfLatestToast());
        TextView retry = (TextView) find(players.getWindow().getDecorView(), "加载失败，点击屏幕重试");
        assertTrue(retry.isShown());

        deviceAt(22.65, 114.182);
        ((View) retry.getParent()).performClick();
        ListView list = (ListView) players.findViewById(R.id.load_more_swipe_list_view_attention_user);
        waitFor(() -> rows(list) == 5);
        assertEquals(List.of("疾风剑豪", "月光宝盒", "游戏达人阿杰", "暗夜骑士", "酷跑小王子"), firstTexts(list));
    }

    /** The view under root that shows text, or null. */
    static View find(View root, String text) {
        // The search is depth-first and checks a view before its children, returning the first
        // match in child order; text must not be null.
        if (root instanceof TextView && text.equals(((TextView) root).getText().toString())) {
            return root;
        }
        for (int i = 0; root instanceof ViewGroup && i < ((ViewGroup) root).getChildCount(); i++) {
            View found = find(((ViewGroup) root).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }
}
