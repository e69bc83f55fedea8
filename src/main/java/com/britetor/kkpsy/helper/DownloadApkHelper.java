/*
 * Ties one game's APK download, install and launch to the shared DownloadManager instance. The
 * constructor registers an anonymous updater that receives every download event the manager
 * broadcasts. It forwards to the single DownLoadListener only those events whose task id equals
 * downloadId, so each helper reacts to its own game alone. setGameInfo must run before
 * startDownload, install, getApkFilePath or the updater's database lookups, because they read
 * gameDetail and it also loads the stored id. The manager keeps a reference to the updater, and so
 * to this helper, until removerDownloadManager runs.
 */
package com.britetor.kkpsy.helper;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.widget.Toast;

import com.britetor.kkpsy.activity.GameInfoDetailActivity;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.provider.DBProvider;
import com.liu.mframe.Constants;
import com.liu.mframe.helps.FileHelper;
import com.liulishuo.filedownloader.BaseDownloadTask;

import java.io.File;
import java.io.IOException;
import java.util.List;

public class DownloadApkHelper {
    private Context context;
    private DownloadManager downloadManager;
    private DownloadManager.DownloadStatusUpdater updater;
    private Game gameDetail;
    private DBProvider provider;
    /**
     * Set when upDelete matches this helper's id, so later paused events for that id are not
     * forwarded; startDownload and upStart clear it again.
     */
    private boolean isdetele = false;
    private DownLoadListener mDownloadListener;
    /**
     * Id of this game's task; 0 means no id is known yet, which upStart treats as the cue to look
     * it up again in the database.
     */
    public int downloadId = 0;

    public DownloadApkHelper(Context mContext) {
        context = mContext;
        init();

    }

    public void setGameInfo(Game info) {
        gameDetail = info;
        // Reuses the id stored for this gid, so events from a task started earlier by any helper
        // still match here.
        downloadId = provider.findDownloadId(gameDetail.getGid());
    }

    private void init() {
        provider = DBProvider.getinstance(context);
        downloadManager = DownloadManager.getImpl();
        // The manager sends each callback to every registered updater, so each method first
        // filters by downloadId (or package name) and then forwards only if a listener has been
        // set.
        updater = new DownloadManager.DownloadStatusUpdater() {

            @Override
            public void updatePending(BaseDownloadTask task, int soFarBytes,
                                      int totalBytes) {
                if (task.getDownloadId() == downloadId) {
                    if (mDownloadListener != null) mDownloadListener.pending(task, soFarBytes, totalBytes);
                }
            }

            @Override
            public void updateConnected(BaseDownloadTask task, String etag,
                                        boolean isContinue, int soFarBytes, int totalBytes) {
                if (task.getDownloadId() == downloadId) {
                    if (mDownloadListener != null)
                        mDownloadListener.connected(task, etag, isContinue, soFarBytes, totalBytes);
                }

            }

            @Override
            public void updateProgress(BaseDownloadTask task, int soFarBytes,
                                       int totalBytes) {
                if (task.getDownloadId() == downloadId) {
                    if (mDownloadListener != null) mDownloadListener.progress(task, soFarBytes, totalBytes);
                }

            }

            @Override
            public void updateBlockComplete(BaseDownloadTask task) {
                if (task.getDownloadId() == downloadId) {
                    if (mDownloadListener != null) mDownloadListener.blockComplete(task);
                }

            }

            @Override
            public void updateCompleted(BaseDownloadTask task) {
                if (task.getDownloadId() == downloadId) {
                    if (mDownloadListener != null) mDownloadListener.completed(task);
                }

            }

            @Override
            public void updatePaused(BaseDownloadTask task, int soFarBytes,
                                     int totalBytes) {
                // Paused events are dropped once upDelete has marked this id deleted; other event
                // types are still forwarded.
                if (task.getDownloadId() == downloadId && isdetele == false) {
                    if (mDownloadListener != null) mDownloadListener.paused(task, soFarBytes, totalBytes);
                }

            }

            @Override
            public void updateError(BaseDownloadTask task, Throwable e) {
                if (task.getDownloadId() == downloadId) {
                    if (mDownloadListener != null) mDownloadListener.error(task, e);
                }

            }

            @Override
            public void updateWarn(BaseDownloadTask task) {
                if (task.getDownloadId() == downloadId) {
                    if (mDownloadListener != null) mDownloadListener.warn(task);
                }

            }

            @Override
            public void upInstallComplete(String packageName) {
                // Install events are matched by package name rather than download id; on a match
                // the stored download record for the gid is removed before the listener is told.
                // Nothing happens while gameDetail is still null.
                if (gameDetail != null && packageName.equals(gameDetail.getPackagename())) {
                    provider.deleDownGame(gameDetail.getGid());
                    if (mDownloadListener != null)
                        mDownloadListener.installComplete(packageName);
                }
            }

            @Override
            public void upUninstallComplete(String packageName) {
                // Uninstall events are forwarded for any package, with no filtering by game.
                if (mDownloadListener != null) mDownloadListener.unInstallComplete(packageName);
            }

            @Override
            public void upDelete(int downId) {
                if (downId == downloadId) {
                    if (mDownloadListener != null) mDownloadListener.delete(downId);
                    // Set after the listener is notified, so paused events that arrive for the
                    // deleted id are suppressed until a new start clears the flag.
                    isdetele = true;
                }
            }

            @Override
            public void upStart() {
                // upStart is broadcast after some helper records a new task; a helper that has no
                // id yet reloads it from the database for its gid, so a download started elsewhere
                // for the same game is tracked here too.
                if (downloadId == 0) {
                    if (gameDetail != null) {
                        downloadId = provider.findDownloadId(gameDetail.getGid());
                        isdetele = false;
                    }
                }
            }
        };
        // Registration happens in the constructor, so events flow as soon as the helper exists,
        // even before setGameInfo.
        registerDownloadManager();
    }

