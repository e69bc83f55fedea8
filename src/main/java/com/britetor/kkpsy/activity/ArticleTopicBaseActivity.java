/*
 * Shows an article or topic detail screen: the post is a header view inside a load-more list, and
 * its body is rebuilt from HTML into native text, picture and video cells. The base activity's
 * setup hooks bind the views, create the provider and the picture lists, and wire the clicks.
 * drawContext then fills the content area and records each picture's view and URL in two parallel
 * lists. A later message with what == 1 loads those pictures and makes them open a full-screen
 * pager. Comment, delete, report and share-to-dynamic actions pass through shared dialogs into
 * empty hooks that subclasses override.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.text.Html;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.model.Reward;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DeleteDialog;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.FlowLayout;
import com.britetor.kkpsy.view.InformDialog;
import com.britetor.kkpsy.view.LoadMoreListView;
import com.britetor.kkpsy.view.SendCommentDialog;
import com.britetor.kkpsy.view.ShareDialog;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.helps.PhotoOperate;
import com.liu.mframe.net.ImageUpLoader;
import com.liu.mframe.net.ImageViewLoader;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.jsoup.Jsoup;
import org.jsoup.nodes.Document;
import org.jsoup.nodes.Element;
import org.jsoup.select.Elements;

/**
 * The class is abstract and does not implement onClick itself, so each subclass must. The collect,
 * share, praise and reward views are all registered with this as their listener.
 */
public abstract class ArticleTopicBaseActivity extends BaseActivity implements View.OnClickListener, InformDialog.InformDialogListener {
    /**
     * Request code for the multi-image picker started in selectPic. This class never reads the
     * result for it.
     */
    protected static final int REQUEST_CODE = 2015;
    protected ImageView backImageView;
    protected ImageView collectImageView;
    protected ImageView shareImageView;

    protected SwipeRefreshLayout swipeRefreshLayout;
    protected LoadMoreListView listView;

    private LayoutInflater inflater;
    protected View headerView;
    protected RelativeLayout authorRelativeLayout;
    protected ImageView avatarImageView;
    protected TextView nameTextView;
    protected TextView subTextView;
    protected TextView titleTextView;
    protected TextView authorTextView;
    protected TextView timeTextView;
    protected TextView praiseTextView;
    protected TextView rewardTextView;
    protected TextView beanTextView;
    protected LinearLayout beanLinearLayout;
    protected FlowLayout flowLayout;
    protected TextView browseTextView;
    protected TextView replyTextView;
    protected LinearLayout contentLinearLayout;

    private RelativeLayout bottomRelativeLayout;
    protected ImageView addFriendImageView;
    private ImageView upImageView;

    protected DynamicBox dynamicBox;

    private ShareDialog shareDialog;
    protected String shareTitle;
    protected String shareImageUrl;
    protected String shareText;
    protected String shareTitleUrl;
    protected String pid;
    private DeleteDialog deleteDialog;
    private SendCommentDialog sendCommentDialog;
    protected String comment;

    protected int position;
    protected int deletePosition;

    protected int totalCommentCnt;

    /**
     * Created lazily in addPicPath, so both lists are null until the first pictures are picked.
     */
    protected ArrayList<Pic> updatePicList;
    protected ArrayList<String> picPathList;
    protected ApiProvider provider;

    /**
     * imageViews and imageUrls are parallel lists: index i in one matches index i in the other.
     * drawContext is the only place that fills them, and it clears both first.
     */
    private ArrayList<ImageView> imageViews;
    private ArrayList<String> imageUrls;

