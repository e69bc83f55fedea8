/*
 * Resets a forgotten password by phone number and SMS code. The get-code button sends the phone
 * number, the device IMEI and the value "2" to getPhonecode; its success disables the button and
 * starts a 60-second countdown driven by QCODE_TIME_MSG messages on mHandler, and messageHand
 * re-enables the button at the end. The reset button checks the fields and calls modifyPwdByPhone,
 * whose success closes the screen. Both requests show a progress dialog that handleActionFinish
 * closes.
 */
package com.britetor.kkpsy.activity;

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

public class ForgetPwdActivity extends BaseActivity {


    /**
     * The what code of each countdown tick posted to mHandler.
     */
    private static final int QCODE_TIME_MSG = 0x01;

    ImageView imgTitlebarBack;
    EditText editActForgeterPhone;
    EditText editTextVerify;
    TextView textViewGetVerify;
    EditText editTextForgetPassword;
    EditText editTextForgetPasswordRe;
    TextView textViewResetPassword;
    TextView textViewBackToLogin;
    private ApiProvider provider;
    /**
     * Seconds left on the get-code button; set to 60 on each successful code request and lowered
     * by one per tick.
     */
    private int QcodeTime= 60;
    private String imei;

    @Override
    public void initViewFromXML() {
        setContent(R.layout.activity_forgerpwd);
        setTitelBar(R.layout.titlebar_forgetpwd);
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT){
            setStatuBar(R.mipmap.regist_statu);
        }
    }

    @Override
    public void initData() {
        // The views are bound here rather than in initViewFromXML, and initListener uses them, so
        // these lookups must run before it.
        imgTitlebarBack = (ImageView) getTitleBar().findViewById(R.id.img_titlebar_back);
        editActForgeterPhone = (EditText) getContentView().findViewById(R.id.edit_act_forgeter_phone);
        editTextVerify = (EditText) getContentView().findViewById(R.id.edit_text_verify);
        textViewGetVerify = (TextView) getContentView().findViewById(R.id.text_view_get_verify);
        editTextForgetPassword = (EditText) getContentView().findViewById(R.id.edit_text_forget_password);
        editTextForgetPasswordRe = (EditText) getContentView().findViewById(R.id.edit_text_forget_password_re);
        textViewResetPassword = (TextView) getContentView().findViewById(R.id.text_view_reset_password);
        textViewBackToLogin = (TextView) getContentView().findViewById(R.id.text_view_back_to_login);
        provider = new ApiProvider(this,this);
        // getDeviceInfo is called here, before loadDataAndFillView reads getImei.
        TelephoneHelper.getDeviceInfo(this);
    }

    @Override
    public void loadDataAndFillView() {
        imei= TelephoneHelper.getImei();
    }

    @Override
    public void initListener() {
        textViewGetVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                String account = editActForgeterPhone.getText().toString();
                if(account==null|| account.equals("")){
                    showToast("手机号不能为空");
                }else{
                    // The dialog is shown after the request call and is closed in
                    // handleActionFinish whatever the outcome.
                    provider.getPhonecode(account,imei,"2");
                    showProgressDialog("获取短信验证码");
                }
            }
        });

        textViewResetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = editActForgeterPhone.getText().toString();
                String pwdsure = editTextForgetPasswordRe.getText().toString();
                String pwd = editTextForgetPassword.getText().toString();
                String verifycode = editTextVerify.getText().toString();
                // Checks run in order: phone, password, confirmation, match, then SMS code. The first
                // failure shows a toast and nothing is sent.
                if(phone==null|| phone.equals("")){
                    showToast("手机号不能为空");
                }else if(pwd==null|| pwd.equals("")){
                    showToast("密码不能为空");
                }else if(pwdsure==null||pwdsure.equals("")){
                    showToast("确认密码不能为空");
                }else if(!pwd.equals(pwdsure)){
                    showToast("两次密码输入不一致");
                }else if(verifycode==null||verifycode.equals("")){
                    showToast( "短信验证码不能为空");
                }else {
                    provider.modifyPwdByPhone(phone,verifycode,pwd);
                    showProgressDialog("修改密码中");
                }

            }
        });

        textViewGetVerify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String account = editActForgeterPhone.getText().toString();
                if(account==null|| account.equals("")){
                    showToast("手机号不能为空");
                }else{
                    provider.getPhonecode(account,imei,"2");
                    showProgressDialog("获取短信验证码");
                }
            }
        });
        imgTitlebarBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        textViewBackToLogin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    public void handleActionFinish(String funName, Object result) {
        super.handleActionFinish(funName, result);
        // Only these two actions opened a dialog here, so only they close it, on success or
        // failure alike.
        if(funName.equals("getPhonecode")||funName.equals("modifyPwdByPhone")){
            dismissProgressDialog();
        }
    }

    @Override
    public void handleActionError(String funName, Object result) {
        super.handleActionError(funName, result);
        if(funName.equals("getPhonecode")){
            // A failed code request leaves the button enabled so the user can ask again.
            textViewGetVerify.setEnabled(true);
        }
    }
    @Override
    public void handleActionSuccess(String funName, Object result) {
        super.handleActionSuccess(funName, result);
        if(funName.equals("modifyPwdByPhone")){
            showToast("密码修改成功！");
            finish();
        }else if(funName.equals("getPhonecode")){
            // The countdown starts only after the server accepts the request, with the first tick
            // one second later.
            textViewGetVerify.setText("60秒后重试");
            QcodeTime=60;
            textViewGetVerify.setEnabled(false);
            mHandler.sendEmptyMessageDelayed(QCODE_TIME_MSG, 1000);
        }
    }

    @Override
    protected void messageHand(Message msg) {
        super.messageHand(msg);
        // Each tick lowers QcodeTime by one and posts the next tick a second later until it
        // reaches 1. Trace: success sets 60; after 1 s the button shows 59, after 59 s it shows 1,
        // and the tick at 60 s shows the retry text and re-enables the button without posting
        // again.
        if(msg.what==QCODE_TIME_MSG){
            if(QcodeTime==1){
                textViewGetVerify.setText("重新获取");
                textViewGetVerify.setEnabled(true);
            }else {
                QcodeTime--;
                textViewGetVerify.setText(QcodeTime + "秒后重试");
                mHandler.sendEmptyMessageDelayed(QCODE_TIME_MSG, 1000);
            }
        }
        }

}
