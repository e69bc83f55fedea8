/*
 * Shows one article, identified by the "aid" intent extra, as a scrolling list: the article body
 * is a list header and the comments are the rows below it. A successful getArticleInfo result
 * stores the Article in mArticleDetail, seeds the comment rows and calls fillData. fillData fills
 * the header, then posts a runnable that builds the body view and sends message 1, and messageHand
 * swaps that body in and loads its images. The collect, follow, useful and comment actions first
 * pass a login check, then call the ApiProvider. The handle* callbacks pick up each outcome by its
 * action-name string and update the screen and the shared flags.
 */
package com.britetor.kkpsy.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.britetor.kkpsy.MainApplication;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.helper.GlobalHelper;
import com.britetor.kkpsy.model.Article;
import com.britetor.kkpsy.model.ArticleCommentList;
import com.britetor.kkpsy.model.Comment;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.provider.DBProvider;
import com.britetor.kkpsy.view.CircleImageView;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;
import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * Provider results reach this class only through handleActionSuccess, handleActionError and
 * handleActionFinish, matched on action-name strings such as "getArticleInfo", so a new request
 * needs its own branch there.
 */
@Deprecated
public class ArticleDetailActivity extends BaseActivity {
    /**
     * Built on the first call to showCommentDialog and reused, with its listeners, on every later
     * tap.
     */
    private Dialog commentDialog;
    private LayoutInflater inflater;
    /**
     * 标题相关
     **/
    private ImageView img_back;
    /**
     * 文章头部所有
     **/
    private TextView tv_title, tv_createtime, tv_usefulcnt, tv_viewcnt, tv_rewardcnt, tv_authorname, tv_gamename, tv_useful_bottom, tv_gamefocus;
    private ImageView img_collect, img_reward, img_gameicon, img_comments, img_usefull, img_authoricon, img_openordown, img_share;
    private RelativeLayout rel_boxparent, rel_game;
    private TextView tv_commentcnt;
    /**
     * 评论内容
     **/
    private EditText ed_comment;
    /**
     * Its first row is headerview, which holds the whole article body, and every row after it is a
     * comment from commentData.
     */
    private LoadMoreListView listView;
    private SwipeRefreshLayout swipeRefreshLayout;
    private LinearLayout lin_relart;
    private LinearLayout lin_content, lin_reward;
    /**
     * The adapter reads this list directly, so any change followed by notifyDataSetChanged shows
     * up at once. It is replaced on each article load, appended to by load-more, and a newly sent
     * comment is inserted at index 0.
     */
    private List<Comment> commentData = new ArrayList<>();
    private BaseAdapter<Comment> adapter;
    private View headerview;
    /**
     * Sent with every article, comment, collect and useful request made from this screen.
     */
    private String mAid;
    private ApiProvider provider;
    /**
     * Stays null if the user was not logged in at start; the initUserAndrefreshView login
     * callbacks fill it in later.
     */
    private User mUserinfo;
    private DynamicBox dynamicBox;
    /**
     * Null until the first successful getArticleInfo. Listeners that read it depend on
     * setViewEnable(false) keeping their controls off until fillData turns them on.
     */
    private Article mArticleDetail;
    private DBProvider dbProvider;
    private boolean isdianzan;
    /**
     * Built off the current message by the runnable that fillData posts, then attached by
     * messageHand; onDestroy releases it.
     */
    private LinearLayout contentview;
    /**
     * Parallel to imageUrls: the view at index i shows the URL at index i. drawContext fills both
     * lists, and messageHand relies on that pairing.
     */
    private List<ImageView> imageViews = new ArrayList<>();
    private List<String> imageUrls = new ArrayList<>();
    /**
     * Next comment page to request. It is reset to 1 on each article load and advanced only while
     * the server reports hasnext as non-zero.
     */
    private int pageid = 1;
    /**
     * Belongs to the comment dialog; the subArticleComment success branch reads the sent text back
     * from it.
     */
    private EditText ed_diacomment;

    /**
     * fillData uses this one pattern both to parse and to format createtime. Parsing reads only
     * the leading year-month-day, so a value with a trailing time part comes out as the date
     * alone.
     */
    private SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

