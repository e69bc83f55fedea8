/*
 * Base screen that sets a shared layout of a status-bar strip, a title-bar stub and a content stub
 * in onCreate, then calls the ViewInit hooks in a fixed order: initViewFromXML, initData,
 * loadDataAndFillView, initListener. Subclasses fill the stubs through setTitelBar and setContent
 * and take Handler messages through messageHand. It also closes itself on a finish broadcast and
 * reports page start and end to analytics. It cancels requests on destroy, shows a spinning
 * progress dialog, turns error actions into toasts, and routes login and reward results to
 * registered callbacks.
 */
package com.liu.mframe.base;

import android.app.Activity;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Point;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Display;
import android.view.View;
import android.view.ViewStub;
import android.view.WindowManager;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.sharesdk.framework.ShareSDK;

import com.android.volley.VolleyError;
import com.liu.mframe.Constants;
import com.liu.mframe.R;
import com.liu.mframe.common.LoginSucessCallback;
import com.liu.mframe.common.RewardListener;
import com.liu.mframe.common.ViewActionHandle;
import com.liu.mframe.common.ViewInit;
import com.liu.mframe.helps.VolleyErrorHelper;
import com.liu.mframe.net.ProviderClient;
import com.umeng.analytics.MobclickAgent;
import com.zhy.autolayout.AutoLayoutActivity;

public abstract class BaseActivity extends AutoLayoutActivity implements ViewInit,ViewActionHandle {
    /**
     * Display size in pixels, filled in onCreate before the hooks run; both are zero until then.
     */
    public int Dwidth,Dheight;
    /**
     * Read in onCreate before the hooks run, so setFullScreenAble only has an effect if called
     * before super.onCreate.
     */
    private boolean fullScreenAble = true;
    private ImageView statuBar;
    private ViewStub titleBarStub;
    private View titleBar;
    private ViewStub contentStub;
    private View contentView;
    private Dialog progressDialog;
    private RotateAnimation rotateAnimation;

    /**
     * Request codes matched in onActivityResult; only the first two are handled here, and only
     * with RESULT_OK.
     */
    public static final int CODE_REQUEST_LOGINSUCCESS = 810;
    public static final int CODE_REQUEST_REWARDSUCCESS = 811;
    public static final int CODE_REQUEST_VERIFYPHONESUCCESS = 812;

    private RewardListener rewardListener;
    private LoginSucessCallback mLoginSucessCallback;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ShareSDK.initSDK(this);
        // Registered here and unregistered in onDestroy; one broadcast with this action finishes
        // every live BaseActivity.
        IntentFilter f = new IntentFilter();
        f.addAction("action.finishactivity");
        registerReceiver(mFinishReceiver, f);
        Display display = getWindowManager().getDefaultDisplay();
        Point outSize = new Point();
        display.getSize(outSize);
        Dwidth = outSize.x;
        Dheight = outSize.y;
        setContentView(R.layout.activity_base);

