/*
 * Shows the signed-in user's own profile page: photos, basic details, tags, games, medals, post
 * and forum counts, coin balance and cash balance, plus entry points to the related screens.
 * initData must run before initViewFromXML, because it sets the layout, the ApiProvider and the
 * cache file that initViewFromXML reads. The cached UserInfo is drawn first. loadDataAndFillView
 * then either shows the not-logged-in stub or asks ApiProvider for fresh data. Successful replies
 * arrive in handleActionSuccess, which rewrites the cache and redraws through showDataToView. Most
 * click targets first pass BussinessHelper.loginVerify and act only in onSuccessThen.
 */
package com.britetor.kkpsy.fragment;

import android.content.Intent;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.britetor.kkpsy.Global;
import com.britetor.kkpsy.MainApplication;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.AttentionActivity;
import com.britetor.kkpsy.activity.CashActivity;
import com.britetor.kkpsy.activity.MainActivity;
import com.britetor.kkpsy.activity.ModifyUserInfoActivity;
import com.britetor.kkpsy.activity.PostinsActivity;
import com.britetor.kkpsy.activity.SettingActivity;
import com.britetor.kkpsy.activity.ShopActivity;
import com.britetor.kkpsy.activity.TouchViewPagerActivity;
import com.britetor.kkpsy.activity.UserAttentionActivity;
import com.britetor.kkpsy.adapter.PhotosAdapter;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.DownloadManager;
import com.britetor.kkpsy.model.Medal;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.model.UserGame;
import com.britetor.kkpsy.model.UserInfo;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.ControlScrollView;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.FlowLayout;
import com.liu.mframe.base.LazyFragment;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.helps.CommonFuncationHelper;
import com.liu.mframe.helps.DateHelper;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

public class UserFragment extends LazyFragment implements View.OnClickListener, ControlScrollView.ScrollListener, AdapterView.OnItemClickListener {


    /**
     * Profile currently on screen. It starts as whatever was deserialized from beanFile and is
     * replaced by each successful getUserInfo reply. Several paths treat null as "nothing loaded
     * yet" to choose between a full loading or error layout and a lighter response.
     */
    private UserInfo userInfo;

    /**
     * Stub holding the not-logged-in prompt. It is made visible when the ISLOGIN preference is
     * false and hidden again after login or in onResume.
     */
    private ViewStub viewStubPersonalNotLogin;
    private PhotosAdapter adapter;
    /**
     * Cache file user.model in the activity's cache directory. It holds the last UserInfo as Java
     * serialization, written on each successful fetch and read once when the views are built.
     */
    private File beanFile;// 用来保存存储的信息
    private ApiProvider apiprovider;
    private View viewStatuViewBack;
    private LinearLayout linearLayoutPersonalTitle;
    private FrameLayout frameLayoutPersonaContent;
    private ControlScrollView scrollViewPersonal;
    private FlowLayout flowLayoutPersonalGames;
    private ImageView imageViewPersonalSetting;
    private LinearLayout linearLayoutPersonalPostis;
    private FlowLayout flowLayoutPersonalTag;
    private FlowLayout flowLayoutPersonalAchieve;
    private TextView textViewPersonalPostisCount;
    private DynamicBox dynamicBox;
    private TextView textViewSexBg;
    /**
     * These four values are the original margins of the tag FlowLayout, captured before any tag
     * changes them. They are also reused to reset the games and medals layouts when those lists
     * are empty.
     */
    private int leftMargin;
    private int topMargin;
    private int rightMargin;
    private int bottomMargin;
    /**
     * This is the tag FlowLayout's own LayoutParams object rather than a copy. setMargins on it
     * changes that view directly, so the four saved ints above are the only record of the starting
     * margins.
     */
    private ViewGroup.MarginLayoutParams flowlayoutParams;
    ImageView imageViewPersonalEdit;

