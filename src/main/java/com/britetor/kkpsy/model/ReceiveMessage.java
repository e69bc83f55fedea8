/*
 * A pushed private message: recipient ids, sender, content and creation time. uid is declared as
 * ArrayList rather than List, so getUid hands callers that concrete type. createTime is bound from
 * the createtime key.
 */
package com.britetor.kkpsy.model;

import com.google.gson.annotations.SerializedName;
import com.liu.mframe.base.BaseModel;

import java.util.ArrayList;

/**
 * 推送来的私信
 */
public class ReceiveMessage extends BaseModel {
    /**
     * 接收人
     */
    private ArrayList<String> uid;
    /**
     * 发送人
     */
    private User user;
    private String content;
    @SerializedName("createtime")
    private String createTime;

    public ArrayList<String> getUid() {
        return uid;
    }

    public User getUser() {
        return user;
    }

    public String getContent() {
        return content;
    }

    public String getCreateTime() {
        return createTime;
    }
}
