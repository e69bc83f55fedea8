/*
 * Holds one post under a topic: its ids, the author, a forum membership record, attached images,
 * and its own replies as a nested list of TopicPost. A reply tree can therefore nest as deep as
 * the data goes. isPraise is local state that code sets on the object, kept next to the
 * server-filled fields. Every field is plain storage, and no setter changes any other field.
 */
package com.britetor.kkpsy.model;

import com.liu.mframe.base.BaseModel;

import java.util.List;

/**
 * TopicPost对象
 *      FPID
 *      FTID
 *      UID
 *      CONTENT
 *      REPLYFPID
 *      REPLYUID
 *      PRAISECNT
 *      STATUS
 *      CREATETIME
 *      UPDATETIME
 *      ISREPLY false不是回复, true是回复
 *      USER：User（评论者和回复者）
 *      IMAGES：List<Pic>
 *      REPLYPOST:List<TopicPost>（显示评论下的回复）
 *              （每条回复也是一个topicpost对象，也要根据status来判断是否显示默认“该回复已被删除”）
 *      isPraise:楼层点赞时用
 */
public class TopicPost extends BaseModel {

    private String fpid;
    private String ftid;
    private String uid;
    private String content;
    private String replyfpid;
    private String replyuid;
    /**
     * An int count that stays separate from the isPraise flag. Toggling isPraise does not change
     * this number.
     */
    private int praisecnt;
    private String status;
    private String createtime;
    private String updatetime;

    private List<Pic> images;

    private boolean isPraise;//不是服务器返回的

    /**
     * The boolean getter for the local praise flag, false until setIsPraise is called.
     */
    public boolean isPraise() {
        return isPraise;
    }

    public void setIsPraise(boolean isPraise) {
        this.isPraise = isPraise;
    }

    /**
     * Returns the stored list itself, so edits through it change this post. It is null when no
     * images were set.
     */
    public List<Pic> getImages() {
        return images;
    }

    public void setImages(List<Pic> images) {
        this.images = images;
    }

    public String getFpid() {
        return fpid;
    }

    public void setFpid(String fpid) {
        this.fpid = fpid;
    }

    public String getFtid() {
        return ftid;
    }

    public void setFtid(String ftid) {
        this.ftid = ftid;
    }

    public String getUid() {
        return uid;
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

    /**
     * Holds the reply marker as a String, so checks compare text rather than testing a boolean,
     * and it is null when unset.
     */
    private String isreply;

    public String getReplyfpid() {
        return replyfpid;
    }

    public void setReplyfpid(String replyfpid) {
        this.replyfpid = replyfpid;
    }

    public String getReplyuid() {
        return replyuid;
    }

    public void setReplyuid(String replyuid) {
        this.replyuid = replyuid;
    }

    public int getPraisecnt() {
        return praisecnt;
    }

    public void setPraisecnt(int praisecnt) {
        this.praisecnt = praisecnt;
    }

    public String getStatus() {
        return status;
    }

    public void setStatus(String status) {
        this.status = status;
    }

    public String getIsreply() {
        return isreply;
    }

    public void setIsreply(String isreply) {
        this.isreply = isreply;
    }

    public String getCreatetime() {
        return createtime;
    }

    public void setCreatetime(String createtime) {
        this.createtime = createtime;
    }

    public String getUpdatetime() {
        return updatetime;
    }

    public void setUpdatetime(String updatetime) {
        this.updatetime = updatetime;
    }

    private User user;

    public User getUser() {
        return user;
    }

    public void setUser(User user) {
        this.user = user;
    }

    private ForumMember forummember;

    public ForumMember getForummember() {
        return forummember;
    }

    public void setForummember(ForumMember forummember) {
        this.forummember = forummember;
    }

    private List<TopicPost> replypost;//回复下的回复

    /**
     * Returns the stored list itself. Each element is a TopicPost with its own replypost, so
     * visiting every reply needs recursion or an explicit stack.
     */
    public List<TopicPost> getReplypost() {
        return replypost;
    }

    public void setReplypost(List<TopicPost> replypost) {
        this.replypost = replypost;
    }

    private String replypostcount;//回复下的评论数 字符串

    /**
     * Kept as text and set on its own, so nothing ties this value to the size of replypost.
     */
    public String getReplypostcount() {
        return replypostcount;
    }

    public void setReplypostcount(String replypostcount) {
        this.replypostcount = replypostcount;
    }

}
