/*
 * Carries a set of share links as plain strings: three red-envelope URLs for QQ, Weibo and WeChat,
 * plus two H5 page URLs. Each accessor reads or writes one field without checks, so an absent link
 * reads as null and callers must test it before opening or sharing it.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

public class LordShareModel extends BaseModel{
    private String redenvelopeqqurl;//: 红包QQ分享链接
    private String redenvelopewburl;//： 红包微博分享链接
    private String redenvelopewxurl;//：红包微信分享链接
    /**
     * h5url and questionh5url are independent fields; setting one leaves the other unchanged.
     */
    private String h5url;
    private String questionh5url;

    public String getQuestionh5url() {
        return questionh5url;
    }

    public void setQuestionh5url(String questionh5url) {
        this.questionh5url = questionh5url;
    }

    public String getH5url() {
        return h5url;
    }

    public void setH5url(String h5url) {
        this.h5url = h5url;
    }

    public String getRedenvelopeqqurl() {
        return redenvelopeqqurl;
    }

    public void setRedenvelopeqqurl(String redenvelopeqqurl) {
        this.redenvelopeqqurl = redenvelopeqqurl;
    }

    public String getRedenvelopewburl() {
        return redenvelopewburl;
    }

    public void setRedenvelopewburl(String redenvelopewburl) {
        this.redenvelopewburl = redenvelopewburl;
    }

    public String getRedenvelopewxurl() {
        return redenvelopewxurl;
    }

    public void setRedenvelopewxurl(String redenvelopewxurl) {
        this.redenvelopewxurl = redenvelopewxurl;
    }
}
