/*
 * Builds the Hi-circle recommend screen: a list whose header holds a search entry, a grid of the
 * user's forums, a link to collected posts and a list of recommended forums to join, with essence
 * topics as the list rows below. initData must run before initViewFromXML, because the header is
 * inflated with the inflater that initData creates. Each request goes through ApiProvider, and its
 * result returns by action name to handleActionSuccess or handleActionError. A "getForumRecommend"
 * result fills the grid, the recommended list and the first topics. "getEssenceTopic" appends
 * later pages, and "joinforum" marks a join button and reloads. An EventBus event with action 11
 * sets a flag that makes onResume reload the page.
 */
package com.britetor.kkpsy.fragment;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ImageSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.HISearchActivity;
import com.britetor.kkpsy.activity.HiDetailActivity;
import com.britetor.kkpsy.activity.HiHomeActivity;
import com.britetor.kkpsy.activity.PostinsActivity;
import com.britetor.kkpsy.adapter.HiTopicAdapter;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.listener.ForumJoinOnClickListener;
import com.britetor.kkpsy.model.EssenceTopicList;
import com.britetor.kkpsy.model.Forum;
import com.britetor.kkpsy.model.ForumChannel;
import com.britetor.kkpsy.model.Topic;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.britetor.kkpsy.view.NoScrollGridView;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.base.LazyFragment;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.net.ImageViewLoader;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * #hiquan 推荐
 *
 */
public class HiFragment extends LazyFragment {
    /**
     * Carries the inflated header as its first row and the essence topics from hiTopicAdaper below
     * it; the adapter is attached in loadDataAndFillView.
     */
    private LoadMoreListView listView;
    private View headerView;
    private EditText hiSearch;
    private LinearLayout searchLinearLayout;
    /**
     * Shown or hidden together with gridView and collectPostTextView, depending on whether the
     * user's forum list in the recommend response is empty.
     */
    private View hiquanView;
    private NoScrollGridView gridView;
    private TextView collectPostTextView;
    private View recommendHiquanView;
    private LinearLayout recommendHiquanLinearLayout;
    private View essenceView;
    /**
     * Created in initData and used by initViewFromXML and by both list builders, so it must exist
     * before any of them run.
     */
    private LayoutInflater inflater;
    private HiTopicAdapter hiTopicAdaper;
    /**
     * Created with this fragment as its receiver; results come back through handleActionSuccess
     * and handleActionError, keyed by the request name.
     */
    private ApiProvider provider;
    /**
     * Wraps listView to switch between the loading layout, the exception layout and the content;
     * its click listener retries the first load.
     */
    private DynamicBox dynamicBox;
    /**
     * 嗨圈id,加入按钮集合
     */
    private HashMap<String, TextView> actionMap;
    /**
     * The last recommend response. A non-null value means a first load has succeeded, which
     * onResume checks before it reloads.
     */
    private ForumChannel forumRecommend;
    /**
     * Set by event 11 and cleared by onResume once the reload request has been sent.
     */
    private boolean isRefresh;
    /**
     * Backing list shared with myHiAdaper; it is cleared and refilled in place, so the adapter
     * sees new contents without being rebuilt.
     */
    private ArrayList<Forum> myForums;
    /**
     * Created lazily by the first setMyForum call and reused after that.
     */
    private BaseAdapter<Forum> myHiAdaper;

