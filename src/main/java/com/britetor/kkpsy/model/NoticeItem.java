/*
 * A system notice: content text plus an int unSealed flag bound to the unsealed key. setUnSealed
 * changes the flag on the held object.
 */
package com.britetor.kkpsy.model;

import com.google.gson.annotations.SerializedName;
import com.liu.mframe.base.BaseModel;

/**
 * 系统公告
 */
public class NoticeItem extends BaseModel {
    private String content;
    /**
     * 1：已读
     */
    @SerializedName("unsealed")
    private int unSealed;

    public String getContent() {
        return content;
    }

    public int getUnSealed() {
        return unSealed;
    }

    public void setUnSealed(int unSealed) {
        this.unSealed = unSealed;
    }
}
