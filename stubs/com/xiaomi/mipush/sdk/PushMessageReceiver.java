// Stand-in for Xiaomi push's PushMessageReceiver (not served by any registry), written from the app's callers.
// Messages arrive as an ordinary broadcast of ACTION to the app's own receiver:
//   EXTRA_KIND    "kind":    KIND_PASS_THROUGH, KIND_ARRIVED, KIND_CLICKED (a MiPushMessage),
//                            KIND_COMMAND, KIND_REGISTER (a MiPushCommandMessage);
//   EXTRA_CONTENT "content": the message content, or the command's argument (alias, reg id);
//   EXTRA_COMMAND "command": for commands, e.g. "set-alias", "unset-alias", "register".
// onReceive turns it into the message type and calls the matching callback.
package com.xiaomi.mipush.sdk;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public class PushMessageReceiver extends BroadcastReceiver {

    public static final String ACTION = "com.xiaomi.mipush.RECEIVE_MESSAGE";
    public static final String EXTRA_KIND = "kind";
    public static final String EXTRA_CONTENT = "content";
    public static final String EXTRA_COMMAND = "command";

    public static final String KIND_PASS_THROUGH = "pass_through";
    public static final String KIND_ARRIVED = "arrived";
    public static final String KIND_CLICKED = "clicked";
    public static final String KIND_COMMAND = "command";
    public static final String KIND_REGISTER = "register";

    @Override
    public void onReceive(Context context, Intent intent) {
        String kind = intent.getStringExtra(EXTRA_KIND);
        String content = intent.getStringExtra(EXTRA_CONTENT);
        if (KIND_PASS_THROUGH.equals(kind)) {
            onReceivePassThroughMessage(context, new MiPushMessage(content));
        } else if (KIND_ARRIVED.equals(kind)) {
            onNotificationMessageArrived(context, new MiPushMessage(content));
        } else if (KIND_CLICKED.equals(kind)) {
            onNotificationMessageClicked(context, new MiPushMessage(content));
        } else if (KIND_COMMAND.equals(kind)) {
            onCommandResult(context, new MiPushCommandMessage(intent.getStringExtra(EXTRA_COMMAND), content));
        } else if (KIND_REGISTER.equals(kind)) {
            onReceiveRegisterResult(context, new MiPushCommandMessage(intent.getStringExtra(EXTRA_COMMAND), content));
        }
    }

    public void onReceivePassThroughMessage(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageClicked(Context context, MiPushMessage message) {
    }

    public void onNotificationMessageArrived(Context context, MiPushMessage message) {
    }

    public void onCommandResult(Context context, MiPushCommandMessage message) {
    }

    public void onReceiveRegisterResult(Context context, MiPushCommandMessage message) {
    }
}
