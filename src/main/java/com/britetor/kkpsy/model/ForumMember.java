/*
 * Gson model of one forum member: a membership id, the user and a role code.
 * BussinessHelper.getTitle turns that role code into an icon id, with 0 giving no icon.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

/**
 * 圈子成员
 */
public class ForumMember extends BaseModel {
    private String fmid;
    private User user;
    /**
     * 3：圈主，2：副圈主，1：大神，0：成员
     */
    private int type;

    public String getFmid() {
        return fmid;
    }

    public User getUser() {
        return user;
    }

    public int getType() {
        return type;
    }

    /**
     * Lets the role change locally; it takes the same 0–3 codes described on the field.
     */
    public void setType(int type) {
        this.type = type;
    }
}
