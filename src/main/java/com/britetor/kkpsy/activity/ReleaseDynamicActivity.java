/*
 * Composes and publishes a post made of text, up to nine picked images and an optional voice clip
 * recorded while a button is held. Pressing starts recording into a file in the external cache;
 * releasing, or a 61-second timer, stops it and shows a voice bar sized by the clip length that
 * getAmrDuration reads from the file. Sending runs a chain through the ApiProvider success
 * callbacks: the images upload one at a time, each adding its returned path to images, then the
 * voice file uploads, then releaseDynamic posts the text, image list, voice id and duration. Each
 * step starts only from the success callback of the one before, so any error ends the chain.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.graphics.drawable.AnimationDrawable;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewStub;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.ReleaseImageAdapter;
import com.britetor.kkpsy.helper.VoiceHelper;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.provider.ApiProvider;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.common.MyGsonBuilder;
import com.liu.mframe.helps.JsonResultHelper;
import com.liu.mframe.helps.PhotoOperate;
import com.liu.mframe.net.ImageUpLoader;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.ArrayList;

public class ReleaseDynamicActivity extends BaseActivity implements View.OnClickListener {
    private GridView gridViewReleaseDynamicImage;
    private EditText editTextReleaseDynamicInput;
    private ImageView imageViewReleaseDynamicShowKeyboard;
    private ImageView imageViewReleaseDynamicRecord, imageViewReleaseDynamicVoiceLine;
    private TextView textViewSend, textViewTitle, textViewReleaseDynamicRecordInfo, textViewRealeaseDynamicVoiceLength;
    private ViewStub viewStubReleaseDynamicVoice;
    private RelativeLayout relativeLayoutRecodeVoiceBoard;

    /**
     * Volatile because the countdown thread reads both fields. recordSession grows on every press,
     * so a timer can tell whether the recording it was started for is still the current one.
     */
    private volatile boolean isRecording;
    private volatile int recordSession;

    private ReleaseImageAdapter imageAdapter;
    private ArrayList<String> resultList;
    private MediaRecorder mRecorder;
    private ApiProvider apiProvider;
    /**
     * Built up while sending: images holds the uploaded picture paths joined by commas, or null
     * when there are none; sound holds the uploaded voice id, or an empty string when there is no
     * voice.
     */
    private String images, content, sound;
    private long duration;//方便在之后发布语音的时候，记录语音时长

    @Override
    public void initViewFromXML() {
        setTitelBar(R.layout.titlebar_modify_name_and_sub);
        setContent(R.layout.activity_release_dynamic);
    }

    @Override
    public void initData() {
        resultList = new ArrayList<>();
        textViewSend = (TextView) getTitleBar().findViewById(R.id.text_titlebar_modify_name_and_sub_finish);
        textViewTitle = (TextView) getTitleBar().findViewById(R.id.text_titlebar_modify_name_and_sub_title);
        textViewTitle.setText("发布动态");
        textViewSend.setText("发送");

        editTextReleaseDynamicInput = (EditText) getContentView().findViewById(R.id.edit_text_release_dynamic_input);
        viewStubReleaseDynamicVoice = (ViewStub) getContentView().findViewById(R.id.view_stub_release_dynamic_voice);
        gridViewReleaseDynamicImage = (GridView) getContentView().findViewById(R.id.grid_view_release_dynamic_image);
        imageViewReleaseDynamicShowKeyboard = (ImageView) getContentView().findViewById(R.id.image_view_release_dynamic_show_keyboard);
        relativeLayoutRecodeVoiceBoard = (RelativeLayout) getContentView().findViewById(R.id.relative_layout_recode_voice_board);
        imageViewReleaseDynamicRecord = (ImageView) getContentView().findViewById(R.id.image_view_release_dynamic_record);
        textViewReleaseDynamicRecordInfo = (TextView) getContentView().findViewById(R.id.text_view_release_dynamic_record_info);

        // The adapter is given 9, the same count the send step checks.
        imageAdapter = new ReleaseImageAdapter(this, 9);
        gridViewReleaseDynamicImage.setAdapter(imageAdapter);
        apiProvider = new ApiProvider(this, this);
    }

    @Override
    public void loadDataAndFillView() {

    }

    @Override
    public void initListener() {
        textViewSend.setOnClickListener(this);
        getTitleBar().findViewById(R.id.text_titlebar_modify_name_and_sub_cancel).setOnClickListener(this);
        imageViewReleaseDynamicRecord.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View view, MotionEvent motionEvent) {
                recordVoice(motionEvent);
                // Returning true consumes ACTION_DOWN, so ACTION_UP or ACTION_CANCEL from the same
                // gesture also arrives here and can stop the recording.
                return true;
            }
        });
        imageViewReleaseDynamicShowKeyboard.setOnClickListener(this);
    }

    private void recordVoice(MotionEvent motionEvent) {
        // Press starts recording and release or cancel stops it. Other touch actions are ignored.
        switch (motionEvent.getAction()) {
            case MotionEvent.ACTION_DOWN:
                isRecording = true;
                // A new session number makes any timer left from an earlier press ignore this
                // recording.
                recordSession++;
                VoiceHelper.showRecording(this);
                startCountDown();
                startRecord();
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                //隐藏录音控件，
                stopRecord();
                break;
        }
    }

    private void stopRecord() {
        VoiceHelper.stopRecord();
        isRecording = false;
        // imageViewReleaseDynamicVoiceLine stays null until the first stop, so it marks whether
        // the stub is already inflated and its listeners set.
        if (imageViewReleaseDynamicVoiceLine != null) {
            viewStubReleaseDynamicVoice.setVisibility(View.VISIBLE);
            showVoiceStatu();//显示语音状态
        } else {
            // On the first call, making the ViewStub visible inflates its layout, so the voice bar
            // views can only be found after this line.
            viewStubReleaseDynamicVoice.setVisibility(View.VISIBLE);
            imageViewReleaseDynamicVoiceLine = (ImageView) getContentView().findViewById(R.id.image_view_release_dynamic_voice_line);
            textViewRealeaseDynamicVoiceLength = (TextView) getContentView().findViewById(R.id.text_view_release_dynamic_voice_length);
            showVoiceStatu();//显示语音状态
            imageViewReleaseDynamicVoiceLine.setOnClickListener(this);
            View deleteVoiceView = getContentView().findViewById(R.id.image_view_release_dynamic_voice_delete);
            deleteVoiceView.setVisibility(View.VISIBLE);
            deleteVoiceView.setOnClickListener(this);
            getContentView().findViewById(R.id.text_view_release_dynamic_voice_delete).setOnClickListener(this);
        }
        VoiceHelper.dissmissRecord();
    }

    private void startCountDown() {
        //开始计时
        final int session = recordSession;
        new Thread() {
            @Override
            public void run() {
                SystemClock.sleep(61000);
                if (isRecording && session == recordSession) {
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // Checked again on the UI thread because the user may release between
                            // the background check and this runnable.
                            if (isRecording && session == recordSession) {
                                stopRecord();
                            }
                        }
                    });
                }
            }
        }.start();
    }

    private void showVoiceStatu() {
        // Nothing is measured or resized when recording left no file.
        if (voiceFile.exists()) {
            //显示语音条
            //获取语音时长
            duration = (int) (getAmrDuration(voiceFile) / 1000);
            ViewGroup.LayoutParams layoutParams = imageViewReleaseDynamicVoiceLine.getLayoutParams();
            int parentWidth = getWindowManager().getDefaultDisplay().getWidth();
            // The bar width scales so that 60 seconds fills the screen width minus 200 pixels. On
            // a 1080-wide screen a 30-second clip gives 880 * 30 / 60 = 440.
            layoutParams.width = (int) (((parentWidth - 200) * duration) / 60);
            textViewRealeaseDynamicVoiceLength.setText(duration + "\'");
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.image_view_release_dynamic_show_keyboard:
                showKeyBoard();
                break;
            case R.id.text_titlebar_modify_name_and_sub_cancel:
                finish();
                break;
            case R.id.text_titlebar_modify_name_and_sub_finish:
                //发送数据
                content = editTextReleaseDynamicInput.getText().toString();
                if (TextUtils.isEmpty(content)) {
                    showToast("请输入内容");
                    editTextReleaseDynamicInput.requestFocus();
                    return;
                }
                // upload removes entries from this copy and not from the adapter's own list.
                resultList = new ArrayList<>(imageAdapter.getResultList());
                // Reset so a second send does not append to paths left from an earlier attempt.
                images = null;
                if (resultList != null) {
                    // With fewer than 9 entries the last entry is dropped; with exactly 9, all of
                    // them are uploaded.
                    if (resultList.size() < 9) {
                        resultList.remove(resultList.size() - 1);//去掉最后一项
                    }
                    upload();
                }
                break;
            case R.id.image_view_release_dynamic_voice_line:
                playVoice();
                break;
            case R.id.image_view_release_dynamic_voice_delete:
            case R.id.text_view_release_dynamic_voice_delete:
                // Clearing voiceFile and duration makes the next send take the no-voice branch and
                // post a duration of 0.
                viewStubReleaseDynamicVoice.setVisibility(View.GONE);
                voiceFile.delete();
                voiceFile = null;
                duration = 0;
                break;
        }
    }

    private void upload() {
        // Each call uploads the first entry of resultList and returns. The "image" success handler
        // calls upload again, so images go one per round trip in list order, and the voice file
        // follows them.
        if (resultList.size() > 0) {
            // Dismissing first keeps repeated calls from stacking dialogs.
            dismissProgressDialog();
            showProgressDialog("上传文件中...");
            ImageUpLoader imageUpLoader = new ImageUpLoader(ReleaseDynamicActivity.this);
            PhotoOperate photoOperate = new PhotoOperate(this);
            try {
                // If this throws, the dialog is dismissed and no further step of the chain runs.
                imageUpLoader.uploadImage(ApiProvider.HOST + "uploadpic", "image", photoOperate.scal(resultList.remove(0)));
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
                showToast("图片上传失败");
            }
        } else if (voiceFile == null) {
            //没有语音
            handleActionSuccess("unrecordvoice", "");
        } else {
            ImageUpLoader imageUpLoader = new ImageUpLoader(ReleaseDynamicActivity.this);
            dismissProgressDialog();
            showProgressDialog("正在发布");
            // "image" and "file", passed as the second argument, are the action names
            // handleActionSuccess branches on.
            imageUpLoader.uploadImage(ApiProvider.HOST + "uploadfile", "file", voiceFile);
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        // A failed upload or publish only closes the dialog. The chain stops, and the entered text
        // stays for another send.
        dismissProgressDialog();
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("image")) {
            String source = (String) object;
            MyGsonBuilder myGsonBuilder = new MyGsonBuilder();
            Gson gson = myGsonBuilder.createGson();
            Pic pic = gson.fromJson(JsonResultHelper.getSuccessData(source, "picsrc"), Pic.class);
            // Paths are joined in upload order; uploading a and then b gives "a,b".
            if (TextUtils.isEmpty(images)) {
                images = pic.getPicsrc();
            } else {
                images += "," + pic.getPicsrc();
            }
            upload();
        } else if (actionName.equals("file") || actionName.equals("unrecordvoice")) {
            String source = (String) object;
            MyGsonBuilder myGsonBuilder = new MyGsonBuilder();
            Gson gson = myGsonBuilder.createGson();
            // In the no-voice case the object passed is the empty string, so sound becomes "".
            if (actionName.equals("unrecordvoice")) {
                sound = (String) object;
            } else {
                sound = gson.fromJson(JsonResultHelper.getSuccessData(source, "filemd5"), String.class);
            }
            // Reached once per send, after every image and the voice file have uploaded; its own
            // success comes back as "releaseDynamic".
            apiProvider.releaseDynamic(content, images, sound, duration);
        } else if ("releaseDynamic".equals(actionName)) {
            dismissProgressDialog();
            showToast("发布成功");
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any request code is accepted, and the returned "select_result" list replaces the
        // adapter's images.
        if (resultCode == RESULT_OK && data != null) {
            imageAdapter.reLoadData(data.getStringArrayListExtra("select_result"));
        }
    }

    private File externalCacheDir;
    private File voiceFile;

    //显示键盘
    private void showKeyBoard() {
        //获取输入法服务
        editTextReleaseDynamicInput.requestFocus();
        InputMethodManager inputMethodManager = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        inputMethodManager.showSoftInput(editTextReleaseDynamicInput, InputMethodManager.SHOW_FORCED);
    }

    private void playVoice() {
        // Milliseconds, for this check only: releaseDynamic sends the seconds from showVoiceStatu.
        long duration = getAmrDuration(voiceFile);
        // When voiceFile is null, opening the file inside getAmrDuration fails and it returns -1,
        // so nothing plays.
        if (voiceFile != null && duration > 0) {
            imageViewReleaseDynamicVoiceLine.setImageResource(R.drawable.anim_void_play);
            AnimationDrawable animationDrawable = (AnimationDrawable) imageViewReleaseDynamicVoiceLine.getDrawable();
            animationDrawable.start();
            // The completion listener stops the animation and puts the static icon back.
            VoiceHelper.playVoice(voiceFile.getPath(), new MediaPlayer.OnCompletionListener() {
                @Override
                public void onCompletion(MediaPlayer mediaPlayer) {
                    AnimationDrawable animationDrawable = (AnimationDrawable) imageViewReleaseDynamicVoiceLine.getDrawable();
                    animationDrawable.stop();
                    imageViewReleaseDynamicVoiceLine.setImageResource(R.mipmap.voice_icon_thr);
                }
            });
        }
    }

    public void startRecord() {
        try {
            externalCacheDir = getExternalCacheDir();
            // Every recording uses the same path, so a new press overwrites the previous clip.
            voiceFile = new File(externalCacheDir.getPath() + "/user_decorde_dynamic.amr");
            VoiceHelper.startRecord(voiceFile);
        } catch (IOException e) {
            showToast("录音失败!");
        }
    }

    @Override
    protected void onDestroy() {
        // Stops any recording or playback still running before the activity is destroyed.
        VoiceHelper.stopRecord();
        VoiceHelper.stopPlay();
        super.onDestroy();

    }

    /***
     * 获取amr文件的时长
     */
    public static long getAmrDuration(File file) {
        // Stays -1 when opening or reading throws, because the exception is swallowed.
        long duration = -1;
        int[] packedSize = {12, 13, 15, 17, 19, 20, 26, 31, 5, 0, 0, 0, 0, 0, 0, 0};
        RandomAccessFile randomAccessFile = null;
        try {
            randomAccessFile = new RandomAccessFile(file, "rw");
            long length = file.length();//文件的长度
            // Frame walking starts at offset 6.
            int pos = 6;//设置初始位置
            int frameCount = 0;//初始帧数
            int packedPos = -1;

            byte[] datas = new byte[1];//初始数据值
            // Each pass reads one byte at pos, takes its bits 3 to 6 as an index from 0 to 15 into
            // packedSize, moves pos forward by that entry plus one, and counts one frame.
            while (pos <= length) {
                randomAccessFile.seek(pos);
                if (randomAccessFile.read(datas, 0, 1) != 1) {
                    // When the read hits end of file, a base is computed from the length before
                    // the frame count is added. If the loop ends because pos passed length, the
                    // base stays -1.
                    duration = length > 0 ? ((length - 6) / 650) : 0;
                    break;
                }
                packedPos = (datas[0] >> 3) & 0x0F;
                pos += packedSize[packedPos] + 1;
                frameCount++;
            }
            // The result is in milliseconds; showVoiceStatu divides it by 1000 to get the seconds
            // it shows and posts.
            duration += frameCount * 20;//帧数*20
        } catch (Exception e) {
        } finally {
            if (randomAccessFile != null) {
                try {
                    randomAccessFile.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return duration;
    }
}
