/*
 * One entry of the nearby-people list as Gson fills it from the server's JSON, read only through
 * getters: the user record, its uid, games, forumType, dis and updatetime.
 */
package com.britetor.kkpsy.model;

import com.google.gson.annotations.SerializedName;
import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 附近的人
 */
public class UserNear extends BaseModel {
    private User user;
    private String uid;
    private List<Game> games;
    /**
     * 含1：大神，2：副圈主，3：圈主
     */
    @SerializedName("forumtype")
    private String forumType;
    private String dis;
    private String updatetime;

    public User getUser() {
        return user;
    }

    public String getUid() {
        return uid;
    }

    public List<Game> getGames() {
        return games;
    }

    /**
     * Returns the forumtype text as sent, not a number, so callers compare it as a string.
     */
    public String getForumType() {
        return forumType;
    }

    public String getDis() {
        return dis;
    }

    public String getUpdatetime() {
        return updatetime;
    }
}
