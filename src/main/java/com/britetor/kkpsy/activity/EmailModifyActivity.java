/*
 * Lets the signed-in user change the email address held by the application's user object. The
 * field is prefilled from that user; the modify button checks that the text is non-empty and
 * passes BussinessHelper.checkEmail before calling modifyEmail. On the "modifyEmail" success the
 * same user object gets the new address, is written through DBProvider.updateUser, an
 * EventModify(2) is posted on the default EventBus, and the screen closes.
 */
package com.britetor.kkpsy.activity;

import android.text.TextUtils;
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

import org.greenrobot.eventbus.EventBus;

public class EmailModifyActivity extends BaseActivity {

    private TextView  tv_modify;
    private ImageView img_cancle;
    private EditText  ed_email;
    /**
     * The address captured at the moment of submit; handleActionSuccess stores this value, not
     * whatever the field holds when the reply arrives.
     */
    private String email;
    private ApiProvider provider;
    private ImageView img_back;
    private DBProvider dbProvider;

    @Override
    public void initViewFromXML() {
        setContent(R.layout.activity_emailmodify);
        setTitelBar(R.layout.titlebar_emailmodify);

        ed_email = (EditText) findViewById(R.id.edit_act_modifyemail);
        img_cancle = (ImageView) findViewById(R.id.image_act_modifyemail);
        tv_modify = (TextView) findViewById(R.id.text_act_modifyemail);
        img_back = (ImageView) findViewById(R.id.img_titlebar_back);

    }

    @Override
    public void initData() {
        provider = new ApiProvider(this, this);
        dbProvider = DBProvider.getinstance(this);
        User user = ((MainApplication) getApplication()).getUserInfo();
        // Requires getUserInfo to return a user at this point.
        ed_email.setText(user.getEmail());
    }

    @Override
    public void loadDataAndFillView() {


    }

    @Override
    public void initListener() {

        img_back.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tv_modify.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                email = ed_email.getText().toString();
                if(TextUtils.isEmpty(email)){
                    showToast("EMAIL不能为空");
                }else if(!BussinessHelper.checkEmail(email)){
                    showToast("邮箱格式有误");
                }else {
                    showProgressDialog("正在提交修改信息");
                    provider.modifyEmail(email);
                }
            }
        });


        img_cancle.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ed_email.setText("");
            }
        });
    }



    @Override
    public void handleActionFinish(String funName, Object result) {
        super.handleActionFinish(funName, result);
        // Runs for every action, so the dialog closes on failure as well as on success.
        dismissProgressDialog();
    }

    @Override
    public void handleActionSuccess(String funName, Object result) {
        super.handleActionSuccess(funName, result);
        if(funName.equals("modifyEmail")){
            showToast("邮箱修改成功");
            MainApplication mainApplication =(MainApplication) getApplication();
            User user = mainApplication.getUserInfo();
            // The in-memory user is changed first, then that same object is saved to the database,
            // so both hold the new address.
            user.setEmail(email);
            dbProvider.updateUser(user);
            // Posts EventModify with 2 so subscribers on the default EventBus learn of the change.
            EventBus.getDefault().post(new EventModify(2));
            finish();
        }
    }


}
