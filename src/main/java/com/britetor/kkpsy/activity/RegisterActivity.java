/*
 * Registers a new account from a phone number, password and SMS code. Intent extras read in
 * initData choose between a plain registration and one that also carries third-party login data
 * (openId, olsid, token); nickname, sex and head image are passed either way. Both the code
 * request and the registration go through ApiProvider. Their results come back by action name,
 * "getPhonecode" or "register", to the handleAction callbacks. A successful code request starts a
 * one-second handler loop in messageHand that counts the resend button down from 60 and then
 * enables it again.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Message;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.provider.ApiProvider;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.TelephoneHelper;

public class RegisterActivity extends BaseActivity {
    private ImageView img_back;//返回按钮
    private TextView tv_last;

    private TextView tv_register, verifyCode;//注册按钮/获取验证码
    private EditText ed_pcode, ed_phone;//手机验证码/手机号
    private TextView ed_password;//密码
    private ApiProvider provider;
    private String imei;
    /**
     * Set from the USER_KEY_AUTH extra and false when that extra is absent; it chooses which
     * register overload the submit button calls.
     */
    private boolean isAuth;
    /**
     * Seconds left before another code may be requested. It is reset to 60 on each successful code
     * request and lowered by messageHand.
     */
    private int QcodeTime = 60;
    private String userNick, userSex, headPath, openId, olsid, token;//授权登录时传入的信息

    @Override
    public void initViewFromXML() {
        setContent(R.layout.activity_register);
        setTitelBar(R.layout.titlebar_register);

        this.ed_pcode = (EditText) findViewById(R.id.edit_act_register_pcode);
        this.ed_phone = (EditText) findViewById(R.id.edit_act_register_phone);
        this.ed_password = (TextView) findViewById(R.id.edit_text_regist_password);
        this.tv_register = (TextView) findViewById(R.id.tv_regist);
        this.verifyCode = (TextView) findViewById(R.id.img_act_register_pcode);
        this.img_back = (ImageView) findViewById(R.id.img_titlebar_back);
        this.tv_last = (TextView) findViewById(R.id.text_act_register_last);

        if (Build.VERSION.SDK_INT >= 19) {
            setStatuBar(R.mipmap.regist_statu);
        }
    }

    /**
     * Message id of the resend countdown tick posted on mHandler.
     */
    private static final int QCODE_TIME_MSG = 1;

    @Override
    protected void messageHand(Message msg) {
        super.messageHand(msg);
        // One tick per second: above 1 the count drops and the next tick is posted; at 1 the loop
        // ends and the button is enabled again. Starting from 60, the label runs from 59 down to 1
        // over 59 seconds, and the button comes back at the 60th second.
        if (msg.what == QCODE_TIME_MSG) {
            if (QcodeTime == 1) {
                verifyCode.setText("重新获取");
                verifyCode.setEnabled(true);
            } else {
                QcodeTime--;
                verifyCode.setText(QcodeTime + "秒后重试");
                mHandler.sendEmptyMessageDelayed(QCODE_TIME_MSG, 1000);
            }
        }
    }

    @Override
    public void initData() {
        provider = new ApiProvider(this, this);

        TelephoneHelper.getDeviceInfo(this);//初始化
        Intent intent = getIntent();
        this.userNick = intent.getStringExtra("INTENT_KEY");
        this.userSex = intent.getStringExtra("USER_SEX_KEY");
        this.headPath = intent.getStringExtra("HEADER_KEY");
        this.isAuth = intent.getBooleanExtra("USER_KEY_AUTH", false);
        this.openId = intent.getStringExtra("USER_KEY_OPEN_ID");
        this.olsid = intent.getStringExtra("USER_KEY_OLS_ID");
        this.token = intent.getStringExtra("USER_KEY_TOKEN");

        if (Build.VERSION.SDK_INT >= 19)
            setStatuBar(R.mipmap.regist_statu);
    }

    @Override
    public void loadDataAndFillView() {
        // Read once here and sent with every code request.
        imei = TelephoneHelper.getImei();
    }

    @Override
    public void initListener() {

        this.tv_last.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //注册
        this.tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = ed_phone.getText().toString();
                String pswd = ed_password.getText().toString();
                String verifyCode = ed_pcode.getText().toString();

                // The phone number is not checked on submit; only the password and the code must
                // be non-empty.
                if (pswd == null || pswd.equals("")) {
                    showToast("密码不能为空");
                    return;
                }
                if (verifyCode == null || verifyCode.equals("")) {
                    showToast("短信验证码不能为空");
                    return;
                }
                // Sex becomes "1" only for exactly "男"; any other value, null included, becomes
                // "2". The auth branch sends openId, olsid and token on top of the same fields.
                if (!isAuth)
                    provider.register(phoneNum, pswd, verifyCode, userNick, "男".equals(userSex) ? "1" : "2", headPath);
                else
                    provider.register(phoneNum, pswd, verifyCode, userNick, "男".equals(userSex) ? "1" : "2", headPath, openId, olsid, token);
                // Closed in handleActionFinish when the "register" action ends.
                showProgressDialog("注册中");
            }
        });

        this.verifyCode.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phoneNum = ed_phone.getText().toString();
                String code = ed_pcode.getText().toString();
                // The button is not disabled here, only when the request succeeds.
                if (phoneNum == null || phoneNum.equals("")) {
                    showToast("手机号不能为空");
                    return;
                }
                provider.getPhonecode(phoneNum, imei, "1");
                showProgressDialog("获取短信验证码");
            }
        });

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });

        //返回登录
        findViewById(R.id.linear_layout_go_login).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
    }

    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        // Both requests open a progress dialog when sent, so either one finishing closes it.
        if (actionName.equals("getPhonecode") || actionName.equals("register")) {
            dismissProgressDialog();
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        // A failed code request enables the resend button again, so the user can retry without
        // waiting out a countdown.
        if (actionName.equals("getPhonecode")) {
            verifyCode.setEnabled(true);
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        // On success the screen closes and control returns to the screen that started it.
        if (actionName.equals("register")) {
            showToast("注册成功！");
            finish();
        } else if (actionName.equals("getPhonecode")) {
            verifyCode.setText("60秒后重试");
            // Resetting to 60 before the first tick is posted makes messageHand count a full
            // minute again, even though an earlier countdown left the value at 1.
            QcodeTime = 60;
            verifyCode.setEnabled(false);
            mHandler.sendEmptyMessageDelayed(QCODE_TIME_MSG, 1000);
        }
    }
}
