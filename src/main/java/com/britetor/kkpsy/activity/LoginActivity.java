/*
 * Runs the login screen, which takes an account and password or starts a WeChat or QQ
 * authorization, and sends the result to the server through ApiProvider. Setup is split across the
 * initViewFromXML, initData, loadDataAndFillView and initListener overrides, and the click
 * handlers depend on apiProvider and layoutInflater having been created in initData. Server
 * replies come back through handleActionSuccess and handleActionFinish, keyed by action name. A
 * successful login stores the session in preferences, the application object and the local
 * database, posts events, and closes the screen with RESULT_OK. The forgot-password path chains
 * two dialogs, leading either to a phone reset screen or to a reset email request.
 */
package com.britetor.kkpsy.activity;

import android.content.Intent;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.sharesdk.tencent.qq.QQ;
import cn.sharesdk.wechat.friends.Wechat;

import com.britetor.kkpsy.MainApplication;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.provider.AuthLoginUtil;
import com.britetor.kkpsy.provider.DBProvider;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.PreferenceHelper;
import com.liu.mframe.view.MyDialog;
import com.xiaomi.mipush.sdk.MiPushClient;

import org.greenrobot.eventbus.EventBus;

/**
 * The activity is its own click listener for the two third-party icons and also the
 * AuthLoginListener that receives the authorization result, so onClick and success share the olsid
 * field.
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener, AuthLoginUtil.AuthLoginListener{

    //登陆页面
    private EditText ed_username;
    private EditText ed_pwd;
    private ImageView img_back;
    private ImageView imageViewLoginGetWechatInfo;
    private ImageView imageViewLoginGetQqInfo;
    private LinearLayout linearLayoutLoginForgetPassword;

    private TextView tv_login,tv_register;

    private ApiProvider apiProvider;
    private DBProvider dbProvider;

    private LayoutInflater layoutInflater;
    /**
     * Set in onClick just before authorization starts and read in success, so it carries the
     * chosen provider code ("4" for the WeChat icon, "2" otherwise) across the asynchronous
     * callback; it is null until an icon is tapped.
     */
    private  String olsid;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public void initViewFromXML() {
        setContent(R.layout.activity_login);
        setTitelBar(R.layout.titlebar_login);
        // 255 is the maximum alpha, so the title bar and content backgrounds are both drawn fully
        // opaque.
        getTitleBar().getBackground().setAlpha(255);
        getContentView().getBackground().setAlpha(255);

        ed_pwd = (EditText) findViewById(R.id.edit_act_login_pwd);
        ed_username = (EditText) findViewById(R.id.edit_act_login_username);
        imageViewLoginGetWechatInfo = (ImageView) findViewById(R.id.image_view_login_get_wechat_info);
        imageViewLoginGetQqInfo= (ImageView) findViewById(R.id.image_view_login_get_qq_info);
        tv_login = (TextView) findViewById(R.id.text_act_login_longin);
        tv_register = (TextView) findViewById(R.id.text_act_login_register);
        linearLayoutLoginForgetPassword = (LinearLayout) findViewById(R.id.lineanr_layout_login_forget_password);
        img_back = (ImageView) findViewById(R.id.img_titlebar_back);

    }

    @Override
    public void initData() {
        apiProvider = new ApiProvider(this,this);
        dbProvider = DBProvider.getinstance(this);
        layoutInflater = LayoutInflater.from(this);
        // The status bar image is set only on API 19 and later; older devices keep their default
        // bar.
        if (Build.VERSION.SDK_INT>=Build.VERSION_CODES.KITKAT) {
            setStatuBar(R.mipmap.regist_statu);
        }
    }

    @Override
    public void loadDataAndFillView() {

        // The keyboard is requested for the username field 200 ms later through mHandler, not
        // immediately during setup.
        mHandler.postDelayed(new Runnable() {
            @Override
            public void run() {
                showKeyboard(ed_username);
            }
        },200L);

    }

    @Override
    public void initListener() {
        tv_login.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Editable.toString never returns null, so only the empty checks matter here; an
                // empty account or password stops with a toast before any request is sent.
                String email = ed_username.getText().toString();
                String pwd = ed_pwd.getText().toString();
                if (email==null||email.equals("")){
                    showToast("账号不能为空");
                    return;
                }
                if (pwd==null||pwd.equals("")){
                    showToast("密码不能为空");
                    return;
                }
                // The progress dialog opened here is dismissed in handleActionFinish.
                showProgressDialog("正在加载数据");
                // The reply comes back asynchronously under the action name "login", which
                // handleActionSuccess checks for.
                apiProvider.login(email,pwd,"0");
            }
        });
        linearLayoutLoginForgetPassword.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                showForgetPwd();
            }
        });
        tv_register.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(LoginActivity.this,PrepareRgistActivity.class);
                startActivity(intent);
            }
        });
        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both icons share the activity's own onClick, which tells them apart by view id.
        imageViewLoginGetWechatInfo.setOnClickListener(this);
        imageViewLoginGetQqInfo.setOnClickListener(this);
    }

    /**
     * Second step of the email reset path, opened from showForgetPwd. Send rejects an empty
     * address with a toast, then closes the dialog and asks the server for a reset link; the
     * success toast appears under the action "sendModifyPasswdEmail". Tapping outside does not
     * close the dialog.
     */
    private void showForgetPwdEmail(){
        MyDialog.Builder builder = new MyDialog.Builder(this);
        builder.setTitle("发送确定邮箱");
        View view = layoutInflater.inflate(R.layout.dialog_pwdemail,null);
        builder.setContentView(view);
        final MyDialog dialog= builder.create();
        final EditText editText = (EditText) view.findViewById(R.id.edit_dialog_emailpwd);
        final TextView tv_send = (TextView) view.findViewById(R.id.text_dialog_emailpwd_send);
        TextView tv_cancle = (TextView) view.findViewById(R.id.text_dialog_emailpwd_cancle);
        tv_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        tv_send.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String emal = editText.getText().toString();
                if(emal==null||emal.equals("")){
                    showToast("邮箱不能为空");
                    return;
                }
                dialog.dismiss();
                apiProvider.sendModifyPasswdEmail(emal);
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }

    /**
     * First forgot-password dialog. The phone option closes it and opens ForgetPwdActivity, and
     * the email option closes it and opens showForgetPwdEmail. Taps outside are ignored.
     */
    private void showForgetPwd(){
        MyDialog.Builder builder = new MyDialog.Builder(this);
        View view = layoutInflater.inflate(R.layout.dialog_forgetpwd,null);
        builder.setContentView(view);
        final MyDialog dialog= builder.create();
        TextView tv_phone = (TextView) view.findViewById(R.id.text_dialog_forget_phone);
        TextView tv_email = (TextView) view.findViewById(R.id.text_dialog_forget_email);
        tv_phone.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                Intent intent = new Intent(LoginActivity.this,ForgetPwdActivity.class);
                startActivity(intent);
            }
        });
        tv_email.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                showForgetPwdEmail();
            }
        });
        dialog.setCanceledOnTouchOutside(false);
        dialog.show();
    }


    /**
     * The progress dialog is dismissed for every action name, so it closes after both success and
     * error replies.
     */
    @Override
    public void handleActionFinish(String actionName, Object object) {
        super.handleActionFinish(actionName, object);
        dismissProgressDialog();
    }
    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        // On login, the session id, uid and login flag are written to preferences before the
        // application, database and event updates below.
        if (actionName.equals("login")){
            User userInfo= (User) object;
                PreferenceHelper.putString("SESSIONID",userInfo.getSessionid());
                PreferenceHelper.putString("UID",userInfo.getUid());
                PreferenceHelper.putBoolean("ISLOGIN",true);
            if (userInfo!=null){
                ((MainApplication) getApplication()).setUserInfo(userInfo);
                //存储用户信息
                dbProvider.addUser(userInfo);
                // Posts EventModify with action code 0. The push alias set next reads the UID that
                // was just stored in preferences, so it must come after the putString calls.
                EventBus.getDefault().post(new EventModify().setEventAction(0));
                //绑定推送信息
                MiPushClient.setAlias(getApplicationContext(),PreferenceHelper.getString("UID",""),null);
                // A second event, action code 11, is posted after the alias has been set.
                EventBus.getDefault().post(new EventModify().setEventAction(11));
            }
            // RESULT_OK tells a caller that started this screen for a result that login succeeded.
            setResult(RESULT_OK);
            finish();
        }
        else if (actionName.equals("sendModifyPasswdEmail")){
            showToast("已发送密码修改链接，请登录邮箱查看");
        }

    }

    /**
     * Asks the input method service to show the soft keyboard for the given view, with no flags.
     */
    private void showKeyboard(View view) {
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.showSoftInput(view, 0);
    }

    /**
     * Any view other than the WeChat icon is treated as QQ. Only the two icons are wired to this
     * listener in initListener.
     */
    @Override
    public void onClick(View v) {
        String type;
        if (v.getId()==R.id.image_view_login_get_wechat_info){
            type = Wechat.NAME;
            olsid = "4";
        }else {
            type = QQ.NAME;
            olsid = "2";
        }
        AuthLoginUtil.authLogin(type,this);
    }

    /**
     * Only the third-party user id is forwarded, paired with the olsid chosen in onClick; the
     * name, sex, token and logo go unused.
     */
    @Override
    public void success(String userId, String userName, String sex,String token,String logo) {

        apiProvider.authLogin(userId,olsid);
    }

    /**
     * A cancelled authorization does nothing, and the screen stays as it is.
     */
    @Override
    public void cancle() {

    }
}
