/*
 * Shows a list of image URLs as a looping, auto-advancing pager with one indicator dot per image.
 * setData copies the list and rebuilds the adapter and the dots. The adapter reports
 * Integer.MAX_VALUE pages, and pages, dot highlighting and click callbacks all map to an image by
 * position modulo the item count. A self-rescheduling runnable advances one page every five
 * seconds; touches pause it, and window visibility starts or stops it.
 */
package com.britetor.kkpsy.view;

import android.content.Context;
import android.os.Handler;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.britetor.kkpsy.R;
import com.liu.mframe.net.ImageViewLoader;

import java.util.ArrayList;
import java.util.List;

public class BannerView extends RelativeLayout {

	private ViewPager viewPager;// 显示图片的viewpager

	private List<ImageView> Indicators = new ArrayList<>();// 指示点

	private List<String> imageSource = new ArrayList<>();

	private LinearLayout pointsLayout;

	private BannerAdapter bannerAdapter;

	private BannerItemClickListener mListener;

	private Handler mHandler = new Handler();

	/**
	 * Number of images. All page-to-image mapping divides by it, so pages are only built after
	 * setData has set it above zero.
	 */
	private int mItemCount = 0;

	private Context context;

	public BannerView(Context context) {
		super(context);
		init(context);
		this.context = context;
	}

	public BannerView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
		this.context = context;
	}

	private void init(Context context) {
		inflate(context, R.layout.bannerlayout, this);
		viewPager = (ViewPager) findViewById(R.id.viewpager);
		pointsLayout = (LinearLayout) findViewById(R.id.lin_points);
	}

	private void initView() {
		bannerAdapter = new BannerAdapter();
		initIndicator();
		viewPager.setAdapter(bannerAdapter);
		// Starting at a multiple of the count lands on image 0 with room to swipe backwards. For 3
		// images the pager opens on page 1500, and 1500 % 3 = 0.
		viewPager.setCurrentItem(mItemCount * 500);
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {
				int swId = position % mItemCount;
				switchIndicator(swId);

			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
			}

			@Override
			public void onPageScrollStateChanged(int state) {
			}
		});

	}

	private void initIndicator() {
		pointsLayout.removeAllViews();
		Indicators.clear();
		for (int i = 0; i < imageSource.size(); i++) {
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(20, 20);
			params.setMargins(10, 0, 10, 0);
			ImageView dot = new ImageView(context);
			Indicators.add(dot);
			dot.setBackgroundResource(R.mipmap.dot_nomal);
			pointsLayout.addView(dot, params);
		}
		// 设置为当前页面
		Indicators.get(0).setBackgroundResource(R.mipmap.dot_select);
		// A single image has no loop and needs no dots.
		if (mItemCount == 1) {
			pointsLayout.setVisibility(View.GONE);
		} else {
			pointsLayout.setVisibility(View.VISIBLE);
		}
	}

	private void switchIndicator(int position) {
		for (int i = 0; i < Indicators.size(); i++) {
			Log.i("--------swId--------", "" + position);
			if (i == position) {
				Indicators.get(i).setBackgroundResource(R.mipmap.dot_select);
			} else {
				Indicators.get(i).setBackgroundResource(R.mipmap.dot_nomal);
			}
		}
	}

	public void setOnBannerListener(BannerItemClickListener listener) {
		this.mListener = listener;
	}

	/**
	 * A null or empty list is ignored and the previous images stay. Otherwise each call replaces
	 * the data and rebuilds the adapter and the dots.
	 */
	public void setData(List<String> data) {
		if (null == data || data.size() == 0) {
			return;
		}
		imageSource.clear();
		imageSource.addAll(data);
		mItemCount = data.size();

		initView();
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// A finger down stops auto-advance, and lifting or cancelling restarts it. The event is
		// still passed on, so the pager can swipe and items can be clicked.
		switch (ev.getAction()) {
		case MotionEvent.ACTION_DOWN:
			cancelRecycle();
			break;
		case MotionEvent.ACTION_CANCEL:
		case MotionEvent.ACTION_UP:
			startRecycle();
			break;
		}
		return super.dispatchTouchEvent(ev);
	}

	private Runnable mRunnable = new Runnable() {
		@Override
		public void run() {
			// Moves one page forward and schedules itself again, so the chain keeps running until
			// removeCallbacks clears it.
			viewPager.setCurrentItem(viewPager.getCurrentItem() + 1);
			mHandler.postDelayed(mRunnable, 5000);
		}
	};

	private void startRecycle() {
		mHandler.postDelayed(mRunnable, 5000);
	}

	private void cancelRecycle() {
		mHandler.removeCallbacks(mRunnable);
	}

	@Override
	protected void onWindowVisibilityChanged(int visibility) {
		super.onWindowVisibilityChanged(visibility);
		if (visibility == View.VISIBLE) {
			startRecycle();
		} else {
			cancelRecycle();
		}
	}

	public interface BannerItemClickListener {
		void onBannerItemClick(int position);
	}

	private class BannerAdapter extends PagerAdapter {

		@Override
		public int getCount() {
			// One image gives one page. Otherwise the count is effectively endless, so swipes
			// never reach an edge.
			return mItemCount == 1 ? 1 : Integer.MAX_VALUE;
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public Object instantiateItem(ViewGroup container, final int position) {
			ImageView iv = new ImageView(context);
			iv.setScaleType(ImageView.ScaleType.CENTER_CROP);
			iv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (null != mListener) {
						// Reports the image index, not the page: page 1502 with 3 images gives 2.
						mListener.onBannerItemClick(position % mItemCount);
					}
				}
			});

			ImageViewLoader.loadImage(context, iv, imageSource.get(position % mItemCount));
			container.addView(iv);
			return iv;
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object) {
			container.removeView((View) object);
		}
	}
}
