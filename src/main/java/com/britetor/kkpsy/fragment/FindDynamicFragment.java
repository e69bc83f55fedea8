/*
 * A social feed screen that pages user posts into a list, with a header strip of recommended users
 * above them. initData sets the layout and creates the adapter and ApiProvider, and the other
 * methods rely on both already existing. loadDataAndFillView and the refresh and load-more
 * listeners all call getUsersfeed with the adapter's current page. Results come back by API name
 * through handleActionSuccess, handleActionError and handleActionFinish. Praise, comment, repost,
 * reward and follow taps first store the tapped view in tmpView; the success handler then reads
 * that view's tags to update the matching FeedInfo and the view itself.
 */
package com.britetor.kkpsy.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.support.v4.app.FragmentActivity;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.SpannableStringBuilder;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.britetor.kkpsy.MainApplication;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.ArticleActivity;
import com.britetor.kkpsy.activity.GameInfoDetailActivity;
import com.britetor.kkpsy.activity.HiDetailActivity;
import com.britetor.kkpsy.activity.HiHomeActivity;
import com.britetor.kkpsy.activity.MainActivity;
import com.britetor.kkpsy.activity.RewardActivity;
import com.britetor.kkpsy.activity.TaDetailActivity;
import com.britetor.kkpsy.activity.TouchViewPagerActivity;
import com.britetor.kkpsy.adapter.DynamicAdapter;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.DownloadManager;
import com.britetor.kkpsy.model.Comment;
import com.britetor.kkpsy.model.FeedInfo;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.model.Master;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.model.Praise;
import com.britetor.kkpsy.model.Reward;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.model.Userfeeds;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.britetor.kkpsy.view.SendCommentDialog;
import com.liu.mframe.base.LazyFragment;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.common.RewardListener;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;

import java.util.ArrayList;
import java.util.List;

public class FindDynamicFragment extends LazyFragment {

    /**
     * Its spinner is switched on shortly after the first load and switched off in
     * handleActionFinish, but only when a page-1 feed request ends.
     */
    private SwipeRefreshLayout swipeRefreshLayout;

    private LoadMoreListView listView;
    private View headerView;
    private LinearLayout recommendUserLinearLayout;
    private DynamicAdapter adapter;
    private ApiProvider provider;
    private FragmentActivity activity;
    /**
     * The view tapped most recently for praise, comment, repost, reward or follow. The result
     * handlers read its uid, ufid and position tags and change its state, so it must be set before
     * any such request starts. A newer tap overwrites it.
     */
    private View tmpView;

    private ImageView recommendImageView;

    private TextView recommendTextView;

    /**
     * Created on first use in showSendComment and reused after that.
     */
    private SendCommentDialog sendCommentDialog;

    @Override
    public void initViewFromXML() {
        // These views are looked up in the activity's view hierarchy, not under a fragment root,
        // so the fragment layout must already be attached when this runs.
        this.swipeRefreshLayout = (SwipeRefreshLayout) getActivity().findViewById(R.id.swipeRefreshlayout_frg_find_dynamic);
        this.listView = (LoadMoreListView) getActivity().findViewById(R.id.listview_frg_find_dynamic);
        // The header holds the recommended-user strip. recommendUser fills it, and its image and
        // text stay hidden until that happens.
        this.headerView = View.inflate(getContext(), R.layout.header_frg_find_dynamic, null);

        this.recommendUserLinearLayout = (LinearLayout) headerView.findViewById(R.id.lin_header_frg_find_dynamic);
        this.recommendImageView = (ImageView) headerView.findViewById(R.id.img_header_frg_find_dynamic);
        this.recommendTextView = (TextView) headerView.findViewById(R.id.text_header_frg_find_dynamic);
        // The header is added here, before loadDataAndFillView sets the adapter, which is the
        // order older ListView releases require.
        this.listView.addHeaderView(headerView);
    }

    @Override
    public void initData() {
        this.setContent(R.layout.fragment_find_dynamic);

        this.activity = getActivity();
        this.adapter = new DynamicAdapter(activity);
        // The fragment is passed as the callback target, so this provider's results arrive in the
        // handleAction methods below.
        this.provider = new ApiProvider(activity, this);
    }

