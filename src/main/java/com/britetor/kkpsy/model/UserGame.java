package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 用户的游戏
 */
public class UserGame extends BaseModel {
    /**
     * UserInfo.usergame的一项
     */
    private Game game;
    /**
     * getUserGames：关注的游戏
     */
    private List<Game> usergame;
    /**
     * getUserGames：本机安装的游戏
     */
    private List<Game> localgame;

    public Game getGame() {
        return game;
    }

    public List<Game> getUsergame() {
        return usergame;
    }

    public List<Game> getLocalgame() {
        return localgame;
    }
}
