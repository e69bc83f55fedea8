/*
 * Shows a paged list of goldenbean log entries, with pull-to-refresh, load-more and a popup filter
 * that sets a type code from 0 to 3. Requests go out through apiProvider.getGoldenbeanLog(page,
 * type), and results come back in the handleAction overrides, matched by the action name
 * "getGoldenbeanLog". The fields pageid and type are shared by every request path: refresh, the
 * filters and retry reset pageid to 1, and a success moves it forward only while the server
 * reports more pages. A DynamicBox over the swipe layout shows the loading, empty and exception
 * states, and handleActionFinish stops the spinner and turns pulling back on.
 */
package com.britetor.kkpsy.activity;

import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.model.GetLog;
import com.britetor.kkpsy.model.Log;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class BeanLogActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listView;

    /**
     * Reads datas directly, and datas is the one list that handleActionSuccess clears and appends
     * to.
     */
    private BaseAdapter<Log> adapter;
    private ApiProvider apiProvider;
    private PopupWindow popupWindow;
    private TextView tv_select;//选择显示类型
    private View backView;
    private LayoutInflater inflater;
    /**
     * simpleDateFormat parses the full createtime, and the other two format its time-of-day and
     * date parts; all three use the device's default locale and time zone.
     */
    private SimpleDateFormat simpleDateFormat;
    private SimpleDateFormat simpleDateFormat2;
    private SimpleDateFormat simpleDateFormat3;

    private List<Log> datas = new ArrayList<>();

    private DynamicBox dynamicBox;
    /**
     * The next page to request, starting at 1; it is reset to 1 by refresh, by each filter option
     * and by retry, and is increased only after a success whose hasnext is not 0.
     */
    private int pageid = 1;
    /**
     * The filter code sent with each request: 0 for all, 1 for the tuhao option, 2 for income and
     * 3 for outcome, as set by the popup items.
     */
    private int type = 0;

    @Override
    public void initViewFromXML() {

        setContent(R.layout.activity_beanlog);
        setTitelBar(R.layout.titlebar_beanlog);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshlayout_act_beanlog);
        listView = (LoadMoreListView) findViewById(R.id.listview_act_beanlog);
        tv_select = (TextView) findViewById(R.id.text_titlebar_beanlog_select);
        backView = findViewById(R.id.img_titlebar_back);
        // Wraps swipeRefreshLayout so that the loading, empty and exception layouts cover the
        // list.
        dynamicBox = new DynamicBox(this, swipeRefreshLayout);

    }

    @Override
    public void initData() {

        inflater = LayoutInflater.from(this);
        // Results of calls made on this provider arrive through this activity's handleAction
        // overrides.
        apiProvider = new ApiProvider(this, this);
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat2 = new SimpleDateFormat("HH:mm:ss");
        simpleDateFormat3 = new SimpleDateFormat("yyyy-MM-dd");

    }

    @Override
    public void loadDataAndFillView() {

        // The popup is built here; showPopWindow does nothing while popupWindow is still null.
        initPopWindow();

        // The first request uses pageid 1 and type 0.
        apiProvider.getGoldenbeanLog(pageid + "", type+"");
        dynamicBox.showLoadingLayout();

        // The adapter holds the same datas list object, so notifyDataSetChanged after changing
        // datas is enough to redraw.
        adapter = new BaseAdapter<Log>(datas);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                // Only newly inflated rows get a Holder and go through AutoUtils.autoSize;
                // recycled rows reuse the tag.
                if (convertView == null) {
                    holder = new Holder();
                    convertView = inflater.inflate(R.layout.item_log, parent, false);
                    holder.tv_date = (TextView) convertView.findViewById(R.id.text_item_log_date);
                    holder.tv_time = (TextView) convertView.findViewById(R.id.text_item_log_time);
                    holder.tv_num = (TextView) convertView.findViewById(R.id.text_item_log_num);
                    holder.tv_desc = (TextView) convertView.findViewById(R.id.text_item_log_dec);
                    convertView.setTag(holder);
                    AutoUtils.autoSize(convertView);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                holder.tv_desc.setText(datas.get(position).getDesc());
                // A num of 5 shows "+5" in the first colour; 0 or -3 shows "0" or "-3" in the
                // second, so zero gets no plus sign.
                if (datas.get(position).getNum() > 0) {
                    holder.tv_num.setTextColor(Color.parseColor("#9bd18f"));
                    holder.tv_num.setText("+" + datas.get(position).getNum());
                } else {
                    holder.tv_num.setTextColor(Color.parseColor("#f2bb85"));
                    holder.tv_num.setText("" + datas.get(position).getNum());
                }
                try {
                    // createtime in yyyy-MM-dd HH:mm:ss form is parsed twice, once for each part.
                    // If a parse fails, the stack trace is printed and the view not yet set keeps
                    // the text it already held.
                    String date = simpleDateFormat3.format(simpleDateFormat.parse(datas.get(position).getCreatetime()));
                    holder.tv_date.setText(date);
                    String time = simpleDateFormat2.format(simpleDateFormat.parse(datas.get(position).getCreatetime()));
                    holder.tv_time.setText(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                return convertView;
            }
        });
        listView.setAdapter(adapter);
    }

    private class Holder {
        private TextView tv_date;
        private TextView tv_time;
        private TextView tv_num;
        private TextView tv_desc;
    }

    @Override
    public void initListener() {
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh starts again at page 1 but keeps the current type filter.
                pageid = 1;
                apiProvider.getGoldenbeanLog(pageid + "", type+"");
                listView.unDo();
            }
        });

        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Pull-to-refresh is off while a page loads and is turned back on in
                // handleActionFinish.
                swipeRefreshLayout.setEnabled(false);
                apiProvider.getGoldenbeanLog(pageid + "", type+"");
            }
        });
        tv_select.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showPopWindow();
            }
        });

        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the exception overlay also clears the filter back to type 0.
                pageid = 1;
                type = 0;
                apiProvider.getGoldenbeanLog(pageid + "", type+"");
                dynamicBox.showLoadingLayout();
            }
        });
    }

    private void showPopWindow() {
        if (popupWindow != null && !popupWindow.isShowing()) {
            // The popup drops below tv_select, moved 100 pixels to the left.
            popupWindow.showAsDropDown(tv_select, -100, 0);
        }
    }

    private void initPopWindow() {

        View view2 = LayoutInflater.from(this).inflate(R.layout.bean_select, null);
        TextView tv_all = (TextView) view2.findViewById(R.id.text_pop_beanlog_all);
        TextView tv_incom = (TextView) view2.findViewById(R.id.text_pop_beanlog_income);
        TextView tv_outcome = (TextView) view2.findViewById(R.id.text_pop_beanlog_outcome);
        TextView tv_tuhao = (TextView) view2.findViewById(R.id.text_pop_beanlog_tuhao);

        tv_all.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Each filter option follows the same steps: go back to page 1, set the type, show
                // the spinner (which handleActionFinish stops), request, then dismiss.
                pageid = 1;
                type = 0;
                swipeRefreshLayout.setRefreshing(true);
                apiProvider.getGoldenbeanLog(pageid + "",type+"");
                listView.unDo();
                popupWindow.dismiss();
            }
        });

        tv_tuhao.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageid = 1;
                type = 1;
                swipeRefreshLayout.setRefreshing(true);
                apiProvider.getGoldenbeanLog(pageid + "", type+"");
                listView.unDo();
                popupWindow.dismiss();
            }
        });

        tv_incom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageid = 1;
                type = 2;
                swipeRefreshLayout.setRefreshing(true);
                apiProvider.getGoldenbeanLog(pageid + "", type+"");
                listView.unDo();
                popupWindow.dismiss();
            }
        });

        tv_outcome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                pageid = 1;
                type = 3;
                swipeRefreshLayout.setRefreshing(true);
                apiProvider.getGoldenbeanLog(pageid + "", type+"");
                listView.unDo();
                popupWindow.dismiss();
            }
        });

        // A touch on the popup's own view dismisses it; returning false leaves the touch
        // unconsumed.
        view2.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (popupWindow.isShowing()) {
                    popupWindow.dismiss();
                }
                return false;
            }
        });
        popupWindow = new PopupWindow(view2, ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Together with the background drawable set above, this lets a touch outside the popup
        // dismiss it.
        popupWindow.setOutsideTouchable(true);
        popupWindow.setAnimationStyle(android.R.style.Animation_Dialog);
        popupWindow.update();

    }

    @Override
    public void handleActionSuccess(String Action, Object result) {
        super.handleActionSuccess(Action, result);
        if (Action.equals("getGoldenbeanLog")) {
            GetLog getLog = (GetLog) result;
            // On a null result nothing here changes; the spinner is still handled in
            // handleActionFinish.
            if (getLog != null) {
                listView.completeLoadMore();
                // A result for page 1 replaces the list, and later pages are added to it.
                if (pageid == 1) {
                    datas.clear();
                }
                // For example, page 1 with hasnext 1 makes pageid 2, so the next load-more asks
                // for page 2; with hasnext 0, pageid stays and the list is marked as having no
                // more.
                if (getLog.getHasnext() == 0) {
                    listView.noMore();
                } else {
                    pageid++;
                }
                // This runs after the increment, so pageid is still 1 only when page 1 came back
                // with hasnext 0; an empty result in that case shows the no-data layout.
                if (getLog.getLog().isEmpty() && pageid==1)
                {
                    dynamicBox.showNoData();
                    dynamicBox.setNoDataMessage("没有记录");
                }else{
                    dynamicBox.hideAll();
                }
                datas.addAll(getLog.getLog());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleActionError(String Action, Object result) {
        super.handleActionError(Action, result);
        if (Action.equals("getGoldenbeanLog")) {
            // Any failed log request shows the exception layout, whose click listener retries from
            // page 1 with type 0.
            dynamicBox.showExceptionLayout();
        }
    }

    @Override
    public void handleActionFinish(String Action, Object result) {
        super.handleActionFinish(Action, result);
        if (Action.equals("getGoldenbeanLog")) {
            // Stops the spinner started by refresh or a filter and undoes the setEnabled(false)
            // from onLoadMore.
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
        }
    }
}
