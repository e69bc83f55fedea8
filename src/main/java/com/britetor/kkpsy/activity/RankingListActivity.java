/*
 * Shows three ranked game lists behind title-bar tabs, with one list visible at a time and each
 * list backed by its own adapter that tracks its own page. The intent's "type" extra picks the
 * first tab. That launch choice and later tab clicks both go through setRankStatu, which marks the
 * tab, and showRankList, which swaps the lists and sets the shared type field. The fetch helpers
 * send that type and the adapter's page to ApiProvider. Replies reach handleActionSuccess, where
 * the response's own type picks which list to fill. Scrolling to the end advances the page and
 * fetches again, and tapping a row opens that game's detail screen.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.CommonAppAdapter;
import com.britetor.kkpsy.adapter.TuhaoAppAdapter;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.model.GameList;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.base.BaseActivity;

/**
 * desc : 排行榜
 */
public class RankingListActivity extends BaseActivity implements View.OnClickListener {
    private ApiProvider provider;
    /**
     * Covers the content area with a loading layout while a list with no rows waits for data;
     * handleActionFinish hides it again.
     */
    private DynamicBox dynamicBox;

    private ImageView backImageView;
    private RelativeLayout newRankRelativeLayout;
    private TextView newRankTextView;
    private View newRankHline;
    private LoadMoreListView newRankListView;
    private RelativeLayout hotRankRelativeLayout;
    private TextView hotRankTextView;
    private View hotRankHline;
    private LoadMoreListView hotRankListView;
    private RelativeLayout tuhaoRelativeLayout;
    private TextView tuhaoTextView;
    private View tuhaoHline;
    private LoadMoreListView tuhaoListView;

    private CommonAppAdapter newRankAdapter;
    private CommonAppAdapter hotRankAdapter;
    private TuhaoAppAdapter tuhaoAdapter;

    /**
     * Request code for the visible tab: 3 is new, 2 is hot and 4 is tuhao. It is first read from
     * the intent, then rewritten by showRankList and sent by every fetch helper.
     */
    private int type;
    /**
     * The selected tab's label and underline, kept so setRankStatu can deselect them and ignore a
     * repeat selection; both are null until the first selection.
     */
    private TextView tmpRankTextView;
    private View tmpRankView;

    @Override
    public void initViewFromXML() {
        setStatuBar(R.color.color_statu_bar);
        setTitelBar(R.layout.titlebar_ranking_list);
        setContent(R.layout.activity_ranking_list);
        // Built over the content view, so it must come after setContent.
        dynamicBox = new DynamicBox(this, getContentView());

        backImageView = (ImageView) getTitleBar().findViewById(R.id.img_titlebar_ranking_list_back);
        newRankRelativeLayout = (RelativeLayout) getTitleBar().findViewById(R.id.rel_titlebar_ranking_list_new_rank);
        newRankTextView = (TextView) getTitleBar().findViewById(R.id.text_titlebar_ranking_list_new_rank);
        newRankHline = getTitleBar().findViewById(R.id.view_titlebar_ranking_list_new_rank_hline);
        hotRankRelativeLayout = (RelativeLayout) getTitleBar().findViewById(R.id.rel_titlebar_ranking_list_hot_rank);
        hotRankTextView = (TextView) getTitleBar().findViewById(R.id.text_titlebar_ranking_list_hot_rank);
        hotRankHline = getTitleBar().findViewById(R.id.view_titlebar_ranking_list_hot_rank_hline);
        tuhaoRelativeLayout = (RelativeLayout) getTitleBar().findViewById(R.id.rel_titlebar_ranking_list_tuhao);
        tuhaoTextView = (TextView) getTitleBar().findViewById(R.id.text_titlebar_ranking_list_tuhao);
        tuhaoHline = getTitleBar().findViewById(R.id.view_titlebar_ranking_list_tuhao_hline);

        newRankListView = (LoadMoreListView) getContentView().findViewById(R.id.listview_act_ranking_list_new_rank);
        hotRankListView = (LoadMoreListView) getContentView().findViewById(R.id.listview_act_ranking_list_hot_rank);
        tuhaoListView = (LoadMoreListView) getContentView().findViewById(R.id.listview_act_ranking_list_tuhao);
    }

