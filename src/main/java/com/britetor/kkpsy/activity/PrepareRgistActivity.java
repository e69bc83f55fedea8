/*
 * Collects an avatar, nickname and sex, then passes them to RegisterActivity, optionally prefilled
 * from a WeChat or QQ third-party login. A picked or downloaded image is shown in the head view
 * and uploaded. Only the server path parsed in the upload success callback is kept, so the next
 * step refuses to proceed until that callback has arrived. Starting a third-party login sets
 * olsid, and the login success callback stores the returned user ID and token. These are forwarded
 * with the form data, while a cancelled login clears olsid so no auth extras are sent.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.google.gson.Gson;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.DownloadManager;
import com.britetor.kkpsy.model.Pic;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.provider.AuthLoginUtil;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.common.MyGsonBuilder;
import com.liu.mframe.helps.JsonResultHelper;
import com.liu.mframe.helps.PhotoOperate;
import com.liu.mframe.net.ImageUpLoader;
import com.liu.mframe.net.ImageViewLoader;

import java.io.File;
import java.util.List;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class PrepareRgistActivity extends BaseActivity implements View.OnClickListener, AuthLoginUtil.AuthLoginListener {

	private TextView textViewRegistNext;
	private ImageView imageViewRegistHead,imgTitlebarBack;

	private EditText editTextRegistNick;
	private RadioGroup radioGroupSex;
	/**
	 * Server-side avatar path from the upload response; it stays null until an upload succeeds,
	 * which blocks the next step.
	 */
	private String fileUrl;
	/**
	 * Local path of the image being shown and uploaded, from the gallery picker or from a file
	 * passed to LoadImageDoen.
	 */
	private String imageUrl;
	private View imageResgitGetWechatInfo, imageResgitGetQqInfo;

	
	/**
	 * When non-empty at the next step, the auth extras are added to the intent; cancel resets it
	 * to null.
	 */
	private String olsid;
	private String openId;

	private String token;

	@Override
	public void initViewFromXML() {
		setTitelBar(R.layout.titlebar_register);
		setContent(R.layout.activity_prepare_regist);
		getTitleBar().getBackground().setAlpha(255);
		getContentView().getBackground().setAlpha(255);
	}

	@Override
	public void initData() {
		imageResgitGetWechatInfo = getContentView().findViewById(R.id.image_view_regist_get_wechat_info);
		imageResgitGetQqInfo = getContentView().findViewById(R.id.image_view_regist_get_qq_info);
		imgTitlebarBack = (ImageView) getTitleBar().findViewById(R.id.img_titlebar_back);
		imageViewRegistHead = (ImageView) getContentView().findViewById(R.id.image_view_regist_head);
		editTextRegistNick = (EditText) getContentView().findViewById(R.id.edit_text_regist_nick);
		radioGroupSex = (RadioGroup) getContentView().findViewById(R.id.radio_group_sex);
		textViewRegistNext = (TextView) getContentView().findViewById(R.id.text_view_regist_next);

		if( Build.VERSION.SDK_INT >= 19 ){
			setStatuBar(R.mipmap.regist_statu);
		}
	}

	@Override
	public void loadDataAndFillView() {

	}

	@Override
	public void initListener() {
		getContentView().findViewById(R.id.linear_layout_go_login).setOnClickListener(this);
		textViewRegistNext.setOnClickListener(this);
		imageViewRegistHead.setOnClickListener(this);
		imgTitlebarBack.setOnClickListener(this);
		imageResgitGetWechatInfo.setOnClickListener(this);
		imageResgitGetQqInfo.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.img_titlebar_back:
		case R.id.linear_layout_go_login:
			finish();
			break;
		case R.id.image_view_regist_get_wechat_info:
			// The value is recorded before authLogin so that either listener outcome (cancel
			// clears it, success keeps it) applies to the provider just chosen.
			olsid = "4";
			AuthLoginUtil.authLogin(Wechat.NAME, this);
			break;
		case R.id.image_view_regist_head:
			// The same value is declared again in onActivityResult; both local constants must stay
			// equal or the picked image is ignored.
			final int REQUEST_IMAGE = 101;
			startActivityForResult(new Intent(this, MultiImageSelectorActivity.class).putExtra(
					"select_count_mode", 0),
					REQUEST_IMAGE);
			break;

		case R.id.text_view_regist_next:

			// Checks run in the order avatar, nickname, sex; the first failure shows its toast and
			// returns without leaving the screen.
			String imageHeadUrl = fileUrl;
			if (TextUtils.isEmpty(imageHeadUrl)) {
				showToast("请选择头像");
				return;
			}
			String nick = editTextRegistNick.getText().toString();
			if (TextUtils.isEmpty(nick)) {
				editTextRegistNick.requestFocus();
				showToast("请输入昵称");
				return;
			}
			// Length counts characters, so "abc" (3) is rejected and "abcd" (4) passes.
			if (nick.length() < 4) {
				editTextRegistNick.requestFocus();
				showToast("昵称长度要大于4");
				return;
			}

			// RadioGroup reports -1 when no button in the group is checked.
			int sexType = radioGroupSex.getCheckedRadioButtonId();
			if (sexType == -1) {
				showToast("请选择性别");
				return;
			}

			Intent intent = new Intent(this, RegisterActivity.class);
			// Auth extras go only while olsid is set; openId and token may still be null if the
			// login has not reported success yet.
			if(!TextUtils.isEmpty(olsid)){
				intent.putExtra("USER_KEY_OLS_ID", olsid);
				intent.putExtra("USER_KEY_AUTH", true);
				intent.putExtra("USER_KEY_OPEN_ID", openId);
				intent.putExtra("USER_KEY_TOKEN", token);
			}
			// The male button's ID maps to "男" and any other checked button maps to "女"; the
			// avatar is sent as the uploaded server path, not the local file.
			intent.putExtra("INTENT_KEY", nick)
					.putExtra("USER_SEX_KEY", sexType == R.id.radio_button_regist_male ? "男" : "女")
					.putExtra("HEADER_KEY", imageHeadUrl);
			startActivity(intent);
			finish();
			break;
		case R.id.image_view_regist_get_qq_info:
			olsid = "2";
			AuthLoginUtil.authLogin(QQ.NAME, this);
			break;
		default:
			break;
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent intent) {
		super.onActivityResult(requestCode, resultCode, intent);

		// Only a successful pick with request code 101 and a non-null intent is handled; the first
		// path in "select_result" becomes the image source.
		if (resultCode == RESULT_OK) {
			final int REQUEST_IMAGE = 101;
			if (requestCode == REQUEST_IMAGE) {
				if (intent != null) {
					List<String> list = intent.getExtras().getStringArrayList("select_result");
					imageUrl = list.get(0);
					uploadImage();
				}
			}
		}
	}

	private void uploadImage() {
		// The local image is shown in the circular head view right away, before the upload outcome
		// is known.
		ImageViewLoader.loadImageCircleImage(this, imageViewRegistHead, imageUrl, R.mipmap.default_avatar);

		ImageUpLoader imageUpLoader;
		try {
			imageUpLoader = new ImageUpLoader(this);

			PhotoOperate photoOperate = new PhotoOperate(this);

			// The image goes through PhotoOperate.scal before upload; any exception while building
			// or starting the upload shows the retry toast instead of the progress dialog.
			imageUpLoader.uploadImage(ApiProvider.HOST + "uploadpic", "image", photoOperate.scal(imageUrl));
			showProgressDialog("图片上传中...");
		} catch (Exception e) {
			e.printStackTrace();
			showToast("头像上传失败,请重试");
		}
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		// The dialog is dismissed on every success callback, whatever the action name.
		dismissProgressDialog();
		if (actionName.equals("image")) {
			String result = (String) object;
			MyGsonBuilder builder = new MyGsonBuilder();
			Gson gson = builder.createGson();
			Pic pic = gson.fromJson(JsonResultHelper.getSuccessData(result, "picsrc"), Pic.class);
			// This is the only place fileUrl is set, from the "picsrc" field of the success data.
			fileUrl = pic.getPicsrc();
		}
	}

	@Override
	public void handleActionError(String actionName, Object object) {
		super.handleActionError(actionName, object);
		dismissProgressDialog();
		if (actionName.equals("image")) {
			showToast("头像上传失败,请重试");
		}
	}

	@Override
	public void cancle() {
		// Clearing olsid keeps the next step from sending auth extras for a login that never
		// finished.
		olsid = null;
	}

	@Override
	public void success(final String userId, final String userName, final String sex, final String token, final String logo) {
		// 将第三方头像下载到本地,下载完成后用其填充头像区域
		DownloadManager.downImage(logo, this);
		
		// View changes are posted so they run on the UI thread whichever thread delivers the login
		// result; sex "f" or "m" checks the matching button, any other value leaves the group
		// unchanged, and a non-empty name is trimmed into the nickname field.
		runOnUiThread(new Runnable() {
			
			@Override
			public void run() {
				if ("f".equals(sex)) {
					radioGroupSex.check(R.id.radio_button_regist_femal);
				} else if ("m".equals(sex)) {
					radioGroupSex.check(R.id.radio_button_regist_male);
				}
				if (!TextUtils.isEmpty(userName)) {
					editTextRegistNick.setText(userName.trim());
				}
			}
		});
		
		this.token = token;
		this.openId = userId;
	}

	/**
	 * Makes the given file the image source and runs the same show-and-upload path as a gallery
	 * pick, then sets the head view again with a different placeholder.
	 */
	public void LoadImageDoen(File file) {
		imageUrl = file.getPath();
		uploadImage();
		ImageViewLoader.loadImageCircleImage(PrepareRgistActivity.this, imageViewRegistHead, imageUrl,
				R.drawable.selector_prepare_regist_head_btn);
	}

}
