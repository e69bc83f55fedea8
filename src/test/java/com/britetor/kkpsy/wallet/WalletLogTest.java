/*
 * Opens the bean and cash bills, the bean log and the cash and growth logs as user 10001, and
 * checks their rows against the seeded records. Lists are read through their adapters. rows()
 * renders every item except the footer, footer() renders the last item, and scrollToEnd() fakes a
 * scroll to the bottom to get the next page. A filter is chosen by tapping the screen's filter
 * control and then an option in the popup window it opens. The tests then wait for the row count
 * that filter yields.
 */
package com.britetor.kkpsy.wallet;

import static com.britetor.kkpsy.StartTest.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ListView;

import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.Global;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.BeanLogActivity;
import com.britetor.kkpsy.activity.CashActivity;
import com.britetor.kkpsy.activity.CoinLogActivity;
import com.britetor.kkpsy.activity.GrowLogActivity;
import com.britetor.kkpsy.provider.ApiProvider;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.List;

/**
 * The wallet's bills and logs of the seeded user 10001 (12 豆币 records, 5 cash, 5 experience):
 * paged, filtered, and the end of the list.
 */
public class WalletLogTest extends AppTestCase {

    private <T extends Activity> T open(Class<T> screen, Intent intent) {
        // Logs in before building the screen; later screens built in the same test rely on this
        // login.
        loginAs("10001");
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** The texts of each row, the footer left out. */
    private static List<List<String>> rows(ListView list) {
        List<List<String>> rows = new ArrayList<List<String>>();
        // Footer views are adapter items too, so they are subtracted; otherwise the "no more"
        // footer would count as a row.
        for (int i = 0; i < list.getAdapter().getCount() - list.getFooterViewsCount(); i++) {
            rows.add(texts(list.getAdapter().getView(i, null, list)));
        }
        return rows;
    }

    /** Scrolls the list to its last row (the footer) and lets it stop there. */
    private static void scrollToEnd(ListView list) {
        // The list itself is the scroll listener here, so it is called directly with the whole
        // list reported visible and then told it stopped.
        int count = list.getAdapter().getCount();
        ((AbsListView.OnScrollListener) list).onScroll(list, 0, count, count);
        ((AbsListView.OnScrollListener) list).onScrollStateChanged(list, AbsListView.OnScrollListener.SCROLL_STATE_IDLE);
    }

    private static List<String> footer(ListView list) {
        // The footer is the adapter's last item, and it reads "---  没有了  ---" once no page is
        // left.
        return texts(list.getAdapter().getView(list.getAdapter().getCount() - 1, null, list));
    }

    private static void pick(int option) {
        // The latest popup window is the filter menu that the preceding click() opened.
        shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView().findViewById(option).performClick();
    }

    @Test
    public void theBeanBillPagesToItsEndAndFilters() {
        CashActivity bill = open(CashActivity.class, new Intent().putExtra("INTENT_KEY", Global.SHOW_CASH_DOU));
        ListView list = bill.findViewById(R.id.load_more_swipe_list_view_commen);
        // 12 bean records: a first page of 10, the other 2 after one scroll, then the end footer.
        waitFor(() -> rows(list).size() == 10);
        assertTrue(rows(list).get(0).containsAll(List.of("+ ", "5", "每日签到")));

        scrollToEnd(list);
        waitFor(() -> rows(list).size() == 12);
        assertTrue(footer(list).contains("---  没有了  ---"));

        click(bill, R.id.iv_personal_cash_filter);
        // The outgoing filter leaves 3 records, the first of them the 100-bean gift exchange.
        pick(R.id.text_view_show_out);
        waitFor(() -> rows(list).size() == 3);
        assertTrue(rows(list).get(0).containsAll(List.of("- ", "100", "兑换星际跑酷礼包码")));

        click(bill, R.id.iv_personal_cash_filter);
        // Switching back to all shows a first page of 10 again, and one scroll brings back all 12.
        pick(R.id.text_view_show_all);
        waitFor(() -> rows(list).size() == 10);
        scrollToEnd(list);
        waitFor(() -> rows(list).size() == 12);
    }

    @Test
    public void theCashBillShowsYuanFiltersIncomeAndRetriesAFailedLoad() throws Exception {
        deadServer();
        // The cash bill starts against the dead server. The host is restored before the error
        // layer is tapped to retry.
        CashActivity bill = open(CashActivity.class, new Intent().putExtra("INTENT_KEY", Global.SHOW_CASH_RMB));
        ListView list = bill.findViewById(R.id.load_more_swipe_list_view_commen);
        waitFor(() -> errorLayer(bill.getWindow().getDecorView()) != null);
        ApiProvider.HOST = server.url;
        errorLayer(bill.getWindow().getDecorView()).performClick();
        // The 5 cash records fit on one page, so the footer already shows the end without a
        // scroll. Amounts are in yuan with two decimals behind a signed ￥ prefix.
        waitFor(() -> rows(list).size() == 5);
        assertTrue(rows(list).get(0).containsAll(List.of("+￥", "20.00", "土豪分红")));
        assertTrue(rows(list).get(2).containsAll(List.of("-￥", "10.00", "提现")));
        assertTrue(footer(list).contains("---  没有了  ---"));

        click(bill, R.id.iv_personal_cash_filter);
        pick(R.id.text_view_show_in);
        // Filtering for income leaves 3 of the 5 cash records.
        waitFor(() -> rows(list).size() == 3);
    }

    @Test
    public void theBeanLogPagesAndFiltersTuhaoAndOutcome() {
        BeanLogActivity log = open(BeanLogActivity.class, new Intent());
        ListView list = log.findViewById(R.id.listview_act_beanlog);
        waitFor(() -> rows(list).size() == 10);
        scrollToEnd(list);
        waitFor(() -> rows(list).size() == 12);

        click(log, R.id.text_titlebar_beanlog_select);
        pick(R.id.text_pop_beanlog_tuhao);
        // The tuhao filter leaves 3 records, the first a +50 red packet.
        waitFor(() -> rows(list).size() == 3);
        assertTrue(rows(list).get(0).containsAll(List.of("+50", "土豪红包")));
        click(log, R.id.text_titlebar_beanlog_select);
        pick(R.id.text_pop_beanlog_outcome);
        // The outcome filter also yields 3 rows, so the size alone could pass on the previous
        // list. The first row's -100 shows the new list has loaded.
        waitFor(() -> rows(list).size() == 3 && rows(list).get(0).contains("-100"));
    }

    @Test
    public void theCashAndGrowthLogsOpenedByAdsListTheirRecords() {
        CoinLogActivity cash = open(CoinLogActivity.class, new Intent());
        ListView cashList = cash.findViewById(R.id.listview_act_coinlog);
        waitFor(() -> rows(cashList).size() == 5);
        // Cash log rows show date and time as separate texts; an outgoing record carries its minus
        // sign in the amount, as in -10.00.
        assertTrue(rows(cashList).get(0).containsAll(List.of("2024-06-19", "15:00:00", "20.00", "土豪分红")));
        assertTrue(rows(cashList).get(2).contains("-10.00"));

        // Built without another loginAs, relying on the login done in open().
        GrowLogActivity grow = Robolectric.buildActivity(GrowLogActivity.class, new Intent()).setup().get();
        ListView growList = grow.findViewById(R.id.listview_act_growlog);
        waitFor(() -> rows(growList).size() == 5);
        // Growth rows show signed points, the reason and the time.
        assertTrue(rows(growList).get(0).containsAll(List.of("+10", "每日登录", "08:30:00")));
    }
}
