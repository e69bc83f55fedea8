/*
 * Pairs a medal name with its Pic; image URLs come from the Pic's own builder methods, not from
 * this class.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

public class Medal extends BaseModel {
    private String name;
    private Pic picsrc;

    public Pic getPicsrc() {
        return picsrc;
    }

    public void setPicsrc(Pic picsrc) {
        this.picsrc = picsrc;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }
}
