/*
 * Shows one game's detail screen and runs a "tuhao" revenue-sharing sign-up flow for that game.
 * The Game passed in the intent supplies the id and the name. ApiProvider then fetches a
 * GetGameInfo, and handleActionSuccess stores it in mGetGameInfo and calls fillData, which fills
 * the header, the screenshot strip, the article and wiki sections and the tuhao panel. The tuhao
 * panel moves through download, install, screenshot upload and join: DownLoadView callbacks
 * rewrite the action label, a picked image is uploaded, its returned picsrc is sent with
 * joinTuhao, and quitting goes through a Handler message. Most click handlers read mGetGameInfo,
 * so they assume a successful load has already happened.
 */
package com.britetor.kkpsy.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.widget.SwipeRefreshLayout;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.helper.GlobalHelper;
import com.britetor.kkpsy.model.Article;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.model.GetGameInfo;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.model.Wiki;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.provider.DBProvider;
import com.britetor.kkpsy.view.DownLoadView;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.ExpandableTextView;
import com.britetor.kkpsy.view.HorizontalListView;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.base.BaseAdapter;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.common.MyGsonBuilder;
import com.liu.mframe.helps.JsonResultHelper;
import com.liu.mframe.helps.PhotoOperate;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageUpLoader;
import com.liu.mframe.net.ImageViewLoader;
import com.liu.mframe.view.MyDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.zhy.autolayout.utils.AutoUtils;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * Activity built on BaseActivity's hooks. initViewFromXML must run before anything touches a view
 * field. initData must run before loadDataAndFillView, because that method uses provider,
 * layoutInflater, gameName and mGid, which initData sets.
 */
@Deprecated
public class GameInfoDetailActivity_old extends BaseActivity {
    /**
     * Header texts. tv_title and tv_name both show the game name. tv_profit and tv_lordcount are
     * written only when the game takes part in the tuhao activity.
     */
    private TextView tv_title, tv_name, tv_versionnsize, tv_profit, tv_lordcount, tv_date;
    /**
     * Inner lists that fillstrategy, fillReview, fillHowtoPlay and fillActivity rebuild. Each is
     * cleared with removeAllViews before new rows go in, so a refresh replaces the rows instead of
     * appending to them.
     */
    private LinearLayout lin_rmgl, lin_pc, lin_wf, lin_xwhd;

    /**
     * Pull-to-refresh reloads the game zone. Its spinner is stopped in handleActionFinish when the
     * "getGameInfo" action finishes.
     */
    private SwipeRefreshLayout swipeRefreshLayout;
    private RelativeLayout rel_lordmain;
    private RelativeLayout rel_lordrule;
    private RelativeLayout rel_rmgl;
    private RelativeLayout rel_pc;
    private RelativeLayout rel_wf;
    private RelativeLayout rel_xwhd;
    /**
     * Parent view that DynamicBox covers with its loading and error layouts.
     */
    private RelativeLayout rel_boxparent;
    private ImageView img_search, img_logo, img_finish, img_share, img_focusgame, img_back;
    private HorizontalListView horizontalListView;
    private ExpandableTextView expandableTextView;
    private LayoutInflater layoutInflater;
    /**
     * Screenshot URLs shared by hladapter, fillData and the image viewer intent. fillData refills
     * this same list object in place and never replaces it, so the adapter bound to it sees every
     * update.
     */
    private List<String> imgs = new ArrayList<>();
    private BaseAdapter<String> hladapter;
    /**
     * Game read from the launching intent. Several click handlers read its gid directly instead of
     * mGid.
     */
    private Game pregame;
    private String gameName;
    private String mGid;
    /**
     * Latest GetGameInfo from the server. It is null until the first successful "getGameInfo"
     * action, and fillData, the follow toggle, lordStartOperation and the wiki handler all read
     * it.
     */
    private GetGameInfo mGetGameInfo;

    private ApiProvider provider;
    /**
     * Screen width in pixels, read once in initData and used to size the cells of the wiki grid.
     */
    private int w;
    private LinearLayout lin_contain_pc;
    private LinearLayout lin_contain_xwhd;
    private LinearLayout lin_contain_rmgl;
    private LinearLayout lin_contain_wf;
    private DynamicBox dynamicBox;
    /**
     * Download control. fillTuHaoView reads a downloadId of 0 as "no download yet", and the
     * FileDownloader status for that id drives the tv_lordaction label and click.
     */
    private DownLoadView downLoadView;
    /**
     * Placeholder image shown instead of downLoadView when the game size is not positive.
     */
    private ImageView undownLoadView;
    private LinearLayout lin_contain_lord;
    private FrameLayout rel_action_lord;
    private TextView tv_lordinvite;
    private TextView tv_lordstart;
    private TextView tv_lordupload;
    private TextView tv_lordaction;
    /**
     * Pic parsed from the upload response. Its picsrc is the value that joinTuhao sends.
     */
    private Pic modiftyPic;
    private LinearLayout lin_lord_invite;
    private TextView tv_lorddelete;
    private ProgressBar progressBar;
    /**
     * Root of the guide overlay. showLordStartLayer creates it on first use and reuses it
     * afterwards.
     */
    private RelativeLayout layerRootLayout;
    private DBProvider dbProvider;

    /**
     * simpleDateFormat1 parses statdate as yyyy-MM-dd, and simpleDateFormat writes it back as
     * month.day for tv_date.
     */
    private SimpleDateFormat simpleDateFormat, simpleDateFormat1;
    /**
     * Handler message code for quitting. The quit confirmation sends it and messageHand consumes
     * it.
     */
    private static final int QUITE_TUHAO_GAME = 8080;