    @Override
    public void initData() {
        newRankAdapter = new CommonAppAdapter(this);
        newRankAdapter.setIsRank(true);
        hotRankAdapter = new CommonAppAdapter(this);
        hotRankAdapter.setIsRank(true);
        tuhaoAdapter = new TuhaoAppAdapter(this);
        tuhaoAdapter.setIsRank(true);
        this.provider = new ApiProvider(this, this);
        // The launch extra picks the first tab: 2 opens hot, 3 opens new and 4 opens tuhao. Any
        // other value leaves no tab marked and sends no request. The switch calls showRankList, so
        // the list views from initViewFromXML must already be bound.
        this.type = getIntent().getExtras().getInt("type");

        switch (type) {
            case 2:
                setRankStatu(hotRankTextView, hotRankHline);
                showRankList(2);
                break;
            case 3:
                setRankStatu(newRankTextView, newRankHline);
                showRankList(1);
                break;
            case 4:
                setRankStatu(tuhaoTextView, tuhaoHline);
                showRankList(3);
                break;
        }
    }

    /**
     * Shows the loading layout only when the list has no rows, so paging a filled list keeps its
     * rows on screen. It then requests the adapter's current page using whatever the type field
     * holds. The hot and tuhao helpers below differ only in which adapter they read.
     */
    private void getNewRank() {
        if (newRankAdapter.isEmpty()) {
            dynamicBox.showLoadingLayout();
        } else {
            dynamicBox.hideAll();
        }
        provider.getGames(type, newRankAdapter.getPage());
    }

    private void getHotRank() {
        if (hotRankAdapter.isEmpty()) {
            dynamicBox.showLoadingLayout();
        } else {
            dynamicBox.hideAll();
        }
        provider.getGames(type, hotRankAdapter.getPage());
    }

    private void getTuhaoRank() {
        if (tuhaoAdapter.isEmpty()) {
            dynamicBox.showLoadingLayout();
        } else {
            dynamicBox.hideAll();
        }
        provider.getGames(type, tuhaoAdapter.getPage());
    }

    /**
     * 为各榜单列表设置适配器
     */
    @Override
    public void loadDataAndFillView() {
        newRankListView.setAdapter(newRankAdapter);
        hotRankListView.setAdapter(hotRankAdapter);
        tuhaoListView.setAdapter(tuhaoAdapter);
    }

