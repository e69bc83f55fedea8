/*
 * Shows one wiki entry, loaded by the id in the intent extra "wid", with its paged comment list,
 * reusing the views and shared fields of ArticleTopicBaseActivity. loadDataAndFillView requests
 * the entry, and a successful result fills the header and the first comments. Later pages come
 * from load-more requests, and the adapter's page id moves forward only when a page arrives.
 * Posting, replying, deleting and praising comments use the inherited fields position,
 * deletePosition, comment and pid, which are set before a request and read back when its result
 * arrives. A comment with pictures first uploads them one by one, and only then is the comment
 * sent.
 */
package com.britetor.kkpsy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.ArticleCommentAdapter;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.model.Comment;
import com.britetor.kkpsy.model.GetCommentList;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.model.WikiDetail;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.common.MyGsonBuilder;
import com.liu.mframe.helps.JsonResultHelper;

import java.util.ArrayList;
import java.util.List;

/**
 * 百科详细页面
 * 
 */
public class WikiDetailActivity extends ArticleTopicBaseActivity {
	/**
	 * Entry id from the intent, used by every request about this entry and its comments.
	 */
	private String wid;
	/**
	 * Set when getWikInfo succeeds; the author, praise and praise-result handlers read it.
	 */
	private WikiDetail wikiDetail;
	private ArticleCommentAdapter articleCommentAdapter;

	/**
	 * Fills the header from wikiDetail and seeds the adapter with the comments included in the
	 * entry. Sharing is enabled only now that the data exists. If the total comment count is no
	 * larger than the included list, for example 5 comments with 5 included, load-more is switched
	 * off at once.
	 */
	private void setWikiData() {
		shareImageView.setEnabled(true);
		setAuthorData(wikiDetail.getUserInfo(), 0);
		titleTextView.setText("[词条]" + wikiDetail.getTitle());
		timeTextView.setText(wikiDetail.getCreatetime());
		SpannableStringBuilder sb = new SpannableStringBuilder("来自：");
		sb.append(wikiDetail.getGame().getName());
		// The span covers the first 3 characters, the "来自：" prefix, so only that label takes the
		// fixed colour and the game name keeps the default one.
		sb.setSpan(new ForegroundColorSpan(0xffa9a9a9), 0, 3,
				Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
		authorTextView.setText(sb);
		browseTextView.setText(wikiDetail.getViewcnt() + "人查看");
		drawContext(wikiDetail.getContent());
		praiseTextView.setText(wikiDetail.getUsefulcnt() + "个赞");
		rewardTextView.setVisibility(View.GONE);
		beanLinearLayout.setVisibility(View.GONE);
		// Kept as a local counter so posting and deleting can update the reply label without
		// reloading the entry.
		totalCommentCnt = wikiDetail.getCommentcnt();
		replyTextView.setText("回复 " + totalCommentCnt);
		articleCommentAdapter.addDetail(wikiDetail.getComment());
		if (wikiDetail.getCommentcnt() <= wikiDetail.getComment().size()) {
			listView.noMore();
		}
		mHandler.sendEmptyMessage(1);
	}

	@Override
	public void loadDataAndFillView() {
		collectImageView.setVisibility(View.GONE);
		addFriendImageView.setVisibility(View.GONE);
		// A wiki page has no pull to refresh.
		swipeRefreshLayout.setEnabled(false);
		wid = getIntent().getStringExtra("wid");
		articleCommentAdapter = new ArticleCommentAdapter(this);
		listView.setAdapter(articleCommentAdapter);
		// The loading layout stays until getWikInfo returns. An error shows the exception layout,
		// and tapping it retries through the listener set in initListener.
		dynamicBox.showLoadingLayout();
		provider.getWikInfo(wid);
	}

	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
		// Praise is enabled again whatever the outcome, because onClick disabled it before
		// sending.
		if ("wikiSetUseful".equals(actionName)) {
			praiseTextView.setEnabled(true);
		} else if ("subArticleComment".equals(actionName)) {
			dismissProgressDialog();
		} else if ("deleteArticleComment"
				.equals(actionName)) {
			dismissProgressDialog();
		} else if ("reportArticleComment".equals(actionName)) {
			dismissProgressDialog();
		}
	}