    /**
     * Binds every view field from the content and title bar layouts and creates the DynamicBox. No
     * listener or fill method may run before this.
     */
    @Override
    public void initViewFromXML() {
        setContent(R.layout.activity_gameinfodetail);
        setTitelBar(R.layout.titlebar_gameinfo);
        rel_lordmain = (RelativeLayout) findViewById(R.id.rel_act_gameinfo_lordmain);
        rel_lordrule = (RelativeLayout) findViewById(R.id.rel_act_gameinfo_lordrule);
        rel_pc = (RelativeLayout) findViewById(R.id.rel_act_gameinfo_pc);
        rel_xwhd = (RelativeLayout) findViewById(R.id.rel_act_gameinfo_xwhd);
        rel_rmgl = (RelativeLayout) findViewById(R.id.rel_act_gameinfo_rmgl);
        rel_wf = (RelativeLayout) findViewById(R.id.rel_act_gameinfo_yxwf);

        rel_boxparent = (RelativeLayout) findViewById(R.id.rel_act_gameinfo_boxparent);

        lin_rmgl = (LinearLayout) findViewById(R.id.lin_act_gameinfo_rmgl);
        lin_pc = (LinearLayout) findViewById(R.id.lin_act_gameinfo_pc);
        lin_wf = (LinearLayout) findViewById(R.id.lin_act_gameinfo_yxwf);
        lin_xwhd = (LinearLayout) findViewById(R.id.lin_act_gameinfo_xwhd);
        expandableTextView = (ExpandableTextView) findViewById(R.id.extv_act_gameinfo);
        horizontalListView = (HorizontalListView) findViewById(R.id.hlist_act_gameinfo);
        swipeRefreshLayout = (SwipeRefreshLayout) findViewById(R.id.swipeRefreshlayout_act_gameinfodetail);

        img_search = (ImageView) findViewById(R.id.img_titlebar_gameinfo_search);


        tv_title = (TextView) findViewById(R.id.text_titlebar_gameinfo_title);
        tv_name = (TextView) findViewById(R.id.text_act_gameinfo_name);
        tv_versionnsize = (TextView) findViewById(R.id.text_act_gameinfo_versionnsize);
        tv_profit = (TextView) findViewById(R.id.text_act_game_coincount);
        tv_lordcount = (TextView) findViewById(R.id.text_act_gameinfo_lordcount);
        tv_date = (TextView) findViewById(R.id.text_act_gameinfo_date);

        img_back = (ImageView) findViewById(R.id.img_act_gameinfo_back);
        img_logo = (ImageView) findViewById(R.id.img_act_gameinfo_logo);
        img_focusgame = (ImageView) findViewById(R.id.img_act_gameinfo_focusgame);
        img_finish = (ImageView) findViewById(R.id.img_titlebar_back);


        downLoadView = (DownLoadView) findViewById(R.id.download_act_gameinfo);
        undownLoadView = (ImageView) findViewById(R.id.image_act_gameinfo_undownload);
        lin_contain_lord = (LinearLayout) findViewById(R.id.lin_act_gameinfo_contain_lord);
        lin_contain_pc = (LinearLayout) findViewById(R.id.lin_act_gameinfo_contain_pc);
        lin_contain_wf = (LinearLayout) findViewById(R.id.lin_act_gameinfo_contain_wf);
        lin_contain_xwhd = (LinearLayout) findViewById(R.id.lin_act_gameinfo_contain_xwhd);
        lin_contain_rmgl = (LinearLayout) findViewById(R.id.lin_act_gameinfo_contain_rmgl);


        rel_action_lord = (FrameLayout) findViewById(R.id.fram_act_tuhao);
        tv_lordaction = (TextView) findViewById(R.id.text_act_gameinfo_tuhao_action);
        lin_lord_invite = (LinearLayout) findViewById(R.id.lin_act_gameinfo_tuhao_invite);
        tv_lordinvite = (TextView) findViewById(R.id.text_act_gameinfo_tuhao_invite);
        tv_lorddelete = (TextView) findViewById(R.id.text_act_gameinfo_tuhao_delete);
        tv_lordstart = (TextView) findViewById(R.id.text_act_gameinfo_tuhao_start);
        tv_lordupload = (TextView) findViewById(R.id.text_act_gameinfo_tuhao_uploadpic);

        progressBar = (ProgressBar) findViewById(R.id.progressbar_gameinfo);

        // DynamicBox overlays rel_boxparent. loadDataAndFillView shows its loading layout; the
        // success handler hides it and the error handler swaps in the exception layout.
        dynamicBox = new DynamicBox(this, rel_boxparent);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    public void initData() {
        // Both formats use the default locale. fillData uses the pair to turn statdate into the
        // short form.
        simpleDateFormat = new SimpleDateFormat("MM.dd");
        simpleDateFormat1 = new SimpleDateFormat("yyyy-MM-dd");
        // getExtras() has to be non-null, so the activity must be started with a bundle. If
        // "gameinfo" is absent, mGid and gameName stay null, and later requests and titles use
        // null.
        pregame = (Game) getIntent().getExtras().get("gameinfo");
        if (pregame != null) {
            mGid = pregame.getGid();
            gameName = pregame.getName();
        }

        layoutInflater = LayoutInflater.from(this);
        provider = new ApiProvider(this, this);
        // Records the launched game in the recent-games store each time initData runs.
        dbProvider = DBProvider.getinstance(this);
        dbProvider.addRecentyGame(pregame);
        // Default display width in pixels. fillHowtoPlay divides it into thirds for cell width and
        // eighths for cell height.
        w = getWindowManager().getDefaultDisplay().getWidth();
    }


    /**
     * Shows the name, starts the asynchronous game info request behind the loading layout, and
     * binds the screenshot adapter to imgs. The strip stays empty until fillData adds URLs and
     * notifies the adapter.
     */
    @Override
    public void loadDataAndFillView() {
        tv_title.setText(gameName);
        tv_name.setText(gameName);
        // The download listener always sets the progress to 100, so with a max of 100 the bar
        // stays full. The real percentage appears only in the tv_lordaction text.
        progressBar.setMax(100);

        // The reply comes back through the handleAction callbacks. On success the screen is
        // filled; on error the exception layout replaces the loading one.
        provider.getGameZone(mGid);
        dynamicBox.showLoadingLayout();


        hladapter = new BaseAdapter<>(imgs);
        hladapter.setAdapterView(new BaseAdapter.AdapterGetView() {
            // One holder field shared by every getView call. It only carries the inflated
            // ImageView from the inflate step to the image load below.
            HlistHolder holder;

            @Override
            public View getView(int position, View convertView, ViewGroup parent) {
                // item views are always inflated anew, convertView is not reused
                if (true) {
                    holder = new HlistHolder();
                    convertView = layoutInflater.inflate(
                            R.layout.item_gameinfo_hlistview, parent, false);
                    holder.imgPic = (ImageView) convertView
                            .findViewById(R.id.img_item_gameinfo_hl);
                    // CENTER_CROP fills each thumbnail frame and crops the overflow, so
                    // screenshots of different aspect ratios line up in the strip.
                    holder.imgPic.setScaleType(ImageView.ScaleType.CENTER_CROP);
                    convertView.setTag(holder);
                    AutoUtils.autoSize(convertView);
                } else {
                    holder = (HlistHolder) convertView.getTag();
                }
                // Loads the URL at this position from imgs. fillData keeps imgs in step with the
                // current GetGameInfo pictures.
                ImageViewLoader.loadImage(GameInfoDetailActivity_old.this,
                        holder.imgPic, imgs.get(position));
                return convertView;
            }
        });
        horizontalListView.setAdapter(hladapter);

    }


    /**
     * Gate before joining. When canjointuhao is 1, only an informational dialog with a close
     * button appears. For any other value, a confirm dialog offers to download the game;
     * confirming starts DownLoadView and hides the start button, so the download listener's label
     * takes its place.
     */
    private void lordStartOperation() {
        if (mGetGameInfo.getCanjointuhao() == 1) {
            MyDialog.Builder builder = new MyDialog.Builder(GameInfoDetailActivity_old.this);
            builder.setMessage("最多只能参加两个游戏的分土豪哦");
            builder.setPositiveButton("关闭",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            MyDialog dialog = builder.create();
            // Outside taps do not cancel either dialog, so the user has to press one of its
            // buttons.
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        } else {
            MyDialog.Builder builder = new MyDialog.Builder(GameInfoDetailActivity_old.this);
            builder.setTitle("参加全民分土豪？");
            builder.setMessage("下载游戏参与活动,即可分到土豪充值的金额");
            builder.setPositiveButton("下载参加",
                    new DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            // Only this confirm passes true to startDownload. The action button's
                            // resume path passes false.
                            downLoadView.startDownload(true);
                            tv_lordstart.setVisibility(View.GONE);
                            dialog.dismiss();
                        }
                    });
            builder.setNegativeButton("取消",
                    new android.content.DialogInterface.OnClickListener() {
                        public void onClick(DialogInterface dialog, int which) {
                            dialog.dismiss();
                        }
                    });
            MyDialog dialog = builder.create();
            dialog.setCanceledOnTouchOutside(false);
            dialog.show();
        }
    }


