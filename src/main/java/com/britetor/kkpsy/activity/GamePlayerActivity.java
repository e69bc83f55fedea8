/*
 * Shows the users who play the game whose id arrives in the "gid" intent extra, one server page at
 * a time in a load-more list. loadDataAndFillView asks LocationProvider for a location and, when
 * one is returned, requests the current page through ApiProvider with its latitude and longitude.
 * The reply comes back in handleActionSuccess, which appends the users and advances the page while
 * the server reports a next page. A missing location or a failed request shows the retry layout,
 * whose click runs loadDataAndFillView again.
 */
package com.britetor.kkpsy.activity;

import android.location.Location;
import android.view.View;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.NearByAdapter;
import com.britetor.kkpsy.model.NearByUser;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.provider.LocationProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreSwipeListView;
import com.liu.mframe.base.BaseActivity;

public class GamePlayerActivity extends BaseActivity implements View.OnClickListener {

    private LoadMoreSwipeListView loadMoreListView;
    private NearByAdapter nearByAdapter;

    private DynamicBox dynamicBox;
    private ApiProvider apiProvider;
    private double lat;
    private double lon;
    private Location location;
    private String gid;
    /**
     * Next page to request; it starts at 1 and is only incremented after a successful reply with
     * hasnext equal to 1.
     */
    private int page=1;


    @Override
    public void initViewFromXML() {
        setStatuBar(R.color.color_statu_bar);
        setContent(R.layout.activity_user_attention);
        setTitelBar(R.layout.titlebar_back_common);
    }

    @Override
    public void initData() {
        loadMoreListView=(LoadMoreSwipeListView) findViewById(R.id.load_more_swipe_list_view_attention_user);
        nearByAdapter=new NearByAdapter(this);
        ((TextView)findViewById(R.id.text_titlebar_back_common_title)).setText("在玩的用户");
        dynamicBox=new DynamicBox(this,getContentView());
        apiProvider=new ApiProvider(this,this);
        gid=getIntent().getStringExtra("gid");
        loadMoreListView.setAdapter(nearByAdapter);

        loadMoreListView.setOnLoadMoreLister(new LoadMoreSwipeListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // Load more sends nothing until loadDataAndFillView has obtained a location, so
                // lat and lon are always set when a page is requested.
                if(location!=null){
                    apiProvider.getGameUser(gid,page, lat, lon);
                }
            }
        });

        // The loading layout stays up until a reply arrives: handleActionSuccess hides it, and
        // handleActionError swaps in the retry layout.
        dynamicBox.showLoadingLayout();
    }

    @Override
    public void loadDataAndFillView() {
        location = LocationProvider.getInstance(this).addLocationLisetener();
        if (location != null) {
            lat = location.getLatitude();
            lon = location.getLongitude();
            apiProvider.getGameUser(gid,page, lat, lon);
        }else{
            dynamicBox.showExceptionLayout();
            showToast("获取位置信息失败");
            dynamicBox.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadDataAndFillView();
                }
            });
        }
    }

    @Override
    public void initListener() {
        getTitleBar().findViewById(R.id.img_titlebar_back_common_back).setOnClickListener(this);
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        dynamicBox.showExceptionLayout();
        // Retry goes back through loadDataAndFillView, which takes the location again and
        // re-requests the current page, so a failed load-more page is asked for again rather than
        // page 1.
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDataAndFillView();
            }
        });

    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        dynamicBox.hideAll();
        if("getGameUser".equals(actionName)){
            loadMoreListView.completeLoadMore();
            NearByUser nearByUser=(NearByUser)object;
            // The page that was just loaded is passed along with its users, before page is
            // advanced below.
            nearByAdapter.addUsers(nearByUser.getUsers(), page);
            // With no next page, page stays unchanged and load-more stops.
            if(nearByUser.getHasnext()==1){
                page++;
            }else{
                loadMoreListView.noMore();
            }

        }

    }

    @Override
    public void onClick(View v) {
        finish();
    }
}
