/*
 * Serves a ViewPager with two pages, each a LoadMoreListView built in code. Position 0 lists
 * nearby entries through NearByAdapter, and any other position lists the dynamic feed through
 * DynamicAdapter_old. Both adapters are created once in the constructor and exposed through
 * getters, so callers can fill them even though the pages are rebuilt each time the pager
 * instantiates them. Each page view is also the pager's key object. completLoadMore forwards to
 * the list most recently built for each page.
 */
package com.britetor.kkpsy.adapter;

import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.support.annotation.NonNull;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.LoadMoreListView;

/**
 * 发现内容(动态与附近)
 */
@Deprecated
public class FindContentAdapter extends PagerAdapter {

    private final Context context;
    private NearByAdapter nearByAdapter;
    private DynamicAdapter_old dynamicAdapter;
    /**
     * Each field holds the last list built for its page. It stays null until that page is first
     * instantiated and is overwritten on every rebuild.
     */
    private LoadMoreListView  dynamicListView, nearbyListView;

    public FindContentAdapter(Context context, ApiProvider apiProvider) {
        this.context = context;
        nearByAdapter = new NearByAdapter(context);
        dynamicAdapter = new DynamicAdapter_old(context);
    }

    public DynamicAdapter_old getDynamicAdapter() {
        return dynamicAdapter;
    }

    public NearByAdapter getNearByAdapter() {
        return nearByAdapter;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // The key object is the page view returned by instantiateItem, so it can be cast and
        // removed directly.
        container.removeView((View) object);
    }

    @Override
    public Object instantiateItem(ViewGroup container, int position) {
        View view;
        if (position == 0) {  //附近
            view = getNearbyList();
        } else {     //动态
            view = getDynamicList();
        }
        // The pager expects instantiateItem to add the page to the container itself.
        container.addView(view);

        return view;
    }

    @NonNull
    private LoadMoreListView getDynamicList() {
        dynamicListView = new LoadMoreListView(context);
        dynamicListView.setDivider(new ColorDrawable(Color.parseColor("#dfdfdf")));
        // Divider height is given in pixels.
        dynamicListView.setDividerHeight(30);
        ViewGroup headerView = (ViewGroup) View.inflate(context, R.layout.header_find_dynamic, null);
        // The header is added before setAdapter because ListView on older Android versions rejects
        // addHeaderView once an adapter is set.
        dynamicListView.addHeaderView(headerView);
        dynamicListView.setAdapter(dynamicAdapter);

        View headerItemView = View.inflate(context, R.layout.header_item_find_dynamic_item, null);
        View headerAttention = headerItemView.findViewById(R.id.tv_find_dynamic_header_attention);
        headerAttention.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
        ImageView  ivFindDynamicHeaderUsesrHead =  (ImageView)headerItemView.findViewById(R.id.iv_find_dynamic_header_usesr_head);
        ImageView  ivFindDynamicHeaderUsesrSex =  (ImageView)headerItemView.findViewById(R.id.iv_find_dynamic_header_usesr_sex);
        TextView  tvFindDynamicHeaderAttentionCount =  (TextView)headerItemView.findViewById(R.id.tv_find_dynamic_header_attention_count);
        TextView  tvFindDynamicHeaderFansCount =  (TextView)headerItemView.findViewById(R.id.tv_find_dynamic_header_fans_count);
        TextView  tvFindDynamicHeaderReleaseCount =  (TextView)headerItemView.findViewById(R.id.tv_find_dynamic_header_release_count);
        LinearLayout  llHeaderNameLine =  (LinearLayout)headerItemView.findViewById(R.id.ll_find_dynamic_header_name_line);
        LinearLayout  llHeaderGames =  (LinearLayout)headerItemView.findViewById(R.id.ll_find_dynamic_header_games);

        return dynamicListView;
    }

    @NonNull
    private LoadMoreListView getNearbyList() {
        nearbyListView = new LoadMoreListView(context);

        nearbyListView.setAdapter(nearByAdapter);
        nearbyListView.noMore();
        return nearbyListView;
    }

    @Override
    public int getCount() {
        // Fixed at two, matching the two branches of instantiateItem.
        return 2;
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // instantiateItem returns the view itself as the key, so an identity check is enough.
        return view == object;
    }

    /**
     * Both pages must have been instantiated first; if either list field is still null, this
     * throws NullPointerException.
     */
    public void completLoadMore() {
        dynamicListView.completeLoadMore();
        nearbyListView.completeLoadMore();
    }

}
