/*
 * Describes one stored image by a URL prefix, a file name in picsrc, size, type and scale, and
 * builds display URLs from these parts. Each named getter, such as getOrigUrl or getFeedBigPicUrl,
 * passes a fixed size keyword to displayUrl, which joins prefix, keyword and picsrc with slashes.
 * Call isEmpty first, because a null part is joined as the text null.
 */
package com.britetor.kkpsy.model;

import android.text.TextUtils;

import com.liu.mframe.base.BaseModel;

public class Pic extends BaseModel {
    private int h;
    private String picsrc;
    private String prefix;
    private int type;//：0：原图；1：中图(原图高宽比<=1时)或170*200(原图宽高比>1时)；2：大图；3：小图
    private int w;
    /**
     * scale is a boxed Double, so an absent value stays null; getScale turns that into 0, and
     * setScale boxes its primitive argument.
     */
    private Double scale;
    /**
     * picurl is stored as given and is not used by displayUrl, so it never changes a built URL.
     */
    private String picurl;


    public int getH() {
        return h;
    }

    public void setH(int h) {
        this.h = h;
    }

    public String getPicsrc() {
        return picsrc;
    }

    public void setPicsrc(String picsrc) {
        this.picsrc = picsrc;
    }

    public String getPrefix() {
        return prefix;
    }

    public void setPrefix(String prefix) {
        this.prefix = prefix;
    }

    public double getScale() {
        return scale == null ? 0 : scale;
    }

    public void setScale(double scale) {
        this.scale = scale;
    }

    public int getW() {
        return w;
    }

    public void setW(int w) {
        this.w = w;
    }

    public int getType() {
        return type;
    }

    public void setType(int type) {
        this.type = type;
    }

    public String getPicurl() {
        return picurl;
    }

    public void setPicurl(String picurl) {
        this.picurl = picurl;
    }

    public String getOrigUrl() {
        return displayUrl("orig");
    }

    public String getMiddleUrl() {
        return displayUrl("middle");
    }

    public String getBigMiddleUrl() {
        return displayUrl("bigmiddle");
    }

    public String getIconSmallUrl() {
        return displayUrl("iconsmall");
    }

    public String getIconBigUrl() {
        return displayUrl("iconbig");
    }

    public String getAppListUrl() {
        return displayUrl("applist");
    }

    public String getAppBigUrl() {
        return displayUrl("appbig");
    }

    public String getAppSmallUrl() {
        return displayUrl("appsmall");
    }

    public String getAppWebUrl() {
        return displayUrl("appweb");
    }

    public String getLogoSmallUrl() {
        return displayUrl("logosmall");
    }

    public String getAppAdvUrl() {
        return displayUrl("appadv");
    }

    public String getVMiddleUrl() {
        return displayUrl("vmiddle");
    }

    public String getVGigUrl() {
        return displayUrl("vbig");
    }

    public String getUserLogoUrl() {
        return displayUrl("userlogo");
    }

    public String getArticleListTopUrl() {
        return displayUrl("articlelisttop");
    }

    public String getAppGamePicUrl() {
        return displayUrl("appgamepic");
    }

    public String getAppGameIntroPicUrl() {
        return displayUrl("appgameintropic");
    }

    public String getTodayTopicUrl() {
        return displayUrl("todaytopic");
    }

    public String getHotTopicAvatarUrl() {
        return displayUrl("hottopicavatar");
    }

    public String getHotTopicPicUrl() {
        return displayUrl("hottopicpic");
    }

    public String getFeedBigPicUrl() {
        return displayUrl("feedbig");
    }

    /**
     * True when picsrc or prefix is null or empty, the two parts every built URL needs; w, h and
     * picurl play no part.
     */
    public boolean isEmpty() {
        return TextUtils.isEmpty(picsrc) || TextUtils.isEmpty(prefix);
    }

    /**
     * Joins the parts in a fixed order. For example, prefix "img" and picsrc "a.jpg" with "middle"
     * give "img/middle/a.jpg". No slash is trimmed, so a prefix that ends in "/" yields a double
     * slash.
     */
    private String displayUrl(String picPattern) {
        return prefix + "/" + picPattern + "/" + picsrc;
    }
}
