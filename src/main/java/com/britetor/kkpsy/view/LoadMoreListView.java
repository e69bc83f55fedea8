/*
 * Extends ListView to ask for more data when a scroll comes to rest at the end of the list.
 * onScroll records the position just past the last visible row. onScrollStateChanged compares that
 * position with the adapter count once scrolling is idle. If no load is running and isNoMore is
 * false, it enters the loading state, which shows a spinner footer and calls the LoadMoreListener.
 * The caller then ends the load with completeLoadMore, which drops the footer, or with noMore,
 * which blocks further loads until unDo or setNoMore(false). The view also forwards scroll events
 * to an optional ScrollListener and tells an ImageLoaderAdapter when scrolling starts and stops.
 */
package com.britetor.kkpsy.view;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.liu.mframe.common.ImageLoaderAdapter;

/**
 * 上拉加载更多listview
 */
public class LoadMoreListView extends ListView implements
		android.widget.AbsListView.OnScrollListener {

	/**
	 * Footer states kept in footviewState and passed to updateListView.
	 */
	private static final int FootView_Loading = 1;
	private static final int FootView_Gone = 2;
	private static final int FootView_NoMore = 3;
	private boolean isNoMore = false;

	private View footView;
	private ImageView loadingImageView;
	private TextView footTextView;
	private AnimationDrawable animationDrawable;
	private ScrollListener scrollListener;
	private LoadMoreListener mLoadMoreListener;

	private int footviewState = FootView_Gone; // 底部视图状态
	private int fisrtvisibleitem = -1;
	/**
	 * One past the last visible position, for example first 10 plus 5 visible gives 15.
	 */
	private int lastitem = 0;

	private ImageLoaderAdapter imageAdapter;

	public LoadMoreListView(Context context) {
		super(context);
		initLoadMoreListView(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLoadMoreListView(context);
	}

	public LoadMoreListView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		initLoadMoreListView(context);
	}

	/**
	 * 初始化信息
	 * 
	 * @param context
	 */
	private void initLoadMoreListView(Context context) {
		footView = LayoutInflater.from(context).inflate(
				R.layout.loadmore_footview, null);
		loadingImageView = (ImageView) footView.findViewById(R.id.footview_img);
		footTextView = (TextView) footView.findViewById(R.id.footview_text);
		animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();

		// The footer is added once here, then the Gone state removes it again right away, so the
		// list starts without a footer.
		addFooterView(footView, null, false);
		updateListView(FootView_Gone);
		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {

		this.fisrtvisibleitem = firstVisibleItem;
		this.lastitem = firstVisibleItem + visibleItemCount;

		if (scrollListener != null) {
			scrollListener.onScroll(view, firstVisibleItem, visibleItemCount,
					totalItemCount);
		}
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// A load starts only when the scroll becomes idle with the end of the list visible.
		// Example: lastitem 15 and an adapter count of 15 start a load; a count of 20 does not.
		// The footviewState check prevents a second load while one is still running.
		if (!isNoMore && getAdapter().getCount() == lastitem
				&& footviewState != FootView_Loading
				&& scrollState == SCROLL_STATE_IDLE) {
			updateListView(FootView_Loading);
		}
		
		// This is set only when setAdapter received an ImageLoaderAdapter. An idle state calls
		// onScrollEnd and any other state calls onScroll.
		if(imageAdapter!=null){
			if(scrollState == SCROLL_STATE_IDLE){
				imageAdapter.onScrollEnd();
			}else{
				imageAdapter.onScroll();
			}
		}
	}

	/**
	 * 设置滚动监听
	 * 
	 * @param mListener
	 */
	public void setScrollListener(ScrollListener mListener) {
		scrollListener = mListener;
	}

	/**
	 * 设置加载更多监听
	 * 
	 * @param listener
	 */
	public void setOnLoadMoreLister(LoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	/**
	 * 添加底部视图
	 */
	private void addMFootView() {
		// The guard keeps at most one copy of the footer in the list.
		if (getFooterViewsCount() < 1) {
			addFooterView(footView, null, false);
		}
	}

	/**
	 * 移除底部视图
	 */
	private void removeMFooterView() {
		if (getFooterViewsCount() > 0) {
			removeFooterView(footView);
		}
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if(adapter instanceof ImageLoaderAdapter){
			this.imageAdapter = (ImageLoaderAdapter) adapter;
		}
	}

	/**
	 * 更新状态
	 */
	public void updateListView(int state) {
		switch (state) {
		case FootView_Loading: // footview

			// The state is set before onLadMore, so a listener that calls completeLoadMore or
			// noMore synchronously overrides the loading state.
			footviewState = FootView_Loading;
			addMFootView();
			footView.setVisibility(View.VISIBLE);
			loadingImageView.setVisibility(View.VISIBLE);
			animationDrawable.start();
			onLadMore();
			footTextView.setVisibility(View.GONE);
			break;

		case FootView_Gone: // 什么都不显示

			removeMFooterView();
			footView.setVisibility(View.GONE);
			footviewState = FootView_Gone;
			break;
		case FootView_NoMore:
			footviewState = FootView_NoMore;
			addMFootView();
			footView.setVisibility(View.VISIBLE);
			loadingImageView.setVisibility(View.GONE);
			footTextView.setVisibility(View.GONE);
			footTextView.setText("   没有了   ");
			// While this flag is true, onScrollStateChanged starts no more loads.
			isNoMore = true;
			break;
		}
	}

	/**
	 * 加载更多调用函数
	 */
	public void onLadMore() {
		if (mLoadMoreListener != null) {
			mLoadMoreListener.onLoadMore();
		}
	}
	
	
	public void unDo(){
		isNoMore = false;
	}

	/**
	 * 加载更多完成
	 */
	public void completeLoadMore() {
		// Any exception thrown while removing the footer is caught and ignored here.
		try {
			updateListView(FootView_Gone);
		} catch (Exception e) {
		}
	}

	/**
	 * 没有更多数据
	 */
	public void noMore() {
		updateListView(FootView_NoMore);
	}

	public void setNoMore(boolean noMore) {
		this.isNoMore = noMore;
	}

	/**
	 * 滚动监听
	 * 
	 */
	public interface ScrollListener {
		public void onScroll(AbsListView view, int firstVisibleItem,
				int visibleItemCount, int totalItemCount);
	}

	/**
	 * 更多加载监听
	 * 
	 */
	public interface LoadMoreListener {
		public void onLoadMore();
	}

}
