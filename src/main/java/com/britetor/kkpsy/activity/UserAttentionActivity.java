/*
 * Shows a paged list of users: either the ones the signed-in user follows or the ones following
 * them. The mode comes from the "INTENT_KEY" extra, where 1 or a missing extra means follows and
 * any other value means fans. initData reads the mode and wires the adapter, ApiProvider and
 * DynamicBox. loadDataAndFillView requests the current page, and the replies come back by action
 * name through handleActionSuccess or handleActionError. The shared page field advances only when
 * the server reports another page, and it resets to 1 on a new intent or on EventBus action 15.
 */
package com.britetor.kkpsy.activity;

import android.annotation.TargetApi;
import android.content.Intent;
import android.view.View;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.AttentionUserAdapter;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.model.FanUsers;
import com.britetor.kkpsy.model.FollowUsers;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreSwipeListView;
import com.liu.mframe.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class UserAttentionActivity extends BaseActivity implements View.OnClickListener {
		
	private View titleBarBack;
	private TextView titleBarTitle;

	private int showStyle;  //1.为我关注的用户 2.关注我的用户

	private LoadMoreSwipeListView loadMoreSwipeListViewAttentionUser;

	/**
	 * Next page to request. It only grows in handleActionSuccess when hasnext is 1, so a load-more
	 * after a last page asks for that same page again.
	 */
	private int page = 1;


	private AttentionUserAdapter attentionUserAdapter;

	private ApiProvider apiProvider;

	private DynamicBox dynamicBox;

	@Override
	public void initViewFromXML() {
		
		setContent(R.layout.activity_user_attention);
		setTitelBar(R.layout.titlebar_howtoplay);
		setStatuBar(R.color.color_statu_bar);
		getTitleBar().setBackgroundResource(R.color.color_statu_bar);
		getTitleBar().getBackground().setAlpha(255);
	}
	
	@TargetApi(23) 
	@Override
	public void initData() {
		titleBarBack = getTitleBar().findViewById(R.id.img_titlebar_back);
		titleBarTitle = (TextView) getTitleBar().findViewById(R.id.text_view_titlebar_title);
		loadMoreSwipeListViewAttentionUser = (LoadMoreSwipeListView)getContentView().findViewById(R.id.load_more_swipe_list_view_attention_user);
		attentionUserAdapter = new AttentionUserAdapter(UserAttentionActivity.this);
		loadMoreSwipeListViewAttentionUser.setAdapter(attentionUserAdapter);
		apiProvider = new ApiProvider(getContext(),UserAttentionActivity.this);
		attentionUserAdapter.setApiProvider(apiProvider);
		//更多数据加载等待提示
		dynamicBox = new DynamicBox(UserAttentionActivity.this, getContentView());
		// Any value other than 1 makes loadDataAndFillView take the fan branch.
		showStyle = getIntent().getIntExtra("INTENT_KEY", 1);
		dynamicBox.showLoadingLayout();
		// Registration is paired with the unregister in onDestroy; while registered,
		// onEventMainThread can restart the list.
		EventBus.getDefault().register(this);
	}


	@Override
	public void loadDataAndFillView() {
		//用户关注列表
		if(showStyle == 1){
			// The title is set again on every call, including each load-more, because all loads go
			// through this method.
			titleBarTitle.setText("我的关注");
			apiProvider.getFollowusers(page);
		}else{
			//关注我的用户
			titleBarTitle.setText("我的粉丝");		
			apiProvider.getFanusers(page);	
		}
	}
	
	@Override
	public void initListener() {
		titleBarBack.setOnClickListener(this);
		loadMoreSwipeListViewAttentionUser.setOnLoadMoreLister(new LoadMoreSwipeListView.LoadMoreListener() {
			
			@Override
			public void onLoadMore() {
				// Load-more has no page logic of its own; it relies on handleActionSuccess having
				// already advanced page.
				loadDataAndFillView();
			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_titlebar_back:
			finish();
			break;
		default:
			break;
		}
	}
	
	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		// The loading layout and the load-more footer are cleared before the action name is
		// checked, so this happens for every successful action, including "followuser".
		dynamicBox.hideAll();
		loadMoreSwipeListViewAttentionUser.completeLoadMore();
		if("followusers".equals(actionName)){
			//我的关注用户
			FollowUsers followUsers = (FollowUsers)object;
			// The empty placeholder is only for the first page. For example, an empty reply with
			// page 1 shows no-data, but an empty reply with page 3 just goes on to addUsers.
			if ((followUsers.getFollowuser() == null || followUsers
					.getFollowuser().size() == 0) && page == 1) {
				dynamicBox.showNoData();
			}
			attentionUserAdapter.addUsers(followUsers.getFollowuser(),page);
			if (followUsers.getHasnext() == 1)
				page++;
		}else if("fanusers".equals(actionName)){
			//关注我的用户
			FanUsers fanUsers = (FanUsers)object;
			if ((fanUsers.getFansuser() == null || fanUsers
					.getFansuser().size() == 0) && page == 1){
				dynamicBox.showNoData();
			}
			attentionUserAdapter.addUsers(fanUsers.getFansuser(),page);
			if (fanUsers.getHasnext() == 1)
				page++;
		}else if("followuser".equals(actionName)){
			// A follow toggle only needs the rows redrawn and the progress dialog closed; page is
			// left alone.
			attentionUserAdapter.notifyDataSetChanged();
			dismissProgressDialog();
		}
	}

	@Override
	public void handleActionError(String actionName, Object object) {
		super.handleActionError(actionName, object);
		// A failed list load gets the retry layout; its click reruns the load with the current page.
		if("followusers".equals(actionName) || "fanusers".equals(actionName)){
			dynamicBox.showExceptionLayout();
			dynamicBox.setClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					loadDataAndFillView();
				}
			});
		}
		
	}
	
	@Override
	protected void onNewIntent(Intent intent) {
		super.onNewIntent(intent);
		showStyle = intent.getIntExtra("INTENT_KEY", 1);
		// page is reset before the reload so that a switched mode starts from its first page.
		page = 1;
		dynamicBox.showLoadingLayout();
		loadDataAndFillView();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);
	}
	

	@Subscribe
	public void onEventMainThread(EventModify event) {
		switch (event.getEventAciton()) {
		// Action 15 reloads from page 1; other event actions are ignored.
		case 15:
			page = 1;
			loadDataAndFillView();
			break;

		default:
			break;
		}
	}
}
