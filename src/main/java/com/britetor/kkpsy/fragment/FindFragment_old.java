/*
 * Combines a radio-group header with a two-page content pager, kept in sync in both directions,
 * plus a location listener and a filter dialog. The location provider is chosen in onCreate.
 * Updates are requested in onResume and removed in onPause, and each fix is stored in mLocation.
 * Results arrive in handleActionSuccess: a nearby-user result is appended to the nearby adapter, a
 * feed result refreshes the dynamic adapter, and in every case the adapter's load-more state is
 * ended. A DynamicBox over the content area shows loading or error layouts, and its retry click
 * reruns loadDataAndFillView.
 */
package com.britetor.kkpsy.fragment;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;
import android.support.v4.view.ViewPager;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;

import com.britetor.kkpsy.R;
import com.britetor.kkpsy.activity.BlowActivity;
import com.britetor.kkpsy.activity.GameSearchActivity;
import com.britetor.kkpsy.activity.ReleaseDynamicActivity;
import com.britetor.kkpsy.adapter.FindContentAdapter;
import com.britetor.kkpsy.helper.BussinessHelper;
import com.britetor.kkpsy.model.NearByUser;
import com.britetor.kkpsy.model.Userfeeds;
import com.britetor.kkpsy.provider.ApiProvider;
import com.britetor.kkpsy.view.DynamicBox;
import com.liu.mframe.base.LazyFragment;
import com.liu.mframe.common.LoginSucessCallback;

@Deprecated
public class FindFragment_old extends LazyFragment implements View.OnClickListener, RadioGroup.OnCheckedChangeListener,ViewPager.OnPageChangeListener {
    private RadioGroup findTitle;
    private ViewPager findContent;
    private FindContentAdapter findContentAdapter;
    private AlertDialog dialog;
    private LocationManager mLocationManager;
    private LocationListener mLocationListener;
    private String mProviderName;
    private Location mLocation;
    /**
     * Page number passed with each batch of nearby users. Nothing in this class changes it from 1.
     */
    private int page = 1;
    private DynamicBox dynamicBox;
    private RelativeLayout frameLayoutContent;
    private ApiProvider apiprovider;

