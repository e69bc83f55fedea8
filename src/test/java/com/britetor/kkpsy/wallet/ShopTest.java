/*
 * Exercises the bean shop's grid and the gift detail screen's exchange dialog as user 10001
 * against the test server. The shop test starts with an unreachable host to reach the error layer,
 * restores ApiProvider.HOST, retries, then pages by faking scrolls. The gift tests go through
 * gift(), which opens the detail screen, waits for its content and opens the exchange dialog. Each
 * test then taps the dialog's steps in order, next before submit, and each missing field is
 * reported by a toast.
 */
package com.britetor.kkpsy.wallet;

import static com.britetor.kkpsy.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.GridView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.MainApplication;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.GiftDetailActivity;
import com.britetor.kkpsy.activity.ShopActivity;
import com.britetor.kkpsy.provider.ApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/**
 * The golden-bean shop: its gifts paged, a gift's page, and exchanging it against my beans.
 */
public class ShopTest extends AppTestCase {

    /** Scrolls the grid to its end and lets it stop there. */
    private static void scrollToEnd(GridView grid) {
        // The grid's listener comes from its shadow. Reporting the item count as the visible range
        // and then the idle state is what the test uses to get the next page loaded.
        AbsListView.OnScrollListener listener = shadowOf(grid).getOnScrollListener();
        listener.onScroll(grid, 0, grid.getAdapter().getCount(), grid.getAdapter().getCount());
        listener.onScrollStateChanged(grid, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private GiftDetailActivity gift(String pid) {
        loginAs("10001");
        GiftDetailActivity gift = Robolectric.buildActivity(GiftDetailActivity.class, new Intent().putExtra("pid", pid)).setup().get();
        // The exchange button is tapped only once the detail content shows text, that is after the
        // gift has loaded.
        waitFor(() -> texts(gift.findViewById(R.id.linear_content)).size() > 0);
        click(gift, R.id.text_act_giftdetail_exchange);
        return gift;
    }

    private static View exchangeDialog() {
        // Looked up afresh on each call, so it follows whichever dialog was shown last.
        return ShadowDialog.getLatestDialog().getWindow().getDecorView();
    }

    private static void tapDialog(int id) {
        exchangeDialog().findViewById(id).performClick();
    }

    @Test
    public void theShopPagesItsGiftsAndOpensOne() throws Exception {
        loginAs("10001");
        deadServer();
        ShopActivity shop = Robolectric.buildActivity(ShopActivity.class).setup().get();
        GridView grid = shop.findViewById(R.id.gridview_fragment_store);
        // With the dead server the first load must end in the error layer. The host is restored
        // before that layer is tapped to retry.
        waitFor(() -> errorLayer(shop.getWindow().getDecorView()) != null);
        ApiProvider.HOST = server.url;
        errorLayer(shop.getWindow().getDecorView()).performClick();
        // The first page holds 10 gifts, the first a 10元 top-up card priced 1000.
        waitFor(() -> grid.getAdapter().getCount() == 10);
        assertTrue(texts(grid.getAdapter().getView(0, null, grid)).containsAll(List.of("10元话费充值卡", "1000")));

        scrollToEnd(grid);
        // The second page adds the last 2 gifts. A further scroll finds no more, and settle() lets
        // any pending load finish so the count can be checked to stay at 12.
        waitFor(() -> grid.getAdapter().getCount() == 12);
        scrollToEnd(grid);
        settle();
        assertEquals(12, grid.getAdapter().getCount());

        // Position 11, the twelfth gift, starts the detail screen with pid "12".
        grid.performItemClick(grid, 11, 11);
        assertEquals("12", shadowOf(shop).getNextStartedActivity().getStringExtra("pid"));
    }

    @Test
    public void aServiceGiftIsExchangedAgainstMyBeans() {
        GiftDetailActivity gift = gift("3");
        assertTrue(texts(gift.getWindow().getDecorView()).containsAll(List.of("星际跑酷礼包码", " 100")));
        // The dialog shows the 1280 beans held before the exchange.
        assertTrue(texts(exchangeDialog()).contains("您拥有1280个豆币"));
        tapDialog(R.id.text_dialog_giftexchange_plus);
        tapDialog(R.id.text_dialog_giftdetail_next);
        // Submitting with no phone number is refused at once with a toast.
        tapDialog(R.id.text_dialog_giftdetail_sumbit);
        assertEquals("手机号不能为空", toast());

        type(exchangeDialog(), R.id.ed_dialog_giftdetail_shphone, "13800000001");
        tapDialog(R.id.text_dialog_giftdetail_sumbit);
        // Waits until the app's cached user reads 1280 − 100 = 1080, then checks the server
        // agrees.
        waitFor(() -> ((MainApplication) RuntimeEnvironment.getApplication()).getUserInfo().getGoldenbeannum() == 1080);
        assertEquals(1080, server.find("users", "uid", "10001").get("goldenbeannum").getAsInt());
        assertTrue(texts(ShadowToast.getLatestToast().getView()).contains("兑换成功，请注意查收手机短信"));
    }

    @Test
    public void aPhysicalGiftNeedsEnoughBeansARecipientAndAnAddress() {
        gift("8");
        // Gift 8 is refused already at the next step, with the toast that the beans held are not
        // enough.
        tapDialog(R.id.text_dialog_giftdetail_next);
        assertEquals("你的豆币不够", toast());

        gift("10");
        tapDialog(R.id.text_dialog_giftdetail_next);
        type(exchangeDialog(), R.id.ed_dialog_giftdetail_shphone, "13800000001");
        // The toasts show the order of the checks: phone, then address, then recipient. Each field
        // is filled in turn until submit goes through.
        tapDialog(R.id.text_dialog_giftdetail_sumbit);
        assertEquals("收货地址不能为空", toast());
        type(exchangeDialog(), R.id.ed_dialog_giftdetail_shadd, "深圳市南山区科技园");
        tapDialog(R.id.text_dialog_giftdetail_sumbit);
        assertEquals("收货人不能为空", toast());
        type(exchangeDialog(), R.id.ed_dialog_giftdetail_shpeople, "王子");
        tapDialog(R.id.text_dialog_giftdetail_sumbit);
        // Exactly one exchange record is written, carrying the typed address.
        waitFor(() -> server.list("exchanges").size() == 1);
        assertEquals("深圳市南山区科技园", server.list("exchanges").get(0).getAsJsonObject().get("address").getAsString());
    }
}
