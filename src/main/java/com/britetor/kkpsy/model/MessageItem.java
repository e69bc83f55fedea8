/*
 * Represents one entry in a message list: an id, the text, the sending User, a sealed flag and a
 * creation time. SerializedName maps the JSON keys unsealed and createtime onto camel-case fields,
 * so the Java names can change without affecting parsing.
 */
package com.britetor.kkpsy.model;

import com.google.gson.annotations.SerializedName;
import com.liu.mframe.base.BaseModel;

public class MessageItem extends BaseModel {
    private String imid;
    private String content;
    private User user;
    @SerializedName("unsealed")
    private int unSealed;
    /**
     * createTime stays a String; nothing here parses it into a date.
     */
    @SerializedName("createtime")
    private String createTime;

    public String getImid() {
        return imid;
    }

    public void setImid(String imid) {
        this.imid = imid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public int getUnSealed() {
        return unSealed;
    }

    public void setUnSealed(int unSealed) {
        this.unSealed = unSealed;
    }

    public String getCreateTime() {
        return createTime;
    }

    public void setCreateTime(String createTime) {
        this.createTime = createTime;
    }
}
