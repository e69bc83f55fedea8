/*
 * Shows a paged list of games for a "type" passed in the intent, and opens a game detail screen
 * when a row is tapped. initData reads the title and the numeric type, and loadDataAndFillView
 * builds the row adapter over gameInfos and requests page pageid. Load-more, pull-to-refresh and
 * the retry tap on the error layout all call provider.getGames with the current pageid.
 * handleActionSuccess for "getRecommendGames" appends the returned games, clearing them first when
 * pageid is 1, and advances pageid while the server reports more pages. gameInfos is shared by the
 * adapter, the row binder, the click handler and the success handler.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.model.GameList;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DownLoadView;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 首页精品推荐
 */

public class HomePageRankDeailActivity extends BaseActivity {

    private ImageView img_back;
    private TextView tvTitle;
    private String title = "";
    private LoadMoreListView listview;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LayoutInflater layoutInflater;
    private DynamicBox dynamicBox;
    private BaseAdapter<Game> adapter;
    private ApiProvider provider;
    /**
     * The list given to the adapter; getView and the item click handler both read rows from it by
     * position.
     */
    private List<Game> gameInfos = new ArrayList<>();
    /**
     * The next page to request. It starts at 1, goes back to 1 on refresh, and rises by one on
     * each success whose hasnext is not 0.
     */
    private int pageid = 1;
    private int type;

