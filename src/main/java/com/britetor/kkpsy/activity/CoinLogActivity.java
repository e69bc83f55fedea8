/*
 * Shows a cash log in a load-more list inside a pull-to-refresh layout, with rows built from the
 * shared datas list. Requests go through ApiProvider.getCashLog with pageid and type sent as
 * strings, and results return in handleActionSuccess, handleActionError and handleActionFinish. A
 * response for page 1 clears datas before appending, and pageid advances only while the server
 * reports more pages. Pull-to-refresh and the retry click start again from page 1. Load-more
 * disables pull-to-refresh until handleActionFinish turns it back on.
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
import com.zhy.autolayout.utils.AutoUtils;

import java.text.DecimalFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

/**
 * 现金账单
 *
 */
@Deprecated
public class CoinLogActivity extends BaseActivity{

    private ImageView img_back;
    private LoadMoreListView listView;
    private BaseAdapter<Log> adapter;
    private List<Log> datas=new ArrayList<>();
    private DynamicBox dynamicBox;
    private ApiProvider apiProvider;
    private SwipeRefreshLayout swipeRefreshLayout;
    private int pageid=1;
    private int type=1;
    /**
     * Always shows two decimals for amounts kept in hundredths, so 1250 becomes "12.50" and -300
     * becomes "-3.00".
     */
    private DecimalFormat decimalFormat=new DecimalFormat("0.00");
    /**
     * The first pattern parses createtime, and the other two split the parsed value into a time
     * and a date.
     */
    private SimpleDateFormat simpleDateFormat,simpleDateFormat2,simpleDateFormat3;
    private LayoutInflater inflater;
    @Override
    public void initViewFromXML() {
        setContent(R.layout.activity_coinlog);
        setTitelBar(R.layout.titlebar_coinlog);

        swipeRefreshLayout= (SwipeRefreshLayout) findViewById(R.id.swipeRefreshlayout_act_coinlog);
        listView= (LoadMoreListView) findViewById(R.id.listview_act_coinlog);
        img_back= (ImageView) findViewById(R.id.img_titlebar_back);
        dynamicBox=new DynamicBox(this,swipeRefreshLayout);
    }

    @Override
    public void initData() {
        inflater=LayoutInflater.from(this);
        apiProvider=new ApiProvider(this,this);
        simpleDateFormat=new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        simpleDateFormat2=new SimpleDateFormat("HH:mm:ss");
        simpleDateFormat3=new SimpleDateFormat("yyyy-MM-dd");
    }

    @Override
    public void loadDataAndFillView() {
        apiProvider.getCashLog(""+pageid,""+type);
        dynamicBox.showLoadingLayout();
        // The adapter wraps the datas list itself, so handleActionSuccess changes the rows by
        // editing datas and calling notifyDataSetChanged.
        adapter=new BaseAdapter<>(datas);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                // A row is inflated only when no recycled view is offered. The Holder kept in the
                // tag avoids repeating the findViewById lookups on reuse.
                if (convertView==null){
                    holder=new Holder();
                    convertView=inflater.inflate(R.layout.item_log,parent,false);
                    holder.tv_date= (TextView) convertView.findViewById(R.id.text_item_log_date);
                    holder.tv_time= (TextView) convertView.findViewById(R.id.text_item_log_time);
                    holder.tv_num= (TextView) convertView.findViewById(R.id.text_item_log_num);
                    holder.tv_desc= (TextView) convertView.findViewById(R.id.text_item_log_dec);
                    convertView.setTag(holder);
                    AutoUtils.autoSize(convertView);
                }else {
                    holder= (Holder) convertView.getTag();
                }
                holder.tv_desc.setText(datas.get(position).getDesc());
                Double num=datas.get(position).getNum()/100.00;
                String coinNum=decimalFormat.format(num);
                // Positive amounts get one color, and zero or negative amounts get another. The
                // text is the same formatted value either way.
                if (datas.get(position).getNum()>0){
                    holder.tv_num.setTextColor(Color.parseColor("#9bd18f"));
                    holder.tv_num.setText(coinNum);
                }else {
                    holder.tv_num.setTextColor(Color.parseColor("#f2bb85"));
                    holder.tv_num.setText(coinNum);
                }
                // createtime is parsed twice, once for each view. On ParseException neither view
                // is set, so a recycled row keeps the date and time of the row it showed before.
                try {
                    String date= simpleDateFormat3.format(simpleDateFormat.parse(datas.get(position).getCreatetime()));
                    holder.tv_date.setText(date);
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
            public void onClick(View view) {
                finish();
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the response replace datas instead of extending it.
                pageid=1;
                apiProvider.getCashLog(""+pageid,""+type);
                listView.unDo();
            }
        });
        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Turning pull-to-refresh off stops a refresh from starting while a page request
                // is under way, and handleActionFinish turns it back on.
                swipeRefreshLayout.setEnabled(false);
                apiProvider.getCashLog(""+pageid,""+type);
            }
        });
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry resets both pageid and type to 1 before requesting again.
                pageid=1;
                type=1;
                apiProvider.getCashLog(""+pageid,""+type);
                dynamicBox.showLoadingLayout();
            }
        });
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getCashLog")){
            GetLog getLog= (GetLog) object;
            // A null result leaves the list, datas and load-more state untouched.
            if (getLog!=null){
                listView.completeLoadMore();
                if(pageid==1){
                    datas.clear();
                }
                // hasnext 0 marks the last page. Any other value advances pageid, so after page 1
                // arrives with more to come, the next load-more asks for page 2.
                if (getLog.getHasnext()==0){
                    listView.noMore();
                }else {
                    pageid++;
                }
                // The no-data layout appears only when this response is empty and datas is empty
                // too. After the clear above, that means the first page had no entries.
                if(getLog.getLog().isEmpty()&&datas.isEmpty()){
                    dynamicBox.showNoData();
                    dynamicBox.setNoDataMessage("您没有现金记录");
                }else {
                    dynamicBox.hideAll();
                }
                datas.addAll(getLog.getLog());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if (actionName.equals("getCashLog")){
            // Runs after each getCashLog request, whatever its outcome, to stop the refresh
            // spinner and re-enable the pull gesture that load-more turned off.
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if (actionName.equals("getCashLog")){
            dynamicBox.showExceptionLayout();
        }
    }

    /**
     * Caches the four text views of a row so getView can refill a recycled row without looking
     * them up again.
     */
    private class Holder{
        private TextView tv_date,tv_time,tv_num,tv_desc;
    }
}
