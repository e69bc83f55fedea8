/*
 * A like, carrying only the User who gave it. It is read-only.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

/**
 * 点赞
 */
public class Praise extends BaseModel {
    private User user;

    public User getUser() {
        return user;
    }
}
