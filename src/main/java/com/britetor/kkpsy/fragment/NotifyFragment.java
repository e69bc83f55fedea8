/*
 * Hosts two child pages in a ViewPager, the message list at index 0 and the session list at index
 * 1, under a two-tab header of text labels with underline views. selectMessage and selectSession
 * keep the header state and the pager position in step. They are reached from tab clicks, page
 * swipes and the first load. On load, a one-shot flag in GlobalHelper decides which tab opens
 * first and is then cleared, so later loads open on messages unless the flag is set again.
 */
package com.britetor.kkpsy.fragment;

import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.FragmentViewPagerAdapter;
import com.britetor.kkpsy.helper.GlobalHelper;
import com.liu.mframe.base.LazyFragment;

import java.util.ArrayList;
import java.util.List;

/**
 * 通知
 */
public class NotifyFragment extends LazyFragment {
	
	private TextView messageText;
	private ViewPager viewPager;
	private FragmentViewPagerAdapter fragmentAdapter;
	private View messageLine;
	private View sessionLine;
	private TextView sessionText;
	/**
	 * Order matters here: positions 0 and 1 must match the indices used by selectMessage and
	 * selectSession.
	 */
	private List<Fragment> fragments=new ArrayList<>();

	@Override
	public void initViewFromXML() {
		messageText = (TextView) getView().findViewById(R.id.text_frg_notify_message);
		messageLine = getView().findViewById(R.id.line_frg_notify_message);
		sessionText = (TextView) getView().findViewById(R.id.text_frg_notify_session);
		sessionLine = getView().findViewById(R.id.line_frg_notify_session);
		viewPager = (ViewPager) getView().findViewById(R.id.viewpager_fra_notify);	
		getView().setBackgroundResource(R.color.color_statu_bar);
		// An alpha of 255 makes the background fully opaque.
		getView().getBackground().setAlpha(255);
	}

	@Override
	public void initData() {
		setContent(R.layout.fragment_notify);
	}

	@Override
	public void loadDataAndFillView() {
		fragments.add(new NotifyMessageFragment());
		fragments.add(new NotifySessionFragment());
		// Child fragments are managed by this fragment's child manager, not the activity's.
		fragmentAdapter = new FragmentViewPagerAdapter(getChildFragmentManager(), fragments);
		viewPager.setAdapter(fragmentAdapter);
		//获取是否跳转到直聊
		boolean isToSession = GlobalHelper.getInstance().isToSession();
		if(isToSession){
			selectSession();
		}else{
			selectMessage();
		}
		GlobalHelper.getInstance().setIsToSession(false);
	}

	@Override
	public void initListener() {
		messageText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// A click on the tab already shown does nothing.
				if (viewPager.getCurrentItem() != 0) {
					selectMessage();
				}
			}
		});
		sessionText.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (viewPager.getCurrentItem() != 1) {
					selectSession();
				}
			}
		});
		viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
			@Override
			public void onPageSelected(int index) {
				// A swipe only needs the header updated; the setCurrentItem inside targets the
				// page already on screen.
				if (index == 0) {
					selectMessage();
				} else if (index == 1) {
					selectSession();
				}
			}
			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels){
			}
			@Override
			public void onPageScrollStateChanged(int state) {

			}
		});
	}
	
	public void selectMessage() {
		sessionLine.setVisibility(View.GONE);
		messageLine.setVisibility(View.VISIBLE);
		sessionText.setSelected(false);
		messageText.setSelected(true);
		viewPager.setCurrentItem(0);
	}

	public void selectSession() {
		sessionLine.setVisibility(View.VISIBLE);
		messageLine.setVisibility(View.GONE);
		sessionText.setSelected(true);
		messageText.setSelected(false);
		viewPager.setCurrentItem(1);
	}
}