    /**
     * 上传游戏截图
     */
    private void uploadPic() {
        // Logged in: opens the picker with the camera tile and in count mode 0, under request code
        // 12345, which onActivityResult checks for.
        if (PreferenceHelper.getBoolean("ISLOGIN", false)) {
            Intent intent = new Intent(GameInfoDetailActivity_old.this, MultiImageSelectorActivity.class);
            intent.putExtra("show_camera", true);
            intent.putExtra("select_count_mode", 0);
            startActivityForResult(intent, 12345);
        } else {
            // Not logged in: after a successful login only the game info is reloaded, because
            // onSuccessThen is empty. The picker does not open until the user taps upload again.
            BussinessHelper.loginVerify(GameInfoDetailActivity_old.this, new LoginSucessCallback() {
                @Override
                public void onSuccessThen() {

                }

                @Override
                public void initUserAndrefreshView() {
                    provider.getGameZone(mGid);
                }
            });
        }
    }


    /**
     * Decides how the upload button appears. On the first call ever the preference flag is false:
     * it is set to true at once, the real button is hidden, and a guide overlay with a copy of the
     * button is shown; dismissing the overlay shows the button again. Every later call simply
     * shows the button. Because the flag is written before the overlay appears, the guide shows
     * only once even if it is never tapped.
     */
    private void setLordUploadStatus() {
        boolean isShownUploadNotice = PreferenceHelper.getBoolean("is_shown_upload_notice", false);
        if (!isShownUploadNotice) {
            PreferenceHelper.putBoolean("is_shown_upload_notice", true);
            tv_lordupload.setVisibility(View.GONE);
            showLordStartLayer(tv_lordupload, "最后一步，上传一张你在游戏里的截图");
        } else {
            tv_lordupload.setVisibility(View.VISIBLE);
        }

    }


