/*
 * Shows one user's profile page, filled from a single getUserHome request: header counters and
 * experience bar, a medal grid, published posts and two horizontal game lists. loadDataAndFillView
 * needs mUserinfo from initData and the views bound in initViewFromXML, because it reads the uid
 * and attaches the adapters. getUserInfo shows a loading box and calls the provider. The reply
 * comes back through handleActionSuccess or handleActionError, keyed by the action name
 * "getUserHome". On success the two game lists behind the adapters are refilled in place, then
 * fillMedal, fillUserinfo and fillPublish rebuild the rest of the page.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.model.Article;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.model.Medal;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.model.UserHome;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.CircleImageView;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.HorizontalListView;
import com.britetor.kkpsy.view.MyScollview;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;
import com.zhy.autolayout.utils.AutoUtils;

import java.util.ArrayList;
import java.util.List;

/***
 * 个人中心
 */
@Deprecated
public class PersonCenterActivity extends BaseActivity {
    @Override
    public void initViewFromXML() {
        // Both layouts are set before the lookups below, because findViewById searches only views
        // that are already inflated.
        setTitelBar(R.layout.titlebar_personcenter);
        setContent(R.layout.activity_personcenter);
        lin_medal = (LinearLayout) findViewById(R.id.lin_act_user_medal);// 勋章
        hl_gtzw = (HorizontalListView) findViewById(R.id.hlist_act_user_gtzw);// 共同攻略的游戏
        hl_zwdyx = (HorizontalListView) findViewById(R.id.hlist_frg_user_gzdyx);// 他关注的游戏
        tv_beancnt = (TextView) findViewById(R.id.text_act_user_beannum);// 金豆数量
        tv_name = (TextView) findViewById(R.id.text_act_user_name);// 名字
        tv_progress = (TextView) findViewById(R.id.text_act_user_proggress);// 经验值/最大经验值
        tv_publishcnt = (TextView) findViewById(R.id.text_act_user_publishcnt);// 发布的帖子数量
        progressBar = (ProgressBar) findViewById(R.id.progressbar_voice);// 经验进度条
        img_usericon = (CircleImageView) findViewById(R.id.img_act_user_icon);// 头像文件
        img_pm = (ImageView) findViewById(R.id.img_titlebar_pm);
        lin_publis = (LinearLayout) findViewById(R.id.lin_act_user_fbdwz);// 发布的单位子
        rel_publis = (RelativeLayout) findViewById(R.id.rel_act_user_fbdwz);// 查看全部发布的单位子
        img_back = (ImageView) findViewById(R.id.img_titlebar_back);// 返回
        img_blurback = (ImageView) findViewById(R.id.img_act_user_blurback);// 模糊背景
        rel_contain_gtzw = (RelativeLayout) findViewById(R.id.rel_act_user_contain_gtzw);// 包含        //共同攻略
        rel_contain_gzdyx = (RelativeLayout) findViewById(R.id.rel_act_user_contain_gzdyx);// 包含  关注的游戏
        rel_contain_info = (RelativeLayout) findViewById(R.id.rel_act_user_info);// 包含用户信息整体
        lin_contain_fbdwz = (LinearLayout) findViewById(R.id.lin_act_user_contain_fbdwz);// 发布的动文字包含
        scrollview = (MyScollview) findViewById(R.id.scroll_act_personcenter);// 头部渐变问题
        titlebackView = findViewById(R.id.view_act_personcenter_title);// 标题栏背景View
        rel_boxparent = (RelativeLayout) findViewById(R.id.rel_act_personcenter_dboxparent);// 缺省页面用的parent
        // The box shows loading and exception states inside rel_boxparent; getUserInfo and both
        // action handlers switch it.
        dynamicBox = new DynamicBox(this, rel_boxparent);
    }

