// Stand-in for Umeng feedback's SyncListener (not served by any registry), written from the app's callers.
package com.umeng.fb;

import com.umeng.fb.model.Reply;

import java.util.List;

public interface SyncListener {

    void onSendUserReply(List<Reply> replies);

    void onReceiveDevReply(List<Reply> replies);
}
