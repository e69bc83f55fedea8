/*
 * A page of Log records with an int hasnext flag. getLog hands back the held list, not a copy.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 豆币、现金、成长记录
 */
public class GetLog extends BaseModel {
    private int hasnext;
    private List<Log> log;

    public int getHasnext() {
        return hasnext;
    }

    public List<Log> getLog() {
        return log;
    }
}
