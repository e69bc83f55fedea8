/*
 * Shows one topic, fetched by the id in the intent, with its header and a paged list of reply
 * posts, and handles praising, following, joining, rewarding, commenting with pictures, deleting,
 * reporting and sharing. Each user action calls a provider method. Its outcome comes back by
 * action name to handleActionSuccess, handleActionError and handleActionFinish. Several inherited
 * fields carry state between a request and its reply: position, deletePosition, comment, pid,
 * picPathList and updatePicList. topic is set only when getTopicInfo succeeds, and the click
 * handlers that read it assume that has already happened.
 */
package com.britetor.kkpsy.activity;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;

import com.google.gson.Gson;
import com.britetor.kkpsy.MainApplication;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.TopicPostAdapter;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.model.Forum;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.model.Reward;
import com.britetor.kkpsy.model.Topic;
import com.britetor.kkpsy.model.TopicPost;
import com.britetor.kkpsy.model.TopicReplyList;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.common.MyGsonBuilder;
import com.liu.mframe.common.RewardListener;
import com.liu.mframe.helps.JsonResultHelper;

import java.util.ArrayList;
import java.util.List;

public class HiDetailActivity extends ArticleTopicBaseActivity {
    private TopicPostAdapter topicPostAdapter;
    private Topic topic;
    private String topicid;

