/*
 * A compact user record embedded in many other models, such as GameUser, Praise, Reward and the
 * message classes. Every field except sessionid has a setter, which lets UserInfo.toUser build one
 * field by field.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

/**
 * 用户
 */
public class User extends BaseModel {
    private String uid;
    private String nick;
    private Pic picsrc;
    private int grade;
    /**
     * 1：男，2：女
     */
    private int sex;
    /**
     * 逗号分隔
     */
    private String tag;
    private String email;
    private String phone;
    /**
     * An int balance of golden beans, the same unit as Product.goldenbeannum.
     */
    private int goldenbeannum;
    /**
     * No setter exists, so toUser never fills it, and a User built that way has a null sessionid.
     */
    private String sessionid;
    /**
     * Has a setter, but toUser does not call it, so this stays 0 on a User built from UserInfo.
     */
    private int forumrole;

    public String getUid() {
        return uid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getNick() {
        return nick;
    }

    public void setNick(String nick) {
        this.nick = nick;
    }

    public Pic getPicsrc() {
        return picsrc;
    }

    public void setPicsrc(Pic picsrc) {
        this.picsrc = picsrc;
    }

    public int getGrade() {
        return grade;
    }

    public void setGrade(int grade) {
        this.grade = grade;
    }

    public int getSex() {
        return sex;
    }

    public void setSex(int sex) {
        this.sex = sex;
    }

    public String getTag() {
        return tag;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getEmail() {
        return email;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public int getGoldenbeannum() {
        return goldenbeannum;
    }

    public void setGoldenbeannum(int goldenbeannum) {
        this.goldenbeannum = goldenbeannum;
    }

    public String getSessionid() {
        return sessionid;
    }

    public int getForumrole() {
        return forumrole;
    }

    public void setForumrole(int forumrole) {
        this.forumrole = forumrole;
    }
}
