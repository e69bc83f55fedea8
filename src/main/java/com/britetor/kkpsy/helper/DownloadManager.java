/*
 * Wraps the FileDownloader library in a shared instance that fans each download event out to every
 * registered DownloadStatusUpdater. One FileDownloadListener is attached to every task started
 * here, and each of its callbacks calls a matching private method that iterates over a clone of
 * the updater list. Because of that snapshot, updaters may add or remove themselves during a
 * callback. Install, uninstall, delete and start notices come in through public methods instead of
 * the library. Static helpers also fetch a binary over HTTP into the cache directory, then play it
 * as audio or hand it to PrepareRgistActivity as an image.
 */
package com.britetor.kkpsy.helper;

import android.content.Context;
import android.media.MediaPlayer;

import com.britetor.kkpsy.activity.PrepareRgistActivity;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.BinaryHttpResponseHandler;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.ArrayList;
import java.util.List;

import me.nereo.multi_image_selector.utils.FileUtils;

import org.greenrobot.eventbus.EventBus;

public class DownloadManager {
    /**
     * An ArrayList, so clone() yields a shallow snapshot for each broadcast; addUpdater keeps
     * entries unique.
     */
    private ArrayList<DownloadStatusUpdater> updaterList = new ArrayList<DownloadManager.DownloadStatusUpdater>();

    public static DownloadManager getImpl() {
        return HolderClass.INSTANCE;
    }

    /**
     * The nested holder class is initialized on the first getImpl call, giving lazy creation that
     * JVM class-initialization rules make happen once. The constructor is still public, so an
     * instance built directly has its own empty updater list and gets none of getImpl's updaters.
     */
    private static final class HolderClass {
        private static final DownloadManager INSTANCE = new DownloadManager();
    }

    public DownloadManager() {
    }

    /**
     * One listener is shared by all tasks, so updaters tell tasks apart by task.getDownloadId().
     */
    private FileDownloadListener lis = new FileDownloadListener() {


        @Override
        protected void pending(BaseDownloadTask task, int soFarBytes,
                               int totalBytes) {
            updatePending(task, soFarBytes, totalBytes);
        }

        @Override
        protected void connected(BaseDownloadTask task, String etag,
                                 boolean isContinue, int soFarBytes, int totalBytes) {
            super.connected(task, etag, isContinue, soFarBytes, totalBytes);
            updateConnected(task, etag, isContinue, soFarBytes, totalBytes);
        }

        @Override
        protected void progress(BaseDownloadTask task, int soFarBytes,
                                int totalBytes) {
            updateProgress(task, soFarBytes, totalBytes);
        }

        @Override
        protected void blockComplete(BaseDownloadTask task) {
            updateBlockComplete(task);
        }

        @Override
        protected void completed(BaseDownloadTask task) {
            updateCompleted(task);
        }

        @Override
        protected void paused(BaseDownloadTask task, int soFarBytes,
                              int totalBytes) {
            updatePaused(task, soFarBytes, totalBytes);
        }

        @Override
        protected void error(BaseDownloadTask task, Throwable e) {
            updateError(task, e);
        }

        @Override
        protected void warn(BaseDownloadTask task) {
            updateWarn(task);
        }
    };

    public int startDownload(String url, String path) {
        // setCallbackProgressTimes(300) caps how many progress callbacks the library emits for the
        // task. The returned library id is what callers store to match later events.
        return FileDownloader.getImpl().create(url).setPath(path)
                .setCallbackProgressTimes(300)
                .setListener(lis).start();
    }

    public void pasueDownload(int downloadId) {
        FileDownloader.getImpl().pause(downloadId);
    }

    /**
     * Implementers receive every event for every task and must filter by id or package themselves;
     * upStart carries no data and only signals that a new task was recorded.
     */
    public interface DownloadStatusUpdater {
        public void updatePending(BaseDownloadTask task, int soFarBytes,
                                  int totalBytes);

        public void updateConnected(BaseDownloadTask task, String etag,
                                    boolean isContinue, int soFarBytes, int totalBytes);

        public void updateProgress(BaseDownloadTask task, int soFarBytes,
                                   int totalBytes);

        public void updateBlockComplete(BaseDownloadTask task);

        public void updateCompleted(BaseDownloadTask task);

        public void updatePaused(BaseDownloadTask task, int soFarBytes,
                                 int totalBytes);

        public void updateError(BaseDownloadTask task, Throwable e);

        public void updateWarn(BaseDownloadTask task);

        public void upInstallComplete(String packageName);

        public void upUninstallComplete(String packageName);

        public void upDelete(int downId);

