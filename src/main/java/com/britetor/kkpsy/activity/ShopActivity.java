/*
 * Shows the product catalogue as a two-column grid and loads it page by page from the API.
 * Requests go out from the first load, from scrolling to the bottom, from pull-to-refresh and from
 * the retry box, and every one of them passes the current pageid. The shared fields pageid,
 * hasnext and isLoading decide which page comes next and whether another request may start.
 * Results come back through handleActionSuccess, which appends or replaces the items in datas and
 * redraws the adapter.
 */
package com.britetor.kkpsy.activity;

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
import com.britetor.kkpsy.model.GetProductList;
import com.britetor.kkpsy.model.Product;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.net.ImageViewLoader;

import java.util.ArrayList;
import java.util.List;

public class ShopActivity extends BaseActivity implements View.OnClickListener {

    private GridView gridView;
    private ImageView imageViewShopBack;
    private BaseAdapter<Product> adapter;
    private LayoutInflater layoutInflater;
    private List<Product> datas = new ArrayList<Product>();
    private int width;
    private ApiProvider provider;
    private DynamicBox dynamicBox;

    /**
     * Page number sent with the next request. It starts at 1, pull-to-refresh resets it to 1, and
     * it goes up only after a successful response that reports more pages.
     */
    private int pageid = 1;
    /**
     * Becomes false once the server reports no further page. Scroll-triggered loading then stops
     * until a later response reports more pages again.
     */
    private boolean hasnext = true;
    /**
     * lastitem is one past the last visible position, as computed in onScroll. For example, first
     * visible 8 plus 4 visible gives 12, which matches an adapter holding 12 items when the grid
     * is scrolled to the end.
     */
    private int fisrtvisibleitem = -1, lastitem = 0;
    /**
     * Set while a scroll or refresh request is in flight so the two triggers don't send duplicate
     * requests. Cleared in handleActionFinish.
     */
    private boolean isLoading = false;
    private SwipeRefreshLayout swipeRefreshLayout;


    /**
     * Caches the child views of a recycled grid cell so getView doesn't search for them on every
     * bind.
     */
    private class Holder {
        private ImageView imageView;
        private TextView tv_name;
        private TextView tv_price;
    }

    @Override
    public void initViewFromXML() {
        setStatuBar(R.color.color_statu_bar);
        setContent(R.layout.frgment_store);
    }

    @Override
    public void initData() {
        gridView = (GridView) getContentView().findViewById(R.id.gridview_fragment_store);
        imageViewShopBack = (ImageView) getContentView().findViewById(R.id.image_view_shop_title_back);
        swipeRefreshLayout = (SwipeRefreshLayout) getContentView().findViewById(R.id.swipeRefreshlayout_fragment_store);
        dynamicBox = new DynamicBox(this, swipeRefreshLayout);
        layoutInflater = LayoutInflater.from(this);
        provider = new ApiProvider(this, this);
        // Cell width for two columns, with 60px of the screen width left for spacing. A
        // 1080px-wide screen gives (1080 - 60) / 2 = 510, and the cell height below is then 765.
        width = (getWindowManager().getDefaultDisplay().getWidth() - 60) / 2;
    }

