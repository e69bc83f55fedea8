/*
 * Shows a ranking screen built from two server lists, plus a share action and a sign-in shortcut.
 * initData asks ApiProvider for a civilian ranking and a games list. Each reply comes back to
 * handleActionSuccess under its action name, which inflates rows into lin_pmsyb or lin_tjyx.
 * loadDataAndFillView requests the share model behind the DynamicBox loading layout and keeps both
 * share entries disabled until that reply arrives; the box's retry click repeats only that
 * request. The sign icon follows MainApplication's sign flag on load and on each EventModify with
 * action 8, received through the EventBus registration that onDestroy removes.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.britetor.kkpsy.MainApplication;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.model.Civilian;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.model.GameList;
import com.britetor.kkpsy.model.GetLordRank;
import com.britetor.kkpsy.model.LordShareModel;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.ShareDialog;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class LordMainActivity extends BaseActivity {
    private ImageView img_back, img_share, img_sign;
    private LinearLayout lin_pmsyb, lin_tjyx;
    private RelativeLayout rel_tjyx, rel_pmsyb;
    private LayoutInflater layoutInflater;
    private ApiProvider provider;
    /**
     * One pattern is used both to parse and to print join times, so parse(String) reads only the
     * leading day part and the printed value keeps just the date.
     */
    private SimpleDateFormat simpleDateFormat;
    private DynamicBox dynamicBox;
    private ShareDialog shareDialog;
    /**
     * Last non-null share model received. showShareDialog reads its URLs when it first builds the
     * dialog, so later updates do not reach an already built dialog.
     */
    private LordShareModel mShareModel;
    /**
     * Raw result of the latest getRedenvelopeUrl reply, which may be null; only mShareModel is
     * read elsewhere.
     */
    private LordShareModel model;
    /**
     * Kept after a civilian reply; only its civilian list is used, to fill the ranking rows.
     */
    private GetLordRank getLordRank;
    private TextView tv_qa,tv_share;
    private ScrollView scrollView;


    @Override
    public void initViewFromXML() {
        showStatuBar();
        setStatuBar(R.color.color_statu_bar);
        setContent(R.layout.activity_lordmain);
        setTitelBar(R.layout.titlebar_lordmain);
        getTitleBar().setBackgroundResource(R.color.color_statu_bar);
        getStatuBar().getBackground().setAlpha(255);
        getTitleBar().getBackground().setAlpha(255);
        lin_pmsyb = (LinearLayout) findViewById(R.id.lin_act_lordmain_pmsyb);
        lin_tjyx = (LinearLayout) findViewById(R.id.lin_act_lordmain_tjyx);
        rel_tjyx = (RelativeLayout) findViewById(R.id.rel_act_lordmain_tjyx);
        rel_pmsyb = (RelativeLayout) findViewById(R.id.rel_act_lordmain_pmsyb);
        img_back = (ImageView) findViewById(R.id.img_titlebar_back);
        img_share = (ImageView) findViewById(R.id.img_titlebar_lordmain_share);
        img_sign = (ImageView) findViewById(R.id.img_titlebar_lordmain_signin);
        tv_qa = (TextView)findViewById(R.id.text_act_lordmain_qa);
        tv_share = (TextView)findViewById(R.id.text_act_lordmain_share);
        scrollView = (ScrollView)findViewById(R.id.scollview_act_lordmain);
        dynamicBox = new DynamicBox(this, scrollView);
    }

    @Override
    public void initData() {
        layoutInflater = LayoutInflater.from(this);
        provider = new ApiProvider(this, this);
        simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");
        provider.getCivilianList("1", "", "0");
        provider.getGames(4, 1);
        // Registering here lets onEventMainThread receive EventModify posts; onDestroy unregisters
        // the same instance.
        EventBus.getDefault().register(this);
    }

    @Override
    public void loadDataAndFillView() {
        // The same check runs in onEventMainThread, so the icon is right both when the screen
        // loads and after a later change of sign state.
        if (((MainApplication)getApplicationContext()).isHasSign()){
            img_sign.setImageResource(R.mipmap.signed);
        }else{
            img_sign.setImageResource(R.mipmap.sign_white);
        }
        provider.getRedenvelopeUrl();
        dynamicBox.showLoadingLayout();
        // Both share entries stay disabled until getRedenvelopeUrl succeeds, so the share dialog is
        // not opened before a share model has arrived.
        img_share.setEnabled(false);
        tv_share.setEnabled(false);
    }

    @Override
    public void initListener() {

        img_back.setOnClickListener(backClick);

        // The full ranking opens with the string "0" as gid, while game rows in fillGame pass each
        // game's own gid.
        rel_pmsyb.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LordMainActivity.this, LordRankActivity.class);
                intent.putExtra("gid", "0");
                startActivity(intent);
            }
        });

        rel_tjyx.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LordMainActivity.this, RecommendGameActivity.class);
                startActivity(intent);
            }
        });

        img_sign.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // SignInActivity opens only from onSuccessThen, so it depends on loginVerify
                // calling that callback; initUserAndrefreshView is left empty.
                BussinessHelper.loginVerify(LordMainActivity.this, new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        Intent intent = new Intent(LordMainActivity.this,SignInActivity.class);
                        startActivity(intent);
                    }
                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
            }
        });

        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });

        tv_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        tv_qa.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LordMainActivity.this,ArticleActivity.class);
                // The article id is a fixed string extra.
                intent.putExtra("aid","492489");
                startActivity(intent);
            }
        });



        // A retry from the exception layout repeats only the share request, not the ranking or
        // games requests.
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                provider.getRedenvelopeUrl();
                dynamicBox.showLoadingLayout();
            }
        });

    }

    /**
     * Appends one row per civilian to lin_pmsyb and does not remove existing children, so each
     * call adds to what is shown. For 3 civilians it adds 3 rows and 2 dividers.
     */
    private void fillPeople(final List<Civilian> list) {
        for (int i = 0; i < list.size(); i++) {
            // With a null parent the item root's layout_ attributes are dropped, and addView later
            // gives the row the container's default LinearLayout params.
            View view = layoutInflater.inflate(R.layout.item_lord_people, null);
            ImageView imgRank = (ImageView) view.findViewById(R.id.img_item_lord_people_rank);
            ImageView imageView = (ImageView) view.findViewById(R.id.img_item_lord_people_usericon);
            ImageView imgGrade = (ImageView) view.findViewById(R.id.img_item_lord_people_grade);
            TextView tv_rank = (TextView) view.findViewById(R.id.text_item_lord_people_rank);
            TextView tv_nick = (TextView) view.findViewById(R.id.text_item_lord_people_nick);
            TextView tv_time = (TextView) view.findViewById(R.id.text_item_lord_people_time);
            TextView tv_income = (TextView) view.findViewById(R.id.text_item_lord_people_income);
            ImageViewLoader.loadImageCircle(this, imageView, list.get(i).getUser().getPicsrc().getIconBigUrl(), R.mipmap.default_avatar);
            // Position drives the rank badge: i 0, 1 and 2 get rank1 to rank3, i 3 to 15 get
            // BussinessHelper.getRankicon(i + 1) (i 3 asks for icon 4), and from i 16 the text
            // shows the 1-based rank, so i 16 reads "17".
            if (i == 0) {
                imgRank.setVisibility(View.VISIBLE);
                tv_rank.setVisibility(View.GONE);
                imgRank.setImageResource(R.mipmap.rank1);
            } else if (i == 1) {
                imgRank.setVisibility(View.VISIBLE);
                tv_rank.setVisibility(View.GONE);
                imgRank.setImageResource(R.mipmap.rank2);
            } else if (i == 2) {
                imgRank.setVisibility(View.VISIBLE);
                tv_rank.setVisibility(View.GONE);
                imgRank.setImageResource(R.mipmap.rank3);
            } else if (i < 16 && i > 2) {
                imgRank.setVisibility(View.VISIBLE);
                tv_rank.setVisibility(View.GONE);
                imgRank.setImageResource(BussinessHelper.getRankicon(i + 1));
            } else {
                imgRank.setVisibility(View.GONE);
                tv_rank.setVisibility(View.VISIBLE);
                tv_rank.setText(i + 1 + "");
            }
            // getGradeImg maps the user's grade to a badge, falling back to v10 for values it does
            // not list.
            imgGrade.setImageResource(getGradeImg(list.get(i).getUser().getGrade()));
            // Appending "" turns the profit into a String so that setText(CharSequence) is used.
            tv_income.setText(list.get(i).getProfit() + "");
            tv_nick.setText(list.get(i).getUser().getNick());
            String time;
            try {
                // Parsing then formatting with the same pattern keeps only the day part of the
                // join time.
                time = simpleDateFormat.format(simpleDateFormat.parse(list.get(i).getJointime()));
                tv_time.setText(time + "加入平民");
            } catch (ParseException e) {
                e.printStackTrace();
            }
            // The click listener needs an effectively final copy of the loop index so that each
            // row opens the detail page for its own user.
            final int finalI = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LordMainActivity.this, LordDetailActivity.class);
                    intent.putExtra("uid", list.get(finalI).getUser().getUid());
                    startActivity(intent);
                }
            });
            lin_pmsyb.addView(view);
            // A 1 px divider goes only between rows, never after the last one.
            if (i < list.size() - 1) {
                View line = new View(this);
                line.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
                line.setBackgroundResource(R.drawable.common_divider);
                lin_pmsyb.addView(line);
            }
        }

    }

    /**
     * Works like fillPeople for lin_tjyx: it appends one clickable row per game plus dividers
     * between rows, and it never clears earlier rows.
     */
    private void fillGame(final GameList gameList) {
        for (int i = 0; i < gameList.getGames().size(); i++) {
            View view = layoutInflater.inflate(R.layout.item_lordmain_game, null);
            ImageView imageView = (ImageView) view.findViewById(R.id.img_item_lordmain);
            TextView textView = (TextView) view.findViewById(R.id.text_item_lordmain_name);
            TextView civilianTextView = (TextView) view.findViewById(R.id.text_item_lordmain_civilian);
            TextView chargTextView = (TextView) view.findViewById(R.id.text_item_lordmain_charg);
            // The corner radius 10 is passed to loadImageRound for the game logo.
            ImageViewLoader.loadImageRound(this, imageView, gameList.getGames().get(i).getLogopic().getIconBigUrl(), 10);
            textView.setText(gameList.getGames().get(i).getName());
            final Game mGameDetail = gameList.getGames().get(i);
            // The per-civilian figure uses integer division. For chargenum 10 and civiliannum 4 it
            // shows 2. When civiliannum is 0 the division is skipped, so the full chargenum is
            // shown.
            int avg = mGameDetail.getChargenum();
            int num = mGameDetail.getCiviliannum();
            if (num != 0) {
                avg = avg / num;
            }
            chargTextView.setText("人均日分豆币" + avg);
            civilianTextView.setText("平民" + num);
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(LordMainActivity.this, GameInfoDetailActivity.class);
                    // GameInfoDetailActivity receives the game's gid and name as extras.
                    intent.putExtra("gid", mGameDetail.getGid()).putExtra("name", mGameDetail.getName());
                    startActivity(intent);
                }
            });
            lin_tjyx.addView(view);
            if (i < gameList.getGames().size() - 1) {
                View line = new View(this);
                line.setLayoutParams(new LinearLayout.LayoutParams(
                        ViewGroup.LayoutParams.MATCH_PARENT, 1));
                line.setBackgroundResource(R.drawable.common_divider);
                lin_tjyx.addView(line);
            }
        }
    }


    /**
     * Routes provider replies by action name after the base class has handled them. A null ranking
     * result is skipped, while the games result is passed straight to fillGame.
     */
    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("getCivilianList")) {
            getLordRank = (GetLordRank) object;
            if (getLordRank != null) {
                fillPeople(getLordRank.getCivilianlist());
            }
        } else if (actionName.equals("getTuhaoGames")) {
            GameList gameList = (GameList) object;
            fillGame(gameList);
        } else if (actionName.equals("getRedenvelopeUrl")) {
            // A null result leaves the previous mShareModel in place. The buttons are enabled only
            // once a share model exists, and the overlay is hidden either way.
            model = (LordShareModel) object;
            if (model != null) {
                mShareModel = model;
            }
            if (mShareModel != null) {
                img_share.setEnabled(true);
                tv_share.setEnabled(true);
            }
            dynamicBox.hideAll();
        }
    }

    /**
     * Only a failed share request switches the box to its exception layout; failures of the two
     * list requests are left to the base class.
     */
    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if (actionName.equals("getRedenvelopeUrl")) {
            dynamicBox.showExceptionLayout();
        }
    }

    /**
     * Builds the dialog once and reuses it on later clicks, so the ISLOGIN value read at first
     * build fixes its title, text and URLs for the life of the activity.
     */
    public void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
            // Logged-in users share the separate QQ and WeChat red-envelope URLs. Others share
            // h5url on both channels with a different title and text.
            if (PreferenceHelper.getBoolean("ISLOGIN", false)) {
                shareDialog.setTitle("乐玩土豪派红包");
                shareDialog.setQqUrl(mShareModel.getRedenvelopeqqurl());
                shareDialog.setWechatUrl(mShareModel.getRedenvelopewxurl());
                shareDialog.setImageUrl("http://images.example/orig/70ea426da4c1662704c18ef123e7a459");
                shareDialog.setText("乐玩手游圈，让你不再孤单玩游戏。领取红包，参加活动即可每日分账");
            } else {
                shareDialog.setTitle("土豪充值你分账");
                shareDialog.setQqUrl(mShareModel.getH5url());
                shareDialog.setWechatUrl(mShareModel.getH5url());
                shareDialog.setImageUrl("http://images.example/orig/70ea426da4c1662704c18ef123e7a459");
                shareDialog.setText("天上没有掉馅饼，玩游戏，邀请土豪来游戏充值才能分账");
            }
            shareDialog.create(true);
        }
        // show runs on every call, whether the dialog was just built or reused.
        shareDialog.show();
    }

    /**
     * Called for every posted EventModify. Actions other than 8 match no case and do nothing.
     */
    @Subscribe
    public void onEventMainThread(EventModify event){
        switch (event.getEventAciton()){
            // sign-in state changed: refresh the sign icon
            case 8:
                if (((MainApplication)getApplicationContext()).isHasSign()){
                    img_sign.setImageResource(R.mipmap.signed);
                }else{
                    img_sign.setImageResource(R.mipmap.sign_white);
                }
                break;
        }
    }



    /**
     * Unregistering here balances the register call in initData, so the bus stops delivering
     * events to a destroyed activity.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * Maps a user grade to its badge. Grades 0 and 1 share v1, 2 to 9 map to v2 to v9, and any
     * other value, such as 10 or a negative grade, falls to v10.
     */
    private int getGradeImg(int grade) {
        int id = 0;
        switch (grade) {
            case 0:
            case 1:
                id = R.mipmap.v1;
                break;
            case 2:
                id = R.mipmap.v2;
                break;
            case 3:
                id = R.mipmap.v3;
                break;
            case 4:
                id = R.mipmap.v4;
                break;
            case 5:
                id = R.mipmap.v5;
                break;
            case 6:
                id = R.mipmap.v6;
                break;
            case 7:
                id = R.mipmap.v7;
                break;
            case 8:
                id = R.mipmap.v8;
                break;
            case 9:
                id = R.mipmap.v9;
                break;
            default:
                id = R.mipmap.v10;
        }
        return id;
    }
}
