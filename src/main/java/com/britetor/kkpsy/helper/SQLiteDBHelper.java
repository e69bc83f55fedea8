/*
 * Defines the local SQLite database named "kkpsy" at schema version 5 through SQLiteOpenHelper,
 * which calls onCreate when the database file is first made and onUpgrade when an older stored
 * version is opened.
 */
package com.britetor.kkpsy.helper;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.database.sqlite.SQLiteOpenHelper;

public class SQLiteDBHelper extends SQLiteOpenHelper{

    public SQLiteDBHelper(Context context){
        // Raising the version number passed here makes existing installs run onUpgrade, which
        // discards every stored row.
        super(context,"kkpsy",null,5);
    }
    @Override
    public void onCreate(SQLiteDatabase db) {
        // Each statement uses "if not exists", so running onCreate again from onUpgrade, or
        // against a table that already exists, does not fail.
        db.execSQL("create table if not exists recentygame" +
                "(gid varchar primary key,name varchar,picsrc varchar,prefix varchar,time long)");
        db.execSQL("create table if not exists download" +
                "(gid varchar primary key,name varchar,packagename varchar,picsrc varchar,prefix varchar,downurl varchar,downid integer,versioncode integer)");
        db.execSQL("create table if not exists user" +
                "(uid varchar primary key,phone varchar,picsrc varchar,prefix varchar,nick varchar,email varchar, goldenbeannum integer)");
        db.execSQL("create table if not exists dianzan" +
                "(uid varchar primary key,type varchar,rid varchan)");

        db.execSQL("create table if not exists searchhistory" +
                "(keyword varchar primary key,time long)");

        db.execSQL("create table if not exists searcharticlehistory" +
                "(keyword varchar primary key,time long)");
    }

    @Override
    public void onUpgrade(SQLiteDatabase db, int oldVersion, int newVersion) {
        // Upgrades do not migrate data: every table is dropped and rebuilt empty by onCreate. This
        // drop list must match the tables created in onCreate, or a table left out here would
        // survive with its old columns.
        db.execSQL("DROP TABLE IF EXISTS recentygame");
        db.execSQL("DROP TABLE IF EXISTS download");
        db.execSQL("DROP TABLE IF EXISTS user");
        db.execSQL("DROP TABLE IF EXISTS dianzan");
        db.execSQL("DROP TABLE IF EXISTS searchhistory");

        db.execSQL("DROP TABLE IF EXISTS searcharticlehistory");
        onCreate(db);
    }
}
