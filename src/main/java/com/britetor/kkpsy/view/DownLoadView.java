/*
 * Shows one game's download control as a FrameLayout that switches between a download icon and a
 * circular progress bar with an action label, and drives downloading, installing and launching
 * from taps. The constructor inflates the layout, builds one DownloadStatusUpdater and registers
 * it with the shared DownloadManager. setGameInfo then binds a Game, reads its stored download id
 * from DBProvider and sets the first state from install status, file presence and FileDownloader
 * status. From then on the updater's callbacks redraw the widgets and forward each event to an
 * optional DownLoadListener, until onDetachedFromWindow unregisters the updater.
 */
package com.britetor.kkpsy.view;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.GameInfoDetailActivity;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.DownloadManager;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.model.Game;
import com.britetor.kkpsy.provider.DBProvider;
import com.liu.mframe.Constants;
import com.liu.mframe.helps.FileHelper;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.model.FileDownloadStatus;
import com.mikhaellopez.circularprogressbar.CircularProgressBar;

import java.io.File;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DownLoadView extends FrameLayout{

    /**
     * Id of the task this view follows; 0 is treated as no task. Every task callback compares
     * against it, and initDown, startDownload and upStart reassign it.
     */
    public int downloadId=0;
    private TextView actionTv;
    private CircularProgressBar progressBar;
    private ImageView imageView;
    private DownLoadListener mDownloadListener;
    /**
     * Set by upDelete once this view's task is deleted; while true, paused events for the id are
     * ignored and upStart may bind a new id. initDown, startDownload(true) and upStart clear it.
     */
    private boolean isdetele;

    private Context context;
    private DBProvider provider;
    private DownloadManager downloadManager;
    /**
     * One listener object built in init; the same instance goes to addUpdater and removeUpdater,
     * so registration can be undone.
     */
    private DownloadManager.DownloadStatusUpdater updater;
    private Game gameDetail;
    private String tag = "DownloadView";

    public DownLoadView(Context context) {
        super(context);
        init(context);
    }

    public DownLoadView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * gameDetail stays null until this runs, and install, startDownload and several callbacks read
     * it without a check, so this must be called before any tap or matching task event reaches the
     * view. Calling it again rebinds the view to another game.
     */
    public void setGameInfo(Game gameinfo) {
        this.gameDetail = gameinfo;
        Log.i(tag,"----dv-----"+hashCode()+gameinfo.getName()+"---------"+gameinfo.getPackagename());
        initDown(gameDetail);
    }

    private void init(Context context) {
        this.context = context;
        Log.i(tag,"----dv-----"+hashCode());
        provider = DBProvider.getinstance(context);
        downloadManager = DownloadManager.getImpl();

        // Inflates into this view; the findViewById calls below depend on it having run first.
        inflate(context, R.layout.downloadview_layout, this);

        progressBar = (CircularProgressBar) findViewById(R.id.progress_download);
        actionTv = (TextView) findViewById(R.id.text_download_action);
        imageView = (ImageView) findViewById(R.id.img_download_down);

        // Task callbacks act only when the task's id equals downloadId, so events for other games'
        // tasks that reach this updater leave the view alone. Each callback updates the widgets
        // first and then forwards to mDownloadListener if one is set.
        updater = new DownloadManager.DownloadStatusUpdater() {

            @Override
            public void updatePending(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (task.getDownloadId() == downloadId) {
                    // Guarded ratio: 512 of 2048 bytes gives 0.25 and a bar at 25; a total of 0 or
                    // less gives 0 instead of dividing.
                    float progress = totalBytes > 0 ? (float) soFarBytes / (float) totalBytes : 0f;
                    progressBar.setProgress(progress * 100);
                    imageView.setVisibility(GONE);
                    actionTv.setVisibility(VISIBLE);
                    progressBar.setVisibility(VISIBLE);
                    actionTv.setText("等待");
                    Log.i(tag,"updatePending ");
                    if (mDownloadListener != null) {
                        mDownloadListener.pending(task, soFarBytes, totalBytes);
                    }
                }
            }

            @Override
            public void updateConnected(BaseDownloadTask task, String etag, boolean isContinue, int soFarBytes, int totalBytes) {
                if (task.getDownloadId() == downloadId) {
                    Log.i(tag,"updateConnected");
                    if (mDownloadListener != null) {
                        mDownloadListener.connected(task, etag, isContinue, soFarBytes, totalBytes);
                    }
                }
            }

            @Override
            public void updateProgress(BaseDownloadTask task, int soFarBytes, int totalBytes) {
                if (task.getDownloadId() == downloadId) {
                    // Ratio scaled to percent, e.g. 3,000 of 4,000 bytes gives 0.75 and a bar at
                    // 75.
                    float progress = (float) soFarBytes / totalBytes;
                    progressBar.setProgress(progress* 100);
                    actionTv.setText("暂停");
                    imageView.setVisibility(GONE);
                    actionTv.setVisibility(VISIBLE);
                    progressBar.setVisibility(VISIBLE);
                    Log.i(tag,"updateProgress progress"+progress+gameDetail.getName()+"---pg---"+gameDetail.getPackagename());
                    if (mDownloadListener != null) {
                        mDownloadListener.progress(task, soFarBytes, totalBytes);
                    }
                }
            }

            @Override
            public void updateBlockComplete(BaseDownloadTask task) {
                if (task.getDownloadId() == downloadId) {
                    Log.i(tag,"updateBlockComplete");
                    if (mDownloadListener != null) {
                        mDownloadListener.blockComplete(task);
                    }
                }
            }

            @Override
            public void updateCompleted(BaseDownloadTask task) {
                if (task.getDownloadId() == downloadId) {
                    progressBar.setProgress(100);
                    actionTv.setText("安装");
                    imageView.setVisibility(GONE);
                    actionTv.setVisibility(VISIBLE);
                    progressBar.setVisibility(VISIBLE);
                    Log.i(tag,"--------updateCompleted---"+gameDetail.getName());
                    if (mDownloadListener != null) {
                        mDownloadListener.completed(task);
                    }
                    // Action 6 is posted here on completion, in upDelete and for a new download in
                    // startDownload, so any subscriber hears about each of those changes.
                    EventBus.getDefault().post(new EventModify().setEventAction(6));
                }
            }

            @Override
            public void updatePaused(BaseDownloadTask task, int soFarBytes, int totalBytes) {

                    // The isdetele check keeps a paused event that arrives after this view's task
                    // was deleted from redrawing the progress state over the icon shown by
                    // upDelete.
                    if (task.getDownloadId() == downloadId&&!isdetele) {
                        float progress = (float) soFarBytes / totalBytes;
                        progressBar.setProgress(progress * 100);
                        actionTv.setText("继续");
                        imageView.setVisibility(GONE);
                        actionTv.setVisibility(VISIBLE);
                        progressBar.setVisibility(VISIBLE);
                        Log.i(tag,"--------updatePaused---progress"+progress+gameDetail.getName());
                        if (mDownloadListener != null) {
                            mDownloadListener.paused(task, soFarBytes, totalBytes);
                        }
                    }


            }

            @Override
            public void updateError(BaseDownloadTask task, Throwable e) {
                if (task.getDownloadId() == downloadId) {
                    actionTv.setText("失败");
                    imageView.setVisibility(GONE);
                    actionTv.setVisibility(VISIBLE);
                    progressBar.setVisibility(VISIBLE);
                    Log.i(tag,"updateupdateError");
                    if (mDownloadListener != null) {
                        mDownloadListener.error(task, e);
                    }
                }
            }

            @Override
            public void updateWarn(BaseDownloadTask task) {
                if (task.getDownloadId() == downloadId) {
                    Log.i(tag,"updateWarn");
                    if (mDownloadListener != null) {
                        mDownloadListener.warn(task);
                    }
                }
            }

            @Override
            public void upInstallComplete(String packagename) {
                // Matched by package name, not task id, so it applies even when downloadId is 0.
                // The game's stored download record is removed, while downloadId keeps its old
                // value.
                if (gameDetail != null && packagename.equals(gameDetail.getPackagename())) {
                    Log.i(tag,"-----------upInstallComplete"+gameDetail.getName());
                    actionTv.setText("打开");
                    progressBar.setProgress(100);
                    imageView.setVisibility(GONE);
                    actionTv.setVisibility(VISIBLE);
                    progressBar.setVisibility(VISIBLE);
                    provider.deleDownGame(gameDetail.getGid());
                    if (mDownloadListener != null) {
                        mDownloadListener.installComplete(packagename);
                    }
                }
            }

            @Override
            public void upUninstallComplete(String packagename) {
                if (gameDetail != null && packagename.equals(gameDetail.getPackagename())) {
                    Log.i(tag,"-----------upUninstallComplete"+gameDetail.getName());
                    // Clears the installed-state background set by initDown, then picks among the
                    // same three cases initDown uses for a game that is not installed.
                    actionTv.setBackgroundResource(0);
                    if (downloadId==0)
                    {
                        imageView.setVisibility(VISIBLE);
                        progressBar.setVisibility(GONE);
                        actionTv.setVisibility(GONE);
                    }else if (!FileHelper.checkFileExists(Constants.GameDownloadPath, gameDetail.getName() + "_" + gameDetail.getVersioncode() + ".apk"))
                    {
                        imageView.setVisibility(VISIBLE);
                        progressBar.setVisibility(GONE);
                        actionTv.setVisibility(GONE);
                    }else{

                        // Status is looked up by id and the same name_versioncode.apk path used
                        // when the download started; e.g. name Foo and version 3 give
                        // GameDownloadPath + "Foo_3.apk".
                        int stata = FileDownloader.getImpl().getStatus(downloadId, Constants.GameDownloadPath + gameDetail.getName() + "_" + gameDetail.getVersioncode() + ".apk");

                        long soFat = FileDownloader.getImpl().getSoFar(downloadId);
                        long total = FileDownloader.getImpl().getTotal(downloadId);
                        // Fraction of bytes done, used only by the paused and failed cases below.
                        float progress = ((float) soFat / total);
                        switch (stata) {
                            case 0:
                                break;
                            case -3://已完成
                                progressBar.setProgress(100);
                                actionTv.setText("安装");
                                break;
                            case -2://已暂停
                                progressBar.setProgress(progress * 100);
                                actionTv.setText("继续");
                                break;
                            case -1://失败
                                progressBar.setProgress(progress * 100);
                                actionTv.setText("失败");
                                break;
                            case 1:
                                break;
                            case 2:
                                break;
                            case 3://下载中

                                actionTv.setText("暂停");
                                break;
                            default:
                                break;
                        }
                        imageView.setVisibility(GONE);
                        progressBar.setVisibility(VISIBLE);
                        actionTv.setVisibility(VISIBLE);
                    }
                }

                // Outside the package check, so the listener hears about every uninstall, not only
                // this game's.
                if (mDownloadListener != null) {
                    mDownloadListener.unInstallComplete(packagename);
                }

            }

            @Override
            public void upDelete(int downloadid) {
                // Only the view whose id matches reacts: it goes back to the download icon and
                // marks itself deleted, so upStart can bind a new id later.
                if (downloadid == downloadId) {
                    Log.i(tag,"-----------upDelete"+gameDetail.getName());
                    imageView.setVisibility(VISIBLE);
                    progressBar.setVisibility(GONE);
                    actionTv.setVisibility(GONE);
                    if (mDownloadListener != null) {
                        mDownloadListener.delete(downloadid);
                    }
                    EventBus.getDefault().post(new EventModify().setEventAction(6));
                    isdetele=true;
                }

            }

            @Override
            public void upStart() {
                // Only a view with no task, or whose task was deleted, picks up the newly recorded
                // id. Views still bound to a live task keep theirs.
                if ((downloadId==0||isdetele)&&gameDetail!=null)
                {
                    Log.i(tag,"-----------upStart--"+gameDetail.getName());
                    downloadId=provider.findDownloadId(gameDetail.getGid());
                    isdetele=false;
                }

            }
        };
        // Registered for the view's whole life from construction; onDetachedFromWindow undoes it.
        registerDownloadManager();
    }


    /**
     * isdetele and downloadId are refreshed before the checks below read them. An installed game
     * shows the start background with no bar; otherwise a zero id or a missing APK file shows the
     * download icon, and only a recorded id with an existing file asks FileDownloader for status
     * and progress.
     */
    private void initDown(Game g) {
        // Clears any background from a previous binding, so an earlier installed game's icon does
        // not stay when this view is rebound.
        actionTv.setBackgroundResource(0);
        isdetele=false;
        downloadId=provider.findDownloadId(g.getGid());
        if (BussinessHelper.isInstalled(context,g.getPackagename())) {
            actionTv.setVisibility(VISIBLE);
            actionTv.setBackgroundResource(R.mipmap.start_normal);
            imageView.setVisibility(View.GONE);
            progressBar.setVisibility(GONE);
        } else {
            if (downloadId==0)
            {
                imageView.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                actionTv.setVisibility(GONE);
            }else if (!FileHelper.checkFileExists(Constants.GameDownloadPath, g.getName() + "_" + g.getVersioncode() + ".apk"))
            {
                imageView.setVisibility(VISIBLE);
                progressBar.setVisibility(GONE);
                actionTv.setVisibility(GONE);
            }else{

                // The raw status codes in the switch below are the ones named by the inline
                // labels; codes with empty cases leave the label and bar as they were.
                int stata = FileDownloader.getImpl().getStatus(downloadId, Constants.GameDownloadPath + g.getName() + "_" + g.getVersioncode() + ".apk");
                long soFat = FileDownloader.getImpl().getSoFar(downloadId);
                long total = FileDownloader.getImpl().getTotal(downloadId);
                float progress = ((float) soFat / total);
                switch (stata) {
                    case 0:
                        break;
                    case -3://已完成
                        progressBar.setProgress(100);
                        actionTv.setText("安装");
                        break;
                    case -2://已暂停
                        progressBar.setProgress(progress * 100);
                        actionTv.setText("继续");
                        break;
                    case -1://失败
                        progressBar.setProgress(progress * 100);
                        actionTv.setText("失败");
                        break;
                    case 1:
                        break;
                    case 2:
                        break;
                    case 3://下载中

                        // The bar value is left unchanged here; updateProgress sets it as bytes
                        // arrive.
                        actionTv.setText("暂停");
                        break;
                    default:
                        break;
                }
                imageView.setVisibility(GONE);
                progressBar.setVisibility(VISIBLE);
                actionTv.setVisibility(VISIBLE);
            }


        }
        // The icon shows only when no usable download exists, so a tap there starts a fresh task
        // and records it.
        imageView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                startDownload(true);
            }
        });
        actionTv.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Install state is checked again at tap time, since the game may have been
                // installed or removed after initDown.
                if (BussinessHelper.isInstalled(context,g.getPackagename())) {
                    Log.i("tag", "onclick open");
                    openAPPbyPackageName(g);
                } else {
                    // Status is read fresh for the current id and path rather than inferred from
                    // the label, so the tap acts on the downloader's real state.
                    int stata = FileDownloader.getImpl().getStatus(downloadId, Constants.GameDownloadPath + g.getName() + "_" + g.getVersioncode() + ".apk");
                    Log.i(tag,"onclick action");
                    switch (stata)
                    {
                        // No break after pending: a tap while pending falls into the paused case
                        // and also calls startDownload(false).
                        case FileDownloadStatus.pending:
                            Log.i(tag,"onclick pedding");
                        case FileDownloadStatus.paused:
                            startDownload(false);
                            Log.i(tag,"onclick resume");
                            break;
                        case FileDownloadStatus.completed:
                            Log.i(tag,"onclick completed");
                            install();
                            break;
                        // warn, and any status not listed here, makes the tap do nothing.
                        case FileDownloadStatus.warn:
                            break;
                        case FileDownloadStatus.progress:
                            Log.i(tag,"onclick pause");
                            // A running download is paused through the manager; downloadId is kept
                            // so a later tap can resume it.
                            downloadManager.pasueDownload(downloadId);
                            break;
                            // A failed task is retried with startDownload(false), reusing the
                            // stored record.
                            case FileDownloadStatus.error:
                                startDownload(false);
                            break;
                    }

                }
            }
        });
    }

    public void registerDownloadManager() {
        downloadManager.addUpdater(updater);
        Log.i(tag,"registerDownloadManager");
    }

    /**
     * Must receive the same updater instance that registerDownloadManager added.
     */
    public void removerDownloadManager() {
        downloadManager.removeUpdater(updater);
        Log.i(tag,"removerDownloadManager");
    }

    public void pauseDownload() {
        downloadManager.pasueDownload(downloadId);
    }

    /**
     * Looks for the APK at the name_versioncode path; if present it hands the file to the package
     * installer through ACTION_VIEW with the APK MIME type, otherwise it shows a toast.
     */
    public void install() {
        if (FileHelper.checkFileExists(Constants.GameDownloadPath, gameDetail.getName() + "_" + gameDetail.getVersioncode() + ".apk")) {
            Intent intent = new Intent(Intent.ACTION_VIEW);
            // Starting an activity from a context that is not an Activity requires a new task, and
            // context here may be any Context.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            intent.setDataAndType(Uri.fromFile(new File(Constants.GameDownloadPath + gameDetail.getName() + "_" + gameDetail.getVersioncode() + ".apk")),
                    "application/vnd.android.package-archive");
            context.startActivity(intent);
        } else {
            Toast.makeText(context, "安装文件不存在", Toast.LENGTH_LONG).show();
        }
    }

    public void setDownloadListener(DownLoadListener mDownloadListener) {
        this.mDownloadListener = mDownloadListener;
    }

    /**
     * isnew true marks a first download: besides starting the task it stores the record, clears
     * isdetele, shows the progress widgets, calls upDateStart and posts action 6. isnew false,
     * used for resume and retry, only restarts the task at the same URL and path.
     */
    public void startDownload(boolean isnew) {

        // A null or empty URL starts nothing and leaves downloadId as it was.
        if (gameDetail.getAndroidurl() != null && !gameDetail.getAndroidurl().equals("")) {
            // The id returned by the manager replaces downloadId, so callbacks for the restarted
            // task match this view.
            downloadId = downloadManager.startDownload(gameDetail.getAndroidurl(),
                    Constants.GameDownloadPath + gameDetail.getName() + "_" + gameDetail.getVersioncode() + ".apk");
            if (isnew) {
                // The record is written before upDateStart, so a findDownloadId lookup by gid, as
                // upStart does, can find the new id.
                provider.addDownloadTask(gameDetail, downloadId);
                isdetele=false;
                imageView.setVisibility(GONE);
                actionTv.setVisibility(VISIBLE);
                progressBar.setVisibility(VISIBLE);
                downloadManager.upDateStart();
                EventBus.getDefault().post(new EventModify().setEventAction(6));
            }
        } else {
            Toast.makeText(context, "下载地址为空", Toast.LENGTH_LONG).show();
        }
    }


    /**
     * Launches the installed game: an empty package name does nothing, a package the system cannot
     * find opens GameInfoDetailActivity with gid and name, and otherwise the first launcher
     * activity of the package is started.
     */
    public void openAPPbyPackageName(Game g) {
        PackageInfo pi = null;
        try {
            if (g.getPackagename().equals("")) {
                return;
            }

            pi = context.getPackageManager().getPackageInfo(g.getPackagename(), 0);
            if (pi == null) {
                return;
            }
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            // The package is not installed after all, so the game's detail page opens instead.
            if (g != null) {
                Intent intent = new Intent(context, GameInfoDetailActivity.class);
                intent.putExtra("gid", g.getGid()).putExtra("name", g.getName());
                context.startActivity(intent);
            }

            return;
        }
        // The launcher query is limited to this package, so only its own entry activities come
        // back.
        Intent resolveIntent = new Intent(Intent.ACTION_MAIN, null);
        resolveIntent.addCategory(Intent.CATEGORY_LAUNCHER);
        resolveIntent.setPackage(pi.packageName);
        List<ResolveInfo> apps = context.getPackageManager().queryIntentActivities(resolveIntent, 0);

        // no launcher activity: fall back to the detail page
        ResolveInfo ri = apps.isEmpty() ? null : apps.iterator().next();
        if (ri != null) {
            String packageName = ri.activityInfo.packageName;
            String className = ri.activityInfo.name;
            Intent intent = new Intent(Intent.ACTION_MAIN);

            intent.addCategory(Intent.CATEGORY_LAUNCHER);
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);

            ComponentName cn = new ComponentName(packageName, className);

            intent.setComponent(cn);
            context.startActivity(intent);
        } else {
            if (g != null) {
                Intent intent = new Intent(context, GameInfoDetailActivity.class);
                intent.putExtra("gid", g.getGid()).putExtra("name", g.getName());
                context.startActivity(intent);
            }
        }
    }
    /**
     * Unregisters the updater so the manager stops calling into a view that is no longer attached.
     */
    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        Log.i(tag,"onDetachedFromWindow");
        removerDownloadManager();
    }

    /**
     * Optional observer; each method runs after the view has updated its own widgets for the same
     * event, with the arguments the updater received.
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

        public void installComplete(String package_name);

        public void unInstallComplete(String packagename);

        public void delete(int downloadid);
    }
}
