/*
 * Wraps one page of a user-feed response: a list of Master items, a list of FeedInfo items and a
 * hasnext value held as an int. Both lists are null when unset, and hasnext is 0.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 获取用户动态response对象
 *    master：List<Master>
 *    userfeed：List<FeedInfo>
 *    hasnext：是否有下一页
 */
public class Userfeeds extends BaseModel {

    private List<Master> master;
    private List<FeedInfo> userfeed;
    private int hasnext;

    public List<Master> getMaster() {
        return master;
    }

    public void setMaster(List<Master> master) {
        this.master = master;
    }

    /**
     * The feed list holds FeedInfo elements, not Userfeed, so code reading it works with that
     * type.
     */
    public List<FeedInfo> getUserfeed() {
        return userfeed;
    }

    public void setUserfeed(List<FeedInfo> userfeed) {
        this.userfeed = userfeed;
    }

    public int getHasnext() {
        return hasnext;
    }

    public void setHasnext(int hasnext) {
        this.hasnext = hasnext;
    }

}
