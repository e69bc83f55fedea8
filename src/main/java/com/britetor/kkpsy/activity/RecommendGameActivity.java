/*
 * Shows one paged list of games fetched with request code 4, with pull-to-refresh, load-more
 * scrolling, and search and back buttons in the title bar. pageid is the next page to ask for. On
 * a "getTuhaoGames" success the handler clears rows when on page 1, appends the games to
 * gameInfos, and advances pageid unless the server reports no next page. Refresh resets pageid to
 * 1, while load-more and the error layout's retry reuse the current pageid. The adapter reads
 * gameInfos directly, so changes show after notifyDataSetChanged.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.model.GameList;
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
 * desc : 推荐游戏
 */
public class RecommendGameActivity extends BaseActivity {
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listview;
    private BaseAdapter<Game> adapter;
    private ImageView img_search,img_back;
    private LayoutInflater layoutInflater;
    /**
     * Backing list shared by the adapter, the row binder and the item click handler; list
     * positions index straight into it.
     */
    private List<Game> gameInfos=new ArrayList<Game>();
    private ApiProvider provider;
    /**
     * Next page to request, starting at 1. It only advances on a success that has a next page, so
     * a failed request is retried with the same number.
     */
    private int pageid=1;
    private DynamicBox dynamicBox;

    @Override
    public void initViewFromXML() {
        setContent(R.layout.activity_recommondgame);
        setTitelBar(R.layout.titlebar_recommondgame);
        swipeRefreshLayout=(SwipeRefreshLayout) findViewById(R.id.swipeRefreshlayout_act_recommondgame);
        listview=(LoadMoreListView) findViewById(R.id.listview_act_recommondgame);
        img_search=(ImageView) findViewById(R.id.img_titlebar_recommendgame_search);
        img_back=(ImageView) findViewById(R.id.img_titlebar_back);
        dynamicBox=new DynamicBox(this,getContentView());
    }

    @Override
    public void initData() {
        layoutInflater= LayoutInflater.from(this);
        provider=new ApiProvider(this,this);
    }

    @Override
    public void loadDataAndFillView() {
        adapter=new BaseAdapter<Game>(gameInfos);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
               Holder holder;
                // Each call inflates a new row, stores its child views in a Holder set as the
                // row's tag, and scales the row with AutoUtils before binding data.
                if (0 == 0){
                    holder=new Holder();
                    convertView=layoutInflater.inflate(R.layout.item_lordmain_game,parent,false);
                    holder.tvName=(TextView)convertView.findViewById(R.id.text_item_lordmain_name);
                    holder.imageView=(ImageView)convertView.findViewById(R.id.img_item_lordmain);
                    holder.civilianTextView=(TextView)convertView.findViewById(R.id.text_item_lordmain_civilian);
                    holder.chargTextView=(TextView)convertView.findViewById(R.id.text_item_lordmain_charg);
                    convertView.setTag(holder);
                    AutoUtils.autoSize(convertView);
                }else {
                    holder=(Holder)convertView.getTag();
                }
                Game mGameDetail=gameInfos.get(position);
                holder.tvName.setText(mGameDetail.getName());
                // The figure shown is chargenum divided by civiliannum in integer division; for
                // example, 250 and 4 give 62. When civiliannum is 0 the raw chargenum is shown and
                // no division happens.
                int avg = mGameDetail.getChargenum();
                int num = mGameDetail.getCiviliannum();
                if (num != 0) {
                    avg = avg / num;
                }
                holder.chargTextView.setText("人均每天分豆币" + avg);
                holder.civilianTextView.setText("平民" + num);
                ImageViewLoader.loadImageRound(RecommendGameActivity.this,holder.imageView,gameInfos.get(position).getLogopic().getIconBigUrl(),10);
                return convertView;
            }
        });
        listview.setAdapter(adapter);
        // The first page is requested here. The loading layout stays until the callbacks hide it
        // or replace it with the exception layout.
        provider.getGames(4,pageid);
        dynamicBox.showLoadingLayout();

    }


    @Override
    public void initListener() {

        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent=new Intent(RecommendGameActivity.this,GameSearchActivity.class);
                startActivity(intent);
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent=new Intent(RecommendGameActivity.this, GameInfoDetailActivity.class);
                intent.putExtra("gid",gameInfos.get(position).getGid());
                intent.putExtra("name",gameInfos.get(position).getName());
                startActivity(intent);

            }
        });
        listview.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Pull-to-refresh is turned off while a page loads, so a refresh cannot reset
                // pageid mid-request; handleActionFinish turns it back on.
                swipeRefreshLayout.setEnabled(false);
                provider.getGames(4,pageid);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
               // Going back to page 1 makes the success handler clear the old rows before adding
               // the new ones.
               pageid=1;
                provider.getGames(4,pageid);
                listview.unDo();
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                RecommendGameActivity.this.finish();
            }
        });
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retrying from the exception layout asks again for the same pageid.
                provider.getGames(4,pageid);
                dynamicBox.showLoadingLayout();
            }
        });
    }
    //获取数据成功
    @Override
    public void handleActionSuccess(String url, Object object) {
        super.handleActionSuccess(url, object);
        if (url.equals("getTuhaoGames")) {
            // The box is hidden before the null check, so even a null result removes the loading
            // layout.
            dynamicBox.hideAll();
            GameList gameList = (GameList) object;
            if (gameList != null) {
                listview.completeLoadMore();
                if (pageid == 1) {
                    gameInfos.clear();
                }
                if (gameList.getHasnext() == 0) {
                    this.listview.noMore();
                } else {
                    pageid++;
                }
                gameInfos.addAll(gameList.getGames());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleActionError(String url, Object object) {
        super.handleActionError(url, object);
        if (url.equals("getTuhaoGames")) {
           dynamicBox.showExceptionLayout();
        }
    }

    @Override
    public void handleActionFinish(String url, Object object) {
        super.handleActionFinish(url, object);
        // Stops the refresh spinner and turns pull-to-refresh back on after each getTuhaoGames
        // request, undoing the change made by the load-more listener.
        if (url.equals("getTuhaoGames")) {
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * Holds a row's child views; it is stored as the row view's tag.
     */
    private class Holder {
        ImageView imageView;
        TextView tvName;
        TextView civilianTextView;
        TextView chargTextView;
    }
}
