/*
 * Static wrapper over one private SharedPreferences file, reached through a context saved by
 * setContext. Every getter and putter reopens the file by name through that context, so setContext
 * must run before any of them, or the context is still null. Writes go through apply.
 */
package com.liu.mframe.helps;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * SharedPreferences 封装，使用前须调用一次 setContext（应用启动时）
 */
public class PreferenceHelper {

    /**
     * 偏好文件名
     */
    private static final String PREFERENCE_NAME = "mframe_preference";

    private static Context context;

    /**
     * 设置所用的 Context，有 ApplicationContext 时保存 ApplicationContext
     */
    public static void setContext(Context ctx) {
        // The application context lives as long as the process, so keeping it in a static field
        // holds on to no activity.
        Context app = ctx.getApplicationContext();
        context = app != null ? app : ctx;
    }

    public static Context getContext() {
        return context;
    }

    private static SharedPreferences getPreferences() {
        // Opened afresh on each call; the platform hands back the same instance for the same name.
        return context.getSharedPreferences(PREFERENCE_NAME, Context.MODE_PRIVATE);
    }

    /**
     * Each getter returns defValue when the key is absent.
     */
    public static boolean getBoolean(String key, boolean defValue) {
        return getPreferences().getBoolean(key, defValue);
    }

    public static String getString(String key, String defValue) {
        return getPreferences().getString(key, defValue);
    }

    public static int getInt(String key, int defValue) {
        return getPreferences().getInt(key, defValue);
    }

    public static void putBoolean(String key, boolean value) {
        // apply updates the in-memory values at once and writes the file in the background, so a
        // following get already sees the new value.
        getPreferences().edit().putBoolean(key, value).apply();
    }

    public static void putString(String key, String value) {
        getPreferences().edit().putString(key, value).apply();
    }

    public static void putInt(String key, int value) {
        getPreferences().edit().putInt(key, value).apply();
    }

    public static void remove(String key) {
        getPreferences().edit().remove(key).apply();
    }
}