    /**
     * Picture loading is deferred to this handler. It only has work to do once drawContext has
     * filled the lists; with empty lists the loop does nothing.
     */
    @Override
    protected void messageHand(Message msg) {
        if (msg.what == 1) {
            contentLinearLayout.invalidate();
            int len = imageViews.size();
            for (int i = 0; i < len; i++) {
                final ImageView imageView = imageViews.get(i);
                // Each view's index is stored as its tag. The click listener reads it back
                // (unboxing the Integer) to open the pager at that picture.
                imageView.setTag(i);
                imageViews.get(i).setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), TouchViewPagerActivity.class);
                        intent.putExtra("index", (int) v.getTag());
                        // The whole URL list is passed, so the pager can swipe through every
                        // picture in the post, not just the one tapped.
                        intent.putStringArrayListExtra("imageUrlList", imageUrls);
                        startActivity(intent);
                    }
                });
                // Shows the default placeholder until the drawable arrives. The callback then
                // sizes the view to the drawable's real aspect ratio.
                ImageViewLoader.loadImageSimpleTarget(getContext(), imageView, imageUrls.get(i), R.mipmap.default_game_back, new SimpleTarget<GlideDrawable>() {
                    @Override
                    public void onResourceReady(GlideDrawable resource, GlideAnimation<? super GlideDrawable> glideAnimation) {
                        int ow = resource.getIntrinsicWidth();
                        int oh = resource.getIntrinsicHeight();
                        // Pictures wider than Dwidth minus 48 are scaled down proportionally, and
                        // narrower ones keep their own size. For example, with Dwidth 1080, w is
                        // 1032, and a 2064x1000 picture gets h = 1000*1032/2064 = 500. A 600x400
                        // picture instead stays at 600x400. Integer division truncates h.
                        int w = Dwidth - 3 * 16;
                        int h = oh;
                        if (ow > w) {
                            h = oh * w / ow;
                        } else {
                            w = ow;
                        }
                        // The extra 16 is added to the height only. A 1032x500 result becomes a
                        // 1032x516 view.
                        imageView.setLayoutParams(new LinearLayout.LayoutParams(w, h + 16));
                        imageView.setImageDrawable(resource);
                        contentLinearLayout.invalidate();
                    }
                });
            }
        }
    }

    /**
     * Inflates the title bar and content and binds every view that the later setup steps and data
     * methods use. The inflater created here is required by drawContext.
     */
    @Override
    public void initViewFromXML() {
        setStatuBar(R.color.color_statu_bar);
        setTitelBar(R.layout.titlebar_hi_detail);
        setContent(R.layout.activity_hi_detail);
        getTitleBar().setBackgroundResource(R.color.color_statu_bar);

        inflater = LayoutInflater.from(this);
        swipeRefreshLayout = (SwipeRefreshLayout) getContentView().findViewById(R.id.swipeRefreshlayout_act_hi_detail);
        listView = (LoadMoreListView) getContentView().findViewById(R.id.listview_act_hi_detail);

        headerView = View.inflate(this, R.layout.header_hi_detail, null);
        // The post header is added to the list itself, so the post and its comments scroll as one
        // list.
        listView.addHeaderView(headerView);

        backImageView = (ImageView) getTitleBar().findViewById(R.id.img_titlebar_hi_detail_back);
        collectImageView = (ImageView) getTitleBar().findViewById(R.id.img_titlebar_hi_detail_collect);
        // Collect and share start disabled. collectOption re-enables collect, and this class never
        // re-enables share.
        collectImageView.setEnabled(false);
        shareImageView = (ImageView) getTitleBar().findViewById(R.id.img_titlebar_hi_detail_share);
        shareImageView.setEnabled(false);

        authorRelativeLayout = (RelativeLayout) headerView.findViewById(R.id.rel_header_hi_detail_author);
        avatarImageView = (ImageView) headerView.findViewById(R.id.img_header_hi_detail_avatar);
        nameTextView = (TextView) headerView.findViewById(R.id.text_header_hi_detail_name);
        subTextView = (TextView) headerView.findViewById(R.id.text_header_hi_detail_sub);
        titleTextView = (TextView) headerView.findViewById(R.id.text_header_hi_detail_title);
        timeTextView = (TextView) headerView.findViewById(R.id.text_header_hi_detail_time);
        authorTextView = (TextView) headerView.findViewById(R.id.text_header_hi_detail_author);
        browseTextView = (TextView) headerView.findViewById(R.id.text_header_hi_detail_browse);
        contentLinearLayout = (LinearLayout) headerView.findViewById(R.id.lin_header_hi_detail_content);
        praiseTextView = (TextView) headerView.findViewById(R.id.text_item_header_hi_detail_praise);
        rewardTextView = (TextView) headerView.findViewById(R.id.text_item_header_hi_detail_reward);
        beanLinearLayout = (LinearLayout) headerView.findViewById(R.id.lin_item_header_hi_detail_bean);
        beanTextView = (TextView) headerView.findViewById(R.id.text_item_header_hi_detail_bean);
        flowLayout = (FlowLayout) headerView.findViewById(R.id.flow_item_header_hi_detail);
        replyTextView = (TextView) headerView.findViewById(R.id.img_header_hi_detail_reply);

        bottomRelativeLayout = (RelativeLayout) getContentView().findViewById(R.id.rel_act_hi_detail_bottom);
        addFriendImageView = (ImageView) getContentView().findViewById(R.id.img_act_hi_detail_add_friend);
        upImageView = (ImageView) getContentView().findViewById(R.id.img_act_hi_detail_up);
    }

    @Override
    public void initData() {
        // Must run before drawContext or messageHand, because both dereference the two lists
        // created below.
        provider = new ApiProvider(this, this);
        dynamicBox = new DynamicBox(this, getContentView());

        imageViews = new ArrayList<>();
        imageUrls = new ArrayList<>();
    }

    @Override
    public void initListener() {
        backImageView.setOnClickListener(backClick);
        collectImageView.setOnClickListener(this);
        shareImageView.setOnClickListener(this);
        praiseTextView.setOnClickListener(this);
        rewardTextView.setOnClickListener(this);
        // Tapping the bottom bar first passes a login check. Only on success does it open the
        // comment dialog, with pid "0" and position -1; the dialog hands these back to
        // sendCommentData.
        bottomRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BussinessHelper.loginVerify(getContext(), new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        showSendComment("说点啥...", "0", -1, true);
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
            }
        });
        upImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The selection is posted so it runs after any pending layout pass. It selects the
                // position given by listView.getTop().
                listView.post(new Runnable() {
                    @Override
                    public void run() {
                        listView.setSelection(listView.getTop());
                    }
                });
            }
        });
    }

    /**
     * Builds the author line as the nick followed by badge icons. A grade icon is added when grade
     * > 0, and a title icon when type is 1, 2 or 3. For example, grade 0 with type 4 gives the
     * bare nick.
     */
    protected void setAuthorData(User author, int type) {
        ImageViewLoader.loadImageCircle(this, avatarImageView, author.getPicsrc().getLogoSmallUrl(), R.mipmap.default_avatar);
        ArrayList<Integer> iconArray = new ArrayList<>();
        int grade = author.getGrade();
        if (grade > 0)
            iconArray.add(BussinessHelper.getV(grade));
        if (type > 0 && type < 4) {
            iconArray.add(BussinessHelper.getTitle(type));
        }
        SpannableStringBuilder span = BussinessHelper.insertDrawable(this, author.getNick(), iconArray);
        nameTextView.setText(span);
        subTextView.setText(author.getTag());
        // The uid is kept as the row's tag so the click listener can read it at tap time. The
        // listener then opens TaDetailActivity under "INTENT_KEY".
        authorRelativeLayout.setTag(author.getUid());
        authorRelativeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String uid = v.getTag().toString();
                Intent intent = new Intent(getContext(), TaDetailActivity.class);
                intent.putExtra("INTENT_KEY", uid);
                startActivity(intent);
            }
        });
    }

    /**
     * When canReward is 1, this shows the counts and rebuilds the list of rewarders from scratch,
     * so repeated calls do not duplicate entries; rewardList must then be non-null. Any other
     * value hides the reward text and the bean block.
     */
    protected void setRewardData(int canReward, int rewardCnt, int beanCnt, List<Reward> rewardList) {
        if (canReward == 1) {
            rewardTextView.setText(rewardCnt + "个赏");
            beanTextView.setText("" + beanCnt);
            flowLayout.removeAllViews();
            for (Reward reward : rewardList) {
                ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(
                        ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
                TextView textView = new TextView(getContext());
                // setTextSize takes sp, so dividing 24 by the density gives roughly 24 px at the
                // default font scale. At density 3, for example, this is 8 sp, which is 24 px.
                float size = 24f / textView.getPaint().density;
                textView.setTextSize(size);
                textView.setTextColor(0xff999999);
                textView.setGravity(Gravity.CENTER);
                String nick = reward.getUser().getNick();
                int num = reward.getNum();
                SpannableString span = new SpannableString(nick + "打赏" + num + "豆币");
                // Only the nick is drawn darker. The rest of the sentence keeps the grey set on
                // the TextView.
                span.setSpan(new ForegroundColorSpan(0xff333333), 0, nick.length(), Spannable.SPAN_INCLUSIVE_EXCLUSIVE);
                textView.setText(span);
                flowLayout.addView(textView, params);
            }
        } else {
            rewardTextView.setVisibility(View.GONE);
            beanLinearLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Always enables the collect button and sets its selected state. The tag ("2" when collected,
     * "1" otherwise) is left for the subclass's onClick to read. The toast appears only when
     * isShow is true.
     */
    protected void collectOption(boolean isFollow, boolean isShow) {
        collectImageView.setEnabled(true);
        if (isFollow) {
            collectImageView.setSelected(true);
            collectImageView.setTag("2");
            if (isShow)
                showToast("收藏成功");
        } else {
            collectImageView.setSelected(false);
            collectImageView.setTag("1");
            if (isShow)
                showToast("取消收藏成功");
        }
    }

    /**
     * The dialog is built once. shareTitle, shareImageUrl, shareText, shareTitleUrl and isSimple
     * are read only at that first creation, so later changes to them do not reach an existing
     * dialog.
     */
    protected void showShareDialog(boolean isSimple) {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
            shareDialog.setTitle(shareTitle);
            shareDialog.setImageUrl(shareImageUrl);
            shareDialog.setText(shareText);
            shareDialog.setQqUrl(shareTitleUrl);
            shareDialog.setWechatUrl(shareTitleUrl);
            shareDialog.setCopyUrl(shareTitleUrl);
            shareDialog.setListener(new ShareDialog.ShareDialogListener() {
                @Override
                public void onDynamicClick() {
                    shareDynamic();
                }
            });
            shareDialog.create(isSimple);
        }
        shareDialog.show();
    }

    /**
     * One dialog is reused. The position and pid given to each show call come back through
     * onDelete into deleteCommentData.
     */
    protected void showDeleteDialog(int position, String pid) {
        if (deleteDialog == null) {
            deleteDialog = new DeleteDialog(this);
            deleteDialog.setDeleteDialogListener(new DeleteDialog.DeleteDialogListener() {
                @Override
                public void onDelete(int position, String pid) {
                    deleteCommentData(position, pid);
                }
            });
            deleteDialog.create();
        }
        deleteDialog.show(position, pid);
    }

    /**
     * Handles only the direct children of body, tagged p, h3, img or table, and ignores any other
     * tag. Views, URLs and image views are cleared first, so a second call replaces the content
     * instead of appending. Pictures are only registered here; messageHand loads them.
     */
    protected void drawContext(String html) {
        imageUrls.clear();
        imageViews.clear();
        contentLinearLayout.removeAllViews();
        View view;
        Document doc = Jsoup.parse(html);
        Element bodyElement = doc.body();
        for (Element childelement : bodyElement.children()) {
            String tag = childelement.tagName();
            if (tag.equals("p")) {
                // A paragraph with no text adds no TextView but is still scanned for images,
                // because a paragraph holding just a picture has empty text.
                if (!childelement.text().equals("")) {
                    TextView textView = (TextView) inflater.inflate(R.layout.cell_html_p_layout, null);
                    textView.setTextIsSelectable(true);
                    Elements brElements = childelement.getElementsByTag("br");
                    // Without br tags, plain text() is enough. With br tags, the inner HTML goes
                    // through Html.fromHtml so the line breaks survive.
                    if (brElements.isEmpty())
                        textView.setText(childelement.text());
                    else
                        textView.setText(Html.fromHtml(childelement.html()));
                    contentLinearLayout.addView(textView);
                }
                Elements imgElements = childelement.getElementsByTag("img");
                for (Element image : imgElements) {
                    String className = image.attr("class");
                    // An img with class _yk_video_ph_ is a video placeholder. It becomes a video
                    // cell that opens PlayerActivity with its _video_id as "vid". It is kept out
                    // of the picture lists, so pager indices count pictures only.
                    if (className != null && className.equals("_yk_video_ph_")) {
                        final String vid = image.attr("_video_id");
                        view = inflater.inflate(R.layout.cell_html_video_layout, null);
                        view.setOnClickListener(new View.OnClickListener() {
                            @Override
                            public void onClick(View view) {
                                Intent intent = new Intent(getContext(), PlayerActivity.class);
                                intent.putExtra("vid", vid);
                                startActivity(intent);
                            }
                        });
                        contentLinearLayout.addView(view);
                        continue;
                    }
                    ImageView imageView = (ImageView) inflater.inflate(R.layout.cell_html_img_layout, null);
                    imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    imageUrls.add(image.attr("src"));
                    imageViews.add(imageView);
                    contentLinearLayout.addView(imageView);
                }
                // Stops a p element from falling through to the h3, img and table checks.
                continue;
            }
            if (tag.equals("h3")) {
                if (!childelement.text().equals("")) {
                    TextView textView = (TextView) inflater.inflate(R.layout.cell_html_h_layout, null);
                    textView.setText(childelement.text());
                    contentLinearLayout.addView(textView);
                }
                continue;
            }
            // Applies the same video-or-picture rule as paragraph images, for images at the top
            // level of the body.
            if (tag.equals("img")) {
                String className = childelement.attr("class");
                if (className != null && className.equals("_yk_video_ph_")) {
                    final String vid = childelement.attr("_video_id");
                    view = inflater.inflate(R.layout.cell_html_video_layout, null);
                    view.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View view) {
                            Intent intent = new Intent(getContext(), PlayerActivity.class);
                            intent.putExtra("vid", vid);
                            startActivity(intent);
                        }
                    });
                    contentLinearLayout.addView(view);
                    continue;
                }
                ImageView imageView = (ImageView) inflater.inflate(R.layout.cell_html_img_layout, null);
                imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
                imageUrls.add(childelement.attr("src"));
                imageViews.add(imageView);
                contentLinearLayout.addView(imageView);
                continue;
            }
            // A table is flattened into the paragraph layout through Html.fromHtml. A table with
            // no text adds nothing.
            if (tag.equals("table")) {
                if (!childelement.text().equals("")) {
                    TextView textView = (TextView) inflater.inflate(R.layout.cell_html_p_layout, null);
                    textView.setText(Html.fromHtml(childelement.html()));
                    contentLinearLayout.addView(textView);
                }
            }
        }
    }

    /**
     * The dialog is created once and reused. hint, pid, position and isShow are applied on every
     * show. Its send and picture callbacks route to sendCommentData and selectPic.
     */
    protected void showSendComment(String hint, String pid, int position, boolean isShow) {
        if (sendCommentDialog == null) {
            sendCommentDialog = new SendCommentDialog(this);
            sendCommentDialog.setSendCommentListener(new SendCommentDialog.SendCommentListener() {
                @Override
                public void sendComment(String comment, String pid, int position) {
                    sendCommentData(comment, pid, position);
                }

                @Override
                public void onClickPic() {
                    selectPic();
                }
            });
            sendCommentDialog.create();
        }
        sendCommentDialog.show(hint, pid, position, isShow);
    }

    /**
     * Empty hook that receives the text, pid and position from the comment dialog; subclasses
     * supply the request.
     */
    protected void sendCommentData(String comment, String pid, int position) {

    }

    /**
     * Empty hook called from the delete dialog with the position and pid given to
     * showDeleteDialog.
     */
    protected void deleteCommentData(int position, String pid) {

    }

    /**
     * Empty hook that receives the reason chosen in the report dialog, through informData.
     */
    protected void sendInformRequest(String inform) {

    }

    /**
     * Empty hook behind the share dialog's dynamic option.
     */
    protected void shareDynamic() {

    }

    /**
     * Callback from InformDialog that forwards the chosen text to the overridable
     * sendInformRequest.
     */
    @Override
    public void informData(String inform) {
        sendInformRequest(inform);
    }

    /**
     * Opens the multi-image picker with the camera option and a limit of 4 pictures. The result
     * returns under REQUEST_CODE.
     */
    private void selectPic() {
        Intent intent = new Intent(ArticleTopicBaseActivity.this, MultiImageSelectorActivity.class);
        intent.putExtra("show_camera", true);
        intent.putExtra("select_count_mode", MultiImageSelectorActivity.MODE_MULTI);
        intent.putExtra("max_select_count", 4);
        startActivityForResult(intent, REQUEST_CODE);
    }

    /**
     * Replaces any earlier selection rather than adding to it, and also empties updatePicList.
     * sendCommentDialog must already exist, which holds when picking started from the dialog's
     * picture button. An empty list clears the dialog's picture flag.
     */
    protected void addPicPath(ArrayList<String> pics) {
        if (picPathList == null) {
            picPathList = new ArrayList<>();
        }
        if (updatePicList == null) {
            updatePicList = new ArrayList<>();
        }
        picPathList.clear();
        updatePicList.clear();
        picPathList.addAll(pics);
        sendCommentDialog.setHasPic(picPathList.size() > 0);
    }

    protected void updatePic(String imagePath) {
        // Scales the image before uploading it to HOST + "uploadpic" under the form field "image".
        // A failure closes the progress dialog and tells the user.
        try {
            ImageUpLoader imageUpLoader = new ImageUpLoader(this);
            PhotoOperate photoOperate = new PhotoOperate(this);
            // Only exceptions thrown while scaling or starting the upload reach the catch below.
            // The upload's own result is not handled in this method.
            imageUpLoader.uploadImage(ApiProvider.HOST + "uploadpic", "image",
                    photoOperate.scal(imagePath));
        } catch (Exception e) {
            e.printStackTrace();
            dismissProgressDialog();
            showToast("图片上传失败");
        }
    }

    /**
     * Every return to the foreground resets the title bar background to fully opaque.
     */
    @Override
    protected void onResume() {
        super.onResume();
        getTitleBar().getBackground().setAlpha(255);
    }
}
