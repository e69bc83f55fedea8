/*
 * Shows a paged list of log entries fetched with ApiProvider.getGradeLog, with pull to refresh,
 * load more at the list bottom, and a DynamicBox overlay for the loading, empty and error states.
 * Replies come back through handleActionSuccess, handleActionError and handleActionFinish, each
 * acting only when the action name is "getGradeLog". The datas list and pageid are shared by the
 * row adapter, the listeners and the success handler. While pageid is 1, the next success replaces
 * the rows; at any higher value it appends them. loadDataAndFillView uses apiProvider and
 * inflater, so initData must have run before it.
 */
package com.britetor.kkpsy.activity;

import android.graphics.Color;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.model.GetLog;
import com.britetor.kkpsy.model.Log;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.helps.DateHelper;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

public class GrowLogActivity extends BaseActivity{
    private LayoutInflater inflater;
    private DynamicBox dynamicBox;
    private ApiProvider apiProvider;
    private ImageView img_back;
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    /**
     * Backing list the adapter reads by position. The adapter keeps this same instance, so it is
     * cleared and appended in place and never reassigned.
     */
    private List<Log> datas=new ArrayList<>();
    private BaseAdapter<Log> adapter;
    /**
     * Page number for the next getGradeLog request, sent as a string. Refresh resets it to 1, and
     * each success that reports more pages raises it by one.
     */
    private int pageid=1;
    /**
     * Parses each row's createtime string. The parsed value is then formatted by simpleDateFormat2
     * so the row shows only hours, minutes and seconds.
     */
    private SimpleDateFormat simpleDateFormat;
    private SimpleDateFormat simpleDateFormat2;
    @Override
    public void initViewFromXML() {
        setContent(R.layout.activity_growlog);
        setTitelBar(R.layout.titlebar_growlog);

        swipeRefreshLayout=(SwipeRefreshLayout)findViewById(R.id.swipeRefreshlayout_act_growlog);
        listView=(LoadMoreListView)findViewById(R.id.listview_act_growlog);

        img_back=(ImageView)findViewById(R.id.img_titlebar_back);
        // The overlay is attached to the refresh layout, so its loading, no-data and error layouts
        // cover the list.
        dynamicBox=new DynamicBox(this,swipeRefreshLayout);
    }

    @Override
    public void initData() {
        inflater=LayoutInflater.from(this);
        apiProvider=new ApiProvider(this, this);
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-DD HH:mm:ss");
        simpleDateFormat2 = new SimpleDateFormat("HH:mm:ss");
    }

    @Override
    public void loadDataAndFillView() {
        // The first request always asks for page 1. The loading overlay stays up until one of the
        // action handlers hides it or replaces it.
        apiProvider.getGradeLog(pageid+"");
        dynamicBox.showLoadingLayout();
        adapter=new BaseAdapter<>(datas);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                // A new row is inflated once, and its four TextViews are cached in a Holder stored
                // as the view's tag. Recycled rows skip inflation and findViewById.
                if(convertView==null){
                    holder=new Holder();
                    convertView=inflater.inflate(R.layout.item_log,parent,false);
                    holder.tv_date=(TextView) convertView.findViewById(R.id.text_item_log_date);
                    holder.tv_time=(TextView) convertView.findViewById(R.id.text_item_log_time);
                    holder.tv_num=(TextView) convertView.findViewById(R.id.text_item_log_num);
                    holder.tv_desc=(TextView) convertView.findViewById(R.id.text_item_log_dec);
                    convertView.setTag(holder);
                    AutoUtils.autoSize(convertView);
                }else{
                    holder=(Holder)convertView.getTag();
                }

                holder.tv_desc.setText(datas.get(position).getDesc());
                // Positive amounts get a leading plus and the first color; zero and negative
                // amounts show as they are in the second color. For example, 5 shows "+5", -3
                // shows "-3" and 0 shows "0".
                if(datas.get(position).getNum()>0){
                    holder.tv_num.setTextColor(Color.parseColor("#9bd18f"));
                    holder.tv_num.setText("+"+datas.get(position).getNum());
                }else{
                    holder.tv_num.setTextColor(Color.parseColor("#f2bb85"));
                    holder.tv_num.setText(""+datas.get(position).getNum());
                }
                holder.tv_date.setText(DateHelper.dayToNow(datas.get(position).getCreatetime()));

                // If createtime fails to parse, the stack trace is printed and tv_time is not set.
                // A recycled row then keeps the time of the entry it last showed.
                try {
                    String time=simpleDateFormat2.format(simpleDateFormat.parse(datas.get(position).getCreatetime()));
                    holder.tv_time.setText(time);
                } catch (ParseException e) {
                    e.printStackTrace();
                }

                return convertView;
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Going back to page 1 makes the next success clear datas before adding the fresh
                // rows.
                pageid=1;
                apiProvider.getGradeLog(pageid+"");
                listView.unDo();
            }
        });
        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // pageid was already raised by the last success, so this asks for the page after
                // the ones shown. Pull to refresh is held off until this request finishes.
                swipeRefreshLayout.setEnabled(false);
                apiProvider.getGradeLog(pageid+"");
            }
        });
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retry from the error overlay asks again for the same pageid that failed.
                apiProvider.getGradeLog(pageid+"");
                dynamicBox.showLoadingLayout();
            }
        });
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getGradeLog")){
            GetLog getLog=(GetLog)object;
            if (getLog!=null)
            {
                // The list's load-more state is ended for every non-null reply, before the rows
                // are changed.
                listView.completeLoadMore();
                if (pageid==1)
                {
                    datas.clear();
                }
                // A hasnext of 0 marks the last page and turns off further load more. Otherwise
                // pageid advances; for example, page 1 with hasnext 1 leaves pageid at 2 for the
                // next load more.
                if (getLog.getHasnext()==0){
                    listView.noMore();
                }else
                {
                    pageid++;
                }
                // The no-data box is shown only when no rows are shown and this page is empty.
                if (datas.isEmpty() && getLog.getLog().isEmpty()){
                    dynamicBox.showNoData();
                    dynamicBox.setNoDataMessage("您还没有成长记录");
                }else{
                    dynamicBox.hideAll();
                }
                // Rows are appended only after the empty check above, so that check sees the list
                // as it was before this page.
                datas.addAll(getLog.getLog());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if (actionName.equals("getGradeLog")){
            // Only the overlay changes on error. The spinner and pull to refresh are still reset
            // by handleActionFinish.
            dynamicBox.showExceptionLayout();
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if(actionName.equals("getGradeLog")){
            // Only the refresh spinner and pull to refresh are reset here. Rows and pageid are
            // left to handleActionSuccess.
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Row view cache kept in each row's tag, so getView can skip findViewById on recycled rows.
     */
    private class Holder{
        private TextView tv_time;
        private TextView tv_num;
        private TextView tv_date;
        private TextView tv_desc;
    }
}
