/*
 * Binds a paged list of FeedInfo items to ListView rows, choosing one of two row layouts from the
 * numeric type of each item's inner Feed. getItemViewType maps feed types 2–7 and 10 to the simple
 * layout, 8 and 9 to the complex layout, and any other type to a blank placeholder. getView
 * inflates or reuses a row, caches its child views in SimpleHolder or ComplexHolder, then fills it
 * through the shared set* helpers. Those helpers store row data such as position, uid and ufid as
 * view tags, and every click goes to the single DynamicListener, which reads the tags back. The
 * page counter decides whether addFeeds replaces or appends, so callers set or advance it before
 * each load.
 */
package com.britetor.kkpsy.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.Color;
import android.support.v4.content.ContextCompat;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.model.Article;
import com.britetor.kkpsy.model.Comment;
import com.britetor.kkpsy.model.Feed;
import com.britetor.kkpsy.model.FeedInfo;
import com.britetor.kkpsy.model.Forum;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.model.Praise;
import com.britetor.kkpsy.model.Reward;
import com.britetor.kkpsy.model.Sound;
import com.britetor.kkpsy.model.Topic;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.view.FlowLayout;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;

import java.util.ArrayList;
import java.util.List;

/**
 * Row data lives only in feeds. addFeeds changes that list without refreshing anything on screen,
 * so callers trigger the refresh through BaseAdapter's notify methods afterwards. The Context
 * given to the constructor is reused to inflate rows, to build the views created for praises,
 * rewards, replies and pictures, and to load images.
 */
public class DynamicAdapter extends BaseAdapter {

    /**
     * 数据不全类型
     */
    public static final int TYPE_EMPTY = 0;

    /**
     * 动态简洁类型
     */
    public static final int TYPE_SIMPLE = 1;

    /**
     * 动态复杂类型
     */
    public static final int TYPE_COMPLEX = 2;

    /**
     * Must be an Activity, because the constructor casts it to read the window's display width.
     */
    private Context context;

    /**
     * Holds the rows in display order, and ListView positions index into it directly.
     * get(position) throws for any position outside 0..size-1.
     */
    private ArrayList<FeedInfo> feeds;

    /**
     * Display width in pixels, read once at construction. The voice bar length in getView is
     * scaled from it.
     */
    private final int width;

    /**
     * One-based page number. While it equals 1, addFeeds discards the existing rows before
     * appending.
     */
    private int page = 1;

    public DynamicAdapter(Context mContext) {
        context = mContext;
        Activity activity = (Activity) context;
        width = activity.getWindowManager().getDefaultDisplay().getWidth();
        feeds = new ArrayList<>();
    }

    // 设置列表监听器
    private DynamicListener listener;

    public void setListener(DynamicListener mListener) {
        // One listener serves every row. Each click handler checks it for null at click time, so
        // it may be set after rows are bound, and clicks are ignored while it is null.
        listener = mListener;
    }

    /** 获取当前页数 */
    public int getPage() {
        return page;
    }

    /** 设置当前页数 */
    public void setPage(int mPage) {
        page = mPage;
    }

    /** 增加页数 */
    public void addPage() {
        // Only increments the counter. Nothing here loads data, and addFeeds never changes page
        // itself.
        page ++;
    }

    /** 增加Feeds */
    public void addFeeds(List<FeedInfo> mFeeds) {
        // With page 1 the call acts as a refresh and replaces all rows; with any other page value
        // it appends. Example: page 1 with 20 items leaves 20 rows, then page 2 with 20 more
        // leaves 40.
        if (page == 1) {
            feeds.clear();
        }
        // ArrayList.addAll throws on a null list, so callers pass an empty list when nothing was
        // loaded.
        feeds.addAll(mFeeds);
    }

    @Override
    public int getViewTypeCount() {
        // Must match the three TYPE_ constants. ListView keeps a recycle bin per type and expects
        // getItemViewType to return a value from 0 to this count minus one.
        return 3;
    }

    @Override
    public int getCount() {
        return feeds.size();
    }

