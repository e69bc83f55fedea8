// Stand-in for Umeng feedback's FeedbackAgent (not served by any registry), written from the app's callers.
// There is no feedback server: the conversation is kept on the device (see Conversation).
package com.umeng.fb;

import android.content.Context;

import com.umeng.fb.model.Conversation;

public class FeedbackAgent {

    private final Context mContext;

    public FeedbackAgent(Context context) {
        mContext = context.getApplicationContext();
    }

    public Conversation getDefaultConversation() {
        return new Conversation(mContext);
    }
}
