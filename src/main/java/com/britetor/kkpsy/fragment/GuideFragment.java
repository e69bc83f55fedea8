/*
 * Lists articles for the category and group ids passed in the fragment arguments, with
 * pull-to-refresh and load-more paging. Every request goes through getArticleList with the current
 * pageNum. The reply arrives in handleActionSuccess, which fills the shared data list and advances
 * pageNum. handleActionFinish then stops the spinner and re-enables refresh. The row builder and
 * the item click handler both read the same data list by position.
 */
package com.britetor.kkpsy.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.ArticleActivity;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.model.Article;
import com.britetor.kkpsy.model.ArticleList;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.base.LazyFragment;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

public class GuideFragment extends LazyFragment {
    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listview;
    private String acid, gid;
    private BaseAdapter<Article> adapter;
    private ArrayList<Article> data = new ArrayList<>();
    /**
     * Next page to request. Refresh resets it to 1, and it rises by one after each reply that
     * reports more pages.
     */
    private int pageNum = 1;
    private LayoutInflater layoutInflater;
    private ApiProvider provider;
    /**
     * Used both to parse and to reformat creation times, so each row shows only the yyyy-MM-dd
     * part.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void initViewFromXML() {
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshlayout_act_newsevent);
        listview = (LoadMoreListView) getView().findViewById(R.id.listview_act_newsevent);
    }

    @Override
    public void initData() {
        // Both ids are read from the arguments, so getArguments must be non-null when this runs.
        acid = getArguments().getString("acid");
        gid = getArguments().getString("gid");
        setContent(R.layout.activity_newsevent);
        layoutInflater = LayoutInflater.from(getActivity());
        provider = new ApiProvider(getActivity(), this);
    }

    @Override
    public void loadDataAndFillView() {
        adapter = new BaseAdapter<Article>(data);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int i, View view, ViewGroup viewGroup) {
                Holder holder = null;
                // Builds a fresh row view and Holder on every call instead of reusing the view
                // passed in.
                if (true) {
                    holder = new Holder();
                    view = layoutInflater.inflate(R.layout.item_guide, viewGroup, false);
                    holder.imageView = (ImageView) view.findViewById(R.id.img_item_guide);
                    holder.tv_time = (TextView) view.findViewById(R.id.text_item_guide_time);
                    holder.tv_title = (TextView) view.findViewById(R.id.text_item_guide_title);
                    holder.tv_usefu = (TextView) view.findViewById(R.id.text_item_guide_usefulcnt);
                    holder.tv_view = (TextView) view.findViewById(R.id.text_item_guide_viewcnt);
                    view.setTag(holder);
                    AutoUtils.autoSize(view);
                } else {
                    holder = (Holder) view.getTag();
                }

                Article articleDetail = data.get(i);
                holder.tv_view.setText(articleDetail.getViewcnt() + "");
                // Wraps the category in brackets ahead of the title, then styles it using the
                // original and essence flags. For example, category News and title Patch give
                // [News]Patch.
                String tiltleStr = "[" + articleDetail.getCategory() + "]" + articleDetail.getTitle();
                SpannableStringBuilder spanString = BussinessHelper.measureNewTitle(tiltleStr, articleDetail.getIsoriginal(), articleDetail.getEssence(), getContext());
                holder.tv_title.setText(spanString);
                holder.tv_usefu.setText(articleDetail.getUsefulcnt() + "");
                try {
                    // DateFormat.parse reads from the start and ignores trailing text, so a value
                    // with a clock part after the date still yields its date. A value that fails
                    // to parse leaves the time text unset.
                    Date date = simpleDateFormat.parse(articleDetail.getCreatetime());
                    String crtime = simpleDateFormat.format(date);
                    holder.tv_time.setText(crtime);
                } catch (ParseException ex) {
                    ex.printStackTrace();
                }

                // The picture is shown only when the article has a picture object whose source is
                // non-empty. Otherwise the image view is removed from the layout.
                if (articleDetail.getPicsrc() != null && !articleDetail.getPicsrc().getPicsrc().equals("")) {
                    ImageViewLoader.loadImage(getActivity(), holder.imageView, data.get(i).getPicsrc().getIconBigUrl());
                    holder.imageView.setVisibility(View.VISIBLE);
                } else {
                    holder.imageView.setVisibility(View.GONE);
                }

                return view;
            }
        });
        listview.setAdapter(adapter);
        // The first page is requested 100 ms after setup, and the refresh spinner is turned on at
        // the same moment.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
                provider.getArticleList(gid, acid, "2", pageNum + "");
            }
        }, 100);
    }

    @Override
    public void initListener() {
        listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ArticleActivity.class);
                intent.putExtra("aid", data.get(position).getAid());
                startActivity(intent);
            }
        });
        listview.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Pull-to-refresh is disabled during a load-more so the two cannot request at
                // once. handleActionFinish turns it back on.
                swipeRefreshLayout.setEnabled(false);
                provider.getArticleList(gid, acid, "2", pageNum + "");
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Restarting from page 1 makes the next success clear the list before adding.
                pageNum = 1;
                provider.getArticleList(gid, acid, "2", pageNum + "");
                listview.unDo();
            }
        });
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getArticleList")) {
            ArticleList articleList = (ArticleList) object;
            if (articleList != null) {
                listview.completeLoadMore();
                // Example: refresh sets pageNum to 1, so the reply replaces the list. With hasnext
                // 1, pageNum becomes 2 and the next load-more asks for page 2. With hasnext 0,
                // pageNum stays the same and the list is marked as finished.
                if (pageNum == 1) {
                    data.clear();
                }
                if (articleList.getHasnext() == 0) {
                    listview.noMore();
                } else {
                    pageNum++;
                }
                data.addAll(articleList.getArticle());
                adapter.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if (actionName.equals("getArticleList")) {
            // Resets both refresh states after each article request ends.
            swipeRefreshLayout.setRefreshing(false);
            swipeRefreshLayout.setEnabled(true);
        }
    }

    /**
     * References to a row's views, stored in that row's tag.
     */
    private class Holder {
        private TextView tv_title;
        private TextView tv_time;
        private TextView tv_usefu;
        private TextView tv_view;
        private ImageView imageView;
    }
}
