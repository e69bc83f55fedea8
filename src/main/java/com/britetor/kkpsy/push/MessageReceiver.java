/*
 * Handles messages from the Xiaomi push SDK. Pass-through payloads are parsed as JSON and posted
 * on EventBus when they name the saved user, notification taps open a screen chosen by the tapped
 * content, and arrivals raise the launcher badge. The badge count lives in preferences under
 * push_num, and each counted message adds one to it through showBadger. Whether the app process is
 * alive, read from GlobalHelper, decides both whether a pass-through message is badged and how a
 * tap is routed.
 */
package com.britetor.kkpsy.push;

import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;
import android.util.Log;

import com.google.gson.Gson;
import com.britetor.kkpsy.activity.BeanLogActivity;
import com.britetor.kkpsy.activity.MainActivity;
import com.britetor.kkpsy.activity.SignInActivity;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.GlobalHelper;
import com.britetor.kkpsy.model.ReceiveMessage;
import com.britetor.kkpsy.shortcutbadger.ShortcutBadger;
import com.liu.mframe.common.MyGsonBuilder;
import com.liu.mframe.helps.PreferenceHelper;
import com.xiaomi.mipush.sdk.MiPushCommandMessage;
import com.xiaomi.mipush.sdk.MiPushMessage;
import com.xiaomi.mipush.sdk.PushMessageReceiver;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * 小米推送接收器
 */
public class MessageReceiver extends PushMessageReceiver {

    /**
     * 接收服务器推送的透传消息
     */
    @Override
    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
        String msg = message.getContent();
        Log.i("LMD", String.valueOf(msg));
        // Null or empty content is dropped before parsing, and it gets no badge either.
        if (null != msg && msg.length() > 0) {
            Gson gson = new MyGsonBuilder().createGson();
            ReceiveMessage receiveMessage = gson.fromJson(msg, ReceiveMessage.class);
            ArrayList<String> uids = receiveMessage.getUid();
            String myUID = PreferenceHelper.getString("UID", "");
            // Posts only when the payload lists recipients and a non-empty UID is saved. For uids
            // ["12","34"] and saved UID "34" the message is posted; for "56" it is not. The badge
            // step below runs either way.
            if (null != uids && uids.size() > 0 && !TextUtils.isEmpty(myUID)) {
                if (uids.contains(myUID)) {
                    EventBus.getDefault().post(receiveMessage);
                }
            }
            boolean isRunning = GlobalHelper.getInstance().isRunning();// 判断application是否还存在
            boolean isBackground = BussinessHelper.isBackground(context);// 判断应用是否在后台
            // The badge is skipped only when the app is running in the foreground. Running in the
            // background, or not running at all, both count the message.
            if (isRunning) {
                if (isBackground)
                    showBadger(context);
            } else {
                showBadger(context);
            }
        }
    }

    /**
     * 点击通知回调
     */
    @Override
    public void onNotificationMessageClicked(Context context, MiPushMessage message) {

        String tapType = message.getContent();
        if (TextUtils.isEmpty(tapType))
            return;

        boolean isRunning = GlobalHelper.getInstance().isRunning();

        // With the app running, only the two known tap types open a screen, and only for a
        // logged-in user; any other type does nothing.
        if (isRunning) {
            if ("tuhao_activity_notice".equals(tapType)) {
                if (PreferenceHelper.getBoolean("ISLOGIN", false)) {
                    Intent itent = new Intent(context, BeanLogActivity.class);
                    // The new-task flag is required because this context is not an activity.
                    itent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(itent);
                }
            } else if ("tuhao_not_signin_notice".equals(tapType)) {
                if (PreferenceHelper.getBoolean("ISLOGIN", false)) {
                    Intent itent = new Intent(context, SignInActivity.class);
                    itent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    context.startActivity(itent);
                }
            }

        } else {
            // With the app not running, the tap type goes to MainActivity in the tap_type extra
            // whatever its value, and the login check is not made here.
            Intent itent = new Intent(context, MainActivity.class);
            itent.putExtra("tap_type", tapType);
            itent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            context.startActivity(itent);
        }
    }


    /**
     * 接受服务器推送的通知消息
     */
    @Override
    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
        Log.d("LMD", "onNotificationMessageArrived==" + message);
        // Every arriving notification message adds one to the badge, with no foreground check.
        showBadger(context);
    }

    /**
     * 小米推送显示徽章
     */
    private void showBadger(Context context) {
        Context mContext = PreferenceHelper.getContext();
        if (null == mContext) {
            PreferenceHelper.setContext(context);
        }
        // Reads, increments and writes the stored counter: a stored 3 becomes 4, is saved, then
        // shown on the launcher icon.
        int push_num = PreferenceHelper.getInt("push_num", 0);
        push_num = push_num + 1;
        PreferenceHelper.putInt("push_num", push_num);
        ShortcutBadger.applyCount(context, push_num);
    }

    /**
     * 推送命令执行结果回调
     */
    @Override
    public void onCommandResult(Context context, MiPushCommandMessage message) {
        Log.d("LMD", "onCommandResult==" + message);
    }

    /**
     * 接收注册结果
     */
    @Override
    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
        Log.d("LMD", "onReceiveRegisterResult==" + message);
    }
}
