/*
 * Lists the fans of a user (INTENT_KEY 0) or the users they follow (any other value), one page at
 * a time. The uid, nickname and list type come from the launching intent. Every request sends the
 * shared page field, and page moves forward only when a response says more data exists. Both the
 * first load and load-more go through the same API calls, and the adapter gets the page number
 * with each batch of users. It can also send its own requests through the apiProvider it is given.
 */
package com.britetor.kkpsy.activity;

import android.view.View;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.TaAttentionAdapter;
import com.britetor.kkpsy.model.FanUsers;
import com.britetor.kkpsy.model.FollowUsers;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreSwipeListView;
import com.liu.mframe.base.BaseActivity;

public class TaAttentionActivity extends BaseActivity{
    private TextView title;
    private String uid;
    private String nick;
    private TaAttentionAdapter adapter;
    private int type;
    private LoadMoreSwipeListView listView;
    private DynamicBox dynamicBox;
    private ApiProvider apiProvider;
    private int page=1;

    @Override
    public void initViewFromXML() {
        setTitelBar(R.layout.titlebar_back_common);
        setContent(R.layout.activity_ta_attention);
        // A missing INTENT_KEY extra defaults to 0, which shows fans.
        type = getIntent().getIntExtra("INTENT_KEY",0);
        uid = getIntent().getStringExtra("UID");
        nick = getIntent().getStringExtra("NICK");
        title= (TextView) getTitleBar().findViewById(R.id.text_titlebar_back_common_title);
    }

    @Override
    public void initData() {
        apiProvider = new ApiProvider(this,this);
        dynamicBox = new DynamicBox(this,getContentView());
        listView = (LoadMoreSwipeListView) getContentView().findViewById(R.id.load_more_swipe_list_view_commen);
        adapter = new TaAttentionAdapter(this,apiProvider);
        listView.setAdapter(adapter);
        if(type == 0){
            title.setText(nick+"的粉丝");
        }else{
            title.setText(nick+"的关注");
        }
        // Load-more asks for the current page, which handleActionSuccess has already advanced
        // after the previous batch.
        listView.setOnLoadMoreLister(new LoadMoreSwipeListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                if(type == 0){
                    apiProvider.getFanusers(uid,page);
                }else{
                    apiProvider.getFollowusers(uid,page);
                }
            }
        });
        dynamicBox.showLoadingLayout();
    }

    @Override
    public void loadDataAndFillView() {
        // The status bar and title alpha are set here too, so each retry from the error layout
        // applies them again.
        setStatuBar(R.color.color_statu_bar);
        getTitleBar().getBackground().setAlpha(255);
        if(type == 0){
            apiProvider.getFanusers(uid, page);
        }else{
            apiProvider.getFollowusers(uid, page);
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        // Any failed action shows the error layout, including a follow request sent through the
        // adapter. The retry reruns loadDataAndFillView with the current page.
        dynamicBox.showExceptionLayout();
        dismissProgressDialog();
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
        // Ends the load-more state for every successful action so the list can request again.
        listView.completeLoadMore();
        if("followusers".equals(actionName)){
            FollowUsers followUsers= (FollowUsers) object;
            // Follow users are handed to the adapter before the empty check. Fans are handed over
            // only when the result isn't empty.
            adapter.addUsers(followUsers.getFollowuser(),page);
            // A count of 0 on page 1 means the user has no entries, so the no-data layout replaces
            // the list.
            if(followUsers.getFollowcnt() == 0 && page == 1){
                dynamicBox.showNoData();
            }else{
                adapter.notifyDataSetChanged();
                // Without hasnext 1 the page stays the same, so a later load-more asks for that
                // page again.
                if(followUsers.getHasnext() == 1){
                    page++;
                }
            }
        }else if("fanusers".equals(actionName)){
            FanUsers fanUsers= (FanUsers) object;
            if(fanUsers.getFancnt() == 0 && page == 1){
                dynamicBox.showNoData();
            }else{
                adapter.addUsers(fanUsers.getFansuser(),page);
                adapter.notifyDataSetChanged();
                if(fanUsers.getHasnext() == 1){
                    page++;
                }
            }
        }else if("followuser".equals(actionName)){
            // A follow action from a list row only needs a redraw and closing the dialog. The page
            // state is left alone.
            adapter.notifyDataSetChanged();
            dismissProgressDialog();
        }
    }

    @Override
    public void initListener() {
        getTitleBar().findViewById(R.id.img_titlebar_back_common_back).setOnClickListener(backClick);
    }
}
