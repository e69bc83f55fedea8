// Stand-in for Xiaomi push's MiPushClient (not served by any registry), written from the app's callers.
// No push server: it keeps the alias in memory (getAlias) and reports each command to the app's
// PushMessageReceiver with the broadcast described there.
package com.xiaomi.mipush.sdk;

import android.content.Context;
import android.content.Intent;

public class MiPushClient {

    private static String sAlias;

    public static void registerPush(Context context, String appId, String appKey) {
        send(context, PushMessageReceiver.KIND_REGISTER, "register", "local-" + appId);
    }

    public static void setAlias(Context context, String alias, String category) {
        sAlias = alias;
        send(context, PushMessageReceiver.KIND_COMMAND, "set-alias", alias);
    }

    public static void unsetAlias(Context context, String alias, String category) {
        sAlias = null;
        send(context, PushMessageReceiver.KIND_COMMAND, "unset-alias", alias);
    }

    /** The alias set last, or null. */
    public static String getAlias() {
        return sAlias;
    }

    private static void send(Context context, String kind, String command, String argument) {
        context.sendBroadcast(new Intent(PushMessageReceiver.ACTION)
                .setPackage(context.getPackageName())
                .putExtra(PushMessageReceiver.EXTRA_KIND, kind)
                .putExtra(PushMessageReceiver.EXTRA_COMMAND, command)
                .putExtra(PushMessageReceiver.EXTRA_CONTENT, argument));
    }
}
