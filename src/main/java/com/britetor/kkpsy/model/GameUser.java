/*
 * Pairs a User with a Game and a start time kept as text, plus a uid string held beside the one
 * inside user.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

/**
 * 在玩的用户
 */
public class GameUser extends BaseModel {
    private User user;
    private Game game;
    private String starttime;
    private String uid;

    public User getUser() {
        return user;
    }

    public Game getGame() {
        return game;
    }

    public String getStarttime() {
        return starttime;
    }

    public String getUid() {
        return uid;
    }
}
