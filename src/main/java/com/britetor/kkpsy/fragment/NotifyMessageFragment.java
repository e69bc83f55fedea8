/*
 * Lists notices from the server in pages. Pull-to-refresh restarts at page 1, and load-more asks
 * ApiProvider for the next page. handleActionSuccess clears msgList on page 1 and appends on later
 * pages, so msgList stays the adapter's backing data throughout. Unread notices get a light red
 * background and read ones white. Between initListener and onDestroy it also listens on the
 * default EventBus, reloading on event action 0 and marking every notice read locally on action 4.
 */
package com.britetor.kkpsy.fragment;

import android.support.v4.widget.SwipeRefreshLayout;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.model.GetNoticeList;
import com.britetor.kkpsy.model.NoticeItem;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.base.LazyFragment;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class NotifyMessageFragment extends LazyFragment{

	/**
	 * Backing list shared with msgAdapter; it is changed in place and the adapter notified, never
	 * replaced.
	 */
	private List<NoticeItem> msgList=new ArrayList<>();
	private LayoutInflater layoutInflater;
	private SwipeRefreshLayout swipeRefreshLayout;
	private BaseAdapter<NoticeItem> msgAdapter;
	private LoadMoreListView listviewMsg;
	private ApiProvider provider;
	/**
	 * Page last requested. It is 0 until the first load sets it to 1.
	 */
	private int page;
	
	@Override
	public void initViewFromXML() {
		// Both views are looked up through the activity's whole view hierarchy rather than this
		// fragment's root.
		swipeRefreshLayout = (SwipeRefreshLayout)getActivity().findViewById(R.id.swipeRefreshlayout_frg_msg);
		listviewMsg = (LoadMoreListView)getActivity().findViewById(R.id.listview_frg_msg);
	}

	@Override
	public void initData() {
		setContent(R.layout.fragment_notify_message);
		layoutInflater=LayoutInflater.from(getActivity());
		provider=new ApiProvider(getActivity(),this);
	}

	@Override
	public void loadDataAndFillView() {
		swipeRefreshLayout.postDelayed(new Runnable() {
			@Override
			public void run() {
				swipeRefreshLayout.setRefreshing(true);
			}
		}, 100);
		msgAdapter=new BaseAdapter<NoticeItem>(msgList);
		msgAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {
			
			@Override
			public View getView(int position, View convertView, ViewGroup parent) {
				HolderMsg holder=null;
				// A new item view is always inflated
				if(true){
					holder=new HolderMsg();
					convertView=layoutInflater.inflate(R.layout.item_message, parent,false);
					holder.layout=(LinearLayout)convertView.findViewById(R.id.layout_item_msg_bg);
					holder.msgTextView=(TextView)convertView.findViewById(R.id.text_item_msg_info);
					holder.hlineView=convertView.findViewById(R.id.view_item_msg_hline);
					convertView.setTag(holder);
					AutoUtils.autoSize(convertView);
				}else{
					holder=(HolderMsg)convertView.getTag();
				}
				
				NoticeItem item=msgList.get(position);
				if(1==item.getUnSealed()){
					holder.layout.setBackgroundResource(R.color.colorWhite);
				}else{
					holder.layout.setBackgroundResource(R.color.colorLightRed);
				}
				// The divider shows under every row but the last. With 5 notices len is 4, so
				// positions 0 to 3 show it and position 4 hides it.
				int len=msgList.size()-1;
				if(position < len){
					holder.hlineView.setVisibility(View.VISIBLE);
				}else{
					holder.hlineView.setVisibility(View.INVISIBLE);
				}
				holder.msgTextView.setText(item.getContent());
				
				return convertView;
			}
		});
		listviewMsg.setAdapter(msgAdapter);
		getDateFromServers();
	}

	private void getDateFromServers(){
		page=1;
		provider.getNoticeList(page);
	}
	
	@Override
	public void initListener() {
		swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
			@Override
			public void onRefresh() {
				getDateFromServers();
				listviewMsg.unDo();
			}
		});
		listviewMsg.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// page is advanced before the request so that handleActionSuccess sees the
				// requested page; handleActionError steps it back on failure.
				page++;
				provider.getNoticeList(page);
			}
		});
		//注册总线
		EventBus.getDefault().register(this);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		//注销总线
		EventBus.getDefault().unregister(this);
	}
	
	@Subscribe
	public void refreshNoticeStatus(EventModify event){
		// Any other action code is ignored.
		switch (event.getEventAciton()) {
		case 0:
			swipeRefreshLayout.postDelayed(new Runnable() {
				@Override
				public void run() {
					swipeRefreshLayout.setRefreshing(true);
				}
			}, 100);
			getDateFromServers();
			break;
		case 4:
			for(NoticeItem item:msgList){
				// Only the local copies change; no request is sent.
				item.setUnSealed(1);
			}
			msgAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		// The cast ignores actionName, so every successful action here must return a
		// GetNoticeList.
		GetNoticeList msgListObj=(GetNoticeList) object;
		// Page 1 replaces the list, so a refresh drops old rows, while later pages append.
		if(1==page)
			msgList.clear();
		// hasNext 0 stops further load-more requests.
		if(msgListObj.getHasNext()==0)
			listviewMsg.noMore();
		listviewMsg.completeLoadMore();
		msgList.addAll(msgListObj.getNotice());
		msgAdapter.notifyDataSetChanged();
	}
	
	@Override
	public void handleActionError(String actionName, Object object) {
		super.handleActionError(actionName, object);
		// A failed load-more resets the footer and steps page back, so the same page is asked again.
		if ("getNoticeList".equals(actionName) && page > 1) {
			// Example: a failure on page 3 leaves page at 2, and the next load-more increments it
			// back to 3.
			page--;
			listviewMsg.completeLoadMore();
		}
	}
	
	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
		// Runs for every action name, so any finished request stops the spinner.
		swipeRefreshLayout.setRefreshing(false);
	}
	
	private class HolderMsg{
		private TextView msgTextView;
		private LinearLayout layout;
		private View hlineView;
	}
}
