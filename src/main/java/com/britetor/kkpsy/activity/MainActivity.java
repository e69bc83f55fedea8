package com.britetor.kkpsy.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.bingoogolapple.badgeview.BGABadgeView;
import cn.bingoogolapple.badgeview.BGABadgeable;
import cn.bingoogolapple.badgeview.BGADragDismissDelegate;

import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;
import com.google.gson.Gson;
import com.britetor.kkpsy.MainApplication;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.FragmentViewPagerAdapter;
import com.britetor.kkpsy.fragment.FindFragment;
import com.britetor.kkpsy.fragment.HiFragment;
import com.britetor.kkpsy.fragment.HomeFragment;
import com.britetor.kkpsy.fragment.NotifyFragment;
import com.britetor.kkpsy.fragment.UserFragment;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.helper.GlobalHelper;
import com.britetor.kkpsy.model.Adv;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.model.MessageNum;
import com.britetor.kkpsy.model.ReceiveMessage;
import com.britetor.kkpsy.model.UpdateMode;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.model.UserInfo;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.provider.DBProvider;
import com.britetor.kkpsy.shortcutbadger.ShortcutBadger;
import com.britetor.kkpsy.view.NoScrollViewPager;
import com.liu.mframe.Constants;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.common.MyGsonBuilder;
import com.liu.mframe.helps.DatabaseManager;
import com.liu.mframe.helps.FileHelper;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageViewLoader;
import com.liu.mframe.view.MyDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MainActivity extends BaseActivity {

    private List<Fragment> fragments = new ArrayList<>();
    private FragmentViewPagerAdapter fragmentViewPagerAdapter;

    private NoScrollViewPager viewPager;

    private RelativeLayout relHome, relFind, relHi, relNotify, relUser;

    private ImageView imgHome, imgFind, imgHi, imgNotify, imgUser;

    private TextView textHome, textFind, textHi, textNotify, textUser;

    private ArrayList<ImageView> bottomImgArray;

    private ArrayList<TextView> bottomTextArray;

    private ApiProvider provider;
    private DBProvider dbProvider;

    private BGABadgeView badgeView;

    private boolean flag; //进入通知中心后为 true，离开时需同步通知状态
    private int unReadMsgNum;  //未读消息数量

    private LayoutInflater layoutInflater;

    private int downId;

    @Override
    public void initViewFromXML() {
        GlobalHelper.getInstance().setIsRunning(true);
        setContent(R.layout.activity_main);
        viewPager = (NoScrollViewPager) findViewById(R.id.viewpager_act_main);
        relHome = (RelativeLayout) findViewById(R.id.rel_act_main_bottom_home);
        relFind = (RelativeLayout) findViewById(R.id.rel_act_main_bottom_find);
        relHi = (RelativeLayout) findViewById(R.id.rel_act_main_bottom_hi);
        relNotify = (RelativeLayout) findViewById(R.id.rel_act_main_bottom_notify);
        relUser = (RelativeLayout) findViewById(R.id.rel_act_main_bottom_user);

        imgHome = (ImageView) findViewById(R.id.img_act_main_bottom_home);
        textHome = (TextView) findViewById(R.id.text_act_main_bottom_home);
        imgFind = (ImageView) findViewById(R.id.img_act_main_bottom_find);
        textFind = (TextView) findViewById(R.id.text_act_main_bottom_find);
        imgHi = (ImageView) findViewById(R.id.img_act_main_bottom_hi);
        textHi = (TextView) findViewById(R.id.text_act_main_bottom_hi);
        imgNotify = (ImageView) findViewById(R.id.img_act_main_bottom_notify);
        textNotify = (TextView) findViewById(R.id.text_act_main_bottom_notify);
        imgUser = (ImageView) findViewById(R.id.img_act_main_bottom_user);
        textUser = (TextView) findViewById(R.id.text_act_main_bottom_user);

        badgeView = (BGABadgeView) findViewById(R.id.badge_act_main_bottom_notify);
        badgeView.setDragDismissDelegage(new BGADragDismissDelegate() {
            @Override
            public void onDismiss(BGABadgeable badge) {
            }
        });
    }

    @Override
    public void initData() {
        EventBus.getDefault().register(this);

        layoutInflater = LayoutInflater.from(this);

        if(getIntent().getExtras() != null){
            Adv adv = (Adv)getIntent().getExtras().get("adv");
            if(adv != null){
                switch (adv.getType()){
                    case 1: //打开跳转web
                        Intent intent = new Intent(MainActivity.this, CommonWebActivity.class);
                        intent.putExtra("url", adv.getContent());
                        startActivity(intent);
                        break;
                    case 2: //打开跳转游戏
                        Intent intentgame = null;
                        Gson gson = null;
                        Game gameinfo = null;
                        try {
                            intentgame = new Intent(MainActivity.this, GameInfoDetailActivity.class);
                            gson = new MyGsonBuilder().createGson();
                            gameinfo = gson.fromJson(adv.getContent(), Game.class);
                            intentgame.putExtra("gid", gameinfo.getGid());
                            intentgame.putExtra("name", gameinfo.getName());
                            startActivity(intentgame);
                        }catch (Exception e){
                            e.printStackTrace();
                        }
                        break;
                    case 3://文章
                        Intent intentarticle = new Intent(MainActivity.this, ArticleActivity.class);
                        intentarticle.putExtra("aid", adv.getContent());
                        startActivity(intentarticle);
                        break;
                    case 4://按类名打开页面
                        String action = adv.getContent();
                        Intent intentopen = new Intent();
                        intentopen.setClassName(MainActivity.this, action);
                        intentopen.putExtras(adv.getExtras());
                        startActivity(intentopen);
                        break;
                }
            }
        }

        fragments.add(new HomeFragment());
        fragments.add(new FindFragment());
        fragments.add(new HiFragment());
        fragments.add(new NotifyFragment());
        fragments.add(new UserFragment());

        fragmentViewPagerAdapter = new FragmentViewPagerAdapter(getSupportFragmentManager(), fragments);

        provider = new ApiProvider(this, this);
        dbProvider = DBProvider.getinstance(this);

        provider.getSplashAd();
        provider.checkUpdate();

        boolean isLogin = PreferenceHelper.getBoolean("ISLOGIN", false);
        if(isLogin){
            provider.getUserInfo();
            String uid = PreferenceHelper.getString("UID", "");
            User userJson = dbProvider.getUser(uid);
            if(userJson != null){
                ((MainApplication) getApplication()).setUserInfo(userJson);
            }
            provider.getMessageNum();
        }
    }

    @Override
    public void loadDataAndFillView() {
        viewPager.setAdapter(fragmentViewPagerAdapter);
        viewPager.setPagingEnabled(false);
        viewPager.setOffscreenPageLimit(4);

        String tapType = getIntent().getStringExtra("tap_type");
        if( !TextUtils.isEmpty(tapType)){
            if("tuhao_activity_notice".equals(tapType)){//打开豆子记录页面
                boolean isloign = PreferenceHelper.getBoolean("ISLOGIN", false);
                if (isloign) {
                    Intent intent = new Intent(MainActivity.this, BeanLogActivity.class);
                    startActivity(intent);
                }
            }else if("tuhao_not_signin_notice".equals(tapType)){//打开签到页面
                boolean isloign = PreferenceHelper.getBoolean("ISLOGIN", false);
                if (isloign) {
                    Intent intent = new Intent(MainActivity.this, SignInActivity.class);
                    startActivity(intent);
                }
            }else if("notify_activity_notice".equals(tapType)){//打开通知中心
                GlobalHelper.getInstance().setIsToSession(true);
                turnToNotify();
            }else {
                turnToHome();//默认打开首页
            }
        }else {
            turnToHome();//默认打开首页
        }
    }

    @Override
    public void initListener() {
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            }

            @Override
            public void onPageSelected(int positon) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {
            }
        });

        relHome.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnToHome();
            }
        });

        relFind.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                turnToFind();
            }
        });

        relHi.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                turnToHi();
            }
        });

        relNotify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                turnToNotify();
            }
        });

        relUser.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                turnToUser();
            }
        });
    }

    private void changeBottomStatu(int postion) {
        if (bottomImgArray == null) {
            bottomImgArray = new ArrayList<>();
            bottomImgArray.add(imgHome);
            bottomImgArray.add(imgFind);
            bottomImgArray.add(imgHi);
            bottomImgArray.add(imgNotify);
            bottomImgArray.add(imgUser);
        }
        if (bottomTextArray == null) {
            bottomTextArray = new ArrayList<>();
            bottomTextArray.add(textHome);
            bottomTextArray.add(textFind);
            bottomTextArray.add(textHi);
            bottomTextArray.add(textNotify);
            bottomTextArray.add(textUser);
        }

        viewPager.setCurrentItem(postion, false);

        int len = bottomImgArray.size();
        for (int i = 0; i < len; i++) {
            ImageView imageView = bottomImgArray.get(i);
            TextView textView = bottomTextArray.get(i);
            imageView.setSelected((postion == i) ? true : false);
            textView.setSelected((postion == i) ? true : false);
        }
    }

    private void turnToHome(){
        showStatuBar();
        setStatuBar(R.mipmap.home_statu_bg);
        syncNoticeStatus();
        changeBottomStatu(0);
    }

    private void turnToFind(){
        showStatuBar();
        setStatuBar(R.color.color_statu_bar);
        syncNoticeStatus();
        changeBottomStatu(1);
    }

    public void turnToHi(){
        showStatuBar();
        setStatuBar(R.color.color_statu_bar);
        syncNoticeStatus();
        changeBottomStatu(2);
    }

    private void turnToUser(){
        hideStatuBar();
        syncNoticeStatus();
        changeBottomStatu(4);
    }

    private void turnToNotify(){
        ShortcutBadger.removeCount(MainActivity.this); //清除桌面上的角标数字
        BussinessHelper.loginVerify(this, new LoginSucessCallback(){
            @Override
            public void onSuccessThen() {
                PreferenceHelper.putInt("push_num", 0);
                flag = true;
                unReadMsgNum = 0;
                badgeView.hiddenBadge();
                showStatuBar();
                setStatuBar(R.color.color_statu_bar);
                changeBottomStatu(3);
            }

            @Override
            public void initUserAndrefreshView() {
                Log.i("mainactivity", "initUserAndrefreshView");
            }
        });
    }

    /**
     * 离开通知中心后同步通知中心状态
     */
    private void syncNoticeStatus() {
        if (flag) {
            flag = false;
            provider.setNoticeSealed();
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            MyDialog.Builder builder = new MyDialog.Builder(this);
            builder.setTitle("退出");
            builder.setMessage("是否退出？");
            builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    MainActivity.this.finish();
                    dialog.dismiss();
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
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
        GlobalHelper.getInstance().setIsRunning(false);
    }

    @Subscribe
    public void onReceiveMsg(ReceiveMessage receiveMessage) {
        unReadMsgNum++;
        int currentIndex = viewPager.getCurrentItem();
        if (3 != currentIndex) {
            String msgNum = formatMsgNum(unReadMsgNum);
            badgeView.showTextBadge(msgNum);
        }
    }

    private String formatMsgNum(int msgNum) {
        return 99 < msgNum ? "99+" : "" + msgNum;
    }

    @Override
    public void handleActionFinish(String action, Object object) {
        super.handleActionFinish(action, object);
    }

    @Override
    public void handleActionSuccess(String action, Object object) {
        super.handleActionSuccess(action, object);
        if (action.equals("getSplashAd")) {
            Adv adv = ((Adv) object);
            if(adv == null || adv.getType() == 0){ //不显示广告
                if(FileHelper.checkFileExists(Constants.ImageCachePath, "splash")){ //清除缓存广告图像文件及信息
                    File fal = new File(Constants.ImageCachePath, "splash");
                    fal.delete();
                }
                if(FileHelper.checkFileExists(Constants.ViewDataCachePath, "splashdata")){ //清除缓存广告图像文件及信息
                    File fald = new File(Constants.ViewDataCachePath, "splashdata");
                    fald.delete();
                }
            }else{ //显示广告
                ImageViewLoader.downImg(this, adv.getPicsrc().getOrigUrl(), new SimpleTarget<File>() {
                    @Override
                    public void onResourceReady(File resource, GlideAnimation<? super File> glideAnimation) {
                        //如果缓存已经存在就删除
                        if (FileHelper.checkFileExists(Constants.ImageCachePath, "splash")) {
                            File file = new File(Constants.ImageCachePath, "splash");
                            file.delete();
                        }
                        if (FileHelper.checkFileExists(Constants.ViewDataCachePath, "splashdata")) {
                            File xmlfile = new File(Constants.ViewDataCachePath, "splashdata");
                            xmlfile.delete();
                        }
                        //缓存数据信息
                        Gson gson = new Gson();
                        FileHelper.saveStringToFile(Constants.ViewDataCachePath, "splashdata", gson.toJson(adv));
                        //缓存图像信息
                        FileHelper.saveInputStreamToFile(FileHelper.getfileInputStream(resource.getPath()), Constants.ImageCachePath, "splash");
                    }
                });
            }
        } else if (action.equals("getUserInfo")) {
            UserInfo userInfo = (UserInfo) object;
            if (userInfo != null) {
                User user = userInfo.toUser();
                ((MainApplication) getApplication()).setUserInfo(user);
                userInfo.setUid(PreferenceHelper.getString("UID", ""));
                dbProvider.updateUser(user);
            }
        }  else if("getnum".equals(action)){
            MessageNum num = (MessageNum)object;
            int totalMsgNum = num.getMessageCnt() + num.getNoticeCnt();
            int currentIndex = viewPager.getCurrentItem();
            if (0 < totalMsgNum && 3 != currentIndex) {
                unReadMsgNum = totalMsgNum;
                String msgNum = formatMsgNum(totalMsgNum);
                badgeView.showTextBadge(msgNum);
            }
        } else if("setNoticeSealed".equals(action)){
            EventBus.getDefault().post(new EventModify(4));
        } else if(action.equals("checkUpdate")){
            final UpdateMode updateMode = (UpdateMode) object;
            if (updateMode != null && updateMode.getHasnewversion() == 1) {
                showUpdate(updateMode);
            }
        }
    }

    public void showUpdate(final UpdateMode updateMode){
        final Dialog dialog = new Dialog(MainActivity.this, R.style.myDialogstyle);
        dialog.show();
        View dialogView = layoutInflater.inflate(R.layout.dialog_update, null);
        final TextView tv_update = (TextView) dialogView.findViewById(R.id.text_dialog_update_update);
        final TextView tv_cancle = (TextView) dialogView.findViewById(R.id.text_dialog_update_cancle);
        final TextView tv_message = (TextView) dialogView.findViewById(R.id.text_dialog_update_message);
        final ProgressBar progressBar = ((ProgressBar) dialogView.findViewById(R.id.progressbar_dialog_update));

        tv_message.setText(updateMode.getUpdateinfo());

        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (updateMode.getIsforce() == 1) {
                    tv_cancle.setVisibility(View.GONE);
                    sendBroadcast(new Intent("action.finishactivity"));
                }
            }
        });

        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                tv_update.setVisibility(View.GONE);
                tv_cancle.setVisibility(View.GONE);
                tv_message.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                if(updateMode.getDownloadurl().equals("")){
                    showToast("下载地址为空");
                    dialog.dismiss();
                } else {
                    downId = FileDownloader.getImpl().create(updateMode.getDownloadurl())
                            .setPath(Constants.GameDownloadPath + "kkp_" + updateMode.getVersioncode() + "_" + updateMode.getVersionname() + ".apk")
                            .setCallbackProgressTimes(300).setListener(new FileDownloadLargeFileListener() {

                                @Override
                                protected void pending(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                                    if (task.getDownloadId() == downId) {
                                        float percent = (float) soFarBytes / totalBytes;
                                        progressBar.setProgress((int) (percent * 100));
                                    }
                                }

                                @Override
                                protected void progress(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                                    if (task.getDownloadId() == downId) {
                                        float percent = (float) soFarBytes / totalBytes;
                                        progressBar.setProgress((int) (percent * 100));
                                    }
                                }

                                @Override
                                protected void completed(BaseDownloadTask task) {
                                    if (task.getDownloadId() == downId) {
                                        if (FileHelper.checkFileExists(Constants.GameDownloadPath, "kkp_" + updateMode.getVersioncode() + "_" + updateMode.getVersionname() + ".apk")) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setDataAndType(Uri.fromFile(new File(Constants.GameDownloadPath + "kkp_" + updateMode.getVersioncode() + "_" + updateMode.getVersionname() + ".apk")), "application/vnd.android.package-archive");
                                            startActivity(intent);
                                            DatabaseManager.getInstance().closeDatabase();
                                        } else {
                                            Toast.makeText(MainActivity.this, "安装文件不存在", Toast.LENGTH_LONG).show();
                                        }
                                    }
                                    dialog.dismiss();
                                }

                                @Override
                                protected void paused(BaseDownloadTask task, long soFarBytes, long totalBytes) {
                                    if (task.getDownloadId() == downId) {
                                        float percent = (float) soFarBytes / totalBytes;
                                        progressBar.setProgress((int) (percent * 100));
                                    }
                                }

                                @Override
                                protected void error(BaseDownloadTask task, Throwable e) {
                                    showToast("下载失败");
                                    progressBar.setVisibility(View.GONE);
                                    tv_message.setVisibility(View.VISIBLE);
                                    tv_update.setVisibility(View.VISIBLE);
                                    tv_cancle.setVisibility(View.VISIBLE);
                                }

                                @Override
                                protected void warn(BaseDownloadTask task) {
                                }

                                @Override
                                protected void pending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    if (task.getDownloadId() == downId) {
                                        float percent = (float) soFarBytes / totalBytes;
                                        progressBar.setProgress((int) (percent * 100));
                                    }
                                }

                                @Override
                                protected void progress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    if (task.getDownloadId() == downId) {
                                        float percent = (float) soFarBytes / totalBytes;
                                        progressBar.setProgress((int) (percent * 100));
                                    }
                                }

                                @Override
                                protected void paused(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    if (task.getDownloadId() == downId) {
                                        float percent = (float) soFarBytes / totalBytes;
                                        progressBar.setProgress((int) (percent * 100));
                                    }
                                }

                                @Override
                                protected void blockComplete(BaseDownloadTask task) {
                                }

                            }).start();
                }
            }
        });

        dialog.setContentView(dialogView);
        dialog.setCancelable(false);

        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        lp.width = getWindowManager().getDefaultDisplay().getWidth() * 4 / 5;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialogAmincenter);
    }

    @Subscribe
    public void onEventMainThread(EventModify event) {
        switch (event.getEventAciton()) {
            case 9:
                String path = (String) event.getMessage();
                if (path != null && !path.equals("")) {
                    Log.i("---------------", path);
                    install(path);
                }
                break;
        }
    }

    public void install(String path){
        if (FileHelper.checkFileExists(path)) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(path)), "application/vnd.android.package-archive");
            startActivity(intent);
        } else {
            Toast.makeText(MainActivity.this, "安装文件不存在", Toast.LENGTH_LONG).show();
        }
    }

    public void updateUserFregment(){
        fragments.remove(fragments.size()-1);
        fragments.add(new UserFragment());
        turnToUser();
    }
}
