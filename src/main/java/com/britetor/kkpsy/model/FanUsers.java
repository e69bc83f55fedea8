/*
 * Holds one page of fan users with the total fan count and an integer hasnext flag; entries reuse
 * FollowUsers.FollowUser, so fans and followed users share one item type.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

public class FanUsers extends BaseModel{
    private int fancnt;
    private int hasnext;
    public List<FollowUsers.FollowUser> getFansuser() {
        return fansuser;
    }

    public void setFansuser(List<FollowUsers.FollowUser> fansuser) {
        this.fansuser = fansuser;
    }

    /**
     * Null until set, so check it before iterating.
     */
    private List<FollowUsers.FollowUser> fansuser;

    public int getFancnt() {
        return fancnt;
    }

    public void setFancnt(int fancnt) {
        this.fancnt = fancnt;
    }

    public int getHasnext() {
        return hasnext;
    }

    public void setHasnext(int hasnext) {
        this.hasnext = hasnext;
    }
}
