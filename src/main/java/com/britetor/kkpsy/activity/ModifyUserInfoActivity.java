/*
 * Edit screen for the user's profile: it reads a UserInfo from the launching intent, fills the
 * form (photo grid, city, birthday, sign, tags, voice intro) and lets the user change each part
 * through pickers, child screens and a press-and-hold recorder. initData has to run before
 * loadDataAndFillView and initListener, because it binds every view and loads userInfo. Saving is
 * a chain of callbacks: upload() sends pending photos one at a time, and each success in
 * handleActionSuccess calls upload() again. After the photos, the voice file is sent or skipped,
 * then upLoadUserInfo posts every field and the screen closes. The fields images, voiceFile and
 * userInfo carry state across these asynchronous steps.
 */
package com.britetor.kkpsy.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.aigestudio.datepicker.bizs.themes.DPCNTheme;
import cn.aigestudio.datepicker.bizs.themes.DPTManager;
import cn.aigestudio.datepicker.cons.DPMode;
import cn.aigestudio.datepicker.views.DatePicker;

import com.google.gson.Gson;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.adapter.UserInfoImageAdapter;
import com.britetor.kkpsy.helper.VoiceHelper;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.model.UserInfo;
import com.britetor.kkpsy.provider.AddressInitTask;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.britetor.kkpsy.view.FlowLayout;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.common.MyGsonBuilder;
import com.liu.mframe.helps.JsonResultHelper;
import com.liu.mframe.helps.PhotoOperate;
import com.liu.mframe.net.ImageUpLoader;

import java.io.File;
import java.io.IOException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;

public class ModifyUserInfoActivity extends BaseActivity implements View.OnClickListener, View.OnTouchListener {

    private RelativeLayout relativeLayoutModifyUserInfoTitle;
    private LinearLayout linearLayoutModifyUserInfoRecord;
    TextView textViewModifyUserInfoCancle;
    TextView textViewModifyUserInfoName;
    TextView textViewModifyUserInfoSave;
    GridView gridViewModifyUserInfoImages;
    ImageView imageViewModifyUserInfoRecord;
    TextView textViewModifyUserInfoRecord;
    TextView textViewModifyUserInfoCity;
    TextView textViewModifyUserInfoBirth;
    TextView textViewModifyUserInfoConstellation;
    TextView textViewModifyUserInfoSign;
    FlowLayout flowLayoutModifyUserInfoTags;
    private LinearLayout linearLayoutModifyUserInfoPlay;
    private AddressInitTask addressInitTask;
    /**
     * Comma-joined list of picture paths built up while saving; it stays empty until the first
     * picture is handled.
     */
    private String images;
    private int BASE = 1;
    private int SPACE = 100;
    private ApiProvider apiProvider;
    private UserInfo userInfo;
    /**
     * Pending picture entries, replaced from the picture picker's result and then drained by
     * upload().
     */
    private ArrayList<String> stringArrayListExtra;
    private DynamicBox dynamicBox;
    /**
     * Local voice recording in the external cache dir; null when nothing has been recorded, in
     * which case the server copy named by userInfo.getSound() is used.
     */
    private File voiceFile;
    /**
     * True between the ACTION_DOWN that started a recording and the ACTION_UP or ACTION_CANCEL
     * that stops it, so onTouch does not treat a file still being written as a finished one.
     */
    private boolean isRecording;
    private UserInfoImageAdapter imageAdapter;

    @Override
    public void initViewFromXML() {
        setStatuBar(R.color.color_statu_bar);
        getStatuBar().getBackground().setAlpha(255);
        setContent(R.layout.activity_modify_user_info);
    }

