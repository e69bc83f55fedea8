/*
 * Carries two counters, one for messages and one for notices, mapped from the JSON keys messagecnt
 * and noticecnt through SerializedName; both read 0 when absent.
 */
package com.britetor.kkpsy.model;

import com.google.gson.annotations.SerializedName;
import com.liu.mframe.base.BaseModel;

public class MessageNum extends BaseModel {
    @SerializedName("messagecnt")
    private int messageCnt;
    @SerializedName("noticecnt")
    private int noticeCnt;

    public int getMessageCnt() {
        return messageCnt;
    }

    public void setMessageCnt(int messageCnt) {
        this.messageCnt = messageCnt;
    }

    public int getNoticeCnt() {
        return noticeCnt;
    }

    public void setNoticeCnt(int noticeCnt) {
        this.noticeCnt = noticeCnt;
    }
}