    @Override
    public void loadDataAndFillView() {
        // Asks for the first page while the adapter is built over the still-empty datas list. The
        // response fills that same list later.
        provider.getProductlist("" + pageid);
        dynamicBox.showLoadingLayout();
        adapter = new BaseAdapter<Product>(datas);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                Holder holder;
                // Inflates only when there is no recycled view to reuse. The size and holder are
                // fixed once here, and reused cells only get rebound below.
                if (convertView == null) {
                    holder = new Holder();
                    convertView = layoutInflater.inflate(R.layout.item_grid_store, null);
                    holder.imageView = (ImageView) convertView.findViewById(R.id.img_item_frg_store);
                    holder.tv_price = (TextView) convertView.findViewById(R.id.text_item_frg_store_price);
                    holder.tv_name = (TextView) convertView.findViewById(R.id.text_item_frg_store_name);
                    // Keeps every cell at a 2:3 width-to-height ratio, so the grid rows line up
                    // whatever the image sizes are.
                    AbsListView.LayoutParams ll = new AbsListView.LayoutParams(
                            width, width * 3 / 2
                    );
                    convertView.setLayoutParams(ll);
                    convertView.setTag(holder);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                ImageViewLoader.loadImage(ShopActivity.this, holder.imageView, datas.get(position).getPicsrc().getUserLogoUrl());
                holder.tv_name.setText(datas.get(position).getName());
                holder.tv_price.setText("" + datas.get(position).getGoldenbeannum());
                return convertView;
            }
        });
        gridView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        imageViewShopBack.setOnClickListener(this);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                        Intent intent = new Intent(ShopActivity.this, GiftDetailActivity.class);
                        intent.putExtra("pid", datas.get(position).getPid());
                        startActivity(intent);
                    }
                }
        );
        gridView.setOnScrollListener(new AbsListView.OnScrollListener() {
            @Override
            public void onScrollStateChanged(AbsListView absListView, int scrollState) {
                // Loads the next page only when four things hold: more pages exist, the last
                // visible position equals the item count (the user has reached the end), scrolling
                // has stopped, and no request is pending. Checking for the idle state means one
                // fling triggers at most one request.
                if (hasnext && adapter.getCount() == lastitem && scrollState == SCROLL_STATE_IDLE && !isLoading) {
                    provider.getProductlist("" + pageid);
                    isLoading = true;

                }
            }

            @Override
            public void onScroll(AbsListView absListView, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                fisrtvisibleitem = firstVisibleItem;
                lastitem = firstVisibleItem + visibleItemCount;
            }
        });
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // While another load is pending, the spinner is stopped and nothing else is sent,
                // so two responses can't both land on the list.
                if (isLoading) {
                    swipeRefreshLayout.setRefreshing(false);
                    return;
                }
                // Setting the page back to 1 makes handleActionSuccess clear the old items before
                // adding the fresh first page.
                pageid = 1;
                isLoading = true;
                provider.getProductlist("" + pageid);
            }
        });
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Retries the same page that failed, because pageid advances only on success.
                provider.getProductlist("" + pageid);
                dynamicBox.showLoadingLayout();
            }
        });
    }

    @Override
    public void onClick(View view) {
        finish();
    }


    @Override
    public void handleActionFinish(String actionName, Object obj) {
        super.handleActionFinish(actionName, obj);
        // Runs for any outcome of a product-list request. It stops the refresh spinner and lets
        // scroll or refresh start a new load.
        if (actionName.equals("getProductlist")) {
            swipeRefreshLayout.setRefreshing(false);
            isLoading = false;
        }
    }

    @Override
    public void handleActionError(String actionName, Object obj) {
        super.handleActionError(actionName, obj);
        if (actionName.equals("getProductlist")) {
            // Replaces the content with the error layout. Its click listener, set in initListener,
            // sends the retry.
            dynamicBox.showExceptionLayout();
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object obj) {
        super.handleActionSuccess(actionName, obj);
        if (actionName.equals("getProductlist")) {
            GetProductList getProductList = (GetProductList) obj;
            if (getProductList != null) {
                // A first-page result replaces the list rather than extending it, whether it comes
                // from the initial load, a refresh or a retry.
                if (pageid == 1) {
                    datas.clear();
                }
                // A hasnext of 0 leaves pageid unchanged and stops further scroll loads. Any other
                // value moves on to the next page, so after page 1 the next request asks for page
                // 2.
                if (getProductList.getHasnext() == 0) {
                    hasnext = false;
                } else {
                    hasnext = true;
                    pageid++;
                }
                datas.addAll(getProductList.getProduct());
                adapter.notifyDataSetChanged();
                dynamicBox.hideAll();
            }
        }
    }
}
