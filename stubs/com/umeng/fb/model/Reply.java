// Stand-in for Umeng feedback's Reply (not served by any registry), written from the app's callers.
// One message of the feedback conversation: its text, who wrote it (type) and when (ms).
package com.umeng.fb.model;

public class Reply {

    public static final String TYPE_USER_REPLY = "user_reply";
    public static final String TYPE_DEV_REPLY = "dev_reply";

    public final String content;
    public final String type;
    public final long created_at;

    public Reply(String content, String type, long created_at) {
        this.content = content;
        this.type = type;
        this.created_at = created_at;
    }
}
