/*
 * Shows a paged bill list in one of two modes, chosen by the integer extra under "INTENT_KEY":
 * Global.SHOW_CASH_RMB uses a CashAdapter and any other value uses a CashBiAdapter.
 * loadDataAndFillView resets page to 1 and asks ApiProvider for the stored UID, page and listType.
 * onLoadMore makes the same request without resetting, so the fields type, page and listType
 * together define every request. Results come back through handleActionSuccess, which hands the
 * entries to the adapter and advances page, or through handleActionError, which shows a retry
 * layout. A filter popup under the title bar changes listType and reloads from the first page.
 */
package com.britetor.kkpsy.activity;

import android.graphics.drawable.BitmapDrawable;
import android.view.View;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.britetor.kkpsy.Global;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.CashAdapter;
import com.britetor.kkpsy.adapter.CashBiAdapter;
import com.britetor.kkpsy.model.CashLog;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreSwipeListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.PreferenceHelper;

public class CashActivity extends BaseActivity implements View.OnClickListener, LoadMoreSwipeListView.LoadMoreListener {
    private LoadMoreSwipeListView listView;// 账单列表
    private TextView title;
    private int type;
    private CashAdapter cashAdapter;
    private CashBiAdapter cashBiAdapter;
    private DynamicBox dynamicBox;
    private int page = 1;// 当前页码
    private int listType = 0;// 列表类型,0为所有
    /**
     * Stays null until the filter icon is first clicked, and each click replaces it with a new
     * window.
     */
    private PopupWindow popupWindow;
    ImageView ivPersonalCashFilter;
    private ApiProvider apiProvider;
    @Override
    public void initViewFromXML() {
        setTitelBar(R.layout.titlebar_cash);
        setContent(R.layout.activity_ta_attention);
        setStatuBar(R.color.color_statu_bar);
        // An alpha of 255 makes the title bar background fully opaque.
        getTitleBar().getBackground().setAlpha(255);

        title = (TextView) getTitleBar().findViewById(R.id.text_view_personal_cash_title);
        ivPersonalCashFilter = (ImageView) getTitleBar().findViewById(R.id.iv_personal_cash_filter);

    }

