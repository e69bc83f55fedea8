// Stand-in for ShareSDK's WechatMoments platform (not served by any registry), written from the app's
// callers: its name for ShareSDK.getPlatform and its share parameters (the same as Wechat's).
package cn.sharesdk.wechat.moments;

import cn.sharesdk.wechat.friends.Wechat;

public class WechatMoments {

    public static final String NAME = "WechatMoments";

    public static class ShareParams extends Wechat.ShareParams {
    }
}
