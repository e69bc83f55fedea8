/*
 * Builds a home screen that shows cached index data at once, then replaces it with a fresh copy
 * fetched through ApiProvider. loadDataAndFillView reads the cache file and starts the fetch; the
 * result comes back in handleActionSuccess, and fillHomeView then spreads it over the banner, the
 * three article titles, the focus game, the three game lists and the sign-in icon. A list of
 * recently opened games comes from DBProvider on every resume and feeds a horizontal list through
 * a shared list and adapter. EventBus messages trigger refetches or redraw the sign icon. A
 * full-screen promotional layer is added over the activity once, the first time data is filled in.
 */
package com.britetor.kkpsy.fragment;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.britetor.kkpsy.MainApplication;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.ArticleDetailActivity;
import com.britetor.kkpsy.activity.CommonWebActivity;
import com.britetor.kkpsy.activity.GameInfoDetailActivity;
import com.britetor.kkpsy.activity.HomePageRankDeailActivity;
import com.britetor.kkpsy.activity.LordMainActivity;
import com.britetor.kkpsy.activity.RecommendGameActivity;
import com.britetor.kkpsy.activity.SignInActivity;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.helper.GlobalHelper;
import com.britetor.kkpsy.model.Adv;
import com.britetor.kkpsy.model.Article;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.model.IndexData;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.provider.DBProvider;
import com.britetor.kkpsy.view.BannerView;
import com.britetor.kkpsy.view.DownLoadView;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.HorizontalListView;
import com.liu.mframe.Constants;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.base.LazyFragment;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.common.MyGsonBuilder;
import com.liu.mframe.helps.FileHelper;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * Home page fragment driven by LazyFragment hooks: initData sets the layout and creates helpers,
 * initViewFromXML looks up views, initListener wires clicks, and loadDataAndFillView loads
 * content.
 */
@Deprecated
public class HomeFragment_old extends LazyFragment {
    private LayoutInflater layoutInflater;
    private BannerView bannerView;
    private ImageView imgSignIn;
    private HorizontalListView hlistview;
    private LinearLayout lin_bztj, lin_xyrb, lin_cxpx, lin_cp, lin_news, lin_event;
    private ApiProvider provider;
    private LinearLayout lin_contain_bzph, lin_contain_cxph, lin_contain_xyrb, rel_contain_lastgame;
    private TextView tv_cp, tv_event, tv_news;
    private RelativeLayout rel_fthyx, rel_cxpx, rel_xyrb;
    /**
     * Banner image URLs, filled in the same loop as advs so index i here and in advs refer to the
     * same ad; the banner click handler depends on that pairing.
     */
    private List<String> advpics = new ArrayList<String>();
    private List<Adv> advs = new ArrayList<Adv>();
    /**
     * Backing list of the horizontal recent-games adapter; onResume clears and refills this same
     * instance so the adapter sees the change without being rebuilt.
     */
    private List<Game> recentlygames = new ArrayList<Game>();
    private List<Game> recommendgames = new ArrayList<Game>();
    private List<Game> hotgames = new ArrayList<Game>();
    private List<Game> newgames = new ArrayList<Game>();
    private BaseAdapter<Game> lastAcessAdapter;
    private DBProvider dbProvider;
    /**
     * Last index data shown, from cache or network; the focus game and article click handlers read
     * from it.
     */
    private IndexData mHomeData;
    private DownLoadView dlv_focus;
    private RelativeLayout rel_focusgame, lin_contain_focusgame;
    private TextView tv_focusgamename, tv_focusgamecategroy, tv_focusgamerecommend;
    private ImageView imgfocusgame;
    private ScrollView scrollView;
    private DynamicBox dynamicBox;
    private Article strategyArticle;
    private Article newsArticle;
    private Article activityArticle;
    /**
     * Overlay for the promotional layer, created on first use and kept for later calls to
     * showTuHaoAd.
     */
    private RelativeLayout adRootLayout;

