/*
 * A gameplay guide entry reduced to its id wid and title. It is read-only and carries no body
 * text.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

/**
 * 玩法
 */
public class Regulation extends BaseModel {
    private String wid;
    private String title;

    public String getWid() {
        return wid;
    }

    public String getTitle() {
        return title;
    }
}
