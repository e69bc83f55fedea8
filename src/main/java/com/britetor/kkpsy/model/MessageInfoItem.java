/*
 * One chat message: server id, sender, content, creation time, read flag and the sender User.
 * @SerializedName maps fromUser, createTime and unSealed to their lower-case keys. Setters on
 * sender, content, time, showTime and user let an item be filled in on the client.
 */
package com.britetor.kkpsy.model;

import com.google.gson.annotations.SerializedName;
import com.liu.mframe.base.BaseModel;

/**
 * 一条聊天消息
 */
public class MessageInfoItem extends BaseModel {
    private String imid;
    @SerializedName("fromuser")
    private String fromUser;
    private String content;
    @SerializedName("createtime")
    private String createTime;
    /**
     * 只在客户端使用
     */
    private String showTime;
    /**
     * Has a setter but no getter in this class, so it can be changed here but not read back
     * through it.
     */
    @SerializedName("unsealed")
    private int unSealed;
    private User user;

    public String getImid() {
        return imid;
    }

    public String getFromUser() {
        return fromUser;
    }

    public void setFromUser(String fromUser) {
        this.fromUser = fromUser;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }

    public String getShowTime() {
        return showTime;
    }

    public void setShowTime(String showTime) {
        this.showTime = showTime;
    }

    public void setUnSealed(int unSealed) {
        this.unSealed = unSealed;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }
}