    /**
     * 设置view的事件及回调
     */
    @Override
    public void initListener() {

        backImageView.setOnClickListener(backClick);
        newRankRelativeLayout.setOnClickListener(this);
        hotRankRelativeLayout.setOnClickListener(this);
        tuhaoRelativeLayout.setOnClickListener(this);

        // The page is advanced before the fetch, so the request asks for the next page. For
        // example, an adapter on page 1 asks for page 2, and handleActionSuccess appends the
        // result instead of clearing because the page is no longer 1.
        newRankListView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                newRankAdapter.addPage();
                getNewRank();
            }
        });
        hotRankListView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                hotRankAdapter.addPage();
                getHotRank();
            }
        });
        tuhaoListView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                tuhaoAdapter.addPage();
                getTuhaoRank();
            }
        });

        // Looks the game up by row id rather than position; when getGame returns null nothing
        // happens. The detail screen receives the game's gid and name. The hot and tuhao listeners
        // below work the same way on their own adapters.
        newRankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Game gameDetail = newRankAdapter.getGame((int) id);
                if (gameDetail != null) {
                    Intent intent = new Intent(RankingListActivity.this, GameInfoDetailActivity.class);
                    intent.putExtra("gid", gameDetail.getGid());
                    intent.putExtra("name", gameDetail.getName());
                    startActivity(intent);
                }
            }
        });
        hotRankListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Game gameDetail = hotRankAdapter.getGame((int) id);
                if (gameDetail != null) {
                    Intent intent = new Intent(RankingListActivity.this, GameInfoDetailActivity.class);
                    intent.putExtra("gid", gameDetail.getGid());
                    intent.putExtra("name", gameDetail.getName());
                    startActivity(intent);
                }
            }
        });
        tuhaoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Game gameDetail = tuhaoAdapter.getGame((int) id);
                if (gameDetail != null) {
                    Intent intent = new Intent(RankingListActivity.this, GameInfoDetailActivity.class);
                    intent.putExtra("gid", gameDetail.getGid());
                    intent.putExtra("name", gameDetail.getName());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.rel_titlebar_ranking_list_new_rank:
                setRankStatu(newRankTextView, newRankHline);
                showRankList(1);
                break;
            case R.id.rel_titlebar_ranking_list_hot_rank:
                setRankStatu(hotRankTextView, hotRankHline);
                showRankList(2);
                break;
            case R.id.rel_titlebar_ranking_list_tuhao:
                setRankStatu(tuhaoTextView, tuhaoHline);
                showRankList(3);
                break;
        }
    }

    /**
     * Moves the selected look from the previous tab to this one: the new label is set selected and
     * its underline turns sky blue, then the old pair goes back to unselected and transparent. If
     * either argument is already the selected one, the method returns at once, so a repeat click
     * changes nothing.
     */
    private void setRankStatu(TextView textView, View view) {
        if (textView == tmpRankTextView || view == tmpRankView) {
            return;
        }
        if (textView != null) {
            textView.setSelected(true);
        }
        if (view != null) {
            view.setBackgroundResource(R.color.color_sky_blue);
        }
        if (tmpRankTextView != null) {
            tmpRankTextView.setSelected(false);
        }
        if (tmpRankView != null) {
            tmpRankView.setBackgroundResource(R.color.transparent);
        }
        tmpRankTextView = textView;
        tmpRankView = view;
    }

    /**
     * Maps tab index to request code: 1 → 3 (new), 2 → 2 (hot), 3 → 4 (tuhao). type must be set
     * before the get call, because that call reads it. A tab that already has rows keeps them and
     * sends no request, so a switch never appends a page it already shows.
     */
    private void showRankList(int showId) {
        if (showId == 1) {
            newRankListView.setVisibility(View.VISIBLE);
            hotRankListView.setVisibility(View.GONE);
            tuhaoListView.setVisibility(View.GONE);
            type = 3;
            if (newRankAdapter.isEmpty()) {
                getNewRank();
            }
        } else if (showId == 2) {
            hotRankListView.setVisibility(View.VISIBLE);
            newRankListView.setVisibility(View.GONE);
            tuhaoListView.setVisibility(View.GONE);
            type = 2;
            if (hotRankAdapter.isEmpty()) {
                getHotRank();
            }
        } else if (showId == 3) {
            tuhaoListView.setVisibility(View.VISIBLE);
            hotRankListView.setVisibility(View.GONE);
            newRankListView.setVisibility(View.GONE);
            type = 4;
            if (tuhaoAdapter.isEmpty()) {
                getTuhaoRank();
            }
        }
    }

    @Override
    public void handleActionFinish(String url, Object object) {
        // Hides the box after every request, whatever the url, so the loading layout goes away
        // whether or not rows arrived.
        super.handleActionFinish(url, object);
        dynamicBox.hideAll();
    }

    @Override
    public void handleActionError(String url, Object object) {
        super.handleActionError(url, object);
    }

    @Override
    public void handleActionSuccess(String url, Object object) {
        super.handleActionSuccess(url, object);
        // Recommend-game replies carry their own type, and that type chooses the list to fill
        // whichever tab is now visible, so a reply that arrives after a tab switch still lands in
        // its own list.
        if (url.equals("getRecommendGames")) {
            GameList gameList = (GameList) object;
            if (gameList != null) {
                switch (gameList.getType()) {
                    // Each case stops the list's load-more indicator and clears old rows when the
                    // adapter is on page 1, so a first page replaces rows instead of appending. It
                    // marks the end when hasnext is 0, then appends the games and redraws.
                    case 2:
                        hotRankListView.completeLoadMore();
                        if (hotRankAdapter.getPage() == 1) {
                            hotRankAdapter.clearGames();
                        }
                        if (gameList.getHasnext() == 0) {
                            hotRankListView.noMore();
                        }
                        hotRankAdapter.addGames(gameList.getGames());
                        hotRankAdapter.notifyDataSetChanged();
                        break;
                    case 3:
                        newRankListView.completeLoadMore();
                        if (newRankAdapter.getPage() == 1) {
                            newRankAdapter.clearGames();
                        }
                        if (gameList.getHasnext() == 0) {
                            newRankListView.noMore();
                        }
                        newRankAdapter.addGames(gameList.getGames());
                        newRankAdapter.notifyDataSetChanged();
                        break;
                    case 4:
                        tuhaoListView.completeLoadMore();
                        if (tuhaoAdapter.getPage() == 1) {
                            tuhaoAdapter.clearGames();
                        }
                        if (gameList.getHasnext() == 0) {
                            tuhaoListView.noMore();
                        }
                        tuhaoAdapter.addGames(gameList.getGames());
                        tuhaoAdapter.notifyDataSetChanged();
                        break;
                }
            }
        } else if (url.equals("getTuhaoGames")) {
            // Replies on this url always fill the tuhao list, using the same page-1 replace and
            // hasnext rule.
            GameList gameList = (GameList) object;
            if (gameList != null) {
                tuhaoListView.completeLoadMore();
                if (tuhaoAdapter.getPage() == 1) {
                    tuhaoAdapter.clearGames();
                }
                if (gameList.getHasnext() == 0) {
                    tuhaoListView.noMore();
                }
                tuhaoAdapter.addGames(gameList.getGames());
                tuhaoAdapter.notifyDataSetChanged();
            }
        }
    }

}