    @Override
    public Object getItem(int position) {
        return feeds.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids do not stay attached to an item when a page 1 load
        // replaces the rows.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Only the holder matching the row type is assigned below. The other stays null and is not
        // touched in that call.
        SimpleHolder simpleHolder = null;
        ComplexHolder complexHolder = null;
        // 获取数据
        FeedInfo feedInfo = feeds.get(position);
        Feed feed = feedInfo.getUserfeed();
        User user = feed.getUser();
        // style is the raw feed type, which picks the content branch inside the simple layout.
        // type is the layout class derived from it.
        int style = feed.getType();
        // 获取样式类型
        int type = getItemViewType(position);
        // A null convertView means no recycled row of this type is available. The layout is then
        // inflated, and its children are looked up once and cached in a holder kept as the view's
        // tag.
        if (null == convertView) {
            switch (type) {
            case TYPE_SIMPLE:
                simpleHolder = new SimpleHolder();
                // Inflated with a null parent, so the row stays detached until the ListView adds
                // it.
                convertView = View.inflate(context, R.layout.item_dynamic_simple, null);
                simpleHolder.avatarImageView = (ImageView) convertView.findViewById(R.id.img_item_dynamic_simple_avatar);
                simpleHolder.titleTextView = (TextView) convertView.findViewById(R.id.text_item_dynamic_simple_title);
                simpleHolder.timeTextView = (TextView) convertView.findViewById(R.id.text_item_dynamic_simple_time);
                simpleHolder.actionTextView = (TextView) convertView.findViewById(R.id.text_item_dynamic_simple_action);
                simpleHolder.contentRelativeLayout = (RelativeLayout) convertView.findViewById(R.id.rel_item_dynamic_simple_content);
                simpleHolder.picImageView = (ImageView) convertView.findViewById(R.id.img_item_dynamic_simple_pic);
                simpleHolder.nameTextView = (TextView) convertView.findViewById(R.id.text_item_dynamic_simple_name);
                simpleHolder.middleTextView = (TextView) convertView.findViewById(R.id.text_item_dynamic_simple_middle);
                simpleHolder.contentTextView = (TextView) convertView.findViewById(R.id.text_item_dynamic_simple_content);
                simpleHolder.recommendTextView = (TextView) convertView.findViewById(R.id.text_item_dynamic_simple_recommend);
                simpleHolder.authorTextView = (TextView) convertView.findViewById(R.id.text_item_dynamic_simple_author);
                simpleHolder.repostTextView = (TextView) convertView.findViewById(R.id.text_item_dynamic_simple_repost);
                simpleHolder.praiseImageView = (ImageView) convertView.findViewById(R.id.img_item_dynamic_simple_praise);
                simpleHolder.commentImageView = (ImageView) convertView.findViewById(R.id.img_item_dynamic_simple_comment);
                simpleHolder.praiseLine = convertView.findViewById(R.id.view_item_dynamic_simple_praise_line);
                simpleHolder.praiseLinearLayout = (LinearLayout) convertView.findViewById(R.id.lin_item_dynamic_simple_praise);
                simpleHolder.flowLayout = (FlowLayout) convertView.findViewById(R.id.flow_item_dynamic_simple_praise);
                simpleHolder.replyLine = convertView.findViewById(R.id.view_item_dynamic_simple_reply_line);
                simpleHolder.replyLinearLayout = (LinearLayout) convertView.findViewById(R.id.lin_item_dynamic_simple_reply);
                convertView.setTag(simpleHolder);
                break;
            case TYPE_COMPLEX:
                complexHolder = new ComplexHolder();
                convertView = View.inflate(context, R.layout.item_dynamic_complex, null);
                complexHolder.avatarImageView = (ImageView) convertView.findViewById(R.id.img_item_dynamic_complex_avatar);
                complexHolder.viewStubVoice = (ViewStub) convertView.findViewById(R.id.view_stub_voice);
                // Making the ViewStub visible inflates its layout into the row. This must happen
                // before the two lookups below, because views inside an uninflated stub cannot be
                // found by findViewById. After inflation, later setVisibility calls on the stub
                // are forwarded to the inflated view.
                complexHolder.viewStubVoice.setVisibility(View.VISIBLE);
                complexHolder.textViewVoiceLength = (TextView) convertView.findViewById(R.id.text_view_release_dynamic_voice_length);
                complexHolder.imageViewVoiceLine = (ImageView) convertView.findViewById(R.id.image_view_release_dynamic_voice_line);
                complexHolder.titleTextView = (TextView) convertView.findViewById(R.id.text_item_dynamic_complex_title);
                complexHolder.timeTextView = (TextView) convertView.findViewById(R.id.text_item_dynamic_complex_time);
                complexHolder.actionTextView = (TextView) convertView.findViewById(R.id.text_item_dynamic_complex_action);
                complexHolder.contentTextView = (TextView) convertView.findViewById(R.id.text_item_dynamic_complex_content);
                complexHolder.picFlowLayout = (FlowLayout) convertView.findViewById(R.id.flow_item_dynamic_complex_pic);
                complexHolder.picImageView = (ImageView) convertView.findViewById(R.id.img_item_dynamic_complex_pic);
                complexHolder.authorTextView = (TextView) convertView.findViewById(R.id.text_item_dynamic_complex_author);
                complexHolder.beanTextView = (TextView) convertView.findViewById(R.id.text_item_dynamic_complex_bean);
                complexHolder.repostTextView = (TextView) convertView.findViewById(R.id.text_item_dynamic_complex_repost);
                complexHolder.praiseImageView = (ImageView) convertView.findViewById(R.id.img_item_dynamic_complex_praise);
                complexHolder.commentImageView = (ImageView) convertView.findViewById(R.id.img_item_dynamic_complex_comment);
                complexHolder.rewardLine = convertView.findViewById(R.id.view_item_dynamic_complex_reward_line);
                complexHolder.rewardLinearLayout = (LinearLayout) convertView.findViewById(R.id.lin_item_dynamic_complex_reward);
                complexHolder.beanNumTextView = (TextView) convertView.findViewById(R.id.text_item_dynamic_complex_bean_num);
                complexHolder.rewardFlowLayout = (FlowLayout) convertView.findViewById(R.id.flow_item_dynamic_complex_reward);
                complexHolder.praiseLine = convertView.findViewById(R.id.view_item_dynamic_complex_praise_line);
                complexHolder.praiseLinearLayout = (LinearLayout) convertView.findViewById(R.id.lin_item_dynamic_complex_praise);
                complexHolder.flowLayout = (FlowLayout) convertView.findViewById(R.id.flow_item_dynamic_complex_praise);
                complexHolder.replyLine = convertView.findViewById(R.id.view_item_dynamic_complex_reply_line);
                complexHolder.replyLinearLayout = (LinearLayout) convertView.findViewById(R.id.lin_item_dynamic_complex_reply);
                convertView.setTag(complexHolder);
                break;
            // Rows of TYPE_EMPTY get a bare View with no holder and no tag. They show nothing and
            // are skipped when values are set below.
            default:
                convertView = new View(context);
                break;
            }
        } else {
            // Recycled rows come from the bin of the same type, so the tag is the holder that was
            // created for that type.
            switch (type) {
            case TYPE_SIMPLE:
                simpleHolder = (SimpleHolder) convertView.getTag();
                break;
            case TYPE_COMPLEX:
                complexHolder = (ComplexHolder) convertView.getTag();
                break;
            default:
                break;
            }
        }
        // 设置值
        switch (type) {
        // Each visible part is reset on every bind, because a recycled row still carries the
        // content, visibility and tags of the item it showed before.
        case TYPE_SIMPLE: {
            // 设置头像
            ImageViewLoader.loadImageCircle(this.context, simpleHolder.avatarImageView, user.getPicsrc().getLogoSmallUrl(), R.mipmap.default_avatar);
            // 设置标题
            SpannableString title = new SpannableString(user.getNick() + " " + feed.getDesc());
            // Colors only the nickname, which is the first nick.length() characters; the
            // description after the space keeps the view's default color. Example: nick "Ann" and
            // desc "followed" give "Ann followed", with characters 0 to 3 recolored.
            title.setSpan(new ForegroundColorSpan(0xff333333), 0, user.getNick().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            simpleHolder.titleTextView.setText(title);
            // 设置时间
            simpleHolder.timeTextView.setText(feed.getCreatetime());
            // 设置来自
            setAuthorInfo(simpleHolder.authorTextView, feedInfo.getUser().getNick(), feedInfo.getRepostfeed());
            // 设置操作按钮
            setActionButton(simpleHolder.actionTextView, feedInfo.getReverse(), user.getUid(), position);
            // Style 2 fills the name and content lines with the forum's name and description.
            // hideMiddle hides the single middle line that the topic, article and follow branches
            // use.
            if (style == 2) {// 圈子创建
                hideMiddle(simpleHolder);
                Forum forum = feed.getForum();
                // 设置头像
                simpleHolder.picImageView.setVisibility(View.VISIBLE);
                ImageViewLoader.loadImage(this.context, simpleHolder.picImageView, forum.getLogopicsrc().getLogoSmallUrl());
                // 设置名称
                simpleHolder.nameTextView.setText(forum.getName());
                // 设置内容
                simpleHolder.contentTextView.setText(forum.getDescription());
                // The R.id.mid tag carries the id of the item the content area opens. The listener
                // pairs it with the R.id.type tag that is set after the branches.
                simpleHolder.contentRelativeLayout.setTag(R.id.mid, forum.getFid());
                // 其他
                simpleHolder.recommendTextView.setVisibility(View.GONE);
            } else if (style == 3) {// 关注用户
                // Style 3 shows only the followed user's circular avatar, with the nick in the
                // middle line.
                showMiddle(simpleHolder);
                User followUser = feed.getUserinfo();
                // 设置头像
                simpleHolder.picImageView.setVisibility(View.VISIBLE);
                ImageViewLoader.loadImageCircle(this.context, simpleHolder.picImageView, followUser.getPicsrc().getLogoSmallUrl(), R.mipmap.default_avatar);
                // 设置中心昵称
                simpleHolder.middleTextView.setText(followUser.getNick());
                simpleHolder.contentRelativeLayout.setTag(R.id.mid, followUser.getUid());
                // 其他
                simpleHolder.recommendTextView.setVisibility(View.GONE);
            } else if (style == 4) {// 游戏收藏
                hideMiddle(simpleHolder);
                Game game = feed.getGame();
                // 设置头像
                simpleHolder.picImageView.setVisibility(View.VISIBLE);
                // Game logos get rounded corners with radius argument 6, instead of the circular
                // crop used for avatars.
                ImageViewLoader.loadImageRound(this.context, simpleHolder.picImageView, game.getLogopic().getLogoSmallUrl(), 6);
                // 设置名称
                simpleHolder.nameTextView.setText(game.getName());
                // 设置游戏推荐
                simpleHolder.contentTextView.setText(game.getRecommend());
                simpleHolder.contentRelativeLayout.setTag(R.id.mid, game.getGid());
                // The game branch also stores the game name under R.id.title_id for the content
                // click.
                simpleHolder.contentRelativeLayout.setTag(R.id.title_id, game.getName());
                // 其他
                simpleHolder.recommendTextView.setVisibility(View.GONE);
            } else if (style == 5) {// 创建帖子
                showMiddle(simpleHolder);
                Topic topic = feed.getTopic();
                // 设置中心图片
                if (topic.getPicsrc().isEmpty()) {
                    simpleHolder.picImageView.setVisibility(View.GONE);
                } else {
                    simpleHolder.picImageView.setVisibility(View.VISIBLE);
                    ImageViewLoader.loadImage(this.context, simpleHolder.picImageView, topic.getPicsrc().getLogoSmallUrl());
                }
                // 设置中心标题
                simpleHolder.middleTextView.setText(topic.getTitle());
                simpleHolder.contentRelativeLayout.setTag(R.id.mid, topic.getFtid());
                // 其他
                simpleHolder.recommendTextView.setVisibility(View.GONE);
            } else if (style == 6) {// 回复帖子
                showMiddle(simpleHolder);
                Topic topic = feed.getTopic();
                // 设置中心图片
                if (topic.getPicsrc().isEmpty()) {
                    simpleHolder.picImageView.setVisibility(View.GONE);
                } else {
                    simpleHolder.picImageView.setVisibility(View.VISIBLE);
                    ImageViewLoader.loadImage(this.context, simpleHolder.picImageView, topic.getPicsrc().getLogoSmallUrl());
                }
                // 设置中心标题
                simpleHolder.middleTextView.setText(topic.getTitle());
                simpleHolder.contentRelativeLayout.setTag(R.id.mid, topic.getFtid());
                // 其他
                simpleHolder.recommendTextView.setVisibility(View.VISIBLE);
                simpleHolder.recommendTextView.setText(feed.getMessage().getRecommend());
            } else if (style == 7) {// 回复文章
                showMiddle(simpleHolder);
                Article article = feed.getArticle();
                // 设置中心图片
                if (article.getPicsrc().isEmpty()) {
                    simpleHolder.picImageView.setVisibility(View.GONE);
                } else {
                    simpleHolder.picImageView.setVisibility(View.VISIBLE);
                    ImageViewLoader.loadImage(this.context, simpleHolder.picImageView, article.getPicsrc().getLogoSmallUrl());
                }
                // 设置中心标题
                simpleHolder.middleTextView.setText(article.getTitle());
                simpleHolder.contentRelativeLayout.setTag(R.id.mid, article.getAid());
                // 其他
                simpleHolder.recommendTextView.setVisibility(View.VISIBLE);
                simpleHolder.recommendTextView.setText(feed.getMessage().getRecommend());
            } else if (style == 10) {// 回复帖子
                showMiddle(simpleHolder);
                Topic topic = feed.getTopic();
                // 设置中心图片
                if (topic.getPicsrc().isEmpty()) {
                    simpleHolder.picImageView.setVisibility(View.GONE);
                } else {
                    simpleHolder.picImageView.setVisibility(View.VISIBLE);
                    ImageViewLoader.loadImage(this.context, simpleHolder.picImageView, topic.getPicsrc().getLogoSmallUrl());
                }
                // 设置中心标题
                simpleHolder.middleTextView.setText(topic.getTitle());
                simpleHolder.contentRelativeLayout.setTag(R.id.mid, topic.getFtid());
                // 其他
                simpleHolder.recommendTextView.setVisibility(View.VISIBLE);
                // Style 10 repeats the topic layout of styles 5 and 6, but fills the extra line
                // from the message's postcontent instead of recommend.
                simpleHolder.recommendTextView.setText(feed.getMessage().getPostcontent());
            }
            // 点击处理
            simpleHolder.contentRelativeLayout.setTag(R.id.type, style);
            // A new listener replaces the previous one on every bind. It passes the clicked view,
            // so the handler reads the tags of the current item.
            simpleHolder.contentRelativeLayout.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击监听
                    if (listener != null) {
                        listener.onContentClick(v);
                    }
                }
            });

            /** 转发按钮处理 */
            String uid = feed.getUid();
            String ufid = feed.getUfid();
            setRepostButton(simpleHolder.repostTextView, feedInfo.getCanrepost(), position, uid, ufid, feedInfo.getIsrepost());
            /** 点赞按钮处理 */
            setPraiseButton(simpleHolder.praiseImageView, position, uid, ufid, feedInfo.isPraise());
            /** 评论按钮处理 */
            setCommentButton(simpleHolder.commentImageView, position, uid, ufid);
            /** 点赞处理 */
            setPraiseInfo(simpleHolder.praiseLinearLayout, simpleHolder.praiseLine, simpleHolder.flowLayout, feedInfo.getPraise());
            /** 评论处理 */
            setReplyInfo(simpleHolder.replyLinearLayout, simpleHolder.replyLine, feedInfo.getComment());
            break;
        }
        // Complex rows (types 8 and 9) share the header and buttons of simple rows and add free
        // text, an optional voice clip, pictures, a reward button and a reward list.
        case TYPE_COMPLEX: {
            // 设置头像
            ImageViewLoader.loadImageCircle(this.context, complexHolder.avatarImageView, user.getPicsrc().getLogoSmallUrl(), R.mipmap.default_avatar);
            // 设置标题
            SpannableString titleDetail = new SpannableString(user.getNick() + " " + feed.getDesc());
            titleDetail.setSpan(new ForegroundColorSpan(0xff333333), 0, user.getNick().length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
            complexHolder.titleTextView.setText(titleDetail);
            // 设置时间
            complexHolder.timeTextView.setText(feed.getCreatetime());
            // 设置来自
            setAuthorInfo(complexHolder.authorTextView, feedInfo.getUser().getNick(), feedInfo.getRepostfeed());
            // 设置操作按钮
            setActionButton(complexHolder.actionTextView, feedInfo.getReverse(), user.getUid(), position);
            // 动态内容处理
            String content = feed.getMessage().getContent();
            // Empty or null content hides the text view so it leaves no blank gap.
            if (TextUtils.isEmpty(content)) {
                complexHolder.contentTextView.setVisibility(View.GONE);
            } else {
                complexHolder.contentTextView.setVisibility(View.VISIBLE);
                complexHolder.contentTextView.setText(content);
            }
            // 语音处理
            int second = feed.getMessage().getSecond();
            // A clip length of zero or less hides the voice area. Otherwise the inflated voice
            // view is shown again, in case an earlier bind of this recycled row hid it.
            if (second > 0) {
                complexHolder.viewStubVoice.setVisibility(View.VISIBLE);
                complexHolder.imageViewVoiceLine.setImageResource(R.mipmap.voice_icon_thr);
                ViewGroup.LayoutParams layoutParams = complexHolder.imageViewVoiceLine.getLayoutParams();
                // The bar grows linearly with clip length, so 60 seconds spans the screen width
                // minus 100 px. Example: width 1080 and 30 seconds give (1080 - 100) * 30 / 60 =
                // 490 px. Integer math multiplies before dividing, so short clips still get a
                // nonzero width: 1 second gives 16 px.
                layoutParams.width = (width - 100) * second / 60;
                complexHolder.textViewVoiceLength.setText(second + "'");
                Sound sound = feed.getMessage().getSound();
                // The tag holds the sound path, built as prefix, slash, file, for the playback
                // code to read.
                complexHolder.imageViewVoiceLine.setTag(sound.getPrefix() + "/" + sound.getFile());
                if (listener != null) {
                    // The listener is called while binding, not on a click. It receives the bar
                    // and the length label so it can attach playback to them.
                    listener.onVoidePlayClick(complexHolder.imageViewVoiceLine, complexHolder.textViewVoiceLength);
                }
            } else {
                complexHolder.viewStubVoice.setVisibility(View.GONE);
            }
            // 设置图片
            setPicInfo(complexHolder.picImageView, complexHolder.picFlowLayout, feed.getImages(), position);
            /** 打赏按钮处理 */
            String uid = feed.getUid();
            String ufid = feed.getUfid();
            // Passes the author's nick and large icon URL through to tags, so the reward handler
            // can show who is being rewarded.
            setRewardButton(complexHolder.beanTextView, feedInfo.getCanreward(), position, user.getNick(), user.getPicsrc().getIconBigUrl(), feed.getUid(), feed.getUfid());
            /** 转发按钮处理 */
            setRepostButton(complexHolder.repostTextView, feedInfo.getCanrepost(), position, uid, ufid, feedInfo.getIsrepost());
            /** 点赞按钮处理 */
            setPraiseButton(complexHolder.praiseImageView, position, uid, ufid, feedInfo.isPraise());
            /** 评论按钮处理 */
            setCommentButton(complexHolder.commentImageView, position, uid, ufid);
            /** 打赏处理 */
            complexHolder.beanNumTextView.setText(feedInfo.getTotalreward() + "");
            // The reward, praise and reply sections are each hidden together with their divider
            // line when their list is null or empty.
            setRewardInfo(complexHolder.rewardLinearLayout, complexHolder.rewardLine, complexHolder.rewardFlowLayout, feedInfo.getReward());
            /** 点赞处理 */
            setPraiseInfo(complexHolder.praiseLinearLayout, complexHolder.praiseLine, complexHolder.flowLayout, feedInfo.getPraise());
            /** 评论处理 */
            setReplyInfo(complexHolder.replyLinearLayout, complexHolder.replyLine, feedInfo.getComment());
            break;
        }
        }
        // For TYPE_EMPTY this is the blank view, returned unchanged.
        return convertView;
    }

    /**
     * Used by forum and game rows, which show a name line and a content line instead of the single
     * middle line.
     */
    private void hideMiddle(SimpleHolder simpleHolder) {
        simpleHolder.middleTextView.setVisibility(View.GONE);
        simpleHolder.nameTextView.setVisibility(View.VISIBLE);
        simpleHolder.contentTextView.setVisibility(View.VISIBLE);
    }

    /**
     * The inverse of hideMiddle, used by follow, topic and article rows, which show one middle
     * line.
     */
    private void showMiddle(SimpleHolder simpleHolder) {
        simpleHolder.middleTextView.setVisibility(View.VISIBLE);
        simpleHolder.nameTextView.setVisibility(View.GONE);
        simpleHolder.contentTextView.setVisibility(View.GONE);
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_EMPTY;
        FeedInfo feedInfo = feeds.get(position);
        Feed feed = feedInfo.getUserfeed();
        int styleType = feed.getType();
        // Example: types 5 and 10 give TYPE_SIMPLE, 9 gives TYPE_COMPLEX, and 1 or 11 give
        // TYPE_EMPTY, which getView renders as a blank row.
        if ((styleType >= 2 && styleType <= 7) || styleType == 10) {
            type = TYPE_SIMPLE;
        } else if (styleType == 8 || styleType == 9) {
            type = TYPE_COMPLEX;
        }
        return type;
    }

    /**
     * 设置操作按钮
     *
     * @param textView
     * @param reverse
     */
    private void setActionButton(TextView textView, int reverse, String uid, int position) {
        // 是否登录
        boolean isLogin = PreferenceHelper.getBoolean("ISLOGIN", false);
        // The follow button appears only when the user is logged in and reverse is 0. A missing
        // login flag counts as logged out.
        if (isLogin && reverse == 0) {
            textView.setVisibility(View.VISIBLE);
            textView.setEnabled(true);
            textView.setText("+关注");
            // R.id.action 1 marks a follow request. These tags are rewritten on every bind so the
            // handler sees the current row's uid and position.
            textView.setTag(R.id.action, 1);
            textView.setTag(R.id.uid, uid);
            textView.setTag(R.id.position, position);
            // The listener is attached only once per view. It reads everything from the clicked
            // view's tags at click time, so a recycled row still reports its current item.
            if (!textView.hasOnClickListeners()) {
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击监听
                        if (listener != null) {
                            listener.onActionClick(v);
                        }
                    }
                });
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置来自信息
     *
     * @param textView
     * @param nick
     * @param repostFeed
     */
    private void setAuthorInfo(TextView textView, String nick, int repostFeed) {
        // 是否为转发
        if (repostFeed == 1) {
            // 显示文字
            textView.setVisibility(View.VISIBLE);
            // Only a repostfeed value of exactly 1 shows this line; any other value hides it.
            textView.setText("来自 " + nick);
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置打赏按钮
     *
     * @param textView
     * @param canReward
     */
    private void setRewardButton(TextView textView, int canReward, int position, String nick, String avatarUrl, String uid, String ufid) {
        if (canReward == 1) {
            // A missing stored UID defaults to an empty string. When the stored UID equals the
            // feed author's uid, the button is hidden, so the logged-in user gets no reward button
            // on their own feeds.
            String mUid = PreferenceHelper.getString("UID", "");
            if (mUid.equals(uid)) {
                textView.setVisibility(View.GONE);
            } else {
                textView.setVisibility(View.VISIBLE);
                // The handler gets position, nick, avatar URL, uid and ufid from these tags. They
                // are refreshed on every bind even when the existing listener is kept.
                textView.setTag(R.id.position, position);
                textView.setTag(R.id.title_id, nick);
                textView.setTag(R.id.avatar_id, avatarUrl);
                textView.setTag(R.id.uid, uid);
                textView.setTag(R.id.ufid, ufid);
                if (!textView.hasOnClickListeners()) {
                    textView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 点击监听
                            if (listener != null) {
                                listener.onRewardFeedClick(v);
                            }
                        }
                    });
                }
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置转发按钮
     *
     * @param canRepost
     * @param textView
     */
    private void setRepostButton(TextView textView, int canRepost, int position, String uid, String ufid, int isRepost) {
        if (canRepost == 1) {
            textView.setVisibility(View.VISIBLE);
            // A reposted feed shows a disabled "已转发" label. A disabled view delivers no clicks, so
            // the repost handler cannot fire for it.
            if (isRepost == 1) {// 已转发
                textView.setEnabled(false);
                textView.setText("已转发");
                textView.setTextColor(Color.parseColor("#d85d3f"));
            } else {// 未转发
                textView.setTextColor(Color.parseColor("#999999"));
                textView.setEnabled(true);
                textView.setText("转发");
                textView.setTag(R.id.position, position);
                textView.setTag(R.id.uid, uid);
                textView.setTag(R.id.ufid, ufid);
                // Unlike the listeners on the action and reward buttons, this one is replaced on
                // every bind.
                textView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击监听
                        if (listener != null) {
                            listener.onRepostFeedClick(v);
                        }
                    }
                });
            }
        } else {
            textView.setVisibility(View.GONE);
        }
    }

    /**
     * 设置点赞按钮
     *
     * @param imageView
     * @param isPraise
     */
    private void setPraiseButton(ImageView imageView, int position, String uid, String ufid, boolean isPraise) {
        // An already praised feed disables the button, so it gives no clicks. Only unpraised feeds
        // get fresh tags and a new handler.
        if (isPraise) {
            imageView.setEnabled(false);
        } else {
            imageView.setEnabled(true);
            imageView.setTag(R.id.position, position);
            imageView.setTag(R.id.uid, uid);
            imageView.setTag(R.id.ufid, ufid);
            imageView.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    // 点击监听
                    if (listener != null) {
                        listener.onPraiseClick(v);
                    }
                }
            });
        }
    }

    /**
     * 设置评论按钮
     *
     * @param imageView
     */
    private void setCommentButton(ImageView imageView, int position, String uid, String ufid) {
        // The comment button is always enabled and rebound on each call, whatever the praise or
        // repost state.
        imageView.setTag(R.id.position, position);
        imageView.setTag(R.id.uid, uid);
        imageView.setTag(R.id.ufid, ufid);
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // 点击监听
                if (listener != null) {
                    listener.onCommentClick(v);
                }
            }
        });
    }

    /**
     * 设置图片
     *
     * @param imageView
     * @param flowLayout
     * @param images
     */
    private void setPicInfo(ImageView imageView, FlowLayout flowLayout, List<Pic> images, int position) {
        // Thumbnails from the previous item are removed first, because a recycled row would
        // otherwise keep them.
        flowLayout.removeAllViews();
        if (images != null && images.size() > 0) {
            int len = images.size();
            // Two or more pictures use the grid. One picture uses the single large view with the
            // feed-sized URL. None hides both views.
            if (len > 1) {// 多张
                imageView.setVisibility(View.GONE);
                flowLayout.setVisibility(View.VISIBLE);
                // At most nine thumbnails are shown. With 12 pictures the grid holds indexes 0 to
                // 8, and the rest are not displayed.
                if (len > 9) {
                    len = 9;
                }
                // Each cell is a square of this size, fixed by both the layout params and the min
                // and max size limits.
                int dp = CommonFuncationHelper.dip2px(context, 81);
                for (int i = 0; i < len; i++) {
                    final Pic image = images.get(i);
                    ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(dp, dp);
                    ImageView picImageView = new ImageView(context);
                    picImageView.setMinimumWidth(dp);
                    picImageView.setMinimumHeight(dp);
                    picImageView.setMaxWidth(dp);
                    picImageView.setMaxHeight(dp);
                    picImageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    // The handler reads the row position and picture index from these tags, so the
                    // index it reports matches the picture's place in the feed's image list.
                    picImageView.setTag(R.id.position, position);
                    picImageView.setTag(R.id.index, i);
                    flowLayout.addView(picImageView, params);
                    ImageViewLoader.loadImage(this.context, picImageView, image.getIconBigUrl());
                    picImageView.setOnClickListener(new OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            // 点击监听
                            if (listener != null) {
                                // The casts unbox the Integer tags set above.
                                listener.onImageViewClick((int) v.getTag(R.id.position), (int) v.getTag(R.id.index));
                            }
                        }
                    });
                }
            } else {// 一张
                imageView.setVisibility(View.VISIBLE);
                flowLayout.setVisibility(View.GONE);
                final Pic image = images.get(0);
                imageView.setTag(R.id.position, position);
                // The single picture is reported as index 0, so the click callback has the same
                // form as for the grid.
                imageView.setTag(R.id.index, 0);
                // 设置位图
                ImageViewLoader.loadImage(this.context, imageView, image.getFeedBigPicUrl());
                imageView.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // 点击监听
                        if (listener != null) {
                            listener.onImageViewClick((int) v.getTag(R.id.position), (int) v.getTag(R.id.index));
                        }
                    }
                });
            }
        } else {
            imageView.setVisibility(View.GONE);
            flowLayout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置打赏信息
     *
     * @param layout
     * @param line
     * @param flowLayout
     * @param rewardList
     */
    private void setRewardInfo(LinearLayout layout, View line, FlowLayout flowLayout, List<Reward> rewardList) {
        // Removes rewards shown for a previous item before the new list is checked.
        flowLayout.removeAllViews();
        if (rewardList != null && rewardList.size() > 0) {
            line.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            for (Reward reward : rewardList) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView textView = new TextView(context);
                float density = textView.getPaint().density;
                // setTextSize takes scaled pixels, so dividing by density makes the text about 24
                // raw pixels at the default font scale. Example: density 3 gives 8 sp, which is 24
                // px.
                float size = 24 / density;
                textView.setTextSize(size);
                textView.setTextColor(0xff999999);
                textView.setGravity(Gravity.CENTER);
                String nick = reward.getUser().getNick();
                int num = reward.getNum();
                // Example: nick "Bo" and num 5 give "Bo打赏5豆币", with characters 0 to 2 drawn in
                // 0xff333333.
                SpannableString spannableString = new SpannableString(nick + "打赏" + num + "豆币");
                spannableString.setSpan(new ForegroundColorSpan(0xff333333), 0, nick.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                textView.setText(spannableString);
                flowLayout.addView(textView, params);
            }
        } else {
            line.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置点赞信息
     *
     * @param layout
     * @param line
     * @param flowLayout
     * @param praiseList
     */
    private void setPraiseInfo(LinearLayout layout, View line, FlowLayout flowLayout, List<Praise> praiseList) {
        flowLayout.removeAllViews();
        if (praiseList != null && praiseList.size() > 0) {
            line.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            int len = praiseList.size();
            for (int i = 0; i < len; i++) {
                Praise praise = praiseList.get(i);
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView textView = new TextView(context);
                float density = textView.getPaint().density;
                float size = 24 / density;
                textView.setTextSize(size);
                textView.setTextColor(ContextCompat.getColor(context, R.color.color_text_black));
                textView.setGravity(Gravity.CENTER);
                // Every name except the last gets a trailing comma. Praises from A, B and C read
                // "A," "B," "C" across the flow.
                if (i == len - 1) {
                    textView.setText(praise.getUser().getNick());
                } else {
                    textView.setText(praise.getUser().getNick() + ",");
                }
                flowLayout.addView(textView, params);
            }
        } else {
            line.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * 设置评论信息
     *
     * @param layout
     * @param line
     * @param commentList
     */
    private void setReplyInfo(LinearLayout layout, View line, List<Comment> commentList) {
        // Clears earlier replies directly from the LinearLayout, which holds one TextView per
        // comment.
        layout.removeAllViews();
        if (commentList != null && commentList.size() > 0) {
            line.setVisibility(View.VISIBLE);
            layout.setVisibility(View.VISIBLE);
            for (Comment comment : commentList) {
                // Full-width entries stack the replies vertically, and each one wraps to as many
                // lines as its text needs.
                LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                TextView textView = new TextView(context);
                float density = textView.getPaint().density;
                // Uses the same density conversion as the praise and reward labels, giving text of
                // about 26 px. setLineSpacing then adds 6 px between wrapped lines with a
                // multiplier of 1.
                float size = 26 / density;
                textView.setTextColor(0xff999999);
                textView.setTextSize(size);
                textView.setLineSpacing(6, 1);
                layout.addView(textView, params);
                String nick = comment.getUser().getNick();
                String content = comment.getContent();
                // Example: nick "Cy" and content "nice" give "Cy：nice", with only "Cy" in the
                // darker color.
                SpannableString spannableString = new SpannableString(nick + "：" + content);
                spannableString.setSpan(new ForegroundColorSpan(0xff333333), 0, nick.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                textView.setText(spannableString);
            }
        } else {
            line.setVisibility(View.GONE);
            layout.setVisibility(View.GONE);
        }
    }

    /**
     * 类型：简单
     */
    private class SimpleHolder {
        ImageView avatarImageView;

        TextView titleTextView;

        TextView timeTextView;

        TextView actionTextView;

        /**
         * The clickable content area. It carries the R.id.mid and R.id.type tags, and for games
         * also R.id.title_id.
         */
        RelativeLayout contentRelativeLayout;

        ImageView picImageView;

        TextView nameTextView;

        /**
         * The single middle line that showMiddle rows use in place of nameTextView and
         * contentTextView.
         */
        TextView middleTextView;

        TextView contentTextView;

        /**
         * Extra line, shown only for feed styles 6, 7 and 10.
         */
        TextView recommendTextView;

        TextView authorTextView;

        TextView repostTextView;

        ImageView praiseImageView;

        ImageView commentImageView;

        View praiseLine;

        LinearLayout praiseLinearLayout;

        /**
         * Holds one label per praising user.
         */
        FlowLayout flowLayout;

        View replyLine;

        LinearLayout replyLinearLayout;
    }

    /**
     * 类型：复杂
     */
    private class ComplexHolder {
        ImageView avatarImageView;

        /**
         * Kept after inflation, so setVisibility on it shows or hides the inflated voice view.
         */
        ViewStub viewStubVoice;

        /**
         * Looked up inside the inflated stub. It shows the clip length in seconds followed by an
         * apostrophe.
         */
        TextView textViewVoiceLength;

        /**
         * Bar whose width scales with clip length. It carries the sound path as its tag.
         */
        ImageView imageViewVoiceLine;

        TextView titleTextView;

        TextView timeTextView;

        TextView actionTextView;

        TextView contentTextView;

        FlowLayout picFlowLayout;

        ImageView picImageView;

        TextView authorTextView;

        /**
         * Reward button. It is hidden when rewards are off for the feed or the feed is the
         * logged-in user's own.
         */
        TextView beanTextView;

        TextView repostTextView;

        ImageView praiseImageView;

        ImageView commentImageView;

        View rewardLine;

        LinearLayout rewardLinearLayout;

        /**
         * Shows the feed's total reward as text.
         */
        TextView beanNumTextView;

        /**
         * Holds one label per reward entry.
         */
        FlowLayout rewardFlowLayout;

        View praiseLine;

        LinearLayout praiseLinearLayout;

        FlowLayout flowLayout;

        View replyLine;

        LinearLayout replyLinearLayout;
    }

    /**
     * 动态列表事件监听
     */
    public interface DynamicListener {
        /**
         * Receives the content area, whose R.id.type and R.id.mid tags identify the item to open.
         */
        void onContentClick(View view);

        /**
         * Receives the row position and the picture index instead of a view.
         */
        void onImageViewClick(int position, int index);

        /**
         * Receives the follow button, tagged with R.id.action, R.id.uid and R.id.position.
         */
        void onActionClick(View view);

        /**
         * Receives the repost button, tagged with R.id.position, R.id.uid and R.id.ufid.
         */
        void onRepostFeedClick(View view);

        /**
         * Receives the reward button, which also carries the author's nick under R.id.title_id and
         * avatar URL under R.id.avatar_id.
         */
        void onRewardFeedClick(View view);

        /**
         * Receives the praise button, tagged with R.id.position, R.id.uid and R.id.ufid.
         */
        void onPraiseClick(View view);

        /**
         * Receives the comment button, tagged with R.id.position, R.id.uid and R.id.ufid.
         */
        void onCommentClick(View view);

        /**
         * Called during binding for each complex row with a positive clip length. The second
         * argument is the TextView holding the length label.
         */
        void onVoidePlayClick(ImageView imageView, View seekBar);
    }
}