    /**
     * Finds every child view in getView(), so the fragment layout must already be set; the
     * DynamicBox wraps the scroll view to swap its content for loading or error layouts.
     */
    @Override
    public void initViewFromXML() {
        bannerView = (BannerView) getView().findViewById(R.id.banner_frg_home);
        imgSignIn = (ImageView) getView().findViewById(R.id.img_frg_home_singin);
        hlistview = (HorizontalListView) getView().findViewById(R.id.hlist_frg_home);
        lin_bztj = (LinearLayout) getView().findViewById(R.id.lin_frg_home_bztj);
        lin_xyrb = (LinearLayout) getView().findViewById(R.id.lin_frg_home_xyrb);
        lin_cxpx = (LinearLayout) getView().findViewById(R.id.lin_frg_home_cxph);
        lin_cp = (LinearLayout) getView().findViewById(R.id.lin_frg_home_cp);
        lin_news = (LinearLayout) getView().findViewById(R.id.lin_frg_home_news);
        lin_event = (LinearLayout) getView().findViewById(R.id.lin_frg_home_event);
        lin_contain_bzph = (LinearLayout) getView().findViewById(R.id.lin_frg_home_contain_bztj);
        lin_contain_cxph = (LinearLayout) getView().findViewById(R.id.lin_frg_home_contain_cxph);
        lin_contain_xyrb = (LinearLayout) getView().findViewById(R.id.lin_frg_home_contain_xyrb);
        lin_contain_focusgame = (RelativeLayout) getView().findViewById(R.id.lin_frg_home_contain_focusgame);
        rel_contain_lastgame = (LinearLayout) getView().findViewById(R.id.rel_frg_home_lastgame);
        tv_cp = (TextView) getView().findViewById(R.id.text_frg_home_cp);
        tv_event = (TextView) getView().findViewById(R.id.text_frg_home_event);
        tv_news = (TextView) getView().findViewById(R.id.text_frg_home_news);
        tv_focusgamename = (TextView) getView().findViewById(R.id.text_frg_home_focusgame_name);
        tv_focusgamecategroy = (TextView) getView().findViewById(R.id.text_frg_home_focusgame_category);
        tv_focusgamerecommend = (TextView) getView().findViewById(R.id.text_frg_home_focusgame_remmond);
        imgfocusgame = (ImageView) getView().findViewById(R.id.img_frg_home_focusgame);
        rel_fthyx = (RelativeLayout) getView().findViewById(R.id.rel_frg_home_bztj);
        rel_cxpx = (RelativeLayout) getView().findViewById(R.id.rel_frg_home_cxph);
        rel_xyrb = (RelativeLayout) getView().findViewById(R.id.rel_frg_home_xyrb);
        rel_focusgame = (RelativeLayout) getView().findViewById(R.id.rel_frg_home_focusgame);
        dlv_focus = (DownLoadView) getView().findViewById(R.id.download_home_focus);
        scrollView = (ScrollView) getView().findViewById(R.id.scroll_frg_home);
        dynamicBox = new DynamicBox(getActivity(), scrollView);

    }

    /**
     * Sets the layout and registers with EventBus, which onDestroy undoes; the provider is given
     * this fragment so replies arrive in handleActionSuccess and handleActionError.
     */
    @Override
    public void initData() {
        setContent(R.layout.fragment_home_old);
        EventBus.getDefault().register(this);
        layoutInflater = LayoutInflater.from(getActivity());
        provider = new ApiProvider(getActivity(), this);
        dbProvider = DBProvider.getinstance(getActivity());
    }

