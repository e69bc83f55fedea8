/*
 * Shows one article with its comments. It loads the article by the "aid" intent extra, then pages
 * in more comments and handles praise, collect, reward, share, reply, delete and report. Every
 * ApiProvider request reports back by action name to handleActionSuccess, handleActionError and
 * handleActionFinish, which branch on that string. Inherited fields such as position,
 * deletePosition, comment, pid and picPathList carry values from the method that sends a request
 * to the branch that handles its result. So each such field must be set before the request is
 * sent. Comments with pictures upload the pictures one at a time, and the comment itself goes out
 * only after the last upload succeeds.
 */
package com.britetor.kkpsy.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.britetor.kkpsy.Global;
import com.britetor.kkpsy.MainApplication;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.ArticleCommentAdapter;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.model.Article;
import com.britetor.kkpsy.model.ArticleCommentList;
import com.britetor.kkpsy.model.Comment;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.model.Reward;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.common.MyGsonBuilder;
import com.liu.mframe.common.RewardListener;
import com.liu.mframe.helps.JsonResultHelper;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class ArticleActivity extends ArticleTopicBaseActivity {
    /**
     * Null until getArticleInfo succeeds; the author, reward, collect and reward-listener handlers
     * all dereference it, so they depend on the article having loaded.
     */
    private Article article;
    private String aid;
    private ArticleCommentAdapter articleCommentAdapter;


    /**
     * The adapter is attached before the request is sent, so the getArticleInfo success branch can
     * fill it through setArticleData.
     */
    @Override
    public void loadDataAndFillView() {
        aid = getIntent().getStringExtra("aid");
        articleCommentAdapter = new ArticleCommentAdapter(this);
        listView.setAdapter(articleCommentAdapter);

        dynamicBox.showLoadingLayout();
        provider = new ApiProvider(this, this);
        provider.getArticleInfo(aid);
    }

    /**
     * Undoes the busy state each action set when it started: it re-enables the praise button,
     * dismisses progress dialogs and stops the pull-to-refresh spinner.
     */
    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if ("addUsefulcnt".equals(actionName)) {
            praiseTextView.setEnabled(true);
        } else if ("subArticleComment".equals(actionName)) {
            dismissProgressDialog();
        } else if ("deleteArticleComment".equals(actionName)) {
            dismissProgressDialog();
        } else if ("reportArticleComment".equals(actionName)) {
            dismissProgressDialog();
        } else if ("recommend".equals(actionName)) {
            dismissProgressDialog();
        } else if ("getArticleInfo".equals(actionName)) {
            // The check keeps a first load (shown through dynamicBox) from touching the spinner;
            // only a swipe refresh sets it running.
            if (swipeRefreshLayout.isRefreshing()) {
                swipeRefreshLayout.setRefreshing(false);
            }
        }
    }

    /**
     * A failed article load switches to the exception layout, whose click listener retries the
     * request. A failed praise redraws the list so no praised state shows.
     */
    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if ("getArticleInfo".equals(actionName)) {
            dynamicBox.showExceptionLayout();
        } else if ("getArticleComments".equals(actionName)) {
            listView.completeLoadMore();
        } else if ("praiseArticleComment".equals(actionName)) {
            articleCommentAdapter.notifyDataSetChanged();
        } else if ("collectArticle".equals(actionName)) {
            collectImageView.setEnabled(true);
        }
    }

    /**
     * Each branch matches one request name sent through provider; object is the parsed response,
     * or the raw JSON string for "image".
     */
    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getArticleInfo")) {
            dynamicBox.hideAll();
            // The share fields set here are what showShareDialog later uses, so sharing only has
            // content after this branch has run.
            article = (Article) object;
            if (article != null) {
                shareTitle = article.getTitle();
                shareImageUrl = article.getPicsrc().getMiddleUrl();
                shareTitleUrl = article.getH5url();
                shareText = article.getDescription();
                setArticleData(article);

            }
        } else if (actionName.equals("collectArticle")) {
            // Flips the collected state shown by the icon: a selected icon becomes unselected and
            // the reverse.
            collectOption(!collectImageView.isSelected(), true);
        } else if ("addUsefulcnt".equals(actionName)) {
            // The text is built from the loaded count plus one without changing the model, so a
            // loaded count of 5 shows "6个赞".
            praiseTextView.setText((article.getUsefulcnt() + 1) + "个赞");
        } else if ("subArticleComment".equals(actionName)) {
            showToast("发布评论成功");
            Comment comment = (Comment) object;
            if (comment != null) {
                // A negative position means a top-level comment, which is handed to the adapter's
                // firstIndexOf. Otherwise the new comment is appended to the replies of the root
                // comment at that adapter position.
                if (position < 0) {
                    articleCommentAdapter.firstIndexOf(comment);
                } else {
                    Comment rootComment = (Comment) articleCommentAdapter.getItem(position);
                    List<Comment> reply = rootComment.getReply();
                    // A root comment with no replies yet gets a new list attached, so the appended
                    // reply is kept on the model the adapter draws.
                    if (reply == null) {
                        reply = new ArrayList<Comment>();
                        rootComment.setReply(reply);
                    }
                    reply.add(comment);
                }
                articleCommentAdapter.notifyDataSetChanged();
            }
            // Pre-increment updates the field before the text is built, so a total of 10 shows "回复
            // 11".
            replyTextView.setText("回复 " + ++totalCommentCnt);
        } else if ("deleteArticleComment".equals(actionName)) {
            totalCommentCnt--;
            replyTextView.setText("回复 " + totalCommentCnt);
            // deletePosition was stored by deleteCommentData when the request was sent.
            articleCommentAdapter.deleteDetail(deletePosition);
            articleCommentAdapter.notifyDataSetChanged();
        } else if (actionName.equals("getArticleComments")) {
            ArticleCommentList articleCommentList = (ArticleCommentList) object;
            if (articleCommentList != null) {
                listView.completeLoadMore();
                // The page id advances only on a successful page, matching the load-more request
                // that asked for page id + 1.
                articleCommentAdapter.addPageid();
                // hasnext of 0 marks the last page, and noMore stops further load-more calls; the
                // page's comments are still appended below.
                if (articleCommentList.getHasnext() == 0) {
                    listView.noMore();
                }
                articleCommentAdapter.addDetail(articleCommentList.getArticlecomment());
                articleCommentAdapter.notifyDataSetChanged();
            }
        } else if ("reportArticleComment".equals(actionName)) {
            showToast("举报成功");
        } else if ("praiseArticleComment".equals(actionName)) {
            // 设置点赞
            Comment comment = (Comment) articleCommentAdapter.getItem(position);
            // position is the one stored by the praise callback. The count is raised on the
            // client, so the server count is not fetched again.
            comment.setIsPraise(true);
            comment.setUsefulcnt(comment.getUsefulcnt() + 1);
            articleCommentAdapter.notifyDataSetChanged();
        } else if ("image".equals(actionName)) {
            // Sequential upload chain: the head path is dropped once its upload returns, and the
            // parsed Pic is collected. The next upload starts only from this branch, so only one
            // upload is in flight at a time.
            picPathList.remove(0);
            String result = (String) object;
            Gson gson = new MyGsonBuilder().createGson();
            Pic pic = gson.fromJson(JsonResultHelper.getSuccessData(result, "picsrc"), Pic.class);
            updatePicList.add(pic);
            if (picPathList.size() > 0) {
                updatePic(picPathList.get(0));
            } else {
                // With uploaded picsrc values a and b the loop builds "a,b," and deleteCharAt
                // drops the final comma to give "a,b". This branch runs only after at least one
                // upload succeeded, so the builder is never empty here.
                StringBuilder sb = new StringBuilder();
                for (Pic updatePic : updatePicList) {
                    sb.append(updatePic.getPicsrc()).append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
                provider.subArticleComment(aid, pid, comment, sb.toString(), "1");
            }

        } else if ("recommend".equals(actionName)) {
            showToast("分享成功");
        }
    }

    /**
     * Registers the click, refresh, paging and adapter callbacks. The articleCommentAdapter
     * created in loadDataAndFillView must already exist at this point.
     */
    @Override
    public void initListener() {
        super.initListener();
        // Opens the game detail screen with the gid and name of the article's game.
        authorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(ArticleActivity.this, GameInfoDetailActivity.class).putExtra("gid", article.getGame().getGid()).putExtra("name", article.getGame().getName()));
            }
        });
        // Retry after a failed article load shows the loading layout again and repeats the same
        // request.
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dynamicBox.showLoadingLayout();
                provider.getArticleInfo(aid);
            }
        });
        // Pull-to-refresh reloads the article; the spinner is stopped in handleActionFinish for
        // "getArticleInfo".
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                provider.getArticleInfo(aid);
                listView.unDo();
            }
        });
        articleCommentAdapter.setArticleCommentListener(new ArticleCommentAdapter.ArticleCommentListener() {
            @Override
            public void deletePost(int mPosition, String acid) {
                showDeleteDialog(mPosition, acid);
            }

            @Override
            public void praise(int mPosition, String acid) {
                // The row index is saved before the request so the "praiseArticleComment" success
                // branch knows which comment to update.
                position = mPosition;

                provider.praiseArticleComment(aid, acid);
            }

            @Override
            public void onClickPic(int position, int index) {
                // Builds the list of URLs for the full-screen viewer, choosing getPicurl for
                // pictures of type 1 and getOrigUrl for all others. A comment with no pictures
                // opens nothing.
                Comment comment = (Comment) articleCommentAdapter.getItem(position);
                List<Pic> pics = comment.getImages();
                if (pics != null && pics.size() > 0) {
                    ArrayList<String> picPath = new ArrayList<String>();
                    for (Pic pic : pics) {
                        if (pic.getType() == 1) {
                            picPath.add(pic.getPicurl());
                        } else {
                            picPath.add(pic.getOrigUrl());
                        }
                    }
                    Intent intent = new Intent(getContext(), TouchViewPagerActivity.class);
                    intent.putExtra("index", index);
                    intent.putStringArrayListExtra("imageUrlList", picPath);
                    startActivity(intent);
                }
            }
        });

        // After the article loads the page id is 1, so the first load-more asks for page "2".
        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The request asks for the next page; the page id is advanced only once that
                // page arrives.
                provider.getArticleComments(aid, (articleCommentAdapter.getPageid() + 1)
                        + "");
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The list's header takes row 0, so a header tap becomes -1 and is ignored; a
                // comment tap replies with that comment's acid as parent and its index as
                // position.
                position -= 1;// 减去头部
                if (position >= 0) {
                    Comment comment = (Comment) articleCommentAdapter.getItem(position);
                    showSendComment("回复", comment.getAcid(), position, false);
                }
            }
        });


        // Runs after a reward succeeds: it adds num to the total, counts one more reward and puts
        // the current user's reward first in the list. It then redraws the reward area from the
        // updated article.
        setRewardListener(new RewardListener() {
            @Override
            public void rewardSuccess(int position, int num) {
                // 更新打赏显示状态
                article.setTotalgoldenbeannum(article.getTotalgoldenbeannum() + num);
                article.setRewardcnt(article.getRewardcnt() + 1);
                Reward reward = new Reward();
                reward.setNum(num);
                MainApplication application = (MainApplication) getContext().getApplication();
                reward.setUser(application.getUserInfo());
                List<Reward> rewardList = article.getReward();
                if (rewardList != null) {
                    // A new reward goes to the front of an existing list; when there is none a
                    // list is created and set on the article so later redraws see it.
                    rewardList.add(0, reward);
                } else {
                    rewardList = new ArrayList<Reward>();
                    rewardList.add(reward);
                    article.setReward(rewardList);
                }
                setRewardData(article.canReward(), article.getRewardcnt(),
                        article.getRewardGoldenBeanNum(), article.getReward());
            }
        });
    }

    @Override
    public void onClick(View v) {
        // Praise, reward and collect each run only after BussinessHelper.loginVerify calls
        // onSuccessThen; share needs no login.
        switch (v.getId()) {
            case R.id.text_item_header_hi_detail_praise:
                BussinessHelper.loginVerify(this, new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        // The button stays disabled while the request runs and is re-enabled in
                        // handleActionFinish, which blocks repeat taps in between.
                        praiseTextView.setEnabled(false);
                        provider.addUsefulcnt(aid);
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
                break;
            case R.id.text_item_header_hi_detail_reward:
                // 打赏
                BussinessHelper.loginVerify(this, new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        // Passes the author's nick, avatar, uid and this article id to
                        // RewardActivity, tagged as ARTICLE_TYPE_NEWS, with request code 811.
                        User user = article.getUser();
                        Intent intent = new Intent(getContext(), RewardActivity.class);
                        intent.putExtra("nick", user.getNick());
                        intent.putExtra("avatar", user.getPicsrc().getIconBigUrl());
                        intent.putExtra("uid", user.getUid());
                        intent.putExtra("mid", aid);
                        intent.putExtra("type", Global.ARTICLE_TYPE_NEWS);
                        startActivityForResult(intent, 811);
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
                break;
            case R.id.img_titlebar_hi_detail_collect:
                BussinessHelper.loginVerify(this, new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        // The icon is disabled while the collect request runs; handleActionError
                        // re-enables it on failure.
                        collectImageView.setEnabled(false);
                        // The icon's tag is sent as the second argument, so collectOption or the
                        // layout must have set it before this tap.
                        provider.collectArticle(article.getAid(), collectImageView.getTag().toString());
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
                break;
            case R.id.img_titlebar_hi_detail_share:
                showShareDialog(false);
                break;
        }
    }

    /**
     * Stores the comment text, parent id and position in inherited fields for the success branches
     * to read. With pictures waiting, only the first upload starts here and the "image" branch
     * carries on the chain; with none, the comment is sent with an empty picture string.
     */
    @Override
    protected void sendCommentData(String mComment, String mPid, int mPosition) {
        showProgressDialog("正在提交评论信息");
        comment = mComment;
        pid = mPid;
        position = mPosition;
        if (picPathList != null && picPathList.size() > 0) {
            updatePic(picPathList.get(0));
        } else {
            provider.subArticleComment(aid, pid, comment, "", "1");
        }
    }

    /**
     * deletePosition is assigned here and read by the "deleteArticleComment" success branch to
     * remove that row.
     */
    @Override
    protected void deleteCommentData(int position, String pid) {
        showProgressDialog("正在提交删除评论的请求");
        provider.deleteArticleComment(pid);
        deletePosition = position;
    }

    /**
     * Reports with this article's aid and the fixed type "0", passing the chosen reason text.
     */
    @Override
    protected void sendInformRequest(String inform) {
        showProgressDialog("正在提交举报的请求");
        // 举报 String aid, String type, String reason
        provider.reportArticleComment(aid, "0", inform);
    }

    /**
     * Fills the header from a loaded article and loads the first page of comments that came with
     * it.
     */
    @SuppressWarnings("deprecation")
    private void setArticleData(Article article) {
        collectOption(article.getIscollect() == 1, false);
        shareImageView.setEnabled(true);
        setAuthorData(article.getUser(), 0);

        titleTextView.setText(article.getTitle());
        String time = article.getCreatetime();
        // Keeps only the part of createtime before the first space; a value with no space is shown
        // whole.
        timeTextView.setText(time.split(" ")[0]);
        SpannableStringBuilder sb = new SpannableStringBuilder("来自：");
        sb.append(article.getGame().getName());
        // Span 0..3 covers exactly the three characters of "来自：", so only that prefix turns grey
        // and the game name keeps the default color.
        sb.setSpan(new ForegroundColorSpan(0xFFA9A9A9), 0, 3,
                Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
        authorTextView.setText(sb);
        browseTextView.setText(article.getViewcnt() + "人查看");
        drawContext(article.getContent());
        // 设置点赞
        praiseTextView.setText(article.getUsefulcnt() + "个赞");
        setRewardData(article.canReward(), article.getRewardcnt(),
                article.getRewardGoldenBeanNum(), article.getReward());

        // The add-friend icon is only ever made visible here and never hidden again.
        if (article.canJoin() == 1) {
            addFriendImageView.setVisibility(View.VISIBLE);
        }
        totalCommentCnt = article.getCommentcnt();
        replyTextView.setText("回复 " + totalCommentCnt);

        // The article response carries page 1 of its comments, so the page id is reset to 1 and
        // load-more then asks for page 2.
        articleCommentAdapter.setPageid(1);
        articleCommentAdapter.addDetail(article.getComment());
        // When the total count is no more than the comments returned, for example 8 of 8, paging
        // stops at once.
        if (article.getCommentcnt() <= article.getComment().size()) {
            listView.noMore();
        }
        articleCommentAdapter.notifyDataSetChanged();

        mHandler.sendEmptyMessage(1);
    }

    /**
     * Only request code 2015 with data is handled here: the picked image paths from
     * "select_result" are queued through addPicPath and the keyboard is reopened for the comment.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == Activity.RESULT_OK
                && requestCode == 2015 && null != data) {
            Bundle bundle = data.getExtras();
            ArrayList<String> picList = bundle
                    .getStringArrayList("select_result");
            addPicPath(picList);
            BussinessHelper.showSoftKeyboard(getContext());
        }
    }


    @Override
    protected void shareDynamic() {
        showProgressDialog("正在提交信息");
        provider.recommend(aid, 7);
    }

    /**
     * Registration here pairs with unregistration in onStop, so this activity receives events only
     * between those two calls.
     */
    @Override
    public void initData() {
        super.initData();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        EventBus.getDefault().unregister(this);
    }

    @Subscribe
    public void onEventMainThread(EventModify event) {
        switch (event.getEventAciton()) {
            // refresh the article details
            case 13:
                provider.getArticleInfo(aid);
                break;
        }
    }
}
