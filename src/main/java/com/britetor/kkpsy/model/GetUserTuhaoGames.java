/*
 * Carries two separate game lists in one response, usergames and games, along with hasnext.
 * @SerializedName ties the camel-case fields to their lower-case keys, while games needs no
 * annotation because its name already matches.
 */
package com.britetor.kkpsy.model;

import com.google.gson.annotations.SerializedName;
import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 土豪游戏
 */
public class GetUserTuhaoGames extends BaseModel {
    @SerializedName("hasnext")
    private int hasNext;
    @SerializedName("usergames")
    private List<Game> userGames;
    private List<Game> games;

    public int getHasNext() {
        return hasNext;
    }

    public List<Game> getUserGames() {
        return userGames;
    }

    public List<Game> getGames() {
        return games;
    }
}
