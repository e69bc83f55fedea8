/*
 * Handles a tap on a join control: the view is disabled at once, its forum id is read from the
 * R.id.fid tag, and after BussinessHelper.loginVerify reports success the provider is asked to
 * join that forum.
 */
package com.britetor.kkpsy.listener;

import android.app.Activity;
import android.view.View;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.provider.ApiProvider;
import com.liu.mframe.common.LoginSucessCallback;

public class ForumJoinOnClickListener implements View.OnClickListener{

    private Activity activity;
    private ApiProvider provider;
    private int fid;
    public ForumJoinOnClickListener(Activity mActivity, ApiProvider mProvider) {
        this.activity = mActivity;
        this.provider=mProvider;
    }

    @Override
    public void onClick(View view) {
        // Disabling first blocks repeat taps; this listener never enables the view again.
        view.setEnabled(false);
        // The tag must hold an Integer; a null tag throws NullPointerException when unboxed.
        fid=(Integer)view.getTag(R.id.fid);
        BussinessHelper.loginVerify(activity, new LoginSucessCallback() {
            @Override
            public void onSuccessThen() {
                provider.joinForum(fid);
            }

            @Override
            public void initUserAndrefreshView() {

            }
        });
    }
}
