/*
 * Supplies a ViewPager with one zoomable image page per URL in the given list, each page a
 * TouchViewPagerItemView. Pages are cached in a map keyed by position and URL: a first visit
 * creates the view, loads its image and adds it to the pager, while a later visit reuses the
 * cached view and calls reLoad on it. destroyItem only recycles a page, leaving it cached. Taps on
 * any page go with their position to the listener set through setonViewPagerItemClick.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;

import com.britetor.kkpsy.view.TouchViewPagerItemView;

import java.util.HashMap;
import java.util.List;

/**
 * 图片详情 ViewPager的Adapter
 */
public class IMGViewPagerAdapter extends PagerAdapter {
    private List<String> imgUrllist;
    private Context context;
    private HashMap<String, TouchViewPagerItemView> hashMap = new HashMap<>(); //失败重新加载 避免创建多个ViewPageItemView
    private onViewPagerClickListener listener;

    public IMGViewPagerAdapter(Context context, List<String> list) {
        this.imgUrllist = list;
        this.context = context;
    }

    @Override
    public int getCount() {
        return imgUrllist.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        return view == object;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        TouchViewPagerItemView saleViewPagerItemView = (TouchViewPagerItemView) object;
        saleViewPagerItemView.recycle();
    }


    @Override
    public Object instantiateItem(View container, final int position) {
        TouchViewPagerItemView touchViewPagerItemView;
        // Views are cached by position and URL, so each page keeps its own view instance.
        String key = position + "|" + imgUrllist.get(position);
        if (hashMap.containsKey(key)) {
            touchViewPagerItemView = hashMap.get(key);
            touchViewPagerItemView.reLoad();
        } else {
            touchViewPagerItemView=new TouchViewPagerItemView(context);
            hashMap.put(key, touchViewPagerItemView);
            touchViewPagerItemView.setImageData(imgUrllist.get(position));
            ((ViewPager) container).addView(touchViewPagerItemView);
        }

        // The listener is set again on every instantiation so it reports the current position.
        touchViewPagerItemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicks before a listener is set are dropped.
                if (listener!=null){
                    listener.onClick(v,position);
                }
            }
        });



        return touchViewPagerItemView;
    }

    public void setonViewPagerItemClick(onViewPagerClickListener listener) {

        this.listener = listener;
    }

    @Override
    public int getItemPosition(Object object) {
        //由于数据改变时刷新页面
        return POSITION_NONE;
    }


    public interface onViewPagerClickListener {
        void onClick(View view, int position);

    }

}
