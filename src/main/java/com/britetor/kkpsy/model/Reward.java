/*
 * A tip: an int amount and the User who gave it. Both have setters, so a tip can be put together
 * on the client as well as parsed.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

/**
 * 打赏
 */
public class Reward extends BaseModel {
    private int num;
    private User user;

    public int getNum() {
        return num;
    }

    public void setNum(int num) {
        this.num = num;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