    @Override
    public void loadDataAndFillView() {
        // 延迟显示刷新
        swipeRefreshLayout.postDelayed(new Runnable() {
            @Override
            public void run() {
                swipeRefreshLayout.setRefreshing(true);
            }
        }, 100);

        listView.setAdapter(adapter);
        // The first request uses whatever page the adapter starts on.
        provider.getUsersfeed(adapter.getPage());
    }

    @Override
    public void initListener() {
        this.swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                // Refresh goes back to page 1 and calls listView.unDo. Because the page is 1,
                // handleActionFinish stops the spinner when this request ends.
                adapter.setPage(1);
                provider.getUsersfeed(adapter.getPage());
                listView.unDo();
            }
        });

        this.listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {

            @Override
            public void onLoadMore() {
                // The page moves forward before the request is sent. If the request fails,
                // handleActionError moves it back: for example, 3 becomes 2, so the next load-more
                // asks for page 3 again.
                adapter.addPage();
                provider.getUsersfeed(adapter.getPage());
            }
        });

        this.adapter.setListener(new DynamicAdapter.DynamicListener() {
            @Override
            public void onPraiseClick(View view) {
                // The view is kept because both the login callback and the later praiseFeed
                // success handler read its uid, ufid and position tags.
                tmpView = view;
                BussinessHelper.loginVerify(getActivity(), new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        // The dialog is dismissed in handleActionFinish for praiseFeed, whether
                        // the request succeeded or failed.
                        showProgressDialog("");
                        provider.praiseFeed(tmpView.getTag(R.id.uid).toString(), tmpView.getTag(R.id.ufid).toString());
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
            }

            @Override
            public void onCommentClick(View view) {
                tmpView = view;
                BussinessHelper.loginVerify(getActivity(), new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        // The comment target is not captured here. The dialog's send listener
                        // reads tmpView at send time.
                        showSendComment();
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });

            }

            @Override
            public void onContentClick(View view) {
                // The type tag chooses where to go. 2 opens HiHomeActivity with an int forumid. 3
                // opens TaDetailActivity with the uid. 4 opens GameInfoDetailActivity with gid and
                // name. 5, 6 and 10 open HiDetailActivity with topicid. 7 opens ArticleActivity
                // with aid. Any other type does nothing. A null type tag throws when it is
                // unboxed.
                int type = (int) view.getTag(R.id.type);
                if (type == 2) {
                    // Only this branch reads the mid tag as an int. The other branches call
                    // toString on it.
                    int forumid = (int) view.getTag(R.id.mid);
                    Intent intent = new Intent(getActivity(), HiHomeActivity.class);
                    intent.putExtra("forumid", forumid);
                    startActivity(intent);
                } else if (type == 3) {
                    String uid = view.getTag(R.id.mid).toString();
                    Intent intent = new Intent(getContext(), TaDetailActivity.class);
                    intent.putExtra("INTENT_KEY", uid);
                    startActivity(intent);
                } else if (type == 4) {
                    Intent intent = new Intent(getContext(), GameInfoDetailActivity.class);
                    intent.putExtra("gid", view.getTag(R.id.mid).toString());
                    intent.putExtra("name", view.getTag(R.id.title_id).toString());
                    startActivity(intent);
                } else if (type == 5) {
                    Intent intent = new Intent(getActivity(), HiDetailActivity.class);
                    intent.putExtra("topicid", view.getTag(R.id.mid).toString());
                    getActivity().startActivity(intent);
                } else if (type == 6) {
                    Intent intent = new Intent(getActivity(), HiDetailActivity.class);
                    intent.putExtra("topicid", view.getTag(R.id.mid).toString());
                    getActivity().startActivity(intent);
                } else if (type == 7) {
                    Intent intent = new Intent(getActivity(), ArticleActivity.class);
                    intent.putExtra("aid", view.getTag(R.id.mid).toString());
                    getActivity().startActivity(intent);
                } else if (type == 10) {
                    Intent intent = new Intent(getActivity(), HiDetailActivity.class);
                    intent.putExtra("topicid", view.getTag(R.id.mid).toString());
                    getActivity().startActivity(intent);
                }
            }

            @Override
            public void onImageViewClick(int position, int index) {
                // Collects the original-size URL of each image in its list order and opens the
                // pager at index. A feed with no images, or a null image list, opens nothing.
                FeedInfo feedInfo = (FeedInfo) adapter.getItem(position);
                List<Pic> pics = feedInfo.getUserfeed().getImages();
                if (pics != null && pics.size() > 0) {
                    ArrayList<String> picPath = new ArrayList<String>();
                    for (Pic pic : pics) {
                        picPath.add(pic.getOrigUrl());
                    }
                    Intent intent = new Intent(getContext(), TouchViewPagerActivity.class);
                    intent.putExtra("index", index);
                    intent.putStringArrayListExtra("imageUrlList", picPath);
                    startActivity(intent);
                }
            }

            @Override
            public void onRepostFeedClick(View view) {
                tmpView = view;
                BussinessHelper.loginVerify(getActivity(), new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        showProgressDialog("");
                        provider.repostFeed(tmpView.getTag(R.id.uid).toString(), tmpView.getTag(R.id.ufid).toString());
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
            }

            @Override
            public void onRewardFeedClick(View view) {
                tmpView = view;
                BussinessHelper.loginVerify(getActivity(), new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        // Users cannot reward their own feed: when the row's uid equals the stored
                        // UID, the reward view is simply hidden. Otherwise RewardActivity receives
                        // the nick, avatar, uid, the ufid as mid, the row position and type 3.
                        String uid = tmpView.getTag(R.id.uid).toString();
                        String mUid = PreferenceHelper.getString("UID", "");
                        if (mUid.equals(uid)) {
                            tmpView.setVisibility(View.GONE);
                        } else {
                            Intent intent = new Intent(getContext(), RewardActivity.class);
                            intent.putExtra("nick", tmpView.getTag(R.id.title_id).toString());
                            intent.putExtra("avatar", tmpView.getTag(R.id.avatar_id).toString());
                            intent.putExtra("uid", tmpView.getTag(R.id.uid).toString());
                            intent.putExtra("mid", tmpView.getTag(R.id.ufid).toString());
                            intent.putExtra("position", (int) tmpView.getTag(R.id.position));
                            intent.putExtra("type", 3);

                            Activity activity = getActivity();
                            // Only when the host is MainActivity is the reward started for a
                            // result with request code 811. That is the same host on which
                            // initListener registers the RewardListener that updates the feed row.
                            // In any other host, a plain startActivity is used.
                            if (activity instanceof MainActivity) {
                                MainActivity mainActivity = (MainActivity) activity;
                                mainActivity.startActivityForResult(intent, 811);
                            } else {
                                startActivity(intent);
                            }
                        }

                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
            }

            @Override
            public void onVoidePlayClick(ImageView voiceView,View lenView) {
                // Rather than playing at once, this installs a click listener on voiceView. On
                // click, it swaps in the animated drawable, starts it, and has DownloadManager
                // fetch and play the path stored in the view's tag. When playback completes, it
                // stops the animation and restores the static icon.
                voiceView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        voiceView.setImageResource(R.drawable.anim_void_play);
                        // This cast requires anim_void_play to inflate as an AnimationDrawable.
                        final AnimationDrawable anim = (AnimationDrawable) voiceView.getDrawable();
                        anim.start();

                        DownloadManager.downPlayFile((String) voiceView.getTag(), activity, new MediaPlayer.OnCompletionListener() {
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
            public void onActionClick(View view) {
                tmpView = view;
                // Unlike the header's follow button, this path calls followUser directly. The
                // followuser success handler then uses this view's position tag to update its feed
                // row.
                followUser((int) tmpView.getTag(R.id.action), tmpView.getTag(R.id.uid).toString());
            }
        });

        // 打赏成功后更新对应动态的打赏信息
        Activity activity = getActivity();
        // The listener is registered only when the host is MainActivity. On success it adds mNum
        // to the feed's total, puts a Reward for the current user at the head of the reward list
        // (or creates the list), and redraws.
        if (activity instanceof MainActivity) {
            ((MainActivity) activity).setRewardListener(new RewardListener() {
                @Override
                public void rewardSuccess(int position, int mNum) {
                    FeedInfo worksInfo = (FeedInfo) adapter.getItem(position);
                    worksInfo.addTotalReward(mNum);
                    Reward mReward = new Reward();
                    mReward.setNum(mNum);
                    MainApplication application = (MainApplication) getActivity().getApplication();
                    User user = application.getUserInfo();
                    mReward.setUser(user);

                    List<Reward> mRewardList = worksInfo.getReward();
                    if (mRewardList != null) {
                        mRewardList.add(0, mReward);
                    } else {
                        mRewardList = new ArrayList<Reward>();
                        mRewardList.add(mReward);
                        worksInfo.setReward(mRewardList);
                    }
                    adapter.notifyDataSetChanged();
                }
            });
        }

    }
    /**
     * Rebuilds the header strip from scratch on every feed result: old rows are removed and one
     * row is inflated per Master, so the strip always shows the latest page's masters. An empty
     * list still shows the header image and text with no rows, and a null list throws at size().
     */
    private void recommendUser(List<Master> mList) {

        recommendImageView.setVisibility(View.VISIBLE);
        recommendTextView.setVisibility(View.VISIBLE);
        recommendUserLinearLayout.removeAllViews();


        int mLen = mList.size();

        for (int j = 0; j < mLen; j++) {
            Master master = mList.get(j);

            View itemView = View.inflate(getContext(), R.layout.header_frg_find_dynamic_item, null);
            ImageView avatarImageView = (ImageView) itemView.findViewById(R.id.img_header_frg_find_dynamic_item_avatar);
            ImageView sexImageView = (ImageView) itemView.findViewById(R.id.img_header_frg_find_dynamic_item_sex);
            TextView nameTextView = (TextView) itemView.findViewById(R.id.text_header_frg_find_dynamic_item_name);
            TextView attentionTextView = (TextView) itemView.findViewById(R.id.text_header_frg_find_dynamic_item_attention);
            TextView fanTextView = (TextView) itemView.findViewById(R.id.text_header_frg_find_dynamic_item_fan);
            TextView publicTextView = (TextView) itemView.findViewById(R.id.text_header_frg_find_dynamic_item_public);
            LinearLayout gameLinearLayout = (LinearLayout) itemView.findViewById(R.id.lin_header_frg_find_dynamic_item_game);
            TextView actionTextView = (TextView) itemView.findViewById(R.id.text_header_frg_find_dynamic_item_action);
            View line = itemView.findViewById(R.id.line_header_frg_find_dynamic_item);

            final User user = master.getUser();

            // The row's uid tag is read back in the click handler to open that user's profile.
            itemView.setTag(R.id.uid, user.getUid());
            itemView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String uid= v.getTag(R.id.uid).toString();
                    Intent intent = new Intent(getContext(), TaDetailActivity.class);
                    intent.putExtra("INTENT_KEY", uid);
                    startActivity(intent);
                }
            });

            ImageViewLoader.loadImageCircle(getActivity(), avatarImageView, user.getPicsrc().getHotTopicPicUrl(), R.mipmap.default_avatar);
            sexImageView.setVisibility(View.VISIBLE);
            // Sex 1 and 2 get their icons. Any other value hides the icon rather than leaving the
            // previous image.
            if (user.getSex() == 1) {
                sexImageView.setImageResource(R.mipmap.man_icon);
            } else if (user.getSex() == 2) {
                sexImageView.setImageResource(R.mipmap.woman_icon);
            } else {
                sexImageView.setVisibility(View.GONE);
            }

            // Icons are appended after the nick: the grade badge first if grade > 0, then one
            // title icon for each non-zero type. For example, grade 3 with types ["0","2"] gives
            // [getV(3), getTitle(2)]. A non-numeric type string throws in parseInt.
            ArrayList<Integer> iconArray = new ArrayList<>();

            int grade = user.getGrade();
            if (grade > 0) {
                int resId = BussinessHelper.getV(grade);
                iconArray.add(resId);
            }

            List<String> type = master.getType();
            for (String s : type) {
                int t = Integer.parseInt(s);
                if (t != 0) {
                    iconArray.add(BussinessHelper.getTitle(t));
                }
            }
            SpannableStringBuilder span = BussinessHelper.insertDrawable(getActivity(), user.getNick(), iconArray);
            nameTextView.setText(span);

            attentionTextView.setText(master.getFollowusercnt() + "关注");
            fanTextView.setText(master.getFansusercnt() + "粉丝");
            publicTextView.setText("发布" + master.getTopiccnt());

            // Each row is freshly inflated, so its game strip starts empty and needs no clearing.
            List<Game> games = master.getGames();
            if (games != null) {
                gameLinearLayout.setVisibility(View.VISIBLE);
                // At most 6 logos are shown, each 16 dp square with a 5 dp right margin. For
                // example, 9 games show only the first 6.
                int len=games.size();

                if(len>6){
                    len=6;
                }

                int dip=CommonFuncationHelper.dip2px(getActivity(), 16);
               int margin=CommonFuncationHelper.dip2px(getActivity(), 5);
                for (int i=0;i<len;i++) {
                    Game game = games.get(i);
                    ImageView imageView = new ImageView(getActivity());
                    ImageViewLoader.loadImageRound(getActivity(), imageView, game.getLogopic().getHotTopicAvatarUrl(), 4);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(dip, dip);
                    params.setMargins(0, 0, margin, 0);
                    gameLinearLayout.addView(imageView, params);
                }
            } else {
                gameLinearLayout.setVisibility(View.GONE);
            }

            // The uid tag is set whether or not the user is already followed. Action 1 and
            // position -1 are set only on the follow button; -1 tells the followuser success
            // handler there is no feed row to update.
            actionTextView.setTag(R.id.uid, user.getUid());
            // An already-followed user gets a disabled button with no click listener.
            if (master.getIsfollow() == 1) {
                actionTextView.setText("已关注");
                actionTextView.setEnabled(false);
            } else {
                actionTextView.setText("+关注");
                actionTextView.setEnabled(true);
                actionTextView.setTag(R.id.action, 1);
                actionTextView.setTag(R.id.position, -1);
                actionTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        tmpView = view;

                        // Following from the header requires login; followUser runs only in the
                        // success callback, with the tags of the button that was tapped.
                        BussinessHelper.loginVerify(getActivity(), new LoginSucessCallback() {
                            @Override
                            public void onSuccessThen() {
                                followUser((int) tmpView.getTag(R.id.action), tmpView.getTag(R.id.uid).toString());
                            }

                            @Override
                            public void initUserAndrefreshView() {

                            }
                        });

                    }
                });

            }
            // Only the last row hides its divider. INVISIBLE keeps the space the line takes up.
            if (j == mLen - 1) {
                line.setVisibility(View.INVISIBLE);
            }
            this.recommendUserLinearLayout.addView(itemView);
        }
    }

    /**
     * The progress dialog opened here is dismissed in handleActionFinish for followuser, whether
     * the request succeeded or failed.
     */
    private void followUser(int action, String uid) {
        showProgressDialog("");
        provider.followuser(action, uid, null);
    }

    @Override
    public void handleActionSuccess(String apiName, Object result) {
        // Every branch except userFeeds acts on tmpView, so these results apply to the most
        // recently tapped view.
        if ("userFeeds".equals(apiName)) {
            Userfeeds userfeeds = (Userfeeds) result;
            // The load-more footer is reset on every page, even for a null result. hasnext 0
            // then stops further loading.
            this.listView.completeLoadMore();
            if (userfeeds != null) {
                if (userfeeds.getHasnext() == 0) {
                    this.listView.noMore();
                }
                // This runs for every page, so each load-more also rebuilds the header from that
                // page's masters.
                recommendUser(userfeeds.getMaster());
                adapter.addFeeds(userfeeds.getUserfeed());
                adapter.notifyDataSetChanged();
            }
        } else if ("followuser".equals(apiName)) {
            // The tapped button is disabled and relabelled. A position of 0 or more marks a feed
            // row, whose FeedInfo is also updated; header buttons carry -1 and skip that step.
            tmpView.setEnabled(false);
            if (tmpView instanceof TextView) {
                ((TextView) tmpView).setText("已关注");
            }
            int position = (int) tmpView.getTag(R.id.position);
            if (position >= 0) {
                FeedInfo feedInfo = (FeedInfo) adapter.getItem(position);
                feedInfo.setReverse(1);
            }
        } else if ("praiseFeed".equals(apiName)) {
            // A null result changes nothing. Otherwise the row is marked praised and the view
            // disabled. A new list always takes the praise, but an existing list takes it only if
            // it carries a user.
            Praise mPraise = (Praise) result;
            if (mPraise != null) {
                tmpView.setEnabled(false);

                int position = (int) tmpView.getTag(R.id.position);
                FeedInfo feedInfo = (FeedInfo) adapter.getItem(position);
                feedInfo.setIsPraise(true);

                List<Praise> mPraiseList = feedInfo.getPraise();

                if (mPraiseList == null) {
                    mPraiseList = new ArrayList<Praise>();
                    mPraiseList.add(mPraise);
                    feedInfo.setPraise(mPraiseList);
                    adapter.notifyDataSetChanged();
                } else {
                    if (mPraise.getUser() != null) {
                        mPraiseList.add(0, mPraise);
                        adapter.notifyDataSetChanged();
                    }
                }
            }
        }
        else if ("submitFeedComment".equals(apiName)) {
            // A new comment goes to index 0, so the newest comment appears first. A null result
            // leaves the row unchanged.
            Comment comment = (Comment) result;
            if (comment != null) {
                int position = (int) tmpView.getTag(R.id.position);
                FeedInfo feedInfo = (FeedInfo) adapter.getItem(position);

                List<Comment> list = feedInfo.getComment();
                if (list == null) {
                    list = new ArrayList<Comment>();
                    list.add(comment);
                    feedInfo.setComment(list);
                } else {
                    list.add(0, comment);
                }
                adapter.notifyDataSetChanged();
            }

        } else if ("repostFeed".equals(apiName)) {

            // Unlike the praise and comment branches, this branch never looks at result. It only
            // marks the row at the view's position as reposted and disables the view.
            int position = (int) tmpView.getTag(R.id.position);
            FeedInfo feedInfo = (FeedInfo) adapter.getItem(position);
            feedInfo.setIsrepost(1);

            tmpView.setEnabled(false);
            if (tmpView instanceof TextView) {
                ((TextView) tmpView).setText("已转发");
            }
        }
    }

    @Override
    public void handleActionError(String apiName, Object result) {
        // The base handling runs first; the feed-specific page rollback comes after it.
        super.handleActionError(apiName, result);
        // A failed load-more resets the footer and steps the page back, so the same page is asked again.
        if ("userFeeds".equals(apiName) && adapter.getPage() > 1) {
            adapter.setPage(adapter.getPage() - 1);
            this.listView.completeLoadMore();
        }
    }

    @Override
    public void handleActionFinish(String apiName, Object result) {
        if ("userFeeds".equals(apiName)) {
            // Only page-1 requests (the first load or a refresh) stop the spinner; load-more pages
            // never started it.
            if (adapter.getPage() == 1) {
                swipeRefreshLayout.setRefreshing(false);
            }
        } else if ("followuser".equals(apiName)) {
            // Each of the four action requests opened a progress dialog before sending, and each
            // one is dismissed here.
            dismissProgressDialog();
        } else if ("praiseFeed".equals(apiName)) {
            dismissProgressDialog();
        } else if ("submitFeedComment".equals(apiName)) {
            dismissProgressDialog();
        } else if ("repostFeed".equals(apiName)) {
            dismissProgressDialog();
        }
    }

    protected void showSendComment() {
        // The dialog is built once and its listener is fixed then. Because the listener reads
        // tmpView when sending, a reused dialog comments on whichever row was tapped last.
        if (sendCommentDialog == null) {
            sendCommentDialog = new SendCommentDialog(getActivity());
            sendCommentDialog.setSendCommentListener(new SendCommentDialog.SendCommentListener() {
                @Override
                public void sendComment(String content, String pid, int imageId) {
                    if (tmpView != null) {
                        showProgressDialog("");
                        // Only content is used from the dialog; pid and imageId are ignored. The
                        // reply comes back as submitFeedComment in handleActionSuccess.
                        provider.submitFeedComment(tmpView.getTag(R.id.uid).toString(), tmpView.getTag(R.id.ufid).toString(), content);
                    }
                }

                @Override
                public void onClickPic() {
                }
            });
            sendCommentDialog.create();
        }
        // The dialog is shown with the same arguments every time, whether it was just created or
        // reused.
        sendCommentDialog.show("回复", "0", 0, false);
    }

}