    @Override
    public void initViewFromXML() {
        setContent(R.layout.activity_homepagerankdetail);
        setTitelBar(R.layout.titlebar_homepagerankdetail);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshlayout_act_homepagerank);
        tvTitle = (TextView) findViewById(R.id.text_titlebar_homepagerank_title);
        listview = (LoadMoreListView) findViewById(R.id.listview_act_homepagerank);
        img_back = (ImageView) findViewById(R.id.img_titlebar_back);
        // The DynamicBox wraps the swipe layout, so its loading and error states cover the list
        // area.
        dynamicBox = new DynamicBox(this, swipeRefreshLayout);
    }

    @Override
    public void initData() {
        title = getIntent().getExtras().getString("title");
        // "type" must be present as a decimal string; Integer.parseInt throws on a missing or
        // non-numeric value, and getExtras must not be null.
        type = Integer.parseInt(getIntent().getExtras().getString("type"));
        layoutInflater = LayoutInflater.from(this);
        provider = new ApiProvider(this, this);
    }

    @Override
    public void loadDataAndFillView() {
        tvTitle.setText(title);
        adapter = new BaseAdapter<>(gameInfos);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                if (true) {
                    holder = new Holder();
                    convertView = layoutInflater.inflate(R.layout.item_hotlist, parent, false);
                    holder.img_rank = (ImageView) convertView.findViewById(R.id.img_item_hotlist_rank);
                    holder.tvName = (TextView) convertView.findViewById(R.id.text_item_hotlist_name);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.img_item_hotlist);
                    holder.tvSize = (TextView) convertView.findViewById(R.id.text_item_hotlist_size);
                    holder.vline = convertView.findViewById(R.id.view_item_hotlist_vline);
                    holder.tvCate = (TextView) convertView.findViewById(R.id.text_item_hotlist_category);
                    holder.tvRecommend = (TextView) convertView.findViewById(R.id.text_item_hotlist_recommend);
                    holder.downLoadView = (DownLoadView) convertView.findViewById(R.id.download_item);
                    holder.undownloadImageView = (ImageView) convertView.findViewById(R.id.image_item_hotlist_undownload);
                    convertView.setTag(holder);
                    // AutoUtils.autoSize scales the new row's dimensions after its child views are
                    // looked up.
                    AutoUtils.autoSize(convertView);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                // The rank icon from the shared row layout is never shown on this screen.
                holder.img_rank.setVisibility(View.GONE);
                Game mGameDetail = gameInfos.get(position);

                // The game is bound here for every row and bound again below when its size is
                // positive.
                holder.downLoadView.setGameInfo(mGameDetail);

                holder.tvName.setText(mGameDetail.getName());
                holder.tvRecommend.setText(mGameDetail.getRecommend());
                String categoryStr = mGameDetail.getCategory();
                // An empty category hides the divider and leaves tvCate with the text it was
                // inflated with.
                if (TextUtils.isEmpty(categoryStr)) {
                    holder.vline.setVisibility(View.GONE);
                } else {
                    String mCategory = BussinessHelper.formatCategory(categoryStr);
                    holder.tvCate.setText(mCategory);
                    holder.vline.setVisibility(View.VISIBLE);
                }
                // A missing size counts as 0; any other size must parse as a double, or binding
                // throws. "3" shows as "3.0M" and "12.5" as "12.5M".
                double appSize = TextUtils.isEmpty(mGameDetail.getSize()) ? 0 : Double.parseDouble(mGameDetail.getSize());
                // A size of 0 or less, including a missing size, hides the size text and the
                // download view and shows the not-downloadable image. The divider is also hidden,
                // even when a category was set above.
                if (appSize > 0) {
                    holder.tvSize.setVisibility(View.VISIBLE);
                    holder.tvSize.setText("" + appSize + "M");
                    holder.downLoadView.setVisibility(View.VISIBLE);
                    holder.downLoadView.setGameInfo(mGameDetail);
                    holder.undownloadImageView.setVisibility(View.GONE);
                } else {
                    holder.tvSize.setVisibility(View.GONE);
                    holder.downLoadView.setVisibility(View.GONE);
                    holder.undownloadImageView.setVisibility(View.VISIBLE);
                    holder.vline.setVisibility(View.GONE);
                }
                // The logo loads with a corner radius of 10; getLogopic must not return null.
                ImageViewLoader.loadImageRound(HomePageRankDeailActivity.this, holder.imageView, mGameDetail.getLogopic().getIconBigUrl(), 10);
                return convertView;
            }
        });
        listview.setAdapter(adapter);
        // The first request uses pageid, which is 1 unless it has already changed.
        provider.getGames(type, pageid);
        dynamicBox.showLoadingLayout();
    }

    @Override
    public void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        listview.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // 加载更多
                provider.getGames(type, pageid);
            }
        });
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(HomePageRankDeailActivity.this, GameInfoDetailActivity.class);
                Game game = gameInfos.get(i);
                intent.putExtra("gid", game.getGid());
                intent.putExtra("name", game.getName());
                startActivity(intent);
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Setting pageid back to 1 makes the next success clear the old rows before adding
                // the new page; listview.unDo is called right after the request.
                pageid = 1;
                provider.getGames(type, pageid);
                listview.unDo();
            }
        });
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retry asks for the current pageid, so a failed later page is requested again
                // without losing the rows already shown.
                provider.getGames(type, pageid);
                dynamicBox.showLoadingLayout();
            }
        });
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if (actionName.equals("getRecommendGames")) {
            // Stops the pull-to-refresh spinner once the action finishes.
            swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if (actionName.equals("getRecommendGames")) {
            dynamicBox.showExceptionLayout();
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getRecommendGames")) {
            GameList gameList = (GameList) object;
            // A null result leaves the rows, pageid and load-more state untouched.
            if (gameList != null) {
                listview.completeLoadMore();
                // Example: page 1 returns hasnext 1, so the rows are cleared, the new games are
                // added and pageid becomes 2. Load-more then asks for page 2; if that returns
                // hasnext 0, noMore is called, pageid stays 2 and its games are appended.
                if (pageid == 1) {
                    gameInfos.clear();
                }
                if (gameList.getHasnext() == 0) {
                    listview.noMore();
                } else {
                    pageid++;
                }
                gameInfos.addAll(gameList.getGames());
                adapter.notifyDataSetChanged();
                dynamicBox.hideAll();
            }
        }
    }

    /**
     * Holds one row's child views and is attached to the row as its tag.
     */
    private class Holder {
        ImageView img_rank;
        TextView tvName;
        ImageView imageView;
        TextView tvSize;
        View vline;
        TextView tvCate;
        TextView tvRecommend;
        DownLoadView downLoadView;
        ImageView undownloadImageView;
    }

}