	@Override
	public void handleActionError(String actionName, Object object) {
		super.handleActionError(actionName, object);
		if ("getWikInfo".equals(actionName)) {
			dynamicBox.showExceptionLayout();
		} else if (actionName.equals("getWikiComment")) {
			// Ending the load-more state on error lets a later scroll ask for the same page again.
			listView.completeLoadMore();
		} else if ("praiseArticleComment".equals(actionName)) {
			articleCommentAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if ("getWikInfo".equals(actionName)) {
			dynamicBox.hideAll();
			wikiDetail = (WikiDetail) object;
			if (wikiDetail != null) {
				shareTitle = wikiDetail.getTitle();
				shareImageUrl = wikiDetail.getGame().getLogopic().getMiddleUrl();
				shareTitleUrl = wikiDetail.getH5url();
				shareText = wikiDetail.getTitle();
				setWikiData();
			}
		} else if ("getWikiComment".equals(actionName)) {
			GetCommentList commentList = (GetCommentList) object;
			if (commentList != null) {
				listView.completeLoadMore();
				// The page id is raised only after a page has arrived, matching the getPageid() +
				// 1 request in onLoadMore.
				articleCommentAdapter.addPageid();
				if (commentList.getHasnext() == 0) {
					listView.noMore();
				}
				articleCommentAdapter
						.addDetail(commentList.getArticlecomment());
				articleCommentAdapter.notifyDataSetChanged();
			}
		} else if ("wikiSetUseful".equals(actionName)) {
			// Shows the count loaded with the entry plus one; wikiDetail itself is not changed, so
			// the label stays at that count.
			praiseTextView.setText(wikiDetail.getUsefulcnt() + 1 + "个赞");
		} else if ("subArticleComment".equals(actionName)) {
			showToast("发布评论成功");
			Comment comment = (Comment) object;
			if (comment != null) {
				// A position below 0 means a top-level comment, which goes to the top of the list.
				// Otherwise the new comment is added to the replies of the comment at position,
				// and its reply list is created on the first reply.
				if (position < 0) {
					articleCommentAdapter.firstIndexOf(comment);
				} else {
					Comment comment2 = (Comment) articleCommentAdapter
							.getItem(position);
					List<Comment> reply = comment2.getReply();
					if (reply == null) {
						reply = new ArrayList<Comment>();
						comment2.setReply(reply);
					}
					reply.add(comment);
				}
				articleCommentAdapter.notifyDataSetChanged();
			}
			// Pre-increment, so the label shows the count after the new comment.
			replyTextView.setText("回复 " + ++totalCommentCnt);
		} else if ("deleteArticleComment".equals(actionName)) {
			totalCommentCnt--;
			replyTextView.setText("回复 " + totalCommentCnt);
			// deletePosition was stored by deleteCommentData when the request was sent.
			articleCommentAdapter.deleteDetail(deletePosition);
			articleCommentAdapter.notifyDataSetChanged();
		} else if ("reportArticleComment".equals(actionName)) {
			showToast("举报成功");
		} else if ("praiseArticleComment".equals(actionName)) {
			// position was stored by the praise callback before the request.
			Comment comment = (Comment) articleCommentAdapter.getItem(position);
			comment.setIsPraise(true);
			comment.setUsefulcnt(comment.getUsefulcnt() + 1);
			articleCommentAdapter.notifyDataSetChanged();
		} else if ("image".equals(actionName)) {
			// Each image result removes the path just uploaded from the head of picPathList and
			// keeps the returned Pic. While paths remain, the next upload starts, so with 3
			// pictures three uploads run in turn before the comment is posted.
			picPathList.remove(0);
			String jsonStr = (String) object;
			Gson gson = new MyGsonBuilder().createGson();
			String gameLabel = JsonResultHelper.getSuccessData(jsonStr,
					"picsrc");
			Pic pic = gson.fromJson(gameLabel, Pic.class);
			updatePicList.add(pic);
			if (picPathList.size() > 0) {
				updatePic(picPathList.get(0));
			} else {
				// Builds a comma-separated list of the uploaded sources: sources a and b give
				// "a,b," and the trailing comma is then removed. updatePicList holds at least the
				// Pic just added, so the builder is never empty here.
				StringBuilder sb = new StringBuilder();
				for (Pic info : updatePicList) {
					sb.append(info.getPicsrc()).append(",");
				}
				sb.deleteCharAt(sb.length() - 1);
				provider.subArticleComment(wid, pid, comment, sb.toString(), "3");
			}
		}
	}

	@Override
	public void initListener() {
		super.initListener();
		dynamicBox.setClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dynamicBox.showLoadingLayout();
				provider.getWikInfo(wid);
			}
		});
		authorTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tapping the source line opens the entry's game, passing its id and name.
				startActivity(new Intent(getContext(),
						GameInfoDetailActivity.class)
						.putExtra("gid",
								wikiDetail.getGame().getGid())
						.putExtra("name",
								wikiDetail.getGame().getName()));
			}
		});
		listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
			@Override
			public void onLoadMore() {
				// The request asks for the next page; the page id is advanced only once that
				// page arrives.
				provider.getWikiComment(wid, articleCommentAdapter.getPageid() + 1);
			}
		});
		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// List positions are offset by one from adapter indexes; position 0 has no comment
				// and is ignored.
				int index = position - 1;
				if (index >= 0) {
					Comment comment = (Comment) articleCommentAdapter
							.getItem(index);
					// Passes the comment's id as pid and its index as position, so the
					// subArticleComment result adds the new comment to that comment's replies.
					showSendComment("回复", comment.getAcid(), index, false);
				}
			}
		});
		articleCommentAdapter
				.setArticleCommentListener(new ArticleCommentAdapter.ArticleCommentListener() {
					@Override
					public void praise(int mPosition, String aciId) {
						// Stored for the praiseArticleComment result, which marks the comment at
						// this position as praised.
						position = mPosition;
						provider.praiseArticleComment(wid, aciId);
					}

					@Override
					public void deletePost(int position, String aciId) {
						showDeleteDialog(position, aciId);
					}

					@Override
					public void onClickPic(int position, int index) {
						Comment comment = (Comment) articleCommentAdapter
								.getItem(position);
						List<Pic> pics = comment.getImages();
						// Comments without pictures ignore the tap. Otherwise the viewer gets all
						// original URLs and opens at the tapped index.
						if (pics != null && pics.size() > 0) {
							ArrayList<String> picPath = new ArrayList<String>();
							for (Pic pic : pics) {
								picPath.add(pic.getOrigUrl());
							}
							Intent intent = new Intent(getContext(),
									TouchViewPagerActivity.class);
							intent.putExtra("index", index);
							intent.putStringArrayListExtra("imageUrlList",
									picPath);
							startActivity(intent);
						}
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_item_header_hi_detail_praise:
			BussinessHelper.loginVerify(this, new LoginSucessCallback() {
				@Override
				public void onSuccessThen() {
					// Disabled while the request runs; handleActionFinish enables it again.
					praiseTextView.setEnabled(false);
					provider.wikiSetUseful(wikiDetail.getWid(),
							"1");
				}

				@Override
				public void initUserAndrefreshView() {
				}
			});
			break;
		case R.id.img_titlebar_hi_detail_share:
			showShareDialog(true);
			break;
		}
	}

	@Override
	protected void sendCommentData(String mComment, String mPid, int mPosition) {
		showProgressDialog("正在提交评论信息");
		comment = mComment;
		pid = mPid;
		position = mPosition;
		if (picPathList != null && picPathList.size() > 0) {
			updatePic(picPathList.get(0));
		} else {
			provider.subArticleComment(wid, pid, comment, "", "3");
		}
	}

	@Override
	protected void deleteCommentData(int position, String pid) {
		showProgressDialog("正在提交删除评论的请求");
		provider.deleteArticleComment(pid);
		// The deleteArticleComment success branch reads this to remove that row from the adapter.
		deletePosition = position;
	}

	@Override
	protected void sendInformRequest(String inform) {
		showProgressDialog("正在提交举报的请求");
		// Type "3" marks the id as a wiki's, as subArticleComment does.
		provider.reportArticleComment(wid, "3", inform);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful result for request code 2015 is used. The chosen paths under
		// "select_result" join the pending pictures, and the keyboard opens again so the comment
		// can be finished.
		if (resultCode == Activity.RESULT_OK && requestCode == 2015) {
			if (data != null) {
				Bundle bundle = data.getExtras();
				ArrayList<String> picList = bundle
						.getStringArrayList("select_result");
				addPicPath(picList);
				BussinessHelper.showSoftKeyboard(getContext());
			}
		}
	}
}
