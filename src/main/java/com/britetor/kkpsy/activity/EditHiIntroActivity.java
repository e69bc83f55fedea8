/*
 * Loads one forum by the id passed in the intent, shows its banner, logo, name, description and
 * topic, and lets the user change each of them before saving. Image picks (requests 44 and 55)
 * only store a local path in logoPath or bunnerPath, while text edits (requests 11, 22 and 33)
 * write straight into the loaded forum. Saving runs a chain through uploadInfo and
 * handleActionSuccess: the banner is uploaded first, then the logo, and each "image" result stores
 * the returned Pic and clears its path before uploadInfo is called again. When no path is left,
 * submitForum sends the forum, and its success closes the screen.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.gson.Gson;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.model.Forum;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.provider.ApiProvider;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.common.MyGsonBuilder;
import com.liu.mframe.helps.JsonResultHelper;
import com.liu.mframe.helps.PhotoOperate;
import com.liu.mframe.net.ImageUpLoader;
import com.liu.mframe.net.ImageViewLoader;

import java.util.ArrayList;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class EditHiIntroActivity extends BaseActivity implements View.OnClickListener {
    private View statusView;
    private RelativeLayout titlebarRelativeLayout;
    private ImageView backImageView;
    private TextView saveTextView;

    private ImageView avatarImageView;

    private TextView setBunnerBg;

    private ApiProvider provider;
    private int forumid;


    private ImageView bgImageView;
    private TextView nameTextView;
    private ImageView nameImageView;
    private TextView subTextView;
    private ImageView subImageView;
    private TextView manageTextView;
    private TextView themeTextView;

    private Forum forum;

    private String bunnerPath;
    private String logoPath;



    @Override
    public void initViewFromXML() {
        hideStatuBar();
        setContent(R.layout.activity_edit_hi_intro);

        statusView = getContentView().findViewById(R.id.view_act_edit_hi_intro_statubar);

        titlebarRelativeLayout = (RelativeLayout) getContentView().findViewById(R.id.rel_act_edit_hi_intro_titlebar);

        // 关闭按钮
        backImageView = (ImageView) titlebarRelativeLayout.findViewById(R.id.img_act_edit_hi_intro_back);
        // 保存按钮
        saveTextView = (TextView) titlebarRelativeLayout.findViewById(R.id.text_act_edit_hi_intro_save);

        // 更换背景
        setBunnerBg = (TextView) getContentView().findViewById(R.id.text_act_edit_hi_intro_edit_bg);

        // 背景图
        bgImageView = (ImageView) getContentView().findViewById(R.id.img_act_edit_hi_intro_bg);
        // 头像
        avatarImageView = (ImageView) getContentView().findViewById(R.id.img_act_edit_hi_intro_avatar);

        // 简介
        RelativeLayout introRelativeLayout = (RelativeLayout) getContentView().findViewById(R.id.rel_act_edit_hi_intro);
        // 名字
        nameTextView = (TextView) introRelativeLayout.findViewById(R.id.text_act_edit_hi_intro_name);
        // 名字修改箭头
        nameImageView = (ImageView) introRelativeLayout.findViewById(R.id.img_act_edit_hi_intro_name_arrow);
        // 介绍
        subTextView = (TextView) introRelativeLayout.findViewById(R.id.text_act_edit_hi_intro_sub);
        // 介绍修改箭头
        subImageView = (ImageView) introRelativeLayout.findViewById(R.id.img_act_edit_hi_intro_sub_arrow);

        // 主题
        themeTextView = (TextView) introRelativeLayout.findViewById(R.id.text_view_act_edit_hi_intro_toptic);

        manageTextView = (TextView) getContentView().findViewById(R.id.text_act_edit_hi_intro_manage);

        // On KitKat and above the status-bar spacer view is made visible above the title bar; on
        // older versions the title bar's padding is set to zero instead.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            statusView.setVisibility(View.VISIBLE);
        } else {
            titlebarRelativeLayout.setPadding(0, 0, 0, 0);
        }
    }

    @Override
    public void initData() {
        provider = new ApiProvider(this, this);

        Bundle bundle = getIntent().getExtras();
        // The extras must be present; getInt returns 0 when the "forumid" key is missing, and that
        // id is then used as is.
        forumid = bundle.getInt("forumid");
    }

    @Override
    public void loadDataAndFillView() {
        // The reply arrives as the "foruminfo" action in handleActionSuccess, which fills forum;
        // until then forum is null and saving is refused.
        provider.getForumInfo(forumid);
    }

    @Override
    public void initListener() {
        backImageView.setOnClickListener(backClick);

        manageTextView.setOnClickListener(this);
        nameTextView.setOnClickListener(this);
        nameImageView.setOnClickListener(this);
        subTextView.setOnClickListener(this);
        subImageView.setOnClickListener(this);
        saveTextView.setOnClickListener(this);
        avatarImageView.setOnClickListener(this);
        setBunnerBg.setOnClickListener(this);
        themeTextView.setOnClickListener(this);
    }



    /**
     * 上传图片，无图片则直接保存信息
     */
    private void uploadInfo() {
        // This method is entered again after every finished upload, so any open dialog is
        // dismissed before a new one is shown. Each call starts at most one upload, and the next
        // step follows from its "image" success.
        dismissProgressDialog();
        showProgressDialog("正在修改");

        ImageUpLoader upLoader = new ImageUpLoader(this);
        PhotoOperate operate = new PhotoOperate(this);

        // 上传背景
        if (!TextUtils.isEmpty(bunnerPath)) {
            // The banner file from bunnerPath is passed through operate.scal before upload. If
            // either call throws, the dialog closes and the chain stops with bunnerPath still set,
            // so the next save tries the banner again.
            try {
                upLoader.uploadImage(ApiProvider.HOST + "uploadpic", "image", operate.scal(bunnerPath));
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
                showToast("图片上传失败");
            }
        } else if (!TextUtils.isEmpty(logoPath)) {
            // The logo goes only after any banner upload is done; this call routes to the
            // "uploadLogo" branch of handleActionSuccess, which starts that upload. The base
            // handleActionSuccess also receives this call, with a null object.
            this.handleActionSuccess("uploadLogo", null);
        } else {
            // Reached once both paths are empty, either because nothing new was picked or because
            // both pictures have been uploaded.
            uploadToNet();
        }

    }

    /**
     * 信息提交
     */
    private void uploadToNet() {
        // Sends the whole loaded forum, including edits stored by onActivityResult; forum and both
        // of its pictures must be non-null here, or this throws a NullPointerException.
        provider.submitForum(forumid + "", forum.getName(), forum.getLogopicsrc().getPicsrc(),
                forum.getBannerpicsrc().getPicsrc(), forum.getDescription(), forum.getTag());
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);

        if (actionName.equals("foruminfo")) {
            // The action object is cast to Forum, and its nested getForum() result is what is kept
            // for later edits and the final submit.
            forum = ((Forum) object).getForum();

            ImageViewLoader.loadImage(this, bgImageView, forum.getBannerpicsrc().getMiddleUrl());
            ImageViewLoader.loadImage(this, avatarImageView, forum.getLogopicsrc().getUserLogoUrl());
            nameTextView.setText(forum.getName());
            subTextView.setText(forum.getDescription());
            themeTextView.setHint(TextUtils.isEmpty(forum.getTag()) ? "尚未设置主题" : forum.getTag());

        } else if ("image".equals(actionName)) {
            // 图片上传成功
            final String result = (String) object;
            final Gson gson = new MyGsonBuilder().createGson();

            // The picsrc part of the success data is parsed into a Pic with the app's Gson setup.
            Pic pic = gson.fromJson(JsonResultHelper.getSuccessData(result, "picsrc"), Pic.class);

            // The returned Pic is assigned by which path is still set, banner first, matching the
            // order in uploadInfo. Example: with both pictures picked, the first result goes to
            // the banner and clears bunnerPath; the second goes to the logo.
            if (!TextUtils.isEmpty(bunnerPath)) {
                forum.setBannerpicsrc(pic);
                bunnerPath = null;
            } else if(!TextUtils.isEmpty(logoPath)){
                forum.setLogopicsrc(pic);
                logoPath = null;
            }

            // Continues the chain: the next call uploads the logo or, if nothing is left, submits
            // the forum.
            uploadInfo();
        } else if ("uploadLogo".equals(actionName)) {
            // 上传头像
            ImageUpLoader upLoader = new ImageUpLoader(this);
            PhotoOperate operate = new PhotoOperate(this);

            // Same failure handling as the banner: the dialog closes, a toast shows, and logoPath
            // stays set for a later save.
            try {
                upLoader.uploadImage(ApiProvider.HOST + "uploadpic", "image", operate.scal(logoPath));
            } catch (Exception e) {
                e.printStackTrace();
                dismissProgressDialog();
                showToast("图片上传失败");
            }
        } else if ("submitForum".equals(actionName)) {
            // End of the save chain: close the dialog, confirm, and leave the screen.
            dismissProgressDialog();

            showToast("修改成功");

            finish();
        }

    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.img_act_edit_hi_intro_avatar:
                // logo变更
                Intent intent2 = new Intent(EditHiIntroActivity.this, MultiImageSelectorActivity.class);
                // Both pickers use select_count_mode 0, and only the first entry of the result
                // list is read in onActivityResult.
                intent2.putExtra("select_count_mode", 0);
                startActivityForResult(intent2, 44);
                break;

            case R.id.text_act_edit_hi_intro_edit_bg:
                // 背景变更
                Intent intent = new Intent(EditHiIntroActivity.this, MultiImageSelectorActivity.class);
                intent.putExtra("select_count_mode", 0);
                startActivityForResult(intent, 55);
                break;

            case R.id.text_act_edit_hi_intro_save: // 保存
                // Progress runs from here until "submitForum" succeeds or a picture fails.
                if (forum == null) {
                    showToast("信息加载中，请稍后");
                    break;
                }
                // Starts the chain with whatever pictures are pending; with none it submits the
                // text fields at once.
                uploadInfo();

                break;

            case R.id.text_act_edit_hi_intro_name:
            case R.id.img_act_edit_hi_intro_name_arrow:
                // 修改名称

                startActivityForResult(new Intent(EditHiIntroActivity.this,
                        ModifyNameAndSubActivity.class).putExtra("type", ModifyNameAndSubActivity.MODIFY_NAME), 11);
                break;

            case R.id.text_act_edit_hi_intro_sub:
            case R.id.img_act_edit_hi_intro_sub_arrow:
                // 修改介绍
                startActivityForResult(new Intent(EditHiIntroActivity.this,
                        ModifyNameAndSubActivity.class).putExtra("type", ModifyNameAndSubActivity.MODIFY_SUB), 22);
                break;

            case R.id.text_view_act_edit_hi_intro_toptic:
            case R.id.img_act_edit_hi_intro_theme_arrow:
                // 修改主题
                startActivityForResult(new Intent(EditHiIntroActivity.this,
                        ModifyNameAndSubActivity.class).putExtra("type", ModifyNameAndSubActivity.MODIFY_TOPTIC), 33);
                break;

            case R.id.text_act_edit_hi_intro_manage:
                Intent intentToMange = new Intent(EditHiIntroActivity.this, HiMemeberActivity.class);
                intentToMange.putExtra("forumid", forumid);
                startActivity(intentToMange);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Results are handled only when resultCode is not 0, the value of RESULT_CANCELED, and an
        // Intent came back.
        if (resultCode != 0 && data != null) {
            switch (requestCode) {
                case 44:
                    // 头像换了
                    ArrayList<String> list2 = data.getStringArrayListExtra("select_result");
                    // The path is only stored and previewed here; the upload happens when the user
                    // saves.
                    logoPath = list2.get(0);
                    ImageViewLoader.loadImage(this, avatarImageView, logoPath);
                    break;

                case 55:
                    // 背景换了
                    ArrayList<String> list = data.getStringArrayListExtra("select_result");
                    bunnerPath = list.get(0);
                    ImageViewLoader.loadImage(this, bgImageView, bunnerPath);
                    break;

                case 11:
                    // 名子变更
                    nameTextView.setText(data.getData().toString());
                    // Text results come back as the Intent's data Uri in string form. If forum has
                    // not loaded yet, only the view changes and the edit is not stored in forum,
                    // so it is not submitted.
                    if (forum != null) {
                        forum.setName(data.getData().toString());
                    }
                    break;

                case 22:
                    // 简介变更
                    subTextView.setText(data.getData().toString());
                    if (forum != null) {
                        forum.setDescription(data.getData().toString());
                    }
                    break;

                case 33:
                    // 主题变更
                    themeTextView.setText(data.getData().toString());
                    if (forum != null) {
                        forum.setTag(data.getData().toString());
                    }
                    break;
            }

        }

        super.onActivityResult(requestCode, resultCode, data);
    }
}
