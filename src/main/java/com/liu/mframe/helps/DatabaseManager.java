/*
 * A process-wide, reference-counted holder for one SQLiteDatabase. initializeInstance must run
 * first to record the helper. Each openDatabase then raises the count: the database is opened on
 * the first open and closed when the count falls back to zero. All of this runs under the instance
 * lock.
 */
package com.liu.mframe.helps;

import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

/**
 * 数据库管理：所有调用共用一个连接，按打开次数计数，最后一次关闭时才真正关闭
 */
public class DatabaseManager {

    private static DatabaseManager instance;
    private static SQLiteOpenHelper databaseHelper;

    private int openCounter;
    private SQLiteDatabase database;

    /**
     * 初始化，只有第一次调用的 helper 生效
     */
    public static synchronized void initializeInstance(SQLiteOpenHelper helper) {
        if (instance == null) {
            instance = new DatabaseManager();
            databaseHelper = helper;
        }
    }

    /**
     * 获取实例，须先调用 initializeInstance
     */
    public static synchronized DatabaseManager getInstance() {
        if (instance == null) {
            throw new IllegalStateException(DatabaseManager.class.getSimpleName()
                    + " is not initialized, call initializeInstance(..) method first.");
        }
        return instance;
    }

    /**
     * 打开数据库，计数加一
     */
    public synchronized SQLiteDatabase openDatabase() {
        openCounter++;
        // Example: open, open, close leaves the database open. The next close closes it, and any
        // further close returns early.
        if (openCounter == 1) {
            database = databaseHelper.getWritableDatabase();
        }
        return database;
    }

    /**
     * 关闭数据库，计数减一，归零时关闭；多余的关闭不做任何事
     */
    public synchronized void closeDatabase() {
        if (openCounter <= 0) {
            return;
        }
        openCounter--;
        if (openCounter == 0) {
            database.close();
            // Clearing the field means the next open asks the helper for the database again.
            database = null;
        }
    }
}
