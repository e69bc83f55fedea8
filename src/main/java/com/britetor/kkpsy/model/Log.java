/*
 * One record: a description, a signed int amount and the creation time kept as text. It has
 * getters only.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

/**
 * 一条记录
 */
public class Log extends BaseModel {
    private String desc;
    /**
     * 有正负
     */
    private int num;
    /**
     * Raw text, not parsed here.
     */
    private String createtime;

    public String getDesc() {
        return desc;
    }

    public int getNum() {
        return num;
    }

    public String getCreatetime() {
        return createtime;
    }
}
