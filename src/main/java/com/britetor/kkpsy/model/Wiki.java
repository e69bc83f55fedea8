/*
 * Carries just a wiki entry's title; Gson skips any other JSON keys.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

/**
 * 百科
 */
public class Wiki extends BaseModel {
    private String title;

    public String getTitle() {
        return title;
    }
}
