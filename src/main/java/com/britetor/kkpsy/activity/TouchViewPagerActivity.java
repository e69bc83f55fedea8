/*
 * Full-screen image pager. It reads the "imageUrlList" and "index" extras, gives the URLs to
 * IMGViewPagerAdapter, opens at the given page and keeps a "page/total" counter in the title bar
 * current as pages change.
 */
package com.britetor.kkpsy.activity;

import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.IMGViewPagerAdapter;
import com.liu.mframe.base.BaseActivity;

import java.util.ArrayList;
import java.util.List;

public class TouchViewPagerActivity extends BaseActivity {

    private ViewPager viewPager;
    private IMGViewPagerAdapter adapter;
    private List<String> imageUrlList;
    private TextView titleTextView;
    private ImageView backImageView;
    private int size;
    private int index;

    @Override
    public void initViewFromXML() {
        setStatuBar(R.color.color_statu_bar);
        setTitelBar(R.layout.titlebar_touchviewpager);
        // Alpha 255 makes the title bar background fully opaque.
        getTitleBar().getBackground().setAlpha(255);
        setContent(R.layout.activity_touchviewpager);
        viewPager = (ViewPager)findViewById(R.id.viewpager_activity_touchviewpager);
        titleTextView = (TextView)findViewById(R.id.text_title);
        backImageView = (ImageView)findViewById(R.id.image_back);
    }

    @Override
    public void initData() {
        imageUrlList = new ArrayList<>();
        List<String> getList = getIntent().getStringArrayListExtra("imageUrlList");
        // A missing list extra leaves the list empty. With the default index 0, the title then
        // reads "1/0".
        if (getList != null) {
            imageUrlList.addAll(getList);
        }
        // size is captured once here, and the page listener reuses it for the total.
        size = imageUrlList.size();
        index = getIntent().getIntExtra("index", 0);
        adapter = new IMGViewPagerAdapter(this, imageUrlList);
        viewPager.setAdapter(adapter);
        viewPager.setCurrentItem(index);
        // Positions are zero-based but shown one-based, for example index 2 of 5 URLs shows "3/5".
        titleTextView.setText((index+1) + "/" + size);
    }

    @Override
    public void loadDataAndFillView() {

    }

    @Override
    public void initListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2) {

            }

            @Override
            public void onPageSelected(int arg0) {
                // Keeps the counter in step with swipes, using the same one-based form as
                // initData.
                titleTextView.setText((arg0 + 1) + "/" + size);
            }

            @Override
            public void onPageScrollStateChanged(int arg0) {

            }
        });

        adapter.setonViewPagerItemClick(new IMGViewPagerAdapter.onViewPagerClickListener() {
            @Override
            public void onClick(View v, int position) {

            }
        });

        backImageView.setOnClickListener(backClick);
    }
}
