/*
 * Fragment that delays setting up its views until it is visible to the user. onCreateView inflates
 * the layout once and sets viewIsCreated, and showData then runs initViewFromXML, initListener and
 * loadDataAndFillView at most once, guarded by isInit. showData is triggered by
 * setUserVisibleHint(true) or by onResume while the hint is true, so whichever comes after the
 * view exists does the work. It also logs each lifecycle step, cancels requests on destroy, and
 * passes progress dialog calls to a host BaseActivity.
 */
package com.liu.mframe.base;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.util.Log;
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

public abstract class LazyFragment extends Fragment implements ViewInit, ViewActionHandle {
    protected boolean viewIsCreated;
    /**
     * Cleared on the first successful showData and never set back, so the setup hooks run at most
     * once per instance.
     */
    protected boolean isInit = true;
    protected View mFragmentView;
    protected int contentLayoutID;
    protected Activity mActivity;
    private String tag = "LazyFragment----------" + getClass().getSimpleName();

    /**
     * Returns the kept view, which is null before the first onCreateView.
     */
    @Override
    public View getView() {
        return mFragmentView;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mActivity = activity;
        Log.i(tag, "onAttach");
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        initData();
        Log.i(tag, "onCreate");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        Log.i(tag, "onCreateView");
        if (mFragmentView == null) {
            mFragmentView = inflater.inflate(contentLayoutID, container, false);
            // Set only on first inflation, which lets showData proceed from then on.
            viewIsCreated = true;
        }
        return mFragmentView;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        Log.i(tag, "onActivityCreated");
    }

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
        Log.i(tag, "setUserVisibleHint" + isVisibleToUser);
        // When the hint arrives before the view exists, viewIsCreated is still false and showData
        // does nothing; onResume tries again later.
        if (isVisibleToUser) {
            showData();
        }
    }

    public void showData() {
        Log.i(tag, "showData");
        // Both flags are needed: the view must exist, and setup must not have run yet.
        if (isInit && viewIsCreated) {
            isInit = false;
            // Unlike BaseFragment, listeners are attached before loadDataAndFillView runs.
            initViewFromXML();
            initListener();
            loadDataAndFillView();
        }
    }

    @Override
    @TargetApi(15)
    public void onResume() {
        Log.i(tag, "onResume");
        super.onResume();
        // Covers fragments that are not shown through a pager, whose visible hint stays at its
        // default of true.
        if (getUserVisibleHint()) {
            showData();
        }
    }

    public void setContent(int LayoutId) {
        this.contentLayoutID = LayoutId;
    }

    @Override
    public void onDestroyView() {
        Log.i(tag, "onDestroyView");
        // Detaches the kept view so a later onCreateView can hand it to a new container without an
        // IllegalStateException.
        if (mFragmentView != null && mFragmentView.getParent() != null) {
            ((ViewGroup) mFragmentView.getParent()).removeView(mFragmentView);
        }
        super.onDestroyView();

    }

    @Override
    public void onDestroy() {
        Log.i(tag, "onDestroy");
        super.onDestroy();
        cancleAllRequest();
    }

    public void cancleAllRequest() {
        try {
            // Any exception, including one from a null mActivity, is swallowed so that onDestroy
            // completes.
            ProviderClient mclient = new ProviderClient(mActivity, this, "");
            mclient.cancleAllRequest();
        } catch (Exception e) {

        }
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
        // long, and the volley fallback text stays short.
        int showTime = 0;
        if (actionName.equals(Constants.ViewActionHandle_Error_Server) || actionName.equals(Constants.ViewActionHandle_Error_Exception)) {
            String msg = (String) message;
            if (msg != null && msg.length() >= 10) {
                showTime = 1;
            }
            Toast.makeText(mActivity, msg, showTime).show();
        } else if (actionName.equals(Constants.ViewActionHandle_Error_VOLLEY)) {
            VolleyError volleyError = (VolleyError) message;
            String msg = VolleyErrorHelper.getMessage(volleyError);
            if (msg != null && msg.length() >= 10) {
                showTime = 1;
            }
            if (msg == null) {
                msg = "网络错误，请稍后再试！";
            }
            Toast.makeText(mActivity, msg, showTime).show();
        }
    }

    protected Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            messageHand(msg);
        }
    };

    //Handle接收到消息后的业务逻辑
    protected void messageHand(Message msg) {

    }

    @Override
    public void handleActionSuccess(String actionName, Object message) {

    }

    public void dismissProgressDialog() {
        // Does nothing when the host is not a BaseActivity; the dialog itself belongs to the
        // activity.
        if (getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.dismissProgressDialog();
        }
    }

    public void showProgressDialog(String msg) {
        if (getActivity() instanceof BaseActivity) {
            BaseActivity activity = (BaseActivity) getActivity();
            activity.showProgressDialog(msg);
        }
    }

    public void showToast(String content) {
        Toast.makeText(getActivity(), content, Toast.LENGTH_LONG).show();
    }

}
