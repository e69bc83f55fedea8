// Stand-in for Umeng feedback's Conversation (not served by any registry), written from the app's callers.
// The replies are kept on the device in SharedPreferences "stub_umeng_fb" (key "replies", a JSON array).
// There is no server: sync() reports the user replies added since the last sync as sent, and no
// developer reply, to its listener right away.
package com.umeng.fb.model;

import android.content.Context;
import android.content.SharedPreferences;

import com.umeng.fb.SyncListener;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import java.util.ArrayList;
import java.util.List;

public class Conversation {

    private static final String KEY_REPLIES = "replies";

    private final SharedPreferences mPrefs;
    private final List<Reply> mReplies = new ArrayList<Reply>();
    private final List<Reply> mUnsent = new ArrayList<Reply>();

    public Conversation(Context context) {
        mPrefs = context.getSharedPreferences("stub_umeng_fb", Context.MODE_PRIVATE);
        try {
            JSONArray array = new JSONArray(mPrefs.getString(KEY_REPLIES, "[]"));
            for (int i = 0; i < array.length(); i++) {
                JSONObject o = array.getJSONObject(i);
                mReplies.add(new Reply(o.getString("content"), o.getString("type"), o.getLong("created_at")));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void addUserReply(String content) {
        Reply reply = new Reply(content, Reply.TYPE_USER_REPLY, System.currentTimeMillis());
        mReplies.add(reply);
        mUnsent.add(reply);
        JSONArray array = new JSONArray();
        try {
            for (Reply r : mReplies) {
                array.put(new JSONObject().put("content", r.content).put("type", r.type).put("created_at", r.created_at));
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
        mPrefs.edit().putString(KEY_REPLIES, array.toString()).apply();
    }

    public List<Reply> getReplyList() {
        return mReplies;
    }

    public void sync(SyncListener listener) {
        List<Reply> sent = new ArrayList<Reply>(mUnsent);
        mUnsent.clear();
        listener.onSendUserReply(sent);
        listener.onReceiveDevReply(new ArrayList<Reply>());
    }
}
