/*
 * Keeps a process-wide LocationManager and last known Location in static fields and lets a caller
 * subscribe to GPS updates. getInstance re-runs initLocationManager on each call, then replaces
 * the static provider with a new instance. initLocationManager prefers the network provider's last
 * fix, then GPS, and otherwise opens the system location settings screen. addLocationLisetener
 * swaps in one static listener that stores each fix in mLocation and forwards it to the callback
 * set through setOnGetLocationLisetener.
 */
package com.britetor.kkpsy.provider;

import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.provider.Settings;

/**
 * 位置提供类：
 * 说明：通过单例得到实例
 *
 */

public class LocationProvider {


    public interface OnGetLocationLisetener {
        public void onRecieveLocaton(Location location);
    }

    private static LocationProvider provider;
    private static LocationManager mLocationManager;
    private static Location mLocation;
    private static LocationListener mLocationListener;
    private String mProviderName;
    private OnGetLocationLisetener onGetLocationLisenter;

    public static synchronized LocationProvider getInstance(Context context) {

        initLocationManager(context);
        provider = new LocationProvider(context);
        return provider;
    }

    private LocationProvider(Context context) {
        if (mLocationManager == null) {
            initLocationManager(context);
        }
    }

    //返回当前的位置实例
    public Location addLocationLisetener() {
        // The listener field is static, so the one registered by any earlier instance is removed
        // first and only one stays active.
        if (mLocationListener != null) {
            mLocationManager.removeUpdates(mLocationListener);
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
                mLocation = location; //保存为最新位置
                if (onGetLocationLisenter != null) {
                    onGetLocationLisenter.onRecieveLocaton(location);
                }
            }
        };
        // Requests GPS fixes no more often than every 1000 ms and 1 m of movement; location
        // permission must already be granted.
        mLocationManager.requestLocationUpdates("gps",1000,1, mLocationListener);
        // Returns the fix cached before this request, which is null when no last known location
        // was found; new fixes arrive only through the callback.
        return mLocation;
    }

    //初始化位置服务器:先网络定位，再GPS,最后提示打开设置
    private  static void initLocationManager(Context context) {
        mLocationManager = (LocationManager) context.getApplicationContext().getSystemService(Context.LOCATION_SERVICE);
        if (mLocationManager.isProviderEnabled("network")) {
            //网络定位可用
            mLocation = mLocationManager.getLastKnownLocation("network");
        } else if (mLocationManager.isProviderEnabled("gps")) {
            //gps可用
            mLocation = mLocationManager.getLastKnownLocation("gps");
        } else {
            Intent intent = new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS);
            context.startActivity(intent);
        }

    }

    public LocationProvider setOnGetLocationLisetener(OnGetLocationLisetener locationLisetener) {
        this.onGetLocationLisenter = locationLisetener;
        // Returns the static provider, the instance made by the latest getInstance call, not
        // necessarily this one.
        return provider;
    }
}