        public void upStart();
    }

    public void addUpdater(DownloadStatusUpdater updater) {
        // contains uses equals, which is identity for anonymous updaters, so registering the same
        // object twice has no effect.
        if (!updaterList.contains(updater))
            updaterList.add(updater);
    }

    public boolean removeUpdater(DownloadStatusUpdater updater) {
        // Returns false if the updater was not registered.
        return updaterList.remove(updater);
    }

    public void upDateStart() {
        // Iterating over a snapshot keeps an updater that removes itself, or adds another, from
        // causing a ConcurrentModificationException; such changes take effect on the next
        // broadcast.
        List<DownloadStatusUpdater> updaterListCopy = (List<DownloadStatusUpdater>) updaterList
                .clone();
        for (DownloadStatusUpdater updater : updaterListCopy) {
            updater.upStart();
        }
    }

    private void updatePending(BaseDownloadTask task, int soFarBytes,
                               int totalBytes) {
        List<DownloadStatusUpdater> updaterListCopy = (List<DownloadStatusUpdater>) updaterList
                .clone();
        for (DownloadStatusUpdater updater : updaterListCopy) {
            updater.updatePending(task, soFarBytes, totalBytes);
        }
    }

    private void updateConnected(BaseDownloadTask task, String etag,
                                 boolean isContinue, int soFarBytes, int totalBytes) {
        List<DownloadStatusUpdater> updaterListCopy = (List<DownloadStatusUpdater>) updaterList
                .clone();
        for (DownloadStatusUpdater updater : updaterListCopy) {
            updater.updateConnected(task, etag, isContinue, soFarBytes,
                    totalBytes);
        }
    }

    private void updateProgress(BaseDownloadTask task, int soFarBytes,
                                int totalBytes) {
        List<DownloadStatusUpdater> updaterListCopy = (List<DownloadStatusUpdater>) updaterList
                .clone();
        for (DownloadStatusUpdater updater : updaterListCopy) {
            updater.updateProgress(task, soFarBytes, totalBytes);
        }
    }

    private void updateBlockComplete(BaseDownloadTask task) {
        List<DownloadStatusUpdater> updaterListCopy = (List<DownloadStatusUpdater>) updaterList
                .clone();
        for (DownloadStatusUpdater updater : updaterListCopy) {
            updater.updateBlockComplete(task);
        }
    }

    private void updateCompleted(BaseDownloadTask task) {
        List<DownloadStatusUpdater> updaterListCopy = (List<DownloadStatusUpdater>) updaterList
                .clone();
        // An EventBus event carrying the finished file's path is posted to EventModify subscribers
        // before any updater is notified.
        EventModify event = new EventModify();
        event.setEventAction(9);
        event.setMessage(task.getPath());
        EventBus.getDefault().post(event);
        for (DownloadStatusUpdater updater : updaterListCopy) {
            updater.updateCompleted(task);
        }
    }

    private void updatePaused(BaseDownloadTask task, int soFarBytes,
                              int totalBytes) {
        List<DownloadStatusUpdater> updaterListCopy = (List<DownloadStatusUpdater>) updaterList
                .clone();
        for (DownloadStatusUpdater updater : updaterListCopy) {
            updater.updatePaused(task, soFarBytes, totalBytes);
        }
    }

    private void updateError(BaseDownloadTask task, Throwable e) {
        List<DownloadStatusUpdater> updaterListCopy = (List<DownloadStatusUpdater>) updaterList
                .clone();
        for (DownloadStatusUpdater updater : updaterListCopy) {
            updater.updateError(task, e);
        }
    }

    private void updateWarn(BaseDownloadTask task) {
        List<DownloadStatusUpdater> updaterListCopy = (List<DownloadStatusUpdater>) updaterList
                .clone();
        for (DownloadStatusUpdater updater : updaterListCopy) {
            updater.updateWarn(task);
        }
    }

    /**
     * Called from outside with the package that was installed; each updater compares it with its
     * own game.
     */
    public void installComplete(String packageName) {
        List<DownloadStatusUpdater> updaterListCopy = (List<DownloadStatusUpdater>) updaterList
                .clone();
        for (DownloadStatusUpdater updater : updaterListCopy) {
            updater.upInstallComplete(packageName);
        }
    }

    public void unInstallComplete(String packageName) {
        List<DownloadStatusUpdater> updaterListCopy = (List<DownloadStatusUpdater>) updaterList
                .clone();
        for (DownloadStatusUpdater updater : updaterListCopy) {
            updater.upUninstallComplete(packageName);
        }
    }

