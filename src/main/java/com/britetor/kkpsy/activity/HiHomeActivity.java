/*
 * Shows one forum's home page: a list header with banner, logo, name, join or sign-in button,
 * owner, member count and pinned topics, above a paged topic list. The forum id comes from the
 * launching intent, or from onNewIntent, and loadDataAndFillView asks ApiProvider for the forum
 * index data. Replies are matched by action name in handleActionSuccess, handleActionError and
 * handleActionFinish. The join or sign-in button keeps its mode in its view tag: setHeaderData and
 * the join success branch write it, and its click listener reads it. Scrolling fades the title bar
 * and status placeholder in as the header leaves the screen, and an EventBus subscription reloads
 * the index on event action 12.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.HiTopicAdapter;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.model.Forum;
import com.britetor.kkpsy.model.ForumMember;
import com.britetor.kkpsy.model.IndexForum;
import com.britetor.kkpsy.model.Topic;
import com.britetor.kkpsy.model.TopicList;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.net.ImageViewLoader;

import java.util.List;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * The view fields are looked up in initViewFromXML, so that method must run before initData and
 * initListener, which use them.
 */
public class HiHomeActivity extends BaseActivity implements View.OnClickListener {
    private ImageView backImageView, introImageView;
    private LoadMoreListView listView;
    private RelativeLayout titlebarRelativeLayout;
    private View statusView;
    private ImageView imageView, avatarImageView, vImageView;
    private TextView nameTextView, userTextView, memberTextView, dakaTextView;
    private RelativeLayout dakaRelativeLayout;
    private LinearLayout topTopicLinearLayout;
    private LayoutInflater inflater;
    private View headerView, titleBarView;
    private HiTopicAdapter adapter;
    private IndexForum indexForum;
    private int forumid;
    private ApiProvider provider;
    private DynamicBox dynamicBox;

    @Override
    public void initViewFromXML() {
        hideStatuBar();
        setContent(R.layout.activity_hi_home);
        inflater = LayoutInflater.from(this);
        listView = (LoadMoreListView) getContentView().findViewById(R.id.listview_act_hi_home);
        // The header is inflated without a parent and added to the list, so it scrolls with the
        // topics and takes list position 0.
        headerView = inflater.inflate(R.layout.header_hi_home_listview, null);
        listView.addHeaderView(headerView);
        statusView = getContentView().findViewById(R.id.view_act_hi_home_statubar);
        titlebarRelativeLayout = (RelativeLayout) getContentView().findViewById(R.id.rel_act_hi_home_titlebar);
        titleBarView = getContentView().findViewById(R.id.view_act_hi_home);
        backImageView = (ImageView) getContentView().findViewById(R.id.img_act_hi_home_back);
        introImageView = (ImageView) getContentView().findViewById(R.id.img_act_hi_home_intro);
        imageView = (ImageView) headerView.findViewById(R.id.img_hi_home_listview_header);
        vImageView = (ImageView) headerView.findViewById(R.id.img_hi_home_listview_header_v);
        avatarImageView = (ImageView) headerView.findViewById(R.id.img_hi_home_listview_header_avatar);
        nameTextView = (TextView) headerView.findViewById(R.id.text_hi_home_listview_header_name);
        dakaRelativeLayout = (RelativeLayout) headerView.findViewById(R.id.rel_hi_home_listview_header_daka);
        dakaTextView = (TextView) headerView.findViewById(R.id.text_hi_home_listview_header_daka);
        userTextView = (TextView) headerView.findViewById(R.id.text_hi_home_listview_header_user);
        memberTextView = (TextView) headerView.findViewById(R.id.text_hi_home_listview_header_member);
        topTopicLinearLayout = (LinearLayout) headerView.findViewById(R.id.lin_hi_home_listview_header_top_topic);
        // 修改状态栏
        if (Build.VERSION.SDK_INT >= 19) {
            // From API 19 the placeholder view that fills the status bar area is shown; on older
            // versions the title bar's padding is cleared instead.
            statusView.setVisibility(View.VISIBLE);
        } else {
            titlebarRelativeLayout.setPadding(0, 0, 0, 0);
        }

    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A new intent replaces the forum id and reloads; if the extra is missing the id becomes 0
        // and the no-data layout is shown.
        forumid = intent.getIntExtra("forumid", 0);
        loadDataAndFillView();
    }

