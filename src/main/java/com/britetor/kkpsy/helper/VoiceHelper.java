/*
 * Wraps one shared MediaPlayer for playback, one shared MediaRecorder that writes AMR_NB voice
 * files, and one shared dialog that shows a recording animation, all held in static fields. Only
 * one playback runs at a time: playVoice ignores calls while a player exists, and completion or
 * stopPlay releases it. A startRecord call needs a later stopRecord to finish the file and free
 * the recorder. showRecording and dissmissRecord pair up around the same dialog.
 */
package com.britetor.kkpsy.helper;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;

import com.britetor.kkpsy.R;

import java.io.File;
import java.io.IOException;

public class VoiceHelper {

    /**
     * Non-null only from the start of a playback until completion, stopPlay or a failed
     * setDataSource or prepare clears it.
     */
    private static MediaPlayer mediaPlayer;
    private static MediaRecorder mRecorder;
    private static Dialog dialog;
    private static View recordView;


    /**
     * 播放声音文件
     *
     * @param path
     */
    public static void playVoice(String path) {
        playVoice(path, null);
    }

    /**
     * 播放声音文件
     *
     * @param path
     * @param listener
     */
    public static void playVoice(String path, final MediaPlayer.OnCompletionListener listener) {
        // A null or empty path is ignored without any error.
        if (TextUtils.isEmpty(path))
            return;
        // A request made while a player exists is dropped, not queued and not interrupting the
        // current one; call stopPlay first to switch files.
        if (mediaPlayer != null) {
            return;
        }
        try {
            if (mediaPlayer == null) {
                mediaPlayer = new MediaPlayer();
                // The completion callback releases the player and clears the field before calling
                // the caller's listener, so that listener may start a new playback.
                mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
                    @Override
                    public void onCompletion(MediaPlayer mp) {
                        if (mp != null) {
                            mp.release();
                            mediaPlayer = null;
                            if (listener != null) {
                                listener.onCompletion(mp);
                            }
                        }
                    }
                });
            }
            mediaPlayer.setDataSource(path);

            mediaPlayer.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
                @Override
                public void onPrepared(MediaPlayer mp) {
                    mediaPlayer.start();
                }
            });

            mediaPlayer.prepare();
        } catch (IOException e) {
            Log.v("AUDIOHTTPPLAYER", e.getMessage());
            // free the failed player so later calls can play again
            mediaPlayer.release();
            mediaPlayer = null;
        }
    }

    /**
     * 开始录音
     *
     * @param voiceFile
     * @throws IOException
     */
    public static void startRecord(File voiceFile) throws IOException {
        // Reuses a recorder still held from an earlier call; otherwise creates a new one.
        if (mRecorder == null) {
            mRecorder = new MediaRecorder();
        }
        try {
            // MediaRecorder needs this order: audio source, then output format, then output file
            // and encoder, then prepare and start; other orders raise IllegalStateException.
            mRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
            mRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
            // An existing file at this path is deleted so the recording does not mix with old
            // content.
            if (voiceFile.exists()) {
                voiceFile.delete();
            }
            mRecorder.setOutputFile(voiceFile.getPath());
            mRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
            mRecorder.prepare();
            mRecorder.start();
        } catch (IllegalStateException e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            throw new IOException(e);
        } catch (IOException e) {
            e.printStackTrace();
            mRecorder.release();
            mRecorder = null;
            throw e;
        }
    }

    /**
     * 停止录音
     */
    public static void stopRecord() {
        if (mRecorder != null) {
            // stop() can throw, and the error is only logged; the recorder is released and cleared
            // either way.
            try {
                mRecorder.stop();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mRecorder.release();
            mRecorder = null;
        }
    }

    /**
     * 停止播放
     *
     * @return 播放时长
     */
    public static int stopPlay() {
        // Returns the player's duration in milliseconds when a player existed, 0 if stop or
        // getDuration threw, and -1 when nothing was playing.
        int duration = 0;
        if (mediaPlayer != null) {
            try {
                mediaPlayer.stop();
                duration = mediaPlayer.getDuration();
            } catch (Exception e) {
                e.printStackTrace();
            }
            mediaPlayer.release();
            mediaPlayer = null;
        } else {
            duration = -1;
        }
        return duration;
    }

    public static void showRecording(Context context) {
        // The dialog and its view are built once, from the first context passed in, and reused
        // until dissmissRecord clears them.
        if (dialog == null) {
            dialog = new Dialog(context, R.style.dialog_voice);
            View view = View.inflate(context, R.layout.view_voice_dialog, null);
            recordView = view.findViewById(R.id.text_view_record_voice);
            dialog.setContentView(view);
        }
        // The record view's background must be an AnimationDrawable, or this cast throws
        // ClassCastException.
        AnimationDrawable anim = (AnimationDrawable) recordView.getBackground();
        anim.start();
        dialog.show();
    }

    public static void dissmissRecord() {
        if (dialog != null) {
            AnimationDrawable anim = (AnimationDrawable) recordView.getBackground();
            anim.stop();
            dialog.dismiss();
            // With the dialog cleared, the next showRecording builds a fresh one from its own
            // context.
            dialog = null;
        }
    }
}
