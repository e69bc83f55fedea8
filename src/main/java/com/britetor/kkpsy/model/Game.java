/*
 * Holds one game as the server describes it: identity, logo, listing text, Android package and
 * download details, version code, a few counters and a web address. Only gid, name, logopic,
 * packagename, androidurl, versioncode and downid have setters. Every other field has only a
 * getter, so it keeps whatever value the object was built with.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

/**
 * 游戏
 */
public class Game extends BaseModel {
    private String gid;
    private String name;
    /**
     * A Pic object rather than an address string, so callers reach the image through Pic.
     */
    private Pic logopic;
    /**
     * 逗号分隔
     */
    private String category;
    /**
     * 单位M
     */
    private String size;
    private String description;
    private String developer;
    private String packagename;
    private String androidurl;
    private int versioncode;
    private int downid;
    /**
     * 1：土豪游戏
     */
    private int istuhao;
    private String recommend;
    private int chargenum;
    private int civiliannum;
    /**
     * yyyy-MM-dd
     */
    private String joindate;
    private int userprofit;
    private String h5url;

    public String getGid() {
        return gid;
    }

    public void setGid(String gid) {
        this.gid = gid;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public Pic getLogopic() {
        return logopic;
    }

    public void setLogopic(Pic logopic) {
        this.logopic = logopic;
    }

    public String getCategory() {
        return category;
    }

    public String getSize() {
        return size;
    }

    public String getDescription() {
        return description;
    }

    public String getDeveloper() {
        return developer;
    }

    public String getPackagename() {
        return packagename;
    }

    public void setPackagename(String packagename) {
        this.packagename = packagename;
    }

    public String getAndroidurl() {
        return androidurl;
    }

    public void setAndroidurl(String androidurl) {
        this.androidurl = androidurl;
    }

    public int getVersioncode() {
        return versioncode;
    }

    public void setVersioncode(int versioncode) {
        this.versioncode = versioncode;
    }

    public int getDownid() {
        return downid;
    }

    public void setDownid(int downid) {
        this.downid = downid;
    }

    public int getIstuhao() {
        return istuhao;
    }

    public String getRecommend() {
        return recommend;
    }

    public int getChargenum() {
        return chargenum;
    }

    public int getCiviliannum() {
        return civiliannum;
    }

    public String getJoindate() {
        return joindate;
    }

    public int getUserprofit() {
        return userprofit;
    }

    public String getH5url() {
        return h5url;
    }
}