    @Override
    public void initData() {
        // Registered here and unregistered in onDestroy, so events reach this activity for its
        // whole lifetime.
        EventBus.getDefault().register(this);
        dynamicBox = new DynamicBox(this,getContentView());
        forumid = getIntent().getIntExtra("forumid", 0); // 获取圈子 id
        adapter = new HiTopicAdapter(this, false);
        adapter.setShowDriver(true);
        provider = new ApiProvider(this, this);
        listView.setAdapter(adapter);
    }

    @Override
    public void loadDataAndFillView() {
        // An id of 0 or below means no forum was given, so no request is sent.
        if (forumid > 0) {
            dynamicBox.showLoadingLayout();
            provider.getForumIndexData(forumid);
        } else {
            dynamicBox.showNoData();
        }
    }

    /**
     * Needs indexForum to be non-null; it is only called from the index success branch after that
     * check.
     */
    private void setHeaderData() {
        Forum forum = indexForum.getForum();
        ImageViewLoader.loadImage(this, imageView, forum.getBannerpicsrc().getOrigUrl());
        ImageViewLoader.loadImage(this, avatarImageView, forum.getLogopicsrc().getIconSmallUrl());
        nameTextView.setText(forum.getName());
        Drawable drawable;
        // A nonzero isjoin puts the button in sign-in mode with tag "1": orange "打卡" if not yet
        // signed in today, otherwise gray with the streak count. Otherwise it is in join mode with
        // tag "2".
        if (forum.getIsjoin() != 0) {
            drawable = ContextCompat.getDrawable(this, R.mipmap.hq_daka);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            dakaTextView.setCompoundDrawables(null, drawable, null, null);
            if (indexForum.getIssignin() == 0) {
                dakaTextView.setText("打卡");
                dakaRelativeLayout.setBackgroundResource(R.drawable.corner_text_daka_orange);
            } else {
                dakaTextView.setText("连续" + indexForum.getSignincnt() + "天");
                dakaRelativeLayout.setBackgroundResource(R.drawable.corner_text_daka_gray);
            }
            dakaRelativeLayout.setTag("1");
        } else {
            dakaRelativeLayout.setTag("2");
            drawable = ContextCompat.getDrawable(this, R.mipmap.hq_join);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            dakaTextView.setCompoundDrawables(null, drawable, null, null);
            dakaTextView.setText("加入");
            dakaRelativeLayout.setBackgroundResource(R.drawable.corner_text_daka_orange);
        }
        // With an empty owner list the owner text is left as it was.
        if (indexForum.getKing().size() > 0) {
            userTextView.setText("圈主：" + ((ForumMember) indexForum.getKing().get(0)).getUser().getNick());
        }
        int ratio = indexForum.getForum().getGirlratio();
        // The ratio is printed as whole part, dot, then the remainder, padded to two digits only
        // when it is 1 to 9. For example 4507 gives "45.07%", 4550 gives "45.50%", and 4500 gives
        // "45.0%".
        memberTextView.setText("成员" + indexForum.getForum().getMembercnt() + "（女生" + ratio / 100 + "." + (ratio % 100 > 0 && ratio % 100 < 10 ? "0" : "") + ratio % 100 + "%）");
        // Cleared first so a reload does not append a second copy of the pinned rows.
        topTopicLinearLayout.removeAllViews();
        List<Topic> toptopic = indexForum.getToptopic();
        int len = toptopic.size();
        for (int i = 0; i < len; i++) {
            Topic topic = toptopic.get(i);
            View view = inflater.inflate(R.layout.item_hiquan_top_topic, null);
            // The topic id rides in the row's tag and is read back with toString on click, so the
            // listener does not need to hold the topic.
            view.setTag(topic.getFtid());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String ftid = v.getTag().toString();
                    Intent intent = new Intent(getContext(), HiDetailActivity.class);
                    intent.putExtra("topicid", ftid);
                    startActivity(intent);
                }
            });
            TextView nameTextView = (TextView) view.findViewById(R.id.text_item_hiquan_hop_topic_name);
            View hline = view.findViewById(R.id.view_item_hiquan_hop_topic_hline);
            nameTextView.setText(topic.getTitle());
            // The divider is hidden on the last pinned row only.
            if (i == len - 1) {
                hline.setVisibility(View.GONE);
            }
            topTopicLinearLayout.addView(view);
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        // An index failure shows the exception layout, whose click retries the request. A failed
        // page load only ends the load-more state, so scrolling can ask again.
        if ("getForumIndexData".equals(actionName)) {  //加载失败处理
            dynamicBox.showExceptionLayout();
        } else if ("forumtopiclist".equals(actionName)) {
            listView.completeLoadMore();
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        // Finish follows success and error alike, so the button disabled in the click handler is
        // always enabled again.
        if ("joinforum".equals(actionName) || "signinforum".equals(actionName)) {
            dakaRelativeLayout.setClickable(true);
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if ("getForumIndexData".equals(actionName)) {
            // Hidden here rather than on finish, which follows an error too and would hide the
            // retry layout.
            dynamicBox.hideAll();
            indexForum = (IndexForum) object;
            if (indexForum != null) {
                setHeaderData();
                // TODO，可能 需要判断 topic字段是否为空
                adapter.clearTopic();
                adapter.addTopics(indexForum.getTopic());
            }
        } else if ("signinforum".equals(actionName)) {
            // The count arrives as a String in a Map and is parsed; a non-numeric value throws
            // NumberFormatException.
            Integer keepsigncnt = Integer.parseInt((String) ((Map) object).get("signincnt"));
            dakaTextView.setText("连续" + keepsigncnt + "天");
            dakaRelativeLayout.setBackgroundResource(R.drawable.corner_text_daka_gray);
        } else if ("joinforum".equals(actionName)) {
            dakaTextView.setText("打卡");
            EventBus.getDefault().post(new EventModify().setEventAction(11));
            dakaRelativeLayout.setBackgroundResource(R.drawable.corner_text_daka_orange);
            dakaRelativeLayout.setTag("1");
            EventBus.getDefault().post(new EventModify().setEventAction(11));
        } else if ("forumtopiclist".equals(actionName)) {
            // The adapter's page number advances only here, after a page has arrived, which keeps
            // onLoadMore from skipping a page after a failure.
            TopicList topics = (TopicList) object;
            listView.completeLoadMore();
            adapter.addPage();
            adapter.addTopics(topics.getTopic());
            adapter.notifyDataSetChanged();
            // A hasnext of 0 tells the list to stop offering more pages.
            if (topics.getHasnext() == 0) {
                listView.noMore();
            }
        }
    }

    @Override
    public void initListener() {
        // 发帖
        getContentView().findViewById(R.id.image_view_hi_home_release_postis).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HiHomeActivity.this, ReleasePostisActvity.class).putExtra("fid", forumid));
            }
        });
        backImageView.setOnClickListener(backClick);
        introImageView.setOnClickListener(this);
        dakaRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The mode is read before the login check, so the request sent after login matches
                // the button as it was tapped.
                final String status = view.getTag().toString();

                BussinessHelper.loginVerify(getContext(), new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        // Disabled until handleActionFinish sees the join or sign-in reply, which
                        // blocks duplicate requests from repeated taps.
                        dakaRelativeLayout.setClickable(false);
                        if ("1".equals(status)) {
                            provider.signinForum(forumid);
                        } else if ("2".equals(status)) {
                            provider.joinForum(forumid);
                        }
                    }

                    @Override
                    public void initUserAndrefreshView() {
                    }
                });
            }
        });
        listView.setScrollListener(new LoadMoreListView.ScrollListener() {
            @Override
            public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
                // The fade distance is worked out once, on the first scroll after the title bar
                // has a measured height. It is the banner height minus the title bar, minus the
                // status placeholder on API 19 and up.
                if (height == 0 && titleBarView.getHeight() != 0) {
                    if (Build.VERSION.SDK_INT >= 19) {
                        height = imageView.getHeight() - statusView.getHeight() - titleBarView.getHeight();
                    } else {
                        height = imageView.getHeight() - titleBarView.getHeight();
                    }
                }
                int top = headerView.getTop();
                // A header top of 0, or one equal to the last value, is skipped, so alpha only
                // changes when the header has moved.
                if (top != 0 && top != oldTop) {
                    top = Math.abs(headerView.getTop());
                    oldTop = top;
                    float alpha;
                    // The bars stay clear for the first 100 pixels of scroll, then fade in
                    // proportion to the distance. For example, with a banner of 600, status 60 and
                    // title bar 140, height is 400, and a header top of -200 gives alpha 0.5.
                    if (top <= 100) {
                        alpha = 0;
                    } else {
                        alpha = (float) top / height;
                    }
                    statusView.setAlpha(alpha);
                    titleBarView.setAlpha(alpha);
                }
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position counts the header row, so the item is fetched through the list's
                // own adapter, and anything that is not a Topic, such as the header, is ignored.
                Object item = parent.getAdapter().getItem(position);
                if (!(item instanceof Topic)) {
                    return;
                }
                Topic topic = (Topic) item;
                Intent intent = new Intent(getContext(), HiDetailActivity.class);
                intent.putExtra("topicid", topic.getFtid());
                startActivity(intent);
            }
        });
        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The request asks for the next page; the page is advanced only once it loads.
                provider.getForumTopics(forumid, adapter.getPage() + 1);
            }
        });
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The retry button on the exception layout repeats the index request and shows
                // loading again.
                dynamicBox.showLoadingLayout();
                provider.getForumIndexData(forumid);
            }
        });
        memberTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(HiHomeActivity.this, HiMemeberActivity.class).putExtra("forumid", forumid));
            }
        });

        userTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The owner may be absent, or the data not loaded yet, so the tap does nothing in
                // those cases.
                if (indexForum == null || indexForum.getKing().size() == 0) {
                    return;
                }
                Intent intent = new Intent(getContext(),TaDetailActivity.class);
                intent.putExtra("INTENT_KEY", ((ForumMember) indexForum.getKing().get(0)).getUser().getUid());
                startActivity(intent);
            }
        });
    }


    /**
     * height is the fade distance, filled on the first usable scroll. oldTop is the last header
     * offset applied, used to skip repeated scroll callbacks.
     */
    int height;
    private int oldTop;

    @Override
    public void onClick(View v) {
        // Only the intro icon is registered with this listener; it opens the intro screen for the
        // same forum id.
        switch (v.getId()) {
            case R.id.img_act_hi_home_intro:
                Intent intent = new Intent(this, HiIntroActivity.class);
                intent.putExtra("forumid", forumid);
                startActivity(intent);
                break;
        }
    }

    @Subscribe
    public void onEventMainThread(EventModify event) {
        switch (event.getEventAciton()) {
            case 12:
                // Event action 12 re-requests the index data without showing the loading layout;
                // the success branch then rebuilds the header and topic list.
                provider.getForumIndexData(forumid);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregisters the subscription made in initData.
        EventBus.getDefault().unregister(this);
    }
}
