/*
 * Holds a ranking list of Civilian entries along with the date text of its last update. Both
 * fields are null until assigned.
 */
package com.britetor.kkpsy.model;

import java.util.List;

/**
 * 获取排行
 */

public class GetLordRank {

    private List<Civilian> civilianlist;

    /**
     * 更新时间
     */
    private String statdate;

    public String getStatdate() {
        return statdate;
    }

    public void setStatdate(String statdate) {
        this.statdate = statdate;
    }

    public List<Civilian> getCivilianlist() {
        return civilianlist;
    }

    public void setCivilianlist(List<Civilian> civilianlist) {
        this.civilianlist = civilianlist;
    }
}
