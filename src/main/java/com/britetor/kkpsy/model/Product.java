/*
 * A shop item: id, name, price, picture, content and an int type code. Every field is read-only.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

/**
 * 商品
 */
public class Product extends BaseModel {
    private String pid;
    private String name;
    /**
     * 价格
     */
    private int goldenbeannum;
    /**
     * A Pic object, not an address string.
     */
    private Pic picsrc;
    private String content;
    /**
     * 1：服务，2：实物（要填地址）
     */
    private int type;

    public String getPid() {
        return pid;
    }

    public String getName() {
        return name;
    }

    public int getGoldenbeannum() {
        return goldenbeannum;
    }

    public Pic getPicsrc() {
        return picsrc;
    }

    public String getContent() {
        return content;
    }

    public int getType() {
        return type;
    }
}