    /**
     * Reloads recent games from the database each time the fragment resumes, so a game opened
     * elsewhere appears on return.
     */
    @Override
    public void onResume() {
        super.onResume();
        try {
            recentlygames.clear();
            recentlygames.addAll(dbProvider.getRecentyGames());
            // The row is shown only with three or more recent games; with 0, 1 or 2 it is hidden
            // but the list still holds them. Any exception from the database or views is printed
            // and the row keeps its earlier state.
            if (recentlygames.size() > 2) {
                rel_contain_lastgame.setVisibility(View.VISIBLE);
                lastAcessAdapter.notifyDataSetChanged();
            } else {
                rel_contain_lastgame.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Sets the sign icon from the application flag, shows cached content or a loading layout,
     * starts the network fetch, then builds the recent-games adapter.
     */
    @Override
    public void loadDataAndFillView() {
        if (((MainApplication) getActivity().getApplicationContext()).isHasSign()) {
            imgSignIn.setImageResource(R.mipmap.signed);
        } else {
            imgSignIn.setImageResource(R.mipmap.sign_white);
        }
        // The cache is read from the file "homecache" under Constants.ViewDataCachePath; when it
        // parses to a non-null IndexData the page fills at once, otherwise the loading layout
        // covers it until the fetch replies.
        if (FileHelper.checkFileExists(Constants.ViewDataCachePath + "homecache")) {
            String result = FileHelper.getStringFromFile(Constants.ViewDataCachePath, "homecache");
            Gson gson = new MyGsonBuilder().createGson();
            IndexData homeData = gson.fromJson(result, IndexData.class);
            if (homeData != null) {
                fillHomeView(homeData);
            }else{
                dynamicBox.showLoadingLayout();
            }
        }else{
            dynamicBox.showLoadingLayout();
        }
        // The fetch runs whether or not cache was found; its reply fills the page again through
        // handleActionSuccess, replacing cached content.
        provider.getIndexData();
        // advpics is already filled here if the cache was parsed, since fillHomeView ran just
        // above.
        bannerView.setData(advpics);
        // The adapter wraps recentlygames itself, the same list onResume refills before calling
        // notifyDataSetChanged.
        lastAcessAdapter = new BaseAdapter<Game>(recentlygames);
        lastAcessAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                HlistHolder holder;
                // Item views are always inflated anew, never recycled
                if (true) {
                    holder = new HlistHolder();
                    convertView = layoutInflater.inflate(R.layout.item_home_hlistview, parent, false);
                    holder.imgPic = (ImageView) convertView.findViewById(R.id.img_item_frg_home_hl);
                    holder.tvName = (TextView) convertView.findViewById(R.id.text_item_frg_home_hl);
                    convertView.setTag(holder);
                    AutoUtils.autoSize(convertView);
                } else {
                    holder = (HlistHolder) convertView.getTag();
                }
                // Position indexes straight into recentlygames, so the adapter and this list must
                // hold the same items.
                holder.tvName.setText(recentlygames.get(position).getName());
                ImageViewLoader.loadImageRound(getActivity(), holder.imgPic, recentlygames.get(position).getLogopic().getIconBigUrl(), 10);
                return convertView;
            }
        });
        hlistview.setAdapter(lastAcessAdapter);
    }
    /**
     * Actions 0 and 1 both refetch the index data; action 8 only redraws the sign icon from the
     * application flag. Other action codes are ignored.
     */
    @Subscribe
    public void onEventMainThread(EventModify event) {
        switch (event.getEventAciton()) {
            case 0:
                provider.getIndexData();
                break;
            case 1:
                provider.getIndexData();
                break;
            // fillHomeView posts action 8 itself; since this case does no fetch, that post does
            // not start another refresh cycle.
            case 8:
                if (((MainApplication) getActivity().getApplicationContext()).isHasSign()) {
                    imgSignIn.setImageResource(R.mipmap.signed);
                } else {
                    imgSignIn.setImageResource(R.mipmap.sign_white);
                }
            default:
                break;
        }
    }