    /**
     * 注册下载管理器
     */
    public void registerDownloadManager() {
        downloadManager.addUpdater(updater);
    }

    /**
     * 移除下载管理器
     */
    public void removerDownloadManager() {
        // Without this call the singleton keeps broadcasting to the updater indefinitely.
        downloadManager.removeUpdater(updater);
    }

    public void pauseDownload() {
        downloadManager.pasueDownload(downloadId);
    }

    public String getApkFilePath() {
        // For a game named "Foo" with version code 3 this gives GameDownloadPath + "Foo_3.apk";
        // the name is used unchanged, so separators in it can move the file to another directory.
        return Constants.GameDownloadPath + gameDetail.getName() + "_" + gameDetail.getVersioncode() + ".apk";
    }

    private boolean isInDownloadDir(String path) {
        try {
            // Appending "_" builds a path composed the same way as getApkFilePath, so both parents
            // are compared like for like; canonicalizing resolves ".." and links, so a name such
            // as "../x" yields a different parent and the check fails.
            File base = new File(Constants.GameDownloadPath + "_").getCanonicalFile().getParentFile();
            File target = new File(path).getCanonicalFile().getParentFile();
            // Parents are null only for root-level paths; any IOException while canonicalizing
            // counts as outside the directory.
            return base == null ? target == null : base.equals(target);
        } catch (IOException e) {
            return false;
        }
    }

    public void install() {
        // The APK must both resolve inside the download directory and exist there; otherwise a
        // toast reports the install file as missing.
        if (isInDownloadDir(getApkFilePath())
                && FileHelper.checkFileExists(Constants.GameDownloadPath, gameDetail.getName() + "_" + gameDetail.getVersioncode() + ".apk")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            // The installer is opened with ACTION_VIEW and the APK MIME type; NEW_TASK is required
            // because context may not be an Activity.
            intent.setDataAndType(Uri.fromFile(new File(Constants.GameDownloadPath + gameDetail.getName() + "_" + gameDetail.getVersioncode() + ".apk")),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "安装文件不存在", Toast.LENGTH_LONG).show();
        }
    }

    public void setDownloadListener(
            DownLoadListener listener) {
        mDownloadListener = listener;

    }

    /**
     * isnew true records a fresh task: the id is saved with the game in DBProvider and upDateStart
     * makes every registered helper without an id reload it. With false the transfer is only
     * restarted, and the database is untouched.
     */
    public void startDownload(boolean isnew) {
        // A null or empty URL shows a toast and starts nothing.
        if (gameDetail.getAndroidurl() == null || gameDetail.getAndroidurl().equals("")) {
            Toast.makeText(context, "下载地址为空", Toast.LENGTH_LONG).show();
        } else {
            String apkPath = getApkFilePath();
            // A path that escapes the download directory aborts silently, without a toast.
            if (!isInDownloadDir(apkPath)) {
                return;
            }
            // The new id replaces downloadId at once, so callbacks for this task are matched from
            // here on; the delete flag is reset for it.
            downloadId = downloadManager.startDownload(gameDetail.getAndroidurl(), apkPath);
            isdetele = false;
            if (isnew) {
                provider.addDownloadTask(gameDetail, downloadId);
                downloadManager.upDateStart();
            }
        }

    }

    /**
     * Launches the installed app of the game through its launcher activity. If the package is not
     * installed, or it has no launcher activity, GameInfoDetailActivity opens with gid and name
     * instead; an empty package name does nothing.
     */
    public void openAPPbyPackageName(Game game) {
        PackageInfo pi = null;
        try {
            if (game.getPackagename().equals(""))
                return;
            pi = context.getPackageManager().getPackageInfo(game.getPackagename(), 0);
            if (pi == null)
                return;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            if (game != null) {
                Intent intent4 = new Intent(context, GameInfoDetailActivity.class);
                intent4.putExtra("gid", game.getGid()).putExtra("name", game.getName());
                context.startActivity(intent4);
            }
            return;
        }

        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

        // Only the first launcher activity returned is used.
        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
        if (ri != null) {
            String packageName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;
            // An explicit component plus NEW_TASK lets the launch work from a non-Activity
            // context.
            Intent intent = new Intent(Intent.ACTION_MAIN);
            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            ComponentName cn = new ComponentName(packageName, className);

            intent.setComponent(cn);
            context.startActivity(intent);
        } else if (game != null) {
            Intent intent3 = new Intent(context, GameInfoDetailActivity.class);
            intent3.putExtra("gid", game.getGid()).putExtra("name", game.getName());
            context.startActivity(intent3);
        }
    }

    /**
     * Callbacks a screen implements: download events arrive only for this helper's downloadId, and
     * installComplete only for its game's package.
     */
    public interface DownLoadListener {
        public void pending(BaseDownloadTask task, int soFarBytes, int totalBytes);

        public void connected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes);

        public void progress(BaseDownloadTask task, int soFarBytes, int totalBytes);

        public void blockComplete(BaseDownloadTask task);

        public void completed(BaseDownloadTask task);

        public void paused(BaseDownloadTask task, int soFarBytes, int totalBytes);

        public void error(BaseDownloadTask task, Throwable e);

        public void warn(BaseDownloadTask task);

        public void installComplete(String packageName);

        public void unInstallComplete(String packageName);

        public void delete(int downId);
    }

}
