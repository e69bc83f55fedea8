/*
 * Pairs a Game with a join date and a profit value, all kept as plain fields.
 */
package com.britetor.kkpsy.model;

import android.text.TextUtils;

import com.liu.mframe.base.BaseModel;

public class CivilianGame extends BaseModel{
    public String getProfit() {
        // A null or empty profit reads as "0", so callers never get null here; setProfit still
        // stores the raw value.
        return TextUtils.isEmpty(profit)?"0":profit;
    }

    public void setProfit(String profit) {
        this.profit = profit;
    }

    private String profit;

    public Game getGame() {
        return game;
    }

    public void setGame(Game game) {
        this.game = game;
    }

    private Game game;

    public String getJoindate() {
        return joindate;
    }

    public void setJoindate(String joindate) {
        this.joindate = joindate;
    }

    private String joindate;


}
