/*
 * Shows the detail screen for one game. It reads a game id from the launching intent and asks
 * ApiProvider for that game's zone data. When the getGameInfo result arrives, it fills the header,
 * screenshots, article and topic lists, forums, players and a download or tuhao area, all from
 * that one IndexGameZone. Each list section tags its container "1" or "0" to record whether it got
 * data, and the two tabs show or hide only the sections tagged "1". The download area keeps its
 * step in the action image's tag, and the tuhao join runs as a chain (canJoinTuhao, phone check,
 * image pick, upload, joinTuhao) where each step starts from the previous step's result callback.
 */
package com.britetor.kkpsy.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Typeface;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.text.SpannableString;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.StyleSpan;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.DownloadApkHelper;
import com.britetor.kkpsy.model.Article;
import com.britetor.kkpsy.model.CanJoinTuhao;
import com.britetor.kkpsy.model.Forum;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.model.GameUser;
import com.britetor.kkpsy.model.IndexGameZone;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.model.Regulation;
import com.britetor.kkpsy.model.Topic;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.ExpandableTextView;
import com.britetor.kkpsy.view.HorizontalListView;
import com.britetor.kkpsy.view.ShareDialog;
import com.britetor.kkpsy.view.StaggeredTextGridView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.common.MyGsonBuilder;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.helps.JsonResultHelper;
import com.liu.mframe.helps.PhotoOperate;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageUpLoader;
import com.liu.mframe.net.ImageViewLoader;
import com.liu.mframe.view.MyDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

/**
 * Implements OnClickListener so that one onClick switch on view id serves the fixed views. Rows
 * built at runtime get their own anonymous listeners instead.
 */
