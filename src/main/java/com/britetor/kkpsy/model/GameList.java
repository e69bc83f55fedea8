/*
 * One page of games plus an int hasnext flag and the int type of the request that produced it. All
 * fields are read-only.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 游戏列表
 */
public class GameList extends BaseModel {
    private List<Game> games;
    private int hasnext;
    /**
     * 请求的类型
     */
    private int type;

    public List<Game> getGames() {
        return games;
    }

    public int getHasnext() {
        return hasnext;
    }

    public int getType() {
        return type;
    }
}
