/*
 * Shows the settings screen: the signed-in user's nick, email, phone and avatar, the app version
 * and the image cache size, with rows that open an editor for each. Login state comes from the
 * "ISLOGIN" preference and the user object from MainApplication, and onResume refills the profile
 * rows each time the screen comes to the front. Changing the avatar is a chain of calls. The
 * picker result is scaled and uploaded, then the "image" success callback parses the returned
 * picture and asks the server to set it as the logo, then the "modifyUesrLogo" callback stores
 * that picture on the user and saves it locally. Tapping the version checks for an update and can
 * download and open the new package. Sign-out clears stored credentials and the cached user file,
 * posts events and closes the screen.
 */
package com.britetor.kkpsy.activity;

import android.app.Dialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.google.gson.Gson;
import com.britetor.kkpsy.MainApplication;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.model.UpdateMode;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.provider.DBProvider;
import com.britetor.kkpsy.view.CircleImageView;
import com.britetor.kkpsy.view.ShareDialog;
import com.liu.mframe.Constants;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.common.MyGsonBuilder;
import com.liu.mframe.helps.FileHelper;
import com.liu.mframe.helps.FormatHelper;
import com.liu.mframe.helps.JsonResultHelper;
import com.liu.mframe.helps.PackageHelper;
import com.liu.mframe.helps.PhotoOperate;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.net.ImageUpLoader;
import com.liu.mframe.net.ImageViewLoader;
import com.liu.mframe.view.MyDialog;
import com.liulishuo.filedownloader.BaseDownloadTask;
import com.liulishuo.filedownloader.FileDownloadLargeFileListener;
import com.liulishuo.filedownloader.FileDownloader;
import com.xiaomi.mipush.sdk.MiPushClient;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;

public class SettingActivity extends BaseActivity {
    private RelativeLayout rel_avatar, rel_nick, rel_telphone, rel_pwd, rel_email, rel_clearcache, rel_feedback, rel_about, rel_share;
    private TextView tv_version, tv_signout, tv_cache, tv_email, tv_nick, tv_phone;
    private CircleImageView img_avater;
    private ImageView img_back;
    private LinearLayout lin_userinfo;
    private ApiProvider provider;
    private DBProvider dbProvider;
    /**
     * User shown in the profile rows. It is set in loadDataAndFillView only when the login flag is
     * true, and fillUserinfo reads it under the same flag.
     */
    private User mUserInfo;
    private LayoutInflater layoutInflater;
    private ShareDialog shareDialog;
    /**
     * Id returned by the download started in showUpdate. Every listener callback compares the
     * task's id against it, so only that task moves the progress bar.
     */
    private int downId;
    /**
     * Picture returned by the upload, kept between the "image" and "modifyUesrLogo" callbacks. The
     * second callback stores it on the user, so it must be set before the logo change succeeds.
     */
    private Pic modiftyPic;