    /**
     * Only notifies updaters; it neither removes nor cancels a task itself.
     */
    public void delete(int downId) {
        List<DownloadStatusUpdater> updaterListCopy = (List<DownloadStatusUpdater>) updaterList
                .clone();
        for (DownloadStatusUpdater updater : updaterListCopy) {
            updater.upDelete(downId);
        }
    }


    /**
     * 音频下载工具
     */
    public static void downPlayFile(String info, final Context context,
                                    final MediaPlayer.OnCompletionListener listener) {
        // The pattern ".*" lets BinaryHttpResponseHandler accept any response content type.
        String[] allowedContentTypes = new String[]{".*"};
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(info, new BinaryHttpResponseHandler(allowedContentTypes) {

            @Override
            public void onSuccess(int statusCode, byte[] binaryData) {
                // The cache file name is fixed, so each download overwrites the previous sound.
                File tempPath = FileUtils.getCacheDirectory(context);
                String sound = tempPath + "/sound.amr";
                InputStream inputstream = new ByteArrayInputStream(binaryData);
                // Writing and playback both run inside the success callback; nothing happens on
                // failure, since no failure handler is overridden.
                write2SDFromInput(sound, inputstream, listener);
                try {
                    inputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Copies the stream to sdcardPath in 4 KB chunks and plays it with VoiceHelper only on
     * success; on an IOException it returns the file without playing. Parent directories are not
     * created here.
     */
    public static File write2SDFromInput(String sdcardPath,
                                         InputStream inputstream, MediaPlayer.OnCompletionListener listener) {
        File file = null;
        OutputStream output = null;
        /**
         * 创建文件夹和文件
         */
        file = new File(sdcardPath);
        /**
         * 写入文件
         */
        byte buffer[] = new byte[4096];
        int len = 0;
        try {
            output = new FileOutputStream(file);
            // read returns -1 at end of stream; only len bytes of each buffer are written, so a
            // final partial chunk carries no stale bytes.
            while ((len = inputstream.read(buffer)) != -1) {
                /**
                 * 根据读取的长度写入到OutputStream对象中
                 */
                output.write(buffer, 0, len);
            }
            output.flush();
        } catch (IOException e) {
            e.printStackTrace();
            return file;
        } finally {
            // output stays null when opening the file failed.
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // Runs after the finally block closed the file, so the player reads complete data.
        VoiceHelper.playVoice(file.getPath(), listener);
        return file;
    }

    // 写入文件
    public static File write2SDFromInput(final String sdcardPath,
                                         InputStream inputstream, final Context context) {
        File file = null;
        OutputStream output = null;
        /**
         * 创建文件夹和文件
         */
        file = new File(sdcardPath);
        // An existing file is deleted first so the new image fully replaces it.
        if (file.exists()) {
            file.delete();
        }
        /**
         * 写入文件
         */
        byte buffer[] = new byte[4096];
        int len = 0;
        try {
            // If opening fails, missing parent folders are created and opening is retried once; a
            // second failure falls to the outer catch and returns without notifying the activity.
            try {
                output = new FileOutputStream(file);
            } catch (FileNotFoundException e) {

                file.getParentFile().mkdirs();
                output = new FileOutputStream(file);
            }

            while ((len = inputstream.read(buffer)) != -1) {
                /**
                 * 根据读取的长度写入到OutputStream对象中
                 */
                output.write(buffer, 0, len);
            }
            output.flush();
        } catch (IOException e) {

            e.printStackTrace();
            return file;
        } finally {
            if (output != null) {
                try {
                    output.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        // context must be a PrepareRgistActivity, or this cast throws ClassCastException;
        // runOnUiThread delivers the new file to the activity on its main thread.
        final PrepareRgistActivity ac = (PrepareRgistActivity) context;
        ac.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                ac.LoadImageDoen(new File(sdcardPath));

            }
        });
        return file;
    }

    /**
     * 图片加载工具
     */
    public static void downImage(String info, final Context context) {
        // Same flow as downPlayFile, but the data is saved as head.jpg in the cache directory and
        // handed to PrepareRgistActivity instead of being played.
        String[] allowedContentTypes = new String[]{".*"};
        AsyncHttpClient client = new AsyncHttpClient();
        client.get(info, new BinaryHttpResponseHandler(allowedContentTypes) {

            @Override
            public void onSuccess(int statusCode, byte[] binaryData) {
                File tempPath = FileUtils.getCacheDirectory(context);
                String sound = tempPath + "/head.jpg";
                InputStream inputstream = new ByteArrayInputStream(binaryData);
                write2SDFromInput(sound, inputstream, context);
                try {
                    inputstream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        });
    }

}
