/*
 * Shows a paged list of articles, either collected or published depending on the "type" extra,
 * with pull-to-refresh and load-more. Every request sends the current pageNum and type to
 * getUsercollection. The success callback clears the list when the page was 1, advances pageNum
 * only while the server reports more pages, and appends the results. Load-more turns the refresh
 * gesture off and the finish callback turns it back on. DynamicBox switches between loading,
 * empty, error and content states, and tapping it retries the current page.
 */
package com.britetor.kkpsy.activity;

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
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.model.Article;
import com.britetor.kkpsy.model.GetCollection;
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

public class PublishAndCollectActivity extends BaseActivity {

	private LoadMoreListView listview;
	private BaseAdapter<Article> adapter;
	private ArrayList<Article> data = new ArrayList<Article>();
	/**
	 * Next page to request, starting at 1; incremented only after a page reports more results and
	 * reset to 1 on refresh.
	 */
	private int pageNum = 1;
	private LayoutInflater layoutInflater;
	private TextView tv_title;
	/**
	 * The title reads "收藏的文章" when type is 1 and "发布的文章" for any other value, including the 0
	 * Bundle.getInt gives for a missing extra.
	 */
	private int type = 1;// 2 为发布的文章

	private ImageView img_back;
	private ApiProvider provider;
	private SwipeRefreshLayout swipeRefreshLayout;
	private DynamicBox dynamicBox;
	private int scale = 0;
	private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

	/**
	 * Row view holder; it is stored as the row tag, though each row is inflated fresh.
	 */
	private class Holder {
		private ImageView imageView;
		private TextView tv_time;
		private TextView tv_title;
		private TextView tv_usefu;
		private TextView tv_view;
	}

