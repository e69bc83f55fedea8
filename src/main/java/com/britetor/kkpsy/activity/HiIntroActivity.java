/*
 * Shows the introduction screen for one forum, whose id comes from the "forumid" intent extra.
 * initData builds the ApiProvider and DynamicBox that initListener and loadDataAndFillView use, so
 * it has to run before them. loadDataAndFillView requests the forum info, and the response comes
 * back through the handleAction* callbacks, keyed by action name. A "foruminfo" success stores the
 * response in the forum field, and loadData renders every section from it. Joining or leaving
 * flips the cached join flag, renders again and posts EventModify actions 11 and 12 on the default
 * EventBus.
 */
package com.britetor.kkpsy.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.model.Forum;
import com.britetor.kkpsy.model.ForumMember;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.model.Topic;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.ShareDialog;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;
import com.liu.mframe.view.MyDialog;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * 嗨圈介绍
 */
public class HiIntroActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImageView;
    private ImageView shareImageView;

    private ImageView avatarImageView;
    private TextView nameTextView;
    private ImageView topicArrow;
    private TextView timeTextView;
    private TextView introIdTextView;
    private TextView introTextView;

    private ImageView gameAvatarImageView;
    private TextView gameNameTextView;
    private TextView gameAuthorTextView;
    private TextView tagTextView;

    private ImageView kingAvatarImageView;
    private LinearLayout subkingLinearLayout;
    private LinearLayout masterLinearLayout;
    private TextView memberTextView;

    private LinearLayout contentLinearLayout;
    private TextView topicNumTextView;
    private RelativeLayout albumNoDataRelativeLayout;
    private LinearLayout albumLinearLayout;
    private View albumView;
    private RelativeLayout editRelativeLayout;
    private View joinView;
    private RelativeLayout joinRelativeLayout;
    private TextView joinTextView;
    private RelativeLayout exitRelativeLayout;
    private RelativeLayout introRelativeLayout;
    private RelativeLayout contentRelativeLayout;

    /**
     * Built in initData with this activity for both arguments; the results of its forum info, join
     * and exit requests are handled below under the action names "foruminfo", "joinforum" and
     * "exitforum".
     */
    private ApiProvider provider;
    /**
     * Read once in initData and reused for every request and every screen opened from here;
     * Bundle.getInt gives 0 when the extra is absent.
     */
    private int forumid;
    /**
     * Stays null until the first "foruminfo" success, which is why the game click and
     * showShareDialog check it first; it wraps an inner Forum plus the game, king, subking,
     * master, topic and image lists.
     */
    private Forum forum;

    private DynamicBox dynamicBox;
    private LayoutInflater inflater;
    /**
     * Created on the first share tap and then reused, so its title, text and links keep the values
     * the forum had at that first tap.
     */
    private ShareDialog dialog;

    /**
     * Every field lookup happens here, and the later methods dereference those fields without null
     * checks, so this must run before initListener and before any data is rendered.
     */
    public void initViewFromXML() {
        setStatuBar(R.color.color_statu_bar);  //设置状态栏
        setTitelBar(R.layout.titlebar_hi_intro); //设置标题栏
        setContent(R.layout.activity_hi_intro); //设置内容

        // Alpha 255 makes the title bar background fully opaque.
        getTitleBar().getBackground().setAlpha(255);  //透明度
        inflater = LayoutInflater.from(this);

        backImageView = (ImageView) getTitleBar().findViewById(R.id.img_titlebar_hi_intro_back);
        shareImageView = (ImageView) getTitleBar().findViewById(R.id.img_titlebar_hi_intro_share);

        RelativeLayout introRelativeLayout = (RelativeLayout) getContentView().findViewById(R.id.rel_act_hi_intro);

        avatarImageView = (ImageView) introRelativeLayout.findViewById(R.id.img_act_hi_intro_avatar);

        nameTextView = (TextView) introRelativeLayout.findViewById(R.id.text_act_hi_intro_name);

        timeTextView = (TextView) introRelativeLayout.findViewById(R.id.text_act_hi_intro_time);

        introIdTextView = (TextView) introRelativeLayout.findViewById(R.id.text_act_hi_intro_id);

        introTextView = (TextView) introRelativeLayout.findViewById(R.id.text_act_hi_intro);

        RelativeLayout gameRelativeLayout = (RelativeLayout) getContentView().findViewById(R.id.rel_act_hi_intro_game);
        gameAvatarImageView = (ImageView) gameRelativeLayout.findViewById(R.id.img_act_hi_intro_game_avatar);
        gameNameTextView = (TextView) gameRelativeLayout.findViewById(R.id.img_act_hi_intro_game_name);
        gameAuthorTextView = (TextView) gameRelativeLayout.findViewById(R.id.img_act_hi_intro_game_author);
        tagTextView = (TextView) gameRelativeLayout.findViewById(R.id.text_act_hi_tag);


        RelativeLayout kingRelativeLayout = (RelativeLayout) getContentView().findViewById(R.id.rel_act_hi_intro_king);
        kingAvatarImageView = (ImageView) kingRelativeLayout.findViewById(R.id.img_act_hi_intro_king_avatar);
        subkingLinearLayout = (LinearLayout) kingRelativeLayout.findViewById(R.id.lin_act_hi_intro_subking);
        masterLinearLayout = (LinearLayout) kingRelativeLayout.findViewById(R.id.lin_act_hi_intro_master);
        memberTextView = (TextView) kingRelativeLayout.findViewById(R.id.text_act_hi_intro_member);

        contentRelativeLayout = (RelativeLayout) getContentView().findViewById(R.id.rel_act_hi_intro_content);

        contentLinearLayout = (LinearLayout) contentRelativeLayout.findViewById(R.id.lin_act_hi_intro_content);

        topicNumTextView = (TextView) contentRelativeLayout.findViewById(R.id.text_act_hi_intro_topic_num);
        topicArrow = (ImageView) contentRelativeLayout.findViewById(R.id.img_act_hi_intro_topic_arrow);

        albumNoDataRelativeLayout = (RelativeLayout) getContentView().findViewById(R.id.rel_act_hi_intro_album_nodata);

        // The album section reuses a shared title row; its icon, its "相册" label and its visible
        // arrow are set once here instead of in the layout.
        albumView = getContentView().findViewById(R.id.include_act_hi_intro_album);

        ((ImageView) albumView.findViewById(R.id.img_common_title_icon)).setImageResource(R.mipmap.gd_rmgl);
        ((TextView) albumView.findViewById(R.id.text_common_title_content)).setText("相册");
        ((ImageView) albumView.findViewById(R.id.img_common_title_arrow)).setVisibility(View.VISIBLE);

        albumLinearLayout = (LinearLayout) getContentView().findViewById(R.id.lin_act_hi_intro_album);

        editRelativeLayout = (RelativeLayout) getContentView().findViewById(R.id.rel_act_hi_intro_edit);

        joinView = getContentView().findViewById(R.id.view_act_hi_intro_join);

        joinRelativeLayout = (RelativeLayout) getContentView().findViewById(R.id.rel_act_hi_intro_join);

        joinTextView = (TextView) getContentView().findViewById(R.id.text_act_hi_intro_join);

        exitRelativeLayout = (RelativeLayout) getContentView().findViewById(R.id.rel_act_hi_intro_exit);
    }

    /**
     * getExtras() is read without a fallback, so the launching intent has to carry extras.
     */
    public void initData() {
        provider = new ApiProvider(this, this);
        forumid = getIntent().getExtras().getInt("forumid");
        // DynamicBox wraps the content view to switch between loading, exception and normal
        // states; initListener attaches its retry click, so this must exist first.
        dynamicBox = new DynamicBox(this, getContentView());
    }

    /**
     * The loading layout stays up until a "foruminfo" success hides it or an error replaces it.
     */
    public void loadDataAndFillView() {
        dynamicBox.showLoadingLayout();
        provider.getForumInfo(forumid);
    }

    /**
     * Renders everything from the cached forum; it assumes forum is non-null and the king list has
     * at least one entry, and it runs again after each join or exit to switch between the joined
     * and not-joined layouts.
     */
    private void loadData() {
        Forum mForum = forum.getForum();

        ImageViewLoader.loadImage(this, avatarImageView, mForum.getLogopicsrc().getIconBigUrl());

        nameTextView.setText(mForum.getName());

        Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.v);
        // The badge is attached only when officialgid is positive. setCompoundDrawables draws with
        // the drawable's own bounds, so they are set to its minimum size first or nothing would
        // show.
        if (mForum.getOfficialgid() > 0) {
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            nameTextView.setCompoundDrawables(null, null, drawable, null);
        }
        timeTextView.setText(mForum.getCreatetime() + " 创建");
        introIdTextView.setText("圈号：" + mForum.getFid());
        introTextView.setText("简介：" + mForum.getDescription());

        // Only the first linked game is shown; with no game the section keeps whatever the layout
        // provides.
        if (forum.getGame() != null && forum.getGame().size() > 0) {
            Game game = forum.getGame().get(0);
            ImageViewLoader.loadImageRound(this, gameAvatarImageView, game.getLogopic().getIconSmallUrl(), 4);
            gameNameTextView.setText(game.getName());
            gameAuthorTextView.setText(game.getDeveloper());
        }
        tagTextView.setText("圈标签：" + mForum.getTag());

        // The first king entry supplies the large avatar, and its uid is compared with the stored
        // "UID" preference below to decide whether the edit row appears.
        User king = forum.getKing().get(0).getUser();

        ImageViewLoader.loadImageCircle(this, kingAvatarImageView, king.getPicsrc().getLogoSmallUrl(), R.mipmap.default_avatar);

        addImageView(forum.getSubking(), subkingLinearLayout);

        addImageView(forum.getMaster(), masterLinearLayout);

        int ratio = forum.getForum().getGirlratio();

        // girlratio is in hundredths of a percent, so 1234 is shown as "12.34%" by printing ratio
        // / 100, a dot, then ratio % 100, with a leading 0 when it is 1 to 9 (1205 is "12.05%").
        memberTextView.setText("共有成员" + forum.getForum().getMembercnt() + "人 女生" + (ratio / 100) + "." + ((ratio % 100) > 0 && (ratio % 100) < 10 ? "0" : "") + (ratio % 100) + "%");


        // An empty default means that with no stored UID, the match only happens if the king's uid
        // is also empty.
        if (king.getUid().equals(PreferenceHelper.getString("UID", ""))) {
            editRelativeLayout.setVisibility(View.VISIBLE);
        } else {
            editRelativeLayout.setVisibility(View.GONE);
        }

        // With isjoin 0 the topic list and album are hidden, the album placeholder is shown and
        // hideExit brings up the join row; any other value counts as joined.
        if (mForum.getIsjoin() == 0) {  //未加入该圈子
            contentRelativeLayout.setVisibility(View.GONE);
            albumNoDataRelativeLayout.setVisibility(View.VISIBLE);
            albumView.setVisibility(View.GONE);
            albumLinearLayout.setVisibility(View.GONE);
            hideExit();
        } else { //加入该圈子
            // The container is cleared before inflating, so a second render after join or exit
            // does not duplicate the rows.
            int len = forum.getTopic().size();
            if (len > 0) {
                contentRelativeLayout.setVisibility(View.VISIBLE);
                contentLinearLayout.removeAllViews();
                for (int i = 0; i < len; i++) {
                    Topic topic = forum.getTopic().get(i);
                    View view = inflater.inflate(R.layout.item_quan_content, contentLinearLayout, false);

                    ImageView mAvatarImageView = (ImageView) view.findViewById(R.id.img_item_quan_content_avatar);
                    TextView mNameTextView = (TextView) view.findViewById(R.id.text_item_quan_content_name);
                    TextView mContentTextView = (TextView) view.findViewById(R.id.text_item_quan_content);

                    ImageViewLoader.loadImageCircle(this, mAvatarImageView, topic.getUser().getPicsrc().getUserLogoUrl(), R.mipmap.default_avatar);
                    mNameTextView.setText(topic.getUser().getNick());

                    Drawable mDrawable = ContextCompat.getDrawable(this, R.mipmap.v5);
                    mDrawable.setBounds(0, 0, mDrawable.getMinimumWidth(), mDrawable.getMinimumHeight());
                    mNameTextView.setCompoundDrawables(null, null, mDrawable, null);

                    mContentTextView.setText(topic.getAbst());

                    // The topic id is stored under the R.id.ftid tag and read back as a String in
                    // the click handler, which opens HiDetailActivity with a "topicid" extra.
                    view.setTag(R.id.ftid, topic.getFtid());
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            String topicid = (String) view.getTag(R.id.ftid);
                            Intent intent = new Intent(HiIntroActivity.this.getContext(), HiDetailActivity.class);
                            intent.putExtra("topicid", topicid);
                            startActivity(intent);
                        }
                    });
                    contentLinearLayout.addView(view);
                }
                // The label shows the forum's total topic count, not len, so it can exceed the
                // number of rows listed.
                topicNumTextView.setText(forum.getForum().getTopiccnt() + "个帖子");
            } else {
                contentRelativeLayout.setVisibility(View.GONE);
            }

            albumNoDataRelativeLayout.setVisibility(View.GONE);

            // Each thumbnail is a 73dp square with a 15dp left margin on all but the first, so 3
            // images take 73 × 3 + 15 × 2 = 249dp. The 4dp top and right padding leaves the
            // album_bg frame visible behind the photo.
            len = forum.getImages().size();
            if (len > 0) {
                albumView.setVisibility(View.VISIBLE);
                albumLinearLayout.setVisibility(View.VISIBLE);
                albumLinearLayout.removeAllViews();
                for (int i = 0; i < len; i++) {
                    Pic image = forum.getImages().get(i);
                    int width = CommonFuncationHelper.dip2px(this, 73);
                    int padding = CommonFuncationHelper.dip2px(this, 4);
                    int margin = CommonFuncationHelper.dip2px(this, 15);

                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, width);
                    if (i != 0)
                        params.setMargins(margin, 0, 0, 0);

                    ImageView imageView = new ImageView(this);
                    imageView.setBackgroundResource(R.mipmap.album_bg);
                    imageView.setPadding(0, padding, padding, 0);
                    albumLinearLayout.addView(imageView, params);
                    ImageViewLoader.loadImage(this, imageView, image.getIconBigUrl());
                }
            } else {
                albumView.setVisibility(View.GONE);
                albumLinearLayout.setVisibility(View.GONE);
            }
            // Joined forums always end with the exit row visible, whatever the topic and image
            // counts were.
            showExit();
        }
    }

    /**
     * Called for the not-joined state: the exit row is hidden and the join row and its companion
     * view are shown together.
     */
    private void hideExit() {
        exitRelativeLayout.setVisibility(View.GONE);
        joinView.setVisibility(View.VISIBLE);
        joinRelativeLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The inverse of hideExit, used for the joined state.
     */
    private void showExit() {

        exitRelativeLayout.setVisibility(View.VISIBLE);
        joinView.setVisibility(View.GONE);
        joinRelativeLayout.setVisibility(View.GONE);

    }

    /**
     * Shows at most five 31dp circular avatars with 15dp gaps. With 7 members only the first 5
     * appear, spanning 5 × 31 + 4 × 15 = 215dp. The layout is cleared first so that re-rendering
     * replaces the avatars instead of appending to them.
     */
    private void addImageView(List<ForumMember> members, ViewGroup layout) {
        int len = members.size();
        final int measure = CommonFuncationHelper.dip2px(this, 31);
        layout.removeAllViews();
        for (int i = 0; i < len && i < 5; i++) {
            // Declared final so that each avatar's click listener captures its own member and
            // opens TaDetailActivity with that user's uid under "INTENT_KEY".
            final ForumMember member = members.get(i);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(measure, measure);
            if (i != 0) {
                params.setMargins(CommonFuncationHelper.dip2px(this, 15), 0, 0, 0);
            }
            params.gravity = Gravity.CENTER_VERTICAL;
            ImageView imageView = new ImageView(this);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    startActivity(new Intent(HiIntroActivity.this, TaDetailActivity.class)
                            .putExtra("INTENT_KEY", member.getUser().getUid()));
                }
            });
            layout.addView(imageView, params);
            ImageViewLoader.loadImageCircle(this, imageView, member.getUser().getPicsrc().getLogoSmallUrl(), R.mipmap.default_avatar);
        }
    }

    /**
     * backClick is inherited from BaseActivity. Every other view routes to onClick, and the
     * DynamicBox retry click reissues the forum info request.
     */
    public void initListener() {
        backImageView.setOnClickListener(backClick);
        shareImageView.setOnClickListener(this);
        gameAvatarImageView.setOnClickListener(this);
        gameNameTextView.setOnClickListener(this);
        gameAuthorTextView.setOnClickListener(this);
        editRelativeLayout.setOnClickListener(this);
        exitRelativeLayout.setOnClickListener(this);
        joinRelativeLayout.setOnClickListener(this);
        memberTextView.setOnClickListener(this);
        topicNumTextView.setOnClickListener(this);
        gameAvatarImageView.setOnClickListener(this);
        gameNameTextView.setOnClickListener(this);
        gameAuthorTextView.setOnClickListener(this);
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                loadDataAndFillView();
            }
        });

    }

    /**
     * Routes clicks by view id.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_act_hi_intro_game_avatar:
            case R.id.img_act_hi_intro_game_name:
            case R.id.img_act_hi_intro_game_author:
                // The three game views share one case. It does nothing before the forum has loaded
                // or when the forum has no linked game.
                if (forum == null || forum.getGame() == null || forum.getGame().size() == 0)
                    break;
                Game game = forum.getGame().get(0);
                Intent intent = new Intent(getContext(), GameInfoDetailActivity.class);
                intent.putExtra("gid", game.getGid());
                intent.putExtra("name", game.getName());
                startActivity(intent);
                break;
            case R.id.text_act_hi_intro_member:
                startActivity(new Intent(this, HiMemeberActivity.class).putExtra("forumid", forumid));
                break;
            case R.id.text_act_hi_intro_topic_num:
                intent = new Intent(this, HiHomeActivity.class);
                intent.putExtra("forumid", forumid);
                startActivity(intent);
                break;
            case R.id.rel_act_hi_intro_edit:
                intent = new Intent(this, EditHiIntroActivity.class);
                intent.putExtra("forumid", forumid);
                startActivity(intent);
                break;
            // Exit asks for confirmation in a dialog that cannot be dismissed by tapping outside
            // it; only the positive button shows progress and sends exitForum.
            case R.id.rel_act_hi_intro_exit:
                MyDialog.Builder builder = new MyDialog.Builder(this);
                builder.setTitle("退出");
                builder.setMessage("是否嗨圈退出？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgressDialog("正在提交退出嗨圈请求");
                        provider.exitForum(forumid);
                    }
                });
                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                MyDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
                break;
            case R.id.rel_act_hi_intro_join:
                // The join request and its progress dialog are started only from onSuccessThen, so
                // nothing is submitted unless that callback fires.
                BussinessHelper.loginVerify(getContext(), new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        showProgressDialog("正在提交加入嗨圈请求");
                        provider.joinForum(forumid);
                    }

                    @Override
                    public void initUserAndrefreshView() {
                    }
                });
                break;
            case R.id.img_titlebar_hi_intro_share:
                showShareDialog();
                break;
        }
    }

    /**
     * Only a failed forum info load changes the screen: the exception layout replaces the loading
     * one, and tapping it retries through the listener set in initListener.
     */
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if (actionName.equals("foruminfo")) {
            dynamicBox.showExceptionLayout();
        }
    }

    /**
     * The progress dialogs opened for join and exit are dismissed here rather than in the success
     * or error handlers, so they close however the request ends.
     */
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        if (actionName.equals("exitforum")) {
            dismissProgressDialog();
        } else if (actionName.equals("joinforum")) {
            dismissProgressDialog();
        }
    }

    /**
     * A "foruminfo" success hides the loading layout before rendering; a null result leaves the
     * screen blank with no retry option. Join and exit do not refetch: they edit isjoin on the
     * cached forum, render again, post EventModify actions 11 and 12, and then toggle the rows.
     */
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("foruminfo")) {
            dynamicBox.hideAll();
            forum = (Forum) object;
            if (forum != null)
                loadData();
        } else if ("exitforum".equals(actionName)) {
            showToast("退出嗨圈成功");
            forum.getForum().setIsjoin(0);
            loadData();
            EventBus.getDefault().post(new EventModify().setEventAction(11));
            EventBus.getDefault().post(new EventModify().setEventAction(12));
            hideExit();
        } else if ("joinforum".equals(actionName)) {
            showToast("加入嗨圈成功");
            forum.getForum().setIsjoin(1);
            loadData();
            EventBus.getDefault().post(new EventModify().setEventAction(11));
            EventBus.getDefault().post(new EventModify().setEventAction(12));
            showExit();
        }
    }

    /**
     * Does nothing until the forum has loaded. On the first call it builds the dialog from the
     * cached forum: the image is set only when the logo Pic is not empty, and the same h5url is
     * used for the copy, QQ and WeChat links.
     */
    protected void showShareDialog() {
        if (forum == null)
            return;
        if (dialog == null) {
            dialog = new ShareDialog(this);
            dialog.setTitle(forum.getForum().getName());
            Pic logopicsrc = forum.getForum().getLogopicsrc();
            if (!logopicsrc.isEmpty()) {
                dialog.setImageUrl(logopicsrc.getMiddleUrl());
            }
            dialog.setCopyUrl(forum.getH5url());
            dialog.setQqUrl(forum.getH5url());
            dialog.setWechatUrl(forum.getH5url());
            dialog.setText(forum.getDescription());
            dialog.create(false);
        }
        dialog.show();
    }
}
