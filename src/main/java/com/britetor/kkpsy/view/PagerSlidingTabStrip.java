/*
 * A horizontally scrolling row of text tabs for a ViewPager. setViewPager stores the pager,
 * listens for page changes and builds one tab per page from the adapter's titles. Tapping a tab
 * sets the pager's current item, and each page selection recolors the tabs and scrolls the chosen
 * tab toward the center. The pager must already have its adapter when setViewPager or
 * notifyDataSetChanged runs, since both read it.
 */
package com.britetor.kkpsy.view;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.liu.mframe.helps.CommonFuncationHelper;

/**
 * ViewPager 的标签栏：每页一个标签，标题取 adapter 的 getPageTitle，点击切页，选中页的标签高亮并滚动到可见处
 */
public class PagerSlidingTabStrip extends HorizontalScrollView {
    private static final int COLOR_NORMAL = 0xFF666666;
    private static final int COLOR_SELECTED = 0xFFFF6600;

    private LinearLayout tabsContainer;
    private ViewPager pager;

    public PagerSlidingTabStrip(Context context) {
        super(context);
        init(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    private void init(Context context) {
        setHorizontalScrollBarEnabled(false);
        // Fill viewport stretches the tab row to at least the strip's width. With weight 1 on each
        // tab, a short set of tabs shares the spare width.
        setFillViewport(true);
        tabsContainer = new LinearLayout(context);
        tabsContainer.setOrientation(LinearLayout.HORIZONTAL);
        addView(tabsContainer, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                selectTab(position);
            }
        });
        notifyDataSetChanged();
    }

    /**
     * 按 adapter 当前的页数和标题重建标签
     */
    public void notifyDataSetChanged() {
        tabsContainer.removeAllViews();
        PagerAdapter adapter = pager.getAdapter();
        int padding = CommonFuncationHelper.dip2px(getContext(), 16);
        for (int i = 0; i < adapter.getCount(); i++) {
            // This final copy is captured by the click listener, so each tab keeps its own index.
            final int position = i;
            TextView tab = new TextView(getContext());
            tab.setText(adapter.getPageTitle(i));
            tab.setGravity(Gravity.CENTER);
            tab.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
            tab.setPadding(padding, 0, padding, 0);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            tabsContainer.addView(tab, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                    LinearLayout.LayoutParams.MATCH_PARENT, 1));
        }
        // The rebuilt tabs have no highlight, so the pager's current page is marked again here.
        selectTab(pager.getCurrentItem());
    }

    private void selectTab(int position) {
        for (int i = 0; i < tabsContainer.getChildCount(); i++) {
            ((TextView) tabsContainer.getChildAt(i)).setTextColor(i == position ? COLOR_SELECTED : COLOR_NORMAL);
        }
        // Skips scrolling for a position that has no tab.
        if (position < tabsContainer.getChildCount()) {
            View tab = tabsContainer.getChildAt(position);
            // Centers the tab. Example: a tab at left 500 with width 100 in a 400 px strip gives
            // 500 - 150 = 350. HorizontalScrollView keeps the target within its scroll range.
            smoothScrollTo(tab.getLeft() - (getWidth() - tab.getWidth()) / 2, 0);
        }
    }
}
