/*
 * Holds two game lists from a reply: the local games and the games the user chose. Each holds Game
 * records and stays null until set.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 取得当前选中圈子
 */

public class GetUserGame extends BaseModel {
    /**
     * status: 0,//返回状态值
     * localgame: [
     * {
     * gameid: 1,
     * gamename: "镇魔曲"
     * }
     * ],//本地游戏
     * usergame: [
     * {
     * gameid: 1,
     * gmaename: "镇魔曲"
     * }
     * ]//用户选择发游戏//用户选择发游戏
     */

    private List<Game> localgame;
    /**
     * Set separately from localgame, and nothing ties the two lists together or checks them for
     * overlap.
     */
    private List<Game> usergame;

    public List<Game> getLocalgame() {
        return localgame;
    }

    public void setLocalgame(List<Game> localgame) {
        this.localgame = localgame;
    }

    public List<Game> getUsergame() {
        return usergame;
    }

    public void setUsergame(List<Game> usergame) {
        this.usergame = usergame;
    }
}
