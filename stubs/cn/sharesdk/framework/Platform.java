// Stand-in for ShareSDK's Platform (not served by any registry), written from the app's callers.
// authorize() and share() do no network work: they report to the PlatformActionListener on the main
// thread, after the caller's current work, with onComplete (the PlatformDb holds a local stand-in account).
// A test may set stubNextResult to make the next action fail (1) or be cancelled (2).
package cn.sharesdk.framework;

import android.os.Handler;
import android.os.Looper;

import java.util.HashMap;

public class Platform {

    public static final int SHARE_WEBPAGE = 4;

    private static final int ACTION_AUTHORIZING = 1;
    private static final int ACTION_SHARE = 9;

    /** 0: the next action completes, 1: it fails, 2: it is cancelled. Reset to 0 once used. */
    public static int stubNextResult = 0;

    private final PlatformDb mDb;
    private PlatformActionListener mListener;

    Platform(String name) {
        mDb = new PlatformDb(name);
    }

    public void setPlatformActionListener(PlatformActionListener listener) {
        mListener = listener;
    }

    public PlatformDb getDb() {
        return mDb;
    }

    public void authorize() {
        report(ACTION_AUTHORIZING);
    }

    public void share(ShareParams params) {
        report(ACTION_SHARE);
    }

    private void report(final int action) {
        final int result = stubNextResult;
        stubNextResult = 0;
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (mListener == null)
                    return;
                if (result == 1)
                    mListener.onError(Platform.this, action, new Exception("stand-in failure"));
                else if (result == 2)
                    mListener.onCancel(Platform.this, action);
                else
                    mListener.onComplete(Platform.this, action, new HashMap<String, Object>());
            }
        });
    }

    public static class ShareParams {
        public int shareType;
        public String title;
        public String text;
        public String imageUrl;

        public void setShareType(int shareType) {
            this.shareType = shareType;
        }
    }
}
