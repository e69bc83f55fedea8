/*
 * Sets or clears the unread count on the app's launcher icon. It finds the package's launch
 * activity and hands that component to the static Badger, which by default sends a
 * BADGE_COUNT_UPDATE broadcast. A ShortcutBadgeException is logged as a warning and not rethrown.
 */
package com.britetor.kkpsy.shortcutbadger;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 设置、清除桌面图标上的未读数
 */
public class ShortcutBadger {
    private static final String LOG_TAG = "ShortcutBadger";

    private static Badger badger = new DefaultBadger();

    /**
     * 设置图标未读数，启动器不支持时忽略
     */
    public static void applyCount(Context context, int badgeCount) {
        try {
            Intent launchIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
            // With no launch intent or component there is no icon to badge. The exception is
            // raised only so that it reaches the warning log below.
            if (launchIntent == null || launchIntent.getComponent() == null) {
                throw new ShortcutBadgeException("Unable to find launch intent for package " + context.getPackageName());
            }
            badger.executeBadge(context, launchIntent.getComponent(), badgeCount);
        } catch (ShortcutBadgeException e) {
            Log.w(LOG_TAG, e.getMessage());
        }
    }

    /**
     * 清除图标未读数
     */
    public static void removeCount(Context context) {
        // A count of 0 is how clearing is passed to the badger.
        applyCount(context, 0);
    }

    /**
     * 通用方式：发送 BADGE_COUNT_UPDATE 广播
     */
    private static class DefaultBadger implements Badger {
        private static final String INTENT_ACTION = "android.intent.action.BADGE_COUNT_UPDATE";

        @Override
        public void executeBadge(Context context, ComponentName componentName, int badgeCount) throws ShortcutBadgeException {
            Intent intent = new Intent(INTENT_ACTION);
            intent.putExtra("badge_count", badgeCount);
            intent.putExtra("badge_count_package_name", componentName.getPackageName());
            intent.putExtra("badge_count_class_name", componentName.getClassName());
            context.sendBroadcast(intent);
        }

        @Override
        public List<String> getSupportLaunchers() {
            // Returns an empty list, so this badger names no particular launcher.
            return new ArrayList<>();
        }
    }
}
