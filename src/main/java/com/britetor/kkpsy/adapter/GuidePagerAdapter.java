/*
 * Backs a tabbed ViewPager with TabFragment entries: the page at a position is that entry's
 * fragment, and the tab label is that entry's title.
 */
package com.britetor.kkpsy.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import com.britetor.kkpsy.model.TabFragment;

import java.util.List;

/**
 * 攻略分类的 ViewPager Adapter，每个 TabFragment 一页，标题为其 title
 */
public class GuidePagerAdapter extends FragmentPagerAdapter {
    private List<TabFragment> tabs;

    public GuidePagerAdapter(FragmentManager fm, List<TabFragment> tabs) {
        super(fm);
        this.tabs = tabs;
    }

    @Override
    public Fragment getItem(int position) {
        // FragmentPagerAdapter calls getItem only when it has no fragment yet for that position,
        // so reused pages come from the FragmentManager instead.
        return tabs.get(position).getFragment();
    }

    @Override
    public int getCount() {
        return tabs.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return tabs.get(position).getTitle();
    }
}
