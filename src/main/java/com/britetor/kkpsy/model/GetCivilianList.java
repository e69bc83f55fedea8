/*
 * Carries one page of a civilian gift list: the list owner's User record, a profit count and the
 * gift entries, with hasnext marking whether another page follows. It only stores values through
 * getters and setters, with no checks.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 获取平民礼包列表
 */

public class GetCivilianList extends BaseModel {

    /**
     * 是否还有下页
     */
    private int hasnext;

    /**
     * 领主信息
     */
    private User civilian;


    /**
     * 打赏您的用户 (领主看到的数据)
     */
    private int profit;

    /**
     * 平民礼包
     */
    private List<CivilianGame> civilianlist;


    public int getHasnext() {
        return hasnext;
    }

    public void setHasnext(int hasnext) {
        this.hasnext = hasnext;
    }

    public int getProfit() {
        return profit;
    }

    public void setProfit(int profit) {
        this.profit = profit;
    }

    public User getCivilian() {
        return civilian;
    }

    public void setCivilian(User civilian) {
        this.civilian = civilian;
    }

    public List<CivilianGame> getCivilianlist() {
        return civilianlist;
    }

    public void setCivilianlist(List<CivilianGame> civilianlist) {
        this.civilianlist = civilianlist;
    }
}
