/*
 * Shows a paged, pull-to-refresh list of articles for the group id passed in the "gid" intent
 * extra, and opens ArticleActivity with the tapped article's aid. Every list request goes through
 * ApiProvider.getArticleList with the current pageNum. The reply comes back through
 * handleActionSuccess, handleActionError and handleActionFinish, keyed by the action name
 * "getArticleList". The shared pageNum and data list tie the paths together: first load,
 * load-more, pull-to-refresh and the DynamicBox retry all request pageNum. A successful page-1
 * reply replaces data, while later pages append to it.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.model.Article;
import com.britetor.kkpsy.model.ArticleList;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

public class NewsAndEventActivity extends BaseActivity {

	private LoadMoreListView listview;
	private ApiProvider provider;

	private ImageView img_back;
	/**
	 * Backing list for the adapter; it is only changed in handleActionSuccess, which then calls
	 * notifyDataSetChanged.
	 */
	private ArrayList<Article> data = new ArrayList<Article>();
	private BaseAdapter<Article> adapter;
	private DynamicBox dynamicBox;
	private int scale;
	private SwipeRefreshLayout swipeRefreshLayout;
	private String acid = "0";
	private String gid;
	/**
	 * Page to request next: it starts at 1, grows by one after each reply that reports a further
	 * page, and is reset to 1 by pull-to-refresh.
	 */
	private int pageNum = 1;
	/**
	 * Used in getView both to parse and to re-format createtime, so only the leading date part of
	 * the server text is shown.
	 */
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat(
			"yyyy-MM-dd");
	private LayoutInflater layoutInflater;

	@Override
	public void initViewFromXML() {
		setContent(R.layout.activity_newsevent);
		setTitelBar(R.layout.titlebar_newsevent);
		scale = CommonFuncationHelper.dip2px(this, 1);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshlayout_act_newsevent);
		listview = (LoadMoreListView) findViewById(R.id.listview_act_newsevent);
		img_back = (ImageView) findViewById(R.id.img_titlebar_newsevent_back);
		dynamicBox = new DynamicBox(this, swipeRefreshLayout);

	}

	@Override
	public void initData() {
		Bundle extras = getIntent().getExtras();
		// getExtras is dereferenced directly, so the activity must be started with an intent that
		// carries extras.
		gid = extras.getString("gid");
		layoutInflater = LayoutInflater.from(this);
		provider = new ApiProvider(this, this);
	}

	@Override
	public void loadDataAndFillView() {
		adapter = new BaseAdapter<Article>(data);
		adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder = null;
				// a fresh row view is inflated every time
				if (true) {
					holder = new Holder();
					convertView = layoutInflater.inflate(R.layout.item_guide,
							parent, false);
					holder.imageView = (ImageView) convertView
							.findViewById(R.id.img_item_guide);
					holder.tv_time = (TextView) convertView
							.findViewById(R.id.text_item_guide_time);
					holder.tv_title = (TextView) convertView
							.findViewById(R.id.text_item_guide_title);
					holder.tv_usefu = (TextView) convertView
							.findViewById(R.id.text_item_guide_usefulcnt);
					holder.tv_view = (TextView) convertView
							.findViewById(R.id.text_item_guide_viewcnt);

					convertView.setTag(holder);
					AutoUtils.autoSize(convertView);
				} else {
					holder = (Holder) convertView.getTag();
				}

				Article articleDetail = data.get(position);
				// The title is the category in square brackets followed by the article title, then
				// styled by BussinessHelper.measureNewTitle using the original and essence flags.
				String titleStr = "[" + articleDetail.getCategory() + "]"
						+ articleDetail.getTitle();
				SpannableStringBuilder spanString = BussinessHelper
						.measureNewTitle(titleStr,
								articleDetail.getIsoriginal(),
								articleDetail.getEssence(),
								getApplicationContext());
				holder.tv_title.setText(spanString);
				holder.tv_usefu.setText("" + articleDetail.getUsefulcnt());
				holder.tv_view.setText("" + articleDetail.getViewcnt());
				try {
					// parse(String) reads from the start of the text and ignores anything after
					// the matched pattern, so a value with a trailing time part is cut to its
					// date. On ParseException the time view keeps the text from the inflated
					// layout.
					String crtime = simpleDateFormat
							.format(simpleDateFormat.parse(articleDetail
									.getCreatetime()));
					holder.tv_time.setText(crtime);
				} catch (ParseException e) {
					e.printStackTrace();
				}
				// The image shows only when a pic source object exists and its picsrc text is
				// non-empty; otherwise the view is GONE so the row collapses.
				if (articleDetail.getPicsrc() != null
						&& !articleDetail.getPicsrc().getPicsrc().equals("")) {
					ImageViewLoader.loadImage(NewsAndEventActivity.this,
							holder.imageView, articleDetail.getPicsrc()
									.getIconBigUrl());
					holder.imageView.setVisibility(View.VISIBLE);
				} else {
					holder.imageView.setVisibility(View.GONE);
				}
				return convertView;
			}
		});
		listview.setAdapter(adapter);

		// First request, for page 1; the loading layout covers the list until a callback switches
		// the DynamicBox state.
		provider.getArticleList(gid, acid, "1", pageNum + "");
		dynamicBox.showLoadingLayout();
	}

	@Override
	public void initListener() {
		img_back.setOnClickListener(backClick);
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view,
									int position, long id) {
				Intent intent = new Intent(NewsAndEventActivity.this,
						ArticleActivity.class);
				intent.putExtra("aid", data.get(position).getAid());
				startActivity(intent);
			}
		});
		listview.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Swipe refresh is turned off while a next page loads, so a pull cannot reset
				// pageNum mid-request; handleActionFinish turns it back on.
				swipeRefreshLayout.setEnabled(false);
				provider.getArticleList(gid, acid, "1", pageNum + "");
			}
		});

		swipeRefreshLayout
				.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
					@Override
					public void onRefresh() {
						// Resetting to 1 makes the next successful reply clear data instead of
						// appending. Example: after two loaded pages pageNum is 3; a pull sends
						// page 1, the reply clears the list and adds page 1, and pageNum becomes
						// 2.
						pageNum = 1;
						provider.getArticleList(gid, acid, "1", pageNum + "");
						listview.unDo();
					}
				});
		dynamicBox.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A retry uses the current pageNum, so after a failed load-more it asks for the
				// same page again.
				provider.getArticleList(gid, acid, "1", pageNum + "");
				dynamicBox.showLoadingLayout();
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
				if (pageNum == 1) {
					data.clear();
				}
				// When the server reports no further page, pageNum stays unchanged and noMore is
				// called on the list.
				if (articleList.getHasnext() == 0) {
					listview.noMore();
				} else {
					pageNum++;
				}
				// The empty check runs before addAll. With an empty page-1 reply, data has just
				// been cleared, so the no-data message shows; an empty later page keeps the
				// existing rows.
				if (data.isEmpty() && articleList.getArticle().isEmpty()) {
					dynamicBox.showNoData();
					dynamicBox.setNoDataMessage("没有新闻活动记录");
				} else {
					dynamicBox.hideAll();
				}
				data.addAll(articleList.getArticle());
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void handleActionError(String actionName, Object object) {
		super.handleActionError(actionName, object);
		if (actionName.equals("getArticleList")) {
			dynamicBox.showExceptionLayout();
		}
	}

	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
		if (actionName.equals("getArticleList")) {
			// Runs after both success and error for this action, so the spinner stops and the
			// swipe gesture is enabled again after a load-more.
			swipeRefreshLayout.setRefreshing(false);
			swipeRefreshLayout.setEnabled(true);
		}
	}

	private class Holder {
		private TextView tv_title, tv_usefu, tv_view, tv_time;
		private ImageView imageView;
	}

}
