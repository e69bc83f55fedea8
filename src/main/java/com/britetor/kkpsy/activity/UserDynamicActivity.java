/*
 * Shows a paged feed of one user's posts, chosen by the "user_id" extra, and handles row actions:
 * follow, praise, comment, repost, reward, voice playback and opening linked content. Rows report
 * clicks through DynamicAdapter.DynamicListener. Each server action first stores the clicked view
 * in tmpView, and that view's tags (position, uid, ufid, action) supply the request arguments. The
 * matching branch of handleActionSuccess later reads tmpView again to update that row's FeedInfo
 * and the view itself, so every reply is applied to whichever view was clicked last. The page
 * number lives in the adapter: loadDataAndFillView resets it to 1, and load-more increments it.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.MainApplication;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.DynamicAdapter;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.DownloadManager;
import com.britetor.kkpsy.model.Comment;
import com.britetor.kkpsy.model.FeedInfo;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.model.Praise;
import com.britetor.kkpsy.model.Reward;
import com.britetor.kkpsy.model.Userfeeds;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.britetor.kkpsy.view.SendCommentDialog;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.common.RewardListener;
import com.liu.mframe.helps.PreferenceHelper;

import java.util.ArrayList;
import java.util.List;

public class UserDynamicActivity extends BaseActivity {

	private TextView title;
	private ImageView backImageView;
	private LoadMoreListView listView;
	private DynamicAdapter adapter;
	private ApiProvider apiProvider;
	private String userId;
	/**
	 * Most recently clicked row view. It is shared by the click handlers, the comment dialog and
	 * handleActionSuccess.
	 */
	private View tmpView;
	/**
	 * Built lazily on the first showSendComment and reused after that.
	 */
	private SendCommentDialog sendCommentDialog;
	private DynamicBox dynamicBox;

	@Override
	public void initViewFromXML() {
		setTitelBar(R.layout.titlebar_back_common);
		setContent(R.layout.activity_user_dynamic);
	}

	@Override
	public void initData() {
		title = (TextView) getTitleBar().findViewById(
				R.id.text_titlebar_back_common_title);
		backImageView = (ImageView) getTitleBar().findViewById(
				R.id.img_titlebar_back_common_back);
		listView = (LoadMoreListView) getContentView().findViewById(
				R.id.listview_act_user_dynamic);
		title.setText("TA的动态");
		dynamicBox = new DynamicBox(this, getContentView());
		apiProvider = new ApiProvider(UserDynamicActivity.this, this);
		adapter = new DynamicAdapter(this);
		listView.setAdapter(adapter);
		// Null if the extra is absent; it is passed unchanged to every getUserFeed call.
		userId = getIntent().getStringExtra("user_id");
	}

	@Override
	public void loadDataAndFillView() {
		// A full reload shows the loading layout and sets page 1. The DynamicBox retry click also
		// uses this path.
		dynamicBox.showLoadingLayout();
		adapter.setPage(1);
		apiProvider.getUserFeed(
		userId, adapter.getPage());
	}

	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
		// Closes the progress dialog opened before each of these four row requests. The feed load
		// itself uses the DynamicBox instead.
		if ("followuser".equals(actionName)) {
			dismissProgressDialog();
		} else if ("praiseFeed".equals(actionName)) {
			dismissProgressDialog();
		} else if ("submitFeedComment".equals(actionName)) {
			dismissProgressDialog();
		} else if ("repostFeed".equals(actionName)) {
			dismissProgressDialog();
		}
	}

	@Override
	public void handleActionError(String actionName, Object object) {
		super.handleActionError(actionName, object);

		// Only a failed feed load switches to the exception layout.
		if ("getUserFeed".equals(actionName)) {
			dynamicBox.showExceptionLayout();
		}

	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if ("getUserFeed".equals(actionName)) {
			// Only the first page hides the DynamicBox; later pages leave it alone.
			if(adapter.getPage()==1)
				dynamicBox.hideAll();
			Userfeeds userFeeds = (Userfeeds) object;
			// The load-more footer is reset before a null result returns.
			listView.completeLoadMore();
			// A null result still ends the load-more state but adds nothing.
			if (userFeeds == null) {
				return;
			}
			// hasnext 0 stops further load-more through noMore.
			if (userFeeds.getHasnext() == 0) {
				listView.noMore();
			}
			adapter.addFeeds(userFeeds.getUserfeed());
			adapter.notifyDataSetChanged();
		} else if ("followuser".equals(actionName)) {
			// A negative position tag skips the FeedInfo update, but the button is still disabled
			// and relabelled.
			tmpView.setEnabled(false);
			if(tmpView instanceof TextView)
				((TextView) tmpView).setText("已关注");
			int position = (Integer) tmpView.getTag(R.id.position);
			if (position >= 0) {
				FeedInfo feedInfo = (FeedInfo) adapter.getItem(position);
				feedInfo.setReverse(1);
			}
		} else if ("praiseFeed".equals(actionName)) { // 点赞
			Praise praise = (Praise) object;
			// A null praise leaves the row unchanged and the button enabled.
			if (praise != null) {
				tmpView.setEnabled(false);
				int position = (Integer) tmpView.getTag(R.id.position);
				FeedInfo feedInfo = (FeedInfo) adapter.getItem(position);
				feedInfo.setIsPraise(true);
				List<Praise> p = feedInfo.getPraise();
				// With no praise list, a new list is made with this praise. With an existing list,
				// the praise is put first only if it has a user; without one, only isPraise and
				// the disabled button show the change.
				if (p == null) {
					p = new ArrayList<Praise>();
					p.add(praise);
					feedInfo.setPraise(p);
					adapter.notifyDataSetChanged();
				} else {
					if (praise.getUser() != null) {
						p.add(0, praise);
						adapter.notifyDataSetChanged();
					}
				}
			}

		} else if ("submitFeedComment".equals(actionName)) { // 评论
			Comment com = (Comment) object;
			if (com != null) { // 添加评论
				// The new comment is put first, or starts a new list when the post has none.
				int position = (Integer) tmpView.getTag(R.id.position);
				FeedInfo feedInfo = (FeedInfo) adapter.getItem(position);
				List<Comment> commentList = feedInfo.getComment();
				if (commentList == null) {
					commentList = new ArrayList<Comment>();
					commentList.add(com);
					feedInfo.setComment(commentList);
				} else {
					commentList.add(0, com);
				}
				adapter.notifyDataSetChanged();
			}
		} else if ("repostFeed".equals(actionName)) { // 转发
			// Unlike praise and comment, the reply object is not read; the row is marked reposted
			// as soon as success arrives.
			int position = (Integer) tmpView.getTag(R.id.position);
			FeedInfo feedInfo = (FeedInfo) adapter.getItem(position);
			feedInfo.setIsrepost(1);
			tmpView.setEnabled(false);
			if(tmpView instanceof TextView)
				((TextView) tmpView).setText("已转发");
		}
	}

	@Override
	public void initListener() {
		backImageView.setOnClickListener(backClick);
		dynamicBox.setClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				loadDataAndFillView();

			}
		});
		listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {

			@Override
			public void onLoadMore() {
				adapter.addPage();
				apiProvider.getUserFeed(
						userId, adapter.getPage());
			}
		});
		adapter.setListener(new DynamicAdapter.DynamicListener() {

			@Override
			public void onRepostFeedClick(View v) {
				tmpView = v;
				// The request is sent only from onSuccessThen; initUserAndrefreshView is left
				// empty in every callback here.
				BussinessHelper.loginVerify(getContext(),
						new LoginSucessCallback() {

							@Override
							public void onSuccessThen() {
								showProgressDialog("");
								
								apiProvider.repostFeed(tmpView.getTag(R.id.uid)
										.toString(), 
										tmpView.getTag(R.id.ufid).toString());
							}

							@Override
							public void initUserAndrefreshView() {
							}
						});

			}

			@Override
			public void onRewardFeedClick(View v) {
				tmpView = v;
				BussinessHelper.loginVerify(getContext(),
						new LoginSucessCallback() {

							@Override
							public void onSuccessThen() {
								String uid = tmpView.getTag(R.id.uid)
										.toString();
								String muId = PreferenceHelper.getString("UID",
										"");
								// The stored "UID" preference is compared with the post owner. On
								// one's own post the reward button is hidden instead of opening
								// RewardActivity.
								if (muId.equals(uid)) {
									tmpView.setVisibility(View.GONE);
								} else {
									Intent intent = new Intent(
											getContext(), RewardActivity.class);
									intent.putExtra("nick", tmpView.getTag(R.id.title_id)
											.toString());
									intent.putExtra("avatar", tmpView.getTag(R.id.avatar_id)
											.toString());
									intent.putExtra("uid", tmpView.getTag(R.id.uid)
											.toString());
									intent.putExtra("mid", tmpView.getTag(R.id.ufid)
											.toString());
									intent.putExtra("position", ((Integer)tmpView.getTag(R.id.position)).intValue());
									intent.putExtra("type", 3);
									startActivityForResult(intent, 811);
								}
							}

							@Override
							public void initUserAndrefreshView() {
							}
						});

			}

			@Override
			public void onVoidePlayClick(final ImageView voiceView,
					View lenView) {
				// This does not play anything yet; it installs a click handler. Each click starts
				// the animation and calls DownloadManager with the URL in the view's tag. On
				// completion the animation stops and the static icon returns.
				voiceView.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						voiceView.setImageResource(R.drawable.anim_void_play);
						final AnimationDrawable anim = (AnimationDrawable) voiceView
								.getDrawable();
						anim.start();
						DownloadManager.downPlayFile((String) voiceView.getTag(),
								UserDynamicActivity.this,
								new MediaPlayer.OnCompletionListener() {

									@Override
									public void onCompletion(MediaPlayer mp) {
										anim.stop();
										voiceView.setImageResource(R.mipmap.voice_icon_thr);
									}
								});
					}
				});

			}

			@Override
			public void onPraiseClick(View v) {
				tmpView = v;
				BussinessHelper.loginVerify(getContext(),
						new LoginSucessCallback() {

							@Override
							public void onSuccessThen() {
								showProgressDialog("");
								apiProvider.praiseFeed(tmpView.getTag(R.id.uid).toString(),
										tmpView.getTag(R.id.ufid).toString());
							}

							@Override
							public void initUserAndrefreshView() {
							}
						});

			}

			@Override
			public void onImageViewClick(int position, int index) {
				FeedInfo feedInfo = (FeedInfo) adapter.getItem(position);
				List<Pic> images = feedInfo.getUserfeed().getImages();
				// With no images nothing opens. index is the picture to show first in the viewer.
				if (images != null && images.size() > 0) {
					ArrayList<String> picPath = new ArrayList<String>();
					for (Pic p : images) {
						picPath.add(p.getOrigUrl());
					}
					Intent intent = new Intent(getContext(),
							TouchViewPagerActivity.class);
					intent.putExtra("index", index);
					intent.putStringArrayListExtra("imageUrlList", picPath);
					startActivity(intent);
				}
			}

			@Override
			public void onCommentClick(View v) {
				tmpView = v;
				BussinessHelper.loginVerify(getContext(),
						new LoginSucessCallback() {

							@Override
							public void onSuccessThen() {
								showSendComment();
							}

							@Override
							public void initUserAndrefreshView() {
							}
						});

			}

			@Override
			public void onContentClick(View v) {
				// The type tag picks the target screen; types 5, 6 and 10 all open HiDetailActivity,
				// and other values do nothing.
				int type = (Integer) v.getTag(R.id.type);
				if (type == 2) {
					// Type 2 reads the mid tag as an Integer; the other types read it through
					// toString.
					int forumid = (Integer) v.getTag(R.id.mid);
					Intent intent = new Intent(getContext(),
							HiHomeActivity.class);
					intent.putExtra("forumid", forumid);
					startActivity(intent);
				} else if (type == 3) {
					String uid = v.getTag(R.id.mid).toString();
					Intent intent = new Intent(getContext(),
							TaDetailActivity.class);
					intent.putExtra("INTENT_KEY", uid);
					startActivity(intent);
				} else if (type == 4) {
					Intent intent = new Intent(getContext(),
							GameInfoDetailActivity.class);
					intent.putExtra("gid", v.getTag(R.id.mid).toString());
					intent.putExtra("name", v.getTag(R.id.title_id).toString());
					startActivity(intent);
				} else if (type == 5) {
					Intent intent = new Intent(getContext(),
							HiDetailActivity.class);
					intent.putExtra("topicid", v.getTag(R.id.mid).toString());
					startActivity(intent);
				} else if (type == 6 || type == 10) { // 话题
					Intent intent = new Intent(getContext(),
							HiDetailActivity.class);
					intent.putExtra("topicid", v.getTag(R.id.mid).toString());
					startActivity(intent);
				} else if (type == 7) {
					// 文章
					Intent in = new Intent(getContext(), ArticleActivity.class);
					in.putExtra("aid", v.getTag(R.id.mid).toString());
					startActivity(in);
				}
			}

			@Override
			public void onActionClick(View v) {
				tmpView = v;
				// /对好友进行关注/取消关注操作
				showProgressDialog("");
				// The action tag is passed as the operation code. Unlike the other actions, there
				// is no login check here.
				apiProvider.followuser(
						(Integer) tmpView.getTag(R.id.action),
						tmpView.getTag(R.id.uid).toString(), null);

			}

		});
		setRewardListener(new RewardListener() {
			
			@Override
			public void rewardSuccess(int position, int addReward) {
				// Adds the amount to the post's total and puts a Reward for the current user
				// first, creating the list if the post has none.
				FeedInfo feedInfo = (FeedInfo) adapter.getItem(position);
				feedInfo.addTotalReward(addReward);
				Reward r = new Reward();
				r.setNum(addReward);
				MainApplication application = (MainApplication)getApplication();
				r.setUser(application.getUserInfo());
				List<Reward> reward = feedInfo.getReward();
				if (reward != null) {
					reward.add(0, r);
				} else {
					reward = new ArrayList<>();
					reward.add(r);
					feedInfo.setReward(reward);
				}
				adapter.notifyDataSetChanged();
			}
		});
	}

	/**
	 * 显示评论信息
	 */
	protected void showSendComment() {
		// The listener reads tmpView at send time, so the comment goes to the row clicked most
		// recently; if tmpView is null, nothing is sent.
		if (sendCommentDialog == null) {
			sendCommentDialog = new SendCommentDialog(getContext());
			sendCommentDialog
					.setSendCommentListener(new SendCommentDialog.SendCommentListener() {

						@Override
						public void sendComment(String comment, String picPath,
								int isRePublish) {
							if(tmpView!=null){
								showProgressDialog("");
								apiProvider.submitFeedComment(
										tmpView.getTag(R.id.uid).toString(),
										tmpView.getTag(R.id.ufid).toString(),
										comment);
							}
						}

						@Override
						public void onClickPic() {
						}
					});
			sendCommentDialog.create(); // 创建dialog
		}
		sendCommentDialog.show("回复", "0", 0, false);
	}

}
