// Stand-in for Xiaomi push's MiPushMessage (not served by any registry), written from the app's callers.
package com.xiaomi.mipush.sdk;

public class MiPushMessage {

    private final String mContent;

    MiPushMessage(String content) {
        mContent = content;
    }

    public String getContent() {
        return mContent;
    }

    @Override
    public String toString() {
        return "MiPushMessage{content=" + mContent + "}";
    }
}
