// Stand-in for ShareSDK's QQ platform (not served by any registry), written from the app's callers:
// its name for ShareSDK.getPlatform and its share parameters.
package cn.sharesdk.tencent.qq;

import cn.sharesdk.framework.Platform;

public class QQ {

    public static final String NAME = "QQ";

    public static class ShareParams extends Platform.ShareParams {
        public String titleUrl;
    }
}