    @Override
    public void loadDataAndFillView() {
        if (userInfo == null) {
            showToast("获取用户信息失败!");
        }

        // The adapter is built only once, so reloading after a child screen returns keeps photos
        // the user picked but has not saved yet.
        if (imageAdapter == null) {
            // Server images are used only when the list has a first entry with a non-empty picsrc;
            // otherwise the grid starts empty.
            if (userInfo.getImages() != null && userInfo.getImages().size() > 0 && !TextUtils.isEmpty(userInfo.getImages().get(0).getPicsrc())) {
                imageAdapter = new UserInfoImageAdapter(this, 6, userInfo.getImages());
            } else {
                imageAdapter = new UserInfoImageAdapter(this, 6, null);
            }

            String headImageUrl = userInfo.getPicsrc().getPicsrc();
            // The head picture is appended to the grid unless its URL is empty or the literal text
            // "null".
            if (!TextUtils.isEmpty(headImageUrl) && !"null".equals(headImageUrl)) {
                imageAdapter.addData(userInfo.getPicsrc());
            }
        }
        gridViewModifyUserInfoImages.setAdapter(imageAdapter);
        textViewModifyUserInfoName.setText(userInfo.getNick());
        textViewModifyUserInfoCity.setText(userInfo.getCity());
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-mm-dd");
        // If the birthday is missing or does not parse, the exception is swallowed and the birth
        // field keeps its previous text.
        try {
            Date date = sdf.parse(userInfo.getBirthday());
            textViewModifyUserInfoBirth.setText(sdf.format(date));
        } catch (Exception e) {

        }
        textViewModifyUserInfoConstellation.setText(userInfo.getSatellite());
        textViewModifyUserInfoSign.setText(userInfo.getDescription());

        // Cleared first so that repeated reloads from onActivityResult do not stack duplicate tag
        // views.
        flowLayoutModifyUserInfoTags.removeAllViews();
        if (!TextUtils.isEmpty(userInfo.getTag())) {
            // Tags are stored as one comma-separated string; for example "a,b" becomes two tag
            // views, a and b.
            String[] tags = userInfo.getTag().split(",");
            flowLayoutModifyUserInfoTags.removeAllViews();
            for (int i = 0; i < tags.length; i++) {
                TextView textView = (TextView) View.inflate(this, R.layout.blow_user_item_text_tag, null);
                textView.setText(tags[i]);
                flowLayoutModifyUserInfoTags.addView(textView);

            }
        }
        // A stored server voice file makes the play row visible and relabels the record action;
        // nothing here hides the row when there is no sound.
        if (userInfo.getSound() != null && !TextUtils.isEmpty(userInfo.getSound().getFile())) {
            linearLayoutModifyUserInfoPlay.setVisibility(View.VISIBLE);
            textViewModifyUserInfoRecord.setText("重新录制");
        }

    }

    @Override
    public void initListener() {
        textViewModifyUserInfoBirth.setOnClickListener(this);
        linearLayoutModifyUserInfoRecord.setOnTouchListener(this);
        textViewModifyUserInfoCancle.setOnClickListener(this);
        textViewModifyUserInfoCity.setOnClickListener(this);
        textViewModifyUserInfoSign.setOnClickListener(this);
        linearLayoutModifyUserInfoPlay.setOnClickListener(this);
        flowLayoutModifyUserInfoTags.setOnClickListener(this);
        textViewModifyUserInfoSave.setOnClickListener(this);
        // The tag row and the tag flow layout share one onClick case, so tapping either one opens
        // the tag editor.
        findViewById(R.id.linear_layout_modify_user_info_tag).setOnClickListener(this);
    }

    @Override
    public void initData() {
        stringArrayListExtra = new ArrayList<>();
        // The profile arrives as a Parcelable inside a Bundle extra, both keyed "INTENT_KEY"; the
        // tag editor is sent the object and returns it in the same shape.
        userInfo = (UserInfo) getIntent().getBundleExtra("INTENT_KEY").get("INTENT_KEY");
        relativeLayoutModifyUserInfoTitle = (RelativeLayout) getContentView().findViewById(R.id.relative_layout_modify_user_info_title);
        linearLayoutModifyUserInfoRecord = (LinearLayout) getContentView().findViewById(R.id.linear_layout_modify_user_info_record);
        textViewModifyUserInfoCancle = (TextView) getContentView().findViewById(R.id.text_view_modify_user_info_cancle);
        textViewModifyUserInfoName = (TextView) getContentView().findViewById(R.id.text_view_modify_user_info_name);
        textViewModifyUserInfoSave = (TextView) getContentView().findViewById(R.id.text_view_modify_user_info_save);
        gridViewModifyUserInfoImages = (GridView) getContentView().findViewById(R.id.grid_view_modify_user_info_images);
        imageViewModifyUserInfoRecord = (ImageView) getContentView().findViewById(R.id.image_view_modify_user_info_record);
        textViewModifyUserInfoRecord = (TextView) getContentView().findViewById(R.id.text_view_modify_user_info_record);
        textViewModifyUserInfoCity = (TextView) getContentView().findViewById(R.id.text_view_modify_user_info_city);
        textViewModifyUserInfoBirth = (TextView) getContentView().findViewById(R.id.text_view_modify_user_info_birth);
        textViewModifyUserInfoConstellation = (TextView) getContentView().findViewById(R.id.text_view_modify_user_info_constellation);
        textViewModifyUserInfoSign = (TextView) getContentView().findViewById(R.id.text_view_modify_user_info_sign);
        flowLayoutModifyUserInfoTags = (FlowLayout) getContentView().findViewById(R.id.flow_layout_modify_user_info_tags);
        linearLayoutModifyUserInfoPlay = (LinearLayout) getContentView().findViewById(R.id.linear_layout_modify_user_info_play);
        dynamicBox = new DynamicBox(this, getContentView());
        apiProvider = new ApiProvider(this, this);
        // Alpha 255 keeps the title bar background fully opaque.
        relativeLayoutModifyUserInfoTitle.getBackground().setAlpha(255);
    }

