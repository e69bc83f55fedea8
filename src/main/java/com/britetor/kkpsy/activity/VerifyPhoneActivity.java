/*
 * Confirms, by SMS code, the phone number passed in the intent extra "phone". Tapping the code
 * label requests a code together with the device IMEI. A successful request starts a 60-second
 * countdown driven by delayed handler messages, and the label stays disabled until the countdown
 * ends. Submitting sends the typed code, and a successful verifyPhone result closes the screen
 * with RESULT_OK for the caller.
 */
package com.britetor.kkpsy.activity;

import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.provider.ApiProvider;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.TelephoneHelper;

/**
 * 手机号验证页面
 * 
 */
public class VerifyPhoneActivity extends BaseActivity {
	private ImageView backImageView;
	private EditText codeEditText;
	private TextView codeTextView, titleTextView, phoneTextView,
			submitTextView;
	private ImageView codeImageView;
	private ApiProvider provider;
	private String telphone;
	private String imei;
	/**
	 * Handler message for one countdown tick, sent once a second.
	 */
	private static final int QCODE_TIME_MSG = 1;
	/**
	 * Seconds left before another code may be requested; set to 60 on each successful request.
	 */
	private int QcodeTime = 60;

	@Override
	public void initViewFromXML() {
		setStatuBar(R.color.color_statu_bar);
		setTitelBar(R.layout.titlebar_back_common);
		setContent(R.layout.activity_verify_phone);
		backImageView = (ImageView) getTitleBar().findViewById(
				R.id.img_titlebar_back_common_back);
		titleTextView = (TextView) getTitleBar().findViewById(
				R.id.text_titlebar_back_common_title);
		phoneTextView = (TextView) getContentView().findViewById(
				R.id.text_act_verify_phone);
		codeEditText = (EditText) getContentView().findViewById(
				R.id.edit_act_verify_phone_code);
		codeImageView = (ImageView) getContentView().findViewById(
				R.id.img_act_verify_phone_code);
		codeTextView = (TextView) getContentView().findViewById(
				R.id.text_act_verify_phone_code);
		submitTextView = (TextView) getContentView().findViewById(
				R.id.text_act_verify_phone_submit);
	}

	@Override
	public void initData() {
		telphone = this.getIntent().getStringExtra("phone");
		provider = new ApiProvider(this, this);
		TelephoneHelper.getDeviceInfo(this);
		imei = TelephoneHelper.getImei();
	}

	@Override
	public void loadDataAndFillView() {
		titleTextView.setText("验证手机号");
		phoneTextView.setText(telphone);
	}

	@Override
	public void initListener() {
		backImageView.setOnClickListener(backClick);
		codeTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The label is not disabled here. A successful request disables it and an error
				// sets it enabled again in handleActionError.
				showProgressDialog("获取短信验证码");
				provider.getPhonecode(telphone, imei, "5");
			}
		});

		codeEditText.addTextChangedListener(new TextWatcher() {
			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				String text = s.toString();
				// The clear icon is shown only while the code box has text.
				if (TextUtils.isEmpty(text)) {
					codeImageView.setVisibility(View.INVISIBLE);
				} else {
					codeImageView.setVisibility(View.VISIBLE);
				}
			}
		});

		submitTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String verifycode = codeEditText.getText().toString();
				// An empty code is rejected locally and no request is sent.
				if (TextUtils.isEmpty(verifycode)) {
					showToast("短信验证码不能为空");
				} else {
					showProgressDialog("正在提交验证信息");
					provider.verifyPhone(telphone, verifycode);
				}
			}
		});

		codeImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				codeEditText.setText("");
			}
		});
	}

	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
		// Every finished action closes the progress dialog, whether it succeeded or failed, so
		// each request opened with showProgressDialog gets it dismissed here.
		dismissProgressDialog();
	}

	@Override
	public void handleActionError(String actionName, Object object) {
		super.handleActionError(actionName, object);
		if (actionName.equals("getPhonecode")) {
			codeTextView.setEnabled(true);
		}
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if ("getPhonecode".equals(actionName)) {
			codeTextView.setText("60秒后重试");
			QcodeTime = 60;
			codeTextView.setEnabled(false);
			// The first tick comes one second after the code is sent; each later tick posts the
			// next.
			mHandler.sendEmptyMessageDelayed(QCODE_TIME_MSG, 1000);
		} else if ("verifyPhone".equals(actionName)) {
			setResult(RESULT_OK);
			finish();
		}
	}

	@Override
	protected void messageHand(Message msg) {
		super.messageHand(msg);
		if (msg.what == QCODE_TIME_MSG) {
			// Starting from 60, each tick lowers the count and shows it, so the label reads 59
			// down to 1 over 59 ticks. The 60th tick sees 1, restores the label and posts no
			// further tick, about 60 seconds after the code was sent.
			if (QcodeTime == 1) {
				codeTextView.setText("重新获取");
				codeTextView.setEnabled(true);
			} else {
				QcodeTime--;
				codeTextView.setText(QcodeTime + "秒后重试");
				mHandler.sendEmptyMessageDelayed(QCODE_TIME_MSG, 1000);
			}
		}
	}
}
