/*
 * Returns the external storage root, falling back to a fixed path when the platform call throws a
 * RuntimeException or returns null.
 */
package com.liu.mframe.helps;

import android.os.Environment;

import java.io.File;

/**
 * 外部存储状态
 */
public class EnvironmentStateHelper {

    /**
     * 外部存储根目录；取不到时返回 /sdcard，不会返回 null
     */
    public static File getExternalStorageDirectory() {
        File dir = null;
        try {
            dir = Environment.getExternalStorageDirectory();
        } catch (RuntimeException e) {
            e.printStackTrace();
        }
        if (dir == null) {
            dir = new File("/sdcard");
        }
        return dir;
    }
}