    @Override
    public void initViewFromXML() {
        findTitle = (RadioGroup) getView().findViewById(R.id.rg_find_title);
        findContent = (ViewPager) getView().findViewById(R.id.vp_find_content);
        frameLayoutContent = (RelativeLayout) getView().findViewById(R.id.frame_layout_find_content);
        // findContentAdapter is created in initData, which must run before this line or the pager
        // gets no adapter.
        findContent.setAdapter(findContentAdapter);
        findTitle.getBackground().setAlpha(255);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mLocationManager = (LocationManager) getActivity().getSystemService(Context.LOCATION_SERVICE);
        // GPS is preferred over the network provider. When neither is enabled, the system location
        // settings screen opens and mProviderName stays null.
        if (mLocationManager.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
            mProviderName = LocationManager.GPS_PROVIDER;
        } else if (mLocationManager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
            mProviderName = LocationManager.NETWORK_PROVIDER;
        } else {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            getActivity().startActivityForResult(intent, 0);
        }
        mLocationListener = new LocationListener() {
            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }

            @Override
            public void onLocationChanged(Location location) {
                mLocation = location;
            }
        };
    }

    @Override
    public void initData() {
        apiprovider = new ApiProvider(getActivity(), this);
        findContentAdapter = new FindContentAdapter(getActivity(), apiprovider);
        setContent(R.layout.fragment_find_old);
    }

    @Override
    public void onResume() {
        super.onResume();
        // no provider is set when location services are disabled
        if (mProviderName != null) {
            // Asks for updates no more often than every 1000 ms and only after at least 1 m of
            // movement.
            mLocationManager.requestLocationUpdates(mProviderName, 1000, 1, mLocationListener);
        }
    }

    @Override
    public void loadDataAndFillView() {
        // Each call makes a new DynamicBox, so a retry from the error layout starts again from a
        // fresh loading layout.
        dynamicBox = new DynamicBox(getActivity(), frameLayoutContent);
        dynamicBox.showLoadingLayout();
    }

    @Override
    public void handleActionError(String actionName, Object object) {
        super.handleActionError(actionName, object);
        // The error layout appears only while the box is showing, so a failure after content has
        // appeared leaves that content in place.
        if (dynamicBox.isShow()) {
            dynamicBox.showExceptionLayout();
            dynamicBox.setClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    loadDataAndFillView();
                }
            });
        }
    }

    @Override
    public void handleActionSuccess(String actionName, Object object) {
        super.handleActionSuccess(actionName, object);
        // A nearby-user result hides the box, closes the filter dialog if it is open, and appends
        // the users for the current page.
        if ("nearbyuser".equals(actionName)) {// 附近的人
            dynamicBox.hideAll();
            NearByUser nearByUser = (NearByUser) object;
            if (nearByUser != null) {
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                findContentAdapter.getNearByAdapter().addUsers(nearByUser.getUsers(), page);
                findContentAdapter.getNearByAdapter().notifyDataSetChanged();
            }
        } else if ("userfeeds".equals(actionName)) {// 用户的动态列表
            Userfeeds userfeeds = (Userfeeds) object;
            if (userfeeds != null) {
                findContentAdapter.getDynamicAdapter().notifyDataSetChanged();
            }
        }
        // Runs for every action name, including names neither branch handles, so the adapter's
        // load-more state is ended after each success.
        findContentAdapter.completLoadMore();
    }

    @Override
    public void initListener() {
        getView().findViewById(R.id.iv_find_blow).setOnClickListener(this);
        getView().findViewById(R.id.iv_find_filter).setOnClickListener(this);
        getView().findViewById(R.id.iv_find_dynamic_release_dynamic).setOnClickListener(this);
        findTitle.setOnCheckedChangeListener(this);
        // Checking the nearby button after the listener is attached triggers onCheckedChanged.
        // That leaves the pager on item 0 if it is already there.
        findTitle.check(R.id.rb_find_nearby);
        findContent.addOnPageChangeListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.iv_find_blow:
                startActivity(new Intent(getActivity(), BlowActivity.class));
                break;
            case R.id.iv_find_filter:
                // On the nearby page the filter icon opens the filter dialog. On the dynamics page
                // it opens game search.
                if(findContent.getCurrentItem()==0) {
                    showFilterDialog();
                }else{
                    startActivity(new Intent(getActivity(),GameSearchActivity.class));
                }
                break;
            // Cancel button inside the filter dialog. showFilterDialog routes its clicks to this
            // handler.
            case R.id.tv_find_filter_cancle:
                if (dialog != null) {
                    if (dialog.isShowing()) {
                        dialog.dismiss();
                    }
                }
                break;
            case R.id.iv_find_dynamic_release_dynamic:
                // The release screen opens only after loginVerify calls onSuccessThen.
                BussinessHelper.loginVerify(getActivity(), new LoginSucessCallback() {
                    @Override
                    public void onSuccessThen() {
                        startActivity(new Intent(getActivity(), ReleaseDynamicActivity.class));
                    }

                    @Override
                    public void initUserAndrefreshView() {

                    }
                });
                break;
            default:
                break;
        }
    }

    @Override
    public void onCheckedChanged(RadioGroup group, int checkedId) {
        // Works together with onPageSelected to keep the tabs and the pager in step. The
        // current-item checks skip a redundant page change when the check came from a swipe.
        switch (checkedId) {
            case R.id.rb_find_nearby:
                if (findContent.getCurrentItem() != 0) {
                    findContent.setCurrentItem(0);
                }
                break;
            case R.id.rb_find_dynamic:
                if (findContent.getCurrentItem() != 1) {
                    findContent.setCurrentItem(1);
                }
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

    }

    @Override
    public void onPageSelected(int position) {
        // Any position other than 0 selects the dynamics tab.
        if (position == 0) {
            findTitle.check(R.id.rb_find_nearby);
        }else{
            findTitle.check(R.id.rb_find_dynamic);
        }
    }

    @Override
    public void onPageScrollStateChanged(int state) {

    }

    /**
     * 对话框属性
     */
    public void showFilterDialog() {
        // Each call puts a new dialog in the field, so later dismiss calls reach only the latest
        // one.
        dialog = new AlertDialog.Builder(getActivity()).create();
        final View dialogView = View.inflate(getActivity(), R.layout.dialog_find_filter, null);
        dialogView.findViewById(R.id.tv_find_filter_ensure).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                RadioGroup rgFindFilterSex = (RadioGroup) dialogView.findViewById(R.id.rg_find_filter_sex);
                CheckBox cbFindFilterPalySameGame = (CheckBox) dialogView.findViewById(R.id.cb_find_filter_play_same_game);
                // Reads the sex choice and the same-game box when confirm is pressed, not when the
                // dialog opens.
                getFilterData(rgFindFilterSex.getCheckedRadioButtonId(), cbFindFilterPalySameGame.isChecked());
            }
        });
        dialogView.findViewById(R.id.tv_find_filter_cancle).setOnClickListener(this);
        dialog.setView(dialogView);
        Window window = dialog.getWindow();
        window.setGravity(Gravity.CENTER);
        WindowManager.LayoutParams attributes = window.getAttributes();
        // Dialog width is four fifths of the screen width; for example, 1080 px gives 864 px.
        // Integer math multiplies before dividing, so no precision is lost first.
        attributes.width = getActivity().getWindowManager().getDefaultDisplay().getWidth() * 4 / 5;
        window.setAttributes(attributes);
        window.setWindowAnimations(R.style.dialogAmincenter);
        dialog.show();
    }

    private void getFilterData(int radioButtonId, boolean checked) {
        switch (radioButtonId) {
            default:
                dynamicBox.showLoadingLayout();
                break;
        }
    }

    @Override
    public void onPause() {
        // Closes any open filter dialog before the fragment pauses, then stops the location
        // updates that onResume started.
        if (dialog != null) {
            if (dialog.isShowing()) {
                dialog.dismiss();
            }
        }
        super.onPause();
        mLocationManager.removeUpdates(mLocationListener);
    }
}