    /**
     * Attaches click handlers: sign-in after login, recent games, rank pages, recommendations,
     * focus game, the three articles, retry on the error layout, and banner ads.
     */
    @Override
    public void initListener() {
        imgSignIn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // SignInActivity opens only from onSuccessThen, after BussinessHelper.loginVerify
                // reports a logged-in user; initUserAndrefreshView does nothing here.
                BussinessHelper.loginVerify(getActivity(), new LoginSucessCallback() {
                    @Override
                    public void initUserAndrefreshView() {

                    }

                    @Override
                    public void onSuccessThen() {
                        Intent intent = new Intent(getActivity(), SignInActivity.class);
                        startActivity(intent);
                    }
                });

            }
        });
        bannerView.setOnBannerListener(new BannerView.BannerItemClickListener() {
            @Override
            public void onBannerItemClick(int poition) {

            }
        });
        hlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), GameInfoDetailActivity.class);
                // The clicked game is passed whole as a Serializable extra under "gameinfo"; the
                // position indexes recentlygames, as in the adapter.
                intent.putExtra("gameinfo", (Serializable) recentlygames.get(position));
                startActivity(intent);
            }
        });
        // Opens the rank detail page with a title and type "3"; the next handler uses type "2", so
        // the type string selects which ranking that page shows.
        rel_xyrb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), HomePageRankDeailActivity.class);
                intent.putExtra("title", "新游热榜");
                intent.putExtra("type", "3");
                startActivity(intent);
            }
        });
        rel_cxpx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), HomePageRankDeailActivity.class);
                intent.putExtra("title", "畅销排行");
                intent.putExtra("type", "2");
                startActivity(intent);
            }
        });
        rel_fthyx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), RecommendGameActivity.class);
                startActivity(intent);
            }
        });
        // Passes the focus game from the last shown index data, so this depends on mHomeData
        // having been set by fillHomeView.
        rel_focusgame.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), GameInfoDetailActivity.class);
                intent.putExtra("gameinfo", mHomeData.getFocusgame());
                startActivity(intent);
            }
        });
        // Each article block sends only the article id under "aid"; ArticleDetailActivity is given
        // no other data.
        lin_cp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                intent.putExtra("aid", mHomeData.getStrategy().getAid());
                startActivity(intent);
            }
        });
        lin_event.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                intent.putExtra("aid", mHomeData.getActivity().getAid());
                startActivity(intent);
            }
        });
        lin_news.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(getActivity(), ArticleDetailActivity.class);
                intent.putExtra("aid", mHomeData.getNews().getAid());
                startActivity(intent);
            }
        });
        // Retry on the error layout starts a new fetch and covers the page with the loading layout
        // until the reply arrives.
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                provider.getIndexData();
                dynamicBox.showLoadingLayout();
            }
        });
        // Set after the empty banner listener above. The position indexes advs, paired with
        // advpics. Type 1 opens content as a URL, type 2 parses content as Game JSON, type 3 uses
        // content as an article id, type 4 starts content as a class name in the app's own
        // package; any other type does nothing.
        bannerView.setOnBannerListener(new BannerView.BannerItemClickListener() {
            @Override
            public void onBannerItemClick(int poition) {
                Adv adv = advs.get(poition);
                switch (adv.getType()) {
                    case 1:
                        Intent intent1 = new Intent(mActivity, CommonWebActivity.class);
                        intent1.putExtra("url", adv.getContent());
                        startActivity(intent1);
                        break;
                    case 2:
                        Intent intent2 = new Intent(mActivity, GameInfoDetailActivity.class);
                        Gson gson = new MyGsonBuilder().createGson();
                        // The Game is built with the same Gson setup used for the cache, so banner
                        // JSON follows the same field rules as the index data.
                        Game gameinfo = gson.fromJson(adv.getContent(), Game.class);
                        intent2.putExtra("gameinfo", (Serializable)gameinfo);
                        startActivity(intent2);
                        break;
                    case 3:
                        Intent intent3 = new Intent(mActivity, ArticleDetailActivity.class);
                        intent3.putExtra("aid", adv.getContent());
                        startActivity(intent3);
                        break;
                    case 4:
                        String className = adv.getContent();
                        Intent intent4 = new Intent();
                        intent4.setClassName(getActivity(),className);
                        startActivity(intent4);
                        break;
                }
            }
        });
    }

    /**
     * Holds the image and name views of one recent-game item, stored as that item's tag.
     */
    private class HlistHolder {
        private ImageView imgPic;
        private TextView tvName;
    }

    /**
     * Rebuilds a ranked game list inside layout, hiding superLayout when the list is empty. Old
     * rows are removed first, so repeated fills never stack. Rows are separated by one-pixel
     * dividers: three games give three rows and two dividers, five children.
     */
    private void fillData(List<Game> gameInfoList, LinearLayout layout, LinearLayout superLayout) {
        if (gameInfoList.isEmpty()) {
            superLayout.setVisibility(View.GONE);
        } else {
            superLayout.setVisibility(View.VISIBLE);
        }
        layout.removeAllViews();
        final int len = gameInfoList.size();
        for (int i = 0; i < len; i++) {
            final Game mGameDetail = gameInfoList.get(i);
            View view = layoutInflater.inflate(R.layout.item_hotlist, null);
            ImageView img_rank = (ImageView) view.findViewById(R.id.img_item_hotlist_rank);
            TextView textName = (TextView) view.findViewById(R.id.text_item_hotlist_name);
            TextView textSize = (TextView) view.findViewById(R.id.text_item_hotlist_size);
            View vline = view.findViewById(R.id.view_item_hotlist_vline);
            TextView textCate = (TextView) view.findViewById(R.id.text_item_hotlist_category);
            TextView textRecommend = (TextView) view.findViewById(R.id.text_item_hotlist_recommend);
            ImageView imageView = (ImageView) view.findViewById(R.id.img_item_hotlist);
            DownLoadView downLoadView = (DownLoadView) view.findViewById(R.id.download_item);
            ImageView undownloadImageView = (ImageView) view.findViewById(R.id.image_item_hotlist_undownload);
            // Rank icons count from 1, so the first game asks BussinessHelper for rank 1.
            img_rank.setImageResource(BussinessHelper.getRankicon(i + 1));
            textName.setText(mGameDetail.getName());

            String categoryStr = mGameDetail.getCategory();

            // An empty or null category hides the divider line next to it; the category text is
            // left as in the layout.
            if (TextUtils.isEmpty(categoryStr)) {
                vline.setVisibility(View.GONE);
            } else {
                String mCategory = BussinessHelper.formatCategory(categoryStr);
                textCate.setText(mCategory);
            }
            // Size is parsed as a decimal in megabytes: "30" becomes 30.0 and shows "30.0M".
            // Double.parseDouble throws on null or non-numeric text. A size of 0 or less shows the
            // not-downloadable image and hides the size text and its divider.
            double appSize = Double.parseDouble(mGameDetail.getSize());
            if (appSize > 0) {
                textSize.setText(appSize + "M");
                downLoadView.setVisibility(View.VISIBLE);
                downLoadView.setGameInfo(mGameDetail);
            } else {
                undownloadImageView.setVisibility(View.VISIBLE);
                textSize.setVisibility(View.GONE);
                vline.setVisibility(View.GONE);
            }
            textRecommend.setText(mGameDetail.getRecommend());
            // Each row captures its own Game through the final local, so a click opens the game of
            // that row.
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), GameInfoDetailActivity.class);
                    intent.putExtra("gameinfo", mGameDetail);
                    startActivity(intent);
                }
            });
            ImageViewLoader.loadImageRound(getActivity(), imageView, mGameDetail.getLogopic().getIconBigUrl(), 10);
            layout.addView(view);
            // A divider is added after every row except the last, so no line trails the list.
            if (i < len - 1) {
                View line = new View(getActivity());
                line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                line.setBackgroundResource(R.drawable.common_divider);
                layout.addView(line);
            }
        }
    }

    /**
     * Same clear, hide-when-empty and divider pattern as fillData, but with a different row layout
     * showing the charge figure and civilian count instead of a rank.
     */
    private void fillFTHYX(List<Game> gameInfoList, LinearLayout layout, LinearLayout superLayout) {
        if (gameInfoList.isEmpty()) {
            superLayout.setVisibility(View.GONE);
        } else {
            superLayout.setVisibility(View.VISIBLE);
        }
        layout.removeAllViews();
        final int len = gameInfoList.size();
        for (int i = 0; i < len; i++) {
            final Game mGameDetail = gameInfoList.get(i);
            View view = layoutInflater.inflate(R.layout.item_lordmain_game, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.img_item_lordmain);
            TextView textView = (TextView) view.findViewById(R.id.text_item_lordmain_name);
            TextView civilianTextView = (TextView) view.findViewById(R.id.text_item_lordmain_civilian);
            TextView chargTextView = (TextView) view.findViewById(R.id.text_item_lordmain_charg);
            ImageViewLoader.loadImageRound(getActivity(), imageView, mGameDetail.getLogopic().getIconBigUrl(), 10);
            textView.setText(mGameDetail.getName());
            int avg = mGameDetail.getChargenum();
            int num = mGameDetail.getCiviliannum();
            // The charge figure is divided by the civilian count with integer division: chargenum
            // 300 and civiliannum 4 show 75, and 7 over 2 shows 3. When the count is 0 the total
            // chargenum is shown undivided, avoiding division by zero.
            if (num != 0) {
                avg = avg / num;
            }
            chargTextView.setText("人均日分豆币" + avg);
            civilianTextView.setText("平民" + num);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent intent = new Intent(getActivity(), GameInfoDetailActivity.class);
                    intent.putExtra("gameinfo", mGameDetail);
                    startActivity(intent);
                }
            });
            layout.addView(view);
            if (i < len - 1) {
                View line = new View(getActivity());
                line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                line.setBackgroundResource(R.drawable.common_divider);
                layout.addView(line);
            }
        }
    }

    /**
     * Best-selling list, placed in its own container pair.
     */
    private void fillCXPH(List<Game> gameinfos) {
        fillData(gameinfos, lin_cxpx, lin_contain_cxph);
    }

    /**
     * New-game list, placed in its own container pair.
     */
    private void fillXYRB(List<Game> gameinfos) {
        fillData(gameinfos, lin_xyrb, lin_contain_xyrb);
    }

    /**
     * A null focus game hides its container and returns before any child view is touched;
     * otherwise the download view gets the game first, then is registered with the download
     * manager, then the text and icon are set.
     */
    private void fillFocusGame(Game gameInfo) {
        if (gameInfo != null) {
            lin_contain_focusgame.setVisibility(View.VISIBLE);
        } else {
            lin_contain_focusgame.setVisibility(View.GONE);
            return;
        }
        dlv_focus.setGameInfo(gameInfo);
        dlv_focus.registerDownloadManager();
        tv_focusgamename.setText(gameInfo.getName());
        tv_focusgamecategroy.setText(gameInfo.getCategory());
        tv_focusgamerecommend.setText(gameInfo.getRecommend());
        ImageViewLoader.loadImageRound(getActivity(), imgfocusgame, gameInfo.getLogopic().getIconBigUrl(), 10);
    }

    /**
     * Copies the three article titles from the fields fillHomeView sets just before calling this.
     */
    private void fillArticle() {
        tv_event.setText(((Article)activityArticle).getTitle());
        tv_news.setText(((Article)newsArticle).getTitle());
        tv_cp.setText(((Article)strategyArticle).getTitle());
    }

    /**
     * Only replies for getIndexData are handled; a null result leaves the page as it was, cached
     * or loading.
     */
    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getIndexData")) {
            IndexData homeData = (IndexData) object;
            if (homeData != null) {
                fillHomeView(homeData);
            }
        }
    }

    /**
     * Adds a dimmed full-screen layer with a centered picture, a close icon at its top right and a
     * button under it. Clicks on the dim background are consumed so they do not reach views below.
     */
    private void showTuHaoAd() {
        if (adRootLayout == null) {
            adRootLayout = new RelativeLayout(getActivity());
        }
        adRootLayout.setBackgroundColor(0x99000000);
        adRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        WindowManager wm = getActivity() . getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();

        // The picture is the screen width minus 120 pixels and keeps a 419:385 width-to-height
        // ratio: a 1080-pixel screen gives 960 by 882, since 960*385/419 rounds down to 882.
        int adWidth = screenWidth - 120;
        int adHeight = adWidth * 385 / 419;
        RelativeLayout.LayoutParams imageViewParams = new RelativeLayout.LayoutParams(adWidth, adHeight);
        ImageView adImageView = new ImageView(getActivity());
        // The fixed id lets the close icon and the button be placed relative to the picture with
        // RIGHT_OF, ALIGN_TOP and BELOW.
        adImageView.setId(R.id.tuhao_ad_pic);
        adImageView.setImageResource(R.mipmap.tuhao_ad);
        // Tapping the picture removes the layer and opens LordMainActivity; the button below does
        // the same, and the close icon only removes the layer.
        adImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BussinessHelper.removeLayer(getActivity(), adRootLayout, true);
                Intent lordMainActivity = new Intent(getActivity(), LordMainActivity.class);
                startActivity(lordMainActivity);
            }
        });
        imageViewParams.addRule(RelativeLayout.CENTER_IN_PARENT);
        adRootLayout.addView(adImageView, imageViewParams);

        RelativeLayout.LayoutParams closeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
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

        // The button is a third of the screen width with a 154:43 ratio: a 1080-pixel screen gives
        // 360 by 100, since 360*43/154 rounds down to 100.
        int buttonWidth = screenWidth / 3;
        int buttonHeight = buttonWidth * 43 / 154;
        RelativeLayout.LayoutParams buttonParams = new RelativeLayout.LayoutParams(buttonWidth, buttonHeight);
        ImageView buttonImageView = new ImageView(getActivity());
        buttonImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BussinessHelper.removeLayer(getActivity(), adRootLayout, true);
                Intent lordMainActivity = new Intent(getActivity(), LordMainActivity.class);
                startActivity(lordMainActivity);
            }
        });
        buttonImageView.setImageResource(R.mipmap.tuhao_button);
        buttonParams.setMargins(0, 20, 0, 0);
        buttonParams.addRule(RelativeLayout.BELOW, R.id.tuhao_ad_pic);
        buttonParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        adRootLayout.addView(buttonImageView, buttonParams);

        // The layer is built fully before being added, so it appears with all three parts at once.
        BussinessHelper.addLayer(getActivity(), adRootLayout);
    }

    /**
     * Public so cache and network paths share it. The promotional layer shows only while the
     * preference flag is false, and the flag is set right after, so later fills skip it.
     */
    public void fillHomeView(IndexData homeData) {
        boolean isShownTuhaoAd = PreferenceHelper.getBoolean("is_shown_tuhao_ad", false);
        if (!isShownTuhaoAd) {
            showTuHaoAd();
            PreferenceHelper.putBoolean("is_shown_tuhao_ad", true);
        }
        mHomeData = homeData;
        // All lists are cleared before refilling, so a second fill after the cached one replaces
        // content instead of appending to it.
        newgames.clear();
        recommendgames.clear();
        hotgames.clear();
        advs.clear();
        advpics.clear();
        // Each ad adds its picture URL and itself in the same step, keeping advpics and advs the
        // same length and order.
        for (Adv adv : mHomeData.getAdv()) {
            advpics.add(adv.getPicsrc().getAppGamePicUrl());
            advs.add(adv);
        }
        bannerView.setData(advpics);
        strategyArticle = mHomeData.getStrategy();
        newsArticle = mHomeData.getNews();
        activityArticle = mHomeData.getActivity();
        fillArticle();
        fillFocusGame(mHomeData.getFocusgame());
        recommendgames.addAll(mHomeData.getRecommendgame());
        hotgames.addAll(mHomeData.getHotgame());
        newgames.addAll(mHomeData.getNewgame());

        // Recommended games use the charge-and-civilian row style; hot and new games below use the
        // ranked row style.
        fillFTHYX(recommendgames, lin_bztj, lin_contain_bzph);

        fillCXPH(hotgames);

        fillXYRB(newgames);
        ((MainApplication) getActivity().getApplicationContext()).setHasSign(mHomeData.getHassignin() == 1 ? true : false);
        if (((MainApplication) getActivity().getApplicationContext()).isHasSign()) {
            imgSignIn.setImageResource(R.mipmap.signed);
        } else {
            imgSignIn.setImageResource(R.mipmap.sign_white);
        }
        // When user data is loaded, action 8 is broadcast so subscribers, including this fragment,
        // redraw their sign-in state.
        if(GlobalHelper.getInstance().isLoadUserData()){
            EventBus.getDefault().post(new EventModify().setEventAction(8));
        }
        // Hides loading and error layouts only after every section is filled.
        dynamicBox.hideAll();
    }

    /**
     * Unregisters from EventBus, pairing the register call in initData.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    /**
     * A failed getIndexData shows the error layout, whose click handler retries the fetch.
     */
    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if (actionName.equals("getIndexData")) {
            dynamicBox.showExceptionLayout();
        }
    }

    /**
     * No extra work runs when getIndexData finishes; the success and error handlers do all of it.
     */
    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if (actionName.equals("getIndexData")) {
        }
    }
}
