// Stand-in for Umeng analytics' MobclickAgent (not served by any registry), written from the app's callers.
// Nothing is collected or sent: every call is a no-op.
package com.umeng.analytics;

import android.content.Context;

public class MobclickAgent {

    public static void onPageStart(String page) {
    }

    public static void onPageEnd(String page) {
    }

    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
