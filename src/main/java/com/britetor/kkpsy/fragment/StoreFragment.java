/*
 * Shows products in a grid whose cells are sized from half the screen width, fed by paged
 * requests, and opens a detail screen for a tapped product. loadDataAndFillView asks for the first
 * page and shows a loading layout. handleActionSuccess then fills datas, advances pageid and hides
 * that layout, while handleActionError shows an error layout whose click retries the same page.
 * The scroll listener asks for the next page once the last cell is visible and scrolling stops,
 * and pull-to-refresh restarts at page 1; isLoading and hasnext gate these requests.
 */
package com.britetor.kkpsy.fragment;

import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.GiftDetailActivity;
import com.britetor.kkpsy.model.GetProductList;
import com.britetor.kkpsy.model.Product;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.base.LazyFragment;
import com.liu.mframe.net.ImageViewLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * 暂时不使用了
 */

@Deprecated
public class StoreFragment extends LazyFragment{
    private LayoutInflater layoutInflater;
    private ApiProvider provider;

    private SwipeRefreshLayout swipeRefreshLayout;
    private GridView gridView;
    private List<Product> datas = new ArrayList<>();
    private BaseAdapter<Product> adapter;
    /**
     * Next page to request, counting from 1: each successful reply that reports more pages adds
     * one, and a refresh resets it to 1.
     */
    private int pageid = 1;
    /**
     * Cleared when a reply reports no next page, which stops scroll-triggered loads until a later
     * reply sets it again.
     */
    private boolean hasnext = true;
    /**
     * lastitem is one past the last visible cell, set in onScroll and compared with the adapter
     * count.
     */
    private int fisrtvisibleitem=-1,lastitem = 0;
    private DynamicBox dynamicBox;
    /**
     * Blocks a second load-more or refresh request while one is in flight. handleActionFinish clears it
     * whether the request succeeded or failed.
     */
    private boolean isLoading = false;

    @Override
    public void initViewFromXML() {
        gridView = (GridView) getView().findViewById(R.id.gridview_fragment_store);
        swipeRefreshLayout = (SwipeRefreshLayout) getView().findViewById(R.id.swipeRefreshlayout_fragment_store);
        dynamicBox = new DynamicBox(getActivity(),swipeRefreshLayout);
    }

    @Override
    public void initData() {
        setContent(R.layout.frgment_store);
        layoutInflater = LayoutInflater.from(getActivity());
        provider = new  ApiProvider(getActivity(),this);
        // Cell width is the screen width less 130 px, halved: a width of 1080 gives (1080-130)/2 =
        // 475, and getView then sizes each cell 475 by 475*3/2 = 712 px.
        w = (getActivity().getWindowManager().getDefaultDisplay().getWidth()-130)/2;
    }

    @Override
    public void loadDataAndFillView() {
        provider.getProductlist(pageid+"");
        dynamicBox.showLoadingLayout();
        adapter = new BaseAdapter<>(datas);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                if(convertView==null){
                    holder = new Holder();
                    // Inflating with a null parent keeps no layout params from the XML root, so
                    // the AbsListView params set below alone fix each cell's size from w.
                    convertView = layoutInflater.inflate(R.layout.item_grid_store, null);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.img_item_frg_store);
                    holder.tv_price = (TextView) convertView.findViewById(R.id.text_item_frg_store_price);
                    holder.tv_name = (TextView) convertView.findViewById(R.id.text_item_frg_store_name);
                    android.widget.AbsListView.LayoutParams ll = new AbsListView.LayoutParams(w, w*3/2);
                    convertView.setLayoutParams(ll);
                    convertView.setTag(holder);
                }else{
                    holder = (Holder) convertView.getTag();
                }
                ImageViewLoader.loadImage(getActivity(), holder.imageView, datas.get(position).getPicsrc().getUserLogoUrl());
                holder.tv_name.setText(datas.get(position).getName());
                holder.tv_price.setText(datas.get(position).getGoldenbeannum()+"");
                return convertView;
            }
        });

        gridView.setAdapter(adapter);
    }

    @Override
    public void initListener() {

        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                Intent intent = new Intent(getActivity(),GiftDetailActivity.class);
                intent.putExtra("pid",datas.get(i).getPid());
                startActivity(intent);
            }
        });
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                if(!hasnext){
                    return;
                }
                // scrollState 0 is SCROLL_STATE_IDLE, and lastitem equal to the item count means
                // the last cell is on screen: with 20 products, first visible 14 and 6 visible,
                // lastitem is 20 and page pageid is requested.
                if (adapter.getCount() == lastitem && scrollState==0) {
                    if(!isLoading){
                        provider.getProductlist(pageid+"");
                        isLoading = true;
                    }
                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                fisrtvisibleitem = firstVisibleItem;
                lastitem  = firstVisibleItem+visibleItemCount;
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // A refresh started while a load is running is dropped, and its spinner is hidden
                // at once.
                if(isLoading){
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // Setting pageid to 1 makes handleActionSuccess clear datas before adding the
                // reply.
                pageid = 1;
                isLoading = true;
                provider.getProductlist(pageid+"");
            }
        });
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry asks for the current pageid, which a failed request leaves unchanged.
                provider.getProductlist(pageid+"");
                dynamicBox.showLoadingLayout();
            }
        });
    }
    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if(actionName.equals("getProductlist")){
            // Also hides the refresh spinner, so a refresh ends visually whatever the outcome.
            swipeRefreshLayout.setRefreshing(false);
            isLoading = false;
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if(actionName.equals("getProductlist")){
            dynamicBox.showExceptionLayout();
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if(actionName.equals("getProductlist")){
            GetProductList result  = (GetProductList) object;
            // A null result leaves the list, the paging state and the shown layout as they were.
            if(result!=null){
                if(pageid==1){
                    datas.clear();
                }
                // pageid moves on only when another page exists: a page 3 reply with hasnext 1
                // sets pageid to 4, while hasnext 0 leaves it and stops scroll loads.
                if(result.getHasnext()==0){
                    hasnext = false;
                }else{
                    hasnext = true;
                    pageid++;
                }
                datas.addAll(result.getProduct());
                adapter.notifyDataSetChanged();

                dynamicBox.hideAll();
            }
        }
    }

    private class Holder{
        private ImageView imageView;
        private TextView tv_name;
        private TextView tv_price;
    }
    /**
     * Cell width in pixels, set in initData and read by getView.
     */
    private int w;
}
