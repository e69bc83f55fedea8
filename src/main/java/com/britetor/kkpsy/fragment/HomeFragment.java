/*
 * Builds the home screen: a list whose header holds an ad banner, a featured game with three
 * linked articles, four ranking tabs over a game grid and a topic of the day, with pages of hot
 * topics below. Index data from the homecache2 file is shown at once when the file holds text, and
 * getIndexData is requested in every case. Results come back through the handleAction callbacks,
 * which fill every section through loadData and keep the data in mIndexData for later clicks. Tab
 * clicks swap the grid between lists already held in mIndexData, and scrolling to the end requests
 * the next hot-topic page. The sign-in icon follows the index result and EventBus events, and a
 * promotional layer is shown on the first loadData call while a stored preference flag is unset.
 */
package com.britetor.kkpsy.fragment;

import android.content.Intent;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.britetor.kkpsy.MainApplication;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.ArticleActivity;
import com.britetor.kkpsy.activity.CommonWebActivity;
import com.britetor.kkpsy.activity.GameInfoDetailActivity;
import com.britetor.kkpsy.activity.GameSearchActivity;
import com.britetor.kkpsy.activity.HiDetailActivity;
import com.britetor.kkpsy.activity.LordMainActivity;
import com.britetor.kkpsy.activity.RankingListActivity;
import com.britetor.kkpsy.activity.SignInActivity;
import com.britetor.kkpsy.adapter.GridGameAdapter;
import com.britetor.kkpsy.adapter.HiTopicAdapter;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.model.Adv;
import com.britetor.kkpsy.model.Article;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.model.HotTopicList;
import com.britetor.kkpsy.model.IndexData;
import com.britetor.kkpsy.model.Topic;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.BannerView;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.britetor.kkpsy.view.NoScrollGridView;
import com.liu.mframe.Constants;
import com.liu.mframe.base.LazyFragment;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.common.MyGsonBuilder;
import com.liu.mframe.helps.FileHelper;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 首页
 */

public class HomeFragment extends LazyFragment implements View.OnClickListener {

    /**
     * Header row of listView; every banner, featured-game, ranking and topic view below is looked
     * up inside it rather than in the fragment's own layout.
     */
    private View headerView;

    /***轮播图的控件***/
    private BannerView bannerView;

    /***关注内容显示控件***/
    private LinearLayout attentionLinearLayout;
    private ImageView avatarImageView;
    private TextView nameTextView;
    private TextView categoryTextView;
    /**
     * Separator between category and size; setAttentionData shows it only when a category and a
     * positive size are both present.
     */
    private View vline;
    private TextView sizeTextView;
    private TextView introTextView;

    private TextView gbaTitleTextView;
    private TextView gbaInfoTextView;
    private TextView newTitleTextView;
    private TextView newInfoTextView;
    private TextView activityTitleTextView;
    private TextView activityInfoTextView;

    /***排行榜显示控件***/
    private LinearLayout recommendLinearLayout;
    private LinearLayout newRankLinearLayout;
    private LinearLayout hotRankLinearLayout;
    private LinearLayout tuhaoLinearLayout;

    private TextView recommendTextView;
    private TextView newRankTextView;
    private TextView hotRankTextView;
    private TextView tuhaoTextView;

    private View recommendHline;
    private View newRankHline;
    private View hotRankHline;
    private View tuhaoHline;
    /**
     * Text and underline of the ranking tab that is currently selected. setRankStatu compares
     * against these to skip a repeated selection and to clear the previous tab; both are null
     * until its first call.
     */
    private TextView tmpRankTextView;
    private View tmpRankView;

    private NoScrollGridView gameGridView;

    /***今日话题显示控件***/
    private RelativeLayout topicRelativeLayout;
    private ImageView topicImageView;
    private TextView topicNameTextView;
    private TextView topicIntroTextView;
    private TextView topicAuthorTextView;

    private LoadMoreListView listView;
    private View searchView;
    private ImageView signImageView;

    private LayoutInflater inflater;
    private ApiProvider provider;
    private HiTopicAdapter adapter;
    private GridGameAdapter gridGameAdapter;
    /**
     * Last data passed to loadData; banner, featured-game and tab clicks read their lists from it
     * instead of asking the provider again.
     */
    private IndexData mIndexData;
    /**
     * Created only by getDataFromNet, so it stays null when cached data was shown, and the error
     * and finish handlers then leave the list untouched.
     */
    private DynamicBox dynamicBox;

