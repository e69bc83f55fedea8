/*
 * Sets up the shared helpers, the file downloader and push registration when the process starts.
 * It then listens for app installs and removals for as long as the process lives, and hands each
 * package name to the download manager. It also holds the logged-in user and today's sign-in flag
 * in plain fields. These live only in memory and reset whenever the process restarts; other code
 * reaches them through the getters and setters.
 */
package com.britetor.kkpsy;

import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.britetor.kkpsy.helper.DownloadManager;
import com.britetor.kkpsy.model.User;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.helps.TelephoneHelper;
import com.liulishuo.filedownloader.FileDownloader;
import com.xiaomi.mipush.sdk.MiPushClient;

/**
 * 应用：保存当前登录用户和今日签到状态
 */
public class MainApplication extends Application {
    /**
     * 小米推送的 appId 和 appKey（占位值）
     */
    private static final String MIPUSH_APP_ID = "MIPUSH_APP_ID";
    private static final String MIPUSH_APP_KEY = "MIPUSH_APP_KEY";

    /**
     * 当前登录用户，未登录时为 null
     */
    private User userInfo;
    /**
     * 今日是否已签到
     */
    private boolean hasSign;

    @Override
    public void onCreate() {
        super.onCreate();
        // The preference helper gets the application context before any of the other setup steps
        // run.
        PreferenceHelper.setContext(this);
        TelephoneHelper.getDeviceInfo(this);
        FileDownloader.setup(this);
        MiPushClient.registerPush(this, MIPUSH_APP_ID, MIPUSH_APP_KEY);
        // 游戏安装、卸载后通知下载管理
        IntentFilter filter = new IntentFilter(Intent.ACTION_PACKAGE_ADDED);
        filter.addAction(Intent.ACTION_PACKAGE_REMOVED);
        // Package broadcasts carry a package: URI as their data, so the filter must name that
        // scheme or it matches nothing.
        filter.addDataScheme("package");
        registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                // For data such as package:com.example.game, the scheme-specific part is the bare
                // package name.
                String packageName = intent.getData().getSchemeSpecificPart();
                // Only ADDED and REMOVED are in the filter, so any action that is not ADDED is
                // handled as a removal.
                if (Intent.ACTION_PACKAGE_ADDED.equals(intent.getAction())) {
                    DownloadManager.getImpl().installComplete(packageName);
                } else {
                    DownloadManager.getImpl().unInstallComplete(packageName);
                }
            }
        }, filter);
    }

    public User getUserInfo() {
        return userInfo;
    }

    public void setUserInfo(User userInfo) {
        this.userInfo = userInfo;
    }

    public boolean isHasSign() {
        return hasSign;
    }

    public void setHasSign(boolean hasSign) {
        this.hasSign = hasSign;
    }
}
