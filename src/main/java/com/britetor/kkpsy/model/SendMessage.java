/*
 * The result of sending a private message. It carries only the creation time, bound from the
 * createtime key.
 */
package com.britetor.kkpsy.model;

import com.google.gson.annotations.SerializedName;
import com.liu.mframe.base.BaseModel;

/**
 * 发送私信的结果
 */
public class SendMessage extends BaseModel {
    @SerializedName("createtime")
    private String createTime;

    public String getCreateTime() {
        return createTime;
    }
}