    /**
     * Registers all click, refresh and retry handlers. Handlers that read mGetGameInfo work only
     * after a successful load, and those using pregame.getGid() rely on the intent extra being
     * present.
     */
    @Override
    public void initListener() {
        rel_wf.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GameInfoDetailActivity_old.this,
                        HowtoPlayActivity_old.class);
                // The cast needs the regulation list's runtime class to implement Serializable;
                // otherwise a ClassCastException is thrown when the user taps.
                intent.putExtra("wikis",
                        (Serializable) mGetGameInfo.getRegulation());
                startActivity(intent);
            }
        });
        rel_rmgl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GameInfoDetailActivity_old.this,
                        GuideActivity.class);
                intent.putExtra("gid", pregame.getGid());
                startActivity(intent);
            }
        });
        rel_xwhd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GameInfoDetailActivity_old.this, NewsAndEventActivity.class);
                intent.putExtra("gid",
                        pregame.getGid());
                startActivity(intent);
            }
        });
        rel_lordmain.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GameInfoDetailActivity_old.this,
                        LordRankActivity.class);
                intent.putExtra("gid", pregame.getGid());
                intent.putExtra("type", "1");
                startActivity(intent);
            }
        });
        rel_lordrule.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GameInfoDetailActivity_old.this,
                        LordMainActivity.class);
                startActivity(intent);
            }
        });
        img_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(GameInfoDetailActivity_old.this,
                        GuideSearchActivity.class);
                intent.putExtra("gid", pregame.getGid());
                startActivity(intent);
            }
        });
        horizontalListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                Intent intent = new Intent(GameInfoDetailActivity_old.this,
                        TouchViewPagerActivity.class);
                Bundle bundle = new Bundle();
                // Passes the tapped position together with the whole imgs list, so the viewer can
                // page through every screenshot starting at that index.
                bundle.putInt("index", position);
                bundle.putSerializable("imageUrlList", (Serializable) imgs);
                intent.putExtras(bundle);
                startActivity(intent);
            }
        });
        img_focusgame.setOnClickListener(new View.OnClickListener() {


            @Override
            public void onClick(View v) {
                // The toggle runs in onSuccessThen of the login check. It sends "2" when the game
                // is followed (isfollow 1) and "1" otherwise, and swaps the icon at once.
                // mGetGameInfo.isfollow itself flips only when the "submitUsergame" success
                // arrives.
                BussinessHelper.loginVerify(GameInfoDetailActivity_old.this, new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        if (mGetGameInfo.getIsfollow() == 1) {
                            provider.submitUsergame(mGid, "2");
                            img_focusgame
                                    .setImageResource(R.mipmap.followgame_n);

                        } else {
                            provider.submitUsergame(mGid, "1");
                            img_focusgame
                                    .setImageResource(R.mipmap.followgame_p);
                        }
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });

            }
        });
        swipeRefreshLayout
                .setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
                    @Override
                    public void onRefresh() {
                        // A pull reloads the game zone without showing the loading layout; only
                        // the refresh spinner shows progress.
                        provider.getGameZone(mGid);
                    }
                });
        // Retry from the DynamicBox error layout: request the game zone again and bring the
        // loading layout back.
        dynamicBox.setClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                provider.getGameZone(mGid);
                dynamicBox.showLoadingLayout();
            }
        });

        img_finish.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        img_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog(false);
            }
        });
        tv_lordupload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                uploadPic();
            }
        });

        tv_lordstart.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                lordStartOperation();
            }
        });

        tv_lordinvite.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog(true);
            }
        });

        tv_lorddelete.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                MyDialog.Builder builder = new MyDialog.Builder(GameInfoDetailActivity_old.this);
                builder.setTitle("退出");
                builder.setMessage("确认退出该游戏分土豪？");
                builder.setPositiveButton("确定",
                        new android.content.DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                                // The quit request is not made here. It goes through mHandler to
                                // messageHand, which shows the progress dialog and calls
                                // quitTuhao.
                                mHandler.sendEmptyMessage(QUITE_TUHAO_GAME);
                            }
                        });
                builder.setNegativeButton("取消",
                        new android.content.DialogInterface.OnClickListener() {
                            public void onClick(DialogInterface dialog, int which) {
                                dialog.dismiss();
                            }
                        });
                MyDialog dialog = builder.create();
                dialog.setCanceledOnTouchOutside(false);
                dialog.show();
            }
        });
        tv_lordaction.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // status codes as reported by FileDownloader
                int stata = FileDownloader.getImpl().getStatus(downLoadView.downloadId);
                // The label always names the action the next tap takes. For -3 the game is
                // installed; for -2 the download resumes and the label becomes pause; for 3 the
                // download pauses and the label becomes continue. Any other code is ignored.
                switch (stata) {
                    case -3:
                        downLoadView.install();
                        break;
                    case -2:
                        tv_lordaction.setText("暂停");
                        downLoadView.startDownload(false);
                        break;
                    case 3:
                        downLoadView.pauseDownload();
                        tv_lordaction.setText("继续");
                        break;
                    default:
                        break;
                }

            }
        });
    }


    /**
     * Copies mGetGameInfo into the screen in a fixed order: date, follow icon, version and size,
     * images, description, screenshot strip, the four sections, then the tuhao panel.
     * fillTuHaoView runs last so its visibility choice for lin_contain_lord overrides the VISIBLE
     * set earlier here. Any refresh re-runs the whole sequence.
     */
    private void fillData() {
        String day = mGetGameInfo.getStatdate();
        // Null or empty dates skip parsing. On a ParseException the raw string is kept, so tv_date
        // shows either month.day or the unparsed text.
        if (day != null && !day.equals("")) {
            try {
                day = simpleDateFormat.format(simpleDateFormat1.parse(day));
            } catch (ParseException e) {
                e.printStackTrace();
            }
        }
        tv_date.setText(day);
        img_focusgame
                .setImageResource(mGetGameInfo.getIsfollow() == 1 ? R.mipmap.followgame_p
                        : R.mipmap.followgame_n);
        Game gameDetail = mGetGameInfo.getGame();
        StringBuffer sb = new StringBuffer();
        sb.append("版本:");
        sb.append(gameDetail.getVersion());
        sb.append("    ");
        // Example: a size of "35.5" appends "35.5M" after the version and four spaces, and shows
        // downLoadView with the game. A size of "0" leaves only the version text and swaps in
        // undownLoadView instead.
        double size = Double.parseDouble(gameDetail.getSize());
        if (size > 0) {
            sb.append(size);
            sb.append("M");
            downLoadView.setVisibility(View.VISIBLE);
            downLoadView.setGameInfo(mGetGameInfo.getGame());
            undownLoadView.setVisibility(View.GONE);
        } else {
            downLoadView.setVisibility(View.GONE);
            undownLoadView.setVisibility(View.VISIBLE);
        }

        tv_versionnsize.setText(sb.toString());
        // Large icon with corners rounded by 10; the background image falls back to
        // default_game_back.
        ImageViewLoader.loadImageRound(this, img_logo, mGetGameInfo
                .getGame().getLogopic().getIconBigUrl(), 10);

        ImageViewLoader.loadImage(this
                , img_back, mGetGameInfo
                .getGame().getBackgroundpic().getAppGamePicUrl(), R.mipmap.default_game_back);
        expandableTextView.setText(mGetGameInfo.getGame().getDescription());
        // Shown here unconditionally; fillTuHaoView hides it again when istuhao is not 1.
        lin_contain_lord.setVisibility(View.VISIBLE);


        // The list is cleared and refilled in place so the adapter sees the new URLs. An empty
        // result hides the strip instead of notifying the adapter.
        imgs.clear();
        for (Pic pic : mGetGameInfo.getPicsrc()) {
            imgs.add(pic.getAppGameIntroPicUrl());
        }
        if (imgs.isEmpty()) {
            horizontalListView.setVisibility(View.GONE);
        } else {
            horizontalListView.setVisibility(View.VISIBLE);
            hladapter.notifyDataSetChanged();
        }


        fillReview(mGetGameInfo.getReview());
        fillActivity(mGetGameInfo.getActivity());
        fillstrategy(mGetGameInfo.getStrategy());
        fillHowtoPlay(mGetGameInfo.getRegulation());
        fillTuHaoView();
    }


    /**
     * Builds a dimmed guide layer over the activity. It holds a clickable copy of mTextView pinned
     * to the bottom and a notice bubble above it. Tapping the backdrop only removes the layer and
     * shows mTextView again. Tapping the copy also runs the real action chosen by mTextView's id:
     * the upload button opens uploadPic, the start button opens lordStartOperation, and any other
     * id does nothing more.
     */
    private void showLordStartLayer(final TextView mTextView, String noticeStr) {

        // Created once and reused on later calls; each call sets the backdrop listener again and
        // adds the two new children.
        if (layerRootLayout == null) {
            layerRootLayout = new RelativeLayout(this);
        }
        // ARGB value: black at alpha 0x99, about 60 percent opaque, so the screen shows dimly
        // through.
        layerRootLayout.setBackgroundColor(0x99000000);
        layerRootLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BussinessHelper.removeLayer(GameInfoDetailActivity_old.this, layerRootLayout, true);
                mTextView.setVisibility(View.VISIBLE);
            }
        });

        WindowManager wm = this.getWindowManager();
        int screenWidth = wm.getDefaultDisplay().getWidth();
        // On a 1080-pixel-wide screen the copy is 1020 wide and 80 high, 30 in from the left and
        // 30 above the bottom, which also leaves 30 on the right.
        RelativeLayout.LayoutParams textViewParams = new RelativeLayout.LayoutParams(screenWidth - 60, 80);
        textViewParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        textViewParams.setMargins(30, 0, 0, 30);

        TextView textView = new TextView(this);
        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BussinessHelper.removeLayer(GameInfoDetailActivity_old.this, layerRootLayout, true);
                mTextView.setVisibility(View.VISIBLE);
                switch (mTextView.getId()) {
                    case R.id.text_act_gameinfo_tuhao_uploadpic:
                        uploadPic();
                        break;
                    case R.id.text_act_gameinfo_tuhao_start:
                        lordStartOperation();
                        break;
                    default:
                        break;
                }
            }
        });
        textView.setGravity(Gravity.CENTER);
        textView.setText(mTextView.getText());
        textView.setTextSize(16);
        // The copy takes its text and colors from the real button so the guide highlights what
        // looks like the same control.
        textView.setTextColor(mTextView.getTextColors());
        textView.setBackgroundResource(R.drawable.corner_text_back_purple_solid);

        layerRootLayout.addView(textView, textViewParams);

        RelativeLayout.LayoutParams noticeParams = new RelativeLayout.LayoutParams(
                RelativeLayout.LayoutParams.WRAP_CONTENT, RelativeLayout.LayoutParams.WRAP_CONTENT);
        noticeParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        noticeParams.addRule(RelativeLayout.CENTER_HORIZONTAL);
        // A bottom margin of 130 clears the 80-high copy and its 30 margin, leaving a 20-pixel gap
        // under the notice bubble.
        noticeParams.setMargins(0, 0, 0, 130);

        TextView noticeTextView = new TextView(this);
        noticeTextView.setGravity(Gravity.CENTER);
        noticeTextView.setText(noticeStr);
        noticeTextView.setTextSize(16);
        noticeTextView.setTextColor(tv_lordstart.getTextColors());
        noticeTextView.setBackgroundResource(R.mipmap.tuhao_notice);

        layerRootLayout.addView(noticeTextView, noticeParams);
        // BussinessHelper attaches the layer to the activity, and the click handlers above remove
        // it through the same helper.
        BussinessHelper.addLayer(this, layerRootLayout);
    }


    /**
     * Chooses which tuhao controls show. When istuhao is not 1, the panel and the action frame are
     * hidden. A joined user sees only the invite row. Otherwise an installed package leads to the
     * upload step, and a missing package leads to the download controls. The download listener is
     * set in both non-joined branches.
     */
    private void fillTuHaoView() {

        if (mGetGameInfo.getIstuhao() != 1) {
            lin_contain_lord.setVisibility(View.GONE);
            rel_action_lord.setVisibility(View.GONE);
        } else {
            rel_action_lord.setVisibility(View.VISIBLE);
            lin_contain_lord.setVisibility(View.VISIBLE);
            // Civilian count and profit in beans are shown only for games inside the activity.
            tv_lordcount.setText("平民:" + mGetGameInfo.getCiviliannum());
            tv_profit.setText("分账" + mGetGameInfo.getProfit() + "豆币");
            if (mGetGameInfo.getIsjoin() == 1) {
                lin_lord_invite.setVisibility(View.VISIBLE);
                tv_lordupload.setVisibility(View.GONE);
                tv_lordaction.setVisibility(View.GONE);
                tv_lordstart.setVisibility(View.GONE);
                progressBar.setVisibility(View.GONE);

            } else {
                // The check uses the game's package name, so a package installed by other means
                // also counts as installed and jumps straight to the upload step.
                if (BussinessHelper.isInstalled(this, mGetGameInfo.getGame().getPackagename())) {
                    progressBar.setVisibility(View.GONE);
                    tv_lordaction.setVisibility(View.GONE);
                    lin_lord_invite.setVisibility(View.GONE);
                    tv_lordstart.setVisibility(View.GONE);
                    setLordUploadStatus();
                } else {
                    progressBar.setVisibility(View.VISIBLE);
                    tv_lordaction.setVisibility(View.VISIBLE);
                    lin_lord_invite.setVisibility(View.GONE);
                    tv_lordupload.setVisibility(View.GONE);
                    // A downloadId of 0 means no download has started. Otherwise the label is
                    // rebuilt from the downloader's current status, for example after the screen
                    // is opened again during a download.
                    if (downLoadView.downloadId != 0) {
                        tv_lordstart.setVisibility(View.GONE);
                        progressBar.setProgress(100);
                        // status codes as reported by FileDownloader
                        int stata = FileDownloader.getImpl().getStatus(downLoadView.downloadId);
                        // These labels match the tv_lordaction click handler: -3 shows install, -2
                        // shows continue, 3 shows pause, and 1 shows wait and keeps start hidden.
                        // Other codes leave the label as it was.
                        switch (stata) {
                            case -3:
                                tv_lordaction.setText("安装");
                                break;
                            case -2:
                                tv_lordaction.setText("继续");
                                break;
                            case 1:
                                tv_lordaction.setText("等待");
                                tv_lordstart.setVisibility(View.GONE);
                                break;
                            case 3:
                                tv_lordaction.setText("暂停");
                                break;
                            default:
                                break;
                        }
                    } else {
                        // With no download yet: on the first time ever, set the flag, hide the
                        // real start button and show the guide; on later loads, show the button
                        // directly.
                        boolean isShownDownloadNotice = PreferenceHelper.getBoolean("is_shown_download_notice", false);
                        if (!isShownDownloadNotice) {
                            PreferenceHelper.putBoolean("is_shown_download_notice", true);
                            tv_lordstart.setVisibility(View.GONE);
                            showLordStartLayer(tv_lordstart, "点击这里参加活动，需要先下载游戏");
                        } else {
                            tv_lordstart.setVisibility(View.VISIBLE);
                        }
                    }
                }


                // Set again on every fillData call for a tuhao game the user has not joined. Each
                // progress callback keeps the bar at 100 and carries the percentage in the label
                // instead.
                downLoadView.setDownloadListener(new DownLoadView.DownLoadListener() {
                    @Override
                    public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        // The percentage is soFarBytes over totalBytes in float. For example,
                        // 2621440 of 10485760 gives 0.25, shown as 25 after the wait label. If
                        // totalBytes is 0, float division gives NaN or Infinity, and the int cast
                        // turns these into 0 or Integer.MAX_VALUE.
                        float progress = (float) soFarBytes / totalBytes;
                        progressBar.setVisibility(View.VISIBLE);
                        tv_lordaction.setVisibility(View.VISIBLE);
                        progressBar.setProgress(100);
                        tv_lordaction.setText("等待 " + (int) (progress * 100) + "%");
                    }

                    @Override
                    public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {

                    }

                    @Override
                    public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        float progress = (float) soFarBytes / totalBytes;
                        progressBar.setProgress(100);
                        progressBar.setVisibility(View.VISIBLE);
                        tv_lordaction.setVisibility(View.VISIBLE);
                        // While bytes arrive, the label offers pause, the action the next tap
                        // performs through the status 3 branch.
                        tv_lordaction.setText("暂停 " + (int) (progress * 100) + "%");
                    }

                    @Override
                    public void blockComplete(BaseDownloadTask task) {
                        progressBar.setProgress(100);
                    }

                    @Override
                    public void completed(BaseDownloadTask task) {
                        progressBar.setProgress(100);
                        progressBar.setVisibility(View.VISIBLE);
                        tv_lordaction.setVisibility(View.VISIBLE);
                        // A completed download relabels the button to install at 100, which
                        // matches the -3 branch of the click handler.
                        tv_lordaction.setText("安装 100%");
                    }

                    @Override
                    public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                        float progress = (float) soFarBytes / totalBytes;
                        progressBar.setProgress(100);
                        progressBar.setVisibility(View.VISIBLE);
                        tv_lordaction.setVisibility(View.VISIBLE);
                        // When paused, the label offers continue with the percentage reached so
                        // far.
                        tv_lordaction.setText("继续 " + (int) (progress * 100) + "%");
                    }

                    @Override
                    public void error(BaseDownloadTask task, Throwable e) {
                        tv_lordaction.setVisibility(View.VISIBLE);
                        // A failure changes only the label; the bar and the other buttons keep
                        // their state.
                        tv_lordaction.setText("失败");
                    }

                    @Override
                    public void warn(BaseDownloadTask task) {

                    }

                    @Override
                    public void installComplete(String packageName) {
                        progressBar.setVisibility(View.GONE);
                        tv_lordaction.setVisibility(View.GONE);
                        lin_lord_invite.setVisibility(View.GONE);
                        setLordUploadStatus();

                    }

                    @Override
                    public void unInstallComplete(String packageName) {

                    }

                    @Override
                    public void delete(int downId) {

                    }
                });
            }
        }
    }


    /**
     * Builds one review row per article into lin_pc, with a 1-pixel divider between rows but none
     * after the last. Three articles give row, line, row, line, row. A row whose aid is null does
     * not open anything, and the thumbnail is hidden when picsrc is null.
     */
    private void fillReview(final List<Article> articleDetails) {
        if (articleDetails.isEmpty()) {
            lin_contain_pc.setVisibility(View.GONE);
        } else {
            lin_contain_pc.setVisibility(View.VISIBLE);
        }
        lin_pc.removeAllViews();
        for (int i = 0; i < articleDetails.size(); i++) {
            // Inflating with a null parent drops the layout_* attributes of the item's root, so
            // the row takes the container's default LinearLayout params.
            View view = layoutInflater.inflate(R.layout.item_gamedetail_review, null);
            TextView texttitle = (TextView) view.findViewById(R.id.text_item_gamedetail_review_title);
            TextView textauthor = (TextView) view.findViewById(R.id.text_item_gamedetail_review_author);
            ImageView imageView = (ImageView) view.findViewById(R.id.img_item_gamedetail_review);
            texttitle.setText(articleDetails.get(i).getTitle());
            // The author line reads getUser().getNick(), so every review article is expected to
            // carry a user.
            textauthor.setText("作者:" + articleDetails.get(i).getUser().getNick());
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (articleDetails.get(index).getAid() != null) {
                        Intent intent = new Intent(GameInfoDetailActivity_old.this, ArticleDetailActivity.class);
                        intent.putExtra("aid", articleDetails.get(index).getAid());
                        startActivity(intent);
                    }

                }
            });
            if (articleDetails.get(i).getPicsrc() != null) {
                imageView.setVisibility(View.VISIBLE);
                ImageViewLoader.loadImageRound(this, imageView, articleDetails.get(i).getPicsrc().getIconBigUrl(), 10);
            } else {
                imageView.setVisibility(View.GONE);
            }
            lin_pc.addView(view);
            if (i < articleDetails.size() - 1) {
                View line = new View(this);
                line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                line.setBackgroundResource(R.drawable.common_divider);
                lin_pc.addView(line);
            }

        }
    }

    /**
     * Same row-and-divider pattern as fillReview, but into lin_xwhd and with title-only rows. The
     * category is put in brackets before the title: category "A" with title "B" reads "[A]B".
     */
    private void fillActivity(final List<Article> articleDetails) {
        if (articleDetails.isEmpty()) {
            lin_contain_xwhd.setVisibility(View.GONE);
        } else {
            lin_contain_xwhd.setVisibility(View.VISIBLE);
        }
        lin_xwhd.removeAllViews();
        for (int i = 0; i < articleDetails.size(); i++) {
            View view = layoutInflater.inflate(R.layout.item_gamedetail_article,
                    null);
            TextView texttitle = (TextView) view
                    .findViewById(R.id.text_item_gamedetail_article_title);
            texttitle.setText("[" + articleDetails.get(i).getCategory() + "]"
                    + articleDetails.get(i).getTitle());
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    if (articleDetails.get(index).getAid() != null) {
                        Intent intent = new Intent(GameInfoDetailActivity_old.this,
                                ArticleDetailActivity.class);
                        intent.putExtra("aid", articleDetails.get(index).getAid());
                        startActivity(intent);
                    }
                }
            });
            lin_xwhd.addView(view);
            if (i < articleDetails.size() - 1) {
                View line = new View(this);
                line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                line.setBackgroundResource(R.drawable.common_divider);
                lin_xwhd.addView(line);
            }
        }
    }


    /**
     * Same as fillActivity, except that it fills lin_rmgl and toggles lin_contain_rmgl for the
     * strategy list.
     */
    private void fillstrategy(final List<Article> articleDetails) {
        if (articleDetails.isEmpty()) {
            lin_contain_rmgl.setVisibility(View.GONE);
        } else {
            lin_contain_rmgl.setVisibility(View.VISIBLE);
        }
        lin_rmgl.removeAllViews();
        for (int i = 0; i < articleDetails.size(); i++) {
            View view = layoutInflater.inflate(R.layout.item_gamedetail_article,
                    null);
            TextView texttitle = (TextView) view
                    .findViewById(R.id.text_item_gamedetail_article_title);
            texttitle.setText("[" + articleDetails.get(i).getCategory() + "]"
                    + articleDetails.get(i).getTitle());
            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (articleDetails.get(index).getAid() != null) {
                        Intent intent = new Intent(GameInfoDetailActivity_old.this,
                                ArticleDetailActivity.class);
                        intent.putExtra("aid", articleDetails.get(index).getAid());
                        startActivity(intent);
                    }
                }
            });
            lin_rmgl.addView(view);
            if (i < articleDetails.size() - 1) {
                View line = new View(this);
                line.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, 1));
                line.setBackgroundResource(R.drawable.common_divider);
                lin_rmgl.addView(line);
            }

        }
    }

    /**
     * Lays wiki titles out in rows of three inside lin_wf. A new row LinearLayout starts whenever
     * i is a multiple of 3, and each tap opens WikiDetailActivity with that wiki.
     */
    private void fillHowtoPlay(final List<Wiki> wikis) {
        if (wikis.isEmpty()) {
            lin_contain_wf.setVisibility(View.GONE);
        } else {
            lin_contain_wf.setVisibility(View.VISIBLE);
        }
        lin_wf.removeAllViews();
        LinearLayout linearLayout = null;
        for (int i = 0; i < wikis.size(); i++) {
            Log.i("000000", "--------" + i);
            if (i % 3 == 0) {
                linearLayout = new LinearLayout(this);
                linearLayout.setLayoutParams(new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT));
                lin_wf.addView(linearLayout);
            }
            View view = layoutInflater.inflate(
                    R.layout.item_howtoplay_grid, null);
            TextView text = (TextView) view
                    .findViewById(R.id.text_item_howtoplay);
            text.setText(wikis.get(i).getTitle());
            // Cells are sized from the screen width: with w equal to 1080, each cell is 360 by
            // 135.
            view.setLayoutParams(new LinearLayout.LayoutParams(w / 3, w / 8));

            final int index = i;
            view.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(GameInfoDetailActivity_old.this,
                            WikiDetailActivity.class);
                    // The wiki is cast to Serializable for the extra, so the Wiki model has to
                    // implement it at runtime.
                    intent.putExtra("wiki", (Serializable) wikis.get(index));
                    startActivity(intent);
                }
            });
            linearLayout.addView(view);
            // The loop stops after index 8, so at most nine wikis in three full rows appear. Ten
            // wikis give rows at i equal to 0, 3 and 6, and the tenth is never added.
            if (i >= 8) {
                break;
            }
        }
    }

    /**
     * Acts only on a successful pick with request code 12345. It takes the first selected path,
     * scales it, uploads it to HOST plus "uploadpic" and shows progress. The "image" success then
     * sends joinTuhao.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode,
                                 Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == 12345) {
                if (data != null) {
                    // Only the first path is used, matching the single-select mode the picker was
                    // opened with.
                    List<String> paths = data.getExtras().getStringArrayList("select_result");
                    String imageUrl = paths.get(0);
                    try {
                        ImageUpLoader imageUpLoader = new ImageUpLoader(this);
                        /**
                         * 图片压缩*/
                        PhotoOperate photoOperate = new PhotoOperate(this);
                        // The image is scaled by PhotoOperate before upload. Any exception from
                        // scaling or upload is printed and reported with a toast, and no progress
                        // dialog is shown in that case.
                        imageUpLoader.uploadImage(ApiProvider.HOST + "uploadpic",
                                "image", photoOperate.scal(imageUrl));
                        // Dismissed in handleActionFinish for "image".
                        showProgressDialog("图片上传中...");
                    } catch (Exception e) {
                        e.printStackTrace();
                        showToast("图片上传失败");
                    }
                }
            }
        }
    }


    /**
     * Finish hook keyed by action name. It stops the refresh spinner for "getGameInfo" and closes
     * the progress dialog opened for "image" and for "quitTuhao".
     */
    @Override
    public void handleActionFinish(String actionName, Object o) {
        super.handleActionFinish(actionName, o);
        if (actionName.equals("getGameInfo")) {
            swipeRefreshLayout.setRefreshing(false);
        } else if (actionName.equals("image")) {
            dismissProgressDialog();
        } else if ("quitTuhao".equals(actionName)) {
            dismissProgressDialog();
        }

    }

    @Override
    public void handleActionError(String actionName, Object o) {
        super.handleActionError(actionName, o);
        // A failed load swaps in the DynamicBox error layout, whose click listener retries the
        // request.
        if (actionName.equals("getGameInfo")) {
            dynamicBox.showExceptionLayout();
        } else if ("quitTuhao".equals(actionName)) {
            dismissProgressDialog();
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object o) {
        super.handleActionSuccess(actionName, o);

        if (actionName.equals("getGameInfo")) {
            // A null payload keeps the previous mGetGameInfo and skips fillData. The loading
            // layout is hidden either way.
            GetGameInfo getGameInfo = (GetGameInfo) o;
            if (getGameInfo != null) {
                mGetGameInfo = getGameInfo;
                Log.i("------canth------", "" + mGetGameInfo.getCanjointuhao());
                fillData();
            }
            dynamicBox.hideAll();
        } else if (actionName.equals("submitUsergame")) {
            // The toast reads the old follow value before it is flipped, so these two steps must
            // stay in this order. A followed game (1) shows the unfollow message and becomes 0.
            showToast(mGetGameInfo.getIsfollow() == 1 ? "取消关注成功" : "关注成功");
            mGetGameInfo
                    .setIsfollow(mGetGameInfo.getIsfollow() == 1 ? 0 : 1);
            boolean isLoad = GlobalHelper.getInstance().isLoadUserData();
            if (isLoad) {
                // Event action 5 is posted only when GlobalHelper reports that user data is
                // loaded.
                EventBus.getDefault().post(new EventModify().setEventAction(5));
            }
        } else if (actionName.equals("image")) {
            String result = (String) o;
            Gson gson = new MyGsonBuilder().createGson();
            // Pulls the "picsrc" field from the JSON result into a Pic and joins with its picsrc.
            // joinTuhao is called only here, so joining always follows a screenshot upload.
            modiftyPic = gson.fromJson(JsonResultHelper.getSuccessData(result, "picsrc"), Pic.class);
            provider.joinTuhao(mGid, modiftyPic.getPicsrc());
        } else if (actionName.equals("joinTuhao")) {
            // Same visibility as the joined branch of fillTuHaoView, applied at once without
            // waiting for a reload.
            lin_lord_invite.setVisibility(View.VISIBLE);
            tv_lordupload.setVisibility(View.GONE);
            tv_lordaction.setVisibility(View.GONE);
            tv_lordstart.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            showRedPackageDialog(12);
            // Event action 10 is posted only when GlobalHelper reports the tuhao games are loaded;
            // action 5 follows under the user-data flag, as for following.
            boolean isLoadTuhaoGame = GlobalHelper.getInstance().isLoadTuhaoGame();
            if (isLoadTuhaoGame) {
                EventBus.getDefault().post(new EventModify().setEventAction(10));
            }
            boolean isLoadUserData = GlobalHelper.getInstance().isLoadUserData();
            if (isLoadUserData) {
                EventBus.getDefault().post(new EventModify().setEventAction(5));
            }
        } else if ("quitTuhao".equals(actionName)) {
            // After quitting, the upload button returns, so joining again needs another screenshot
            // upload.
            lin_lord_invite.setVisibility(View.GONE);
            tv_lordupload.setVisibility(View.VISIBLE);
            tv_lordaction.setVisibility(View.GONE);
            tv_lordstart.setVisibility(View.GONE);
            progressBar.setVisibility(View.GONE);
            boolean isLoadTuhaoGame = GlobalHelper.getInstance().isLoadTuhaoGame();
            if (isLoadTuhaoGame) {
                EventBus.getDefault().post(new EventModify().setEventAction(10));
            }
            boolean isLoadUserData = GlobalHelper.getInstance().isLoadUserData();
            if (isLoadUserData) {
                EventBus.getDefault().post(new EventModify().setEventAction(5));
            }
        }
    }



    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Hands teardown to DownLoadView through removerDownloadManager when the activity is
        // destroyed.
        downLoadView.removerDownloadManager();
    }

    /**
     * View holder for a screenshot item, stored as the item view's tag.
     */
    private class HlistHolder {
        private ImageView imgPic;

    }


    /**
     * Shows a centered dialog as wide as the screen with a fixed sign-up message. Its share button
     * opens the red-envelope share and then closes the dialog.
     */
    public void showRedPackageDialog(int count) {
        final Dialog redPackageDailog = new Dialog(this, R.style.myDialogstyle);
        redPackageDailog.show();
        View view = LayoutInflater.from(this).inflate(
                R.layout.dialog_redpackage, null);
        TextView tv_send = (TextView) view.findViewById(R.id.text_dialog_redpackage_share);
        TextView tvCount = (TextView) view.findViewById(R.id.text_dialog_redpackage);
        tvCount.setText("成功报名分土豪，多邀请土豪就能多分豆币哦");

        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog(true);
                redPackageDailog.dismiss();
            }
        });
        redPackageDailog.setContentView(view);
        Window dialogWindow = redPackageDailog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        int screenWidth = getWindowManager().getDefaultDisplay().getWidth();
        lp.width = screenWidth;
        dialogWindow.setAttributes(lp);
        // The width comes from the default display at call time, and WRAP_CONTENT height lets the
        // layout decide how tall the dialog is.
        dialogWindow.setWindowAnimations(R.style.dialogAmincenter);
    }

    /**
     * Handles QUITE_TUHAO_GAME from the quit confirmation by showing progress and requesting
     * quitTuhao. Every message first goes to the superclass.
     */
    @Override
    protected void messageHand(Message msg) {
        super.messageHand(msg);
        if (msg.what == QUITE_TUHAO_GAME) {
            showProgressDialog("正在退出游戏");
            provider.quitTuhao(mGid);
        }
    }

    /**
     * Receives true from the invite button and the red-package dialog, and false from the share
     * icon.
     */
    public void showShareDialog(boolean isRedEnvelop) {

    }
}