    @Override
    public void initData() {
        // Without the extra, type defaults to Global.SHOW_CASH_DOU, so the bi list is shown.
        type = getIntent().getIntExtra("INTENT_KEY", Global.SHOW_CASH_DOU);
        apiProvider=new ApiProvider(this,this);
        listView = (LoadMoreSwipeListView) getContentView().findViewById(R.id.load_more_swipe_list_view_commen);

        // Only the adapter for this mode is created. The RMB branch keeps the title from the
        // layout, while the other branch sets its own title.
        if (type == Global.SHOW_CASH_RMB) {
            cashAdapter = new CashAdapter(this);
            listView.setAdapter(cashAdapter);
        } else {
            title.setText("豆币账单");
            cashBiAdapter = new CashBiAdapter(this);
            listView.setAdapter(cashBiAdapter);
        }
        dynamicBox = new DynamicBox(this, getContentView());
        listView.setOnLoadMoreLister(new LoadMoreSwipeListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                loadDataAndFillView();
            }
        });
        dynamicBox.showLoadingLayout();
        listView.setOnLoadMoreLister(this);
    }

    @Override
    public void loadDataAndFillView() {
        page = 1;
        // Clearing the no-more state lets a list that reached its last page under an earlier
        // filter load further pages again.
        listView.setNoMore(false);
        if (type == Global.SHOW_CASH_RMB) {
            geCoinInfo();
        } else {
            getBiInfo();
        }
    }

    private void geCoinInfo() {
        // The UID comes from preferences, with an empty string when none is stored.
        apiProvider.getCionLog(PreferenceHelper.getString("UID",""),page,listType);
    }

    private void getBiInfo() {
        apiProvider.getCionBiLog(PreferenceHelper.getString("UID",""),page,listType);
    }
    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);

    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        // On failure the list's load-more state is also closed, and the retry click starts again
        // from page 1 through loadDataAndFillView.
        dynamicBox.showExceptionLayout();
        listView.completeLoadMore();
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDataAndFillView();
            }
        });
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        dynamicBox.hideAll();
        listView.completeLoadMore();
        // The object is cast to CashLog before the action name is checked, so any other successful
        // action reaching this method must also deliver a CashLog.
        CashLog cashLog= (CashLog) object;
        if (actionName.equals("getCionBiLog")) {
            // page is passed before it is advanced below, so the adapter receives the number of
            // the page it is being given, for example 1 right after loadDataAndFillView.
            cashBiAdapter.reloadData(cashLog.getLog(), page, listType);
        }else  if (actionName.equals("getCionLog")) {
            cashAdapter.reloadData(cashLog.getLog(), page, listType);
        }
        // page advances only when hasnext is 1. Otherwise the list shows that there is no more.
        if (cashLog.getHasnext() == 1) {
            page++;
        } else {
            listView.noMore();
        }
    }

    @Override
    public void initListener() {
        getTitleBar().findViewById(R.id.image_view_personal_cash_back).setOnClickListener(this);
        ivPersonalCashFilter.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            // Filter codes differ by mode. For the bi list, all, hao, in and out map to 0, 1, 2
            // and 3. For the RMB list, hao is hidden, and all, in and out map to 0, 1 and 2.
            case R.id.text_view_show_all:
                listType = 0;
                loadDataAndFillView();
                closePop();
                break;
            case R.id.text_view_show_hao:
                listType = 1;
                loadDataAndFillView();
                closePop();
                break;
            case R.id.text_view_show_in:
                if (type == Global.SHOW_CASH_DOU) {
                    listType = 2;
                } else {
                    listType = 1;
                }
                loadDataAndFillView();
                closePop();
                break;

            case R.id.text_view_show_out:
                if (type == Global.SHOW_CASH_DOU) {
                    listType = 3;
                } else {
                    listType = 2;
                }
                loadDataAndFillView();
                closePop();
                break;
           case R.id.image_view_personal_cash_back:
                finish();
                break;
            case R.id.iv_personal_cash_filter:

                View popView = View.inflate(this, R.layout.popwindow_cash_type, null);
                popView.findViewById(R.id.text_view_show_all).setOnClickListener(this);
                if (type == Global.SHOW_CASH_RMB) {
                    popView.findViewById(R.id.text_view_show_hao).setVisibility(View.GONE);
                } else {
                    popView.findViewById(R.id.text_view_show_hao).setOnClickListener(this);
                }
                popView.findViewById(R.id.text_view_show_in).setOnClickListener(this);
                popView.findViewById(R.id.text_view_show_out).setOnClickListener(this);
                // Measuring with 0, 0 gives the popup its natural size, which is used as the
                // window size and for alignment. With a 1080-wide title bar and a 300-wide popup,
                // the x offset is 1080 - 300 - 20 = 760, so the popup's right edge sits 20 pixels
                // in from the title bar's right edge.
                popView.measure(0, 0);
                popupWindow = new PopupWindow(popView, popView.getMeasuredWidth(), popView.getMeasuredHeight(), true);
                popupWindow.setAnimationStyle(R.style.PopWindow);
                // A background drawable is set so that touching outside the window can dismiss it.
                popupWindow.setBackgroundDrawable(new BitmapDrawable());
                popupWindow.setOutsideTouchable(true);
                popupWindow.setFocusable(true);
                popupWindow.showAsDropDown(getTitleBar(), getTitleBar().getMeasuredWidth() - popView.getMeasuredWidth() - 20, 0);
                break;
        }
    }

    /**
     * 关闭popwindow
     */
    private void closePop() {
        // The null check is needed because popupWindow is only created by a click on the filter
        // icon.
        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
        }
    }

    @Override
    protected void onDestroy() {
        // Dismissing here keeps the popup from staying attached to a window that is being
        // destroyed.
        closePop();
        super.onDestroy();
    }

    @Override
    public void onLoadMore() {
        if (type == Global.SHOW_CASH_RMB) {
            geCoinInfo();
        } else {
            getBiInfo();
        }
    }
}
