/*
 * Shows a paged list of private-chat sessions, one row per peer user, and keeps it current from
 * server pages and EventBus events. loadDataAndFillView binds sessionList to the list view and
 * asks for page 1. handleActionSuccess then replaces or extends sessionList, and
 * handleActionFinish stops the refresh spinner. onReceiveMsg edits the same list in place as
 * messages arrive, and messageHand redraws it when a RECEIVE_MESSAGE code is queued.
 * Pull-to-refresh, load-more and the error handler all move the shared page counter, which
 * handleActionSuccess reads to decide whether to clear the list first.
 */
package com.britetor.kkpsy.fragment;

import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.ConversationActivity;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.model.GetMessageList;
import com.britetor.kkpsy.model.MessageInfoItem;
import com.britetor.kkpsy.model.MessageItem;
import com.britetor.kkpsy.model.ReceiveMessage;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.base.LazyFragment;
import com.liu.mframe.helps.DateHelper;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 私聊
 */
public class NotifySessionFragment extends LazyFragment {
    private ApiProvider provider;
    /**
     * Code whose arrival makes messageHand redraw the adapter; both onReceiveMsg and the row click
     * send it.
     */
    private static final int RECEIVE_MESSAGE = 711;

    private SwipeRefreshLayout swipeRefreshLayout;
    private LoadMoreListView listviewSession;
    /**
     * Backing list for sessionAdapter, shared with the click listener and onReceiveMsg; index 0 is
     * the top row, and incoming events insert or move sessions there.
     */
    private List<MessageItem> sessionList = new ArrayList<>();
    private BaseAdapter<MessageItem> sessionAdapter;
    private LayoutInflater layoutInflater;
    /**
     * Last page requested, counting from 1; getDateFromServers resets it to 1, load-more adds one
     * before asking, and a failed load-more takes one back.
     */
    private int page;

