/*
 * Shows the user's daily check-in streak and total sign-in count, and lets them sign in once.
 * loadDataAndFillView requests the current status, whose response sets the counters and enables
 * the sign-in image only if the user hasn't signed today. Tapping the image sends the sign-in
 * request. A successful sign-in updates the same counters, disables the image, can show a reward
 * toast, sets the app-wide signed flag and posts an event so other screens can refresh.
 */
package com.britetor.kkpsy.activity;

import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.AbsoluteSizeSpan;
import android.text.style.ForegroundColorSpan;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.britetor.kkpsy.MainApplication;
import com.britetor.kkpsy.R;
import com.britetor.kkpsy.helper.EventModify;
import com.britetor.kkpsy.model.SignInInfo;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.liu.mframe.base.BaseActivity;

import org.greenrobot.eventbus.EventBus;

/**
 * 签到的activity
 */
public class SignInActivity extends BaseActivity implements View.OnClickListener {

    private ImageView backImgeView;
    private ImageView signinImgeView;
    private RelativeLayout rootLayout;
    private TextView firstDayTextView,secondDayTextView,thirdDayTextView;
    private TextView signDayTextView;
    private DynamicBox dynamicBox;

    private ApiProvider provider;

    @Override
    public void initViewFromXML() {
        setStatuBar(R.color.color_statu_bar);
        setTitelBar(R.layout.titlebar_sign);
        setContent(R.layout.activity_sign);
        getTitleBar().getBackground().setAlpha(255);
        // A failure while setting the status bar alpha is caught and only logged, so the remaining
        // view lookups below still run.
        try{
            getStatuBar().getBackground().setAlpha(255);
        }catch (Exception e){
            e.printStackTrace();
        }
        backImgeView= (ImageView) getTitleBar().findViewById(R.id.img_titlebar_sign_back);
        rootLayout = (RelativeLayout) findViewById(R.id.layout_activity_sign_root);
        signinImgeView = (ImageView) rootLayout.findViewById(R.id.image_activity_sign_signin);
        firstDayTextView = (TextView) rootLayout.findViewById(R.id.text_activity_sign_day_first);
        secondDayTextView = (TextView) rootLayout.findViewById(R.id.text_activity_sign_day_second);
        thirdDayTextView = (TextView) rootLayout.findViewById(R.id.text_activity_sign_day_third);
        signDayTextView = (TextView) rootLayout.findViewById(R.id.text_activity_sign_day);
        dynamicBox=new DynamicBox(this,rootLayout);
    }

    @Override
    public void initData() {
        provider=new ApiProvider(this,this);
    }

    @Override
    public void loadDataAndFillView() {
        dynamicBox.showLoadingLayout();
        provider.getSignInInfo();
    }

    @Override
    public void initListener() {
        // The back image uses the shared backClick listener from the base class, not this
        // activity's onClick.
        backImgeView.setOnClickListener(this.backClick);
        signinImgeView.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.img_titlebar_back:
                this.finish();
                break;
            case R.id.image_activity_sign_signin:
                showProgressDialog("正在签到,请稍候");
                // The progress dialog stays up until handleActionSuccess or handleActionError for
                // "signin" dismisses it.
                provider.tuHaoSignIn();
                break;
            default:
                break;
        }
    }

    /**
     * Splits the streak count into three single-character boxes, padding on the left with "0". "7"
     * becomes 0,0,7; "12" becomes 0,1,2; "123" becomes 1,2,3; "1234" shows only 1,2,3; and an
     * empty string shows 0,0,0. A null argument throws at length().
     */
    private void setKeepSignDay(String mSignCnt){
        int len = mSignCnt.length();
        if(len > 2){
            setKeepSignDayTextView(mSignCnt.substring(0,1),mSignCnt.substring(1,2),mSignCnt.substring(2,3));
        }else if(len > 1){
            setKeepSignDayTextView("0",mSignCnt.substring(0,1),mSignCnt.substring(1,2));
        }else if(len > 0){
            setKeepSignDayTextView("0","0",mSignCnt);
        }else {
            setKeepSignDayTextView("0", "0", "0");
        }
    }

    private void setKeepSignDayTextView(String firstDay,String secondDay,String thirdDay){
        firstDayTextView.setText(firstDay);
        secondDayTextView.setText(secondDay);
        thirdDayTextView.setText(thirdDay);
    }

    private void setSignDay(String mSignDay){
        // Fills the sign_day resource template with the count. The coloured and enlarged span runs
        // from index 5 to one character before the end, so the formatted text must be longer than
        // five characters or setSpan throws.
        String signStr = String.format(getResources().getString(R.string.sign_day),mSignDay);
        SpannableString style = new SpannableString(signStr);
        style.setSpan(new ForegroundColorSpan(0xff3b94c0),5,signStr.length() - 1, Spanned.SPAN_EXCLUSIVE_INCLUSIVE);
        // AbsoluteSizeSpan with an int argument sizes the text in pixels, so the number's size
        // doesn't scale with screen density.
        style.setSpan(new AbsoluteSizeSpan(46),5,signStr.length() - 1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        signDayTextView.setText(style);
    }

    /**
     * Builds a custom long toast from toast_layout with the reward amount put into the
     * kepp_sign_notice text. It is placed centred horizontally, 50px above the bottom edge.
     */
    private void showToast(int coin){
        LayoutInflater inflater = LayoutInflater.from(this);
        View layout = inflater.inflate(R.layout.toast_layout, null);
        String toastStr = String.format(getResources().getString(R.string.kepp_sign_notice),coin);
        TextView toastTextView = (TextView)layout.findViewById(R.id.text_activity_sign_toast);
        toastTextView.setText(toastStr);
        Toast toast = new Toast(this);
        toast.setGravity(Gravity.CENTER_HORIZONTAL | Gravity.BOTTOM, 0, 50);
        toast.setDuration(Toast.LENGTH_LONG);
        toast.setView(layout);
        toast.show();
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        if(actionName.equals("signin")){
            dismissProgressDialog();
            SignInInfo signInInfo = (SignInInfo) object;
            // Disabling the image right away stops a second sign-in tap once the server has
            // accepted the first one.
            signinImgeView.setEnabled(false);
            setKeepSignDay(signInInfo.getKeepSignCnt());
            setSignDay(signInInfo.getSignCnt());
            // The reward toast appears only when the response flags the 7-day reward with 1.
            if(signInInfo.getHas7DayPraise() == 1){
                showToast(signInInfo.getGoldenBeanNum7Day());
            }
            ((MainApplication) getApplicationContext()).setHasSign(true); //标记为已经签到
            EventBus.getDefault().post(new EventModify().setEventAction(8)); //通知签到状态变化
        }else if(actionName.equals("getSignInInfo")){
            SignInInfo signInInfo = (SignInInfo) object;
            // The image is enabled when hasSign is anything other than 1, so the user can sign in
            // only if today's check-in is still open.
            signinImgeView.setEnabled(signInInfo.getHasSign() == 1 ? false : true);
            setKeepSignDay(signInInfo.getKeepSignCnt());
            setSignDay(signInInfo.getSignCnt());
            dynamicBox.hideAll();
        }
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        if(actionName.equals("getSignInInfo")){
            // A failed status load shows the error layout. A failed sign-in only closes the dialog
            // and leaves the image enabled, so the user can tap it again.
            dynamicBox.showExceptionLayout();
        }else if(actionName.equals("signin")){
            dismissProgressDialog();
        }
    }
}