    @Override
    public void initData() {
        // The launching intent must carry a User under "user_info". Its uid chooses whose profile
        // is requested, and the same object is forwarded to ConversationActivity.
        mUserinfo = (User) getIntent().getExtras().get("user_info");
        provider = new ApiProvider(this, this);

        inflater = LayoutInflater.from(this);

        // Screen width in pixels; fillMedal divides it by 4, so on a 1080-pixel-wide display each
        // medal cell is 270 by 270.
        w = getWindowManager().getDefaultDisplay().getWidth();

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    /**
     * With an empty uid nothing is requested and no loading layout appears. The dynamic box click
     * also calls this method as its retry.
     */
    private void getUserInfo() {
        String uid = mUserinfo.getUid();
        if (!TextUtils.isEmpty(uid)) {
            dynamicBox.showLoadingLayout();
            provider.getUserHome(uid);
        }
    }

    @Override
    public void loadDataAndFillView() {

        // Hides the private-message icon when the stored "UID" preference equals the viewed user's
        // uid, so no message button appears on one's own page.
        if (PreferenceHelper.getString("UID", "").equals(mUserinfo.getUid())) {
            img_pm.setVisibility(View.GONE);
        } else {
            img_pm.setVisibility(View.VISIBLE);
        }

        // Starting at alpha 0 matches the t == 0 branch of the scroll listener in initListener,
        // which then raises the alpha as the page scrolls.
        titlebackView.getBackground().setAlpha(0);// 标题栏背景为透明

        // 请求用户信息接口
        getUserInfo();
        // 我的游戏列表
        mygameAdapter = new BaseAdapter<Game>(mygames);
        // The adapter is built on the mygames field. handleActionSuccess clears and refills that
        // same list and calls notifyDataSetChanged; it never creates a new adapter.
        mygameAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                HlistHolder holder = null;
                // 每次都重新创建条目视图
                if (holder == null) {
                    holder = new HlistHolder();
                    convertView = inflater.inflate(R.layout.item_home_hlistview, parent, false);
                    holder.imgPic = (ImageView) convertView.findViewById(R.id.img_item_frg_home_hl);
                    holder.tvName = (TextView) convertView.findViewById(R.id.text_item_frg_home_hl);
                    convertView.setTag(holder);
                    AutoUtils.autoSize(convertView);
                } else {
                    holder = (HlistHolder) convertView.getTag();
                }
                holder.tvName.setText(mygames.get(position).getName());
                // The position indexes mygames directly, so the list order is the display order;
                // the big icon is drawn with corner radius 10.
                ImageViewLoader.loadImageRound(PersonCenterActivity.this, holder.imgPic, mygames.get(position).getLogopic().getIconBigUrl(), 10);
                return convertView;
            }
        });
        hl_zwdyx.setAdapter(mygameAdapter);

        // 共同关注游戏

        sameAdapter = new BaseAdapter<Game>(sameGames);
        // Same item layout as the game list above, but backed by sameGames and attached to
        // hl_gtzw.
        sameAdapter.setAdapterView(new BaseAdapter.AdapterGetView() {

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                HlistHolder holder = null;
                // 每次都重新创建条目视图
                if (holder == null) {
                    holder = new HlistHolder();
                    convertView = inflater.inflate(R.layout.item_home_hlistview, parent, false);
                    holder.imgPic = (ImageView) convertView.findViewById(R.id.img_item_frg_home_hl);
                    holder.tvName = (TextView) convertView.findViewById(R.id.text_item_frg_home_hl);
                    convertView.setTag(holder);
                    AutoUtils.autoSize(convertView);
                } else {
                    holder = (HlistHolder) convertView.getTag();
                }
                holder.tvName.setText(sameGames.get(position).getName());
                ImageViewLoader.loadImageRound(PersonCenterActivity.this, holder.imgPic, sameGames.get(position).getLogopic().getIconBigUrl(), 10);
                return convertView;
            }
        });
        hl_gtzw.setAdapter(sameAdapter);

    }

    @Override
    public void initListener() {
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        hl_gtzw.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PersonCenterActivity.this, GameInfoDetailActivity.class);
                // position indexes sameGames in the same order the adapter shows it.
                intent.putExtra("gid", sameGames.get(position).getGid()).putExtra("name", sameGames.get(position).getName());
                startActivity(intent);
            }
        });
        hl_zwdyx.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(PersonCenterActivity.this, GameInfoDetailActivity.class);
                // As with the other list, the position maps straight into mygames, and the gid and
                // name go to the detail screen.
                intent.putExtra("gid", mygames.get(position).getGid()).putExtra("name", mygames.get(position).getName());
                startActivity(intent);
            }
        });
        img_pm.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // 发私信
                BussinessHelper.loginVerify(PersonCenterActivity.this, new LoginSucessCallback() {

                    @Override
                    public void onSuccessThen() {
                        // Only the onSuccessThen callback opens the conversation, passing the
                        // viewed User. initUserAndrefreshView is left empty here.
                        Intent intent = new Intent(PersonCenterActivity.this, ConversationActivity.class);
                        intent.putExtra("user_info", mUserinfo);
                        startActivity(intent);
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });

            }
        });
        rel_publis.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(PersonCenterActivity.this, PublishAndCollectActivity.class);
                intent.putExtra("type",2);
                startActivity(intent);
            }
        });
        scrollview.setOnScrollListener(new MyScollview.OnScrollChangedListener() {
            @Override
            public void onScrollChanged(ScrollView v, int l, int t, int oldl, int oldt) {
                // Alpha scales linearly over the first 400 pixels of scroll. For example, t = 100
                // gives 63 and t = 200 gives 127 after integer division, and t of 400 or more
                // gives fully opaque. A negative t matches no branch and leaves the alpha
                // unchanged.
                if (t > 0 && t < 400) {
                    int alpha = (t * 255) / 400;
                    titlebackView.getBackground().setAlpha(alpha);
                } else if (t == 0) {
                    titlebackView.getBackground().setAlpha(0);
                } else if (400 <= t) {// 不透明
                    titlebackView.getBackground().setAlpha(255);
                }
            }
        });
        // After a failed load, a tap on the exception layout reissues the same getUserHome
        // request.
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                getUserInfo();
            }
        });
    }

    // 填充勋章列表
    public void fillMedal(final List<Medal> medals) {
        // i = 0 always starts a row, so linlayout is set before its first addView whenever the
        // list is non-empty. An empty list adds nothing.
        LinearLayout linlayout = null;
        for (int i = 0; i < medals.size(); i++) {
            // The final copy lets the click listener capture this medal's index.
            final int s = i;
            // A new row starts every four medals. For example, six medals give rows at i = 0 and i
            // = 4, holding four and two cells.
            if (s % 4 == 0) {
                linlayout = new LinearLayout(PersonCenterActivity.this);
                linlayout.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
                // Rows are appended to lin_medal, which handleActionSuccess empties first; calling
                // this without clearing would add rows below the old ones.
                lin_medal.addView(linlayout);
            }
            View child = inflater.inflate(R.layout.item_medal, null);
            CircleImageView img = (CircleImageView) child.findViewById(R.id.img_item_medal);
            TextView text = (TextView) child.findViewById(R.id.text_item_medal);
            text.setText(medals.get(s).getName());
            ImageViewLoader.loadImage(PersonCenterActivity.this, img, medals.get(s).getPicsrc().getIconBigUrl());
            // Each cell is a square a quarter of the screen width, so four cells fill a row.
            child.setLayoutParams(new LinearLayout.LayoutParams(w / 4, w / 4));
            child.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PersonCenterActivity.this.showToast(medals.get(s).getName());
                }
            });
            linlayout.addView(child);
        }
    }

    // 展示具体信息
    private void fillUserinfo() {
        tv_name.setText(mUserHome.getNick());
        tv_publishcnt.setText(mUserHome.getPublishnum() + "");
        tv_beancnt.setText(mUserHome.getGoldenbeannum() + "");
        // Shown as experience over maximum, for example "30/100".
        tv_progress.setText(mUserHome.getExperience() + "" + "/" + mUserHome.getMaxexperience());
        ImageViewLoader.loadImageCircle(PersonCenterActivity.this, img_usericon, mUserHome.getPicsrc().getIconBigUrl(), R.mipmap.default_avatar);
        // The background is the small avatar, blurred with radius 20.
        ImageViewLoader.loadblurImage(PersonCenterActivity.this, img_blurback, mUserHome.getPicsrc().getIconSmallUrl(), 20);
        // The maximum is set before the progress because ProgressBar clamps progress to the
        // current max. For example, with the default max of 100, setting progress 150 first would
        // clamp it to 100 even though the new max is 200.
        progressBar.setMax(mUserHome.getMaxexperience());
        progressBar.setProgress(mUserHome.getExperience());

        // 填充发布的帖子
        fillPublish(mUserHome.getPublish());
        // The info block becomes visible only after every field above is filled.
        rel_contain_info.setVisibility(View.VISIBLE);
    }

    // 填充发布的帖子
    private void fillPublish(final List<Article> articleDetails) {
        // An empty list hides the whole section, and the loop below then adds nothing.
        if (articleDetails.isEmpty()){
            lin_contain_fbdwz.setVisibility(View.GONE);
        }else{
            lin_contain_fbdwz.setVisibility(View.VISIBLE);
        }
        // Old rows are cleared so that a reload does not stack posts twice.
        lin_publis.removeAllViews();
        for (int i = 0; i < articleDetails.size(); i++) {
            final int s = i;
            View view = inflater.inflate(R.layout.item_userinfo_article, null);
            TextView titel = (TextView) view.findViewById(R.id.text_item_user_article_title);
            TextView time = (TextView) view.findViewById(R.id.text_item_user_article_time);
            titel.setText(articleDetails.get(s).getTitle());
            time.setText(articleDetails.get(s).getCreatetime());
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(PersonCenterActivity.this, ArticleActivity.class);
                    // A tap opens ArticleActivity for that post's aid; s is captured per row.
                    intent.putExtra("aid", articleDetails.get(s).getAid());
                    startActivity(intent);
                }
            });
            lin_publis.addView(view);
            // Dividers go only between rows: three posts give three rows and two one-pixel
            // dividers.
            if (i < articleDetails.size() - 1) {
                View vi = new View(PersonCenterActivity.this);
                vi.setLayoutParams(new LinearLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 1));
                vi.setBackgroundResource(R.drawable.common_divider);
                lin_publis.addView(vi);
            }
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        // Only a getUserHome failure switches to the exception layout; other actions get just the
        // base handling.
        if (actionName.equals("getUserHome")) {
            dynamicBox.showExceptionLayout();
        }

    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getUserHome")) {
            UserHome data = (UserHome) object;
            // Null data leaves the page as it was, but the loading box is still hidden below.
            if (data != null) {
                mUserHome = data;
                // 勋章
                lin_medal.removeAllViews();
                fillMedal(mUserHome.getMedal());

                // 我的游戏列表
                mygames.clear();
                mygames.addAll(mUserHome.getMygame());
                if (mygames.isEmpty()) {
                    rel_contain_gzdyx.setVisibility(View.GONE);
                } else {
                    rel_contain_gzdyx.setVisibility(View.VISIBLE);
                }
                // 共同关注游戏
                sameGames.clear();
                sameGames.addAll(mUserHome.getSamegame());
                if (sameGames.isEmpty()) {
                    rel_contain_gtzw.setVisibility(View.GONE);
                } else {
                    rel_contain_gtzw.setVisibility(View.VISIBLE);
                }

                // Both adapters are notified after both lists are refilled, so each list redraws
                // once with its new contents.
                sameAdapter.notifyDataSetChanged();
                mygameAdapter.notifyDataSetChanged();

                // Runs last because it reveals the info container after medals and lists are
                // ready.
                fillUserinfo();
            }
            dynamicBox.hideAll();
        }
    }

    private RelativeLayout rel_contain_info, rel_publis, rel_contain_gtzw, rel_contain_gzdyx, rel_boxparent;
    private TextView tv_progress, tv_publishcnt, tv_beancnt, tv_name;
    private LinearLayout lin_medal, lin_publis, lin_contain_fbdwz;
    private ProgressBar progressBar;
    private CircleImageView img_usericon;
    private ImageView img_back, img_pm, img_blurback;
    private HorizontalListView hl_zwdyx, hl_gtzw;
    private LayoutInflater inflater;
    private View titlebackView;
    private MyScollview scrollview;
    private DynamicBox dynamicBox;
    private UserHome mUserHome;
    /**
     * Each list is created once and backs one adapter; the code clears and refills it but never
     * reassigns it.
     */
    private List<Game> mygames = new ArrayList<>(), sameGames = new ArrayList<>();
    private int w;
    private User mUserinfo;
    private ApiProvider provider;
    private BaseAdapter<Game> mygameAdapter;
    private BaseAdapter<Game> sameAdapter;

    /**
     * Holds the icon and name views of one game item and is stored as that item view's tag.
     */
    private class HlistHolder {
        private ImageView imgPic;
        private TextView tvName;
    }

}
