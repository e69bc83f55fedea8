/*
 * Works out a device id through three fallbacks and caches the result in a static field for
 * getImei.
 */
package com.liu.mframe.helps;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;

import java.util.UUID;

/**
 * 设备信息
 */
public class TelephoneHelper {

    /**
     * Starts as ""; each getDeviceInfo call overwrites it.
     */
    private static String imei = "";

    /**
     * 读取并记录设备号：有 READ_PHONE_STATE 权限且能读到时用 IMEI，否则用 ANDROID_ID，
     * 再取不到时用由设备型号信息生成的固定值；返回该设备号
     */
    public static String getDeviceInfo(Context context) {
        String id = null;
        // Without the permission the IMEI read is skipped entirely and the ANDROID_ID fallback
        // runs.
        if (context.checkCallingOrSelfPermission(Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
            try {
                TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
                if (tm != null) {
                    id = tm.getDeviceId();
                }
            } catch (Exception e) {
                // 新系统上普通应用读取 IMEI 会抛出 SecurityException
                e.printStackTrace();
            }
        }
        // TextUtils.isEmpty treats both null and "" as missing, so either one moves on to the next
        // source.
        if (TextUtils.isEmpty(id)) {
            id = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        }
        if (TextUtils.isEmpty(id)) {
            // A name-based UUID of these build fields gives the same value on every call on the
            // same device.
            String info = Build.BOARD + Build.BRAND + Build.DEVICE + Build.MANUFACTURER + Build.MODEL + Build.PRODUCT;
            id = UUID.nameUUIDFromBytes(info.getBytes()).toString();
        }
        imei = id;
        return imei;
    }

    /**
     * getDeviceInfo 记录的设备号，未调用过时为 ""
     */
    public static String getImei() {
        return imei;
    }
}