        statuBar=(ImageView)findViewById(R.id.view_act_base_frontstatebar);
        titleBarStub=(ViewStub)findViewById(R.id.view_act_base_fronttitlebar);
        contentStub=(ViewStub)findViewById(R.id.framelayout_content);
        // On KitKat or later, the system status bar becomes translucent so the layout draws
        // beneath it, and statuBar paints that strip with status_background; otherwise the strip
        // is hidden.
        if(android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.KITKAT&&fullScreenAble){
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            setStatuBar(R.color.status_background);
        }else {
            statuBar.setVisibility(View.GONE);
        }
        // The hooks run after activity_base is set, so setTitelBar and setContent called from
        // initViewFromXML can find their stubs.
        initViewFromXML();
        initData();
        loadDataAndFillView();
        initListener();
    }

    protected Activity getContext(){
        return this;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        unregisterReceiver(mFinishReceiver);
        cancleAllRequest();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 友盟客户端统计
        MobclickAgent.onPageStart(getClass().getSimpleName());
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        // 友盟客户端统计
        MobclickAgent.onPageEnd(getClass().getSimpleName());
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        // Closing the dialog on stop keeps it from staying up while the screen is in the
        // background.
        dismissProgressDialog();
    }

    /**
     * Bound to the looper of the thread that constructs the activity, and hands each message to
     * messageHand.
     */
    protected Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            messageHand(msg);
        }
    };

    //Handle接收到消息后的业务逻辑
    protected void messageHand(Message msg){
        // Only a default branch, so by default every message is ignored; subclasses override
        // messageHand and switch on arg2.
        switch (msg.arg2) {
            default:
                break;
        }
    }

    private BroadcastReceiver mFinishReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if("action.finishactivity".equals(intent.getAction())){
                finish();
            }
        }
    };

    protected void setFullScreenAble(boolean fullscreenable){
        this.fullScreenAble=fullscreenable;
    }

    protected void hideStatuBar(){
        statuBar.setVisibility(View.GONE);
    }

    protected void showStatuBar(){
        // Acts only while the strip is hidden and on KitKat or later, and resets the background
        // alpha to 255 (fully opaque) in case it was faded.
        if(statuBar.getVisibility()!=View.VISIBLE&&android.os.Build.VERSION.SDK_INT >=android.os.Build.VERSION_CODES.KITKAT) {
            statuBar.setVisibility(View.VISIBLE);
            statuBar.getBackground().setAlpha(255);
        }
    }

    protected void setStatuBar(int resid){
        statuBar.setBackgroundResource(resid);
    }

    protected View getStatuBar() {
        return statuBar;
    }

    protected void setTitelBar(int resID){
        // A ViewStub can be inflated once, because inflate removes the stub from its parent; a
        // second call throws IllegalStateException. getTitleBar returns null until then.
        titleBarStub.setLayoutResource(resID);
        titleBar=titleBarStub.inflate();
    }

    protected View getTitleBar() {
        return titleBar;
    }

    protected  void setContent(int resID){
        // Same single-inflate rule as the title bar; getContentView is null until this runs.
        contentStub.setLayoutResource(resID);
        contentView=contentStub.inflate();
    }

    protected View getContentView() {
        return contentView;
    }

    /**
     * 返回按钮点击事件
     */
    public View.OnClickListener backClick=new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            finish();
        }
    };

    @Override
    public void handleActionStart(String actionName, Object message) {

    }

    @Override
    public void handleActionFinish(String actionName, Object message) {

    }

    @Override
    public void handleActionError(String actionName, Object message) {
        // Passed as the toast duration: 0 is Toast.LENGTH_SHORT and 1 is LENGTH_LONG, so a message
        // of 10 or more characters is shown long and a 6-character one short.
        int showTime=0;
        // The server and exception actions need a String message and the volley action needs a
        // VolleyError; any other action name shows nothing.
        if(actionName.equals(Constants.ViewActionHandle_Error_Server)||actionName.equals(Constants.ViewActionHandle_Error_Exception)){
            String msg=(String)message;
            if(msg!=null&&msg.length()>=10) {
                showTime = 1;
            }
            Toast.makeText(this,msg,showTime).show();
        }
        else if(actionName.equals(Constants.ViewActionHandle_Error_VOLLEY)){
            VolleyError volleyError=(VolleyError)message;
            String msg = VolleyErrorHelper.getMessage(volleyError);
            if(msg!=null&&msg.length()>=10) {
                showTime = 1;
            }
            // Runs after the length check, so this fallback text keeps showTime 0 and is shown
            // short.
            if(msg==null){
                msg="网络错误，请稍后再试！";
            }
            Toast.makeText(this, msg, showTime).show();
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object message) {

    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            if (requestCode == CODE_REQUEST_LOGINSUCCESS) {
                // setLoginSucessCallBack must have been called before the login screen was started
                // with this code; the user is refreshed before onSuccessThen runs.
                mLoginSucessCallback.initUserAndrefreshView();
                Log.i("callback", "initUserAndrefreshView");
                mLoginSucessCallback.onSuccessThen();
                Log.i("callback", "onSuccessThen");
            } else if (requestCode == CODE_REQUEST_REWARDSUCCESS) {
                if (rewardListener != null) {
                    // Both extras default to 0 when absent, and the result Intent must be
                    // non-null.
                    int reward_num = data.getIntExtra("reward_num", 0);
                    int position = data.getIntExtra("position", 0);
                    rewardListener.rewardSuccess(position, reward_num);
                }

            }
        }
    }

    public void setRewardListener(RewardListener rewardListener) {
        this.rewardListener = rewardListener;
    }

    /**
     * Builds a fresh ProviderClient bound to this activity only to call its cancleAllRequest; any
     * exception is swallowed so that onDestroy carries on.
     */
    public void cancleAllRequest(){
        try{
            ProviderClient mclient=new ProviderClient(this,this,"");
            mclient.cancleAllRequest();
        }catch (Exception e){

        }
    }

    public void showProgressDialog(String msg) {
        // Each call makes a new Dialog and replaces progressDialog, so dismissProgressDialog
        // should run before another dialog is shown.
        progressDialog = new Dialog(this, R.style.Dialog);
        View view = this.getLayoutInflater()
                .inflate(R.layout.dialog_progress, null);
        progressDialog.setContentView(view);
        TextView tv = (TextView) view.findViewById(R.id.text_dialog_progress_msg);
        ImageView imageView = (ImageView) view.findViewById(R.id.image_dialog_progress);
        // msg must be non-null; an empty string hides the text so only the spinner shows.
        if(msg.equals("")){
            tv.setVisibility(View.GONE);
        }else {
            tv.setVisibility(View.VISIBLE);
            tv.setText(msg);
        }
        // Turns the image from 20° to 375° around its centre, 355° in each 1000 ms cycle,
        // restarting without end at a constant speed.
        rotateAnimation = new RotateAnimation(20f, 375f,
                RotateAnimation.RELATIVE_TO_SELF, 0.5f, RotateAnimation.RELATIVE_TO_SELF,
                0.5f);
        rotateAnimation.setDuration(1000);
        rotateAnimation.setRepeatCount(RotateAnimation.INFINITE);
        rotateAnimation.setRepeatMode(RotateAnimation.RESTART);
        LinearInterpolator lin = new LinearInterpolator();
        rotateAnimation.setInterpolator(lin);
        imageView.setAnimation(rotateAnimation);
        rotateAnimation.start();
        progressDialog.setCanceledOnTouchOutside(false);
        progressDialog.show();
    }

    // 消除进度对话框
    public void dismissProgressDialog() {
        // Does nothing if no dialog was shown or it is already gone; clearing the field lets the
        // next showProgressDialog start fresh.
        if (progressDialog != null && progressDialog.isShowing()) {
            rotateAnimation.cancel();
            progressDialog.dismiss();
            progressDialog = null;
        }
    }

    public void showToast(String content) {
        Toast.makeText(this, content, Toast.LENGTH_LONG).show();
    }

    public void setLoginSucessCallBack(LoginSucessCallback loginSucessCallBacK){
        this.mLoginSucessCallback = loginSucessCallBacK;

    }
}
