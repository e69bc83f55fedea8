/*
 * Pairs a User with an integer profit and two string fields, jointime and statdate, each declared
 * below its accessors.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

public class Civilian extends BaseModel{

    private User user;

    public int getProfit() {
        return profit;
    }

    public void setProfit(int profit) {
        this.profit = profit;
    }

    /**
     * Defaults to 0 when never set; the string fields default to null.
     */
    private int profit;

    public String getJointime() {
        return jointime;
    }

    public void setJointime(String jointime) {
        this.jointime = jointime;
    }

    private String jointime;

    public String getStatdate() {
        return statdate;
    }

    public void setStatdate(String statdate) {
        this.statdate = statdate;
    }

    private String statdate;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