	@Override
	public void initViewFromXML() {

		setContent(R.layout.activity_newsevent);
		setTitelBar(R.layout.titlebar_publishandcollect);
		swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshlayout_act_newsevent);
		listview = (LoadMoreListView) findViewById(R.id.listview_act_newsevent);
		tv_title = (TextView) findViewById(R.id.text_act_publishandcollect_title);
		img_back = (ImageView) findViewById(R.id.img_titlebar_back);
		dynamicBox = new DynamicBox(this, swipeRefreshLayout);
	}

	@Override
	public void initData() {
		type = getIntent().getExtras().getInt("type");
		layoutInflater = LayoutInflater.from(this);
		provider = new ApiProvider(this, this);
		scale = CommonFuncationHelper.dip2px(this, 1f);

	}

	@Override
	public void loadDataAndFillView() {
		tv_title.setText(type == 1?"收藏的文章":"发布的文章");
		adapter = new BaseAdapter<Article>(data);
		adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				Holder holder;
				// 每次都重新加载条目布局,不复用 convertView
				if (true) {
					holder = new Holder();
					convertView = layoutInflater.inflate(R.layout.item_guide, parent, false);
					holder.imageView = (ImageView) convertView.findViewById(R.id.img_item_guide);
					holder.tv_time = (TextView) convertView.findViewById(R.id.text_item_guide_time);
					holder.tv_title = (TextView) convertView.findViewById(R.id.text_item_guide_title);
					holder.tv_usefu = (TextView) convertView.findViewById(R.id.text_item_guide_usefulcnt);
					holder.tv_view = (TextView) convertView.findViewById(R.id.text_item_guide_viewcnt);
					convertView.setTag(holder);
					AutoUtils.autoSize(convertView);
				} else {
					holder = (Holder) convertView.getTag();
				}
				Article  articleDetail = data.get(position);
				holder.tv_view.setText("" + articleDetail.getViewcnt());

				// The title text is "[category]title", passed with the original and essence flags
				// to BussinessHelper.measureNewTitle for the styled version.
				String tiltleStr = "[" + articleDetail.getCategory() + "]"+ articleDetail.getTitle();

				SpannableStringBuilder spanString = BussinessHelper.measureNewTitle(tiltleStr,articleDetail.getIsoriginal(),articleDetail.getEssence(),getApplicationContext());

				holder.tv_title.setText(spanString);
				holder.tv_usefu.setText("" + articleDetail.getUsefulcnt());
				try {
					// Parsing and reformatting with the same yyyy-MM-dd pattern keeps only the
					// leading date, since parse stops after the pattern, so a date followed by a
					// time shows just the date; on ParseException the view keeps its layout text.
					String crtime = simpleDateFormat.format(simpleDateFormat.parse(articleDetail.getCreatetime()) );
					holder.tv_time.setText(crtime);
				} catch (ParseException e) {
					e.printStackTrace();
				}


				// The thumbnail is loaded and shown only when the article has a picture object
				// with a non-empty path; otherwise the view is hidden and takes no space.
				if(articleDetail.getPicsrc() != null && !articleDetail.getPicsrc().getPicsrc().equals("")){
					ImageViewLoader.loadImage(PublishAndCollectActivity.this, holder.imageView, articleDetail.getPicsrc().getIconBigUrl());
					holder.imageView.setVisibility(View.VISIBLE);
				}else{
					holder.imageView.setVisibility(View.GONE);
				}
				return convertView;
			}
		});
		listview.setAdapter(adapter);
		// The first page is requested as soon as the adapter is attached, with the loading layout
		// shown meanwhile.
		provider.getUsercollection(pageNum + "", type + "");
		dynamicBox.showLoadingLayout();
	}

	@Override
	public void initListener() {
		listview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
				Intent intent = new Intent(PublishAndCollectActivity.this, ArticleActivity.class);
				// The clicked position indexes data directly, the same list the adapter was built
				// on.
				intent.putExtra("aid", data.get(i).getAid());
				startActivity(intent);
			}
		});

		listview.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// Refresh stays disabled until handleActionFinish re-enables it.
				swipeRefreshLayout.setEnabled(false);
				provider.getUsercollection(pageNum + "", type+"");
			}

		});
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				// Resetting to 1 makes the next success clear data before appending: after pages 1
				// and 2 pageNum is 3, a refresh asks for page 1, and if hasnext is 1 pageNum
				// becomes 2.
				pageNum = 1;
				provider.getUsercollection(pageNum + "", type + "");
				listview.unDo();
			}
		});

		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();			}
		});
		dynamicBox.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Retry asks for the page pageNum currently points at, which is 1 if nothing has
				// loaded yet.
				provider.getUsercollection(pageNum + "", type + "");
				dynamicBox.showLoadingLayout();			}
		});
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if (actionName.equals("getUsercollection")) {
			GetCollection getArticleList = (GetCollection) object;
			// A null response leaves the list, page counter and states unchanged.
			if (null != getArticleList) {
				listview.completeLoadMore();
				if (pageNum == 1) {
					data.clear();
				}
				// hasnext 0 marks the last page and stops further load-more; any other value
				// advances pageNum.
				if (getArticleList.getHasnext() == 0) {
					listview.noMore();
				} else {
					pageNum++;
				}
				// The empty state is shown only when this response and the list already shown
				// are both empty.
				if(getArticleList.getCollection().isEmpty() && data.isEmpty()){
					dynamicBox.showNoData();
					dynamicBox.setNoDataMessage("没有新闻活动记录");
				}else{
					dynamicBox.hideAll();
				}
				// Results are appended after the empty check, so that check sees data as it was
				// (already cleared if this was page 1).
				data.addAll(getArticleList.getCollection());
				adapter.notifyDataSetChanged();
			}
		}
	}

	@Override
	public void handleActionError(String actionName, Object object) {
		super.handleActionError(actionName, object);
		if (actionName.equals("getUsercollection")) {
			// Only the layout changes; pageNum and data are kept, so a retry asks for the same
			// page.
			dynamicBox.showExceptionLayout();
		}
	}

	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
		if(actionName.equals("getUsercollection")){
			// Stops the spinner and re-enables the gesture that load-more turned off.
			swipeRefreshLayout.setRefreshing(false);
			swipeRefreshLayout.setEnabled(true);
		}
	}
}