    /**
     * Views of one session row, stored as the row view's tag.
     */
    private class HolderSession {
        private RelativeLayout layout;
        private ImageView avatarImageView;
        private TextView nameTextView;
        private TextView contentTextView;
        private TextView timeTextView;
        private View hlineView;
    }
    @Override
    public void initViewFromXML() {
        // Looks the views up through the host activity, so the layout set by setContent in
        // initData must already be attached.
        swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipeRefreshlayout_frg_session);
        listviewSession = (LoadMoreListView) getActivity().findViewById(R.id.listview_frg_session);
    }

    @Override
    public void initData() {
        setContent(R.layout.fragment_notify_session);
        layoutInflater = LayoutInflater.from(getActivity());
        provider = new ApiProvider(getActivity(), this);
    }

    @Override
    public void loadDataAndFillView() {
        // Turns the refresh spinner on after a 100 ms delay posted to the view; handleActionFinish
        // turns it off when the request ends.
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 100L);
        sessionAdapter = new BaseAdapter<>(sessionList);
        sessionAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                HolderSession holder;
                // a fresh row is always inflated, recycled views are not reused
                if (true) {
                    holder = new HolderSession();
                    convertView = layoutInflater.inflate(R.layout.item_session, parent, false);
                    holder.layout = (RelativeLayout) convertView.findViewById(R.id.layout_item_session_bg);
                    holder.avatarImageView = (ImageView)convertView.findViewById(R.id.image_item_session_avatar);
                    holder.nameTextView = (TextView) convertView.findViewById(R.id.text_item_session_name);
                    holder.contentTextView = (TextView) convertView.findViewById(R.id.text_item_session_content);
                    holder.timeTextView = (TextView) convertView.findViewById(R.id.text_item_session_time);
                    holder.hlineView = convertView.findViewById(R.id.view_item_session_hline);
                    convertView.setTag(holder);
                    AutoUtils.autoSize(convertView);
                }else{
                    holder = (HolderSession) convertView.getTag();
                }

                MessageItem item = sessionList.get(position);
                // Unread sessions (unSealed 0) get a light red background and all others white;
                // onReceiveMsg sets 0 for incoming messages and the row click sets 1.
                if(item.getUnSealed()==0){
                    holder.layout.setBackgroundResource(R.color.colorLightRed);
                }else{
                    holder.layout.setBackgroundResource(R.color.colorWhite);
                }
                User userInfo = item.getUser();
                ImageViewLoader.loadImageCircle(getActivity(), holder.avatarImageView, userInfo.getPicsrc().getIconBigUrl(), R.mipmap.default_avatar);
                holder.nameTextView.setText(userInfo.getNick());
                holder.contentTextView.setText(item.getContent());
                holder.timeTextView.setText(DateHelper.dayToNow(item.getCreateTime()));
                // The divider shows under every row but the last: with 3 sessions, rows 0 and 1
                // show it and row 2 hides it, while INVISIBLE still keeps its space.
                if(position<sessionList.size()-1){
                    holder.hlineView.setVisibility(View.VISIBLE);
                }else{
                    holder.hlineView.setVisibility(View.INVISIBLE);
                }
                return convertView;
            }
        });
        listviewSession.setAdapter(sessionAdapter);
        // The first request goes out only after the adapter is bound, so handleActionSuccess has
        // an adapter to notify.
        getDateFromServers();
    }

    /**
     * 从服务器获取数据
     */
    private void getDateFromServers() {
        // Setting page to 1 makes handleActionSuccess clear sessionList before adding the reply,
        // so a refresh replaces the rows instead of appending.
        page = 1;
        provider.getMessageList(page);
    }



    @Override
    public void initListener() {
        listviewSession.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
                Intent intent = new Intent(getActivity(), ConversationActivity.class);
                // The click position is used directly as the index into sessionList, and the row's
                // user goes to ConversationActivity as the "user_info" extra.
                MessageItem item = sessionList.get(position);
                // The row's unSealed flag is set to 1 before the chat opens. The delayed message
                // then redraws the list about one second later.
                item.setUnSealed(1);
                User userInfo = item.getUser();
                intent.putExtra("user_info", userInfo);
                startActivity(intent);
                handler.sendEmptyMessageDelayed(RECEIVE_MESSAGE, 1000);
            }
        });

        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                getDateFromServers();
                listviewSession.unDo();
            }
        });

        listviewSession.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // page is raised before the request; if it fails, handleActionError lowers it
                // again, so the next load-more asks for the same page.
                page++;
                provider.getMessageList(page);
            }
        });


        // Registers for EventBus events here and unregisters in onDestroy, so events posted
        // between the two reach onReceiveMsg.
        EventBus.getDefault().register(this);
    }


    @Override
    public void onDestroy() {
        super.onDestroy();

        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onReceiveMsg(Object obj) {
        if (obj instanceof ReceiveMessage) {
            ReceiveMessage msg = (ReceiveMessage) obj;
            boolean newflag = false;
            int len = sessionList.size();
            for (int i=0; i<len; i++) {
                MessageItem model = sessionList.get(i);
                String currentuid = msg.getUser().getUid();
                String senduid = model.getUser().getUid();
                if(currentuid.equals(senduid)){
                    model.setContent(msg.getContent());
                    model.setCreateTime(msg.getCreateTime());
                    model.setUnSealed(0);
                    newflag = true;
                    // Removing and reinserting the match is followed at once by break, so the loop
                    // never reads the shifted indices.
                    sessionList.remove(i);
                    sessionList.add(0, model);
                    break;
                }
            }
            if (!newflag) {
                MessageItem model = new MessageItem();
                model.setContent(msg.getContent());
                model.setCreateTime(msg.getCreateTime());
                model.setUnSealed(0);
                model.setUser(msg.getUser());
                sessionList.add(0, model);
            }
            handler.sendEmptyMessage(RECEIVE_MESSAGE);
        } else if (obj instanceof  MessageInfoItem) {
            boolean newflag = true;
            MessageInfoItem msg = (MessageInfoItem) obj;
            for (MessageItem model : sessionList) {
                String currentuid = msg.getFromUser();
                String senduid = model.getUser().getUid();
                if(currentuid.equals(senduid)){
                    model.setContent(msg.getContent());
                    model.setCreateTime(msg.getCreateTime());
                    model.setUnSealed(1);
                    setSealed(currentuid);
                    newflag = false;
                    break;
                }
            }
            if (newflag) {
                MessageItem model = new MessageItem();
                model.setImid(msg.getImid());
                model.setContent(msg.getContent());
                model.setUser(msg.getUser());
                model.setCreateTime(msg.getCreateTime());
                model.setUnSealed(1);
                setSealed(msg.getFromUser());
                sessionList.add(0, model);
            }
            handler.sendEmptyMessage(RECEIVE_MESSAGE);
        }else if(obj instanceof EventModify){
            EventModify modify = (EventModify) obj;
            // Actions 0 and 14 show the spinner and reload from page 1; any other action is
            // ignored.
            if(0==modify.getEventAciton() || 14 == modify.getEventAciton()){
                swipeRefreshLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        swipeRefreshLayout.setRefreshing(true);
                    }
                }, 100L);
                getDateFromServers();
            }
        }
    }

    private void setSealed(String uid){
        // Sends the read state for this uid to the server; the "setSealed" branch in
        // handleActionSuccess does nothing with the reply.
        provider.setSealed(uid);
    }
    @Override
    protected void messageHand(Message msg) {
        super.messageHand(msg);
        // Only RECEIVE_MESSAGE leads to a redraw; other codes get only the superclass handling.
        switch (msg.what){
            case RECEIVE_MESSAGE:
                sessionAdapter.notifyDataSetChanged();
                break;
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object obj) {
        super.handleActionSuccess(actionName, obj);
        if ("getMessageList".equals(actionName)) {
            GetMessageList model = (GetMessageList) obj;
            // Page 1 clears the list first, so a refresh or reload replaces the rows; later pages
            // append, e.g. a page 2 reply of 10 items after 10 rows gives 20.
            if(1==page){
                sessionList.clear();
            }
            // hasNext 0 tells the list view there are no more pages; completeLoadMore ends the
            // current load-more in either case.
            if(model.getHasNext()==0){
                listviewSession.noMore();
            }
            listviewSession.completeLoadMore();

            sessionList.addAll(model.getMessage());
            sessionAdapter.notifyDataSetChanged();
        }else if("setSealed".equals(actionName)){
        }
    }

    @Override
    public void handleActionError(String actionName, Object obj) {
        super.handleActionError(actionName, obj);
        // A failed load-more resets the footer and steps page back, so the same page is asked again.
        if ("getMessageList".equals(actionName) && page > 1) {
            page--;
            listviewSession.completeLoadMore();
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object obj) {
        super.handleActionFinish(actionName, obj);
        // Runs for every action, including setSealed, so any finished request stops the refresh
        // spinner.
        swipeRefreshLayout.setRefreshing(false);
    }
}
