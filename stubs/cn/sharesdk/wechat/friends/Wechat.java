// Stand-in for ShareSDK's Wechat platform (not served by any registry), written from the app's callers:
// its name for ShareSDK.getPlatform and its share parameters.
package cn.sharesdk.wechat.friends;

import cn.sharesdk.framework.Platform;

public class Wechat {

    public static final String NAME = "Wechat";

    public static class ShareParams extends Platform.ShareParams {
        public String url;
    }
}