    @Override
    protected void onCreate(
            Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewFromXML() {
        setContent(R.layout.activity_setting);
        setTitelBar(R.layout.titlebar_setting);

        rel_avatar = (RelativeLayout) findViewById(R.id.rel_act_setting_avatar);

        rel_nick = (RelativeLayout) findViewById(R.id.rel_act_setting_nick);

        rel_pwd = (RelativeLayout) findViewById(R.id.rel_act_setting_pwd);

        rel_email = (RelativeLayout) findViewById(R.id.rel_act_setting_email);

        rel_telphone = (RelativeLayout) findViewById(R.id.rel_act_setting_telphone);

        rel_feedback = (RelativeLayout) findViewById(R.id.rel_act_setting_feedback);

        rel_clearcache = (RelativeLayout) findViewById(R.id.rel_act_setting_clearcache);

        rel_share = (RelativeLayout) findViewById(R.id.rel_act_setting_share);

        rel_about = (RelativeLayout) findViewById(R.id.rel_act_setting_about);


        tv_version = (TextView) findViewById(R.id.text_act_setting_version);


        tv_signout = (TextView) findViewById(R.id.text_act_setting_signout);


        tv_cache = (TextView) findViewById(R.id.text_act_setting_cache);


        img_avater = (CircleImageView) findViewById(R.id.img_act_setting_avater);


        img_back = (ImageView) findViewById(R.id.img_titlebar_back);


        lin_userinfo = (LinearLayout) findViewById(R.id.lin_act_setting_contain_userinfo);


        tv_email = (TextView) findViewById(R.id.text_act_setting_email);


        tv_nick = (TextView) findViewById(R.id.text_act_setting_nick);


        tv_phone = (TextView) findViewById(R.id.text_act_setting_phone);

    }

    @Override
    public void initData() {
        this.provider = new ApiProvider(this, this);
        this.dbProvider = DBProvider.getinstance(this);
        this.layoutInflater = LayoutInflater.from(this);
        setStatuBar(R.color.color_statu_bar);
        // Alpha 255 makes the title bar background fully opaque.
        getTitleBar().getBackground().setAlpha(255);
    }

    @Override
    public void loadDataAndFillView() {

        // The same preference decides both whether the profile block and sign-out button are
        // visible and whether mUserInfo is loaded.
        boolean isLogin = PreferenceHelper.getBoolean("ISLOGIN", false);
        if (isLogin) {
            lin_userinfo.setVisibility(View.VISIBLE);
            tv_signout.setVisibility(View.VISIBLE);
            mUserInfo = ((MainApplication) getApplication()).getUserInfo();
        } else {
            lin_userinfo.setVisibility(View.GONE);
            tv_signout.setVisibility(View.GONE);
        }
        tv_version.setText("当前版本" + PackageHelper.getVersionName(this));
        // Cache size is the total size of Glide's photo cache folder, formatted for display. It is
        // measured once here and is not measured again after clearing.
        long size = FileHelper.getFolderSize(Glide.getPhotoCacheDir(this));
        String sizeString = FormatHelper.FormatFileSize(size);
        tv_cache.setText(sizeString);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Refreshes the profile rows every time the activity comes to the front, including on
        // return from the editors and the image picker opened below.
        fillUserinfo();
    }

    /**
     * Fills the nick, email, phone and avatar from mUserInfo when logged in, so it needs mUserInfo
     * to be non-null in that case. A null or empty email or phone shows the placeholder text
     * instead. The avatar loads the big icon URL and falls back to the default avatar.
     */
    private void fillUserinfo() {
        boolean isLogin = PreferenceHelper.getBoolean("ISLOGIN", false);
        if (isLogin) {
            tv_nick.setText(mUserInfo.getNick());
            if (mUserInfo.getEmail() != null && !mUserInfo.getEmail().equals("")) {
                tv_email.setText(mUserInfo.getEmail());
            } else {
                tv_email.setText("未填写");
            }
            if (mUserInfo.getPhone() != null && !mUserInfo.getPhone().equals("")) {
                tv_phone.setText(mUserInfo.getPhone());
            } else {
                tv_phone.setText("未填写");
            }
            ImageViewLoader.loadImageCircleImage(this, img_avater, mUserInfo.getPicsrc().getIconBigUrl(), R.mipmap.default_avatar);
        }
    }

    @Override
    public void initListener() {
        rel_share.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showShareDialog();
            }
        });
        rel_telphone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, TelphoneModifyActivity.class);
                startActivity(intent);
            }
        });
        rel_clearcache.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showDeleteImageCache();
            }
        });
        rel_nick.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, NickModifyActivity.class);
                startActivity(intent);
            }
        });
        rel_avatar.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the picker with the camera allowed and select mode 0. Request code 12345
                // must match the check in onActivityResult, which reads only the first selected
                // path.
                Intent intent = new Intent(SettingActivity.this, MultiImageSelectorActivity.class);
                intent.putExtra("show_camera", true);
                intent.putExtra("select_count_mode", 0);
                startActivityForResult(intent, 12345);
            }
        });
        rel_feedback.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, FeedBackActivity.class);
                startActivity(intent);
            }
        });
        rel_pwd.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, PwdModifyActivity.class);
                startActivity(intent);
            }
        });
        rel_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, EmailModifyActivity.class);
                startActivity(intent);
            }
        });
        rel_about.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(SettingActivity.this, CommonWebActivity.class);
                intent.putExtra("url", "http://newapi.appsite.example/h5/about");
                startActivity(intent);
            }
        });
        tv_signout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showsigout();
            }
        });
        img_back.setOnClickListener(backClick);
        tv_version.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The check runs asynchronously. Its progress dialog is closed in
                // handleActionFinish, and the result arrives in handleActionSuccess under
                // "checkUpdate".
                provider.checkUpdate();
                showProgressDialog("检查更新中");
            }
        });
    }

    @Override
    public void onActivityResult(
            int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Ignores cancelled picks, other request codes and a missing result intent.
        if (resultCode == RESULT_OK && requestCode == 12345 && data != null) {
            List<String> result = data.getExtras().getStringArrayList("select_result");
            String path = result.get(0);
            // Shows the chosen image at once, before the upload finishes, so the user sees the new
            // avatar immediately.
            ImageViewLoader.loadImageCircleImage(this, img_avater, path, R.mipmap.default_avatar);
            try {
                ImageUpLoader imageUpLoader = new ImageUpLoader(this);
                PhotoOperate photoOperate = new PhotoOperate(this);
                // Uploads a scaled copy of the file. Success arrives in handleActionSuccess as
                // action "image", and the progress dialog is closed in handleActionFinish.
                imageUpLoader.uploadImage(ApiProvider.HOST + "uploadpic", "image", photoOperate.scal(path));
                showProgressDialog("图片上传中...");
            } catch (Exception e) {
                e.printStackTrace();
                // If scaling or upload setup throws, the avatar is reloaded from the stored user,
                // which undoes the preview set above.
                fillUserinfo();
                showToast("图片上传失败");
            }
        }
    }

    /**
     * Asks for confirmation before clearing the image cache. Only the positive button deletes
     * anything, and tapping outside does not close the dialog.
     */
    public void showDeleteImageCache() {
        final MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setMessage("清除图片缓存？");
        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {
                        dialog.dismiss();
                        showProgressDialog("缓存清理中");
                        // The folder is cleared synchronously inside the click handler, so the
                        // progress dialog is shown and closed within the same call. The label is
                        // set to "0M" directly instead of measuring the folder again.
                        FileHelper.deleteFolderFile(Glide.getPhotoCacheDir(SettingActivity.this).getPath(), false);
                        dismissProgressDialog();
                        tv_cache.setText("0M");
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        dialog.dismiss();

                    }
                });
        MyDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Asks for confirmation, then signs the user out locally. Only the positive button changes any
     * state.
     */
    public void showsigout() {
        final MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setMessage("是否退出登录？");


        builder.setPositiveButton("确定",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog, int which) {

                        lin_userinfo.setVisibility(View.GONE);
                        tv_signout.setVisibility(View.GONE);
                        // The push alias is removed using the stored UID. This must happen before
                        // the UID preference is cleared two lines below, or an empty id would be
                        // passed.
                        MiPushClient.unsetAlias(getApplicationContext(), PreferenceHelper.getString("UID", ""),
                                null);
                        PreferenceHelper.putBoolean("ISLOGIN", false);// 设置登录为false
                        PreferenceHelper.putString("UID", "");// 清空用户ID
                        PreferenceHelper.putString("SESSIONID", "");
                        File dir = SettingActivity.this.getCacheDir();
                        // Removes the serialized user file in the app cache directory along with
                        // the preferences. The log lines print whether it exists before and after
                        // the delete.
                        File file = new File(dir, "user.model");
                        Log.e("file.exists() --  ", file.exists() + "");
                        file.delete();
                        Log.e("file.exists() --  ", file.exists() + "");
                        ((MainApplication) getApplication()).setUserInfo(null);
                        // Posts EventModify actions 1, 8 and 11 on the default EventBus for its
                        // subscribers, and clears the sign flag between the first and second post.
                        EventBus.getDefault().post(new EventModify().setEventAction(1));
                        ((MainApplication) getApplicationContext()).setHasSign(false);
                        EventBus.getDefault().post(new EventModify().setEventAction(8));
                        EventBus.getDefault().post(new EventModify().setEventAction(11));
                        dialog.dismiss();
                        SettingActivity.this.finish();
                    }
                });
        builder.setNegativeButton("取消",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(
                            DialogInterface dialog,
                            int which) {
                        dialog.dismiss();
                    }
                });
        MyDialog dialog = builder.create();
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * Closes the progress dialog opened for the avatar upload or the update check. Other actions
     * are left to the base class.
     */
    @Override
    public void handleActionFinish(String action, Object extra) {
        super.handleActionFinish(action, extra);
        if (action.equals("image")) {
            dismissProgressDialog();
        } else if (action.equals("checkUpdate")) {
            dismissProgressDialog();
        }
    }

    @Override
    public void handleActionSuccess(String action, Object extra) {
        super.handleActionSuccess(action, extra);
        // Upload reply: the JSON string's "picsrc" data is turned into a Pic, and its source is
        // sent to the server as the new logo.
        if (action.equals("image")) {
            String image = (String) extra;
            Gson gson = new MyGsonBuilder().createGson();
            modiftyPic = gson.fromJson(JsonResultHelper.getSuccessData(image, "picsrc"), Pic.class); // 将json字符串转换成Pic对象
            provider.modifyUesrLogo(modiftyPic.getPicsrc());
        } else if (action.equals("modifyUesrLogo")) {
            User user = ((MainApplication) getApplication()).getUserInfo();
            user.setPicsrc(modiftyPic);
            dbProvider.updateUser(user);
            EventBus.getDefault().post(new EventModify(2));

        } else if (action.equals("checkUpdate")) {
            UpdateMode updateMode = (UpdateMode) extra;
            // A new version exists only when hasnewversion is 1. A null result or any other value
            // shows the up-to-date toast.
            if (updateMode != null && updateMode.getHasnewversion() == 1) {
                showUpdate(updateMode);
            } else {
                showToast("已经是最新版本了");
            }
        }

    }

    /**
     * Builds the share dialog on the first call only, with a fixed title, image, text and a single
     * link used for QQ, WeChat and copy. Later calls reuse it.
     */
    public void showShareDialog() {
        if (shareDialog == null) {
            shareDialog = new ShareDialog(this);
            shareDialog.setTitle("酷酷跑游戏圈");
            shareDialog.setImageUrl("http://i.appsite.example/orig/70ea426da4c1662704c18ef123e7a459");
            shareDialog.setText("我在玩一个游戏社区酷酷跑，特好玩，推荐给你~");
            shareDialog.setQqUrl("http://www.appsite.example/wap/app");
            shareDialog.setWechatUrl("http://www.appsite.example/wap/app");
            shareDialog.setCopyUrl("http://www.appsite.example/wap/app");
            shareDialog.create(true);
        }
        shareDialog.show();
    }

    /**
     * Shows the update dialog with the release notes. Tapping update swaps the buttons for a
     * progress bar and downloads the package to a file named from the version code and name. When
     * the download completes, it opens the package installer for that file.
     */
    public void showUpdate(final UpdateMode updateMode) {
        final Dialog dialog = new Dialog(this, R.style.myDialogstyle);//创建Dialog并设置样式主题;
        dialog.show();
        View view = layoutInflater.inflate(R.layout.dialog_update, null);
        final TextView tv_update = (TextView) view.findViewById(R.id.text_dialog_update_update);
        final TextView tv_cancle = (TextView) view.findViewById(R.id.text_dialog_update_cancle);
        final TextView tv_message = (TextView) view.findViewById(R.id.text_dialog_update_message);
        final ProgressBar progressBar = (ProgressBar) view.findViewById(R.id.progressbar_dialog_update);
        tv_message.setText(updateMode.getUpdateinfo());
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    View v) {
                dialog.dismiss();
                // For a forced update, cancelling also sends the "action.finishactivity" broadcast
                // instead of only closing the dialog.
                if (updateMode.getIsforce() == 1) {
                    tv_cancle.setVisibility(View.GONE);
                    SettingActivity.this.sendBroadcast(new Intent("action.finishactivity"));
                }

            }
        });
        tv_update.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(
                    View v) {
                // Hides every control while downloading, so the dialog can only close through
                // completion, an empty URL, or the error path restoring the buttons.
                tv_update.setVisibility(View.GONE);
                tv_cancle.setVisibility(View.GONE);
                tv_message.setVisibility(View.GONE);
                progressBar.setVisibility(View.VISIBLE);
                // An empty download URL closes the dialog with a toast and starts nothing.
                if (updateMode.getDownloadurl().equals("")) {
                    showToast("下载地址为空");
                    dialog.dismiss();
                } else {
                    // Saves to Constants.GameDownloadPath plus
                    // "kkp_<versioncode>_<versionname>.apk" and requests progress callbacks up to
                    // 300 times. The id returned by start() is stored in downId for the listener
                    // checks.
                    downId = FileDownloader.getImpl().create(updateMode.getDownloadurl())
                            .setPath(Constants.GameDownloadPath + "kkp_" + updateMode.getVersioncode() + "_" + updateMode.getVersionname() + ".apk")
                            .setCallbackProgressTimes(300)
                            .setListener(new FileDownloadLargeFileListener() {
                                @Override
                                protected void pending(
                                        BaseDownloadTask task, long soFarBytes, long totalBytes) {

                                    // Checks the callback against downId so that another
                                    // download's callbacks do not move this bar.
                                    if (task.getDownloadId() == downId) {
                                        // The cast to float keeps the division from truncating to
                                        // 0. For example, 2,500,000 of 10,000,000 bytes gives
                                        // 0.25, which becomes progress 25.
                                        float donwFloat = (float) soFarBytes / totalBytes;
                                        progressBar.setProgress((int) (donwFloat * 100));
                                    }
                                }

                                @Override
                                protected void progress(
                                        BaseDownloadTask task, long soFarBytes, long totalBytes) {
                                    if (task.getDownloadId() == downId) {
                                        float donwFloat = (float) soFarBytes / totalBytes;
                                        progressBar.setProgress((int) (donwFloat * 100));
                                    }
                                }

                                @Override
                                protected void paused(
                                        BaseDownloadTask task, long soFarBytes, long totalBytes) {
                                    if (task.getDownloadId() == downId) {
                                        float donwFloat = (float) soFarBytes / totalBytes;
                                        progressBar.setProgress((int) (donwFloat * 100));
                                    }
                                }

                                // Left empty. Installation waits for completed, which runs on the
                                // UI side.
                                @Override
                                protected void blockComplete(
                                        BaseDownloadTask task) {
                                }

                                @Override
                                protected void completed(
                                        BaseDownloadTask task) {
                                    if (task.getDownloadId() == downId) {
                                        // Rebuilds the same path as setPath, so the file name
                                        // pattern must stay identical in all three places.
                                        boolean isexit = FileHelper.checkFileExists(Constants.GameDownloadPath, "kkp_" + updateMode.getVersioncode() + "_" + updateMode.getVersionname() + ".apk");
                                        if (isexit) {
                                            Intent intent = new Intent(Intent.ACTION_VIEW);
                                            // Sets FLAG_ACTIVITY_NEW_TASK on the intent, which
                                            // opens the downloaded file with the package-archive
                                            // MIME type so the system installer handles it.
                                            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                                            intent.setDataAndType(Uri.fromFile(new File(Constants.GameDownloadPath + "kkp_" + updateMode.getVersioncode() + "_" + updateMode.getVersionname() + ".apk"))
                                                    , "application/vnd.android.package-archive");
                                            startActivity(intent);
                                        } else {
                                            Toast.makeText(SettingActivity.this, "安装文件不存在",
                                                    Toast.LENGTH_LONG).show();
                                        }

                                    }
                                    // Closes the dialog after completion even when the file check
                                    // failed or the callback belonged to another task.
                                    dialog.dismiss();
                                }

                                @Override
                                protected void error(
                                        BaseDownloadTask task, Throwable e) {
                                    // Restores the message and both buttons so the user can retry
                                    // or cancel after a failed download.
                                    if (task.getDownloadId() == downId) {
                                        progressBar.setVisibility(View.GONE);
                                        tv_message.setVisibility(View.VISIBLE);
                                        tv_update.setVisibility(View.VISIBLE);
                                        tv_cancle.setVisibility(View.VISIBLE);
                                        showToast("下载失败");
                                    }
                                }

                                @Override
                                protected void warn(
                                        BaseDownloadTask task) {
                                }

                                // The int-sized overloads repeat the long-sized logic, so progress
                                // is drawn the same way whichever variant the library calls.
                                @Override
                                protected void pending(
                                        BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    if (task.getDownloadId() == downId) {
                                        float donwFloat = (float) soFarBytes / totalBytes;
                                        progressBar.setProgress((int) (donwFloat * 100));
                                    }
                                }

                                @Override
                                protected void progress(
                                        BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    if (task.getDownloadId() == downId) {
                                        float donwFloat = (float) soFarBytes / totalBytes;
                                        progressBar.setProgress((int) (donwFloat * 100));
                                    }
                                }

                                @Override
                                protected void paused(
                                        BaseDownloadTask task, int soFarBytes, int totalBytes) {
                                    if (task.getDownloadId() == downId) {
                                        float donwFloat = (float) soFarBytes / totalBytes;
                                        progressBar.setProgress((int) (donwFloat * 100));
                                    }
                                }
                            }).start();
                }
            }
        });
        // The content view is attached after show(). The click listeners above are bound to views
        // inside this layout.
        dialog.setContentView(view);//将布局设置给Dialog
        // Back and outside taps cannot close the dialog, so only the handlers above dismiss it.
        dialog.setCancelable(false);
        Window dialogWindow = dialog.getWindow();
        dialogWindow.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams lp = dialogWindow.getAttributes();
        lp.height = WindowManager.LayoutParams.WRAP_CONTENT;
        // The integer math multiplies first, so a 1080-pixel display gives 1080 * 4 / 5 = 864
        // pixels of dialog width.
        lp.width = getWindowManager().getDefaultDisplay().getWidth() * 4/5;
        dialogWindow.setAttributes(lp);
        dialogWindow.setWindowAnimations(R.style.dialogAmincenter);
    }
}
