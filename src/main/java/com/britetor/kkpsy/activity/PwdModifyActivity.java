/*
 * Lets the user change their password: the button reads the old, new and confirmation fields,
 * validates them locally, and only then calls ApiProvider.modifyPwd. The screen closes after the
 * "modifyPwd" success callback.
 */
package com.britetor.kkpsy.activity;

import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.provider.ApiProvider;
import com.liu.mframe.base.BaseActivity;

public class PwdModifyActivity extends BaseActivity {

	private EditText ed_new;
	private EditText ed_newsure;
	private EditText ed_old;
	private TextView tv_modify;
	private ImageView img_back;
	private ApiProvider provider;

	@Override
	public void initViewFromXML() {
		setContent(R.layout.activity_pwdmodify);
		setTitelBar(R.layout.titlebar_pwdmodify);
		ed_new = (EditText) findViewById(R.id.edit_act_modifypwd_new);
		ed_newsure = (EditText) findViewById(R.id.edit_act_modifypwd_confirm);
		ed_old = (EditText) findViewById(R.id.edit_act_modifypwd_old);
		tv_modify = (TextView) findViewById(R.id.text_act_modifypwd);
		img_back = (ImageView) findViewById(R.id.img_titlebar_back);
	}

	@Override
	public void initData() {
		provider = new ApiProvider(this, this);
	}

	@Override
	public void loadDataAndFillView() {

	}

	@Override
	public void initListener() {
		tv_modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				String oldpwd = ed_old.getText().toString();
				String newpwd = ed_new.getText().toString();
				String surepwd = ed_newsure.getText().toString();
				// Checks run in the order old, new, confirmation, then equality; the first failure
				// shows its toast and sends nothing, e.g. new "a1" with confirmation "a2" stops at
				// the mismatch.
				if(oldpwd.equals("") || oldpwd == null){
					PwdModifyActivity.this.showToast("旧密码不能为空");
				}else if(newpwd.equals("") || newpwd == null){
					PwdModifyActivity.this.showToast("新密码不能为空");
				}else if(surepwd.equals("") || surepwd == null){
					PwdModifyActivity.this.showToast("确认密码不能为空");
				}else if(!surepwd.equals(newpwd)){
					PwdModifyActivity.this.showToast("两次密码不一致");
				}else{
					provider.modifyPwd(oldpwd,newpwd);
				}

			}
		});
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				finish();
			}
		});
	}

	@Override
	public void handleActionSuccess(String actionName, Object obj) {
		super.handleActionSuccess(actionName, obj);
		// On success a toast is shown and the screen finishes; other outcomes fall to the base
		// class with the fields left filled in.
		if(actionName.equals("modifyPwd")){
			showToast("密码修改成功");
			finish();
		}
	}
}
