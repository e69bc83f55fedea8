/*
 * Base fragment that inflates its layout from contentLayoutID once and keeps that view across view
 * teardown. initData runs in onCreate, and the other ViewInit hooks run only on the first
 * onActivityCreated, guarded by viewIsCreated. It cancels requests in onDestroy, reports page
 * start and end to analytics, and turns error actions into toasts with the same length rule as
 * BaseActivity.
 */
package com.liu.mframe.base;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Toast;

import com.android.volley.VolleyError;
import com.liu.mframe.Constants;
import com.liu.mframe.common.ViewActionHandle;
import com.liu.mframe.common.ViewInit;
import com.liu.mframe.helps.VolleyErrorHelper;
import com.liu.mframe.net.ProviderClient;
import com.umeng.analytics.MobclickAgent;

public abstract class BaseFragment extends Fragment implements ViewActionHandle,ViewInit {
    protected boolean viewIsCreated;//需要加载页面标志
    protected View mFragmentView;
    /**
     * Must be set through setContent before onCreateView, since it is inflated there.
     */
    protected int contentLayoutID;
    /**
     * Set in onAttach; used as the context for toasts and for ProviderClient.
     */
    protected Activity mActivity;

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity=activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // Inflated only the first time; later calls return the same view, so views bound in
        // initViewFromXML stay valid when the view is rebuilt, for example after returning from
        // the back stack.
        if(mFragmentView==null) {
            mFragmentView = inflater.inflate(contentLayoutID, container, false);
        }
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Keeps the hooks from running again when the kept view is reattached.
        if(!viewIsCreated) {
            initViewFromXML();
            loadDataAndFillView();
            initListener();
            viewIsCreated=true;
        }
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    public void setContent(int LayoutId){
        this.contentLayoutID=LayoutId;
    }

    protected Handler handler=new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            messageHand(msg);
        }
    };

    //Handle接收到消息后的业务逻辑
    protected void messageHand(Message msg){

    }

    @Override
    public void onDestroyView() {
        // The kept view must be taken off its old parent, because adding a view that still has a
        // parent to a new container throws IllegalStateException.
        if (mFragmentView != null && mFragmentView.getParent() != null) {
            ((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
        }
        super.onDestroyView();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        cancleAllRequest();
    }

    public void cancleAllRequest(){
        try {
            ProviderClient mclient = new ProviderClient(mActivity,this,"");
           mclient.cancleAllRequest();
        }catch (Exception e){

        }
    }

    @Override
    public void initViewFromXML() {

    }

    @Override
    public void initData() {

    }

    @Override
    public void loadDataAndFillView() {

    }

    @Override
    public void initListener() {

    }

    @Override
    public void handleActionStart(String actionName, Object message) {

    }

    @Override
    public void handleActionFinish(String actionName, Object message) {

    }

    @Override
    public void handleActionError(String actionName, Object message) {
        // 0 and 1 are Toast.LENGTH_SHORT and LENGTH_LONG; messages of 10 or more characters show
        // long.
        int showTime=0;
        if(actionName.equals(Constants.ViewActionHandle_Error_Server)||actionName.equals(Constants.ViewActionHandle_Error_Exception)){
            String msg=(String)message;
            if(msg!=null&&msg.length()>=10) {
                showTime = 1;
            }
            Toast.makeText(mActivity,msg,showTime).show();
        }
        else if(actionName.equals(Constants.ViewActionHandle_Error_VOLLEY)){
            VolleyError volleyError=(VolleyError)message;
            String msg = VolleyErrorHelper.getMessage(volleyError);
            if(msg!=null&&msg.length()>=10) {
                showTime = 1;
            }
            if(msg==null){
                msg="网络错误，请稍后再试！";
            }
            Toast.makeText(mActivity, msg, showTime).show();
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object message) {

    }

    public void onResume() {
        super.onResume();
        // 友盟客户端统计
        MobclickAgent.onPageStart(getClass().getSimpleName());
    }

    @Override
    public void onPause() {
        super.onPause();
        // 友盟客户端统计
        MobclickAgent.onPageEnd(getClass().getSimpleName());
    }
}
