/*
 * Lists posts in one of three modes, chosen by the int extra "INTENT_KEY" (default 2). Mode 1
 * shows collected posts and sends no uid. Mode 3 shows posts of the "UID" user with a swipe-left
 * delete menu. Any other value shows that user's posts under a title built from "NICK". initData
 * sets up the mode, adapter and item clicks, and loadDataAndFillView requests the current page;
 * the list's load-more callback calls it again. Replies arrive in handleActionSuccess, keyed by
 * action name, which feeds the adapter and advances the page only when the server reports another
 * page.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.graphics.Color;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.AttentionPostinsAdapter;
import com.britetor.kkpsy.adapter.TopicAdapter;
import com.britetor.kkpsy.model.AttionPostis;
import com.britetor.kkpsy.model.Topic;
import com.britetor.kkpsy.model.TopicList;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreSwipeListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.CommonFuncationHelper;

import java.util.List;

public class PostinsActivity extends BaseActivity implements View.OnClickListener, LoadMoreSwipeListView.LoadMoreListener {

    private LoadMoreSwipeListView listView;
    private AttentionPostinsAdapter attentionAdapter;

    private ApiProvider apiProvider;
    private TopicAdapter topicAdapter;
    /**
     * Page numbers start at 1. The value is sent with each request and passed to the adapter's
     * addTopics together with the results.
     */
    private int page = 1;
    private TextView title;
    private int type;
    private DynamicBox dynamicBox;
    private String uid;
    private String nick;

    @Override
    public void initViewFromXML() {
        setStatuBar(R.color.color_statu_bar);
        setTitelBar(R.layout.titlebar_back_common);
        setContent(R.layout.activity_ta_attention);
        getStatuBar().getBackground().setAlpha(255);
        getTitleBar().getBackground().setAlpha(255);
        title = (TextView) getTitleBar().findViewById(R.id.text_titlebar_back_common_title);
        // The loading, no-data and error states cover the whole content view.
        dynamicBox = new DynamicBox(this, getContentView());


    }

    @Override
    public void initData() {
        // A missing extra gives 2, which falls into the final else branch below.
        type = getIntent().getIntExtra("INTENT_KEY", 2);
        uid = getIntent().getStringExtra("UID");
        nick = getIntent().getStringExtra("NICK");
        listView = (LoadMoreSwipeListView) getContentView().findViewById(R.id.load_more_swipe_list_view_commen);
        apiProvider = new ApiProvider(this, this);
        // Loading is shown before any request and is hidden by the first successful reply.
        dynamicBox.showLoadingLayout();
        if (type == 1) {
            title.setText("收藏的帖子");
            attentionAdapter = new AttentionPostinsAdapter(this);
            listView.setAdapter(attentionAdapter);
        } else if (type == 3) {

            // 删除的侧滑菜单
            title.setText("发布的帖子");
            topicAdapter = new TopicAdapter(this);
            listView.setAdapter(topicAdapter);
            SwipeMenuCreator creatorGame = new SwipeMenuCreator() {

                @Override
                public void create(SwipeMenu menu) {
                    SwipeMenuItem openItem = new SwipeMenuItem(getApplicationContext());
                    openItem.setBackground(R.color.colorPrimary);
                    openItem.setWidth(CommonFuncationHelper.dip2px(PostinsActivity.this, 90));
                    openItem.setTitle("删除");
                    openItem.setTitleSize(18);
                    openItem.setTitleColor(Color.WHITE);
                    menu.addMenuItem(openItem);

                }
            };
            // Only mode 3 gets the delete menu, and it opens by swiping left.
            listView.setMenuCreator(creatorGame);
            listView.setSwipeDirection(SwipeMenuListView.DIRECTION_LEFT);
            listView.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
                @Override
                public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                    Topic topTic = topicAdapter.getTopTic(position);
                    // The Topic goes along with its id. The "deleteTopic" success branch casts the
                    // returned object to Topic and removes it from the adapter. Returning true
                    // marks the click as handled.
                    apiProvider.deleteTopic(topTic.getFtid(), topTic);
                    return true;
                }
            });
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent = new Intent(PostinsActivity.this, HiDetailActivity.class);
                    intent.putExtra("topicid", topicAdapter.getTopTic(position).getFtid());
                    startActivity(intent);

                }
            });
        } else {
            topicAdapter = new TopicAdapter(this);
            listView.setAdapter(topicAdapter);
            title.setText(nick + "的帖子");
            listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> parent, View view,
                                        int position, long id) {
                    Intent intent = new Intent(PostinsActivity.this, HiDetailActivity.class);
                    intent.putExtra("topicid", topicAdapter.getTopTic(position).getFtid());
                    startActivity(intent);

                }
            });
        }
    }

    @Override
    public void loadDataAndFillView() {
        // Mode 3 and the other modes send the same publish request with uid; they differ only in
        // title and delete menu.
        if (type == 1) {
            apiProvider.getFollowTopics(page);
        } else if (type == 3) {
            apiProvider.getPublishTopics(uid, page);
        } else {
            //他的帖子
            apiProvider.getPublishTopics(uid, page);
        }

    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        // Every successful reply hides the box and ends the load-more state before the action is
        // examined.
        dynamicBox.hideAll();
        listView.completeLoadMore();
        if ("publishtopiclist".equals(actionName)) {
            TopicList topics = (TopicList) object;
            List<Topic> topic = topics.getTopic();
            // An empty first page shows no-data and leaves the adapter alone. Any other reply,
            // including an empty later page, goes to addTopics.
            if ((topic == null || topic.size() == 0) && page == 1) {
                dynamicBox.showNoData();
            } else {
                topicAdapter.addTopics(topic, page);
                // The page advances only when hasnext is 1. For example, page 1 with hasnext 1
                // makes the next load-more ask for page 2.
                if (topics.getHasnext() == 1) {
                    page++;
                }
            }
        } else if ("followtopiclist".equals(actionName)) {
            AttionPostis attionPostis = (AttionPostis) object;
            List<AttionPostis.TopicBean> topic = attionPostis.getTopic();
            // In this branch the reply is passed to addTopics even after no-data is shown.
            if ((topic == null || topic.size() == 0) && page == 1) {
                dynamicBox.showNoData();
            }
            attentionAdapter.addTopics(topic, page);
            if (attionPostis.getHasnext() == 1) {
                page++;
            }
        } else if ("deleteTopic".equals(actionName)) {
            topicAdapter.removeTopTic((Topic) object);
        }

    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        // Any failing action shows the exception layout. The retry listener is set again on each
        // error and reloads the current page unchanged.
        dynamicBox.showExceptionLayout();
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                loadDataAndFillView();
            }
        });
    }

    @Override
    public void initListener() {
        // The back icon uses this activity's onClick, which finishes regardless of which view was
        // tapped.
        getTitleBar().findViewById(R.id.img_titlebar_back_common_back).setOnClickListener(this);
        listView.setOnLoadMoreLister(this);
    }

    @Override
    public void onClick(View v) {
        finish();
    }


    @Override
    public void onLoadMore() {
        loadDataAndFillView();
    }
}