    /**
     * Finds the fragment's views and builds the header; the header is added here, before
     * loadDataAndFillView sets the list adapter.
     */
    @Override
    public void initViewFromXML() {
        TextView titleView = (TextView) getView().findViewById(R.id.text_frg_hi_title);
        // 状态栏颜色
        titleView.setBackgroundResource(R.color.color_statu_bar);
        // Sets the background to full opacity so the title bar shows the solid status-bar color.
        titleView.getBackground().setAlpha(255);
        listView = (LoadMoreListView) getView().findViewById(R.id.listview_frg_hi);
        // 设置头部
        headerView = inflater.inflate(R.layout.header_hi_listview, null);
        // Because the header is a list row, list click positions include it; the item-click
        // handler below screens out non-topic rows.
        listView.addHeaderView(headerView);
        // 搜索
        searchLinearLayout = (LinearLayout) headerView.findViewById(R.id.lin_hi_listview_header_search);
        // The search field only opens the search activity when tapped; no text is entered on this
        // screen.
        headerView.findViewById(R.id.edit_text_hi_search).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(getActivity(), HISearchActivity.class));
            }
        });
        // 我的嗨圈
        hiquanView = headerView.findViewById(R.id.lin_hi_listview_header_hiquan);
        // gridview 我关注的嗨圈
        gridView = (NoScrollGridView) headerView.findViewById(R.id.gridview_hi_listview_header);
        // 收藏的帖子
        collectPostTextView = (TextView) headerView.findViewById(R.id.text_view_hi_fragment_collect_postis);
        // 推荐加入嗨圈
        recommendHiquanView = headerView.findViewById(R.id.include_hi_listview_header_recommend_hiquan);
        ((ImageView) recommendHiquanView.findViewById(R.id.img_common_title_icon))
                .setImageResource(R.mipmap.gd_tjjrhq);
        ((TextView) recommendHiquanView.findViewById(R.id.text_common_title_content)).setText("推荐加入嗨圈");
        View hline = recommendHiquanView.findViewById(R.id.view_common_title_hline);
        // Hides the divider under the recommend section's title.
        hline.setVisibility(View.GONE);
        // 加载推荐嗨圈列表
        recommendHiquanLinearLayout = (LinearLayout) headerView
                .findViewById(R.id.lin_hi_listview_header_recommend_hiquan);
        // 嗨圈精选
        essenceView = headerView.findViewById(R.id.include_hi_listview_header_essence);
        ((ImageView) essenceView.findViewById(R.id.img_common_title_icon))
                .setImageResource(R.mipmap.home_hot_topic_icon);
        ((TextView) essenceView.findViewById(R.id.text_common_title_content)).setText("嗨圈精选");
        essenceView.findViewById(R.id.view_common_title_hline).setVisibility(View.GONE);

        // 动态布局
        dynamicBox = new DynamicBox(getActivity(), listView);
        // Filled by setForumRecommend and read by the "joinforum" branch of handleActionSuccess.
        actionMap = new HashMap<String, TextView>();

    }

    @Override
    public void initData() {
        // Paired with the unregister in onDestroy.
        EventBus.getDefault().register(this);
        setContent(R.layout.fragment_hi);
        inflater = LayoutInflater.from(getActivity());
        hiTopicAdaper = new HiTopicAdapter(getActivity(), true);
        provider = new ApiProvider(getActivity(), this);
        myForums = new ArrayList<Forum>();
    }

    /**
     * Shows the loading layout, then requests the recommend page; the success handler hides the
     * box, and the error handler swaps in the exception layout.
     */
    @Override
    public void loadDataAndFillView() {
        listView.setAdapter(hiTopicAdaper);
        dynamicBox.showLoadingLayout();
        provider.getForumRecommend();
    }

    /**
     * 设置是推荐的论坛
     *
     * @param forumRecommend
     */
    private void setForumRecommend(final List<Forum> forumRecommend) {
        // 移除所有的推荐论坛
        recommendHiquanLinearLayout.removeAllViews();
        // Cleared along with the rows, so the map only holds join buttons that are still in the
        // layout.
        actionMap.clear();
        int len = forumRecommend.size();
        // An empty recommend list hides both the section title and its container.
        if (len > 0) {
            // 可见
            recommendHiquanView.setVisibility(View.VISIBLE);
            recommendHiquanLinearLayout.setVisibility(View.VISIBLE);
            Forum forum;
            // 设置推荐的嗨圈
            for (int i = 0; i < len; i++) {
                forum = forumRecommend.get(i);
                final View view = inflater.inflate(R.layout.item_hiquan_join, null);
                ImageView avatarImageView = (ImageView) view.findViewById(R.id.img_item_hiquan_join_avatar);
                TextView nameTextView = (TextView) view.findViewById(R.id.text_item_hiquan_join_name);
                TextView subTextView = (TextView) view.findViewById(R.id.text_item_hiquan_join_sub);
                TextView memberTextView = (TextView) view.findViewById(R.id.text_item_hiquan_join_member);
                TextView actionTextView = (TextView) view.findViewById(R.id.text_item_hiquan_join_action);
                View hline = view.findViewById(R.id.view_item_hiquan_join_hline);
                // Only the first row loses its padding; later rows keep the padding from the item
                // layout.
                if (i == 0) {
                    // 第一项去掉内边距
                    view.setPadding(0, 0, 0, 0);
                }
                ImageViewLoader.loadImage(getActivity(), avatarImageView, forum.getLogopicsrc().getIconBigUrl());
                nameTextView.setText(forum.getName());
                // V认证图标
                if (forum.getOfficialgid() > 0) {
                    Drawable drawable = ContextCompat.getDrawable(getActivity(), R.mipmap.v);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    nameTextView.setCompoundDrawables(null, null, drawable, null);
                }

                subTextView.setText(forum.getDescription());
                // girlratio is in hundredths of a percent, as on the forum's home and intro: 120
                // members with a girl ratio of 3500 show "120成员(女生35%)".
                memberTextView.setText(forum.getMembercnt() + "成员(女生" + forum.getGirlratio() / 100 + "%)");
                actionTextView.setText("加入");
                // 减去一条横线
                if (i == forumRecommend.size() - 1) {
                    hline.setVisibility(View.INVISIBLE);
                }
                // 点击进入嗨圈主页
                view.setTag(forum.getFid());
                // The click reads the forum id back from the row's tag as an Integer and opens
                // that forum's home page under the "forumid" extra.
                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        int fid = (Integer) v.getTag();
                        Intent intent = new Intent(getActivity(), HiHomeActivity.class);
                        intent.putExtra("forumid", fid);
                        getActivity().startActivity(intent);
                    }
                });
                // Keyed by the id as a string, matching object.toString() in the "joinforum"
                // handler; for example, fid 57 is stored under "57".
                actionMap.put(forum.getFid() + "", actionTextView);
                // The fid is also stored under the R.id.fid tag on the button that is handed to
                // ForumJoinOnClickListener, together with the shared provider.
                actionTextView.setTag(R.id.fid, forum.getFid());
                actionTextView.setOnClickListener(new ForumJoinOnClickListener(getActivity(), provider));
                recommendHiquanLinearLayout.addView(view);
            }
        } else {
            recommendHiquanView.setVisibility(View.GONE);
            recommendHiquanLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置GridView展示嗨圈
     */
    private void setMyForum(final List<Forum> myForum) {
        // Copies the new forums into the shared list, not the caller's list, because the adapter
        // was built over myForums.
        myForums.clear();
        myForums.addAll(myForum);
        // The first call builds the adapter and attaches it to the grid; later calls only notify
        // it of the refilled list.
        if (myHiAdaper == null) {
            myHiAdaper = new BaseAdapter<Forum>(myForums) {

                @Override
                public View getView(final int position, View convertView, ViewGroup parent) {
                    // Recycled cells reuse the holder stored in their tag, which avoids repeated
                    // findViewById calls.
                    MyHiHolder holder;
                    if (convertView == null) {
                        holder = new MyHiHolder();
                        convertView = HiFragment.this.inflater.inflate(R.layout.grid_item_hiquan, parent, false);
                        holder.avatarImageView = (ImageView) convertView.findViewById(R.id.img_grid_item_hiquan_avatar);
                        holder.coverView = convertView.findViewById(R.id.view_grid_item_hiquan_cover);
                        holder.numTextView = (TextView) convertView.findViewById(R.id.text_grid_item_hiquan_num);
                        holder.titleTextView = (TextView) convertView.findViewById(R.id.text_grid_item_hiquan_title);
                        holder.tagImageView = (ImageView) convertView.findViewById(R.id.img_grid_item_hiquan_tag);
                        convertView.setTag(holder);
                    } else {
                        holder = (MyHiHolder) convertView.getTag();
                    }
                    Forum forum = (Forum) datas.get(position);
                    ImageViewLoader.loadImage(getActivity(), holder.avatarImageView,
                            forum.getLogopicsrc().getIconBigUrl());
                    int updateCnt = forum.getTopicupdatecnt();
                    // 设置更新数量
                    if (updateCnt > 0) {
                        holder.numTextView.setVisibility(View.VISIBLE);
                        holder.coverView.setVisibility(View.VISIBLE);
                        SpannableString numSpan = new SpannableString("+" + updateCnt);
                        // Shrinks only the leading "+" (characters 0 to 1) to a third of the text
                        // size; with a 36px text size, "+5" draws the plus at 12px and the 5 at
                        // 36px.
                        numSpan.setSpan(new AbsoluteSizeSpan((int) (holder.numTextView.getTextSize() / 3f)), 0, 1,
                                Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                        holder.numTextView.setText(numSpan);
                    } else {
                        holder.numTextView.setVisibility(View.GONE);
                        holder.coverView.setVisibility(View.GONE);
                    }

                    // The trailing space gives the image span a character to replace; for the name
                    // "Abc" the text is "Abc " and the V icon covers index 3 to 4.
                    SpannableStringBuilder titleSpan = new SpannableStringBuilder(forum.getName() + " ");
                    if (forum.getOfficialgid() > 0) {
                        Drawable vDrawable = ContextCompat.getDrawable(getActivity(), R.mipmap.v);
                        // Uses the drawable's intrinsic size here, whereas the recommend list
                        // bounds it by its minimum size.
                        vDrawable.setBounds(0, 0, vDrawable.getIntrinsicWidth(), vDrawable.getIntrinsicHeight());
                        ImageSpan vSpan = new ImageSpan(vDrawable, ImageSpan.ALIGN_BASELINE);
                        titleSpan.setSpan(vSpan, titleSpan.length() - 1, titleSpan.length(),
                                Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                    }
                    holder.titleTextView.setText(titleSpan);
                    // 类型标签
                    int res = BussinessHelper.getTitle(forum.getType());
                    // A positive resource id from BussinessHelper.getTitle shows the type tag;
                    // otherwise the tag is hidden, so a recycled cell doesn't keep an old tag.
                    if (res > 0) {
                        holder.tagImageView.setVisibility(View.VISIBLE);
                        holder.tagImageView.setImageResource(res);
                    } else {
                        holder.tagImageView.setVisibility(View.GONE);
                    }
                    return convertView;
                }

            };
            gridView.setAdapter(myHiAdaper);
        } else {
            myHiAdaper.notifyDataSetChanged();
        }

    }

    @Override
    public void initListener() {
        // 跳转移动我关注的主页
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The grid adapter's getItem returns the Forum at that position, and its fid opens
                // the forum home page.
                Forum myForum = (Forum) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), HiHomeActivity.class);
                intent.putExtra("forumid", myForum.getFid());
                startActivity(intent);
            }
        });
        // 跳转帖子详情
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // With a header attached, the list's adapter also serves the header row, which
                // doesn't yield a Topic; instanceof is false for it, and for null, so such clicks
                // are ignored.
                Object item = parent.getAdapter().getItem(position);
                if (!(item instanceof Topic)) {
                    return;
                }
                Topic topic = (Topic) item;
                Intent intent = new Intent(getActivity(), HiDetailActivity.class);
                intent.putExtra("topicid", topic.getFtid());
                startActivity(intent);
            }
        });
        // 加载更多
        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {

            // The request's outcome ends the loading state in handleActionSuccess or
            // handleActionError under "getEssenceTopic".
            @Override
            public void onLoadMore() {
                // The request asks for the page after the current one, and the page number is
                // advanced once that page arrives.
                provider.getEssenceTopic("0", hiTopicAdaper.getPage() + 1);
            }
        });
        // Retrying from the exception layout repeats the first load: it shows loading and requests
        // the recommend page again.
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dynamicBox.showLoadingLayout();
                provider.getForumRecommend();
            }
        });

        // 去点击收藏的帖子列表
        collectPostTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the collected-posts screen with INTENT_KEY 1 only after loginVerify
                // reports success; the refresh callback is left empty.
                BussinessHelper.loginVerify(getActivity(), new LoginSucessCallback() {

                    @Override
                    public void onSuccessThen() {
                        startActivity(
                                new Intent(getActivity(), PostinsActivity.class).putExtra("INTENT_KEY", 1));
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
            }
        });
    }

    /**
     * A failed first load shows the exception layout, which can then be tapped to retry. A failed
     * page load only ends the load-more state, and the page number stays where it was.
     */
    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if ("getForumRecommend".equals(actionName)) {
            dynamicBox.showExceptionLayout();
        } else if ("getEssenceTopic".equals(actionName)) {
            listView.completeLoadMore();
        }
    }

    /**
     * Dispatches on the request name; each branch casts the result object to the type that request
     * returns.
     */
    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if ("getForumRecommend".equals(actionName)) {
            // The box is hidden before the null check, so a null response leaves the list visible
            // with its previous content.
            dynamicBox.hideAll();
            forumRecommend = (ForumChannel) object;
            if (forumRecommend != null) {
                List<Forum> forums = forumRecommend.getMyforum();
                // The user's forum list decides whether the whole "my forums" block is shown,
                // including the collected-posts link.
                if (forums.size() > 0) {
                    hiquanView.setVisibility(View.VISIBLE);
                    gridView.setVisibility(View.VISIBLE);
                    setMyForum(forumRecommend.getMyforum());
                    collectPostTextView.setVisibility(View.VISIBLE);
                } else {
                    hiquanView.setVisibility(View.GONE);
                    gridView.setVisibility(View.GONE);
                    collectPostTextView.setVisibility(View.GONE);
                }
                // 设置推荐嗨圈
                setForumRecommend(forumRecommend.getRecommendforum());
                // 添加推荐主题
                hiTopicAdaper.clearTopic();
                hiTopicAdaper.addTopics(forumRecommend.getTopic());
                hiTopicAdaper.notifyDataSetChanged();
            }

        } else if ("joinforum".equals(actionName)) {
            // The join result's string form is the forum id, which matches the keys written by
            // setForumRecommend.
            String fid = object.toString();
            TextView actionView = actionMap.get(fid);
            if (actionView != null) {
                actionView.setText("已加入");
                actionView.setSelected(true);
            }
            Toast.makeText(getActivity(), "加入嗨圈成功", Toast.LENGTH_LONG).show();
            // The page is reloaded after a join, which rebuilds the grid, the recommend list and
            // actionMap.
            provider.getForumRecommend();
        } else if ("getEssenceTopic".equals(actionName)) {
            EssenceTopicList hotTopicList = (EssenceTopicList) object;
            if (hotTopicList != null) {
                listView.completeLoadMore();
                // The page counter is advanced only when a page arrives, so onLoadMore's getPage()
                // + 1 requests each page once; from page 1 it asks for 2, and the counter becomes
                // 2 on arrival.
                hiTopicAdaper.addPage();
                // A hasNext value of 0 stops further load-more requests; the topics in this last
                // page are still appended.
                if (hotTopicList.getHasNext() == 0) {
                    listView.noMore();
                }
                // 添加值
                hiTopicAdaper.addTopics(hotTopicList.getTopics());
                hiTopicAdaper.notifyDataSetChanged();
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Removes the registration made in initData.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Reloads only if a first load has succeeded and event 11 has arrived; the flag is cleared
        // so the next resume doesn't reload again.
        if (forumRecommend != null && isRefresh) {
            provider.getForumRecommend();
            isRefresh = false;
        }
    }

    /**
     * Event 11 only flags a reload, which happens on the next onResume; any other action is
     * ignored.
     */
    @Subscribe
    public void onEventMainThread(EventModify event) {
        switch (event.getEventAciton()) {
            case 11:
                // 重新加载数据
                isRefresh = true;
                break;
        }
    }

    /********************************* 我的嗨圈 GridView 条目缓存 ******************************************/
    private class MyHiHolder {
        // 头像
        ImageView avatarImageView;
        // 遮罩层
        View coverView;
        // 数量
        TextView numTextView;
        // 名称
        TextView titleTextView;
        // 类型标签
        ImageView tagImageView;
    }
}
