/*
 * Gson model of a comment on an article, a wiki entry or a feed entry, with its author, attached
 * images and nested replies of the same class. Setters for content, time, author, uid, useful
 * count and praise state let a Comment be built or changed on the device; acid and images can only
 * be read.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.ArrayList;
import java.util.List;

/**
 * 评论（文章、百科、动态）
 */
public class Comment extends BaseModel {
    private String acid;
    private String uid;
    /**
     * HTML
     */
    private String content;
    private String createtime;
    private User user;
    private List<Pic> images;
    /**
     * 没有回复时也是一个空列表，回复成功后往里面加
     */
    private List<Comment> reply = new ArrayList<Comment>();
    /**
     * usefulcnt and isPraise have separate setters and neither changes the other.
     */
    private int usefulcnt;
    /**
     * A boolean, unlike the int flags in Article.
     */
    private boolean isPraise;

    public String getAcid() {
        return acid;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public String getContent() {
        return content;
    }

    public void setContent(String content) {
        this.content = content;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    public List<Pic> getImages() {
        return images;
    }

    public List<Comment> getReply() {
        return reply;
    }

    /**
     * Replaces the list reference, including the empty default.
     */
    public void setReply(List<Comment> reply) {
        this.reply = reply;
    }

    public int getUsefulcnt() {
        return usefulcnt;
    }

    public void setUsefulcnt(int usefulcnt) {
        this.usefulcnt = usefulcnt;
    }

    public boolean isPraise() {
        return isPraise;
    }

    public void setIsPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }
}
