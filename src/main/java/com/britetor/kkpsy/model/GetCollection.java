/*
 * A page of collected Article items with an int hasnext flag. getCollection returns the held list
 * itself, not a copy.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * 用户收藏
 */
public class GetCollection extends BaseModel {
    private int hasnext;
    private List<Article> collection;

    public int getHasnext() {
        return hasnext;
    }

    public List<Article> getCollection() {
        return collection;
    }
}
