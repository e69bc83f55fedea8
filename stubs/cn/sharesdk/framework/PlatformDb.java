// Stand-in for ShareSDK's PlatformDb (not served by any registry), written from the app's callers.
// Holds a fixed local stand-in account per platform name, e.g. for "QQ": id "local-QQ-user",
// name "QQ用户", gender "m", token "local-QQ-token", no icon ("").
package cn.sharesdk.framework;

public class PlatformDb {

    private final String mPlatform;

    PlatformDb(String platform) {
        mPlatform = platform;
    }

    public String getToken() {
        return "local-" + mPlatform + "-token";
    }

    public String getUserGender() {
        return "m";
    }

    public String getUserIcon() {
        return "";
    }

    public String getUserId() {
        return "local-" + mPlatform + "-user";
    }

    public String getUserName() {
        return mPlatform + "用户";
    }
}
