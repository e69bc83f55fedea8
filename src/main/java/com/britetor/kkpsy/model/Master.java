/*
 * A recommended user with follow, fan and topic counts, their games and an int follow flag.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 推荐的用户
 */
public class Master extends BaseModel {
    private User user;
    /**
     * "0"：无
     */
    private List<String> type;
    private int followusercnt;
    private int fansusercnt;
    private int topiccnt;
    private List<Game> games;
    /**
     * 1：已关注
     */
    private int isfollow;

    public User getUser() {
        return user;
    }

    public List<String> getType() {
        return type;
    }

    public int getFollowusercnt() {
        return followusercnt;
    }

    public int getFansusercnt() {
        return fansusercnt;
    }

    public int getTopiccnt() {
        return topiccnt;
    }

    public List<Game> getGames() {
        return games;
    }

    public int getIsfollow() {
        return isfollow;
    }
}
