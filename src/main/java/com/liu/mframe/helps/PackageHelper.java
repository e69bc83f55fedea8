/*
 * Reads the running app's version name from the package manager, giving an empty string when the
 * lookup fails.
 */
package com.liu.mframe.helps;

import android.content.Context;
import android.content.pm.PackageManager;

/**
 * 应用包信息
 */
public class PackageHelper {

    /**
     * 当前应用的版本名，取不到时返回 ""
     */
    public static String getVersionName(Context context) {
        try {
            // Flags 0 asks for no extra package details; only the app's own package is looked up.
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            return "";
        }
    }
}