    @Override
    public void initViewFromXML() {
        inflater = LayoutInflater.from(this);
        setContent(R.layout.activity_article);
        setTitelBar(R.layout.titlebar_article);
        ed_comment = (EditText) findViewById(R.id.ed_act_artcle_comment);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshlayout_act_artcle);
        listView = (LoadMoreListView) findViewById(R.id.listview_act_artcle);
        // Inflated without a parent so it can be added as a list header; the fields found through
        // it live in the scrolling header, and the rest live in the fixed activity layout.
        headerview = inflater.inflate(R.layout.artcle_detail_content, null);
        lin_content = (LinearLayout) headerview.findViewById(R.id.linear_content);
        lin_relart = (LinearLayout) headerview.findViewById(R.id.lin_act_articledetail_relart);
        rel_game = (RelativeLayout) headerview.findViewById(R.id.rel_act_articledetail_game);
        tv_authorname = (TextView) headerview.findViewById(R.id.text_act_articledetail_authorname);
        tv_createtime = (TextView) headerview.findViewById(R.id.text_act_articledetail_createtime);
        tv_title = (TextView) headerview.findViewById(R.id.text_act_articledetail_title);
        tv_gamefocus = (TextView) headerview.findViewById(R.id.text_act_articledetail_focus);
        tv_viewcnt = (TextView) headerview.findViewById(R.id.text_act_articledetail_viewcnt);
        tv_usefulcnt = (TextView) headerview.findViewById(R.id.text_act_articledetail_usefulcnt);
        tv_rewardcnt = (TextView) headerview.findViewById(R.id.text_act_articledetail_rewardcnt);
        img_reward = (ImageView) headerview.findViewById(R.id.img_act_articledetail_reward);
        lin_reward = (LinearLayout) headerview.findViewById(R.id.linear_act_artcledetail_reward);
        img_gameicon = (ImageView) headerview.findViewById(R.id.img_act_articledetail_gameicon);
        img_authoricon = (ImageView) headerview.findViewById(R.id.img_act_articledetail_authoricon);
        tv_gamename = (TextView) headerview.findViewById(R.id.text_act_articledetail_gamename);
        img_collect = (ImageView) findViewById(R.id.img_act_artcle_collect);
        img_back = (ImageView) findViewById(R.id.img_titlebar_back);
        tv_useful_bottom = (TextView) findViewById(R.id.text_act_articledetail_bottom_userful);
        img_comments = (ImageView) findViewById(R.id.img_titlebar_artcle_comments);
        img_share = (ImageView) findViewById(R.id.img_titlebar_artcle_share);
        img_openordown = (ImageView) findViewById(R.id.img_act_artcle_opengame);
        img_usefull = (ImageView) findViewById(R.id.img_act_artcle_usefull);
        rel_boxparent = (RelativeLayout) findViewById(R.id.rel_act_articledetail_boxparent);
        tv_commentcnt = (TextView) findViewById(R.id.text_titlebar_artcle_commentcnt);
        // Added here, before loadDataAndFillView gives the list its adapter.
        listView.addHeaderView(headerview);
        // Puts loading and exception overlays on rel_boxparent; the exception layout's click
        // retries the article load in initListener.
        dynamicBox = new DynamicBox(this, rel_boxparent);
    }

    @Override
    public void initData() {
        // The starting intent must carry an "aid" string extra, because getExtras() is
        // dereferenced directly; fillRelArt opens this same screen that way.
        mAid = getIntent().getExtras().getString("aid");
        inflater = LayoutInflater.from(this);
        provider = new ApiProvider(this, this);
        dbProvider = DBProvider.getinstance(this);
        // Copies the logged-in user only when the stored ISLOGIN flag is true.
        if (PreferenceHelper.getBoolean("ISLOGIN", false)) {
            mUserinfo = ((MainApplication) getApplication()).getUserInfo();
        }
    }

    @Override
    public void loadDataAndFillView() {
        // Controls stay off until fillData turns them back on, because their listeners read
        // mArticleDetail.
        setViewEnable(false);
        provider.getArticleInfo(mAid);
        dynamicBox.showLoadingLayout();
        // Wraps commentData itself rather than a copy, so the handle* methods change rows by
        // editing that list.
        adapter = new BaseAdapter<>(commentData);
        adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            @Override
            public View getView(final int position, View convertView, ViewGroup parent) {
                Holder holder = null;
                // every row is inflated anew, recycled views are not reused
                if (true) {
                    holder = new Holder();
                    convertView = inflater.inflate(R.layout.item_artcledetail_comment, parent, false);
                    holder.imageView = (CircleImageView) convertView.findViewById(R.id.img_item_artcle_comment_usericon);
                    holder.tv_content = (TextView) convertView.findViewById(R.id.text_item_artcle_comment_content);
                    holder.tv_name = (TextView) convertView.findViewById(R.id.text_item_artcle_comment_username);
                    holder.tv_time = (TextView) convertView.findViewById(R.id.text_item_artcle_comment_createtime);
                    convertView.setTag(holder);
                    AutoUtils.autoSize(convertView);
                } else {
                    holder = (Holder) convertView.getTag();
                }
                // Comment text is rendered from HTML, while the name and time are plain text.
                holder.tv_content.setText(Html.fromHtml(commentData.get(position).getContent()));
                holder.tv_name.setText(commentData.get(position).getUser().getNick());
                holder.tv_time.setText(commentData.get(position).getCreatetime());
                // Tapping either the name or the avatar opens PersonCenterActivity with that row's
                // User under "user_info"; position is the final parameter captured by both
                // listeners.
                holder.tv_name.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ArticleDetailActivity.this, PersonCenterActivity.class);
                        intent.putExtra("user_info", commentData.get(position).getUser());
                        startActivity(intent);
                    }
                });
                holder.imageView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        Intent intent = new Intent(ArticleDetailActivity.this, PersonCenterActivity.class);
                        intent.putExtra("user_info", commentData.get(position).getUser());
                        startActivity(intent);
                    }
                });
                ImageViewLoader.loadImageCircle(ArticleDetailActivity.this, holder.imageView, commentData.get(position).getUser().getPicsrc().getIconSmallUrl(), R.mipmap.default_avatar);
                return convertView;
            }

            class Holder {
                CircleImageView imageView;
                TextView tv_name, tv_time, tv_content;
            }
        });
        listView.setAdapter(adapter);
    }

    @Override
    public void initListener() {
        // The exception overlay doubles as a retry button that shows loading again and repeats the
        // article request.
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                dynamicBox.showLoadingLayout();
                provider.getArticleInfo(mAid);
            }
        });
        // Disabling the button for 2000 ms swallows repeated taps. The useful, follow and collect
        // buttons below use the same pattern.
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareDialog();
                img_share.setEnabled(false);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        img_share.setEnabled(true);
                    }
                }, 2000);

            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        img_usefull.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img_usefull.setEnabled(false);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        img_usefull.setEnabled(true);
                    }
                }, 2000);
                // onSuccessThen performs the action once login is confirmed.
                // initUserAndrefreshView reloads mUserinfo, which the subArticleComment success
                // branch later reads.
                BussinessHelper.loginVerify(ArticleDetailActivity.this, new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        provider.addUsefulcnt(mAid);
                    }

                    @Override
                    public void initUserAndrefreshView() {
                        mUserinfo = ((MainApplication) getApplication()).getUserInfo();
                    }
                });
            }
        });

        // The inline field acts only as a trigger: on ACTION_DOWN it opens the comment dialog
        // after the login check. Returning false lets the EditText still handle the touch.
        ed_comment.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                if (motionEvent.getAction() == MotionEvent.ACTION_DOWN) {
                    BussinessHelper.loginVerify(ArticleDetailActivity.this, new LoginSucessCallback() {
                        @Override
                        public void onSuccessThen() {
                            showCommentDialog();
                            ed_comment.clearFocus();
                        }

                        @Override
                        public void initUserAndrefreshView() {
                            mUserinfo = ((MainApplication) getApplication()).getUserInfo();
                        }
                    });
                }
                return false;
            }
        });

        // A pull refreshes the whole article. The success branch then resets pageid to 1 and
        // replaces the comment rows.
        swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                provider.getArticleInfo(mAid);
                listView.unDo();
            }
        });

        rel_game.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(ArticleDetailActivity.this, GameInfoDetailActivity.class);
                intent.putExtra("gid", mArticleDetail.getGame().getGid()).putExtra("name", mArticleDetail.getGame().getName());
                startActivity(intent);
            }
        });

        // The label flips immediately, based on the current isfollow flag. With isfollow 1 it
        // shows "+ 关注" and sends "2"; otherwise it shows "已关注" and sends "1". The flag itself is
        // toggled only in the submitUsergame success branch, and on error showFollowState restores
        // the label from the unchanged flag.
        tv_gamefocus.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                tv_gamefocus.setEnabled(false);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        tv_gamefocus.setEnabled(true);
                    }
                }, 2000);
                BussinessHelper.loginVerify(ArticleDetailActivity.this, new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        if (mArticleDetail.getIsfollow() == 1) {
                            tv_gamefocus.setText("+ 关注");
                            tv_gamefocus.setTextColor(Color.parseColor("#ed9b4b"));
                            tv_gamefocus.setBackgroundResource(R.drawable.corner_text_back_orange);
                            provider.submitUsergame(mArticleDetail.getGame().getGid(), "2");
                        } else {
                            tv_gamefocus.setText("已关注");
                            tv_gamefocus.setTextColor(getResources().getColor(R.color.colorWhite));
                            tv_gamefocus.setBackgroundResource(R.drawable.corner_text_back_orange_solid);
                            provider.submitUsergame(mArticleDetail.getGame().getGid(), "1");
                        }
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
            }
        });
        // Uses the same optimistic pattern as follow: with iscollect 1 it sends "2" and shows the
        // empty icon, otherwise it sends "1" and shows the filled icon. The flag changes only on
        // success, and the error branch redraws the icon from it.
        img_collect.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                img_collect.setEnabled(false);
                mHandler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        img_collect.setEnabled(true);
                    }
                }, 2000);
                BussinessHelper.loginVerify(ArticleDetailActivity.this, new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        if (mArticleDetail.getIscollect() == 1) {
                            provider.collectArticle(mAid, "2");
                            img_collect.setImageResource(R.mipmap.artdetail_bottom_collect_n);
                        } else {
                            provider.collectArticle(mAid, "1");
                            img_collect.setImageResource(R.mipmap.artdetail_bottom_collect_p);
                        }
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
            }
        });
        // Posting defers the jump until the list has laid out its rows; it then selects the last
        // row, which is the oldest loaded comment.
        img_comments.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(listView.getCount() - 1);
                    }
                });
            }
        });
        // Checks mArticleDetail itself because this button is not in the setViewEnable set. It
        // passes the author's nick, big avatar URL and uid, the article id and the ARTICLE type.
        img_reward.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mArticleDetail != null) {
                    Intent intent = new Intent(ArticleDetailActivity.this, RewardActivity.class);
                    intent.putExtra("nick", mArticleDetail.getUser().getNick());
                    intent.putExtra("avatar", mArticleDetail.getUser().getPicsrc().getIconBigUrl());
                    intent.putExtra("uid", mArticleDetail.getUser().getUid());
                    intent.putExtra("mid", mAid);
                    intent.putExtra("type", RewardActivity.ARTICLE);
                    startActivity(intent);
                }
            }
        });

        // Requests the page in pageid; the getArticleComments branches of the success and error
        // handlers finish the load-more state.
        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
            @Override
            public void onLoadMore() {
                provider.getArticleComments(mAid, "" + pageid);
            }
        });
        // Opens the game's installed app, or falls back to the game detail screen (see
        // openAPPbyPackageName).
        img_openordown.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openAPPbyPackageName(mArticleDetail.getGame());
            }
        });
    }


    @Override
    protected void messageHand(Message msg) {
        super.messageHand(msg);
        Log.i("Art-------", "-----" + msg.what);
        // Message 1 comes from the runnable that fillData posts, after contentview has been
        // assigned. Any other message falls through to the base class only.
        if (msg.what == 1) {
            lin_content.removeAllViews();
            lin_content.addView(contentview);
            lin_content.invalidate();
            dynamicBox.hideAll();
            // The same index i walks both parallel lists, so each click and each load targets the
            // matching URL.
            for (int i = 0; i < imageViews.size(); i++) {
                final int index = i;
                final ImageView imageView = imageViews.get(i);
                imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(ArticleDetailActivity.this, TouchViewPagerActivity.class);
                        Bundle bundle = new Bundle();
                        bundle.putInt("index", index);
                        // The full URL list travels with the tapped index, so the pager opens on
                        // that image and can swipe to the others.
                        bundle.putSerializable("imageUrlList", (Serializable) imageUrls);
                        intent.putExtras(bundle);
                        startActivity(intent);
                    }
                });
                // Scales the image to the screen width minus 48 while keeping its aspect ratio,
                // plus 16 extra height. For an 800×600 image on a 1080-wide display, w is 1032 and
                // h is 600*1032/800 = 774, giving 1032×790. Multiplying before dividing keeps the
                // integer result exact enough.
                ImageViewLoader.loadImageSimpleTarget(this, imageView, imageUrls.get(i), R.mipmap.default_game_back, new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        int ow = resource.getIntrinsicWidth();
                        int oh = resource.getIntrinsicHeight();
                        int w = getWindowManager().getDefaultDisplay().getWidth() - 48;
                        int h = oh * w / ow;
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(w, h + 16));
                        imageView.setImageDrawable(resource);
                        lin_content.invalidate();
                    }
                });
            }
        }
    }

    /**
     * Builds a bottom, full-width dialog once, then shows it. Send passes the text with empty
     * reply fields and type "1", and opens a progress dialog that handleActionFinish closes for
     * "subArticleComment".
     */
    public void showCommentDialog() {
        if (commentDialog == null) {
            commentDialog = new Dialog(this, R.style.myDialogstyle);
            View view = inflater.inflate(R.layout.dialog_artcle_comment, null);
            TextView tv_send = (TextView) view.findViewById(R.id.text_dialog_artcle_send);
            ed_diacomment = (EditText) view.findViewById(R.id.ed_dialog_artcle_comment);
            tv_send.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // Only an exactly empty string is rejected, so text made only of spaces is
                    // still sent.
                    if (!ed_diacomment.getText().toString().equals("")) {
                        String content = ed_diacomment.getText().toString();
                        provider.subArticleComment(mAid, "", content, "", "" + 1);
                        showProgressDialog("评论提交中");
                    } else {
                        showToast("评论不能为空");
                    }
                }
            });
            commentDialog.setContentView(view);
            Window dialogWindow = commentDialog.getWindow();
            dialogWindow.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams layoutParams = dialogWindow.getAttributes();
            layoutParams.height = ViewGroup.LayoutParams.WRAP_CONTENT;
            layoutParams.width = getWindowManager().getDefaultDisplay().getWidth();
            dialogWindow.setAttributes(layoutParams);
            dialogWindow.setWindowAnimations(R.style.myDialogstyle);
            commentDialog.setOnDismissListener(new DialogInterface.OnDismissListener() {
                @Override
                public void onDismiss(DialogInterface dialogInterface) {
                    // Hides the keyboard using the inline field's window token once the dialog
                    // closes, including after a successful send dismisses it.
                    hideKeyboard(ed_comment);
                }
            });
        }
        commentDialog.show();
        // The 200 ms delay lets the dialog window appear before the keyboard is requested for its
        // field.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(ed_diacomment);
            }
        }, 200);
    }

    public void showShareDialog() {
    }

    /**
     * Turns article HTML into native views by walking only the direct children of body. It handles
     * p, h3, img and table; any other top-level tag is dropped. It clears the image lists first,
     * so the indexes restart at 0 for each build; image loading itself happens later in
     * messageHand.
     */
    public LinearLayout drawContext(String html) {
        imageUrls.clear();
        imageViews.clear();
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        Document doc = Jsoup.parse(html);
        Element bodyElement = doc.body();
        for (Element childelement : bodyElement.children()) {
            String tag = childelement.tagName();
            if (tag.equals("p")) {// textview
                // A p holding only an image has empty text, so it adds no TextView, but its images
                // are still added below.
                if (!childelement.text().equals("")) {
                    TextView textView = (TextView) inflater.inflate(R.layout.cell_html_p_layout, null);
                    Elements brElements = childelement.getElementsByTag("br");
                    // A p with br tags goes through Html.fromHtml to keep its line breaks;
                    // otherwise the plain text is enough.
                    if (brElements.isEmpty()) {
                        textView.setText(childelement.text());
                    } else {
                        textView.setText(Html.fromHtml(childelement.html()));
                    }
                    layout.addView(textView);
                }
                //图片或者视频
                Elements imgElements = childelement.getElementsByTag("img");
                // Images inside a paragraph are added after its text. For example, <p>abc<img
                // src=x></p> yields a TextView "abc", an ImageView and an empty spacer view, with
                // imageUrls holding x.
                for (Element image : imgElements) {
                    String className = image.attr("class");
                    // An img with this class is a video placeholder: its _video_id attribute is
                    // handed to PlayerActivity instead of loading a picture.
                    if (className != null && className.equals("_yk_video_ph_")) {
                        final String vid = image.attr("_video_id");
                        View view = inflater.inflate(R.layout.cell_html_video_layout, null);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(ArticleDetailActivity.this, PlayerActivity.class);
                                intent.putExtra("vid", vid);
                                startActivity(intent);
                            }
                        });
                        layout.addView(view);
                    } else {
                        ImageView imageView = (ImageView) inflater.inflate(R.layout.cell_html_img_layout, null);
                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                        ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                                ViewGroup.LayoutParams.MATCH_PARENT,
                                ViewGroup.LayoutParams.WRAP_CONTENT);
                        // The URL and the view are added together, which keeps the two lists
                        // index-aligned.
                        imageUrls.add(image.attr("src"));
                        imageViews.add(imageView);
                        layout.addView(imageView);
                        View view = new View(this);
                        layout.addView(view);
                    }
                }
            } else if (tag.equals("h3")) {//标题
                if (!childelement.text().equals("")) {
                    TextView textView = (TextView) inflater.inflate(R.layout.cell_html_h_layout, null);
                    textView.setText(childelement.text());
                    layout.addView(textView);
                }
            } else if (tag.equals("img")) {//图片和视频
                String className = childelement.attr("class");
                if (className != null && className.equals("_yk_video_ph_")) {
                    final String vid = childelement.attr("_video_id");
                    View view = inflater.inflate(R.layout.cell_html_video_layout, null);

                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(ArticleDetailActivity.this, PlayerActivity.class);
                            intent.putExtra("vid", vid);
                            startActivity(intent);
                        }
                    });
                    layout.addView(view);
                } else {
                    ImageView imageView = (ImageView) inflater.inflate(R.layout.cell_html_img_layout, null);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    ViewGroup.LayoutParams lp = new ViewGroup.LayoutParams(
                            ViewGroup.LayoutParams.MATCH_PARENT,
                            ViewGroup.LayoutParams.WRAP_CONTENT);
                    imageUrls.add(childelement.attr("src"));
                    imageViews.add(imageView);
                    layout.addView(imageView);
                    View view = new View(this);
                    layout.addView(view);
                }
            } else if (tag.equals("table")) {//表格
                if (!childelement.text().equals("")) {
                    TextView textView = (TextView) inflater.inflate(R.layout.cell_html_p_layout, null);
                    textView.setText(Html.fromHtml(childelement.html()));
                    layout.addView(textView);
                }
            }
        }
        return layout;
    }

    /**
     * Called only after mArticleDetail is set, and it assumes the game, user, category and relate
     * fields are present. If createtime fails to parse, the date label keeps its previous text.
     */
    private void fillData() {
        setViewEnable(true);
        tv_gamename.setText(mArticleDetail.getGame().getName());
        tv_title.setText("[" + mArticleDetail.getCategory() + "]" + mArticleDetail.getTitle());
        tv_usefulcnt.setText("" + mArticleDetail.getUsefulcnt());
        tv_viewcnt.setText("" + mArticleDetail.getViewcnt());
        if (mArticleDetail.getCommentcnt() > 0) {
            tv_commentcnt.setText("" + mArticleDetail.getCommentcnt());
            tv_commentcnt.setVisibility(View.VISIBLE);
        } else {
            tv_commentcnt.setVisibility(View.GONE);
        }
        tv_authorname.setText(mArticleDetail.getUser().getNick());
        try {
            String crtime = simpleDateFormat.format(simpleDateFormat.parse(mArticleDetail.getCreatetime()));
            tv_createtime.setText(crtime);
        } catch (ParseException e) {
            e.printStackTrace();
        }
        tv_rewardcnt.setText("已有" + mArticleDetail.getRewardcnt() + "个人打赏");
        ImageViewLoader.loadImageRound(this, img_gameicon, mArticleDetail.getGame().getLogopic().getIconBigUrl(), 10);
        ImageViewLoader.loadImageCircle(this, img_authoricon, mArticleDetail.getUser().getPicsrc().getIconSmallUrl(), R.mipmap.default_avatar);

        tv_useful_bottom.setText("" + mArticleDetail.getUsefulcnt());
        fillRelArt(mArticleDetail.getRelate());
        img_collect.setImageResource(mArticleDetail.getIscollect() == 1 ? R.mipmap.artdetail_bottom_collect_p : R.mipmap.artdetail_bottom_collect_n);

        // The reward row appears only when the author has a non-empty uid. The news and activity
        // categories then hide it again, along with the author icon and name.
        if (mArticleDetail.getUser().getUid() != null && !mArticleDetail.getUser().getUid().equals("")) {
            lin_reward.setVisibility(View.VISIBLE);
        } else {
            lin_reward.setVisibility(View.GONE);
        }
        if (mArticleDetail.getCategory().equals("新闻") || mArticleDetail.getCategory().equals("活动")) {
            lin_reward.setVisibility(View.GONE);
            img_authoricon.setVisibility(View.GONE);
            tv_authorname.setVisibility(View.GONE);
        }
        showFollowState();
        // A video article's body is its description plus one player tile. The tile uses the first
        // v_show URL that the regex finds in the content, and group(1) is the id passed as "vid".
        // With no match, only the description is shown.
        if (mArticleDetail.getCategory().equals("视频")) {
            // Both branches run as posted runnables and end by sending message 1, which makes
            // messageHand attach contentview and load its images.
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    LinearLayout layout = new LinearLayout(ArticleDetailActivity.this);
                    layout.setOrientation(LinearLayout.VERTICAL);
                    if (mArticleDetail.getDescription() != null) {
                        TextView textView = (TextView) inflater.inflate(R.layout.cell_html_p_layout, null);
                        textView.setText("" + mArticleDetail.getDescription());
                        layout.addView(textView);
                    }
                    Log.i("---------------", mArticleDetail.getContent());
                    Pattern p = Pattern.compile("http://v\\.youku\\.com/v_show/id_([\\w\\-=]+)\\.htm", Pattern.CASE_INSENSITIVE);
                    Matcher m = p.matcher(mArticleDetail.getContent());
                    if (m.find()) {
                        final String vid = m.group(1);
                        View view = inflater.inflate(R.layout.cell_html_video_layout, null);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(ArticleDetailActivity.this, PlayerActivity.class);
                                intent.putExtra("vid", vid);
                                startActivity(intent);
                            }
                        });
                        Log.i("---------------", vid);
                        layout.addView(view);
                    }
                    contentview = layout;
                    mHandler.sendEmptyMessage(1);
                }
            });
        } else {
            mHandler.post(new Runnable() {
                @Override
                public void run() {
                    contentview = drawContext(mArticleDetail.getContent());
                    mHandler.sendEmptyMessage(1);
                }
            });
        }
    }

    /**
     * Rebuilds the related-article list on every load and puts a 1-pixel divider only between
     * items, so 3 articles give 2 dividers. A tap opens another copy of this screen for that aid,
     * skipping entries whose aid is null.
     */
    private void fillRelArt(final List<Article> articleDetails) {
        lin_relart.removeAllViews();
        for (int i = 0; i < articleDetails.size(); i++) {
            View view = inflater.inflate(R.layout.item_gamedetail_article, null);
            TextView texttitle = (TextView) view.findViewById(R.id.text_item_gamedetail_article_title);
            texttitle.setText("[" + articleDetails.get(i).getCategory() + "]" + articleDetails.get(i).getTitle());
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    if (articleDetails.get(index).getAid() != null) {
                        Intent intent = new Intent(ArticleDetailActivity.this, ArticleDetailActivity.class);
                        intent.putExtra("aid", articleDetails.get(index).getAid());
                        startActivity(intent);
                    }
                }
            });
            lin_relart.addView(view);
            if (i < articleDetails.size() - 1) {
                View line = new View(this);
                line.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                line.setBackgroundResource(R.drawable.common_divider);
                lin_relart.addView(line);
            }
        }
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if (actionName.equals("getArticleInfo")) {
            // Stops the pull-to-refresh spinner after an article load, and closes the progress
            // dialog opened by the comment send.
            swipeRefreshLayout.setRefreshing(false);
        } else if (actionName.equals("subArticleComment")) {
            dismissProgressDialog();
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        // Finishing load-more without advancing pageid means the next load-more asks for the same
        // page again.
        if (actionName.equals("getArticleComments")) {
            listView.completeLoadMore();
        } else if (actionName.equals("getArticleInfo")) {
            dynamicBox.showExceptionLayout();
        } else if (actionName.equals("collectArticle")) {
            // Redraws the icon from the unchanged iscollect flag, undoing the optimistic change
            // made on tap.
            img_collect.setImageResource(mArticleDetail.getIscollect() == 1 ? R.mipmap.artdetail_bottom_collect_p : R.mipmap.artdetail_bottom_collect_n);
        } else if (actionName.equals("submitUsergame")) {
            showFollowState();
        }
    }

    /**
     * Shows the follow button as the isfollow flag has it.
     */
    private void showFollowState() {
        if (mArticleDetail.getIsfollow() == 1) {
            tv_gamefocus.setText("已关注");
            tv_gamefocus.setTextColor(getResources().getColor(R.color.colorWhite));
            tv_gamefocus.setBackgroundResource(R.drawable.corner_text_back_orange_solid);
        } else {
            tv_gamefocus.setText("+ 关注");
            tv_gamefocus.setTextColor(Color.parseColor("#ed9b4b"));
            tv_gamefocus.setBackgroundResource(R.drawable.corner_text_back_orange);
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        // On a fresh article, pageid goes back to 1 and the rows become the comments embedded in
        // the article. If there are 5 embedded comments and commentcnt is 5, load-more is switched
        // off; if commentcnt is 12, the next load-more asks for page 1.
        if (actionName.equals("getArticleInfo")) {
            Article articleDetail = (Article) object;
            if (articleDetail != null) {
                pageid = 1;
                mArticleDetail = articleDetail;
                commentData.clear();
                commentData.addAll(mArticleDetail.getComment());
                if (commentData.size() == mArticleDetail.getCommentcnt()) {
                    listView.noMore();
                }
                adapter.notifyDataSetChanged();
                fillData();
            }
        } else if (actionName.equals("getArticleComments")) {
            ArticleCommentList articleCommentList = (ArticleCommentList) object;
            if (articleCommentList != null) {
                listView.completeLoadMore();
                // Page 1 can repeat comments already embedded in the article, so those are
                // filtered out by acid before appending. Later pages are appended as they come.
                if (pageid == 1) {
                    List<Comment> tempList = new ArrayList<>();
                    for (Comment comment : articleCommentList.getArticlecomment()) {
                        boolean flag = false;
                        for (int i = 0; i < commentData.size(); i++) {
                            if (comment.getAcid().equals(commentData.get(i).getAcid())) {
                                flag = true;
                            }
                        }
                        if (!flag) {
                            tempList.add(comment);
                        }
                    }
                    commentData.addAll(tempList);
                } else {
                    commentData.addAll(articleCommentList.getArticlecomment());
                }
                // A hasnext of 0 ends loading; otherwise pageid moves on to the next page.
                if (articleCommentList.getHasnext() == 0) {
                    listView.noMore();
                } else {
                    pageid++;
                }
                adapter.notifyDataSetChanged();
            }
        } else if (actionName.equals("subArticleComment")) {
            // Instead of reloading, builds the new comment locally from the dialog text and the
            // current user, with a seconds-precision timestamp, and puts it at the top. The local
            // comment count is then raised by one.
            String content = ed_diacomment.getText().toString();

            Comment comment = new Comment();
            comment.setUid(mUserinfo.getUid());
            comment.setUser(mUserinfo);
            comment.setContent(content);
            SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            comment.setCreatetime(simpleDateFormat.format(new Date()));
            commentData.add(0, comment);
            adapter.notifyDataSetChanged();
            mArticleDetail.setCommentcnt(mArticleDetail.getCommentcnt() + 1);
            if (mArticleDetail.getCommentcnt() > 0) {
                tv_commentcnt.setText("" + mArticleDetail.getCommentcnt());
                tv_commentcnt.setVisibility(View.VISIBLE);
            } else {
                tv_commentcnt.setVisibility(View.GONE);
            }
            ed_diacomment.setText("");
            commentDialog.dismiss();
        } else if (actionName.equals("collectArticle")) {
            // The toast reads the flag before it is toggled below, so with iscollect 1 it shows
            // "取消收藏成功" and the flag becomes 0. Event action 5 is posted only when GlobalHelper
            // reports that user data is loaded.
            showToast(mArticleDetail.getIscollect() == 1 ? "取消收藏成功" : "收藏成功");
            boolean isLoad = GlobalHelper.getInstance().isLoadUserData();
            if (isLoad) {
                EventBus.getDefault().post(new EventModify().setEventAction(5));
            }
            mArticleDetail.setIscollect(mArticleDetail.getIscollect() == 1 ? 0 : 1);
        } else if (actionName.equals("submitUsergame")) {
            // Same order as collect: the message depends on the old isfollow value, then the flag
            // is flipped to match the label already shown.
            showToast(mArticleDetail.getIsfollow() == 1 ? "取消关注成功" : "关注成功");
            boolean isLoad = GlobalHelper.getInstance().isLoadUserData();
            if (isLoad) {
                EventBus.getDefault().post(new EventModify().setEventAction(5));
            }
            mArticleDetail.setIsfollow(mArticleDetail.getIsfollow() == 1 ? 0 : 1);
        } else if (actionName.equals("addUsefulcnt")) {
            // Both labels show the stored usefulcnt plus one; the stored count itself is not
            // changed.
            img_usefull.setImageResource(R.mipmap.artdetail_bottom_useful_p);
            tv_useful_bottom.setText("" + (mArticleDetail.getUsefulcnt() + 1));
            tv_usefulcnt.setText("" + (mArticleDetail.getUsefulcnt() + 1));
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Drops the body view built by the posted runnable when the activity is destroyed.
        if (contentview != null) {
            contentview.destroyDrawingCache();
            contentview = null;
        }
    }

    /**
     * An empty package name does nothing, and an app that is not installed leads to the game
     * detail screen. An installed app is launched through the first launcher activity its package
     * reports, in a new task. If it has no launcher activity, the game detail screen opens
     * instead.
     */
    public void openAPPbyPackageName(Game game) {
        PackageInfo pi = null;
        try {
            if (game.getPackagename().equals("")) {
                return;
            }
            pi = getPackageManager().getPackageInfo(game.getPackagename(), 0);
            if (pi == null) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (game != null) {
                Intent intent = new Intent(ArticleDetailActivity.this, GameInfoDetailActivity.class);
                intent.putExtra("gid", game.getGid()).putExtra("name", game.getName());
                startActivity(intent);
            }
            return;
        }
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);
        List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent, 0);
        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
        if (ri != null) {
            String pkgName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;
            Intent launchIntent = new Intent(Intent.ACTION_MAIN);
            launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
            launchIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn = new ComponentName(pkgName, className);
            launchIntent.setComponent(cn);
            startActivity(launchIntent);
        } else {
            if (game != null) {
                Intent gameIntent = new Intent(ArticleDetailActivity.this, GameInfoDetailActivity.class);
                gameIntent.putExtra("gid", game.getGid()).putExtra("name", game.getName());
                startActivity(gameIntent);
            }
        }
    }

    /**
     * Covers the bottom bar, share, comments and follow controls; the reward button and the game
     * row are outside this set.
     */
    private void setViewEnable(boolean enable) {
        img_openordown.setEnabled(enable);
        img_usefull.setEnabled(enable);
        img_comments.setEnabled(enable);
        img_collect.setEnabled(enable);
        img_share.setEnabled(enable);
        ed_comment.setEnabled(enable);
        tv_gamefocus.setEnabled(enable);
    }


    /**
     * Asks the input method to show the keyboard for the given field; showCommentDialog calls it
     * after a short delay.
     */
    private void showKeyboard(View view) {
        ((InputMethodManager) getSystemService(INPUT_METHOD_SERVICE)).showSoftInput(view, 0);
    }

    /**
     * Needs a view attached to a window, because the keyboard is closed by that window's token.
     */
    private void hideKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

}
