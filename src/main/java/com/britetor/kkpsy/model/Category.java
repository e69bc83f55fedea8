/*
 * Read-only Gson model of an article category: an acid id and a display name.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

/**
 * 文章分类
 */
public class Category extends BaseModel {
    private String acid;
    private String name;

    public String getAcid() {
        return acid;
    }

    public String getName() {
        return name;
    }
}
