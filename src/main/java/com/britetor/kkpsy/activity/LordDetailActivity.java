/*
 * Shows one user's profile header, total profit and a paged list of CivilianGame entries, loaded
 * from the server by uid. The uid comes from the intent extras. getCivilianInfo is called with
 * that uid and the current page number on first load, on pull-to-refresh, on scroll-to-end and on
 * retry. Each successful reply fills the header, appends the page to gameInfos (clearing it first
 * when pageid is 1), and advances pageid while more pages exist. DynamicBox covers the loading and
 * error states, and handleActionFinish turns pull-to-refresh back on after each request.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.model.CivilianGame;
import com.britetor.kkpsy.model.GetCivilianList;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 领地列表详情
 */

public class LordDetailActivity extends BaseActivity {

    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listview;
    private TextView tv_nick,tv_income,tv_time;
    private ImageView img_icon,img_back;
    private DynamicBox dynamicBox;


    private BaseAdapter<CivilianGame> adapter;
    private LayoutInflater layoutInflater;
    private ApiProvider provider;

    private String uid;//他人的id

    /**
     * The adapter's backing list. It is changed in place and the adapter is then notified, so the
     * reference itself is never replaced.
     */
    private List<CivilianGame> gameInfos = new ArrayList<CivilianGame>();
    private User mUserinfo;
    /**
     * The next page to request, starting at 1. It advances only after a reply that reports more
     * pages, and a refresh resets it to 1.
     */
    private int pageid=1;
    private RelativeLayout rel_userinfo;
    private ImageView img_grade;

    @Override
    public void initViewFromXML() {
        setContent(R.layout.activity_lorddetail);
        setTitelBar(R.layout.titlebar_lorddetail);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshlayout_act_lorddetail);
        listview = (LoadMoreListView) findViewById(R.id.listview_act_lorddetail);
        rel_userinfo = (RelativeLayout) findViewById(R.id.rel_act_lorddetail_userinfo);
        tv_nick = (TextView) findViewById(R.id.text_detail_lord_nick);
        tv_income = (TextView) findViewById(R.id.text_detail_lord_income);
        tv_time = (TextView) findViewById(R.id.text_detail_lord_time);
        img_icon = (ImageView) findViewById(R.id.img_detail_lord_logo);
        img_back = (ImageView) findViewById(R.id.img_titlebar_back);
        img_grade = (ImageView) findViewById(R.id.img_item_lord_people_grade);

