// Stand-in for ShareSDK's ShareSDK entry class (not served by any registry), written from the app's callers.
// No network: platforms answer locally (see Platform).
package cn.sharesdk.framework;

import android.content.Context;

public class ShareSDK {

    public static void initSDK(Context context) {
    }

    public static Platform getPlatform(String name) {
        return new Platform(name);
    }
}
