/*
 * Shows one wiki entry: a header with title, author, counters, linked game and related entries,
 * the HTML body turned into native views, and a paged comment list below. ApiProvider requests
 * come back through handleActionSuccess, handleActionError and handleActionFinish, matched by
 * action name. A successful getWikInfo stores mWikiDetail, fills the header and queues
 * drawContext; messageHand attaches the result when message 1 arrives. Controls stay disabled
 * until that first detail arrives, because most click handlers read mWikiDetail. Comments live in
 * one shared list that the adapter draws and the success handler replaces, extends page by page,
 * or prepends to after posting.
 */
package com.britetor.kkpsy.activity;

import android.app.Dialog;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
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
import com.britetor.kkpsy.model.Comment;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.model.GetCommentList;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.model.Wiki;
import com.britetor.kkpsy.model.WikiDetail;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.CircleImageView;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

public class WikiDetailActivity_old extends BaseActivity {

        /**
         * Root of the native views built by drawContext from the entry's HTML; it is swapped into
         * lin_content in messageHand and released in onDestroy.
         */
        private LinearLayout        contentview;
        private LayoutInflater      inflater;

        private ImageView           img_usefull;  //有用
        private ImageView           img_share;    //分享
        private ImageView           img_openordown; //打开游戏|下载
        private ImageView           img_comments;  //跳到评论
        private ImageView           img_collect;    //收藏文章
        private ImageView           img_back;       //返回
        private TextView            tv_useful_bottom;  //有用

        private TextView            tv_commentcnt;

        private SwipeRefreshLayout  swipeRefreshLayout;
        private LoadMoreListView    listView;
        private View headerview;

        private LinearLayout        lin_content;
        private TextView            tv_authorname;
        private TextView            tv_createtime;
        private TextView            tv_title;
        private TextView            tv_usefulcnt;
        private TextView            tv_viewcnt;
        private TextView            tv_gamefocus;
        private ImageView           img_gameicon;
        private TextView            tv_gamename;
        private LinearLayout        lin_relart;
        private RelativeLayout      rel_game;
        private RelativeLayout      rel_boxparent;
        private DynamicBox          dynamicBox;

        private ApiProvider provider;

        /**
         * Entry id read from the launching intent; every detail, comment-page and comment-submit
         * request is keyed by it.
         */
        private String      wid;    //文章id
        /**
         * Set once the user likes the entry; a second tap then only shows a toast and sends no
         * further request.
         */
        private boolean     isdianzan;
        /**
         * Next comment page to ask for. It is reset to 1 on every successful detail load and moves
         * up by one after each page that reports more pages.
         */
        private int         pageid = 1;

        private User                mUserinfo;
        /**
         * Last detail returned by getWikInfo; null until the first success, which is why
         * setViewEnable(false) holds most controls off until then.
         */
        private WikiDetail               mWikiDetail;
        /**
         * The one list the comment adapter reads. The handlers below change it in place and then
         * call notifyDataSetChanged, so it must never be replaced by another list object.
         */
        private List<Comment>       commentData = new ArrayList<Comment>();
        private BaseAdapter<Comment> adapter;
        private EditText            ed_comment;
        private EditText            ed_diacomment;
        /**
         * Built lazily on the first showCommentDialog and then reused, so ed_diacomment keeps
         * pointing at the same field between posts.
         */
        private Dialog              commentDialog;

        /**
         * Kept index-aligned with imageUrls: drawContext adds to both together, so position i in
         * one matches position i in the other for the image viewer and the loader.
         */
        private List<ImageView>     imageViews = new ArrayList<>();
        private List<String>        imageUrls  = new ArrayList<>();