    LinearLayout linearLayoutPersonalShop;
    LinearLayout linearLayoutPersonalMoreAmount;
    LinearLayout linearLayoutPersonalMoreBi;
    LinearLayout linearLayoutPersonalMoreHi;
    LinearLayout linearLayoutPersonalMoreAchieve;
    LinearLayout linearLayoutPersonalMoreGames;
    GridView noScrollGridViewPersonalPhotos;
    ImageView imageViewPersonalVoice;
    TextView textViewPersonalSexIcon;
    TextView textViewPersonalAge;
    TextView textViewPersonalConstellation;
    TextView textViewPersonalFrom;
    TextView textViewPersonalTime;
    TextView textViewPersonalDistance;
    TextView textViewPersonalFuns;
    TextView textViewPersonalAttention;
    TextView textViewPersonalSign;
    TextView textViewPersonalHiCount;
    TextView textViewPersonalBi;
    TextView textViewPersonalAmount;
    TextView textViewPersonalTitle;

    @Override
    public void initViewFromXML() {
        // Every lookup goes through getView(), so this method only works after setContent in
        // initData has given the fragment its root view.
        viewStatuViewBack = getView().findViewById(R.id.view_statu_view_back);
        frameLayoutPersonaContent = (FrameLayout) getView().findViewById(R.id.frame_layout_personal_content);
        viewStubPersonalNotLogin = (ViewStub) getView().findViewById(R.id.view_stub_personal_not_login);

        noScrollGridViewPersonalPhotos = (GridView) getView().findViewById(R.id.no_scroll_grid_view_personal_photos);//照片画廊
        imageViewPersonalVoice = (ImageView) getView().findViewById(R.id.image_view_personal_voice);//语音
        textViewPersonalSexIcon = (TextView) getView().findViewById(R.id.text_view_personal_sex_icon);//性别图标
        textViewSexBg = (TextView) getView().findViewById(R.id.text_view_sex_bg);//性别背景
        textViewPersonalAge = (TextView) getView().findViewById(R.id.text_view_personal_age);//年龄
        textViewPersonalConstellation = (TextView) getView().findViewById(R.id.text_view_personal_constellation);//星座
        textViewPersonalFrom = (TextView) getView().findViewById(R.id.text_view_personal_from);//来自哪里
        textViewPersonalTime = (TextView) getView().findViewById(R.id.text_view_personal_time);//时间
        textViewPersonalDistance = (TextView) getView().findViewById(R.id.text_view_personal_distance);//距离
        textViewPersonalFuns = (TextView) getView().findViewById(R.id.text_view_personal_funs);//粉丝
        textViewPersonalAttention = (TextView) getView().findViewById(R.id.text_view_personal_attention);//关注
        textViewPersonalSign = (TextView) getView().findViewById(R.id.text_view_personal_sign);//签名
        flowLayoutPersonalTag = (FlowLayout) getView().findViewById(R.id.flow_layout_personal_tag);//标签
        flowLayoutPersonalGames = (FlowLayout) getView().findViewById(R.id.linear_layout_personal_games);//游戏
        linearLayoutPersonalMoreGames = (LinearLayout) getView().findViewById(R.id.linear_layout_personal_more_games);//更多游戏
        textViewPersonalHiCount = (TextView) getView().findViewById(R.id.text_view_personal_hi_count);//圈子个数
        linearLayoutPersonalMoreHi = (LinearLayout) getView().findViewById(R.id.linear_layout_personal_more_hi);//更多圈子
        linearLayoutPersonalPostis = (LinearLayout) getView().findViewById(R.id.linear_layout_personal_postis);//帖子
        textViewPersonalPostisCount = (TextView) getView().findViewById(R.id.text_view_personal_postis_count);//帖子个数
        flowLayoutPersonalAchieve = (FlowLayout) getView().findViewById(R.id.linear_layout_personal_achieve);//成就
        linearLayoutPersonalMoreAchieve = (LinearLayout) getView().findViewById(R.id.linear_layout_personal_more_achieve);//更多成就
        textViewPersonalBi = (TextView) getView().findViewById(R.id.text_view_personal_bi);//逗币
        linearLayoutPersonalMoreBi = (LinearLayout) getView().findViewById(R.id.linear_layout_personal_more_bi);//更多逗币
        linearLayoutPersonalShop = (LinearLayout) getView().findViewById(R.id.linear_layout_personal_shop);//商店
        textViewPersonalAmount = (TextView) getView().findViewById(R.id.text_view_personal_amount);//账户金额
        linearLayoutPersonalMoreAmount = (LinearLayout) getView().findViewById(R.id.linear_layout_personal_more_amount);//更多账户
        textViewPersonalTitle = (TextView) getView().findViewById(R.id.text_view_personal_title);
        imageViewPersonalSetting = (ImageView) getView().findViewById(R.id.image_view_personal_setting);//设置
        imageViewPersonalEdit = (ImageView) getView().findViewById(R.id.image_view_personal_edit);//编辑
        linearLayoutPersonalTitle = (LinearLayout) getView().findViewById(R.id.linear_layout_personal_title);

        scrollViewPersonal = (ControlScrollView) getView().findViewById(R.id.scroll_view_ta_detail);
        /**
         * Android 4.4以上沉浸式，需要把顶部空间设置导航栏一样的颜色，
         *
         */
        if (Build.VERSION.SDK_INT >= 19) {
            // From API 19 the status-bar placeholder view is shown above the title. On older
            // versions the placeholder keeps its layout visibility and the title bar's padding is
            // set to zero instead.
            viewStatuViewBack.setVisibility(View.VISIBLE);
        } else {
            linearLayoutPersonalTitle.setPadding(0, 0, 0, 0);
        }
        // The title bar starts fully transparent. setScrollViewAlpha raises its background alpha
        // as the page scrolls.
        linearLayoutPersonalTitle.getBackground().setAlpha(0);

        // DynamicBox is attached to the content frame and switches it between loading, exception
        // and hidden states. handleActionSuccess hides it; the error handler and the login path
        // show its other states.
        dynamicBox = new DynamicBox(getActivity(), frameLayoutPersonaContent);

        adapter = new PhotosAdapter(getActivity());
        noScrollGridViewPersonalPhotos.setAdapter(adapter);
        //获得flowLayout中四个边界值，为视图重用做准备
        flowlayoutParams = (ViewGroup.MarginLayoutParams) flowLayoutPersonalTag.getLayoutParams();
        leftMargin = flowlayoutParams.leftMargin;
        topMargin = flowlayoutParams.topMargin;
        rightMargin = flowlayoutParams.rightMargin;
        bottomMargin = flowlayoutParams.bottomMargin;


        // The cached profile is drawn before the network request, so the page has content while
        // loading. Any read failure, such as a missing file or a class mismatch, lands in the
        // catch blocks. That skips both showDataToView and the loadDataAndFillView call below.
        ObjectInputStream ois = null;
        try {
            ois = new ObjectInputStream(new FileInputStream(beanFile));
            userInfo = (UserInfo) ois.readObject();

            if (userInfo != null) {
                showDataToView();
            }
            // This runs even when the cache was read, so a logged-in user always gets a fresh
            // fetch. The cached view just fills the gap until it returns.
            loadDataAndFillView();
        } catch (IOException e) {
            e.printStackTrace();
        } catch (ClassNotFoundException e) {
            e.printStackTrace();
        } finally {
            if (ois != null) {
                try {
                    ois.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }

    }

    @Override
    public void initData() {
        // The layout must be set here because initViewFromXML looks every view up from it. The
        // ApiProvider is handed this fragment, and its results come back through the handleAction
        // callbacks below.
        setContent(R.layout.fragment_user);
        apiprovider = new ApiProvider(getActivity(), this);

        File cacheDir = getActivity().getCacheDir();
        beanFile = new File(cacheDir, "user.model");

    }

    @Override
    public void loadDataAndFillView() {

        // Login state comes only from the ISLOGIN boolean preference, which defaults to false. The
        // logged-out branch shows the prompt and wires its login area, whose click goes through
        // loginVerify in onClick.
        if (!PreferenceHelper.getBoolean("ISLOGIN", false)) {
            viewStubPersonalNotLogin.setVisibility(View.VISIBLE);
            getView().findViewById(R.id.relative_layout_user_login).setOnClickListener(this);
        } else {
            if (PreferenceHelper.getBoolean("ISLOGIN", false) && viewStubPersonalNotLogin != null) {
                viewStubPersonalNotLogin.setVisibility(View.GONE);
            }
            if (userInfo == null) {
                // The loading layout is shown only when nothing is cached. With cached data the
                // old profile stays visible while getUserInfo runs.
                dynamicBox.showLoadingLayout();
            }
            apiprovider.getUserInfo();
        }

    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        // A failure with nothing on screen swaps in the exception layout. Tapping it retries
        // getUserInfo directly. When a profile is already shown, a short network-error toast
        // appears and the old data stays.
        if (userInfo == null) {
            dynamicBox.showExceptionLayout();
            dynamicBox.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    apiprovider.getUserInfo();
                }
            });
        } else {
            Toast.makeText(getActivity(), "网络连接错误", Toast.LENGTH_SHORT).show();
        }
    }


    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);

    }


    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);

        // The loading or error layer is hidden for every successful action. Only a getUserInfo
        // reply replaces the data.
        dynamicBox.hideAll();

        if ("getUserInfo".equals(actionName)) {
            // The reply is cast straight to UserInfo and written to beanFile before drawing. A
            // failed write is only printed, and the screen still updates from the in-memory copy.
            userInfo = (UserInfo) object;

            ObjectOutputStream oos = null;
            try {
                oos = new ObjectOutputStream(new FileOutputStream(beanFile));
                oos.writeObject(userInfo);
            } catch (IOException e) {
                e.printStackTrace();
            } finally {
                if (oos != null) {
                    try {
                        oos.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
            showDataToView();
        }

    }

    /**
     * Fills every profile widget from userInfo and must only be called with it non-null. Lists
     * such as tags, games and medals are cleared and rebuilt on each call, so repeated refreshes
     * do not stack old entries in those layouts.
     */
    private void showDataToView() {

        frameLayoutPersonaContent.setVisibility(View.GONE);

        MainApplication mainApplication = (MainApplication) getActivity().getApplication();
        // The shared MainApplication instance receives the user converted by toUser, so it follows
        // each redraw of this page.
        mainApplication.setUserInfo(userInfo.toUser());

        // The gallery receives the extra images first and then the main picture through addImage.
        adapter.addImages(userInfo.getImages());
        adapter.addImage(userInfo.getPicsrc());
        int count = adapter.getCount();
        if (count > 0) {
            // A throwaway first cell is built and measured with unspecified specs (0, 0) to get
            // its natural height. The grid's fixed height is then computed from that, in rows of
            // three plus 15. For example, 7 items give (6 / 3) + 1 = 3 rows, so the height is 3 ×
            // cell height + 15. For 3 items it is 1 row.
            View view = adapter.getView(0, null, null);
            view.measure(0, 0);
            int measuredHeight = view.getMeasuredHeight();
            ViewGroup.LayoutParams layoutParams = noScrollGridViewPersonalPhotos.getLayoutParams();
            layoutParams.height = (((count - 1) / 3) + 1) * measuredHeight + 15;
            noScrollGridViewPersonalPhotos.setLayoutParams(layoutParams);
        }

        textViewPersonalAge.setText(userInfo.getAge() + "");
        textViewPersonalTitle.setText(userInfo.getNick());
        textViewPersonalSexIcon.setBackgroundResource(userInfo.getSex() == 1 ? R.mipmap.male_icon : R.mipmap.female_icon);
        textViewPersonalSexIcon.setBackgroundResource(userInfo.getSex() == 1 ? R.mipmap.male_icon : R.mipmap.female_icon);
        textViewSexBg.setBackgroundResource(userInfo.getSex() == 1 ? R.drawable.corner_solid_blue_sex : R.drawable.corner_solid_fen);

        // The constellation and city texts are only set when non-empty. Otherwise the view keeps
        // its previous or layout text.
        if (!TextUtils.isEmpty(userInfo.getSatellite())) {//判断星座是否存在
            textViewPersonalConstellation.setText(userInfo.getSatellite());
        }
        // The voice button is shown only when a sound object exists and its prefix is non-empty.
        // The click handler below builds the playback path from prefix and file.
        if (userInfo.getSound() == null || userInfo.getSound().getPrefix() == null || userInfo.getSound().getPrefix().equals("")) {
            imageViewPersonalVoice.setVisibility(View.GONE);
        } else {
            imageViewPersonalVoice.setVisibility(View.VISIBLE);
        }
        textViewPersonalDistance.setText(userInfo.getDistince() + "");
        if (!TextUtils.isEmpty(userInfo.getCity())) {
            textViewPersonalFrom.setText(userInfo.getCity());
        }
        // The last-active time is formatted relative to now by DateHelper.dayToNow.
        textViewPersonalTime.setText(DateHelper.dayToNow(userInfo.getNeartime()));
        textViewPersonalFuns.setText(userInfo.getFancnt() + "");
        textViewPersonalAttention.setText(userInfo.getFollowcnt() + "");
        textViewPersonalPostisCount.setText(userInfo.getTopiccnt() + "");

        //删除所有的标签重新生成
        flowLayoutPersonalTag.removeAllViews();
        if (!TextUtils.isEmpty(userInfo.getTag())) {
            // Tags arrive as one comma-separated string. For example, "a,b,c" makes three inflated
            // tag views. On the first tag, the layout's top and bottom margins become 10. With no
            // tags, the margins saved in initViewFromXML are restored, so an empty section takes
            // no extra space.
            String[] split1 = userInfo.getTag().split(",");

            for (int i = 0; i < split1.length; i++) {
                TextView view = (TextView) View.inflate(getActivity(), R.layout.blow_user_item_text_tag, null);
                view.setText(split1[i]);
                flowLayoutPersonalTag.addView(view);

                if (i == 0) {
                    flowlayoutParams.setMargins(leftMargin, 10, rightMargin, 10);
                    flowLayoutPersonalTag.setLayoutParams(flowlayoutParams);
                }
            }
        } else {//恢复原始边距
            flowlayoutParams.setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            flowLayoutPersonalTag.setLayoutParams(flowlayoutParams);
        }

        // One 50 × 50 pixel LayoutParams object is shared by every game icon and medal icon. The
        // 18dp value, converted to pixels, is used as both the minimum and maximum size of each
        // icon.
        LinearLayout.LayoutParams extras = new LinearLayout.LayoutParams(50, 50);
        int dip2px = CommonFuncationHelper.dip2px(getActivity(), 18.0F);

        //重新生成游戏
        flowLayoutPersonalGames.removeAllViews();
        // Games follow the same pattern as tags. The layout is cleared, one ImageView is added per
        // game with its logo loaded through ImageViewLoader, and the first one sets the top and
        // bottom margins to 10. An empty or null list restores the tag layout's original margins
        // on this layout.
        List<UserGame> usergame = userInfo.getUsergame();
        if (usergame != null && usergame.size() > 0) {

            for (int i = 0; i < usergame.size(); i++) {
                UserGame userGame = usergame.get(i);
                Pic logopic = userGame.getGame().getLogopic();
                ImageView viewgame = new ImageView(getContext());
                viewgame.setMinimumWidth(dip2px);
                viewgame.setMinimumHeight(dip2px);
                viewgame.setMaxWidth(dip2px);
                viewgame.setMaxHeight(dip2px);
                flowLayoutPersonalGames.addView(viewgame, extras);
                ImageViewLoader.loadImageRound(getContext(), viewgame, logopic.getHotTopicAvatarUrl(), 4);

                if (i == 0) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) flowLayoutPersonalGames.getLayoutParams();
                    params.setMargins(params.leftMargin, 10, params.rightMargin, 10);
                    flowLayoutPersonalGames.setLayoutParams(params);
                }
            }
        } else {
            ((ViewGroup.MarginLayoutParams) flowLayoutPersonalGames.getLayoutParams()).setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            flowLayoutPersonalGames.setLayoutParams(flowLayoutPersonalGames.getLayoutParams());
        }
        // With no description, the sign line falls back to a default text. For a user with no
        // games it is a fixed newcomer greeting. Otherwise it names the last game in the usergame
        // list as the one being played.
        if (TextUtils.isEmpty(userInfo.getDescription())) {
            if (usergame == null || usergame.size() == 0) {
                textViewPersonalSign.setText("我是萌新，请多关照");
            } else {
                textViewPersonalSign.setText("我正在玩" + usergame.get(usergame.size() - 1).getGame().getName() + "，你要不要一起来玩？");
            }
        } else {
            textViewPersonalSign.setText(userInfo.getDescription());
        }
        textViewPersonalHiCount.setText(userInfo.getForumcnt() + "");


        //重新生成成就
        flowLayoutPersonalAchieve.removeAllViews();
        // Medals reuse the games logic. An empty or null list resets the margins to the tag
        // layout's originals. Otherwise one icon per medal is added from its picture, and the
        // first sets the top and bottom margins to 10.
        if (userInfo.getMedal() == null || userInfo.getMedal().size() == 0) {
            ((ViewGroup.MarginLayoutParams) flowLayoutPersonalAchieve.getLayoutParams()).setMargins(leftMargin, topMargin, rightMargin, bottomMargin);
            flowLayoutPersonalAchieve.setLayoutParams(flowLayoutPersonalAchieve.getLayoutParams());
        } else {
            for (int i = 0; i < userInfo.getMedal().size(); i++) {

                Medal medal = (Medal) userInfo.getMedal().get(i);
                ImageView viewA = new ImageView(getActivity());
                viewA.setMinimumWidth(dip2px);
                viewA.setMinimumHeight(dip2px);
                viewA.setMaxHeight(dip2px);
                viewA.setMaxWidth(dip2px);
                flowLayoutPersonalAchieve.addView(viewA, extras);

                ImageViewLoader.loadImageRound(getActivity(), viewA, medal.getPicsrc().getHotTopicAvatarUrl(), 4);

                if (i == 0) {
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) flowLayoutPersonalAchieve.getLayoutParams();
                    params.setMargins(params.leftMargin, 10, params.rightMargin, 10);
                    flowLayoutPersonalAchieve.setLayoutParams(params);
                }
            }

        }

        // The cash field is an integer in fen, and 100 fen make one yuan. It is split into whole
        // units and a two-digit remainder, with a leading zero added when the remainder is below
        // 10. For example, 1234 shows 12.34 and 1205 shows 12.05.
        textViewPersonalBi.setText(userInfo.getGoldenbeannum() + "");
        //格式转换，分转为元，小数部分保留两位
        textViewPersonalAmount.setText((userInfo.getCash() / 100) + "." + (userInfo.getCash() % 100 < 10 ? "0" : "") + (userInfo.getCash() % 100));
    }


    @Override
    public void initListener() {
        // The attention and fans rows are looked up here rather than kept in fields. All listed
        // views share this fragment's onClick, which dispatches on view id.
        getView().findViewById(R.id.linear_layout_personal_attention).setOnClickListener(this);
        getView().findViewById(R.id.linear_layout_personal_fans).setOnClickListener(this);
        linearLayoutPersonalMoreAchieve.setOnClickListener(this);
        linearLayoutPersonalMoreAmount.setOnClickListener(this);
        linearLayoutPersonalMoreBi.setOnClickListener(this);
        linearLayoutPersonalMoreGames.setOnClickListener(this);
        linearLayoutPersonalMoreHi.setOnClickListener(this);
        linearLayoutPersonalShop.setOnClickListener(this);
        imageViewPersonalEdit.setOnClickListener(this);
        imageViewPersonalVoice.setOnClickListener(this);
        textViewPersonalSexIcon.setOnClickListener(this);
        textViewPersonalAge.setOnClickListener(this);
        textViewPersonalConstellation.setOnClickListener(this);
        imageViewPersonalSetting.setOnClickListener(this);
        // Scroll events drive the title bar's transparency, and grid taps open the full-screen
        // photo viewer.
        scrollViewPersonal.setScrollListener(this);
        noScrollGridViewPersonalPhotos.setOnItemClickListener(this);
        linearLayoutPersonalPostis.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.image_view_personal_voice:
                BussinessHelper.loginVerify(getContext(), new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        // Playback starts only after login passes and the sound has a non-empty
                        // file name. DownloadManager gets prefix + "/" + file, and the completion
                        // listener does nothing.
                        if (userInfo != null && !TextUtils.isEmpty(userInfo.getSound().getFile())) {
                            DownloadManager.downPlayFile(userInfo.getSound().getPrefix() + "/" + userInfo.getSound().getFile(), getActivity(), new MediaPlayer.OnCompletionListener() {
                                @Override
                                public void onCompletion(MediaPlayer mp) {

                                }
                            });
                        }
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
                break;
            case R.id.linear_layout_personal_fans:
                BussinessHelper.loginVerify(getContext(), new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        // 粉丝列表页
                        startActivity(new Intent(getActivity(), UserAttentionActivity.class).putExtra("INTENT_KEY", 0));
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
                break;
            case R.id.linear_layout_personal_attention:
                BussinessHelper.loginVerify(getContext(), new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        //进入关注页面
                        startActivity(new Intent(getActivity(), UserAttentionActivity.class).putExtra("INTENT_KEY", 1));

                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
                break;
            case R.id.linear_layout_personal_more_games:
                BussinessHelper.loginVerify(getContext(), new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        // 游戏关注列表
                        startActivity(new Intent(getActivity(), AttentionActivity.class));
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
                break;
            case R.id.linear_layout_personal_more_hi:
                //进入圈子
                ((MainActivity) getActivity()).turnToHi();
                break;
            case R.id.linear_layout_personal_postis:
                //跳转到个人帖子
                BussinessHelper.loginVerify(getContext(), new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        // The posts screen needs the user's nick and uid, so the tap does nothing
                        // until a profile has loaded.
                        if (userInfo == null) {
                            return;
                        }
                        startActivity(
                                new Intent(getActivity(), PostinsActivity.class)
                                        .putExtra("INTENT_KEY", 3)
                                        .putExtra("NICK", userInfo.getNick())
                                        .putExtra("UID", userInfo.getUid()));
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
                break;
            case R.id.linear_layout_personal_more_bi:
                BussinessHelper.loginVerify(getContext(), new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        //跳转逗币
                        startActivity(new Intent(getActivity(), CashActivity.class).putExtra("INTENT_KEY", Global.SHOW_CASH_DOU));
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
                break;
            case R.id.linear_layout_personal_shop:
                BussinessHelper.loginVerify(getContext(), new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        //跳转商店
                        startActivity(new Intent(getActivity(), ShopActivity.class));
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
                break;
            case R.id.linear_layout_personal_more_amount:
                BussinessHelper.loginVerify(getContext(), new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        //跳转账户
                        startActivity(new Intent(getActivity(), CashActivity.class).putExtra("INTENT_KEY", Global.SHOW_CASH_RMB));
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
                break;
            case R.id.image_view_personal_setting:
                //设置
                BussinessHelper.loginVerify(getContext(), new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        // Settings and the edit screen are both started with request code 101.
                        // onActivityResult reloads the profile on any return, whatever the request
                        // or result code.
                        startActivityForResult(new Intent(getActivity(), SettingActivity.class), 101);
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
                break;
            case R.id.image_view_personal_edit:
                //编辑个人信息
                BussinessHelper.loginVerify(getContext(), new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        // Login is checked twice before editing. The current userInfo is passed as
                        // a Parcelable inside a Bundle under INTENT_KEY, so ModifyUserInfoActivity
                        // starts from the data shown here.
                        BussinessHelper.loginVerify(getContext(), new LoginSucessCallback() {
                            @Override
                            public void onSuccessThen() {
                                Bundle bundle = new Bundle();
                                bundle.putParcelable("INTENT_KEY", userInfo);
                                startActivityForResult(new Intent(getActivity(), ModifyUserInfoActivity.class).putExtra("INTENT_KEY", bundle), 101);
                            }

                            @Override
                            public void initUserAndrefreshView() {

                            }
                        });
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });

                break;
            case R.id.relative_layout_user_login:

                BussinessHelper.loginVerify(getContext(), new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        // After a successful login the prompt is hidden and the loading layout is
                        // shown before loadDataAndFillView runs. That call then takes the
                        // logged-in branch and requests getUserInfo.
                        viewStubPersonalNotLogin.setVisibility(View.GONE);
                        dynamicBox.showLoadingLayout();
                        loadDataAndFillView();
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
                break;
            default:
                break;
        }
    }

    /**
     * Maps scroll offset to title background alpha. Offsets under 50 stay fully transparent, and
     * offsets from 50 to 255 are used as the alpha directly. Anything beyond 255 is clamped to
     * fully opaque. For example, 30 gives 0, 120 gives 120 and 400 gives 255.
     */
    private void setScrollViewAlpha() {
        int scrollY = scrollViewPersonal.getScrollY();
        if (scrollY > 255) {
            scrollY = 255;
        } else if (scrollY < 50) {
            scrollY = 0;
        }
        linearLayoutPersonalTitle.getBackground().setAlpha(scrollY);
    }

    @Override
    public void onScroll(int x, int y, boolean clampedX, boolean clampedY) {
        // Only the scroll view's own current scrollY is used, so the x, y and clamp arguments are
        // ignored.
        setScrollViewAlpha();
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any returning child screen triggers a reload, so edits or a logout made in settings show
        // when the user comes back.
        loadDataAndFillView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The null check on scrollViewPersonal limits the refresh to after the views are bound. A
        // logged-in user gets a new getUserInfo on every resume, and the result is handled by
        // handleActionSuccess.
        if (PreferenceHelper.getBoolean("ISLOGIN", false) && scrollViewPersonal != null) {
            apiprovider.getUserInfo();
        }

        // Hides the login prompt if the user signed in elsewhere while this page was in the
        // background.
        if (PreferenceHelper.getBoolean("ISLOGIN", false) && viewStubPersonalNotLogin != null && viewStubPersonalNotLogin.getVisibility() == View.VISIBLE) {
            viewStubPersonalNotLogin.setVisibility(View.GONE);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        // The viewer list puts the main picture's original URL first when that Pic is non-empty,
        // followed by every extra image. The tapped grid position is passed as the starting index.
        ArrayList<String> photos = new ArrayList<>();
        Pic photo = userInfo.getPicsrc();
        if (!photo.isEmpty()) {
            photos.add(photo.getOrigUrl());
        }
        List<Pic> images = userInfo.getImages();
        if (images != null && images.size() > 0) {
            for (Pic image : images) {
                photos.add(image.getOrigUrl());
            }
        }
        Intent intent = new Intent(getContext(), TouchViewPagerActivity.class);
        intent.putExtra("index", position);
        intent.putStringArrayListExtra("imageUrlList", photos);
        startActivity(intent);
    }
}
