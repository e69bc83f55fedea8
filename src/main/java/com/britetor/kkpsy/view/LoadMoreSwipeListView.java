/*
 * Uses the same load-more footer logic as the plain list view, on top of a swipe-menu list.
 * onScroll records the position after the last visible row, and an idle scroll at the end of the
 * list enters the loading state and calls LoadMoreListener. completeLoadMore and noMore end a
 * load; after noMore, loads stay blocked until setNoMore(false). Unlike the plain list, no
 * ScrollListener is forwarded. The footer is never removed, only hidden, and the no-more state
 * shows its text.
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
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.britetor.kkpsy.R;
import com.liu.mframe.common.ImageLoaderAdapter;

public class LoadMoreSwipeListView extends SwipeMenuListView implements
		AbsListView.OnScrollListener {

	private static final int FootView_Loading = 1;
	private static final int FootView_Gone = 2;
	private static final int FootView_NoMore = 3;
	private boolean isNoMore = false;

	private View footView;
	private ImageView loadingImageView;
	private TextView footTextView;
	private AnimationDrawable animationDrawable;

	private LoadMoreListener mLoadMoreListener;

	private int footviewState = FootView_Gone;//底部视图状态
	private int fisrtvisibleitem = -1;
	private int lastitem = 0;

	/**
	 * Holds the adapter only when it is an ImageLoaderAdapter; scroll state changes are passed to
	 * it.
	 */
	private ImageLoaderAdapter adapter;

	public LoadMoreSwipeListView(Context context) {
		super(context);
		initLoadMoreListView(context);
	}

	public LoadMoreSwipeListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initLoadMoreListView(context);
	}

	public LoadMoreSwipeListView(Context context, AttributeSet attrs,
			int defStyle) {
		super(context, attrs, defStyle);
		initLoadMoreListView(context);
	}

	/**
	 * 初始化信息
	 * @param context
	 */
	private void initLoadMoreListView(Context context) {
		footView = LayoutInflater.from(context).inflate(
				R.layout.loadmore_footview, null);
		loadingImageView = (ImageView) footView.findViewById(R.id.footview_img);
		footTextView = (TextView) footView.findViewById(R.id.footview_text);
		animationDrawable = (AnimationDrawable) loadingImageView
				.getBackground();

		// The footer stays attached for the view's lifetime, because removeMFooterView does
		// nothing.
		addFooterView(footView, null, false);
		updateListView(FootView_Gone);
		setOnScrollListener(this);
	}

	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		this.fisrtvisibleitem = firstVisibleItem;
		this.lastitem = firstVisibleItem + visibleItemCount;
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
		// This is the same end-of-list test as the plain list: lastitem must equal the adapter
		// count while scrolling is idle and no load is running.
		if (!isNoMore && getAdapter().getCount() == lastitem
				&& footviewState != FootView_Loading
				&& scrollState == SCROLL_STATE_IDLE) {
			updateListView(FootView_Loading);
		}
		if(adapter!=null){
			if(scrollState == SCROLL_STATE_IDLE){
				adapter.onScrollEnd();
			}else{
				adapter.onScroll();
			}
		}
	}

	public void setOnLoadMoreLister(LoadMoreListener listener) {
		mLoadMoreListener = listener;
	}

	private void addMFootView() {
		if (getFooterViewsCount() < 1) {
			addFooterView(footView, null, false);
		}
	}

	/**
	 * The body is empty, so the Gone state only hides the footer with View.GONE and keeps it in
	 * the list.
	 */
	private void removeMFooterView() {
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		super.setAdapter(adapter);
		if(adapter instanceof ImageLoaderAdapter){
			this.adapter = (ImageLoaderAdapter) adapter;
		}
	}

	/**
	 * 更新状态
	 */
	public void updateListView(int state) {
		switch (state) {
		case FootView_Loading: // footview

			// The state is set before the listener runs, so a synchronous completeLoadMore or
			// noMore call wins.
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
			// Here the no-more text is shown under the hidden spinner.
			footTextView.setVisibility(View.VISIBLE);
			footTextView.setText("---  没有了  ---");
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

	/**
	 * 加载更多完成
	 */
	public void completeLoadMore() {
		// Unlike the plain list view, exceptions from updateListView propagate to the caller.
		updateListView(FootView_Gone);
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

	public interface LoadMoreListener {
		public void onLoadMore();
	}

}