    /**
     * Fills the header from a loaded topic and seeds the list with the first page of posts that
     * the topic carries.
     */
    private void setTopicData(Topic topic) {
        collectOption(topic.getIsfollow() == 1, false);
        shareImageView.setEnabled(true);
        int type = 0;
        if (topic.getLandlordData() != null)
            type = topic.getLandlordData().getType();
        setAuthorData(topic.getUser(), type);
        titleTextView.setText(topic.getTitle());
        String time = topic.getCreatetime();
        // Keeps only the text before the first space of the creation time.
        timeTextView.setText(time.split(" ")[0]);
        SpannableStringBuilder sb = new SpannableStringBuilder("来自嗨圈：");
        sb.append(topic.getForum().getName());
        // Greys the first five characters, which is exactly the length of the fixed prefix, so the
        // group name appended after it keeps the default colour.
        sb.setSpan(new ForegroundColorSpan(0xffa9a9a9), 0, 5, Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
        authorTextView.setText(sb);
        browseTextView.setText(topic.getViewcnt() + "人查看");
        drawContext(topic.getContent());
        praiseTextView.setText(topic.getPraisecnt() + "个赞");

        setRewardData(topic.canReward(), topic.getRewardcnt(), topic.getRewardGoldenBeanNum(), topic.getReward());
        // The join button appears only when canJoin is 1. If the user has already joined, it is
        // shown selected and disabled so it can't be pressed again.
        if (topic.canJoin() == 1) {
            addFriendImageView.setVisibility(View.VISIBLE);
            if (topic.getIsjointopic() == 1) {
                addFriendImageView.setSelected(true);
                addFriendImageView.setEnabled(false);
            }
        }
        // Kept in a field because comment submission and deletion later adjust it by one instead
        // of reloading the topic.
        totalCommentCnt = topic.getPostcnt();
        replyTextView.setText("回复 " + totalCommentCnt);
        // The topic's embedded posts count as page 1, so later load-more requests start from page
        // 2.
        topicPostAdapter.setPageid(1);
        topicPostAdapter.addDetail(topic.getTopicpost());
        // When the embedded posts already cover the whole count, the list stops offering more. For
        // example, postcnt 3 with 3 embedded posts calls noMore.
        if (topic.getPostcnt() == topic.getTopicpost().size()) {
            listView.noMore();
        }
        topicPostAdapter.notifyDataSetChanged();
        mHandler.sendEmptyMessage(1);
    }

    @Override
    public void loadDataAndFillView() {
        topicid = getIntent().getStringExtra("topicid");
        topicPostAdapter = new TopicPostAdapter(this);
        listView.setAdapter(topicPostAdapter);
        dynamicBox.showLoadingLayout();
        provider.getTopicInfo(topicid);
    }

    @Override
    public void initListener() {
        super.initListener();
        authorTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads topic, so a tap before getTopicInfo has succeeded would find it null.
                Forum myForum = topic.getForum();
                Intent intent = new Intent(getContext(), HiHomeActivity.class);
                intent.putExtra("forumid", myForum.getFid());
                startActivity(intent);
            }
        });
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The exception layout shown after a failed getTopicInfo retries the same request
                // when tapped.
                dynamicBox.showLoadingLayout();
                provider.getTopicInfo(topicid);
            }
        });
        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                // The call asks for the page after the ones already shown; the page id is advanced
                // only once that page arrives.
                provider.getTopicReply(topicid, topicPostAdapter.getPageid() + 1);
            }
        });
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row 0 opens nothing. Other rows map to the adapter item one lower, so row 3
                // replies to item 2.
                int index = position - 1;
                if (index >= 0) {
                    TopicPost post = (TopicPost) topicPostAdapter.getItem(index);
                    showSendComment("回复", post.getFpid(), index, false);
                }
            }
        });

        topicPostAdapter.setTopicPostListener(new TopicPostAdapter.TopicPostListener() {
            @Override
            public void deletePost(int mPosition, String ftid) {
                showDeleteDialog(mPosition, ftid);
            }

            @Override
            public void praise(int mPosition, String fpid) {
                // Saved in the inherited field because the praiseTopicPost success branch reads it
                // to find the post to update.
                position = mPosition;
                provider.praiseTopicPost(topicid, fpid);
            }

            @Override
            public void onClickPic(int position, int index) {
                TopicPost post = (TopicPost) topicPostAdapter.getItem(position);
                List<Pic> pics = post.getImages();
                if (pics != null && pics.size() > 0) {
                    ArrayList<String> picPath = new ArrayList<>();
                    for (Pic pic : pics) {
                        // Type 1 pictures use picurl, others use origUrl. index tells the viewer
                        // which picture to open first.
                        if (pic.getType() == 1)
                            picPath.add(pic.getPicurl());
                        else
                            picPath.add(pic.getOrigUrl());
                    }
                    Intent intent = new Intent(getContext(), TouchViewPagerActivity.class);
                    intent.putExtra("index", index);
                    intent.putStringArrayListExtra("imageUrlList", picPath);
                    startActivity(intent);
                }
            }
        });
        setRewardListener(new RewardListener() {
            @Override
            public void rewardSuccess(int position, int num) {
                // Updates the local topic instead of refetching it. For example, 10 beans from 2
                // rewards plus a reward of 5 become 15 beans from 3 rewards. The new reward goes
                // to the front of the list, which is created if it was absent.
                topic.setRewardGoldenBeanNum(topic.getRewardGoldenBeanNum() + num);
                topic.setRewardcnt(topic.getRewardcnt() + 1);
                Reward reward = new Reward();
                reward.setNum(num);
                MainApplication application = (MainApplication) getContext().getApplication();
                reward.setUser(application.getUserInfo());
                List<Reward> rewardList = topic.getReward();
                if (rewardList != null)
                    rewardList.add(0, reward);
                else {
                    List<Reward> rewardList1 = new ArrayList<>();
                    rewardList1.add(reward);
                    topic.setReward(rewardList1);
                }

                setRewardData(topic.canReward(), topic.getRewardcnt(), topic.getRewardGoldenBeanNum(), topic.getReward());
            }
        });
        addFriendImageView.setOnClickListener(this);
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Pull-to-refresh reloads the whole topic. setTopicData then resets the page id to
                // 1.
                provider.getTopicInfo(topicid);
                listView.unDo();
            }
        });
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        // Per-action cleanup that follows a request. It mostly closes progress dialogs, re-enables
        // the praise button, and stops the refresh spinner once getTopicInfo is done.
        super.handleActionFinish(actionName, object);
        if ("praiseTopic".equals(actionName)) {
            praiseTextView.setEnabled(true);
        } else if ("submitTopicPost".equals(actionName)) {
            dismissProgressDialog();
        } else if ("deleteTopicPost".equals(actionName)) {
            dismissProgressDialog();
        } else if ("submitReportTopic".equals(actionName)) {
            dismissProgressDialog();
        } else if ("praiseTopicPost".equals(actionName)) {
            // The praiseTopicPost success branch changes the post without notifying the adapter,
            // so the redraw happens here.
            topicPostAdapter.notifyDataSetChanged();
        } else if ("recommend".equals(actionName)) {
            dismissProgressDialog();
        } else if ("joinTopic".equals(actionName)) {
            dismissProgressDialog();
        } else if ("getTopicInfo".equals(actionName)) {
            if (swipeRefreshLayout.isRefreshing())
                swipeRefreshLayout.setRefreshing(false);
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if ("getTopicInfo".equals(actionName)) {
            dynamicBox.showExceptionLayout();
        } else if ("getTopicReply".equals(actionName)) {
            // Ends the loading state without advancing the page id, so the next load-more asks for
            // the same page again.
            listView.completeLoadMore();
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if ("getTopicInfo".equals(actionName)) {
            dynamicBox.hideAll();
            topic = (Topic) object;
            // A null topic leaves the header and share fields untouched.
            if (topic != null) {
                shareTitle = topic.getTitle();
                shareTitleUrl = topic.getH5url();
                shareText = topic.getAbst();
                shareImageUrl = topic.getPicsrc().getMiddleUrl();
                setTopicData(topic);
            }
        } else if ("followTopic".equals(actionName)) {
            // Flips the collect state from the button's current selection.
            collectOption(!collectImageView.isSelected(), true);
        } else if ("praiseTopic".equals(actionName)) {
            // Shows one more than the count loaded with the topic. For example, 7 praises display
            // as "8个赞".
            praiseTextView.setText(topic.getPraisecnt() + 1 + "个赞");
        } else if ("submitTopicPost".equals(actionName)) {
            showToast("发布评论成功");
            TopicPost topicPost = (TopicPost) object;
            if (topicPost != null) {
                // A negative position means a top-level comment, which is handed to firstIndexOf.
                // Any other position adds the post to the reply list of the item at that position,
                // creating the list when it is missing.
                if (position < 0) {
                    topicPostAdapter.firstIndexOf(topicPost);
                } else {
                    TopicPost rootPost = (TopicPost) topicPostAdapter.getItem(position);
                    List<TopicPost> reply = rootPost.getReplypost();
                    if (reply == null) {
                        reply = new ArrayList<>();
                        rootPost.setReplypost(reply);
                    }
                    reply.add(topicPost);
                }
                topicPostAdapter.notifyDataSetChanged();
            }
            // Pre-increment, so a count of 4 shows as "回复 5" and the field keeps 5.
            replyTextView.setText("回复 " + ++totalCommentCnt);
        } else if ("deleteTopicPost".equals(actionName)) {
            totalCommentCnt--;
            replyTextView.setText("回复 " + totalCommentCnt);
            // deletePosition was recorded by deleteCommentData when the request was sent.
            topicPostAdapter.deleteDetail(deletePosition);
            topicPostAdapter.notifyDataSetChanged();
        } else if ("submitReportTopic".equals(actionName)) {
            showToast("举报成功");
        } else if (actionName.equals("getTopicReply")) {
            TopicReplyList topicReplyList = (TopicReplyList) object;
            if (topicReplyList != null) {
                listView.completeLoadMore();
                // The page id advances only after a page arrives, so the next load-more asks for
                // the following page. hasnext 0 stops further loading.
                topicPostAdapter.addPageid();
                if (topicReplyList.getHasnext() == 0)
                    listView.noMore();
                topicPostAdapter.addDetail(topicReplyList.getPost());
                topicPostAdapter.notifyDataSetChanged();
            }
        } else if ("praiseTopicPost".equals(actionName)) {
            // Uses the position saved by the praise callback. The adapter is notified by the
            // finish handler.
            TopicPost post = (TopicPost) topicPostAdapter.getItem(position);
            post.setIsPraise(true);
            post.setPraisecnt(post.getPraisecnt() + 1);
        } else if ("image".equals(actionName)) {
            // Pictures upload one at a time. Each reply removes the path just sent, keeps the
            // returned Pic, then either uploads the next path or submits the comment.
            picPathList.remove(0);
            String result = (String) object;
            Gson gson = new MyGsonBuilder().createGson();
            Pic pic = gson.fromJson(JsonResultHelper.getSuccessData(result, "picsrc"), Pic.class);
            updatePicList.add(pic);
            if (picPathList.size() > 0) {
                updatePic(picPathList.get(0));
            } else {
                // Joins every uploaded picsrc with commas. For three uploads this gives "p1,p2,p3"
                // once the trailing comma is dropped. At least one Pic was just added, so there is
                // always a comma to delete.
                StringBuilder sb = new StringBuilder();
                for (Pic updatePic : updatePicList) {
                    sb.append(updatePic.getPicsrc()).append(",");
                }
                sb.deleteCharAt(sb.length() - 1);
                provider.submitTopicPost(topicid, pid, comment, sb.toString());
            }
        } else if ("recommend".equals(actionName)) {
            showToast("分享成功");
        } else if ("joinTopic".equals(actionName)) {
            showToast("加入成功");
            addFriendImageView.setSelected(true);
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_act_hi_detail_add_friend: {
                // Every action here except sharing first passes loginVerify, and the request is
                // sent from onSuccessThen.
                BussinessHelper.loginVerify(this, new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        showProgressDialog("正在提交加入活动请求");
                        provider.joinTopic(topic.getFtid());
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
                break;
            }
            // The praise button stays disabled until handleActionFinish receives praiseTopic.
            case R.id.text_item_header_hi_detail_praise: {
                BussinessHelper.loginVerify(this, new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        praiseTextView.setEnabled(false);
                        provider.praiseTopic(topicid);
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
                break;
            }
            case R.id.text_item_header_hi_detail_reward: {
                BussinessHelper.loginVerify(this, new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        User user = topic.getUser();
                        Intent intent = new Intent(getContext(), RewardActivity.class);
                        intent.putExtra("nick", user.getNick());
                        intent.putExtra("avatar", user.getPicsrc().getIconBigUrl());
                        intent.putExtra("uid", user.getUid());
                        intent.putExtra("mid", topicid);
                        intent.putExtra("type", 2);
                        startActivityForResult(intent, 811);
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
                break;
            }
            case R.id.img_titlebar_hi_detail_collect:
                BussinessHelper.loginVerify(this, new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        // The button is disabled before the request. The tag supplies the first
                        // argument to followTopic.
                        collectImageView.setEnabled(false);
                        provider.followTopic(collectImageView.getTag().toString(), topicid);
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
                break;
            case R.id.img_titlebar_hi_detail_share: {
                showShareDialog(false);
                break;
            }
            default:
                break;
        }
    }

    @Override
    protected void sendCommentData(String mComment,String mPid,int mPosition) {
        showProgressDialog("正在提交评论信息");
        comment=mComment;
        pid=mPid;
        position=mPosition;
        if (picPathList != null && picPathList.size() > 0)
            updatePic(picPathList.get(0));
        else {
            provider.submitTopicPost(topicid, pid, comment, "");
        }
    }

    @Override
    protected void deleteCommentData(int position, String pid) {
        showProgressDialog("正在提交删除评论的请求");
        provider.deleteTopicPost(pid);
        // Recorded so the deleteTopicPost success branch knows which row to remove.
        deletePosition = position;
    }

    @Override
    protected void sendInformRequest(String inform) {
        showProgressDialog("正在提交举报的请求");
        provider.submitReportTopic(topicid, "0", inform);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Picture picks returned under request code 2015 are added to the pending paths, and the
        // keyboard is reopened so writing can continue.
        if (resultCode == Activity.RESULT_OK
                && requestCode == 2015) {
            if (data != null) {
                ArrayList<String> list = data.getExtras()
                        .getStringArrayList("select_result");
                addPicPath(list);
                BussinessHelper.showSoftKeyboard(getContext());
            }
        }
    }

    @Override
    protected void shareDynamic() {
        // The dialog is closed in handleActionFinish for recommend, and success shows a toast.
        showProgressDialog("正在提交信息");
        provider.recommend(topicid, 6);
    }
}
