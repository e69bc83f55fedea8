/*
 * Holds only an int type for the thread starter, with no setter.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

/**
 * 楼主的身份
 */
public class Landlord extends BaseModel {
    private int type;

    public int getType() {
        return type;
    }
}
