/*
 * Lets the logged-in user change their phone number: request an SMS code for the new number, then
 * submit the number with that code. initData fills the field from the application's cached User,
 * and the two button handlers validate input before calling provider.getPhonecode or
 * provider.modifyPhone. Results come back by action name through handleActionSuccess,
 * handleActionError and handleActionFinish. A successful code request starts a 60-second countdown
 * that mHandler drives through messageHand. A successful change updates and stores the cached
 * User, posts an event and finishes with RESULT_OK.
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

import com.britetor.kkpsy.MainApplication;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.model.User;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.provider.DBProvider;
import com.liu.mframe.base.BaseActivity;
import com.liu.mframe.helps.TelephoneHelper;

import org.greenrobot.eventbus.EventBus;

public class TelphoneModifyActivity extends BaseActivity {

    private EditText ed_telphone;
    private EditText ed_code;
    private ImageView img_cancle;
    private ImageView img_back;
    private ImageView img_code;
    private TextView tv_modify;
    private TextView tv_code;
    private ApiProvider provider;
    private DBProvider dbProvider;
    /**
     * Written by both button handlers from the phone field; after modifyPhone succeeds,
     * handleActionSuccess saves whatever the most recent tap read.
     */
    private String telphone;
    /**
     * Read once in loadDataAndFillView and sent with every code request.
     */
    private String imei;
    /**
     * Message id of the countdown ticks that mHandler delivers to messageHand.
     */
    private static final int QCODE_TIME_MSG = 1;
    /**
     * Seconds left before the code button re-enables; reset to 60 on each successful code request
     * and lowered by one per tick.
     */
    private int QcodeTime = 60;
    @Override
    public void initViewFromXML() {
        setStatuBar(R.color.color_statu_bar);
        setTitelBar(R.layout.titlebar_telphonemodify);
        setContent(R.layout.activity_telphonemodify);
        img_back = (ImageView) getTitleBar().findViewById(R.id.img_titlebar_back);
        ed_telphone = (EditText) getContentView().findViewById(R.id.edit_act_modifytel);
        img_cancle = (ImageView) getContentView().findViewById(R.id.image_act_modifytel);
        tv_modify = (TextView) getContentView().findViewById(R.id.text_act_modifytel);
        ed_code = (EditText) getContentView().findViewById(R.id.edit_act_modifytel_code);
        img_code = (ImageView) getContentView().findViewById(R.id.image_act_modifytel_code);
        tv_code = (TextView) getContentView().findViewById(R.id.text_act_modifytel_code);
    }

    @Override
    public void initData() {
        provider = new ApiProvider(this,this);
        dbProvider = DBProvider.getinstance(this);
        User user = ((MainApplication)getApplication()).getUserInfo();
        // Prefills the current number, so the user edits it instead of typing from scratch.
        ed_telphone.setText(user.getPhone());
    }

    @Override
    public void loadDataAndFillView() {
        TelephoneHelper.getDeviceInfo(this);
        // Read after getDeviceInfo has been given this activity; the stored value is reused for
        // every later code request.
        imei = TelephoneHelper.getImei();

    }

    @Override
    public void initListener() {
        img_back.setOnClickListener(backClick);
        tv_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                telphone =  ed_telphone.getText().toString();
                String verifycode = ed_code.getText().toString();
                // Checks run in a fixed order: empty number, then format via
                // BussinessHelper.checkMobile, then empty code. Only the first failing check shows
                // a toast, and nothing is sent unless all pass.
                if (TextUtils.isEmpty(telphone)){
                    showToast("手机号不能为空");
                }else if (!BussinessHelper.checkMobile(telphone)){
                    showToast("手机号格式有误");
                }else if (verifycode== null || verifycode.equals("")){
                    showToast("短信验证码不能为空");
                }else {
                    // The dialog opened here is closed in handleActionFinish.
                    showProgressDialog("正在提交修改信息");
                    provider.modifyPhone(telphone,verifycode);
                }
            }
        });

        img_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_telphone.setText("");
            }
        });

        img_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_code.setText("");
            }
        });

        tv_code.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                telphone =  ed_telphone.getText().toString();
                if (TextUtils.isEmpty(telphone)){
                    showToast("手机号不能为空");
                }else if (!BussinessHelper.checkMobile(telphone)){
                    showToast("手机号格式有误");
                }else {
                    // The code button is not disabled here; it is disabled only once the request
                    // succeeds.
                    showProgressDialog("获取短信验证码");
                    provider.getPhonecode(telphone,imei,"3");
                }
            }
        });

        ed_telphone.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                // The clear icon is shown only while the field holds text; clearing the field
                // hides it again through this same watcher.
                if (TextUtils.isEmpty(text)){
                    img_cancle.setVisibility(View.INVISIBLE);
                }else {
                    img_cancle.setVisibility(View.VISIBLE);
                }
            }
        });
        ed_code.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {
                String text = s.toString();
                if (TextUtils.isEmpty(text)){
                    img_code.setVisibility(View.INVISIBLE);
                }else {
                    img_code.setVisibility(View.VISIBLE);
                }
            }
        });
    }


    @Override
    public void handleActionFinish(final String actionName, final Object object) {
        super.handleActionFinish(actionName, object);
        // Runs for every action, so the progress dialog from either button closes whether the
        // request succeeded or failed.
        dismissProgressDialog();
    }

    @Override
    public void handleActionError(final String actionName, final Object object) {
        super.handleActionError(actionName, object);
        if (actionName.equals("getPhonecode")){
            // Makes sure the code button can be used again after a failed code request.
            tv_code.setEnabled(true);
        }
    }

    @Override
    public void handleActionSuccess(final String actionName, final Object object) {
        super.handleActionSuccess(actionName, object);
        if (actionName.equals("modifyPhone")){
            showToast("手机修改成功");
            User user = ((MainApplication)getApplication()).getUserInfo();
            // Uses the number read at the last button tap, not a fresh read of the field.
            user.setPhone(telphone);
            dbProvider.updateUser(user);
            // Posts an EventModify built with 2 to the default EventBus, then returns RESULT_OK to
            // the caller.
            EventBus.getDefault().post(new EventModify(2));
            setResult(RESULT_OK);
            finish();
        }else if (actionName.equals("getPhonecode")){
            tv_code.setText("60秒后重试");
            QcodeTime = 60;
            tv_code.setEnabled(false);
            // The first tick arrives after 1000 ms. Each later tick is scheduled from messageHand,
            // so only one tick is pending at a time.
            mHandler.sendEmptyMessageDelayed(QCODE_TIME_MSG,1000);
        }
    }

    @Override
    protected void messageHand(Message msg) {
        super.messageHand(msg);
        if (msg.what == QCODE_TIME_MSG){
            // Trace: from 60 the ticks show 59, 58 … down to 1, one per second. The tick after
            // that sees QcodeTime equal to 1, restores the button text and enables it, about 60
            // seconds after the request succeeded.
            if (QcodeTime == 1){
                tv_code.setText("重新获取");
                tv_code.setEnabled(true);
            }else {
                QcodeTime --;
                tv_code.setText(QcodeTime+"秒后重试");
                mHandler.sendEmptyMessageDelayed(QCODE_TIME_MSG,1000);
            }

        }
    }


}