    @Override
    public void initViewFromXML() {
        // Reads views through getView(), so this needs the layout given to setContent in initData
        // to be inflated already.
        listView = (LoadMoreListView) getView().findViewById(R.id.listview_frg_home);
        headerView = View.inflate(getContext(), R.layout.header_home_listview, null);
        listView.addHeaderView(headerView);

        searchView = getView().findViewById(R.id.view_frg_home_tilte_search);
        signImageView= (ImageView) getView().findViewById(R.id.img_frg_home_title_sign);

        bannerView = (BannerView) headerView.findViewById(R.id.banner_home_listview_header);
        /***关注控件显示初始化***/
        attentionLinearLayout = (LinearLayout) headerView.findViewById(R.id.lin_home_listview_header_attention);
        avatarImageView = (ImageView) headerView.findViewById(R.id.img_home_listview_header_avatar);
        nameTextView = (TextView) headerView.findViewById(R.id.text_home_listview_header_name);
        categoryTextView = (TextView) headerView.findViewById(R.id.text_home_listview_header_category);
        vline = headerView.findViewById(R.id.text_home_listview_header_vline);
        sizeTextView = (TextView) headerView.findViewById(R.id.text_home_listview_header_size);
        introTextView = (TextView) headerView.findViewById(R.id.text_home_listview_header_intro);
        gbaTitleTextView = (TextView) headerView.findViewById(R.id.text_home_listview_header_gba_title);
        gbaInfoTextView = (TextView) headerView.findViewById(R.id.text_home_listview_header_gba_info);
        newTitleTextView = (TextView) headerView.findViewById(R.id.text_home_listview_header_new_title);
        newInfoTextView = (TextView) headerView.findViewById(R.id.text_home_listview_header_new_info);
        activityTitleTextView = (TextView) headerView.findViewById(R.id.text_home_listview_header_activity_title);
        activityInfoTextView = (TextView) headerView.findViewById(R.id.text_home_listview_header_activity_info);
        /***排行榜部分初始化***/
        recommendLinearLayout = (LinearLayout) headerView.findViewById(R.id.lin_home_listview_header_recommend);
        recommendTextView = (TextView) headerView.findViewById(R.id.text_home_listview_header_recommend);
        recommendHline = headerView.findViewById(R.id.view_home_listview_header_recommend_hline);

        newRankLinearLayout = (LinearLayout) headerView.findViewById(R.id.lin_home_listview_header_new_rank);
        newRankTextView = (TextView) headerView.findViewById(R.id.text_home_listview_header_new_rank);
        newRankHline = headerView.findViewById(R.id.view_home_listview_header_new_rank_hline);

        hotRankLinearLayout = (LinearLayout) headerView.findViewById(R.id.lin_home_listview_header_hot_rank);
        hotRankTextView = (TextView) headerView.findViewById(R.id.text_home_listview_header_hot_rank);
        hotRankHline = headerView.findViewById(R.id.view_home_listview_header_hot_rank_hline);

        tuhaoLinearLayout = (LinearLayout) headerView.findViewById(R.id.lin_home_listview_header_tuhao);
        tuhaoTextView = (TextView) headerView.findViewById(R.id.text_home_listview_header_tuhao);
        tuhaoHline = headerView.findViewById(R.id.view_home_listview_header_tuhao_hline);

        gameGridView = (NoScrollGridView) headerView.findViewById(R.id.gridview_home_listview_header_game);

        /***今日话题初始化***/
        topicRelativeLayout = (RelativeLayout) headerView.findViewById(R.id.rel_home_listview_header_topic);
        topicImageView = (ImageView) headerView.findViewById(R.id.img_home_listview_header_topic);
        topicNameTextView = (TextView) headerView.findViewById(R.id.text_home_listview_header_topic_name);
        topicIntroTextView = (TextView) headerView.findViewById(R.id.text_home_listview_header_topic_intro);
        topicAuthorTextView = (TextView) headerView.findViewById(R.id.text_home_listview_header_topic_author);

        // Marks the recommend tab as selected before any data arrives, matching the recommend list
        // that loadData later puts in the grid.
        setRankStatu(recommendTextView, recommendHline);
    }