        // DynamicBox is given the swipe layout as the content whose loading and error states it
        // shows.
        dynamicBox = new DynamicBox(this, swipeRefreshLayout);
    }

    @Override
    public void initData() {
        // The launching intent must carry a "uid" extra; getExtras returns null when an intent has
        // no extras at all.
        Bundle bundle = getIntent().getExtras();
        uid = bundle.getString("uid");
        layoutInflater = LayoutInflater.from(this);
        provider = new ApiProvider(this,this);

    }

    @Override
    public void loadDataAndFillView() {

        adapter = new BaseAdapter<>(gameInfos);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder = null;
                // Rows are always inflated anew; recycled views are not reused
                if (true){
                    holder = new Holder();
                    convertView = layoutInflater.inflate(R.layout.item_lorddetail_game,parent,false);
                    holder.tvName = (TextView) convertView.findViewById(R.id.text_item_lorddetail_gamename);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.img_item_lorddetail_game);
                    holder.tvincome = (TextView) convertView.findViewById(R.id.text_item_lord_people_income);
                    holder.tvtime= (TextView) convertView.findViewById(R.id.text_item_lord_people_time);
                    convertView.setTag(holder);
                    AutoUtils.autoSize(convertView);
                }else {
                    holder = (Holder) convertView.getTag();
                }
                // Each row reads the game name, profit, join date and big icon URL from the entry
                // at this position; concatenating with "" turns the profit number into text.
                holder.tvName.setText(gameInfos.get(position).getGame().getName());
                holder.tvincome.setText(""+gameInfos.get(position).getProfit());
                holder.tvtime.setText(gameInfos.get(position).getJoindate()+"加入平民");
                // Loads the game icon with corner radius 10.
                ImageViewLoader.loadImageRound(LordDetailActivity.this,holder.imageView,gameInfos.get(position).getGame().getLogopic().getIconBigUrl(),10);



                return convertView;
            }
        });
        listview.setAdapter(adapter);

        // Requests the first page. The loading layout stays until a success hides it or an error
        // swaps in the exception layout.
        provider.getCivilianInfo(uid,""+pageid);
        dynamicBox.showLoadingLayout();
    }

    @Override
    public void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        rel_userinfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LordDetailActivity.this,TaDetailActivity.class);
                intent.putExtra("INTENT_KEY",uid);
                startActivity(intent);
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(LordDetailActivity.this,GameInfoDetailActivity.class);
                intent.putExtra("gid",gameInfos.get(position).getGame().getGid());
                startActivity(intent);
            }
        });
        listview.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override

            public void onLoadMore() {
                // Pull-to-refresh is turned off while a page is being appended and turned back on
                // in handleActionFinish when the request ends.
                swipeRefreshLayout.setEnabled(false);
                provider.getCivilianInfo(uid, ""+pageid);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Resetting to page 1 makes the next success clear the list before adding the
                // fresh items.
                pageid = 1;
                provider.getCivilianInfo(uid,""+pageid);
                listview.unDo();
            }
        });
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Retries with the current pageid, so a failed later page is asked for again
                // rather than starting over at page 1.
                provider.getCivilianInfo(uid, "" + pageid);
                dynamicBox.showLoadingLayout();
            }
        });

    }

    /**
     * Shows nick, round avatar (with a default image) and grade badge from the reply's user, which
     * is passed in on every page reply, not only the first.
     */
    private void fillUser(User civilian){
        mUserinfo = civilian;
        //用户信息
            tv_nick.setText(civilian.getNick());
            ImageViewLoader.loadImageCircle(this, img_icon, civilian.getPicsrc().getIconBigUrl(), R.mipmap.default_avatar);
            img_grade.setImageResource(getGradeImg(civilian.getGrade()));
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        // Example: on page 1 with hasnext 1, the list is cleared, that page's items are added and
        // pageid becomes 2. A later reply with hasnext 0 appends its items, calls noMore and
        // leaves pageid unchanged. A null reply changes nothing and leaves the loading layout in
        // place.
        if (actionName.equals("getCivilianInfo")){
            GetCivilianList getCivilianList = (GetCivilianList) object;
            if (getCivilianList!=null){
                fillUser(getCivilianList.getCivilian());
                tv_income.setText(""+getCivilianList.getProfit());
                listview.completeLoadMore();
                if (pageid==1){
                    gameInfos.clear();
                }
                // Calling completeLoadMore before noMore ends the current load-more state first,
                // then blocks further paging.
                if (getCivilianList.getHasnext()==0){
                    listview.noMore();
                }else {
                    pageid++;
                }
                gameInfos.addAll(getCivilianList.getCivilianlist());
                adapter.notifyDataSetChanged();
                dynamicBox.hideAll();
            }

        }

    }

    /**
     * Only the civilian request switches to the exception layout; items already in the list are
     * kept.
     */
    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if (actionName.equals("getCivilianInfo")){
            dynamicBox.showExceptionLayout();
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        // Runs after both success and error, stopping the refresh spinner and re-enabling the
        // swipe that onLoadMore turned off.
        if (actionName.equals("getCivilianInfo")){
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
        }
    }

    private class Holder{
        ImageView imageView;
        TextView tvName,tvincome,tvtime;
    }
    /**
     * Grades 0 and 1 map to v1, 2 through 9 map to the matching vN icon, and any other value,
     * including 10 or a negative, keeps the default v10.
     */
    private int getGradeImg(int grade){
        int id = R.mipmap.v10;
        switch (grade){
            case 0:
            case 1:
                id = R.mipmap.v1;
                break;
            case 2:
                id=R.mipmap.v2;
                break;
            case 3:
                id=R.mipmap.v3;
                break;
            case 4:
                id=R.mipmap.v4;
                break;
            case 5:
                id=R.mipmap.v5;
                break;
            case 6:
                id=R.mipmap.v6;
                break;
            case 7:
                id=R.mipmap.v7;
                break;
            case 8:
                id=R.mipmap.v8;
                break;
            case 9:
                id=R.mipmap.v9;
                break;
        }
        return id;
    }
}