        @Override
        public void initViewFromXML() {
                // The body layout is set before the title bar and the view lookups, because the
                // lookups that follow search inside the inflated hierarchy.
                inflater= LayoutInflater.from(this);
                setContent(R.layout.activity_article);
                setTitelBar(R.layout.titlebar_article);

                ed_comment      = (EditText) findViewById(R.id.ed_act_artcle_comment);
                swipeRefreshLayout  = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshlayout_act_artcle);
                listView            = (LoadMoreListView) findViewById(R.id.listview_act_artcle);
                // Article header, inflated without a parent; it is added as a list header so the
                // article scrolls together with the comments under it.
                headerview          = inflater.inflate(R.layout.artcle_detail_content, null);
                lin_content         = (LinearLayout) headerview.findViewById(R.id.linear_content);
                lin_relart          = (LinearLayout) headerview.findViewById(R.id.lin_act_articledetail_relart);
                rel_game            = (RelativeLayout) headerview.findViewById(R.id.rel_act_articledetail_game);
                tv_authorname       = (TextView) headerview.findViewById(R.id.text_act_articledetail_authorname);
                tv_createtime       = (TextView) headerview.findViewById(R.id.text_act_articledetail_createtime);
                tv_title            = (TextView) headerview.findViewById(R.id.text_act_articledetail_title);
                tv_gamefocus        = (TextView) headerview.findViewById(R.id.text_act_articledetail_focus);
                tv_viewcnt          = (TextView) headerview.findViewById(R.id.text_act_articledetail_viewcnt);
                tv_usefulcnt        = (TextView) headerview.findViewById(R.id.text_act_articledetail_usefulcnt);
                img_gameicon        = (ImageView) headerview.findViewById(R.id.img_act_articledetail_gameicon);
                tv_gamename         = (TextView) headerview.findViewById(R.id.text_act_articledetail_gamename);
                img_collect         = (ImageView) findViewById(R.id.img_act_artcle_collect);
                img_back            = (ImageView) findViewById(R.id.img_titlebar_back);
                tv_useful_bottom    = (TextView) findViewById(R.id.text_act_articledetail_bottom_userful);
                img_comments        = (ImageView) findViewById(R.id.img_titlebar_artcle_comments);
                img_share           = (ImageView) findViewById(R.id.img_titlebar_artcle_share);
                img_openordown      = (ImageView) findViewById(R.id.img_act_artcle_opengame);
                img_usefull         = (ImageView) findViewById(R.id.img_act_artcle_usefull);
                tv_commentcnt       = (TextView) findViewById(R.id.text_titlebar_artcle_commentcnt);
                rel_boxparent       =(RelativeLayout) findViewById(R.id.rel_act_articledetail_boxparent);
                listView.addHeaderView(headerview);
                // Loading and error overlays are drawn inside rel_boxparent; the error overlay's
                // click reloads the entry (see initListener).
                dynamicBox=new DynamicBox(this,rel_boxparent);
        }

        @Override
        public void initData() {
                // Missing extra gives a null id, which is then passed to every request unchanged.
                wid = this.getIntent().getStringExtra("wid");
                inflater = LayoutInflater.from(this);
                provider =new ApiProvider(this, this);
        }


        @Override
        public void loadDataAndFillView() {
                // Collect is hidden, while share, like, comment and follow stay visible but
                // disabled until fillData turns them on.
                img_collect.setVisibility(View.GONE);
                setViewEnable(false);
                // The request is fired before the adapter is built. The reply arrives through
                // handleActionSuccess, which uses the adapter, so the adapter has to exist by the
                // time the reply is handled.
                provider.getWikInfo(wid);
                dynamicBox.showLoadingLayout();
                adapter =new BaseAdapter<Comment>(commentData);
                adapter.setAdapterView(new BaseAdapter.AdapterGetView() {
                        @Override
                        public View getView(final int position, View convertView, ViewGroup parent) {
                                Holder holder = null;
                                // every row is inflated anew, convertView is never reused
                                if (holder == null) {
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
                                // Comment bodies may hold HTML markup, so they are rendered
                                // through Html.fromHtml rather than shown as raw text.
                                holder.tv_content.setText(Html.fromHtml(commentData.get(position).getContent()));
                                holder.tv_name.setText(commentData.get(position).getUser().getNick());
                                holder.tv_time.setText(commentData.get(position).getCreatetime());

                                // The name and the avatar both open the commenter's profile,
                                // passing the user object under "user_info".
                                holder.tv_name.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                                Intent intent = new Intent(getContext(), PersonCenterActivity.class);
                                                intent.putExtra("user_info",commentData.get(position).getUser());
                                                startActivity(intent);
                                        }
                                });

                                holder.imageView.setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                                Intent intent = new Intent(getContext(), PersonCenterActivity.class);
                                                intent.putExtra("user_info",commentData.get(position).getUser());
                                                startActivity(intent);
                                        }
                                });
                                // The small avatar URL is read through user and picsrc;
                                // default_avatar is shown while it loads or if it fails.
                                ImageViewLoader.loadImageCircle(getContext(), holder.imageView,
                                        commentData.get(position).getUser().getPicsrc().getIconSmallUrl(), R.mipmap.default_avatar);
                                return convertView;
                        }
                });
                listView.setAdapter(adapter);
        }


        @Override
        public void initListener() {
                //请求失败时点击重新加载
                dynamicBox.setClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                dynamicBox.showLoadingLayout();
                                provider.getWikInfo(wid);
                        }
                });
                //返回关闭界面
                img_back.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                finish();
                        }
                });

                //分享文章
                img_share.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View arg0) {
                                showShareDialog();
                                // The button is disabled for 2000 ms after a tap so fast repeated
                                // taps cannot open the share flow twice.
                                img_share.setEnabled(false);
                                mHandler.postDelayed(new Runnable() {
                                        public void run() {
                                                img_share.setEnabled(true);
                                        }
                                }, 2000);
                        }
                });



                //点击点赞
                img_usefull.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                img_usefull.setEnabled(false);
                                mHandler.postDelayed(new Runnable() {
                                        public void run() {
                                                img_usefull.setEnabled(true);
                                        }
                                }, 2000);
                                // Liking requires login. The counts shown are the server count
                                // plus one, computed on the spot: with usefulcnt 5, both the
                                // header and the bottom bar show 6 while the request is sent.
                                BussinessHelper.loginVerify(getContext(), new LoginSucessCallback() {
                                        @Override
                                        public void onSuccessThen() {
                                                if (isdianzan) {
                                                        showToast("您已点过赞");
                                                } else {
                                                        isdianzan=true;
                                                        provider.wikiSetUseful(mWikiDetail.getWid(), "1");
                                                        img_usefull.setImageResource(R.mipmap.artdetail_bottom_useful_p);
                                                        tv_useful_bottom.setText("" + (mWikiDetail.getUsefulcnt() + 1));
                                                        tv_usefulcnt.setText("" + (mWikiDetail.getUsefulcnt() + 1));
                                                }
                                        }
                                        @Override
                                        public void initUserAndrefreshView() {

                                        }
                                });
                        }
                });

                //匹配输入框
                ed_comment.setOnTouchListener(new View.OnTouchListener() {
                        @Override
                        public boolean onTouch(View v, MotionEvent event) {
                                // Acts only on ACTION_DOWN so one touch opens the dialog once.
                                // Returning false lets the field still handle the touch normally.
                                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                                        BussinessHelper.loginVerify(getContext(), new LoginSucessCallback() {
                                                @Override
                                                public void onSuccessThen() {
                                                        showCommentDialog();
                                                        ed_comment.clearFocus();
                                                }

                                                @Override
                                                public void initUserAndrefreshView() {
                                                        // Refreshes mUserinfo from the application; the
                                                        // subWikiComment success handler builds the local
                                                        // comment from this user.
                                                        mUserinfo= ((MainApplication)getApplication()).getUserInfo();
                                                }
                                        });
                                }
                                return false;
                        }
                });

                //刷新界面
                swipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                        @Override
                        public void onRefresh() {
                                // Pull-to-refresh repeats the detail request; its success resets
                                // pageid and refills the comment list, and handleActionFinish
                                // stops the spinner.
                                provider.getWikInfo(wid);
                                listView.unDo();
                        }
                });

                //点击跳转游戏
                rel_game.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                        Intent intent =new Intent(getContext(), GameInfoDetailActivity.class);
                             intent.putExtra("gameinfo",mWikiDetail.getGame());
                                        startActivity(intent);
                        }
                });

                //关注游戏
                tv_gamefocus.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                tv_gamefocus.setEnabled(false);
                                mHandler.postDelayed(new Runnable() {
                                        public void run() {
                                                tv_gamefocus.setEnabled(true);
                                        }
                                }, 2000);
                                // The change is shown at once from the current isfollow. The flag
                                // itself flips only in the submitUsergame success handler, so the
                                // next tap follows the server-confirmed state; "2" unfollows and
                                // "1" follows.
                                BussinessHelper.loginVerify(getContext(), new LoginSucessCallback() {
                                        @Override
                                        public void onSuccessThen() {
                                                if (mWikiDetail.getIsfollow() == 1) {
                                                        tv_gamefocus.setText("+ 关注");
                                                        tv_gamefocus.setTextColor(Color.parseColor("#ed9b4b"));
                                                        tv_gamefocus.setBackgroundResource(R.drawable.corner_text_back_orange);
                                                        provider.submitUsergame(mWikiDetail.getGame().getGid(), "2"); //取消关注
                                                } else {
                                                        tv_gamefocus.setText("已关注");
                                                        tv_gamefocus.setTextColor(getResources().getColor(R.color.colorWhite));
                                                        tv_gamefocus.setBackgroundResource(R.drawable.corner_text_back_orange_solid);
                                                        provider.submitUsergame(mWikiDetail.getGame().getGid(), "1"); //关注
                                                }
                                        }
                                        @Override
                                        public void initUserAndrefreshView() {
                                        }
                                });
                        }
                });

                //跳转到评论列表
                img_comments.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Posted to the list so the jump runs after any pending layout
                                // pass; selecting count-1 scrolls to the last row, the end of the
                                // comments.
                                listView.post(new Runnable() {
                                        @Override
                                        public void run() {
                                                listView.setSelection(listView.getCount() - 1);
                                        }
                                });
                        }
                });


        listView.setOnLoadMoreLister(new LoadMoreListView.LoadMoreListener() {
        @Override
        public void onLoadMore() {
        // Asks for the page in pageid; the success branch for getWikiComment merges it and decides
        // whether more pages remain.
        provider.getWikiComment(wid,pageid);
        }
        });


                img_openordown.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                                // Launches the installed game or falls back to its detail page
                                // (see openAPPbyPackageName).
                                openAPPbyPackageName(mWikiDetail.getGame());
                        }
                });
        }

        @Override
        protected void messageHand(Message msg) {
                super.messageHand(msg);
                // Message 1 is sent by fillData once drawContext has built contentview. Any
                // earlier body is removed before the new one is attached, so a refresh does not
                // stack two copies.
                if(msg.what==1){
                        lin_content.removeAllViews();
                        lin_content.addView(contentview);
                        lin_content.invalidate();
                        dynamicBox.hideAll();

                        // Walks imageViews and imageUrls together, relying on drawContext having
                        // filled them in the same order.
                        for (int i = 0; i < imageViews.size(); i++) {
                                final int index=i;
                                final ImageView imageView=imageViews.get(i);
                                imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                                        @Override
                                        public void onClick(View v) {
                                                // Opens the gallery at the tapped image's index,
                                                // passing the whole URL list so the user can swipe
                                                // through every picture of the entry.
                                                Intent intent =new Intent(getContext(), TouchViewPagerActivity.class);
                                                Bundle bundle=new Bundle();
                                                bundle.putInt("index",index);
                                                bundle.putSerializable("imageUrlList",(Serializable)imageUrls);
                                                intent.putExtras(bundle);
                                                startActivity(intent);
                                        }
                                });


                                ImageViewLoader.loadImageSimpleTarget(getContext(), imageView, imageUrls.get(i), R.mipmap.default_game_back, new SimpleTarget<GlideDrawable>() {
                                        @Override
                                        public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                                                // Each image is sized to the screen width minus 48
                                                // px, with height scaled to keep the image's ratio
                                                // and 16 px added. Example: on a 1080 px wide
                                                // screen, w = 1032; a 500×300 image gives h =
                                                // 300*1032/500 = 619 by integer division, so the
                                                // view is 1032×635.
                                                int ow = resource.getIntrinsicWidth();
                                                int oh = resource.getIntrinsicHeight();
                                             int w=WikiDetailActivity_old.this.getWindowManager().getDefaultDisplay().getWidth()-48;
                                                int h=oh*w/ow;
                                                imageView.setLayoutParams(new LinearLayout.LayoutParams(w,h+16));
                                                imageView.setImageDrawable(resource);
                                                lin_content.invalidate();
                                        }
                                });
                        }
                }
        }

        /**
         * 评论
         */
        public void showCommentDialog() {
                // The dialog and its views are built only once. Later calls just show it again,
                // keeping any unsent text in ed_diacomment.
                if(commentDialog==null){
                        commentDialog=new Dialog(this, R.style.myDialogstyle);
                        View view = inflater.inflate(R.layout.dialog_artcle_comment, null);
                        TextView tv_send       = (TextView) view.findViewById(R.id.text_dialog_artcle_send);
                        ed_diacomment   = (EditText) view.findViewById(R.id.ed_dialog_artcle_comment);
                        tv_send.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        // Only an exactly empty string is refused; text made of
                                        // spaces is still submitted. The progress dialog is
                                        // dismissed in handleActionFinish for subWikiComment.
                                        if (!ed_diacomment.getText().toString().equals("")) {
                                        String content =ed_diacomment.getText().toString();
                                                provider.subWikiComment(wid,content);
                                                showProgressDialog("评论提交中");
                                        }else{
                                                showToast("评论不能为空");
                                        }
                                }
                        });
                        commentDialog.setContentView(view);
                        Window dialogWindow = commentDialog.getWindow();
                        // Pinned to the bottom at full screen width with wrapping height, so it
                        // sits like an input bar above the keyboard area.
                        dialogWindow.setGravity(Gravity.BOTTOM); // 此处可以设置dialog显示的位置
                        WindowManager.LayoutParams lp = dialogWindow.getAttributes(); // 获取对话框当前的参数值
                        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
                        lp.width = getWindowManager().getDefaultDisplay().getWidth();
                        dialogWindow.setAttributes(lp);
                        dialogWindow.setWindowAnimations(R.style.myDialogstyle);
                }
                commentDialog.show();
        }


        public LinearLayout drawContext(String html) {
                // Both lists are cleared first, because drawContext runs again on every detail
                // load and old entries would otherwise shift the index pairing used in
                // messageHand.
                imageUrls.clear();
                imageViews.clear();


                LinearLayout layout=new LinearLayout(this);
                layout.setOrientation(LinearLayout.VERTICAL);
                // Only the direct children of body are visited. Tags other than p, h3, img and
                // table are skipped along with everything inside them.
                Document doc= Jsoup.parse(html);
                Element bodyElement=doc.body();

                for (final Element childelement : bodyElement.children()) {
                        String tag=childelement.tagName();
                        // A paragraph with text becomes one TextView. When it contains br tags its
                        // inner HTML is rendered so the line breaks survive; otherwise plain text
                        // is used. A paragraph with no text adds no TextView, but its images are
                        // still processed below.
                        if(tag.equals("p")){  //段落

                                if(!childelement.text().equals("")) {
                                        TextView textView = (TextView) inflater.inflate(R.layout.cell_html_p_layout, null);
                                        Elements brElements = childelement.getElementsByTag("br");
                                        if (brElements.isEmpty()) {
                                                textView.setText(childelement.text());
                                        } else {
                                                textView.setText(Html.fromHtml(childelement.html()));
                                        }
                                        layout.addView(textView);
                                }

                        // Images nested anywhere in the paragraph are handled after its text, so
                        // they always appear below that paragraph's text, whatever their place in
                        // it.
                        Elements imgElements=childelement.getElementsByTag("img");
                                for (final Element image : imgElements) {
                                        String  className=image.attr("class");
                                        // Images carrying the video placeholder class become a
                                        // tappable video cell that opens PlayerActivity with the
                                        // _video_id attribute. Those cells are not added to
                                        // imageViews or imageUrls, so they are left out of the
                                        // gallery index.
                                        if(className!=null && className.equals("_yk_video_ph_")){
                                                final String vid=image.attr("_video_id");

                                                View view=inflater.inflate(R.layout.cell_html_video_layout,null);
                                                view.setOnClickListener(new View.OnClickListener() {
                                                        @Override
                                                        public void onClick(View v) {
                                                                Intent intent =new Intent(getContext(), PlayerActivity.class);
                                                                intent.putExtra("vid",vid);
                                                                startActivity(intent);
                                                        }
                                                });
                                                layout.addView(view);
                                        }else{
                                                ImageView imageView=(ImageView)inflater.inflate(R.layout.cell_html_img_layout,null);
                                                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                                ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                                // The src attribute is stored as given; it is loaded
                                                // later in messageHand, and the image's final size
                                                // is set there once the picture is ready.
                                                imageUrls.add(image.attr("src"));
                                                imageViews.add(imageView);
                                                layout.addView(imageView);
                                                View view=new View(this);//空方块，填充图片和图片见的空隙
                                              layout.addView(view);
                                        }
                                }
                        }else if(tag.equals("h3")){ //标题
                                // Headings are added as plain text in the heading cell layout; an
                                // empty heading is dropped.
                                if(!childelement.text().equals("")) {
                                        TextView textView = (TextView) inflater.inflate(R.layout.cell_html_h_layout, null);
                                        textView.setText(childelement.text());
                                        layout.addView(textView);
                                }

                        }else if(tag.equals("img")){  //图片


                                // A top-level img gets the same video-versus-image handling as an
                                // img nested in a paragraph.
                                String  className=childelement.attr("class");
                                if(className!=null && className.equals("_yk_video_ph_")){
                                        final String vid=childelement.attr("_video_id");

                                        View view=inflater.inflate(R.layout.cell_html_video_layout,null);
                                        view.setOnClickListener(new View.OnClickListener() {
                                                @Override
                                                public void onClick(View v) {
                                                        Intent intent =new Intent(getContext(), PlayerActivity.class);
                                                        intent.putExtra("vid",vid);
                                                        startActivity(intent);
                                                }
                                        });
                                        layout.addView(view);
                                }else{
                                        ImageView imageView=(ImageView)inflater.inflate(R.layout.cell_html_img_layout,null);
                                        imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                                        ViewGroup.LayoutParams layoutParams=new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                                        imageUrls.add(childelement.attr("src"));
                                        imageViews.add(imageView);
                                        layout.addView(imageView);
                                        View view=new View(this);//空方块，填充图片和图片见的空隙
                                        layout.addView(view);
                                }

                        }else if(tag.equals("table")){
                                // A table is not laid out as a grid: its inner HTML is rendered
                                // into a single paragraph-style TextView.
                                if(!childelement.text().equals("")){
                                        TextView textView= (TextView) inflater.inflate(R.layout.cell_html_p_layout,null);
                                        textView.setText(Html.fromHtml(childelement.html()));
                                        layout.addView(textView);
                                }
                        }
                }
         return layout;
}


        /**
         * Holds the four row views of one comment item, stored in the row's tag.
         */
        private class  Holder{
                public  CircleImageView imageView;
                public  TextView        tv_name;
                public  TextView        tv_time;
                public  TextView        tv_content;
        }


        private  void   fillData(){
                // Controls are turned on here, the first point where mWikiDetail is known to be
                // non-null.
                setViewEnable(true);
                img_usefull.setImageResource(isdianzan ? R.mipmap.artdetail_bottom_useful_p : R.mipmap.artdetail_bottom_useful_n);
                tv_gamename.setText(mWikiDetail.getGame().getName());
                tv_title.setText("[词条]"+mWikiDetail.getTitle());
                // The title-bar badge is shown only for a positive count; zero hides it.
                if (mWikiDetail.getCommentcnt() > 0) {
                        tv_commentcnt.setText(mWikiDetail.getCommentcnt() + "");
                        tv_commentcnt.setVisibility(View.VISIBLE);
                } else {
                        tv_commentcnt.setVisibility(View.GONE);
                }
                tv_usefulcnt.setText("" + mWikiDetail.getUsefulcnt());
                tv_viewcnt.setText("" + mWikiDetail.getViewcnt());

                tv_authorname.setText(mWikiDetail.getAuthor());
                tv_createtime.setText(mWikiDetail.getCreatetime());
                // The game icon is loaded with rounded corners of radius 10.
                ImageViewLoader.loadImageRound(getContext(), img_gameicon, mWikiDetail.getGame().getLogopic().getIconBigUrl(), 10);
                fillRelArt(mWikiDetail.getRelate());
                tv_useful_bottom.setText(mWikiDetail.getUsefulcnt() + "");

                if (mWikiDetail.getIsfollow() == 1) {
                        tv_gamefocus.setText("已关注");
                        tv_gamefocus.setTextColor(getResources().getColor(R.color.colorWhite));
                        tv_gamefocus.setBackgroundResource(R.drawable.corner_text_back_orange_solid);
                } else {
                        tv_gamefocus.setText("+ 关注");
                        tv_gamefocus.setTextColor(Color.parseColor("#ed9b4b"));
                        tv_gamefocus.setBackgroundResource(R.drawable.corner_text_back_orange);
                }

                     // Building the body is posted to the handler instead of run inline, so the
                     // header filled above can be shown first; drawContext then stores
                     // contentview, and message 1 attaches it in messageHand.
                     mHandler.post(new Runnable() {
                        @Override
                        public void run() {
                                contentview= drawContext(mWikiDetail.getContent());
                                mHandler.sendEmptyMessage(1);
                        }
                });
        }

        private void fillRelArt(final List<Wiki> wikiDetails) {
                // Old rows are removed first so a refresh does not duplicate the list.
                lin_relart.removeAllViews();
                for (int i = 0; i < wikiDetails.size(); i++) {
                        View view = inflater.inflate(R.layout.item_gamedetail_article, null);
                        TextView texttitle = (TextView) view.findViewById(R.id.text_item_gamedetail_article_title);
                        texttitle.setText(wikiDetails.get(i).getTitle());
                        final int index = i;
                        view.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                        // Opens the related entry in WikiDetailActivity, passing
                                        // the Wiki object under "wiki" rather than an id under
                                        // "wid".
                                        Intent intent =new Intent(getContext(), WikiDetailActivity.class);
                                        intent.putExtra("wiki",(Serializable) wikiDetails.get(index));
                                        startActivity(intent);
                                }
                        });
                        lin_relart.addView(view);
                        // A 1 px divider goes between rows but not after the last one: three
                        // related entries give three rows and two dividers.
                        if (i < wikiDetails.size() - 1) {
                                View line = new View(getContext());
                                line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                                line.setBackgroundResource(R.drawable.common_divider);
                                lin_relart.addView(line);
                        }
                }
        }


        @Override
        public void handleActionFinish(String actionName, Object object) {
                super.handleActionFinish(actionName, object);
                // Stops the pull-to-refresh spinner after a detail request, and dismisses the
                // progress dialog opened when a comment was sent.
                if (actionName.equals("getWikInfo")) {
                        swipeRefreshLayout.setRefreshing(false);
                }else if(actionName.equals("subWikiComment")){
                        dismissProgressDialog();
                }
        }


        @Override
        public void handleActionError(String actionName, Object object) {
                super.handleActionError(actionName, object);
                // A failed page request ends the list's loading state so the user can trigger it
                // again. A failed detail load shows the error overlay, whose click retries.
                if(actionName.equals("getWikiComment")){
                        listView.completeLoadMore();
                }else if(actionName.equals("getWikInfo")){
                        dynamicBox.showExceptionLayout();
                }
        }

        @Override
        public void handleActionSuccess(String actionName, Object object) {
                super.handleActionSuccess(actionName, object);
                 if(actionName.equals("getWikInfo")){
                        WikiDetail wikiDetail=(WikiDetail) object;
                       if(wikiDetail!=null){
                               // A fresh detail restarts comment paging at page 1 and replaces the
                               // list with the comments that came with the detail.
                               pageid=1;
                               mWikiDetail= wikiDetail;
                               fillData();
                               commentData.clear();
                               commentData.addAll(mWikiDetail.getComment());
                               // If the detail already carries every comment, paging is turned
                               // off. Example: 10 embedded comments with commentcnt 10 call
                               // noMore; with commentcnt 25, load-more stays active.
                               if(commentData.size()==mWikiDetail.getCommentcnt()){
                                       listView.noMore();
                               }
                               adapter.notifyDataSetChanged();
                       }
                   }else if(actionName.equals("getWikiComment")){
                       GetCommentList getCommentList=(GetCommentList)object;
                        if(getCommentList!=null){
                                listView.completeLoadMore();
                        // Page 1 can overlap the comments that came with the detail, so any
                        // comment whose acid is already in the list is skipped. Later pages are
                        // appended as they arrive.
                        if(pageid==1){  //第一页
                                 List<Comment> tempList =new ArrayList<Comment>();
                                for(Comment comment : getCommentList.getArticlecomment()){
                                        boolean  flag=false;
                                        for (int i = 0; i < commentData.size(); i++) {
                                                if ((comment.getAcid().equals(commentData.get(i).getAcid()))){
                                                        flag = true;
                                                }
                                        }
                                        if(!flag){
                                                tempList.add(comment);
                                        }
                                }
                                commentData.addAll(tempList);
                        }else{
                                commentData.addAll(getCommentList.getArticlecomment());
                        }
                                // hasnext 0 ends paging; any other value moves pageid on to the
                                // next page.
                                if (getCommentList.getHasnext()==0){
                                        listView.noMore();
                                }else{
                                        pageid ++;
                                }
                        adapter.notifyDataSetChanged();
                   }
                 }else if(actionName.equals("subWikiComment")){
                // The server reply is not used for the new comment. It is built locally from the
                // dialog text and mUserinfo, stamped with the device's current time in the
                // yyyy-MM-dd HH:mm:ss format, and put at the top of the list.
                String content = ed_diacomment.getText().toString();
                Comment comment = new Comment();
                comment.setUid(mUserinfo.getUid());
                comment.setUser(mUserinfo);
                comment.setContent(content);
                SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                comment.setCreatetime(simpleDateFormat.format(new Date()));
                commentData.add(0, comment);
                adapter.notifyDataSetChanged();
                // The count goes up by one locally, so the badge appears after the first comment:
                // commentcnt 0 becomes 1 and the badge turns visible. The field is then cleared
                // and the dialog closed.
                mWikiDetail.setCommentcnt(mWikiDetail.getCommentcnt() + 1);
                if (mWikiDetail.getCommentcnt()> 0) {
                        tv_commentcnt.setText(mWikiDetail.getCommentcnt() + "");
                        tv_commentcnt.setVisibility(View.VISIBLE);
                } else {
                        tv_commentcnt.setVisibility(View.GONE);
                }
                ed_diacomment.setText("");
                commentDialog.dismiss();
        }else if(actionName.equals("submitUsergame")){
                // The toast reads isfollow before it flips, so a value of 1 means this request was
                // an unfollow.
                showToast(mWikiDetail.getIsfollow()==1 ? "取消关注成功" : "关注成功");
                mWikiDetail.setIsfollow(mWikiDetail.getIsfollow()==1?0:1);
        }
        }

        @Override
        protected void onDestroy() {
                super.onDestroy();
                // Drops the reference to the built body so the views it holds are not kept after
                // the activity ends.
                if (contentview != null) {
                        contentview.destroyDrawingCache();
                        contentview = null;
                }

        }

        //分享对话框

        public void showShareDialog(){

        }

        //判断app是否安装,并打开app,没安装则打开详情界面
        public void openAPPbyPackageName(Game game)
        {
                // No launcher entry point, or a package that is not installed, both fall back to
                // GameInfoDetailActivity with the game under "gameinfo". An empty package name
                // returns with no action.
                PackageInfo pi;
                try {
                        if (game.getPackagename().equals("")){
                                return;
                        }


                                // getPackageInfo throws NameNotFoundException when the package is
                                // not installed, which sends the flow to the fallback in the catch
                                // block.
                                pi = getPackageManager().getPackageInfo(game.getPackagename(), 0);
                        if(pi==null){
                                return;
                        }
                } catch (PackageManager.NameNotFoundException e) {
                        e.printStackTrace();
                        if(game!=null){
                                Intent intent =new Intent(getContext(),GameInfoDetailActivity.class);
                                intent.putExtra("gameinfo",game);
                                startActivity(intent);
                        }

                        return;
                }
                // Looks up the package's launcher activities. The first match is started in a new
                // task, since it belongs to another app.
                Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
                resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
                resolveIntent.setPackage(pi.packageName);

                List<ResolveInfo> apps = getPackageManager().queryIntentActivities(resolveIntent, 0);

                ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
                if (ri != null )
                {
                        String packageName = ri.activityInfo.packageName;
                        String className = ri.activityInfo.name;

                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_LAUNCHER);
                        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

                        ComponentName cn = new ComponentName(packageName, className);

                        intent.setComponent(cn);
                        startActivity(intent);
                }else{
                        if(game!=null){
                                Intent intent =new Intent(getContext(),GameInfoDetailActivity.class);
                                intent.putExtra("gameinfo",game);
                                startActivity(intent);
                        }
                }
        }

        /**
         * Toggles every control whose handler depends on mWikiDetail or the loaded entry. The back
         * button and the retry overlay are not included, so they work even while loading or after
         * a failure.
         */
        private  void  setViewEnable(boolean enable){
                img_openordown.setEnabled(enable);
                img_usefull.setEnabled(enable);
                img_comments.setEnabled(enable);
                img_collect.setEnabled(enable);
                img_share.setEnabled(enable);
                ed_comment.setEnabled(enable);
                tv_gamefocus.setEnabled(enable);
        }

}