    @Override
    public void initData() {
        // Registration here is undone in onDestroy; onEventMainThread receives events only between
        // the two calls.
        EventBus.getDefault().register(this);
        setContent(R.layout.fragment_home);//告诉你外面的那个壳子 布局要用哪个！
        inflater = LayoutInflater.from(getActivity());

        adapter = new HiTopicAdapter(getActivity(), false);
        gridGameAdapter = new GridGameAdapter(getActivity());
        // Results of getIndexData and getHotTopic made through this provider are handled by action
        // name in the handleAction methods below.
        provider = new ApiProvider(getActivity(), this);

    }

    @Override
    public void loadDataAndFillView() {
        listView.setAdapter(adapter);
        gameGridView.setAdapter(gridGameAdapter);
        // The recommend tab starts without the trailing ranking-list cell; the other three tabs
        // turn it on.
        gridGameAdapter.setHasMore(false);

        // A cache file that exists and is non-empty is parsed and shown at once; a missing or
        // empty file puts the loading overlay over the list instead. The request at the end of
        // this method runs in both cases, so a cached screen is later refilled by loadData with
        // the network result.
        if (FileHelper.checkFileExists(Constants.ViewDataCachePath + "homecache2")) {
            String result = FileHelper.getStringFromFile(Constants.ViewDataCachePath, "homecache2");
            if (TextUtils.isEmpty(result)) {
                getDataFromNet();
            } else {
                IndexData indexData = provider.parseIndexData(result);
                loadData(indexData);
            }
        } else {
            getDataFromNet();
        }

        provider.getIndexData();
    }