public class GameInfoDetailActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Overlay on the content view that switches between the loading, no-data, exception and hidden
     * states. It is created in initData, so nothing may use it before that runs.
     */
    private DynamicBox dynamicBox;
    /**
     * Sends the network requests. Results come back to handleActionSuccess, handleActionError and
     * handleActionFinish, keyed by action name.
     */
    private ApiProvider provider;

    /**
     * Game id from the intent's gid extra. It is reused by every later request and passed to the
     * screens opened from here; when it is empty, no load is made.
     */
    private String gid;
    /**
     * Divider between category and size in the header. setGameInfo leaves it visible only when
     * both the category and the size are shown.
     */
    private View vline;
    private View topicView;
    //筛选标签的位置.
    private TextView tabTextView;
    private View tabHline;

    private RelativeLayout downloadRelativeLayout;   //下载父键
    private View downloadView;//游戏下载标题父键的分界线.

    //游戏动态标题.
    private View dynamicView;
    private LinearLayout dynamicLinearLayout;
    private TextView dynamicSubTextView;
    //游戏攻略标题.
    private View gbaView;
    private LinearLayout gbaLinearLayout;
    //评测标题.
    private View evaluatingView;
    private LinearLayout evaluatingLinearLayout;


    //轮播列表
    private List<Pic> picArray;
    /**
     * Adapter over picArray. setGameInfo clears and refills that same list and then notifies the
     * adapter, so the adapter and the field must keep sharing one list instance.
     */
    private BaseAdapter picAdapter;
    private LayoutInflater layoutInflater;
    private TextView topicSubTextView;
    private LinearLayout topicLinearLayout;
    private ImageView backImageView;
    private TextView titleTextView;
    private ImageView searchImageView;

    //游戏头像控件.
    private ImageView avatarImageView;
    private TextView nameTextView;
    private TextView cateTextView;
    private TextView sizeTextView;
    //游戏关注网络请求.
    private TextView actionTextView;

    /**
     * Label and underline of the intro tab. The forum tab has the same pair below; setTabStatu
     * selects one pair and clears the other.
     */
    private TextView introTabTextView;
    private View introTabHline;
    private TextView hiTabTextView;
    private View hiTabHline;
    private LinearLayout introTabLinearLayout;
    private LinearLayout hiTabLinearLayout;

    //玩法介绍.
    private View methodView;
    private StaggeredTextGridView gridView;
    private ExpandableTextView introExpandableTextView;//游戏介绍控件.
    private ImageView actionImageView;
    /**
     * Dimmed full-screen overlay. showLordStartLayer creates it on first use and reuses it for
     * each later notice.
     */
    private RelativeLayout layerRootLayout;


    //交易所
    private LinearLayout profitLinearLayout;
    private TextView profitTextView;
    private LinearLayout civilianLinearLayout;
    private TextView civilianTextView;

    //嗨圈
    private View hiquanView;
    private LinearLayout hiquanLinearLayout;
    private TextView hiquanSubTextView;
    //热议话题
    private View hotTopicView;
    private LinearLayout hotTopicLinearLayout;
    //他们也在玩
    private View playingView;
    private LinearLayout playingLinearLayout;
    private TextView playingSubTextView;
    //分土豪
    private LinearLayout tuhaoInviteLinearLayout;
    private TextView tuhaoInviteTextView;
    private TextView tuhaoDeleteTextView;

    /**
     * Result of the last successful getGameInfo, or null until then. Most click handlers read it
     * directly, so they assume the load has already finished.
     */
    private IndexGameZone mgameZone;
    /**
     * Wraps the game's APK download and install. Its listener, set in initListener, drives the
     * progress caption.
     */
    private DownloadApkHelper downloadApkHelper;
    private HorizontalListView picsHorizontalListView;

    //game download status
    private ImageView downloadProgressImageView;
    private TextView downloadTextView;

    /**
     * Values stored in actionImageView's tag. onClick and the notice layer read them to pick the
     * next step: tuhao download behind a confirm dialog, plain download, opening the installed
     * app, or uploading a screenshot.
     */
    private static final String DOWNLOAD_TUHAO_GAME = "1";
    private static final String DOWNLOAD_GAME = "2";
    private static final String DOWNLOAD_OPEN = "3";
    private static final String DOWNLOAD_UPLOAD_PIC = "4";

    /**
     * Cached canJoinTuhao result. verifyPhone branches on its verifyphone value, and
     * onActivityResult sets that value to 1 after a phone screen returns OK.
     */
    private CanJoinTuhao canJoinTuhao;
    /**
     * Pic parsed from the upload response. Its picsrc is the value sent with joinTuhao.
     */
    private Pic modiftyPic;
    /**
     * Set to true once the canJoinTuhao request has succeeded. While it is false, verifyPhone
     * sends that request instead of branching on the result.
     */
    private boolean isVerify;
    /**
     * The what value that the quit confirmation posts to mHandler. messageHand turns it into the
     * quitTuhao request.
     */
    private static final int QUITE_TUHAO_GAME = 8080;
    /**
     * Share dialog built on first use by showShareDialog and kept for later taps.
     */
    private ShareDialog dialog;
    private TextView gbaSubTextView;

    /**
     * Inflates the status bar, title bar and content, then looks up every view the rest of the
     * class uses and sets each section header's icon, caption and visible parts.
     */
    @Override
    public void initViewFromXML() {
        setStatuBar(R.color.color_statu_bar);//--[1]状态栏

        setTitelBar(R.layout.titlebar_gameinfo);//--[2]标题栏
        // An alpha of 255 makes the status bar background, and the title bar background below,
        // fully opaque.
        getStatuBar().getBackground().setAlpha(255);
        setContent(R.layout.activity_game_detail);//---[3]内容
        getTitleBar().getBackground().setAlpha(255);

        backImageView = ((ImageView) getTitleBar().findViewById(R.id.img_titlebar_gameinfo_back));
        titleTextView = ((TextView) (TextView) getTitleBar().findViewById(R.id.text_titlebar_gameinfo_title));
        searchImageView = ((ImageView) getTitleBar().findViewById(R.id.img_titlebar_gameinfo_search));


        avatarImageView = ((ImageView) getContentView().findViewById(R.id.img_act_game_detail_avatar));
        nameTextView = ((TextView) getContentView().findViewById(R.id.text_act_game_detail_name));
        cateTextView = ((TextView) getContentView().findViewById(R.id.text_act_game_detai_cate));
        vline = getContentView().findViewById(R.id.view_act_game_detai_vline);
        sizeTextView = ((TextView) getContentView().findViewById(R.id.text_act_game_detai_size));
        profitLinearLayout = ((LinearLayout) getContentView().findViewById(R.id.lin_act_game_detail_profit));
        profitTextView = ((TextView) getContentView().findViewById(R.id.text_act_game_detail_profit));
        civilianLinearLayout = ((LinearLayout) getContentView().findViewById(R.id.lin_act_game_detail_civilian));
        civilianTextView = ((TextView) getContentView().findViewById(R.id.text_act_game_detail_civilian));
        actionTextView = ((TextView) getContentView().findViewById(R.id.text_act_game_detai_action));


        introTabLinearLayout = ((LinearLayout) getContentView().findViewById(R.id.lin_act_game_detail_intro));
        introTabTextView = ((TextView) getContentView().findViewById(R.id.text_act_game_detail_intro));
        introTabHline = getContentView().findViewById(R.id.view_act_game_detail_intro_hline);
        hiTabLinearLayout = ((LinearLayout) getContentView().findViewById(R.id.lin_act_game_detail_hi));
        hiTabTextView = ((TextView) getContentView().findViewById(R.id.text_act_game_detail_hi));
        hiTabHline = getContentView().findViewById(R.id.view_act_game_detail_hi_hline);


        //游戏轮播
        picsHorizontalListView = ((HorizontalListView) getContentView().findViewById(R.id.hlist_act_game_detail_pics));
        // 游戏介绍
        introExpandableTextView = (ExpandableTextView)getContentView().findViewById(R.id.extv_act_game_detail);

        //游戏玩法header
        methodView = getContentView().findViewById(R.id.include_act_game_detail_method);
        // Every section header is an include of the same common title layout, so its icon, text,
        // sub text, arrow and line are found inside that include's view, not in the content view,
        // where the ids would repeat.
        ImageView iconImageView = (ImageView) methodView.findViewById(R.id.img_common_title_icon);
        iconImageView.setImageResource(R.mipmap.gd_wf);
        TextView titleTextView = (TextView) methodView.findViewById(R.id.text_common_title_content);
        titleTextView.setText("游戏玩法");
        ImageView arrowImageView = (ImageView) methodView.findViewById(R.id.img_common_title_arrow);
        arrowImageView.setVisibility(View.VISIBLE);
        //游戏玩法网格
        gridView = (StaggeredTextGridView) getContentView().findViewById(R.id.gridview_act_game_detail);
        //评测标题.
        evaluatingView = getContentView().findViewById(R.id.include_act_game_detail_evaluating);//---游戏评测标题.
        ImageView evaluatingImageView = (ImageView) evaluatingView.findViewById(R.id.img_common_title_icon);
        evaluatingImageView.setImageResource(R.mipmap.gd_pc);
        TextView evaluatingTextView = (TextView) evaluatingView.findViewById(R.id.text_common_title_content);
        evaluatingTextView.setText("评测");
        // The review header hides its own bottom line; the hot topic header below does the same.
        View evaluatingHLine = evaluatingView.findViewById(R.id.view_common_title_hline);
        evaluatingHLine.setVisibility(View.GONE);
        //游戏评测文章列表
        evaluatingLinearLayout = (LinearLayout)getContentView().findViewById(R.id.lin_act_game_detail_evaluating);


        //游戏攻略
        gbaView = getContentView().findViewById(R.id.include_act_game_detail_gba);
        ImageView gbaImageView = (ImageView) gbaView.findViewById(R.id.img_common_title_icon);
        gbaImageView.setImageResource(R.mipmap.gd_rmgl);
        TextView gbaTextView = (TextView) gbaView.findViewById(R.id.text_common_title_content);
        gbaTextView.setText("攻略");
        gbaSubTextView = (TextView) gbaView.findViewById(R.id.text_common_title_sub);
        gbaSubTextView.setVisibility(View.VISIBLE);
        ImageView gbaImageViewArrow = (ImageView) gbaView.findViewById(R.id.img_common_title_arrow);
        gbaImageViewArrow.setVisibility(View.VISIBLE);
        //游戏攻略文章列表
        gbaLinearLayout = (LinearLayout)getContentView().findViewById(R.id.lin_act_game_detail_gba);


        //游戏动态标题.
        dynamicView = getContentView().findViewById(R.id.include_act_game_detail_dynamic);//---游戏动态标题.
        ImageView dynamicImageView = (ImageView) dynamicView.findViewById(R.id.img_common_title_icon);
        dynamicImageView.setImageResource(R.mipmap.gd_yxdt);
        TextView dynamicTextVIew = (TextView) dynamicView.findViewById(R.id.text_common_title_content);
        dynamicTextVIew.setText("游戏动态");
        dynamicSubTextView = (TextView) dynamicView.findViewById(R.id.text_common_title_sub);
        dynamicSubTextView.setVisibility(View.VISIBLE);
        ImageView dynamicImageViewArrow = (ImageView) dynamicView.findViewById(R.id.img_common_title_arrow);
        dynamicImageViewArrow.setVisibility(View.VISIBLE);
        //新闻和事件.
        dynamicLinearLayout = (LinearLayout)getContentView().findViewById(R.id.lin_act_game_detail_dynamic);


        //嗨论坛话题标题
        topicView = getContentView().findViewById(R.id.include_act_game_detail_topic);
        ImageView topicImageView = (ImageView) topicView.findViewById(R.id.img_common_title_icon);
        topicImageView.setImageResource(R.mipmap.gd_xwhd);
        TextView topicTextView = (TextView) topicView.findViewById(R.id.text_common_title_content);
        topicTextView.setText("嗨圈热贴");
        topicSubTextView = (TextView) topicView.findViewById(R.id.text_common_title_sub);
        topicSubTextView.setVisibility(View.VISIBLE);
        topicSubTextView.setText("进入官方认证嗨圈");
        topicSubTextView.setTextColor(0xffffc100);
        // setCompoundDrawables draws nothing without bounds, so the badge gets bounds equal to its
        // minimum size before it is placed to the left of the sub text.
        Drawable dRight = ContextCompat.getDrawable(this, R.mipmap.certificate_icon);
        dRight.setBounds(0, 0, dRight.getMinimumWidth(), dRight.getMinimumHeight());
        topicSubTextView.setCompoundDrawables(dRight, null, null, null);

        ImageView topicImageViewArrow = (ImageView) topicView.findViewById(R.id.img_common_title_arrow);
        topicImageViewArrow.setVisibility(View.VISIBLE);


        //官方发帖
        topicLinearLayout = (LinearLayout)getContentView().findViewById(R.id.lin_act_game_detail_topic);

        //下载View
        downloadRelativeLayout = (RelativeLayout) getContentView().findViewById(R.id.rel_act_game_detail_download);
        //游戏下载标题父键的分界线.
        downloadView = getContentView().findViewById(R.id.view_act_game_detail_download);

        //gamelord download
        actionImageView = (ImageView) getContentView().findViewById(R.id.img_act_game_detail_action);
        downloadProgressImageView = (ImageView) getContentView().findViewById(R.id.img_act_game_detail_download_progress);
        downloadTextView = (TextView) getContentView().findViewById(R.id.text_act_game_detail_download);

        //gamelord invite
        tuhaoInviteLinearLayout = ((LinearLayout) getContentView().findViewById(R.id.lin_act_game_detail_tuhao_invite));
        tuhaoInviteTextView = (TextView) getContentView().findViewById(R.id.text_act_game_detail_tuhao_invite);
        tuhaoDeleteTextView = (TextView) getContentView().findViewById(R.id.text_act_game_detail_tuhao_delete);


        //嗨圈标题
        hiquanView = getContentView().findViewById(R.id.include_act_game_detail_hiquan);
        ImageView hiquanImageView = (ImageView) hiquanView.findViewById(R.id.img_common_title_icon);
        hiquanImageView.setImageResource(R.mipmap.gd_hq);
        TextView hiquanTextView = (TextView) hiquanView.findViewById(R.id.text_common_title_content);
        hiquanTextView.setText("嗨圈");
        hiquanSubTextView = (TextView) hiquanView.findViewById(R.id.text_common_title_sub);
        hiquanSubTextView.setVisibility(View.VISIBLE);
        ImageView hiquanImageViewArrow = (ImageView) hiquanView.findViewById(R.id.img_common_title_arrow);
        hiquanImageViewArrow.setVisibility(View.VISIBLE);

        hiquanLinearLayout = (LinearLayout)getContentView().findViewById(R.id.lin_act_game_detail_hiquan);

        //热议话题标题
        hotTopicView = getContentView().findViewById(R.id.include_act_game_detail_hot_topic);
        ImageView hotTopicImageView = (ImageView) hotTopicView.findViewById(R.id.img_common_title_icon);
        hotTopicImageView.setImageResource(R.mipmap.home_hot_topic_icon);
        TextView hotTopicTextView = (TextView) hotTopicView.findViewById(R.id.text_common_title_content);
        hotTopicTextView.setText("热议话题");
        View hotTopicHline = hotTopicView.findViewById(R.id.view_common_title_hline);
        hotTopicHline.setVisibility(View.GONE);

        //热议话题列表
        hotTopicLinearLayout = (LinearLayout)getContentView().findViewById(R.id.lin_act_game_detail_hot_topic);


        //他们也在玩
        playingView = getContentView().findViewById(R.id.include_act_game_detail_playing);
        ImageView playingImageView = (ImageView) playingView.findViewById(R.id.img_common_title_icon);
        playingImageView.setImageResource(R.mipmap.gd_playing);
        TextView playingTextView = (TextView) playingView.findViewById(R.id.text_common_title_content);
        playingTextView.setText("Ta们也在玩");
        playingSubTextView = (TextView) playingView.findViewById(R.id.text_common_title_sub);
        playingSubTextView.setVisibility(View.VISIBLE);
        ImageView playingImageViewArrow = (ImageView) playingView.findViewById(R.id.img_common_title_arrow);
        playingImageViewArrow.setVisibility(View.VISIBLE);

        //他们也在玩列表
        playingLinearLayout = (LinearLayout)getContentView().findViewById(R.id.lin_act_game_detail_playing);
    }

    /**
     * Creates the helpers and the screenshot adapter. This must run before loadDataAndFillView,
     * which attaches picAdapter and uses provider and dynamicBox.
     */
    @Override
    public void initData() {

        downloadApkHelper = new DownloadApkHelper(this);

        dynamicBox = new DynamicBox(this,getContentView());
        layoutInflater = LayoutInflater.from(this);

        provider = new ApiProvider(this, this);

        picArray = new ArrayList<Pic>();
        picAdapter = new BaseAdapter<Pic>(picArray) {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                PicHolder picHolder = null;
                //每次都重新创建item
                if (true) {
                    picHolder = new PicHolder();
                    convertView = layoutInflater.inflate(R.layout.item_game_detail_pics,
                            parent, false);
                    picHolder.imageView = (ImageView) convertView
                            .findViewById(R.id.img_item_game_detail);

                    picHolder.vLine = convertView.findViewById(R.id.view_item_game_detail);
                    convertView.setTag(picHolder);
                } else {
                    picHolder = (PicHolder) convertView.getTag();
                }

                Pic pic = datas.get(position);

                // Only the last screenshot hides its divider. With three pictures, len is 2, so
                // only position 2 loses the line and the others show it again.
                int len = picArray.size() - 1;

                if (position == len) {
                    picHolder.vLine.setVisibility(View.GONE);
                }else{
                    picHolder.vLine.setVisibility(View.VISIBLE);
                }

                // Each row loads its picture from the Pic's intro picture URL into the freshly
                // inflated image view.
                ImageViewLoader.loadImage(GameInfoDetailActivity.this,
                        picHolder.imageView, pic.getAppGameIntroPicUrl());

                return convertView;
            }
        };

    }

    /**
     * Attaches the screenshot adapter, then loads the zone for the intent's gid, or shows the
     * no-data state when that extra is missing or empty. The name extra fills the title right
     * away, before any response arrives.
     */
    @Override
    public void loadDataAndFillView() {
        picsHorizontalListView.setAdapter(picAdapter);

        gid = getIntent().getStringExtra("gid");
        if(TextUtils.isEmpty(gid)){
            dynamicBox.showNoData();
        }else{
            dynamicBox.showLoadingLayout();
            provider.getGameZone(gid);
        }


        String name = getIntent().getStringExtra("name");
        if (!TextUtils.isEmpty(name))
            titleTextView.setText(name);

    }

    /**
     * Wires the fixed views to onClick, the play-method grid to the wiki screen, the download
     * callbacks to the progress caption, and the dynamic box's retry click.
     */
    @Override
    public void initListener() {
        backImageView.setOnClickListener(backClick);
        searchImageView.setOnClickListener(this);
        actionTextView.setOnClickListener(this);
        profitLinearLayout.setOnClickListener(this);
        civilianLinearLayout.setOnClickListener(this);

        introTabLinearLayout.setOnClickListener(this);
        hiTabLinearLayout.setOnClickListener(this);
        methodView.setOnClickListener(this);

        gbaView.setOnClickListener(this);

        topicView.setOnClickListener(this);
        dynamicView.setOnClickListener(this);

        gridView.setOnItemClickListener(new StaggeredTextGridView.OnItemClickListener() {
            @Override
            public void onItemClick( int position) {

                // The grid position indexes the same regulation list whose titles setGameType put
                // into the grid. A position outside that list does nothing.
                if(position >= 0 && position < mgameZone.getRegulation().size()) {
                    Regulation regulation = mgameZone.getRegulation().get(position);

                    Intent intent = new Intent(getContext(), WikiDetailActivity.class);
                    intent.putExtra("wid", regulation.getWid());
                    startActivity(intent);
                }

            }
        });

        downloadRelativeLayout.setOnClickListener(this);
        actionImageView.setOnClickListener(this);
        downloadProgressImageView.setOnClickListener(this);

        tuhaoDeleteTextView.setOnClickListener(this);
        tuhaoInviteTextView.setOnClickListener(this);

        // Callbacks from DownloadApkHelper. Each one rewrites downloadTextView and the progress
        // image so that they follow the task state.
        downloadApkHelper.setDownloadListener(new DownloadApkHelper.DownLoadListener() {
            @Override
            public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.i("LMD","===========pending");
                downloadProgressImageView.setBackgroundResource(R.mipmap.loading_btn);
                // The ratio is only computed when both byte counts are positive, so an unknown
                // total shows 0.0% instead of dividing by zero. For example, 512 of 2048 bytes
                // gives 0.25, shown as 25.0%.
                float current = 0;
                if (soFarBytes > 0 && totalBytes > 0)
                    current = soFarBytes * 1.0f / totalBytes;
                downloadTextView.setText(String.format("等待 %.1f%%", current*100));
            }

            @Override
            public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                Log.i("LMD","===========connected");
            }

            @Override
            public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.i("LMD","===========progress");
                // While bytes arrive, the image shows the pause button, since tapping it in that
                // state pauses the task through the status 3 branch in onClick.
                downloadProgressImageView.setBackgroundResource(R.mipmap.pause_btn);
                float current = 0;
                if (soFarBytes > 0 && totalBytes > 0)
                    current = soFarBytes * 1.0f / totalBytes;
                downloadTextView.setText(String.format("暂停 %.1f%%", current*100));
            }

            @Override
            public void blockComplete(BaseDownloadTask task) {
                Log.i("LMD","===========blockComplete");
            }

            @Override
            public void completed(BaseDownloadTask task) {
                Log.i("LMD","===========completed");
                // Download finished but not installed: the progress image stays, and its caption
                // becomes install, which onClick carries out through the finished status -3.
                actionImageView.setVisibility(View.GONE);
                downloadProgressImageView.setVisibility(View.VISIBLE);
                downloadTextView.setText("安装");
                downloadProgressImageView.setBackgroundResource(R.mipmap.loading_btn);
            }

            @Override
            public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                Log.i("LMD","===========paused");
                // A paused task shows the resume caption with the percent reached, matching the -2
                // branch in onClick that restarts it with startDownload(false).
                downloadProgressImageView.setBackgroundResource(R.mipmap.loading_btn);
                float current = 0;
                if (soFarBytes > 0 && totalBytes > 0)
                    current = soFarBytes * 1.0f / totalBytes;
                downloadTextView.setText(String.format("继续 %.1f%%", current*100));
            }

            @Override
            public void error(BaseDownloadTask task, Throwable e) {
                Log.i("LMD","===========error");
                // On error only the caption changes; the progress image keeps its last background.
                downloadTextView.setText("失败");
            }

            @Override
            public void warn(BaseDownloadTask task) {
                Log.i("LMD","===========warn");
            }

            @Override
            public void installComplete(String packageName) {
                Log.i("LMD","===========installComplete");
                // Installs of other packages are ignored. The check also needs mgameZone, so a
                // callback before the load does nothing.
                if(mgameZone != null && packageName.equals(mgameZone.getGame().getPackagename())){
                    actionImageView.setVisibility(View.VISIBLE);
                    downloadProgressImageView.setVisibility(View.GONE);
                    // Decided as download() does: only a tuhao game that can still be joined moves
                    // on to the screenshot upload step.
                    if(mgameZone.getIstuhao() != 1 || mgameZone.getCanjointuhao() == 1) {
                        downloadTextView.setText("打开");
                        actionImageView.setTag(DOWNLOAD_OPEN);
                        actionImageView.setBackgroundResource(R.mipmap.loading_btn);
                    } else {
                        downloadTextView.setText("上传游戏截图开始分土豪");
                        actionImageView.setTag(DOWNLOAD_UPLOAD_PIC);
                        actionImageView.setBackgroundResource(R.mipmap.download_btn);
                        //用户权限信息
                        GameInfoDetailActivity.this.setLordUploadStatus();
                    }
                }
            }

            @Override
            public void unInstallComplete(String packageName) {
                Log.i("LMD","===========unInstallComplete");
            }

            @Override
            public void delete(int downId) {
                Log.i("LMD","===========delete");
            }
        });

        // Retry after a failed load: the exception layout's click shows loading again and repeats
        // the request with the same gid.
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                //显示等待.
                dynamicBox.showLoadingLayout();
                //请求数据.
                provider.getGameZone(gid);
            }
        });

    }

    /**
     * After the base teardown, lets the download helper detach its download manager. The null
     * check covers a helper that was never created.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();
        if(downloadApkHelper != null){
            downloadApkHelper.removerDownloadManager();
        }
    }

    /**
     * Dispatches clicks by view id. Several cases read mgameZone and only work after the zone has
     * loaded; the tab cases toggle sections, and the download cases act on the action image's tag
     * or on the live task status.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_titlebar_gameinfo_search:
                Intent intent =new Intent(this,ArticleSearchActivity.class);
                intent.putExtra("gid",gid);
                startActivity(intent);
                break;
            // Of the headers that share this sub title id, only the forum header registers this
            // activity as its listener (in setForums). So this case opens the forum search with
            // the game's name as the intent data.
            case R.id.text_common_title_sub:
                //进入嗨圈
                startActivity(new Intent(this, HISearchActivity.class).setData(Uri.parse(mgameZone.getGame().getName())));
                break;
            case R.id.text_act_game_detai_action:// 关注.

                // Follow and unfollow both go through login first. The button's tag, "1" to follow
                // or "2" to unfollow, is sent as the operation, and the button stays disabled
                // until handleActionFinish sees submitUsergame.
                BussinessHelper.loginVerify(this, new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        //禁用控件,
                        actionTextView.setEnabled(false);
                        //请求关注.
                        provider.submitUsergame(gid,actionTextView.getTag().toString());
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
                break;
            case R.id.lin_act_game_detail_profit://交易所
                Intent intent2 = new Intent(this,LordMainActivity.class);
                startActivity(intent2);
                break;
            case R.id.lin_act_game_detail_civilian://超级平民
                Intent intent1 = new Intent(this,LordRankActivity.class);
                intent1.putExtra("gid",gid);
                intent1.putExtra("type","1");
                startActivity(intent1);
                break;
            case R.id.lin_act_game_detail_intro://游戏介绍
                // setTabStatu returns false when this tab is already selected, so repeated taps do
                // not toggle the sections again.
                boolean flag = setTabStatu(introTabTextView, introTabHline);
                if(flag) {
                    visibilityIntro(View.VISIBLE);
                    visibilityHiquan(View.GONE);
                }
                break;
            case R.id.lin_act_game_detail_hi://嗨圈
                flag = setTabStatu(hiTabTextView, hiTabHline);
                if(flag) {
                    visibilityIntro(View.GONE);
                    visibilityHiquan(View.VISIBLE);
                }
                break;
            case R.id.include_act_game_detail_method://玩法介绍
                Intent intent3 = new Intent(this,HowtoPlayActivity.class);
                // The regulations are wrapped in a new ArrayList so they go through the
                // Serializable overload of putExtra.
                intent3.putExtra("regulations",new ArrayList<Regulation>(mgameZone.getRegulation()));
                startActivity(intent3);
                break;
            case R.id.include_act_game_detail_gba://攻略
                Intent intent4 = new Intent(this,GuideActivity.class);
                intent4.putExtra("gid",gid);
                startActivity(intent4);
                break;
            case R.id.include_act_game_detail_dynamic://新闻和事件
                Intent intent5 = new Intent(this,NewsAndEventActivity.class);
                intent5.putExtra("gid",gid);
                startActivity(intent5);
                break;
            case R.id.include_act_game_detail_topic://官方发贴
                Intent intent6 = new Intent(this,HiHomeActivity.class);
                // officialfid is a string parsed to int here; a non-numeric value throws
                // NumberFormatException on tap.
                intent6.putExtra("forumid",Integer.parseInt(mgameZone.getOfficialfid()));
                startActivity(intent6);
                break;
            case R.id.text_act_game_detail_tuhao_invite:
                showShareDialog();
                break;
            case R.id.text_act_game_detail_tuhao_delete:
                MyDialog.Builder builder = new MyDialog.Builder(this);
                builder.setTitle("退出");
                builder.setMessage("确认退出该游戏分土豪？");
                builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        // The quit is posted through the handler rather than requested inline;
                        // messageHand shows the progress dialog and calls quitTuhao.
                        mHandler.sendEmptyMessage(QUITE_TUHAO_GAME);
                    }
                });

                builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
                MyDialog mTxViewDialog = builder.create();
                mTxViewDialog.setCanceledOnTouchOutside(false);
                mTxViewDialog.show();

                break;
            case R.id.img_act_game_detail_action://下载、打开或上传截图
                // The tag set by setDownload, download, installComplete or a successful quit picks
                // the step; an unmatched tag does nothing.
                String downloadStatus = v.getTag().toString();
                if(DOWNLOAD_TUHAO_GAME.equals(downloadStatus)){
                    startDownloadTuhaoGameNotice();
                }else if(DOWNLOAD_GAME.equals(downloadStatus)){
                    // Plain download swaps the button for the progress image at once; the listener
                    // then keeps the caption up to date.
                    actionImageView.setVisibility(View.GONE);
                    downloadProgressImageView.setVisibility(View.VISIBLE);
                    downloadApkHelper.startDownload(true);
                }else if(DOWNLOAD_OPEN.equals(downloadStatus)){
                    //open
                    downloadApkHelper.openAPPbyPackageName(mgameZone.getGame());
                }else if(DOWNLOAD_UPLOAD_PIC.equals(downloadStatus)){
                    //upload pic
                    uploadPic();
                }
                break;
            case R.id.img_act_game_detail_download_progress:
                //start continue pause download
                int stata = FileDownloader.getImpl().getStatus(downloadApkHelper.downloadId, downloadApkHelper.getApkFilePath());
                switch (stata){
                    case 3:
                        downloadApkHelper.pauseDownload();
                        downloadTextView.setText("继续");
                        downloadProgressImageView.setBackgroundResource(R.mipmap.loading_btn);
                        break;
                    case -3:
                        //install
                        downloadApkHelper.install();
                        break;
                    case -2:
                        downloadTextView.setText("暂停");
                        downloadApkHelper.startDownload(false);
                        downloadProgressImageView.setBackgroundResource(R.mipmap.pause_btn);
                        break;
                }
                break;
        }

    }
    //游戏介绍 讯息 游戏玩法 游戏评测  游戏攻略   游戏动态 嗨圈热贴
    private void visibilityIntro(int visibility){
        // Shows or hides the intro tab's sections. The description always follows the given
        // visibility; every other section changes only when its container's tag is "1", so
        // sections without data stay hidden when the tab opens. The tags are read with toString,
        // so the fill methods must have set them first.
        String flag = picsHorizontalListView.getTag().toString();
        if("1".equals(flag))
            picsHorizontalListView.setVisibility(visibility);
        introExpandableTextView.setVisibility(visibility);

        flag = gridView.getTag().toString();
        if("1".equals(flag)) {
            methodView.setVisibility(visibility);
            gridView.setVisibility(visibility);
        }

        flag = evaluatingLinearLayout.getTag().toString();
        if("1".equals(flag)) {
            evaluatingView.setVisibility(visibility);
            evaluatingLinearLayout.setVisibility(visibility);
        }

        flag = gbaLinearLayout.getTag().toString();
        if("1".equals(flag)) {
            gbaView.setVisibility(visibility);
            gbaLinearLayout.setVisibility(visibility);
        }

        flag = dynamicLinearLayout.getTag().toString();
        if("1".equals(flag)) {
            dynamicView.setVisibility(visibility);
            dynamicLinearLayout.setVisibility(visibility);
        }

        flag = topicLinearLayout.getTag().toString();
        if("1".equals(flag)) {
            topicView.setVisibility(visibility);
            topicLinearLayout.setVisibility(visibility);
        }
        flag = downloadRelativeLayout.getTag().toString();
        if("1".equals(flag)) {
            downloadView.setVisibility(visibility);
            downloadRelativeLayout.setVisibility(visibility);
        }
    }
    //嗨圈 热议话题 他们也在玩
    private void visibilityHiquan(int visibility){
        // Same rule for the forum tab: forums, hot discussion topics and other players each change
        // only when tagged "1".
        String flag = hiquanLinearLayout.getTag().toString();
        if("1".equals(flag)) {
            hiquanView.setVisibility(visibility);
            hiquanLinearLayout.setVisibility(visibility);
        }
        flag = hotTopicLinearLayout.getTag().toString();
        if("1".equals(flag)) {
            hotTopicView.setVisibility(visibility);
            hotTopicLinearLayout.setVisibility(visibility);
        }
        flag = playingLinearLayout.getTag().toString();
        if("1".equals(flag)) {
            playingView.setVisibility(visibility);
            playingLinearLayout.setVisibility(visibility);
        }
    }
    //游戏玩法
    private void visibilityGameMethod(int visibility){
        methodView.setVisibility(visibility);
    }
    //分土豪布局
    private void visibilityTuhao(int visibility){
        // The tuhao block is looked up on each call rather than kept in a field.
        View tuhaoView = getContentView().findViewById(R.id.lin_act_game_detail_tuhao);
        tuhaoView.setVisibility(visibility);
    }
    /**
     * A failed getGameInfo replaces the page with the exception layout, whose click retries. Any
     * other failed action only closes the progress dialog.
     */
    @Override
    public void handleActionError(String actionName, Object resultObject) {
        super.handleActionError(actionName, resultObject);
        if(actionName.equals("getGameInfo")){
            dynamicBox.showExceptionLayout();
        }else{
            dismissProgressDialog();
        }

    }

    /**
     * Re-enables the follow button disabled before submitUsergame and closes the progress dialogs
     * opened for quitTuhao and canJoinTuhao.
     */
    @Override
    public void handleActionFinish(String actionName, Object resultObject) {
        super.handleActionFinish(actionName, resultObject);
        if("submitUsergame".equals(actionName)){//关注请求结束.
            actionTextView.setEnabled(true);//激活按钮.
        } else if("quitTuhao".equals(actionName)){
            dismissProgressDialog();
        } else if("canJoinTuhao".equals(actionName)){
            dismissProgressDialog();
        }
    }

    /**
     * Routes each successful response by action name. getGameInfo fills the whole page; the other
     * actions advance the follow toggle, the tuhao join and quit steps, or the greeting.
     */
    @Override
    public void handleActionSuccess(String actionName, Object resultObject) {
        super.handleActionSuccess(actionName, resultObject);
        if("getGameInfo".equals(actionName)){//获取游戏信息.
            dynamicBox.hideAll();
            //显示数据.
            mgameZone = (IndexGameZone)resultObject;
            if(mgameZone != null) {
                //游戏信息.
                setGameInfo();

                // An istuhao value of 0 hides the tuhao block; any other value fills its profit
                // and civilian rows.
                if(mgameZone.getIstuhao() == 0) {
                    visibilityTuhao(View.GONE);
                } else {
                    setTuhaoData();
                }

                //游戏类别.
                setGameType();
                //游戏攻略和其他.
                setArticle();
                //嗨圈热贴
                setHotTopic();
                //游戏下载
                setDownload();
                //游戏相关嗨圈
                setForums();
                //热议话题
                setHotPostTopic();
                //他们也在玩
                setWhoPlay();
                //切换标签.
                setTabStatu(introTabTextView, introTabHline);
                // The fill calls above have set every section tag, so the intro tab's sections can
                // now be shown and the forum tab's sections hidden. A reload lands on the intro
                // tab the same way, even when setTabStatu returns false.
                visibilityIntro(View.VISIBLE);
                visibilityHiquan(View.GONE);
            }
        }
        else if("submitUsergame".equals(actionName)){
            //恢复状态.
            String option = actionTextView.getTag().toString();
            // The tag still holds the operation that was sent: "1" was a follow and "2" an
            // unfollow. attentionGame then flips the tag for the next tap.
            if("1".equals(option)){
                showToast("关注成功");
                attentionGame(true);
            }else if("2".equals(option)){
                showToast("取消关注成功");
                attentionGame(false);
            }
        } else if("image".equals(actionName)){
            // Upload result: the picsrc field of the success data is parsed into a Pic, and its
            // path is sent with joinTuhao, so the join only starts after the upload has succeeded.
            dismissProgressDialog();
            String data = (String) resultObject;
            Gson gson = new MyGsonBuilder().createGson();
            dismissProgressDialog();
            modiftyPic = gson.fromJson(JsonResultHelper.getSuccessData(data,"picsrc"), Pic.class);
            showProgressDialog("提交数据信息");
            provider.joinTuhao(gid,modiftyPic.getPicsrc());
        } else if("joinTuhao".equals(actionName)){
            dismissProgressDialog();
            // Once joined, the download controls give way to the invite row, and the red-envelope
            // dialog prompts the user to share.
            tuhaoInviteLinearLayout.setVisibility(View.VISIBLE);
            downloadTextView.setVisibility(View.GONE);
            actionImageView.setVisibility(View.GONE);
            downloadProgressImageView.setVisibility(View.GONE);

            showRedPackageDialog();
        } else if("quitTuhao".equals(actionName)){
            showToast("成功退出土豪游戏");

            // After quitting, the area returns to the upload step with the DOWNLOAD_UPLOAD_PIC
            // tag, so a new screenshot can rejoin.
            tuhaoInviteLinearLayout.setVisibility(View.GONE);
            downloadTextView.setVisibility(View.VISIBLE);
            actionImageView.setVisibility(View.VISIBLE);
            downloadProgressImageView.setVisibility(View.GONE);

            actionImageView.setTag(DOWNLOAD_UPLOAD_PIC);
            downloadTextView.setText("上传游戏截图开始分土豪");
            actionImageView.setBackgroundResource(R.mipmap.download_btn);

        }else if("sendMessage".equals(actionName)){
            showToast("打招呼成功!");
            dismissProgressDialog();
        }else if("canJoinTuhao".equals(actionName)){
            // Caches the eligibility result and re-enters verifyPhone, which now branches on that
            // result instead of requesting again.
            isVerify = true;
            canJoinTuhao = (CanJoinTuhao) resultObject;
            verifyPhone();
        }
    }

    /**
     * Shows a centered dialog as wide as the display with the join message. Its share button opens
     * the share dialog and closes this one.
     */
    public void showRedPackageDialog(){
        final Dialog redPackageDailog = new Dialog(this, R.style.myDialogstyle);
        // show() runs before setContentView and the window changes; the width is then set to the
        // display width in pixels and the height wraps the content.
        redPackageDailog.show();
        final View view = LayoutInflater.from(this).inflate(R.layout.dialog_redpackage, null);

        TextView tv_send = (TextView)view.findViewById(R.id.text_dialog_redpackage_share);
        TextView tv_redpackage = (TextView)view.findViewById(R.id.text_dialog_redpackage);

        tv_redpackage.setText("成功报名分土豪，多邀请土豪就能多分豆币哦");
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                showShareDialog();
                redPackageDailog.dismiss();
            }
        });

        redPackageDailog.setContentView(view);
        final Window dialogWindow = redPackageDailog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height  = ViewGroup.LayoutParams.WRAP_CONTENT;
        lp.width = getWindowManager().getDefaultDisplay().getWidth(); //max width
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialogAmincenter);

    }

    /**
     * Fills the header, the follow state, the screenshot strip and the description from
     * mgameZone's game.
     */
    private void setGameInfo(){
        Game game = mgameZone.getGame();
        //icon
        ImageViewLoader.loadImageRound(this,avatarImageView, game.getLogopic().getIconBigUrl(), 4);
        //name
        nameTextView.setText(game.getName());
        //category and vline
        String categoryStr = game.getCategory();
        // An empty category hides both the category and the divider; otherwise it is formatted by
        // BussinessHelper before it is shown.
        if(TextUtils.isEmpty(categoryStr)){
            vline.setVisibility(View.GONE);
            cateTextView.setVisibility(View.GONE);
        }else{
            String mCategory  = BussinessHelper.formatCategory(categoryStr);
            cateTextView.setVisibility(View.VISIBLE);
            cateTextView.setText(mCategory);
            vline.setVisibility(View.VISIBLE);
        }

        //Size
        if(!TextUtils.isEmpty(game.getSize()) && Double.parseDouble(game.getSize()) > 0) {
            sizeTextView.setVisibility(View.VISIBLE);
            sizeTextView.setText(game.getSize() + "M");
        } else {
            sizeTextView.setVisibility(View.GONE);
            vline.setVisibility(View.GONE);
        }

        //attention game
        attentionGame(mgameZone.getIsfollow() == 1);

        //game pics
        List<Pic> pics = mgameZone.getPicsrc();
        // picArray is cleared before the new pictures are added, so a reload does not stack
        // duplicates. The strip's tag records whether any pictures exist, and visibilityIntro
        // shows the strip only for "1".
        if(pics != null && pics.size() > 0){
            picArray.clear();
            picArray.addAll(mgameZone.getPicsrc());
            picAdapter.notifyDataSetChanged();
            picsHorizontalListView.setTag("1");
        }else{
            picsHorizontalListView.setTag("0");
        }

        //intro
        introExpandableTextView.setText(game.getDescription());

    }

    /**
     * Sets the label and the operation for the next tap: a followed game stores "2" so the next
     * tap unfollows, and an unfollowed game stores "1" so the next tap follows.
     */
    private void attentionGame(boolean isFollow){
        if(isFollow){
            actionTextView.setText("已关注");
            actionTextView.setTag("2");
        }else{
            actionTextView.setText("+关注");
            actionTextView.setTag("1");
        }
    }

    /**
     * Fills the play-method grid with the regulation titles in list order, so a grid position
     * equals the regulation index used by the item click listener.
     */
    private void setGameType(){
        List<Regulation> regulations = mgameZone.getRegulation();
        if(regulations.size() > 0) {
            gridView.setTag("1");
            //fill type
            ArrayList<String> methodArray = new ArrayList<String>();
            for (Regulation regulation : regulations) {
                methodArray.add(regulation.getTitle());
            }
            gridView.setArray(methodArray);
        }else{
            // An empty list tags the grid "0" and hides it at once; visibilityIntro then also
            // keeps the method header hidden.
            gridView.setTag("0");
            gridView.setVisibility(View.GONE);
        }

    }

    private void setArticle(){
        setGameReview();
        setGameStrategy();
        setActivity();
    }

    /**
     * Rebuilds the review list from mgameZone's reviews. removeAllViews runs first so that a
     * reload does not duplicate rows.
     */
    private void setGameReview(){
        int len = mgameZone.getReview().size();

        if(len > 0) {
            evaluatingLinearLayout.setTag("1");
            evaluatingLinearLayout.removeAllViews();

            for(int i = 0; i < len; i++){
                //获取bean
                Article review =  mgameZone.getReview().get(i);
                //创建view
                View view = layoutInflater.inflate(R.layout.item_gamedetail_review, null);

                //点击事件
                setArticleListener(view,review.getAid());

                ImageView imageView = (ImageView)view.findViewById(R.id.img_item_gamedetail_review);

                // The first row drops its padding so the list starts flush under the header.
                if(i == 0){
                    view.setPadding(0,0,0,0);
                }
                TextView titleTextView = (TextView) view.findViewById(R.id.text_item_gamedetail_review_title);
                TextView authorTextView = (TextView) view.findViewById(R.id.text_item_gamedetail_review_author);
                TextView numTextView = (TextView) view.findViewById(R.id.text_item_gamedetail_review_num);
                View hline = view.findViewById(R.id.view_item_gamedetail_review_hline);
                //填充内容
                ImageViewLoader.loadImageRound(this,imageView,review.getPicsrc().getIconBigUrl(), 4);
                titleTextView.setText(review.getTitle());
                // append adds the nick after whatever text the row's author view already holds,
                // instead of replacing it.
                authorTextView.append(review.getUser().getNick());

                // The score is read as tenths: 85 shows as 8.5 with the 8 drawn at 70 px, and 100
                // shows as 10.0 with only the 1 enlarged. A score of zero or less hides the
                // number.
                int score = review.getScore();
                if(score > 0) {
                    numTextView.setVisibility(View.VISIBLE);
                    //设置数字大小
                    String scoreStr = String.format("%.1f", (float) score / 10);
                    SpannableString numSpan = new SpannableString(scoreStr);
                    numSpan.setSpan(new AbsoluteSizeSpan(70), 0, 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
                    numTextView.setText(numSpan);
                }else{
                    numTextView.setVisibility(View.GONE);
                }

                //最后一项隐藏分割线
                if(i == len - 1){
                    // The last row keeps its divider's space but hides the line (INVISIBLE rather
                    // than GONE).
                    hline.setVisibility(View.INVISIBLE);
                }
                //添加view
                evaluatingLinearLayout.addView(view);
            }

        }else{
            evaluatingLinearLayout.setTag("0");
        }
    }

    /**
     * Rebuilds the strategy list. Each row is titled with its category in brackets and may carry
     * essence and original icons; 1 px separators go between rows.
     */
    private void setGameStrategy(){
        int len = mgameZone.getStrategy().size();

        if(len > 0) {
            gbaLinearLayout.setTag("1");
            // The sub text shows the total strategy count from strategycnt, which can differ from
            // the number of rows listed.
            gbaSubTextView.setText("全部" + mgameZone.getStrategycnt());
            gbaLinearLayout.removeAllViews();
            for (int i = 0; i < len; i++) {

                Article strategy = mgameZone.getStrategy().get(i);

                View view = layoutInflater.inflate(R.layout.item_gamedetail_article, null);
                //点击事件
                setArticleListener(view,strategy.getAid());

                TextView titleTextView = (TextView) view.findViewById(R.id.text_item_gamedetail_article_title);
                TextView timeTextView = (TextView) view.findViewById(R.id.text_item_gamedetail_article_time);
                // Strategy rows hide the time column; the activity and hot topic rows fill it.
                timeTextView.setVisibility(View.GONE);

                ArrayList<Integer> iconArray = new ArrayList<Integer>();
                //是否精华
                if(strategy.getEssence() == 1)
                    iconArray.add(R.mipmap.essence_icon);
                //是否原创
                if(strategy.getIsoriginal() == 1)
                    iconArray.add(R.mipmap.original_icon);

                String titleStr = strategy.getTitle();
                int iconLen = iconArray.size();
                //有图标时截短标题,给图标留位置
                if(iconLen > 0 && titleStr.length() > 18){
                    titleStr = titleStr.substring(0,20 - iconLen * 2);
                }

                // The icon ids go in essence-then-original order, together with the bracketed
                // category and title text.
                SpannableStringBuilder span = BussinessHelper.insertDrawable(this,
                        new StringBuilder().append("[").append(strategy.getCategory()).append("]").append(titleStr).toString(),
                        iconArray);
                titleTextView.setText(span);

                gbaLinearLayout.addView(view);

                // A separator goes between rows but not after the last one. It is 1 px tall and
                // inset by the row's left and right padding.
                if (i < len - 1) {
                    View hline = new View(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    params.setMargins(view.getPaddingLeft(),0,view.getPaddingRight(),0);
                    hline.setLayoutParams(params);
                    hline.setBackgroundResource(R.color.color_h_line);
                    gbaLinearLayout.addView(hline);
                }
            }
        }else{
            gbaLinearLayout.setTag("0");
        }

    }

    /**
     * Builds the news and events list with the same row pattern as the strategy list, but without
     * icons and with a date column. The sub text shows newscnt.
     */
    private void setActivity(){
        int len = mgameZone.getActivity().size();

        if(len > 0) {
            dynamicLinearLayout.setTag("1");
            dynamicSubTextView.setText("全部" + mgameZone.getNewscnt());
            dynamicLinearLayout.removeAllViews();

            for (int i = 0; i < len; i++) {

                Article activity = mgameZone.getActivity().get(i);

                View view = layoutInflater.inflate(R.layout.item_gamedetail_article, null);

                //点击事件
                setArticleListener(view,activity.getAid());

                TextView titleTextView = (TextView) view.findViewById(R.id.text_item_gamedetail_article_title);
                TextView timeTextView = (TextView) view.findViewById(R.id.text_item_gamedetail_article_time);

                titleTextView.setText(new StringBuilder().append("[").append(activity.getCategory()).append("]").append(activity.getTitle()).toString());
                // substring(5, 10) takes the characters at index 5 to 9, so createtime must be at
                // least 10 characters long or this throws. For text laid out as yyyy-MM-dd, this
                // gives MM-dd.
                timeTextView.setText(activity.getCreatetime().substring(5, 10));

                dynamicLinearLayout.addView(view);

                if (i < len - 1) {
                    View hline = new View(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    params.setMargins(view.getPaddingLeft(),0,view.getPaddingRight(),0);
                    hline.setLayoutParams(params);
                    hline.setBackgroundResource(R.color.color_h_line);
                    dynamicLinearLayout.addView(hline);
                }
            }
        }else {
            dynamicLinearLayout.setTag("0");
        }

    }

    /**
     * Builds the forum rows. Each row stores its fid as its tag and opens that forum on tap, and a
     * forum whose official game id is above zero gets a badge drawable after its name.
     */
    private void setForums(){
        int len = mgameZone.getForums().size();

        if(len > 0) {
            hiquanLinearLayout.setTag("1");
            hiquanSubTextView.setText("相关嗨圈" + mgameZone.getForumcnt());
            // The sub text is wired to this activity only when forums exist; onClick handles it as
            // the forum search.
            hiquanSubTextView.setOnClickListener(this);
            hiquanLinearLayout.removeAllViews();
            for (int i = 0; i < len; i++) {

                Forum forum = mgameZone.getForums().get(i).getForum();

                final View view = layoutInflater.inflate(R.layout.item_hiquan, null);
                view.setTag(forum.getFid());

                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), HiHomeActivity.class);
                        // The tag is read back as an Integer, so the fid stored from getFid must
                        // be a boxed Integer for this cast to hold.
                        intent.putExtra("forumid", ((Integer) view.getTag()).intValue());
                        startActivity(intent);
                    }
                });

                ImageView avatarImageView = (ImageView) view.findViewById(R.id.img_item_hiquan_avatar);
                TextView nameTextView = (TextView) view.findViewById(R.id.text_item_hiquan_name);
                TextView memberTextView = (TextView) view.findViewById(R.id.text_item_hiquan_member);
                TextView refreshTextView = (TextView) view.findViewById(R.id.text_item_hiquan_refresh);
                View hline = view.findViewById(R.id.view_item_hiquan_hline);

                ImageViewLoader.loadImage(this, avatarImageView, forum.getLogopicsrc().getIconBigUrl());
                nameTextView.setText(forum.getName());
                if (forum.getOfficialgid() > 0) {
                    Drawable drawable = ContextCompat.getDrawable(this, R.mipmap.v);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    nameTextView.setCompoundDrawables(null, null, drawable, null);
                }
                memberTextView.setText(forum.getMembercnt() + "成员");
                refreshTextView.setText("今日更新" + forum.getTodaycnt());

                if (i == len - 1) {
                    hline.setVisibility(View.INVISIBLE);
                }

                hiquanLinearLayout.addView(view);
            }
        }else{
            hiquanLinearLayout.setTag("0");
        }
    }

    /**
     * Fills the official posts section from hottopic with the shared article row layout. Each row
     * opens its topic by ftid through setTopicListener.
     */
    private void setHotTopic(){
        int len = mgameZone.getHottopic().size();

        if(len > 0) {
            topicLinearLayout.setTag("1");
            topicLinearLayout.removeAllViews();

            for (int i = 0; i < len; i++) {

                Topic topic = mgameZone.getHottopic().get(i);

                View view = layoutInflater.inflate(R.layout.item_gamedetail_article, null);

                setTopicListener(view,topic.getFtid());

                TextView titleTextView = (TextView) view.findViewById(R.id.text_item_gamedetail_article_title);
                TextView timeTextView = (TextView) view.findViewById(R.id.text_item_gamedetail_article_time);


                titleTextView.setText(new StringBuilder().append("[").append(topic.getCategory()).append("]").append(topic.getTitle()).toString());
                // The same substring(5, 10) rule as in setActivity applies to the topic's
                // createtime.
                timeTextView.setText(topic.getCreatetime().substring(5, 10));

                topicLinearLayout.addView(view);

                if (i < len - 1) {
                    View hline = new View(this);
                    LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1);
                    params.setMargins(view.getPaddingLeft(),0,view.getPaddingRight(),0);
                    hline.setLayoutParams(params);
                    hline.setBackgroundResource(R.color.color_h_line);
                    topicLinearLayout.addView(hline);

                }
            }
        }else {
            topicLinearLayout.setTag("0");
        }
    }

    /**
     * Picks the download area's starting state. A missing game or an empty Android URL tags the
     * area "0". Otherwise it is tagged "1", and the tuhao flags choose between the invite row
     * (already joined), the tuhao download button and the plain one; the two button cases then
     * call download() to adjust for the install and task state.
     */
    private void setDownload() {
        if(mgameZone.getGame() == null) {
            downloadRelativeLayout.setTag("0");
        } else {
            //setup download helper's game info
            downloadApkHelper.setGameInfo(mgameZone.getGame());

            //game download url
            String androidUrl = mgameZone.getGame().getAndroidurl();
            if(!TextUtils.isEmpty(androidUrl)){
                downloadRelativeLayout.setTag("1");
                if(mgameZone.getIstuhao() == 1) {
                    //土豪游戏是否已经参加
                    if (mgameZone.getIsjoin() == 1) {
                        //已参与分土豪
                        tuhaoInviteLinearLayout.setVisibility(View.VISIBLE);
                    } else {
                        actionImageView.setVisibility(View.VISIBLE);
                        downloadTextView.setVisibility(View.VISIBLE);
                        downloadProgressImageView.setVisibility(View.GONE);

                        actionImageView.setTag(DOWNLOAD_TUHAO_GAME);
                        downloadTextView.setText("下载游戏分土豪得豆币");
                        actionImageView.setBackgroundResource(R.mipmap.download_btn);
                        download();
                    }
                } else {
                    //普通游戏
                    actionImageView.setVisibility(View.VISIBLE);
                    downloadTextView.setVisibility(View.VISIBLE);
                    downloadProgressImageView.setVisibility(View.GONE);
                    actionImageView.setTag(DOWNLOAD_GAME);
                    downloadTextView.setText("下载游戏");
                    actionImageView.setBackgroundResource(R.mipmap.download_btn);
                    download();
                }
            }else{
                downloadRelativeLayout.setTag("0");//游戏不可下载.
            }
        }

    }

    /**
     * Refines the button from the device state. An installed package leads to open or upload; an
     * existing download id shows that task's status; neither case shows the download button, plus
     * a notice layer the first time.
     */
    private void download(){
        //currently installed
        if (BussinessHelper.isInstalled(this, mgameZone.getGame().getPackagename())) {
            actionImageView.setVisibility(View.VISIBLE);
            actionImageView.setBackgroundResource(R.mipmap.loading_btn);
            downloadProgressImageView.setVisibility(View.GONE);
            // The same rule as installComplete: only a tuhao game whose canjointuhao is not 1 goes
            // to the upload step, and everything else offers open.
            if(mgameZone.getIstuhao() == 1 && mgameZone.getCanjointuhao() != 1){
                actionImageView.setTag(DOWNLOAD_UPLOAD_PIC);
                downloadTextView.setText("上传游戏截图开始分土豪");
                actionImageView.setBackgroundResource(R.mipmap.download_btn);
                setLordUploadStatus();
            } else {
                actionImageView.setTag(DOWNLOAD_OPEN);
                downloadTextView.setText("打开");
            }
        } else {//not installed, check downloadTask status
            // A non-zero downloadId means the helper holds a task for this game. An unrecognised
            // status leaves the caption as setDownload wrote it, with the progress image showing.
            if (downloadApkHelper.downloadId != 0) {
                /**
                 * progress
                 */
                actionImageView.setVisibility(View.GONE);
                downloadProgressImageView.setVisibility(View.VISIBLE);
                int stata = FileDownloader.getImpl().getStatus(downloadApkHelper.downloadId, downloadApkHelper.getApkFilePath());
                switch (stata) {
                    case -3:
                        // have download finish, can install
                        downloadTextView.setText("安装");
                        downloadProgressImageView.setBackgroundResource(R.mipmap.loading_btn);
                        break;
                    case -2:
                        // paused, can continue
                        downloadTextView.setText("继续");
                        downloadProgressImageView.setBackgroundResource(R.mipmap.loading_btn);
                        break;
                    case 1:
                        // pending, wait
                        downloadTextView.setText("等待");
                        downloadProgressImageView.setBackgroundResource(R.mipmap.loading_btn);
                        break;
                    case 3:
                        // progress, can pause
                        downloadTextView.setText("暂停");
                        downloadProgressImageView.setBackgroundResource(R.mipmap.pause_btn);
                        break;
                    default:
                        break;
                }
            } else {
                /**
                 * not download now
                 */
                boolean isShownDownloadNotice = PreferenceHelper.getBoolean("is_shown_download_notice", false);
                if (!isShownDownloadNotice) {
                    //update in sharepreference
                    PreferenceHelper.putBoolean("is_shown_download_notice", true);
                    // The button hides while the layer shows a copy of it; dismissing the layer
                    // makes it visible again.
                    actionImageView.setVisibility(View.GONE);
                    showLordStartLayer(downloadTextView, "点击这里参加活动，需要先下载游戏", actionImageView);
                } else {
                    actionImageView.setVisibility(View.VISIBLE);
                }
            }
        }
    }
    //打开分土豪游戏流程
    private void setLordUploadStatus(){
        // The same show-once notice as in download(), with its own preference key, for the
        // screenshot upload step.
        boolean isShownUploadNotice = PreferenceHelper.getBoolean("is_shown_upload_notice", false);

        if(!isShownUploadNotice){
            //update in sharepreference
            PreferenceHelper.putBoolean("is_shown_upload_notice", true);
            actionImageView.setVisibility(View.GONE);
            showLordStartLayer(downloadTextView,"最后一步，上传一张你在游戏里的截图",actionImageView);
        }else{
            actionImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Covers the screen with the dimmed layer, a copy of the download button at the bottom and a
     * notice bubble above it. Tapping the dimmed area only dismisses the layer and restores the
     * hidden views; tapping the copy also continues according to the image's tag, to the tuhao
     * download dialog or to the upload.
     */
    private void showLordStartLayer(final TextView mTextView,String noticeStr, final ImageView mImageView ){
        if(layerRootLayout == null)
            layerRootLayout = new RelativeLayout(this);
        // The layer is reused, so the previous notice's views go before this one's are added.
        layerRootLayout.removeAllViews();
        layerRootLayout.setBackgroundColor(0x99000000);
        layerRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BussinessHelper.removeLayer(GameInfoDetailActivity.this,layerRootLayout,true);
                mTextView.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.VISIBLE);
            }
        });

        // px is one dp in pixels. At density 2 it is 2, which gives a copy screenWidth - 80 wide
        // and 72 tall, with a 40 px left margin and a 12 px bottom margin.
        int px = CommonFuncationHelper.dip2px(this,1);

        WindowManager wm = getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();

        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(screenWidth - 40 * px, 36 * px);
        textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textViewParams.setMargins(20 * px, 0, 0, 6 * px);

        TextView textView = new TextView(this);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BussinessHelper.removeLayer(GameInfoDetailActivity.this,layerRootLayout,true);
                mTextView.setVisibility(View.VISIBLE);
                mImageView.setVisibility(View.VISIBLE);

                String topImageTag = mImageView.getTag().toString();
                if(DOWNLOAD_TUHAO_GAME.equals(topImageTag)){
                    startDownloadTuhaoGameNotice();
                }else if(DOWNLOAD_UPLOAD_PIC.equals(topImageTag)) {
                    uploadPic();
                }
            }
        });
        textView.setGravity(Gravity.CENTER);
        textView.setText(mTextView.getText());
        textView.setTextSize(16);
        // The copy and the bubble take their text colors from the real caption so they match it.
        textView.setTextColor(mTextView.getTextColors());
        textView.setBackgroundResource(R.mipmap.download_btn);

        layerRootLayout.addView(textView,textViewParams);

        RelativeLayout.LayoutParams noticeParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        noticeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        noticeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);

        // This bottom margin is 130 raw pixels and, unlike the other sizes here, is not multiplied
        // by px.
        noticeParams.setMargins(0, 0, 0, 130);
        TextView noticeTextView = new TextView(this);
        noticeTextView.setGravity(Gravity.CENTER);
        noticeTextView.setText(noticeStr);
        noticeTextView.setTextSize(16);
        noticeTextView.setTextColor(mTextView.getTextColors());
        noticeTextView.setBackgroundResource(R.mipmap.tuhao_notice);

        layerRootLayout.addView(noticeTextView,noticeParams);

        BussinessHelper.addLayer(this,layerRootLayout);
    }

    /**
     * Opens the image picker with the camera shown. The result comes back to onActivityResult
     * under request code 12345.
     */
    private void gotoSelectPic(){
        Intent intent = new Intent(this, MultiImageSelectorActivity.class);
        // 是否显示调用相机拍照
        intent.putExtra("show_camera", true);
        //选择模式
        intent.putExtra("select_count_mode", 0);
        startActivityForResult(intent, 12345);
    }

    /**
     * Runs in two passes. The first sends canJoinTuhao behind a progress dialog, and its success
     * sets isVerify and calls back here. Then verifyphone 0 opens phone binding with the known
     * phone, 1 goes straight to picking the screenshot, and 2 opens the phone change screen; both
     * phone screens return under code 812. Any other value, or a null result, does nothing.
     */
    private void verifyPhone(){
        if(isVerify) {
            if (canJoinTuhao != null) {
                if (canJoinTuhao.getVerifyphone() == 0) {
                    //去绑定手机
                    Intent intent = new Intent();
                    intent.setClass(getContext(), VerifyPhoneActivity.class);
                    intent.putExtra("phone", canJoinTuhao.getPhone());
                    startActivityForResult(intent, 812);
                } else if (canJoinTuhao.getVerifyphone() == 1) {
                    //去上传图片
                    gotoSelectPic();
                } else if (canJoinTuhao.getVerifyphone() == 2) {
                    //去改绑手机
                    Intent intent = new Intent();
                    intent.setClass(getContext(), TelphoneModifyActivity.class);
                    startActivityForResult(intent, 812);
                }
            }
        }else{
            showProgressDialog("验证用户信息");
            provider.canJoinTuhao();
        }
    }

    private void uploadPic(){

        // The ISLOGIN preference decides whether the user goes straight to verification.
        boolean isLogin = PreferenceHelper.getBoolean("ISLOGIN",false);
        if(isLogin){
            verifyPhone();
        }else{
            // A user who is not logged in logs in first, then the page reloads; the join flow does
            // not resume by itself, so the user taps again.
            BussinessHelper.loginVerify(this, new LoginSucessCallback() {
                @Override
                public void onSuccessThen() {

                }

                @Override
                public void initUserAndrefreshView() {
                    provider.getGameZone(gid);
                }
            });
        }
    }


    private void startDownloadTuhaoGameNotice(){
        // A canjointuhao value of 1 only shows the two-game limit message. Otherwise a confirm
        // dialog starts the download with startDownload(true) and swaps the button for the
        // progress image, as the plain download case in onClick does.
        if(mgameZone.getCanjointuhao()==1){
            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setMessage("最多只能参加两个游戏的分土豪哦");
            builder.setPositiveButton("关闭", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });
            MyDialog mTxViewDialog = builder.create();
            mTxViewDialog.setCanceledOnTouchOutside(false);
            mTxViewDialog.show();
        }else{

            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setTitle("参加全民分土豪？");
            builder.setMessage("下载游戏参与活动,即可分到土豪充值的金额");
            builder.setPositiveButton("下载参加", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    actionImageView.setVisibility(View.GONE);
                    downloadProgressImageView.setVisibility(View.VISIBLE);
                    downloadApkHelper.startDownload(true);
                    dialog.dismiss();
                }
            });
            builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    dialog.dismiss();
                }
            });

            MyDialog mTxViewDialog = builder.create();
            mTxViewDialog.setCanceledOnTouchOutside(false);
            mTxViewDialog.show();

        }
    }



    /**
     * Builds the hot discussion posts as full rows. The avatar and name open the author's profile,
     * the from-forum line opens the forum, and the rest of the row opens the topic.
     */
    private void setHotPostTopic() {
        int len = mgameZone.getHotposttopic().size();

        if(len > 0) {
            hotTopicLinearLayout.setTag("1");
            hotTopicLinearLayout.removeAllViews();
            for (int i = 0; i < len; i++) {

                final Topic topic = mgameZone.getHotposttopic().get(i);

                View view = layoutInflater.inflate(R.layout.item_home_post, null);

                setTopicListener(view,topic.getFtid());

                ImageView avatarImageView = (ImageView) view.findViewById(R.id.img_item_home_post_avatar);
                TextView nameTextView = (TextView) view.findViewById(R.id.text_item_home_post_name);
                TextView titleTextView = (TextView) view.findViewById(R.id.text_item_home_post_title);
                TextView introTextView = (TextView) view.findViewById(R.id.text_item_home_post_intro);
                ImageView picImageView = (ImageView) view.findViewById(R.id.img_item_home_post_pic);
                TextView timeTextView = (TextView) view.findViewById(R.id.text_item_home_post_time);
                TextView replyTextView = (TextView) view.findViewById(R.id.text_item_home_post_reply);
                TextView browseTextView = (TextView) view.findViewById(R.id.text_item_home_post_browse);
                TextView authorTextView = (TextView) view.findViewById(R.id.text_item_home_post_author);
                View hline = view.findViewById(R.id.view_item_home_post_hline);

                // autoSize scales the inflated row for the screen before it is filled; the first
                // row then drops its padding.
                AutoUtils.autoSize(view);
                if (i == 0)
                    view.setPadding(0, 0, 0, 0);

                final User user = topic.getUser();
                View.OnClickListener listener = new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), TaDetailActivity.class);
                        intent.putExtra("INTENT_KEY", user.getUid());
                        startActivity(intent);
                    }
                };

                avatarImageView.setOnClickListener(listener);
                nameTextView.setOnClickListener(listener);

                ImageViewLoader.loadImageCircle(this, avatarImageView, user.getPicsrc().getHotTopicAvatarUrl(), R.mipmap.default_avatar);
                nameTextView.setText(user.getNick());

                titleTextView.setText(topic.getTitle());
                introTextView.setText(topic.getAbst());
                // A post without a picture hides the image view; otherwise the picture URL is
                // loaded into it.
                if (topic.getPicsrc().isEmpty()) {
                    picImageView.setVisibility(View.GONE);
                } else {
                    ImageViewLoader.loadImage(this, picImageView, topic.getPicsrc().getHotTopicPicUrl());
                }
                timeTextView.setText(topic.getCreatetime().substring(5, 10));
                replyTextView.setText(topic.getPostcnt() + "人回复");
                browseTextView.setText(topic.getViewcnt() + "人查看");

                SpannableStringBuilder sb = new SpannableStringBuilder("来自：");
                sb.append(topic.getForumname());
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xffa9a9a9);
                // Only the first 3 characters, the "来自：" prefix, are grayed; the forum name keeps
                // the default color.
                sb.setSpan(colorSpan, 0, 3, Spanned.SPAN_INCLUSIVE_EXCLUSIVE);
                authorTextView.setText(sb);
                authorTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(GameInfoDetailActivity.this, HiHomeActivity.class);
                        // fid is a string parsed at tap time, so a non-numeric value throws there.
                        intent.putExtra("forumid", Integer.parseInt(topic.getFid()));
                        startActivity(intent);
                    }
                });


                hotTopicLinearLayout.addView(view);
                if (i == len - 1) {
                    hline.setVisibility(View.INVISIBLE);
                }

            }
        }else {
            hotTopicLinearLayout.setTag("0");
        }

    }

    /**
     * Lists the other players. The sub text with the player count opens the full player list, each
     * row opens that player's profile, and its action button sends a fixed greeting whose result
     * is handled as sendMessage.
     */
    private void setWhoPlay(){
        int len = mgameZone.getOtherplayer().size();

        if(len > 0) {
            playingLinearLayout.setTag("1");
            playingSubTextView.setText(mgameZone.getOtherplayercnt() + "个用户在玩");
            playingSubTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The game id comes from mgameZone at tap time, not from the gid field.
                    startActivity(new Intent(GameInfoDetailActivity.this, GamePlayerActivity.class)
                            .putExtra("gid", mgameZone.getGame().getGid()));
                }
            });
            playingLinearLayout.removeAllViews();
            for (int i = 0; i < len; i++) {

                final GameUser user = mgameZone.getOtherplayer().get(i);

                View view = layoutInflater.inflate(R.layout.item_playing, null);

                ImageView avatarImageView = (ImageView) view.findViewById(R.id.img_item_playing_avatar);
                TextView nameTextView = (TextView) view.findViewById(R.id.text_item_playing_name);
                TextView timeTextView = (TextView) view.findViewById(R.id.text_item_playing_time);
                TextView actionTextView = (TextView) view.findViewById(R.id.text_item_playing_action);
                View hline = view.findViewById(R.id.view_item_playing_hline);

                AutoUtils.autoSize(view);
                ImageViewLoader.loadImageCircle(this, avatarImageView, user.getUser().getPicsrc().getIconBigUrl(), R.mipmap.default_avatar);

                // The gray starts right after the nick and its trailing space, so it begins
                // exactly at "关注" whatever the nick length.
                SpannableStringBuilder sb = new SpannableStringBuilder(user.getUser().getNick() + " ");
                sb.append("关注 " + user.getGame().getName());
                ForegroundColorSpan colorSpan = new ForegroundColorSpan(0xff999999);
                sb.setSpan(colorSpan, user.getUser().getNick().length() + 1, sb.length(), Spanned.SPAN_INCLUSIVE_EXCLUSIVE);

                nameTextView.setText(sb);
                timeTextView.setText(user.getStarttime());

                playingLinearLayout.addView(view);
                if (i == len - 1) {
                    hline.setVisibility(View.INVISIBLE);
                }


                actionTextView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // The progress dialog opened here is closed by the sendMessage success
                        // branch.
                        showProgressDialog("正在发送");
                        provider.sendMessage(user.getUid(), "嗨~");
                    }
                });


                view.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        Intent intent = new Intent(getContext(), TaDetailActivity.class);
                        intent.putExtra("INTENT_KEY", user.getUid());
                        getContext().startActivity(intent);
                    }
                });

            }
        }else {
            playingLinearLayout.setTag("0");
        }
    }

    /**
     * Formats the two tuhao rows so that only the number is bold and 4 px larger than the view's
     * own text size.
     */
    private void setTuhaoData(){
        //每天分成
        StringBuilder builder = new StringBuilder();
        int profit = mgameZone.getProfit();
        builder.append("每天分");
        builder.append(profit);
        builder.append("豆币");

        //set profit style
        SpannableString profitSpan = new SpannableString(builder.toString());
        // The fixed prefix is 3 characters and the suffix 2, so the span covers just the number: a
        // profit of 120 gives a 8-character text with the span from 3 to 6 over 120.
        profitSpan.setSpan(new StyleSpan(Typeface.BOLD), 3, builder.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        profitSpan.setSpan(new AbsoluteSizeSpan((int) profitTextView.getTextSize() + 4), 3, builder.length() - 2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        profitTextView.setText(profitSpan);

        // The builder is emptied and reused for the second row.
        builder.delete(0, builder.length());
        int civilian = mgameZone.getCiviliannum();
        builder.append("已有平民");
        builder.append(civilian);
        builder.append("人");

        //set civilian style
        SpannableString civilianSpan = new SpannableString(builder.toString());
        // Here the prefix is 4 characters and the suffix 1: a civiliannum of 35 gives a
        // 7-character text with the span from 4 to 6.
        civilianSpan.setSpan(new StyleSpan(Typeface.BOLD), 4, builder.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        civilianSpan.setSpan(new AbsoluteSizeSpan((int) civilianTextView.getTextSize() + 4), 4, builder.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        civilianTextView.setText(civilianSpan);
    }
    //设置标题栏的切换效果,并返回是否当前的标签是自己不允许切换,以便做网格的显示
    private boolean setTabStatu(TextView textView,View view){
        // Switches only when the pair differs from the current one. The new label is selected and
        // its line turned sky blue, the old label is deselected and its line cleared, and true is
        // returned. Passing the current pair returns false and changes nothing, so callers skip
        // toggling the sections again.
        if(textView!=tabTextView && view!=tabHline){
            //设置当前的标签
            if(null!=textView){
                textView.setSelected(true);
            }
            //设置标题的焦点
            if(null!=view){//设置分割线.
                view.setBackgroundResource(R.color.color_sky_blue);
            }
            //恢复上一次的标签
            if(tabTextView!=null){
                tabTextView.setSelected(false);
            }
            //恢复上一次的分割线
            if(tabHline!=null){//设置分割线.
                tabHline.setBackgroundResource(R.color.transparent);
            }
            //记录这次的标题
            tabTextView = textView;
            tabHline = view;
            return true;
        }
        return false;
    }
    /**
     * Stores the aid in the row's tag and reads it back on tap to open the article, so the row's
     * tag must keep holding that aid.
     */
    private void setArticleListener(View view,final String aid){
        view.setTag(aid);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), ArticleActivity.class);
                intent.putExtra("aid", v.getTag().toString());
                startActivity(intent);
            }
        });
    }
    /**
     * Same pattern for topics: the ftid lives in the row's tag and opens the topic detail under
     * the topicid extra.
     */
    private void setTopicListener(View view,final String ftid){
        view.setTag(ftid);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(getContext(), HiDetailActivity.class);
                intent.putExtra("topicid", v.getTag().toString());
                startActivity(intent);
            }
        });
    }

    /**
     * Holds the screenshot row's image and divider, stored as the row's tag.
     */
    private class PicHolder {
        private ImageView imageView;
        private View vLine;
    }

    /**
     * Handles the two results of the join flow. 12345 is the picked image, which is uploaded
     * scaled under the field name image, and its success arrives as the image action. 812 is phone
     * binding or change, after which verifyphone is marked 1 so later verifyPhone calls skip the
     * phone step, and the picker opens. Results other than OK do nothing.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if(resultCode == RESULT_OK){
            if(requestCode == 12345 && data != null ) {
                ArrayList<String> selectedImage = data.getExtras().getStringArrayList("select_result");
                // Only the first selected path is uploaded.
                String imgurl = selectedImage.get(0);
                try {
                    ImageUpLoader imageUpLoader = new ImageUpLoader(this);
                    PhotoOperate photoOperate = new PhotoOperate(this);
                    imageUpLoader.uploadImage(ApiProvider.HOST + "uploadpic","image", photoOperate.scal(imgurl));
                    showProgressDialog("图片上传中...");
                } catch (Exception ex) {
                    ex.printStackTrace();
                    showToast("图片上传失败");
                }
            }else if(requestCode == 812 && canJoinTuhao != null){
                //update join game status
                canJoinTuhao.setVerifyphone(1);
                gotoSelectPic();
            }
        }
    }

    /**
     * Built once from the current mgameZone and reused after that; QQ, WeChat and copy all share
     * the redenvelopewxurl link.
     */
    protected void showShareDialog() {
        if (dialog == null) {
            dialog = new ShareDialog(this);
            dialog.setTitle("星游土豪派红包");
            dialog.setText("星游手游圈，让你不再孤单玩游戏。领取红包，参加活动即可每日分账");
            dialog.setImageUrl(mgameZone.getGame().getLogopic().getMiddleUrl());
            dialog.setQqUrl(mgameZone.getRedenvelopewxurl());
            dialog.setWechatUrl(mgameZone.getRedenvelopewxurl());
            dialog.setCopyUrl(mgameZone.getRedenvelopewxurl());
            dialog.create(true);
        }
        dialog.show();
    }

    /**
     * Handler side of the quit confirmation: it shows progress and sends quitTuhao for the current
     * gid. The success and finish branches for quitTuhao then update the area and close the
     * dialog.
     */
    @Override
    protected void messageHand(Message msg) {
        super.messageHand(msg);
        if(msg.what == QUITE_TUHAO_GAME){
            showProgressDialog("正在退出游戏");
            provider.quitTuhao(gid);
        }
    }
}