    /**
     * RESULT_OK carries the picture selection, which replaces the adapter data. Otherwise the
     * result code, not the request code, tells the cases apart, because the sign and tag screens
     * both use request 101. Code 101 returns a whole new UserInfo; MODIFY_SIGN returns the
     * description as the intent's data string.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (resultCode == RESULT_OK) {
            if (data != null) {
                stringArrayListExtra = data.getStringArrayListExtra("select_result");
                // Hands the picker's paths to the adapter; the form is not reloaded on this
                // branch.
                imageAdapter.reLoadData(stringArrayListExtra);
            }
        } else {
            if (data != null && 101 == resultCode) {
                userInfo = (UserInfo) data.getBundleExtra("INTENT_KEY").get("INTENT_KEY");
            } else if (data != null && resultCode == ModifyNameAndSubActivity.MODIFY_SIGN) {
                userInfo.setDescription(data.getData().toString());
            }
            // Runs for every result that is not RESULT_OK, including a plain cancel, so the form
            // always re-renders from the current userInfo.
            loadDataAndFillView();
            super.onActivityResult(requestCode, resultCode, data);
        }
    }


    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.text_view_modify_user_info_cancle:
                finish();
                break;
            case R.id.text_view_modify_user_info_name:
                startActivity(new Intent(this, NickModifyActivity.class));
                break;
            case R.id.text_view_modify_user_info_save:
                upload();
                break;
            case R.id.linear_layout_modify_user_info_play:
                // Without a local recording this plays the server copy, built as prefix + "/" +
                // file; otherwise it plays the local file path.
                if (voiceFile == null)
                    VoiceHelper.playVoice(userInfo.getSound().getPrefix() + "/" + userInfo.getSound().getFile());
                else
                    VoiceHelper.playVoice(voiceFile.toString());
                break;
            case R.id.text_view_modify_user_info_city:
                addressInitTask = new AddressInitTask(this, true);
                // The city picker starts from the stored province and city when both are set,
                // otherwise from a fixed default pair.
                if (!TextUtils.isEmpty(userInfo.getProvince()) && !TextUtils.isEmpty(userInfo.getCity())) {
                    addressInitTask.execute(userInfo.getProvince(), userInfo.getCity());
                } else
                    addressInitTask.execute("北京", "北京");
                break;
            case R.id.text_view_modify_user_info_birth:
                showDatePicker();
                break;
            case R.id.text_view_modify_user_info_sign:
                // The sign editor is opened with type MODIFY_SIGN under request 101;
                // onActivityResult tells its reply apart by result code.
                startActivityForResult(new Intent(this, ModifyNameAndSubActivity.class).putExtra("type", ModifyNameAndSubActivity.MODIFY_SIGN), 101);
                break;
            case R.id.linear_layout_modify_user_info_tag:
            case R.id.flow_layout_modify_user_info_tags:
                Bundle bundle = new Bundle();
                bundle.putParcelable("INTENT_KEY", userInfo);
                // Passes the current userInfo so the tag screen can edit it and hand back the
                // whole object with result code 101.
                startActivityForResult(new Intent(this, ModifyTagActivity.class).putExtra("INTENT_KEY", bundle), 101);
                break;

        }
    }

    private void showDatePicker() {
        AlertDialog dialog = new AlertDialog.Builder(this).create();
        // Showing before setContentView lets the dialog build its own layout first, so the picker
        // placed in the window below is not replaced when it is shown.
        dialog.show();
        // 设置属性
        DPTManager.getInstance().initCalendar(new DPCNTheme());
        DatePicker datePicker = new DatePicker(this, null, userInfo.getBirthday());
        Date parse = null;
        try {
            // Parsed only to choose the calendar page; on failure the picker opens at its default
            // month.
            parse = new SimpleDateFormat("yyyy-MM-dd").parse(userInfo.getBirthday());
        } catch (ParseException e) {
            e.printStackTrace();
        }
        if (parse != null) {
            // Date.getYear() counts from 1900 and getMonth() from 0, so "1995-07-04" gives
            // setDate(1995, 7).
            datePicker.setDate(parse.getYear() + 1900, parse.getMonth() + 1);
        }
        // 设置模式, 多选或者单选
        datePicker.setMode(DPMode.SINGLE);
        // 设置监听事件
        datePicker.setOnDatePickedListener(new DatePicker.OnDatePickedListener() {
            @Override
            public void onDatePicked(String date) {
                textViewModifyUserInfoBirth.setText(date);
                // The picked date string is stored on userInfo and later sent by upLoadUserInfo.
                userInfo.setBirthday(date);
                dialog.dismiss();
            }
        });
        // 设置对话框属性
        ViewGroup.LayoutParams params = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        dialog.getWindow().setContentView(datePicker, params);
        dialog.getWindow().setGravity(Gravity.CENTER);
        dialog.show();
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        // Once a finished recording or a server voice exists, a press deletes instead of
        // recording; after the release clears both, the next press records again.
        if ((voiceFile != null && voiceFile.exists() && !isRecording) || (userInfo.getSound() != null && !TextUtils.isEmpty(userInfo.getSound().getFile()))) {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:

                    break;
                case MotionEvent.ACTION_UP:
                    // Hides the player, deletes the local file and blanks the server file name, so
                    // the saved profile has no voice unless a new one is recorded.
                    linearLayoutModifyUserInfoPlay.setVisibility(View.GONE);
                    if (voiceFile != null) {
                        voiceFile.delete();
                        voiceFile = null;
                    }
                    userInfo.getSound().setFile("");
                    textViewModifyUserInfoRecord.setText("长按录制个人语音介绍");
                    break;
            }

        } else {
            switch (event.getAction()) {
                case MotionEvent.ACTION_DOWN:
                    // Press-and-hold recording: down starts it, and up or cancel stops it.
                    isRecording = true;
                    startRecord();
                    break;
                case MotionEvent.ACTION_UP:
                case MotionEvent.ACTION_CANCEL:
                    stopRecord();
                    isRecording = false;
                    break;
            }
        }
        // Consuming every event is what lets this view receive the ACTION_UP that ends a
        // recording.
        return true;
    }

    public void startRecord() {
        try {
            File externalCacheDir = getExternalCacheDir();
            // Without an external cache dir nothing is recorded and voiceFile keeps its old value.
            if (externalCacheDir != null) {
                // The file name is fixed, so each new recording overwrites the previous one.
                voiceFile = new File(externalCacheDir.getPath() + "/user_decorde_dynamic.amr");
                VoiceHelper.startRecord(voiceFile);
                VoiceHelper.showRecording(this);
            }
        } catch (IOException e) {
            showToast("录音失败!");
            // If recording fails to start, the recording indicator is dismissed.
            VoiceHelper.dissmissRecord();
        }

    }

    public void stopRecord() {
        // Switches the row to its play-and-re-record state and shuts down the recorder and its
        // indicator.
        linearLayoutModifyUserInfoPlay.setVisibility(View.VISIBLE);
        textViewModifyUserInfoRecord.setText("重新录制");
        VoiceHelper.stopRecord();
        VoiceHelper.dissmissRecord();
    }

    @Override
    protected void onDestroy() {
        // Stops any recorder and playback and cancels a pending address task, so none of them
        // outlive the activity.
        stopRecord();
        VoiceHelper.stopPlay();
        if (addressInitTask != null)
            addressInitTask.cancel(true);
        super.onDestroy();
    }

    private void updateMicStatus() {

    }

    /**
     * Stores the picked province and city on userInfo for the final update request and shows only
     * the city.
     */
    public void setAddress(String province, String city) {
        userInfo.setProvince(province);
        userInfo.setCity(city);
        textViewModifyUserInfoCity.setText(city);
    }


    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        // Any failed request closes the progress dialog, so the save chain does not leave it on
        // screen.
        dismissProgressDialog();
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        // One picture upload has finished: its returned picsrc joins images, and upload() is
        // called for the next entry.
        if (actionName.equals("image")) {
            String result = (String) object;
            Gson gson = new MyGsonBuilder().createGson();
            Pic pic = gson.fromJson(JsonResultHelper.getSuccessData(result, "picsrc"), Pic.class);
            // The first uploaded picture clears userInfo's image list and starts it over; later
            // ones append, so pictures a then b give images "a,b".
            if (TextUtils.isEmpty(images)) {
                images = pic.getPicsrc();
                userInfo.getImages().clear();
                userInfo.getImages().add(pic);
            } else {
                images = images + "," + pic.getPicsrc();
                userInfo.getImages().add(pic);
            }
            upload();
        } else if (actionName.equals("file") || actionName.equals("unrecordvoice")) {
            String result = (String) object;
            Gson gson = new MyGsonBuilder().createGson();
            String sound = actionName.equals("unrecordvoice") ? result : gson.fromJson(JsonResultHelper.getSuccessData(result, "filemd5"), String.class);
            userInfo.getSound().setFile(sound);
            dismissProgressDialog();
            dynamicBox.showLoadingLayout();
            // Last step of the save chain.
            upLoadUserInfo();
        } else if (actionName.equals("updateUserInfo")) {
            try {
                JSONObject jsonObject = new JSONObject((String) object);
                int status = jsonObject.getInt("status");
                // The toast appears only for status 0, but the screen finishes whatever the
                // status, as long as the reply parses as JSON.
                if (status == 0)
                    showToast("修改成功");
                dismissProgressDialog();
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    private void upLoadUserInfo() {
        showProgressDialog("正在修改个人资料");
        // Sends the accumulated images list plus every editable field from userInfo; the reply
        // comes back as action "updateUserInfo".
        apiProvider.updateUserInfo(images, userInfo.getSound().getFile(), userInfo.getProvince(), userInfo.getCity(), userInfo.getBirthday(), userInfo.getSatellite(), userInfo.getDescription(), userInfo.getTag());
    }

    private void upload() {
        // Each call takes the adapter's current list and removes its first entry; recursion and
        // upload callbacks go on until the list is empty, and then the voice step runs.
        stringArrayListExtra = imageAdapter.getResultList();
        if (stringArrayListExtra.size() > 0) {
            dismissProgressDialog();
            showProgressDialog("上传文件中...");
            ImageUpLoader imageUpLoader = new ImageUpLoader(this);
            PhotoOperate photoOperate = new PhotoOperate(this);
            try {
                String url = stringArrayListExtra.remove(0);
                if (!TextUtils.isEmpty(url)) {
                    // Remote URLs are already on the server, so only the part from index 30 on is
                    // appended to images and nothing is uploaded. Local paths are scaled by
                    // PhotoOperate and uploaded, and their reply comes back as action "image".
                    if (url.startsWith("http")) {
                        if (TextUtils.isEmpty(images)) {
                            images = url.substring(30);
                        } else {
                            images = images + "," + url.substring(30);
                        }
                        upload();
                    } else
                        imageUpLoader.uploadImage(ApiProvider.HOST + "uploadpic", "image", photoOperate.scal(url));
                } else {
                    // Empty entries are skipped.
                    upload();
                }
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
                showToast("上传图片失败!");
            }
        } else {
            // With no recording file, the existing server file name goes straight through the
            // "unrecordvoice" branch and nothing is uploaded.
            if (voiceFile == null || !voiceFile.exists()) {
                handleActionSuccess("unrecordvoice", userInfo.getSound().getFile());
                return;
            }
            ImageUpLoader uploader = new ImageUpLoader(this);
            // The reply arrives in handleActionSuccess as action "file".
            uploader.uploadImage(ApiProvider.HOST + "uploadfile", "file", voiceFile);

        }
    }
}
