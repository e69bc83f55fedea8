package com.britetor.kkpsy;

import android.app.Application;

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
        PreferenceHelper.setContext(this);
        TelephoneHelper.getDeviceInfo(this);
        FileDownloader.setup(this);
        MiPushClient.registerPush(this, MIPUSH_APP_ID, MIPUSH_APP_KEY);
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
