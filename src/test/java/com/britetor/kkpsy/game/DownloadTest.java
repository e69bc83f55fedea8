package com.britetor.kkpsy.game;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.os.Looper;
import android.view.View;
import android.widget.TextView;

import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.britetor.kkpsy.AppTestCase;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.StartTest;
import com.britetor.kkpsy.activity.DownloadManagerActivity;
import com.britetor.kkpsy.activity.GameInfoDetailActivity;
import com.britetor.kkpsy.provider.DBProvider;
import com.liu.mframe.Constants;
import com.liu.mframe.helps.PreferenceHelper;
import com.liulishuo.filedownloader.FileDownloadServiceProxy;
import com.liulishuo.filedownloader.FileDownloader;
import com.liulishuo.filedownloader.MessageSnapshotGate;
import com.liulishuo.filedownloader.download.CustomComponentHolder;
import com.liulishuo.filedownloader.message.MessageSnapshotFlow;
import com.liulishuo.filedownloader.services.BaseFileServiceUIGuard;
import com.liulishuo.filedownloader.services.FileDownloadService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;

/** Downloading a game from its zone, pausing, resuming and installing it, and the download list. */
public class DownloadTest extends AppTestCase {
    /** The size of the package files the stub server generates. */
    public static final long APK_SIZE = 800 * 1024;

    /**
     * Lets FileDownloader run here as on a device: a fresh download service with a fresh database
     * bound in this process (FileDownloader keeps both from test to test, so a live connection is
     * switched over), its progress handed straight to the app's listeners, free space on the
     * storage, and callbacks posted at once rather than in timed batches.
     */
    public static void runDownloads() {
        Application app = RuntimeEnvironment.getApplication();
        ReflectionHelpers.setField(CustomComponentHolder.getImpl(), "database", null);
        IBinder service = Robolectric.buildService(FileDownloadService.SeparateProcessService.class).create().get().onBind(new Intent());
        ComponentName name = new ComponentName(app, FileDownloadService.SeparateProcessService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(name, service);
        BaseFileServiceUIGuard<?, ?> connection = ReflectionHelpers.getField(FileDownloadServiceProxy.getImpl(), "handler");
        if (connection.isConnected()) {
            connection.onServiceConnected(name, service);
        }
        MessageSnapshotFlow.getImpl().setReceiver(new MessageSnapshotGate());
        ShadowStatFs.registerStats("/", 100000, 100000, 100000);
        FileDownloader.disableAvoidDropFrame();
    }

    @Test
    public void aGameDownloadsPausesResumesInstallsAndIsListedUntilDeleted() {
        runDownloads();
        PreferenceHelper.putBoolean("is_shown_download_notice", true);
        GameInfoDetailActivity zone = GameZoneTest.zone("9", "天天钓鱼");
        TextView label = zone.findViewById(R.id.text_act_game_detail_download);
        View progress = zone.findViewById(R.id.img_act_game_detail_download_progress);
        assertEquals("下载游戏", label.getText().toString());

        zone.findViewById(R.id.img_act_game_detail_action).performClick();
        waitFor(() -> label.getText().toString().startsWith("暂停 "));
        progress.performClick();
        waitFor(() -> label.getText().toString().startsWith("继续 "));
        progress.performClick();
        waitFor(() -> label.getText().toString().equals("安装"));
        File apk = new File(Constants.GameDownloadPath + "天天钓鱼_19.apk");
        assertEquals(APK_SIZE, apk.length());
        progress.performClick();
        Intent install = shadowOf(zone).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals(apk.getPath(), install.getData().getPath());

        DownloadManagerActivity list = Robolectric.buildActivity(DownloadManagerActivity.class).setup().get();
        SwipeMenuListView rows = list.findViewById(R.id.listview_act_download);
        View row = rows.getAdapter().getView(0, null, rows);
        assertTrue(StartTest.texts(row).contains("天天钓鱼"));
        assertTrue(StartTest.texts(row).contains("安装"));
        clickText(row, "安装");
        assertEquals(Intent.ACTION_VIEW, shadowOf(list).getNextStartedActivity().getAction());

        rows.performMenuItemClick(0, 0);
        assertEquals(0, rows.getAdapter().getCount());
        assertEquals(0, DBProvider.getinstance(list).findDownloadId("9"));
        assertFalse(apk.exists());

        zone.sendBroadcast(new Intent(Intent.ACTION_PACKAGE_ADDED, Uri.parse("package:com.example.game.fishing")));
        shadowOf(Looper.getMainLooper()).idle();
        // 天天钓鱼 is no tuhao game: once installed it opens, as its zone opened afresh offers.
        assertEquals("打开", label.getText().toString());
    }
}