    /**
     * Issues no request itself: it covers the list with a loading overlay for the request made at
     * the end of loadDataAndFillView, and a tap on the overlay, such as on the error layout, shows
     * loading again and repeats that request.
     */
    private void getDataFromNet() {

        dynamicBox = new DynamicBox(getActivity(), listView);
        dynamicBox.showLoadingLayout();
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynamicBox.showLoadingLayout();
                provider.getIndexData();
            }
        });
    }

    @Override
    public void handleActionError(String actionName, Object result) {
        super.handleActionError(actionName, result);
        // The index branch only affects the loading box shown on a first load without cache.
        if ("getIndexData".equals(actionName)) {
            if (dynamicBox != null && dynamicBox.isShow()) {
                dynamicBox.showExceptionLayout();
            }
        } else if ("getHotTopic".equals(actionName)) {
            // The page counter was not advanced, so the next load-more request asks for the same
            // page number again.
            listView.completeLoadMore();
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object result) {
        super.handleActionFinish(actionName, result);
        if ("getIndexData".equals(actionName)) {
            // Removes the first-load overlay once the index request has finished.
            if (dynamicBox != null && dynamicBox.isShow()) {
                dynamicBox.hideAll();
            }
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object result) {
        super.handleActionSuccess(actionName, result);
        if ("getIndexData".equals(actionName)) {
            IndexData indexData = (IndexData) result;
            if (indexData != null) {
                // The server flag counts as signed in only when it is 1; 0 or any other value
                // means not signed in. The value is stored on the application object, from which
                // onEventMainThread reads it back.
                boolean hasSign = indexData.getHassignin() == 1 ? true : false;
                ((MainApplication) getActivity().getApplicationContext()).setHasSign(hasSign);
                signImageView.setSelected(hasSign);
                // A null result leaves the screen as it was, including any content shown from the
                // cache.
                loadData(indexData);
            }
        }else if("getHotTopic".equals(actionName)){
            HotTopicList hotTopicList=(HotTopicList) result;
            if(hotTopicList!=null){
                listView.completeLoadMore();
                // The page counter moves forward before the topics are appended, and a hasNext of
                // 0 marks this as the last page so the list stops offering more.
                adapter.addPage();
                if(hotTopicList.getHasNext()==0){
                    listView.noMore();
                }
                adapter.addTopics(hotTopicList.getHotTopic());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * 设置所有控件的数据
     */
    private void loadData(IndexData data) {
        // Any exception while filling a section ends this method early through the catch, leaving
        // the sections after it unchanged.
        try {
            // The layer appears whether the data came from the cache or the network; the flag is
            // set only after showTuHaoAd returns, so if it throws, the flag stays unset and the
            // rest of this method is skipped.
            boolean isShownTuhaoAd = PreferenceHelper.getBoolean("is_shown_tuhao_ad", false);
            if (!isShownTuhaoAd) {
                showTuHaoAd();
                PreferenceHelper.putBoolean("is_shown_tuhao_ad", true);
            }

            mIndexData = data;
            // Checked after the promotional layer, so the layer still shows when no index data is
            // available; a null value leaves every section unchanged.
            if (mIndexData == null) {
                return;
            }
            List<String> adUrl = new ArrayList<String>();
            List<Adv> ads = mIndexData.getAdv();

            // URLs are added in the same order as the ad list, so the position the banner reports
            // on a click indexes getAdv() directly.
            for (Adv ad : ads) {
                adUrl.add(ad.getPicsrc().getAppGamePicUrl());
            }
            bannerView.setData(adUrl);

            setAttentionData(mIndexData.getFocusgame(), mIndexData.getStrategy(), mIndexData.getNews(), mIndexData.getActivity());
            setTopicData(mIndexData.getTodaytopic());


            // Hot topics from the index replace any pages loaded by scrolling, and the grid is
            // reset to the recommend tab and list, so a refresh also undoes a tab chosen earlier.
            adapter.clearTopic();
            adapter.addTopics(mIndexData.getHottopic());
            setRankStatu(recommendTextView, recommendHline);
            gridGameAdapter.setHasMore(false);
            gridGameAdapter.setType(1);
            gridGameAdapter.addAndClearGames(mIndexData.getRecommendgame());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * 设置关注模块的数据
     */
    private void setAttentionData(Game game, Article strategy, Article news, Article activity) {

        ImageViewLoader.loadImageRound(getActivity(), avatarImageView, game.getLogopic().getIconBigUrl(), 10);
        nameTextView.setText(game.getName());

        // Category and size share the separator: the category branch sets its visibility first and
        // the size branch may hide it again. Example: a category with size "0" shows the category
        // but hides both the size and the separator.
        String categoryStr = game.getCategory();

        if (TextUtils.isEmpty(categoryStr)) {
            vline.setVisibility(View.GONE);
            categoryTextView.setVisibility(View.GONE);
        } else {
            String mCategory = BussinessHelper.formatCategory(categoryStr);
            categoryTextView.setVisibility(View.VISIBLE);
            categoryTextView.setText(mCategory);
            vline.setVisibility(View.VISIBLE);
        }

        // A null or non-numeric size counts as 0 and hides the size. A size of "35.2" shows as
        // "35.2M".
        if (parseSize(game.getSize()) > 0) {
            sizeTextView.setVisibility(View.VISIBLE);
            sizeTextView.setText(game.getSize() + "M");
        } else {
            sizeTextView.setVisibility(View.GONE);
            vline.setVisibility(View.GONE);
        }
        introTextView.setText(game.getDescription());

        // Each article id is stored as a tag on both its title and info views, so a tap on either
        // one opens the same article through onClick.
        gbaInfoTextView.setText(strategy.getTitle());
        gbaTitleTextView.setTag(R.id.aid, strategy.getAid());
        gbaInfoTextView.setTag(R.id.aid, strategy.getAid());

        newInfoTextView.setText(news.getTitle());
        newTitleTextView.setTag(R.id.aid, news.getAid());
        newInfoTextView.setTag(R.id.aid, news.getAid());

        activityInfoTextView.setText(activity.getTitle());
        activityTitleTextView.setTag(R.id.aid, activity.getAid());
        activityInfoTextView.setTag(R.id.aid, activity.getAid());
    }

    /**
     * NumberFormatException for text that is not a number and NullPointerException for a null size
     * are both runtime exceptions, so any unparsable value yields 0.
     */
    private double parseSize(String size) {
        try {
            return Double.parseDouble(size);
        } catch (RuntimeException e) {
            return 0;
        }
    }

    /**
     * Moves the highlight: the new tab's text is selected and its underline turned sky blue, the
     * previous tab's text and underline are cleared, and the new pair is remembered. Example: with
     * recommend selected, tapping the new-rank tab highlights it and clears recommend. Passing the
     * current tab again returns at once.
     */
    private void setRankStatu(TextView t, View v) {
        // A match on either the text or the underline is enough, since every caller passes a tab's
        // text and underline together.
        if (t == tmpRankTextView || v == tmpRankView) {
            return;
        } else {
            if (t != null) {
                t.setSelected(true);
            }

            if (v != null) {
                v.setBackgroundResource(R.color.color_sky_blue);
            }

            if (tmpRankTextView != null) {
                tmpRankTextView.setSelected(false);
            }

            if (tmpRankView != null) {
                tmpRankView.setBackgroundResource(R.color.transparent);
            }

            tmpRankTextView = t;
            tmpRankView = v;
        }
    }

    /**
     * 设置今天话题模块的数据
     */
    private void setTopicData(Topic topic) {
        // The topic id is kept as the layout's tag and read back as text by onClick to open the
        // topic.
        topicRelativeLayout.setTag(topic.getFtid());

        ImageViewLoader.loadImage(getActivity(), topicImageView, topic.getPicsrc().getTodayTopicUrl());
        topicNameTextView.setText(topic.getTitle());
        topicIntroTextView.setText(topic.getAbst());
        SpannableStringBuilder sb = new SpannableStringBuilder("来自：");
        sb.append(topic.getForumname());
        // Only the first three characters, the label before the forum name, are drawn in gray; the
        // forum name keeps the view's own text color.
        sb.setSpan(new ForegroundColorSpan(0xffa9a9a9), 0, 3, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        topicAuthorTextView.setText(sb);
    }

    @Override
    public void initListener() {
        // Taps are dispatched on the ad's type: 1 loads the content as a URL in the web page, 2
        // parses the content as game JSON and opens that game, 3 treats the content as an article
        // id, and 4 treats it as an activity class name in this app and passes the ad's extras.
        // Other types do nothing.
        bannerView.setOnBannerListener(new BannerView.BannerItemClickListener() {
            @Override
            public void onBannerItemClick(int poition) {
                // The position indexes the same list whose pictures loadData put into the banner.
                Adv ad = mIndexData.getAdv().get(poition);
                switch (ad.getType()) {
                    case 1:
                        Intent intent = new Intent(mActivity, CommonWebActivity.class);
                        intent.putExtra("url", ad.getContent());
                        startActivity(intent);
                        break;
                    case 2:
                        Intent intent1 = new Intent(mActivity, GameInfoDetailActivity.class);
                        Gson gson = new MyGsonBuilder().createGson();
                        Game gameinfo = gson.fromJson(ad.getContent(), Game.class);
                        gotoGameDetailPage(gameinfo.getGid(), gameinfo.getName());
                        break;
                    case 3:
                        gotoArticleDetailPage(ad.getContent());
                        break;
                    case 4:
                        String action = ad.getContent();
                        Intent actionIntent=new Intent();
                        actionIntent.setClassName(getActivity(),action);
                        actionIntent.putExtras(ad.getExtras());
                        startActivity(actionIntent);
                        break;
                    default:
                        break;
                }
            }
        });

        searchView.setOnClickListener(this);
        signImageView.setOnClickListener(this);
        attentionLinearLayout.setOnClickListener(this);
        gbaTitleTextView.setOnClickListener(this);
        gbaInfoTextView.setOnClickListener(this);
        newTitleTextView.setOnClickListener(this);
        newInfoTextView.setOnClickListener(this);
        activityTitleTextView.setOnClickListener(this);
        activityInfoTextView.setOnClickListener(this);
        recommendLinearLayout.setOnClickListener(this);
        newRankLinearLayout.setOnClickListener(this);
        hotRankLinearLayout.setOnClickListener(this);
        tuhaoLinearLayout.setOnClickListener(this);

        gameGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // When hasMore is set, the last cell opens the full ranking list for the grid's
                // current type instead of a game; under the recommend tab it is off, so every cell
                // opens a game. Example: nine cells under the hot tab, position 8 opens the
                // ranking list with type 2.
                if (gridGameAdapter.getCount() - 1 == position && gridGameAdapter.isHasMore()) {
                    Intent intent = new Intent(getActivity(), RankingListActivity.class);
                    intent.putExtra("type", gridGameAdapter.getType());
                    getActivity().startActivity(intent);
                } else {
                    Game game = gridGameAdapter.getGame(position);
                    // Cells for which the adapter returns no game are ignored.
                    if (game != null) {
                        gotoGameDetailPage(game.getGid(), game.getName());
                    }
                }
            }
        });

        topicRelativeLayout.setOnClickListener(this);

        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The request asks for the next page; the page counter is advanced only once that
                // page arrives.
                provider.getHotTopic("0", adapter.getPage() + 1);
            }
        });

        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The header view takes list position 0, so topic items start at position 1 and
                // are shifted back by one; the header row has no topic and opens nothing.
                Topic topic=adapter.getTopic(position-1);
                if (topic == null) {
                    return;
                }
                Intent intent = new Intent(getActivity(), HiDetailActivity.class);
                intent.putExtra("topicid", topic.getFtid());
                getActivity().startActivity(intent);
            }
        });
    }

    /**
     * Exceptions in any branch are caught and printed; for example a tap before mIndexData has
     * been set, or on a view without a tag, ends here after logging.
     */
    @Override
    public void onClick(View v) {

        try {
            switch (v.getId()) {
                case R.id.img_frg_home_title_sign:
                    // The sign-in page opens from loginVerify's onSuccessThen callback; the
                    // refresh callback does nothing here.
                    BussinessHelper.loginVerify(getActivity(), new LoginSucessCallback() {
                        @Override
                        public void onSuccessThen() {
                            Intent intent = new Intent(getActivity(), SignInActivity.class);
                            startActivity(intent);
                        }

                        @Override
                        public void initUserAndrefreshView() {

                        }
                    });
                    break;
                case R.id.view_frg_home_tilte_search:
                    Intent intent = new Intent(getActivity(), GameSearchActivity.class);
                    getActivity().startActivity(intent);
                    break;
                case R.id.lin_home_listview_header_attention:
                    Game focusGame = mIndexData.getFocusgame();
                    gotoGameDetailPage(focusGame.getGid(), focusGame.getName());
                    break;
                case R.id.text_home_listview_header_gba_title:
                case R.id.text_home_listview_header_gba_info:
                case R.id.text_home_listview_header_new_title:
                case R.id.text_home_listview_header_new_info:
                case R.id.text_home_listview_header_activity_title:
                case R.id.text_home_listview_header_activity_info:
                    gotoArticleDetailPage(v.getTag(R.id.aid).toString());
                    break;
                // Each tab pairs a highlight with a grid type and a list from mIndexData:
                // recommend uses type 1 without the ranking-list cell, while new (3), hot (2) and
                // tuhao (4) add it. The lists come from the last index data, so switching tabs
                // makes no request.
                case R.id.lin_home_listview_header_recommend:
                    setRankStatu(recommendTextView, recommendHline);
                    gridGameAdapter.setHasMore(false);
                    gridGameAdapter.setType(1);
                    gridGameAdapter.addAndClearGames(mIndexData.getRecommendgame());
                    break;
                case R.id.lin_home_listview_header_new_rank:
                    setRankStatu(newRankTextView, newRankHline);
                    gridGameAdapter.setHasMore(true);
                    gridGameAdapter.setType(3);
                    gridGameAdapter.addAndClearGames(mIndexData.getNewgame());
                    break;
                case R.id.lin_home_listview_header_hot_rank:
                    setRankStatu(hotRankTextView, hotRankHline);
                    gridGameAdapter.setHasMore(true);
                    gridGameAdapter.setType(2);
                    gridGameAdapter.addAndClearGames(mIndexData.getHotgame());
                    break;
                case R.id.lin_home_listview_header_tuhao:
                    setRankStatu(tuhaoTextView, tuhaoHline);
                    gridGameAdapter.setHasMore(true);
                    gridGameAdapter.setType(4);
                    gridGameAdapter.addAndClearGames(mIndexData.getTuhaogame());
                    break;
                case R.id.rel_home_listview_header_topic:
                    //话题
                    Intent intent1=new Intent(getActivity(),HiDetailActivity.class);
                    intent1.putExtra("topicid",v.getTag().toString());
                    getActivity().startActivity(intent1);
                    break;
                default:
                    break;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Shared by the banner, the featured game and the grid; the detail page receives the game id
     * and name as the gid and name extras.
     */
    private void gotoGameDetailPage(String gid, String name) {
        Intent intent = new Intent(getActivity(), GameInfoDetailActivity.class);
        intent.putExtra("gid", gid);
        intent.putExtra("name", name);
        startActivity(intent);
    }

    private void gotoArticleDetailPage(String aid) {
        Intent intent = new Intent(getActivity(), ArticleActivity.class);
        intent.putExtra("aid", aid);
        getActivity().startActivity(intent);
    }

    /**
     * Only action 8 is handled: it re-reads the sign-in flag from the application object and
     * updates the icon. Other actions are ignored.
     */
    @Subscribe
    public void onEventMainThread(EventModify event) {
        switch (event.getEventAciton()) {
            case 8:

                boolean isSignin = ((MainApplication) getActivity().getApplicationContext()).isHasSign();
                signImageView.setSelected(isSignin);
                break;
            default:
                break;
        }
    }


    /**
     * Kept across calls so the same layer object is reused; each dismissing view hands it to
     * removeLayer.
     */
    private RelativeLayout adRootLayout;

    /**
     * Builds a dim full-screen layer with a centered picture, a close icon beside the picture's
     * top edge and a button below it, then hands it to addLayer. The picture and the button both
     * remove the layer and open LordMainActivity; the close icon only removes it.
     */
    private void showTuHaoAd() {
        if (adRootLayout == null) {
            adRootLayout = new RelativeLayout(getActivity());
        }

        adRootLayout.setBackgroundColor(0x99000000);
        // The empty listener makes the dim area consume taps, so they do not reach the screen
        // underneath; only the three images dismiss the layer.
        adRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });

        WindowManager wm = getActivity().getWindowManager();

        int screenWidth = wm.getDefaultDisplay().getWidth();
        // The centered picture is 60 px narrower than the screen on each side and keeps a 419:385
        // width-to-height ratio with integer division. Example: a 1080 px wide screen gives 960 by
        // 882.
        int adWidth = screenWidth - 120;
        int adHeight = adWidth * 385 / 419;

        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
        ImageView adImageView = new ImageView(getActivity());
        // The id lets the close icon and the button place themselves relative to the picture.
        adImageView.setId(R.id.tuhao_ad_pic);
        adImageView.setImageResource(R.mipmap.tuhao_ad);
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BussinessHelper.removeLayer(getActivity(), adRootLayout, true);
                Intent intent = new Intent(getActivity(), LordMainActivity.class);
                startActivity(intent);
            }
        });

        imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adRootLayout.addView(adImageView, imageViewParams);

        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        ImageView closeImageView = new ImageView(getActivity());
        closeImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BussinessHelper.removeLayer(getActivity(), adRootLayout, true);
            }
        });

        closeImageView.setImageResource(R.mipmap.tuhao_close);
        closeParams.addRule(RelativeLayout.RIGHT_OF, R.id.tuhao_ad_pic);
        closeParams.addRule(RelativeLayout.ALIGN_TOP, R.id.tuhao_ad_pic);

        adRootLayout.addView(closeImageView, closeParams);

        // The button is a third of the screen wide with a 154:43 ratio; on a 1080 px screen that
        // is 360 by 100 after integer division.
        int buttonWidth = screenWidth / 3;
        int buttonHeight = buttonWidth * 43 / 154;

        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        ImageView buttonImageView = new ImageView(getActivity());
        buttonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BussinessHelper.removeLayer(getActivity(), adRootLayout, true);
                Intent intent = new Intent(getActivity(), LordMainActivity.class);
                startActivity(intent);
            }
        });
        buttonImageView.setImageResource(R.mipmap.tuhao_button);
        buttonParams.setMargins(0, 20, 0, 0);
        buttonParams.addRule(RelativeLayout.BELOW, R.id.tuhao_ad_pic);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        adRootLayout.addView(buttonImageView, buttonParams);

        BussinessHelper.addLayer(getActivity(), adRootLayout);
    }
}
