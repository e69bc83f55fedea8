/*
 * Lets the user edit their nickname. The field is filled from the cached User in MainApplication,
 * the input is checked locally, and only text that passes is sent with ApiProvider.modifyNick. On
 * the "modifyNick" success callback, the same text is written into the cached User, saved through
 * DBProvider and announced with an EventModify on the default EventBus before the screen closes.
 */
package com.britetor.kkpsy.activity;

import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.MainApplication;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.provider.DBProvider;
import com.liu.mframe.base.BaseActivity;

import java.util.regex.Matcher;
import java.util.regex.Pattern;

import org.greenrobot.eventbus.EventBus;

public class NickModifyActivity extends BaseActivity{
	
	private EditText ed_nick;
	private ImageView img_cancle;
	private TextView tv_modify;
	private ImageView img_back;

	private ApiProvider provider;
	/**
	 * Holds the text last submitted, so handleActionSuccess stores exactly what was sent rather
	 * than rereading the field.
	 */
	private String nick;
	private DBProvider dbProvider;
	
	@Override
	public void initViewFromXML() {
		setContent(R.layout.activity_nickmodify);
		setTitelBar(R.layout.titlebar_nickmodify);

		ed_nick = (EditText) findViewById(R.id.edit_act_modifynick);
		img_cancle = (ImageView) findViewById(R.id.image_act_modifynick);
		tv_modify = (TextView) findViewById(R.id.text_act_modifynick);
		img_back = (ImageView) findViewById(R.id.img_titlebar_back);
	}

	@Override
	public void initData() {
		provider = new ApiProvider(this, this);
		dbProvider = DBProvider.getinstance(this);

		User userInfo = ((MainApplication) getApplication()).getUserInfo();
		// Depends on ed_nick having been found in initViewFromXML.
		ed_nick.setText(userInfo.getNick());
	}

	@Override
	public void loadDataAndFillView() {

	}

	@Override
	public void initListener() {
		tv_modify.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				nick = ed_nick.getText().toString();
				if(TextUtils.isEmpty(nick)){
					showToast("昵称不能为空");
				}else {
					char[] chars = nick.toCharArray();
					// ASCII and half-width characters count as 1, all others as 2
					int len = 0;
					for (int i = 0; i < chars.length; i++) {
						char c = chars[i];
						if ((c >= 0x0001 && c <= 0x007E)
								|| (0xff60 <= c && c <= 0xff9f)) {
							len++;
						} else {
							len+=2;
						}
					}
					if(len>16||len<4){
						showToast("4-16个字符，支持中文、数字、字母、不能为纯数字");
					}else {
						// Allows only CJK ideographs U+4E00 to U+9FFF, ASCII letters, digits, dot,
						// underscore and hyphen. The second test then rejects text made only of
						// digits, such as "123456", even though its length passes.
						Pattern pattern = Pattern.compile("^[\\u4E00-\\u9FFFA-Za-z0-9\\._-]{1,}$");
						Matcher matcher = pattern.matcher(nick);
						boolean b = matcher.matches();
						if(b==false||nick.matches("[0-9]+")){
							showToast("4-16个字符，支持中文、数字、字母、不能为纯数字");
						}else {
							showProgressDialog("正在提交修改信息");
							provider.modifyNick(nick);
						}
					}
				}
			}
		});
		img_cancle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ed_nick.setText("");
			}
		});
		img_back.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}

	@Override
	public void handleActionFinish(String actionName, Object object) {
		super.handleActionFinish(actionName, object);
		// Dismissed for every finished action, which covers both success and failure of
		// modifyNick.
		dismissProgressDialog();
	}

	@Override
	public void handleActionSuccess(String actionName, Object object) {
		super.handleActionSuccess(actionName, object);
		if(actionName.equals("modifyNick")){
			showToast("昵称修改成功");
			User userInfo = ((MainApplication) getApplication()).getUserInfo();
			userInfo.setNick(nick);
			dbProvider.updateUser(userInfo);
			EventBus.getDefault().post(new EventModify(2));
			finish();
		}
	}
}
