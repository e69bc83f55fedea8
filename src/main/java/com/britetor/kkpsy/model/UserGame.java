/*
 * Wraps a single Game as one entry of UserInfo's usergame list. It is read-only.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

/**
 * 用户的游戏：UserInfo.usergame的一项（getUserGames的结果见GetUserGame）
 */
public class UserGame extends BaseModel {
    private Game game;

    public Game getGame() {
        return game;
    }
}
