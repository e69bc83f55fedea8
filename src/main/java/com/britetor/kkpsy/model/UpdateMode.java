/*
 * The result of a version check: flags for a new version and a forced update, the update text, the
 * download address, and the new version's code and name. Every field is read-only.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

/**
 * 版本更新
 */
public class UpdateMode extends BaseModel {
    /**
     * 1：有新版本
     */
    private int hasnewversion;
    private String updateinfo;
    /**
     * 1：强制更新
     */
    private int isforce;
    private String downloadurl;
    /**
     * An int, so it can be compared numerically with an installed version code, while versionname
     * is display text.
     */
    private int versioncode;
    private String versionname;

    public int getHasnewversion() {
        return hasnewversion;
    }

    public String getUpdateinfo() {
        return updateinfo;
    }

    public int getIsforce() {
        return isforce;
    }

    public String getDownloadurl() {
        return downloadurl;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public String getVersionname() {
        return versionname;
    }
}
